package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.gartenix.lagoonatv.utility.QRCodeUtility;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The wallet jobs of issue 9, run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest
{
    private static int sSerial = (int) (System.currentTimeMillis() % 100000);
    private static AlertDialog sLastDialog;

    @Before
    public void setUp()
    {
        AppRun.reset();
        sLastDialog = null;
    }

    // ---- jobs ----

    @Test
    public void walletShowsTheServersBalancesWithSpinnersWhileLoading()
    {
        MainFragmentActivity main = loggedIn(newUser(), 12.5);
        WalletActivity wallet = menu(main, 1, WalletActivity.class);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.wallet_activity_account_entertainment_balance_content_circleprogressview).getVisibility());
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.wallet_activity_account_entertainment_balance_content_textview).getVisibility());
        TextView entertainment = wallet.findViewById(R.id.wallet_activity_account_entertainment_balance_content_textview);
        AppRun.idleUntil("the balances", 20000, () -> entertainment.getText().length() > 0);
        assertEquals("USD 12.50", text(wallet, R.id.wallet_activity_account_main_balance_content_textview));
        assertEquals("USD 0.00", text(wallet, R.id.wallet_activity_account_voip_balance_content_textview));
        assertEquals("USD 0.00", entertainment.getText().toString());
        assertEquals("USD 12.50", text(wallet, R.id.wallet_activity_account_total_balance_content_textview));
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.wallet_activity_account_voip_balance_content_circleprogressview).getVisibility());
    }

    @Test
    public void transferMovesMoneyToAnotherUsersPhone()
    {
        String other = newUser();
        MainFragmentActivity main = loggedIn(newUser(), 20);
        WalletActivity wallet = openWallet(main);
        WalletTransferActivity transfer = grid(wallet, 3, WalletTransferActivity.class);
        assertEquals("855, Cambodia", text(transfer, R.id.wallet_transfer_activity_content_country_code_textview));
        ((TextView) transfer.findViewById(R.id.wallet_transfer_activity_content_phone_edittext)).setText(other);
        setAmount(transfer, R.id.wallet_transfer_activity_content_amount_edittext, "7.25");
        assertEquals("7.25", text(transfer, R.id.wallet_transfer_activity_content_amount_edittext));
        AppRun.tap(transfer.findViewById(R.id.wallet_transfer_activity_content_confirm_textview));
        AlertDialog confirm = awaitDialog();
        assertTrue(message(confirm).endsWith(string(R.string.action_transferto) + " " + other + "\n\nUSD $7.25"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_message_wallettransfer_succeeded), message(awaitDialog()));
        assertEquals(7.25, mainBalance(as(other)), 0.001);
        wallet.finish();
        awaitBalance(menu(main, 1, WalletActivity.class), "USD 12.75");
    }

    @Test
    public void receiptShowsTheQRCodeOfTheServersReceipt() throws Exception
    {
        WalletReceiptActivity receipt = grid(openWallet(loggedIn(newUser(), 0)), 2, WalletReceiptActivity.class);
        setAmount(receipt, R.id.walletactivity_content_setamount_textview, "3.5");
        ImageView code = receipt.findViewById(R.id.walletactivity_content_qrcode_imageview);
        AppRun.idleUntil("the receipt's QR code", 20000, () -> code.getDrawable() != null && decode(code).matches("Receipt,\\w+"));
        assertEquals("USD $3.50", text(receipt, R.id.walletactivity_content_amount_textview));
        String id = decode(code).substring("Receipt,".length());
        assertEquals(3.5, AppRun.data(reply -> account().requestWalletReceiptInformation(id, reply)).getDouble("receipt_amount"), 0.001);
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
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(wallet).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Receipt," + receipt(other, 4)).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        payConfirmed(wallet, "4.00", R.string.dialog_message_walletpaymenttoreceiptsucceeded);
        awaitBalance(wallet, "USD 6.00");
        // the gallery: an image holding the QR code
        Intent pick = scanAction(wallet, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(wallet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage(QRCodeUtility.QRCodeFromString(300, "Receipt," + receipt(other, 2.5)))));
        payConfirmed(wallet, "2.50", R.string.dialog_message_walletpaymenttoreceiptsucceeded);
        awaitBalance(wallet, "USD 3.50");
        assertEquals(6.5, mainBalance(other), 0.001);
    }

    @Test
    public void paymentShowsMyPaymentQRCode()
    {
        WalletPaymentActivity payment = grid(openWallet(loggedIn(newUser(), 0)), 1, WalletPaymentActivity.class);
        ImageView code = payment.findViewById(R.id.wallet_payment_activity_content_qrcode_imageview);
        AppRun.idleUntil("the payment QR code", 5000, () -> code.getDrawable() != null);
        assertTrue(decode(code).matches("Payment,\\w{64}"));
    }

    @Test
    public void withdrawalsDebitTheWalletAndShowTheFeeAndPasscode() throws Exception
    {
        MainFragmentActivity main = loggedIn(newUser(), 100);
        WalletWithdrawActivity withdraw = action(openWallet(main), 1, WalletWithdrawActivity.class);
        // to a Wing account: the amount is floored to whole dollars; fee 0.10 + 5 %
        WalletWingWithdrawalToWingActivity wing = withdrawRow(withdraw, 0, WalletWingWithdrawalToWingActivity.class);
        AlertDialog confirm = withdrawal(wing, R.id.wallet_wing_withdrawal_to_wing_activity_content_wing_account_edittext, "12345678",
                R.id.wallet_wing_withdrawal_to_wing_activity_content_amount_textview, "10.7", R.id.wallet_wing_withdrawal_to_wing_activity_content_confirm_textview);
        assertEquals("10.00", text(wing, R.id.wallet_wing_withdrawal_to_wing_activity_content_amount_textview));
        assertTrue(message(confirm), message(confirm).contains("USD $0.60") && message(confirm).endsWith("USD $9.40"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(message(awaitDialog()).endsWith(string(R.string.order_passcode) + " " + lastPasscode()));
        assertEquals(90, mainBalance(account()), 0.001);
        // Wing to a mobile phone: fee 0.75 + 5 % between 25 and 50
        WalletWingWithdrawalToMobilePhoneActivity mobile = withdrawRow(withdraw, 1, WalletWingWithdrawalToMobilePhoneActivity.class);
        confirm = withdrawal(mobile, R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_wing_account_edittext, "012345678",
                R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_amount_textview, "30", R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_confirm_textview);
        assertTrue(message(confirm), message(confirm).contains("USD $2.25") && message(confirm).endsWith("USD $27.75"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(message(awaitDialog()).endsWith(string(R.string.order_passcode) + " " + lastPasscode()));
        assertEquals(60, mainBalance(account()), 0.001);
        // Asia Weiluy: a receiver's name; fee 3 %
        WalletWithdrawalToAsiaWeiluyActivity asia = withdrawRow(withdraw, 2, WalletWithdrawalToAsiaWeiluyActivity.class);
        ((TextView) asia.findViewById(R.id.wallet_withdrawal_to_asia_weiluy_activity_content_user_name_edittext)).setText("Dara");
        confirm = withdrawal(asia, R.id.wallet_withdrawal_to_asia_weiluy_activity_content_user_account_edittext, "012345678",
                R.id.wallet_withdrawal_to_asia_weiluy_activity_content_amount_textview, "20", R.id.wallet_withdrawal_to_asia_weiluy_activity_content_confirm_textview);
        assertTrue(message(confirm), message(confirm).contains("USD $0.60") && message(confirm).endsWith("USD $19.40"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_message_wallettransfer_succeeded), message(awaitDialog()));
        assertEquals(40, mainBalance(account()), 0.001);
    }

    @Test
    public void transactionHistoriesListWhatTheServerRecorded()
    {
        String other = newUser(), me = newUser(), otherKey = "855" + other.substring(1);
        MainFragmentActivity main = loggedIn(me, 20);
        AppRun.data(reply -> account().requestPurchaseProduct("KRK001", reply));
        AppRun.data(reply -> account().requestWalletPaymentTransfer("855", other, 2, reply));
        Account them = as(other);
        fund(them, 5);
        AppRun.data(reply -> them.requestWalletPaymentTransfer("855", me, 1.5, reply));
        AccountTransactionHistoryActivity histories = action(openWallet(main), 2, AccountTransactionHistoryActivity.class);
        String topups = history(histories, 0, TopupHistoryActivity.class, R.id.topup_history_activity_content_listview);
        assertTrue(topups, topups.contains("Points card USD 20.00\nPoints card\n" + string(R.string.status_succeeded)) && topups.contains("USD $20.00\nUSD $20.00"));
        String purchases = history(histories, 1, PurchaseHistoryActivity.class, R.id.purchase_history_activity_content_listview);
        assertTrue(purchases, purchases.contains("Monthly pass") && purchases.contains("Karaoke Box") && purchases.contains("USD $3.00"));
        String payments = history(histories, 2, WalletPaymentHistoryActivity.class, R.id.wallet_paymenthistory_activity_content_listview);
        assertTrue(payments, payments.contains(otherKey + "\n  USD $2.00") && payments.contains("Karaoke Box\n  USD $3.00"));
        String receipts = history(histories, 3, WalletReceiptHistoryActivity.class, R.id.wallet_receipthistory_activity_content_listview);
        assertTrue(receipts, receipts.contains(otherKey + "\n  USD $1.50") && !receipts.contains("2.00"));
    }

    @Test
    public void gameWalletsTakeDepositsAndWithdrawalsFromTheMainWallet()
    {
        SubWalletActivity games = menu(loggedIn(newUser(), 30), 2, SubWalletActivity.class);
        awaitGames(games, "USD 30.00", "Lucky Casino\nUSD 0.00\nGolden Games\nUSD 0.00\nStar Sports\nUSD 0.00\nHappy Fishing\nUSD 0.00\n");
        gameAction(games, 1, 0, "12");
        AlertDialog confirm = awaitDialog();
        assertTrue(message(confirm), message(confirm).endsWith(string(R.string.action_deposit) + " USD $12.00"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = awaitDialog();
        assertEquals(string(R.string.dialog_message_depositoentertainmentwallet_succeeded), message(done));
        press(done, AlertDialog.BUTTON_POSITIVE);
        awaitGames(games, "USD 18.00", "Lucky Casino\nUSD 0.00\nGolden Games\nUSD 12.00\nStar Sports\nUSD 0.00\nHappy Fishing\nUSD 0.00\n");
        gameAction(games, 1, 1, "5");
        press(awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        press(done = awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_message_withdrawalfromentertainmentwallet_succeeded), message(done));
        awaitGames(games, "USD 23.00", "Lucky Casino\nUSD 0.00\nGolden Games\nUSD 7.00\nStar Sports\nUSD 0.00\nHappy Fishing\nUSD 0.00\n");
    }

    // ---- rules and error paths ----

    @Test
    public void walletWhileLoggedOutOpensTheLoginScreenAndClosesWithoutALogin()
    {
        MainFragmentActivity main = AppRun.start(true);
        AppRun.nextStarted(main, 10000); // the main screen's own login screen, left open
        WalletActivity wallet = menu(main, 1, WalletActivity.class);
        assertEquals(string(R.string.dialog_message_needtologin), text(wallet, R.id.wallet_activity_alert_alert_textview));
        Intent login = AppRun.nextStarted(wallet, 5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(wallet).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void transferRefusesZeroAmountWrongLengthsAndAShortBalance()
    {
        String other = newUser();
        WalletTransferActivity transfer = grid(openWallet(loggedIn(newUser(), 5)), 3, WalletTransferActivity.class);
        TextView phone = transfer.findViewById(R.id.wallet_transfer_activity_content_phone_edittext);
        View confirm = transfer.findViewById(R.id.wallet_transfer_activity_content_confirm_textview);
        phone.setText(other);
        AppRun.tap(confirm);
        assertEquals(string(R.string.error_amount_can_not_be_zero), message(awaitDialog()));
        setAmount(transfer, R.id.wallet_transfer_activity_content_amount_edittext, "9");
        phone.setText("12345678");
        AppRun.tap(confirm);
        assertEquals(string(R.string.error_invalid_phone_number_length), message(awaitDialog()));
        phone.setText(other);
        AppRun.tap(confirm);
        press(awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_message_wallettransfer_failed), message(awaitDialog()));
        // China's numbers have 11 digits: the picked country's rule applies
        AppRun.tap(transfer.findViewById(R.id.wallet_transfer_activity_content_country_code_textview));
        Intent started = AppRun.nextStarted(transfer, 5000);
        RegisterAccountSelectCountryCodeActivity picker = AppRun.launch(started);
        AppRun.tap(row(picker.findViewById(R.id.registeraccount_selectcountrycode_activity_action_listview), "86, China"));
        returnResult(transfer, started, picker);
        assertEquals("86, China", text(transfer, R.id.wallet_transfer_activity_content_country_code_textview));
        AppRun.tap(confirm);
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
        blank.eraseColor(android.graphics.Color.WHITE);
        shadowOf(wallet).receiveResult(scanAction(wallet, 1), Activity.RESULT_OK, new Intent().setData(galleryImage(blank)));
        assertEquals(string(R.string.dialog_message_qrcodenotfound), message(awaitDialog()));
        shadowOf(wallet).receiveResult(scanAction(wallet, 0), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Receipt," + receipt(other, 5)));
        payConfirmed(wallet, "5.00", R.string.dialog_message_walletpaymenttoreceiptbalancenotenough);
        awaitBalance(wallet, "USD 1.00");
        // without the camera permission: the code's explanation instead of the scanner
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        grid(wallet, 0, null);
        shadowOf(awaitDialog()).clickOnItem(0);
        assertTrue(message(awaitDialog()).endsWith(string(R.string.permission_camera)));
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void withdrawalsCheckTheInputAndTheServersLimits()
    {
        WalletWithdrawActivity withdraw = action(openWallet(loggedIn(newUser(), 10)), 1, WalletWithdrawActivity.class);
        WalletWingWithdrawalToWingActivity wing = withdrawRow(withdraw, 0, WalletWingWithdrawalToWingActivity.class);
        int account = R.id.wallet_wing_withdrawal_to_wing_activity_content_wing_account_edittext, amount = R.id.wallet_wing_withdrawal_to_wing_activity_content_amount_textview;
        int confirm = R.id.wallet_wing_withdrawal_to_wing_activity_content_confirm_textview;
        assertEquals(string(R.string.error_amount_can_not_be_zero), message(withdrawal(wing, account, "12345678", amount, null, confirm)));
        assertEquals(string(R.string.error_invalid_phone_number_length), message(withdrawal(wing, account, "1234567", amount, "3", confirm)));
        press(withdrawal(wing, account, "12345678", amount, null, confirm), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.error_lowerwihdrawlimit), message(awaitDialog()));
        press(withdrawal(wing, account, "12345678", amount, "501", confirm), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.error_overdailywithdrawamount), message(awaitDialog()));
        WalletWingWithdrawalToMobilePhoneActivity mobile = withdrawRow(withdraw, 1, WalletWingWithdrawalToMobilePhoneActivity.class);
        press(withdrawal(mobile, R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_wing_account_edittext, "012345678",
                R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_amount_textview, "4", R.id.wallet_wing_withdrawal_to_mobile_phone_activity_content_confirm_textview), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.error_lowerwihdrawlimit), message(awaitDialog()));
        WalletWithdrawalToAsiaWeiluyActivity asia = withdrawRow(withdraw, 2, WalletWithdrawalToAsiaWeiluyActivity.class);
        assertEquals(string(R.string.error_namecannotbeblank), message(withdrawal(asia, R.id.wallet_withdrawal_to_asia_weiluy_activity_content_user_account_edittext, "012345678",
                R.id.wallet_withdrawal_to_asia_weiluy_activity_content_amount_textview, "20", R.id.wallet_withdrawal_to_asia_weiluy_activity_content_confirm_textview)));
        assertEquals(10, mainBalance(account()), 0.001);
    }

    @Test
    public void gameWalletAmountDialogRefusesZero()
    {
        SubWalletActivity games = menu(loggedIn(newUser(), 3), 2, SubWalletActivity.class);
        awaitGames(games, "USD 3.00", "Happy Fishing\nUSD 0.00\n");
        AlertDialog amount = gameAction(games, 0, 0, "0");
        assertEquals("", ((TextView) shadowOf(amount).getView()).getText().toString());
        AppRun.idle(300);
        assertSame(amount, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, mainBalance(account()), 0.001);
    }

    // ---- helpers ----

    /** A new registered user's phone (password "secret1"). */
    private static String newUser()
    {
        String phone = "0" + (10000000 + (++sSerial % 90000000));
        AppRun.registerUser(phone, "secret1");
        return phone;
    }

    /** The app started and logged in as the user, whose wallet holds the amount (a points card it activated). */
    private static MainFragmentActivity loggedIn(String phone, double amount)
    {
        MainFragmentActivity main = AppRun.start(true);
        AppRun.logIn(main, phone, "secret1");
        if(amount > 0)
            fund(account(), amount);
        return main;
    }

    /** Tops the account's wallet up with a points card the test registered with the server. */
    private static void fund(Account account, double amount)
    {
        String serial = String.format("%020d", ++sSerial), code = String.format("%010d", sSerial);
        AppRun.control("registerPointsCard", "serial", serial, "password", code, "amount", String.valueOf(amount));
        AppRun.data(reply -> account.reqeustTopupActivatePointsCard(serial, code, reply));
    }

    private static Account account()
    {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication()).activeAccount();
    }

    /** Opens the slide menu from the current tab's menu button and taps the row. */
    private static <T extends Activity> T menu(MainFragmentActivity main, int row, Class<T> expected)
    {
        AppRun.tap(main.findViewById(R.id.navigationbar_leftbutton_imageview));
        ListView list = main.findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
        AppRun.tap(list.getChildAt(row).findViewById(R.id.slidemenulistviewitem_content_layout));
        return AppRun.follow(main, expected);
    }

    /** Opens Wallet from the slide menu and waits for its balances. */
    private static WalletActivity openWallet(MainFragmentActivity main)
    {
        WalletActivity wallet = menu(main, 1, WalletActivity.class);
        awaitBalance(wallet, null);
        return wallet;
    }

    private static String balanceShown(WalletActivity wallet)
    {
        return text(wallet, R.id.wallet_activity_account_main_balance_content_textview);
    }

    /** Taps a cell of the wallet's grid (scan, payment, receipt, transfer). */
    private static <T extends Activity> T grid(WalletActivity wallet, int cell, Class<T> expected)
    {
        ViewGroup grid = wallet.findViewById(R.id.wallet_activity_wallet_menu_gridview);
        AppRun.tap(grid.getChildAt(cell).findViewById(R.id.wallet_activity_wallet_gridview_item_background_imageview));
        return expected == null ? null : AppRun.follow(wallet, expected);
    }

    /** The visible list row whose texts start with the given text (its touch target: the first child). */
    private static View row(ListView list, String startsWith)
    {
        for(int loop = 0; loop < list.getChildCount(); ++loop)
        {
            ViewGroup row = (ViewGroup) list.getChildAt(loop);
            if(AppRun.texts(row).startsWith(startsWith))
                return row.getChildAt(0);
        }
        throw new AssertionError("no row " + startsWith + " in " + AppRun.texts(list));
    }

    /** Taps a row of the wallet's action list (top up, withdrawal, transaction history). */
    private static <T extends Activity> T action(WalletActivity wallet, int row, Class<T> expected)
    {
        ViewGroup list = wallet.findViewById(R.id.wallet_activity_action_listview);
        AppRun.tap(list.getChildAt(row).findViewById(R.id.wallet_activity_action_listview_item_background_imageview));
        return AppRun.follow(wallet, expected);
    }

    private static <T extends Activity> T withdrawRow(WalletWithdrawActivity withdraw, int row, Class<T> expected)
    {
        ViewGroup list = withdraw.findViewById(R.id.wallet_withdraw_activity_content_listview);
        AppRun.tap(list.getChildAt(row).findViewById(R.id.wallet_withdraw_activity_listview_item_background_imageview));
        return AppRun.follow(withdraw, expected);
    }

    /** Opens a history from the transaction history menu and returns the texts of its list once loaded. */
    private static String history(AccountTransactionHistoryActivity histories, int row, Class<? extends Activity> type, int listId)
    {
        ViewGroup menu = histories.findViewById(R.id.account_transactionhistory_activitiy_content_listview);
        AppRun.tap(menu.getChildAt(row).findViewById(R.id.account_transactionhistory_activity_listview_item_background_imageview));
        ListView list = AppRun.follow(histories, type).findViewById(listId);
        AppRun.idleUntil("the history rows", 20000, () -> list.getChildCount() > 0);
        return AppRun.texts(list);
    }

    /** Waits until the game wallet screen shows the main balance and the rows' texts (all loaded, as a user waits for the spinners). */
    private static void awaitGames(SubWalletActivity games, String main, String rows)
    {
        ListView list = games.findViewById(R.id.sub_wallet_activity_action_listview);
        AppRun.idleUntil("the game wallets " + rows, 30000, () -> text(games, R.id.sub_wallet_activity_main_wallet_balance_textview).equals(main) && AppRun.texts(list).contains(rows));
        // a user takes a moment: the balance poller checks its last answer a second later, and drops a reload asked meanwhile
        AppRun.idle(1500);
    }

    /** Taps a game wallet's row, picks deposit (0) or withdrawal (1), types the amount and presses OK; returns the amount dialog. */
    private static AlertDialog gameAction(SubWalletActivity games, int row, int item, String amount)
    {
        ListView list = games.findViewById(R.id.sub_wallet_activity_action_listview);
        AppRun.tap(list.getChildAt(row).findViewById(R.id.sub_wallet_activity_listview_item_background_layout));
        shadowOf(awaitDialog()).clickOnItem(item);
        AlertDialog dialog = awaitDialog();
        ((TextView) shadowOf(dialog).getView()).setText(amount);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    /** Fills a withdrawal screen, taps confirm and returns the dialog that follows. */
    private static AlertDialog withdrawal(Activity screen, int accountId, String account, int amountId, String amount, int confirmId)
    {
        ((TextView) screen.findViewById(accountId)).setText(account);
        if(amount != null)
            setAmount(screen, amountId, amount);
        AppRun.tap(screen.findViewById(confirmId));
        return awaitDialog();
    }

    /** The passcode of the user's latest wallet payment the server recorded. */
    private static String lastPasscode() throws Exception
    {
        return AppRun.data(account()::requestWalletPaymentHistory).getJSONArray("data").getJSONObject(0).getString("transaction_passcode");
    }

    /** Taps the amount field, types the amount on WalletReceiptSetAmountActivity and confirms it. */
    private static void setAmount(Activity from, int amountId, String amount)
    {
        AppRun.tap(from.findViewById(amountId));
        Intent started = AppRun.nextStarted(from, 5000);
        WalletReceiptSetAmountActivity screen = AppRun.launch(started);
        ((TextView) screen.findViewById(R.id.walletreceiptsetamountactivity_content_amount_edittext)).setText(amount);
        AppRun.tap(screen.findViewById(R.id.walletreceiptsetamountactivity_content_confirm_textview));
        returnResult(from, started, screen);
    }

    /** Hands the finished child's result back to the activity that started it, as Android would. */
    private static void returnResult(Activity from, Intent started, Activity child)
    {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.idle(50);
    }

    /** Waits for a new (non-progress) alert dialog after the given one. */
    private static AlertDialog awaitDialog()
    {
        AlertDialog previous = sLastDialog;
        AppRun.idleUntil("a dialog", 20000, () -> {
            sLastDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return sLastDialog != null && sLastDialog != previous && !(sLastDialog instanceof android.app.ProgressDialog) && sLastDialog.isShowing();
        });
        return sLastDialog;
    }

    private static String message(AlertDialog dialog)
    {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        AppRun.idle(20);
    }

    private static String string(int id)
    {
        return com.gartenix.lagoonatv.system.Language.getString(RuntimeEnvironment.getApplication(), id);
    }

    /** The other user's own session, through a second Account of the app's (as a second device would hold). */
    private static Account as(String phone)
    {
        Account account = new Account(RuntimeEnvironment.getApplication());
        AppRun.data(reply -> account.regularlogin(phone, com.gartenix.lagoonatv.utility.Utility.encryptStringToSHA256("secret1"), reply));
        return account;
    }

    private static double mainBalance(Account account)
    {
        return AppRun.data(account::requestWalletInformation).optJSONObject("main_wallet").optDouble("balance");
    }

    /** The text of the QR code the image view shows, decoded with zxing. */
    private static String decode(ImageView view)
    {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        if(bitmap == null)
            return "";
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try
        {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        }
        catch (NotFoundException e)
        {
            return "";
        }
    }

    /** Taps Scan and picks the action sheet's item (0: the camera scan, 1: an image); returns what it started. */
    private static Intent scanAction(WalletActivity wallet, int item)
    {
        grid(wallet, 0, null);
        AlertDialog sheet = awaitDialog();
        shadowOf(sheet).clickOnItem(item);
        return AppRun.nextStarted(wallet, 5000);
    }

    /** Confirms the receipt's amount, then checks the payment's result and presses OK (which reloads the balances). */
    private static void payConfirmed(WalletActivity wallet, String amount, int result)
    {
        AlertDialog confirm = awaitDialog();
        assertEquals(string(R.string.dialog_message_areyousuretopaythisreceipt) + " " + amount, message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = awaitDialog();
        assertEquals(string(result), message(done));
        press(done, AlertDialog.BUTTON_POSITIVE);
    }

    /** Waits until the wallet's chain of balance requests is through (the last one shown) with the main balance given (or any). */
    private static void awaitBalance(WalletActivity wallet, String balance)
    {
        AppRun.idleUntil("the main balance " + balance, 20000, () -> (balance == null ? balanceShown(wallet).length() > 0 : balanceShown(wallet).equals(balance))
                && text(wallet, R.id.wallet_activity_account_entertainment_balance_content_textview).length() > 0
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** A receipt the account creates on the server; its id. */
    private static String receipt(Account account, double amount)
    {
        return AppRun.data(reply -> account.requestGenerateWalletReceipt(amount, reply)).optString("unique_id");
    }

    /** The gallery's content Uri for the bitmap saved to a file (MediaStore's DATA column gives its path). */
    private static Uri galleryImage(Bitmap bitmap) throws Exception
    {
        File file = File.createTempFile("gallery", ".png");
        try(FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.sPath = file.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "wallettest.gallery");
        return Uri.parse("content://wallettest.gallery/images/1");
    }

    /** The device's image gallery: one image, whose file path is in the DATA column. */
    public static class Gallery extends android.content.ContentProvider
    {
        static String sPath;

        @Override public boolean onCreate() { return true; }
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

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
