/*
 * Wraps the streaming service's HTTP endpoints for the active account. Each public request method
 * builds a form map whose "action" names the call and whose "content" is, when available, the
 * account's request JSON, sometimes with extra fields. It then posts that map through one shared
 * ServiceRequest. The reply is reduced to a single callback: (-1, null) when the requester or
 * account is missing, the transport code with null when that code is non-zero, the reply's result
 * with null when that result is non-zero, (0, response) on success, and -203 when the reply is
 * missing or cannot be parsed. The account is fixed when the instance is built, and one instance
 * can be shared through getInstance.
 */
package com.eltano.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.eltano.core.settings.SystemSettings;
import com.eltano.support.Callbacks;
import com.eltano.support.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LagoonaTVService {

    // Unique ID
    public static final String UniqueIdentifier_Advertisement = "EJ9uc4yl";

    /**
     * Each ID in this block, and the advertisement ID above, equals the UniqueIdentifier Life_
     * constant with the same suffix, so changing one set without the other makes the two disagree.
     */
    public static final String UniqueIdentifier_Menu = "h84xLjPZ";
    public static final String UniqueIdentifier_LiveNews = "zqElTKcJ";
    public static final String UniqueIdentifier_LifeTraffic = "qoih76bl";
    public static final String UniqueIdentifier_AdultArea = "wAty8mU6";
    public static final String UniqueIdentifier_EntertainmentCity = "br8lCYYn";

    public static final String UniqueIdentifier_LiveTelevision = "p95YUyDa";
    public static final String UniqueIdentifier_VideoOnDemand = "e1O5vo94";
    public static final String UniqueIdentifier_LiveEducation = "RJRgMSn1";

    private Context mContext = null;
    /**
     * Taken once from AccountManager in the constructor and never reassigned afterwards; it stays
     * null when the manager or its active account is null, and then every request method answers
     * (-1, null) without sending anything.
     */
    private Account mAccount = null;
    private ServiceRequest mServiceRequester = null;

    private static LagoonaTVService mStaticInstance = null;
    /**
     * Lazily creates one shared instance. The context and account from the first call are kept,
     * and contexts passed on later calls are ignored.
     */
    public static LagoonaTVService getInstance(Context context) {
        if (mStaticInstance == null) {
            mStaticInstance = new LagoonaTVService(context);
        }
        return mStaticInstance;
    }

    /**
     * Creates the requester before looking up the account. Since mServiceRequester is always
     * assigned here, the (-1, null) early exits in the request methods in practice come from a
     * missing account. The constructor is public, so instances besides the shared one can also be
     * made.
     */
    public LagoonaTVService(Context context) {
        mContext = context;
        mServiceRequester = new ServiceRequest(mContext);

        // The null check on the manager leaves mAccount null rather than throwing.
        AccountManager accountManager = AccountManager.getInstance(context);
        if (accountManager != null) {
            mAccount = accountManager.activeAccount();
        }
    }

    /**
     * Posts to the video endpoint rather than the life one, adding the device serial under a
     * nested parameters object. For example, a reply {"result":0,...} gives (0, reply) and
     * {"result":7} gives (7, null).
     */
    public void requestTrailAccount(final Callbacks.FinishedCallback finished) {
        if (mServiceRequester == null || mAccount == null) {
            if (finished != null) {
                finished.finished(-1, null);
            }
            return;
        }
        // Form fields for the POST; both values are strings, so the JSON content is sent as its
        // serialized text.
        Map<String,String> params = new HashMap<String, String>();
        params.put("action", "requestVsoonTrailAcount");

        // When this is null the request is sent with only "action" and no "content", and the log
        // call below logs "null".
        JSONObject json = mAccount.generateRequestJSONObject(false);
        if (json != null) {
            try {
                JSONObject deviceJSON = new JSONObject();
                deviceJSON.put("device_unique_id", Build.SERIAL);
                json.put("parameters", deviceJSON);
            } catch (Exception e) {}
            // This line is outside the try, so if building the device object fails the account
            // JSON is still sent, just without parameters.
            params.put("content", json.toString());
        }
        Log.e("LagoonaTVService", "requestTrailAccount = " + json);
        mServiceRequester.requestHTTPPost(SystemSettings.UseSSL,
                "https://service.streaming-portal.example/2.2/service/service/video.php",
                params,
                new Callbacks.FinishedCallback() {
                    @Override
                    public void finished(int code, String response) {
                        Log.e("LagoonaTVService", "requestTrailAccount result = " + code);
                        // The raw body is logged before any result handling, so even failing
                        // replies appear in the log.
                        if (response != null) {
                            Log.e("LagoonaTVService", response);
                        }
                        // A non-zero code from the requester means the request itself did not
                        // succeed; it is passed through unchanged and the body is ignored.
                        if (code != 0) {
                            if (finished != null) {
                                finished.finished(code, null);
                            }
                        } else {
                            if (response != null) {
                                try {
                                    JSONObject json = new JSONObject(response);

                                    // Starts at -1, so a reply without a result key, such as {},
                                    // is reported as (-1, null) rather than as success.
                                    int result = -1;
                                    if (json.has("result")) {
                                        result = json.getInt("result");
                                    }

                                    // Only result 0 hands the raw reply string to the caller, who
                                    // must parse it again; any other value, for example 3, yields
                                    // (3, null).
                                    if (result != 0) {
                                        if (finished != null) {
                                            finished.finished(result, null);
                                        }
                                        return;
                                    } else {
                                        if (finished != null) {
                                            finished.finished(result, response);
                                        }
                                        return;
                                    }
                                } catch (Exception e) {}
                            }
                            // Reached only when the reply was null, was not JSON or had a
                            // non-numeric result, since both parsed branches return first; an HTML
                            // error page, for instance, gives (-203, null).
                            if (finished != null) {
                                finished.finished(-203, null);
                            }
                        }
                    }
        });
    }

    /**
     * Same flow as requestTrailAccount, but posts the bare account JSON to the life endpoint with
     * action requestLifeContent and logs nothing.
     */
    public void requestLifeContent(final Callbacks.FinishedCallback finished) {
        if (mServiceRequester == null || mAccount == null) {
            if (finished != null) {
                finished.finished(-1, null);
            }
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        params.put("action", "requestLifeContent");

        JSONObject json = mAccount.generateRequestJSONObject(false);
        if (json != null) {
            params.put("content", json.toString());
        }

        mServiceRequester.requestHTTPPost(SystemSettings.UseSSL,
                "https://service.streaming-portal.example/2.2/service/service/life.php",
                params,
                new Callbacks.FinishedCallback() {
                    @Override
                    public void finished(int code, String response) {
                        if (code != 0) {
                            if (finished != null) {
                                finished.finished(code, null);
                            }
                        } else {
                            if (response != null) {
                                try {
                                    // The reply is parsed only to read result; on success the
                                    // caller receives the original string, not this object.
                                    JSONObject json = new JSONObject(response);

                                    int result = -1;
                                    if (json.has("result")) {
                                        result = json.getInt("result");
                                    }

                                    if (result != 0) {
                                        if (finished != null) {
                                            finished.finished(result, null);
                                        }
                                        return;
                                    } else {
                                        if (finished != null) {
                                            finished.finished(result, response);
                                        }
                                        return;
                                    }
                                } catch (Exception e) {}
                            }
                            // Same fallback as above: a null or unparsable reply becomes (-203,
                            // null).
                            if (finished != null) {
                                finished.finished(-203, null);
                            }
                        }
                    }
        });
    }

    /**
     * Like the two methods above, this one reports -1 when there is no active account.
     */
    public void requestLifeServiceContent(String serviceUniqueID, final Callbacks.FinishedCallback finished) {
        if (mServiceRequester == null || mAccount == null) {
            if (finished != null) {
                finished.finished(-1, null);
            }
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        params.put("action", "requestLifeServiceContent");

        JSONObject json = mAccount.generateRequestJSONObject(false);
        if (json != null) {
            try {
                // Adds the caller's ID to the account JSON itself, not to a nested object. With
                // org.json a null ID removes the key instead of storing null, and a failed put is
                // ignored, so the content is still sent.
                json.put("service_unique_id",serviceUniqueID);
            } catch (Exception e) {}

            params.put("content", json.toString());
        }
        // Logs "null" if the account produced no JSON.
        Log.e("requestLifeServiceC", String.valueOf(json));
        // Same life endpoint as requestLifeContent; only the action and the added
        // service_unique_id tell the two requests apart.
        mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming-portal.example/2.2/service/service/life.php", params, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int code, String response) {
                // Logged under the requestLifeContent text, which is the string to search for in
                // logs when tracing this call.
                Log.e("LagoonaTVService", "requestLifeContent result = " + code);
                if (response != null) {
                    Log.e("LagoonaTVService", response);
                }
                if (code != 0) {
                    if (finished != null) {
                        finished.finished(code, null);
                    }
                } else {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);

                            int result = -1;
                            if (json.has("result")) {
                                result = json.getInt("result");
                            }

                            // Result handling is the same as in the other life requests: a
                            // non-zero result gives (result, null) and zero gives (0, response).
                            if (result != 0) {
                                if (finished != null) {
                                    finished.finished(result, null);
                                }
                                return;
                            } else {
                                if (finished != null) {
                                    finished.finished(result, response);
                                }
                                return;
                            }
                        } catch (Exception e) {}
                    }
                    if (finished != null) {
                        finished.finished(-203, null);
                    }
                }
            }
        });
    }


    //radio
    public void requestLifeRadioList(final Callbacks.FinishedCallback finished) {
        if (mServiceRequester == null || mAccount == null) {
            if (finished != null) {
                finished.finished(-1, null);
            }
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        // Apart from this action and the logging, the request matches requestLifeContent: bare
        // account JSON sent to the life endpoint.
        params.put("action", "requestLifeRadioList");

        JSONObject json = mAccount.generateRequestJSONObject(false);
        if (json != null) {
            params.put("content", json.toString());
        }
        // String.valueOf turns a missing account JSON into the text "null", so the log call always
        // gets a message.
        Log.e("requestLifeRadioList", String.valueOf(json));
        mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming-portal.example/2.2/service/service/life.php", params, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int code, String response) {
                Log.e("requestLifeRadioList", "requestLifeRadioList result = " + code);
                if (response != null) {
                    Log.e("requestLifeRadioList", response);
                }
                // Handling below follows the shared order: transport code first, then the result
                // field, then the -203 fallback.
                if (code != 0) {
                    if (finished != null) {
                        finished.finished(code, null);
                    }
                } else {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);

                            int result = -1;
                            if (json.has("result")) {
                                result = json.getInt("result");
                            }

                            if (result != 0) {
                                if (finished != null) {
                                    finished.finished(result, null);
                                }
                                return;
                            } else {
                                if (finished != null) {
                                    finished.finished(result, response);
                                }
                                return;
                            }
                        } catch (Exception e) {}
                    }
                    if (finished != null) {
                        finished.finished(-203, null);
                    }
                }
            }
        });
    }

    //education
    public void requestLifeOnlineEducationVideoList(final Callbacks.FinishedCallback finished) {
        if (mServiceRequester == null || mAccount == null) {
            if (finished != null) {
                finished.finished(-1, null);
            }
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        // Same as requestLifeRadioList apart from this action name and the log tag R.
        params.put("action", "requestLifeOnlineEducationVideoList");

        JSONObject json = mAccount.generateRequestJSONObject(false);
        if (json != null) {
            params.put("content", json.toString());
        }
        Log.e("R", "requestLifeOnlineEducationVideoList = " + json);
        mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming-portal.example/2.2/service/service/life.php", params, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int code, String response) {
                Log.e("R", "requestLifeOnlineEducationVideoList result = " + code);
                if (response != null) {
                    Log.e("R", response);
                }
                if (code != 0) {
                    if (finished != null) {
                        finished.finished(code, null);
                    }
                } else {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);

                            int result = -1;
                            if (json.has("result")) {
                                result = json.getInt("result");
                            }

                            // For example, a reply {"result":0,"list":[...]} reaches the caller as
                            // (0, that string).
                            if (result != 0) {
                                if (finished != null) {
                                    finished.finished(result, null);
                                }
                                return;
                            } else {
                                if (finished != null) {
                                    finished.finished(result, response);
                                }
                                return;
                            }
                        } catch (Exception e) {}
                    }
                    // Null or unparsable replies end here as (-203, null), as in the other request
                    // methods.
                    if (finished != null) {
                        finished.finished(-203, null);
                    }
                }
            }
        });
    }
}
