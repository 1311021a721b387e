/*
 * Serves the family tables tm_Familias and tm_FamiliasPad as text. List methods return the
 * selected rows as one JSON array string, and lookup methods return a single Base64-encoded image
 * or info field for a given Codigo. Each method opens its own gsGenericDataSource on the "main"
 * connection, sets a query, activates it and reads the cursor. It then closes and destroys the
 * source before returning, so calls share no state.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.zenvatix.base64.Base64;

public class fFamilias {
    /**
     * Appends each row's JSON plus a comma until the cursor is past the last row. The trailing
     * character is then cut, so rows A and B give "[A,B," then "[A,B" then "[A,B]".
     */
    public String GetFamiliasList(String SessionId) {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_Familias");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {

            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor())) + ",";

            _r.GetCursor().moveToNext();
        }

        // With no rows the string is only "[", so this leaves "" and the next line gives "]". The
        // check below turns that into an empty string rather than "[]".
        result = result.substring(0, result.length() - 1);
        result += "]";
        if ("]".equals(result))
            result = "";

        _r.CloseDataConnection();
        _r.Destroy();

        return result;
    }

    /**
     * Returns the Imagen blob of the first tm_Familias row matching codigo, passed through
     * jSonUtils.GetLowResImage and then Base64-encoded. Returns null when no row matches or the
     * blob is null.
     */
    public String GetFamiliaImage(String SessionId, String codigo) {

        String result = null;
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        // Single quotes are doubled so the value stays inside the quoted SQL literal, e.g. a'b
        // becomes a''b. A null codigo is concatenated as the text null.
        _r.setQuery("SELECT * FROM tm_Familias where Codigo = '" + (codigo == null ? null : codigo.replace("'", "''")) + "'");

        _r.ActivateDataConnection(false);
        if (_r.GetCursor().getCursor().getCount() > 0) {
            _r.GetCursor().getCursor().moveToFirst();
            byte[] refIm = _r.GetCursor().getBlob("Imagen");
            if (refIm != null)
                result = Base64.encode(jSonUtils.GetLowResImage(refIm));
        }

        _r.CloseDataConnection();
        _r.Destroy();
        return result;
    }

    /**
     * Same lookup as GetFamiliaImage, but the stored bytes are encoded unchanged, with no
     * GetLowResImage step.
     */
    public String GetFamiliaImageHIRES(String SessionId, String codigo) {
        String result = null;
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_Familias where Codigo = '" + (codigo == null ? null : codigo.replace("'", "''")) + "'");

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

    /**
     * Same array format as GetFamiliasList, limited to tm_FamiliasPad rows with an Imagen. Each
     * row is serialized with "Codigo" as an extra GetJson argument.
     */
    public String GetFamiliasImagePADList(String SessionId) {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_FamiliasPad where Imagen is not null");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {
            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor()), "Codigo") + ",";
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


    /**
     * Keeps only rows whose Info is neither null nor empty, and uses the same format and "Codigo"
     * argument as the image list.
     */
    public String GetFamiliasInfoPADList(String SessionId) {
        String result = "";
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_FamiliasPad where (Info is not null and Info != '')");

        _r.ActivateDataConnection(false);

        result += "[";
        _r.GetCursor().moveToFirst();
        while (!_r.GetCursor().getCursor().isAfterLast()) {
            result += jSonUtils.GetJson(pBasics.getRecord(_r.GetCursor().getCursor()), "Codigo") + ",";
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

    public String GetFamiliaImagePAD(String SessionId, String codigo) {
        String result = null;
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_FamiliasPad where Codigo = '" + (codigo == null ? null : codigo.replace("'", "''")) + "'");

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

    /**
     * Base64-encodes the Info text of the first matching row. String.getBytes() uses the platform
     * default charset, so the bytes produced for non-ASCII text depend on it.
     */
    public String GetFamiliaImageINFO(String SessionId, String codigo) {
        String result = null;
        gsGenericDataSource _r = new gsGenericDataSource(null);
        _r.setConnectionId("main");
        _r.setQuery("SELECT * FROM tm_FamiliasPad where Codigo = '" + (codigo == null ? null : codigo.replace("'", "''")) + "'");

        _r.ActivateDataConnection(false);
        if (_r.GetCursor().getCursor().getCount() > 0) {
            _r.GetCursor().getCursor().moveToFirst();
            String refIm = _r.GetCursor().getString("Info");
            if (refIm != null)
                result = Base64.encode(refIm.getBytes());
        }

        _r.CloseDataConnection();
        _r.Destroy();
        return result;
    }


}
