/*
 * Sets up a screen without a window title, with its navigation title taken from the menu_codecs
 * string, and attaches a list adapter to its list view. The adapter's getCount returns 0, so the
 * list shows no rows as written. For a row, getView would inflate the slide-menu row layout, cache
 * its views in a holder stored as the row tag, make the title white once and clear the icon on
 * each bind.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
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

public class CodecActivity extends Activity 
{
    private Context mContext = null;

    /**
     * Created in onCreate only when the list view is found in the layout.
     */
    private CodecActivityListViewDataAdapter mListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;
    private TextView mNavigationRightTextView = null;
    
    private ListView mListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Has to precede setContentView, or the platform throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.codecactivity);
        
        mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        
        if( mNavigationTitleTextView != null )
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.menu_codecs));
        }

        mListView = (ListView)findViewById(R.id.codecactivity_content_listview);

        if( mListView != null )
        {
            mListViewDataAdapter = new CodecActivityListViewDataAdapter(this);

            if( mListViewDataAdapter != null )
            {
                mListView.setAdapter(mListViewDataAdapter);
            }
        }

    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    private boolean isAllSelected()
    {
        return false;
    }

    /**
     * Caches one row's views; it is stored as the row's tag so a recycled row reuses it.
     */
    private class CodecActivityListViewItem
    {
        private RelativeLayout contentLayout = null;
        private ImageView iconImageView = null;
        private TextView titleTextView = null;
    }

    private class CodecActivityListViewDataAdapter extends BaseAdapter
    {
        private LayoutInflater mLayoutInflater = null;
        private Context mContext = null;

        /**
         * With a count of 0 the ListView asks for no rows, so getView is not reached.
         */
        @Override
        public int getCount()
        {
            return 0;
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

        public CodecActivityListViewDataAdapter(Context context)
        {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CodecActivityListViewItem tmpListViewItem;

            View v = convertView;

            if( convertView == null )
            {
                tmpListViewItem = new CodecActivityListViewItem();

                v = this.mLayoutInflater.inflate(R.layout.slidemenulistviewitem, null);

                if( v != null )
                {
                    tmpListViewItem.contentLayout = (RelativeLayout)v.findViewById(R.id.slidemenulistviewitem_content_layout);

                    if (tmpListViewItem.contentLayout != null) 
                    {
                        // Returning true consumes every touch on the row's content layout, so
                        // touches there go no further.
                        tmpListViewItem.contentLayout.setOnTouchListener(new View.OnTouchListener() 
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) 
                            {
                                boolean retValue = true;

                                return retValue;
                            }
                        });
                    }

                    tmpListViewItem.iconImageView = (ImageView)v.findViewById(R.id.slidemenulistviewitem_icon_imageview);
                    tmpListViewItem.titleTextView = (TextView)v.findViewById(R.id.slidemenulistviewitem_title_textview);
                    
                    if(tmpListViewItem.titleTextView != null)
                    {
                        // Opaque white in ARGB; set only when a row is first inflated, and
                        // recycled rows keep it.
                        tmpListViewItem.titleTextView.setTextColor(0xFFFFFFFF);
                    }
                    v.setTag(tmpListViewItem);
                }
            }
            else
            {
                tmpListViewItem = (CodecActivityListViewItem)v.getTag();
            }

            if( tmpListViewItem != null )
            {
                if( tmpListViewItem.iconImageView != null )
                {
                    // Cleared on every bind so a recycled row never keeps an earlier drawable.
                    tmpListViewItem.iconImageView.setImageDrawable(null);
                }
            }

            return v;
        }
    }
}
