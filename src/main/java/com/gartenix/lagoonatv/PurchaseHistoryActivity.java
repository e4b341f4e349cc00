/*
 * Loads the active account's purchase history and shows each entry as a row of labelled fields.
 * onCreate attaches an inner adapter and calls loadServiceContent, whose callback stores the
 * response's "data" array in mDataJSONArray and asks for a refresh. The adapter reads that shared
 * array by position when each row is displayed, so a refresh only needs a notifyDataSetChanged
 * posted to the UI thread. Rows respond to touch with a highlight and nothing else.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseHistoryActivity
    extends Activity
{
    private Context mContext = null;
    /**
     * History entries from the last response. It is null before the response arrives and after an
     * error or unparsable body, and the adapter shows null as zero rows.
     */
    private JSONArray mDataJSONArray = null;

    private WalletPaymentHistoryActivityContentListViewDataAdapter mContentListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;

    private LinearLayout mContentLayout = null;
    private ListView mContentListView = null;

    /**
     * The single progress dialog shown while the history request is pending.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since window features must be set before content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase_history_activity);

        mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if(mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_purchasehistory));
        }

        mContentLayout = (LinearLayout)findViewById(R.id.purchase_history_activity_content_layout);

        mContentListView = (ListView)findViewById(R.id.purchase_history_activity_content_listview);
        if(mContentListView != null) {
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            // The list starts empty because mDataJSONArray stays null until the history callback
            // fills it.
            mContentListViewDataAdapter = new WalletPaymentHistoryActivityContentListViewDataAdapter(mContext);
            if(mContentListViewDataAdapter != null) {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }
        }

        // Called after the adapter is attached so the callback's refresh reaches it.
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
     * With no active account, nothing is requested and the list stays empty. Otherwise a loading
     * dialog covers the history request until its callback runs.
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
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

            paramAccount.requestPurchaseHistory(new Callbacks.FinishedCallback() {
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

                    // Reset before parsing, so any error code, null body, missing "data" key or
                    // parse failure shows an empty list rather than stale rows. A body with three
                    // entries under "data" gives three rows.
                    mDataJSONArray = null;
                    if(error == 0) {
                        if(response != null) {
                            try {
                                paramJSONObject = new JSONObject(response);
                                if(paramJSONObject.has("data")) {
                                    mDataJSONArray = paramJSONObject.getJSONArray("data");
                                }
                            } catch(Exception e) {
                            }
                        }
                    }

                    // Called on every outcome so the list always reflects the new array.
                    reloadUserInterfaceObjects();
                }
            });
        }
    }

    /**
     * Posts the refresh through runOnUiThread, so the adapter is notified on the UI thread
     * whichever thread the callback used.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if(mContentListViewDataAdapter != null) {
                    mContentListViewDataAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Caches one row's view references; it is stored as the row root's tag so recycled rows skip
     * the lookups.
     */
    private class WalletPaymentHistoryActivityContentListViewItem
    {
        public ImageView mBackgroundImageView = null;

        public TextView mDateTimeTextView = null;
        public TextView mOrderNumberTextView = null;
        public TextView mProductTextView = null;
        public TextView mProviderTextView = null;
        public TextView mTransactionIdentifierTextView = null;
        public TextView mAmountTextView = null;
        public TextView mValuesTextView = null;
    }

    /**
     * Reads the activity's mDataJSONArray when each row is displayed. getItem and getItemId return
     * null and 0 because rows are read straight from the array.
     */
    private class WalletPaymentHistoryActivityContentListViewDataAdapter
        extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public WalletPaymentHistoryActivityContentListViewDataAdapter(
            Context paramContext)
        {
            mContext = paramContext;
            mLayoutInflater = LayoutInflater.from(paramContext);
        }

        @Override
        public int getCount()
        {
            // Zero while no array is loaded, so getView is only asked for rows once mDataJSONArray
            // is set.
            if(mDataJSONArray != null) {
                return mDataJSONArray.length();
            }

            return 0;
        }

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
            WalletPaymentHistoryActivityContentListViewItem paramWalletPaymentHistoryActivityContentListViewItem;
            View rootView;
            JSONObject paramJSONObject;

            // Inflates a row and looks up its views only for a new row; a recycled row takes its
            // holder back from the tag.
            if(convertView == null) {
                paramWalletPaymentHistoryActivityContentListViewItem = new WalletPaymentHistoryActivityContentListViewItem();

                rootView = mLayoutInflater.inflate(R.layout.purchase_history_activity_listview_item, null);
                if(rootView != null) {
                    paramWalletPaymentHistoryActivityContentListViewItem.mBackgroundImageView = (ImageView)rootView.findViewById(R.id.purchase_history_activity_listview_item_background_imageview);
                    if(paramWalletPaymentHistoryActivityContentListViewItem.mBackgroundImageView != null) {
                        paramWalletPaymentHistoryActivityContentListViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(
                                    View view,
                                    MotionEvent motionevent)
                            {
                                int action;

                                // Compares raw MotionEvent codes: 0 is ACTION_DOWN, 1 is
                                // ACTION_UP, 3 is ACTION_CANCEL and 4 is ACTION_OUTSIDE. Any other
                                // action, such as a move, changes nothing.
                                action = motionevent.getAction();
                                if (action != 0) {
                                    if (action != 1) {
                                        if (action == 3 || action == 4) {
                                            view.setBackgroundColor(0);
                                        }
                                    } else {
                                        // A release removes the highlight, so a tap only flashes
                                        // the row.
                                        view.setBackgroundColor(0);
                                        UserInterfaceUtility.isTouchedUpInside(view, motionevent);
                                    }
                                } else {
                                    // A press paints the selected color; returning true below
                                    // keeps the release events coming.
                                    view.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                }

                                return true;
                            }
                        });
                    }

                    paramWalletPaymentHistoryActivityContentListViewItem.mDateTimeTextView = (TextView)rootView.findViewById(R.id.purchase_history_activity_listview_item_listviewitem_datetime_textview);
                    paramWalletPaymentHistoryActivityContentListViewItem.mOrderNumberTextView = (TextView)rootView.findViewById(R.id.purchase_history_activity_listview_item_listviewitem_ordernumber_textview);
                    paramWalletPaymentHistoryActivityContentListViewItem.mProductTextView = (TextView)rootView.findViewById(R.id.purchase_history_activity_listview_item_listviewitem_product_textview);
                    paramWalletPaymentHistoryActivityContentListViewItem.mProviderTextView = (TextView)rootView.findViewById(R.id.purchase_history_activity_listview_item_listviewitem_provider_textview);
                    paramWalletPaymentHistoryActivityContentListViewItem.mTransactionIdentifierTextView = (TextView)rootView.findViewById(R.id.purchase_history_activity_listview_item_listviewitem_transactionid_textview);
                    paramWalletPaymentHistoryActivityContentListViewItem.mAmountTextView = (TextView)rootView.findViewById(R.id.purchase_history_activity_listview_item_listviewitem_amount_textview);
                    paramWalletPaymentHistoryActivityContentListViewItem.mValuesTextView = (TextView)rootView.findViewById(R.id.purchase_history_activity_listview_item_listviewitem_values_textview);

                    rootView.setTag(paramWalletPaymentHistoryActivityContentListViewItem);
                }
            } else {
                rootView = convertView;
                paramWalletPaymentHistoryActivityContentListViewItem = (WalletPaymentHistoryActivityContentListViewItem)rootView.getTag();
            }

            // Each field is filled only when its key exists, so a recycled row keeps old text for
            // any key a new entry lacks. Any read error is printed and leaves the row partly
            // filled.
            if(paramWalletPaymentHistoryActivityContentListViewItem != null) {
                try {
                    paramJSONObject = mDataJSONArray.getJSONObject(position);
                    if(paramJSONObject != null) {
                        if(paramJSONObject.has("transaction_datetime")) {
                            if(paramWalletPaymentHistoryActivityContentListViewItem.mDateTimeTextView != null) {
                                // Every value gets two leading spaces, so an order number of 1001
                                // shows as "  1001".
                                paramWalletPaymentHistoryActivityContentListViewItem.mDateTimeTextView.setText("  " + paramJSONObject.getString("transaction_datetime"));
                            }
                        }

                        if(paramJSONObject.has("order_number")) {
                            if(paramWalletPaymentHistoryActivityContentListViewItem.mOrderNumberTextView != null) {
                                paramWalletPaymentHistoryActivityContentListViewItem.mOrderNumberTextView.setText("  " + paramJSONObject.getString("order_number"));
                            }
                        }

                        if(paramJSONObject.has("product_name")) {
                            if(paramWalletPaymentHistoryActivityContentListViewItem.mProductTextView != null) {
                                paramWalletPaymentHistoryActivityContentListViewItem.mProductTextView.setText("  " + paramJSONObject.getString("product_name"));
                            }
                        }

                        if(paramJSONObject.has("service_provider_name")) {
                            if(paramWalletPaymentHistoryActivityContentListViewItem.mProviderTextView != null) {
                                paramWalletPaymentHistoryActivityContentListViewItem.mProviderTextView.setText("  " + paramJSONObject.getString("service_provider_name"));
                            }
                        }

                        if(paramJSONObject.has("order_transaction_id")) {
                            if(paramWalletPaymentHistoryActivityContentListViewItem.mTransactionIdentifierTextView != null) {
                                paramWalletPaymentHistoryActivityContentListViewItem.mTransactionIdentifierTextView.setText("  " + paramJSONObject.getString("order_transaction_id"));
                            }
                        }

                        if(paramJSONObject.has("order_price")) {
                            if(paramWalletPaymentHistoryActivityContentListViewItem.mAmountTextView != null) {
                                // The price is read as a number and rounded to two decimals, so
                                // 12.5 shows as "  USD $12.50". String.format uses the default
                                // locale, so some locales show a comma as the decimal mark.
                                paramWalletPaymentHistoryActivityContentListViewItem.mAmountTextView.setText("  USD $" + String.format("%.2f", paramJSONObject.getDouble("order_price")));
                            }
                        }

                        if(paramJSONObject.has("order_points")) {
                            if(paramWalletPaymentHistoryActivityContentListViewItem.mValuesTextView != null) {
                                // The points value is shown as stored, with the same prefix and no
                                // rounding, so "40" shows as "  USD $40".
                                paramWalletPaymentHistoryActivityContentListViewItem.mValuesTextView.setText("  USD $" + paramJSONObject.getString("order_points"));
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            return rootView;
        }
    }
}
