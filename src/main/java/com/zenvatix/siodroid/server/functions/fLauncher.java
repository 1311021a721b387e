/*
 * Routes a request path to a single handler call and returns that handler's string result. Parse
 * tries each route in a fixed order. IsAction matches a route by substring, and GetParameters then
 * cuts the route prefix off the front and hands the rest to GenericGetParameters, which splits it
 * into segments that are passed by position to a newly created handler object. Many prefixes are
 * substrings of longer ones, so the right route depends on the order of checks in Parse and on the
 * exclusions and trailing slashes in the two matchers. When GetParameters returns null the block
 * does nothing and the search goes on to later routes; if no block returns, Parse answers with the
 * text "null". The class has no fields, so calls do not affect each other.
 */
package com.zenvatix.siodroid.server.functions;

public class fLauncher {

    /**
     * Route identifiers, used only as switch labels in IsAction and GetParameters and as arguments
     * from Parse. Nothing here iterates them, so the order of constants has no effect on which
     * route wins. A new route needs a constant, a case in IsAction, a case in GetParameters if it
     * takes segments, and a block in Parse. A constant with no IsAction case reaches the final
     * return false and can never be dispatched.
     */
    enum ActionsEnum {
        aVersion,
        aUsuariosGetList,
        aUsuariosGetImagen,
        aUsuariosGetPermisos,
        aDataInfoEmpresa,
        aDataInfoEmpresaImagen,
        aModificadores,
        aModificadoresValues,
        aDiferenciaciones,
        aDiferenciacionesValues,
        aPacks,
        aPacksValues,
        aPropiedades,
        aPropiedadesValues,
        aClientesList,
        aProveedoresList,
        aFamiliasList,
        aFamiliaImagen,
        aFamiliaImagenHRES,
        aArticulosList,
        aArticuloFicha,
        aArticuloImagen,
        aArticuloImagenHRES,
        aArticulosImagenPadlist,
        aArticuloImagenPad,
        aArticulosInfoPadList,
        aArticuloImagenInfo,
        aArticulosDiferenciaciones,
        aArticulosModificadores,
        aArticulosPacks,
        aArticulosPropiedades,
        aArticulosSuplementos,
        aTarifasList,
        aTarifasArticulosList,
        aZonasList,
        aPuestosList,
        aPuestoImage,
        aImpuestosList,
        aDescuentosList,
        aMediosPagoList,
        aMediosPagoImagen,
        aDivisasList,
        aDivisaImagen,
        aConfiguracionList,
        aPermisosList,
        aGruposProduccionList,
        aGetTicketTableList,
        aGetTicketTableListByZona,
        aGetNextTicket,
        aGetNextAbono,
        aGetNextCocina,
        aGetNextFactura,
        aTicketDelete,
        aTicketGetTicket,
        aTicketGetticketAndLock,
        aTicketLock,
        aTicketUnlock,
        aTicketPrintVale,
        aTicketPrintTicket,
        aTicketPrintProforma,
        aTicketSaveTicket,
        aTicketSaveTicketAndUnlock,
        aTicketSaveTicketAndUnlockAndPrint,
        aGetTicketTableListByZonaPuesto,
        aPartePrintParte,
        aPartePrintRecibo,
        aTicketPrintTicketRegalo,
        aValeGet,
        aValeSetUsado,
        aTicketLanguage,
        aArticuloGetStock,
        aStatsGlobal,
        aTicketGetByPuesto,
        aTicketGetByPuestoAndLock,
        /* JOUNEY */
        aJouneyIsOpen,
        /* CLI */
        aGetNextClientCode,
        aInsertClient,
        aUpdateClient,
        aIsCliLicenseOk,
        aGetNextFreeCliLicense,
        aSetCliLicenseInUse,
        aIsCliPragmaSuitable,
        aTicketSaveTicketNoKitchen,
        aTicketSaveTicketAndUnlockNoKitchen,
        aTicketAddImpresiones,
        aTicketInfoExtraSave,
        aSetTerminalInfo,
        aMovimientoCajaDelete,
        aMovimientoCajaSet,

        aSaldoPendiente,
        aIdiomas,
        aIdiomaImagenHIRES,
        aIdiomasTextos,
        aIdiomasTextosPad,
        aJsonBuild,
        aMatchVersion,
        aFreeTerminal,
        aServerLicense,
        aMonitorsList,
        aOrdersList,
        aFeesList,
        aFamiliasImagenPadlist,
        aFamiliasInfoPadList,
        aFamiliaImagenPad,
        aFamiliaImagenInfo,
        aTiposTicket,
        aTiposServicio,
        aTiposServicioImagen,
        aTicketGetInfo
    }

