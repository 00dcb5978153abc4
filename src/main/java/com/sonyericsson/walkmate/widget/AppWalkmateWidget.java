/*
 * Drives a home-screen widget showing today's step count, the app name and a "counter is stopped"
 * label whose visibility follows a stored step-counter flag. Each broadcast reaches onReceive,
 * which stores the context and then branches on the action. Every handler writes into one lazily
 * built RemoteViews and pushes it to all instances of this provider through AppWidgetManager.
 * Helpers read the cached context, so setContext must run before them in the same call. Tapping
 * the widget's root layout opens WalkmateTabActivity.
 */
package com.sonyericsson.walkmate.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;
import com.sonyericsson.walkmate.model.database.WalkmateDataBase;
import com.sonyericsson.walkmate.model.pedometer.UtilityPedometer;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

public class AppWalkmateWidget extends AppWidgetProvider {
    /**
     * Built once per provider object by getRemoteViews; all handlers add their changes to this
     * same object, so each push also carries text set earlier.
     */
    private RemoteViews remoteView;
    /**
     * Null until onUpdate or onReceive stores it; every helper reads it through getContext.
     */
    private Context wContext;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Only stores the context; the redraw for update broadcasts is done by onReceive's own
        // branch after super.onReceive returns.
        setContext(context);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        setContext(context);
        // Runs with the current context before any branch reaches the static
        // WalkmateDataBase.getStepsForToday.
        WalkmateDataBase.getInstance(context);

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            updateWidget();
            updateLabelStopped();
        } else if (action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_DATE_CHANGED)) {
            // A clock or date change reloads the count from the database and restarts the
            // pedometer only if the stored flag is set.
            loadWidgetValues();
            startPedometerService(context);
        } else if (action.equals(WalkmateConstants.NOTIFY_STEPS_TO_WIDGET_ACTION)) {
            // Only show the step count if it belongs to today
            int[] today = DateUtils.getDateToday();
            // Expects at least three ints, compared element by element with
            // DateUtils.getDateToday(); a broadcast whose date differs in any element is ignored
            // and the shown count stays as it was.
            int[] baseDate = intent.getIntArrayExtra("date");
            if (today[0] == baseDate[0] && today[1] == baseDate[1] && today[2] == baseDate[2]) {
                setStepsToday(intent);
            }
        } else if (action.equals(WalkmateConstants.NOTIFY_WIDGET_STEP_COUNTER_STATUS_ACTION)) {
            loadWidgetValues();
        } else if (action.equals(WalkmateConstants.NOTIFY_WIDGET_DATA_INFO_ACTION)) {
            // Shows the "steps" extra, then reapplies the click target and labels.
            loadStepsToday(intent);
            forceOnUpdate();
        } else if (action.equals(WalkmateConstants.ACTION_READY)) {
            // Reads the database off the main thread and writes the count into the received
            // intent's "steps" extra, so loadStepsToday can treat it like a broadcast value.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    WalkmateDataBase.getInstance(getContext());
                    intent.putExtra("steps", WalkmateDataBase.getStepsForToday());
                    loadStepsToday(intent);
                    forceOnUpdate();
                    return null;
                }
            }.execute();
        } else if (action.equals(WalkmateConstants.NOTIFYSTEPSTOWIDGET)) {
            forceOnUpdate();
        } else if (action.equals(WalkmateConstants.UPDATE_WIDGET_VALUES)) {
            loadWidgetValues();
        }
    }

    /**
     * Rebinds the tap target and app name, then updateLabelStopped pushes once and this method
     * pushes the same views again.
     */
    private void forceOnUpdate() {
        Intent widgetIntent = new Intent(getContext(), WalkmateTabActivity.class);
        widgetIntent.setAction(Intent.ACTION_MAIN);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
        // instead of creating new ones.
        getRemoteViews(getContext())
                .setOnClickPendingIntent(
                        R.id.l_widgetmain, PendingIntent.getActivity(getContext(),
                                0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        getRemoteViews(getContext()).setTextViewText(R.id.tv_labelapplicationname_widget,
                getContext().getResources().getString(R.string.walkma_application_name_txt));
        updateLabelStopped();
        updateWidgetScreen(getRemoteViews(getContext()));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Both services start when the first widget instance is added; only the pedometer depends
        // on the stored flag.
        startPedometerService(context);
        startWidgetService(context);
    }

    private void startPedometerService(Context context) {
        // A missing key reads as false, so the pedometer is not started until the flag has been
        // stored as true.
        if (getSharedPreferences(context).getBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), false)) {
            Intent intent = new Intent(context, UtilityPedometer.class);
            context.startService(intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    private void setStepsToday(Intent intent) {
        // An intent without a "steps" extra shows 0.
        final int stepsToday = intent.getIntExtra("steps", 0);
        getRemoteViews(getContext()).setTextViewText(R.id.tv_stepscounter_widget,
                Integer.toString(stepsToday));
        forceOnUpdate();
    }

    private void loadStepsToday(Intent intent) {
        final int stepsToday = intent.getIntExtra("steps",0);
        if (getRemoteViews(getContext()) != null) {
            getRemoteViews(getContext()).setTextViewText(R.id.tv_stepscounter_widget,
                    Integer.toString(stepsToday));
        }
        // Pushes only the count; the click target and labels are left as the shared RemoteViews
        // already holds them.
        updateWidgetScreen(getRemoteViews(getContext()));
    }

    private void updateLabelStopped() {
        // Stays false when no preferences are available, which leaves the stopped label visible.
        boolean status = false;
        if (getSharedPreferences(getContext()) != null) {
            status = getSharedPreferences(getContext()).getBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), false);
        }
        if (getRemoteViews(getContext()) != null) {
            if (!status) {
                getRemoteViews(getContext()).setViewVisibility(R.id.tv_labelstatus_widget,
                        View.VISIBLE);
            } else {
                getRemoteViews(getContext()).setViewVisibility(R.id.tv_labelstatus_widget,
                        View.INVISIBLE);
            }
        }
        updateWidgetScreen(getRemoteViews(getContext()));
    }

    private void updateWidgetScreen(RemoteViews remoteView) {
        // The ACTION_READY branch pushes from a background thread, so pushes from this object are
        // serialized; the ComponentName form updates every instance of this provider.
        synchronized (this) {
            ComponentName componentName = new ComponentName(getContext(), AppWalkmateWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
            appWidgetManager.updateAppWidget(componentName, remoteView);
        }
    }

    private void updateWidget() {
        // Broadcast before the views are built, whatever the current count is.
        getContext().sendBroadcast(
                new Intent(WalkmateConstants.NOTIFY_WIDGET_STARTED_REQUEST));

        Intent widgetIntent = new Intent(getContext(), WalkmateTabActivity.class);
        widgetIntent.setAction(Intent.ACTION_MAIN);

        getRemoteViews(getContext())
                .setOnClickPendingIntent(
                        R.id.l_widgetmain, PendingIntent.getActivity(getContext(),
                                0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        getRemoteViews(getContext()).setTextViewText(R.id.tv_labelapplicationname_widget,
                getContext().getResources().getString(R.string.walkma_application_name_txt));
        getRemoteViews(getContext()).setTextViewText(R.id.im_labelstepscounter_widget,
                getContext().getResources().getString(R.string.walkma_steps_today_txt));
        // Only sets the text; whether it shows is decided by updateLabelStopped, which onReceive
        // calls right after this method.
        getRemoteViews(getContext()).setTextViewText(R.id.tv_labelstatus_widget,
                getContext().getResources().getString(R.string.walkma_counter_is_stopped_txt));

        updateWidgetScreen(getRemoteViews(getContext()));
    }

    private void loadWidgetValues() {
        WalkmateDataBase.getInstance(getContext());
        // Reads the database on the calling thread, unlike the ACTION_READY branch.
        getRemoteViews(getContext()).setTextViewText(R.id.tv_stepscounter_widget,
                                            Integer.toString(WalkmateDataBase.getStepsForToday()));
        // The status text is reset here, and forceOnUpdate then sets its visibility from the
        // stored flag.
        getRemoteViews(getContext()).setTextViewText(R.id.tv_labelstatus_widget,
                getContext().getResources().getString(R.string.walkma_counter_is_stopped_txt));

        forceOnUpdate();
    }

    private void setContext(Context context) {
        wContext = context;
    }

    private Context getContext() {
        return wContext;
    }

    private RemoteViews getRemoteViews(Context context) {
        if (remoteView == null) {
            // The context given here fixes the package used for the layout; later calls return the
            // cached object whatever context they pass.
            remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);
        }
        return remoteView;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        if (mSharedPreferences == null) {
            // Cached after the first call, so later contexts passed in are ignored.
            mSharedPreferences = context.getSharedPreferences(
                    WalkmateConstants.getSHARED_PREFERENCES_NAME(), Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private void startWidgetService(Context context) {
        // Started unconditionally, unlike the pedometer service.
        Intent intent = new Intent(context, WidgetService.class);
        context.startService(intent);
    }
}
