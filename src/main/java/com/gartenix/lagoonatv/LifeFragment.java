/*
 * Builds a screen from one server response. When the view is created it requests the content, then
 * splits the returned array by each entry's unique_id into three fields: an advertisement list, a
 * menu list and a list of service entries. It then shows either the content layout or an alert
 * with a reload button. The two inner adapters hold no copies and read those fields on every call,
 * so reloadUserInterfaceObjects must run after processContentJSONArray has replaced them. A timer
 * that runs only between onResume and onPause rotates the advertisement image on the UI thread.
 * Taps open a web browser activity, other activities or an external app, and some services first
 * pass login and age-permission checks.
 */
package com.gartenix.lagoonatv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.core.LagoonaTVService;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every helper uses mContext, which is set only in onCreateView from the inflated view. Methods
 * that start activities or build dialogs therefore depend on onCreateView having run first.
 */
public class LifeFragment extends Fragment {
    // Variable - Common
    private Context mContext = null;
    /**
     * This is the shared service instance taken in onCreateView. loadServiceContent returns early
     * without it, so without it no request is made and no progress dialog appears.
     */
    LagoonaTVService mLagoonaTVService = null;

    // Variable - Offline Data
    private JSONArray mContentAdvertisementJSONArray = null;
    /**
     * The advertisement list above comes from the entry whose unique_id is EJ9uc4yl. It is
     * replaced only when a response carries that entry, so a later response without it keeps the
     * old list. This index points at the advertisement now shown. reloadUserInterfaceObjects sets
     * it to -1 and then to 0 when there are advertisements. Each timer tick moves it forward and
     * wraps it: with 3 items it goes 0, 1, 2, 0.
     */
    private int mContentAdvertisementPlayIndex = 0;
    /**
     * This field is non-null only between startLifeAdvertisementTimer and
     * stopLifeAdvertisementTimer. The start method checks it, so only one timer runs at a time.
     */
    private Timer mContentAdvertisementTimer = null;
    /**
     * Holds data.decoder from the latest response that carried one. A response without that key
     * leaves the previous object in place.
     */
    private JSONObject mContentDecoderJSONObject = null;
    /**
     * Raw data.content array. loadServiceContent sets it to null before each request, so a failed,
     * rejected or unparsable response leaves it null. A null value is what makes
     * reloadUserInterfaceObjects show the reload alert instead of the content.
     */
    private JSONArray mContentJSONArray = null;
    /**
     * Menu items from the entry whose unique_id is h84xLjPZ. The grid adapter reads this array for
     * its count and its cells, and the click handler reads it by position. Like the advertisement
     * list, it is overwritten only when a matching entry arrives.
     */
    private JSONArray mLifeContentMenuJSONArray = null;
    /**
     * Whole service entries, kept in response order. processContentJSONArray rebuilds this list on
     * every load: it starts as null and stays null when no service identifiers are found, which
     * gives the list adapter a count of 0.
     */
    private JSONArray mLifeContentServiceJSONArray = null;

    // Varaible - Adapter
    private LifeFragmentContentMenuGridViewDataAdapter mContentMenuGridViewDataAdapater = null;
    /**
     * Both adapters are created once in onCreateView. They read the fragment's JSON fields
     * directly, so calling notifyDataSetChanged after those fields change is enough to refresh
     * them.
     */
    private LifeFragmentContentSeviceListViewDataAdapter mContentServiceListViewDataAdapter = null;

    // Variable - AlertView Action Tag
    private static final int AlertView_Action_None = 0;
    /**
     * Action tags for the in-layout alert buttons. A button's touch handler runs work only when
     * its tag matches a known action.
     */
    private static final int AlertView_Action_LoadServiceContent = 1;
    /**
     * Set to LoadServiceContent when the network-error alert is shown. The single centre button
     * then retries the request.
     */
    private int mAlertViewSingleLayoutCenterAction = AlertView_Action_None;
    private int mAlertViewDualLayoutLeftAction = AlertView_Action_None;
    private int mAlertViewDualLayoutRightAction = AlertView_Action_None;

    // UI - View
    private View mMainView = null;

    // UI - Navigation Bar
    private TextView mNavigationTitleTextView = null;
    /**
     * Navigation bar views. Only the title text and the left image button are configured in this
     * fragment.
     */
    private ImageView mNavigationLeftButtonImageView = null;
    private TextView mNavigationLeftButtonTextView = null;
    private ImageView mNavigationRightButtonImageView = null;
    private TextView mNavigationRightButtonTextView = null;

    // UI - General
    private RelativeLayout mContentLayout = null;
    /**
     * The advertisement layout takes the clicks, and its height is set on each reload. The image
     * view inside it shows the current advertisement.
     */
    private RelativeLayout mContentAdvertisementLayout = null;
    private ImageView mContentAdvertisementDisplayImageView = null;
    private GridView mContentMenuGridView = null;
    private ListView mContentServiceListView = null;
    /**
     * At most one progress dialog is kept here. Every place that shows one dismisses the previous
     * dialog first, and the callbacks dismiss it and clear the field.
     */
    private ProgressDialog mProgressDialog = null;

    // UI - Alert Layout
    private LinearLayout mAlertLayout = null;
    /**
     * The alert views use activity_alert ids but are looked up in this fragment's own root view.
     * They are reset and filled on each reload.
     */
    private TextView mAlertTitleTextView = null;
    private TextView mAlertContentTextView = null;
    private LinearLayout mAlertActionSingleLayout = null;
    private TextView mAlertActionSingleCenterTextView = null;
    private LinearLayout mAlertActionDualLayout = null;
    private TextView mAlertActionDualLeftTextView = null;
    private TextView mAlertActionDualRightTextView = null;

