// Stand-in for Google Play services' com.google.android.gms.wallet.WalletConstants (Play services
// are served by no registry here): intent extra names, an environment and a theme.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    public static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";

    public static final int ENVIRONMENT_PRODUCTION = 1;

    public static final int THEME_LIGHT = 1;

    private WalletConstants() {
    }
}
