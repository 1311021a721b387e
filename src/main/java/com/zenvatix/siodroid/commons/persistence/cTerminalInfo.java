package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.structs.TerminalesData;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class cTerminalInfo {

    /**
     * Gson maps JSON keys to these field names. The manual block is stored in the
     * InformationManual column, and missing keys stay null.
     */
    public static class cTerminalInfoManual {
        public String caja = null;
        public String serialnumber = null;
        public String ubicacion = null;
    }

    /**
     * Stored as JSON in the InformationAuto column. li_license is the field that
     * IsTerminalCodeUsable and GetFreeTerminal match licenses against.
     */
    public static class cTerminalInfoAuto {
        public String caja = null;
        public String manufacturer = null;
        public String product = null;
        public String model = null;
        public String os_kind = null;
        public String os_version = null;
        public String li_kind = null;
        public String li_license = null;
        public String li_persistence = null;
        public String li_connection = null;
        public String sw_version = null;
        public String sw_build = null;
        public String ip_localaddress = null;
        public String ip_serveraddress = null;
    }

    /**
     * Stores a terminal's automatic info, sent as Base64-encoded JSON or as plain JSON, in
     * t0_Terminales keyed by caja. It updates the row if one exists and inserts one otherwise.
     */
    public static boolean SetTerminal(String cadena) {

        //Que volvemos
        boolean lRet = false;

        //Realizamos la carga
        try {

            //Si hay código
            if (cadena != null) {

                //Decodificamos el json en base64
                String json = cadena;
                // A string that Base64.decode rejects is kept as it is, so plain JSON goes on to
                // the parse below. The raw-JSON fallback below runs when decoding
                // succeeds but the result is not a JSON object.
                try {
                    json = new String(Base64.decode(json, Base64.DEFAULT));
                } catch (IllegalArgumentException eb) {
                    json = cadena;
                }

                //Limpiamos el string
                json = cCommon.ClearJSONString(json);

                //Creamos el gson
                Gson gson = new GsonBuilder().create();

                if (json.equals("")) {
                }

                //Leemos ahora si
                cTerminalInfoAuto data_temp = null;
                // Parsing through JSONObject first makes any text that is not a single JSON object
                // throw, which is what sends control to the fallback.
                try {

                    //Interpretamos el json
                    data_temp = gson.fromJson(new JSONObject(json).toString(), cTerminalInfoAuto.class);

                } catch (Exception e) {

                    //Si no era base64, limpiamos el string original
                    json = cadena;
                    // The fallback treats the original input as plain JSON. Whichever branch
                    // succeeds, json holds plain JSON text and not Base64, because the readers
                    // below pass InformationAuto straight to Gson.
                    json = cCommon.ClearJSONString(json);

                    //Creamos el gson
                    gson = new GsonBuilder().create();

                    if (json.equals("")) {
                    }

                    try {
                        //Interpretamos el json
                        data_temp = gson.fromJson(new JSONObject(json).toString(), cTerminalInfoAuto.class);
                    } catch (Exception e1) {
                        // If neither form parses, nothing is stored, yet the method still returns
                        // true. Only a null input or a thrown exception gives false.
                        data_temp = null;
                        json = cadena;
                    }

                }

                //Si no es null
                if (data_temp != null) {
                    //Grabamos el json
                    Log.d("cTerminalInfo", json);

                    //Vemos si lo encontramos
                    gsGenericDataSource sds = new gsGenericDataSource(null);
                    sds.setConnectionId("main");
                    // String.valueOf turns a null caja into the text "null". Single quotes are
                    // doubled so the value stays inside the SQL string literal.
                    sds.setQuery("SELECT * FROM t0_Terminales where Caja = '" + String.valueOf(data_temp.caja).replace("'", "''") + "'");

                    //Abrimos
                    sds.ActivateDataConnection();

                    //Si lo hemos encontrado
                    if (sds.GetCursor().getCount() > 0) {

                        //Actualizamos
                        sds.StartTransaction();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("InformationAuto", json);
                        // An existing row gets only InformationAuto replaced. Descripcion, Estado
                        // and InformationManual keep their values.
                        sds.Modify("t0_Terminales", contentValues, "Caja = ?", new String[]{data_temp.caja});
                        sds.CommitTransaction();

                    } else { //Sino lo hemos encontrado

                        //Añadimos
                        sds.StartTransaction();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Caja", data_temp.caja);
                        // The default description is the master-language text for "Caja" plus the
                        // code, for example caja "03" gives "<text>: 03".
                        contentValues.put("Descripcion", psCommon.getMasterLanguageString("Caja") + ": " + data_temp.caja);
                        // "A" is the only Estado value that PrintTerminalData reports as active.
                        contentValues.put("Estado", "A");
                        // A null manual block reads back as empty location and serial number.
                        contentValues.putNull("InformationManual");
                        contentValues.put("InformationAuto", json);
                        sds.Insert("t0_Terminales", contentValues);
                        sds.CommitTransaction();

                    }

                    //Cerramos el objeto
                    sds.CloseDataConnection();
                    sds.Destroy();

                }

                //Todo OK
                lRet = true;

            }

            //Devolvemos el valor de retorno
            return lRet;

        } catch (Exception e) {

            //Informamos
            pFabric.reportEvent(e);

            //Save stack
            e.printStackTrace();

            //False
            return false;

        }

    }

    /**
     * Builds the terminal report from the first t0_Empresa row and every t0_Terminales row, then
     * prints it with the Terminals.xml template. Output happens only when a printer device is
     * loaded. Throws IOException when a template or character asset cannot be opened.
     */
    public static void PrintTerminalData() throws IOException {

        ////////////////////////////////////////////////////////////////////////
        //Abrimos los datos de la EMPRESA
        ////////////////////////////////////////////////////////////////////////

        //Vemos si lo encontramos
        gsGenericDataSource sds = new gsGenericDataSource(null);
        sds.setConnectionId("main");
        sds.setQuery("SELECT * from t0_Empresa");

        //Abrimos
        sds.ActivateDataConnection();
        Cursor cur = sds.GetCursor().getCursor();
        if (cur.getCount() > 0) {
            cur.moveToFirst();
        } else {
            // With no company row, the header, logo, date and time stay unset, but the terminal
            // list is still built.
            cur = null;
        }

        //Definimos el template
        TemplateManager oTemplate = new TemplateManager();
        oTemplate.PrintLanguage = -1;

        //Cargamos el "device"
        gsDevicePRT oPrinter = dDevices.LoadDevicePRT();

        //Cargamos los caracteres de la impresora
        try {
        if (oPrinter == null) {
            // Without a printer, the default international character table is used.
            oTemplate.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        } else {
            oTemplate.Init(cCore.context.getAssets().open(oPrinter.Get_Command_Characters()));
        }
        oTemplate.DevicePRT = oPrinter;

        //Cargamos el TEMPLATE
        String name = "Terminals.xml";
        // The template path depends on the printer and on the region prefix, so each printer and
        // region can have its own Terminals.xml.
        String pathname = gsDevicePRT.constructPath(oPrinter, name, cTicket.getRegionPrefixForPrinting());
        oTemplate.LoadTemplate(cCore.context.getAssets().open(pathname), "ES", "PruebaReceipt");
        } catch (IOException e) {
            sds.CloseDataConnection();
            sds.Destroy();
            throw e;
        }

        //Creamos el objeto de datos
        TerminalesData oDatos = new TerminalesData();
        //Creamos los textos
        oDatos.BetType = "multiple";
        //Cargamos los datos
        if (cur != null) {

            //Cargamos el logotipo
            if (!cTicket.getPRINTERINITIALIZED(oPrinter)) {
                oDatos.Logotipo = cur.getBlob(cur.getColumnIndex("Imagen"));
                oDatos.cargar_logotipo = "Yes";
            } else {
                oDatos.Logotipo = null;
                oDatos.cargar_logotipo = "No";
            }
            // Checked after the initialization test so that a printer configured without a logo
            // always wins.
            if (oPrinter != null)
                if (!oPrinter.Get_Command_PrintLogotipo()) {
                    oDatos.Logotipo = null;
                    oDatos.cargar_logotipo = "No";
                }

            //Si tenemos cabecera libre
            if (pBasics.isEquals(cur.getString(cur.getColumnIndex("UsaCabeceraLibre")), "S")) {
                //Cargamos la cabecera como libre
                oDatos.ISCABECERALIBRE = "Yes";
                oDatos.ISNOTCABECERALIBRE = "No";
                //Cargamos la cabecera libre
                ArrayList<String> loLineas = pBasics.StringToArrayList(cur.getString(cur.getColumnIndex("CabeceraLibre")));
                for (String lcLinea : loLineas) {
                    oDatos.AddCabecera(lcLinea);
                }
            } else {
                //Tenemos cabacera normal
                oDatos.ISCABECERALIBRE = "No";
                oDatos.ISNOTCABECERALIBRE = "Yes";
                //Cargamos los datos de la empresa
                oDatos.NombreFiscal = cur.getString(cur.getColumnIndex("NombreFiscal"));
                oDatos.NombreEmpresa = cur.getString(cur.getColumnIndex("NombreComercial"));
                oDatos.Direccion = cur.getString(cur.getColumnIndex("Direccion"));
                oDatos.Poblacion = cur.getString(cur.getColumnIndex("Poblacion"));
                oDatos.CPostal = cur.getString(cur.getColumnIndex("CPostal"));
                oDatos.Provincia = cur.getString(cur.getColumnIndex("Provincia"));
                oDatos.Telefono = cur.getString(cur.getColumnIndex("Telefono"));
                oDatos.Fax = cur.getString(cur.getColumnIndex("Fax"));
                oDatos.Email = cur.getString(cur.getColumnIndex("Email"));
                // The NIF line carries its label only when the region config enables it. Otherwise
                // it is blank.
                if (gsRegionData.GetConfigBoolean("NIF"))
                    oDatos.NIF =
                            cCore.getMasterLanguageString("NIF:", -1) + " " + cur.getString(cur.getColumnIndex("NIF"));
                else
                    oDatos.NIF = "";
            }

            //Cargamos la hora y fecha actual
            try {
                // A failure is retried once with the same call. A second failure leaves the
                // method.
                oDatos.Fecha = pBasics.getStringFromDate(new Date());
            } catch (Exception e) {
                oDatos.Fecha = pBasics.getStringFromDate(new Date());
            }
            try {
                oDatos.Hora = pBasics.getStringFromTime(new Date());
            } catch (Exception e) {
                oDatos.Hora = pBasics.getStringFromTime(new Date());
            }
        }

        ////////////////////////////////////////////////////////////////////////
        //Cargamos el resto de datos
        ////////////////////////////////////////////////////////////////////////

        //Vemos si lo encontramos
        gsGenericDataSource sds2 = new gsGenericDataSource(null);
        sds2.setConnectionId("main");
        // Rows print in Caja order, which is text order ("10" sorts before "9").
        sds2.setQuery("SELECT * FROM t0_Terminales order by Caja");

        //Abrimos
        sds2.ActivateDataConnection();

        // An empty cursor reports isAfterLast, so with no terminals the loop is skipped.
        sds2.GetCursor().moveToFirst();
        while (!sds2.GetCursor().getCursor().isAfterLast()) {

            //Creamos el objeto
            TerminalesData.ZTerminalesData oTerminal = oDatos.new ZTerminalesData();

            //Guardamos la caja
            oTerminal.caja = sds2.GetCursor().getString("Caja");

            //Guardamos el estado
            oTerminal.estado = sds2.GetCursor().getString("Estado");

            //El estado en texto
            if (pBasics.isEquals("A", oTerminal.estado)) {
                // Only "A" counts as active. Any other value, including null, prints as Inactivo.
                oTerminal.estado = "Activo";
            } else {
                oTerminal.estado = "Inactivo";
            }

            //Guardamos la descrpcion
            oTerminal.descripcion = sds2.GetCursor().getString("Descripcion");

            //Guardo el manual
            String _InformationManual = sds2.GetCursor().getString("InformationManual");
            String _InformationAuto = sds2.GetCursor().getString("InformationAuto");

            //Cargamos los datos
            oTerminal.ubicacion = "";
            oTerminal.serialnumber = "";
            if (pBasics.isNotNullAndEmpty(_InformationManual)) {
                Gson gson = new GsonBuilder().create();
                cTerminalInfoManual data_temp = gson.fromJson(_InformationManual, cTerminalInfoManual.class);
                if (data_temp != null) {
                    oTerminal.ubicacion = data_temp.ubicacion;
                    oTerminal.serialnumber = data_temp.serialnumber;
                }
            }

            //Cargamos los datos
            oTerminal.li_connection = "";
            oTerminal.li_kind = "";
            oTerminal.li_license = "";
            oTerminal.li_persistence = "";
            oTerminal.manufacturer = "";
            oTerminal.model = "";
            oTerminal.product = "";
            oTerminal.os_kind = "";
            oTerminal.os_version = "";
            oTerminal.sw_version = "";
            oTerminal.sw_build = "";
            if (pBasics.isNotNullAndEmpty(_InformationAuto)) {
                Gson gson = new GsonBuilder().create();
                cTerminalInfoAuto data_temp = gson.fromJson(_InformationAuto, cTerminalInfoAuto.class);
                if(data_temp != null){
                    oTerminal.li_connection = data_temp.li_connection;
                    oTerminal.li_kind = data_temp.li_kind;
                    oTerminal.li_license = data_temp.li_license;
                    oTerminal.li_persistence = data_temp.li_persistence;
                    oTerminal.manufacturer = data_temp.manufacturer;
                    oTerminal.model = data_temp.model;
                    oTerminal.product = data_temp.product;
                    oTerminal.os_kind = data_temp.os_kind;
                    oTerminal.os_version = data_temp.os_version;
                    oTerminal.sw_version = data_temp.sw_version;
                    oTerminal.sw_build = data_temp.sw_build;
                }
            }

            //Lo añadimos
            oDatos.AddTerminal(oTerminal);

            //Siguiente
            sds2.GetCursor().moveToNext();

        }

        //Cerramos la tabla auxiliar
        sds2.CloseDataConnection();
        sds2.Destroy();


        //Activamos el logotipo de cabecera
        if (oPrinter != null) {
            if (oPrinter.getPrintCabecera()) {
                oDatos.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                oDatos.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
            } else {
                oDatos.MUSTPRINTLOGOTIPOCABECERA = "No";
                oDatos.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            }
            //Activamos el logotipo de pie
            if (oPrinter.getPrintPie()) {
                oDatos.MUSTPRINTLOGOTIPOPIE = "Yes";
                oDatos.MUSTNOTPRINTLOGOTIPOPIE = "No";
            } else {
                oDatos.MUSTPRINTLOGOTIPOPIE = "No";
                oDatos.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            }
            //Generamos la impresión
            CustomPrinterEngine oPrinterEngine =
                    new CustomPrinterEngine(oPrinter.getResolvedPort(), pBasics.BaudFromEnum(oPrinter.getPortSpeed()),
                            oPrinter);
            oPrinterEngine.setDataToPrint(oDatos);
            oPrinterEngine.Print(oTemplate, "ES", "PruebaReceipt", null);
        }

        //Indicamos que ya ha sido inicializado
        cTicket.setPRINTERINITIALIZED(true);

        //Cerramos la tabla auxiliar
        sds.CloseDataConnection();
        sds.Destroy();

    }

    /**
     * Answers "OK" or "KO" on whether a license may use a caja. Pass one looks for an exact caja
     * plus license match, giving "OK". Pass two checks whether the license is already on another
     * row, giving "KO". Pass three checks whether the caja is held under any other license, giving
     * "KO". If none apply, the answer is "OK". An empty table gives "OK", and any exception gives
     * "KO".
     */
    static public String IsTerminalCodeUsable(String aLicense, String aTerminal_Number) {

        //Controlamos todo el proceso con exception
        try {

            //Vemos si lo encontramos
            gsGenericDataSource sds = new gsGenericDataSource(null);
            sds.setConnectionId("main");
            sds.setQuery("SELECT * FROM t0_Terminales");

            //Abrimos
            sds.ActivateDataConnection();

            //Vemos que hay terminales
            if (sds.GetCursor().getCount() > 0) {

                //Buscamos la misma licencia + caja que preguntamos
                sds.GetCursor().moveToFirst();
                while (!sds.GetCursor().getCursor().isAfterLast()) {

                    //Guardamos la caja
                    String tercode = sds.GetCursor().getString("Caja");

                    //Guardo el manual
                    String _InformationManual = sds.GetCursor().getString("InformationManual");
                    String _InformationAuto = sds.GetCursor().getString("InformationAuto");

                    //Creamos las classes temporales
                    cTerminalInfoManual data_mantemp = null;
                    cTerminalInfoAuto data_autotemp = null;

                    //Cargamos los datos
                    if (pBasics.isNotNullAndEmpty(_InformationManual)) {
                        Gson gson = new GsonBuilder().create();
                        data_mantemp = gson.fromJson(_InformationManual, cTerminalInfoManual.class);
                    }

                    //Cargamos los datos
                    if (pBasics.isNotNullAndEmpty(_InformationAuto)) {
                        Gson gson = new GsonBuilder().create();
                        data_autotemp = gson.fromJson(_InformationAuto, cTerminalInfoAuto.class);
                    }

                    //Preparamos los datos
                    String Def_li_license = "";
                    if (data_autotemp != null) {
                        Def_li_license = data_autotemp.li_license;
                    }

                    //Si es el mismo licencia + caja que preguntamos
                    if (pBasics.isEquals(tercode, aTerminal_Number) && pBasics.isEquals(Def_li_license, aLicense)) {
                        sds.CloseDataConnection();
                        sds.Destroy();
                        return "OK";
                    }

                    //Siguiente
                    sds.GetCursor().moveToNext();

                }

                //Vemos si la ha usado antes esta licencia
                sds.GetCursor().moveToFirst();
                while (!sds.GetCursor().getCursor().isAfterLast()) {

                    //Guardamos la caja
                    String tercode = sds.GetCursor().getString("Caja");

                    //Guardo el manual
                    String _InformationManual = sds.GetCursor().getString("InformationManual");
                    String _InformationAuto = sds.GetCursor().getString("InformationAuto");

                    //Creamos las classes temporales
                    cTerminalInfoManual data_mantemp = null;
                    cTerminalInfoAuto data_autotemp = null;

                    //Cargamos los datos
                    if (pBasics.isNotNullAndEmpty(_InformationManual)) {
                        Gson gson = new GsonBuilder().create();
                        data_mantemp = gson.fromJson(_InformationManual, cTerminalInfoManual.class);
                    }

                    //Cargamos los datos
                    if (pBasics.isNotNullAndEmpty(_InformationAuto)) {
                        Gson gson = new GsonBuilder().create();
                        data_autotemp = gson.fromJson(_InformationAuto, cTerminalInfoAuto.class);
                    }

                    //Preparamos los datos
                    String Def_li_license = "";
                    if (data_autotemp != null) {
                        Def_li_license = data_autotemp.li_license;
                    }

                    //Si la licencia está usada, solo vale si es la misma caja
                    if (pBasics.isEquals(Def_li_license, aLicense)) {
                        sds.CloseDataConnection();
                        sds.Destroy();
                        if (pBasics.isEquals(tercode, aTerminal_Number)) {
                            return "OK";
                        }
                        return "KO";
                    }

                    //Siguiente
                    sds.GetCursor().moveToNext();

                }

                //Vemos si la ha usado antes esta caja con otra licencia
                sds.GetCursor().moveToFirst();
                // Reaching this pass means no row carries the license. A caja already present is
                // taken by another license.
                while (!sds.GetCursor().getCursor().isAfterLast()) {

                    //Guardamos la caja
                    String tercode = sds.GetCursor().getString("Caja");

                    //Si está usada
                    if (pBasics.isEquals(tercode, aTerminal_Number)) {
                        sds.CloseDataConnection();
                        sds.Destroy();
                        return "KO";
                    }

                    //Fin
                    sds.GetCursor().moveToNext();

                }

            }

            //Cerramos la tabla auxiliar
            sds.CloseDataConnection();
            sds.Destroy();

            //La ponemos OK
            return "OK";

        } catch (Exception e) {
            // Malformed stored JSON also ends here and yields "KO".
            return "KO";
        }

    }

    /**
     * Returns the caja already recorded for the license. Otherwise it returns one more than the
     * highest numeric caja, padded to two digits: "01" for an empty table, and "KO" on any
     * exception.
     */
    static public String GetFreeTerminal(String aLicense) {

        //Que devolvemos
        String lcRet = "KO";
        gsGenericDataSource sds = null;

        //Controlamos todo el proceso con exception
        try {

            //Vemos si lo encontramos
            sds = new gsGenericDataSource(null);
            sds.setConnectionId("main");
            sds.setQuery("SELECT * FROM t0_Terminales");

            //Abrimos
            sds.ActivateDataConnection();

            //Valores iniciales
            int li_caja = 0;
            int li_caja_temp = 0;

            //Vemos que hay terminales y no esté ya usada
            if (sds.GetCursor().getCount() > 0) {

                //Vemos a ver si lo encontramos con algún criterio
                sds.GetCursor().moveToFirst();
                while (!sds.GetCursor().getCursor().isAfterLast()) {

                    //Guardamos la caja
                    String tercode = sds.GetCursor().getString("Caja");

                    //Guardo el manual
                    String _InformationManual = sds.GetCursor().getString("InformationManual");
                    String _InformationAuto = sds.GetCursor().getString("InformationAuto");

                    //Obtenemos el code
                    li_caja_temp = Integer.parseInt(tercode);
                    if (li_caja_temp > li_caja)
                        li_caja = li_caja_temp;

                    //Creamos las classes temporales
                    cTerminalInfoManual data_mantemp = null;
                    cTerminalInfoAuto data_autotemp = null;

                    //Cargamos los datos
                    if (pBasics.isNotNullAndEmpty(_InformationManual)) {
                        Gson gson = new GsonBuilder().create();
                        data_mantemp = gson.fromJson(_InformationManual, cTerminalInfoManual.class);
                    }

                    //Cargamos los datos
                    if (pBasics.isNotNullAndEmpty(_InformationAuto)) {
                        Gson gson = new GsonBuilder().create();
                        data_autotemp = gson.fromJson(_InformationAuto, cTerminalInfoAuto.class);
                    }

                    //Preparamos los datos
                    String Def_li_license = "";
                    if (data_autotemp != null) {
                        Def_li_license = data_autotemp.li_license;
                    }

                    //Si la licencia ya tiene caja, devolvemos esa
                    if (pBasics.isEquals(Def_li_license, aLicense)) {
                        lcRet = tercode;
                        // Stopping early leaves li_caja partial, but it is used only when no match
                        // was found, and then the scan ran to the end.
                        break;
                    }

                    //Siguiente
                    sds.GetCursor().moveToNext();

                }

                //Si no la hemos encontrado generamos una nueva
                if (pBasics.isEquals(lcRet, "KO")) {

                    //Obtenemos el siguiente
                    li_caja++;

                    //Generamos el número siguiente con el formato correcto
                    DecimalFormat format = new DecimalFormat("00");
                    lcRet = format.format(li_caja);

                }


            } else {
                //Primera caja
                lcRet = "01";
            }

            //Cerramos la tabla auxiliar
            sds.CloseDataConnection();
            sds.Destroy();

        } catch (Exception e) {
            lcRet = "KO";
            if (sds != null) {
                try {
                    sds.CloseDataConnection();
                    sds.Destroy();
                } catch (Exception e2) {
                }
            }
        }

        //Devolvemos el código
        return lcRet;

    }

}
