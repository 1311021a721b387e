/*
 * GETs /get/emitter/{idEmitter}/department/{idDepartment} and, when the body's Code is 200,
 * reports the nested Data as a cTurnoData. Gson maps the response twice: first the whole body into
 * cTurno, then its Data into cTurnoData, which is what the callback receives on success. A non-200
 * Code, malformed JSON or a null response reports Error with null. A response that isValid rejects
 * goes through generateErrorPassThrough.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurno;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurnoData;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulEmitterCurrent extends cRestfulBase {

    public cRestfulEmitterCurrent(String idEmitter,
                          String idDepartment){
        mRequestKind = RequestKind.GET;
        mSERVER = cSiomonitorCommon.getServerAddress();
        // The ids are concatenated as given, so "3" and "7" give "/get/emitter/3/department/7".
        mSERVICE = "/get/emitter/" + idEmitter + "/department/" + idDepartment;
        mSUFIX = "";
    }

    @Override
    protected JSONObject SetParams(){

        return null;
    }

    @Override
    protected void BeforeRun() {
        // A null token means no Authorization header is sent.
        setTOKEN(null);
    }

    @Override
    protected void AfterRun(cHttpResponse resultado) {

        // Check if result is null
        if (resultado != null) {
            try {

                if (resultado.isValid()){
                    JSONObject object = new JSONObject(resultado.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cTurno turno = gson.fromJson(object.toString(), cTurno.class);

                    // All ok
                    if (turno.Code == 200){
                        // Data is parsed on its own, so a Data that is not a JSON object raises
                        // JSONException and reports Error with null.
                        object = new JSONObject(turno.Data);
                        cTurnoData turnoData =  gson.fromJson(object.toString(), cTurnoData.class);
                        if (mRequestCallback != null ){
                            mRequestCallback.onFinished(RequestResultStatus.Succesful, turnoData);
                        }
                    }

                    // something was wrong
                    else {
                        if (mRequestCallback != null ){
                            mRequestCallback.onFinished(RequestResultStatus.Error, null);
                        }
                    }

                }
                else {
                    generateErrorPassThrough(resultado);
                }

            } catch (JSONException e) {
                Log.e (TAG, e.toString());

                if (mRequestCallback != null ){
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            }
        }
        else{
            if (mRequestCallback != null ){
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
    }
}
