/*
 * Shows an about screen with localized title, description and content text, the app version, and,
 * once unlocked, a UUID read from shared preferences. onCreate reads the show flag and UUID from
 * the preference file, binds the views and attaches tap and long-press handlers to the information
 * layout. Repeated taps count toward 20, and reaching 20 saves the flag and repaints the screen.
 * Both onCreate and the tap handler rely on reloadUserInterfaceObjects to fill in the version and
 * UUID text.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenix.lagoonatv.system.Language;

public class AboutActivity extends Activity {

    private Context mContext = null;

    /**
     * Saved under App_ShowAppUUID. Once true, taps are ignored and long press copies the UUID.
     * mClickCount is not saved, so it restarts at zero each time the activity is created.
     */
    private boolean mShowAppUUID = false;
    private String mAppUUID = null;
    private int mClickCount = 0;

    private TextView mNavigationTitleTextView = null;

    private ImageView mLogoImageView = null;

    private TextView mDescriptionTextView = null;

    private TextView mContextTextView = null;

    private LinearLayout mInformationLayout = null;

    private TextView mVersionTextView = null;

    private TextView mAppUUIDTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.about_activity);

        mContext = this;

        //  Get Shared preference
        SharedPreferences sharedPreference = mContext.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
        if (sharedPreference != null) {
            // When the key is missing, the flag stays false and false is written with a
            // synchronous commit, so later launches find the key.
            if (sharedPreference.contains("App_ShowAppUUID") == true)
                mShowAppUUID = sharedPreference.getBoolean("App_ShowAppUUID", false);
            else {
                //  Save it first
                SharedPreferences.Editor editor = sharedPreference.edit();
                if (editor != null) {
                    editor.putBoolean("App_ShowAppUUID", false);
                    editor.commit();
                }
            }


            // This activity only reads App_UUID and never writes it, so mAppUUID stays null when
            // the key is absent.
            if (sharedPreference.contains("App_UUID") == true)
                mAppUUID = sharedPreference.getString("App_UUID", null);
        }

        //  Set Navigation Title
        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.about_title));
        }

        //  Logo
        mLogoImageView = (ImageView)findViewById(R.id.about_activity_logo_imageview);

        //  Description
        mDescriptionTextView = (TextView)findViewById(R.id.about_activity_description_textview);
        if (mDescriptionTextView != null)
            mDescriptionTextView.setText(Language.getString(mContext, R.string.about_desciption));

        //  Content
        mContextTextView = (TextView)findViewById(R.id.about_activity_content_textview);
        if (mContextTextView != null)
            mContextTextView.setText(Language.getString(mContext, R.string.about_content_1) + "\n\n" +
                    Language.getString(mContext, R.string.about_content_2) + "\n\n" +
                    Language.getString(mContext, R.string.about_content_3) );

        //  Information
        mInformationLayout = (LinearLayout)findViewById(R.id.about_activity_inormation_layout);
        if (mInformationLayout != null) {

            mInformationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mShowAppUUID == true) {
                        return;
                    }

                    // The count is capped at 20. Taps 1 to 15 do nothing visible. Tap 16 shows "4
                    // times" and tap 19 shows "1 times". Tap 20 reaches the else branch, after
                    // which the early return blocks any further counting.
                    if (mClickCount < 20)
                        mClickCount++;

                    if (mClickCount > 15) {
                        if (mClickCount < 20) {
                            Toast toast = Toast.makeText(mContext, "To click more " + (20 - mClickCount) + " times, you will enable show UUID function.", Toast.LENGTH_SHORT);
                            if (toast != null)
                                toast.show();

                        }
                        else {
                            //  Show UUID
                            mShowAppUUID = true;

                            // Saving the flag makes later launches start with the UUID visible and
                            // taps disabled.
                            SharedPreferences sharedPreference = mContext.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
                            if (sharedPreference != null) {
                                SharedPreferences.Editor editor = sharedPreference.edit();
                                if (editor != null) {
                                    editor.putBoolean("App_ShowAppUUID", mShowAppUUID);
                                    editor.commit();
                                }

                            }

                            // Repaints at once so the UUID text appears without reopening the
                            // screen.
                            reloadUserInterfaceObjects();
                        }
                    }
                }
            });

            mInformationLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false while locked reports the long press as unhandled, so no copy
                    // or toast happens.
                    if (mShowAppUUID == false)
                        return false;

                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Copies whatever mAppUUID holds, including null when no UUID was stored.
                        ClipData clip = ClipData.newPlainText("App UUID", mAppUUID);
                        if (clip != null) {
                            clipboard.setPrimaryClip(clip);

                            Toast toast = Toast.makeText(mContext, "App UUID has been copied to the clip board.", Toast.LENGTH_SHORT);
                            if (toast != null)
                                toast.show();

                        }
                    }

                    return true;
                }
            });
        }

        //  Version information
        mVersionTextView = (TextView)findViewById(R.id.about_activity_version_textview);

        //  App UUID information
        mAppUUIDTextView = (TextView)findViewById(R.id.about_activity_appuuid_textview);

        //  Update the user interface objects
        reloadUserInterfaceObjects();
    }

    /**
     * Fills in the version line and the UUID line from current state. It is safe to call
     * repeatedly, because each call overwrites both texts.
     */
    private void reloadUserInterfaceObjects() {
        //  Object Version information
        if (mVersionTextView != null) {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                try {
                    // Flags 0 asks only for basic package data, which includes versionName and
                    // versionCode. With versionName 1.2 and versionCode 5, the line reads
                    // "<version title> 1.2 (Build 5)". Any exception is swallowed and leaves the
                    // previous text in place.
                    PackageInfo pi = packageManager.getPackageInfo(getPackageName(), 0);
                    if (pi != null) {
                        mVersionTextView.setText(Language.getString(mContext, R.string.version_title)
                                + " " + pi.versionName + " (Build " + pi.versionCode + ")");
                    }
                } catch (Exception e) {

                }
            }
        }

        //  App UUID
        if (mAppUUIDTextView != null) {
            // When hidden, setText(null) leaves the view empty.
            if (mShowAppUUID == true)
                mAppUUIDTextView.setText("UUID : " + mAppUUID);
            else
                mAppUUIDTextView.setText(null);
        }

    }
}
