package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privetra.playstore.LBBooking.LBBooking;
import com.privetra.playstore.LBBooking.LBBookingEngine;
import com.privetra.playstore.LBBooking.LBBookingLounge;
import com.privetra.playstore.LBBooking.LBInventoryItem;
import com.privetra.playstore.R;
import com.privetra.playstore.adapter.PaymentsItemsAdapter;
import com.privetra.playstore.database.model.LoungeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lounge's inventory items (cloud availability) with the current one ticked; Done
 * reports the ticked item to the target fragment (null when none is ticked).
 */
public class PurchaseItemDialogFragment extends DialogFragment {

    private static final String ARGUMENT_ITEM_OBJECTID = "item_objectid";
    private static final String ARGUMENT_LOUNGE_ID = "lounge_id";

    public interface PurchaseItemDialogListener {
        void onPurchaseItemDoneClick(DialogFragment dialog, LBInventoryItem item);
    }

    private PurchaseItemDialogListener mListener;
    private String mCurrentItemObjectId;
    private long mLoungeId;
    private LBInventoryItem mCurrentItem = null;

    private ListView mListView;
    private View mProgress;

    public static PurchaseItemDialogFragment newInstance(LBInventoryItem item, Long loungeId) {
        PurchaseItemDialogFragment f = new PurchaseItemDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_ITEM_OBJECTID, item.objectId);
        args.putLong(ARGUMENT_LOUNGE_ID, loungeId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentItemObjectId = getArguments().getString(ARGUMENT_ITEM_OBJECTID);
        mLoungeId = getArguments().getLong(ARGUMENT_LOUNGE_ID);
        mListener = (PurchaseItemDialogListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        View root = LayoutInflater.from(ctx).inflate(R.layout.dialog_purchase_item, null, false);
        mListView = (ListView) root.findViewById(R.id.dialog_purchase_item_list);
        mProgress = root.findViewById(R.id.dialog_purchase_item_progress);

        loadData();

        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.dialog_purchase_item_title)
                .setView(root)
                .setPositiveButton(R.string.global_done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onPurchaseItemDoneClick(PurchaseItemDialogFragment.this, mCurrentItem);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void loadData() {
        new LBBookingEngine(new LBBooking.EngineListener() {
            @Override
            public void completion(LBBookingLounge bookingLounge, Exception error) {
                List<LBInventoryItem> items = bookingLounge != null && bookingLounge.inventories != null
                        ? bookingLounge.inventories : new ArrayList<LBInventoryItem>();
                for (LBInventoryItem item : items) {
                    if (mCurrentItemObjectId.equals(item.objectId)) {
                        item.setSelected(true);
                        mCurrentItem = item;
                    }
                }
                renderView(items);
            }
        }).inventoryForLounge(LoungeModel.read(mLoungeId));
    }

    private void renderView(final List<LBInventoryItem> items) {
        if (getActivity() == null) {
            return;
        }
        final PaymentsItemsAdapter adapter = new PaymentsItemsAdapter(getActivity(), items);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (LBInventoryItem item : items) {
                    item.setSelected(false);
                }
                mCurrentItem = items.get(position);
                mCurrentItem.setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });
        mProgress.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
}
