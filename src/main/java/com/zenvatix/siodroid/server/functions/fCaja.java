/*
 * Serves cash-register movement requests: a balance lookup that passes a connection flag and a
 * register code to cCliente, a delete of one line from td_LineasParte, and a replace of one line
 * that deletes the old row and then inserts a row built from a JSON body. Each write method picks
 * the "training" connection when the flag is "S" and "main" otherwise. It opens a
 * gsGenericDataSource, does its work, then closes and destroys it. It answers with the JSON string
 * "OK" or "KO" followed by a newline, and any exception becomes "KO".
 */
package com.zenvatix.siodroid.server.functions;

import android.content.ContentValues;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCliente;
import com.zenvatix.siodroid.commons.persistence.sdMovimientoCaja;

import org.json.JSONObject;

public class fCaja {

    /**
     * Returns the balance as text; the first argument to GetSaldoCliente is true only when
     * Connection is "S".
     */
    public String GetSaldo(String Connection, String CodigoCaja)
    {

        return String.valueOf(cCliente.GetSaldoCliente(pBasics.isEquals("S", Connection), CodigoCaja));
    }

    /**
     * Deletes the td_LineasParte row whose CodigoCaja, CodigoParte and Linea match the three
     * arguments, which are used as given with no Base64 decoding, unlike MovimientoCajaSet. The
     * return value of Delete is ignored, so zero matching rows still gives "OK"; only an exception
     * gives "KO".
     */
    public String MovimientoCajaDelete(
            String Connection,
            String Codigo,
            String codigoParte,
            String linea
    )
    {
        String sResult = "";
        boolean result = true;
        try {
            {
                gsGenericDataSource dsAppConfig = new gsGenericDataSource(null);

                // A null Connection makes this switch throw, and the catch turns that into "KO".
                switch (Connection)
                {
                    case "S":
                        dsAppConfig.setConnectionId("training");
                        break;
                    default:
                        dsAppConfig.setConnectionId("main");
                        break;

                }


                dsAppConfig.ActivateDataConnection();
                dsAppConfig.Delete("td_LineasParte","CodigoCaja = ? and CodigoParte = ? and Linea = ?", new String[]{Codigo,codigoParte, linea});

                dsAppConfig.CloseDataConnection();
                dsAppConfig.Destroy();
                dsAppConfig = null;

            }
        } catch (Exception e) {

            result = false;
        }

        if (result) {
            sResult = "\"OK\"\n";
        } else {
            sResult = "\"KO\"\n";

        }

        return sResult;
    }

