/*
 * Collects card details, exchanges them for a Stripe token on a background thread, then registers
 * that token for the user through LBPaymentCard. addCard reads the fields and starts the thread,
 * which hands the token id and brand to registerCard. Any failure in the token step comes back to
 * showError on the UI thread. The save button is disabled for the whole attempt and enabled again
 * only by showError, so one card cannot be submitted twice in parallel.
 */
package com.privetra.playstore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.LBBooking.LBPaymentCardCallListener;
import com.privetra.playstore.R;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.utility.Logcat;
import com.stripe.Stripe;
import com.stripe.model.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Card form (number, expiry month and year, cvc). The card is turned into a payment token, then
 * registered for the user (LBPaymentCard.addCardWithToken); RESULT_OK and finish on success.
 * Extras: startForResult, isFirstCard (the server makes a first card the default, so the Google
 * Pay default is then turned off).
 */
public class PaymentsAddCardActivity extends InstabugActionBarActivity {

    /**
     * Comes from the isFirstCard extra and is false when the caller did not pass it.
     */
    private boolean mIsFirstCard;

    private EditText mNumber;
    private EditText mMonth;
    private EditText mYear;
    private EditText mCvc;
    private Button mSave;
    private TextView mError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_payments_add_card);

        mIsFirstCard = getIntent().getBooleanExtra("isFirstCard", false);

        mNumber = (EditText) findViewById(R.id.activity_payments_add_card_number);
        mMonth = (EditText) findViewById(R.id.activity_payments_add_card_month);
        mYear = (EditText) findViewById(R.id.activity_payments_add_card_year);
        mCvc = (EditText) findViewById(R.id.activity_payments_add_card_cvc);
        mError = (TextView) findViewById(R.id.activity_payments_add_card_error);
        mSave = (Button) findViewById(R.id.activity_payments_add_card_save);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard();
            }
        });
    }

    private void addCard() {
        final Map<String, Object> card = new HashMap<>();
        // Spaces are stripped, so "1234 5678" becomes "12345678"; the other fields are only
        // trimmed.
        card.put("number", mNumber.getText().toString().replace(" ", ""));
        card.put("exp_month", mMonth.getText().toString().trim());
        card.put("exp_year", mYear.getText().toString().trim());
        card.put("cvc", mCvc.getText().toString().trim());

        mSave.setEnabled(false);
        mError.setVisibility(View.GONE);

        // The token request is blocking network work, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key and the API base are static on the Stripe class, so they are set
                    // again before every request.
                    Stripe.apiKey = getString(R.string.activity_payments_add_card_stripe_key);
                    Stripe.overrideApiBase(getString(R.string.stripe_api_base));
                    Map<String, Object> params = new HashMap<>();
                    params.put("card", card);
                    // Token.create makes a network call and throws on a rejected or invalid card,
                    // which lands in the catch below.
                    Token token = Token.create(params);
                    // The brand becomes the card's label; when the token carries no card, the
                    // label is empty.
                    String label = token.getCard() != null ? token.getCard().getBrand() : "";
                    registerCard(token.getId(), label);
                } catch (final Exception e) {
                    Logcat.e(e.getMessage(), e);
                    // showError touches views, so it is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void registerCard(String tokenId, String label) {
        LBPaymentCard paymentCard = new LBPaymentCard(new LBPaymentCardCallListener() {
            @Override
            public void completion(String results, Exception e) {
                if (e != null) {
                    showError(e.getMessage());
                    return;
                }
                // The AndroidPaySettings default is turned off only after the card has been
                // registered without error.
                if (mIsFirstCard) {
                    AndroidPaySettings.getInstance().setDefault(false);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        paymentCard.addCardWithToken(tokenId, label);
    }

    private void showError(String message) {
        // A null message leaves only the fixed text; otherwise the message follows it after a
        // space.
        mError.setText(getString(R.string.activity_payments_add_card_error) + (message != null ? " " + message : ""));
        mError.setVisibility(View.VISIBLE);
        mSave.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes without setResult, so a waiting caller sees the default RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
