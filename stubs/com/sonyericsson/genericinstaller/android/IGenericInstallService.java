/*
 * Stand-in for the interface of another vendor's installer service, which can't be had here.
 * It holds only what AppUpdateService calls, for a binder in the same process.
 */
package com.sonyericsson.genericinstaller.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGenericInstallService extends IInterface {

    /**
     * Installs the package file at apkPath; returns 1 on success.
     */
    int installApplication(String apkPath, int location) throws RemoteException;

    abstract class Stub extends Binder implements IGenericInstallService {

        private static final String DESCRIPTOR =
                "com.sonyericsson.genericinstaller.android.IGenericInstallService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGenericInstallService asInterface(IBinder obj) {
            // An AIDL-generated Stub wraps a binder from another process in a proxy, but this one
            // gives null.
            return obj == null ? null : (IGenericInstallService)obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
