/*
 * Opens a drawer through a bound system service. openDrawer starts and binds the service with the
 * shared application context, then returns at once. The open command is sent only later, when
 * onServiceConnected receives the binder.
 */
package com.zenvatix.compliant.citaq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvatix.siobase.common.psCommon;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class drawerDevice {

    private IWoyouService woyouService;
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
            try {
                // A RemoteException here is swallowed, so the caller gets no sign that the drawer
                // failed to open.
                woyouService.openDrawer(null);
            } catch (RemoteException e) {
            }
        }
    };

    public void openDrawer() {

        Intent intent = new Intent();
        intent.setPackage("");
        intent.setAction("");

        psCommon.context.startService(intent);
        psCommon.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

}
