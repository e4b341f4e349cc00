/*
 * Shows a list of radio channels fetched from the service, above a player bar that plays the
 * stream of the selected channel. onCreateView wires the views, draws the empty state and calls
 * loadServiceContent. That method's callback stores the list, finds the shared selected item in it
 * (or selects the first one) and redraws. Playback state lives in three static fields of
 * MainFragmentActivity (the MediaPlayer, the selected item's JSON and a preparing flag), and
 * mPlayIndex holds that item's position in the list. Row taps and the player control button change
 * that state, and each change ends in reloadUserInterfaceObjects, which redraws everything from it
 * on the UI thread.
 */
package com.gartenix.lagoonatv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltano.core.LagoonaTVService;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.circleprogress.CircleProgressView;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs MainFragmentActivity.gActivity to be set before any view work, because
 * reloadUserInterfaceObjects posts through it and the menu button casts it to
 * MainFragmentActivity.
 */
public class RadioFragment extends Fragment {
    private static final int Action_Display = 0;
    private static final int Action_Edit = 1;

    /**
     * Taken from the inflated view in onCreateView, so it stays null until that runs; the adapter,
     * dialogs and Glide calls all use it.
     */
    private Context mContext = null;
    LagoonaTVService mLagoonaTVService = null;
    /**
     * The channel list from the last successful load. It is null before the load, while a reload
     * is in flight and after a failed load; the adapter's count and the player bar's visibility
     * both read it.
     */
    private JSONArray mContentJSONArray = null;
    /**
     * Position in mContentJSONArray of the shared selected item, or -1 when nothing is shown as
     * selected; reloadUserInterfaceObjects fills the player bar only when it is not -1.
     */
    private int mPlayIndex = -1;

    private RadioFragmentContentListViewDataAdapter mContentListViewDataAdapter = null;

    private View mMainView = null;
    private TextView mNavigationTitleTextView = null;
    private ImageView mNavigationLeftButtonImageView = null;
    private TextView mNavigationLeftButtonTextView = null;
    private ImageView mNavigationRightButtonImageView = null;
    private TextView mNavigationRightButtonTextView = null;
    private RelativeLayout mPlayerLayout = null;
    private ImageView mPlayerChannelIconImageView = null;
    private TextView mPlayerChannelTitleTextView = null;
    private TextView mPlayerChannelDescriptionTextView = null;
    private RelativeLayout mPlayerControlLayout = null;
    private ImageView mPlayerControlIconImageView = null;
    private CircleProgressView mPlayerControlProgressCircleProgressView = null;
    private ListView mContentListView = null;

