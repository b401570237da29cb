// Stand-in for Google Play services' com.google.android.gms.wallet.FullWalletRequest (Play services
// are served by no registry here): the cart and Google transaction id of a full wallet request.
package com.google.android.gms.wallet;

public final class FullWalletRequest {

    private String mGoogleTransactionId;
    private Cart mCart;

    private FullWalletRequest() {
    }

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public String getGoogleTransactionId() {
        return mGoogleTransactionId;
    }

    public Cart getCart() {
        return mCart;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            mGoogleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            mCart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
