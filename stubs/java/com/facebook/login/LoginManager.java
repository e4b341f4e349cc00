// Stand-in for the Facebook SDK 4.x com.facebook.login.LoginManager. There is no login screen: a login
// ends at once, as if that screen had returned to request code 64206, with RESULT_OK when a test has
// set a current access token and RESULT_CANCELED otherwise. The result reaches the registered
// CallbackManager on the main thread, after the current message.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager
{
    private static LoginManager sInstance = null;

    private CallbackManager mCallbackManager = null;

    public static synchronized LoginManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        mCallbackManager = callbackManager;
        callbackManager.registerLoginCallback(callback);
    }

    /**
     * Ignores both arguments, where the SDK starts its login activity and rejects publish
     * permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        final CallbackManager callbackManager = mCallbackManager;
        final int resultCode = (AccessToken.getCurrentAccessToken() != null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // With no registered CallbackManager, the login is dropped without any result.
        if (callbackManager != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run()
                {
                    callbackManager.onActivityResult(CallbackManager.LoginRequestCode, resultCode, null);
                }
            });
        }
    }
}
