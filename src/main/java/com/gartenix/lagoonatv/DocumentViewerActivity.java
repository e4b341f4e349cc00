/*
 * Sets up a screen without a window title, its navigation title taken from the account_topup
 * string, and keeps a reference to the layout's WebView. onCreate loads no content into that
 * WebView.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;

public class DocumentViewerActivity extends Activity
{
    public static final int Action_SelectProduct = 101;

    private static final int Action_DisplayTopUpPointsCardActivity = 1001;

    private Context mContext = null;

    private TextView mNavigationTitleTextView = null;

    private WebView mContentWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needs to run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.document_viewer_activity);

        mContext = this;

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);

        if( mNavigationTitleTextView != null )
        {
             mNavigationTitleTextView.setText(Language.getString(mContext, R.string.account_topup));
        }

        mContentWebView = (WebView)findViewById(R.id.document_viewer_activity_content_webview);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
