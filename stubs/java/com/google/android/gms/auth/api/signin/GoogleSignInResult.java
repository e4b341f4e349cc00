// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInResult: the
// result of a sign-in, which never succeeds here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult
{
    public boolean isSuccess()
    {
        return false;
    }
}
