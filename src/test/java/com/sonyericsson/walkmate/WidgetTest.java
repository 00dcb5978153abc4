/*
 * Tests the home-screen widget by creating it through the shadow widget manager, running the
 * services its creation starts, and reading the inflated views. A custom shadow passes
 * provider-wide updates to every widget id and keeps the last views sent, so fromNewProvider can
 * rebuild the widget as a restarted home screen would. Step and status broadcasts drive the
 * updates. Waits of one day-check period under a shifted default time zone drive the widget
 * service's refresh.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;
import com.sonyericsson.walkmate.model.pedometer.UtilityPedometer;
import com.sonyericsson.walkmate.utils.WalkmateConstants;
import com.sonyericsson.walkmate.widget.AppWalkmateWidget;
import com.sonyericsson.walkmate.widget.WidgetService;

import java.time.LocalDate;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Job J12: the home-screen widget.
 */
@Config(shadows = WidgetTest.ShadowHomeScreen.class)
public class WidgetTest extends AppTest {

    /**
     * The home screen also takes the views that a provider sends for all its widgets at once,
     * which Robolectric's does not.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowHomeScreen extends ShadowAppWidgetManager {
        /**
         * Static, so the views sent by any provider instance can still be read after that instance
         * is gone.
         */
        static RemoteViews last;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            last = views;
            // Passes the update to every widget id of that provider, so the widget's view reflects
            // provider-wide updates.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private View widget;

    @Test
    public void widgetShowsTodaysStepsFromTheCounterAndOpensTheApp() {
        storeSteps(LocalDate.now(), 1234);
        // commit writes synchronously, so the status is in place before the widget reads it.
        prefs().edit().putBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), true).commit();
        add();

        assertEquals("WalkMate", text(R.id.tv_labelapplicationname_widget));
        assertEquals("1234", text(R.id.tv_stepscounter_widget));
        // With the counter on, the stopped label is hidden.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.tv_labelstatus_widget).getVisibility());

        steps(LocalDate.now(), 1500);
        // A count for yesterday leaves the widget at today's 1500.
        steps(LocalDate.now().minusDays(1), 999);
        assertEquals("1500", text(R.id.tv_stepscounter_widget));

        // A new provider handling the date change reloads from the database, so the 1500 that came
        // only by broadcast gives way to the stored 1234.
        fromNewProvider(new Intent(Intent.ACTION_DATE_CHANGED));
        assertEquals("WalkMate", text(R.id.tv_labelapplicationname_widget));
        assertEquals("1234", text(R.id.tv_stepscounter_widget));
        // Clicking the root layout opens the tab activity.
        widget.findViewById(R.id.l_widgetmain).performClick();
        assertEquals(WalkmateTabActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppedLabelFollowsTheCounterStatus() {
        add();
        TextView status = widget.findViewById(R.id.tv_labelstatus_widget);
        // With no status saved, the label is shown and says the counter is stopped.
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.walkma_counter_is_stopped_txt), status.getText().toString());

        storeSteps(LocalDate.now(), 321);
        prefs().edit().putBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), true).commit();
        // The status action, handled by a new provider, reads the status and today's count again:
        // the label is hidden and 321 is shown.
        fromNewProvider(new Intent(WalkmateConstants.NOTIFY_WIDGET_STEP_COUNTER_STATUS_ACTION));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.tv_labelstatus_widget).getVisibility());
        assertEquals("321", text(R.id.tv_stepscounter_widget));
    }

    @Test
    public void widgetServiceRefreshesTheWidgetWhenTheDateMovesOn() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        add();
        // -12 and +14 are 26 hours apart, so the +14 date is always one or two days later. The
        // stored count is therefore not today's at -12, and the widget shows 0.
        storeSteps(LocalDate.now(TimeZone.getTimeZone("GMT+14:00").toZoneId()), 4321);
        idleFor(WalkmateConstants.UI_WIDGET_CHECK_DAY_TIMER);
        assertEquals("0", text(R.id.tv_stepscounter_widget));

        // At +14 that date becomes today, so the next check shows 4321.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        idleFor(WalkmateConstants.UI_WIDGET_CHECK_DAY_TIMER);
        assertEquals("4321", text(R.id.tv_stepscounter_widget));
    }

    /**
     * Adds the widget as the home screen does, and runs the services that it starts.
     */
    private void add() {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int id = home.createWidget(AppWalkmateWidget.class, R.layout.widget);
        widget = home.getViewFor(id);
        Intent started;
        // Drains every service started during creation: WidgetService is built as itself and any
        // other as the pedometer. Only create runs, with no start command.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(WidgetService.class.getName())) {
                Robolectric.buildService(WidgetService.class, started).create();
            } else {
                Robolectric.buildService(UtilityPedometer.class, started).create();
            }
        }
        // The update broadcast is aimed at the provider and carries the new id, as a home screen
        // sends it after adding a widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, AppWalkmateWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        idle();
    }

    /**
     * Android hands each broadcast to a new provider, and a home screen that starts again shows the
     * last views that it was sent.
     */
    private void fromNewProvider(Intent intent) {
        new AppWalkmateWidget().onReceive(app, intent);
        idle();
        // The last views are inflated into a fresh FrameLayout, replacing widget so that later
        // reads see the new state.
        widget = ShadowHomeScreen.last.apply(app, new FrameLayout(app));
    }

    private void steps(LocalDate date, int steps) {
        app.sendBroadcast(new Intent(WalkmateConstants.NOTIFY_STEPS_TO_WIDGET_ACTION)
                .putExtra("steps", steps).putExtra("date",
                        new int[] {date.getYear(), date.getMonthValue(), date.getDayOfMonth()}));
        idle();
    }

    private String text(int id) {
        return ((TextView)widget.findViewById(id)).getText().toString();
    }
}
