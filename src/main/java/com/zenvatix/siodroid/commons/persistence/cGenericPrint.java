/*
 * Prints a generic receipt from a caller-filled GenericPrintData, adding company header data and
 * printer-dependent flags before sending it to the printer. It reads the single company row from
 * t0_Empresa. It then loads the character table and the Generic.xml template for the configured
 * printer and fills the header, logo, date and time fields of printParams in place. Boolean
 * choices are written as paired "Yes"/"No" strings so the template can branch on either form. Data
 * is sent only when a printer device is loaded. The printer-initialized flag in cTicket is set at
 * the end, and later runs read it to skip resending the logo. The company query is closed in a
 * finally block.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.GenericPrintData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class cGenericPrint {

    /**
     * papelContinuo true sets cortar_papel to "Yes". PrintLanguage selects template language
     * handling and the NIF label text.
     */
    public static void GenericPrint(GenericPrintData printParams, Boolean papelContinuo, int PrintLanguage) throws IOException {

        gsDevicePRT DevicePRT = null;
        TemplateManager mTemplateManager = null;

        /* CARGAMOS LOS DATOS DE LA EMPRESA */
        gsGenericDataSource t0_empresa = new gsGenericDataSource(null);
        t0_empresa.setConnectionId("main");
        t0_empresa.setIsReadOnly(true);
        String query = "SELECT *" +
                " from t0_Empresa";

        t0_empresa.setQuery(query);
        t0_empresa.ActivateDataConnection();
        // Everything after the query, including asset loading and printing, sits inside this try
        // so the company data source is closed even when an IOException is thrown.
        try {
        Cursor c = t0_empresa.GetCursor().getCursor();

        if (c.getCount() > 0)
            c.moveToFirst();
        else{
            // A null cursor marks that no company row exists; the header fields are then left as
            // the caller set them.
            c = null;
        }

        /* INICIAMOS LA CONFIGURACION */
        mTemplateManager = new TemplateManager();
        mTemplateManager.PrintLanguage = PrintLanguage;

        DevicePRT = dDevices.LoadDevicePRT();

        // Without a configured printer, the built-in international character table asset is used;
        // otherwise the printer's own command character file.
        if (DevicePRT==null)
            mTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
            mTemplateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

        mTemplateManager.DevicePRT = DevicePRT;

        /* REUTILIZAMOS UN TEMPLATE */
        mTemplateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Generic.xml",cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

        // Overwrites whatever BetType the caller set.
        printParams.BetType = "multiple";

        /* PONEMOS LAS VARIABLES GLOBALES */
        if (papelContinuo){
            printParams.cortar_papel = "Yes";
        }else{
            printParams.cortar_papel = "No";
        }

        if (c != null){
            //Si coinciden, puede ser por la misma inicializacion...
            if (!cTicket.getPRINTERINITIALIZED(DevicePRT)){
                printParams.Logotipo = c.getBlob(c.getColumnIndex("Imagen"));
                printParams.cargar_logotipo = "Yes";
            }else{
                printParams.Logotipo = null;
                printParams.cargar_logotipo = "No";
            }

            if (DevicePRT != null){
                // A printer whose command set disables the logo clears it even on the first run.
                if (!DevicePRT.Get_Command_PrintLogotipo()){
                    printParams.Logotipo = null;
                    printParams.cargar_logotipo = "No";
                }
            }



            // "S" uses the free-text header, split into lines and added one by one; the structured
            // company fields stay unset.
            if (pBasics.isEquals(c.getString(c.getColumnIndex("UsaCabeceraLibre")), "S")){
                printParams.ISCABECERALIBRE = "Yes";
                printParams.ISNOTCABECERALIBRE = "No";

                ArrayList<String> lines = pBasics.StringToArrayList(c.getString(c.getColumnIndex("CabeceraLibre")));
                for (String line:lines)
                    printParams.AddCabecera(line);
            }else{
                printParams.ISCABECERALIBRE = "No";
                printParams.ISNOTCABECERALIBRE = "Yes";

                // Structured header from the company row; NIF is filled only when the region
                // configuration asks for it, prefixed by the translated "NIF:" label, and is blank
                // otherwise.
                printParams.NombreFiscal = c.getString(c.getColumnIndex("NombreFiscal"));
                printParams.NombreEmpresa = c.getString(c.getColumnIndex("NombreComercial"));
                printParams.Direccion = c.getString(c.getColumnIndex("Direccion"));
                printParams.Poblacion = c.getString(c.getColumnIndex("Poblacion"));
                printParams.CPostal = c.getString(c.getColumnIndex("CPostal"));
                printParams.Provincia = c.getString(c.getColumnIndex("Provincia"));
                printParams.Telefono = c.getString(c.getColumnIndex("Telefono"));
                printParams.Fax = c.getString(c.getColumnIndex("Fax"));

                //Solo se carga el NIF si la region lo pide
                if (gsRegionData.GetConfigBoolean("NIF"))
                    printParams.NIF = cCore.getMasterLanguageString("NIF:", PrintLanguage) + " " + c.getString(c.getColumnIndex("NIF"));
                else
                    printParams.NIF = "";
            }

            try
            {
                printParams.Fecha = pBasics.getStringFromDate(new Date());
            } catch (Exception e) {
                printParams.Fecha = pBasics.getStringFromDate(new Date());
            }

            try
            {
                printParams.Hora = pBasics.getStringFromTime(new Date());
            } catch (Exception e) {
                printParams.Hora = pBasics.getStringFromTime(new Date());
            }
        }else{
            // With no company row the template takes the structured-header branch.
            printParams.ISCABECERALIBRE = "No";
            printParams.ISNOTCABECERALIBRE = "Yes";
        }

        if (DevicePRT != null){
            // Header and footer logo flags come from the printer's settings, each written as a
            // Yes/No pair.
            if (DevicePRT.getPrintCabecera()) {
                printParams.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                printParams.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
            }else{
                printParams.MUSTPRINTLOGOTIPOCABECERA = "No";
                printParams.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            }

            if (DevicePRT.getPrintPie()) {
                printParams.MUSTPRINTLOGOTIPOPIE = "Yes";
                printParams.MUSTNOTPRINTLOGOTIPOPIE = "No";
            }else{
                printParams.MUSTPRINTLOGOTIPOPIE = "No";
                printParams.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            }

            // Port and speed come from the device configuration; BaudFromEnum turns the stored
            // speed setting into the baud value the engine takes.
            CustomPrinterEngine printerEngine = new CustomPrinterEngine(
                    DevicePRT.getResolvedPort(),
                    pBasics.BaudFromEnum(DevicePRT.getPortSpeed()),
                    DevicePRT);

            printerEngine.setDataToPrint(printParams);
            // Each print gets a fresh queue manager instance.
            printerEngine.Print(mTemplateManager, "ES", "PruebaReceipt",gsDeviceQManager.QManagerNewInstance());
        }


        // Set whether or not a printer was loaded, so the next run treats the printer as already
        // initialized.
        cTicket.setPRINTERINITIALIZED(true);
        } finally {

        t0_empresa.CloseDataConnection();
        t0_empresa.Destroy();
        }
    }
}