    /**
     * Returns the result of the first block whose route matches and whose GetParameters call gives
     * a non-null array. Segments are indexed without length checks, so a request with too few
     * segments throws ArrayIndexOutOfBoundsException out of this method, except in the ticket-lock
     * block. Blocks that never call GetParameters, such as permisos or stats, only look at the
     * route text and ignore anything after it.
     */
    public String Parse(String action) {
        /* Vemos qué action nos llega y lo ejecutamos */

        if (IsAction(action, ActionsEnum.aVersion)) {
            return new fVersion().Parse(action);
        }

        // Neither /jsonbuild nor the /serverlicense route below takes parameters. Trailing text is
        // ignored because GetParameters is never called for them.
        if (IsAction(action, ActionsEnum.aJsonBuild)) {
            return new fVersion().GetJsonVersion();
        }

        if (IsAction(action, ActionsEnum.aServerLicense)) {
            return new fVersion().GetServerLicense();
        }

        if (IsAction(action, ActionsEnum.aMatchVersion)) {
            // Worked example: /matchversion/abc contains /matchversion/, so GetParameters cuts 14
            // characters and returns {"abc"}. A bare /matchversion without the trailing slash
            // passes IsAction but gets null here, so the block falls through to the remaining
            // routes.
            String[] Pars = GetParameters(action, ActionsEnum.aMatchVersion);
            if (Pars != null) {
                /* fVersion */
                return new fVersion().MatchVersion(Pars[0]);
            }
        }

        // Trace of the path in the trailing comment: /freeterminal/11111/terminal1 minus the
        // 14-character prefix leaves 11111/terminal1, which splits into {"11111", "terminal1"}.
        // Both segments are required, because Pars[1] is read without a length check.
        if (IsAction(action, ActionsEnum.aFreeTerminal)) {  // freeterminal/11111/terminal1
            String[] Pars = GetParameters(action, ActionsEnum.aFreeTerminal);
            if (Pars != null) {
                /* fVersion */
                return new fVersion().FreeTerminal(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aSetTerminalInfo)) {  // terminal/set/...
            // Only the first segment reaches SetTerminal. A terminal payload containing slashes
            // must send them as __, which GenericGetParameters turns back into /. Otherwise
            // everything after the first raw slash is dropped.
            String[] Pars = GetParameters(action, ActionsEnum.aSetTerminalInfo);
            if (Pars != null) {
                /* fTerminalInfo */
                return new fTerminalInfo().SetTerminal(Pars[0]);
            }
        }


        // The prefix /tiposticket/getlist/ is 21 characters long, so /tiposticket/getlist/D7
        // yields {"D7"}. Most list routes that follow have this same one-segment shape, with the
        // first segment forwarded as the device id.
        if (IsAction(action, ActionsEnum.aTiposTicket)) {  // tiposticket/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aTiposTicket);
            if (Pars != null) {
                /* fTiposTicket */
                return new fTiposTicket().GetTiposTicketList(Pars[0]);
            }
        }

        // /tiposservicio/getlist is not a substring of /tiposservicio/getimagenhires, so these two
        // blocks cannot take each other's requests. The 23-character cut leaves the device
        // segment.
        if (IsAction(action, ActionsEnum.aTiposServicio)) {  // tiposservicio/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aTiposServicio);
            if (Pars != null) {
                /* fTiposServicio */
                return new fTiposServicio().GetTiposServicioList(Pars[0]);
            }
        }

        // Two segments are required. /tiposservicio/getimagenhires/D7/4 gives {"D7","4"},
        // forwarded as device id and key as the inline comment below states.
        if (IsAction(action, ActionsEnum.aTiposServicioImagen)) {  // tiposservicio/getimagenhires/DEVICEID/[IDTIPOSERVICIO]
            String[] Pars = GetParameters(action, ActionsEnum.aTiposServicioImagen);
            if (Pars != null) {
                /* fTiposServicio */
                // parametros deviceid y clave
                return new fTiposServicio().GetTiposServicioImageHIRES(Pars[0],Pars[1]);
            }
        }


        // The datainfoempresa getlist and getimagen prefixes are not substrings of each other, so
        // the order of these two blocks is free. Both forward only Pars[0].
        if (IsAction(action, ActionsEnum.aDataInfoEmpresa)) {  // datainfoempresa/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aDataInfoEmpresa);
            if (Pars != null) {
                /* fDataInfoEmpresa */
                return new fDataInfoEmpresa().GetDataInfoEmpresaList(Pars[0]);
            }
        }

        // The 27-character prefix /datainfoempresa/getimagen/ is cut, so
        // /datainfoempresa/getimagen/D7 gives {"D7"}. Further segments are split off but never
        // read.
        if (IsAction(action, ActionsEnum.aDataInfoEmpresaImagen)) {  // datainfoempresa/getimagen/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aDataInfoEmpresaImagen);
            if (Pars != null) {
                /* fDataInfoEmpresa */
                return new fDataInfoEmpresa().GetDataInfoEmpresaImage(Pars[0]);
            }
        }

        // Monitors, orders and fees are one-segment list routes. Their prefixes are 18, 16 and 14
        // characters long, so /fees/getlist/D7 leaves D7.
        if (IsAction(action, ActionsEnum.aMonitorsList)) {  // DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aMonitorsList);
            if (Pars != null) {
                /* fMonitors */
                return new fMonitors().GetMonitorsList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aOrdersList)) {  // DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aOrdersList);
            if (Pars != null) {
                /* fOrders */
                return new fOrders().GetOrdersList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aFeesList)) {  // DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aFeesList);
            if (Pars != null) {
                /* fFees */
                return new fFees().GetFeesList(Pars[0]);
            }
        }


        // The prefix /usuarios/getlist/ is 18 characters, so /usuarios/getlist/D7 gives {"D7"}.
        // /usuarios/getlist/ with nothing after it gives {""}, so GetUsuariosList receives an
        // empty string rather than null.
        if (IsAction(action, ActionsEnum.aUsuariosGetList)) {  // usuarios/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aUsuariosGetList);
            if (Pars != null) {
                /* fUsuarios */
                return new fUsuarios().GetUsuariosList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aUsuariosGetImagen)) {  // usuarios/getimagen/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aUsuariosGetImagen);
            if (Pars != null) {
                /* fUsuarios */
                return new fUsuarios().GetUsuarioImage(Pars[0],Pars[1]);
            }
        }

        // The trailing slash shown after {ID} does no harm: split drops the trailing empty string,
        // so the handler still sees exactly two segments.
        if (IsAction(action, ActionsEnum.aUsuariosGetPermisos)) {  // /usuarios/getpermisos/{DEVICEID}/{ID}/
            String[] Pars = GetParameters(action, ActionsEnum.aUsuariosGetPermisos);
            if (Pars != null) {
                /* fUsuarios */
                return new fUsuarios().GetUsuarioPermisos(Pars[0],Pars[1]);
            }
        }

        // Each catalog entity below has a getlist and a getvalueslist route. /x/getlist is never a
        // substring of /x/getvalueslist, so these pairs cannot shadow one another and their order
        // is free.
        if (IsAction(action, ActionsEnum.aDiferenciaciones)) {  // diferenciaciones/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aDiferenciaciones);
            if (Pars != null) {
                /* fDiferenciaciones */
                return new fDiferenciaciones().GetDiferenciacionesList(Pars[0]);
            }
        }

        // The cut for this route is 31 characters, so /diferenciaciones/getvalueslist/D7 leaves
        // D7.
        if (IsAction(action, ActionsEnum.aDiferenciacionesValues)) {  // diferenciaciones/getvalueslist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aDiferenciacionesValues);
            if (Pars != null) {
                /* fDiferenciaciones */
                return new fDiferenciaciones().GetDiferenciacionesValuesList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aModificadores)) {  // modificadores/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aModificadores);
            if (Pars != null) {
                /* fModificadores */
                return new fModificadores().GetModificadoresList(Pars[0]);
            }
        }

        // /modificadores/getvalueslist/ is 29 characters long. As in the other values routes, only
        // the device segment is forwarded.
        if (IsAction(action, ActionsEnum.aModificadoresValues)) {  // modificadores/getvalueslist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aModificadoresValues);
            if (Pars != null) {
                /* fModificadores */
                return new fModificadores().GetModificadoresValuesList(Pars[0]);
            }
        }

        // Packs use the same two-route shape. /packs/getlist/ is 15 characters, so
        // /packs/getlist/D7 gives {"D7"}.
        if (IsAction(action, ActionsEnum.aPacks)) {  // packs/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aPacks);
            if (Pars != null) {
                /* fPacks */
                return new fPacks().GetPacksList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aPacksValues)) {  // packs/getvalueslist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aPacksValues);
            if (Pars != null) {
                /* fPacks */
                return new fPacks().GetPacksValuesList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aPropiedades)) {  // propiedades/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aPropiedades);
            if (Pars != null) {
                /* fPropiedades */
                return new fPropiedades().GetPropiedadesList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aPropiedadesValues)) {  // propiedades/getvalueslist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aPropiedadesValues);
            if (Pars != null) {
                /* fPropiedades */
                return new fPropiedades().GetPropiedadesValuesList(Pars[0]);
            }
        }

        // Two segments are read, so /clientes/getlist/D7 alone throws
        // ArrayIndexOutOfBoundsException on Pars[1]. The second segment is forwarded as an
        // unparsed string.
        if (IsAction(action, ActionsEnum.aClientesList)) {  // clientes/getlist/DEVICEID/MAXREWS
            String[] Pars = GetParameters(action, ActionsEnum.aClientesList);
            if (Pars != null) {
                /* fClientes */
                return new fClientes().GetClientesList(Pars[0], Pars[1]);
            }
        }

        // The call reads Pars[0] and Pars[1], and GetParameters only matches /proveedores/getlist/
        // with the slash. The request must therefore carry two segments after that prefix.
        if (IsAction(action, ActionsEnum.aProveedoresList)) {  // proveedores/getlist
            String[] Pars = GetParameters(action, ActionsEnum.aProveedoresList);
            if (Pars != null) {
                /* fProveedores */
                return new fProveedores().GetProveedoresList(Pars[0], Pars[1]);
            }
        }

        // IsAction matches /familias/getlist anywhere, so /familias/getlistpadimage/D7 and
        // /familias/getlistpadinfo/D7 also enter here. GetParameters then requires
        // /familias/getlist/ with the slash, finds /familias/getlistp instead and returns null, so
        // those requests fall through to their own blocks further down.
        if (IsAction(action, ActionsEnum.aFamiliasList)) {  // familias/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aFamiliasList);
            if (Pars != null) {
                /* fFamilias */
                return new fFamilias().GetFamiliasList(Pars[0]);
            }
        }

        // The same fall-through applies here. /familias/getimagen is contained in getimagenhires,
        // getimagenpad and getimageninfo requests, but GetParameters insists on
        // /familias/getimagen/ and returns null for them, so they continue to the later blocks.
        if (IsAction(action, ActionsEnum.aFamiliaImagen)) {  // familias/getimagen/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aFamiliaImagen);
            if (Pars != null) {
                /* fFamilias */
                return new fFamilias().GetFamiliaImage(Pars[0], Pars[1]);
            }
        }

        // Reached for /familias/getimagenhires/D7/12 after the block above declined it. The
        // 25-character prefix is cut, leaving {"D7","12"}.
        if (IsAction(action, ActionsEnum.aFamiliaImagenHRES)) {
            // familias/getimagenhires/DEVICEID/[IDFAMILIA]
            String[] Pars = GetParameters(action, ActionsEnum.aFamiliaImagenHRES);
            if (Pars != null) {
                /* fFamilias */
                return new fFamilias().GetFamiliaImageHIRES(Pars[0], Pars[1]);
            }
        }

        // One segment. This block only sees getlistpadimage requests because the familias getlist
        // block above returned nothing for them.
        if (IsAction(action, ActionsEnum.aFamiliasImagenPadlist)) {  // familias/getlistpadimage/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aFamiliasImagenPadlist);
            if (Pars != null) {
                /* fFamilias GetFamiliasImagePAD */
                return new fFamilias().GetFamiliasImagePADList(Pars[0]);
            }
        }

        // /familias/getlistpadinfo/ is 25 characters long, so /familias/getlistpadinfo/D7 gives
        // {"D7"}. Like the pad image list, this route depends on the earlier fall-through.
        if (IsAction(action, ActionsEnum.aFamiliasInfoPadList)) {  // familias/getlistpadinfo/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aFamiliasInfoPadList);
            if (Pars != null) {
                /* fFamilias  */
                return new fFamilias().GetFamiliasInfoPADList(Pars[0]);
            }
        }

        // /familias/getimagenpad/ is cut at 23 characters, leaving device and id-or-* segments.
        // Requests reach this block only after the getimagen block declined them.
        if (IsAction(action, ActionsEnum.aFamiliaImagenPad)) {  // familias/getimagenpad/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aFamiliaImagenPad);
            if (Pars != null) {
                /* fFamilias */
                return new fFamilias().GetFamiliaImagePAD(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aFamiliaImagenInfo)) {  // familias/getimageninfo/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aFamiliaImagenInfo);
            if (Pars != null) {
                /* fFamilias */
                return new fFamilias().GetFamiliaImageINFO(Pars[0], Pars[1]);
            }
        }

        // The articulos pad-list blocks sit before the plain articulos list block because
        // /articulos/getlist is a substring of /articulos/getlistpadimage. Checking them first
        // answers them directly. After the list block they would still be reached, but only
        // because its slash-guarded GetParameters returns null for them.
        if (IsAction(action, ActionsEnum.aArticulosImagenPadlist)) {  // articulos/getlistpadimage/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosImagenPadlist);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticulosImagePADList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aArticulosInfoPadList)) {  // articulos/getlistpadinfo/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosInfoPadList);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticulosInfoPADList(Pars[0]);
            }
        }

        // Forwarded only for /articulos/getlist/ followed by the device segment; requests for the
        // pad lists have already returned above.
        if (IsAction(action, ActionsEnum.aArticulosList)) {  // articulos/getlist/{DEVICEID}
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosList);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticulosList(Pars[0]);
            }
        }

