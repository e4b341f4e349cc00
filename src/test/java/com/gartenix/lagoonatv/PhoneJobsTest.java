package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltano.phone.Call;
import com.eltano.phone.PhoneService;
import com.eltano.phone.RecentService;
import com.gartenix.lagoonatv.system.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The phone jobs: SIP registration after login, the dial pad, calls in and out, the call screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest
{
    static final String PASSWORD = "secret12";

    @Before
    public void setUp()
    {
        AppRun.reset();
    }

    @Test
    public void phoneOnlineAfterLogin()
    {
        AppRun.registerUser("012300001", PASSWORD);
        MainFragmentActivity main = AppRun.start(true);
        PhoneFragment phone = tab(main, "Tab_Phone");
        assertTrue(AppRun.texts(phone.getView()).contains(text(R.string.dialog_message_needtologin)));
        started(main);
        AppRun.tap(phone.getView().findViewById(R.id.activity_alert_action_single_center_textview));
        AppRun.logIn(main, "012300001", PASSWORD);
        AppRun.idleUntil("the phone online", 10000, () -> PhoneService.getInstance(main).phoneState() == PhoneService.State_Online);
        AppRun.idle(100);
        String shown = AppRun.texts(phone.getView());
        assertTrue(shown, shown.contains(text(R.string.phone_state_online)));
        assertFalse(shown.contains(text(R.string.dialog_message_needtologin)));
    }

    @Test
    public void phoneTabAlertWithoutPermissions()
    {
        MainFragmentActivity main = AppRun.start(false);
        PhoneFragment phone = tab(main, "Tab_Phone");
        String shown = AppRun.texts(phone.getView());
        assertTrue(shown, shown.contains(text(R.string.dialog_title_requiredpermissionswerenotgranted)) && shown.contains(text(R.string.permission_microphone)));
        AppRun.tap(phone.getView().findViewById(R.id.activity_alert_action_single_center_textview));
        assertTrue(started(main).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

    }

    @Test
    public void dialFromPhoneTab() throws Exception
    {
        MainFragmentActivity main = online("012300002");
        PhoneFragment phone = tab(main, "Tab_Phone");
        List<ShadowMediaPlayer> tones = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(shadow));
        View pad = phone.getView();
        TextView number = pad.findViewById(R.id.phonefragment_phone_number_textview);
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_number0_layout));
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_number1_layout));
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_numberstar_layout));
        hold(pad.findViewById(R.id.phonefragment_phone_digitpad_number0_layout));
        hold(pad.findViewById(R.id.phonefragment_phone_digitpad_numberstar_layout));
        hold(pad.findViewById(R.id.phonefragment_phone_digitpad_numbersharp_layout));
        assertEquals("01*+,;", number.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainfragment_activity_phonecontrol_layout).getVisibility());
        assertEquals(List.of(R.raw.dtmf_0, R.raw.dtmf_1, R.raw.dtmf_s), tones.stream().map(ShadowMediaPlayer::getSourceResId).collect(Collectors.toList()));
        View backspace = main.findViewById(R.id.mainfragment_activity_phonecontrol_backspace_imageivew);
        for(int loop = 0; loop < 4; ++loop)
            AppRun.tap(backspace);
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_number2_layout));
        assertEquals("012", number.getText().toString());
        AppRun.tap(main.findViewById(R.id.mainfragment_activity_phonecontrol_dial_imageivew));
        CallActivity call = AppRun.follow(main, CallActivity.class);
        assertEquals("", number.getText().toString());
        AppRun.idleUntil("ringing", 5000, () -> AppRun.texts(call.getWindow().getDecorView()).contains(text(R.string.call_state_ringing)));
        AppRun.tap(call.findViewById(R.id.call_activity_hangup_textview));
        AppRun.idleUntil("the call screen to close", 5000, call::isFinishing);
        List<Call> log = RecentService.getInstance(main).getRecentList(RecentService.Type_All);
        assertNull(core(main).getCurrentCall());
        assertEquals(1, log.size());
        assertEquals(Call.Type_Canceled, log.get(0).type());
        assertEquals("012", log.get(0).number());
    }

    @Test
    public void receiveCall() throws Exception
    {
        MainFragmentActivity main = online("012300003");
        LinphoneCall incoming = LinphoneCore.receiveIncomingCall("sip:1002@203.0.113.10");
        CallActivity call = AppRun.follow(main, CallActivity.class);
        String shown = AppRun.texts(call.getWindow().getDecorView());
        assertTrue(shown, shown.contains("1002") && shown.contains(text(R.string.call_state_incoming)));
        AppRun.tap(call.findViewById(R.id.call_activity_answer_textview));
        AppRun.idleUntil("talking", 5000, () -> call.findViewById(R.id.call_activity_incall_layout).getVisibility() == View.VISIBLE);
        assertEquals(LinphoneCall.State.StreamsRunning, incoming.getState());
        AppRun.tap(call.findViewById(R.id.call_activity_hangup_textview));
        AppRun.idleUntil("the call screen to close", 5000, call::isFinishing);

        // declined, then one the caller gives up on: both missed
        ring("sip:1003@203.0.113.10");
        CallActivity declined = AppRun.follow(main, CallActivity.class);
        AppRun.tap(declined.findViewById(R.id.call_activity_decline_textview));
        AppRun.idleUntil("the call screen to close", 5000, declined::isFinishing);
        LinphoneCall unanswered = ring("sip:1004@203.0.113.10");
        CallActivity ringing = AppRun.follow(main, CallActivity.class);
        core(main).terminateCall(unanswered);
        AppRun.idleUntil("the call screen to close", 5000, ringing::isFinishing);

        RecentService log = RecentService.getInstance(main);
        assertEquals("1002", log.getRecentList(RecentService.Type_Incoming).get(0).number());
        List<Call> missed = log.getRecentList(RecentService.Type_Missed);
        assertEquals(2, missed.size());
        assertEquals(Call.Type_Missed, missed.get(0).type());
    }

    @Test
    public void inCallControls()
    {
        MainFragmentActivity main = online("012300004");
        LinphoneCall incoming = ring("sip:1005@203.0.113.10");
        CallActivity call = AppRun.follow(main, CallActivity.class);
        AppRun.tap(call.findViewById(R.id.call_activity_answer_textview));
        AppRun.idleUntil("talking", 5000, () -> incoming.getState() == LinphoneCall.State.StreamsRunning);
        ViewGroup keypad = call.findViewById(R.id.call_activity_keypad_layout);
        for(String key : new String[]{ "1", "#", "0", "*" })
            AppRun.tap(keypad.findViewWithTag(key));
        assertEquals("1#0*", incoming.getSentDtmfs());
        assertEquals("1#0*", ((TextView) call.findViewById(R.id.call_activity_dtmf_textview)).getText().toString());

        PhoneService service = PhoneService.getInstance(main);
        View mute = call.findViewById(R.id.call_activity_mute_textview);
        View speaker = call.findViewById(R.id.call_activity_speaker_textview);
        AppRun.tap(mute);
        AppRun.tap(speaker);
        assertTrue(service.isMicrophoneMuted() && service.isLoudspeakerEnabled());
        assertEquals(main.getColor(R.color.phone_button_selected_color), ((ColorDrawable) mute.getBackground()).getColor());
        AppRun.tap(mute);
        AppRun.tap(speaker);
        assertFalse(service.isMicrophoneMuted() || service.isLoudspeakerEnabled());
        assertEquals(main.getColor(R.color.phone_button_unselected_color), ((ColorDrawable) speaker.getBackground()).getColor());
    }

    // ---- helpers ----

    /** What the activity started since last asked, one intent a line. */
    static String started(Activity activity)
    {
        StringBuilder intents = new StringBuilder();
        for(Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            intents.append(next).append('\n');
        return intents.toString();
    }

    /** Brings an incoming call from the address once the line is free. */
    static LinphoneCall ring(String from)
    {
        LinphoneCall[] call = new LinphoneCall[1];
        AppRun.idleUntil("a free line", 5000, () -> (call[0] = LinphoneCore.receiveIncomingCall(from)) != null);
        return call[0];
    }

    static LinphoneCore core(Context context) throws Exception
    {
        Field field = PhoneService.class.getDeclaredField("mLinphoneCore");
        field.setAccessible(true);
        return (LinphoneCore) field.get(PhoneService.getInstance(context));
    }

    static MainFragmentActivity online(String phone)
    {
        AppRun.registerUser(phone, PASSWORD);
        MainFragmentActivity main = AppRun.start(true);
        AppRun.logIn(main, phone, PASSWORD);
        AppRun.idleUntil("the phone online", 10000, () -> PhoneService.getInstance(main).phoneState() == PhoneService.State_Online);
        return main;
    }

    static String text(int id)
    {
        return Language.getString(MainFragmentActivity.gActivity, id);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void hold(View view)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.idle(1200);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.idle(20);
    }

    @SuppressWarnings("unchecked")
    static <T> T tab(MainFragmentActivity main, String tag)
    {
        ((TabHost) main.findViewById(R.id.mainfragment_activity_tabhost)).setCurrentTabByTag(tag);
        AppRun.idle(100);
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
