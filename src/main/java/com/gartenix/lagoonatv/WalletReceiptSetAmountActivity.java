/*
 * Lets the user type an amount and returns it to the launching activity as a double result. A text
 * watcher keeps the field to at most two digits after the decimal point and prepends 0 when input
 * starts with a dot. Releasing a touch inside the confirm button parses the field and finishes
 * with RESULT_OK. The result goes back in the activity's own launch intent, with the amount under
 * Bundle_Amount.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

public class WalletReceiptSetAmountActivity extends Activity {
    /**
     * Extra key under which the chosen amount is returned as a double.
     */
    public static final String Bundle_Amount= "Bundle_Amount";

    private Context mContext = null;

    private TextView mNavigationTitleTextView = null;

    private EditText mContentAmountEditText = null;
    private TextView mContentConfirmTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.walletreceiptsetamountactivity);

        mContext = this;

        mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_setamount));
        }

        mContentAmountEditText = findViewById(R.id.walletreceiptsetamountactivity_content_amount_edittext);
        if (mContentAmountEditText != null) {
            mContentAmountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Stays null unless the text has to be cut back to two decimals.
                    String newValue = null;

                    String originalString = String.valueOf(charSequence);
                    if (originalString != null) {
                        if (originalString.length() > 0) {
                            int firstDotPositon = originalString.indexOf('.');

                            Log.e("R", "frist dot = " + firstDotPositon);
                            Log.e("R", originalString);

                            // Input dot firstly.
                            if (firstDotPositon == 0) {
                                // A leading dot becomes "0." and the dot index moves up by one, so
                                // ".5" becomes "0.5" with the dot at 1. The setText below
                                // re-enters this watcher with the new text.
                                originalString = "0" + originalString;
                                firstDotPositon ++;

                                mContentAmountEditText.setText(originalString);
                                // Keeps the cursor at the end after the text is replaced.
                                mContentAmountEditText.setSelection(originalString.length());
                            }

                            Log.e("R", "sec dot = " + firstDotPositon);
                            Log.e("R", originalString);

                            // More than three characters from the dot onward means more than two
                            // decimals, so the text is cut to the dot plus two digits. For
                            // "12.345" the dot is at 2 and the length is 6; 6 - 2 = 4 > 3, so the
                            // text becomes "12.34".
                            if (firstDotPositon != -1 && (originalString.length() - firstDotPositon) > 3) {
                                newValue = originalString.substring(0, (firstDotPositon + 3));
                            }
                        }
                    }

                    if (newValue != null) {
                        // Replacing the text calls this watcher again. The shortened value passes
                        // the check, so the re-entry goes no deeper.
                        mContentAmountEditText.setText(newValue);
                        mContentAmountEditText.setSelection(newValue.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Focuses the amount field as soon as the screen opens.
            mContentAmountEditText.requestFocus();
        }

        mContentConfirmTextView = findViewById(R.id.walletreceiptsetamountactivity_content_confirm_textview);
        if (mContentConfirmTextView != null) {
            // Switches to the pressed background on down and back to normal on cancel, outside or
            // up. Only a release inside the button's bounds confirms.
            mContentConfirmTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TextView textView = (TextView)view;
                    if (textView != null) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                textView.setBackground(mContext.getDrawable(R.drawable.round_border_button_pressed));
                            }
                            break;

                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE: {
                                textView.setBackground(mContext.getDrawable(R.drawable.round_border_button_normal));
                            }
                            break;

                            case MotionEvent.ACTION_UP: {
                                textView.setBackground(mContext.getDrawable(R.drawable.round_border_button_normal));

                                if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
                                    finishActivityWithBundleAmount();
                                }
                            }
                            break;
                        }
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Stops early if the amount field was not found in the layout. Otherwise it reads the field,
     * packs the amount and finishes with a result.
     */
    private void finishActivityWithBundleAmount() {
        if (mContentAmountEditText == null) {
            return;
        }

        double amount = 0;

        // Empty or non-numeric text throws here, and the amount stays 0.
        try {
            amount = Double.valueOf(mContentAmountEditText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The amount is returned in the intent that started this activity, so any extras it was
        // launched with go back to the caller as well. With a null intent nothing is returned and
        // the activity stays open.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble(Bundle_Amount, amount);

            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);

            finish();
        }
    }
}
