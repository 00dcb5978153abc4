package com.sonyericsson.walkmate.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * This class contains all the constant values that will be used in Walkmate.
 * Also contain the conversions to Pixels.
 */
public class WalkmateConstants {
    /**
     * Number of Pixels needed to represent one Bar in the screen. Depends on
     * the HDPI and resolution.
     */
    private static int NUMBER_PX_TO_DRAW_BARS;

    /**
     * Number of Pixels needed to represent one shadow Bar in the screen.
     * Depends on the HDPI and resolution.
     */
    private static int NUMBER_PX_TO_DRAW_SHADOW_BARS;

    /**
     * TOP_BAR_HEIGHT - When the user is almost celebrating, a celebration Bar
     * is displayed over the black row
     * on the top of the History bar.
     */
    private static int TOP_BAR_HEIGHT;

    /**
     * Y Axis position of the bottom line (Y Axis value of the bar going to 0
     * steps) in History bars.
     */
    private static int HISTORY_BOTTOM_LINE_Y_AXIS_VALUE;

    /**
     * X Axis position of the Bar corresponding to yesterday.
     */
    private static int HISTORY_X_AXIS_FIRST_BAR;

    /**
     * Width used to represent one History bar.
     */
    private static int HISTORY_BAR_WIDTH;

    /**
     * Number of pixels between History bars.
     */
    private static int HISTORY_PX_BETWEEN_BARS;

    /**
     * Angle of the bar for each day of the week.
     */
    private static int MONDAY_ANGLE_BAR;
    private static int TUESDAY_ANGLE_BAR;
    private static int WEDNESDAY_ANGLE_BAR;
    private static int THURSDAY_ANGLE_BAR;
    private static int FRIDAY_ANGLE_BAR;
    private static int SATURDAY_ANGLE_BAR;
    private static int SUNDAY_ANGLE_BAR;

    /**
     * Magic numbers used for History canvas drawing
     */
    private static int HISTORY_MAGIC_NUMBER_TO_CALCULATE_HEIGHT;
    private static int HISTORY_MAGIC_NUMBER_TO_CALCULATE_SHADOW_HEIGHT;
    private static int HISTORY_MAGIC_NUMBER_TO_CALCULATE_Y1;
    private static int HISTORY_MAGIC_NUMBER_TO_ADJUST_Y1;

    /**
     * Numbers used to place the bars and the guy properly in the week
     * view.
     */
    private static int WEEK_MAGIC_NUMBER_TO_CALCULATE_HEIGHT;
    private static int WEEK_MAGIC_NUMBER_TO_CALCULATE_Y1;
    private static int WEEK_MAGIC_NUMBER_TO_CALCULATE_Y2;
    private static int WEEK_MAGIC_NUMBER_TO_ADJUST_THURSDAY_HEIGHT;
    private static int WEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT;
    private static int WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_LEFT_FOCUS;
    private static int WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_RIGHT_FOCUS;

    /**
     * Parameters that define the bar design and drawing for Week view.
     */
    private static int WEEK_RADIAL_GRADIENT_BARS_RADIUS;
    private static int WEEK_RADIAL_GRADIENT_BARS_ADJUST_Y1;
    private static int WEEK_RADIAL_GRADIENT_SHADOW_BARS_RADIUS;
    private static int WEEK_RADIAL_GRADIENT_SHADOW_BARS_ADJUST_HEIGHT;

    private static int WEEK_BAR_WIDTH;
    private static int WEEK_DISTANCE_BETWEEN_BARS;
    private static int WEEK_BAR_START_POSITION;
    private static int WEEK_BAR_Y_ORIGIN;
    private static int WEEK_WALKING_GUY_Y1;

    /**
     * Parameters that define with of the Widget and position of bars.
     */
    private static int WEEK_PADDING_LEFT_MONDAY;
    private static int WEEK_PADDING_LEFT_TUESDAY;
    private static int WEEK_PADDING_LEFT_WEDNESDAY;
    private static int WEEK_PADDING_LEFT_THURSDAY;
    private static int WEEK_PADDING_LEFT_FRIDAY;
    private static int WEEK_PADDING_LEFT_SATURDAY;
    private static int WEEK_PADDING_LEFT_SUNDAY;

    /**
     * Health goal
     */
    private static final int HEALTH_GOAL = 10000;

