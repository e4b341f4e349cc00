/*
 * Shows the active account's profile in a form and lets the user create or edit it, switching
 * between three display modes held in mDisplayMode. onCreate builds the two spinner adapters and
 * wires the navigation-button touch listeners and the text watchers. It then calls
 * loadServiceContent, which fetches the profile from the active Account, and
 * reloadUserInterfaceObjects, which fills and enables or disables the form for the current mode.
 * The navigation buttons and the Back key drive mode changes: Normal goes to Editing, while New or
 * Editing save through updateProfile, which validates with checkInput and sends the snapshot built
 * by generateEditingJSONObject. Two shared JSON objects carry the data: mProfileJSONObject holds
 * the last loaded or saved profile, and mEditingJSONObject holds the values gathered from the
 * form.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.util.Calendar;

import org.json.JSONObject;

public class AccountProfileActivity extends Activity {

    /**
     * Request code checked in onActivityResult; a RESULT_OK returned under this code closes the
     * screen.
     */
    private static final int Action_ShortMessageServiceAuthentication = 101;

    /**
     * Values stored in mDisplayMode. Normal shows the profile read-only. New is entered from the
     * not-set-up dialog. Editing is entered when the right button is tapped in Normal.
     * reloadUserInterfaceObjects maps each mode to button labels and field states.
     */
    private static final int Display_Normal = 0;
    private static final int Display_New = 1;
    private static final int Display_Editing = 2;

    /**
     * Set to this activity in onCreate; used for strings, colors, drawables and dialogs, including
     * inside the request callbacks.
     */
    private Context mContext = null;

    /**
     * Starts at 0, Display_Normal, so the form is read-only until the not-set-up dialog or the
     * right button changes the mode.
     */
    private int mDisplayMode = 0;
    /**
     * Holds the data object from the last successful load, or the snapshot just saved. It is null
     * before loading and after a load that gave no usable data. Normal mode copies its keys into
     * the fields.
     */
    private JSONObject mProfileJSONObject = null;
    /**
     * Holds form values under the same keys as the profile. The text watchers create it lazily,
     * and generateEditingJSONObject replaces it wholesale. It is sent by requestUpdateProfile, and
     * after a successful save it becomes mProfileJSONObject and is reset to null.
     */
    private JSONObject mEditingJSONObject = null;

    /**
     * Holds twelve month names in calendar order, so spinner position p stands for month p + 1
     * both when the birthday is built and when it is read back.
     */
    private ArrayAdapter<String> mBirthdayMonthSpinnerArrayAdapter = null;
    /**
     * Holds two entries, so the selected position, 0 or 1, is itself the number stored under the
     * gender key.
     */
    private ArrayAdapter<String> mGenderSpinnerArrayAdapter = null;

    /**
     * Views looked up in onCreate; each stays null if the layout lacks its id, which is why every
     * use below is guarded.
     */
    private TextView mNavigationTitleTextView = null;
    private TextView mNavigationLeftButtonTextView = null;
    private TextView mNavigationRightButtonTextView = null;
    private EditText mUserFirstNameEditText = null;
    private EditText mUserLastNameEditText = null;
    private Spinner mUserBirthdayMonthSpinner = null;
    private EditText mUserBirthdayDayEditText = null;
    private EditText mUserBirthdayYearEditText = null;
    private Spinner mUserGenderSpinner = null;
    private EditText mUserContactPhoneEditText = null;
    private EditText mUserEmailEditText = null;
    private TextView mRegisteredPhoneNumberTextView = null;

    /**
     * Only one loading dialog is kept at a time: each request dismisses any earlier one before
     * showing its own, and each callback dismisses it and clears the field.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_profile_activity);

        mContext = this;

        // Adds months January to December in this order; the month-length switch in checkInput and
        // the MM part of birthday_date both depend on it.
        mBirthdayMonthSpinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.account_profile_activity_gender_spinner_items);
        if (mBirthdayMonthSpinnerArrayAdapter != null) {
            mBirthdayMonthSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_january));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_february));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_march));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_april));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_may));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_june));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_july));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_auguest));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_september));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_october));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_november));
            mBirthdayMonthSpinnerArrayAdapter.add(Language.getString(mContext, R.string.month_december));
        }

        // The order here fixes the numeric gender code: the first entry is 0, the second is 1.
        mGenderSpinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.account_profile_activity_gender_spinner_items);
        if (mGenderSpinnerArrayAdapter != null) {
            mGenderSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mGenderSpinnerArrayAdapter.add(Language.getString(mContext, R.string.gender_male));
            mGenderSpinnerArrayAdapter.add(Language.getString(mContext, R.string.gender_female));
        }

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.profile_title));
        }

        // The left button acts as Cancel: it does nothing in Normal, asks before leaving in New,
        // and in Editing either asks before discarding or returns straight to Normal.
        mNavigationLeftButtonTextView = (TextView) findViewById(R.id.navigationbar_leftbutton_textview);
        if (mNavigationLeftButtonTextView != null) {
            // Handles the raw gesture so the label can show a pressed color. Returning true for
            // every event keeps the later events of a gesture coming to this listener after
            // ACTION_DOWN.
            mNavigationLeftButtonTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Pressed color while the finger is down; every ending of the gesture
                            // restores the normal color.
                            mNavigationLeftButtonTextView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            mNavigationLeftButtonTextView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));
                            // Acts only when UserInterfaceUtility.isTouchedUpInside reports true
                            // for the release, so sliding off the button before lifting triggers
                            // nothing.
                            if (UserInterfaceUtility.isTouchedUpInside(view, event)) {
                                switch (mDisplayMode) {
                                    case Display_Normal: {
                                        break;
                                    }
                                    case Display_New: {
                                        displayAskForCancelSetUpAlertDialog();
                                        break;
                                    }
                                    case Display_Editing: {
                                        // Rebuilds the snapshot from the fields before comparing,
                                        // so the spinners, which have no watchers, and every text
                                        // field are compared at their current values.
                                        generateEditingJSONObject();
                                        if (!isEditingSameAsDisplayJSONObject()) {
                                            displayAskForCancelEditingAlertDialog();
                                        } else {
                                            // Nothing to discard, so the form leaves editing
                                            // without asking; the redraw disables the fields and
                                            // refills them from mProfileJSONObject.
                                            mDisplayMode = Display_Normal;
                                            reloadUserInterfaceObjects();
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // Cancelled or outside gestures only reset the color and never run an
                        // action.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            mNavigationLeftButtonTextView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        // The right button reads Edit in Normal and Done in New and Editing. Done runs
        // updateProfile, and the mode stays unchanged when validation or the request fails.
        mNavigationRightButtonTextView = (TextView) findViewById(R.id.navigationbar_rightbutton_textview);
        if (mNavigationRightButtonTextView != null) {
            mNavigationRightButtonTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            mNavigationRightButtonTextView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            mNavigationRightButtonTextView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));
                            if (UserInterfaceUtility.isTouchedUpInside(view, event)) {
                                switch (mDisplayMode) {
                                    case Display_Normal: {
                                        // Switching to Editing only enables the fields; their text
                                        // stays as loaded, so the user edits the shown profile.
                                        mDisplayMode = Display_Editing;
                                        reloadUserInterfaceObjects();
                                        break;
                                    }
                                    case Display_New:
                                    case Display_Editing: {
                                        // Saving in either mode uses the same path; only a
                                        // successful response moves the screen to Normal.
                                        updateProfile();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            mNavigationRightButtonTextView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        // The first and last name watchers copy the whole field text into mEditingJSONObject on
        // every change, creating the object on first use. Because setText in
        // reloadUserInterfaceObjects also fires them, loading a profile already puts these keys
        // into the snapshot.
        mUserFirstNameEditText = (EditText) findViewById(R.id.account_profile_activity_content_firstname_edittext);
        if (mUserFirstNameEditText != null) {
            mUserFirstNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A JSON error here is ignored; generateEditingJSONObject rebuilds every key
                    // from the fields before any comparison or save.
                    try {
                        if (mEditingJSONObject == null) {
                            mEditingJSONObject = new JSONObject();
                        }
                        if (mEditingJSONObject != null) {
                            if (mUserFirstNameEditText != null) {
                                mEditingJSONObject.put("first_name", mUserFirstNameEditText.getText().toString());
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        mUserLastNameEditText = (EditText) findViewById(R.id.account_profile_activity_content_lastname_edittext);
        if (mUserLastNameEditText != null) {
            mUserLastNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (mEditingJSONObject == null) {
                            mEditingJSONObject = new JSONObject();
                        }
                        if (mEditingJSONObject != null) {
                            if (mUserLastNameEditText != null) {
                                mEditingJSONObject.put("last_name", mUserLastNameEditText.getText().toString());
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The spinners get adapters but no listeners, so their selections are read only when
        // generateEditingJSONObject or checkInput runs.
        mUserBirthdayMonthSpinner = (Spinner) findViewById(R.id.account_profile_activity_content_birthday_month_spinner);
        if (mUserBirthdayMonthSpinner != null) {
            if (mBirthdayMonthSpinnerArrayAdapter != null) {
                mUserBirthdayMonthSpinner.setAdapter(mBirthdayMonthSpinnerArrayAdapter);
            }
        }

        // Filters the day field as the user types so it keeps at most two digits.
        mUserBirthdayDayEditText = (EditText) findViewById(R.id.account_profile_activity_content_birthday_day_edittext);
        if (mUserBirthdayDayEditText != null) {
            mUserBirthdayDayEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = String.valueOf(s);
                    if (text != null) {
                        // An empty field is left alone, so the day can be cleared completely.
                        if (text.length() > 0) {
                            String day = null;
                            // Collects only ASCII digits, in their original order, and drops every
                            // other character.
                            for (int i = 0; i < text.length(); i++) {
                                char c = text.charAt(i);
                                switch (c) {
                                    case '0':
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    case '8':
                                    case '9': {
                                        if (day == null) {
                                            day = String.valueOf(c);
                                        } else {
                                            day = day + String.valueOf(c);
                                        }
                                        break;
                                    }
                                }
                            }
                            // Example: the text "1a23" gives the digits "123", which are cut to
                            // "12". Since "12" differs from the text, the field is set to "12".
                            // That setText fires this watcher again with "12", which now equals
                            // the text, so it stops after one extra pass.
                            if (day != null) {
                                if (day.length() > 2) {
                                    day = day.substring(0, 2);
                                }
                                if (!day.equals(text)) {
                                    mUserBirthdayDayEditText.setText(day);
                                    // Places the cursor after the last digit so typing continues
                                    // at the end of the filtered text.
                                    mUserBirthdayDayEditText.setSelection(mUserBirthdayDayEditText.length());
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Filters the year field the same way as the day, but keeps up to four digits.
        mUserBirthdayYearEditText = (EditText) findViewById(R.id.account_profile_activity_content_birthday_year_edittext);
        if (mUserBirthdayYearEditText != null) {
            mUserBirthdayYearEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = String.valueOf(s);
                    if (text != null) {
                        if (text.length() > 0) {
                            String year = null;
                            for (int i = 0; i < text.length(); i++) {
                                char c = text.charAt(i);
                                switch (c) {
                                    case '0':
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    case '8':
                                    case '9': {
                                        if (year == null) {
                                            year = String.valueOf(c);
                                        } else {
                                            year = year + String.valueOf(c);
                                        }
                                        break;
                                    }
                                }
                            }
                            // Example: "19875" keeps all five digits, is cut to "1987", differs
                            // from the text and so replaces it; the repeat call with "1987"
                            // changes nothing.
                            if (year != null) {
                                if (year.length() > 4) {
                                    year = year.substring(0, 4);
                                }
                                if (!year.equals(text)) {
                                    mUserBirthdayYearEditText.setText(year);
                                    mUserBirthdayYearEditText.setSelection(mUserBirthdayYearEditText.length());
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The gender spinner is read by position only; see mGenderSpinnerArrayAdapter for the
        // meaning of 0 and 1.
        mUserGenderSpinner = (Spinner) findViewById(R.id.account_profile_activity_content_birthday_gender_spinner);
        if (mUserGenderSpinner != null) {
            if (mGenderSpinnerArrayAdapter != null) {
                mUserGenderSpinner.setAdapter(mGenderSpinnerArrayAdapter);
            }
        }

        // Records the contact phone in afterTextChanged rather than onTextChanged, with the same
        // lazy creation of mEditingJSONObject as the name watchers.
        mUserContactPhoneEditText = (EditText) findViewById(R.id.account_profile_activity_content_phone_edittext);
        if (mUserContactPhoneEditText != null) {
            mUserContactPhoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (mEditingJSONObject == null) {
                            mEditingJSONObject = new JSONObject();
                        }
                        if (mEditingJSONObject != null) {
                            if (mUserContactPhoneEditText != null) {
                                mEditingJSONObject.put("contact_phone_number", mUserContactPhoneEditText.getText().toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Logs the whole snapshot, or the word null, at error level under the tag R
                    // after every phone change.
                    if (mEditingJSONObject != null) {
                        Log.e("R", "mEditingJSONObject = " + mEditingJSONObject.toString());
                    } else {
                        Log.e("R", "mEditingJSONObject = null");
                    }
                }
            });
        }

        // Records the email address in afterTextChanged; errors are ignored because the value is
        // rebuilt before use.
        mUserEmailEditText = (EditText) findViewById(R.id.account_profile_activity_content_email_edittext);
        if (mUserEmailEditText != null) {
            mUserEmailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (mEditingJSONObject == null) {
                            mEditingJSONObject = new JSONObject();
                        }
                        if (mEditingJSONObject != null) {
                            if (mUserEmailEditText != null) {
                                mEditingJSONObject.put("email_address", mUserEmailEditText.getText().toString());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        // Filled only in Normal mode from the registered_phone_number key. It is a TextView
        // without a watcher, so it never enters mEditingJSONObject and is not sent back.
        mRegisteredPhoneNumberTextView = (TextView) findViewById(R.id.account_profile_activity_content_registered_phone_number_textview);

        // Starts the asynchronous fetch, then draws the Normal state right away. The fetch
        // callback redraws once the profile, or its absence, is known.
        loadServiceContent();
        reloadUserInterfaceObjects();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is handled, and only RESULT_OK closes the screen; other results
        // change nothing.
        if (requestCode == Action_ShortMessageServiceAuthentication) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once in Normal. In New and in Editing it shows the cancel
        // set-up dialog: Yes there closes the screen, and No keeps it open in its current mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (mDisplayMode) {
                case Display_Normal: {
                    finish();
                    break;
                }
                case Display_New: {
                    displayAskForCancelSetUpAlertDialog();
                    break;
                }
                case Display_Editing: {
                    displayAskForCancelSetUpAlertDialog();
                    break;
                }
            }
        }
        // Back is consumed here; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the active account's profile. If there is no AccountManager or no active account, it
     * returns before showing any dialog, and the form stays empty and read-only.
     */
    private void loadServiceContent() {
        Account account = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
        }
        if (account == null) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        // As used here, statusCode 0 means success and response is JSON text. A success with a
        // data object stores that object as the profile. A success without data means no profile
        // exists yet and opens the set-up prompt. Any other status, a null response or text that
        // fails to parse leaves the profile null.
        account.requestGetProfile(new Callbacks.FinishedCallback() {
            @Override
            public void finished(int statusCode, String response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // Cleared before parsing, so only a response that parses and carries data sets it.
                mProfileJSONObject = null;
                if (statusCode == 0) {
                    if (response != null) {
                        try {
                            JSONObject responseJSONObject = new JSONObject(response);
                            if (responseJSONObject.has("data")) {
                                mProfileJSONObject = responseJSONObject.getJSONObject("data");
                            } else {
                                displayProfileNotSetUpAlertDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs for every outcome. reloadUserInterfaceObjects posts its work with
                // runOnUiThread, so it can be called from this callback whatever thread the
                // callback arrives on.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Replaces mEditingJSONObject with a fresh object built from every form field, so keys left by
     * the watchers do not carry over. Keys are put in a fixed order: names, birthday, gender,
     * phone, email. If building the birthday throws, for example on an empty day field, the catch
     * leaves only the keys put before it.
     */
    private void generateEditingJSONObject() {
        try {
            mEditingJSONObject = new JSONObject();
            if (mEditingJSONObject != null) {
                if (mUserFirstNameEditText != null) {
                    mEditingJSONObject.put("first_name", mUserFirstNameEditText.getText().toString());
                }
                if (mUserLastNameEditText != null) {
                    mEditingJSONObject.put("last_name", mUserLastNameEditText.getText().toString());
                }
                if (mUserBirthdayYearEditText != null && mUserBirthdayMonthSpinner != null && mUserBirthdayDayEditText != null) {
                    // Builds year-MM-DD with zero-padded month and day: year text "1990", month
                    // position 2 and day text "7" give "1990-03-07". Integer.valueOf turns the day
                    // text into a number so that %02d can pad it.
                    String birthdayDate = mUserBirthdayYearEditText.getText().toString() + "-" + String.format("%02d", mUserBirthdayMonthSpinner.getSelectedItemPosition() + 1) + "-" + String.format("%02d", Integer.valueOf(mUserBirthdayDayEditText.getText().toString()));
                    if (birthdayDate != null) {
                        mEditingJSONObject.put("birthday_date", birthdayDate);
                    }
                }
                if (mUserGenderSpinner != null) {
                    // Stored as the spinner position, 0 or 1, not as the label text.
                    mEditingJSONObject.put("gender", mUserGenderSpinner.getSelectedItemPosition());
                }
                if (mUserContactPhoneEditText != null) {
                    mEditingJSONObject.put("contact_phone_number", mUserContactPhoneEditText.getText().toString());
                }
                if (mUserEmailEditText != null) {
                    mEditingJSONObject.put("email_address", mUserEmailEditText.getText().toString());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Validates the fields in a fixed order: first name, last name, birth year, birth day, contact
     * phone, email. It stops at the first failure, shows that error in a dialog and returns false.
     * On success it rebuilds mEditingJSONObject so the snapshot matches what passed.
     */
    private boolean checkInput() {
        if (mUserFirstNameEditText != null) {
            if (mUserFirstNameEditText.getText().length() == 0) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_firstname_cannotbeblank);
                return false;
            }
        }
        if (mUserLastNameEditText != null) {
            if (mUserLastNameEditText.getText().length() == 0) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_lastname_cannotbeblank);
                return false;
            }
        }
        // Declared outside the year block because the February rule below needs the parsed year.
        int year = 0;
        if (mUserBirthdayYearEditText != null) {
            if (mUserBirthdayYearEditText.getText().length() == 0) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_year_cannotbeblank);
                return false;
            }
            year = Integer.valueOf(mUserBirthdayYearEditText.getText().toString());
            // The year must lie between 1 and the current calendar year inclusive; 0 and any later
            // year both show the invalid-year error.
            if (year <= 0) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_year_invalidvalue);
                return false;
            }
            if (year > Calendar.getInstance().get(Calendar.YEAR)) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_year_invalidvalue);
                return false;
            }
        }
        if (mUserBirthdayDayEditText != null) {
            if (mUserBirthdayDayEditText.getText().length() == 0) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_day_cannotbeblank);
                return false;
            }
            if (mUserBirthdayMonthSpinner != null) {
                // The day must be at least 1; the upper limit depends on the selected month below.
                int day = Integer.valueOf(mUserBirthdayDayEditText.getText().toString());
                if (day <= 0) {
                    Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_day_invalidvalue);
                    return false;
                }
                // Positions follow the adapter order, with January as 0. Positions 0, 2, 4, 6, 7,
                // 9 and 11 (January, March, May, July, August, October, December) allow 31 days.
                // Positions 3, 5, 8 and 10 allow 30.
                switch (mUserBirthdayMonthSpinner.getSelectedItemPosition()) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 11: {
                        if (day > 31) {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_day_invalidvalue);
                            return false;
                        }
                        break;
                    }
                    // February allows 29 days when Utility.isLeapYear(year) is true and 28
                    // otherwise; so day 29 passes only in a year that test accepts, and day 30
                    // never passes.
                    case 1: {
                        if (Utility.isLeapYear(year)) {
                            if (day > 29) {
                                Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_day_invalidvalue);
                                return false;
                            }
                        } else {
                            if (day > 28) {
                                Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_day_invalidvalue);
                                return false;
                            }
                        }
                        break;
                    }
                    case 3:
                    case 5:
                    case 8:
                    case 10: {
                        if (day > 30) {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_birthday_day_invalidvalue);
                            return false;
                        }
                        break;
                    }
                }
            }
        }
        // The contact phone only has to be non-empty; there is no format check.
        if (mUserContactPhoneEditText != null) {
            if (mUserContactPhoneEditText.getText().length() == 0) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_phonecannotbeblank);
                return false;
            }
        }
        if (mUserEmailEditText != null) {
            if (mUserEmailEditText.getText().length() == 0) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_emailaddresscannotbeblank);
                return false;
            }
            // The whole text must match Android's Patterns.EMAIL_ADDRESS; a match on only part of
            // the text is not enough.
            if (!Patterns.EMAIL_ADDRESS.matcher(mUserEmailEditText.getText()).matches()) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_invalidemailformat);
                return false;
            }
        }
        generateEditingJSONObject();

        return true;
    }

    /**
     * Returns true only when both objects exist and their JSON text is identical. If either is
     * null the result is false, so the left button then asks before leaving Editing.
     */
    private boolean isEditingSameAsDisplayJSONObject() {
        if (mEditingJSONObject != null && mProfileJSONObject != null) {
            if (mEditingJSONObject.toString().equals(mProfileJSONObject.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the form. It returns after an error dialog when checkInput fails, and returns silently
     * when there is no active account. Otherwise it sends the snapshot while a loading dialog is
     * shown.
     */
    private void updateProfile() {
        if (!checkInput()) {
            return;
        }

        Account account = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
        }
        if (account == null) {
            return;
        }

        // After a successful checkInput the snapshot has just been rebuilt, so this check passes
        // in that case.
        if (mEditingJSONObject == null) {
            return;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Rebuilt once more right before sending, so the request body reflects the fields at this
        // moment.
        generateEditingJSONObject();

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        account.requestUpdateProfile(mEditingJSONObject, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int statusCode, String response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // A non-zero status shows an error and leaves the mode and both JSON objects
                // unchanged, so the form stays editable for another try.
                if (statusCode != 0) {
                    Utility.displayErrorAlertDialog(mContext, R.string.dialog_message_unabletoupdateprofile);
                } else {
                    switch (mDisplayMode) {
                        case Display_New:
                        case Display_Editing: {
                            mDisplayMode = Display_Normal;
                            if (mEditingJSONObject != null) {
                                // The snapshot that was sent becomes the displayed profile without
                                // a new fetch; the redraw below refills the fields from it and
                                // disables them.
                                mProfileJSONObject = mEditingJSONObject;
                                mEditingJSONObject = null;
                            }
                            break;
                        }
                    }
                }
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Applies the current mode to the views on the UI thread. Normal labels the right button Edit,
     * clears the left label, and disables and greys every field. It then copies each key found in
     * mProfileJSONObject into its view. New and Editing show Cancel and Done and enable the fields
     * without changing their content.
     */
    private void reloadUserInterfaceObjects() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mDisplayMode) {
                    case Display_Normal: {
                        if (mNavigationRightButtonTextView != null) {
                            mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.action_edit));
                        }
                        if (mNavigationLeftButtonTextView != null) {
                            mNavigationLeftButtonTextView.setText(null);
                        }
                        if (mUserFirstNameEditText != null) {
                            mUserFirstNameEditText.setEnabled(false);
                            mUserFirstNameEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                            mUserFirstNameEditText.setTextColor(mContext.getColor(R.color.default_text_color_disabled));
                        }
                        if (mUserLastNameEditText != null) {
                            mUserLastNameEditText.setEnabled(false);
                            mUserLastNameEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                            mUserLastNameEditText.setTextColor(mContext.getColor(R.color.default_text_color_disabled));
                        }
                        if (mUserBirthdayMonthSpinner != null) {
                            mUserBirthdayMonthSpinner.setEnabled(false);
                            mUserBirthdayMonthSpinner.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                        }
                        if (mUserBirthdayDayEditText != null) {
                            mUserBirthdayDayEditText.setEnabled(false);
                            mUserBirthdayDayEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                            mUserBirthdayDayEditText.setTextColor(mContext.getColor(R.color.default_text_color_disabled));
                        }
                        if (mUserBirthdayYearEditText != null) {
                            mUserBirthdayYearEditText.setEnabled(false);
                            mUserBirthdayYearEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                            mUserBirthdayYearEditText.setTextColor(mContext.getColor(R.color.default_text_color_disabled));
                        }
                        if (mUserGenderSpinner != null) {
                            mUserGenderSpinner.setEnabled(false);
                            mUserGenderSpinner.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                        }
                        if (mUserContactPhoneEditText != null) {
                            mUserContactPhoneEditText.setEnabled(false);
                            mUserContactPhoneEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                            mUserContactPhoneEditText.setTextColor(mContext.getColor(R.color.default_text_color_disabled));
                        }
                        if (mUserEmailEditText != null) {
                            mUserEmailEditText.setEnabled(false);
                            mUserEmailEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext_disabled));
                            mUserEmailEditText.setTextColor(mContext.getColor(R.color.default_text_color_disabled));
                        }

                        // Fields are refilled only when a profile exists; with null they keep
                        // whatever text they had. Keys missing from the profile leave their field
                        // as it was. A JSON error stops the filling at that key, so the keys after
                        // it are not applied.
                        if (mProfileJSONObject != null) {
                            try {
                                if (mProfileJSONObject.has("first_name")) {
                                    if (mUserFirstNameEditText != null) {
                                        mUserFirstNameEditText.setText(mProfileJSONObject.getString("first_name"));
                                    }
                                }
                                if (mProfileJSONObject.has("last_name")) {
                                    if (mUserLastNameEditText != null) {
                                        mUserLastNameEditText.setText(mProfileJSONObject.getString("last_name"));
                                    }
                                }
                                if (mProfileJSONObject.has("birthday_date")) {
                                    String birthdayDate = mProfileJSONObject.getString("birthday_date");
                                    // Expects year-MM-DD: "1990-03-07" splits into three parts,
                                    // giving year text "1990", month selection 3 - 1 = 2, and day
                                    // text "7" after Integer.valueOf drops the leading zero. Any
                                    // other number of parts skips the birthday entirely.
                                    String[] birthdayDateArray = birthdayDate.split("-");
                                    if (birthdayDateArray != null) {
                                        if (birthdayDateArray.length == 3) {
                                            if (mUserBirthdayYearEditText != null) {
                                                mUserBirthdayYearEditText.setText(birthdayDateArray[0]);
                                            }
                                            if (mUserBirthdayMonthSpinner != null) {
                                                mUserBirthdayMonthSpinner.setSelection(Integer.valueOf(birthdayDateArray[1]) - 1);
                                            }
                                            if (mUserBirthdayDayEditText != null) {
                                                mUserBirthdayDayEditText.setText(String.valueOf(Integer.valueOf(birthdayDateArray[2])));
                                            }
                                        }
                                    }
                                }
                                if (mProfileJSONObject.has("gender")) {
                                    if (mUserGenderSpinner != null) {
                                        // The stored number is used directly as the spinner
                                        // position, 0 for the first entry and 1 for the second.
                                        mUserGenderSpinner.setSelection(mProfileJSONObject.getInt("gender"));
                                    }
                                }
                                if (mProfileJSONObject.has("contact_phone_number")) {
                                    if (mUserContactPhoneEditText != null) {
                                        mUserContactPhoneEditText.setText(mProfileJSONObject.getString("contact_phone_number"));
                                    }
                                }
                                if (mProfileJSONObject.has("email_address")) {
                                    if (mUserEmailEditText != null) {
                                        mUserEmailEditText.setText(mProfileJSONObject.getString("email_address"));
                                    }
                                }
                                // Set only here and only from the profile; no other path writes
                                // this view.
                                if (mProfileJSONObject.has("registered_phone_number")) {
                                    if (mRegisteredPhoneNumberTextView != null) {
                                        mRegisteredPhoneNumberTextView.setText(mProfileJSONObject.getString("registered_phone_number"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    // New mode enables all fields but keeps their text, which is empty when no
                    // profile was loaded.
                    case Display_New: {
                        if (mNavigationLeftButtonTextView != null) {
                            mNavigationLeftButtonTextView.setText(Language.getString(mContext, R.string.action_cancel));
                        }
                        if (mNavigationRightButtonTextView != null) {
                            mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.action_done));
                        }
                        if (mUserFirstNameEditText != null) {
                            mUserFirstNameEditText.setEnabled(true);
                            mUserFirstNameEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserFirstNameEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserLastNameEditText != null) {
                            mUserLastNameEditText.setEnabled(true);
                            mUserLastNameEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserLastNameEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserBirthdayMonthSpinner != null) {
                            mUserBirthdayMonthSpinner.setEnabled(true);
                            mUserBirthdayMonthSpinner.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                        }
                        if (mUserBirthdayDayEditText != null) {
                            mUserBirthdayDayEditText.setEnabled(true);
                            mUserBirthdayDayEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserBirthdayDayEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserBirthdayYearEditText != null) {
                            mUserBirthdayYearEditText.setEnabled(true);
                            mUserBirthdayYearEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserBirthdayYearEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserGenderSpinner != null) {
                            mUserGenderSpinner.setEnabled(true);
                            mUserGenderSpinner.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                        }
                        if (mUserContactPhoneEditText != null) {
                            mUserContactPhoneEditText.setEnabled(true);
                            mUserContactPhoneEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserContactPhoneEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserEmailEditText != null) {
                            mUserEmailEditText.setEnabled(true);
                            mUserEmailEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserEmailEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        break;
                    }
                    // Editing uses the same enabled styling as New. The only difference between
                    // the two modes is how the left button and Back react, not how the form looks.
                    case Display_Editing: {
                        if (mNavigationRightButtonTextView != null) {
                            mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.action_done));
                        }
                        if (mNavigationLeftButtonTextView != null) {
                            mNavigationLeftButtonTextView.setText(Language.getString(mContext, R.string.action_cancel));
                        }
                        if (mUserFirstNameEditText != null) {
                            mUserFirstNameEditText.setEnabled(true);
                            mUserFirstNameEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserFirstNameEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserLastNameEditText != null) {
                            mUserLastNameEditText.setEnabled(true);
                            mUserLastNameEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserLastNameEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserBirthdayMonthSpinner != null) {
                            mUserBirthdayMonthSpinner.setEnabled(true);
                            mUserBirthdayMonthSpinner.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                        }
                        if (mUserBirthdayDayEditText != null) {
                            mUserBirthdayDayEditText.setEnabled(true);
                            mUserBirthdayDayEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserBirthdayDayEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserBirthdayYearEditText != null) {
                            mUserBirthdayYearEditText.setEnabled(true);
                            mUserBirthdayYearEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserBirthdayYearEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserGenderSpinner != null) {
                            mUserGenderSpinner.setEnabled(true);
                            mUserGenderSpinner.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                        }
                        if (mUserContactPhoneEditText != null) {
                            mUserContactPhoneEditText.setEnabled(true);
                            mUserContactPhoneEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserContactPhoneEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        if (mUserEmailEditText != null) {
                            mUserEmailEditText.setEnabled(true);
                            mUserEmailEditText.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            mUserEmailEditText.setTextColor(mContext.getColor(R.color.default_text_color));
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shown when a successful response has no data object. The dialog cannot be cancelled, so the
     * user must choose: OK switches to New mode and enables the form, and Cancel closes the
     * screen.
     */
    private void displayProfileNotSetUpAlertDialog() {
        AlertDialog alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_yourprofileisnotsetupyet));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDisplayMode = Display_New;
                reloadUserInterfaceObjects();
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Asks whether to leave without saving; it is used by the left button in New and by Back in
     * both New and Editing. Yes closes the screen and drops any input. No has no listener, so the
     * dialog just closes and the mode stays.
     */
    private void displayAskForCancelSetUpAlertDialog() {
        AlertDialog alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_cancelsetupprofile));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);
        alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * OK returns from Editing to Normal, and the redraw refills the fields from
     * mProfileJSONObject, replacing unsaved text. mEditingJSONObject is not cleared here; it is
     * rebuilt before the next comparison or save. Cancel only closes the dialog and keeps editing.
     */
    private void displayAskForCancelEditingAlertDialog() {
        AlertDialog alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_cencelforediting));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The check keeps OK from changing any mode other than Editing; the redraw still
                // runs in every case.
                if (mDisplayMode == Display_Editing) {
                    mDisplayMode = Display_Normal;
                }
                reloadUserInterfaceObjects();
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), null);
        alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

}
