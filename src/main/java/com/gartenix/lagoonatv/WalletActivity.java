/*
 * Shows the user's wallet. It has a grid of scan, payment, receipt and transfer entries, a list of
 * top-up, withdrawal and history rows, and three balances plus their total, which are fetched one
 * after another from the active account. onCreate builds the views and calls
 * requestServiceContent, whose callback starts requestVoIPBalance, whose callback starts
 * requestEntertainmentBalance. Each step stores its result in a field and calls
 * reloadUserInterfaceObjects, which redraws the screen on the UI thread from those fields and the
 * login state. When nobody is logged in, the screen shows an alert and opens LoginActivity, and
 * mCurrentAction keeps it to one login screen at a time. A QR code read by the camera scanner or
 * decoded from a picked image is parsed as a receipt reference, confirmed by the user, paid
 * through the account, and followed by a fresh balance load.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.eltano.support.PermissionRequester;
import com.gartenix.lagoonatv.settings.SystemSettings;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.circleprogress.CircleProgressView;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All wallet state lives in this activity's fields. Network callbacks write those fields, and
 * every visible change goes through reloadUserInterfaceObjects.
 */
public class WalletActivity extends Activity
{
    /**
     * Menu kinds stored in mWalletMenuArrayList. Both getView and onWalletMenuItemClicked switch
     * on these values, so a new kind needs a case in both places.
     */
    private static final int Wallet_Scan = 0;
    private static final int Wallet_Payment = 1;
    private static final int Wallet_Receipt = 2;
    private static final int Wallet_Transfer = 3;
    
    /**
     * Request codes for startActivityForResult and values of mCurrentAction. Codes used as case
     * labels in onActivityResult must differ from each other and from
     * IntentIntegrator.REQUEST_CODE, or the switch will not compile.
     */
    private static final int Action_None = 0;
    private static final int Action_Login = 1;
    private static final int Action_TopUp = 2;
    private static final int Action_Purchase = 3;
    private static final int Action_DisplayPurchaseHistory = 4;
    private static final int Action_Profile = 5;
    private static final int Action_SelectImageFromSystemAlbum = 6;

    /**
     * Row kinds stored in mActionListViewDataArrayList. The row adapter maps each one to an icon
     * and title, and its touch handler maps each one to the screen it opens.
     */
    private static final int ActionItem_TopUp = 1;
    private static final int ActionItem_Withdraw = 2;
    private static final int ActionItem_TransactionHistories = 3;
    
    /**
     * Set to this activity in onCreate and used as the context for views, dialogs, strings and
     * account lookups. Both adapters shadow it with a field of their own.
     */
    private Context mContext = null;
    /**
     * Holds Action_Login while LoginActivity is open and Action_None otherwise.
     * displayLoginActivity reads it so that repeated logged-out redraws start only one login
     * screen.
     */
    private int mCurrentAction = Action_None;

    /**
     * The "data" object of the last wallet information reply. Each reply resets it to null before
     * parsing, so it stays null after a failed or empty reply, and the screen then shows the
     * reload alert instead of the balances.
     */
    private JSONObject mWalletInformationJSONObject = null;

    /**
     * The order of this list is the order of the grid cells. A cell's position indexes it in
     * getView and in the cell touch handler.
     */
    private ArrayList<Integer> mWalletMenuArrayList = null;
    private AccountActivityWalletMenuGridViewDataAdapter mWalletMenuGridViewDataAdapter = null;
    
    private WalletActivityListViewDataAdapter mActionListViewDataAdapter = null;
    private ArrayList<Integer> mActionListViewDataArrayList = null;
    
    /**
     * -1 marks a balance that is not loaded yet or whose reply carried none. requestServiceContent
     * resets all three before fetching, and reloadUserInterfaceObjects keeps the voice and
     * entertainment spinners running while they hold -1.
     */
    private double mWalletMainBalance = -1;
    private double mWalletVoiceBalance = -1;
    private double mWalletEntertainmentBalance = -1;
    
    private TextView mNavigationTitleTextView = null;
    private RelativeLayout mAlertLayout = null;
    private TextView mAlertDescriptionTextView = null;
    private TextView mAlertActionTextView = null;
    private GridView mWalletMenuGridView = null;
    private TextView mAccountMainWalletBalanceContentTextView = null;
    private TextView mAccountVoIPBalanceContentTextView = null;
    private CircleProgressView mAccountVoIPBalanceContentCircleProgressView = null;
    private TextView mAccountEntertainmentBalanceContentTextView = null;
    private CircleProgressView mAccountEntertainmentBalanceContentCircleProgressView = null;
    private TextView mAccountTotalBalanceContentTextView = null;
    private RelativeLayout mContentLayout = null;
    private ListView mActionListView = null;
    
    /**
     * The one loading dialog in use. Each request that shows a dialog stores it here, and the
     * matching callback dismisses and clears it.
     */
    private ProgressDialog mProgressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Remove title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This call must follow requestWindowFeature, which Android accepts only before any
        // content is set.
        setContentView(R.layout.wallet_activity);
        
