// Stand-in for the Facebook SDK 4.x com.facebook.FacebookSdk. There is no Facebook server to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    /**
     * Does nothing, where the SDK loads the app's settings.
     */
    public static void sdkInitialize(Context applicationContext)
    {
    }
}
