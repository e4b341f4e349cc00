package com.eltano.support;

/**
 * Key names for the SharedPreferences file named below; changing a value makes stored data under
 * the old key unreadable.
 */
public class UserDefaults {

    // UserDefaults
    public static final String SharedPreferenceName = "LagoonaTV_SharedPreferenceName"; // UserDefaults 檔名

    // User
    public static final String UserDefaults_Profile = "UserDefaults_Profile";   // User Profile

    // Phone 電話號碼及密碼
    public static final String Phone_Account = "Phone_Account";                 // User Account
    public static final String Phone_Password = "Phone_Password";               // User Password

    // App
    public static final String App_UUID = "App_UUID";                                       // App UUID
    public static final String App_ShowAppUUID = "App_ShowAppUUID";                         // App App_UUID Show or Hidden

}
