/*
 * Launches the main tab activity on the host with native graphics, prints four of its counters and
 * writes a PNG of the window to target/walkmate.png. AsyncTasks run inline so that data loads
 * finish during setup. The tab strip is rebuilt by hand, because Robolectric's TabHost does not
 * lay it out. The main looper is advanced so that posted UI work lands before the screen is read
 * and drawn.
 */
package com.sonyericsson.walkmate;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The app's start on its host: launches the main screen as Android would, prints what it shows
 * and writes a picture of it to target/walkmate.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkmateStart {

    @Test
    public void start() throws Exception {
        // AsyncTasks run on the calling thread, so their loads complete inside setup, before the
        // screen is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WalkmateTabActivity activity = Robolectric.buildActivity(WalkmateTabActivity.class)
                .setup().get();
        showCurrentTab(activity);
        // One second of main-looper time lets delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Steps today:     " + text(activity, R.id.tv_steps_counter));
        System.out.println("Health goal:     " + text(activity, R.id.tv_health_goal_counter));
        System.out.println("Weekly average:  " + text(activity, R.id.tv_daily_average_counter));
        System.out.println("Monthly average: " + text(activity, R.id.tv_history_monthly_average_counter));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, in ARGB_8888 for full colour with alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Two frames: drawing the week chart places the walking guy for the next one.
        for (int frame = 0; frame < 2; frame++) {
            screen.draw(new Canvas(bitmap));
            // 100 ms between frames lets the posts made during the first draw run before the
            // second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/walkmate.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/walkmate.png");
    }

    /**
     * Robolectric's TabHost only records the tabs; this does what Android's would do on screen:
     * it puts the indicators in the tab strip and shows the current tab's content alone.
     */
    private static void showCurrentTab(WalkmateTabActivity activity) {
        TabHost tabHost = activity.getTabHost();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        // Only these two tags are placed in the strip.
        for (String tag : new String[] {"weektab", "historytab"}) {
            ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabHost).getSpecByTag(tag));
            boolean current = tag.equals(tabHost.getCurrentTabTag());
            View indicator = spec.getIndicatorAsView();
            ((ViewGroup)indicator.getParent()).removeView(indicator);
            // A width of 0 with weight 1 shares the strip equally between the indicators.
            tabs.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Only the current tab's content stays visible; the other is GONE, so it takes no
            // space.
            activity.findViewById(spec.getContentViewId()).setVisibility(current ? View.VISIBLE : View.GONE);
        }
        // Marks the current tab's indicator as selected in the strip.
        tabs.setCurrentTab(tabHost.getCurrentTab());
    }

    private static CharSequence text(WalkmateTabActivity activity, int id) {
        return ((TextView)activity.findViewById(id)).getText();
    }
}
