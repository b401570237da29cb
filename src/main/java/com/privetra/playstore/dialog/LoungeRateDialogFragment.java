/*
 * A lounge rating dialog steps the user through three pages: a one-to-four star score, four
 * good/sad category answers (comfort, quality, cleanliness, service), and a text review of 30 to
 * 200 characters or none. The choices are held in fields that the click handlers in onCreateDialog
 * fill in and saveReview or updateReview then send as an "LBReview" Parse object. Page order is
 * tracked only by which page view is visible, so the cancel, submit and submitOnly handlers each
 * test visibility to decide whether to go forward, dismiss or save. When a stored review is found
 * for the given id, it is fetched first to pre-fill the form, and a later save updates that record
 * instead of creating a new one. After a successful save, the target fragment is called back
 * through onLoungeRateClick.
 */
package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;
import com.privetra.playstore.utility.Analytics;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.widget.RobotoButton;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONException;

/**
 * The target fragment set on this dialog must implement LoungeRateDialogListener; onCreate casts
 * it and throws if it does not.
 */
public class LoungeRateDialogFragment extends DialogFragment {

	/**
	 * Called once a new review has been saved or an existing one updated, after the dialog has
	 * been dismissed.
	 */
	public interface LoungeRateDialogListener {
		void onLoungeRateClick();
	}

	/**
	 * Bundle keys for the lounge id and the user's review id that newInstance writes and
	 * handleArguments reads back.
	 */
	public static final String EXTRA_LOUNGE = "lounge";
	public static final String EXTRA_REVIEW = "review";

	/**
	 * Bounds for the review text; a length of 0 is also accepted, so valid lengths are 0 or 30
	 * through 200.
	 */
	private final int MIN_LENGTH = 30;
	private final int MAX_LENGTH = 200;

	private Analytics mAnalytics;
	private View mRootView;
	private LoungeRateDialogListener mListener;
	/**
	 * Stays 0 until a star is tapped or a fetched rating is applied, and is sent as "Rating" as it
	 * stands.
	 */
	private int mStarCount = 0;
	/**
	 * The four category answers are tri-state: null means unanswered, and saves leave unanswered
	 * keys out of the Parse object.
	 */
	private Boolean mComfort = null;
	private Boolean mQuality = null;
	private Boolean mCleanliness = null;
	private Boolean mService = null;
	private EditText mEditTextReview;
	/**
	 * Loaded from local storage in handleArguments; a non-null mReview switches every handler into
	 * edit mode, where the existing record is updated.
	 */
	private LoungeModel mLounge = null;
	private ReviewModel mReview = null;
	/**
	 * Holds the Parse object fetched to pre-fill the form when editing; the later update builds a
	 * fresh object with the same id instead.
	 */
	private ParseObject mReviewParse = null;
	private ProgressBar mProgressBar;
	/**
	 * Set while a new review is saving so that repeated taps don't start a second save; it is
	 * cleared again only when the save fails.
	 */
	private boolean mSaving = false;

	public LoungeRateDialogFragment() {

	}

