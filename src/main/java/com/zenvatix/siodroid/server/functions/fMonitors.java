/*
 * Returns every tm_Monitors row as a JSON array string, built on a data source that is closed and
 * destroyed before returning.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fMonitors {
    public String GetMonitorsList(String SessionId) {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_Monitors");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {

            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor())) + ",";

            _r.GetCursor().moveToNext();
        }

        // Removes the comma after the last row. With zero rows the final result is an empty
        // string.
        result = result.substring(0, result.length() - 1);
        result += "]";
        if ("]".equals(result))
            result = "";

        _r.CloseDataConnection();
        _r.Destroy();

        return result;
    }

}
