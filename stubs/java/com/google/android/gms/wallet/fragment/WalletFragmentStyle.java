// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentStyle
// (Play services are served by no registry here): look of the wallet fragment; the setters' values
// are not kept.
package com.google.android.gms.wallet.fragment;

/**
 * Chains style setters that shape nothing: in Play services they style the buy button and
 * masked-wallet details, but here each only returns this.
 */
public final class WalletFragmentStyle {

    public static final class Dimension {
        public static final int MATCH_PARENT = -1;

        private Dimension() {
        }
    }

    public WalletFragmentStyle() {
    }

    public WalletFragmentStyle setBuyButtonText(int buyButtonText) {
        return this;
    }

    public WalletFragmentStyle setBuyButtonAppearance(int buyButtonAppearance) {
        return this;
    }

    public WalletFragmentStyle setBuyButtonWidth(int width) {
        return this;
    }

    public WalletFragmentStyle setBuyButtonHeight(int height) {
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsTextAppearance(int resourceId) {
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsHeaderTextAppearance(int resourceId) {
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsButtonTextAppearance(int resourceId) {
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsBackgroundColor(int color) {
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsButtonBackgroundResource(int resourceId) {
        return this;
    }
}
