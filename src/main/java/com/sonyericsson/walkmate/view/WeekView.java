package com.sonyericsson.walkmate.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.model.database.WalkmateDataBase;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.MarketHelper;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

/**
 * The view that draws the bar chart with the steps of the week.
 */
// CHECKSTYLE:OFF
public class WeekView extends View {
    // CHECKSTYLE:ON

    /**
     * The Activity that holds this Class.
     */
    private Activity mainTabActivity;

    /**
     * The daily average counter text.
     */
    private TextView weeklyAverageCounter;

    /**
     * The Health goal counter text.
     */
    private TextView healthGoalCounter;

    /**
     * The steps today counter text.
     */
    private TextView stepsTodayCounter;

    /**
     * The daily average label text.
     */
    private TextView weeklyAverageLabel;

    /**
     * The Health goal label text.
     */
    private TextView healthGoalLabel;

    /**
     * The label on the X axis for day 7.
     */
    private TextView xScaleSundayItem;

    /**
     * The label on the X axis for day 6.
     */
    private TextView xScaleSaturdayItem;

    /**
     * The label on the X axis for day 5.
     */
    private TextView xScaleFridayItem;

    /**
     * The label on the X axis for day 4.
     */
    private TextView xScaleThursdayItem;

    /**
     * The label on the X axis for day 3.
     */
    private TextView xScaleWednesdayItem;

    /**
     * The label on the X axis for day 2.
     */
    private TextView xScaleTuesdayItem;

    /**
     * The label on the X axis for day 1.
     */
    private TextView xScaleMondayItem;

    /**
     * The value of the bar #1 on Y scale.
     */
    private TextView tvYscaleOne;

    /**
     * The value of the bar #2 on Y scale.
     */
    private TextView tvYscaleTwo;

    /**
     * The value of the bar #3 on Y scale.
     */
    private TextView tvYscaleThree;

    /**
     * The value of the bar #4 on Y scale.
     */
    private TextView tvYscaleFour;

    /**
     * The value of the bar #5 on Y scale.
     */
    private TextView tvYscaleFive;

    /**
     * The layout of the guy walking.
     */
    private RelativeLayout walkingGuyLayout;

    /**
     * The layout of the white bar.
     */
    private RelativeLayout meanWhiteBarLayout;

    /**
     * The layout of the meanHealthGoalBar.
     */
    private RelativeLayout meanHealthGoalBarLayout;

    /**
     * The meanLineAnimation.
     */
    private Animation meanLineAnimation;

    /**
     * The image that shows the walking guy animations.
     */
    private ImageView imWalkingGuy;

    /**
     * The Image of the health goal bar that is static.
     */
    private ImageView imHealthGoalBar;

    /**
     * The image of the daily average that is static.
     */
    private ImageView imMeanWhiteBar;

    /**
     * The value of the lowest label on the Y axis; the other labels are multiples of it.
     */
    private int scaleMin;

    /**
     * The scale will show bars from 000 to scaleMax in Y axis.
     */
    private int scaleMax = WalkmateConstants.getHEALTH_GOAL();

    /**
     * Indicate the biggest number of steps on each day.
     */
    private int biggestNumberOfSteps;

    /**
     * Hold the number of steps that has been taken today.
     */
    private int stepsToday;

    /**
     * The number of steps taken last time when the view was updated.
     */
    private int oldSteps;

    /**
     * The weeklyAverage of the user during the week.
     */
    private int weeklyAverage;

    /**
     * Array to save all steps on the week.
     * It starts from monday and finished on Sunday.
     * The bar position on the view matches with these values.
     */
    private int[] weekData = new int[WalkmateDataBase.MAX_NUMBER_OF_DAYS_IN_WEEK];

    /**
     * Values of the matrix that mirrors bitmaps on Y.
     */
    private static final float[] MIRROR_MATRIX_VALUES = { -1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f };

    /**
     * Auxiliary matrix for mirror on Y bitmaps.
     */
    private Matrix mirrorMatrix = null;

    /**
     * Light direction of a bar: light focus on the left.
     */
    private static final int LEFT_LIGHT = 1;

    /**
     * Light direction of a bar: light focus on the right.
     */
    private static final int RIGHT_LIGHT = 2;

    /**
     * Enumeration of Day position in gray or green.
     */
    private static enum DayPosition {
        /**
         * Before the actual day.
         */
        BEFORE, // Gray
        /**
         * The actual day .
         */
        ACTUAL, // Gray
        /**
         * After the actual day.
         */
        AFTER, // Gray
        /** The actual day is green If costumer achieved the health goal. */
        HEALTH_GOAL_ACTUAL, // Green
        /** The day is green If costumer achieved the health goal. */
        HEALTH_GOAL_AFTER, // Green
    }

    /**
     * Enumeration of all day of the week.
     */
    private static enum DaysOfWeek {
        /**
         * Monday.
         */
        MONDAY,

        /**
         * Tuesday.
         */
        TUESDAY,

        /**
         * Wednesday.
         */
        WEDNESDAY,

        /**
         * Thursday.
         */
        THURSDAY,

        /**
         * Friday.
         */
        FRIDAY,

        /**
         * Saturday.
         */
        SATURDAY,

        /**
         * Sunday.
         */
        SUNDAY,
    }

    /**
     * The animation displayed when the number of steps is below the health goal.
     */
    private AnimationDrawable whiteIdleAnim = null;

    /**
     * The animation displayed when the number of steps is below the celebration goal and the guy is walking.
     */
    private AnimationDrawable whiteWalkingAnim = null;
    /**
     * Played while today's steps are between the health goal and the celebration goal, inclusive,
     * and the guy is not walking. In reverse writing its frames are the mirrored
     * CELEBRATION_FRAMES.
     */
    private AnimationDrawable celebrationAnim = null;

    /**
     * The animation displayed when the number of steps is above the celebration goal.
     */
    private AnimationDrawable greenIdleAnim = null;

    /**
     * The animation displayed when the number of steps is above the celebration goal and the guy is walking.
     */
    private AnimationDrawable greenWalkingAnim = null;

    /**
     * The actual state of the walking guy. true if is moving otherwise false. default value is
     * false.
     */
    private boolean movingState = false;
    /**
     * True from the moment the celebration animation starts until today's steps leave the range
     * from the health goal to the celebration goal. While it is true, movement changes do not
     * switch the animation.
     */
    private boolean celebrationState = false;

    /**
     * The previous day based on millis.
     */
    private long millisToday = 0;

    /**
     * The last animation select.
     */
    private AnimationDrawable lastAnimation = null;

    /**
     * isReverseWriting() decides two things: whether the animations are built from mirrored
     * frames, and which side of each bar gets the light.
     */
    MarketHelper marketHelper = new MarketHelper();

    /**
     * This value can be changed if we don't want to repaint whole view while we are updating the
     * value of the steps today in the main tab.
     */
    private static int DELTA_STEPS_TO_REDRAW = 0;

