// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentMethodTokenizationParameters
// (Play services are served by no registry here): tokenization type and gateway parameters.
package com.google.android.gms.wallet;

import android.os.Bundle;

public final class PaymentMethodTokenizationParameters {

    private int mPaymentMethodTokenizationType;
    private final Bundle mParameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public int getPaymentMethodTokenizationType() {
        return mPaymentMethodTokenizationType;
    }

    public Bundle getParameters() {
        return new Bundle(mParameters);
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setPaymentMethodTokenizationType(int tokenizationType) {
            mPaymentMethodTokenizationType = tokenizationType;
            return this;
        }

        public Builder addParameter(String name, String value) {
            mParameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
