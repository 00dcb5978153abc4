/*
 * Tests the pedometer service end to end by feeding a shadow accelerometer a synthetic vertical
 * sine wave. It then checks the counts on screen and in the database, the walking figure, the
 * menu's Stop and Start, the screen-off alarm cycle and the date change. Each service is built
 * straight from the intent the app started. Every helper ends with idle() so that broadcasts and
 * posted work land before the assertions. The sample field carries over between calls, so the wave
 * and its timestamps stay continuous even across a service restart.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;
import com.sonyericsson.walkmate.model.database.WalkmateDataBase;
import com.sonyericsson.walkmate.model.pedometer.UtilityPedometer;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Jobs J3, J4, J5, J13 and J14: the step counting service on the accelerometer.
 */
public class StepCounterTest extends AppTest {

    /** The sensor rate of SENSOR_DELAY_GAME. */
    private static final int HZ = 50;

    /** Steps a second of the simulated walk. */
    private static final double CADENCE = 1.8;

    /**
     * The shadow accelerometer; every synthetic event is tagged with it so that the service's
     * listener receives it.
     */
    private Sensor accelerometer;

    private ShadowSensorManager sensors;

    /**
     * Running sample index across all accelerate calls of a test; it sets both the sine phase and
     * the event timestamp, so the signal never jumps back in time.
     */
    private int sample;

