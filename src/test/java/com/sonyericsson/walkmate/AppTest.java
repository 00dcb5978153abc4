/*
 * Base class for the Robolectric tests. Before each test it takes the application, makes AsyncTask
 * work run at once on the calling thread, and rebuilds the database helper on this test's context.
 * After each test it closes the database and restores the zone and locale. holdBackground and
 * runBackground let a test delay that work and replay it in order, and the helpers drive the main
 * looper, launch the main activity and read its views and menu.
 */
package com.sonyericsson.walkmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.WalkmateTabActivity;
import com.sonyericsson.walkmate.model.database.WalkmateDataBase;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the app's database and preferences, the main looper, and background tasks
 * run in order on the caller's thread, so that each test sees one order of events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    /**
     * Captured when the test instance is built, before any test changes them, so tearDownApp can
     * restore them.
     */
    private final TimeZone zone = TimeZone.getDefault();

    private final Locale locale = Locale.getDefault();

    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask background work now runs inside execute, so its result is in place before the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The database helper is static and would keep the previous test's context.
        ReflectionHelpers.setStaticField(WalkmateDataBase.class, "dataBaseHelper", null);
        // Creates the helper again with this test's application, so the database belongs to this
        // test.
        WalkmateDataBase.getInstance(app);
    }

    /**
     * Closes the database and gives back the zone and language that a test may have changed.
     */
    @After
    public void tearDownApp() {
        WalkmateDataBase.closeDatabase();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Holds background tasks back until runBackground, as a slow device finishes them only after
     * the screen is up.
     */
    protected void holdBackground() {
        // From here on, tasks are only queued, not run, until runBackground.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /**
     * Runs the held tasks one at a time, each after what the screen did before it, and the tasks
     * that they start in turn.
     */
    protected void runBackground() {
        while (!background.isEmpty()) {
            // Taking the oldest task first runs tasks in the order they were started. Tasks
            // started meanwhile join the end of the queue and are run by the same loop.
            background.remove(0).run();
            // Idling after each task runs what it posted to the main thread, such as its result on
            // screen, before the next task starts.
            idle();
        }
        // Restores immediate running for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Moves to a zone where today passes the test and is at least an hour from its ends. The zones
     * always give two such dates, so a test that rules out one date always finds a zone.
     */
    protected static void zoneWhere(Predicate<LocalDate> today) {
        // Offsets from -12 to +14 whole hours cover every local date that exists somewhere at this
        // instant.
        for (int hours = -12; hours <= 14; hours++) {
            ZoneOffset zone = ZoneOffset.ofHours(hours);
            int hour = LocalTime.now(zone).getHour();
            // Hours 1 to 22 keep the local time at least an hour from either midnight. For
            // example, at 12:30 UTC the offset -12 gives 00:30 and is skipped, while -11 gives
            // 01:30 and is taken if its date passes.
            if (hour >= 1 && hour <= 22 && today.test(LocalDate.now(zone))) {
                // Setting the default zone also moves LocalDate.now(), so a test must read today
                // only after this call.
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                return;
            }
        }
        throw new AssertionError("no such zone now");
    }

    protected static void idle() {
        // Runs the main looper's tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper's clock forward and runs the tasks that fall due on the way, such as
        // timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences(WalkmateConstants.getSHARED_PREFERENCES_NAME(), 0);
    }

    protected static void storeSteps(LocalDate date, int steps) {
        // The month goes in as 1 to 12, as LocalDate numbers it.
        WalkmateDataBase.setSteps(steps, date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    protected static ActivityController<WalkmateTabActivity> launch() {
        // setup() runs create, start and resume and makes the activity visible; the idle then runs
        // whatever those steps posted.
        ActivityController<WalkmateTabActivity> controller = Robolectric
                .buildActivity(WalkmateTabActivity.class).setup();
        idle();
        return controller;
    }

    protected static String text(android.app.Activity activity, int id) {
        // The id must name a TextView in the activity's layout.
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the options menu as Android does: created once, prepared on each opening.
     */
    protected static Menu openMenu(WalkmateTabActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Selects the menu item that shows the given title.
     */
    protected static void select(WalkmateTabActivity activity, Menu menu, int titleId) {
        activity.onOptionsItemSelected(item(menu, activity.getString(titleId)));
        idle();
    }

    protected static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // The whole title text must match exactly. When no item matches the result is null,
            // and select hands that on.
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        return null;
    }
}
