/*
 * Shows the active account's top-up history as a scrolling list. onCreate wires a BaseAdapter to
 * the ListView and then calls loadServiceContent, which shows a loading dialog and asks the
 * account for the history. The reply callback stores the "data" array in mDataJSONArray, the one
 * field the adapter reads, and reloadUserInterfaceObjects then refreshes the list on the UI
 * thread. Each row is filled from one JSON object, with its status text and colour chosen from
 * "transaction_status".
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupHistoryActivity extends Activity
{
    /**
     * Activity context used by the request callback and the adapter for dialogs and localized
     * strings.
     */
    private Context mContext = null;

    /**
     * Shared between the request callback, which replaces it, and the adapter, which reads it for
     * the row count and for each row; null means no rows.
     */
    private JSONArray mDataJSONArray = null;
    /**
     * Created in onCreate before loadServiceContent, so the refresh that follows the reply always
     * has an adapter to notify.
     */
    private WalletPaymentHistoryActivityContentListViewDataAdapter mContentListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;
    private LinearLayout mContentLayout = null;
    private ListView mContentListView = null;

    /**
     * At most one loading dialog exists at a time: any earlier one is dismissed before a new one
     * is shown, and the callback dismisses it when the reply arrives.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topup_history_activity);

        mContext = this;

        mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_topuphistory));
        }

        mContentLayout = findViewById(R.id.topup_history_activity_content_layout);

        mContentListView = findViewById(R.id.topup_history_activity_content_listview);
        if (mContentListView != null)
        {
            // Both calls together remove the separator lines between rows.
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            mContentListViewDataAdapter = new WalletPaymentHistoryActivityContentListViewDataAdapter(mContext);
            if (mContentListViewDataAdapter != null)
            {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }
        }

        // Runs last, so the title, list and adapter are already set up before any reply can
        // arrive.
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData)
    {
        super.onActivityResult(requestCode, resultCode, intentData);
    }

    private void loadServiceContent()
    {
        Account activeAccount = null;

        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
        }

        // Without an active account no dialog is shown and the list stays empty, because
        // mDataJSONArray is still null.
        if (activeAccount == null)
        {
            return;
        }

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Shown with a null title, so only the loading message appears.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        // The reply arrives through finished(code, returnContent), where code 0 with non-null
        // content is treated as success.
        activeAccount.requestTopupHistory(new Callbacks.FinishedCallback()
        {
            @Override
            public void finished(int code, String returnContent)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                Log.e("R", "returnContent =" + returnContent);

                // Cleared first, so a failed request, a non-zero code or a reply without "data"
                // leaves the list empty rather than showing older rows.
                mDataJSONArray = null;

                if ((code == 0) && (returnContent != null))
                {
                    try
                    {
                        // Expects an object such as {"data":[{...},{...}]}, where each array
                        // element becomes one row; parse errors are swallowed and leave the array
                        // null.
                        JSONObject returnJSONObject = new JSONObject(returnContent);
                        if (returnJSONObject.has("data") == true)
                        {
                            mDataJSONArray = returnJSONObject.getJSONArray("data");
                        }
                    }
                    catch(Exception e)
                    {
                    }
                } // Return successfully

                // Called on every path, failure included, so the list always reflects the current
                // mDataJSONArray.
                reloadUserInterfaceObjects();
            }
        });
    }

    private void reloadUserInterfaceObjects()
    {
        // Whatever thread the callback runs on, notifyDataSetChanged must run on the UI thread, so
        // the refresh is posted through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContentListViewDataAdapter != null)
                {
                    mContentListViewDataAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * View holder kept in each row's tag, so a recycled row skips the findViewById lookups.
     */
    private class WalletPaymentHistoryActivityContentListViewItem
    {
        public ImageView mBackgroundImageView = null;

        public TextView mDateTimeTextView = null;
        public TextView mOrderNumberTextView = null;
        public TextView mProductTextView = null;
        public TextView mProviderTextView = null;
        public TextView mStatusTextView = null;
        public TextView mTransactionIdentifierTextView = null;

        public TextView mAmountTextView = null;
        public TextView mValuesTextView = null;
    }

    private class WalletPaymentHistoryActivityContentListViewDataAdapter extends BaseAdapter
    {
        /**
         * Shadows the activity's mContext; both refer to the same activity, because onCreate
         * passes mContext in.
         */
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public WalletPaymentHistoryActivityContentListViewDataAdapter(Context context)
        {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // The row count equals the array length; a null array, before the reply or after a
            // failure, yields zero rows, so getView is never asked for a position.
            if (mDataJSONArray != null)
            {
                return mDataJSONArray.length();
            }

            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are addressed only by position, so getItem and getItemId carry no data.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            WalletPaymentHistoryActivityContentListViewItem listViewItem = null;
            View contentView = null;

            if (convertView == null)
            {
                listViewItem = new WalletPaymentHistoryActivityContentListViewItem();

                // Inflated with a null parent, so the list supplies the layout parameters when the
                // row is attached.
                contentView = mLayoutInflater.inflate(R.layout.topup_history_activity_listview_item, null);
                if (contentView != null)
                {
                    listViewItem.mBackgroundImageView = contentView.findViewById(R.id.topup_history_activity_listview_item_background_imageview);
                    if (listViewItem.mBackgroundImageView != null)
                    {
                        // The background image acts as the row's touch target: it highlights on
                        // press and clears on release, cancel or an outside touch.
                        listViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View view, MotionEvent event)
                            {
                                switch(event.getAction())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                    {
                                        view.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                        break;
                                    } // MotionEvent.ACTION_DOWN

                                    case MotionEvent.ACTION_UP:
                                    {
                                        view.setBackgroundColor(Color.TRANSPARENT);

                                        UserInterfaceUtility.isTouchedUpInside(view, event);

                                        break;
                                    } // MotionEvent.ACTION_UP

                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                    {
                                        view.setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    } // MotionEvent.ACTION_CANCEL & MotionEvent.ACTION_OUTSIDE
                                }

                                // Returning true consumes the down event, which is what lets the
                                // image keep receiving the later up and cancel events of the same
                                // gesture.
                                return true;
                            } // onTouch
                        });
                    }

                    listViewItem.mDateTimeTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_datetime_textview);
                    listViewItem.mOrderNumberTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_ordernumber_textview);
                    listViewItem.mProductTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_product_textview);
                    listViewItem.mProviderTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_provider_textview);
                    listViewItem.mStatusTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_status_textview);
                    listViewItem.mTransactionIdentifierTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_transactionid_textview);

                    listViewItem.mAmountTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_amount_textview);
                    listViewItem.mValuesTextView = contentView.findViewById(R.id.topup_history_activity_listview_item_listviewitem_values_textview);

                    // Stored as the tag so the else branch below can recover the holder when the
                    // list passes this view back as convertView.
                    contentView.setTag(listViewItem);
                }
            }
            else
            {
                contentView = convertView;
                // A recycled view keeps the holder set when it was inflated, so the lookups are
                // not repeated.
                listViewItem = (WalletPaymentHistoryActivityContentListViewItem) contentView.getTag();
            }
            // End of if (convertView == null)

            if (listViewItem != null)
            {
                try
                {
                    // getJSONObject throws if the element is not an object; the catch below prints
                    // the error and the row is returned with whatever text it already had.
                    JSONObject jsonObject = mDataJSONArray.getJSONObject(position);
                    if (jsonObject != null)
                    {
                        // Each field is written only when its key exists and its TextView was
                        // found in the layout.
                        if (jsonObject.has("transaction_datetime") == true)
                        {
                            if (listViewItem.mDateTimeTextView != null)
                            {
                                listViewItem.mDateTimeTextView.setText(jsonObject.getString("transaction_datetime"));
                            }
                        }

                        if (jsonObject.has("order_number") == true)
                        {
                            if (listViewItem.mOrderNumberTextView != null)
                            {
                                listViewItem.mOrderNumberTextView.setText(jsonObject.getString("order_number"));
                            }
                        }

                        if (jsonObject.has("product_name") == true)
                        {
                            if (listViewItem.mProductTextView != null)
                            {
                                listViewItem.mProductTextView.setText(jsonObject.getString("product_name"));
                            }
                        }

                        if (jsonObject.has("service_provider_name") == true)
                        {
                            if (listViewItem.mProviderTextView != null)
                            {
                                listViewItem.mProviderTextView.setText(jsonObject.getString("service_provider_name"));
                            }
                        }

                        if (jsonObject.has("transaction_status") == true)
                        {
                            if (listViewItem.mStatusTextView != null)
                            {
                                // Red is set first as the default, so only a status of exactly 0
                                // turns green with the succeeded text. For example, status 3 with
                                // an empty order_description shows the phone_state_failed string
                                // in red, and status 3 with no order_description shows
                                // error_unknown. getInt throws for a non-numeric status.
                                listViewItem.mStatusTextView.setTextColor(Color.RED);

                                if (jsonObject.getInt("transaction_status") == 0)
                                {
                                    listViewItem.mStatusTextView.setTextColor(Color.GREEN);
                                    listViewItem.mStatusTextView.setText(Language.getString(mContext, R.string.status_succeeded));
                                }
                                else // Error status
                                {
                                    if (jsonObject.has("order_description") == true)
                                    {
                                        String description = jsonObject.getString("order_description");
                                        if (description == null)
                                        {
                                            description = Language.getString(mContext, R.string.phone_state_failed);
                                        }
                                        if (description.length() == 0)
                                        {
                                            description = Language.getString(mContext, R.string.phone_state_failed);
                                        }

                                        listViewItem.mStatusTextView.setText(description);
                                    }
                                    else
                                    {
                                        listViewItem.mStatusTextView.setText(Language.getString(mContext, R.string.error_unknown));
                                    }
                                }
                            }
                        }

                        if (jsonObject.has("order_transaction_id") == true)
                        {
                            if (listViewItem.mTransactionIdentifierTextView != null)
                            {
                                listViewItem.mTransactionIdentifierTextView.setText(jsonObject.getString("order_transaction_id"));
                            }
                        }

                        if (jsonObject.has("order_price") == true)
                        {
                            if (listViewItem.mAmountTextView != null)
                            {
                                // getDouble is printed with two decimals in the device's default
                                // locale: 10 shows "USD $10.00", 9.999 rounds to "USD $10.00", and
                                // in locales whose decimal separator is a comma the text reads
                                // "USD $10,00".
                                listViewItem.mAmountTextView.setText("USD $" + String.format("%.2f", jsonObject.getDouble("order_price")));
                            }
                        }

                        if (jsonObject.has("order_points") == true)
                        {
                            if (listViewItem.mValuesTextView != null)
                            {
                                // Points use the same "USD $" prefix and the same two-decimal,
                                // default-locale format as the price above.
                                listViewItem.mValuesTextView.setText("USD $" + String.format("%.2f", jsonObject.getDouble("order_points")));
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            return contentView;
        }
    }
}
