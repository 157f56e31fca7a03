// Stand-in for Google Sign-In (a sign-in service, not served here): the callback of a sign-out.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
