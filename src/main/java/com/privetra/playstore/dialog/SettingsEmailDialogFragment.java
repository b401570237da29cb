/*
 * Lets the user attach an email address to the current Parse user, or type a four-digit code that
 * swaps this device onto an existing account. onCreateDialog inflates the layout and picks one of
 * three view states (showEmail, showNewEmail, showLinked) from the user's email, the emailVerified
 * field and the local User device-linked flag. Submit either saves the email with a random
 * password or, when the device-linked flag is set, trades the code for a session token through a
 * cloud function. Outcomes reach the target fragment through SettingsEmailDialogListener, and
 * every Parse callback checks that the fragment or its views still exist before touching the UI.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.utility.Analytics;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.privetra.playstore.utility.User;
import com.privetra.playstore.widget.RobotoButton;
import com.privetra.playstore.widget.RobotoEditText;
import com.privetra.playstore.widget.RobotoTextView;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.RefreshCallback;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Retained dialog fragment; its target fragment must implement SettingsEmailDialogListener, which
 * onCreate enforces.
 */
public class SettingsEmailDialogFragment extends DialogFragment{

	/**
	 * Set from getTargetFragment() in onCreate; a missing target leaves it null, since casting
	 * null succeeds.
	 */
	private SettingsEmailDialogListener mListener;
	private RobotoEditText mEditTextEmail;
	private RobotoButton mButtonCancel;
	private RobotoButton mButtonSubmit;
	/**
	 * Set when the email save starts and cleared in its callback. Submit clicks are ignored while
	 * it is true, but only the email branch ever sets it.
	 */
	private boolean mSaving = false;
	private ProgressBar mProgressBar;
	private RobotoEditText mEditTextCode;
	private RobotoTextView mTextViewCode;
	private RobotoTextView mTextViewCodeInfo;
	private RobotoTextView mTextViewVerified;
	private RobotoButton mButtonResend;
	private View mViewLine1;
	private View mViewLine2;
	private View mViewLine3;
	private View mViewLine4;
	private Analytics mAnalytics;
	/**
	 * Inflated layout; the asynchronous callbacks test it for null before updating views.
	 */
	private View mRootView;

