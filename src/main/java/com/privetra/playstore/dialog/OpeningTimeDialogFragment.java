/*
 * Shows a dialog listing a lounge's opening hours for each day of the week. newInstance stores the
 * lounge id in the arguments, onCreate loads the LoungeModel from it, and onCreateDialog fills one
 * text view per day from that model. onCreate runs before onCreateDialog in the fragment
 * lifecycle, which the dialog depends on because it reads mLounge. A tap on the layout, back, or a
 * touch outside closes it.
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
import android.widget.LinearLayout;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.Calendar;

public class OpeningTimeDialogFragment extends DialogFragment
{
	public static final String EXTRA_LOUNGE_ID = "airportid";
	private View mRootView;
	
	/**
	 * Loaded once in onCreate; because the instance is retained, it survives configuration changes
	 * without being read again.
	 */
	private LoungeModel mLounge;
	
	public static OpeningTimeDialogFragment newInstance(long loungeId)
    {
    	OpeningTimeDialogFragment f = new OpeningTimeDialogFragment();
    	
    	Bundle args = new Bundle();
    	// The id goes into the arguments so it is kept with the fragment and read back by
    	// handleArguments.
    	args.putLong(EXTRA_LOUNGE_ID, loungeId);
        f.setArguments(args);
    	
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setCancelable(true);
	    setRetainInstance(true);
	    
        final Bundle args = getArguments();
        if ( args != null )
        {
            handleArguments(args);
        }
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
	    
	    super.onDestroyView();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The builder is built on the themed context so the dialog takes the light theme.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_lounge_opening_time, null);
        
        LinearLayout ll = (LinearLayout)mRootView.findViewById(R.id.dialog_opening_time_ll);
        RobotoTextView monday = (RobotoTextView)mRootView.findViewById(R.id.dialog_opening_time_monday);
        RobotoTextView tuesday = (RobotoTextView)mRootView.findViewById(R.id.dialog_opening_time_tuesday);
        RobotoTextView wednesday = (RobotoTextView)mRootView.findViewById(R.id.dialog_opening_time_wednesday);
        RobotoTextView thursday = (RobotoTextView)mRootView.findViewById(R.id.dialog_opening_time_thursday);
        RobotoTextView friday = (RobotoTextView)mRootView.findViewById(R.id.dialog_opening_time_friday);
        RobotoTextView sunday = (RobotoTextView)mRootView.findViewById(R.id.dialog_opening_time_sunday);
        RobotoTextView saturday = (RobotoTextView)mRootView.findViewById(R.id.dialog_opening_time_saturday);
        
        // A tap anywhere on the content layout closes the dialog, in addition to back and outside
        // touches.
        ll.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				getDialog().dismiss();
			}
        });
        
        // Each view gets the Calendar constant for its own day, so the order of the lookups above
        // (Sunday before Saturday) does not matter.
        monday.setText(mLounge.timeStringForDay(Calendar.MONDAY));
        tuesday.setText(mLounge.timeStringForDay(Calendar.TUESDAY));
        wednesday.setText(mLounge.timeStringForDay(Calendar.WEDNESDAY));
        thursday.setText(mLounge.timeStringForDay(Calendar.THURSDAY));
        friday.setText(mLounge.timeStringForDay(Calendar.FRIDAY));
        sunday.setText(mLounge.timeStringForDay(Calendar.SUNDAY));
        saturday.setText(mLounge.timeStringForDay(Calendar.SATURDAY));
        
        builder.setView(mRootView);

        Dialog dialog = builder.create();
        // Requested before the first show, when the window content is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
	
	/**
	 * Same version switch as the other dialogs: API 14 and up gets DeviceDefault, 11 to 13 gets
	 * Holo, older gets the base theme.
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
        // Reads the lounge with LoungeModel.read, using the long that newInstance stored.
        if ( args.containsKey(EXTRA_LOUNGE_ID) )
        {
            mLounge = LoungeModel.read(args.getLong(EXTRA_LOUNGE_ID));
        }
    }
}
