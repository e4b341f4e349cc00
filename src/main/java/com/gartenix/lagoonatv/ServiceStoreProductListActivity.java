/*
 * Shows the products of one service store provider in a list and lets the user buy one of them.
 * onCreate builds the list and its adapter, parses the provider JSON passed in the start intent,
 * then calls loadServiceContent. That method asks the active account for the provider's products
 * by its "unique_id" and stores the response's "data" array in mContentJSONArray, which the
 * adapter reads for its row count and row text. A finished touch on a row opens askForPurchaseItem
 * for that row's position, its Yes button hands the product object to purchaseProduct, and the
 * purchase callback's result code picks the success or error dialog. Both requests share
 * mProgressDialog: each dismisses any open one before showing its own, and each callback dismisses
 * it again.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ServiceStoreProductListActivity extends Activity
{
    /*
     * Private Type Definition
     */
    private class ServiceStoreProductListActivityListViewItem
    {
        /**
         * Row holder stored as the inflated row's tag, so a recycled row reuses the subviews found
         * once instead of searching the layout again on every bind.
         */
        public ImageView mBackgroundImageView = null;

        public TextView mTitleTextView = null;
        public TextView mPriceTextView = null;

    }


    /*
     * BaseAdapter For ListView Definition
     */
    private class ServiceStoreProductListActivityContentListViewDataAdapter extends BaseAdapter
    {
        /**
         * The adapter keeps no data of its own: count and row content come from the activity's
         * mContentJSONArray, so replacing that field and calling notifyDataSetChanged is how the
         * list changes.
         */
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public ServiceStoreProductListActivityContentListViewDataAdapter(Context context)
        {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount()
        {

            // Stays 0 while mContentJSONArray is null, that is before the product response arrives
            // or after it failed, so the list is empty.
            int itemNumber = 0;

            if (mContentJSONArray != null)
            {
                itemNumber = mContentJSONArray.length();

            }

            return itemNumber;

        }

        @Override
        public Object getItem(int position)
        {

            // Rows are identified only by position: the touch handler reads the position from the
            // background view's tag and indexes mContentJSONArray directly, so no item object or
            // id is used here.
            return null;

        }

        @Override
        public long getItemId(int position)
        {

            return 0;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            ServiceStoreProductListActivityListViewItem listViewItem = null;

            // A new row inflates the layout, attaches the touch handler once and stores the holder
            // as the view's tag; a recycled row just reads that holder back.
            if (convertView == null)
            {
                listViewItem = new ServiceStoreProductListActivityListViewItem();

                convertView = mLayoutInflater.inflate(R.layout.servicestore_productlist_activity_listview_item_simple, null);

                if (convertView != null)
                {
                    listViewItem.mBackgroundImageView = convertView.findViewById(R.id.servicestore_productlist_activity_listview_item_background_imageview);

                    if (listViewItem.mBackgroundImageView != null)
                    {
                        // The listener is attached once per inflated view and outlives any one
                        // binding, so it cannot capture a position; it reads the current one from
                        // the view's tag, which getView rewrites on each bind.
                        listViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View view, MotionEvent event)
                            {
                                switch (event.getAction())
                                {
                                    default:
                                        break;
                                    // Clears the pressed color first, then only a release that
                                    // UserInterfaceUtility.isTouchedUpInside reports as inside the
                                    // view counts as a tap and opens the purchase prompt.
                                    case MotionEvent.ACTION_UP:
                                        ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);

                                        if (UserInterfaceUtility.isTouchedUpInside(view, event) == true)
                                        {
                                            // The tag is the row position set during binding; a
                                            // tag of null means no binding has set one yet, and
                                            // the tap is ignored.
                                            Integer tag = (Integer)view.getTag();

                                            if (tag != null)
                                            {
                                                askForPurchaseItem(tag);
                                            }

                                        }

                                        break;
                                    // Press feedback: the background takes the selected color
                                    // until the finger is released, cancelled or moves outside.
                                    case MotionEvent.ACTION_DOWN:
                                        ((ImageView) view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));

                                        break;
                                    // A cancelled or outside gesture only removes the highlight
                                    // and never starts a purchase.
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                        ((ImageView)view).setBackgroundColor(Color.TRANSPARENT);

                                        break;

                                }

                                // Returning true consumes every event, so after ACTION_DOWN the
                                // view keeps getting the rest of the gesture, including the
                                // ACTION_UP that decides the tap.
                                return true;

                            }

                        });

                    }

                    listViewItem.mTitleTextView = convertView.findViewById(R.id.servicestore_productlist_activity_listview_item_title_textview);
                    listViewItem.mPriceTextView = convertView.findViewById(R.id.servicestore_productlist_activity_listview_item_price_textview);

                    convertView.setTag(listViewItem);

                }

            }
            else
            {
                listViewItem = (ServiceStoreProductListActivityListViewItem)convertView.getTag();

            }

            // The holder is null only when inflation returned null, in which case nothing is bound
            // and the null view is returned.
            if (listViewItem != null)
            {
                if (listViewItem.mBackgroundImageView != null)
                {
                    // The position is rewritten on every bind because a recycled view may now
                    // stand for a different row than when it was inflated.
                    listViewItem.mBackgroundImageView.setTag(position);

                }

                // Any JSON error in this block, such as a position past the array end or a missing
                // key, stops binding at that point; the row view is still returned.
                try
                {
                    if (mContentJSONArray != null)
                    {
                        JSONObject subJSONObject = mContentJSONArray.getJSONObject(position);

                        if (subJSONObject != null)
                        {
                            if (subJSONObject.has("name") == true && listViewItem.mTitleTextView != null)
                            {
                                String localizedName = null;

                                try
                                {
                                    // The "name" value is tried as a JSON object keyed by the text
                                    // form of the current language; if it is not JSON, the
                                    // constructor throws and is caught here, and if the key is
                                    // absent localizedName also stays null, so the raw string is
                                    // shown. For example, a plain name "Gold Plan" fails to parse
                                    // and the title reads "Gold Plan".
                                    JSONObject jsonObject = new JSONObject(subJSONObject.getString("name"));

                                    if (jsonObject.has(String.valueOf(Language.getCurrentLanguage(mContext))) == true)
                                    {
                                        localizedName = jsonObject.getString(String.valueOf(Language.getCurrentLanguage(mContext)));

                                    }

                                }
                                catch (Exception exception)
                                {
                                    exception.printStackTrace();

                                }

                                if (localizedName != null)
                                {
                                    listViewItem.mTitleTextView.setText(localizedName);
                                }
                                else
                                {
                                    listViewItem.mTitleTextView.setText(subJSONObject.getString("name"));
                                }

                            }

                            if (subJSONObject.has("price") == true && listViewItem.mPriceTextView != null)
                            {
                                // The price text is shown as given with a "USD " prefix; for
                                // example "4.99" becomes "USD 4.99".
                                listViewItem.mPriceTextView.setText("USD " + subJSONObject.getString("price"));
                            }

                        }

                    }

                }
                catch (Exception exception)
                {

                }

            }

            return convertView;

        }

    }


    /*
     * Public Constant Definition
     */
    public static final String Bundle_ServiceProviderJSONString = "Bundle_ServiceProviderJSONString";


    /*
     * Private Properties Definition
     */
    private Context mContext = null;

    /**
     * Provider object parsed from the intent extra; only its "unique_id" is read, and it stays
     * null when the extra is absent or not valid JSON.
     */
    private JSONObject mServiceProviderJSONObject = null;
    /**
     * Product rows from the last product response's "data" field, shared by the adapter, the
     * confirmation dialog and the Yes handler; null before the load finishes or after it fails.
     */
    private JSONArray mContentJSONArray = null;

    private ServiceStoreProductListActivityContentListViewDataAdapter mContentListViewDataAdapter = null;


    /*
     * User Interface Relative Resource Definition
     */
    private TextView mNavigationTitleTextView = null;

    private LinearLayout mContentLayout = null;
    private ListView mContentListView = null;


    /*
     * User Interface Relative Property Definition
     */
    private ProgressDialog mProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.servicestore_productlist_activity);

        mContext = this;

        /*
         * Navigation Bar
         */
        mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);

        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_purchase));

        }

        mContentLayout = findViewById(R.id.servicestore_productlist_activity_content_layout);
        mContentListView = findViewById(R.id.servicestore_productlist_activity_content_content_listview);

        if (mContentListView != null)
        {
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            // The adapter is attached before any data exists, so the list starts empty and fills
            // when the request callback refreshes it.
            mContentListViewDataAdapter = new ServiceStoreProductListActivityContentListViewDataAdapter(mContext);

            if (mContentListViewDataAdapter != null)
            {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }

        }

        Intent startIntent = getIntent();

        if (startIntent != null)
        {
            Bundle extras = startIntent.getExtras();

            if (extras != null)
            {
                if (extras.containsKey(Bundle_ServiceProviderJSONString) == true)
                {
                    try
                    {
                        // If the extra is missing or malformed the exception is swallowed and the
                        // field stays null, which makes loadServiceContent return before making
                        // any request.
                        mServiceProviderJSONObject = new JSONObject(extras.getString(Bundle_ServiceProviderJSONString));
                    }
                    catch (Exception exception)
                    {

                    }

                }

            }

        }

        // Runs after the extras are parsed because the request needs the provider's "unique_id".
        loadServiceContent();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns without a request, leaving the list empty and showing no message, when there is no
     * active account or no provider id.
     */
    private void loadServiceContent()
    {
        Account account = null;

        AccountManager accountManager = AccountManager.getInstance(mContext);

        if (accountManager != null)
        {
            account = accountManager.activeAccount();
        }

        if (account == null)
        {
            return;
        }

        String providerUniqueId = null;

        if (mServiceProviderJSONObject != null && mServiceProviderJSONObject.has("unique_id") == true)
        {
            try
            {
                providerUniqueId = mServiceProviderJSONObject.getString("unique_id");
            }
            catch (Exception exception)
            {

            }

        }

        if (providerUniqueId == null)
        {
            return;
        }

        // Any dialog still open is dismissed before the field is overwritten, so no dialog is left
        // showing without a reference that could close it.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;

        }

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        account.requestServiceStoreProviderProducts(providerUniqueId, new Callbacks.FinishedCallback()
        {
            @Override
            public void finished(int result, String responseData)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;

                }

                // Cleared first so that a failed or unreadable response (nonzero result, null
                // body, no "data" key or bad JSON) leaves an empty list instead of the previous
                // rows.
                mContentJSONArray = null;

                if (result == 0 && responseData != null)
                {
                    try
                    {
                        JSONObject responseJSONObject = new JSONObject(responseData);

                        if (responseJSONObject.has("data") == true)
                        {
                            // For example a body
                            // {"data":[{"unique_id":"p1","name":"Gold","price":"4.99"}]} yields
                            // one row titled "Gold" with price "USD 4.99".
                            mContentJSONArray = responseJSONObject.getJSONArray("data");
                        }

                    }
                    catch (Exception exception)
                    {

                    }

                }

                Log.e("R", "gg = " + responseData);

                // Called on every outcome, so the list also shrinks to empty after a failure.
                reloadUserInterfaceObjects();

            }

        });

    }

    /**
     * Posts the work with runOnUiThread so it can be called from the request callback; it
     * refreshes the adapter and then resizes the list view.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                /*
                 * update the content list view.
                 */
                if (mContentListViewDataAdapter != null)
                {
                    mContentListViewDataAdapter.notifyDataSetChanged();

                    if (mContentListView != null)
                    {
                        ViewGroup.LayoutParams layoutParams = mContentListView.getLayoutParams();

                        if (layoutParams != null)
                        {
                            // Height is the measured height of row 0 times the row count, e.g. 120
                            // px times 5 rows gives 600 px, so every row is laid out without the
                            // list scrolling on its own; this assumes all rows share row 0's
                            // height, and with no rows the product is 0.
                            layoutParams.height = Utility.getListViewItemMeasureHeight(mContext, mContentListViewDataAdapter, 0) * mContentListViewDataAdapter.getCount();
                            mContentListView.setLayoutParams(layoutParams);
                        }

                    }

                }

            }

        });

    }

    /**
     * The message is the localized or raw name, then "$" with the price, then the confirmation
     * text, e.g. "Gold", "$4.99" and the prompt separated by blank lines. If the row has no
     * "name", or the lookup or the "price" read throws, no message is set and the dialog shows
     * only its title and buttons.
     */
    private void askForPurchaseItem(final int position)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_confirmtopurchase));

        if (mContentJSONArray != null)
        {
            try
            {
                JSONObject subJSONObject = mContentJSONArray.getJSONObject(position);

                if (subJSONObject != null)
                {
                    if (subJSONObject.has("name") == true)
                    {
                        String localizedName = null;

                        try
                        {
                            JSONObject jsonObject = new JSONObject(subJSONObject.getString("name"));

                            if (jsonObject.has(String.valueOf(Language.getCurrentLanguage(mContext))) == true)
                            {
                                localizedName = jsonObject.getString(String.valueOf(Language.getCurrentLanguage(mContext)));

                            }

                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();

                        }

                        if (localizedName != null)
                        {
                            alertDialogBuilder.setMessage(localizedName + "\n\n" + "$" + subJSONObject.getString("price") + "\n\n" + Language.getString(mContext, R.string.dialog_message_confirmtopurchase));
                        }
                        else
                        {
                            alertDialogBuilder.setMessage(subJSONObject.getString("name") + "\n\n" + "$" + subJSONObject.getString("price") + "\n\n" + Language.getString(mContext, R.string.dialog_message_confirmtopurchase));
                        }

                    }

                }

            }
            catch (Exception exception)
            {

            }

        }

        alertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener()
        {
            // The Yes handler looks the product up again by position at click time and passes the
            // whole object on to purchaseProduct.
            public void onClick(DialogInterface dialog, int id)
            {
                if (mContentJSONArray != null)
                {
                    try
                    {
                        JSONObject subJSONObject = mContentJSONArray.getJSONObject(position);

                        if (subJSONObject != null)
                        {
                            purchaseProduct(subJSONObject);

                        }

                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();

                    }

                }

            }

        });

        // A null listener means No only closes the dialog.
        alertDialogBuilder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (alertDialog != null)
        {
            alertDialog.show();

        }

    }

    /**
     * A result of 0 shows the success title and message; any other value, such as 1 or -1, shows
     * the error title and the purchase-failed message.
     */
    private void displayPurchaseResultDialog(int filter)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        if (filter != 0)
        {
            alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
            alertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_purchasefailed));
        }
        else
        {
            alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_succeeded));
            alertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_purchasesucceeded));
        }

        alertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (alertDialog != null)
        {
            alertDialog.show();

        }

    }


    /**
     * Does nothing, with no dialog, when the product is null, there is no active account, the
     * account is not logged in, or the product has no "unique_id".
     */
    private void purchaseProduct(JSONObject productJSONObject)
    {
        if (productJSONObject == null)
        {
            return;
        }

        Account account = null;

        boolean userDidLogin = false;

        AccountManager accountManager = AccountManager.getInstance(mContext);

        if (accountManager != null)
        {
            account = accountManager.activeAccount();

            if (account != null)
            {
                userDidLogin = account.isLoggedIn();

            }

        }

        if (userDidLogin == false || account == null)
        {
            return;
        }

        try
        {
            if (productJSONObject.has("unique_id") == true)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;

                }

                mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

                // The request uses the product's "unique_id"; its callback closes the progress
                // dialog and passes the result code straight to displayPurchaseResultDialog.
                account.requestPurchaseProduct(productJSONObject.getString("unique_id"), new Callbacks.FinishedCallback()
                {
                    @Override
                    public void finished(int result, String responseData)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;

                        }

                        displayPurchaseResultDialog(result);

                    }

                });

            }

        }
        catch (Exception exception)
        {

        }

    }

}
