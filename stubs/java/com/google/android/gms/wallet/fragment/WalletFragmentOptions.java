// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentOptions
// (Play services are served by no registry here); the Builder's values are not kept.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentOptions {

    private WalletFragmentOptions() {
    }

    public static Builder newBuilder() {
        return new WalletFragmentOptions().new Builder();
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setEnvironment(int environment) {
            return this;
        }

        public Builder setTheme(int theme) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setFragmentStyle(WalletFragmentStyle fragmentStyle) {
            return this;
        }

        public WalletFragmentOptions build() {
            return WalletFragmentOptions.this;
        }
    }
}
