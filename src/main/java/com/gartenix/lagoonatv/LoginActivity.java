/*
 * Runs the sign-in screen. It offers a phone-number and password form, links to registration and
 * password recovery, and a grid of third-party sign-in icons; only the Facebook icon starts a
 * login, and the rest show a coming-soon toast. Both the form login and the Facebook login go
 * through the active Account from AccountManager, which answers through a FinishedCallback with an
 * error code and a JSON string. On success the main activity reloads, any SIP credentials under
 * the services object are saved and handed to PhoneService, and the screen finishes with
 * RESULT_OK. When the Facebook response asks for a text-message check, a verification activity is
 * started for a result, and onActivityResult resends the stored Facebook ID and token once it
 * returns OK.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.phone.PhoneService;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Holds state that has to outlive one callback: the Facebook ID and token, and the unique
 * identifier, stay in fields because the verification round trip ends in onActivityResult, which
 * then retries the login with the same values.
 */
public class LoginActivity extends Activity
{
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult. Each
     * must stay distinct from the others and from the 64206 code handled there, or a result would
     * go to the wrong branch.
     */
    private static final int Action_RegisterAccount                                         = 1;
    /**
     * Serves two purposes: it launches the verification screen after a Facebook status of 1 or 2,
     * and it selects the branch in onActivityResult that retries requestFacebookLogin.
     */
    private static final int Action_FacebookLoginShortMessageServiceAuthentication          = 102;

    private static final int Action_GoogleLogin                                             = 111;
    /**
     * Its branch in onActivityResult calls requestGoogleLogin when the result is RESULT_OK.
     */
    private static final int Action_GoogleLoginShortMessageServiceAuthentication            = 112;

    /**
     * Set to this activity at the start of onCreate, before any listener is attached. Every
     * dialog, toast, resource lookup and AccountManager call below goes through it, so it must be
     * assigned before any of them can fire.
     */
    private Context                                 mContext                            = null;
    /**
     * Created in onCreate and used in two places: the LoginManager callback registration, and
     * onActivityResult, which forwards the Facebook request code to it. Without that forwarding
     * the registered success, cancel and error callbacks never run.
     */
    private CallbackManager mFacebookCallbackManager= null;

    /**
     * Filled in by the Facebook success callback and read by requestFacebookLogin. Keeping them in
     * fields lets the retry after the verification screen send the same ID and token without
     * asking the SDK again.
     */
    private String  mFacebookUserID                 = null;
    private String  mFacebookUserToken              = null;
    private String  mFacebookUserName               = null;

    private String  mGoogleUserID                   = null;
    private String  mGoogleUserToken                = null;
    /**
     * Taken from the unique_id of a Facebook response with status 1 or 2. It is the only extra put
     * into the verification activity's intent.
     */
    private String  mUserUniqueIdentifier           = null;

    /**
     * Ordered list of login-method codes. The grid shows one cell per entry in this order, and
     * each cell's position tag indexes back into this list, so reordering the list reorders the
     * icons and their click actions together.
     */
    private ArrayList<Integer> mLoginMethoGridViewDataArrayList     = null;

    private LoginActivityLoginMethoGridViewDataAdapter mLoginMethoGridViewDataAdapter = null;

    private TextView    mNavigationTitleTextView    = null;
    private EditText    mInputAccountEditText       = null;
    private EditText    mInputPasswordEditText      = null;

    private RelativeLayout mInputPasswordViewPasswordLayout         = null;
    private ImageView   mInputPasswordViewPasswordIconImageView     = null;

    private TextView    mActionLoginTextView        = null;
    private TextView    mActionRegisterTextView     = null;
    private TextView    mActionForgotPasswordTextView     = null;

    private GridView    mLoginMethodGridView    = null;

    /**
     * Shared by the form login and the SIP information request. Each dismisses any dialog still
     * referenced before showing a new one, and each callback dismisses and clears it, so at most
     * one is held at a time.
     */
    private ProgressDialog  mProgressDialog     = null;

    private GoogleApiClient mGoogleApiClient    = null;

    public static Activity gRegisterAccountShortMessageServiceAuthenticationActivity = null;

