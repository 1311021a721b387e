/*
 * Sends yes/no queries about cli codes to the server as GET requests under cCommon.URL, without
 * consulting ConnectionKind. Each reply is passed through ClearJSONString and then
 * ClearJSONStringCRLF. A method returns true only when the cleaned text equals OK, either bare or
 * wrapped in double quotes; any other reply gives false.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

public class syCli {
    /**
     * None of the methods in this class return this enum; they all return boolean.
     */
    public enum syResult {syOK, syERROR, sySERVERERROR, syIOERROR};

    public static boolean IsPragmaSuitable(String Pragma)
    {
        String getURL = cCommon.URL + "cli/ispragmasuitable" +  "/" + Pragma;
        String ds = null;
        ds = RestClient.doGet(getURL);
        ds = cCommon.ClearJSONStringCRLF(cCommon.ClearJSONString(ds));
        // Both forms are accepted because the cleaning step may or may not strip the surrounding
        // quotes, depending on how the server encoded the reply.
        if (pBasics.isEquals("OK",ds) || pBasics.isEquals("\"OK\"",ds)) {
            return true;
        }else{
            return false;
        }
    }

    public static boolean IsValidCli(String Codigo, String Cli)
    {
        // Example: Codigo "A" and Cli "B" request cCommon.URL + "cli/isok/A/B".
        String getURL = cCommon.URL + "cli/isok" +  "/" + Codigo + "/" + Cli;
        String ds = null;
        ds = RestClient.doGet(getURL);
        ds = cCommon.ClearJSONStringCRLF(cCommon.ClearJSONString(ds));
        if (pBasics.isEquals("OK",ds) || pBasics.isEquals("\"OK\"",ds)) {
            return true;
        }else{
            return false;
        }
    }

    public static boolean IsFreeCli(String Codigo)
    {
        // Calls the nextfree endpoint but reads its reply only as an OK or not-OK answer; no code
        // value is returned to the caller.
        String getURL = cCommon.URL + "cli/nextfree" +  "/" + Codigo;
        String ds = null;
        ds = RestClient.doGet(getURL);
        ds = cCommon.ClearJSONStringCRLF(cCommon.ClearJSONString(ds));
        if (pBasics.isEquals("OK",ds) || pBasics.isEquals("\"OK\"",ds)) {
            return true;
        }else{
            return false;
        }
    }

    public static boolean AddCli(String Codigo, String Cli)
    {
        // The server action that uses the cli is triggered by a GET request, and the OK reply is
        // the only success signal.
        String getURL = cCommon.URL + "cli/usecli" +  "/" + Codigo + "/" + Cli;
        String ds = null;
        ds = RestClient.doGet(getURL);
        ds = cCommon.ClearJSONStringCRLF(cCommon.ClearJSONString(ds));
        if (pBasics.isEquals("OK",ds) || pBasics.isEquals("\"OK\"",ds)) {
            return true;
        }else{
            return false;
        }
    }
}
