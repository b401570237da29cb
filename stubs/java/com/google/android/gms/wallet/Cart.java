// Stand-in for Google Play services' com.google.android.gms.wallet.Cart (Play services are served
// by no registry here): total, currency and line items; the Builder keeps what was set.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class Cart {

    private String mTotalPrice;
    private String mCurrencyCode;
    private final ArrayList<LineItem> mLineItems = new ArrayList<LineItem>();

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public String getTotalPrice() {
        return mTotalPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public ArrayList<LineItem> getLineItems() {
        return mLineItems;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setTotalPrice(String totalPrice) {
            mTotalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            mCurrencyCode = currencyCode;
            return this;
        }

        public Builder addLineItem(LineItem lineItem) {
            mLineItems.add(lineItem);
            return this;
        }

        public Builder setLineItems(List<LineItem> lineItems) {
            mLineItems.clear();
            mLineItems.addAll(lineItems);
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