    /**
     * Kept so that a later load, or the load's callback, can dismiss the loading dialog that is
     * showing.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Order matters at the end: the first redraw runs while mContentJSONArray is still null, so
     * the player bar collapses to height 0 before the service request starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Return a new view...
        mMainView = inflater.inflate(R.layout.radio_fragment, container, false);

        // If inflation yields no view, nothing is wired and null is returned.
        if (mMainView != null) {
            mContext = mMainView.getContext();
            mLagoonaTVService = LagoonaTVService.getInstance(mContext);
            // Navigation bar...
            mNavigationTitleTextView = (TextView) mMainView.findViewById(R.id.navigationbar_title_textview);
            if (mNavigationTitleTextView != null) {
                mNavigationTitleTextView.setText(Language.getString(mContext, R.string.ratio_title));
            }
            mNavigationLeftButtonImageView = (ImageView) mMainView.findViewById(R.id.navigationbar_leftbutton_imageview);
            if (mNavigationLeftButtonImageView != null) {
                // Set image...
                mNavigationLeftButtonImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.navigation_menu));
                // Set touch listener...
                mNavigationLeftButtonImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // While a stream is preparing, the touch is not consumed and gets no press
                        // feedback, so the slide menu cannot be opened until preparation ends.
                        if (MainFragmentActivity.sMediaPlayerIsPreparing == true) {
                            return false;
                        }
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((ImageView) view).setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_CANCEL:
                                ((ImageView) view).setAlpha(1.0f);
                                break;
                            // The menu opens only when the finger is lifted inside the button's
                            // bounds; lifting elsewhere just restores the alpha.
                            case MotionEvent.ACTION_UP:
                                ((ImageView) view).setAlpha(1.0f);
                                // Check if touch up inside...
                                if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
                                    // Slide menu...
                                    ((MainFragmentActivity) MainFragmentActivity.gActivity).displaySlideMenu();
                                }
                                break;
                        }
                        return true;
                    }
                });
            }
            mNavigationLeftButtonTextView = (TextView) mMainView.findViewById(R.id.navigationbar_leftbutton_textview);
            mNavigationRightButtonImageView = (ImageView) mMainView.findViewById(R.id.navigationbar_rightbutton_imageview);
            mNavigationRightButtonTextView = (TextView) mMainView.findViewById(R.id.navigationbar_rightbutton_textview);

            mPlayerLayout = (RelativeLayout) mMainView.findViewById(R.id.radio_fragment_player_layout);

            mPlayerChannelIconImageView = (ImageView) mMainView.findViewById(R.id.radio_fragment_player_channel_icon_imageview);
            mPlayerChannelTitleTextView = (TextView) mMainView.findViewById(R.id.radio_fragment_player_channel_title_textview);
            mPlayerChannelDescriptionTextView = (TextView) mMainView.findViewById(R.id.radio_fragment_player_channel_description_textview);

            mPlayerControlLayout = (RelativeLayout) mMainView.findViewById(R.id.radio_fragment_player_control_layout);
            if (mPlayerControlLayout != null) {
                // The listener reads mPlayerControlIconImageView when it is touched, and that
                // field is assigned just below, before any touch can arrive. Every ACTION_UP is
                // handled as a tap here, with no test of where the finger was lifted.
                mPlayerControlLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (mPlayerControlIconImageView != null) {
                                    mPlayerControlIconImageView.setAlpha(0.5f);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_CANCEL:
                                if (mPlayerControlIconImageView != null) {
                                    mPlayerControlIconImageView.setAlpha(1.0f);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                if (mPlayerControlIconImageView != null) {
                                    mPlayerControlIconImageView.setAlpha(1.0f);
                                }
                                onPlayerControlButtonClicked();
                                break;
                        }
                        return true;
                    }
                });
            }
            mPlayerControlIconImageView = (ImageView) mMainView.findViewById(R.id.radio_fragment_player_control_icon_imageview);
            mPlayerControlProgressCircleProgressView = (CircleProgressView) mMainView.findViewById(R.id.radio_fragment_player_control_progress_circleprogressview);

            mContentListView = (ListView) mMainView.findViewById(R.id.radio_fragment_content_listview);
            if (mContentListView != null) {
                // With no dividers, the list's total height is simply the row count times one
                // row's height, which is what reloadUserInterfaceObjects sets.
                mContentListView.setDivider(null);
                mContentListView.setDividerHeight(0);
                mContentListViewDataAdapter = new RadioFragmentContentListViewDataAdapter(mContext);
                if (mContentListViewDataAdapter != null) {
                    mContentListView.setAdapter(mContentListViewDataAdapter);
                }
            }

            reloadUserInterfaceObjects();
            loadServiceContent();
        }

        return mMainView;
    }

    /**
     * Shows a loading dialog, clears the list and asks the service for the radio list. The
     * callback sets the list and the selection and then redraws.
     */
    private void loadServiceContent() {
        if (mLagoonaTVService != null) {
            // Dismisses a dialog left by an earlier load, so that repeated loads never stack
            // dialogs.
            ProgressDialog progressDialog = mProgressDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                mProgressDialog = progressDialog;
            }
            Context context = mContext;
            mProgressDialog = ProgressDialog.show(context, null, Language.getString(context, R.string.dialog_message_loading));

            // Cleared first, so a failed request or an unexpected reply leaves the list empty and
            // the player bar hidden.
            mContentJSONArray = null;
            // Request from service...
            mLagoonaTVService.requestLifeRadioList(new Callbacks.FinishedCallback() {
                @Override
                public void finished(int errorCode, String responseString) {
                    // Stop progress indicator...
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // Reset play index...
                    mPlayIndex = -1;
                    // A transport error clears the shared selection and stops and drops the shared
                    // player. The next control tap then has no channel to play until a load
                    // succeeds.
                    if (errorCode != 0) {
                        // Reset player state...
                        MainFragmentActivity.sMediaPlayerPlayContentJSONObject = null;
                        if (MainFragmentActivity.sMediaPlayer != null) {
                            if (MainFragmentActivity.sMediaPlayer.isPlaying()) {
                                // Stop...
                                MainFragmentActivity.sMediaPlayer.stop();
                            }
                            // Nulled whether or not it was playing, so the next play through the
                            // control button builds a fresh player.
                            MainFragmentActivity.sMediaPlayer = null;
                        }
                    } else {
                        if (responseString != null) {
                            try {
                                JSONObject responseJSONObject = new JSONObject(responseString);
                                // The expected reply is a JSON object whose "result" is 0 and
                                // whose "data" is an array of channel objects; any other shape
                                // leaves the list null.
                                if (responseJSONObject.has("result") == true) {
                                    if (responseJSONObject.getInt("result") == 0) {
                                        if (responseJSONObject.has("data")) {
                                            JSONArray dataJSONArray = responseJSONObject.getJSONArray("data");
                                            if (dataJSONArray != null) {
                                                // data...
                                                mContentJSONArray = dataJSONArray;
                                                if (mContentJSONArray != null && mContentJSONArray.length() > 0) {
                                                    // A selection made earlier is kept across reloads.
                                                    // Each item's JSON text is compared with the
                                                    // selected item's text, ignoring case, and the loop
                                                    // has no break, so the last match wins. For example,
                                                    // if the selected channel is now third in the list,
                                                    // mPlayIndex becomes 2. If any field of that item
                                                    // has changed, nothing matches and mPlayIndex stays
                                                    // -1.
                                                    if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject != null) {
                                                        // Find the index of the item currently selected for playing...
                                                        for (int i = 0; i < mContentJSONArray.length(); i++) {
                                                            JSONObject itemJSONObject = mContentJSONArray.getJSONObject(i);
                                                            if (itemJSONObject != null) {
                                                                if (itemJSONObject.toString().equalsIgnoreCase(MainFragmentActivity.sMediaPlayerPlayContentJSONObject.toString())) {
                                                                    mPlayIndex = i;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // With no selection yet, the first channel is
                                                        // selected, but playback does not start; the bar
                                                        // shows it with the play icon until the control is
                                                        // tapped.
                                                        JSONObject itemJSONObject = mContentJSONArray.getJSONObject(0);
                                                        if (itemJSONObject != null) {
                                                            MainFragmentActivity.sMediaPlayerPlayContentJSONObject = itemJSONObject;
                                                            mPlayIndex = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                    // Reload UI objects...
                    reloadUserInterfaceObjects();
                }
            });
        }
    }

    /**
     * Public and safe to call from any thread, since the work is posted to the activity's UI
     * thread. It rebuilds the whole screen from mContentJSONArray, mPlayIndex and the three shared
     * player fields, so callers only need to change state and call it.
     */
    public void reloadUserInterfaceObjects() {
        MainFragmentActivity.gActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Player Layout...
                boolean isPlayerVisible = false;
                // The player bar is shown only when at least one channel was loaded.
                if (mContentJSONArray != null) {
                    if (mContentJSONArray.length() > 0) {
                        isPlayerVisible = true;
                    }
                }
                if (mPlayerLayout != null) {
                    if (isPlayerVisible == true) {
                        // The bar's height comes from the navigation title's measured height,
                        // which is known only after layout, so the resize is put off to the next
                        // pre-draw. The listener removes itself first, so each call resizes only
                        // once, and returning true lets that frame draw. For example, a 48 px
                        // title gives a 72 px bar.
                        ViewTreeObserver viewTreeObserver = mPlayerLayout.getViewTreeObserver();
                        if (viewTreeObserver != null) {
                            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    if (mPlayerLayout.getViewTreeObserver() != null) {
                                        mPlayerLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                    }
                                    ViewGroup.LayoutParams layoutParams = mPlayerLayout.getLayoutParams();
                                    if (layoutParams != null) {
                                        if (mNavigationTitleTextView != null) {
                                            layoutParams.height = (int)((float)mNavigationTitleTextView.getMeasuredHeight() * 1.5f);
                                        }
                                        mPlayerLayout.setLayoutParams(layoutParams);
                                    }
                                    return true;
                                }
                            });
                        }
                    } else {
                        // Collapses the bar to zero height rather than hiding it.
                        ViewGroup.LayoutParams layoutParams = mPlayerLayout.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = 0;
                            mPlayerLayout.setLayoutParams(layoutParams);
                        }
                    }
                }

                // Content...
                if (mContentListViewDataAdapter != null) {
                    // The adapter reads mContentJSONArray directly, so this call is what makes the
                    // list pick up a new or cleared array.
                    mContentListViewDataAdapter.notifyDataSetChanged();
                }
                if (mContentListView != null && mContentListViewDataAdapter != null) {
                    ViewGroup.LayoutParams layoutParams = mContentListView.getLayoutParams();
                    if (layoutParams != null) {
                        // Sets the list's height to the item count times the value
                        // getListViewItemMeasureHeight returns for an unspecified measure spec.
                        // For example, 6 rows at 100 px give 600 px, and 0 rows give 0.
                        int measureHeight = UserInterfaceUtility.getListViewItemMeasureHeight(mMainView.getContext(), mContentListViewDataAdapter, View.MeasureSpec.UNSPECIFIED);
                        layoutParams.height = (mContentListViewDataAdapter.getCount() * measureHeight);
                        mContentListView.setLayoutParams(layoutParams);
                    }
                }
                // Player...
                if (mPlayerControlProgressCircleProgressView != null) {
                    mPlayerControlProgressCircleProgressView.stopSpinning();
                    mPlayerControlProgressCircleProgressView.setVisibility(View.INVISIBLE);
                }
                if (mPlayerControlIconImageView != null) {
                    // Clear image...
                    mPlayerControlIconImageView.setImageDrawable(null);
                }
                // With no selection, the channel image, title and description are not touched and
                // keep whatever they last showed.
                if (mPlayIndex != -1) {
                    try {
                        if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject != null) {
                            // Player Thumbnail...
                            if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject.has("image") == true) {
                                JSONObject imageJSONObject = MainFragmentActivity.sMediaPlayerPlayContentJSONObject.getJSONObject("image");
                                if (imageJSONObject != null) {
                                    if (imageJSONObject.has("url") == true) {
                                        if (mPlayerChannelIconImageView != null) {
                                            Glide.with(mContext).load(imageJSONObject.getString("url")).into(mPlayerChannelIconImageView);
                                        }
                                    }
                                }
                            }
                            // Player Title...
                            if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject.has("item_name") == true) {
                                if (mPlayerChannelTitleTextView != null) {
                                    mPlayerChannelTitleTextView.setText(MainFragmentActivity.sMediaPlayerPlayContentJSONObject.getString("item_name"));
                                }
                            }
                            // Player Description...
                            if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject.has("item_description") == true) {
                                if (mPlayerChannelDescriptionTextView != null) {
                                    mPlayerChannelDescriptionTextView.setText(MainFragmentActivity.sMediaPlayerPlayContentJSONObject.getString("item_description"));
                                }
                            }

                            // Picks the control icon from the shared player: no player means the
                            // play icon, a playing player means the stop icon, and a player that
                            // is still preparing gets the spinner instead.
                            if (MainFragmentActivity.sMediaPlayer == null) {
                                if (mPlayerControlIconImageView != null) {
                                    // Play...
                                    mPlayerControlIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.player_play));
                                }
                            } else if (MainFragmentActivity.sMediaPlayer.isPlaying() == true) {
                                if (mPlayerControlIconImageView != null) {
                                    // Stop...
                                    mPlayerControlIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.player_stop));
                                }
                            } else {
                                // Show progress circle if in preparation mode...
                                if (MainFragmentActivity.sMediaPlayerIsPreparing == true) {
                                    // Show progress...
                                    if (mPlayerControlProgressCircleProgressView != null) {
                                        // Styles the spinner on every redraw: no contours, an
                                        // 8-wide rim and bar in the default bar color, and a white
                                        // spinning segment 60 long at speed 4.
                                        mPlayerControlProgressCircleProgressView.setVisibility(View.VISIBLE);
                                        mPlayerControlProgressCircleProgressView.setInnerContourSize(0);
                                        mPlayerControlProgressCircleProgressView.setOuterContourSize(0);
                                        mPlayerControlProgressCircleProgressView.setRimWidth(8);
                                        mPlayerControlProgressCircleProgressView.setBarWidth(8);
                                        mPlayerControlProgressCircleProgressView.setBarColor(mContext.getColor(R.color.default_circleprogress_bar_color));
                                        mPlayerControlProgressCircleProgressView.setRimColor(mContext.getColor(R.color.default_circleprogress_bar_color));
                                        mPlayerControlProgressCircleProgressView.setSpinningBarLength(60);
                                        mPlayerControlProgressCircleProgressView.setSpinSpeed(4);
                                        mPlayerControlProgressCircleProgressView.setSpinBarColor(Color.WHITE);
                                        mPlayerControlProgressCircleProgressView.spin();
                                    }
                                    // Clear stop icon...
                                    if (mPlayerControlIconImageView != null) {
                                        mPlayerControlIconImageView.setImageDrawable(null);
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Changes which channel is selected. Taps are ignored while preparing, whenever any shared
     * player exists, when the list is missing or empty, when the position is out of range, and
     * when the row is already selected. So switching channels needs the current one stopped first.
     */
    private void onContentListViewItemClicked(int position) {
        if (MainFragmentActivity.sMediaPlayerIsPreparing == true) {
            return;
        }

        if (MainFragmentActivity.sMediaPlayer != null) {
            // Playing...
            return;
        }

        if (mContentJSONArray == null) {
            return;
        }

        if (mContentJSONArray.length() == 0) {
            return;
        }

        if (position < 0 || position >= mContentJSONArray.length()) {
            return;
        }

        if (mPlayIndex == position) {
            return;
        }

        // Sets both the local index and the shared selection before the redraws below, so the bar
        // shows the new channel with the play icon.
        mPlayIndex = position;
        try {
            JSONObject itemJSONObject = mContentJSONArray.getJSONObject(mPlayIndex);
            if (itemJSONObject != null) {
                MainFragmentActivity.sMediaPlayerPlayContentJSONObject = itemJSONObject;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Thread.run() is called directly, not start(), so the body runs at once on the calling
        // thread before the next line. Its own redraw and the one after it each post a separate UI
        // refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Play current...
                    if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject != null) {
                        if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject.has("item_target_link_url") == true) {
                            if (MainFragmentActivity.sMediaPlayer != null) {
                                // Stop...
                                if (MainFragmentActivity.sMediaPlayer.isPlaying() == true) {
                                    MainFragmentActivity.sMediaPlayer.stop();
                                    // Reset...
                                    MainFragmentActivity.sMediaPlayer.setDataSource(MainFragmentActivity.sMediaPlayerPlayContentJSONObject.getString("item_target_link_url"));
                                    MainFragmentActivity.sMediaPlayerIsPreparing = true;
                                    MainFragmentActivity.sMediaPlayer.prepareAsync();
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                reloadUserInterfaceObjects();
            }
        }).run();
        reloadUserInterfaceObjects();
    }

    /**
     * Toggles playback for the selected channel. It creates and prepares a new player when none
     * exists, and otherwise stops and drops it. Taps are ignored while preparing.
     */
    private void onPlayerControlButtonClicked() {
        // The spinner is showing during preparation, so a second tap would meet a player that has
        // not yet reached its prepared state.
        if (MainFragmentActivity.sMediaPlayerIsPreparing == true) {
            return;
        }

        // Called through run() rather than start(), so setDataSource and the other player calls
        // run on the thread that delivered the tap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create or stop media player...
                    if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject != null) {
                        if (MainFragmentActivity.sMediaPlayerPlayContentJSONObject.has("item_target_link_url") == true) {
                            if (MainFragmentActivity.sMediaPlayer == null) {
                                // Create...
                                MainFragmentActivity.sMediaPlayer = new MediaPlayer();
                                if (MainFragmentActivity.sMediaPlayer != null) {
                                    // Clears the flag before starting, so the redraw it posts sees
                                    // a playing player and shows the stop icon.
                                    MainFragmentActivity.sMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                                                                @Override
                                                                                                public void onPrepared(MediaPlayer mediaPlayer) {
                                                                                                    // Start playing...
                                                                                                    MainFragmentActivity.sMediaPlayerIsPreparing = false;
                                                                                                    mediaPlayer.start();
                                                                                                    // Update UI...
                                                                                                    reloadUserInterfaceObjects();
                                                                                                }
                                                                                            });
                                    // Drops the shared player so that the next tap creates a new
                                    // one, then tells the user and redraws. Returning false
                                    // reports the error as not handled, so MediaPlayer would go on
                                    // to call an OnCompletionListener, and none is set here.
                                    MainFragmentActivity.sMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                                                             @Override
                                                                                             public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                                                                                 MainFragmentActivity.sMediaPlayerIsPreparing = false;
                                                                                                 MainFragmentActivity.sMediaPlayer = null;
                                                                                                 // Display error...
                                                                                                 displayUnableToPlayErrorAlertDialog();
                                                                                                 // Update user interface...
                                                                                                 reloadUserInterfaceObjects();
                                                                                                 return false;
                                                                                             }
                                                                                         });
                                    MainFragmentActivity.sMediaPlayer.setDataSource(MainFragmentActivity.sMediaPlayerPlayContentJSONObject.getString("item_target_link_url"));
                                    // The flag is set before prepareAsync because the prepared or
                                    // error listener clears it. Setting it afterwards could leave
                                    // it stuck at true if one of them had already run.
                                    MainFragmentActivity.sMediaPlayerIsPreparing = true;
                                    MainFragmentActivity.sMediaPlayer.prepareAsync();
                                }
                            } else {
                                // Stopping also clears the selected channel and mPlayIndex, so any
                                // row can be chosen again.
                                MainFragmentActivity.sMediaPlayer.stop();
                                MainFragmentActivity.sMediaPlayer = null;
                                MainFragmentActivity.sMediaPlayerPlayContentJSONObject = null;
                                mPlayIndex = -1;
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A stream the player refuses at once ends as one that fails while preparing.
                    MainFragmentActivity.sMediaPlayerIsPreparing = false;
                    MainFragmentActivity.sMediaPlayer = null;
                    displayUnableToPlayErrorAlertDialog();
                }
                // Update user interface...
                reloadUserInterfaceObjects();
            }
        }).run();
        // Posts a second redraw after the one at the end of the runnable; both read the same
        // state.
        reloadUserInterfaceObjects();
    }

