/*
 * Runs the screen that withdraws wallet money to a phone account number. onCreate wires three
 * controls: a number field filtered as the user types, an amount label that opens
 * WalletReceiptSetAmountActivity for a result, and a confirm label. The returned amount is floored
 * into mAmount, which reloadUserInterfaceObjects shows with two decimals. Confirming runs
 * checkInput, then a dialog that shows the fee from calculateTransferFee. Answering yes sends the
 * request through the active Account, and its callback closes the shared mProgressDialog and shows
 * a result dialog.
 */
package com.gartenix.lagoonatv;

import android.annotation.SuppressLint;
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

/**
 * Holds the entered amount in mAmount and reads the account number straight from the edit text
 * each time it is needed, so the field itself is the only store for the number.
 */
public class WalletWingWithdrawalToMobilePhoneActivity extends Activity
{
    // static var
    private static final int Action_SetAmount = 102;


    // context
    private Context mContext = null;

    // data
    private double mAmount = 0;

    // navigation bar
    private TextView mNavigationTitleTextView = null;

    // content
    private EditText mContentWingAccounEditText = null;
    /**
     * Shows mAmount and also acts as the button that opens the amount screen; it is never edited
     * directly.
     */
    private TextView mContentAmountTextView = null;
    /**
     * Filled once in onCreate with a title and five description lines joined by newlines.
     */
    private TextView mContentWithdrawToMobileDescriptionTextView = null;
    /**
     * Touch target that starts the checked transfer flow through startWalletTransfer.
     */
    private TextView mConfirmTextView = null;

    // progress dialog
    private ProgressDialog mProgressDialog = null;


