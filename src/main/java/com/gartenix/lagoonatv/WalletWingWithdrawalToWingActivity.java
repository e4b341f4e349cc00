/*
 * Lets a signed-in user withdraw wallet money to a Wing account by typing an account number,
 * picking an amount on a separate screen, and confirming. onCreate wires up the views: a text
 * watcher that limits the account field to digits and colours it by length, and touch listeners on
 * the amount and confirm views. The amount comes back through onActivityResult into mAmount, and
 * reloadUserInterfaceObjects redisplays it. Confirming runs checkInput, then a Yes/No dialog that
 * shows the fee from calculateTransferFee, then requestWalletTransferToWingAccount, whose callback
 * shows the result dialog. Each step reads the same shared state, mAmount and the account field's
 * current text, so the request sends whatever was showing when Yes was pressed.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import org.json.JSONObject;

public class WalletWingWithdrawalToWingActivity extends Activity
{
    /**
     * Request code passed to startActivityForResult in startWalletReceiptSetAmountActivity and
     * matched in onActivityResult; results carrying any other request code leave mAmount
     * unchanged.
     */
    private final static int Action_SetAmount = 102;
    private Context mContext = null;
    /**
     * Dollar amount picked on the amount screen. It starts at 0, which checkInput rejects, so a
     * transfer cannot be confirmed before an amount is chosen; after a result it holds a whole
     * number because onActivityResult floors it.
     */
    private double mAmount = 0.;

    private TextView mNavigationTitleTextView = null;
    private EditText mContentWingAccounEditText = null;
    private TextView mContentAmountTextView = null;
    private TextView mContentWithdrawToWingDescriptionTextView = null;
    private TextView mConfirmTextView = null;

    /**
     * Non-null only while a withdrawal request is in progress: set when the processing dialog is
     * shown, cleared when the callback or the not-logged-in branch dismisses it.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallet_wing_withdrawal_to_wing_activity);

        // Application Object
        mContext = this;

        //  Title
        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_withdrawal));
        }

        // Wing Account
        mContentWingAccounEditText = (EditText)findViewById(R.id.wallet_wing_withdrawal_to_wing_activity_content_wing_account_edittext);
        if (mContentWingAccounEditText != null)
        {
            // Only onTextChanged does any work: it rebuilds the text from its digits, caps them at
            // ten and writes the result back when something was dropped.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String modifiedText = String.valueOf(s);
                    String currentText = null;
                    if (modifiedText != null && modifiedText.length() > 0)
                    {
                        // Keep only the digits of the modified text.
                        for (int i = 0; i < modifiedText.length(); i++)
                        {
                            switch (modifiedText.charAt(i))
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
                                    // The first digit starts the string and later digits are
                                    // appended only while it is shorter than 10, so typing or
                                    // pasting "0123456789012" keeps "0123456789" and drops the
                                    // last three.
                                    if (currentText == null)
                                    {
                                        currentText = String.valueOf(modifiedText.charAt(i));
                                    }
                                    else
                                    {
                                        // Accept digits if the length of the current text is less than the expected length.
                                        if (currentText.length() < 10)
                                        {
                                            currentText += modifiedText.charAt(i);
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    // The setText calls below fire this watcher again with the new text. On that
                    // pass the text is either empty or already all digits of the same length, so
                    // no further setText happens and the recursion ends after one extra call.
                    if (currentText == null)
                    {
                        // The modified text contains no digits.
                        if (mContentWingAccounEditText.getText().toString().length() != 0)
                        {
                            // Remove all the wrong characters.
                            mContentWingAccounEditText.setText(null);
                        }
                    }
                    else
                    {
                        // Example: "012 345 678" yields "012345678", 9 characters against 11, so
                        // the field is rewritten and the cursor is moved to the end of the
                        // filtered text.
                        if (currentText.length() != modifiedText.length())
                        {
                            // Some characters were dropped, so show the filtered text.
                            mContentWingAccounEditText.setText(currentText);
                            mContentWingAccounEditText.setSelection(currentText.length());
                        }

                        // Uses the same 8 to 10 length rule as checkInput. A 7-digit entry turns
                        // red, but the colour is only a hint; the confirm step is what actually
                        // refuses the wrong length.
                        switch (currentText.length())
                        {
                            case 8:
                            case 9:
                            case 10:
                                if (mContentWingAccounEditText != null)
                                {
                                    mContentWingAccounEditText.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                }
                                break;
                            default:
                                if (mContentWingAccounEditText != null)
                                {
                                    mContentWingAccounEditText.setTextColor(Color.RED);
                                }
                                break;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            mContentWingAccounEditText.addTextChangedListener(textWatcher);
        }

        // Amount
        mContentAmountTextView = (TextView)findViewById(R.id.wallet_wing_withdrawal_to_wing_activity_content_amount_textview);
        if (mContentAmountTextView != null)
        {
            // Returns true for every event so this view receives the whole gesture. It shows the
            // pressed colour on down, restores the normal colour on up, cancel or outside, and
            // opens the amount screen only when UserInterfaceUtility.isTouchedUpInside reports the
            // release inside the view.
            mContentAmountTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView textView = (TextView)v;
                    if (textView != null)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_UP:
                                textView.setTextColor(mContext.getColor(R.color.edittext_text_color));

                                if (UserInterfaceUtility.isTouchedUpInside(v, event) == true)
                                {
                                    startWalletReceiptSetAmountActivity();
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                textView.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                break;
                            case MotionEvent.ACTION_DOWN:
                                textView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                                break;
                        }
                    }

                    return true;
                }
            });
        }

        // Description
        mContentWithdrawToWingDescriptionTextView = (TextView)findViewById(R.id.wallet_wing_withdrawal_to_wing_activity_content_withdraw_to_wing_description_textview);
        if (mContentWithdrawToWingDescriptionTextView != null)
        {
            // The title and four description strings are joined with newlines into one text block.
            String description = Language.getString(mContext, R.string.wallet_wing_withdraw_to_wing_account_title) + "\n"
                    + Language.getString(mContext, R.string.wallet_wing_withdraw_to_wing_account_description_1) + "\n"
                    + Language.getString(mContext, R.string.wallet_wing_withdraw_to_wing_account_description_2) + "\n"
                    + Language.getString(mContext, R.string.wallet_wing_withdraw_to_wing_account_description_3) + "\n"
                    + Language.getString(mContext, R.string.wallet_wing_withdraw_to_wing_account_description_4);
            if (description != null)
            {
                mContentWithdrawToWingDescriptionTextView.setText(description);
            }
        }

        // Confirm
        mConfirmTextView = (TextView)findViewById(R.id.wallet_wing_withdrawal_to_wing_activity_content_confirm_textview);
        if (mConfirmTextView != null)
        {
            // Same press-colour pattern as the amount view; a release inside the view starts the
            // checked transfer flow instead of opening the amount screen.
            mConfirmTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView textView = (TextView)v;
                    if (textView != null)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_UP:
                                textView.setTextColor(mContext.getColor(R.color.edittext_text_color));

                                if (UserInterfaceUtility.isTouchedUpInside(v, event) == true)
                                {
                                    startWalletTransfer();
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                textView.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                break;
                            case MotionEvent.ACTION_DOWN:
                                textView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                                break;
                        }
                    }

                    return true;
                }
            });
        }

        // Shows the initial amount, "0.00" with the default locale's number format, before any
        // amount has been picked.
        reloadUserInterfaceObjects();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mAmount changes only for a RESULT_OK reply to Action_SetAmount whose extras contain
        // "Bundle_Amount"; a cancelled or empty reply keeps the previous amount.
        if (requestCode == Action_SetAmount)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                    {
                        if (bundle.containsKey("Bundle_Amount"))
                        {
                            double newAmount = bundle.getDouble("Bundle_Amount");
                            if (newAmount != mAmount)
                            {
                                // The picked value is floored to whole dollars, so 12.75 becomes
                                // 12.0 and is shown as "12.00". Because the comparison uses the
                                // unfloored value, a new 12.75 against a current 12.0 still runs
                                // the floor and leaves 12.0.
                                mAmount = Math.floor(newAmount);
                            }
                        }
                    }
                }
            }
        }

        // Runs for every result, including cancels and other request codes, so the amount text is
        // always redrawn from mAmount.
        reloadUserInterfaceObjects();
    }

    private void startWalletReceiptSetAmountActivity()
    {
        Intent i = new Intent();
        i.setClass(this, WalletReceiptSetAmountActivity.class);
        // The chosen amount arrives later in onActivityResult under the request code
        // Action_SetAmount.
        startActivityForResult(i, Action_SetAmount);
    }

    /**
     * Returns true only when mAmount is non-zero and the account field holds 8, 9 or 10
     * characters; an empty field counts as an error. The zero-amount check runs first, so when
     * both are wrong only the amount error is shown. The watcher keeps the field digits only, so
     * the length here equals the digit count.
     */
    private boolean checkInput()
    {
        boolean hasError = false;
        if (mContentWingAccounEditText != null)
        {
            String wingAccount = mContentWingAccounEditText.getText().toString();
            if (wingAccount != null &&
                    wingAccount.length() != 8 &&
                    wingAccount.length() != 9 &&
                    wingAccount.length() != 10)
            {
                hasError = true;
            }
        }

        if (mAmount == 0)
        {
            displayErrorAlertDialog(R.string.error_amount_can_not_be_zero);
            return false;
        }

        if (hasError)
        {
            displayErrorAlertDialog(R.string.error_invalid_phone_number_length);
            return false;
        }

        return true;
    }

    /**
     * Shows a localized error dialog for the given string resource. The OK button has no listener,
     * so it only closes the dialog.
     */
    private void displayErrorAlertDialog(int stringResourceId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext, stringResourceId));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

        AlertDialog alertDialog = builder.create();
        if (alertDialog != null)
        {
            alertDialog.show();
        }
    }

    /**
     * runOnUiThread runs the block at once when called on the UI thread and otherwise queues it
     * there, so this can be called from onCreate, onActivityResult and the transfer callback
     * alike. String.format without a Locale uses the default locale, so the decimal separator
     * follows the device setting.
     */
    private void reloadUserInterfaceObjects()
    {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContentAmountTextView != null)
                {
                    String amountString = String.format("%.2f", mAmount);
                    mContentAmountTextView.setText(amountString);
                }
            }
        });
    }

    /**
     * Nothing is sent here. Valid input only opens the confirmation dialog, and the request starts
     * when the user presses Yes.
     */
    private void startWalletTransfer()
    {
        if (checkInput() == false)
        {
            return;
        }

        // Confirm to execute the transction.
        askForConfirmToExecuteTransactionAlertDialog();
    }

    private void requestWalletTransferToWingAccount()
    {
        // The progress dialog is shown before the login check, so each branch below must dismiss
        // it: the request callback on success, or the else branch when no request is sent.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_processing));

        Account account = null;
        boolean isLoggedIn = false;
        // A request is sent only if the AccountManager instance has an active account that reports
        // itself logged in.
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            account = accountManager.activeAccount();
            if (account != null)
            {
                isLoggedIn = account.isLoggedIn();
            }
        }

        if (account != null && isLoggedIn == true)
        {
            String wingAccount = mContentWingAccounEditText.getText().toString();
            if (wingAccount != null)
            {
                // Sends the field's raw text and the full mAmount; the fee shown in the
                // confirmation dialog is not subtracted here. The callback closes the progress
                // dialog first, then shows the result and redraws the amount.
                account.requestWalletWithdrawalToWingAccount(wingAccount, mAmount, new Callbacks.FinishedCallback() {
                    @Override
                    public void finished(int ret, String message) {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        // Logs the return code at error level for every result, including success.
                        Log.e("R", "return = " + ret);

                        displayWalletTransferResultAlertDialog(ret, message);

                        reloadUserInterfaceObjects();
                    }
                });
            }
        }
        else if (mProgressDialog != null)
        {
            // No request is sent, so no callback will close the progress dialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void askForConfirmToExecuteTransactionAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_action));
        String message = Language.getString(mContext, R.string.dialog_message_areyousurewanttoexecutethistramsaction);
        if (message != null)
        {
            // The fee and the net amount are computed from the same mAmount that will be sent. For
            // example, 50 gives a fee of 0.1 + 2.5 = 2.60, and the user is shown 47.40 to be
            // received.
            double fee = calculateTransferFee(mAmount);

            builder.setMessage(message + "\n\n"
                    + Language.getString(mContext, R.string.wallet_receiver_wing_account) + " " + mContentWingAccounEditText.getText().toString() + "\n\n"
                    + Language.getString(mContext, R.string.order_amount) + " " + String.format("USD $%.2f", mAmount) + "\n\n"
                    + Language.getString(mContext, R.string.wallet_wing_withdraw_total_fee) + " " + String.format("USD $%.2f", fee) + "\n\n"
                    + Language.getString(mContext, R.string.wallet_wing_withdraw_amount_to_be_received) + " " + String.format("USD $%.2f", (mAmount - fee)));
        }

        builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes continues only while the account field exists and has text to read, because
                // requestWalletTransferToWingAccount reads that text directly.
                if (mContentWingAccounEditText != null && mContentWingAccounEditText.getText() != null)
                {
                    // Continue
                    requestWalletTransferToWingAccount();
                }
            }
        });

        // No has a null listener, so it just closes the dialog and nothing is sent.
        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

        AlertDialog alertDialog = builder.create();
        if (alertDialog != null)
        {
            alertDialog.show();
        }
    }

    private void displayWalletTransferResultAlertDialog(int ret, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        // A return code of 0 shows success details, -1504 and -1505 each select their own error
        // message, and every other code shows the generic failure message.
        switch (ret)
        {
            case 0:
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_wallettransfer_succeeded));
                String wingAccount = null;
                String amount = null;
                String passCode = null;
                // When message is null or is not valid JSON, the catch block below swallows the
                // exception and the three fields stay null.
                if (message != null)
                {
                    try
                    {
                        // The "data" object holds "wing_account", "amount" and "passcode".
                        JSONObject jsonObject = new JSONObject(message);
                        if (jsonObject.has("data") == true)
                        {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null)
                            {
                                if (data.has("wing_account") == true)
                                {
                                    wingAccount = data.getString("wing_account");
                                }

                                if (data.has("amount") == true)
                                {
                                    amount = data.getString("amount");
                                }

                                if (data.has("passcode") == true)
                                {
                                    passCode = data.getString("passcode");
                                }
                            }
                        }
                    }
                    catch (Exception e){}
                }

                // Replaces the message set above. Any field not found in the response is
                // concatenated as the text "null", and the success dialog still appears.
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_wallettransfer_succeeded) + "\n\n"
                        + Language.getString(mContext, R.string.wallet_receiver_wing_account) + " " + wingAccount + "\n\n"
                        + Language.getString(mContext, R.string.order_amount) + " " + amount + "\n\n"
                        + Language.getString(mContext, R.string.order_passcode) + " " + passCode);
                break;
            case -1504:
                builder.setMessage(Language.getString(mContext, R.string.error_lowerwihdrawlimit));
                break;
            case -1505:
                builder.setMessage(Language.getString(mContext, R.string.error_overdailywithdrawamount));
                break;
            default:
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_wallettransfer_failed));
                break;
        }


        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

        AlertDialog alertDialog = builder.create();
        if (alertDialog != null)
        {
            alertDialog.show();
        }
    }

    /**
     * The fee is a flat service fee chosen by tier plus 5% of the amount: under 100 adds 0.1, from
     * 100 to under 500 adds 0.2, and 500 or more adds 0.3. For example, 100 gives 0.2 + 5 = 5.20
     * and 500 gives 0.3 + 25 = 25.30.
     */
    private double calculateTransferFee(double amount)
    {
        double serviceFee = 0.;
        if (amount < 100.)
        {
            serviceFee = 0.1;
        }
        else if (amount <500.)
        {
            serviceFee = 0.2;
        }
        else
        {
            serviceFee = 0.3;
        }

        // The 5% part grows with the amount, while the tiered part stays between 0.1 and 0.3.
        double feePercentage = 0.05;
        return (serviceFee + amount * feePercentage);
    }
}
