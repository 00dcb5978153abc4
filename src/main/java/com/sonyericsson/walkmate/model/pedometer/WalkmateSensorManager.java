/*
 * Owns accelerometer registration for UtilityPedometer and a power-saving cycle used while the
 * screen is off. In that mode one-shot RTC_WAKEUP alarms send a wake-up broadcast, which the
 * pedometer's receiver passes to notifyWakeUpReceived. At a check-steps alarm the sensor stays on
 * if steps were seen since the last check; otherwise it is stopped and a sleep alarm is set, and
 * that alarm's delay grows with each idle round. A partial wake lock keeps the CPU running while
 * the sensor is on in this mode. Outside power saving, every sensor start and stop is also saved
 * to shared preferences as the step counter status, and widgets are told by broadcast.
 */
package com.sonyericsson.walkmate.model.pedometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.sonyericsson.walkmate.utils.WalkmateConstants;

public class WalkmateSensorManager {

    private UtilityPedometer utilityPedometer;

    private SensorManager mgr;

    private PowerManager powerManager = null;

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Guards the wake-lock bookkeeping and alarm scheduling.
     */
    private Object lock = new Object();

    /**
     * Records whether this object has released the lock; acquireWakeLock acts only when it is
     * true, so repeated startSensor calls acquire once.
     */
    private boolean wlIsReleased = true;

    /**
     * True between enablePowerSaving and disablePowerSaving; while true, sensor starts and stops
     * leave the stored status alone.
     */
    private boolean isPowerSavingEnable = false;

    /**
     * Current sleep-alarm delay in milliseconds; 0 means the next value given out is 1000.
     */
    private long sleepTime = 0;

    /**
     * Set by the pedometer when a step is counted; read and cleared at each check-steps alarm.
     */
    private boolean stepIdentified = false;

    private boolean isSensorStarted = false;

    private SharedPreferences mSharedPreferences;

    public WalkmateSensorManager(UtilityPedometer utilityPedometer) {
        setUtilityPedometer(utilityPedometer);
        powerManager = (PowerManager)getUtilityPedometer()
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Walkmate-UtilityPedometer");
        mSharedPreferences = getUtilityPedometer().getSharedPreferences(
                WalkmateConstants.getSHARED_PREFERENCES_NAME(),
                Context.MODE_PRIVATE);
    }

