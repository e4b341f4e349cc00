package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.gartenix.lagoonatv.data.UserDefaults;
import com.gartenix.lagoonatv.system.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Issue 12: start, main screen, radio, help, language, about and the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest
{
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp()
    {
        AppRun.reset();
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
        View shown = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
        AppRun.tap(shown.findViewById(R.id.navigationbar_leftbutton_imageview));
        ListView menu = main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
        AppRun.tap(menu.getChildAt(row).findViewById(R.id.slidemenulistviewitem_content_layout));
        return AppRun.nextStarted(main, 5000);
    }

    private static void back(Activity activity)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Job 1: sound, saved language, permission request, handover granted or denied; Back swallowed. */
    @Test
    public void startPlaysSoundAppliesLanguageAsksPermissionsAndHandsOver()
    {
        UserDefaults.setInteger(RuntimeEnvironment.getApplication(), "Language_ID", Language.Language_Khmer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(1, mPlayers.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(0).getState());
        back(startup);
        assertFalse(startup.isFinishing());
        Intent request = AppRun.nextStarted(startup, 10000);
        assertNull(request.getComponent());
        ShadowActivity.PermissionsRequest asked = shadowOf(startup).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.READ_CONTACTS", "android.permission.CALL_PHONE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA"), Arrays.asList(asked.requestedPermissions));
        startup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { -1, -1, -1, -1 });
        MainFragmentActivity main = AppRun.follow(startup, MainFragmentActivity.class);
        assertTrue(startup.isFinishing());
        assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("ជីវិត\nវិទ្យុ\n"));
        // granted: the same handover; once granted, the next start asks nothing
        drain();
        assertNotNull(AppRun.start(true));
        drain();
        StartupActivity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(MainFragmentActivity.class.getName(), AppRun.nextStarted(again, 10000).getComponent().getClassName());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    /** Job 2: tabs, the slide menu from each tab's menu button with its rows, Back twice to leave. */
    @Test
    public void mainScreenTabsSlideMenuAndBack() throws Exception
    {
        MainFragmentActivity main = AppRun.start(true);
        TabHost tabs = main.findViewById(R.id.mainfragment_activity_tabhost);
        ListView menu = main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
        Class<?>[] fragments = { LifeFragment.class, RadioFragment.class, PhoneFragment.class, ContactFragment.class, MessageFragment.class };
        String[] tags = { "Tab_iPlus", "Tab_Radio", "Tab_Phone", "Tab_Contact", "Tab_Message" };
        for(int tab = 0; tab < 5; ++tab)
        {
            tabs.setCurrentTab(tab);
            AppRun.idle(100);
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[tab]);
            assertTrue(tags[tab], fragments[tab].isInstance(shown) && shown.isVisible());
            assertFalse(menu.isShown());
            AppRun.tap(shown.getView().findViewById(R.id.navigationbar_leftbutton_imageview));
            assertTrue(tags[tab], menu.isShown());
            AppRun.tap(shown.getView().findViewById(R.id.navigationbar_leftbutton_imageview));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(menu.isShown());
        }
        assertEquals("Account\nWallet\nWallet Transfer\nService Store\nSettings\nAbout\n", AppRun.texts(menu));
        drain();
        Class<?>[] screens = { AccountActivity.class, WalletActivity.class, SubWalletActivity.class, ServiceStoreActivity.class,
                SettingsActivity.class, AboutActivity.class };
        for(int row = 0; row < screens.length; ++row)
            assertEquals(screens[row].getName(), menuRow(main, row).getComponent().getClassName());
        // Back: the hint, then a second press within three seconds leaves; after three seconds it hints again
        back(main);
        assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        Thread.sleep(3300);
        ShadowToast.reset();
        back(main);
        assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
