/*
 * Binds booking orders into rows of one booking layout, each showing lounge name, reservation date
 * and the lounge's airport IATA code. refill swaps in a new context and list and notifies the list
 * view. getView reuses any recycled view, because every row has the same layout. It resolves IATA
 * codes through mIataMap, a cache keyed by lounge id that is kept across refill calls.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentsBookingAdapter extends BaseAdapter {

    public List<LBBookingOrder> mBookingList;
    private Context mContext;
    /**
     * Filled only when an airport is found, so lounges without one are resolved again on every
     * bind.
     */
    private Map<String, String> mIataMap = new HashMap<>();

    public PaymentsBookingAdapter(Context context, List<LBBookingOrder> bookingList) {
        mContext = context;
        mBookingList = bookingList;
    }

    /**
     * Replaces both context and list, then calls notifyDataSetChanged so the list view asks again
     * for count and rows. The IATA cache is left as it is.
     */
    public void refill(Context context, List<LBBookingOrder> bookingList) {
        mContext = context;
        mBookingList = bookingList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBookingList != null ? mBookingList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mBookingList != null ? mBookingList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mBookingList != null ? mBookingList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater mInflater;
        ViewHolder viewHolder;

        // Only one layout is used, so any non-null recycled view already carries a ViewHolder in
        // its tag.
        if (v == null) {
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.fragment_payments_booking_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewIconName = (RobotoTextView)v.findViewById(R.id.fragment_payments_booking_icon_text);
            viewHolder.textViewName = (RobotoTextView)v.findViewById(R.id.fragment_payments_booking_name);
            viewHolder.textViewDescription = (RobotoTextView)v.findViewById(R.id.fragment_payments_booking_description);

            v.setTag(viewHolder);
        }

        LBBookingOrder bookingOrder = mBookingList.get(position);
        // The "data" entry is read into the order's data field on each bind, before the null check
        // below.
        bookingOrder.data = (Map)bookingOrder.get("data");

        viewHolder = (ViewHolder)v.getTag();

        // Cleared so a recycled row shows blanks rather than the previous booking's values when no
        // name or code is found.
        viewHolder.textViewIconName.setText("");
        viewHolder.textViewName.setText("");

        if (bookingOrder != null) {
            viewHolder.textViewName.setText((String)bookingOrder.data.get("loungeName"));
            viewHolder.textViewDescription.setText(bookingOrder.getReservationDate());
            String loungeId = (String)bookingOrder.data.get("loungeId");
            // A cached code skips getLounge and getAirport; a second booking at the same lounge id
            // reads the code stored by the first.
            if (mIataMap.containsKey(loungeId)) {
                viewHolder.textViewIconName.setText(mIataMap.get(loungeId));
            }
            else {
                LoungeModel lounge = bookingOrder.getLounge();
                if (lounge != null) {
                    AirportModel airport = lounge.getAirport();
                    if (airport != null) {
                        viewHolder.textViewIconName.setText(airport.iata);
                        mIataMap.put(loungeId, airport.iata);
                    }
                }
            }
        }

        return v;
    }

    static class ViewHolder {
        RobotoTextView textViewIconName;
        RobotoTextView textViewName;
        RobotoTextView textViewDescription;
    }
}
