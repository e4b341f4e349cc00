/*
 * Shows a web page or an HTML string passed in the launching intent inside a WebView under a
 * navigation title, and closes itself when the loaded page's document title signals an outcome.
 * onCreate reads the intent extras, shows a loading dialog and starts the load, and the
 * WebViewClient's onPageFinished dismisses that dialog, so mProgressDialog is the state shared
 * between the start and the end of a load. The back key steps back through the WebView history
 * before it leaves the activity. Two public helpers post a URL load or a new loading dialog to the
 * UI thread from a short-lived background thread.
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
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;

public class TopUpWebBrowserActivity extends Activity {
    /**
     * Intent extra keys a caller can set: the title text, a URL to open, or raw HTML to render.
     * Bundle_Title is only read when Bundle_OpenURL is also present.
     */
    public static final String Bundle_Title = "Bundle_Title";
    public static final String Bundle_OpenURL = "Bundle_OpenURL";
    public static final String Bundle_HTMLContent = "Bundle_HTMLContent";

    //-----------------------------------------------------------------------------------------------
    // Variables
    private Context mContext = null;
    private TextView mNavigationTitleTextView = null;
    private WebView mWebView = null;
    /**
     * Loading dialog shown while a page loads; it is set back to null whenever it is dismissed, so
     * a later dismiss is skipped.
     */
    private ProgressDialog mProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features can't be requested once the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不顯示 "Title bar"
        // Lets any operation, disk and network access included, run on the UI thread without
        // StrictMode penalties.
        StrictMode.ThreadPolicy threadPolicy =  new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        setContentView(R.layout.topup_web_browser_activity);
        mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        // The app name is only a default here; it is replaced by Bundle_Title further down when a
        // URL is passed.
        if (null != mNavigationTitleTextView) {
            // Site
            mNavigationTitleTextView.setText(
                    Language.getString(mContext, R.string.app_name)
            );
        }

        // Content
        mWebView = (WebView)findViewById(R.id.topup_web_browser_activity_content_webview);
        if (null != mWebView) {
            WebSettings webSettings = mWebView.getSettings();
            if (webSettings != null) {
                // JavaScript, DOM storage, database storage and app cache are all turned on so
                // that pages relying on scripts and web storage work.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);
            }

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
                    error.getCertificate();
                    super.onReceivedSslError(view, handler, error);

                    // Built on the activity context. With setCancelable(false), neither the back
                    // key nor an outside tap closes the dialog; only the Cancel button does, and
                    // it calls handler.cancel().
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

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Runs at the end of every page load, so after the first call has dismissed
                    // the dialog, the null check makes later calls harmless.
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    // handle "close" callback
                    Log.e("R", "onPageFinished, " + view.getTitle());
                    if (view != null && view.getTitle() != null) {
                        // The page reports its outcome through its document title. "======"
                        // finishes with RESULT_OK and "######" finishes without setting a result,
                        // so the caller gets the default result. Any other title keeps the
                        // activity open. A page with no title also keeps the activity open.
                        switch (view.getTitle()) {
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

            // Get Bundle
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The dialog is shown whenever the intent carries any extras; any dialog left
                    // from earlier is dismissed first, so only one is referenced.
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // display progress dialog
                    mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

                    // web view load
                    if (bundle.containsKey(Bundle_OpenURL)) {
                        if (null != mWebView) {

                            Log.e("R", "load URL");
                            mWebView.loadUrl(bundle.getString(Bundle_OpenURL));

                        }

                    }

                    // web view load HTML content
                    if (bundle.containsKey(Bundle_HTMLContent)) {
                        if (null != mWebView) {

                            Log.e("R", "load HTML content");
                            // The HTML is decoded as UTF-8; with a null base URL, relative links
                            // in it have no page to resolve against.
                            mWebView.loadDataWithBaseURL(null, bundle.getString(Bundle_HTMLContent), "text/html; charset=utf-8", "UTF-8", null);

                        }

                    }

                    // title
                    if (bundle.containsKey(Bundle_OpenURL)) {
                        if (null != mNavigationTitleTextView) {
                            mNavigationTitleTextView.setText(bundle.getString(Bundle_Title));
                        }
                    }
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back goes to the previous page and super is skipped, so
        // the activity stays open. With no history, super handles back and the activity closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView != null)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return false;
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Can be called from any thread: the extra Thread only posts the load to the UI thread, where
     * WebView calls must run. A null webView is ignored.
     */
    public void webViewLoadURL(final WebView webView, final String url) {
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (null != webView) {
                            webView.loadUrl(url);
                        }

                    }
                });

            }
        }.start();

    }

    /**
     * Shows the loading dialog on the UI thread using the same posting pattern; the next
     * onPageFinished dismisses it.
     */
    public void displayProgressDialog() {
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

                    }
                });

            }
        }.start();

    }
}
