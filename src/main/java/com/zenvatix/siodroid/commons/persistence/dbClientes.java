/*
 * Manages the customers table "tm_Clientes". ClearDatabase empties it, either on a caller's data
 * source or on a temporary "main" one. ToDatabase inserts one row per customer on its own "main"
 * data source. ToDatabase only adds rows, so replacing the table means calling ClearDatabase
 * first. Unlike the article classes, it does not extend dbGeneric and carries its own clear
 * method.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbClientes
{
	
	public static String DataTable = "tm_Clientes";
	
	/**
	 * With a null Source, the method opens, clears and disposes its own connection. A given Source
	 * is used as is and left open for the caller. Any exception is printed and reported as false.
	 */
	public static Boolean ClearDatabase(gsGenericDataSource Source)
	{
		
		try {
			
			if (Source == null)
			{
				//Usamos el DataSource por defecto
		        gsGenericDataSource DS = new gsGenericDataSource(null);
		         
		        DS.setConnectionId("main");
		        DS.ActivateDataConnection();
		        
		        DS.Clear(DataTable);
		            
		        DS.CloseDataConnection();
		        
		        DS.Destroy();
			}
			else
			{
				//Usamos el DataSource pasado
		        Source.Clear(DataTable);
		            
			}
			
			return true;
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	/**
	 * Returns true when every insert succeeded. A null Table inserts nothing and returns true.
	 */
	public static Boolean ToDatabase(sdCliente[] Table)
	{
		
		//Creamos un DataSource propio
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
        DS.ActivateDataConnection();
		
        
        Boolean Result = true;
        
        if (Table != null)
        {
        	
        	//Recorremos la Tabla de valores y almacenamos en el DataSource
        	for (sdCliente Item: Table)
        	{
        	
        		ContentValues Values = new ContentValues();
        		
    			Values.put("Codigo", Item.Codigo);
    			Values.put("Nombre", Item.Nombre);
    			Values.put("Direccion", Item.Direccion);
    			Values.put("Poblacion", Item.Poblacion);
    			Values.put("CPostal", Item.CPostal);
    			Values.put("Provincia", Item.Provincia);
    			Values.put("Telefono", Item.Telefono);
    			Values.put("Tarifa", Item.Tarifa);
    			Values.put("Descuento", Item.Descuento);
    			Values.put("Email", Item.Email);
    			Values.put("NIF", Item.NIF);
    			Values.put("NIF2", Item.NIF2);
    			Values.put("Estado", Item.Estado);
    			Values.put("Recargo", Item.Recargo);
    			Values.put("CodigoTarjeta", Item.CodigoTarjeta);
    			Values.put("Observaciones", Item.Observaciones);
    			Values.put("TipoImpuesto", Item.TipoImpuesto);

        		
        		// A failed insert sets Result to false, but the remaining customers are still
        		// inserted.
        		if (DS.Insert(DataTable, Values) == false)
        		{
        			//Check for errors
        			Result = false;
        		}
        	
        	}
        	
        }
        
        DS.CloseDataConnection();
        DS.Destroy();
        
		return Result;
		
	}
	
}
