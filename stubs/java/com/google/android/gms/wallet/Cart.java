// Stand-in for Google Play services' com.google.android.gms.wallet.Cart (Play services are served
// by no registry here): the Builder keeps the total price; currency and line items are not kept.
package com.google.android.gms.wallet;

public final class Cart {

    private String mTotalPrice;

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public String getTotalPrice() {
        return mTotalPrice;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setTotalPrice(String totalPrice) {
            mTotalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public Builder addLineItem(LineItem lineItem) {
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
