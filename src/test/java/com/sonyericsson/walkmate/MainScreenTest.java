/*
 * Launches WalkmateTabActivity over steps stored beforehand and reads what its views show. It
 * covers the week tab's counters, label colours and walking animation, and the history tab's day
 * labels, scale and monthly average. It also covers the mean lines once delayed averages arrive,
 * the disclaimer's first-launch rule, the timer that swaps the goal and average labels, and the
 * right-to-left layout.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Jobs J1, J2, J6, J7 and J15: the main screen as the launcher opens it.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void weekTabShowsTodayTheWeeklyAverageAndTodayLit() {
        LocalDate today = LocalDate.now();
        int todayIndex = today.getDayOfWeek().getValue() - 1;
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            // Today holds 1000, and each earlier day 1000 more, up to 7000 six days back.
            storeSteps(today.minusDays(i), 1000 * (i + 1));
            // Only days before today in this week, Monday first, enter the average. With Thursday
            // as today (index 3), days 1 to 3 back give 2000 + 3000 + 4000 = 9000, and 9000 / 3 =
            // 3000.
            if (i > 0 && i <= todayIndex) {
                sum += 1000 * (i + 1);
            }
        }
        WalkmateTabActivity activity = launch().get();

        ShadowTabHost tabs = shadowOf(activity.getTabHost());
        assertEquals(R.id.week_tab_content, shadowOf(tabs.getSpecByTag("weektab")).getContentViewId());
        assertEquals(R.id.history_tab_content,
                shadowOf(tabs.getSpecByTag("historytab")).getContentViewId());
        // The week tab is the first tab and is open on launch.
        assertEquals(0, activity.getTabHost().getCurrentTab());

        assertEquals("1000", text(activity, R.id.tv_steps_counter));
        // The goal shows 10000 although the test sets none.
        assertEquals("10000", text(activity, R.id.tv_health_goal_counter));
        // On a Monday no earlier day counts, and the average shows 0.
        assertEquals(String.valueOf(todayIndex == 0 ? 0 : sum / todayIndex),
                text(activity, R.id.tv_daily_average_counter));

        // Draws the whole window once into a bitmap before the label colours are read.
        draw(activity);
        int[] labels = {R.id.tv_xscale_monday, R.id.tv_xscale_tuesday, R.id.tv_xscale_wednesday,
                R.id.tv_xscale_thursday, R.id.tv_xscale_friday, R.id.tv_xscale_saturday,
                R.id.tv_xscale_sunday};
        for (int day = 0; day < 7; day++) {
            // Days before today, today and days after each have their own grey.
            int color = day < todayIndex ? R.color.gray_front_before
                    : day == todayIndex ? R.color.gray_front_actual : R.color.gray_front_after;
            assertEquals(activity.getColor(color),
                    ((TextView)activity.findViewById(labels[day])).getCurrentTextColor());
        }
        ImageView guy = activity.findViewById(R.id.im_walkinganimation);
        assertEquals(View.VISIBLE, guy.getVisibility());
        // The walking figure's animation has 40 frames.
        assertEquals(40, ((AnimationDrawable)guy.getBackground()).getNumberOfFrames());
    }

    @Test
    public void historyTabShowsDayLabelsScaleAndMonthlyAverage() {
        LocalDate today = LocalDate.now();
        int sum = 0;
        // Today stores 0, and day i back stores 400 * i, up to 11600 on the 29th day back.
        for (int i = 0; i < 30; i++) {
            LocalDate day = today.minusDays(i);
            storeSteps(day, 400 * i);
            // Only earlier days of the current month count. On the 5th, for example, 400 + 800 +
            // 1200 + 1600 = 4000 over 4 days gives 1000.
            if (i > 0 && day.getMonth() == today.getMonth()) {
                sum += 400 * i;
            }
        }
        WalkmateTabActivity activity = launch().get();

        String[] labels = {text(activity, R.id.tv_xscalehistory_first),
                text(activity, R.id.tv_xscalehistory_second),
                text(activity, R.id.tv_xscalehistory_fourth),
                text(activity, R.id.tv_xscalehistory_seventh)};
        // The labels stand at 29, 25, 15 and 0 days back, each day of the month in two digits.
        assertEquals(String.format("%02d", today.minusDays(29).getDayOfMonth()), labels[0]);
        assertEquals(String.format("%02d", today.minusDays(25).getDayOfMonth()), labels[1]);
        assertEquals(String.format("%02d", today.minusDays(15).getDayOfMonth()), labels[2]);
        assertEquals(String.format("%02d", today.getDayOfMonth()), labels[3]);
        // The best day has 11600 steps, so the scale ends at 15000 in steps of 3000.
        assertEquals("3k", text(activity, R.id.tv_yscalehistory_one));
        assertEquals("15k", text(activity, R.id.tv_yscalehistory_five));
        int days = today.getDayOfMonth() - 1;
        assertEquals(String.valueOf(days == 0 ? 0 : sum / days),
                text(activity, R.id.tv_history_monthly_average_counter));
        // Today's stored count is 0.
        assertEquals("0", text(activity, R.id.tv_history_steps_counter));
    }

    @Test
    public void weekMeanLineTakesTheAverageThatArrivesAfterTheScreen() {
        // Today is not a Monday, so at least one earlier day of this week exists to average.
        zoneWhere(day -> day.getDayOfWeek() != DayOfWeek.MONDAY);
        LocalDate today = LocalDate.now();
        for (LocalDate day = today.with(DayOfWeek.MONDAY); day.isBefore(today); day = day.plusDays(1)) {
            storeSteps(day, 10000);
        }
        // The average is worked out in held background work, so it reaches a screen that is
        // already up. Today's live count of 4000, broadcast before that work runs, must not enter
        // the average, which stays 10000.
        holdBackground();
        WalkmateTabActivity activity = launch().get();
        // Today's live count comes in before the average is worked out.
        app.sendBroadcast(new Intent(WalkmateConstants.getNOTIFY_STEPS_ACTION()).putExtra("steps", 4000));
        runBackground();

        assertEquals("10000", text(activity, R.id.tv_daily_average_counter));
        // With an average of 10000, equal to the goal shown, the white mean line must sit at the
        // goal bar's height.
        assertEquals(activity.findViewById(R.id.l_healthgoalbar).getPaddingTop(),
                activity.findViewById(R.id.l_meanwhitebar).getPaddingTop());
    }

    @Test
    public void historyMeanLineTakesTheAverageThatArrivesAfterTheScreen() {
        // Today is not the first of the month, so some earlier day of the month exists.
        zoneWhere(day -> day.getDayOfMonth() != 1);
        LocalDate today = LocalDate.now();
        for (LocalDate day = today.withDayOfMonth(1); day.isBefore(today); day = day.plusDays(1)) {
            storeSteps(day, 10000);
        }
        holdBackground();
        WalkmateTabActivity activity = launch().get();
        runBackground();

        assertEquals("10000", text(activity, R.id.tv_history_monthly_average_counter));
        assertEquals(activity.findViewById(R.id.l_historyhealthgoalbar).getPaddingTop(),
                activity.findViewById(R.id.l_historymeanwhitebar).getPaddingTop());
    }

    @Test
    public void disclaimerShowsOnFirstLaunchOnlyAndFromInfo() {
        // The first launch, on fresh preferences, shows the disclaimer.
        WalkmateTabActivity first = launch().get();
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getString(R.string.walkma_disclaimer_txt),
                ((TextView)dialog.findViewById(R.id.disclaimer_text)).getText().toString());
        // Closes the disclaimer with its negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // Clears the latest dialog, so the null below means the second launch showed none.
        ShadowDialog.reset();
        // Uses the same application and preferences as the first launch.
        WalkmateTabActivity second = launch().get();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The info menu item brings the disclaimer back.
        select(second, openMenu(second), R.string.walkma_info_txt);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timerTogglesGoalAndAverageOnBothTabs() {
        WalkmateTabActivity activity = launch().get();
        View goal = activity.findViewById(R.id.tv_health_goal_label);
        View average = activity.findViewById(R.id.tv_daily_average_label);
        View historyGoal = activity.findViewById(R.id.tv_history_health_goal_label);
        View historyAverage = activity.findViewById(R.id.tv_history_monthly_average_label);
        assertEquals(View.VISIBLE, goal.getVisibility());
        assertEquals(View.INVISIBLE, average.getVisibility());

        // Each UI_UPDATE_TIMER tick swaps which label is visible, goal or average, and both tabs
        // swap together.
        idleFor(WalkmateConstants.UI_UPDATE_TIMER);
        assertEquals(View.INVISIBLE, goal.getVisibility());
        assertEquals(View.VISIBLE, average.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_daily_average_counter).getVisibility());
        assertEquals(View.INVISIBLE, historyGoal.getVisibility());
        assertEquals(View.VISIBLE, historyAverage.getVisibility());

        // A second tick brings the goal labels back.
        idleFor(WalkmateConstants.UI_UPDATE_TIMER);
        assertEquals(View.VISIBLE, goal.getVisibility());
        assertEquals(View.VISIBLE, historyGoal.getVisibility());
    }

    /**
     * Native graphics mode gives real pixel data, so the scale bitmap's alpha can be read. The
     * locale is Arabic, which is written right to left.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rightToLeftLanguageMirrorsGuyScaleAndAngles() {
        Locale.setDefault(new Locale("ar"));
        WalkmateTabActivity activity = launch().get();

        // In this locale the Monday and Sunday bar angles read -5 and 5.
        assertEquals(-5, WalkmateConstants.getMONDAY_ANGLE_BAR());
        assertEquals(5, WalkmateConstants.getSUNDAY_ANGLE_BAR());
        AnimationDrawable idle = (AnimationDrawable)((ImageView)activity
                .findViewById(R.id.im_walkinganimation)).getBackground();
        assertEquals(40, idle.getNumberOfFrames());
        assertTrue(idle.getFrame(0) instanceof BitmapDrawable);
        // The scale's axis stands on the left of its picture, and on the right once mirrored.
        Bitmap scale = ((BitmapDrawable)activity.findViewById(R.id.l_historybars).getBackground())
                .getBitmap();
        // Shifting the colour right by 24 leaves its alpha. It is 0 for a clear pixel at the top
        // left and non-zero for a drawn one at the top right.
        assertEquals(0, scale.getPixel(0, 0) >>> 24);
        assertNotEquals(0, scale.getPixel(scale.getWidth() - 1, 0) >>> 24);
    }

    /**
     * Renders the decor view into an ARGB_8888 bitmap of the window's size, which makes every view
     * draw once.
     */
    private static void draw(WalkmateTabActivity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }
}
