/*
 * Opens a payment page in an embedded WebView by posting a form built from a JSON request passed
 * in the launching Intent, then finishes when the loaded page's title shows the outcome. onCreate
 * parses "redirect_url" and the "parameters" object and builds a URL-encoded body. It then
 * configures the WebView and its client, and posts the body to the redirect URL only if both
 * values were obtained. The client's onPageFinished is the only place that ends the screen with
 * RESULT_OK. requestPaymentPay runs last and needs an active account from AccountManager.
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
import com.gartenix.lagoonatv.system.Language;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TopUpiPay88PaymentWebBrowserActivity extends Activity
{
    /**
     * Holds this activity so the anonymous client, runnable and dialog listeners can build dialogs
     * and look up strings without qualifying Activity.this.
     */
    private Context mContext = null;

    /**
     * Parsed copy of the request; it stays null when the extra is missing or is not valid JSON,
     * and in that case nothing is posted.
     */
    private JSONObject mRequestJSONObject = null;
    /**
     * Extra key under which the caller puts the request as JSON text; the object is read for
     * "redirect_url" and for a "parameters" object holding the form fields used below.
     */
    public static final String Bundle_Request_JSONString = "Bundle_Request_JSONString";

    private TextView mNavigationTitleTextView = null;

    private WebView mWebView = null;

    /**
     * Form field names mapped to their raw, unencoded values, holding only the keys actually
     * present in "parameters".
     */
    private Map<String, String> mPostMapString = null;
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and skip the title and WebView setup.
        setContentView(R.layout.topup_ipay88_payment_web_browser_activity);

        mContext = this;

        Intent intent = getIntent();

        String requestURLString = null;
        String postString = null;

        // Without extras both request values stay null, so the WebView is still configured but no
        // page is loaded.
        if ((intent != null) && (intent.getExtras() != null))
        {
            try
            {
                Bundle bundle = intent.getExtras();

                if (bundle != null)
                {
                    if (bundle.containsKey(Bundle_Request_JSONString) == true)
                    {
                        // Throws JSONException when the extra is not valid JSON; the catch below
                        // prints it and onCreate carries on with nothing to post.
                        mRequestJSONObject = new JSONObject(bundle.getString(Bundle_Request_JSONString));

                        if (mRequestJSONObject != null)
                        {
                            Log.e("R", "Request JSON = " + mRequestJSONObject.toString());

                            if (mRequestJSONObject.has("redirect_url") == true)
                            {
                                requestURLString = mRequestJSONObject.getString("redirect_url");
                            }

                            JSONObject paramJSONObject = null;

                            if (mRequestJSONObject.has("parameters") == true)
                            {
                                paramJSONObject = mRequestJSONObject.getJSONObject("parameters");
                            }

                            // Created even when "parameters" is absent, so the map is empty rather
                            // than null in that case.
                            mPostMapString = new HashMap<>();

                            if ((mPostMapString != null) && (paramJSONObject != null))
                            {
                                // Each field is copied only when its key is present, so a missing
                                // key is simply left out of the map and throws nothing here.
                                if (paramJSONObject.has("MerchantCode") == true)
                                {
                                    mPostMapString.put("MerchantCode", paramJSONObject.getString("MerchantCode"));
                                }

                                if (paramJSONObject.has("PaymentId") == true)
                                {
                                    mPostMapString.put("PaymentId", paramJSONObject.getString("PaymentId"));
                                }

                                if (paramJSONObject.has("RefNo") == true)
                                {
                                    mPostMapString.put("RefNo", paramJSONObject.getString("RefNo"));
                                }

                                if (paramJSONObject.has("Amount") == true)
                                {
                                    mPostMapString.put("Amount", paramJSONObject.getString("Amount"));
                                }

                                if (paramJSONObject.has("Currency") == true)
                                {
                                    mPostMapString.put("Currency", paramJSONObject.getString("Currency"));
                                }

                                if (paramJSONObject.has("ProdDesc") == true)
                                {
                                    mPostMapString.put("ProdDesc", paramJSONObject.getString("ProdDesc"));
                                }

                                if (paramJSONObject.has("UserName") == true)
                                {
                                    mPostMapString.put("UserName", paramJSONObject.getString("UserName"));
                                }

                                if (paramJSONObject.has("UserEmail") == true)
                                {
                                    mPostMapString.put("UserEmail", paramJSONObject.getString("UserEmail"));
                                }

                                if (paramJSONObject.has("UserContact") == true)
                                {
                                    mPostMapString.put("UserContact", paramJSONObject.getString("UserContact"));
                                }

                                if (paramJSONObject.has("Remark") == true)
                                {
                                    mPostMapString.put("Remark", paramJSONObject.getString("Remark"));
                                }

                                if (paramJSONObject.has("Signature") == true)
                                {
                                    mPostMapString.put("Signature", paramJSONObject.getString("Signature"));
                                }

                                if (paramJSONObject.has("ResponseURL") == true)
                                {
                                    mPostMapString.put("ResponseURL", paramJSONObject.getString("ResponseURL"));
                                }

                                if (paramJSONObject.has("BackendURL") == true)
                                {
                                    mPostMapString.put("BackendURL", paramJSONObject.getString("BackendURL"));
                                }

                                postString = "MerchantCode=" + URLEncoder.encode(paramJSONObject.getString("MerchantCode"), "utf-8");
                                if (paramJSONObject.has("PaymentId") == true)
                                {
                                    postString = postString + "&PaymentId=" + URLEncoder.encode(paramJSONObject.getString("PaymentId"), "utf-8");
                                }
                                postString = postString + "&RefNo=" + URLEncoder.encode(paramJSONObject.getString("RefNo"), "utf-8");
                                // Amount is parsed as a BigDecimal and printed with exactly two
                                // decimals in Locale.US, so the separator is always a dot: "12.5"
                                // becomes "12.50", "3" becomes "3.00", and "1.005" rounds half-up
                                // to "1.01". A non-numeric amount throws NumberFormatException,
                                // which is caught below.
                                postString = postString + "&Amount=" + URLEncoder.encode(String.format(Locale.US, "%.02f", new BigDecimal(paramJSONObject.getString("Amount"))), "utf-8");
                                postString = postString + "&Currency=" + URLEncoder.encode(paramJSONObject.getString("Currency"), "utf-8");
                                postString = postString + "&ProdDesc=" + URLEncoder.encode(paramJSONObject.getString("ProdDesc"), "utf-8");
                                postString = postString + "&UserName=" + URLEncoder.encode(paramJSONObject.getString("UserName"), "utf-8");
                                postString = postString + "&UserEmail=" + URLEncoder.encode(paramJSONObject.getString("UserEmail"), "utf-8");
                                postString = postString + "&UserContact=" + URLEncoder.encode(paramJSONObject.getString("UserContact"), "utf-8");
                                postString = postString + "&Remark=" + URLEncoder.encode(paramJSONObject.getString("Remark"), "utf-8");
                                postString = postString + "&Signature=" + URLEncoder.encode(paramJSONObject.getString("Signature"), "utf-8");
                                postString = postString + "&ResponseURL=" + URLEncoder.encode(paramJSONObject.getString("ResponseURL"), "utf-8");
                                postString = postString + "&BackendURL=" + URLEncoder.encode(paramJSONObject.getString("BackendURL"), "utf-8");
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Parse and encoding errors only print the stack trace; onCreate still goes on to
                // set up the title and the WebView.
                e.printStackTrace();
            }
        }

        mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            // The bar title is the app name resource looked up through Language, not the title of
            // the loaded page.
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.app_name));
        }

        mWebView = findViewById(R.id.topup_ipay88_payment_activity_content_webview);
        if (mWebView != null)
        {
            mWebView.setWebViewClient(new WebViewClient(){

                // Every navigation the page starts is loaded into this same WebView, so the
                // payment flow stays inside this screen instead of passing to another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
                {
                    // The dialog is built inside runOnUiThread so it is created and shown on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            sslError.getCertificate();

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(Language.getString(mContext, R.string.dialog_title_errorsslcertificate));
                            builder.setMessage(Language.getString(mContext, R.string.dialog_message_unabletoverifysslcertificate));
                            // Not cancelable, so back or outside taps cannot dismiss it and the
                            // handler waits until one of the two buttons is pressed.
                            builder.setCancelable(false);
                            builder.setPositiveButton(Language.getString(mContext, R.string.action_continue), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    sslErrorHandler.cancel();
                                }
                            });
                            builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    sslErrorHandler.cancel();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            if (alertDialog != null)
                            {
                                alertDialog.show();
                            }
                        } // End of run
                    });
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // These checks run after every finished page, not only the first, so any later
                    // page whose title matches ends the screen.
                    super.onPageFinished(view, url);

                    if (view != null)
                    {
                        // The payment result page signals its outcome through the page title
                        String titleString = view.getTitle();
                        if (titleString.equals("======") == true)
                        {
                            // RESULT_OK is set only here; the other marker finishes without
                            // setResult, so the caller sees the Activity default RESULT_CANCELED,
                            // and any other title leaves the page open.
                            setResult(RESULT_OK);
                            finish();
                        }
                        else if (titleString.equals("######") == true)
                        {
                            finish();
                        }
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient());
            // Exposes a JsObject to page scripts under the name injectedObject; only its annotated
            // toString is callable from JavaScript.
            mWebView.addJavascriptInterface((new JsObject()), "injectedObject");

            WebSettings webSettings = mWebView.getSettings();
            if (webSettings != null)
            {
                // Settings are applied before postUrl below, so the very first page already loads
                // with them.
                webSettings.setAllowContentAccess(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);
                // A wide viewport combined with overview mode lays the page out at its declared
                // width and then zooms out to fit the screen.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            }

            Log.e("R", "request URL = " + requestURLString);
            Log.e("R", "poist = " + postString);

            // The form is posted only when both the URL and the body were built. getBytes with the
            // default charset suffices because URL encoding left only ASCII characters in
            // postString.
            if ((requestURLString != null) && (postString != null))
            {
                mWebView.postUrl(requestURLString, postString.getBytes());
            }
        }

        // Called after the WebView has started loading; it has no effect when AccountManager has
        // no active account.
        requestPaymentPay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData)
    {
        super.onActivityResult(requestCode, resultCode, intentData);
    }

    /**
     * Both branches hand the event to the default handler, so the back key finishes the screen
     * through normal Activity handling with no result set, which the caller sees as
     * RESULT_CANCELED.
     */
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
     * Object bridged into the page; it carries no state, and its toString returns the same name it
     * is registered under.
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

    /**
     * Looks up the active account and, only if one exists, dismisses any progress dialog still
     * held in mProgressDialog; it starts no request of its own.
     */
    private void requestPaymentPay()
    {
        Account activeAccount = null;

        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
        }

        if (activeAccount == null)
        {
            return;
        }

        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
