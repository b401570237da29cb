/*
 * Shows a completed lounge booking as a receipt with a swipeable set of barcode images, and keeps
 * the window at full brightness while the fragment is active. onCreate reads the caller's flags
 * and ids from the activity intent, records the window brightness and then forces it to 1.0;
 * onPause restores the recorded value and onResume forces full brightness again. loadData starts
 * one or two asynchronous lookups, by transaction id through LBBookingEngine and by object id
 * through a Parse query. Each successful lookup stores mCurrentBookingOrder, calls renderView and
 * shows the content container, and a failure shows the empty container. renderView fills the text
 * views and turns each confirmation code into a bitmap through generateBarCode, then hands the
 * list to a pager adapter. mViewState records which of the four containers the show methods last
 * made visible.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privetra.playstore.LBBooking.LBBookingEngine;
import com.privetra.playstore.LBBooking.LBBookingEngineCallListener;
import com.privetra.playstore.LBBooking.LBBookingLounge;
import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBConfirmationCode;
import com.privetra.playstore.LBBooking.LBMember;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.LBBooking.LBTransaction;
import com.privetra.playstore.R;
import com.privetra.playstore.adapter.PurchaseConfirmationAdapter;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.entity.BarCode;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.ViewState;
import com.privetra.playstore.widget.RobotoTextView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment that displays the confirmation information for a booking.
 *
 * The Booking has been verified, and it appears as a receipt for the transaction that has
 * been completed. Access to the lounge can be gained with the Booking using the codes that
 * are generated within the Booking Order.
 *
 * @see Fragment
 * @see ViewState
 */
public class PurchaseConfirmationFragment extends TaskFragment {

    /* ****************************************************************************************** */
    /* *  Member Variables                                                                      * */
    /* ****************************************************************************************** */

    private View mRootView;

    /**
     * When true, pressing home hands RESULT_OK with an empty intent back to the calling activity
     * before finishing.
     */
    private boolean mStartForResult;

    /**
     * Set only by the show methods, and only while a root view exists; stays null until one of
     * them has run with a view.
     */
    private ViewState mViewState = null;

    /**
     * Set from the intent extras; when non-null, loadData confirms the booking through
     * LBBookingEngine.
     */
    private String mTransactionId = null;

    /**
     * Set from the intent extras; when non-null, loadData fetches the booking order from Parse by
     * this id.
     */
    private String mBookingOrderObjectId = null;

    private CirclePageIndicator mIndicator = null;

    private ViewPager mPager = null;

    private PurchaseConfirmationAdapter mAdapter = null;

    private RobotoTextView mLabelTextView = null;

    /**
     * Written by whichever loader callback succeeds, then read by renderView, so it must be
     * assigned before renderView runs.
     */
    private LBBookingOrder mCurrentBookingOrder = null;

    /**
     * The window brightness captured in onCreate before it is forced to 1.0. It is null only until
     * onCreate reaches that point, which the null checks in onResume and onPause rely on.
     */
    private Float mDefaultBrightness = null;

    /* ****************************************************************************************** */
    /* *  Fragment Lifecycle Methods                                                            * */
    /* ****************************************************************************************** */

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed so onOptionsItemSelected receives the home (up) item.
        this.setHasOptionsMenu(true);

        // A retained fragment keeps its fields, including the loaded booking order and the
        // captured brightness, across configuration changes such as rotation.
        this.setRetainInstance(true);

        // Registering the subclasses makes Parse return LBBookingOrder and LBMember instances. The
        // typed query in loadData and the LBMember cast in renderView depend on this.
        ParseObject.registerSubclass(LBPaymentCard.class);
        ParseObject.registerSubclass(LBBookingOrder.class);
        ParseObject.registerSubclass(LBTransaction.class);
        ParseObject.registerSubclass(LBMember.class);

        //
        // Get data from saved instance state (Rotate device case)
        //

        if (savedInstanceState != null) {

            handleSavedInstanceState(savedInstanceState);
        }

        //
        // Get data from intent bundle
        //

        Bundle bundle = this.getActivity().getIntent().getExtras();

        if (bundle != null) {

            handleExtras(bundle);
        }

