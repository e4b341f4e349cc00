/*
 * Drives the app from tests the way Android and a user would, on top of Robolectric. start builds
 * the startup screen, answers its permission request and follows the started intents into the main
 * screen, while nextStarted, follow and launch turn each started intent into a running activity.
 * Every wait goes through idleUntil or idle, which alternate idling the main looper with short
 * real sleeps so that replies arriving on network threads get posted and handled. registerUser,
 * data and fund call the app's own request methods and block on their callbacks, and control and
 * smsCode talk to the server over HTTP and through its log file. reset has to run before each test
 * because static state survives between tests in one JVM.
 */
package com.gartenix.lagoonatv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the host does for the app in the tests and the start command: launching activities the app
 * starts, answering permission requests, idling the main looper while replies arrive, touching
 * views, and the test's own calls to the replacement server (stubs/server).
 */
public final class AppRun
{
    /**
     * Only static helpers, so no instances.
     */
    private AppRun() {}

    /**
     * Forgets the app's singletons and the stand-ins' state that an earlier test of the same JVM
     * left, as a new process would (their timers are stopped first).
     */
    public static void reset()
    {
        // Class.forName throws for any name not on the test classpath, and the catch below turns
        // that into an AssertionError, so every listed class must be present.
        String[] classes = { "com.eltano.core.AccountManager", "com.eltano.phone.PhoneService", "com.eltano.phone.RecentService",
                "com.eltano.core.ContactService", "com.eltano.core.LagoonaTVService", "com.gartenix.lagoonatv.system.Language",
                "com.gartenix.lagoonatv.MainFragmentActivity", "com.gartenix.lagoonatv.LoginActivity",
                "com.facebook.AccessToken", "com.facebook.Profile", "org.linphone.core.LinphoneCore",
                "com.facebook.AccessTokenTracker", "com.facebook.ProfileTracker" };
        try
        {
            for(String name : classes)
            {
                // getDeclaredFields returns only the fields this class declares itself, so
                // inherited statics are not touched.
                for(Field field : Class.forName(name).getDeclaredFields())
                {
                    // Instance fields are skipped, and so are primitive statics because only
                    // references can be set to null.
                    if(!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive())
                        continue;
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // A collection is emptied in place even when its field is final, so a final
                    // registry still starts the next test empty.
                    if(value instanceof Collection)
                        ((Collection<?>) value).clear();
                    // A final field cannot be reassigned, so once its collection is cleared
                    // nothing more is done with it; a null field has nothing inside to inspect.
                    if(value == null || Modifier.isFinal(field.getModifiers()))
                        continue;
                    // Any Timer the object holds directly is cancelled before the reference is
                    // dropped; otherwise its thread would keep running tasks against the next
                    // test's state.
                    for(Field inner : value.getClass().getDeclaredFields())
                    {
                        if(inner.getType() == Timer.class)
                        {
                            inner.setAccessible(true);
                            Timer timer = (Timer) inner.get(value);
                            if(timer != null)
                                timer.cancel();
                        }
                    }
                    // With the field null, the next access goes through whatever creation path the
                    // class has, as it would in a new process.
                    field.set(null, null);
                }
            }
        }
        catch (Exception e)
        {
            // Any reflective failure aborts the test instead of letting it run on partly reset
            // state.
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; fails after the given time. */
    public static void idleUntil(String what, long millis, BooleanSupplier condition)
    {
        // Wall-clock time is used because the condition usually waits on network threads, which
        // the looper's own clock does not drive.
        long end = System.currentTimeMillis() + millis;
        while(!condition.getAsBoolean())
        {
            // The condition is tested before the deadline, so one that already holds passes even
            // with millis 0.
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            // The sleep gives background threads time to run and post their results. The interrupt
            // is rethrown unchecked so callers need no throws clause.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A last idle runs whatever the satisfying event posted, such as view updates queued by a
        // reply callback.
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper for about the given time. */
    public static void idle(long millis)
    {
        // There is no condition here; with millis 0 or less the loop does not run at all.
        long end = System.currentTimeMillis() + millis;
        while(System.currentTimeMillis() < end)
        {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The next intent the activity started, waiting for it. */
    public static Intent nextStarted(Activity activity, long millis)
    {
        // A one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals. Each poll takes the intent off the shadow's queue, so a given
        // start is returned only once.
        final Intent[] found = new Intent[1];
        idleUntil("an activity started by " + activity.getClass().getSimpleName(), millis,
                () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Launches the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent)
    {
        try
        {
            // The intent must name an explicit component; its class name is resolved by
            // reflection, and a missing class becomes an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, resume and visible, so it is on
            // screen when returned.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work that the activity posted while it was being set up.
            ShadowLooper.idleMainLooper();
            return activity;
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Launches what the activity starts next and checks its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected)
    {
        // Waits up to 10 s for the start; a timeout fails inside nextStarted.
        Intent intent = nextStarted(from, 10000);
        // The check compares full class names and reports both, so a different screen fails here
        // instead of being launched.
        if(!expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " but " + intent.getComponent().getClassName() + " was started");
        return launch(intent);
    }

    /**
     * The app's start: StartupActivity, its timer, the host's answer to its permission request
     * (granted or denied), and the MainFragmentActivity it hands over to.
     */
    public static MainFragmentActivity start(boolean grantPermissions)
    {
        // Every media source reports a 1000 ms duration and no preparation delay, so MediaPlayer
        // calls on any URI the app uses can complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The first started intent shows which path startup took: one without a component is
        // handled as the permission request, and one with a component is the hand-over itself.
        Intent first = nextStarted(startup, 10000);
        if(first.getComponent() == null)
        {
            // the permission request: the host asks the user and answers
            String[] permissions = shadowOf(startup).getLastRequestedPermission().requestedPermissions;
            // One result per requested permission, and all of them the same: every permission
            // granted or every one denied.
            int[] results = new int[permissions.length];
            for(int loop = 0; loop < permissions.length; ++loop)
            {
                results[loop] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // When granting, the permissions are also recorded on the application, so later
            // permission checks agree with the answer; a denial records nothing.
            if(grantPermissions)
                shadowOf(startup.getApplication()).grantPermissions(permissions);
            // The request code is read back from the request the activity made, so the activity's
            // own dispatch on that code matches.
            startup.onRequestPermissionsResult(shadowOf(startup).getLastRequestedPermission().requestCode, permissions, results);
            return follow(startup, MainFragmentActivity.class);
        }
        // Without a permission request, the first intent is launched as it is and its class is not
        // checked.
        return launch(first);
    }

    /** A finger down and up on the view, as a tap. */
    public static void tap(View view)
    {
        // Both events share the same down time, as one gesture must, and the up comes 50 ms later,
        // so the view sees a short press.
        long now = SystemClock.uptimeMillis();
        // Both events are at (0, 0) in the view's coordinates, with no meta state.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // A view posts its click after the up event, so idling here runs the click handler before
        // the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the visible TextViews below the view, in order, one a line. */
    public static String texts(View view)
    {
        // For example, a visible title "A", a gone label "B" and an empty TextView give "A\n".
        StringBuilder builder = new StringBuilder();
        collectTexts(view, builder);
        return builder.toString();
    }

    private static void collectTexts(View view, StringBuilder builder)
    {
        // An invisible or gone view hides its whole subtree, so its children are not visited
        // either.
        if(view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts add no line. Subclasses such as Button and EditText count as TextViews too.
        if(view instanceof TextView && ((TextView) view).getText().length() > 0)
            builder.append(((TextView) view).getText()).append('\n');
        if(view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in index order, so the lines follow the layout's
            // child order.
            for(int loop = 0; loop < group.getChildCount(); ++loop)
                collectTexts(group.getChildAt(loop), builder);
        }
    }

    /**
     * Registers and activates an account with the server through the app's own AccountManager calls
     * (the SMS code read from the server's log). The phone is a Cambodian number such as "012345678".
     */
    public static void registerUser(String phone, String password)
    {
        // Fails after 60 s if nothing answers on the server's port.
        awaitServer();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // not the app's singleton: its Account reads the app's UUID once, which the main screen makes
        com.eltano.core.AccountManager manager = new com.eltano.core.AccountManager(context);
        // The request carries the hash from the app's own utility, not the plain password.
        String hashed = com.gartenix.lagoonatv.utility.Utility.encryptStringToSHA256(password);
        // The three requests run in order, each needing the reply before it. Registration gives a
        // unique id, validation with that id gives a temporary code, and activation needs that
        // code together with the SMS code.
        String uniqueId = data(reply -> manager.requestRegisterAccount("855", phone, hashed, "", true, reply)).optString("unique_id");
        String temporary = data(reply -> manager.requestValidateCellPhone(uniqueId, "855", phone, reply)).optString("temporary_code");
        // The log keys codes by dialling code plus the number without leading zeros: "012345678"
        // becomes "85512345678".
        data(reply -> manager.requestActiveAccount(temporary, smsCode("855" + phone.replaceFirst("^0+", "")), reply));
    }

    /** Runs a request of the app's and returns the "data" of its reply; fails on a non-zero result. */
    public static org.json.JSONObject data(java.util.function.Consumer<com.eltano.support.Callbacks.FinishedCallback> request)
    {
        // reply[0] holds the result code and reply[1] the reply text; the callback is their only
        // writer.
        final Object[] reply = new Object[2];
        request.accept((result, content) -> { reply[0] = result; reply[1] = content; });
        // A null result means no reply yet; the wait lasts up to 30 s.
        idleUntil("a reply from the server", 30000, () -> reply[0] != null);
        // The cast expects the callback to pass its result as an Integer; any value other than 0
        // fails with the reply text in the message.
        if((Integer) reply[0] != 0)
            throw new AssertionError("request failed with " + reply[0] + ": " + reply[1]);
        try
        {
            // A null reply gives an empty object, and text that is not JSON also ends in an empty
            // object through the catch below.
            org.json.JSONObject json = reply[1] == null ? new org.json.JSONObject() : new org.json.JSONObject((String) reply[1]);
            // For example, {"data":{"unique_id":"u1"}} returns {"unique_id":"u1"}; a reply without
            // an object under "data" is returned whole.
            return json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
        }
        catch (org.json.JSONException e)
        {
            return new org.json.JSONObject();
        }
    }

    /**
     * Logs in through the login screen the main screen opened while logged out: types the phone and
     * password, taps log in and waits until the screen closes (or fails after the time given).
     */
    public static LoginActivity logIn(Activity main, String phone, String password)
    {
        // The login screen has to be the next start of the given screen, or follow fails.
        LoginActivity login = follow(main, LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_activity_input_account_input_edittext)).setText(phone);
        ((TextView) login.findViewById(R.id.login_activity_input_password_input_edittext)).setText(password);
        tap(login.findViewById(R.id.login_activity_action_login_textview));
        // The screen calling finish is what is taken as the end of the login.
        idleUntil("the login screen to close", 30000, login::isFinishing);
        return login;
    }

    /**
     * The counter starts from the clock modulo 100000, so serials differ between runs against the
     * same server, and then grows by one for each card within a run.
     */
    private static int sCardSerial = (int) (System.currentTimeMillis() % 100000);

    /** Money in the account's main wallet: a points card the test registers, activated through the app's own request. */
    public static void fund(com.eltano.core.Account account, double amount)
    {
        // Both strings come from the same incremented number: 4242 gives the serial
        // "00000000000000004242" (20 digits) and the code "0000004242" (10 digits).
        String serial = String.format("%020d", ++sCardSerial), code = String.format("%010d", sCardSerial);
        // The card is made known to the server first, then activated through the account's own
        // request, whose reply must have result 0.
        control("registerPointsCard", "serial", serial, "password", code, "amount", String.valueOf(amount));
        data(reply -> account.reqeustTopupActivatePointsCard(serial, code, reply));
    }

    /** Hands the result of a screen that closed back to the screen that started it, as Android would. */
    public static void returnResult(Activity caller, Intent started, Activity finished)
    {
        // Precondition: the finished screen must have called finish. Its result code and intent
        // are read from its shadow.
        if(!finished.isFinishing())
            throw new AssertionError(finished.getClass().getSimpleName() + " did not close");
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // About 100 ms of idling so that whatever the caller does with the result has run.
        idle(100);
    }

    /** Waits until the replacement server answers on its address. */
    public static void awaitServer()
    {
        // Only the IP can be configured; the port is always 443.
        String ip = System.getProperty("stub.server.ip", "127.0.0.1");
        long end = System.currentTimeMillis() + 60000;
        while(true)
        {
            try(Socket socket = new Socket())
            {
                // Each try has a 500 ms connect timeout and tries are 200 ms apart, for 60 s in
                // all. The first connection that succeeds returns, and try-with-resources closes
                // the socket.
                socket.connect(new InetSocketAddress(ip, 443), 500);
                return;
            }
            catch (Exception e)
            {
                if(System.currentTimeMillis() > end)
                    throw new AssertionError("the replacement server does not answer on " + ip);
                try { Thread.sleep(200); } catch (InterruptedException ie) { throw new RuntimeException(ie); }
            }
        }
    }

    /** A test's own call to the replacement server (stub/control.php); returns its reply. */
    public static String control(String action, String... namesAndValues)
    {
        awaitServer();
        try
        {
            // The body is form-encoded with the action first. For example, control("a", "x", "1
            // 2") sends "action=a&x=1+2".
            StringBuilder body = new StringBuilder("action=" + URLEncoder.encode(action, "UTF-8"));
            // Pairs are read two at a time, so a trailing name without a value is ignored. Names
            // are appended as given; only values are encoded.
            for(int loop = 0; loop + 1 < namesAndValues.length; loop += 2)
                body.append('&').append(namesAndValues[loop]).append('=').append(URLEncoder.encode(namesAndValues[loop + 1], "UTF-8"));
            // setDoOutput makes the request a POST; the host name must resolve to the server for
            // the call to reach it.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://service.streamhub.example/stub/control.php").openConnection();
            connection.setDoOutput(true);
            try(OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above makes getInputStream throw, which the catch turns into an
            // AssertionError.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The last SMS code the server logged for the phone (dialling code and number without 0). */
    public static String smsCode(String phone)
    {
        try
        {
            // The log's path can be configured, and the whole file is read again on every call.
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.server.log", "target/stub-server.log")));
            // The phone number is quoted so that it matches literally.
            Pattern pattern = Pattern.compile("SMS to " + Pattern.quote(phone) + ": code (\\d+)");
            String code = null;
            // Every line is scanned and the last match wins, so a newer code for the same phone
            // replaces an older one; with no match the result is null.
            for(String line : lines)
            {
                Matcher matcher = pattern.matcher(line);
                if(matcher.find())
                    code = matcher.group(1);
            }
            return code;
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
