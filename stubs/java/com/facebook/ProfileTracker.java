// Stand-in for the Facebook SDK 4.x com.facebook.ProfileTracker: tracks from construction and is told
// of every Profile.setCurrentProfile call.
package com.facebook;

import java.util.ArrayList;

public abstract class ProfileTracker
{
    private static final ArrayList<ProfileTracker> sTrackers = new ArrayList<ProfileTracker>();

    public ProfileTracker()
    {
        synchronized (sTrackers)
        {
            // Kept forever: the SDK's stopTracking is absent, so trackers are never removed.
            sTrackers.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void notifyTrackers(Profile oldProfile, Profile currentProfile)
    {
        ArrayList<ProfileTracker> trackers;
        synchronized (sTrackers)
        {
            trackers = new ArrayList<ProfileTracker>(sTrackers);
        }
        for (ProfileTracker tracker : trackers)
        {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
