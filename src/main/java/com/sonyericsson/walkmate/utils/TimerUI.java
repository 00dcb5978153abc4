/*
 * Repeats a broadcast of NOTIFY_UPDATE_UI on the handler's thread, because run posts itself again
 * after each tick. startUiTimer posts only the first tick, guarded by started. stopUiTimer removes
 * the pending tick, which ends the chain.
 */
package com.sonyericsson.walkmate.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * Asks the main screen to update its views every UI_UPDATE_TIMER millis while started.
 */
public class TimerUI implements Runnable {

    private final Activity activity;

    /**
     * The Handler binds to the looper of the thread that builds TimerUI, so that thread must have
     * a looper, such as the main thread's.
     */
    private final Handler handler = new Handler();

    private boolean started = false;

    public TimerUI(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the timer; a timer already started goes on as it is.
     */
    public void startUiTimer() {
        // The guard keeps repeated starts from posting a second chain, which would tick twice as
        // often.
        if (!started) {
            started = true;
            handler.postDelayed(this, WalkmateConstants.UI_UPDATE_TIMER);
        }
    }

    public void stopUiTimer() {
        started = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        activity.sendBroadcast(new Intent(WalkmateConstants.NOTIFY_UPDATE_UI));
        // The repost is unconditional; only stopUiTimer's removeCallbacks ends the loop.
        handler.postDelayed(this, WalkmateConstants.UI_UPDATE_TIMER);
    }
}
