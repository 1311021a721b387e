/*
 * Resolves a help reference for each application screen, choosing between a local offline key and
 * an online manual page depending on connectivity. initialize fills a static list of HelpSection
 * entries, one per HelpIndex value it registers, and must run before getHelpSection; otherwise the
 * lookup loop iterates a null list. getHelpSection finds the first entry for the requested index
 * and checks connectivity through psCommon.context. When online, it replaces the language
 * placeholder in the stored URL according to psCommon.currentPragma and psCommon.CURRENT_LANGUAGE.
 * All state is static and shared by every caller.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.util.ArrayList;
import java.util.Iterator;

public class cHelpWrapper {

    /**
     * Base that the three-argument HelpSection constructor prepends to every online reference,
     * followed by the language placeholder and the page path.
     */
    static String cBookServer = "https://helpbook.example/manual/content/";
    /**
     * Placeholder token kept inside stored online references; getExpandedIndex swaps it for a
     * language folder only at lookup time, so one list serves every language.
     */
    static String cLanguageSubstr = "%language%";

    /**
     * Inspects network types 0 and 1 (the framework's mobile and Wi-Fi constants) and reports true
     * if either is connected or connecting. Every other outcome, including the disconnected
     * branch, returns false.
     */
    private static boolean isInternetOn_OLD() {
        if (psCommon.context==null)
            return false;

        // getSystemService may return null, so the next line guards it before any network query.
        ConnectivityManager connec =  (ConnectivityManager)psCommon.context.getSystemService(psCommon.context.CONNECTIVITY_SERVICE);
        if (connec == null) return false;

        // Check for network connections
        if ( connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED ) {

            return true;

        } else if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED ||
                connec.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED  ) {
            return false;
        }
        return false;
    }

    /**
     * Reports whether the default network is connected, returning false without a context, without
     * a connectivity service, or without an active network.
     */
    private static boolean isInternetOn() {
        boolean res = true;

        if (psCommon.context==null)
            return false;

        ConnectivityManager cm = (ConnectivityManager)psCommon.context.getSystemService(psCommon.context.CONNECTIVITY_SERVICE);
        if (cm==null)
            return false;

        // getActiveNetworkInfo returns null when no default network exists, so the null check must
        // come before isConnected to avoid a NullPointerException.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        res = activeNetwork != null &&
                activeNetwork.isConnected();

        return res;
    }

    /**
     * Queried on every getHelpSection call, so connectivity is re-evaluated per lookup rather than
     * cached.
     */
    private static boolean getIsInternetAvailable(){
        return isInternetOn();
    }

    private static boolean mIsInternetAvailable = true;

    /**
     * Identifies each screen or report that can request help; getHelpSection matches these values
     * by identity against the registered sections.
     */
    public enum HelpIndex {
        Wizard,
        MainMenu,
        Splash,
        Login,
        MantenimientoArticulos,
        Languages,
        Licensing,
        Demo,
        Regions,
        Models,
        Devices,
        CompanyData,
        Currencies,
        Taxes,
        TenderMedia,
        Users,
        UsersFast,
        AdminPassword,
        MatrixYN,
        Matrix,
        GroupsYN,
        Groups,
        ModifiersYN,
        Modifiers,
        PacksYN,
        Packs,
        PreparationYN,
        Preparation,
        Prices,
        PricesFast,
        PricesAdv,
        AreasYN,
        Areas,
        Discounts,
        Customers,
        Suppliers,
        Parameters,
        Tips,
        DataImport,
        DataExport,
        DeleteSales,
        DeleteAll,
        Backup,
        DailyCash,
        DailyCashMovement,
        ReportArticulos,
        ReportClientes,
        ReportComparativaTarifas,
        ReportDeudasClientes,
        ReportEvolucionAnual,
        ReportEvolucionMensual,
        ReportFamilias,
        ReportImpuestosDesglosados,
        ReportLineasDescartadas,
        ReportProveedores,
        ReportRolloFiscal,
        ReportTarifas,
        ReportTicketMedio,
        ReportTickets,
        ReportTicketsCliente,
        ReportTicketsDescartados,
        ReportVales,
        ReportVentasArticulo,
        ReportVentasBeneficios,
        ReportVentasClasificaciones,
        ReportVentasClientes,
        ReportVentasFamilias,
        ReportVentasFiscales,
        ReportVentasImpuestos,
        ReportVentasInvitaciones,
        ReportVentasMediosPago,
        ReportVentasMensuales,
        ReportVentasTips,
        ReportVentasTramos,
        ReportVentasUsuarios,
        ReportX,
        ReportZ,
        ReportZClosed,
        Reports,
        Configuration,
        TipoInstalacion,
        Documents,
        PropuestaPedido,
        PedidoCompra,
        AlbaranCompra,
        Inventario,
        ListadoInventario,
        ListadoStocksMinimos,
        ListadoMovientosStock,
        ListadoMovientosStockDetalle,
        Sales,
        Tender,
        Plano,
        SearchScreen,
        Terminales,
        ReportEntradasSalidasEmpleados,
        LicensesCli,
        Fees,
        Datacap,
        OrdenesYN,
        Ordenes
    }

    /**
     * Pairs a HelpIndex with an offline help key and an optional online URL template that still
     * contains the language placeholder.
     */
    public static class HelpSection {
        public HelpIndex mHelpIndex;
        public String mHelpRefOnline;
        public String mHelpRefOffline;

        /**
         * The online reference is stored unexpanded. For example, the path "/Items.html" becomes
         * the base, then "%language%", then "/Items.html", and the token is replaced only when the
         * section is looked up.
         */
        public HelpSection(HelpIndex aHelpIndex, String aHelpRefOffline, String aHelpRefOnline) {
            super();
            mHelpIndex = aHelpIndex;
            mHelpRefOffline = aHelpRefOffline;
            mHelpRefOnline = cBookServer + cLanguageSubstr + aHelpRefOnline;
        }

        /**
         * Leaves the online reference null, so getHelpSection returns the offline key even when
         * the device is connected.
         */
        public HelpSection(HelpIndex aHelpIndex, String aHelpRefOffline) {
            super();
            mHelpIndex = aHelpIndex;
            mHelpRefOffline = aHelpRefOffline;
            mHelpRefOnline = null;
        }
    }

    /**
     * Null until initialize runs; each initialize call replaces the whole list.
     */
    private static ArrayList<HelpSection> mHelpSections;

    /**
     * Registers the sections in a fixed order. Because getHelpSection stops at the first match,
     * adding a second entry for an index already present would have no effect on lookups.
     */
    public static void initialize() {
        mHelpSections = new ArrayList<cHelpWrapper.HelpSection>();
        mHelpSections.add(new HelpSection(HelpIndex.Wizard, "HELPGENERAL", "/Wizard.html"));

        if (!psCommon.currentPragma.ISLAUNCHER)
            mHelpSections.add(new HelpSection(HelpIndex.MainMenu, "", "/Main.html"));
        else
            mHelpSections.add(new HelpSection(HelpIndex.MainMenu, "", "/MainCashR.html"));

        // The path "/" makes the online reference point at the language folder itself. The empty
        // offline key means this screen yields an empty string when no connection is available.
        mHelpSections.add(new HelpSection(HelpIndex.Splash, "", "/"));
        mHelpSections.add(new HelpSection(HelpIndex.Login, "", "/Identification.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Languages, "","/Languages.html"));

        mHelpSections.add(new HelpSection(HelpIndex.MantenimientoArticulos, "HELPARTICULOS", "/Items.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Licensing, "HELPREGISTRODROID", "/Licensing.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Demo, "HELPDEMO",  "/Demo.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Regions, "HELPREGIONES",  "/Regions.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Models, "HELPMODELOS", "/Models.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Devices, "HELPDEVICESFAST",  "/Peripherals.html"));
        mHelpSections.add(new HelpSection(HelpIndex.CompanyData, "HELPINFOEMPRESA", "/CompanyData.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Currencies, "HELPDIVISAS", "/Currencies.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Taxes, "HELPIMPUESTOS",  "/Taxes.html"));
        mHelpSections.add(new HelpSection(HelpIndex.TenderMedia, "HELPMEDIOSPAGO", "/TenderMedia.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Users, "HELPUSUARIOS", "/Users.html"));
        mHelpSections.add(new HelpSection(HelpIndex.UsersFast, "HELPUSUARIOSFAST", "/UsersW.html"));
        mHelpSections.add(new HelpSection(HelpIndex.AdminPassword, "HELPCAMBIARPASSWORDUSUARIOADMIN", "/AdminPassword.html"));
        // The YN entries register only an offline key, so they never resolve to an online page.
        mHelpSections.add(new HelpSection(HelpIndex.MatrixYN, "HELPDIFERENCIACIONESSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Matrix, "HELPDIFERENCIACIONES",  "/Matrix.html"));
        mHelpSections.add(new HelpSection(HelpIndex.GroupsYN, "HELPCLASIFICACIONESSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Groups, "HELPCLASIFICACIONES", "/Groups.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ModifiersYN, "HELPMODIFICADORESSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Modifiers, "HELPMODIFICADORES", "/Modifiers.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PacksYN, "HELPPACKSSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Packs, "HELPPACKS", "/Packs.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PreparationYN, "HELPGRUPOSPRODUCCIONSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Preparation, "HELPGRUPOSPRODUCCION", "/Preparation.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Prices, "HELPTARIFAS", "/PriceLevels.html"));
        // PricesFast shares the offline key of Prices but has its own online page; offline lookups
        // of both return the same key.
        mHelpSections.add(new HelpSection(HelpIndex.PricesFast, "HELPTARIFAS", "/PriceLevelsW.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PricesAdv, "HELPTARIFASWIDE", "/AdvPriceLevels.html"));
        mHelpSections.add(new HelpSection(HelpIndex.AreasYN, "HELPZONASSINO"));
        mHelpSections.add(new HelpSection(HelpIndex.Areas, "HELPPUESTOS", "/ConsumerAreas.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Discounts, "HELPDESCUENTOS", "/Discounts.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Customers, "HELPCLIENTES", "/Customers.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Suppliers, "HELPPROVEEDORES", "/Suppliers.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Parameters, "HELPPARAMETROS", "/Parameters.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Tips, "HELPPROPINAS", "/Tips.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DataImport, "HELPIMPORTAR", "/Import.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DataExport, "HELPEXPORTAR", "/Export.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DeleteSales, "HELPELIMINARHISTORICOS", "/DeleteSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DeleteAll, "HELPELIMINARTODO", "/DeleteDatabases.html"));
        // Sections with an empty offline key, such as this one, return an empty string whenever
        // the device is offline.
        mHelpSections.add(new HelpSection(HelpIndex.Backup, "", "/Backup.html"));

        mHelpSections.add(new HelpSection(HelpIndex.DailyCash, "HELPDAILYCASHREPORTS",  "/Daily.html"));
        mHelpSections.add(new HelpSection(HelpIndex.DailyCashMovement, "HELPDAILYCASHMOVEMENTS", "/EditCash.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportArticulos, "HELPARTICULOS", "/ItemsList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportClientes, "HELPLISTACLIENTES", "/CustomersList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportComparativaTarifas, "HELPCOMPARATIVATARIFAS", "/PriceComparison.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportDeudasClientes, "HELPDEUDASCLIENTES", "/PendingStore.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportEvolucionAnual, "HELPCOMPARATIVAMENSUALVENTAS", "/YearlyComparison.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportEvolucionMensual, "HELPCOMPARATIVAMENSUALVENTAS", "/MonthlyComparison.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportFamilias, "HELPLISTAFAMILIAS", "/DepartmentsList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportImpuestosDesglosados, "HELPDAILYTAX", "/TaxesDay.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportLineasDescartadas, "HELPLISTALINEASDESCARTADAS", "/CancelledLines.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportProveedores, "HELPLISTAPROVEEDORES", "/Suppliers.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportRolloFiscal, "HELPROLLOFISCAL", "/ElectronicJournal.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTarifas, "HELPLISTATARIFAS", "/PriceList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTicketMedio, "HELPTICKETMEDIO", "/AverageReceipt.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTickets, "HELPLISTATICKETS", "/ReceiptsList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTicketsCliente, "HELPTICKETSPORCLIENTE", "/CustomerSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportTicketsDescartados, "HELPLISTATICKETSDESCARTADOS", "/CancelledReceipts.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVales, "HELPLISTAVALES", "/PendingStore.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasArticulo, "HELPVENTASPORARTICULO", "/ItemSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasBeneficios, "HELPBENEFICIOPERIODO", "/ProfitReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasClasificaciones, "HELPVENTASPORCLASIFICACION", "/GroupSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasClientes, "HELPVENTASPORCLIENTE", "/CustomerSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasFamilias, "HELPVENTASPORFAMILIA","/DepartmentSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasFiscales, "HELPVENTASFISCALES","/FiscalSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasImpuestos, "HELPVENTASIMPUESTO", "/TaxSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasInvitaciones, "HELPLISTADOINVITACIONES", "/CompsReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasMediosPago, "HELPVENTASMEDIOSPAGO","/TenderSales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasMensuales, "HELPVENTASMENSUALES", "/MonthlySales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasTips, "HELPLISTADOPROPINAS", "/TipsReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasTramos, "HELPVENTASTRAMOS", "/HourlySales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportVentasUsuarios, "HELPVENTASUSUARIO", "/UserSales.html"));
        // X, Z and closed-Z reports share one offline key, and the last two also share the same
        // online page.
        mHelpSections.add(new HelpSection(HelpIndex.ReportX, "HELPINFORMEZ", "/XReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportZ, "HELPINFORMEZ", "/ZReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportZClosed, "HELPINFORMEZ", "/ZReport.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Reports, "HELPREPORTS", "/Reporting.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Configuration,"","/Setup.html"));
        mHelpSections.add(new HelpSection(HelpIndex.TipoInstalacion,"HELPTIPOINSTALACION", "/Network.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Documents, "", "/Documents.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PropuestaPedido, "HELPLISTADOCUMENTOS", "/PurchaseProposal.html"));
        mHelpSections.add(new HelpSection(HelpIndex.PedidoCompra, "HELPLISTADOCUMENTOS", "/PurchaseOrders.html"));
        mHelpSections.add(new HelpSection(HelpIndex.AlbaranCompra, "HELPLISTADOCUMENTOS", "/PurchaseDelivery.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Inventario, "HELPLISTADOCUMENTOS", "/Inventory.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ListadoInventario, "HELPLISTADOSTOCKACTUAL", "/InventoryList.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ListadoMovientosStock, "HELPLISTADOMOVIMIENTOSSTOCK", "/StockMovements.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ListadoMovientosStockDetalle, "HELPLISTADOMOVIMIENTOSSTOCK_Detalle", "/StockMovements.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ListadoStocksMinimos, "HELPLISTADOSTOCKBAJOMINIMOS", "/LowStock.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Sales, "HELPVENTA", "/Sales.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Tender, "HELPCOBRO", "/TenderScreen.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Plano, "", "/TableSalesScreen.html"));
        mHelpSections.add(new HelpSection(HelpIndex.SearchScreen, "", "/SearchScreen.html"));

        mHelpSections.add(new HelpSection(HelpIndex.Terminales, "", "/Terminals.html"));
        mHelpSections.add(new HelpSection(HelpIndex.ReportEntradasSalidasEmpleados, "", "/UsersWorkInOut.html"));
        mHelpSections.add(new HelpSection(HelpIndex.LicensesCli, "HELPLICENCIASCLI", "/CliLicenses.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Fees, "HELPFEESDTI", "/Fees.html"));
        mHelpSections.add(new HelpSection(HelpIndex.Datacap, "HELPDATACAP", "/Datacap.html"));

        // An empty path still yields a non-empty online reference (base plus placeholder), so when
        // connected this section resolves to the language folder and not to its offline key.
        mHelpSections.add(new HelpSection(HelpIndex.OrdenesYN, "HELPORDENESCOCINASINO",""));
        mHelpSections.add(new HelpSection(HelpIndex.Ordenes, "HELPORDENESCOCINA","/Orders.html"));
    }

    /**
     * Maps the numeric CURRENT_LANGUAGE to a manual folder code. The values 0, 1, 2, 3 and 19 give
     * "es", and any other value, for example 5, falls back to "en".
     */
    private static String getLanguageId(){
        String res= "en";
        switch (psCommon.CURRENT_LANGUAGE) {
            case 0:
            case 1:
            case 19:
            case 2:
            case 3:
                res = "es";
            break;
        }

        return res;
    }

    private static String getExpandedIndex(String aIndex){
        String res = aIndex;
        if (pBasics.isNotNullAndEmpty(res))
            switch (psCommon.currentPragma.PRAGMAKIND) {
                case royal_market:
                case royal_cli_market:
                    // Royal builds use a prefixed folder that follows the current language. For
                    // example, CURRENT_LANGUAGE 2 turns "%language%/Items.html" into
                    // "royal.es/Items.html".
                    res = res.replace(cLanguageSubstr, "royal." + getLanguageId());
                    break;
                case hello_market:
                case hello_cli_market:
                case hello_cashr_market:
                    // Hello builds always use the English folder, whatever CURRENT_LANGUAGE holds.
                    res = res.replace(cLanguageSubstr, "hello." + "en");
                    break;
                default:
                    res = res.replace(cLanguageSubstr, getLanguageId());
                    break;
            }

        return res;
    }

    /**
     * Returns the help reference for a screen, or an empty string when no section matches. When
     * offline it returns the stored offline key, and when online it returns the expanded URL,
     * falling back to the offline key if the section has no online reference.
     */
    public static String getHelpSection(HelpIndex aHelpIndex){
        String res = "";
        HelpSection section = null;
        // Linear search over the registered list, stopping at the first section whose index
        // matches.
        for (HelpSection helpSection : mHelpSections) {
            if (helpSection.mHelpIndex== aHelpIndex) {
                section = helpSection;
                break;
            }
        }

        if (section!=null){
            // Offline wins first, so the online reference is only expanded when a connection is
            // present. With a null context this branch always takes the offline key.
            if (!getIsInternetAvailable())
                res = section.mHelpRefOffline;
            else if (pBasics.isNotNullAndEmpty(section.mHelpRefOnline))
                res = getExpandedIndex(section.mHelpRefOnline);
            else
                res = section.mHelpRefOffline;
        }

        return res;
    }

}
