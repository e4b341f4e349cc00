// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: only a field
// type in the code, never created.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient
{
}
