/*
 * Shows the account screen. When the active account is logged in, it shows a content panel with
 * the user's name and phone from a fetched profile, plus a short list of actions; otherwise it
 * shows an alert panel with a login button and opens the login screen. onCreate binds the views
 * and touch handlers and builds the action list, then calls reloadUserInterfaceObjects and
 * loadServiceContent. The profile request's callback stores the response's "data" object in
 * mProfileJSONObject and redraws from it. mCurrentAction keeps the login screen from being opened
 * twice until onActivityResult clears it. The logout button asks for confirmation, then refreshes
 * this screen and the main activity.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountActivity extends Activity
{
    /**
     * Request codes passed to startActivityForResult and kept in mCurrentAction; Action_None means
     * no login screen is pending. Only Action_Login is handled in onActivityResult, so a result
     * from the profile screen falls to the default case.
     */
    private static final int Action_None = 0;
    private static final int Action_Login = 1;
    private static final int Action_Profile = 5;

    /**
     * Item codes stored in mActionListViewDataArrayList, not positions: the adapter switches on
     * them to pick the icon, the title and the screen a tap opens. For example, a logged-in
     * account with loginType 1 gets the list [0, 5], meaning Profile and then Change password.
     */
    private static final int ActionItem_Profile = 0;
    private static final int ActionItem_ChangePassword = 5;
    private static final int ActionItem_TransactionPassword = 4;

    private Context mContext = null;
    /**
     * The "data" object of the last profile response. It is null before the response arrives and
     * after any failed or unparsable one; reloadUserInterfaceObjects builds the name line from it.
     */
    private JSONObject mProfileJSONObject = null;
    /**
     * Holds Action_Login while the login screen is open, so repeated reloads do not launch it
     * again; onActivityResult resets it to Action_None.
     */
    private int mCurrentAction = Action_None;
    private WalletActivityListViewDataAdapter mActionListViewDataAdapter = null;
    /**
     * Item codes shown by the action list, in display order. The adapter's getCount and getView
     * read this field directly, so it must be filled before the adapter is attached.
     */
    private ArrayList<Integer> mActionListViewDataArrayList = null;

    private TextView mNavigationTitleTextView = null;
    private RelativeLayout mContentLayout = null;
    private TextView mInformationUserNameTextView = null;
    private ListView mActionListView = null;
    private TextView mActionLogoutTextView = null;
    private RelativeLayout mAlertLayout = null;
    private TextView mAlertDescriptionTextView = null;
    private TextView mAlertActionTextView = null;
    /**
     * Loading dialog for the profile request; any earlier one is dismissed before a new one is
     * shown, and the request's callback dismisses it.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which Android enforces by throwing
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_activity);
        mContext = this;

        // The account read here only decides which items the action list gets; the list is built
        // once in onCreate and is not rebuilt by the later reloads.
        Account activeAccount = null;
        final AccountManager accountManager = AccountManager.getInstance(mContext);
        if(accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
        }

        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if(mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.account_title));
        }

        mAlertLayout = (RelativeLayout)findViewById(R.id.account_activity_alert_layout);
        mAlertDescriptionTextView = (TextView)findViewById(R.id.account_activity_alert_alert_textview);
        mAlertActionTextView = (TextView)findViewById(R.id.account_activity_alert_login_textview);
        // A touch listener stands in for a click listener so the pressed and normal rounded
        // drawables can be swapped by hand as the finger goes down and up.
        if(mAlertActionTextView != null)
        {
            mAlertActionTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
            mAlertActionTextView.setText(mContext.getText(R.string.action_login));
            mAlertActionTextView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            // The action fires only when the finger lifts inside the view's
                            // bounds, so sliding off the button cancels it. The account is read
                            // again at tap time, and login opens only for an existing, logged-out
                            // account; displayLoginActivity also ignores the call while a login is
                            // already pending.
                            if(UserInterfaceUtility.isTouchedUpInside(v, event) == true)
                            {
                                Account activeAccount = null;
                                final AccountManager accountManager = AccountManager.getInstance(mContext);
                                if(accountManager != null)
                                {
                                    activeAccount = accountManager.activeAccount();
                                    if(activeAccount != null)
                                    {
                                        if(activeAccount.isLoggedIn() == false)
                                        {
                                            displayLoginActivity();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            break;
                        }
                        // OUTSIDE and CANCEL restore the normal drawable so the button does not
                        // stay drawn as pressed when the system takes the gesture away.
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            break;
                        }
                    }
                    // Returning true consumes the gesture, which is what keeps MOVE and UP events
                    // arriving at this view after DOWN.
                    return true;
                }
            });
        }

        mContentLayout = (RelativeLayout)findViewById(R.id.account_activity_content_layout);
        mInformationUserNameTextView = (TextView)findViewById(R.id.account_activity_information_account_textview);

        mActionListViewDataArrayList = new ArrayList<Integer>();
        if(mActionListViewDataArrayList != null)
        {
            mActionListViewDataArrayList.add(ActionItem_Profile);
            // Change password is offered only to a logged-in account whose loginType is 1; other
            // accounts see just the Profile row.
            if(activeAccount != null && activeAccount.isLoggedIn() == true && activeAccount.loginType() == 1)
            {
                mActionListViewDataArrayList.add(ActionItem_ChangePassword);
            }
        }

        mActionListView = (ListView)findViewById(R.id.account_activity_action_listview);
        if(mActionListView != null)
        {
            mActionListView.setDivider(null);
            mActionListView.setDividerHeight(0);

            mActionListViewDataAdapter = new WalletActivityListViewDataAdapter(mContext);
            if(mActionListViewDataAdapter != null)
            {
                mActionListView.setAdapter(mActionListViewDataAdapter);

                // Fixes the list height at row 0's measured height times the row count so every
                // row shows without scrolling. For example, two rows measured at 120 px give a 240
                // px list. This relies on every row being as tall as the first.
                final ViewGroup.LayoutParams layoutParams = mActionListView.getLayoutParams();
                if(layoutParams != null)
                {
                    layoutParams.height = (Utility.getListViewItemMeasureHeight(mContext, mActionListViewDataAdapter, 0) * mActionListViewDataAdapter.getCount());
                    mActionListView.setLayoutParams(layoutParams);
                }
            }
        }

        mActionLogoutTextView = (TextView)findViewById(R.id.account_activity_action_logout_textview);
        if(mActionLogoutTextView != null)
        {
            mActionLogoutTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
            mActionLogoutTextView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            // Logging out only opens the confirmation dialog; nothing changes
                            // until the user chooses yes.
                            if(UserInterfaceUtility.isTouchedUpInside(v, event) == true)
                            {
                                askForLogout();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            break;
                        }
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        // Reloading first sets the panels for the current login state, and opens the login screen
        // if the user is logged out, before the profile request shows its loading dialog.
        reloadUserInterfaceObjects();
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the login request code needs handling here; all other codes, including
        // Action_Profile, reach the default case and change nothing.
        switch(requestCode)
        {
            // Returning from login clears the guard first, because the reload in the success
            // branch may call displayLoginActivity again if the account is still logged out. Any
            // result other than RESULT_OK closes this screen, since it has nothing to show without
            // a login. The success branch rebuilds views from mProfileJSONObject as it stands
            // and then requests the profile again, whose callback refreshes the user name.
            case Action_Login:
            {
                mCurrentAction = Action_None;
                if(resultCode != Activity.RESULT_OK)
                {
                    finish();
                }
                else
                {
                    reloadUserInterfaceObjects();
                    loadServiceContent();
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Requests the active account's profile and redraws when the answer comes back. It returns
     * without a request or a dialog when the account manager or the active account is missing.
     */
    private void loadServiceContent()
    {
        Account activeAccount = null;
        final AccountManager accountManager = AccountManager.getInstance(mContext);
        if(accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
        }
        if(activeAccount == null)
        {
            return;
        }

        // Dismisses any dialog left over from an earlier request, so only one is on screen and the
        // field never loses track of a dialog that is still showing.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        activeAccount.requestGetProfile(new Callbacks.FinishedCallback()
        {
            @Override
            public void finished(int statusCode, String response)
            {
                if(mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Clearing the field first means a non-zero status, a null response, a missing
                // "data" key or bad JSON all leave it null, and the name line then has no profile
                // to read.
                mProfileJSONObject = null;
                // A statusCode of 0 is taken as success here.
                if(statusCode == 0 && response != null)
                {
                    try
                    {
                        final JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("data") == true)
                        {
                            mProfileJSONObject = jsonObject.getJSONObject("data");
                        }
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }

                // Runs for every outcome, so the panels always match the login state once the
                // request has finished.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Recomputes which panel is visible from the account's login state. It first hides the content
     * and shows the alert, so a missing account manager or account leaves the screen in the
     * logged-out state.
     */
    private void reloadUserInterfaceObjects()
    {
        if(mContentLayout != null)
        {
            mContentLayout.setVisibility(RelativeLayout.INVISIBLE);
        }

        if(mAlertLayout != null)
        {
            mAlertLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        Account activeAccount = null;
        boolean isLoggedIn = false;
        final AccountManager accountManager = AccountManager.getInstance(mContext);
        if(accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
            if(activeAccount != null)
            {
                isLoggedIn = activeAccount.isLoggedIn();
            }
        }
        if(isLoggedIn == true)
        {
            if(mContentLayout != null)
            {
                mContentLayout.setVisibility(RelativeLayout.VISIBLE);
            }

            if(mAlertLayout != null)
            {
                mAlertLayout.setVisibility(RelativeLayout.INVISIBLE);
            }

            if(mInformationUserNameTextView != null)
            {
                // Builds the name line from the profile. For example, phone "0812" with first name
                // "Ana" and last name "Lee" gives "Ana Lee (0812)"; a profile with only the phone
                // gives "(0812)"; with no profile the text is set to null and shows as empty.
                String information = null;

                // A getString failure is caught below and leaves information as it was built up to
                // that point.
                try
                {
                    if(mProfileJSONObject != null)
                    {
                        final JSONObject dataJSONObject = mProfileJSONObject;
                        if(dataJSONObject != null)
                        {
                            if(dataJSONObject.has("registered_phone_number") == true)
                            {
                                information = "(" + dataJSONObject.getString("registered_phone_number") + ")";
                            }
                            if(dataJSONObject.has("first_name") == true && dataJSONObject.has("last_name") == true)
                            {
                                information = dataJSONObject.getString("first_name") + " " + dataJSONObject.getString("last_name") + " " + information;
                            }
                        }
                    }
                }
                catch(Exception exception)
                {
                }

                mInformationUserNameTextView.setText(information);
            }
        }
        else
        {
            // The logged-out branch runs from onCreate, from the profile callback and from
            // onActivityResult. The mCurrentAction check in displayLoginActivity stops these calls
            // from stacking several login screens.
            if(mAlertLayout != null)
            {
                mAlertLayout.setVisibility(RelativeLayout.VISIBLE);
            }

            if(mAlertDescriptionTextView != null)
            {
                mAlertDescriptionTextView.setText(Language.getString(mContext, R.string.dialog_message_needtologin));
            }

            if(mAlertActionTextView != null)
            {
                mAlertActionTextView.setText(mContext.getText(R.string.action_login));
            }

            displayLoginActivity();
        }
    }

    /**
     * Opens LoginActivity for a result under Action_Login, unless another action is already
     * pending, in which case it returns at once. The alert button's handler and
     * reloadUserInterfaceObjects both call it.
     */
    public void displayLoginActivity()
    {
        if(mCurrentAction != Action_None)
        {
            return;
        }

        final Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // Set before starting the activity so any reload that runs before the result arrives sees
        // the pending login and does not open a second one.
        mCurrentAction = Action_Login;
        startActivityForResult(intent, Action_Login);
    }

    /**
     * Shows a yes/no confirmation dialog; "no" only dismisses it. "Yes" calls regularLogout on the
     * active account, and its callback reloads this screen and the main activity.
     */
    private void askForLogout()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_confirmtologout));
        // Not cancelable, so back and outside taps cannot dismiss the dialog; the user has to
        // choose yes or no.
        builder.setCancelable(false);

        builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                final AccountManager accountManager = AccountManager.getInstance(mContext);
                if(accountManager != null)
                {
                    final Account activeAccount = accountManager.activeAccount();
                    if(activeAccount != null)
                    {
                        activeAccount.regularLogout(new Callbacks.FinishedCallback()
                        {
                            @Override
                            public void finished(int statusCode, String response)
                            {
                                // The callback does not check statusCode; the reload reads
                                // isLoggedIn afresh. If the logout took effect, this screen
                                // switches to the alert panel and opens login, and the main
                                // activity's reload runs in either case.
                                reloadUserInterfaceObjects();
                                ((MainFragmentActivity)MainFragmentActivity.gActivity).reloadUserInterfaceObjects();
                            }
                        });
                    }
                }
            }
        });

        builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);
        final AlertDialog alertDialog = builder.create();
        if(alertDialog != null)
        {
            alertDialog.show();
        }
    }

    /**
     * Uses Action_Profile as its request code, which onActivityResult does not handle, so coming
     * back from the profile screen triggers no reload.
     */
    private void startProfileActivity()
    {
        final Intent intent = new Intent();
        intent.setClass(this, AccountProfileActivity.class);
        startActivityForResult(intent, Action_Profile);
    }

    /**
     * Shows a short "coming soon" toast in the current language.
     */
    private void displayServiceNotReadyToast()
    {
        final Toast toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);
        if(toast != null)
        {
            toast.show();
        }
    }

    /**
     * Started with startActivity rather than for a result, so this screen is not told when the
     * password change finishes.
     */
    private void startChangePasswordActivity()
    {
        final Intent intent = new Intent();
        intent.setClass(mContext, AccountChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Row view holder, stored in the row view's tag so a recycled row can skip the findViewById
     * lookups.
     */
    private class WalletActivityListViewItem
    {
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;
        public ImageView mAccessoryImageView = null;
    }

    /**
     * Adapter over the outer mActionListViewDataArrayList. getItem and getItemId return fixed
     * values because nothing reads them. Taps are handled by a touch listener on each row's
     * background image rather than by the ListView's item click callback.
     */
    private class WalletActivityListViewDataAdapter extends BaseAdapter
    {
        /**
         * Shadows the outer mContext; onCreate passes the same activity in, so both refer to one
         * context.
         */
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public WalletActivityListViewDataAdapter(final Context context)
        {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty, so the list shows no rows.
            if(mActionListViewDataArrayList != null)
            {
                return mActionListViewDataArrayList.size();
            }
            else
            {
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            WalletActivityListViewItem item = null;
            // A new row is inflated and its views are looked up once. Its touch listener is
            // attached only here, so that listener reads the row's current position from the view
            // tag at touch time instead of capturing it.
            if(convertView == null)
            {
                item = new WalletActivityListViewItem();
                convertView = mLayoutInflater.inflate(R.layout.account_activity_action_listview_item, null);
                if(convertView != null)
                {
                    item.mBackgroundImageView = (ImageView)convertView.findViewById(R.id.account_activity_action_listview_item_background_imageview);
                    if(item.mBackgroundImageView != null)
                    {
                        item.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                // The tag is the position last stored by getView, so after
                                // recycling it refers to the item the row now shows.
                                Integer index = (Integer)v.getTag();
                                switch(event.getAction())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                    {
                                        ((ImageView)v).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                        break;
                                    }
                                    case MotionEvent.ACTION_UP:
                                    {
                                        ((ImageView)v).setBackgroundColor(Color.TRANSPARENT);
                                        // The item code at the tapped position picks the screen:
                                        // Profile opens the profile screen and ChangePassword
                                        // opens the password change screen. Codes without a case
                                        // here do nothing on tap.
                                        if(index != null)
                                        {
                                            switch(mActionListViewDataArrayList.get(index))
                                            {
                                                case ActionItem_Profile:
                                                {
                                                    startProfileActivity();
                                                    break;
                                                }
                                                case ActionItem_ChangePassword:
                                                {
                                                    startChangePasswordActivity();
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case MotionEvent.ACTION_MOVE:
                                    {
                                        break;
                                    }
                                    case MotionEvent.ACTION_OUTSIDE:
                                    case MotionEvent.ACTION_CANCEL:
                                    {
                                        ((ImageView)v).setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    }
                                }
                                return true;
                            }
                        });
                    }

                    item.mIconImageView = (ImageView)convertView.findViewById(R.id.account_activity_action_listview_item_icon_imageview);
                    item.mTitleTextView = (TextView)convertView.findViewById(R.id.account_activity_action_listview_item_title_textview);
                    item.mAccessoryImageView = (ImageView)convertView.findViewById(R.id.account_activity_action_listview_item_accessory_imageview);

                    convertView.setTag(item);
                }
            }
            else
            {
                // A recycled row reuses the holder saved in its tag, so no view lookups are
                // needed.
                item = (WalletActivityListViewItem)convertView.getTag();
            }

            if(item != null)
            {
                // Any exception while binding is caught and dropped, so a row may be left only
                // partly updated instead of crashing the list.
                try
                {
                    if(item.mBackgroundImageView != null)
                    {
                        // Refreshed on every bind so that a recycled row's touch listener reports
                        // the row's new position.
                        item.mBackgroundImageView.setTag(position);
                    }

                    // Each code sets the icon, the localized title and the "next" accessory.
                    // TransactionPassword and ChangePassword share the password icon but have
                    // different titles.
                    switch(mActionListViewDataArrayList.get(position))
                    {
                        case ActionItem_Profile:
                        {
                            if(item.mIconImageView != null)
                            {
                                item.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_profile));
                            }

                            if(item.mTitleTextView != null)
                            {
                                item.mTitleTextView.setText(Language.getString(mContext, R.string.action_profile));
                            }

                            if(item.mAccessoryImageView != null)
                            {
                                item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }
                            break;
                        }
                        case ActionItem_TransactionPassword:
                        {
                            if(item.mIconImageView != null)
                            {
                                item.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_password));
                            }

                            if(item.mTitleTextView != null)
                            {
                                item.mTitleTextView.setText(Language.getString(mContext, R.string.action_transactionpassword));
                            }

                            if(item.mAccessoryImageView != null)
                            {
                                item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }
                            break;
                        }
                        case ActionItem_ChangePassword:
                        {
                            if(item.mIconImageView != null)
                            {
                                item.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_password));
                            }

                            if(item.mTitleTextView != null)
                            {
                                item.mTitleTextView.setText(Language.getString(mContext, R.string.action_changepassword));
                            }

                            if(item.mAccessoryImageView != null)
                            {
                                item.mAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));
                            }
                            break;
                        }
                    }
                }
                catch(Exception exception)
                {
                }
            }
            return convertView;
        }
    }
}
