// Stand-in for Google Play services' com.google.android.gms.wallet.MaskedWallet (Play services are
// served by no registry here). Parcelable, since it arrives as an Intent extra
// (WalletConstants.EXTRA_MASKED_WALLET); the Builder lets test code make one.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class MaskedWallet implements Parcelable {

    private String mGoogleTransactionId;

    private MaskedWallet() {
    }

    public static Builder newBuilder() {
        return new MaskedWallet().new Builder();
    }

    public String getGoogleTransactionId() {
        return mGoogleTransactionId;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            mGoogleTransactionId = googleTransactionId;
            return this;
        }

        public MaskedWallet build() {
            return MaskedWallet.this;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGoogleTransactionId);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel source) {
            MaskedWallet wallet = new MaskedWallet();
            wallet.mGoogleTransactionId = source.readString();
            return wallet;
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
