// Stand-in for Google Play services' com.google.android.gms.wallet.Wallet (Play services are
// served by no registry here). Android Pay is never available: Payments.isReadyToPay answers
// "success, false" and loadFullWallet does nothing, so nothing is ever paid through it.
// Payments is a non-final field so that test code can put its own implementation there.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<WalletOptions>();

    public static Payments Payments = new NotReadyPayments();

    private Wallet() {
    }

    /** The Builder's values are not kept. */
    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        private WalletOptions() {
        }

        public static final class Builder {

            public Builder() {
            }

            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }

    private static final class NotReadyPayments implements Payments {
        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            return new PendingResult<BooleanResult>(new BooleanResult(new Status(0), false));
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            // Not available: no full wallet is ever delivered.
        }
    }
}
