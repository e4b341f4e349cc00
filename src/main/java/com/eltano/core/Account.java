/*
 * Keeps one user's login session for the app, and builds and sends the requests that the account,
 * wallet, top-up, store and game features make to the remote service. The constructor reads the
 * package name, the version and a stored app id, then restores the login type, unique id and
 * session pair from shared preferences. generateRequestJSONObject turns that state into the JSON
 * envelope that each request posts as its content field, next to an action field. Most request
 * methods post through ServiceRequest and reduce the reply to one code for their FinishedCallback:
 * 0 with the raw reply, the server's result code, -203 for an unreadable reply, or the transport
 * code. The login and logout paths, and server codes -1001 and -1003, change the session through
 * saveAccountSettings, which persists it and calls each registered listener.
 */
package com.eltano.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.eltano.core.settings.SystemSettings;
import com.eltano.phone.PhoneService;
import com.eltano.support.Callbacks.FinishedCallback;
import com.eltano.support.ServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An instance holds two kinds of state. The app identity is read once in the constructor. The
 * login session is set by the login handlers and cleared by logout paths and by some reply codes.
 * All fields except the constants are per instance. Two Account objects therefore keep separate
 * copies in memory that meet only in the shared preferences file, where the last save wins. A new
 * instance sees another's changes only when it is constructed after them.
 */
public class Account {

    /**
     * Listeners are called with no arguments, so a listener must read the new state back through
     * isLoggedIn and the getters. The only caller is saveAccountSettings. Each save therefore
     * produces one call per registered listener, whether the session was just set or just cleared.
     */
    public interface LoginStateChangedListener {
        public void onLoginStateChanged();
    }

    public static final int Status_Unknown = 0;
    public static final int Status_NeedShortMessageServiceAuthentication = 1;
    public static final int Status_ShortMessageServiceSentWaitForVerification = 2;
    public static final int Status_Normal = 3;
    public static final int Status_Locked = 4;

    /**
     * One of these values is kept in mLoginType and saved as an int. Zero is also the default when
     * nothing is stored, so a fresh install loads as LoginType_Unknown. In the code here only two
     * paths set the type: regularlogin sets LoginType_Regular, and the user-id and access-token
     * login sets type 2.
     */
    public static final int LoginType_Unknown = 0;
    public static final int LoginType_Regular = 1;
    public static final int LoginType_Facebook = 2;
    public static final int LoginType_Google = 3;
    public static final int LoginType_Twitter = 4;
    public static final int LoginType_WeChat = 5;
    public static final int LoginType_Weibo = 6;
    public static final int LoginType_QQ = 7;

    /**
     * Used for package data, for shared preferences, and for the ServiceRequest that each call
     * creates. saveAccountSettings writes nothing when it is null.
     */
    private Context mContext = null;

    /**
     * Set once in the constructor and never changed afterwards. generateRequestJSONObject returns
     * null while any of the three strings is null or the version code is 0. A failed package
     * lookup or a missing app id therefore leaves every envelope this instance builds null.
     */
    private String mAppBundleIdentifier = null;
    private String mAppUUID = null;
    private String mAppVersionName = null;
    private int mAppVersionCode = 0;

    /**
     * The session state. isLoggedIn needs all three strings to be non-null, while the type is only
     * reported. These four fields are exactly what saveAccountSettings writes and
     * loadAccountSettings reads, under the four keys declared below.
     */
    private int mLoginType = 0;
    private String mUniqueIdntifier = null;
    private String mLoginSessionIdentifier = null;
    private String mLoginSessionToken = null;

    /**
     * Created on the last line of the constructor. While it is null, registering returns false,
     * and unregistering and triggering do nothing.
     */
    private ArrayList<LoginStateChangedListener> mLoginStateChangedEventListenerArrayList = null;

    /**
     * Keys inside the same preferences file that also holds App_UUID and the phone credentials
     * that regularLogout removes. Renaming a key means an existing stored session is no longer
     * found, so it loads as null or as type 0.
     */
    private static final String UserDefaults_LoginType = "UserDefaults_LoginType";
    private static final String UserDefaults_UniqueIdentifier = "UserDefaults_UniqueIdentifier";
    private static final String UserDefaults_Login_SessionIdentifier = "UserDefaults_Login_SessionIdentifier";
    private static final String UserDefaults_Login_SessionToken = "UserDefaults_Login_SessionToken";

    /**
     * The order matters. App identity is read first, then App_UUID, then the stored session, and
     * the listener list is created last, so restoring state cannot notify anyone. The preferences
     * are read from the context without a null check, so a usable Account needs a non-null
     * context.
     */
    public Account(Context context) {
        mContext = context;

        if (mContext != null) {
            // The package name becomes app_bundle_id in every envelope this instance builds.
            mAppBundleIdentifier = mContext.getPackageName();

            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                try {
                    // Flags 0 ask for basic package information only. Any exception, such as the
                    // package not being found, is swallowed. That leaves the version name null and
                    // the code 0, and generateRequestJSONObject then returns null.
                    PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                    if (packageInfo != null) {
                        mAppVersionName = packageInfo.versionName;
                        // versionCode is the int version field. A build whose version code is 0
                        // cannot be told apart from a failed lookup and is rejected the same way.
                        mAppVersionCode = packageInfo.versionCode;
                    }
                } catch (Exception ex) {

                }
            }
        }