        // The brightness is captured before setBrightness runs, so onPause can put back the
        // window's own value (including the platform's negative "no override" value) rather than
        // 1.0.
        WindowManager.LayoutParams layout = this.getActivity().getWindow().getAttributes();
        mDefaultBrightness = layout.screenBrightness;

        setBrightness(1.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.mRootView = inflater.inflate(R.layout.fragment_purchase_confirmation, container, false);

        // Kept for the page listener in renderView, which rewrites this label with the current
        // code position.
        this.mLabelTextView = (RobotoTextView) this.mRootView.findViewById(R.id.fragment_purchase_lounge_title);

        return this.mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        showProgress();

        // Both lookups finish later on callbacks, so the state switch below only decides what is
        // shown until a callback calls showContent or showEmpty.
        loadData();
        
        // A null or OFFLINE state falls through to content. Because showProgress has just run with
        // a root view present, the state is normally PROGRESS here, and the progress container
        // stays up until a callback replaces it.
        if (this.mViewState != null && (this.mViewState != ViewState.OFFLINE)) {

            if (this.mViewState == ViewState.CONTENT) {

                showContent();

            } else if (this.mViewState == ViewState.PROGRESS) {

                showProgress();

            } else if (this.mViewState == ViewState.EMPTY) {

                showEmpty();
            }

        } else {

            showContent();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Full brightness is forced again on every resume, because onPause put the captured value
        // back.
        if (mDefaultBrightness != null) {

            setBrightness(1.0f);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Puts back the brightness captured in onCreate whenever the fragment leaves the
        // foreground.
        if (mDefaultBrightness != null) {

            setBrightness(mDefaultBrightness);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // With the root view cleared, the show methods and renderView do nothing if a loader
        // callback arrives after the view is gone.
        this.mRootView = null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        this.setUserVisibleHint(true);
    }

    /* ****************************************************************************************** */
    /* *  MenuItem Methods                                                                      * */
    /* ****************************************************************************************** */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Only a caller that started this screen for a result gets RESULT_OK; otherwise
                // the activity just finishes.
                if (mStartForResult) {

                    Intent returnIntent = new Intent();
                    this.getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }

                this.getActivity().finish();
                // Called right after finish so the closing uses the push-right animation instead
                // of the default one.
                this.getActivity().overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /* ****************************************************************************************** */
    /* *  Vars from Saved Instance State                                                        * */
    /* ****************************************************************************************** */

    private void handleSavedInstanceState(Bundle savedInstanceState) {
    }

    /* ****************************************************************************************** */
    /* *  Vars from Intents, Arguments or Data Restore                                          * */
    /* ****************************************************************************************** */

    private void handleExtras(Bundle bundle) {

        // Defaults to false when the extra is absent.
        mStartForResult = bundle.getBoolean("startForResult", false);

        // containsKey leaves the id null when the extra is missing, and loadData uses that null to
        // skip the matching lookup.
        if (bundle.containsKey("transactionId")) {

            mTransactionId = bundle.getString("transactionId");
        }

        if (bundle.containsKey("bookingOrderObjectId")) {

            mBookingOrderObjectId = bundle.getString("bookingOrderObjectId");
        }
    }

    /* ****************************************************************************************** */
    /* *  Data Loading & Parsing                                                                * */
    /* ****************************************************************************************** */

    private void loadData() {

        showProgress();

        // The two lookups are independent. If both ids are present, both run, and whichever
        // callback completes last decides the booking order shown.
        if (mTransactionId != null) {

            // Every completion variant except the booking-order one is treated as a failure and
            // shows the empty state; the booking-order one does so when it carries an error.
            LBBookingEngineCallListener listener = new LBBookingEngineCallListener() {

                @Override
                public void completion(String code, Exception e) {

                    Logcat.e(e.getMessage(), e);

                    showEmpty();
                }

                @Override
                public void completion(LBBookingLounge lounge, Exception e) {

                    Logcat.e(e.getMessage(), e);

                    showEmpty();
                }

                @Override
                public void completion(List<LBBookingLounge> lounge, Exception e) {

                    Logcat.e(e.getMessage(), e);

                    showEmpty();
                }

                @Override
                public void completion(Boolean result, Exception e) {

                    Logcat.e(e.getMessage(), e);

                    showEmpty();
                }

                @Override
                public void completion(LBBookingOrder bookingOrder, Exception e) {

                    // On an error the previous booking order, if any, is kept and only the empty
                    // container is shown.
                    if (e != null) {

                        showEmpty();

                        return;
                    }

                    mCurrentBookingOrder = bookingOrder;

                    renderView();

                    showContent();
                }
            };

            // The engine reports its result through the listener above; for confirmBooking the
            // booking-order completion stores and renders the order.
            LBBookingEngine lbBookingEngine = new LBBookingEngine(listener);

            if (mTransactionId != null) {

                lbBookingEngine.confirmBooking(mTransactionId);
            }
        }

        // Here the order is fetched from Parse by object id instead of being confirmed through the
        // engine.
        if (mBookingOrderObjectId != null) {

            // The query is built by class name; the subclass registration in onCreate lets the
            // callback receive an LBBookingOrder.
            ParseQuery<LBBookingOrder> query = ParseQuery.getQuery("LBBookingOrder");

            // Start an asynchronous query for the booking order
            query.getInBackground(mBookingOrderObjectId, new GetCallback<LBBookingOrder>() {

                @Override
                public void done(LBBookingOrder bookingOrder, ParseException e) {

                    if (e == null) {

                        // The raw "data" and "confirmationId" values are copied into the order's
                        // public fields before renderView reads the order.
                        Map<String, Object> data = (Map<String, Object>) bookingOrder.get("data");
                        bookingOrder.data = data;

                        String code = (String) bookingOrder.get("confirmationId");
                        bookingOrder.confirmationId = code;

                        mCurrentBookingOrder = bookingOrder;

                        renderView();

                        showContent();

                    } else {

                        // Any ParseException, including a missing object, ends in the empty state.
                        showEmpty();
                    }
                }
            });
        }
    }

    /**
     * Makes the content container the only visible one of the four. Without a root view nothing
     * changes, and mViewState is not updated either.
     */
    private void showContent() {

        if (this.mRootView != null) {

            FrameLayout containerContent = (FrameLayout) this.mRootView.findViewById(R.id.container_content);
            FrameLayout containerProgress = (FrameLayout) this.mRootView.findViewById(R.id.container_progress);
            FrameLayout containerOffline = (FrameLayout) this.mRootView.findViewById(R.id.container_offline);
            FrameLayout containerEmpty = (FrameLayout) this.mRootView.findViewById(R.id.container_empty);

            containerContent.setVisibility(View.VISIBLE);
            containerProgress.setVisibility(View.GONE);
            containerOffline.setVisibility(View.GONE);
            containerEmpty.setVisibility(View.GONE);

            this.mViewState = ViewState.CONTENT;
        }
    }

    /**
     * Same pattern as showContent, but only the progress container stays visible.
     */
    private void showProgress() {

        if (this.mRootView != null) {

            FrameLayout containerContent = (FrameLayout) this.mRootView.findViewById(R.id.container_content);
            FrameLayout containerProgress = (FrameLayout) this.mRootView.findViewById(R.id.container_progress);
            FrameLayout containerOffline = (FrameLayout) this.mRootView.findViewById(R.id.container_offline);
            FrameLayout containerEmpty = (FrameLayout) this.mRootView.findViewById(R.id.container_empty);

            containerContent.setVisibility(View.GONE);
            containerProgress.setVisibility(View.VISIBLE);
            containerOffline.setVisibility(View.GONE);
            containerEmpty.setVisibility(View.GONE);

            this.mViewState = ViewState.PROGRESS;
        }
    }

    /**
     * Same pattern as showContent, but only the empty container stays visible.
     */
    private void showEmpty() {

        if (this.mRootView != null) {

            FrameLayout containerContent = (FrameLayout) this.mRootView.findViewById(R.id.container_content);
            FrameLayout containerProgress = (FrameLayout) this.mRootView.findViewById(R.id.container_progress);
            FrameLayout containerOffline = (FrameLayout) this.mRootView.findViewById(R.id.container_offline);
            FrameLayout containerEmpty = (FrameLayout) this.mRootView.findViewById(R.id.container_empty);

            containerContent.setVisibility(View.GONE);
            containerProgress.setVisibility(View.GONE);
            containerOffline.setVisibility(View.GONE);
            containerEmpty.setVisibility(View.VISIBLE);

            this.mViewState = ViewState.EMPTY;
        }
    }

    /* ****************************************************************************************** */
    /* *  RenderView                                                                            * */
    /* ****************************************************************************************** */

    public void renderView() {

        // Without a root view, a late callback renders nothing; the order stays in
        // mCurrentBookingOrder.
        if (this.mRootView != null) {

            mIndicator = (CirclePageIndicator) this.mRootView.findViewById(R.id.fragment_purchase_code_indicator);
            mPager = (ViewPager) this.mRootView.findViewById(R.id.fragment_purchase_code_carousel);

            RobotoTextView loungeName = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_confirmation_lounge_name);
            RobotoTextView loungeDescription = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_confirmation_lounge_description);
            RobotoTextView loungeUser = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_confirmation_user_name);
            RobotoTextView loungeItem = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_confirmation_item);
            RobotoTextView loungeLocation = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_confirmation_location);

