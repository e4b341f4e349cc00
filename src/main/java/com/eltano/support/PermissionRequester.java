/*
 * Keeps an ordered, duplicate-free list of Android permission names and asks the system for
 * whichever of them are not yet granted. Insert and remove calls edit the list. The
 * isPermissionGranted helpers query ContextCompat.checkSelfPermission with the stored Context.
 * requestPermissions filters the list down to missing permissions before handing them to
 * ActivityCompat.requestPermissions. The Context comes from the constructor, but setActivity must
 * also be called before requestPermissions, which otherwise returns without doing anything, and
 * the system then reports the user's answer to that Activity's onRequestPermissionsResult under
 * the same request code.
 */
package com.eltano.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class PermissionRequester {
    //
    // PermissionRequester 是用來處理 Permission 的要求
    //

    public static final int State_Granted = 0;  // 已經有權限
    public static final int State_NeedRequest = -1;  // 需要要求
    public static final int State_UserDenied = -2;  // 已經使用者被拒絕
    public static final int State_Unknown = -3;     // 不明狀態

    /**
     * Used for every grant check; when null, isPermissionGranted returns false and
     * requestPermissions does nothing.
     */
    private Context mContext = null;
    /**
     * Needed only by requestPermissions, because the system permission dialog is shown from an
     * Activity; it stays null until setActivity is called.
     */
    private Activity mActivity = null;

    /**
     * Holds each permission at most once, in insertion order, and never holds null or empty names
     * because insertRequestPermission rejects them.
     */
    private ArrayList<String> mRequestPermissionArrayList = null;

    // ---------------------------------------
    //  Initial PermissionRequester
    // ---------------------------------------

    public PermissionRequester(Context context) {
        mContext = context;
        mRequestPermissionArrayList = new ArrayList<String>();
    }

    // ---------------------------------------
    //  PermissionRequester Share Interface
    // ---------------------------------------

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity activity() {
        return mActivity;
    }

    public int insertRequestPermissions(String[] permissions) {
        // return value : Results.OK / Results.Error_InvalidParameters / Results.Error_InternalOperation
        if (permissions == null) return Results.Error_InvalidParameters;
        if (permissions.length == 0) return Results.Error_InvalidParameters;
        if (mRequestPermissionArrayList != null) {
            for (int loop = 0; loop < permissions.length; ++loop) {
                // Stops at the first rejected entry without undoing earlier ones: for {"A", "",
                // "B"}, "A" is added, "" returns Error_InvalidParameters and "B" is never reached.
                int errorCode = insertRequestPermission(permissions[loop]);
                if (errorCode != Results.OK) {
                    return errorCode;
                }
            }
            return Results.OK;
        } else {
            return Results.Error_InternalOperation;
        }
    }

    public int insertRequestPermission(String permission) {
        // return value : Results.OK / Results.Error_InvalidParameters / Results.Error_InternalOperation
        if (permission == null) return Results.Error_InvalidParameters;
        if (permission.length() == 0) return Results.Error_InvalidParameters;
        if (mRequestPermissionArrayList != null) {
            if (mRequestPermissionArrayList.size() > 0) {
                for (int loop = 0; loop < mRequestPermissionArrayList.size(); ++loop) {
                    // A name already present counts as success and is not added again, which keeps
                    // the list duplicate-free.
                    if (mRequestPermissionArrayList.get(loop).equals(permission)) {
                        return Results.OK;
                    }
                }
            }
            mRequestPermissionArrayList.add(permission);
            return Results.OK;
        } else {
            return Results.Error_InternalOperation;
        }
    }

    public int removeRequestPermission(String permission) {
        // return value : Results.OK / Results.Error_RequestPermissionIsNotExisted
        if (mRequestPermissionArrayList != null) {
            if (mRequestPermissionArrayList.size() > 0) {
                for (int loop = 0; loop < mRequestPermissionArrayList.size(); ++loop) {
                    // Since the list holds no duplicates, removing the first match removes the
                    // permission entirely; a null or absent name falls through to
                    // Error_RequestPermissionIsNotExisted.
                    if (mRequestPermissionArrayList.get(loop).equals(permission)) {
                        mRequestPermissionArrayList.remove(loop);
                        return Results.OK;
                    }
                }
            }
        }
        return Results.Error_RequestPermissionIsNotExisted;
    }

    public void clearRequestPermissions() {
        if (mRequestPermissionArrayList != null) {
            mRequestPermissionArrayList.clear();
        }
    }

    public ArrayList<String> getRequestPermissions() {
        ArrayList<String> result = null;
        if (mRequestPermissionArrayList != null) {
            // Returns a fresh list, so callers can change it without altering the stored
            // permissions.
            result = new ArrayList<String>();
            if (mRequestPermissionArrayList.size() > 0) {
                for (int loop = 0; loop < mRequestPermissionArrayList.size(); ++loop) {
                    result.add(mRequestPermissionArrayList.get(loop));
                }
            }
        }
        return result;
    }

    public boolean isAllPermissionGranted() {
        if (mRequestPermissionArrayList != null) {
            if (mRequestPermissionArrayList.size() > 0) {
                for (int loop = 0; loop < mRequestPermissionArrayList.size(); ++loop) {
                    // A null Context makes every check fail, so any non-empty list then reports
                    // false.
                    if (!isPermissionGranted(mContext, mRequestPermissionArrayList.get(loop))) {
                        return false;
                    }
                }
            }
            // An empty list counts as all granted, so this returns true before anything has been
            // inserted.
            return true;
        } else {
            return false;
        }
    }

    public boolean isPermissionGranted(String permission) {
        return isPermissionGranted(mContext, permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Null or empty names and a null Context return false without calling checkSelfPermission.
        if (context == null) return false;
        if (permission == null) return false;
        if (permission.length() == 0) return false;
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) ? true : false;
    }

    public void requestPermissions(int requestCode) {
        if (mContext == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        Log.e("PermissionRequester", "requestPermissions");
        ArrayList<String> requestPermissions = new ArrayList<String>();
        if (mRequestPermissionArrayList != null) {
            if (mRequestPermissionArrayList.size() > 0) {
                for (int loop = 0; loop < mRequestPermissionArrayList.size(); ++loop) {
                    // Only permissions not yet granted are passed on, so granted ones never
                    // reappear in the system dialog.
                    if (ContextCompat.checkSelfPermission(mContext, mRequestPermissionArrayList.get(loop)) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions.add(mRequestPermissionArrayList.get(loop));
                    }
                }
            }
        }
        Log.e("PermissionRequester", "requestPermissions count = " + requestPermissions.size());
        // When everything is already granted, no request is made and the Activity's
        // onRequestPermissionsResult is never called, so a caller waiting on it gets nothing.
        if (requestPermissions.size() > 0) {
            // Converted to an array because ActivityCompat.requestPermissions takes a String[].
            String[] requestPermissionArray = new String[requestPermissions.size()];
            for (int loop = 0; loop < requestPermissions.size(); ++ loop) {
                requestPermissionArray[loop] = requestPermissions.get(loop);
            }
            ActivityCompat.requestPermissions(mActivity, requestPermissionArray, requestCode);
            Log.e("PermissionRequester", "requestPermissions ActivityCompat.requestPermissions");
        }
    }
}
