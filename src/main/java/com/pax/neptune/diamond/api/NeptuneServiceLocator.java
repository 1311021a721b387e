/*
 * Finds and binds the provider service and loads the device-access object from a dex file.
 * getProvider checks that the provider package is installed, resolves exactly one service for the
 * provider action, then polls the service manager for its binder, starting the service between
 * tries; once bound it sends a packed version for a level check and ends the process if refused.
 * loadDal loads a proxy class from a fixed dex path and asks it for the IDAL. Both rethrow every
 * failure unchecked through sneakyThrow, so callers see the original exception without a throws
 * clause.
 */
package com.pax.neptune.diamond.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.pax.dal.IDAL;
import com.pax.dal.proxy.IDALProxy;
import com.pax.neptunelite.serviceinterface.LiteApiLevel;
import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;
import com.pax.neptunelite.serviceinterface.Version;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.List;

class NeptuneServiceLocator {

    public static NeptuneLiteProvider getProvider(Context context) {
        try {
            // A missing package becomes a plain Exception, which the outer catch rethrows
            // unchecked.
            if (!isNeptuneInstalled(context)) {
                throw new Exception("PLS INSTALL NEPTUNE");
            }
            // startService below needs an explicit component, so the action is resolved first;
            // null means zero or several matching services.
            Intent serviceIntent = resolveServiceIntent(context, new Intent("com.pax.neptunelite.provider.NeptuneLiteProvider"));
            if (serviceIntent == null) {
                throw new Exception("PLS UPDATE NEPTUNE");
            }
            // Each pass looks the binder up by name; if it is absent the service is started and
            // the loop waits 200 ms, for at most 15 passes (about 3 s).
            int reTry = 0;
            while (true) {
                IBinder binder = ServiceManager.getService("com.pax.neptunelite.provider.NeptuneLiteProvider");
                if (binder != null) {
                    try {
                        // keeps the RemoteException catch below legal
                        if (false) {
                            throw (RemoteException) null;
                        }
                        NeptuneLiteProvider provider = NeptuneLiteProvider.Stub.asInterface(binder);

                        // Sub-version 0 and the level from LiteApiLevel are packed with the fixed
                        // date into one int for checkLevel.
                        Version.VersionEntity currentVer = Version.getInstance().createEntity("20180208", 0, LiteApiLevel.getLevel());
                        // A refused level does not return: the process waits 5 s and exits.
                        if (!provider.checkLevel(Version.getInstance().pack(currentVer), LiteApiLevel.getVer())) {
                            SystemClock.sleep(5000);
                            System.exit(0);
                        }

                        return provider;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // The rethrown exception reaches the outer catch and leaves the method
                        // unchecked.
                        throw e;
                    }
                }

                context.startService(serviceIntent);
                SystemClock.sleep(200);

                // After the 15th failed pass reTry becomes 15, the loop stops retrying and the
                // process exits after the toast.
                if (++reTry < 15)
                    continue;
                Toast.makeText(context, "Need update your Android OS!", Toast.LENGTH_SHORT).show();
                System.exit(0);
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public static IDAL loadDal(Context context) {
        try {
            try {
                // The private "dex" directory receives the optimized output of the loaded dex
                // file.
                File fileRelease = context.getDir("dex", 0);

                // The app's class loader is the parent, so the IDALProxy cast below uses the same
                // interface class the app sees.
                DexClassLoader classLoader = new DexClassLoader("/data/resource/public/PaxDALImpl.dex", fileRelease.getAbsolutePath(), "/data/resource/public/", context.getClassLoader());

                Class libProviderClazz = classLoader.loadClass("com.pax.dal.impl.DALProxy");
                // The loaded class needs a public constructor taking a single Context.
                IDALProxy binder = (IDALProxy) libProviderClazz.getConstructor(new Class[]{Context.class}).newInstance(context);

                return binder.getDal();
            } catch (Exception e) {
                e.printStackTrace();
                // Any loading failure is replaced by a generic message; the original is only
                // printed.
                throw new Exception("LOAD DAL ERR");
            }

        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    private static boolean isNeptuneInstalled(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.pax.ipp.neptune", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return info != null;
    }

    private static Intent resolveServiceIntent(Context context, Intent service) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(service, 0);
        // Zero or several matching services both give null.
        if (resolveInfo == null || resolveInfo.size() != 1) return null;
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
                serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(service);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so any throwable passes; the RuntimeException
        // return type lets callers write throw sneakyThrow(ex) so the compiler sees the path end.
        throw (T) thrown;
    }
}