            if (mCurrentBookingOrder != null) {

                LoungeModel loungeModel = mCurrentBookingOrder.getLounge();

                // When the order has no lounge, the name, terminal and directions views keep
                // whatever text the layout gave them.
                if (loungeModel != null) {

                    loungeName.setText(loungeModel.name);
                    loungeDescription.setText(loungeModel.terminal);

                    loungeLocation.setText(loungeModel.terminalDirections);
                }

                loungeItem.setText(mCurrentBookingOrder.getBookingDescription());

                try {

                    // The current Parse user is cast to LBMember. Any exception from the cast or
                    // from building the text is logged, and the user line is left unchanged.
                    loungeUser.setText(mCurrentBookingOrder.getEntrantsDescription((LBMember) ParseUser.getCurrentUser()));

                } catch (Exception e) {

                    Logcat.e(e.getMessage(), e);
                }

                // Builds one BarCode per confirmation code, in the order getConfirmationCodes
                // returns them. The text is always the raw data, even when no bitmap could be
                // made.
                List<BarCode> barCodeList = new ArrayList<BarCode>();

                List<LBConfirmationCode> confirmationCodes = mCurrentBookingOrder.getConfirmationCodes();

                for (LBConfirmationCode code : confirmationCodes) {

                    LBConfirmationCode.LBBookingConfirmationType type = code.confirmationType;

                    String data = code.confirmationData;

                    // May return null for an unknown format or a failed encode; the entry is still
                    // added to the list with its text.
                    Bitmap bitmap = this.generateBarCode(type, data);

                    BarCode barCode = new BarCode();
                    barCode.bitmap = bitmap;
                    barCode.text = data;

                    barCodeList.add(barCode);
                }

                // A new adapter is built on every render, using the fragment's own fragment
                // manager.
                mAdapter = new PurchaseConfirmationAdapter(getFragmentManager(), barCodeList);

                mPager.setAdapter(mAdapter);

                // The indicator is bound only after the pager has its adapter.
                mIndicator.setViewPager(mPager);

                // The listener is set on the indicator, which forwards the pager's page events to
                // it.
                mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        // Formats the label with the 1-based page and the total; for example,
                        // position 0 of three codes passes 1 and 3. The label only changes once a
                        // scroll event fires.
                        String message = String.format(PurchaseConfirmationFragment.this.getString(R.string.fragment_purchase_confirmation_label), position + 1, mAdapter.getCount());
                        mLabelTextView.setText(message);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }
                });
            }
        }
    }

    /**
     * Renders the confirmation data as a barcode image in the format matching the confirmation type.
     *
     * @param type the confirmation type that selects the barcode format
     * @param data the text to encode
     * @return the barcode bitmap, or null if no format matches or encoding fails
     */
    public Bitmap generateBarCode(LBConfirmationCode.LBBookingConfirmationType type, String data) {

        Bitmap bitmap = null;

        // The resource dimensions are converted to whole pixels and used as the requested barcode
        // size for every format.
        int barWidth = this.getResources().getDimensionPixelSize(R.dimen.fragment_purchase_confirmation_bar_width);
        int barHeight = this.getResources().getDimensionPixelSize(R.dimen.fragment_purchase_confirmation_bar_height);

        // A type with no matching format skips encoding, and the method returns null.
        BarcodeFormat barcodeFormat = LBConfirmationCode.getBarcodeFormatFromConfirmationType(type);

        if (barcodeFormat != null) {

            // Data Matrix goes through createBitmapForDataMatrix, which scales each module by a
            // whole-pixel factor to fit the requested box.
            if (barcodeFormat.equals(BarcodeFormat.DATA_MATRIX)) {

                DataMatrixWriter dataMatrixWriter = new DataMatrixWriter();

                try {

                    BitMatrix         bm = dataMatrixWriter.encode(data, barcodeFormat, barWidth, barHeight);
                    bitmap = createBitmapForDataMatrix(bm, barWidth, barHeight);

                } catch (Exception e) {

                    Logcat.e(e.getMessage(), e);
                }

            } else if (barcodeFormat.equals(BarcodeFormat.QR_CODE)) {

                QRCodeWriter qrCodeWriter = new QRCodeWriter();

                try {

                    BitMatrix bm = qrCodeWriter.encode(data, barcodeFormat, barWidth, barHeight);
                    // The QR matrix is copied one pixel at a time over the requested width and
                    // height: set bits become black, the rest white.
                    bitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);

                    for (int i = 0;i < barWidth; i++) {
                        //width
                        for (int j = 0;j < barHeight; j++) {
                            //height
                            bitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK: Color.WHITE);
                        }
                    }

                } catch (WriterException e) {

                    Logcat.e(e.getMessage(), e);

                }

            } else {

                // Every format other than Data Matrix and QR is encoded with Code128Writer and
                // copied pixel by pixel in the same way as QR.
                Writer codeWriter = new Code128Writer();

                try{

                    BitMatrix         bm         = codeWriter.encode(data, barcodeFormat, barWidth, barHeight);
                    bitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);

                    for (int i = 0;i < barWidth; i++) {
                        //width
                        for (int j = 0;j < barHeight; j++) {
                            //height
                            bitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK: Color.WHITE );
                        }
                    }

                } catch (WriterException e) {

                    Logcat.e(e.getMessage(), e);
                }
            }
        }

        // Null when the format is unknown or the writer threw.
        return bitmap;
    }

    /**
     * The attributes must be written back with setAttributes; changing the returned LayoutParams
     * alone does not alter the window. A value of 1.0 means full brightness.
     */
    private void setBrightness(float brightness) {

        //get the current window attributes
        WindowManager.LayoutParams layoutpars = getActivity().getWindow().getAttributes();
        layoutpars.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(layoutpars);
    }

    /**
     * Scales each module by the largest whole factor that fits both dimensions. For an 18x18
     * matrix in a 200x150 box, 200/18 is 11 and 150/18 is 8, so the factor is 8 and a 144x144
     * image fills the top-left. The rest of the array stays 0, which is transparent in ARGB_8888,
     * and a matrix larger than the box gives a factor of 0 and an entirely transparent bitmap.
     */
    private Bitmap createBitmapForDataMatrix(BitMatrix bitMatrix, int requestedWidth, int requestedHeight) {

        final int BLACK = 0xFF000000;
        final int WHITE = 0xFFFFFFFF;

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();

        int pixelsize = requestedWidth / width;
        if (pixelsize > requestedHeight / height) {

            pixelsize = requestedHeight / height;
        }

        int[] pixels = new int[requestedWidth * requestedHeight];

        for (int y = 0; y < height; y++) {

            // The start index of module row y is y times the factor times the bitmap row length;
            // for y = 2, factor 8 and width 200, that is 3200.
            int offset = y * requestedWidth * pixelsize;

            // Writes the same module row factor times, moving offset down one bitmap row each
            // time.
            for (int pixelsizeHeight = 0; pixelsizeHeight < pixelsize; pixelsizeHeight++, offset += requestedWidth) {

                for (int x = 0; x < width; x++) {
                    final int color = bitMatrix.get(x, y) ? BLACK : WHITE;
                    for (int pixelsizeWidth = 0; pixelsizeWidth < pixelsize; pixelsizeWidth++) {
                        // Each module becomes a run of factor pixels that starts at x times the
                        // factor within the current bitmap row.
                        pixels[offset + x * pixelsize + pixelsizeWidth] = color;
                    }
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
        // The stride equals requestedWidth, matching how the offsets above were computed.
        bitmap.setPixels(pixels, 0, requestedWidth, 0, 0, requestedWidth, requestedHeight);

        return bitmap;
    }
}
