// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId. Tokens come from the push
// server, and there is none, so no token is ever issued.
package com.google.firebase.iid;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance()
    {
        return sInstance;
    }

    public String getToken()
    {
        return null;
    }
}
