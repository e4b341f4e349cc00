/*
 * Lets the user set an amount and then shows a receipt QR code issued by the server. Tapping the
 * set-amount text opens WalletReceiptSetAmountActivity; a changed Bundle_Amount coming back is
 * stored in mAmount and sent through requestGenerateWalletReceipt, whose callback stores the
 * returned unique_id and calls reloadUserInterfaceObjects. The redraw shows the amount and, only
 * when the amount is positive and an identifier is set, a QR code sized to the image view's width.
 * A one-shot pre-draw listener does the first redraw once the view has been measured.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.QRCodeUtility;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.util.Date;

import org.json.JSONObject;

public class WalletReceiptActivity extends Activity {

    /**
     * Request code that ties startWalletReceiptSetAmountActivity to the result checked in
     * onActivityResult.
     */
    private static final int Action_SetAmount = 101;

    // Member Variables
    private Context mContext = null;
    /**
     * Starts at 0, so no QR code is drawn until a positive amount comes back from the set-amount
     * screen.
     */
    private double mAmount = 0;
    /**
     * Stays null until the server returns a unique_id, and no QR code is drawn while it is null.
     */
    private String mReceiptUniqueIdentifier = null;
    private Date mReceiptValidFromDateTime = null;
    private Date mReceiptValidToDateTime = null;

    // Member UI Variables
    private TextView mNavigationTitleTextView = null;

    private ImageView mContentQRCodeImageView = null;
    private TextView mContentAmountTextView = null;
    /**
     * Tappable text that opens the set-amount screen through the touch listener below.
     */
    private TextView mContentSetAmountTextView = null;

    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.walletreceiptactivity);

        // Assign Context
        mContext = this;

        // NavigationBar
        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_walletreceipthistory));
        }

        // Content ImageView
        mContentQRCodeImageView = (ImageView) findViewById(R.id.walletactivity_content_qrcode_imageview);
        if (mContentQRCodeImageView != null) {
            mContentQRCodeImageView.setBackgroundColor(0xFFCCCCCC);
            ViewTreeObserver viewTreeObserver = mContentQRCodeImageView.getViewTreeObserver();
            if (mContentQRCodeImageView != null) {
                // Regenerate the QR code once the view has been measured
                viewTreeObserver.addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                if (mContentQRCodeImageView.getViewTreeObserver() != null) {
                                    mContentQRCodeImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                // Fires once, on the first pre-draw pass, so the first render
                                // shows "USD $0.00" with an empty grey QR area.
                                reloadUserInterfaceObjects();
                                return true;
                            }
                        });
            }
        }

        // Content Amount TextView
        mContentAmountTextView = (TextView) findViewById(R.id.walletactivity_content_amount_textview);

        // Content SetAmount TextView
        mContentSetAmountTextView = (TextView) findViewById(R.id.walletactivity_content_setamount_textview);
        if (mContentSetAmountTextView != null) {
            // Acts as a button: the text takes the pressed colour on down and turns black again on
            // up, cancel or outside, and the set-amount screen opens only when the finger lifts
            // inside the view. Returning true for every event keeps the gesture's later events
            // coming after ACTION_DOWN.
            mContentSetAmountTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TextView content_NavigationBar_LeftButton_TextView = (TextView) view;
                    if (content_NavigationBar_LeftButton_TextView != null) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                content_NavigationBar_LeftButton_TextView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
                            }
                            break;

                            case MotionEvent.ACTION_MOVE: {
                            }
                            break;

                            case MotionEvent.ACTION_UP: {
                                content_NavigationBar_LeftButton_TextView.setTextColor(0xFF000000);
                                if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
                                    startWalletReceiptSetAmountActivity();
                                }
                            }
                            break;

                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE: {
                                content_NavigationBar_LeftButton_TextView.setTextColor(0xFF000000);
                            }
                            break;

                            default: {
                            }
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
        // Only results for Action_SetAmount that came back with RESULT_OK are read; a cancelled
        // screen leaves the amount and the code unchanged.
        if (requestCode == Action_SetAmount && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundleData = data.getExtras();
                if (bundleData != null) {
                    if (bundleData.containsKey("Bundle_Amount")) {
                        double resultAmount = bundleData.getDouble("Bundle_Amount");
                        // A new receipt is requested only when the amount changed: choosing 10.0
                        // twice sends one request, and choosing 0 at the start sends none because
                        // mAmount is already 0.
                        if (resultAmount != mAmount) {
                            mAmount = resultAmount;
                            requestGenerateWalletReceipt();
                        }
                    }
                }
            }
        }
    }

    /**
     * The chosen amount comes back in onActivityResult under Action_SetAmount.
     */
    private void startWalletReceiptSetAmountActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WalletReceiptSetAmountActivity.class);
        startActivityForResult(intent, Action_SetAmount);
    }


    /**
     * Posts to the UI thread and redraws the amount as "USD $" plus two decimals, so 7.5 gives
     * "USD $7.50". When the amount is not above 0 or no identifier is set, the bitmap is set to
     * null, which clears the image over the grey background.
     */
    private void reloadUserInterfaceObjects() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

                if (mContentAmountTextView != null) {
                    mContentAmountTextView.setText("USD $" + String.format("%.2f", mAmount));
                }

                if (mContentQRCodeImageView != null) {
                    mContentQRCodeImageView.setBackgroundColor(0xFFCCCCCC);

                    Bitmap qrCodeBitmap = null;

                    if (mAmount > 0 && mReceiptUniqueIdentifier != null) {
                        mContentQRCodeImageView.setBackgroundColor(0x00000000);

                        // The bitmap size is the view's current width, and the payload is
                        // "Receipt," followed by the server's unique_id.
                        qrCodeBitmap = QRCodeUtility.QRCodeFromString(mContentQRCodeImageView.getWidth(), "Receipt," + mReceiptUniqueIdentifier);
                    }

                    mContentQRCodeImageView.setImageBitmap(qrCodeBitmap);
                }

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * Shows a loading dialog, then sends mAmount to account.requestGenerateWalletReceipt when the
     * active account reports it is logged in; the callback dismisses the dialog, takes
     * data.unique_id from the JSON body and redraws. With no account or a logged-out one the
     * dialog is dismissed at once and no redraw runs, so the screen keeps the previous amount text
     * and QR code although mAmount has already changed.
     */
    private void requestGenerateWalletReceipt() {
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        Account account = null;
        boolean accountIsLoggedIn = false;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
            if (account != null) {
                accountIsLoggedIn = account.isLoggedIn();
            }
        }

        if (account != null && accountIsLoggedIn == true) {

            account.requestGenerateWalletReceipt(mAmount, new Callbacks.FinishedCallback() {
                @Override
                public void finished(int resultCode, String resultContent) {
                    int returnCode = resultCode;

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    Log.e("R", "return = " + returnCode);

                    // On a nonzero code or bad JSON the identifier stays cleared, and the UI is
                    // still redrawn with the new amount.
                    mReceiptUniqueIdentifier = null;
                    if (returnCode == 0) {
                        try {
                            // Expects a body shaped like {"data":{"unique_id":...}}; any other
                            // shape throws into the catch, and a missing unique_id leaves the
                            // identifier null without an error.
                            JSONObject resultJsonObject = new JSONObject(resultContent);
                            if (resultJsonObject != null) {
                                if (resultJsonObject.has("data") == true) {
                                    JSONObject resultDataJsonObject = resultJsonObject.getJSONObject("data");
                                    if (resultDataJsonObject != null) {
                                        if (resultDataJsonObject.has("unique_id")) {
                                            mReceiptUniqueIdentifier = resultDataJsonObject.getString("unique_id");
                                        }
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            // Parsing Fail
                        }
                    }

                    reloadUserInterfaceObjects();
                }
            });
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
