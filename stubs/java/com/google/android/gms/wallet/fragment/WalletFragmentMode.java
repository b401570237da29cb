// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentMode
// (Play services are served by no registry here).
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentMode {

    public static final int BUY_BUTTON = 1;

    private WalletFragmentMode() {
    }
}
