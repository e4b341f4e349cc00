/*
 * Runs the account sign-up screen. In onCreate it attaches touch and text listeners to the form
 * fields. It rewrites the phone and promotion-code fields as the user types, checks the form and
 * sends it through AccountManager. The selected country is a JSON object that almost every method
 * reads. It decides how the phone number is rewritten and checked and which example hint is shown;
 * choosing a country in a child activity replaces it and reruns the phone rewrite and the display
 * refresh. After a successful registration the returned unique id is stored and the text-message
 * verification screen opens; when that screen returns, this one finishes.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegisterAccountActivity extends Activity
{
    /**
     * Request codes for startActivityForResult; onActivityResult switches on these two values to
     * tell the verification screen's return from the country picker's.
     */
    private static final int Action_ShortMessageServiceAuthentication = 101;
    private static final int Action_SelectCountryCode = 102;

    /**
     * Holds the activity itself; listeners and callbacks use it to load drawables and strings and
     * to build dialogs.
     */
    private Context mContext = null;
    /**
     * Filled only from the "unique_id" of a successful registration response, then passed to the
     * verification screen as an extra.
     */
    private String mUserUniqueIdentifier = null;

    private static final int Step_InputUserInformation = 0;
    private static final int Step_ConfirmRegistration = 1;
    private static final int Step_RegistrationResult = 2;
    private int mStep = Step_InputUserInformation;

    /**
     * Current country as JSON; the code reads its "id" key (compared with TW, KH, CN), its "name"
     * key for display and its "code" key for the hint example. It starts from
     * Country.defaultCountryCode() and is replaced when the picker returns a valid JSON string.
     */
    private JSONObject mSelectedCountryJSONObject = Country.defaultCountryCode();

    private TextView mNavigationTitleTextView = null;

    private LinearLayout mInputUserInformationLayout = null;
    private TextView mInputUserInformationCountryCodeTextView = null;
    private EditText mInputUserInformationPhoneEditText = null;
    private EditText mInputUserInformationPasswordEditText = null;
    private RelativeLayout mInputUserInformationPasswordViewPasswordLayout = null;
    private ImageView mInputUserInformationPasswordIconImageView = null;
    private EditText mInputUserInformationPasswordConfirmationEditText = null;
    private RelativeLayout mInputUserInformationPasswordConfirmationViewPasswordLayout = null;
    private EditText mInputUserInformationPromotionCodeEditText = null;
    private ImageView mInputUserInformationPasswordConfirmationIconImageView = null;
    private TextView mInputUserInformationRegisterTextView = null;

    private RelativeLayout mContentLayout = null;
    /**
     * Non-null only while a registration request is in flight; the request callback dismisses it
     * and clears the field.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, because
        // Android rejects feature requests after that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.registeraccount_activity);
        mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.registration_title));
        }

        mContentLayout = (RelativeLayout)findViewById(R.id.registeraccount_activity_content_layout);
        if (mContentLayout != null)
        {
            mContentLayout.setVisibility(View.VISIBLE);
        }

        mInputUserInformationLayout = (LinearLayout)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_layout);
        mInputUserInformationCountryCodeTextView = (TextView)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_countrycoude_content_textview);
        if (mInputUserInformationCountryCodeTextView != null)
        {
            // Switches the background to the pressed drawable while the finger is down and
            // restores the border drawable on release or cancel. The picker opens only when the
            // finger lifts inside the view.
            mInputUserInformationCountryCodeTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_button_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            // The release must pass UserInterfaceUtility.isTouchedUpInside before
                            // the picker opens, so sliding off the field before lifting only
                            // restores the background.
                            if (UserInterfaceUtility.isTouchedUpInside(v, event))
                            {
                                onCountryCodeTextViewTouchedUpInside();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
                            break;
                        }
                    }
                    // Returning true consumes the event. A touch listener that returns false on
                    // ACTION_DOWN receives no later events, so the ACTION_UP branch would never
                    // run.
                    return true;
                }
            });
        }

        mInputUserInformationPhoneEditText = (EditText)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_phone_content_edittext);
        if (mInputUserInformationPhoneEditText != null)
        {
            // The phone field is rewritten on each text change; checkPhoneNumberLength calls
            // setText itself, which fires this watcher again until the text stops changing.
            mInputUserInformationPhoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    checkPhoneNumberLength();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }

        mInputUserInformationPasswordEditText = (EditText)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_password_content_edittext);
        mInputUserInformationPasswordViewPasswordLayout = (RelativeLayout)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_password_content_view_layout);
        if (mInputUserInformationPasswordViewPasswordLayout != null)
        {
            // Dims the eye control while pressed; on release it flips the password field between
            // hidden and visible and swaps the icon to match.
            mInputUserInformationPasswordViewPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setAlpha(0.5f);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            v.setAlpha(1.0f);
                            // Bit 0x10 toggles between a hidden and a visible password input type
                            if ((mInputUserInformationPasswordEditText.getInputType() & 0x10) == 0x10) {
                                mInputUserInformationPasswordEditText.setInputType(mInputUserInformationPasswordEditText.getInputType() ^ 0x10);
                                if (mInputUserInformationPasswordIconImageView != null) {
                                    // Hiding the text again shows the "show password" icon, so the
                                    // icon always offers the opposite of the current state.
                                    mInputUserInformationPasswordIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
                                }
                            } else {
                                mInputUserInformationPasswordEditText.setInputType(mInputUserInformationPasswordEditText.getInputType() | 0x10);
                                if (mInputUserInformationPasswordIconImageView != null) {
                                    mInputUserInformationPasswordIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_hide_password));
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            v.setAlpha(1.0f);
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        // The icon view is looked up after the listener above is attached. That works because the
        // listener reads this field only when a touch arrives, by which time onCreate has
        // finished.
        mInputUserInformationPasswordIconImageView = (ImageView)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_password_content_view_icon_imageview);
        if (mInputUserInformationPasswordIconImageView != null)
        {
            // The fields start hidden, so the starting icon is the "show" variant.
            mInputUserInformationPasswordIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
        }

        mInputUserInformationPasswordConfirmationEditText = (EditText)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_passworconfirmation_content_edittext);
        mInputUserInformationPasswordConfirmationViewPasswordLayout = (RelativeLayout)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_passworconfirmation_content_view_layout);
        if (mInputUserInformationPasswordConfirmationViewPasswordLayout != null)
        {
            // Same show/hide toggle as the password field, applied to the confirmation field and
            // its own icon.
            mInputUserInformationPasswordConfirmationViewPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setAlpha(0.5f);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            v.setAlpha(1.0f);
                            // Bit 0x10 toggles between a hidden and a visible password input type
                            if ((mInputUserInformationPasswordConfirmationEditText.getInputType() & 0x10) == 0x10) {
                                mInputUserInformationPasswordConfirmationEditText.setInputType(mInputUserInformationPasswordConfirmationEditText.getInputType() ^ 0x10);
                                if (mInputUserInformationPasswordConfirmationIconImageView != null) {
                                    mInputUserInformationPasswordConfirmationIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
                                }
                            } else {
                                mInputUserInformationPasswordConfirmationEditText.setInputType(mInputUserInformationPasswordConfirmationEditText.getInputType() | 0x10);
                                if (mInputUserInformationPasswordConfirmationIconImageView != null) {
                                    mInputUserInformationPasswordConfirmationIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_hide_password));
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            v.setAlpha(1.0f);
                            break;
                        }
                    }
                    return true;
                }
            });
        }
        // Found after its touch listener is set; the listener reads the field only when a touch
        // arrives, so the order is harmless.
        mInputUserInformationPasswordConfirmationIconImageView = (ImageView)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_passworconfirmation_content_view_icon_imageview);

        if (mInputUserInformationPasswordConfirmationIconImageView != null)
        {
            mInputUserInformationPasswordConfirmationIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
        }

        mInputUserInformationPromotionCodeEditText = (EditText)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_promotion_coude_content_edittext);
        if (mInputUserInformationPromotionCodeEditText != null)
        {
            // Caps the promotion code at 12 characters. For example, pasting 15 characters keeps
            // the first 12. The setText below fires this watcher again, but the text is then
            // exactly 12 long, the lengths match and the rewrite stops.
            mInputUserInformationPromotionCodeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    String string = mInputUserInformationPromotionCodeEditText.getText().toString();
                    if (string != null)
                    {
                        String newString = string;
                        if (newString.length() > 12)
                        {
                            newString = newString.substring(0, 12);
                        }
                        if ((mInputUserInformationPromotionCodeEditText != null) &&
                                (newString != null) &&
                                (newString.length() != string.length()))
                        {
                            // setText moves the cursor back to the start, so the selection is put
                            // at the end to let typing go on after the kept text.
                            mInputUserInformationPromotionCodeEditText.setText(newString);
                            mInputUserInformationPromotionCodeEditText.setSelection(mInputUserInformationPromotionCodeEditText.length());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }

        mInputUserInformationRegisterTextView = (TextView)findViewById(R.id.registeraccount_activity_content_step_inputuserinformation_register_textview);
        if (mInputUserInformationRegisterTextView != null)
        {
            // Shows the pressed background while the finger is down. On every ACTION_UP it
            // restores the normal background and starts registration; no inside-the-view test is
            // made here, unlike the country field.
            mInputUserInformationRegisterTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            // All checks, the request and the result handling happen in
                            // actionRegister; nothing else here triggers a submission.
                            actionRegister();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        // Fills the country label and phone hint from the starting country once every view
        // reference has been found.
        reloadUserInterfaceObjects();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case Action_ShortMessageServiceAuthentication:
            {
                // The activity finishes whatever result code the verification screen returns, so
                // registration ends here once that screen closes.
                finish();
                break;
            }
            case Action_SelectCountryCode:
            {
                if (resultCode == RESULT_OK)
                {
                    if (data != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null)
                        {
                            if (bundle.containsKey("Bundle_CountryCodeJSONString") == true)
                            {
                                try
                                {
                                    // If the returned string does not parse, the exception is
                                    // swallowed and the previous country stays selected.
                                    mSelectedCountryJSONObject = new JSONObject(bundle.getString("Bundle_CountryCodeJSONString"));
                                }
                                catch (Exception e) {}
                            }
                        }
                    }
                }
                // Runs even when the picker was cancelled. After a real change, a number typed
                // under the old country is rewritten and trimmed by the new country's rules before
                // the label and hint refresh.
                checkPhoneNumberLength();
                reloadUserInterfaceObjects();
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back asks for confirmation first; the key event is consumed here and the dialog decides.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            displayAskForCancelRegistrationAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps only the digits of the phone field. When a country id is known, it rewrites a leading
     * calling code and trims to that country's maximum length, then writes the result back if it
     * differs. Example for TW: "+886 912-345-678" gives digits "886912345678", the 886 prefix
     * becomes "0" to give "0912345678", which is exactly 10 digits and is written back.
     */
    private void checkPhoneNumberLength()
    {
        // This is the country's "id" key (such as "TW"), not its dialling code; if the key is
        // missing or unreadable, the digit filtering below still runs but the text is never
        // written back.
        String countryCode = null;
        if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
        {
            try {
                countryCode = mSelectedCountryJSONObject.getString("id");
            } catch (Exception e) {}
        }

        if (mInputUserInformationPhoneEditText != null)
        {
            String string = mInputUserInformationPhoneEditText.getText().toString();

            String filteredString = null;
            // Each character is tested one by one, and anything outside '0' to '9' is dropped.
            // filteredString stays null when the text is empty or has no digits at all.
            if ((string != null) && (string.length() > 0))
            {
                for (int i = 0; i < string.length(); i++)
                {
                    switch (string.charAt(i))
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
                        {
                            if (filteredString == null)
                            {
                                filteredString = String.valueOf(string.charAt(i));
                            }
                            else
                            {
                                filteredString += string.charAt(i);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }

            if (filteredString != null)
            {
                String phoneNumber = filteredString;
                // With no country id, nothing is written back; even stray non-digits stay in the
                // field until a country is known.
                if (countryCode != null)
                {
                    switch (countryCode)
                    {
                        case "TW":
                        {
                            // The 886 prefix becomes a leading 0 before the 10-digit cap is
                            // applied, so a number pasted with its calling code keeps the local
                            // form.
                            if (phoneNumber.startsWith("886") == true)
                            {
                                phoneNumber = "0" + phoneNumber.substring(3);
                            }
                            if (phoneNumber.length() > 10)
                            {
                                phoneNumber = phoneNumber.substring(0, 10);
                            }
                            break;
                        }
                        case "KH":
                        {
                            // Same pattern for KH. For example, "85512345678" becomes "012345678",
                            // nine digits, which passes the 9-or-10 digit check in
                            // verfiyRegistreationInput.
                            if (phoneNumber.startsWith("855") == true)
                            {
                                phoneNumber = "0" + phoneNumber.substring(3);
                            }
                            if (phoneNumber.length() > 10)
                            {
                                phoneNumber = phoneNumber.substring(0, 10);
                            }
                            break;
                        }
                        case "CN":
                        {
                            // For CN the 86 prefix is simply removed with no 0 added. For example,
                            // "8613800138000" becomes "13800138000", then the result is capped at
                            // 11 digits.
                            if (phoneNumber.startsWith("86") == true)
                            {
                                phoneNumber = phoneNumber.substring(2);
                            }
                            if (phoneNumber.length() > 11)
                            {
                                phoneNumber = phoneNumber.substring(0, 11);
                            }
                            break;
                        }
                    }
                    // Every rewrite here (dropping non-digits, replacing a prefix, truncating)
                    // makes the text shorter, so comparing lengths is enough to spot a change. The
                    // setText then re-fires the watcher once with text that is already normalized.
                    if (phoneNumber.length() != string.length())
                    {
                        mInputUserInformationPhoneEditText.setText(phoneNumber);
                        mInputUserInformationPhoneEditText.setSelection(phoneNumber.length());
                    }
                }
            }
            else
            {
                // When no digits remain, the field is cleared. The length guard stops the clear
                // from firing the watcher over and over on text that is already empty.
                if (mInputUserInformationPhoneEditText.getText().toString().length() != 0)
                {
                    mInputUserInformationPhoneEditText.setText(null);
                }
            }
        }
    }

    private void onCountryCodeTextViewTouchedUpInside()
    {
        startSelectCountryCodeActivity();
    }

    /**
     * Opens the country picker and passes the current "id" key so it can mark the current choice;
     * the answer arrives in onActivityResult under Action_SelectCountryCode.
     */
    private void startSelectCountryCodeActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, RegisterAccountSelectCountryCodeActivity.class);
        Bundle bundle = new Bundle();
        String countryCode = null;
        if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
        {
            try
            {
                countryCode = mSelectedCountryJSONObject.getString("id");
            }
            catch (Exception e) {}
        }
        if (countryCode != null)
        {
            bundle.putString("Bundle_SelectedCountryCode", countryCode);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, Action_SelectCountryCode);
    }

    /**
     * Refreshes the country label and the phone hint from mSelectedCountryJSONObject. It runs
     * through runOnUiThread, which runs the block at once when called on the main thread, as both
     * callers here are.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (mInputUserInformationLayout != null)
                {
                    mInputUserInformationLayout.setVisibility(View.VISIBLE);
                }

                if (mInputUserInformationCountryCodeTextView != null)
                {
                    try {
                        if ((mSelectedCountryJSONObject != null) &&
                                (mSelectedCountryJSONObject.has("id") == true) &&
                                (mSelectedCountryJSONObject.has("name") == true))
                        {
                            if (mInputUserInformationCountryCodeTextView != null)
                            {
                                // The label needs both "id" and "name". It joins the value
                                // Country.phoneCountryCode returns for the id with the name; any
                                // JSON error leaves the old label.
                                mInputUserInformationCountryCodeTextView.setText(Country.phoneCountryCode(mSelectedCountryJSONObject.getString("id")) + ", " + mSelectedCountryJSONObject.getString("name"));
                            }
                        }
                    } catch (Exception e) {}
                }

                if ((mSelectedCountryJSONObject != null) && (mInputUserInformationPhoneEditText != null) && (mSelectedCountryJSONObject.has("code") == true))
                {
                    try
                    {
                        String countryCode = mSelectedCountryJSONObject.getString("code");
                        // The hint example is chosen from the "code" key, not the id. "86" and
                        // "886" have their own examples.
                        switch (countryCode)
                        {
                            case "86":
                            {
                                mInputUserInformationPhoneEditText.setHint(mContext.getResources().getString(R.string.hint_enteryourphone) + ", (Ex: 13001234567)");
                                break;
                            }
                            case "886":
                            {
                                mInputUserInformationPhoneEditText.setHint(mContext.getResources().getString(R.string.hint_enteryourphone) + ", (Ex: 0900123456)");
                                break;
                            }
                            // "855" and any other or unknown code share the same example, so a new
                            // country shows this hint until it gets its own case.
                            case "855":
                            default:
                            {
                                mInputUserInformationPhoneEditText.setHint(mContext.getResources().getString(R.string.hint_enteryourphone) + ", (Ex: 060123456)");
                                break;
                            }
                        }
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Checks the form in a fixed order: phone length, then password, then confirmation, then
     * whether the two match. It shows one error dialog for the first failure and returns false.
     * True means submission may go ahead.
     */
    private boolean verfiyRegistreationInput()
    {
        if (mInputUserInformationPhoneEditText == null)
        {
            return false;
        }

        if (mInputUserInformationPasswordEditText == null)
        {
            return false;
        }

        if (mInputUserInformationPasswordConfirmationEditText == null)
        {
            return false;
        }

        if (mInputUserInformationPhoneEditText != null)
        {
            String countryCode = null;
            if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
            {
                try {
                    countryCode = mSelectedCountryJSONObject.getString("id");
                } catch (Exception e) {}
            }

            String phoneNumber = mInputUserInformationPhoneEditText.getText().toString();
            // Only TW (exactly 10 digits), KH (9 or 10) and CN (exactly 11) are length-checked.
            // Any other id, or a missing id, passes. Since checkPhoneNumberLength already caps the
            // maximum, these checks mainly catch numbers that are too short, such as a 9-digit TW
            // number.
            if ((countryCode != null) && (phoneNumber != null))
            {
                switch (countryCode)
                {
                    case "TW":
                    {
                        if (phoneNumber.length() != 10)
                        {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_invalidcellphonenumber);
                            return false;
                        }
                        break;
                    }
                    case "KH":
                    {
                        if ((phoneNumber.length() != 9) && (phoneNumber.length() != 10))
                        {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_invalidcellphonenumber);
                            return false;
                        }
                        break;
                    }
                    case "CN":
                    {
                        if (phoneNumber.length() != 11)
                        {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_invalidcellphonenumber);
                            return false;
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }

        // An empty password and one shorter than 6 characters get separate messages, so a blank
        // field never shows the length error.
        if (mInputUserInformationPasswordEditText.getText() != null)
        {
            if (mInputUserInformationPasswordEditText.getText().length() == 0)
            {
                Utility.displayErrorAlertDialog(mContext, R.string.error_passwordcannotbeblank);
                return false;
            }
            else if (mInputUserInformationPasswordEditText.getText().length() < 6)
            {
                Utility.displayErrorAlertDialog(mContext, R.string.error_passwordminimumlengthshouldbe6characters);
                return false;
            }
        }

        // The confirmation field is checked on its own before the match test, so a short
        // confirmation is reported even when the password itself is fine.
        if (mInputUserInformationPasswordConfirmationEditText.getText() != null)
        {
            if (mInputUserInformationPasswordConfirmationEditText.getText().length() == 0)
            {
                Utility.displayErrorAlertDialog(mContext, R.string.error_passwordconfirmationcannotbeblank);
                return false;
            }
            else if (mInputUserInformationPasswordConfirmationEditText.getText().length() < 6)
            {
                Utility.displayErrorAlertDialog(mContext, R.string.error_passwordconfirmationminimumlengthshouldbe6characters);
                return false;
            }
        }

        // The match test is exact, case-sensitive and character-by-character (compareTo returns 0
        // only for identical strings).
        if (mInputUserInformationPasswordEditText.getText().toString().compareTo(mInputUserInformationPasswordConfirmationEditText.getText().toString()) != 0)
        {
            Utility.displayErrorAlertDialog(mContext, R.string.error_passwordandpasswordconfirmationarenotequal);
            return false;
        }
        return true;
    }

    /**
     * Validates, collects the country calling code, phone number, hashed password and promotion
     * code, then shows a progress dialog and sends the registration. The callback reads the
     * server's result code and either opens verification or shows an error.
     */
    private void actionRegister()
    {
        if (verfiyRegistreationInput() == false)
        {
            return;
        }

        String countryCode = null;
        if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
        {
            try
            {
                // The server receives what Country.phoneCountryCode returns for the id. The
                // verification screen later receives the raw id, so the two screens get different
                // forms of the country.
                countryCode = Country.phoneCountryCode(mSelectedCountryJSONObject.getString("id"));
            }
            catch (Exception e) {}
        }

        String phoneNumber = null;
        if (mInputUserInformationPhoneEditText != null)
        {
            phoneNumber = mInputUserInformationPhoneEditText.getText().toString();
        }

        // If the country or phone is missing, the method returns quietly, with no dialog and no
        // request.
        if (countryCode == null)
        {
            return;
        }

        if (phoneNumber == null)
        {
            return;
        }

        // Only the SHA-256 output of Utility.encryptStringToSHA256 is sent. The confirmation is
        // used only for the local match check and is never sent.
        String password = Utility.encryptStringToSHA256(mInputUserInformationPasswordEditText.getText().toString());
        if (password == null)
        {
            return;
        }

        // The progress dialog goes up before the request; each branch of the callback dismisses it
        // first, so it closes whatever the result code.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_registering));
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            // The phone number is read again from the field at send time; it is the same text just
            // checked, since nothing runs between the check and this call.
            accountManager.requestRegisterAccount(countryCode, mInputUserInformationPhoneEditText.getText().toString(), password, mInputUserInformationPromotionCodeEditText.getText().toString(), true, new Callbacks.FinishedCallback() {
                @Override
                public void finished(int code, String response)
                {
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    // 0 means success, -1002 shows the "user already exists" error, and every
                    // other code shows the cannot-connect error.
                    switch (code)
                    {
                        case 0:
                        {
                            if (response != null)
                            {
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.has("data") == true)
                                    {
                                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                                        // A success response without data.unique_id, or with JSON
                                        // that fails to parse, only prints the stack trace or does
                                        // nothing. The user sees no error and stays on this form.
                                        if ((dataJSONObject != null) && (dataJSONObject.has("unique_id") == true))
                                        {
                                            mUserUniqueIdentifier = dataJSONObject.getString("unique_id");
                                            startRegisterAccountShortMessageServiceAuthenticationActivity();
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case -1002:
                        {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_registrationfailed_userisexisted);
                            break;
                        }
                        default:
                        {
                            Utility.displayErrorAlertDialog(mContext, R.string.error_unableconnecttoserver);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the unique id, the country id and the phone number as extras when available, and
     * always sets the direct-start flag to true. The result comes back under
     * Action_ShortMessageServiceAuthentication, which closes this screen.
     */
    private void startRegisterAccountShortMessageServiceAuthenticationActivity()
    {
        String countryCode = null;
        if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
        {
            try
            {
                countryCode = mSelectedCountryJSONObject.getString("id");
            }
            catch (Exception e) {}
        }

        Intent intent = new Intent();
        intent.setClass(this, RegisterAccountShortMessageServiceAuthenticationActivity.class);
        Bundle bundle = new Bundle();
        if (mUserUniqueIdentifier != null)
        {
            bundle.putString("Bundle_UserUniqueIdentifier", mUserUniqueIdentifier);
        }
        bundle.putBoolean("Bundle_DirectStartShortMessageServiceAuthentication", true);
        if (countryCode != null)
        {
            bundle.putString("Bundle_UserCountryIdentifier", countryCode);
        }
        if (mInputUserInformationPhoneEditText != null)
        {
            bundle.putString("Bundle_UserPhoneNumber", mInputUserInformationPhoneEditText.getText().toString());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, Action_ShortMessageServiceAuthentication);
    }

    /**
     * Confirms leaving. The positive button finishes the activity; the negative button has no
     * listener, so it only closes the dialog and the form keeps its contents.
     */
    private void displayAskForCancelRegistrationAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_confirmcancelauthentication));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        // A null listener is enough here, because the dialog dismisses itself when a button is
        // pressed.
        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

        AlertDialog alertDialog = builder.create();
        if (alertDialog != null)
        {
            alertDialog.show();
        }
    }
}
