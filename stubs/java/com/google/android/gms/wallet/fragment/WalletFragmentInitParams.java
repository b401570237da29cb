// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentInitParams
// (Play services are served by no registry here); the Builder keeps what was set.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {

    private MaskedWalletRequest mMaskedWalletRequest;
    private MaskedWallet mMaskedWallet;
    private int mMaskedWalletRequestCode = -1;

    private WalletFragmentInitParams() {
    }

    public static Builder newBuilder() {
        return new WalletFragmentInitParams().new Builder();
    }

    public MaskedWalletRequest getMaskedWalletRequest() {
        return mMaskedWalletRequest;
    }

    public MaskedWallet getMaskedWallet() {
        return mMaskedWallet;
    }

    public int getMaskedWalletRequestCode() {
        return mMaskedWalletRequestCode;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            mMaskedWalletRequest = request;
            return this;
        }

        public Builder setMaskedWallet(MaskedWallet maskedWallet) {
            mMaskedWallet = maskedWallet;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            mMaskedWalletRequestCode = requestCode;
            return this;
        }

        public WalletFragmentInitParams build() {
            return WalletFragmentInitParams.this;
        }
    }
}
