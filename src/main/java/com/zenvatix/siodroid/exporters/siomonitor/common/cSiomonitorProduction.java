/*
 * Turns an in-memory sales ticket into a kitchen production order and pushes it to the siomonitor
 * REST service, creating the order there or merging it with the copy already stored.
 * createOrderStruct flattens the ticket under its line lock into order lines, one per unit, with
 * supplements, modifiers and a free-text modifier in every configured language. doStuff then fills
 * in each line's production groups on a background thread and queries the service for an order
 * with the same till and ticket number. A hit routes to doStuffForModification, which merges old
 * and new lines by their LineId so kitchen progress is kept; a miss or a failed query routes to
 * doStuffForCreation. The merge helpers work on copies of lines but shrink the TicketLineas arrays
 * of both orders passed to them.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaModificador;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulProductionGet;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulProductionModify;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulProductionNew;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cGenericMultilanguage;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProductionOrder;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProductionOrderLinea;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProductionOrderLineaGrupoModificador;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProductionOrderLineaGrupoProduccion;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProductionOrderLineaGrupoSuplemento;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds no fields, so each sync runs on a fresh instance and separate syncs share no state beyond
 * what the static persistence helpers hold.
 */
public class cSiomonitorProduction {

    /**
     * Static entry point that takes the ticket as Object and casts it, so anything other than an
     * sdTicket throws ClassCastException here, while null passes the cast and ends in
     * createOrderStruct sending nothing.
     */
    public static void syncOrderWithsiomonitor(Object orders) {
        cSiomonitorProduction tmp = new cSiomonitorProduction();
        tmp.processOrder((sdTicket) orders);
    }

    /**
     * Builds the order synchronously on the caller's thread and only the network work runs in the
     * background, so the ticket lines are read while the caller still holds the ticket.
     */
    public void processOrder(sdTicket SD) {

        cProductionOrder PO = this.createOrderStruct(SD);

        if (PO != null)
            this.doStuff(PO);

    }

    /**
     * Maps the service type's category letter to a two-digit sale code: "I" gives "00", "O" gives
     * "01", "D" and "C" both give "02"; an unknown letter or a null lookup keeps the default "00".
     */
    private String getTipoVenta(String tipoServicio) {

        String code = "00";
        String TipoServicioTipo = cPersistTiposServicio.GetTipoServicioTipo(tipoServicio);

        if (TipoServicioTipo != null) {
            switch (TipoServicioTipo) {
                case "I":
                    code = "00";
                    break;
                case "O":
                    code = "01";
                    break;
                case "D":
                case "C":
                    code = "02";
                    break;
            }
        }
        return code;
    }