	/**
	 * The arguments bundle is empty, and handleArguments does nothing with it.
	 */
	public static SettingsEmailDialogFragment newInstance() {

		SettingsEmailDialogFragment fragment = new SettingsEmailDialogFragment();

		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(true);
		// Keeps this instance across configuration changes, so pending Parse callbacks still reach
		// the same fields and listener. onDestroyView depends on this flag.
		this.setRetainInstance(true);
		try {
			// If the package lookup throws, the stack trace is printed and mAnalytics stays null.
			mAnalytics = new Analytics(getActivity(), getActivity().getApplication());
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Bundle args = getArguments();
		if (args != null) {
			handleArguments(args);
		}

		try {
			//Register listener
			mListener = (SettingsEmailDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface the target fragment has to implement.
			throw new ClassCastException(getTargetFragment().toString() + " must implement " +
					SettingsEmailDialogListener.class.getName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(this.getDialog() != null){
			this.getDialog().setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message of a retained dialog stops it from being dismissed when its
		// view is destroyed during a configuration change.
		if (this.getDialog() != null && this.getRetainInstance()) {
			this.getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Always requests the light variant of the platform dialog theme.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), getTheme(true));
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings_email, null);

		mButtonCancel = (RobotoButton) mRootView.findViewById(R.id.dialog_settings_email_cancel);
		mButtonSubmit = (RobotoButton) mRootView.findViewById(R.id.dialog_settings_email_submit);
		mEditTextEmail = (RobotoEditText) mRootView.findViewById(R.id.dialog_settings_email);
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.dialog_settings_progress);
		mEditTextCode = (RobotoEditText) mRootView.findViewById(R.id.dialog_settings_email_code);
		mTextViewCode = (RobotoTextView) mRootView.findViewById(R.id.dialog_settings_email_code_title);
		mTextViewCodeInfo = (RobotoTextView) mRootView.findViewById(R.id.dialog_settings_email_code_info);
		mTextViewVerified = (RobotoTextView) mRootView.findViewById(R.id.dialog_settings_email_verified);
		mButtonResend = (RobotoButton) mRootView.findViewById(R.id.dialog_settings_email_resend);
		mViewLine1 = mRootView.findViewById(R.id.dialog_settings_email_line1);
		mViewLine2 = mRootView.findViewById(R.id.dialog_settings_email_line2);
		mViewLine3 = mRootView.findViewById(R.id.dialog_settings_email_short_line);
		mViewLine4 = mRootView.findViewById(R.id.dialog_settings_email_line3);

		// State choice, by case: no email means showEmail and the device-linked flag is reset to
		// false. Email plus the linked flag means showLinked, ready for a code. Email, not linked
		// and emailVerified true means showEmail. Email, not linked and not verified means
		// showNewEmail.
		User u = new User(getActivity());
		if (ParseUser.getCurrentUser().getEmail() == null) {
			
			showEmail();
			u.setDeviceLinked(false);
		}
		else if (u.isDeviceLinked()) {
			showLinked();
		} else {
			
			// compare with the database to see if it has been verified or not
			if (ParseUser.getCurrentUser().getBoolean("emailVerified")) {
				
				showEmail();
			} else {

				showNewEmail();
			}
		}

		// Runs after the state is chosen, so every state shows the stored email in the field.
		mEditTextEmail.setText(ParseUser.getCurrentUser().getEmail());

		builder.setView(mRootView);

		Dialog dialog = builder.create();
		// A window feature has to be requested before the dialog's content is installed, so this
		// follows create() and comes before the dialog is shown.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mButtonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the keyboard for both input fields before dismissing, since either one may
				// hold focus.
				final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(mEditTextCode.getWindowToken(), 0);
				getDialog().dismiss();
			}
		});
		
		mButtonSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mSaving == false) {

					final User u = new User(getActivity());

					// Resets the stored notification timestamp to 0 on every accepted submit,
					// whichever branch follows.
					u.setLastNotificationUpdatedDate(0);
					// The linked flag means a code was requested earlier, so submit sends the code
					// instead of saving an email.
					if (u.isDeviceLinked()) {
						
						Logcat.e("isLinked");
						saveVerificationCode();
					} else {

						// Get the string
						String emailAddress = mEditTextEmail.getText().toString().toLowerCase(Locale.getDefault());
						if (isValidEmailAddress(emailAddress) == false) {

							Toast.makeText(getActivity(), R.string.dialog_settings_email_enter_valid, Toast.LENGTH_LONG).show();
						} else {

							mSaving = true;
							mProgressBar.setVisibility(View.VISIBLE);
							
							final ParseUser currentUser = ParseUser.getCurrentUser();
							// A fresh random UUID becomes the account password. The same local
							// value is reused just below to log in again.
							final String password = UUID.randomUUID().toString();
							currentUser.setEmail(emailAddress);
							currentUser.setPassword(password);
							Logcat.d("Email address set");

							currentUser.saveInBackground(new SaveCallback() {
								
								@Override
								public void done(ParseException e) {
									
									// When the fragment is detached, the whole result is skipped,
									// including the resets of mSaving and the progress bar.
									if (getActivity() != null) {
										
										mSaving = false;
										mProgressBar.setVisibility(View.INVISIBLE);

										if (e == null) {

											// An account still linked to anonymous login is logged
											// in again with its username and the new password.
											// That login's result is ignored.
											if (ParseAnonymousUtils.isLinked(currentUser)) {

												ParseUser.logInInBackground(currentUser.getUsername(), password, new LogInCallback() {
													
													@Override
													public void done(ParseUser parseuser, ParseException e) {
													}
												});
											}

											// The order is: notify the listener, refresh the user
											// from the server, show the verify toast, dismiss,
											// then report the login to the listener.
											mListener.onEmailSetClick(SettingsEmailDialogFragment.this);
											downloadUser();

											Toast.makeText(getActivity(), R.string.dialog_settings_email_verify, Toast.LENGTH_LONG).show();

											getDialog().dismiss();
											mListener.onLoginUser(SettingsEmailDialogFragment.this);
										} else {
											
											Logcat.e("error");
											Logcat.e("code " + e.getCode());
											Logcat.e("message: " + e.getMessage());
											// When the email already belongs to another account,
											// the code asks the cloud function linkUserAttempt to
											// start linking this installation to that account.
											// This needs a saved installation with an object id.
											if(e.getCode() == ParseException.EMAIL_TAKEN){
												
												Logcat.e("" + ParseInstallation.getCurrentInstallation());
												Logcat.e("" + ParseInstallation.getCurrentInstallation().getObjectId());
												if(ParseInstallation.getCurrentInstallation() != null && ParseInstallation.getCurrentInstallation().getObjectId() != null){
													
													Logcat.d("Current Installation Exists");
													Map<String, String> params = new HashMap<String, String>();
													params.put("installationId", ParseInstallation.getCurrentInstallation() != null ? ParseInstallation.getCurrentInstallation().getObjectId() : "ERROR!");
													params.put("emailAddress", ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getEmail() : "ERROR!");
													ParseCloud.callFunctionInBackground("linkUserAttempt", params, new FunctionCallback<Object>() {
														  
														@Override
												          public void done(Object object, ParseException e) {
															
															// mRootView being non-null shows the dialog's views
															// were built, so updating them is allowed.
															if(mRootView != null){
																
																if (e == null) {

																	User u = new User(getActivity());
																	// The linked flag makes the next submit call
																	// saveVerificationCode and makes the next
																	// onCreateDialog open in showLinked.
																	u.setDeviceLinked(true);

																	showLinked();
																	try {
																		
																		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
																		inputManager.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
																		mEditTextCode.requestFocus();
																	} catch (NullPointerException e1) {
																		e1.printStackTrace();
																	}
																} else {
																	try {
																		Toast.makeText(getActivity(), R.string.dialog_settings_email_link_failed, Toast.LENGTH_LONG).show();
																	} catch (NullPointerException e1) {
																		e1.printStackTrace();
																	}
																}
																// The progress bar is hidden on both outcomes, but
																// only while mRootView exists.
																mProgressBar.setVisibility(View.INVISIBLE);
															}
												          }
												      });
												} else {
													
													// Without an installation object id, the code cannot
													// make the link request, so only a generic error is
													// shown.
													Toast.makeText(getActivity(), R.string.dialog_settings_email_error, Toast.LENGTH_LONG).show();
												}
											} else {
												try {
													
													Toast.makeText(getActivity(), R.string.dialog_settings_email_save_unable, Toast.LENGTH_LONG).show();
												} catch (NullPointerException e2) {
													
												}
											}
										}
									}
								}
							});
						}
					}
				}
			}
		});

		mButtonResend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				resendVerification();				
			}
		});

		return dialog;
	}
	
	/**
	 * Repeats the linkUserAttempt request from the email-taken branch so a new code is sent. On
	 * success it also shows a short confirmation toast. Unlike that branch, it does not check the
	 * installation's object id before calling.
	 */
	private void resendVerification(){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("installationId", ParseInstallation.getCurrentInstallation() != null ? ParseInstallation.getCurrentInstallation().getObjectId() : "ERROR!");
		params.put("emailAddress", ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getEmail() : "ERROR!");
		ParseCloud.callFunctionInBackground("linkUserAttempt", params, new FunctionCallback<Object>() {
			  
			@Override
	          public void done(Object object, ParseException e) {
				
				if(mRootView != null){
					
					if (e == null) {

						User u = new User(getActivity());
						u.setDeviceLinked(true);

						showLinked();
						try {
							
							InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
							mEditTextCode.requestFocus();
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
						
						try {
							
							Toast.makeText(getActivity(), R.string.dialog_settings_email_resend_verification_send, Toast.LENGTH_SHORT).show();
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							
							Toast.makeText(getActivity(), R.string.dialog_settings_email_link_failed, Toast.LENGTH_LONG).show();
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
					}
				}
	          }
	      });
	}

	/**
	 * Get the theme.
	 *
	 * @param light whether to use the light dialog theme or not
	 * @return Returns the theme id
	 */
	private int getTheme(boolean light) {
		int theme;
		// Picks by API level: DeviceDefault on 14 and up, Holo on 11 to 13, and the base
		// Theme_Dialog below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (light) {
				theme = android.R.style.Theme_DeviceDefault_Light_Dialog;
			} else {
				theme = android.R.style.Theme_DeviceDefault_Dialog;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (light) {
				theme = android.R.style.Theme_Holo_Light_Dialog;
			} else {
				theme = android.R.style.Theme_Holo_Dialog;
			}
		} else {
			theme = android.R.style.Theme_Dialog;
		}

		return theme;
	}

	/**
	 * Handle passed in arguments.
	 *
	 * @param args arguments
	 */
	private void handleArguments(Bundle args) {
	}
	
	/**
	 * Hides every code-entry and verification view, leaving the email field and buttons. The
	 * submit label is not changed here.
	 */
	private void showEmail(){
		
		mViewLine4.setVisibility(View.GONE);
		mTextViewVerified.setVisibility(View.GONE);
		mEditTextCode.setVisibility(View.GONE);
		mTextViewCode.setVisibility(View.GONE);
		mTextViewCodeInfo.setVisibility(View.GONE);
		mViewLine1.setVisibility(View.GONE);
		mViewLine2.setVisibility(View.GONE);
		mButtonResend.setVisibility(View.GONE);
		mViewLine3.setVisibility(View.GONE);
	}
	
	/**
	 * Switches to code entry: the code field, resend button, separators and a not-verified label
	 * are shown, and submit is relabelled to link.
	 */
	private void showLinked(){
		
		mEditTextCode.setVisibility(View.VISIBLE);
		mTextViewCode.setVisibility(View.VISIBLE);
		mTextViewCodeInfo.setVisibility(View.VISIBLE);
		mViewLine1.setVisibility(View.VISIBLE);
		mViewLine2.setVisibility(View.VISIBLE);
		mViewLine3.setVisibility(View.VISIBLE);
		mViewLine4.setVisibility(View.VISIBLE);
		
		mButtonResend.setVisibility(View.VISIBLE);
		
		mTextViewVerified.setVisibility(View.VISIBLE);
		mTextViewVerified.setText(R.string.dialog_settings_email_not_verified);
		mButtonSubmit.setText(R.string.dialog_settings_email_link);
		if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail() != null && ParseUser.getCurrentUser().getEmail().length() > 0){

			mEditTextEmail.setText(ParseUser.getCurrentUser().getEmail());
		}
		
		// Resize the dialog when the keyboard is shown
		try {
			
			// While onCreateDialog is still running, getDialog() returns null because the dialog
			// is not yet stored in the fragment. The NullPointerException is swallowed then, and
			// the resize mode takes effect only when showLinked runs later from a callback.
			getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (NullPointerException e) {
			
		}
	}
	
	/**
	 * Keeps the email entry but shows the not-verified label with two separators, hides the code
	 * views and restores the submit label.
	 */
	private void showNewEmail(){
		
		mEditTextCode.setVisibility(View.GONE);
		mTextViewCode.setVisibility(View.GONE);
		mTextViewCodeInfo.setVisibility(View.GONE);
		mViewLine1.setVisibility(View.GONE);
		mViewLine2.setVisibility(View.GONE);
		mViewLine3.setVisibility(View.VISIBLE);
		mViewLine4.setVisibility(View.VISIBLE);
		
		mButtonResend.setVisibility(View.GONE);
		
		mTextViewVerified.setVisibility(View.VISIBLE);
		mTextViewVerified.setText(R.string.dialog_settings_email_not_verified);
		mButtonSubmit.setText(R.string.dialog_settings_email_submit);
	}
	
	private void saveVerificationCode(){
		
		// Only exactly four characters pass. For example, "123" or "12345" gets the invalid-code
		// toast with no network call, while "1234" continues.
		if(mEditTextCode.getText().length() != 0 && mEditTextCode.getText().length() == 4){
			
			// Show the loading
			mProgressBar.setVisibility(View.VISIBLE);
			getDialog().setTitle(R.string.dialog_settings_email_linking_device);
			
			if(ParseInstallation.getCurrentInstallation() != null && ParseInstallation.getCurrentInstallation().getObjectId() != null){
				
				Logcat.d("Current Installation Exists");
				Map<String, String> params = new HashMap<String, String>();
				params.put("installationId", ParseInstallation.getCurrentInstallation() != null ? ParseInstallation.getCurrentInstallation().getObjectId() : "ERROR");
				params.put("code", mEditTextCode.getText().toString());
				// The cloud function checks the code for this installation. On success it returns
				// a map whose "sessionToken" entry identifies the account to switch to.
				ParseCloud.callFunctionInBackground("getUserSessionToken", params, new FunctionCallback<Map<String, String>>() {
					  
					@Override
			          public void done(Map<String, String> object, ParseException e) {
						
						// Session Token is returned
						if(e == null){
							
							getDialog().setTitle(R.string.dialog_settings_email_loading_account);
							User u = new User(getActivity());
							u.setDeviceLinked(false);
							// The link flag is cleared and the current user logged out before
							// switching, so the device no longer waits for a code even if the
							// switch fails.
							ParseUser.logOut();

							Logcat.d("1");
							Logcat.d("Current: " + ParseUser.getCurrentUser().toString());
							
							String sessionToken = object.get("sessionToken");
							// Makes the account behind the returned token the current user.
							ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
								  
								@Override
								public void done(ParseUser parseuser, ParseException e) {
								    if (e == null) {
								    	
								    	Logcat.d("2.2");
								    	// Refetches the installation with no callback, so its
								    	// result is not observed.
								    	ParseInstallation.getCurrentInstallation().fetchInBackground(null);
								      
								    	mProgressBar.setVisibility(View.INVISIBLE);
										Logcat.d("4 - " + parseuser.toString());
										// Download the Access Methods
										setAccessMethods();
										Toast.makeText(getActivity(), R.string.dialog_settings_email_linked, Toast.LENGTH_LONG).show();
										try {
											
											mAnalytics.syncPeopleProperties();
										} catch (JSONException e1) {
											
											e1.printStackTrace();
										}

										Preferences prefs = new Preferences(getActivity());
										// Turns off the access-method dialog preference and the
										// review fetch after a successful switch.
										prefs.setShowDialogAccessMethod(false);
										
										User u = new User(getActivity());
										u.setFetchReview(false);
										u.setDeviceLinked(false);
										final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										inputManager.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
										inputManager.hideSoftInputFromWindow(mEditTextCode.getWindowToken(), 0);
										getDialog().dismiss();
										mListener.onLoginUser(SettingsEmailDialogFragment.this);
								    } else {
								    	
								    	mProgressBar.setVisibility(View.INVISIBLE);
								    	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
								    }
								  }
								});
						} else{
							
							mProgressBar.setVisibility(View.INVISIBLE);
							Logcat.e(e.getMessage());
							Logcat.e("code: " + e.getCode());
							
							// Error code 5202 is handled as an expired code: the link flag is
							// cleared, the expired toast is shown and the dialog closes. Any other
							// error shows the invalid-code toast and leaves the dialog open for
							// another try.
							if(e.getCode() == 5202){
								
								User u = new User(getActivity());
								u.setDeviceLinked(false);
								try {
									
									Toast.makeText(getActivity(), R.string.dialog_settings_email_code_expired, Toast.LENGTH_LONG).show();
								} catch (NullPointerException e1) {
									
								}
								getDialog().dismiss();
							} else{
								
								try {
									
									Toast.makeText(getActivity(), R.string.dialog_settings_email_invalid_code, Toast.LENGTH_LONG).show();	
								} catch (NullPointerException e1) {
									
								}
							}
						}
			          }
			      });
			} else{
				
				Toast.makeText(getActivity(), R.string.dialog_settings_email_error, Toast.LENGTH_LONG).show();
			}
		}
		else{
			
			Toast.makeText(getActivity(), R.string.dialog_settings_email_invalid_code, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same input checks and error handling as saveVerificationCode, but a different chain. It
	 * calls linkUserComplete, refreshes the installation, reads its "user" pointer and fetches
	 * that user. Then it logs in, passing the fetched user's username and email as the two
	 * arguments. Each failure step hides the progress bar and shows the exception message.
	 */
	private void saveVerificationCodeOldVersion(){
		
		if(mEditTextCode.getText().length() != 0 && mEditTextCode.getText().length() == 4){
			
			// Show the loading
			mProgressBar.setVisibility(View.VISIBLE);
			getDialog().setTitle(R.string.dialog_settings_email_linking_device);
			
			if(ParseInstallation.getCurrentInstallation() != null && ParseInstallation.getCurrentInstallation().getObjectId() != null){
				
				Logcat.d("Current Installation Exists");
				Map<String, String> params = new HashMap<String, String>();
				params.put("installationId", ParseInstallation.getCurrentInstallation() != null ? ParseInstallation.getCurrentInstallation().getObjectId() : "ERROR");
				params.put("code", mEditTextCode.getText().toString());
				ParseCloud.callFunctionInBackground("linkUserComplete", params, new FunctionCallback<Object>() {
					  
					@Override
			          public void done(Object object, ParseException e) {
						
						if(e == null){
							
							getDialog().setTitle(R.string.dialog_settings_email_loading_account);
							User u = new User(getActivity());
							u.setDeviceLinked(false);
							ParseUser.logOut();

							Logcat.d("1");
							Logcat.d("Current: " + ParseUser.getCurrentUser().toString());
							
							ParseInstallation.getCurrentInstallation().refreshInBackground(new RefreshCallback() {
								  
								@Override
								public void done(ParseObject parseobject, ParseException e) {
								    if (e == null) {
								    	
								    	Logcat.d("2.2");
								    	ParseUser parseuser = ParseInstallation.getCurrentInstallation().getParseUser("user");
										Logcat.d("2.3 = " + parseuser.toString() + " - " + parseuser.getObjectId());

										parseuser.fetchInBackground(new GetCallback<ParseUser>() {
										  public void done(ParseUser parseuser, ParseException e) {

											  Logcat.d("3");
											if (e == null) {
												
												ParseUser.logInInBackground(parseuser.getUsername(), parseuser.getEmail(), new LogInCallback() {

													@Override
													public void done(ParseUser parseuser, ParseException e) {
														
														mProgressBar.setVisibility(View.INVISIBLE);
														if (e == null) {

															Logcat.d("4 - " + parseuser.toString());
															setAccessMethods();
															Toast.makeText(getActivity(), R.string.dialog_settings_email_linked, Toast.LENGTH_LONG).show();
															try {
																
																mAnalytics.syncPeopleProperties();
															} catch (JSONException e1) {
																
																e1.printStackTrace();
															}

															Preferences prefs = new Preferences(getActivity());
															prefs.setShowDialogAccessMethod(false);
															
															User u = new User(getActivity());
															u.setFetchReview(false);
															u.setDeviceLinked(false);
															final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
															inputManager.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
															inputManager.hideSoftInputFromWindow(mEditTextCode.getWindowToken(), 0);
															getDialog().dismiss();
															mListener.onLoginUser(SettingsEmailDialogFragment.this);
														} else{
															
															Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
														}
													}
												});

											} else {
												
												mProgressBar.setVisibility(View.INVISIBLE);
												Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
											}
										  }
										});
								    } else{
								    	
								    	mProgressBar.setVisibility(View.INVISIBLE);
								    	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
								    }
								  }
								});
						} else{
							
							mProgressBar.setVisibility(View.INVISIBLE);
							Logcat.e(e.getMessage());
							Logcat.e("code: " + e.getCode());
							
							if(e.getCode() == 5202){
								
								User u = new User(getActivity());
								u.setDeviceLinked(false);
								try {
									
									Toast.makeText(getActivity(), R.string.dialog_settings_email_code_expired, Toast.LENGTH_LONG).show();
								} catch (NullPointerException e1) {
									
								}
								getDialog().dismiss();
							} else{
								
								try {
									
									Toast.makeText(getActivity(), R.string.dialog_settings_email_invalid_code, Toast.LENGTH_LONG).show();	
								} catch (NullPointerException e1) {
									
								}
							}
						}
			          }
			      });
			} else{
				
				Toast.makeText(getActivity(), R.string.dialog_settings_email_error, Toast.LENGTH_LONG).show();
			}
		}
		else{
			
			Toast.makeText(getActivity(), R.string.dialog_settings_email_invalid_code, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Validate an email address.
	 * @param email The email address to evaluate
	 * @return true if valid
	 */
	private boolean isValidEmailAddress(String email) {
	    // Needs a full match against the platform email pattern, so an empty string or one with
	    // spaces before or after is rejected.
	    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Refreshes the current user from Parse.
	 */
	private void downloadUser() {
		// The null callback means the refreshed data simply replaces the cached user, and nothing
		// is reported here.
		ParseUser.getCurrentUser().refreshInBackground(null);
	}
	
	/**
	 * Runs only for a user that has been saved, meaning it has an object id. Otherwise nothing
	 * happens and the listener is not called.
	 */
	private void setAccessMethods() {
		
		if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null){
			
			ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
				
				@Override
				public void done(ParseUser object, ParseException e) {
					
					if(mRootView != null){
						
						if (e == null) {
	
							// Unselect the access methods
							List<AccessItemModel> selectedItems = AccessItemModel.readAllSelected();
							// Every locally selected item is first cleared so the result matches
							// the server list exactly. For example, local {A, B} and server [B, C]
							// end as {B, C} if C exists locally.
							for(AccessItemModel accestItemModel : selectedItems){
								
								accestItemModel.selected = false;
								accestItemModel.save();
							}
							
							JSONArray jsonArray = object.getJSONArray("AccessItems");
							if(jsonArray != null){
								
								Logcat.e(jsonArray.toString());
								for(int i = 0; i < jsonArray.length(); i++){
									
									try {
										
										// Entries with no matching local row come back as null and
										// are skipped. A malformed entry is logged without
										// stopping the loop.
										AccessItemModel accessItem = AccessItemModel.read(jsonArray.getJSONObject(i).getString("objectId"));
										if(accessItem != null){
											
											accessItem.selected = true;
											accessItem.save();
										}
									} catch (JSONException ex) {
										
										ex.printStackTrace();
									}
								}
							}
						} else {
							
							Logcat.e(e.getMessage());
						}
						
						// Called after both a successful and a failed fetch, as long as the views
						// still exist.
						mListener.onEmailSetClick(SettingsEmailDialogFragment.this);
					}
				}
			});
		}
	}
	
	/**
	 * Callbacks to the target fragment.
	 */
	public interface SettingsEmailDialogListener {
		/**
		 * Called when the email save succeeds and after access items are synced.
		 */
		public void onEmailSetClick(DialogFragment dialog);
		/**
		 * Called when the dialog closes after a successful email save or account switch.
		 */
		public void onLoginUser(DialogFragment dialog);
	}

}