    /**
     * Number of steps to achieve the celebration goal.
     */
    private static final int CELEBRATION_GOAL = 10500;

    /**
     * Timer used to see if it is time or not to update ui views
     */
    public static final int UI_UPDATE_TIMER = 8000;

    /**
     * Timer used by the UI Widget to check if the date has changed or not.
     */
    public static final int UI_WIDGET_CHECK_DAY_TIMER = 1000;

    /**
     * Number of steps per scale division and the suffix of the scale label.
     */
    private static final int SCALE_STEPS = 5000;
    private static final String K_SCALE = "k";

    /**
     * SQLite Database Constants
     */
    private static final String DATABASE_NAME = "walkmate.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The table and column names below are stored in walkmate.db. A rename does not match a
     * database already created under the old names.
     */
    private static final String TABLE_NAME = "walkmatehistorytable";

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String STEPS = "steps";

    /**
     * Intent actions.
     */
    public static final String NOTIFY_STEPS_ACTION = "com.sonyericsson.walkmate.action.NOTIFYSTEPS";
    /**
     * Actions are matched as exact strings, so any change here must be made in every place where
     * the action is sent or registered.
     */
    public static final String NOTIFY_MOVEMENT_ACTION = "com.sonyericsson.walkmate.action.NOTIFYMOVEMENT";
    public static final String APP_VERSION_ACTIVITY_CALLBACK_ACTION = "com.sonyericsson.walkmate.action.APP_VERSION_ACTIVITY_CALLBACK_ACTION";
    public static final String NOTIFY_STOP_COUNTER_ACTION = "com.sonyericsson.walkmate.action.NOTIFY_STOP_COUNTER_ACTION";
    public static final String NOTIFY_PEDOMETER_STARTED_ACTION = "com.sonyericsson.walkmate.action.NOTIFY_PEDOMETER_STARTED_ACTION";
    public static final String NOTIFY_STEPS_TO_WIDGET_ACTION = "com.sonyericsson.walkmate.action.NOTIFYSTEPSTOWIDGET";
    public static final String NOTIFY_UPDATE_UI = "com.sonyericsson.walkmate.action.NOTIFY_UPDATE_UI";
    public static final String NOTIFY_WIDGET_STEP_COUNTER_STATUS_ACTION = "com.sonyericsson.walkmate.widget.action.NOTIFY_WIDGET_STEP_COUNTER_STATUS_ACTION";
    public static final String RETURN_CURRENT_SECONDS = "com.sonyericsson.walkmate.action.RETURN_CURRENT_SECONDS";
    public static final String FINISH_MAIN_ACTIVITY = "com.sonyericsson.walkmate.action.FINISH_ACTIVITY";
    public static final String POST_TIME_ON_UI_THREAD = "com.sonyericsson.walkmate.action.POST_TIME_ON_UI_THREAD";
    public static final String CHAOS_CONTROL = "com.sonyericsson.walkmate.action.CHAOS_CONTROL";
    /**
     * This shares its suffix with NOTIFY_STEPS_TO_WIDGET_ACTION, but its prefix is widget.action
     * instead of action. The two are different actions, and a receiver registered for one does not
     * get the other.
     */
    public static final String NOTIFYSTEPSTOWIDGET = "com.sonyericsson.walkmate.widget.action.NOTIFYSTEPSTOWIDGET";
    public static final String NOTIFY_WEEKLYAVERAGE_DATA_ACTION = "com.sonyericsson.walkmate.widget.action.NOTIFY_WEEKLYAVERAGE_DATA_ACTION";
    public static final String NOTIFY_WIDGET_DATA_INFO_ACTION = "com.sonyericsson.walkmate.widget.action.NOTIFY_WIDGET_DATA_INFO_ACTION";
    public static final String NOTIFY_WIDGET_STARTED_REQUEST = "com.sonyericsson.walkmate.widget.action.NOTIFY_WIDGET_STARTED_REQUEST";
    public static final String UPDATE_WIDGET_VALUES = "com.sonyericsson.walkmate.widget.action.UPDATE_WIDGET_VALUES";
    public static final String SHOW_DISCLAIMER = "Show_Disclaimer";


