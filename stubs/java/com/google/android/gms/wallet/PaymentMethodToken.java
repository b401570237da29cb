// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentMethodToken (Play
// services are served by no registry here): the gateway's token (JSON text) in a full wallet.
package com.google.android.gms.wallet;

public final class PaymentMethodToken {

    private final int mPaymentMethodTokenizationType;
    private final String mToken;

    public PaymentMethodToken(int paymentMethodTokenizationType, String token) {
        mPaymentMethodTokenizationType = paymentMethodTokenizationType;
        mToken = token;
    }

    public int getPaymentMethodTokenizationType() {
        return mPaymentMethodTokenizationType;
    }

    public String getToken() {
        return mToken;
    }
}
