/*
 * Shows a titled message with a single OK button and tells the target fragment when OK is pressed.
 * newInstance puts the title and text in the arguments bundle; onCreate copies them into fields
 * through handleArguments and takes the target fragment as listener; onCreateDialog builds the
 * AlertDialog from those fields. The fragment is retained across configuration changes, so the
 * fields are kept rather than read again.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.privetra.playstore.R;

public class GeneralInfoOnClickDialogFragment extends DialogFragment {

	private static final String ARGUMENT_MESSAGE_TITLE = "message_title";
	private static final String ARGUMENT_MESSAGE_TEXT = "message_text";
	private String mMessageTitle;
	private String mMessageText;
	private GeneralInfoOnClickDialogListener mListener;

	public static GeneralInfoOnClickDialogFragment newInstance(String title, String text) {
		GeneralInfoOnClickDialogFragment fragment = new GeneralInfoOnClickDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putString(ARGUMENT_MESSAGE_TITLE, title);
		arguments.putString(ARGUMENT_MESSAGE_TEXT, text);
		
		fragment.setArguments(arguments);

		return fragment;
	}

	public GeneralInfoOnClickDialogFragment() {
		super();
		
		// Empty defaults stay in use when the arguments lack a key.
		mMessageTitle = "";
		mMessageText = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setRetainInstance(true);

		Bundle arguments = getArguments();
		if (arguments != null) {
			handleArguments(arguments);
		}

		try {
			// With no target fragment the cast of null succeeds and mListener stays null, which
			// the OK handler checks; a target of another type throws here.
			mListener = (GeneralInfoOnClickDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getTargetFragment().toString() + " must implement " + GeneralInfoOnClickDialogListener.class.getName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onDestroyView() {
		// For this retained dialog, clearing the dismiss message keeps view teardown on a
		// configuration change from dismissing it.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder
			.setTitle(mMessageTitle)
			.setMessage(mMessageText)
			.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
				// Only OK notifies the listener; a back press or outside tap closes the dialog
				// without a callback.
				public void onClick(DialogInterface dialog, int id) {
					if (mListener != null) {
						mListener.onGeneralInfoClick();
					}
				}
			});

		return builder.create();
	}

	private int getTheme(boolean isDefault) {
		int theme = 0;

		// Light dialog theme on Ice Cream Sandwich and later, Holo light on Honeycomb, plain
		// Theme_Dialog below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			theme = isDefault ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			theme = isDefault ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
		} else {
			theme = android.R.style.Theme_Dialog;
		}

		return theme;
	}

	private void handleArguments(Bundle arguments) {
		// A key that newInstance stored with a null value is present, so the field becomes null
		// rather than keeping its empty default.
		if (arguments.containsKey(ARGUMENT_MESSAGE_TITLE)) {
			mMessageTitle = (String) arguments.get(ARGUMENT_MESSAGE_TITLE);
		}
		if (arguments.containsKey(ARGUMENT_MESSAGE_TEXT)) {
			mMessageText = (String) arguments.get(ARGUMENT_MESSAGE_TEXT);
		}
	}

	public interface GeneralInfoOnClickDialogListener {
		void onGeneralInfoClick();
	}
}