	/**
	 * Both ids are always stored, so handleArguments always finds both keys and leaves it to the
	 * model reads to decide whether a lounge and a review exist.
	 */
	public static LoungeRateDialogFragment newInstance(long loungeId, long userReviewId) {
		LoungeRateDialogFragment fragment = new LoungeRateDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_LOUNGE, loungeId);
		bundle.putLong(EXTRA_REVIEW, userReviewId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps the star count, category answers and saving flag across
		// configuration changes instead of rebuilding them from arguments.
		setCancelable(true);
		setRetainInstance(true);
		
		Bundle args = getArguments();
		if (args != null) {
			handleArguments(args);
		}
		
		try {
			// A missing target fragment gives a null listener rather than an exception, because
			// casting null succeeds.
			mListener = (LoungeRateDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getTargetFragment().toString() + " must implement "
					+ LoungeRateDialogListener.class.getName());
		}
		
		try {
			// If the package lookup fails, the exception is printed and mAnalytics stays null.
			mAnalytics = new Analytics(getActivity(), getActivity().getApplication());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Combined with setCancelable(true), a tap outside the dialog closes it the same way
			// the back key does.
			if (getDialog() != null) {
				getDialog().setCanceledOnTouchOutside(true);
			}
	}

	/**
	 * Inflates one layout holding all three pages and wires every control; the listeners share
	 * state only through the fields and the captured final views.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper themedContext;
		AlertDialog.Builder builder;
		// On Honeycomb and later a light device theme is used; earlier releases get
		// getTheme(false), which at that level resolves to the plain Theme_Dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(getActivity(), getTheme(true));
			builder = new AlertDialog.Builder(themedContext);
		} else {
			themedContext = new ContextThemeWrapper(getActivity(), getTheme(false));
			builder = new AlertDialog.Builder(themedContext);
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		mRootView = inflater.inflate(R.layout.dialog_lounge_rate, null);
		
		final FrameLayout content = (FrameLayout) mRootView
				.findViewById(R.id.dialog_lounge_rate_content);
		final FrameLayout progress = (FrameLayout) mRootView
				.findViewById(R.id.dialog_lounge_rate_progress_layout);
		final TextView dialogTitle = (TextView) mRootView.findViewById(R.id.dialog_title_text);
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.dialog_lounge_rate_progress);
		final View pageOne = mRootView.findViewById(R.id.dialog_lounge_rate_page_one);
		final View pageTwo = mRootView.findViewById(R.id.dialog_lounge_rate_page_two);
		final View pageThree = mRootView.findViewById(R.id.dialog_lounge_rate_page_three);
		final ImageView oneStar = (ImageView) mRootView.findViewById(R.id.dialog_lounge_rate_one);
		final ImageView twoStar = (ImageView) mRootView.findViewById(R.id.dialog_lounge_rate_two);
		final ImageView threeStar = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_three);
		final ImageView fourStar = (ImageView) mRootView.findViewById(R.id.dialog_lounge_rate_four);
		final TextView rateDesc = (TextView) mRootView.findViewById(R.id.dialog_lounge_rate_desc);
		final ImageView comfortGood = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_comfort_good);
		final ImageView comfortSad = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_comfort_sad);
		final ImageView qualityGood = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_quality_good);
		final ImageView qualitySad = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_quality_sad);
		final ImageView cleanlinessGood = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_cleanliness_good);
		final ImageView cleanlinessSad = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_cleanliness_sad);
		final ImageView serviceGood = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_service_good);
		final ImageView serviceSad = (ImageView) mRootView
				.findViewById(R.id.dialog_lounge_rate_service_sad);
		mEditTextReview = (EditText) mRootView.findViewById(R.id.dialog_lounge_rate_review);
		final TextView reviewCount = (TextView) mRootView
				.findViewById(R.id.dialog_lounge_rate_review_count);
		final RobotoButton submitOnly = (RobotoButton) mRootView
				.findViewById(R.id.dialog_lounge_rate_submit_only);
		final RelativeLayout buttonsLayout = (RelativeLayout) mRootView
				.findViewById(R.id.dialog_lounge_buttons_layout);
		final RobotoButton cancel = (RobotoButton) mRootView
				.findViewById(R.id.dialog_lounge_rate_cancel);
		final RobotoButton submit = (RobotoButton) mRootView
				.findViewById(R.id.dialog_lounge_rate_submit);

		// Submit starts disabled so page one can't be left without a star; a star tap or a
		// successful fetch of an existing review enables it.
		submit.setEnabled(false);

		// In edit mode the form stays hidden behind the progress layout until the stored review
		// has loaded, so partly filled controls are never shown.
		if (mReview != null) {
			content.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			// An object with only its id set is enough for fetchInBackground to load every stored
			// field of that record.
			mReviewParse = new ParseObject("LBReview");
			mReviewParse.setObjectId(mReview.objectId);
			// Retrieve the object by id
			mReviewParse.fetchInBackground(new GetCallback<ParseObject>() {
				// The mRootView check keeps the callback from touching views once the fragment has
				// released them.
				public void done(ParseObject object, ParseException e) {
					if (mRootView != null) {
						if (e == null) {
							submit.setEnabled(true);
							submit.setBackgroundResource(R.drawable.selector_btn_lounge_green);
							// The checks cascade so each higher rating overrides the earlier text:
							// a stored 3 passes the first three checks, lights stars one to three,
							// and leaves mStarCount 3 with the third description shown.
							if (object.getInt("Rating") >= 1) {
								oneStar.setImageResource(R.drawable.btn_rating_star_selected);
								mStarCount = 1;
								rateDesc.setText(R.string.dialog_lounge_rate_need_improve);
							}
							if (object.getInt("Rating") >= 2) {
								twoStar.setImageResource(R.drawable.btn_rating_star_selected);
								mStarCount = 2;
								rateDesc.setText(R.string.dialog_lounge_rate_satisfactory);
							}
							if (object.getInt("Rating") >= 3) {
								threeStar.setImageResource(R.drawable.btn_rating_star_selected);
								mStarCount = 3;
								rateDesc.setText(R.string.dialog_lounge_rate_worth);
							}
							if (object.getInt("Rating") == 4) {
								fourStar.setImageResource(R.drawable.btn_rating_star_selected);
								mStarCount = 4;
								rateDesc.setText(R.string.dialog_lounge_rate_outstanding);
							}
							// A category field missing from the stored record leaves its buttons
							// untouched and its field null, so an update will not write that key.
							if (object.get("ReviewComfort") != null) {
								if (object.getBoolean("ReviewComfort")) {
									comfortGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
									comfortSad
											.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
									mComfort = true;
								} else {
									comfortGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
									comfortSad
											.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
									mComfort = false;
								}
							}
							if (object.get("ReviewQuality") != null) {
								if (object.getBoolean("ReviewQuality")) {
									qualityGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
									qualitySad
											.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
									mQuality = true;
								} else {
									qualityGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
									qualitySad
											.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
									mQuality = false;
								}
							}
							if (object.get("ReviewCleanliness") != null) {
								if (object.getBoolean("ReviewCleanliness")) {
									cleanlinessGood
											.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
									cleanlinessSad
											.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
									mCleanliness = true;
								} else {
									cleanlinessGood
											.setBackgroundResource(R.drawable.btn_reviews_good_normal);
									cleanlinessSad
											.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
									mCleanliness = false;
								}
							}
							if (object.get("ReviewService") != null) {
								if (object.getBoolean("ReviewService")) {
									serviceGood
											.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
									serviceSad
											.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
									mService = true;
								} else {
									serviceGood
											.setBackgroundResource(R.drawable.btn_reviews_good_normal);
									serviceSad
											.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
									mService = false;
								}
							}
							// For an existing review the counter reads like "45 / 200", and the
							// submit label becomes the rate-only text when the stored content is
							// empty.
							mEditTextReview.setText(object.getString("Content"));
							if (object.getString("Content") != null) {
								reviewCount.setText(object.getString("Content").length() + " / "
										+ MAX_LENGTH);
								if (object.getString("Content").length() == 0) {
									submit.setText(R.string.dialog_lounge_rate_rate_only);
								} else {
									submit.setText(R.string.dialog_lounge_rate_submit);
								}
							} else {
								// With no stored content the counter shows "0 / 200" in red.
								reviewCount.setText("0 / " + MAX_LENGTH);
								reviewCount.setTextColor(Color.RED);
								submit.setText(R.string.dialog_lounge_rate_rate_only);
							}
							// The form is revealed only after every control has been filled from
							// the record.
							content.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
						} else {
							// If the fetch fails, the dialog is closed rather than showing an
							// empty form for an existing review, unless it is already gone.
							if (getDialog() != null) {
								getDialog().dismiss();
							}
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		} else {
			// A new review starts with an empty counter coloured red, and the text watcher
			// recolours it once typing begins.
			reviewCount.setText("0 / " + MAX_LENGTH);
			reviewCount.setTextColor(Color.RED);
		}
		

		// Each star handler lights that star and all stars below it, clears those above it, and
		// records the matching count; tapping three, for example, gives mStarCount 3 and the third
		// description.
		oneStar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				oneStar.setImageResource(R.drawable.btn_rating_star_selected);
				twoStar.setImageResource(R.drawable.btn_rating_star_normal);
				threeStar.setImageResource(R.drawable.btn_rating_star_normal);
				fourStar.setImageResource(R.drawable.btn_rating_star_normal);
				mStarCount = 1;
				rateDesc.setText(R.string.dialog_lounge_rate_need_improve);
				submit.setEnabled(true);
				submit.setBackgroundResource(R.drawable.selector_btn_lounge_green);
			}

		});

		twoStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oneStar.setImageResource(R.drawable.btn_rating_star_selected);
				twoStar.setImageResource(R.drawable.btn_rating_star_selected);
				threeStar.setImageResource(R.drawable.btn_rating_star_normal);
				fourStar.setImageResource(R.drawable.btn_rating_star_normal);
				mStarCount = 2;
				rateDesc.setText(R.string.dialog_lounge_rate_satisfactory);
				submit.setEnabled(true);
				submit.setBackgroundResource(R.drawable.selector_btn_lounge_green);
			}
		});

		threeStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oneStar.setImageResource(R.drawable.btn_rating_star_selected);
				twoStar.setImageResource(R.drawable.btn_rating_star_selected);
				threeStar.setImageResource(R.drawable.btn_rating_star_selected);
				fourStar.setImageResource(R.drawable.btn_rating_star_normal);
				mStarCount = 3;
				rateDesc.setText(R.string.dialog_lounge_rate_worth);
				submit.setEnabled(true);
				submit.setBackgroundResource(R.drawable.selector_btn_lounge_green);
			}
		});

		fourStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oneStar.setImageResource(R.drawable.btn_rating_star_selected);
				twoStar.setImageResource(R.drawable.btn_rating_star_selected);
				threeStar.setImageResource(R.drawable.btn_rating_star_selected);
				fourStar.setImageResource(R.drawable.btn_rating_star_selected);
				mStarCount = 4;
				rateDesc.setText(R.string.dialog_lounge_rate_outstanding);
				submit.setEnabled(true);
				submit.setBackgroundResource(R.drawable.selector_btn_lounge_green);
			}
		});

		// Any category answer on page two swaps the two-button bar for the single submitOnly
		// button, which then leads on to the review page; each good/sad pair keeps exactly one
		// side pressed.
		comfortGood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				comfortGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
				comfortSad.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
				mComfort = true;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		comfortSad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				comfortGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
				comfortSad.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
				mComfort = false;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		qualityGood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				qualityGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
				qualitySad.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
				mQuality = true;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		qualitySad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				qualityGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
				qualitySad.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
				mQuality = false;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		cleanlinessGood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanlinessGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
				cleanlinessSad.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
				mCleanliness = true;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		cleanlinessSad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanlinessGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
				cleanlinessSad.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
				mCleanliness = false;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		serviceGood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
				serviceSad.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
				mService = true;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		serviceSad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
				serviceSad.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
				mService = false;
				buttonsLayout.setVisibility(View.GONE);
				submitOnly.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
			}
		});

		// Recolours and updates the counter on every edit: 12 characters show "12 / 200" in red, 0
		// or 30 to 200 use the normal colour, and 201 turns it red again.
		mEditTextReview.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ((s.length() >= MIN_LENGTH && s.length() <= MAX_LENGTH) || s.length() == 0) {
					reviewCount.setTextColor(getResources().getColor(
							R.color.dialog_lounge_rate_text));
				} else {
					reviewCount.setTextColor(Color.RED);
				}
				reviewCount.setText(s.length() + " / " + MAX_LENGTH);
				// An empty review turns submitOnly into a skip button, because saving with no text
				// is allowed and posts only the rating.
				if (s.length() == 0) {
					submitOnly.setText(R.string.dialog_lounge_rate_skip);
					submitOnly.setBackgroundResource(R.drawable.selector_btn_dialog);
				} else {
					submitOnly.setText(R.string.dialog_lounge_rate_submit);
					submitOnly.setBackgroundResource(R.drawable.selector_btn_lounge_green);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Cancel acts as "back/close" on page one, as "skip" on page two (its label is changed to
		// skip when page one is left for a new review), and as "close" on page three.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageOne.getVisibility() == View.VISIBLE) {
					getDialog().dismiss();
				} else if (pageTwo.getVisibility() == View.VISIBLE) {
					// Skipping the category page still opens the review page instead of closing,
					// so a rating can be saved with no category answers.
					pageTwo.setVisibility(View.GONE);
					pageThree.setVisibility(View.VISIBLE);
					buttonsLayout.setVisibility(View.GONE);
					// When editing, submitOnly is already visible from page one, so only its label
					// and style are refreshed to match whether review text exists.
					if (mReview != null) {
						if (mEditTextReview.getText().length() == 0) {
							submitOnly.setText(R.string.dialog_lounge_rate_skip);
							submitOnly.setBackgroundResource(R.drawable.selector_btn_dialog);
						} else {
							submitOnly.setText(R.string.dialog_lounge_rate_submit);
							submitOnly.setBackgroundResource(R.drawable.selector_btn_lounge_green);
						}
					} else {
						submitOnly.setVisibility(View.VISIBLE);
						submitOnly.setText(R.string.dialog_lounge_rate_skip);
						submitOnly.setBackgroundResource(R.drawable.selector_btn_dialog);
					}
					dialogTitle.setText(R.string.dialog_lounge_rate_title_review);
				} else if (pageThree.getVisibility() == View.VISIBLE) {
					// The soft keyboard is hidden before dismissing so that it doesn't stay open
					// over the activity once the review field is gone.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextReview.getWindowToken(), 0);
					getDialog().dismiss();
				}
			}
		});

		// Submit advances page one to page two, page two to page three, and on page three saves a
		// new review or updates the existing one.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageOne.getVisibility() == View.VISIBLE) {
					// An edited review already has category answers, so page two goes straight to
					// the single next button; a new review keeps both buttons, with submit
					// disabled until a category is answered.
					if (mReview != null) {
						buttonsLayout.setVisibility(View.GONE);
						submitOnly.setText(R.string.dialog_lounge_rate_next);
						submitOnly.setBackgroundResource(R.drawable.selector_btn_lounge_green);
						submitOnly.setVisibility(View.VISIBLE);
					} else {
						cancel.setText(R.string.dialog_lounge_rate_skip);
						submit.setText(R.string.dialog_lounge_rate_next);
						submit.setBackgroundResource(R.color.dialog_lounge_rate_dark_bg);
						submit.setEnabled(false);
					}
					pageOne.setVisibility(View.GONE);
					pageTwo.setVisibility(View.VISIBLE);
				} else if (pageTwo.getVisibility() == View.VISIBLE) {
					// Page three's button label depends on the text already present: an edited
					// review with stored content shows submit, and an empty field shows skip.
					if (mReview != null) {
						if (mEditTextReview.getText().length() == 0) {
							submitOnly.setText(R.string.dialog_lounge_rate_skip);
							submitOnly.setBackgroundResource(R.drawable.selector_btn_dialog);
						} else {
							submitOnly.setText(R.string.dialog_lounge_rate_submit);
							submitOnly.setBackgroundResource(R.drawable.selector_btn_lounge_green);
						}
					} else {
						submitOnly.setVisibility(View.VISIBLE);
						submitOnly.setText(R.string.dialog_lounge_rate_skip);
						submitOnly.setBackgroundResource(R.drawable.selector_btn_dialog);

					}
					pageTwo.setVisibility(View.GONE);
					pageThree.setVisibility(View.VISIBLE);
					buttonsLayout.setVisibility(View.GONE);
					// Resize mode lets the window shrink for the keyboard so that the review field
					// and its button stay visible on page three.
					getDialog().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialogTitle.setText(R.string.dialog_lounge_rate_title_review);
				} else if (pageThree.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextReview.getWindowToken(), 0);
					// The choice between insert and update is made by mReview alone, the same test
					// used when the dialog was built.
					if (mReview == null) {
						saveReview();
					} else {
						updateReview();
					}
				}
			}
		});

		// submitOnly replaces the button bar from page two onward; on page two it opens the review
		// page and on page three it saves or updates.
		submitOnly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page-two branch repeats the cancel and submit page-two steps, so the review
				// page looks the same whichever button led to it.
				if (pageTwo.getVisibility() == View.VISIBLE) {
					pageTwo.setVisibility(View.GONE);
					pageThree.setVisibility(View.VISIBLE);
					buttonsLayout.setVisibility(View.GONE);
					if (mReview != null) {
						if (mEditTextReview.getText().length() == 0) {
							submitOnly.setText(R.string.dialog_lounge_rate_skip);
							submitOnly.setBackgroundResource(R.drawable.selector_btn_dialog);
						} else {
							submitOnly.setText(R.string.dialog_lounge_rate_submit);
							submitOnly.setBackgroundResource(R.drawable.selector_btn_lounge_green);
						}
					} else {
						submitOnly.setVisibility(View.VISIBLE);
						submitOnly.setText(R.string.dialog_lounge_rate_skip);
						submitOnly.setBackgroundResource(R.drawable.selector_btn_dialog);
					}
					getDialog().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialogTitle.setText(R.string.dialog_lounge_rate_title_review);
				} else if (pageThree.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextReview.getWindowToken(), 0);
					if (mReview == null) {
						saveReview();
					} else {
						updateReview();
					}
				}
			}
		});

		// The inflated layout becomes the whole dialog body; the AlertDialog's own buttons and
		// title are never used.
		builder.setView(mRootView);

		/*
		 * Disable Window Title
		 */

		Dialog dialog = builder.create();
		// The title feature is requested after create() but before the dialog is shown, since the
		// content is only installed when the dialog first shows.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;

	}