    private static final String STEP_COUNTER_STATUS = "Step_Counter_Status";
    public static final String WALKMATETABACTIVITY_STATUS = "WalkmateTabActivity_Status";
    private static final String USER_AGENT = "SonyEricssonE10i";
    /**
     * Shared Preferencies parameters.
     */
    private static final String SHARED_PREFERENCES_NAME = "Update_Preferences";
    /**
     * These strings are keys inside the Update_Preferences file. Renaming one drops any value
     * already saved under the old key.
     */
    private static final String SHARED_PREFERENCES_CRITICAL_AVAILABLE = "Critical_Update_Available";
    private static final String SHARED_PREFERENCES_CRITICAL_URL = "Critical_Update_URL";
    private static final String URL_INTENT_NAME = "Url_To_Update";
    /**
     * Time amount used for the zero steps timer.
     */
    private static final int START_TIME_AMOUNT = 3000;

    public static final String NOTIFY_WAKE_UP_ACTION = "com.sonyericsson.walkmate.action.NOTIFY_WAKE_UP_ACTION";

    /**
     * This action lies outside the com.sonyericsson.walkmate namespace. Its value has to match the
     * other side character for character.
     */
    public static final String ACTION_READY = "mobi.intuitit.android.hpp.ACTION_READY";

    /*
     * Intent_Types to identify the event related
     * when the user turned in zero steps mode.
     * Values - Check steps and Sleep Time
     */
    private static final String INTENT_TYPE = "intent_type";
    /**
     * These are the values carried under the INTENT_TYPE key. The zero-step events are told apart
     * only by comparing against these exact strings.
     */
    private static final String INTENT_TYPE_SLEEP_TIME = "sleep_time";
    private static final String INTENT_TYPE_CHECK_STEPS = "check_steps";

    /**
     * Indentifier in Shared Preferences used for WidgetListener class to
     * interpretate the labels in a different way.
     * It allows the Receiver to know what the label means (if it is saying
     * Steps or Step counter stopped) in case
     * the Widget receives the intent and the WidgetListener is not started yet.
     */
    private static final String WIDGET_LABEL_STOPPED_STATE = "labelstoppedstate";

    /**
     * Intents for the widget to get and send actions to the service
     */
    public static final String WIDGET_STEPS_TODAY_REQUEST = "com.sonyericsson.walkmate.widget.action.WIDGET_STEPS_TODAY_REQUEST";

