/*
 * Stores, numbers and prints partes kept in three tables keyed by caja code and parte number:
 * headers in td_CabecerasParte, lines in td_LineasParte and payments in td_MediosParte.
 * GetParteByCodigo loads them into an sdParte, SaveParte writes one back and NextParte proposes
 * the next number. FillParteParaCerrar, AjustaFechaInicioParte and CerrarParte work on this caja's
 * unassigned charges in td_CobrosTicket to prepare and close a parte. The print and preview
 * methods turn partes or lines into ParteData or TicketData, add company data from t0_Empresa, and
 * send the result to a device, a remote print task or the view renderer. CreateDatabaseConnections
 * sets the shared ConnectionId that the parte queries use.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.remoters.rParte;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every member is static, so ConnectionId and IVAINCLUIDO are shared by all callers, and each
 * method opens and destroys its own gsGenericDataSource instances rather than keeping connections
 * between calls.
 */
public class cParte {

    /**
     * Font sizes given to the view-based template manager, both in PreviewParte and in the
     * on-screen rendering done after printing under the Belgian fiscal engine; the device printer
     * engine does not receive them.
     */
    static float SIZENORMAL = 15;
    static float SIZECOMPRESS = 11f;

    /**
     * Copies the CLNT/IVASINO setting into IVAINCLUIDO and points ConnectionId at "training" when
     * the current user is in training mode, otherwise at "main". The parte methods below build
     * every data source from ConnectionId, so this must run before they are used.
     */
    public static void CreateDatabaseConnections() {
        String ivasino = gsConfigData.GetConfig("CLNT", "IVASINO");
        IVAINCLUIDO = ivasino;

        if (!cCore._TrainingUsuario)
            ConnectionId = "main";
        else
            ConnectionId = "training";
    }

    /**
     * Refreshes only IVAINCLUIDO; ConnectionId keeps whatever CreateDatabaseConnections last
     * chose, so a change of training mode needs that method instead.
     */
    public static void ReloadDatabaseConnections() {
        String ivasino = gsConfigData.GetConfig("CLNT", "IVASINO");
        IVAINCLUIDO = ivasino;
    }

    public static void CloseDatabaseConnections() {
    }

    public static void ReloadDatabaseConnectionsMini(){

    }

