/*
 * Sends each queued request in turn over a PaxAIDLConnection, using the inherited requestsList,
 * response, cancelFlag and transResult. A connect or communication error stops the loop and is
 * returned as ERROR with the error text. When every request succeeds, the result is OK.
 */
package com.pax.poslink.aidl;

import android.content.Context;

import com.pax.poslink.Log;
import com.pax.poslink.ProcessBase;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.util.LogStaticWrapper;

public class ProcessAIDL extends ProcessBase {
    private Context context;
    private final PaxAIDLConnection connection;

    public ProcessAIDL(Context context, String packageName) {
        this.context = context.getApplicationContext();
        connection = new PaxAIDLConnection(this.context, packageName);
    }


    @Override
    public ProcessTransResult process() {
        initTran();

        for (int i = 0; i < requestsList.size(); i++) {

            // connect: try to bind service
            String ret;
            // Returns at once while still bound; otherwise binds again with a 15000 ms wait.
            ret = connection.connect(15 * 1000);
            if (!ret.equals(IAIDLConnection.CONNECT_SUCC)) {
                transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                transResult.Msg = ret;
                return transResult;
            }

            // get request from requestsList
            final String request = requestsList.get(i);
            LogStaticWrapper.getLog().v(Log.Convert2Hex(request, 0));

            ret = connection.doCommunication(request);
            LogStaticWrapper.getLog().v(Log.Convert2Hex(ret, 1));

            // Error replies are matched by exact text. Any other reply has its first three
            // characters and its last character dropped before being stored in response, so it
            // must be at least four characters long. For example, a 10-character reply keeps
            // characters 3 through 8. Each request overwrites response, so only the last reply
            // remains.
            if (IAIDLConnection.ERROR_MSGS.contains(ret)) {
                transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                transResult.Msg = ret;
                return transResult;
            }

            // update response with device's return
            response = ret.substring(3, ret.length() - 1);

            cancelFlag = 0;
        }

        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = IAIDLConnection.CONNECT_SUCC;
        return transResult;
    }

    @Override
    public void close() {
        connection.disconnect();
    }

}
