/*
 * Shows a web page in a WebView, with an optional navigation bar and title, all driven by intent
 * extras. onCreate sets up the WebView client, turns on JavaScript and storage, then reads the
 * extras: a false Bundle_ShowNavigationBar collapses the bar, and Bundle_OpenURL is loaded only on
 * a fresh start. A recreated activity gets its pages back through onSaveInstanceState and
 * onRestoreInstanceState instead. The back key walks the page history before leaving, and a page
 * with one specific title closes the activity. Two public helpers load a URL or show a loading
 * dialog from any thread by posting the work to the UI thread.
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
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;

import org.json.JSONArray;

public class WebBrowserActivity extends Activity
{

    static public final String Bundle_CustomCookieArrayString         = "Bundle_CustomCookieArrayString";
    static public final String Bundle_OpenURL                         = "Bundle_OpenURL";
    static public final String Bundle_ShowNavigationBar               = "Bundle_ShowNavigationBar";
    static public final String Bundle_Title                           = "Bundle_Title";
    static public final String Bundle_Orientation                     = "Bundle_Orientation";

    private Context mContext = null;

    private JSONArray mCustomCookieJSONArray = null;

    private LinearLayout mNavigationLayout               = null;
    private TextView NavigationTitleTextView             = null;
    private WebView mWebView                             = null;
    /**
     * Set only by displayProgressDialog and dismissed in onDestroy.
     */
    private ProgressDialog mProgressDialog               = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Allow network I/O on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.webbrowseractivity);

        mContext = this;

        mNavigationLayout = (LinearLayout)findViewById(R.id.iplusfragmentwebbrowseractivity_navigationbar_layout);

        NavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if(NavigationTitleTextView != null) NavigationTitleTextView.setText(Language.getString(mContext, R.string.app_name));

        mWebView = (WebView)findViewById(R.id.iplusfragmentwebbrowseractivity_content_webview);
        if(mWebView != null)
        {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError sslerror) {

                    sslerror.getCertificate();

                    AlertDialog.Builder builder     = new AlertDialog.Builder(mContext);
                    String warningTitleStr          = Language.getString(mContext, R.string.dialog_title_errorsslcertificate);
                    String warningMessageStr        = Language.getString(mContext, R.string.dialog_message_unabletoverifysslcertificate);

                    builder.setTitle(warningTitleStr);
                    builder.setMessage(warningMessageStr);

                    // The dialog cannot be dismissed by back or an outside tap, so it stays until
                    // Cancel is pressed, which calls handler.cancel() and stops the page from
                    // loading.
                    builder.setCancelable(false);
                    builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            handler.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    if(alertDialog != null)
                        alertDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);

                    if(view != null)
                    {
                        String title = view.getTitle();

                        // A null title is mapped to an empty string, because switching on a null
                        // String throws NullPointerException.
                        switch(title != null ? title : "")
                        {
                            // A page whose title is exactly this string ends the activity and
                            // returns to the caller.
                            case "######":
                            {
                                finish();

                            }break;
                        }
                    }
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient());

            WebSettings webSettings = mWebView.getSettings();
            if(webSettings != null)
            {
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);

                webSettings.setUseWideViewPort(true); // support viewports defined via the viewport_width and viewport_height attributes
                webSettings.setLoadWithOverviewMode(true); // zoom out to fill the screen
            }
        }

        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                // showNavigation defaults to false but is applied only when the key exists;
                // without the key the bar keeps its layout height.
                boolean showNavigation = false;

                // 是否隱藏 Navigation Bar
                if((bundle.containsKey(Bundle_ShowNavigationBar)))
                {
                    showNavigation = bundle.getBoolean(Bundle_ShowNavigationBar);

                    if((mNavigationLayout != null)&&(showNavigation == false))
                    {
                        ViewGroup.LayoutParams params = mNavigationLayout.getLayoutParams();
                        if(params != null)
                        {
                            // A height of 0 hides the bar while keeping the view in the layout, so
                            // it takes no space.
                            params.height = 0;
                            mNavigationLayout.setLayoutParams(params);
                        }
                    }
                }

                // 是否 "打開 Link 網址"
                if((bundle.containsKey(Bundle_OpenURL))&&(mWebView != null))
                {
                    // 當此 Activity 是從自殺重生回復的，savedInstanceState 不為 null，因此不需要
                    // 再執行 mWebView.loadUrl() 重複讀取一次 web page
                    if (savedInstanceState == null)
                        mWebView.loadUrl(bundle.getString(Bundle_OpenURL));
                }

                // The title is applied only when a URL is also given, and it replaces the app name
                // set earlier. A missing Bundle_Title makes getString return null.
                if((bundle.containsKey(Bundle_OpenURL))&&(NavigationTitleTextView != null))
                {
                    NavigationTitleTextView.setText(bundle.getString(Bundle_Title));
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // saveState stores the WebView's back and forward history in the same bundle that onCreate
        // later receives, which is why onCreate skips loadUrl when that bundle is non-null.
        super.onSaveInstanceState(outState);
        //save webview instance into bundle
        if (mWebView != null)
            mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate only on recreation, restoring the saved pages instead of reloading
        // the URL.
        super.onRestoreInstanceState(savedInstanceState);
        //restore webview instance from bundle
        if (mWebView != null)
            mWebView.restoreState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history while there is any, and returning false without calling
        // super keeps the activity open. With no history, the default handling takes over and
        // closes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void webViewLoadURL(final WebView webView, final String url)
    {
        // The thread only posts to the UI thread, where loadUrl runs, because WebView calls belong
        // on the UI thread. A null webView is ignored.
        new Thread() {
            public void run() {

                WebBrowserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(url);
                        }
                    }
                });
            }
        }.start();
    }

    public void displayProgressDialog()
    {
        new Thread() {
            public void run() {

                WebBrowserActivity.this.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // Any earlier dialog is dismissed first, so only one is on screen and the
                        // field tracks the newest.
                        if (WebBrowserActivity.this.mProgressDialog != null)
                            WebBrowserActivity.this.mProgressDialog.dismiss();

                        ProgressDialog dialog = ProgressDialog.show(
                                                mContext,
                                                null,
                                                Language.getString(mContext, R.string.dialog_message_loading));

                        WebBrowserActivity.this.mProgressDialog = dialog;
                    }
                });
            }
        }.start();
    }

}