    /**
     * Returns null only for a null ticket; otherwise always returns an order, possibly with an
     * empty TicketLineas array when the ticket has no lines or only lines of type "2".
     */
    private cProductionOrder createOrderStruct(sdTicket SD) {

        if (SD == null)
            return null;

        cProductionOrder PO = new cProductionOrder();

        PO.IdTicket = 0;
        PO.Caja = SD.GetCabecera().getCaja();
        PO.Numticket = SD.GetCabecera().getNumticket();
        PO.Estado = SD.GetCabecera().getEstado();

        // A header state of "A" is sent as "P"; every other state is passed through unchanged.
        if (pBasics.isEquals("A", PO.Estado))
            PO.Estado = "P";

        PO.Comensales = SD.GetCabecera().getComensales();
        PO.CodigoCocina = 0;
        PO.NombreCocina = "";
        PO.TipoVenta = getTipoVenta(SD.GetCabecera().getTipoServicio());
        PO.TipoServicio = SD.GetCabecera().getTipoServicio();
        PO.Cliente = SD.GetCabecera().getCliente();
        PO.NombreCliente = SD.GetCabecera().getCliente_Nombre();
        PO.FechaCreacion = SD.GetCabecera().getFechaCreacion();
        PO.FechaModificacion = SD.GetCabecera().getFechaModificacion();

        PO.FechaEntrada = "";
        PO.FechaInicio = "";
        PO.FechaFinalizacion = "";
        PO.FechaDescarte = "";
        PO.MotivoDescarte = "";
        PO.EstadoPreparacion = "P";

        PO.UsuarioCreacion = SD.GetCabecera().getUsuarioCreacion();
        PO.UsuarioCreacion_Nombre = SD.GetCabecera().getUsuarioCreacion_Nombre();
        PO.Zona = SD.GetCabecera().getZona();
        PO.ZonaNombre = cTicket.GetNombreZona(SD.GetCabecera().getZona());
        PO.Puesto = SD.GetCabecera().getPuesto();
        PO.PuestoNombre = SD.GetCabecera().getPuesto_Nombre();

        PO.TimeControl = "";
        PO.EstadoEntrega = "";

        List<cProductionOrderLinea> lineas = new ArrayList<cProductionOrderLinea>();

        // Lines are read while holding the ticket's own lock object, so another thread that uses
        // the same lock cannot change the list during this loop.
        synchronized (SD.lineasLockObject) {
            if (SD.GetLineasTicket() != null) {
                for (sdTicketLinea L : SD.GetLineasTicket()) {
                    // A line without an id gets a random UUID written back onto the ticket line
                    // itself, so a later sync of the same ticket object reuses that id and the
                    // merge in doStuffForModification can pair old and new production lines.
                    if (!pBasics.isNotNullAndEmpty(L.getLineaId())) {
                        String newIdLinea = UUID.randomUUID().toString();
                        L.setLineaId(newIdLinea);

                    }

                    // Each unit becomes its own production line sharing one LineId, so a line with
                    // 3 units yields three identical entries that the merge later pairs by
                    // position.
                    for (int u = 1; u <= L.getUnidades(); u++) {

                        // Lines of type "2" are skipped entirely, including their supplements and
                        // modifiers, although they still received a LineId above.
                        if (!pBasics.isEquals("2", L.getTipo())) {

                            cProductionOrderLinea linea = new cProductionOrderLinea();

                            linea.CodigoArticulo = L.getCodigoArticulo();
                            linea.Estado = L.getEstado();
                            linea.EstadoPreparacion = "P";
                            linea.FechaCreacion = L.getFechaCreacion();
                            linea.FechaDescarte = "";
                            linea.FechaEntrada = "";
                            linea.FechaInicio = "";
                            linea.FechaFinalizacion = "";
                            linea.MotivoDescarte = "";
                            linea.Linea = L.getLinea();
                            linea.Nombre = L.getNombre();
                            linea.OrdenPreparacion = L.getOrderCocina();
                            linea.UsuarioCreacion = L.getUsuarioCreacion();
                            linea.UsuarioCreacion_Nombre = "";
                            linea.NombreArticulo = L.getNombreArticulo();
                            linea.NombreCocina = L.getTextoCocina();

                            linea.TimeControl = "S";

                            linea.LineId = L.getLineaId();

                            linea.Tipo = L.getTipo();
                            linea.EstadoEntrega = "";

                            // Supplements are copied field by field from the ticket's child lines;
                            // a null list yields an empty array rather than null.
                            List<cProductionOrderLineaGrupoSuplemento> suplementos = new ArrayList<cProductionOrderLineaGrupoSuplemento>();

                            if (L.getSuplementos() != null) {

                                for (sdTicketLinea LS : L.getSuplementos()) {

                                    cProductionOrderLineaGrupoSuplemento suplemento = new cProductionOrderLineaGrupoSuplemento();
                                    suplemento.CodigoArticulo = LS.getCodigoArticulo();
                                    suplemento.Estado = LS.getEstado();
                                    suplemento.FechaCreacion = LS.getFechaCreacion();
                                    suplemento.Linea = LS.getLinea();
                                    suplemento.NombreArticulo = LS.getNombreArticulo();
                                    suplementos.add(suplemento);

                                }

                            }

                            linea.Suplementos = suplementos.toArray(new cProductionOrderLineaGrupoSuplemento[suplementos.size()]);
                            List<cProductionOrderLineaGrupoModificador> modificadores = new ArrayList<cProductionOrderLineaGrupoModificador>();


                            // Each ticket modifier becomes one group whose code and value names
                            // are built per configured language in the loop below.
                            if (L.getModificadores() != null) {
                                for (sdTicketLineaModificador LM : L.getModificadores()) {

                                    cProductionOrderLineaGrupoModificador modificador = new cProductionOrderLineaGrupoModificador();

                                    modificador.CodigoModificador = LM.getCodigoModificador();
                                    modificador.CodigoValor = LM.getCodigoModificadorValor();

                                    List<cGenericMultilanguage> NombresModificador = new ArrayList<>();
                                    List<cGenericMultilanguage> NombresValor = new ArrayList<>();

                                    // Language slot 0 is the default language and slots 1 to
                                    // GetCount()-1 map to GetLanguageIsoAtPos(slot-1); with a
                                    // count of 3 the entries are default, position 0 and position
                                    // 1.
                                    for (int idioma = 0; idioma < cTranslations.GetCount(); idioma++) {

                                        String isoIdiomaStr = "";
                                        int isoIdioma = 999;

                                        if (idioma == 0) {
                                            isoIdioma = cTranslations.GetDefaultLanguageIso();
                                            isoIdiomaStr = cTranslations.GetStrIsoFromIso(isoIdioma);
                                        } else {
                                            isoIdioma = cTranslations.GetLanguageIsoAtPos(idioma - 1);
                                            isoIdiomaStr = cTranslations.GetStrIsoFromIso(isoIdioma);
                                        }

                                        cGenericMultilanguage NombreModificador = new cGenericMultilanguage();
                                        cGenericMultilanguage NombreValor = new cGenericMultilanguage();

                                        NombreModificador.Idioma = isoIdiomaStr;
                                        NombreValor.Idioma = isoIdiomaStr;

                                        // The default language takes the names straight from the
                                        // ticket catalogue, while other languages look up
                                        // translations under the class keys "MODC" for the
                                        // modifier and "MODV" for its value.
                                        if (idioma == 0)
                                            NombreModificador.Texto = cTicket.GetNombreModificador(LM.getCodigoModificador());
                                        else
                                            NombreModificador.Texto = cTranslations.GetTranslationForClassIso("MODC", LM.getCodigoModificador(), isoIdioma);


                                        if (idioma == 0)
                                            NombreValor.Texto = cTicket.GetNombreModificadorValor(LM.getCodigoModificador(), LM.getCodigoModificadorValor());
                                        else
                                            NombreValor.Texto = cTranslations.GetTranslationForClassIso("MODV", LM.getCodigoModificadorValor(), isoIdioma);

                                        NombresModificador.add(NombreModificador);
                                        NombresValor.add(NombreValor);

                                    }

                                    modificador.NombreModificador = NombresModificador.toArray(new cGenericMultilanguage[]{});
                                    modificador.NombreValor = NombresValor.toArray(new cGenericMultilanguage[]{});

                                    modificadores.add(modificador);
                                }

                            }

                            // Free kitchen text is sent as an extra modifier with the fixed codes
                            // "**", whose modifier name is the localized "TEXTO_LIBRE" string and
                            // whose value is the raw text in every language.
                            if (pBasics.isNotNullAndEmpty(L.getTextoCocina())) {

                                cProductionOrderLineaGrupoModificador modificador = new cProductionOrderLineaGrupoModificador();

                                modificador.CodigoModificador = "**";
                                modificador.CodigoValor = "**";

                                List<cGenericMultilanguage> NombresModificador = new ArrayList<>();
                                List<cGenericMultilanguage> NombresValor = new ArrayList<>();

                                for (int idioma = 0; idioma < cTranslations.GetCount(); idioma++) {

                                    String isoIdiomaStr = "";
                                    int isoIdioma = 999;

                                    if (idioma == 0) {
                                        isoIdioma = cTranslations.GetDefaultLanguageIso();
                                        isoIdiomaStr = cTranslations.GetStrIsoFromIso(isoIdioma);
                                    } else {
                                        isoIdioma = cTranslations.GetLanguageIsoAtPos(idioma - 1);
                                        isoIdiomaStr = cTranslations.GetStrIsoFromIso(isoIdioma);
                                    }

                                    cGenericMultilanguage NombreModificador = new cGenericMultilanguage();
                                    cGenericMultilanguage NombreValor = new cGenericMultilanguage();

                                    NombreModificador.Idioma = isoIdiomaStr;
                                    NombreValor.Idioma = isoIdiomaStr;

                                    if (u == 0)
                                        NombreModificador.Texto = psCommon.getMasterLanguageString("TEXTO_LIBRE", isoIdioma);
                                    else
                                        NombreModificador.Texto = psCommon.getMasterLanguageString("TEXTO_LIBRE", isoIdioma);


                                    if (u == 0)
                                        NombreValor.Texto = L.getTextoCocina();
                                    else
                                        NombreValor.Texto = L.getTextoCocina();

                                    NombresModificador.add(NombreModificador);
                                    NombresValor.add(NombreValor);

                                }

                                modificador.NombreModificador = NombresModificador.toArray(new cGenericMultilanguage[]{});
                                modificador.NombreValor = NombresValor.toArray(new cGenericMultilanguage[]{});

                                modificadores.add(modificador);

                            }


                            linea.Modificadores = modificadores.toArray(new cProductionOrderLineaGrupoModificador[]{});

                            lineas.add(linea);
                        }

                    }

                }
            }
        }
        // The collected lines replace TicketLineas in one assignment, so the order always carries
        // an array, empty when nothing was added.
        PO.TicketLineas = lineas.toArray(new cProductionOrderLinea[]{});

        return PO;

    }