    /**
     * The arrays that contain the identifiers to idle frames in case the health goal has not been
     * achieved yet. These arrays are used to build the mirrored animations.
     */
    private final int[] WHITE_IDLE_FRAMES = new int[] { R.drawable.white_idle_01, R.drawable.white_idle_02,
            R.drawable.white_idle_03, R.drawable.white_idle_04, R.drawable.white_idle_05, R.drawable.white_idle_06,
            R.drawable.white_idle_07, R.drawable.white_idle_08, R.drawable.white_idle_09, R.drawable.white_idle_10,
            R.drawable.white_idle_11, R.drawable.white_idle_12, R.drawable.white_idle_13, R.drawable.white_idle_14,
            R.drawable.white_idle_15, R.drawable.white_idle_16, R.drawable.white_idle_17, R.drawable.white_idle_18,
            R.drawable.white_idle_19, R.drawable.white_idle_20, R.drawable.white_idle_21, R.drawable.white_idle_22,
            R.drawable.white_idle_23, R.drawable.white_idle_24, R.drawable.white_idle_25, R.drawable.white_idle_26,
            R.drawable.white_idle_27, R.drawable.white_idle_28, R.drawable.white_idle_29, R.drawable.white_idle_30,
            R.drawable.white_idle_31, R.drawable.white_idle_32, R.drawable.white_idle_33, R.drawable.white_idle_34,
            R.drawable.white_idle_35, R.drawable.white_idle_36, R.drawable.white_idle_37, R.drawable.white_idle_38,
            R.drawable.white_idle_39, R.drawable.white_idle_40 };
    /**
     * 40 frames. These are only read by makeAnimations, so only the reverse-writing layout uses
     * them.
     */
    private final int[] GREEN_IDLE_FRAMES = new int[] { R.drawable.green_idle_01, R.drawable.green_idle_02,
            R.drawable.green_idle_03, R.drawable.green_idle_04, R.drawable.green_idle_05, R.drawable.green_idle_06,
            R.drawable.green_idle_07, R.drawable.green_idle_08, R.drawable.green_idle_09, R.drawable.green_idle_10,
            R.drawable.green_idle_11, R.drawable.green_idle_12, R.drawable.green_idle_13, R.drawable.green_idle_14,
            R.drawable.green_idle_15, R.drawable.green_idle_16, R.drawable.green_idle_17, R.drawable.green_idle_18,
            R.drawable.green_idle_19, R.drawable.green_idle_20, R.drawable.green_idle_21, R.drawable.green_idle_22,
            R.drawable.green_idle_23, R.drawable.green_idle_24, R.drawable.green_idle_25, R.drawable.green_idle_26,
            R.drawable.green_idle_27, R.drawable.green_idle_28, R.drawable.green_idle_29, R.drawable.green_idle_30,
            R.drawable.green_idle_31, R.drawable.green_idle_32, R.drawable.green_idle_33, R.drawable.green_idle_34,
            R.drawable.green_idle_35, R.drawable.green_idle_36, R.drawable.green_idle_37, R.drawable.green_idle_38,
            R.drawable.green_idle_39, R.drawable.green_idle_40 };
    /**
     * 28 frames, played at 50 ms each when mirrored.
     */
    private final int[] WHITE_WALKING_FRAMES = new int[] { R.drawable.white_walk_01, R.drawable.white_walk_02,
            R.drawable.white_walk_03, R.drawable.white_walk_04, R.drawable.white_walk_05, R.drawable.white_walk_06,
            R.drawable.white_walk_07, R.drawable.white_walk_08, R.drawable.white_walk_09, R.drawable.white_walk_10,
            R.drawable.white_walk_11, R.drawable.white_walk_12, R.drawable.white_walk_13, R.drawable.white_walk_14,
            R.drawable.white_walk_15, R.drawable.white_walk_16, R.drawable.white_walk_17, R.drawable.white_walk_18,
            R.drawable.white_walk_19, R.drawable.white_walk_20, R.drawable.white_walk_21, R.drawable.white_walk_22,
            R.drawable.white_walk_23, R.drawable.white_walk_24, R.drawable.white_walk_25, R.drawable.white_walk_26,
            R.drawable.white_walk_27, R.drawable.white_walk_28 };
    /**
     * 28 frames, played at 60 ms each when mirrored.
     */
    private final int[] GREEN_WALKING_FRAMES = new int[] { R.drawable.green_01, R.drawable.green_02,
            R.drawable.green_03, R.drawable.green_04, R.drawable.green_05, R.drawable.green_06, R.drawable.green_07,
            R.drawable.green_08, R.drawable.green_09, R.drawable.green_10, R.drawable.green_11, R.drawable.green_12,
            R.drawable.green_13, R.drawable.green_14, R.drawable.green_15, R.drawable.green_16, R.drawable.green_17,
            R.drawable.green_18, R.drawable.green_19, R.drawable.green_20, R.drawable.green_21, R.drawable.green_22,
            R.drawable.green_23, R.drawable.green_24, R.drawable.green_25, R.drawable.green_26, R.drawable.green_27,
            R.drawable.green_28 };

    /**
     * 40 frames. When mirrored, the first 20 play at 80 ms and the rest at 100 ms.
     */
    private final int[] CELEBRATION_FRAMES = { R.drawable.green_celebration_01, R.drawable.green_celebration_02,
            R.drawable.green_celebration_03, R.drawable.green_celebration_04, R.drawable.green_celebration_05,
            R.drawable.green_celebration_06, R.drawable.green_celebration_07, R.drawable.green_celebration_08,
            R.drawable.green_celebration_09, R.drawable.green_celebration_10, R.drawable.green_celebration_11,
            R.drawable.green_celebration_12, R.drawable.green_celebration_13, R.drawable.green_celebration_14,
            R.drawable.green_celebration_15, R.drawable.green_celebration_16, R.drawable.green_celebration_17,
            R.drawable.green_celebration_18, R.drawable.green_celebration_19, R.drawable.green_celebration_20,
            R.drawable.green_celebration_21, R.drawable.green_celebration_22, R.drawable.green_celebration_23,
            R.drawable.green_celebration_24, R.drawable.green_celebration_25, R.drawable.green_celebration_26,
            R.drawable.green_celebration_27, R.drawable.green_celebration_28, R.drawable.green_celebration_29,
            R.drawable.green_celebration_30, R.drawable.green_celebration_31, R.drawable.green_celebration_32,
            R.drawable.green_celebration_33, R.drawable.green_celebration_34, R.drawable.green_celebration_35,
            R.drawable.green_celebration_36, R.drawable.green_celebration_37, R.drawable.green_celebration_38,
            R.drawable.green_celebration_39, R.drawable.green_celebration_40, };

    /**
     * Constructor that takes an Activity.
     * 
     * @param activity
     *            to get Tab week from.
     */
    public WeekView(final Activity activity) {
        // The view itself is built on the application context. The labels, layouts and images it
        // drives are looked up through the activity.
        super(activity.getApplicationContext());
        mirrorMatrix = new Matrix();
        // The matrix has to be set before makeAnimations runs, because every mirrored frame is
        // produced with it.
        mirrorMatrix.setValues(MIRROR_MATRIX_VALUES);

        // For right-to-left languages the animations go from right to left (we need to make mirror in Y
        // all frames)
        if (!marketHelper.isReverseWriting()) {
            whiteIdleAnim = (AnimationDrawable)getResources().getDrawable(R.anim.white_guy_idle);
            whiteWalkingAnim = (AnimationDrawable)getResources().getDrawable(R.anim.white_guy_walking);
            celebrationAnim = (AnimationDrawable)getResources().getDrawable(R.anim.celebration_jumping);
            greenIdleAnim = (AnimationDrawable)getResources().getDrawable(R.anim.green_guy_idle);
            greenWalkingAnim = (AnimationDrawable)getResources().getDrawable(R.anim.green_guy_walking);
        } else {
            makeAnimations();
        }

        // A fresh drawable matches none of the five animations. The first state check therefore
        // always starts one of them.
        lastAnimation = new AnimationDrawable();
        mainTabActivity = activity;
        // Must run before initializeWeekTab. calculateScale, updateStepToday and the padding calls
        // dereference the views found here.
        initializeAttributes();
        // The database instance is obtained with the application context before initializeWeekTab
        // reads steps through the static WalkmateDataBase methods.
        WalkmateDataBase.getInstance(activity.getApplicationContext());
        initializeWeekTab();
        // Recorded last so that the first onDraw sees the same day and does not reload the data
        // just loaded.
        millisToday = DateUtils.getMillisToday();
    }

