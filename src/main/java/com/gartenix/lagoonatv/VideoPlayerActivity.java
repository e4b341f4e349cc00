/*
 * Plays a single video URL full screen in landscape with the screen kept on, and closes itself
 * when playback ends or fails. onCreate reads the play type and URL from the intent extras and
 * calls playVideo, which attaches its listeners to the CustomizedVideoView before giving it the
 * URI. Once the player is prepared, onPrepared attaches a MediaController and starts playback; the
 * error listener either shows a not-found dialog whose OK finishes the activity, or finishes at
 * once. The back and home keys also finish it.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.CustomizedVideoView;

public class VideoPlayerActivity extends Activity
{
    /**
     * Extra key for the play type; only PlayType_DirectPlayVideoURL is handled, and it is also the
     * value used when the key is absent.
     */
    public static final String Bundle_PlayType          = "Bundle_PlayType";
    public static final int    PlayType_DirectPlayVideoURL = 0;

    /**
     * Extra key for the URL string, which playVideo turns into a Uri with Uri.parse.
     */
    public static final String Bundle_DirectPlayVideoURL = "Bundle_DirectPlayVideoURL";

    private Context            mContext                = null;

    private int                mPlayType               = PlayType_DirectPlayVideoURL;

    private String             mPlayVideoURL           = null;
    private static ProgressDialog mProgressDialog;

    private CustomizedVideoView mVideoView = null;
    private MediaController    mPlayerMediaController = null;
    private MediaPlayer        mPlayerMediaPlayer     = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.mContext = this;

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Landscape is requested before the layout is set; if the current configuration is not yet
        // landscape, the check below skips reading the extras, so nothing is loaded in this
        // instance.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.videoplayeractivity_landscape);

        this.mVideoView = (CustomizedVideoView) findViewById(R.id.videoplayeractivity_content_videoview);

        String tmpURLString = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Intent tmpIntent = getIntent();
            if (tmpIntent != null)
            {
                Bundle tmpExtras = tmpIntent.getExtras();
                if (tmpExtras != null)
                {
                    // A missing play type defaults to 0, the direct-URL type; any other value
                    // falls to the empty default branch and nothing plays.
                    this.mPlayType = tmpExtras.getInt(Bundle_PlayType, PlayType_DirectPlayVideoURL);

                    switch (this.mPlayType)
                    {
                        case PlayType_DirectPlayVideoURL:
                            {
                                this.mPlayVideoURL = tmpExtras.getString(Bundle_DirectPlayVideoURL);
                                // A null URL loads nothing and leaves the activity open with an
                                // empty video view.
                                if (this.mPlayVideoURL != null)
                                {
                                    tmpURLString = this.mPlayVideoURL;
                                    playVideo(tmpURLString);
                                }

                                break;
                            }
                        default:
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        switch(keyCode)
        {
            // Both keys finish the activity and are still passed on to super, so the default key
            // handling also runs.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default: break;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
    }

    /**
     * All listeners are set before setVideoURI, because giving the URI starts preparation and
     * onPrepared may fire after it. A play type other than the direct-URL type clears the URL, so
     * no listener or URI is set.
     */
    private void playVideo(String urlString)
    {
        try
        {
            if (this.mPlayType != PlayType_DirectPlayVideoURL)
            {
                urlString = null;
            }

            if ((urlString != null) && (this.mVideoView != null))
            {
                this.mPlayerMediaController = new MediaController(this);
                if (this.mPlayerMediaController != null)
                {
                    this.mPlayerMediaController.setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus)
                        {
                        }
                    });

                    this.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer)
                        {
                            mPlayerMediaPlayer = mediaPlayer;

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Dismissed on the UI thread, and only if a dialog is held in
                                    // the shared static field.
                                    if (mProgressDialog != null)
                                    {
                                        mProgressDialog.dismiss();
                                        mProgressDialog = null;
                                    }
                                }
                            });

                            // The controller is anchored and attached only after preparation, then
                            // given focus so its controls respond to keys before playback begins.
                            mPlayerMediaController.setAnchorView(mVideoView);
                            mPlayerMediaController.setMediaPlayer(mVideoView);
                            mVideoView.setMediaController(mPlayerMediaController);
                            mPlayerMediaController.requestFocus();
                            mVideoView.start();
                        }
                    });
                    this.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        public void onCompletion(MediaPlayer mp)
                        {
                            if (mp.getDuration() > 0)
                            {
                                mp.seekTo(0);
                            }
                        }
                    });
                    this.mVideoView.setOnGenericMotionListener(new View.OnGenericMotionListener()
                    {
                        @Override
                        public boolean onGenericMotion(View v,MotionEvent event)
                        {
                            return false;
                        }
                    });
                    this.mVideoView.setOnHoverListener(new View.OnHoverListener()
                    {
                        @Override
                        public boolean onHover(View view,MotionEvent motionEvent)
                        {
                            return false;
                        }
                    });
                    this.mVideoView.setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange(View v,boolean hasFocus)
                        {
                        }
                    });
                    this.mVideoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
                    {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility)
                        {
                        }
                    });
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener; the response itself is posted to the UI
                    // thread.
                    this.mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
                    {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    switch (what)
                                    {
                                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                            {
                                                // An IO failure reported under MEDIA_ERROR_UNKNOWN
                                                // shows the not-found dialog, whose OK closes the
                                                // activity; any other what or extra value finishes
                                                // the activity immediately.
                                                switch (extra)
                                                {
                                                    case MediaPlayer.MEDIA_ERROR_IO:
                                                        {
                                                            displayVideoNotFoundAlertDialog();
                                                            break;
                                                        }

                                                    default:
                                                        {
                                                            finish();
                                                            break;
                                                        }
                                                }
                                                break;
                                            }

                                        default:
                                            {
                                                finish();
                                                break;
                                            }
                                    }
                                }
                            });
                            return true;
                        }
                    });
                    // Reaching the end of the stream closes the player.
                    this.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            finish();
                        }
                    });
                }

                this.mVideoView.setVideoURI(Uri.parse(urlString));
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * OK finishes the activity and no other button is offered; it is shown from the error listener
     * on the UI thread.
     */
    private void displayVideoNotFoundAlertDialog()
    {
        AlertDialog.Builder tmpAlertDialogBuilder = new AlertDialog.Builder(mContext);

        tmpAlertDialogBuilder.setTitle(Language.getString(mContext,R.string.dialog_title_error));
        tmpAlertDialogBuilder.setMessage(Language.getString(mContext,R.string.dialog_message_filenotfound));
        tmpAlertDialogBuilder.setPositiveButton(Language.getString(mContext,R.string.action_ok),new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface,int i)
            {
                finish();
            }
        });

        AlertDialog tmpAlertDialog = tmpAlertDialogBuilder.create();

        if (tmpAlertDialog != null)
        {
            tmpAlertDialog.show();
        }
    }
}
