/*
 * Drives the app's account screens end to end under Robolectric: logging in, registering with SMS
 * verification, resetting a forgotten password, Facebook login, the account and profile screens,
 * changing the password, and the log-in prompts on logged-out screens. Tests use a fresh random
 * phone number so each works on an account of its own. They start the app through AppRun, type
 * into views looked up by resource name, tap, and read back the message of the next non-progress
 * dialog. Screens opened for a result are picked up with AppRun.follow, and returnTo hands their
 * results back to the caller. State is checked through the AccountManager singleton, the SIP
 * preference and PhoneService.
 */
package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.phone.PhoneService;
import com.eltano.support.reference.Country;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

/** The account jobs, run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
    // view id prefixes of the screens
    private static final String LOGIN = "login_activity_", REGISTER = "registeraccount_activity_content_step_inputuserinformation_",
            SMS = "registeraccount_shortmessageserviceauthentication_activity_content_step_", FORGOT = "forgotpassword_activity_content_step_",
            PROFILE = "account_profile_activity_content_", CHANGE = "account_changepassword_activity_";
    /**
     * Shared by all tests and created without a seed, so each run draws different numbers and
     * creates new accounts on the server.
     */
    private static final Random sRandom = new Random();
    /**
     * The Robolectric application of the running test; resources, preferences and the account
     * singleton are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        // Reset comes before waiting for the server, so no test starts on screens or singletons
        // left by the one before.
        AppRun.reset();
        AppRun.awaitServer();
    }

    @After
    public void settle()
    {
        // replies still on their way reach this test's screens, not the next test's fresh singletons
        AppRun.idle(500);
    }

    // ---- helpers ----

    /** A new Cambodian number ("01" and 7 digits) for each account. */
    private static String newPhone()
    {
        // nextInt(10000000) gives 0 to 9999999, zero-padded to seven digits, so 42 becomes
        // "010000042". The result is always nine characters with exactly one leading zero, which
        // the prefix check in registerAnAccountThenLogIn relies on.
        return String.format("01%07d", sRandom.nextInt(10000000));
    }

    /** The server's key of a Cambodian number: dialling code and number without leading zeros. */
    private static String key(String phone)
    {
        // Strips every leading zero and prefixes 855, so "010000042" becomes "85510000042". The
        // same form is expected as the SIP account and as the registered number shown on the
        // profile.
        return "855" + phone.replaceFirst("^0+", "");
    }

    private Account account()
    {
        // Read afresh on every call, so an account taken before AppRun.reset is never reused after
        // it.
        return AccountManager.getInstance(app).activeAccount();
    }

    private String sipAccount()
    {
        // The SIP account the app stores on login, or null when the preference is absent, as it is
        // after logout.
        return app.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE).getString("Phone_Account", null);
    }

    private int res(String name, String type)
    {
        // Resolves a resource by name in the app's package; getIdentifier returns 0 when no
        // resource has that name.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private String text(String name)
    {
        // Expected messages are looked up by resource name, so they follow the app's current
        // language instead of being written out.
        return app.getString(res(name, "string"));
    }

    private <T extends View> T view(Activity activity, String id)
    {
        // The generic return type lets callers assign the result to any view type without a cast;
        // a wrong type fails with ClassCastException at the assignment.
        return activity.findViewById(res(id, "id"));
    }

    private void set(Activity activity, String id, String text)
    {
        ((TextView) view(activity, id)).setText(text);
    }

    private static AlertDialog latest()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean shownSince(AlertDialog before)
    {
        // True only for a dialog other than the one recorded before the tap, still showing and not
        // a ProgressDialog, so a loading spinner shown during a request is skipped. When before is
        // null, any showing non-progress dialog counts. latest() is not dereferenced when it
        // equals before.
        return latest() != before && latest().isShowing() && !(latest() instanceof ProgressDialog);
    }

    /** Taps the view and returns the message of the (non-progress) dialog that follows. */
    private static String tapForDialog(View view)
    {
        // Recorded before the tap so an older dialog still on screen is not mistaken for the
        // answer.
        AlertDialog before = latest();
        AppRun.tap(view);
        // The 30 s limit leaves room for a server round trip behind the tapped view.
        AppRun.idleUntil("a dialog", 30000, () -> shownSince(before));
        // String.valueOf turns a null message into "null", so a dialog without a message fails the
        // equality check instead of throwing.
        return String.valueOf(shadowOf(latest()).getMessage());
    }

    private String tapForDialog(Activity activity, String id)
    {
        return tapForDialog(view(activity, id));
    }

    private static void confirm()
    {
        // Presses the positive button of whatever dialog is latest, so it must be called while the
        // dialog to confirm is the newest one.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
    }

    private static void waitShown(String what, View view)
    {
        // The multi-step screens are followed by the visibility of each step's layout, not by a
        // new activity.
        AppRun.idleUntil(what, 30000, () -> view.getVisibility() == View.VISIBLE);
    }

    /** Types phone and password on the login screen and taps log in: null once it closes, else the error shown. */
    private String logInOn(LoginActivity login, String phone, String password)
    {
        set(login, LOGIN + "input_account_input_edittext", phone);
        set(login, LOGIN + "input_password_input_edittext", password);
        AlertDialog before = latest();
        AppRun.tap(view(login, LOGIN + "action_login_textview"));
        // Either outcome ends the wait: a successful login finishes the screen, a failed one shows
        // a message dialog.
        AppRun.idleUntil("the login", 30000, () -> login.isFinishing() || shownSince(before));
        // isFinishing is checked again instead of the dialog, since a closed screen can leave an
        // older dialog as the latest.
        return login.isFinishing() ? null : String.valueOf(shadowOf(latest()).getMessage());
    }

    /** Taps the row of a list or grid the way the app's row listener sees it. */
    private static void tapRow(AdapterView<?> list, int position, int touchId)
    {
        // Asks the adapter for a fresh row view instead of a child of the list, so the row need
        // not be laid out, and taps the view with touchId inside it.
        AppRun.tap(list.getAdapter().getView(position, null, list).findViewById(touchId));
    }

    /** Opens a slide-menu row of the main screen (0 Account, 1 Wallet, 2 Wallet transfer, 3 Service store). */
    private static <T extends Activity> T menu(MainFragmentActivity main, int row, Class<T> type)
    {
        // Row positions follow the menu order given above; the row's content layout, not the list
        // item, receives the tap.
        tapRow(main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview), row, R.id.slidemenulistviewitem_content_layout);
        return AppRun.follow(main, type);
    }

    /** The closed screen's result reaches the screen that started it, as Android hands it on. */
    private static void returnTo(Activity caller, Activity closed)
    {
        // The result code and data are read only after the screen is finishing, once it has set
        // them.
        AppRun.idleUntil("the screen to close", 30000, closed::isFinishing);
        // ShadowActivity.receiveResult matches the caller's request by intent, and the closed
        // screen's own intent is the one the caller started.
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        AppRun.idle(50);
    }

    /** Enters the SMS code (a wrong one first when asked) and finishes the SMS screen with its done button. */
    private void verifyBySms(RegisterAccountShortMessageServiceAuthenticationActivity check, String phone, boolean wrongFirst)
    {
        waitShown("the code step", view(check, SMS + "confirmregistration_layout"));
        // At this point the code only serves to choose a wrong code that differs from it; the
        // entry below reads it again because a resend comes in between.
        String code = AppRun.smsCode(key(phone)), validate = SMS + "confirmregistration_validate_textview";
        if(wrongFirst)
        {
            // With the field still empty, the first tap gets the blank-code error.
            assertEquals(text("error_validationcodecannotbeblank"), tapForDialog(check, validate));
            set(check, SMS + "confirmregistration_validationcode_edittext", code.equals("111111") ? "222222" : "111111");
            // The wrong code differs from the real one by construction: 222222 if the real code is
            // 111111, otherwise 111111.
            assertEquals(text("error_shortmessageserviceauthentcationfailed"), tapForDialog(check, validate));
            // "not received" (shown after 15 s) sends the code again
            assertEquals(text("dialog_message_resendshortmessageservicevalidationcodesucceeded"),
                    tapForDialog(check, SMS + "confirmregistration_notreceivedvalidationcode_textview"));
        }
        set(check, SMS + "confirmregistration_validationcode_edittext", AppRun.smsCode(key(phone)));
        // Validating the right code moves the screen to its result step, whose done button
        // finishes it.
        AppRun.tap(view(check, validate));
        waitShown("the result step", view(check, SMS + "registrationresult_layout"));
        AppRun.tap(view(check, SMS + "registrationresult_done_textview"));
    }

    private MainFragmentActivity loggedInMain(String phone, String password)
    {
        // The user is registered on the server directly and then logs in through the app, so the
        // test begins on a logged-in main screen.
        AppRun.registerUser(phone, password);
        MainFragmentActivity main = AppRun.start(true);
        AppRun.logIn(main, phone, password);
        return main;
    }

    // ---- log in ----

    @Test
    public void logInWithPhoneAndPassword()
    {
        String phone = newPhone();
        AppRun.registerUser(phone, "secret1");
        // Logged out, the start opens the login screen, which follow picks up.
        LoginActivity login = AppRun.follow(AppRun.start(true), LoginActivity.class);
        // The checks run in this order: blank phone, blank password, then the server's rejection
        // of a wrong password. Each call leaves the screen open and returns the dialog's message.
        assertEquals(text("error_phonecannotbeblank"), logInOn(login, "", "secret1"));
        assertEquals(text("error_passwordcannotbeblank"), logInOn(login, phone, ""));
        assertEquals(text("error_loginfailed"), logInOn(login, phone, "wrong12"));
        assertFalse(account().isLoggedIn());

        // a listener on the account is told of the login
        boolean[] told = { false };
        // The one-element array lets the lambda record a value. It stores isLoggedIn as seen
        // inside the callback, so it is true only if the state had changed when the listener ran.
        account().registerLoginStateChangedEventListner(() -> told[0] = account().isLoggedIn());
        assertNull(logInOn(login, phone, "secret1"));
        assertTrue(account().isLoggedIn());
        assertTrue(told[0]);
        assertEquals(Account.LoginType_Regular, account().loginType());
        // The SIP account is the server key, for example "85510000042" for "010000042".
        assertEquals(key(phone), sipAccount());
        // A SIP registration state other than none shows the phone service picked up the account.
        assertNotEquals(PhoneService.State_NoRegistration, PhoneService.getInstance(app).phoneState());

        // the next start keeps the session and the SIP account
        AppRun.reset();
        // After reset, a fresh start must reach the main screen with the session restored.
        MainFragmentActivity main = AppRun.start(true);
        assertTrue(account().isLoggedIn());
        // Nothing was started from the main screen, so no login screen opened.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotEquals(PhoneService.State_NoRegistration, PhoneService.getInstance(app).phoneState());
    }

    // ---- register ----

    @Test
    public void registerAnAccountThenLogIn()
    {
        String phone = newPhone();
        LoginActivity login = AppRun.follow(AppRun.start(true), LoginActivity.class);
        AppRun.tap(view(login, LOGIN + "action_register_textview"));
        RegisterAccountActivity register = AppRun.follow(login, RegisterAccountActivity.class);
        TextView country = view(register, REGISTER + "countrycoude_content_textview");
        // Cambodia is the preselected country.
        assertEquals("855, Cambodia", country.getText().toString());

        // the country picker: Taiwan numbers have 10 digits
        pickCountry(register, country, "TW");
        assertEquals("886, Taiwan", country.getText().toString());
        String button = REGISTER + "register_textview";
        set(register, REGISTER + "phone_content_edittext", phone);
        // The nine-digit Cambodian number fails the length check for Taiwan.
        assertEquals(text("error_invalidcellphonenumber"), tapForDialog(register, button));
        // Cambodia: a typed international prefix becomes the leading 0
        pickCountry(register, country, "KH");
        set(register, REGISTER + "phone_content_edittext", "+" + key(phone));
        // "+85510000042" becomes "010000042", equal to the original only because newPhone yields
        // exactly one leading zero.
        assertEquals(phone, ((TextView) view(register, REGISTER + "phone_content_edittext")).getText().toString());
        // Columns are password, confirmation and the expected error's name. Each row sets both
        // fields, and the last row, with no error, leaves valid values for the real tap below.
        String[][] rules = { { "", "", "error_passwordcannotbeblank" }, { "12345", "", "error_passwordminimumlengthshouldbe6characters" },
                { "secret1", "", "error_passwordconfirmationcannotbeblank" }, { "secret1", "12345", "error_passwordconfirmationminimumlengthshouldbe6characters" },
                { "secret1", "secret2", "error_passwordandpasswordconfirmationarenotequal" }, { "secret1", "secret1", null } };
        for(String[] rule : rules)
        {
            set(register, REGISTER + "password_content_edittext", rule[0]);
            set(register, REGISTER + "passworconfirmation_content_edittext", rule[1]);
            // The resource name is passed as the assertion message, so a failure shows which rule
            // broke.
            if(rule[2] != null)
                assertEquals(rule[2], text(rule[2]), tapForDialog(register, button));
        }
        AppRun.tap(view(register, button));

        // the SMS screen sends the code request at once
        RegisterAccountShortMessageServiceAuthenticationActivity check = AppRun.follow(register, RegisterAccountShortMessageServiceAuthenticationActivity.class);
        // true, so the blank-code, wrong-code and resend paths run on this screen.
        verifyBySms(check, phone, true);
        // The registration screen closes once it receives the SMS screen's result. The login
        // screen that started it stays open for the login below.
        returnTo(register, check);
        assertTrue(register.isFinishing());

        // the new account logs in
        assertNull(logInOn(login, phone, "secret1"));
        // The new account must also be the active one after login.
        assertTrue(account().isLoggedIn());
    }

    private void pickCountry(Activity caller, View countryRow, String id)
    {
        AppRun.tap(countryRow);
        RegisterAccountSelectCountryCodeActivity picker = AppRun.follow(caller, RegisterAccountSelectCountryCodeActivity.class);
        // Finds the wanted id's position in the country list, assuming the picker shows rows in
        // that same order. An id not in the list runs past the end and throws.
        int position = 0;
        while(!Country.countryCodeList().get(position).optString("id").equals(id))
            position++;
        tapRow(view(picker, "registeraccount_selectcountrycode_activity_action_listview"), position,
                R.id.registeraccount_selectcountrycode_acivity_listview_item_background_imageview);
        // Hands the picker's result back, which is what updates the country row checked by the
        // callers.
        returnTo(caller, picker);
    }

    @Test
    public void registeringAnExistingNumberFails()
    {
        String phone = newPhone();
        // Registered up front, so registering the same number through the app hits an existing
        // account.
        AppRun.registerUser(phone, "secret1");
        LoginActivity login = AppRun.follow(AppRun.start(true), LoginActivity.class);
        AppRun.tap(view(login, LOGIN + "action_register_textview"));
        RegisterAccountActivity register = AppRun.follow(login, RegisterAccountActivity.class);
        set(register, REGISTER + "phone_content_edittext", phone);
        set(register, REGISTER + "password_content_edittext", "secret2");
        set(register, REGISTER + "passworconfirmation_content_edittext", "secret2");
        // Valid passwords reach the server, which rejects the number as already taken.
        assertEquals(text("error_registrationfailed_userisexisted"), tapForDialog(register, REGISTER + "register_textview"));
        // Back asks first and only Yes closes the screen
        AppJobsTest.back(register);
        // Back opens a confirmation dialog instead of closing the screen.
        assertEquals(text("dialog_message_confirmcancelauthentication"), String.valueOf(shadowOf(latest()).getMessage()));
        assertFalse(register.isFinishing());
        // Only the positive answer finishes the screen.
        confirm();
        assertTrue(register.isFinishing());
    }

    // ---- forgot password ----

    @Test
    public void resetAForgottenPassword()
    {
        String phone = newPhone();
        AppRun.registerUser(phone, "secret1");
        LoginActivity login = AppRun.follow(AppRun.start(true), LoginActivity.class);
        AppRun.tap(view(login, LOGIN + "action_forgotpassword_textview"));
        ForgotPasswordActivity forgot = AppRun.follow(login, ForgotPasswordActivity.class);
        String send = FORGOT + "inputuserinformation_validate_textview", validate = FORGOT + "confirmregistration_validate_textview";
        // Columns are the phone and the expected error: blank, too short, then a well-formed but
        // unregistered number that the server rejects.
        String[][] phones = { { "", "error_phonecannotbeblank" }, { "0123", "error_invalidcellphonenumber" }, { newPhone(), "error_unknown" } };
        for(String[] rule : phones)
        {
            set(forgot, FORGOT + "inputuserinformation_phone_content_edittext", rule[0]);
            // Each failing step leaves the screen on its first step, ready for the next row.
            assertEquals(rule[1], text(rule[1]), tapForDialog(forgot, send));
        }
        set(forgot, FORGOT + "inputuserinformation_phone_content_edittext", phone);
        AppRun.tap(view(forgot, send));
        // A registered number moves the screen to its code step.
        waitShown("the code step", view(forgot, FORGOT + "confirmregistration_layout"));
        String code = AppRun.smsCode(key(phone));
        // Columns are code, new password, confirmation and expected error. "1" is only a non-blank
        // code that gets past the first check. The last row has matching passwords and a code
        // chosen to differ from the real one.
        String[][] rules = { { "", "", "", "error_validationcodecannotbeblank" }, { "1", "", "", "error_newpasswordcannotbeblank" },
                { "1", "newpass1", "", "error_confirmnewpasswordcannotbeblank" }, { "1", "newpass1", "newpass2", "error_newpasswordandconfirmnewpasswordarenotequal" },
                { code.equals("111111") ? "222222" : "111111", "newpass1", "newpass1", "error_shortmessageserviceauthentcationfailed" } };
        for(String[] rule : rules)
        {
            set(forgot, FORGOT + "confirmregistration_validationcode_edittext", rule[0]);
            set(forgot, FORGOT + "confirmregistration_newpassword_textview", rule[1]);
            set(forgot, FORGOT + "confirmregistration_newpasswordconfirmation_textview", rule[2]);
            // The resource name doubles as the assertion message.
            assertEquals(rule[3], text(rule[3]), tapForDialog(forgot, validate));
        }
        set(forgot, FORGOT + "confirmregistration_validationcode_edittext", code);
        AppRun.tap(view(forgot, validate));
        waitShown("the result step", view(forgot, FORGOT + "registrationresult_layout"));
        AppRun.tap(view(forgot, FORGOT + "registrationresult_done_textview"));
        // The done button of the result step closes the screen.
        assertTrue(forgot.isFinishing());

        // the old password now fails and the new one logs in
        assertEquals(text("error_loginfailed"), logInOn(login, phone, "secret1"));
        // Both logins run on the same login screen, which stayed open under the reset flow.
        assertNull(logInOn(login, phone, "newpass1"));
        assertTrue(account().isLoggedIn());
    }

    // ---- Facebook ----

    @Test
    public void facebookLogIn()
    {
        MainFragmentActivity main = AppRun.start(true);
        LoginActivity login = AppRun.follow(main, LoginActivity.class);
        AdapterView<?> methods = view(login, LOGIN + "login_method_gridview");
        // Position 1 in the login-method grid is the Facebook method; the touch layout receives
        // the tap.
        int facebook = 1, touch = R.id.login_activity_loginmethod_gridview_item_background_layout;

        // nobody signed in to Facebook: nothing logs in
        tapRow(methods, facebook, touch);
        // A fixed idle, since nothing observable is expected to happen.
        AppRun.idle(1000);
        assertFalse(account().isLoggedIn());
        // No screen was started, so no SMS or server step began.
        assertNull(shadowOf(login).getNextStartedActivity());

        // a Facebook user: the server login runs and a new user verifies a phone by SMS first
        String phone = newPhone(), user = "fb" + phone;
        // The per-number user id keeps each run's Facebook user new on the server, which is why
        // phone verification follows.
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + user));
        Profile.setCurrentProfile(new Profile(user, "Ann Lee"));
        tapRow(methods, facebook, touch);
        // The SMS screen opens on its phone step; the number typed there is the one verified.
        RegisterAccountShortMessageServiceAuthenticationActivity check = AppRun.follow(login, RegisterAccountShortMessageServiceAuthenticationActivity.class);
        set(check, SMS + "inputuserinformation_phone_content_edittext", phone);
        AppRun.tap(view(check, SMS + "inputuserinformation_validate_textview"));
        // false: only the successful path runs here.
        verifyBySms(check, phone, false);
        // Login is not complete while the SMS screen is open; it completes only after the login
        // screen receives the result.
        assertFalse(account().isLoggedIn());
        returnTo(login, check);
        AppRun.idleUntil("the login screen to close", 30000, login::isFinishing);
        // Verified and returned, the Facebook user is logged in with the verified number as SIP
        // account.
        assertTrue(account().isLoggedIn());
        assertEquals(key(phone), sipAccount());
        // no change-password row for a Facebook account
        AccountActivity screen = menu(main, 0, AccountActivity.class);
        // A Facebook account lists one action row; a regular account has a second, the
        // change-password row used in changeThePassword.
        assertEquals(1, ((AdapterView<?>) view(screen, "account_activity_action_listview")).getAdapter().getCount());
    }

    // ---- account screen and logout ----

    @Test
    public void accountScreenShowsTheUserAndLogsOut() throws Exception
    {
        String phone = newPhone();
        MainFragmentActivity main = loggedInMain(phone, "secret1");
        // The profile is stored on the server before the screen opens, so the name line has
        // content to show.
        JSONObject profile = new JSONObject().put("first_name", "Ann").put("last_name", "Lee");
        AppRun.data(reply -> account().requestUpdateProfile(profile, reply));
        AccountActivity screen = menu(main, 0, AccountActivity.class);
        TextView name = view(screen, "account_activity_information_account_textview");
        // The name arrives from the server, so the test waits for non-empty text.
        AppRun.idleUntil("the user's name", 30000, () -> name.getText().length() > 0);
        // The name line shows first name, last name and the server key in parentheses.
        assertEquals("Ann Lee (" + key(phone) + ")", name.getText().toString());

        // Logging out first asks for confirmation.
        assertEquals(text("dialog_message_confirmtologout"), tapForDialog(screen, "account_activity_action_logout_textview"));
        confirm();
        AppRun.idleUntil("the logout", 30000, () -> !account().isLoggedIn());
        // Logout leads to the login screen.
        AppRun.follow(screen, LoginActivity.class);
        // Logout removes the SIP preference and unregisters the phone service.
        assertNull(sipAccount());
        assertEquals(PhoneService.State_NoRegistration, PhoneService.getInstance(app).phoneState());

        // the next start keeps the SIP account cleared
        AppRun.reset();
        AppRun.start(true);
        // A fresh start must not register the phone service again.
        assertEquals(PhoneService.State_NoRegistration, PhoneService.getInstance(app).phoneState());
    }

    // ---- profile ----

    @Test
    public void editTheProfile()
    {
        String phone = newPhone();
        AccountActivity screen = menu(loggedInMain(phone, "secret1"), 0, AccountActivity.class);
        AdapterView<?> rows = view(screen, "account_activity_action_listview");
        int touch = R.id.account_activity_action_listview_item_background_imageview;
        // Row 0 of the action list opens the profile.
        tapRow(rows, 0, touch);
        AccountProfileActivity profile = AppRun.follow(screen, AccountProfileActivity.class);
        // A new account has no profile yet, so the screen shows a notice. null as before accepts
        // any showing non-progress dialog.
        AppRun.idleUntil("the not-set-up dialog", 30000, () -> shownSince(null));
        assertEquals(text("dialog_message_yourprofileisnotsetupyet"), shadowOf(latest()).getMessage());
        confirm();

        // The navigation bar's right button both edits and saves; its label is how the test tells
        // the modes apart.
        View save = view(profile, "navigationbar_rightbutton_textview");
        Spinner month = view(profile, PROFILE + "birthday_month_spinner"), gender = view(profile, PROFILE + "birthday_gender_spinner");
        // Columns follow the order of fields, then the expected error. Each row fixes the previous
        // row's fault. With month position 1, year 2999 and day 29 are rejected and day 28 passes.
        // The last row is fully valid and stays in the fields for the save below.
        String[][] rules = { { "", "", "", "", "", "", "error_firstname_cannotbeblank" }, { "Ann", "Lee", "2999", "", "", "", "error_birthday_year_invalidvalue" },
                { "Ann", "Lee", "2001", "29", "", "", "error_birthday_day_invalidvalue" }, { "Ann", "Lee", "2001", "28", "012000111", "ann@", "error_invalidemailformat" },
                { "Ann", "Lee", "2001", "28", "012000111", "ann@example.com", null } };
        String[] fields = { "firstname_edittext", "lastname_edittext", "birthday_year_edittext", "birthday_day_edittext", "phone_edittext", "email_edittext" };
        // Set once before the loop, since the rows only fill text fields.
        month.setSelection(1);
        gender.setSelection(1);
        for(String[] rule : rules)
        {
            // The six fields are filled in step with the first six columns of the row.
            for(int loop = 0; loop < fields.length; loop++)
                set(profile, PROFILE + fields[loop], rule[loop]);
            if(rule[6] != null)
                assertEquals(rule[6], text(rule[6]), tapForDialog(save));
        }
        AppRun.tap(save);
        // Saving is complete when the button's label turns to the edit text.
        AppRun.idleUntil("the saved profile", 30000, () -> ((TextView) save).getText().toString().equals(text("action_edit")));
        // an edit that is then cancelled leaves the saved profile shown
        AppRun.tap(save);
        set(profile, PROFILE + "firstname_edittext", "Bob");
        // The tap above reopened editing; cancelling asks first and, once confirmed, restores the
        // saved name.
        assertEquals(text("dialog_message_cencelforediting"), tapForDialog(profile, "navigationbar_leftbutton_textview"));
        confirm();
        assertEquals("Ann", ((TextView) view(profile, PROFILE + "firstname_edittext")).getText().toString());

        // it shows again when the screen reopens
        tapRow(rows, 0, touch);
        // The account screen stays open under the profile, so its rows can be tapped again.
        AccountProfileActivity again = AppRun.follow(screen, AccountProfileActivity.class);
        TextView registered = view(again, PROFILE + "registered_phone_number_textview");
        AppRun.idleUntil("the profile", 30000, () -> registered.getText().length() > 0);
        // The registered number is shown as the server key.
        assertEquals(key(phone), registered.getText().toString());
        // Every text field must match the last, valid rule row.
        for(int loop = 0; loop < fields.length; loop++)
            assertEquals(rules[4][loop], ((TextView) view(again, PROFILE + fields[loop])).getText().toString());
        assertEquals(1, ((Spinner) view(again, PROFILE + "birthday_month_spinner")).getSelectedItemPosition());
        assertEquals(1, ((Spinner) view(again, PROFILE + "birthday_gender_spinner")).getSelectedItemPosition());

        // without the app's id in the preferences the request still goes out, and the server refuses it
        app.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE).edit().remove("App_UUID").commit();
        // A separate Account, not the app's, sends the request after the app id is removed. Any
        // non-zero result counts as the refusal, with 0 being success as in AppJobsTest.
        Object[] reply = new Object[1];
        new Account(app).requestGetProfile((result, content) -> reply[0] = result);
        // The reply is stored from the callback, so the test waits until it is set.
        AppRun.idleUntil("the refusal", 30000, () -> reply[0] != null);
        assertNotEquals(0, reply[0]);
    }

    // ---- change password ----

    @Test
    public void changeThePassword()
    {
        String phone = newPhone();
        AccountActivity screen = menu(loggedInMain(phone, "secret1"), 0, AccountActivity.class);
        // Row 1 of a regular account's action list is change password.
        tapRow(view(screen, "account_activity_action_listview"), 1, R.id.account_activity_action_listview_item_background_imageview);
        AccountChangePasswordActivity change = AppRun.follow(screen, AccountChangePasswordActivity.class);
        // Columns are original, new, confirmation and expected message. The rows go through the
        // blank checks, the mismatch, too short and equal to the original, then the server's
        // rejection of a wrong original. The last row succeeds, and its success message also comes
        // as a dialog.
        String[][] rules = { { "", "", "", "error_originalpasswordcannotbeblank" }, { "secret1", "", "", "error_newpasswordcannotbeblank" },
                { "secret1", "newpass1", "", "error_confirmnewpasswordcannotbeblank" }, { "secret1", "newpass1", "newpass2", "error_newpasswordandconfirmnewpasswordarenotequal" },
                { "secret1", "short", "short", "error_newpasswordlengthistooshort" }, { "secret1", "secret1", "secret1", "error_newpasswrodisequaltooriginalpassword" },
                { "wrong12", "newpass1", "newpass1", "error_originalpasswordisincorrect" },
                { "secret1", "newpass1", "newpass1", "dialog_message_youhavesuccessfullychangedyourpassword" } };
        for(String[] rule : rules)
        {
            set(change, CHANGE + "content_originalpassword_content_edittext", rule[0]);
            set(change, CHANGE + "content_newpassword_content_edittext", rule[1]);
            set(change, CHANGE + "content_confirmnewpassword_content_edittext", rule[2]);
            assertEquals(rule[3], text(rule[3]), tapForDialog(change, CHANGE + "changepassword_textview"));
        }

        // the next login: the old password fails, the new one works
        account().logout();
        // Logged out before the reset, so the restart opens the login screen.
        AppRun.reset();
        LoginActivity login = AppRun.follow(AppRun.start(true), LoginActivity.class);
        assertEquals(text("error_loginfailed"), logInOn(login, phone, "secret1"));
        assertNull(logInOn(login, phone, "newpass1"));
        assertTrue(account().isLoggedIn());
    }

    // ---- logged-out gates ----

    @Test
    public void loggedOutScreensAskToLogIn()
    {
        MainFragmentActivity main = AppRun.start(true);
        // Takes the login screen the logged-out start opens, so the checks below match only
        // screens the prompts open.
        AppRun.nextStarted(main, 10000);
        String needToLogIn = text("dialog_message_needtologin");

        // game zone (Life tab, Entertainment City): the dialog's login button opens the login screen
        AdapterView<?> services = view(main, "life_fragment_content_service_listview");
        // The service list is filled from the server, so the test waits until it has rows.
        AppRun.idleUntil("the Life services", 30000, () -> services.getAdapter() != null && services.getAdapter().getCount() > 0);
        View gameZone = null;
        // Scans rows from position 0 until the cell's tag matches. A tag that is never found runs
        // past the adapter and throws.
        for(int position = 0; gameZone == null || !"br8lCYYn".equals(gameZone.getTag()); position++)
            gameZone = services.getAdapter().getView(position, null, services).findViewById(R.id.life_fragment_content_listview_item_service_single_cell_content_layout);
        // Tapping the service while logged out only asks; confirming opens the login screen.
        assertEquals(needToLogIn, tapForDialog(gameZone));
        confirm();
        AppRun.follow(main, LoginActivity.class);

        // wallet: its alert asks to log in and the login screen opens
        WalletActivity wallet = menu(main, 1, WalletActivity.class);
        // The wallet shows the message as text in its own window, not as a dialog.
        assertTrue(AppRun.texts(wallet.getWindow().getDecorView()).contains(needToLogIn));
        AppRun.follow(wallet, LoginActivity.class);

        // wallet transfer and service store: the dialog's login button opens the login screen
        Class<?>[] screens = { SubWalletActivity.class, ServiceStoreActivity.class };
        // Rows 2 and 3 map to screens[0] and screens[1].
        for(int row = 2; row <= 3; row++)
        {
            Activity screen = menu(main, row, screens[row - 2].asSubclass(Activity.class));
            // Each screen shows its own prompt, found as any showing non-progress dialog.
            AppRun.idleUntil("the need-to-log-in dialog", 30000, () -> shownSince(null));
            assertEquals(needToLogIn, shadowOf(latest()).getMessage());
            confirm();
            AppRun.follow(screen, LoginActivity.class);
        }
    }

    @Test
    public void aSessionTheServerForgotLogsTheAppOut()
    {
        // The test starts logged in with a regular account.
        MainFragmentActivity main = loggedInMain(newPhone(), "secret1");
        // the same session logged out elsewhere: the server no longer knows it
        AppRun.data(reply -> new AccountManager(app).activeAccount().regularLogout(reply));
        // A separate AccountManager logged the session out on the server only; the app's own
        // account still reports logged in.
        assertTrue(account().isLoggedIn());
        WalletActivity wallet = menu(main, 1, WalletActivity.class);
        // Opening the wallet sends a request the server refuses, and the app then logs itself out
        // and shows the login screen.
        AppRun.idleUntil("the logout", 30000, () -> !account().isLoggedIn());
        AppRun.follow(wallet, LoginActivity.class);
    }
}
