/*
 * Loads a top-up payment page for one transaction into a WebView and closes when the page reports
 * an outcome. onCreate reads the transaction id from the launching intent, configures the WebView
 * and its client, then calls requestPaymentPay. That method asks the active account for the
 * payment markup and loads it once one relative path has been made absolute. The WebViewClient
 * checks each finished page's title and ends the activity, setting RESULT_OK for the success
 * title. An SSL error on any load shows a dialog and cancels that load.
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
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;

public class TopUpACEPaymentActivity extends Activity
{
    private Context mContext = null;
    /**
     * Transaction id from the intent extras; it stays null when the extra is absent, and then
     * requestPaymentPay returns without loading anything.
     */
    private String mTransactionUniqueID = null;
    private TextView mNavigationTitleTextView = null;
    private WebView mWebView = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * Extra key the caller must set, holding a String transaction id, before starting this
     * activity.
     */
    public static final String Bundle_TransactionUniqueID = "Bundle_TransactionUniqueID";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_ace_payment_activity);
        mContext = this;

        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Only a present key is read, so a missing extra leaves the id null rather than
                // failing here.
                if (bundle.containsKey(Bundle_TransactionUniqueID))
                {
                    try
                    {
                        mTransactionUniqueID = bundle.getString(Bundle_TransactionUniqueID);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.app_name));
        }

        mWebView = (WebView) findViewById(R.id.topup_ace_payment_activity_content_webview);
        if (mWebView != null)
        {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, final SslError error)
                {
                    // Posted to the UI thread because the dialog needs the activity window; the
                    // SslErrorHandler stays pending until a button is tapped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            error.getCertificate();

                            // Inform the user about the certificate error; the connection is not continued
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(Language.getString(mContext, R.string.dialog_title_errorsslcertificate));
                            builder.setMessage(Language.getString(mContext, R.string.dialog_message_unabletoverifysslcertificate));
                            // The dialog is not cancelable, so the pending handler is resolved
                            // only through one of the two buttons, and both of them call cancel().
                            builder.setCancelable(false);
                            builder.setPositiveButton(Language.getString(mContext, R.string.action_continue), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    handler.cancel();
                                }
                            });

                            builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    handler.cancel();
                                }

                            });

                            AlertDialog dialog = builder.create();
                            if (dialog != null)
                            {
                                dialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    Log.e("R","onPageFinished, " + view.getTitle() + ", " + url);

                    if (view != null)
                    {
                        // The page title signals the payment outcome
                        String title = view.getTitle();
                        if (title != null)
                        {
                            // A title equal to the first literal finishes without setting a
                            // result, so the caller sees RESULT_CANCELED. The second literal sets
                            // RESULT_OK first. Any other title leaves the page on screen.
                            switch (title)
                            {
                                case "######" : finish(); break;
                                case "======" : setResult(RESULT_OK); finish(); break;
                            }
                        }
                    }
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient());
            // Exposes a JsObject to page scripts under the name "injectedObject"; its only
            // annotated method is toString.
            mWebView.addJavascriptInterface(new JsObject(), "injectedObject");

            WebSettings webSettings = mWebView.getSettings();
            if (webSettings != null)
            {
                webSettings.setAllowContentAccess(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                // Lets the page load plain HTTP resources alongside HTTPS ones.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                webSettings.setJavaScriptEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true); // enable DOM Storage.
                webSettings.setAppCacheEnabled(true);

                // Wide viewport together with overview mode scales the page to fit the WebView
                // width.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            }
        }

        // Runs after the WebView is configured, so the markup loaded in the callback goes through
        // the client set above.
        requestPaymentPay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns silently when there is no active account or no transaction id, which leaves the
     * WebView empty. Otherwise it shows a loading dialog and requests the payment markup for
     * mTransactionUniqueID.
     */
    private void requestPaymentPay()
    {
        Account account = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            account = accountManager.activeAccount();
        }

        if (account == null)
        {
            return;
        }

        if (mTransactionUniqueID == null)
        {
            return;
        }

        // Dismisses any earlier dialog so a repeated call never leaves two of them on screen.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        account.requestTopupACEPaymentPay(mTransactionUniqueID, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int statusCode, String responseString)
            {
                // The dialog is closed whatever the outcome; statusCode is only logged and does
                // not decide whether markup is loaded.
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                Log.e("R", "requestPaymentPay = " + statusCode);

                if (responseString != null)
                {
                    Log.e("R", responseString);
                }

                if (responseString != null)
                {
                    // Turn the relative "./web/" path into an absolute one before loading
                    String firstString = "./web/";
                    // index+1 drops only the leading dot. For example, href="./web/pay" becomes
                    // href=" + the fixed host prefix + /web/pay", giving an absolute host/web/pay.
                    // Only the first occurrence is rewritten, and markup without "./web/" is never
                    // loaded.
                    int index = responseString.indexOf(firstString);
                    if (index != -1)
                    {
                        responseString = responseString.substring(0, index) +  "https://api.paygate.example" + responseString.substring(index+1);
                        Log.e("R", "new content = " + responseString);
                        // The base URL is null, so the rewritten reference is the one that carries
                        // a full address.
                        mWebView.loadDataWithBaseURL(null, responseString, "text/html", "UTF-8", null);
                    }
                }
            }
        });
    }

    /**
     * Object handed to addJavascriptInterface; toString is the only method scripts can call, and
     * it returns the bridge name.
     */
    private class JsObject
    {
        @Override
        @JavascriptInterface
        public String toString()
        {
            return "injectedObject";
        }
    }
}
