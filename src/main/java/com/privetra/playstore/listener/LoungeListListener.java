package com.privetra.playstore.listener;

import com.privetra.playstore.entity.BuyItem;

/**
 * Buy taps from a lounge list row: onBuyClick when the lounge has an inventory to buy, onNoItem
 * when none was found.
 */
public interface LoungeListListener {
    void onBuyClick(BuyItem buyItem);
    void onNoItem();
}
