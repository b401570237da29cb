/*
 * Shows a dialog of five switches that mirror notification flags stored on the current Parse user,
 * and saves each change straight back to that user. onCreateDialog reads the flags into the
 * switches, then attaches one listener per switch. Each listener disables its switch, writes the
 * new value to the user and calls saveInBackground. The save callback re-enables the switch, or on
 * error puts the old value back on the user and the switch and shows a toast. A disabled switch
 * marks a save in flight, and the listeners rely on that to skip the programmatic revert.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.privetra.playstore.R;
import com.privetra.playstore.utility.Logcat;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class NotificationsDialogFragment extends DialogFragment
{
	/**
	 * Root of the inflated layout; the save callbacks touch the switches only while this is
	 * non-null.
	 */
	private View mRootView;
	
	/**
	 * Sets no arguments, so onCreate never reaches handleArguments for instances made here.
	 */
	public static NotificationsDialogFragment newInstance()
    {
        return new NotificationsDialogFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setCancelable(true);
	    // Retaining the instance keeps it alive across configuration changes; onDestroyView checks
	    // this flag.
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
            // Set here, not in onCreate, because the dialog only exists once onCreateDialog has
            // run, which happens before this callback; a touch outside the window then closes it.
            getDialog().setCanceledOnTouchOutside(true);
        }
	}
	
	@Override
    public void onDestroyView()
	{
	    // For a retained instance the dialog's dismiss message is cleared before the view goes, so
	    // tearing down the view on a configuration change does not dismiss a dialog that is about
	    // to be shown again.
	    if ( getDialog() != null && getRetainInstance() )
	    {
	        getDialog().setDismissMessage(null);
	    }
	    
	    super.onDestroyView();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The builder is given the themed wrapper so the dialog uses the light dialog theme chosen
        // by getTheme.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with no parent because builder.setView attaches it to the dialog later.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_notifications, null);
        
        final Switch general = (Switch)mRootView.findViewById(R.id.dialog_notifications_general);
        final Switch contentLiked = (Switch)mRootView.findViewById(R.id.dialog_notifications_content_liked);
        final Switch contentPopular = (Switch)mRootView.findViewById(R.id.dialog_notifications_content_popular);
        final Switch nearbyAirport = (Switch)mRootView.findViewById(R.id.dialog_notifications_nearby_airport);
        final Switch dataUpdateBadge = (Switch)mRootView.findViewById(R.id.dialog_notifications_data_update_badge);
        // Every listener below shares this one user object, writing to it and saving it.
        final ParseUser currentUser = ParseUser.getCurrentUser();
        
        // A missing key leaves the switch off; getBoolean is read only when the field is present.
        if ( currentUser.get("notifSettingsGeneral") != null )
        {
            general.setChecked(currentUser.getBoolean("notifSettingsGeneral"));
        }
        else
        {
            general.setChecked(false);
        }
        
        if ( currentUser.get("notifSettingLikes") != null )
        {
            contentLiked.setChecked(currentUser.getBoolean("notifSettingLikes"));
        }
        else
        {
            contentLiked.setChecked(false);
        }
        
        if ( currentUser.get("notifSettingPopular") != null )
        {
            contentPopular.setChecked(currentUser.getBoolean("notifSettingPopular"));
        }
        else
        {
            contentPopular.setChecked(false);
        }
        
        if ( currentUser.get("notifSettingNearAirport") != null )
        {
            nearbyAirport.setChecked(currentUser.getBoolean("notifSettingNearAirport"));
        }
        else
        {
            // Unlike the other four, this switch defaults to on: a user who has never saved
            // notifSettingNearAirport sees it checked.
            nearbyAirport.setChecked(true);
        }
        
        if ( currentUser.get("notifSettingDataUpdates") != null )
        {
            dataUpdateBadge.setChecked(currentUser.getBoolean("notifSettingDataUpdates"));
        }
        else
        {
            dataUpdateBadge.setChecked(false);
        }
        
        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // values does not start any saves.
        general.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                // A revert after a failed save comes while the switch is still disabled, and
                // saves nothing.
                if ( !buttonView.isEnabled() ) return;
                // Disabling the switch stops the user from starting a second save of this flag
                // before the first one returns.
                general.setEnabled(false);
                
                // The value is put on the local user before saving, so the user already holds the
                // new state while the request runs.
                currentUser.put("notifSettingsGeneral", isChecked);
                currentUser.saveInBackground(new SaveCallback()
                {
                    @Override
                    public void done(ParseException e)
                    {
                        if ( mRootView != null )
                        {
                            if ( e != null )
                            {
                                Logcat.e(e.getMessage());
                                // On failure the switch and the local user object are put back to
                                // the value they had before the toggle.
                                currentUser.put("notifSettingsGeneral", !isChecked);
                                general.setChecked(!isChecked);
                                try
                                {
                                    // getActivity() can return null once the fragment is detached,
                                    // and makeText then fails; the catch absorbs that so the
                                    // switch is still re-enabled below.
                                    Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
                                } catch (NullPointerException e1)
                                {
                                    e1.printStackTrace();
                                }
                            }
                            
                            // Runs on success and on failure, and only after the revert, so the
                            // revert's listener call still sees a disabled switch.
                            general.setEnabled(true);
                        }
                    }
                });
            }
        });
        
        contentLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                // As with the general switch, a programmatic revert arrives while the switch is
                // disabled and is ignored.
                if ( !buttonView.isEnabled() ) return;
                contentLiked.setEnabled(false);
                
                currentUser.put("notifSettingLikes", isChecked);
                currentUser.saveInBackground(new SaveCallback()
                {
                    @Override
                    public void done(ParseException e)
                    {
                        if ( mRootView != null )
                        {
                            // Unlike the general switch, this callback checks for the activity
                            // instead of catching the toast's failure.
                            FragmentActivity activity = getActivity();
                            
                            if ( e != null )
                            {
                                // With no activity the error is neither logged nor reverted: the
                                // user object and the switch keep the new value, and the switch is
                                // only re-enabled.
                                if ( activity != null )
                                {
                                    Logcat.e(e.getMessage());
                                    currentUser.put("notifSettingLikes", !isChecked);
                                    contentLiked.setChecked(!isChecked);
                                    Toast.makeText(activity, "ERROR", Toast.LENGTH_SHORT).show();
                                }
                            }
                            
                            contentLiked.setEnabled(true);
                        }
                    }
                });
            }
        });
        
        // Same pattern as contentLiked, for the notifSettingPopular key.
        contentPopular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                if ( !buttonView.isEnabled() ) return;
                contentPopular.setEnabled(false);
                
                currentUser.put("notifSettingPopular", isChecked);
                currentUser.saveInBackground(new SaveCallback()
                {
                    @Override
                    public void done(ParseException e)
                    {
                        if ( mRootView != null )
                        {
                            FragmentActivity activity = getActivity();
                            
                            if ( e != null )
                            {
                                if ( activity != null )
                                {
                                    Logcat.e(e.getMessage());
                                    currentUser.put("notifSettingPopular", !isChecked);
                                    contentPopular.setChecked(!isChecked);
                                    Toast.makeText(activity, "ERROR", Toast.LENGTH_SHORT).show();
                                }
                            }
                            
                            contentPopular.setEnabled(true);
                        }
                    }
                });
            }
        });
        
        // Same pattern as the general switch, including the caught toast failure, for the
        // notifSettingNearAirport key.
        nearbyAirport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                if ( !buttonView.isEnabled() ) return;
                nearbyAirport.setEnabled(false);
                
                currentUser.put("notifSettingNearAirport", isChecked);
                currentUser.saveInBackground(new SaveCallback()
                {
                    @Override
                    public void done(ParseException e)
                    {
                        if ( mRootView != null )
                        {
                            if ( e != null )
                            {
                                Logcat.e(e.getMessage());
                                currentUser.put("notifSettingNearAirport", !isChecked);
                                nearbyAirport.setChecked(!isChecked);
                                
                                try
                                {
                                    Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
                                } catch (NullPointerException e1)
                                {
                                    e1.printStackTrace();
                                }
                            }
                            
                            nearbyAirport.setEnabled(true);
                        }
                    }
                });
            }
        });
        
        // Same pattern as contentLiked, for the notifSettingDataUpdates key.
        dataUpdateBadge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                if ( !buttonView.isEnabled() ) return;
                dataUpdateBadge.setEnabled(false);
                
                currentUser.put("notifSettingDataUpdates", isChecked);
                currentUser.saveInBackground(new SaveCallback()
                {
                    @Override
                    public void done(ParseException e)
                    {
                        if ( mRootView != null )
                        {
                            FragmentActivity activity = getActivity();
                            if ( e != null )
                            {
                                if ( activity != null )
                                {
                                    Logcat.e(e.getMessage());
                                    currentUser.put("notifSettingDataUpdates", !isChecked);
                                    dataUpdateBadge.setChecked(!isChecked);
                                    Toast.makeText(activity, "ERROR", Toast.LENGTH_SHORT).show();
                                }
                            }
                            
                            dataUpdateBadge.setEnabled(true);
                        }
                    }
                });
            }
        });
        
        builder.setView(mRootView);

        Dialog dialog = builder.create();
        // Requested after create() but before the first show; window features must be requested
        // before the content is installed, and that happens when the dialog is first shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
	
	/**
	 * Picks a dialog theme by API level: DeviceDefault from 14, Holo from 11 to 13, otherwise the
	 * base dialog theme. For example, API 13 with light true gives Theme_Holo_Light_Dialog. The
	 * only call here passes true.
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
    }
}
