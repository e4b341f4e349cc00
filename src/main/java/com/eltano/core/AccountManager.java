/*
 * Sends account sign-up, phone-verification and password-reset requests to one identity service,
 * and reports each outcome through a Callbacks.FinishedCallback. Every request method puts its
 * arguments in a JSON object, nests that object under the key "parameters", and posts the
 * resulting text as the form field "content" beside an "action" name, using the shared
 * ServiceRequest. The reply handler passes on any nonzero transport result. Otherwise it parses
 * the body and reports its integer "result" field, or -203 when the body is missing or unparsable.
 * The request methods keep nothing between calls, so values such as temporary codes are passed in
 * by the caller each time.
 */
package com.eltano.core;

import android.content.Context;
import android.util.Log;

import com.eltano.core.settings.SystemSettings;
import com.eltano.support.Callbacks;
import com.eltano.support.ServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used as one process-wide instance through getInstance. That instance owns a single
 * ServiceRequest used by every request, and a list whose first element is the account reported as
 * active.
 */
public class AccountManager {

   private Context mContext = null;
   /**
    * Created once in the constructor. Each request method checks it and reports -1 without posting
    * if it is null.
    */
   private ServiceRequest mServiceRequester = null;
   /**
    * Holds exactly one Account after construction; activeAccount() reads index 0, and no method
    * here adds or removes entries.
    */
   private ArrayList<Account> mAccountArrayList = null;

   /**
    * The requester and the default Account are both built from the same context, which is the one
    * the first getInstance caller supplied.
    */
   public AccountManager(Context context) {
      mContext = context;
      mServiceRequester = new ServiceRequest(mContext);

      mAccountArrayList = new ArrayList<Account>();
      if (mAccountArrayList != null) {
         mAccountArrayList.add(new Account(mContext));
      }
   }

   private static AccountManager mStaticInstance = null;
   /**
    * Creates the instance on the first call only. The context passed on later calls is ignored,
    * because the existing instance keeps the one it was built with.
    */
   public static AccountManager getInstance(Context context) {
      if (mStaticInstance == null) {
         mStaticInstance = new AccountManager(context);
      }

      return mStaticInstance;
   }

   /**
    * Returns index 0, or null if the list is empty. The constructor adds one Account and nothing
    * removes it, so every call returns that same Account.
    */
   public Account activeAccount() {
      if (mAccountArrayList != null) {
         if (mAccountArrayList.size() > 0) {
            return mAccountArrayList.get(0);
         }
      }

      return null;
   }

