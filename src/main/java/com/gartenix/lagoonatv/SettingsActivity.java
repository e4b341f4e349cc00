/*
 * Shows a settings list whose rows are item ids; onCreate puts a single Item_Language entry in
 * mContentArrayList and attaches the adapter, which draws that id's icon, title and accessory
 * arrow. A finished touch on a row's background sends the position kept in its tag to
 * onContentListViewItemClicked, which maps it to an item id and starts SettingsLanguageActivity
 * for a result under Action_SelectLanguage. When that activity returns RESULT_OK,
 * reloadUserInterfaceObjects sets the navigation title again and rebinds the rows, so their text
 * is fetched once more through Language.getString.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.util.ArrayList;

public class SettingsActivity extends Activity
{
    /*
     * Custom Constant Definition
     */
    private static final int Item_Language = 101;
    /**
     * Request code for the language screen; it shares the value 101 with Item_Language, but the
     * two are never compared with each other: item ids are matched against list entries and this
     * one against requestCode.
     */
    private static final int Action_SelectLanguage = 101;


    /*
     * Private Type Definition
     */
    private class SettingsActivityListViewItemBasic
    {
        /**
         * Holder for the basic row layout, stored as the row view's tag so recycled rows skip the
         * subview lookups.
         */
        public ImageView backgroundImageView = null;
        public ImageView iconImageView = null;
        public TextView titleTextView = null;
        public ImageView accessoryImageView = null;

    }


    private class SettingsActivityListViewItemSingleView
    {
        public RelativeLayout contentLayout = null;

        public ImageView contentImageView = null;

    }


    /*
     * BaseAdapter For ListView Definition
     */
    private class SettingsActivityListViewDataAdapter extends BaseAdapter
    {
        /**
         * Rows come from the activity's mContentArrayList of item ids, and a row's position is its
         * index in that list.
         */
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public SettingsActivityListViewDataAdapter(Context context)
        {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount()
        {

            // Zero when the item list is null, so the list shows no rows.
            int itemNumber = 0;

            if (mContentArrayList != null)
            {
                itemNumber = mContentArrayList.size();

            }

            return itemNumber;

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
        public int getItemViewType(int position)
        {

            // The Item_Language branch leaves viewType unchanged, so every position yields type 0
            // and every row takes the basic layout path in getView.
            int viewType = 0;

            Integer itemId = mContentArrayList.get(position);

            if (itemId != null)
            {
                if (itemId == Item_Language)
                {

                }

            }

            return viewType;

        }

        @Override
        public int getViewTypeCount()
        {

            // The view type count must be larger than any type getItemViewType returns; 2 covers
            // the type 0 used by every row.
            return 2;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // Holds the row holder, either new or read from a recycled view; it stays null for any
            // type other than 0, and then no binding happens.
            Object object = null;

            int viewType = getItemViewType(position);

            if(viewType == 0)
            {
                // Same pattern as a typical holder adapter: inflate and wire up once, then reuse
                // the holder through the view's tag.
                if(convertView == null)
                {
                    SettingsActivityListViewItemBasic listViewItem = new SettingsActivityListViewItemBasic();

                    object = listViewItem;

                    convertView = mLayoutInflater.inflate(R.layout.settings_activity_content_listview_item, null);

                    if (convertView != null)
                    {
                        listViewItem.backgroundImageView = convertView.findViewById(R.id.settings_activity_content_listview_item_background_imageview);

                        if (listViewItem.backgroundImageView != null)
                        {
                            // Attached once per inflated view, so it reads the row position from
                            // the tag that each bind rewrites instead of capturing one.
                            listViewItem.backgroundImageView.setOnTouchListener(new View.OnTouchListener()
                            {
                                @Override
                                public boolean onTouch(View view, MotionEvent event)
                                {
                                    switch (event.getAction())
                                    {
                                        default:
                                            break;
                                        // Clears the highlight, then only a release that
                                        // isTouchedUpInside reports as inside the view is treated
                                        // as a tap on that row.
                                        case MotionEvent.ACTION_UP:
                                            ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);

                                            if (UserInterfaceUtility.isTouchedUpInside(view, event) == true)
                                            {
                                                Integer tag = (Integer)view.getTag();

                                                if (tag != null)
                                                {
                                                    onContentListViewItemClicked(tag);

                                                }

                                            }

                                            break;
                                        // Press feedback: the selected color shows until the
                                        // finger is released or the gesture is cancelled.
                                        case MotionEvent.ACTION_DOWN:
                                            ((ImageView) view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));

                                            break;
                                        case MotionEvent.ACTION_CANCEL:
                                        case MotionEvent.ACTION_OUTSIDE:
                                            ((ImageView)view).setBackgroundColor(Color.TRANSPARENT);

                                            break;

                                    }

                                    // Consuming every event keeps the rest of the gesture,
                                    // including ACTION_UP, coming to this view after ACTION_DOWN.
                                    return true;

                                }

                            });

                        }

                        listViewItem.iconImageView = convertView.findViewById(R.id.settings_activity_content_listview_item_icon_imageview);
                        listViewItem.titleTextView = convertView.findViewById(R.id.settings_activity_content_listview_item_title_textview);
                        listViewItem.accessoryImageView = convertView.findViewById(R.id.settings_activity_content_listview_item_accessory_imageview);

                        convertView.setTag(listViewItem);

                    }

                }
                else
                {
                    object = convertView.getTag();

                }

            }

            try
            {
                if (viewType == 0)
                {
                    SettingsActivityListViewItemBasic listViewItem = (SettingsActivityListViewItemBasic)object;

                    if (listViewItem != null)
                    {
                        if (listViewItem.backgroundImageView != null)
                        {
                            // Rewritten on every bind because a recycled view may now stand for a
                            // different position.
                            listViewItem.backgroundImageView.setTag(position);
                        }

                        Integer itemId = mContentArrayList.get(position);

                        // The Integer entry is unboxed for this comparison, so a null entry would
                        // throw, and the outer catch would end binding for that row.
                        if (itemId == Item_Language)
                        {
                            /*
                             * Icon
                             */
                            if (listViewItem.iconImageView != null)
                            {
                                listViewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_language));

                            }

                            /*
                             * Title
                             */
                            if (listViewItem.titleTextView != null)
                            {
                                // The title is fetched through Language.getString at bind time,
                                // which is why rebinding after a language change shows the new
                                // text.
                                listViewItem.titleTextView.setText(Language.getString(mContext, R.string.action_language));
                            }

                            /*
                             * Accessory Imageview
                             */
                            if (listViewItem.accessoryImageView != null)
                            {
                                listViewItem.accessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }

                        }

                    }

                }

            }
            catch (Exception exception)
            {

            }

            return convertView;

        }

    }


    /*
     * Private Properties Definition
     */
    private Context mContext = null;

    /**
     * Ordered item ids; a row's position indexes into this list both when binding and when
     * handling a tap.
     */
    private ArrayList<Integer> mContentArrayList = null;
    private SettingsActivityListViewDataAdapter mContentListViewDataAdapter = null;


    /*
     * User Interface Relative Resource Definition
     */
    private TextView mNavigationTitleTextView = null;

    private ListView mContentListView = null;


    /*
     * User Interface Relative Property Definition
     */
    private ProgressDialog mProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_activity);

        mContext = this;

        // Filled before the adapter is attached, so the first layout already has the language row.
        mContentArrayList = new ArrayList<Integer>();

        if (mContentArrayList != null)
        {
            mContentArrayList.add(Item_Language);

        }

        /*
         * Navigation Bar
         */
        mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);

        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_settings));

        }

        mContentListView = (ListView)findViewById(R.id.settings_activity_content_listview);

        if (mContentListView != null)
        {
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            mContentListViewDataAdapter = new SettingsActivityListViewDataAdapter(mContext);

            if (mContentListViewDataAdapter != null)
            {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from the language screen triggers a refresh; cancelling it
        // leaves the texts as they were.
        if (requestCode == Action_SelectLanguage && resultCode == RESULT_OK)
        {
            reloadUserInterfaceObjects();

        }

    }

    /**
     * runOnUiThread runs the work at once when called on the UI thread, as from onActivityResult,
     * and posts it otherwise.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mNavigationTitleTextView != null)
                {
                    mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_settings));

                }

                /*
                 * update the content list view.
                 */
                if (mContentListViewDataAdapter != null)
                {
                    // Makes the list call getView again for its rows, so each title is read again
                    // in the language now in use.
                    mContentListViewDataAdapter.notifyDataSetChanged();

                }

            }

        });

    }

    private void onContentListViewItemClicked(int position)
    {
        if (mContentArrayList == null)
        {
            return;

        }

        // The bounds check ignores a position tag that no longer matches an entry in the item
        // list.
        if (position >= 0 && position < mContentArrayList.size())
        {
            Integer itemId = mContentArrayList.get(position);

            if (itemId != null)
            {
                if (itemId == Item_Language)
                {
                    startActivityForItem(itemId);
                }

            }

        }

    }

    /**
     * Only Item_Language starts an activity, and it does so with Action_SelectLanguage so that
     * onActivityResult can recognise the return; any other id does nothing.
     */
    private void startActivityForItem(int itemId)
    {
        Intent intent = new Intent();

        if (itemId == Item_Language)
        {
            intent.setClass(this, SettingsLanguageActivity.class);

            startActivityForResult(intent, Action_SelectLanguage);

        }

    }

}
