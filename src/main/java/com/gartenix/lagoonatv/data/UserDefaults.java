/*
 * Static helpers that read and write string and int values in one private SharedPreferences file.
 * Each call opens that file through the application context, so the result does not depend on
 * which Context is passed. Writes use commit, which saves before returning. setInteger treats -1
 * as a request to delete the key.
 */
package com.gartenix.lagoonatv.data;

import android.content.Context;
import android.content.SharedPreferences;

//-----------------------------------------------------------------------------------------------------------------
// UserDefaults
//-----------------------------------------------------------------------------------------------------------------
public class UserDefaults {
    /**
     * Every method opens this file name, so changing it leaves values stored under the old name
     * unreachable.
     */
    private static final String PreferenceName = "LagoonaTV_Preference";
    /**
     * Key names for values in the same file that Favorites uses for its "service_" keys.
     */
    public static final String UserAgreement = "UserAgreement";

    public static final String Settings_DisplayAge18Content = "Settings_DisplayAge18Content";

    public static final String Language_ID = "Language_ID";

    public static final String QuickDial_1 = "QuickDial_1";
    public static final String QuickDial_2 = "QuickDial_2";
    public static final String QuickDial_3 = "QuickDial_3";
    public static final String QuickDial_4 = "QuickDial_4";
    public static final String QuickDial_5 = "QuickDial_5";
    public static final String QuickDial_6 = "QuickDial_6";
    public static final String QuickDial_7 = "QuickDial_7";
    public static final String QuickDial_8 = "QuickDial_8";
    public static final String QuickDial_9 = "QuickDial_9";

    /**
     * Returns null when the key is absent; checking contains first keeps an absent key apart from
     * a stored value. A key that holds a non-string value makes SharedPreferences.getString throw
     * ClassCastException.
     */
    public static String getString(Context _mContext, String _key) {
        String _result = null;
        // MODE_PRIVATE limits the file to this app.
        SharedPreferences _mSharedPreferences = _mContext.getApplicationContext().getSharedPreferences(UserDefaults.PreferenceName, Context.MODE_PRIVATE);
        if (_mSharedPreferences != null) {
            if (_mSharedPreferences.contains(_key)) {
                //the key is exists, perform getString() operation
                _result = _mSharedPreferences.getString(_key, null);
            } else {
                //do nothing, returns null result
            }
        }
        return _result;
    }

    public static void setString(Context _mContext, String _key, String _value) {
        SharedPreferences mSharedPreferences = _mContext.getApplicationContext().getSharedPreferences(UserDefaults.PreferenceName, Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
            if (mSharedPreferencesEditor != null) {
                mSharedPreferencesEditor.putString(_key, _value);
                // commit writes synchronously on the calling thread; its boolean result is not
                // used.
                mSharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * True when the key exists, whatever type its value has.
     */
    public static boolean containsKey(Context _mContext, String _key) {
        boolean _result = false;
        SharedPreferences _mSharedPreferences = _mContext.getApplicationContext().getSharedPreferences(UserDefaults.PreferenceName, Context.MODE_PRIVATE);
        if (_mSharedPreferences != null) {
            _result = _mSharedPreferences.contains(_key);
        }
        return _result;
    }

    /**
     * Removes the key and commits; removing a key that is absent leaves the file unchanged.
     */
    public static void deleteKey(Context _mContext, String _key) {
        SharedPreferences mSharedPreferences = _mContext.getApplicationContext().getSharedPreferences(UserDefaults.PreferenceName, Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
            if (mSharedPreferencesEditor != null) {
                mSharedPreferencesEditor.remove(_key);
                mSharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Returns null for a missing key, so callers can tell an absent key from a stored 0; the 0
     * default is never returned.
     */
    public static Integer getInteger(Context _mContext, String _key) {
        Integer _result = null;

        SharedPreferences _mSharedPreferences = _mContext.getApplicationContext().getSharedPreferences(UserDefaults.PreferenceName, Context.MODE_PRIVATE);
        if (_mSharedPreferences != null) {
            if (_mSharedPreferences.contains(_key)) {
                //the key is exists, perform getInt() operation
                _result = _mSharedPreferences.getInt(_key, 0);
            } else {
                //do nothing, returns null result
            }
        }

        return _result;
    }

    /**
     * Passing -1 removes the key, so a later getInteger returns null rather than -1, and -1 itself
     * can never be stored.
     */
    public static void setInteger(Context _mContext, String _key, int _value) {
        SharedPreferences mSharedPreferences = _mContext.getApplicationContext().getSharedPreferences(UserDefaults.PreferenceName, Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
            if (mSharedPreferencesEditor != null) {
                if (_value == -1) {
                    //equivalent to calling deleteKey()
                    mSharedPreferencesEditor.remove(_key);
                } else {
                    mSharedPreferencesEditor.putInt(_key, _value);
                }

                // A single commit applies either the removal or the put.
                mSharedPreferencesEditor.commit();
            }
        }
    }
}
//-----------------------------------------------------------------------------------------------------------------
// End of UserDefaults
//-----------------------------------------------------------------------------------------------------------------