    /**
     * Initialize the view coordinates according to the screen density.
     */
    public static void initializeViewCoordinates(Activity activity) {
        // getMetrics fills this object in place from the default display of the given Activity's
        // window.
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only medium (160 dpi) and high (240 dpi) densities assign layout values, and the match
        // is exact. Any other density, such as 320 dpi, leaves every layout field as it was, which
        // is 0 if no earlier call set it.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            /*
             * Number of Pixels needed to represent one Bar in the screen.
             */
            NUMBER_PX_TO_DRAW_BARS = 132;
            NUMBER_PX_TO_DRAW_SHADOW_BARS = 30;
            HISTORY_BOTTOM_LINE_Y_AXIS_VALUE = 199;
            HISTORY_X_AXIS_FIRST_BAR = 29;
            HISTORY_BAR_WIDTH = 8;
            HISTORY_PX_BETWEEN_BARS = 1;

            /**
             * Magic number to calculate the height when drawing the History
             * bars.
             */
            HISTORY_MAGIC_NUMBER_TO_CALCULATE_HEIGHT = 2;

            /**
             * Magic number to calculate the height when drawing the History
             * shadow bars.
             */
            HISTORY_MAGIC_NUMBER_TO_CALCULATE_SHADOW_HEIGHT = 1;

            /**
             * Magic number to calculate the y1 when drawing the History bars.
             */
            HISTORY_MAGIC_NUMBER_TO_CALCULATE_Y1 = 2;

            /**
             * Magic number to adjust the position of Y1 for History bars.
             */
            HISTORY_MAGIC_NUMBER_TO_ADJUST_Y1 = 2;

            /**
             * Magic numbers used in Week canvas for the parameters
             * WEEK_BAR_START_POSITION, WEEK_BAR_WIDTH, etc.
             */
            WEEK_MAGIC_NUMBER_TO_CALCULATE_HEIGHT = 2;
            // The Week magic numbers and the radial gradient values are identical in both density
            // branches, so they do not grow with the screen.
            WEEK_MAGIC_NUMBER_TO_CALCULATE_Y1 = 2;
            WEEK_MAGIC_NUMBER_TO_CALCULATE_Y2 = 2;
            // Thursday keeps its own field, even though both height adjustments hold 7 in each
            // branch. Changing one does not change the other.
            WEEK_MAGIC_NUMBER_TO_ADJUST_THURSDAY_HEIGHT = 7;
            WEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT = 7;
            WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_LEFT_FOCUS = 2;
            WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_RIGHT_FOCUS = 2;

            /*
             * Width used to represent one Week bar.
             */
            WEEK_BAR_WIDTH = 25;
            WEEK_DISTANCE_BETWEEN_BARS = 17;
            WEEK_BAR_START_POSITION = 28;
            WEEK_BAR_Y_ORIGIN = 196; // Y Axis position when the bar start the 0
                                     // steps, in pix
            WEEK_WALKING_GUY_Y1 = 54;

            /*
             * Parameters that define with of the Widget and position of bars in
             * pix.
             */
            WEEK_PADDING_LEFT_MONDAY = 23;
            WEEK_PADDING_LEFT_TUESDAY = 63;
            WEEK_PADDING_LEFT_WEDNESDAY = 103;
            WEEK_PADDING_LEFT_THURSDAY = 144;
            WEEK_PADDING_LEFT_FRIDAY = 185;
            WEEK_PADDING_LEFT_SATURDAY = 228;
            WEEK_PADDING_LEFT_SUNDAY = 268;

            /*
             * Parameters that define the bar design and drawing for Week view.
             */
            WEEK_RADIAL_GRADIENT_BARS_ADJUST_Y1 = 8;
            WEEK_RADIAL_GRADIENT_BARS_RADIUS = 30;
            WEEK_RADIAL_GRADIENT_SHADOW_BARS_RADIUS = 50;
            WEEK_RADIAL_GRADIENT_SHADOW_BARS_ADJUST_HEIGHT = 5;

            /**
             * Height offset of the celebration bar drawn on top of the bars.
             */
            TOP_BAR_HEIGHT = -5;

            /*
             * The bar angles are mirrored when the language is written from
             * right to left, so the week canvas does not need to be duplicated.
             */
            if (new MarketHelper().isReverseWriting()) {
                // The reading direction is read only when this method runs. A later language
                // change keeps the old angles until the method is called again.
                MONDAY_ANGLE_BAR = -5;
                TUESDAY_ANGLE_BAR = -3;
                WEDNESDAY_ANGLE_BAR = -1;
                THURSDAY_ANGLE_BAR = 0;
                FRIDAY_ANGLE_BAR = 1;
                SATURDAY_ANGLE_BAR = 3;
                SUNDAY_ANGLE_BAR = 5;
            } else {
                // Angles are symmetric around Thursday at 0: the outer days are ±5, then ±3, then
                // ±1. Monday and Sunday therefore always have equal size and opposite sign, and
                // mirroring only flips the signs.
                MONDAY_ANGLE_BAR = 5;
                TUESDAY_ANGLE_BAR = 3;
                WEDNESDAY_ANGLE_BAR = 1;
                THURSDAY_ANGLE_BAR = 0;
                FRIDAY_ANGLE_BAR = -1;
                SATURDAY_ANGLE_BAR = -3;
                SUNDAY_ANGLE_BAR = -5;
            }

        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {

            /*
             * Number of Pixels needed to represent one Bar in the screen.
             */
            NUMBER_PX_TO_DRAW_BARS = 249;
            NUMBER_PX_TO_DRAW_SHADOW_BARS = 50;
            // Values in this branch are tuned per density rather than scaled by the 1.5 ratio
            // between 240 and 160 dpi. For example, the bottom line is 427 here, while 199 × 1.5
            // would be about 298, so changing one branch implies nothing for the other.
            HISTORY_BOTTOM_LINE_Y_AXIS_VALUE = 427;
            HISTORY_X_AXIS_FIRST_BAR = 45;
            HISTORY_BAR_WIDTH = 11;
            HISTORY_PX_BETWEEN_BARS = 3;

            /**
             * Magic number to calculate the height when drawing the History
             * bars.
             */
            HISTORY_MAGIC_NUMBER_TO_CALCULATE_HEIGHT = 2;

            /**
             * Magic number to calculate the height when drawing the History
             * shadow bars.
             */
            HISTORY_MAGIC_NUMBER_TO_CALCULATE_SHADOW_HEIGHT = 2;

            /**
             * Magic number to calculate the y1 when drawing the History bars.
             */
            HISTORY_MAGIC_NUMBER_TO_CALCULATE_Y1 = 1;

            /**
             * Magic number to adjust the position of Y1 for History bars.
             */
            HISTORY_MAGIC_NUMBER_TO_ADJUST_Y1 = 2;

            /**
             * Magic numbers used in Week canvas for the parameters
             * WEEK_BAR_START_POSITION, WEEK_BAR_WIDTH, etc.
             */
            WEEK_MAGIC_NUMBER_TO_CALCULATE_HEIGHT = 2;
            WEEK_MAGIC_NUMBER_TO_CALCULATE_Y1 = 2;
            WEEK_MAGIC_NUMBER_TO_CALCULATE_Y2 = 2;
            WEEK_MAGIC_NUMBER_TO_ADJUST_THURSDAY_HEIGHT = 7;
            WEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT = 7;
            WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_LEFT_FOCUS = 2;
            WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_RIGHT_FOCUS = 2;

            /*
             * Width used to represent one Week bar.
             */
            WEEK_BAR_WIDTH = 42;
            WEEK_DISTANCE_BETWEEN_BARS = 22;
            WEEK_BAR_START_POSITION = 40;
            WEEK_BAR_Y_ORIGIN = 425; // Y Axis position when the bar start the 0
                                     // steps, in pix
            WEEK_WALKING_GUY_Y1 = 59;

            /*
             * Parameters that define the bar design and drawing for Week view.
             */
            WEEK_RADIAL_GRADIENT_BARS_ADJUST_Y1 = 8;
            WEEK_RADIAL_GRADIENT_BARS_RADIUS = 30;
            WEEK_RADIAL_GRADIENT_SHADOW_BARS_RADIUS = 50;
            WEEK_RADIAL_GRADIENT_SHADOW_BARS_ADJUST_HEIGHT = 5;

            /**
             * Height offset of the celebration bar drawn on top of the bars.
             */
            TOP_BAR_HEIGHT = -10;

            /*
             * The bar angles are mirrored when the language is written from
             * right to left, so the week canvas does not need to be duplicated.
             */
            if ( new MarketHelper().isReverseWriting() ) {
                MONDAY_ANGLE_BAR = -5;
                TUESDAY_ANGLE_BAR = -3;
                WEDNESDAY_ANGLE_BAR = -1;
                THURSDAY_ANGLE_BAR = 0;
                FRIDAY_ANGLE_BAR = 1;
                SATURDAY_ANGLE_BAR = 3;
                SUNDAY_ANGLE_BAR = 5;
            } else {
                MONDAY_ANGLE_BAR = 5;
                TUESDAY_ANGLE_BAR = 3;
                WEDNESDAY_ANGLE_BAR = 1;
                THURSDAY_ANGLE_BAR = 0;
                FRIDAY_ANGLE_BAR = -1;
                SATURDAY_ANGLE_BAR = -3;
                SUNDAY_ANGLE_BAR = -5;
            }
        }

    }

