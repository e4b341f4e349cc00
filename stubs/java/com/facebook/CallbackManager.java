// Stand-in for the Facebook SDK 4.x com.facebook.CallbackManager: hands the result of the login
// request (request code 64206) to the callback LoginManager registered on it. A RESULT_OK result
// while a current access token exists is a success with that token; anything else is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager
{
    public static final int LoginRequestCode = 64206;

    private FacebookCallback<LoginResult> mLoginCallback = null;

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback)
    {
        mLoginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != LoginRequestCode || mLoginCallback == null)
        {
            return false;
        }
        // The Intent is ignored and onError is never called; the SDK reads the login outcome,
        // errors included, from the Intent.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (resultCode == Activity.RESULT_OK && accessToken != null)
        {
            mLoginCallback.onSuccess(new LoginResult(accessToken));
        }
        else
        {
            mLoginCallback.onCancel();
        }
        return true;
    }
}