    /**
     * Every view lookup is null-checked, so a layout without one of these ids just skips wiring
     * that control. The method ends with a reload so the label shows 0.00 from the start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android refuses window features requested after content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.wallet_wing_withdrawal_to_mobile_phone_activity);

        // get context
        mContext = this;

        // init navigation bar
        // - get
        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);

        // - set
        if (mNavigationTitleTextView != null) mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_withdrawal));

        // init content
        // - get wing account
        mContentWingAccounEditText = findViewById(R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_wing_account_edittext);

        // - set wing account
        if (mContentWingAccounEditText != null)
        {
            // Only onTextChanged does work. It rewrites the field in place, which fires this
            // watcher again, so the rewrite rules below are built to settle after one extra pass.
            mContentWingAccounEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // check if wing format: keep digits only, at most 10
                    String checkedString = null;
                    // Takes a snapshot of the new text to filter; the field is then compared
                    // against this snapshot.
                    String originalString = String.valueOf(s);

                    if (originalString != null && originalString.length() > 0)
                    {
                        // Keeps digits in order, drops every other character and stops adding
                        // after ten digits. For example, "012-345 6789 99" becomes "0123456789".
                        for (int i=0; i<originalString.length(); i++)
                        {
                            switch (originalString.charAt(i))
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
                                    // The first digit starts the result, so checkedString stays
                                    // null when the text holds no digits at all.
                                    if (checkedString == null)
                                    {
                                        checkedString = String.valueOf(originalString.charAt(i));
                                    }
                                    else
                                    {
                                        // Digits past the tenth are skipped but the loop still
                                        // runs to the end of the text.
                                        if (checkedString.length() < 10)
                                        {
                                            checkedString += originalString.charAt(i);
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    // check and set input
                    if (checkedString == null)
                    {
                        // No digits were found, so any leftover non-digit text is cleared. The
                        // clear re-enters this watcher with empty text, and the length check then
                        // stops a second setText.
                        String content = mContentWingAccounEditText.getText().toString();

                        if (content.length() != 0)
                        {
                            mContentWingAccounEditText.setText(null);
                        }

                        if (mContentWingAccounEditText != null) mContentWingAccounEditText.setTextColor(mContext.getColor(R.color.edittext_text_color));
                    }
                    else
                    {
                        // Filtering only removes characters, so equal length means the text is
                        // already clean. Skipping setText in that case is what ends the re-entry
                        // loop, and setSelection puts the cursor back at the end after a rewrite.
                        if (checkedString.length() != originalString.length())
                        {
                            mContentWingAccounEditText.setText(checkedString);
                            mContentWingAccounEditText.setSelection(checkedString.length());
                        }

                        // Between eight and ten digits is shown in the normal colour, and one to
                        // seven digits in red. This uses the same length rule that checkInput
                        // later enforces.
                        switch (checkedString.length())
                        {
                            case 10:
                            case 9:
                            case 8:
                                if (mContentWingAccounEditText != null) mContentWingAccounEditText.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                break;

                            default:
                                if (mContentWingAccounEditText != null) mContentWingAccounEditText.setTextColor(Color.RED);
                                break;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }

        // - get amount
        mContentAmountTextView = findViewById(R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_amount_textview);

        // - set amount
        if (mContentAmountTextView != null)
        {
            // Makes the label behave like a button. It takes the pressed colour on down and is
            // restored on up, cancel or outside, and the amount screen opens only when the finger
            // is lifted inside the view.
            mContentAmountTextView.setOnTouchListener(new View.OnTouchListener()
            {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The listener is attached only to a TextView, so the cast holds for these
                    // events.
                    TextView touchedTextView = (TextView) v;

                    if (touchedTextView != null)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                touchedTextView.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                break;

                            case MotionEvent.ACTION_DOWN:
                                touchedTextView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                                break;

                            case MotionEvent.ACTION_UP:
                                touchedTextView.setTextColor(mContext.getColor(R.color.edittext_text_color));

                                // A drag that ends outside the label restores its colour without
                                // opening the amount screen.
                                if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                {
                                    startWalletReceiptSetAmountActivity();
                                }
                                break;
                        }
                    }

                    // Consuming every event, including DOWN, is what makes the view receive the
                    // later UP event for the same gesture.
                    return true;
                }
            });
        }

        // - set description
        mContentWithdrawToMobileDescriptionTextView  = findViewById(R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_withdraw_to_mobile_description_textview);

        if (mContentWithdrawToMobileDescriptionTextView != null)
        {
            // Each line is looked up through Language, so the text follows the app's chosen
            // language, not the system one.
            String description = Language.getString(mContext, R.string.wallet_wing_withdraw_to_mobile_account_title) + "\n" +
                                 Language.getString(mContext, R.string.wallet_wing_withdraw_to_mobile_account_description_1) + "\n" +
                                 Language.getString(mContext, R.string.wallet_wing_withdraw_to_mobile_account_description_2) + "\n" +
                                 Language.getString(mContext, R.string.wallet_wing_withdraw_to_mobile_account_description_3) + "\n" +
                                 Language.getString(mContext, R.string.wallet_wing_withdraw_to_mobile_account_description_4) + "\n" +
                                 Language.getString(mContext, R.string.wallet_wing_withdraw_to_mobile_account_description_5);

            if (description != null) mContentWithdrawToMobileDescriptionTextView.setText(description);
        }

        // - get confirm
        mConfirmTextView = findViewById(R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_confirm_textview);

        // - set confirm
        if (mConfirmTextView != null)
        {
            // Same press and release pattern as the amount label, but a release inside the view
            // starts the transfer checks.
            mConfirmTextView.setOnTouchListener(new View.OnTouchListener()
            {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    TextView touchedTextView = (TextView) v;

                    if (touchedTextView != null)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                touchedTextView.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                break;

                            case MotionEvent.ACTION_DOWN:
                                touchedTextView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                                break;

                            case MotionEvent.ACTION_UP:
                                touchedTextView.setTextColor(mContext.getColor(R.color.edittext_text_color));

                                if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                {
                                    startWalletTransfer();
                                }
                                break;
                        }
                    }

                    // Returning true again keeps the whole gesture on this view so ACTION_UP
                    // arrives.
                    return true;
                }
            });
        }

        // reload user interface objects
        reloadUserInterfaceObjects();
    }

    /**
     * Accepts "Bundle_Amount" only when the request code matches and the result is OK. The reload
     * runs for every result, including a cancel, and then just shows the current mAmount again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == Action_SetAmount) && (resultCode == Activity.RESULT_OK))
        {
            // get amount
            if (data != null)
            {
                Bundle bundle = data.getExtras();

                if (bundle != null)
                {
                    if (bundle.containsKey("Bundle_Amount"))
                    {
                        // getDouble returns 0 when the key holds no double, and zero is later
                        // rejected by checkInput.
                        double amount = bundle.getDouble("Bundle_Amount");

                        // Cents are dropped, so 12.75 becomes 12.0, and a picked value below 1
                        // becomes 0, which checkInput rejects. A value equal to mAmount leaves
                        // mAmount untouched.
                        if (amount != mAmount) mAmount = Math.floor(amount);
                    }
                }
            }
        }

        // reload user interface objects
        reloadUserInterfaceObjects();
    }

    /**
     * Explicit intent to the amount screen; its answer comes back through onActivityResult with
     * Action_SetAmount.
     */
    private void startWalletReceiptSetAmountActivity()
    {
        Intent intent = new Intent();

        intent.setClass(WalletWingWithdrawalToMobilePhoneActivity.this, WalletReceiptSetAmountActivity.class);
        startActivityForResult(intent, Action_SetAmount);
    }

