// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi. No Google
// account can sign in here, so every sign-in result is a failure.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi
{
    /**
     * The Intent is never read.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        return new GoogleSignInResult();
    }
}
