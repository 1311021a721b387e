/*
 * Looks up product data in the local "main" database: a product's name, its price under a tariff
 * with tax optionally added, and the surcharge kind, surcharge amount and print mode of a product
 * within a pack group. Each lookup escapes its text values into SQL literals, opens its own data
 * source, reads only the first matching row, and closes the cursor and the data source before
 * returning. When no row matches, the text lookups give an empty string and the numeric ones give
 * zero.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cTicket;

public class cDBProductos {

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, O'Brien becomes O''Brien, which SQL reads back as a single quote inside the
		// literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the Nombre of the matching product, or an empty string when no product has that
	 * code.
	 */
	public static String GetProductoName(String codart) { 
		String result = "";
		
		gsGenericDataSource dsFinder = new gsGenericDataSource(null);
		dsFinder.setConnectionId("main");
		String ss = "SELECT * from tm_Articulos where Codigo = '" + escapeSql(codart) + "'";
		dsFinder.setQuery(ss);
		dsFinder.ActivateDataConnection();
        Cursor c = dsFinder.GetCursor().getCursor();
        if (c.getCount() > 0){
        	c.moveToFirst();
        	result = c.getString(c.getColumnIndex("Nombre"));        	
        }
        c.close();
		dsFinder.CloseDataConnection();
		dsFinder.Destroy();
		return result;
	}
	
	/**
	 * Starts from the tariff's Importe for the product, or 0 when there is no such row. If the
	 * tariff is flagged as VAT-included, tax is added on top. A non-null precio is used as the
	 * percentage: for example, Importe 10 with precio 21 adds 10 * 21 / 100 = 2.1, rounded by
	 * pBasics.round with factor 10 to the power of currencyDecimals.
	 */
	public static Float GetProductoImporte(String codart, String codtarifa, Float precio) {
		Float result = new Float(0);
		
		gsGenericDataSource dsFinder = new gsGenericDataSource(null);
		dsFinder.setConnectionId("main");

		String ss = "SELECT * from tm_TarifasArticulos where Codigo_Tarifa = '" + escapeSql(codtarifa) + "' and Codigo_Articulo = '" + escapeSql(codart) + "'";
        dsFinder.setQuery(ss);
		dsFinder.ActivateDataConnection();
        Cursor c = dsFinder.GetCursor().getCursor();
        if (c.getCount() > 0){
        	c.moveToFirst();
        	result = c.getFloat(c.getColumnIndex("Importe"));        	
        }
        c.close();
		dsFinder.CloseDataConnection();
		dsFinder.Destroy();
		
        if (cCacheTarifa.GetTarifaIVAINCLUIDO(codtarifa)){
        	if (precio != null)
            	result= result + pBasics.round((result * precio / 100),pBasics.pow(10.0,cMain.currencyDecimals));
            else {
            	// Without precio, the tax code comes from the product's IVA column when the
            	// tariff's tax setting is "1", and from IVA2 otherwise. No tax is added when that
            	// code has no tax record.
            	ContentValues values = cTicket.GetArticuloByCodigo(codart);
            	if (pBasics.isEquals(cTicket.getTarifaIva(codtarifa), "1")){
            		ContentValues val = cTicket.GetImpuestoByCodigo(values.getAsString("IVA"));
            		if (val != null)
            			result= result + pBasics.round((result * val.getAsFloat("PorImpuesto") / 100),pBasics.pow(10.0,cMain.currencyDecimals));
            	}
            	else {
                	ContentValues val = cTicket.GetImpuestoByCodigo(values.getAsString("IVA2"));
                	if (val != null)
                		result= result + pBasics.round((result * val.getAsFloat("PorImpuesto") / 100),pBasics.pow(10.0,cMain.currencyDecimals));
            	}
            }
        }
		
		return result;
	}

	/**
	 * Reads TipoRecargo from the tm_ArticulosPacks row that matches product, pack and group.
	 */
	public static String GetPackComponentKindOfIncrement(String codtarifa, String group, String codart, String codkit){
		String result = "";

		gsGenericDataSource dsFinder = new gsGenericDataSource(null);
		dsFinder.setConnectionId("main");

		String ss = "SELECT * from tm_ArticulosPacks where Codigo_Articulo = '" + escapeSql(codart) + "' and Codigo_Pack = '" + escapeSql(codkit) + "' and Grupo = '" + escapeSql(group) + "'";
		dsFinder.setQuery(ss);
		dsFinder.ActivateDataConnection();
		Cursor c = dsFinder.GetCursor().getCursor();
		if (c.getCount() > 0){
			c.moveToFirst();
			result = c.getString(c.getColumnIndex("TipoRecargo"));
		}
		c.close();
		dsFinder.CloseDataConnection();
		dsFinder.Destroy();

        // A NULL column is turned into an empty string, so callers never receive null.
        if (result == null){
            result = "";
        }

		return result;
	}

	/**
	 * Reads the Recargo amount from the same pack row, returning 0.0 when that row is absent.
	 */
	public static Float GetPackComponentPriceIncrement(String codtarifa, String group, String codart, String codkit){
		Float result = 0.0f;

		gsGenericDataSource dsFinder = new gsGenericDataSource(null);
		dsFinder.setConnectionId("main");

		String ss = "SELECT * from tm_ArticulosPacks where Codigo_Articulo = '" + escapeSql(codart) + "' and Codigo_Pack = '" + escapeSql(codkit) + "' and Grupo = '" + escapeSql(group) + "'";
		dsFinder.setQuery(ss);
		dsFinder.ActivateDataConnection();
		Cursor c = dsFinder.GetCursor().getCursor();
		if (c.getCount() > 0){
			c.moveToFirst();
			result = c.getFloat(c.getColumnIndex("Recargo"));
		}
		c.close();
		dsFinder.CloseDataConnection();
		dsFinder.Destroy();

		return result;
	}

	/**
	 * Reads ModoImpresion from the same pack row, turning both a missing row and a NULL column
	 * into an empty string.
	 */
	public static String GetPackComponentModoImpresion(String codtarifa, String group, String codart, String codkit){
		String result = "";

		gsGenericDataSource dsFinder = new gsGenericDataSource(null);
		dsFinder.setConnectionId("main");

		String ss = "SELECT * from tm_ArticulosPacks where Codigo_Articulo = '" + escapeSql(codart) + "' and Codigo_Pack = '" + escapeSql(codkit) + "' and Grupo = '" + escapeSql(group) + "'";
		dsFinder.setQuery(ss);
		dsFinder.ActivateDataConnection();
		Cursor c = dsFinder.GetCursor().getCursor();
		if (c.getCount() > 0){
			c.moveToFirst();
			result = c.getString(c.getColumnIndex("ModoImpresion"));
		}
		c.close();
		dsFinder.CloseDataConnection();
		dsFinder.Destroy();

        if (result == null){
            result = "";
        }

		return result;
	}
}
