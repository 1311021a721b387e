/*
 * Serves customer data from tm_Clientes on the "main" connection: a paged JSON listing, create and
 * update from a Base64-encoded JSON body, and a proposal for the next customer code. Create and
 * update share one path. GetClientStruct decodes and parses the body into an sdCliente,
 * objectToContentValues turns its public scalar fields into columns, and the row is then inserted
 * or written over the one with the same Codigo. Both answer "OK" or "ERROR". The next code is the
 * highest run of digits among existing codes, plus one.
 */
package com.zenvatix.siodroid.server.functions;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdCliente;
import com.zenvatix.siodroid.server.common.jSonUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import org.json.JSONObject;
import org.zenvatix.base64.Base64;

public class fClientes {
	
	/**
	 * Returns one page of at most 200 rows as a JSON array, or an empty string when the page has
	 * no rows. A non-numeric page makes parseInt throw NumberFormatException, which is not caught
	 * here.
	 */
	public String GetClientesList(String someArgs, String page) {

        int pagina = Integer.parseInt(page);
        // Page 0 starts at row 0; page 2 skips 400 rows and returns rows 401 to 600.
        pagina = 200 * pagina;

		gsGenericDataSource dsClientes;
		dsClientes = new gsGenericDataSource(null);
		dsClientes.setConnectionId("main"); 
		dsClientes.setQuery("SELECT * FROM tm_Clientes LIMIT 200 OFFSET " + pagina);
		dsClientes.ActivateDataConnection(false);
		String result = "";
		result += "[";
		dsClientes.GetCursor().moveToFirst();
		while (!dsClientes.GetCursor().getCursor().isAfterLast()) {
			result += jSonUtils.GetJson(pBasics.getRecord(dsClientes.GetCursor().getCursor())) + ",";
			dsClientes.GetCursor().moveToNext();
		}
		// Drops the trailing comma; with no rows it drops the "[" instead, so the text becomes "]"
		// and is then replaced by an empty string.
		result = result.substring(0, result.length() - 1);
		result += "]";
		
		if ("]".equals(result))
			result = "";

		dsClientes.CloseDataConnection();
		dsClientes.Destroy();
		
		return result;
	}

    /**
     * An empty body, a body that does not parse, or a failed insert all leave "ERROR"; only a
     * successful insert gives "OK".
     */
    public String CreateCliente(String JSonValue){

        String result = "ERROR";
        if(pBasics.isNotNullAndEmpty(JSonValue)){

            sdCliente struClientes = GetClientStruct(JSonValue);

            ContentValues CV = MapClientStructToContentValues(struClientes);

            //insert
            if(CV != null)
            {
                gsGenericDataSource dsClientes;
                dsClientes = new gsGenericDataSource(null);
                dsClientes.setConnectionId("main");
                dsClientes.setQuery("SELECT * FROM tm_Clientes");
                dsClientes.setSilenced(true);
                boolean inserted = dsClientes.Insert("tm_Clientes", CV);
                dsClientes.CloseDataConnection();
                dsClientes.Destroy();

                if(inserted){
                    result = "OK";
                }else{
                    result = "ERROR";
                }
            }

        }
        else
        {
            result = "ERROR";
        }

        return result;
    }

    public String UpdateCliente(String JSonValue){

        String result = "ERROR";
        if(pBasics.isNotNullAndEmpty(JSonValue)){

            sdCliente struClientes = GetClientStruct(JSonValue);

            ContentValues CV = MapClientStructToContentValues(struClientes);

            //update
            if(CV != null)
            {
                // The row to update is chosen by the Codigo carried inside the body itself.
                String codigo = CV.getAsString("Codigo");

                gsGenericDataSource dsClientes;
                dsClientes = new gsGenericDataSource(null);
                dsClientes.setConnectionId("main");
                dsClientes.setQuery("SELECT * FROM tm_Clientes");
                dsClientes.setSilenced(true);
                boolean updated = dsClientes.Modify("tm_Clientes", CV, "Codigo = ?", new String[]{codigo});
                dsClientes.CloseDataConnection();
                dsClientes.Destroy();

                if(updated){
                    result = "OK";
                }else{
                    result = "ERROR";
                }
            }

        }
        else
        {
            result = "ERROR";
        }

        return result;
    }