    /**
     * The layout getters return 0 until initializeViewCoordinates has run, so it must be called
     * with an Activity before any canvas reads them. The fields are shared statics, so the most
     * recent call decides what every view sees.
     */
    public static int getNUMBER_PX_TO_DRAW_BARS() {
        return NUMBER_PX_TO_DRAW_BARS;
    }

    public static int getHEALTH_GOAL() {
        return HEALTH_GOAL;
    }

    /**
     * The celebration goal sits 500 steps above HEALTH_GOAL (10500 − 10000), so the celebration is
     * only reached after the health goal is passed.
     */
    public static int getCELEBRATION_GOAL() {
        return CELEBRATION_GOAL;
    }

    public static int getUI_UPDATE_TIMER() {
        return UI_UPDATE_TIMER;
    }

    /**
     * Each scale division covers 5000 steps, so two divisions reach the HEALTH_GOAL of 10000.
     */
    public static int getSCALE_STEPS() {
        return SCALE_STEPS;
    }

    public static String getK_SCALE() {
        return K_SCALE;
    }

    public static int getNUMBER_PX_TO_DRAW_SHADOW_BARS() {
        return NUMBER_PX_TO_DRAW_SHADOW_BARS;
    }

    public static int getHISTORY_BOTTOM_LINE_Y_AXIS_VALUE() {
        return HISTORY_BOTTOM_LINE_Y_AXIS_VALUE;
    }

