/*
 * Serves tm_MediosPago: the list method returns every row as a JSON array string, and the image
 * method returns one row's Imagen blob as Base64. Each call opens its own "main" data source and
 * closes and destroys it before returning.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.zenvatix.base64.Base64;

public class fMediosPago {
    public String GetMediosPagoList(String SessionId) {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_MediosPago");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {

            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor())) + ",";

            _r.GetCursor().moveToNext();
        }

        // An empty table makes this step produce "", which becomes "]" and is then returned as an
        // empty string.
        result = result.substring(0, result.length() - 1);
        result += "]";
        if ("]".equals(result))
            result = "";

        _r.CloseDataConnection();
        _r.Destroy();

        return result;
    }

    /**
     * Looks up codigo with quotes doubled, so a'b is queried as a''b. Returns the first matching
     * row's stored Imagen bytes Base64-encoded without resizing, or null when no row matches or
     * the blob is null.
     */
    public String GetMediosPagoImage(String SessionId, String codigo) {

        String result = null;
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + (codigo == null ? null : codigo.replace("'", "''")) + "'");

        _r.ActivateDataConnection(false);
        if (_r.GetCursor().getCursor().getCount() > 0) {
            _r.GetCursor().getCursor().moveToFirst();
            byte[] refIm = _r.GetCursor().getBlob("Imagen");
            if (refIm != null)
                result = Base64.encode(refIm);
        }

        _r.CloseDataConnection();
        _r.Destroy();
        return result;
    }
}