    /**
     * Returns null when the struct is null or reflection fails, and callers then keep "ERROR".
     */
    protected ContentValues MapClientStructToContentValues(sdCliente struClientes){
        if(struClientes != null)
        {
            try
            {
                return objectToContentValues(struClientes);
            }catch (Exception ex2){

            }
        }

        return null;


    }

    /**
     * Copies each public field whose value is a String or a boxed Double, Integer, Long, Float,
     * Short or Boolean into a column of the same name, stored as its toString text. getFields also
     * returns inherited public fields. A Double field holding 10.5 is stored as "10.5". A null
     * field is left out because instanceof is false for null, and fields of any other type are
     * left out too.
     */
    protected static ContentValues objectToContentValues(Object object) throws IllegalAccessException {
        Field[] fields = object.getClass().getFields();

        ContentValues values = new ContentValues();

        for (Field field : fields) {

            if(pBasics.isEquals("serialVersionUID", field.getName()))
                continue;

            Object value = field.get(object);
            if ((value instanceof Double)
                    || (value instanceof Integer)
                    || (value instanceof String)
                    || (value instanceof Boolean)
                    || (value instanceof Long)
                    || (value instanceof Float)
                    || (value instanceof Short)) {
                values.put(field.getName(), value.toString());
                Log.d("CVLOOP", field.getName() + ":" + value.toString());
            }

        }

        return values;
    }

    /**
     * Decodes the Base64 body, clears it with ClearJSONString and parses it as a JSON object into
     * an sdCliente; a parse failure prints the stack trace and returns null.
     */
    protected sdCliente GetClientStruct(String JSonValue){

        sdCliente struClientes = null;
        if(JSonValue != null)
        {
            String jsonTxt = cCommon.ClearJSONString(new String(Base64.decode(JSonValue)));
            Gson gson = new GsonBuilder().create();
            try {
                JSONObject jsonclientes = new JSONObject(jsonTxt);
                String sJsonIn = jsonclientes.toString();
                struClientes = gson.fromJson(sJsonIn, sdCliente.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return struClientes;
    }

    /**
     * The "#" pattern prints no decimal part, so 43.0 becomes "43".
     */
    public String GetNextCliente(){

        gsGenericDataSource dsClientes;
        dsClientes = new gsGenericDataSource(null);
        dsClientes.setConnectionId("main");
        dsClientes.setQuery("select Codigo \"NEXT\" from tm_Clientes");
        dsClientes.ActivateDataConnection(false);
        double next = GetNextCode(dsClientes.GetCursor(), "NEXT");
        dsClientes.CloseDataConnection();
        dsClientes.Destroy();

        return new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols).format(next);
    }

    // Highest numeric part of the codes in the given column, plus one
    protected static double GetNextCode(pCursor cursor, String field){

        // No cursor means no known codes, so numbering starts at 1.
        if(cursor == null)
            return 1.0;

        cursor.getCursor().moveToFirst();
        double max = 0.0;
        while (!cursor.getCursor().isAfterLast()) {
            String codigo = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(field));
            if(pBasics.isNotNullAndEmpty(codigo)){
                // Every non-digit character is removed and the remaining digits are read as one
                // number: "C-0042" gives 42 and "A1B2" gives 12.
                String digits = codigo.replaceAll("\\D+", "");
                if(pBasics.isNotNullAndEmpty(digits)){
                    double value = Double.valueOf(digits);
                    if(value > max){
                        max = value;
                    }
                }
            }
            cursor.getCursor().moveToNext();
        }

        // With no rows, or no digits in any code, max stays 0 and the result is 1.
        return max + 1.0;
    }


}
