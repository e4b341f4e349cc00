package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.gartenix.lagoonatv.system.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** Issue 11, jobs 1-5 and 8: the Life tab, its content lists and video, the browser links, education. */
@RunWith(RobolectricTestRunner.class)
public class LifeJobsTest
{
    static final String PORTAL = "https://service.streaming-portal.example", VIDEOS = "http://media-host.example/2.2/service/data/videos/";

    @Before
    public void setUp()
    {
        AppRun.reset();
    }

    static String text(int id)
    {
        return Language.getString(RuntimeEnvironment.getApplication(), id);
    }

    /** The app started (logged out, the login screen it opens left aside) and its Life tab's view once loaded. */
    static MainFragmentActivity home()
    {
        MainFragmentActivity main = AppRun.start(true);
        shadowOf(main).getNextStartedActivity();
        life(main);
        return main;
    }

    static View life(MainFragmentActivity main)
    {
        View root = main.getSupportFragmentManager().findFragmentByTag("Tab_iPlus").getView();
        AppRun.idleUntil("the Life content", 30000, () -> ((ListView) root.findViewById(R.id.life_fragment_content_service_listview)).getCount() > 0
                || root.findViewById(R.id.activity_alert_action_single_layout).getVisibility() == View.VISIBLE);
        return root;
    }