    /**
     * Replaces one movement line: the decoded keys select the row to delete, and the new row takes
     * its keys from the parsed body, not from the arguments. A body with other key values
     * therefore removes the line under the old keys and writes it under the new ones.
     */
    public String MovimientoCajaSet(String Connection, String Codigo, String codigoParte, String linea, String JSONString)
    {
        String sResult = "";

        if (JSONString != null) {
            boolean result = true;
            try {
                {
                    // Every parameter arrives Base64-encoded; empty ones are used as they are
                    String jsonConnection = pBasics.isNotNullAndEmpty(Connection) ? cCommon.ClearJSONString(new String(Base64.decode(Connection
                            , Base64.DEFAULT))) : Connection;
                    String jsonKey = pBasics.isNotNullAndEmpty(Codigo) ? cCommon.ClearJSONString(new String(Base64.decode(Codigo
                            , Base64.DEFAULT))) : Codigo;

                    String jsonLineaVenta = pBasics.isNotNullAndEmpty(linea) ? cCommon.ClearJSONString(new String(Base64.decode(linea
                            , Base64.DEFAULT))) : linea;
                    String jsonCodParte = pBasics.isNotNullAndEmpty(codigoParte) ? cCommon.ClearJSONString(new String(Base64.decode(codigoParte
                            , Base64.DEFAULT))) : codigoParte;
                    // The body is decoded without the empty check used above; android.util.Base64
                    // throws on malformed input, and that exception skips the fallback below,
                    // reaches the outer catch and gives "KO".
                    String JSONValue = cCommon.ClearJSONString(new String(Base64.decode(JSONString
                            , Base64.DEFAULT)));


                    Gson gson = new GsonBuilder().create();
                    sdMovimientoCaja jsonObj = null;
                    try {
                        // Parsing through JSONObject first rejects text that is not a JSON object
                        // before Gson maps it onto sdMovimientoCaja.
                        JSONObject gpsObject = new JSONObject(JSONValue);
                        jsonObj = gson.fromJson(gpsObject.toString(), sdMovimientoCaja.class);
                    } catch (Exception e) {

                        // Fall back to the raw value when it was not Base64-encoded
                        JSONValue = cCommon.ClearJSONString(JSONString);

                        jsonObj = null;
                        try {
                            gson = new GsonBuilder().create();
                            JSONObject gpsObject = new JSONObject(JSONValue);
                            jsonObj = gson.fromJson(gpsObject.toString(), sdMovimientoCaja.class);
                        } catch (Exception e2) {
                        }
                    }

                    // jsonObj is still null only when both parse attempts failed, and then no row
                    // is touched.
                    if (jsonObj == null) {
                        result = false;
                    } else {


                        gsGenericDataSource dsAppConfig = new gsGenericDataSource(null);

                        // If jsonConnection is null this switch throws and the reply is "KO"; an
                        // empty value falls to "main".
                        switch (jsonConnection) {
                            case "S":
                                dsAppConfig.setConnectionId("training");
                                break;
                            default:
                                dsAppConfig.setConnectionId("main");
                                break;
                        }

                        dsAppConfig.ActivateDataConnection();
                        dsAppConfig.StartTransaction();
                        //delete old info
                        dsAppConfig.Delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ? and Linea = ?", new String[]{jsonKey,jsonCodParte,jsonLineaVenta});
                        // The delete and the insert below share one transaction on the same
                        // database: if the insert fails, the delete is rolled back, the old row
                        // stays and the reply is "KO".
                        dsAppConfig.CloseDataConnection();
                        dsAppConfig.Destroy();
                        dsAppConfig = null;


                        ContentValues values = new ContentValues();

                        values.put("CodigoCaja", jsonObj.CodigoCaja);
                        values.put("CodigoParte", jsonObj.CodigoParte);
                        values.put("Linea", jsonObj.Linea);
                        values.put("UsuarioCreacion", jsonObj.UsuarioCreacion);
                        values.put("Tipo", jsonObj.Tipo);
                        values.put("Nombre", jsonObj.Nombre);
                        values.put("ImporteTotal", jsonObj.ImporteTotal);
                        values.put("Estado", jsonObj.Estado);
                        values.put("Analitica", jsonObj.Analitica);
                        values.put("MedioPago", jsonObj.MedioPago);
                        values.put("FechaCreacion", jsonObj.FechaCreacion);


                        dsAppConfig = new gsGenericDataSource(null);

                        switch (jsonConnection)
                        {
                            case "S":
                                dsAppConfig.setConnectionId("training");
                                break;
                            default:
                                dsAppConfig.setConnectionId("main");
                                break;

                        }

                        dsAppConfig.ActivateDataConnection();
                        // The boolean from Insert picks commit or rollback and also becomes the
                        // reply.
                        result = dsAppConfig.Insert("td_LineasParte", values);
                        if (result) dsAppConfig.CommitTransaction(); else dsAppConfig.RollbackTransaction();
                        dsAppConfig.CloseDataConnection();
                        dsAppConfig.Destroy();
                        dsAppConfig = null;


                    }
                }
            } catch (Exception e) {

                result = false;
            }

            if (result) {
                sResult = "\"OK\"\n";
            } else {
                sResult = "\"KO\"\n";

            }

            return sResult;
        }
        else
        {
            // A null body is refused without opening any connection.
            return "\"KO\"\n";
        }


    }
}
