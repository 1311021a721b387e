/*
 * Manages the ticket types stored in the tm_TiposTicket table of the "main" connection and decides
 * which of them a sale may use. Initialize seeds region-specific rows. While the
 * CLNT/ASISTENTEFINALIZADO setting is not "S", it first deletes codes 1, 2 and GERMW. Fill filters
 * the active rows against the ticket's customer and amount and caches the result in the static
 * TiposTicket list. getTiposTicket, getLength, getAllAvaible and getPositionForCodigo read that
 * list, so their indexes agree only until the next Fill. Most other lookups open their own data
 * source per call, read by code, then close and destroy it.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.util.ArrayList;

/**
 * All members are static, so the cached list is shared by every caller in the process.
 */
public class cPersistTiposTicket {

    /**
     * Pair of a ticket type's code and display name, built by Fill from the Codigo and Nombre
     * columns.
     */
    public static class cTipoTicket {
        public cTipoTicket(String codigo, String nombre) {
            this.codigo = codigo;
            this.nombre = nombre;
        }

        public String codigo;
        public String nombre;
    }



    /**
     * Cached result of the last Fill. It stays null until Fill first runs; after that it is
     * cleared and refilled in place, so a reference returned by getTiposTicket sees later refills.
     */
    static ArrayList<cTipoTicket> TiposTicket;

    /**
     * Seeds ticket types for the region reported by psCommon.getCurrentRegion().
     */
    public static void Initialize() {
        PrecreateTiposTicket();
    }

    /**
     * Seeds ticket types for an explicit region code; for example, "23" selects the Boleta and
     * Factura rows.
     */
    public static void Initialize(String region) {
        PrecreateTiposTicket( region);
    }

    // Duplica las comillas simples para poder usar el valor dentro de un literal SQL
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Deletes rows with the given code through a parameterised delete, so the code is passed as a
     * bound argument rather than spliced into the SQL text.
     */
    private static void RemoveTipo(String sCodigo) {
        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");
        GDS.ActivateDataConnection();
        GDS.Delete("tm_TiposTicket","Codigo=?",new String[] {sCodigo});
        GDS.CloseDataConnection();
        GDS.Destroy();
    }

    /**
     * Inserts a row only when no row with this code exists, so an existing definition is never
     * updated and callers wanting new values must call RemoveTipo first. New rows always get
     * Estado "A", which makes Fill and getDefaultTipo pick them up. The float thresholds matter
     * only when the matching Afecta flag asks for them.
     */
    private static void AddTipoIfNotExists(String sCodigo, String sNombre, String sSerie, String sTextoTicket, String sObligaCliente, String sPermiteCliente, String sAfectaImporte, float fObligaImporte, String sAfectaMinimo, float fMinimoImporte) {
        boolean Exists = false;
        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");

        // The query is set before the connection is activated, and the connection stays open after
        // the count so the insert below uses it.
        GDS.setQuery("SELECT * from tm_TiposTicket where Codigo = '"+ escapeSql(sCodigo) +"'");
        GDS.ActivateDataConnection();
        if (GDS.GetCursor().getCount() > 0) Exists=true;

        if (!Exists) {
            ContentValues CV = new ContentValues();
            CV.put("Codigo", sCodigo);
            CV.put("Nombre", sNombre);
            CV.put("Estado", "A");
            CV.put("Serie", sSerie);
            CV.put("TextoTicket", sTextoTicket);
            CV.put("Obligacliente", sObligaCliente);
            CV.put("PermiteCliente", sPermiteCliente);
            CV.put("AfectaImporte", sAfectaImporte);
            CV.put("ObligaImporte", fObligaImporte);
            CV.put("AfectaMinimo", sAfectaMinimo);
            CV.put("MinimoImporte", fMinimoImporte);
            GDS.Insert("tm_TiposTicket", CV);
        }

        GDS.CloseDataConnection();
        GDS.Destroy();
    }

