/*
 * Hosts a WebView that signs in to a learning portal in two passes and then shows its content.
 * onCreate configures the WebView, hides it behind a loading dialog and loads the authorize
 * endpoint, adding a device-id header when one is stored. After each page of that first pass,
 * injected JavaScript passes the page markup to processHTML, which pulls a token out of a JSON
 * body and calls displayContentPageWithSSOToken. That method swaps the WebView client, reloads the
 * endpoint with the token, and shows the view once the page finishes. A chrome client handles
 * full-screen video, new windows and prompts, and the back key first closes a custom view, then
 * walks back through history.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LifeOnlineEducationWebBrowserActivity extends Activity {
    private Context mContext;
    private TextView mNavigationTitleTextView;
    private WebView mWebView;
    /**
     * True while the login dialog is on screen; the auth callback then answers nothing, and either
     * dialog button sets it back to false.
     */
    private boolean mLoginDialogIsShow;

    // Screen cover, that will be a holder of custom view
    private View mWebChromeClientCustomView;
    /**
     * Black frame added to the decor view while a custom view is showing, and null otherwise.
     */
    private LifeOnlineEducationWebBrowserActivity.FullscreenHolder mWebChromeClientCustomViewFullScreenHolder;
    /**
     * Shared match-parent parameters, used both for the custom view inside the holder and for the
     * holder inside the decor view.
     */
    private static final FrameLayout.LayoutParams Cover_ScreenParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // In order to keep a reference to the custom view callback & hide it later
    private WebChromeClient.CustomViewCallback mWebChromeClientCustomViewCallback;
    /**
     * Shown in onCreate and dismissed only when a page finishes after the token reload, so it
     * covers the whole sign-in pass.
     */
    private ProgressDialog mProgressDialog;

    public LifeOnlineEducationWebBrowserActivity() {
        super();
        mContext = null;
        mNavigationTitleTextView = null;
        mWebView = null;
        mLoginDialogIsShow = false;
        mWebChromeClientCustomView = null;
        mWebChromeClientCustomViewFullScreenHolder = null;
        mWebChromeClientCustomViewCallback = null;
        mProgressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_online_education_web_browser_activity);

        // Set the context.
        mContext = this;

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if(null != mNavigationTitleTextView) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.app_name));
        }

        mWebView = (WebView) findViewById(R.id.life_online_education_web_browser_activity_content_webview);
        if(null != mWebView) {
            // Stays invisible through the sign-in pass so the raw token page is never seen; it
            // becomes visible when the token reload finishes or a custom view is hidden.
            mWebView.setVisibility(View.INVISIBLE);

            WebSettings webViewSettings = mWebView.getSettings();
            if(null != webViewSettings) {
                webViewSettings.setLoadWithOverviewMode(true);
                webViewSettings.setMediaPlaybackRequiresUserGesture(true);
                webViewSettings.setAllowContentAccess(true);
                webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                webViewSettings.setAllowFileAccess(true);
                webViewSettings.setAppCacheEnabled(true);
                webViewSettings.setUseWideViewPort(true);
                webViewSettings.setDomStorageEnabled(true);
                // LOAD_NO_CACHE sends every load to the network, so the authorize endpoint is
                // fetched fresh each time.
                webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webViewSettings.setSupportZoom(true);
                webViewSettings.setJavaScriptEnabled(true);
                webViewSettings.setDatabaseEnabled(true);
                webViewSettings.setDomStorageEnabled(true); // HTML5 (DOM Storage)
                webViewSettings.setAppCacheEnabled(true); // HTML5 (AppCache)//cahe dir

                // Multiple-window support plus automatic window opening routes window.open calls
                // to onCreateWindow below.
                webViewSettings.setSupportMultipleWindows(true);
                webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            }

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public View getVideoLoadingProgressView() {
                    // Returns an empty match-parent frame as the placeholder while a video
                    // prepares.
                    FrameLayout lFrameLayout = new FrameLayout(LifeOnlineEducationWebBrowserActivity.this);
                    lFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    return lFrameLayout;
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                    Log.e("R", "onShowCustomView");

                    // On for the video playback.
                    LifeOnlineEducationWebBrowserActivity.this.showWebChromeClientCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    Log.e("R", "onHideCustomView");

                    // On for the video playback.
                    LifeOnlineEducationWebBrowserActivity.this.hideWebChromeClientCustomView();
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    // Builds a child WebView for a window.open request; its settings mirror the
                    // main view's, with built-in zoom controls added.
                    WebView newWebView = new WebView(LifeOnlineEducationWebBrowserActivity.this);
                    if(null != newWebView) {
                        WebSettings newWebViewSettings = newWebView.getSettings();
                        if(null != newWebViewSettings) {
                            newWebViewSettings.setJavaScriptEnabled(true);
                            newWebViewSettings.setSupportZoom(true);
                            newWebViewSettings.setBuiltInZoomControls(true);
                            newWebViewSettings.setSupportMultipleWindows(true);

                            newWebViewSettings.setMediaPlaybackRequiresUserGesture(true);
                            newWebViewSettings.setAllowContentAccess(true);
                            newWebViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            newWebViewSettings.setAllowFileAccess(true);
                            newWebViewSettings.setAppCacheEnabled(true);
                            newWebViewSettings.setUseWideViewPort(true);
                            newWebViewSettings.setDomStorageEnabled(true);
                            newWebViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                            newWebViewSettings.setJavaScriptEnabled(true);
                            newWebViewSettings.setDatabaseEnabled(true);
                            newWebViewSettings.setDomStorageEnabled(true); // HTML5 (DOM Storage)
                            newWebViewSettings.setAppCacheEnabled(true); // HTML5 (AppCache)//cahe dir

                            // New for window.open
                            newWebViewSettings.setSupportMultipleWindows(true);
                            newWebViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        }

                        // The child is attached as a subview of the WebView that asked for the
                        // window.
                        view.addView(newWebView);

                        // The transport in resultMsg is how WebView learns which view hosts the
                        // new window; sending the message lets the pending load go into
                        // newWebView.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        if(null != transport) {
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                        }

                        // Every link the child follows is loaded inside the child itself rather
                        // than handed to another app.
                        newWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }

                    // Returning true reports that a window was created, even when the transport
                    // was null.
                    return true;
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, final JsPromptResult result) {
                    // Replaces the default JavaScript prompt with a dialog built from
                    // webview_prompt_dialog, showing the page's message and prefilled with its
                    // default value.
                    final View promptView = View.inflate(LifeOnlineEducationWebBrowserActivity.this, R.layout.webview_prompt_dialog, null);
                    TextView messageTextView = (TextView)promptView.findViewById(R.id.webview_prompt_dialog_message_text);
                    messageTextView.setText(message);

                    EditText inputEditText = (EditText)promptView.findViewById(R.id.webview_prompt_dialog_input_field);
                    inputEditText.setText(defaultValue);

                    AlertDialog.Builder promptAlertDialog = new AlertDialog.Builder(mContext);
                    promptAlertDialog.setTitle("Prompt");
                    promptAlertDialog.setView(promptView);

                    // Each way out of the dialog settles result once: OK confirms the typed text,
                    // while Cancel and dismissal both cancel, so the page's prompt() call gets an
                    // answer.
                    promptAlertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int whichButton) {
                            EditText inputEditText = (EditText)promptView.findViewById(R.id.webview_prompt_dialog_input_field);
                            String enteredText = inputEditText.getText().toString();
                            result.confirm(enteredText);
                        }
                    });
                    promptAlertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int whichButton) {
                            result.cancel();
                        }
                    });

                    promptAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dlg) {
                            result.cancel();
                        }
                    });

                    promptAlertDialog.create().show();

                    // True tells WebView this prompt is handled here and its own dialog must not
                    // appear.
                    return true;
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    if(!mLoginDialogIsShow) {
                        // Answer the HTTP auth challenge from the portal host with the built-in credentials.
                        if("learning-portal.example".equals(host)) {
                            handler.proceed("YOUR_API_USERNAME", "YOUR_API_PASSWORD");
                        } else {
                            // Any other host is refused outright, so the built-in credentials go
                            // only to the portal host.
                            handler.cancel();
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation stays inside this WebView; returning true stops WebView's
                    // own handling after the explicit loadUrl.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    error.getCertificate();
                    // The default handler cancels the load, so the dialog that follows only
                    // informs the user; its single button cancels again, and it cannot be
                    // dismissed with back.
                    super.onReceivedSslError(view, handler, error);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(Language.getString(mContext, R.string.dialog_title_errorsslcertificate));
                    builder.setMessage(Language.getString(mContext, R.string.dialog_message_unabletoverifysslcertificate));
                    builder.setCancelable(false);

                    // 按钮.
                    builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    if(null != dialog) {
                        dialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Call JS to get the content of the "document.getElementsByTagName('html')[0].innerHTML"
                    // to the html process method via "javascript:window.HTMLOUT.processHTML(***)".
                    // Note: The the method can not return as the common way.
                    LifeOnlineEducationWebBrowserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The markup is wrapped in <head>…</head> so processHTML can find the
                            // fixed opening and closing strings it searches for.
                            mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                            // Opening and closing the document straight away blanks the page, so
                            // the token text does not stay on screen.
                            mWebView.loadUrl("javascript:document.open();document.close();");
                        }
                    });
                }
            });

            // Stays null when no App_UUID is stored, in which case the first load goes out with no
            // extra header.
            Map<String, String> additionalHttpHeaders = null;
            SharedPreferences lagoonaTVSharedPreferences = getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
            if(null != lagoonaTVSharedPreferences) {
                if(true == lagoonaTVSharedPreferences.contains("App_UUID")) {
                    String deviceId = lagoonaTVSharedPreferences.getString("App_UUID", null);
                    if(null != deviceId) {
                        additionalHttpHeaders = new HashMap<String, String>();
                        if(null != additionalHttpHeaders) {
                            additionalHttpHeaders.put("device-id", deviceId);
                        }
                    }
                }
            }

            // Registered before the first load so the injected call in onPageFinished can reach
            // processHTML; displayContentPageWithSSOToken removes it once a token is found.
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
            // Only this first request carries the device-id header; the token reload later sends
            // none.
            mWebView.loadUrl("https://learning-portal.example/api/iframe/authorize", additionalHttpHeaders);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("R", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
 	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a full-screen custom view, then steps back through page history;
        // returning without calling super skips the default back handling in those cases.
        if(KeyEvent.KEYCODE_BACK == keyCode ) {
            if(null != mWebChromeClientCustomView) {
                hideWebChromeClientCustomView();
                return false;
            }

            if(null != mWebView) {
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                    if(false == mWebView.canGoBack()) { // If the webview can't go back, then close the activity.
                        finish();
                    }
                    // finish() runs as soon as history is used up, so with history A then B, back
                    // from B goes to A and closes the activity in the same press.
                    return false;
                }
            }
        }

        // Other keys, and back with nothing to unwind, fall through to the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For video playing full screen.
     * @param view
     * @param callback
     */
    private void showWebChromeClientCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time: a second request is refused at once by
        // reporting it hidden through its own callback.
        if(null != mWebChromeClientCustomView) {
            callback.onCustomViewHidden();
            return;
        }

        // Assumes the decor view is a FrameLayout; the holder is laid over the whole window, above
        // the activity's own layout.
        FrameLayout decorView = (FrameLayout) this.getWindow().getDecorView();
        if(null != decorView) {
            mWebChromeClientCustomViewFullScreenHolder = new LifeOnlineEducationWebBrowserActivity.FullscreenHolder(this);

            if(null != mWebChromeClientCustomViewFullScreenHolder) {
                mWebChromeClientCustomViewFullScreenHolder.addView(view, Cover_ScreenParameters);
                decorView.addView(mWebChromeClientCustomViewFullScreenHolder, Cover_ScreenParameters);
            }
        }

        // Stored even if the decor view was null, so hide and the back key still see a custom view
        // in progress.
        mWebChromeClientCustomView = view;
        mWebChromeClientCustomViewCallback = callback;

        // Full screen and sensor landscape are undone in hideWebChromeClientCustomView, which
        // restores the status bar and portrait.
        setStatusBarVisibility(false);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * For video playing full screen.
     */
    private void hideWebChromeClientCustomView() {
        // The early return makes repeated hide calls, from the back key and from onHideCustomView,
        // a no-op after the first.
        if(null == mWebChromeClientCustomView) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decorView = (FrameLayout) this.getWindow().getDecorView();

        if(null != decorView) {
            // Removing the holder takes the video view with it; the callback then tells WebView
            // the custom view is gone.
            decorView.removeView(mWebChromeClientCustomViewFullScreenHolder);
            mWebChromeClientCustomViewFullScreenHolder = null;
            mWebChromeClientCustomView = null;

            if(null != mWebChromeClientCustomViewCallback) {
                mWebChromeClientCustomViewCallback.onCustomViewHidden();
            }
        }

        if(null != mWebView) {
            // Making the WebView visible here also shows it if a video is closed before the token
            // reload has finished.
            mWebView.setVisibility(View.VISIBLE);
        }

        // Orientation is forced to portrait, not put back to whatever it was before the video.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Black backdrop for the custom view; onTouchEvent consumes every touch that reaches it, so
     * touches do not pass through to the WebView beneath.
     */
    private static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
       }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Asks for HTTP auth credentials in a non-cancelable dialog with prefilled fields and answers
     * handler with whatever the fields hold; Cancel closes the activity instead.
     */
    private void displayUserLoginAlertDialog(final HttpAuthHandler handler) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.action_login));
        builder.setMessage(R.string.dialog_message_needtologin);
        builder.setCancelable(false);

        final LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // UserName.
        final EditText userNameEditText = new EditText(mContext);
        if(null != userNameEditText) {
            userNameEditText.setHint(mContext.getString(R.string.account_title));
            userNameEditText.setText("YOUR_API_USERNAME");
            userNameEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linearLayout.addView(userNameEditText);
        }

        // Password.
        final EditText passwordEditText = new EditText(mContext);
        if(null != passwordEditText) {
            passwordEditText.setHint(mContext.getString(R.string.hint_enteryourpassword));
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // Display the "*" for the password.
            passwordEditText.setText("YOUR_API_PASSWORD");
            passwordEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linearLayout.addView(passwordEditText);
        }

        builder.setView(linearLayout);

        // 按钮.
        builder.setPositiveButton(mContext.getString(R.string.action_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Authorize.
                handler.proceed(userNameEditText.getText().toString(), passwordEditText.getText().toString());
                // Reset after answering so later auth requests go back to the host check.
                mLoginDialogIsShow = false;
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close the activity directly, if user don't want to login.
                finish();
                mLoginDialogIsShow = false;
            }
        });

        final AlertDialog dialog = builder.create();
        if(null != dialog) {
            dialog.show();
            // Set only after show() so the flag matches a dialog that is actually on screen.
            mLoginDialogIsShow = true;
        }
    }

    private class MyJavaScriptInterface {
        // 'html' is the entire HTML of the current page.
        @JavascriptInterface
        public void processHTML(String html) {

            Log.e("R", "MyJavaScriptInterface process");
            String token = null;
            if (html != null) {
                // Matches the markup of a page whose body is a single pre element, once the
                // injected <head> wrapper is added in front of the page's innerHTML.
                String searchString = "<head><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">";
                int tokenIndexAtHTML = html.indexOf(searchString);
                String jsonString = null;
                if (tokenIndexAtHTML != -1) {
                    jsonString = html.substring(tokenIndexAtHTML);
                }

                int tokenLengthAtSearchString = 0;
                if (jsonString != null) {
                    // This offset is measured within jsonString, which starts at tokenIndexAtHTML,
                    // so adding the two gives the closing tags' position in html.
                    tokenLengthAtSearchString = jsonString.indexOf("</pre></body></head>");
                }

                if (tokenIndexAtHTML != -1 && tokenLengthAtSearchString != -1) {
                    // Example: for html of the search string, then {"token":"t"}, then
                    // </pre></body></head>, the start index is 0 and the slice is exactly
                    // {"token":"t"}.
                    String token1 = html.substring(tokenIndexAtHTML+searchString.length(),  tokenIndexAtHTML+tokenLengthAtSearchString);
                    if(null != token1) {
                        try {
                            // Malformed JSON or a missing token key leaves token null, which
                            // closes the activity below.
                            JSONObject tokenJSON = new JSONObject(token1);
                            if (tokenJSON.has("token")) {
                                token = tokenJSON.getString("token");
                                if (token != null) {
                                    // Remove the javascript interface after success login.
                                    try {
                                        // An exception here is swallowed, but token is already
                                        // set, so the activity stays open.
                                        displayContentPageWithSSOToken(token);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // Runs after every first-pass page, so any page without a token ends the activity.
            if (token == null) {
                finish(); // Close the activity if don't have the token after login.
            }
        }
    }

    /**
     * Moves to the UI thread through post, because processHTML runs on a background thread and the
     * WebView must be driven from its own thread.
     */
    private void displayContentPageWithSSOToken(final String ssoToken) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if(null != mWebView) {
                    // Removing HTMLOUT and replacing the client means later pages are neither
                    // scraped nor blanked.
                    mWebView.removeJavascriptInterface("HTMLOUT");
                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                            error.getCertificate();
                            // SSL errors behave as in the first pass: the load is cancelled and a
                            // notice is shown.
                            super.onReceivedSslError(view, handler, error);

                            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(Language.getString(mContext, R.string.dialog_title_errorsslcertificate));
                            builder.setMessage(Language.getString(mContext, R.string.dialog_message_unabletoverifysslcertificate));
                            builder.setCancelable(false);

                            // 按钮.
                            builder.setNegativeButton(Language.getString(mContext, R.string.action_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                            final AlertDialog dialog = builder.create();
                            if(null != dialog) {
                                dialog.show();
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            LifeOnlineEducationWebBrowserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // First point where the WebView is shown and the loading
                                    // dialog closed; the null check and reset make later page
                                    // finishes skip the dialog.
                                    mWebView.setVisibility(View.VISIBLE);
                                    if(null != mProgressDialog) {
                                        mProgressDialog.dismiss();
                                        mProgressDialog = null;
                                    }
                                }
                            });
                        }
                    });
                    // The token goes as a query parameter on the same endpoint, with no device-id
                    // header.
                    mWebView.loadUrl("https://learning-portal.example/api/iframe/authorize?token=" + ssoToken);
                }
            }
        });
    }

    /**
     * 设置全屏
     * @param status
     */
    private void setStatusBarVisibility(boolean status) {
        Window window = getWindow();
        if(null != window) {
            // true clears FLAG_FULLSCREEN to show the status bar; false sets it to hide it.
            if(status == true) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
