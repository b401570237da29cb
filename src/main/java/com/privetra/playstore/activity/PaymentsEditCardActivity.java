package com.privetra.playstore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.LBBooking.LBPaymentCardCallListener;
import com.privetra.playstore.R;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * One saved card (extra objectId): make it the default (LBPaymentCard.setDefault, cloud
 * query_payments_setDefaultCreditCard) or delete it; RESULT_OK and finish when done.
 */
public class PaymentsEditCardActivity extends InstabugActionBarActivity {

    private ParseObject mCardObject;
    private LBPaymentCard mCard;

    private TextView mName;
    private TextView mError;
    private Button mDefault;
    private Button mDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_payments_edit_card);

        mName = (TextView) findViewById(R.id.activity_payments_edit_card_name);
        mError = (TextView) findViewById(R.id.activity_payments_edit_card_error);
        mDefault = (Button) findViewById(R.id.activity_payments_edit_card_default);
        mDelete = (Button) findViewById(R.id.activity_payments_edit_card_delete);
        setButtonsEnabled(false);

        mDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonsEnabled(false);
                // The card's listener is called only when the server made it the default.
                mCard.setDefault(true);
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonsEnabled(false);
                mCardObject.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        PaymentsEditCardActivity.this.done(e);
                    }
                });
            }
        });

        loadCard(getIntent().getStringExtra("objectId"));
    }

    private void loadCard(String objectId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("LBPaymentCard");
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    showError(e.getMessage());
                    return;
                }
                mCardObject = object;
                mCard = LBPaymentCard.getFromParseObject(object, new LBPaymentCardCallListener() {
                    @Override
                    public void completion(String results, Exception exception) {
                        PaymentsEditCardActivity.this.done(exception);
                    }
                });
                mName.setText("**** " + mCard.last4 + (mCard.Label != null ? "  " + mCard.Label : ""));
                setButtonsEnabled(true);
            }
        });
    }

    private void done(Exception e) {
        if (e != null) {
            showError(e.getMessage());
            setButtonsEnabled(true);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    private void setButtonsEnabled(boolean enabled) {
        mDefault.setEnabled(enabled);
        mDelete.setEnabled(enabled);
    }

    private void showError(String message) {
        mError.setText(getString(R.string.activity_payments_edit_card_error) + (message != null ? " " + message : ""));
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
