/*
 * Sends a login request to a license server on a background task and reports the outcome through a
 * callback. onPreExecute shows a progress dialog when a context is set. doInBackground replaces
 * the caller's credentials with the server account from cServers, builds a JSON body,
 * Base64-encodes it and appends it to a GET URL. onPostExecute closes the dialog, decodes the
 * Base64 "data" field of the reply into a cStructs.Data and maps the result to a ResultCode. The
 * info field carries the request from the background step to the callback.
 */
package com.zenvatix.siobase.jsonlicense;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class cJsonIdentity extends AsyncTask<cJsonIdentity.cInfo,Object, String> {
    //region defines
    public enum ResultCode{
        Successful,
        InvalidUsrPwd,
        Timeout,
        InternalError
    }

    public enum LicenseOperation{
        Alive,
        LicenseKind,
        PrefetchLicense,
        FetchLicense,
        UninstallLicense
    }
    //endregion

    //region Task interface
    public interface OnTaskCompleted{
        /**
         * res is null for InternalError and Timeout, and holds the parsed cStructs.Data for
         * Successful and InvalidUsrPwd.
         */
        void TaskCompleted(cInfo info, ResultCode code, Object res);
    }
    //endregion



    //region constructor
    public OnTaskCompleted onTaskCompleted = null;
    //endregion

    public Context theContext;

    //region Thread
    protected cInfo info;

    @Override
    protected void onPreExecute(){
        // theContext must be set before execute; if it is not, no dialog is shown and
        // onPostExecute skips the cancel.
        if (theContext!=null) {
            dialog = ProgressDialog.show(theContext, cCommon.getMasterLanguageString("Conectando"), cCommon.getMasterLanguageString("SIODROIDMASTERSERVER"), true);
        }
    }

    public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
        this.onTaskCompleted = onTaskCompleted;
    }

    private ProgressDialog dialog;

    /**
     * Turns the JSON into UTF-8 bytes and then Base64, and strips the newlines that Base64.DEFAULT
     * inserts so the text can sit inside a URL path.
     */
    private String generateRawData(String... params){

        String data = null;
        byte[] dataBytes = null;

        try{
            dataBytes = getJsonData(params).getBytes("UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            return null;
        }

        if(dataBytes != null){
            data = Base64.encodeToString(dataBytes, Base64.DEFAULT);
        }else{
            data = "";
        }

        return data.replace("\n", "");
    }

    /**
     * params[0] becomes the email and params[1] the password, and system is always 1. A
     * JSONException is printed, and whatever was put so far is still returned.
     */
    private String getJsonData(String... params){
        JSONObject jsonData = null;

        jsonData = new JSONObject();

        try{
            jsonData.put("email", params[0]);
            jsonData.put("password", params[1]);
            jsonData.put("system", 1);

        }catch(JSONException e){
            e.printStackTrace();
        }

        return jsonData.toString();
    }



    @Override
    protected String doInBackground(cInfo... params) {
        // A null info skips the request and returns null, which onPostExecute reports as
        // InternalError.
        info = params[0];
        if (info!=null) {
            // The caller's User and Password are overwritten, so the callback receives the server
            // account in info.
            info.User = cServers.UsrSrv1;
            info.Password = cServers.PwdSrv1;

            String rawData = generateRawData(info.User, info.Password);
            if (rawData!=null){
                return RestClient.doGet(cServers.SRV1 + "login/login/" + rawData);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String jsonResult) {
        if (dialog!=null) {
            dialog.cancel();
        }

        // A null or empty reply means the request produced nothing usable.
        if (!pBasics.isNotNullAndEmpty(jsonResult)){
            if (onTaskCompleted!=null){
                onTaskCompleted.TaskCompleted(info,ResultCode.InternalError,null);
            }
        } else if (pBasics.isEquals("IOERROR",jsonResult)){
            if (onTaskCompleted!=null){
                onTaskCompleted.TaskCompleted(info,ResultCode.Timeout,null);
            }
        } else {
            cStructs.Data respond=null;
            try {
                JSONObject jsonObj = new JSONObject(jsonResult);
                // The reply must be JSON whose "data" value is Base64 of another JSON document.
                // Any failure here leaves respond null, which leads to InternalError.
                String encodedData = (String)jsonObj.get("data");
                byte[] newbytes = Base64.decode (encodedData, Base64.DEFAULT);
                String decodedStr = new String(newbytes, "UTF-8");

                // Parsing and re-serialising the decoded text rejects invalid JSON before it
                // reaches Gson.
                String formattedJson = new JSONObject(decodedStr).toString();
                Gson gson = new GsonBuilder().create();
                respond= gson.fromJson(formattedJson,cStructs.Data.class);
            }catch (Exception e){
            }

            //Procesamos la respuesta
            if (respond==null){
                if (onTaskCompleted!=null){
                    onTaskCompleted.TaskCompleted(info,ResultCode.InternalError,null);
                }
            }
            else if (pBasics.isEquals(respond.respondCode,"200")) {
                if (onTaskCompleted!=null){
                    onTaskCompleted.TaskCompleted(info,ResultCode.Successful,respond);
                }
            } else{
                if (onTaskCompleted!=null){
                    onTaskCompleted.TaskCompleted(info,ResultCode.InvalidUsrPwd,respond);
                }
            }
        }
    }




    /**
     * A non-static inner class, so creating one needs an enclosing cJsonIdentity instance, as in
     * task.new cInfo().
     */
    public class cInfo{
        public String User;
        public String Password;
        public int System=1;
    }
}