    /** The URL Glide was asked to show in the image view. */
    static Object image(View view) throws ReflectiveOperationException
    {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    static <T extends Activity> T follow(Activity from, Class<T> type, String extra, String value)
    {
        T next = AppRun.follow(from, type);
        if(extra != null)
            assertEquals(value, next.getIntent().getStringExtra(extra));
        return next;
    }

    static int status(String url) throws IOException
    {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** The host's player for the video view: media info when the server has the file, an I/O error when not. */
    static void play(VideoView view) throws IOException
    {
        ShadowVideoView video = shadowOf(view);
        MediaPlayer player = new MediaPlayer();
        if(status(video.getVideoURIString()) == 200)
        {
            player.setDataSource(video.getVideoURIString());
            player.prepare();
            video.getOnPreparedListener().onPrepared(player);
        }
        else
            video.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowLooper.idleMainLooper();
    }

    /** The video player the activity started, shown as the system shows it: in the orientation its manifest entry asks for. */
    static VideoView player(Activity from, String url) throws Exception
    {
        Intent intent = AppRun.nextStarted(from, 10000);
        assertEquals(url, intent.getStringExtra("Bundle_DirectPlayVideoURL"));
        if(from.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            RuntimeEnvironment.setQualifiers("+land");
        return AppRun.<VideoPlayerActivity>launch(intent).findViewById(R.id.videoplayeractivity_content_videoview);
    }

    /** A tick of the banner's timer (its own task; the test's clock stands in for the 7 s). */
    static void tick(Fragment life) throws Exception
    {
        java.lang.reflect.Constructor<?> task = Class.forName(LifeFragment.class.getName() + "$LifeAdvertisementTimerTask").getDeclaredConstructors()[0];
        task.setAccessible(true);
        ((TimerTask) task.newInstance(life)).run();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void lifeHomeShowsSectionsRotatesBannerAndReloadsAfterAnError() throws Exception
    {
        // the server unreachable: the network path to the portal refuses connections
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector()
        {
            public List<Proxy> select(URI uri)
            {
                return List.of(uri.getHost().startsWith("service.streaming-portal") ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("stub.server.ip"), 1)) : Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
        MainFragmentActivity main;
        View root;
        try
        {
            main = home();
            root = life(main);
        }
        finally
        {
            ProxySelector.setDefault(direct);
        }
        assertEquals(text(R.string.dialog_title_errornetworkconnection) + "\n" + text(R.string.dialog_message_unabletoconnecttotheserver) + "\n"
                + text(R.string.action_reload) + "\n", AppRun.texts(root.findViewById(R.id.life_fragment_alert_layout)));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.life_fragment_content_layout).getVisibility());

        AppRun.tap(root.findViewById(R.id.activity_alert_action_single_center_textview));
        AppRun.idleUntil("the Life content", 30000, () -> ((ListView) root.findViewById(R.id.life_fragment_content_service_listview)).getCount() > 0);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.life_fragment_alert_layout).getVisibility());
        assertEquals("News\nShopping\n", AppRun.texts(root.findViewById(R.id.life_fragment_content_menu_gridview)));
        assertEquals(PORTAL + "/2.2/service/data/images/menu-shop.png", image(((ViewGroup) root.findViewById(R.id.life_fragment_content_menu_gridview))
                .getChildAt(1).findViewById(R.id.life_fragment_content_listview_item_menu_subitem_icon_imageview)));
        ListView services = root.findViewById(R.id.life_fragment_content_service_listview);
        String[] ids = { "br8lCYYn", "wAty8mU6", "zqElTKcJ", "p95YUyDa", "qoih76bl", "e1O5vo94", "RJRgMSn1" };
        for(int loop = 0; loop < ids.length; ++loop)
            assertNotNull(ids[loop], services.getChildAt(loop).findViewWithTag(ids[loop]));
        assertEquals("VOD\n" + text(R.string.action_more) + "\nMovies\nSeries\n", AppRun.texts(services.getChildAt(5)));
        assertEquals(PORTAL + "/2.2/service/data/images/vod-2.png", image(services.getChildAt(5).findViewWithTag("e1O5vo94,1")
                .findViewById(R.id.life_fragment_content_listview_item_service_subitem_multi_cell_icon_imageview)));

        // the banner: the first advertisement at once, then the next one on every tick of its timer
        Fragment life = main.getSupportFragmentManager().findFragmentByTag("Tab_iPlus");
        Field timer = LifeFragment.class.getDeclaredField("mContentAdvertisementTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(life)).cancel();
        View banner = root.findViewById(R.id.life_fragment_content_advertisement_display_imageview);
        assertEquals(PORTAL + "/2.2/service/data/images/ad-promotion.png", image(banner));
        tick(life);
        assertEquals(PORTAL + "/2.2/service/data/images/ad-soon.png", image(banner));
        tick(life);
        assertEquals(PORTAL + "/2.2/service/data/images/ad-promotion.png", image(banner));
    }

    @Test
    public void bannerAndMenuLinksOpenInTheBrowser()
    {
        MainFragmentActivity main = home();
        View root = life(main);
        root.findViewById(R.id.life_fragment_content_advertisement_layout).performClick();
        WebBrowserActivity browser = follow(main, WebBrowserActivity.class, "Bundle_OpenURL", PORTAL + "/page/promotion");
        assertEquals(PORTAL + "/page/promotion", shadowOf((WebView) browser.findViewById(R.id.iplusfragmentwebbrowseractivity_content_webview)).getLastLoadedUrl());
        assertEquals("Promotion", ((TextView) browser.findViewById(R.id.navigationbar_title_textview)).getText().toString());
        assertEquals(0, browser.findViewById(R.id.iplusfragmentwebbrowseractivity_navigationbar_layout).getLayoutParams().height);

        ViewGroup grid = root.findViewById(R.id.life_fragment_content_menu_gridview);
        grid.getChildAt(0).findViewById(R.id.life_fragment_content_listview_item_menu_subitem_background_imageview).performClick();
        browser = follow(main, WebBrowserActivity.class, "Bundle_Title", "News");
        assertEquals(PORTAL + "/page/news", shadowOf((WebView) browser.findViewById(R.id.iplusfragmentwebbrowseractivity_content_webview)).getLastLoadedUrl());
        // a menu item without a link (open style 0) is coming soon
        grid.getChildAt(1).findViewById(R.id.life_fragment_content_listview_item_menu_subitem_background_imageview).performClick();
        assertEquals(text(R.string.dialog_message_comingsoon), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static View row(ListView list, int position, int id)
    {
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void contentListKeepsFavouritesFirstAndPlaysVideos() throws Exception
    {
        MainFragmentActivity main = home();
        AppRun.tap(life(main).findViewWithTag("zqElTKcJ"));
        LifeFragmentContentListActivity news = follow(main, LifeFragmentContentListActivity.class, "Bundle_ServiceUniqueIdentifier", "zqElTKcJ");
        ListView list = news.findViewById(R.id.life_fragmentcontentlistactivity_content_listview);
        AppRun.idleUntil("the news items", 30000, () -> list.getChildCount() == 2);
        assertEquals("Live news\nMorning news\nToday's headlines\nNews archive\nNot playable here\n", AppRun.texts(news.getWindow().getDecorView()));
        assertEquals(PORTAL + "/2.2/service/data/images/nws002.png", image(row(list, 1, R.id.life_fragmentcontentlistviewitem_thumbnail_imageview)));
        row(list, 1, R.id.life_fragmentcontentlistviewitem_favorite_icon_imageview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("News archive\nNot playable here\nMorning news\nToday's headlines\n", AppRun.texts(list));

        // after a restart the favourite is still first; the rows play what they show
        AppRun.reset();
        news = AppRun.launch(news.getIntent());
        ListView again = news.findViewById(R.id.life_fragmentcontentlistactivity_content_listview);
        AppRun.idleUntil("the news items", 30000, () -> again.getChildCount() == 2);
        assertEquals("News archive\nNot playable here\nMorning news\nToday's headlines\n", AppRun.texts(again));
        AppRun.tap(row(again, 0, R.id.life_fragmentcontentlistviewitem_background_imageview));
        assertNull(shadowOf(news).getNextStartedActivity());
        AppRun.tap(row(again, 1, R.id.life_fragmentcontentlistviewitem_background_imageview));
        VideoView video = player(news, VIDEOS + "nws001.mp4");
        play(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void brokenVideoGivesFileNotFound() throws Exception
    {
        MainFragmentActivity main = home();
        AppRun.tap(life(main).findViewWithTag("e1O5vo94"));
        LifeFragmentContentListActivity vod = follow(main, LifeFragmentContentListActivity.class, "Bundle_ServiceName", "VOD");
        ListView list = vod.findViewById(R.id.life_fragmentcontentlistactivity_content_listview);
        AppRun.idleUntil("the video items", 30000, () -> list.getChildCount() == 2);
        AppRun.tap(row(list, 1, R.id.life_fragmentcontentlistviewitem_background_imageview));
        VideoView video = player(vod, VIDEOS + "vod002.mp4");
        play(video);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.dialog_message_filenotfound), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((Activity) video.getContext()).isFinishing());
    }

    @Test
    public void tvVideoAndTrafficRowsStartTheExternalPlayerOrItsStorePage()
    {
        MainFragmentActivity main = home();
        View root = life(main);
        // not installed, a store app present
        AppRun.tap(root.findViewWithTag("p95YUyDa"));
        assertEquals("market://details?id=kh.com.onetv", shadowOf(main).getNextStartedActivity().getDataString());
        // not installed, no store app: the web store page in a browser
        shadowOf(main.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        AppRun.tap(root.findViewWithTag("e1O5vo94,0"));
        assertEquals("https://play.google.com/store/apps/details?id=kh.com.onetv", shadowOf(main).getNextStartedActivity().getDataString());
        // installed: the player itself
        ComponentName player = new ComponentName("kh.com.onetv", "kh.com.onetv.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(player, launcher);
        AppRun.tap(root.findViewWithTag("qoih76bl,0"));
        assertEquals(player, shadowOf(main).getNextStartedActivity().getComponent());
    }

    /** What the WebView does with the page it was asked for: fetches it (with the headers) and tells the app's client it finished. */
    static String load(WebView web) throws IOException
    {
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        if(headers != null)
            headers.forEach(connection::setRequestProperty);
        java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = new String(in.readAllBytes(), "UTF-8");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ShadowLooper.idleMainLooper();
        return body;
    }

    /** The page's script handing the HTML of a plain-text page, as the WebView shows it, to the app's HTMLOUT interface. */
    static void processHTML(WebView web, String text) throws ReflectiveOperationException
    {
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method process = bridge.getClass().getMethod("processHTML", String.class);
        process.setAccessible(true);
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
        String device = main.getSharedPreferences("LagoonaTV_SharedPreferenceName", 0).getString("App_UUID", null);
        assertEquals(Map.of("device-id", device), shadowOf(web).getLastAdditionalHttpHeaders());
        String token = new org.json.JSONObject(load(web)).getString("token");
        processHTML(web, "{\"token\":\"" + token + "\"}");
        assertEquals("https://learning-portal.example/api/iframe/authorize?token=" + token, shadowOf(web).getLastLoadedUrl());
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
        processHTML(web, load(web));
        assertTrue(education.isFinishing());
    }

    @Test
    public void educationVideoListPlaysTheChosenVideo() throws Exception
    {
        home();
        LifeOnlineEducationActivity education = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LifeOnlineEducationActivity.class));
        ListView videos = education.findViewById(R.id.life_online_education_activity_content_channel_content_listview);
        AppRun.idleUntil("the education videos", 30000, () -> videos.getChildCount() == 2);
        assertEquals("English lesson 1\nMathematics lesson 1\n", AppRun.texts(videos));
        VideoView video = education.findViewById(R.id.life_online_education_activity_content_video_video_customizedvideoview);
        assertEquals(VIDEOS + "edu001.mp4", shadowOf(video).getVideoURIString());
        play(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        AppRun.tap(row(videos, 1, R.id.life_online_education_activity_channel_list_listview_item_background_view));
        assertEquals(VIDEOS + "edu002.mp4", shadowOf(video).getVideoURIString());
        AppRun.tap(education.findViewById(R.id.life_online_education_activity_content_video_full_screen_imageview));
        VideoView full = player(education, VIDEOS + "edu002.mp4");
        play(full);
        assertEquals(ShadowVideoView.START, shadowOf(full).getCurrentVideoState());
    }
}
