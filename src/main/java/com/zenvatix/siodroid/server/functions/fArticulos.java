/*
 * Serves article catalogue data from the database to callers as plain strings. Lists of codes and
 * full records come back as JSON array text, and single images or info texts come back as Base64.
 * Each public method builds its own gsGenericDataSource on a named connection, sets a query,
 * activates it, walks the cursor, then closes and destroys it, so calls share no state. Article
 * code lists arrive as Base64-wrapped JSON arrays, and every code is passed through escapeSql
 * before it is placed inside a quoted SQL literal. When nothing matches, list methods return an
 * empty string and single lookups return null.
 */
package com.zenvatix.siodroid.server.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.json.JSONArray;
import org.zenvatix.base64.Base64;

public class fArticulos {

    // Duplica las comillas simples para poder incluir el valor en un literal SQL
    private static String escapeSql(String value){
        // A null code stays null, and string concatenation then writes the four letters null
        // between the quotes, so the query matches that literal text. Example: O'Brien becomes
        // O''Brien, which the = and IN clauses below read back as O'Brien.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns every Codigo in tm_Articulos as a JSON array of strings, or an empty string when the
     * table has no rows.
     */
    public String GetArticulosList(String sEntrada){
        String bReturn="";

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        datasource.setQuery("SELECT * FROM tm_Articulos");
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";

        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {
            // GetJson with a field name emits only that column's value, quoted and with any double
            // quotes turned into single quotes, or nothing when the value is null. A comma follows
            // each element and is trimmed after the loop. Example: codes A1 and B2 build
            // ["A1","B2", at this point.
            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor()),"Codigo") + ",";
            datasource.GetCursor().moveToNext();
        }

        // Dropping the last character removes the trailing comma. With no rows it removes the
        // opening bracket instead, leaving just ], which the check below turns into an empty
        // string. Example: ["A1","B2", becomes ["A1","B2"].
        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        // Every method here releases its data source the same way: close the connection, then
        // destroy the object.
        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Takes the requested codes as an encoded JSON array of strings and returns the full
     * tm_Articulos rows for them as a JSON array of objects. It returns an empty string when the
     * input is null or empty, fails to parse, or matches no row.
     */
    public String GetArticuloFicha(String bdname, String sArticulos){
        String bReturn="";

        if (sArticulos==null)
            return "";

        // Transformación de código JSON
        sArticulos = cCommon.ClearJSONString((new String(Base64.decode(sArticulos))));

        Gson gson = new GsonBuilder().create();

        // An empty string after the first decode and clean returns before the second decode runs.
        if (sArticulos.equals(""))
            return "";

        String[] Articulos=null;
        try {
            // The already decoded text is decoded from Base64 a second time, so callers must send
            // the JSON array encoded twice. A failure here or in parsing is caught and leaves
            // Articulos null, which the check below turns into an empty result.
            sArticulos = cCommon.ClearJSONString((new String(Base64.decode(sArticulos))));
            JSONArray jArray = new JSONArray(sArticulos);
            // org.json parses and re-serializes the text, and Gson then maps that serialized form
            // to a String array.
            Articulos=gson.fromJson(jArray.toString(), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers a failed parse, a payload that decoded to JSON null, and an empty array.
        if (Articulos==null || Articulos.length==0)
            return "";

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        String sQuery="SELECT * FROM tm_Articulos where Codigo in (";

        for (String Codigo : Articulos){
            // Each code is escaped and quoted. Example: ["A1","O'B"] builds in ('A1','O''B', with
            // a trailing comma.
            sQuery=sQuery + "'" + escapeSql(Codigo) + "',";
        }

        // The trailing comma is swapped for the closing parenthesis. The list always has at least
        // one code here, because an empty array has already returned.
        sQuery=sQuery.substring(0,sQuery.length()-1) + ")";
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            // The overload without a field writes each column except Imagen as a "name" : "value"
            // pair. It skips byte[] values and writes a null as an empty string, so the objects
            // never carry binary data.
            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor())) + ",";

            datasource.GetCursor().moveToNext();
        }