    /**
     * Builds a dialog that cannot be cancelled and has only an OK button; the null listener just
     * lets the button close it. Called from the player's error listener and from the failure path
     * of the control button.
     */
    private void displayUnableToPlayErrorAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // Set title.
        alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        // Set message.
        alertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_unable_to_start_video_service));
        // Set cancelable.
        alertDialogBuilder.setCancelable(false);
        // Set positive button.
        alertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        // Create AlertDialog object and show it.
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Returns false for every key, reporting it as not handled by this fragment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * View holder for one row, kept as the row root's tag so that recycled rows skip the
     * findViewById lookups.
     */
    private class RadioFragmentContentListViewItem {
        public LinearLayout backgroundLayout = null;
        public ImageView iconImageView = null;
        public TextView titleTextView = null;
        public TextView descriptionTextView = null;
    }

    /**
     * Has no copy of the data: its count and rows read the outer mContentJSONArray each time, so
     * it shows the current array after notifyDataSetChanged.
     */
    private class RadioFragmentContentListViewDataAdapter extends BaseAdapter {
        /**
         * Shadows the fragment's mContext; the constructor is given that same context.
         */
        private Context mContext = null;
        private LayoutInflater mLayoutInflater;

        public RadioFragmentContentListViewDataAdapter(Context context) {
            super();
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Zero rows while the list is null, such as before a load or after a failed one.
            int count = 0;
            if (mContentJSONArray != null) {
                count = mContentJSONArray.length();
            }
            return count;
        }

        /**
         * Rows are addressed by position, which is stored on each row's background layout, so
         * getItem and getItemId return fixed placeholders.
         */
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
            RadioFragmentContentListViewItem listViewItem = null;

            // A null convertView means a new row must be inflated; otherwise the holder is taken
            // back from the recycled row's tag.
            if (view == null) {
                listViewItem = new RadioFragmentContentListViewItem();
                // Create layout...
                view = mLayoutInflater.inflate(R.layout.radio_fragment_content_listview_item, null);
                if (view != null) {
                    listViewItem.backgroundLayout = (LinearLayout) view.findViewById(R.id.radio_fragment_content_listview_item_background_layout);
                    if (listViewItem.backgroundLayout != null) {
                        // The listener is attached once, when the row is inflated, but it reads
                        // the position from the tag when the finger lifts. So a recycled row
                        // reports the position it was last bound to.
                        listViewItem.backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        ((LinearLayout)view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        break;
                                    case MotionEvent.ACTION_OUTSIDE:
                                    case MotionEvent.ACTION_CANCEL:
                                        ((LinearLayout)view).setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        ((LinearLayout)view).setBackgroundColor(Color.TRANSPARENT);
                                        // The Integer stored on the background layout at bind
                                        // time; a row bound before that tag was set yields null
                                        // and is ignored.
                                        Integer position = (Integer)view.getTag();
                                        if (position != null) {
                                            onContentListViewItemClicked(position);
                                        }
                                        break;
                                }
                                return true;
                            }
                        });
                    }
                    listViewItem.iconImageView = (ImageView) view.findViewById(R.id.radio_fragment_content_listview_item_icon_imageview);
                    listViewItem.titleTextView = (TextView) view.findViewById(R.id.radio_fragment_content_listview_item_title_textview);
                    listViewItem.descriptionTextView = (TextView) view.findViewById(R.id.radio_fragment_content_listview_item_description_textview);
                    // Set the custom object as tag...
                    view.setTag(listViewItem);
                }
            } else {
                listViewItem = (RadioFragmentContentListViewItem) view.getTag();
            }

            if (listViewItem != null) {
                try {
                    // An out-of-range position or a non-object entry throws here; the exception is
                    // only logged, and the row keeps its old contents.
                    JSONObject dataJSONObject = mContentJSONArray.getJSONObject(position);
                    if (dataJSONObject != null) {
                        // Set user tag to be used in touch event...
                        if (listViewItem.backgroundLayout != null) {
                            // Refreshed on every bind, because a recycled row may now stand for a
                            // different position.
                            listViewItem.backgroundLayout.setTag(position);
                        }
                        if (listViewItem.iconImageView != null) {
                            // If exists...
                            if (dataJSONObject.has("image")) {
                                JSONObject imageJSONObject = dataJSONObject.getJSONObject("image");
                                if (imageJSONObject != null) {
                                    if (imageJSONObject.has("url")) {
                                        Glide.with(mContext).load(imageJSONObject.getString("url")).into(listViewItem.iconImageView);
                                    }
                                }
                            }
                        }
                        if (listViewItem.titleTextView != null) {
                            // If exists...
                            if (dataJSONObject.has("item_name")) {
                                listViewItem.titleTextView.setText(dataJSONObject.getString("item_name"));
                            }
                        }
                        if (listViewItem.descriptionTextView != null) {
                            // If exists...
                            if (dataJSONObject.has("item_description")) {
                                listViewItem.descriptionTextView.setText(dataJSONObject.getString("item_description"));
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            return view;
        }
    }
}