   /**
    * Posts action requestRegularRegister with region_code, phone_number, password, promotion_code
    * and override; override is sent as a JSON boolean, not a string. The callback gets -1 if there
    * is no requester, or the transport code when it is nonzero. Otherwise it gets the body's
    * "result" (-1 if absent), or -203 when the body is null or not JSON. Unlike the other requests
    * here, the body text is passed to the callback whatever that result value is.
    */
   public void requestRegisterAccount(String regionCode, String phoneNumber, String password, String promotionCode, boolean override, Callbacks.FinishedCallback callback) {
      if (mServiceRequester == null) {
         if (callback != null) {
            callback.finished(-1, null);
         }

         return;
      }

      // "action" selects the server operation, and "content" carries the JSON text built below.
      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("action", "requestRegularRegister");

      final JSONObject jsonContent = new JSONObject();
      try {
         JSONObject temp = new JSONObject();

         // org.json's put removes a key whose value is null. So a null argument, for example a
         // null promotionCode, leaves that key out of the nested object instead of sending a null.
         temp.put("region_code", regionCode);
         temp.put("phone_number", phoneNumber);
         temp.put("password", password);
         temp.put("promotion_code", promotionCode);
         temp.put("override", override);

         // The content sent has the shape {"parameters":{...}}, with the argument keys inside the
         // nested object.
         jsonContent.put("parameters", temp);
      } catch (Exception e) {
         if (callback != null) {
            callback.finished(-11, null);
         }
      }
      parameters.put("content", jsonContent.toString());

      Log.e("R", "requestRegisterAccount");

      // Posts the form to the identity endpoint that every method in this class uses, passing
      // SystemSettings.UseSSL through to ServiceRequest. The anonymous handler is the only path
      // that reports a finished request to the caller.
      mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming.example/2.2/service/service/identity.php", parameters, new Callbacks.FinishedCallback() {
         @Override
         public void finished(int result, String contentString) {
            Log.e("R", "requestRegisterAccount result = " + result);
            if (contentString != null) {
               Log.e("R", "returnContent = " + contentString);
            }

            // A nonzero transport result is passed on unchanged with null content, even if some
            // body text arrived.
            if (result != 0) {
               if (callback != null) {
                  callback.finished(result, null);
               }
            }
            else {
               //解析返回的 content 資料.
               if (contentString != null) {
                  // Parse errors are swallowed here and fall through to the -203 report below.
                  try {
                     JSONObject jsonResult = new JSONObject(contentString);
                     // -1 is the fallback when the body parses but has no "result" key; for
                     // example, a body of "{}" gives callback(-1, "{}") in this method.
                     int responseResult = -1;
                     if (jsonResult.has("result")) {
                        // getInt turns a numeric string such as "0" into 0. A value like "abc"
                        // throws instead, and that case ends as -203.
                        responseResult = jsonResult.getInt("result");
                     }

                     if (callback != null) {
                        callback.finished(responseResult, contentString);
                     }
                     // Returning here skips the -203 fallback, so that fallback is reached only
                     // when the body is null or parsing threw.
                     return;
                  } catch (Exception e) {
                  }
               }

               // Reached when the transport succeeded but the body was null or not valid JSON.
               if (callback != null) {
                  callback.finished(-203, null);
               }
            }
         }
      });
   }

   /**
    * Posts action requestShortMessageServiceAuthentication with unique_id, phone_region_code and
    * phone_number. Here and in the four requests after it, a nonzero server "result" is reported
    * with null content, so callers see the body only on result 0. For example, {"result":3} gives
    * callback(3, null), while {"result":0,...} gives callback(0, body).
    */
   public void requestValidateCellPhone(String uniqueId, String phoneRegionCode, String phoneNumber, Callbacks.FinishedCallback callback) {
      if (mServiceRequester == null) {
         if (callback != null) {
            callback.finished(-1, null);
         }

         return;
      }

      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("action", "requestShortMessageServiceAuthentication");

      final JSONObject jsonContent = new JSONObject();
      try {
         JSONObject temp = new JSONObject();

         temp.put("unique_id", uniqueId);
         temp.put("phone_region_code", phoneRegionCode);
         temp.put("phone_number", phoneNumber);

         jsonContent.put("parameters", temp);
      } catch (Exception e) {
         if (callback != null) {
            callback.finished(-11, null);
         }
      }
      parameters.put("content", jsonContent.toString());
      Log.e("requestValidateCe", jsonContent.toString());
      mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming.example/2.2/service/service/identity.php", parameters, new Callbacks.FinishedCallback() {
         @Override
         public void finished(int result, String contentString) {
            Log.e("AccountManager", "requestValidateCellPhone = " + result);
            if (contentString != null) {
               Log.e("AccountManager", contentString);
            }

            if (result != 0) {
               if (callback != null) {
                  callback.finished(result, null);
               }
            }
            else {
               //解析返回的 content 資料.
               if (contentString != null) {
                  try {
                     JSONObject jsonResult = new JSONObject(contentString);

                     // A body without a "result" key keeps this -1. Since -1 is nonzero, that
                     // reply reaches the caller as callback(-1, null).
                     int responseResult = -1;
                     if (jsonResult.has("result")) {
                        responseResult = jsonResult.getInt("result");
                     }

                     if (responseResult != 0) {
                        if (callback != null) {
                           callback.finished(responseResult, null);
                        }
                        return;
                     }

                     if (callback != null) {
                        callback.finished(responseResult, contentString);
                     }
                     return;
                  } catch (Exception e) {
                  }
               }

               if (callback != null) {
                  callback.finished(-203, null);
               }
            }
         }
      });
   }

   /**
    * Posts action requestResendShortMessageServiceAuthentication with unique_id and
    * temporary_code. The reply is handled the same way as in requestValidateCellPhone.
    */
   public void requestResendShortMessageServiceAuthentication(String uniqueId, String temporaryCode, Callbacks.FinishedCallback callback) {
      if (mServiceRequester == null) {
         if (callback != null) {
            callback.finished(-1, null);
         }

         return;
      }

      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("action", "requestResendShortMessageServiceAuthentication");

      final JSONObject jsonContent = new JSONObject();
      try {
         JSONObject temp = new JSONObject();

         temp.put("unique_id", uniqueId);
         temp.put("temporary_code", temporaryCode);

         jsonContent.put("parameters", temp);
      } catch (Exception e) {
         if (callback != null) {
            callback.finished(-11, null);
         }
      }
      parameters.put("content", jsonContent.toString());

      Log.e("AccountManager", "requestResendShortMessageServiceAuthentication = " + jsonContent.toString());
      mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming.example/2.2/service/service/identity.php", parameters, new Callbacks.FinishedCallback() {
         @Override
         public void finished(int result, String contentString) {
            Log.e("AccountManager", "requestResendShortMessageServiceAuthentication = " + result);
            if (contentString != null) {
               Log.e("AccountManager", contentString);
            }

            if (result != 0) {
               if (callback != null) {
                  callback.finished(result, null);
               }
            }
            else {
               //解析返回的 content 資料.
               if (contentString != null) {
                  try {
                     JSONObject jsonResult = new JSONObject(contentString);

                     int responseResult = -1;
                     if (jsonResult.has("result")) {
                        responseResult = jsonResult.getInt("result");
                     }

                     if (responseResult != 0) {
                        if (callback != null) {
                           callback.finished(responseResult, null);
                        }
                        return;
                     }

                     if (callback != null) {
                        callback.finished(responseResult, contentString);
                     }
                     return;
                  } catch (Exception e) {
                  }
               }

               if (callback != null) {
                  callback.finished(-203, null);
               }
            }
         }
      });
   }

   /**
    * Posts action requestValidateShortMessageServiceAuthentication with temporary_code and
    * authentication_code, and handles the reply as requestValidateCellPhone does. No local Account
    * is changed on success, so callers read any returned data from the body.
    */
   public void requestActiveAccount(String temporaryCode, String authenticationCode, Callbacks.FinishedCallback callback) {
      if (mServiceRequester == null) {
         if (callback != null) {
            callback.finished(-1, null);
         }

         return;
      }

      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("action", "requestValidateShortMessageServiceAuthentication");

      final JSONObject jsonContent = new JSONObject();
      try {
         JSONObject temp = new JSONObject();

         temp.put("temporary_code", temporaryCode);
         temp.put("authentication_code", authenticationCode );

         jsonContent.put("parameters", temp);
      } catch (Exception e) {
         if (callback != null) {
            callback.finished(-11, null);
         }
      }
      parameters.put("content", jsonContent.toString());
      Log.e("R", "requestActiveAccount");

      mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming.example/2.2/service/service/identity.php", parameters, new Callbacks.FinishedCallback() {
         @Override
         public void finished(int result, String contentString) {
            Log.e("AccountManager", "requestActiveAccount = " + result);
            if (contentString != null) {
               Log.e("AccountManager", contentString);
            }

            if (result != 0) {
               if (callback != null) {
                  callback.finished(result, null);
               }
            }
            else {
               //解析返回的 content 資料.
               if (contentString != null) {
                  try {
                     JSONObject jsonResult = new JSONObject(contentString);

                     int responseResult = -1;
                     if (jsonResult.has("result")) {
                        responseResult = jsonResult.getInt("result");
                     }

                     if (responseResult != 0) {
                        if (callback != null) {
                           callback.finished(responseResult, null);
                        }
                        return;
                     }

                     if (callback != null) {
                        callback.finished(responseResult, contentString);
                     }
                     return;
                  } catch (Exception e) {
                  }
               }

               if (callback != null) {
                  callback.finished(-203, null);
               }
            }
         }
      });
   }

   /**
    * Posts action requestForgotPasswordShortMessageServiceAuthentication with only
    * phone_region_code and phone_number. Unlike requestValidateCellPhone, no unique_id is sent.
    */
   public void requestForgotPasswordValidateCellPhone(String phoneRegionCode, String phoneNumber, Callbacks.FinishedCallback callback) {
      if (mServiceRequester == null) {
         if (callback != null) {
            callback.finished(-1, null);
         }

         return;
      }

      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("action", "requestForgotPasswordShortMessageServiceAuthentication");

      final JSONObject jsonContent = new JSONObject();
      try {
         JSONObject temp = new JSONObject();

         temp.put("phone_region_code", phoneRegionCode);
         temp.put("phone_number", phoneNumber);

         jsonContent.put("parameters", temp);
      } catch (Exception e) {
         if (callback != null) {
            callback.finished(-11, null);
         }
      }
      parameters.put("content", jsonContent.toString());

      Log.e("R", "requestForgotPasswordValidateCellPhone = " + jsonContent.toString());

      mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming.example/2.2/service/service/identity.php", parameters, new Callbacks.FinishedCallback() {
         @Override
         public void finished(int result, String contentString) {
            Log.e("AccountManager", "requestForgotPasswordValidateCellPhone = " + result);
            if (contentString != null) {
               Log.e("AccountManager", contentString);
            }

            if (result != 0) {
               if (callback != null) {
                  callback.finished(result, null);
               }
            }
            else {
               //解析返回的 content 資料.
               if (contentString != null) {
                  try {
                     JSONObject jsonResult = new JSONObject(contentString);

                     int responseResult = -1;
                     if (jsonResult.has("result")) {
                        responseResult = jsonResult.getInt("result");
                     }

                     if (responseResult != 0) {
                        if (callback != null) {
                           callback.finished(responseResult, null);
                        }
                        return;
                     }

                     if (callback != null) {
                        callback.finished(responseResult, contentString);
                     }
                     return;
                  } catch (Exception e) {
                  }
               }

               if (callback != null) {
                  callback.finished(-203, null);
               }
            }
         }
      });
   }

   /**
    * Posts action requestForgotPasswordValidateShortMessageServiceAuthentication with
    * temporary_code, authentication_code and password in one request. The reply is handled as in
    * requestValidateCellPhone.
    */
   public void requestForgotPasswordActiveAccount(String temporaryCode, String authenticationCode, String password, Callbacks.FinishedCallback callback) {
      if (mServiceRequester == null) {
         if (callback != null) {
            callback.finished(-1, null);
         }

         return;
      }

      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("action", "requestForgotPasswordValidateShortMessageServiceAuthentication");

      final JSONObject jsonContent = new JSONObject();
      try {
         JSONObject temp = new JSONObject();

         temp.put("temporary_code", temporaryCode);
         temp.put("authentication_code", authenticationCode);
         temp.put("password", password);

         jsonContent.put("parameters", temp);
      } catch (Exception e) {
         if (callback != null) {
            callback.finished(-11, null);
         }
      }
      parameters.put("content", jsonContent.toString());

      Log.e("R", "requestForgotPasswordActiveAccount");
      mServiceRequester.requestHTTPPost(SystemSettings.UseSSL, "https://service.streaming.example/2.2/service/service/identity.php", parameters, new Callbacks.FinishedCallback() {
         @Override
         public void finished(int result, String contentString) {
            Log.e("AccountManager", "requestForgotPasswordActiveAccount = " + result);
            if (contentString != null) {
               Log.e("AccountManager", contentString);
            }

            if (result != 0) {
               if (callback != null) {
                  callback.finished(result, null);
               }
            }
            else {
               //解析返回的 content 資料.
               if (contentString != null) {
                  try {
                     JSONObject jsonResult = new JSONObject(contentString);

                     int responseResult = -1;
                     if (jsonResult.has("result")) {
                        responseResult = jsonResult.getInt("result");
                     }

                     if (responseResult != 0) {
                        if (callback != null) {
                           callback.finished(responseResult, null);
                        }
                        return;
                     }

                     if (callback != null) {
                        callback.finished(responseResult, contentString);
                     }
                     return;
                  } catch (Exception e) {
                  }
               }

               if (callback != null) {
                  callback.finished(-203, null);
               }
            }
         }
      });
   }

}
