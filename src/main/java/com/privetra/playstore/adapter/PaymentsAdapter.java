/*
 * Binds a mixed payments list of PaymentsItem entries into ListView rows: bookings, saved cards
 * with their placeholder rows, a Google Pay row, and plain label rows. getView switches on each
 * item's mItemType and inflates the layout for that type. It keeps the row's view holder in the
 * view tag, so a recycled view is reused only when its tag is the holder class that type needs.
 * Booking rows share mIataMap, a per-adapter cache from lounge id to airport IATA code that fills
 * as rows are bound. Card and Google Pay rows both read the AndroidPaySettings singleton to decide
 * where the default badge goes, and getCardCount scans the same list for real saved cards.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.R;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.PaymentsItem;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentsAdapter extends BaseAdapter {

    /**
     * The list is read on every call and is not copied. This class never calls
     * notifyDataSetChanged, so callers that change or replace the list have to notify the list
     * view themselves.
     */
    public List<PaymentsItem> mList;
    private Context mContext;
    /**
     * Cache from lounge id to IATA code for booking rows, kept for the adapter's lifetime. An
     * entry is added only after an airport was found, so lounges without one are looked up again
     * on every bind.
     */
    private Map<String, String> mIataMap = new HashMap<>();

    public PaymentsAdapter(Context context, List<PaymentsItem> dataList) {
        mContext = context;
        mList = dataList;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list view asks for no rows and never reaches getView,
        // which indexes mList without a null check.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so it is only as stable as PaymentsItem's
        // hashCode.
        return mList != null ? mList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater mInflater;
        ViewHolderCard viewHolderCard;
        ViewHolderBooking viewHolderBooking;
        ViewHolderLabel viewHolderLabel;

        // The inflater is fetched on every call, even when the recycled view is reused without
        // inflating.
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each case must leave v holding a view whose tag matches the holder it writes into,
        // because the next recycled view is tested by the class of its tag.
        switch (mList.get(position).mItemType) {
            case BOOKING:
                // A recycled view is reused only if it was built as a booking row. Card views,
                // label views and the null-tagged LABEL views fail the instanceof test, and a
                // fresh booking layout is inflated instead.
                if (v == null || (v != null && !(v.getTag() instanceof ViewHolderBooking))) {
                    v = mInflater.inflate(R.layout.fragment_payments_booking_list_item, parent, false);

                    viewHolderBooking = new ViewHolderBooking();
                    viewHolderBooking.textViewIconName = (RobotoTextView)v.findViewById(R.id.fragment_payments_booking_icon_text);
                    viewHolderBooking.textViewName = (RobotoTextView)v.findViewById(R.id.fragment_payments_booking_name);
                    viewHolderBooking.textViewDescription = (RobotoTextView)v.findViewById(R.id.fragment_payments_booking_description);

                    v.setTag(viewHolderBooking);
                }

                LBBookingOrder bookingOrder = mList.get(position).mBooking;

                viewHolderBooking = (ViewHolderBooking)v.getTag();

                // Icon and name are cleared first so a recycled row doesn't keep the previous
                // booking's text when the lookups below find nothing.
                viewHolderBooking.textViewIconName.setText("");
                viewHolderBooking.textViewName.setText("");

                if (bookingOrder != null) {
                    // The order's "data" entry is copied into its data field on every bind, and
                    // the lounge name and lounge id are then read from that map.
                    bookingOrder.data = (Map)bookingOrder.get("data");
                    viewHolderBooking.textViewName.setText((String)bookingOrder.data.get("loungeName"));
                    viewHolderBooking.textViewDescription.setText(bookingOrder.getReservationDate());
                    String loungeId = (String)bookingOrder.data.get("loungeId");
                    // Example: for two bookings at lounge "L1", the first bind calls
                    // getLounge().getAirport(), shows the code and stores it under "L1"; the
                    // second bind reads the code straight from mIataMap.
                    if (mIataMap.containsKey(loungeId)) {
                        viewHolderBooking.textViewIconName.setText(mIataMap.get(loungeId));
                    }
                    else {
                        LoungeModel lounge = bookingOrder.getLounge();
                        if (lounge != null) {
                            AirportModel airport = lounge.getAirport();
                            if (airport != null) {
                                viewHolderBooking.textViewIconName.setText(airport.iata);
                                mIataMap.put(loungeId, airport.iata);
                            }
                        }
                    }
                }

                break;
            case CARD:
                // Same reuse test as for booking rows, but against the card holder. GOOGLE_PAY
                // rows build the same holder and layout, so their recycled views pass it too.
                if (v == null || (v != null && !(v.getTag() instanceof ViewHolderCard))) {
                    v = mInflater.inflate(R.layout.fragment_payments_cards_list_item, parent, false);

                    viewHolderCard = new ViewHolderCard();
                    viewHolderCard.imageViewIcon = (ImageView)v.findViewById(R.id.fragment_payments_cards_icon);
                    viewHolderCard.textViewName = (RobotoTextView)v.findViewById(R.id.fragment_payments_cards_name);
                    viewHolderCard.textViewDescription = (RobotoTextView)v.findViewById(R.id.fragment_payments_cards_description);
                    viewHolderCard.imageViewDefault = (ImageView) v.findViewById(R.id.fragment_payments_cards_default);

                    v.setTag(viewHolderCard);
                }

                LBPaymentCard paymentCard = mList.get(position).mCard;

                viewHolderCard = (ViewHolderCard)v.getTag();

                if (paymentCard != null) {
                    // The badge is hidden and the description collapsed up front, so only the
                    // branches below that need them turn them back on; the -1 and 0 rows keep both
                    // off.
                    viewHolderCard.imageViewDefault.setVisibility(View.INVISIBLE);
                    viewHolderCard.textViewDescription.setVisibility(View.GONE);

                    // -2: "no payment method" label row
                    if (paymentCard.getId().longValue() == -2L) {
                        // At this point v always carries the ViewHolderCard tag set above, so this
                        // test is true and a new label layout is inflated and returned in place of
                        // the card row.
                        if (v == null || (v != null && !(v.getTag() instanceof ViewHolderLabel))) {
                            v = mInflater.inflate(R.layout.fragment_payments_label_text_item, parent, false);

                            viewHolderLabel = new ViewHolderLabel();
                            viewHolderLabel.textViewLabel = (RobotoTextView)v.findViewById(R.id.fragment_payments_label_text_item_text);

                            v.setTag(viewHolderLabel);
                        }

                        viewHolderLabel = (ViewHolderLabel)v.getTag();
                        viewHolderLabel.textViewLabel.setText(mContext.getString(R.string.fragment_payments_no_payment_method));
                    }
                    // -3: "no booking history" label row
                    else if (paymentCard.getId().longValue() == -3L) {
                        // As with the -2 row, v's tag is the card holder here, so the label layout
                        // is inflated anew.
                        if (v == null || (v != null && !(v.getTag() instanceof ViewHolderLabel))) {
                            v = mInflater.inflate(R.layout.fragment_payments_label_text_item, parent, false);

                            viewHolderLabel = new ViewHolderLabel();
                            viewHolderLabel.textViewLabel = (RobotoTextView)v.findViewById(R.id.fragment_payments_label_text_item_text);

                            v.setTag(viewHolderLabel);
                        }

                        viewHolderLabel = (ViewHolderLabel)v.getTag();
                        viewHolderLabel.textViewLabel.setText(mContext.getString(R.string.fragment_payments_no_booking_history));
                    }
                    // -1: "add credit" row
                    else if (paymentCard.getId().longValue() == -1L) {
                        viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_add_card);
                        viewHolderCard.textViewName.setText(mContext.getString(R.string.fragment_payments_add_credit));
                    }
                    // 0: "add credit card" row
                    else if (paymentCard.getId().longValue() == 0L) {
                        viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_add_card);
                        viewHolderCard.textViewName.setText(mContext.getString(R.string.fragment_payments_add_credit_card));
                    }
                    else {
                        // Saved cards are masked down to their last four: last4 "4242" gives "****
                        // 4242".
                        viewHolderCard.textViewName.setText("**** " + paymentCard.last4);
                        viewHolderCard.textViewDescription.setText(paymentCard.Label);
                        viewHolderCard.textViewDescription.setVisibility(View.VISIBLE);

                        // A card's own default badge shows only while Google Pay is not the
                        // default. If both are set, setDefault(false) is called on the card and
                        // its badge stays hidden, leaving the badge to the Google Pay row.
                        if (paymentCard.defaultBoolean && !AndroidPaySettings.getInstance().isDefault()) {
                            viewHolderCard.imageViewDefault.setVisibility(View.VISIBLE);
                        }
                        else if (paymentCard.defaultBoolean && AndroidPaySettings.getInstance().isDefault()) {
                            paymentCard.setDefault(false);
                        }

                        try {
                            // A switch on a null String throws NullPointerException, so a card
                            // with no type lands in the catch and gets the generic icon. Unknown
                            // type names reach the same icon through default.
                            switch(paymentCard.type) {
                                case "Visa":
                                    viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_visa);
                                    break;
                                case "American Express":
                                    viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_amex);
                                    break;
                                case "MasterCard":
                                    viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_mastercard);
                                    break;
                                case "Discover":
                                    viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_discover);
                                    break;
                                case "JCB":
                                    viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_jcb);
                                    break;
                                case "Diners Club":
                                    viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_dinerclub);
                                    break;
                                default:
                                    viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_default);
                                    break;
                            }
                        }
                        catch (Exception exception) {
                            viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.ic_default);
                            Logcat.e(exception.getMessage(), exception);
                        }
                    }
                }
                break;

            case GOOGLE_PAY:
                // The Google Pay row reuses the card layout and holder, so it shares recycled
                // views with CARD rows.
                if (v == null || (v != null && !(v.getTag() instanceof ViewHolderCard))) {
                    v = mInflater.inflate(R.layout.fragment_payments_cards_list_item, parent, false);

                    viewHolderCard = new ViewHolderCard();
                    viewHolderCard.imageViewIcon = (ImageView)v.findViewById(R.id.fragment_payments_cards_icon);
                    viewHolderCard.textViewName = (RobotoTextView)v.findViewById(R.id.fragment_payments_cards_name);
                    viewHolderCard.textViewDescription = (RobotoTextView)v.findViewById(R.id.fragment_payments_cards_description);
                    viewHolderCard.imageViewDefault = (ImageView) v.findViewById(R.id.fragment_payments_cards_default);

                    v.setTag(viewHolderCard);
                }

                viewHolderCard = (ViewHolderCard)v.getTag();

                // Set on every bind, as a reused card row keeps its badge and description.
                if (AndroidPaySettings.getInstance().isDefault()) {
                    viewHolderCard.imageViewDefault.setVisibility(View.VISIBLE);
                } else {
                    viewHolderCard.imageViewDefault.setVisibility(View.INVISIBLE);
                }
                viewHolderCard.textViewDescription.setVisibility(View.GONE);

                viewHolderCard.textViewName.setText(mContext.getString(R.string.fragment_payments_google_pay));
                viewHolderCard.imageViewIcon.setBackgroundResource(R.drawable.android_pay_logo_hrz_fc_white);
                break;
            case LABEL:
                // Label rows never reuse convertView. The null tag makes every later reuse test
                // fail, so this view is never rebound as a typed row.
                v = mInflater.inflate(R.layout.fragment_payments_label_item, parent, false);
                v.setTag(null);
                break;
            // Any other type returns convertView exactly as it was passed in.
            default:
                break;
        }

        return v;
    }

    /**
     * Counts CARD items whose card id is above 0, which leaves out the -3, -2, -1 and 0
     * placeholder rows. Example: CARD id 0, CARD id 12, GOOGLE_PAY, CARD id 7 gives 2.
     */
    public int getCardCount() {
        int count = 0;
        if (mList != null) {
            for (int index = 0; index < mList.size(); index++) {
                if (mList.get(index).mItemType == PaymentsItem.PaymentsItemType.CARD &&
                        mList.get(index).mCard.getId() > 0) {
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * Holder for booking rows; textViewIconName shows the airport IATA code.
     */
    static class ViewHolderBooking {
        RobotoTextView textViewIconName;
        RobotoTextView textViewName;
        RobotoTextView textViewDescription;
    }

    /**
     * Holder shared by CARD and GOOGLE_PAY rows; imageViewDefault is the default-payment badge.
     */
    static class ViewHolderCard {
        ImageView imageViewIcon;
        RobotoTextView textViewName;
        RobotoTextView textViewDescription;
        ImageView imageViewDefault;
    }

    /**
     * Holder for the -2 and -3 message rows, which show a single text.
     */
    static class ViewHolderLabel {
        RobotoTextView textViewLabel;
    }
}
