/*
 * Compile-time constants: base URLs for the service and data endpoints, an SSL switch, a platform
 * number, and a static-account switch with its name and password.
 */
package com.eltano.core.settings;

public class SystemSettings
{
	public static final String ServiceBaseURL = "https://service.streamhub.example/2.2/service/service/"; 
	public static final String DataBaseURL = "https://service.streamhub.example/2.2/service/data/";
	
	public static final Boolean UseSSL = true;
	
	public static final int CurrentPlatform = 1;
	
	public static final boolean UseStaticAccount = false;
	public static final String StaticAccount = "static_account";
	public static final String StaticPassword = "YOUR_STATIC_PASSWORD";
}
