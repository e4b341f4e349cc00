package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.phone.PhoneService;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

/** Issue 7: the account jobs, run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
    private static final Random sRandom = new Random();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        AppRun.reset();
        AppRun.awaitServer();
    }

    // ---- helpers ----

    /** A new Cambodian number ("01" and 7 digits) for each account. */
    private static String newPhone()
    {
        return String.format("01%07d", sRandom.nextInt(10000000));
    }

    /** The server's key of a Cambodian number: dialling code and number without leading zeros. */
    private static String key(String phone)
    {
        return "855" + phone.replaceFirst("^0+", "");
    }

    private Account account()
    {
        return AccountManager.getInstance(app).activeAccount();
    }

    private String sipAccount()
    {
        return app.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE).getString("Phone_Account", null);
    }

    private static void set(Activity activity, int id, String text)
    {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static AlertDialog latest()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the view and returns the message of the (non-progress) dialog that follows. */
    private static String tapForDialog(View view)
    {
        AlertDialog before = latest();
        AppRun.tap(view);
        AppRun.idleUntil("a dialog", 30000, () -> latest() != before && latest().isShowing() && !(latest() instanceof ProgressDialog));
        return String.valueOf(shadowOf(latest()).getMessage());
    }

    private static String tapForDialog(Activity activity, int id)
    {
        return tapForDialog(activity.findViewById(id));
    }

    /** Taps the row of a list or grid the way the app's row listener sees it. */
    private static void tapRow(AdapterView<?> list, int position, int touchId)
    {
        AppRun.tap(list.getAdapter().getView(position, null, list).findViewById(touchId));
    }

    /** Opens a slide-menu row of the main screen (0 Account, 1 Wallet, 2 Wallet transfer, 3 Service store). */
    private static <T extends Activity> T menu(MainFragmentActivity main, int row, Class<T> type)
    {
        tapRow(main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview), row, R.id.slidemenulistviewitem_content_layout);
        return AppRun.follow(main, type);
    }

    /** The closed screen's result reaches the screen that started it, as Android hands it on. */
    private static void returnTo(Activity caller, Activity closed)
    {
        AppRun.idleUntil("the screen to close", 30000, closed::isFinishing);
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        AppRun.idle(50);
    }

    private static String sms(String phone)
    {
        return AppRun.smsCode(key(phone));
    }

    /** A code that is not the one sent. */
    private static String wrong(String code)
    {
        return code.equals("111111") ? "222222" : "111111";
    }

    private MainFragmentActivity loggedInMain(String phone, String password)
    {
        AppRun.registerUser(phone, password);
        MainFragmentActivity main = AppRun.start(true);
        AppRun.logIn(main, phone, password);
        return main;
    }

    // ---- 1. log in ----

    @Test
    public void logInWithPhoneAndPassword()
    {
        String phone = newPhone();
        AppRun.registerUser(phone, "secret1");
        MainFragmentActivity main = AppRun.start(true);
        LoginActivity login = AppRun.follow(main, LoginActivity.class);
        int button = R.id.login_activity_action_login_textview;
        set(login, R.id.login_activity_input_password_input_edittext, "secret1");
        assertEquals(app.getString(R.string.error_phonecannotbeblank), tapForDialog(login, button));
        set(login, R.id.login_activity_input_account_input_edittext, phone);
        set(login, R.id.login_activity_input_password_input_edittext, "");
        assertEquals(app.getString(R.string.error_passwordcannotbeblank), tapForDialog(login, button));
        set(login, R.id.login_activity_input_password_input_edittext, "wrong12");
        assertEquals(app.getString(R.string.error_loginfailed), tapForDialog(login, button));
        assertFalse(account().isLoggedIn());

        set(login, R.id.login_activity_input_password_input_edittext, "secret1");
        AppRun.tap(login.findViewById(button));
        AppRun.idleUntil("the login screen to close", 30000, login::isFinishing);
        assertTrue(account().isLoggedIn());
        assertEquals(Account.LoginType_Regular, account().loginType());
        assertEquals(key(phone), sipAccount());
        assertNotEquals(PhoneService.State_NoRegistration, PhoneService.getInstance(app).phoneState());
    }

    // ---- 2. register ----

    @Test
    public void registerAnAccountThenLogIn()
    {
        String phone = newPhone();
        MainFragmentActivity main = AppRun.start(true);
        LoginActivity login = AppRun.follow(main, LoginActivity.class);
        AppRun.tap(login.findViewById(R.id.login_activity_action_register_textview));
        RegisterAccountActivity register = AppRun.follow(login, RegisterAccountActivity.class);
        TextView country = register.findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_countrycoude_content_textview);
        assertEquals("855, Cambodia", country.getText().toString());

        // the country picker: Taiwan numbers have 10 digits
        pickCountry(register, country, "TW");
        assertEquals("886, Taiwan", country.getText().toString());
        int phoneField = R.id.registeraccount_activity_content_step_inputuserinformation_phone_content_edittext;
        int password = R.id.registeraccount_activity_content_step_inputuserinformation_password_content_edittext;
        int confirmation = R.id.registeraccount_activity_content_step_inputuserinformation_passworconfirmation_content_edittext;
        int button = R.id.registeraccount_activity_content_step_inputuserinformation_register_textview;
        set(register, phoneField, phone);
        assertEquals(app.getString(R.string.error_invalidcellphonenumber), tapForDialog(register, button));
        pickCountry(register, country, "KH");
        set(register, phoneField, phone);
        String[][] rules = { { "", "", "error_passwordcannotbeblank" }, { "12345", "", "error_passwordminimumlengthshouldbe6characters" },
                { "secret1", "", "error_passwordconfirmationcannotbeblank" }, { "secret1", "12345", "error_passwordconfirmationminimumlengthshouldbe6characters" },
                { "secret1", "secret2", "error_passwordandpasswordconfirmationarenotequal" } };
        for(String[] rule : rules)
        {
            set(register, password, rule[0]);
            set(register, confirmation, rule[1]);
            assertEquals(rule[2], app.getString(app.getResources().getIdentifier(rule[2], "string", app.getPackageName())), tapForDialog(register, button));
        }
        set(register, confirmation, "secret1");
        AppRun.tap(register.findViewById(button));

        // the SMS screen sends the code request at once
        RegisterAccountShortMessageServiceAuthenticationActivity check = AppRun.follow(register, RegisterAccountShortMessageServiceAuthenticationActivity.class);
        View codeStep = check.findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_layout);
        AppRun.idleUntil("the code step", 30000, () -> codeStep.getVisibility() == View.VISIBLE);
        String code = sms(phone);
        int codeField = R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_validationcode_edittext;
        int validate = R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_validate_textview;
        assertEquals(app.getString(R.string.error_validationcodecannotbeblank), tapForDialog(check, validate));
        set(check, codeField, wrong(code));
        assertEquals(app.getString(R.string.error_shortmessageserviceauthentcationfailed), tapForDialog(check, validate));
        // "not received" (shown after 15 s) sends the code again
        assertEquals(app.getString(R.string.dialog_message_resendshortmessageservicevalidationcodesucceeded),
                tapForDialog(check, R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_notreceivedvalidationcode_textview));
        set(check, codeField, sms(phone));
        AppRun.tap(check.findViewById(validate));
        View done = check.findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_registrationresult_done_textview);
        AppRun.idleUntil("the result step", 30000, () -> ((View) done.getParent()).getVisibility() == View.VISIBLE);
        AppRun.tap(done);
        returnTo(register, check);
        assertTrue(register.isFinishing());

        // the new account logs in
        set(login, R.id.login_activity_input_account_input_edittext, phone);
        set(login, R.id.login_activity_input_password_input_edittext, "secret1");
        AppRun.tap(login.findViewById(R.id.login_activity_action_login_textview));
        AppRun.idleUntil("the login screen to close", 30000, login::isFinishing);
        assertTrue(account().isLoggedIn());
        assertEquals(key(phone), sipAccount());
    }

    private void pickCountry(Activity caller, View countryRow, String id)
    {
        AppRun.tap(countryRow);
        RegisterAccountSelectCountryCodeActivity picker = AppRun.follow(caller, RegisterAccountSelectCountryCodeActivity.class);
        AdapterView<?> list = picker.findViewById(R.id.registeraccount_selectcountrycode_activity_action_listview);
        int position = 0;
        while(!com.eltano.support.reference.Country.countryCodeList().get(position).optString("id").equals(id))
            position++;
        tapRow(list, position, R.id.registeraccount_selectcountrycode_acivity_listview_item_background_imageview);
        returnTo(caller, picker);
    }

    @Test
    public void registeringAnExistingNumberFails()
    {
        String phone = newPhone();
        AppRun.registerUser(phone, "secret1");
        LoginActivity login = AppRun.follow(AppRun.start(true), LoginActivity.class);
        AppRun.tap(login.findViewById(R.id.login_activity_action_register_textview));
        RegisterAccountActivity register = AppRun.follow(login, RegisterAccountActivity.class);
        set(register, R.id.registeraccount_activity_content_step_inputuserinformation_phone_content_edittext, phone);
        set(register, R.id.registeraccount_activity_content_step_inputuserinformation_password_content_edittext, "secret2");
        set(register, R.id.registeraccount_activity_content_step_inputuserinformation_passworconfirmation_content_edittext, "secret2");
        assertEquals(app.getString(R.string.error_registrationfailed_userisexisted),
                tapForDialog(register, R.id.registeraccount_activity_content_step_inputuserinformation_register_textview));
    }

    // ---- 3. forgot password ----

    @Test
    public void resetAForgottenPassword()
    {
        String phone = newPhone();
        AppRun.registerUser(phone, "secret1");
        MainFragmentActivity main = AppRun.start(true);
        LoginActivity login = AppRun.follow(main, LoginActivity.class);
        AppRun.tap(login.findViewById(R.id.login_activity_action_forgotpassword_textview));
        ForgotPasswordActivity forgot = AppRun.follow(login, ForgotPasswordActivity.class);
        int phoneField = R.id.forgotpassword_activity_content_step_inputuserinformation_phone_content_edittext;
        int send = R.id.forgotpassword_activity_content_step_inputuserinformation_validate_textview;
        assertEquals(app.getString(R.string.error_phonecannotbeblank), tapForDialog(forgot, send));
        set(forgot, phoneField, "0123");
        assertEquals(app.getString(R.string.error_invalidcellphonenumber), tapForDialog(forgot, send));
        set(forgot, phoneField, newPhone());
        assertEquals(app.getString(R.string.error_unknown), tapForDialog(forgot, send));

        set(forgot, phoneField, phone);
        AppRun.tap(forgot.findViewById(send));
        View codeStep = forgot.findViewById(R.id.forgotpassword_activity_content_step_confirmregistration_layout);
        AppRun.idleUntil("the code step", 30000, () -> codeStep.getVisibility() == View.VISIBLE);
        int code = R.id.forgotpassword_activity_content_step_confirmregistration_validationcode_edittext;
        int password = R.id.forgotpassword_activity_content_step_confirmregistration_newpassword_textview;
        int again = R.id.forgotpassword_activity_content_step_confirmregistration_newpasswordconfirmation_textview;
        int validate = R.id.forgotpassword_activity_content_step_confirmregistration_validate_textview;
        assertEquals(app.getString(R.string.error_validationcodecannotbeblank), tapForDialog(forgot, validate));
        set(forgot, code, wrong(sms(phone)));
        assertEquals(app.getString(R.string.error_newpasswordcannotbeblank), tapForDialog(forgot, validate));
        set(forgot, password, "newpass1");
        assertEquals(app.getString(R.string.error_confirmnewpasswordcannotbeblank), tapForDialog(forgot, validate));
        set(forgot, again, "newpass2");
        assertEquals(app.getString(R.string.error_newpasswordandconfirmnewpasswordarenotequal), tapForDialog(forgot, validate));
        set(forgot, again, "newpass1");
        assertEquals(app.getString(R.string.error_shortmessageserviceauthentcationfailed), tapForDialog(forgot, validate));
        set(forgot, code, sms(phone));
        AppRun.tap(forgot.findViewById(validate));
        View done = forgot.findViewById(R.id.forgotpassword_activity_content_step_registrationresult_done_textview);
        AppRun.idleUntil("the result step", 30000, () -> ((View) done.getParent()).getVisibility() == View.VISIBLE);
        AppRun.tap(done);
        assertTrue(forgot.isFinishing());

        // the old password now fails and the new one logs in
        set(login, R.id.login_activity_input_account_input_edittext, phone);
        set(login, R.id.login_activity_input_password_input_edittext, "secret1");
        assertEquals(app.getString(R.string.error_loginfailed), tapForDialog(login, R.id.login_activity_action_login_textview));
        set(login, R.id.login_activity_input_password_input_edittext, "newpass1");
        AppRun.tap(login.findViewById(R.id.login_activity_action_login_textview));
        AppRun.idleUntil("the login screen to close", 30000, login::isFinishing);
        assertTrue(account().isLoggedIn());
    }

    // ---- 4. Facebook ----

    @Test
    public void facebookLogIn()
    {
        MainFragmentActivity main = AppRun.start(true);
        LoginActivity login = AppRun.follow(main, LoginActivity.class);
        AdapterView<?> methods = login.findViewById(R.id.login_activity_login_method_gridview);
        int facebook = 1, touch = R.id.login_activity_loginmethod_gridview_item_background_layout;

        // nobody signed in to Facebook: nothing logs in
        tapRow(methods, facebook, touch);
        AppRun.idle(1000);
        assertFalse(account().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());

        // a Facebook user: the server login runs and a new user verifies a phone by SMS
        String phone = newPhone(), user = "fb" + phone;
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + user));
        Profile.setCurrentProfile(new Profile(user, "Ann Lee"));
        tapRow(methods, facebook, touch);
        RegisterAccountShortMessageServiceAuthenticationActivity check = AppRun.follow(login, RegisterAccountShortMessageServiceAuthenticationActivity.class);
        set(check, R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_inputuserinformation_phone_content_edittext, phone);
        AppRun.tap(check.findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_inputuserinformation_validate_textview));
        View codeStep = check.findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_layout);
        AppRun.idleUntil("the code step", 30000, () -> codeStep.getVisibility() == View.VISIBLE);
        assertFalse(account().isLoggedIn());
        set(check, R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_validationcode_edittext, sms(phone));
        AppRun.tap(check.findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_validate_textview));
        View done = check.findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_registrationresult_done_textview);
        AppRun.idleUntil("the result step", 30000, () -> ((View) done.getParent()).getVisibility() == View.VISIBLE);
        AppRun.tap(done);
        returnTo(login, check);
        AppRun.idleUntil("the login screen to close", 30000, login::isFinishing);
        assertTrue(account().isLoggedIn());
        assertEquals(key(phone), sipAccount());
    }

    // ---- 5. account screen and logout ----

    @Test
    public void accountScreenShowsTheUserAndLogsOut() throws Exception
    {
        String phone = newPhone();
        MainFragmentActivity main = loggedInMain(phone, "secret1");
        org.json.JSONObject profile = profile("Ann", "Lee");
        AppRun.data(reply -> account().requestUpdateProfile(profile, reply));
        AccountActivity screen = menu(main, 0, AccountActivity.class);
        TextView name = screen.findViewById(R.id.account_activity_information_account_textview);
        AppRun.idleUntil("the user's name", 30000, () -> name.getText().length() > 0);
        assertEquals("Ann Lee (" + key(phone) + ")", name.getText().toString());

        assertEquals(app.getString(R.string.dialog_message_confirmtologout), tapForDialog(screen, R.id.account_activity_action_logout_textview));
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil("the logout", 30000, () -> !account().isLoggedIn());
        AppRun.follow(screen, LoginActivity.class);
        assertNull(sipAccount());
        assertEquals(PhoneService.State_NoRegistration, PhoneService.getInstance(app).phoneState());

        // the next start keeps the SIP account cleared
        AppRun.reset();
        AppRun.start(true);
        assertEquals(PhoneService.State_NoRegistration, PhoneService.getInstance(app).phoneState());
    }

    private static org.json.JSONObject profile(String first, String last) throws Exception
    {
        return new org.json.JSONObject().put("first_name", first).put("last_name", last).put("birthday_date", "1990-04-07")
                .put("gender", 1).put("contact_phone_number", "012000111").put("email_address", "ann@example.com");
    }

    // ---- 6. profile ----

    @Test
    public void editTheProfile()
    {
        String phone = newPhone();
        MainFragmentActivity main = loggedInMain(phone, "secret1");
        AccountActivity screen = menu(main, 0, AccountActivity.class);
        AdapterView<?> rows = screen.findViewById(R.id.account_activity_action_listview);
        int touch = R.id.account_activity_action_listview_item_background_imageview;
        tapRow(rows, 0, touch);
        AccountProfileActivity profile = AppRun.follow(screen, AccountProfileActivity.class);
        AppRun.idleUntil("the not-set-up dialog", 30000, () -> latest() != null && !(latest() instanceof ProgressDialog));
        assertEquals(app.getString(R.string.dialog_message_yourprofileisnotsetupyet), shadowOf(latest()).getMessage());
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);

        View save = profile.findViewById(R.id.navigationbar_rightbutton_textview);
        assertEquals(app.getString(R.string.error_firstname_cannotbeblank), tapForDialog(save));
        set(profile, R.id.account_profile_activity_content_firstname_edittext, "Ann");
        set(profile, R.id.account_profile_activity_content_lastname_edittext, "Lee");
        set(profile, R.id.account_profile_activity_content_birthday_year_edittext, "2999");
        assertEquals(app.getString(R.string.error_birthday_year_invalidvalue), tapForDialog(save));
        set(profile, R.id.account_profile_activity_content_birthday_year_edittext, "2001");
        ((Spinner) profile.findViewById(R.id.account_profile_activity_content_birthday_month_spinner)).setSelection(1);
        set(profile, R.id.account_profile_activity_content_birthday_day_edittext, "29");
        assertEquals(app.getString(R.string.error_birthday_day_invalidvalue), tapForDialog(save));
        set(profile, R.id.account_profile_activity_content_birthday_day_edittext, "28");
        set(profile, R.id.account_profile_activity_content_phone_edittext, "012000111");
        set(profile, R.id.account_profile_activity_content_email_edittext, "ann@");
        assertEquals(app.getString(R.string.error_invalidemailformat), tapForDialog(save));
        set(profile, R.id.account_profile_activity_content_email_edittext, "ann@example.com");
        ((Spinner) profile.findViewById(R.id.account_profile_activity_content_birthday_gender_spinner)).setSelection(1);
        AppRun.tap(save);
        AppRun.idleUntil("the saved profile", 30000, () -> ((TextView) save).getText().toString().equals(app.getString(R.string.action_edit)));

        // it shows again when the screen reopens
        tapRow(rows, 0, touch);
        AccountProfileActivity again = AppRun.follow(screen, AccountProfileActivity.class);
        TextView registered = again.findViewById(R.id.account_profile_activity_content_registered_phone_number_textview);
        AppRun.idleUntil("the profile", 30000, () -> registered.getText().length() > 0);
        assertEquals(key(phone), registered.getText().toString());
        String shown = AppRun.texts(again.getWindow().getDecorView());
        for(String text : new String[] { "Ann", "Lee", "2001", "28", "012000111", "ann@example.com" })
            assertTrue(text + " in " + shown, shown.contains(text + "\n"));
        assertEquals(1, ((Spinner) again.findViewById(R.id.account_profile_activity_content_birthday_month_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.account_profile_activity_content_birthday_gender_spinner)).getSelectedItemPosition());
    }

    // ---- 7. change password ----

    @Test
    public void changeThePassword()
    {
        String phone = newPhone();
        MainFragmentActivity main = loggedInMain(phone, "secret1");
        AccountActivity screen = menu(main, 0, AccountActivity.class);
        tapRow(screen.findViewById(R.id.account_activity_action_listview), 1, R.id.account_activity_action_listview_item_background_imageview);
        AccountChangePasswordActivity change = AppRun.follow(screen, AccountChangePasswordActivity.class);
        int original = R.id.account_changepassword_activity_content_originalpassword_content_edittext;
        int password = R.id.account_changepassword_activity_content_newpassword_content_edittext;
        int again = R.id.account_changepassword_activity_content_confirmnewpassword_content_edittext;
        int button = R.id.account_changepassword_activity_changepassword_textview;
        String[][] rules = { { "", "", "", "error_originalpasswordcannotbeblank" }, { "secret1", "", "", "error_newpasswordcannotbeblank" },
                { "secret1", "newpass1", "", "error_confirmnewpasswordcannotbeblank" }, { "secret1", "newpass1", "newpass2", "error_newpasswordandconfirmnewpasswordarenotequal" },
                { "secret1", "short", "short", "error_newpasswordlengthistooshort" }, { "secret1", "secret1", "secret1", "error_newpasswrodisequaltooriginalpassword" },
                { "wrong12", "newpass1", "newpass1", "error_originalpasswordisincorrect" } };
        for(String[] rule : rules)
        {
            set(change, original, rule[0]);
            set(change, password, rule[1]);
            set(change, again, rule[2]);
            assertEquals(rule[3], app.getString(app.getResources().getIdentifier(rule[3], "string", app.getPackageName())), tapForDialog(change, button));
        }
        set(change, original, "secret1");
        assertEquals(app.getString(R.string.dialog_message_youhavesuccessfullychangedyourpassword), tapForDialog(change, button));

        // the next login: the old password fails, the new one works
        account().logout();
        AppRun.reset();
        LoginActivity login = AppRun.follow(AppRun.start(true), LoginActivity.class);
        set(login, R.id.login_activity_input_account_input_edittext, phone);
        set(login, R.id.login_activity_input_password_input_edittext, "secret1");
        assertEquals(app.getString(R.string.error_loginfailed), tapForDialog(login, R.id.login_activity_action_login_textview));
        set(login, R.id.login_activity_input_password_input_edittext, "newpass1");
        AppRun.tap(login.findViewById(R.id.login_activity_action_login_textview));
        AppRun.idleUntil("the login screen to close", 30000, login::isFinishing);
        assertTrue(account().isLoggedIn());
    }

    // ---- 8. logged-out gates ----

    @Test
    public void loggedOutScreensAskToLogIn()
    {
        MainFragmentActivity main = AppRun.start(true);
        AppRun.nextStarted(main, 10000);
        String needToLogIn = app.getString(R.string.dialog_message_needtologin);

        // wallet: its alert asks to log in and the login screen opens
        WalletActivity wallet = menu(main, 1, WalletActivity.class);
        assertTrue(AppRun.texts(wallet.getWindow().getDecorView()).contains(needToLogIn));
        AppRun.follow(wallet, LoginActivity.class);

        // wallet transfer and service store: the dialog's login button opens the login screen
        Class<?>[] screens = { SubWalletActivity.class, ServiceStoreActivity.class };
        for(int row = 2; row <= 3; row++)
        {
            Activity screen = menu(main, row, screens[row - 2].asSubclass(Activity.class));
            AppRun.idleUntil("the need-to-log-in dialog", 30000, () -> latest() != null && latest().isShowing() && !(latest() instanceof ProgressDialog));
            assertEquals(needToLogIn, shadowOf(latest()).getMessage());
            latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.follow(screen, LoginActivity.class);
        }
    }

    @Test
    public void aSessionTheServerForgotLogsTheAppOut()
    {
        MainFragmentActivity main = loggedInMain(newPhone(), "secret1");
        // the same session logged out elsewhere: the server no longer knows it
        AppRun.data(reply -> new AccountManager(app).activeAccount().regularLogout(reply));
        assertTrue(account().isLoggedIn());
        WalletActivity wallet = menu(main, 1, WalletActivity.class);
        AppRun.idleUntil("the logout", 30000, () -> !account().isLoggedIn());
        AppRun.follow(wallet, LoginActivity.class);
    }
}
