/*
 * Shows one question in detail. onCreate reads the JSON string passed under
 * Bundle_ContentJSONObjectString, parses it, and fills the title and body text views from its
 * "title" and "content" strings.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;

import org.json.JSONObject;

public class FrequentlyAskedQuestionsContentActivity extends Activity{
    /**
     * Bundle key shared with the list screen, which writes the serialized question object under
     * it.
     */
    public static final String Bundle_ContentJSONObjectString = "Bundle_ContentJSONObjectString";

    private Context mContext = null;

    private JSONObject mContentJSONObject = null;
    private TextView mNavigationTitleTextView = null;
    private TextView mTitleTextView = null;
    private TextView mContentTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frequentlyaskedquestionscontentactivity);

        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(FrequentlyAskedQuestionsContentActivity.Bundle_ContentJSONObjectString)) {
                    String contentString = bundle.getString(FrequentlyAskedQuestionsContentActivity.Bundle_ContentJSONObjectString);
                    try {
                        // A missing or unparsable string leaves mContentJSONObject null, so
                        // neither text view is set.
                        this.mContentJSONObject = new JSONObject(contentString);
                    } catch (Exception localException) {
                    }
                }
            }
        }

        this.mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);
        if (this.mNavigationTitleTextView != null) {
            this.mNavigationTitleTextView.setText(Language.getString(mContext, R.string.menu_frequentlyaskedquestions));
        }

        this.mTitleTextView = findViewById(R.id.frequentlyaskedquestionscontentactivity_content_title_textview);
        if (this.mTitleTextView != null) {
            // Each field is checked on its own, so an object with only "content" still fills the
            // body and leaves the title unset.
            if (this.mContentJSONObject != null && this.mContentJSONObject.has("title")) {
                try {
                    this.mTitleTextView.setText(this.mContentJSONObject.getString("title") );
                } catch (Exception localException) {
                }
            }
        }

        this.mContentTextView = findViewById(R.id.frequentlyaskedquestionscontentactivity_content_content_textview);
        if (this.mContentTextView != null) {
            if (this.mContentJSONObject != null && this.mContentJSONObject.has("content")) {
                try {
                    this.mContentTextView.setText(this.mContentJSONObject.getString("content") );
                } catch (Exception localException) {
                }
            }
        }
    }
}
