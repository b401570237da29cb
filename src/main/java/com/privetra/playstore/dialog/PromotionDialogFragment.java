/*
 * Shows a promotion in a themed alert dialog. When the user taps the positive button, it hands the
 * promotion's URL, with its placeholders filled in, to a listener on the target fragment.
 * newInstance copies the Parse object's name and URL, plus the fields of its Content JSON, into
 * the arguments bundle. onCreate reads them back into fields through handleArguments, and
 * onCreateDialog renders those fields, loading the logo and promo images asynchronously through
 * the shared image loader. The instance is retained across configuration changes, and
 * getProperUrlFromURLTemplate fills in user, trip and airport values only at click time.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.entity.CurrentTrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDialogFragment extends DialogFragment {

	/**
	 * Bundle keys written by newInstance and read back by handleArguments, so the two must stay in
	 * step. Each colour is stored as three separate int components rather than one packed colour.
	 */
	private static final String ARG_NAME = "name";
	private static final String ARG_SUBTITLE = "subtitle";
	private static final String ARG_URL = "url";
	private static final String ARG_LOGO_URL = "logo_url";
	private static final String ARG_PROMO_URL = "promo_url";
	private static final String ARG_TITLE_BG_BLUE = "title_bg_blue";
	private static final String ARG_TITLE_BG_RED = "title_bg_red";
	private static final String ARG_TITLE_BG_GREEN = "title_bg_green";
	private static final String ARG_SUBTITLE_TEXT_BLUE = "subtitle_text_blue";
	private static final String ARG_SUBTITLE_TEXT_RED = "subtitle_text_red";
	private static final String ARG_SUBTITLE_TEXT_GREEN = "subtitle_text_green";
	private static final String AIRPORT_ID = "airport_id";

	/**
	 * Stays null when the bundle has no airport id; getProperUrlFromURLTemplate then writes "none"
	 * for both airport placeholders.
	 */
	private AirportModel mAirport;
	private String mName;
	private String mSubtitleText;
	private String mUrl;
	private String mLogoUrl;
	private String mPromoUrl;
	
	/**
	 * Colour components are expected in the 0..255 range that Color.rgb takes. A component whose
	 * key is missing from the bundle stays 0, so a promotion without Content colours gets a black
	 * title background and black subtitle text.
	 */
	private int mTitleBgBlue;
	private int mTitleBgRed;
	private int mTitleBgGreen;
	
	private int mSubtitleTextBlue;
	private int mSubtitleTextRed;
	private int mSubtitleTextGreen;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * Taken from the target fragment in onCreate, and null when no target was set.
	 */
	private PromotionDialogListener mListener;
	
	private View mRootView;

	public static PromotionDialogFragment newInstance(ParseObject promotionObject, String airportId) {
		PromotionDialogFragment promotionDialogFragment = new PromotionDialogFragment();

		Bundle args = new Bundle();
		// Name and URL are stored even when Content is missing, so the dialog still gets a title
		// and a link template.
		args.putString(ARG_NAME, promotionObject.getString("Name"));
		args.putString(AIRPORT_ID, airportId);
		
		args.putString(ARG_URL, promotionObject.getString("URL"));
		
		JSONObject contentJsonObject = promotionObject.getJSONObject("Content");
		//parse content json stuff into vars
		if(contentJsonObject != null){
			// All Content fields share one try block. The first missing or mistyped field throws
			// JSONException, and the keys after it are never stored. For example, a Content
			// without titleBGColor keeps the subtitle but loses both colours and both image URLs,
			// and handleArguments leaves those fields at 0 or null.
			try {
				args.putString(ARG_SUBTITLE, contentJsonObject.getString("subtitleText"));
				
				args.putInt(ARG_TITLE_BG_BLUE, contentJsonObject.getJSONObject("titleBGColor").getInt("blue"));
				args.putInt(ARG_TITLE_BG_RED, contentJsonObject.getJSONObject("titleBGColor").getInt("red"));
				args.putInt(ARG_TITLE_BG_GREEN, contentJsonObject.getJSONObject("titleBGColor").getInt("green"));
				
				args.putInt(ARG_SUBTITLE_TEXT_BLUE, contentJsonObject.getJSONObject("subtitleTextColor").getInt("blue"));
				args.putInt(ARG_SUBTITLE_TEXT_RED, contentJsonObject.getJSONObject("subtitleTextColor").getInt("red"));
				args.putInt(ARG_SUBTITLE_TEXT_GREEN, contentJsonObject.getJSONObject("subtitleTextColor").getInt("green"));
				
				args.putString(ARG_LOGO_URL, contentJsonObject.getString("logoURL"));
				args.putString(ARG_PROMO_URL, contentJsonObject.getString("promoURL"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
		
		promotionDialogFragment.setArguments(args);
		return promotionDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not created again on a configuration change, so the parsed fields
		// and the loaded airport are kept instead of being rebuilt from the arguments.
		setCancelable(true);
		setRetainInstance(true);

		Bundle arguments = getArguments();
        if (arguments != null) {
            handleArguments(arguments);
        }

        // Casting a null target also succeeds and leaves mListener null. A target of the wrong
        // type is rethrown with a message naming the interface it must implement.
        try {
            mListener = (PromotionDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + " must implement " + PromotionDialogListener.class.getName());
        }
        // Logo and promo images are cached in memory and on disc, so reopening the dialog for the
        // same URLs can be served from cache.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is not shown as a dialog, so the outside-touch
        // setting is applied only when a dialog exists.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, destroying the view on a configuration change would otherwise
        // send the dialog's dismiss message and close the fragment. Clearing that message keeps
        // the dialog for the recreated activity.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context contextThemeWrapped = new ContextThemeWrapper(getActivity(), getTheme(true));
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapped);
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_promotion, null);
        
        TextView tvName = (TextView) mRootView.findViewById(R.id.dialog_promotion_name);
        TextView tvSubtitleText = (TextView) mRootView.findViewById(R.id.dialog_promotion_subtitle);
        ImageView ivLogo = (ImageView) mRootView.findViewById(R.id.dialog_promotion_logo);
        ImageView ivPromo = (ImageView) mRootView.findViewById(R.id.dialog_promotion_promo);

        tvName.setText(mName);
        // Color.rgb takes red, green and blue in that order, which reassembles the separately
        // stored components; for example, 255, 0, 0 gives a red title bar.
        tvName.setBackgroundColor(Color.rgb(mTitleBgRed, mTitleBgGreen, mTitleBgBlue));
        tvSubtitleText.setText(mSubtitleText);
		tvSubtitleText.setTextColor(Color.rgb(mSubtitleTextRed, mSubtitleTextGreen, mSubtitleTextBlue));
        mImageLoader.displayImage(mLogoUrl, ivLogo, mDisplayImageOptions);
        mImageLoader.displayImage(mPromoUrl, ivPromo, mDisplayImageOptions);

        builder.setView(mRootView);
        builder.setPositiveButton(getString(R.string.dialog_promotion_learn_more), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The template is filled only when the button is tapped, so the user, trip and
                // location values are the ones current at that moment.
                mListener.onLearnMoreClick(PromotionDialogFragment.this, getProperUrlFromURLTemplate(mUrl));
            }
        });
        // A null listener still closes the dialog, because AlertDialog dismisses itself on any
        // button press.
        builder.setNegativeButton(getString(R.string.dialog_promotion_no_thanks), null);

        Dialog dialog = builder.create();
        // requestFeature must run before the dialog's content is installed, which is why it is
        // called on the freshly created dialog before it is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Picks a dialog theme by API level: DeviceDefault from 14, Holo from 11, and otherwise the
     * base Theme_Dialog, which ignores the light flag.
     */
    private int getTheme(boolean light) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                (light ?
                        android.R.style.Theme_DeviceDefault_Light_Dialog :
                        android.R.style.Theme_DeviceDefault_Dialog) :
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                                (light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog) :
                                android.R.style.Theme_Dialog
                );
    }

    /**
     * Each field is assigned only if its key is present, so it keeps its default of null or 0 when
     * Content parsing in newInstance stopped before that key.
     */
    private void handleArguments(Bundle arguments) {
        if (arguments.containsKey(AIRPORT_ID)) {
            mAirport = AirportModel.read(arguments.getString(AIRPORT_ID));
        }
        if (arguments.containsKey(ARG_NAME)) {
            mName = arguments.getString(ARG_NAME);
        }
        if (arguments.containsKey(ARG_SUBTITLE)) {
        	mSubtitleText = arguments.getString(ARG_SUBTITLE);
        }
        if (arguments.containsKey(ARG_URL)) {
            mUrl = arguments.getString(ARG_URL);
        }
        if (arguments.containsKey(ARG_LOGO_URL)) {
            mLogoUrl = arguments.getString(ARG_LOGO_URL);
        }
        if (arguments.containsKey(ARG_PROMO_URL)) {
            mPromoUrl = arguments.getString(ARG_PROMO_URL);
        }
        if(arguments.containsKey(ARG_TITLE_BG_BLUE)){
        	mTitleBgBlue = arguments.getInt(ARG_TITLE_BG_BLUE);
        }
        if(arguments.containsKey(ARG_TITLE_BG_RED)){
        	mTitleBgRed = arguments.getInt(ARG_TITLE_BG_RED);
        }
        if(arguments.containsKey(ARG_TITLE_BG_GREEN)){
        	mTitleBgGreen = arguments.getInt(ARG_TITLE_BG_GREEN);
        }
        
        if(arguments.containsKey(ARG_SUBTITLE_TEXT_BLUE)){
        	mSubtitleTextBlue = arguments.getInt(ARG_SUBTITLE_TEXT_BLUE);
        }
        if(arguments.containsKey(ARG_SUBTITLE_TEXT_RED)){
        	mSubtitleTextRed = arguments.getInt(ARG_SUBTITLE_TEXT_RED);
        }
        if(arguments.containsKey(ARG_SUBTITLE_TEXT_GREEN)){
        	mSubtitleTextGreen = arguments.getInt(ARG_SUBTITLE_TEXT_GREEN);
        }
    }

    public interface PromotionDialogListener {
        void onLearnMoreClick(DialogFragment dialog, String url);
    }
    
    /**
     * Replaces four placeholders with current values. For example, take user id abc, no valid
     * trip, airport XYZ and no known location. Then
     * "?m=%memberId%&t=%tripId%&a=%viewingAirport%&w=%withinAirport%" becomes
     * "?m=abc&t=none&a=XYZ&w=none".
     */
    public String getProperUrlFromURLTemplate(String urlTemplate){
    	String urlString = urlTemplate;
    	
    	ParseUser currentUser = null;
    	currentUser = ParseUser.getCurrentUser();
    	PriveTraApplication app = ((PriveTraApplication) getActivity().getApplication());
    	CurrentTrip currentTrip = null;
    	
    	// String.replace swaps every occurrence, so a repeated placeholder is filled each time. A
    	// missing user, or a user without an object id, writes "error" for %memberId%. A trip
    	// rejected by validTrip() writes "none" for %tripId%.
    	String currentTripId = "none";
    	currentTrip = app.getCurrentTrip();
		if (currentTrip != null && currentTrip.validTrip()) {
			currentTripId = currentTrip.getObjectId();
		}
		
		String viewingAirport = "none";
		if(this.mAirport != null){
			viewingAirport = this.mAirport.iata;
		}
		
		// first 3 items that need little logic
		urlString = urlString.replace("%memberId%",(currentUser != null && currentUser.getObjectId() != null) ? currentUser.getObjectId() : "error")
		.replace("%tripId%",currentTripId)
		.replace("%viewingAirport%",viewingAirport);

		// A null mAirport ends up in the catch, which writes "none". When no location is known,
		// %withinAirport% is still there at the return, which also writes "none".
		try{
			// Both the airport and the current position become geo points so the Parse distance
			// helper can compare them.
			ParseGeoPoint airportGeoPoint = new ParseGeoPoint(mAirport.locationLatitude, mAirport.locationLongitude);
			
			//get the current user's location
			Location loc = ((PriveTraApplication) getActivity().getApplication()).getLocation();
			if (loc != null) {
				ParseGeoPoint currentGeoPoint = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
				// Kilometres are converted to metres for the comparison with radius; for example,
				// 0.8 km gives 800, which counts as within an airport whose radius is 1000.
				double distanceInMeters = 1000 * currentGeoPoint.distanceInKilometersTo(airportGeoPoint);
				if(distanceInMeters <= (mAirport.radius)){
					//you are within an area over an airport
					urlString = urlString.replace("%withinAirport%",mAirport.iata);
				}
				else{
		
					urlString = urlString.replace("%withinAirport%","none");
		
				}

			}
		}
		catch (NullPointerException npe)
		{
			urlString = urlString.replace("%withinAirport%","none");
		}

		return urlString.replace("%withinAirport%","none");
    }
}
