/*
 * Shows a collapsible list of question sections. Each entry of mContentJSONArray becomes a title
 * cell in mListViewSourceArrayList, and reloadUserInterfaceObjects flattens those into
 * mListViewContentArrayList. It inserts one content cell for each entry of a section's "content"
 * array right after each expanded title. The adapter reads only the flattened list and picks a
 * layout per cell type. Touching a title flips its expanded flag and rebuilds the flat list, while
 * touching a content cell opens FrequentlyAskedQuestionsContentActivity with that entry's JSON
 * serialized into the intent bundle.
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
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrequentlyAskedQuestionsActivity extends Activity {
    private Context mContext = null;

    /**
     * Raw sections: each element is an object with an optional "title" string and an optional
     * "content" array of question objects.
     */
    private JSONArray mContentJSONArray = null;
    /**
     * One title cell per section, kept across rebuilds of the flat list so that each cell's
     * expanded flag survives a toggle.
     */
    private ArrayList<FrequentlyAskedQuestionsActivity.ListViewCell> mListViewSourceArrayList = null;
    /**
     * Flattened rows that the adapter shows: the titles plus, under expanded titles, freshly built
     * content cells. Positions in this list are what the row views store as tags.
     */
    private ArrayList<FrequentlyAskedQuestionsActivity.ListViewCell> mListViewContentArrayList = null;
    private FrequentlyAskedQuestionsActivity.FrequentlyAskedQuestionsActivityListViewDataAdapter mListViewDataAdapter = null;
    private TextView mNavigationTitleTextView = null;
    private ListView mListView = null;

    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frequentlyaskedquestionsactivity);

        mContext = this;
        // Both lists are created here, before the adapter is attached, so getCount and the rebuild
        // methods find them non-null.
        this.mListViewSourceArrayList = new ArrayList<FrequentlyAskedQuestionsActivity.ListViewCell>();
        this.mListViewContentArrayList = new ArrayList<FrequentlyAskedQuestionsActivity.ListViewCell>();

        this.mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);
        if (this.mNavigationTitleTextView != null) {
            this.mNavigationTitleTextView.setText(Language.getString(mContext, R.string.menu_frequentlyaskedquestions));
        }

        this.mListView = findViewById(R.id.frequentlyaskedquestionsactivity_content_listview);
        if (this.mListView != null) {
            // A null divider plus a zero height leaves the rows touching, with no separator line
            // between them.
            this.mListView.setDivider(null);
            this.mListView.setDividerHeight(0);

            this.mListViewDataAdapter = new FrequentlyAskedQuestionsActivityListViewDataAdapter(mContext);
            if (this.mListViewDataAdapter != null) {
                this.mListView.setAdapter(this.mListViewDataAdapter);
            }
        }

        this.loadServiceContent();
    }

    /**
     * Only closes and forgets any progress dialog that is showing; it does not touch the list
     * data.
     */
    private void loadServiceContent() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Rebuilds the title cells from mContentJSONArray, one per section object, then refreshes the
     * flat list. Clearing first discards earlier cells together with their expanded state. mIndex
     * keeps the section's position in the array. A section whose getJSONObject throws is skipped,
     * so mIndex can differ from the cell's place in the list: sections 0 and 2 surviving give two
     * cells with mIndex 0 and 2.
     */
    private void generateListViewContent() {
        if (this.mListViewSourceArrayList != null) {
            this.mListViewSourceArrayList.clear();

            if (this.mContentJSONArray != null && this.mContentJSONArray.length() > 0) {
                for (int i = 0; i < this.mContentJSONArray.length(); i++) {
                    try {
                        JSONObject sectionJSONObject = this.mContentJSONArray.getJSONObject(i);
                        if (sectionJSONObject != null) {
                            // Title ...
                            FrequentlyAskedQuestionsActivity.ListViewCell listViewCell = new FrequentlyAskedQuestionsActivity.ListViewCell();
                            listViewCell.mType = ListViewCell.Type_Title;
                            listViewCell.mIndex = i;
                            listViewCell.mJSONObject = sectionJSONObject;
                            // A missing title leaves mTitle null, which the title row shows as
                            // empty text.
                            if (sectionJSONObject.has("title")) {
                                listViewCell.mTitle = sectionJSONObject.getString("title");
                            }
                            this.mListViewSourceArrayList.add(listViewCell);
                        }
                    } catch (Exception localException) {
                    }
                }
            }
        }

        // Runs even when the array is null or empty, so the displayed list then becomes empty and
        // the adapter is still notified.
        this.reloadUserInterfaceObjects();
    }

    /**
     * Recomputes the displayed rows from the source titles. Each title is copied in order, and if
     * its mIsExpended flag is set, new content cells are appended after it, one for each object in
     * its "content" array. Example: title A is expanded with 2 questions and title B is collapsed,
     * giving rows A, A.0, A.1, B at positions 0 to 3. Content cells are rebuilt every time, so no
     * state is kept on them.
     */
    private void reloadUserInterfaceObjects() {
        if (this.mListViewSourceArrayList != null && this.mListViewContentArrayList != null) {
            this.mListViewContentArrayList.clear();

            if (this.mListViewSourceArrayList != null && this.mListViewSourceArrayList.size() > 0) {
                for (int i = 0; i < this.mListViewSourceArrayList.size(); i++) {
                    FrequentlyAskedQuestionsActivity.ListViewCell listViewCell = this.mListViewSourceArrayList.get(i);
                    if (this.mListViewSourceArrayList != null) {
                        this.mListViewContentArrayList.add(listViewCell);

                        // Content ...
                        if (listViewCell.mIsExpended && listViewCell.mJSONObject != null) {
                            try {
                                if (listViewCell.mJSONObject.has("content")) {
                                    JSONArray contentArray = listViewCell.mJSONObject.getJSONArray("content");
                                    if (contentArray != null && contentArray.length() > 0) {
                                        for (int j = 0; j < contentArray.length(); j++) {
                                            JSONObject contentJSONObject = contentArray.getJSONObject(j);
                                            if (contentJSONObject != null) {
                                                FrequentlyAskedQuestionsActivity.ListViewCell contentListViewCell = new FrequentlyAskedQuestionsActivity.ListViewCell();
                                                contentListViewCell.mType = ListViewCell.Type_Content;
                                                // mIndex here is the position inside the section's
                                                // content array, not the position in the flattened
                                                // list.
                                                contentListViewCell.mIndex = j;
                                                if (contentJSONObject.has("title")) {
                                                    contentListViewCell.mTitle = contentJSONObject.getString("title");
                                                }
                                                contentListViewCell.mJSONObject = contentJSONObject;
                                                this.mListViewContentArrayList.add(contentListViewCell);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception localException) {
                            }
                        }
                    }
                }
            }
        }

        // Notifying makes a toggle visible, because the adapter reads the list afresh on each
        // call.
        if (this.mListViewDataAdapter != null) {
            this.mListViewDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row model shared by titles and content rows. mType selects the layout and the touch
     * behaviour, and mJSONObject is the section object for a title or the question object for a
     * content row.
     */
    private class ListViewCell {
        public static final int Type_Title = 0;
        public static final int Type_Content = 1;

        public int mType = 0;
        public int mIndex = 0;

        /**
         * Meaningful only on title cells. A touch toggles it, and it is read both when the flat
         * list is rebuilt and when the accessory icon is chosen.
         */
        public boolean mIsExpended = false;

        public String mTitle = null;
        public JSONObject mJSONObject = null;

        public ListViewCell() {
        }
    }

    /**
     * Serves rows straight from the activity's mListViewContentArrayList. getItem returns null and
     * getItemId returns 0, so callers must look cells up in that list by position.
     */
    private class FrequentlyAskedQuestionsActivityListViewDataAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater;

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Returns the cell's mType, or -1 for a position beyond the list or a null cell; getView
         * then matches neither case and returns convertView unchanged.
         */
        @Override
        public int getItemViewType(int position) {
            if (mListViewContentArrayList != null && position < mListViewContentArrayList.size()) {
                FrequentlyAskedQuestionsActivity.ListViewCell cell = mListViewContentArrayList.get(position);
                if (cell != null) {
                    return cell.mType;
                }
            }
            return -1;
        }

        public FrequentlyAskedQuestionsActivityListViewDataAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (mListViewContentArrayList != null) {
                return mListViewContentArrayList.size();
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
            View view = convertView;

            FrequentlyAskedQuestionsActivity.FrequentlyAskedQuestionsActivityListViewSectionTitle listViewSectionTitle = null;
            FrequentlyAskedQuestionsActivity.FrequentlyAskedQuestionsActivityListViewSectionContent listViewSectionContent = null;

            int type = this.getItemViewType(position);
            switch (type) {
                case ListViewCell.Type_Title: {
                    listViewSectionTitle = new FrequentlyAskedQuestionsActivity.FrequentlyAskedQuestionsActivityListViewSectionTitle();
                    view = mLayoutInflater.inflate(R.layout.frequentlyaskedquestionsactivity_listview_section_title, null);
                    if (view != null) {
                        listViewSectionTitle.mBackgroundImageView = view.findViewById(R.id.frequentlyaskedquestionsactivity_listview_section_title_background_imageview);
                        if (listViewSectionTitle.mBackgroundImageView != null) {
                            // The listener reads the tag on release rather than capturing the
                            // position, so it acts on whatever position the second pass stored.
                            listViewSectionTitle.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motion) {
                                    int action = motion.getAction();
                                    switch (action) {
                                        case MotionEvent.ACTION_DOWN: {
                                            ((ImageView) view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                            break;
                                        }
                                        case MotionEvent.ACTION_UP: {
                                            ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);

                                            Integer value = (Integer) view.getTag();
                                            int index = value.intValue();
                                            // The tag is a position in the flat list; the bounds
                                            // and type checks skip a position that no longer holds
                                            // a title after the list changed.
                                            if (mListViewContentArrayList != null && index < mListViewContentArrayList.size()) {
                                                FrequentlyAskedQuestionsActivity.ListViewCell cell = mListViewContentArrayList.get(index);
                                                if (cell != null && cell.mType == ListViewCell.Type_Title) {
                                                    // Flipping the flag on the shared source cell and
                                                    // then rebuilding inserts or removes that section's
                                                    // content rows below it.
                                                    cell.mIsExpended = !cell.mIsExpended;
                                                    reloadUserInterfaceObjects();
                                                }
                                            }
                                            break;
                                        }
                                        case MotionEvent.ACTION_CANCEL:
                                        case MotionEvent.ACTION_OUTSIDE: {
                                            ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);
                                            break;
                                        }
                                    }

                                    // Returning true consumes the gesture, so later events up to
                                    // ACTION_UP keep reaching this listener after ACTION_DOWN.
                                    return true;
                                }
                            });
                        }

                        listViewSectionTitle.mTitleTextView = view.findViewById(R.id.frequentlyaskedquestionsactivity_listview_section_title_title_textview);
                        if (listViewSectionTitle.mTitleTextView != null) {
                            listViewSectionTitle.mTitleTextView.setTextColor(Color.WHITE);
                        }

                        listViewSectionTitle.mAccessoryImageView = view.findViewById(R.id.frequentlyaskedquestionsactivity_listview_section_title_accessory_imageview);

                        // The holder is kept on the row view as its tag.
                        view.setTag(listViewSectionTitle);
                    }
                    break;
                }
                case ListViewCell.Type_Content: {
                    listViewSectionContent = new FrequentlyAskedQuestionsActivity.FrequentlyAskedQuestionsActivityListViewSectionContent();
                    view = mLayoutInflater.inflate(R.layout.frequentlyaskedquestionsactivity_listview_section_content, null);
                    if (view != null) {
                        listViewSectionContent.mBackgroundImageView = view.findViewById(R.id.frequentlyaskedquestionsactivity_listview_section_content_background_imageview);
                        if (listViewSectionContent.mBackgroundImageView != null) {
                            listViewSectionContent.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motion) {
                                    int action = motion.getAction();
                                    switch (action) {
                                        case MotionEvent.ACTION_DOWN: {
                                            ((ImageView) view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                            break;
                                        }
                                        case MotionEvent.ACTION_UP: {
                                            ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);

                                            // Same tag scheme as the title rows; the type check
                                            // keeps a title position from opening the detail
                                            // screen.
                                            Integer value = (Integer) view.getTag();
                                            int index = value.intValue();
                                            if (mListViewContentArrayList != null && index < mListViewContentArrayList.size()) {
                                                FrequentlyAskedQuestionsActivity.ListViewCell cell = mListViewContentArrayList.get(index);
                                                if (cell != null && cell.mType == ListViewCell.Type_Content && cell.mJSONObject != null) {
                                                    // Only content rows that carry a question object
                                                    // open the detail screen.
                                                    displayFrequentlyAskedQuestionsContentActivity(cell.mJSONObject);
                                                }
                                            }
                                            break;
                                        }
                                        case MotionEvent.ACTION_CANCEL:
                                        case MotionEvent.ACTION_OUTSIDE: {
                                            ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);
                                            break;
                                        }
                                    }

                                    return true;
                                }
                            });
                        }

                        listViewSectionContent.mTitleTextView = view.findViewById(R.id.frequentlyaskedquestionsactivity_listview_section_content_title_textview);
                        if (listViewSectionContent.mTitleTextView != null) {
                            listViewSectionContent.mTitleTextView.setTextColor(Color.WHITE);
                        }

                        view.setTag(listViewSectionContent);
                    }
                    break;
                }
            }

            // Reload ...
            type = this.getItemViewType(position);
            switch (type) {
                case ListViewCell.Type_Title: {
                    if (listViewSectionTitle != null) {
                        if (listViewSectionTitle.mBackgroundImageView != null) {
                            // Stored as an Integer to match the listener's cast on release.
                            listViewSectionTitle.mBackgroundImageView.setTag(Integer.valueOf(position));
                        }

                        FrequentlyAskedQuestionsActivity.ListViewCell listViewCell = mListViewContentArrayList.get(position);
                        if (listViewCell != null) {
                            if (listViewSectionTitle.mTitleTextView != null) {
                                listViewSectionTitle.mTitleTextView.setText(listViewCell.mTitle);
                            }

                            if (listViewSectionTitle.mAccessoryImageView != null) {
                                // The accessory icon mirrors the title's expanded flag.
                                if (listViewCell.mIsExpended) {
                                    listViewSectionTitle.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.accessory_expended));
                                } else {
                                    listViewSectionTitle.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.accessory_collapsed));
                                }
                            }
                        }
                    }
                    break;
                }
                case ListViewCell.Type_Content: {
                    if (listViewSectionContent != null) {
                        if (listViewSectionContent.mBackgroundImageView != null) {
                            listViewSectionContent.mBackgroundImageView.setTag(Integer.valueOf(position));
                        }

                        FrequentlyAskedQuestionsActivity.ListViewCell listViewCell = mListViewContentArrayList.get(position);
                        if (listViewCell != null) {
                            if (listViewSectionContent.mTitleTextView != null) {
                                listViewSectionContent.mTitleTextView.setText(listViewCell.mTitle);
                            }
                        }
                    }
                    break;
                }
            }

            return view;
        }
    }

    private class FrequentlyAskedQuestionsActivityListViewSectionTitle {
        public ImageView mBackgroundImageView = null;
        public TextView mTitleTextView = null;

        public ImageView mAccessoryImageView = null;

        public FrequentlyAskedQuestionsActivityListViewSectionTitle() {
        }
    }

    private class FrequentlyAskedQuestionsActivityListViewSectionContent {
        public ImageView mBackgroundImageView = null;
        public TextView mTitleTextView = null;

        public FrequentlyAskedQuestionsActivityListViewSectionContent() {
        }
    }

    /**
     * Passes the question object as a JSON string under the content activity's bundle key, which
     * that activity parses back in onCreate. A null object starts nothing.
     */
    private void displayFrequentlyAskedQuestionsContentActivity(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        Intent activity = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(FrequentlyAskedQuestionsContentActivity.Bundle_ContentJSONObjectString, jsonObject.toString());
        activity.putExtras(bundle);
        activity.setClass(mContext, FrequentlyAskedQuestionsContentActivity.class);
        startActivity(activity);
    }
}
