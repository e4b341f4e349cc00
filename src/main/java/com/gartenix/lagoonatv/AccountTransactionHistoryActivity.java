/*
 * Shows a fixed menu of four transaction-history categories and opens the matching history screen
 * when a row is tapped. onCreate fills mActionListViewDataArrayList with four action codes in
 * display order, and the inner adapter reads that same list both to count rows and to pick each
 * row's title, so the list order is the row order. Each row's background image view carries its
 * current position as a tag. Its touch listener highlights the row on press, clears it on release
 * or cancel, and on a release inside the view passes the position to onAcionItemClicked, which
 * maps it back to an action code and starts that code's activity. The list view is made tall
 * enough to show every row at once.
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
import android.widget.Toast;

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.util.ArrayList;

public class AccountTransactionHistoryActivity extends Activity
{
    /**
     * Set to the activity itself in onCreate; used for string lookup and passed to the adapter.
     */
    private Context mContext = null;

    /**
     * Action codes in display order, shared by the adapter (row count and row content) and by
     * onAcionItemClicked (position to screen); a row tag is an index into this list.
     */
    private ArrayList<Integer> mActionListViewDataArrayList = null;
    private AccountTransactionHistoryActivityContentListViewDataAdapter mActionListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;

    private LinearLayout mContentLayout = null;
    private ListView mActionListView = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * Only compared in switch statements, never used as indexes, so the values just need to be
     * distinct.
     */
    private static final int ActionItem_TopUpHistory = 1;
    private static final int ActionItem_PurchaseHistory = 2;
    private static final int ActionItem_WalletPaymentHistory = 3;
    private static final int ActionItem_WalletReceiptHistory = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.account_transactionhistory_activity);

        mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);

        if( mNavigationTitleTextView != null )
        {
             mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_transactionhistory));
        }

        mContentLayout = (LinearLayout)findViewById(R.id.account_transactionhistory_activitiy_content_layout);

        mActionListViewDataArrayList = new ArrayList<Integer>();

        if( mActionListViewDataArrayList != null )
        {
            mActionListViewDataArrayList.add(ActionItem_TopUpHistory);
            mActionListViewDataArrayList.add(ActionItem_PurchaseHistory);
            mActionListViewDataArrayList.add(ActionItem_WalletPaymentHistory);
            mActionListViewDataArrayList.add(ActionItem_WalletReceiptHistory);
        }

        mActionListView = (ListView)findViewById(R.id.account_transactionhistory_activitiy_content_listview);

        if( mActionListView != null )
        {
            // A null divider with zero height leaves no separator space between rows, which keeps
            // the height calculation below equal to rows times row height.
            mActionListView.setDivider(null);
            mActionListView.setDividerHeight(0);
            
            mActionListViewDataAdapter = new AccountTransactionHistoryActivityContentListViewDataAdapter(mContext);

            if( mActionListViewDataAdapter != null )
            {
                mActionListView.setAdapter(mActionListViewDataAdapter);

                ViewGroup.LayoutParams tmpLayoutParams = mActionListView.getLayoutParams();

                if( tmpLayoutParams != null )
                {
                    // Size the list so that all items are shown without scrolling
                    tmpLayoutParams.height = Utility.getListViewItemMeasureHeight(mContext, mActionListViewDataAdapter, 0) * mActionListViewDataAdapter.getCount();

                    // If the measure call yields 120 for the row at position 0, the list gets 120
                    // × 4 = 480; this relies on every row being as tall as the first.
                    mActionListView.setLayoutParams(tmpLayoutParams);
                }
            }
        }

        reloadUserInterfaceObjects();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    /**
     * Turns a row position into an action code and launches the matching history screen; a
     * negative position, a null list or a position at or past the list size returns without doing
     * anything. Example: index 1 reads ActionItem_PurchaseHistory and starts
     * PurchaseHistoryActivity.
     */
    private void onAcionItemClicked(int index)
    {
        if( index < 0 )
        {
            return;
        }

        if( mActionListViewDataArrayList == null )
        {
            return;
        }

        if( index >= mActionListViewDataArrayList.size() )
        {
            return;
        }

        Integer actionItem = mActionListViewDataArrayList.get(index);

        // The switch unboxes the Integer, so this check keeps a null entry from throwing.
        if( actionItem != null )
            {
            Intent tmpIntent = new Intent();

            switch (actionItem)
            {
                case ActionItem_TopUpHistory:
                    tmpIntent.setClass(this, TopupHistoryActivity.class);
                    break;
                case ActionItem_PurchaseHistory:
                    tmpIntent.setClass(this, PurchaseHistoryActivity.class);
                    break;
                case ActionItem_WalletPaymentHistory:
                    tmpIntent.setClass(this, WalletPaymentHistoryActivity.class);
                    break;
                case ActionItem_WalletReceiptHistory:
                    tmpIntent.setClass(this, WalletReceiptHistoryActivity.class);
                    break;
            }

            // Launched without a request code, so these screens deliver no result to
            // onActivityResult.
            startActivity(tmpIntent);
        }
    }

    private void displayServiceNotReadyToast()
    {
        Toast tmpToast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);

        if( tmpToast != null )
        {
            tmpToast.show();
        }
    }

    private void startWalletReceiptHistoryActivity()
    {
        Intent tmpIntent = new Intent();

        tmpIntent.setClass(this, WalletReceiptHistoryActivity.class);

        startActivity(tmpIntent);
    }

    /**
     * Row holder that caches the child views of one inflated row; it is stored as that row's tag,
     * so a recycled row skips the findViewById lookups.
     */
    private class AccountTransactionHistoryActivityContentListViewItem
    {
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;
        public ImageView mAccessoryImageView = null;
    }

    /**
     * Builds each row by reading mActionListViewDataArrayList directly by position; getItem
     * returns null and getItemId returns 0.
     */
    private class AccountTransactionHistoryActivityContentListViewDataAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public AccountTransactionHistoryActivityContentListViewDataAdapter(Context context)
        {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // Follows the shared list, so adding a code to it in onCreate adds a row; a null list
            // gives zero rows.
            return (mActionListViewDataArrayList != null) ? mActionListViewDataArrayList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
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
            AccountTransactionHistoryActivityContentListViewItem tmpListViewItem;
            View v = convertView;

            // A fresh row is inflated only when no recycled view is offered, so the touch listener
            // is attached once per row view. It therefore reads the position from the tag at touch
            // time instead of capturing it.
            if( convertView == null )
            {
                tmpListViewItem = new AccountTransactionHistoryActivityContentListViewItem();
                v = this.mLayoutInflater.inflate(R.layout.account_transactionhistory_activity_listview_item, null);

                if( v != null )
                {
                    tmpListViewItem.mBackgroundImageView = (ImageView)v.findViewById(R.id.account_transactionhistory_activity_listview_item_background_imageview);

                    if( tmpListViewItem.mBackgroundImageView != null )
                    {
                        tmpListViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                // The tag is rewritten on every bind in getView, so after
                                // recycling this reads the row's current position; it may be null
                                // if the tag was never set.
                                Integer tmpIndex = (Integer)v.getTag();
                                ImageView tmpImageView;
                                boolean retValue = false;

                                int action = event.getAction();

                                switch (action)
                                {
                                    // Pressing shows the selected colour behind the row.
                                    case MotionEvent.ACTION_DOWN:
                                        tmpImageView = (ImageView)v;

                                        tmpImageView.setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                        break;
                                    // A cancelled or outside gesture only clears the highlight, so
                                    // no screen opens.
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                        tmpImageView = (ImageView)v;

                                        tmpImageView.setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    // Release always clears the highlight; a screen opens only
                                    // when UserInterfaceUtility.isTouchedUpInside returns true for
                                    // this event and a position tag is present.
                                    case MotionEvent.ACTION_UP:
                                        tmpImageView = (ImageView)v;

                                        tmpImageView.setBackgroundColor(Color.TRANSPARENT);

                                        if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                        {
                                            if (tmpIndex != null)
                                            {
                                                onAcionItemClicked(tmpIndex);
                                            }
                                        }
                                        break;
                                }

                                // Returning true for every event consumes the gesture, so this
                                // listener keeps receiving the rest of it up to the release.
                                retValue = true;
                                return retValue;
                            }
                        });
                    }

                    tmpListViewItem.mIconImageView = (ImageView) v.findViewById(R.id.account_transactionhistory_activity_listview_item_icon_imageview);
                    tmpListViewItem.mTitleTextView = (TextView) v.findViewById(R.id.account_transactionhistory_activity_listview_item_title_textview);
                    tmpListViewItem.mAccessoryImageView = (ImageView) v.findViewById(R.id.account_transactionhistory_activity_listview_item_accessory_imageview);

                    v.setTag(tmpListViewItem);
                }
            }
            else
            {
                // Recycled row: reuse the holder stored as its tag at inflation.
                tmpListViewItem = (AccountTransactionHistoryActivityContentListViewItem)v.getTag();
            }

            if( tmpListViewItem != null )
            {
                try
                {
                    if( tmpListViewItem.mBackgroundImageView != null )
                    {
                        // Re-tag on every bind, for new and recycled rows alike, so the touch
                        // listener sees the position this view now shows.
                        tmpListViewItem.mBackgroundImageView.setTag(Integer.valueOf(position));
                    }

                    // The code at this position picks the row's title; all four cases set the same
                    // icon and the same accessory image. Example: position 2 reads
                    // ActionItem_WalletPaymentHistory and shows the action_walletpaymenthistory
                    // string.
                    Integer tmpActionItem = mActionListViewDataArrayList.get(position);

                    switch (tmpActionItem)
                    {
                        case ActionItem_TopUpHistory:
                            if( tmpListViewItem.mIconImageView != null )
                            {
                                tmpListViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_transactionhistory));
                            }

                            if( tmpListViewItem.mTitleTextView != null )
                            {
                                tmpListViewItem.mTitleTextView.setText(Language.getString(mContext, R.string.action_topuphistory));
                            }

                            if( tmpListViewItem.mAccessoryImageView != null )
                            {
                                tmpListViewItem.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }
                            break;
                        case ActionItem_PurchaseHistory:
                            if( tmpListViewItem.mIconImageView != null )
                            {
                                tmpListViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_transactionhistory));
                            }

                            if( tmpListViewItem.mTitleTextView != null )
                            {
                                tmpListViewItem.mTitleTextView.setText(Language.getString(mContext, R.string.action_purchasehistory));
                            }

                            if( tmpListViewItem.mAccessoryImageView != null )
                            {
                                tmpListViewItem.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }
                            break;
                        case ActionItem_WalletPaymentHistory:
                            if( tmpListViewItem.mIconImageView != null )
                            {
                                tmpListViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_transactionhistory));
                            }

                            if( tmpListViewItem.mTitleTextView != null )
                            {
                                tmpListViewItem.mTitleTextView.setText(Language.getString(mContext, R.string.action_walletpaymenthistory));
                            }

                            if( tmpListViewItem.mAccessoryImageView != null )
                            {
                                tmpListViewItem.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }
                            break;
                        case ActionItem_WalletReceiptHistory:
                            if( tmpListViewItem.mIconImageView != null )
                            {
                                tmpListViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_transactionhistory));
                            }

                            if( tmpListViewItem.mTitleTextView != null )
                            {
                                tmpListViewItem.mTitleTextView.setText(Language.getString(mContext, R.string.action_walletreceipthistory));
                            }

                            if( tmpListViewItem.mAccessoryImageView != null )
                            {
                                tmpListViewItem.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }
                            break;
                    }
                }
                catch(Exception e)
                {
                }
            }

            return v;
        }
    }
}
