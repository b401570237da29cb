/*
 * Counts down eight minutes for a purchase in progress, rewriting a description text with the
 * minutes left once a minute and then asking the fragment to reload. Each loop sleeps 250 ms and
 * adds that to a millisecond counter. All UI work is posted through the handler.
 */
package com.privetra.playstore.fragment;

import android.os.Handler;

import com.privetra.playstore.R;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.widget.RobotoTextView;

class PurchaseFragmentThread extends Thread {

    /**
     * The loop continues while this is true; it is cleared on timeout or on interrupt.
     */
    public boolean ping = true;

    private int threadSleep = 250;

    private int threadDisplayAction = 60000;

    private int threadCounter = 0;

    private PurchaseFragment purchaseFragment = null;

    private RobotoTextView textViewDescription = null;

    private Handler handler = null;

    PurchaseFragmentThread(PurchaseFragment purchaseFragment, Handler handler, RobotoTextView textViewDescription) {

        this.handler = handler;

        this.purchaseFragment = purchaseFragment;

        this.textViewDescription = textViewDescription;
    }

    @Override
    public void run() {

        while (ping && this.purchaseFragment.getActivity() != null) {

            // Fires at counters 0, 60000, 120000 and so on, since 250 divides 60000 evenly.
            if (threadCounter % threadDisplayAction == 0 || threadCounter == 0) {

                final String message = purchaseFragment.getString(R.string.fragment_purchase_complete_purchase_description);

                // For example, a counter of 60000 gives (480000 − 60000) / 1000 / 60 = 7 minutes.
                int minutes = ((480000 - threadCounter) / 1000) / 60;

                final String textViewMessage = String.format(message, minutes);

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (textViewDescription != null) {

                            textViewDescription.setText(textViewMessage);
                        }
                    }
                });
            }

            // At 480000 the text has just shown 0 minutes; the loop then ends and reload is posted
            // once.
            if (threadCounter >= 480000) {

                ping = false;

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        purchaseFragment.loadData();
                    }
                });
            }

            try {

                sleep(threadSleep);

            } catch (InterruptedException e) {

                Logcat.e(e.getMessage(), e);

                ping = false;
            }

            threadCounter += threadSleep;
        }
    }
}
