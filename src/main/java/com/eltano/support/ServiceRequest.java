/*
 * Sends form-encoded HTTP POST requests through a Volley queue and reports the outcome through
 * Callbacks.FinishedCallback. Construction stores the Context and replaces the process-wide HTTPS
 * socket factory. requestHTTPPost then validates its inputs, optionally switches the URL to https,
 * creates the queue on first use, and enqueues a StringRequest whose listeners turn the response
 * or error into a Results code.
 */
package com.eltano.support;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ServiceRequest {

    private RequestQueue mRequestQueue = null;
    private Context mContext = null;

    private static class NukeSSLCerts {
        protected static final String TAG = "NukeSSLCerts";

        /**
         * Builds a fresh TLS context with the platform default key and trust managers and installs
         * its socket factory as the default for every HttpsURLConnection in the process; any
         * exception is ignored and the previous default stays.
         */
        public static void initialize() {
            try {
                // Uses the platform's default trust managers and hostname verification
                SSLContext sc = SSLContext.getInstance("TLS");

                if (sc != null) {
                    sc.init(null, null, new java.security.SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                }
            } catch (Exception e) {}
        }
    }

    public ServiceRequest(Context context) {
        mContext = context;
        // Runs on every construction, so each new instance resets the process-wide default
        // factory.
        NukeSSLCerts.initialize();
    }

    public void requestHTTPPost(Boolean useSecurity, String urlString, final Map<String, String> postParameters, final Callbacks.FinishedCallback callback) {
        // useSecurity true: https  false: http
        // data  success: return data  failed: null
        if (mContext == null) {
            if (callback != null) {
                callback.finished(Results.Error_NoContext, null);
            }
            return;
        } else if ((urlString == null) || (callback == null)) {
            if (callback != null) {
                callback.finished(Results.Error_InvalidParameters, null);
            }
            return;
        }


        String finalUrlString = urlString;
        if (useSecurity) {
            String oldUrlString = "http://";
            String newUrlString = "https://";
            finalUrlString = finalUrlString.replace(oldUrlString, newUrlString);
        }

        // The queue is created once and reused through mRequestQueue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        RequestQueue requestQueue = mRequestQueue;
        if (requestQueue != null) {
            // Volley delivers both listeners on the main thread by default, so the callback runs
            // there.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (callback != null) {
                        if (response != null) {
                            callback.finished(Results.OK, response);
                        } else {
                            callback.finished(Results.Error_ServerNotResponse, null);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.finished(Results.Error_ServerNotResponse, null);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // A null map makes Volley send the POST without a form body.
                    return (postParameters != null) ? postParameters : null;
                }
            };

            // 設定 stringRequest 的 RetryPolicy
            DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(30 * 1000,  // 30 Seconds
                    1,  // 1 Retry
                    1.0F);  // Backoff Multiplier
            // Allows at most two attempts: one with a 30 second timeout, then one retry whose
            // timeout Volley raises by timeout × multiplier to 60 seconds.
            stringRequest.setRetryPolicy(defaultRetryPolicy);

            // Returns at once; the callback fires later, when the request completes or fails.
            requestQueue.add(stringRequest);
        }
    }

}
