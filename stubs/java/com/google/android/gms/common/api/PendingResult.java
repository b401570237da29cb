// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (Play services
// are served by no registry here). Holds an already known result; setResultCallback hands it to
// the callback on the main thread (posted to the main looper, or at once when there is none).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }

    static void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }
}
