/*
 * Downloads an update archive from the URL in the start intent and hands it to an external
 * installer service. Each start spawns a worker thread running run, which checks that the
 * installer can be resolved, calls downloadPackage to save the archive in private storage while
 * posting a progress notification, checks through checkPackageName that the archive carries this
 * app's package name, and then binds to the installer. The bind reaches onConnected through
 * SupportServiceConnection, which performs the install, notifies the user, unbinds and stops the
 * service. The mIsDownloading flag, shared across these threads, keeps a second start from
 * downloading over a running one.
 */
package com.sonyericsson.walkmate.autoupdate.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.sonyericsson.genericinstaller.android.IGenericInstallService;
import com.sonyericsson.walkmate.activity.R;
import com.sonyericsson.walkmate.autoupdate.listener.OnServiceConnected;
import com.sonyericsson.walkmate.utils.HTTPUtils;
import com.sonyericsson.walkmate.utils.NotificationHelper;
import com.sonyericsson.walkmate.utils.WalkmateConstants;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Service which will handle all the processing to update the application.
 *
 */
public class AppUpdateService extends Service implements OnServiceConnected, Runnable {

    /**
     * Created in onCreate with this service registered as its listener, so onConnected runs once
     * bindService in run succeeds; the same object is passed to unbindService when the install
     * step ends.
     */
    private SupportServiceConnection mServiceConnection;

    private String mURL;

    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Set from the moment a download starts writing until the install finishes or fails;
     * downloadPackage refuses to start while it is set, and run uses it to tell a refused second
     * request from a failed download.
     */
    private boolean mIsDownloading;

    /**
     * Name of the archive inside the app's private files directory; checkPackageName and
     * onConnected rebuild the same absolute path from it.
     */
    private static final String FILE_NAME = "walkmate-udpate.apk";

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through startService.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mServiceConnection = new SupportServiceConnection();
        mServiceConnection.listen(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Each start overwrites the URL, and the download then runs on a separate thread so
        // network I/O stays off the main thread.
        mURL = intent.getStringExtra(WalkmateConstants.getURL_INTENT_NAME());

        new Thread(this).start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        try {
            Intent iService = new Intent(
                    "com.sonyericsson.genericinstaller.android.GenericInstallService");
            // No installed service answers the installer action, so nothing could install the
            // archive; the user gets the failure notice and no download is attempted.
            if (getPackageManager().queryIntentServices(iService, 0).isEmpty()) {
                NotificationHelper.notifyUser(this,
                        R.drawable.stat_sup_error,
                        R.drawable.stat_sup_report_error,
                        getText(R.string.walkma_application_name_txt),
                        getText(R.string.walkma_update_failed_txt),
                        2833, null);
            } else {
                // Binding is attempted only after a successful download and a matching package
                // name; the || short-circuits, so a mismatched or unreadable archive is never
                // handed to the installer. When binding succeeds the service stays alive until
                // onConnected stops it.
                if (downloadPackage(new URL(mURL))) {
                    if (!checkPackageName() || !bindService(iService, mServiceConnection,
                            Context.BIND_AUTO_CREATE)) {
                        mIsDownloading = false;
                        stopSelf();
                    }
                } else if (!mIsDownloading) {
                    stopSelf();
                }
            }
        } catch (MalformedURLException e) {
            return;
        } catch (SecurityException e) {
            // Binding can throw when permission is denied; the flag is cleared and the service
            // stopped before the failure notice is posted.
            mIsDownloading = false;
            stopSelf();
            NotificationHelper
                    .notifyUser(
                            this,
                            R.drawable.stat_sup_error,
                            R.drawable.stat_sup_report_error,
                            getText(R.string.walkma_application_name_txt),
                            getText(R.string.walkma_update_failed_txt),
                            2833, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnected() {
        // Runs from the connection callback once the installer is bound, so the archive is already
        // complete on disk. On RemoteException the return still passes through the finally block,
        // so with success still false the failure notice, unbind and stop happen in every case.
        boolean success = false;

        try {
            IBinder binder = mServiceConnection.getBinder();

            IGenericInstallService service = IGenericInstallService.Stub
                    .asInterface(binder);

            // Same path that downloadPackage wrote and checkPackageName parsed.
            String apkPath = getFilesDir().getAbsolutePath() + "/" + FILE_NAME;

            // 1 is the installer's success status, 2 the install location
            if (1 == service
                    .installApplication(apkPath,
                            2)) {
                success = true;
            } else {
                success = false;
            }

        } catch (RemoteException e) {
            return;
        } finally {

            if (success) {
                NotificationHelper
                        .notifyUser(
                                this,
                                R.drawable.stat_sup_update_done,
                                R.drawable.stat_sup_report_update_done,
                                getText(R.string.walkma_application_name_txt),
                                getText(R.string.walkma_update_success_txt),
                                2833,
                                null);
            } else {
                NotificationHelper
                        .notifyUser(
                                this,
                                R.drawable.stat_sup_error,
                                R.drawable.stat_sup_report_error,
                                getText(R.string.walkma_application_name_txt),
                                getText(R.string.walkma_update_failed_txt),
                                2833,
                                null);
            }

            // Cleared before stopping so a later start can download again.
            mIsDownloading = false;

            unbindService(mServiceConnection);
            stopSelf();
        }
    }

    /**
     * Downloads the package from the url and saves it on the device
     *
     * @param url
     *            url to the package
     * @return true if the package downloaded.
     */
    private synchronized boolean downloadPackage(URL url) {
        // Synchronized together with the flag check so two start requests never write the file at
        // once: the second sees mIsDownloading set and returns false. Returns true only for a 200
        // response with a positive Content-Length whose body was fully copied; a null response,
        // missing header or other status returns false without touching the file.
        boolean success = false;

        if (mIsDownloading) {
            return success;
        }

        HTTPUtils.setUserAgent(WalkmateConstants.getUSER_AGENT());

        InputStream in = null;
        OutputStream out = null;

        try {
            HttpResponse response = HTTPUtils.executeGet(url);
            if (response == null) {
                return success;
            }

            Header contentLengthHeader = response
                    .getFirstHeader("Content-Length");
            if (contentLengthHeader == null) {
                return success;
            }

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                long lengthOfFile = Long.parseLong(contentLengthHeader
                        .getValue());

                if (lengthOfFile > 0) {
                    // The old archive is deleted before the flag is set and the new file opened,
                    // so leftovers of an earlier download are never mixed in.
                    deleteFile(FILE_NAME);
                    mIsDownloading = true;
                    out = openFileOutput(FILE_NAME, Context.MODE_WORLD_READABLE);
                    // Entity length, used as the denominator for the progress percentage.
                    long total = response.getEntity().getContentLength();

                    in = new BufferedInputStream(response.getEntity()
                            .getContent(), IO_BUFFER_SIZE);

                    byte[] data = new byte[IO_BUFFER_SIZE];
                    int count;
                    long percentage = 0;
                    int length = 0;

                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                        length += count;
                        // The 100L makes the product long. Example: total 1,000,000 bytes, after
                        // 50 reads of 4096 bytes length is 204,800, so 20,480,000 / 1,000,000
                        // gives 20 percent; the clamp holds the value at 100 if more bytes arrive
                        // than announced.
                        percentage = length * 100L / total;
                        if (percentage > 100) {
                            percentage = 100;
                        }
                        // Posts a fresh progress notification on every buffer read, so roughly
                        // once per 4 KB.
                        setProgress((int) percentage);
                    }
                    out.flush();
                    success = true;
                } else {
                    return success;
                }
            } else {
                return success;
            }

        } catch (URISyntaxException e) {
            success = false;
        } catch (IOException e) {
            // An I/O failure clears the flag so run stops the service, and tells the user the
            // update failed.
            success = false;
            mIsDownloading = false;
            NotificationHelper
                    .notifyUser(
                            this,
                            R.drawable.stat_sup_error,
                            R.drawable.stat_sup_report_error,
                            getText(R.string.walkma_application_name_txt),
                            getText(R.string.walkma_update_failed_txt),
                            2833, null);
        } finally {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2576);
            // The progress notification was cancelled above on every exit path; each stream is
            // closed only if it was actually opened.
            if (out != null) {
                closeStream(out);
            }
            if (in != null) {
                closeStream(in);
            }
        }

        return success;
    }

