/*
 * Shows a cancelable dialog with four travel-class buttons for one list position. Each tap reports
 * a TripListAdapter class constant and the stored position to the target fragment, which must
 * implement SelectTravelClassDialogListener. newInstance packs the position into the arguments,
 * onCreate reads it and binds the listener, and onCreateDialog wires the buttons. The click
 * handlers never dismiss the dialog, so they pass the fragment itself to the listener.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.TripListAdapter;
import com.privetra.playstore.widget.RobotoButton;

public class SelectTravelClassDialogFragment extends DialogFragment {

	public static final String	EXTRA_POSITION		= "position";

	private View				mRootView			= null;

	/**
	 * Position in the caller's list, sent back unchanged with every choice; it stays 0 when the
	 * arguments lack EXTRA_POSITION.
	 */
	private int					mPosition			= 0;

	private SelectTravelClassDialogListener		mListener;

	// ---------------------------------------------------------------------
	// newInstance
	// ---------------------------------------------------------------------

	public static SelectTravelClassDialogFragment newInstance(int positionArgs) {
		// The position travels in the arguments Bundle rather than a field, so the framework
		// restores it when it recreates the fragment.
		SelectTravelClassDialogFragment fragment = new SelectTravelClassDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_POSITION, positionArgs);
		fragment.setArguments(bundle);

		return fragment;
	}

	// ---------------------------------------------------------------------
	// Lifecycle
	// ---------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCancelable(true);
		// A retained instance keeps mListener and mPosition across configuration changes; only the
		// dialog and its view are rebuilt.
		setRetainInstance(true);

		// Handle arguments.
		Bundle bundle = getArguments();
		if (bundle != null) {
			handleArguments(bundle);
		}
		
		// Check to see that the fragment implements our callback interface.
		try {
			// The caller must call setTargetFragment with a fragment implementing the listener
			// before showing the dialog; a target of another type is rethrown as a
			// ClassCastException that names it.
			mListener = (SelectTravelClassDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getTargetFragment().toString() + " must implement " + SelectTravelClassDialogListener.class.getName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getDialog is only non-null when the fragment is shown as a dialog, so this check covers
		// embedded use.
		if (getDialog() != null)
			getDialog().setCanceledOnTouchOutside(true);
	}

	@Override
	public void onDestroyView() {
		// Clear the dismiss message of a retained dialog before its view goes away
		if ((getDialog() != null) && getRetainInstance()) {
			// Without this, tearing down the view on rotation would fire the stored dismiss
			// message and close the retained dialog.
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Wrapping the activity in a light dialog theme styles the builder's dialog independently
		// of the activity theme.
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Inflate root view
		mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_travel_class, null);

		// Find layout elements
		final RobotoButton view_first = (RobotoButton) mRootView.findViewById(R.id.dialog_select_travel_class_first);
		final RobotoButton view_second = (RobotoButton) mRootView.findViewById(R.id.dialog_select_travel_class_second);
		final RobotoButton view_third = (RobotoButton) mRootView.findViewById(R.id.dialog_select_travel_class_third);
		final RobotoButton view_fourt = (RobotoButton) mRootView.findViewById(R.id.dialog_select_travel_class_fourt);

		// Add actions
		view_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPosition is read when the button is tapped, and the fragment is passed so the
				// listener can dismiss it.
				mListener.onSelectClassClick(SelectTravelClassDialogFragment.this, TripListAdapter.FIRST, mPosition);
			}
		});
		view_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSelectClassClick(SelectTravelClassDialogFragment.this, TripListAdapter.BUSINESS, mPosition);
			}
		});
		view_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSelectClassClick(SelectTravelClassDialogFragment.this, TripListAdapter.PREMIUM_ECONOMY, mPosition);
			}
		});
		view_fourt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSelectClassClick(SelectTravelClassDialogFragment.this, TripListAdapter.ECONOMY, mPosition);
			}
		});

		// Setup the dialog
		builder.setView(mRootView);
		Dialog dialog = builder.create();
		// The feature is requested on a created but not yet shown dialog, because window features
		// must be set before the content is installed.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}

	// ---------------------------------------------------------------------
	// Utils
	// ---------------------------------------------------------------------

	private int getTheme(boolean light) {
		// On API 14 and up, light=true gives Theme_DeviceDefault_Light_Dialog; on 11 to 13 it
		// gives Theme_Holo_Light_Dialog; below 11, Theme_Dialog is returned whatever light is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
		}

		return android.R.style.Theme_Dialog;
	}

	private void handleArguments(Bundle arguments) {
		if (arguments.containsKey(EXTRA_POSITION))
			this.mPosition = arguments.getInt(EXTRA_POSITION);
	}

	// ---------------------------------------------------------------------
	// Interfaces
	// ---------------------------------------------------------------------

	public interface SelectTravelClassDialogListener {
		/**
		 * travelClassPoints receives one of TripListAdapter.FIRST, BUSINESS, PREMIUM_ECONOMY or
		 * ECONOMY, and position is the value given to newInstance.
		 */
		public void onSelectClassClick(DialogFragment fragment, int travelClassPoints, int position);
	}
}
