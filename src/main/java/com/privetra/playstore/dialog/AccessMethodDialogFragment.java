/*
 * Shows a dialog where the user reviews how many elite statuses, memberships and credit cards are
 * selected in the local AccessItemModel store and toggles a military switch, then continues or
 * postpones. onCreate sums the three selected counts into mSize, onCreateDialog shows each count
 * and wires rows that open list screens for result, and onActivityResult recounts when one returns
 * RESULT_OK. The military switch writes its local record first, then adds or removes a pointer in
 * the current ParseUser's "AccessItems" array in the background, undoing the local change if that
 * save fails. Both buttons dismiss the dialog and report to the target fragment, which must
 * implement AccessMethodDialogListener.
 */
package com.privetra.playstore.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.privetra.playstore.R;
import com.privetra.playstore.activity.CreditCardsActivity;
import com.privetra.playstore.activity.EliteStatusActivity;
import com.privetra.playstore.activity.MembershipsActivity;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.privetra.playstore.widget.RobotoButton;
import com.privetra.playstore.widget.RobotoTextView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;

public class AccessMethodDialogFragment extends DialogFragment {

	public static final String EXTRA_LOUNGE_ID = "loungeid";
	
	/**
	 * Request codes for the three list screens; onActivityResult reacts only to these values, so
	 * they must stay distinct from any other request this fragment starts.
	 */
	private final int CREDIT_CARDS_REQUEST_CODE = 0;
	private final int MEMBERSHIPS_REQUEST_CODE = 1;
	private final int ELITE_STATUS_REQUEST_CODE = 2;
	private RobotoButton mButtonContinue;
	private RobotoTextView mEliteStatusActive;
	private RobotoTextView mMembershipsActive;
	private RobotoTextView mCreditCardsActive;
	private Switch mSwitchMilitary;
	/**
	 * Sum of the three selected counts; together with the military switch it decides the bottom
	 * button's label and the value it reports. Switch changes do not alter it.
	 */
	private int mSize;
	private View mRootView;
	private AccessMethodDialogListener mListener;

	public interface AccessMethodDialogListener {
		void onSelectAccessMethodClick(boolean selected);
	}
	

	public static AccessMethodDialogFragment newInstance() {
		AccessMethodDialogFragment fragment = new AccessMethodDialogFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mSize and mListener across configuration changes, while
		// onCreateDialog still runs again and rebuilds the views.
		setCancelable(true);
		setRetainInstance(true);

		Bundle arguments = getArguments();
		if (arguments != null) {
			handleArguments(arguments);
		}

		try {
			// The dialog must be shown with setTargetFragment pointing at a fragment that
			// implements the listener; a target of any other type fails here with a message naming
			// the interface.
			mListener = (AccessMethodDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getTargetFragment().toString() + " must implement " + AccessMethodDialogListener.class.getName());
		}
		
		// Total of selected elite statuses, memberships and credit cards. It is counted here and
		// again in onActivityResult after a list screen returns RESULT_OK.
		try {
			mSize = AccessItemModel.getSelectedEliteStatusSize() + AccessItemModel.getSelectedMembershipsSize() + AccessItemModel.getSelectedCreditCardsSize();
		} catch (SQLiteException e) {
			// A failed query counts as nothing selected, so the button starts in its no-access
			// look unless the switch is on.
			mSize = 0;
		}
		
	}