    /**
     * Creates a new notification with a progress bar
     *
     * @param progress
     *            the percentage to set
     */
    private void setProgress(int progress) {
        // Rebuilds the whole notification on each call and posts it under id 2576, the id that
        // downloadPackage and SelfUpdateOnClickListener cancel; the ongoing flag keeps the user
        // from clearing it while the download runs.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        n.icon = android.R.drawable.stat_sys_download;
        n.tickerText = getText(R.string.walkma_update_starting_download_txt);
        RemoteViews view = new RemoteViews(getPackageName(),
                R.layout.status_bar_progress);
        view.setImageViewResource(android.R.id.icon,
                R.drawable.stat_sup_report_update_done);
        view.setTextViewText(android.R.id.title,
                getText(R.string.walkma_application_name_txt));
        n.flags = Notification.FLAG_ONGOING_EVENT;

        Intent intent = new Intent(
                WalkmateConstants.getAPP_VERSION_ACTIVITY_CALLBACK_ACTION());
        intent.putExtra(
                "version.available",
                2833);

        // FLAG_CANCEL_CURRENT replaces the pending intent built by the previous progress update,
        // so only the newest one stays live.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                34, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        n.contentIntent = contentIntent;
        n.contentView = view;
        view.setTextViewText(
                R.id.percentage,
                progress + "%");
        // The last argument false makes the bar determinate, filled to the given progress.
        view.setProgressBar(R.id.progress,
                99, progress, false);

        manager.notify(
                2576, n);
    }

    /**
     * Closes a stream.
     *
     * @param stream
     *            the stream to close, may be null
     */
    private void closeStream(Closeable stream) {
        // Close errors are swallowed so a failure closing one stream never keeps downloadPackage's
        // finally block from closing the other.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Do Nothing
            }
        }
    }

    /**
     * Verify that the new package is the same as original install.
     *
     * @return true if the package name is the same as ours.
     */
    private boolean checkPackageName() {
        boolean ret = false;
        // Parses the downloaded archive's manifest without installing it. A matching package name
        // returns true; a different name posts the failure notice and clears the flag; an archive
        // that cannot be parsed returns false with no notice, leaving run to stop the service.
        String apkPath = getFilesDir().getAbsolutePath() + "/" + FILE_NAME;

        PackageInfo info = getPackageManager().getPackageArchiveInfo(
                apkPath,
                PackageManager.GET_META_DATA);

        if (info != null) {

            if (getPackageName().equals(info.packageName)) {
                ret = true;
            } else {

                NotificationHelper
                        .notifyUser(
                                this,
                                R.drawable.stat_sup_error,
                                R.drawable.stat_sup_report_error,
                                getText(R.string.walkma_application_name_txt),
                                getText(R.string.walkma_update_failed_txt),
                                2833, null);
                mIsDownloading = false;
            }
        }

        return ret;
    }

}
