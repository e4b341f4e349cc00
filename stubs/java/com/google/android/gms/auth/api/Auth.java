// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth: the entry to Google
// sign-in, which never signs anyone in here.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth
{
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