    /**
     * Removes a parte completely: its header row and every line and payment row that match the
     * normalized caja code and parte number. Nothing is read first, so deleting a parte that does
     * not exist affects no rows and raises nothing here.
     */
    public static void DeleteParte(sdParte pParte) {
        gsGenericDataSource oCabecerasParte = new gsGenericDataSource(null);
        oCabecerasParte.setConnectionId(ConnectionId);
        oCabecerasParte.ActivateDataConnection(Boolean.valueOf(false));
        // The header table names its keys Caja and Codigo, while the line and payment tables use
        // CodigoCaja and CodigoParte for the same two values.
        oCabecerasParte.Delete("td_CabecerasParte", "Caja = ? and Codigo = ?", new String[]{pBasics.Normalize(pParte.GetCabecera().getCaja()), String.valueOf(pParte.GetCabecera().getNumParte())});

        gsGenericDataSource oLineasParte = new gsGenericDataSource(null);
        oLineasParte.setConnectionId(ConnectionId);
        oLineasParte.ActivateDataConnection(Boolean.valueOf(false));
        oCabecerasParte.Delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(pParte.GetCabecera().getCaja()), String.valueOf(pParte.GetCabecera().getNumParte())});

        gsGenericDataSource oPagosParte = new gsGenericDataSource(null);
        oPagosParte.setConnectionId(ConnectionId);
        oPagosParte.ActivateDataConnection(Boolean.valueOf(false));
        oCabecerasParte.Delete("td_MediosParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(pParte.GetCabecera().getCaja()), String.valueOf(pParte.GetCabecera().getNumParte())});

        oCabecerasParte.CloseDataConnection();
        oCabecerasParte.Destroy();

        oLineasParte.CloseDataConnection();
        oLineasParte.Destroy();

        oPagosParte.CloseDataConnection();
        oPagosParte.Destroy();

    }

    /**
     * Writes a parte by replacing its children instead of merging them: stored lines and payments
     * are deleted, the header is inserted or updated, then every in-memory line and payment is
     * inserted again. Returns true on success; any exception is shown to the user through
     * cCore.ShowMessage and yields false.
     */
    public static boolean SaveParte(sdParte pParte) {
        try {
            gsGenericDataSource oLineasParte = new gsGenericDataSource(null);
            oLineasParte.setConnectionId(ConnectionId);
            oLineasParte.ActivateDataConnection(Boolean.valueOf(false));
            // Deleting before reinserting keeps the stored rows equal to the in-memory lists, so a
            // line removed from the sdParte also disappears from the table.
            oLineasParte.Delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(pParte.GetCabecera().getCaja()), String.valueOf(pParte.GetCabecera().getNumParte())});

            gsGenericDataSource oPagosParte = new gsGenericDataSource(null);
            oPagosParte.setConnectionId(ConnectionId);
            oPagosParte.ActivateDataConnection(Boolean.valueOf(false));
            oPagosParte.Delete("td_MediosParte", "CodigoCaja = ? and CodigoParte = ?", new String[]{pBasics.Normalize(pParte.GetCabecera().getCaja()), String.valueOf(pParte.GetCabecera().getNumParte())});

            // The delete-only data sources are released here and their variables are reused below
            // for new data sources that carry the insert transactions.
            oLineasParte.CloseDataConnection();
            oLineasParte.Destroy();

            oPagosParte.CloseDataConnection();
            oPagosParte.Destroy();

            gsGenericDataSource oCabeceraParte = new gsGenericDataSource(null);
            oCabeceraParte.setConnectionId(ConnectionId);
            // This header query decides between insert and update; the line and payment sources
            // opened next are only used for their inserts.
            oCabeceraParte.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(pParte.GetCabecera().getCaja()) + "' and Codigo = " + pParte.GetCabecera().getNumParte());
            oCabeceraParte.ActivateDataConnection(Boolean.valueOf(false));

            oLineasParte = new gsGenericDataSource(null);
            oLineasParte.setConnectionId(ConnectionId);
            oLineasParte.setQuery("SELECT * FROM td_LineasParte where CodigoCaja = '" + pBasics.Normalize(pParte.GetCabecera().getCaja()) + "' and CodigoParte = " + pParte.GetCabecera().getNumParte());
            oLineasParte.ActivateDataConnection(Boolean.valueOf(false));

            oPagosParte = new gsGenericDataSource(null);
            oPagosParte.setConnectionId(ConnectionId);
            oPagosParte.setQuery("SELECT * FROM td_MediosParte where CodigoCaja = '" + pBasics.Normalize(pParte.GetCabecera().getCaja()) + "' and CodigoParte = " + pParte.GetCabecera().getNumParte());
            oPagosParte.ActivateDataConnection(Boolean.valueOf(false));

            oCabeceraParte.GetCursor().moveToFirst();
            ContentValues oCabecera = pBasics.getRecord(oCabeceraParte.GetCursor().getCursor());


            // A null record is taken to mean no stored header, so the parte is inserted; otherwise
            // the fetched record, with the six columns below overwritten, is written back through
            // Modify on the same caja and number.
            Boolean isNew = false;
            if (oCabecera == null) {
                oCabecera = new ContentValues();
                isNew = true;
            }

            oCabecera.put("Caja", pParte.GetCabecera().getCaja());
            oCabecera.put("Codigo", pParte.GetCabecera().getNumParte());
            oCabecera.put("FechaApertura", pParte.GetCabecera().getFechaApertura());
            oCabecera.put("FechaCierre", pParte.GetCabecera().getFechaCierre());
            oCabecera.put("UsuarioCierre", pParte.GetCabecera().getUsuarioCierre());
            oCabecera.put("Estado", pParte.GetCabecera().getEstado());

            if (isNew)
                oCabeceraParte.Insert("td_CabecerasParte", oCabecera);
            else
                oCabeceraParte.Modify("td_CabecerasParte", oCabecera, "Caja = ? and Codigo = ?", new String[]{pBasics.Normalize(pParte.GetCabecera().getCaja()), String.valueOf(pParte.GetCabecera().getNumParte())});

            // Escribe lineas de parte
            oLineasParte.StartTransaction();

            // All line inserts run in one transaction committed after the loop; each row keeps the
            // Linea number held by its sdParteLinea, not its position in the list.
            for (sdParteLinea oParteLinea : pParte.GetLineasParte()) {
                ContentValues oLinea = new ContentValues();

                oLinea.put("CodigoCaja", pParte.GetCabecera().getCaja());
                oLinea.put("CodigoParte", pParte.GetCabecera().getNumParte());
                oLinea.put("Linea", oParteLinea.getLinea());
                oLinea.put("FechaCreacion", oParteLinea.getFechaCreacion());
                oLinea.put("UsuarioCreacion", oParteLinea.getUsuarioCreacion());
                oLinea.put("Tipo", oParteLinea.getTipo());
                oLinea.put("Nombre", oParteLinea.getNombre());
                oLinea.put("ImporteTotal", oParteLinea.getImporteTotal());
                // A header in state "D" forces every line to be stored with state "D" whatever the
                // line's own state; any other header state keeps each line's state.
                if (!pBasics.isEquals(pParte.GetCabecera().getEstado(), "D"))
                    oLinea.put("Estado", oParteLinea.getEstado());
                else
                    oLinea.put("Estado", "D");
                oLinea.put("Analitica", oParteLinea.getAnalitica());
                oLinea.put("MedioPago", oParteLinea.getMedioPago());
                oLineasParte.Insert("td_LineasParte", oLinea);

            }

            oLineasParte.CommitTransaction();

            // Escribe pagos
            oPagosParte.StartTransaction();

            for (sdPartePago oPago : pParte.GetPagosParte()) {
                ContentValues oPagoParte = new ContentValues();

                oPagoParte.put("CodigoCaja", pParte.GetCabecera().getCaja());
                oPagoParte.put("CodigoParte", pParte.GetCabecera().getNumParte());
                // The payment's Linea is its index in GetPagosParte obtained with indexOf, so the
                // first payment is stored as 0 and the second as 1.
                oPagoParte.put("Linea", pParte.GetPagosParte().indexOf(oPago));
                oPagoParte.put("MedioPago", oPago.getMedioPago());
                oPagoParte.put("Divisa", oPago.getDivisa());
                oPagoParte.put("Importe", oPago.getImporte());
                oPagoParte.put("ImporteDivisa", oPago.getImporteDivisa());
                oPagoParte.put("Estado", oPago.getEstado());
                oPagosParte.Insert("td_MediosParte", oPagoParte);

            }

            oPagosParte.CommitTransaction();

            oCabeceraParte.CloseDataConnection();
            oCabeceraParte.Destroy();

            oLineasParte.CloseDataConnection();
            oLineasParte.Destroy();

            oPagosParte.CloseDataConnection();
            oPagosParte.Destroy();

            return true;
        }
        catch (Exception ex) {
            // Errors are reported to the user and turned into a false result instead of
            // propagating.
            cCore.ShowMessage(pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace(), cCore.context);
            return false;
        }
    }

    /**
     * Loads one parte by caja code and number, returning null when no header exists or when any
     * exception occurs, which is also shown through cCore.ShowMessage. Lines and payments are read
     * ordered by Linea, and FillSpecialValues then adds the display names and images that the
     * parte tables do not hold.
     */
    public static sdParte GetParteByCodigo(String pCajaParte, Integer pCodigoParte) {
        try {
            gsGenericDataSource oCabeceraParte = new gsGenericDataSource(null);
            oCabeceraParte.setConnectionId(ConnectionId);
            oCabeceraParte.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(pCajaParte) + "' and Codigo = " + pCodigoParte);
            oCabeceraParte.ActivateDataConnection(Boolean.valueOf(false));

            gsGenericDataSource oLineasParte = new gsGenericDataSource(null);
            oLineasParte.setConnectionId(ConnectionId);
            oLineasParte.setQuery("SELECT * FROM td_LineasParte where CodigoCaja = '" + pBasics.Normalize(pCajaParte) + "' and CodigoParte = " + pCodigoParte + " order by Linea");
            oLineasParte.ActivateDataConnection(Boolean.valueOf(false));

            gsGenericDataSource oPagosParte = new gsGenericDataSource(null);
            oPagosParte.setConnectionId(ConnectionId);
            oPagosParte.setQuery("SELECT * FROM td_MediosParte where CodigoCaja = '" + pBasics.Normalize(pCajaParte) + "' and CodigoParte = " + pCodigoParte + " order by Linea");
            oPagosParte.ActivateDataConnection(Boolean.valueOf(false));

            ContentValues oCabecera;

            // An empty header result returns null before any sdParte is built. The data sources
            // opened above are closed first on this path.
            if ((oCabeceraParte.GetCursor().getCursor().getCount() == 0)) {
                oCabecera = null;
            } else {
                oCabeceraParte.GetCursor().moveToFirst();
                oCabecera = pBasics.getRecord(oCabeceraParte.GetCursor().getCursor());
            }

            if (oCabecera == null) {
                oCabeceraParte.CloseDataConnection();
                oCabeceraParte.Destroy();

                oLineasParte.CloseDataConnection();
                oLineasParte.Destroy();

                oPagosParte.CloseDataConnection();
                oPagosParte.Destroy();
                return null;
            }

            sdParte oParte = new sdParte();
            // Freeze and UnFreeze bracket the whole population of the parte; every header field,
            // line and payment is set between the two calls.
            oParte.Freeze();

            oParte.GetCabecera().setCaja(oCabecera.getAsString("Caja"));
            oParte.GetCabecera().setNumParte(oCabecera.getAsInteger("Codigo"));
            oParte.GetCabecera().setFechaApertura(oCabecera.getAsString("FechaApertura"));
            oParte.GetCabecera().setFechaCierre(oCabecera.getAsString("FechaCierre"));
            oParte.GetCabecera().setUsuarioCierre(oCabecera.getAsString("UsuarioCierre"));
            oParte.GetCabecera().setEstado(oCabecera.getAsString("Estado"));

            // Rows are visited until isAfterLast; each becomes a new sdParteLinea appended through
            // AddLineaParte, so the list order follows the query's order by Linea.
            oLineasParte.GetCursor().moveToFirst();

            while (!oLineasParte.GetCursor().getCursor().isAfterLast()) {
                ContentValues oLineaRawParte = pBasics.getRecord(oLineasParte.GetCursor().getCursor());

                sdParteLinea oLineaParte = oParte.AddLineaParte();
                oLineaParte.setLinea(oLineaRawParte.getAsInteger("Linea"));
                oLineaParte.setFechaCreacion(oLineaRawParte.getAsString("FechaCreacion"));
                oLineaParte.setNombre(oLineaRawParte.getAsString("Nombre"));
                oLineaParte.setUsuarioCreacion(oLineaRawParte.getAsString("UsuarioCreacion"));
                oLineaParte.setImporteTotal(oLineaRawParte.getAsFloat("ImporteTotal"));
                oLineaParte.setTipo(oLineaRawParte.getAsString("Tipo"));
                oLineaParte.setEstado(oLineaRawParte.getAsString("Estado"));
                oLineaParte.setAnalitica(oLineaRawParte.getAsString("Analitica"));
                oLineaParte.setMedioPago(oLineaRawParte.getAsString("MedioPago"));

                oLineasParte.GetCursor().moveToNext();
            }

            // Payments get no Linea when loaded; their position in the list comes from the query's
            // order by Linea, which SaveParte rewrites as the list index on the next save.
            oPagosParte.GetCursor().moveToFirst();
            while (!oPagosParte.GetCursor().getCursor().isAfterLast()) {
                ContentValues oPagoRaw = pBasics.getRecord(oPagosParte.GetCursor().getCursor());

                sdPartePago oPagoParte = oParte.AddPagoParte();
                oPagoParte.setMedioPago(oPagoRaw.getAsString("MedioPago"));
                oPagoParte.setImporte(oPagoRaw.getAsFloat("Importe"));
                oPagoParte.setDivisa(oPagoRaw.getAsString("Divisa"));
                oPagoParte.setImporte(oPagoRaw.getAsFloat("Importe"));
                oPagoParte.setImporteDivisa(oPagoRaw.getAsFloat("ImporteDivisa"));
                oPagoParte.setEstado(oPagoRaw.getAsString("Estado"));

                oPagosParte.GetCursor().moveToNext();
            }

            // The data sources are released before FillSpecialValues, whose lookups go through
            // cTicket instead.
            oCabeceraParte.CloseDataConnection();
            oCabeceraParte.Destroy();

            oLineasParte.CloseDataConnection();
            oLineasParte.Destroy();

            oPagosParte.CloseDataConnection();
            oPagosParte.Destroy();

            FillSpecialValues(oParte);

            oParte.UnFreeze();

            return oParte;
        } catch (Exception ex) {
            cCore.ShowMessage(pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace(), cCore.context);
            return null;
        }
    }

    /**
     * Adds display data looked up through cTicket: the closing user's name and photo, each payment
     * medium's name and image, and each line's medium name. Unknown users and payment media leave
     * those fields untouched, while a line whose medium is not found gets the literal "N/A", which
     * later labels that line's per-medium subtotal on the printed parte.
     */
    private static void FillSpecialValues(sdParte pParte) {
        ContentValues oUsuario = cTicket.GetUsuarioByCodigo(pBasics.Normalize(pParte.GetCabecera().getUsuarioCierre()));
        if (oUsuario != null) {
            pParte.GetCabecera().setUsuarioCierre_Nombre(oUsuario.getAsString("Nombre"));
            pParte.GetCabecera().setUsuarioCierre_Foto(oUsuario.getAsByteArray("Imagen"));
        }

        for (sdPartePago oPago : pParte.GetPagosParte()) {
            ContentValues oMedio = cTicket.GetMedioPagoByCodigo(pBasics.Normalize(oPago.getMedioPago()));
            if (oMedio != null) {
                oPago.setMedioPago_Nombre(oMedio.getAsString("Nombre"));
                oPago.setMedioPago_Imagen(oMedio.getAsByteArray("Imagen"));
            }
        }

        for (sdParteLinea oLinea : pParte.GetLineasParte()) {
            ContentValues oMedio = cTicket.GetMedioPagoByCodigo(pBasics.Normalize(oLinea.getMedioPago()));
            if (oMedio != null)
                oLinea.setMedioPagoNombre(oMedio.getAsString("Nombre"));
            else
                oLinea.setMedioPagoNombre("N/A");
        }

    }

    /**
     * Connection used by every parte, line, payment and charge query in this class; it defaults to
     * "main" and is switched by CreateDatabaseConnections. The company lookups in the print
     * methods always use "main" instead.
     */
    public static String ConnectionId = "main";

    /**
     * Returns the highest stored Codigo for the caja plus one, as a Float. With no partes for that
     * caja the result is 1; with a highest number of 41 the result is 42.
     */
    public static Float NextParte(String pCaja) {
        gsGenericDataSource oParte = new gsGenericDataSource(null);
        oParte.setConnectionId(ConnectionId);
        oParte.setQuery("SELECT max(Codigo) FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(pCaja) + "'");
        oParte.ActivateDataConnection(Boolean.valueOf(false));

        Float fReturn = Float.valueOf(0);
        // The null check covers the aggregate row that max returns when the caja has no parte,
        // which leaves the starting value 0 and therefore a result of 1.
        if (oParte.GetCursor().getCursor().getCount() > 0) {
            oParte.GetCursor().moveToFirst();
            if (!oParte.GetCursor().getCursor().isNull(0))
                fReturn = oParte.GetCursor().getCursor().getFloat(0);
        }

        fReturn = Float.valueOf(fReturn.floatValue() + 1);

        oParte.CloseDataConnection();
        oParte.Destroy();

        return fReturn;
    }

    /**
     * Uses the printer language from cCore; pTicketType and pCiego are passed along unchanged.
     */
    public static void PrintParte(sdParte pParte, int pTicketType /*pendiente - no se implementa*/, boolean pCiego) throws IOException {
        PrintParte(pParte, pTicketType, cCore.LanguageIdPrinter, pCiego);
    }

    /**
     * Builds a ParteData receipt from a parte and sends it to a printer. Company details come from
     * the first t0_Empresa row; sales, tips, fees and cash discounts come from payments in state T
     * or F; income and outgoing entries come from lines in state A; and for a header in state A
     * the counted amounts (arqueo) come from payments in state A and are compared with the
     * expected cash total. A header in state P first gets payments computed from unassigned
     * charges.
     */
    public static void PrintParte(sdParte pParte, int pTicketType /*pendiente - no se implementa*/, int pLanguageId, boolean pCiego) throws IOException {
        gsGenericDataSource oSDS = new gsGenericDataSource(null);
        oSDS.setConnectionId("main");
        oSDS.setQuery("SELECT * from t0_Empresa");
        oSDS.ActivateDataConnection();

        // An empty company table leaves oCursor null, and then the company header, logo, parte
        // number and dates are all skipped instead of failing.
        Cursor oCursor = oSDS.GetCursor().getCursor();
        if (oCursor.getCount() > 0)
            oCursor.moveToFirst();
        else
            oCursor = null;

        TemplateManager oTemplateManager = new TemplateManager();
        oTemplateManager.PrintLanguage = pLanguageId;

        // Without a configured printer device the generic InternationalChars.xml character table
        // is used; a device supplies its own table path and also steers constructPath when it
        // picks where Parte.xml is loaded from.
        gsDevicePRT oDevice = dDevices.LoadDevicePRT();

        if (oDevice == null)
            oTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
            oTemplateManager.Init(cCore.context.getAssets().open(oDevice.Get_Command_Characters()));

        oTemplateManager.DevicePRT = oDevice;

        oTemplateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(oDevice, "Parte.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

        ParteData oReceipt = new ParteData();
        oReceipt.BetType = "multiple";

        if (oCursor != null) {
            //set logotipo

            if (cTicket.getPRINTERINITIALIZED(oDevice) == false) {
                // The logo bitmap is only sent while the printer is not yet marked initialized;
                // once setPRINTERINITIALIZED(true) has run after a print, later receipts skip
                // reloading it.
                oReceipt.Logotipo = oCursor.getBlob(oCursor.getColumnIndex("Imagen"));
                oReceipt.cargar_logotipo = "Yes";
            } else {
                oReceipt.Logotipo = null;
                oReceipt.cargar_logotipo = "No";
            }

            //the device may disable printing of the logotipo
            if (oDevice != null)
                if (oDevice.Get_Command_PrintLogotipo() == false) {
                    // A device that disables logo printing overrides the previous choice, even on
                    // the first print after start-up.
                    oReceipt.Logotipo = null;
                    oReceipt.cargar_logotipo = "No";
                }

            // With UsaCabeceraLibre equal to "S" the header is the free text of CabeceraLibre
            // split into lines by StringToArrayList; otherwise the fiscal name, address and
            // contact columns are used. The paired Yes/No flags let the template show exactly one
            // of the two layouts.
            if (pBasics.isEquals(oCursor.getString(oCursor.getColumnIndex("UsaCabeceraLibre")), "S")) {
                oReceipt.ISCABECERALIBRE = "Yes";
                oReceipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> oCabecera = pBasics.StringToArrayList(oCursor.getString(oCursor.getColumnIndex("CabeceraLibre")));

                for (String s : oCabecera) {
                    oReceipt.AddCabecera(s);
                }
            }
            else {
                oReceipt.ISCABECERALIBRE = "No";
                oReceipt.ISNOTCABECERALIBRE = "Yes";

                oReceipt.NombreFiscal = oCursor.getString(oCursor.getColumnIndex("NombreFiscal"));
                oReceipt.NombreEmpresa = oCursor.getString(oCursor.getColumnIndex("NombreComercial"));
                oReceipt.Direccion = oCursor.getString(oCursor.getColumnIndex("Direccion"));
                oReceipt.Poblacion = oCursor.getString(oCursor.getColumnIndex("Poblacion"));
                oReceipt.CPostal = oCursor.getString(oCursor.getColumnIndex("CPostal"));
                oReceipt.Provincia = oCursor.getString(oCursor.getColumnIndex("Provincia"));
                oReceipt.Telefono = oCursor.getString(oCursor.getColumnIndex("Telefono"));
                oReceipt.Fax = oCursor.getString(oCursor.getColumnIndex("Fax"));
                oReceipt.Email = oCursor.getString(oCursor.getColumnIndex("Email"));

                // The NIF line appears only when the region enables it, prefixed with the
                // translated "NIF:" label; otherwise it is an empty string.
                if (gsRegionData.GetConfigBoolean("NIF") == true)
                    oReceipt.NIF = cCore.getMasterLanguageString("NIF:", pLanguageId) + " " + oCursor.getString(oCursor.getColumnIndex("NIF"));
                else
                    oReceipt.NIF = "";
            }

            // The parte number reads as the caja code, a slash and the number formatted by
            // cCore.dFormat, so caja 01 with number 42 prints as 01/ followed by dFormat's
            // rendering of 42.
            oReceipt.NumParte = pParte.GetCabecera().getCaja() + "/" + cCore.dFormat.format(pParte.GetCabecera().getNumParte().doubleValue());

            // A missing or unparsable opening date falls back to the current date and time, so an
            // odd stored value does not stop the print.
            try {
                oReceipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(pParte.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                oReceipt.Fecha = pBasics.getStringFromDate(new Date());
            }
            try {
                oReceipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(pParte.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                oReceipt.Hora = pBasics.getStringFromTime(new Date());

            }

            // Closing date and time are printed only for a header in state A, with the same
            // fallback to the current moment.
            if (pBasics.isEquals(pParte.GetCabecera().getEstado(), "A")) {
                oReceipt.imprimir_fecha_cierre = "Yes";
                try {
                    oReceipt.FechaCierre = pBasics.getStringFromDate(pBasics.getDateFromField(pParte.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    oReceipt.FechaCierre = pBasics.getStringFromDate(new Date());

                }
                try {
                    oReceipt.HoraCierre = pBasics.getStringFromTime(pBasics.getDateFromField(pParte.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    oReceipt.HoraCierre = pBasics.getStringFromTime(new Date());
                }
            } else
                oReceipt.imprimir_fecha_cierre = "No";
        }

        //fill parts
        if (pBasics.isEquals(pParte.GetCabecera().getEstado(), "P")){
            // For state P the payment list is filled from open charges before any totals are
            // built; FillParteParaCerrar does nothing when the parte already has payments.
            FillParteParaCerrar(pParte);
        }

        // Totals and the tips, fees and discount flags are reset before the payment loop; the
        // three amount fields are only added to, so they start from whatever a new ParteData
        // holds.
        oReceipt.total_ventas = Float.valueOf(0);

        oReceipt.ISTIPSENTERED = "No";
        oReceipt.ISTIPSNOTENTERED = "Yes";

        oReceipt.ISFEESENTERED = "No";
        oReceipt.ISFEESNOTENTERED = "Yes";

        oReceipt.ISCASHDISCOUNTSENTERED = "No";
        oReceipt.ISCASHDISCOUNTSNOTENTERED = "Yes";

        for (sdPartePago oPago : pParte.GetPagosParte()) {

            // Only payments in state T or F count toward the expected totals. The medium type from
            // cTicket routes each one: D adds to cash discounts, F to fees, P to tips, and any
            // other type becomes a sales entry added to total_ventas. For D and F each payment
            // overwrites the name, so the last one's medium name is shown.
            if (pBasics.isEquals(oPago.getEstado(), "T") || pBasics.isEquals(oPago.getEstado(), "F")) {
                String sTipoMedio = cTicket.getTipoMedio(oPago.getMedioPago());
                switch (sTipoMedio) {
                    case "D":
                        oReceipt.ISCASHDISCOUNTSENTERED = "Yes";
                        oReceipt.ISCASHDISCOUNTSNOTENTERED = "No";
                        oReceipt.cashdiscounts_amount = oReceipt.cashdiscounts_amount + oPago.getImporte();
                        oReceipt.cashdiscounts_name = cTicket.GetNombreMedioPagoByCodigo(oPago.getMedioPago());
                        break;
                    case "F":
                        oReceipt.ISFEESENTERED = "Yes";
                        oReceipt.ISFEESNOTENTERED = "No";
                        oReceipt.fees_amount = oReceipt.fees_amount + oPago.getImporte();
                        oReceipt.fees_name = cTicket.GetNombreMedioPagoByCodigo(oPago.getMedioPago());
                        break;
                    case "P":
                        oReceipt.ISTIPSENTERED = "Yes";
                        oReceipt.ISTIPSNOTENTERED = "No";
                        oReceipt.tips_amount = oReceipt.tips_amount + oPago.getImporte();
                        break;

                    default:
                        ParteData.ParteEntData oTicketEntData = oReceipt.new ParteEntData();
                        oTicketEntData.medio_pago = oPago.getMedioPago_Nombre();
                        oTicketEntData.importe = oPago.getImporte();
                        oReceipt.AddVentas(oTicketEntData);
                        oReceipt.total_ventas = oReceipt.total_ventas + oPago.getImporte();
                        break;
                }
            }
        }

        // Lines in state A are listed and summed into total_ingresos_pagos: type P (Pago) is shown
        // and added as a negative amount, type I (Ingreso) as a positive one. A line of any other
        // type is still listed, with no type or amount set here.
        oReceipt.total_ingresos_pagos = Float.valueOf(0);

        if (pParte.GetLineasParte().size() > 0) {
            oReceipt.imprimir_lineas = "Yes";

            for (sdParteLinea oLinea : pParte.GetLineasParte()) {
                if (pBasics.isEquals(oLinea.getEstado(), "A")) {
                    ParteData.ParteLinData oLinData = oReceipt.new ParteLinData();
                    oLinData.nombre = oLinea.getNombre();

                    if (pBasics.isEquals(oLinea.getTipo(), "P")) {
                        oLinData.tipo = "Pago";
                        oLinData.importe = -oLinea.getImporteTotal();
                        oLinData.imprimir_cliente = "No";
                        oLinData.cliente = null;

                        oReceipt.total_ingresos_pagos = oReceipt.total_ingresos_pagos - oLinea.getImporteTotal();
                    }

                    if (pBasics.isEquals(oLinea.getTipo(), "I")) {
                        oLinData.tipo = "Ingreso";
                        oLinData.importe = oLinea.getImporteTotal();
                        oLinData.imprimir_cliente = "No";
                        oLinData.cliente = null;

                        // An Ingreso line whose Analitica holds a client code prints that client's
                        // name when cTicket finds the client; otherwise the client stays hidden.
                        if (pBasics.isNotNullAndEmpty(oLinea.getAnalitica())) {
                            ContentValues oCliente = cTicket.GetClienteByCodigo(pBasics.Normalize(oLinea.getAnalitica()));

                            if (oCliente != null){
                                oLinData.imprimir_cliente = "Yes";
                                oLinData.cliente = oCliente.getAsString("Nombre");
                            }
                        }

                        oReceipt.total_ingresos_pagos = oReceipt.total_ingresos_pagos + oLinea.getImporteTotal();
                    }

                    oReceipt.AddLineas(oLinData);
                }
            }

            // This second pass builds one subtotal per payment-medium code over every line,
            // whatever its state, reusing an existing entry found by GetParteDataPorMedio. An
            // Ingreso of 20 and a Pago of 5 on the same medium give one entry of 15; lines of
            // other types create an entry of 0.
            for (sdParteLinea oLinea : pParte.GetLineasParte()) {
                ParteData.ParteEntDataPorMedio oMedio = GetParteDataPorMedio(oReceipt, oLinea.getMedioPago());
                if (oMedio == null) {
                    oMedio = oReceipt.new ParteEntDataPorMedio();
                    oMedio.codigo_medio_pago = oLinea.getMedioPago();
                    oMedio.medio_pago = oLinea.getMedioPagoNombre();
                    oMedio.importe = 0.0F;
                    oReceipt.AddLineasPorMedio(oMedio);
                }

                // Pago lines subtract and Ingreso lines add, matching the signs used for
                // total_ingresos_pagos above.
                if (pBasics.isEquals(oLinea.getTipo(), "P"))
                    oMedio.importe = oMedio.importe - oLinea.getImporteTotal();
                if (pBasics.isEquals(oLinea.getTipo(), "I"))
                    oMedio.importe = oMedio.importe + oLinea.getImporteTotal();
            }

        } else
            oReceipt.imprimir_lineas = "No";


        // Region-specific extra parameters are added to the receipt after the line totals and
        // before the cash total.
        FillParteWithLocalData(oReceipt);

        // Expected cash is sales plus net income and outgoings; sales of 100, an Ingreso of 20 and
        // a Pago of 5 give total_caja 115.
        oReceipt.total_caja = oReceipt.total_ventas + oReceipt.total_ingresos_pagos;
        //fill arqueos

        oReceipt.total_arqueo = Float.valueOf(0);

        // The arqueo section exists only for a header in state A. Payments in state A are grouped
        // by medium name, not code, either adding to a matching Arqueos entry or creating a new
        // one, and each counted amount also goes into total_arqueo.
        if (pBasics.isEquals(pParte.GetCabecera().getEstado(), "A")) {
            oReceipt.imprimir_arqueo = "Yes";

            for (sdPartePago oPago : pParte.GetPagosParte()) {
                if (pBasics.isEquals(oPago.getEstado(), "A")) {
                    boolean bFound = false;
                    if (oReceipt.Arqueos != null) {
                        for (ParteData.ParteEntData oEntData : oReceipt.Arqueos) {

                            if (pBasics.isEquals(oEntData.medio_pago, oPago.getMedioPago_Nombre())) {
                                bFound = true;
                                oEntData.importe = oEntData.importe + oPago.getImporte();

                                oReceipt.total_arqueo = oReceipt.total_arqueo + oPago.getImporte();
                            }
                        }
                    }

                    if (!bFound) {
                        ParteData.ParteEntData oEntPago = oReceipt.new ParteEntData();
                        oEntPago.medio_pago = oPago.getMedioPago_Nombre();
                        oEntPago.importe = oPago.getImporte();
                        oReceipt.AddArqueos(oEntPago);

                        oReceipt.total_arqueo = oReceipt.total_arqueo + oPago.getImporte();
                    }
                }
            }
        } else
            oReceipt.imprimir_arqueo = "No";

        if (pCiego == false) {
            oReceipt.ISNOTCIEGO = "No";
        } else {
            oReceipt.ISNOTCIEGO = "Yes";
        }

        // The difference is counted minus expected: with total_caja 115 and total_arqueo 110 it is
        // -5 and selects the deficit text, while 120 counted gives +5 and the surplus text. Only
        // an exact float 0 selects the balanced text; all three are translated for pLanguageId.
        oReceipt.total_resultado_arqueo = oReceipt.total_arqueo - oReceipt.total_caja;

        if (oReceipt.total_resultado_arqueo.floatValue() == 0.0F)
            oReceipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Caja Cuadrada", pLanguageId);
        else if (oReceipt.total_resultado_arqueo > Float.valueOf(0))
            oReceipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Super\u00e1vit de Caja", pLanguageId);
        else
            oReceipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Déficit de Caja", pLanguageId);

        // With a non-local connection and no local device the receipt goes to rParte's print task
        // and nothing prints here, leaving the printer-initialized flag unchanged. Otherwise a
        // local device, when present, prints it directly.
        if ((cCore.ConnectionKind != cCore.ConnectionKindEnum.local) && (oDevice == null)) {
            rParte.cCommPrintParteData oParam = new rParte.cCommPrintParteData();
            oParam.RECEIPT = oReceipt;

            rParte.cCommPrintParte oThread = new rParte.cCommPrintParte();
            oThread.execute(oParam);
        } else {
            if (oDevice != null) {
                // The device's header and footer logo settings become paired Yes/No flags so the
                // template can choose either branch.
                if (oDevice.getPrintCabecera())
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }
                else
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (oDevice.getPrintPie())
                    {
                        oReceipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                        oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                    }
                    else {
                        oReceipt.MUSTPRINTLOGOTIPOPIE = "No";
                        oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                    }

                // The printer engine opens the device's resolved port at the baud rate mapped from
                // its speed setting and renders the Parte template with the receipt data.
                CustomPrinterEngine oCustomPrinterEngine = new CustomPrinterEngine(oDevice.getResolvedPort(), pBasics.BaudFromEnum(oDevice.getPortSpeed()), oDevice);
                oCustomPrinterEngine.setDataToPrint(oReceipt);
                oCustomPrinterEngine.Print(oTemplateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());


                // Under the Belgian fiscal engine the same receipt is also rendered through the
                // view template engine, and the text of the created items goes to the raw log via
                // GetTextFromCreatedItems. Errors in that rendering are only printed as a stack
                // trace and do not stop the method.
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                    com.zenvatix.siobase.components.viewlib.TemplateManager oViewTemplateManager = new com.zenvatix.siobase.components.viewlib.TemplateManager();

                    oViewTemplateManager.PrintLanguage = cCore.LanguageIdPrinter;

                    int iNumRegla = 3;
                    double dDiff = pBasics.getScreenInches((Activity) psCommon.context) - iNumRegla;
                    if (dDiff < 0)
                        dDiff = 0;

                    // Scale the font size by the inches of screen
                    float fMinimalMultiplier = 1;
                    float fIncrementalFactor = (float) 0.0667;
                    float fMultiplier = (float) (fMinimalMultiplier + (dDiff * fIncrementalFactor));
                    oViewTemplateManager.sizeCompress = 7.9f * fMultiplier;
                    oViewTemplateManager.sizeNormal = 12 * fMultiplier;
                    oViewTemplateManager.sizeCompress = SIZECOMPRESS;
                    oViewTemplateManager.sizeNormal = SIZENORMAL;

                    gsDevicePRT oDevice2 = dDevices.LoadDevicePRT();

                    if (oDevice2 == null)
                        oViewTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        oViewTemplateManager.Init(cCore.context.getAssets().open(oDevice2.Get_Command_Characters()));
                    oViewTemplateManager.DevicePRT = oDevice2;

                    // A region prefix, when present, becomes a subfolder under xml/, so prefix R1
                    // gives xml/R1/Parte.xml; without a prefix the path is xml/Parte.xml.
                    String sFolderXml = cTicket.getRegionPrefixForPrinting();
                    if (pBasics.isNotNullAndEmpty(sFolderXml))
                        sFolderXml = sFolderXml + "/";

                    oViewTemplateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + sFolderXml + "Parte.xml"), "ES", "PruebaReceipt", "xml/" + "Parte.xml");

                    CustomViewEngine oCustomViewEngine = new CustomViewEngine();
                    oCustomViewEngine.setDataToPrint(oReceipt);
                    try {
                        ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> oItems = oCustomViewEngine.Print(oViewTemplateManager, "ES", "PruebaReceipt");
                        pLogger.AddRawEntry(GetTextFromCreatedItems(oItems));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Marking the printer as initialized makes later receipts skip the logo upload; this
            // runs on the local path even when no device is configured.
            cTicket.setPRINTERINITIALIZED(true);

        }

        // The company data source stays open until here because oCursor reads from it throughout
        // the method.
        oSDS.CloseDataConnection();
        oSDS.Destroy();
    }

    /**
     * Collects, in order, the text of every created view item that has a text view whose text is
     * not the literal string "null"; items without a text view are skipped, and an empty input
     * gives an empty list.
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> pList){
        ArrayList<String> oReturn = new ArrayList<String>();

        for(com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem oItem : pList){
            // The comparison with "null" drops texts that were rendered from null values.
            if ((oItem._AccessText!=null) && (!pBasics.isEquals(oItem._AccessText.getText(),"null"))){
                oReturn.add(oItem._AccessText.getText());
            }
        }

        return oReturn;
    }

    /**
     * Prints prebuilt parte data with the printer language from cCore.
     */
    public static void PrintParte(ParteData pParteData) throws IOException {
        PrintParte(pParteData, cCore.LanguageIdPrinter, true);
    }

    /**
     * Prints a ParteData built elsewhere, or an empty one when null is passed, modifying the
     * caller's object in place. Only the company header, logo flags, region extras and reset tips
     * and fees flags are filled here; totals, lines and arqueo must already be in pParteData.
     * Delivery follows the same remote, device and Belgian view paths as the sdParte variant.
     */
    public static void PrintParte(ParteData pParteData, int pLanguageId, boolean pCiego) throws IOException {
        gsGenericDataSource oSDS = new gsGenericDataSource(null);
        oSDS.setConnectionId("main");
        oSDS.setQuery("SELECT * from t0_Empresa");
        oSDS.ActivateDataConnection();

        Cursor oCursor = oSDS.GetCursor().getCursor();
        if (oCursor.getCount() > 0)
            oCursor.moveToFirst();
        else
            oCursor = null;

        TemplateManager oTemplateManager = new TemplateManager();
        oTemplateManager.PrintLanguage = pLanguageId;

        gsDevicePRT oDevice = dDevices.LoadDevicePRT();

        if (oDevice == null)
            oTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
            oTemplateManager.Init(cCore.context.getAssets().open(oDevice.Get_Command_Characters()));

        oTemplateManager.DevicePRT = oDevice;

        oTemplateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(oDevice, "Parte.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

        ParteData oReceipt;
        // Passing null still prints a parte with the company header but no totals or lines.
        if (pParteData == null)
            oReceipt = new ParteData();
        else
            oReceipt = pParteData;

        oReceipt.BetType = "multiple";

        if (oCursor != null) {
            //set logotipo

            if (cTicket.getPRINTERINITIALIZED(oDevice) == false) {
                oReceipt.Logotipo = oCursor.getBlob(oCursor.getColumnIndex("Imagen"));
                oReceipt.cargar_logotipo = "Yes";
            } else {
                oReceipt.Logotipo = null;
                oReceipt.cargar_logotipo = "No";
            }

            //the device may disable printing of the logotipo
            if (oDevice != null)
                if (oDevice.Get_Command_PrintLogotipo() == false) {
                    oReceipt.Logotipo = null;
                    oReceipt.cargar_logotipo = "No";
                }

            if (pBasics.isEquals(oCursor.getString(oCursor.getColumnIndex("UsaCabeceraLibre")), "S")) {
                oReceipt.ISCABECERALIBRE = "Yes";
                oReceipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> oCabecera = pBasics.StringToArrayList(oCursor.getString(oCursor.getColumnIndex("CabeceraLibre")));

                for (String s : oCabecera) {
                    oReceipt.AddCabecera(s);
                }
            }
            else {
                oReceipt.ISCABECERALIBRE = "No";
                oReceipt.ISNOTCABECERALIBRE = "Yes";

                oReceipt.NombreFiscal = oCursor.getString(oCursor.getColumnIndex("NombreFiscal"));
                oReceipt.NombreEmpresa = oCursor.getString(oCursor.getColumnIndex("NombreComercial"));
                oReceipt.Direccion = oCursor.getString(oCursor.getColumnIndex("Direccion"));
                oReceipt.Poblacion = oCursor.getString(oCursor.getColumnIndex("Poblacion"));
                oReceipt.CPostal = oCursor.getString(oCursor.getColumnIndex("CPostal"));
                oReceipt.Provincia = oCursor.getString(oCursor.getColumnIndex("Provincia"));
                oReceipt.Telefono = oCursor.getString(oCursor.getColumnIndex("Telefono"));
                oReceipt.Email = oCursor.getString(oCursor.getColumnIndex("Email"));
                oReceipt.Fax = oCursor.getString(oCursor.getColumnIndex("Fax"));
                if (gsRegionData.GetConfigBoolean("NIF") == true)
                    oReceipt.NIF = cCore.getMasterLanguageString("NIF:", pLanguageId) + " " + oCursor.getString(oCursor.getColumnIndex("NIF"));
                else
                    oReceipt.NIF = "";
            }
        }

        // Region extras are added before the device or remote path takes the data.
        FillParteWithLocalData(oReceipt);

        oReceipt.ISTIPSENTERED = "No";
        oReceipt.ISTIPSNOTENTERED = "Yes";

        oReceipt.ISFEESENTERED = "No";
        oReceipt.ISFEESNOTENTERED = "Yes";

        //Imprime el ticket

        if ((cCore.ConnectionKind != cCore.ConnectionKindEnum.local) && (oDevice == null)) {
            // Remote connections without a local device hand the receipt to rParte's parte print
            // task.
            rParte.cCommPrintParteData oParam = new rParte.cCommPrintParteData();
            oParam.RECEIPT = oReceipt;

            rParte.cCommPrintParte oThread = new rParte.cCommPrintParte();
            oThread.execute(oParam);
        } else {
            if (oDevice != null) {
                if (oDevice.getPrintCabecera())
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }
                else
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (oDevice.getPrintPie())
                {
                    oReceipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }
                else {
                    oReceipt.MUSTPRINTLOGOTIPOPIE = "No";
                    oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                // The device print uses the template loaded above, with the character table chosen
                // for the same device.
                CustomPrinterEngine oCustomPrinterEngine = new CustomPrinterEngine(oDevice.getResolvedPort(), pBasics.BaudFromEnum(oDevice.getPortSpeed()), oDevice);
                oCustomPrinterEngine.setDataToPrint(oReceipt);
                oCustomPrinterEngine.Print(oTemplateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());

                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                    com.zenvatix.siobase.components.viewlib.TemplateManager oViewTemplateManager = new com.zenvatix.siobase.components.viewlib.TemplateManager();

                    oViewTemplateManager.PrintLanguage = cCore.LanguageIdPrinter;

                    int iNumRegla = 3;
                    double dDiff = pBasics.getScreenInches((Activity) psCommon.context) - iNumRegla;
                    if (dDiff < 0)
                        dDiff = 0;

                    // Scale the font size by the inches of screen
                    float fMinimalMultiplier = 1;
                    float fIncrementalFactor = (float) 0.0667;
                    float fMultiplier = (float) (fMinimalMultiplier + (dDiff * fIncrementalFactor));
                    oViewTemplateManager.sizeCompress = 7.9f * fMultiplier;
                    oViewTemplateManager.sizeNormal = 12 * fMultiplier;
                    oViewTemplateManager.sizeCompress = SIZECOMPRESS;
                    oViewTemplateManager.sizeNormal = SIZENORMAL;

                    gsDevicePRT oDevice2 = dDevices.LoadDevicePRT();

                    if (oDevice2 == null)
                        oViewTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        oViewTemplateManager.Init(cCore.context.getAssets().open(oDevice2.Get_Command_Characters()));
                    oViewTemplateManager.DevicePRT = oDevice2;

                    String sFolderXml = cTicket.getRegionPrefixForPrinting();
                    if (pBasics.isNotNullAndEmpty(sFolderXml))
                        sFolderXml = sFolderXml + "/";

                    oViewTemplateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + sFolderXml + "Parte.xml"), "ES", "PruebaReceipt", "xml/" + "Parte.xml");

                    CustomViewEngine oCustomViewEngine = new CustomViewEngine();
                    oCustomViewEngine.setDataToPrint(oReceipt);
                    try {
                        ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> oItems = oCustomViewEngine.Print(oViewTemplateManager, "ES", "PruebaReceipt");
                        pLogger.AddRawEntry(GetTextFromCreatedItems(oItems));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            cTicket.setPRINTERINITIALIZED(true);

        }

        oSDS.CloseDataConnection();
        oSDS.Destroy();
    }

    /**
     * Preview with the printer language from cCore.
     */
    public static ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewParte(sdParte pParte, int TicketType /*pendiente - no se implementa*/) throws Exception {
        return PreviewParte(pParte, TicketType, cCore.LanguageIdPrinter);
    }

    /**
     * Builds the same receipt as PrintParte from an sdParte but renders it to view items for
     * display instead of printing, returning the created items. Differences: the logo is loaded
     * only with the fiscal header and regardless of printer state, fonts use the fixed
     * SIZECOMPRESS and SIZENORMAL, and the header and footer logo flags are always No.
     */
    public static ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewParte(sdParte pParte, int TicketType /*pendiente - no se implementa*/, int pLanguage) throws Exception {
        gsGenericDataSource oSDS = new gsGenericDataSource(null);
        oSDS.setConnectionId("main");
        oSDS.setQuery("SELECT * from t0_Empresa");
        oSDS.ActivateDataConnection();

        Cursor oCursor = oSDS.GetCursor().getCursor();
        if (oCursor.getCount() > 0)
            oCursor.moveToFirst();
        else
            oCursor = null;

        com.zenvatix.siobase.components.viewlib.TemplateManager oTemplateManager = new com.zenvatix.siobase.components.viewlib.TemplateManager();

        gsDevicePRT oDevice = dDevices.LoadDevicePRT();

        if (oDevice == null)
            oTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
            oTemplateManager.Init(cCore.context.getAssets().open(oDevice.Get_Command_Characters()));

        // The same constructed path is used both to open the template and as its identifier in
        // LoadTemplate.
        String sPathXml = gsDevicePRT.constructPath(oDevice, "Parte.xml", cTicket.getRegionPrefixForPrinting());

        //set the size of the characters
        oTemplateManager.sizeCompress = SIZECOMPRESS;
        oTemplateManager.sizeNormal = SIZENORMAL;

        oTemplateManager.PrintLanguage = pLanguage;
        oTemplateManager.DevicePRT = oDevice;

        oTemplateManager.LoadTemplate(cCore.context.getAssets().open(sPathXml), "ES", "PruebaReceipt", sPathXml);


        ParteData oReceipt = new ParteData();
        oReceipt.BetType = "multiple";

        if (oCursor != null) {
            if (pBasics.isEquals(oCursor.getString(oCursor.getColumnIndex("UsaCabeceraLibre")), "S")) {
                oReceipt.ISCABECERALIBRE = "Yes";
                oReceipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> oCabecera = pBasics.StringToArrayList(oCursor.getString(oCursor.getColumnIndex("CabeceraLibre")));

                for (String s : oCabecera) {
                    oReceipt.AddCabecera(s);
                }
            }
            else {
                oReceipt.ISCABECERALIBRE = "No";
                oReceipt.ISNOTCABECERALIBRE = "Yes";

                // Unlike PrintParte, the logo is taken only in the non-free-header layout and does
                // not depend on whether the printer was initialized.
                oReceipt.Logotipo = oCursor.getBlob(oCursor.getColumnIndex("Imagen"));
                oReceipt.cargar_logotipo = "Yes";

                oReceipt.NombreFiscal = oCursor.getString(oCursor.getColumnIndex("NombreFiscal"));
                oReceipt.NombreEmpresa = oCursor.getString(oCursor.getColumnIndex("NombreComercial"));
                oReceipt.Direccion = oCursor.getString(oCursor.getColumnIndex("Direccion"));
                oReceipt.Poblacion = oCursor.getString(oCursor.getColumnIndex("Poblacion"));
                oReceipt.CPostal = oCursor.getString(oCursor.getColumnIndex("CPostal"));
                oReceipt.Provincia = oCursor.getString(oCursor.getColumnIndex("Provincia"));
                oReceipt.Telefono = oCursor.getString(oCursor.getColumnIndex("Telefono"));
                oReceipt.Fax = oCursor.getString(oCursor.getColumnIndex("Fax"));
                oReceipt.Email = oCursor.getString(oCursor.getColumnIndex("Email"));

                if (gsRegionData.GetConfigBoolean("NIF") == true)
                    oReceipt.NIF = cCore.getMasterLanguageString("NIF:", pLanguage) + " " + oCursor.getString(oCursor.getColumnIndex("NIF"));
                else
                    oReceipt.NIF = "";

            }

            // Number and date fields are built exactly as in PrintParte, including the fallback to
            // the current moment.
            oReceipt.NumParte = pParte.GetCabecera().getCaja() + "/" + cCore.dFormat.format(pParte.GetCabecera().getNumParte().doubleValue());

            try {
                oReceipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(pParte.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                oReceipt.Fecha = pBasics.getStringFromDate(new Date());
            }
            try {
                oReceipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(pParte.GetCabecera().getFechaApertura()));
            } catch (Exception ex) {
                oReceipt.Hora = pBasics.getStringFromTime(new Date());

            }

            if (pBasics.isEquals(pParte.GetCabecera().getEstado(), "A")) {
                oReceipt.imprimir_fecha_cierre = "Yes";
                try {
                    oReceipt.FechaCierre = pBasics.getStringFromDate(pBasics.getDateFromField(pParte.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    oReceipt.FechaCierre = pBasics.getStringFromDate(new Date());

                }
                try {
                    oReceipt.HoraCierre = pBasics.getStringFromTime(pBasics.getDateFromField(pParte.GetCabecera().getFechaCierre()));
                } catch (Exception ex) {
                    oReceipt.HoraCierre = pBasics.getStringFromTime(new Date());
                }
            } else
                oReceipt.imprimir_fecha_cierre = "No";
        }

        //fill parts
        if (pBasics.isEquals(pParte.GetCabecera().getEstado(), "P")){
            // State P fills payments from open charges so the preview shows what closing would
            // record.
            FillParteParaCerrar(pParte);
        }

        // Here region extras are added before the totals; they set only the extra parameters, so
        // the order does not change the totals.
        FillParteWithLocalData(oReceipt);

        oReceipt.total_ventas = Float.valueOf(0);

        oReceipt.ISTIPSENTERED = "No";
        oReceipt.ISTIPSNOTENTERED = "Yes";

        oReceipt.ISFEESENTERED = "No";
        oReceipt.ISFEESNOTENTERED = "Yes";

        oReceipt.ISCASHDISCOUNTSENTERED = "No";
        oReceipt.ISCASHDISCOUNTSNOTENTERED = "Yes";

        for (sdPartePago oPago : pParte.GetPagosParte()) {

            // Same routing as PrintParte: only T and F payments count, split by medium type into
            // discounts, fees, tips or sales.
            if (pBasics.isEquals(oPago.getEstado(), "T") || pBasics.isEquals(oPago.getEstado(), "F")) {
                String sTipoMedio = cTicket.getTipoMedio(oPago.getMedioPago());
                switch (sTipoMedio) {
                    case "D":
                        oReceipt.ISCASHDISCOUNTSENTERED = "Yes";
                        oReceipt.ISCASHDISCOUNTSNOTENTERED = "No";
                        oReceipt.cashdiscounts_amount = oReceipt.cashdiscounts_amount + oPago.getImporte();
                        oReceipt.cashdiscounts_name = cTicket.GetNombreMedioPagoByCodigo(oPago.getMedioPago());
                        break;
                    case "F":
                        oReceipt.ISFEESENTERED = "Yes";
                        oReceipt.ISFEESNOTENTERED = "No";
                        oReceipt.fees_amount = oReceipt.fees_amount + oPago.getImporte();
                        oReceipt.fees_name = cTicket.GetNombreMedioPagoByCodigo(oPago.getMedioPago());
                        break;
                    case "P":
                        oReceipt.ISTIPSENTERED = "Yes";
                        oReceipt.ISTIPSNOTENTERED = "No";
                        oReceipt.tips_amount = oReceipt.tips_amount + oPago.getImporte();
                        break;

                    default:
                        ParteData.ParteEntData oTicketEntData = oReceipt.new ParteEntData();
                        oTicketEntData.medio_pago = oPago.getMedioPago_Nombre();
                        oTicketEntData.importe = oPago.getImporte();
                        oReceipt.AddVentas(oTicketEntData);
                        oReceipt.total_ventas = oReceipt.total_ventas + oPago.getImporte();
                        break;
                }
            }
        }

        oReceipt.total_ingresos_pagos = Float.valueOf(0);

        // Line listing and per-medium subtotals follow the same rules as PrintParte: state A lines
        // only for the list, every line for the subtotals.
        if (pParte.GetLineasParte().size() > 0) {
            oReceipt.imprimir_lineas = "Yes";

            for (sdParteLinea oLinea : pParte.GetLineasParte()) {
                if (pBasics.isEquals(oLinea.getEstado(), "A")) {
                    ParteData.ParteLinData oLinData = oReceipt.new ParteLinData();
                    oLinData.nombre = oLinea.getNombre();

                    if (pBasics.isEquals(oLinea.getTipo(), "P")) {
                        oLinData.tipo = "Pago";
                        oLinData.importe = -oLinea.getImporteTotal();
                        oLinData.imprimir_cliente = "No";
                        oLinData.cliente = null;

                        oReceipt.total_ingresos_pagos = oReceipt.total_ingresos_pagos - oLinea.getImporteTotal();
                    }

                    if (pBasics.isEquals(oLinea.getTipo(), "I")) {
                        oLinData.tipo = "Ingreso";
                        oLinData.importe = oLinea.getImporteTotal();
                        oLinData.imprimir_cliente = "No";
                        oLinData.cliente = null;

                        if (pBasics.isNotNullAndEmpty(oLinea.getAnalitica())) {
                            ContentValues oCliente = cTicket.GetClienteByCodigo(pBasics.Normalize(oLinea.getAnalitica()));

                            if (oCliente != null){
                                oLinData.imprimir_cliente = "Yes";
                                oLinData.cliente = oCliente.getAsString("Nombre");
                            }
                        }

                        oReceipt.total_ingresos_pagos = oReceipt.total_ingresos_pagos + oLinea.getImporteTotal();
                    }

                    oReceipt.AddLineas(oLinData);
                }
            }

            for (sdParteLinea oLinea : pParte.GetLineasParte()) {
                ParteData.ParteEntDataPorMedio oMedio = GetParteDataPorMedio(oReceipt, oLinea.getMedioPago());
                if (oMedio == null) {
                    oMedio = oReceipt.new ParteEntDataPorMedio();
                    oMedio.codigo_medio_pago = oLinea.getMedioPago();
                    oMedio.medio_pago = oLinea.getMedioPagoNombre();
                    oMedio.importe = 0.0F;
                    oReceipt.AddLineasPorMedio(oMedio);
                }

                if (pBasics.isEquals(oLinea.getTipo(), "P"))
                    oMedio.importe = oMedio.importe - oLinea.getImporteTotal();
                if (pBasics.isEquals(oLinea.getTipo(), "I"))
                    oMedio.importe = oMedio.importe + oLinea.getImporteTotal();
            }

        } else
            oReceipt.imprimir_lineas = "No";

        oReceipt.total_caja = oReceipt.total_ventas + oReceipt.total_ingresos_pagos;
        //fill arqueos

        oReceipt.total_arqueo = Float.valueOf(0);

        // Counted amounts exist only for a header in state A and are grouped by medium name.
        if (pBasics.isEquals(pParte.GetCabecera().getEstado(), "A")) {
            oReceipt.imprimir_arqueo = "Yes";

            for (sdPartePago oPago : pParte.GetPagosParte()) {
                if (pBasics.isEquals(oPago.getEstado(), "A")) {
                    boolean bFound = false;
                    if (oReceipt.Arqueos != null) {
                        for (ParteData.ParteEntData oEntData : oReceipt.Arqueos) {

                            if (pBasics.isEquals(oEntData.medio_pago, oPago.getMedioPago_Nombre())) {
                                bFound = true;
                                oEntData.importe = oEntData.importe + oPago.getImporte();

                                oReceipt.total_arqueo = oReceipt.total_arqueo + oPago.getImporte();
                            }
                        }
                    }

                    if (!bFound) {
                        ParteData.ParteEntData oEntPago = oReceipt.new ParteEntData();
                        oEntPago.medio_pago = oPago.getMedioPago_Nombre();
                        oEntPago.importe = oPago.getImporte();
                        oReceipt.AddArqueos(oEntPago);

                        oReceipt.total_arqueo = oReceipt.total_arqueo + oPago.getImporte();
                    }
                }
            }
        } else
            oReceipt.imprimir_arqueo = "No";

        // Negative means less counted than expected, positive more, exactly 0 balanced.
        oReceipt.total_resultado_arqueo = oReceipt.total_arqueo - oReceipt.total_caja;

        if (oReceipt.total_resultado_arqueo.floatValue() == 0.0F)
            oReceipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Caja Cuadrada", pLanguage);
        else if (oReceipt.total_resultado_arqueo > Float.valueOf(0))
            oReceipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Super\u00e1vit de Caja", pLanguage);
        else
            oReceipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Déficit de Caja", pLanguage);

        // Header and footer logos are switched off for the preview whatever the device settings
        // are.
        oReceipt.MUSTPRINTLOGOTIPOCABECERA = "No";
        oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";

        oReceipt.MUSTPRINTLOGOTIPOPIE = "No";
        oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

        CustomViewEngine oCustomViewEngine = new CustomViewEngine();
        oCustomViewEngine.setDataToPrint(oReceipt);
        // The created items are returned to the caller; nothing is sent to a printer.
        return oCustomViewEngine.Print(oTemplateManager, "ES", "PruebaReceipt");
    }

    /**
     * Linear search of the per-medium subtotals by payment-medium code; returns null when the list
     * has not been created yet or no entry matches, which tells the caller to add a new entry.
     */
    public static ParteData.ParteEntDataPorMedio GetParteDataPorMedio(ParteData pReceipt, String pIDMedio) {
        if (pReceipt.LineasPorMedio == null)
            return null;

        for (ParteData.ParteEntDataPorMedio oLinae : pReceipt.LineasPorMedio) {
            if (pBasics.isEquals(oLinae.codigo_medio_pago, pIDMedio))
                return oLinae;
        }

        return null;

    }

    /**
     * Computes the payments of a parte about to close from this caja's ticket charges in
     * td_CobrosTicket that are not yet assigned to any parte and not in state D. Charges are read
     * ordered by medium code, so consecutive rows with the same code are summed into one
     * sdPartePago; cash 10, cash 5 and card 20 become two payments, cash 15 and card 20.
     */
    public static void FillParteParaCerrar(sdParte pParte) {
        // The caja code comes from the CAJA/CAJA setting, falling back to "01" when unset;
        // CerrarParte and AjustaFechaInicioParte use the same rule, so all three look at the same
        // charges.
        String sCaja = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(sCaja))
            sCaja = "01";

        // nothing to do if the parte already has payments
        if (pParte.GetPagosParte().size() > 0)
            return;

        gsGenericDataSource oCobros = new gsGenericDataSource(null);
        oCobros.setConnectionId(ConnectionId);
        // The null CajaParte and CodigoParte filter selects charges that CerrarParte has not yet
        // stamped with a parte.
        oCobros.setQuery("SELECT * FROM td_CobrosTicket where CajaCobro = '" + pBasics.Normalize(sCaja) + "' and CajaParte is null and CodigoParte is null and Estado <> 'D' order by MedioPago asc");
        oCobros.ActivateDataConnection(Boolean.valueOf(false));

        String sMedioPago = "";
        sdPartePago oParteParaCerrar = new sdPartePago();
        oCobros.GetCursor().moveToFirst();
        // With no open charges the parte is left untouched and is not frozen.
        if (oCobros.GetCursor().getCursor().getCount() > 0) {
            pParte.Freeze();

            while (!oCobros.GetCursor().getCursor().isAfterLast()) {
                ContentValues oCobro = pBasics.getRecord(oCobros.GetCursor().getCursor());

                // Charges with a Vale value, with an unknown medium, or whose medium type is A or
                // V are left out of the payments.
                if (!pBasics.isNotNullAndEmpty(oCobro.getAsString("Vale"))) {
                    //check que no sea del tipo vale
                    ContentValues oMedio = cTicket.GetMedioPagoByCodigo(oCobro.getAsString("MedioPago"));

                    if ((oMedio != null) && (!pBasics.isEquals(oMedio.getAsString("Tipo"), "A")) && (!pBasics.isEquals(oMedio.getAsString("Tipo"), "V"))) {
                        // A new payment starts only when the medium code differs from the previous
                        // included charge; the ordering by MedioPago makes equal codes adjacent,
                        // even when excluded rows sit between them.
                        if (!pBasics.isEquals(oCobro.getAsString("MedioPago"), sMedioPago)) {
                            oParteParaCerrar = new sdPartePago();

                            // Types P, F and D are marked F and all others T, the two states
                            // PrintParte counts, where the medium type then routes them to tips,
                            // fees, discounts or sales.
                            if ((pBasics.isEquals(oMedio.getAsString("Tipo"), "P")) || (pBasics.isEquals(oMedio.getAsString("Tipo"), "F")) || (pBasics.isEquals(oMedio.getAsString("Tipo"), "D")))
                                oParteParaCerrar.setEstado("F");
                            else
                                oParteParaCerrar.setEstado("T");

                            oParteParaCerrar.setLinea(pParte.GetPagosParte().size()-1);
                            oParteParaCerrar.setMedioPago(oCobro.getAsString("MedioPago"));
                            oParteParaCerrar.setMedioPago_Nombre(oMedio.getAsString("Nombre"));
                            oParteParaCerrar.setMedioPago_Imagen(oMedio.getAsByteArray("Imagen"));

                            sMedioPago = oParteParaCerrar.getMedioPago();

                            pParte.AddPagoParte(oParteParaCerrar);
                        }

                        // Every included charge adds its Importe to the current payment, including
                        // the charge that just created it.
                        oParteParaCerrar.setImporte(oParteParaCerrar.getImporte() + oCobro.getAsFloat("Importe"));
                    }
                }

                oCobros.GetCursor().moveToNext();
            }

            pParte.UnFreeze();
        }

        oCobros.CloseDataConnection();
        oCobros.Destroy();
    }

    /**
     * Assigns this caja's unassigned ticket charges to the parte by writing its caja and number
     * into CajaParte and CodigoParte. Once stamped they no longer match the null filters used by
     * FillParteParaCerrar and AjustaFechaInicioParte. This update does not filter on Estado, so
     * charges in state D are assigned as well.
     */
    public static void CerrarParte(sdParte pParte) {
        String sCaja = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(sCaja))
            sCaja = "01";

        gsGenericDataSource oCobros = new gsGenericDataSource(null);
        oCobros.setConnectionId(ConnectionId);
        oCobros.ActivateDataConnection(Boolean.valueOf(false));

        ContentValues oValues = new ContentValues();
        oValues.put("CajaParte", pParte.GetCabecera().getCaja());
        oValues.put("CodigoParte", pParte.GetCabecera().getNumParte());
        oCobros.Modify("td_CobrosTicket", oValues, "CajaCobro=? and CajaParte is null and CodigoParte is null", new String[]{pBasics.Normalize(sCaja)});

        oCobros.CloseDataConnection();
        oCobros.Destroy();

    }

    /**
     * Sets the parte's opening time to the earliest of now, the first FechaCreacion among this
     * caja's unassigned charges, and the earliest FechaCreacion of the parte's lines. Dates are
     * parsed as yyyyMMddHHmmss, and values that fail to parse are ignored.
     */
    public static void AjustaFechaInicioParte(sdParte pParte) {
        Date dFechaInicioCobros = new Date();

        String sCaja = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(sCaja))
            sCaja = "01";

        gsGenericDataSource oRawData = new gsGenericDataSource(null);
        oRawData.setConnectionId(ConnectionId);
        // min returns a single row; with no matching charges its value is null, isNotNullAndEmpty
        // fails and the start stays at the current moment.
        oRawData.setQuery("SELECT min(FechaCreacion) FROM td_CobrosTicket where CajaCobro = '" + pBasics.Normalize(sCaja) + "' and CajaParte is null and CodigoParte is null order by FechaCreacion asc");
        oRawData.ActivateDataConnection(Boolean.valueOf(false));

        oRawData.GetCursor().moveToFirst();
        if (oRawData.GetCursor().getCursor().getPosition() >= 0) {
            String oRawString = oRawData.GetCursor().getCursor().getString(0);

            SimpleDateFormat oDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            if (pBasics.isNotNullAndEmpty(oRawString)) {
                Date oDate;

                try {
                    oDate = oDateTimeFormat.parse(oRawString);
                    if (oDate.compareTo(dFechaInicioCobros) < 0)
                        dFechaInicioCobros = oDate;
                } catch (ParseException ex) {
                }
            }
        }

        oRawData.CloseDataConnection();
        oRawData.Destroy();

        Date dFechaFinal = new Date();

        // Each line with a parsable creation time earlier than the running minimum becomes the new
        // minimum; with no lines the minimum stays at the current moment.
        for (sdParteLinea oLinea : pParte.GetLineasParte()) {
            SimpleDateFormat oDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

            Date oDate;

            try {
                oDate = oDateTimeFormat.parse(oLinea.getFechaCreacion());
                if (oDate.compareTo(dFechaFinal) < 0)
                    dFechaFinal = oDate;
            } catch (ParseException ex) {
            }
        }

        // The earlier candidate wins, so a line created before the first open charge moves the
        // opening back to that line's time.
        if (dFechaFinal.compareTo(dFechaInicioCobros) < 0)
            dFechaInicioCobros = dFechaFinal;

        // Only the in-memory header changes here; SaveParte has to run for the new opening time to
        // reach the table.
        pParte.GetCabecera().setFechaApertura(pBasics.getFieldFromDate(dFechaInicioCobros));
    }

    /**
     * Copy of the CLNT/IVASINO setting, "S" until CreateDatabaseConnections or
     * ReloadDatabaseConnections reads the configured value.
     */
    public static String IVAINCLUIDO = "S";

    /**
     * Prints with the printer language from cCore.
     */
    public static void PrintRecibo(ContentValues pLinea) throws IOException {
        PrintRecibo(pLinea, cCore.LanguageIdPrinter);
    }

    /**
     * Prints a receipt for a single income line given as ContentValues with the column names
     * SaveParte writes for lines (Nombre, ImporteTotal, MedioPago, Analitica), using the
     * Recibo.xml template and the same company header, logo and delivery rules as the parte
     * prints.
     */
    public static void PrintRecibo(ContentValues pLinea, int pLanguageId) throws IOException {
        gsGenericDataSource oSDS = new gsGenericDataSource(null);
        oSDS.setConnectionId("main");
        oSDS.setQuery("SELECT * from t0_Empresa");
        oSDS.ActivateDataConnection();

        Cursor oCursor = oSDS.GetCursor().getCursor();
        if (oCursor.getCount() > 0)
            oCursor.moveToFirst();
        else
            oCursor = null;

        TemplateManager oTemplateManager = new TemplateManager();
        oTemplateManager.PrintLanguage = pLanguageId;

        gsDevicePRT oDevice = dDevices.LoadDevicePRT();

        if (oDevice == null)
            oTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
            oTemplateManager.Init(cCore.context.getAssets().open(oDevice.Get_Command_Characters()));

        oTemplateManager.DevicePRT = oDevice;

        oTemplateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(oDevice, "Recibo.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

        TicketData oReceipt = new TicketData();
        oReceipt.BetType = "multiple";

        if (oCursor != null) {
            //set logotipo
            if (cTicket.getPRINTERINITIALIZED(oDevice) == false) {
                oReceipt.Logotipo = oCursor.getBlob(oCursor.getColumnIndex("Imagen"));
                oReceipt.cargar_logotipo = "Yes";
            } else {
                oReceipt.Logotipo = null;
                oReceipt.cargar_logotipo = "No";
            }

            //the device may disable printing of the logotipo
            if (oDevice != null)
                if (oDevice.Get_Command_PrintLogotipo() == false) {
                    oReceipt.Logotipo = null;
                    oReceipt.cargar_logotipo = "No";
                }

            if (pBasics.isEquals(oCursor.getString(oCursor.getColumnIndex("UsaCabeceraLibre")), "S")) {
                oReceipt.ISCABECERALIBRE = "Yes";
                oReceipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> oCabecera = pBasics.StringToArrayList(oCursor.getString(oCursor.getColumnIndex("CabeceraLibre")));

                for (String s : oCabecera) {
                    oReceipt.AddCabecera(s);
                }
            }
            else {
                oReceipt.ISCABECERALIBRE = "No";
                oReceipt.ISNOTCABECERALIBRE = "Yes";

                oReceipt.NombreFiscal = oCursor.getString(oCursor.getColumnIndex("NombreFiscal"));
                oReceipt.NombreEmpresa = oCursor.getString(oCursor.getColumnIndex("NombreComercial"));
                oReceipt.Direccion = oCursor.getString(oCursor.getColumnIndex("Direccion"));
                oReceipt.Poblacion = oCursor.getString(oCursor.getColumnIndex("Poblacion"));
                oReceipt.CPostal = oCursor.getString(oCursor.getColumnIndex("CPostal"));
                oReceipt.Provincia = oCursor.getString(oCursor.getColumnIndex("Provincia"));
                oReceipt.Telefono = oCursor.getString(oCursor.getColumnIndex("Telefono"));
                oReceipt.Fax = oCursor.getString(oCursor.getColumnIndex("Fax"));
                oReceipt.Email = oCursor.getString(oCursor.getColumnIndex("Email"));

                if (gsRegionData.GetConfigBoolean("NIF") == true)
                    oReceipt.NIF = cCore.getMasterLanguageString("NIF:", pLanguageId) + " " + oCursor.getString(oCursor.getColumnIndex("NIF"));
                else
                    oReceipt.NIF = "";
            }

            // Receipt date and time are the moment of printing, not the line's creation time.
            oReceipt.Fecha = pBasics.getStringFromDate(new Date());
            oReceipt.Hora = pBasics.getStringFromTime(new Date());
        }

        oReceipt.nombre_puesto = pLinea.getAsString("Nombre");
        oReceipt.Total = pLinea.getAsFloat("ImporteTotal");

        oReceipt.ss_puesto = "";
        // ss_puesto holds the payment medium's name, or stays empty when the line has no medium or
        // cTicket does not find it.
        String CodigoMedioPago = pLinea.getAsString("MedioPago");
        if (pBasics.isNotNullAndEmpty(CodigoMedioPago)){
            ContentValues oMedioPago = cTicket.GetMedioPagoByCodigo(CodigoMedioPago);

            if (oMedioPago != null){
                oReceipt.ss_puesto = oMedioPago.getAsString("Nombre");
            }
        }

        // When Analitica names a client the client block is printed; an unknown code still prints
        // it, with translated placeholder labels and zero-filled postal code, NIF and phone.
        if (pBasics.isNotNullAndEmpty(pLinea.getAsString("Analitica"))) {
            ContentValues oCliente = cTicket.GetClienteByCodigo(pLinea.getAsString("Analitica"));

            oReceipt.imprimir_cliente = "Yes";
            oReceipt.no_imprimir_cliente = "No";

            if (oCliente != null) {
                oReceipt.nombre_cliente = oCliente.getAsString("Nombre");
                oReceipt.direccion_cliente = oCliente.getAsString("Direccion");
                oReceipt.poblacion_cliente = oCliente.getAsString("Poblacion");
                oReceipt.cpostal_cliente = oCliente.getAsString("CPostal");
                oReceipt.provincia_cliente = oCliente.getAsString("Provincia");
                oReceipt.nif_cliente = oCliente.getAsString("NIF");
                oReceipt.nif2_cliente = oCliente.getAsString("NIF2");
                oReceipt.telefono_cliente = oCliente.getAsString("Telefono");

                // The second-NIF flags follow whether the found client has a non-empty NIF2.
                if (!pBasics.isNotNullAndEmpty(oCliente.getAsString("NIF2"))) {
                    oReceipt.is_nif2_cliente = "No";
                    oReceipt.isnot_nif2_cliente = "Yes";
                }
                else {
                    oReceipt.is_nif2_cliente = "Yes";
                    oReceipt.isnot_nif2_cliente = "No";

                }
            } else {
                oReceipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                oReceipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                oReceipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                oReceipt.cpostal_cliente = "00000";
                oReceipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                oReceipt.nif_cliente = "000000000";
                oReceipt.nif2_cliente = "";
                oReceipt.telefono_cliente = "000000000";
                oReceipt.is_nif2_cliente = "No";
                oReceipt.isnot_nif2_cliente = "Yes";
            }
        } else {
            oReceipt.imprimir_cliente = "No";
            oReceipt.no_imprimir_cliente = "Yes";
            oReceipt.is_nif2_cliente = "No";
            oReceipt.isnot_nif2_cliente = "Yes";
        }

        //Imprime el ticket

        if ((cCore.ConnectionKind != cCore.ConnectionKindEnum.local) && (oDevice == null)) {
            // Remote connections without a local device hand the receipt to rParte's receipt print
            // task.
            rParte.cCommPrintReciboData oParam = new rParte.cCommPrintReciboData();
            oParam.RECEIPT = oReceipt;

            rParte.cCommPrintRecibo oThread = new rParte.cCommPrintRecibo();
            oThread.execute(oParam);
        } else {
            if (oDevice != null) {
                if (oDevice.getPrintCabecera())
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }
                else
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (oDevice.getPrintPie())
                {
                    oReceipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }
                else {
                    oReceipt.MUSTPRINTLOGOTIPOPIE = "No";
                    oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine oCustomPrinterEngine = new CustomPrinterEngine(oDevice.getResolvedPort(), pBasics.BaudFromEnum(oDevice.getPortSpeed()), oDevice);
                oCustomPrinterEngine.setDataToPrint(oReceipt);
                oCustomPrinterEngine.Print(oTemplateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
                // After a receipt the device port is closed and disposed, which the parte print
                // paths do not do.
                oDevice.ClosePort();
                oDevice.DisposePort();
            }

            cTicket.setPRINTERINITIALIZED(true);

        }

        oSDS.CloseDataConnection();
        oSDS.Destroy();
    }

    public static void PrintReciboPago(ContentValues pLinea) throws IOException {
        PrintReciboPago(pLinea, cCore.LanguageIdPrinter);
    }

    /**
     * Same layout as PrintRecibo for an outgoing payment line: the total is negated, so
     * ImporteTotal 30 prints as -30, and Analitica is looked up as a supplier through
     * GetProveedorByCodigo, with supplier placeholders when it is not found and never a second
     * NIF.
     */
    public static void PrintReciboPago(ContentValues pLinea, int pLanguageId) throws IOException {
        gsGenericDataSource oSDS = new gsGenericDataSource(null);
        oSDS.setConnectionId("main");
        oSDS.setQuery("SELECT * from t0_Empresa");
        oSDS.ActivateDataConnection();

        Cursor oCursor = oSDS.GetCursor().getCursor();
        if (oCursor.getCount() > 0)
            oCursor.moveToFirst();
        else
            oCursor = null;

        TemplateManager oTemplateManager = new TemplateManager();
        oTemplateManager.PrintLanguage = pLanguageId;

        gsDevicePRT oDevice = dDevices.LoadDevicePRT();

        if (oDevice == null)
            oTemplateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
            oTemplateManager.Init(cCore.context.getAssets().open(oDevice.Get_Command_Characters()));

        oTemplateManager.DevicePRT = oDevice;

        oTemplateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(oDevice, "Recibo.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

        TicketData oReceipt = new TicketData();
        oReceipt.BetType = "multiple";

        if (oCursor != null) {
            //set logotipo
            if (cTicket.getPRINTERINITIALIZED(oDevice) == false) {
                oReceipt.Logotipo = oCursor.getBlob(oCursor.getColumnIndex("Imagen"));
                oReceipt.cargar_logotipo = "Yes";
            } else {
                oReceipt.Logotipo = null;
                oReceipt.cargar_logotipo = "No";
            }

            //the device may disable printing of the logotipo
            if (oDevice != null)
                if (oDevice.Get_Command_PrintLogotipo() == false) {
                    oReceipt.Logotipo = null;
                    oReceipt.cargar_logotipo = "No";
                }

            if (pBasics.isEquals(oCursor.getString(oCursor.getColumnIndex("UsaCabeceraLibre")), "S")) {
                oReceipt.ISCABECERALIBRE = "Yes";
                oReceipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> oCabecera = pBasics.StringToArrayList(oCursor.getString(oCursor.getColumnIndex("CabeceraLibre")));

                for (String s : oCabecera) {
                    oReceipt.AddCabecera(s);
                }
            }
            else {
                oReceipt.ISCABECERALIBRE = "No";
                oReceipt.ISNOTCABECERALIBRE = "Yes";

                oReceipt.NombreFiscal = oCursor.getString(oCursor.getColumnIndex("NombreFiscal"));
                oReceipt.NombreEmpresa = oCursor.getString(oCursor.getColumnIndex("NombreComercial"));
                oReceipt.Direccion = oCursor.getString(oCursor.getColumnIndex("Direccion"));
                oReceipt.Poblacion = oCursor.getString(oCursor.getColumnIndex("Poblacion"));
                oReceipt.CPostal = oCursor.getString(oCursor.getColumnIndex("CPostal"));
                oReceipt.Provincia = oCursor.getString(oCursor.getColumnIndex("Provincia"));
                oReceipt.Telefono = oCursor.getString(oCursor.getColumnIndex("Telefono"));
                oReceipt.Fax = oCursor.getString(oCursor.getColumnIndex("Fax"));
                oReceipt.Email = oCursor.getString(oCursor.getColumnIndex("Email"));

                if (gsRegionData.GetConfigBoolean("NIF") == true)
                    oReceipt.NIF = cCore.getMasterLanguageString("NIF:", pLanguageId) + " " + oCursor.getString(oCursor.getColumnIndex("NIF"));
                else
                    oReceipt.NIF = "";
            }

            oReceipt.Fecha = pBasics.getStringFromDate(new Date());
            oReceipt.Hora = pBasics.getStringFromTime(new Date());
        }

        oReceipt.nombre_puesto = pLinea.getAsString("Nombre");
        oReceipt.Total = -pLinea.getAsFloat("ImporteTotal");

        oReceipt.ss_puesto = "";
        String CodigoMedioPago = pLinea.getAsString("MedioPago");
        if (pBasics.isNotNullAndEmpty(CodigoMedioPago)) {
            ContentValues oMedioPago = cTicket.GetMedioPagoByCodigo(CodigoMedioPago);

            if (oMedioPago != null) {
                oReceipt.ss_puesto = oMedioPago.getAsString("Nombre");
            }
        }

        if (pBasics.isNotNullAndEmpty(pLinea.getAsString("Analitica"))) {
            // The supplier's fields fill the same client slots of TicketData that PrintRecibo uses
            // for clients.
            ContentValues oCliente = cTicket.GetProveedorByCodigo(pLinea.getAsString("Analitica"));

            oReceipt.imprimir_cliente = "Yes";
            oReceipt.no_imprimir_cliente = "No";

            if (oCliente != null) {
                oReceipt.nombre_cliente = oCliente.getAsString("Nombre");
                oReceipt.direccion_cliente = oCliente.getAsString("Direccion");
                oReceipt.poblacion_cliente = oCliente.getAsString("Poblacion");
                oReceipt.cpostal_cliente = oCliente.getAsString("CPostal");
                oReceipt.provincia_cliente = oCliente.getAsString("Provincia");
                oReceipt.nif_cliente = oCliente.getAsString("NIF");
                oReceipt.nif2_cliente = "";
                oReceipt.telefono_cliente = oCliente.getAsString("Telefono");
                oReceipt.is_nif2_cliente = "No";
                oReceipt.isnot_nif2_cliente = "Yes";
            } else {
                oReceipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_PROVEEDOR");
                oReceipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_PROVEEDOR");
                oReceipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_PROVEEDOR");
                oReceipt.cpostal_cliente = "00000";
                oReceipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_PROVEEDOR");
                oReceipt.nif_cliente = "000000000";
                oReceipt.nif2_cliente = "";
                oReceipt.telefono_cliente = "000000000";
                oReceipt.is_nif2_cliente = "No";
                oReceipt.isnot_nif2_cliente = "Yes";
            }
        } else {
            oReceipt.imprimir_cliente = "No";
            oReceipt.no_imprimir_cliente = "Yes";
            oReceipt.is_nif2_cliente = "No";
            oReceipt.isnot_nif2_cliente = "Yes";
        }

        //Imprime el ticket

        if ((cCore.ConnectionKind != cCore.ConnectionKindEnum.local) && (oDevice == null)) {
            rParte.cCommPrintReciboData oParam = new rParte.cCommPrintReciboData();
            oParam.RECEIPT = oReceipt;

            rParte.cCommPrintRecibo oThread = new rParte.cCommPrintRecibo();
            oThread.execute(oParam);
        } else {
            if (oDevice != null) {
                if (oDevice.getPrintCabecera())
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }
                else
                {
                    oReceipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    oReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (oDevice.getPrintPie())
                {
                    oReceipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }
                else {
                    oReceipt.MUSTPRINTLOGOTIPOPIE = "No";
                    oReceipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine oCustomPrinterEngine = new CustomPrinterEngine(oDevice.getResolvedPort(), pBasics.BaudFromEnum(oDevice.getPortSpeed()), oDevice);
                oCustomPrinterEngine.setDataToPrint(oReceipt);
                oCustomPrinterEngine.Print(oTemplateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
                // The port is released after each printed payment receipt, as in PrintRecibo.
                oDevice.ClosePort();
                oDevice.DisposePort();
            }

            cTicket.setPRINTERINITIALIZED(true);

        }

        oSDS.CloseDataConnection();
        oSDS.Destroy();
    }

    public static void PrintRecibo(TicketData pReceipt) throws IOException {
        PrintRecibo(pReceipt, cCore.LanguageIdPrinter);
    }

    /**
     * Prints a prebuilt TicketData without reading company data; the caller's object only gets the
     * header and footer logo flags. With a remote connection and no device nothing is printed, no
     * remote task is started and the printer-initialized flag is unchanged.
     */
    public static void PrintRecibo(TicketData pReceipt, int pLanguageId) throws IOException {
        TemplateManager oTemplateManager = new TemplateManager();
        oTemplateManager.PrintLanguage = pLanguageId;

        gsDevicePRT oDevice = dDevices.LoadDevicePRT();

        if (oDevice == null)
            oTemplateManager.Init(cCore.context.getAssets().open(
                    "xml/InternationalChars.xml"));
        else
            oTemplateManager.Init(cCore.context.getAssets().open(
                    oDevice.Get_Command_Characters()));

        oTemplateManager.DevicePRT = oDevice;

        oTemplateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(oDevice, "Recibo.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

        // Only prints locally or on a configured device; remote printing without device is skipped
        if ((cCore.ConnectionKind == cCore.ConnectionKindEnum.local) || (oDevice != null)) {
            if (oDevice != null) {
                if (oDevice.getPrintCabecera())
                {
                    pReceipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    pReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }
                else
                {
                    pReceipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    pReceipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (oDevice.getPrintPie())
                {
                    pReceipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    pReceipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }
                else {
                    pReceipt.MUSTPRINTLOGOTIPOPIE = "No";
                    pReceipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                // The device print uses the Recibo template and closes and disposes the port
                // afterwards.
                CustomPrinterEngine oCustomPrinterEngine = new CustomPrinterEngine(oDevice.getResolvedPort(), pBasics.BaudFromEnum(oDevice.getPortSpeed()), oDevice);
                oCustomPrinterEngine.setDataToPrint(pReceipt);
                oCustomPrinterEngine.Print(oTemplateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
                oDevice.ClosePort();
                oDevice.DisposePort();
            }

            cTicket.setPRINTERINITIALIZED(true);

        }
    }

    /**
     * Adds region-dependent values to parte data: for selected region "23" the CAJA settings
     * FSC_TAX_PERU_AUTORI and FSC_TAX_PERU_REGNO become ExtraParam0 and ExtraParam1; any other
     * region and a null argument leave the data unchanged.
     */
    public static void FillParteWithLocalData(ParteData pParteData){
        if (pParteData==null)
            return;

        if (pBasics.isEquals("23", gsRegionData.getSelectedRegion())){
            //add local ids
            pParteData.ExtraParam0 = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_AUTORI");
            pParteData.ExtraParam1 = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_REGNO");
        }
    }
}
