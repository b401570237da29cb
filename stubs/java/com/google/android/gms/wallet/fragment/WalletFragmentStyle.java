// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentStyle
// (Play services are served by no registry here): look of the wallet fragment; the setters keep
// what was set.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentStyle {

    public static final class Dimension {
        public static final int MATCH_PARENT = -1;
        public static final int WRAP_CONTENT = -2;

        private Dimension() {
        }
    }

    private int mBuyButtonText;
    private int mBuyButtonAppearance;
    private int mBuyButtonWidth;
    private int mBuyButtonHeight;
    private int mMaskedWalletDetailsTextAppearance;
    private int mMaskedWalletDetailsHeaderTextAppearance;
    private int mMaskedWalletDetailsButtonTextAppearance;
    private int mMaskedWalletDetailsBackgroundColor;
    private int mMaskedWalletDetailsButtonBackgroundResource;

    public WalletFragmentStyle() {
    }

    public WalletFragmentStyle setBuyButtonText(int buyButtonText) {
        mBuyButtonText = buyButtonText;
        return this;
    }

    public WalletFragmentStyle setBuyButtonAppearance(int buyButtonAppearance) {
        mBuyButtonAppearance = buyButtonAppearance;
        return this;
    }

    public WalletFragmentStyle setBuyButtonWidth(int width) {
        mBuyButtonWidth = width;
        return this;
    }

    public WalletFragmentStyle setBuyButtonHeight(int height) {
        mBuyButtonHeight = height;
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsTextAppearance(int resourceId) {
        mMaskedWalletDetailsTextAppearance = resourceId;
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsHeaderTextAppearance(int resourceId) {
        mMaskedWalletDetailsHeaderTextAppearance = resourceId;
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsButtonTextAppearance(int resourceId) {
        mMaskedWalletDetailsButtonTextAppearance = resourceId;
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsBackgroundColor(int color) {
        mMaskedWalletDetailsBackgroundColor = color;
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsButtonBackgroundResource(int resourceId) {
        mMaskedWalletDetailsButtonBackgroundResource = resourceId;
        return this;
    }

    public int getBuyButtonText() {
        return mBuyButtonText;
    }

    public int getBuyButtonAppearance() {
        return mBuyButtonAppearance;
    }

    public int getBuyButtonWidth() {
        return mBuyButtonWidth;
    }

    public int getBuyButtonHeight() {
        return mBuyButtonHeight;
    }

    public int getMaskedWalletDetailsTextAppearance() {
        return mMaskedWalletDetailsTextAppearance;
    }

    public int getMaskedWalletDetailsHeaderTextAppearance() {
        return mMaskedWalletDetailsHeaderTextAppearance;
    }

    public int getMaskedWalletDetailsButtonTextAppearance() {
        return mMaskedWalletDetailsButtonTextAppearance;
    }

    public int getMaskedWalletDetailsBackgroundColor() {
        return mMaskedWalletDetailsBackgroundColor;
    }

    public int getMaskedWalletDetailsButtonBackgroundResource() {
        return mMaskedWalletDetailsButtonBackgroundResource;
    }
}
