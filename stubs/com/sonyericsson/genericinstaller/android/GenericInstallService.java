/*
 * Stand-in for another vendor's installer service, which the device would have installed: its
 * binder reports success for a package file it can read, and installs nothing.
 */
package com.sonyericsson.genericinstaller.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public class GenericInstallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new IGenericInstallService.Stub() {
            @Override
            public int installApplication(String apkPath, int location) {
                return new File(apkPath).canRead() ? 1 : 0;
            }
        };
    }
}
