/*
 * Runs as a background service that reads accelerometer events, keeps today's step total and
 * decides whether the user is moving, broadcasting both to the app and its widgets. Sensor events
 * reach dataReceived through onSensorChanged; a StepDetector seeded with today's stored total
 * produces the count, and updateSteps throttles database writes and sends the step broadcasts. A
 * single receiver reacts to screen, date/time, wake-up, stop and widget-request broadcasts and
 * hands power-saving decisions to a WalkmateSensorManager, which owns sensor registration.
 * Database reads and writes run in AsyncTasks, so the fields set by initializeSteps change after
 * that call has returned.
 */
package com.sonyericsson.walkmate.model.pedometer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.IBinder;

import com.sonyericsson.walkmate.model.database.WalkmateDataBase;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.MathUtils;
import com.sonyericsson.walkmate.utils.NotificationHelper;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

public class UtilityPedometer extends Service implements SensorEventListener {

    public static final String MOVEMENT = "movement";
    public static final String STEPS = "steps";
    public static final String WIDGETDATA = "widgetdata";
    /**
     * Static so any caller in the process can query it without a reference to the service; set in
     * onCreate and cleared in onDestroy.
     */
    private static boolean isUtilityPedometerRunning = false;
    /**
     * Minimum gap in milliseconds between throttled saves in checkTimeAndDateToUpdateDataBase; a
     * save also needs the count to have changed since the last one.
     */
    private static final long SAVE_INTERVAL = 500;
    private StepDetector stepDetector = new StepDetector();
    /**
     * Running total for the day held in millisToday; sensor data only ever raises it, and
     * initializeSteps reloads it from the database.
     */
    private int totalNumberOfStepsToday;
    private long millisLastSave;
    /**
     * Total at the last throttled save; initializeSteps sets it to -1 so the first comparison
     * differs from any real count.
     */
    private int stepsLastSave;
    /**
     * Value of DateUtils.getMillisToday() for the day being counted; compared on each update to
     * detect a new day, and used as the date key when saving.
     */
    private long millisToday;

    // Variables for movement notification
    private static final int ACC_DATA_SIZE = 25;
    /**
     * Ring buffer of the last 25 acceleration magnitudes used for the movement average; it starts
     * all zero, so the average ramps up over the first 25 samples.
     */
    private int[] accData = new int[ACC_DATA_SIZE];
    private int accDataPointer = 0;
    private int oldAcceleration = -1;
    private int accelerationDelta = 0;
    /**
     * Sum of changes in the average over the current pass through accData; cleared whenever the
     * buffer pointer wraps to 0.
     */
    private int accelerationSum = 0;
    /**
     * Counter kept between 0 and 20; it rises while accelerationSum is above 30 and falls
     * otherwise, reporting movement when it reaches 6 on the way up and stillness when it reaches
     * 5 on the way down.
     */
    private int movementCounter = 0;
    private boolean isMoving = false;

    /**
     * Set at the end of onCreate and consumed by the first updateSteps call.
     */
    private boolean stepCounterJustStarted = false;
    private SharedPreferences mSharedPreferences;
    private WalkmateSensorManager walkmateSensorManager;

