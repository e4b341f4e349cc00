/*
 * Shows the active account's wallet receipt history as a list, newest first. onCreate wires a list
 * view to an inner adapter and then calls loadServiceContent, which shows a progress dialog and
 * requests the history from the account. The callback, moved onto the UI thread, clears the shared
 * record list, fills it from the response's "data" array, sorts it by transaction time and asks
 * the adapter to redraw. The adapter reads that same list by position and fills each row's time,
 * counterpart and amount from the JSON record. mDataArrayList is the state shared between the
 * request callback and the adapter.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletReceiptHistoryActivity extends Activity {
    private Context mContext = null;

    /**
     * Receipt records from the server, one JSON object per row. Each load clears and refills this
     * same list, so the adapter keeps its reference to it.
     */
    private ArrayList<JSONObject> mDataArrayList = null;
    private WalletPaymentHistoryActivityContentListViewDataAdapter mContentListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;

    private LinearLayout mContentLayout = null;
    private ListView mContentListView = null;

    /**
     * Loading dialog shown while the history request is in flight. It is held here so it can be
     * dismissed when the result arrives or before a new one is shown.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wallet_receipthistory_activity);

        mContext = this;

        mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_walletreceipthistory));
        }

        mContentLayout = findViewById(R.id.wallet_receipthistory_activity_content_layout);
        mContentListView = findViewById(R.id.wallet_receipthistory_activity_content_listview);
        if (mContentListView != null) {
            // Removing both the divider and its height lets rows sit flush against each other.
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            mContentListViewDataAdapter = new WalletPaymentHistoryActivityContentListViewDataAdapter(mContext);
            if (mContentListViewDataAdapter != null) {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }
        }

        // Created before loading so the callback has a list to fill. Until then the adapter's
        // getCount reports zero.
        mDataArrayList = new ArrayList<JSONObject>();
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the active account, shows the loading dialog and asks the account for its receipt
     * history. All result handling happens in the callback.
     */
    private void loadServiceContent() {
        AccountManager accountManager = AccountManager.getInstance(mContext);
        Account currentAccount = null;
        if (accountManager != null) {
            currentAccount = accountManager.activeAccount();
        }

        // With no active account nothing is requested and no dialog appears, so the list stays
        // empty.
        if (currentAccount == null) {
            return;
        }

        // Dismisses any dialog left from an earlier load so only one is on screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        // The callback may arrive off the UI thread, which is why the result is handled on the UI
        // thread.
        currentAccount.requestWalletReceiptHistory(new Callbacks.FinishedCallback() {
            @Override
            public void finished(final int code, final String msg) {
                runOnUiThread(new Runnable() {
                @Override
                public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Cleared before the result is checked, so an error response shows an empty list
                // rather than the previous rows.
                if (mDataArrayList != null) {
                    mDataArrayList.clear();
                }

                // Only a zero code with a non-null body is parsed. The body is read as a JSON
                // object whose "data" array holds the receipt records.
                if (code == 0 && msg != null) {
                    // Any JSON error is swallowed. Records appended before the error stay in the
                    // list unsorted, and the refresh below still runs.
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                if (mDataArrayList != null) {
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        JSONObject dataObject = jsonArray.getJSONObject(index);

                                        mDataArrayList.add(dataObject);
                                    }

                                    if (mDataArrayList != null && mDataArrayList.size() > 0) {
                                        // Sorts the records by transaction_datetime, latest first.
                                        Collections.sort(mDataArrayList, new Comparator<JSONObject>() {
                                            @Override
                                            public int compare(final JSONObject first, final JSONObject second) {
                                                int result = 0;

                                                // A new formatter is built for each comparison, and
                                                // times are read as yyyy-MM-dd HH:mm:ss in the
                                                // device's default time zone.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                Date firstTime = null;
                                                Date secondTime = null;

                                                if (first != null && first.has("transaction_datetime")) {
                                                    try {
                                                        firstTime = simpleDateFormat.parse(first.getString("transaction_datetime"));
                                                    } catch (Exception e) {
                                                        // A missing or unparsable time leaves the value
                                                        // null, and the comparison below then returns 0 for
                                                        // that pair.
                                                        firstTime = null;
                                                    }
                                                }

                                                if (second != null && second.has("transaction_datetime")) {
                                                    try {
                                                        secondTime = simpleDateFormat.parse(second.getString("transaction_datetime"));
                                                    } catch (Exception e) {
                                                        secondTime = null;
                                                    }
                                                }

                                                if (firstTime != null && secondTime != null) {
                                                    // The order is reversed: an earlier first returns 1
                                                    // and sorts after second. For 09:00:00 and 10:00:00
                                                    // on the same day, the 10:00:00 record comes first.
                                                    if (firstTime.getTime() < secondTime.getTime()) {
                                                        result = 1;
                                                    } else if (firstTime.getTime() > secondTime.getTime()) {
                                                        result = -1;
                                                    }
                                                }

                                                return result;
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Runs on every outcome, so the list shows the cleared or refilled data whether or
                // not the request succeeded.
                reloadUserInterfaceObjects();
                }
                });
            }
        });
    }

    /**
     * Posts notifyDataSetChanged to the UI thread so it can be called from any thread. The adapter
     * then re-reads mDataArrayList through getCount and getView.
     */
    private void reloadUserInterfaceObjects() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContentListViewDataAdapter != null) {
                    mContentListViewDataAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * View holder stored as each row view's tag, so recycled rows skip the findViewById lookups.
     */
    private class WalletPaymentHistoryActivityContentListViewItem {
        public ImageView mBackgroundImageView = null;

        public TextView mDateTimeTextView = null;
        public TextView mReceiptedUserTextView = null;
        public TextView mAmountTextView = null;
    }

    /**
     * Adapter over the outer activity's mDataArrayList. It keeps no copy, so any change to that
     * list appears after notifyDataSetChanged.
     */
    private class WalletPaymentHistoryActivityContentListViewDataAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public WalletPaymentHistoryActivityContentListViewDataAdapter(Context context) {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Returns zero while the list has not been created.
         */
        @Override
        public int getCount() {
            int count = 0;

            if (mDataArrayList != null) {
                count = mDataArrayList.size();
            }

            return count;
        }

        /**
         * Returns null. getView reads the record from mDataArrayList by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WalletPaymentHistoryActivityContentListViewItem listViewItem = null;
            View itemView = convertView;

            // A fresh row inflates the layout and builds its holder, while a recycled row takes
            // the holder from its tag.
            if (itemView == null) {
                listViewItem = new WalletPaymentHistoryActivityContentListViewItem();

                itemView = mLayoutInflater.inflate(R.layout.wallet_receipthistory_activity_listviewitem, null);
                if (itemView != null) {
                    listViewItem.mBackgroundImageView = itemView.findViewById(R.id.wallet_receipthistory_activity_listviewitem_background_imageview);
                    if (listViewItem.mBackgroundImageView != null) {
                        // Highlights the row background while pressed and clears it on cancel,
                        // outside or release. Returning true consumes every touch event on the
                        // image.
                        listViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN: {
                                        view.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                    }
                                    break;

                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE: {
                                        view.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                    break;

                                    case MotionEvent.ACTION_UP: {
                                        view.setBackgroundColor(Color.TRANSPARENT);

                                        UserInterfaceUtility.isTouchedUpInside(view, motionEvent);
                                    }
                                    break;
                                }

                                return true;
                            }
                        });
                    }

                    listViewItem.mDateTimeTextView = itemView.findViewById(R.id.wallet_receipthistory_activity_listviewitem_listviewitem_datetime_textview);
                    listViewItem.mReceiptedUserTextView = itemView.findViewById(R.id.wallet_receipthistory_activity_listviewitem_listviewitem_receipteduser_textview);
                    listViewItem.mAmountTextView = itemView.findViewById(R.id.wallet_receipthistory_activity_listviewitem_listviewitem_amount_textview);

                    itemView.setTag(listViewItem);
                }
            } else {
                listViewItem = (WalletPaymentHistoryActivityContentListViewItem) itemView.getTag();
            }

            // Each field is set only when both its key and its text view exist, and every value is
            // prefixed with two spaces.
            if (listViewItem != null) {
                try {
                    JSONObject jsonObject = mDataArrayList.get(position);
                    if (jsonObject != null) {
                        if (jsonObject.has("transaction_datetime") && listViewItem.mDateTimeTextView != null) {
                            listViewItem.mDateTimeTextView.setText("  " + jsonObject.getString("transaction_datetime"));
                        }

                        // type 0 shows receipt_user and type 1 shows service_provider_name in the
                        // same text view. Any other value writes nothing to it.
                        if (jsonObject.has("type")) {
                            int type = jsonObject.getInt("type");
                            switch (type) {
                                case 0: {
                                    if (jsonObject.has("receipt_user") && listViewItem.mReceiptedUserTextView != null) {
                                        listViewItem.mReceiptedUserTextView.setText("  " + jsonObject.getString("receipt_user"));
                                    }
                                }
                                break;

                                case 1: {
                                    if (jsonObject.has("service_provider_name") && listViewItem.mReceiptedUserTextView != null) {
                                        listViewItem.mReceiptedUserTextView.setText("  " + jsonObject.getString("service_provider_name"));
                                    }
                                }
                                break;
                            }
                        }

                        // The currency prefix is USD unless dollar_type is 1, which switches it to
                        // RMB.
                        String dollar = "USD $";
                        if (jsonObject.has("dollar_type")) {
                            int dollarType = jsonObject.getInt("dollar_type");
                            if (dollarType == 1) {
                                dollar = "RMB $";
                            }
                        }
                        if (jsonObject.has("amount") && listViewItem.mAmountTextView != null) {
                            // Formats the amount to two decimals. For example, amount 12.5 with
                            // dollar_type 1 gives "  RMB $12.50".
                            listViewItem.mAmountTextView.setText("  " + dollar + String.format("%.2f", jsonObject.getDouble("amount")));
                        }
                    }
                } catch (Exception e) {
                    // A field of the wrong JSON type or a bad position is logged. The row is then
                    // returned with whatever was set before the failure.
                    e.printStackTrace();
                }
            }

            return itemView;
        }
    }
}
