/*
 * Shows the top-up products of one service provider and starts the payment flow for the product
 * the user taps. The provider type and the provider's JSON come in as intent extras. onCreate
 * reads them, builds the list, and asks the active account for the provider's products. The
 * reply's "data" array goes into mContentJSONArray, which the inner adapter reads directly, and
 * reloadUserInterfaceObjects then refreshes the list and resizes it. A tap either opens the
 * points-card screen or picks a payment request by the provider's "unique_id", and results
 * returned through onActivityResult end in a success or failure dialog.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopUpSelectProductActivity extends Activity
{
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the launched payment
	 * screens apart by these values.
	 */
	private static final int Action_PaymentWing = 101;
	private static final int Action_PaymentiPay88 = 102;
	private static final int Action_DisplayTopUpWebBrowserActivity = 1001;

	/**
	 * Values for the Bundle_TopupServiceProviderType extra; any other value, or no extra, leaves
	 * the type at Type_Unknown, and then taps do nothing.
	 */
	public static final int Type_Unknown = 0;
	public static final int Type_PointsCard = 1;
	public static final int Type_NetworkServiceProvider = 2;

	/**
	 * Intent extra keys: an int holding one of the Type_ values, and the provider object
	 * serialized as a JSON string.
	 */
	public static final String Bundle_TopupServiceProviderType = "Bundle_TopupServiceProviderType";
	public static final String Bundle_TopupServiceProviderJSONString = "Bundle_TopupServiceProviderJSONString";

	private Context mContext = null;
	private TopUpSelectProductActivityListViewDataAdapter mListViewDataAdapter = null;

	/**
	 * Filled once from the intent in onCreate and only read after that; the provider's "unique_id"
	 * is used both to fetch products and to choose the payment flow.
	 */
	private int mServiceProviderType = Type_Unknown;
	private JSONObject mServiceProviderJSONObject = null;
	/**
	 * Product array from the last fetch; null before the reply arrives and after a failed or
	 * malformed one, and the adapter then reports zero rows.
	 */
	private JSONArray mContentJSONArray = null;

	private TextView mNavigationTitleTextView = null;
	private ImageView mNavigationLeftButtonImageView = null;
	private TextView mNavigationLeftButtonTextView = null;
	private ImageView mNavigationRightButtonImageView = null;
	private TextView mNavigationRightButtonTextView = null;

	private LinearLayout mContentLayout = null;
	private ListView mListView = null;

	/**
	 * Only one loading dialog is kept; every request dismisses the old one before it shows a new
	 * one, and every callback dismisses it on arrival.
	 */
	private ProgressDialog mProgressDialog = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        // hide title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topup_selectproduct_activity);

        mContext = this;
        
        Intent theIntent = getIntent();
        if (theIntent != null)
        {
        	// Both extras are optional; when they are missing or the JSON does not parse, the
        	// fields keep their defaults and loadServiceContent later returns early with no
        	// request.
        	Bundle theIntentBundle = theIntent.getExtras();
        	if (theIntentBundle != null)
        	{
        		if (theIntentBundle.containsKey(Bundle_TopupServiceProviderType) == true)
        		{
        			mServiceProviderType = theIntentBundle.getInt(Bundle_TopupServiceProviderType);
        		}

        		if (theIntentBundle.containsKey(Bundle_TopupServiceProviderJSONString) == true)
        		{
        			try
        			{
        				mServiceProviderJSONObject = new JSONObject(theIntentBundle.getString(Bundle_TopupServiceProviderJSONString));
        			}
        			catch (Exception theExcp)
        			{
        			}
        		}
        	}
        }

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
        	mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_topup));
        }

        mNavigationLeftButtonImageView = (ImageView)findViewById(R.id.navigationbar_leftbutton_imageview);
        mNavigationLeftButtonTextView = (TextView)findViewById(R.id.navigationbar_leftbutton_textview);

        mNavigationRightButtonImageView = (ImageView)findViewById(R.id.navigationbar_rightbutton_imageview);
        mNavigationRightButtonTextView = (TextView)findViewById(R.id.navigationbar_rightbutton_textview);

        mContentLayout = (LinearLayout)findViewById(R.id.topup_activity_content_layout);

        mListView = (ListView)findViewById(R.id.topup_selectproduct_activity_content_listview);
        if (mListView != null)
        {
        	// Rows draw their own spacing, so the list divider is turned off.
        	mListView.setDivider(null);
        	mListView.setDividerHeight(0);

        	mListViewDataAdapter = new TopUpSelectProductActivityListViewDataAdapter(mContext);
        	if (mListViewDataAdapter != null)
        	{
        		mListView.setAdapter(mListViewDataAdapter);

        		ViewGroup.LayoutParams theViewPramas = mListView.getLayoutParams();
        		if (theViewPramas != null)
        		{
        			// The list height is one measured row times the row count, for example 3
        			// products at 120 px give 360 px. At this point no products have loaded, so
        			// the count and the height are both 0 until reloadUserInterfaceObjects runs
        			// again.
        			theViewPramas.height = Utility.getListViewItemMeasureHeight(mContext, mListViewDataAdapter, 0) * mListViewDataAdapter.getCount();
        			mListView.setLayoutParams(theViewPramas);
        		}
        	}
        }

        // The adapter and the height are set up before the fetch, so the empty list shows while
        // the request is pending.
        reloadUserInterfaceObjects();

        // load service's content.
        loadServiceContent();
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Both handled branches show the same dialog. Action_PaymentWing also covers the screen
		// started by displayPipayPayementActivity, and Action_DisplayTopUpWebBrowserActivity also
		// covers the screen started by startTopUpACEPaymentActivity. Other codes, including
		// Action_PaymentiPay88, show nothing.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Action_PaymentWing)
		{
			Log.e("R", "Result = " + resultCode);
			if (resultCode != Activity.RESULT_OK)
			{
				displayTopupResultDialog(false);
			}
			else
			{
				displayTopupResultDialog(true);
			}
		}
		else if (requestCode == Action_DisplayTopUpWebBrowserActivity)
		{
			Log.e("R", "Result = " + resultCode);
			if (resultCode != Activity.RESULT_OK)
			{
				displayTopupResultDialog(false);
			}
			else
			{
				displayTopupResultDialog(true);
			}
		}
    }

	/**
	 * Fetches the provider's products for the active account. The reply is expected to look like
	 * {"data":[product, ...]}, where each product may carry "unique_id", "name" and "price".
	 */
	private void loadServiceContent()
	{
		AccountManager theAccountManager = AccountManager.getInstance(mContext);
		Account theCurrentAccount = (theAccountManager != null) ? theAccountManager.activeAccount() : null;

		String theServiceUniqueID = null;
		if ((mServiceProviderJSONObject != null) && (mServiceProviderJSONObject.has("unique_id") == true))
		{
			try
			{
				theServiceUniqueID = mServiceProviderJSONObject.getString("unique_id");
			}
			catch (Exception theExcp)
			{
			}
		}

		// These checks come after the unique_id lookup but before the dialog, so a missing account
		// or a missing id returns without showing a loading dialog or sending a request.
		if (theCurrentAccount == null) return;
		if (theServiceUniqueID == null) return;

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

		// Products are fetched by the provider's "unique_id", not by the type value.
		theCurrentAccount.requestTopupServiceProviderProducts(theServiceUniqueID, new Callbacks.FinishedCallback()
		{
			@Override
			public void finished(int statusCode, String content)
			{
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// The old array is cleared before parsing. A non-zero status, a null body, a body
				// without "data" or a parse error all leave the list empty instead of showing
				// stale products.
				mContentJSONArray = null;

				if ((statusCode == 0) && (content != null))
				{
					try
					{
						JSONObject theServiceJSONObject = new JSONObject(content);
						if (theServiceJSONObject.has("data") == true)
						{
							mContentJSONArray = theServiceJSONObject.getJSONArray("data");
						}
					}
					catch (Exception theExcp)
					{
					}
				}

				Log.e("R", "gg = " + content);

				// Refreshing is needed even on failure so that the list shrinks back to match the
				// cleared array.
				reloadUserInterfaceObjects();
			}	
		});
	}

	/**
	 * Tells the adapter the data changed and sets the list height again from the current row
	 * count, in the same way as onCreate. It must run after every change to mContentJSONArray.
	 */
	private void reloadUserInterfaceObjects()
	{
		if (mListViewDataAdapter != null)
		{
			mListViewDataAdapter.notifyDataSetChanged();
		}

		if (mListView != null)
		{
			ViewGroup.LayoutParams theViewPramas = mListView.getLayoutParams();
			if (theViewPramas != null)
			{
				// Unlike onCreate, this line has no null check on mListViewDataAdapter. It is only
				// reached when mListView exists, and onCreate creates the adapter in that same
				// branch.
				theViewPramas.height = Utility.getListViewItemMeasureHeight(mContext, mListViewDataAdapter, 0) * mListViewDataAdapter.getCount();
				mListView.setLayoutParams(theViewPramas);
			}
		}
	}

	/**
	 * 
	 * @param theIndex
	 */
	private void onListViewItemSelected(int theIndex)
	{
		// A points-card provider ignores the tapped index and always opens the same screen.
		if (mServiceProviderType == Type_PointsCard)
		{
			displayTopUpPointsCardActivity();
		}
		else if (mServiceProviderType == Type_NetworkServiceProvider)
		{
			// The index comes from the row's view tag and is checked against the current array,
			// because the array can be replaced after the row was drawn.
			if ((mContentJSONArray != null) && (theIndex < mContentJSONArray.length()))
			{
				try
				{
					JSONObject theContentJSONObject = mContentJSONArray.getJSONObject(theIndex);
					if ((theContentJSONObject != null) && (mServiceProviderJSONObject != null))
					{
						// Both the product and the provider need a "unique_id". The provider's id
						// picks the flow, and the product's id, or the whole product for the last
						// group of cases, is passed on. A provider id not listed here leaves the
						// tap with no effect.
						if ((theContentJSONObject.has("unique_id") == true) && (mServiceProviderJSONObject.has("unique_id") == true))
						{
							String theServiceUniqueID = mServiceProviderJSONObject.getString("unique_id");
							switch (theServiceUniqueID)
							{
								// pay with wing
								case "Cu6Mye":
									displayWingPayementActivity(theContentJSONObject.getString("unique_id"));
									break;

								// pay with pipay
								case "rb2AgF":
									requestPiPayTopup(theContentJSONObject.getString("unique_id"));
									break;

								// pay with aceapay
								case "S8ArZR":
									requestACEPayTopup(theContentJSONObject.getString("unique_id"));
									break;

								// pay with ipay88
								case "HjXn39":
								case "qaDLoZ":
								case "vGBDjZ":
								case "26B3FH":
									startiPay88PayementActivity(theContentJSONObject);
									// Any JSON error in this block is swallowed, so a malformed
									// product ignores the tap silently.
									break;
							}
						}
					}
				}
				catch (Exception theExcp)
				{
				}
			}
		}
	}

	private void displayTopUpPointsCardActivity()
	{
		Intent theIntent = new Intent();
		theIntent.setClass(this, TopUpPointsCardActivity.class);
		startActivity(theIntent);
	}

	private void displayWebrowserActivity(String theContentURL, String theTitle)
	{
	}

	/**
	 * Starts the payment screen with the chosen product's unique id; its result returns under
	 * Action_PaymentWing.
	 */
	private void displayWingPayementActivity(String theSelectedProductUniqueID)
	{
		Intent theIntent = new Intent();
		theIntent.setClass(this, TopUpWingPaymentActivity.class);

		Bundle theIntentBundle = new Bundle();
		theIntentBundle.putString("Bundle_PaymentProductUniqueID", theSelectedProductUniqueID);
		theIntent.putExtras(theIntentBundle);

		startActivityForResult(theIntent, Action_PaymentWing);
	}

	/**
	 * Unlike the id-based flows, this passes the whole product object serialized to a string, so
	 * the receiving screen can read any of the product's fields.
	 */
	private void startiPay88PayementActivity(JSONObject theSelectedProductJSONObject)
	{
		if (theSelectedProductJSONObject == null) return;

		Intent theIntent = new Intent();
		theIntent.setClass(this, TopupiPay88PaymentActivity.class);

		Bundle theIntentBundle = new Bundle();
		theIntentBundle.putString("Bundle_TopUp_Product_JSONString", theSelectedProductJSONObject.toString());
		theIntent.putExtras(theIntentBundle);

		startActivityForResult(theIntent, Action_PaymentiPay88);
	}

	/**
	 * Uses the same request code as the Wing screen, so its result shows the dialog through the
	 * Action_PaymentWing branch.
	 */
	private void displayPipayPayementActivity(String theSelectedProductUniqueID)
	{
		Log.e("R", "displayPipayPayementActivity");

		Intent theIntent = new Intent();
		theIntent.setClass(this, TopUpPiPayPaymentActivity.class);

		Bundle theIntentBundle = new Bundle();
		theIntentBundle.putString("Bundle_PaymentProductUniqueID", theSelectedProductUniqueID);
		theIntent.putExtras(theIntentBundle);

		startActivityForResult(theIntent, Action_PaymentWing);
	}

	/**
	 * 
	 * @param theSelectedProductUniqueID
	 */
	private void requestPiPayTopup(String theSelectedProductUniqueID)
	{
		// Asks the server to create a payment for the product. A success reply is expected to look
		// like {"data":{"content":html}}, and that HTML is then shown in TopUpWebBrowserActivity.
		AccountManager theAccountManager = AccountManager.getInstance(mContext);
		Account theCurrentAccount = (theAccountManager != null) ? theAccountManager.activeAccount() : null;
		if (theCurrentAccount == null) return;

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

		theCurrentAccount.requestTopupPipayPayment(theSelectedProductUniqueID, new Callbacks.FinishedCallback()
		{
			@Override
			public void finished(int statusCode, String content)
			{
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				Log.e("R", "requestTopupPipayPayment = " + statusCode);
				if (content != null)
				{
					Log.e("R", content);
				}

				// A non-zero status shows the failure dialog. A zero status whose body lacks
				// data.content opens nothing and shows no dialog.
				if (statusCode != 0)
				{
					displayTopupResultDialog(false);
				}
				else if (content != null)
				{
					try
					{
						JSONObject theContentJSONObject = new JSONObject(content);
						if (theContentJSONObject.has("data") == true)
						{
							JSONObject theDataJSONObject = theContentJSONObject.getJSONObject("data");
							if ((theDataJSONObject != null) && (theDataJSONObject.has("content") == true))
							{
								startTopUpWebBrowserActivity(theDataJSONObject.getString("content"));
							}
						}
					}
					catch (Exception theExcp)
					{
					}
				}
			}	
		});
	}
	
	/**
	 * 
	 * @param theSelectedProductUniqueID
	 */
	private void requestACEPayTopup(String theSelectedProductUniqueID)
	{
		// Same pattern as requestPiPayTopup, but the reply is expected as
		// {"data":{"transaction_id":id}} and the id is handed to TopUpACEPaymentActivity.
		AccountManager theAccountManager = AccountManager.getInstance(mContext);
		Account theCurrentAccount = (theAccountManager != null) ? theAccountManager.activeAccount() : null;
		if (theCurrentAccount == null) return;

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

		theCurrentAccount.requestTopupACEPaymentOrder(theSelectedProductUniqueID, new Callbacks.FinishedCallback()
		{
			@Override
			public void finished(int statusCode, String content)
			{
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				Log.e("R", "requestACEPayTopup = " + statusCode);
				if (content != null)
				{
					Log.e("R", content);
				}

				// Only a non-zero status shows the failure dialog. A success reply without a
				// transaction id ends silently once the loading dialog is closed.
				if (statusCode != 0)
				{
					displayTopupResultDialog(false);
				}
				else if (content != null)
				{
					try
					{
						JSONObject theContentJSONObject = new JSONObject(content);
						if (theContentJSONObject.has("data") == true)
						{
							JSONObject theDataJSONObject = theContentJSONObject.getJSONObject("data");
							if ((theDataJSONObject != null) && (theDataJSONObject.has("transaction_id") == true))
							{
								startTopUpACEPaymentActivity(theDataJSONObject.getString("transaction_id"));
							}
						}
					}
					catch (Exception theExcp)
					{
					}
				}
			}	
		});
	}

	/**
	 * 
	 * @param isSucceeded
	 */
	private void displayTopupResultDialog(boolean isSucceeded)
	{
		// The message string depends on the flag, and the OK button has no listener, so pressing
		// it just closes the dialog.
		AlertDialog.Builder theDialogBuilder = new AlertDialog.Builder(mContext);
		theDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
		if (isSucceeded == true)
		{
			theDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_topup_succeeded));
		}
		else
		{
			theDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_topup_failed));
		}
		theDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
		AlertDialog theDialog = theDialogBuilder.create();
		if (theDialog != null)
		{
			theDialog.show();
		}
	}

	/**
	 * 
	 * @param theHTMLContent
	 */
	private void startTopUpWebBrowserActivity(String theHTMLContent)
	{
		// Passes the server's HTML under Bundle_HTMLContent. The result comes back under
		// Action_DisplayTopUpWebBrowserActivity and is turned into the success or failure dialog.
		Intent theIntent = new Intent();
		theIntent.setClass(this, TopUpWebBrowserActivity.class);

		Bundle theIntentBundle = new Bundle();
		theIntentBundle.putString("Bundle_HTMLContent", theHTMLContent);
		theIntentBundle.putString("Bundle_Title", "");
		theIntent.putExtras(theIntentBundle);

		startActivityForResult(theIntent, Action_DisplayTopUpWebBrowserActivity);
	}

	/**
	 * 
	 * @param theTopupTransactionUniqueID
	 */
	private void startTopUpACEPaymentActivity(String theTopupTransactionUniqueID)
	{
		// Reuses the web browser request code, so onActivityResult handles this screen's result in
		// the same branch as TopUpWebBrowserActivity.
		Intent theIntent = new Intent();
		theIntent.setClass(this, TopUpACEPaymentActivity.class);

		Bundle theIntentBundle = new Bundle();
		theIntentBundle.putString("Bundle_TransactionUniqueID", theTopupTransactionUniqueID);
		theIntent.putExtras(theIntentBundle);

		startActivityForResult(theIntent, Action_DisplayTopUpWebBrowserActivity);
	}

	/**
	 * View holder stored in the row view's tag so recycled rows skip findViewById. getView only
	 * fills the background, title and price views.
	 */
	private class PurchaseActivityListViewItem
	{
		public ImageView mBackgroundImageView = null;
		public TextView mTagTextView = null;
		public TextView mTitleTextView = null;
		public TextView mPriceTextView = null;
		public TextView mDescriptionTextView = null;
	}

	/**
	 * Reads the outer activity's mContentJSONArray directly instead of holding its own copy, so a
	 * new array shows only after notifyDataSetChanged. Its mContext field hides the activity's
	 * field of the same name.
	 */
	private class TopUpSelectProductActivityListViewDataAdapter extends BaseAdapter
	{
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public TopUpSelectProductActivityListViewDataAdapter(Context theContext)
		{
			mContext = theContext;
			mLayoutInflater = LayoutInflater.from(theContext);
		}

		@Override
		public int getCount()
		{
			if (mContentJSONArray != null) return mContentJSONArray.length();
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Taps do not go through the ListView's item APIs; the row index travels in the
			// background view's tag instead.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View theCellView, ViewGroup parent)
		{
			PurchaseActivityListViewItem theListViewItem = null;
			View theResultView = theCellView;

			// A new row is inflated and its holder is built only when no recycled view is offered;
			// otherwise the holder comes back from the view's tag.
			if (theResultView == null)
			{
				theListViewItem = new PurchaseActivityListViewItem();

				theResultView = mLayoutInflater.inflate(R.layout.topup_selectproduct_activity_listview_item_simple, null);
				if ((theResultView != null) && (theListViewItem != null))
				{
					theListViewItem.mBackgroundImageView = (ImageView)theResultView.findViewById(R.id.topup_selectproduct_activity_listview_item_background_imageview);
					if (theListViewItem.mBackgroundImageView != null)
					{
						// The touch listener is attached once per inflated row. Since rows are
						// recycled, it reads the position from the view tag on each touch instead
						// of capturing it.
						theListViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View theView, MotionEvent theEvent)
							{
								// Down highlights the row, and cancel or outside clears it. Up
								// clears it and selects the row only if the finger was lifted
								// inside the view, so a drag that ends elsewhere does not select.
								int theEventIndex = theEvent.getAction();
								if (theEventIndex == MotionEvent.ACTION_DOWN)
								{
									((ImageView)theView).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
								}
								else if ((theEventIndex == MotionEvent.ACTION_CANCEL) || (theEventIndex == MotionEvent.ACTION_OUTSIDE))
								{
									((ImageView)theView).setBackgroundColor(Color.TRANSPARENT);
								}
								else if (theEventIndex == MotionEvent.ACTION_UP)
								{
									((ImageView)theView).setBackgroundColor(Color.TRANSPARENT);

									if (UserInterfaceUtility.isTouchedUpInside(theView, theEvent) == true)
									{
										Integer theNumberObject = (Integer)theView.getTag();
										if (theNumberObject != null)
										{
											onListViewItemSelected(theNumberObject);
										}
									}
								}
								// Returning true consumes every event, so this view receives the
								// later move and up events of the gesture after the down.
								return true;
							}
						});
					}

					theListViewItem.mTitleTextView = (TextView)theResultView.findViewById(R.id.topup_selectproduct_activity_listview_item_title_textview);
					theListViewItem.mPriceTextView = (TextView)theResultView.findViewById(R.id.topup_selectproduct_activity_listview_item_price_textview);

					theResultView.setTag(theListViewItem);
				}
			}
			else
			{
				theListViewItem = (PurchaseActivityListViewItem)theResultView.getTag();
			}

			if (theListViewItem != null)
			{
				if (theListViewItem.mBackgroundImageView != null)
				{
					// The tag is set on every getView call, not only when the row is inflated, so
					// that a recycled row reports its current position.
					theListViewItem.mBackgroundImageView.setTag(position);
				}

				try
				{
					JSONObject theContentJSONObject = mContentJSONArray.getJSONObject(position);
					if (theContentJSONObject != null)
					{
						if ((theContentJSONObject.has("name") == true) && (theListViewItem.mTitleTextView != null))
						{
							theListViewItem.mTitleTextView.setText(theContentJSONObject.getString("name"));
						}

						if ((theContentJSONObject.has("price") == true) && (theListViewItem.mPriceTextView != null))
						{
							// The price string is shown as it is after a fixed prefix, for example
							// "5.00" becomes "USD $5.00". No formatting or currency conversion is
							// applied.
							theListViewItem.mPriceTextView.setText("USD $" + theContentJSONObject.getString("price"));
						}
					}
				}
				catch (Exception theExcp)
				{
				}
			}

			return theResultView;
		}
	}
}
