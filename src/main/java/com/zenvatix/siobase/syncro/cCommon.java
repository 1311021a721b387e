package com.zenvatix.siobase.syncro;

import com.google.gson.Gson;
import com.zenvatix.siodroid.commons.persistence.cCore;

/**
 * Shared state of the client side of the sync: the base URL of the server this terminal works
 * against (ends with "/", paths are appended to it) and which kind of server it is, plus the
 * cleaning of the text a server answers.
 */
public class cCommon {

    public enum SyncKindEnum {SIODROID, SIOGES}

    /** Base URL of the server, e.g. the value of CAJA/SERVIDORSIODROID. */
    public static String URL = null;

    public static SyncKindEnum SyncKind = SyncKindEnum.SIODROID;

    /**
     * Trims the reply and, when the whole reply is one JSON string (as a Sioges server sends
     * every answer: "\"[{\\\"Codigo\\\":...}]\""), returns its content unescaped. Any other text,
     * such as the arrays and objects a Siodroid server answers, comes back trimmed only. Null
     * stays null.
     */
    public static String ClearJSONString(String json) {
        if (json == null) return null;

        String ret = json.trim();
        if (ret.length() >= 2 && ret.startsWith("\"") && ret.endsWith("\"")) {
            try {
                ret = new Gson().fromJson(ret, String.class);
            } catch (Exception e) {
                ret = ret.substring(1, ret.length() - 1);
            }
        }
        return ret;
    }

    /** Removes the line breaks left in a reply. Null stays null. */
    public static String ClearJSONStringCRLF(String json) {
        if (json == null) return null;
        return json.replace("\r", "").replace("\n", "");
    }

    public static String getMasterLanguageString(String resourceName) {
        return cCore.getMasterLanguageString(resourceName);
    }
}
