/*
 * Copies article rows into the "tm_Articulos" table of the "main" connection and, separately,
 * updates stored images by article code. ToDatabase opens its own data source, inserts the items
 * inside one transaction, and reports false if any insert fails or any row throws while being
 * built. The image methods share the static DSIMAGESARTICULOS. BeginImagesArticulos must run first
 * to open it and start a transaction. ArticuloImageToDatabase may then be called any number of
 * times, and EndImagesArticulos commits, closes and clears it.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulos extends dbGeneric
{
	
	
	/**
	 * Table name used by both the bulk insert and the per-code image update.
	 */
	public static String DataTable = "tm_Articulos";
	
	/**
	 * Returns true only when every row was built and inserted. A null Table inserts nothing and
	 * returns true. Rows already in the table are not removed here.
	 */
	public static Boolean ToDatabase(sdArticulo[] Table)
	{
		
		//Creamos un DataSource propio
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
        DS.ActivateDataConnection();
        
        Boolean Result = true;
        
        if (Table != null)
        {
        	
        	// The transaction is opened and committed only when Table is non-null, so all inserts
        	// of one call are committed together.
        	DS.StartTransaction();
        	
        	//Recorremos la Tabla de valores y almacenamos en el DataSource
        	for (sdArticulo Item: Table)
        	{
        	
        		// A row that throws while being built is logged and skipped. The loop goes on and
        		// Result becomes false.
        		try
        		{
	        	        
	        		ContentValues Values = new ContentValues();
	        		
	        		Values.put("Codigo", Item.Codigo);
	        		Values.put("Nombre", Item.Nombre);
	        		
	        		// A null image is written as an explicit SQL NULL instead of passing a null
	        		// array.
	        		if(Item.Imagen == null)
	        		{
	        			Values.putNull("Imagen");
	        		}
	        		else
	        		{
	        			Values.put("Imagen",Item.Imagen);
	        		}
	        		
	        		Values.put("Familia", Item.Familia);
	        		Values.put("CodBarras", Item.CodBarras);
	        		Values.put("Tipo", Item.Tipo);
	        		Values.put("PrecioLibre", Item.PrecioLibre);
	        		Values.put("Estado", Item.Estado);
	        		Values.put("PerteneceA", Item.PerteneceA);
	        		Values.put("Favorito", Item.Favorito);
	        		Values.put("IVA", Item.IVA);
	        		Values.put("IVA2", Item.IVA2);
	        		Values.put("HasChildren", Item.HasChildren);
	        		Values.put("Balanza", Item.Balanza);
	        		Values.put("GrupoProd", Item.GrupoProd);
	        		Values.put("TipoPack", Item.TipoPack);
	        		Values.put("ControlaStock", Item.ControlaStock);
	        		Values.put("FuerzaModificadores", Item.FuerzaModificadores);
	        		Values.put("FuerzaSuplementos", Item.FuerzaSuplementos);
	        		Values.put("Devolucion", Item.Devolucion);
	        		
	        		// Numeric columns arrive as text. An empty string maps to a NULL column,
	        		// otherwise the trimmed text is parsed. Non-numeric text throws
	        		// NumberFormatException, which the catch below turns into a logged, skipped
	        		// row.
	        		if (Item.Orden.equals("")) { Values.put("Orden", (Integer) null);  }
	        		else { Values.put("Orden", Integer.parseInt(Item.Orden.trim())); }
	        		
	        		if (Item.Color.equals("")) { Values.put("Color", (Integer) null);  }
	        		else { Values.put("Color", Integer.parseInt(Item.Color.trim())); }
	        		
	        		// Decimal fields accept a comma as separator: " 2,5" is trimmed and has the
	        		// comma replaced, giving "2.5", which is stored as 2.5.
	        		if (Item.StMax.equals("")) { Values.put("StMax", (Double) null);  }
	        		else { Values.put("StMax", Double.parseDouble(Item.StMax.trim().replaceAll(",",".")));  }
	        		
	        		if (Item.StMin.equals("")) { Values.put("StMin", (Double) null); }
	        		else { Values.put("StMin", Double.parseDouble(Item.StMin.trim().replaceAll(",","."))); }
	        		
	        		if (Item.UVendidas.equals("")) { Values.put("UVendidas", (Double) null); }
	        		else { Values.put("UVendidas", Double.parseDouble(Item.UVendidas.trim().replaceAll(",","."))); }
	        		
	        		Values.put("NombreCocina", Item.NombreCocina);
	        		Values.put("UnidadCodigo", Item.UnidadCodigo);
	        		
	        		if (Item.UnidadValor.equals("")) { Values.put("UnidadValor", (Double) null); }
	        		else { Values.put("UnidadValor", Double.parseDouble(Item.UnidadValor.trim().replaceAll(",","."))); }
	        		
	        		Values.put("VenderSinStock", Item.VenderSinStock);
	        		Values.put("VendingCode", Item.VendingCode);
	        		Values.put("AgeVerification", Item.AgeVerification);
	        		Values.put("Visible", Item.Visible);
	        		Values.put("OrderCocina", Item.OrderCocina);
	        		
	        		Values.put("IdFiscal", Item.IdFiscal);
	        		
	        		// Unlike the other numeric fields, an empty UnidadDefecto is stored as 1.0
	        		// rather than NULL.
	        		if (Item.UnidadDefecto.equals("")) { Values.put("UnidadDefecto", (Double) 1.0); }
	        		else { Values.put("UnidadDefecto", Double.parseDouble(Item.UnidadDefecto.trim().replaceAll(",",".")));}
	        		
	        
	        		// A false return from Insert marks the whole call as failed. It does not stop
	        		// the loop, and the rows inserted before and after it are still committed.
	        		if (DS.Insert(DataTable, Values) == false)
	        		{
	        			//Check for errors
	        			Result = false;
	        		}
        		
        		}
        		catch (Exception E)
        		{
        			// Logged under the method name with the message and cause, so the failing
        			// row's error can be traced.
        			pMessage.AddErrorLog("dbArticulos.ToDatabase()", E.getMessage(), E.getCause());
        			Result = false;
        		}

        	}
        	
        	//Realizamos el commit de la transacción...
        	DS.CommitTransaction();
        	
        }
        
		DS.CloseDataConnection();
		DS.Destroy();
        
		return Result;
		
	}
	
	/**
	 * Data source shared by the three image methods. It is null until BeginImagesArticulos runs
	 * and again after EndImagesArticulos.
	 */
	private static gsGenericDataSource DSIMAGESARTICULOS;
	
	/**
	 * Opens the shared connection and starts the transaction that every following image update
	 * joins. Returns true in all cases.
	 */
	public static Boolean BeginImagesArticulos()
	{
		
		//Creamos un DataSource propio
		DSIMAGESARTICULOS = new gsGenericDataSource(null);
		DSIMAGESARTICULOS.setConnectionId("main");
		DSIMAGESARTICULOS.ActivateDataConnection();
        
		DSIMAGESARTICULOS.StartTransaction();
		
		return true;
		
	}
	
	
	/**
	 * Replaces the Imagen column of the row whose Codigo matches. A null or empty image is ignored
	 * and counts as success. Requires BeginImagesArticulos to have been called first.
	 */
	public static Boolean ArticuloImageToDatabase(String Codigo, byte[] Imagen)
	{
		
		Boolean Result = true;
		
		if ((Imagen != null) && (Imagen.length > 0))
        {
            
            byte[] ByteArrayToSave = Imagen;
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
            	ByteArrayToSave = pImage.ResizeImageBytes(Imagen, 360, 360);
            }
            
            ContentValues Values = new ContentValues();
    		Values.put("Imagen",ByteArrayToSave );
    		
    		if (DSIMAGESARTICULOS.Modify(DataTable, Values, "Codigo=?", new String[] { Codigo }) == false)
    		{
    			//Check for errors
    			Result = false;
    		}
			
			System.gc();
			
        }
		
		return Result;
		
	}
	
	public static Boolean EndImagesArticulos()
	{
		// Commits every image update made since BeginImagesArticulos, then releases the
		// connection. Because the field is set to null, another Begin call is needed before
		// further updates.
		DSIMAGESARTICULOS.CommitTransaction();
		
		DSIMAGESARTICULOS.CloseDataConnection();
        
        
		DSIMAGESARTICULOS.Destroy();
		DSIMAGESARTICULOS = null;
        
		return true;
		
	}
	
	
	
	
}