    /**
     * Runs all remaining work on a newly started thread and returns at once, so the caller gets no
     * result and no error from the upload.
     */
    private void doStuff(final cProductionOrder PO) {

        Thread tmp = new Thread() {
            @Override
            public void run() {

                if (PO != null) {

                    if (PO.TicketLineas != null) {

                        // Each line's production groups come from two catalogue lookups: article
                        // code to production group, then production group to the kitchen monitors
                        // that show it, each added as enabled.
                        for (cProductionOrderLinea l : PO.TicketLineas) {

                            String ArticuloIdentificador = l.CodigoArticulo;
                            String ArticuloGrupoProduccion = cTicket.GetGrupoProduccion(ArticuloIdentificador);
                            // A null monitor list leaves the line with an empty group array rather
                            // than null.
                            String[] monitors = cTicket.GetMonitorCocina(ArticuloGrupoProduccion);
                            List<cProductionOrderLineaGrupoProduccion> grupoproduccions = new ArrayList<>();

                            if (monitors != null) {
                                for (String grupo : monitors) {
                                    cProductionOrderLineaGrupoProduccion grupoproduccion = new cProductionOrderLineaGrupoProduccion();
                                    grupoproduccion.Grupo = grupo;
                                    grupoproduccion.Enabled = "true";
                                    grupoproduccions.add(grupoproduccion);
                                }
                            }

                            l.GrupoProduccion = grupoproduccions.toArray(new cProductionOrderLineaGrupoProduccion[]{});

                        }
                    }

                    // Asks the service for an order already stored under this till and ticket
                    // number, and the callback below decides between modify and create.
                    cRestfulProductionGet RPROD = new cRestfulProductionGet(PO.Caja, String.valueOf(PO.Numticket));

                    RPROD.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(cRestfulBase.RequestResultStatus Result, Object o) {

                            // Only the first returned order is used as the stored copy; an empty
                            // or null result counts as not found.
                            if (Result == cRestfulBase.RequestResultStatus.Succesful) {

                                cProductionOrder[] tmpArray = (cProductionOrder[]) o;

                                if (tmpArray != null && tmpArray.length > 0)
                                    doStuffForModification(tmpArray[0], PO);
                                else
                                    doStuffForCreation(PO);


                            } else {
                                // A failed lookup falls back to creation, so an unreachable
                                // service is reported by the create request's own callback.
                                doStuffForCreation(PO);
                            }

                        }

                        @Override
                        public void onStep(String s) {

                        }
                    });

                    RPROD.Run();

                }
            }
        };

        tmp.start();
    }

    /**
     * Sends the order as new; only an Error status shows a localized toast, and a successful reply
     * is otherwise ignored.
     */
    private void doStuffForCreation(cProductionOrder PO) {
        cRestfulProductionNew RPROD = new cRestfulProductionNew(PO);

        RPROD.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus Result, Object o) {

                if (Result == cRestfulBase.RequestResultStatus.Error)
                    gsSioToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("SIOMONITOR_NOT_LOCATED"));

            }

            @Override
            public void onStep(String s) {

            }
        });

        RPROD.Run();
    }

    /**
     * TMP is the order stored on the service and NEWPO the one just built from the ticket; both
     * have their TicketLineas arrays consumed by the merge passes below, so neither is usable
     * afterwards.
     */
    private void doStuffForModification(cProductionOrder TMP, cProductionOrder NEWPO) {

        //AQUI DEBEREMOS COMPARAR LOS DATOS
        //Y GENERAR LA PO FINAL A LA QUE LUEGO HAREMOS EL WEBSRV PERTINENTE
        cProductionOrder FINALPO = new cProductionOrder();

        // The server's ticket id is kept so the modify request targets the stored order, while the
        // header data comes from the current ticket.
        FINALPO.IdTicket = TMP.IdTicket;
        FINALPO.Caja = NEWPO.Caja;
        FINALPO.Numticket = NEWPO.Numticket;
        FINALPO.Estado = NEWPO.Estado;
        FINALPO.Comensales = NEWPO.Comensales;
        FINALPO.CodigoCocina = NEWPO.CodigoCocina;
        FINALPO.NombreCocina = "";
        FINALPO.TipoVenta = NEWPO.TipoVenta;
        FINALPO.TipoServicio = NEWPO.TipoServicio;
        FINALPO.Cliente = NEWPO.Cliente;
        FINALPO.NombreCliente = NEWPO.NombreCliente;
        FINALPO.FechaCreacion = NEWPO.FechaCreacion;
        FINALPO.FechaModificacion = NEWPO.FechaModificacion;

        // Kitchen progress fields (entry, start, finish, discard, preparation state, time control,
        // delivery) come from the stored copy so a resend does not reset work already started.
        FINALPO.FechaEntrada = TMP.FechaEntrada;
        FINALPO.FechaInicio = TMP.FechaInicio;
        FINALPO.FechaFinalizacion = TMP.FechaFinalizacion;
        FINALPO.FechaDescarte = TMP.FechaDescarte;
        FINALPO.MotivoDescarte = TMP.MotivoDescarte;
        FINALPO.EstadoPreparacion = TMP.EstadoPreparacion;

        FINALPO.UsuarioCreacion = NEWPO.UsuarioCreacion;
        FINALPO.UsuarioCreacion_Nombre = NEWPO.UsuarioCreacion_Nombre;
        FINALPO.Zona = NEWPO.Zona;
        FINALPO.ZonaNombre = NEWPO.ZonaNombre;
        FINALPO.Puesto = NEWPO.Puesto;
        FINALPO.PuestoNombre = NEWPO.PuestoNombre;
        FINALPO.TimeControl = TMP.TimeControl;
        FINALPO.EstadoEntrega = TMP.EstadoEntrega;

        List<cProductionOrderLinea> lineas = new ArrayList<>();

        //SACAR TODOS LOS UUID DE LA ORDEN ACTUAL
        //PARA CADA UUID, COMPARAR LAS LINEAS DE PRODUCCION

        String UUID = getNext_UUID(TMP);
        // First pass walks ids in stored order: each id's old and new lines are merged, then every
        // line with that id is removed from both orders, which shrinks TMP until getNext_UUID
        // returns null; for example stored A,A,B and new A,C give A with the new state, A
        // discarded and B discarded.
        while (UUID != null) {

            cProductionOrderLinea[] lineasVIEJAS = getLineas_UUID(TMP, UUID);
            cProductionOrderLinea[] lineasNUEVAS = getLineas_UUID(NEWPO, UUID);

            cProductionOrderLinea[] lineasFINALES = getConciledLines(lineasVIEJAS, lineasNUEVAS);

            if (lineasFINALES != null && lineasFINALES.length > 0) {

                for (int i = 0; i < lineasFINALES.length; i++)
                    lineas.add(lineasFINALES[i]);

            }

            // Deleting the id from NEWPO as well keeps the second pass from adding those lines
            // again.
            delete_UUID(TMP, UUID);
            delete_UUID(NEWPO, UUID);

            UUID = getNext_UUID(TMP);

        }

        //SIGUIENTE PASADA
        UUID = getNext_UUID(NEWPO);

        // Second pass handles ids only present in the new ticket; with the example above only C
        // remains, and because TMP no longer holds it the line is added as a copy of the new one,
        // ending the list A,A,B,C.
        while (UUID != null) {

            cProductionOrderLinea[] lineasVIEJAS = getLineas_UUID(TMP, UUID);
            cProductionOrderLinea[] lineasNUEVAS = getLineas_UUID(NEWPO, UUID);

            cProductionOrderLinea[] lineasFINALES = getConciledLines(lineasVIEJAS, lineasNUEVAS);

            if (lineasFINALES != null && lineasFINALES.length > 0) {

                for (int i = 0; i < lineasFINALES.length; i++)
                    lineas.add(lineasFINALES[i]);

            }

            delete_UUID(TMP, UUID);
            delete_UUID(NEWPO, UUID);

            UUID = getNext_UUID(NEWPO);

        }

        // The merged order always has a non-null line array, even when both passes produced
        // nothing.
        FINALPO.TicketLineas = lineas.toArray(new cProductionOrderLinea[lineas.size()]);

        // Sends the merged order as a modification; as with creation, only an Error status
        // produces the localized toast.
        cRestfulProductionModify RPROD = new cRestfulProductionModify(FINALPO);

        RPROD.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus Result, Object o) {

                if (Result == cRestfulBase.RequestResultStatus.Error)
                    gsSioToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("SIOMONITOR_NOT_LOCATED"));
            }

            @Override
            public void onStep(String s) {

            }
        });

        RPROD.Run();

    }

    /**
     * Returns the LineId of the first remaining line, or null when the order or its lines are
     * absent or empty, which is the loop end signal for the merge passes.
     */
    private String getNext_UUID(cProductionOrder SOURCEPO) {

        if (SOURCEPO == null)
            return null;

        if (SOURCEPO.TicketLineas == null)
            return null;

        if (SOURCEPO.TicketLineas.length == 0)
            return null;

        return SOURCEPO.TicketLineas[0].LineId;

    }

    /**
     * Removes every line whose LineId equals the given id by repeatedly scanning from the start
     * and removing the first match, replacing TicketLineas with a new shorter array each time.
     */
    private void delete_UUID(cProductionOrder SOURCEPO, String UUID) {

        if (SOURCEPO == null)
            return;

        if (SOURCEPO.TicketLineas == null)
            return;

        if (SOURCEPO.TicketLineas.length == 0)
            return;

        boolean match = true;

        // The scan restarts after each removal because removeElement shifts later elements down,
        // so a plain index loop would skip the element that moved into the removed slot.
        while (match) {
            match = false;

            for (int i = 0; i < SOURCEPO.TicketLineas.length; i++) {
                if (pBasics.isEquals(UUID, SOURCEPO.TicketLineas[i].LineId)) {
                    SOURCEPO.TicketLineas = removeElement(SOURCEPO.TicketLineas, i);
                    match = true;
                    break;
                }
            }

        }

    }

    /**
     * Returns independent copies of all lines with the given id, in array order, so later edits to
     * the result never touch the source order; a null or empty order yields an empty array.
     */
    private cProductionOrderLinea[] getLineas_UUID(cProductionOrder SOURCEPO, String UUID) {

        List<cProductionOrderLinea> lineas = new ArrayList<>();

        if (SOURCEPO == null)
            return lineas.toArray(new cProductionOrderLinea[lineas.size()]);

        if (SOURCEPO.TicketLineas == null)
            return lineas.toArray(new cProductionOrderLinea[lineas.size()]);

        if (SOURCEPO.TicketLineas.length == 0)
            return lineas.toArray(new cProductionOrderLinea[lineas.size()]);

        for (int i = 0; i < SOURCEPO.TicketLineas.length; i++) {

            cProductionOrderLinea linea = SOURCEPO.TicketLineas[i];

            // Comparison goes through pBasics.isEquals rather than ==, so ids match by string
            // value.
            if (pBasics.isEquals(UUID, linea.LineId))
                lineas.add(this.duplicateLine(linea));

        }

        return lineas.toArray(new cProductionOrderLinea[lineas.size()]);

    }

    /**
     * Pairs old lines with new lines of the same id by position: the k-th old line meets the k-th
     * new one, surplus old lines get a null partner and surplus new lines are added at the end;
     * old 2 and new 1 gives one updated line and one discarded line.
     */
    private cProductionOrderLinea[] getConciledLines(cProductionOrderLinea[] LINEAS1, cProductionOrderLinea[] LINEAS2) {

        List<cProductionOrderLinea> lineas = new ArrayList<>();

        if (LINEAS1 != null) {
            int tracker = 0;

            cProductionOrderLinea[] tmpLINEAS2 = LINEAS2;

            // Runs once per old line; tmpLINEAS2 is consumed from the front so each new line is
            // paired at most once.
            while (tracker < LINEAS1.length) {

                cProductionOrderLinea linea1 = LINEAS1[tracker];
                cProductionOrderLinea linea2 = null;

                // A null or exhausted new array gives a null partner, which getConciledLine turns
                // into a discarded copy of the old line.
                if (tmpLINEAS2 != null && tmpLINEAS2.length > 0) {
                    linea2 = tmpLINEAS2[0];
                } else {
                    linea2 = null;
                }

                cProductionOrderLinea linea = this.getConciledLine(linea1, linea2);

                lineas.add(linea);
                tracker++;
                // The new line is only removed when one was actually paired, so removeElement is
                // never asked to shrink an empty array here.
                if (linea2 != null && tmpLINEAS2 != null)
                    tmpLINEAS2 = this.removeElement(tmpLINEAS2, 0);

            }

            // Carrying the shrunken array over leaves only the unpaired new lines for the loop
            // that follows.
            LINEAS2 = tmpLINEAS2;
        }

        // Unpaired new lines are added as plain copies; when LINEAS1 is null every new line takes
        // this path.
        if (LINEAS2 != null) {
            for (int i = 0; i < LINEAS2.length; i++) {
                cProductionOrderLinea linea = this.getConciledLine(null, LINEAS2[i]);
                lineas.add(linea);
            }
        }

        return lineas.toArray(new cProductionOrderLinea[lineas.size()]);
    }

    /**
     * Always returns a fresh copy, so the merged order never aliases lines of either input; linea1
     * is the stored line and linea2 the new one.
     */
    private cProductionOrderLinea getConciledLine(cProductionOrderLinea linea1, cProductionOrderLinea linea2) {

        if (linea1 == null) {
            //Queremos linea2
            return duplicateLine(linea2);
        }

        if (linea2 == null) {
            //Queremos linea 1 y estado en descarte
            cProductionOrderLinea linea = duplicateLine(linea1);
            linea.Estado = "D";
            return linea;
        }

        //Localizamos la linea en la NUEVA y obtenemos su estado y lo aplicamos
        cProductionOrderLinea linea = duplicateLine(linea1);
        // Only the state is taken from the new line; names, modifiers, supplements and production
        // groups all stay as stored on the service.
        linea.Estado = linea2.Estado;
        return linea;

    }

    /**
     * Copies every scalar field and rebuilds the modifier, supplement and production group arrays
     * with new element objects, turning null or empty arrays into empty arrays.
     */
    private cProductionOrderLinea duplicateLine(cProductionOrderLinea lineaORIGEN) {

        cProductionOrderLinea linea = new cProductionOrderLinea();

        linea.LineId = lineaORIGEN.LineId;
        linea.Linea = lineaORIGEN.Linea;
        linea.OrdenPreparacion = lineaORIGEN.OrdenPreparacion;
        linea.TimeControl = lineaORIGEN.TimeControl;
        linea.NombreCocina = lineaORIGEN.NombreCocina;
        linea.NombreArticulo = lineaORIGEN.NombreArticulo;
        linea.UsuarioCreacion_Nombre = lineaORIGEN.UsuarioCreacion_Nombre;
        linea.MotivoDescarte = lineaORIGEN.MotivoDescarte;
        linea.FechaFinalizacion = lineaORIGEN.FechaFinalizacion;
        linea.FechaInicio = lineaORIGEN.FechaInicio;
        linea.FechaEntrada = lineaORIGEN.FechaEntrada;
        linea.FechaDescarte = lineaORIGEN.FechaDescarte;
        linea.FechaCreacion = lineaORIGEN.FechaCreacion;
        linea.EstadoPreparacion = lineaORIGEN.EstadoPreparacion;
        linea.CodigoArticulo = lineaORIGEN.CodigoArticulo;
        linea.IdTicketLine = lineaORIGEN.IdTicketLine;
        linea.Tipo = lineaORIGEN.Tipo;
        linea.Estado = lineaORIGEN.Estado;
        linea.Nombre = lineaORIGEN.Nombre;
        linea.UsuarioCreacion = lineaORIGEN.UsuarioCreacion;
        linea.EstadoEntrega = lineaORIGEN.EstadoEntrega;

        List<cProductionOrderLineaGrupoModificador> modificadores = new ArrayList<>();

        // Modifier objects are new, but their multilanguage name arrays are the same array
        // references as in the source line, so editing those entries affects both.
        if (lineaORIGEN.Modificadores != null && lineaORIGEN.Modificadores.length > 0) {

            for (cProductionOrderLineaGrupoModificador mod : lineaORIGEN.Modificadores) {

                cProductionOrderLineaGrupoModificador modificador = new cProductionOrderLineaGrupoModificador();

                modificador.NombreValor = mod.NombreValor;
                modificador.NombreModificador = mod.NombreModificador;
                modificador.CodigoValor = mod.CodigoValor;
                modificador.CodigoModificador = mod.CodigoModificador;
                modificadores.add(modificador);
            }

        }

        linea.Modificadores = modificadores.toArray(new cProductionOrderLineaGrupoModificador[modificadores.size()]);

        List<cProductionOrderLineaGrupoSuplemento> suplementos = new ArrayList<>();

        if (lineaORIGEN.Suplementos != null && lineaORIGEN.Suplementos.length > 0) {

            for (cProductionOrderLineaGrupoSuplemento sup : lineaORIGEN.Suplementos) {

                cProductionOrderLineaGrupoSuplemento suplemento = new cProductionOrderLineaGrupoSuplemento();

                suplemento.NombreArticulo = sup.NombreArticulo;
                suplemento.Linea = sup.Linea;
                suplemento.FechaCreacion = sup.FechaCreacion;
                suplemento.Estado = sup.Estado;
                suplemento.CodigoArticulo = sup.CodigoArticulo;

                suplementos.add(suplemento);

            }

        }

        linea.Suplementos = suplementos.toArray(new cProductionOrderLineaGrupoSuplemento[suplementos.size()]);

        // Production groups are copied by value, so a merged line keeps the stored groups, not the
        // ones just computed for the new order.
        List<cProductionOrderLineaGrupoProduccion> produccions = new ArrayList<>();

        if (lineaORIGEN.GrupoProduccion != null && lineaORIGEN.GrupoProduccion.length > 0) {

            for (cProductionOrderLineaGrupoProduccion pro : lineaORIGEN.GrupoProduccion) {

                cProductionOrderLineaGrupoProduccion produccion = new cProductionOrderLineaGrupoProduccion();

                produccion.Enabled = pro.Enabled;
                produccion.Grupo = pro.Grupo;

                produccions.add(produccion);

            }

        }

        linea.GrupoProduccion = produccions.toArray(new cProductionOrderLineaGrupoProduccion[produccions.size()]);

        return linea;
    }

    /**
     * Returns a new array one shorter with the element at index left out and the rest in order;
     * the input array is not modified, and callers only pass an index found inside it.
     */
    public cProductionOrderLinea[] removeElement(cProductionOrderLinea[] TicketLineas, int index) {
        //Creamos array nuevo y quitamos el elemento indicado por su indice

        cProductionOrderLinea[] tmp = new cProductionOrderLinea[TicketLineas.length - 1];
        int currentPos = 0;

        // currentPos lags i by one after the skipped index, so for length 4 and index 1 the
        // elements 0, 2 and 3 land in slots 0, 1 and 2.
        for (int i = 0; i < TicketLineas.length; i++) {

            if (i == index) {
                //No hacer nada
            } else {
                tmp[currentPos] = TicketLineas[i];
                currentPos++;
            }

        }

        return tmp;

    }

}
