/*
 * Runs one phone call through PhoneService and writes the finished call to RecentService. onCreate
 * reads the extras, closes at once for an outgoing call that cannot be placed, and registers a
 * listener that moves call-state events onto the UI thread before dialling or waiting.
 * callStateChanged steps from ringing to talking, where a once-a-second timer shows the elapsed
 * time, and then to Standby, which logs the call and finishes. Every button shares one touch
 * listener that dispatches only on a release inside the view, and keypad keys are told apart by
 * their tag. mCallEnded blocks any event or timer tick that arrives after the end.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltano.phone.Call;
import com.eltano.phone.PhoneService;
import com.eltano.phone.RecentService;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The call screen. Bundle_Action 0 shows an incoming call from Bundle_PhoneNumber with answer and
 * decline, 1 dials Bundle_PhoneNumber. When PhoneService reports Call_Standby the call is added
 * to the recents and the screen closes.
 */
public class CallActivity extends Activity {

    /**
     * Only Action_Incoming is compared against, so any Bundle_Action other than 0 takes the
     * outgoing path.
     */
    private static final int Action_Incoming = 0;
    private static final int Action_Outgoing = 1;

    // Member Variables
    private Context mContext = null;
    private PhoneService mPhoneService = null;
    private PhoneService.CallStateEventListener mCallStateEventListener = null;
    /**
     * With no extras the screen is outgoing with an empty number, which the check in onCreate
     * closes at once.
     */
    private int mAction = Action_Outgoing;
    private String mPhoneNumber = "";
    /**
     * Set when the screen is created, so the recents entry carries that time and not the moment
     * talking began.
     */
    private Date mCallDateTime = new Date();
    /**
     * Stays 0 until the call is connected, so an unconnected call is logged as canceled or missed.
     */
    private long mTalkStartTime = 0;
    /**
     * Standby can be reported more than once; only the first one logs the call.
     */
    private boolean mCallEnded = false;
    /**
     * Created on the first Call_Talking and cancelled both in callEnded and in onDestroy.
     */
    private Timer mDurationTimer = null;

