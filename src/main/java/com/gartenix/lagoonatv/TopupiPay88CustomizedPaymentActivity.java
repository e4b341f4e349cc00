/*
 * Lets the active account top up through iPay88. It prefills name, email and phone from the
 * account profile, and cleans the phone number as it is typed. On confirm it validates the input
 * and asks the account for a payment order for the service provider and amount. The order's "data"
 * object, with the entered contact details merged into its "parameters", goes as a JSON string to
 * TopUpiPay88PaymentWebBrowserActivity, and that activity's result picks a success or failure
 * dialog. mProfileJSONObject is shared by the profile load and reloadUserInterfaceObjects, and a
 * single mProgressDialog field serves both network requests.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class TopupiPay88CustomizedPaymentActivity extends Activity {
    /**
     * Extra key a caller puts in the launching Intent; its string value becomes
     * mServiceProviderUnqiueIdentifier.
     */
    public static final String Bundle_ServiceProviderUniqueIdentifier = "Bundle_ServiceProviderUniqueIdentifier";

    /**
     * Request code for the payment browser, so onActivityResult can tell its result apart from any
     * other.
     */
    private static final int Action_iPay88PaymentWebBrowser = 101;

    private Context mContext = null;

    /**
     * Stays null when the launching Intent lacks the extra, and is still passed as-is to the order
     * request.
     */
    private String mServiceProviderUnqiueIdentifier = null;

    /**
     * The "data" object of the last successful profile response, or null before loading or after a
     * failed load.
     */
    private JSONObject mProfileJSONObject = null;

    private TextView mNavigationTitleTextView = null;
    private TextView mProductInformationTextView = null;
    private EditText mContentUserNameEditText = null;
    private EditText mContentUserEmailEditText = null;
    private EditText mContentUserContactPhoneNumberEditText = null;
    private EditText mContentTransactionAmountEditText = null;
    private TextView mConfirmTextView = null;

    /**
     * Holds at most one dialog: each request dismisses any dialog already shown before showing its
     * own, and its callback dismisses it.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since the platform rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topup_ipay88_customized_payment_activity);

        Log.e("R", "TopupiPay88PaymentActivity onCreate");

        // The activity itself, used for dialogs, colours and localized strings.
        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(Bundle_ServiceProviderUniqueIdentifier)) {
                try {
                    mServiceProviderUnqiueIdentifier = bundle.getString(Bundle_ServiceProviderUniqueIdentifier);
                } catch (Exception e) {
                }
            }
        }

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_topup));
        }

        mProductInformationTextView = (TextView) findViewById(R.id.topup_ipay88_customized_payment_activity_content_product_information_textview);

        mContentUserNameEditText = (EditText) findViewById(R.id.topup_ipay88_customized_payment_activity_content_user_name_edittext);
        mContentUserEmailEditText = (EditText) findViewById(R.id.topup_ipay88_customized_payment_activity_content_user_email_textview);
        mContentUserContactPhoneNumberEditText = (EditText) findViewById(R.id.topup_ipay88_customized_payment_activity_content_user_contact_phone_number_textview);
        if (mContentUserContactPhoneNumberEditText != null) {
            // Keep only digits (at most 10) and normalise international prefixes
            mContentUserContactPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // setText below calls this method again with the cleaned text. Every cleaning step
                // only shortens the string, so on that second pass the length is unchanged and no
                // further setText happens.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Worked example: "+855 12 345 678" keeps its digits, "85512345678". The 855
                    // rule then makes "012345678", 9 digits, shown in the normal colour.
                    String originalText = String.valueOf(s);
                    // Stays null when the input holds no digit at all, which sends control to the
                    // clearing branch below.
                    String updatedText = null;
                    if (originalText != null) {
                        if (originalText.length() > 0) {
                            // Digits are collected in order and everything else is dropped. The cap
                            // of ten applies after any prefix is removed.
                            for (int i = 0; i < originalText.length(); i++) {
                                switch (originalText.charAt(i)) {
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
                                        if (updatedText == null) {
                                            updatedText = String.valueOf(originalText.charAt(i));
                                        } else {
                                            updatedText += originalText.charAt(i);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // The prefix rules run in sequence before the cap. "855" and
                    // "886" become a leading "0". "86" is removed outright, so "8613812345"
                    // becomes "13812345".
                    if (updatedText != null) {
                        if (updatedText.startsWith("855")) {
                            updatedText = "0" + updatedText.substring(3);
                        }
                        // At most one of these rules changes the text, because each replacement
                        // starts it with "0" and no later prefix begins with "0".
                        if (updatedText.startsWith("886")) {
                            updatedText = "0" + updatedText.substring(3);
                        }
                        if (updatedText.startsWith("86")) {
                            updatedText = updatedText.substring(2);
                        }
                        // Example: "+86 138 1234 5678" gives digits "8613812345678". Dropping "86"
                        // leaves 11 digits, and the cap keeps "1381234567".
                        if (updatedText.length() > 10) {
                            updatedText = updatedText.substring(0, 10);
                        }
                    }
                    // Input such as "+" or "abc" has no digits, so the field is emptied. The call
                    // this triggers sees empty text, finds the field already empty and does not
                    // clear it again.
                    if (updatedText == null) {
                        if (mContentUserContactPhoneNumberEditText.getText().toString().length() != 0) {
                            mContentUserContactPhoneNumberEditText.setText(null);
                        }
                        if (mContentUserContactPhoneNumberEditText != null) {
                            mContentUserContactPhoneNumberEditText.setTextColor(mContext.getColor(R.color.edittext_text_color));
                        }
                    } else {
                        // Removing characters, a prefix or the overflow always shortens the text,
                        // so an equal length means the input is already clean and must not be
                        // written back.
                        if (updatedText.length() != originalText.length()) {
                            mContentUserContactPhoneNumberEditText.setText(updatedText);
                            // Moves the cursor after the last digit, since replacing the text
                            // would otherwise leave it at the start.
                            mContentUserContactPhoneNumberEditText.setSelection(updatedText.length());
                        }
                        // Because of the cap the length is 1 to 10 here: 8 to 10 digits get the
                        // normal colour and 1 to 7 get red. checkInput does not look at this
                        // colour.
                        switch (updatedText.length()) {
                            case 8:
                            case 9:
                            case 10: {
                                if (mContentUserContactPhoneNumberEditText != null) {
                                    mContentUserContactPhoneNumberEditText.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                }
                                break;
                            }
                            default: {
                                if (mContentUserContactPhoneNumberEditText != null) {
                                    mContentUserContactPhoneNumberEditText.setTextColor(Color.RED);
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        mContentTransactionAmountEditText = (EditText) findViewById(R.id.topup_ipay88_customized_payment_activity_content_transaction_amount_edittext);
        if (mContentTransactionAmountEditText != null) {
            mContentTransactionAmountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        mConfirmTextView = (TextView) findViewById(R.id.topup_ipay88_customized_payment_activity_content_confirm_textview);
        if (mConfirmTextView != null) {
            // Returning true consumes every touch event, so the pressed look is drawn by swapping
            // the text colour here.
            mConfirmTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TextView textView = (TextView) view;
                    if (textView != null) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP: {
                                textView.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                // requestPay88Payment runs only when the release is reported
                                // inside the view. Dragging off the button and letting go just
                                // restores the colour.
                                if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
                                    requestPay88Payment();
                                }
                                break;
                            }
                            case MotionEvent.ACTION_DOWN: {
                                textView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE: {
                                textView.setTextColor(mContext.getColor(R.color.edittext_text_color));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    return true;
                }
            });
        }

        reloadUserInterfaceObjects();

        // Runs asynchronously. The fields are filled only once the profile response arrives.
        loadUserProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Action_iPay88PaymentWebBrowser: {
                // Any other result, including the cancelled result returned when the browser
                // closes without setting one, shows the failure message.
                if (resultCode == RESULT_OK) {
                    displayTopupResultDialog(true);
                } else {
                    displayTopupResultDialog(false);
                }
                break;
            }
            default: {
                break;
            }
        }

        // Writes the cached profile values back into the three fields, replacing whatever was
        // typed before the payment, when a profile was loaded.
        reloadUserInterfaceObjects();
    }

    /**
     * Fetches the active account's profile behind a loading dialog and caches its "data" object in
     * mProfileJSONObject for reloadUserInterfaceObjects.
     */
    private void loadUserProfile() {
        Account account = null;

        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
        }
        // Without an active account no dialog is shown and the fields keep whatever they hold.
        if (account == null) {
            return;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        account.requestGetProfile(new Callbacks.FinishedCallback() {
            @Override
            public void finished(int i, String s) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Cleared before parsing, so a failed or malformed response leaves it null. The
                // reload below then writes nothing and the fields stay as they were.
                mProfileJSONObject = null;

                // Only result code 0 with a body is parsed. A body that is not JSON or lacks
                // "data" leaves the profile null.
                if (i == 0 && s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("data")) {
                            mProfileJSONObject = jsonObject.getJSONObject("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Validates the input, asks the active account for an iPay88 order for the service provider
     * and amount, and on success opens the payment browser with the returned order data.
     */
    private void requestPay88Payment() {
        if (checkInput() == false) {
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

        // Parsed again because checkInput does not return the value. For example "25" becomes
        // 25.0.
        Double transactionAmount = null;
        if (mContentTransactionAmountEditText != null) {
            try {
                transactionAmount = Double.valueOf(mContentTransactionAmountEditText.getText().toString());
            } catch (Exception e) {
                return;
            }
        }
        // Null only when the layout has no amount field; the request is then dropped.
        if (transactionAmount == null) {
            return;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_processing));
        account.requestTopupiPay88PaymentOrderEx(mServiceProviderUnqiueIdentifier, transactionAmount, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int resultCode, String resultValue) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                Log.e("R", "requestiPay88Topup = " + resultCode);
                if (resultValue != null) {
                    Log.e("R", resultValue);
                }
                // Only code 0 with a "data" object opens the browser. Any other outcome only
                // dismisses the dialog and logs, with no message to the user.
                if (resultCode == 0) {
                    if (resultValue != null) {
                        Log.e("R", resultValue.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(resultValue);
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                                if (jsonObject != null) {
                                    startiPay88PayementWebBrowserActivity(jsonObject);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Merges the current name, email and phone text into the order's "parameters" object and
     * launches the browser with the whole order for a result.
     */
    private void startiPay88PayementWebBrowserActivity(JSONObject data) {
        if (data == null) {
            return;
        }

        boolean exceptionOccurred = false;
        try {
            if (data.has("parameters")) {
                JSONObject jsonObject = data.getJSONObject("parameters");
                if (jsonObject != null) {
                    if (mContentUserNameEditText != null) {
                        // JSONObject.put returns the same object, so these assignments keep one
                        // instance. Each put replaces any value the server sent under the same
                        // key.
                        jsonObject = jsonObject.put("UserName", mContentUserNameEditText.getText().toString());
                    }
                    if (mContentUserEmailEditText != null) {
                        jsonObject = jsonObject.put("UserEmail", mContentUserEmailEditText.getText().toString());
                    }
                    if (mContentUserContactPhoneNumberEditText != null) {
                        // The phone text has already passed through the watcher, so only its
                        // cleaned digits are sent.
                        jsonObject = jsonObject.put("UserContact", mContentUserContactPhoneNumberEditText.getText().toString());
                    }
                    data = data.put("parameters", jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exceptionOccurred = true;
        }
        Log.e("R", "q = " + data.toString());
        if (exceptionOccurred) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(TopupiPay88CustomizedPaymentActivity.this, TopUpiPay88PaymentWebBrowserActivity.class);

        Bundle bundle = new Bundle();
        // A Bundle cannot hold a JSONObject, so the order travels as its string form.
        bundle.putString("Bundle_Request_JSONString", data.toString());
        intent.putExtras(bundle);

        // Starting for a result is what leads to onActivityResult with
        // Action_iPay88PaymentWebBrowser once the browser finishes.
        startActivityForResult(intent, Action_iPay88PaymentWebBrowser);
    }

    /**
     * Checks name, then phone, then amount, and stops at the first failure with an error dialog.
     * Email is not checked, a field missing from the layout is skipped, and a red 1 to 7 digit
     * phone number still passes.
     */
    private boolean checkInput() {
        if (mContentUserNameEditText != null) {
            if (mContentUserNameEditText.getText().length() == 0) {
                displayErrorAlertDialog(R.string.error_namecannotbeblank);
                return false;
            }
        }
        if (mContentUserContactPhoneNumberEditText != null) {
            if (mContentUserContactPhoneNumberEditText.getText().length() == 0) {
                displayErrorAlertDialog(R.string.error_phonecannotbeblank);
                return false;
            }
        }
        if (mContentTransactionAmountEditText != null) {
            try {
                // Double.valueOf throws for empty text or text such as "12,5", which leads to the
                // error dialog. "12.50" passes.
                Double transactionAmount = Double.valueOf(mContentTransactionAmountEditText.getText().toString());
                if (transactionAmount == null) {
                    displayErrorAlertDialog(R.string.status_failed_invaludrequestamount);
                    return false;
                }
            } catch (Exception e) {
                displayErrorAlertDialog(R.string.status_failed_invaludrequestamount);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a localized error message with a single OK button whose null listener only dismisses
     * the dialog.
     */
    private void displayErrorAlertDialog(int string_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (builder != null) {
            builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
            builder.setMessage(Language.getString(mContext, string_id));
            builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

            AlertDialog alertDialog = builder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    /**
     * Copies profile values into the fields. runOnUiThread lets the profile callback call it
     * whatever thread that callback runs on.
     */
    private void reloadUserInterfaceObjects() {
        TopupiPay88CustomizedPaymentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProfileJSONObject != null) {
                    // The name is filled only when both keys exist, as the two values joined by
                    // one space. Any parse error leaves the field as it was.
                    if (mProfileJSONObject.has("first_name") && mProfileJSONObject.has("last_name") && mContentUserNameEditText != null) {
                        try {
                            mContentUserNameEditText.setText(mProfileJSONObject.getString("first_name") + " " + mProfileJSONObject.getString("last_name"));
                        } catch (Exception e) {
                        }
                    }
                    if (mProfileJSONObject.has("email_address") && mContentUserEmailEditText != null) {
                        try {
                            mContentUserEmailEditText.setText(mProfileJSONObject.getString("email_address"));
                        } catch (Exception e) {
                        }
                    }
                    // Setting this text runs the phone watcher, so a stored number gets the same
                    // digit, prefix and length cleanup as typed input.
                    if (mProfileJSONObject.has("contact_phone_number") && mContentUserContactPhoneNumberEditText != null) {
                        try {
                            mContentUserContactPhoneNumberEditText.setText(mProfileJSONObject.getString("contact_phone_number"));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the success or failure message for a finished payment. OK only dismisses the dialog.
     */
    private void displayTopupResultDialog(boolean resultValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (builder != null) {
            builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
            if (resultValue) {
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_topup_succeeded));
            } else {
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_topup_failed));
            }
            builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

            AlertDialog alertDialog = builder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }
}
