/*
 * Binds to a payment service app over AIDL and relays request strings to it as JSON. connect picks
 * an installed target package, binds to it, and waits on a ConditionVariable. onServiceConnected
 * opens that signal after storing the bridge and setting connected, and doCommunication then uses
 * the bridge. Each outgoing message is wrapped with msg, version and app_unique fields, and only
 * the reply's msg field is returned. Remote failures clear connected so the next connect binds
 * again, and disconnect unbinds only while connected.
 */
package com.pax.poslink.aidl;

import static com.pax.poslink.aidl.util.MessageConstant.JSON_KEY_APP_UNIQUE;
import static com.pax.poslink.aidl.util.MessageConstant.JSON_KEY_MSG;
import static com.pax.poslink.aidl.util.MessageConstant.JSON_KEY_VERSION;
import static com.pax.poslink.aidl.util.MessageConstant.POSLINK_VERSION;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.POSLinkBridge;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaxAIDLConnection implements IAIDLConnection {
    public static final String TRANSIT = "com.pax.us.pay.std.transit";
    public static final String VANTIV = "com.pax.us.pay.std.vantiv";
    public static final String BASE_PACKAGE_NAME = "com.pax.us.pay.std";
    /**
     * Candidate packages searched through AndroidUtil.lookForApps when no preferred package has
     * been set.
     */
    private final static List<String> supportedPackages = Arrays.asList(BASE_PACKAGE_NAME, TRANSIT, VANTIV);
    /**
     * Static, so every instance shares it and the package name from the last constructed
     * connection applies to all of them; an empty value means supportedPackages is searched
     * instead.
     */
    private static String preferredPackage = "";
    /**
     * application context
     */
    private Context context;
    /**
     * aidl bridge
     */
    private POSLinkBridge bridge;
    /**
     * connect state
     */
    private volatile boolean connected;

    /**
     * Recreated on each connect call and opened by onServiceConnected, which releases the wait in
     * connect.
     */
    private ConditionVariable connectionSignal;

    PaxAIDLConnection(final Context context, String packageName) {
        this.context = context.getApplicationContext();
        setPreferredPackage(packageName);
    }

    private static void setPreferredPackage(String packageName) {
        preferredPackage = packageName;
    }

    /**
     * init AIDL bridge
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
            // Reuses disconnect, which unbinds and clears connected only while connected is true.
            disconnect();
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
            bridge = POSLinkBridge.Stub.asInterface(service);
            connected = true;
            // connected is set before the signal opens, so connect sees true as soon as block
            // returns.
            connectionSignal.open();
        }
    };

    @Override
    public String connect(int timeout) {
        String forPackage;
        // A fresh, closed signal per call, so a signal opened by an earlier binding cannot end
        // this wait early.
        connectionSignal = new ConditionVariable();
        if (connected) {
            return CONNECT_SUCC;
        }
        if (TextUtils.isEmpty(preferredPackage)) {
            forPackage = AndroidUtil.lookForApps(context, supportedPackages);
        } else {
            forPackage = AndroidUtil.lookForApps(context, preferredPackage) ? preferredPackage : "";
        }
        if (TextUtils.isEmpty(forPackage)) {
            return ERROR_BROADPOS_NOT_FOUND;
        }
        final Intent intent = new Intent();
        intent.setAction("com.pax.us.std.poslink.aidl");
        intent.setPackage(forPackage);
        final boolean bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Waits up to timeout milliseconds. Android delivers ServiceConnection callbacks on the
        // main thread, so calling connect on the main thread makes this wait run to its limit.
        connectionSignal.block(timeout);
        if (connected) {
            return CONNECT_SUCC;
        } else {
            if (bound) {
                // Drops the pending binding so no late onServiceConnected follows a reported
                // timeout.
                context.unbindService(serviceConnection);
            }
            return CONNECT_TIMOUT;
        }

    }


    @Override
    public String doCommunication(String msg) {
        try {
            final JSONObject data = new JSONObject();
            data.put(JSON_KEY_MSG, msg);
            addCommonFields(data);
            // Blocking cross-process call. The reply must be a JSON object with a msg field, or
            // ERROR_JSON_ERROR is returned.
            final String ret = bridge.doTrans(data.toString());
            final JSONObject jsonObject = new JSONObject(ret);
            return jsonObject.getString(JSON_KEY_MSG);
        } catch (final DeadObjectException e) {
            // DeadObjectException is a subclass of RemoteException. Both branches clear connected,
            // so the next connect binds again.
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            return ERROR_SERVICE_CONNECT_EXCEPTION;
        } catch (final RemoteException e) {
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            return ERROR_SERVICE_CONNECT_EXCEPTION;
        } catch (JSONException e) {
            // JSON failures leave connected unchanged, so the next connect returns at once.
            LogStaticWrapper.getLog().exceptionLog(e);
            return ERROR_JSON_ERROR;
        }
    }

    /**
     * Adds the POSLink version and the caller's package name
     */
    private void addCommonFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put(JSON_KEY_VERSION, POSLINK_VERSION);
        jsonObject.put(JSON_KEY_APP_UNIQUE, AndroidUtil.getPackageName(context));
    }

    @Override
    public void disconnect() {
        if (connected) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            context.unbindService(serviceConnection);
            connected = false;
        }
    }
}
