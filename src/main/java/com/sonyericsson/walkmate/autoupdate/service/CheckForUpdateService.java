/*
 * Asks a web server whether a newer version of the app exists and reports the answer as a status
 * bar notification. Each start stores the URL pattern from the intent and opens the app's shared
 * preferences, then runs the check on a worker thread that stops the service when done. The URL is
 * filled in with the app name and current version name; a 200 reply with a positive length counts
 * as an available update, is announced together with the URL, and on the critical pass is also
 * saved to preferences.
 */
package com.sonyericsson.walkmate.autoupdate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.utils.HTTPUtils;
import com.sonyericsson.walkmate.utils.NotificationHelper;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Formatter;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Service that checks for updates for the application.
 *
 */
public class CheckForUpdateService extends Service implements Runnable {

    /**
     * The SharedPreferences to be used.
     */
    private SharedPreferences mSharedPreferences;

    private String mUrl;

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it runs only through startService.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        mUrl = intent.getStringExtra(WalkmateConstants.getURL_INTENT_NAME());
        // Opened before the thread starts, since checkForUpdate writes the critical-update flag
        // and URL here.
        mSharedPreferences = getSharedPreferences(
                WalkmateConstants.getSHARED_PREFERENCES_NAME(),
                Context.MODE_PRIVATE);

        new Thread(this).start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // The intent's URL is used as a Formatter pattern, with "WalkMate" and the installed
        // version name as its arguments.
        String url = mUrl;
        String versionName = null;
        try {

            versionName = getPackageManager().getPackageInfo(
                    getApplicationInfo().packageName,
                    PackageManager.GET_META_DATA).versionName;

            Formatter f = new Formatter();

            f.format(url, "WalkMate", versionName);
            String formatedURL = f.out().toString();

            // The second pass runs only when the first returned false, which happens for a 200
            // reply with zero or missing Content-Length. It builds the URL from the same pattern
            // and arguments, so the same address is requested again without the critical flag.
            // Example: a 404 on the first pass returns true and ends the check.
            if (!checkForUpdate(formatedURL, true)) {

                Formatter f2 = new Formatter();
                f2.format(url, "WalkMate", versionName);
                formatedURL = f2.out().toString();
                checkForUpdate(formatedURL, false);
            }

        } catch (MalformedURLException e2) {
            // Every failure ends the check without a notice; the finally block still stops the
            // service.
            return;
        } catch (URISyntaxException e2) {
            return;
        } catch (IOException e2) {
            return;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        } finally {
            stopSelf();
        }
    }

    /**
     * Checks for updates of WalkMate located on WEB and changes the
     * notification in status bar according to this.
     *
     * @param url
     *            link where the newest available version of WalkMate is
     *            located.
     * @param checkCritical
     *            if true check for critical version of WalkMate and if false
     *            check for minor.
     * @return true if a critical update was found or the server did not
     *         answer with OK.
     * @throws MalformedURLException
     * @throws URISyntaxException
     * @throws IOException
     */
    private boolean checkForUpdate(String url, boolean checkCritical)
            throws MalformedURLException, URISyntaxException, IOException {
        // Every outcome posts a notification: an update offer under id 2832 that carries the URL,
        // or a no-update or failure notice under 2833. Returns true for a critical update or any
        // non-200 status, which tells run to skip the second pass.
        boolean isCriticalOrMajorAvailable = false;
        HTTPUtils.setUserAgent(WalkmateConstants.getUSER_AGENT());
        HttpResponse response = HTTPUtils.executeGet(new URL(url));

        int serverResponse = response.getStatusLine().getStatusCode();
        if (serverResponse == HttpStatus.SC_OK) {

            Header contentLengthHeader = response
                    .getFirstHeader("Content-Length");
            // A missing header counts as an empty file
            long lengthOfFile = contentLengthHeader != null ? Long
                    .parseLong(contentLengthHeader.getValue()) : 0;

            // Example: Content-Length 5120 offers the update; 0 or a missing header posts the
            // no-update notice and returns false.
            if (lengthOfFile > 0) {
                if (checkCritical) {
                    isCriticalOrMajorAvailable = true;
                    // The critical flag and its URL are committed to preferences so they persist
                    // after this service stops.
                    SharedPreferences.Editor spEditor = mSharedPreferences
                            .edit();
                    spEditor.putBoolean(WalkmateConstants
                            .getSHARED_PREFERENCES_CRITICAL_AVAILABLE(),
                            true);
                    spEditor.putString(WalkmateConstants
                            .getSHARED_PREFERENCES_CRITICAL_URL(), url);
                    spEditor.commit();
                }

                NotificationHelper
                        .notifyUser(
                                this,
                                R.drawable.stat_sup_new_update,
                                R.drawable.stat_sup_report_new_update,
                                getText(R.string.walkma_application_name_txt),
                                getText(R.string.walkma_reminder_new_version_txt),
                                2832, url);
            } else {
                NotificationHelper
                        .notifyUser(
                                this,
                                R.drawable.stat_sup_error,
                                R.drawable.stat_sup_error,
                                getText(R.string.walkma_application_name_txt),
                                getText(R.string.walkma_no_updates_txt),
                                2833,
                                null);
            }

        } else {
            // Any non-200 reply ends the check: 404 is reported as no update, every other status
            // as a failed download.
            isCriticalOrMajorAvailable = true;
            if (serverResponse == HttpStatus.SC_NOT_FOUND) {
                NotificationHelper
                        .notifyUser(
                                this,
                                R.drawable.stat_sup_report_update_done,
                                R.drawable.stat_sup_report_update_done,
                                getText(R.string.walkma_application_name_txt),
                                getText(R.string.walkma_no_updates_txt),
                                2833,
                                null);
            } else {
                NotificationHelper
                        .notifyUser(
                                this,
                                R.drawable.stat_sup_error,
                                R.drawable.stat_sup_error,
                                getText(R.string.walkma_application_name_txt),
                                getText(R.string.walkma_download_failed_txt),
                                2833,
                                null);
            }
        }
        return isCriticalOrMajorAvailable;
    }
}
