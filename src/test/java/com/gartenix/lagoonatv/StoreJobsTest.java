/*
 * Robolectric tests of the game zone, the service store and the purchase screen, each driven from
 * the app's start with a user registered and logged in through AppRun. The package-visible static
 * helpers read the active account's wallet balance from the server, wait for an alert dialog by
 * its message string, confirm a purchase and wait for its result dialog, and follow a screen into
 * the in-app browser. Helpers imported from LifeJobsTest find grid and list items and resolve
 * strings. Purchases are paid from the wallet, so tests fund it with AppRun.fund and check the
 * balance after each buy.
 */
package com.gartenix.lagoonatv;

import static com.gartenix.lagoonatv.LifeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.LocalDate;

/** The game zone, the service store and PurchaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest
{
    /**
     * Base of every game link and store image URL that the tests expect.
     */
    static final String HUB = "https://service.streamhub.example";

    @Before
    public void setUp()
    {
        AppRun.reset();
    }

    static Account account()
    {
        // The account AppRun.logIn made active; tests call this only after logging a user in.
        return AccountManager.getInstance(RuntimeEnvironment.getApplication()).activeAccount();
    }

    /** The app started with a new user logged in through its login screen. */
    static MainFragmentActivity user(String phone)
    {
        MainFragmentActivity main = AppRun.start(true);
        // Builds the password from the phone, so every test user gets its own login.
        AppRun.registerUser(phone, "secret" + phone);
        AppRun.logIn(main, phone, "secret" + phone);
        return main;
    }


    static double balance() throws Exception
    {
        // Waits for the wallet request's reply and reads the balance of its main_wallet object.
        return AppRun.data(reply -> account().requestWalletInformation(reply)).getJSONObject("main_wallet").getDouble("balance");
    }

    /** The alert dialog showing the message, once it shows. */
    static AlertDialog dialog(int message)
    {
        // Waits up to 30 s for a showing dialog whose message contains the string; contains, not
        // equals, because a message can carry more text, as buy's confirmation puts the item and
        // price before it.
        AppRun.idleUntil(text(message), 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text(message)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // Runs the main looper so the click's work is done before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Buying the item: confirmed in the code's dialog, then the code's result message. */
    static void buy(View item, String confirm, int result)
    {
        AppRun.tap(item);
        AlertDialog dialog = dialog(R.string.dialog_message_confirmtopurchase);
        // The confirmation is the item name, a blank line, the price and a blank line, then the
        // fixed question; for example "Monthly pass\n\n$3.00\n\n" plus the question.
        assertEquals(confirm + text(R.string.dialog_message_confirmtopurchase), shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog(result);
    }

    /** The browser the activity opened, on the launch page the server serves. */
    static void browser(Activity from, String title, String url) throws Exception
    {
        WebBrowserActivity browser = follow(from, WebBrowserActivity.class, "Bundle_OpenURL", url);
        assertEquals(title, ((TextView) browser.findViewById(R.id.navigationbar_title_textview)).getText().toString());
        assertEquals(url, page(browser));
        // The launch URL must also answer 200 when fetched from the server.
        assertEquals(200, status(url));
    }

    static void birthday(LocalDate date) throws Exception
    {
        // Only the birthday changes between calls; the other fields stay set so the profile counts
        // as complete.
        JSONObject profile = new JSONObject().put("first_name", "Dara").put("last_name", "Chan").put("birthday_date", date.toString())
                .put("gender", 0).put("contact_phone_number", "012345678").put("email_address", "dara@example.com");
        AppRun.data(reply -> account().requestUpdateProfile(profile, reply));
    }

    @Test
    public void gameZoneChecksLoginAndAgeThenLaunchesGames() throws Exception
    {
        MainFragmentActivity main = AppRun.start(true);
        shadowOf(main).getNextStartedActivity();
        View zone = life(main).findViewWithTag("br8lCYYn");
        AppRun.tap(zone);
        // Logged out, the zone asks the user to log in first.
        click(dialog(R.string.dialog_message_needtologin), AlertDialog.BUTTON_POSITIVE);
        AppRun.registerUser("012110001", "secret1");
        AppRun.logIn(main, "012110001", "secret1");
        AppRun.tap(zone);
        // Logged in but with no profile, confirming the dialog starts AccountActivity.
        click(dialog(R.string.dialog_message_yourprofileisnotsetupyet), AlertDialog.BUTTON_POSITIVE);
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A birthday one day short of 18 years gets the over-18 warning, titled as a warning.
        birthday(LocalDate.now().minusYears(18).plusDays(1));
        AppRun.tap(zone);
        assertEquals(text(R.string.dialog_title_warning), shadowOf(dialog(R.string.dialog_message_over18)).getTitle().toString());
        // Exactly 18 years ago today passes the check, and the tap opens
        // EntertainmentCityActivity.
        birthday(LocalDate.now().minusYears(18));
        AppRun.tap(zone);

        EntertainmentCityActivity city = AppRun.follow(main, EntertainmentCityActivity.class);
        int grid = R.id.entertainmentcity_activity_content_gridview, mask = R.id.entertainmentcity_activity_gridview_item_mask_view;
        // Tile 2 only shows a coming-soon toast and opens nothing.
        AppRun.tap(item(city, grid, 4, 2, mask));
        assertEquals(text(R.string.dialog_message_comingsoon), ShadowToast.getTextOfLatestToast());
        // one product: launched at once
        AppRun.tap(item(city, grid, 4, 0, mask));
        browser(city, "Lucky Casino", HUB + "/game/ioZDX0/LKC001");
        // several: listed; a plain one launched, one with games lists them
        AppRun.tap(item(city, grid, 4, 1, mask));
        EntertainmentCityProductListActivity products = AppRun.follow(city, EntertainmentCityProductListActivity.class);
        int background = R.id.entertainmentcity_productlist_activity_gridview_item_background_imageview;
        // Product 1 has no game list, so the tap opens the browser straight away.
        AppRun.tap(item(products, R.id.entertainmentcity_productlist_activity_content_game_gridview, 2, 1, background));
        assertEquals("Golden Games\nSlots\nLive baccarat\n", AppRun.texts(products.getWindow().getDecorView()));
        browser(products, "Golden Games", HUB + "/game/eFaR7x/GLD002");
        // Product 0 has games, so its tap opens the game list, and game 1 then opens the browser
        // with an empty title at a URL that ends in the product and game codes.
        AppRun.tap(item(products, R.id.entertainmentcity_productlist_activity_content_game_gridview, 2, 0, background));
        EntertainmentCityProductGameListActivity games = AppRun.follow(products, EntertainmentCityProductGameListActivity.class);
        AppRun.tap(item(games, R.id.entertainmentcity_productgamelist_activity_content_game_gridview, 2, 1, background));
        assertEquals(text(R.string.entertainmentcity_title) + "\nFruit slot\nDragon slot\n", AppRun.texts(games.getWindow().getDecorView()));
        browser(games, "", HUB + "/game/eFaR7x/GLD001/GLD102");
    }

    @Test
    public void serviceStoreSellsPackagesFromTheWallet() throws Exception
    {
        MainFragmentActivity main = user("012110002");
        // The left navigation button opens the slide menu, whose fourth of six rows is the service
        // store.
        AppRun.tap(life(main).findViewById(R.id.navigationbar_leftbutton_imageview));
        View row = item(main, R.id.mainfragment_activity_slidemenu_content_listview, 6, 3, R.id.slidemenulistviewitem_content_layout);
        assertEquals(text(R.string.menu_servicestore) + "\n", AppRun.texts(row));
        AppRun.tap(row);
        ServiceStoreActivity store = AppRun.follow(main, ServiceStoreActivity.class);
        int grid = R.id.service_store_activity_content_gridview, mask = R.id.service_store_activity_gridview_item_mask_view;
        assertEquals(HUB + "/2.2/service/data/images/store-vootv.png", image(item(store, grid, 4, 1, R.id.service_store_activity_gridview_item_icon_imageview)));
        AppRun.tap(item(store, grid, 4, 3, mask));
        assertEquals(text(R.string.dialog_message_comingsoon), ShadowToast.getTextOfLatestToast());
        AppRun.tap(item(store, grid, 4, 0, mask));
        ServiceStoreProductListActivity packages = AppRun.follow(store, ServiceStoreProductListActivity.class);
        int list = R.id.servicestore_productlist_activity_content_content_listview, background = R.id.servicestore_productlist_activity_listview_item_background_imageview;
        // The wallet is still empty, so the 3.00 pass fails.
        buy(item(packages, list, 2, 0, background), "Monthly pass\n\n$3.00\n\n", R.string.dialog_message_purchasefailed);
        // The list shows "USD 3.00" while the confirmation shows "$3.00" for the same price.
        assertEquals("Monthly pass\nUSD 3.00\nYearly pass\nUSD 30.00\n", AppRun.texts(packages.findViewById(list)));
        AppRun.fund(account(), 10);
        buy(item(packages, list, 2, 0, background), "Monthly pass\n\n$3.00\n\n", R.string.dialog_message_purchasesucceeded);
        // After a top-up of 10 the same pass succeeds, leaving 10 - 3 = 7.
        assertEquals(7.0, balance(), 0.001);
        PurchaseHistoryActivity history = AppRun.launch(new Intent(main, PurchaseHistoryActivity.class));
        AppRun.idleUntil("the purchase history", 30000, () -> AppRun.texts(history.findViewById(R.id.purchase_history_activity_content_listview)).contains("Monthly pass"));
        // The history must list both the new pass and the Karaoke Box entry.
        assertTrue(AppRun.texts(history.findViewById(R.id.purchase_history_activity_content_listview)).contains("Karaoke Box"));

        // the 18+ provider once the setting allows it
        SettingsDisplayAge18ContentActivity settings = AppRun.launch(new Intent(main, SettingsDisplayAge18ContentActivity.class));
        // Row 1 turns the 18+ setting on.
        AppRun.tap(item(settings, R.id.settings_language_activity_content_listview, 2, 1, R.id.settings_language_activity_content_listview_item_background_imageview));
        // Relaunching from the store's own intent reloads its providers under the new setting:
        // there are now five tiles, and tile 1 shows the night icon where it showed store-vootv
        // before.
        store = AppRun.launch(store.getIntent());
        assertEquals(HUB + "/2.2/service/data/images/store-night.png", image(item(store, grid, 5, 1, R.id.service_store_activity_gridview_item_icon_imageview)));
    }

    @Test
    public void purchaseActivityBuysTheFixedProvidersPackages() throws Exception
    {
        MainFragmentActivity main = user("012110003");
        AppRun.fund(account(), 10);
        PurchaseActivity purchase = AppRun.launch(new Intent(main, PurchaseActivity.class));
        int list = R.id.purchaseactivity_content_content_listview, background = R.id.purchaseactivity_listviewitem_background_imageview;
        // A 40.00 package costs more than the funded 10, so it fails.
        buy(item(purchase, list, 2, 1, background), "Plus yearly\n\n$40.00\n\n", R.string.dialog_message_purchasefailed);
        assertEquals("NEW\nPlus monthly\nUSD $4.00\nAll channels for 30 days\nSAVE\nPlus yearly\nUSD $40.00\nAll channels for 365 days\n",
                AppRun.texts(purchase.findViewById(list)));
        buy(item(purchase, list, 2, 0, background), "Plus monthly\n\n$4.00\n\n", R.string.dialog_message_purchasesucceeded);
        // The 4.00 monthly package succeeds: 10 - 4 = 6.
        assertEquals(6.0, balance(), 0.001);
    }
}
