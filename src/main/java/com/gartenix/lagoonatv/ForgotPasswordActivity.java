/*
 * Runs a three-step password reset: the user enters a country and a phone number, then a
 * validation code and a new password, and then sees a result page. The int field mStep chooses
 * which of three layouts reloadUserInterfaceObjects shows. Two AccountManager requests move it
 * forward from their callbacks: the first returns a temporary code, and the second sends that code
 * with the user's input. Optional intent extras can fix the country and phone and start the first
 * request as soon as the screen opens. A TextWatcher keeps the phone field to digits and trims
 * country prefixes. The activity finishes with RESULT_OK from the done button or RESULT_CANCELED
 * after a confirmed back press.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.eltano.support.reference.Country;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity
{
    /**
     * Request code for startActivityForResult; onActivityResult compares against it to recognise
     * the country picker's reply.
     */
    private static final int Action_SelectCountryCode = 1;
    /**
     * Intent extra keys read in onCreate. When the boolean under the direct-start key is true, the
     * country and phone keys fill the first step and the phone request starts at once.
     */
    public  static final String Bundle_DirectStartShortMessageServiceAuthentication = "Bundle_DirectStartShortMessageServiceAuthentication";
    public  static final String Bundle_UserCountryIdentifier = "Bundle_UserCountryIdentifier";
    public  static final String Bundle_UserPhoneNumber = "Bundle_UserPhoneNumber";
    public  static final String Bundle_UserUniqueIdentifier = "Bundle_UserUniqueIdentifier";
    /**
     * Step values stored in mStep; reloadUserInterfaceObjects maps 1, 2 and 3 to the input,
     * confirm and result layouts, and any other value leaves all three hidden.
     */
    private static final int Step_ConfirmRegistration = 2;
    private static final int Step_InputUserInformation = 1;
    private static final int Step_RegistrationResult   = 3;
    private static final int Step_Unknown             = 0;

    private Context mContext = null;

    private String     mUserUniqueIdentifier = null;
    /**
     * Set from data.temporary_code in the phone-validation response and sent back unchanged with
     * the validation code in actionActivateAccount.
     */
    private String     mTemporaryCode        = null;
    private int        mStep = Step_InputUserInformation;
    /**
     * Current country as JSON; the code reads its "id" key (for example "CN", "KH", "TW") for
     * phone rules and its "name" key for the label.
     */
    private JSONObject mSelectedCountryJSONObject = Country.defaultCountryCode();

    private TextView      mNavigationTitleTextView = null;

    private LinearLayout  mInputUserInformationLayout                 = null;
    private TextView      mInputUserInformationCountryCodeTextView    = null;
    private EditText      mInputUserInformationPhoneText              = null;
    private TextView      mInputUserInformationValidateTextView       = null;

    private LinearLayout  mConfirmRegistrationLayout                      = null;
    private EditText      mConfirmRegistrationValidationCodeEditText      = null;
    private EditText      mConfirmRegistrationNewPasswordEditText          = null;
    private EditText      mConfirmRegistrationNewPasswordConfirmationEditText = null;
    private TextView      mConfirmRegistrationValidateTextView = null;

    private RelativeLayout mRegistrationResultLayout  = null;
    private TextView      mRegistrationDoneTextView  = null;

    private RelativeLayout  mContentLayout            = null;
    /**
     * Holds at most one progress dialog: each request dismisses any previous one before showing a
     * new one, and each callback dismisses it.
     */
    private ProgressDialog  mProgressDialog           = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgotpassword_activity);
        mContext = this;
        // Overwritten on every onCreate, so the static field holds the most recently created
        // instance of this screen.
        LoginActivity.gRegisterAccountShortMessageServiceAuthenticationActivity = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_forgotpassword));
        }

        mContentLayout = (RelativeLayout)findViewById(R.id.forgotpassword_activity_content_layout);
        if (mContentLayout != null)
        {
             mContentLayout.setVisibility(View.VISIBLE);
        }

        mInputUserInformationLayout
             = (LinearLayout)findViewById(R.id.forgotpassword_activity_content_step_inputuserinformation_layout);

        mInputUserInformationCountryCodeTextView = (TextView)findViewById(R.id.forgotpassword_activity_content_countrycoude_content_textview);
        if (mInputUserInformationCountryCodeTextView!=null)
        {
            // Swaps the background between pressed and normal drawables by hand and opens the
            // country picker only if the finger lifts inside the view.
            mInputUserInformationCountryCodeTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {

                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_button_pressed));
                            break;

                        case MotionEvent.ACTION_UP:

                            v.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            if (UserInterfaceUtility.isTouchedUpInside(v, event))
                            {
                                onCountryCodeTextViewTouchedUpInside();
                            }
                            break;
                    }
                    // Returning true consumes every event, so the view gets no standard click or
                    // long-click handling; ACTION_UP is the only trigger.
                    return true;
                }
            });
        }

        mInputUserInformationPhoneText = (EditText)findViewById(R.id.forgotpassword_activity_content_step_inputuserinformation_phone_content_edittext);
        if (mInputUserInformationPhoneText!=null)
        {
            // Rewrites the phone field as the user types. Only digits are kept, and for CN, KH and
            // TW the country prefix is stripped and the length capped.
            mInputUserInformationPhoneText.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void afterTextChanged( Editable s ) {

                        }

                        @Override
                        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

                        }

                        @Override
                        public void onTextChanged( CharSequence charSequence, int start, int before, int count ) {
                            String id = null;
                            // Country id is read fresh on every change, so the rules follow the
                            // country selected at the time of typing; text already entered is not
                            // re-filtered when the country changes.
                            if (mSelectedCountryJSONObject!=null && mSelectedCountryJSONObject.has("id"))
                            {
                                try {
                                    id = mSelectedCountryJSONObject.getString("id");
                                }
                                catch (Exception e){id=null;}
                            }//if
                            String content = String.valueOf(charSequence);
                            String inputPhoneNumber = null;

                            // Collects only the characters 0–9 in order, for example "+86
                            // 138-0013" becomes "860013"… more precisely "861380013";
                            // inputPhoneNumber stays null if there are none.
                            if ((content!=null) && (content.length() > 0))
                            {
                                for (int index=0; index<content.length(); index++)
                                {
                                    switch(content.charAt(index))
                                    {
                                        case '0':
                                        case '1':
                                        case '2':
                                        case '3':
                                        case '4':
                                        case '5':
                                        case '6':
                                        case '7':
                                        case '8':
                                        case '9':
                                            if (inputPhoneNumber == null)
                                            {
                                                inputPhoneNumber = String.valueOf(content.charAt(index));
                                            }
                                            else
                                            {
                                                inputPhoneNumber += content.charAt(index);
                                            }
                                    }//switch
                                }//for
                            }//if

                            // With no digits at all the field is cleared, but only if it is not
                            // already empty, so the setText call does not re-enter this watcher
                            // endlessly.
                            if (inputPhoneNumber == null)
                            {
                                if (mInputUserInformationPhoneText.getText().toString().length()!=0)
                                {
                                    mInputUserInformationPhoneText.setText(null);
                                }
                            }
                            else if (id!=null)
                            {
                                // Ids other than CN, KH and TW fall through with digits kept but
                                // no prefix or length rule.
                                switch(id)
                                {
                                    case "CN": {
                                        // Example: "8613800138000" loses "86" to give
                                        // "13800138000", which is already 11 digits; a 13-digit
                                        // entry without the prefix is cut to its first 11.
                                        if (inputPhoneNumber.startsWith("86"))
                                        {
                                            inputPhoneNumber = inputPhoneNumber.substring(2);
                                        }

                                        if (inputPhoneNumber.length()>11)
                                        {
                                            inputPhoneNumber = inputPhoneNumber.substring(0, 11);
                                        }
                                    }break;

                                    case "KH": {
                                        if (inputPhoneNumber.startsWith("855"))
                                        {
                                            // The 855 prefix becomes a leading 0: "855123456789"
                                            // gives "0" + "123456789" = "0123456789", 10 digits,
                                            // the most kept.
                                            inputPhoneNumber = "0" + inputPhoneNumber.substring(3);
                                        }

                                        if (inputPhoneNumber.length()>10)
                                        {
                                            inputPhoneNumber = inputPhoneNumber.substring(0, 10);
                                        }
                                    }break;

                                    case "TW": {
                                        if (inputPhoneNumber.startsWith("886"))
                                        {
                                            // Same rule with 886: "886912345678" becomes
                                            // "0912345678".
                                            inputPhoneNumber = "0" + inputPhoneNumber.substring(3);
                                        }
                                        if (inputPhoneNumber.length()>10)
                                        {
                                            inputPhoneNumber = inputPhoneNumber.substring(0, 10);
                                        }
                                    }break;
                                }


                                // setText fires this watcher again; on that pass the digits-only
                                // text already matches its own length, so the check fails and the
                                // recursion stops after one rewrite.
                                if (inputPhoneNumber.length() != content.length())
                                {
                                    mInputUserInformationPhoneText.setText(inputPhoneNumber);
                                    // Puts the cursor at the end, since setText would otherwise
                                    // leave it at the start of the rewritten text.
                                    mInputUserInformationPhoneText.setSelection(inputPhoneNumber.length());
                                }
                            }//if
                        }
                    }
            );
        }
        mInputUserInformationValidateTextView
                = (TextView)findViewById(R.id.forgotpassword_activity_content_step_inputuserinformation_validate_textview);

        if (mInputUserInformationValidateTextView!=null)
        {
            // ACTION_UP starts the phone request without checking where the finger was lifted,
            // unlike the country view.
            mInputUserInformationValidateTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {

                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;

                        case MotionEvent.ACTION_UP:

                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            requestValidateCellPhone();
                            break;
                    }
                    return true;
                }
            });
        }

        mConfirmRegistrationLayout
                = (LinearLayout)findViewById(R.id.forgotpassword_activity_content_step_confirmregistration_layout);

        mConfirmRegistrationValidationCodeEditText
                = (EditText)findViewById(R.id.forgotpassword_activity_content_step_confirmregistration_validationcode_edittext);

        mConfirmRegistrationValidateTextView
                = (TextView)findViewById(R.id.forgotpassword_activity_content_step_confirmregistration_validate_textview);

        if (mConfirmRegistrationValidateTextView!=null)
        {
            // Same touch handling as the phone button, but ACTION_UP submits the validation code
            // and new password.
            mConfirmRegistrationValidateTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {

                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;

                        case MotionEvent.ACTION_UP:

                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            actionActivateAccount();
                            break;
                    }
                    return true;
                }
            });
        }

        mConfirmRegistrationNewPasswordEditText
                = (EditText)findViewById(R.id.forgotpassword_activity_content_step_confirmregistration_newpassword_textview);

        mConfirmRegistrationNewPasswordConfirmationEditText
                = (EditText)findViewById(R.id.forgotpassword_activity_content_step_confirmregistration_newpasswordconfirmation_textview);

        mRegistrationResultLayout
                = (RelativeLayout)findViewById(R.id.forgotpassword_activity_content_step_registrationresult_layout);

        mRegistrationDoneTextView
                = (TextView)
                  findViewById(R.id.forgotpassword_activity_content_step_registrationresult_done_textview);
        if (mRegistrationDoneTextView!=null)
        {
            // On the result page, lifting the finger ends the activity with RESULT_OK.
            mRegistrationDoneTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {

                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;

                        case MotionEvent.ACTION_UP:
                            v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            ForgotPasswordActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                            break;
                    }
                    return true;
                }
            });
        }//if

        // Extras are read after all views are bound, because the direct-start path writes into the
        // phone field and disables the picker.
        Intent intent = getIntent();
        if (intent!=null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle!=null)
            {
                //取得使用者的UUID
                if (bundle.containsKey(Bundle_UserUniqueIdentifier))
                {
                    this.mUserUniqueIdentifier = bundle.getString(Bundle_UserUniqueIdentifier);
                }

                // Direct start locks the first step: the picker listener is removed and the phone
                // field cannot take focus, so only the passed values are used.
                if (bundle.containsKey(Bundle_DirectStartShortMessageServiceAuthentication))
                {
                    if (bundle.getBoolean(Bundle_DirectStartShortMessageServiceAuthentication))
                    {
                        if (mInputUserInformationCountryCodeTextView!=null)
                        {
                            mInputUserInformationCountryCodeTextView.setOnTouchListener(null);
                        }

                        if (mInputUserInformationPhoneText!=null)
                        {
                            mInputUserInformationPhoneText.setFocusable(false);
                        }

                        // Country is set before the phone text so the TextWatcher, which fires on
                        // setText, filters the passed number with the passed country's rules.
                        if (bundle.containsKey(Bundle_UserCountryIdentifier))
                        {
                            mSelectedCountryJSONObject
                                    = Country.countryJSONObjectFromCountryIdentifier(
                                            bundle.getString(Bundle_UserCountryIdentifier));
                        }//if

                        if (bundle.containsKey(Bundle_UserPhoneNumber))
                        {
                            if (mInputUserInformationPhoneText!=null)
                            {
                                mInputUserInformationPhoneText.setText(
                                        bundle.getString(Bundle_UserPhoneNumber));
                            }//if
                        }//if

                        // Runs the same validation as the button; on bad input an error dialog
                        // appears over the first step.
                        requestValidateCellPhone();
                    }//if

                }//if


            }//if
        }//if

        // Runs after any direct-start request is sent; the request is asynchronous, so mStep is
        // still the input step here and the country label is drawn.
        reloadUserInterfaceObjects();
    }

    /**
     * Handles only the country picker's reply. On RESULT_OK the JSON under
     * Bundle_CountryCodeJSONString replaces the selection; bad JSON is ignored and the old country
     * kept.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == Action_SelectCountryCode)
        {
            if ((resultCode == Activity.RESULT_OK) && (intent!=null))
            {
                Bundle bundle = intent.getExtras();
                if (bundle!=null)
                {
                    // 取得SelectCountryCodeActivity的參數
                    if (bundle.containsKey("Bundle_CountryCodeJSONString"))
                    {
                        try
                        {
                            mSelectedCountryJSONObject
                                = new JSONObject(bundle.getString("Bundle_CountryCodeJSONString"));
                        }
                        catch (Exception e){}
                    }//if
                }
            }
           // Reloads even on cancel, so the label always shows the country currently held.
           reloadUserInterfaceObjects();
        }//if
    }

    /**
     * Back asks for confirmation and consumes the event, so the activity only finishes when the
     * user confirms.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent keyEvent)
    {
        if (KeyCode == KeyEvent.KEYCODE_BACK)
        {
            displayAskForCancelRegistrationAlertDialog();
            return true;
        }
        return super.onKeyDown(KeyCode, keyEvent);
    }
    /**
     * Called only from the country view's touch listener after a touch-up inside the view.
     */
    private void onCountryCodeTextViewTouchedUpInside()
    {
        this.startSelectCountryCodeActivity();
    }
    /**
     * Hides all three step layouts first, then shows the one for mStep, so exactly one is visible
     * for steps 1 to 3. Work is posted with runOnUiThread so it can be called from request
     * callbacks.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mInputUserInformationLayout!=null)
                        {
                            mInputUserInformationLayout.setVisibility(View.INVISIBLE);
                        }//if
                        if (mConfirmRegistrationLayout!=null)
                        {
                            mConfirmRegistrationLayout.setVisibility(View.INVISIBLE);
                        }
                        if (mRegistrationResultLayout!=null)
                        {
                            mRegistrationResultLayout.setVisibility(View.INVISIBLE);
                        }

                        switch (mStep)
                        {
                            case Step_InputUserInformation:
                            {
                                if (mInputUserInformationLayout!=null)
                                {
                                    mInputUserInformationLayout.setVisibility(View.VISIBLE);
                                }//if

                                if (mInputUserInformationCountryCodeTextView!=null)
                                {
                                    try {
                                        if (mSelectedCountryJSONObject!=null && mSelectedCountryJSONObject.has("id") && mSelectedCountryJSONObject.has("name"))
                                        {
                                            if (mInputUserInformationCountryCodeTextView!=null)
                                            {
                                                // Label is the phone code for the id, a comma, and
                                                // the country name; if either key is missing or
                                                // reading throws, the previous label stays.
                                                mInputUserInformationCountryCodeTextView.setText(Country.phoneCountryCode(mSelectedCountryJSONObject.getString("id")) + ", " + mSelectedCountryJSONObject.getString("name"));
                                            }
                                        }//if
                                    }catch (Exception e) { }
                                }//if
                            }break;

                            case Step_ConfirmRegistration:
                            {
                                if (mConfirmRegistrationLayout!=null)
                                {
                                    mConfirmRegistrationLayout.setVisibility(View.VISIBLE);
                                }//if
                            }break;

                            case Step_RegistrationResult:
                            {
                                if (mRegistrationResultLayout!=null)
                                {
                                    mRegistrationResultLayout.setVisibility(View.VISIBLE);
                                }//if
                            }break;
                        }//switch
                    }
                }
        );
    }

    /**
     * Checks the phone field against the selected country before any request: empty text and wrong
     * lengths each show their own error dialog and return false.
     */
    private boolean vefityCellPhoneInput()
    {
        if (mInputUserInformationPhoneText==null)
        {
            return false;
        }

        String inputPhoneNumber = mInputUserInformationPhoneText.getText().toString();
        if (inputPhoneNumber==null)
        {
            return false;
        }
        // Empty input gets its own "cannot be blank" message rather than the generic
        // invalid-number one.
        if (inputPhoneNumber.length()==0)
        {
            Utility.displayErrorAlertDialog(mContext, R.string.error_phonecannotbeblank);
            return false;
        }

        String id = null;
        if (mSelectedCountryJSONObject!=null && mSelectedCountryJSONObject.has("id"))
        {
            try {
                id = mSelectedCountryJSONObject.getString("id");
            }
            catch (Exception e){id=null;}
        }//if


        boolean invalidPhoneNumber = false;
        if (id!=null)
        {
            Log.e("R", "id = " + id);
            // Lengths accepted: CN exactly 11, KH 9 or 10, TW exactly 10. Any other id, or no id,
            // passes on non-empty input alone.
            switch(id)
            {
                case "CN": {
                    if (inputPhoneNumber.length()!=11)
                    {
                        invalidPhoneNumber = true;
                    }
                }break;

                case "KH": {
                    if ((inputPhoneNumber.length()!=9) && (inputPhoneNumber.length()!=10))
                    {
                        invalidPhoneNumber = true;
                    }
                }break;

                case "TW": {
                    if (inputPhoneNumber.length()!=10)
                    {
                        invalidPhoneNumber = true;
                    }
                }break;
            }
        }//if

        if (invalidPhoneNumber)
        {
            Utility.displayErrorAlertDialog(mContext, R.string.error_invalidcellphonenumber);
            return false;
        }

        return true;
    }

    /**
     * Checks the confirm step in order (validation code, new password, confirmation, then
     * equality), showing the first failure's message and returning false.
     */
    private boolean verfiyValidationInput()
    {
        if (mConfirmRegistrationValidationCodeEditText == null)
        {
            return false;
        }
        // A blank field is detected by length 0; a null Editable is not treated as blank here.
        if ((mConfirmRegistrationValidationCodeEditText.getText()!=null) && (mConfirmRegistrationValidationCodeEditText.getText().length() == 0))
        {
            Utility.displayErrorAlertDialog(mContext, R.string.error_validationcodecannotbeblank);
            return false;
        }

        if ((mConfirmRegistrationNewPasswordEditText.getText() != null) && (mConfirmRegistrationNewPasswordEditText.getText().length()==0))
        {
            Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswordcannotbeblank);
            return false;
        }

        if ((mConfirmRegistrationNewPasswordConfirmationEditText.getText() != null) && (mConfirmRegistrationNewPasswordConfirmationEditText.getText().length()==0))
        {
            Utility.displayErrorAlertDialog(mContext, R.string.error_confirmnewpasswordcannotbeblank);
            return false;
        }

        // Compares the two passwords as strings, so they must match exactly, including case and
        // spaces.
        if ((mConfirmRegistrationNewPasswordEditText.getText() != null) && (mConfirmRegistrationNewPasswordConfirmationEditText.getText() != null) && (!mConfirmRegistrationNewPasswordEditText.getText().toString().equals(mConfirmRegistrationNewPasswordConfirmationEditText.getText().toString())))
        {
            Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswordandconfirmnewpasswordarenotequal);
            return false;
        }

        return true;
    }

    /**
     * First network step. After the input checks pass, it converts the country id to a phone code,
     * shows a progress dialog and sends the code with the field text. On success it moves to the
     * confirm step.
     */
    private void requestValidateCellPhone()
    {
        if (this.vefityCellPhoneInput() == false)
        {
            return;
        }

        // 開始請求認證
        AccountManager accountManager = AccountManager.getInstance(mContext);
        // Returns with no dialog when there is no AccountManager or no phone code, so the user
        // sees no change.
        if (accountManager==null)
        {
            return;
        }

        String countryCode = null;
        if (mSelectedCountryJSONObject!=null && mSelectedCountryJSONObject.has("id"))
        {
            try {
                countryCode = Country.phoneCountryCode(mSelectedCountryJSONObject.getString("id"));
            }
            catch (Exception e){countryCode=null;}
        }//if

        if (countryCode == null)
        {
            return;
        }

        if (mProgressDialog!=null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog
                = ProgressDialog.show(mContext,
                null,
                Language.getString(mContext, R.string.progress_message_registering));

        // Sends the field text as shown, which the TextWatcher has already reduced to digits for
        // known countries.
        accountManager.requestForgotPasswordValidateCellPhone(
                countryCode,
                mInputUserInformationPhoneText.getText().toString(),
                new Callbacks.FinishedCallback() {
                    @Override
                    public void finished( int Code, String Contents )
                    {
                        if (mProgressDialog!=null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }//if

                        // Any non-zero Code means failure and shows the generic error; only Code 0
                        // is parsed.
                        if (Code!=0)
                        {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_unknown);
                        }//if
                        else
                        {
                            if (Contents!=null)
                            {
                                try
                                {
                                    // Expected body shape: {"data": {"temporary_code": …}}. A
                                    // missing key or bad JSON is swallowed, and the null check
                                    // below then decides.
                                    JSONObject JSONObject = new JSONObject(Contents);
                                    if (JSONObject.has("data"))
                                    {
                                        JSONObject = JSONObject.getJSONObject("data");
                                        if ((JSONObject!=null) && (JSONObject.has("temporary_code")))
                                        {
                                            mTemporaryCode = JSONObject.getString("temporary_code");
                                        }//if
                                    }//if
                                }//try
                                catch (Exception e){}
                            }//if

                            // mTemporaryCode is not cleared before the request, so a value kept
                            // from an earlier successful request also passes this check.
                            if (mTemporaryCode!=null)
                            {
                                // 已經送出認證簡訊
                                mStep = Step_ConfirmRegistration;
                                reloadUserInterfaceObjects();
                            }//if
                            else
                            {
                                Utility.displayErrorAlertDialog(mContext, R.string.error_unknown);
                            }//else
                        }//else
                    }
                }
        );
    }

    /**
     * Second network step. After the input checks pass, it sends mTemporaryCode, the typed
     * validation code and the transformed new password, and moves to the result step when Code is
     * 0.
     */
    private void actionActivateAccount()
    {
        if (this.verfiyValidationInput() == false)
        {
            return;
        }

        // 開始啟用帳號
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager==null)
        {
            return;
        }

        String newPassword = null;
        if (mConfirmRegistrationNewPasswordEditText!=null)
        {
            // What is sent is the return value of Utility.encryptStringToSHA256 applied to the
            // field text, not the text itself; the confirmation field is used only for the
            // equality check.
            newPassword = Utility.encryptStringToSHA256(mConfirmRegistrationNewPasswordEditText.getText().toString());
        }

        if (mProgressDialog!=null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog
                = ProgressDialog.show(mContext,
                null,
                Language.getString(mContext, R.string.progress_message_registering));

        accountManager.requestForgotPasswordActiveAccount(mTemporaryCode,
                mConfirmRegistrationValidationCodeEditText.getText().toString(),
                newPassword,
                new Callbacks.FinishedCallback() {
                    @Override
                    public void finished( int Code, String Contents ) {
                        if (mProgressDialog!=null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }//if

                        // Non-zero Code shows the authentication-failed message and keeps the user
                        // on the confirm step to retry.
                        if (Code!=0)
                        {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_shortmessageserviceauthentcationfailed);
                        }
                        else
                        {
                            mStep = Step_RegistrationResult;
                           reloadUserInterfaceObjects();
                        }
                    }
                });
        // Runs straight after the request is queued, before any reply, so it redraws the current
        // confirm step; the callback redraws again when the step changes.
        reloadUserInterfaceObjects();
    }

    /**
     * Opens the picker for a result under Action_SelectCountryCode. The current id goes under
     * Bundle_SelectedCountryCode and is left out when no id can be read.
     */
    private void startSelectCountryCodeActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, RegisterAccountSelectCountryCodeActivity.class);
        Bundle bundle = new Bundle();

        String id = null;
        if (mSelectedCountryJSONObject!=null && mSelectedCountryJSONObject.has("id"))
        {
            try
            {
                id = mSelectedCountryJSONObject.getString("id");
            }
            catch (Exception e)
            {
                id = null;
            }
        }//if

        if (id != null)
        {
            bundle.putString("Bundle_SelectedCountryCode", id);
        }//if

        intent.putExtras(bundle);
        startActivityForResult(intent, Action_SelectCountryCode);
    }

    /**
     * Called from the back key. "Yes" ends with RESULT_CANCELED, while "No" has no listener, so
     * the dialog just closes and the step and inputs stay as they were.
     */
    private void displayAskForCancelRegistrationAlertDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_confirmcancelauthentication));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int Which) {
                ForgotPasswordActivity.this.setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

        AlertDialog alertDialog = builder.create();
        if (alertDialog!=null)
        {
            alertDialog.show();
        }//if

    }

    /**
     * Shows a success message whose OK button ends the activity with RESULT_OK, the same result as
     * the result page's done button.
     */
    private void displayRegistrationSucceedefAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_registrationsucceed));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int Which)
            {
                ForgotPasswordActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        if (alertDialog!=null)
        {
            alertDialog.show();
        }//if
    }

}