    /**
     * Returns true only when mAmount is not zero and the number field holds 8 to 10 characters.
     * The amount is checked first, so when both are wrong only the zero-amount error shows. An
     * empty field has length 0 and fails. A missing field skips the account check.
     */
    private boolean checkInput()
    {
        // get wing account
        boolean checkWingAccountFailed = false;

        if (mContentWingAccounEditText != null)
        {
            String content = mContentWingAccounEditText.getText().toString();

            if (content != null)
            {
                switch (content.length())
                {
                    case 10:
                    case 9:
                    case 8:
                        break;

                    default:
                        checkWingAccountFailed = true;
                        break;
                }
            }
        }

        // An exact compare works here because mAmount is either the initial 0 or a floored value.
        if (mAmount == 0)
        {
            displayErrorAlertDialog(R.string.error_amount_can_not_be_zero);
            return false;
        }

        if (checkWingAccountFailed)
        {
            displayErrorAlertDialog(R.string.error_invalid_phone_number_length);
            return false;
        }

        return true;
    }

    /**
     * Shows a one-button error dialog. OK has a null listener, so it only closes the dialog and
     * the user stays on the form to correct it.
     */
    private void displayErrorAlertDialog(int messageStringResourceId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        if (builder != null)
        {
            // set title
            builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));

            // set message
            builder.setMessage(Language.getString(mContext, messageStringResourceId));

            // set positive button
            builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

            // create alert dialog
            AlertDialog alertDialog = builder.create();

