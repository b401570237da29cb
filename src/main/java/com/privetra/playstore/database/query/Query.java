/*
 * Subclasses implement queryData to do their work and return a Data result; an optional Bundle of
 * metadata can be attached.
 */
package com.privetra.playstore.database.query;

import android.os.Bundle;

import com.privetra.playstore.database.data.Data;

public abstract class Query {
    /**
     * Null until setMetaData is called; the getter returns the same Bundle reference that was set.
     */
    private Bundle mMetaData = null;

    public abstract Data queryData();

    public Bundle getMetaData() {
        return mMetaData;
    }

    public void setMetaData(Bundle data) {
        mMetaData = data;
    }
}
