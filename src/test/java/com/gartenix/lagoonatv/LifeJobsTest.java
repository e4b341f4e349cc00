/*
 * Tests the Life tab and the screens it opens by running the app through AppRun against the
 * server's content, checking what the views show, which intents they start and what those screens
 * load. home is the usual start: it boots the app with permissions granted, drops the login
 * screen's intent, stops the banner's timer and waits for the tab's content. The helpers supply
 * host behaviour the tests depend on: play answers the video view from the file's HTTP status,
 * load fetches a WebView's page and reports it finished, processHTML calls the app's JavaScript
 * interface, and tick runs the banner's timer task by hand. setUp resets static state before every
 * test.
 */
package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.gartenix.lagoonatv.system.Language;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

/** The Life tab, browser links, content lists and video, external player, education. */
@RunWith(RobolectricTestRunner.class)
public class LifeJobsTest
{
    /**
     * Prefixes of the image and video URLs the content refers to; assertions append file names to
     * them.
     */
    static final String IMAGES = "https://service.streaming-portal.example/2.2/service/data/images/", VIDEOS = "http://media-host.example/2.2/service/data/videos/";

    @Before
    public void setUp()
    {
        // Without this, singletons from the previous test in the same JVM would carry over.
        AppRun.reset();
    }

    static String text(int id)
    {
        // Goes through the app's Language helper, so expected strings are in the language the
        // screens use.
        return Language.getString(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * The app started logged out (the login screen it opens left aside), its Life tab loaded. The banner's
     * timer is stopped before the content comes, so the test's clock drives it (see tick).
     */
    static MainFragmentActivity home() throws ReflectiveOperationException
    {
        // With permissions granted, startup goes on to the main screen.
        MainFragmentActivity main = AppRun.start(true);
        // Logged out, the main screen starts the login screen; taking that intent off the queue
        // keeps a later follow from picking it up.
        shadowOf(main).getNextStartedActivity();
        // The timer is cancelled through reflection before the content arrives, so the banner only
        // changes when tick runs its task.
        Field timer = LifeFragment.class.getDeclaredField("mContentAdvertisementTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(main.getSupportFragmentManager().findFragmentByTag("Tab_iPlus"))).cancel();
        life(main);
        return main;
    }

    static View life(MainFragmentActivity main)
    {
        View root = main.getSupportFragmentManager().findFragmentByTag("Tab_iPlus").getView();
        // Stops waiting on either outcome, services listed or the alert's single button shown
        // after a failed load; callers check which one happened.
        AppRun.idleUntil("the Life content", 30000, () -> ((ListView) root.findViewById(R.id.life_fragment_content_service_listview)).getCount() > 0
                || root.findViewById(R.id.activity_alert_action_single_layout).getVisibility() == View.VISIBLE);
        return root;
    }

    /** The touch target of an item of the activity's grid or list, once it shows the count of items. */
    static View item(Activity activity, int list, int count, int position, int target)
    {
        // getChildCount counts the child views laid out, not adapter items, so this waits for the
        // rows to exist as views.
        ViewGroup group = activity.findViewById(list);
        // The count must match exactly; with more or fewer children the wait goes on until it
        // fails after 30 s.
        AppRun.idleUntil(count + " items", 30000, () -> group.getChildCount() == count);
        return group.getChildAt(position).findViewById(target);
    }

    /** The URL Glide was asked to show in the image view. */
    static Object image(View view) throws ReflectiveOperationException
    {
        // Reads the field "model" of the object stored as the view's tag, so the view must carry
        // Glide's request object as its tag.
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    static <T extends Activity> T follow(Activity from, Class<T> type, String extra, String value)
    {
        T next = AppRun.follow(from, type);
        // The started screen must carry the extra with exactly this value; an expected null
        // matches only a missing extra.
        assertEquals(value, next.getIntent().getStringExtra(extra));
        return next;
    }

    static int status(String url) throws IOException
    {
        // Only the status line matters here; the body is never read.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** The page WebBrowserActivity's WebView was asked to load. */
    static String page(Activity browser)
    {
        // The last URL passed to loadUrl; the shadow records it without fetching anything.
        return shadowOf((WebView) browser.findViewById(R.id.iplusfragmentwebbrowseractivity_content_webview)).getLastLoadedUrl();
    }

    /** The host's player for the video view: prepared when the server has the file, an I/O error when not. */
    static void play(VideoView view) throws IOException
    {
        ShadowVideoView video = shadowOf(view);
        MediaPlayer player = new MediaPlayer();
        // The file's status comes from a separate request, and only 200 counts as available; any
        // other status takes the error path with MEDIA_ERROR_IO as the extra.
        if(status(video.getVideoURIString()) == 200)
        {
            player.setDataSource(video.getVideoURIString());
            player.prepare();
            // Calls the listener the app set on the video view, as the platform would once the
            // player is prepared.
            video.getOnPreparedListener().onPrepared(player);
        }
        else
            video.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // Runs whatever the listener posted.
        ShadowLooper.idleMainLooper();
    }

    /** The video player the activity started, shown in the orientation its manifest entry asks for. */
    static VideoView player(Activity from, String url) throws Exception
    {
        Intent intent = AppRun.nextStarted(from, 10000);
        // The intent must carry the video URL in this extra before the player is launched.
        assertEquals(url, intent.getStringExtra("Bundle_DirectPlayVideoURL"));
        return player(from, intent);
    }

    static VideoView player(Activity from, Intent intent) throws Exception
    {
        // Reads the orientation the manifest gives the player activity; for landscape the
        // configuration qualifiers are switched before launch so the landscape resources apply.
        if(from.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            RuntimeEnvironment.setQualifiers("+land");
        // The type argument tells launch which activity class to return.
        return AppRun.<VideoPlayerActivity>launch(intent).findViewById(R.id.videoplayeractivity_content_videoview);
    }

    /** A tick of the banner's timer: its own task, the test's clock standing in for the 7 s. */
    static void tick(Fragment life) throws Exception
    {
        // The first declared constructor of the inner task class is used, with the fragment passed
        // as its enclosing instance.
        Constructor<?> task = Class.forName(LifeFragment.class.getName() + "$LifeAdvertisementTimerTask").getDeclaredConstructors()[0];
        task.setAccessible(true);
        ((TimerTask) task.newInstance(life)).run();
        // The first idle runs what the task posted; the second advances the looper's clock by 1.5
        // s so steps posted with a delay up to that also run.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void lifeHomeShowsSectionsRotatesBannerAndReloadsAfterAnError() throws Exception
    {
        // the server unreachable: the network path to the portal refuses connections
        ProxySelector direct = ProxySelector.getDefault();
        // Hosts of the portal are sent through a proxy at port 1 of the server's IP, so their
        // connections fail, while every other host goes direct.
        Proxy refusing = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("stub.server.ip"), 1));
        ProxySelector.setDefault(new ProxySelector()
        {
            public List<Proxy> select(URI uri) { return List.of(uri.getHost().startsWith("service.streaming-portal") ? refusing : Proxy.NO_PROXY); }
            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
        MainFragmentActivity main;
        // The default selector is restored in finally, so later requests, including the reload
        // below, go direct even if home fails.
        try { main = home(); } finally { ProxySelector.setDefault(direct); }
        View root = life(main);
        // The alert shows title, message and reload button, in that order.
        assertEquals(text(R.string.dialog_title_errornetworkconnection) + "\n" + text(R.string.dialog_message_unabletoconnecttotheserver) + "\n"
                + text(R.string.action_reload) + "\n", AppRun.texts(root.findViewById(R.id.life_fragment_alert_layout)));
        // The content stays hidden while the alert is up.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.life_fragment_content_layout).getVisibility());

        // The reload is tapped after the direct route is back, so this time the content loads.
        AppRun.tap(root.findViewById(R.id.activity_alert_action_single_center_textview));
        // Waits for the two menu cells and takes the icon of the second one.
        View shop = item(main, R.id.life_fragment_content_menu_gridview, 2, 1, R.id.life_fragment_content_listview_item_menu_subitem_icon_imageview);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.life_fragment_alert_layout).getVisibility());
        assertEquals("News\nShopping\n", AppRun.texts(root.findViewById(R.id.life_fragment_content_menu_gridview)));
        assertEquals(IMAGES + "menu-shop.png", image(shop));
        ListView services = root.findViewById(R.id.life_fragment_content_service_listview);
        // Each service id must be found as a tag inside the row at the same index as in this list,
        // which checks both presence and order.
        List<String> ids = List.of("br8lCYYn", "wAty8mU6", "zqElTKcJ", "p95YUyDa", "qoih76bl", "e1O5vo94", "RJRgMSn1");
        ids.forEach(id -> assertNotNull(id, services.getChildAt(ids.indexOf(id)).findViewWithTag(id)));
        // A tag made of a service id, a comma and a number marks a cell inside that service's row.
        assertEquals(IMAGES + "vod-2.png", image(root.findViewWithTag("e1O5vo94,1").findViewById(R.id.life_fragment_content_listview_item_service_subitem_multi_cell_icon_imageview)));

        // the banner: the first advertisement at once, the next one on each tick of its timer
        Fragment life = main.getSupportFragmentManager().findFragmentByTag("Tab_iPlus");
        View banner = root.findViewById(R.id.life_fragment_content_advertisement_display_imageview);
        // The first advertisement shows at once, each tick moves to the next, and after the second
        // tick the banner is back at the first, so the two advertisements cycle.
        assertEquals(IMAGES + "ad-promotion.png", image(banner));
        tick(life);
        assertEquals(IMAGES + "ad-soon.png", image(banner));
        tick(life);
        assertEquals(IMAGES + "ad-promotion.png", image(banner));
        // another tab and back: the content loads again, each service once
        ((TabHost) main.findViewById(R.id.mainfragment_activity_tabhost)).setCurrentTab(1);
        ((TabHost) main.findViewById(R.id.mainfragment_activity_tabhost)).setCurrentTab(0);
        // Switching back shows a loading dialog, taken right after the switch; its dismissal marks
        // the end of the reload.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        AppRun.idleUntil("the Life content again", 30000, () -> !loading.isShowing());
        // The count is the same as after the first load, so the reload replaces the services
        // instead of adding to them.
        assertEquals(ids.size(), ((ListView) life(main).findViewById(R.id.life_fragment_content_service_listview)).getCount());
    }

    @Test
    public void bannerAndMenuLinksOpenInTheBrowser() throws Exception
    {
        MainFragmentActivity main = home();
        // The banner opens the browser titled after the advertisement, with the page in its
        // WebView and the title in the navigation bar.
        life(main).findViewById(R.id.life_fragment_content_advertisement_layout).performClick();
        WebBrowserActivity browser = follow(main, WebBrowserActivity.class, "Bundle_Title", "Promotion");
        assertEquals("https://service.streaming-portal.example/page/promotion", page(browser));
        assertEquals("Promotion", ((TextView) browser.findViewById(R.id.navigationbar_title_textview)).getText().toString());

        int grid = R.id.life_fragment_content_menu_gridview, cell = R.id.life_fragment_content_listview_item_menu_subitem_background_imageview;
        // Clicking a menu cell's background opens the browser on that item's page.
        item(main, grid, 2, 0, cell).performClick();
        browser = follow(main, WebBrowserActivity.class, "Bundle_Title", "News");
        assertEquals("https://service.streaming-portal.example/page/news", page(browser));
        // a menu item without a link (open style 0) is coming soon
        item(main, grid, 2, 1, cell).performClick();
        // Besides the toast, no screen may be started for it.
        assertEquals(text(R.string.dialog_message_comingsoon), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void contentListsKeepFavouritesFirstAndPlayTheirVideos() throws Exception
    {
        MainFragmentActivity main = home();
        // A service row opens its content list, which gets the service id as an extra.
        AppRun.tap(life(main).findViewWithTag("zqElTKcJ"));
        LifeFragmentContentListActivity news = follow(main, LifeFragmentContentListActivity.class, "Bundle_ServiceUniqueIdentifier", "zqElTKcJ");
        int list = R.id.life_fragmentcontentlistactivity_content_listview, row = R.id.life_fragmentcontentlistviewitem_background_imageview;
        // The texts of the whole window, read before any favourite is set.
        assertEquals("Live news\nMorning news\nToday's headlines\nNews archive\nNot playable here\n", AppRun.texts(news.getWindow().getDecorView()));
        // Clicking the favourite icon of the second row reorders the list with the favourite
        // first.
        item(news, list, 2, 1, R.id.life_fragmentcontentlistviewitem_favorite_icon_imageview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("News archive\nNot playable here\nMorning news\nToday's headlines\n", AppRun.texts(news.findViewById(list)));

        // after a restart the favourite is still first; each row plays what it shows
        AppRun.reset();
        // The list screen is rebuilt from the same intent.
        news = AppRun.launch(news.getIntent());
        // The first row starts no activity; the second starts the player with its video URL, which
        // plays because the server has the file.
        AppRun.tap(item(news, list, 2, 0, row));
        assertEquals("News archive\nNot playable here\nMorning news\nToday's headlines\n", AppRun.texts(news.findViewById(list)));
        assertNull(shadowOf(news).getNextStartedActivity());
        AppRun.tap(item(news, list, 2, 1, row));
        VideoView video = player(news, VIDEOS + "nws001.mp4");
        play(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // a video the server no longer has
        AppRun.tap(life(main).findViewWithTag("e1O5vo94"));
        LifeFragmentContentListActivity vod = follow(main, LifeFragmentContentListActivity.class, "Bundle_ServiceName", "VOD");
        AppRun.tap(item(vod, list, 2, 1, row));
        // This file is not available on the server, so play takes the error path.
        video = player(vod, VIDEOS + "vod002.mp4");
        play(video);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The app answers the error with a file-not-found dialog, and its positive button closes
        // the player.
        assertEquals(text(R.string.dialog_message_filenotfound), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The video view's context is the player activity, which must be finishing.
        assertTrue(((Activity) video.getContext()).isFinishing());
    }

    /** An app on the device whose activity handles the action (and category, and scheme). */
    static void install(Activity activity, ComponentName component, String action, String category, String scheme)
    {
        // The filter holds one action and one category, plus a data scheme when one is given.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if(scheme != null)
            filter.addDataScheme(scheme);
        // Adds the component if absent, then attaches the filter, so intent resolution finds this
        // activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void tvVideoAndTrafficRowsStartTheExternalPlayerOrItsStorePage() throws Exception
    {
        MainFragmentActivity main = home();
        View root = life(main);
        // not installed, a store app present
        AppRun.tap(root.findViewWithTag("p95YUyDa"));
        // Activity checks are still off here, so the store link is recorded as started without any
        // activity resolving it.
        assertEquals("market://details?id=kh.com.onetv", shadowOf(main).getNextStartedActivity().getDataString());
        // not installed, no store app: the web store page in a browser
        shadowOf(main.getApplication()).checkActivities(true);
        install(main, new ComponentName("org.example.browser", "org.example.browser.Main"), Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        AppRun.tap(root.findViewWithTag("e1O5vo94,0"));
        assertEquals("https://play.google.com/store/apps/details?id=kh.com.onetv", shadowOf(main).getNextStartedActivity().getDataString());
        // installed: the player itself
        ComponentName player = new ComponentName("kh.com.onetv", "kh.com.onetv.Main");
        // A launcher activity in the player's package makes the app treat the player as installed,
        // so the tap starts it directly.
        install(main, player, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        AppRun.tap(root.findViewWithTag("qoih76bl,0"));
        assertEquals(player, shadowOf(main).getNextStartedActivity().getComponent());
    }

    /** The WebView loading the page it was asked for (with the headers) and telling the app's client it finished. */
    static String load(WebView web) throws IOException
    {
        String url = shadowOf(web).getLastLoadedUrl();
        // Fetches the page itself, with the same headers the app passed to loadUrl, if there were
        // any.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Optional.ofNullable(shadowOf(web).getLastAdditionalHttpHeaders()).ifPresent(headers -> headers.forEach(connection::setRequestProperty));
        // For a status of 400 or above the error stream is read, since getInputStream throws then.
        String body = new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), "UTF-8");
        // Calls onPageFinished on the app's client, as the WebView would.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ShadowLooper.idleMainLooper();
        return body;
    }

    /** The script the app loads handing the HTML of a plain-text page, as the WebView shows it, to its HTMLOUT interface. */
    static void processHTML(WebView web, String text) throws ReflectiveOperationException
    {
        // Precondition: the app's last load is a javascript: URL, taken as its script for reading
        // the page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
        // getMethod finds only public methods; setAccessible allows the call even if the bridge's
        // class is not public.
        Method process = bridge.getClass().getMethod("processHTML", String.class);
        process.setAccessible(true);
        // Wraps the text the way a WebView's HTML shows a plain-text page.
        process.invoke(bridge, "<head><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">" + text + "</pre></body></head>");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onlineEducationSignsInWithTheDeviceToken() throws Exception
    {
        MainFragmentActivity main = home();
        AppRun.tap(life(main).findViewWithTag("RJRgMSn1"));
        LifeOnlineEducationWebBrowserActivity education = AppRun.follow(main, LifeOnlineEducationWebBrowserActivity.class);
        WebView web = education.findViewById(R.id.life_online_education_web_browser_activity_content_webview);
        assertEquals("https://learning-portal.example/api/iframe/authorize", shadowOf(web).getLastLoadedUrl());
        // The device-id header must equal the UUID the app stored in its shared preferences.
        String device = main.getSharedPreferences("LagoonaTV_SharedPreferenceName", 0).getString("App_UUID", null);
        assertEquals(Map.of("device-id", device), shadowOf(web).getLastAdditionalHttpHeaders());
        // The token from the first page's JSON goes back through the bridge, and the app then
        // loads the same page with the token as a query parameter.
        String token = new org.json.JSONObject(load(web)).getString("token");
        processHTML(web, "{\"token\":\"" + token + "\"}");
        assertEquals("https://learning-portal.example/api/iframe/authorize?token=" + token, shadowOf(web).getLastLoadedUrl());
        // The second page reports the sign-in, and the screen stays open and visible.
        assertTrue(load(web).contains("Signed in to online education."));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(education.isFinishing());
    }

    @Test
    public void onlineEducationWithoutATokenCloses() throws Exception
    {
        // opened before the app has made its device id: the portal gives no token
        LifeOnlineEducationWebBrowserActivity education = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LifeOnlineEducationWebBrowserActivity.class));
        WebView web = education.findViewById(R.id.life_online_education_web_browser_activity_content_webview);
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        // The page body is passed through unchanged; without a token the screen finishes.
        processHTML(web, load(web));
        assertTrue(education.isFinishing());
    }

    @Test
    public void educationVideoListPlaysTheChosenVideo() throws Exception
    {
        // home runs first so the app's start-up state exists; the education screen is then
        // launched directly.
        home();
        LifeOnlineEducationActivity education = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LifeOnlineEducationActivity.class));
        int list = R.id.life_online_education_activity_content_channel_content_listview;
        // Waits for the two channel rows and takes the second row's background.
        View second = item(education, list, 2, 1, R.id.life_online_education_activity_channel_list_listview_item_background_view);
        assertEquals("English lesson 1\nMathematics lesson 1\n", AppRun.texts(education.findViewById(list)));
        VideoView video = education.findViewById(R.id.life_online_education_activity_content_video_video_customizedvideoview);
        // The first video is selected when the screen opens, and it plays because the server has
        // the file.
        assertEquals(VIDEOS + "edu001.mp4", shadowOf(video).getVideoURIString());
        play(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        AppRun.tap(second);
        // Tapping the second row switches the same video view to the second video.
        assertEquals(VIDEOS + "edu002.mp4", shadowOf(video).getVideoURIString());
        AppRun.tap(education.findViewById(R.id.life_online_education_activity_content_video_full_screen_imageview));
        // The full-screen button starts the player with the video currently selected.
        VideoView full = player(education, VIDEOS + "edu002.mp4");
        play(full);
        assertEquals(ShadowVideoView.START, shadowOf(full).getCurrentVideoState());
    }
}
