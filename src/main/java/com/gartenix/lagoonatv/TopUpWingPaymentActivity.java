/*
 * Starts a top-up payment for one product: it asks the active account for a payment order, opens
 * the returned redirect page in a WebView, and closes when that page reports an outcome through
 * its document title. onCreate reads the product ID from the intent, sets up the WebView and calls
 * requestPaymentOrder last, so the WebView exists before the order callback loads into it. Work
 * done in the order callback is posted with runOnUiThread, so it runs on the UI thread whichever
 * thread the callback uses. A missing account or product ID leaves the screen open on an empty
 * page, while an unusable order response finishes it.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;

import org.json.JSONObject;

public class TopUpWingPaymentActivity extends Activity {
    /**
     * Intent extra key for the product's unique ID; without it, no order is requested.
     */
    public static final String Bundle_PaymentProductUniqueID = "Bundle_PaymentProductUniqueID";

    // Step
    private static final int Step_Initialization = 0;
    private static final int Step_RequestOrder = 1;

    //-----------------------------------------------------------------------------------------------
    // Variables
    private Context mContext = null;
    /**
     * Product ID taken from the intent. It stays null when the extra is absent, and then
     * requestPaymentOrder returns early.
     */
    private String mProductUniqueID = null;
    private int mCurrentStep = Step_Initialization;
    private TextView mNavigationTitleTextView = null;
    private ImageView mNavigationLeftButtonImageView = null;
    private TextView mNavigationLeftButtonTextView = null;
    private ImageView mNavigationRightButtonImageView = null;
    private TextView mNavigationRightButtonTextView = null;
    private WebView mWebView = null;
    /**
     * Loading dialog for the order request; the order callback dismisses it and sets it back to
     * null.
     */
    private ProgressDialog mProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topupwingpaymentactivity);
        mContext = this;

        // Get Bundle
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(Bundle_PaymentProductUniqueID)) {
                    // Any exception raised while reading the extra is swallowed, and the ID stays
                    // null.
                    try {
                        mProductUniqueID = bundle.getString(Bundle_PaymentProductUniqueID);

                    } catch (Exception ex) {
                    }

                }
            }
        }

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (null != mNavigationTitleTextView) {
            // Site
            mNavigationTitleTextView.setText(
                    Language.getString(mContext, R.string.app_name)
            );
        }

        mWebView = (WebView)findViewById(R.id.topupwingpaymentactivity_content_webview);
        if (null != mWebView) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    // The dialog is built on the UI thread. With setCancelable(false), the Cancel
                    // button, which calls handler.cancel(), is the only way to close it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            error.getCertificate();

                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            alert.setTitle(Language.getString(mContext, R.string.dialog_title_errorsslcertificate));
                            alert.setMessage(Language.getString(mContext, R.string.dialog_message_unabletoverifysslcertificate));
                            alert.setCancelable(false);

                            alert.setNegativeButton(Language.getString(mContext, R.string.action_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                            AlertDialog dialog = alert.create();
                            if (dialog != null) {
                                dialog.show();
                            }
                        }

                    });


                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // handle "close" callback
                    Log.e("R", "onPageFinished, " + view.getTitle() + ", " + url);
                    if (view != null) {
                        // The closing pages use the same title protocol. "======" returns
                        // RESULT_OK and "######" finishes without a result. Any other title keeps
                        // the payment page open, as does a missing title.
                        String title = view.getTitle();
                        if (null != title) switch (title) {
                            case "======":
                                setResult(RESULT_OK);
                                finish();
                                break;

                            case "######":
                                finish();
                                break;
                        }
                    }
                }
            });
            // Setting a WebChromeClient, even the default one, gives the page the framework's
            // default handling of browser UI events.
            mWebView.setWebChromeClient(new WebChromeClient());
            // Exposes this activity to the page's JavaScript under the name Android; on API 17 and
            // later, only methods marked @JavascriptInterface can be called from the page.
            mWebView.addJavascriptInterface(TopUpWingPaymentActivity.this,"Android");

            WebSettings webSettings = mWebView.getSettings();
            if (webSettings != null) {
                webSettings.setAllowContentAccess(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                // HTTPS pages are not allowed to load HTTP subresources.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

                webSettings.setJavaScriptEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);

                // Wide viewport together with overview mode lays the page out at its declared
                // width and zooms out to fit the screen.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            }

        }

        // Request payment order
        requestPaymentOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of BACK is swallowed; its key-down and every other key go to super.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }

        switch (event.getKeyCode()) {
            // Returning false here skips super, so onKeyUp and the activity's back handling never
            // run. The user can't leave with back, and the page's title signal is the way out.
            case KeyEvent.KEYCODE_BACK:
                return false;
        }

        return super.dispatchKeyEvent(event);
    }

    private void requestPaymentOrder() {
        // check account
        Account account = null;
        // An active account is required. Without one, or without a product ID, the method returns
        // before any dialog is shown, and the screen stays open with nothing loaded.
        AccountManager am = AccountManager.getInstance(mContext);
        if (am != null) {
            account = am.activeAccount();
        }
        if (null == account) {
            return;
        }
        if (null == mProductUniqueID) {
            return;
        }

        // Dismisses any dialog left from an earlier call before the field is replaced.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        // Topup Wing Payment Order
        account.requestTopupWingPaymentOrder(mProductUniqueID, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int resultCode, String jsonString) {
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                Log.e("R", "requestTopupWingPaymentOrder = " + resultCode);
                if (null != jsonString) {
                    Log.e("R", jsonString);
                }

                // Only result code 0 with a body is parsed, and the body must have the form
                // {"data":{"redirect_url":"..."}}. Any other code, a missing key or malformed JSON
                // closes this screen without a result.
                boolean loaded = false;
                if ((0 == resultCode) && (null != jsonString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.has("data") == true) {
                            JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                            if (null != dataJSONObject) {
                                if ((dataJSONObject.has("redirect_url") == true) && null != mWebView) {
                                    // The load is posted to the UI thread, so loaded means a URL
                                    // was found, not that the page has loaded. For example,
                                    // {"data":{"redirect_url":"X"}} loads X, while {"data":{}}
                                    // finishes the screen.
                                    webViewLoadURL(dataJSONObject.getString("redirect_url"));
                                    loaded = true;

                                }

                            }

                        }

                    } catch (Exception ex) {
                    }

                }

                // Because setResult isn't called on this path, the caller receives the default
                // RESULT_CANCELED.
                if (!loaded) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TopUpWingPaymentActivity.this.finish();
                        }
                    });
                }

            }
        });
    }

    /**
     * Posts the load so it runs on the UI thread even when called from the order callback;
     * mWebView is checked again at that point.
     */
    private void webViewLoadURL(final String urlString) {
        Log.e("R", "go to " + urlString);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null != mWebView) {
                    mWebView.loadUrl(urlString);
                }

            }
        });
    }
}