        // The trailing comma trim and the empty-result check work as in GetArticulosList.
        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Returns the article's Imagen blob, recompressed and Base64-encoded, or null when the code
     * matches no row or the stored image is null.
     */
    public String GetArticuloImage(String bdname, String sCodigo){
        String bReturn=null;

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        String sQuery="SELECT * FROM tm_Articulos where Codigo = '" + escapeSql(sCodigo) + "'";
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        // If several rows share the code, only the first one is read.
        if (datasource.GetCursor().getCursor().getCount() > 0) {
            datasource.GetCursor().getCursor().moveToFirst();
            byte[] Image= datasource.GetCursor().getBlob("Imagen");
            if (Image != null){
                // GetLowResImage decodes the blob into a Bitmap through pImage and writes it back
                // out as JPEG at quality 80 before the Base64 step.
                String sJSON=Base64.encode(jSonUtils.GetLowResImage(Image));
                bReturn=sJSON;
            }
        }

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Same lookup as GetArticuloImage, but the stored bytes are Base64-encoded unchanged, with no
     * JPEG recompression.
     */
    public String GetArticuloImageHIRES(String bdname, String sCodigo){
        String bReturn=null;

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        String sQuery="SELECT * FROM tm_Articulos where Codigo = '" + escapeSql(sCodigo) + "'";
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        if (datasource.GetCursor().getCursor().getCount() > 0) {
            datasource.GetCursor().getCursor().moveToFirst();
            byte[] Image= datasource.GetCursor().getBlob("Imagen");
            if (Image != null){
                String sJSON=Base64.encode(Image);
                bReturn=sJSON;
            }
        }

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Lists the codes of tm_ArticulosPad rows that have an image, as the same JSON string array
     * that GetArticulosList builds.
     */
    public String GetArticulosImagePADList(String bdname){
        String bReturn="";

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        String sQuery="SELECT * FROM tm_ArticulosPad where Imagen is not null";
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor()),"Codigo") + ",";

            datasource.GetCursor().moveToNext();
        }

        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Same as the image list but filtered on Info. The WHERE clause excludes both null and empty
     * text.
     */
    public String GetArticulosInfoPADList(String bdname){
        String bReturn="";

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        String sQuery="SELECT * FROM tm_ArticulosPad where (Info is not null and Info != '')";
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor()),"Codigo") + ",";

            datasource.GetCursor().moveToNext();
        }

        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }


    /**
     * Returns the raw Imagen of a tm_ArticulosPad row as Base64, or null when there is no row or
     * no image.
     */
    public String GetArticuloImagePAD(String bdname, String sCodigo){
        String bReturn=null;

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        String sQuery="SELECT * FROM tm_ArticulosPad where Codigo = '" + escapeSql(sCodigo) + "'";
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        if (datasource.GetCursor().getCursor().getCount() > 0) {
            datasource.GetCursor().getCursor().moveToFirst();
            byte[] Image= datasource.GetCursor().getBlob("Imagen");
            if (Image != null){
                String sJSON=Base64.encode(Image);
                bReturn=sJSON;
            }
        }

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Returns the Info text of a tm_ArticulosPad row as Base64, or null when there is no row or
     * the text is null.
     */
    public String GetArticuloImageINFO(String bdname, String sCodigo){
        String bReturn=null;

        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        String sQuery="SELECT * FROM tm_ArticulosPad where Codigo = '" + escapeSql(sCodigo) + "'";
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        if (datasource.GetCursor().getCursor().getCount() > 0) {
            datasource.GetCursor().getCursor().moveToFirst();
            String InfoTmp= datasource.GetCursor().getString("Info");
            if (InfoTmp != null){
                // getBytes without a charset uses the platform default, which on Android is UTF-8,
                // so clients must decode the Base64 result with that charset.
                String sJSON=Base64.encode( InfoTmp.getBytes() );
                bReturn=sJSON;
            }
        }

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }


    /**
     * Follows the same decode, validate and IN-list steps as GetArticuloFicha, but queries
     * tm_ArticulosDiferenciaciones by Codigo_Articulo, so one article can add several objects to
     * the array.
     */
    public String GetArticulosDiferenciacionesList(String bdname, String sArticulos){
        String bReturn="";

        if (sArticulos==null)
            return "";

        // Transformación de código JSON
        sArticulos = cCommon.ClearJSONString(new String(Base64.decode(sArticulos)));

        Gson gson = new GsonBuilder().create();

        if (sArticulos.equals(""))
            return "";

        String[] Articulos=null;
        try {
            // This is the second Base64 decode, the same as in GetArticuloFicha, so this input is
            // encoded twice as well.
            sArticulos = cCommon.ClearJSONString((new String(Base64.decode(sArticulos))));
            JSONArray jArray = new JSONArray(sArticulos);
            Articulos=gson.fromJson(jArray.toString(), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Articulos==null || Articulos.length==0)
            return "";

        // Here the query text is built before the data source is created. The order of these two
        // steps does not change the result.
        String sQuery="SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo in (";

        for (String Codigo : Articulos){
            sQuery=sQuery + "'" + escapeSql(Codigo) + "',";
        }

        sQuery=sQuery.substring(0,sQuery.length()-1) + ")";


        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor())) + ",";

            datasource.GetCursor().moveToNext();
        }

        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Same flow as GetArticulosDiferenciacionesList, but the rows are read from
     * tm_ArticulosModificadores by Codigo_Articulo.
     */
    public String GetArticulosModificadoresList(String bdname, String sArticulos){
        String bReturn="";

        if (sArticulos==null)
            return "";

        // Transformación de código JSON
        sArticulos = cCommon.ClearJSONString(new String(Base64.decode(sArticulos)));

        Gson gson = new GsonBuilder().create();

        if (sArticulos.equals(""))
            return "";

        String[] Articulos=null;
        try {
            sArticulos = cCommon.ClearJSONString((new String(Base64.decode(sArticulos))));
            JSONArray jArray = new JSONArray(sArticulos);
            Articulos=gson.fromJson(jArray.toString(), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Articulos==null || Articulos.length==0)
            return "";

        // Codes are matched on Codigo_Articulo, so the result holds every modifier row for each
        // requested article.
        String sQuery="SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo in (";

        for (String Codigo : Articulos){
            sQuery=sQuery + "'" + escapeSql(Codigo) + "',";
        }

        sQuery=sQuery.substring(0,sQuery.length()-1) + ")";


        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor())) + ",";

            datasource.GetCursor().moveToNext();
        }

        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Same flow as GetArticulosDiferenciacionesList, but the rows are read from tm_ArticulosPacks
     * by Codigo_Articulo.
     */
    public String GetArticulosPacksList(String bdname, String sArticulos){
        String bReturn="";

        if (sArticulos==null)
            return "";

        // Transformación de código JSON
        sArticulos = cCommon.ClearJSONString(new String(Base64.decode(sArticulos)));

        Gson gson = new GsonBuilder().create();

        if (sArticulos.equals(""))
            return "";

        String[] Articulos=null;
        try {
            sArticulos = cCommon.ClearJSONString((new String(Base64.decode(sArticulos))));
            JSONArray jArray = new JSONArray(sArticulos);
            Articulos=gson.fromJson(jArray.toString(), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Articulos==null || Articulos.length==0)
            return "";

        String sQuery="SELECT * FROM tm_ArticulosPacks where Codigo_Articulo in (";

        for (String Codigo : Articulos){
            sQuery=sQuery + "'" + escapeSql(Codigo) + "',";
        }

        sQuery=sQuery.substring(0,sQuery.length()-1) + ")";


        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor())) + ",";

            datasource.GetCursor().moveToNext();
        }

        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Same flow as GetArticulosDiferenciacionesList, but the rows are read from
     * tm_ArticulosPropiedades by Codigo_Articulo.
     */
    public String GetArticulosPropiedadesList(String bdname, String sArticulos){
        String bReturn="";

        if (sArticulos==null)
            return "";

        // Transformación de código JSON
        sArticulos = cCommon.ClearJSONString(new String(Base64.decode(sArticulos)));

        Gson gson = new GsonBuilder().create();

        if (sArticulos.equals(""))
            return "";

        String[] Articulos=null;
        try {
            sArticulos = cCommon.ClearJSONString((new String(Base64.decode(sArticulos))));
            JSONArray jArray = new JSONArray(sArticulos);
            Articulos=gson.fromJson(jArray.toString(), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Articulos==null || Articulos.length==0)
            return "";

        String sQuery="SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo in (";

        for (String Codigo : Articulos){
            sQuery=sQuery + "'" + escapeSql(Codigo) + "',";
        }

        sQuery=sQuery.substring(0,sQuery.length()-1) + ")";


        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor())) + ",";

            datasource.GetCursor().moveToNext();
        }

        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Same flow as GetArticulosDiferenciacionesList, but the rows are read from
     * tm_ArticulosSuplementos by Codigo_Articulo.
     */
    public String GetArticulosSuplementosList(String bdname, String sArticulos){
        String bReturn="";

        if (sArticulos==null)
            return "";

        // Transformación de código JSON
        sArticulos = cCommon.ClearJSONString(new String(Base64.decode(sArticulos)));

        Gson gson = new GsonBuilder().create();

        if (sArticulos.equals(""))
            return "";

        String[] Articulos=null;
        try {
            sArticulos = cCommon.ClearJSONString((new String(Base64.decode(sArticulos))));
            JSONArray jArray = new JSONArray(sArticulos);
            Articulos=gson.fromJson(jArray.toString(), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An undecodable payload, a JSON null or an empty array all end here with an empty string,
        // before any connection is opened.
        if (Articulos==null || Articulos.length==0)
            return "";

        String sQuery="SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo in (";

        for (String Codigo : Articulos){
            sQuery=sQuery + "'" + escapeSql(Codigo) + "',";
        }

        sQuery=sQuery.substring(0,sQuery.length()-1) + ")";


        gsGenericDataSource datasource = new gsGenericDataSource(null);
        datasource.setConnectionId("main");
        datasource.setQuery(sQuery);
        datasource.ActivateDataConnection(false);

        String sJson="";

        sJson=sJson + "[";
        datasource.GetCursor().moveToFirst();
        while(!datasource.GetCursor().getCursor().isAfterLast()) {

            sJson=sJson + jSonUtils.GetJson(pBasics.getRecord(datasource.GetCursor().getCursor())) + ",";

            datasource.GetCursor().moveToNext();
        }

        sJson=sJson.substring(0,sJson.length()-1) + "]";

        if ("]".equals(sJson))
            sJson="";

        bReturn=sJson;

        datasource.CloseDataConnection();
        datasource.Destroy();

        return  bReturn;
    }

    /**
     * Returns the total units in td_Stocks for one article code as text. Articulo acts as a
     * switch, not a code: S reads the training connection and any other value reads main.
     */
    public String GetArticuloStock(String Articulo, String Codigo){
        String bReturn="";

        if (pBasics.isEquals(Articulo, "S")){
            // Training
            gsGenericDataSource datasource = new gsGenericDataSource(null);
            datasource.setConnectionId("training");
            // With GROUP BY, an article with no stock rows gives zero result rows instead of one
            // row with a NULL sum. The count check below relies on this.
            datasource.setQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE (td_Stocks.Articulo = '" + escapeSql(Codigo) + "') GROUP BY td_Stocks.Articulo");
            datasource.setIsReadOnly(true);
            datasource.ActivateDataConnection();
            if (datasource.GetCursor().getCursor().getCount() > 0) {
                datasource.GetCursor().getCursor().moveToFirst();
                // The sum is read as a float and printed with Java's float formatting. Example:
                // units 2 and 1.5 give 3.5, and a whole total of 3 gives 3.0.
                bReturn=String.valueOf(datasource.GetCursor().getFloat(0));
            } else {
                // When there are no stock rows the result is the plain text 0, while a sum that
                // comes to zero prints as 0.0, so the two cases differ as strings.
                bReturn="0";
            }

            datasource.CloseDataConnection();
            datasource.Destroy();
        } else {
            // Same query, read-only flag and formatting as the training branch, run on the main
            // connection.
            gsGenericDataSource datasource = new gsGenericDataSource(null);
            datasource.setConnectionId("main");
            datasource.setQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE (td_Stocks.Articulo = '" + escapeSql(Codigo) + "') GROUP BY td_Stocks.Articulo");
            datasource.setIsReadOnly(true);
            datasource.ActivateDataConnection();
            if (datasource.GetCursor().getCursor().getCount() > 0) {
                datasource.GetCursor().getCursor().moveToFirst();
                bReturn=String.valueOf(datasource.GetCursor().getFloat(0));
            } else {
                bReturn="0";
            }
            datasource.CloseDataConnection();
            datasource.Destroy();

        }

        return  bReturn;
    }

}
