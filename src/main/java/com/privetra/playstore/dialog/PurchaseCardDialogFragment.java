/*
 * Lets the user choose a payment card and whether to apply account credit, then hands that choice
 * to its target fragment. newInstance packs the initial choice into arguments, and onCreate reads
 * them back and binds the listener. onCreateDialog builds the views, then onActivityCreated starts
 * loadData, which fetches cards in the background and chains into loadCredit, which ends in
 * renderView. mCurrentCard and mUseCredit are shared state: loading and row taps change the card,
 * the checkbox changes the credit flag, and the Done button sends both.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privetra.playstore.LBBooking.LBCredit;
import com.privetra.playstore.LBBooking.LBCreditCallListener;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.LBBooking.LBPaymentCardCallListener;
import com.privetra.playstore.R;
import com.privetra.playstore.activity.CreditActivity;
import com.privetra.playstore.activity.PaymentsAddCardActivity;
import com.privetra.playstore.activity.PurchaseActivity;
import com.privetra.playstore.adapter.PaymentsCardsAdapter;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.fragment.PaymentsFragment;
import com.privetra.playstore.utility.ViewState;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class PurchaseCardDialogFragment extends DialogFragment {

	
	// Arguments UI
	private static final String ARGUMENT_IS_ANDROID_PAY_AVAILABLE = "isAndroidPayAvailable";
	private static final String ARGUMENT_LBPAYMENT_OBJECTID = "lbpayment_objectid";
	private static final String ARGUMENT_LBPAYMENT_ID = "lbpayment_id";
	private static final String ARGUMENT_USECREDIT = "useCredit";

	// Tag UI
	private final String DIALOG_GENERAL_INFO = "DIALOG_GENERAL_INFO";
	
	/**
	 * The target fragment must implement this; the card is null when nothing was selected by
	 * loading or tapping.
	 */
	public interface PurchaseCardDialogListener {
		public void onPurchaseCardDoneClick(DialogFragment dialog,
				LBPaymentCard card, Boolean useCredit);
	}

	private PurchaseCardDialogListener mListener;

	private View mRootView;
	private ViewState mViewState = null;

	// UI
	private List<LBPaymentCard> mCardList = null;
	/**
	 * Stays null until loadData matches an initial or default card, or the user taps a card row.
	 */
	private LBPaymentCard mCurrentCard = null;
	/**
	 * Both identify the card passed to newInstance and are set together by handleArguments; null
	 * means no initial card, so defaults decide in loadData.
	 */
	private String mCurrentCardObjectId = null;
	private Long mCurrentCardId = null;
	private Boolean mUseCredit = false;
	private boolean mIsAndroidPayAvailable = false;

	private PaymentsCardsAdapter mCardsAdapter = null;

	private ListView mListView = null;
	private CheckBox mUseCreditCheckBox = null;
	private TextView mCreditTextView = null;
	private TextView mCreditTitleTextView = null;
	
	/**
	 * A null useCredit or card leaves its keys out of the arguments, so handleArguments keeps the
	 * field defaults (false credit, no initial card).
	 */
	public static PurchaseCardDialogFragment newInstance(Boolean useCredit, boolean isAndroidPayAvailable,
			LBPaymentCard lbPaymentCard) {
		PurchaseCardDialogFragment f = new PurchaseCardDialogFragment();

		Bundle args = new Bundle();

		args.putBoolean(ARGUMENT_IS_ANDROID_PAY_AVAILABLE, isAndroidPayAvailable);
		
		if (useCredit != null) {
			args.putBoolean(ARGUMENT_USECREDIT, useCredit);
		}

		if (lbPaymentCard != null) {
			args.putString(ARGUMENT_LBPAYMENT_OBJECTID, lbPaymentCard.getObjectId());
			args.putLong(ARGUMENT_LBPAYMENT_ID, lbPaymentCard.getId());
		}

		f.setArguments(args);

		return f;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCancelable(true);		

		// Keep the dialog alive across configuration changes
		setRetainInstance(true);
		
		Bundle args = getArguments();
		if (args != null) {
			handleArguments(args);
		}

		try {
			// A target that does not implement the listener fails the cast, and the exception is
			// rethrown naming the required interface.
			mListener = (PurchaseCardDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getTargetFragment().toString()
					+ " must implement " + PurchaseCardDialogListener.class.getName());
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}

		// onCreateDialog has already run here, so mRootView exists when loadData calls
		// showProgress.
		loadData();
	}	

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			// Clearing the dismiss message keeps a retained dialog from being dismissed while its
			// view is torn down on a configuration change.
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(),
				getTheme(true));
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		mRootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_purchase_card, null, false);
		
		mListView = (ListView) mRootView.findViewById(R.id.fragment_purchase_card_content_list);
		
		View header = View.inflate(getActivity(), R.layout.fragment_purchase_card_list_header, null);
		mUseCreditCheckBox = (CheckBox) header.findViewById(R.id.fragment_purchase_list_use_credit_checkbox);
		mCreditTextView = (TextView) header.findViewById(R.id.fragment_purchase_list_credit);
		mCreditTitleTextView = (TextView) header.findViewById(R.id.fragment_purchase_list_credit_title);
		
		// The header occupies list position 0, which is why card clicks subtract one from the
		// position.
		mListView.addHeaderView(header);
		
		builder.setTitle(R.string.dialog_purchase_card_title)
			   .setView(mRootView)
			   .setPositiveButton(R.string.global_done, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               // Send the positive button event back to the target fragment
			               mListener.onPurchaseCardDoneClick(PurchaseCardDialogFragment.this, mCurrentCard, mUseCredit);
			           }
			       });

		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	/**
	 * Picks a dialog theme by API level: 14 and up with light=true gives
	 * Theme_DeviceDefault_Light_Dialog, and below 11 the light flag is ignored.
	 */
	private int getTheme(boolean light) {
		int theme;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			theme = light ? android.R.style.Theme_DeviceDefault_Light_Dialog
					: android.R.style.Theme_DeviceDefault_Dialog;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			theme = light ? android.R.style.Theme_Holo_Light_Dialog
					: android.R.style.Theme_Holo_Dialog;
		} else {
			theme = android.R.style.Theme_Dialog;
		}
		return theme;
	}	
	
	/**
	 * Builds rows in this order: the Google Pay entry (only if available), then stored cards in
	 * query order, then an add-card row, then a credit row. The list reaches the screen only after
	 * loadCredit finishes.
	 */
	public void loadData() {
		showProgress();

		ParseQuery query = PaymentsFragment.getQueryCards(true);

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> paymentList, ParseException e) {
				if (e == null) {
					// Load list
					List<LBPaymentCard> lbPaymentList = new ArrayList<LBPaymentCard>();

					LBPaymentCard cardGooglePay = new LBPaymentCard();
					if (mIsAndroidPayAvailable) {
						cardGooglePay.setId(LBPaymentCard.CARD_ID_GOOGLE_PAY);
						lbPaymentList.add(cardGooglePay);
						
						// With an initial card, Google Pay is selected only if its id matches;
						// without one, it is selected when the Android Pay settings mark it as
						// default.
						if (mCurrentCardId != null) {
							if (cardGooglePay.getId().equals(mCurrentCardId)) {
								cardGooglePay.setSelected(true);
								mCurrentCard = cardGooglePay;
							}
						}
						else {
							// Default
							if (AndroidPaySettings.getInstance().isDefault()) {
								cardGooglePay.setSelected(true);
								mCurrentCard = cardGooglePay;								
							}
						}
					}
					
					for (ParseObject payment : paymentList) {
						LBPaymentCard lbPaymentCard = LBPaymentCard.getFromParseObject(payment, new LBPaymentCardCallListener() {

									@Override
									public void completion(String json, Exception e) {

									}

								});

						// A card stored by Android Pay is neither listed nor selected.
						if (lbPaymentCard.Label.contains(LBPaymentCard.CARD_LABEL_ANDROID_PAY))
							continue;
						lbPaymentList.add(lbPaymentCard);
						
						// The comparison is by reference, so once Google Pay became current no
						// stored card is selected; when Google Pay is unavailable, cardGooglePay
						// is never current and stored cards are always considered.
						if (mCurrentCard != cardGooglePay) {
							if (mCurrentCardObjectId != null) {
								if (lbPaymentCard.getObjectId().equals(mCurrentCardObjectId)) {
									lbPaymentCard.setSelected(true);
									mCurrentCard = lbPaymentCard;
								}
							} else {
								// Default
								if (lbPaymentCard.defaultBoolean && ! AndroidPaySettings.getInstance().isDefault()) {
									lbPaymentCard.setSelected(true);
									mCurrentCard = lbPaymentCard;
								}
							}
						}
						
					}

					// The row click handler treats id 0 as the add-card row and id -1 as the
					// credit row.
					LBPaymentCard cardAdd = new LBPaymentCard();
					cardAdd.setId(0L);
					// Add at end
					lbPaymentList.add(cardAdd);

					LBPaymentCard cardCredit = new LBPaymentCard();
					cardCredit.setId(-1L);
					// Add at end
					lbPaymentList.add(cardCredit);					
					
					// The adapter is only created here; renderView binds it to the list.
					mCardsAdapter = new PaymentsCardsAdapter(getActivity(), PaymentsCardsAdapter.PaymentsCardsAdapterType.PURCHASE, lbPaymentList);					

					// Credit loads only after the cards succeed. If the query fails, the offline
					// view replaces the progress view.
					loadCredit();
					
				} else if (mRootView != null) {
					// On query failure the offline view replaces the spinner and the content view
					// is never shown.
					mRootView.findViewById(R.id.container_progress).setVisibility(View.GONE);
					mRootView.findViewById(R.id.container_offline).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Only the error and Float-value callbacks do any work; the other overloads are left empty.
	 */
	private void loadCredit() {
		LBCredit credit = new LBCredit(new LBCreditCallListener() {

			@Override
			public void LBCreditCompletation(ArrayList<LBCredit> json) {
				
			}

			@Override
			public void LBCreditCompletation(Float value, ParseException e) {
				// Not shown once the dialog has been closed.
				if (getActivity() != null) {
					showGeneralInfo("Credit error", e.getMessage());
				}
				// The cards are listed even though the credit is unknown.
				showContent();
				renderView();
			}

			@Override
			public void LBCreditCompletation(String json, Exception e) {
				
			}

			@Override
			public void LBCreditCompletation(LBCredit json, Exception e) {
				
			}

			@Override
			public void LBCreditCompletation(Float value) {
				// A positive amount shows the credit and the checkbox, for example 12.5 formats as
				// "$12.50"; zero or less shows the no-credit title and hides the checkbox, so
				// credit cannot be toggled.
				if (value > 0) {
					mCreditTextView.setVisibility(View.VISIBLE);
					mCreditTitleTextView.setText(R.string.fragment_purchase_credit_use_credit);
					mUseCreditCheckBox.setVisibility(View.VISIBLE);
					mCreditTextView.setText(String.format("$%.2f", value));
				}
				else {
					mCreditTitleTextView.setText(R.string.dialog_purchase_card_no_credit);
					mCreditTextView.setVisibility(View.GONE);
					mUseCreditCheckBox.setVisibility(View.GONE);
				}
	
				// Posted to the current thread's looper, so the content appears only after the
				// header text and visibility above are applied.
				new Handler().post(new Runnable() {
	
					@Override
					public void run() {
						showContent();
						renderView();
					}
				});				
			}
	
		});
		
		// Starts the credit request; its outcome arrives in one of the listener callbacks above.
		credit.totalCreditAmountWithType(null);
	}	
	
	private void renderView() {
		if (mRootView != null) {
			// The checkbox state is set before the new listener is attached, so this initial
			// setChecked is not handled by it.
			mUseCreditCheckBox.setChecked(mUseCredit);
			
			mUseCreditCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mUseCredit = true;
					}
					else {
						mUseCredit = false;
					}					
				}
			});
			
			mListView.setAdapter(mCardsAdapter);
			
			mListView.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

					// Card used for credit
					if (id == -1) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("startForResult", true);
						Intent intent = new Intent(getActivity(), CreditActivity.class);
						intent.putExtras(bundle);
						getActivity().startActivityForResult(intent, PurchaseActivity.ADD_PAYMENT_REQUEST_CODE);
					}
					// Card add
					else if (id == 0) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("startForResult", true);
						Intent intent = new Intent(getActivity(), PaymentsAddCardActivity.class);
						intent.putExtras(bundle);
						getActivity().startActivityForResult(intent, PurchaseActivity.ADD_PAYMENT_REQUEST_CODE);
					}
					// Card select
					else {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								// Offset by one for the list header
								mCurrentCard = mCardsAdapter.mCardList.get(position - 1);

								// All flags are cleared before the tapped card is marked, so only
								// one card shows as selected.
								for (LBPaymentCard card : mCardsAdapter.mCardList)
									card.setSelected(false);
								
								mCurrentCard.setSelected(true);

								mCardsAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
	}	
	
	/**
	 * Shows only the progress container and records the state; with no root view it does nothing.
	 */
	private void showProgress() {
		if (mRootView != null) {
			FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
			FrameLayout containerProgress = (FrameLayout) mRootView .findViewById(R.id.container_progress);
			FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
			FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);
			
			containerContent.setVisibility(View.GONE);
			containerProgress.setVisibility(View.VISIBLE);
			containerOffline.setVisibility(View.GONE);
			containerEmpty.setVisibility(View.GONE);
	
			this.mViewState = ViewState.PROGRESS;	
		}
	}

	/**
	 * Also hides the transaction progress container, which showProgress leaves alone.
	 */
	private void showContent() {
		if (mRootView != null) {
			FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
			FrameLayout containerProgress = (FrameLayout) mRootView .findViewById(R.id.container_progress);
			FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
			FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);		
			FrameLayout containerTransactionProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress_transaction);		
			
			containerContent.setVisibility(View.VISIBLE);
			containerProgress.setVisibility(View.GONE);
			containerOffline.setVisibility(View.GONE);
			containerEmpty.setVisibility(View.GONE);			
			
			containerTransactionProgress.setVisibility(View.GONE);
	
			this.mViewState = ViewState.CONTENT;	
		}
	}
	
	private void handleArguments(Bundle arguments) {
		if (arguments.containsKey(ARGUMENT_USECREDIT)) {
			mUseCredit = arguments.getBoolean(ARGUMENT_USECREDIT);
		}		
		
		if (arguments.containsKey(ARGUMENT_LBPAYMENT_OBJECTID)) {
			mCurrentCardObjectId = arguments.getString(ARGUMENT_LBPAYMENT_OBJECTID);
			// The numeric id is read only when the object id key is present; Bundle.getLong
			// returns 0 if that key is missing.
			mCurrentCardId = arguments.getLong(ARGUMENT_LBPAYMENT_ID);			
		}

		if (arguments.containsKey(ARGUMENT_IS_ANDROID_PAY_AVAILABLE)) {
			mIsAndroidPayAvailable = arguments.getBoolean(ARGUMENT_IS_ANDROID_PAY_AVAILABLE);
		}

	}	
	
	// BEGIN FRAGMENTS

	//========================================
	// Show Dialog
	//========================================

	private void showGeneralInfo(String title, String details) {
		// The info dialog targets this fragment and is shown under a fixed tag.
		GeneralInfoDialogFragment dialog = GeneralInfoDialogFragment.newInstance(title, details);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), DIALOG_GENERAL_INFO);
	}	
	
	
	// END FRAGMENTS

}
