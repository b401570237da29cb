// Stand-in for Google Play services' com.google.android.gms.wallet.Payments (Play services are
// served by no registry here): the Android Pay calls the app makes, reached through
// Wallet.Payments.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface Payments {

    /** Whether the user can pay with Android Pay. */
    PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client);

    /** Asks for the full wallet; the answer comes to onActivityResult with requestCode. */
    void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode);
}
