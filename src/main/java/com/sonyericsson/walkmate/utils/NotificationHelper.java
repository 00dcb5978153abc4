/*
 * Builds every status-bar notification through one private notify method with a custom layout of
 * icon, title and text. notifyUser makes a one-tap notice whose tap starts the update-dialog
 * action, adding the url as an extra when there is one. The pedometer methods share id 1, so the
 * running notice and the stopped notice replace each other rather than stacking.
 */
package com.sonyericsson.walkmate.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;

/**
 * Shows the application's notifications in the status bar.
 */
public class NotificationHelper {

    /**
     * Id of the step counter's notification.
     */
    private static final int PEDOMETER_NOTIFICATION_ID = 1;

    /**
     * Shows a notification; with a url, tapping it opens the update dialog for that url.
     */
    public static void notifyUser(Context context, int statusIcon, int viewIcon,
            CharSequence title, CharSequence text, int id, String url) {
        Intent intent = new Intent(WalkmateConstants.getAPP_VERSION_ACTIVITY_CALLBACK_ACTION());
        // Without a url no extra is set, and AppVersionActivity, which reads this extra, finishes
        // at once on null.
        if (url != null) {
            intent.putExtra(WalkmateConstants.getURL_INTENT_NAME(), url);
        }
        // The notification id doubles as the pending intent's request code. FLAG_UPDATE_CURRENT
        // rewrites the extras of an existing one, so a newer notice with the same id opens with
        // the newer url. Auto-cancel removes the notice once it is tapped.
        notify(context, statusIcon, viewIcon, title, text, id, Notification.FLAG_AUTO_CANCEL,
                PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Shows the ongoing notification of the running step counter.
     */
    public static void showNotification(Context context) {
        // The ongoing flag keeps the user from clearing the notice while the counter runs.
        notifyPedometer(context, context.getText(R.string.walkma_application_name_txt),
                Notification.FLAG_ONGOING_EVENT);
    }

    /**
     * Replaces the step counter's notification when the user stops the counter.
     */
    public static void notifyUserCanceled(Context context) {
        // Flags 0 drop the ongoing flag, so this notice replaces the running one under the same id
        // and can be cleared.
        notifyPedometer(context, context.getText(R.string.walkma_counter_is_stopped_txt), 0);
    }

    private static void notifyPedometer(Context context, CharSequence text, int flags) {
        Intent intent = new Intent(context, WalkmateTabActivity.class);
        // Both pedometer notices open the main tab screen when tapped, whatever their text.
        notify(context, R.drawable.menu_icon, R.drawable.menu_icon,
                context.getText(R.string.walkma_application_name_txt), text,
                PEDOMETER_NOTIFICATION_ID, flags,
                PendingIntent.getActivity(context, PEDOMETER_NOTIFICATION_ID, intent, 0));
    }

    private static void notify(Context context, int statusIcon, int viewIcon, CharSequence title,
            CharSequence text, int id, int flags, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        n.icon = statusIcon;
        // The ticker shows the text, not the title, when the notice arrives.
        n.tickerText = text;
        n.flags = flags;
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification);
        view.setImageViewResource(R.id.notification_icon, viewIcon);
        view.setTextViewText(R.id.notification_title, title);
        view.setTextViewText(R.id.notification_text, text);
        n.contentView = view;
        n.contentIntent = contentIntent;
        // Calling notify with an id already shown updates that notification in place.
        manager.notify(id, n);
    }
}
