/*
 * Robolectric tests drive the wallet's top-up screens from login through provider list, product
 * list and payment screen, then check dialogs, fields and the server-side balance. The helpers
 * chain: logIn gives the main screen, topUp opens the provider list, provider or products opens a
 * row, product starts a payment screen, and webView waits until that screen's WebView was asked to
 * load. Robolectric renders no pages, so pageTitle fetches the real page over HTTP and
 * pageFinished feeds its title back into the app's WebViewClient. dialogMessage reads and
 * dismisses each outcome. An order must be marked paid before its page is fetched, because the
 * page title reflects the payment state.
 */
package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.gartenix.lagoonatv.system.Language;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The wallet's top-up flows, run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopUpJobsTest.PostingWebView.class)
public class TopUpJobsTest
{
    /**
     * Base of the payment URL for provider 2's form action and for every iPay88 post; the order id
     * is appended, as in PAY + order.
     */
    static final String PAY = "https://api.paygate.example/pay/";

    /** Robolectric's WebView shadow, also keeping what the app posted (its postUrl does nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView
    {
        /**
         * Both stay null until the app calls postUrl, which is what the iPay88 wait polls for;
         * each later call overwrites them, so only the last post is kept.
         */
        String postedUrl, postedData;

        @Implementation
        protected void postUrl(String url, byte[] data)
        {
            postedUrl = url;
            // The body is decoded as UTF-8 so it can be compared with an expected form string; a
            // null body would throw a NullPointerException here.
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void setUp()
    {
        // Runs before every test; the tests expect a fresh state, for example a balance of 0
        // before any top-up.
        AppRun.reset();
    }

    /** Registers a new user and logs in from the app's start; returns the main screen. */
    private static MainFragmentActivity logIn(String phone)
    {
        // Each test passes its own phone number, and the same password serves for registering and
        // for logging in.
        AppRun.registerUser(phone, "secret12");
        MainFragmentActivity main = AppRun.start(true);
        AppRun.logIn(main, phone, "secret12");
        return main;
    }

    /** Row i of a list as laid out on screen. */
    private static View row(ListView list, int i)
    {
        // A ListView gets child views only when it is measured and laid out, so both run inside
        // the wait on every poll. The tall 1000x5000 box lets later rows, such as row 7 of the
        // provider list, exist as children; getChildAt(i) matches adapter position i only because
        // the list is never scrolled.
        AppRun.idleUntil("row " + i, 10000, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            return list.getChildCount() > i;
        });
        return list.getChildAt(i);
    }

    /** The top-up screen as the wallet screen starts it (Wallet > top up), with its providers loaded. */
    private static TopUpActivity topUp(Activity from)
    {
        // The screen is launched directly rather than reached through the wallet; providers load
        // later, so the wait holds until the adapter has at least one row.
        TopUpActivity topUp = AppRun.launch(new Intent(from, TopUpActivity.class));
        ListView list = topUp.findViewById(R.id.topup_activity_content_listview);
        AppRun.idleUntil("the providers", 10000, () -> list.getAdapter().getCount() > 0);
        return topUp;
    }

    /** Taps provider row i of the top-up screen; returns what it started (or null). */
    private static Intent provider(TopUpActivity topUp, int i)
    {
        // The tap goes to the row's background image view, not the row itself;
        // getNextStartedActivity consumes the started intent and returns null when the tap started
        // nothing, as for provider 7.
        AppRun.tap(row(topUp.findViewById(R.id.topup_activity_content_listview), i).findViewById(R.id.topup_activity_listview_item_background_imageview));
        return shadowOf(topUp).getNextStartedActivity();
    }

    /** Opens provider row i and waits for its products. */
    private static TopUpSelectProductActivity products(TopUpActivity topUp, int i)
    {
        // If the provider row started nothing, a null intent reaches launch, so the callers only
        // use rows that open a product list.
        TopUpSelectProductActivity select = AppRun.launch(provider(topUp, i));
        ListView list = select.findViewById(R.id.topup_selectproduct_activity_content_listview);
        AppRun.idleUntil("the products", 10000, () -> list.getAdapter().getCount() > 0);
        return select;
    }

    /** Taps product row i and returns what the tap started, waiting for the order when there is one. */
    private static Intent product(TopUpSelectProductActivity select, int i)
    {
        // A plain getNextStartedActivity would not do here, because the next screen can start only
        // after the order comes back.
        AppRun.tap(row(select.findViewById(R.id.topup_selectproduct_activity_content_listview), i).findViewById(R.id.topup_selectproduct_activity_listview_item_background_imageview));
        return AppRun.nextStarted(select, 10000);
    }

