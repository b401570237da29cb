// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentMethodTokenizationType
// (Play services are served by no registry here).
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationType {

    public static final int PAYMENT_GATEWAY = 1;

    private PaymentMethodTokenizationType() {
    }
}
