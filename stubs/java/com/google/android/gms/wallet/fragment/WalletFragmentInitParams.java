// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentInitParams
// (Play services are served by no registry here); the Builder's values are not kept.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {

    private WalletFragmentInitParams() {
    }

    public static Builder newBuilder() {
        return new WalletFragmentInitParams().new Builder();
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            return this;
        }

        public Builder setMaskedWallet(MaskedWallet maskedWallet) {
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            return this;
        }

        public WalletFragmentInitParams build() {
            return WalletFragmentInitParams.this;
        }
    }
}
