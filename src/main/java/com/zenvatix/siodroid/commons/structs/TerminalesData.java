/*
 * Holds a report's header texts, dates, flag strings and two lists: terminal descriptions in
 * Terminales and header texts in Cabs. Both lists start null and are created by their add methods
 * on first use. Their count methods return 0 while a list is still null. Entry types are
 * non-static inner classes, so each needs an enclosing TerminalesData instance.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class TerminalesData {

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
     * This stays null until the first AddTerminal call, which creates it as a plain ArrayList.
     */
    public ArrayList<ZTerminalesData> Terminales = null;
    public String cargar_logotipo = null;

    //Estos son de los parámetros
    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;
    public ParteCabDataList Cabs = null;

    /**
     * It has no explicit constructor, and every field stays null until set. Create it as data.new
     * ZTerminalesData().
     */
    public class ZTerminalesData {

        public String caja = null;
        public String descripcion = null;
        public String estado = null;
        public String serialnumber = null;
        public String ubicacion = null;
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

    }


    /**
     * A null list counts as 0, so callers can loop over the terminals without checking for null
     * first.
     */
    public int getTerminalesCount() {
        if (Terminales==null)
            return 0;
        else
            return Terminales.size();
    }

    public void AddTerminal (ZTerminalesData z){
        if (Terminales == null)
            Terminales = new ArrayList<ZTerminalesData>();

        Terminales.add(z);
    }


    /**
     * This is a separate type from ParteData.ParteCabData despite the same shape, so instances of
     * the two cannot be mixed in each other's lists.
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
     * Wraps the text in this class's ParteCabData and delegates, which creates Cabs on the first
     * call.
     */
    public void AddCabecera(String s) {
        ParteCabData data = new ParteCabData(s);
        AddCabecera(data);
    }
}
