// Stand-in for Google Play services' com.google.android.gms.common.api.Status (Play services are
// served by no registry here). Status code 0 (or below) is success.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + (mStatusCode == 0 ? "SUCCESS" : Integer.toString(mStatusCode)) + "}";
    }
}
