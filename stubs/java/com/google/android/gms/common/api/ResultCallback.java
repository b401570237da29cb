// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback (Play
// services are served by no registry here): receives a PendingResult's outcome.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
