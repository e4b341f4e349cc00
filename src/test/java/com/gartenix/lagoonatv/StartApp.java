/*
 * Starts the app against the server, waits for anything the main screen opens, then for the main
 * screen and any screen over it prints the class name and visible texts and saves a PNG drawn from
 * its decor view.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (mvn -B test -Pstart): launches the app as Android would, from StartupActivity,
 * and prints which activity shows with its visible texts; a PNG of it goes to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        AppRun.awaitServer();
        MainFragmentActivity main = AppRun.start(true);
        AppRun.idle(3000);
        Activity shown = main;
        // Peeking does not consume the intent; only if the main screen started something during
        // the 3 s idle is it launched and shown.
        if(org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null)
        {
            shown = AppRun.launch(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
            AppRun.idle(1000);
        }
        show("main screen", main);
        if(shown != main)
            show("over it", shown);
    }

    private static void show(String label, Activity activity) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + label + ": " + activity.getClass().getSimpleName());
        System.out.print(AppRun.texts(decor));
        // Math.max keeps both sizes at least 1, since Bitmap.createBitmap rejects a zero width or
        // height, as a decor view with no layout has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Naming the file after the activity class keeps the main screen and the one over it from
        // overwriting each other.
        String file = "target/start-" + activity.getClass().getSimpleName() + ".png";
        try(FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }
}