    @Before
    public void setUpSensor() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = shadowOf((SensorManager)app.getSystemService(Context.SENSOR_SERVICE));
        // The sensor is registered before any service starts, so a service that is created finds
        // an accelerometer.
        sensors.addSensor(accelerometer);
    }

    @Test
    public void walkIsCountedShownAndSavedAndANewServiceGoesOnFromIt() {
        WalkmateTabActivity activity = launch().get();
        // The launch only records the service start; the service is built here from that intent,
        // because Robolectric does not run it by itself.
        UtilityPedometer service = startPedometer(shadowOf(app).getNextStartedService());

        walk(10);
        // Three still seconds let the last swing settle before the count is read.
        still(3);
        // One step a cycle, 18 cycles; the first cycle only starts the swing.
        assertEquals("17", text(activity, R.id.tv_steps_counter));
        assertEquals(17, WalkmateDataBase.getStepsForToday());

        stop(service);
        // A fresh service after the old one's destruction: 5 seconds at 1.8 steps a second is 9
        // cycles, the first again only starts the swing, and 8 steps on top of the 17 already
        // saved give 25.
        startPedometer(new Intent(app, UtilityPedometer.class));
        walk(5);
        assertEquals("25", text(activity, R.id.tv_steps_counter));
    }

    @Test
    public void movementSwitchesTheWalkingGuy() {
        WalkmateTabActivity activity = launch().get();
        ImageView guy = activity.findViewById(R.id.im_walkinganimation);
        startPedometer(new Intent(app, UtilityPedometer.class));

        walk(3);
        // The background's frame count differs after walking and after standing still, which is
        // how the test tells which state the service last reported.
        assertEquals(28, ((AnimationDrawable)guy.getBackground()).getNumberOfFrames());
        still(3);
        assertEquals(40, ((AnimationDrawable)guy.getBackground()).getNumberOfFrames());
    }

    @Test
    public void guyIsWhiteBelowTheGoalCelebratesUpToItsEndAndIsGreenAbove() {
        WalkmateTabActivity activity = launch().get();
        ImageView guy = activity.findViewById(R.id.im_walkinganimation);

        // The screen is driven by step broadcasts alone, with no service. At 9999 while moving,
        // the first frame lasts 50 ms.
        steps(9999, true);
        assertEquals(50, ((AnimationDrawable)guy.getBackground()).getDuration(0));
        // Reaching 10000 while still swaps in another animation whose first frame lasts 80 ms and
        // whose frame 39 lasts 100 ms, so it has at least 40 frames.
        steps(10000, false);
        AnimationDrawable celebration = (AnimationDrawable)guy.getBackground();
        assertEquals(80, celebration.getDuration(0));
        assertEquals(100, celebration.getDuration(39));
        // A running celebration is not cut short by walking.
        steps(10500, true);
        assertTrue(celebration == guy.getBackground());
        // Two more moving broadcasts bring back the 28-frame animation, now with 60 ms frames, and
        // the counter text turns green.
        steps(10501, true);
        steps(10502, true);
        assertEquals(28, ((AnimationDrawable)guy.getBackground()).getNumberOfFrames());
        assertEquals(60, ((AnimationDrawable)guy.getBackground()).getDuration(0));
        assertEquals(activity.getColor(R.color.green),
                ((TextView)activity.findViewById(R.id.tv_steps_counter)).getCurrentTextColor());
    }

    @Test
    public void menuStopsAndStartsTheCounter() {
        // The menu may open while the preferences are still loading.
        holdBackground();
        WalkmateTabActivity activity = launch().get();
        // While background work is held, the menu already offers Stop.
        assertNotNull(item(openMenu(activity), activity.getString(R.string.walkma_select_stop_menu)));
        runBackground();
        // Once background work has run, the service start that the launch queued can be picked up.
        UtilityPedometer service = startPedometer(shadowOf(app).getNextStartedService());
        // The default is the opposite of the expected value, so a missing key fails the check; the
        // same holds below, where false is expected and the default is true.
        assertTrue(prefs().getBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), false));

        Menu menu = openMenu(activity);
        assertNotNull(item(menu, activity.getString(R.string.walkma_select_stop_menu)));
        // Stop makes the service stop itself, writes false to the status preference and posts a
        // notification whose ticker says the counter is stopped.
        select(activity, menu, R.string.walkma_select_stop_menu);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(prefs().getBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), true));
        Notification stopped = shadowOf((NotificationManager)app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.walkma_counter_is_stopped_txt), stopped.tickerText);

        menu = openMenu(activity);
        // After a stop the menu offers Start in its place, which starts the pedometer again.
        select(activity, menu, R.string.walkma_select_start_menu);
        assertEquals(UtilityPedometer.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOffDutyCyclesTheSensorAndScreenOnRestoresIt() {
        UtilityPedometer service = startPedometer(new Intent(app, UtilityPedometer.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));

        // Screen off takes a wake lock and schedules an alarm whose saved intent has the type
        // "check_steps".
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlarmManager.ScheduledAlarm check = alarms.peekNextScheduledAlarm();
        assertEquals("check_steps", wakeUpType(check));

        // No step since the check was scheduled: the sensor sleeps until the next alarm.
        alarms.fireAlarm(check);
        // Idling lets the alarm's broadcast reach the service before the sensor and the lock are
        // checked.
        idle();
        assertFalse(sensors.hasListener(service));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlarmManager.ScheduledAlarm sleep = alarms.peekNextScheduledAlarm();
        assertEquals("sleep_time", wakeUpType(sleep));
        // The sleep alarm is due about one second ahead, with 500 ms of tolerance either way.
        assertEquals(1000, sleep.getTriggerAtMs() - System.currentTimeMillis(), 500);

        // Firing the sleep alarm registers the listener again and schedules the next check.
        alarms.fireAlarm(sleep);
        idle();
        assertTrue(sensors.hasListener(service));
        check = alarms.peekNextScheduledAlarm();
        assertEquals("check_steps", wakeUpType(check));

        // A step since the last check keeps the sensor on.
        walk(2);
        alarms.fireAlarm(check);
        idle();
        assertTrue(sensors.hasListener(service));
        assertEquals("check_steps", wakeUpType(alarms.peekNextScheduledAlarm()));

        // Screen on leaves the sensor on, releases the wake lock and keeps the status preference
        // true.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(sensors.hasListener(service));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(prefs().getBoolean(WalkmateConstants.getSTEP_COUNTER_STATUS(), false));
    }

    @Test
    public void dateChangeSavesTheDayAndStartsTheNextFromTheDatabase() {
        // A zone where it is now between 22:00 and 23:00, then one two hours ahead of it.
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Finds the whole-hour offset, from -12 to 11, that makes local time 22:xx. For example,
        // at 05:xx UTC, floorMod(29, 24) - 12 = -7, and 5 - 7 = -2, which is 22:xx on the day
        // before.
        int offset = Math.floorMod(22 - hour + 12, 24) - 12;
        // %+03d writes a sign and two digits, so -7 gives "GMT-07:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        LocalDate today = LocalDate.now(TimeZone.getDefault().toZoneId());
        // 700 steps are stored for tomorrow, so that after the date change the new day starts from
        // them and not from zero.
        storeSteps(today.plusDays(1), 700);
        startPedometer(new Intent(app, UtilityPedometer.class));
        // 9 cycles, the first of which only starts the swing: 8 steps for the current day.
        walk(5);

        // Two hours later is just past midnight, so the date-changed broadcast falls on a new
        // local day.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset + 2)));
        broadcast(Intent.ACTION_DATE_CHANGED);

        // The 8 walked steps now sit in the month table one row before today, in column 1.
        assertEquals(8, WalkmateDataBase.getStepsForLastMonth()[WalkmateDataBase.INDEX_TODAY - 1][1]);
        List<Integer> shown = new ArrayList<>();
        // Catches the steps broadcast that answers the widget's request, to read what the service
        // now reports as today's count.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getIntExtra("steps", -1));
            }
        }, new IntentFilter(WalkmateConstants.getNOTIFY_STEPS_ACTION()));
        broadcast(WalkmateConstants.WIDGET_STEPS_TODAY_REQUEST);
        // Exactly one answer, carrying the 700 read from the database rather than the 8 walked.
        assertEquals(List.of(700), shown);
    }

    /**
     * Checks that the intent names the pedometer, then creates the service and delivers one start
     * command with start id 1. The idle lets its setup work land.
     */
    private UtilityPedometer startPedometer(Intent intent) {
        assertEquals(UtilityPedometer.class.getName(), intent.getComponent().getClassName());
        UtilityPedometer service = Robolectric.buildService(UtilityPedometer.class, intent)
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    private static void stop(UtilityPedometer service) {
        // onDestroy is called directly, without a controller; the idle then flushes whatever it
        // posts.
        service.onDestroy();
        idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private void steps(int steps, boolean moving) {
        // Sends the broadcast the service would send, with the "steps" and "movement" extras, so
        // the screen can be driven without a sensor.
        app.sendBroadcast(new Intent(WalkmateConstants.getNOTIFY_STEPS_ACTION())
                .putExtra("steps", steps).putExtra("movement", moving));
        idle();
    }

    private static String wakeUpType(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's type is read from the intent saved in its pending intent, under the app's
        // intent-type key.
        return shadowOf(alarm.operation).getSavedIntent()
                .getStringExtra(WalkmateConstants.getINTENT_TYPE());
    }

    /**
     * Vertical acceleration of a walk at CADENCE steps a second.
     */
    private void walk(double seconds) {
        // An amplitude of 3 m/s² around gravity.
        accelerate(seconds, 3);
    }

    private void still(double seconds) {
        // Zero amplitude gives a flat gravity reading.
        accelerate(seconds, 0);
    }

    private void accelerate(double seconds, double amplitude) {
        // seconds * HZ events, so 10 seconds makes 500. The loop also advances sample, so the next
        // call starts where this one left off.
        for (int i = 0; i < seconds * HZ; i++, sample++) {
            float z = (float)(SensorManager.GRAVITY_EARTH
                    + amplitude * Math.sin(2 * Math.PI * CADENCE * sample / HZ));
            // Timestamps are in nanoseconds, as sensor events use, 20 ms apart at 50 Hz; sample 50
            // is stamped one second.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z})
                    .setTimestamp(sample * 1000000000L / HZ).build());
        }
        // One idle after the whole batch lets the service's posted updates reach the screen and
        // the database.
        idle();
    }
}
