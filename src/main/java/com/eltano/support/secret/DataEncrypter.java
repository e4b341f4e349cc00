package com.eltano.support.secret;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

/**
 * Each instance generates a fresh RSA key pair in its constructor and keeps nothing; the fields
 * below are only read by private helpers that nothing calls.
 */
public class DataEncrypter
{
    //  RSA key pair generation ( RSA-4096 )

    private static final int RSA_KeyLength = 4096;          //  Key length in bits, which is 512 bytes

    private String mKeyUniqueIdentifier = null;                             //  Key unique identifier

    private Context mContext = null;

    private String mSharedPreferenceIdentifer = null;

    //  Constructor
    public DataEncrypter(Context context) {
        mContext = context;

        // Runs on the caller's thread; generating a 4096-bit key is slow, so constructing this on
        // the UI thread can stall it.
        initialization();
    }

    //  Initialize: generate an RSA key pair
    private void initialization() {
        try {
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
            if (keyGenerator != null) {
                keyGenerator.initialize(RSA_KeyLength);
                // The generated pair is discarded right after the null check, so only the log line
                // records that generation worked.
                if (keyGenerator.generateKeyPair() != null) {
                    Log.e("R", "Create key pair succeeded");
                }
            }
        } catch (Exception e) {
            // Failures are only printed, so the constructor never throws when RSA is unavailable.
            e.printStackTrace();
        }
    }

    //  Prepare the first time executing content
    private void prepareFirstTimeInitilizationContent() {
        //  Generating the key pair,  Public key and private key
        try {
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
            if (keyGenerator != null) {
                keyGenerator.initialize(RSA_KeyLength);
                KeyPair keyPair = keyGenerator.generateKeyPair();
                if (keyPair != null) {
                    Log.e("R", "Create key pair succeeded");
                    Log.e("R", "public = " + keyPair.getPublic().toString());
                }
            }
        } catch (Exception e) {

        }
    }

    //  Load the settings from Shared Preferences
    private void loadSettingsFormSharedPreferences() {
        if (mContext == null)
            return;

        // mSharedPreferenceIdentifer is never assigned, so this opens the preferences file under a
        // null name.
        SharedPreferences sharedPreference = mContext.getSharedPreferences(mSharedPreferenceIdentifer, Context.MODE_PRIVATE);
        if (sharedPreference == null)
            return;

        // The result is ignored, and isValidSettings always returns false.
        isValidSettings();
    }

    //  Check the settings is valid or not?
    private boolean isValidSettings() {
        return false;
    }

    //  Load the key from keystore for this APP
    private void loadKeyFromKeyStore() {
        try {
            // The keystore instance is never loaded or kept.
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        }
        catch (Exception e) {

        }
    }
}