    /**
     * Sets mirror version of all the animations.
     */
    private void makeAnimations() {
        // IDLE WHITE GUY
        // The mirrored animations take their frame timings from here, not from the R.anim
        // resources that the non-mirrored set uses. Changing one set does not change the other.
        whiteIdleAnim = new AnimationDrawable();
        // Loops forever: 40 frames at 60 ms gives a 2400 ms cycle.
        whiteIdleAnim.setOneShot(false);
        for (final int frame : WHITE_IDLE_FRAMES) {
            // The second argument of addFrame is the duration of the frame in millis
            whiteIdleAnim.addFrame(new BitmapDrawable(mirrorBitmapOnY(frame)), 60);
        }

        // IDLE GREEN GUY
        greenIdleAnim = new AnimationDrawable();
        greenIdleAnim.setOneShot(false);
        for (final int frame : GREEN_IDLE_FRAMES) {
            // The second argument of addFrame is the duration of the frame in millis
            greenIdleAnim.addFrame(new BitmapDrawable(mirrorBitmapOnY(frame)), 60);
        }

        // WALKING WHITE GUY
        whiteWalkingAnim = new AnimationDrawable();
        // Loops forever: 28 frames at 50 ms gives a 1400 ms cycle.
        whiteWalkingAnim.setOneShot(false);
        for (final int frame : WHITE_WALKING_FRAMES) {
            // The second argument of addFrame is the duration of the frame in millis
            whiteWalkingAnim.addFrame(new BitmapDrawable(mirrorBitmapOnY(frame)), 50);
        }

        // WALKING GREEN GUY
        greenWalkingAnim = new AnimationDrawable();
        // Loops forever: 28 frames at 60 ms gives a 1680 ms cycle.
        greenWalkingAnim.setOneShot(false);
        for (final int frame : GREEN_WALKING_FRAMES) {
            // The second argument of addFrame is the duration of the frame in millis
            greenWalkingAnim.addFrame(new BitmapDrawable(mirrorBitmapOnY(frame)), 60);
        }

        celebrationAnim = new AnimationDrawable();
        celebrationAnim.setOneShot(false);
        // The cycle is 20 frames at 80 ms plus 20 frames at 100 ms, 3600 ms in total.
        for (int i = 0, length = CELEBRATION_FRAMES.length; i < length; i++) {
            celebrationAnim.addFrame(new BitmapDrawable(mirrorBitmapOnY(CELEBRATION_FRAMES[i])),
                    (i < 20) ? 80 : 100);
        }

    }

    /**
     * Creates a mirror bitmap for every drawable id (this is a tweak for right-to-left languages).
     * 
     * @param resourceId
     *            The resource for the bitmap to be mirrored.
     * @return A bitmap corresponding to the drawable id, mirrored on the Y axis.
     */
    private Bitmap mirrorBitmapOnY(final int resourceId) {
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        // The matrix negates x, which flips the frame left to right. A new bitmap is decoded and a
        // new mirrored copy created on every call.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirrorMatrix, true);
    }

    /**
     * Checks the current background animation and the state of moving to switch to the proper
     * animation.
     */
    private void checkAnimationBasedOnStateAndSteps() {

        // A running celebration is not interrupted by movement. When steps leave the range this
        // call only clears the flag, and the next call picks the new animation.
        if (celebrationState) {
            celebrationState = stepsToday <= WalkmateConstants.getCELEBRATION_GOAL()
                    && stepsToday >= WalkmateConstants.getHEALTH_GOAL();
        } else if (movingState) {
            // The lastAnimation checks stop an animation that is already showing from being
            // restarted at its first frame. With steps exactly at the celebration goal, neither
            // walking branch changes anything.
            if (stepsToday > WalkmateConstants.getCELEBRATION_GOAL() && lastAnimation != greenWalkingAnim) {
                imWalkingGuy.setBackgroundDrawable(greenWalkingAnim);
                animate(greenWalkingAnim);
            } else if (stepsToday < WalkmateConstants.getCELEBRATION_GOAL()
                    && lastAnimation != whiteWalkingAnim) {
                imWalkingGuy.setBackgroundDrawable(whiteWalkingAnim);
                animate(whiteWalkingAnim);
            }
        } else if (stepsToday < WalkmateConstants.getHEALTH_GOAL() && lastAnimation != whiteIdleAnim) {
            imWalkingGuy.setBackgroundDrawable(whiteIdleAnim);
            animate(whiteIdleAnim);
        } else if (stepsToday > WalkmateConstants.getCELEBRATION_GOAL() && lastAnimation != greenIdleAnim) {
            imWalkingGuy.setBackgroundDrawable(greenIdleAnim);
            animate(greenIdleAnim);
        } else if (stepsToday >= WalkmateConstants.getHEALTH_GOAL()
                && stepsToday <= WalkmateConstants.getCELEBRATION_GOAL()) {
            if (lastAnimation != celebrationAnim) {
                celebrationState = true;
                imWalkingGuy.setBackgroundDrawable(celebrationAnim);
                animate(celebrationAnim);
            }
        }
    }

    /**
     * Sets up the walking guy animation.
     * 
     * @param anim
     *            The animation to start playing.
     */
    private void animate(final AnimationDrawable anim) {
        lastAnimation = anim;
        // stop() comes first because AnimationDrawable.start() does nothing on an animation that
        // is already running. The pair makes the animation restart from its first frame.
        anim.stop();
        anim.start();
    }

    /**
     * Updates the steps for today (it calls invalidate and recalculates the scale if needed). The
     * changes are applied immediately, if the view is visible.
     * 
     * @param steps
     *            Number of steps.
     */
    public void updateStepToday(final int steps) {
        stepsToday = steps;

        // Runs on every update, even those too small to redraw, so the walking guy reacts at once
        // to crossing a goal.
        checkAnimationBasedOnStateAndSteps();
        // Keeps today's bar and the weekly maximum used by calculateScale in step with the live
        // count.
        weekData[getTodayIndex()] = stepsToday;
        // Update the step today counter
        if (stepsTodayCounter != null) {
            // The counter turns green from the health goal upward, the same threshold that makes
            // today's bar green.
            if (stepsToday >= WalkmateConstants.getHEALTH_GOAL()) {
                stepsTodayCounter.setTextColor(getResources().getColor(R.color.green));
            } else {
                stepsTodayCounter.setTextColor(getResources().getColor(R.color.white));
            }
            stepsTodayCounter.setText(Integer.toString(stepsToday));
        }

        // With DELTA_STEPS_TO_REDRAW at 0, every increase redraws. A drop in steps never passes
        // this check, so it neither redraws nor moves oldSteps.
        if (stepsToday - oldSteps > DELTA_STEPS_TO_REDRAW) {
            oldSteps = stepsToday;
            invalidate();
            // The scale only grows here. It shrinks back only when initializeWeekTab or a day
            // change recomputes it from the whole week.
            if (stepsToday > scaleMax) {
                calculateScale();
            }
        }

    }

