/*
 * Shows a dialog that, in check-in mode, first saves an LBCheckIn object to Parse and then lets
 * the user pick social services and send an editable message. The saved object holds the device
 * location, a lounge pointer, the current user and, when Wi-Fi is connected, the current network
 * and the last scan results. onCreate loads the lounge by id and binds the target-fragment
 * listener. onCreateDialog starts the save at most once and wires icon toggles whose flags the
 * share button reads. Results reach the listener as onCheckIn after the save and onShareClick
 * after a share tap, while a Parse cloud function does the posting.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.utility.Analytics;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.privetra.playstore.widget.RobotoButton;
import com.privetra.playstore.widget.RobotoEditText;
import com.privetra.playstore.widget.RobotoTextView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShareDialogFragment extends DialogFragment {

	public static final String		EXTRA_LOUNGE_ID		= "loungeid";
	public static final String		EXTRA_CHECK_IN		= "checkin";

	/**
	 * Read from the local store in handleArguments; if it cannot be found, the dialog is dismissed
	 * before it is built.
	 */
	private LoungeModel				mLounge				= null;

	/**
	 * True means a check-in is saved before sharing; false means the dialog only shares.
	 */
	private boolean					mCheckIn			= false;

	private View					mRootView			= null;

	/**
	 * Share toggles flipped by the icon taps and read by the share button; a flag can only be
	 * switched while its service is linked or has a stored token.
	 */
	private boolean					mIsShareFacebook	= false;
	private boolean					mIsShareTwitter		= false;
	private boolean					mIsShareFoursquare	= false;
	private boolean					mIsShareLinkedIn	= false;

	private	Analytics				mAnalytics			= null;

	private ShareDialogListener	mListener;
	
	/**
	 * Stays null until the first check-in save starts, which stops a rebuilt dialog from saving
	 * again; its objectId is filled only once the save has finished.
	 */
	private ParseObject 			mParseCheckIn		= null;
	
	// ---------------------------------------------------------------------
	// newInstance
	// ---------------------------------------------------------------------

	public static ShareDialogFragment newInstance(long loungeId, boolean checkIn) {
		ShareDialogFragment fragment = new ShareDialogFragment();
		Bundle bundle = new Bundle();
		// Both values go into the arguments, and handleArguments dismisses the dialog if either
		// key is missing.
		bundle.putLong(EXTRA_LOUNGE_ID, loungeId);
		bundle.putBoolean(EXTRA_CHECK_IN, checkIn);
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
		// Retaining the instance keeps mParseCheckIn, mLounge and the share flags when the dialog
		// is rebuilt after a configuration change.
		setRetainInstance(true);

		// Handle arguments.
		Bundle bundle = getArguments();
		if (bundle != null) {
			handleArguments(bundle);
		}

		// Check to see that the fragment implements our callback interface.
		try {
			// The caller must set a target fragment implementing ShareDialogListener; a target of
			// another type is rethrown as a ClassCastException naming it.
			mListener = (ShareDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getTargetFragment().toString() + " must implement " + ShareDialogListener.class.getName());
		}

		// Init analytics
		try {
			// The Analytics constructor can throw NameNotFoundException, which is only printed
			// here.
			mAnalytics = new Analytics(getActivity(), getActivity().getApplication());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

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
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Inflate root view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mRootView = inflater.inflate(R.layout.dialog_share, null);

		// Find layout elements
		final RobotoTextView title = (RobotoTextView) mRootView.findViewById(R.id.dialog_share_title);
		// The progress bar is only shown while a check-in save is running.
		final ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.dialog_share_check_in_progress);
		final RobotoEditText text = (RobotoEditText) mRootView.findViewById(R.id.dialog_share_text);
		final ImageView shareFacebook = (ImageView) mRootView.findViewById(R.id.dialog_share_facebook);
		final ImageView shareTwitter = (ImageView) mRootView.findViewById(R.id.dialog_share_twitter);
		final ImageView shareFoursquare = (ImageView) mRootView.findViewById(R.id.dialog_share_foursquare);
		final ImageView shareLinkedIn = (ImageView) mRootView.findViewById(R.id.dialog_share_linkedin);
		final RobotoButton share = (RobotoButton) mRootView.findViewById(R.id.dialog_share_share);

		// Populate; a dialog built again on rotation does not check in a second time.
		if (mCheckIn && mParseCheckIn == null) {
			// Show progress bar
			progressBar.setVisibility(View.VISIBLE);
			
			// Hidden is set to false so the check-in is stored as visible.
			mParseCheckIn = new ParseObject("LBCheckIn");
			mParseCheckIn.put("Hidden", false);
			// Location
			Location currentLocation = ((PriveTraApplication) getActivity().getApplication()).getLocation();
            // Location is sent as a plain map; horizontal accuracy goes under the key ha.
            Map<String, Object> location = new HashMap<String, Object>();
            location.put("lat", currentLocation.getLatitude());
            location.put("long", currentLocation.getLongitude());
            location.put("alt", currentLocation.getAltitude());
            location.put("speed", currentLocation.getSpeed());
            location.put("ha", currentLocation.getAccuracy());
            Map<String, String> time = new HashMap<String, String>();
            time.put("__type", "Date");
            // getTime is milliseconds since the epoch, and the formatted string is wrapped in a
            // map tagged with __type Date.
            time.put("iso", DateConvertor.dateToString(new Date(currentLocation.getTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            location.put("time", time);
            
            mParseCheckIn.put("Location", location);
            // Lounge
            ParseObject lounge = ParseObject.createWithoutData("LBLounge", mLounge.objectId);
            mParseCheckIn.put("Lounge", lounge);
            // User
            mParseCheckIn.put("User", ParseUser.getCurrentUser());
            // Wifi
            WifiManager mainWifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
            // Network details are attached only when Wi-Fi is both enabled and connected;
            // otherwise the check-in carries no Wifi or WifiNetworks fields.
            if (mainWifi.isWifiEnabled() && mWifi.isConnected()) 
            {
	            WifiInfo currentWifi = mainWifi.getConnectionInfo();
	            Map<String, Object> wifi = new HashMap<String, Object>();
	            wifi.put("BSSID", currentWifi.getBSSID());
	            // getSSID can return the name wrapped in double quotes, so for example "\"Gate5\""
	            // is stored as Gate5.
	            wifi.put("SSID", currentWifi.getSSID().replaceAll("\"", ""));
	            Map<String, String> ssiddata = new HashMap<String, String>();
	            ssiddata.put("__type", "Bytes");
				try {
					// The UTF-8 bytes of the SSID string are base64-encoded on one line with
					// NO_WRAP; if encoding fails, the map has only its __type entry.
					ssiddata.put("base64", Base64.encodeToString(currentWifi.getSSID().getBytes("UTF-8"), Base64.NO_WRAP));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				wifi.put("SSIDDATA", ssiddata);

				mParseCheckIn.put("Wifi", wifi);
				
				// Scan
				List<Map<String, Object>> wifiList = new ArrayList<Map<String, Object>>();
				// getScanResults returns the last completed scan without starting a new one; each
				// entry stores its level as Strength.
				List<ScanResult> wifiScanList = mainWifi.getScanResults();
				
				for (ScanResult wifiScan : wifiScanList) {
					Map<String, Object> wifiScanMap = new HashMap<String, Object>();
					wifiScanMap.put("BSSID", wifiScan.BSSID);
					wifiScanMap.put("SSID", wifiScan.SSID);
					Map<String, String> ssiddataScan = new HashMap<String, String>();
					ssiddataScan.put("__type", "Bytes");
					try {
						ssiddataScan.put("base64", Base64.encodeToString(wifiScan.SSID.getBytes("UTF-8"), Base64.NO_WRAP));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					wifiScanMap.put("SSIDDATA", ssiddataScan);
					wifiScanMap.put("Strength", wifiScan.level);
					
					wifiList.add(wifiScanMap);
				}
				mParseCheckIn.put("WifiNetworks", wifiList);
            }
			// Store 
			mParseCheckIn.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					// Both outcomes switch the title to the share text and hide the progress bar,
					// so the user can share even after a failed check-in.
					if (mRootView != null) {
						// Hide progress bar
						progressBar.setVisibility(View.INVISIBLE);
						title.setText(R.string.fragment_lounge_detail_check_in_share);
						// Notify listener
						if (e == null) {
							mListener.onCheckIn(true);
							// Save in prefs
							Preferences prefs = new Preferences(getActivity());
							prefs.setLastTimeCheckIn(Calendar.getInstance());
							prefs.setCheckInLounge(mLounge.objectId);

							// Store the check-in time on the lounge
							mLounge.lastTimeCheckIn = DateConvertor.calendarToString(Calendar.getInstance(), "EEE MMM dd HH:mm:ss zzz yyyy");
							mLounge.save();

							// Analytics				
							try {
								mAnalytics.trackContentCreate("Check In", mLounge.getAirport(), mLounge, null);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						else {
							Logcat.e(e.getMessage());
							try {
								// A NullPointerException from showing the toast is swallowed, so
								// onCheckIn(false) still runs.
								Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
							}
							catch (NullPointerException en) {
								
							}
							mListener.onCheckIn(false);
						}
					}
				}
			});
		}
		else {
			// Share only, or the check-in was already started
			title.setText(R.string.fragment_lounge_detail_check_in_share);
		}
		// The message is prefilled only when the lounge has an airport, for example relax text,
		// the lounge name, the "at" text, the airport IATA code and the thanks text, joined with
		// single spaces.
		if(mLounge.getAirport() != null) {
			text.setText(getResources().getString(R.string.fragment_lounge_detail_check_in_text_relax) + " " +
					mLounge.name + " " + getResources().getString(R.string.fragment_lounge_detail_check_in_text_at) +
					" " + mLounge.getAirport().iata + " " + getResources().getString(R.string.fragment_lounge_detail_check_in_text_thanks));
		}
		// The user is captured once, when the dialog is built, and the Facebook and Twitter
		// toggles use it to check linking.
		final ParseUser parseUser = ParseUser.getCurrentUser();
		// Add actions
		shareFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap on a linked service flips its flag and swaps the icon between pressed
				// and normal; an unlinked service only shows a toast.
				if (ParseFacebookUtils.isLinked(parseUser)) {
					mIsShareFacebook = !mIsShareFacebook;
					if (mIsShareFacebook)
						shareFacebook.setImageResource(R.drawable.btn_share_facebook_pressed);
					else 
						shareFacebook.setImageResource(R.drawable.btn_share_facebook_normal);
				}
				else
					Toast.makeText(getActivity(), getString(R.string.fragment_lounge_detail_share_not_connected), Toast.LENGTH_SHORT).show();
			}
		});
		shareTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ParseTwitterUtils.isLinked(parseUser)) {
					mIsShareTwitter = !mIsShareTwitter;
					if (mIsShareTwitter)
						shareTwitter.setImageResource(R.drawable.btn_share_twitter_pressed);
					else 
						shareTwitter.setImageResource(R.drawable.btn_share_twitter_normal);
				}
				else
					Toast.makeText(getActivity(), getString(R.string.fragment_lounge_detail_share_not_connected), Toast.LENGTH_SHORT).show();
			}
		});
		shareFoursquare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Foursquare and LinkedIn are treated as connected when the preferences hold a
				// non-null token.
				Preferences pref = new Preferences(getActivity());
				if (pref.getFoursquareToken() != null) {
					mIsShareFoursquare = !mIsShareFoursquare;
					if (mIsShareFoursquare)
						shareFoursquare.setImageResource(R.drawable.btn_share_foursqaure_pressed);
					else 
						shareFoursquare.setImageResource(R.drawable.btn_share_foursqaure_normal);
				}
				else
					Toast.makeText(getActivity(), getString(R.string.fragment_lounge_detail_share_not_connected), Toast.LENGTH_SHORT).show();
			}
		});
		shareLinkedIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences pref = new Preferences(getActivity());
				if (pref.getLinkedInToken() != null) {
					mIsShareLinkedIn = !mIsShareLinkedIn;
					if (mIsShareLinkedIn)
						shareLinkedIn.setImageResource(R.drawable.btn_share_linkedin_pressed);
					else 
						shareLinkedIn.setImageResource(R.drawable.btn_share_linkedin_normal);
				}
				else
					Toast.makeText(getActivity(), getString(R.string.fragment_lounge_detail_share_not_connected), Toast.LENGTH_SHORT).show();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close dialog
				getDialog().dismiss();
				
				boolean somethingToShare = false; 
				
				if (mIsShareFacebook || mIsShareTwitter || mIsShareLinkedIn || mIsShareFoursquare)
					somethingToShare = true;
				
				if (somethingToShare) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("message", text.getText().toString());
					params.put("user_id", ParseUser.getCurrentUser().getObjectId());
					params.put("lounge_id", mLounge.objectId);

					// checkin_id is sent only in check-in mode and only once the save has produced
					// a non-empty objectId, so a share during an unfinished save omits it.
					if (mCheckIn && mParseCheckIn != null && mParseCheckIn.getObjectId() != null && mParseCheckIn.getObjectId().length() > 0)
						params.put("checkin_id", mParseCheckIn.getObjectId());

					// Each chosen service adds its own name as both key and value, for example
					// "twitter" and "linkedin" when those two are on.
					if (mIsShareTwitter)
						params.put("twitter", "twitter");
					if (mIsShareFacebook)
						params.put("facebook", "facebook");
					if (mIsShareFoursquare)
						params.put("foursquare", "foursquare");
					if (mIsShareLinkedIn)
						params.put("linkedin", "linkedin");
					// Analytics is recorded only when the cloud call succeeds, with services
					// listed in the order Twitter, Facebook, Foursquare, LinkedIn.
					ParseCloud.callFunctionInBackground("query_shareFunction", params, new FunctionCallback<ParseObject>() {
						@Override
						public void done(ParseObject object, ParseException e) {
							if (mRootView != null && e == null) {
								List<String> services = new ArrayList<String>();
								
								if (mIsShareTwitter)
									services.add("Twitter");
								if (mIsShareFacebook)
									services.add("Facebook");
								if (mIsShareFoursquare)
									services.add("Foursquare");
								if (mIsShareLinkedIn)
									services.add("LinkedIn");

								// Analytics
								try {
									mAnalytics.trackShareFromAction("Share", services);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}
					});
					// The listener is told right away without waiting for the cloud function, and
					// the flags are passed in the order Facebook, Twitter, LinkedIn, Foursquare.
					mListener.onShareClick(text.getText().toString(), mIsShareFacebook, mIsShareTwitter, mIsShareLinkedIn, mIsShareFoursquare);
				}
				else {
					// With no service selected nothing is sent, but the dialog is already closed.
					Toast.makeText(getActivity(), R.string.fragment_lounge_detail_select_social, Toast.LENGTH_LONG).show();
				}
			}
		});

		// Setup the dialog
		builder.setView(mRootView);
		Dialog dialog = builder.create();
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
		// A missing lounge id or an id with no stored lounge both stop the dialog from showing and
		// dismiss it.
		if(arguments.containsKey(EXTRA_LOUNGE_ID)) { 
			mLounge = LoungeModel.read(arguments.getLong(EXTRA_LOUNGE_ID));
			if (mLounge == null) {
				// Close dialog without lounge
				setShowsDialog(false); dismiss();
			}
		}
		else {
			// Close dialog without lounge
			setShowsDialog(false); dismiss();
		}

		if(arguments.containsKey(EXTRA_CHECK_IN)) {
			// When the key is present, its value replaces the default of false.
			mCheckIn = arguments.getBoolean(EXTRA_CHECK_IN, false);
		}
		else {
			// Close dialog without check in information
			setShowsDialog(false); dismiss();
		}
	}

	// ---------------------------------------------------------------------
	// Interfaces
	// ---------------------------------------------------------------------

	public interface ShareDialogListener {
		/**
		 * result is true only when the check-in save succeeded.
		 */
		public void onCheckIn(boolean result);
		public void onShareClick(String text, boolean shareFacebook, boolean shareTwitter, boolean shareLinkedIn,boolean shareFoursquare);
	}
}
