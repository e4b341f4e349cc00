/*
 * Static lists of the Android permissions and the legal agreement identifiers that the app treats
 * as required.
 */
package com.gartenix.lagoonatv.settings;

public class SystemSettings
{
    public static final String[] RequiredPermissions = {
            android.Manifest.permission.CAMERA
    };

    public static final String[] RequiredLegalAgreements = {
            "001,002"
    };

}
