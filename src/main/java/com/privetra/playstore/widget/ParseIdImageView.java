/*
 * An ImageView that also holds one string identifier, which callers set and read through a plain
 * setter and getter; nothing here uses it for drawing.
 */
package com.privetra.playstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParseIdImageView extends ImageView {

    /**
     * Null until setParseId is called; stored exactly as given.
     */
    private String mParseId;

    public ParseIdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParseIdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParseIdImageView(Context context) {
        super(context);
    }

    public void setParseId(String parseId) {
        mParseId = parseId;
    }

    public String getParseId() {
        return mParseId;
    }
}
