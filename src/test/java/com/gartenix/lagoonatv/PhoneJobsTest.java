/*
 * Drives the app's phone features end to end under Robolectric. Each test resets app state through
 * AppRun, opens the main activity or a single screen, and acts through taps, long presses and raw
 * touch events. It then checks views, toasts, started intents and the RecentService call log.
 * Calls run on the LinphoneCore held by PhoneService, which the tests read by reflection and feed
 * with incoming calls. Most tests first need the SIP line online, which online() gets by
 * registering a user, logging in and polling the service state. The static helpers read list rows,
 * switch tabs, drain started intents and supply device contacts through a content provider.
 */
package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** The phone jobs: SIP registration after login, the dial pad, calls in and out, the call screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest
{
    /**
     * Every test registers and logs in with this one password, so registration and login always
     * match.
     */
    static final String PASSWORD = "secret12";

    @Before
    public void setUp()
    {
        // Runs before each test so that users, the call log and quick-dial data from one test do
        // not reach the next. phoneOnlineAfterLogin also calls it partway through, and its second
        // half depends on the saved SIP account surviving the reset.
        AppRun.reset();
    }

    @Test
    public void phoneOnlineAfterLogin()
    {
        AppRun.registerUser("012300001", PASSWORD);
        // start(true) is the case where the tabs work normally; tabsAlertWithoutPermissions passes
        // false and gets permission alerts instead.
        MainFragmentActivity main = AppRun.start(true);
        PhoneFragment phone = tab(main, "Tab_Phone");
        // Before login the phone tab shows the need-to-login alert in place of the dial pad.
        assertTrue(AppRun.texts(phone.getView()).contains(text(R.string.dialog_message_needtologin)));
        // Empties the started-intent queue so that the startup intents are discarded; the returned
        // text is not checked.
        started(main);
        // logs in through the login screen the alert's button opens
        AppRun.tap(phone.getView().findViewById(R.id.activity_alert_action_single_center_textview));
        AppRun.logIn(main, "012300001", PASSWORD);
        // Registration finishes asynchronously, so the state is polled for up to 10 seconds
        // instead of read once.
        AppRun.idleUntil("the phone online", 10000, () -> PhoneService.getInstance(main).phoneState() == PhoneService.State_Online);
        // A short idle lets the tab redraw with the online state before its text is read.
        AppRun.idle(100);
        String shown = AppRun.texts(phone.getView());
        assertTrue(shown, shown.contains(text(R.string.phone_state_online)));
        assertFalse(shown.contains(text(R.string.dialog_message_needtologin)));

        // a new start registers the saved SIP account without logging in again
        AppRun.reset();
        MainFragmentActivity again = AppRun.start(true);
        // Passes only if the restarted app brings the line online without logIn being called.
        AppRun.idleUntil("the phone online again", 10000, () -> PhoneService.getInstance(again).phoneState() == PhoneService.State_Online);
    }

    @Test
    public void tabsAlertWithoutPermissions()
    {
        // With false, both the phone and contact tabs show a permission alert and not their
        // content.
        MainFragmentActivity main = AppRun.start(false);
        PhoneFragment phone = tab(main, "Tab_Phone");
        String shown = AppRun.texts(phone.getView());
        assertTrue(shown, shown.contains(text(R.string.dialog_title_requiredpermissionswerenotgranted)) && shown.contains(text(R.string.permission_microphone)));
        AppRun.tap(phone.getView().findViewById(R.id.activity_alert_action_single_center_textview));
        // The alert's single button must start the app-details settings screen; the check looks
        // for the action inside the intent's text form.
        assertTrue(started(main).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        ContactFragment contacts = tab(main, "Tab_Contact");
        assertTrue(AppRun.texts(contacts.getView()).contains(text(R.string.permission_readcontacts)));
        // Switching the contact page to the all-calls filter replaces the contacts permission
        // alert with the microphone one.
        contacts.getView().findViewById(R.id.contact_fragment_filter_allcalls_textview).performClick();
        assertTrue(AppRun.texts(contacts.getView()).contains(text(R.string.permission_microphone)));
    }

    @Test
    public void callScreenNeedsANumberAndTheSipAccount()
    {
        // One base intent is copied for each launch, so the two launches differ only in the number
        // extra.
        Intent dial = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class).putExtra("Bundle_Action", 1);
        // An empty number makes the screen finish at once without a toast.
        CallActivity call = AppRun.launch(new Intent(dial).putExtra("Bundle_PhoneNumber", ""));
        assertTrue(call.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // When a number is given but the line is not online, the screen finishes with the
        // not-ready toast and writes nothing to the call log.
        call = AppRun.launch(new Intent(dial).putExtra("Bundle_PhoneNumber", "012345678"));
        assertTrue(call.isFinishing());
        assertEquals(text(R.string.dialog_message_phoneservicenotready), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RecentService.getInstance(call).getCount(RecentService.Type_All));
    }

    @Test
    public void dialFromPhoneTab() throws Exception
    {
        MainFragmentActivity main = online("012300002");
        PhoneFragment phone = tab(main, "Tab_Phone");
        List<ShadowMediaPlayer> tones = new ArrayList<>();
        // Records every MediaPlayer the pad creates so that the played key tones can be compared
        // by resource id.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(shadow));
        View pad = phone.getView();
        TextView number = pad.findViewById(R.id.phonefragment_phone_number_textview);
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_number0_layout));
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_number1_layout));
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_numberstar_layout));
        // Holding a key gives its second character: 0 gives '+', star gives ',' and sharp gives
        // ';', which turns "01*" into "01*+,;". The held keys play no tone, so only three tones
        // are expected.
        hold(pad.findViewById(R.id.phonefragment_phone_digitpad_number0_layout));
        hold(pad.findViewById(R.id.phonefragment_phone_digitpad_numberstar_layout));
        hold(pad.findViewById(R.id.phonefragment_phone_digitpad_numbersharp_layout));
        assertEquals("01*+,;", number.getText().toString());
        // The control bar with dial and backspace shows once the number is not empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainfragment_activity_phonecontrol_layout).getVisibility());
        assertEquals(List.of(R.raw.dtmf_0, R.raw.dtmf_1, R.raw.dtmf_s), tones.stream().map(ShadowMediaPlayer::getSourceResId).collect(Collectors.toList()));
        View backspace = main.findViewById(R.id.mainfragment_activity_phonecontrol_backspace_imageivew);
        // Four backspaces remove ';', ',', '+' and '*' and leave "01", so the next tap on 2 gives
        // "012".
        for(int loop = 0; loop < 4; ++loop)
            AppRun.tap(backspace);
        AppRun.tap(pad.findViewById(R.id.phonefragment_phone_digitpad_number2_layout));
        assertEquals("012", number.getText().toString());
        AppRun.tap(main.findViewById(R.id.mainfragment_activity_phonecontrol_dial_imageivew));
        CallActivity call = AppRun.follow(main, CallActivity.class);
        // Dialing clears the pad's number.
        assertEquals("", number.getText().toString());
        AppRun.idleUntil("ringing", 5000, () -> AppRun.texts(call.getWindow().getDecorView()).contains(text(R.string.call_state_ringing)));
        // Hanging up while the call is still ringing logs it as Type_Canceled with the dialed
        // number.
        AppRun.tap(call.findViewById(R.id.call_activity_hangup_textview));
        AppRun.idleUntil("the call screen to close", 5000, call::isFinishing);
        List<Call> log = RecentService.getInstance(main).getRecentList(RecentService.Type_All);
        // core() reads the service's private LinphoneCore; no current call may be left after the
        // hangup.
        assertNull(core(main).getCurrentCall());
        assertEquals(1, log.size());
        assertEquals(Call.Type_Canceled, log.get(0).type());
        assertEquals("012", log.get(0).number());
    }

    @Test
    public void receiveCall() throws Exception
    {
        MainFragmentActivity main = online("012300003");
        // Pushes an incoming call from this SIP address. The screen must show the user part of the
        // address and the incoming state.
        LinphoneCall incoming = LinphoneCore.receiveIncomingCall("sip:1002@203.0.113.10");
        CallActivity call = AppRun.follow(main, CallActivity.class);
        String shown = AppRun.texts(call.getWindow().getDecorView());
        assertTrue(shown, shown.contains("1002") && shown.contains(text(R.string.call_state_incoming)));
        AppRun.tap(call.findViewById(R.id.call_activity_answer_textview));
        AppRun.idleUntil("talking", 5000, () -> call.findViewById(R.id.call_activity_incall_layout).getVisibility() == View.VISIBLE);
        // Answering must bring the call to StreamsRunning, not just show the in-call layout.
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
        // Ending the call from the core while it still rings stands for a caller who gives up.
        core(main).terminateCall(unanswered);
        AppRun.idleUntil("the call screen to close", 5000, ringing::isFinishing);

        RecentService log = RecentService.getInstance(main);
        // The answered call is the newest entry under Type_Incoming.
        assertEquals("1002", log.getRecentList(RecentService.Type_Incoming).get(0).number());
        List<Call> missed = log.getRecentList(RecentService.Type_Missed);
        // The declined call and the abandoned call are both logged as missed, so the missed list
        // holds two entries.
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
        // Waits on the call's own state, which the key taps below need, rather than on the layout.
        AppRun.idleUntil("talking", 5000, () -> incoming.getState() == LinphoneCall.State.StreamsRunning);
        ViewGroup keypad = call.findViewById(R.id.call_activity_keypad_layout);
        // Keypad keys are found by their tag. Each tap must send a DTMF tone on the call and also
        // echo the key on screen.
        for(String key : new String[]{ "1", "#", "0", "*" })
            AppRun.tap(keypad.findViewWithTag(key));
        assertEquals("1#0*", incoming.getSentDtmfs());
        assertEquals("1#0*", ((TextView) call.findViewById(R.id.call_activity_dtmf_textview)).getText().toString());

        PhoneService service = PhoneService.getInstance(main);
        View mute = call.findViewById(R.id.call_activity_mute_textview);
        View speaker = call.findViewById(R.id.call_activity_speaker_textview);
        // The first taps turn mute and speaker on and paint the buttons in the selected color. The
        // second taps turn both off again and restore the unselected color.
        AppRun.tap(mute);
        AppRun.tap(speaker);
        assertTrue(service.isMicrophoneMuted() && service.isLoudspeakerEnabled());
        assertEquals(main.getColor(R.color.phone_button_selected_color), ((ColorDrawable) mute.getBackground()).getColor());
        AppRun.tap(mute);
        AppRun.tap(speaker);
        assertFalse(service.isMicrophoneMuted() || service.isLoudspeakerEnabled());
        assertEquals(main.getColor(R.color.phone_button_unselected_color), ((ColorDrawable) speaker.getBackground()).getColor());
    }

    @Test
    public void callAContact()
    {
        // Registers DeviceContacts under the contacts authority so that the contact tab loads
        // PEOPLE from it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        AppRun.registerUser("012300005", PASSWORD);
        MainFragmentActivity main = AppRun.start(true);
        ContactFragment contacts = tab(main, "Tab_Contact");
        ListView list = contacts.getView().findViewById(R.id.contact_fragment_content_listview);
        // The list loads asynchronously, so the test waits for both rows. The expected text is
        // sorted by name, which reverses the order of PEOPLE.
        AppRun.idleUntil("the contacts", 5000, () -> list.getChildCount() == 2);
        assertEquals("Adam\nZoe\n", AppRun.texts(list));

        // logged out, the phone is not ready
        AppRun.tap(list.getChildAt(0).findViewById(R.id.contact_fragment_contact_listview_item_content_background_imageview));
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(text(R.string.action_dialto) + " Adam", sheet.getTitle().toString());
        assertEquals("011222333|+85512345678", String.join("|", (CharSequence[]) sheet.getItems()));
        // While logged out, picking a number only shows the not-ready toast.
        sheet.clickOnItem(1);
        assertEquals(text(R.string.dialog_message_phoneservicenotready), ShadowToast.getTextOfLatestToast());

        AppRun.logIn(main, "012300005", PASSWORD);
        AppRun.idleUntil("the phone online", 10000, () -> PhoneService.getInstance(main).phoneState() == PhoneService.State_Online);
        // The second row is the contact whose one number is stored as "012-888-777". The dial
        // intent must carry it with the dashes removed, as "012888777".
        AppRun.tap(list.getChildAt(1).findViewById(R.id.contact_fragment_contact_listview_item_content_background_imageview));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Waits up to 1000 ms for the next activity that main starts.
        Intent dial = AppRun.nextStarted(main, 1000);
        assertEquals(CallActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals(1, dial.getIntExtra("Bundle_Action", -1));
        assertEquals("012888777", dial.getStringExtra("Bundle_PhoneNumber"));
    }

    @Test
    public void callLog()
    {
        MainFragmentActivity main = online("012300006");
        ContactFragment contacts = tab(main, "Tab_Contact");
        View page = contacts.getView();
        ListView list = page.findViewById(R.id.contact_fragment_content_listview);
        RecentService log = RecentService.getInstance(main);
        // Times are set relative to now so the order is known: "333" is 1 s old, "222" 2 s and
        // "111" 3 s. They are inserted in a different order so that only sorting by date gives the
        // expected list.
        long now = System.currentTimeMillis();
        log.insertCall(new Call(Call.Type_Canceled, new Date(now - 3000), "111", 0));
        log.insertCall(new Call(Call.Type_Missed, new Date(now - 1000), "333", 0));
        log.insertCall(new Call(Call.Type_Incoming, new Date(now - 2000), "222", 12));

        page.findViewById(R.id.contact_fragment_filter_allcalls_textview).performClick();
        // The all-calls filter shows the calls newest first.
        assertEquals(List.of("333", "222", "111"), rows(list));
        page.findViewById(R.id.contact_fragment_filter_incomingcalls_textview).performClick();
        assertEquals(List.of("222"), rows(list));
        // A plain tap on a log row dials that row's number.
        AppRun.tap(row(list, 0));
        assertEquals("222", AppRun.nextStarted(main, 1000).getStringExtra("Bundle_PhoneNumber"));

        // long press > dial, then > delete, on the row pressed
        page.findViewById(R.id.contact_fragment_filter_missedcalls_textview).performClick();
        assertEquals(List.of("333"), rows(list));
        row(list, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("333", AppRun.nextStarted(main, 1000).getStringExtra("Bundle_PhoneNumber"));
        page.findViewById(R.id.contact_fragment_filter_allcalls_textview).performClick();
        assertEquals(List.of("333", "222", "111"), rows(list));
        // In the all-calls list row 1 is "222". Item 1 deletes it, which leaves "333" and "111"
        // and lowers the stored count to 2.
        row(list, 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRun.idle(100);
        assertEquals(List.of("333", "111"), rows(list));
        assertEquals(2, log.getCount(RecentService.Type_All));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void quickDialSettings()
    {
        QuickDialSettingsActivity settings = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), QuickDialSettingsActivity.class));
        View save = settings.findViewById(R.id.navigationbar_rightbutton_imageview);
        ListView slots = settings.findViewById(R.id.quickdialsettingsactivity_content_listview);
        assertEquals(9, slots.getChildCount());
        // Save stays disabled until a slot is changed.
        assertFalse(save.isEnabled());
        for(int loop = 0; loop < 9; ++loop)
            slot(slots, loop).setText("01230" + (1000 + loop));
        TextView label = settings.findViewById(R.id.navigationbar_rightbutton_textview);
        assertEquals(text(R.string.action_save), label.getText().toString());
        // The tap goes by screen position to the label, which reaches the view lying on top there.
        // Saving finishes the activity.
        tapOn(settings, label);
        assertTrue(settings.isFinishing());

        // A new launch must read back the saved numbers.
        settings = AppRun.launch(new Intent(settings, QuickDialSettingsActivity.class));
        slots = settings.findViewById(R.id.quickdialsettingsactivity_content_listview);
        assertEquals("012301000", slot(slots, 0).getText().toString());
        assertEquals("012301008", slot(slots, 8).getText().toString());

        AppRun.tap(settings.findViewById(R.id.quickdialsettingsactivity_clearall_textview));
        // The negative button cancels the clear-all, so a fresh launch still shows slot 4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle(10);
        settings = AppRun.launch(new Intent(settings, QuickDialSettingsActivity.class));
        assertEquals("012301004", slot(settings.findViewById(R.id.quickdialsettingsactivity_content_listview), 4).getText().toString());
        AppRun.tap(settings.findViewById(R.id.quickdialsettingsactivity_clearall_textview));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(10);
        // the rows clear at once, and a number saved after that leaves the others cleared
        slots = settings.findViewById(R.id.quickdialsettingsactivity_content_listview);
        assertEquals("", slot(slots, 4).getText().toString());
        slot(slots, 0).setText("012309999");
        tapOn(settings, settings.findViewById(R.id.navigationbar_rightbutton_textview));
        settings = AppRun.launch(new Intent(settings, QuickDialSettingsActivity.class));
        slots = settings.findViewById(R.id.quickdialsettingsactivity_content_listview);
        for(int loop = 0; loop < 9; ++loop)
            assertEquals(loop == 0 ? "012309999" : "", slot(slots, loop).getText().toString());
    }

    // ---- helpers ----

    /** A tap where the view shows, reaching whatever view lies on top there. */
    static void tapOn(Activity activity, View view)
    {
        // Idling first lets layout place the view; before that its location and size can still be
        // zero.
        AppRun.idle(20);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The center is taken in window coordinates, the same space the decor view uses to route
        // touches.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending the event to the decor view lets normal hit testing choose the view that gets
        // it.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after down, so the gesture counts as a short press.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle(10);
    }

    static EditText slot(ListView slots, int index)
    {
        return slots.getChildAt(index).findViewById(R.id.quickdialsettingsactivitylistviewitem_content_edittext);
    }

    static View row(ListView list, int index)
    {
        // The row's background image view is the view the tests tap and long-press to reach the
        // call row.
        return list.getChildAt(index).findViewById(R.id.contact_fragment_call_listview_item_content_background_imageview);
    }

    static List<String> rows(ListView list)
    {
        // Idles first so that the adapter can refresh after a filter click or a deletion. Only the
        // rows laid out as children are read.
        AppRun.idle(100);
        List<String> numbers = new ArrayList<>();
        for(int loop = 0; loop < list.getChildCount(); ++loop)
            numbers.add(((TextView) list.getChildAt(loop).findViewById(R.id.contact_fragment_call_listview_item_content_title_textview)).getText().toString());
        return numbers;
    }

    /** The device's contacts as the host's contacts provider holds them. */
    public static class DeviceContacts extends ContentProvider
    {
        /**
         * Each entry holds the contact id, the display name and then one or more phone numbers.
         */
        static final String[][] PEOPLE = { { "7", "Zoe", "012-888-777" }, { "3", "Adam", "011222333", "+85512345678" } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order)
        {
            // A query on the phone data URI returns number rows; any other URI returns the contact
            // list.
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            // Phone queries reuse the caller's projection, but each row has four values, so the
            // projection must have exactly four columns.
            MatrixCursor cursor = new MatrixCursor(phones ? projection : new String[]{ ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
            for(String[] person : PEOPLE)
            {
                if(!phones)
                    cursor.addRow(new Object[]{ person[0], person[1] });
                else if(selection.equals("contact_id=" + person[0]))
                    for(int loop = 2; loop < person.length; ++loop)
                        cursor.addRow(new Object[]{ loop, person[1], person[loop], "" });
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded. The other methods change nothing
         * and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] arguments) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] arguments) { return 0; }
    }

    /** What the activity started since last asked, one intent a line. */
    static String started(Activity activity)
    {
        StringBuilder intents = new StringBuilder();
        // Each getNextStartedActivity call removes one intent from the queue, so this loop empties
        // it, and a later call sees only newer intents.
        for(Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            intents.append(next).append('\n');
        return intents.toString();
    }

    /** Brings an incoming call from the address once the line is free. */
    static LinphoneCall ring(String from)
    {
        LinphoneCall[] call = new LinphoneCall[1];
        // The one-element array holds the call because the lambda cannot assign a local variable.
        // Polling continues until the core returns a non-null call or 5 s pass.
        AppRun.idleUntil("a free line", 5000, () -> (call[0] = LinphoneCore.receiveIncomingCall(from)) != null);
        return call[0];
    }

    static LinphoneCore core(Context context) throws Exception
    {
        // Reads the private field by reflection, so renaming mLinphoneCore breaks every test that
        // uses core().
        Field field = PhoneService.class.getDeclaredField("mLinphoneCore");
        field.setAccessible(true);
        return (LinphoneCore) field.get(PhoneService.getInstance(context));
    }

    static MainFragmentActivity online(String phone)
    {
        AppRun.registerUser(phone, PASSWORD);
        MainFragmentActivity main = AppRun.start(true);
        AppRun.logIn(main, phone, PASSWORD);
        // Returns only after the line is online, or fails after 10 s.
        AppRun.idleUntil("the phone online", 10000, () -> PhoneService.getInstance(main).phoneState() == PhoneService.State_Online);
        return main;
    }

    static String text(int id)
    {
        // Goes through Language so that the expected strings match the language the app shows.
        return Language.getString(RuntimeEnvironment.getApplication(), id);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void hold(View view)
    {
        long now = SystemClock.uptimeMillis();
        // The touch goes straight to the view at its own point (0,0), which skips hit testing.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idles for 1200 ms while the finger is down so that the long-press handler fires before
        // the up event.
        AppRun.idle(1200);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.idle(20);
    }

    @SuppressWarnings("unchecked")
    static <T> T tab(MainFragmentActivity main, String tag)
    {
        ((TabHost) main.findViewById(R.id.mainfragment_activity_tabhost)).setCurrentTabByTag(tag);
        // Idling lets the tab's fragment transaction finish; otherwise findFragmentByTag can still
        // return null.
        AppRun.idle(100);
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
