// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.SupportWalletFragment
// (Play services are served by no registry here). A plain support-v4 Fragment with no view that
// keeps its options and init params; it never starts a wallet request.
package com.google.android.gms.wallet.fragment;

import android.support.v4.app.Fragment;

public class SupportWalletFragment extends Fragment {

    private WalletFragmentOptions mOptions;
    private WalletFragmentInitParams mInitParams;

    public SupportWalletFragment() {
    }

    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        SupportWalletFragment fragment = new SupportWalletFragment();
        fragment.mOptions = options;
        return fragment;
    }

    public void initialize(WalletFragmentInitParams initParams) {
        mInitParams = initParams;
    }

    public WalletFragmentOptions getWalletFragmentOptions() {
        return mOptions;
    }

    public WalletFragmentInitParams getInitParams() {
        return mInitParams;
    }
}
