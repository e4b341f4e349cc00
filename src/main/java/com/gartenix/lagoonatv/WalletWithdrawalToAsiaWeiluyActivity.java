/*
 * Collects a receiver mobile number, a receiver name and an amount, then sends a withdrawal
 * request for the logged-in account. On every edit, the account field is rewritten into a local
 * number made only of digits. The amount comes back from WalletReceiptSetAmountActivity through
 * onActivityResult and is floored to a whole number in mAmount. Pressing confirm runs checkInput,
 * then shows a confirmation dialog with a 3% fee, and only a Yes answer sends the request. The
 * request callback closes the progress dialog and shows a result message chosen by return code,
 * while the amount label is redrawn from mAmount after each change.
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

public class WalletWithdrawalToAsiaWeiluyActivity extends Activity
{

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only
     * results from the amount screen can change mAmount.
     */
    private static final int Action_SetAmount    = 102;

    private Context mContext = null;

    /**
     * Withdrawal amount in whole units. It stays 0.0 until the amount screen returns a value,
     * checkInput refuses 0.0, and it is written only in onActivityResult, after flooring.
     */
    private double mAmount = 0.0;

    private TextView NavigationTitleTextView                           = null;
    /**
     * Receiver mobile number field. Its watcher keeps it to digits, and both checkInput and the
     * request read its text exactly as shown.
     */
    private EditText ContentUserAccounEditText                         = null;
    private EditText ContentUserNameEditText                           = null;
    private TextView ContentAmountTextView                             = null;
    private TextView ContentWithdrawToMobileDescriptionTextView        = null;
    private TextView ConfirmTextView                                   = null;
    /**
     * Set when a request starts and set back to null when dismissed, so a second dismiss is
     * skipped.
     */
    private ProgressDialog mProgressDialog                             = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wallet_withdrawal_to_asia_weiluy_activity);

        mContext = this;

        NavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if(NavigationTitleTextView != null) NavigationTitleTextView.setText(Language.getString(mContext, R.string.wallet_withdraw_to_asia_weiluy_title));

        ContentUserAccounEditText = (EditText)findViewById(R.id.wallet_withdrawal_to_asia_weiluy_activity_content_user_account_edittext);
        // The watcher rewrites the field from inside onTextChanged, and setText fires the watcher
        // again with the new text. Every rule shortens the text and a rewrite happens only on a
        // length change, so the nested call stops once no rule applies.
        if(ContentUserAccounEditText != null) ContentUserAccounEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Rewrites the field into a local mobile number. Only digits are kept, a leading
            // country code is replaced, then the number is capped at 10. Example: "+855 12 345 678"
            // gives digits "85512345678", which becomes "012345678".
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String inputStr = String.valueOf(s);
                String phoneStr = null;

                // Empty text leaves phoneStr null, which empties the field further down.
                if((inputStr != null)&&(inputStr.length() > 0))
                {
                    // Non-digit characters are dropped.
                    for(int i=0; i<inputStr.length(); i++)
                    {
                        switch(inputStr.charAt(i))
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
                                // phoneStr starts as null rather than an empty string, so text
                                // with no digits at all is handled as an empty field rather than
                                // as a number.
                                if(phoneStr == null)
                                {
                                    phoneStr = String.valueOf(inputStr.charAt(i));
                                }
                                else
                                {
                                    phoneStr += inputStr.charAt(i);
                                }
                            }break;
                        }
                    }
                }

                if(phoneStr != null)
                {
                    // The prefix rules run in this order on the digit string. Once 855 or 886
                    // becomes a leading 0, the later checks no longer match, and 86 is dropped
                    // with no 0 added. Example: "8613812345678" loses 86 to give "13812345678",
                    // then the cap below gives "1381234567".
                    if(phoneStr.startsWith("855")) phoneStr = "0" + phoneStr.substring(3);
                    if(phoneStr.startsWith("886")) phoneStr = "0" + phoneStr.substring(3);
                    if(phoneStr.startsWith("86")) phoneStr = phoneStr.substring(2);
                    // Caps the number at 10 digits, the top of the 8 to 10 range that the colour
                    // check below and checkInput accept.
                    if(phoneStr.length() > 10) phoneStr = phoneStr.substring(0, 10);
                }

                // No digits were found: the field is emptied and shown in the normal colour, so an
                // empty field is not painted red while typing.
                if(phoneStr == null)
                {
                    if(ContentUserAccounEditText.getText().toString().length() != 0) ContentUserAccounEditText.setText(null);
                    if(ContentUserAccounEditText != null) ContentUserAccounEditText.setTextColor(mContext.getColor(R.color.edittext_text_color));
                }
                else
                {
                    // The field is rewritten only when a digit was dropped, a prefix replaced or
                    // the number capped. All of these shorten the text, so equal lengths mean
                    // nothing changed. After a rewrite the caret moves to the end of the new text.
                    if(phoneStr.length() != inputStr.length())
                    {
                        ContentUserAccounEditText.setText(phoneStr);
                        ContentUserAccounEditText.setSelection(phoneStr.length());
                    }

                    // This is only a colour hint: 8 to 10 digits shows the normal colour and any
                    // other length shows red, so a 7 digit number is red. Submitting is blocked
                    // separately in checkInput.
                    switch(phoneStr.length())
                    {
                        case 8:
                        case 9:
                        case 10:
                        {
                            if(ContentUserAccounEditText != null) ContentUserAccounEditText.setTextColor(mContext.getColor(R.color.edittext_text_color));

                        }break;

                        default:
                        {
                            if(ContentUserAccounEditText != null) ContentUserAccounEditText.setTextColor(Color.RED);
                        }break;
                    }
                }
            }

            public void afterTextChanged(Editable s) { }
        });

        ContentUserNameEditText = (EditText)findViewById(R.id.wallet_withdrawal_to_asia_weiluy_activity_content_user_name_edittext);

        ContentAmountTextView = (TextView)findViewById(R.id.wallet_withdrawal_to_asia_weiluy_activity_content_amount_textview);
        // Tapping the amount opens the amount entry screen. The listener returns true for every
        // event, which claims ACTION_DOWN so the view also receives the later ACTION_UP.
        if(ContentAmountTextView != null) ContentAmountTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView view = (TextView)v;

                if(view != null)
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            // The pressed colour shows while the finger is down; UP, CANCEL and
                            // OUTSIDE all restore the normal colour.
                            view.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                        }break;

                        case MotionEvent.ACTION_UP:
                        {
                            view.setTextColor(mContext.getColor(R.color.edittext_text_color));

                            // The action runs only when the utility reports the release inside the
                            // view, so dragging off before lifting drops the tap.
                            if(UserInterfaceUtility.isTouchedUpInside(v, event))
                            {
                                startWalletReceiptSetAmountActivity();
                            }

                        }break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        {
                            view.setTextColor(mContext.getColor(R.color.edittext_text_color));

                        }break;

                        default:
                        break;
                    }
                }

                return true;
            }
        });

        ContentWithdrawToMobileDescriptionTextView = (TextView)findViewById(R.id.wallet_withdrawal_to_asia_weiluy_activity_content_withdraw_to_mobile_description_textview);
        if(ContentWithdrawToMobileDescriptionTextView != null)
        {
            // The description is the title string followed by four description strings, one per
            // line.
            String descriptionStr = Language.getString(mContext, R.string.wallet_withdraw_to_asia_weiluy_title) + "\n" +
                                    Language.getString(mContext, R.string.wallet_withdraw_to_asia_weiluy_description_1) + "\n" +
                                    Language.getString(mContext, R.string.wallet_withdraw_to_asia_weiluy_description_2) + "\n" +
                                    Language.getString(mContext, R.string.wallet_withdraw_to_asia_weiluy_description_3) + "\n" +
                                    Language.getString(mContext, R.string.wallet_withdraw_to_asia_weiluy_description_4);

            if(descriptionStr != null) ContentWithdrawToMobileDescriptionTextView.setText(descriptionStr);
        }

        ConfirmTextView = (TextView)findViewById(R.id.wallet_withdrawal_to_asia_weiluy_activity_content_confirm_textview);
        // Same touch handling as the amount label, but a release inside starts the validate,
        // confirm and send sequence.
        if(ConfirmTextView != null) ConfirmTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView view = (TextView)v;

                if(view != null)
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            view.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                        }break;

                        case MotionEvent.ACTION_UP:
                        {
                            view.setTextColor(mContext.getColor(R.color.edittext_text_color));

                            if(UserInterfaceUtility.isTouchedUpInside(v, event))
                            {
                                startWalletTransfer();
                            }

                        }break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        {
                            view.setTextColor(mContext.getColor(R.color.edittext_text_color));

                        }break;

                        default:
                        break;
                    }
                }

                return true;
            }
        });

        // Shows the starting amount, 0.00, before any amount is chosen.
        reloadUserInterfaceObjects();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only Action_SetAmount is handled, but the label is still redrawn at the end for any
        // request code or result.
        switch(requestCode)
        {
            case Action_SetAmount:
            {
                // A cancelled result or a missing Bundle_Amount leaves mAmount as it was.
                if((resultCode == Activity.RESULT_OK)&&(data != null))
                {
                    Bundle bundle = data.getExtras();
                    if(bundle != null)
                    {
                        if(bundle.containsKey("Bundle_Amount"))
                        {
                            double amount = bundle.getDouble("Bundle_Amount");

                            if(amount != this.mAmount)
                            {
                                // 無條件捨去到整數
                                double floor_amount = Math.floor(amount);
                                // Example: a returned 12.75 becomes 12.0 and is shown as 12.00. A
                                // returned 0.6 becomes 0.0, which checkInput then rejects as zero.
                                this.mAmount = floor_amount;
                            }
                        }
                    }
                }
            }break;
        }

        reloadUserInterfaceObjects();
    }

    private void startWalletReceiptSetAmountActivity()
    {
        Intent intent = new Intent();

        intent.setClass(this, WalletReceiptSetAmountActivity.class);

        // The chosen amount comes back in onActivityResult under the Bundle_Amount extra.
        startActivityForResult(intent, Action_SetAmount);
    }

    /**
     * Returns true only when every check passes. The phone length is measured first, but errors
     * are reported in a fixed order: blank name, then zero amount, then bad phone length, and only
     * the first failure gets a dialog. Example: a blank name with a 5 digit number shows only the
     * blank name error.
     */
    private boolean checkInput()
    {
        boolean errorPhoneNumber = false;

        if(ContentUserAccounEditText != null)
        {
            String phoneStr = ContentUserAccounEditText.getText().toString();

            if(phoneStr != null)
            {
                // Same 8 to 10 digit rule as the watcher's colour hint; an empty field has length
                // 0 and fails.
                switch(phoneStr.length())
                {
                    case 8:
                    case 9:
                    case 10:
                    {

                    }break;

                    default:
                    {
                        errorPhoneNumber = true;
                    }break;
                }
            }
        }

        if((ContentUserNameEditText != null)&&(ContentUserNameEditText.getText().length() == 0))
        {
            displayErrorAlertDialog(R.string.error_namecannotbeblank);
            return false;
        }
        else
        if(this.mAmount == 0.0)
        {
            displayErrorAlertDialog(R.string.error_amount_can_not_be_zero);
            return false;
        }
        else
        if(errorPhoneNumber)
        {
            displayErrorAlertDialog(R.string.error_invalid_phone_number_length);
            return false;
        }

        return true;
    }

    /**
     * Shows an error dialog with the localized text for messageID; its single OK button just
     * closes it.
     */
    private void displayErrorAlertDialog(int messageID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

        builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext, messageID));
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

        AlertDialog alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * Redraws the amount label from mAmount with two decimals. Using runOnUiThread lets the
     * request callback call this as well: on the UI thread the runnable runs at once, otherwise it
     * is posted.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ContentAmountTextView != null) ContentAmountTextView.setText(String.format("%.2f", mAmount));
            }
        });
    }

    /**
     * Handles the confirm button. Nothing is sent here; a valid form only leads to the
     * confirmation dialog.
     */
    private void startWalletTransfer()
    {
        if(!checkInput()) return;

        askForConfirmToExecuteTransactionAlertDialog();
    }

    /**
     * The progress dialog is shown before the login check. It is dismissed in the request
     * callback, or at once when no account is logged in.
     */
    private void requestWalletTransferToAsiaWeiluy()
    {
        String messageStr = Language.getString(mContext, R.string.progress_message_processing);

        mProgressDialog = ProgressDialog.show(this.mContext, null, messageStr);

        Account activeAccount = null;
        boolean loggedIn = false;

        AccountManager accountManager = AccountManager.getInstance(this.mContext);
        if(accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
            if(activeAccount != null) loggedIn = activeAccount.isLoggedIn();
        }

        // The request goes out only for an active account that is logged in. Otherwise the
        // progress dialog is closed and no message is shown.
        if((activeAccount != null)&&(loggedIn == true))
        {
            String receiverMobilePhone = null;
            String receiverName = null;

            if(ContentUserAccounEditText != null) receiverMobilePhone = ContentUserAccounEditText.getText().toString();
            if(ContentUserNameEditText != null) receiverName = ContentUserNameEditText.getText().toString();

            if(receiverMobilePhone != null)
            {
                // Sends the field's phone text as it stands, the name and the floored mAmount.
                // mAmount is not reset afterwards, so the reload in the callback shows the same
                // amount.
                activeAccount.requestWalletWithdrawalToAsiaWeiluy(receiverMobilePhone, receiverName, this.mAmount, new Callbacks.FinishedCallback() {
                    @Override
                    public void finished(int returnCode, String responseString) {
                        if(mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        Log.e("R", "return = " + returnCode);

                        displayWalletTransferResultAlertDialog(returnCode, responseString);
                        reloadUserInterfaceObjects();
                    }
                });
            }
        }
        else
        {
            if(mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Builds a summary of the transfer and sends the request only on Yes; No just closes the
     * dialog. If the prompt string is null, the dialog has no message body.
     */
    private void askForConfirmToExecuteTransactionAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

        builder.setTitle(Language.getString(mContext, R.string.dialog_title_action));
        String actionAlertMessageStr = Language.getString(mContext, R.string.dialog_message_areyousurewanttoexecutethistramsaction);
        if(actionAlertMessageStr != null)
        {
            // Worked numbers: an amount of 100 gives a fee of 3.00 and 97.00 to be received, and
            // 12 gives 0.36 and 11.64. All three are shown in USD with two decimals.
            double transferFee = calculateTransferFee(this.mAmount);
            String messageStr = "";
            messageStr += actionAlertMessageStr + "\n\n";
            messageStr += Language.getString(mContext, R.string.wallet_receiver_mobile_phone) + " " + ContentUserAccounEditText.getText().toString() + "\n\n";
            messageStr += Language.getString(mContext, R.string.order_amount) + " " + String.format("USD $%.2f", this.mAmount) + "\n\n";
            messageStr += Language.getString(mContext, R.string.wallet_asia_weiluy_withdraw_total_fee) + " " + String.format("USD $%.2f", transferFee) + "\n\n";
            messageStr += Language.getString(mContext, R.string.wallet_wing_withdraw_amount_to_be_received) + " " + String.format("USD $%.2f", (this.mAmount - transferFee));

            builder.setMessage(messageStr);
        }

        builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if((ContentUserAccounEditText != null)&&(ContentUserAccounEditText.getText() != null))
                {
                    requestWalletTransferToAsiaWeiluy();
                }
            }
        });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

        AlertDialog alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * Picks the message by code: 0 is success, -1505 and -1504 have their own messages, and any
     * other code gets the generic failure text. The dialog has only an OK button.
     */
    private void displayWalletTransferResultAlertDialog(int responseCode, String responseString)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

        builder.setTitle(Language.getString(this.mContext, R.string.dialog_title_message));

        switch(responseCode)
        {
            case 0:
            {
                if(responseString != null)
                {
                    try
                    {
                        // On success the response is parsed as JSON. Any parse error is caught,
                        // and the success message is shown either way.
                        JSONObject jsonObj = new JSONObject(responseString);

                        if((jsonObj != null)&&(jsonObj.has("data")))
                        {
                            JSONObject dataJSONObj = jsonObj.getJSONObject("data");

                            if(dataJSONObj != null)
                            {
                                if(dataJSONObj.has("phone_number")) dataJSONObj.getString("phone_number");
                                if(dataJSONObj.has("amount")) dataJSONObj.getString("amount");
                                if(dataJSONObj.has("passcode")) dataJSONObj.getString("passcode");
                            }
                        }
                    }
                    catch(Exception e) { }
                }

                builder.setMessage(Language.getString(this.mContext, R.string.dialog_message_wallettransfer_succeeded));

            }break;

            default:
            {
                switch(responseCode)
                {
                    case -1505:
                    {
                        builder.setMessage(Language.getString(this.mContext, R.string.error_overdailywithdrawamount));
                    }break;

                    case -1504:
                    {
                        builder.setMessage(Language.getString(this.mContext, R.string.error_lowerwihdrawlimit));
                    }break;

                    default:
                    {
                        builder.setMessage(Language.getString(this.mContext, R.string.dialog_message_wallettransfer_failed));
                    }break;
                }
            }break;
        }

        builder.setPositiveButton(Language.getString(this.mContext, R.string.action_ok), null);

        AlertDialog alertDialog = builder.create();
        if(alertDialog != null)
            alertDialog.show();
    }

    /**
     * A flat 3% of the amount with no rounding; two-decimal display happens where the fee is
     * formatted. For example, 33 gives 0.99.
     */
    private double calculateTransferFee(double amount)
    {
        double transferFee = amount * 0.03;

        return transferFee;
    }

}
