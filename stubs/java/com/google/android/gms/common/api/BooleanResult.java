// Stand-in for Google Play services' com.google.android.gms.common.api.BooleanResult (Play services
// are served by no registry here): a Status plus a boolean value.
package com.google.android.gms.common.api;

public class BooleanResult implements Result {

    private final Status mStatus;
    private final boolean mValue;

    public BooleanResult(Status status, boolean value) {
        mStatus = status;
        mValue = value;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public boolean getValue() {
        return mValue;
    }
}