        mContext = this;
        
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) accountManager.activeAccount();
    
        {
            // Initialize wallet menu array 
            mWalletMenuArrayList = new ArrayList<>();
            if (mWalletMenuArrayList != null)
            {
                // The order of adding gives the grid order: scan, payment, receipt and transfer at
                // positions 0 to 3.
                mWalletMenuArrayList.add(Wallet_Scan);
                mWalletMenuArrayList.add(Wallet_Payment);
                mWalletMenuArrayList.add(Wallet_Receipt);
                mWalletMenuArrayList.add(Wallet_Transfer);
            }
        }
        
        // Initialize user interface objects
        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.menu_wallet));
        }
    
        // The main balance text stays visible and is left empty until a balance arrives. The voice
        // and entertainment texts below start hidden behind spinners instead.
        mAccountMainWalletBalanceContentTextView = (TextView)findViewById(R.id.wallet_activity_account_main_balance_content_textview);
    
        mAccountVoIPBalanceContentTextView = (TextView)findViewById(R.id.wallet_activity_account_voip_balance_content_textview);
        // Hidden until a voice balance arrives; the spinner below takes its place until then.
        if (mAccountVoIPBalanceContentTextView != null) mAccountVoIPBalanceContentTextView.setVisibility(TextView.INVISIBLE);
        mAccountVoIPBalanceContentCircleProgressView = (CircleProgressView)findViewById(R.id.wallet_activity_account_voip_balance_content_circleprogressview);
        if (mAccountVoIPBalanceContentCircleProgressView != null)
        {
            mAccountVoIPBalanceContentCircleProgressView.setVisibility(CircleProgressView.VISIBLE);
            // Zero contours leave only the rim and bar, which share one color so the ring looks
            // solid. The white spinning segment marks that loading is in progress.
            mAccountVoIPBalanceContentCircleProgressView.setInnerContourSize(0);
            mAccountVoIPBalanceContentCircleProgressView.setOuterContourSize(0);
            mAccountVoIPBalanceContentCircleProgressView.setRimWidth(8);
            mAccountVoIPBalanceContentCircleProgressView.setBarWidth(8);
            mAccountVoIPBalanceContentCircleProgressView.setBarColor(mContext.getColor(R.color.default_circleprogress_bar_color));
            mAccountVoIPBalanceContentCircleProgressView.setRimColor(mContext.getColor(R.color.default_circleprogress_bar_color));
            mAccountVoIPBalanceContentCircleProgressView.setSpinningBarLength(60);
            mAccountVoIPBalanceContentCircleProgressView.setSpinSpeed(4);
            mAccountVoIPBalanceContentCircleProgressView.setSpinBarColor(Color.WHITE);
            // Keeps spinning until requestVoIPBalance stores a balance. reloadUserInterfaceObjects
            // then stops it, hides it and shows the text.
            mAccountVoIPBalanceContentCircleProgressView.spin();
        }
    
        mAccountEntertainmentBalanceContentTextView = (TextView)findViewById(R.id.wallet_activity_account_entertainment_balance_content_textview);
        // Hidden until an entertainment balance arrives, with the spinner below in its place until
        // then.
        if (mAccountEntertainmentBalanceContentTextView != null) mAccountEntertainmentBalanceContentTextView.setVisibility(TextView.INVISIBLE);
        mAccountEntertainmentBalanceContentCircleProgressView = (CircleProgressView)findViewById(R.id.wallet_activity_account_entertainment_balance_content_circleprogressview);
        if (mAccountEntertainmentBalanceContentCircleProgressView != null)
        {
            mAccountEntertainmentBalanceContentCircleProgressView.setVisibility(CircleProgressView.VISIBLE);
            mAccountEntertainmentBalanceContentCircleProgressView.setInnerContourSize(0);
            mAccountEntertainmentBalanceContentCircleProgressView.setOuterContourSize(0);
            mAccountEntertainmentBalanceContentCircleProgressView.setRimWidth(8);
            mAccountEntertainmentBalanceContentCircleProgressView.setBarWidth(8);
            mAccountEntertainmentBalanceContentCircleProgressView.setBarColor(mContext.getColor(R.color.default_circleprogress_bar_color));
            mAccountEntertainmentBalanceContentCircleProgressView.setRimColor(mContext.getColor(R.color.default_circleprogress_bar_color));
            mAccountEntertainmentBalanceContentCircleProgressView.setSpinningBarLength(60);
            mAccountEntertainmentBalanceContentCircleProgressView.setSpinSpeed(4);
            mAccountEntertainmentBalanceContentCircleProgressView.setSpinBarColor(Color.WHITE);
            // Keeps spinning until requestEntertainmentBalance stores a balance; the next redraw
            // then swaps it for the text.
            mAccountEntertainmentBalanceContentCircleProgressView.spin();
        }
    
        mAccountTotalBalanceContentTextView = (TextView)findViewById(R.id.wallet_activity_account_total_balance_content_textview);
    
        // The alert layout serves two cases set by reloadUserInterfaceObjects: logged out, with a
        // login label, and logged in without wallet data, with a reload label.
        mAlertLayout = (RelativeLayout)findViewById(R.id.wallet_activity_alert_layout);
        mAlertDescriptionTextView = (TextView)findViewById(R.id.wallet_activity_alert_alert_textview);
        mAlertActionTextView = (TextView)findViewById(R.id.wallet_activity_alert_login_textview);
        if (mAlertActionTextView != null)
        {
            mAlertActionTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
            mAlertActionTextView.setText(mContext.getText(R.string.action_login));
            // Handles the raw touch itself. It swaps to the pressed drawable on down, restores the
            // normal one on up, cancel or outside, and acts only when the finger lifts inside the
            // view.
            mAlertActionTextView.setOnTouchListener(
                    new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent event)
                        {
                            switch (event.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    ((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                                    break;
                                case MotionEvent.ACTION_UP:
                                    ((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                                    // The label comes from the last redraw, but the action is
                                    // chosen from the live login state. Logged in with no wallet
                                    // data retries the load, logged out opens login, and logged in
                                    // with data already present does nothing.
                                    if (UserInterfaceUtility.isTouchedUpInside(view, event) == true)
                                    {                                        
                                        Account account = null;
                                        AccountManager accountManager = AccountManager.getInstance(mContext);
                                        if (accountManager != null) account = accountManager.activeAccount();
                                        if (account != null)
                                        {
                                            if (account.isLoggedIn() == true)
                                            {
                                                if (mWalletInformationJSONObject == null) requestServiceContent();
                                            }
                                            else
                                            {
                                                displayLoginActivity();
                                            }
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_OUTSIDE:
                                    ((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                                    break;
                            }
                            // Consuming every event keeps the up event coming to this listener
                            // after the down.
                            return true;
                        }
                    });
        }
    
        mContentLayout = (RelativeLayout)findViewById(R.id.wallet_activity_content_layout);

        mWalletMenuGridView = (GridView)findViewById(R.id.wallet_activity_wallet_menu_gridview);
        if (mWalletMenuGridView != null)
        {
            // The adapter reads mWalletMenuArrayList directly, so that list is filled above before
            // the adapter is attached.
            mWalletMenuGridViewDataAdapter = new AccountActivityWalletMenuGridViewDataAdapter(mContext);
            if (mWalletMenuGridViewDataAdapter != null) mWalletMenuGridView.setAdapter(mWalletMenuGridViewDataAdapter);
        }
    
        {
            // The order of adding gives the row order: top-up, withdrawal, then transaction
            // histories.
            mActionListViewDataArrayList = new ArrayList<>();
            if (mActionListViewDataArrayList != null)
            {
                mActionListViewDataArrayList.add(ActionItem_TopUp);
                mActionListViewDataArrayList.add(ActionItem_Withdraw);
                mActionListViewDataArrayList.add(ActionItem_TransactionHistories);
            }
        }
        mActionListView = (ListView)findViewById(R.id.wallet_activity_action_listview);
        if (mActionListView != null)
        {
            // With no divider lines, the height computed below is just the rows added together.
            mActionListView.setDivider(null);
            mActionListView.setDividerHeight(0);
            mActionListViewDataAdapter = new WalletActivityListViewDataAdapter(mContext);
            if (mActionListViewDataAdapter != null)
            {
                mActionListView.setAdapter(mActionListViewDataAdapter);
                ViewGroup.LayoutParams layoutParams = mActionListView.getLayoutParams();
                if (layoutParams != null)
                {
                    // Fixes the list height to the row count times the first row's measured
                    // height, so every row shows at once. For example, three rows measured at 60
                    // px make the list 180 px tall.
                    layoutParams.height = Utility.getListViewItemMeasureHeight(mContext, mActionListViewDataAdapter, 0) * mActionListViewDataAdapter.getCount();
                    mActionListView.setLayoutParams(layoutParams);
                }
            }
        }
        // Draws the first state before any reply arrives. Logged out shows the login alert and
        // opens LoginActivity; logged in shows the reload alert, because
        // mWalletInformationJSONObject is still null.
        reloadUserInterfaceObjects();
        
        // Request service content
        requestServiceContent();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Routes each returning screen's result by the request code it was started with.
        super.onActivityResult(requestCode, resultCode, data);
        
        IntentResult qrCodeScanResult;
        
        switch (requestCode)
        {
            // Clearing mCurrentAction first lets a later redraw open login again. A successful
            // login reloads everything; cancelling login closes the wallet screen rather than
            // leaving it on the login alert.
            case Action_Login:
                mCurrentAction = Action_None;
                if (resultCode == Activity.RESULT_OK)
                {
                    reloadUserInterfaceObjects();
                    requestServiceContent();
                }
                else
                {
                    finish();
                }
                break;
            // Any return from top-up or purchase fetches all balances again, whatever the result
            // code.
            case Action_TopUp:
            case Action_Purchase:
                requestServiceContent();
                break;
            // Scanner results come back under the library's own request code. getContents is null
            // when the scan was cancelled, and processQRCodeScanResult ignores that.
            case IntentIntegrator.REQUEST_CODE:
                qrCodeScanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (qrCodeScanResult != null) processQRCodeScanResult(qrCodeScanResult.getContents());
                break;
            case Action_SelectImageFromSystemAlbum:
                if (resultCode == RESULT_OK)
                {
                    if (data != null)
                    {
                        Uri uri = data.getData();
                        if (uri != null)
                        {
                            // Asks the media store for the picked image's file path, because
                            // scanQRCodeFromImage reads from a file path, not from a content URI.
                            String[] filePathColumn = { MediaStore.Images.Media.DATA };
                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            if (cursor != null)
                            {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                // getColumnIndex returns -1 when the provider lacks the column. In
                                // that case nothing is scanned and no message is shown.
                                if (columnIndex > -1)
                                {
                                    String filePath = cursor.getString(columnIndex);
                                    if (filePath != null) scanQRCodeFromImage(filePath);
                                }
                                // The cursor is closed whether or not a path was found.
                                cursor.close();
                            }
                        }
                    }
                }
                break;
        }
    }
    
    /**
     * First step of the balance chain. It fetches wallet information, which includes the main
     * balance, and does nothing without an active account. Because the three requests run in
     * sequence rather than in parallel, each balance's spinner keeps running until the requests
     * before it have answered.
     */
    private void requestServiceContent()
    {
        Account account = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) account = accountManager.activeAccount();
        if (account == null) return;
        
        // Resetting all three first turns every balance back to a spinner or a blank on the next
        // redraw, so old values are not shown beside new ones while the chain runs.
        mWalletMainBalance = -1;
        mWalletVoiceBalance = -1;
        mWalletEntertainmentBalance = -1;
        
        // Closes any dialog left from an earlier call, so only one loading dialog is on screen and
        // the field refers to the dialog actually showing.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // ProgressDialog.show creates and displays the dialog in one call. The reply callback
        // dismisses it before doing anything else.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        account.requestWalletInformation(
                new Callbacks.FinishedCallback()
                {
                    @Override
                    public void finished(int resultCode, String resultContent)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        
                        // Cleared before parsing, so a non-zero code, null content, malformed JSON
                        // or a missing "data" key all leave it null, and the screen then shows the
                        // reload alert.
                        mWalletInformationJSONObject = null;
                        switch (resultCode)
                        {
                            case 0:
                                if (resultContent != null)
                                {
                                    try
                                    {
                                        // Expected shape: {"data": {"main_wallet": {"balance":
                                        // 12.5}}}, which sets mWalletMainBalance to 12.5. A "data"
                                        // object without "main_wallet" still counts as loaded; the
                                        // main balance stays -1 and its text stays empty.
                                        JSONObject resultJSONObject = new JSONObject(resultContent);
                                        if (resultJSONObject.has("data") == true)
                                        {
                                            mWalletInformationJSONObject = resultJSONObject.getJSONObject("data");
                                            if ((mWalletInformationJSONObject != null) && (mWalletInformationJSONObject.has("main_wallet") == true))
                                            {
                                                JSONObject mainWalletJSONObject = mWalletInformationJSONObject.getJSONObject("main_wallet");
                                                if ((mainWalletJSONObject != null) && (mainWalletJSONObject.has("balance") == true))
                                                {
                                                    mWalletMainBalance = mainWalletJSONObject.getDouble("balance");
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception exception)
                                    {
                                    }
                                }
                                break;
                            // After logout, the redraw below finds no logged-in account, shows the
                            // login alert and opens LoginActivity.
                            case -1002:
                                // Invalid user token: log the active account out.
                                AccountManager accountManager = AccountManager.getInstance(mContext);
                                if (accountManager != null)
                                {
                                    Account account = accountManager.activeAccount();
                                    if (account != null) account.logout();
                                }
                                break;
                        }
                        // The redraw runs before the voice request starts, so the main balance
                        // appears while the other two still spin. The chain continues even after a
                        // failed or logout reply.
                        reloadUserInterfaceObjects();
                        requestVoIPBalance();
                    }
                });
    }
    
    /**
     * Second step of the chain. It reads data.balance from the voice reply; for example, {"data":
     * {"balance": 3.2}} stores 3.2. It then redraws and starts the entertainment request, and does
     * nothing without an active account.
     */
    private void requestVoIPBalance()
    {
        Account account = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) account = accountManager.activeAccount();
        if (account == null) return;
        account.requestWalletVoiceBalance(
                new Callbacks.FinishedCallback()
                {
                    @Override
                    public void finished(int resultCode, String resultContent)
                    {
                        // Reset again here, so a reply that fails after an earlier success still
                        // reads as unknown.
                        mWalletVoiceBalance = -1;
                        switch (resultCode)
                        {
                            case 0:
                                if (resultContent != null)
                                {
                                    try
                                    {
                                        JSONObject resultJSONObject = new JSONObject(resultContent);
                                        if (resultJSONObject.has("data") == true)
                                        {
                                            JSONObject dataJSONObject = resultJSONObject.getJSONObject("data");
                                            if ((dataJSONObject != null) && (dataJSONObject.has("balance") == true))
                                            {
                                                mWalletVoiceBalance = dataJSONObject.getDouble("balance");
                                            }
                                        }
                                    }
                                    catch (Exception exception)
                                    {
                                    }
                                }
                                break;
                        }
                        // Redraws before starting the last request, so the voice balance shows
                        // while the entertainment balance still spins.
                        reloadUserInterfaceObjects();
                        requestEntertainmentBalance();
                    }
                });
    }
    
    /**
     * Last step of the chain. It parses the reply the same way as the voice request and ends with
     * a redraw only.
     */
    private void requestEntertainmentBalance()
    {
        Account account = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) account = accountManager.activeAccount();
        if (account == null) return;
        account.requestWalletEntertainmentBalance(
                new Callbacks.FinishedCallback()
                {
                    @Override
                    public void finished(int resultCode, String resultContent)
                    {
                        // Reset before parsing, so any failure below leaves the entertainment
                        // spinner running on the next redraw.
                        mWalletEntertainmentBalance = -1;
                        switch (resultCode)
                        {
                            case 0:
                                if (resultContent != null)
                                {
                                    try
                                    {
                                        JSONObject resultJSONObject = new JSONObject(resultContent);
                                        if (resultJSONObject.has("data") == true)
                                        {
                                            JSONObject dataJSONObject = resultJSONObject.getJSONObject("data");
                                            if ((dataJSONObject != null) && (dataJSONObject.has("balance") == true))
                                            {
                                                mWalletEntertainmentBalance = dataJSONObject.getDouble("balance");
                                            }
                                        }
                                    }
                                    catch (Exception exception)
                                    {
                                    }
                                }
                                break;
                        }
                        reloadUserInterfaceObjects();
                    }
                });
    }
    
    private void reloadUserInterfaceObjects()
    {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so the
        // account callbacks may call this method from any thread.
        runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Hide all layouts first.
                        if (mContentLayout != null) mContentLayout.setVisibility(RelativeLayout.INVISIBLE);
                        if (mAlertLayout != null) mAlertLayout.setVisibility(RelativeLayout.INVISIBLE);
    
                        boolean isLoggedIn = false;
                        Account account = null;
                        AccountManager accountManager = AccountManager.getInstance(mContext);
                        if (accountManager != null) account = accountManager.activeAccount();
                        if (account != null) isLoggedIn = account.isLoggedIn();
                        
                        // All balance texts are cleared first, so a field that is now -1 shows
                        // blank rather than an old value.
                        if (mAccountMainWalletBalanceContentTextView != null) mAccountMainWalletBalanceContentTextView.setText(null);
                        if (mAccountVoIPBalanceContentTextView != null) mAccountVoIPBalanceContentTextView.setText(null);
                        if (mAccountEntertainmentBalanceContentTextView != null) mAccountEntertainmentBalanceContentTextView.setText(null);
                        if (mAccountTotalBalanceContentTextView != null) mAccountTotalBalanceContentTextView.setText(null);
                        // Reload content
                        if (isLoggedIn == true)
                        {
                            // Three outcomes: logged in with data shows the balances; logged in
                            // without data shows the reload alert; logged out shows the login
                            // alert and opens login.
                            if (mWalletInformationJSONObject != null)
                            {
                                if (mAlertLayout != null) mAlertLayout.setVisibility(RelativeLayout.INVISIBLE);
                                if (mContentLayout != null) mContentLayout.setVisibility(RelativeLayout.VISIBLE);
    
                                // The main balance has no spinner, so while it is -1 its text
                                // simply stays empty. Amounts are shown with two decimals; for
                                // example, 12.5 appears as "USD 12.50".
                                if (mWalletMainBalance != -1)
                                {
                                    if (mAccountMainWalletBalanceContentTextView != null) mAccountMainWalletBalanceContentTextView.setText("USD " + String.format("%.2f", mWalletMainBalance));
                                }
                                
                                // While the value is -1 the spinner keeps running, and the text
                                // keeps its earlier visibility, empty after the clearing above.
                                if (mWalletVoiceBalance == -1)
                                {
                                    if (mAccountVoIPBalanceContentCircleProgressView != null)
                                    {
                                        mAccountVoIPBalanceContentCircleProgressView.setVisibility(CircleProgressView.VISIBLE);
                                        mAccountVoIPBalanceContentCircleProgressView.spin();
                                    }
                                }
                                else
                                {
                                    if (mAccountVoIPBalanceContentTextView != null)
                                    {
                                        mAccountVoIPBalanceContentTextView.setVisibility(TextView.VISIBLE);
                                        mAccountVoIPBalanceContentTextView.setText("USD " + String.format("%.2f", mWalletVoiceBalance));
                                    }
                                    if (mAccountVoIPBalanceContentCircleProgressView != null)
                                    {
                                        mAccountVoIPBalanceContentCircleProgressView.setVisibility(CircleProgressView.INVISIBLE);
                                        mAccountVoIPBalanceContentCircleProgressView.stopSpinning();
                                    }
                                }
    
                                if (mWalletEntertainmentBalance == -1)
                                {
                                    if (mAccountEntertainmentBalanceContentCircleProgressView != null)
                                    {
                                        mAccountEntertainmentBalanceContentCircleProgressView.setVisibility(CircleProgressView.VISIBLE);
                                        mAccountEntertainmentBalanceContentCircleProgressView.spin();
                                    }
                                }
                                else
                                {
                                    if (mAccountEntertainmentBalanceContentTextView != null)
                                    {
                                        mAccountEntertainmentBalanceContentTextView.setVisibility(TextView.VISIBLE);
                                        mAccountEntertainmentBalanceContentTextView.setText("USD " + String.format("%.2f", mWalletEntertainmentBalance));
                                    }
                                    if (mAccountEntertainmentBalanceContentCircleProgressView != null)
                                    {
                                        mAccountEntertainmentBalanceContentCircleProgressView.setVisibility(CircleProgressView.INVISIBLE);
                                        mAccountEntertainmentBalanceContentCircleProgressView.stopSpinning();
                                    }
                                }
                                // Adds only the balances that are loaded. For example, main 10.00,
                                // voice 2.50 and entertainment still -1 give USD 12.50, so the
                                // total grows as each step of the chain answers.
                                double totalBalance = 0;
                                if (mWalletMainBalance != -1) totalBalance += mWalletMainBalance;
                                if (mWalletVoiceBalance != -1) totalBalance += mWalletVoiceBalance;
                                if (mWalletEntertainmentBalance != -1) totalBalance += mWalletEntertainmentBalance;
                                if (totalBalance != -1)
                                {
                                    if (mAccountTotalBalanceContentTextView != null) mAccountTotalBalanceContentTextView.setText("USD " + String.format("%.2f", totalBalance));
                                }
                            }
                            else
                            {
                                // Reached when logged in but the last wallet information request
                                // failed. The button then reads reload, and pressing it runs
                                // requestServiceContent again.
                                if (mAlertLayout != null) mAlertLayout.setVisibility(RelativeLayout.VISIBLE);
                                if (mAlertDescriptionTextView != null) mAlertDescriptionTextView.setText(Language.getString(mContext, R.string.error_nonetworkconnection));
                                if (mAlertActionTextView != null) mAlertActionTextView.setText(mContext.getText(R.string.action_reload));
                            }
                        }
                        else
                        {
                            if (mAlertLayout != null) mAlertLayout.setVisibility(RelativeLayout.VISIBLE);
                            if (mAlertDescriptionTextView != null) mAlertDescriptionTextView.setText(Language.getString(mContext, R.string.dialog_message_needtologin));
                            if (mAlertActionTextView != null) mAlertActionTextView.setText(mContext.getText(R.string.action_login));
                            
                            // Runs on every logged-out redraw; the guard in displayLoginActivity
                            // keeps this from opening a second login screen.
                            displayLoginActivity();
                        }
                    }
                });
    }
    
    public void displayLoginActivity()
    {
        // Any action other than Action_None blocks the call. The login result arrives in
        // onActivityResult under Action_Login, which clears mCurrentAction again.
        if (mCurrentAction != Action_None) return;
        
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        mCurrentAction = Action_Login;
        startActivityForResult(intent, Action_Login);
    }
    
    /**
     * Started for a result, so returning from top-up refreshes the balances whatever the result
     * code.
     */
    private void startTopUpActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, TopUpActivity.class);
        startActivityForResult(intent, Action_TopUp);
    }
    
    /**
     * Builds the four menu cells from mWalletMenuArrayList. The grid recycles cells, so all data
     * that depends on position is written on every getView call.
     */
    private class AccountActivityWalletMenuGridViewDataAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater;
    
        public AccountActivityWalletMenuGridViewDataAdapter(Context context)
        {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }
    
        @Override
        public int getCount()
        {
            // The cell count follows the menu list: four entries as filled in onCreate.
            if (mWalletMenuArrayList != null) return mWalletMenuArrayList.size();
            return 0;
        }
    
        /**
         * Item objects and ids are not used; the touch handler finds the position through the
         * background view's tag instead.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }
    
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
    
        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }
    
        /**
         * A single layout serves all cells, so any recycled view fits any position.
         */
        @Override
        public int getViewTypeCount()
        {
            return 1;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View cellView = null;
            AccountActivityWalletMenuGridViewItem item = null;
            // A new cell gets a holder and one touch listener that stays with the view. The
            // listener reads the position from the tag on each touch, so it stays correct after
            // the cell is recycled.
            if (convertView == null)
            {
                item = new AccountActivityWalletMenuGridViewItem();
                if (item != null)
                {
                    cellView = mLayoutInflater.inflate(R.layout.wallet_activity_wallet_gridview_item, null);
                    if (cellView != null)
                    {
                        item.mBackgroundImageView = (ImageView)cellView.findViewById(R.id.wallet_activity_wallet_gridview_item_background_imageview);
                        if (item.mBackgroundImageView != null)
                        {
                            item.mBackgroundImageView.setOnTouchListener(
                                    new View.OnTouchListener()
                                    {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent event)
                                        {
                                            ImageView iconImageView = null;
                                            TextView titleTextView = null;

                                            // The icon and title are found through the
                                            // background's parent so they can be dimmed together
                                            // while pressed.
                                            View parentView = (View)view.getParent();
                                            if (parentView != null)
                                            {
                                                iconImageView = (ImageView)parentView.findViewById(R.id.wallet_activity_wallet_gridview_item_icon_imageview);
                                                titleTextView = (TextView)parentView.findViewById(R.id.wallet_activity_wallet_gridview_item_title_textview);
                                            }
                                            
                                            Integer positionNumber = (Integer)view.getTag();
                                            if (positionNumber != null)
                                            {
                                                // The lookup only checks that the position has an
                                                // entry; which action runs is decided again in
                                                // onWalletMenuItemClicked.
                                                Integer number = mWalletMenuArrayList.get(positionNumber);
                                                if (number != null)
                                                {
                                                    switch (event.getAction())
                                                    {
                                                        case MotionEvent.ACTION_DOWN:
                                                            // Half opacity marks the cell as pressed; up, cancel
                                                            // and outside all restore full opacity.
                                                            if (iconImageView != null) iconImageView.setAlpha(0.5f);
                                                            if (titleTextView != null) titleTextView.setAlpha(0.5f);
                                                            break;
                                                        case MotionEvent.ACTION_UP:
                                                            if (iconImageView != null) iconImageView.setAlpha(1.0f);
                                                            if (titleTextView != null) titleTextView.setAlpha(1.0f);
                                                            if (UserInterfaceUtility.isTouchedUpInside(view, event) == true)
                                                                onWalletMenuItemClicked(positionNumber);
                                                            break;
                                                        case MotionEvent.ACTION_CANCEL:
                                                        case MotionEvent.ACTION_OUTSIDE:
                                                            if (iconImageView != null) iconImageView.setAlpha(1.0f);
                                                            if (titleTextView != null) titleTextView.setAlpha(1.0f);
                                                            break;
                                                    }
                                                }
                                            }
                                            // Consuming all events keeps the up event coming here
                                            // after the down.
                                            return true;
                                        }
                                    });
                        }
                        item.mIconImageView = (ImageView)cellView.findViewById(R.id.wallet_activity_wallet_gridview_item_icon_imageview);
                        item.mTitleTextView = (TextView)cellView.findViewById(R.id.wallet_activity_wallet_gridview_item_title_textview);
                        cellView.setTag(item);
                    }
                }
            }
            else
            {
                cellView = convertView;
                // For a recycled cell, the holder stored on the view is reused and the view
                // lookups are skipped.
                item = (AccountActivityWalletMenuGridViewItem)cellView.getTag();
            }
            
            if (item != null)
            {
                // Rewritten on every call, so the touch listener of a recycled cell acts on its
                // current position rather than the one it was built for.
                if (item.mBackgroundImageView != null) item.mBackgroundImageView.setTag(Integer.valueOf(position));
                Integer number = mWalletMenuArrayList.get(position);
                if (number != null)
                {
                    switch (number)
                    {
                        case Wallet_Scan:
                            if (item.mIconImageView != null) item.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.wallet_icon_scan_normal));
                            if (item.mTitleTextView != null) item.mTitleTextView.setText(Language.getString(mContext, R.string.action_scan));
                            break;
                        case Wallet_Payment:
                            if (item.mIconImageView != null) item.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.wallet_icon_payment_normal));
                            if (item.mTitleTextView != null) item.mTitleTextView.setText(Language.getString(mContext, R.string.action_payment));
                            break;
                        case Wallet_Receipt:
                            if (item.mIconImageView != null) item.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.wallet_icon_receipt_normal));
                            if (item.mTitleTextView != null) item.mTitleTextView.setText(Language.getString(mContext, R.string.action_receipt));
                            break;
                        case Wallet_Transfer:
                            if (item.mIconImageView != null) item.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.wallet_icon_transfer_normal));
                            if (item.mTitleTextView != null) item.mTitleTextView.setText(Language.getString(mContext, R.string.action_transfer));
                            break;
                    }
                }
            }
            return cellView;
        }
    }
    
    /**
     * Holder kept in each cell's tag, so getView finds the cell's views without searching again.
     */
    private class AccountActivityWalletMenuGridViewItem
    {
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;    
    }
    
    private void onWalletMenuItemClicked(int position)
    {
        // These checks guard a position taken from a view tag; an out-of-range position does
        // nothing.
        if (position < 0) return;
        if (mWalletMenuArrayList == null) return;
        if (position >= mWalletMenuArrayList.size()) return;
        
        Integer number = mWalletMenuArrayList.get(position);
        if (number != null)
        {
            switch (number)
            {
                case Wallet_Scan:
                    displayWalletScanActionSheetAlertDialog();
                    break;
                case Wallet_Payment:
                    startWalletPaymentActivity();
                    break;
                case Wallet_Receipt:
                    startWalletReceiptActivity();
                    break;
                case Wallet_Transfer:
                    startWalletTransferActivity();
                    break;
            }
        }
    }
    
    /**
     * Checks every permission listed in SystemSettings.RequiredPermissions; if any is missing, it
     * shows only the alert. Otherwise it opens the library scanner limited to QR formats, and the
     * answer arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void startQRCodeScannerActivity()
    {
        PermissionRequester permissionRequester = new PermissionRequester(mContext);
        if (permissionRequester != null)
        {
            permissionRequester.insertRequestPermissions(SystemSettings.RequiredPermissions);
            if (permissionRequester.isAllPermissionGranted() == false)
            {
                displayNotAllPermissionGrantedAlertDialog();
                return;
            }
        }
    
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.initiateScan();
    }
    
    /**
     * The dialog cannot be cancelled, so the user must choose OK, which just closes it, or the
     * settings button, which opens this app's permission settings. The message names the camera
     * permission.
     */
    private void displayNotAllPermissionGrantedAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_requiredpermissionswerenotgranted));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_requiredpermissionswerenotgranted) + "\n"
                + "\n"
                + Language.getString(mContext, R.string.permission_camera));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        builder.setNegativeButton(
                Language.getString(mContext, R.string.action_gotosettings),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        UserInterfaceUtility.startAndroidAppPermissionSettingsActivity(mContext, WalletActivity.this);
                    }
                });
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) alertDialog.show();
    }
    
    /**
     * Shows a short toast with the coming-soon text.
     */
    private void displayServiceNotReadyToast()
    {
        Toast toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);
        if (toast != null) toast.show();
    }
    
    /**
     * Builds the three action rows from mActionListViewDataArrayList. The touch listener on each
     * row's background both highlights the row and starts the matching screen.
     */
    private class WalletActivityListViewDataAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;
        
        public WalletActivityListViewDataAdapter(Context context)
        {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        
        @Override
        public int getCount()
        {
            // Three rows as filled in onCreate; onCreate also uses this count to size the list
            // height.
            if (mActionListViewDataArrayList != null) return mActionListViewDataArrayList.size();
            return 0;
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View cellView = null;
            WalletActivityListViewItem item = null;
            if (convertView == null)
            {
                item = new WalletActivityListViewItem();
                if (item != null)
                {
                    cellView = mLayoutInflater.inflate(R.layout.wallet_activity_action_listview_item, null);
                    if (cellView != null)
                    {
                        item.mBackgroundImageView = (ImageView)cellView.findViewById(R.id.wallet_activity_action_listview_item_background_imageview);
                        if (item.mBackgroundImageView != null)
                        {
                            item.mBackgroundImageView.setOnTouchListener(
                                    new View.OnTouchListener()
                                    {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent event)
                                        {
                                            // The position is written by getView on every bind, so
                                            // a recycled row acts on its current entry.
                                            Integer positionNumber = (Integer)view.getTag();
                                            
                                            switch (event.getAction())
                                            {
                                                case MotionEvent.ACTION_DOWN:
                                                    ((ImageView)view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                                    break;
                                                case MotionEvent.ACTION_UP:
                                                    ((ImageView)view).setBackgroundColor(Color.TRANSPARENT);
                                                    if (UserInterfaceUtility.isTouchedUpInside(view, event) == true)
                                                    {
                                                        if (positionNumber != null)
                                                        {
                                                            Integer number = mActionListViewDataArrayList.get(positionNumber);
                                                            switch (number)
                                                            {
                                                                // Top-up is started for a result, so balances
                                                                // refresh on return. Withdrawal and history are
                                                                // started without one.
                                                                case ActionItem_TopUp:
                                                                    startTopUpActivity();
                                                                    break;
                                                                case ActionItem_Withdraw:
                                                                    startWalletWithdrawActivity();
                                                                    break;
                                                                case ActionItem_TransactionHistories:
                                                                    startAccountTransactionHistoryActivity();
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case MotionEvent.ACTION_CANCEL:
                                                case MotionEvent.ACTION_OUTSIDE:
                                                    ((ImageView)view).setBackgroundColor(Color.TRANSPARENT);
                                                    break;
                                            }
                                            return true;
                                        }
                                    });
                        }
                        item.mIconImageView = (ImageView)cellView.findViewById(R.id.wallet_activity_action_listview_item_icon_imageview);
                        item.mTitleTextView = (TextView)cellView.findViewById(R.id.wallet_activity_action_listview_item_title_textview);
                        item.mAccessoryImageView = (ImageView)cellView.findViewById(R.id.wallet_activity_action_listview_item_accessory_imageview);
                        cellView.setTag(item);
                    }
                }
            }
            else
            {
                cellView = convertView;
                item = (WalletActivityListViewItem)cellView.getTag();
            }
            if (item != null)
            {
                // The catch absorbs any failure while binding, such as a null entry failing to
                // unbox in the switch; the row then keeps what it last showed.
                try
                {
                    if (item.mBackgroundImageView != null) item.mBackgroundImageView.setTag(position);
                    Integer number = (Integer)mActionListViewDataArrayList.get(position);
                    switch (number)
                    {
                        case ActionItem_TopUp:
                            if (item.mIconImageView != null) item.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_topup));
                            if (item.mTitleTextView != null) item.mTitleTextView.setText(Language.getString(mContext, R.string.action_topup));
                            if (item.mAccessoryImageView != null) item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            break;
                        case ActionItem_Withdraw:
                            if (item.mIconImageView != null) item.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_topup));
                            if (item.mTitleTextView != null) item.mTitleTextView.setText(Language.getString(mContext, R.string.action_withdrawal));
                            if (item.mAccessoryImageView != null) item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            break;
                        case ActionItem_TransactionHistories:
                            if (item.mIconImageView != null) item.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_transactionhistory));
                            if (item.mTitleTextView != null) item.mTitleTextView.setText(Language.getString(mContext, R.string.action_transactionhistory));
                            if (item.mAccessoryImageView != null) item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            break;
                    }
                }
                catch (Exception exception)
                {
                }
            }
            return cellView;
        }
    }
    
    /**
     * Holder kept in each row's tag, so recycled rows skip the view lookups.
     */
    private class WalletActivityListViewItem
    {
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;
        public ImageView mAccessoryImageView = null;
    }
    
    /**
     * Started without a result, so returning from the history does not refresh the balances.
     */
    private void startAccountTransactionHistoryActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, AccountTransactionHistoryActivity.class);
        startActivity(intent);
    }
    
    /**
     * Payment, withdrawal, receipt and transfer screens below are all started without a result, so
     * returning from any of them leaves the shown balances as they were.
     */
    private void startWalletPaymentActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, WalletPaymentActivity.class);
        startActivity(intent);
    }
    
    private void startWalletWithdrawActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, WalletWithdrawActivity.class);
        startActivity(intent);
    }
    
    private void startWalletReceiptActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, WalletReceiptActivity.class);
        startActivity(intent);
    }
    
    private void startWalletTransferActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, WalletTransferActivity.class);
        startActivity(intent);
    }
    
    private void processQRCodeScanResult(String resultContent)
    {
        // Accepts text of exactly two comma-separated fields whose first field is "Receipt". For
        // example, "Receipt,R123" requests receipt R123. "Receipt,A,B" has three fields and is
        // ignored, and "Receipt," splits into one field because split drops trailing empty
        // strings.
        if (resultContent == null) return;

        String[] qrCodeInformationArray = resultContent.split(",");
        if (qrCodeInformationArray == null) return;
        if (qrCodeInformationArray.length != 2) return;
        // A string switch compares with equals, so the first field must match "Receipt" exactly,
        // including case; any other value is ignored.
        switch (qrCodeInformationArray[0])
        {
            case "Receipt":
                requestWalletReceiptInformation(qrCodeInformationArray[1]);
                break;
        }
    }
    
    /**
     * Fetches the receipt's amount and, when the reply carries data.receipt_amount, asks the user
     * to confirm paying it. Only a logged-in account sends the request, and the callback closes
     * the loading dialog.
     */
    private void requestWalletReceiptInformation(String receiptUniqueIdentifier)
    {
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        AccountManager accountManager = AccountManager.getInstance(mContext);
        Account account = null;
        boolean isLoggedIn = false;
        if (accountManager != null)
        {
            account = accountManager.activeAccount();
            if (account != null) isLoggedIn = account.isLoggedIn();
        }
        if ((account != null) && (isLoggedIn == true))
        {
            account.requestWalletReceiptInformation(
                    receiptUniqueIdentifier,
                    new Callbacks.FinishedCallback()
                    {
                        @Override
                        public void finished(int resultCode, String resultContent)
                        {
                            if (mProgressDialog != null)
                            {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            Log.e("R", "return = " + resultCode);
                            if (resultContent != null) Log.e("R", resultContent);
                            switch (resultCode)
                            {
                                case 0:
                                    try
                                    {
                                        // Expected reply: {"data": {"receipt_amount": 25}}, which
                                        // leads to a prompt showing 25.00. A null body makes this
                                        // constructor throw, and that reply, like one without the
                                        // key, ends with only the redraw.
                                        JSONObject resultJSONObject = new JSONObject(resultContent);
                                        if (resultJSONObject.has("data") == true)
                                        {
                                            JSONObject dataJSONObject = resultJSONObject.getJSONObject("data");
                                            if (dataJSONObject != null)
                                            {
                                                if (dataJSONObject.has("receipt_amount") == true)
                                                {
                                                    double amount = dataJSONObject.getDouble("receipt_amount");
                                                    askForConfirmToReceiptPayment(receiptUniqueIdentifier, amount);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception exception)
                                    {
                                    }
                                    break;
                            }
                            // Redrawn for every result code, successful or not.
                            reloadUserInterfaceObjects();
                        }
                    });
        }
    }
    
    /**
     * Yes/no prompt that cannot be cancelled; the amount follows the question with two decimals,
     * so 7.5 shows as 7.50. Only yes sends the payment, and no just closes. The listener captures
     * the identifier, so the parameter must stay effectively final.
     */
    private void askForConfirmToReceiptPayment(String receiptUniqueIdentifier, double amount)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_areyousuretopaythisreceipt) + " "  + String.format("%.2f", amount));
        builder.setCancelable(false);
        builder.setPositiveButton(
                Language.getString(mContext, R.string.action_yes),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestPaymentToReceipt(receiptUniqueIdentifier);
                    }
                });
        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) alertDialog.show();
    }
    
    private void requestPaymentToReceipt(String receiptUniqueIdentifier)
    {
        // Stores a new loading dialog in the shared field; the payment callback dismisses it
        // before showing the result.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        AccountManager accountManager = AccountManager.getInstance(mContext);
        Account account = null;
        boolean isLoggedIn = false;
        if (accountManager != null)
        {
            account = accountManager.activeAccount();
            if (account != null) isLoggedIn = account.isLoggedIn();
        }
        if ((account != null) && (isLoggedIn == true))
        {
            // Only the result code reaches displayWalletReceiptPaymentResult; the reply body is
            // not read.
            account.requestWalletPaymentToReceipt(
                    receiptUniqueIdentifier,
                    new Callbacks.FinishedCallback()
                    {
                        @Override
                        public void finished(int resultCode, String resultContent)
                        {
                            if (mProgressDialog != null)
                            {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            
                            displayWalletReceiptPaymentResult(resultCode);
                        }
                    });
        }
    }
    
    private void displayWalletReceiptPaymentResult(int returnCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        // Chooses the message by code: 0 is success, -1402 has its own message, and any other code
        // gets the general failure message.
        switch (returnCode)
        {
            case 0:
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_walletpaymenttoreceiptsucceeded));
                break;
            case -1402:
                // Balance not enough
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_walletpaymenttoreceiptbalancenotenough));
                break;
            default:
                builder.setMessage(Language.getString(mContext, R.string.dialog_message_walletpaymenttoreceiptfailed));
                break;
        }
        builder.setCancelable(false);
        builder.setPositiveButton(
                Language.getString(mContext, R.string.action_ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OK always fetches all balances again, so the result of a payment shows
                        // on the wallet at once.
                        requestServiceContent();
                    }
                });
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) alertDialog.show();
    }
    
    /**
     * Offers the two ways to get a QR code. The index passed to onClick follows the order of
     * adding: 0 opens the camera scanner and 1 opens the image picker.
     */
    private void displayWalletScanActionSheetAlertDialog()
    {
        ArrayList<String> actionItemArrayList = new ArrayList<String>();
        actionItemArrayList.add(Language.getString(mContext, R.string.action_scan));
        actionItemArrayList.add(Language.getString(mContext, R.string.action_loadimage));
        
        if (actionItemArrayList.size() <= 0) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_action));
        // setItems takes an array, so the list is copied in order; the indexes in the switch below
        // depend on that order.
        String[] items = new String[actionItemArrayList.size()];
        for (int index = 0; index < actionItemArrayList.size(); index++) items[index] = actionItemArrayList.get(index);
        builder.setItems(
                items,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.e("R", "index=  " + which);
                        switch (which)
                        {
                            case 0:
                                startQRCodeScannerActivity();
                                break;
                            case 1:
                                startSelectImageFromSystemAlbumActivity();
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) alertDialog.show();
    }
    
    private void startSelectImageFromSystemAlbumActivity()
    {
        // Opens the system picker for images on external storage. The chosen URI comes back to
        // onActivityResult under Action_SelectImageFromSystemAlbum.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, Action_SelectImageFromSystemAlbum);
    }
    
    /**
     * Decodes a QR code straight from an image file. The bitmap's pixels become a luminance
     * source, HybridBinarizer turns that into black and white, and MultiFormatReader searches it
     * for any supported code. A missing file or an image that will not decode returns quietly.
     */
    private void scanQRCodeFromImage(String imagePath)
    {
        if (imagePath == null) return;

        File imageFile = new File(imagePath);
        if (imageFile.exists() == false) return;
    
        Log.e("R", "scanQRCodeFromImage 1");
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null)
        {
            Log.e("R", "scanQRCodeFromImage 2, " + bitmap.getWidth() + " x " + bitmap.getHeight());
            // One packed ARGB int per pixel, read row by row with a stride equal to the width. For
            // example, a 1080 x 1920 image needs 2,073,600 ints, about 8 MB.
            int[] pixeArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixeArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Log.e("R", "scanQRCodeFromImage 3");
            RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixeArray);
            Log.e("R", "scanQRCodeFromImage 4");
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
            Log.e("R", "scanQRCodeFromImage 5");
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            Map<DecodeHintType, Object> hints = new LinkedHashMap<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "chset");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Log.e("R", "scanQRCodeFromImage 6");
            try
            {
                // decode throws when no code is found, and the catch below handles that. On
                // success the text goes to processQRCodeScanResult and the method returns.
                Result result = multiFormatReader.decode(binaryBitmap);
                if (result != null)
                {
                    Log.e("R", "scanQRCodeFromImage 7");
                    if (result.getText() != null)
                    {
                        Log.e("R", "scanQRCodeFromImage 8, " + result.getText());
                        processQRCodeScanResult(result.getText());
                        return;
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            // Reached when decoding threw or gave no text, so the not-found dialog follows any
            // bitmap that holds no readable code.
            bitmap.recycle();
    
            displayQRCodeNotFoundAlertDialog();
        }
    }
    
    /**
     * Error dialog that cannot be cancelled and closes only through OK.
     */
    private void displayQRCodeNotFoundAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_qrcodenotfound));
        builder.setCancelable(false);
        builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) alertDialog.show();
    }
}
