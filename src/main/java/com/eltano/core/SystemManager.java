/*
 * Asks the service for the latest published version of this app. requestLatestAppVersion sends the
 * package name and the Android platform code to the system endpoint and reports the outcome
 * through one callback. Unlike LagoonaTVService it needs no account. A missing reply, an
 * unparsable reply or a reply without a result key is reported as -1 instead of -203.
 */
package com.eltano.core;

import android.content.Context;
import android.util.Log;

import com.eltano.core.settings.SystemSettings;
import com.eltano.support.Callbacks;
import com.eltano.support.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SystemManager {

    private Context mContext = null;
    /**
     * Created in the constructor; the -1 guard in requestLatestAppVersion only triggers if this is
     * null.
     */
    private ServiceRequest mServiceRequester = null;

    public SystemManager(Context context) {
        mContext = context;
        mServiceRequester = new ServiceRequest(mContext);
    }

    public void requestLatestAppVersion(final Callbacks.FinishedCallback finishedCallback) {
        // Stays null without a context; org.json then drops app_bundle_id from the content rather
        // than sending null.
        String appPackageName = null;
        if (mContext != null) {
            appPackageName = mContext.getApplicationContext().getPackageName();
        }

        if (mServiceRequester == null) {
            if (finishedCallback != null) {
                finishedCallback.finished(-1, null);
            }
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        params.put("action", "requestAppVersion");

        JSONObject contentJSONObject = new JSONObject();
        try {
            contentJSONObject.put("app_bundle_id", appPackageName);
            // Type_Android is 1, so the content reads like
            // {"app_bundle_id":"<package>","platform_type":1}.
            contentJSONObject.put("platform_type", Platform.Type_Android);
        } catch (Exception e) {
            if (finishedCallback != null) {
                finishedCallback.finished(-11, null);
            }
        }
        params.put("content", contentJSONObject.toString());

        mServiceRequester.requestHTTPPost(SystemSettings.UseSSL,
                "https://service.streaming-portal.example/2.2/service/service/system.php",
                params,
                new Callbacks.FinishedCallback() {
                    @Override
                    public void finished(int code, String response) {
                        Log.e("R", "");
                        // A non-zero transport code is passed on with null, and the body is not
                        // examined.
                        if (code != 0) {
                            if (finishedCallback != null) {
                                finishedCallback.finished(code, null);
                            }
                        } else {
                            if (response != null) {
                                try {
                                    JSONObject json = new JSONObject(response);

                                    // Defaults to -1, so a reply without a result key is reported
                                    // as (-1, null).
                                    int result = -1;
                                    if (json.has("result")) {
                                        result = json.getInt("result");
                                    }

                                    // On success the callback receives (0, response), as with
                                    // LagoonaTVService, so the caller sees the version data.
                                    if (result != 0) {
                                        if (finishedCallback != null) {
                                            finishedCallback.finished(result, null);
                                        }
                                        return;
                                    } else {
                                        if (finishedCallback != null) {
                                            finishedCallback.finished(result, response);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON, or whose result is not numeric,
                                    // ends here as (-1, null).
                                    if (finishedCallback != null) {
                                        finishedCallback.finished(-1, null);
                                    }
                                }
                            } else if (finishedCallback != null) {
                                // A successful transport call with no body is also reported as
                                // (-1, null).
                                finishedCallback.finished(-1, null);
                            }
                        }
                    }
                });
    }
}
