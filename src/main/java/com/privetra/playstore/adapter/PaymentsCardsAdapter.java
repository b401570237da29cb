/*
 * Binds payment cards into list rows, using either the payments layout or, for PURCHASE, a layout
 * with a selection check mark. The layout is picked from mType when a row is first inflated, and
 * its ViewHolder is kept in the view tag. imageViewSelected is left null for PAYMENTS rows, which
 * turns off the check-mark step. Each bind resets the badge and description, then branches on card
 * id: the Google Pay id, -1, 0, and any other id as a saved card. refill replaces the list after
 * construction, which is how the context-only constructor gets its data.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.R;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.List;

public class PaymentsCardsAdapter extends BaseAdapter {

    /**
     * PAYMENTS rows can show the default badge on saved cards; PURCHASE rows add a check mark for
     * the selected card.
     */
    public enum PaymentsCardsAdapterType {
        PAYMENTS,
        PURCHASE,
    }

    public List<LBPaymentCard> mCardList;
    private List<Integer> mLoungePriceList;
    private PaymentsCardsAdapterType mType;
    private Context mContext;

    public PaymentsCardsAdapter(Context context, PaymentsCardsAdapterType type, List<LBPaymentCard> cardList) {
        mContext = context;
        mCardList = cardList;
        mType = type;
    }

    /**
     * Leaves mCardList and mType null. The count stays 0 until refill, and with mType null getView
     * inflates the purchase layout.
     */
    public PaymentsCardsAdapter(Context context) {
        mContext = context;
    }

    public void refill(Context context, List<LBPaymentCard> cardList) {
        mContext = context;
        mCardList = cardList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCardList != null ? mCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCardList != null ? mCardList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the card's own id, so the placeholder rows report -1 and 0.
        return mCardList != null ? mCardList.get(position).getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater mInflater;
        ViewHolder viewHolder;

        // A recycled view is reused as it is. mType is set only in the constructor, so every row
        // of one adapter has the same layout.
        if (v == null) {
            viewHolder = new ViewHolder();

            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (mType == PaymentsCardsAdapterType.PAYMENTS) {
                v = mInflater.inflate(R.layout.fragment_payments_cards_list_item, parent, false);
                viewHolder.imageViewSelected = null;
            }
            else {
                v = mInflater.inflate(R.layout.fragment_purchase_cards_list_item, parent, false);
                viewHolder.imageViewSelected = (ImageView)v.findViewById(R.id.fragment_purchase_cards_selected);
            }

            viewHolder.imageViewIcon = (ImageView)v.findViewById(R.id.fragment_payments_cards_icon);
            viewHolder.textViewName = (RobotoTextView)v.findViewById(R.id.fragment_payments_cards_name);
            viewHolder.textViewDescription = (RobotoTextView)v.findViewById(R.id.fragment_payments_cards_description);
            viewHolder.imageViewDefault = (ImageView) v.findViewById(R.id.fragment_payments_cards_default);

            v.setTag(viewHolder);
        }

        LBPaymentCard paymentCard = mCardList.get(position);

        viewHolder = (ViewHolder)v.getTag();

        if (paymentCard != null) {
            // Reset on every bind so a recycled row drops the previous card's badge and
            // description; the -1 and 0 rows keep both off.
            viewHolder.imageViewDefault.setVisibility(View.INVISIBLE);
            viewHolder.textViewDescription.setVisibility(View.GONE);
            // Only purchase rows have a check mark. Its visibility is set in both directions so a
            // recycled row doesn't keep the previous card's mark.
            if (viewHolder.imageViewSelected != null) {
                if (paymentCard.isSelected()) {
                    viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.imageViewSelected.setVisibility(View.INVISIBLE);
                }
            }

            // The Google Pay entry shows its Label as the description and gets the badge whenever
            // Google Pay is the default, in either mode.
            if (paymentCard.getId() == LBPaymentCard.CARD_ID_GOOGLE_PAY) {
                viewHolder.textViewName.setText(R.string.fragment_payments_google_pay);
                viewHolder.textViewDescription.setText(paymentCard.Label);
                viewHolder.textViewDescription.setVisibility(View.VISIBLE);
                viewHolder.imageViewIcon.setBackgroundResource(R.drawable.android_pay_logo_hrz_fc_white);

                if (AndroidPaySettings.getInstance().isDefault()) {
                    viewHolder.imageViewDefault.setVisibility(View.VISIBLE);
                }
            }
            // -1: "add credit" row
            else if (paymentCard.getId().longValue() == -1L) {
                viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_add_card);
                viewHolder.textViewName.setText(mContext.getString(R.string.fragment_payments_add_credit));
            }
            // 0: "add credit card" row
            else if (paymentCard.getId().longValue() == 0L) {
                viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_add_card);
                viewHolder.textViewName.setText(mContext.getString(R.string.fragment_payments_add_credit_card));
            }
            else {
                viewHolder.textViewName.setText("**** " + paymentCard.last4);
                viewHolder.textViewDescription.setText(paymentCard.Label);
                viewHolder.textViewDescription.setVisibility(View.VISIBLE);

                // Saved cards get the badge only in PAYMENTS mode and only while Google Pay is not
                // the default. The card's own flag is left unchanged here.
                if (paymentCard.defaultBoolean && mType == PaymentsCardsAdapterType.PAYMENTS && !AndroidPaySettings.getInstance().isDefault()) {
                    viewHolder.imageViewDefault.setVisibility(View.VISIBLE);
                }

                try {
                    // A null type throws NullPointerException from the switch and falls to the
                    // catch, which sets the generic icon and logs.
                    switch(paymentCard.type) {
                        case "Visa":
                            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_visa);
                            break;
                        case "American Express":
                            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_amex);
                            break;
                        case "MasterCard":
                            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_mastercard);
                            break;
                        case "Discover":
                            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_discover);
                            break;
                        case "JCB":
                            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_jcb);
                            break;
                        case "Diners Club":
                            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_dinerclub);
                            break;
                        default:
                            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_default);
                            break;
                    }
                }
                catch(Exception exception) {
                    viewHolder.imageViewIcon.setBackgroundResource(R.drawable.ic_default);
                    Logcat.e(exception.getMessage(), exception);
                }
            }
        }

        return v;
    }

    static class ViewHolder {
        ImageView imageViewIcon;
        RobotoTextView textViewName;
        RobotoTextView textViewDescription;
        ImageView imageViewDefault;
        ImageView imageViewSelected;
    }
}
