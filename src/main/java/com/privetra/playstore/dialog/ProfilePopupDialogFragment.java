/*
 * Shows a dialog with a user's name, bio, profile photo and a background picture of the user's
 * airport, with the user read from local storage in onCreate. onCreateDialog fills in the text and
 * the photo, then settles the background. An image URL already on the local AirportModel is loaded
 * directly; otherwise the airport is fetched from Parse, its image URL is cached on the local
 * model, and the image is loaded. Any failure, or a user without an airport, falls back to a
 * random bundled picture. A progress view covers the content until then.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.UserModel;
import com.privetra.playstore.widget.RobotoTextView;
import com.privetra.playstore.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Random;

public class ProfilePopupDialogFragment extends DialogFragment
{
	public static final String EXTRA_USER_ID = "userid";
	
	private View mRootView;
	private UserModel mUser;
	/**
	 * The shared ImageLoader instance; its callbacks can arrive after the view is gone, hence the
	 * mRootView checks in the listeners.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Used for the profile photo: an empty URI or a failed load shows the profile placeholder.
	 */
	private DisplayImageOptions mDisplayImageProfileOptions;
	/**
	 * Used for the background; it sets no placeholder because the listeners apply a fallback
	 * picture themselves on failure or cancel.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	
	public static ProfilePopupDialogFragment newInstance(String userId)
    {
    	ProfilePopupDialogFragment f = new ProfilePopupDialogFragment();
    	
    	Bundle args = new Bundle();
    	args.putString(EXTRA_USER_ID, userId);
        f.setArguments(args);
    	
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setCancelable(true);
	    // Retained so that mUser and both option sets survive configuration changes.
	    setRetainInstance(true);
	    
        final Bundle args = getArguments();
        if ( args != null )
        {
            handleArguments(args);
        }
        
        // Both option sets cache in memory and on disc and display without animation; the
        // background fade is started by hand in the listeners.
        mDisplayImageProfileOptions = new DisplayImageOptions.Builder()
        		.showImageForEmptyUri(R.drawable.placeholder_profile)
        		.showImageOnFail(R.drawable.placeholder_profile)
        		.cacheInMemory(true)
        		.cacheOnDisc(true)
        		.displayer(new SimpleBitmapDisplayer())
        		.build();
        
        mDisplayImageOptions = new DisplayImageOptions.Builder()
        		.cacheInMemory(true)
        		.cacheOnDisc(true)
        		.displayer(new SimpleBitmapDisplayer())
        		.build();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    
        if ( getDialog() != null )
        {
            getDialog().setCanceledOnTouchOutside(true);
        }
	}
	
	@Override
    public void onDestroyView()
	{
	    if ( getDialog() != null && getRetainInstance() )
	    {
	        getDialog().setDismissMessage(null);
	    }
	    // Late image and airport callbacks check this and leave the released views alone.
	    mRootView = null;
	    
	    super.onDestroyView();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Kept in a field so later callbacks and setDefaultBackground can reach the views;
        // onDestroyView clears it.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_profile_popup, null);
        
        // progress and content are final so the loader and fetch callbacks can switch them once
        // the background is settled.
        final FrameLayout progress = (FrameLayout)mRootView.findViewById(R.id.dialog_profile_popup_progress);
        final FrameLayout content = (FrameLayout)mRootView.findViewById(R.id.dialog_profile_popup_content);
        final ImageView background = (ImageView)mRootView.findViewById(R.id.dialog_profile_popup_background);
        RoundedImageView photo = (RoundedImageView)mRootView.findViewById(R.id.dialog_profile_popup_image);
        RobotoTextView name = (RobotoTextView)mRootView.findViewById(R.id.dialog_profile_popup_name);
        RobotoTextView bio = (RobotoTextView)mRootView.findViewById(R.id.dialog_profile_popup_bio);
        
        content.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// A tap on the content dismisses the dialog.
				getDialog().dismiss();
			}
        });
        
        // Each field is read inside a catch for NullPointerException, so a null mUser gives an
        // empty name, the no-bio text and no photo.
        try
        {
        	name.setText(mUser.firstName);
        }
        catch ( NullPointerException e )
        {
        	name.setText("");
        }
        
        try
        {
        	// An empty bio string is treated the same as a missing one.
        	if ( mUser.bio != null && mUser.bio.length() > 0 )
        	{
                bio.setText(mUser.bio);
        	}
        	else
        	{
        		bio.setText(R.string.dialog_profile_popup_no_bio);
        	}
        }
        catch ( NullPointerException e )
        {
        	bio.setText(R.string.dialog_profile_popup_no_bio);
        }
        
        try
        {
	        if ( mUser.profileIcon != null && mUser.profileIcon.length() > 0 )
	        {
	            // No request is made for a null or empty URL, so the empty-URI placeholder is
	            // never reached from this call.
	            mImageLoader.displayImage(mUser.profileIcon, photo, mDisplayImageProfileOptions);
	        }
        }
        catch ( NullPointerException e ) {}
        
        // The background path needs a non-empty airport id; otherwise the final else shows a
        // fallback at once.
        if ( mUser != null && mUser.airportId != null && mUser.airportId.length() > 0 )
        {
            // The local lookup comes first; a null result or a missing image leads to a fetch from
            // Parse instead.
            final AirportModel airport = AirportModel.read(mUser.airportId);

            if ( airport != null && airport.image != null && airport.image.length() > 0 )
            {
                // Each of the three end states hides the progress view and shows the content, so
                // the dialog does not stay on the spinner once loading ends.
                mImageLoader.displayImage(airport.image, background, mDisplayImageOptions, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                    	if ( mRootView != null )
                    	{
     						progress.setVisibility(View.GONE);
    						content.setVisibility(View.VISIBLE);
    						setDefaultBackground();
                    	}
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                    	if ( mRootView != null )
                    	{
     						progress.setVisibility(View.GONE);
    						content.setVisibility(View.VISIBLE);
    						setDefaultBackground();
                    	}
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                    	if ( mRootView != null )
                    	{
     						progress.setVisibility(View.GONE);
    						content.setVisibility(View.VISIBLE);
                            // The options display the bitmap without animation, so the 500 ms fade
                            // is started here on the view that received it.
                            if (loadedImage != null)
                            {
                                ImageView imageView = (ImageView) view;
                                FadeInBitmapDisplayer.animate(imageView, 500);
                            }
                    	}
                    }
                });
            }
            else
            {
                // A bare object with only its objectId set; fetchInBackground fills in its fields
                // from Parse.
                ParseObject airportObject = new ParseObject("LBAirport");
                airportObject.setObjectId(mUser.airportId);
                airportObject.fetchInBackground(new GetCallback<ParseObject>()
                {
                    @Override
                    public void done(ParseObject parseObject, ParseException e)
                    {
                    	if ( mRootView != null )
                    	{
	                        // e is tested first, so parseObject is only touched after a successful
	                        // fetch.
	                        if ( e == null && parseObject.getParseFile("Image") != null )
	                        {
	                            String imageUrl = parseObject.getParseFile("Image").getUrl();
	                            // The airport may not be stored locally yet
	                            if ( airport != null )
	                            {
	                                airport.image = imageUrl;
	                                // Caching the URL locally lets the next dialog for this
	                                // airport take the direct path and skip the fetch.
	                                airport.save();
	                            }
	                            // Same listener logic as the direct path above.
	                            mImageLoader.displayImage(imageUrl, background, mDisplayImageOptions, new ImageLoadingListener()
	                            {
		                            @Override
		                            public void onLoadingStarted(String imageUri, View view) {}
	
		                            @Override
		                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		                            {
		                            	if ( mRootView != null )
		                            	{
			 						        progress.setVisibility(View.GONE);
										    content.setVisibility(View.VISIBLE);
										    setDefaultBackground();
		                            	}
		                            }
	
		                            @Override
		                            public void onLoadingCancelled(String imageUri, View view)
		                            {
		                            	if ( mRootView != null )
		                            	{
			 						        progress.setVisibility(View.GONE);
										    content.setVisibility(View.VISIBLE);
										    setDefaultBackground();
		                            	}
		                            }
	
		                            @Override
		                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		                            {
		                            	if ( mRootView != null )
		                            	{
			 						        progress.setVisibility(View.GONE);
										    content.setVisibility(View.VISIBLE);
			                                if (loadedImage != null)
			                                {
			                                    ImageView imageView = (ImageView) view;
			                                    FadeInBitmapDisplayer.animate(imageView, 500);
			                                }
										}
		                            }
		                        });
	                        }
	                        else
	                        {
							    // If the fetch fails or the airport has no image, the content is
							    // still revealed, over a fallback background.
							    progress.setVisibility(View.GONE);
							    content.setVisibility(View.VISIBLE);
							    setDefaultBackground();
	                        }
						}
                    }
                });
            }
        }
        else
        {
        	// With no airport id, the fallback is shown and the content is revealed at once, with
        	// no request made.
        	setDefaultBackground();
			progress.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
        }
        
        builder.setView(mRootView);

        Dialog dialog = builder.create();
        // Requested before the dialog is first shown, when its content is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
	
	/**
	 * Chooses the dialog theme by API level; onCreateDialog asks only for the light variant.
	 */
	private int getTheme(boolean light)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? (light
                      ? android.R.style.Theme_DeviceDefault_Light_Dialog
                      : android.R.style.Theme_DeviceDefault_Dialog)
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? (light
                      ? android.R.style.Theme_Holo_Light_Dialog
                      : android.R.style.Theme_Holo_Dialog)
                : android.R.style.Theme_Dialog;
    }
	
    private void handleArguments(Bundle args)
    {
        // mUser stays null when the key is absent, which the guarded reads in onCreateDialog
        // tolerate.
        if ( args.containsKey(EXTRA_USER_ID) )
        {
            mUser = UserModel.read(args.getString(EXTRA_USER_ID));
        }
    }
    
    /**
     * Finds the background through mRootView, so it must only be called while the view exists; the
     * asynchronous callers check mRootView first.
     */
    private void setDefaultBackground()
    {
        ImageView background = (ImageView)mRootView.findViewById(R.id.dialog_profile_popup_background);
    	
        // nextInt(4) yields 0 to 3, one case per bundled picture, so each has a one-in-four
        // chance; for example, 2 picks img_fallback_3.
        switch ( new Random().nextInt(4) )
    	{
    		case 0 : background.setImageResource(R.drawable.img_fallback_1); break;
    		case 1 : background.setImageResource(R.drawable.img_fallback_2); break;
    		case 2 : background.setImageResource(R.drawable.img_fallback_3); break;
    		case 3 : background.setImageResource(R.drawable.img_fallback_4); break;
    	}
    }
}