    /**
     * Reloads the week data and refreshes the step counter.
     */
    public void updateStepCounter() {
        // Rereads the whole week from the database. The average, the scale and today's counter are
        // recomputed from it.
        initializeWeekTab();
    }

    /**
     * Called when there is a change in the movement.
     * 
     * @param isMoving
     *            indicates if the phone is moving.
     */
    public void updateMovement(final boolean isMoving) {
        movingState = isMoving;

        checkAnimationBasedOnStateAndSteps();
    }

    /**
     * Method called by the constructor to initialize all the attributes.
     */
    private void initializeAttributes() {
        initializeLabelsLayoutsAndCounters();
    }

    /**
     * Initialize all tab views. Sets all the Views to the day.
     */
    private void initializeWeekTab() {
        // Replaces the array. The data is expected to hold at least 7 entries, Monday first, since
        // the drawing and the max search index it up to 6.
        weekData = WalkmateDataBase.getStepsForLastWeek();

        stepsToday = weekData[getTodayIndex()];

        // The average is computed on a background task. weeklyAverage still holds its previous
        // value until that task has run and moved the mean bar.
        calculateAndUpdateWeeklyAverage();
        // Setting oldSteps equal to stepsToday makes the delta check in updateStepToday fail. Only
        // the counter and the animation are refreshed there, with the scale already computed
        // below.
        oldSteps = stepsToday;

        // Must come before the padding calls, because calculateHeight divides by the scaleMax set
        // here.
        calculateScale();

        updateStepToday(stepsToday);

        // adjust the mean bar layouts to the health goal and the weekly average
        meanHealthGoalBarLayout.setPadding(0, calculateHeight(WalkmateConstants.getHEALTH_GOAL()), 0, 0);
        meanWhiteBarLayout.setPadding(0, calculateHeight(weeklyAverage), 0, 0);
    }

    /**
     * Called when the view is updated if this is a different day.
     */
    private void handleDayChanged() {
        // Detects midnight during drawing. The week is reloaded and the scale recomputed, so
        // onDraw paints the new day.
        if (millisToday != DateUtils.getMillisToday()) {
            weekData = WalkmateDataBase.getStepsForLastWeek();
            stepsToday = weekData[getTodayIndex()];
            millisToday = DateUtils.getMillisToday();

            calculateAndUpdateWeeklyAverage();
            oldSteps = stepsToday;
            // check if I have to update the scale
            calculateScale();
            if (stepsTodayCounter != null) {
                if (stepsToday >= WalkmateConstants.getHEALTH_GOAL()) {
                    stepsTodayCounter.setTextColor(getResources().getColor(R.color.green));
                } else {
                    stepsTodayCounter.setTextColor(getResources().getColor(R.color.white));
                }
                stepsTodayCounter.setText(Integer.toString(stepsToday));
            }
        }
    }

    /**
     * Reads the number of steps shown in the today counter.
     * 
     * @return the number of steps today.
     */
    public int getStepsToday() {
        // Reads back the text that updateStepToday or handleDayChanged wrote, not the stepsToday
        // field. A non-numeric text throws NumberFormatException.
        return Integer.parseInt(stepsTodayCounter.getText().toString());
    }

