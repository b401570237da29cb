package com.privetra.playstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;
import com.privetra.playstore.fragment.PurchaseFragment;
import com.privetra.playstore.utility.Logcat;

/**
 * Hosts PurchaseFragment (in activity_purchase). Owns the Wallet GoogleApiClient the fragment
 * uses, and hands wallet and add-card/credit results on to the fragment.
 */
public class PurchaseActivity extends InstabugActionBarActivity implements GoogleApiClient.OnConnectionFailedListener {

    /** Request code of PaymentsAddCardActivity / CreditActivity started from the purchase screen */
    public static final int ADD_PAYMENT_REQUEST_CODE = 400;

    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connected and disconnected with this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                        .build())
                .enableAutoManage(this, this)
                .build();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_purchase);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PurchaseFragment fragment = (PurchaseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_purchase_fragment);
        if (fragment == null) {
            return;
        }

        switch (requestCode) {
            case PurchaseFragment.LOAD_MASKED_WALLET_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    fragment.onMaskedWalletResponse(data);
                } else {
                    fragment.onWalletResponseFailure(resultCode);
                }
                break;
            case PurchaseFragment.LOAD_FULL_WALLET_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    fragment.onFullWalletResponse(data);
                } else {
                    fragment.onWalletResponseFailure(resultCode);
                }
                break;
            case ADD_PAYMENT_REQUEST_CODE:
                fragment.reloadCards();
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logcat.e("PurchaseActivity: GoogleApiClient connection failed: " + connectionResult.getErrorMessage());
    }
}
