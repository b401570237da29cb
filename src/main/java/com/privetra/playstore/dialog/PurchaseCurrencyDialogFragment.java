package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privetra.playstore.LBBooking.LBCurrency;
import com.privetra.playstore.R;
import com.privetra.playstore.adapter.PaymentsCurrencyAdapter;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Lists the payment currencies with the current one ticked. Done saves the ticked one as the
 * default payment currency (LBCurrency) and reports it to the target fragment.
 */
public class PurchaseCurrencyDialogFragment extends DialogFragment {

    private static final String ARGUMENT_CURRENCY_CODE = "currency_code";

    public interface PurchaseCurrencyDialogListener {
        void onPurchaseCurrencyDoneClick(DialogFragment dialog, LBCurrency currency);
    }

    private PurchaseCurrencyDialogListener mListener;
    private LBCurrency mCurrentCurrency = null;

    public static PurchaseCurrencyDialogFragment newInstance(String currencyCode) {
        PurchaseCurrencyDialogFragment f = new PurchaseCurrencyDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_CURRENCY_CODE, currencyCode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = (PurchaseCurrencyDialogListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String currentCode = getArguments() != null ? getArguments().getString(ARGUMENT_CURRENCY_CODE) : null;

        final List<LBCurrency> currencies = new ArrayList<>();
        for (String code : getResources().getStringArray(R.array.dialog_purchase_currency_codes)) {
            LBCurrency currency = new LBCurrency();
            currency.currencyCode = code;
            currency.currencyName = Currency.getInstance(code).getDisplayName();
            if (code.equals(currentCode)) {
                currency.setSelected(true);
                mCurrentCurrency = currency;
            }
            currencies.add(currency);
        }

        ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        View root = LayoutInflater.from(ctx).inflate(R.layout.dialog_purchase_currency, null, false);
        ListView listView = (ListView) root.findViewById(R.id.dialog_purchase_currency_list);
        final PaymentsCurrencyAdapter adapter = new PaymentsCurrencyAdapter(getActivity(), currencies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (LBCurrency currency : currencies) {
                    currency.setSelected(false);
                }
                mCurrentCurrency = currencies.get(position);
                mCurrentCurrency.setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });

        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.dialog_purchase_currency_title)
                .setView(root)
                .setPositiveButton(R.string.global_done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCurrentCurrency != null) {
                            new LBCurrency().setDefaultCurrency(mCurrentCurrency.currencyCode);
                        }
                        // The preference is committed on AsyncTask's serial executor, so the
                        // listener, which reads it back, is called once that commit has run.
                        final Handler handler = new Handler();
                        AsyncTask.execute(new Runnable() {
                            public void run() {
                                handler.post(new Runnable() {
                                    public void run() {
                                        mListener.onPurchaseCurrencyDoneClick(PurchaseCurrencyDialogFragment.this, mCurrentCurrency);
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
