/*
 * Answers version and licensing requests using the package info of the running app, read through
 * Common.context, plus cTerminalInfo and cLicenseManager. GetVersion and GetBuild each query the
 * PackageManager afresh; Parse packs both into an sVersion and serialises it with Gson, while
 * MatchVersion compares a client build number with this one.
 */
package com.zenvatix.siodroid.server.functions;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;
import com.zenvatix.siodroid.commons.persistence.cTerminalInfo;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.server.Common;

public class fVersion
{
    private String GetVersion()
    {
        PackageManager manager = Common.context.getPackageManager();
        PackageInfo info;
        try
        {
            info = manager.getPackageInfo(Common.context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // A failed lookup gives "" here and 0 in GetBuild, so callers get empty values rather
            // than an exception.
            return "";
        }
        return info.versionName;
    }

    private int GetBuild()
    {
        PackageManager manager = Common.context.getPackageManager();
        PackageInfo info;
        try
        {
            info = manager.getPackageInfo(Common.context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return 0;
        }
        return info.versionCode;
    }

    public String Parse(String action)
    {
		sVersion vers = new sVersion();

        vers.version = GetVersion();
        vers.build = String.valueOf(GetBuild());
        // kind is always sent as an empty string.
        vers.kind = "";

        // Pasamos a JSON
        Gson gson = new GsonBuilder().create();
        return gson.toJson(vers, sVersion.class);
    }

    public String GetJsonVersion()
	{
		// Returns only the build number as plain text, e.g. "42", not a JSON object.
		return String.valueOf(GetBuild());
	}

    public String MatchVersion(String version)
    {
        // version must be numeric or Integer.parseInt throws; "42" against versionCode 42 gives
        // OK, any other number KO.
        int b = Integer.parseInt(String.valueOf(GetBuild()));
        if (Integer.parseInt(version) == b)
            return "OK";
        else
            return "KO";
    }

    public String FreeTerminal(String terminalname, String code)
    {
        // Code "00" asks cTerminalInfo for a free terminal under that name; any other code is
        // checked for whether it can be used for that terminal.
        if (pBasics.isEquals(code, "00"))
            return cTerminalInfo.GetFreeTerminal(terminalname);
        else
            return cTerminalInfo.IsTerminalCodeUsable(terminalname, code);
    }

    public String GetServerLicense()
	{
		return cLicenseManager.getLicense();
	}
}
