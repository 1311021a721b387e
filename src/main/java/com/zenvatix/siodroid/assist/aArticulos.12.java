package com.zenvatix.siodroid.assist;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

/**
 * LICENSEKIND decides, together with the core licence checks, whether prices are edited through
 * fixed editors or through the tariff table.
 */
public class aArticulos extends gsGenericData {
	cLicenseManager.LicenseKind LICENSEKIND;
	
	
	/**
	 * The card copies an article's tariff prices and property values between the database and
	 * either the price editors or the temp tables TMP_TARIFAS1 and TMP_PROPIEDADES1.
	 */
	public class aArticulos_Card extends gsGenericData {

		/**
		 * This is the backing table for TMP_TARIFAS1. It is only used when the licence allows full
		 * tariff editing.
		 */
		gsGenericDataSource TTable;
		/**
		 * This is the backing table for TMP_PROPIEDADES1.
		 */
		gsGenericDataSource TTablePropiedades;

		private String sqlText(String value)
		{
			// String.valueOf turns a null value into the text "null", so a null codigo matches the
			// literal 'null'. Doubling each quote keeps the value inside its SQL literal.
			return String.valueOf(value).replace("'", "''");
		}

		//TarifasToTable
		
		protected void TarifasToTable()
		{
			if (aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)))
			{
				// Limited licenses show the first three sale prices and the first cost price directly in the editors
				String codigo;
				
				if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
				{
					codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
					
					String pertenece = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
					// Articles whose PerteneceA passes isNotNullAndEmpty leave the price editors
					// as they are.
					if (pBasics.isNotNullAndEmpty(pertenece)) return;
				}
				else {
					codigo = null;
				}
				
				gsGenericDataSource DS = new gsGenericDataSource(null);
				
				
				DS.setConnectionId("main");
				DS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
				DS.ActivateDataConnection(false);
				int i = 0;
				
				DS.GetCursor().moveToFirst();
				while (DS.GetCursor().getCursor().isAfterLast() == false)
				{
					i += 1;
					// The counter follows Tipo 1 tariffs in Codigo order. Only the first three go
					// to Ed_Precio_V1..V3; the rest are walked but ignored.
					if (i < 4)
					{
						gsGenericDataSource DS2  = new gsGenericDataSource(null);
						DS2.setConnectionId("main");
						DS2.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Tarifa = '" + sqlText(DS.GetCursor().getString("Codigo")) + "'");
						DS2.ActivateDataConnection(false);
						
						DS2.GetCursor().moveToFirst();
						
						Double importe = 0D;
						// A tariff with no stored price for this article shows 0.
						if (DS2.GetCursor().getCount() > 0) importe = Double.valueOf(DS2.GetCursor().getDouble("Importe"));
						
						((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + String.valueOf(i)).getComponentReference()).SetValue(String.valueOf(importe));
						DS2.CloseDataConnection();
						DS2.Destroy();
					}
					DS.GetCursor().moveToNext();
				}
				
				DS.CloseDataConnection();
				DS.Destroy();
				
				DS = new gsGenericDataSource(null);
				
				
				DS.setConnectionId("main");
				DS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
				DS.ActivateDataConnection(false);
				// Counting restarts at 3, so the first active Tipo 2 tariff maps to Ed_Precio_C4.
				// Only that one cost editor is filled; later cost tariffs are skipped.
				i = 3;
				
				DS.GetCursor().moveToFirst();
				while (DS.GetCursor().getCursor().isAfterLast() == false)
				{
					i += 1;
					if (i < 5)
					{
						gsGenericDataSource DS2  = new gsGenericDataSource(null);
						DS2.setConnectionId("main");
						DS2.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Tarifa = '" + sqlText(DS.GetCursor().getString("Codigo")) + "'");
						DS2.ActivateDataConnection(false);
						
						DS2.GetCursor().moveToFirst();
						
						Double importe = 0D;
						if (DS2.GetCursor().getCount() > 0) importe = Double.valueOf(DS2.GetCursor().getDouble("Importe"));
						
						((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + String.valueOf(i)).getComponentReference()).SetValue(String.valueOf(importe));
						DS2.CloseDataConnection();
						DS2.Destroy();
					}
	
					DS.GetCursor().moveToNext();
				}
				
				DS.CloseDataConnection();
				DS.Destroy();
			}
			else
			{
				try
				{
					String codigo;

					if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
					{
						codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
						
						String pertenece = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
						if (pBasics.isNotNullAndEmpty(pertenece)) return;
					}
					else {
						codigo = null;
					}

					// The temp table is emptied first so that reloading the card does not
					// duplicate tariff rows.
					TTable.ClearData("TMP_TARIFAS1");

					gsGenericDataSource DS = new gsGenericDataSource(null);
					DS.setConnectionId("main");
					// All active tariffs are listed regardless of how many there are, ordered by
					// Tipo.
					DS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
					DS.ActivateDataConnection(false);

					pCursor DS0 = DS.GetCursor();
					DS0.moveToFirst();
					while (DS0.getCursor().isAfterLast() == false)
					{
						// On an Insert card, or with no current article, each active tariff is
						// listed with price 0 and an empty tax.
						if (codigo != null && getCardKind() != pEnum.CardKind.Insert)
						{
							gsGenericDataSource DS2  = new gsGenericDataSource(null);
							DS2.setConnectionId("main");
							DS2.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Tarifa = '" + sqlText(DS0.getString("Codigo")) + "'");
							DS2.ActivateDataConnection(false);

							ContentValues ins = new ContentValues();
							ins.put("Codigo", DS0.getString("Codigo"));
							ins.put("Nombre", DS0.getString("Nombre"));
							ins.put("TipoTarifa", DS0.getString("Tipo"));

							pCursor DS5 = DS2.GetCursor();
							DS5.moveToFirst();
							if (DS5.getCount() > 0)
							{
								ins.put("Importe", Double.valueOf(DS5.getDouble("Importe")));
								ins.put("Impuesto", DS5.getString("Impuesto"));
							}
							else
							{
								ins.put("Importe", 0);
								ins.put("Impuesto", "");
							}
							TTable.Insert("TMP_TARIFAS1", ins);
							DS2.CloseDataConnection();
							DS2.Destroy();
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo", DS0.getString("Codigo"));
							ins.put("Nombre", DS0.getString("Nombre"));
							ins.put("TipoTarifa", DS0.getString("Tipo"));
							ins.put("Importe", 0);
							ins.put("Impuesto", "");
							TTable.Insert("TMP_TARIFAS1", ins);
						}
						DS0.moveToNext();
					}
					
					DS.CloseDataConnection();
					DS.Destroy();
					// The cursor is refreshed so the tariff grid shows the rows just inserted.
					TTable.RefreshCursor();
				}
				catch (Exception ex)
				{
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
				}
			}
		}
		
		
		//TableToTarifas
		
		protected boolean TableToTarifas(String codigo)
		{
			
			// This must stay the same test as in TarifasToTable, so prices are read back from the
			// same editors that were filled.
			if (aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)))
			{
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.setQuery("select * from tm_TarifasArticulos");
				DS.ActivateDataConnection(false);
				
				gsGenericDataSource DS2 = new gsGenericDataSource(null);
				DS2.setConnectionId("main");
				DS2.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
				DS2.ActivateDataConnection();
				DS2.GetCursor().moveToFirst();
				int i = 0;
				while (DS2.GetCursor().getCursor().isAfterLast() == false)
				{
					i += 1;
					if (i < 4)
					{
						String Importe = (String)((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + String.valueOf(i)).getComponentReference()).GetValue();
						Double Importe0;
						try
						{
							// Empty or non-numeric editor text, or a null value, lands in the
							// catch and is saved as 0.
							Importe0 = Double.valueOf(Importe);
						}
						catch (Exception ex)
						{
							Importe0 = 0D;
						}
						
						
						// DS is reused for every lookup, and the existence check reads its cursor
						// straight after the new query.
						DS.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlText(DS2.GetCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
						
						if (DS.GetCursor().getCount() > 0)
						{
							ContentValues ins = new ContentValues();
							ins.put("Importe", Importe0);
							String[] where = {DS2.GetCursor().getString("Codigo"), codigo};
							DS.Modify("tm_TarifasArticulos", ins, "Codigo_Tarifa=? and Codigo_Articulo=?", where);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo_Tarifa", DS2.GetCursor().getString("Codigo"));
							ins.put("Codigo_Articulo", codigo);
							ins.put("Importe", Importe0);
							ins.putNull("Impuesto");
							DS.Insert("tm_TarifasArticulos", ins);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						
						
					}
					DS2.GetCursor().moveToNext();
				}
				
				DS2.CloseDataConnection();
				DS2.Destroy();

				// This mirrors TarifasToTable: the first cost tariff is i = 4 and is read from
				// Ed_Precio_C4.
				i = 3;
				DS2 = new gsGenericDataSource(null);
				DS2.setConnectionId("main");
				DS2.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
				DS2.ActivateDataConnection();
				DS2.GetCursor().moveToFirst();
				while (DS2.GetCursor().getCursor().isAfterLast() == false)
				{
					i += 1;
					if (i < 5)
					{
						String Importe = (String)((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + String.valueOf(i)).getComponentReference()).GetValue();
						Double Importe0;
						try
						{
							Importe0 = Double.valueOf(Importe);
						}
						catch (Exception ex)
						{
							Importe0 = 0D;
						}
						DS.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlText(DS2.GetCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
						
						if (DS.GetCursor().getCount() > 0)
						{
							ContentValues ins = new ContentValues();
							ins.put("Importe", Importe0);
							// Updating a cost price also sets Impuesto to null, while sale price
							// updates leave Impuesto as it was.
							ins.putNull("Impuesto");
							String[] where = {DS2.GetCursor().getString("Codigo"), codigo};
							DS.Modify("tm_TarifasArticulos", ins, "Codigo_Tarifa=? and Codigo_Articulo=?", where);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo_Tarifa", DS2.GetCursor().getString("Codigo"));
							ins.put("Codigo_Articulo", codigo);
							ins.put("Importe", Importe0);
							ins.putNull("Impuesto");
							DS.Insert("tm_TarifasArticulos", ins);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
					}
	
					DS2.GetCursor().moveToNext();
				}
				
				DS2.CloseDataConnection();
				DS2.Destroy();
				
				DS.RefreshCursor();
				DS.CloseDataConnection();
				DS.Destroy();
				
				// This branch has no try block, so a failure reaches the caller instead of
				// returning false.
				return true;
			}
			else
			{
				try
				{
					gsGenericDataSource DS = new gsGenericDataSource(null);
					DS.setConnectionId("main");
					DS.setQuery("select * from tm_TarifasArticulos");
					DS.ActivateDataConnection(false);
					
					//Modificamos todas las tarifas
					pCursor DS0 = TTable.GetCursor();

					DS0.moveToFirst();
					while (DS0.getCursor().isAfterLast() == false)
					{
						// This is an upsert for each temp row: an existing tariff-article pair is
						// modified, a missing one is inserted with the edited price and tax.
						DS.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlText(DS0.getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
						if (DS.GetCursor().getCount() > 0)
						{
							ContentValues ins = new ContentValues();
							ins.put("Importe", Double.valueOf(DS0.getDouble("Importe")));
							ins.put("Impuesto", DS0.getString("Impuesto"));
							String[] where = {DS0.getString("Codigo"), codigo};
							DS.Modify("tm_TarifasArticulos", ins, "Codigo_Tarifa=? and Codigo_Articulo=?", where);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + codigo + " tariff " + DS0.getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo_Tarifa", DS0.getString("Codigo"));
							ins.put("Codigo_Articulo", codigo);
							ins.put("Importe", Double.valueOf(DS0.getDouble("Importe")));
							ins.put("Impuesto", DS0.getString("Impuesto"));
							DS.Insert("tm_TarifasArticulos", ins);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + codigo + " tariff " + DS0.getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						DS0.moveToNext();
					}
					DS.RefreshCursor();
					DS.CloseDataConnection();
					DS.Destroy();
					return true;
				}
				catch (Exception ex)
				{
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
					// Rows written before the failure stay written, because this method undoes
					// nothing.
					return false;
				}
			}
		}	
		
		
		
		//PropiedadesToTable
		
		protected void PropiedadesToTable()
		{
			String codigo;
			
			try
			{
				if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
				{
					codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
					
					String pertenece = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
					// Articles whose PerteneceA passes isNotNullAndEmpty get no property rows.
					if (pBasics.isNotNullAndEmpty(pertenece)) return;
				}
				else {
					codigo = null;
				}

				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
				DS.ActivateDataConnection(false);
	
				// This source is opened once and re-queried per property to look up the name of
				// the stored value.
				gsGenericDataSource DS2 = new gsGenericDataSource(null);
				DS2.setConnectionId("main");
				DS2.setQuery("SELECT * FROM t0_PropiedadesValores order by Codigo");
				DS2.ActivateDataConnection(false);
	
				pCursor DS0 = DS.GetCursor();
				DS0.moveToFirst();
				while (DS0.getCursor().isAfterLast() == false)
				{
					// New cards and cards without a current article list every property with empty
					// values.
					if (codigo != null && getCardKind() != pEnum.CardKind.Insert)
					{
						
						gsGenericDataSource DS3 = new gsGenericDataSource(null);
						DS3.setConnectionId("main");
						DS3.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Propiedad = '" + sqlText(DS0.getString("Codigo")) + "'");
						DS3.ActivateDataConnection(false);
	
						
						ContentValues ins = new ContentValues();
						ins.put("Codigo", DS0.getString("Codigo"));
						ins.put("Nombre", DS0.getString("Nombre"));
						
						pCursor DS5 = DS3.GetCursor();
						DS5.moveToFirst();
						if (DS5.getCount() > 0	)
						{
							// A stored value appears only if its code still exists among that
							// property's values; otherwise Valor and Valor_Nombre are blank.
							DS2.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + sqlText(DS0.getString("Codigo")) + "' and Codigo = '" + sqlText(DS5.getString("Valor_Propiedad")) + "'");
							
							pCursor DS4 = DS2.GetCursor();
							DS4.moveToFirst();
							if (DS4.getCount() > 0	)
							{
								ins.put("Valor", DS5.getString("Valor_Propiedad"));
								ins.put("Valor_Nombre", DS4.getString("Nombre"));
							}
							else {
								ins.put("Valor", "");
								ins.put("Valor_Nombre", "");
							}
						}
						else {
							ins.put("Valor", "");
							ins.put("Valor_Nombre", "");
						}
						TTablePropiedades.Insert("TMP_PROPIEDADES1", ins);
	
						DS3.CloseDataConnection();
						DS3.Destroy();
					}
					else {
						ContentValues ins = new ContentValues();
						ins.put("Codigo", DS0.getString("Codigo"));
						ins.put("Nombre", DS0.getString("Nombre"));
						ins.put("Valor", "");
						ins.put("Valor_Nombre", "");
						TTablePropiedades.Insert("TMP_PROPIEDADES1", ins);
					}
					DS0.moveToNext();
				}
				GetDataSourceFindById("propiedades").RefreshCursor();
				
				
				DS2.CloseDataConnection();
				DS2.Destroy();
	
				DS.CloseDataConnection();
				DS.Destroy();
			}
			catch (Exception ex)
			{
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
			}
		}	
		
		
		//TableToPropiedades
		
		protected boolean TableToPropiedades(String codigo)
		{
			try
			{
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.setQuery("select * from tm_ArticulosPropiedades");
				DS.ActivateDataConnection(false);
	
				pCursor DS0 = TTablePropiedades.GetCursor();
				DS0.moveToFirst();
				while (DS0.getCursor().isAfterLast() == false)
				{
					// This is an upsert per property row. An empty Valor is written as well, so
					// clearing a value in the grid replaces the stored one.
					DS.setQuery("select * from tm_ArticulosPropiedades where Codigo_Propiedad = '" + sqlText(DS0.getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
					if (DS.GetCursor().getCount() > 0	)
					{
						ContentValues ins = new ContentValues();
						ins.put("Valor_Propiedad", DS0.getString("Valor"));
						String[] where = {DS0.getString("Codigo"), codigo};
						DS.Modify("tm_ArticulosPropiedades", ins, "Codigo_Propiedad=? and Codigo_Articulo=?", where);
					}
					else
					{
						ContentValues ins = new ContentValues();
						ins.put("Codigo_Propiedad", DS0.getString("Codigo"));
						ins.put("Codigo_Articulo", codigo);
						ins.put("Valor_Propiedad", DS0.getString("Valor"));
						DS.Insert("tm_ArticulosPropiedades", ins);
					}
					DS0.moveToNext();
				}
				DS.RefreshCursor();
				DS.CloseDataConnection();
				DS.Destroy();
				// True means every temp row was written. False follows an error that has already
				// been shown to the user.
				return true;
			}
			catch (Exception ex)
			{
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
				return false;
			}
		}
	
	}
}