    /**
     * Takes the wake lock only in power-saving mode and marks the sensor started at once; the
     * listener is registered at SENSOR_DELAY_GAME on a background thread, so events can begin
     * after this returns.
     */
    public void startSensor() {
        if (isPowerSavingEnable()) {
            acquireWakeLock();
        }

        setSensorState(true);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Get an instance of the SensorManager
                mgr = (SensorManager)getUtilityPedometer()
                        .getSystemService(Context.SENSOR_SERVICE);
                mgr.registerListener(getUtilityPedometer(),
                        mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);

                return null;
            }
        }.execute();
    }

    public void stopSensor() {
        try {
            // The catch covers mgr still being null when stopSensor runs before the registration
            // task has set it.
            mgr.unregisterListener(getUtilityPedometer());
        } catch (NullPointerException e) {
        }
        setSensorState(false);

        if (isPowerSavingEnable()) {
            releaseWakeLock();
        }
    }

    private void setPowerSavingState(boolean enable) {
        isPowerSavingEnable = enable;
    }

    private boolean isPowerSavingEnable() {
        return isPowerSavingEnable;
    }

    /**
     * Acts only if the counter status is on. The flag is set before startSensor, so that call
     * takes the wake lock and leaves the stored status unchanged; then the first check-steps alarm
     * is set.
     */
    public void enablePowerSaving() {
        if (!isPowerSavingEnable() && getUtilityPedometer().isStepCounterWorking()) {
            setPowerSavingState(true);
            startSensor();
            scheduleNextIntent();
        }
    }

    /**
     * Releases the lock, then restarts the sensor if the status is on and a sleep round had
     * stopped it, or stops it otherwise; with the flag already off, that stop also writes the
     * status.
     */
    public void disablePowerSaving() {
        if (isPowerSavingEnable()) {
            setPowerSavingState(false);
            releaseWakeLock();
            if (getUtilityPedometer().isStepCounterWorking()) {
                if (!isSensorStarted()) {
                    startSensor();
                }
            } else {
                stopSensor();
            }
        }
    }

    private void acquireWakeLock() {
        synchronized (lock) {
            if (wlIsReleased) {
                wlIsReleased = false;
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        synchronized (lock) {
            // Checks isHeld too, so a lock that is no longer held is not released again.
            if (!wlIsReleased && wakeLock.isHeld()) {
                wakeLock.release();
                wlIsReleased = true;
            }
        }
    }

    /**
     * Moves the delay along and returns it: 1000 ms steps from 1000 to 15000, then 3000 ms steps
     * to 27000, then 45000 from then on. Three idle rounds after a reset get delays of 1000, 2000
     * and 3000 ms.
     */
    private long getSleepTime() {
        if (sleepTime == 0) {
            sleepTime = 1000L;
        } else if (sleepTime == 1000L) {
            sleepTime = 2000L;
        } else if (sleepTime == 2000L) {
            sleepTime = 3000L;
        } else if (sleepTime == 3000L) {
            sleepTime = 4000L;
        } else if (sleepTime == 4000L) {
            sleepTime = 5000L;
        } else if (sleepTime == 5000L) {
            sleepTime = 6000L;
        } else if (sleepTime == 6000L) {
            sleepTime = 7000L;
        } else if (sleepTime == 7000L) {
            sleepTime = 8000L;
        } else if (sleepTime == 8000L) {
            sleepTime = 9000L;
        } else if (sleepTime == 9000L) {
            sleepTime = 10000L;
        } else if (sleepTime == 10000L) {
            sleepTime = 11000L;
        } else if (sleepTime == 11000L) {
            sleepTime = 12000L;
        } else if (sleepTime == 12000L) {
            sleepTime = 13000L;
        } else if (sleepTime == 13000L) {
            sleepTime = 14000L;
        } else if (sleepTime == 14000L) {
            sleepTime = 15000L;
        } else if (sleepTime == 15000L) {
            sleepTime = 18000L;
        } else if (sleepTime == 18000L) {
            sleepTime = 21000L;
        } else if (sleepTime == 21000L) {
            sleepTime = 24000L;
        } else if (sleepTime == 24000L) {
            sleepTime = 27000L;
        } else if (sleepTime == 27000L) {
            sleepTime = 45000L;
        } else if (sleepTime == 45000L) {
            sleepTime = 45000L;
        } else {
            sleepTime = 0;
        }

        return sleepTime;
    }

    /**
     * Called when a step is counted and when a check finds steps, so the next idle round starts
     * again at 1000 ms.
     */
    public void resetSleepTime() {
        sleepTime = 0;
    }

    private void setUtilityPedometer(UtilityPedometer pedometer) {
        this.utilityPedometer = pedometer;
    }

    private UtilityPedometer getUtilityPedometer() {
        return utilityPedometer;
    }

    /**
     * Ignored unless power saving is on, so alarms still pending after the screen turns on do
     * nothing; the type is matched case-insensitively.
     */
    public void notifyWakeUpReceived(String type) {
        if (isPowerSavingEnable()) {
            if (type.equalsIgnoreCase(WalkmateConstants.getINTENT_TYPE_CHECK_STEPS())) {
                if (isStepIdentified()) {
                    setStepIdentified(false);
                    resetSleepTime();
                    scheduleNextIntent(WalkmateConstants.getINTENT_TYPE_CHECK_STEPS());
                } else {
                    stopSensor();
                    scheduleNextIntent(WalkmateConstants.getINTENT_TYPE_SLEEP_TIME());
                }
            } else if (type.equalsIgnoreCase(WalkmateConstants.getINTENT_TYPE_SLEEP_TIME())) {
                startSensor();
                scheduleNextIntent(WalkmateConstants.getINTENT_TYPE_CHECK_STEPS());
            }
        }
    }

    private void scheduleNextIntent() {
        scheduleNextIntent(WalkmateConstants.getINTENT_TYPE_CHECK_STEPS());
    }

    /**
     * Check-steps alarms fire after the fixed getSTART_TIME_AMOUNT() delay and sleep alarms after
     * the next getSleepTime() value; the type extra tells notifyWakeUpReceived which branch to
     * take.
     */
    private void scheduleNextIntent(String type) {
        synchronized (lock) {
            long mAlarmTime = 0;
            Intent intent = new Intent(WalkmateConstants.getNOTIFY_WAKE_UP_ACTION());
            if (type.equalsIgnoreCase(WalkmateConstants.getINTENT_TYPE_CHECK_STEPS())) {
                intent.putExtra(WalkmateConstants.getINTENT_TYPE(),
                        WalkmateConstants.getINTENT_TYPE_CHECK_STEPS());
                mAlarmTime = System.currentTimeMillis() + WalkmateConstants.getSTART_TIME_AMOUNT();
            } else {
                intent.putExtra(WalkmateConstants.getINTENT_TYPE(),
                        WalkmateConstants.getINTENT_TYPE_SLEEP_TIME());
                mAlarmTime = System.currentTimeMillis() + getSleepTime();
            }

            PendingIntent mAlarmIntent = PendingIntent.getBroadcast(getUtilityPedometer(), 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            ((AlarmManager)getUtilityPedometer().getSystemService(Context.ALARM_SERVICE)).set(
                    AlarmManager.RTC_WAKEUP, mAlarmTime, mAlarmIntent);
        }
    }

    public void setStepIdentified(boolean stepIdentified) {
        this.stepIdentified = stepIdentified;
    }

    private boolean isStepIdentified() {
        return stepIdentified;
    }

    /**
     * Saves the status only outside power saving, so stops made by the sleep cycle do not change
     * the stored status.
     */
    private void setSensorState(boolean enable) {
        isSensorStarted = enable;

        if (!isPowerSavingEnable()) {
            editPreferences(WalkmateConstants.getSTEP_COUNTER_STATUS(), enable);
        }
    }

    private boolean isSensorStarted() {
        return isSensorStarted;
    }

    /**
     * Writes with commit on a background thread, then tells widgets when the step counter status
     * key is the one written.
     */
    private void editPreferences(final String key, final boolean value) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                if (mSharedPreferences != null) {
                    SharedPreferences.Editor spEditor = mSharedPreferences.edit();
                    spEditor.putBoolean(key, value);
                    spEditor.commit();
                }
                // If the status of step counter has changed
                // Broadcast the new status to change the widgets
                if (key.equalsIgnoreCase(WalkmateConstants.getSTEP_COUNTER_STATUS())) {
                    getUtilityPedometer()
                            .sendBroadcast(
                                    new Intent(
                                            WalkmateConstants.NOTIFY_WIDGET_STEP_COUNTER_STATUS_ACTION));
                }
                return null;
            }
        }.execute();
    }
}
