/*
 * Turns the user's choice in the update dialog into a download: on the update button it clears any
 * progress notification and starts AppUpdateService with the package URL; for every button it then
 * posts the optional runnable and dismisses the dialog.
 */
package com.sonyericsson.walkmate.autoupdate.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

/**
 * A forwarder between the update dialog and the AppUpdateService.
 */
public class SelfUpdateOnClickListener implements DialogInterface.OnClickListener {
    /**
     * Optional callback set by the caller, posted after any button press.
     */
    public Runnable runnable;
    /**
     * Bound to the looper of the thread that constructs the listener, so runnable runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    private final String mUrl;
    private final Context mContext;

    /**
     * @param context context to use to start another service from.
     * @param url url of the package to download.
     */
    public SelfUpdateOnClickListener(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
        case R.id.button_update_yes:
            NotificationManager manager = (NotificationManager) mContext
            .getSystemService(Context.NOTIFICATION_SERVICE);

            // Cancels the progress notification id that AppUpdateService posts, so a stale bar
            // from an earlier download disappears before the new one starts.
            manager.cancel(2576);

            Intent updateSelf = new Intent(mContext,
                    AppUpdateService.class);
            updateSelf.putExtra(WalkmateConstants.getURL_INTENT_NAME(), mUrl);
            mContext.startService(updateSelf);

            break;
        default:
            break;
        }

        if (null != runnable) {
            mHandler.post(runnable);
        }

        dialog.dismiss();
    }
}
