/*
 * Shows a two-row choice list, disabled and enabled, for whether age-18 content is displayed, and
 * stores the choice in UserDefaults under "Settings_DisplayAge18Content" as 0 or 1. onCreate
 * builds the row list, attaches the adapter, and loads the stored value into
 * mShouldDisplayAge18Content, writing 0 if nothing is stored yet. Each row's touch listener passes
 * its position to setShoudDisplayAge18Content. That method changes the flag and the stored value
 * only when the choice differs, then has the adapter redraw. getView puts a checkmark on the row
 * that matches the flag, so this one boolean is the state shared by the touch path and the drawing
 * path.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.gartenix.lagoonatv.data.UserDefaults;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.util.ArrayList;

public class SettingsDisplayAge18ContentActivity extends Activity
{
    //Declare Item
    private static final int Item_Disabled        = 0;
    private static final int Item_Enabled         = 1;

    //Variables
    private Context mContext           = null;

    /**
     * Row kinds in display order. getView and setShoudDisplayAge18Content both switch on the entry
     * at a position, so position 0 is the disabled row and position 1 is the enabled row.
     */
    private ArrayList<Integer> mContentArrayList               = null;
    private SettingsActivityListViewDataAdapter mContentListViewDataAdapter = null;

    /**
     * True when the enabled row is the current choice. getView reads it to place the checkmark,
     * and only onCreate and setShoudDisplayAge18Content change it. It starts false, so the
     * disabled row is checked unless a stored 1 is found.
     */
    private boolean mShouldDisplayAge18Content = false;

    private TextView mNavigationTitleTextView  = null;
    private ListView mContentListView          = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the language screen's layout and its row layout; only the title and the row
        // contents differ.
        setContentView(R.layout.settings_language_activity);
        mContext = this;
        Language.getCurrentLanguage(mContext);

        mNavigationTitleTextView  = (TextView)findViewById(R.id.navigationbar_title_textview);
        if(mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_displayage18content));
        }

        //Initial Content ArrayList
        mContentArrayList = new ArrayList<Integer>();
        if(mContentArrayList != null)
        {
            mContentArrayList.add(Item_Disabled);
            mContentArrayList.add(Item_Enabled);
        }

        mContentListView = (ListView)findViewById(R.id.settings_language_activity_content_listview);
        if(mContentListView != null)
        {
            mContentListView.setDivider(null);
            mContentListView.setDividerHeight(0);

            mContentListViewDataAdapter = new SettingsActivityListViewDataAdapter(mContext);
            if(mContentListViewDataAdapter != null)
            {
                mContentListView.setAdapter(mContentListViewDataAdapter);
            }
        }

        // Reports RESULT_OK however the screen is left. No data intent is attached, because the
        // choice is kept only in UserDefaults.
        setResult(RESULT_OK);

        // The flag is loaded after the adapter is attached, which still works because rows are
        // drawn during layout, after onCreate returns. Only a stored 1 enables; any other number
        // disables. A missing entry is created as 0, so later reads find a value.
        Integer displayage18contentFromDB = UserDefaults.getInteger(mContext, "Settings_DisplayAge18Content");
        if (displayage18contentFromDB != null)
        {
            if (displayage18contentFromDB == 1)
                mShouldDisplayAge18Content = true;
            else
                mShouldDisplayAge18Content = false;
        }
        else
            UserDefaults.setInteger(mContext, "Settings_DisplayAge18Content", 0);
    }

    /**
     * Redraws every row so the checkmark follows the new flag. The notification is posted through
     * runOnUiThread, so the adapter is notified on the UI thread whichever thread calls this.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mContentListViewDataAdapter != null)
                {
                    mContentListViewDataAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Applies the tapped row: the position is checked against the list bounds, then the row kind
     * decides the new flag. Example: with the flag false, tapping position 1 (Item_Enabled) sets
     * it true, stores 1 and redraws. Tapping position 1 again changes nothing and skips both the
     * write and the redraw. Out-of-range positions are ignored.
     */
    private void setShoudDisplayAge18Content(int position)
    {
        boolean shouldReload = false;

        if(mContentArrayList != null && (position >= 0 && position < mContentArrayList.size()))
        {
            Integer item = mContentArrayList.get(position);

            if (item != null)
            {
                switch (item)
                {
                    case Item_Enabled:
                    {
                            if (mShouldDisplayAge18Content == false)
                            {
                                mShouldDisplayAge18Content = true;
                                UserDefaults.setInteger(mContext, "Settings_DisplayAge18Content", 1);
                                shouldReload = true;
                            }
                    }
                    break;

                    case Item_Disabled:
                    {
                            if (mShouldDisplayAge18Content == true)
                            {
                                mShouldDisplayAge18Content = false;
                                UserDefaults.setInteger(mContext, "Settings_DisplayAge18Content", 0);
                                shouldReload = true;
                            }
                    }
                    break;
                }
            }
        }

        if(shouldReload)
        {
            reloadUserInterfaceObjects();
        }
    }

    /**
     * Adapter over the outer activity's mContentArrayList and flag, which it reads directly. Rows
     * are identified only by position, so getItem and getItemId return placeholders.
     */
    private class SettingsActivityListViewDataAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public SettingsActivityListViewDataAdapter(Context context)
        {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            if(mContentArrayList != null)
            {
                return mContentArrayList.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View itemView = null;
            SettingsActivityListViewItem item = null;

            // A new row view is inflated and its child views are cached in a
            // SettingsActivityListViewItem stored as the view's tag. A recycled view reuses that
            // holder instead of looking the views up again.
            if(convertView == null)
            {
                item = new SettingsActivityListViewItem();

                itemView = (View)mLayoutInflater.inflate(R.layout.settings_language_activity_content_listview_item, null);
                if(itemView != null)
                {
                    item.mBackgroundImageView = (ImageView)itemView.findViewById(R.id.settings_language_activity_content_listview_item_background_imageview);
                    if(item.mBackgroundImageView != null)
                    {
                        // The listener is attached once per inflated view, so it cannot capture a
                        // position. It reads the position from the view's tag at release time, and
                        // getView rewrites that tag on every bind.
                        item.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                // Down highlights the row; up, cancel and outside clear the
                                // highlight. The handler returns true for every event, so the view
                                // keeps receiving the gesture through to ACTION_UP.
                                switch(event.getAction())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                    {
                                        ((ImageView) v).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                    }
                                    break;

                                    case MotionEvent.ACTION_UP:
                                    {
                                        ((ImageView) v).setBackgroundColor(Color.TRANSPARENT);

                                        // Only a release that
                                        // UserInterfaceUtility.isTouchedUpInside accepts counts as
                                        // a choice; otherwise the release just clears the
                                        // highlight.
                                        if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                        {
                                            Integer position = (Integer) v.getTag();
                                            if (position != null)
                                            {
                                                setShoudDisplayAge18Content(position);
                                            }
                                        }
                                    }
                                    break;

                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                    {
                                        ((ImageView) v).setBackgroundColor(Color.TRANSPARENT);
                                    }
                                    break;
                                }

                                return true;
                            }
                        });
                    }

                    item.mIconImageView = (ImageView)itemView.findViewById(R.id.settings_language_activity_content_listview_item_icon_imageview);
                    item.mTitleTextView = (TextView)itemView.findViewById(R.id.settings_language_activity_content_listview_item_title_textview);
                    item.mAccessoryImageView = (ImageView)itemView.findViewById(R.id.settings_language_activity_content_listview_item_accessory_imageview);

                    itemView.setTag(item);
                }
            }
            else
            {
                itemView = convertView;
                item = (SettingsActivityListViewItem)itemView.getTag();
            }

            if(item != null)
            {
                // Any exception while binding is caught and dropped, so a row may stay partly
                // filled.
                try
                {
                    if (item.mBackgroundImageView != null)
                    {
                        // Refreshes the position tag, because a recycled view may last have shown
                        // a different row.
                        item.mBackgroundImageView.setTag(Integer.valueOf(position));
                    }

                    if (item.mAccessoryImageView != null)
                    {
                        // Clears any checkmark left from the view's previous row before deciding
                        // whether this row gets one.
                        item.mAccessoryImageView.setImageDrawable(null);
                    }

                    if (position < mContentArrayList.size())
                    {
                        Integer contentItem = mContentArrayList.get(position);
                        if (contentItem != null)
                        {
                            switch (contentItem)
                            {
                                case Item_Disabled:
                                {

                                    if (item.mTitleTextView != null)
                                    {
                                        item.mTitleTextView.setText(Language.getString(mContext, R.string.action_disabled));
                                    }

                                    // The disabled row is checked when the flag is false and the
                                    // enabled row when it is true, so exactly one of the two rows
                                    // shows the checkmark.
                                    if (mShouldDisplayAge18Content == false)
                                    {
                                        if (item.mAccessoryImageView != null)
                                        {
                                            item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_checked));
                                        }
                                    }
                                }
                                break;

                                case Item_Enabled:
                                {
                                    if (item.mTitleTextView != null)
                                    {
                                        item.mTitleTextView.setText(Language.getString(mContext, R.string.action_enabled));
                                    }

                                    if (mShouldDisplayAge18Content == true)
                                    {
                                        if (item.mAccessoryImageView != null)
                                        {
                                            item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_checked));
                                        }
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                }
            }

            return itemView;
        }
    }

    /**
     * Holder for one row's child views, kept in the row view's tag so recycled views skip the
     * lookups.
     */
    private class SettingsActivityListViewItem
    {
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;
        public ImageView mAccessoryImageView = null;
    }
}
