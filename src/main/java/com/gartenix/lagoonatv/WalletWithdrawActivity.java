/*
 * Shows a menu of three withdrawal destinations in a list sized to fit every row, and opens a
 * separate activity for whichever row the user taps. onCreate fills a list of action codes. That
 * list is state shared by the adapter, which reads it for the row count and titles, and by
 * onListViewItemSelected, which reads it to pick the activity to open. Taps are caught by a touch
 * listener on each row's background image view rather than by the ListView itself. getView stores
 * the row position in that view's tag, and the listener reads it back when the finger lifts. The
 * screen finishes itself when a request with code Action_SelectProduct returns RESULT_OK.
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

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.util.ArrayList;

public class WalletWithdrawActivity extends Activity {

    /**
     * Action codes for the rows; getView and onListViewItemSelected both switch on these values,
     * so a new row needs a case in each or it shows no title and does nothing when tapped.
     */
    private static final int ActionItem_WithdrawalToWingAccount = 101;
    private static final int ActionItem_WithdrawalToWingMobilePhone = 102;
    private static final int ActionItem_WithdrawalToAsiaWeiluyMobilePhone = 103;

    /**
     * Public request code; onActivityResult closes this screen when a result carrying this code
     * comes back with RESULT_OK.
     */
    public static final int Action_SelectProduct = 101;

    private static final int Action_DisplayTopUpPointsCardActivity = 1001;

    private Context mContext = null;

    /**
     * Holds the action codes in display order, so a row's position indexes directly into this
     * list.
     */
    private ArrayList<Integer> mListViewContentArrayList = null;

    private TopUpActivityListViewDataAdapter mListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;

    private LinearLayout mContentLayout = null;

    private ListView mListView = null;

    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //
        // We don't need the title bar.
        //
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This follows the requestWindowFeature call because Android rejects window feature
        // requests once content has been set.
        setContentView(R.layout.wallet_withdraw_activity);

        mContext = this;

        {

            // The list is filled before reloadUserInterfaceObjects runs, because that method sizes
            // the ListView from the adapter's count.
            mListViewContentArrayList = new ArrayList<Integer>();

            if (mListViewContentArrayList != null) {

                mListViewContentArrayList.add(ActionItem_WithdrawalToWingAccount);
                mListViewContentArrayList.add(ActionItem_WithdrawalToWingMobilePhone);
                mListViewContentArrayList.add(ActionItem_WithdrawalToAsiaWeiluyMobilePhone);

            }

        }

        {

            mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);

            if (mNavigationTitleTextView != null) {
                mNavigationTitleTextView.setText(Language.getString(mContext, R.string.account_withdraw));
            }

        }

        {

            mContentLayout = (LinearLayout)findViewById(R.id.wallet_withdraw_activity_content_layout);

            mListView = (ListView)findViewById(R.id.wallet_withdraw_activity_content_listview);

            if (mListView != null) {

                // With no dividers, the height set in reloadUserInterfaceObjects is just row
                // height times row count, with no gaps to add.
                mListView.setDivider(null);
                mListView.setDividerHeight(0);

                mListViewDataAdapter = new TopUpActivityListViewDataAdapter(mContext);

                if (mListViewDataAdapter != null) {

                    mListView.setAdapter(mListViewDataAdapter);

                }

            }

        }

        reloadUserInterfaceObjects();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Action_SelectProduct) {

            if (resultCode == Activity.RESULT_OK) {

                finish();

            }

        }

    }

    /**
     * Makes the content visible, refreshes the rows and fixes the ListView height so all rows show
     * at once. Only row 0 is measured, so every row is taken to be that tall; for example, a 120
     * px first row with three items gives 360 px.
     */
    private void reloadUserInterfaceObjects() {

        if (mContentLayout != null) {

            mContentLayout.setVisibility(View.VISIBLE);

        }

        if (mListViewDataAdapter != null) {

            mListViewDataAdapter.notifyDataSetChanged();

        }

        if (mListView != null) {

            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();

            if (layoutParams != null) {

                // Size the list to show every item without scrolling.
                layoutParams.height = Utility.getListViewItemMeasureHeight(mContext, mListViewDataAdapter, 0) * mListViewDataAdapter.getCount();

                mListView.setLayoutParams(layoutParams);

            }

        }

    }

    /**
     * Maps a row position to its action code and starts the matching activity. The touch listener
     * calls it with the position read from the background view's tag. A code with no case falls
     * through the switch and nothing happens.
     */
    private void onListViewItemSelected(int position) {

        Integer selectedAction = mListViewContentArrayList.get(position);

        if (selectedAction != null) {

            switch (selectedAction) {
                case ActionItem_WithdrawalToWingAccount: {
                    startWalletWithdrawalToWingAccountActivity();
                }
                break;
                case ActionItem_WithdrawalToWingMobilePhone: {
                    startWalletWithdrawalToMobilePhoneActivity();
                }
                break;
                case ActionItem_WithdrawalToAsiaWeiluyMobilePhone: {
                    startWalletWithdrawalToAsiaWeilutActivity();
                }
                break;
            }

        }

    }

    /**
     * Uses an explicit class intent with no extras and does not finish this activity, so Back
     * returns to this menu.
     */
    private void startWalletWithdrawalToWingAccountActivity() {

        Intent intent = new Intent();

        intent.setClass(this, WalletWingWithdrawalToWingActivity.class);

        startActivity(intent);

    }

    private void startWalletWithdrawalToMobilePhoneActivity() {

        Intent intent = new Intent();

        intent.setClass(this, WalletWingWithdrawalToMobilePhoneActivity.class);

        startActivity(intent);

    }

    private void startWalletWithdrawalToAsiaWeilutActivity() {

        Intent intent = new Intent();

        intent.setClass(this, WalletWithdrawalToAsiaWeiluyActivity.class);

        startActivity(intent);

    }

    /**
     * View holder kept as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    private class PurchaseActivityListViewItem {

        public ImageView mBackgroundImageView = null;

        public ImageView mIconImageView = null;

        public TextView mTitleTextView = null;

        public PurchaseActivityListViewItem() {

        }

    }

    /**
     * Reads the outer activity's list directly, so count and titles reflect whatever that list
     * holds when notifyDataSetChanged runs.
     */
    private class TopUpActivityListViewDataAdapter extends BaseAdapter {

        private Context mContext = null;

        private LayoutInflater mLayoutInflater = null;

        public TopUpActivityListViewDataAdapter(Context context) {

            mContext = context;

            mLayoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {

            // Reports no rows while the list is null, so nothing is drawn before onCreate fills
            // it.
            if (mListViewContentArrayList != null) {

                return mListViewContentArrayList.size();

            } else {

                return 0;

            }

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

            PurchaseActivityListViewItem listViewItem = null;

            View view = convertView;

            // A row is inflated and its listener attached only when no recycled view is offered.
            // The listener reads the position from the tag instead of capturing it, so it stays
            // correct after the row is reused for another position.
            if (view == null) {

                listViewItem = new PurchaseActivityListViewItem();

                view = mLayoutInflater.inflate(R.layout.wallet_withdraw_activity_listview_item, null);

                if (view != null) {

                    listViewItem.mBackgroundImageView = (ImageView)view.findViewById(R.id.wallet_withdraw_activity_listview_item_background_imageview);

                    if (listViewItem.mBackgroundImageView != null) {

                        listViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                // On down the row is highlighted. On up the highlight is cleared
                                // and the row may be selected. Cancel and outside events only
                                // clear the highlight.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN: {
                                        ((ImageView)v).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                    }
                                    break;
                                    case MotionEvent.ACTION_UP: {

                                        ((ImageView)v).setBackgroundColor(Color.TRANSPARENT);

                                        // A row is selected only when
                                        // UserInterfaceUtility.isTouchedUpInside returns true for
                                        // this view and event.
                                        if (UserInterfaceUtility.isTouchedUpInside(v, event)) {

                                            Integer tag=(Integer)v.getTag();

                                            if(tag!=null)
                                            {
                                                onListViewItemSelected(tag);
                                            }

                                        }

                                    }
                                    break;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE: {

                                        ((ImageView)v).setBackgroundColor(Color.TRANSPARENT);

                                    }
                                    break;
                                }

                                // Consuming every event, including DOWN, keeps the later UP and
                                // CANCEL events coming to this view.
                                return true;

                            }

                        });

                    }

                    listViewItem.mIconImageView = (ImageView)view.findViewById(R.id.wallet_withdraw_activity_listview_item_icon_imageview);

                    listViewItem.mTitleTextView = (TextView)view.findViewById(R.id.wallet_withdraw_activity_listview_item_title_textview);

                    view.setTag(listViewItem);

                }

            } else {

                // For a recycled view, the holder is the one stored at inflation.
                listViewItem = (PurchaseActivityListViewItem)view.getTag();

            }

            try {

                if (listViewItem.mBackgroundImageView != null) {

                    // The tag is reset on every bind so a recycled view reports its current
                    // position rather than the one it was first created for.
                    listViewItem.mBackgroundImageView.setTag(position);

                }

                // The title is chosen by action code rather than position, so reordering the list
                // moves titles and actions together.
                Integer selectedAction = mListViewContentArrayList.get(position);

                if (selectedAction != null) {

                    switch (selectedAction) {
                        case ActionItem_WithdrawalToWingAccount: {
                            listViewItem.mTitleTextView.setText(Language.getString(mContext, R.string.action_withdrawal_to_wing_account));
                        }
                        break;
                        case ActionItem_WithdrawalToWingMobilePhone: {
                            listViewItem.mTitleTextView.setText(Language.getString(mContext, R.string.action_withdrawal_to_wing_mobile_phone));
                        }
                        break;
                        case ActionItem_WithdrawalToAsiaWeiluyMobilePhone: {
                            listViewItem.mTitleTextView.setText(Language.getString(mContext, R.string.action_withdrawal_to_ace_mobile_phone));
                        }
                        break;
                    }

                }

            } catch (Exception exception) {

            }

            return view;

        }

    }

}