	private void handleArguments(Bundle arguments) {
		
		
		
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
		// For a retained dialog, clearing the dismiss message keeps the teardown of its view
		// during a configuration change from dismissing the dialog.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_access_method, null);

		View eliteStatus = mRootView.findViewById(R.id.dialog_access_method_elite_status);
		View memberships = mRootView.findViewById(R.id.dialog_access_method_memberships);
		View creditCards = mRootView.findViewById(R.id.dialog_access_method_credit_cards);

		mSwitchMilitary = (Switch) mRootView.findViewById(R.id.dialog_access_method_military);
		// Set before its listener is attached, so showing the stored choice saves nothing.
		AccessItemModel military = AccessItemModel.read("qNDMxk7mh9");
		mSwitchMilitary.setChecked(military != null && military.selected);
		
		mEliteStatusActive = (RobotoTextView) mRootView.findViewById(R.id.dialog_access_method_elite_status_active);
		mMembershipsActive = (RobotoTextView) mRootView.findViewById(R.id.dialog_access_method_memberships_active);
		mCreditCardsActive = (RobotoTextView) mRootView.findViewById(R.id.dialog_access_method_credit_cards_active);

		RobotoButton later = (RobotoButton) mRootView.findViewById(R.id.dialog_access_method_later);
		mButtonContinue = (RobotoButton) mRootView.findViewById(R.id.dialog_access_method_no_methods);
		try {
			// Each count is read on its own, so one failing query shows "Error" in its own row
			// while the others still show numbers; these reads do not change mSize.
			mEliteStatusActive.setText("" + AccessItemModel.getSelectedEliteStatusSize());
		} catch (SQLiteException e) {
			mEliteStatusActive.setText("Error");
		}
		try {
			mMembershipsActive.setText("" + AccessItemModel.getSelectedMembershipsSize());
		} catch (SQLiteException e) {
			mMembershipsActive.setText("Error");
		}
		try {
			mCreditCardsActive.setText("" + AccessItemModel.getSelectedCreditCardsSize());
		} catch (SQLiteException e) {
			mCreditCardsActive.setText("Error");
		}
		// Green Continue when anything is selected; otherwise the button keeps the look and text
		// set in the layout.
		if (mSize > 0 || mSwitchMilitary.isChecked()) {
			mButtonContinue.setBackgroundResource(R.drawable.selector_btn_lounge_green);
			mButtonContinue.setText(R.string.dialog_access_method_continue);
		}
		
		eliteStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				// Every list screen gets the same "startForResult" flag; only the request code
				// tells onActivityResult which row was opened.
				bundle.putBoolean("startForResult", true);
				
				Intent intent = new Intent(AccessMethodDialogFragment.this.getActivity(), EliteStatusActivity.class);
				intent.putExtras(bundle);
				
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, ELITE_STATUS_REQUEST_CODE);
			}
		});

		memberships.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("startForResult", true);
				
				Intent intent = new Intent(AccessMethodDialogFragment.this.getActivity(), MembershipsActivity.class);
				intent.putExtras(bundle);
				
				startActivityForResult(intent, MEMBERSHIPS_REQUEST_CODE);
			}
		});
		
		creditCards.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("startForResult", true);
				
				Intent intent = new Intent(AccessMethodDialogFragment.this.getActivity(), CreditCardsActivity.class);
				intent.putExtras(bundle);
				
				startActivityForResult(intent, CREDIT_CARDS_REQUEST_CODE);
			}
		});
		
		mSwitchMilitary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				
				// A revert after a failed save comes while the switch is still disabled, and
				// saves nothing.
				if (!buttonView.isEnabled()) return;
				// The local record is written before the server save so it matches the switch at
				// once; the callback may undo it.
				final AccessItemModel accessItem = AccessItemModel.read("qNDMxk7mh9");
				accessItem.selected = isChecked;
				accessItem.save();
				
				// Stays disabled until the save callback runs, which blocks a second toggle
				// mid-save and makes the callback's revert pass the early return above without
				// saving again.
				mSwitchMilitary.setEnabled(false);
				
				// A pointer built from class name and id alone, with no fetch, is enough to add to
				// or remove from the user's array.
				final ParseObject object = ParseObject.createWithoutData("LBAccessItem", "qNDMxk7mh9");
				
				if (isChecked) {
					ParseUser userAdd = ParseUser.getCurrentUser();
					try {
						userAdd.add("AccessItems", object);
					} catch (Exception e) {
						Logcat.e(e.getMessage(), e);
					}
					// On failure the switch and local record go back to off; the switch is
					// re-enabled only after that revert, so the revert itself triggers no save.
					userAdd.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (mRootView != null) {
								if (e != null) {
									mSwitchMilitary.setChecked(false);
									accessItem.selected = false;
									accessItem.save();
								}
								mSwitchMilitary.setEnabled(true);
							}
						}
					});
                } else {
                	ParseUser userRem = ParseUser.getCurrentUser();
                	try {
                		// Removes every entry in the array that matches the pointer.
                		userRem.removeAll("AccessItems", Arrays.asList(object));
                	} catch (Exception e) {
                		Logcat.e(e.getMessage(), e);
                	}
                	userRem.saveInBackground(new SaveCallback() {
                		@Override
                		public void done(ParseException e) {
                			if (mRootView != null) {
                				if (e != null) {
                					// Mirror of the add case: a failed removal puts the switch and
                					// local record back to on.
                					mSwitchMilitary.setChecked(true);
                					accessItem.selected = true;
									accessItem.save();
				                }
								mSwitchMilitary.setEnabled(true);
							}
                		}
                	});
                }
				
				// The label follows the value just chosen, not the save result; with mSize 0,
				// unchecking gives the no-access button and checking gives Continue.
				if (!isChecked && mSize <= 0) {
					mButtonContinue.setBackgroundResource(R.drawable.selector_btn_dialog);
					mButtonContinue.setText(R.string.dialog_access_method_no_access);
				} else {
					mButtonContinue.setBackgroundResource(R.drawable.selector_btn_lounge_green);
					mButtonContinue.setText(R.string.dialog_access_method_continue);
				}
			}
		});

		later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Later reports false and leaves the show-dialog preference untouched.
				getDialog().dismiss();
				mListener.onSelectAccessMethodClick(false);
			}
		});
		
		mButtonContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Preferences preferences = new Preferences(getActivity());
				// Cleared whichever label the button shows, so even a no-access press records that
				// the dialog was answered.
				preferences.setShowDialogAccessMethod(false);
				
				getDialog().dismiss();
				// Same test that sets the label; for example mSize 0 with the switch on reports
				// true.
				if (mSize > 0 || mSwitchMilitary.isChecked()) {
					mListener.onSelectAccessMethodClick(true);
				} else {
					mListener.onSelectAccessMethodClick(false);
				}
			}
		});


		builder.setView(mRootView);

		Dialog dialog = builder.create();
		// Title removal is requested right after create, before the dialog is shown, as window
		// features must be.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return from any of the three screens recounts all three, since the dialog cannot tell
		// which lists changed.
		if (requestCode == CREDIT_CARDS_REQUEST_CODE 
				|| requestCode == MEMBERSHIPS_REQUEST_CODE
				|| requestCode == ELITE_STATUS_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				
				int sizeEliteStatus = 0;
				int sizeMemberships = 0;
				int sizeCreditCards = 0;
				
				// A failed count adds 0: cards 1, memberships failing and elite 2 give mSize 3 and
				// a Continue button.
				try {
					sizeCreditCards = AccessItemModel.getSelectedCreditCardsSize();
					mCreditCardsActive.setText("" + sizeCreditCards);
				} catch (SQLiteException e) {
					mCreditCardsActive.setText("Error");
				}
				try {
					sizeMemberships =  AccessItemModel.getSelectedMembershipsSize();
					mMembershipsActive.setText("" + sizeMemberships);
				} catch (SQLiteException e) {
					mMembershipsActive.setText("Error");
				}
				try {
					sizeEliteStatus = AccessItemModel.getSelectedEliteStatusSize();
					mEliteStatusActive.setText("" + sizeEliteStatus);
				} catch (SQLiteException e) {
					mEliteStatusActive.setText("Error");
				}
				mSize = sizeEliteStatus + sizeMemberships + sizeCreditCards;
				if (mSize <= 0 && !mSwitchMilitary.isChecked()) {
					mButtonContinue.setBackgroundResource(R.drawable.selector_btn_dialog);
					mButtonContinue.setText(R.string.dialog_access_method_no_access);
				} else {
					mButtonContinue.setBackgroundResource(R.drawable.selector_btn_lounge_green);
					mButtonContinue.setText(R.string.dialog_access_method_continue);
					// Returning with something selected also clears the preference, even if the
					// user then leaves with Later.
					Preferences preferences = new Preferences(getActivity());
					preferences.setShowDialogAccessMethod(false);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * isDefault picks the light variant; below Honeycomb the flag is ignored. Both dialogs in this
	 * code call it with true.
	 */
	private int getTheme(boolean isDefault) {
		int theme = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			theme = isDefault ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			theme = isDefault ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
		} else {
			theme = android.R.style.Theme_Dialog;
		}

		return theme;
	}

}
