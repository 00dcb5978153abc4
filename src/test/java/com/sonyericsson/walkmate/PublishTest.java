/*
 * Drives the app's publish menu item under Robolectric. One test stores today's count, picks the
 * item, and follows the started intents into the publish activity and then to a browser view. The
 * other sets a ready SIM with country code "cn" and checks that the menu has no such item. Each
 * getNextStartedActivity call takes the oldest started intent not yet taken, so the order of the
 * reads must match the order in which the app starts them.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sonyericsson.walkmate.activity.FacebookPublishActivity;
import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Job J11: publishing today's steps through the browser.
 */
public class PublishTest extends AppTest {

    @Test
    public void publishOpensTheSharePageWithTodaysSteps() {
        // The count is stored before launch so that the publish page, built later, can read 4321
        // and put it in its link.
        storeSteps(LocalDate.now(), 4321);
        WalkmateTabActivity activity = launch().get();
        select(activity, openMenu(activity), R.string.walkma_publish_menu);

        // The menu only starts the publish activity and does not run it, so the first started
        // intent must name that activity.
        Intent publish = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookPublishActivity.class.getName(), publish.getComponent().getClassName());
        // Creating the activity is what starts the browser, so the second started intent can only
        // be read after create().
        FacebookPublishActivity page = Robolectric.buildActivity(FacebookPublishActivity.class, publish)
                .create().get();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The share text travels in the "t" query parameter of the view link; checking with
        // contains leaves the rest of the text free.
        assertTrue(browser.getData().getQueryParameter("t").contains("4321"));
        // The page hands off to the browser and finishes at once, so nothing of it stays on
        // screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void noPublishItemWhereTheSiteIsNotServed() {
        // The SIM state is set to ready together with the country code "cn"; the menu is then
        // built without the publish item, so looking it up by title gives null.
        ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimCountryIso("cn");
        WalkmateTabActivity activity = launch().get();
        assertNull(item(openMenu(activity), activity.getString(R.string.walkma_publish_menu)));
    }
}