    /**
     * The order matters. The window feature is requested before the layout is set, the Facebook
     * callback is registered before any grid cell can start a login, and the method list is filled
     * before the adapter is attached.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature only takes effect before setContentView, so this call must stay
        // above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.login_activity);

        mContext = this;

        // Register the facebook login callback
        {
            mFacebookCallbackManager = CallbackManager.Factory.create();

            if (mFacebookCallbackManager != null)
            {
                Log.e("R", "mFacebookLoginButton.registerCallback");

                // LoginManager is a singleton, so the callback registered here receives the
                // outcome of the logInWithReadPermissions call made from the grid, but only after
                // onActivityResult hands the result to mFacebookCallbackManager.
                LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override public void onSuccess(LoginResult loginResult)
                            {
                                Log.e("R", "On facebook login succeeded");

                                AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
                                    @Override protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
                                    {

                                    }
                                };

                                // The token is read from the SDK's current token rather than from
                                // loginResult. When it is null, mFacebookUserToken keeps whatever
                                // value it had before.
                                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                                if (accessToken != null)
                                {
                                    mFacebookUserToken = accessToken.getToken();
                                    Log.e("R", "Token received");
                                }

                                // If the SDK already has a profile, the backend login starts at
                                // once. Otherwise the ProfileTracker defers requestFacebookLogin
                                // until onCurrentProfileChanged reports one, so the request never
                                // goes out before the user ID is filled in.
                                Profile profile = Profile.getCurrentProfile();

                                if (profile != null)
                                {
                                    mFacebookUserID = profile.getId();
                                    Log.e("R", "BB user ID = " + profile.getId());
                                    mFacebookUserName = profile.getName();

                                    requestFacebookLogin();
                                }
                                else
                                {
                                    ProfileTracker profileTracker = new ProfileTracker() {
                                        @Override protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
                                        {
                                            mFacebookUserID = currentProfile.getId();
                                            Log.e("R", "AAA user ID = " + currentProfile.getId());
                                            mFacebookUserName = currentProfile.getName();

                                            requestFacebookLogin();
                                        }
                                    };
                                }
                            }

                            // Cancelling only logs; the form stays open and no dialog appears.
                            @Override public void onCancel()
                            {
                                Log.e("R", "On facebook login canceled");
                            }

                            // SDK errors show a modal alert rather than a toast, so the user has
                            // to dismiss it before trying again.
                            @Override public void onError(FacebookException exception)
                            {
                                Log.e("R", "On facebook login exception: " + exception.toString());

                                displayUnableConnectToFacebookAlertDialog();
                            }
                        });
            }
        }

        // Get the binding user interface objects
        {
            mNavigationTitleTextView = (TextView)findViewById(R.id.login_activity_title_textview);

            if (mNavigationTitleTextView != null)
            {
                // Each nested big tag enlarges the text by one step, so the app name is shown four
                // steps larger than the view's base size.
                mNavigationTitleTextView.setText(Html.fromHtml("<big><big><big><big>" + Language.getString(mContext, R.string.app_name) + "</big></big></big></big>"));
            }

            mInputAccountEditText = (EditText)findViewById(R.id.login_activity_input_account_input_edittext);

            if (mInputAccountEditText != null)
            {
                mInputAccountEditText.clearFocus();

                // Keeps only digits, at most 25. Example: if the text becomes "+1 555-12", the
                // digits are "155512"; its length 6 differs from 9, so the field is rewritten and
                // the cursor moved to the end. setText fires this watcher again, but the second
                // pass finds only digits with equal lengths and stops, which is what keeps the
                // rewrite from looping.
                mInputAccountEditText.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        String portableMobileNumberWithCountryCode = String.valueOf(s);

                        if (portableMobileNumberWithCountryCode != null)
                        {
                            String newString = null;

                            if (portableMobileNumberWithCountryCode.length() > 0)
                            {
                                // Builds the digit-only string one character at a time. newString
                                // stays null when the text has no digits, and the branch below
                                // treats that case separately.
                                for (int i = 0; i < portableMobileNumberWithCountryCode.length(); i++)
                                {
                                    switch (portableMobileNumberWithCountryCode.charAt(i))
                                    {
                                        case '0':
                                        case '1':
                                        case '2':
                                        case '3':
                                        case '4':
                                        case '5':
                                        case '6':
                                        case '7':
                                        case '8':
                                        case '9':
                                        {
                                            if (newString == null)
                                            {
                                                newString = String.valueOf(portableMobileNumberWithCountryCode.charAt(i));
                                            }
                                            else
                                            {
                                                newString = newString + String.valueOf(portableMobileNumberWithCountryCode.charAt(i));
                                            }
                                            break;
                                        }
                                        default:
                                        {
                                            break;
                                        }
                                    }
                                }
                            }

                            // Empty text is left alone, so clearing the field never triggers a
                            // rewrite.
                            if (portableMobileNumberWithCountryCode.length() > 0)
                            {
                                if (newString != null)
                                {
                                    // A pasted 30-digit number becomes its first 25 digits. The
                                    // lengths then differ, so the field is rewritten even if the
                                    // text had no other characters.
                                    if (newString.length() > 25)
                                    {
                                        newString = newString.substring(0, 25);
                                    }

                                    // Comparing lengths is enough: a digit-only string can only be
                                    // shorter than the text it came from, so equal lengths mean
                                    // nothing was removed.
                                    if (newString.length() != portableMobileNumberWithCountryCode.length())
                                    {
                                        if (mInputAccountEditText != null)
                                        {
                                            mInputAccountEditText.setText(newString);
                                            mInputAccountEditText.setSelection(mInputAccountEditText.length());
                                        }
                                    }
                                }
                                else
                                {
                                    // Text with no digits at all, for example "abc", is cleared.
                                    // The re-fired watcher then sees length 0 and does nothing.
                                    mInputAccountEditText.setText(null);
                                }
                            }
                        }
                    }

                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override public void afterTextChanged(Editable s)
                    {

                    }
                });
            }

            mInputPasswordEditText = (EditText)findViewById(R.id.login_activity_input_password_input_edittext);

            if (mInputPasswordEditText != null)
            {
                mInputPasswordEditText.clearFocus();

                // Caps the password at 50 characters. A 51-character paste is cut to its first 50
                // and written back; the watcher fires again on the 50-character text, finds
                // nothing to cut, and stops. Shorter input never reaches setText.
                mInputPasswordEditText.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        String password = String.valueOf(s);

                        if (password != null)
                        {
                            String truncatedPassword = null;

                            if (password.length() > 50)
                            {
                                truncatedPassword = password.substring(0, 50);
                            }

                            if (truncatedPassword != null)
                            {
                                if (mInputPasswordEditText != null)
                                {
                                    mInputPasswordEditText.setText(truncatedPassword);
                                    mInputPasswordEditText.setSelection(mInputPasswordEditText.length());
                                }
                            }
                        }
                    }

                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override public void afterTextChanged(Editable s)
                    {

                    }
                });
            }

            mInputPasswordViewPasswordLayout = (RelativeLayout)findViewById(R.id.login_activity_input_password_view_layout);

            if (mInputPasswordViewPasswordLayout != null)
            {
                // The eye area fades to half opacity while pressed and returns to full on cancel,
                // outside or release. Only the release toggles visibility, and it does so without
                // checking where the finger was lifted.
                mInputPasswordViewPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            {
                                v.setAlpha(1.0f);
                                break;
                            }
                            case MotionEvent.ACTION_DOWN:
                            {
                                v.setAlpha(0.5f);
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_DOWN:
                            {
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                v.setAlpha(1.0f);

                                // Flipping the 0x10 bit switches between the password and the visible password variation
                                if ((mInputPasswordEditText.getInputType() & 0x10) == 0x10)
                                {
                                    // When the bit is set it is cleared with XOR and the icon
                                    // switches to show-password; otherwise OR sets it and the icon
                                    // switches to hide-password. Each release therefore flips the
                                    // state exactly once.
                                    mInputPasswordEditText.setInputType(mInputPasswordEditText.getInputType() ^ 0x10);

                                    if (mInputPasswordViewPasswordIconImageView != null)
                                    {
                                        mInputPasswordViewPasswordIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
                                    }
                                }
                                else
                                {
                                    mInputPasswordEditText.setInputType(mInputPasswordEditText.getInputType() | 0x10);

                                    if (mInputPasswordViewPasswordIconImageView != null)
                                    {
                                        mInputPasswordViewPasswordIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_hide_password));
                                    }
                                }

                                break;
                            }
                        }

                        // Returning true consumes every event, including unhandled ones, so this
                        // view keeps receiving the gesture through to ACTION_UP.
                        return true;
                    }
                });
            }

            // Looked up after the toggle listener above is installed. The listener reads this
            // field only when touched, and by then it is set.
            mInputPasswordViewPasswordIconImageView = (ImageView)findViewById(R.id.login_activity_input_password_view_icon_imageview);

            if (mInputPasswordViewPasswordIconImageView != null)
            {
                mInputPasswordViewPasswordIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.textfield_icon_show_password));
            }

            mActionLoginTextView = (TextView)findViewById(R.id.login_activity_action_login_textview);

            if (mActionLoginTextView != null)
            {
                mActionLoginTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));

                mActionLoginTextView.setText(mContext.getText(R.string.action_login));
                // Shows the pressed background on ACTION_DOWN and restores the normal one on
                // cancel, outside or up. The login runs only when
                // UserInterfaceUtility.isTouchedUpInside accepts the release, so sliding off
                // before lifting cancels it. ACTION_MOVE is not handled, so the pressed look stays
                // during a drag.
                mActionLoginTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            {
                                ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                                break;
                            }
                            case MotionEvent.ACTION_DOWN:
                            {
                                ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_DOWN:
                            {
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                ((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));

                                if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                {
                                    requestRegularLogin();
                                }

                                break;
                            }
                        }

                        return true;
                    }
                });
            }

            mActionRegisterTextView = (TextView)findViewById(R.id.login_activity_action_register_textview);

            if (mActionRegisterTextView != null)
            {
                // Uses the same press handling as the login button, but signals the press by text
                // colour instead of background. An accepted release opens registration for a
                // result.
                mActionRegisterTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            {
                                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.button_text_color_normal));
                                break;
                            }
                            case MotionEvent.ACTION_DOWN:
                            {
                                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.button_text_color_pressed));
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_DOWN:
                            {
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.button_text_color_normal));

                                if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                {
                                    displayRegisterAccountActivity();
                                }

                                break;
                            }
                        }

                        return true;
                    }
                });
            }

            mActionForgotPasswordTextView = (TextView)findViewById(R.id.login_activity_action_forgotpassword_textview);

            if (mActionForgotPasswordTextView != null)
            {
                // Uses the same colour-based press handling as the register link. An accepted
                // release opens password recovery.
                mActionForgotPasswordTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            {
                                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.button_text_color_normal));
                                break;
                            }
                            case MotionEvent.ACTION_DOWN:
                            {
                                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.button_text_color_pressed));
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_DOWN:
                            {
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.button_text_color_normal));

                                if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                {
                                    startForgotPasswordActivity();
                                }

                                break;
                            }
                        }

                        return true;
                    }
                });
            }

            // The fill order fixes the icon order: position 0 holds GooglePlus's code 3, position
            // 1 holds Facebook's code 2, and so on through QQ at position 5.
            mLoginMethoGridViewDataArrayList = new ArrayList<>();

            if (mLoginMethoGridViewDataArrayList != null)
            {
                mLoginMethoGridViewDataArrayList.add(LoginMethodGridViewData_GooglePlus);
                mLoginMethoGridViewDataArrayList.add(LoginMethodGridViewData_Facebook);
                mLoginMethoGridViewDataArrayList.add(LoginMethodGridViewData_Twitter);
                mLoginMethoGridViewDataArrayList.add(LoginMethodGridViewData_WeChat);
                mLoginMethoGridViewDataArrayList.add(LoginMethodGridViewData_WeiBo);
                mLoginMethoGridViewDataArrayList.add(LoginMethodGridViewData_QQ);
            }

            mLoginMethodGridView = (GridView)findViewById(R.id.login_activity_login_method_gridview);

            if (mLoginMethodGridView != null)
            {
                // The adapter reads mLoginMethoGridViewDataArrayList directly rather than taking a
                // copy, which is why it is created only after the list is filled above.
                mLoginMethoGridViewDataAdapter = new LoginActivityLoginMethoGridViewDataAdapter(mContext);
                if (mLoginMethoGridViewDataAdapter != null)
                {
                    mLoginMethodGridView.setAdapter(mLoginMethoGridViewDataAdapter);
                }
            }
        }
    }

    /**
     * Routes each returned activity result by request code: verification outcomes retry the
     * matching login, and the Facebook SDK's own code is handed to its callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Registration results are ignored; the login screen stays as it was whatever the
            // outcome.
            case Action_RegisterAccount:
            {
                break;
            }
            case Action_FacebookLoginShortMessageServiceAuthentication:
            {
                Log.e("R", "Action_FacebookLoginShortMessageServiceAuthentication = " + resultCode);

                // Only RESULT_OK resumes the flow. The same stored Facebook ID and token are sent
                // again, and the response goes through the same status switch in
                // requestFacebookLogin. Any other result leaves the user on the form.
                if (resultCode == Activity.RESULT_OK)
                {
                    requestFacebookLogin();
                }
                break;
            }
            // The callback manager reads the returned intent and invokes the onSuccess, onCancel
            // or onError registered in onCreate. Without this branch a Facebook login would never
            // complete.
            case 64206:
            {
                // Request code of the facebook login screen
                if (mFacebookCallbackManager != null)
                {
                    mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case Action_GoogleLogin:
            {

                GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (googleSignInResult != null)
                {
                    googleSignInResult.isSuccess();
                }
                break;
            }
            // Mirrors the Facebook verification branch for the Google code, calling
            // requestGoogleLogin on RESULT_OK.
            case Action_GoogleLoginShortMessageServiceAuthentication:
            {
                Log.e("R", "Action_FacebookLoginShortMessageServiceAuthentication = " + resultCode);

                if (resultCode == Activity.RESULT_OK)
                {
                    requestGoogleLogin();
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
     * Checks the inputs, passes the password text through Utility.encryptStringToSHA256, shows the
     * progress dialog, then calls Account.regularlogin with the account text and that value. A
     * null result from the utility ends the method silently, before any dialog appears.
     */
    private void requestRegularLogin()
    {
        boolean isAllInputVerified = verfiyInput();
        if (isAllInputVerified == false)
        {
            return;
        }

        if (mInputAccountEditText != null && mInputPasswordEditText != null)
        {
            String hashedPassword = Utility.encryptStringToSHA256(mInputPasswordEditText.getEditableText().toString());
            if (hashedPassword == null)
            {
                return;
            }

            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Shown only after validation and password processing succeed, so a blank field
            // produces just the error alert, with no progress dialog behind it.
            mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_loggingin));

