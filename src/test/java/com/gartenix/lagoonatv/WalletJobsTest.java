/*
 * Robolectric tests that drive the app's wallet screens the way a user does and check what the
 * screens show against the server's own records. Each test registers fresh users with newUser,
 * starts the app logged in through loggedIn (which can also fund the wallet), then moves between
 * screens with tapRow, setAmount and the dialog helpers. awaitDialog and press share sLastDialog,
 * so each awaitDialog waits for a dialog newer than the last one it returned. Balances are checked
 * twice: once on screen through awaitBalance or awaitGames, and once from the server through a
 * second Account that as() opens.
 */
package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.eltano.core.*;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;

/** The wallet jobs. Money: points cards the test registers; a second user acts through its own Account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest
{
    /**
     * Four rows of a name line and a balance line. The %s fills the balance of the second row, the
     * one at index 1 that the game test acts on; the other rows stay at 0.00.
     */
    private static final String GAMES = "Lucky Casino\nUSD 0.00\nGolden Games\nUSD %s\nStar Sports\nUSD 0.00\nHappy Fishing\nUSD 0.00\n";
    /**
     * Seeded from the clock so that a run is unlikely to register a phone number already used by
     * an earlier run against the same server. newUser increments it before each use.
     */
    private static int sSerial = (int) (System.currentTimeMillis() % 100000);
    /**
     * The dialog that awaitDialog returned last. awaitDialog waits for a different one, and
     * press(sLastDialog) acts on it.
     */
    private static AlertDialog sLastDialog;

    @Before
    public void setUp()
    {
        // Clearing the dialog here stops awaitDialog from comparing against a dialog left over
        // from the previous test.
        AppRun.reset();
        sLastDialog = null;
    }

    // ---- jobs ----

    @Test
    public void walletShowsTheServersBalancesWithSpinnersWhileLoading()
    {
        // While the balance requests run, the entertainment balance shows its spinner and hides
        // its text; the asserts below check both states.
        WalletActivity wallet = tapRow(loggedIn(newUser(), 12.5), "slidemenu_content_listview", 1, WalletActivity.class);
        assertEquals(View.VISIBLE, find(wallet, "entertainment_balance_content_circleprogressview").getVisibility());
        assertEquals(View.INVISIBLE, find(wallet, "entertainment_balance_content_textview").getVisibility());
        // The funded 12.5 appears as "USD 12.50". With the other wallets at 0.00, the total equals
        // the main balance.
        awaitBalance(wallet, "USD 12.50");
        assertEquals("USD 0.00", text(wallet, "voip_balance_content_textview"));
        assertEquals("USD 0.00", text(wallet, "entertainment_balance_content_textview"));
        assertEquals("USD 12.50", text(wallet, "total_balance_content_textview"));
        assertEquals(View.INVISIBLE, find(wallet, "voip_balance_content_circleprogressview").getVisibility());
    }

    @Test
    public void transferMovesMoneyToAnotherUsersPhone()
    {
        String other = newUser();
        MainFragmentActivity main = loggedIn(newUser(), 20);
        WalletActivity wallet = openWallet(main);
        WalletTransferActivity transfer = tapRow(wallet, "wallet_menu_gridview", 3, WalletTransferActivity.class);
        // The transfer screen opens with Cambodia's code, so the bare local number of the other
        // user is accepted.
        assertEquals("855, Cambodia", text(transfer, "country_code_textview"));
        ((TextView) find(transfer, "phone_edittext")).setText(other);
        setAmount(transfer, "amount_edittext", "7.25");
        assertEquals("7.25", text(transfer, "amount_edittext"));
        AppRun.tap(find(transfer, "confirm_textview"));
        // The confirm dialog ends with the receiver and the amount. Pressing OK sends the
        // transfer, and a second dialog reports the outcome.
        assertTrue(message(awaitDialog()).endsWith(string(R.string.action_transferto) + " " + other + "\n\nUSD $7.25"));
        press(sLastDialog);
        assertEquals(string(R.string.dialog_message_wallettransfer_succeeded), message(awaitDialog()));
        // The receiver's side is read from the server through its own session, not from this app's
        // screens.
        assertEquals(7.25, mainBalance(as(other)), 0.001);
        wallet.finish();
        // A newly opened wallet reloads its balances: 20 − 7.25 = 12.75.
        awaitBalance(tapRow(main, "slidemenu_content_listview", 1, WalletActivity.class), "USD 12.75");
    }

    @Test
    public void receiptShowsTheQRCodeOfTheServersReceipt()
    {
        WalletReceiptActivity receipt = tapRow(openWallet(loggedIn(newUser(), 0)), "wallet_menu_gridview", 2, WalletReceiptActivity.class);
        setAmount(receipt, "setamount_textview", "3.5");
        ImageView code = (ImageView) find(receipt, "qrcode_imageview");
        // The QR code appears only after the server creates the receipt, so this polls until the
        // decoded text is "Receipt," followed by an id.
        AppRun.idleUntil("the receipt's QR code", 20000, () -> decode(code).matches("Receipt,\\w+"));
        assertEquals("USD $3.50", text(receipt, "content_amount_textview"));
        String id = decode(code).substring("Receipt,".length());
        // The id taken from the QR code is looked up on the server, which must hold the amount set
        // on screen.
        assertEquals(3.5, AppRun.data(reply -> account().requestWalletReceiptInformation(id, reply)).optDouble("receipt_amount"), 0.001);
    }

    @Test
    public void scanningAReceiptByCameraOrGalleryPaysIt() throws Exception
    {
        String owner = newUser();
        MainFragmentActivity main = loggedIn(newUser(), 10);
        Account other = as(owner);
        WalletActivity wallet = openWallet(main);
        // the camera: the scanner app returns the QR code's text
        Intent scan = scanAction(wallet, 0);
        // The camera item starts an external scanner by this action. The test hands back the
        // scanner's result directly with receiveResult.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(wallet).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Receipt," + receipt(other, 4)).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Paying the 4.00 receipt takes the payer from 10 to 6.00.
        pay(wallet, "4.00", R.string.dialog_message_walletpaymenttoreceiptsucceeded, "USD 6.00");
        // the gallery: an image holding the QR code
        Intent pick = scanAction(wallet, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result is a content Uri from the Gallery provider below, whose image is a QR
        // code made by QRCodeUtility. The app must decode that image itself.
        shadowOf(wallet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage(QRCodeUtility.QRCodeFromString(300, "Receipt," + receipt(other, 2.5)))));
        // 6 − 2.5 leaves 3.50. The receipt owner gains 4 + 2.5 = 6.5.
        pay(wallet, "2.50", R.string.dialog_message_walletpaymenttoreceiptsucceeded, "USD 3.50");
        assertEquals(6.5, mainBalance(other), 0.001);
    }

    @Test
    public void paymentShowsMyPaymentQRCode()
    {
        WalletPaymentActivity payment = tapRow(openWallet(loggedIn(newUser(), 0)), "wallet_menu_gridview", 1, WalletPaymentActivity.class);
        ImageView code = (ImageView) find(payment, "qrcode_imageview");
        // The payment code is "Payment," followed by 64 word characters, polled for up to 5 s.
        AppRun.idleUntil("the payment QR code", 5000, () -> decode(code).matches("Payment,\\w{64}"));
    }

    @Test
    public void withdrawalsDebitTheWalletAndShowTheFeeAndPasscode() throws Exception
    {
        WalletWithdrawActivity withdraw = tapRow(openWallet(loggedIn(newUser(), 100)), "action_listview", 1, WalletWithdrawActivity.class);
        // to a Wing account: the amount floored to whole dollars, fee 0.10 + 5 %
        Activity screen = tapRow(withdraw, "content_listview", 0, WalletWingWithdrawalToWingActivity.class);
        // 10.7 is floored to 10.00. The fee is 0.10 + 5 % of 10 = 0.60, so 9.40 is received and
        // the balance falls from 100 to 90.
        confirmWithFee(withdrawal(screen, "12345678", "10.7"), "USD $10.00\n\n" + string(R.string.wallet_wing_withdraw_total_fee) + " USD $0.60", "9.40");
        // The passcode at the end of the message must match the one the server recorded in the
        // payment history.
        assertTrue(message(awaitDialog()).endsWith(string(R.string.order_passcode) + " " + lastPasscode()));
        assertEquals(90, mainBalance(account()), 0.001);
        // Wing to a mobile phone: fee 0.75 + 5 % from 25 to 50
        screen = tapRow(withdraw, "content_listview", 1, WalletWingWithdrawalToMobilePhoneActivity.class);
        // 30 falls in the band from 25 to 50: fee 0.75 + 1.50 = 2.25, received 27.75, balance 90 −
        // 30 = 60.
        confirmWithFee(withdrawal(screen, "012345678", "30"), " USD $2.25", "27.75");
        assertTrue(message(awaitDialog()).endsWith(string(R.string.order_passcode) + " " + lastPasscode()));
        assertEquals(60, mainBalance(account()), 0.001);
        // Asia Weiluy: with the receiver's name, fee 3 %
        screen = tapRow(withdraw, "content_listview", 2, WalletWithdrawalToAsiaWeiluyActivity.class);
        ((TextView) find(screen, "user_name_edittext")).setText("Dara");
        // 3 % of 20 is 0.60, so 19.40 is received. This screen reports plain success with no
        // passcode, and the balance ends at 60 − 20 = 40.
        confirmWithFee(withdrawal(screen, "012345678", "20"), " USD $0.60", "19.40");
        assertEquals(string(R.string.dialog_message_wallettransfer_succeeded), message(awaitDialog()));
        assertEquals(40, mainBalance(account()), 0.001);
    }

    @Test
    public void transactionHistoriesListWhatTheServerRecorded()
    {
        // otherKey is how the histories show the other user: the leading 0 of the local number is
        // replaced by 855.
        String other = newUser(), me = newUser(), otherKey = "855" + other.substring(1);
        MainFragmentActivity main = loggedIn(me, 20);
        // The requests are sent straight to the server, so the histories list records made without
        // the screens. This user pays for a product (shown as USD 3.00 below), sends 2 to the
        // other user, and gets 1.5 back.
        AppRun.data(reply -> account().requestPurchaseProduct("KRK001", reply));
        AppRun.data(reply -> account().requestWalletPaymentTransfer("855", other, 2, reply));
        Account them = as(other);
        AppRun.fund(them, 5);
        AppRun.data(reply -> them.requestWalletPaymentTransfer("855", me, 1.5, reply));
        AccountTransactionHistoryActivity histories = tapRow(openWallet(main), "action_listview", 2, AccountTransactionHistoryActivity.class);
        String topups = history(histories, 0, TopupHistoryActivity.class);
        // The full list text is passed as the assert message, so a failure shows what the screen
        // actually listed.
        assertTrue(topups, topups.contains("Points card USD 20.00\nPoints card\n" + string(R.string.status_succeeded)) && topups.contains("USD $20.00\nUSD $20.00"));
        String purchases = history(histories, 1, PurchaseHistoryActivity.class);
        assertTrue(purchases, purchases.contains("Monthly pass\n  Karaoke Box") && purchases.contains("USD $3.00"));
        String payments = history(histories, 2, WalletPaymentHistoryActivity.class);
        assertTrue(payments, payments.contains(otherKey + "\n  USD $2.00") && payments.contains("Karaoke Box\n  USD $3.00"));
        String receipts = history(histories, 3, WalletReceiptHistoryActivity.class);
        // Receipts hold only incoming money. The outgoing 2.00 transfer must not appear there.
        assertTrue(receipts, receipts.contains(otherKey + "\n  USD $1.50") && !receipts.contains("2.00"));
    }

    @Test
    public void gameWalletsTakeDepositsAndWithdrawalsButNoZero()
    {
        SubWalletActivity games = tapRow(loggedIn(newUser(), 30), "slidemenu_content_listview", 2, SubWalletActivity.class);
        awaitGames(games, "USD 30.00", String.format(GAMES, "0.00"));
        // Row 1 is the game wallet whose balance the GAMES format fills in.
        AlertDialog zero = gameAction(games, 1, 0, "0"); // refused: the digits filter drops a leading 0, OK does nothing
        assertEquals("", ((TextView) shadowOf(zero).getView()).getText().toString());
        AppRun.idle(300);
        // Still the same latest dialog after idling means OK raised no confirm dialog.
        assertSame(zero, ShadowAlertDialog.getLatestAlertDialog());
        gameAction(games, 1, 0, "12");
        assertTrue(message(awaitDialog()).endsWith(string(R.string.action_deposit) + " USD $12.00"));
        press(sLastDialog);
        assertEquals(string(R.string.dialog_message_depositoentertainmentwallet_succeeded), message(awaitDialog()));
        press(sLastDialog);
        // A deposit of 12 moves money from the main wallet: 30 − 12 = 18 left in the main wallet,
        // 12 in the game wallet.
        awaitGames(games, "USD 18.00", String.format(GAMES, "12.00"));
        gameAction(games, 1, 1, "5");
        press(awaitDialog());
        assertEquals(string(R.string.dialog_message_withdrawalfromentertainmentwallet_succeeded), message(awaitDialog()));
        press(sLastDialog);
        // Withdrawing 5 returns it: main 18 + 5 = 23, game 12 − 5 = 7.
        awaitGames(games, "USD 23.00", String.format(GAMES, "7.00"));
    }

    // ---- rules and error paths ----

    @Test
    public void walletWhileLoggedOutOpensTheLoginScreenClosesWithoutALoginAndLoadsAfterOne()
    {
        // Started without a login.
        MainFragmentActivity main = AppRun.start(true);
        AppRun.nextStarted(main, 10000); // the main screen's own login screen, left open
        WalletActivity wallet = tapRow(main, "slidemenu_content_listview", 1, WalletActivity.class);
        // Logged out, the wallet shows the need-to-login text and starts LoginActivity itself.
        assertEquals(string(R.string.dialog_message_needtologin), text(wallet, "alert_alert_textview"));
        Intent login = AppRun.nextStarted(wallet, 5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login result makes the wallet finish.
        shadowOf(wallet).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(wallet.isFinishing());
        // a login from there loads the wallet
        WalletActivity again = tapRow(main, "slidemenu_content_listview", 1, WalletActivity.class);
        // The login is done on the screen that the wallet started. Returning its result to the
        // wallet is what makes the wallet load.
        LoginActivity screen = AppRun.logIn(again, newUser(), "secret1");
        AppRun.returnResult(again, screen.getIntent(), screen);
        // The new user was never funded, so the main balance is zero.
        awaitBalance(again, "USD 0.00");
    }

    @Test
    public void transferRefusesZeroAmountWrongLengthsAndAShortBalance()
    {
        String other = newUser();
        WalletTransferActivity transfer = tapRow(openWallet(loggedIn(newUser(), 5)), "wallet_menu_gridview", 3, WalletTransferActivity.class);
        TextView phone = (TextView) find(transfer, "phone_edittext");
        phone.setText(other);
        // The amount is still empty, so the zero-amount check fires before the phone is checked.
        AppRun.tap(find(transfer, "confirm_textview"));
        assertEquals(string(R.string.error_amount_can_not_be_zero), message(awaitDialog()));
        setAmount(transfer, "amount_edittext", "9");
        // Eight digits fail the length rule for Cambodia, where newUser numbers have nine.
        phone.setText("12345678");
        AppRun.tap(find(transfer, "confirm_textview"));
        assertEquals(string(R.string.error_invalid_phone_number_length), message(awaitDialog()));
        phone.setText(other);
        AppRun.tap(find(transfer, "confirm_textview"));
        // The input passes, but 9 is more than the funded 5, so the server's transfer fails after
        // OK.
        press(awaitDialog());
        assertEquals(string(R.string.dialog_message_wallettransfer_failed), message(awaitDialog()));
        // the picked country's rule: China's numbers have 11 digits
        AppRun.tap(find(transfer, "country_code_textview"));
        Intent started = AppRun.nextStarted(transfer, 5000);
        RegisterAccountSelectCountryCodeActivity picker = AppRun.launch(started);
        tapRow(picker, "action_listview", 7, null); // the list opens at Cambodia: 7 rows on, China
        AppRun.returnResult(transfer, started, picker);
        // With China picked, the same nine-digit number fails because that country's rule wants 11
        // digits.
        assertEquals("86, China", text(transfer, "country_code_textview"));
        AppRun.tap(find(transfer, "confirm_textview"));
        assertEquals(string(R.string.error_invalid_phone_number_length), message(awaitDialog()));
    }

    @Test
    public void scanningWithoutCameraPermissionOrQRCodeOrEnoughBalanceSaysSo() throws Exception
    {
        String owner = newUser();
        MainFragmentActivity main = loggedIn(newUser(), 1);
        Account other = as(owner);
        WalletActivity wallet = openWallet(main);
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // An all-white image holds no QR code, so the app reports that it found none.
        shadowOf(wallet).receiveResult(scanAction(wallet, 1), Activity.RESULT_OK, new Intent().setData(galleryImage(blank)));
        assertEquals(string(R.string.dialog_message_qrcodenotfound), message(awaitDialog()));
        shadowOf(wallet).receiveResult(scanAction(wallet, 0), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Receipt," + receipt(other, 5)));
        // Only 1 is funded, so the server refuses the 5.00 receipt and the balance stays at USD
        // 1.00.
        pay(wallet, "5.00", R.string.dialog_message_walletpaymenttoreceiptbalancenotenough, "USD 1.00");
        // without the camera permission: the code's explanation instead of the scanner
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        tapRow(wallet, "wallet_menu_gridview", 0, null);
        shadowOf(awaitDialog()).clickOnItem(0);
        assertTrue(message(awaitDialog()).endsWith(string(R.string.permission_camera)));
        // Nothing was started, which confirms the scanner was not launched.
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void withdrawalsCheckTheInputAndTheServersLimits()
    {
        WalletWithdrawActivity withdraw = tapRow(openWallet(loggedIn(newUser(), 10)), "action_listview", 1, WalletWithdrawActivity.class);
        WalletWingWithdrawalToWingActivity wing = tapRow(withdraw, "content_listview", 0, WalletWingWithdrawalToWingActivity.class);
        // No amount has been set, so the zero check fires first.
        assertEquals(string(R.string.error_amount_can_not_be_zero), message(withdrawal(wing, "12345678", null)));
        // A seven-digit account fails the length rule. This call also sets the amount to 3, which
        // stays on the screen for the next call.
        assertEquals(string(R.string.error_invalid_phone_number_length), message(withdrawal(wing, "1234567", "3")));
        // The null amount keeps the 3 from the previous call; the check passes on screen, and the
        // server answers with its lower limit.
        press(withdrawal(wing, "12345678", null));
        assertEquals(string(R.string.error_lowerwihdrawlimit), message(awaitDialog()));
        // 501 is refused by the server's daily limit, not by the 10 balance.
        press(withdrawal(wing, "12345678", "501"));
        assertEquals(string(R.string.error_overdailywithdrawamount), message(awaitDialog()));
        press(withdrawal(tapRow(withdraw, "content_listview", 1, WalletWingWithdrawalToMobilePhoneActivity.class), "012345678", "4"));
        assertEquals(string(R.string.error_lowerwihdrawlimit), message(awaitDialog()));
        WalletWithdrawalToAsiaWeiluyActivity asia = tapRow(withdraw, "content_listview", 2, WalletWithdrawalToAsiaWeiluyActivity.class);
        // Without the receiver's name, the screen refuses before asking the server.
        assertEquals(string(R.string.error_namecannotbeblank), message(withdrawal(asia, "012345678", "20")));
        // None of the refused withdrawals took any money.
        assertEquals(10, mainBalance(account()), 0.001);
    }

    // ---- the app's screens ----

    /** The first view (under an activity's window or a view) whose id name ends with the suffix. */
    private static View find(Object under, String suffix)
    {
        // The search is depth-first from the activity's decor view or the given view. It returns
        // the first match in child order, or null.
        View root = under instanceof Activity ? ((Activity) under).getWindow().getDecorView() : (View) under;
        // Ids above this value belong to the app's own resources, so getResourceEntryName is asked
        // only for those. Views without an id are skipped.
        if(root.getId() != View.NO_ID && root.getId() > 0x7f000000 && root.getResources().getResourceEntryName(root.getId()).endsWith(suffix))
            return root;
        // The instanceof test in the loop condition makes leaf views end the loop at once.
        for(int loop = 0; root instanceof ViewGroup && loop < ((ViewGroup) root).getChildCount(); ++loop)
        {
            View found = find(((ViewGroup) root).getChildAt(loop), suffix);
            if(found != null)
                return found;
        }
        return null;
    }

    private static String text(Activity activity, String suffix) { return ((TextView) find(activity, suffix)).getText().toString(); }

    /** Taps a row of a list or grid (the slide menu opened by the tab's menu button first); follows what it starts. */
    private static <T extends Activity> T tapRow(Activity activity, String list, int row, Class<T> expected)
    {
        // Screens hosted by the main activity keep their lists in a slide menu, which must be
        // opened before a row can be tapped.
        if(activity instanceof MainFragmentActivity)
            AppRun.tap(find(activity, "navigationbar_leftbutton_imageview"));
        // getChildAt counts only the rows the list has laid out, so row is an index among visible
        // rows.
        View cell = ((ViewGroup) find(activity, list)).getChildAt(row), target = find(cell, "background_imageview");
        // Rows differ in which view takes the tap. The first of background_imageview,
        // background_layout and content_layout that exists is used.
        target = target != null ? target : find(cell, "background_layout") != null ? find(cell, "background_layout") : find(cell, "content_layout");
        AppRun.tap(target);
        // A null class is for taps that open a dialog, or that finish a picker with a result,
        // instead of starting a screen to follow.
        return expected == null ? null : AppRun.follow(activity, expected);
    }

    private static WalletActivity openWallet(MainFragmentActivity main)
    {
        WalletActivity wallet = tapRow(main, "slidemenu_content_listview", 1, WalletActivity.class);
        // A null balance waits for any main balance, so callers get a wallet whose loading has
        // ended.
        awaitBalance(wallet, null);
        return wallet;
    }

    /** Waits for the wallet's chain of balance requests to end (the last shown) with the main balance (or any). */
    private static void awaitBalance(WalletActivity wallet, String balance)
    {
        AppRun.idleUntil("the main balance " + balance, 20000, () -> {
            String main = text(wallet, "main_balance_content_textview");
            // Both balance texts must be non-empty and no progress dialog may be showing.
            // Otherwise a reload still in flight could replace the text after the check.
            return (balance == null ? main.length() > 0 : main.equals(balance)) && text(wallet, "entertainment_balance_content_textview").length() > 0
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        });
    }

    /** Taps the amount field and sets the amount on WalletReceiptSetAmountActivity; its result goes back. */
    private static void setAmount(Activity from, String field, String amount)
    {
        AppRun.tap(find(from, field));
        Intent started = AppRun.nextStarted(from, 5000);
        WalletReceiptSetAmountActivity screen = AppRun.launch(started);
        ((TextView) find(screen, "amount_edittext")).setText(amount);
        AppRun.tap(find(screen, "confirm_textview"));
        // The amount screen's result goes back to the screen that started it, which then shows the
        // amount.
        AppRun.returnResult(from, started, screen);
    }


    /** Fills a withdrawal screen, taps confirm; the dialog that follows. */
    private static AlertDialog withdrawal(Activity screen, String account, String amount)
    {
        ((TextView) find(screen, "account_edittext")).setText(account);
        if(amount != null)
            setAmount(screen, "amount_textview", amount);
        AppRun.tap(find(screen, "confirm_textview"));
        return awaitDialog();
    }

    private static void confirmWithFee(AlertDialog confirm, String fee, String received)
    {
        // The message is also the assert message, so a mismatched fee line shows the whole text.
        assertTrue(message(confirm), message(confirm).endsWith(fee + "\n\n" + string(R.string.wallet_wing_withdraw_amount_to_be_received) + " USD $" + received));
        press(confirm);
    }

    /** Scan, then the sheet's item (0: camera, 1: an image); what it started. */
    private static Intent scanAction(WalletActivity wallet, int item)
    {
        // The scan cell at index 0 opens a sheet of two items. The item chosen decides which
        // intent is started.
        tapRow(wallet, "wallet_menu_gridview", 0, null);
        shadowOf(awaitDialog()).clickOnItem(item);
        return AppRun.nextStarted(wallet, 5000);
    }

    /** Confirms the receipt's amount, checks the result, presses OK and waits for the reloaded balances. */
    private static void pay(WalletActivity wallet, String amount, int result, String balance)
    {
        assertEquals(string(R.string.dialog_message_areyousuretopaythisreceipt) + " " + amount, message(awaitDialog()));
        // OK on the "are you sure" dialog sends the payment. The next dialog is the server's
        // answer, and its OK lets the wallet reload.
        press(sLastDialog);
        assertEquals(string(result), message(awaitDialog()));
        press(sLastDialog);
        awaitBalance(wallet, balance);
    }

    /** A history's list texts, opened from the transaction history menu. */
    private static String history(AccountTransactionHistoryActivity histories, int row, Class<? extends Activity> type)
    {
        ListView list = (ListView) find(tapRow(histories, "content_listview", row, type), "content_listview");
        // History rows come from the server, so their texts are read only once the list has any
        // child.
        AppRun.idleUntil("the history rows", 20000, () -> list.getChildCount() > 0);
        return AppRun.texts(list);
    }

    /** Waits until the game wallets show the main balance and every row's balance. */
    private static void awaitGames(SubWalletActivity games, String main, String rows)
    {
        // Both the main balance and the joined texts of every row must match at once, so a
        // half-finished reload is not taken as done.
        AppRun.idleUntil("the game wallets " + rows, 30000, () -> text(games, "main_wallet_balance_textview").equals(main) && AppRun.texts(find(games, "action_listview")).equals(rows));
        // a user takes a moment: the poller checks its last answer 1 s later and drops reloads asked meanwhile
        AppRun.idle(1500);
    }

    /** A game wallet's row, deposit (0) or withdrawal (1), the amount and OK; the amount dialog. */
    private static AlertDialog gameAction(SubWalletActivity games, int row, int item, String amount)
    {
        tapRow(games, "action_listview", row, null);
        shadowOf(awaitDialog()).clickOnItem(item);
        AlertDialog dialog = awaitDialog();
        ((TextView) shadowOf(dialog).getView()).setText(amount);
        press(dialog);
        return dialog;
    }

    private static AlertDialog awaitDialog()
    {
        // The previous dialog is held so that a dialog already returned, still the latest, is not
        // taken again. Calling this twice without a new dialog waits until the 20 s limit.
        AlertDialog previous = sLastDialog;
        AppRun.idleUntil("a dialog", 20000, () -> {
            sLastDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it is excluded here; otherwise a loading
            // spinner would be returned as the answer.
            return sLastDialog != null && sLastDialog != previous && !(sLastDialog instanceof ProgressDialog) && sLastDialog.isShowing();
        });
        return sLastDialog;
    }

    private static String message(AlertDialog dialog) { return String.valueOf(shadowOf(dialog).getMessage()); }

    private static void press(AlertDialog dialog)
    {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets the click's handlers run before the caller looks for the next dialog.
        AppRun.idle(20);
    }

    /**
     * Strings come through the app's Language, so the expected texts match what the screens show
     * in the app's language.
     */
    private static String string(int id) { return Language.getString(RuntimeEnvironment.getApplication(), id); }

    /** The QR code's text the image view shows, decoded with zxing ("" without one). */
    private static String decode(ImageView view)
    {
        // No drawable, or no bitmap yet, yields "", which the polling callers treat as not ready.
        Bitmap bitmap = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
        if(bitmap == null)
            return "";
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try
        {
            // The view's pixels go to zxing as an RGB luminance source. Any decode failure, such
            // as no code found, falls to the catch and yields "".
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    // ---- users, money and the host's gallery ----

    private static String newUser()
    {
        // The result is 0 followed by eight digits, nine characters in all. For example, sSerial
        // 4321 becomes 4322, giving 10004322 and "010004322". The modulus keeps the sum below
        // 100000000.
        String phone = "0" + (10000000 + (++sSerial % 90000000));
        AppRun.registerUser(phone, "secret1");
        return phone;
    }

    /** The app started and logged in as the user, whose wallet then holds the amount. */
    private static MainFragmentActivity loggedIn(String phone, double amount)
    {
        MainFragmentActivity main = AppRun.start(true);
        AppRun.logIn(main, phone, "secret1");
        // An amount of 0 or less skips funding, so the wallet starts empty.
        if(amount > 0)
            AppRun.fund(account(), amount);
        return main;
    }


    /**
     * The app's active account, the one that loggedIn logged in; the request helpers act on it.
     */
    private static Account account() { return AccountManager.getInstance(RuntimeEnvironment.getApplication()).activeAccount(); }

    /** The other user's own session, in a second Account of the app's. */
    private static Account as(String phone)
    {
        Account account = new Account(RuntimeEnvironment.getApplication());
        // The password goes through Utility.encryptStringToSHA256 before login. This session is
        // separate from the app's active one, so the second user can act without logging the app
        // out.
        AppRun.data(reply -> account.regularlogin(phone, Utility.encryptStringToSHA256("secret1"), reply));
        return account;
    }

    /**
     * Read from the server's wallet information, under main_wallet.balance.
     */
    private static double mainBalance(Account account) { return AppRun.data(account::requestWalletInformation).optJSONObject("main_wallet").optDouble("balance"); }

    /**
     * The server creates the receipt for the given account; its unique_id is what the QR text
     * carries after "Receipt,".
     */
    private static String receipt(Account account, double amount) { return AppRun.data(reply -> account.requestGenerateWalletReceipt(amount, reply)).optString("unique_id"); }

    /**
     * The first entry of the payment history's data array is taken as the latest withdrawal.
     */
    private static String lastPasscode() throws Exception { return AppRun.data(account()::requestWalletPaymentHistory).getJSONArray("data").getJSONObject(0).getString("transaction_passcode"); }

    /** The gallery's content Uri of the bitmap saved to a file (MediaStore's DATA column gives the path). */
    private static Uri galleryImage(Bitmap bitmap) throws Exception
    {
        File file = File.createTempFile("gallery", ".png");
        try(FileOutputStream out = new FileOutputStream(file))
        {
            // The bitmap goes to a real temporary file, because the app reads the image from the
            // path in the DATA column, not from the Uri.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is set before the provider is registered, so a query made after registration
        // returns it. Each call replaces the path, so the latest image wins.
        Gallery.sPath = file.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "wallettest.gallery");
        // The provider answers every Uri the same way; the path /images/1 only gives the app a
        // well-formed content Uri.
        return Uri.parse("content://wallettest.gallery/images/1");
    }

    /** The device's image gallery: one image, its file path in the DATA column. */
    public static class Gallery extends ContentProvider
    {
        /**
         * Written by galleryImage and read by query; only one image exists at a time.
         */
        static String sPath;

        @Override public boolean onCreate() { return true; }
        /**
         * The Uri, projection and selection are ignored. Every query returns one row whose DATA
         * column holds sPath.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { sPath });
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] arguments) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] arguments) { return 0; }
    }
}
