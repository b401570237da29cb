package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AdvertModel;

import java.util.List;

/**
 * LIST IS NULL UNTIL SET; THE SAME LIST OBJECT IS SHARED.
 */
public class AdvertCreateData extends Data {
    private List<AdvertModel> mAdvertModels;

    public List<AdvertModel> getAdvertModels() {
        return mAdvertModels;
    }

    public void setAdvertModels(List<AdvertModel> advertModels) {
        mAdvertModels = advertModels;
    }
}
