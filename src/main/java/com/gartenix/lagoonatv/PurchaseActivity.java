/*
 * Shows a list of store products for the active account and lets the user buy one after
 * confirming. onCreate attaches a ListView to an inner adapter and then calls loadServiceContent.
 * Its callback stores the response's "data" array in mContentJSONArray, which is the shared state
 * that the adapter, the confirmation dialog and the purchase step all read by row position. A
 * release inside a row's background image opens askForPurchaseItem for that position, Yes passes
 * the row's JSON object to purchaseProduct, and the purchase callback ends in
 * displayPurchaseResultDialog. One mProgressDialog field serves both requests, so any open
 * progress dialog is dismissed before a new one is shown.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class PurchaseActivity
    extends Activity
{
    /**
     * Set to the activity itself in onCreate. Dialogs, strings and row measuring all use it, so it
     * must be set before loadServiceContent runs.
     */
    private Context mContext = null;
    /**
     * Product rows from the last store response. It is null until that response arrives and after
     * a failed or unparsable one, and the adapter shows null as zero rows. Every position used by
     * the adapter and the dialogs indexes into this array.
     */
    private JSONArray mContentJSONArray = null;

    private PurchaseActivityContentListViewDataAdapter mContentListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;

    private LinearLayout mContentLayout = null;
    private ListView mContentListView = null;

    /**
     * Holds the single progress dialog shown while a store or purchase request is pending; each
     * callback dismisses it and sets it back to null.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchaseactivity);

        mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if(mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_purchase));
        }

        mContentLayout = (LinearLayout)findViewById(R.id.purchaseactivity_content_layout);

        mContentListView = (ListView)findViewById(R.id.purchaseactivity_content_content_listview);
        if(mContentListView != null) {
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            // The adapter reads mContentJSONArray directly, and that array is still null here, so
            // the list starts with zero rows until the store response arrives.
            mContentListViewDataAdapter = new PurchaseActivityContentListViewDataAdapter(mContext);
            if(mContentListViewDataAdapter != null) {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }
        }

        // Started last, after the adapter is attached, so the callback's refresh has a list to
        // update.
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when there is no active account, which leaves the list empty and shows no
     * progress dialog. Otherwise it shows a loading dialog and asks the account for the store's
     * products, passing a fixed identifier string.
     */
    private void loadServiceContent()
    {
        Account paramAccount;
        AccountManager paramAccountManager;

        paramAccount = null;
        paramAccountManager = AccountManager.getInstance(mContext);
        if(paramAccountManager != null) {
            paramAccount = paramAccountManager.activeAccount();
        }

        if(paramAccount != null) {
            // Dismisses any leftover dialog so that at most one progress dialog is open.
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

            paramAccount.requestServiceStoreProviderProducts("3R6xeO", new Callbacks.FinishedCallback() {
                @Override
                public void finished(
                    int error,
                    String response)
                {
                    JSONObject paramJSONObject = null;

                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    // Cleared first, so an error code, a null response, a body without "data" or a
                    // parse failure all leave zero rows instead of the previous list. For example,
                    // a body whose "data" holds two objects yields two rows, while error 1 yields
                    // none.
                    mContentJSONArray = null;
                    if(error == 0) {
                        if(response != null) {
                            try {
                                paramJSONObject = new JSONObject(response);
                                if(paramJSONObject.has("data")) {
                                    mContentJSONArray = paramJSONObject.getJSONArray("data");
                                }
                            } catch(Exception e) {
                            }
                        }
                    }

                    Log.e("R", "gg = " + response);

                    // Runs on every outcome, so the list and its height always match the new
                    // array, including when it is empty.
                    reloadUserInterfaceObjects();
                }
            });
        }
    }

    /**
     * Tells the adapter its data changed, then sets the list's height to fit every row so the list
     * itself does not need to scroll.
     */
    private void reloadUserInterfaceObjects()
    {
        ViewGroup.LayoutParams paramLayoutParams;
        int height;

        if(mContentListViewDataAdapter != null) {
            mContentListViewDataAdapter.notifyDataSetChanged();

            if(mContentListView != null) {
                paramLayoutParams = mContentListView.getLayoutParams();
                if(paramLayoutParams != null) {
                    // Size the list so that all rows are shown at once
                    height = Utility.getListViewItemMeasureHeight(mContext, mContentListViewDataAdapter, 0) * mContentListViewDataAdapter.getCount();

                    // Every row is assumed to be as tall as row 0. If row 0 measures 150 pixels
                    // and there are 3 products, the list becomes 450 pixels tall; with no products
                    // it becomes 0.
                    paramLayoutParams.height = height;

                    // Setting the params again makes the list request a new layout with the
                    // changed height.
                    mContentListView.setLayoutParams(paramLayoutParams);
                }
            }
        }
    }

    /**
     * Builds a Yes/No confirmation for the product at the given row position. The message is set
     * only when the row can be read: a row with name Sports and price 4.99 gives "Sports", a blank
     * line, "$4.99", a blank line and the confirm text. If the row is missing or lacks name or
     * price, the exception is swallowed and the dialog shows only its title.
     */
    private void askForPurchaseItem(
        int position)
    {
        AlertDialog.Builder paramBuilder;
        AlertDialog paramAlertDialog;
        JSONObject paramJSONObject;

        paramBuilder = new AlertDialog.Builder(mContext);
        paramBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_confirmtopurchase));

        if(mContentJSONArray != null) {
            try {
                paramJSONObject = mContentJSONArray.getJSONObject(position);
                if(paramJSONObject != null) {
                    paramBuilder.setMessage(paramJSONObject.getString("name") + "\n\n$" + paramJSONObject.getString("price") + "\n\n" + Language.getString(mContext, R.string.dialog_message_confirmtopurchase));
                }
            } catch(Exception e) {
            }
        }

        paramBuilder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                DialogInterface dialog,
                int which)
            {
                JSONObject paramJSONObject;

                // The row is read again when Yes is pressed, from whatever array is current at
                // that moment, rather than taken from when the dialog was built.
                if(mContentJSONArray != null) {
                    try {
                        paramJSONObject = mContentJSONArray.getJSONObject(position);
                        if(paramJSONObject != null) {
                            purchaseProduct(paramJSONObject);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A null listener means No just closes the dialog.
        paramBuilder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

        paramAlertDialog = paramBuilder.create();
        if(paramAlertDialog != null) {
            paramAlertDialog.show();
        }
    }

    /**
     * Maps the purchase callback's error code to a result dialog. 0 shows the success title and
     * message; any other value, such as 1 or -1, shows the error title and the purchase-failed
     * message.
     */
    private void displayPurchaseResultDialog(
        int error)
    {
        AlertDialog.Builder paramBuilder;
        AlertDialog paramAlertDialog;

        paramBuilder = new AlertDialog.Builder(mContext);

        switch(error) {
            case 0:
                paramBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_succeeded));
                paramBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_purchasesucceeded));
                break;
            default:
                paramBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
                paramBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_purchasefailed));
                break;
        }

        paramBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

        paramAlertDialog = paramBuilder.create();
        if(paramAlertDialog != null) {
            paramAlertDialog.show();
        }
    }

    /**
     * Starts the purchase only when the active account reports that it is logged in and the
     * product has a "unique_id". In every other case, including a null product, it returns without
     * showing any dialog or message.
     */
    private void purchaseProduct(
        JSONObject productJSONObject)
    {
        Account paramAccount;
        AccountManager paramAccountManager;
        boolean paramBoolean;

        if(productJSONObject == null) {
            return;
        }

        paramBoolean = false;
        paramAccount = null;
        paramAccountManager = AccountManager.getInstance(mContext);
        if(paramAccountManager != null) {
            paramAccount = paramAccountManager.activeAccount();
            if(paramAccount != null) {
                paramBoolean = paramAccount.isLoggedIn();
            }
        }

        if(paramBoolean && paramAccount != null) {
            if(productJSONObject.has("unique_id")) {
                try {
                    // Clears any earlier progress dialog before the purchase request shows its
                    // own.
                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

                    // Only the product's "unique_id" value is sent. The callback closes the
                    // progress dialog and reports the error code through
                    // displayPurchaseResultDialog.
                    paramAccount.requestPurchaseProduct(productJSONObject.getString("unique_id"), new Callbacks.FinishedCallback() {
                        @Override
                        public void finished(
                            int error,
                            String response)
                        {
                            if(mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                            displayPurchaseResultDialog(error);
                        }
                    });
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * Holds one row's view references so a recycled row can be filled without searching its layout
     * again; it is stored as the row root's tag.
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
     * Reads the activity's mContentJSONArray by position when each row is displayed, so
     * notifyDataSetChanged is enough to show a newly loaded array.
     */
    private class PurchaseActivityContentListViewDataAdapter
        extends BaseAdapter
    {
        /**
         * Shadows the activity's mContext; the touch listener uses it to look up the highlight
         * color.
         */
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public PurchaseActivityContentListViewDataAdapter(
            Context paramContext)
        {
            mContext = paramContext;
            mLayoutInflater = LayoutInflater.from(paramContext);
        }

        @Override
        public int getCount()
        {
            // Zero while no array is loaded, which also keeps getView from being called.
            if(mContentJSONArray != null) {
                return mContentJSONArray.length();
            }

            return 0;
        }

        /**
         * Rows are filled straight from the JSON array inside getView, so no item object or stable
         * id is exposed.
         */
        @Override
        public Object getItem(
                int position)
        {
            return null;
        }

        @Override
        public long getItemId(
                int position)
        {
            return 0;
        }

        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent)
        {
            PurchaseActivityListViewItem paramPurchaseActivityListViewItem;
            View rootView;
            JSONObject paramJSONObject;

            // A new row is inflated and its views are looked up once; a recycled row reuses the
            // holder saved in its tag.
            if(convertView == null) {
                paramPurchaseActivityListViewItem = new PurchaseActivityListViewItem();

                rootView = mLayoutInflater.inflate(R.layout.purchaseactivity_listviewitem, null);
                if(rootView != null) {
                    paramPurchaseActivityListViewItem.mTagTextView = (TextView)rootView.findViewById(R.id.purchaseactivity_listviewitem_tag_textview);
                    paramPurchaseActivityListViewItem.mBackgroundImageView = (ImageView)rootView.findViewById(R.id.purchaseactivity_listviewitem_background_imageview);
                    if(paramPurchaseActivityListViewItem.mBackgroundImageView != null) {
                        // The listener is attached once per inflated row and finds its current
                        // position through the view's tag, which getView rewrites every time the
                        // row is reused.
                        paramPurchaseActivityListViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(
                                View view,
                                MotionEvent motionevent)
                            {
                                Integer tag;

                                switch(motionevent.getAction()) {
                                    default:
                                        break;

                                    // A cancelled or outside touch removes the highlight without
                                    // any action.
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                        ((ImageView)view).setBackgroundColor(0);
                                        break;

                                    // A press paints the selected color as touch feedback.
                                    case MotionEvent.ACTION_DOWN:
                                        ((ImageView)view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                        break;

                                    // A release clears the highlight and opens the confirmation
                                    // only when the finger lifts inside the image; a release after
                                    // dragging outside does nothing.
                                    case MotionEvent.ACTION_UP:
                                        ((ImageView)view).setBackgroundColor(0);
                                        if(UserInterfaceUtility.isTouchedUpInside(view, motionevent)) {
                                            tag = (Integer)view.getTag();
                                            if(tag != null) {
                                                askForPurchaseItem(tag.intValue());
                                            }
                                        }
                                        break;
                                }

                                // Returning true for every event, including ACTION_DOWN, keeps
                                // later move and ACTION_UP events coming to this listener.
                                return true;
                            }
                        });
                    }
                    paramPurchaseActivityListViewItem.mTitleTextView = (TextView)rootView.findViewById(R.id.purchaseactivity_listviewitem_title_textview);
                    paramPurchaseActivityListViewItem.mPriceTextView = (TextView)rootView.findViewById(R.id.purchaseactivity_listviewitem_price_textview);
                    paramPurchaseActivityListViewItem.mDescriptionTextView = (TextView)rootView.findViewById(R.id.purchaseactivity_listviewitem_description_textview);

                    rootView.setTag(paramPurchaseActivityListViewItem);
                }
            } else {
                rootView = convertView;
                paramPurchaseActivityListViewItem = (PurchaseActivityListViewItem)rootView.getTag();
            }

            if(paramPurchaseActivityListViewItem != null) {
                if(paramPurchaseActivityListViewItem.mBackgroundImageView != null) {
                    // The position is stored on every bind, because a recycled row may now show a
                    // different product than when its listener was created.
                    paramPurchaseActivityListViewItem.mBackgroundImageView.setTag(position);
                }

                // Each field is set only when its key exists, so a missing key leaves whatever
                // text the recycled row already held. Any read error is swallowed and leaves the
                // row partly filled.
                try {
                    if(mContentJSONArray != null) {
                        paramJSONObject = mContentJSONArray.getJSONObject(position);
                        if(paramJSONObject != null) {
                            if(paramJSONObject.has("tag")) {
                                if(paramPurchaseActivityListViewItem.mTagTextView != null) {
                                    paramPurchaseActivityListViewItem.mTagTextView.setText(paramJSONObject.getString("tag"));
                                }
                            }

                            if(paramJSONObject.has("name")) {
                                if(paramPurchaseActivityListViewItem.mTitleTextView != null) {
                                    paramPurchaseActivityListViewItem.mTitleTextView.setText(paramJSONObject.getString("name"));
                                }
                            }

                            if(paramJSONObject.has("price")) {
                                if(paramPurchaseActivityListViewItem.mPriceTextView != null) {
                                    // The price gets a currency prefix, so a price of 4.99 shows
                                    // as USD $4.99.
                                    paramPurchaseActivityListViewItem.mPriceTextView.setText("USD $" + paramJSONObject.getString("price"));
                                }
                            }

                            if(paramJSONObject.has("description")) {
                                if(paramPurchaseActivityListViewItem.mDescriptionTextView != null) {
                                    paramPurchaseActivityListViewItem.mDescriptionTextView.setText(paramJSONObject.getString("description"));
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                }
            }

            return rootView;
        }
    }
}
