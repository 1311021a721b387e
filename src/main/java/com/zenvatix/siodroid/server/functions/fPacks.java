/*
 * Returns the pack tables t0_Packs and t0_PacksValores as JSON array strings, one method per
 * table. Each method opens a "main" data source, appends every row's JSON followed by a comma,
 * trims the last character, closes the bracket, and releases the source.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fPacks {
    public String GetPacksList(String SessionId) {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM t0_Packs");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {

            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor())) + ",";

            _r.GetCursor().moveToNext();
        }

        // For rows P and Q, "[P,Q," becomes "[P,Q]". An empty table leads to an empty string
        // instead.
        result = result.substring(0, result.length() - 1);
        result += "]";
        if ("]".equals(result))
            result = "";

        _r.CloseDataConnection();
        _r.Destroy();

        return result;
    }

    /**
     * Same steps as GetPacksList, reading t0_PacksValores.
     */
    public String GetPacksValuesList(String SessionId) {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM t0_PacksValores");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {

            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor())) + ",";

            _r.GetCursor().moveToNext();
        }

        result = result.substring(0, result.length() - 1);
        result += "]";
        if ("]".equals(result))
            result = "";

        _r.CloseDataConnection();
        _r.Destroy();

        return result;
    }


}
