// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: the base of the service
// told when the push token changes. There is no push server, so it is told only when something calls
// onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
    public void onTokenRefresh()
    {
    }

    @Override public IBinder onBind(Intent intent)
    {
        return null;
    }
}
