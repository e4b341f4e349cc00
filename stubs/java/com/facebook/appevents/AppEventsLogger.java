// Stand-in for the Facebook SDK 4.x com.facebook.appevents.AppEventsLogger. No events are sent
// anywhere, so activating the app does nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger
{
    public static void activateApp(Context context)
    {
    }
}