    public static int getHISTORY_X_AXIS_FIRST_BAR() {
        return HISTORY_X_AXIS_FIRST_BAR;
    }

    public static int getHISTORY_BAR_WIDTH() {
        return HISTORY_BAR_WIDTH;
    }

    public static int getHISTORY_PX_BETWEEN_BARS() {
        return HISTORY_PX_BETWEEN_BARS;
    }

    public static int getWEEK_BAR_WIDTH() {
        return WEEK_BAR_WIDTH;
    }

    public static int getWEEK_DISTANCE_BETWEEN_BARS() {
        return WEEK_DISTANCE_BETWEEN_BARS;
    }

    public static int getWEEK_BAR_START_POSITION() {
        return WEEK_BAR_START_POSITION;
    }

    public static int getMONDAY_ANGLE_BAR() {
        return MONDAY_ANGLE_BAR;
    }

    public static int getTUESDAY_ANGLE_BAR() {
        return TUESDAY_ANGLE_BAR;
    }

    public static int getWEDNESDAY_ANGLE_BAR() {
        return WEDNESDAY_ANGLE_BAR;
    }

    public static int getTHURSDAY_ANGLE_BAR() {
        return THURSDAY_ANGLE_BAR;
    }

    public static int getFRIDAY_ANGLE_BAR() {
        return FRIDAY_ANGLE_BAR;
    }

    public static int getSATURDAY_ANGLE_BAR() {
        return SATURDAY_ANGLE_BAR;
    }

    public static int getSUNDAY_ANGLE_BAR() {
        return SUNDAY_ANGLE_BAR;
    }

    public static int getTOP_BAR_HEIGHT() {
        return TOP_BAR_HEIGHT;
    }

    public static int getWEEK_BAR_Y_ORIGIN() {
        return WEEK_BAR_Y_ORIGIN;
    }

    public static int getWEEK_WALKING_GUY_Y1() {
        return WEEK_WALKING_GUY_Y1;
    }

    public static int getWEEK_PADDING_LEFT_MONDAY() {
        return WEEK_PADDING_LEFT_MONDAY;
    }

    public static int getWEEK_PADDING_LEFT_TUESDAY() {
        return WEEK_PADDING_LEFT_TUESDAY;
    }

    public static int getWEEK_PADDING_LEFT_WEDNESDAY() {
        return WEEK_PADDING_LEFT_WEDNESDAY;
    }

    public static int getWEEK_PADDING_LEFT_THURSDAY() {
        return WEEK_PADDING_LEFT_THURSDAY;
    }

    public static int getWEEK_PADDING_LEFT_FRIDAY() {
        return WEEK_PADDING_LEFT_FRIDAY;
    }

    public static int getWEEK_PADDING_LEFT_SATURDAY() {
        return WEEK_PADDING_LEFT_SATURDAY;
    }

    public static int getWEEK_PADDING_LEFT_SUNDAY() {
        return WEEK_PADDING_LEFT_SUNDAY;
    }

    public static int getWEEK_RADIAL_GRADIENT_BARS_ADJUST_Y1() {
        return WEEK_RADIAL_GRADIENT_BARS_ADJUST_Y1;
    }

    public static int getWEEK_RADIAL_GRADIENT_BARS_RADIUS() {
        return WEEK_RADIAL_GRADIENT_BARS_RADIUS;
    }

    public static int getWEEK_RADIAL_GRADIENT_SHADOW_BARS_RADIUS() {
        return WEEK_RADIAL_GRADIENT_SHADOW_BARS_RADIUS;
    }

    public static int getWEEK_RADIAL_GRADIENT_SHADOW_BARS_ADJUST_HEIGHT() {
        return WEEK_RADIAL_GRADIENT_SHADOW_BARS_ADJUST_HEIGHT;
    }

    public static int getHISTORY_MAGIC_NUMBER_TO_CALCULATE_HEIGHT() {
        return HISTORY_MAGIC_NUMBER_TO_CALCULATE_HEIGHT;
    }

    public static int getHISTORY_MAGIC_NUMBER_TO_CALCULATE_SHADOW_HEIGHT() {
        return HISTORY_MAGIC_NUMBER_TO_CALCULATE_SHADOW_HEIGHT;
    }

