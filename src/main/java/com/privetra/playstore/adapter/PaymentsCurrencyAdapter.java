/*
 * Binds currencies into rows showing the currency name, its code as the description, and a check
 * mark on the selected one. All rows share one layout, so a recycled view is reused with its
 * tagged ViewHolder and only its values are rebound. The list is never copied, and this class
 * never calls notifyDataSetChanged.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.playstore.LBBooking.LBCurrency;
import com.privetra.playstore.R;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.List;

public class PaymentsCurrencyAdapter extends BaseAdapter {

    public List<LBCurrency> mCurrencyList;
    private Context mContext;

    public PaymentsCurrencyAdapter(Context context, List<LBCurrency> currencyList) {
        mContext = context;
        mCurrencyList = currencyList;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so getView, which indexes the list without a check, is not
        // reached.
        return mCurrencyList != null ? mCurrencyList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCurrencyList != null ? mCurrencyList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the currency's hashCode widened to long.
        return mCurrencyList != null ? mCurrencyList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater mInflater;
        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();

            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.fragment_purchase_currency_list_item, parent, false);

            viewHolder.textViewName = (RobotoTextView)v.findViewById(R.id.fragment_purchase_currency_name);
            viewHolder.textViewDescription = (RobotoTextView)v.findViewById(R.id.fragment_purchase_currency_description);
            viewHolder.imageViewSelected = (ImageView)v.findViewById(R.id.fragment_purchase_currency_selected);

            v.setTag(viewHolder);
        }

        LBCurrency currency = mCurrencyList.get(position);

        viewHolder = (ViewHolder)v.getTag();

        if (currency != null) {
            viewHolder.textViewName.setText(currency.currencyName);
            viewHolder.textViewDescription.setText(currency.currencyCode);
            // GONE rather than INVISIBLE, so an unselected row gives up the check mark's space.
            // Visibility is set both ways so a recycled row doesn't keep a stale mark.
            if (currency.isSelected()) {
                viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewSelected.setVisibility(View.GONE);
            }
        }

        return v;
    }

    static class ViewHolder {
        ImageView imageViewSelected;
        RobotoTextView textViewName;
        RobotoTextView textViewDescription;
    }
}
