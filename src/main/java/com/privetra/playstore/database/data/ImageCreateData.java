/*
 * Carries a list of ImageModel as a Data subtype; the field starts null and holds whatever
 * reference is set.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.ImageModel;

import java.util.List;

public class ImageCreateData extends Data {

    private List<ImageModel> mImageModelList;

    public List<ImageModel> getImageModelList() {
        return mImageModelList;
    }

    public void setImageModelList(List<ImageModel> imageModelList) {
        mImageModelList = imageModelList;
    }
}
