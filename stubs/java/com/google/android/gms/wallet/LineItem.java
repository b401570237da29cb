// Stand-in for Google Play services' com.google.android.gms.wallet.LineItem (Play services are
// served by no registry here): one cart line; the Builder keeps what was set.
package com.google.android.gms.wallet;

public final class LineItem {

    private String mDescription;
    private String mQuantity;
    private String mUnitPrice;
    private String mTotalPrice;
    private String mCurrencyCode;

    private LineItem() {
    }

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public String getDescription() {
        return mDescription;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public String getUnitPrice() {
        return mUnitPrice;
    }

    public String getTotalPrice() {
        return mTotalPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            mQuantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            mUnitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            mTotalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            mCurrencyCode = currencyCode;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