    private static void PrecreateTiposTicket() {
        PrecreateTiposTicket(psCommon.getCurrentRegion());
    }

    /**
     * Every branch follows the same pattern. While the wizard flag is not "S", the three known
     * codes are removed so the inserts below write fresh definitions. Once it is "S", existing
     * rows are kept and only missing codes are added. A null region makes the string switch throw
     * NullPointerException.
     */
    private static void PrecreateTiposTicket(String sRegion) {
        // Identificadores de ticket difrerentes para cada país
        switch (sRegion) {
            case "23":
                if (!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","ASISTENTEFINALIZADO")))
                {
                    //Como el asistente no está finalizado, tengo que borrar los tipos de tickets existentes y cargar los nuevos
                    RemoveTipo("1");        //Boleta
                    RemoveTipo("2");        //Factura
                    RemoveTipo("GERMW");    //Ticket normal
                }
                // Boleta (series B) neither allows nor requires a customer, while Factura (series
                // F) both allows and requires one. With a customer whose only tax id is NIF, Fill
                // therefore keeps only Factura; with no customer it keeps only Boleta.
                AddTipoIfNotExists("1","Boleta","B","Boleta","N","N","N",0, "N",0);
                AddTipoIfNotExists("2","Factura","F","Factura","S","S","N",0, "N",0);
                break;
            case "22":
                if (!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","ASISTENTEFINALIZADO")))
                {
                    //Como el asistente no está finalizado, tengo que borrar los tipos de tickets existentes y cargar los nuevos
                    RemoveTipo("1");        //Boleta
                    RemoveTipo("2");        //Factura
                    RemoveTipo("GERMW");    //Ticket normal
                }

                // Both rows use PermiteCliente "B", so Fill offers them with or without a
                // customer. ObligaCliente "-" never marks them as requiring one in getDefaultTipo.
                // Names and texts are taken from master language strings at seeding time.
                AddTipoIfNotExists("1",cCore.getMasterLanguageString("TIPO_TICKET_NORMAL"), "",cCore.getMasterLanguageString("FACTURA_NORMAL"),"-","B","N",0, "N",0);
                AddTipoIfNotExists("GERMW",cCore.getMasterLanguageString("TIPO_TICKET_GERMW"), "",cCore.getMasterLanguageString("FACTURA_NORMAL"),"-","B","N",0, "N",0);
                break;
            // Any other region gets only code 1.
            default:
                if (!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","ASISTENTEFINALIZADO")))
                {
                    //Como el asistente no está finalizado, tengo que borrar los tipos de tickets existentes y cargar los nuevos
                    RemoveTipo("1");        //Boleta
                    RemoveTipo("2");        //Factura
                    RemoveTipo("GERMW");    //Ticket normal
                }
                AddTipoIfNotExists("1",cCore.getMasterLanguageString("TIPO_TICKET_NORMAL"), "",cCore.getMasterLanguageString("FACTURA_NORMAL"),"-","B","N",0, "N",0);
                break;
        }
    }

    /**
     * Returns three states: true when a customer counts, false when none does, and null in region
     * 23 when the customer has both NIF and NIF2, meaning neither customer rule applies. A null
     * ticket gives false.
     */
    private static Boolean HasCliente(sdTicket Ticket) {
        Boolean returnValue = false;
        if (Ticket == null) return returnValue;
        // Identificadores de ticket difrerentes para cada país
        switch (psCommon.CURRENT_REGION) {
            case "23":
                // In region 23 a customer code alone is not enough: the customer record must be
                // found and must have a non-empty NIF. A customer with only NIF2 yields false.
                if (pBasics.isNotNullAndEmpty(Ticket.GetCabecera().getCliente())) {
                    ContentValues Cli = cTicket.GetClienteByCodigo(Ticket.GetCabecera().getCliente());
                    if (Cli != null) {
                        if (pBasics.isNotNullAndEmpty(Cli.getAsString("NIF"))
                                && pBasics.isNotNullAndEmpty(Cli.getAsString("NIF2"))
                                ) {
                            //Con ambos NIF no se restringe por cliente
                            returnValue = null;
                        } else {
                            if (pBasics.isNotNullAndEmpty(Cli.getAsString("NIF")))
                                returnValue = true;
                        }
                    }
                }
                break;
            default:
                    // In other regions any non-empty customer code on the header counts.
                    if (pBasics.isNotNullAndEmpty(Ticket.GetCabecera().getCliente())) returnValue = true;
                break;
        }
        return returnValue;
    }

    //Cargar los tipos de tickets posibles
    public static void Fill(sdTicket Ticket) {
        // Creates the shared list on first use and then always empties it, so an empty table
        // leaves an empty list rather than the previous types.
        if (TiposTicket == null) TiposTicket = new ArrayList<cTipoTicket>();
        TiposTicket.clear();
        // Computed once before the loop because it depends only on the ticket, not on the row.
        Boolean TieneCliente = HasCliente(Ticket);

        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");
        GDS.setQuery("SELECT * from tm_TiposTicket where Estado = 'A'");
        GDS.ActivateDataConnection();
        if (GDS.GetCursor().getCount() > 0) {
            GDS.GetCursor().moveToFirst();
            while (!GDS.GetCursor().getCursor().isAfterLast()) {
                Boolean Anadir = true;

                if (Ticket != null) { //El ticket llega si vengo de la pantalla de venta, null si vengo de carga inicial de variables
                    // "B" keeps the row, "N" drops it when there is a customer, "S" drops it when
                    // there is none, "-" always drops it, and any other value keeps it. A null
                    // TieneCliente drops nothing for "N" or "S". For example, in region 23 a
                    // customer holding only NIF drops Boleta ("N") and keeps Factura ("S").
                    switch (GDS.GetCursor().getString("PermiteCliente")) {
                        case "B":
                            break;
                        case "N":
                            if (TieneCliente != null && TieneCliente)
                                Anadir = false;
                            break;
                        case "S":
                            if (TieneCliente != null && !TieneCliente)
                                Anadir = false;
                            break;
                        case "-":
                            Anadir = false;
                            break;
                    }
                }

                // With a null ticket both filters are skipped, so every active row is added in
                // query order.
                if (Anadir) {
                    Boolean NoVoyAMirar = false;
                    if (Ticket != null) {//El ticket llega si vengo de la pantalla de venta, null si vengo de carga inicial de variables

                        //Afectar a importes
                        switch (GDS.GetCursor().getString("AfectaImporte")) {
                            case "S": //si
                                // When the amount reaches ObligaImporte, this type becomes
                                // exclusive. For example, an amount of 150 against ObligaImporte
                                // 100 sets the flag, and the type replaces everything collected so
                                // far.
                                NoVoyAMirar = (Ticket.GetCabecera().getImporte().floatValue() >= GDS.GetCursor().getFloat("ObligaImporte"));
                                break;
                            case "N": //no
                                NoVoyAMirar = false;
                                break;
                            default:
                                break;
                        }

                        //Afectar a completar mínimos
                        switch (GDS.GetCursor().getString("AfectaMinimo")) {
                            case "S": //si
                                // A row with AfectaMinimo "S" is hidden while the amount is below
                                // MinimoImporte, for example 40 against 50.
                                if (Ticket.GetCabecera().getImporte().floatValue() < GDS.GetCursor().getFloat("MinimoImporte"))
                                    Anadir = false;
                                break;
                            case "N": //no
                                break;
                            default:
                                break;
                        }
                    }

                    if (Anadir) {
                        {
                            //Mirar si hay algun tipo de ticket que afecte a importes y forzar que si se cumple la condición no muestre los otros tipos
                            if (NoVoyAMirar == true) {
                                // Earlier matches are discarded so the exclusive type ends up
                                // alone in the list.
                                TiposTicket.clear();
                            }

                            TiposTicket.add(new cTipoTicket(GDS.GetCursor().getString("Codigo"), GDS.GetCursor().getString("Nombre")));

                            // Returning here stops the scan, so no later row can join the
                            // exclusive one. The connection is closed first because the normal
                            // close below is skipped.
                            if (NoVoyAMirar == true) {
                                GDS.CloseDataConnection();
                                GDS.Destroy();
                                return;
                            }
                        }
                    }
                }

                GDS.GetCursor().moveToNext();
            }
        }
        GDS.CloseDataConnection();
        GDS.Destroy();
    }


    //Función publica para recuperar el tipo por defecto
    public static String getDefaultTipo(sdTicket Ticket) {
        // Scans rows in code order, excluding GERMW, and returns the first one that permits the
        // customer and either requires a customer or is forced by amount, provided its minimum is
        // met. If none qualifies, a code is returned only when exactly one candidate row exists
        // and it permits the customer; otherwise the result is "".
        String sCodigo = "";
        Boolean bPrimer1 = false;
        Boolean TieneCliente = HasCliente(Ticket);
        if (TieneCliente == null) TieneCliente = true; //Sin valor definido se trata como si tuviera cliente

        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");
        // GERMW is never a default, and ordering by Codigo makes "1" win over "2" when both
        // qualify.
        GDS.setQuery("SELECT * from tm_TiposTicket where Estado = 'A' and Codigo <> 'GERMW' order by Codigo");
        GDS.ActivateDataConnection();
        if (GDS.GetCursor().getCount() > 0) {
            // A fallback code is kept only when exactly one candidate row exists.
            bPrimer1 = (GDS.GetCursor().getCount() == 1);

            GDS.GetCursor().moveToFirst();
            while (!GDS.GetCursor().getCursor().isAfterLast()) {

                pBasics.isNotNullAndEmpty("");
                Boolean PermiteCliente = false;
                Boolean ObligaCliente = false;

                //Afectar a permitir o no el ticket dependiente de tener o no cliente
                if (Ticket != null) { //El ticket llega si vengo de la pantalla de venta, null si vengo de carga inicial de variables
                    // Unlike Fill, an unrecognised value here permits the row, while "-" forbids
                    // it. TieneCliente cannot be null at this point because of the substitution
                    // above.
                    switch (GDS.GetCursor().getString("PermiteCliente")) {
                        case "S":
                            if (TieneCliente == true)
                                PermiteCliente = true;
                            break;
                        case "N":
                            if (TieneCliente == false)
                                PermiteCliente = true;
                            break;
                        case "B":
                            PermiteCliente = true;
                            break;
                        case "-":
                            break;
                        default: //no enviado
                            PermiteCliente = true;
                            break;
                    }

                    // ObligaCliente "N" counts as met when there is no customer, so a row can
                    // qualify either way. Any other value, including "-", leaves it false.
                    switch (GDS.GetCursor().getString("ObligaCliente")) {
                        case "S":
                            if (TieneCliente == true)
                                ObligaCliente = true;
                            break;
                        case "N":
                            if (TieneCliente == false
                                    ) {
                                ObligaCliente = true;
                            }
                            break;
                        default: //no enviado
                            ObligaCliente = false;
                            break;
                    }
                }

                //Afectar a importes
                Boolean obligaImporte = false;
                Boolean cumpleMinimo = false;
                if (Ticket != null) { //El ticket llega si vengo de la pantalla de venta, null si vengo de carga inicial de variables
                    // "C" is treated like "S" here, although Fill ignores it.
                    switch (GDS.GetCursor().getString("AfectaImporte")) {
                        case "S": //si
                        case "C":
                            if (Ticket.GetCabecera().getImporte().floatValue() >= GDS.GetCursor().getFloat("ObligaImporte"))
                                obligaImporte = true;
                            break;
                        case "N": //no
                            obligaImporte = false;
                            break;
                    }

                    //Afectar a completar mínimos
                    switch (GDS.GetCursor().getString("AfectaMinimo")) {
                        case "S": //si
                            // cumpleMinimo is set when the amount reaches MinimoImporte, or
                            // whenever AfectaMinimo is "N". Any other value leaves it false.
                            if (Ticket.GetCabecera().getImporte().floatValue() >= GDS.GetCursor().getFloat("MinimoImporte"))
                                cumpleMinimo = true;
                            break;
                        case "N": //no
                            cumpleMinimo = true;
                            break;
                        default:
                            break;
                    }
                }

                // Worked example with the region 23 rows and a customer holding only NIF. Row "1"
                // has PermiteCliente "N" and is skipped. Row "2" has PermiteCliente "S",
                // ObligaCliente "S" and AfectaMinimo "N", so "2" is returned. With a null ticket
                // every flag stays false and nothing returns here.
                if (PermiteCliente == true) {
                    if ((ObligaCliente == true) && (cumpleMinimo == true)) {
                        String sResult = GDS.GetCursor().getString("Codigo");
                        GDS.CloseDataConnection();
                        GDS.Destroy();
                        return sResult;
                    }
                    else if ((obligaImporte == true) && (cumpleMinimo == true)) {
                        String sResult = GDS.GetCursor().getString("Codigo");
                        GDS.CloseDataConnection();
                        GDS.Destroy();
                        return sResult;
                    }
                }

                // Take the single default-region row "1" (PermiteCliente "B", ObligaCliente "-",
                // AfectaImporte "N") and a non-null ticket: no early return fires, so this
                // fallback yields "1". With a null ticket, PermiteCliente stays false and the
                // result is "".
                if ((bPrimer1) && (PermiteCliente == true)) { //Reservo el primero por si no cumple otra condición
                    sCodigo = GDS.GetCursor().getString("Codigo");
                }

                GDS.GetCursor().moveToNext();
            }
        }

        GDS.CloseDataConnection();
        GDS.Destroy();

        // sCodigo is set only when bPrimer1 holds, so in every other case this returns "".
        if (bPrimer1) return sCodigo;
        return "";
    }

    /**
     * Returns the Serie of the first row with this code, or "" when no row matches.
     */
    public static String getSerie(String sCodigo) {
        String sSerie = "";

        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");
        GDS.setQuery("SELECT * from tm_TiposTicket where Codigo = '" + escapeSql(sCodigo) + "'");
        GDS.ActivateDataConnection();
        if (GDS.GetCursor().getCount() > 0) {
            GDS.GetCursor().moveToFirst();
            sSerie = GDS.GetCursor().getString("Serie");
        }

        GDS.CloseDataConnection();
        GDS.Destroy();

        return sSerie;
    }


    /**
     * Same lookup for TextoTicket, returning "" when the code is unknown.
     */
    public static String getTextoTicket(String sCodigo) {
        String sTextoTicket = "";

        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");
        GDS.setQuery("SELECT * from tm_TiposTicket where Codigo = '" + escapeSql(sCodigo) + "'");
        GDS.ActivateDataConnection();
        if (GDS.GetCursor().getCount() > 0) {
            GDS.GetCursor().moveToFirst();
            sTextoTicket = GDS.GetCursor().getString("TextoTicket");
        }

        GDS.CloseDataConnection();
        GDS.Destroy();


        return sTextoTicket;
    }


    /**
     * Fills only when the cache has never been built. After that the argument is ignored and the
     * list from the last Fill is returned, the same object that later Fill calls clear and refill.
     */
    public static ArrayList<cTipoTicket> getTiposTicket(sdTicket Ticket) {
        if (TiposTicket == null) Fill(Ticket);
        return TiposTicket;
    }

    /**
     * Reports the size of the cached list, which is 0 before any Fill.
     */
    public static int getLength() {
        if (TiposTicket == null) return 0;
        if (TiposTicket == null) return 0;
        return TiposTicket.size();
    }

    /**
     * Same lookup for Nombre, returning "" when the code is unknown.
     */
    public static String getNombre(String sCodigo) {
        String sNombre = "";

        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");
        GDS.setQuery("SELECT * from tm_TiposTicket where Codigo = '" + escapeSql(sCodigo) + "'");
        GDS.ActivateDataConnection();
        if (GDS.GetCursor().getCount() > 0) {
            GDS.GetCursor().moveToFirst();
            sNombre = GDS.GetCursor().getString("Nombre");
        }

        GDS.CloseDataConnection();
        GDS.Destroy();


        return sNombre;
    }


    /**
     * Always refills for this ticket, so the returned names follow the cached list's order and
     * their indexes match getPositionForCodigo.
     */
    public static CharSequence[] getAllAvaible(sdTicket Ticket) {
        Fill(Ticket);

        if (TiposTicket == null) return new CharSequence[0];

        // Only names are copied; an index into this array is the same index into TiposTicket,
        // where the code can be read.
        CharSequence[] ret = new CharSequence[TiposTicket.size()];

        int i = 0;
        for (cTipoTicket tipo : TiposTicket) {
            ret[i] = tipo.nombre;
            i++;
        }

        return ret;
    }

    /**
     * Linear search over the cached list from the last Fill.
     */
    public static int getPositionForCodigo(String sCodigo) {
        int i = 0;
        if (TiposTicket == null) return i;

        if (TiposTicket == null) return i;

        for (i = 0; i < TiposTicket.size(); i++){
            if (pBasics.isEquals(sCodigo,TiposTicket.get(i).codigo)) {
                return i;
            }
        }

        // An unknown code, like a missing list, yields 0, which cannot be told apart from a match
        // at the first position.
        return 0;
    }


    /**
     * Returns sDefTextoTicket for languageIso -1 or for the default language. Any other language
     * gets the TTIK translation for this code, returned as is with no fallback to sDefTextoTicket.
     */
    public static String getTextoTicketTranslated(int languageIso, String sCodigo, String sDefTextoTicket) {
        String sTextoTicketTraducido = sDefTextoTicket;

        if (languageIso==-1) return  sDefTextoTicket;
        if (cTranslations.GetDefaultLanguageIso()==languageIso) return  sDefTextoTicket;

        sTextoTicketTraducido = cTranslations.GetTranslationForClassIso("TTIK", sCodigo,languageIso);

        return sTextoTicketTraducido;
    }

    /**
     * Collects the distinct Serie values of every row, active or not, in first-seen order; an
     * empty table gives an empty array.
     */
    public static String[] getAllSeries() {
        ArrayList<String> seriesList = new ArrayList<String>();

        gsGenericDataSource GDS = new gsGenericDataSource(null);
        GDS.setConnectionId("main");
        GDS.setQuery("SELECT * from tm_TiposTicket");
        GDS.ActivateDataConnection();
        if (GDS.GetCursor().getCount() > 0) {
            GDS.GetCursor().moveToFirst();
            while (!GDS.GetCursor().getCursor().isAfterLast()) {
                String serie = GDS.GetCursor().getString("Serie");
                boolean exists = false;
                // Compruebo que no exista
                for (String itSerie : seriesList) {
                    // Equality goes through pBasics.isEquals, and the inner scan compares each
                    // serie against all those already kept.
                    if (pBasics.isEquals(itSerie,serie))  exists = true;
                }
                // Añado si no existe
                if (!exists) seriesList.add(serie);
                GDS.GetCursor().moveToNext();
            }
        }

        GDS.CloseDataConnection();
        GDS.Destroy();

        // The array is sized to the distinct count, so it has no trailing empty slots.
        return seriesList.toArray(new String[seriesList.size()]);
    }
}