    /**
     * Inflates the layout, looks up and wires every view, creates the adapters and then starts the
     * first content load. When inflation returns null, nothing is wired and null is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.life_fragment, container, false);

        if(mMainView != null) {
            mContext = mMainView.getContext();
            // mContext must be set before any Language, drawable or adapter call below, because
            // each of them uses it.
            mLagoonaTVService = LagoonaTVService.getInstance(mContext);

            mNavigationTitleTextView = mMainView.findViewById(R.id.navigationbar_title_textview);
            if(mNavigationTitleTextView != null) {
                // Language.getString is used instead of the plain resource getter for every label
                // in this fragment.
                mNavigationTitleTextView.setText(Language.getString(mContext, R.string.iplus_title));
            }

            mNavigationLeftButtonImageView = mMainView.findViewById(R.id.navigationbar_leftbutton_imageview);
            if(mNavigationLeftButtonImageView != null) {
                mNavigationLeftButtonImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.navigation_menu));
                // Gives press feedback by dimming the button to half alpha while a finger is down.
                // Returning true claims the gesture, so the matching ACTION_UP is delivered here.
                mNavigationLeftButtonImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int motionEventAction = motionEvent.getAction();
                        switch (motionEventAction) {
                            case MotionEvent.ACTION_DOWN: {
                                ((ImageView)view).setAlpha(0.5f);
                            } break;

                            case MotionEvent.ACTION_UP: {
                                ((ImageView)view).setAlpha(1.0f);
                                // The slide menu opens only when the finger is lifted inside the
                                // button. Dragging out and releasing restores the alpha without
                                // acting. The menu is reached through the global activity field,
                                // which is cast to MainFragmentActivity.
                                if(UserInterfaceUtility.isTouchedUpInside(view, motionEvent) == true)
                                    ((MainFragmentActivity) MainFragmentActivity.gActivity).displaySlideMenu();
                            } break;


                            // Restores full alpha when the gesture is cancelled or happens
                            // outside, so the button does not stay dimmed.
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                ((ImageView)view).setAlpha(1.0f);
                                break;
                        }
                        // Consuming every event is what makes ACTION_UP arrive here after
                        // ACTION_DOWN. Returning false would stop the later events of the gesture.
                        return true;
                    }
                });
            }

            mNavigationLeftButtonTextView = mMainView.findViewById(R.id.navigationbar_leftbutton_textview);

            mNavigationRightButtonImageView = mMainView.findViewById(R.id.navigationbar_rightbutton_imageview);

            mNavigationRightButtonTextView = mMainView.findViewById(R.id.navigationbar_rightbutton_textview);

            mContentLayout = mMainView.findViewById(R.id.life_fragment_content_layout);
            // Shown at first. reloadUserInterfaceObjects later chooses between this layout and the
            // alert layout.
            if(mContentLayout != null)
                mContentLayout.setVisibility(View.VISIBLE);

            mContentAdvertisementLayout = mMainView.findViewById(R.id.life_fragment_content_advertisement_layout);
            if(mContentAdvertisementLayout != null) {
                // A click anywhere on the advertisement area acts on the advertisement at
                // mContentAdvertisementPlayIndex at the moment of the click, not on the one that
                // was shown when the listener was set.
                mContentAdvertisementLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onContentAdvertisementClicked();
                    }
                });
            }

            mContentAdvertisementDisplayImageView = mMainView.findViewById(R.id.life_fragment_content_advertisement_display_imageview);

            mContentMenuGridView = (GridView) mMainView.findViewById(R.id.life_fragment_content_menu_gridview);
            if(mContentMenuGridView != null) {
                // The grid adapter takes its count and cells from mLifeContentMenuJSONArray, which
                // is empty until the first response has been processed.
                mContentMenuGridViewDataAdapater = new LifeFragmentContentMenuGridViewDataAdapter(mContext);
                if(mContentMenuGridViewDataAdapater != null)
                    mContentMenuGridView.setAdapter(mContentMenuGridViewDataAdapater);
            }

            mContentServiceListView = (ListView) mMainView.findViewById(R.id.life_fragment_content_service_listview);
            if(mContentServiceListView != null) {
                // Removing dividers and their height makes the list's total height exactly the sum
                // of its rows. The pre-draw sizing in reloadUserInterfaceObjects relies on this.
                mContentServiceListView.setDivider(null);
                mContentServiceListView.setDividerHeight(0);

                mContentServiceListViewDataAdapter = new LifeFragmentContentSeviceListViewDataAdapter(mContext);
                if(mContentServiceListViewDataAdapter != null)
                    mContentServiceListView.setAdapter(mContentServiceListViewDataAdapter);
            }

            mAlertLayout = mMainView.findViewById(R.id.life_fragment_alert_layout);
            mAlertTitleTextView = mMainView.findViewById(R.id.activity_alert_title_textview);
            mAlertContentTextView = mMainView.findViewById(R.id.activity_alert_content_textview);
            mAlertActionSingleLayout = mMainView.findViewById(R.id.activity_alert_action_single_layout);
            // Both action rows start hidden. Only the failure branch of reloadUserInterfaceObjects
            // shows the single-button row.
            if(mAlertActionSingleLayout != null)
                mAlertActionSingleLayout.setVisibility(View.INVISIBLE);
            mAlertActionSingleCenterTextView = mMainView.findViewById(R.id.activity_alert_action_single_center_textview);
            if(mAlertActionSingleCenterTextView != null) {
                // Swaps between the pressed and normal backgrounds. The tagged action runs only
                // when the finger is lifted inside the button, and only for the LoadServiceContent
                // tag.
                mAlertActionSingleCenterTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int motionEventAction = motionEvent.getAction();
                        switch (motionEventAction) {
                            case MotionEvent.ACTION_DOWN: {
                                ((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            } break;

                            case MotionEvent.ACTION_UP: {
                                ((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                                if(UserInterfaceUtility.isTouchedUpInside(view, motionEvent) == true) {
                                    if (mAlertViewSingleLayoutCenterAction == AlertView_Action_LoadServiceContent) {
                                        // Retrying reruns the whole load: dialog, request, parse
                                        // and reload of the user interface.
                                        loadServiceContent();
                                    }
                                }
                            } break;


                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                // Cancel and outside events are consumed without running any
                                // action.
                                break;
                        }
                        return true;
                    }
                });
            }
            mAlertActionDualLayout = mMainView.findViewById(R.id.activity_alert_action_dual_layout);
            // Hidden at the start, like the single-button row. reloadUserInterfaceObjects hides it
            // again on every reload.
            if(mAlertActionDualLayout != null)
                mAlertActionDualLayout.setVisibility(View.INVISIBLE);
            mAlertActionDualLeftTextView = mMainView.findViewById(R.id.activity_alert_action_dual_left_textview);
            // After these lookups the first request starts. Every view a callback may touch has
            // therefore been assigned before the response can arrive.
            mAlertActionDualRightTextView = mMainView.findViewById(R.id.activity_alert_action_dual_right_textview);

            // Load Service Content
            loadServiceContent();
        }

        return mMainView;
    }

    /**
     * Stops the rotation while the fragment is not in the foreground. onResume starts a new timer.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stop Life Advertisement Timer
        stopLifeAdvertisementTimer();
    }

    /**
     * Starts a new rotation timer. Its first tick comes 7000 ms later, so the first advertisement
     * stays on screen at least that long after each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Start Life Advertisement Timer
        startLifeAdvertisementTimer();
    }

    /**
     * Creates and schedules the timer only when none exists, so calling it twice does not start
     * two rotations. Passing true makes the Timer thread a daemon, so it does not keep the process
     * alive.
     */
    private void startLifeAdvertisementTimer() {
        if(mContentAdvertisementTimer == null) {
            mContentAdvertisementTimer = new Timer(true);
            if(mContentAdvertisementTimer != null) {
                // The first run is 7000 ms after scheduling and later runs follow every 7000 ms.
                // The task only posts its work to the UI thread.
                mContentAdvertisementTimer.schedule(new LifeAdvertisementTimerTask(), 7000, 7000);
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot accept new tasks. Clearing the field lets the next start
     * build a fresh timer instead of failing on the cancelled one.
     */
    private void stopLifeAdvertisementTimer() {
        if(mContentAdvertisementTimer != null) {
            // cancel stops future runs of the task. A tick already posted to the UI thread may
            // still run once.
            mContentAdvertisementTimer.cancel();
            mContentAdvertisementTimer = null;
        }
    }

    /**
     * Only the base implementation runs here. The timer is stopped in onPause, not here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    // Function - General
    private void loadServiceContent() {
        // Shows a loading dialog, clears the content array and requests fresh content. Its
        // callback parses the response, splits it and redraws the user interface. Without the
        // service instance it does nothing at all, and the current screen stays as it is.
        if(mLagoonaTVService == null)
            return;

        // Dismiss Progress Dialog
        if(mProgressDialog != null) {
            // Dismissing the old dialog first keeps dialogs from stacking when a reload is tapped
            // while a request is still running. The content array is then set to null, so only a
            // good response can fill it again.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Show Progress Dialog
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        // Reset
        mContentJSONArray = null;

        // Load Content
        mLagoonaTVService.requestLifeContent(new Callbacks.FinishedCallback() {
            // The callback always runs processContentJSONArray and reloadUserInterfaceObjects,
            // whether or not parsing succeeded. A failure therefore still updates the screen, in
            // that case to the reload alert.
            @Override
            public void finished(int code, String s) {
                // Dismiss Progress Dialog
                if(mProgressDialog != null) {
                    // The dialog is dismissed before any parsing, so it disappears whether the
                    // response is usable or not.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Parsing Data
                if(code == 0 && s != null) {
                    // The response must pass every gate: callback code 0, a non-null body, a
                    // result key equal to 0, a data object and a content array.
                    try {
                        // Example: the body {"result":0,"data":{"content":[…]}} fills
                        // mContentJSONArray. The body {"result":5} leaves it null, which leads to
                        // the alert.
                        JSONObject jsonObject = new JSONObject(s);
                        if(jsonObject != null) {
                            if(jsonObject.has("result") == true) {
                                int result = jsonObject.getInt("result");
                                if(result == 0) {
                                    if(jsonObject.has("data") == true) {
                                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                        if(jsonObjectData != null) {
                                            if(jsonObjectData.has("decoder") == true) {
                                                // decoder is replaced only when the key is present.
                                                // Without it, the value from an earlier response
                                                // stays.
                                                mContentDecoderJSONObject = jsonObjectData.getJSONObject("decoder");
                                            }

                                            if(jsonObjectData.has("content") == true) {
                                                // The content array is read after decoder. If it is
                                                // missing or not an array, mContentJSONArray stays
                                                // null.
                                                mContentJSONArray = jsonObjectData.getJSONArray("content");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error stops the parsing where it happened. Whatever fields were
                        // already set keep their values.
                        e.printStackTrace();
                    }
                }

                // Process Content JSON Array
                processContentJSONArray();

                // Reload User Interface Objects
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Walks the content array once and routes each entry by its unique_id. Two identifiers supply
     * the item_content arrays for the advertisements and the menu. Seven identifiers add their
     * whole entry to the service list, in response order. Unknown identifiers are ignored. A bad
     * entry throws inside its own try, so the remaining entries are still processed.
     */
    private void processContentJSONArray() {
        // Only the service list is cleared here. The advertisement and menu arrays keep their
        // previous values unless a matching entry replaces them.
        mLifeContentServiceJSONArray = null;
        if(mContentJSONArray != null) {
            // An empty content array skips the loop and leaves the service list null, so the list
            // shows no rows while the content layout is still displayed.
            if(mContentJSONArray.length() > 0) {
                for(int i=0; i < mContentJSONArray.length(); i++) {
                    try {
                        JSONObject jsonObject = mContentJSONArray.getJSONObject(i);
                        // Entries without unique_id are skipped. getString returns the value as
                        // text, so a numeric id becomes a string that matches no case.
                        if(jsonObject != null && jsonObject.has("unique_id") == true) {

                            String uniqueIdentifier = jsonObject.getString("unique_id");
                            if(uniqueIdentifier != null) {
                                switch(uniqueIdentifier) {
                                    // If two entries share this id, the later one wins, because
                                    // each match overwrites the field.
                                    case "EJ9uc4yl":
                                    {
                                        if(jsonObject.has("item_content") == true)
                                            mContentAdvertisementJSONArray = jsonObject.getJSONArray("item_content");
                                    } break;

                                    // The menu array follows the same rule: the last matching
                                    // entry with item_content wins.
                                    case "h84xLjPZ":
                                    {
                                        if(jsonObject.has("item_content") == true)
                                            mLifeContentMenuJSONArray = jsonObject.getJSONArray("item_content");
                                    } break;


                                    // For these seven ids the whole entry is kept, not only
                                    // item_content. The list rows need unique_id, item_name and
                                    // item_cell_type as well as item_content.
                                    case "br8lCYYn":
                                    case "wAty8mU6":
                                    case "zqElTKcJ":
                                    case "p95YUyDa":
                                    case "qoih76bl":
                                    case "e1O5vo94":
                                    case "RJRgMSn1":
                                    {
                                        // The list is created at the first match, so a response
                                        // with none of these ids leaves the field null rather than
                                        // an empty array.
                                        if(mLifeContentServiceJSONArray == null)
                                            mLifeContentServiceJSONArray = new JSONArray();

                                        if(mLifeContentServiceJSONArray != null)
                                            mLifeContentServiceJSONArray.put(jsonObject);
                                    } break;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Redraws the screen from the current fields. It resets the alert, chooses between content and
     * alert, then sizes and fills the advertisement area, the menu grid and the service list. It
     * returns early before onCreateView has produced a view. It is public and may be called from
     * outside the fragment.
     */
    public void reloadUserInterfaceObjects() {
        if(mMainView == null)
            return;

        // Access Alert Layout -> Reset
        if(mAlertLayout != null) {
            // Clears the titles and hides both button rows, so text or buttons from an earlier
            // error do not stay visible after a later reload.
            if(mAlertTitleTextView != null)
                mAlertTitleTextView.setText(null);
            if(mAlertContentTextView != null)
                mAlertContentTextView.setText(null);
            if(mAlertActionSingleLayout != null)
                mAlertActionSingleLayout.setVisibility(View.INVISIBLE);
            if(mAlertActionDualLayout != null)
                mAlertActionDualLayout.setVisibility(View.INVISIBLE);

            // Select mAlertLayout
            mAlertLayout.setVisibility(View.VISIBLE);
        }

        // Hidden Content Layout
        if(mContentLayout != null)
            mContentLayout.setVisibility(View.INVISIBLE);

        // Check Content JSON Array -> NULL
        if(mContentJSONArray == null) {
            // Select Alert Layout
            if(mContentLayout != null)
                mContentLayout.setVisibility(View.INVISIBLE);
            // The choice depends only on whether mContentJSONArray is null. A response with an
            // empty content array still shows the content layout.
            if(mAlertLayout != null)
                mAlertLayout.setVisibility(View.VISIBLE);

            // Config mAlertLayout
            // Set Single Layout Center Action -> Load Service Content
            mAlertViewSingleLayoutCenterAction = AlertView_Action_LoadServiceContent;
            // Set mAlertLayout's Data
            if(mAlertTitleTextView != null)
                mAlertTitleTextView.setText(Language.getString(mContext, R.string.dialog_title_errornetworkconnection));
            // These strings fill the alert when the content array is null. The single centre
            // button is labelled Reload and tagged to call loadServiceContent.
            if(mAlertContentTextView != null)
                mAlertContentTextView.setText(Language.getString(mContext, R.string.dialog_message_unabletoconnecttotheserver));
            // Select Layout To Display
            if(mAlertActionSingleLayout != null)
                mAlertActionSingleLayout.setVisibility(View.VISIBLE);
            if(mAlertActionSingleCenterTextView != null)
                mAlertActionSingleCenterTextView.setText(Language.getString(mContext, R.string.action_reload));
        } else {
            // Select Content Layout
            if(mContentLayout != null)
                mContentLayout.setVisibility(View.VISIBLE);
            // When content exists, the alert layout is hidden and the content layout shown.
            if(mAlertLayout != null)
                mAlertLayout.setVisibility(View.INVISIBLE);
        }

        // The inflater is only tested for null here. The code below does not use it.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if(inflater != null) {
            // Set Content Advertisement Play Index
            mContentAdvertisementPlayIndex = -1;

            // Set Content Advertisement Layout's Data
            if(mContentAdvertisementLayout != null) {
                // A pre-draw listener is used because the layout's measured width is known only
                // after measurement. The listener removes itself as soon as it runs, so it acts
                // once per reload. Returning true lets that frame draw.
                ViewTreeObserver viewTreeObserver = mContentAdvertisementLayout.getViewTreeObserver();
                if(viewTreeObserver != null) {
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if(mContentAdvertisementLayout.getViewTreeObserver() != null)
                                mContentAdvertisementLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                            // Checking Subscribe Advertisement JSON Array
                            if(mContentAdvertisementJSONArray != null && mContentAdvertisementJSONArray.length() > 0) {
                                // Advertisement Image Size Ratio = 20:9
                                ViewGroup.LayoutParams layoutParams = mContentAdvertisementLayout.getLayoutParams();
                                if(layoutParams != null) {
                                    // Height is width divided by 20/9, which keeps a 20:9 box.
                                    // Example: a measured width of 1080 gives 1080 / 2.222 = 486
                                    // px.
                                    layoutParams.height = (int) ((float) mContentAdvertisementLayout.getMeasuredWidth() / (20.0f / 9.0f));
                                    mContentAdvertisementLayout.setLayoutParams(layoutParams);
                                }
                            } else {
                                ViewGroup.LayoutParams layoutParams = mContentAdvertisementLayout.getLayoutParams();
                                if(layoutParams != null) {
                                    // With no advertisements the area collapses to height 0
                                    // instead of showing an empty box.
                                    layoutParams.height = 0;
                                    mContentAdvertisementLayout.setLayoutParams(layoutParams);
                                }
                            }

                            return true;
                        }
                    });
                }

                // The first advertisement is shown right away and the index moves from -1 to 0, so
                // clicks become active. Later images come from the timer.
                if(mContentAdvertisementJSONArray != null && mContentAdvertisementJSONArray.length() > 0) {
                    mContentAdvertisementPlayIndex = 0;
                    try {
                        // Only the image URL of the first entry is read here. A missing image or
                        // url key leaves the previous image in the view.
                        JSONObject jsonObject_0 = mContentAdvertisementJSONArray.getJSONObject(0);
                        if(jsonObject_0 != null && jsonObject_0.has("image") == true) {
                            JSONObject jsonObject_url = jsonObject_0.getJSONObject("image");
                            if(jsonObject_url != null && jsonObject_url.has("url") == true) {
                                if(mContentAdvertisementDisplayImageView != null) {
                                    // Glide loads the image asynchronously, bound to mContext, and
                                    // places it into the display view when it is ready.
                                    Glide.with(mContext).load(jsonObject_url.getString("url")).into(mContentAdvertisementDisplayImageView);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // Set Content Menu GridView's Data
            if(mContentMenuGridView != null) {
                // Reload Data
                if(mContentMenuGridViewDataAdapater != null)
                    mContentMenuGridViewDataAdapater.notifyDataSetChanged();

                // Request Layout
                mContentMenuGridView.requestLayout();

                // The grid height is set only when there are menu items. With none, its layout
                // parameters keep whatever height they had before.
                if(mLifeContentMenuJSONArray != null && mLifeContentMenuJSONArray.length() > 0) {
                    ViewTreeObserver viewTreeObserver = mContentMenuGridView.getViewTreeObserver();
                    if (mContentMenuGridView!= null) {
                        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Remove Pre Draw Listener
                                if (mContentMenuGridView.getViewTreeObserver() != null)
                                    mContentMenuGridView.getViewTreeObserver().removeOnPreDrawListener(this);

                                // Config GridView's Height
                                ViewGroup.LayoutParams layoutParams = mContentMenuGridView.getLayoutParams();
                                // The height starts at 0 and stays 0 when no child has been laid
                                // out yet, so an unmeasured grid collapses rather than keeping a
                                // stale height.
                                if (layoutParams != null) {
                                    layoutParams.height = 0;
                                    View sampleListItem = mContentMenuGridView.getChildAt(0);
                                    if (sampleListItem != null) {
                                        // Height is the number of rows, ceil(items / columns),
                                        // times the first child's measured height, plus 20 px.
                                        // Example: 7 items in 4 columns with 200 px cells gives
                                        // ceil(1.75) = 2 rows, so 2 × 200 + 20 = 420 px.
                                        layoutParams.height = (int) Math.ceil(((double)mLifeContentMenuJSONArray.length() / (double)mContentMenuGridView.getNumColumns())) * sampleListItem.getMeasuredHeight() + 20;
                                    }
                                    // Setting the computed height lets the grid show every row
                                    // inside the outer layout without scrolling on its own.
                                    mContentMenuGridView.setLayoutParams(layoutParams);
                                }

                                return true;
                            }
                        });
                    }
                }
            }

            // Set Content Service ListView's Data
            if(mContentServiceListView != null) {
                // Reload Data
                if(mContentServiceListViewDataAdapter != null)
                    mContentServiceListViewDataAdapter.notifyDataSetChanged();

                // Request Layout
                mContentServiceListView.requestLayout();

                // The adapter count is the size of mLifeContentServiceJSONArray, so zero service
                // entries skips the sizing.
                if(mContentServiceListViewDataAdapter != null && mContentServiceListViewDataAdapter.getCount() > 0) {
                    ViewTreeObserver viewTreeObserver = mContentServiceListView.getViewTreeObserver();
                    if (mContentServiceListView != null) {
                        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Remove Pre Draw Listener
                                if (mContentServiceListView.getViewTreeObserver() != null)
                                    mContentServiceListView.getViewTreeObserver().removeOnPreDrawListener(this);

                                // Config ListView's Height
                                ViewGroup.LayoutParams layoutParams = mContentServiceListView.getLayoutParams();
                                if (layoutParams != null) {
                                    layoutParams.height = 0;
                                    // The first visible child gives the row height. Without one,
                                    // the list is set to height 0.
                                    View sampleListItem = mContentServiceListView.getChildAt(0);
                                    if (sampleListItem != null) {
                                        // Each row is counted at the first child's height, with no
                                        // divider space because dividers were removed in
                                        // onCreateView. Example: 5 rows with a 300 px first row
                                        // gives 1500 px.
                                        layoutParams.height = mContentServiceListViewDataAdapter.getCount() * sampleListItem.getMeasuredHeight();
                                    }
                                    mContentServiceListView.setLayoutParams(layoutParams);
                                }

                                return true;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads the advertisement at the current play index. For item_target_open_style 1 it opens
     * item_target_link_url in the web browser activity. Any other style does nothing.
     */
    private void onContentAdvertisementClicked() {
        if(mContentAdvertisementJSONArray == null)
            return;
        if(mContentAdvertisementJSONArray.length() == 0)
            return;
        // The index must fall inside the array. It is -1 while no advertisement is shown.
        if(mContentAdvertisementPlayIndex < 0)
            return;
        // This upper bound also covers the time just after a reload replaced the list with a
        // shorter one, before the index is reset.
        if(mContentAdvertisementPlayIndex >= mContentAdvertisementJSONArray.length())
            return;

        // Process Action Selected By User
        try {
            // getJSONObject throws when the entry is not an object. The catch below turns that
            // into a click with no effect.
            JSONObject jsonObject = mContentAdvertisementJSONArray.getJSONObject(mContentAdvertisementPlayIndex);
            if(jsonObject != null) {
                if(jsonObject.has("item_target_open_style") == true) {
                    // getInt also accepts a numeric string such as "1". A non-numeric value throws
                    // and nothing opens.
                    int styleTag = jsonObject.getInt("item_target_open_style");
                    switch(styleTag) {
                        case 1:
                        {
                            if(jsonObject.has("item_target_link_url") == true) {
                                // getString throws when the value is absent. The has check before
                                // it is what separates "no link" from an error.
                                String url = jsonObject.getString("item_target_link_url");
                                if(url != null) {
                                    // Open Link
                                    String title = jsonObject.getString("item_name");
                                    // item_name is read with getString and no has check, so an
                                    // advertisement without a name throws before this call and
                                    // opens nothing.
                                    displayWebBrowserActivity(url, title);
                                }
                            }
                        } break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * position comes from the tag of the cell's background view. Style 0 shows a coming-soon
     * toast, style 1 opens the link the same way as an advertisement, and other styles do nothing.
     * A position at or beyond the menu length is ignored.
     */
    private void onContentMenuGridViewItemClicked(int position) {
        if(mLifeContentMenuJSONArray != null && position < mLifeContentMenuJSONArray.length()) {
            try {
                JSONObject jsonObject = mLifeContentMenuJSONArray.getJSONObject(position);
                if(jsonObject != null) {
                    if(jsonObject.has("item_target_open_style") == true) {
                        int styleTag = jsonObject.getInt("item_target_open_style");
                        switch(styleTag) {
                            case 0: {
                                // The toast uses the same string as displayServiceNotReadyToast,
                                // but with Toast.LENGTH_LONG.
                                displayComingSoonToast();
                            } break;

                            case 1:
                            {
                                if(jsonObject.has("item_target_link_url") == true) {
                                    String url = jsonObject.getString("item_target_link_url");
                                    if(url != null) {
                                        // Open Link
                                        String title = jsonObject.getString("item_name");
                                        // As with advertisements, a menu item without item_name
                                        // throws before this call and opens nothing.
                                        displayWebBrowserActivity(url, title);
                                    }
                                }
                            } break;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows a long toast with the coming-soon message from Language.
     */
    private void displayComingSoonToast() {
        Toast toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_LONG);
        if(toast != null)
            toast.show();
    }

    /**
     * Passes the URL and title in a Bundle under the Bundle_OpenURL and Bundle_Title keys, and
     * asks for the navigation bar to be hidden. It starts through the fragment's own
     * startActivity, so the fragment must be attached to an activity.
     */
    private void displayWebBrowserActivity(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(mContext, WebBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("Bundle_ShowNavigationBar", false);
        bundle.putString("Bundle_OpenURL", url);
        bundle.putString("Bundle_Title", title);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Runs the action only when the identifier is in the current service list. An identifier
     * missing from the latest response does nothing. The action runs once for each matching entry,
     * so a duplicated id runs it twice.
     */
    private void onServiceListSingleCellItemSelected(String uniqueIdentifier) {
        if(mLifeContentServiceJSONArray != null &&  mLifeContentServiceJSONArray.length() > 0) {
            for(int i=0; i < mLifeContentServiceJSONArray.length(); i++) {
                try {
                    JSONObject jsonObject = mLifeContentServiceJSONArray.getJSONObject(i);
                    // A matching entry is required before the switch below runs. The switch uses
                    // the passed identifier, which is equal to the entry's id at this point.
                    if (jsonObject != null && jsonObject.has("unique_id") == true && jsonObject.getString("unique_id").equals(uniqueIdentifier) == true) {
                        // Process Action Based on Unique Identifier
                        switch (uniqueIdentifier) {
                            case "br8lCYYn":
                            case "wAty8mU6":
                            {
                                // These two ids go through the login and age-permission flow in
                                // startService.
                                startService(uniqueIdentifier);
                            } break;

                            case "p95YUyDa":
                            case "qoih76bl":
                            case "e1O5vo94": {
                                // Three ids open the external app through startOneTVPlus.
                                startOneTVPlus();
                            } break;

                            case "zqElTKcJ": {
                                // zqElTKcJ opens a content list activity named after the entry's
                                // item_name.
                                displayLifeFragmentContentListActivity(uniqueIdentifier);
                            } break;

                            case "RJRgMSn1":
                                // RJRgMSn1 opens the online education browser activity.
                                startLifeOnlineEducationActivity();
                                break;
                        }
                    }
                }catch (Exception e) {
                            // A JSON error on one entry is printed, and the loop goes on to the
                            // next entry.
                            e.printStackTrace();
                }
                }
            }

    }

    /**
     * Both arguments are ignored. Every multi-cell sub-item tap opens the external app.
     */
    private void onServiceListMultiCellItemSelected(String menuType, int index) {
        startOneTVPlus();
    }

    /**
     * Starts the video player with the URL under Bundle_DirectPlayVideoURL. A null URL returns
     * without starting anything.
     */
    private void displayVideoPlayerActivity(String urlString) {
        if(urlString == null)
            return;

        Intent intent = new Intent();
        intent.setClass(mContext, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Bundle_DirectPlayVideoURL", urlString);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Finds the display name by scanning the service list for the identifier. With duplicates, the
     * last entry that has an item_name wins. When no name is found, no activity is started.
     */
    private void displayLifeFragmentContentListActivity(String serviceUniqueIdentifier) {
        String serviceNameString = null;
        if(mLifeContentServiceJSONArray != null && mLifeContentServiceJSONArray.length() > 0) {
            for(int i=0; i < mLifeContentServiceJSONArray.length(); i++) {
                try {
                    JSONObject jsonObject = mLifeContentServiceJSONArray.getJSONObject(i);
                    if(jsonObject != null && jsonObject.has("unique_id") == true && jsonObject.getString("unique_id").equals(serviceUniqueIdentifier) == true) {
                        if(jsonObject.has("item_name") == true)
                            serviceNameString = jsonObject.getString("item_name");
                    }
                }catch (Exception e) {

                }
            }
        }

        // Both the identifier and a found name are required. An entry without item_name therefore
        // makes the header or row tap do nothing.
        if(serviceUniqueIdentifier == null || serviceNameString == null)
            return;

        Intent intent = new Intent();
        intent.setClass(mContext, LifeFragmentContentListActivity.class);
        Bundle bundle = new Bundle();
        // The list activity receives both the identifier and the name in its Bundle.
        bundle.putString("Bundle_ServiceUniqueIdentifier", serviceUniqueIdentifier);
        bundle.putString("Bundle_ServiceName", serviceNameString);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Scans the service list until it finds one of the two gated ids. It then checks the login and
     * starts the permission request for the passed identifier, and returns so that only one
     * request is made. If neither id is in the list, nothing happens.
     */
    private void startService(String serviceUniqueIdentifier) {
        if(mLifeContentServiceJSONArray != null && mLifeContentServiceJSONArray.length() > 0) {
            for(int i=0; i < mLifeContentServiceJSONArray.length(); i++) {
                try {
                    JSONObject jsonObject = mLifeContentServiceJSONArray.getJSONObject(i);
                    if(jsonObject != null && jsonObject.has("unique_id") == true) {
                        // Variable
                        String uniqueIdentifier = jsonObject.getString("unique_id");
                        if(uniqueIdentifier != null) {
                            switch(uniqueIdentifier) {
                                case "wAty8mU6":
                                case "br8lCYYn":
                                {
                                    // A user who is not logged in gets the login prompt, and the
                                    // permission request is not sent.
                                    if(checkAccountLogin() == false) {
                                        displayNotLoggedInAlertDialog();
                                        return;
                                    }

                                    // Request Start Service Process With Age18 Permission Check
                                    requestStartServiceWithAge18PermissionCheck(serviceUniqueIdentifier);
                                    // Returning here keeps later entries from starting another
                                    // request and another progress dialog.
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns true only when an account manager exists, it has an active account, and that account
     * reports that it is logged in. Any missing piece gives false.
     */
    private boolean checkAccountLogin() {
        // Variable
        AccountManager accountManager = null;
        Account account = null;
        boolean loggedInState = false;

        // Get Account Manager
        accountManager = AccountManager.getInstance(mContext);
        if(accountManager != null) {
            // Get Active Account
            account = accountManager.activeAccount();
            if(account != null) {
                // Get Login State
                loggedInState = account.isLoggedIn();
            }
        }

        // Return
        return loggedInState;
    }

    /**
     * The positive button opens the login activity. The negative button has a null listener, so it
     * only closes the dialog.
     */
    private void displayNotLoggedInAlertDialog() {
        // Variable
        AlertDialog.Builder builder = null;
        AlertDialog alertDialog = null;

        // New Login Alert Dialog
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_needtologin));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startLoginActivity();
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), null);
        alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * Starts the login activity through the fragment. It is public and is also reached from the
     * not-logged-in dialog.
     */
    public void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled with the back key or by touching outside, so it closes only
     * through one of its two buttons. The exit button just dismisses it.
     */
    private void displayAge18Warning(String serviceUniqueIdentifier) {
        // Variable
        AlertDialog.Builder builder = null;
        AlertDialog alertDialog = null;

        // Age18 Warning Dialog
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_warning));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_over18));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch(serviceUniqueIdentifier) {
                    case "wAty8mU6":
                    case "br8lCYYn": {
                                           } break;
                }
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_exit), null);
        alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * Shown when the server reports age18_permission 0. It cannot be cancelled, and its only
     * button dismisses it.
     */
    private void displayAge18NotAllowWarning() {
        // Variable
        AlertDialog.Builder builder = null;
        AlertDialog alertDialog = null;

        // Age18 Not Allowed Warning Dialog
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_warning));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_over18));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * Asks the active account for its age permission and acts on the answer. Code -3110, or result
     * -3110, opens the profile prompt. Result 0 with age18_permission 0 shows the not-allowed
     * warning. Permission 1 opens the entertainment activity, but only br8lCYYn has an action.
     * With no active account it returns without any dialog.
     */
    private void requestStartServiceWithAge18PermissionCheck(String serviceUniqueIdentifier) {
        // Variable
        AccountManager accountManager;
        Account account = null;

        // Get Account Manager
        accountManager = AccountManager.getInstance(mContext);
        if(accountManager != null) {
            // Get Active Account
            account = accountManager.activeAccount();
        }
        if(account == null)
            return;

        // Dismiss Progress Dialog
        if(mProgressDialog != null) {
            // Any earlier dialog, such as one from a content load still running, is replaced by
            // the authenticating dialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Show Progress Dialog
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_authenticating));

        account.requestAge18Permission(new Callbacks.FinishedCallback() {
            @Override
            public void finished(int i, String s) {
                // Dismiss Progress Dialog
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Log Response Code
                Log.e("R","code = "+i);

                // -3110 is checked both as the callback code and as the result inside the body, so
                // it opens the profile prompt from either place.
                if(i == -3110) {
                    // Display Profile Not Set Up Dialog
                    displayProfileNotSetUpAlertDialog();
                } else {
                    // Parsing
                    if(i == 0 && s != null) {
                        // Parsing goes on only for callback code 0 and a non-null body. Other
                        // codes close the dialog and do nothing more.
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if(jsonObject != null) {
                                if(jsonObject.has("result") == true) {
                                    int result = jsonObject.getInt("result");
                                    // Results other than -3110 and 0 are ignored without any
                                    // message.
                                    switch(result) {
                                        case -3110:
                                        {
                                            // Display Profile Not Set Up Alert Dialog
                                            displayProfileNotSetUpAlertDialog();
                                        } break;

                                        case 0:
                                        {
                                            if(jsonObject.has("data") == true) {
                                                JSONObject jsonObject_2 = jsonObject.getJSONObject("data");
                                                if(jsonObject_2 != null) {
                                                    if(jsonObject_2.has("age18_permission") == true) {
                                                        // getInt here throws for a non-numeric value. The
                                                        // catch then prints the error, and no dialog or
                                                        // activity follows.
                                                        int age18Permission = jsonObject_2.getInt("age18_permission");
                                                        switch(age18Permission) {
                                                            // No Allow
                                                            case 0:
                                                            {
                                                                displayAge18NotAllowWarning();
                                                            } break;

                                                            // Allow
                                                            case 1:
                                                            {
                                                                // Only br8lCYYn has an action when permission is
                                                                // granted. A granted permission for any other id
                                                                // does nothing.
                                                                switch(serviceUniqueIdentifier) {
                                                                    case "br8lCYYn":
                                                                    {
                                                                        startEntertainmentCityActivity();
                                                                    } break;
                                                                }
                                                            } break;
                                                        }
                                                    }
                                                }
                                            }
                                        } break;
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Tells the user that the profile is not set up yet. It cannot be cancelled. OK opens the
     * account activity, and Cancel only closes the dialog.
     */
    private void displayProfileNotSetUpAlertDialog() {
        // Variable
        AlertDialog.Builder builder = null;
        AlertDialog alertDialog = null;

        // Alert Dialog
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_yourprofileisnotsetupyet));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Start Account Activity
                startAccountActivity();
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), null);
        alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * Starts the account activity through mContext rather than through the fragment.
     */
    private void startAccountActivity() {
        // Variable
        Intent intent = null;

        // Start Account Activity
        intent = new Intent();
        intent.setClass(mContext, AccountActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Shows the coming-soon message for Toast.LENGTH_SHORT, not the long duration used for menu
     * items.
     */
    private void displayServiceNotReadyToast() {
        // Variable
        Toast toast = null;
        toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);
        if(toast != null)
            toast.show();
    }

    /**
     * Starts the entertainment activity through mContext. It is reached only after age permission
     * 1 for br8lCYYn.
     */
    private void startEntertainmentCityActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, EntertainmentCityActivity.class);
        mContext.startActivity(intent);
    }

    private void displayLiveTelevisionActivity() {
    }

    /**
     * An error dialog that cannot be cancelled and has a single OK button.
     */
    private void displayUnableToStartVideoServiceErrorAlertDialog() {
        // Variable
        AlertDialog.Builder builder = null;
        AlertDialog alertDialog = null;

        // Error Dialog
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_unable_to_start_video_service));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * The global activity is the Intent's context for the class, and mContext starts it.
     */
    private void startLifeOnlineEducationActivity() {
        Intent intent = new Intent();
        intent.setClass(MainFragmentActivity.gActivity, LifeOnlineEducationWebBrowserActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Launches the installed package when there is one. Otherwise it opens the store listing
     * through the market scheme. When no app handles that scheme, ActivityNotFoundException leads
     * to the store's web page for the same package id instead.
     */
    private void startOneTVPlus() {
        String packageString = "kh.com.onetv";
        if(Utility.isPackageInstalled(mContext, packageString) == true) {
            Utility.startExternalApp(mContext, packageString);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageString)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageString)));
            }
        }
    }

    // Data Adapter - LifeFragmentContentMenuGridViewDataAdapter
    private class LifeFragmentContentMenuGridViewDataAdapter extends BaseAdapter {
        // Variable
        private Context mContext = null;
        /**
         * Grid adapter with one view type. Its count follows mLifeContentMenuJSONArray. getItem
         * and getItemId return fixed placeholders, because clicks use the position stored in each
         * cell's tag instead.
         */
        private LayoutInflater mLayoutInflater;

        // Method
        public LifeFragmentContentMenuGridViewDataAdapter(Context context) {
            // This field hides the fragment's mContext inside the adapter. Both come from the same
            // inflated view's context.
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // The count is 0 while the menu array is null, so the grid is empty before the first
            // response.
            int count = 0;

            if(mLifeContentMenuJSONArray != null)
                count = mLifeContentMenuJSONArray.length();

            return count;
        }

        @Override
        public Object getItem(int i) {
            // Nothing in this fragment reads items through the adapter, so null is returned.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Reuses convertView through a holder kept in its tag. The click listener is set only
         * once, when the view is created, and the position tag is updated on every bind. A
         * recycled cell therefore opens the item it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Variable
            LifeFragmentContentMenuGridViewItem lifeFragmentContentMenuGridViewItem = null;

            // Checking View -> We Create a New One
            if(convertView == null) {
                lifeFragmentContentMenuGridViewItem = new LifeFragmentContentMenuGridViewItem();
                // Inflated with a null parent, so the root's layout parameters come from the
                // GridView when the cell is added.
                convertView = mLayoutInflater.inflate(R.layout.life_fragment_content_listview_item_menu_subitem, null);
                if(convertView != null) {
                    lifeFragmentContentMenuGridViewItem.mBackgroundImageView = convertView.findViewById(R.id.life_fragment_content_listview_item_menu_subitem_background_imageview);
                    if(lifeFragmentContentMenuGridViewItem.mBackgroundImageView != null) {
                        lifeFragmentContentMenuGridViewItem.mBackgroundImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(view != null) {
                                    // The tag is the Integer position set during binding. A null
                                    // tag means the cell was never bound, and the click is
                                    // ignored.
                                    Integer integer = (Integer) view.getTag();
                                    if(integer != null)
                                        onContentMenuGridViewItemClicked(integer);
                                }
                            }
                        });
                    }
                    lifeFragmentContentMenuGridViewItem.mIconImageView = convertView.findViewById(R.id.life_fragment_content_listview_item_menu_subitem_icon_imageview);
                    lifeFragmentContentMenuGridViewItem.mTitleTextView = convertView.findViewById(R.id.life_fragment_content_listview_item_menu_subitem_title_textview);
                    convertView.setTag(lifeFragmentContentMenuGridViewItem);
                }
            } else {
                lifeFragmentContentMenuGridViewItem = (LifeFragmentContentMenuGridViewItem) convertView.getTag();
            }

            // Initialize Each Subviews in LifeFragmentContentMenuGridViewItem
            if(lifeFragmentContentMenuGridViewItem != null) {
                // The position is refreshed on every bind. This is what keeps the shared listener
                // pointed at the right menu item.
                if(lifeFragmentContentMenuGridViewItem.mBackgroundImageView != null)
                    lifeFragmentContentMenuGridViewItem.mBackgroundImageView.setTag(position);

                if(mLifeContentMenuJSONArray != null) {
                    try {
                        // getJSONObject throws for a position outside the array or for a
                        // non-object entry. The catch leaves the cell as it was.
                        JSONObject jsonObject = mLifeContentMenuJSONArray.getJSONObject(position);
                        if(jsonObject != null) {
                            if(jsonObject.has("image") == true) {
                                JSONObject jsonObject_icon = jsonObject.getJSONObject("image");
                                if(jsonObject_icon != null) {
                                    if(lifeFragmentContentMenuGridViewItem.mIconImageView != null) {
                                        // Without an image url, the icon is left as the recycled
                                        // view had it.
                                        if(jsonObject_icon.has("url") == true)
                                            Glide.with(mContext).load(jsonObject_icon.getString("url")).into(lifeFragmentContentMenuGridViewItem.mIconImageView);
                                    }
                                }
                            }

                            if(lifeFragmentContentMenuGridViewItem.mTitleTextView != null) {
                                // Without an item_name, the title is left as the recycled view had
                                // it.
                                if(jsonObject.has("item_name") == true)
                                    lifeFragmentContentMenuGridViewItem.mTitleTextView.setText(jsonObject.getString("item_name"));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

            return convertView;
        }
    }

    // Data Model - LifeFragmentContentMenuGridViewItem
    private class LifeFragmentContentMenuGridViewItem {
        /**
         * Holder for one grid cell's views, kept in the cell's tag so that findViewById runs only
         * once per created view.
         */
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;
    }

    // Data Adapter - LifeFragmentContentSeviceListViewDataAdapter
    private class LifeFragmentContentSeviceListViewDataAdapter extends BaseAdapter {
        // Variable
        private Context mContext = null;
        /**
         * List adapter with three view types. Type 1 rows show a single localized image. Type 2
         * rows show a header with a title, an optional More label and a strip of sub-items. Type 0
         * rows return the recycled view or an empty View.
         */
        private LayoutInflater mLayoutInflater;

        // Method
        public LifeFragmentContentSeviceListViewDataAdapter(Context context) {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            int count = 0;

            // The count is 0 while the service list is null, so no rows are shown.
            if(mLifeContentServiceJSONArray != null)
                count = mLifeContentServiceJSONArray.length();

            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // The ListView needs every value from getItemViewType to be below this count.
            // getItemViewType only returns 0, 1 or 2, so 3 covers them all.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // item_cell_type selects the row layout: 1 is a single image cell, 2 is a header plus
            // sub-items. A missing, non-numeric or unknown value gives type 0.
            int itemType = 0;

            // Example: item_cell_type 2 gives 2, while 5 falls through to 0 below. The string
            // "abc" makes getInt throw, so the type stays 0.
            if(mLifeContentServiceJSONArray != null && position < mLifeContentServiceJSONArray.length()) {
                try {
                    JSONObject jsonObject = mLifeContentServiceJSONArray.getJSONObject(position);
                    if(jsonObject != null && jsonObject.has("item_cell_type") == true) {
                        itemType = jsonObject.getInt("item_cell_type");
                    }
                } catch (Exception e) {

                }
            }

            if(itemType != 1 && itemType != 2)
                itemType = 0;

            return itemType;
        }

        /**
         * Fills a row according to its view type. The ListView passes a convertView of the same
         * type, so the cast of each holder matches that view type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Variable
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // Get View Type Of Item View
            int viewType = getItemViewType(position);

            // The ListView hands back recycled views by view type. Each case can therefore read
            // its own holder type from the tag.
            switch(viewType) {
                case 1: {
                    // Variable
                    LifeFragmentContentServiceListViewItemSingle lifeFragmentContentServiceListViewItemSingle = null;

                    // Checking View -> We Create a New One
                    if(convertView == null) {
                        // A new type 1 row gets its touch listener once. The listener finds its
                        // service id through the content layout's tag, which is updated on each
                        // bind.
                        lifeFragmentContentServiceListViewItemSingle = new LifeFragmentContentServiceListViewItemSingle();
                        convertView = mLayoutInflater.inflate(R.layout.life_fragment_content_listview_item_service_single_cell, null);
                        if(convertView != null) {
                            lifeFragmentContentServiceListViewItemSingle.mContentLayout = convertView.findViewById(R.id.life_fragment_content_listview_item_service_single_cell_content_layout);
                            if(lifeFragmentContentServiceListViewItemSingle.mContentLayout != null) {
                                // The listener reads the tag at event time, not when it was set,
                                // so a recycled row dispatches for the service it now shows. The
                                // row is highlighted on down and made transparent on up or cancel.
                                lifeFragmentContentServiceListViewItemSingle.mContentLayout.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        // Variable
                                        String serviceUniqueIdentifier = (String) view.getTag();

                                        int action = motionEvent.getAction();
                                        switch(action) {
                                            case MotionEvent.ACTION_DOWN: {
                                                view.setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                            } break;

                                            case MotionEvent.ACTION_UP: {
                                                view.setBackgroundColor(Color.TRANSPARENT);
                                                if(UserInterfaceUtility.isTouchedUpInside(view, motionEvent) == true) {
                                                    // Only these seven ids are forwarded. Any other tag
                                                    // is consumed without any action.
                                                    switch(serviceUniqueIdentifier) {
                                                        case "e1O5vo94":
                                                        case "p95YUyDa":
                                                        case "qoih76bl":
                                                        case "wAty8mU6":
                                                        case "br8lCYYn":
                                                        case "zqElTKcJ":
                                                        case "RJRgMSn1": {
                                                            onServiceListSingleCellItemSelected(serviceUniqueIdentifier);
                                                        } break;
                                                    }
                                                }
                                            } break;

                                            case MotionEvent.ACTION_CANCEL:
                                            case MotionEvent.ACTION_OUTSIDE:
                                                view.setBackgroundColor(Color.TRANSPARENT);
                                                break;
                                        }
                                        // Consuming the event ensures ACTION_UP reaches this
                                        // listener after ACTION_DOWN.
                                        return true;
                                    }
                                });
                            }
                            // The image view is stored in the holder. Its drawable is picked on
                            // each bind from the service id and the current language.
                            lifeFragmentContentServiceListViewItemSingle.mContentImageView = convertView.findViewById(R.id.life_fragment_content_listview_item_service_single_cell_content_imageview);
                            convertView.setTag(lifeFragmentContentServiceListViewItemSingle);
                        }
                    } else {
                        lifeFragmentContentServiceListViewItemSingle = (LifeFragmentContentServiceListViewItemSingle) convertView.getTag();
                    }

                    // Set Data
                    if(lifeFragmentContentServiceListViewItemSingle != null) {
                        if(mLifeContentServiceJSONArray != null) {
                            try {
                                // The row position indexes the same list that getCount and
                                // getItemViewType read. All three agree as long as the list does
                                // not change between notifyDataSetChanged calls.
                                JSONObject jsonObject = mLifeContentServiceJSONArray.getJSONObject(position);
                                if(jsonObject != null && jsonObject.has("unique_id") == true) {
                                    String serviceUniqueIdentifier = jsonObject.getString("unique_id");
                                    if(serviceUniqueIdentifier != null) {
                                        if(lifeFragmentContentServiceListViewItemSingle.mContentLayout != null)
                                            lifeFragmentContentServiceListViewItemSingle.mContentLayout.setTag(serviceUniqueIdentifier);

                                        // Language: 1107 = Khmer, 1028 / 2052 = Chinese, others = English
                                        if(lifeFragmentContentServiceListViewItemSingle.mContentImageView != null) {
                                            // Five ids get a localized drawable. Any other id,
                                            // including the two gated services when shown as
                                            // single rows, leaves the recycled image in place.
                                            // Java matches each case label no matter where default
                                            // appears in the switch, so listing default first does
                                            // not hide 1107, 2052 or 1028.
                                            switch (serviceUniqueIdentifier) {
                                                case "e1O5vo94":
                                                {
                                                    // Language.getCurrentLanguage is called again for
                                                    // each row, so a language change shows up on the
                                                    // next bind.
                                                    switch(Language.getCurrentLanguage(mContext)) {
                                                        default:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_video_english));
                                                        } break;

                                                        case 1107:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_video_khmer));
                                                        } break;

                                                        case 2052:
                                                        case 1028:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_video_china));
                                                        } break;
                                                    }
                                                } break;

                                                case "br8lCYYn":
                                                {
                                                    switch(Language.getCurrentLanguage(mContext)) {
                                                        default:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_online_entertainment_english));
                                                        } break;

                                                        case 1107:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_online_entertainment_khmer));
                                                        } break;

                                                        case 2052:
                                                        case 1028:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_online_entertainment_china));
                                                        } break;
                                                    }
                                                } break;

                                                case "p95YUyDa":
                                                {
                                                    switch(Language.getCurrentLanguage(mContext)) {
                                                        default:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_television_english));
                                                        } break;

                                                        case 1107:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_television_khmer));
                                                        } break;

                                                        case 2052:
                                                        case 1028:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_television_china));
                                                        } break;
                                                    }
                                                } break;

                                                case "qoih76bl":
                                                {
                                                    switch(Language.getCurrentLanguage(mContext)) {
                                                        default:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_traffic_english));
                                                        } break;

                                                        case 1107:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_traffic_khmer));
                                                        } break;

                                                        case 2052:
                                                        case 1028:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_traffic_china));
                                                        } break;
                                                    }
                                                    } break;
                                                case "RJRgMSn1":
                                                {
                                                    switch(Language.getCurrentLanguage(mContext)) {
                                                        default:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_education_english));
                                                        } break;

                                                        case 1107:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_education_khmer));
                                                        } break;

                                                        case 2052:
                                                        case 1028:
                                                        {
                                                            lifeFragmentContentServiceListViewItemSingle.mContentImageView.setImageDrawable(mContext.getDrawable(R.mipmap.service_live_education_china));
                                                        } break;
                                                    }
                                                } break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                } break;

                // Type 2 rows rebuild their sub-item strip on every bind. The old children are
                // removed and a new view is inflated for each entry of item_content.
                case 2: {
                    // Variable
                    LifeFragmentContentServiceListViewItemMultiple lifeFragmentContentServiceListViewItemMultiple = null;

                    // Checking View -> We Create a New One
                    if(convertView == null) {
                        // The holder keeps the header, title, More label and content strip. Only
                        // the header gets a listener, and only for ids that show More.
                        lifeFragmentContentServiceListViewItemMultiple = new LifeFragmentContentServiceListViewItemMultiple();
                        convertView = mLayoutInflater.inflate(R.layout.life_fragment_content_listview_item_service_multi_cell, null);
                        if(convertView != null) {
                            lifeFragmentContentServiceListViewItemMultiple.mHeaderLayout = convertView.findViewById(R.id.life_fragment_content_listview_item_service_multi_cell_header_layout);
                            lifeFragmentContentServiceListViewItemMultiple.mTitleTextView = convertView.findViewById(R.id.life_fragment_content_listview_item_service_multi_cell_title_textview);
                            lifeFragmentContentServiceListViewItemMultiple.mMoreTextView = convertView.findViewById(R.id.life_fragment_content_listview_item_service_multi_cell_more_textview);
                            lifeFragmentContentServiceListViewItemMultiple.mContentLayout = convertView.findViewById(R.id.life_fragment_content_listview_item_service_multi_cell_content_layout);
                            convertView.setTag(lifeFragmentContentServiceListViewItemMultiple);
                        }
                    } else {
                        lifeFragmentContentServiceListViewItemMultiple = (LifeFragmentContentServiceListViewItemMultiple) convertView.getTag();
                    }

                    // Set Data
                    if(lifeFragmentContentServiceListViewItemMultiple != null) {
                        // Clearing the strip before adding keeps a recycled row from showing the
                        // sub-items of its earlier position next to the new ones.
                        if(lifeFragmentContentServiceListViewItemMultiple.mContentLayout != null) {
                            // Remove All Content View
                            if(lifeFragmentContentServiceListViewItemMultiple.mContentLayout.getChildCount() > 0)
                                lifeFragmentContentServiceListViewItemMultiple.mContentLayout.removeAllViews();

                            if(mLifeContentServiceJSONArray != null) {
                                try {
                                    JSONObject jsonObject = mLifeContentServiceJSONArray.getJSONObject(position);
                                    if(jsonObject != null) {
                                        // Variable
                                        String serviceUniqueIdentifier = null;
                                        String serviceName = null;

                                        // Get Service Unique Identifier
                                        if(jsonObject.has("unique_id") == true)
                                            serviceUniqueIdentifier = jsonObject.getString("unique_id");

                                        // Get Service Name
                                        if(jsonObject.has("item_name") == true) {
                                            // The title is set only when item_name exists.
                                            // Otherwise the recycled title text stays.
                                            serviceName = jsonObject.getString("item_name");
                                            if(lifeFragmentContentServiceListViewItemMultiple.mTitleTextView != null)
                                                lifeFragmentContentServiceListViewItemMultiple.mTitleTextView.setText(serviceName);
                                        }

                                        // Read Cell Type (throws if it is not a number)
                                        if(jsonObject.has("item_cell_type") == true)
                                            jsonObject.getInt("item_cell_type");

                                        // The More label is set for five ids and is null for all
                                        // others. setText(null) clears the label, so a recycled
                                        // row never shows a stale More.
                                        if(lifeFragmentContentServiceListViewItemMultiple.mMoreTextView != null) {
                                            String modeName = null;
                                            if(serviceUniqueIdentifier != null) {
                                                    // Only these ids mark the header as tappable. The
                                                    // header's tag holds the id for the touch handler.
                                                    boolean serviceChecking = false;
                                                    switch(serviceUniqueIdentifier) {
                                                        case "e1O5vo94":
                                                        case "p95YUyDa":
                                                        case "qoih76bl":
                                                        case "zqElTKcJ":
                                                        case "RJRgMSn1":
                                                        {
                                                            serviceChecking = true;
                                                        } break;
                                                    }

                                                    if(serviceChecking == true) {
                                                        modeName = Language.getString(mContext, R.string.action_more);

                                                        if (lifeFragmentContentServiceListViewItemMultiple.mHeaderLayout != null) {
                                                            lifeFragmentContentServiceListViewItemMultiple.mHeaderLayout.setTag(serviceUniqueIdentifier);
                                                            // Each bind of a matching row attaches a new
                                                            // listener, which replaces the one a recycled header
                                                            // had. The press look is a yellow background with
                                                            // black text. Release or cancel restores the
                                                            // gradient background and white text.
                                                            lifeFragmentContentServiceListViewItemMultiple.mHeaderLayout.setOnTouchListener(new View.OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                                                    // Variable
                                                                    TextView titleTextView = null;
                                                                    TextView moreTextView = null;
                                                                    String tagString = null;

                                                                    // Get Tag String Of The Layout
                                                                    if(view != null) {
                                                                        // findViewById on the header searches only the
                                                                        // header and its children, so these are the title
                                                                        // and More views of this row.
                                                                        tagString = (String) view.getTag();
                                                                        titleTextView = view.findViewById(R.id.life_fragment_content_listview_item_service_multi_cell_title_textview);
                                                                        moreTextView = view.findViewById(R.id.life_fragment_content_listview_item_service_multi_cell_more_textview);
                                                                    }

                                                                    // Handle Touch Event
                                                                    int motionEventAction = motionEvent.getAction();
                                                                    switch(motionEventAction) {
                                                                        case MotionEvent.ACTION_DOWN: {
                                                                            view.setBackgroundColor(Color.YELLOW);
                                                                            if(titleTextView != null)
                                                                                titleTextView.setTextColor(Color.BLACK);
                                                                            if(moreTextView != null)
                                                                                moreTextView.setTextColor(Color.BLACK);
                                                                        } break;

                                                                        case MotionEvent.ACTION_UP: {
                                                                            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gradient_horizontal_separator_line));
                                                                            if(titleTextView != null)
                                                                                titleTextView.setTextColor(Color.WHITE);
                                                                            if(moreTextView != null)
                                                                                moreTextView.setTextColor(Color.WHITE);
                                                                            if(tagString != null) {
                                                                                // Three ids open the content list named after their
                                                                                // entry. p95YUyDa calls
                                                                                // displayLiveTelevisionActivity. Any other tag does
                                                                                // nothing on release.
                                                                                switch(tagString) {
                                                                                    case "qoih76bl":
                                                                                    case "e1O5vo94":
                                                                                    case "zqElTKcJ":
                                                                                    {
                                                                                        displayLifeFragmentContentListActivity(tagString);
                                                                                    } break;

                                                                                    case "p95YUyDa":
                                                                                    {
                                                                                        displayLiveTelevisionActivity();
                                                                                    } break;
                                                                                }
                                                                            }
                                                                        } break;


                                                                        case MotionEvent.ACTION_CANCEL:
                                                                        case MotionEvent.ACTION_OUTSIDE: {
                                                                            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gradient_horizontal_separator_line));
                                                                            if(titleTextView != null)
                                                                                titleTextView.setTextColor(Color.WHITE);
                                                                            if(moreTextView != null)
                                                                                moreTextView.setTextColor(Color.WHITE);
                                                                        } break;
                                                                    }
                                                                    return true;
                                                                }
                                                            });
                                                        }

                                                    }
                                            }
                                            lifeFragmentContentServiceListViewItemMultiple.mMoreTextView.setText(modeName);
                                        }

                                        // Get Service's Menu Items
                                        if(jsonObject.has("item_content") == true) {
                                            // A missing or empty item_content leaves the strip
                                            // empty after the clear above.
                                            JSONArray jsonArray = jsonObject.getJSONArray("item_content");
                                            if(jsonArray != null && jsonArray.length() > 0) {
                                                for(int i=0; i < jsonArray.length(); i++) {
                                                    try {
                                                        JSONObject jsonObject_2 = jsonArray.getJSONObject(i);
                                                        if(jsonObject_2 != null) {
                                                            if(inflater != null) {
                                                                // Sub-item views are inflated new on each bind and
                                                                // never recycled, so the cost grows with the number
                                                                // of sub-items.
                                                                View contentLayout = inflater.inflate(R.layout.life_fragment_content_listview_item_service_subitem_multi_cell, null);
                                                                if(contentLayout != null) {
                                                                    LinearLayout serviceItemLayout = contentLayout.findViewById(R.id.life_fragment_content_listview_item_service_subitem_multi_cell_layout);
                                                                    if(serviceItemLayout != null) {
                                                                        // The tag joins the id and the index, for example
                                                                        // "qoih76bl,3". If the id is null, string
                                                                        // concatenation gives "null,3", and "null" matches
                                                                        // no case on release.
                                                                        serviceItemLayout.setTag(serviceUniqueIdentifier + "," + i);
                                                                        serviceItemLayout.setOnTouchListener(new View.OnTouchListener() {
                                                                            @Override
                                                                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                                                                // Variable
                                                                                String serviceUniqueIdentifier = null;
                                                                                int serviceCellIndex = -1;

                                                                                // Get Tag String Of The Layout
                                                                                if(view != null && view.getTag() != null) {
                                                                                    String tagString = (String) view.getTag();
                                                                                    // split(",") gives exactly two parts only when the
                                                                                    // id contains no comma. Otherwise the index stays
                                                                                    // -1, and the release check below ignores the tap.
                                                                                    String[] components = tagString.split(",");
                                                                                    if(components != null && components.length == 2) {
                                                                                        serviceUniqueIdentifier = components[0];
                                                                                        // The index part was written by the loop, so it is
                                                                                        // always a non-negative number that Integer.valueOf
                                                                                        // can parse.
                                                                                        serviceCellIndex = Integer.valueOf(components[1]);
                                                                                    }
                                                                                }

                                                                                // Handle Touch Event
                                                                                int motionEventAction = motionEvent.getAction();
                                                                                switch(motionEventAction) {
                                                                                    case MotionEvent.ACTION_DOWN: {
                                                                                        view.setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                                                                    } break;

                                                                                    case MotionEvent.ACTION_UP: {
                                                                                        view.setBackgroundColor(Color.TRANSPARENT);
                                                                                        // Both parts must be valid. Four ids are then
                                                                                        // forwarded, and onServiceListMultiCellItemSelected
                                                                                        // ignores both values.
                                                                                        if(serviceUniqueIdentifier != null && serviceCellIndex >= 0) {
                                                                                            switch (serviceUniqueIdentifier) {
                                                                                                case "e1O5vo94":
                                                                                                case "p95YUyDa":
                                                                                                case "qoih76bl":
                                                                                                case "zqElTKcJ":
                                                                                                {
                                                                                                    onServiceListMultiCellItemSelected(serviceUniqueIdentifier, serviceCellIndex);
                                                                                                } break;
                                                                                            }
                                                                                        }
                                                                                    } break;


                                                                                    case MotionEvent.ACTION_CANCEL:
                                                                                    case MotionEvent.ACTION_OUTSIDE:
                                                                                    {
                                                                                        view.setBackgroundColor(Color.TRANSPARENT);
                                                                                    } break;
                                                                                }

                                                                                return true;
                                                                            }
                                                                        });
                                                                    }
                                                                    // The icon URL comes from the sub-item's image.url.
                                                                    // Without it, the freshly inflated icon keeps the
                                                                    // drawable its layout sets.
                                                                    ImageView iconImageView = contentLayout.findViewById(R.id.life_fragment_content_listview_item_service_subitem_multi_cell_icon_imageview);
                                                                    if(iconImageView != null) {
                                                                        if(jsonObject_2.has("image") == true) {
                                                                            JSONObject jsonObject_image = jsonObject_2.getJSONObject("image");
                                                                            if(jsonObject_image != null) {
                                                                                if(jsonObject_image.has("url") == true) {
                                                                                    Glide.with(mContext).load(jsonObject_image.getString("url")).into(iconImageView);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    // Without item_name, the title keeps the text its
                                                                    // layout sets.
                                                                    TextView titleTextView = contentLayout.findViewById(R.id.life_fragment_content_listview_item_service_subitem_multi_cell_title_textview);
                                                                    if(titleTextView != null) {
                                                                        if(jsonObject_2.has("item_name") == true)
                                                                            titleTextView.setText(jsonObject_2.getString("item_name"));
                                                                    }
                                                                    // Appends in item_content order. An error on one
                                                                    // sub-item skips only that sub-item because of the
                                                                    // inner try.
                                                                    lifeFragmentContentServiceListViewItemMultiple.mContentLayout.addView(contentLayout);
                                                                }

                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                } break;
            }

            // For types other than 1 and 2, the recycled convertView or an empty view is
            // returned.
            if(convertView == null)
                convertView = new View(mContext);
            return convertView;
        }
    }

    // Data Model - LifeFragmentContentServiceListViewItemSingle
    private class LifeFragmentContentServiceListViewItemSingle {
        /**
         * Holder for a single-image row. The content layout also carries the service id as its
         * tag.
         */
        public RelativeLayout mContentLayout = null;
        public ImageView mContentImageView = null;
    }

    // Data Model - LifeFragmentContentServiceListViewItemMultiple
    private class LifeFragmentContentServiceListViewItemMultiple {
        /**
         * Holder for a header-and-strip row. The header carries the service id as its tag when
         * More is shown.
         */
        public RelativeLayout mHeaderLayout = null;
        public TextView mTitleTextView = null;
        public TextView mMoreTextView = null;
        public LinearLayout mContentLayout = null;
    }

    // Timer Task - LifeAdvertisementTimerTask
    private class LifeAdvertisementTimerTask extends TimerTask {

        /**
         * Runs on the Timer's own thread. All view work is posted to the UI thread through the
         * global activity, because views may be changed only there.
         */
        @Override
        public void run() {
            // Update Advertisement Every 7 Seconds
            MainFragmentActivity.gActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContentAdvertisementJSONArray == null)
                        return;
                    // Advancing with wrap-around: at index 2 of 3 items, 2 + 1 < 3 is false, so
                    // the index becomes 0. The index changes before the fade, so a click during
                    // the animation already opens the advertisement that is about to appear.
                    if (mContentAdvertisementJSONArray.length() == 0)
                        return;

                    // Increase Image Index
                    if ((mContentAdvertisementPlayIndex + 1) < mContentAdvertisementJSONArray.length())
                        mContentAdvertisementPlayIndex++;
                    else
                        mContentAdvertisementPlayIndex = 0;

                    // Create Fade Out Animation
                    Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.30f);
                    // The fade-out goes from full alpha to 0.3 in 500 ms. The image is swapped
                    // only when that animation ends, so the change is hidden by the dimmed view.
                    fadeOutAnim.setInterpolator(new DecelerateInterpolator());
                    fadeOutAnim.setDuration(500);
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Set New Advertisement
                            String imageURLString = null;
                            try {
                                // The index is read again when the animation ends. If a reload has
                                // just set it to -1, getJSONObject throws. The catch leaves the
                                // URL null, so no image loads and the view still fades back in.
                                JSONObject jsonObject = mContentAdvertisementJSONArray.getJSONObject(mContentAdvertisementPlayIndex);
                                if (jsonObject != null && jsonObject.has("image") == true) {
                                    JSONObject jsonObject_2 = jsonObject.getJSONObject("image");
                                    if (jsonObject_2 != null && jsonObject_2.has("url") == true)
                                        imageURLString = jsonObject_2.getString("url");
                                }

                            } catch (Exception e) {

                            }

                            // Load Image
                            if (imageURLString != null)
                                if (mContentAdvertisementDisplayImageView != null) {
                                    // Glide loads asynchronously, so the fade-in below may start
                                    // before the new image is ready.
                                    Glide.with(mContext).load(imageURLString).into(mContentAdvertisementDisplayImageView);
                                }

                            // Create Fade In Animation
                            Animation fadeInAnim = new AlphaAnimation(0.30f, 1.0f);
                            fadeInAnim.setInterpolator(new DecelerateInterpolator());
                            // The fade-in goes from 0.3 to full alpha over 750 ms, slower than the
                            // 500 ms fade-out.
                            fadeInAnim.setDuration(750);

                            // Start Fade In
                            mContentAdvertisementDisplayImageView.startAnimation(fadeInAnim);
                        }

                        // The repeat callback is empty, because neither animation is set to
                        // repeat.
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Start Animation Fade Out
                    mContentAdvertisementDisplayImageView.startAnimation(fadeOutAnim);
                }
            });
        }
    }
}
