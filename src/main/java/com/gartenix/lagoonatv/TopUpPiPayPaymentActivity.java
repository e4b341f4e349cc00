/*
 * Collects a phone number for a PiPay top-up of one product and hands the payment page returned by
 * the server to a browser screen. The product ID comes from the launching intent, and the phone
 * field is filtered to digits as the user types. Tapping the top-up view validates the number,
 * asks the active account to start the payment and, on success, opens TopUpWebBrowserActivity with
 * the returned HTML. When that browser screen returns, this activity passes RESULT_OK back to its
 * caller if it got it, and finishes either way.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONObject;

public class TopUpPiPayPaymentActivity extends Activity
{
    /**
     * Request code shared by startTopUpWebBrowserActivity and onActivityResult, so the result
     * handler can recognise the browser screen's reply.
     */
    private static final int Action_DisplayTopUpWebBrowserActivity = 1001;

    /**
     * Intent extra key the launching screen uses to pass the product ID; it is public so callers
     * can build the intent with it.
     */
    public static final String Bundle_PaymentProductUniqueID = "Bundle_PaymentProductUniqueID";

    private Context mContext = null;
    /**
     * Product to pay for; it stays null when the launching intent has no such extra, and is sent
     * to the server as is.
     */
    private String mProductUniqueID = null;
    private TextView mNavigationTitleTextView = null;
    private TextView mNoticeTextView = null;
    private EditText mPhoneNumberEditText = null;
    private TextView mTopUpTextView = null;
    /**
     * Loading dialog shown while the payment request is in flight; it is held so the callback or a
     * repeated tap can dismiss it.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features have to be requested before
        // content is added; the layout's own navigation bar shows the title instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.topup_pipay_payment_activity);

        mContext = this;

        //extract intent bundle data
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Runs at most once: the loop only serves as a block that can be left early with break
            // when the bundle lacks the product key.
            while (bundle != null) {
                if (!bundle.containsKey(Bundle_PaymentProductUniqueID))                                 break;
                try {
                    mProductUniqueID = bundle.getString(Bundle_PaymentProductUniqueID);
                } catch (Exception e) {
                }
                break;
            }
        }

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.topup_pipay));
        }

        mNoticeTextView = (TextView) findViewById(R.id.topup_pipay_payment_activity_notice_textview);

        mPhoneNumberEditText = (EditText) findViewById(R.id.topup_pipay_payment_activity_phonenumber_edittext);
        if (mPhoneNumberEditText != null) {
            mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String orginalString = String.valueOf(charSequence);
                    String modifiedString = null;
                    // Keeps only ASCII digits, in their original order, so for example 012-345 6
                    // becomes 0123456.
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

                    // No digits at all: the field is cleared only if it is not already empty,
                    // since setText fires this watcher again and this check ends that second pass.
                    if (modifiedString == null) {
                        if (mPhoneNumberEditText.getText().toString().length() != 0) {
                            mPhoneNumberEditText.setText(null);
                        }
                    } else {
                        // Caps the number at 10 digits; 01234567890 becomes 0123456789.
                        if (modifiedString.length() > 10)  modifiedString = modifiedString.substring(0, 10);

                        // A change in length means a character was dropped or cut, so only then is
                        // the field rewritten. The rewrite fires this watcher again, but the
                        // cleaned text has equal lengths and is left alone, which ends the
                        // recursion. The cursor is then moved to the end.
                        if (modifiedString.length() != orginalString.length()) {
                            mPhoneNumberEditText.setText(modifiedString);
                            mPhoneNumberEditText.setSelection(modifiedString.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        mTopUpTextView = (TextView) findViewById(R.id.topup_pipay_payment_activity_action_topup_textview);
        if (mTopUpTextView != null) {
            mTopUpTextView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event so that ACTION_UP reaches this listener
                    // after ACTION_DOWN; the background swap gives the view a pressed look.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            ((TextView) v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            ((TextView) v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            // A tap counts only when the finger lifts inside the view, as
                            // UserInterfaceUtility.isTouchedUpInside reports; dragging out and
                            // releasing restores the look without a request.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the browser request is handled. RESULT_OK is forwarded to whoever started this
        // screen, and the screen closes on any result, so the user does not come back to the phone
        // entry.
        switch (requestCode) {
            case Action_DisplayTopUpWebBrowserActivity: {
                if (resultCode == Activity.RESULT_OK)   setResult(Activity.RESULT_OK);
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void requestTopup() {
        // Validation shows its own error dialog, so this returns silently on failure, as it also
        // does when there is no active account.
        if (!verfiyPhoneNumberInput())  return;

        AccountManager accountManager = AccountManager.getInstance(mContext);
        Account account = (accountManager != null) ? accountManager.activeAccount() : null;
        if (account == null)    return;

        // Dismisses a leftover dialog before showing a new one, so the field refers to the dialog
        // now on screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        account.requestTopupPipayPayment(mProductUniqueID, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int resultCode, String content) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    // On result 0 the response body is read as JSON, and the string at
                    // data.content is handed to the browser as HTML; any other code shows the
                    // failure dialog. A body that is not JSON or lacks that path throws, and the
                    // catch then leaves the screen as it is, with the loading dialog already gone
                    // and no message.
                    if (resultCode == 0)    startTopUpWebBrowserActivity(new JSONObject(content).getJSONObject("data").getString("content"));
                    else                    displayTopupFailedAlertDialog();
                } catch (Exception e) {
                }
            }
        });
    }

    private boolean verfiyPhoneNumberInput() {
        if (mPhoneNumberEditText == null)                               return false;

        String phoneNumberString = mPhoneNumberEditText.getText().toString();
        if (phoneNumberString == null)                                  return false;

        do {
            if (mPhoneNumberEditText.getText() == null)                 break;
            // Accepts 9 or 10 characters; because the watcher keeps only digits and caps them at
            // 10, this means 9 or 10 digits. Any other length, including an empty field, shows the
            // invalid cell phone number dialog.
            if (phoneNumberString.length() != 9 &&
                phoneNumberString.length() != 10) {
                Utility.displayErrorAlertDialog(mContext, R.string.error_invalidcellphonenumber);
                return false;
            }
            break;
        } while (true);
        return true;
    }

    private void reloadUserInterfaceObjects() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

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

    private void startTopUpWebBrowserActivity(String pageContent) {
        Intent intent = new Intent();
        intent.setClass(this, TopUpWebBrowserActivity.class);

        Bundle bundle = new Bundle();
        // The HTML goes under Bundle_HTMLContent with an empty Bundle_Title, and the request code
        // lets onActivityResult match the reply.
        bundle.putString("Bundle_HTMLContent", pageContent);
        bundle.putString("Bundle_Title", "");
        intent.putExtras(bundle);

        startActivityForResult(intent, Action_DisplayTopUpWebBrowserActivity);
    }
}