	/**
	 * Chooses a dialog theme by API level: DeviceDefault from Ice Cream Sandwich, Holo on
	 * Honeycomb, and Theme_Dialog earlier, where isLight is ignored.
	 */
	private int getTheme(boolean isLight) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return isLight ? android.R.style.Theme_DeviceDefault_Light_Dialog
					: android.R.style.Theme_DeviceDefault_Dialog;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return isLight ? android.R.style.Theme_Holo_Light_Dialog
					: android.R.style.Theme_Holo_Dialog;
		} else {
			return android.R.style.Theme_Dialog;
		}
	}

	/**
	 * Runs in onCreate before any view exists, so the edit-mode test in onCreateDialog already
	 * sees the loaded review.
	 */
	private void handleArguments(Bundle args) {
		if (args.containsKey(EXTRA_LOUNGE)) {
			mLounge = LoungeModel.read(args.getLong(EXTRA_LOUNGE));
		}
		if (args.containsKey(EXTRA_REVIEW)) {
			mReview = ReviewModel.read(args.getLong(EXTRA_REVIEW));
		}
	}

	/**
	 * Creates a new "LBReview" record from the collected answers, after checking that the text
	 * length is 0 or between 30 and 200.
	 */
	private void saveReview() {
		// The length is captured once, so the analytics branch in the callback uses the length at
		// submit time even if the field changes while saving.
		final int reviewLength = mEditTextReview.getText().length();
		boolean canPost = (reviewLength == 0 || (reviewLength >= MIN_LENGTH && reviewLength <= MAX_LENGTH)) ? true
				: false;

		// Only one toast can appear: 25 characters trigger the minimum message, and 210 trigger
		// the maximum message.
		if (!canPost) {
			if (reviewLength < MIN_LENGTH) {
				Toast.makeText(getActivity(), "Your review must be at least 30-characters long.",
						Toast.LENGTH_LONG).show();
			}
			if (reviewLength > MAX_LENGTH) {
				Toast.makeText(getActivity(), "Your review cannot be over 200-characters long.",
						Toast.LENGTH_LONG).show();
			}
		} else if (!mSaving) {
			// A second submit while the new review is saving would create another review.
			mSaving = true;
			mProgressBar.setVisibility(View.VISIBLE);
			// Vote counts start at 0 and "Hidden" starts false, so a new review begins with no
			// votes and visible.
			final ParseObject ratingObject = new ParseObject("LBReview");
			
			ratingObject.put("Upvotes", 0);
			ratingObject.put("Downvotes", 0);
			
			// When the current user or the lounge has no object id, a fixed placeholder string is
			// stored in place of the id.
			ratingObject.put("User",
					ParseUser.getCurrentUser().getObjectId() != null ? ParseUser.getCurrentUser()
							.getObjectId() : "ERROR");
			ratingObject.put("Lounge", mLounge.objectId != null ? mLounge.objectId : "Error");
			ratingObject.put("Hidden", false);
			// Sent as it stands; a save reached through a path that never set a star stores 0.
			ratingObject.put("Rating", mStarCount);
			
			// Unanswered categories are left out of the record instead of being stored as false.
			if (mComfort != null)
				ratingObject.put("ReviewComfort", mComfort);
			if (mCleanliness != null)
				ratingObject.put("ReviewCleanliness", mCleanliness);
			if (mQuality != null)
				ratingObject.put("ReviewQuality", mQuality);
			if (mService != null)
				ratingObject.put("ReviewService", mService);
			// Content is written only when text exists, so a rating-only review has no "Content"
			// key.
			if (mEditTextReview.getText().length() > 0)
				ratingObject.put("Content", mEditTextReview.getText().toString());
			
			// The callback runs after the network save, and the progress bar is hidden whatever
			// the outcome.
			ratingObject.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					mProgressBar.setVisibility(View.INVISIBLE);
					
					if (e == null) {
						try {
							// Analytics separate reviews with text from bare ratings by the length
							// captured before saving.
							if(reviewLength > 0) {
								// User left a review
								mAnalytics.trackContentCreate("Review", mLounge.getAirport(), mLounge, null);
							} else {
								// User submitted a rating without text
								mAnalytics.trackContentCreate("Rating", mLounge.getAirport(), mLounge, null);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Dismissing checks both the view and the dialog because the user may
						// already have closed the dialog while the save ran.
						if (mRootView != null && getDialog() != null) {
							getDialog().dismiss();
						}						
						// The listener is notified even when the dialog could not be dismissed
						// here, so the caller can still refresh its list.
						mListener.onLoungeRateClick();
					} else {
						// Clearing the flag after a failure lets the user tap submit again to
						// retry.
						mSaving = false;
						Logcat.e(e.getMessage());
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									"We were unable to record your rating / review. Please try again",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}

	}

	/**
	 * Rewrites the user's existing record in place using its object id, with the same length rule
	 * as saveReview.
	 */
	private void updateReview() {
		final int reviewLength = mEditTextReview.getText().length();
		boolean canPost = (reviewLength == 0 || (reviewLength >= MIN_LENGTH && reviewLength <= MAX_LENGTH)) ? true
				: false;
		// As in saveReview, a length outside 0 or 30 to 200 shows one toast and nothing is sent.
		if (!canPost) {
			if (reviewLength < MIN_LENGTH) {
				Toast.makeText(getActivity(), "Your review must be at least 30-characters long.",
						Toast.LENGTH_LONG).show();
			}
			if (reviewLength > MAX_LENGTH) {
				Toast.makeText(getActivity(), "Your review cannot be over 200-characters long.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			final ParseObject ratingObject = new ParseObject("LBReview");
			// Setting the known object id makes saveInBackground update that record instead of
			// inserting a new one.
			ratingObject.setObjectId(mReview.objectId);

			ratingObject.put("Rating", mStarCount);
			if (mComfort != null)
				ratingObject.put("ReviewComfort", mComfort);
			if (mCleanliness != null)
				ratingObject.put("ReviewCleanliness", mCleanliness);
			if (mQuality != null)
				ratingObject.put("ReviewQuality", mQuality);
			if (mService != null)
				ratingObject.put("ReviewService", mService);
			// Because a length is never negative, "Content" is sent on every update, including an
			// empty string when the text was cleared.
			if (mEditTextReview.getText().length() >= 0)
				ratingObject.put("Content", mEditTextReview.getText().toString());
			ratingObject.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					// Nothing is done once the view has been released; otherwise the dialog is
					// dismissed if still open, the local ReviewModel is removed, and then the
					// listener is told.
					if (mRootView != null) {
						mProgressBar.setVisibility(View.INVISIBLE);
						if (e == null) {
							if (getDialog() != null) {
								getDialog().dismiss();
							}
							// The locally stored copy of the review is removed once the server
							// update has succeeded, and only then is the listener told.
							ReviewModel.delete(mReview.getId());
							mListener.onLoungeRateClick();
						} else {
							Logcat.e(e.getMessage());
							if (getActivity() != null) {
								Toast.makeText(
										getActivity(),
										"We were unable to record your rating / review. Please try again",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});
		}
	}
}
