/*
 * Lets the signed-in user change the account password from a screen with three password fields:
 * the current password, the new password and its confirmation. onCreate wires each field to a text
 * watcher that caps its length at 128 characters, and to an eye control that shows or hides the
 * typed characters. A release inside the change-password button runs updateUserPassword, which
 * first runs checkInput and then fetches the active account from AccountManager. It then sends
 * both passwords through Account.requestUpdatePassword. mProgressDialog is shared between the
 * outgoing request and its callback, and the callback turns the returned error code into a success
 * or error dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

public class AccountChangePasswordActivity extends Activity {
    /**
     * Set to the activity itself in onCreate, then used to load strings and drawables and to own
     * every dialog, so it is null until onCreate runs.
     */
    private Context mContext = null;
    private TextView mNavigationTitleTextView = null;
    private EditText mOriginalPasswordContentEditText = null;
    /**
     * Each password field has a pair of views: the RelativeLayout receives the touches, and its
     * ImageView is dimmed on press and has its drawable swapped to match the field's visibility.
     */
    private RelativeLayout mOriginalPasswordViewPasswordLayout = null;
    private ImageView mOriginalPasswordViewPasswordLayoutIconImageView = null;
    private EditText mNewPasswordContentEditText = null;
    private RelativeLayout mNewPasswordViewPasswordLayout = null;
    private ImageView mNewPasswordViewPasswordLayoutIconImageView = null;
    private EditText mConfirmNewPasswordContentEditText = null;
    private RelativeLayout mConfirmNewPasswordViewPasswordLayout = null;
    private ImageView mConfirmNewPasswordViewPasswordLayoutIconImageView = null;
    private TextView mChangePasswordTextView = null;

    /**
     * Holds the loading dialog from the moment a password request is sent until its callback runs.
     * It is null when no request is pending, so both updateUserPassword and the callback check it
     * before dismissing.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_changepassword_activity);

        this.mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        // Every view lookup in this method is null-checked, so a layout without a given id only
        // loses that one feature instead of crashing onCreate.
        if(mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_changepassword));
        }

        mOriginalPasswordContentEditText = (EditText)findViewById(R.id.account_changepassword_activity_content_originalpassword_content_edittext);
        if(mOriginalPasswordContentEditText != null) {
            // Caps the current-password field at 128 characters; typed or pasted text beyond that
            // is cut off right after the change is applied.
            mOriginalPasswordContentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String string = String.valueOf(s);

                    // The cap is kept as text and turned into an int with Integer.parseInt at each
                    // use, which gives 128 both times.
                    final String MAX_CHARACTERS = "128";

                    if (string == null || string == null) {
                        return;
                    }

                    String newString = string;

                    int stopAt = 0;
                    // Example: pasting 130 characters gives length 130 > 128, so newString becomes
                    // substring(0, 128) and the last two characters are dropped; 128 or fewer
                    // characters leave newString equal to string.
                    if (string.length() > Integer.parseInt(MAX_CHARACTERS)) {
                        newString = string.substring(stopAt, Integer.parseInt(MAX_CHARACTERS));
                    }

                    // setText below fires this watcher again. On that second pass the text is
                    // exactly 128 long, so newString equals string and nothing is set, which ends
                    // the recursion after one extra call.
                    if (!newString.equals(string)) {
                        if (mOriginalPasswordContentEditText != null) {
                            mOriginalPasswordContentEditText.setText(newString);
                            // Moves the cursor to the end of the shortened text, so the caret sits
                            // after the last kept character instead of wherever setText leaves it.
                            mOriginalPasswordContentEditText.setSelection(mOriginalPasswordContentEditText.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        mOriginalPasswordViewPasswordLayout = (RelativeLayout)findViewById(R.id.account_changepassword_activity_content_originalpassword_view_layout);
        if(mOriginalPasswordViewPasswordLayout != null) {
            // Acts as a button for the eye icon: it gives press feedback on ACTION_DOWN and
            // toggles the field's visibility only when the finger is lifted inside the layout.
            mOriginalPasswordViewPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Dims the icon to half opacity as visible feedback while the finger is
                        // down.
                        case MotionEvent.ACTION_DOWN: {
                            if(mOriginalPasswordViewPasswordLayoutIconImageView != null) {
                                mOriginalPasswordViewPasswordLayoutIconImageView.setAlpha((float) 0.5);
                            }
                            break;
                        }

                        // Full opacity is restored before the inside check, so the icon never
                        // stays dimmed even when the release falls outside the layout and nothing
                        // is toggled.
                        case MotionEvent.ACTION_UP: {
                            if(mOriginalPasswordViewPasswordLayoutIconImageView != null) {
                                mOriginalPasswordViewPasswordLayoutIconImageView.setAlpha((float) 1.0);
                            }

                            if(UserInterfaceUtility.isTouchedUpInside(v, event) == true) {
                                if (mOriginalPasswordContentEditText != null) {
                                    // Bit 0x10 switches between the hidden and the visible password variation
                                    int inputType = mOriginalPasswordContentEditText.getInputType();
                                    // Example: an input type of 0x91 has bit 0x10 set, so XOR
                                    // clears it to 0x81 and the field is switched back. An input
                                    // type of 0x81 lacks the bit, so OR sets it to 0x91. All other
                                    // bits of the input type are kept in both cases.
                                    if ((inputType & 0x10) == 0x10) {
                                        mOriginalPasswordContentEditText.setInputType(
                                                inputType ^ 0x10);

                                        if(mOriginalPasswordViewPasswordLayoutIconImageView != null) {
                                            // After the bit is cleared the icon becomes the "show
                                            // password" image, and after it is set the icon
                                            // becomes the "hide password" image, so the icon
                                            // always offers the opposite of the current state.
                                            mOriginalPasswordViewPasswordLayoutIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
                                        }
                                    }
                                    else {
                                        mOriginalPasswordContentEditText.setInputType(
                                                inputType | 0x10);

                                        if(mOriginalPasswordViewPasswordLayoutIconImageView != null) {
                                            mOriginalPasswordViewPasswordLayoutIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_hide_password));
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        // A cancelled gesture, or a touch outside the view, only undoes the
                        // dimming and never toggles visibility.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            if(mOriginalPasswordViewPasswordLayoutIconImageView != null) {
                                mOriginalPasswordViewPasswordLayoutIconImageView.setAlpha((float) 1.0);
                            }
                            break;
                        }
                    }

                    // Returning true for every action, ACTION_DOWN included, keeps the rest of the
                    // gesture coming to this listener, ACTION_UP among it, which the toggle
                    // depends on.
                    return true;
                }
            });
        }
        // The icon is looked up after its listener is attached. This still works because touch
        // events only arrive after onCreate has returned, by which time the field is set.
        mOriginalPasswordViewPasswordLayoutIconImageView = (ImageView)findViewById(R.id.account_changepassword_activity_content_originalpassword_view_icon_imageview);

        mNewPasswordContentEditText = (EditText)findViewById(R.id.account_changepassword_activity_content_newpassword_content_edittext);
        if(mNewPasswordContentEditText != null) {
            // Same 128-character cap as the current-password field, applied to the new password,
            // with the same single extra watcher pass when text is cut.
            mNewPasswordContentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String string = String.valueOf(s);

                    final String MAX_CHARACTERS = "128";

                    if (string == null || string == null) {
                        return;
                    }

                    String newString = string;

                    int stopAt = 0;
                    if (string.length() > Integer.parseInt(MAX_CHARACTERS)) {
                        newString = string.substring(stopAt, Integer.parseInt(MAX_CHARACTERS));
                    }

                    if (!newString.equals(string)) {
                        if (mNewPasswordContentEditText != null) {
                            mNewPasswordContentEditText.setText(newString);
                            mNewPasswordContentEditText.setSelection(mNewPasswordContentEditText.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        mNewPasswordViewPasswordLayout = (RelativeLayout)findViewById(R.id.account_changepassword_activity_content_newpassword_view_layout);
        if(mNewPasswordViewPasswordLayout != null) {
            // Same dim, restore and toggle gesture as the current-password eye, driving the
            // new-password field and its own icon.
            mNewPasswordViewPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if(mNewPasswordViewPasswordLayoutIconImageView != null) {
                                mNewPasswordViewPasswordLayoutIconImageView.setAlpha((float) 0.5);
                            }
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            if(mNewPasswordViewPasswordLayoutIconImageView != null) {
                                mNewPasswordViewPasswordLayoutIconImageView.setAlpha((float) 1.0);
                            }

                            // The toggle is applied only when
                            // UserInterfaceUtility.isTouchedUpInside accepts the release position,
                            // so dragging off the eye and letting go changes nothing.
                            if(UserInterfaceUtility.isTouchedUpInside(v, event) == true) {
                                if (mNewPasswordContentEditText != null) {
                                    int inputType = mNewPasswordContentEditText.getInputType();
                                    if ((inputType & 0x10) == 0x10) {
                                        mNewPasswordContentEditText.setInputType(
                                                inputType ^ 0x10);

                                        if(mNewPasswordViewPasswordLayoutIconImageView != null) {
                                            mNewPasswordViewPasswordLayoutIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
                                        }
                                    }
                                    else {
                                        mNewPasswordContentEditText.setInputType(
                                                inputType | 0x10);

                                        if(mNewPasswordViewPasswordLayoutIconImageView != null) {
                                            mNewPasswordViewPasswordLayoutIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_hide_password));
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            if(mNewPasswordViewPasswordLayoutIconImageView != null) {
                                mNewPasswordViewPasswordLayoutIconImageView.setAlpha((float) 1.0);
                            }
                            break;
                        }
                    }

                    return true;
                }
            });
        }
        mNewPasswordViewPasswordLayoutIconImageView = (ImageView)findViewById(R.id.account_changepassword_activity_content_newpassword_view_icon_imageview);

        mConfirmNewPasswordContentEditText = (EditText)findViewById(R.id.account_changepassword_activity_content_confirmnewpassword_content_edittext);
        if(mConfirmNewPasswordContentEditText != null) {
            // Same 128-character cap for the confirmation field. checkInput compares this text
            // with the new password, so both are held to the same cap.
            mConfirmNewPasswordContentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String string = String.valueOf(s);

                    final String MAX_CHARACTERS = "128";

                    if (string == null || string == null) {
                        return;
                    }

                    String newString = string;

                    int stopAt = 0;
                    if (string.length() > Integer.parseInt(MAX_CHARACTERS)) {
                        newString = string.substring(stopAt, Integer.parseInt(MAX_CHARACTERS));
                    }

                    if (!newString.equals(string)) {
                        if (mConfirmNewPasswordContentEditText != null) {
                            mConfirmNewPasswordContentEditText.setText(newString);
                            mConfirmNewPasswordContentEditText.setSelection(mConfirmNewPasswordContentEditText.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        mConfirmNewPasswordViewPasswordLayout = (RelativeLayout)findViewById(R.id.account_changepassword_activity_content_confirmnewpassword_view_layout);
        if(mConfirmNewPasswordViewPasswordLayout != null) {
            // Same show and hide gesture for the confirmation field; each field keeps its own
            // visibility state independently.
            mConfirmNewPasswordViewPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if(mConfirmNewPasswordViewPasswordLayoutIconImageView != null) {
                                mConfirmNewPasswordViewPasswordLayoutIconImageView.setAlpha((float) 0.5);
                            }
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            if(mConfirmNewPasswordViewPasswordLayoutIconImageView != null) {
                                mConfirmNewPasswordViewPasswordLayoutIconImageView.setAlpha((float) 1.0);
                            }

                            if(UserInterfaceUtility.isTouchedUpInside(v, event) == true) {
                                if (mConfirmNewPasswordContentEditText != null) {
                                    int inputType = mConfirmNewPasswordContentEditText.getInputType();
                                    if ((inputType & 0x10) == 0x10) {
                                        mConfirmNewPasswordContentEditText.setInputType(
                                                inputType ^ 0x10);

                                        if(mConfirmNewPasswordViewPasswordLayoutIconImageView != null) {
                                            mConfirmNewPasswordViewPasswordLayoutIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
                                        }
                                    }
                                    else {
                                        mConfirmNewPasswordContentEditText.setInputType(
                                                inputType | 0x10);

                                        if(mConfirmNewPasswordViewPasswordLayoutIconImageView != null) {
                                            mConfirmNewPasswordViewPasswordLayoutIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_hide_password));
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            if(mConfirmNewPasswordViewPasswordLayoutIconImageView != null) {
                                mConfirmNewPasswordViewPasswordLayoutIconImageView.setAlpha((float) 1.0);
                            }
                            break;
                        }
                    }

                    return true;
                }
            });
        }
        mConfirmNewPasswordViewPasswordLayoutIconImageView = (ImageView)findViewById(R.id.account_changepassword_activity_content_confirmnewpassword_view_icon_imageview);

        mChangePasswordTextView = (TextView)findViewById(R.id.account_changepassword_activity_changepassword_textview);
        if(mChangePasswordTextView != null) {
            // Swaps between the pressed and normal round-border backgrounds to act as a button,
            // and starts the password update only on a release inside it.
            mChangePasswordTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The pressed background is shown for as long as the finger stays
                            // down.
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_button_pressed));
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_button_normal));

                            // A release outside the button has already restored the normal
                            // background above but sends no request, so dragging off is a way to
                            // back out.
                            if(UserInterfaceUtility.isTouchedUpInside(v, event) == true) {
                                updateUserPassword();
                            }
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            // A cancel or outside event restores the normal background without
                            // starting an update.
                            v.setBackground(mContext.getDrawable(R.drawable.round_border_button_normal));
                            break;
                        }
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Only forwards to the default handling; this activity starts no activity for a result in the
     * code here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Every key is passed to the default handling, which decides whether it is handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates the three fields in a fixed order and stops at the first failure, showing exactly
     * one error dialog for it and returning false; true means every check passed.
     */
    private boolean checkInput() {
        // Any missing field view is reported as an unknown error, which also makes the later
        // getText calls safe to run.
        if(mOriginalPasswordContentEditText == null || mNewPasswordContentEditText == null
                || mConfirmNewPasswordContentEditText == null) {
            Utility.displayErrorAlertDialog(mContext, R.string.error_unknown);
            return false;
        }

        // The blank checks run field by field, so with all three empty only the current-password
        // message is shown.
        if(mOriginalPasswordContentEditText.getText().length() == 0) {
            Utility.displayErrorAlertDialog(mContext, R.string.error_originalpasswordcannotbeblank);
            return false;
        }
        if(mNewPasswordContentEditText.getText().length() == 0) {
            Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswordcannotbeblank);
            return false;
        }
        if(mConfirmNewPasswordContentEditText.getText().length() == 0) {
            Utility.displayErrorAlertDialog(mContext, R.string.error_confirmnewpasswordcannotbeblank);
            return false;
        }
        // The match check runs before the length check. So new "abc" with confirmation "abcd"
        // reports the mismatch, while "abc" with "abc" passes this check and fails the length
        // check next.
        if(mNewPasswordContentEditText.getText().toString().equals(mConfirmNewPasswordContentEditText.getText().toString()) == false) {
            Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswordandconfirmnewpasswordarenotequal);
            return false;
        }
        // The length counts characters in the field. Five characters fail this check and six pass,
        // and the watcher keeps the upper end at 128.
        if(mNewPasswordContentEditText.getText().length() < 6) {
            Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswordlengthistooshort);
            return false;
        }
        // Rejects a new password identical to the current one, comparing the exact strings with
        // case included.
        if(mNewPasswordContentEditText.getText().toString().equals(mOriginalPasswordContentEditText.getText().toString()) == true) {
            Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswrodisequaltooriginalpassword);
            return false;
        }

        return true;
    }

    /**
     * Runs after checkInput passes. It needs an active account, replaces any leftover loading
     * dialog, sends both passwords, and leaves the outcome to the callback.
     */
    private void updateUserPassword() {
        if(checkInput() == false) {
            return;
        }

        Account account = null;
        // If there is no AccountManager or no active account, the method returns without any
        // dialog and without sending a request.
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if(accountManager != null) {
            account = accountManager.activeAccount();
            if(account == null) {
                // No account information
                return;
            }
        }
        else {
            return;
        }

        // Dismisses and drops any earlier loading dialog before a new one is shown, so
        // mProgressDialog never refers to more than one dialog.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        String originalPassword = null;
        if(mOriginalPasswordContentEditText != null) {
            // requestUpdatePassword receives the result of Utility.encryptStringToSHA256 for each
            // field rather than the text as typed; the confirmation field is not sent, since
            // checkInput has already matched it to the new password.
            originalPassword = Utility.encryptStringToSHA256(mOriginalPasswordContentEditText.getText().toString());
        }

        String newPassword = null;
        if(mNewPasswordContentEditText != null) {
            newPassword = Utility.encryptStringToSHA256(mNewPasswordContentEditText.getText().toString());
        }

        // The loading dialog is shown before the request is sent, so it covers the whole wait
        // until the callback dismisses it.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        // On completion the callback dismisses the loading dialog, reports the outcome by error
        // code, and then calls reloadUserInterfaceObjects on every path.
        account.requestUpdatePassword(originalPassword, newPassword, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int errorCode, String errorMessage) {
                // Dismissed first, on success and on error alike, so the loading dialog never
                // stays over a result dialog.
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // The default label matches any code other than 0, -3111, -3112 and -3113,
                // wherever it sits in the switch, so unknown codes show the generic error.
                switch (errorCode) {
                    case 0:
                    {
                        // On success the confirmation dialog is shown and all three fields are
                        // cleared. Clearing fires each watcher with empty text, which is under the
                        // cap and changes nothing.
                        displayUpdateUserPasswordSucceededAlertDialog();
                        if(mOriginalPasswordContentEditText != null) {
                            mOriginalPasswordContentEditText.setText(null);
                        }
                        if(mNewPasswordContentEditText != null) {
                            mNewPasswordContentEditText.setText(null);
                        }
                        if(mConfirmNewPasswordContentEditText != null) {
                            mConfirmNewPasswordContentEditText.setText(null);
                        }
                        break;
                    }
                    default:
                    {
                        Utility.displayErrorAlertDialog(mContext, R.string.error_unknown);
                        break;
                    }
                    // Each of these three codes maps to its own message. -3112 and -3113 reuse the
                    // messages checkInput shows for an unchanged password and a short new
                    // password.
                    case -3111: {
                        Utility.displayErrorAlertDialog(mContext, R.string.error_originalpasswordisincorrect);
                        break;
                    }
                    case -3112: {
                        Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswrodisequaltooriginalpassword);
                        break;
                    }
                    case -3113: {
                        Utility.displayErrorAlertDialog(mContext, R.string.error_newpasswordlengthistooshort);
                        break;
                    }
                }

                // Reload user interface objects
                reloadUserInterfaceObjects();

                return;
            }
        });
    }

    /**
     * Cannot be dismissed by back or an outside tap. Its single OK button has no listener, so
     * pressing it only closes the dialog.
     */
    private void displayUpdateUserPasswordSucceededAlertDialog() {
        AlertDialog alertDialog = null;

        // Display alert dialog to tell user the password has been changed
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_youhavesuccessfullychangedyourpassword));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        alertDialog = builder.create();
        if(alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Asks whether to leave. Yes finishes the activity, No only closes the dialog, and
     * setCancelable(false) means one of the two must be chosen.
     */
    private void displayAskForCancelSetUpAlertDialog() {
        AlertDialog alertDialog = null;

        // Display alert dialog to ask user whether to cancel the profile set up
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_cancelsetupprofile));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);
        alertDialog = builder.create();
        if(alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * OK calls reloadUserInterfaceObjects and Cancel only closes the dialog; as above, the dialog
     * cannot be dismissed any other way.
     */
    private void displayAskForCancelEditingAlertDialog() {
        AlertDialog alertDialog = null;

        // Display alert dialog to ask user to cancel the editing
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_cencelforediting));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reload user interface objects
                        reloadUserInterfaceObjects();
                    }
                });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), null);
        alertDialog = builder.create();
        if(alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Called after every finished password request, whatever its error code, and when the
     * cancel-editing dialog is confirmed with OK.
     */
    private void reloadUserInterfaceObjects() {

    }
}
