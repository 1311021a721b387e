/*
 * Downloads family pad data for the current terminal. getFamiliasPadInfo and getFamiliasPadImage
 * each fetch a JSON array of strings. getFamiliaPadInfo and getFamiliaPadImage each fetch one
 * entry by image id and decode its Base64 body to bytes. Every method returns Object: the parsed
 * array or bytes, an empty array, null, or the string "IOERROR". Unlike the other fetchers in this
 * package, failures here are only printed or silently turned into null, and none is written to the
 * error log.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import org.json.JSONArray;

public class syFamiliasPad {

    /**
     * The two list methods share one flow. A null body gives null, and a body rejected by
     * isNotNullAndEmpty gives an empty String[]. "IOERROR" is passed through as is, and anything
     * else must parse as a JSON array of strings.
     */
    public static Object getFamiliasPadInfo() {
        String response;
        String url = cCommon.URL + "familias/getlistpadinfo/" + gsConfigData.GetTerminal();

        response = cCommon.ClearJSONString(RestClient.doGet(url));

        String[] result = null;

        if (response!=null){

            response = cCommon.ClearJSONString(response);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)) {

                if ("IOERROR".equals(response)){
                    return "IOERROR";
                }

                try {
                    // A failure from either JSONArray or Gson sets result to null, so callers
                    // cannot tell a parse error from a null body.
                    JSONArray arrJson = new JSONArray(response);
                    result = gson.fromJson(arrJson.toString(), String[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
            }else{
                result = new String[]{};
            }
        }

        return result;
    }

    /**
     * Same contract as getFamiliasPadInfo, only against the getlistpadimage endpoint; the elements
     * come back as plain strings, not decoded bytes.
     */
    public static Object getFamiliasPadImage() {
        String response;
        String url = cCommon.URL + "familias/getlistpadimage/" + gsConfigData.GetTerminal();

        response = cCommon.ClearJSONString(RestClient.doGet(url));

        String[] result = null;

        if (response!=null){

            response = cCommon.ClearJSONString(response);

            Gson gson = new GsonBuilder().create();

            if (pBasics.isNotNullAndEmpty(response)) {

                if ("IOERROR".equals(response)){
                    return "IOERROR";
                }

                try {
                    JSONArray arrJson = new JSONArray(response);
                    result = gson.fromJson(arrJson.toString(), String[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
            }else{
                result = new String[]{};
            }
        }

        return result;
    }

    /**
     * Returns the decoded bytes, or "IOERROR". Otherwise it returns null, both when the cleaned
     * body fails the check and when it is not valid Base64.
     */
    public static Object getFamiliaPadInfo(String pr_imageId)
    {
        String url = cCommon.URL + "familias/getimageninfo/" + gsConfigData.GetTerminal() + "/" + pr_imageId ;

        String data = cCommon.ClearJSONString(RestClient.doGet(url));

        byte[] result = null;

        if (pBasics.isNotNullAndEmpty(data)){
            if ("IOERROR".equals(data)){
                return "IOERROR";
            }
            try {
                // Malformed Base64 makes decode throw IllegalArgumentException, which the catch
                // turns into a null result without logging.
                result = Base64.decode(data, Base64.DEFAULT);
            }catch (IllegalArgumentException e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Same flow as getFamiliaPadInfo but against the getimagenpad endpoint, keyed by the same
     * image id.
     */
    public static Object getFamiliaPadImage(String pr_imageId)
    {
        String url = cCommon.URL + "familias/getimagenpad/" + gsConfigData.GetTerminal() + "/" + pr_imageId ;

        String data = cCommon.ClearJSONString(RestClient.doGet(url));

        byte[] result = null;

        if (pBasics.isNotNullAndEmpty(data)){
            if ("IOERROR".equals(data)){
                return "IOERROR";
            }
            try {
                result = Base64.decode(data, Base64.DEFAULT);
            }catch (IllegalArgumentException e)
            {
                result = null;
            }
        }

        return result;
    }

}
