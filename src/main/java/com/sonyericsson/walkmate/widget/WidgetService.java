/*
 * Checks the date every UI_WIDGET_CHECK_DAY_TIMER millis on its handler and broadcasts
 * UPDATE_WIDGET_VALUES only when the day has changed since the last check. The first date is taken
 * in onCreate. onDestroy removes the pending check, so nothing runs after the service ends.
 */
package com.sonyericsson.walkmate.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

import java.util.Arrays;

/**
 * Asks the widget to reload its values when the date changes.
 */
public class WidgetService extends Service implements Runnable {

    private final Handler handler = new Handler();

    private int[] date;

    @Override
    public void onCreate() {
        super.onCreate();
        date = DateUtils.getDateToday();
        handler.postDelayed(this, WalkmateConstants.UI_WIDGET_CHECK_DAY_TIMER);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service runs only when started.
        return null;
    }

    @Override
    public void run() {
        int[] today = DateUtils.getDateToday();
        // Arrays.equals compares contents, which matters because each call returns a new array.
        // For example, {2026, 6, 30} against {2026, 7, 1} differs and sends one broadcast, and
        // then the new date is kept so the following checks stay quiet.
        if (!Arrays.equals(today, date)) {
            date = today;
            sendBroadcast(new Intent(WalkmateConstants.UPDATE_WIDGET_VALUES));
        }
        handler.postDelayed(this, WalkmateConstants.UI_WIDGET_CHECK_DAY_TIMER);
    }
}
