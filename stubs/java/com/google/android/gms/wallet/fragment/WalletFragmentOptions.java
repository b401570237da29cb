// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentOptions
// (Play services are served by no registry here); the Builder keeps what was set.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentOptions {

    private int mEnvironment;
    private int mTheme;
    private int mMode;
    private WalletFragmentStyle mFragmentStyle;

    private WalletFragmentOptions() {
    }

    public static Builder newBuilder() {
        return new WalletFragmentOptions().new Builder();
    }

    public int getEnvironment() {
        return mEnvironment;
    }

    public int getTheme() {
        return mTheme;
    }

    public int getMode() {
        return mMode;
    }

    public WalletFragmentStyle getFragmentStyle() {
        return mFragmentStyle;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setEnvironment(int environment) {
            mEnvironment = environment;
            return this;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setMode(int mode) {
            mMode = mode;
            return this;
        }

        public Builder setFragmentStyle(WalletFragmentStyle fragmentStyle) {
            mFragmentStyle = fragmentStyle;
            return this;
        }

        public WalletFragmentOptions build() {
            return WalletFragmentOptions.this;
        }
    }
}
