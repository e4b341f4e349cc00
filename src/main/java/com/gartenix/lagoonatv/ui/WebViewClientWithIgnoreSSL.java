/*
 * Keeps all link navigation inside the same WebView and closes the host activity when a
 * notification page reports an outcome through its title.
 */
package com.gartenix.lagoonatv.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientWithIgnoreSSL extends WebViewClient
{

    private Activity mParentActivity;

    /**
     * Stores the activity only if it is non-null; without one, onPageFinished never finishes
     * anything.
     */
    public WebViewClientWithIgnoreSSL(Activity parentActivity)
    {
        super();
        mParentActivity = null;

        if (parentActivity != null)
        {
            mParentActivity = parentActivity;
        }
    }

    /**
     * Always returns true, so the WebView never handles the request itself; the URL is reloaded
     * through loadUrl instead. A null view, request or URL cancels the navigation entirely.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        do
        {
            if (view == null)
            {
                break;
            }

            if (request == null)
            {
                break;
            }

            int sdkVersion = Build.VERSION.SDK_INT;

            Uri uri = request.getUrl();

            if (uri == null)
            {
                break;
            }

            String uriString = uri.toString();
            view.loadUrl(uriString);
        } while (false);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        // Only pages whose URL contains "wing_notify.php" are checked. Their title, compared
        // ignoring case, picks the result: the first marker finishes with RESULT_OK, the second
        // with RESULT_CANCELED, and any other title leaves the activity open.
        if (url.contains("wing_notify.php") == true)
        {
            String title = view.getTitle();
            if (title != null)
            {
                if (title.equalsIgnoreCase("======") == true)
                {
                    if (mParentActivity != null)
                    {
                        mParentActivity.setResult(Activity.RESULT_OK);
                        mParentActivity.finish();
                    }
                }
                else if (title.equalsIgnoreCase("######") == true)
                {
                    if (mParentActivity != null)
                    {
                        mParentActivity.setResult(Activity.RESULT_CANCELED);
                        mParentActivity.finish();
                    }
                }
            }
        }
    }
}