    public static int getHISTORY_MAGIC_NUMBER_TO_CALCULATE_Y1() {
        return HISTORY_MAGIC_NUMBER_TO_CALCULATE_Y1;
    }

    public static int getHISTORY_MAGIC_NUMBER_TO_ADJUST_Y1() {
        return HISTORY_MAGIC_NUMBER_TO_ADJUST_Y1;
    }

    public static int getWEEK_MAGIC_NUMBER_TO_CALCULATE_HEIGHT() {
        return WEEK_MAGIC_NUMBER_TO_CALCULATE_HEIGHT;
    }

    public static int getWEEK_MAGIC_NUMBER_TO_CALCULATE_Y1() {
        return WEEK_MAGIC_NUMBER_TO_CALCULATE_Y1;
    }

    public static int getWEEK_MAGIC_NUMBER_TO_CALCULATE_Y2() {
        return WEEK_MAGIC_NUMBER_TO_CALCULATE_Y2;
    }

    public static int getWEEK_MAGIC_NUMBER_TO_ADJUST_THURSDAY_HEIGHT() {
        return WEEK_MAGIC_NUMBER_TO_ADJUST_THURSDAY_HEIGHT;
    }

    public static int getWEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT() {
        return WEEK_MAGIC_NUMBER_TO_ADJUST_OTHER_DAYS_HEIGHT;
    }

    public static int getWEEK_MAGIC_NUMBER_TO_ADJUST_Y1_LEFT_FOCUS() {
        return WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_LEFT_FOCUS;
    }

    public static int getWEEK_MAGIC_NUMBER_TO_ADJUST_Y1_RIGHT_FOCUS() {
        return WEEK_MAGIC_NUMBER_TO_ADJUST_Y1_RIGHT_FOCUS;
    }

    public static String getNOTIFY_STEPS_ACTION() {
        return NOTIFY_STEPS_ACTION;
    }

    public static String getNOTIFY_MOVEMENT_ACTION() {
        return NOTIFY_MOVEMENT_ACTION;
    }

    public static String getAPP_VERSION_ACTIVITY_CALLBACK_ACTION() {
        return APP_VERSION_ACTIVITY_CALLBACK_ACTION;
    }

    public static String getNOTIFY_STOP_COUNTER_ACTION() {
        return NOTIFY_STOP_COUNTER_ACTION;
    }

    public static String getDATABASE_NAME() {
        return DATABASE_NAME;
    }

    public static int getDATABASE_VERSION() {
        return DATABASE_VERSION;
    }

    public static String getTABLE_NAME() {
        return TABLE_NAME;
    }

    public static String getYEAR() {
        return YEAR;
    }

    public static String getMONTH() {
        return MONTH;
    }

    public static String getDAY() {
        return DAY;
    }

    public static String getSTEPS() {
        return STEPS;
    }

    public static String getSTEP_COUNTER_STATUS() {
        return STEP_COUNTER_STATUS;
    }

    public static String getWALKMATETABACTIVITY_STATUS() {
        return WALKMATETABACTIVITY_STATUS;
    }

    public static String getUSER_AGENT() {
        return USER_AGENT;
    }

    public static String getSHARED_PREFERENCES_NAME() {
        return SHARED_PREFERENCES_NAME;
    }

    public static String getSHARED_PREFERENCES_CRITICAL_AVAILABLE() {
        return SHARED_PREFERENCES_CRITICAL_AVAILABLE;
    }

    public static String getSHARED_PREFERENCES_CRITICAL_URL() {
        return SHARED_PREFERENCES_CRITICAL_URL;
    }

    public static String getURL_INTENT_NAME() {
        return URL_INTENT_NAME;
    }

    public static int getSTART_TIME_AMOUNT() {
        return START_TIME_AMOUNT;
    }

    public static String getNOTIFY_WAKE_UP_ACTION() {
        return NOTIFY_WAKE_UP_ACTION;
    }

    public static String getINTENT_TYPE() {
        return INTENT_TYPE;
    }

    public static String getINTENT_TYPE_SLEEP_TIME() {
        return INTENT_TYPE_SLEEP_TIME;
    }

    public static String getINTENT_TYPE_CHECK_STEPS() {
        return INTENT_TYPE_CHECK_STEPS;
    }

    public static String getWIDGET_LABEL_STOPPED_STATE() {
        return WIDGET_LABEL_STOPPED_STATE;
    }
}
