/*
 * Builds the rows of a lounge list, pairing each LoungeModel with the LoungePrice at the same
 * position to choose what the row's price area shows: a free badge, an info or not-accessible
 * icon, an amount with currency, or a buy button for lounges with a bookingLoungeId. For bookable
 * lounges the price is fetched through LBBookingEngine from a background task, cached in
 * mItemPriceList by bookingLoungeId, and written into the row's views when the engine calls back.
 * Later draws read that cache. Buy taps reach the LoungeListListener as onBuyClick or onNoItem.
 */
package com.privetra.playstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.playstore.LBBooking.LBBookingEngine;
import com.privetra.playstore.LBBooking.LBBookingEngineCallListener;
import com.privetra.playstore.LBBooking.LBBookingLounge;
import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBInventoryItem;
import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.entity.BuyItem;
import com.privetra.playstore.entity.CurrentTrip;
import com.privetra.playstore.entity.LoungePrice;
import com.privetra.playstore.listener.LoungeListListener;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoungeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LoungeModel> mLoungeList;
    /**
     * Parallel to mLoungeList: the price at index i belongs to the lounge at index i. The
     * two-argument constructor leaves it null until refill supplies it.
     */
    private List<LoungePrice> mLoungePriceList;
    private LoungeListListener mListener;
    private CurrentTrip mCurrentTrip;
    /**
     * Fetched booking prices keyed by bookingLoungeId. A key mapped to null means the lookup found
     * no inventory, which differs from a missing key, meaning no lookup has finished yet.
     */
    private Map<String, String> mItemPriceList;

    /**
     * Views of one row, plus the bookingLoungeId, which is set only when the row was bound to a
     * bookable lounge.
     */
    static class ViewHolder {
        TextView textViewName;
        TextView textViewLoc;
        TextView textViewPrice;
        TextView textViewCurrency;
        TextView textViewPrice2;
        RobotoTextView textViewBuy;
        LinearLayout linearLayoutInfo;
        LinearLayout linearLayoutBuy;
        LinearLayout linearLayoutImage;
        ImageView imageViewLbcorner;
        String bookingLoungeId;
    }

    public LoungeListAdapter(Context context, LoungeListListener listener) {
        mItemPriceList = new HashMap<String, String>();
        mContext = context;
        mListener = listener;
        mLoungeList = new ArrayList<>();
        // The context must be an Activity whose application is a PriveTraApplication, or these
        // casts throw ClassCastException.
        mCurrentTrip = ((PriveTraApplication) ((Activity) mContext).getApplication()).getCurrentTrip();
    }

    /**
     * Takes both lists by reference; they must have the same length and order, since getView
     * indexes both with one position.
     */
    public LoungeListAdapter(Context context, List<LoungeModel> loungeList, List<LoungePrice> loungePriceList, LoungeListListener listener) {
        mItemPriceList = new HashMap<String, String>();
        mContext = context;
        mLoungeList = loungeList;
        mLoungePriceList = loungePriceList;
        mListener = listener;
        mCurrentTrip = ((PriveTraApplication) ((Activity) mContext).getApplication()).getCurrentTrip();
    }

    @Override
    public int getCount() {
        return mLoungeList != null ? mLoungeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mLoungeList != null ? mLoungeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mLoungeList != null ? mLoungeList.get(position).getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row that once showed a bookable lounge is dropped and a new one inflated.
        // loadItems writes into the exact views it was handed whenever its callback arrives, so
        // reusing such a row could let a late price land on another lounge drawn into it.
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.bookingLoungeId != null) {
                view = null;
            }
        }

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_lounge_list_item, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.textViewCurrency = (TextView) view.findViewById(R.id.fragment_lounge_list_item_price_currency);
            holder.textViewPrice = (TextView) view.findViewById(R.id.fragment_lounge_list_item_price);
            holder.textViewPrice2 = (TextView) view.findViewById(R.id.fragment_lounge_list_item_price_2);
            holder.textViewName = (TextView) view.findViewById(R.id.fragment_lounge_list_item_name);
            holder.textViewLoc = (TextView) view.findViewById(R.id.fragment_lounge_list_item_loc);
            holder.linearLayoutInfo = (LinearLayout) view.findViewById(R.id.fragment_lounge_list_linear_layout_info);
            holder.linearLayoutBuy = (LinearLayout) view.findViewById(R.id.fragment_lounge_list_buy_linear_layout);
            holder.textViewBuy = (RobotoTextView) view.findViewById(R.id.fragment_lounge_list_item_price_buy);
            holder.imageViewLbcorner = (ImageView) view.findViewById(R.id.fragment_lounge_list_item_lbcorner);
            holder.linearLayoutImage = (LinearLayout) view.findViewById(R.id.fragment_lounge_list_linear_layout_info_image);

            view.setTag(holder);
        }

       final ViewHolder holder = (ViewHolder) view.getTag();

        // Resets the row to a neutral state first, so each branch below only turns on what it
        // needs.
        holder.imageViewLbcorner.setVisibility(View.INVISIBLE);
        holder.linearLayoutInfo.setVisibility(View.INVISIBLE);
        holder.linearLayoutBuy.setVisibility(View.GONE);

       final LoungeModel lounge = mLoungeList.get(position);

        int price = mLoungePriceList.get(position).price;
        // A missing currency falls back to USD; it is only shown for a plain amount.
        String currency = (mLoungePriceList.get(position).currency != null) ? mLoungePriceList.get(position).currency : "USD";

        if (lounge != null) {
            if (lounge.name != null) {
                holder.textViewName.setText(lounge.name);
            }

            if (lounge.terminal != null) {
                // The trailing space separates the terminal from the checkpoint text appended
                // below.
                holder.textViewLoc.setText(lounge.terminal + " ");
            }

            if (lounge.checkpoint != null) {
                if (lounge.checkpoint.equals("after")) {
                    String inside = mContext.getResources().getString(R.string.fragment_lounge_inside);
                    // Wraps the whole resource string in a font tag so Html.fromHtml draws it in
                    // #3DCA75; the 'before' case below uses #CC4643 instead.
                    inside = inside.replaceAll(inside, "<font color='#3DCA75'>" + inside + "</font>") + " ";
                    holder.textViewLoc.append(Html.fromHtml(inside));
                    holder.textViewLoc.append(mContext.getResources().getString(R.string.fragment_lounge_security));
                }

                if (lounge.checkpoint.equals("before")) {
                    String outside = mContext.getResources().getString(R.string.fragment_lounge_outside);
                    outside = outside.replaceAll(outside, "<font color='#CC4643'>" + outside + "</font>") + " ";
                    holder.textViewLoc.append(Html.fromHtml(outside));
                    holder.textViewLoc.append(mContext.getResources().getString(R.string.fragment_lounge_security));
                }
            }

            // Clears a click listener left from an earlier binding before a branch may set a new
            // one.
            holder.linearLayoutBuy.setOnClickListener(null);

            // Branch order matters: a price of 0 shows the free badge even for a bookable lounge;
            // the booking branch needs a nonzero price and a non-empty bookingLoungeId; all else
            // falls to the code-based display at the end.
            if (price == 0) {
                holder.linearLayoutInfo.setVisibility(View.VISIBLE);
                holder.linearLayoutBuy.setVisibility(View.GONE);

                holder.textViewCurrency.setVisibility(View.GONE);
                holder.textViewPrice.setText(mContext.getResources().getString(R.string.fragment_lounges_select_free));
                holder.linearLayoutImage.setBackgroundResource(R.drawable.shape_bg_loungelist_price_blue);
            } else if (lounge.bookingLoungeId != null && !lounge.bookingLoungeId.equals("")) {
                // Marks the row so getView will not reuse it for another lounge.
                holder.bookingLoungeId = lounge.bookingLoungeId;
                holder.linearLayoutInfo.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the buy area's space in the layout while the
                // price is not yet known.
                holder.linearLayoutBuy.setVisibility(View.INVISIBLE);
                holder.imageViewLbcorner.setVisibility(View.VISIBLE);
                int buyHeight = mContext.getResources().getDimensionPixelSize(R.dimen.fragment_lounge_list_buy_size_height);
                int buyWidth = mContext.getResources().getDimensionPixelSize(R.dimen.fragment_lounge_list_buy_size_width);
                // The buy area is sized from dimension resources here, before it is made visible.
                holder.linearLayoutBuy.getLayoutParams().width = buyWidth;
                holder.linearLayoutBuy.getLayoutParams().height = buyHeight;

                // Any cached entry, even a null one, means a lookup has already finished, so no
                // new request is made.
                if (mItemPriceList.containsKey(lounge.bookingLoungeId)) {
                    final String priceString = mItemPriceList.get(lounge.bookingLoungeId);
                    holder.linearLayoutBuy.setVisibility(View.VISIBLE);

                    // A null entry was cached by loadItems when the lounge had no inventory; it
                    // shows a large question mark, and a tap reports onNoItem.
                    if (priceString == null) {
                        holder.textViewPrice2.setText("?");
                        holder.textViewPrice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.global_text_xxlarge));
                        holder.linearLayoutBuy.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg) {
                                if (mListener != null) {
                                    mListener.onNoItem();
                                }
                            }
                        });
                    } else {
                        holder.textViewPrice2.setText(priceString);
                        holder.textViewPrice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.global_text_medium));
                        holder.linearLayoutBuy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg) {
                                if (mListener != null) {
                                    // The BuyItem is built at tap time from the lounge captured
                                    // when the row was bound.
                                    BuyItem buyItem = new BuyItem();
                                    buyItem.loungeId = lounge.getId();
                                    buyItem.loungeName = lounge.name;
                                    buyItem.terminal = lounge.terminal;
                                    buyItem.loungeDescription = lounge.terminalDirections;
                                    mListener.onBuyClick(buyItem);
                                }
                            }
                        });
                    }

                } else {
                    // No cached entry yet, so the lookup runs on a background task and the row
                    // stays with an invisible buy area until the callback fills it.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the row's own views; loadItems updates them directly rather
                            // than asking the adapter to redraw.
                            loadItems(lounge.bookingLoungeId,
                                    lounge.getId(),
                                    lounge.name,
                                    lounge.terminal,
                                    lounge.terminalDirections,
                                    holder.linearLayoutBuy,
                                    holder.textViewPrice2,
                                    holder.textViewBuy);
                        }
                    });
                }
            } else {
                holder.linearLayoutInfo.setVisibility(View.VISIBLE);
                holder.linearLayoutBuy.setVisibility(View.GONE);

                holder.textViewCurrency.setVisibility(View.GONE);
                // A price of 1 is a code for the info icon, not an amount, so no number is shown.
                if (price == 1) {
                    holder.textViewPrice.setText("");
                    holder.linearLayoutImage.setBackgroundResource(R.drawable.icn_loungelist_info);
                } else if (price == Integer.MAX_VALUE) {
                    // For the Integer.MAX_VALUE code, a valid current trip gives the
                    // not-accessible icon; otherwise the info icon is shown, as for code 1.
                    PriveTraApplication app = (PriveTraApplication)((Activity)mContext).getApplication();
                    if (app.getCurrentTrip().validTrip()) {
                        holder.textViewPrice.setText("");
                        holder.linearLayoutImage.setBackgroundResource(R.drawable.icn_loungelist_notaccessible);
                    } else {
                        holder.textViewPrice.setText("");
                        holder.linearLayoutImage.setBackgroundResource(R.drawable.icn_loungelist_info);
                    }
                } else {
                    // Any other price is shown as a number with its currency, e.g. price 45 with a
                    // null currency displays 45 and USD.
                    holder.textViewPrice.setText(String.valueOf(price));
                    holder.textViewCurrency.setText(currency);
                    holder.textViewCurrency.setVisibility(View.VISIBLE);
                    holder.linearLayoutImage.setBackgroundResource(R.drawable.shape_bg_loungelist_price_green);
                }
            }
        }

        return view;
    }

    /**
     * Replaces the context and both lists and asks the list to redraw. The price cache is kept, so
     * lounges already looked up show their price without a new request.
     */
    public void refill(Context context, List<LoungeModel> loungeList, List<LoungePrice> loungePriceList) {
        mContext = context;
        mLoungeList = loungeList;
        mLoungePriceList = loungePriceList;
        notifyDataSetChanged();
    }

    /**
     * Called from the background task started in getView. Requests the inventory for the lounge
     * read by loungeId. In the single-lounge callback it caches the formatted cost of the first
     * inventory item, or null when there is none, then posts a runnable that fills the given buy
     * views and sets their click listener.
     */
    private void loadItems(final String bookingLoungeId, final Long loungeId, final String loungeName, final String terminal, final String loungeTerminalDirections, final LinearLayout linearLayoutBuy, final TextView textViewPrice2, final RobotoTextView textViewBuy) {

        LBBookingEngineCallListener mCallListener = new LBBookingEngineCallListener() {
            @Override
            public void completion(final LBBookingLounge apiResult, Exception error) {
                // A null result writes nothing to the cache, so the next draw of this lounge
                // starts another lookup.
                if (apiResult != null) {
                    List<LBInventoryItem> invetories = apiResult.inventories;

                    if (invetories != null && invetories.size() > 0) {
                        // Only the first inventory item is priced; with two items, only item 0's
                        // formattedCost is shown.
                        LBInventoryItem item = invetories.get(0);


                        final String priceString = item.formattedCost();
                        // Cached before the views are updated, so a redraw in the meantime finds
                        // the price and skips another lookup.
                        mItemPriceList.put(bookingLoungeId, priceString);


                         // new Handler() attaches to the looper of the thread running this
                         // callback, and the view updates are posted to it.
                         Handler mainHandler = new Handler();


                         Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                linearLayoutBuy.setVisibility(View.VISIBLE);
                                textViewPrice2.setVisibility(View.VISIBLE);
                                textViewPrice2.setText(priceString);
                                textViewPrice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.global_text_medium));

                                linearLayoutBuy.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg) {
                                        if (mListener != null) {
                                            BuyItem buyItem = new BuyItem();
                                            buyItem.loungeId = loungeId;
                                            buyItem.loungeName = loungeName;
                                            buyItem.terminal = terminal;
                                            buyItem.loungeDescription = loungeTerminalDirections;
                                            mListener.onBuyClick(buyItem);
                                        }
                                    }
                                });
                            }
                        };
                        mainHandler.post(myRunnable);

                    } else {
                        // Caching null records that the lookup finished with no inventory, so
                        // getView shows the question mark without asking again.
                        mItemPriceList.put(bookingLoungeId, null);
                        Handler mainHandler = new Handler();
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                linearLayoutBuy.setVisibility(View.VISIBLE);
                                textViewPrice2.setVisibility(View.VISIBLE);
                                textViewPrice2.setText("?");
                                textViewPrice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.global_text_xxlarge));

                                linearLayoutBuy.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg) {
                                        if (mListener != null) {
                                            mListener.onNoItem();
                                        }
                                    }
                                });
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            }

            // The engine listener declares several completion overloads; only the single-lounge
            // result above does any work here.
            @Override
            public void completion(Boolean success, Exception error) {
            }

            @Override
            public void completion(LBBookingOrder apiResult, Exception error) {
            }

            @Override
            public void completion(String jsonData, Exception error) {
            }

            @Override
            public void completion(List<LBBookingLounge> apiResult, Exception error) {
            }
        };

        LBBookingEngine lbBookingEngine = new LBBookingEngine(mCallListener);
        // inventoryForLounge takes a LoungeModel, so the lounge is read back by its id rather than
        // built from the captured fields.
        LoungeModel lounge = LoungeModel.read(loungeId);
        lbBookingEngine.inventoryForLounge(lounge);
    }
}