        // Read here through the given context, while save and load go through the application
        // context. Both open the same named preferences file of the app, so they see the same
        // values.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // This class only reads App_UUID and never writes it. If the key is absent when the
            // Account is built, mAppUUID stays null for the life of the instance, even if the key
            // is written later.
            if (sharedPreferences.contains("App_UUID")) {
                mAppUUID = sharedPreferences.getString("App_UUID", null);
            }
        }

        // Restores the type and session from the last save. Missing keys load as LoginType_Unknown
        // and null, which isLoggedIn reports as logged out.
        loadAccountSettings();

        Log.e("Account", "Account unique identifier = " + mUniqueIdntifier);
        // Only the presence of the session id and token is logged, as true or false, not their
        // values.
        Log.e("Account", "Account session identifier set = " + (mLoginSessionIdentifier != null));
        Log.e("Account", "Account session token set = " + (mLoginSessionToken != null));

        // Created after the load above, so the listener check in triggerLoginStateChangedEvent
        // never matters during construction. Each instance starts with an empty list.
        mLoginStateChangedEventListenerArrayList = new ArrayList<LoginStateChangedListener>();
    }

    /**
     * Logged in means that all three strings are non-null. The login type is not checked, and an
     * empty string counts as set. The result is a boxed Boolean that is never null.
     */
    public Boolean isLoggedIn() {
        if (mUniqueIdntifier == null) {
            return false;
        }
        if (mLoginSessionIdentifier == null) {
            return false;
        }
        if (mLoginSessionToken == null) {
            return false;
        }
        return true;
    }

    /**
     * The getters return the live fields. Any reply handler that sees -1001 or -1003 can clear the
     * fields between two reads, and logout and regularLogout clear them too.
     */
    public int loginType() {
        return mLoginType;
    }

    public String uniqueIdentifier() {
        return mUniqueIdntifier;
    }

    public String loginSessionIdentifier() {
        return mLoginSessionIdentifier;
    }

    public String loginSessionToken() {
        return mLoginSessionToken;
    }

    /**
     * Matching uses equals, so registering the same listener twice keeps one entry and still
     * returns true. False comes back only while the list is null. A null argument is appended as
     * an entry. The trigger skips it, and unregistering it returns false, because only non-null
     * entries are compared.
     */
    public boolean registerLoginStateChangedEventListner(LoginStateChangedListener loginStateChangedListener) {
        Log.e("PhoneService","registerEventListner");
        if (mLoginStateChangedEventListenerArrayList != null) {
            if (mLoginStateChangedEventListenerArrayList.size() > 0) {
                for (int index = 0; index < mLoginStateChangedEventListenerArrayList.size(); index++) {
                    LoginStateChangedListener listener = mLoginStateChangedEventListenerArrayList.get(index);
                    if (listener != null) {
                        if (listener.equals(loginStateChangedListener)) {
                            Log.e("Account","registerEventListner OK");
                            return true;
                        }
                    }
                }
            }

            mLoginStateChangedEventListenerArrayList.add(loginStateChangedListener);

            return true;
        }
        return false;
    }

    /**
     * Calls each non-null listener in list order. The calls are synchronous, so they run on
     * whatever thread called saveAccountSettings, before that save returns. Listeners are not told
     * which field changed.
     */
    private void triggerLoginStateChangedEvent(int engineState) {
        if (mLoginStateChangedEventListenerArrayList != null) {
            if (mLoginStateChangedEventListenerArrayList.size() > 0) {
                for (int index = 0; index < mLoginStateChangedEventListenerArrayList.size(); index++) {
                    LoginStateChangedListener listener = mLoginStateChangedEventListenerArrayList.get(index);
                    if (listener != null) {
                        listener.onLoginStateChanged();
                    }
                }
            }
        }
    }

    /**
     * Removes the first entry that equals the argument and returns true. It returns false if
     * nothing matched or the list is empty or null. Returning straight after remove keeps the loop
     * from going on over a list that has just shifted by one.
     */
    public boolean unregisterLoginStateChangedEventListner(LoginStateChangedListener loginStateChangedListener) {
        if (mLoginStateChangedEventListenerArrayList != null) {
            if (mLoginStateChangedEventListenerArrayList.size() > 0) {
                for (int index = 0; index < mLoginStateChangedEventListenerArrayList.size(); index++) {
                    LoginStateChangedListener listener = mLoginStateChangedEventListenerArrayList.get(index);
                    if (listener != null) {
                        if (listener.equals(loginStateChangedListener)) {
                            mLoginStateChangedEventListenerArrayList.remove(listener);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Result -1002 clears the session strings through logout, which also saves and notifies
     * listeners. Any other code leaves the state unchanged.
     */
    private void processGeneralErrors(int result) {
        if (result == -1002) {
            logout();
        }
    }

    // Builds the common request envelope; the login block is only added when useSession is set.
    public JSONObject generateRequestJSONObject(boolean useSession) {
        // Each missing piece of app identity gives null rather than a partial envelope. Most
        // callers then post only the action field. The two service-store and points-card callers
        // report -1003 instead and send nothing.
        if (mAppBundleIdentifier == null) {
            return null;
        }
        if (mAppUUID == null) {
            return null;
        }
        if (mAppVersionName == null) {
            return null;
        }
        // Zero is the value left behind when the package lookup failed, so it is rejected together
        // with the null strings above.
        if (mAppVersionCode == 0) {
            return null;
        }

        String loginSessionIdentifier = null;
        String loginSessionToken = null;

        // When useSession is set, missing values become empty strings, so the login block always
        // carries both keys and isLoggedIn being false does not stop the request. Example: after
        // logout the block is {"session_id":"","session_token":""}.
        if (useSession) {
            loginSessionIdentifier = mLoginSessionIdentifier;
            if (loginSessionIdentifier == null) {
                loginSessionIdentifier = "";
            }

            loginSessionToken = mLoginSessionToken;
            if (loginSessionToken == null) {
                loginSessionToken = "";
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject appJsonObject = new JSONObject();
            appJsonObject.put("app_bundle_id", mAppBundleIdentifier);
            // The platform is sent as the fixed number 1 in every envelope.
            appJsonObject.put("platform_type", 1);
            appJsonObject.put("app_unique_id", mAppUUID);
            appJsonObject.put("app_version_name", mAppVersionName);
            appJsonObject.put("app_version_code", mAppVersionCode);

            jsonObject.put("app", appJsonObject);

            // When useSession is false, as in the two login calls, the envelope has no login key
            // at all, not even an empty one.
            if (useSession) {
                JSONObject loginJsonObject = new JSONObject();
                loginJsonObject.put("session_id", loginSessionIdentifier);
                loginJsonObject.put("session_token", loginSessionToken);

                jsonObject.put("login", loginJsonObject);
            }

            return jsonObject;
        } catch (Exception ex) {

        }

        // Reached only when a put above threw. Callers treat this null the same as missing app
        // identity.
        return null;
    }

    /**
     * Builds a loggable form of a request without the session credentials. It works on a copy
     * parsed from the serialized text, so the caller's object keeps its "login" block. It also
     * removes top-level session_id and session_token, which requestPurchaseHistory adds beside the
     * login block. If the copy can't be parsed, it returns an empty string rather than the
     * original text. A null envelope is described as "null".
     */
    private static String describeRequest(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "null";
        }
        String text = jsonObject.toString();
        try {
            JSONObject copy = new JSONObject(text);
            copy.remove("login");
            copy.remove("session_id");
            copy.remove("session_token");
            // Only the three keys removed above are dropped. A parameters block stays in the
            // logged text exactly as it was sent.
            return copy.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Called with the server's result code after a non-zero result, or with -1 after a transport
     * failure. Only -1003 and -1001 act. They clear the type and the session and save, which
     * notifies listeners before the request's own callback runs. Example: a wallet call answered
     * with {"result":-1001} empties the session, fires the listeners, and only then gives the
     * caller -1001 with a null message.
     */
    private void processReturnMessage(int returnCode) {
        Log.e("R", "processReturnMessage = " + returnCode);
        // These codes mean the stored session is no longer valid.
        if ((returnCode == -1003)||(returnCode == -1001)) {
            Log.e("R", "processReturnMessage Error_UserNotLoggedIn");
            mLoginType = 0;
            mUniqueIdntifier = null;
            mLoginSessionIdentifier = null;
            mLoginSessionToken = null;

            // Saving persists the cleared values and fires the listener event. The next Account
            // built from the same preferences therefore also starts logged out.
            saveAccountSettings();
        }
    }

    /**
     * Logs in with an account name and password. The envelope is built without a session, since
     * none is needed yet. On result 0 the reply's data object supplies the unique id and the
     * session pair, which are stored and saved before the callback runs.
     */
    public void regularlogin(final String accountName, final String accountPassword, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestRegularLogin");

        JSONObject jsonObject = generateRequestJSONObject(false);
        if (jsonObject != null) {
            try {
                JSONObject dataJsonObject = new JSONObject();
                // The credentials go only into the parameters block. This method never calls
                // describeRequest, so nothing from the request body is logged.
                dataJsonObject.put("account", accountName);
                dataJsonObject.put("password", accountPassword);

                jsonObject.put("parameters", dataJsonObject);
            } catch (Exception ex) {
                // A failure here reports -11 through the callback. Execution then goes on to the
                // POST below with whatever the envelope already holds.
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }

            // This line is inside the null check, so a null envelope posts only the action field.
            fields.put("content", jsonObject.toString());
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/identity.php", fields, new FinishedCallback() {
            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("regularlogin", "returnCode = " + returnCode);
                // Stays -1 when the reply has no result key. That value then goes down the error
                // branch, where processReturnMessage ignores it.
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                // The type is set before data is read, so it changes even if data
                                // is missing. In that case nothing is saved, listeners are not
                                // called, and the new type lives only in memory until some later
                                // save.
                                mLoginType = LoginType_Regular;

                                if (jsonObject.has("data")) {
                                    // getJSONObject throws when data is not an object. The empty
                                    // catch below then leads to -203, with mLoginType already set
                                    // to the regular type.
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    if (jsonObjectData != null) {
                                        if (jsonObjectData.has("unique_id")) {
                                            // Keys that are absent from data keep their previous
                                            // values rather than becoming null. A partial reply
                                            // can therefore mix an old session id with a new
                                            // token.
                                            mUniqueIdntifier = jsonObjectData.getString("unique_id");
                                        }

                                        if (jsonObjectData.has("session_id")) {
                                            mLoginSessionIdentifier = jsonObjectData.getString("session_id");
                                        }

                                        if (jsonObjectData.has("session_token")) {
                                            mLoginSessionToken = jsonObjectData.getString("session_token");
                                        }

                                        // Saving here persists all four values and notifies
                                        // listeners, so a listener that calls isLoggedIn at this
                                        // point already sees the new session.
                                        saveAccountSettings();
                                    }
                                }

                                if (callback != null) {
                                    // The full reply text goes back on success, so the caller can
                                    // read data itself. The error branch passes null instead.
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    // Reached when the reply was null, or when parsing or a getter threw. The
                    // catch is empty, so control falls through to report -203.
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    // processReturnMessage ignores -1, so a network failure never clears the
                    // stored session here. The caller gets the raw transport code.
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Clears the three session strings and saves, which notifies listeners. No request is sent,
     * and mLoginType keeps its value in memory and in preferences.
     */
    public void logout() {
        mUniqueIdntifier = null;
        mLoginSessionIdentifier = null;
        mLoginSessionToken = null;

        saveAccountSettings();
    }

    /**
     * Ends the session on the server and locally. The reply handler ignores both returnCode and
     * returnMessage. It clears the local state and reports 0 even when the POST failed or the
     * server refused.
     */
    public void regularLogout(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "regularLogout");

        // The session envelope lets the server identify which session to end. If the envelope is
        // null, only the action is posted, and the local clearing still happens in the handler.
        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/identity.php", fields, new FinishedCallback() {
            @Override
            public void finished(int returnCode, String returnMessage) {
                // Clearing happens only inside the reply handler. Until ServiceRequest calls back,
                // isLoggedIn still reports true. Unlike logout, this also resets the type to
                // LoginType_Unknown.
                mLoginType = LoginType_Unknown;
                mUniqueIdntifier = null;
                mLoginSessionIdentifier = null;
                mLoginSessionToken = null;

                // This save fires listeners before the phone data below is cleared. A listener
                // that looks at the phone service or the phone keys at that moment still finds
                // them.
                saveAccountSettings();

                // A null instance simply skips this step. The preference removal and the callback
                // still run.
                PhoneService phoneService = PhoneService.getInstance(mContext);
                if (phoneService != null) {
                    phoneService.clearLoginInformation();
                }

                // Removes the stored phone credentials from the same preferences file. commit
                // blocks until the write finishes, so the keys are gone before the callback
                // reports 0.
                mContext.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE).edit()
                        .remove("Phone_Account").remove("Phone_Password").commit();

                if (callback != null) {
                    callback.finished(0, null);
                }
            }
        });
    }

    /**
     * Asks the phone endpoint for the login information that belongs to the current session. There
     * are no parameters. The whole reply is logged before parsing, and on result 0 the raw text
     * goes back for the caller to read the values.
     */
    public void requestSIPLoginInformation(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestGetLoginInformation");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }
        Log.e("requestSIPLogi", describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/phone.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("requestSIPLogin", "returnCode = " + returnCode);
                if (returnMessage != null) {
                    Log.e("requestSIPLogin", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            // Traces of the handling shared by most request methods:
                            // {"result":0,...} gives callback(0, full text). {"result":-1003}
                            // clears the session, then gives callback(-1003, null). {} has no
                            // result key, so it gives callback(-1, null). Text that is not JSON
                            // throws here and ends in callback(-203, null).
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Reads the profile of the session's user. There are no parameters, and the endpoint is the
     * one shared with the other profile calls and the wallet balance calls. On result 0 the caller
     * parses the profile out of the raw reply.
     */
    public void requestGetProfile(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestGetProfile");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }
        Log.e("requestGetProfile", describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("requestGetProfile", "returnCode = " + returnCode);
                if (returnMessage != null) {
                    Log.e("requestGetProfile", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Puts the caller's object unchanged in as the parameters block, so its keys must be the ones
     * the server expects. A null profile sends the session envelope with no parameters key.
     */
    public void requestUpdateProfile(JSONObject profileJSONObject, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestUpdateProfile");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            if (profileJSONObject != null) {
                try {
                    // The object is attached by reference, but it is serialized on the content
                    // line just below. Changes the caller makes after this method returns do not
                    // reach the request.
                    jsonObject.put("parameters", profileJSONObject);
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.finished(-11,null);
                    }
                }
            }
            fields.put("content", jsonObject.toString());
        }

        // Unlike the login and password calls, this request is logged, so the profile fields show
        // up in the log next to the app identity.
        Log.e("requestUpdateProfile", describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("requestUpdateProfile", "returnCode = " + returnCode);
                if (returnMessage != null) {
                    Log.e("requestUpdateProfile", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Changes the login password. The old and the new value travel together in parameters under
     * the session envelope, and the request body is not logged. The server decides whether the old
     * password matches; here a mismatch is only a non-zero result code.
     */
    public void requestUpdatePassword(String originalPassword, String newPassword, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestUpdateRegularLoginPassword");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject dataJsonObject = new JSONObject();
                // With null values the keys are left out of parameters, because put with a null
                // value removes the mapping.
                dataJsonObject.put("original_password", originalPassword);
                dataJsonObject.put("new_password", newPassword);

                jsonObject.put("parameters", dataJsonObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }

            fields.put("content", jsonObject.toString());
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("requestUpdateProfile", "returnCode = " + returnCode);
                if (returnMessage != null) {
                    Log.e("requestUpdateProfile", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks for the age-18 permission of the session's user, with no parameters. The caller reads
     * the outcome from the reply text on result 0, or from the code otherwise.
     */
    public void requestAge18Permission(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestAge18Permission");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        Log.e("requestAge18Permission", describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("requestAge18Permission", "returnCode = " + returnCode);
                if (returnMessage != null) {
                    Log.e("requestAge18Permission", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Second login path. It trades a user id and access token from an outside sign-in for this
     * service's unique id and session. The handling matches regularlogin, except that the stored
     * type becomes 2.
     */
    public void requestFacebookLogin(String userId, String accessToken, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestFacebookLogin");

        // No session block is sent, because the user id and token are the credentials. This
        // request is not logged either.
        JSONObject jsonObject = generateRequestJSONObject(false);
        if (jsonObject != null) {
            try {
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("user_id", userId);
                dataJsonObject.put("access_token", accessToken);

                jsonObject.put("parameters", dataJsonObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }

            fields.put("content", jsonObject.toString());
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/identity.php", fields, new FinishedCallback() {
            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("requestFacebookLogin", "Return = " + returnCode);
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                // Example: data
                                // {"unique_id":"u7","session_id":"s7","session_token":"t7"} leaves
                                // type 2 and those three values stored and saved, so isLoggedIn is
                                // true, and the callback then gets 0 with the full reply.
                                mLoginType = LoginType_Facebook;

                                if (jsonObject.has("data")) {
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    if (jsonObjectData != null) {
                                        if (jsonObjectData.has("unique_id")) {
                                            mUniqueIdntifier = jsonObjectData.getString("unique_id");
                                        }

                                        if (jsonObjectData.has("session_id")) {
                                            mLoginSessionIdentifier = jsonObjectData.getString("session_id");
                                        }

                                        if (jsonObjectData.has("session_token")) {
                                            mLoginSessionToken = jsonObjectData.getString("session_token");
                                        }

                                        saveAccountSettings();
                                    }
                                }

                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    // A failed POST leaves any earlier session in place. Calling this while
                    // another account is logged in keeps that account until a later reply
                    // succeeds.
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Reads wallet information for the session, with no parameters. This handler and the other
     * wallet handlers catch parse errors themselves and return -203 at once. The caller sees the
     * same code as when other methods fall through after an empty catch.
     */
    public void requestWalletInformation(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWalletInformation");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        // The null branch logs the word null itself, so the log line appears whether or not an
        // envelope was built.
        if (jsonObject != null) {
            Log.e("R", "requestWalletInformation = " + describeRequest(jsonObject));
        } else {
            Log.e("R", "requestWalletInformation = null");
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account", "requestWalletInformation = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            // Returning from the catch stops the shared -203 report below from
                            // running a second time for the same reply.
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the user's entertainment wallets. It sends only the session envelope to the same
     * endpoint as the profile calls, and its reply handling is the same as
     * requestWalletInformation's.
     */
    public void requestEntertainmentWalletList(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestEntertainmentWalletList");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestEntertainmentWalletList = " + describeRequest(jsonObject));
        } else {
            Log.e("R", "requestEntertainmentWalletList = null");
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account", "requestEntertainmentWalletList = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the balance of one provider's entertainment wallet, sent as service_provider_unique_id.
     * A null id leaves that key out, and the parameters block is then an empty object.
     */
    public void requestEntertainmentWalletBalance(String serviceProviderUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestEntertainmentWalletBalance");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_unique_id", serviceProviderUniqueId);

                // A failure here reports -11, and the envelope is still posted on the next lines
                // without a parameters block.
                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestWalletInformation = " + describeRequest(jsonObject));
        } else {
            Log.e("R", "requestWalletInformation = null");
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account", "requestEntertainmentWalletBalance = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the voice balance of the wallet, with the session only. Here nothing is logged when the
     * envelope is null, while the wallet calls above log the word null.
     */
    public void requestWalletVoiceBalance(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWalletVoiceBalance");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("Account", "requestWalletVoiceBalance parameters = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestWalletVoiceBalance = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the entertainment balance for the whole wallet. Unlike the balance call that takes a
     * provider id, it sends no parameters. The reply handling is the same as the voice balance
     * call's.
     */
    public void requestWalletEntertainmentBalance(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWalletEntertainmentBalance");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("Account", "requestWalletEntertainmentBalance parameters = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestWalletEntertainmentBalance = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the user's wallets, with the session only. Parse failures return -203 from the catch,
     * like the other wallet reads.
     */
    public void requestWalletList(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWalletList");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("Account", "requestWalletList parameters = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestWalletList = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Moves an amount into one provider's entertainment wallet. The provider id and the amount go
     * in parameters, and the amount is a double written as a JSON number.
     */
    public void requestDepositToEntertainmentWallet(String serviceProviderUniqueId, double depositAmount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestDepositToEntertainmentWallet");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_unique_id", serviceProviderUniqueId);
                // put with a double throws for NaN and for infinities. The catch then reports -11,
                // and the envelope goes out without parameters.
                parameterJSONObject.put("amount", depositAmount);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("Account", "requestDepositToEntertainmentWallet parameters = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestDepositToEntertainmentWallet = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Mirrors the deposit call with the same two parameter keys, so only the action field tells
     * the server which way the money moves. The log lines reuse the deposit text.
     */
    public void requestWithdrawalFromEntertainmentWallet(String serviceProviderUniqueId, double withdrawalAmount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWithdrawalFromEntertainmentWallet");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_unique_id", serviceProviderUniqueId);
                parameterJSONObject.put("amount", withdrawalAmount);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("Account", "requestDepositToEntertainmentWallet parameters = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/user.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestDepositToEntertainmentWallet = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists top-up service providers, with the session only. This is the first of several calls to
     * the endpoint shared by top-up orders, history and store purchases. Parse failures fall
     * through the empty catch to -203.
     */
    public void requestTopupServiceProviders(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupServiceProviders");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }

        Log.e("Accounvt","requestTopupServiceProviders params = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupServiceProviders = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Creates a top-up payment order for one product id. Note that the action string differs from
     * the method name. The caller reads the order from the raw reply on result 0.
     */
    public void requestTopupWingPaymentOrder(String productUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupRequestWingPaymentOrder");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("product_unique_id", productUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestTopupWingPaymentOrder params = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupWingPaymentOrder return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account","requestTopupWingPaymentOrder return = " + returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Same shape as the previous order call. It sends only product_unique_id under its own action,
     * to the same endpoint, with the same reply handling.
     */
    public void requestTopupiPay88PaymentOrder(String productUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupiPay88PaymentOrder");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("product_unique_id", productUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestTopupiPay88PaymentOrder params = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupiPay88PaymentOrder return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account","requestTopupiPay88PaymentOrder return = " + returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }


    /**
     * Variant that orders by provider and amount rather than by product. Its keys are
     * service_provider_id and transaction_amount, not the service_provider_unique_id used by most
     * other calls, so the two must not be swapped.
     */
    public void requestTopupiPay88PaymentOrderEx(String serviceProviderID, double amount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupiPay88PaymentOrderEx");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_id", serviceProviderID);
                // A NaN or infinite amount makes put throw, and the catch reports -11.
                parameterJSONObject.put("transaction_amount", amount);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestTopupiPay88PaymentOrderEx params = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupiPay88PaymentOrderEx return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account","requestTopupiPay88PaymentOrderEx return = " + returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * A top-up payment for one product id, with the same request shape and reply handling as the
     * order calls above.
     */
    public void requestTopupPipayPayment(String productUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupPipayPayment");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("product_unique_id", productUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestTopupPipayPayment params = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupPipayPayment return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account","requestTopupPipayPayment return = " + returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Orders a top-up for a product id under its own action. Its log lines use a shorter label
     * than the method name.
     */
    public void requestTopupACEPaymentOrder(String productUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupACEPaymentOrder");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("product_unique_id", productUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestTopupACEPayment params = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupACEPayment return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account","requestTopupACEPayment return = " + returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Pays a top-up by transaction id. Unlike the other handlers, this one always reports 0 with
     * the raw reply. Transport failures, server errors and a null reply all pass through unparsed,
     * and processReturnMessage is never called. So -1001 and -1003 do not clear the session here,
     * and the caller must parse the result itself.
     */
    public void requestTopupACEPaymentPay(String transactionId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupACEPaymentPay");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("transaction_id", transactionId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestTopupACEPaymentPay params = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupACEPaymentPay return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account","requestTopupACEPaymentPay return = " + returnMessage);
                }
                if (callback != null) {
                    callback.finished(0,returnMessage);
                }
            }
        });
    }

    /**
     * Lists the products of one top-up provider, sent as service_provider_unique_id. On result 0
     * the caller reads the product list out of the raw reply.
     */
    public void requestTopupServiceProviderProducts(String serviceProviderUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupServiceProviderProducts");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_unique_id", serviceProviderUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestTopupServiceProviderProducts params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestTopupServiceProviderProducts return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account","requestTopupServiceProviderProducts return = " + returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the top-up history, with the session only. Example: {"result":-1003} clears the stored
     * session and fires listeners, then the caller gets -1003 with a null message.
     */
    public void requestTopupHistory(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopUpHistories");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }
        Log.e("R", "requestTopUpHistories = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "response = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the wallet payment history. It goes to the top-up and billing endpoint, not to the one
     * used by the receipt, transfer and withdrawal calls. It sends no parameters.
     */
    public void requestWalletPaymentHistory(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWalletPaymentHistory");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }
        Log.e("R", "requestWalletPaymentHistory = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletPaymentHistory = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the wallet receipt history, on the same endpoint as the payment history and with the
     * same handling. Receipt creation and lookup use a different endpoint.
     */
    public void requestWalletReceiptHistory(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWalletReceiptHistory");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        }
        Log.e("R", "requestWalletReceiptHistory = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletReceiptHistory = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the providers of the game section. It sends an empty parameters object, so unlike the
     * other calls without arguments, the content always has a parameters key.
     */
    public void requestEntertainmentCityServiceProviders(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestEntertainmentCityServiceProviders");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                // Nothing is added, so the block serializes as {}.
                JSONObject parameterJSONObject = new JSONObject();

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestEntertainmentCityServiceProvider params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/entertainment_city.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestEntertainmentCityServiceProvider return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the products of one game provider, keyed by service_provider_unique_id, on the same
     * endpoint as the provider list.
     */
    public void requestEntertainmentCityServiceProviderProducts(String serviceProviderUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestEntertainmentCityServiceProviderProducts");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_unique_id", serviceProviderUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestEntertainmentCityServiceProviderProducts params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/entertainment_city.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestEntertainmentCityServiceProviderProducts return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the items of one product, keyed by product_unique_id. With the two calls above it
     * forms the provider, product and item chain whose ids the launch call takes.
     */
    public void requestEntertainmentCityServiceProviderProductItemList(String productUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestEntertainmentCityServiceProviderProductItemList");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("product_unique_id", productUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestEntertainmentCityServiceProviderProductItemList params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/entertainment_city.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestEntertainmentCityServiceProviderProductItemList return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Launches a game item. All three ids go into parameters, and the action is the short
     * requestLaunchGame. The caller reads the reply text on result 0.
     */
    public void requestEntertainmentCityLaunchGame(String serviceProviderUniqueId, String productUniqueId, String productItemUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestLaunchGame");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_unique_id", serviceProviderUniqueId);
                parameterJSONObject.put("product_unique_id", productUniqueId);
                parameterJSONObject.put("product_item_unique_id", productItemUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestEntertainmentCityLaunchGame params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/entertainment_city.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestEntertainmentCityLaunchGame return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the store products of one provider. The action string carries a longer store name than
     * the method, and the request goes to the billing endpoint, not to the separate one used for
     * the store provider list.
     */
    public void requestServiceStoreProviderProducts(String serviceProviderUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestServiceStoreServiceProviderProducts");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("service_provider_unique_id", serviceProviderUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestServiceStoreProviderProducts params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestServiceStoreProviderProducts return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Buys one store product by product_unique_id. The action string has the store prefix that the
     * method name leaves out.
     */
    public void requestPurchaseProduct(String productUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestServiceStorePurchaseProduct");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("product_unique_id", productUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestServiceStorePurchaseProduct params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestServiceStorePurchaseProduct return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Buys a package by id, program and price. The price is a double, so NaN or infinity makes put
     * throw and report -11. The strings are put as given, and null ones drop their keys.
     */
    public void requestPurchaseVsoonVooTVProduct(String packageId, String program, double packagePrice,  final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestServiceStoreVsoonVooTVPurchaseProduct");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("package_id", packageId);
                parameterJSONObject.put("program", program);
                parameterJSONObject.put("package_price", packagePrice);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        Log.e("Account","requestPurchaseVsoonVooTVProduct params = " + describeRequest(jsonObject));

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("Account","requestPurchaseVsoonVooTVProduct return = " + returnCode);
                if (returnMessage != null) {
                    Log.e("Account",returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the store purchase history. The action string is spelled as written here and must match
     * the server exactly.
     */
    public void requestPurchaseHistory(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestServiceStorePurchseHistories");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                // These raw fields bypass the empty-string substitution in
                // generateRequestJSONObject. When a field is null, put with a null value removes
                // the key, so the top-level pair is left out while the login block still carries
                // empty strings.
                jsonObject.put("session_id", mLoginSessionIdentifier);
                jsonObject.put("session_token", mLoginSessionToken);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }
        Log.e("R", "requestPurchaseHistories = " + describeRequest(jsonObject));
        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "response = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the wallet endpoint to create a receipt for an amount. The double goes in as a JSON
     * number, and NaN or infinity is reported as -11.
     */
    public void requestGenerateWalletReceipt(double receiptAmount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestGenerateReceipt");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("amount", receiptAmount);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }
        if (jsonObject != null) {
            Log.e("R", "requestGenerateWalletReceipt = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/wallet.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestGenerateWalletReceipt = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Looks up one receipt by receipt_unique_id, on the same endpoint as receipt creation. Parse
     * failures return -203 from the catch.
     */
    public void requestWalletReceiptInformation(String receiptUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestReceiptInformation");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("receipt_unique_id", receiptUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestWalletReceiptInformation = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/wallet.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletReceiptInformation = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Pays a receipt. It uses the same receipt_unique_id key as the lookup, but under the payment
     * action, and it has the same reply handling.
     */
    public void requestWalletPaymentToReceipt(String receiptUniqueId, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestPaymentToReceipt");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("receipt_unique_id", receiptUniqueId);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestWalletPaymentToReceipt = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/wallet.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletPaymentToReceipt = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Transfers an amount to a phone number. The country code and the number go in separately, so
     * the caller must split them before calling.
     */
    public void requestWalletPaymentTransfer(String transferCountryCode, String transferPhoneNumber, double amount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestPaymentTransfer");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("receiver_country_code", transferCountryCode);
                parameterJSONObject.put("receiver_phone_number", transferPhoneNumber);
                // The amount key is spelled as shown. Changing the spelling changes what the
                // server receives.
                parameterJSONObject.put("transfer_amonut", amount);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestWalletPaymentTransfer = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/wallet.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletPaymentTransfer = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Withdraws an amount to an account id. The extras key is always sent as an empty string.
     */
    public void requestWalletWithdrawalToWingAccount(String wingAccount, double amount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWithdrawalToWing");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("wing_account", wingAccount);
                parameterJSONObject.put("amount", amount);
                parameterJSONObject.put("extras", "");

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestWalletWithdrawalToWing = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/wallet.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletWithdrawalToWing = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Withdraws an amount to a phone number. It has the same extras key as the account variant,
     * but keys the target as phone_number.
     */
    public void requestWalletWithdrawalToNonWing(String phoneNumber, double amount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWithdrawalToNonWing");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("phone_number", phoneNumber);
                parameterJSONObject.put("amount", amount);
                parameterJSONObject.put("extras", "");

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestWalletWithdrawalToWing = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/wallet.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletWithdrawalToWing = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Withdraws an amount to a phone number with a user name. This variant sends no extras key.
     */
    public void requestWalletWithdrawalToAsiaWeiluy(String phoneNumber, String name, double amount, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestWithdrawalToAsiaWeiluy");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("phone_number", phoneNumber);
                parameterJSONObject.put("user_name", name);
                parameterJSONObject.put("amount", amount);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.finished(-11,null);
                }
            }
            fields.put("content", jsonObject.toString());
        }

        if (jsonObject != null) {
            Log.e("R", "requestWalletWithdrawalToAsiaWeiluy = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/wallet.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestWalletWithdrawalToAsiaWeiluy = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Lists the store providers on their own endpoint. Unlike most calls, a null envelope reports
     * -1003 at once and sends nothing. processReturnMessage is not involved, so that -1003 does
     * not clear the stored session.
     */
    public void reqeustServiceStoreServiceProviders(final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestServiceStoreServiceProviders");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            fields.put("content", jsonObject.toString());
        } else {
            if (callback != null) {
                callback.finished(-1003,null);
            }
            return;
        }

        if (jsonObject != null) {
            Log.e("R", "reqeustServiceStoreServiceProviders = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/service_store.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "reqeustServiceStoreServiceProviders = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Activates a points card by serial number and activation code. A null envelope reports -1003
     * without sending. If the parameters cannot be built, nothing is reported: the catch is empty,
     * and the envelope goes out without parameters.
     */
    public void reqeustTopupActivatePointsCard(String sn, String password, final FinishedCallback callback) {
        ServiceRequest serviceRequest = new ServiceRequest(mContext);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action", "requestTopupActivatePointsCard");

        JSONObject jsonObject = generateRequestJSONObject(true);
        if (jsonObject != null) {
            try {
                JSONObject parameterJSONObject = new JSONObject();
                parameterJSONObject.put("serial_number", sn);
                parameterJSONObject.put("activation_code", password);

                jsonObject.put("parameters", parameterJSONObject);
            } catch (Exception ex) {

            }
            fields.put("content", jsonObject.toString());
        } else {
            if (callback != null) {
                callback.finished(-1003,null);
            }
            return;
        }

        if (jsonObject != null) {
            Log.e("R", "requestTopupActivatePointsCard = " + describeRequest(jsonObject));
        }

        serviceRequest.requestHTTPPost(SystemSettings.UseSSL, "https://service.streamhub.example/2.2/service/service/billing.php", fields, new FinishedCallback() {

            @Override
            public void finished(int returnCode, String returnMessage) {
                Log.e("R", "requestTopupActivatePointsCard = " + returnCode);
                if (returnMessage != null) {
                    Log.e("R", returnMessage);
                }
                int responseCode = -1;
                if (returnCode == 0) {
                    if (returnMessage != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnMessage);
                            if (jsonObject.has("result")) {
                                responseCode = jsonObject.getInt("result");
                            }

                            if (responseCode == 0) {
                                if (callback != null) {
                                    callback.finished(responseCode, returnMessage);
                                }
                                return;
                            } else {
                                processReturnMessage(responseCode);

                                if (callback != null) {
                                    callback.finished(responseCode, null);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            if (callback != null) {
                                callback.finished(-203, null);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.finished(-203, null);
                    }
                } else {
                    processReturnMessage(-1);
                    if (callback != null) {
                        callback.finished(returnCode, null);
                    }
                }
            }
        });
    }

    /**
     * Writes all four login values with commit(), which blocks until the write finishes. Readers
     * after this call, including a new Account built from the same preferences file, therefore see
     * the new state. Passing a null string to putString removes the key, so a cleared value loads
     * back as null. Every change of the login state is saved here, so the registered listeners are
     * told of it here too.
     */
    private void saveAccountSettings() {
        // This early return also skips the listener call at the end, so listeners hear nothing
        // when there is no context.
        if (mContext == null) {
            return;
        }
        // The application context opens the same named file no matter which kind of context the
        // Account holds.
        SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt(UserDefaults_LoginType, mLoginType);
                editor.putString(UserDefaults_UniqueIdentifier, mUniqueIdntifier);
                editor.putString(UserDefaults_Login_SessionIdentifier, mLoginSessionIdentifier);
                editor.putString(UserDefaults_Login_SessionToken, mLoginSessionToken);
                editor.commit();
            }
        }
        // This runs even when the preferences or the editor came back null. Listeners then hear of
        // changes that exist only in memory.
        triggerLoginStateChangedEvent(mLoginType);
    }

    /**
     * Overwrites all four fields from preferences, and absent keys give LoginType_Unknown and
     * null. The constructor is the only caller, so a later save by another instance is not picked
     * up by this one.
     */
    private void loadAccountSettings() {
        SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            mLoginType = sharedPreferences.getInt(UserDefaults_LoginType, LoginType_Unknown);
            mUniqueIdntifier = sharedPreferences.getString(UserDefaults_UniqueIdentifier, null);
            mLoginSessionIdentifier = sharedPreferences.getString(UserDefaults_Login_SessionIdentifier, null);
            mLoginSessionToken = sharedPreferences.getString(UserDefaults_Login_SessionToken, null);
        }
    }

    /**
     * Returns the fixed text "User" for every account and reads no profile data.
     */
    public String displayName() {
        return "User";
    }

}
