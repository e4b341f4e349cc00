/*
 * Stores the application object and its context in static fields at startup, so code without a
 * Context can reach them.
 */
package com.gartenix.lagoonatv;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    private static MainApplication mInstance;
    public static Context gContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        gContext = this.getApplicationContext();
    }


}
