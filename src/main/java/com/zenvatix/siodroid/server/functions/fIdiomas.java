/*
 * Serves the t0_IdiomasTextos table: one method returns every row as a JSON array string, and
 * another returns the Imagen of one row as Base64. Neither method takes a session argument, and
 * each opens and releases its own "main" data source.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.zenvatix.base64.Base64;

public class fIdiomas {
    public String GetIdiomasList() {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM t0_IdiomasTextos");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {

            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor())) + ",";

            _r.GetCursor().moveToNext();
        }

        // Trims the trailing comma. An empty table yields "]" here, which the check below turns
        // into "".
        result = result.substring(0, result.length() - 1);
        result += "]";
        if ("]".equals(result))
            result = "";

        _r.CloseDataConnection();
        _r.Destroy();

        return result;
    }

    /**
     * Quotes in codigo are doubled before being embedded in the query. Only the first matching row
     * is read. Its stored bytes are encoded as they are, and null is returned when nothing matches
     * or Imagen is null.
     */
    public String GetIdiomaImageHIRES(String codigo) {
        String result = null;
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = '" + (codigo == null ? null : codigo.replace("'", "''")) + "'");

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
