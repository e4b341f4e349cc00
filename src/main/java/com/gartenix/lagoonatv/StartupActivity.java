/*
 * Shows the startup screen and plays a sound from the app's assets. After a two-second timer it
 * either opens MainFragmentActivity or first requests the permissions collected from
 * ContactService, PhoneService and SystemSettings. onCreate restores the saved language, registers
 * those permissions with PermissionRequester, and starts the sound and the timer. The timer task
 * cancels its timer and calls initialization on the timer thread. The main screen is then started
 * directly when everything is granted, or from onRequestPermissionsResult once the user has
 * answered, and starting it also finishes this activity.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.eltano.core.ContactService;
import com.eltano.phone.PhoneService;
import com.eltano.support.PermissionRequester;
import com.gartenix.lagoonatv.data.UserDefaults;
import com.gartenix.lagoonatv.settings.SystemSettings;
import com.gartenix.lagoonatv.system.Language;

import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends Activity
{
    private static final int Action_RequestPermission = 101;

    private Context mContext = null;
    private PermissionRequester mPermissionRequester = null;

    private Timer mSwitchTimer = null;
    private boolean mIsInitialized = false;

    //Service Mode
    private ServiceWaitThread mThread;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before anything else. permitAll stops StrictMode from flagging disk or network work
        // on the main thread, such as the asset read in playStartupSound.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        // A stored "Language_ID" is applied before any layout is set; when none is stored, the
        // language is left as Language already has it.
        Integer languageIDFromDB = UserDefaults.getInteger(mContext, "Language_ID");
        if(languageIDFromDB != null)
        {
            Language.setLanguage(mContext, languageIDFromDB);
        }

        mPermissionRequester = new PermissionRequester(this);
        if(mPermissionRequester != null)
        {
            mPermissionRequester.setActivity(this);

            mPermissionRequester.insertRequestPermissions(ContactService.RequiredPermissions);
            mPermissionRequester.insertRequestPermissions(PhoneService.RequiredPermissions);
            mPermissionRequester.insertRequestPermissions(SystemSettings.RequiredPermissions);
        }

        //Intial User Interface
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.startupactivity);

        //Artworks Animation Timer
        playStartupSound();
        initialAnimationTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For the back key this returns false without calling super, so Activity's default back
        // handling does not run and back does not leave the startup screen. Other keys behave
        // normally.
        if(keyCode  == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initialAnimationTimer()
    {
        mSwitchTimer = new Timer(true);
        if(mSwitchTimer != null)
        {
            // The task first runs after 2000 ms. The 2000 ms period never takes effect, because
            // the task cancels the timer on its first run.
            mSwitchTimer.schedule(new StartupActivityTimerTask(), 2000, 2000);
        }
    }

    /**
     * Runs on the timer's thread, not the UI thread.
     */
    private void initialization()
    {
        mIsInitialized = true;

        if(mPermissionRequester != null)
        {
            if(mPermissionRequester.isAllPermissionGranted())
            {
                startMainFragmentActivity();
            }
            else
            {
                mPermissionRequester.requestPermissions(Action_RequestPermission);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case Action_RequestPermission:
            {
                // Any answer to request 101 leads to the main screen, whether or not the
                // permissions were granted.
                startMainFragmentActivity();
            }
        }
    }

    private void startMainFragmentActivity()
    {
        Intent mainActivityIntent = new Intent();
        mainActivityIntent.setClass(this, MainFragmentActivity.class);
        startActivity(mainActivityIntent);
        // Finishing removes the startup screen from the back stack.
        finish();
    }

    /*     Service Runnable           */
    private class ServiceWaitThread extends Thread
    {
        @Override
        public void run()
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onServiceReady();
                }
            });
            mThread = null;
        }
    }

    protected void onServiceReady()
    {
        Log.e("","onServiceReady");
        Class activityClass = MainFragmentActivity.class;
        mHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    Intent nextIntent = new Intent()
                            .setClass(StartupActivity.this, activityClass)
                            .setData(getIntent().getData());

                    startActivity(nextIntent);

                    finish();
                }
            }, 1000);
    }

    private class StartupActivityTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            if(mSwitchTimer != null)
            {
                mSwitchTimer.cancel();
                mSwitchTimer = null;
            }

            initialization();
        }
    }

    private void playStartupSound()
    {
        if(mContext == null)
            return;

        AssetManager assetManager = mContext.getAssets();
        if(assetManager == null)
            return;

        try
        {
            // Opens the asset as a descriptor with an offset and length, because an asset sits
            // inside the package file. prepare is synchronous, so playback starts before onCreate
            // continues. A missing asset or a player error is printed, and startup continues
            // without sound.
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd("startup.mp3");
            if(assetFileDescriptor != null)
            {
                MediaPlayer mediaPlayer = new MediaPlayer();

                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());

                mediaPlayer.prepare();
                mediaPlayer.start();

                assetFileDescriptor.close();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
