/*
 * Exercises the start screen, the main screen's tabs, slide menu and Back, the radio player, the
 * help guides, language switching and the about screen under Robolectric. Playback runs on
 * ShadowMediaPlayer: setUp registers a create listener, so mPlayers holds the shadow of every
 * player the app makes. Tests clear the list just before tapping play, so index 0 is the new
 * player. Started screens are read from Robolectric's single started-activity list, which drain
 * empties before a test looks for the next one. Screens that return a result get it by hand
 * through receiveResult.
 */
package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltano.core.SystemManager;
import com.gartenix.lagoonatv.data.UserDefaults;
import com.gartenix.lagoonatv.system.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Start, main screen, radio, help, language, about and the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest
{
    /**
     * Filled in creation order by the listener set in setUp.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp()
    {
        AppRun.reset();
        // Registered after reset, so every player created during the test, including the start
        // screen's sound, is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    private static void drain()
    {
        while(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    /** Opens the slide menu from the shown tab's menu button, taps the row and returns what it started. */
    private static Intent menuRow(MainFragmentActivity main, int row)
    {
        TabHost tabs = main.findViewById(R.id.mainfragment_activity_tabhost);
        // The shown fragment is found by the current tab's tag, since the tab tags are also the
        // fragment tags.
        View shown = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
        AppRun.tap(shown.findViewById(R.id.navigationbar_leftbutton_imageview));
        ListView menu = main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
        // getChildAt needs the row to be laid out; the row's content layout receives the tap.
        AppRun.tap(menu.getChildAt(row).findViewById(R.id.slidemenulistviewitem_content_layout));
        // Returns the screen started by the row, allowing up to 5 s for it.
        return AppRun.nextStarted(main, 5000);
    }

    static void back(Activity activity)
    {
        // Both halves are sent because default Activity handling starts tracking Back on key down
        // and acts on key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Sound, saved language, permission request, handover granted or denied; Back swallowed. */
    @Test
    public void startPlaysSoundAppliesLanguageAsksPermissionsAndHandsOver()
    {
        // Saved before the start screen is built, so startup applies Khmer.
        UserDefaults.setInteger(RuntimeEnvironment.getApplication(), "Language_ID", Language.Language_Khmer);
        // Every data source reports a one-second duration and no preparation delay, so the start
        // sound starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Exactly one player was made, the start sound, and it is playing.
        assertEquals(1, mPlayers.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(0).getState());
        back(startup);
        assertFalse(startup.isFinishing());
        // The first started intent has no component: it is the system's permission request, not
        // one of the app's screens.
        Intent request = AppRun.nextStarted(startup, 10000);
        assertNull(request.getComponent());
        ShadowActivity.PermissionsRequest asked = shadowOf(startup).getLastRequestedPermission();
        // The four permissions must come in this order, matching the four results passed below.
        assertEquals(Arrays.asList("android.permission.READ_CONTACTS", "android.permission.CALL_PHONE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA"), Arrays.asList(asked.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED for each one; the handover to the main screen
        // still happens.
        startup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { -1, -1, -1, -1 });
        MainFragmentActivity main = AppRun.follow(startup, MainFragmentActivity.class);
        assertTrue(startup.isFinishing());
        // The tab labels come out in Khmer, the language saved above.
        assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("ជីវិត\nវិទ្យុ\n"));
        // granted: the same handover; once granted, the next start asks nothing
        drain();
        assertNotNull(AppRun.start(true));
        drain();
        StartupActivity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Once the permissions are granted, a new start screen hands over straight to the main
        // screen.
        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted(again, 10000).getComponent().getClassName());
        // No permission request was made on this start.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    /** Tabs, the slide menu from each tab's menu button with its rows, Back twice to leave. */
    @Test
    public void mainScreenTabsSlideMenuAndBack() throws Exception
    {
        MainFragmentActivity main = AppRun.start(true);
        TabHost tabs = main.findViewById(R.id.mainfragment_activity_tabhost);
        ListView menu = main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
        Class<?>[] fragments = { LifeFragment.class, RadioFragment.class, PhoneFragment.class, ContactFragment.class, MessageFragment.class };
        String[] tags = { "Tab_iPlus", "Tab_Radio", "Tab_Phone", "Tab_Contact", "Tab_Message" };
        // Tabs in order, with their fragment class and tag at the same index.
        for(int tab = 0; tab < 5; ++tab)
        {
            tabs.setCurrentTab(tab);
            // Lets the tab change and its fragment transaction run before the fragment is looked
            // up.
            AppRun.idle(100);
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[tab]);
            assertTrue(tags[tab], fragments[tab].isInstance(shown) && shown.isVisible());
            assertFalse(menu.isShown());
            // The same menu button opens the menu on the first tap and closes it on the second.
            AppRun.tap(shown.getView().findViewById(R.id.navigationbar_leftbutton_imageview));
            assertTrue(tags[tab], menu.isShown());
            AppRun.tap(shown.getView().findViewById(R.id.navigationbar_leftbutton_imageview));
            // Idles past the menu's closing before checking that it is hidden.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(menu.isShown());
        }
        // each tab keeps its one fragment: a second round shows the same ones again
        for(int tab = 0; tab < 5; ++tab)
        {
            // Taken before switching, to show that the switch reuses the fragment instead of
            // replacing it.
            Fragment before = main.getSupportFragmentManager().findFragmentByTag(tags[tab]);
            tabs.setCurrentTab(tab);
            assertSame(tags[tab], before, main.getSupportFragmentManager().findFragmentByTag(tags[tab]));
        }
        // Six menu rows in this order; row indexes below follow it.
        assertEquals("Account\nWallet\nWallet Transfer\nService Store\nSettings\nAbout\n", AppRun.texts(menu));
        drain();
        Class<?>[] screens = { AccountActivity.class, WalletActivity.class, SubWalletActivity.class, ServiceStoreActivity.class,
                SettingsActivity.class, AboutActivity.class };
        // Each row starts its own screen, checked by class name.
        for(int row = 0; row < screens.length; ++row)
            assertEquals(screens[row].getName(), menuRow(main, row).getComponent().getClassName());
        // Back: the hint, then a second press within three seconds leaves; after three seconds it hints again
        back(main);
        // The first Back only shows the hint and keeps the task in front.
        assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // A real sleep, not looper idling, puts the second press past the three-second window by
        // 300 ms.
        Thread.sleep(3300);
        // Cleared so the next check sees a new toast, not the first one.
        ShadowToast.reset();
        back(main);
        assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // A second press right after the hint moves the task to the back.
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /**
     * Channel streams add a channel number and .mp3 to this prefix; in these tests list row n
     * plays number n + 1.
     */
    private static final String STREAM = "http://media-host.example/2.2/service/data/radio/rad00";

    /** The radio tab, shown with its channels loaded. */
    private static View radio(MainFragmentActivity main)
    {
        ((TabHost) main.findViewById(R.id.mainfragment_activity_tabhost)).setCurrentTab(1);
        View view = main.getSupportFragmentManager().findFragmentByTag("Tab_Radio").getView();
        ListView list = view.findViewById(R.id.radio_fragment_content_listview);
        // Waits until every channel has a laid-out row, so getChildAt works for any position.
        AppRun.idleUntil("all radio channels", 20000, () -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getCount());
        return view;
    }

    private static int icon(View radio)
    {
        android.graphics.drawable.Drawable drawable = ((ImageView) radio.findViewById(R.id.radio_fragment_player_control_icon_imageview)).getDrawable();
        // 0 when the icon is cleared, otherwise the resource id the drawable was made from,
        // comparable to R.mipmap ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** The server's channels; choose one, play (spinner while preparing), the state survives a tab switch, stop. */
    @Test
    public void radioPlaysChosenChannelAndStops()
    {
        MainFragmentActivity main = AppRun.start(true);
        // A ten-minute stream with a 1000 ms preparation delay, so the player stays PREPARING
        // until the clock passes one second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM + "2.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 1000));
        View radio = radio(main);
        ListView list = radio.findViewById(R.id.radio_fragment_content_listview);
        // Each channel shows name and description on two lines.
        assertEquals("City FM\nNews and music\nClassic Radio\nClassical music\n", AppRun.texts(list));
        AppRun.tap(list.getChildAt(1).findViewById(R.id.radio_fragment_content_listview_item_background_layout));
        View bar = radio.findViewById(R.id.radio_fragment_player_layout);
        assertEquals("Classic Radio\nClassical music\n", AppRun.texts(bar));
        // Cleared after the list is shown, so mPlayers.get(0) is the player this tap creates.
        mPlayers.clear();
        AppRun.tap(radio.findViewById(R.id.radio_fragment_player_control_layout));
        ShadowMediaPlayer player = mPlayers.get(0);
        assertEquals(DataSource.toDataSource(STREAM + "2.mp3"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.radio_fragment_player_control_progress_circleprogressview).getVisibility());
        // The icon is cleared while the spinner shows.
        assertEquals(0, icon(radio));
        AppRun.tap(radio.findViewById(R.id.navigationbar_leftbutton_imageview)); // no menu while preparing
        assertFalse(main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview).isShown());
        // 1100 ms is past the 1000 ms preparation delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.INVISIBLE, radio.findViewById(R.id.radio_fragment_player_control_progress_circleprogressview).getVisibility());
        assertEquals(R.mipmap.player_stop, icon(radio));
        AppRun.tap(list.getChildAt(0).findViewById(R.id.radio_fragment_content_listview_item_background_layout));
        assertEquals("Classic Radio\nClassical music\n", AppRun.texts(bar)); // no other channel while one plays
        // another tab and back: the fragment's new view shows the channel still playing
        ((TabHost) main.findViewById(R.id.mainfragment_activity_tabhost)).setCurrentTab(0);
        View again = radio(main);
        // The tab switch gave the fragment a new view.
        assertNotSame(radio, again);
        assertEquals("Classic Radio\nClassical music\n", AppRun.texts(again.findViewById(R.id.radio_fragment_player_layout)));
        assertEquals(R.mipmap.player_stop, icon(again));
        // The switch created no new player.
        assertEquals(1, mPlayers.size());
        AppRun.tap(again.findViewById(R.id.radio_fragment_player_control_layout));
        // Tapping the control again stops the same player and takes the stop icon away.
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        assertNotEquals(R.mipmap.player_stop, icon(again));
        // the stopped channel can be chosen and played again
        ListView channels = again.findViewById(R.id.radio_fragment_content_listview);
        AppRun.tap(channels.getChildAt(1).findViewById(R.id.radio_fragment_content_listview_item_background_layout));
        AppRun.tap(again.findViewById(R.id.radio_fragment_player_control_layout));
        // Playing again creates a second player instead of reusing the stopped one.
        assertEquals(2, mPlayers.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(1).getState());
        // Stops it again, so no player is left running.
        AppRun.tap(again.findViewById(R.id.radio_fragment_player_control_layout));
    }

    /** Radio: a stream the player refuses, or one that fails while preparing, gives the code's message; play works again. */
    @Test
    public void radioFailingStreamGivesMessage()
    {
        MainFragmentActivity main = AppRun.start(true);
        // Source 1, played from row 0, throws when it is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM + "1.mp3"), new java.io.IOException("unreachable"));
        // Source 2, played from row 1, has a negative preparation delay, so preparation never
        // completes on its own and the test raises the error itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM + "2.mp3"), new ShadowMediaPlayer.MediaInfo(600000, -1));
        View radio = radio(main);
        ListView list = radio.findViewById(R.id.radio_fragment_content_listview);
        for(int row = 0; row < 2; ++row)
        {
            AppRun.tap(list.getChildAt(row).findViewById(R.id.radio_fragment_content_listview_item_background_layout));
            // Cleared after choosing the row and before play, so index 0 is this row's player.
            mPlayers.clear();
            AppRun.tap(radio.findViewById(R.id.radio_fragment_player_control_layout));
            // Only row 1's player reaches preparation; its failure is raised through the error
            // listener.
            if(row == 1)
                mPlayers.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Both failures give the same message.
            assertEquals("Unable to start the video service.", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Reset so the next row's check cannot see this dialog.
            ShadowAlertDialog.reset();
            // After the dialog is dismissed, the control shows play again.
            assertEquals(R.mipmap.player_play, icon(radio));
        }
    }

    /** Help: taps guide item row and chooses the action sheet's entry; returns what was started, or null. */
    private static Intent help(MainFragmentActivity main, int row, int action)
    {
        // The guide list sits in the Tab_Message fragment.
        ListView list = main.getSupportFragmentManager().findFragmentByTag("Tab_Message").getView().findViewById(R.id.message_fragment_content_content_listview);
        AppRun.tap(list.getChildAt(row).findViewById(R.id.message_fragment_listview_item_normal_layout));
        AlertDialog sheet = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The sheet's first entry is the guideline; action picks an item by index, 0 read
        // guideline and 1 watch video.
        assertEquals("Read Guideline", sheet.getListView().getAdapter().getItem(0).toString());
        shadowOf(sheet).clickOnItem(action);
        AppRun.idle(50);
        // null when the entry started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The guide items; read guideline opens the document in the browser, watch video the tutorial's video. */
    @Test
    public void helpOpensGuideDocumentAndVideo() throws Exception
    {
        MainFragmentActivity main = AppRun.start(true);
        ((TabHost) main.findViewById(R.id.mainfragment_activity_tabhost)).setCurrentTab(4);
        // Tab 4 is the Tab_Message fragment, which holds the guide list.
        ListView list = main.getSupportFragmentManager().findFragmentByTag("Tab_Message").getView().findViewById(R.id.message_fragment_content_content_listview);
        // The guides come from the server; the test waits for exactly seven rows.
        AppRun.idleUntil("the guide items", 5000, () -> list.getChildCount() == 7);
        // The first row shows its time stamp line and then its title.
        assertTrue(AppRun.texts(list).startsWith("2018-07-15 00:00:00\nREGISTER HARBOR ACCOUNT\n"));
        drain();
        Intent document = help(main, 0, 0);
        // Row 0, action 0 gives a VIEW intent whose data carries the document's address.
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://service.tvapp.example/2.2/service/data/documents/H9MNhB3F.pdf",
                document.getDataString());
        Intent video = help(main, 0, 1);
        // Action 1 opens the app's video player with the tutorial's address as an extra.
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://service.tvapp.example/2.2/service/data/videos/H9MNhB3F.mp4", video.getStringExtra("Bundle_DirectPlayVideoURL"));
        // the Wing security code guide has no document
        assertNull(help(main, 2, 0));
        // the tutorial plays
        VideoView player = LifeJobsTest.player(main, video);
        // The video intent is launched and played through LifeJobsTest's helpers.
        LifeJobsTest.play(player);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    private static String first(View view)
    {
        // split gives one empty string for a view without text, so the result is then "".
        return AppRun.texts(view).split("\n")[0];
    }

    /** Each language is saved and the settings and main screens' labels change at once; it is applied at the next start. */
    @Test
    public void languageIsSavedShownAtOnceAndAppliedAtNextStart()
    {
        MainFragmentActivity main = AppRun.start(true);
        drain();
        // Row 4 of the slide menu is Settings.
        SettingsActivity settings = AppRun.launch(menuRow(main, 4));
        ListView settingsList = settings.findViewById(R.id.settings_activity_content_listview);
        AppRun.tap(settingsList.getChildAt(0).findViewById(R.id.settings_activity_content_listview_item_background_imageview));
        // Kept so the language screen's result can be delivered to Settings by hand with the same
        // request intent.
        Intent opened = shadowOf(settings).peekNextStartedActivityForResult().intent;
        SettingsLanguageActivity language = AppRun.follow(settings, SettingsLanguageActivity.class);
        ListView rows = language.findViewById(R.id.settings_language_activity_content_listview);
        ListView menu = main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
        TabHost tabs = main.findViewById(R.id.mainfragment_activity_tabhost);
        // row, saved id, then settings title, language title, first tab, first menu row
        Object[][] cases = {
                { 1, Language.Language_English, "Settings", "Language", "Life", "Account" },
                { 2, Language.Language_ChineseTraditional, "設定", "語言", "生活", "帳號" },
                { 3, Language.Language_ChineseSimplified, "设置", "语言", "生活", "账号" },
                { 0, null, "Settings", "Language", "Life", "Account" },
                { 4, Language.Language_Khmer, "ការកំណត់", "ភាសា", "ជីវិត", "គណនី" } };
        for(Object[] pick : cases)
        {
            // Each pick taps a language row; the language screen stays open for the next pick.
            AppRun.tap(rows.getChildAt((Integer) pick[0]).findViewById(R.id.settings_language_activity_content_listview_item_background_imageview));
            // Hands Settings the language screen's result, after which its title must follow the
            // new language.
            shadowOf(settings).receiveResult(opened, Activity.RESULT_OK, null);
            AppRun.idle(100);
            // Row 0 leaves no saved id, so getInteger returns null, and its labels are the English
            // ones.
            assertEquals(pick[1], UserDefaults.getInteger(language, "Language_ID"));
            assertEquals(pick[2], first(settings.getWindow().getDecorView()));
            assertEquals(pick[3], first(language.getWindow().getDecorView()));
            // Labels pile up in the tab host's texts, so only the newest five are checked.
            String[] labels = AppRun.texts(tabs).split("\n"); // the newest five tab indicators come last
            // With five tabs, length - 5 is the first of the newest five, for example 5 in a list
            // of 10.
            assertEquals(pick[4], labels[labels.length - 5]);
            assertEquals(pick[5], first(menu));
        }
        // the next start, in a process that begins in the system's language
        Locale.setDefault(Locale.US);
        // Locale and qualifiers are set to US English, so the new process starts in the system's
        // language and not in Khmer.
        RuntimeEnvironment.setQualifiers("en-rUS");
        AppRun.reset();
        drain();
        // Resources are English before the app starts.
        assertEquals("Life", RuntimeEnvironment.getApplication().getString(R.string.iplus_title));
        MainFragmentActivity next = AppRun.start(true);
        // Khmer, the last pick, is applied at start; endsWith checks the newest five labels.
        assertTrue(AppRun.texts(next.findViewById(R.id.mainfragment_activity_tabhost)).endsWith("\nជីវិត\nវិទ្យុ\nទូរស័ព្ទ\nទំនាក់ទំនង\nសារ\n"));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the last tap's press has ended
        // The same down time is used for both events, so they form one gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A full second is held, longer than the platform's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.idle(50);
    }

    /** Description and version; twenty taps reveal the app's id, a long press copies it. */
    @Test
    public void aboutShowsVersionRevealsAndCopiesAppId()
    {
        MainFragmentActivity main = AppRun.start(true);
        drain();
        AboutActivity about = AppRun.launch(menuRow(main, 5));
        // The id the app saved in its preferences, expected on screen and in the clipboard.
        String uuid = about.getSharedPreferences("LagoonaTV_SharedPreferenceName", 0).getString("App_UUID", null);
        String texts = AppRun.texts(about.getWindow().getDecorView());
        assertTrue(texts, texts.startsWith("About\nLagoonaTV brings TV, radio, calls and a mobile wallet together in one app.\n"));
        // The version line ends the screen's text.
        assertTrue(texts, texts.endsWith("\nVersion 1.0 (Build 1)\n"));
        View information = about.findViewById(R.id.about_activity_inormation_layout);
        TextView id = about.findViewById(R.id.about_activity_appuuid_textview);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        longPress(information); // not revealed: nothing copied, and the release counts as the first tap
        assertFalse(clipboard.hasPrimaryClip());
        // Taps 2 to 20 complete the twenty; the id must stay hidden before each one.
        for(int tap = 2; tap <= 20; ++tap)
        {
            assertEquals("", id.getText().toString());
            AppRun.tap(information);
            // After tap 17 the toast counts down the 3 taps left, since 17 + 3 = 20.
            if(tap == 17)
                assertEquals("To click more 3 times, you will enable show UUID function.", ShadowToast.getTextOfLatestToast());
        }
        // The id appears only after the twentieth tap.
        assertEquals("UUID : " + uuid, id.getText().toString());
        longPress(information);
        // Once the id is shown, a long press copies it and confirms with a toast.
        assertEquals(uuid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("App UUID has been copied to the clip board.", ShadowToast.getTextOfLatestToast());
        // revealed for good: the next visit shows it at once
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A fresh about screen shows the id without taps, so the reveal is kept beyond the screen.
        assertEquals("UUID : " + uuid, ((TextView) again.findViewById(R.id.about_activity_appuuid_textview)).getText().toString());

        // the server's answer to the latest-version request reaches its caller
        Object[] reply = new Object[2];
        // The callback stores the result code and content; the test waits until the code is set.
        new SystemManager(about).requestLatestAppVersion((result, content) -> { reply[0] = result; reply[1] = content; });
        AppRun.idleUntil("the version", 30000, () -> reply[0] != null);
        // 0 is the success code, and a content must come with it.
        assertEquals(0, reply[0]);
        assertNotNull(reply[1]);
    }
}
