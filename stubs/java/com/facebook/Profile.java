// Stand-in for the Facebook SDK 4.x com.facebook.Profile. Nobody is signed in: the current profile
// stays null unless a test sets one with setCurrentProfile, which also tells the trackers.
package com.facebook;

public class Profile
{
    private static Profile sCurrentProfile = null;

    private final String mId;
    private final String mName;

    public Profile(String id, String name)
    {
        mId = id;
        mName = name;
    }

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public static synchronized Profile getCurrentProfile()
    {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile)
    {
        Profile oldProfile;
        synchronized (Profile.class)
        {
            oldProfile = sCurrentProfile;
            sCurrentProfile = profile;
        }
        // Trackers run synchronously here, even for an equal profile; the SDK broadcasts only real
        // changes.
        ProfileTracker.notifyTrackers(oldProfile, profile);
    }
}
