/*
 * Collects the first and last name for a booking in an AlertDialog prefilled from the current
 * Parse user, and reports back to the fragment set as its target. onCreate takes that target as
 * the listener, so the caller must call setTargetFragment with a PurchaseNameDialogListener before
 * showing the dialog; a target of another type fails the cast. Done trims both fields and, only
 * with a current user and two non-empty names, writes them and saves in the background. The
 * listener hears the outcome when the save finishes, after the dialog has already closed.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.privetra.playstore.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Asks for the first and last name a booking is made out to and saves them on the Parse user
 * ("firstName", "lastName"). The target fragment hears the positive click once both are saved,
 * the negative click otherwise.
 */
public class PurchaseNameDialogFragment extends DialogFragment {

    /**
     * Both callbacks receive this dialog fragment; the negative one also covers invalid input and
     * a failed save, not only Cancel.
     */
    public interface PurchaseNameDialogListener {
        void onPurchaseNameDialogPositiveClick(DialogFragment dialog);
        void onPurchaseNameDialogNegativeClick(DialogFragment dialog);
    }

    private PurchaseNameDialogListener mListener;

    public static PurchaseNameDialogFragment newInstance() {
        return new PurchaseNameDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = (PurchaseNameDialogListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built; the click handlers keep this same reference, so a
        // login change while the dialog is open is not seen.
        final ParseUser user = ParseUser.getCurrentUser();

        // The wrapper gives the inflated fields and the AlertDialog the same light dialog theme.
        ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        View root = LayoutInflater.from(ctx).inflate(R.layout.dialog_purchase_name, null, false);
        final EditText firstName = (EditText) root.findViewById(R.id.dialog_purchase_name_first);
        final EditText lastName = (EditText) root.findViewById(R.id.dialog_purchase_name_last);
        if (user != null) {
            firstName.setText(user.getString("firstName"));
            lastName.setText(user.getString("lastName"));
        }

        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.dialog_purchase_name_title)
                .setView(root)
                .setPositiveButton(R.string.global_done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String first = firstName.getText().toString().trim();
                        String last = lastName.getText().toString().trim();
                        // Whitespace-only input trims to empty, so a last name of "  " gives the
                        // negative callback with no save attempted.
                        if (user == null || first.length() == 0 || last.length() == 0) {
                            mListener.onPurchaseNameDialogNegativeClick(PurchaseNameDialogFragment.this);
                            return;
                        }
                        user.put("firstName", first);
                        user.put("lastName", last);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // e is null only when the save succeeded.
                                if (e == null) {
                                    mListener.onPurchaseNameDialogPositiveClick(PurchaseNameDialogFragment.this);
                                } else {
                                    mListener.onPurchaseNameDialogNegativeClick(PurchaseNameDialogFragment.this);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onPurchaseNameDialogNegativeClick(PurchaseNameDialogFragment.this);
                    }
                })
                .create();
    }
}
