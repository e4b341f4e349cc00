/*
 * Shows an online-education screen with a fixed list of four category rows, a list of video items
 * fetched from LagoonaTVService, and an embedded 16:9 video player. onCreate wires up the views
 * and adapters, then calls loadServiceContent to request the video list. The request's callback
 * stores the returned "data" array in mContentJSONArray, loads the first item's video into the
 * embedded player, and refreshes both lists on the UI thread. Tapping a content row records its
 * index in mChannelListItemSelectedIndex and loads that video; the full-screen button then opens
 * VideoPlayerActivity for the same index. Both adapters read the activity's fields directly, so
 * those fields are changed on the UI thread and followed by notifyDataSetChanged.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltano.core.LagoonaTVService;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.CustomizedVideoView;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeOnlineEducationActivity extends Activity  {

    private Context mContext = null;
    /**
     * Service singleton obtained in onCreate; loadServiceContent does nothing, not even show its
     * dialog, when this is null.
     */
    LagoonaTVService mLagoonaTVService = null;

    /**
     * Index into mChannelListArrayList of the highlighted category row; starts at 0, so the first
     * category is highlighted on launch.
     */
    private int mChannelListSelectedIndex = 0;
    private ArrayList<LifeOnlineEducationActivity.ChannelItem> mChannelListArrayList = null;

    /**
     * Index into mContentJSONArray of the last tapped content row, read by
     * startVideoPlayerActivity; it is reset to 0 whenever a different category is chosen.
     */
    private int mChannelListItemSelectedIndex = 0;
    /**
     * The "data" array from the last successful response; null until a load finishes, and it
     * supplies the row count and contents of the content list.
     */
    private JSONArray mContentJSONArray = null;

    /**
     * Adapter for the fixed category list, backed by mChannelListArrayList.
     */
    private LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListListViewDataAdapter mChannelListListViewDataAdapter = null;
    /**
     * Adapter for the content list, backed by mContentJSONArray.
     */
    private LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListItemListViewDataAdapter mChannelListItemListViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;

    private RelativeLayout mVideoLayout =  null;
    private CustomizedVideoView mVideoCustomizedVideoView =  null;
    /**
     * Created once in onCreate and attached to the video view only when a video has been prepared.
     */
    private MediaController mVideoViewMediaController = null;

    private TextView mVideoSubtitleTextView =  null;
    private ImageView mVideoFullScreenImageView =  null;
    private ImageView mVideoSearchImageView =  null;

    private ListView mChannelListListView = null;
    private ListView mChannelContentListView = null;

    /**
     * At most one loading dialog is held here; loadServiceContent dismisses any previous one
     * before showing a new one.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Request code passed to startActivityForResult when opening VideoPlayerActivity, so a result
     * from that screen can be told apart from other requests.
     */
    private static final int Action_VideoPlayer = 0x65;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_online_education_activity);

        mContext = this;
        mLagoonaTVService = LagoonaTVService.getInstance(mContext);

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (null != mNavigationTitleTextView) {
            mNavigationTitleTextView.setText("Online Education");
        }

        // Categories are fixed in code rather than fetched. Their order in this list gives the
        // indices that mChannelListSelectedIndex refers to.
        mChannelListArrayList = new ArrayList<>();
        if (null != mChannelListArrayList) {
            LifeOnlineEducationActivity.ChannelItem channelItem = new LifeOnlineEducationActivity.ChannelItem();
            channelItem.tag = 0;
            channelItem.title = "Favorite".toString();
            mChannelListArrayList.add(channelItem);
            channelItem = new LifeOnlineEducationActivity.ChannelItem();
            channelItem.tag = 0;
            channelItem.title = "High School".toString();
            mChannelListArrayList.add(channelItem);
            channelItem = new LifeOnlineEducationActivity.ChannelItem();
            channelItem.tag = 0;
            channelItem.title = "University".toString();
            mChannelListArrayList.add(channelItem);
            channelItem = new LifeOnlineEducationActivity.ChannelItem();
            channelItem.tag = 0;
            channelItem.title = "Vocational Training".toString();
            mChannelListArrayList.add(channelItem);
        }

        mVideoLayout = (RelativeLayout)findViewById(R.id.life_online_education_activity_content_video_layout);
        if (null != mVideoLayout) {
            ViewTreeObserver viewTreeObserver = (ViewTreeObserver) mVideoLayout.getViewTreeObserver();
            if (null != viewTreeObserver) {
                // Once measured, size the video area to a 16:9 aspect ratio
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        @SuppressWarnings("deprecation")
                        ViewTreeObserver viewTreeObserver = mVideoLayout.getViewTreeObserver();
                        if (null != viewTreeObserver) {
                            // The listener removes itself on its first call, so the height is set
                            // only once; if it stayed attached, the resize would run before every
                            // frame.
                            viewTreeObserver.removeOnPreDrawListener(this);
                        }
                        ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
                        if (null != layoutParams) {
                            // Height is derived from the measured width: a width of 1280 px gives
                            // 1280 * 9 / 16 = 720 px, and a width of 1000 px gives 562.5,
                            // truncated to 562 by the int cast.
                            layoutParams.height = (int)(mVideoLayout.getMeasuredWidth() * 9.0f / 16.0f);
                            mVideoLayout.setLayoutParams(layoutParams);
                        }
                        // Returning true lets the current draw pass go ahead; the new layout
                        // params request another layout with the corrected height.
                        return true;
                    }
                });
            }
        }

        mVideoCustomizedVideoView = (CustomizedVideoView)findViewById(R.id.life_online_education_activity_content_video_video_customizedvideoview);
        if (null != mVideoCustomizedVideoView) {
            if (null == mVideoViewMediaController) {
                mVideoViewMediaController = new MediaController(mContext);
                if (null != mVideoViewMediaController) {
                    // Every setVideoURI call in this class ends up here once the stream is ready,
                    // so setting a URI is enough to start playback from the beginning.
                    mVideoCustomizedVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The controller is anchored to, and bound to, the video view only
                            // after preparation, so its play/pause bar drives a player that
                            // already has media loaded.
                            mVideoViewMediaController.setAnchorView(mVideoCustomizedVideoView);
                            mVideoViewMediaController.setMediaPlayer(mVideoCustomizedVideoView);
                            mVideoCustomizedVideoView.setMediaController(mVideoViewMediaController);
                            mVideoViewMediaController.requestFocus();
                            mp.seekTo(0);
                            mVideoCustomizedVideoView.start();
                        }
                    });
                    mVideoCustomizedVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true tells the VideoView the error has been handled, so
                            // its default error dialog is not shown.
                            return true;
                        }
                    });
                    // Nothing happens on completion, so playback does not move on to another item.
                    mVideoCustomizedVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });
                }
            }
        }

        mVideoSubtitleTextView = (TextView)findViewById(R.id.life_online_education_activity_content_video_subtitle_textview);

        mVideoFullScreenImageView = (ImageView)findViewById(R.id.life_online_education_activity_content_video_full_screen_imageview);
        if (null != mVideoFullScreenImageView) {
            mVideoFullScreenImageView.setImageDrawable(mContext.getDrawable(R.mipmap.video_player_full_screen_normal));
            mVideoFullScreenImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns true for every action; consuming ACTION_DOWN is what
                    // keeps the later ACTION_UP or ACTION_CANCEL of the same gesture coming to
                    // this view.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ((ImageView)v).setImageDrawable(mContext.getDrawable(R.mipmap.video_player_full_screen_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            ((ImageView)v).setImageDrawable(mContext.getDrawable(R.mipmap.video_player_full_screen_normal));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ((ImageView)v).setImageDrawable(mContext.getDrawable(R.mipmap.video_player_full_screen_normal));
                            // The image is restored first. The full-screen player opens only when
                            // UserInterfaceUtility.isTouchedUpInside accepts the release point, so
                            // a press that is dragged away does nothing.
                            if (UserInterfaceUtility.isTouchedUpInside(v, event)) {
                                startVideoPlayerActivity();
                            }
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        mVideoSearchImageView = (ImageView)findViewById(R.id.life_online_education_activity_content_video_search_imageview);
        if (null != mVideoSearchImageView) {
            mVideoSearchImageView.setImageDrawable(mContext.getDrawable(R.mipmap.video_player_search_normal));
            // Only swaps between the normal and pressed images; releasing the button triggers no
            // action here.
            mVideoSearchImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ((ImageView)v).setImageDrawable(mContext.getDrawable(R.mipmap.video_player_search_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            ((ImageView)v).setImageDrawable(mContext.getDrawable(R.mipmap.video_player_search_normal));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ((ImageView)v).setImageDrawable(mContext.getDrawable(R.mipmap.video_player_search_normal));
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        mChannelListListView = (ListView)findViewById(R.id.life_online_education_activity_content_channel_list_listview);
        if (null != mChannelListListView) {
            // Dividers are removed so that rows are separated only by the backgrounds their
            // adapters paint.
            mChannelListListView.setDivider(null);
            mChannelListListView.setDividerHeight(0);
            mChannelListListViewDataAdapter = new LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListListViewDataAdapter(mContext);
            if (null != mChannelListListViewDataAdapter) {
                mChannelListListView.setAdapter(mChannelListListViewDataAdapter);
            }
        }
        mChannelContentListView = (ListView)findViewById(R.id.life_online_education_activity_content_channel_content_listview);
        if (null != mChannelContentListView) {
            // This list shows no rows until loadServiceContent stores a response, because getCount
            // returns 0 while mContentJSONArray is null.
            mChannelListItemListViewDataAdapter = new LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListItemListViewDataAdapter(mContext);
            if (null != mChannelListItemListViewDataAdapter) {
                mChannelContentListView.setAdapter(mChannelListItemListViewDataAdapter);
            }
        }

        // Called last so that both adapters already exist when the response callback calls
        // notifyDataSetChanged on them.
        loadServiceContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mVideoCustomizedVideoView) {
            // stopPlayback stops and releases the view's media player when the activity leaves the
            // foreground.
            mVideoCustomizedVideoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mVideoCustomizedVideoView) {
            mVideoCustomizedVideoView.start();
        }
    }

   /**
    * Shows a loading dialog, asks the service for the education video list, and handles the reply
    * in a callback. On success the callback parses the JSON and hands the array and the first
    * video to the UI thread. On a failure code it clears the shared media player in
    * MainFragmentActivity. In both cases it refreshes the lists.
    */
   private void loadServiceContent() {
       if (null == mLagoonaTVService) {
           return;
       }

       // Dismissing an existing dialog first means that repeated loads never stack dialogs.
       if (null != mProgressDialog) {
           mProgressDialog.dismiss();
           mProgressDialog = null;
       }

       mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

       // Cleared before the request so that startVideoPlayerActivity returns early until a new
       // response has been stored.
       mContentJSONArray = null;
       mLagoonaTVService.requestLifeOnlineEducationVideoList(new Callbacks.FinishedCallback() {
            // Dialog dismissal happens here directly, while the view and data updates below go
            // through runOnUiThread, so they reach the main thread whichever thread calls
            // finished.
            public void finished(int resultCode, String resultData) {
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Success is checked at two levels: the service's resultCode must be 0, and the
                // body's own "result" field must also be 0.
                if (resultCode == 0) {
                    if (null != resultData) {
                        try {
                            JSONObject resultDataJSONObject = new JSONObject(resultData);
                            // For example,
                            // {"result":0,"data":[{"item_name":"Algebra","item_video_unique_id":"v1"}]}
                            // passes both checks, gives one content row titled Algebra, and loads
                            // v1.mp4 into the player.
                            if ((resultDataJSONObject.has("result")) && (resultDataJSONObject.getInt("result") == 0)) {
                                if (resultDataJSONObject.has("data")) {
                                    final JSONArray dataJSONArray = resultDataJSONObject.getJSONArray("data");
                                    if (null != dataJSONArray) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The array is assigned inside the UI-thread
                                                // runnable, right before notifyDataSetChanged, so
                                                // the adapter never sees the data change without a
                                                // matching refresh.
                                                mContentJSONArray = dataJSONArray;
                                                if (null != mChannelListItemListViewDataAdapter) {
                                                    mChannelListItemListViewDataAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                        if (null != dataJSONArray) {
                                            if (dataJSONArray.length() > 0) {
                                                // The first item is loaded into the embedded player
                                                // automatically; the onPrepared listener then seeks
                                                // to 0 and starts it.
                                                JSONObject contentJSONObject = dataJSONArray.getJSONObject(0);
                                                if ((null != contentJSONObject) && (contentJSONObject.has("item_video_unique_id"))) {
                                                    // The video URL is built from the item's
                                                    // item_video_unique_id with a .mp4 suffix, the same
                                                    // pattern used in startVideoPlayerActivity and in
                                                    // the row tap handler.
                                                    final Uri videoUri = Uri.parse("http://media-host.example/2.2/service/data/videos/" + contentJSONObject.getString("item_video_unique_id") + ".mp4");
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            mVideoCustomizedVideoView.setVideoURI(videoUri);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse error is printed and the rest of the parsing is skipped,
                            // but reloadUserInterfaceObjects below still runs because the try
                            // block encloses only the parsing.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Request failed: stop and drop the shared media player
                    MainFragmentActivity.sMediaPlayerPlayContentJSONObject = null;
                    // The shared player is stopped only if it is playing, but the static reference
                    // is set to null in either case, so later readers of
                    // MainFragmentActivity.sMediaPlayer find nothing.
                    if (null != MainFragmentActivity.sMediaPlayer) {
                        if (MainFragmentActivity.sMediaPlayer.isPlaying()) {
                            MainFragmentActivity.sMediaPlayer.stop();
                        }
                        MainFragmentActivity.sMediaPlayer = null;
                    }
                }

                // Reached after success, after a parse failure, and after a failed request, so
                // both lists always reflect the current state of the fields.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Posts one runnable that refreshes both adapters on the UI thread. It is called from the load
     * callback and when a category is chosen, so callers on any thread can use it.
     */
    private void reloadUserInterfaceObjects() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (null != mChannelListListViewDataAdapter) {
                    mChannelListListViewDataAdapter.notifyDataSetChanged();
                }
                if (null != mChannelListItemListViewDataAdapter) {
                    mChannelListItemListViewDataAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens VideoPlayerActivity for the content row at mChannelListItemSelectedIndex. It silently
     * returns when there is no content, when the content is empty, when the index is out of range,
     * or when the item lacks a video id.
     */
    private void startVideoPlayerActivity() {
        if (null == mContentJSONArray) {
            return;
        }

        if (mContentJSONArray.length() == 0) {
            return;
        }

        // The stored index can be past the end when a newer response holds fewer items, since a
        // reload does not reset it; for example, index 5 against a 3-item array returns here.
        if (mChannelListItemSelectedIndex >= mContentJSONArray.length()) {
            return;
        }

        try {
            JSONObject itemJSONObject = mContentJSONArray.getJSONObject(mChannelListItemSelectedIndex);
            if ((null == itemJSONObject) || (false == itemJSONObject.has("item_video_unique_id"))) {
                return;
            }

            String videoURLString = "http://media-host.example/2.2/service/data/videos/" + itemJSONObject.getString("item_video_unique_id") + ".mp4";
            if (videoURLString != null) {
                Intent intent = new Intent();
                intent.setClass(this, VideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                // VideoPlayerActivity receives play type 0 and the direct URL string through the
                // extras bundle.
                bundle.putInt("Bundle_PlayType", 0);
                bundle.putString("Bundle_DirectPlayVideoURL", videoURLString);
                intent.putExtras(bundle);
                startActivityForResult(intent, Action_VideoPlayer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter whose rows are the entries of mContentJSONArray. It reuses the category row layout
     * and shows each item's item_name. A tap on a row selects that item and loads its video into
     * the embedded player.
     */
    private class LifeOnlineEducationActivityChannelListItemListViewDataAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater;

        public LifeOnlineEducationActivityChannelListItemListViewDataAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            // The row count follows the live field, so a null array gives an empty list instead of
            // an error.
            if (null != mContentJSONArray) {
                return mContentJSONArray.length();
            }
            return 0;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one view type, so any recycled view can be rebound to any position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(final int index, View view, final ViewGroup viewGroup) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
            LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListItemViewItem viewItem = null;
            // The touch listener is attached only when a row is inflated; recycled views keep
            // their listener, and the index it reads comes from the tag refreshed on every bind
            // below.
            if (view == null) {
                viewItem =  new LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListItemViewItem();
                if (null != layoutInflater) {
                    view = mLayoutInflater.inflate(R.layout.life_online_education_activity_channel_list_listview_item, null);
                    if (null != view) {
                        viewItem.backgroundView = view.findViewById(R.id.life_online_education_activity_channel_list_listview_item_background_view);
                        if (null != viewItem.backgroundView) {
                            viewItem.backgroundView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // The tag holds this row's current position; without a tag the
                                    // touch is consumed and ignored.
                                    Integer tagInteger = (Integer)v.getTag();
                                    if (tagInteger == null) {
                                        return true;
                                    }
                                    // Touching the item that is already selected does nothing: no
                                    // highlight and no reload of the same video.
                                    if (mChannelListItemSelectedIndex ==  tagInteger.intValue()) {
                                        return true;
                                    }
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN: {
                                            v.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                            break;
                                        }
                                        case MotionEvent.ACTION_CANCEL:
                                        case MotionEvent.ACTION_OUTSIDE: {
                                            v.setBackgroundColor(Color.TRANSPARENT);
                                            break;
                                        }
                                        case MotionEvent.ACTION_UP: {
                                            v.setBackgroundColor(Color.TRANSPARENT);
                                            if (UserInterfaceUtility.isTouchedUpInside(v, event)) {
                                                // The tapped index is recorded before the video
                                                // loads, so the full-screen button afterwards opens
                                                // this same item.
                                                mChannelListItemSelectedIndex = tagInteger.intValue();
                                                JSONObject itemJSONObject = null;
                                                try {
                                                    // Errors here, such as a null array or a missing
                                                    // index, are swallowed, leaving the selection
                                                    // updated but the player unchanged.
                                                    itemJSONObject = mContentJSONArray.getJSONObject(mChannelListItemSelectedIndex);
                                                    if ((null != itemJSONObject) && (itemJSONObject.has("item_video_unique_id"))) {
                                                        if (mVideoCustomizedVideoView != null) {
                                                            mVideoCustomizedVideoView.setVideoURI(Uri.parse("http://media-host.example/2.2/service/data/videos/" + itemJSONObject.getString("item_video_unique_id") + ".mp4"));
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                            break;
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                        viewItem.focusView = view.findViewById(R.id.life_online_education_activity_channel_list_listview_item_focus_view);
                        viewItem.titleTextView = (TextView)view.findViewById(R.id.life_online_education_activity_channel_list_listview_item_title_textview);
                        view.setTag(viewItem);
                    }
                }
            } else {
                // A recycled view brings its holder back from the view tag, which avoids repeated
                // findViewById lookups.
                viewItem = (LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListItemViewItem)view.getTag();
            }
            JSONObject itemJSONObject = null;
            try {
                // The title comes from item_name; on an error the trace is printed and the row is
                // still returned.
                itemJSONObject = mContentJSONArray.getJSONObject(index);
                if ((null != itemJSONObject) && (itemJSONObject.has("item_name"))) {
                    if (null != viewItem.titleTextView) {
                        viewItem.titleTextView.setText(itemJSONObject.getString("item_name"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != mChannelListArrayList) {
                LifeOnlineEducationActivity.ChannelItem channelItem = mChannelListArrayList.get(mChannelListSelectedIndex);
            }
            if (null != viewItem) {
                if (null != viewItem.backgroundView) {
                    // The tag is refreshed on every bind because the touch listener relies on it
                    // to know which position a recycled view now shows.
                    viewItem.backgroundView.setTag(Integer.valueOf(index));
                }
            }
            return view;
        }
    }

    /**
     * Holder cached in a content row's view tag, keeping references to its child views.
     */
    private class LifeOnlineEducationActivityChannelListItemViewItem {
        public View backgroundView =  null;
        public View focusView = null;
        public TextView titleTextView = null;
    }

    /**
     * Adapter for the fixed category rows in mChannelListArrayList. It paints the row at
     * mChannelListSelectedIndex with the selected background and focus colors. A tap on another
     * row selects it and refreshes both lists.
     */
    private class LifeOnlineEducationActivityChannelListListViewDataAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater;

        public LifeOnlineEducationActivityChannelListListViewDataAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            if (null != mChannelListArrayList) {
                return mChannelListArrayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(final int index, View view, final ViewGroup viewGroup) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
            LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListListViewItem viewItem = null;
            if (view == null) {
                viewItem =  new LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListListViewItem();
                if (null != layoutInflater) {
                    view = mLayoutInflater.inflate(R.layout.life_online_education_activity_channel_list_listview_item, null);
                    if (null != view) {
                        viewItem.backgroundView = view.findViewById(R.id.life_online_education_activity_channel_list_listview_item_background_view);
                        if (null != viewItem.backgroundView) {
                            viewItem.backgroundView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    Integer tagInteger = (Integer)v.getTag();
                                    if (tagInteger == null) {
                                        return true;
                                    }
                                    // The current category ignores touches, so its selected colors
                                    // are not overwritten by the pressed or normal colors.
                                    if (mChannelListSelectedIndex ==  tagInteger.intValue()) {
                                        return true;
                                    }
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN: {
                                            v.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                            break;
                                        }
                                        case MotionEvent.ACTION_CANCEL:
                                        case MotionEvent.ACTION_OUTSIDE: {
                                            v.setBackgroundColor(mContext.getColor(R.color.listview_television_item_normal_background_color));
                                            break;
                                        }
                                        case MotionEvent.ACTION_UP: {
                                            v.setBackgroundColor(mContext.getColor(R.color.listview_television_item_normal_background_color));
                                            if (UserInterfaceUtility.isTouchedUpInside(v, event)) {
                                                // Choosing a category resets the content selection
                                                // to the first row, then refreshes both lists so
                                                // that the highlight moves to the new category.
                                                mChannelListSelectedIndex = tagInteger.intValue();
                                                mChannelListItemSelectedIndex = 0;
                                                reloadUserInterfaceObjects();
                                            }
                                            break;
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                        viewItem.focusView = view.findViewById(R.id.life_online_education_activity_channel_list_listview_item_focus_view);
                        viewItem.titleTextView = (TextView)view.findViewById(R.id.life_online_education_activity_channel_list_listview_item_title_textview);
                        view.setTag(viewItem);
                    }
                }
            } else {
                viewItem = (LifeOnlineEducationActivity.LifeOnlineEducationActivityChannelListListViewItem)view.getTag();
            }
            // Binding indexes the fixed list directly, so position must be below its size, which
            // getCount guarantees.
            LifeOnlineEducationActivity.ChannelItem channelItem = mChannelListArrayList.get(index);
            if ((null != channelItem) && (null != viewItem)) {
                if (null != viewItem.backgroundView) {
                    viewItem.backgroundView.setTag(Integer.valueOf(index));
                    // Selected and normal colors are both set on every bind, because recycled
                    // views may still carry the other state's colors.
                    if (mChannelListSelectedIndex == index) {
                        viewItem.backgroundView.setBackgroundColor(mContext.getColor(R.color.listview_television_item_selected_background_color));
                    } else {
                        viewItem.backgroundView.setBackgroundColor(mContext.getColor(R.color.listview_television_item_normal_background_color));
                    }
                }
                if (null != viewItem.focusView) {
                    // Only the selected row shows the focus color; all other rows get a
                    // transparent focus view.
                    if (mChannelListSelectedIndex == index) {
                        viewItem.focusView.setBackgroundColor(mContext.getColor(R.color.listview_television_item_focus_background_color));
                    } else {
                        viewItem.focusView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                if (null != viewItem.titleTextView) {
                    viewItem.titleTextView.setText(channelItem.title);
                }
            }
            return view;
        }
    }

    /**
     * Holder cached in a category row's view tag, keeping references to its child views.
     */
    private class LifeOnlineEducationActivityChannelListListViewItem {
        public View backgroundView =  null;
        public View focusView = null;
        public TextView titleTextView = null;
    }

    /**
     * One fixed category entry; every entry created in onCreate has tag 0 and a display title.
     */
    private class ChannelItem {
        public int tag = 0;
        public String title = null;
    }

}
