/*
 * Fetches the active account's wallet payment history, sorts it newest first and lists it.
 * onCreate attaches the inner adapter to the list view, then loadServiceContent asks the account
 * for the history; its callback refills mDataArrayList from the JSON "data" array and calls
 * reloadUserInterfaceObjects, which posts notifyDataSetChanged to the UI thread. The adapter keeps
 * no copy of its own and reads mDataArrayList by position, so that list is the state the callback
 * and the rows share. Each row shows date, counterpart, amount with currency, transaction id and
 * passcode taken from the entry's JSON keys.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletPaymentHistoryActivity extends Activity {
    // Member Variables
    private Context mContext = null;
    /**
     * One JSON object per history entry, in display order after sorting; the callback writes it
     * and the adapter reads it, so getCount equals its size.
     */
    private ArrayList<JSONObject> mDataArrayList = null;
    /**
     * Created in onCreate only when the list view exists; reloadUserInterfaceObjects checks it for
     * null before notifying.
     */
    private WalletPaymentHistoryActivityContentListViewDataAdapter mContentListViewDataAdapter = null;

    // Member UI Variables
    private TextView mNavigationTitleTextView = null;
    private LinearLayout mContentLayout = null;
    private ListView mContentListView = null;

    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wallet_paymenthistory_activity);

        mContext = this;

        // NavigationBar
        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_walletpaymenthistory));
        }

        // Content
        mContentLayout = (LinearLayout) findViewById(R.id.wallet_paymenthistory_activity_content_layout);

        // Content ListView
        mContentListView = (ListView) findViewById(R.id.wallet_paymenthistory_activity_content_listview);
        if (mContentListView != null) {
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            // Content ListView Data Adapter
            mContentListViewDataAdapter = new WalletPaymentHistoryActivityContentListViewDataAdapter(mContext);
            if (mContentListViewDataAdapter != null) {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }
        }

        // Created before loadServiceContent starts the request, so the callback has a list to
        // clear and fill.
        mDataArrayList = new ArrayList<>();
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the history for the active account: shows a loading dialog, then
     * account.requestWalletPaymentHistory calls back with a result code and body. The callback
     * dismisses the dialog, refills and sorts mDataArrayList, and asks for a list refresh.
     */
    private void loadServiceContent() {
        // Get the Account Object
        Account account = null;

        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
        }
        // With no active account the method returns before showing a dialog, and the list stays
        // empty.
        if (account == null) {
            return;
        }

        // Any dialog left from an earlier call is dismissed first, so mProgressDialog holds at
        // most the one just shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        account.requestWalletPaymentHistory(new Callbacks.FinishedCallback() {

            @Override
            public void finished(int resultCode, String resultContent) {
                int returnCode = resultCode;

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // The list is emptied before parsing, so a failed request or bad JSON leaves no
                // rows after the refresh; entries added before a parse failure stay in the list.
                if (mDataArrayList != null) {
                    mDataArrayList.clear();
                }

                // Only result code 0 with a non-null body is parsed; any other code goes straight
                // to the refresh.
                if (returnCode == 0 && resultContent != null) {
                    try {
                        JSONObject resultJsonObject = new JSONObject(resultContent);
                        if (resultJsonObject != null) {
                            // The body must be an object whose "data" key holds an array of
                            // objects; getJSONArray or getJSONObject throws on any other shape,
                            // and the catch keeps whatever was added so far, unsorted.
                            if (resultJsonObject.has("data")) {
                                // Parse the Data
                                JSONArray resultJsonDataArray = resultJsonObject.getJSONArray("data");
                                if (resultJsonDataArray != null && resultJsonDataArray.length() > 0) {
                                    if (mDataArrayList != null) {
                                        for (int index = 0; index < resultJsonDataArray.length(); index++) {
                                            mDataArrayList.add(resultJsonDataArray.getJSONObject(index));
                                        }
                                    }

                                    // Sort the record, newest first
                                    if (mDataArrayList != null && mDataArrayList.size() > 0) {
                                        // Orders by transaction_datetime parsed as yyyy-MM-dd
                                        // HH:mm:ss, newest first: when item 1 is earlier than item
                                        // 2 the method returns 1, so item 1 sorts after it. An
                                        // entry whose date is missing or does not parse compares
                                        // as equal to every other entry, and Collections.sort is
                                        // stable, so equal pairs keep their order from the array.
                                        Collections.sort(mDataArrayList, new Comparator<JSONObject>() {
                                            @Override
                                            public int compare(JSONObject dataItemDict1, JSONObject dataItemDict2) {
                                                SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                Date dataItem1Date = null;
                                                if (dataItemDict1 != null && dataItemDict1.has("transaction_datetime") == true) {
                                                    try {
                                                        dataItem1Date = simpleDataFormat.parse(dataItemDict1.getString("transaction_datetime"));
                                                    } catch (Exception exception) {
                                                        dataItem1Date = null;
                                                    }
                                                }

                                                Date dataItem2Date = null;
                                                if (dataItemDict2 != null && dataItemDict2.has("transaction_datetime") == true) {
                                                    try {
                                                        dataItem2Date = simpleDataFormat.parse(dataItemDict2.getString("transaction_datetime"));
                                                    } catch (Exception exception) {
                                                        dataItem2Date = null;
                                                    }
                                                }

                                                // Equal timestamps, like a missing date on either
                                                // side, fall through to 0.
                                                if (dataItem1Date != null && dataItem2Date != null) {
                                                    if (dataItem1Date.getTime() < dataItem2Date.getTime()) {
                                                        return 1;
                                                    } else if (dataItem1Date.getTime() > dataItem2Date.getTime()) {
                                                        return -1;
                                                    }
                                                }

                                                return 0;
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // Parsing Fail
                    }
                }

                // Reached after success and after parse failures alike, so the list view is
                // refreshed against the cleared or refilled list.
                reloadUserInterfaceObjects();
            }
        });
    }


    /**
     * Posts notifyDataSetChanged to the UI thread, which makes the list view call getCount and
     * getView again against mDataArrayList, whichever thread the request callback runs on.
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
     * Holds one row's views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private class WalletPaymentHistoryActivityContentListViewItem {
        public ImageView mBackgroundImageView = null;

        public TextView mDateTimeTextView = null;
        public TextView mReceiptedUserTextView = null;
        public TextView mAmountTextView = null;

        public TextView transactionNumberTextView = null;
        public TextView passcodeTextView = null;
    }

    /**
     * Reads mDataArrayList directly by position: getCount returns its size, or 0 while it is null.
     * getItem and getItemId return null and 0 for every position, so row content comes only from
     * getView.
     */
    private class WalletPaymentHistoryActivityContentListViewDataAdapter extends BaseAdapter {
        // Member Variables
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public WalletPaymentHistoryActivityContentListViewDataAdapter(Context context) {
            super();

            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            if (mDataArrayList != null) {
                return mDataArrayList.size();
            }

            return 0;
        }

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
            WalletPaymentHistoryActivityContentListViewItem item;
            View view;

            // A null convertView means a new row: inflate it, look up its views once and store
            // them as the tag; otherwise reuse the holder from the recycled row.
            if (convertView == null) {
                item = new WalletPaymentHistoryActivityContentListViewItem();
                // Inflated with a null parent, so the layout parameters on the row's root element
                // are not resolved against the list.
                view = this.mLayoutInflater.inflate(R.layout.wallet_paymenthistory_activity_listviewitem, null);

                if (view != null) {
                    // Background ImageView
                    item.mBackgroundImageView = (ImageView) view.findViewById(R.id.wallet_paymenthistory_activity_listviewitem_background_imageview);

                    // Highlight the row while it is pressed
                    if (item.mBackgroundImageView != null) {
                        // Colours the background while pressed and clears it on up, cancel or
                        // outside. Returning true consumes every event, which is what keeps the
                        // rest of the gesture arriving after ACTION_DOWN.
                        item.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN: {
                                        // Change background image to selected
                                        view.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                    }
                                    break;

                                    case MotionEvent.ACTION_MOVE: {
                                    }
                                    break;

                                    case MotionEvent.ACTION_UP: {
                                        // Reset the view
                                        view.setBackgroundColor(0x00000000);

                                        // Detect the TouchUpInside
                                        UserInterfaceUtility.isTouchedUpInside(view, motionEvent);
                                    }
                                    break;

                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE: {
                                        // Reset the view
                                        view.setBackgroundColor(0x00000000);
                                    }
                                    break;

                                    default: {
                                    }
                                    break;
                                }

                                return true;
                            }
                        });
                    }

                    item.mDateTimeTextView = (TextView) view.findViewById(R.id.wallet_paymenthistory_activity_listviewitem_listviewitem_datetime_textview);
                    item.mReceiptedUserTextView = (TextView) view.findViewById(R.id.wallet_paymenthistory_activity_listviewitem_listviewitem_receipteduser_textview);
                    item.mAmountTextView = (TextView) view.findViewById(R.id.wallet_paymenthistory_activity_listviewitem_listviewitem_amount_textview);

                    item.transactionNumberTextView = (TextView) view.findViewById(R.id.wallet_paymenthistory_activity_listviewitem_listviewitem_transaction_number_textview);
                    item.passcodeTextView = (TextView) view.findViewById(R.id.wallet_paymenthistory_activity_listviewitem_listviewitem_transaction_passcode_textview);


                    view.setTag(item);
                }
            } else {
                item = (WalletPaymentHistoryActivityContentListViewItem) convertView.getTag();
                view = convertView;
            }

            // item is null only when a recycled row carries no tag; such a row is returned without
            // data.
            if (item != null) {
                // Any JSON read error for this row is caught below and skips only the remaining
                // fields of this row.
                try {
                    JSONObject dataItem = mDataArrayList.get(position);
                    if (dataItem != null) {
                        // Fields missing from an entry are not cleared, so a recycled row keeps
                        // the text an earlier row put there.
                        if (dataItem.has("transaction_datetime") == true) {
                            if (item.mDateTimeTextView != null) {
                                item.mDateTimeTextView.setText("  " + dataItem.getString("transaction_datetime"));
                            }
                        }

                        // Type 0 shows receipt_user and type 1 shows service_provider_name in the
                        // same text view; any other type leaves that view unchanged.
                        if (dataItem.has("type") == true) {
                            int type = dataItem.getInt("type");

                            if (type == 0) {
                                if (dataItem.has("receipt_user")) {
                                    if (item.mReceiptedUserTextView != null) {
                                        item.mReceiptedUserTextView.setText("  " + dataItem.getString("receipt_user"));
                                    }
                                }
                            } else if (type == 1) {
                                if (dataItem.has("service_provider_name")) {
                                    if (item.mReceiptedUserTextView != null) {
                                        item.mReceiptedUserTextView.setText("  " + dataItem.getString("service_provider_name"));
                                    }
                                }
                            }
                        }

                        // The currency prefix is "USD $" unless dollar_type is 1, which gives "RMB
                        // $"; for example amount 12.5 with dollar_type 1 shows "  RMB $12.50".
                        String dollarItem = "USD $";
                        if (dataItem.has("dollar_type") == true) {
                            if (dataItem.getInt("dollar_type") == 1) {
                                dollarItem = "RMB $";
                            }
                        }

                        if (dataItem.has("amount") == true) {
                            if (item.mAmountTextView != null) {
                                // getDouble accepts a number or a numeric string, and %.2f rounds
                                // to two decimals, so 3.456 becomes 3.46.
                                double amount = dataItem.getDouble("amount");

                                item.mAmountTextView.setText("  " + dollarItem + String.format("%.2f", amount));
                            }
                        }

                        if (dataItem.has("transaction_id") == true) {
                            if (item.mAmountTextView != null) {
                                item.transactionNumberTextView.setText(" " + dataItem.getString("transaction_id"));
                            }
                        }

                        if (dataItem.has("transaction_passcode") == true) {
                            if (item.passcodeTextView != null) {
                                item.passcodeTextView.setText(" " + dataItem.getString("transaction_passcode"));
                            }
                        }
                    }
                } catch (Exception exception) {
                    // The error is printed and the row is returned with whatever fields were set
                    // before the failure.
                    exception.printStackTrace();
                }
            }

            return view;
        }
    }
}