    // Member UI Variables
    private TextView mNavigationTitleTextView = null;
    private TextView mStateTextView = null;
    private TextView mDTMFTextView = null;
    private TextView mMuteTextView = null;
    private TextView mSpeakerTextView = null;
    private LinearLayout mKeypadLayout = null;
    private LinearLayout mInCallLayout = null;
    private LinearLayout mIncomingLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.call_activity);

        // Assign Context
        mContext = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAction = bundle.getInt("Bundle_Action", Action_Outgoing);
            // Only a non-null number replaces the empty default, so later length() calls never see
            // null.
            if (bundle.getString("Bundle_PhoneNumber") != null) {
                mPhoneNumber = bundle.getString("Bundle_PhoneNumber");
            }
        }

        mPhoneService = PhoneService.getInstance(mContext);

        // NavigationBar
        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.phone_title));
        }

        ((TextView) findViewById(R.id.call_activity_number_textview)).setText(mPhoneNumber);
        mStateTextView = (TextView) findViewById(R.id.call_activity_state_textview);
        mDTMFTextView = (TextView) findViewById(R.id.call_activity_dtmf_textview);
        mKeypadLayout = (LinearLayout) findViewById(R.id.call_activity_keypad_layout);
        mInCallLayout = (LinearLayout) findViewById(R.id.call_activity_incall_layout);
        mIncomingLayout = (LinearLayout) findViewById(R.id.call_activity_incoming_layout);

        mMuteTextView = (TextView) findViewById(R.id.call_activity_mute_textview);
        mMuteTextView.setText(Language.getString(mContext, R.string.action_mute));
        mMuteTextView.setOnTouchListener(mButtonOnTouchListener);
        mSpeakerTextView = (TextView) findViewById(R.id.call_activity_speaker_textview);
        mSpeakerTextView.setText(Language.getString(mContext, R.string.action_speaker));
        mSpeakerTextView.setOnTouchListener(mButtonOnTouchListener);
        setButton(R.id.call_activity_hangup_textview, R.string.action_hangup);
        setButton(R.id.call_activity_decline_textview, R.string.action_decline);
        setButton(R.id.call_activity_answer_textview, R.string.action_answer);

        // Keypad keys carry their DTMF character as tag
        for (int i = 0; i < mKeypadLayout.getChildCount(); i++) {
            // Every key gets the shared listener; buttonTouchedUpInside treats any view with a
            // non-null tag as a key.
            ViewGroup keypadRow = (ViewGroup) mKeypadLayout.getChildAt(i);
            for (int j = 0; j < keypadRow.getChildCount(); j++) {
                keypadRow.getChildAt(j).setOnTouchListener(mButtonOnTouchListener);
            }
        }

        // An incoming call already exists, so only outgoing calls need a number and an online
        // service.
        if (mAction != Action_Incoming) {
            // PhoneFragment starts this screen without checking the phone state or the number.
            if (mPhoneNumber.length() == 0 || mPhoneService.phoneState() != PhoneService.State_Online) {
                // An empty number closes silently; a number with the service not online shows why,
                // telling failed authentication apart from not ready.
                if (mPhoneNumber.length() > 0) {
                    int messageId = (mPhoneService.phoneState() == PhoneService.State_AuthenticationFailed) ? R.string.dialog_message_phoneauthenticationfailed : R.string.dialog_message_phoneservicenotready;
                    Toast.makeText(mContext, Language.getString(mContext, messageId), Toast.LENGTH_SHORT).show();
                }
                // Finishing here, before the listener is created, leaves mCallStateEventListener
                // null, so onDestroy skips the unregister.
                finish();
                return;
            }
        }

        // Call states come from PhoneService's timer or dial thread.
        mCallStateEventListener = new PhoneService.CallStateEventListener() {
            @Override
            public void onEvent(final int iEvent) {
                // Posting to the UI thread puts every event in line with touch handling, so
                // mCallEnded and the views are only touched on one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callStateChanged(iEvent);
                    }
                });
            }
        };
        // Registered before dial is called, so states reported as a result of dialling reach this
        // screen.
        mPhoneService.registerCallStateEventListner(mCallStateEventListener);

        if (mAction == Action_Incoming) {
            mStateTextView.setText(Language.getString(mContext, R.string.call_state_incoming));
            // A ringing call shows decline and answer until Call_Talking switches to the call
            // controls.
            displayControls(false);
        } else {
            mStateTextView.setText(Language.getString(mContext, R.string.call_state_calling));
            displayControls(true);
            mPhoneService.dial(mPhoneNumber);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCallStateEventListener != null) {
            mPhoneService.unregisterCallStateEventListner(mCallStateEventListener);
        }
        // The timer is still running if the screen is destroyed while talking, without a Standby
        // having arrived.
        if (mDurationTimer != null) {
            mDurationTimer.cancel();
            mDurationTimer = null;
        }
        super.onDestroy();
    }

    /**
     * super.onBackPressed is never called, so Back alone never closes the screen; after the end it
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        // Leaving the screen ends the call; the Standby that follows closes it.
        if (mCallEnded == false) {
            mPhoneService.hangUp();
        }
    }

    private void setButton(int viewId, int stringId) {
        TextView buttonTextView = (TextView) findViewById(viewId);
        buttonTextView.setText(Language.getString(mContext, stringId));
        buttonTextView.setOnTouchListener(mButtonOnTouchListener);
    }

    /**
     * In a call: keypad, mute, speaker and hang up. Ringing: decline and answer.
     */
    private void displayControls(boolean inCall) {
        // INVISIBLE, unlike GONE, keeps the keypad's space in the layout while ringing.
        mKeypadLayout.setVisibility(inCall ? View.VISIBLE : View.INVISIBLE);
        mInCallLayout.setVisibility(inCall ? View.VISIBLE : View.GONE);
        mIncomingLayout.setVisibility(inCall ? View.GONE : View.VISIBLE);
        reloadToggleButtons();
    }

    /**
     * Colours are read from PhoneService each time rather than from a local flag, so they show the
     * service's actual state after every toggle.
     */
    private void reloadToggleButtons() {
        mMuteTextView.setBackgroundColor(mContext.getColor(mPhoneService.isMicrophoneMuted() ? R.color.phone_button_selected_color : R.color.phone_button_unselected_color));
        mSpeakerTextView.setBackgroundColor(mContext.getColor(mPhoneService.isLoudspeakerEnabled() ? R.color.phone_button_selected_color : R.color.phone_button_unselected_color));
    }

    private void callStateChanged(int state) {
        // Events still queued on the UI thread after callEnded are dropped here.
        if (mCallEnded == true) {
            return;
        }
        switch (state) {
            case PhoneService.Call_OutgoingRemoteRinging:
                mStateTextView.setText(Language.getString(mContext, R.string.call_state_ringing));
                break;
            case PhoneService.Call_Talking:
                // Talking can be reported more than once; only the first report starts the clock,
                // the timer and, for an incoming call, the switch from answer and decline to the
                // call controls.
                if (mTalkStartTime == 0) {
                    mTalkStartTime = System.currentTimeMillis();
                    displayControls(true);
                    // Shows "00:00" at once; the timer first fires after 1000 ms and then every
                    // 1000 ms.
                    reloadDuration();
                    mDurationTimer = new Timer();
                    mDurationTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the text update is
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadDuration();
                                }
                            });
                        }
                    }, 1000, 1000);
                }
                break;
            case PhoneService.Call_Standby:
                callEnded();
                break;
        }
    }

    private void reloadDuration() {
        // A tick posted just before callEnded can still run afterwards; this guard keeps it from
        // overwriting the screen.
        if (mCallEnded == false) {
            int seconds = talkDuration();
            // 125 seconds gives "02:05"; past 99 minutes the minutes just widen, so 6000 seconds
            // gives "100:00".
            mStateTextView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    private int talkDuration() {
        // Whole seconds, truncated: 1999 ms counts as 1. A call that never connected has duration
        // 0.
        return (mTalkStartTime > 0) ? (int) ((System.currentTimeMillis() - mTalkStartTime) / 1000) : 0;
    }

    private void callEnded() {
        // Set first so every later event and timer tick is ignored.
        mCallEnded = true;
        if (mDurationTimer != null) {
            mDurationTimer.cancel();
            mDurationTimer = null;
        }

        int type;
        // Incoming and talked is Incoming, incoming never talked is Missed; outgoing and talked is
        // Outgoing, outgoing never talked is Canceled.
        if (mAction == Action_Incoming) {
            type = (mTalkStartTime > 0) ? Call.Type_Incoming : Call.Type_Missed;
        } else {
            type = (mTalkStartTime > 0) ? Call.Type_Outgoing : Call.Type_Canceled;
        }
        RecentService.getInstance(mContext).insertCall(new Call(type, mCallDateTime, mPhoneNumber, talkDuration()));

        finish();
    }

    private void buttonTouchedUpInside(View view) {
        // Keypad keys carry their character as tag; only its first character is sent as DTMF and
        // added to the digits shown. Other buttons must have no tag or they would be taken for
        // keys.
        if (view.getTag() != null) {
            char key = view.getTag().toString().charAt(0);
            mPhoneService.sendDTMF(key);
            mDTMFTextView.append(String.valueOf(key));
            return;
        }
        switch (view.getId()) {
            case R.id.call_activity_answer_textview:
                // The screen switches to the call controls when Call_Talking arrives.
                mPhoneService.pickUp();
                break;
            // Declining and hanging up both end the call; the Standby that follows logs it and
            // closes the screen.
            case R.id.call_activity_decline_textview:
            case R.id.call_activity_hangup_textview:
                mPhoneService.hangUp();
                break;
            case R.id.call_activity_mute_textview:
                // The toggle goes by the service's current state, so it stays correct even if the
                // state changed elsewhere.
                if (mPhoneService.isMicrophoneMuted()) {
                    mPhoneService.unmuteMicrophone();
                } else {
                    mPhoneService.muteMicrophone();
                }
                reloadToggleButtons();
                break;
            case R.id.call_activity_speaker_textview:
                if (mPhoneService.isLoudspeakerEnabled()) {
                    mPhoneService.disableLoudSpeaker();
                } else {
                    mPhoneService.enableLoudSpeaker();
                }
                reloadToggleButtons();
                break;
        }
    }

    /**
     * onTouch always returns true, so the view owns the whole gesture and receives the ACTION_UP
     * that triggers the action.
     */
    private View.OnTouchListener mButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            TextView buttonTextView = (TextView) view;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    buttonTextView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                    break;
                // The pressed colour is restored before the action runs, whether or not the
                // release was inside.
                case MotionEvent.ACTION_UP:
                    buttonTextView.setTextColor(mContext.getColor(R.color.default_text_color));
                    // Releasing outside the button only restores its colour and does nothing else.
                    if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
                        buttonTouchedUpInside(view);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    buttonTextView.setTextColor(mContext.getColor(R.color.default_text_color));
                    break;
            }
            return true;
        }
    };
}