            // show alert dialog
            if (alertDialog != null)
            {
                alertDialog.show();
            }
        }
    }

    /**
     * Posts the label update through runOnUiThread, which runs it at once when already on the UI
     * thread and queues it otherwise. That lets the transfer callback call this too.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // amount
                if (mContentAmountTextView != null) mContentAmountTextView.setText(String.format("%.2f", mAmount));
            }
        });
    }

    /**
     * Validation must pass before the confirmation dialog appears; nothing is sent until the user
     * answers yes there.
     */
    private void startWalletTransfer()
    {
        // check input
        if (!checkInput()) return;

        // ask user confirm
        askForConfirmToExecuteTransactionAlertDialog();
    }

    /**
     * Shows a processing dialog and keeps it in mProgressDialog so the callback can close it. With
     * no active account, or one not logged in, the dialog is closed again and nothing else is
     * shown.
     */
    private void requestWalletTransferToNonWingAccount()
    {
        // processing message
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_processing));

        // get account
        Account account = null;
        // Stays false unless an active account exists and reports being logged in, so both
        // conditions guard the request below.
        boolean accountLoggedIn = false;

        // getInstance is handed this activity's context.
        AccountManager accountManager = AccountManager.getInstance(mContext);

        if (accountManager != null)
        {
            account = accountManager.activeAccount();

            if (account != null)
            {
                accountLoggedIn = account.isLoggedIn();
            }
        }

        // request
        if ((account != null) && (accountLoggedIn == true))
        {
            // The number is read when the user confirms. It is the same text the confirmation
            // dialog listed, since the modal dialog covered the field.
            String wing_account = mContentWingAccounEditText.getText().toString();

            if (wing_account != null)
            {
                // Sends the gross mAmount, not the amount minus the fee that the confirmation
                // dialog showed as received.
                account.requestWalletWithdrawalToNonWing(wing_account, mAmount, new Callbacks.FinishedCallback()
                {
                    @Override
                    public void finished(int returnValue, String returnString)
                    {
                        // remove progress dialog
                        if (mProgressDialog != null)
                        {
                            // Setting the field to null after dismissing lets the null checks tell
                            // whether a dialog is still open.
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        // show result
                        Log.e("R", "return = " + returnValue);

                        // show wallet transfer result
                        displayWalletTransferResultAlertDialog(returnValue, returnString);

                        // reload user interface objects
                        reloadUserInterfaceObjects();
                    }
                });
            }
        }
        else
        {
            // remove progress dialog
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Builds the yes/no dialog. Its message lists the number, the amount, the fee and the amount
     * after the fee. For an amount of 40 the fee is 0.75 plus 2.00, so the dialog shows USD $2.75
     * fee and USD $37.25 to be received.
     */
    private void askForConfirmToExecuteTransactionAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        if (builder != null)
        {
            // set title
            builder.setTitle(Language.getString(mContext, R.string.dialog_title_action));

            // set message
            String content = Language.getString(mContext, R.string.dialog_message_areyousurewanttoexecutethistramsaction);

            // Without the base message text, the dialog shows only the title and the buttons, with
            // no transfer details.
            if (content != null)
            {
                // The fee is computed only for display; the request itself carries only the
                // account number and mAmount.
                double totalFee = calculateTransferFee(mAmount);

                builder.setMessage(content + "\n\n" +
                                   Language.getString(mContext, R.string.wallet_receiver_mobile_phone) + " " + mContentWingAccounEditText.getText().toString() + "\n\n" +
                                   Language.getString(mContext, R.string.order_amount) + " " + String.format("USD $%.2f", mAmount) + "\n\n" +
                                   Language.getString(mContext, R.string.wallet_wing_withdraw_total_fee) + " " + String.format("USD $%.2f", totalFee) + "\n\n" +
                                   Language.getString(mContext, R.string.wallet_wing_withdraw_amount_to_be_received) + " " + String.format("USD $%.2f", mAmount - totalFee));
            }

            // set positive button
            builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener()
            {
                // Answering yes starts the request; the negative button has a null listener, so
                // answering no just closes the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // start wallet transfer to non wing account
                    if (mContentWingAccounEditText != null)
                    {
                        if (mContentWingAccounEditText.getText() != null)
                        {
                            requestWalletTransferToNonWingAccount();
                        }
                    }
                }
            });

            // set negative button
            builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

            // create alert dialog
            AlertDialog alertDialog = builder.create();

            // show alert dialog
            if (alertDialog != null)
            {
                alertDialog.show();
            }
        }
    }

    /**
     * Picks the message from the return code. The codes -1505 and -1504 set the message directly
     * and leave message null, so the later setMessage does not overwrite them. Zero builds a
     * success summary, and any other code shows a generic failure.
     */
    private void displayWalletTransferResultAlertDialog(int returnValue, String returnString)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        if (builder != null)
        {
            // set title
            builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));

            // set message
            String message = null;

            switch (returnValue)
            {
                case -1505:  // over daily withdraw amount
                {
                    builder.setMessage(Language.getString(mContext, R.string.error_overdailywithdrawamount));
                    break;
                }

                case -1504:  // lower withdraw limit
                {
                    builder.setMessage(Language.getString(mContext, R.string.error_lowerwihdrawlimit));
                    break;
                }

                // On success the details come from the "data" object inside returnString. Fields
                // that are missing print as the word null in the message.
                case 0:
                {
                    // parse transfer result
                    String phone_number = null;
                    String amount = null;
                    String passcode = null;

                    if (returnString != null)
                    {
                        // A parse failure is swallowed, which leaves all three fields null; the
                        // success message is still shown.
                        try
                        {
                            // get json object
                            JSONObject jsonObject = new JSONObject(returnString);

                            if ((jsonObject != null) && (jsonObject.has("data")))
                            {
                                jsonObject = jsonObject.getJSONObject("data");

                                if (jsonObject != null)
                                {
                                    if (jsonObject.has("phone_number")) phone_number = jsonObject.getString("phone_number");
                                    if (jsonObject.has("amount")) amount = jsonObject.getString("amount");
                                    if (jsonObject.has("passcode")) passcode = jsonObject.getString("passcode");
                                }
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    // The amount shown here is the string the server returned, not the local
                    // mAmount.
                    message = Language.getString(mContext, R.string.dialog_message_wallettransfer_succeeded) + "\n\n" +
                            Language.getString(mContext, R.string.wallet_receiver_mobile_phone) + " " + phone_number + "\n\n" +
                            Language.getString(mContext, R.string.order_amount) + " " + amount + "\n\n" +
                            Language.getString(mContext, R.string.order_passcode) + " " + passcode;
                    break;
                }

                default:
                    message = Language.getString(mContext, R.string.dialog_message_wallettransfer_failed);
                    break;
            }

            // Applies the message only when the success or failure branch built one.
            if (message != null)
            {
                builder.setMessage(message);
            }

            // set positive button
            builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

            // create alert dialog
            AlertDialog alertDialog = builder.create();

            // show alert dialog
            if (alertDialog != null)
            {
                alertDialog.show();
            }
        }
    }

    /**
     * Adds a flat fee by tier (0.38 below 25, 0.75 below 50, 1.0 below 100, otherwise 1.5) to 5%
     * of the amount. For example, 100 gives 1.5 + 5.0 = 6.5, and 24 gives 0.38 + 1.2 = 1.58.
     */
    private double calculateTransferFee(double amount)
    {
        double transferFee = 0;

        // The tiers use strict less-than, so exactly 25 falls in the 0.75 tier and exactly 100 in
        // the 1.5 tier.
        if (amount < 25) transferFee += 0.38;
        else if (amount < 50) transferFee += 0.75;
        else if (amount < 100) transferFee += 1.0;
        else transferFee += 1.5;

        // The percentage part grows with the amount and is added on top of the flat fee for every
        // tier, including zero.
        transferFee += amount * 0.05;

        return transferFee;
    }
}
