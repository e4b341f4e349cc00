/*
 * Runs the dial-pad screen that sits inside MainFragmentActivity. onCreateView inflates the
 * layout, wires touch handlers to the menu button, the alert button and the twelve pad keys,
 * starts a one-second clock timer, and then shows either an alert or the content depending on
 * PhoneService.phoneState(). A key press goes through DigitNumberLayoutOnTouchListener. On release
 * it appends a character to mPhoneNumberTextView and plays a tone; 0, star and sharp give plus,
 * comma and semicolon instead when held at least 1000 ms. Backspace calls delete characters and
 * repeat while held, and dial() passes the number to CallActivity. Timer work is posted through
 * MainFragmentActivity.gActivity.runOnUiThread, and the phone-state listener is registered only
 * from onResume until onPause.
 */
package com.gartenix.lagoonatv;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltano.phone.PhoneService;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every view reference is a field filled in onCreateView and null-checked by the handlers, so a
 * layout without a given view just turns that feature off instead of failing.
 */
public class PhoneFragment extends Fragment {
    //
    // the context of the main view.
    //
    private Context mContext = null;
    /**
     * Supplies the phoneState() codes that reloadUserInterfaceObjects switches on. It stays null
     * until onCreateView inflates the view, which is why onResume and onPause check it before
     * touching the listener.
     */
    private PhoneService mPhoneService = null;
    /**
     * Built once in onCreateView and registered again on each onResume. Every event, whatever its
     * code, triggers a full reloadUserInterfaceObjects; the listener does not act on the code
     * itself.
     */
    private PhoneService.PhoneStateEventListener mPhoneServiceEventListener = null;
    //
    // mCurrentTimeTimer & CurrentTimerTask - to update the clock time label every second.
    //
    private Timer mCurrentTimeTimer = null;
    /**
     * Runs on the Timer's background thread, so the label write is posted to the UI thread. Each
     * tick builds a new SimpleDateFormat with "HH:mm", giving 24-hour text such as 14:05 in the
     * default locale.
     */
    private class CurrentTimerTask extends TimerTask {
        @Override
        public void run() {
            ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Date currentTime = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    // When the layout lacks the time label the tick does nothing, though the timer
                    // keeps firing.
                    if (mInformationTimeTextView != null) {
                        mInformationTimeTextView.setText(simpleDateFormat.format(currentTime));
                    }
                }
            });
        }
    }
    //
    // the characters of the digit pad.
    //
    private static final char Character_0 = '0';
    private static final char Character_1 = '1';
    private static final char Character_2 = '2';
    private static final char Character_3 = '3';
    private static final char Character_4 = '4';
    private static final char Character_5 = '5';
    private static final char Character_6 = '6';
    private static final char Character_7 = '7';
    private static final char Character_8 = '8';
    private static final char Character_9 = '9';
    /**
     * The comma, plus and semicolon never come from a key's tag. They are only appended as the
     * long-press replacements for star, 0 and sharp.
     */
    private static final char Character_Comma = ',';
    private static final char Character_Plus = '+';
    private static final char Character_SemiColon = ';';
    private static final char Character_Sharp = '#';
    private static final char Character_Star = '*';
    //
    // the long press duration in ms.
    //
    private static final long PhoneButtonLongPressTime = 1000;
    //
    // mDigitPadButtonPressTimer & DigitPadButtonPressTimerTask
    // used mainly for checking if the button is pressed long enough to trigger a certain action.
    //
    private Timer mDigitPadButtonPressTimer = null;
    /**
     * The view and event of the press that armed the long-press timer, kept so the timer task can
     * replay them as a release. Every real release or cancel sets both back to null.
     */
    private View mDigitPadButtonPressView = null;
    private MotionEvent mDigitPadButtonPressMotionEvent = null;
    /**
     * Fires PhoneButtonLongPressTime after a key goes down. It cancels its own timer first, so it
     * acts once even though it was scheduled with a period. It then rewrites the stored down event
     * as ACTION_UP at 0,0 and passes it to DigitNumberLayoutOnTouchListener, which appends the
     * long-press character. Example: down at 5000 ms, task at 6000 ms, a difference of 1000 that
     * meets the >= test, so key 0 adds '+'.
     */
    private class DigitPadButtonPressTimerTask extends TimerTask {
        @Override
        public void run() {
            ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDigitPadButtonPressTimer != null) {
                        mDigitPadButtonPressTimer.cancel();
                        mDigitPadButtonPressTimer = null;
                    }
                    // Both fields are null once the finger has already lifted, so a task that runs
                    // late after a real release replays nothing.
                    if ((mDigitPadButtonPressView != null) && (mDigitPadButtonPressMotionEvent != null)) {
                        mDigitPadButtonPressMotionEvent.setAction(MotionEvent.ACTION_UP);
                        mDigitPadButtonPressMotionEvent.setLocation(0, 0);
                        // This is posted to the UI thread, because DigitNumberLayoutOnTouchListener
                        // changes the number text and the press fields.
                        DigitNumberLayoutOnTouchListener(mDigitPadButtonPressView, mDigitPadButtonPressMotionEvent);
                    }
                }
            });
        }
    }
    /**
     * Wall-clock milliseconds of the current key's ACTION_DOWN, or -1 when no press is active. The
     * replayed release resets it to -1, so the later real ACTION_UP fails the > 0 check and does
     * not append a second character.
     */
    private long mCurrentDigitPadButtonTouchDownTimeInterval = -1;
    //
    // mBackspaceTimer & PhoneFragmentBackspaceTimeTimerTask
    //
    private Timer mBackspaceTimer = null;
    /**
     * Each tick removes one character from the number, on the UI thread because
     * deletePhoneNumberCharacter changes views. The delay and period are set in
     * onBackspaceTouchedDown.
     */
    private class PhoneFragmentBackspaceTimeTimerTask extends TimerTask {
        @Override
        public void run() {
            ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deletePhoneNumberCharacter();
                }
            });
        }
    }
    //
    // the messagebox properties.
    // single layout center action.
    //
    private static final int AlertView_Action_None = 0;
    private static final int AlertView_Action_AppSettings = 1;
    private static final int AlertView_Action_Login = 2;
    /**
     * Decides what the single alert button does when released inside. reloadUserInterfaceObjects
     * sets AppSettings for phone state 1 and Login for state 2; None, the starting value, does
     * nothing on release.
     */
    private int mAlertViewSingleLayoutCenterAction = AlertView_Action_None;
    //
    // the messagebox properties.
    // dual layout left action.
    //
    private int mAlertViewDualLayoutLeftAction = AlertView_Action_None;
    //
    // the messagebox properties.
    // dual layout right action.
    //
    private int mAlertViewDualLayoutRightAction = AlertView_Action_None;
    //
    // the main UI View
    //
    private View mMainView = null;
    //
    // the navigation properties.
    //
    private TextView mNavigationTitleTextView = null;
    private ImageView mNavigationLeftButtonImageView = null;
    private TextView mNavigationLeftButtonTextView = null;
    private ImageView mNavigationRightButtonImageView = null;
    private TextView mNavigationRightButtonTextView = null;
    //
    // the messagebox properties.
    //
    private LinearLayout mAlertLayout = null;
    private TextView mAlertTitleTextView = null;
    private TextView mAlertContentTextView = null;
    //
    // the messagebox properties.
    // single layout.
    //
    private LinearLayout mAlertActionSingleLayout = null;
    private TextView mAlertActionSingleCenterTextView = null;
    //
    // the messagebox properties.
    // the dual layout.
    //
    private LinearLayout mAlertActionDualLayout = null;
    private TextView mAlertActionDualLeftTextView = null;
    private TextView mAlertActionDualRightTextView = null;
    //
    // the contentview properties.
    //
    private RelativeLayout mContentLayout = null;
    //
    // the contentview properties.
    // Information.
    //
    private LinearLayout mInformationLayout = null;
    private TextView mInformationWelcomTextView = null;
    /**
     * Written every second by CurrentTimerTask through the posted Runnable.
     */
    private TextView mInformationTimeTextView = null;
    private TextView mInformationTemperatureTextView = null;
    private ImageView mInformationWeatherImageView = null;
    private TextView mInformationDateTextView = null;
    //
    // the contentview properties.
    // Phone
    //
    private RelativeLayout mPhoneLayout = null;
    /**
     * Its height is set from its measured width on the first pre-draw pass, in onCreateView.
     */
    private ImageView mBannerViewPager = null;
    /**
     * The only buffer for the number being dialed. The pad keys append to it, backspace trims it
     * and dial() reads it. Whether it is empty decides whether mInformationLayout or mPhoneLayout
     * is visible.
     */
    private TextView mPhoneNumberTextView = null;
    private LinearLayout mDigitPadLayout = null;
    //
    // Digitpad.
    //
    private ImageView mDigitPadBackspaceImageView = null;
    /**
     * Each key layout carries its character as a one-letter String tag.
     * DigitNumberLayoutOnTouchListener reads that tag instead of comparing view ids, so all twelve
     * keys share one handler.
     */
    private LinearLayout mDigitPadNumber1Layout = null;
    private LinearLayout mDigitPadNumber2Layout = null;
    private LinearLayout mDigitPadNumber3Layout = null;
    private LinearLayout mDigitPadNumber4Layout = null;
    private LinearLayout mDigitPadNumber5Layout = null;
    private LinearLayout mDigitPadNumber6Layout = null;
    private LinearLayout mDigitPadNumber7Layout = null;
    private LinearLayout mDigitPadNumber8Layout = null;
    private LinearLayout mDigitPadNumber9Layout = null;
    private LinearLayout mDigitPadNumber0Layout = null;
    private LinearLayout mDigitPadNumberStarLayout = null;
    private LinearLayout mDigitPadNumberSharpLayout = null;
    private ImageView mDigitPadDialImageView = null;

    /**
     * Looks up and wires every view, starts the clock, then applies the current phone state. If
     * inflation gives null, nothing is wired and null is returned. The phone listener is only
     * created here; registration waits for onResume, which the fragment lifecycle runs after this
     * method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //
        // the contentView
        //
        mMainView = inflater.inflate(R.layout.phonefragment, container, false);
        if (mMainView != null) {
            //
            // get the context of the main view.
            //
            mContext = mMainView.getContext();
            // Read once here and kept for the life of the fragment; the listener below and
            // onResume and onPause all use this same instance.
            mPhoneService = PhoneService.getInstance(mContext);
            mPhoneServiceEventListener = new PhoneService.PhoneStateEventListener() {
                @Override
                public void onEvent(int EventCode) {
                    reloadUserInterfaceObjects();
                }
            };
            //
            // load UI controls for navigation bar.
            //
            mNavigationTitleTextView = mMainView.findViewById(R.id.navigationbar_title_textview);
            if (mNavigationTitleTextView != null) {
                // Language.getString resolves the title through the app's language helper rather
                // than straight from resources.
                mNavigationTitleTextView.setText(com.gartenix.lagoonatv.system.Language.getString(mContext, R.string.phone_title));
            }
            // The menu icon is dimmed to half alpha while pressed and restored on up, cancel or
            // outside. displaySlideMenu is called only when the finger lifts inside the view, so
            // dragging off the icon and letting go does not open the menu.
            mNavigationLeftButtonImageView = mMainView.findViewById(R.id.navigationbar_leftbutton_imageview);
            if (mNavigationLeftButtonImageView != null) {
                @SuppressWarnings("deprecation")
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.navigation_menu);
                mNavigationLeftButtonImageView.setImageDrawable(drawable);
                mNavigationLeftButtonImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((ImageView) (v)).setAlpha((float) (0.5));
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                ((ImageView) (v)).setAlpha((float) (1));
                                //
                                // process the event
                                //
                                if (UserInterfaceUtility.isTouchedUpInside(v, event)) {
                                    ((MainFragmentActivity) (MainFragmentActivity.gActivity)).displaySlideMenu();
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                ((ImageView) (v)).setAlpha((float) (1));
                                break;
                        }
                        // Returning true for every action, ACTION_DOWN included, keeps this view
                        // receiving the rest of the gesture; returning false on down would stop
                        // ACTION_UP from arriving.
                        return (true);
                    }
                });
            }
            mNavigationLeftButtonTextView = mMainView.findViewById(R.id.navigationbar_leftbutton_textview);
            mNavigationRightButtonImageView = mMainView.findViewById(R.id.navigationbar_rightbutton_imageview);
            mNavigationRightButtonTextView = mMainView.findViewById(R.id.navigationbar_rightbutton_textview);
            //
            // load the UI controls for content view.
            //
            mAlertLayout = mMainView.findViewById(R.id.phonefragment_alert_layout);
            // Starts hidden. The reloadUserInterfaceObjects call at the end of this method decides
            // whether it shows.
            if (mAlertLayout != null) {
                mAlertLayout.setVisibility(View.INVISIBLE);
            }
            mAlertTitleTextView = mMainView.findViewById(R.id.activity_alert_title_textview);
            mAlertContentTextView = mMainView.findViewById(R.id.activity_alert_content_textview);
            mAlertActionSingleLayout = mMainView.findViewById(R.id.activity_alert_action_single_layout);
            //
            // the single layout action is visible by default.
            //
            if (mAlertActionSingleLayout != null) {
                // This initial visibility is overridden by reloadUserInterfaceObjects, which hides
                // both action rows and shows the single row only for states 1 and 2.
                mAlertActionSingleLayout.setVisibility(View.VISIBLE);
            }
            mAlertActionSingleCenterTextView = mMainView.findViewById(R.id.activity_alert_action_single_center_textview);
            if (mAlertActionSingleCenterTextView != null) {
                // Shows the pressed background while touched and the normal one on release. A
                // release inside the view runs whatever mAlertViewSingleLayoutCenterAction
                // currently holds. No case handles ACTION_CANCEL, so a cancelled press keeps the
                // pressed background until the next release.
                mAlertActionSingleCenterTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((TextView) (v)).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                ((TextView) (v)).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                                //
                                // process the event
                                //
                                if (UserInterfaceUtility.isTouchedUpInside(v, event)) {
                                    switch (mAlertViewSingleLayoutCenterAction) {
                                        case AlertView_Action_AppSettings:
                                            // Opens the system permission settings for this app,
                                            // for phone state 1 where the phone and microphone
                                            // permissions are missing.
                                            UserInterfaceUtility.startAndroidAppPermissionSettingsActivity(mContext, MainFragmentActivity.gActivity);
                                            break;
                                        case AlertView_Action_Login:
                                            ((MainFragmentActivity) (MainFragmentActivity.gActivity)).startLoginActivity();
                                            break;
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                break;
                        }
                        return (true);
                    }
                });
            }
            mAlertActionDualLayout = mMainView.findViewById(R.id.activity_alert_action_dual_layout);
            //
            // the dual layout action is invisible by default.
            //
            if (mAlertActionDualLayout != null) {
                mAlertActionDualLayout.setVisibility(View.INVISIBLE);
            }
            mAlertActionDualLeftTextView = mMainView.findViewById(R.id.activity_alert_action_dual_left_textview);
            mAlertActionDualRightTextView = mMainView.findViewById(R.id.activity_alert_action_dual_right_textview);
            mContentLayout = mMainView.findViewById(R.id.phonefragment_content_layout);
            mInformationLayout = mMainView.findViewById(R.id.phonefragment_content_information_location_layout);
            mInformationTimeTextView = mMainView.findViewById(R.id.phonefragment_content_information_location_time_textview);
            mInformationWelcomTextView = mMainView.findViewById(R.id.phonefragment_content_information_location_welcome_textview);
            mInformationTemperatureTextView = mMainView.findViewById(R.id.phonefragment_content_information_location_weather_temperature_textview);
            mInformationWeatherImageView = mMainView.findViewById(R.id.phonefragment_content_information_location_weather_weather_imageview);
            mInformationDateTextView = mMainView.findViewById(R.id.phonefragment_content_information_location_weather_date_textview);
            mPhoneLayout = mMainView.findViewById(R.id.phonefragment_content_information_dialpanel_layout);
            // The dial panel starts hidden. It appears only through
            // showMainFragmentActivityPhoneControlPanel, once the number has text.
            if (mPhoneLayout != null) {
                mPhoneLayout.setVisibility(View.INVISIBLE);
            }
            mPhoneNumberTextView = mMainView.findViewById(R.id.phonefragment_phone_number_textview);
            if (mPhoneNumberTextView != null) {
                // Tapping the number brings back the dial panel and the activity's control panel,
                // but only when the number is non-empty.
                mPhoneNumberTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMainFragmentActivityPhoneControlPanel();
                    }
                });
            }
            //
            // resize the banner height from its measured width to keep the aspect ratio.
            //
            mBannerViewPager = mMainView.findViewById(R.id.phonefragment_banner_imageview);
            if ((mBannerViewPager != null)) {
                ViewTreeObserver viewTreeObserver = mBannerViewPager.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // The width is known only after measuring, so the height is set on the first
                    // pre-draw. The listener removes itself first, so the layout pass that
                    // setLayoutParams causes does not run it again. Returning true lets that frame
                    // draw.
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (mBannerViewPager.getViewTreeObserver() != null) {
                                mBannerViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            ViewGroup.LayoutParams layoutParams = mBannerViewPager.getLayoutParams();
                            if (layoutParams != null) {
                                // Example: a measured width of 1000 px divided by
                                // 2.222219944000244 gives about 450.0004, and the int cast
                                // truncates it to 450 px.
                                layoutParams.height = (int) (mBannerViewPager.getMeasuredWidth() / 2.222219944000244);
                                mBannerViewPager.setLayoutParams(layoutParams);
                            }
                            return (true);
                        }
                    });
                }
            }
            mDigitPadLayout = mMainView.findViewById(R.id.phonefragment_content_phone_layout);

            //
            // create all digit number layout touch listeners.
            //
            mDigitPadNumber1Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number1_layout);
            // Key 1 gets its tag and the shared handler. Keys 2 to 9, 0, star and sharp below
            // repeat this with their own character.
            if (mDigitPadNumber1Layout != null) {
                mDigitPadNumber1Layout.setTag(String.valueOf(Character_1));
                mDigitPadNumber1Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber2Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number2_layout);
            if (mDigitPadNumber2Layout != null) {
                mDigitPadNumber2Layout.setTag(String.valueOf(Character_2));
                mDigitPadNumber2Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber3Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number3_layout);
            if (mDigitPadNumber3Layout != null) {
                mDigitPadNumber3Layout.setTag(String.valueOf(Character_3));
                mDigitPadNumber3Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber4Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number4_layout);
            if (mDigitPadNumber4Layout != null) {
                mDigitPadNumber4Layout.setTag(String.valueOf(Character_4));
                mDigitPadNumber4Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber5Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number5_layout);
            if (mDigitPadNumber5Layout != null) {
                mDigitPadNumber5Layout.setTag(String.valueOf(Character_5));
                mDigitPadNumber5Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber6Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number6_layout);
            if (mDigitPadNumber6Layout != null) {
                mDigitPadNumber6Layout.setTag(String.valueOf(Character_6));
                mDigitPadNumber6Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber7Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number7_layout);
            if (mDigitPadNumber7Layout != null) {
                mDigitPadNumber7Layout.setTag(String.valueOf(Character_7));
                mDigitPadNumber7Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber8Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number8_layout);
            if (mDigitPadNumber8Layout != null) {
                mDigitPadNumber8Layout.setTag(String.valueOf(Character_8));
                mDigitPadNumber8Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber9Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number9_layout);
            if (mDigitPadNumber9Layout != null) {
                mDigitPadNumber9Layout.setTag(String.valueOf(Character_9));
                mDigitPadNumber9Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumber0Layout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_number0_layout);
            if (mDigitPadNumber0Layout != null) {
                mDigitPadNumber0Layout.setTag(String.valueOf(Character_0));
                mDigitPadNumber0Layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            // Star and sharp use the same handler. When held long they append a comma and a
            // semicolon instead of themselves.
            mDigitPadNumberStarLayout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_numberstar_layout);
            if (mDigitPadNumberStarLayout != null) {
                mDigitPadNumberStarLayout.setTag(String.valueOf(Character_Star));
                mDigitPadNumberStarLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            mDigitPadNumberSharpLayout = mMainView.findViewById(R.id.phonefragment_phone_digitpad_numbersharp_layout);
            if (mDigitPadNumberSharpLayout != null) {
                mDigitPadNumberSharpLayout.setTag(String.valueOf(Character_Sharp));
                mDigitPadNumberSharpLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (DigitNumberLayoutOnTouchListener(v, event));
                    }
                });
            }
            //
            // create & start the mCurrentTimeTimer.
            //
            mCurrentTimeTimer = new Timer(true);
            // A daemon timer with its first tick at once and then one every 1000 ms, so the clock
            // reads the current time as soon as the view appears.
            if (mCurrentTimeTimer != null) {
                mCurrentTimeTimer.schedule(new CurrentTimerTask(), 0, 1000);
            }
            //
            // reload user interface objects.
            //
            reloadUserInterfaceObjects();
        }
        return (mMainView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered, phone-state events are not applied while the fragment is paused.
        // onResume registers the same listener object again.
        if ((mPhoneService != null) && (mPhoneServiceEventListener != null)) {
            mPhoneService.unregisterPhoneStateEventListner(mPhoneServiceEventListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((mPhoneService != null) && (mPhoneServiceEventListener != null)) {
            // Registration here pairs with the unregistration in onPause; the listener object is
            // the one created in onCreateView.
            mPhoneService.registerPhoneStateEventListner(mPhoneServiceEventListener);
        }
    }

    /**
     * Public and not called anywhere in this class. It sends whatever the number view holds to
     * CallActivity. Only null is rejected, so an empty number is passed on as well.
     */
    public void dial() {
        if (mPhoneNumberTextView != null) {
            if (mPhoneNumberTextView.getText().toString() != null) {
                displayCallActivity(mPhoneNumberTextView.getText().toString());
            }
        }
    }

    /**
     * Starts auto-repeat for a held backspace: after 750 ms it deletes one character every 100 ms.
     * Any earlier timer is cancelled first, so a second press never runs two repeaters. Nothing is
     * deleted here; onBackspaceTouchedUp deletes one character, so a tap shorter than 750 ms
     * removes exactly one.
     */
    public void onBackspaceTouchedDown() {
        //
        // cancel the backspace timer.
        //
        if (mBackspaceTimer != null) {
            mBackspaceTimer.cancel();
            mBackspaceTimer = null;
        }
        //
        // create a new instance for the backspace timer,
        // and start the backspace timer task.
        //
        mBackspaceTimer = new Timer(true);
        if (mBackspaceTimer != null) {
            mBackspaceTimer.schedule(new PhoneFragmentBackspaceTimeTimerTask(), 750, 100);
        }
    }

    /**
     * Stops the repeat and deletes one more character. Example: held for 1000 ms, ticks at 750,
     * 850 and 950 ms delete three characters, and the release deletes a fourth.
     */
    public void onBackspaceTouchedUp() {
        if (mBackspaceTimer != null) {
            mBackspaceTimer.cancel();
            mBackspaceTimer = null;
        }
        deletePhoneNumberCharacter();
    }

    /**
     * Rebuilds the screen from phoneState(), posted to the UI thread so the PhoneService listener
     * can call it from any thread. It first resets to a blank, visible alert with both action rows
     * and the content hidden and no status text, then fills in one case. State 1 asks for
     * permissions, 2 asks for login, and 3 to 6 show the content with a status label. Any other
     * value, or a null service, leaves the blank alert showing.
     */
    @SuppressWarnings("deprecation")
    public void reloadUserInterfaceObjects() {
        ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAlertLayout != null) {
                    if (mAlertTitleTextView != null) {
                        mAlertTitleTextView.setText(null);
                    }
                    if (mAlertContentTextView != null) {
                        mAlertContentTextView.setText(null);
                    }
                    if (mAlertActionSingleLayout != null) {
                        mAlertActionSingleLayout.setVisibility(View.INVISIBLE);
                    }
                    if (mAlertActionDualLayout != null) {
                        mAlertActionDualLayout.setVisibility(View.INVISIBLE);
                    }
                    mAlertLayout.setVisibility(View.VISIBLE);
                }
                if (mContentLayout != null) {
                    mContentLayout.setVisibility(View.INVISIBLE);
                }
                if (mNavigationRightButtonTextView != null) {
                    mNavigationRightButtonTextView.setText(null);
                }
                if (mPhoneService != null) {
                    switch (mPhoneService.phoneState()) {
                        case 1: {
                            //
                            // the required permissions were not granted.
                            //
                            mAlertViewSingleLayoutCenterAction = AlertView_Action_AppSettings;
                            if (mAlertTitleTextView != null) {
                                mAlertTitleTextView.setText(Language.getString(mContext, R.string.dialog_title_requiredpermissionswerenotgranted));
                            }
                            if (mAlertContentTextView != null) {
                                String message = "";
                                // The message is followed by a blank line and the two missing
                                // permissions, each on its own line after an indented dash.
                                message += Language.getString(mContext, R.string.dialog_message_requiredpermissionswerenotgranted);
                                message += "\n\n";
                                message += "    - ";
                                message += Language.getString(mContext, R.string.permission_phone);
                                message += "\n";
                                message += "    - ";
                                message += Language.getString(mContext, R.string.permission_microphone);
                                mAlertContentTextView.setText(message);
                            }
                            if (mAlertActionSingleLayout != null) {
                                mAlertActionSingleLayout.setVisibility(View.VISIBLE);
                            }
                            if (mAlertActionSingleCenterTextView != null) {
                                mAlertActionSingleCenterTextView.setText(Language.getString(mContext, R.string.action_gotosettings));
                            }
                            break;
                        }
                        // Same layout as state 1 but with login text; the button action becomes
                        // Login, so a release opens the login screen.
                        case 2: {
                            //
                            // the user needs to login.
                            //
                            mAlertViewSingleLayoutCenterAction = AlertView_Action_Login;
                            if (mAlertTitleTextView != null) {
                                mAlertTitleTextView.setText(Language.getString(mContext, R.string.dialog_title_needtologin));
                            }
                            if (mAlertContentTextView != null) {
                                mAlertContentTextView.setText(Language.getString(mContext, R.string.dialog_message_needtologin));
                            }
                            if (mAlertActionSingleLayout != null) {
                                mAlertActionSingleLayout.setVisibility(View.VISIBLE);
                            }
                            if (mAlertActionSingleCenterTextView != null) {
                                mAlertActionSingleCenterTextView.setText(Language.getString(mContext, R.string.action_login));
                            }
                            break;
                        }
                        case 3:
                        case 4:
                        case 5:
                        // The four connection states share one layout: alert hidden, content
                        // shown. Only the status text on the right navigation label differs
                        // between them.
                        case 6: {
                            if (mAlertLayout != null) {
                                mAlertLayout.setVisibility(View.INVISIBLE);
                            }
                            if (mContentLayout != null) {
                                mContentLayout.setVisibility(View.VISIBLE);
                            }
                            if (mNavigationRightButtonTextView != null) {
                                // phoneState() is read a second time here to pick the label: 3
                                // offline, 4 registering, 5 online, 6 failed.
                                switch (mPhoneService.phoneState()) {
                                    case 3:
                                        mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.phone_state_offline));
                                        break;
                                    case 4:
                                        mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.phone_state_registering));
                                        break;
                                    case 5:
                                        mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.phone_state_online));
                                        break;
                                    case 6:
                                        mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.phone_state_failed));
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    //
    // ####################
    // private methods.
    // ####################
    //

    private boolean DigitNumberLayoutOnTouchListener(final View view, MotionEvent event) {
        // The shared handler for all twelve keys, and also the target of the long-press task's
        // replayed release. It returns false, leaving the event unhandled, when the tag is missing
        // or not exactly one character. Down highlights the key, records the time and arms the
        // long-press timer. An up inside the key appends its character or the long-press
        // replacement and plays a tone. Up, cancel and outside clear the press state.
        boolean result = false;
        // A tag that is not a String would throw ClassCastException here; every key receives a
        // String tag in onCreateView.
        String tag = (String) (view.getTag());
        if (tag != null) {
            if (tag.length() == 1) {
                result = true;
                final char number = tag.charAt(0);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted rather than set directly so the highlight works the same
                                // when this method is entered from a timer thread.
                                view.setBackgroundColor(mContext.getResources().getColor(R.color.phone_button_selected_color));
                            }
                        });
                        //
                        // save the touch down time.
                        //
                        mCurrentDigitPadButtonTouchDownTimeInterval = new Date().getTime();
                        // A timer is armed only when none is running, so a second down before
                        // release keeps the first press's view and event for the replay.
                        if (mDigitPadButtonPressTimer == null) {
                            //
                            // start a timer to trigger the button if it pressed long enough.
                            //
                            mDigitPadButtonPressTimer = new Timer();
                            if (mDigitPadButtonPressTimer != null) {
                                // Scheduled with a period, but the task cancels this timer on its
                                // first run, so it fires once per press.
                                mDigitPadButtonPressTimer.schedule(new DigitPadButtonPressTimerTask(), PhoneButtonLongPressTime, PhoneButtonLongPressTime);
                            }
                            mDigitPadButtonPressView = view;
                            mDigitPadButtonPressMotionEvent = event;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundColor(mContext.getResources().getColor(R.color.phone_button_unselected_color));
                            }
                        });
                        //
                        // process the event
                        //
                        if (UserInterfaceUtility.isTouchedUpInside(view, event)) {
                            // A value of -1 means the press already ended through the long-press
                            // replay, so this real release appends nothing.
                            if (mCurrentDigitPadButtonTouchDownTimeInterval > 0) {
                                // Release time in milliseconds. Keys 1 to 9 ignore it, since they
                                // append the same character however long they are held.
                                long currentDigitPadButtonTouchDownTimeInterval = new Date().getTime();
                                switch (number) {
                                    case Character_1: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_2: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_3: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_4: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_5: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_6: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_7: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_8: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_9: {
                                        mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                + String.valueOf(number));
                                        playDTMFSound(number);
                                        break;
                                    }
                                    case Character_0: {
                                        // Held for PhoneButtonLongPressTime or longer appends '+'
                                        // instead of '0'. The long-press timer ends the press at
                                        // exactly that time, so 1000 ms must count as long.
                                        if ((currentDigitPadButtonTouchDownTimeInterval
                                                - mCurrentDigitPadButtonTouchDownTimeInterval) >= PhoneButtonLongPressTime) {
                                            mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                    + String.valueOf(Character_Plus));
                                            playDTMFSound(Character_Plus);
                                        } else {
                                            mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                    + String.valueOf(number));
                                            playDTMFSound(number);
                                        }
                                        break;
                                    }
                                    // Held 1000 ms or longer appends a comma, by the same test as
                                    // key 0. Example: down at 2000 and up at 2999 gives 999, so
                                    // '*' is appended.
                                    case Character_Star: {
                                        if ((currentDigitPadButtonTouchDownTimeInterval
                                                - mCurrentDigitPadButtonTouchDownTimeInterval) >= PhoneButtonLongPressTime) {
                                            mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                    + String.valueOf(Character_Comma));
                                            playDTMFSound(Character_Comma);
                                        } else {
                                            mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                    + String.valueOf(number));
                                            playDTMFSound(number);
                                        }
                                        break;
                                    }
                                    // Held 1000 ms or longer appends a semicolon instead of '#'; a
                                    // shorter hold appends '#' and plays its tone.
                                    case Character_Sharp: {
                                        if ((currentDigitPadButtonTouchDownTimeInterval
                                                - mCurrentDigitPadButtonTouchDownTimeInterval) >= PhoneButtonLongPressTime) {
                                            mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                    + String.valueOf(Character_SemiColon));
                                            playDTMFSound(Character_SemiColon);
                                        } else {
                                            mPhoneNumberTextView.setText(mPhoneNumberTextView.getText()
                                                    + String.valueOf(number));
                                            playDTMFSound(number);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Reset after every release, inside the key or not, so the next down
                        // starts fresh and any later release of this same press is ignored.
                        mCurrentDigitPadButtonTouchDownTimeInterval = -1;
                        //
                        // Stop & cancel the digitpad button press timer.
                        //
                        if (mDigitPadButtonPressTimer != null) {
                            mDigitPadButtonPressTimer.cancel();
                            mDigitPadButtonPressTimer = null;
                        }
                        mDigitPadButtonPressView = null;
                        mDigitPadButtonPressMotionEvent = null;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    // A cancelled gesture, such as a parent view taking over the touch, appends
                    // nothing and drops the pending long press.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundColor(mContext.getResources().getColor(R.color.phone_button_unselected_color));
                            }
                        });
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.phone_button_unselected_color));
                        mCurrentDigitPadButtonTouchDownTimeInterval = -1;
                        if (mDigitPadButtonPressTimer != null) {
                            mDigitPadButtonPressTimer.cancel();
                            mDigitPadButtonPressTimer = null;
                        }
                        mDigitPadButtonPressView = null;
                        mDigitPadButtonPressMotionEvent = null;
                        break;
                }
                // Runs after every event, down included. It only acts once the number has text, so
                // the first key's down does nothing and its release reveals the dial panel.
                showMainFragmentActivityPhoneControlPanel();
            }
        }
        return (result);
    }

    /**
     * Swaps the information panel for the dial panel and asks the activity to show its control
     * panel, but only when the number is non-empty. The work is posted to the UI thread so
     * timer-driven callers can use it.
     */
    private void showMainFragmentActivityPhoneControlPanel() {
        //
        // hide the content information layout and show the dial pad.
        //
        ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPhoneNumberTextView != null) {
                    if (mPhoneNumberTextView.getText().length() > 0) {
                        ((MainFragmentActivity) (MainFragmentActivity.gActivity)).showPhoneControlPanel();
                        if (mInformationLayout != null) {
                            mInformationLayout.setVisibility(View.INVISIBLE);
                        }
                        if (mPhoneLayout != null) {
                            mPhoneLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the last character of the number. When that leaves it empty, or it was already
     * empty, the information panel returns, the dial panel hides and the activity's control panel
     * closes, which reverses showMainFragmentActivityPhoneControlPanel.
     */
    private void deletePhoneNumberCharacter() {
        if (mPhoneNumberTextView != null) {
            if (mPhoneNumberTextView.getText().length() > 0) {
                // Example: "123" has length 3, and substring(0, 2) leaves "12".
                mPhoneNumberTextView.setText(mPhoneNumberTextView.getText().toString().substring(
                        0,
                        mPhoneNumberTextView.getText().toString().length() - 1
                ));
                if (mPhoneNumberTextView.getText().length() == 0) {
                    if (mInformationLayout != null) {
                        mInformationLayout.setVisibility(View.VISIBLE);
                    }
                    if (mPhoneLayout != null) {
                        mPhoneLayout.setVisibility(View.INVISIBLE);
                    }
                    ((MainFragmentActivity) (MainFragmentActivity.gActivity)).closePhoneControlPanel();
                }
            } else {
                // Deleting from an empty number still resets the panels and closes the control
                // panel, so an extra backspace leaves the screen in its idle layout.
                if (mInformationLayout != null) {
                    mInformationLayout.setVisibility(View.VISIBLE);
                }
                if (mPhoneLayout != null) {
                    mPhoneLayout.setVisibility(View.INVISIBLE);
                }
                ((MainFragmentActivity) (MainFragmentActivity.gActivity)).closePhoneControlPanel();
            }
        }
    }

    /**
     * Starts CallActivity through an explicit intent whose extras hold Bundle_Action 1 and the
     * number under Bundle_PhoneNumber. The number view is then cleared so the pad starts empty
     * next time.
     */
    private void displayCallActivity(final String number) {
        Intent intent = new Intent();
        intent.setClass(mContext, CallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Bundle_Action", 1);
        bundle.putString("Bundle_PhoneNumber", number);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        if (mPhoneNumberTextView != null) {
            mPhoneNumberTextView.setText("");
        }
    }

    /**
     * Creates a new MediaPlayer for each key from its matching raw tone and releases it when
     * playback completes, so overlapping presses each get their own player. A character without a
     * case, or a create call that returns null, leaves mediaPlayer null and nothing plays.
     */
    private void playDTMFSound(final char number) {
        ((MainFragmentActivity) (MainFragmentActivity.gActivity)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mediaPlayer = null;
                switch (number) {
                    case Character_1: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_1);
                        break;
                    }
                    case Character_2: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_2);
                        break;
                    }
                    case Character_3: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_3);
                        break;
                    }
                    case Character_4: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_4);
                        break;
                    }
                    case Character_5: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_5);
                        break;
                    }
                    case Character_6: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_6);
                        break;
                    }
                    case Character_7: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_7);
                        break;
                    }
                    case Character_8: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_8);
                        break;
                    }
                    case Character_9: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_9);
                        break;
                    }
                    case Character_0: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_0);
                        break;
                    }
                    case Character_Star: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_s);
                        break;
                    }
                    case Character_Sharp: {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.dtmf_p);
                        break;
                    }
                }
                if (mediaPlayer != null) {
                    // The completion listener is attached before start so that even a short tone
                    // releases its player when it ends.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mp != null) {
                                mp.release();
                            }
                        }
                    });
                    mediaPlayer.start();
                }
            }
        });
    }

    /**
     * Not a Fragment override. Any caller is told that every key was handled, whatever keyCode is.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (true);
    }
}
