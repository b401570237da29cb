// Stand-in for Google Play services' com.google.android.gms.wallet.LineItem (Play services are
// served by no registry here): one cart line; the Builder's values are not kept.
package com.google.android.gms.wallet;

public final class LineItem {

    private LineItem() {
    }

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setQuantity(String quantity) {
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
