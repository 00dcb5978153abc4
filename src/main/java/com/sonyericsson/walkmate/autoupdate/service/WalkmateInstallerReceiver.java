/*
 * Relaunches the app once an external package update reports success for this app's own package.
 */
package com.sonyericsson.walkmate.autoupdate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive intents when the update of WalkMate is complete in Packages manager.
 *
 */
public class WalkmateInstallerReceiver extends BroadcastReceiver {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(
                "com.sonyericsson.android.softwareupdate.intent.action.PACKAGE_UPDATE_OK")) {
            // The data string has the form package:name; removing the scheme leaves the bare name
            // to compare with the app's own.
            String updatedPackage = intent.getDataString()
                    .replace("package:", "").trim();
            if (updatedPackage.equals(context.getPackageName())) {
                Intent startStartupActivity = new Intent(
                        "com.sonyericsson.walkmate.activity.LAUNCH");
                // NEW_TASK is required because a receiver's context is not an activity and cannot
                // start one into an existing task.
                startStartupActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startStartupActivity);
            }
        }
    }

}
