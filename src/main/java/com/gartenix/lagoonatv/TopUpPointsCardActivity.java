/*
 * Redeems a points card by sending its serial number and activation code to the active account.
 * Both fields are filtered to digits as the user types, with the serial number capped at 20 and
 * the code at 10. Tapping the top-up view checks that both are exactly that long, shows a loading
 * dialog and calls reqeustTopupActivatePointsCard. The callback closes the loading dialog and maps
 * the result code either to a success dialog, which also clears both fields, or to an error
 * dialog.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

public class TopUpPointsCardActivity extends Activity
{
    /**
     * The activity itself, kept for dialogs, resources and Language lookups inside the anonymous
     * listeners and callbacks.
     */
    private Context mContext = null;
    private TextView mNavigationTitleTextView = null;
    private TextView mNoticeTextView = null;
    /**
     * Serial number field; its watcher keeps it to at most 20 digits.
     */
    private EditText mSerialNumberEditText = null;
    /**
     * Activation code field; its watcher keeps it to at most 10 digits.
     */
    private EditText mActivationCodeEditText = null;
    private TextView mTopUpTextView = null;
    /**
     * Loading dialog shown while the redeem request is pending; it is held so the callback or a
     * repeated tap can dismiss it.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, because window features must be requested before content is
        // added; the layout's navigation bar shows the title instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.topup_pointscard_activity);

        mContext = this;

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.topup_pointscard));
        }

        mNoticeTextView = (TextView) findViewById(R.id.topup_pointscard_activity_notice_textview);

        mSerialNumberEditText = (EditText) findViewById(R.id.topup_pointscard_activity_serialnumber_edittext);
        if (mSerialNumberEditText != null) {
            mSerialNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String orginalString = String.valueOf(charSequence);
                    String modifiedString = null;
                    // Keeps only ASCII digits in order; 1234-5678 ABCD becomes 12345678.
                    if (orginalString != null && orginalString.length() > 0) {
                        int index;
                        for (index = 0; index < orginalString.length(); index++) {
                            switch (orginalString.charAt(index)) {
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
                                    if (modifiedString == null)  modifiedString = String.valueOf(orginalString.charAt(index));
                                    else                        modifiedString += orginalString.charAt(index);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // No digits: the field is cleared only if it is not already empty, because
                    // setText re-enters this watcher and the emptiness check ends that pass.
                    if (modifiedString == null) {
                        if (mSerialNumberEditText.getText().toString().length() != 0) {
                            mSerialNumberEditText.setText(null);
                        }
                    } else {
                        // Caps the serial number at 20 digits, the exact length
                        // verfiySerialNumberInput later demands.
                        if (modifiedString.length() > 20)  modifiedString = modifiedString.substring(0, 20);

                        // Rewrites only when a character was dropped or cut. The rewrite re-enters
                        // this watcher, which then finds equal lengths and stops. The cursor goes
                        // to the end so typing continues after the last digit.
                        if (modifiedString.length() != orginalString.length()) {
                            mSerialNumberEditText.setText(modifiedString);
                            mSerialNumberEditText.setSelection(modifiedString.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        mActivationCodeEditText = (EditText) findViewById(R.id.topup_pointscard_activity_activationcode_edittext);
        if (mActivationCodeEditText != null) {
            mActivationCodeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String orginalString = String.valueOf(charSequence);
                    String modifiedString = null;
                    // Same digit filter as the serial number field's.
                    if (orginalString != null && orginalString.length() > 0) {
                        int index;
                        for (index = 0; index < orginalString.length(); index++) {
                            switch (orginalString.charAt(index)) {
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
                                    if (modifiedString == null) modifiedString = String.valueOf(orginalString.charAt(index));
                                    else                        modifiedString += orginalString.charAt(index);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // A field with no digits is cleared, guarded by the emptiness check so the
                    // re-entered watcher does nothing.
                    if (modifiedString == null) {
                        if (mActivationCodeEditText.getText().toString().length() != 0) {
                            mActivationCodeEditText.setText(null);
                        }
                    } else {
                        // Caps the activation code at 10 digits, matching the check in
                        // verfiySerialNumberInput; pasting 12 34 56 78 90 12 keeps 1234567890.
                        if (modifiedString.length() > 10)  modifiedString = modifiedString.substring(0, 10);

                        // Rewrites only when something was dropped, then puts the cursor at the
                        // end; the re-entered watcher sees matching lengths and stops.
                        if (modifiedString.length() != orginalString.length()) {
                            mActivationCodeEditText.setText(modifiedString);
                            mActivationCodeEditText.setSelection(modifiedString.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        mTopUpTextView = (TextView) findViewById(R.id.topup_pointscard_activity_action_topup_textview);
        if (mTopUpTextView != null) {
            mTopUpTextView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event so ACTION_UP follows ACTION_DOWN here;
                    // the two drawables give the view a pressed and a normal look.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            ((TextView) v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ((TextView) v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            // Submits only when the finger lifts inside the view, as
                            // UserInterfaceUtility.isTouchedUpInside reports; a cancelled or
                            // outside gesture just restores the normal background.
                            if (UserInterfaceUtility.isTouchedUpInside(v, event)) {
                                requestTopup();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            ((TextView) v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            break;
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Checks the serial number before the activation code, so only the first problem gets a
     * dialog. The lengths must be exactly 20 and 10 characters, which after the watchers'
     * filtering means 20 and 10 digits, and an empty field fails its length test too. Returns
     * false without a dialog if either field is missing from the layout.
     */
    private boolean verfiySerialNumberInput() {
        if (mSerialNumberEditText == null)                              return false;
        if (mActivationCodeEditText == null)                            return false;

        if (mSerialNumberEditText.getText() != null) {
            // A null Editable skips this check, and that field then counts as valid.
            if (mSerialNumberEditText.getText().length() != 20) {
                Utility.displayErrorAlertDialog(mContext, R.string.dialog_message_invalidserialnumberlength);
                return false;
            }
        }

        if (mActivationCodeEditText.getText() != null) {
            if (mActivationCodeEditText.getText().length() != 10) {
                Utility.displayErrorAlertDialog(mContext, R.string.dialog_message_invalidactivationcodelength);
                return false;
            }
        }

        return true;
    }

    private void requestTopup() {
        // Validation reports its own errors; with no active account the tap does nothing.
        if (!verfiySerialNumberInput())  return;

        AccountManager accountManager = AccountManager.getInstance(mContext);
        Account account = (accountManager != null) ? accountManager.activeAccount() : null;
        if (account == null)    return;

        // Replaces any leftover loading dialog so the field points at the one on screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        // Both fields are read as text at tap time, after validation has passed.
        account.reqeustTopupActivatePointsCard(mSerialNumberEditText.getText().toString(), mActivationCodeEditText.getText().toString(), new Callbacks.FinishedCallback() {
            @Override
            public void finished(int resultCode, String debug) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Result 0 means the card was redeemed, and the fields are cleared for the next
                // card before the success dialog appears. -1101 gets the invalid scratch card
                // number or activation code message, and every other code gets the generic unknown
                // error.
                switch (resultCode) {
                    case 0: {
                        if (mSerialNumberEditText != null)      mSerialNumberEditText.setText(null);
                        if (mActivationCodeEditText != null)    mActivationCodeEditText.setText(null);

                        displayTopupSucceededAlertDialog();
                        break;
                    }
                    case -1101: { //serial number or activation code rejected
                        Utility.displayErrorAlertDialog(mContext, R.string.error_invalidscratchcardnumberoractivationcode);
                        break;
                    }
                    default: {
                        Utility.displayErrorAlertDialog(mContext, R.string.error_unknown);
                        break;
                    }
                }

                reloadUserInterfaceObjects();
            }
        });
    }

    private void reloadUserInterfaceObjects() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Success message with a single OK button that just closes it; shown after a card is redeemed.
     */
    private void displayTopupSucceededAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.error_topup_succeeded));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        AlertDialog dialog = builder.create();
        if (dialog != null)                                             dialog.show();
    }
    private void displayTopupFailedAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext, R.string.error_topup_failed));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        AlertDialog dialog = builder.create();
        if (dialog != null)                                             dialog.show();
    }
}
