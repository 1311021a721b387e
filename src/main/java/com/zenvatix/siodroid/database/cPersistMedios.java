/*
 * Keeps the active payment methods from tm_MediosPago in one shared static list. Fill reads the
 * CLNT/TIPS_ACTIVATED setting on every call: when it is "S" it loads every active row, otherwise
 * it also leaves out rows whose Tipo is 'P'. Both loaders clear the list, read Codigo, Nombre,
 * Tipo, Valor and Imagen from each row, and close the connection. The getters call Initialize when
 * the list is null, then search it linearly by code and return a fixed fallback when no code
 * matches.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.ArrayList;

public class cPersistMedios {
	
	/**
	 * One payment method; imagen is decoded from the Imagen blob with cCore.context and stays null
	 * when the blob is null.
	 */
	public static class cMedioPago{
		public String codigo;
		public String nombre;
		public String tipo;
		public Float valor;
		public Drawable imagen;
	}
	
	static ArrayList<cMedioPago> MediosPago;
	
	/**
	 * Replaces the list with a new object before filling, so lists returned earlier by
	 * getMediosPago keep their old contents.
	 */
	public static void Initialize(){
		MediosPago = new ArrayList<cPersistMedios.cMedioPago>();
		Fill();
	}
	
	public static void Fill(){
		
		// The setting is read on each call, so a change applies at the next Fill.
		if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED")))
			FillWithTips();
		else
			FillWithoutTips();
		
	}

	public static void FillWithTips(){
		if (MediosPago == null) MediosPago = new ArrayList<cPersistMedios.cMedioPago>();
		
		MediosPago.clear();
		
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");

        // SELECT * means the table must supply the Codigo, Nombre, Tipo, Valor and Imagen columns
        // read below; rows come sorted by nombre.
        ds.setQuery("SELECT * from tm_MediosPago where Estado = 'A' order by nombre");
        
        ds.ActivateDataConnection();

        // With no cursor the list stays empty, but the connection is still closed and destroyed
        // below.
        if (ds.GetCursor()!=null){
            Cursor c = ds.GetCursor().getCursor();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                cMedioPago medio = new cMedioPago();
                medio.codigo = c.getString(c.getColumnIndex("Codigo"));
                medio.nombre = c.getString(c.getColumnIndex("Nombre"));
                medio.tipo = c.getString(c.getColumnIndex("Tipo"));
                // A NULL Valor reads as 0 and is boxed into the Float field.
                medio.valor = c.getFloat(c.getColumnIndex("Valor"));

                byte[] bytes = c.getBlob(c.getColumnIndex("Imagen"));
                // The image is decoded once while loading, so getImagen returns the same Drawable
                // on each call.
                if (bytes!=null) medio.imagen = pImage.GetImagefromBytes(bytes, cCore.context);

                MediosPago.add(medio);
                c.moveToNext();
            }
            c.close();
        }
        ds.CloseDataConnection();
        ds.Destroy();
		
	}

    public static void FillWithoutTips(){
        if (MediosPago == null) MediosPago = new ArrayList<cPersistMedios.cMedioPago>();

        MediosPago.clear();

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");

        // Same loading as FillWithTips, except that Tipo 'P' rows are filtered out in SQL.
        ds.setQuery("SELECT * from tm_MediosPago where Estado = 'A' and Tipo <> 'P' order by nombre");

        ds.ActivateDataConnection();

        if (ds.GetCursor()!=null){
            Cursor c = ds.GetCursor().getCursor();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                cMedioPago medio = new cMedioPago();
                medio.codigo = c.getString(c.getColumnIndex("Codigo"));
                medio.nombre = c.getString(c.getColumnIndex("Nombre"));
                medio.tipo = c.getString(c.getColumnIndex("Tipo"));
                medio.valor = c.getFloat(c.getColumnIndex("Valor"));

                byte[] bytes = c.getBlob(c.getColumnIndex("Imagen"));
                if (bytes!=null) medio.imagen = pImage.GetImagefromBytes(bytes, cCore.context);

                MediosPago.add(medio);
                c.moveToNext();
            }
            c.close();
        }
        ds.CloseDataConnection();
        ds.Destroy();

    }
	
	public static ArrayList<cMedioPago> getMediosPago(){
		if (MediosPago == null) Initialize();
		return MediosPago;
	}

	public static int getLength(){
		if (MediosPago == null) Initialize();
		if (MediosPago == null) return 0;
		return MediosPago.size();
	}

	/**
	 * Returns null when no method has this code.
	 */
	public static String getTipo(String codigo){
		if (MediosPago == null) Initialize();
		if (MediosPago == null) return null;
		int i;

		for (i = 0; i < MediosPago.size(); i++)
			if (pBasics.isEquals(codigo, MediosPago.get(i).codigo)) return MediosPago.get(i).tipo;

		return null;
	}

    /**
     * Returns 0f for an unknown code, the same value as a method whose Valor is 0.
     */
    public static Float getValor(String codigo){
        if (MediosPago == null) Initialize();
        if (MediosPago == null) return 0f;
        int i;

        for (i = 0; i < MediosPago.size(); i++)
            if (pBasics.isEquals(codigo, MediosPago.get(i).codigo)) return MediosPago.get(i).valor;

        return 0f;
    }

    /**
     * Returns "" when no method has this code.
     */
    public static String getNombre(String codigo){
        if (MediosPago == null) Initialize();
        if (MediosPago == null) return "";
        int i;

        for (i = 0; i < MediosPago.size(); i++)
            if (pBasics.isEquals(codigo, MediosPago.get(i).codigo)) return MediosPago.get(i).nombre;

        return "";
    }

    /**
     * Null both for an unknown code and for a method stored without an image.
     */
    public static Drawable getImagen(String codigo){
        if (MediosPago == null) Initialize();
        if (MediosPago == null) return null;
        int i;

        for (i = 0; i < MediosPago.size(); i++)
            if (pBasics.isEquals(codigo, MediosPago.get(i).codigo)) return MediosPago.get(i).imagen;

        return null;
    }
	
}