            AccountManager accountManager = AccountManager.getInstance(mContext);
            if (accountManager != null)
            {
                Account account = accountManager.activeAccount();
                if (account != null)
                {
                    account.regularlogin(mInputAccountEditText.getText().toString(), hashedPassword, new Callbacks.FinishedCallback() {
                        @Override public void finished(int errorCode, String extraInformation)
                        {
                            if (mProgressDialog != null)
                            {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                            Log.e("R", "RR = " + errorCode);

                            // Code -1004 shows the login-failed message, 0 completes the login,
                            // and any other code shows the cannot-connect message. On every path
                            // the dialog has already been dismissed above.
                            switch (errorCode)
                            {
                                case -1004:
                                {
                                    Utility.displayErrorAlertDialog(mContext, R.string.error_loginfailed);
                                    break;
                                }
                                // The main screen reloads first, then SIP details are stored, and
                                // only then does the activity finish with RESULT_OK. A missing key
                                // or unparsable JSON skips the storing but still finishes.
                                // MainFragmentActivity.gActivity must hold a MainFragmentActivity
                                // at this point, or the cast throws.
                                case 0:
                                {
                                    ((MainFragmentActivity)MainFragmentActivity.gActivity).reloadUserInterfaceObjects();

                                    if (extraInformation != null)
                                    {
                                        try
                                        {
                                            // In this response the services object sits under
                                            // data.services. In the Facebook response, by
                                            // contrast, services is a sibling of status inside
                                            // data.
                                            JSONObject jsonObject = new JSONObject(extraInformation);
                                            if (jsonObject.has("data"))
                                            {
                                                jsonObject = jsonObject.getJSONObject("data");

                                                if (jsonObject != null && jsonObject.has("services"))
                                                {
                                                    jsonObject = jsonObject.getJSONObject("services");

                                                    if (jsonObject != null)
                                                    {
                                                        processServiceInformation(jsonObject);
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception exception2)
                                        {
                                        }
                                    }

                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                }
                                default:
                                {
                                    Utility.displayErrorAlertDialog(mContext, R.string.error_unableconnecttoserver);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same progress and error-code handling as requestRegularLogin, but asks the active
     * Account for SIP login information. On code 0 it reloads the main screen and finishes without
     * parsing extraInformation, so nothing is stored here.
     */
    private void requestSIPLoginInformation()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_loggingin));

        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            Account account = accountManager.activeAccount();
            if (account != null)
            {
                account.requestSIPLoginInformation(new Callbacks.FinishedCallback() {
                    @Override public void finished(int errorCode, String extraInformation)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        Log.e("R", "RR = " + errorCode);

                        switch (errorCode)
                        {
                            case -1004:
                            {
                                Utility.displayErrorAlertDialog(mContext, R.string.error_loginfailed);
                                break;
                            }
                            case 0:
                            {
                                ((MainFragmentActivity)MainFragmentActivity.gActivity).reloadUserInterfaceObjects();

                                setResult(RESULT_OK);
                                finish();

                                break;
                            }
                            default:
                            {
                                Utility.displayErrorAlertDialog(mContext, R.string.error_unableconnecttoserver);
                                break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks the account before the password, so when both are empty only the phone message
     * appears. A null view or null text counts as filled. Only emptiness is checked here; the
     * 25-digit and 50-character caps come from the text watchers.
     */
    private boolean verfiyInput()
    {
        {
            if (mInputAccountEditText != null && mInputAccountEditText.getText() != null)
            {
                if (mInputAccountEditText.getText().length() == 0)
                {
                    Utility.displayErrorAlertDialog(mContext, R.string.error_phonecannotbeblank);
                    return false;
                }
            }
        }

        {
            if (mInputPasswordEditText != null && mInputPasswordEditText.getText() != null)
            {
                if (mInputPasswordEditText.getText().length() == 0)
                {
                    Utility.displayErrorAlertDialog(mContext, R.string.error_passwordcannotbeblank);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Starts registration with request code 1. onActivityResult ignores that code, so nothing on
     * this screen changes when registration ends.
     */
    private void displayRegisterAccountActivity()
    {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterAccountActivity.class);
        this.startActivityForResult(intent, Action_RegisterAccount);
    }

    /**
     * Requests only the public_profile read permission. The outcome reaches the callback
     * registered in onCreate through the request-code forwarding in onActivityResult.
     */
    private void facebookLogin()
    {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    /**
     * Sends the stored Facebook ID and token to the active Account. A nonzero error code shows the
     * login-failed alert. On 0 the data.status field decides the next step; a missing key, a
     * non-numeric status or an unknown status leaves the screen unchanged with no message.
     */
    private void requestFacebookLogin()
    {
        AccountManager accountManager = AccountManager.getInstance(mContext);
        Account account = null;

        if (accountManager != null)
        {
            account = accountManager.activeAccount();
        }

        if (account != null)
        {
            Log.e("R", "requestFacebookLogin 1");

            // Runs both from the Facebook callback and from the retry after verification, which is
            // why it reads the fields instead of taking parameters.
            account.requestFacebookLogin(mFacebookUserID, mFacebookUserToken, new Callbacks.FinishedCallback() {
                @Override public void finished(int errorCode, String extraInformation)
                {
                    if (errorCode != 0)
                    {
                        Utility.displayErrorAlertDialog(mContext, R.string.error_loginfailed);
                    }
                    else
                    {
                        if (extraInformation != null)
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(extraInformation);
                                if (jsonObject.has("data"))
                                {
                                    jsonObject = jsonObject.getJSONObject("data");

                                    if (jsonObject != null && jsonObject.has("status"))
                                    {
                                        int statusCode = jsonObject.getInt("status");
                                        switch (statusCode)
                                        {
                                            // Status 1 and 2 need a short message authentication, 3 is a completed login
                                            case 1:
                                            case 2:
                                            {
                                                // Without unique_id nothing happens for status 1 or
                                                // 2; the verification screen opens only when an
                                                // identifier is present.
                                                if (jsonObject.has("unique_id") == true)
                                                {
                                                    mUserUniqueIdentifier = jsonObject.getString("unique_id");
                                                    if (mUserUniqueIdentifier != null)
                                                    {
                                                        displayShortMessageServiceAuthenticationActivity(Action_FacebookLoginShortMessageServiceAuthentication);
                                                    }
                                                }
                                                break;
                                            }
                                            case 3:
                                            {
                                                ((MainFragmentActivity)MainFragmentActivity.gActivity).reloadUserInterfaceObjects();

                                                // Example: for
                                                // {"data":{"status":3,"services":{"sip":{"account":"a","password":"p"}}}},
                                                // the sip object reaches processServiceInformation
                                                // and both values are saved before the activity
                                                // finishes.
                                                if (jsonObject.has("services") == true)
                                                {
                                                    jsonObject = jsonObject.getJSONObject("services");

                                                    if (jsonObject != null)
                                                    {
                                                        processServiceInformation(jsonObject);
                                                    }
                                                }
                                                setResult(RESULT_OK);
                                                finish();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception exception)
                            {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * requestIdentifier selects which onActivityResult branch resumes once verification ends, so
     * Facebook and Google retries share this launcher. The identifier travels as a string extra
     * under the Bundle_UserUniqueIdentifier key.
     */
    private void displayShortMessageServiceAuthenticationActivity(int requestIdentifier)
    {
        Log.e("R", "displayShortMessageServiceAuthenticationActivity");

        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterAccountShortMessageServiceAuthenticationActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("Bundle_UserUniqueIdentifier", mUserUniqueIdentifier);
        intent.putExtras(bundle);

        LoginActivity.this.startActivityForResult(intent, requestIdentifier);
    }

    /**
     * Started without a request code, so its outcome never reaches onActivityResult and the login
     * screen stays as it was.
     */
    private void startForgotPasswordActivity()
    {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Shown for every grid method except Facebook.
     */
    private void displayServiceNotReadyToast()
    {
        Toast toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);
        if (toast != null)
        {
            toast.show();
        }
    }

    private void googleLogin()
    {
    }

    private void requestGoogleLogin()
    {
        Log.e("R", "requestGoogleLogin 1, " + mGoogleUserID + ", " + mGoogleUserToken);
    }

    /**
     * The OK button has no listener, so pressing it only closes the dialog and leaves the form
     * open for another attempt.
     */
    private void displayUnableConnectToFacebookAlertDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        if (alertDialogBuilder != null)
        {
            alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
            alertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_unableconnecttofacebook));
            alertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        if (alertDialog != null)
        {
            alertDialog.show();
        }
    }

    /**
     * Takes the services object and reassigns the parameter to its sip child. Both account and
     * password must be present; if either is missing, nothing is stored and PhoneService is not
     * touched. A JSON error from any lookup is caught and also leaves everything unchanged.
     */
    private void processServiceInformation(JSONObject servicesInformation)
    {
        if (servicesInformation == null)
        {
            return;
        }

        try
        {
            if (servicesInformation.has("sip") == true)
            {
                servicesInformation = servicesInformation.getJSONObject("sip");

                if (servicesInformation != null)
                {
                    String sipAccount = null;
                    String sipPassword = null;

                    if (servicesInformation.has("account") == true)
                    {
                        sipAccount = servicesInformation.getString("account");
                    }

                    if (servicesInformation.has("password") == true)
                    {
                        sipPassword = servicesInformation.getString("password");
                    }

                    if (sipAccount != null && sipPassword != null)
                    {
                        // Values are written with commit, which writes synchronously, before they
                        // are handed to PhoneService. The stored copy therefore exists by the time
                        // the service is given the same pair.
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("LagoonaTV_SharedPreferenceName", MODE_PRIVATE);
                        if (sharedPreferences != null)
                        {
                            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                            if (sharedPreferencesEditor != null)
                            {
                                sharedPreferencesEditor.putString("Phone_Account", sipAccount);
                                sharedPreferencesEditor.putString("Phone_Password", sipPassword);
                                sharedPreferencesEditor.commit();

                                PhoneService phoneService = PhoneService.getInstance(mContext);

                                if (phoneService != null)
                                {
                                    Log.e("R", "Login set SIP, account = " + sipAccount);
                                    phoneService.setLoginInformation(sipAccount, sipPassword);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Codes stored in mLoginMethoGridViewDataArrayList. They are compile-time constants because
     * both switch statements use them as case labels, and they only need to be distinct; list
     * order, not these values, decides grid order.
     */
    private final static int LoginMethodGridViewData_GooglePlus  = 3;
    private final static int LoginMethodGridViewData_Facebook    = 2;
    private final static int LoginMethodGridViewData_Twitter     = 4;
    private final static int LoginMethodGridViewData_WeChat      = 5;
    private final static int LoginMethodGridViewData_WeiBo       = 6;
    private final static int LoginMethodGridViewData_QQ          = 7;

    /**
     * Builds one icon cell per list entry. A single view type means any recycled cell can be
     * reused for any position.
     */
    private class LoginActivityLoginMethoGridViewDataAdapter extends BaseAdapter
    {
        private Context                 mContext            = null;
        private LayoutInflater          mLayoutInflater     = null;

        public LoginActivityLoginMethoGridViewDataAdapter(Context context)
        {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Reads the outer list's size, so a null list yields an empty grid instead of an
         * exception.
         */
        @Override
        public int getCount()
        {
            if (mLoginMethoGridViewDataArrayList != null)
            {
                return mLoginMethoGridViewDataArrayList.size();
            }
            else
            {
                return 0;
            }
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        /**
         * Inflates a cell on first use and keeps its child views in a holder stored as the root's
         * tag; recycled views take the holder back from that tag. Each call rewrites the position
         * tag and the icon, so a recycled cell shows and acts as its new entry.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            LoginActivityLoginMethoGridViewItem loginMethoGridViewItem = null;
            View viewToReturn = null;

            if (view == null)
            {
                loginMethoGridViewItem = new LoginActivityLoginMethoGridViewItem();
                viewToReturn = mLayoutInflater.inflate(R.layout.login_activity_loginmethod_gridview_item, null);
                if (viewToReturn != null)
                {
                    loginMethoGridViewItem.mBackgroundLayout = (RelativeLayout)viewToReturn.findViewById(R.id.login_activity_loginmethod_gridview_item_background_layout);
                    if (loginMethoGridViewItem.mBackgroundLayout != null)
                    {
                        // Attached once per inflated cell. Because the cell may later be recycled
                        // to another position, it reads the position from the view's tag at
                        // release time instead of capturing it here.
                        loginMethoGridViewItem.mBackgroundLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override public boolean onTouch(View v, MotionEvent event)
                            {
                                switch (event.getAction())
                                {
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                    {
                                        v.setAlpha(1.0f);
                                        break;
                                    }
                                    case MotionEvent.ACTION_DOWN:
                                    {
                                        v.setAlpha(0.5f);
                                        break;
                                    }
                                    case MotionEvent.ACTION_POINTER_DOWN:
                                    {
                                        break;
                                    }
                                    case MotionEvent.ACTION_UP:
                                    {
                                        v.setAlpha(1.0f);

                                        if (UserInterfaceUtility.isTouchedUpInside(v, event))
                                        {
                                            Integer integer = (Integer)v.getTag();
                                            if (integer != null)
                                            {
                                                // Example: the second cell carries tag 1, the list
                                                // holds 2 there, which matches
                                                // LoginMethodGridViewData_Facebook and starts
                                                // facebookLogin. Tag 0 holds 3, and that cell shows
                                                // the toast instead.
                                                Integer loginMethodGridViewData = (Integer)mLoginMethoGridViewDataArrayList.get(integer);
                                                if (loginMethodGridViewData != null)
                                                {
                                                    switch (loginMethodGridViewData)
                                                    {
                                                        case LoginMethodGridViewData_Facebook:
                                                        {
                                                            facebookLogin();
                                                            break;
                                                        }
                                                        case LoginMethodGridViewData_GooglePlus:
                                                        case LoginMethodGridViewData_Twitter:
                                                        case LoginMethodGridViewData_WeChat:
                                                        case LoginMethodGridViewData_WeiBo:
                                                        case LoginMethodGridViewData_QQ:
                                                        {
                                                            displayServiceNotReadyToast();
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        break;
                                    }
                                }

                                return true;
                            }
                        });
                    }

                    loginMethoGridViewItem.mIconImageView = (ImageView)viewToReturn.findViewById(R.id.login_activity_loginmethod_gridview_item_icon_imageview);

                    // The holder goes on the root view while the position goes on the background
                    // layout, so the two tags never overwrite each other.
                    viewToReturn.setTag(loginMethoGridViewItem);
                }
            }
            else
            {
                loginMethoGridViewItem = (LoginActivityLoginMethoGridViewItem)view.getTag();
                viewToReturn = view;
            }

            if (loginMethoGridViewItem != null)
            {
                Integer loginMethodGridViewData = null;

                loginMethodGridViewData = (Integer)mLoginMethoGridViewDataArrayList.get(position);
                if (loginMethodGridViewData != null)
                {
                    if (loginMethoGridViewItem.mBackgroundLayout != null)
                    {
                        // Refreshed on every call so that taps on a recycled cell map to its
                        // current position.
                        loginMethoGridViewItem.mBackgroundLayout.setTag(position);
                    }

                    // Every code in the list has an icon case. A code added to the list without a
                    // case here would keep whatever icon the recycled view last showed.
                    switch (loginMethodGridViewData)
                    {
                        case LoginMethodGridViewData_Facebook:
                            if (loginMethoGridViewItem.mIconImageView != null)
                            {
                                loginMethoGridViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.login_facebook));
                            }
                            break;
                        case LoginMethodGridViewData_GooglePlus:
                            if (loginMethoGridViewItem.mIconImageView != null)
                            {
                                loginMethoGridViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.login_googleplus));
                            }
                            break;
                        case LoginMethodGridViewData_Twitter:
                            if (loginMethoGridViewItem.mIconImageView != null)
                            {
                                loginMethoGridViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.login_twitter));
                            }
                            break;
                        case LoginMethodGridViewData_WeChat:
                            if (loginMethoGridViewItem.mIconImageView != null)
                            {
                                loginMethoGridViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.login_wechat));
                            }
                            break;
                        case LoginMethodGridViewData_WeiBo:
                            if (loginMethoGridViewItem.mIconImageView != null)
                            {
                                loginMethoGridViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.login_weibo));
                            }
                            break;
                        case LoginMethodGridViewData_QQ:
                            if (loginMethoGridViewItem.mIconImageView != null)
                            {
                                loginMethoGridViewItem.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.login_qq));
                            }
                            break;
                    }
                }
            }

            return viewToReturn;
        }
    }

    /**
     * Caches the two child views of an inflated cell, so recycled views skip repeated findViewById
     * calls.
     */
    private class LoginActivityLoginMethoGridViewItem
    {
        public RelativeLayout   mBackgroundLayout       = null;
        public ImageView        mIconImageView          = null;
    }
}