    /**
     * Calculates and updates the weekly average.
     */
    public void calculateAndUpdateWeeklyAverage() {

        // The sum runs off the UI thread. The counter text is set in onPostExecute, which runs on
        // the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                int sum = 0;
                // On Monday (index 0) there are no previous days, and returning 0 also avoids
                // dividing by zero.
                if (getTodayIndex() != 0) {
                    // The sum covers Monday through yesterday, matching the divisor, and leaves out
                    // today's slot that the live count keeps changing. Example: on Thursday (index
                    // 3) with 8000, 6000 and 10000, the result is 24000 / 3 = 8000.
                    for (int i = 0; i < getTodayIndex(); i++) {
                        sum = sum + weekData[i];
                    }
                    weeklyAverage = sum / getTodayIndex();

                } else {
                    weeklyAverage = 0;
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                if (weeklyAverageCounter != null) {
                    weeklyAverageCounter.setText(Integer.toString(weeklyAverage));
                    meanWhiteBarLayout.setPadding(0, calculateHeight(weeklyAverage), 0, 0);
                }

            }
        }.execute();

    }

    /**
     * Calculates the scale for every the week.
     */
    private void calculateScale() {

        biggestNumberOfSteps = calculateBiggestNumberOfSteps();

        // The scale never drops below 10000 steps, whatever the week holds. It then grows in
        // SCALE_STEPS increments until it covers the best day.
        scaleMax = WalkmateConstants.getHEALTH_GOAL();
        while (scaleMax < biggestNumberOfSteps) {
            scaleMax += WalkmateConstants.getSCALE_STEPS();
        }

        // The labels are in thousands with the K suffix appended. The top label uses scaleMax /
        // 1000 rather than 5 * scaleMin; the two agree only when scaleMax / SCALE_STEPS * 5 equals
        // scaleMax / 1000. For example, with a SCALE_STEPS of 5000 and a best day of 12300,
        // scaleMax goes 10000 to 15000 and the labels read 3, 6, 9, 12, 15.
        scaleMin = scaleMax / WalkmateConstants.getSCALE_STEPS();
        tvYscaleOne.setText(Integer.toString(scaleMin) + WalkmateConstants.getK_SCALE());
        int scaleIntermediate = scaleMin + scaleMin;
        tvYscaleTwo.setText(Integer.toString(scaleIntermediate) + WalkmateConstants.getK_SCALE());
        scaleIntermediate = scaleIntermediate + scaleMin;
        tvYscaleThree.setText(Integer.toString(scaleIntermediate) + WalkmateConstants.getK_SCALE());
        scaleIntermediate = scaleIntermediate + scaleMin;
        tvYscaleFour.setText(Integer.toString(scaleIntermediate) + WalkmateConstants.getK_SCALE());
        tvYscaleFive.setText(Integer.toString(scaleMax / 1000) + WalkmateConstants.getK_SCALE());
    }

    /**
     * Calculate the biggest number of steps of the week between monday, tuesday, wednesday, thursday,
     * friday, saturday and sunday.
     * 
     * @return the biggest number of steps.
     */
    private int calculateBiggestNumberOfSteps() {

        int i;
        int biggest = 0;

        // Fixed at 7, so weekData must have at least 7 entries.
        for (i = 0; i < WalkmateDataBase.MAX_NUMBER_OF_DAYS_IN_WEEK; i++) {
            if (weekData[i] > biggest) {
                biggest = weekData[i];
            }
        }

        return biggest;
    }

    /**
     * Overide of the method in order to redraw the view.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        // check if the date has changed and reinitialize the weekdata in this case
        handleDayChanged();
        // Days before today are drawn from their data. Days after today are drawn flat. Today's
        // bar is drawn last in its own state, and it also places the walking guy.
        final int index = getTodayIndex();
        for (int i = 0, length = weekData.length; i < length; i++) {
            final int height = calculateHeight(weekData[i]);
            final int heightShadow = calculateShadowHeight(weekData[i]);
            // draw day before and today with actual
            if (i < index) {
                // A past day that met the goal uses the HEALTH_GOAL_AFTER colors.
                if (weekData[i] < WalkmateConstants.getHEALTH_GOAL()) {
                    drawBar(canvas, DayPosition.BEFORE, DaysOfWeek.values()[i], height, heightShadow);
                } else {
                    drawBar(canvas, DayPosition.HEALTH_GOAL_AFTER, DaysOfWeek.values()[i], height,
                            heightShadow);
                }
            } else if (i > index) {
                // Both heights are WEEK_BAR_Y_ORIGIN, so future days always show as empty bars,
                // whatever weekData holds.
                drawBar(canvas, DayPosition.AFTER, DaysOfWeek.values()[i],
                        WalkmateConstants.getWEEK_BAR_Y_ORIGIN(),
                        WalkmateConstants.getWEEK_BAR_Y_ORIGIN());
            } else {
                if (weekData[i] < WalkmateConstants.getHEALTH_GOAL()) {
                    drawBar(canvas, DayPosition.ACTUAL, DaysOfWeek.values()[i], height, heightShadow);
                } else {
                    drawBar(canvas, DayPosition.HEALTH_GOAL_ACTUAL, DaysOfWeek.values()[i], height,
                            heightShadow);
                }

            }
        }
    }

    /**
     * Method called by the constructor to initialize all the background labels and text label.
     */
    private void initializeLabelsLayoutsAndCounters() {
        // Initialize all the text view which needs to update
        // The 7 labels under the chart are updated
        // The 5 Y axis labels are updated
        stepsTodayCounter = (TextView)mainTabActivity.findViewById(R.id.tv_steps_counter);
        healthGoalCounter = (TextView)mainTabActivity.findViewById(R.id.tv_health_goal_counter);
        // The seven x-axis labels found below take the front color of their bar each time it is
        // drawn.
        weeklyAverageCounter = (TextView)mainTabActivity.findViewById(R.id.tv_daily_average_counter);
        healthGoalLabel = (TextView)mainTabActivity.findViewById(R.id.tv_health_goal_label);
        weeklyAverageLabel = (TextView)mainTabActivity.findViewById(R.id.tv_daily_average_label);
        xScaleMondayItem = (TextView)mainTabActivity.findViewById(R.id.tv_xscale_monday);
        xScaleTuesdayItem = (TextView)mainTabActivity.findViewById(R.id.tv_xscale_tuesday);
        xScaleWednesdayItem = (TextView)mainTabActivity.findViewById(R.id.tv_xscale_wednesday);
        xScaleThursdayItem = (TextView)mainTabActivity.findViewById(R.id.tv_xscale_thursday);
        xScaleFridayItem = (TextView)mainTabActivity.findViewById(R.id.tv_xscale_friday);
        xScaleSaturdayItem = (TextView)mainTabActivity.findViewById(R.id.tv_xscale_saturday);
        xScaleSundayItem = (TextView)mainTabActivity.findViewById(R.id.tv_xscale_sunday);
        tvYscaleOne = (TextView)mainTabActivity.findViewById(R.id.tv_yscaleweek_one);
        tvYscaleTwo = (TextView)mainTabActivity.findViewById(R.id.tv_yscaleweek_two);
        tvYscaleThree = (TextView)mainTabActivity.findViewById(R.id.tv_yscaleweek_three);
        tvYscaleFour = (TextView)mainTabActivity.findViewById(R.id.tv_yscaleweek_four);
        tvYscaleFive = (TextView)mainTabActivity.findViewById(R.id.tv_yscaleweek_five);
        walkingGuyLayout = (RelativeLayout)mainTabActivity.findViewById(R.id.l_walking);
        meanWhiteBarLayout = (RelativeLayout)mainTabActivity.findViewById(R.id.l_meanwhitebar);
        meanHealthGoalBarLayout = (RelativeLayout)mainTabActivity.findViewById(R.id.l_healthgoalbar);
        // Slides the mean line in horizontally, from the x offset in the resource to its laid-out
        // position, over 2000 ms.
        meanLineAnimation = new TranslateAnimation(getResources().getInteger(R.integer.meanHealthGoalBar_from_x), 0, 0, 0);
        meanLineAnimation.setDuration(2000);
        imWalkingGuy = (ImageView)mainTabActivity.findViewById(R.id.im_walkinganimation);
        imMeanWhiteBar = (ImageView)mainTabActivity.findViewById(R.id.im_whitemeanbar);
        imHealthGoalBar = (ImageView)mainTabActivity.findViewById(R.id.im_healthgoalbar);
    }

    /**
     * Changes health goal average text, and animated imMeanBar to their opposites.
     */
    public void changeHealthGoalWeeklyAverageVisibility() {

        // isShown() is also false when any ancestor is hidden. In that case the toggle takes the
        // second branch, whatever healthGoalLabel's own visibility is.
        if (healthGoalLabel.isShown()) {
            healthGoalLabel.setVisibility(View.INVISIBLE);
            weeklyAverageLabel.setVisibility(View.VISIBLE);
            healthGoalCounter.setVisibility(View.INVISIBLE);
            weeklyAverageCounter.setVisibility(View.VISIBLE);
            // The padding is recomputed here, so the line matches the scale as it is now rather
            // than as it was at construction.
            meanHealthGoalBarLayout.setPadding(0, calculateHeight(WalkmateConstants.getHEALTH_GOAL()), 0, 0);
            imMeanWhiteBar.setVisibility(View.VISIBLE);
            imHealthGoalBar.setVisibility(View.INVISIBLE);
            // One animation object serves both bars. It is attached to whichever bar becomes
            // visible and started once, after the branch.
            imMeanWhiteBar.setAnimation(meanLineAnimation);
        } else {
            healthGoalLabel.setVisibility(View.VISIBLE);
            weeklyAverageLabel.setVisibility(View.INVISIBLE);
            healthGoalCounter.setVisibility(View.VISIBLE);
            weeklyAverageCounter.setVisibility(View.INVISIBLE);
            meanWhiteBarLayout.setPadding(0, calculateHeight(weeklyAverage), 0, 0);
            imMeanWhiteBar.setVisibility(View.INVISIBLE);
            imHealthGoalBar.setVisibility(View.VISIBLE);
            imHealthGoalBar.setAnimation(meanLineAnimation);
        }
        meanLineAnimation.start();
    }

    /**
     * Calculates the number of pixels of the bar corresponding to a specific amount of steps.
     * 
     * @param steps
     *            the actual number of steps
     * @return a number of pixels.
     */
    private int calculateHeight(final int steps) {

        // Counts below NUMBER_PX_TO_DRAW_BARS draw as an empty bar.
        final int actualSteps = steps < WalkmateConstants.getNUMBER_PX_TO_DRAW_BARS() ? 0 : steps;
        // Multiplying before dividing keeps integer precision. The result is a y coordinate
        // measured down from the top, so more steps give a smaller value. Example: 100 px,
        // scaleMax 10000 and 5000 steps give 50 px, and an origin of 300 returns 250.
        final int height = (WalkmateConstants.getNUMBER_PX_TO_DRAW_BARS() * actualSteps) / scaleMax;
        return WalkmateConstants.getWEEK_BAR_Y_ORIGIN() - height;
    }

    /**
     * Calculates the number of pixels of the shadow bar. Corresponding to a specific amount of
     * steps.
     * 
     * @param steps
     *            the actual number of steps
     * @return a number of pixels.
     */
    private int calculateShadowHeight(final int steps) {

        // The shadow grows downward from the origin, mirroring the bar, and has no minimum
        // threshold.
        final int heightPixels = (WalkmateConstants.getNUMBER_PX_TO_DRAW_SHADOW_BARS() * steps) / scaleMax;

        return WalkmateConstants.getWEEK_BAR_Y_ORIGIN() + heightPixels
                + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_CALCULATE_HEIGHT();
    }

    /**
     * Gets the day of the week between 0 and 6 (Monday, Tuesday, Wednesday, Thursday, Friday,
     * Saturday and Sunday).
     * 
     * @return the corresponding day.
     */
    private int getTodayIndex() {
        // The round trip through year, month and day gives today's midnight before the weekday is
        // taken. 0 is Monday and 6 is Sunday, matching the weekData and DaysOfWeek order. Each
        // call reads the clock again.
        final int[] date = DateUtils.convertMillisToDate(System.currentTimeMillis());
        final long millisToday = DateUtils.convertDateToMillis(
                (short)date[0], (byte)date[1], (byte)date[2]);
        return DateUtils.convertMillisToDayOfWeek(millisToday);
    }

    /**
     * Draw the bar according the number of steps of the selected day.
     * 
     * @param canvas
     *            The Canvas to draw.
     * @param dayPos
     *            Day position.
     * @param day
     *            Day of the week.
     * @param height
     *            the height of the front part of the bar
     * @param heightShadow
     *            the height of the shadow part of the bar
     */
    private void drawBar(final Canvas canvas, final DayPosition dayPos,
            final DaysOfWeek day, final int height, final int heightShadow) {

        // Four paints are allocated for every bar on every draw. drawSpecificDayBar then adds
        // shaders to the front and shadow paints.
        final Paint rFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rFrontPaint.setStyle(Paint.Style.FILL);
        final Paint rSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rSidePaint.setStyle(Paint.Style.FILL);
        final Paint rTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rTopPaint.setStyle(Paint.Style.FILL);
        final Paint rShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rShadowPaint.setStyle(Paint.Style.FILL);
        int frontColor = 0;
        int sideColor = 0;
        int topColor = 0;
        int shadowColor = 0;
        // depending what section we are drawing and according the steps
        // choose a color that we need to draw the rectangle
        final Resources resources = getResources();

        // Every DayPosition has a case. The default would leave the colors at 0, which is fully
        // transparent.
        switch (dayPos) {
            case AFTER:
                frontColor = resources.getColor(R.color.gray_front_after);
                shadowColor = resources.getColor(R.color.gray_front_after_shadow);
                sideColor = resources.getColor(R.color.gray_side_after);
                topColor = resources.getColor(R.color.gray_top_after);
                break;
            case BEFORE:
                frontColor = resources.getColor(R.color.gray_front_before);
                shadowColor = resources.getColor(R.color.gray_front_before_shadow);
                sideColor = resources.getColor(R.color.gray_side_before);
                topColor = resources.getColor(R.color.gray_top_before);
                break;
            case ACTUAL:
                frontColor = resources.getColor(R.color.gray_front_actual);
                shadowColor = resources.getColor(R.color.gray_front_actual_shadow);
                sideColor = resources.getColor(R.color.gray_side_actual);
                topColor = resources.getColor(R.color.gray_top_actual);
                break;
            case HEALTH_GOAL_AFTER:
                frontColor = resources.getColor(R.color.green_front_health_goal_after);
                shadowColor = resources.getColor(R.color.green_front_health_goal_after_shadow);
                sideColor = resources.getColor(R.color.green_side_health_goal_after);
                topColor = resources.getColor(R.color.green_top_health_goal_after);
                break;
            case HEALTH_GOAL_ACTUAL:
                frontColor = resources.getColor(R.color.green_front_health_goal_actual);
                shadowColor = resources.getColor(R.color.green_front_health_goal_actual_shadow);
                sideColor = resources.getColor(R.color.green_side_health_goal_actual);
                topColor = resources.getColor(R.color.green_top_health_goal_actual);
                break;
            default:
                break;
        }
        rShadowPaint.setColor(shadowColor);
        rFrontPaint.setColor(frontColor);
        rSidePaint.setColor(sideColor);
        rTopPaint.setColor(topColor);
        // Getting XY coordinates for each part of the bar.
        drawSpecificDayBar(canvas, day, rFrontPaint, rSidePaint, rTopPaint, rShadowPaint, height,
                heightShadow);
    }

    /**
     * This method draws the light focus on the left for some of the bars.
     * 
     * @param angle
     *            The angle of the tilt bar
     * @param height
     *            the height of the front part of the bar
     * @param heightShadow
     *            the height of the shadow part of the bar
     * @param shiftRight
     *            the X position of the bar
     * @param paddingLeftValue
     *            the left padding of the walking guy layout
     * @param pFrontRectangle
     *            the path of the front part of the bar
     * @param pShadowRectangle
     *            the path of the shadow part of the bar
     * @param pSideRectangle
     *            the path of the side part of the bar
     * @param pTopRectangle
     *            the path of the top part of the bar
     * @param dayOfWeek
     *            the day of the bar
     * @return the y1 value of the top of the bar, used to center the light radial gradient.
     */
    private int drawLeftLightFocus(final int angle, final int height,
            final int heightShadow, final int shiftRight, final int paddingLeftValue,
            final Path pFrontRectangle, final Path pShadowRectangle, final Path pSideRectangle, final Path pTopRectangle,
            final DaysOfWeek dayOfWeek) {
        // x1
        final int x1 = shiftRight;
        // x2
        final int x2 = shiftRight + WalkmateConstants.getWEEK_BAR_WIDTH();
        // y2
        final int y2 = WalkmateConstants.getWEEK_BAR_Y_ORIGIN()
                + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_CALCULATE_Y2();
        // y1
        int y1 = 0;
        // Once the bar is shorter than its tilt angle, the top is pinned near the origin, so the
        // bar does not invert.
        if (height >= (WalkmateConstants.getWEEK_BAR_Y_ORIGIN() - angle)) {
            y1 = WalkmateConstants.getWEEK_BAR_Y_ORIGIN()
                    + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_CALCULATE_Y1();
        } else {
            if (dayOfWeek != DaysOfWeek.THURSDAY) {
                // Thursday uses its own offset. drawSpecificDayBar clamps with the same offset, so
                // the two must change together.
                y1 = height + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT();
            } else {
                y1 = height + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_ADJUST_THURSDAY_HEIGHT();
            }
        }

        // shadow
        pShadowRectangle.moveTo(x2, y2);
        pShadowRectangle.lineTo(x2 + angle, WalkmateConstants.getTOP_BAR_HEIGHT() + y2);
        pShadowRectangle.lineTo(x2 + angle, WalkmateConstants.getTOP_BAR_HEIGHT() + heightShadow);
        pShadowRectangle.lineTo(x2, heightShadow);
        pShadowRectangle.close();
        pShadowRectangle.addRect(x1, WalkmateConstants.getWEEK_BAR_Y_ORIGIN()
                + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_ADJUST_Y1_LEFT_FOCUS(), x2, heightShadow,
                Path.Direction.CW);
        // front
        pFrontRectangle.addRect(x1, y1, x2, y2, Path.Direction.CW);
        // top
        pTopRectangle.moveTo(x1, y1);
        // The top face is skewed right by angle and down by TOP_BAR_HEIGHT, which gives the bar
        // its 3D look.
        pTopRectangle.lineTo(x1 + angle, WalkmateConstants.getTOP_BAR_HEIGHT() + y1);
        pTopRectangle.lineTo(x1 + angle + WalkmateConstants.getWEEK_BAR_WIDTH(),
                WalkmateConstants.getTOP_BAR_HEIGHT() + y1);
        pTopRectangle.lineTo(WalkmateConstants.getWEEK_BAR_WIDTH() + x1, y1);
        pTopRectangle.close();
        // side right
        pSideRectangle.moveTo(WalkmateConstants.getWEEK_BAR_WIDTH() + x1, y1);
        pSideRectangle.lineTo(x1 + angle + WalkmateConstants.getWEEK_BAR_WIDTH(),
                WalkmateConstants.getTOP_BAR_HEIGHT() + y1);
        pSideRectangle.lineTo(x1 + angle + WalkmateConstants.getWEEK_BAR_WIDTH(),
                WalkmateConstants.getTOP_BAR_HEIGHT() + y2);
        pSideRectangle.lineTo(x2, y2);
        pSideRectangle.close();
        // Check if we need to draw the walking guy in this day
        if (DaysOfWeek.values()[getTodayIndex()] == dayOfWeek) {
            // Setting padding moves the walking guy layout above today's bar. This happens only
            // while today's bar is drawn, so the guy's position follows the last draw.
            walkingGuyLayout.setPadding(paddingLeftValue,
                    y1 - WalkmateConstants.getWEEK_WALKING_GUY_Y1(), 0, 0);
            imWalkingGuy.setVisibility(View.VISIBLE);
        }
        return y1;
    }

    /**
     * This method draws the light focus on the right for some of the bars.
     * 
     * @param angle
     *            the angle to tilt the bar
     * @param height
     *            the height of the front part of the bar
     * @param heightShadow
     *            the height of the shadow part of the bar
     * @param shiftRight
     *            the X position of the bar
     * @param paddingLeftValue
     *            the left padding of the walking guy layout
     * @param pFrontRectangle
     *            the path of the front part of the bar
     * @param pShadowRectangle
     *            the path of the shadow part of the bar
     * @param pSideRectangle
     *            the path of the side part of the bar
     * @param pTopRectangle
     *            the path of the top part of the bar
     * @param dayOfWeek
     *            the day of the bar
     * @return the y1 value of the top of the bar, used to center the light radial gradient.
     */
    private int drawRightLightFocus(final int angle, final int height, final int heightShadow,
            final int shiftRight, final int paddingLeftValue, final Path pFrontRectangle,
            final Path pShadowRectangle, final Path pSideRectangle, final Path pTopRectangle,
            final DaysOfWeek dayOfWeek) {
        // x1
        final int x1 = shiftRight;
        // x2
        final int x2 = shiftRight + WalkmateConstants.getWEEK_BAR_WIDTH();
        // y2
        final int y2 = WalkmateConstants.getWEEK_BAR_Y_ORIGIN()
                + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_CALCULATE_Y2();
        // y1
        int y1 = 0;
        // Unlike the left-light version, the top is pinned once height reaches WEEK_BAR_Y_ORIGIN +
        // angle.
        if (height >= (WalkmateConstants.getWEEK_BAR_Y_ORIGIN() + angle)) {
            y1 = WalkmateConstants.getWEEK_BAR_Y_ORIGIN()
                    + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_CALCULATE_Y1();
        } else {
            y1 = height + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT();
        }
        // With right light, the shadow parallelogram starts at the left edge x1.
        pShadowRectangle.moveTo(x1, y2);
        pShadowRectangle.lineTo(x1 + angle, WalkmateConstants.getTOP_BAR_HEIGHT() + y2);
        pShadowRectangle.lineTo(x1 + angle, WalkmateConstants.getTOP_BAR_HEIGHT() + heightShadow);
        pShadowRectangle.lineTo(x1, heightShadow);
        pShadowRectangle.close();

        pShadowRectangle.addRect(x1, WalkmateConstants.getWEEK_BAR_Y_ORIGIN()
                + WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_ADJUST_Y1_RIGHT_FOCUS(), x2, heightShadow,
                Path.Direction.CW);
        pFrontRectangle.addRect(x1, y1, x2, y2, Path.Direction.CW);
        pTopRectangle.moveTo(x1, y1);
        pTopRectangle.lineTo(x1 + angle, WalkmateConstants.getTOP_BAR_HEIGHT() + y1);
        pTopRectangle.lineTo(x1 + angle + WalkmateConstants.getWEEK_BAR_WIDTH(),
                WalkmateConstants.getTOP_BAR_HEIGHT() + y1);
        pTopRectangle.lineTo(WalkmateConstants.getWEEK_BAR_WIDTH() + x1, y1);
        pTopRectangle.close();

        pSideRectangle.moveTo(x1, y1);
        // This side face drops by angle, not by TOP_BAR_HEIGHT as the top face does.
        pSideRectangle.lineTo(x1 + angle, y1 + angle);
        pSideRectangle.lineTo(x1 + angle, y2 + angle);
        pSideRectangle.lineTo(x1, y2);
        pSideRectangle.close();

        // Check if we need to draw the walking guy in this day
        if (DaysOfWeek.values()[getTodayIndex()] == dayOfWeek) {
            walkingGuyLayout.setPadding(paddingLeftValue,
                    y1 - WalkmateConstants.getWEEK_WALKING_GUY_Y1(), 0, 0);
            imWalkingGuy.setVisibility(View.VISIBLE);
        }
        return y1;
    }

    /**
     * Draws all the paint information for a specific day of the week.
     * 
     * @param canvas
     *            the canvas use to draw the paynt objects.
     * @param day
     *            the day of the week that we are going to paint.
     * @param frontPaint
     *            the paint of the front part of the bar
     * @param sidePaint
     *            the paint of the side part of the bar
     * @param topPaint
     *            the paint of the top part of the bar
     * @param shadowPaint
     *            the paint of the shadow part of the bar
     * @param height
     *            the height of the front part of the bar
     * @param heightShadow
     *            the height of the shadow part of the bar
     */
    private void drawSpecificDayBar(final Canvas canvas, final DaysOfWeek day, final Paint frontPaint,
            final Paint sidePaint, final Paint topPaint, final Paint shadowPaint, final int height,
            final int heightShadow) {
        // Fresh paths on every draw. The light-focus method fills them and returns the top y used
        // for the gradient.
        final Path pFrontRectangle = new Path();
        final Path pShadowRectangle = new Path();
        final Path pSideRectangle = new Path();
        final Path pTopRectangle = new Path();

        final Resources resources = getResources();
        int x1 = 0; // The X position to draw.
        int height_adapted = height;
        // If the adjusted top would fall below the origin, the origin is used instead. Thursday's
        // offset is checked separately to match drawLeftLightFocus.
        if (day == DaysOfWeek.THURSDAY) {
            if ((WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_ADJUST_THURSDAY_HEIGHT() + height_adapted)
                    > WalkmateConstants.getWEEK_BAR_Y_ORIGIN()) {
                height_adapted = WalkmateConstants.getWEEK_BAR_Y_ORIGIN();
            }
        } else {
            if ((WalkmateConstants.getWEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT() + height_adapted)
                    > WalkmateConstants.getWEEK_BAR_Y_ORIGIN()) {
                height_adapted = WalkmateConstants.getWEEK_BAR_Y_ORIGIN();
            }
        }
        int lightDirection = 0;
        int padding = 0, angle = 0;
        DaysOfWeek dayOfWeek = null;
        // Monday to Thursday are lit from the left and Friday to Sunday from the right. Reverse
        // writing swaps the two sides.
        switch (day) {
            case MONDAY:
                xScaleMondayItem.setTextColor(frontPaint.getColor());
                x1 = calculateX(resources, R.integer.week_bar_monday_position);
                angle = WalkmateConstants.getMONDAY_ANGLE_BAR();
                if (marketHelper.isReverseWriting()) {
                    lightDirection = RIGHT_LIGHT;
                } else {
                    lightDirection = LEFT_LIGHT;
                }
                padding = resources.getInteger(R.integer.week_padding_left_monday);
                dayOfWeek = DaysOfWeek.MONDAY;

                break;
            case TUESDAY:
                xScaleTuesdayItem.setTextColor(frontPaint.getColor());
                x1 = calculateX(resources, R.integer.week_bar_tuesday_position);
                angle = WalkmateConstants.getTUESDAY_ANGLE_BAR();
                if (marketHelper.isReverseWriting()) {
                    lightDirection = RIGHT_LIGHT;
                } else {
                    lightDirection = LEFT_LIGHT;
                }
                padding = resources.getInteger(R.integer.week_padding_left_tuesday);
                dayOfWeek = DaysOfWeek.TUESDAY;

                break;
            case WEDNESDAY:
                xScaleWednesdayItem.setTextColor(frontPaint.getColor());
                x1 = calculateX(resources, R.integer.week_bar_wednesday_position);
                angle = WalkmateConstants.getWEDNESDAY_ANGLE_BAR();
                if (marketHelper.isReverseWriting()) {
                    lightDirection = RIGHT_LIGHT;
                } else {
                    lightDirection = LEFT_LIGHT;
                }
                padding = resources.getInteger(R.integer.week_padding_left_wednesday);
                dayOfWeek = DaysOfWeek.WEDNESDAY;
                break;
            case THURSDAY:
                xScaleThursdayItem.setTextColor(frontPaint.getColor());
                x1 = calculateX(resources, R.integer.week_bar_thursday_position);
                angle = WalkmateConstants.getTHURSDAY_ANGLE_BAR();
                if (marketHelper.isReverseWriting()) {
                    lightDirection = RIGHT_LIGHT;
                } else {
                    lightDirection = LEFT_LIGHT;
                }
                padding = resources.getInteger(R.integer.week_padding_left_thursday);
                dayOfWeek = DaysOfWeek.THURSDAY;
                break;
            case FRIDAY:
                xScaleFridayItem.setTextColor(frontPaint.getColor());
                x1 = calculateX(resources, R.integer.week_bar_friday_position);
                angle = WalkmateConstants.getFRIDAY_ANGLE_BAR();
                if (marketHelper.isReverseWriting()) {
                    lightDirection = LEFT_LIGHT;
                } else {
                    lightDirection = RIGHT_LIGHT;
                }
                padding = resources.getInteger(R.integer.week_padding_left_friday);
                dayOfWeek = DaysOfWeek.FRIDAY;
                break;
            case SATURDAY:
                xScaleSaturdayItem.setTextColor(frontPaint.getColor());
                x1 = calculateX(resources, R.integer.week_bar_saturday_position);
                angle = WalkmateConstants.getSATURDAY_ANGLE_BAR();
                if (marketHelper.isReverseWriting()) {
                    lightDirection = LEFT_LIGHT;
                } else {
                    lightDirection = RIGHT_LIGHT;
                }
                padding = resources.getInteger(R.integer.week_padding_left_saturday);
                dayOfWeek= DaysOfWeek.SATURDAY;
                break;
            case SUNDAY:
                xScaleSundayItem.setTextColor(frontPaint.getColor());
                x1 = calculateX(resources, R.integer.week_bar_sunday_position);
                angle = WalkmateConstants.getSUNDAY_ANGLE_BAR();
                if (marketHelper.isReverseWriting()) {
                    lightDirection = LEFT_LIGHT;
                } else {
                    lightDirection = RIGHT_LIGHT;
                }
                padding = resources.getInteger(R.integer.week_padding_left_sunday);
                dayOfWeek = DaysOfWeek.SUNDAY;
                break;
            default:
                break;
        }

        int y1 = 0;
        // A lightDirection left at 0 falls through to the right-light drawing.
        if (lightDirection == LEFT_LIGHT) {
            y1 = drawLeftLightFocus(angle, height_adapted, heightShadow, x1, padding,
                    pFrontRectangle, pShadowRectangle, pSideRectangle, pTopRectangle, dayOfWeek);
        } else {
            y1 = drawRightLightFocus(angle, height_adapted, heightShadow, x1, padding,
                    pFrontRectangle, pShadowRectangle, pSideRectangle, pTopRectangle, dayOfWeek);
        }

        final int[] colors = new int[2];
        colors[0] = resources.getColor(R.color.white_gradient_center);
        colors[1] = frontPaint.getColor();
        // The front gradient is centered horizontally on the bar, just above its top. It fades
        // from the white center to the bar's front color.
        final RadialGradient rg = new RadialGradient(WalkmateConstants.getWEEK_BAR_WIDTH() / 2 + x1,
                y1 - WalkmateConstants.getWEEK_RADIAL_GRADIENT_BARS_ADJUST_Y1(),
                WalkmateConstants.getWEEK_RADIAL_GRADIENT_BARS_RADIUS(),
                colors, null, Shader.TileMode.CLAMP);

        frontPaint.setShader(rg);
        // shadow shader
        final int[] shadowcolors = new int[2];
        shadowcolors[0] = resources.getColor(R.color.white_gradient_shadow_center);
        shadowcolors[1] = shadowPaint.getColor();
        // The shadow gradient is centered near the lower end of the shadow. The clamp mode keeps
        // the edge color beyond the radius.
        final RadialGradient shadowRG = new RadialGradient(WalkmateConstants.getWEEK_BAR_WIDTH() / 2 + x1,
                WalkmateConstants.getWEEK_RADIAL_GRADIENT_SHADOW_BARS_ADJUST_HEIGHT() + heightShadow,
                WalkmateConstants.getWEEK_RADIAL_GRADIENT_SHADOW_BARS_RADIUS(),
                shadowcolors, null, Shader.TileMode.CLAMP);
        shadowPaint.setShader(shadowRG);

        // Order matters: each later path paints over the earlier ones, so the side and top faces
        // overlap the front and shadow edges.
        canvas.drawPath(pFrontRectangle, frontPaint);
        canvas.drawPath(pShadowRectangle, shadowPaint);
        canvas.drawPath(pSideRectangle, sidePaint);
        canvas.drawPath(pTopRectangle, topPaint);
    }

    /**
     * Calculates the X position to draw a bar.
     * 
     * @param resources
     *            the current resources.
     * @param weekDay
     *            the integer resource with the bar position of the day
     * @return X position on the canvas.
     */
    private int calculateX(final Resources resources, final int weekDay) {
        int x1 = 0; // The X position to draw.
        if (resources != null) {
            // The resource weekDay holds the bar's slot index. Example: a start of 20, slot 3,
            // width 30 and gap 10 give 20 + 3 * 40 = 140. With null resources the bar is drawn at
            // x 0.
            x1 = resources.getInteger(R.integer.week_bar_start_position)
                    + (resources.getInteger(weekDay)
                    * (WalkmateConstants.getWEEK_BAR_WIDTH() + WalkmateConstants.getWEEK_DISTANCE_BETWEEN_BARS()));
        }

        return x1;
    }

}
