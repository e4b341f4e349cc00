// Stand-in for the Facebook SDK 4.x com.facebook.AccessToken. Nobody is signed in: the current token
// stays null unless a test sets one with setCurrentAccessToken, which also tells the trackers.
package com.facebook;

public class AccessToken
{
    private static AccessToken sCurrentAccessToken = null;

    private final String mToken;

    public AccessToken(String token)
    {
        mToken = token;
    }

    public String getToken()
    {
        return mToken;
    }

    public static synchronized AccessToken getCurrentAccessToken()
    {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        AccessToken oldAccessToken;
        synchronized (AccessToken.class)
        {
            oldAccessToken = sCurrentAccessToken;
            sCurrentAccessToken = accessToken;
        }
        // Trackers run synchronously here, even for an equal token; the SDK broadcasts only real
        // changes.
        AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
    }
}
