/*
 * Runs a first-run profile screen that writes the user's first name, home airport and military
 * flag onto the current ParseUser, and opens pickers for memberships, credit cards, elite status,
 * credit and airports. renderView fills the fields from the ParseUser and the local models and
 * wires every listener, while getShowContinue recounts the selections and redraws the layouts and
 * the Continue button. Shared state lives in fields: mParseUser takes edits, mIsChanged marks that
 * a save is needed, mCreditAmount arrives asynchronously, and mRootView is nulled when the view
 * goes. getShowContinue returns false until the view exists, and edits held in memory are saved in
 * onDestroy. Continue leads to endTutorial, which opens the trip screen and clears the first-run
 * flag.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.instabug.library.Instabug;
import com.privetra.playstore.LBBooking.LBCredit;
import com.privetra.playstore.LBBooking.LBCreditCallListener;
import com.privetra.playstore.LBBooking.LBMember;
import com.privetra.playstore.R;
import com.privetra.playstore.activity.AirportsActivity;
import com.privetra.playstore.activity.CreditActivity;
import com.privetra.playstore.activity.CreditCardsActivity;
import com.privetra.playstore.activity.EliteStatusActivity;
import com.privetra.playstore.activity.MembershipsActivity;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.dialog.GeneralInfoDialogFragment;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.Analytics;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.privetra.playstore.utility.ViewState;
import com.privetra.playstore.widget.RobotoButton;
import com.privetra.playstore.widget.RobotoEditText;
import com.privetra.playstore.widget.RobotoTextView;
import com.privetra.playstore.widget.RobotoTypewriter;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;

public class IntroProfileFragment extends TaskFragment {
    /**
     * Shared by the membership, card, elite status and credit screens; onActivityResult does no
     * per-screen work for this code and only recomputes the Continue state.
     */
    private final static int ACCESS_METHODS_REQUEST_CODE = 250;
    /**
     * The only request code whose result is read: the chosen airport id in the returned extras.
     */
    private final static int CHANGE_AIRPORT_REQUEST_CODE = 202;
    /**
     * Reassigned to the current user on every renderView; the name watcher and the military
     * listener write into whatever object it holds at the time.
     */
    private ParseUser mParseUser;
    /**
     * Set by name edits and military toggles; onDestroy saves mParseUser in the background only
     * when this is true.
     */
    private boolean mIsChanged;
    /**
     * Kept in a field so the next renderView can detach it before setting the name text again.
     */
    private TextWatcher mNameWatcher;
    /**
     * Nulled in onDestroyView; the asynchronous callbacks and getShowContinue test it before they
     * touch any view.
     */
    private View mRootView;
    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();
    /**
     * Null until a state is first shown; because the instance is retained, a recreated view uses
     * it to restore the same container.
     */
    private ViewState mViewState = null;
    private RobotoTextView mProfileAirport = null;
    private boolean mStartForResult;
    /**
     * Timestamp taken in onCreate and handed to the analytics call when the intro ends.
     */
    private long mFirstOpened;
    private Analytics mAnalytics;

    private final String DIALOG_GENERAL_INFO = "DIALOG_GENERAL_INFO";
    /**
     * Starts at zero, so credit does not count toward Continue until getCreditCount's callback
     * stores the real total.
     */
    private Float mCreditAmount = 0f;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Keeps the fields, including mViewState and mCreditAmount, across configuration changes,
        // so onActivityCreated can show the previous state instead of reloading.
        setRetainInstance(true);

        // Restore saved instance state
        if (savedInstanceState != null) {
            handleSavedInstanceState(savedInstanceState);
        }

        // Reads the extras of the hosting activity's intent, not fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            handleExtras(bundle);
        }

        try {
            // If the constructor throws NameNotFoundException, the trace is printed and mAnalytics
            // is left unassigned.
            mAnalytics = new Analytics(getActivity(), getActivity().getApplication());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Wall-clock milliseconds when the fragment was created.
        mFirstOpened = Calendar.getInstance().getTimeInMillis();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_intro_profile, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binds values and listeners before the state dispatch so the containers and checkboxes
        // exist when getShowContinue runs inside loadData.
        renderView();

        // A state of null or OFFLINE reloads; every other state is shown again as it was, which
        // can happen when the retained instance gets a new view.
        if (mViewState == null || mViewState == ViewState.OFFLINE) {
            loadData();
        } else if (mViewState == ViewState.CONTENT) {
            showContent();
        } else if (mViewState == ViewState.PROGRESS) {
            showProgress();
        } else if (mViewState == ViewState.EMPTY) {
            showEmpty();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the asynchronous credit fetch and then renders again, so selections saved by a
        // picker screen show up after returning; on first start this makes renderView run twice.
        getCreditCount();
        renderView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks that arrive later see null and return without touching the detached views.
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending database tasks before the optional save below.
        mDatabaseCallManager.cancelAllTasks();
        // Name and military edits stay only in the in-memory ParseUser until this point, except
        // that a military toggle also saves the user on its own.
        if (mIsChanged) {
            try {
                mParseUser.saveInBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        setUserVisibleHint(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {
    }

    private void handleExtras(Bundle bundle) {
        // Absent extra means false.
        mStartForResult = bundle.getBoolean("startForResult", false);
    }

    /**
     * Runs synchronously: the progress container is shown and then replaced by the content in the
     * same call, with getShowContinue laying out the content in between.
     */
    private void loadData() {
        showProgress();
        getShowContinue();
        showContent();
    }

    /**
     * Each show method makes exactly one of the four containers visible and records the matching
     * state in mViewState.
     */
    private void showContent() {
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.VISIBLE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.CONTENT;
    }

    private void showProgress() {
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.PROGRESS;
    }

    private void showOffline() {
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.VISIBLE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.OFFLINE;
    }

    private void showEmpty() {
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.VISIBLE);
        mViewState = ViewState.EMPTY;
    }

    /**
     * Looks up every view again on each call and reattaches every listener, so a call from
     * onResume overwrites the listeners of the previous render.
     */
    private void renderView() {
        RobotoEditText profileName = (RobotoEditText) mRootView.findViewById(R.id.fragment_intro_profile_enter_name);
        FrameLayout profileAirportLayout = (FrameLayout) mRootView.findViewById(R.id.fragment_intro_profile_home_airport);
        mProfileAirport = (RobotoTextView) mRootView.findViewById(R.id.fragment_intro_profile_home_airport_text);
        FrameLayout profileItemsLayout = (FrameLayout) mRootView.findViewById(R.id.fragment_intro_profile_access_item);
        final RobotoTextView view = (RobotoTextView) mRootView.findViewById(R.id.fragment_intro_profile_access_item_text);
        FrameLayout profileCard = (FrameLayout) mRootView.findViewById(R.id.fragment_intro_profile_credit_card);
        FrameLayout profileCredit = (FrameLayout) mRootView.findViewById(R.id.fragment_intro_profile_credit_code);
        CheckBox profileForBussiness = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_business);
        CheckBox profileBussiness = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_business_class);
        RobotoButton profileContinue = (RobotoButton) mRootView.findViewById(R.id.fragment_intro_profile_continue);
        final CheckBox profileMilitary = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_us_military_class);
        CheckBox profileNone = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_none_of_above_class);
        FrameLayout profileMembership = (FrameLayout) mRootView.findViewById(R.id.fragment_intro_profile_lounge_membership);

        // The ParseUser that edits go into comes from the SDK's current-user session at render
        // time.
        mParseUser = ParseUser.getCurrentUser();

        // The watcher of an earlier render is removed, so restoring the name marks nothing changed.
        profileName.removeTextChangedListener(mNameWatcher);
        // With no stored name the field is cleared and the typewriter hint is animated into it
        // instead.
        if (mParseUser.getString("firstName") != null) {
            profileName.setText(mParseUser.getString("firstName"));
        } else {
            profileName.setText("");
            RobotoTypewriter nameHint = (RobotoTypewriter) mRootView.findViewById(R.id.fragment_intro_profile_enter_name_hint);
            nameHint.animateText(nameHint, profileName);
        }

        // Falls back to the placeholder string in three cases: no AirportId on the user, no local
        // airport row for it, or a row without an IATA code. For example, an id that is stored but
        // has no local row shows the placeholder.
        if (mParseUser.getString("AirportId") != null) {
            if (AirportModel.read(mParseUser.getString("AirportId")) != null) {
                if (AirportModel.read(mParseUser.getString("AirportId")).iata != null) {
                    mProfileAirport.setText(AirportModel.read(mParseUser.getString("AirportId")).iata);
                } else {
                    mProfileAirport.setText(getString(R.string.fragment_intro_profile_home_airport));
                }
            } else {
                mProfileAirport.setText(getString(R.string.fragment_intro_profile_home_airport));
            }
        } else {
            mProfileAirport.setText(getString(R.string.fragment_intro_profile_home_airport));
        }

        // Opens the membership picker; the startForResult extra is passed to it and its result
        // comes back with ACCESS_METHODS_REQUEST_CODE.
        profileMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MembershipsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("startForResult", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, ACCESS_METHODS_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
            }
        });

        // Opens the credit card picker with the same extra and request code as the membership
        // picker.
        profileCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreditCardsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("startForResult", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, ACCESS_METHODS_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
            }
        });

        // Each edit, including an empty string, goes straight into firstName on the ParseUser and
        // flags a save; nothing is sent to the server here.
        mNameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mIsChanged = true;
                mParseUser.put("firstName", s.toString());
            }
        };
        profileName.addTextChangedListener(mNameWatcher);

        // Ticking "none of the above" only redraws; getShowContinue reads its checked state.
        profileNone.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getShowContinue();
            }
        });

        profileAirportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectAirport();
            }
        });

        // Opens the elite status picker using the shared request code.
        profileItemsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EliteStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("startForResult", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, ACCESS_METHODS_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
            }
        });

        // Opens the credit screen through showCredit.
        profileCredit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCredit();
            }
        });

        // The two business checkboxes are view-only state: they count toward Continue but are not
        // written to the user here.
        profileForBussiness.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getShowContinue();
            }
        });

        profileBussiness.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getShowContinue();
            }
        });

        // Loads the local access item row for this fixed id once per render; its selected flag is
        // the source for the military checkbox.
        final AccessItemModel accessItem = AccessItemModel.read("qNDMxk7mh9");
        // The listener is detached first so that restoring the checked state does not run the
        // toggle logic and start a Parse save.
        profileMilitary.setOnCheckedChangeListener(null);
        profileMilitary.setChecked(accessItem.selected);
        profileMilitary.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as a boolean field on the user as well as through the AccessItems array
                // below.
                mIsChanged = true;
                mParseUser.put("AccessMethodMilitary", isChecked);

                // Re-reads the row and saves the new flag locally before the server answers; the
                // save callback below reverts this row if the remote save fails.
                AccessItemModel accessItem = AccessItemModel.read("qNDMxk7mh9");
                accessItem.selected = isChecked;
                accessItem.save();

                // Block further toggles until the save completes
                profileMilitary.setEnabled(false);
                // A pointer to the remote access item built from its id alone, with no fetch.
                ParseObject lbAccessItem = ParseObject.createWithoutData("LBAccessItem", "qNDMxk7mh9");
                System.out.println("LBAccessItem qNDMxk7mh9: " + lbAccessItem);
                // Checking adds the pointer to the user's AccessItems array and unchecking removes
                // every matching pointer; both paths save the whole user in the background.
                if (isChecked) {
                    ParseUser userAdd = ParseUser.getCurrentUser();
                    System.out.println("userAdd objectID" + userAdd.getObjectId());
                    try {
                        userAdd.add("AccessItems", lbAccessItem);
                    } catch (Exception e) {
                        Logcat.e(e.getMessage(), e);
                        System.out.println("LBAccessItem userAdd exception: " + e.getMessage());
                    }
                    // On completion the checkbox is enabled again; on error the local row read in
                    // this toggle is set back to unselected. If the view is already gone it
                    // returns before either step.
                    userAdd.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (mRootView == null) {
                                return;
                            }

                            profileMilitary.setEnabled(true);
                            if (e != null) {
                                System.out.println("LBAccessItem userAdd save exception: " + e.getMessage());
                                accessItem.selected = false;
                                accessItem.save();
                            }
                        }
                    });
                } else {
                    ParseUser userRem = ParseUser.getCurrentUser();
                    try {
                        userRem.removeAll("AccessItems", Arrays.asList(lbAccessItem));
                    } catch (Exception e) {
                        Logcat.e(e.getMessage(), e);
                        System.out.println("LBAccessItem userAdd exception: " + e.getMessage());
                    }
                    // Mirror of the add path: a failed save sets the local row back to selected.
                    userRem.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (mRootView == null) {
                                return;
                            }

                            profileMilitary.setEnabled(true);
                            if (e != null) {
                                accessItem.selected = true;
                                accessItem.save();
                            }

                        }
                    });
                }
                // Recomputed at once from the checkbox, without waiting for the save to finish.
                getShowContinue();
            }
        });


        profileContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueTrip();
            }
        });

    }

    /**
     * getShowContinue also redraws, and it returns true when "none of the above" is ticked even
     * with no selections, so that case proceeds too; otherwise an info dialog is shown with an
     * empty title.
     */
    private void continueTrip() {
        if (getShowContinue()) {
            endTutorial();
        } else {
            showGeneralInfo("", getString(R.string.fragment_intro_profile_continue_text));
        }
    }

    private void showGeneralInfo(String title, String body) {
        GeneralInfoDialogFragment dialog = GeneralInfoDialogFragment.newInstance(title, body);
        // Sets this fragment as the dialog's target so the dialog can find the fragment that
        // opened it.
        dialog.setTargetFragment(IntroProfileFragment.this, 0);
        dialog.show(getFragmentManager(), DIALOG_GENERAL_INFO);
    }

    /**
     * Records completion with the start time, sets the member's email as the default in the bug
     * reporter, opens the trip screen and finishes this activity, and then clears the first-run
     * preference.
     */
    public void endTutorial() {
        try {
            mAnalytics.trackIntroComplete(mFirstOpened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cast throws ClassCastException if the current user object is not an LBMember.
        LBMember member = (LBMember) ParseUser.getCurrentUser();
        String email = member.getSafeEmail();
        Instabug instabug = Instabug.getInstance();
        instabug.setDefaultEmail(email);
        Intent intent = new Intent(getActivity(), TripActivity.class);
        // CLEAR_TOP removes any activities above an existing TripActivity in the task, so the trip
        // screen is on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
        getActivity().finish();

        // Runs after finish() has been requested; the activity is still attached at this point
        // because finishing happens later.
        Preferences pref = new Preferences(getActivity());
        pref.setFirstRun(false);
    }

    /**
     * Opens the airport list; its result comes back with CHANGE_AIRPORT_REQUEST_CODE.
     */
    private void showSelectAirport() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("startForResult", true);
        Intent intent = new Intent(getActivity(), AirportsActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, CHANGE_AIRPORT_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
    }

    private void showSelectItems() {

    }

    /**
     * Opens the credit screen using the shared request code.
     */
    private void showCredit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("startForResult", true);
        Intent intent = new Intent(getActivity(), CreditActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACCESS_METHODS_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK airport result whose airportId extra is present; -1 is the default
        // used to detect a missing id.
        if (requestCode == CHANGE_AIRPORT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle.getLong("airportId", -1) != -1) {
                    // The long extra is a local row id, while the user stores that row's objectId
                    // string. For example, row 42 puts its objectId into AirportId, which
                    // renderView later reads back by that string.
                    AirportModel airport = AirportModel.read(bundle.getLong("airportId", -1));
                    mProfileAirport.setText(airport.iata);

                    ParseUser user = ParseUser.getCurrentUser();
                    user.put("AirportId", airport.objectId);
                    // Unlike the name, the airport is saved right away instead of in onDestroy.
                    user.saveInBackground();

                }
            }
        }

        // Runs for every request code and result, so returning from any picker refreshes the
        // Continue state from the local counts.
        getShowContinue();
    }

    /**
     * Both answers and redraws: besides returning whether Continue may proceed, it sets the button
     * colour, the title and which layouts are shown, so callers use it for either purpose.
     */
    private boolean getShowContinue() {
        if (mRootView == null) {
            return false;
        }
        boolean showContinue = false;
        RobotoButton profileContinue = (RobotoButton) mRootView.findViewById(R.id.fragment_intro_profile_continue);
        CheckBox profileForBussiness = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_business);
        CheckBox profileBussiness = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_business_class);
        CheckBox profileMilitary = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_us_military_class);
        CheckBox profileNone = (CheckBox) mRootView.findViewById(R.id.fragment_intro_profile_none_of_above_class);
        RobotoTextView profileNoneText = (RobotoTextView) mRootView.findViewById(R.id.fragment_intro_profile_none_of_above_text);
        RobotoTextView profileDescription = (RobotoTextView) mRootView.findViewById(R.id.fragment_intro_profile_description);
        RobotoTextView profileTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_intro_profile_title);
        LinearLayout profileLinear01 = (LinearLayout) mRootView.findViewById(R.id.fragment_intro_profile_layout_01);
        LinearLayout profileLinear02 = (LinearLayout) mRootView.findViewById(R.id.fragment_intro_profile_layout_02);
        LinearLayout profileLinear03 = (LinearLayout) mRootView.findViewById(R.id.fragment_intro_profile_layout_03);

        // Counts of selected rows in the local database; each helper treats an SQLiteException as
        // zero.
        int eliteStatusInt = getEliteCount();
        int membershipInt = getMembershipCount();
        int cardsInt = getCreditCardCount();

        // Any one of seven sources is enough: elite statuses, memberships, cards, either business
        // box, the military box, or a positive credit amount.
        if (eliteStatusInt > 0) {
            showContinue = true;
        }
        if (membershipInt > 0) {
            showContinue = true;
        }
        if (cardsInt > 0) {
            showContinue = true;
        }
        if (profileForBussiness.isChecked()) {
            showContinue = true;
        }
        if (profileBussiness.isChecked()) {
            showContinue = true;
        }
        if (profileMilitary.isChecked()) {
            showContinue = true;
        }
        // Reads the last total stored by getCreditCount, which stays 0 until the first fetch
        // completes.
        if (mCreditAmount.floatValue() > 0) {
            showContinue = true;
        }
        // With a qualifying selection the button turns green and the "none of the above" option,
        // layout 02 and the description are hidden.
        if (showContinue) {
            profileContinue.setBackgroundResource(R.drawable.selector_btn_lounge_green);
            profileNone.setVisibility(View.INVISIBLE);
            profileNoneText.setVisibility(View.INVISIBLE);
            profileLinear02.setVisibility(View.GONE);
            profileDescription.setVisibility(View.GONE);

            profileLinear01.setVisibility(View.VISIBLE);
            profileLinear03.setVisibility(View.VISIBLE);
            profileTitle.setText(getString(R.string.fragment_intro_profile_title_normal));
        } else {
            profileContinue.setBackgroundResource(R.drawable.selector_btn_lounge_gray);
            profileNone.setVisibility(View.VISIBLE);
            profileNoneText.setVisibility(View.VISIBLE);
            profileLinear02.setVisibility(View.VISIBLE);
            // With nothing selected but "none of the above" ticked, layouts 01 and 03 are hidden,
            // the checked texts and description are shown, and the result becomes true. For
            // example, zero counts, zero credit and only this box ticked gives a green button and
            // true.
            if (profileNone.isChecked()) {
                profileLinear01.setVisibility(View.GONE);
                profileLinear03.setVisibility(View.GONE);
                profileNoneText.setText(getString(R.string.fragment_intro_profile_none_above_checked));
                profileTitle.setText(getString(R.string.fragment_intro_profile_title_checked));
                profileContinue.setBackgroundResource(R.drawable.selector_btn_lounge_green);
                profileDescription.setVisibility(View.VISIBLE);
                showContinue = true;
            } else {
                //make normal
                profileDescription.setVisibility(View.GONE);

                profileLinear01.setVisibility(View.VISIBLE);
                profileLinear03.setVisibility(View.VISIBLE);
                profileNoneText.setText(getString(R.string.fragment_intro_profile_none_above_normal));
                profileTitle.setText(getString(R.string.fragment_intro_profile_title_normal));
            }
        }

        return showContinue;

    }

    /**
     * Returns 0 when the selected-memberships query throws SQLiteException, so a database error
     * reads as nothing selected.
     */
    private int getMembershipCount() {
        int sizeMembership;

        try {
            sizeMembership = AccessItemModel.getSelectedMembershipsSize();
        } catch (SQLiteException sqlException) {
            sizeMembership = 0;
        }

        return sizeMembership;
    }

    /**
     * Same fallback for selected credit cards.
     */
    private int getCreditCardCount() {
        int sizeCredit;

        try {
            sizeCredit = AccessItemModel.getSelectedCreditCardsSize();
        } catch (SQLiteException sqlException) {
            sizeCredit = 0;
        }

        return sizeCredit;
    }

    /**
     * Same fallback for selected elite statuses.
     */
    private int getEliteCount() {
        int sizeElite;

        try {
            sizeElite = AccessItemModel.getSelectedEliteStatusSize();
        } catch (SQLiteException sqlException) {
            sizeElite = 0;
        }

        return sizeElite;
    }

    /**
     * Fetches the credit total asynchronously; only the callback that takes a Float alone stores
     * the result and schedules a redraw, and the other callbacks do nothing.
     */
    private void getCreditCount() {

        LBCredit lbCredit = new LBCredit(new LBCreditCallListener() {

            @Override
            public void LBCreditCompletation(Float results) {
                mCreditAmount = results;
                // The Handler binds to the looper of the thread that delivers the callback, so the
                // redraw is posted there and that thread must have a looper.
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        getShowContinue();
                    }
                });
            }

            @Override
            public void LBCreditCompletation(LBCredit result, Exception err) {

            }

            @Override
            public void LBCreditCompletation(ArrayList<LBCredit> results) {

            }

            @Override
            public void LBCreditCompletation(String resultName, Exception err) {

            }

            @Override
            public void LBCreditCompletation(Float results, ParseException err) {

            }
        });
        // Starts the fetch with a null type; the result arrives through the listener above, not as
        // a return value.
        lbCredit.totalCreditAmountWithType(null);

    }

}
