// Stand-in for Google Play services (a sign-in service, not served here): a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
}