        // GetParameters matches /articulos/getficha without a slash and cuts 20 characters (19
        // plus the separator). /articulos/getficha/D7/A100 therefore gives {"D7","A100"}, and the
        // second segment is forwarded as the article code.
        if (IsAction(action, ActionsEnum.aArticuloFicha)) {  // articulos/getficha/{DEVICEID}/{CODART}
            String[] Pars = GetParameters(action, ActionsEnum.aArticuloFicha);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticuloFicha(Pars[0], Pars[1]);
            }
        }

        // /articulos/getimagen also appears inside getimagenhires, getimagenpad and getimageninfo
        // requests. Those pass IsAction here, but GetParameters needs /articulos/getimagen/ and
        // returns null, handing them to the following blocks.
        if (IsAction(action, ActionsEnum.aArticuloImagen)) {  // articulos/getimagen/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticuloImagen);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticuloImage(Pars[0], Pars[1]);
            }
        }

        // Cut at 26 characters: /articulos/getimagenhires/D7/12 gives {"D7","12"}.
        if (IsAction(action, ActionsEnum.aArticuloImagenHRES)) {  // articulos/getimagenhires/DEVICEID/[IDARTICULO]
            String[] Pars = GetParameters(action, ActionsEnum.aArticuloImagenHRES);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticuloImageHIRES(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aArticuloImagenPad)) {  // articulos/getimagenpad/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticuloImagenPad);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticuloImagePAD(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aArticuloImagenInfo)) {  // articulos/getimageninfo/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticuloImagenInfo);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticuloImageINFO(Pars[0], Pars[1]);
            }
        }

        // The five articulos relation routes in this run each read two segments, device then id or
        // *. Their prefixes are distinct, so their order among themselves is free.
        if (IsAction(action, ActionsEnum.aArticulosDiferenciaciones)) {  // articulos/getdiferenciaciones/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosDiferenciaciones);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticulosDiferenciacionesList(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aArticulosModificadores)) {  // articulos/getmodificadores/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosModificadores);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticulosModificadoresList(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aArticulosPacks)) {  // articulos/getpacks/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosPacks);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticulosPacksList(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aArticulosPropiedades)) {  // articulos/getpropiedades/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosPropiedades);
            if (Pars != null) {
                /* fArticulos */
                return new fArticulos().GetArticulosPropiedadesList(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aArticulosSuplementos)) {  // articulos/getsuplementos/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aArticulosSuplementos);
            if (Pars != null) {
                /* fArticulos  */
                return new fArticulos().GetArticulosSuplementosList(Pars[0], Pars[1]);
            }
        }

        // /tarifas/getlist is not contained in /tarifas/getarticuloslist, so the one-segment list
        // and the three-segment article route do not collide.
        if (IsAction(action, ActionsEnum.aTarifasList)) {  // tarifas/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aTarifasList);
            if (Pars != null) {
                /* fTarifas */
                return new fTarifas().GetTarifasList(Pars[0]);
            }
        }

        // Three segments: /tarifas/getarticuloslist/D7/2/1 gives {"D7","2","1"} after the
        // 26-character prefix is cut. All three are read unconditionally.
        if (IsAction(action, ActionsEnum.aTarifasArticulosList)) {  // tarifas/getarticuloslist/DEVICEID/IDTARIFA/NUMTABLA
            String[] Pars = GetParameters(action, ActionsEnum.aTarifasArticulosList);
            if (Pars != null) {
                /* fTarifas */
                return new fTarifas().GetTarifasArticulosList(Pars[0], Pars[1], Pars[2]);
            }
        }

        if (IsAction(action, ActionsEnum.aZonasList)) {  // zonas/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aZonasList);
            if (Pars != null) {
                /* fZonas */
                return new fZonas().GetZonasList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aPuestosList)) { // puestos/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aPuestosList);
            if (Pars != null) {
                /* fPuestos */
                return new fPuestos().GetPuestosList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aPuestoImage)) { // puestos/getimagen/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aPuestoImage);
            if (Pars != null) {
                /* fPuestos */
                return new fPuestos().GetPuestoImage(Pars[0], Pars[1]);
            }
        }

        // The impuestos and descuentos list routes each take the device segment only. Their
        // IsAction markers have no trailing slash, but GetParameters does, so a request without
        // segments falls through.
        if (IsAction(action, ActionsEnum.aImpuestosList)) { // impuestos/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aImpuestosList);
            if (Pars != null) {
                /* fImpuestos */
                return new fImpuestos().GetImpuestosList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aDescuentosList)) { // descuentos/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aDescuentosList);
            if (Pars != null) {
                /* fDescuentos */
                return new fDescuentos().GetDescuentosList(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aMediosPagoList)) { // mediospago/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aMediosPagoList);
            if (Pars != null) {
                /* fMediosPago */
                return new fMediosPago().GetMediosPagoList(Pars[0]);
            }
        }

        // Same pattern as the other image routes: the 22-character prefix is cut, then device and
        // id-or-* segments are read.
        if (IsAction(action, ActionsEnum.aMediosPagoImagen)) { // mediospago/getimagen/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aMediosPagoImagen);
            if (Pars != null) {
                /* fMediosPago */
                return new fMediosPago().GetMediosPagoImage(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aDivisasList)) {  // divisas/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aDivisasList);
            if (Pars != null) {
                /* fDivisas */
                return new fDivisas().GetDivisasList(Pars[0]);
            }
        }

        // /divisas/getimagen/D7/3 gives {"D7","3"}. The getlist marker for divisas is not a
        // substring of this one.
        if (IsAction(action, ActionsEnum.aDivisaImagen)) {  // divisas/getimagen/{DEVICEID}/{ID|*}
            String[] Pars = GetParameters(action, ActionsEnum.aDivisaImagen);
            if (Pars != null) {
                /* fDivisas */
                return new fDivisas().GetDivisaImage(Pars[0], Pars[1]);
            }
        }

        // Configuracion and gruposproduccion are one-segment lists with 23- and 26-character
        // prefixes respectively.
        if (IsAction(action, ActionsEnum.aConfiguracionList)) { // configuracion/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aConfiguracionList);
            if (Pars != null) {
                /* fConfiguracion */
                return new fConfiguracion().GetConfiguracionList(Pars[0]);
            }
        }

        // Takes no segments and has no GetParameters case, so any text after /permisos/getlist is
        // ignored.
        if (IsAction(action, ActionsEnum.aPermisosList)) { // permisos/getlist
            /* fPermisos */
            return new fPermisos().GetPermisosList();
        }

        if (IsAction(action, ActionsEnum.aGruposProduccionList)) { // gruposproduccion/getlist/DEVICEID
            String[] Pars = GetParameters(action, ActionsEnum.aGruposProduccionList);
            if (Pars != null) {
                /* fGruposProduccion */
                return new fGruposProduccion().GetGruposProduccionList(Pars[0]);
            }
        }

        // The three ticket-table routes are tested from the longest name down, and IsAction also
        // rejects the longer names. /tickets/gettickettablelistbyzonapuesto/D7/Z1/P2 therefore
        // reaches only this block, with {"D7","Z1","P2"}.
        if (IsAction(action, ActionsEnum.aGetTicketTableListByZonaPuesto)) { // tickets/gettickettablelistbyzonapuesto/{DEVICEID}/{ZONAID}/{PUESTOID}
            String[] Pars = GetParameters(action, ActionsEnum.aGetTicketTableListByZonaPuesto);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetTicketTableListByZonaPuesto(Pars[0], Pars[1], Pars[2]);
            }
        }

        if (IsAction(action, ActionsEnum.aGetTicketTableListByZona)) {  // tickets/gettickettablelistbyzona/{DEVICEID}/{ZONA}
            String[] Pars = GetParameters(action, ActionsEnum.aGetTicketTableListByZona);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetTicketTableListByZona(Pars[0], Pars[1]);
            }
        }

        // The prefix cut is 28 characters (27 plus the separator), so
        // /tickets/gettickettablelist/D7 yields {"D7"}. A request of exactly
        // /tickets/gettickettablelist with nothing after it makes substring(28) throw
        // StringIndexOutOfBoundsException.
        if (IsAction(action, ActionsEnum.aGetTicketTableList)) { // tickets/gettickettablelist/{DEVICEID}
            String[] Pars = GetParameters(action, ActionsEnum.aGetTicketTableList);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetTicketTableList(Pars[0]);
            }
        }

        // /tickets/ticketnextticket/D7/P2 loses 26 characters (25 plus the slash) and becomes
        // {"D7","P2"}. Both segments are required.
        if (IsAction(action, ActionsEnum.aGetNextTicket)) { // tickets/ticketnextticket/{DEVICEID}/{PUESTOID}
            String[] Pars = GetParameters(action, ActionsEnum.aGetNextTicket);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetNextTicket(Pars[0], Pars[1]);
            }
        }

        // The fiscal and abono routes read three segments, the last being the ticket type. The
        // cocina route below reads only one.
        if (IsAction(action, ActionsEnum.aGetNextFactura)) { // tickets/ticketnextfiscal/{DEVICEID}/{PUESTOID}/{TIPOTICKET}
            String[] Pars = GetParameters(action, ActionsEnum.aGetNextFactura);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetNextFiscal(Pars[0], Pars[1], Pars[2]);
            }
        }

        if (IsAction(action, ActionsEnum.aGetNextAbono)) { // tickets/ticketnextabono/{DEVICEID}/{PUESTOID}/{TIPOTICKET}
            String[] Pars = GetParameters(action, ActionsEnum.aGetNextAbono);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetNextAbono(Pars[0], Pars[1], Pars[2]);
            }
        }

        if (IsAction(action, ActionsEnum.aGetNextCocina)) { // tickets/ticketnextcocina/{DEVICEID}
            String[] Pars = GetParameters(action, ActionsEnum.aGetNextCocina);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetNextCocina(Pars[0]);
            }
        }

        // Accepts four segments, or six or more. With six or more, the fifth and sixth are
        // forwarded. With four or five, the defaults "N" and "S" are used, so a lone fifth segment
        // is ignored. Fewer than four throws on Pars[3]. Example: /tickets/ticketdelete/D7/A/15/U1
        // calls DeleteTicket(D7, A, 15, U1, N, S).
        if (IsAction(action, ActionsEnum.aTicketDelete)) { // tickets/ticketdelete: 4 parametros obligatorios y 2 opcionales
            String[] Pars = GetParameters(action, ActionsEnum.aTicketDelete);
            if (Pars != null) {
                /* fTicket */
                // con 6 o mas parametros paso los dos ultimos, si no los valores por defecto
                String result = "";
                if (Pars.length>=6)
                    result = new fTicket().DeleteTicket(Pars[0], Pars[1], Pars[2], Pars[3], Pars[4], Pars[5]);
                else
                    result = new fTicket().DeleteTicket(Pars[0], Pars[1], Pars[2], Pars[3], "N", "S");
                return result;
            }
        }

        // IsAction admits /tickets/getticket only when the path is not getticketandlock or
        // getticketbypuesto. Both longer routes contain this text, and this block runs before
        // them. The handler is given the first three segments.
        if (IsAction(action, ActionsEnum.aTicketGetTicket)) { // tickets/getticket/{DEVICEID}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketGetTicket);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetTicket(Pars[0], Pars[1], Pars[2]);
            }
        }

        // Needs at least five segments. A sixth is forwarded when present; otherwise an empty
        // string takes its place. Segments beyond six are ignored.
        if (IsAction(action, ActionsEnum.aTicketGetticketAndLock)) { // tickets/getticketandlock/{DEVICEID}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketGetticketAndLock);
            if (Pars != null) {
                /* fTicket */
                // si no llega el sexto parametro lo paso vacio
                String result = "";
                if (Pars.length>=6)
                    result = new fTicket().GetTicketAndLock(Pars[0], Pars[1], Pars[2], Pars[3], Pars[4], Pars[5]);
                else
                    result = new fTicket().GetTicketAndLock(Pars[0], Pars[1], Pars[2], Pars[3], Pars[4], "");

                return result;
            }
        }

        if (IsAction(action, ActionsEnum.aTicketLock)) { // tickets/ticketlock/{DEVICEID}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketLock);
            if (Pars != null) {
                /* fTicket */
                try {
                    // This is the only call wrapped in a try. Any exception from LockTicket,
                    // including an index error from fewer than four segments, is swallowed, and
                    // the caller gets an empty string rather than the fallback "null". Exceptions
                    // raised in GetParameters happen before the try and are not caught.
                    return new fTicket().LockTicket(Pars[0], Pars[1], Pars[2], Pars[3]);
                } catch (Exception e) {
                }
                return "";
            }
        }

        // /tickets/ticketunlock/D7/A/15 loses 22 characters and forwards three segments. The
        // /tickets/ticketlock marker is not inside this one, so the lock block above cannot take
        // unlock requests.
        if (IsAction(action, ActionsEnum.aTicketUnlock)) { // tickets/ticketunlock/{DEVICEID}/{SERIE}/{NUMERO}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketUnlock);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().UnlockTicket(Pars[0], Pars[1], Pars[2]);
            }
        }

        // /tickets/ticketprint is not contained in any other route name here, so this block needs
        // no exclusions. The fourth segment is forwarded exactly as sent.
        if (IsAction(action, ActionsEnum.aTicketPrintTicket)) { // tickets/ticketprint/{DEVICEID}/{SERIE}/{NUMERO}/{LOCKED|*}    -- locked o * si ya lo tengo bloqueado del tirón
            String[] Pars = GetParameters(action, ActionsEnum.aTicketPrintTicket);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().PrintTicket(Pars[0], Pars[1], Pars[2], Pars[3]);
            }
        }

        if (IsAction(action, ActionsEnum.aTicketPrintTicketRegalo)) { // tickets/ticketregalo/{DEVICEID}/{SERIE}/{NUMERO}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketPrintTicketRegalo);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().PrintTicketRegalo(Pars[0], Pars[1], Pars[2]);
            }
        }

        // The regalo, proforma and vale print routes have distinct markers, so their order does
        // not matter. Proforma and regalo read three segments, vale reads four.
        if (IsAction(action, ActionsEnum.aTicketPrintProforma)) { // tickets/ticketproforma/{DEVICEID}/{SERIE}/{NUMERO}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketPrintProforma);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().PrintProformaTicket(Pars[0], Pars[1], Pars[2]);
            }
        }

        if (IsAction(action, ActionsEnum.aTicketPrintVale)) { // tickets/ticketvale/{DEVICEID}/{SERIE}/{NUMERO}/{LOCKED|*}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketPrintVale);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().PrintValeTicket(Pars[0], Pars[1], Pars[2], Pars[3]);
            }
        }

        // INFOEXTRA is one segment, so any slash inside it must be sent as __. The split happens
        // on raw slashes, and only Pars[3] is forwarded.
        if (IsAction(action, ActionsEnum.aTicketInfoExtraSave)) { //tickets/saveinfoextraticket/{DEVICEID}/{SERIE}/{NUMERO}/{INFOEXTRA}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketInfoExtraSave);
            if (Pars != null) {
                /* fTicket  */
                return new fTicket().SaveInfoExtraTicket(Pars[0], Pars[1], Pars[2], Pars[3]);
            }
        }

        if (IsAction(action, ActionsEnum.aTicketAddImpresiones)) { // tickets/addimpresiones/{DEVICEID}/{SERIE}/{NUMERO}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketAddImpresiones);
            if (Pars != null) {
                /* fTicket  */
                return new fTicket().AddImpresiones(Pars[0], Pars[1], Pars[2]);
            }
        }

        // /tickets/saveticket occurs inside every save variant, so IsAction rejects the four
        // longer names. Without those checks this earlier block would take the nokitchen and
        // unlock variants, because its contains-based GetParameters would also succeed. TICKETDATA
        // travels as a single segment, so its own slashes must be encoded as __.
        if (IsAction(action, ActionsEnum.aTicketSaveTicket)) { // tickets/saveticket/{DEVICEID}/{TICKETDATA}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketSaveTicket);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().SaveTicket(Pars[0], Pars[1]);
            }
        }

        // /tickets/getinfoticket does not contain /tickets/getticket, so it is unaffected by the
        // getticket block above. The cut is 23 characters and three segments are read.
        if (IsAction(action, ActionsEnum.aTicketGetInfo)) { // tickets/getinfoticket/{DEVICEID}/{SERIE}/{NUMERO}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketGetInfo);
            if (Pars != null) {
                /* fTicket  */
                return new fTicket().GetTicketInfo(Pars[0], Pars[1], Pars[2]);
            }
        }

        // Tested before the plain unlock route. This name is not a substring of
        // saveticketandunlocknokitchen, so the two cannot be confused.
        if (IsAction(action, ActionsEnum.aTicketSaveTicketNoKitchen)) { // tickets/saveticketnokitchen/{DEVICEID}/{TICKETDATA}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketSaveTicketNoKitchen);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().SaveTicketNoKitchen(Pars[0], Pars[1]);
            }
        }

        // /tickets/saveticketandunlock is contained in both the nokitchen and andprint routes,
        // which come later in this method, so IsAction excludes them for this block.
        if (IsAction(action, ActionsEnum.aTicketSaveTicketAndUnlock)) { // tickets/saveticketandunlock/{DEVICEID}/{TICKETDATA}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketSaveTicketAndUnlock);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().SaveTicketAndUnlock(Pars[0], Pars[1]);
            }
        }

        if (IsAction(action, ActionsEnum.aTicketSaveTicketAndUnlockNoKitchen)) { // tickets/saveticketandunlocknokitchen/{DEVICEID}/{TICKETDATA}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketSaveTicketAndUnlockNoKitchen);
            if (Pars != null) {
                /* fTicket  GRABA Y DESBLOQUEA */
                return new fTicket().SaveTicketAndUnlockNoKitchen(Pars[0], Pars[1]);
            }
        }

        // Three segments: device, printer id, then ticket data. Because the printer id sits in the
        // middle, ticket data is Pars[2] here rather than Pars[1] as in the other save routes.
        if (IsAction(action, ActionsEnum.aTicketSaveTicketAndUnlockAndPrint)) { // tickets/saveticketandunlockandprint/{DEVICEID}/{PRINTERID}/{TICKETDATA}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketSaveTicketAndUnlockAndPrint);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().SaveTicketAndUnlockAndPrint(Pars[0], Pars[1], Pars[2]);
            }
        }

        // Both partes routes carry a JSON table as the second segment. Slashes in that text must
        // be sent as __; a raw slash would split it, and only the part before it would be
        // forwarded.
        if (IsAction(action, ActionsEnum.aPartePrintParte)) { // partes/printparte/{DEVICEID}/{PARTETABLAJSON}
            String[] Pars = GetParameters(action, ActionsEnum.aPartePrintParte);
            if (Pars != null) {
                /* fParte  */
                return new fParte().PrintParte(Pars[0], Pars[1]);
            }
        }


        if (IsAction(action, ActionsEnum.aPartePrintRecibo)) { // partes/printrecibo/{DEVICEID}/{RECIBOTABLAJSON}
            String[] Pars = GetParameters(action, ActionsEnum.aPartePrintRecibo);
            if (Pars != null) {
                /* fParte  */
                return new fParte().PrintRecibo(Pars[0], Pars[1]);
            }
        }


        // Five segments are read. /vales/get/D7/1/2/V9/D loses 11 characters and gives five
        // values. /vales/get is not part of /vales/setusado, so the two vale routes are
        // independent.
        if (IsAction(action, ActionsEnum.aValeGet)) { // vales/get/{DEVICEID}/{ALMACEN}/{PUESTO}/{VALECODE}/{D|N}
            String[] Pars = GetParameters(action, ActionsEnum.aValeGet);
            if (Pars != null) {
                /* fTicket  */
                return new fTicket().GetVale(Pars[0], Pars[1], Pars[2], Pars[3], Pars[4]);
            }
        }

        if (IsAction(action, ActionsEnum.aValeSetUsado)) { // vales/setusado/{DEVICEID}/{ALMACEN}/{PUESTO}/{VALECODE}/{1|0}
            String[] Pars = GetParameters(action, ActionsEnum.aValeSetUsado);
            if (Pars != null) {
                /* fTicket  */
                return new fTicket().SetValeUsado(Pars[0], Pars[1], Pars[2], Pars[3], Pars[4]);
            }
        }

        // Two segments. /tickets/ticketlanguage/D7/es gives {"D7","es"} after a 24-character cut.
        if (IsAction(action, ActionsEnum.aTicketLanguage)) { // tickets/ticketlanguage/{DEVICEID}/{LANG}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketLanguage);
            if (Pars != null) {
                /* fTicket  */
                return new fTicket().TicketPrintLanguage(Pars[0], Pars[1]);
            }
        }

        // The singular /articulo/getstock prefix cannot match the plural /articulos/ routes,
        // because the character after articulo must be a slash.
        if (IsAction(action, ActionsEnum.aArticuloGetStock)) { // articulo/getstock/DEVICEID/{codArticulo}
            String[] Pars = GetParameters(action, ActionsEnum.aArticuloGetStock);
            if (Pars != null) {
                /* fArticulos  */
                return new fArticulos().GetArticuloStock(Pars[0], Pars[1]);
            }
        }

        // No segments; only the presence of /stats/global matters.
        if (IsAction(action, ActionsEnum.aStatsGlobal)) { // stats/global
            /* fStats GetStatsGlobal  */
            return new fStats().getStatsGlobal();
        }


        // Checked before the shorter getticketbypuesto block, though either order works. The
        // shorter route's IsAction marker ends in a slash, which a getticketbypuestoandlock
        // request does not contain. Six segments are required.
        if (IsAction(action, ActionsEnum.aTicketGetByPuestoAndLock)) { // tickets/getticketbypuestoandlock/{DEVICEID}/{ALMACEN}/{ZONAID}/{PUESTOID}/{SERIE}/{NUMERO}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketGetByPuestoAndLock);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetTicketByPuestoAndLock(Pars[0], Pars[1], Pars[2], Pars[3], Pars[4], Pars[5]);
            }
        }


        // Three segments are read, so /tickets/getticketbypuesto/D7 alone throws on Pars[1].
        if (IsAction(action, ActionsEnum.aTicketGetByPuesto)) { // tickets/getticketbypuesto/{DEVICEID}/{ZONAID}/{PUESTOID}
            String[] Pars = GetParameters(action, ActionsEnum.aTicketGetByPuesto);
            if (Pars != null) {
                /* fTicket */
                return new fTicket().GetTicketByPuesto(Pars[0], Pars[1], Pars[2]);
            }
        }


        // Takes no parameters; whatever follows /tickets/cancreatenewsales is ignored.
        if (IsAction(action, ActionsEnum.aJouneyIsOpen)) { // tickets/cancreatenewsales
            /* fTicket  */
            return new fTicket().CanCreateNewSales();
        }


        // Takes no parameters; GetNextCliente is called without any request data.
        if (IsAction(action, ActionsEnum.aGetNextClientCode)) { // clientes/getnextcode
            /* fClientes GetNextCliente  */
            return new fClientes().GetNextCliente();
        }

        // The whole client record is expected as one segment, so any slash inside it must arrive
        // as __. Insert and update share this encoding.
        if (IsAction(action, ActionsEnum.aInsertClient)) { // clientes/insert/{CLI}
            String[] Pars = GetParameters(action, ActionsEnum.aInsertClient);
            if (Pars != null) {
                /* fClientes CreateCliente */
                return new fClientes().CreateCliente(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aUpdateClient)) { // clientes/update/{CLI}
            String[] Pars = GetParameters(action, ActionsEnum.aUpdateClient);
            if (Pars != null) {
                /* fClientes UpdateCliente */
                return new fClientes().UpdateCliente(Pars[0]);
            }
        }


        // The four cli license routes read two, one, two and one segments respectively, in the
        // order these blocks appear.
        if (IsAction(action, ActionsEnum.aIsCliLicenseOk)) { // cli/isok
            String[] Pars = GetParameters(action, ActionsEnum.aIsCliLicenseOk);
            if (Pars != null) {
                /* fCli IsCliLicenseOK */
                return new fCli().IsCliLicenseOK(Pars[0], Pars[1]);
            }
        }


        if (IsAction(action, ActionsEnum.aGetNextFreeCliLicense)) { // cli/nextfree
            String[] Pars = GetParameters(action, ActionsEnum.aGetNextFreeCliLicense);
            if (Pars != null) {
                /* fCli IsFreeCliLicense */
                return new fCli().IsFreeCliLicense(Pars[0]);
            }
        }

        if (IsAction(action, ActionsEnum.aSetCliLicenseInUse)) { // cli/usecli
            String[] Pars = GetParameters(action, ActionsEnum.aSetCliLicenseInUse);
            if (Pars != null) {
                /* fCli SetCliLicense */
                return new fCli().SetCliLicense(Pars[0], Pars[1]);
            }
        }


        if (IsAction(action, ActionsEnum.aIsCliPragmaSuitable)) { // cli/ispragmasuitable
            String[] Pars = GetParameters(action, ActionsEnum.aIsCliPragmaSuitable);
            if (Pars != null) {
                /* fCli IsCliLicensePragmaSuitable */
                return new fCli().IsCliLicensePragmaSuitable(Pars[0]);
            }
        }

        // /caja/delete reads four segments, /caja/set five and /caja/getsaldo two. None of these
        // markers is a substring of another.
        if (IsAction(action, ActionsEnum.aMovimientoCajaDelete)) { // caja/delete
            String[] Pars = GetParameters(action, ActionsEnum.aMovimientoCajaDelete);
            if (Pars != null) {
                /* fCaja movimientocajadelete */
                return new fCaja().MovimientoCajaDelete(Pars[0], Pars[1], Pars[2], Pars[3]);
            }
        }

        if (IsAction(action, ActionsEnum.aMovimientoCajaSet)) { // caja/set
            String[] Pars = GetParameters(action, ActionsEnum.aMovimientoCajaSet);
            if (Pars != null) {
                /* fCaja movimientocajaset */
                return new fCaja().MovimientoCajaSet(Pars[0], Pars[1], Pars[2], Pars[3], Pars[4]);
            }
        }

        if (IsAction(action, ActionsEnum.aSaldoPendiente)) { // caja/getsaldo
            String[] Pars = GetParameters(action, ActionsEnum.aSaldoPendiente);
            if (Pars != null) {
                /* fCaja getsaldo */
                return new fCaja().GetSaldo(Pars[0], Pars[1]);
            }
        }

        // The language list and both text lists take no segments; only the hires image route below
        // reads one.
        if (IsAction(action, ActionsEnum.aIdiomas)) { // idiomas/getlist
            /* fIdiomas */
            return new fIdiomas().GetIdiomasList();
        }

        // /idiomas/getimagenhires does not contain /idiomas/getlist, and its single segment is
        // taken after a 24-character cut.
        if (IsAction(action, ActionsEnum.aIdiomaImagenHIRES)) { // idiomas/getimagenhires
            /* fIdiomas */
            String[] Pars = GetParameters(action, ActionsEnum.aIdiomaImagenHIRES);
            if (Pars != null) {
                return new fIdiomas().GetIdiomaImageHIRES(Pars[0]);
            }
        }


        if (IsAction(action, ActionsEnum.aIdiomasTextos)) { // idiomastextos/getlist
            /* fIdiomasTextos */
            return new fIdiomasTextos().GetIdiomasTextosList();
        }

        if (IsAction(action, ActionsEnum.aIdiomasTextosPad)) { // idiomaspadtextos/getlist
            /* fIdiomasTextos */
            return new fIdiomasTextos().GetIdiomasPadTextosList();
        }

        // en cualquier otro caso devolvemos el texto "null"
        return "null";
    }

    /**
     * Reports whether the request contains the route's marker text. Position is not checked, so
     * the marker may appear anywhere. Most cases are a single contains test, so a shorter marker
     * also matches every longer route that starts with it. The ticket-table, getticket, saveticket
     * and saveticketandunlock cases add negative tests for that reason. A null action throws
     * NullPointerException at the first contains.
     */
    private Boolean IsAction(String action, ActionsEnum Action) {
        // There is no default branch: a value without a case leaves the switch and returns false.
        switch (Action) {
            case aUsuariosGetList:
                if (action.contains("/usuarios/getlist"))
                    return true;
                break;

            case aUsuariosGetImagen:
                if (action.contains("/usuarios/getimagen/"))
                    return true;
                break;

            case aUsuariosGetPermisos:
                if (action.contains("/usuarios/getpermisos/"))
                    return true;
                break;

            case aVersion:
                if (action.contains("/getversion"))
                    return true;
                break;

            case aDataInfoEmpresa:
                if (action.contains("/datainfoempresa/getlist"))
                    return true;
                break;

            case aDataInfoEmpresaImagen:
                if (action.contains("/datainfoempresa/getimagen"))
                    return true;
                break;

            case aModificadores:
                if (action.contains("/modificadores/getlist"))
                    return true;
                break;

            case aModificadoresValues:
                if (action.contains("/modificadores/getvalueslist"))
                    return true;
                break;

            case aDiferenciaciones:
                if (action.contains("/diferenciaciones/getlist"))
                    return true;
                break;

            case aDiferenciacionesValues:
                if (action.contains("/diferenciaciones/getvalueslist"))
                    return true;
                break;

            case aPacks:
                if (action.contains("/packs/getlist"))
                    return true;
                break;

            case aPacksValues:
                if (action.contains("/packs/getvalueslist"))
                    return true;
                break;

            case aPropiedades:
                if (action.contains("/propiedades/getlist"))
                    return true;
                break;

            case aPropiedadesValues:
                if (action.contains("/propiedades/getvalueslist"))
                    return true;
                break;

            case aClientesList:
                if (action.contains("/clientes/getlist"))
                    return true;
                break;

            case aProveedoresList:
                if (action.contains("/proveedores/getlist"))
                    return true;
                break;

            case aFamiliasList:
                if (action.contains("/familias/getlist"))
                    return true;
                break;

            case aFamiliaImagen:
                // A broad marker that also matches getimagenhires, getimagenpad and getimageninfo
                // requests. Parse relies on the slash-terminated test in GetParameters to pass
                // those on.
                if (action.contains("/familias/getimagen"))
                    return true;
                break;

            case aFamiliaImagenHRES:
                if (action.contains("/familias/getimagenhires"))// DEVICEID/[IDFAMILIA]
                    return true;
                break;

            case aFamiliasImagenPadlist:
                if (action.contains("/familias/getlistpadimage"))// familias/getlistpadimage/DEVICEID
                    return true;
                break;

            case aFamiliasInfoPadList:
                if (action.contains("/familias/getlistpadinfo"))// familias/getlistpadinfo/DEVICEID
                    return true;
                break;

            case aFamiliaImagenPad:
                if (action.contains("/familias/getimagenpad"))
                    return true;
                break;

            case aFamiliaImagenInfo:
                if (action.contains("/familias/getimageninfo"))
                    return true;
                break;

            case aArticulosImagenPadlist:
                if (action.contains("/articulos/getlistpadimage"))
                    return true;
                break;

            case aArticulosInfoPadList:
                if (action.contains("/articulos/getlistpadinfo"))
                    return true;
                break;

            case aArticulosList:
                // Also true for the getlistpadimage and getlistpadinfo routes; Parse tests those
                // first.
                if (action.contains("/articulos/getlist"))
                    return true;
                break;

            case aArticuloFicha:
                if (action.contains("/articulos/getficha"))
                    return true;
                break;

            case aArticuloImagen:
                if (action.contains("/articulos/getimagen"))
                    return true;
                break;

            case aArticuloImagenHRES:  // articulos/getimagenhires/DEVICEID/[IDARTICULO]
                if (action.contains("/articulos/getimagenhires"))
                    return true;
                break;

            case aArticuloImagenPad:
                if (action.contains("/articulos/getimagenpad"))
                    return true;
                break;

            case aArticuloImagenInfo:
                if (action.contains("/articulos/getimageninfo"))
                    return true;
                break;

            case aArticulosDiferenciaciones:
                if (action.contains("/articulos/getdiferenciaciones"))
                    return true;
                break;

            case aArticulosModificadores:
                if (action.contains("/articulos/getmodificadores"))
                    return true;
                break;

            case aArticulosPacks:
                if (action.contains("/articulos/getpacks"))
                    return true;
                break;

            case aArticulosPropiedades:
                if (action.contains("/articulos/getpropiedades"))
                    return true;
                break;

            case aArticulosSuplementos:
                if (action.contains("/articulos/getsuplementos"))
                    return true;
                break;

            case aTarifasList:
                if (action.contains("/tarifas/getlist"))
                    return true;
                break;

            case aTarifasArticulosList:
                if (action.contains("/tarifas/getarticuloslist"))
                    return true;
                break;

            case aZonasList:
                if (action.contains("/zonas/getlist"))
                    return true;
                break;

            case aPuestosList:
                if (action.contains("/puestos/getlist"))
                    return true;
                break;

            case aPuestoImage:
                if (action.contains("/puestos/getimagen"))
                    return true;
                break;

            case aDescuentosList:
                if (action.contains("/descuentos/getlist"))
                    return true;
                break;

            case aImpuestosList:
                if (action.contains("/impuestos/getlist"))
                    return true;
                break;

            case aDivisasList:
                if (action.contains("/divisas/getlist"))
                    return true;
                break;

            case aDivisaImagen:
                if (action.contains("/divisas/getimagen"))
                    return true;
                break;

            case aMediosPagoList:
                if (action.contains("/mediospago/getlist"))
                    return true;
                break;

            case aMediosPagoImagen:
                if (action.contains("/mediospago/getimagen"))
                    return true;
                break;

            case aConfiguracionList:
                if (action.contains("/configuracion/getlist"))
                    return true;
                break;

            case aGruposProduccionList:
                if (action.contains("/gruposproduccion/getlist"))
                    return true;
                break;

            case aPermisosList:
                if (action.contains("/permisos/getlist"))
                    return true;
                break;

            // Accepts only the plain table-list route. The two longer route names contain this
            // marker and are rejected by the inner tests.
            case aGetTicketTableList:
                if (action.contains("/tickets/gettickettablelist"))
                    if (!action.contains("/tickets/gettickettablelistbyzona"))
                        if (!action.contains("/tickets/gettickettablelistbyzonapuesto"))
                            return true;
                break;

            case aGetTicketTableListByZona:
                // Accepts byzona but not byzonapuesto, whose name contains byzona.
                if (action.contains("/tickets/gettickettablelistbyzona"))
                    if (!action.contains("/tickets/gettickettablelistbyzonapuesto"))
                        return true;
                break;

            case aGetTicketTableListByZonaPuesto:
                if (action.contains("/tickets/gettickettablelistbyzonapuesto"))
                    return true;
                break;

            case aGetNextTicket:
                if (action.contains("/tickets/ticketnextticket"))
                    return true;
                break;

            case aGetNextFactura:
                if (action.contains("/tickets/ticketnextfiscal"))
                    return true;
                break;

            case aGetNextAbono:
                if (action.contains("/tickets/ticketnextabono"))
                    return true;
                break;

            case aGetNextCocina:
                if (action.contains("/tickets/ticketnextcocina"))
                    return true;
                break;

            case aTicketDelete:
                if (action.contains("/tickets/ticketdelete"))
                    return true;
                break;

            case aTicketGetTicket:
                // Leaving the slash off getticketbypuesto means this single test also rejects
                // getticketbypuestoandlock, whose name starts with it.
                if (action.contains("/tickets/getticket"))
                    if (!action.contains("/tickets/getticketandlock"))
                        if (!action.contains("/tickets/getticketbypuesto"))
                            return true;
                break;

            case aTicketGetticketAndLock:
                if (action.contains("/tickets/getticketandlock"))
                    return true;
                break;

            case aTicketLock:
                if (action.contains("/tickets/ticketlock"))
                    return true;
                break;

            case aTicketUnlock:
                if (action.contains("/tickets/ticketunlock"))
                    return true;
                break;

            case aTicketPrintProforma:  //tickets/ticketproforma/{DEVICEID}/{SERIE}/{NUMERO}
                if (action.contains("/tickets/ticketproforma"))
                    return true;
                break;

            case aTicketPrintTicket:
                if (action.contains("/tickets/ticketprint"))
                    return true;
                break;

            case aTicketPrintTicketRegalo:  //tickets/ticketregalo/{DEVICEID}/{SERIE}/{NUMERO}
                if (action.contains("/tickets/ticketregalo"))
                    return true;
                break;

            case aTicketPrintVale:
                if (action.contains("/tickets/ticketvale"))
                    return true;
                break;

            case aTicketAddImpresiones: // tickets/addimpresiones/{DEVICEID}/{SERIE}/{NUMERO}
                if (action.contains("/tickets/addimpresiones"))
                    return true;
                break;

            case aTicketInfoExtraSave:  // tickets/saveinfoextraticket/{DEVICEID}/{SERIE}/{NUMERO}/{INFOEXTRA}
                if (action.contains("/tickets/saveinfoextraticket"))
                    return true;
                break;

            case aTicketGetInfo:
                if (action.contains("/tickets/getinfoticket"))
                    return true;
                break;

            case aTicketSaveTicket:
                // Rejects the four longer save routes that contain /tickets/saveticket.
                // Getinfoticket and saveinfoextraticket do not contain this marker and need no
                // check.
                if (action.contains("/tickets/saveticket"))
                    if (!action.contains("/tickets/saveticketandunlock"))
                        if (!action.contains("/tickets/saveticketandunlockandprint"))
                            if (!action.contains("/tickets/saveticketnokitchen"))
                                if (!action.contains("/tickets/saveticketandunlocknokitchen"))
                                    return true;
                break;

            case aTicketSaveTicketNoKitchen:
                if (action.contains("/tickets/saveticketnokitchen"))
                    return true;
                break;

            case aTicketSaveTicketAndUnlockNoKitchen:
                if (action.contains("/tickets/saveticketandunlocknokitchen"))
                    return true;
                break;

            case aTicketSaveTicketAndUnlock:
                // Rejects the nokitchen and andprint routes, both of which begin with
                // saveticketandunlock.
                if (action.contains("/tickets/saveticketandunlock"))
                    if (!action.contains("/tickets/saveticketandunlocknokitchen"))
                        if (!action.contains("/tickets/saveticketandunlockandprint"))
                            return true;
                break;

            case aTicketSaveTicketAndUnlockAndPrint:
                if (action.contains("/tickets/saveticketandunlockandprint"))
                    return true;
                break;

            case aPartePrintParte:
                if (action.contains("/partes/printparte"))
                    return true;
                break;

            case aPartePrintRecibo:
                if (action.contains("/partes/printrecibo"))
                    return true;
                break;

            case aValeGet:
                // Matches any path containing /vales/get, including longer names that start with
                // it.
                if (action.contains("/vales/get"))
                    return true;
                break;

            case aValeSetUsado:
                if (action.contains("/vales/setusado"))
                    return true;
                break;

            case aTicketLanguage:
                if (action.contains("/tickets/ticketlanguage"))
                    return true;
                break;

            case aArticuloGetStock:
                if (action.contains("/articulo/getstock"))
                    return true;
                break;

            case aStatsGlobal:
                if (action.contains("/stats/global"))
                    return true;
                break;

            // action=/tickets/getticketbypuestoandlock/{DEVICEID}/{ALMACEN}/{ZONAID}/{PUESTOID}/{SERIE}/{NUMERO}
            case aTicketGetByPuestoAndLock:
                // The trailing slash in this marker and the next keeps getticketbypuesto/ from
                // matching getticketbypuestoandlock/, where an a follows the shared text instead
                // of a slash.
                if (action.contains("/tickets/getticketbypuestoandlock/"))
                    return true;
                break;

            // action=/tickets/getticketbypuesto/{DEVICEID}/{ZONAID}/{PUESTOID}
            case aTicketGetByPuesto:
                if (action.contains("/tickets/getticketbypuesto/"))
                    return true;
                break;

            case aJouneyIsOpen: // /tickets/cancreatenewsales/
                if (action.contains("/tickets/cancreatenewsales"))
                    return true;
                break;

            case aGetNextClientCode:
                if (action.contains("/clientes/getnextcode"))
                    return true;
                break;

            case aInsertClient:
                if (action.contains("/clientes/insert"))
                    return true;
                break;

            case aUpdateClient:
                if (action.contains("/clientes/update"))
                    return true;
                break;

            case aIsCliLicenseOk:
                if (action.contains("/cli/isok"))
                    return true;
                break;

            case aGetNextFreeCliLicense:
                if (action.contains("/cli/nextfree"))
                    return true;
                break;

            case aSetCliLicenseInUse:
                if (action.contains("/cli/usecli"))
                    return true;
                break;

            case aIsCliPragmaSuitable:
                if (action.contains("/cli/ispragmasuitable"))
                    return true;
                break;

            case aMovimientoCajaDelete:
                if (action.contains("/caja/delete"))
                    return true;
                break;

            case aMovimientoCajaSet:
                if (action.contains("/caja/set"))
                    return true;
                break;

            case aSaldoPendiente:
                if (action.contains("/caja/getsaldo"))
                    return true;
                break;

            case aIdiomas:
                if (action.contains("/idiomas/getlist"))
                    return true;
                break;

            case aIdiomaImagenHIRES:
                if (action.contains("/idiomas/getimagenhires"))
                    return true;
                break;

            case aIdiomasTextos:
                if (action.contains("/idiomastextos/getlist"))
                    return true;
                break;

            case aIdiomasTextosPad:
                if (action.contains("/idiomaspadtextos/getlist"))
                    return true;
                break;

            case aJsonBuild:
                if (action.contains("/jsonbuild"))
                    return true;
                break;

            case aMatchVersion:
                if (action.contains("/matchversion"))
                    return true;
                break;

            case aFreeTerminal:
                if (action.contains("/freeterminal"))
                    return true;
                break;

            case aServerLicense:
                if (action.contains("/serverlicense"))
                    return true;
                break;

            case aMonitorsList:
                if (action.contains("/monitors/getlist"))
                    return true;
                break;

            case aOrdersList:
                if (action.contains("/orders/getlist"))
                    return true;
                break;

            case aFeesList:
                if (action.contains("/fees/getlist"))
                    return true;
                break;

            case aTiposTicket:
                if (action.contains("/tiposticket/getlist"))
                    return true;
                break;

            case aTiposServicio:
                if (action.contains("/tiposservicio/getlist"))
                    return true;
                break;

            case aTiposServicioImagen:
                if (action.contains("/tiposservicio/getimagenhires"))
                    return true;
                break;

            case aSetTerminalInfo:
                if (action.contains("/terminal/set"))
                    return true;
                break;

        }

        // Reached when the chosen case's test fails or the value has no case.
        return false;
    }

    /**
     * Cuts the route prefix off the front of action and splits the remainder. The cut uses the
     * prefix length from index 0 while the test is contains, so action must begin with the prefix.
     * With /x/usuarios/getlist/D7, for example, the 18-character cut leaves t/D7 and yields
     * {"t","D7"}. A null result, from a failed test or a route with no case, tells Parse to try
     * the next block.
     */
    private String[] GetParameters(String action, ActionsEnum Action) {
        switch (Action) {
            case aMatchVersion:
                // Prefixes that end in a slash are cut exactly: /matchversion/abc leaves abc.
                if (action.contains("/matchversion/"))
                    return GenericGetParameters(action.substring("/matchversion/".length()));
                break;

            case aFreeTerminal:
                if (action.contains("/freeterminal/"))
                    return GenericGetParameters(action.substring("/freeterminal/".length()));
                break;

            case aSetTerminalInfo:
                if (action.contains("/terminal/set/"))
                    return GenericGetParameters(action.substring("/terminal/set/".length()));
                break;

            case aTiposTicket:
                if (action.contains("/tiposticket/getlist/"))
                    return GenericGetParameters(action.substring("/tiposticket/getlist/".length()));
                break;

            case aTiposServicio:
                if (action.contains("/tiposservicio/getlist/"))
                    return GenericGetParameters(action.substring("/tiposservicio/getlist/".length()));
                break;

            case aTiposServicioImagen:
                if (action.contains("/tiposservicio/getimagenhires/"))
                    return GenericGetParameters(action.substring("/tiposservicio/getimagenhires/".length()));
                break;

            case aMonitorsList:
                if (action.contains("/monitors/getlist/"))
                    return GenericGetParameters(action.substring("/monitors/getlist/".length()));
                break;

            case aOrdersList:
                if (action.contains("/orders/getlist/"))
                    return GenericGetParameters(action.substring("/orders/getlist/".length()));
                break;

            case aFeesList:
                if (action.contains("/fees/getlist/"))
                    return GenericGetParameters(action.substring("/fees/getlist/".length()));
                break;

            case aUsuariosGetList:
                if (action.contains("/usuarios/getlist/"))
                    return GenericGetParameters(action.substring("/usuarios/getlist/".length()));
                break;

            case aUsuariosGetImagen:
                if (action.contains("/usuarios/getimagen/"))
                    return GenericGetParameters(action.substring("/usuarios/getimagen/".length())); // devuelve 2 parametros
                break;

            case aUsuariosGetPermisos:
                if (action.contains("/usuarios/getpermisos/"))
                    return GenericGetParameters(action.substring("/usuarios/getpermisos/".length())); // devuelve 2 parametros
                break;

            case aDataInfoEmpresa:
                if (action.contains("/datainfoempresa/getlist/"))
                    return GenericGetParameters(action.substring("/datainfoempresa/getlist/".length()));
                break;

            case aDataInfoEmpresaImagen:
                if (action.contains("/datainfoempresa/getimagen/"))
                    return GenericGetParameters(action.substring("/datainfoempresa/getimagen/".length()));
                break;

            case aModificadores:
                if (action.contains("/modificadores/getlist/"))
                    return GenericGetParameters(action.substring("/modificadores/getlist/".length()));
                break;

            case aModificadoresValues:
                if (action.contains("/modificadores/getvalueslist/"))
                    return GenericGetParameters(action.substring("/modificadores/getvalueslist/".length()));
                break;

            case aDiferenciaciones:
                if (action.contains("/diferenciaciones/getlist/"))
                    return GenericGetParameters(action.substring("/diferenciaciones/getlist/".length()));
                break;

            case aDiferenciacionesValues:
                if (action.contains("/diferenciaciones/getvalueslist/"))
                    return GenericGetParameters(action.substring("/diferenciaciones/getvalueslist/".length()));
                break;

            case aPacks:
                if (action.contains("/packs/getlist/"))
                    return GenericGetParameters(action.substring("/packs/getlist/".length()));
                break;

            case aPacksValues:
                if (action.contains("/packs/getvalueslist/"))
                    return GenericGetParameters(action.substring("/packs/getvalueslist/".length()));
                break;

            case aPropiedades:
                if (action.contains("/propiedades/getlist/"))
                    return GenericGetParameters(action.substring("/propiedades/getlist/".length()));
                break;

            case aPropiedadesValues:
                if (action.contains("/propiedades/getvalueslist/"))
                    return GenericGetParameters(action.substring("/propiedades/getvalueslist/".length()));
                break;

            case aClientesList:
                if (action.contains("/clientes/getlist/"))
                    return GenericGetParameters(action.substring("/clientes/getlist/".length()));
                break;

            case aProveedoresList:
                if (action.contains("/proveedores/getlist/"))
                    return GenericGetParameters(action.substring("/proveedores/getlist/".length()));
                break;

            case aFamiliasList:
                // Requiring the slash after getlist is what returns null for the familias pad-list
                // requests that IsAction lets through.
                if (action.contains("/familias/getlist/"))
                    return GenericGetParameters(action.substring("/familias/getlist/".length()));
                break;

            case aFamiliaImagen:
                // The slash-terminated test returns null for hires, pad and info image requests,
                // sending Parse on to their own blocks.
                if (action.contains("/familias/getimagen/"))
                    return GenericGetParameters(action.substring("/familias/getimagen/".length()));
                break;

            case aFamiliaImagenHRES:
                if (action.contains("/familias/getimagenhires/"))
                    return GenericGetParameters(action.substring("/familias/getimagenhires/".length()));
                break;

            case aFamiliasImagenPadlist:  // familias/getlistpadimage/DEVICEID
                if (action.contains("/familias/getlistpadimage/"))
                    return GenericGetParameters(action.substring("/familias/getlistpadimage/".length()));
                break;

            case aFamiliasInfoPadList:  // familias/getlistpadinfo/DEVICEID
                if (action.contains("/familias/getlistpadinfo/"))
                    return GenericGetParameters(action.substring("/familias/getlistpadinfo/".length()));
                break;

            case aFamiliaImagenPad:
                if (action.contains("/familias/getimagenpad/"))
                    return GenericGetParameters(action.substring("/familias/getimagenpad/".length()));
                break;

            case aFamiliaImagenInfo:
                if (action.contains("/familias/getimageninfo/"))
                    return GenericGetParameters(action.substring("/familias/getimageninfo/".length()));
                break;

            case aArticulosImagenPadlist:
                // This cut length has no trailing slash, so /articulos/getlistpadimage/D7 leaves
                // /D7. GenericGetParameters strips that leading slash and returns {"D7"}. The info
                // pad list below works the same way.
                if (action.contains("/articulos/getlistpadimage/"))
                    return GenericGetParameters(action.substring("/articulos/getlistpadimage".length()));
                break;

            case aArticulosInfoPadList:
                if (action.contains("/articulos/getlistpadinfo/"))
                    return GenericGetParameters(action.substring("/articulos/getlistpadinfo".length()));
                break;

            case aArticulosList:
                if (action.contains("/articulos/getlist/"))
                    return GenericGetParameters(action.substring("/articulos/getlist/".length()));
                break;

            case aArticuloFicha:
                // Matched without the trailing slash and cut at the length plus one to skip the
                // separator. Every case from here on that adds + 1 follows this pattern.
                if (action.contains("/articulos/getficha"))
                    return GenericGetParameters(action.substring("/articulos/getficha".length() + 1));
                break;

            case aArticuloImagen:
                if (action.contains("/articulos/getimagen/"))
                    return GenericGetParameters(action.substring("/articulos/getimagen/".length()));
                break;

            case aArticuloImagenHRES:
                if (action.contains("/articulos/getimagenhires/"))
                    return GenericGetParameters(action.substring("/articulos/getimagenhires/".length()));
                break;

            case aArticuloImagenPad:
                if (action.contains("/articulos/getimagenpad/"))
                    return GenericGetParameters(action.substring("/articulos/getimagenpad/".length()));
                break;

            case aArticuloImagenInfo:
                if (action.contains("/articulos/getimageninfo/"))
                    return GenericGetParameters(action.substring("/articulos/getimageninfo/".length()));
                break;

            case aArticulosDiferenciaciones:
                if (action.contains("/articulos/getdiferenciaciones/"))
                    return GenericGetParameters(action.substring("/articulos/getdiferenciaciones/".length()));
                break;

            case aArticulosModificadores:
                if (action.contains("/articulos/getmodificadores/"))
                    return GenericGetParameters(action.substring("/articulos/getmodificadores/".length()));
                break;

            case aArticulosPacks:
                if (action.contains("/articulos/getpacks/"))
                    return GenericGetParameters(action.substring("/articulos/getpacks/".length()));
                break;

            case aArticulosPropiedades:
                if (action.contains("/articulos/getpropiedades/"))
                    return GenericGetParameters(action.substring("/articulos/getpropiedades/".length()));
                break;

            case aArticulosSuplementos:
                if (action.contains("/articulos/getsuplementos/"))
                    return GenericGetParameters(action.substring("/articulos/getsuplementos/".length()));
                break;

            case aTarifasList:
                if (action.contains("/tarifas/getlist/"))
                    return GenericGetParameters(action.substring("/tarifas/getlist/".length()));
                break;

            case aTarifasArticulosList:
                if (action.contains("/tarifas/getarticuloslist/"))
                    return GenericGetParameters(action.substring("/tarifas/getarticuloslist/".length()));
                break;

            case aZonasList:
                if (action.contains("/zonas/getlist/"))
                    return GenericGetParameters(action.substring("/zonas/getlist/".length()));
                break;

            case aPuestosList:
                if (action.contains("/puestos/getlist/"))
                    return GenericGetParameters(action.substring("/puestos/getlist/".length()));
                break;

            case aPuestoImage:
                if (action.contains("/puestos/getimagen/"))
                    return GenericGetParameters(action.substring("/puestos/getimagen/".length()));
                break;

            case aDescuentosList:
                if (action.contains("/descuentos/getlist/"))
                    return GenericGetParameters(action.substring("/descuentos/getlist/".length()));
                break;
            case aImpuestosList:
                if (action.contains("/impuestos/getlist/"))
                    return GenericGetParameters(action.substring("/impuestos/getlist/".length()));
                break;

            case aDivisasList:
                if (action.contains("/divisas/getlist/"))
                    return GenericGetParameters(action.substring("/divisas/getlist/".length()));
                break;

            case aDivisaImagen:
                if (action.contains("/divisas/getimagen/"))
                    return GenericGetParameters(action.substring("/divisas/getimagen/".length()));
                break;

            case aMediosPagoList:
                if (action.contains("/mediospago/getlist/"))
                    return GenericGetParameters(action.substring("/mediospago/getlist/".length()));
                break;

            case aMediosPagoImagen:
                if (action.contains("/mediospago/getimagen/"))
                    return GenericGetParameters(action.substring("/mediospago/getimagen/".length()));
                break;

            case aConfiguracionList:
                if (action.contains("/configuracion/getlist/"))
                    return GenericGetParameters(action.substring("/configuracion/getlist/".length()));
                break;

            case aGruposProduccionList:
                if (action.contains("/gruposproduccion/getlist/"))
                    return GenericGetParameters(action.substring("/gruposproduccion/getlist/".length()));
                break;

            case aGetTicketTableList:
                // Cut at 28 characters. This contains test would also be true for the byzona
                // routes, so the case relies on IsAction having rejected them before Parse called
                // it.
                if (action.contains("/tickets/gettickettablelist"))
                    return GenericGetParameters(action.substring("/tickets/gettickettablelist".length() + 1));
                break;

            case aGetTicketTableListByZona:
                if (action.contains("/tickets/gettickettablelistbyzona"))
                    return GenericGetParameters(action.substring("/tickets/gettickettablelistbyzona".length() + 1));
                break;

            case aGetTicketTableListByZonaPuesto:
                if (action.contains("/tickets/gettickettablelistbyzonapuesto"))
                    return GenericGetParameters(action.substring("/tickets/gettickettablelistbyzonapuesto".length() + 1));
                break;

            case aGetNextTicket:
                if (action.contains("/tickets/ticketnextticket"))
                    return GenericGetParameters(action.substring("/tickets/ticketnextticket".length() + 1));
                break;

            case aGetNextFactura:
                if (action.contains("/tickets/ticketnextfiscal"))
                    return GenericGetParameters(action.substring("/tickets/ticketnextfiscal".length() + 1));
                break;

            case aGetNextAbono:
                if (action.contains("/tickets/ticketnextabono"))
                    return GenericGetParameters(action.substring("/tickets/ticketnextabono".length() + 1));
                break;

            case aGetNextCocina:
                if (action.contains("/tickets/ticketnextcocina"))
                    return GenericGetParameters(action.substring("/tickets/ticketnextcocina".length() + 1));
                break;

            case aTicketDelete:  // tickets/ticketdelete: 4 parametros obligatorios y 2 opcionales
                // Removes 22 characters. The six-segment form /tickets/ticketdelete/D7/A/15/U1/S/N
                // gives {"D7","A","15","U1","S","N"}.
                if (action.contains("/tickets/ticketdelete"))
                    return GenericGetParameters(action.substring("/tickets/ticketdelete".length() + 1));
                break;

            case aTicketGetTicket:
                // This contains test alone would also accept getticketandlock and
                // getticketbypuesto paths, so it depends on IsAction having narrowed the route.
                // The cut is 19 characters.
                if (action.contains("/tickets/getticket"))
                    return GenericGetParameters(action.substring("/tickets/getticket".length() + 1));
                break;

            case aTicketGetticketAndLock:
                if (action.contains("/tickets/getticketandlock"))
                    return GenericGetParameters(action.substring("/tickets/getticketandlock".length() + 1));
                break;

            case aTicketLock:
                if (action.contains("/tickets/ticketlock"))
                    return GenericGetParameters(action.substring("/tickets/ticketlock".length() + 1));
                break;

            case aTicketUnlock:
                if (action.contains("/tickets/ticketunlock"))
                    return GenericGetParameters(action.substring("/tickets/ticketunlock".length() + 1));
                break;

            case aTicketPrintProforma:  //tickets/ticketproforma/{DEVICEID}/{SERIE}/{NUMERO}
                if (action.contains("/tickets/ticketproforma"))
                    return GenericGetParameters(action.substring("/tickets/ticketproforma".length() + 1));
                break;

            case aTicketPrintTicket:  //tickets/ticketprint/{DEVICEID}/{SERIE}/{NUMERO}/{LOCKED|*}
                if (action.contains("/tickets/ticketprint"))
                    return GenericGetParameters(action.substring("/tickets/ticketprint".length() + 1));
                break;

            case aTicketPrintTicketRegalo:  //tickets/ticketregalo/{DEVICEID}/{SERIE}/{NUMERO}
                if (action.contains("/tickets/ticketregalo"))
                    return GenericGetParameters(action.substring("/tickets/ticketregalo".length() + 1));
                break;

            case aTicketPrintVale:  //tickets/ticketvale/{DEVICEID}/{SERIE}/{NUMERO}/{LOCKED|*}
                if (action.contains("/tickets/ticketvale"))
                    return GenericGetParameters(action.substring("/tickets/ticketvale".length() + 1));
                break;

            case aTicketAddImpresiones: // tickets/addimpresiones/{DEVICEID}/{SERIE}/{NUMERO}
                if (action.contains("/tickets/addimpresiones"))
                    return GenericGetParameters(action.substring("/tickets/addimpresiones".length() + 1));
                break;

            case aTicketInfoExtraSave: // tickets/saveinfoextraticket/{DEVICEID}/{SERIE}/{NUMERO}/{INFOEXTRA}
                if (action.contains("/tickets/saveinfoextraticket"))
                    return GenericGetParameters(action.substring("/tickets/saveinfoextraticket".length() + 1));
                break;

            case aTicketGetInfo: // tickets/getinfoticket/{DEVICEID}/{SERIE}/{NUMERO}
                if (action.contains("/tickets/getinfoticket"))
                    return GenericGetParameters(action.substring("/tickets/getinfoticket".length() + 1));
                break;

            case aTicketSaveTicket: // tickets/saveticket/{DEVICEID}/{TICKETDATA}
                // The contains test is true for every save variant, so a correct cut depends on
                // IsAction having narrowed the route. Cut at 20 characters:
                // /tickets/saveticket/D7/DATA gives {"D7","DATA"}.
                if (action.contains("/tickets/saveticket"))
                    return GenericGetParameters(action.substring("/tickets/saveticket".length() + 1));
                break;

            case aTicketSaveTicketNoKitchen:
                if (action.contains("/tickets/saveticketnokitchen"))
                    return GenericGetParameters(action.substring("/tickets/saveticketnokitchen".length() + 1));
                break;

            case aTicketSaveTicketAndUnlockNoKitchen:
                if (action.contains("/tickets/saveticketandunlocknokitchen"))
                    return GenericGetParameters(action.substring("/tickets/saveticketandunlocknokitchen".length() + 1));
                break;

            case aTicketSaveTicketAndUnlock: // tickets/saveticketandunlock/{DEVICEID}/{TICKETDATA}
                if (action.contains("/tickets/saveticketandunlock"))
                    return GenericGetParameters(action.substring("/tickets/saveticketandunlock".length() + 1));
                break;

            case aTicketSaveTicketAndUnlockAndPrint: // tickets/saveticketandunlockandprint/{DEVICEID}/{PRINTERID}/{TICKETDATA}
                if (action.contains("/tickets/saveticketandunlockandprint"))
                    return GenericGetParameters(action.substring("/tickets/saveticketandunlockandprint".length() + 1));
                break;

            case aPartePrintParte: // partes/printparte/{DEVICEID}/{PARTETABLAJSON}
                if (action.contains("/partes/printparte"))
                    return GenericGetParameters(action.substring("/partes/printparte".length() + 1));
                break;

            case aPartePrintRecibo: // partes/printrecibo/{DEVICEID}/{RECIBOTABLAJSON}
                if (action.contains("/partes/printrecibo"))
                    return GenericGetParameters(action.substring("/partes/printrecibo".length() + 1));
                break;

            case aValeGet: // vales/get/{DEVICEID}/{ALMACEN}/{PUESTO}/{VALECODE}/{D|N}
                // Cut at 11 characters. Because the + 1 skips exactly one character, a path with
                // anything other than a slash right after /vales/get would lose that character
                // instead.
                if (action.contains("/vales/get"))
                    return GenericGetParameters(action.substring("/vales/get".length() + 1));
                break;

            case aValeSetUsado: // vales/setusado/{DEVICEID}/{ALMACEN}/{PUESTO}/{VALECODE}/{1|0}
                if (action.contains("/vales/setusado"))
                    return GenericGetParameters(action.substring("/vales/setusado".length() + 1));
                break;

            case aTicketLanguage: // tickets/ticketlanguage/{DEVICEID}/{LANG}
                if (action.contains("/tickets/ticketlanguage"))
                    return GenericGetParameters(action.substring("/tickets/ticketlanguage".length() + 1));
                break;

            case aArticuloGetStock: // articulo/getstock/DEVICEID/{codArticulo}
                if (action.contains("/articulo/getstock"))
                    return GenericGetParameters(action.substring("/articulo/getstock".length() + 1));
                break;

            // action=/tickets/getticketbypuestoandlock/{DEVICEID}/{ALMACEN}/{ZONAID}/{PUESTOID}/{SERIE}/{NUMERO}
            case aTicketGetByPuestoAndLock:
                // Unlike IsAction, these two markers have no slash; the + 1 skips the separator.
                // /tickets/getticketbypuesto/D7/Z1/P2 loses 27 characters and leaves D7/Z1/P2.
                if (action.contains("/tickets/getticketbypuestoandlock"))
                    return GenericGetParameters(action.substring("/tickets/getticketbypuestoandlock".length() + 1));
                break;

            // action=/tickets/getticketbypuesto/{DEVICEID}/{ZONAID}/{PUESTOID}
            case aTicketGetByPuesto:
                if (action.contains("/tickets/getticketbypuesto"))
                    return GenericGetParameters(action.substring("/tickets/getticketbypuesto".length() + 1));
                break;

            case aJouneyIsOpen: // /tickets/cancreatenewsales/
                if (action.contains("/tickets/cancreatenewsales"))
                    return GenericGetParameters(action.substring("/tickets/cancreatenewsales".length() + 1));
                break;

            case aGetNextClientCode:
                if (action.contains("/clientes/getnextcode"))
                    return GenericGetParameters(action.substring("/clientes/getnextcode".length() + 1));
                break;

            case aInsertClient:
                if (action.contains("/clientes/insert"))
                    return GenericGetParameters(action.substring("/clientes/insert".length() + 1));
                break;

            case aUpdateClient:
                if (action.contains("/clientes/update"))
                    return GenericGetParameters(action.substring("/clientes/update".length() + 1));
                break;

            case aIsCliLicenseOk:
                if (action.contains("/cli/isok"))
                    return GenericGetParameters(action.substring("/cli/isok".length() + 1));
                break;

            case aGetNextFreeCliLicense:
                if (action.contains("/cli/nextfree"))
                    return GenericGetParameters(action.substring("/cli/nextfree".length() + 1));
                break;

            case aSetCliLicenseInUse:
                if (action.contains("/cli/usecli"))
                    return GenericGetParameters(action.substring("/cli/usecli".length() + 1));
                break;

            case aIsCliPragmaSuitable:
                if (action.contains("/cli/ispragmasuitable"))
                    return GenericGetParameters(action.substring("/cli/ispragmasuitable".length() + 1));
                break;

            case aMovimientoCajaDelete:
                if (action.contains("/caja/delete"))
                    return GenericGetParameters(action.substring("/caja/delete".length() + 1));
                break;

            case aMovimientoCajaSet:
                if (action.contains("/caja/set"))
                    return GenericGetParameters(action.substring("/caja/set".length() + 1));
                break;

            case aSaldoPendiente:
                if (action.contains("/caja/getsaldo"))
                    return GenericGetParameters(action.substring("/caja/getsaldo".length() + 1));
                break;

            case aIdiomaImagenHIRES:
                if (action.contains("/idiomas/getimagenhires"))
                    return GenericGetParameters(action.substring("/idiomas/getimagenhires".length() + 1));
                break;

        }
        // Parse reads null as "this block does not apply" and goes on to the next check.
        return null;
    }

    // ESTA FUNCION PARTE POR / Y CAMBIA LOS __ por /
    private String[] GenericGetParameters(String action) {
        // si empieza con / se lo quito
        if (action!=null) {
            // Strips one leading slash, so a cut that stopped before the separator, as in the
            // articulos pad-list cases, does not produce an empty first segment. Only one slash is
            // removed: //D7 still splits into {"","D7"}.
            if (action.startsWith("/"))
                action = action.substring(1);
        }

        // The only exception possible here is the NullPointerException from split when action is
        // null. It is caught and null is returned, which Parse treats like a route that does not
        // apply.
        try {
            // split takes a regex, here a plain slash, and drops trailing empty strings. D7/A/
            // gives {"D7","A"}, an empty string gives {""}, and D7//A keeps the empty middle
            // segment as {"D7","","A"}.
            String s[] = action.split("/");
            if (s != null) {
                for (int x = 0; x < s.length; x++) {
                    // Each segment is decoded after splitting, which is why __ can stand for a
                    // slash inside a single parameter: D7/A__B gives {"D7","A/B"}. Replacement
                    // runs left to right on non-overlapping pairs, so three underscores become a
                    // slash followed by one underscore.
                    s[x] = s[x].replace("__", "/");
                }
            }

            // The array length is the number of segments sent, minus any trailing empty ones.
            // Parse checks it directly to choose the optional arguments for ticketdelete and
            // getticketandlock.
            return s;
        } catch (Exception e) {
        }
        // Reached only after the catch above.
        return null;
    }
}
