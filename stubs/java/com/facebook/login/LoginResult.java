// Stand-in for the Facebook SDK 4.x com.facebook.login.LoginResult: what a successful login hands to
// the callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken mAccessToken;

    /**
     * Token only; the SDK also passes granted and denied permissions.
     */
    public LoginResult(AccessToken accessToken)
    {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken()
    {
        return mAccessToken;
    }
}
