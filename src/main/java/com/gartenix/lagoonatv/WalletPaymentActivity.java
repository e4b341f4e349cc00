/*
 * Shows a payment QR code whose content is "Payment," plus an identifier generated once in
 * onCreate. onCreate sets the title, greys the image view and registers a one-shot pre-draw
 * listener, then draws the code right away. The listener draws it again once the view has been
 * measured, because the bitmap size is taken from the view's width.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.QRCodeUtility;
import com.gartenix.lagoonatv.utility.Utility;

public class WalletPaymentActivity extends Activity {
    private static final int Action_SetAmount = 101;


    // Member Variables
    private Context mContext = null;
    /**
     * Set once per activity instance in onCreate from Utility.generateRandomString(64), so every
     * redraw encodes the same payload.
     */
    private String mReceiptUniqueIdentifier = null;

    // Member UI Variables
    private TextView mNavigationTitleTextView = null;

    private ImageView mContentQRCodeImageView = null;

    private ProgressDialog mProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wallet_payment_activity);

        // Assign Context
        mContext = this;
        mReceiptUniqueIdentifier = Utility.generateRandomString(64);

        // NavigationBar
        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_payment));
        }

        // Content ImageView
        mContentQRCodeImageView = (ImageView) findViewById(R.id.wallet_payment_activity_content_qrcode_imageview);
        if (mContentQRCodeImageView != null) {
            mContentQRCodeImageView.setBackgroundColor(0xFFCCCCCC);
            ViewTreeObserver viewTreeObserver = mContentQRCodeImageView.getViewTreeObserver();
            if (mContentQRCodeImageView != null) {
                // Regenerate the QR code once the view has been measured
                viewTreeObserver.addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            // Removes itself first so it fires only on the first pre-draw pass;
                            // returning true lets that frame go on to draw.
                            @Override
                            public boolean onPreDraw() {
                                if (mContentQRCodeImageView.getViewTreeObserver() != null) {
                                    mContentQRCodeImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                reloadUserInterfaceObjects();
                                return true;
                            }
                        });
            }
        }

        // This first call runs before layout, when getWidth() on the image view still returns 0;
        // the pre-draw listener repeats the work once the view has a measured size.
        reloadUserInterfaceObjects();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts its work to the UI thread, so it can be called from a listener or callback; the
     * loading dialog is shown and dismissed inside the same runnable.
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

                if (mContentQRCodeImageView != null) {
                    mContentQRCodeImageView.setBackgroundColor(0xFFCCCCCC);
                    // Of the two colour calls only the last takes effect, so the background ends
                    // up transparent under the drawn code.
                    mContentQRCodeImageView.setBackgroundColor(0x00000000);

                    // The bitmap size comes from the view's current width, and the payload is
                    // "Payment," followed by the identifier; a 64-character identifier gives a
                    // 72-character string.
                    Bitmap qrCodeBitmap = QRCodeUtility.QRCodeFromString(mContentQRCodeImageView.getWidth(), "Payment," + mReceiptUniqueIdentifier);
                    mContentQRCodeImageView.setImageBitmap(qrCodeBitmap);
                }

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }
}
