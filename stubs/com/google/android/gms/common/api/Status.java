// Stand-in for Google Sign-In (a sign-in service, not served here): the result of a sign-out.
package com.google.android.gms.common.api;

public class Status {
}
