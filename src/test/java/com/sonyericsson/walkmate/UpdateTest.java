/*
 * Runs the update check, download and install against a Jetty file server, at the host and port
 * named in the app's update properties. Each test copies in the file to be served. Each flow
 * builds a service from the intent the app started, then polls the notification manager while the
 * service's thread works, since results only show up as notifications. Two shadows change
 * Robolectric: one lets the installer be bound by its action alone, the other records the last
 * progress notification. The server is started before each test and stopped after it.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.genericinstaller.android.GenericInstallService;
import com.sonyericsson.walkmate.activity.AppVersionActivity;
import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.activity.WalkmateTabActivity;
import com.sonyericsson.walkmate.autoupdate.service.AppUpdateService;
import com.sonyericsson.walkmate.autoupdate.service.CheckForUpdateService;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.PropertyResourceBundle;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Jobs J8, J9 and J10: the update check and install against a file server on this machine.
 */
@Config(shadows = {UpdateTest.ShadowAppContext.class, UpdateTest.ShadowStatusBar.class})
public class UpdateTest extends AppTest {

    /**
     * Android lets an app that targets an SDK before 21 bind a service by its action alone, as
     * AppUpdateService binds the installer; Robolectric refuses it whatever the target.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowAppContext extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            // Robolectric's check runs only for apps targeting 21 or later; older targets may bind
            // by action alone, as the installer binding needs.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                    >= Build.VERSION_CODES.LOLLIPOP) {
                super.validateServiceIntent(service);
            }
        }
    }

    /**
     * The status bar, which also keeps the last download progress that it showed.
     */
    @Implements(NotificationManager.class)
    public static class ShadowStatusBar extends ShadowNotificationManager {
        /**
         * Static, so the last progress notification outlives the manager and can still be read
         * after the notification has been cancelled.
         */
        static Notification progress;

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Only notifications under id 2576 are kept, but every notification still goes on to
            // the normal shadow, so it is still listed.
            if (id == 2576) {
                progress = notification;
            }
            super.notify(tag, id, notification);
        }
    }

    // The action by which the update service binds the installer; it is also used for the filter
    // and the bind answer set up in installInstaller.
    private static final String INSTALLER_ACTION =
            "com.sonyericsson.genericinstaller.android.GenericInstallService";

    private Server server;

    /** Where the server keeps the update for the version in use, and its address. */
    private Path update;

    private String updateUrl;

    @Before
    public void startUpdateServer() throws Exception {
        // The URL pattern is read from the app's own properties asset, so the server listens
        // exactly where the app will look.
        String format = new PropertyResourceBundle(app.getAssets().open("update_service.properties"))
                .getString("updating.service.url");
        // Filling the pattern with the app name and version "1.0" gives the address that is
        // checked for the version in use.
        updateUrl = String.format(format, "WalkMate", "1.0");
        URL url = new URL(updateUrl);
        Path root = Files.createTempDirectory("updates");
        // The URL path without its leading slash, under the temp root, is where the file must lie
        // for the server to hand it out.
        update = root.resolve(url.getPath().substring(1));
        Files.createDirectories(update.getParent());
        server = new Server(new InetSocketAddress(url.getHost(), url.getPort()));
        ResourceHandler files = new ResourceHandler();
        files.setResourceBase(root.toString());
        // With listing off, a directory at the update path is refused rather than listed, which
        // the failed-check test relies on.
        files.setDirectoriesListed(false);
        server.setHandler(files);
        server.start();
    }

    @After
    public void stopUpdateServer() throws Exception {
        server.stop();
    }

    @Test
    public void menuCheckFindsANewVersion() throws Exception {
        serve("resources.ap_");
        Notification notification = check();
        assertEquals(app.getString(R.string.walkma_reminder_new_version_txt), notification.tickerText);
        // A found version also writes the critical-available flag to preferences; the default of
        // false makes a missing key fail.
        assertTrue(prefs().getBoolean(WalkmateConstants.getSHARED_PREFERENCES_CRITICAL_AVAILABLE(), false));
    }

    @Test
    public void checkTellsNoUpdatesAndAFailedCheck() throws Exception {
        // With no file at the path, the check reports that there are no updates.
        assertEquals(app.getString(R.string.walkma_no_updates_txt), check().tickerText);
        // A folder where the package would be: the server refuses it.
        Files.createDirectory(update);
        assertEquals(app.getString(R.string.walkma_download_failed_txt), check().tickerText);
    }

    @Test
    public void yesDownloadsChecksAndInstallsTheUpdate() throws Exception {
        serve("resources.ap_");
        installInstaller();
        Activity dialog = openUpdateDialog(check());
        // Yes finishes the dialog and starts the update service, which update(null) then picks up
        // and runs.
        click(R.id.button_update_yes);
        assertTrue(dialog.isFinishing());

        assertEquals(app.getString(R.string.walkma_update_success_txt), update(null));
        // The progress reached 100% and left the status bar with the download.
        View progress = ShadowStatusBar.progress.contentView.apply(app, null);
        assertEquals("100%", ((TextView)progress.findViewById(R.id.percentage)).getText().toString());
        // After a success the progress notification has been removed.
        assertNull(notification(2576));
        // The downloaded file in the app's files dir, under the name as written, has the same size
        // as the served file.
        assertEquals(Files.size(update),
                new File(app.getFilesDir(), "walkmate-udpate.apk").length());
    }

    @Test
    public void noClosesTheDialogAndStartsNothing() throws Exception {
        serve("resources.ap_");
        Activity dialog = openUpdateDialog(check());
        click(R.id.button_update_no);
        assertTrue(dialog.isFinishing());
        // No closes the dialog without starting any service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void updateFailsForAnotherPackageNoInstallerOrAFailedDownload() throws Exception {
        String failed = app.getString(R.string.walkma_update_failed_txt);
        serve("resources.ap_");
        // Without the installer, even the right package fails.
        assertEquals(failed, update(updateUrl));

        installInstaller();
        serve("other-package.ap_");
        // With the installer in place, a package built as another app fails.
        assertEquals(failed, update(updateUrl));

        server.stop();
        // With the server stopped, the download itself fails.
        assertEquals(failed, update(updateUrl));
    }

    @Test
    public void serviceThatCouldNotBindTheInstallerTakesTheNextRequestOrEnds() throws Exception {
        serve("resources.ap_");
        installInstaller();
        // The first bind throws, so the service posts a failure but stays alive to take further
        // commands.
        shadowOf(app).setThrowInBindService(new SecurityException());
        ServiceController<AppUpdateService> service = startUpdateService();
        assertEquals(app.getString(R.string.walkma_update_failed_txt),
                awaitNotification(2833).tickerText.toString());

        shadowOf(app).setThrowInBindService(null);
        cancelAll();
        // A second start command, with start id 2, reaches the same service; it now binds and
        // succeeds.
        service.startCommand(0, 2);
        assertEquals(app.getString(R.string.walkma_update_success_txt),
                awaitNotification(2833).tickerText.toString());

        // When the action cannot be bound at all, the new service stops itself; this is polled for
        // up to about ten seconds.
        shadowOf(app).declareActionUnbindable(INSTALLER_ACTION);
        AppUpdateService refused = startUpdateService().get();
        for (int tries = 0; !shadowOf(refused).isStoppedBySelf(); tries++) {
            assertTrue(tries < 500);
            Thread.sleep(20);
        }
    }

    @Test
    public void installerReceiverReopensTheAppAfterItsOwnUpdateOnly() throws Exception {
        String action = "com.sonyericsson.android.softwareupdate.intent.action.PACKAGE_UPDATE_OK";
        // An update-OK broadcast for another package starts nothing.
        deliver(new Intent(action, Uri.parse("package:com.example.otherapp")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // For the app's own package, the receiver starts an intent that resolves to the tab
        // activity.
        deliver(new Intent(action, Uri.parse("package:" + app.getPackageName())));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(WalkmateTabActivity.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
    }

    /**
     * Hands the broadcast to each receiver that the manifest declares for it, as Android does;
     * Robolectric drops the data scheme of a declared receiver and would deliver it to none.
     */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The manifest must declare exactly one receiver for the broadcast; it is created by
        // reflection and called directly.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver)Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance()).onReceive(app, intent);
        idle();
    }

    private void serve(String buildFile) throws Exception {
        // Copies a build output from target/ to the served path, replacing any earlier file, so
        // each test picks what the server returns.
        Files.copy(Paths.get("target", buildFile), update, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Asks for updates from the menu, and returns the notification that the check shows.
     */
    private Notification check() throws Exception {
        // Notifications are cleared first, so an old one cannot be taken as this check's answer.
        cancelAll();
        WalkmateTabActivity activity = launch().get();
        // Launching may start services of its own; clearing them makes the next started service
        // the one the menu item asked for.
        shadowOf(app).clearStartedServices();
        select(activity, openMenu(activity), R.string.walkma_select_check_updates_menu);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CheckForUpdateService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(CheckForUpdateService.class, intent).create().startCommand(0, 1);
        // Returns whichever of the two ids is present first, testing 2832 before 2833 in each
        // round.
        return awaitNotification(2832, 2833);
    }

    /**
     * Taps the notification: Android opens the activity that its intent names.
     */
    private Activity openUpdateDialog(Notification notification) {
        // The intent saved in the notification's content intent, resolved through the manifest to
        // the update dialog's activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppVersionActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // setup takes the activity through to resumed, so its dialog is shown and getLatestDialog
        // can find it.
        return Robolectric.buildActivity(AppVersionActivity.class, tap).setup().get();
    }

    private static void click(int button) {
        // Acts on the most recently shown dialog, so the dialog must already be open.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Runs the update service, as the dialog's Yes starts it or for the url given, and returns the
     * text of the notification that ends it.
     */
    private String update(String url) throws Exception {
        // A null url takes the service that the dialog's Yes started; otherwise a new intent
        // carries the url extra.
        Intent intent = url == null ? shadowOf(app).getNextStartedService()
                : new Intent(app, AppUpdateService.class)
                        .putExtra(WalkmateConstants.getURL_INTENT_NAME(), url);
        assertEquals(AppUpdateService.class.getName(), intent.getComponent().getClassName());
        // Cleared before the run, so only this run's closing notification can satisfy the wait.
        cancelAll();
        Robolectric.buildService(AppUpdateService.class, intent).create().startCommand(0, 1);
        return awaitNotification(2833).tickerText.toString();
    }

    private ServiceController<AppUpdateService> startUpdateService() {
        return Robolectric.buildService(AppUpdateService.class, new Intent(app, AppUpdateService.class)
                .putExtra(WalkmateConstants.getURL_INTENT_NAME(), updateUrl)).create().startCommand(0, 1);
    }

    /**
     * The installer service as the device would have it installed.
     */
    private void installInstaller() {
        // Registers the service with a filter for the action, builds the real installer service to
        // get its binder, and makes bindService with that action return that binder under the
        // installer's component name.
        ComponentName installer = new ComponentName("com.sonyericsson.genericinstaller.android",
                GenericInstallService.class.getName());
        Intent intent = new Intent(INSTALLER_ACTION);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(installer,
                new IntentFilter(INSTALLER_ACTION));
        IBinder binder = Robolectric.buildService(GenericInstallService.class).create().get()
                .onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, installer, binder);
    }

    private NotificationManager notifications() {
        return (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    private void cancelAll() {
        notifications().cancelAll();
    }

    /**
     * Waits for the service's thread to show one of the notifications.
     */
    private Notification awaitNotification(int... ids) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds in all; each round idles the main looper so
        // posted work runs, then checks the ids in the given order.
        for (int tries = 0; tries < 500; tries++) {
            idle();
            for (int id : ids) {
                if (notification(id) != null) {
                    return notification(id);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification");
    }
}
