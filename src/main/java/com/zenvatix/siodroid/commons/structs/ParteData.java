/*
 * Holds the data of one "parte" as public fields that other code fills in and reads directly:
 * header texts, dates, flag strings, Float totals, and several lists of entries. Ventas, Arqueos,
 * Lineas and Cabs each start null. Each has a count method that treats null as empty and an add
 * method that creates the list on first use. LineasPorMedio is created up front. The entry types
 * are non-static inner classes, so each one needs an enclosing ParteData instance.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class ParteData {

    public String BetType = null;
    public String NombreFiscal = null;
    public String NombreEmpresa = null;
    public String Direccion = null;
    public String Poblacion = null;
    public String Provincia = null;
    public String CPostal = null;
    public String Telefono = null;
    public String Fax = null;
    public String Email = null;
    public String NIF = null;
    public String NumParte = null;
    public String Articulos = null;
    public byte[] Logotipo = null;
    public String Fecha = null;
    public String Hora = null;
    public String FechaCierre = null;
    public String HoraCierre = null;
    public String imprimir_fecha_cierre = null;
    public String imprimir_lineas = null;
    /**
     * The Float amounts start as boxed zero rather than null, so code that unboxes them for
     * arithmetic works before any value is assigned.
     */
    public Float total_ventas = Float.valueOf(0);
    public Float total_ingresos_pagos = Float.valueOf(0);
    public Float total_caja = Float.valueOf(0);
    public Float total_arqueo = Float.valueOf(0);
    public Float total_resultado_arqueo = Float.valueOf(0);
    public String ISFEESENTERED = null;
    public String ISFEESNOTENTERED = null;
    public String ISTIPSENTERED = null;
    public String ISTIPSNOTENTERED = null;
    public Float tips_amount = Float.valueOf(0);
    public Float fees_amount = Float.valueOf(0);
    public String ISCASHDISCOUNTSENTERED = null;
    public String ISCASHDISCOUNTSNOTENTERED = null;
    public Float cashdiscounts_amount = Float.valueOf(0);
    public String imprimir_arqueo = null;
    public String texto_resultado_arqueo = null;
    /**
     * Ventas and Arqueos stay null until the first AddVentas or AddArqueos call. Direct readers
     * must check for null, which getVentasCount and getArqueosCount already do.
     */
    public ArrayList<ParteEntData> Ventas = null;
    public ArrayList<ParteEntData> Arqueos = null;
    public ArrayList<ParteLinData> Lineas = null;
    /**
     * Unlike the other lists, this one is created eagerly, so adding works at once. The null
     * branch in AddLineasPorMedio only matters if a caller sets the field to null.
     */
    public ArrayList<ParteEntDataPorMedio> LineasPorMedio = new ArrayList<ParteEntDataPorMedio>();
    public String cargar_logotipo = null;

    //Estos son de los parámetros
    public String ISIVAINCLUIDO = null;
    public String ISNOTIVAINCLUIDO = null;
    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;
    public ParteCabDataList Cabs = null;
    public String ISNOTCIEGO = null;
    public String ExtraParam0 = null;
    public String ExtraParam1 = null;
    public String fees_name = "";
    public String cashdiscounts_name = "";

    /**
     * A non-static inner class, so it is created as parte.new ParteEntData(). It pairs a
     * medio_pago label with an importe amount that starts at zero.
     */
    public class ParteEntData {

        public String medio_pago = null;
        public Float importe = Float.valueOf(0);

        public ParteEntData(){
        }

        /**
         * This constructor stores nothing from its argument, so the entry keeps a null medio_pago
         * and a zero importe.
         */
        public ParteEntData(String s){
        }

    }

    /**
     * The concrete list created lazily for Ventas and Arqueos. Those fields are typed as
     * ArrayList, so a caller may also assign any other ArrayList.
     */
    public class ParteEntDataList extends ArrayList<ParteEntData>{}

    /**
     * Returns 0 for a null list, so callers can loop from 0 to the count without their own null
     * check. Before any AddVentas call it returns 0, and after two calls it returns 2.
     */
    public int getVentasCount() {
        if (Ventas==null)
            return 0;
        else
            return Ventas.size();
    }

    /**
     * The first call creates the list and later calls append to it. Duplicates and null entries
     * are kept, since ArrayList accepts both.
     */
    public void AddVentas (ParteEntData parteentdata){
        if (Ventas == null)
            Ventas = new ParteEntDataList();

        Ventas.add(parteentdata);
    }

    /**
     * Appends one entry with default fields, so VentasEnt("x") raises getVentasCount by one
     * without setting medio_pago.
     */
    public void VentasEnt(String os) {
        ParteEntData lineas = new ParteEntData(os);
        AddVentas(lineas);
    }

    public int getArqueosCount() {
        if (Arqueos==null)
            return 0;
        else
            return Arqueos.size();
    }

    public void AddArqueos (ParteEntData parteentdata){
        if (Arqueos == null)
            Arqueos = new ParteEntDataList();

        Arqueos.add(parteentdata);
    }

    public void ArqueosEnt(String os) {
        ParteEntData lineas = new ParteEntData(os);
        AddArqueos(lineas);
    }

    /**
     * Follows the same pattern as ParteEntData for the Lineas list. Its String constructor also
     * ignores its argument.
     */
    public class ParteLinData {

        public String nombre = null;
        public String tipo = null;
        public Float importe = Float.valueOf(0);
        public String cliente = null;
        public String imprimir_cliente = null;

        public ParteLinData(){
        }

        public ParteLinData(String s){
        }

    }

    public class ParteLinDataList extends ArrayList<ParteLinData>{}

    public int getLineasCount() {
        if (Lineas==null)
            return 0;
        else
            return Lineas.size();
    }

    public void AddLineas (ParteLinData partelindata){
        if (Lineas == null)
            Lineas = new ParteLinDataList();

        Lineas.add(partelindata);
    }

    public void LineasEnt(String os) {
        ParteLinData lineas = new ParteLinData(os);
        AddLineas(lineas);
    }

    public class ParteEntDataPorMedio {
        public String codigo_medio_pago = null;
        public String medio_pago = null;
        public Float importe = Float.valueOf(0);

        public ParteEntDataPorMedio(){
        }

        public ParteEntDataPorMedio(String s){
        }
    }

    public class ParteEntDataPorMedioList extends ArrayList<ParteEntDataPorMedio>{}

    public int getLineasPorMedioCount() {
        if (LineasPorMedio==null)
            return 0;
        else
            return LineasPorMedio.size();
    }

    public void AddLineasPorMedio (ParteEntDataPorMedio parteentdamedio){
        if (LineasPorMedio == null)
            LineasPorMedio = new ParteEntDataPorMedioList();

        LineasPorMedio.add(parteentdamedio);
    }

    /**
     * Unlike the other entry types, the String constructor here keeps its argument in texto.
     */
    public class ParteCabData {
        public String texto = null;

        public ParteCabData(String text){
            texto=text;
        }

        public ParteCabData(){
        }
    }

    public class ParteCabDataList extends ArrayList<ParteCabData>{}

    public int getCabecerasCount() {
        if (Cabs==null)
            return 0;
        else
            return Cabs.size();
    }

    public void AddCabecera (ParteCabData data){
        if (Cabs == null)
            Cabs = new ParteCabDataList();

        Cabs.add(data);
    }

    /**
     * Wraps the text in a ParteCabData and delegates, so Cabs is created on the first call.
     */
    public void AddCabecera(String s) {
        ParteCabData data = new ParteCabData(s);
        AddCabecera(data);
    }
}
