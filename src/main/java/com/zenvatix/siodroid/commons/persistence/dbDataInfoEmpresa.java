/*
 * Replaces the company information in "t0_Empresa". ToDatabase clears the table via
 * dbGeneric.ClearDatabase on its own "main" data source, then inserts each supplied record in one
 * transaction. Returns false if the clear or any insert reports failure.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDataInfoEmpresa extends dbGeneric
{
	
	public static String DataTable = "t0_Empresa";
	
	public static Boolean ToDatabase(sdDataInfoEmpresa[] Table)
	{
		
		//Creamos un DataSource propio
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
        DS.ActivateDataConnection();
		
        // The clear runs before StartTransaction. A null Table still runs the clear and then
        // commits an empty transaction.
        Boolean Result = dbDataInfoEmpresa.ClearDatabase(DS, DataTable);
        
        DS.StartTransaction();
        
        if (Table != null)
        {
        	
        	//Recorremos la Tabla de valores y almacenamos en el DataSource
        	for (sdDataInfoEmpresa Item: Table)
        	{
		    		
        		ContentValues Values = new ContentValues();
        		
        		Values.put("CPostal", Item.CPostal);
    			Values.put("Direccion", Item.Direccion);
    			Values.put("Fax", Item.Fax);
    			Values.put("Email", Item.Email);
    			Values.put("NIF", Item.NIF);
    			Values.put("NombreComercial", Item.NombreComercial);
    			Values.put("NombreFiscal", Item.NombreFiscal);
    			Values.put("PIE1", Item.PIE1);
    			Values.put("PIE2", Item.PIE2);
    			Values.put("PIE3", Item.PIE3);
    			Values.put("Poblacion", Item.Poblacion);
    			Values.put("Provincia", Item.Provincia);
    			Values.put("Telefono", Item.Telefono);
    			Values.put("Imagen", Item.Imagen);
    			Values.put("UsaCabeceraLibre", Item.UsaCabeceraLibre);
    			Values.put("CabeceraLibre", Item.CabeceraLibre);
    			Values.put("PieLibre", Item.PieLibre);
    			Values.put("IdLocal", Item.IdLocal);
    			Values.put("Urbanizacion", Item.Urbanizacion);
    			Values.put("Distrito", Item.Distrito);

        		// A failed insert sets Result to false; the loop continues, and the remaining rows
        		// are committed.
        		if (DS.Insert(DataTable, Values) == false)
        		{
        			//Check for errors
        			Result = false;
        		}
        	
        	}
        	
        }

        DS.CommitTransaction();
        
        DS.CloseDataConnection();
        
		return Result;
		
	}
	
}
