package com.zenvatix.siodroid.database;

import android.database.Cursor;
import android.graphics.Color;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;

import java.util.ArrayList;

public class cPersistDocFamilias {

    /**
     * One family row: hasimage only records whether the Imagen blob was non-null, and color is
     * meaningful only when hascolor is true.
     */
    public static class cFamilia{
        public String codigo;
        public String nombre;
        public boolean hasimage;
        public boolean hascolor;
        public int color;
        public cPersistDocArticulos articulos = new cPersistDocArticulos();
    }

    /**
     * Null until the first Initialize or Fill; later Fill calls clear and refill this same list
     * object, so references returned by getFamilias see the reload.
     */
    static ArrayList<cFamilia> Familias;

    /**
     * Filters handed to every family's articles; the lazy getters reuse them, which before any
     * Initialize means null, null and false.
     */
    static String clase = null;
    static String analitica = null;
    static boolean todos = false;

    public static void Initialize(String lclase, String lanalitica, boolean all) {
        clase = lclase;
        analitica = lanalitica;
        todos = all;

        if (Familias == null) Familias = new ArrayList<cFamilia>();
        Fill();
    }

    public static void Fill() {

        if (Familias == null) Familias = new ArrayList<cFamilia>();

        // Clearing first makes a repeated Fill replace the contents instead of appending
        // duplicates.
        Familias.clear();

        // The loop reads Imagen only under this same flag, because the column is absent from the
        // query used when the setting is not "S".
        boolean showimages = pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTDOCIMAGES"), "S");

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");

        if (showimages)
            ds.setQuery("SELECT Codigo, Nombre, Imagen, Color from tm_Familias order by Orden, Nombre");
        else
            ds.setQuery("SELECT Codigo, Nombre, Color from tm_Familias order by Orden, Nombre");

        ds.ActivateDataConnection();

        Cursor c = ds.GetCursor().getCursor();
        // With no rows, moveToFirst leaves the cursor after the last row, so the loop is skipped
        // and the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            cFamilia familia = new cFamilia();
            familia.codigo = c.getString(c.getColumnIndex("Codigo"));
            familia.nombre = c.getString(c.getColumnIndex("Nombre"));
            if (showimages) {
                byte[] bytes = c.getBlob(c.getColumnIndex("Imagen"));
                if (bytes != null)
                    familia.hasimage = true;
                else familia.hasimage = false;
            } else familia.hasimage = false;
            // NULL is checked before getInt because a NULL would read as 0; such families get
            // TRANSPARENT with hascolor false.
            if (c.isNull(c.getColumnIndex("Color"))) {
                familia.hascolor = false;
                familia.color = Color.TRANSPARENT;
            } else {
                familia.color = c.getInt(c.getColumnIndex("Color"));
                familia.hascolor = true;
            }
            familia.articulos.Initialize(familia.codigo, clase, analitica, todos);
            Familias.add(familia);
            c.moveToNext();
        }

        c.close();

        ds.CloseDataConnection();
        ds.Destroy();

    }

    public static ArrayList<cFamilia> getFamilias(){
        if (Familias == null) Initialize(clase, analitica, todos);
        return Familias;
    }

    public static int getLength(){
        if (Familias == null) Initialize(clase, analitica, todos);
        if (Familias == null) return 0;
        return Familias.size();
    }

    /**
     * Code of the first family in Orden/Nombre order, or "" when the list is empty.
     */
    public static String getFirstFamilia(){
        if (Familias == null) Initialize(clase, analitica, todos);
        if (Familias == null)
            return "";

        else
            return (getFamilias().size() > 0 ? getFamilias().get(0).codigo : "");
    }

    /**
     * Linear scan using pBasics.isEquals; with duplicate codes the first match wins, and an
     * unknown code gives -1.
     */
    public static int getPosition(String codigo){
        if (Familias == null) Initialize(clase, analitica, todos);
        if (Familias == null) return -1;
        int i;

        for (i = 0; i < Familias.size(); i++)
            if (pBasics.isEquals(codigo, Familias.get(i).codigo)) return i;

        return -1;
    }

    public static cFamilia getFamiliaByCodigo(String codigo){
        if (Familias == null) Initialize(clase, analitica, todos);
        if (Familias == null) return null;
        int i;

        for (i = 0; i < Familias.size(); i++)
            if (pBasics.isEquals(codigo, Familias.get(i).codigo)) return Familias.get(i);

        return null;
    }

    /**
     * getPosition does the lazy load, so Familias is filled before it is indexed here; an unknown
     * code gives "".
     */
    public static String getNombre(String codigo){
        int position = getPosition(codigo);

        if (position > -1) return Familias.get(position).nombre;

        return "";
    }

    public static cPersistDocArticulos getArticulos(String codigo){
        int position = getPosition(codigo);

        if (position > -1) return Familias.get(position).articulos;

        return null;
    }

    /**
     * Does no lazy load, so a fill must already have run and position must lie between 0 and
     * getLength() - 1.
     */
    public static String getCodigo(int position){
        return Familias.get(position).codigo;
    }

}
