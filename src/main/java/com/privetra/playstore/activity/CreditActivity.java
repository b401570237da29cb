/*
 * Shows the user's credit total, lets them redeem a credit code and shows their own sharing code,
 * each through a fresh LBCredit that reports to one of three listener fields. onCreate binds the
 * views, wires the submit button, then starts the sharing-code and total requests. A successful
 * redemption starts a new total request, so the total on screen follows the added credit.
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
import com.parse.ParseException;
import com.privetra.playstore.LBBooking.LBCredit;
import com.privetra.playstore.LBBooking.LBCreditCallListener;
import com.privetra.playstore.R;
import com.privetra.playstore.utility.Preferences;

import java.util.ArrayList;

/**
 * The user's credit: the total (cloud "credits"), entering a credit code (cloud
 * "enterCreditCode"; a refusal shows the server's message) and the user's own sharing code (cloud
 * "sharingCreditCode"). Up and Back return RESULT_OK when started for result.
 */
public class CreditActivity extends InstabugActionBarActivity {

    private boolean mStartForResult;
    private TextView mTotal;
    private EditText mCode;
    private Button mCodeSubmit;
    private TextView mCodeMessage;
    private TextView mSharingCode;

    /**
     * Only the single-Float result is overridden; the value is formatted into the total string
     * resource.
     */
    private final LBCreditCallListener mTotalListener = new CreditListener() {
        @Override
        public void LBCreditCompletation(Float value) {
            mTotal.setText(getString(R.string.activity_credit_total, value));
        }
    };

    /**
     * Re-enables submit first, so every outcome lets the user try again. An error shows its own
     * message, and a null credit without an error counts as refused; anything else clears the
     * field and reloads the total.
     */
    private final LBCreditCallListener mEnterCodeListener = new CreditListener() {
        @Override
        public void LBCreditCompletation(LBCredit credit, Exception e) {
            mCodeSubmit.setEnabled(true);
            if (e != null) {
                mCodeMessage.setText(e.getMessage());
            } else if (credit == null) {
                mCodeMessage.setText(R.string.activity_credit_code_refused);
            } else {
                mCodeMessage.setText(R.string.activity_credit_code_added);
                // Cleared only on success, so a refused code stays in the field for correction.
                mCode.setText("");
                loadTotal();
            }
        }
    };

    /**
     * A null credit leaves whatever is already shown, such as the cached code.
     */
    private final LBCreditCallListener mSharingCodeListener = new CreditListener() {
        @Override
        public void LBCreditCompletation(LBCredit credit, Exception e) {
            if (credit != null) {
                mSharingCode.setText(credit.creditCode);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mStartForResult = getIntent().getBooleanExtra("startForResult", false);

        mTotal = (TextView) findViewById(R.id.activity_credit_total);
        mCode = (EditText) findViewById(R.id.activity_credit_code);
        mCodeSubmit = (Button) findViewById(R.id.activity_credit_code_submit);
        mCodeMessage = (TextView) findViewById(R.id.activity_credit_code_message);
        mSharingCode = (TextView) findViewById(R.id.activity_credit_sharing_code);

        mCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  AB12 " is sent as "AB12", and an all-blank field sends nothing.
                String code = mCode.getText().toString().trim();
                if (code.length() > 0) {
                    // Stays disabled until mEnterCodeListener answers, so a second tap cannot send
                    // the same code again in the meantime.
                    mCodeSubmit.setEnabled(false);
                    mCodeMessage.setText("");
                    new LBCredit(mEnterCodeListener).addCreditWithCode(code);
                }
            }
        });

        // The cached sharing code is shown at once and then replaced when the server's code
        // arrives.
        String cachedCode = new Preferences(this).getLBCreditCodeChachedValue().creditCode;
        if (cachedCode != null) {
            mSharingCode.setText(cachedCode);
        }
        new LBCredit(mSharingCodeListener).sharingCreditCodeWithCompletion();
        loadTotal();
    }

    private void loadTotal() {
        // Passes a null type; the answer comes back through mTotalListener's Float overload.
        new LBCredit(mTotalListener).totalCreditAmountWithType(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // Only a caller that asked for a result gets RESULT_OK; otherwise the result stays at the
        // platform default.
        if (mStartForResult) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
    }

    /** Ignores every result; each listener above overrides the one it needs. */
    private static class CreditListener implements LBCreditCallListener {
        public void LBCreditCompletation(Float value) {}
        public void LBCreditCompletation(ArrayList<LBCredit> results) {}
        public void LBCreditCompletation(LBCredit results, Exception e) {}
        public void LBCreditCompletation(Float value, ParseException e) {}
        public void LBCreditCompletation(String title, Exception e) {}
    }
}
