// Stand-in for Google Play services' com.google.android.gms.common.api.Result (Play services are
// served by no registry here): the outcome of an API call, carrying a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
