package com.zenvatix.siodroid.server.common;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;

public class jSonUtils {

    public static String ParseJson(String jsonstring){
        return jsonstring == null ? "\u0002\u0003" : jsonstring + "\u0002\u0003";
    }

    public static String NormalizeJSON(String sJSON){
        String sReturn=sJSON;
        if (pBasics.isNotNullAndEmpty(sJSON)){
            sReturn=sJSON.replace("\"", "\'");
        }
        return sReturn;
    }

    public static String GetJson(ContentValues values){
        StringBuilder sb = new StringBuilder();
        int i=-1;
        Iterator it = values.valueSet().iterator();
        while (it.hasNext()) {
            i++;
            Map.Entry pairs = (Map.Entry)it.next();
            if (!"Imagen".equals(pairs.getKey())){

                if (pairs.getValue()==null){
                    sb.append(String.format("\"%s\" : \"%s\"", pairs.getKey(), ""));
                    if (i < values.size() - 1){
                        if (!(pairs.getValue() instanceof byte[]))
                            sb.append(", ");
                    }
                } else {
                    if (!(pairs.getValue() instanceof byte[])) {
                        sb.append(String.format("\"%s\" : \"%s\"", pairs.getKey(), NormalizeJSON(String.valueOf(pairs.getValue()))));
                        if (i < values.size() - 1){
                            if (!(pairs.getValue() instanceof byte[]))
                                sb.append(", ");
                        }
                    }
                }
            }
        }

        String sReturn = sb.toString();
        try {
            if (sReturn.substring(sReturn.length() - 2).equals(", ")) {
                sReturn = sReturn.substring(0, sReturn.length() - 2);
            }
        }catch(Exception e){}
        sReturn ="{" + sReturn + "}";

        return sReturn;
    }

    public static String GetJson(ContentValues values, String field){
        StringBuilder sb = new StringBuilder();
        Iterator it = values.valueSet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            if (!"Imagen".equals(pairs.getKey())){
                if (pBasics.isEquals(field,(String) pairs.getKey())){
                    if (pairs.getValue()==null){

                    } else {
                        if (!(pairs.getValue() instanceof byte[])){
                            sb.append(String.format("\"%s\"", NormalizeJSON(String.valueOf(pairs.getValue()))));
                        }
                    }
                }
            }
        }

        String sReturn = sb.toString();
        try {
            if (sReturn.substring(sReturn.length() - 2).equals(", ")) {
                sReturn = sReturn.substring(0, sReturn.length() - 2);
            }
        }catch(Exception e){}

        return sReturn;
    }

    public static boolean IsCodeInside(String code, String[] codes){
        boolean bReturn=false;
        if (codes==null)
            return false;

        for (String item : codes) {
            if (pBasics.isEquals(code, item)){
                bReturn=true;
                break;
            }
        }
        return bReturn;
    }

    public static byte[] GetLowResImage(byte[] bBytes){
        Bitmap Image=pImage.GetImagefromBytesNew(bBytes);
        // Serializo la imagen en jpeg y leo sus bytes
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Image.compress(Bitmap.CompressFormat.JPEG , 80, stream);
        return stream.toByteArray();
    }

}
