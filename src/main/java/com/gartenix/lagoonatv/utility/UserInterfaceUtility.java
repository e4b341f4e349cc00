/*
 * Static UI helpers: hit-testing a touch release, opening this app's settings page and measuring a
 * list row.
 */
package com.gartenix.lagoonatv.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

public class UserInterfaceUtility {

    /**
     * True when the release point lies within the view's own bounds, edges included. It only
     * reads the view, so it may be called off the UI thread.
     */
    public static boolean isTouchedUpInside(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Event coordinates are relative to the view, so width 100 makes x = 100 inside and x =
        // 100.5 outside.
        return (x >= 0) && (y >= 0) && (x <= view.getWidth()) && (y <= view.getHeight());
    }

    /** Opens this app's page in the system settings, where its permissions can be granted. */
    public static void startAndroidAppPermissionSettingsActivity(Context ctx, Activity activity) {
        // The package URI names the context's package; the activity only starts the intent.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static int getListViewItemMeasureHeight(Context ctx, Adapter adapter, int index) {
        // Passes straight through to Utility.getListViewItemMeasureHeight.
        return Utility.getListViewItemMeasureHeight(ctx, adapter, index);
    }
}