    /**
     * One receiver serves every filter registered in onCreate and branches on the action string.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Wake-up alarms are ignored once the stored step-counter status is off.
            if (action.equals(WalkmateConstants.getNOTIFY_WAKE_UP_ACTION())) {
                if (isStepCounterWorking()) {
                    getWalkmateSensorManager().notifyWakeUpReceived(
                            intent.getStringExtra(WalkmateConstants.getINTENT_TYPE()));
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                getWalkmateSensorManager().enablePowerSaving();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // The current count is pushed out at once, before the sensor manager leaves power
                // saving.
                updateSteps();
                getWalkmateSensorManager().disablePowerSaving();
            } else if (action.equals(Intent.ACTION_DATE_CHANGED)
                    || action.equals(Intent.ACTION_TIME_CHANGED)) {
                // The total is saved under the old day key first, then today's total is reloaded
                // and the week data is resent to widgets.
                saveSteps(millisToday);
                initializeSteps();
                updateWidgetValues();
            } else if (action.equals(WalkmateConstants.getNOTIFY_STOP_COUNTER_ACTION())) {
                // The total is saved and the sensor released before the service stops; onDestroy
                // then runs its own save and stop as well.
                saveSteps(millisToday);
                getWalkmateSensorManager().stopSensor();
                getWalkmateSensorManager().disablePowerSaving();
                stopSelf();
            } else if (action.equals(WalkmateConstants.NOTIFY_WIDGET_STARTED_REQUEST)) {
                Intent intentDatainfo = new Intent(
                        WalkmateConstants.NOTIFY_WIDGET_DATA_INFO_ACTION);
                // Sends the total stored in the database, not the in-memory count.
                intentDatainfo.putExtra(UtilityPedometer.STEPS, WalkmateDataBase.getStepsForToday());
                sendBroadcast(intentDatainfo);
            } else if (action.equals(WalkmateConstants.WIDGET_STEPS_TODAY_REQUEST)) {
                // Answers with the in-memory total, which can be ahead of the stored value until
                // the next save.
                sendBroadcast(new Intent(WalkmateConstants.getNOTIFY_STEPS_ACTION())
                        .putExtra(STEPS, totalNumberOfStepsToday));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        setUtilityPedometerStatus(true);
        // Called only for its side effect; the returned instance is not kept.
        WalkmateDataBase.getInstance(getBaseContext());

        setWalkmateSensorManager(new WalkmateSensorManager(this));
        getWalkmateSensorManager().startSensor();

        mSharedPreferences = getSharedPreferences(WalkmateConstants.getSHARED_PREFERENCES_NAME(),
                Context.MODE_PRIVATE);
        NotificationHelper.showNotification(getApplicationContext());
        // Loads today's total asynchronously, so until that task runs the total is 0 and
        // stepDetector has not been seeded.
        initializeSteps();

        // The same receiver is registered under several filters; the single unregisterReceiver in
        // onDestroy removes them all.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mReceiver, new IntentFilter(WalkmateConstants.getNOTIFY_WAKE_UP_ACTION()));
        registerReceiver(mReceiver, new IntentFilter(
                WalkmateConstants.getNOTIFY_STOP_COUNTER_ACTION()));
        registerReceiver(mReceiver, new IntentFilter(
                WalkmateConstants.NOTIFY_WIDGET_STARTED_REQUEST));
        registerReceiver(mReceiver, new IntentFilter(
                WalkmateConstants.WIDGET_STEPS_TODAY_REQUEST));
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        registerReceiver(mReceiver, new IntentFilter(
                Intent.ACTION_TIME_CHANGED));
        stepCounterJustStarted = true;

        // Sends the last week's stored totals to widgets off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                Intent intentDatainfo = new Intent(
                        WalkmateConstants.NOTIFY_WIDGET_DATA_INFO_ACTION);
                intentDatainfo.putExtra(
                        UtilityPedometer.WIDGETDATA,
                        WalkmateDataBase.getStepsForLastWeek());
                sendBroadcast(intentDatainfo);
                return null;
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // Power saving is turned off first, which releases the wake lock; stopSensor below then
        // sees power saving off and writes the stopped status to preferences.
        getWalkmateSensorManager().disablePowerSaving();
        saveSteps(millisToday);
        getWalkmateSensorManager().stopSensor();
        unregisterReceiver(mReceiver);
        setUtilityPedometerStatus(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Resets the day's state in the background: the stored total seeds both the field and the
     * StepDetector, so later getNbrSteps values carry on from it. millisLastSave is set to now, so
     * the next throttled save waits at least SAVE_INTERVAL.
     */
    public void initializeSteps() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                stepsLastSave = -1;
                totalNumberOfStepsToday = WalkmateDataBase.getStepsForToday();
                millisToday = DateUtils.getMillisToday();
                millisLastSave = DateUtils.getMillisNow();
                stepDetector.setStepDetectorCounter(totalNumberOfStepsToday);
                return null;
            }
        }.execute();
    }

    /**
     * Called when the count rises and when the screen turns on; it saves if due, then broadcasts
     * the total with the movement state to the app and separately to widgets.
     */
    private void updateSteps() {
        checkTimeAndDateToUpdateDataBase();

        /*
         * Right after the step counter has started, the total number of
         * steps is decreased by 1.
         */
        if (stepCounterJustStarted) {
            stepCounterJustStarted = false;
            if (totalNumberOfStepsToday > 0) {
                totalNumberOfStepsToday = totalNumberOfStepsToday - 1;
                stepDetector.setStepDetectorCounter(totalNumberOfStepsToday);
            }
        }

        sendBroadcast(new Intent(
                WalkmateConstants.getNOTIFY_STEPS_ACTION()).putExtra(
                STEPS, totalNumberOfStepsToday)
                .putExtra(MOVEMENT, isMoving));

        updateWidgetSteps();
    }

    private void updateWidgetSteps() {
        sendBroadcast(new Intent(
                WalkmateConstants.NOTIFY_STEPS_TO_WIDGET_ACTION)
                .putExtra(STEPS, totalNumberOfStepsToday)
                .putExtra("date", DateUtils.getDateToday()));
    }

    private void updateWidgetValues() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                int[] stepsForWeek = WalkmateDataBase.getStepsForLastWeek();
                sendBroadcast(new Intent(
                        WalkmateConstants.NOTIFY_WEEKLYAVERAGE_DATA_ACTION).putExtra(
                        WIDGETDATA, stepsForWeek));
                return null;
            }
        }.execute();
    }

    /**
     * On a new day, the old total is saved under the previous day's key before millisToday moves
     * on, then initializeSteps reloads the total for the new day. Otherwise it saves at most once
     * per SAVE_INTERVAL and only on a changed count: a step 300 ms after the last save is not
     * written, but one 600 ms after it is.
     */
    private final void checkTimeAndDateToUpdateDataBase() {
        if (DateUtils.getMillisToday() != millisToday) {
            saveSteps(millisToday);
            millisToday = DateUtils.getMillisToday();
            millisLastSave = DateUtils.getMillisNow();
            initializeSteps();
        } else {
            // Math.abs lets a clock set backwards still count as enough time passed.
            if (Math.abs(DateUtils.getMillisNow() - millisLastSave) > SAVE_INTERVAL
                    && stepsLastSave != totalNumberOfStepsToday) {
                saveSteps(millisToday);
                stepsLastSave = totalNumberOfStepsToday;
                millisLastSave = DateUtils.getMillisNow();
            }
        }
    }

    /**
     * The total is read when the task runs, not when saveSteps is called, so the stored value can
     * include steps counted after the call; millis is split into the three date parts that
     * setSteps takes.
     */
    private final void saveSteps(final long millis) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                int date[] = DateUtils.convertMillisToDate(millis);

                WalkmateDataBase.setSteps(totalNumberOfStepsToday, date[0], date[1],
                        date[2]);
                return null;
            }
        }.execute();
    }

    /**
     * A change to not moving also saves unsaved steps at once, without waiting for SAVE_INTERVAL.
     */
    private void updateMovement(boolean movement) {
        sendBroadcast(new Intent(
                WalkmateConstants.getNOTIFY_MOVEMENT_ACTION()).putExtra(
                MOVEMENT, movement));
        isMoving = movement;

        if (!movement && stepsLastSave != totalNumberOfStepsToday) {
            saveSteps(millisToday);
            stepsLastSave = totalNumberOfStepsToday;
        }
    }

    public void dataReceived(SensorEvent event) {
        // Every axis gets the same fixed scale, offset and sign flip; both step detection and the
        // movement check use these transformed values.
        float x = (event.values[0] * 100.0f + 9.81f) * (-1);
        float y = (event.values[1] * 100.0f + 9.81f) * (-1);
        float z = (event.values[2] * 100.0f + 9.81f) * (-1);
        stepDetector.stepDetection(new double[] {
                x
        }, new double[] {
                y
        },
                new double[] {
                    z
                }, event);
        // The detector's count is absolute for the day because initializeSteps seeded it, so
        // subtracting the current total gives the new steps; only a positive difference is
        // applied.
        int newStepsDetected = stepDetector.getNbrSteps();
        int stepCountDelta = newStepsDetected - totalNumberOfStepsToday;

        if (newStepsDetected > totalNumberOfStepsToday) {
            // Tells the sensor manager's power-saving cycle that steps were seen, so it stays on
            // and its sleep delay starts over.
            getWalkmateSensorManager().resetSleepTime();
            getWalkmateSensorManager().setStepIdentified(true);
            totalNumberOfStepsToday += stepCountDelta;
            updateSteps();
        }

        // movement notification section
        double avgAcc = 0;
        float x1 = x * x;
        float y1 = y * y;
        float z1 = z * z;

        // Stores the rounded magnitude of the transformed vector; the pointer wraps to 0 after 25
        // samples.
        accData[accDataPointer] = MathUtils.roundSpecial(Math.sqrt(x1 + y1 + z1));
        accDataPointer = (accDataPointer + 1) % ACC_DATA_SIZE;

        for (int acc : accData) {
            avgAcc += Math.abs(acc);
        }
        // Averages over all 25 slots, including ones not filled yet.
        avgAcc /= accData.length;

        // -1 means there is no previous average yet, so the first sample leaves accelerationDelta
        // at 0.
        if (oldAcceleration != -1) {
            accelerationDelta = MathUtils.roundSpecial(
                    Math.abs(avgAcc - oldAcceleration));
        }
        oldAcceleration = MathUtils.roundSpecial(avgAcc);

        accelerationSum += accelerationDelta;

        // Reset only after this sample is added, so the sum covers the samples since the last
        // wrap; at a change of 2 per sample it passes 30 on the 16th sample of a pass.
        if (accDataPointer == 0) {
            accelerationSum = 0;
        }

        // Starting from 0, six samples above the threshold in a row bring the counter to 6 and
        // report movement; because it is capped at 20, after long movement 15 quiet samples bring
        // it to 5 and report stillness.
        if (accelerationSum > 30) {
            movementCounter++;

            if (movementCounter == 6) {
                updateMovement(true);
            } else if (movementCounter == 21) {
                movementCounter = 20;
            }
        } else {
            movementCounter--;

            if (movementCounter == 5) {
                updateMovement(false);
            } else if (movementCounter == -1) {
                movementCounter = 0;
            }
        }
    }

    /**
     * Reads the status that WalkmateSensorManager writes through setSensorState; false if it was
     * never written.
     */
    public boolean isStepCounterWorking() {
        return mSharedPreferences.getBoolean(
                WalkmateConstants.getSTEP_COUNTER_STATUS(), false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        dataReceived(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void setWalkmateSensorManager(WalkmateSensorManager walkmateSensorManager) {
        this.walkmateSensorManager = walkmateSensorManager;
    }

    private WalkmateSensorManager getWalkmateSensorManager() {
        return walkmateSensorManager;
    }

    private static void setUtilityPedometerStatus(boolean enable) {
        isUtilityPedometerRunning = enable;
    }

    public static boolean isUtilityPedometerRunning() {
        return isUtilityPedometerRunning;
    }
}
