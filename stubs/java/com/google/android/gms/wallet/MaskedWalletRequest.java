// Stand-in for Google Play services' com.google.android.gms.wallet.MaskedWalletRequest (Play
// services are served by no registry here); the Builder keeps what was set.
package com.google.android.gms.wallet;

public final class MaskedWalletRequest {

    private PaymentMethodTokenizationParameters mPaymentMethodTokenizationParameters;
    private boolean mShippingAddressRequired;
    private String mEstimatedTotalPrice;
    private String mCurrencyCode;

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public PaymentMethodTokenizationParameters getPaymentMethodTokenizationParameters() {
        return mPaymentMethodTokenizationParameters;
    }

    public boolean isShippingAddressRequired() {
        return mShippingAddressRequired;
    }

    public String getEstimatedTotalPrice() {
        return mEstimatedTotalPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            mPaymentMethodTokenizationParameters = parameters;
            return this;
        }

        public Builder setShippingAddressRequired(boolean shippingAddressRequired) {
            mShippingAddressRequired = shippingAddressRequired;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            mEstimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            mCurrencyCode = currencyCode;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