    private static Account account()
    {
        // This is the account that logIn made active, so balance() reads that user's wallet.
        return AccountManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).activeAccount();
    }

    private static double balance() throws Exception
    {
        // The callback-based wallet request is turned into its JSON reply, and the balance is read
        // from main_wallet; a missing key throws a JSONException and fails the test.
        return AppRun.data(reply -> account().requestWalletInformation(reply)).getJSONObject("main_wallet").getDouble("balance");
    }

    /** The WebView of a payment screen once the app asked it to load something. */
    private static WebView webView(Activity activity, int id, java.util.function.Predicate<PostingWebView> loaded)
    {
        WebView view = activity.findViewById(id);
        // This yields the PostingWebView because @Config registers it for WebView. The caller's
        // predicate picks the sign of loading: a loaded URL, HTML loaded with a base URL, or a
        // captured post.
        PostingWebView shadow = Shadow.extract(view);
        AppRun.idleUntil("the payment page to load", 10000, () -> loaded.test(shadow));
        return view;
    }

    /** The title of a payment page as fetched (GET, or POST when a body is given). */
    private static String pageTitle(String url, String post) throws Exception
    {
        // The page is fetched directly because the shadowed WebView never loads it.
        // setDoOutput(true) turns the request into a POST, so an empty string still sends a POST
        // with an empty body, while null keeps it a GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if(post != null)
        {
            connection.setDoOutput(true);
            connection.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The non-greedy group takes the first title only, and without DOTALL a title that spans
        // lines does not match; the whole HTML is the failure message.
        Matcher matcher = Pattern.compile("<title>(.*?)</title>").matcher(html);
        assertTrue(html, matcher.find());
        return matcher.group(1);
    }

    /** The form target of a page the app loaded as HTML (its script would submit it). */
    private static String formAction(String html)
    {
        // Takes the first action attribute as written, without unescaping HTML entities; the URL
        // it gives is then fetched in place of the form submit.
        Matcher matcher = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, matcher.find());
        return matcher.group(1);
    }

    /** Plays the WebView's part at the page's end: onPageFinished with the title the page has. */
    private static void pageFinished(WebView view, String url, String title)
    {
        // The shadow keeps no page title, so an anonymous WebView reports the fetched one; the
        // app's onPageFinished receives this view and reads its getTitle.
        WebView page = new WebView(view.getContext())
        {
            @Override
            public String getTitle()
            {
                return title;
            }
        };
        // Calls the client the app installed on the real view; if the app set none, this throws a
        // NullPointerException.
        shadowOf(view).getWebViewClient().onPageFinished(page, url);
        // The short idle lets whatever the client posted run before the caller goes on.
        AppRun.idle(100);
    }

    /** Hands a finished screen's result to the screen that started it for a result. */

    /** The message of the dialog that shows next (not a progress dialog), dismissing it. */
    private static String dialogMessage()
    {
        // ProgressDialog extends AlertDialog, so a progress dialog shown while a request runs
        // would otherwise be read as the result. Waiting for isShowing, and dismissing below,
        // keeps the next call from reading the same dialog twice.
        AppRun.idleUntil("a dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog without a message into "null", which fails the comparison
        // instead of throwing.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        return message;
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText runs the field's input filters and text watchers, so reading the field back shows
     * what the screen kept, not what was typed.
     */
    private static void type(Activity activity, int id, String text)
    {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void providersOpenTheirFlows()
    {
        MainFragmentActivity main = logIn("010200301");
        ListView menu = main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
        // Slide-menu row 1 opens the wallet, and wallet action row 0 opens the top-up screen.
        AppRun.tap(row(menu, 1).findViewById(R.id.slidemenulistviewitem_content_layout));
        WalletActivity wallet = AppRun.follow(main, WalletActivity.class);
        AppRun.tap(row(wallet.findViewById(R.id.wallet_activity_action_listview), 0).findViewById(R.id.wallet_activity_action_listview_item_background_imageview));
        TopUpActivity topUp = AppRun.follow(wallet, TopUpActivity.class);
        ListView list = topUp.findViewById(R.id.topup_activity_content_listview);
        AppRun.idleUntil("the providers", 10000, () -> list.getAdapter().getCount() > 0);
        // The row order matters below: row 5 opens the points-card screen, row 7 only shows a
        // toast, and rows 0 to 6 are indexed by the flows array.
        assertEquals("Wing\nACE\nPiPay\nVISA / MasterCard\nMetfone eMoney\nPoints card\niPay88\nChina UnionPay\n", AppRun.texts(list));

        assertEquals(TopUpPointsCardActivity.class.getName(), provider(topUp, 5).getComponent().getClassName());
        // Row 7 starts no screen at all, so the intent is null and a coming-soon toast is shown
        // instead.
        assertNull(provider(topUp, 7));
        assertEquals(Language.getString(topUp, R.string.dialog_message_comingsoon), ShadowToast.getTextOfLatestToast());

        // each provider's products lead to its own payment flow
        Class<?>[] flows = { TopUpWingPaymentActivity.class, TopUpACEPaymentActivity.class, TopUpWebBrowserActivity.class,
                TopupiPay88PaymentActivity.class, TopupiPay88PaymentActivity.class, null, TopupiPay88PaymentActivity.class };
        for(int i = 0; i < flows.length; i++)
        {
            // Row 5 gets no product list here; its points-card screen is checked above and below.
            if(flows[i] == null)
                continue;
            TopUpSelectProductActivity select = products(topUp, i);
            assertEquals(flows[i].getName(), product(select, 0).getComponent().getClassName());
        }
        // a product list opened for points cards leads to the points-card screen
        TopUpSelectProductActivity cards = AppRun.launch(provider(topUp, 0).putExtra(TopUpSelectProductActivity.Bundle_TopupServiceProviderType, TopUpSelectProductActivity.Type_PointsCard));
        AppRun.idleUntil("the products", 10000, () -> ((ListView) cards.findViewById(R.id.topup_selectproduct_activity_content_listview)).getAdapter().getCount() > 0);
        assertEquals(TopUpPointsCardActivity.class.getName(), product(cards, 0).getComponent().getClassName());
    }

    @Test
    public void pointsCardTopsUpOnce() throws Exception
    {
        MainFragmentActivity main = logIn("010200302");
        TopUpPointsCardActivity card = AppRun.launch(provider(topUp(main), 5));
        // Both fields accept digits only; the serial keeps at most 20 digits and the code at most
        // 10.
        int serial = R.id.topup_pointscard_activity_serialnumber_edittext, code = R.id.topup_pointscard_activity_activationcode_edittext;
        View topUp = card.findViewById(R.id.topup_pointscard_activity_action_topup_textview);

        // digits only, at most 20 and 10; lengths checked serial first
        type(card, serial, "1234-5678 9012 3456 7890 99");
        // The 22 digits typed with separators are cut to their first 20.
        assertEquals("12345678901234567890", text(card, serial));
        // Letters are dropped, leaving exactly 10 digits.
        type(card, code, "12ab34567890");
        assertEquals("1234567890", text(card, code));
        // A 19-digit serial is rejected before the code is checked.
        type(card, serial, "1234567890123456789");
        AppRun.tap(topUp);
        assertEquals(card.getString(R.string.dialog_message_invalidserialnumberlength), dialogMessage());
        type(card, serial, "12345678901234567890");
        // With a valid 20-digit serial, a 9-digit code gives the code-length message.
        type(card, code, "123456789");
        AppRun.tap(topUp);
        assertEquals(card.getString(R.string.dialog_message_invalidactivationcodelength), dialogMessage());

        // an unknown card is refused
        type(card, code, "1234567890");
        // Both lengths are valid, but the card is not registered, so the server refuses it and the
        // balance stays 0.
        AppRun.tap(topUp);
        assertEquals(card.getString(R.string.error_invalidscratchcardnumberoractivationcode), dialogMessage());
        assertEquals(0, balance(), 0.001);

        // the registered card tops up once
        AppRun.control("registerPointsCard", "serial", "12345678901234567890", "password", "1234567890", "amount", "7.5");
        AppRun.tap(topUp);
        assertEquals(Language.getString(card, R.string.error_topup_succeeded), dialogMessage());
        // A successful top-up clears both fields, so they must be typed again below.
        assertEquals("", text(card, serial) + text(card, code));
        assertEquals(7.5, balance(), 0.001);
        WalletActivity wallet = AppRun.launch(new Intent(main, WalletActivity.class));
        // The wallet screen shows the new balance with two decimals.
        AppRun.idleUntil("the balance", 10000, () -> text(wallet, R.id.wallet_activity_account_main_balance_content_textview).equals("USD 7.50"));
        TopupHistoryActivity history = AppRun.launch(new Intent(main, TopupHistoryActivity.class));
        ListView rows = history.findViewById(R.id.topup_history_activity_content_listview);
        // Exactly one history row exists, because the refused attempts left none.
        AppRun.idleUntil("the history", 10000, () -> rows.getAdapter().getCount() == 1);
        String shown = AppRun.texts(row(rows, 0));
        assertTrue(shown, shown.contains("12345678901234567890") && shown.contains("USD $7.50") && shown.contains(Language.getString(card, R.string.status_succeeded)));

        // the same card again is refused
        type(card, serial, "12345678901234567890");
        type(card, code, "1234567890");
        // A card that has been used once is refused like an unknown one, and the balance stays
        // 7.5.
        AppRun.tap(topUp);
        assertEquals(card.getString(R.string.error_invalidscratchcardnumberoractivationcode), dialogMessage());
        assertEquals(7.5, balance(), 0.001);
    }

    /**
     * Picks the first product of a Wing (0), ACE (1) or PiPay (2) product list, plays the payment
     * page (marked paid by the test or not) and returns the result dialog's message.
     */
    private static String payFirstProduct(TopUpSelectProductActivity select, int provider, boolean paid) throws Exception
    {
        Intent started = product(select, 0);
        Activity payment = AppRun.launch(started);
        // Indexed by provider: 0 and 1 each have their own screen, while 2 uses the shared browser
        // screen.
        int[] ids = { R.id.topupwingpaymentactivity_content_webview, R.id.topup_ace_payment_activity_content_webview, R.id.topup_web_browser_activity_content_webview };
        // Provider 0 loads a URL; the others load HTML holding a form, so the wait checks
        // loadDataWithBaseURL instead.
        WebView view = webView(payment, ids[provider], shadow -> provider == 0 ? shadow.getLastLoadedUrl() != null : shadow.getLastLoadDataWithBaseURL() != null);
        String url = provider == 0 ? shadowOf(view).getLastLoadedUrl() : formAction(shadowOf(view).getLastLoadDataWithBaseURL().data);
        if(provider > 0)
        {
            // the HTML the app loaded ends first, under its own title: the screen stays open
            pageFinished(view, "about:blank", provider == 1 ? "ACE" : "PiPay");
            assertFalse(payment.isFinishing());
        }
        // Provider 1's page sits under a different path from PAY.
        assertTrue(url, url.startsWith(provider == 1 ? "https://api.paygate.example/web/pay/" : PAY));
        if(provider == 1)
            assertEquals(started.getStringExtra("Bundle_TransactionUniqueID"), url.substring(url.lastIndexOf('/') + 1));
        if(paid)
            assertEquals("{\"result\":0}", AppRun.control("markOrderPaid", "order_id", url.substring(url.lastIndexOf('/') + 1)));
        // Provider 0's page is fetched with GET, and the form pages with an empty POST, standing
        // in for the form submit.
        String title = pageTitle(url, provider == 0 ? null : "");
        // The page's title is one marker when the order is paid and another when it is not; the
        // app decides the outcome from it.
        assertEquals(paid ? "======" : "######", title);
        pageFinished(view, url, title);
        // The payment screen's result goes back to the product list, and the product list then
        // shows the outcome dialog.
        AppRun.returnResult(select, started, payment);
        return dialogMessage();
    }

    @Test
    public void wingAceAndPiPayPagesEndByTitle() throws Exception
    {
        MainFragmentActivity main = logIn("010200303");
        TopUpActivity topUp = topUp(main);
        String failed = Language.getString(main, R.string.dialog_message_topup_failed), succeeded = Language.getString(main, R.string.dialog_message_topup_succeeded);
        // Points credited by each provider's first product. For example, after provider 1 the
        // total is 5 + 10 = 15, and the unpaid attempt before it must leave the balance at 5.
        double[] points = { 5, 10, 10 };
        double total = 0;
        for(int provider = 0; provider < 3; provider++)
        {
            TopUpSelectProductActivity select = products(topUp, provider);
            assertEquals(failed, payFirstProduct(select, provider, false));
            assertEquals(total, balance(), 0.001);
            assertEquals(succeeded, payFirstProduct(select, provider, true));
            assertEquals(total += points[provider], balance(), 0.001);
        }
    }

    /**
     * Plays the iPay88 payment page the browser screen posted to (marked paid by the test or not),
     * hands its result back and returns the result dialog's message.
     */
    private static String playIPay88Page(Activity form, Intent started, String expectedPost, boolean paid) throws Exception
    {
        Activity browser = AppRun.launch(started);
        // iPay88 pages are posted rather than loaded, so the wait checks the captured post.
        WebView view = webView(browser, R.id.topup_ipay88_payment_activity_content_webview, shadow -> shadow.postedUrl != null);
        PostingWebView posted = Shadow.extract(view);
        // The order id (RefNo) and Signature come from the request JSON that the form passed to
        // the browser screen, and fill the {order} and {signature} placeholders.
        JSONObject parameters = new JSONObject(started.getStringExtra("Bundle_Request_JSONString")).getJSONObject("parameters");
        String order = parameters.getString("RefNo");
        assertEquals(PAY + order, posted.postedUrl);
        assertEquals(expectedPost.replace("{order}", order).replace("{signature}", parameters.getString("Signature")), posted.postedData);
        if(paid)
            AppRun.control("markOrderPaid", "order_id", order);
        // Fetches the page with the very body the app posted.
        String title = pageTitle(posted.postedUrl, posted.postedData);
        assertEquals(paid ? "======" : "######", title);
        pageFinished(view, posted.postedUrl, title);
        AppRun.returnResult(form, started, browser);
        return dialogMessage();
    }

    @Test
    public void iPay88FormPostsTheServersOrder() throws Exception
    {
        MainFragmentActivity main = logIn("010200304");
        // The profile is set first, so the form pre-fills name, email and phone from it.
        AppRun.data(reply -> account().requestUpdateProfile(new JSONObject(java.util.Map.of("first_name", "Ann", "last_name", "Lee",
                "email_address", "ann@example.com", "contact_phone_number", "+855 12 345 678")), reply));
        TopupiPay88PaymentActivity form = AppRun.launch(product(products(topUp(main), 3), 0));
        int name = R.id.topup_ipay88_payment_activity_content_user_name_edittext, phone = R.id.topup_ipay88_payment_activity_content_user_contact_phone_number_textview;
        View confirm = form.findViewById(R.id.topup_ipay88_payment_activity_content_confirm_textview);
        AppRun.idleUntil("the profile", 10000, () -> text(form, name).equals("Ann Lee"));
        assertEquals("ann@example.com", text(form, R.id.topup_ipay88_payment_activity_content_user_email_textview));
        // The profile phone "+855 12 345 678" appears as "012345678".
        assertEquals("012345678", text(form, phone));
        assertEquals("USD 10 to the main wallet, paid through iPay88", text(form, R.id.topup_ipay88_payment_activity_content_product_information_textview));

        // name and phone may not be blank; the phone keeps at most 11 digits, red unless 8 to 11
        type(form, name, "");
        AppRun.tap(confirm);
        assertEquals(Language.getString(form, R.string.error_namecannotbeblank), dialogMessage());
        type(form, name, "Ann Lee");
        type(form, phone, "no digits");
        assertEquals("", text(form, phone));
        AppRun.tap(confirm);
        assertEquals(Language.getString(form, R.string.error_phonecannotbeblank), dialogMessage());
        // A leading 86 is dropped: 8613812345 reads back as 13812345.
        type(form, phone, "8613812345");
        assertEquals("13812345", text(form, phone));
        type(form, phone, "1234567");
        // Seven digits are kept but shown in red, below the 8 to 11 range.
        assertEquals(android.graphics.Color.RED, ((TextView) form.findViewById(phone)).getCurrentTextColor());
        type(form, phone, "0123456789012");
        // Thirteen digits are cut to 11, which is within range, so the field is no longer red.
        assertEquals("01234567890", text(form, phone));
        assertNotEquals(android.graphics.Color.RED, ((TextView) form.findViewById(phone)).getCurrentTextColor());

        // The expected URL-encoded body, with {order} and {signature} filled in per attempt; it
        // carries the phone as typed.
        String post = "MerchantCode=M00001&RefNo={order}&Amount=10.00&Currency=USD&ProdDesc=Card+top-up+USD+10&UserName=Ann+Lee"
                + "&UserEmail=ann%40example.com&UserContact=01234567890&Remark=&Signature={signature}"
                + "&ResponseURL=https%3A%2F%2Fapi.paygate.example%2Fpay%2F{order}&BackendURL=https%3A%2F%2Fapi.paygate.example%2Fpay%2F{order}";
        AppRun.tap(confirm);
        assertEquals(Language.getString(form, R.string.dialog_message_topup_failed), playIPay88Page(form, AppRun.nextStarted(form, 10000), post, false));
        assertEquals(0, balance(), 0.001);
        // After the unpaid attempt returns, the form reloads the profile, so the typed phone is
        // replaced and the next post carries 012345678.
        AppRun.idleUntil("the profile again", 10000, () -> text(form, phone).equals("012345678"));
        AppRun.tap(confirm);
        assertEquals(Language.getString(form, R.string.dialog_message_topup_succeeded),
                playIPay88Page(form, AppRun.nextStarted(form, 10000), post.replace("01234567890", "012345678"), true));
        // Only the paid attempt credits the 10.
        assertEquals(10, balance(), 0.001);
    }

    @Test
    public void unopenedScreensRunByIntent() throws Exception
    {
        MainFragmentActivity main = logIn("010200305");
        AppRun.data(reply -> account().requestUpdateProfile(new JSONObject(java.util.Map.of("first_name", "Bo", "last_name", "Chan",
                "email_address", "bo@example.com", "contact_phone_number", "012345678")), reply));

        // iPay88 of a free amount, for the VISA / MasterCard provider
        TopupiPay88CustomizedPaymentActivity custom = AppRun.launch(new Intent(main, TopupiPay88CustomizedPaymentActivity.class)
                .putExtra("Bundle_ServiceProviderUniqueIdentifier", "HjXn39"));
        int amount = R.id.topup_ipay88_customized_payment_activity_content_transaction_amount_edittext;
        View confirm = custom.findViewById(R.id.topup_ipay88_customized_payment_activity_content_confirm_textview);
        AppRun.idleUntil("the profile", 10000, () -> text(custom, R.id.topup_ipay88_customized_payment_activity_content_user_name_edittext).equals("Bo Chan"));
        // A non-numeric amount is refused.
        type(custom, amount, "ten");
        AppRun.tap(confirm);
        assertEquals(Language.getString(custom, R.string.status_failed_invaludrequestamount), dialogMessage());
        type(custom, amount, "12.5");
        AppRun.tap(confirm);
        // The amount 12.5 is posted with two decimals, as 12.50.
        String post = "MerchantCode=M00001&RefNo={order}&Amount=12.50&Currency=USD&ProdDesc=Top-up+USD+12.50&UserName=Bo+Chan"
                + "&UserEmail=bo%40example.com&UserContact=012345678&Remark=&Signature={signature}"
                + "&ResponseURL=https%3A%2F%2Fapi.paygate.example%2Fpay%2F{order}&BackendURL=https%3A%2F%2Fapi.paygate.example%2Fpay%2F{order}";
        assertEquals(Language.getString(custom, R.string.dialog_message_topup_failed), playIPay88Page(custom, AppRun.nextStarted(custom, 10000), post, false));

        // PiPay by phone number, for the PiPay product
        TopUpPiPayPaymentActivity pipay = AppRun.launch(new Intent(main, TopUpPiPayPaymentActivity.class).putExtra("Bundle_PaymentProductUniqueID", "PPY010"));
        int phone = R.id.topup_pipay_payment_activity_phonenumber_edittext;
        View topUp = pipay.findViewById(R.id.topup_pipay_payment_activity_action_topup_textview);
        // Separators are dropped, leaving 8 digits, which the screen refuses as a phone number.
        type(pipay, phone, "12-345-678");
        assertEquals("12345678", text(pipay, phone));
        AppRun.tap(topUp);
        assertEquals(pipay.getString(R.string.error_invalidcellphonenumber), dialogMessage());
        // Thirteen digits are cut to the first 10, which are accepted.
        type(pipay, phone, "0123456789012");
        assertEquals("0123456789", text(pipay, phone));
        AppRun.tap(topUp);
        Intent started = AppRun.nextStarted(pipay, 10000);
        TopUpWebBrowserActivity browser = AppRun.launch(started);
        WebView view = webView(browser, R.id.topup_web_browser_activity_content_webview, shadow -> shadow.getLastLoadDataWithBaseURL() != null);
        String url = formAction(shadowOf(view).getLastLoadDataWithBaseURL().data);
        // The order is never marked paid, so only the unpaid title can come back.
        assertEquals("######", pageTitle(url, ""));
        pageFinished(view, url, "######");
        AppRun.returnResult(pipay, started, browser);
        // The unpaid result finishes the screen with RESULT_CANCELED and credits nothing.
        assertTrue(pipay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pipay).getResultCode());
        assertEquals(0, balance(), 0.001);
    }
}
