// Stand-in for the Facebook SDK 4.x com.facebook.AccessTokenTracker: tracks from construction and is
// told of every AccessToken.setCurrentAccessToken call.
package com.facebook;

import java.util.ArrayList;

public abstract class AccessTokenTracker
{
    private static final ArrayList<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker()
    {
        synchronized (sTrackers)
        {
            // Kept forever: the SDK's stopTracking is absent, so trackers are never removed.
            sTrackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken)
    {
        ArrayList<AccessTokenTracker> trackers;
        synchronized (sTrackers)
        {
            trackers = new ArrayList<AccessTokenTracker>(sTrackers);
        }
        for (AccessTokenTracker tracker : trackers)
        {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
