// Stand-in for Google Play services' com.google.android.gms.common.api.Status (Play services are
// served by no registry here). Status code 0 (or below) is success.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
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
        return "Status{statusCode=" + (mStatusCode == 0 ? "SUCCESS" : Integer.toString(mStatusCode))
                + (mStatusMessage != null ? ", message=" + mStatusMessage : "") + "}";
    }
}
