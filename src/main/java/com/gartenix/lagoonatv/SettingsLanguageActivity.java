/*
 * Lists five language choices, marks the current one with a checkmark, and switches the app
 * language when a row is tapped. generateLanguageContent fills mContentArrayList with LanguageItem
 * entries, each pairing a language ID with a display name. The adapter draws these entries and
 * checks the row whose ID equals Language.getCurrentLanguage. A tap passes the row position to
 * setLanguage, which applies the ID through Language.setLanguage, rebuilds the list and title on
 * the UI thread, and asks the main activity to reload its language. The current language is read
 * from Language on each bind, so this activity keeps no selection state of its own.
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

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.util.ArrayList;

public class SettingsLanguageActivity extends Activity
{
    //Declare Item
    private static final int Item_AutoSelect         = 0;
    private static final int Item_English            = 1033;
    private static final int Item_ChineseTraditional = 1028;
    private static final int Item_ChineseSimplified  = 2052;
    private static final int Item_Khmer              = 1107;

    //Variables
    private Context mContext           = null;

    /**
     * Rows in display order. A row's position indexes this list, and that row's languageID is what
     * gets applied and what is compared for the checkmark.
     */
    private ArrayList<LanguageItem> mContentArrayList               = null;
    private SettingsActivityListViewDataAdapter mContentListViewDataAdapter = null;

    private TextView mNavigationTitleTextView  = null;
    private ListView mContentListView          = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_language_activity);
        mContext = this;
        Language.getCurrentLanguage(mContext);

        mNavigationTitleTextView  = (TextView)findViewById(R.id.navigationbar_title_textview);
        if(mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_language));
        }

        //Initial Content ArrayList
        mContentArrayList = new ArrayList<LanguageItem>();
        // Filled before the adapter is attached, so the first layout pass sees all five rows.
        generateLanguageContent();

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

        setResult(RESULT_OK);
    }

    /**
     * Clears the list before adding, so repeated calls such as the one from
     * reloadUserInterfaceObjects replace the five rows instead of appending duplicates. The order
     * is auto-select, English, Chinese Traditional, Chinese Simplified, Khmer, giving positions 0
     * to 4. Names are read from resources on each call rather than cached, so a rebuild reads them
     * again.
     */
    private void generateLanguageContent()
    {
        if (mContentArrayList != null)
        {
            mContentArrayList.clear();

            LanguageItem autoSelectItem = new LanguageItem();
            autoSelectItem.languageID = Item_AutoSelect;
            autoSelectItem.displayName = mContext.getResources().getString(R.string.action_autoselect);
            mContentArrayList.add(autoSelectItem);

            LanguageItem englishItem = new LanguageItem();
            englishItem.languageID = Item_English;
            englishItem.displayName = mContext.getResources().getString(R.string.language_english);
            mContentArrayList.add(englishItem);

            LanguageItem chineseTraditionalItem = new LanguageItem();
            chineseTraditionalItem.languageID = Item_ChineseTraditional;
            chineseTraditionalItem.displayName = mContext.getResources().getString(R.string.language_chinesetraditional);
            mContentArrayList.add(chineseTraditionalItem);

            LanguageItem chineseSimplified = new LanguageItem();
            chineseSimplified.languageID = Item_ChineseSimplified;
            chineseSimplified.displayName = mContext.getResources().getString(R.string.language_chinesesimplified);
            mContentArrayList.add(chineseSimplified);

            LanguageItem khmer = new LanguageItem();
            khmer.languageID = Item_Khmer;
            khmer.displayName = mContext.getResources().getString(R.string.language_khmer);
            mContentArrayList.add(khmer);
        }
    }

    /**
     * Runs on the UI thread because it replaces the list the adapter reads and then notifies the
     * adapter. Rebuilding the names and the title before notifyDataSetChanged means the redrawn
     * rows and header show text looked up after the language change.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                generateLanguageContent();

                if (mNavigationTitleTextView != null)
                {
                    mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_language));
                }

                if (mContentListViewDataAdapter != null)
                {
                    mContentListViewDataAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Applies the tapped row's language ID without checking the current language, so tapping the
     * row that is already checked applies and reloads again. Example: tapping position 1 passes
     * Item_English, 1033, to Language.setLanguage, then the list is rebuilt and the checkmark
     * moves to that row on redraw. Out-of-range positions do nothing.
     */
    private void setLanguage(int position)
    {
        if(mContentArrayList != null && (position >= 0 && position < mContentArrayList.size()))
        {
            LanguageItem languageItem = mContentArrayList.get(position);
            if (languageItem != null)
            {
                Language.setLanguage(mContext, languageItem.languageID);
                // This screen's rows are refreshed first. Then the main activity, reached through
                // its static gActivity field cast to MainFragmentActivity, is told to reload its
                // language.
                reloadUserInterfaceObjects();

                //Reload MainFragmentActivity
                (((MainFragmentActivity)MainFragmentActivity.gActivity)).reloadLanguage();
            }
        }
    }

    /**
     * Adapter that reads the outer activity's list directly. Rows are identified by position only,
     * so getItem and getItemId return placeholders.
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

            // Inflates a row and caches its child views in a holder stored as the view's tag; a
            // recycled view reuses its holder.
            if(convertView == null)
            {
                item = new SettingsActivityListViewItem();

                itemView = (View)mLayoutInflater.inflate(R.layout.settings_language_activity_content_listview_item, null);
                if(itemView != null)
                {
                    item.mBackgroundImageView = (ImageView)itemView.findViewById(R.id.settings_language_activity_content_listview_item_background_imageview);
                    if(item.mBackgroundImageView != null)
                    {
                        // Attached once per inflated view. The row position is read from the
                        // view's tag at release time, because recycling changes which row the view
                        // shows.
                        item.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                // Returns true for every event, so the view keeps getting the
                                // gesture until ACTION_UP. Down highlights the row; up, cancel and
                                // outside clear it.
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
                                        // UserInterfaceUtility.isTouchedUpInside accepts selects
                                        // the language; otherwise the release only clears the
                                        // highlight.
                                        if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                        {
                                            Integer position = (Integer) v.getTag();
                                            if (position != null)
                                            {
                                                setLanguage(position);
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
                        // Updated on each bind, so the listener reads this row's position rather
                        // than the one the recycled view last showed.
                        item.mBackgroundImageView.setTag(Integer.valueOf(position));
                    }

                    if (position < mContentArrayList.size())
                    {
                        LanguageItem languageItem = mContentArrayList.get(position);
                        if (languageItem != null)
                        {
                            if (languageItem.displayName != null && item.mTitleTextView != null)
                            {
                                item.mTitleTextView.setText(languageItem.displayName);
                            }

                            if (item.mAccessoryImageView != null)
                            {
                                // Cleared first so a recycled view never keeps a checkmark from
                                // another row; the checkmark is then set only when the current
                                // language ID matches. Because the five IDs are distinct, at most
                                // one row is checked, and none is checked if the current ID
                                // matches no row.
                                item.mAccessoryImageView.setImageDrawable(null);

                                int currentLanguage = Language.getCurrentLanguage(mContext);
                                if (currentLanguage == languageItem.languageID)
                                {
                                    item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_checked));
                                }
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

    private class SettingsActivityListViewItem
    {
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;
        public ImageView mAccessoryImageView = null;
    }

    /**
     * One row: languageID is passed to Language.setLanguage and compared with the current
     * language, and displayName is the row's title text.
     */
    private class LanguageItem
    {
        public int languageID = 0;
        public String displayName = "";
    }
}
