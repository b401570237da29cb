// Stand-in for Google Play services' com.google.android.gms.wallet.FullWallet (Play services are
// served by no registry here). Parcelable, since it arrives as an Intent extra
// (WalletConstants.EXTRA_FULL_WALLET). Nothing in the stand-in makes one; the Builder is for
// test code. Only the payment method token is kept.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullWallet implements Parcelable {

    private PaymentMethodToken mPaymentMethodToken;

    private FullWallet() {
    }

    public static Builder newBuilder() {
        return new FullWallet().new Builder();
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return mPaymentMethodToken;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            return this;
        }

        public Builder setPaymentMethodToken(PaymentMethodToken paymentMethodToken) {
            mPaymentMethodToken = paymentMethodToken;
            return this;
        }

        public FullWallet build() {
            return FullWallet.this;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPaymentMethodToken != null ? 1 : 0);
        if (mPaymentMethodToken != null) {
            dest.writeInt(mPaymentMethodToken.getPaymentMethodTokenizationType());
            dest.writeString(mPaymentMethodToken.getToken());
        }
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel source) {
            FullWallet wallet = new FullWallet();
            if (source.readInt() != 0) {
                int type = source.readInt();
                wallet.mPaymentMethodToken = new PaymentMethodToken(type, source.readString());
            }
            return wallet;
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
