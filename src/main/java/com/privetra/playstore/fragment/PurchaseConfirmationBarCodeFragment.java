/*
 * Shows a barcode image and its text centred on a white background, with the layout built in code
 * instead of inflated. newInstance copies the bitmap and text from a BarCode into fields.
 * onSaveInstanceState writes both to the bundle and onCreate reads them back, so a fragment the
 * framework re-creates still has them.
 */
package com.privetra.playstore.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.playstore.R;
import com.privetra.playstore.entity.BarCode;

public class PurchaseConfirmationBarCodeFragment extends Fragment {
    /**
     * Bundle keys for the bitmap and the text; the text is restored only when the bitmap key is
     * present.
     */
    private static final String KEY_CONTENT = "PurchaseConfirmationBarCodeFragment:ContentBitmap";
    private static final String KEY_TEXT = "PurchaseConfirmationBarCodeFragment:ContentText";

    private Bitmap mBitmap = null;
    private String mText = null;

    /**
     * The values are kept in fields, not in arguments, so only the saved-state bundle carries them
     * into a re-created instance.
     */
    public static PurchaseConfirmationBarCodeFragment newInstance(BarCode barcodeContents) {
        PurchaseConfirmationBarCodeFragment fragment = new PurchaseConfirmationBarCodeFragment();

        fragment.mBitmap = barcodeContents.bitmap;
        fragment.mText = barcodeContents.text;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bitmap is kept in saved state under KEY_CONTENT, the text under KEY_TEXT.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mBitmap = (Bitmap) savedInstanceState.getParcelable(KEY_CONTENT);
            mText = savedInstanceState.getString(KEY_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout innerLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        innerLayout.setLayoutParams(layoutParams);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, so on screen they vary with density.
        innerLayout.setPadding(20, 40, 20, 20);

        innerLayout.setBackgroundColor(Color.WHITE);

        // A null bitmap or null text leaves its view out, so the layout holds zero, one or two
        // children.
        if (mBitmap != null) {
            ImageView barcodeImageView = new ImageView(getActivity());
            barcodeImageView.setImageBitmap(mBitmap);

            innerLayout.addView(barcodeImageView);
        }

        if (mText != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BebasNeue Regular.otf");

            TextView contentTextView = new TextView(getActivity());
            contentTextView.setText(mText);
            contentTextView.setPadding(20, 20, 20, 20);
            contentTextView.setTextColor(Color.BLACK);
            contentTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentTextView.setGravity(Gravity.CENTER);

            // Text shorter than 13 characters uses the large size: 12 characters are large, 13 are
            // small. getDimension returns pixels, which is why the size unit is PX.
            if (mText.length() < 13) {
                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_purchase_confirmation_large));
            } else {
                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_purchase_confirmation_small));
            }

            contentTextView.setTypeface(typeface);

            innerLayout.addView(contentTextView);
        }


        return innerLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CONTENT, mBitmap);
        outState.putString(KEY_TEXT, mText);
    }
}
