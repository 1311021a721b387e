package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

public class dbConfiguracion
{

	public static String DataTable = "t0_Configuracion";
	
	/**
	 * With a null Source, a temporary "main" data source is opened, cleared and disposed;
	 * otherwise the caller's source is cleared and left open. Exceptions are printed and yield
	 * false.
	 */
	public static Boolean ClearDatabase1(gsGenericDataSource Source) {

        try {

            if (Source == null) {
                //Usamos el DataSource por defecto
                gsGenericDataSource DS = new gsGenericDataSource(null);

                DS.setConnectionId("main");
                DS.ActivateDataConnection();

                DS.Clear(DataTable);

                DS.CloseDataConnection();

                DS.Destroy();
            } else {
                //Usamos el DataSource pasado
                Source.Clear(DataTable);

            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }
	
	/**
	 * Returns true in all cases. A null Table skips the loop, but the defaults after it are still
	 * applied.
	 */
	public static Boolean ToDatabase(sdConfiguracion[] Table)
	{
		
		//Creamos un DataSource propio
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
        DS.ActivateDataConnection();
		
        
        if (Table != null)
        {
        	// Carries state between entries: ARTICULOCOMENSALES sets it and ARTICULOCOMENSALESC
        	// reads it, so the result depends on ARTICULOCOMENSALES coming first in Table. Its
        	// initial false means an ARTICULOCOMENSALESC without a preceding ARTICULOCOMENSALES
        	// has its value stored.
        	Boolean mesasSINO = false;

        	//Recorremos la Tabla de valores y almacenamos en el DataSource
        	for (sdConfiguracion Item: Table)
        	{
	        	switch (psCommon.currentPragma.PRAGMAKIND)
		    	{
			    	case neo_cli_market:
			    		gsConfigData.SetConfig(Item.Clase, Item.Codigo, Item.Valor);
			    		break;
			    	default:
			    		if (!"CAJA".equals(Item.Clase)) {
			    			if (!"COMENSALESSINO".equals(Item.Codigo) &&
			    				!"USUARIOSINO".equals(Item.Codigo) &&
			    				!"FORZARMESASINO".equals(Item.Codigo) &&
			    				!"BLOQUEO".equals(Item.Codigo) &&
			    				!"TARIFAPORDEFECTO".equals(Item.Codigo) &&
			    				!"ZONAPORDEFECTO".equals(Item.Codigo) &&
			    				!"ARTICULOCOMENSALES".equals(Item.Codigo) &&
			    				!"ARTICULOCOMENSALESC".equals(Item.Codigo) &&
			    				!"TIPOCOBRORAPIDO".equals(Item.Codigo))
			    			{
				    			//Guardamos todo salvo los parámetros excluidos
				    			gsConfigData.SetConfig(Item.Clase, Item.Codigo, Item.Valor);
			    			}
			    		}
			    		// ZONASSINO is copied to ZONASPUESTOSSINO. ZONASSINO itself is also stored
			    		// by the block above, because it is not in the excluded list.
			    		if ("CLNT".equals(Item.Clase) && "ZONASSINO".equals(Item.Codigo))
				    	{
			    			gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", Item.Valor);
				    	}

			    		// ARTICULOCOMENSALES is excluded above, so it is handled only here. "S"
			    		// stores nothing and leaves mesasSINO false; any other value clears the
			    		// setting and sets mesasSINO.
			    		if ("CLNT".equals(Item.Clase) && "ARTICULOCOMENSALES".equals(Item.Codigo))
				    	{
			    			if (pBasics.isEquals("S", Item.Valor))
			    			{
			    				mesasSINO = false;
			    			}
			    			else
			    			{
			    				//Si el articulo es un "N" -> ""
			    				gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", "");
			    				mesasSINO = true;
			    			}
				    	}

			    		// Example: ARTICULOCOMENSALES "S" followed by ARTICULOCOMENSALESC "123"
			    		// stores "123" under ARTICULOCOMENSALES. With "N" first, the setting stays
			    		// "".
			    		if ("CLNT".equals(Item.Clase) && "ARTICULOCOMENSALESC".equals(Item.Codigo))
				    	{
			    			if (!mesasSINO)
			    			{
			    				//Si el otro articulo era "S", se usa el valor configurado
			    				gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", Item.Valor);
			    			}
			    			else
			    			{
			    				//Si el articulo es un "N" -> ""
			    				gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", "");
			    			}
				    	}
			    		break;
		    	}
        		
        	}
        	
        }
        
        DS.CloseDataConnection();
        DS.Destroy();



		//Si no hay BLOQUEO configurado, por defecto es un "N"
    	String bloqueo = gsConfigData.GetConfig("CLNT", "BLOQUEO");
        
        // Runs after the loop, so a BLOQUEO value already present is kept; only a missing or empty
        // one becomes "N". Outside neo_cli_market the loop excludes BLOQUEO, so there this only
        // keeps a value gsConfigData already held.
        if (!pBasics.isNotNullAndEmpty(bloqueo))
		{
        	gsConfigData.SetConfig("CLNT", "BLOQUEO", "N");
		}
		
		//Activamos siempre estos módulos
		gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "S");
		gsConfigData.SetConfig("CLNT", "CLASIFICACIONESSINO", "S");
		gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
		gsConfigData.SetConfig("CLNT", "PACKSSINO", "S");
		gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
		// Because these calls run after the loop, they override any value the loop stored for
		// these codes.
		gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
		
		
		return true;
		
	}
	
}
