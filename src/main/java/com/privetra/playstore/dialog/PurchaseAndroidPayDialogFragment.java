/*
 * Shows an Android Pay confirmation dialog for a lounge purchase. The dialog lists the lounge
 * name, the description and the total cost for the guest count, with an embedded wallet fragment
 * built from a MaskedWallet. newInstance or the setters supply the data. onCreateView inflates the
 * themed layout and calls renderView, which fills the views, wires the complete button and
 * installs the wallet fragment. Tapping complete notifies the listener and removes the dialog, and
 * callers can switch between progress and buttons once the view exists.
 */
package com.privetra.playstore.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.privetra.playstore.LBBooking.LBInventoryItem;
import com.privetra.playstore.R;
import com.privetra.playstore.fragment.PurchaseFragment;
import com.privetra.playstore.widget.RobotoButton;

public class PurchaseAndroidPayDialogFragment extends DialogFragment {
	
	/**
	 * These four are static, so every instance of this dialog shares them. The latest newInstance
	 * or setter call wins, and renderView reads whatever is there at that moment.
	 */
	private static LBInventoryItem mCurrentInventoryItem;
	private static String mName;
	private static String mDescription;
	private static int mGuestCount;
	
	/**
	 * Set only through newInstance and setters, never from arguments, so an instance the system
	 * recreates has neither value; the listener is then taken from the target fragment.
	 */
	private PurchaseAndroidPayDialogFragmentListener mListener;
	/**
	 * An instance field, set only through newInstance or setmMaskedWallet, and handed to the
	 * wallet fragment's init params.
	 */
	private MaskedWallet mMaskedWallet;
	private View mRootView;
	
	public interface PurchaseAndroidPayDialogFragmentListener {
		public void onConfirmAndroidPayPurchase();
	}
	
	public static PurchaseAndroidPayDialogFragment newInstance(MaskedWallet maskedWallet, LBInventoryItem currentInventoryItem, int guestCount, String name, String description, PurchaseAndroidPayDialogFragmentListener listener){
		PurchaseAndroidPayDialogFragment purchaseAndroidPayDialogFragment = new PurchaseAndroidPayDialogFragment();
    	purchaseAndroidPayDialogFragment.setmMaskedWallet(maskedWallet);
    	purchaseAndroidPayDialogFragment.setListener(listener);
    	// With a null inventory item the four static fields keep the values from an earlier call,
    	// unless the setters change them.
    	if(currentInventoryItem != null){
    		mCurrentInventoryItem = currentInventoryItem;
    		mGuestCount = guestCount;
		
    		mName = name;
    		mDescription = description;
    	}

	    return purchaseAndroidPayDialogFragment;
	}
	
