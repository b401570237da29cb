package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.privetra.playstore.R;

/**
 * Message dialog with a title, text and an OK button that only closes it. Unlike
 * GeneralInfoOnClickDialogFragment it reports nothing to the target fragment.
 */
public class GeneralInfoDialogFragment extends DialogFragment {

	private static final String ARGUMENT_MESSAGE_TITLE = "message_title";
	private static final String ARGUMENT_MESSAGE_TEXT = "message_text";
	private String mMessageTitle;
	private String mMessageText;

	public static GeneralInfoDialogFragment newInstance(String title, String text) {
		GeneralInfoDialogFragment fragment = new GeneralInfoDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putString(ARGUMENT_MESSAGE_TITLE, title);
		arguments.putString(ARGUMENT_MESSAGE_TEXT, text);

		fragment.setArguments(arguments);

		return fragment;
	}

	public GeneralInfoDialogFragment() {
		super();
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
			if (arguments.containsKey(ARGUMENT_MESSAGE_TITLE)) {
				mMessageTitle = arguments.getString(ARGUMENT_MESSAGE_TITLE);
			}
			if (arguments.containsKey(ARGUMENT_MESSAGE_TEXT)) {
				mMessageText = arguments.getString(ARGUMENT_MESSAGE_TEXT);
			}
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
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int theme = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_Dialog;
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), theme);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder
			.setTitle(mMessageTitle)
			.setMessage(mMessageText)
			.setPositiveButton(R.string.global_ok, null);

		return builder.create();
	}
}
