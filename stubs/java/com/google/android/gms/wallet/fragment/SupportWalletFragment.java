// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.SupportWalletFragment
// (Play services are served by no registry here). A plain support-v4 Fragment with no view; its
// options and init params are not kept and it never starts a wallet request.
package com.google.android.gms.wallet.fragment;

import android.support.v4.app.Fragment;

public class SupportWalletFragment extends Fragment {

    public SupportWalletFragment() {
    }

    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        return new SupportWalletFragment();
    }

    public void initialize(WalletFragmentInitParams initParams) {
    }
}
