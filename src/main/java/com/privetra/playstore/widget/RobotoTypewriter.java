/*
 * Types a fixed name list into its own text one word at a time, a character per Handler tick, then
 * clears itself and, ten seconds later, restores a prompt in another view if the linked edit field
 * is empty.
 */
package com.privetra.playstore.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.privetra.playstore.R;

public class RobotoTypewriter extends RobotoTextView {

    private RobotoEditText mEditText;
    private RobotoTextView mTextView;
    private CharSequence mText;
    private int mIndex;

    /**
     * Start of the current word; moved past each space.
     */
    private int mIndexNext;

    private long mDelay = 180; //Default is 180mS
    private Handler mHandler = new Handler();

    public RobotoTypewriter(Context context) {
        super(context);
    }


    public RobotoTypewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTypewriter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void animateText(RobotoTextView textView, RobotoEditText editText) {
        mTextView = textView;
        mEditText = editText;
        mText = "Lauren, Sam, Emily, Joe, Jack";
        mIndex = 0;
        mIndexNext = 0;
        setText("");
        // Stops a pending tick so repeat calls don't run two chains.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Only the tick after the full text lands here; nothing reposts, so typing stops.
            if(mIndex > mText.length()) {
                setText("");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // if no name has been entered yet, put the prompt back again
                        if (mEditText.getText().length() == 0) {
                            mTextView.setText(R.string.fragment_tutorial_your_name);
                        }
                    }
                }, 10000);
            }
            else {
                setText(mText.subSequence(mIndexNext, mIndex++));

                if (mIndex <= mText.length() + 1) {
                    mHandler.postDelayed(characterAdder, mDelay);
                }
                // With "ab, cd" ticks show "", "a", "ab", then the space at index 3 moves both
                // indexes to 4 and ticks show "", "c", "cd"; the comma never shows.
                if (mIndex < mText.length() && mText.charAt(mIndex) == ' ') {
                    mIndexNext = ++mIndex;
                }

            }
        }
    };

}