	/**
	 * Both toggles need mRootView, which exists only after onCreateView. Each call shows either
	 * the progress indicator or the action buttons and hides the other.
	 */
	public void showWalletChangeProgress(){
		mRootView.findViewById(R.id.walletChangeProgress).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.fragment_purchase_android_pay_dialog_action_buttons_layout).setVisibility(View.GONE);
	}
	
	public void hideWalletChangeProgress(){
		mRootView.findViewById(R.id.walletChangeProgress).setVisibility(View.GONE);
		mRootView.findViewById(R.id.fragment_purchase_android_pay_dialog_action_buttons_layout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each setter returns this, so calls can be chained after newInstance.
	 */
	public PurchaseAndroidPayDialogFragment setmMaskedWallet(MaskedWallet maskedWallet) {
		mMaskedWallet = maskedWallet;
		return this;
	}

	public PurchaseAndroidPayDialogFragment setCurrentInventoryItem(LBInventoryItem currentInventoryItem) {
		mCurrentInventoryItem = currentInventoryItem;
		return this;
	}

	public PurchaseAndroidPayDialogFragment setLoungeName(String name) {
		mName = name;
		return this;
	}

	public PurchaseAndroidPayDialogFragment setLoungeDescription(String description) {
		mDescription = description;
		return this;
	}

	public PurchaseAndroidPayDialogFragment setGuestCount(int guestCount) {
		mGuestCount = guestCount;
		return this;
	}
	
	/**
	 * Needs mRootView and a non-null mCurrentInventoryItem; the total comes from the item's
	 * formattedCostForUnits for mGuestCount guests.
	 */
	public void renderView(){
		//fill in the necesary stuff in the view
    	
    	RobotoButton completeButton = (RobotoButton)mRootView.findViewById(R.id.fragment_purchase_android_pay_dialog_complete);
    	TextView loungeNameView = (TextView)mRootView.findViewById(R.id.text_lounge_name);
    	TextView loungeLocationView = (TextView)mRootView.findViewById(R.id.text_lounge_location);
    	TextView totalView = (TextView)mRootView.findViewById(R.id.text_total_price);
    	
    	loungeNameView.setText(mName);
    	loungeLocationView.setText(mDescription);
    	totalView.setText(mCurrentInventoryItem.formattedCostForUnits(mGuestCount));
    	
    	// The listener is notified before the remove transaction is committed, so the callback
    	// runs while this dialog is still attached.
    	completeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mListener.onConfirmAndroidPayPurchase();
				//Dismiss dialog from within
				getActivity().getSupportFragmentManager().beginTransaction().remove(PurchaseAndroidPayDialogFragment.this).commit();
			}});
    	
    	// The wallet fragment is installed first and the buttons are then made visible, so the
    	// dialog starts with the progress indicator hidden.
    	instantiateWalletFragment();
    	
    	hideWalletChangeProgress();

	}
	
	private void setListener(PurchaseAndroidPayDialogFragmentListener listener) {
		mListener = listener;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The layout is inflated through a clone of the inflater on the light dialog theme, so its
    	// views take that theme's styling.
    	Context contextThemeWrapped = new ContextThemeWrapper(getActivity(), getTheme(true));
    	LayoutInflater localInflator = inflater.cloneInContext(contextThemeWrapped);
    	
    	mRootView = localInflator.inflate(R.layout.fragment_purchase_android_pay_dialog, container, false);
    	// A listener passed to newInstance takes precedence. Otherwise the target fragment is
    	// used, which gives null when no target exists.
    	if (mListener == null) {
    		mListener = (PurchaseAndroidPayDialogFragmentListener) getTargetFragment();
    	}
    	renderView();
    	
    	return mRootView;
    }
    
    @Override
    public void onStart() {

        super.onStart();

        // Setting the layout in onStart, after super.onStart, makes the dialog window full width
        // and only as tall as its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }
    
    /**
     * Same choice by API level as the other dialog: DeviceDefault from 14, Holo from 11, and
     * otherwise Theme_Dialog with no light variant.
     */
    private int getTheme(boolean light) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                (light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog) :
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                                (light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog) :
                                android.R.style.Theme_Dialog
                );
    }
    
    /**
     * Replaced with a new instance each time instantiateWalletFragment runs.
     */
    private SupportWalletFragment mWalletFragment;

    /** Sets up the SupportWalletFragment with a MaskedWallet. */
    public void instantiateWalletFragment() {
    	
        // Set up the SupportWalletFragment.
        WalletFragmentStyle walletFragmentStyle = new WalletFragmentStyle()
                .setMaskedWalletDetailsButtonTextAppearance(
                        R.style.PriveTraWalletFragmentDetailsButtonTextAppearance)
                .setMaskedWalletDetailsTextAppearance(
                        R.style.PriveTraWalletFragmentDetailsTextAppearance)
                .setMaskedWalletDetailsHeaderTextAppearance(R.style.PriveTraWalletFragmentDetailsHeaderTextAppearance)
                .setMaskedWalletDetailsBackgroundColor(getResources().getColor(R.color.fragment_settings_bg))
                .setMaskedWalletDetailsButtonBackgroundResource(R.drawable.selector_btn_lounge_green);

        // Uses the production wallet environment with the same light dialog theme as the dialog
        // itself.
        WalletFragmentOptions walletChangeFragmentOptions = WalletFragmentOptions.newBuilder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .setFragmentStyle(walletFragmentStyle)
                .setTheme(getTheme(true))
                .setMode(2)
                .build();
        mWalletFragment = SupportWalletFragment.newInstance(walletChangeFragmentOptions);

        // Now initialize the Wallet Fragment.
        WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
                .setMaskedWallet(mMaskedWallet)
                .setMaskedWalletRequestCode(PurchaseFragment.LOAD_MASKED_WALLET_REQUEST_CODE);
        // Masked wallet results come back under the request code defined on PurchaseFragment.
        mWalletFragment.initialize(startParamsBuilder.build());

        // Add the WalletFragment to the UI.
        FragmentActivity parent = getActivity();
        // With no activity attached, the wallet fragment is built and initialized but never added.
        if (parent != null) {
            // Normal fragment hosted in an Activity
            getParentFragment();
            FragmentManager fragmentManager = getChildFragmentManager();
            // The child fragment manager nests the wallet fragment inside this dialog, and replace
            // swaps out any earlier one in the container. commitAllowingStateLoss avoids the
            // exception a plain commit throws after state has been saved.
            fragmentManager.beginTransaction().replace(R.id.dynamic_wallet_chooser_button_fragment, mWalletFragment).commitAllowingStateLoss();
        }
      
    }
    
}
