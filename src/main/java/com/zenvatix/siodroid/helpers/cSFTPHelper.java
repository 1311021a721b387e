/*
 * Uploads a list of files over SFTP into a directory named by the license, using the host, port,
 * user and password read from the CLNT config. The work runs on a new thread, and each outcome,
 * whether an error toast or the completion callback, is posted back to the main looper. Connect,
 * upload and close run in that order. The first step that fails shows its message, reports false
 * and stops the sequence.
 */
package com.zenvatix.siodroid.helpers;

import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSFTPSender;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.io.File;
import java.util.List;

public class cSFTPHelper {

    public interface iSFTPCallback {
        void completed(boolean enviadocorrectamente);
    }

    public static void SendFiles(final List<File> FILES, final iSFTPCallback callback){

        // The upload thread is started when this is called on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread t = new Thread() {
                @Override public void run() {
                    Looper.prepare();
                    String TheHost = gsConfigData.GetConfig("CLNT","EXP_SFTP_HOST");
                    String TheHostPort = gsConfigData.GetConfig("CLNT","EXP_SFTP_PORT");
                    String TheUser = gsConfigData.GetConfig("CLNT","EXP_SFTP_USER");
                    String ThePass = gsConfigData.GetConfig("CLNT","EXP_SFTP_PASS");

                    // A missing or non-numeric port setting leaves port at 0 because the parse
                    // exception is swallowed: "22" gives 22, and "" gives 0.
                    int port=0;
                    try {
                        port = Integer.valueOf(TheHostPort);
                    }catch (Exception ignored){};

                    cSFTPSender sender = new cSFTPSender(TheHost, port);
                    sender.setUserName(TheUser);
                    sender.setPassword(ThePass);

                    if (!sender.Connect()){
                        ShowErrorMessage("SFTP_UNABLE_CONNECT_HOST");
                        SendCompletedCallback(callback, false);
                        return;
                    }

                    //El directorio será el número de licencia
                    String TheLicense = cLicenseManager.getLicense8digit();
                    // Without a license, the fixed fallback name is used as the target directory
                    // so the upload still has one.
                    if (TheLicense==null) TheLicense = "9999-9999";

                    if (!sender.UploadFiles(TheLicense,FILES)){
                        ShowErrorMessage("SFTP_UNABLE_SEND_FILES");
                        SendCompletedCallback(callback, false);
                        return;
                    }

                    if(!sender.CloseConnection()){
                        ShowErrorMessage("SFTP_UNABLE_CLOSE_CONNECTION");
                        SendCompletedCallback(callback, false);
                        return;
                    }

                    // This is reached only when connect, upload and close have all succeeded.
                    SendCompletedCallback(callback, true);
                }
            };
            t.start();
        }
    }

    /**
     * The key is translated and the toast shown on the main thread, because callers here run on
     * the upload thread.
     */
    public static void ShowErrorMessage(String errorMessage){
        Handler iHandler = new Handler(psCommon.context.getMainLooper());
        final String ErrorMessage = errorMessage;
        iHandler.post(new Runnable() {
            @Override
            public void run() {
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(ErrorMessage));
            }
        });
    }

    /**
     * Runs the callback on the main thread rather than the upload thread. A null callback is
     * skipped.
     */
    public static void SendCompletedCallback(final iSFTPCallback callback, final boolean estado){
        Handler iHandler = new Handler(psCommon.context.getMainLooper());
        iHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback!=null)
                    callback.completed(estado);
            }
        });
    }
}
