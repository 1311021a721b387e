package com.zenvatix.siodroid.assist;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class aArticulos extends gsGenericData {
	
	public class aArticulos_Card extends gsGenericData{
		
		gsDeviceSCN DeviceSCN;
		
		gsGenericDataSource TTable;
		gsGenericDataSource TTablePropiedades;
		gsGenericDataSource TTableSuplementos;
		gsGenericDataSource TTableModificadores;
		gsGenericDataSource TTablePacks;
		gsGenericDataSource TTablePad;
		
		protected void InitTabs() {
			
			// With this license only page Ed_Tab7 is disabled and the other pages keep whatever
			// state they already had.
			if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE) {
				((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab7");
			}
		    else {
				// The article type picks which pages are enabled. Any value other than "1", "2" or
				// "3" takes the final else branch in both license paths.
				String sTipo = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();
				
				// A core license without the advanced upgrade always disables pages Ed_Tab2 to
				// Ed_Tab4 and always enables Ed_Tab7. Only Ed_Tab5 and Ed_Tab6 depend on the type
				// here.
				if (cLicenseManager.isLicenseCore()&&(!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))) {
					((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
					((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab3");
					((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
					
					// Every branch sets each page it manages, so calling this again after the type
					// changes overwrites the previous state.
					if (pBasics.isEquals(sTipo, "1")) {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if (pBasics.isEquals(sTipo, "2")) { 
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if (pBasics.isEquals(sTipo, "3")) { 
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					}
					
					return;
				} else {
					// Full matrix: type "1" enables 2, 3, 4, 5 and 7; type "2" enables 3, 6 and 7;
					// type "3" and any other value enable 2, 3 and 7.
					if (pBasics.isEquals(sTipo, "1")) {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if  (pBasics.isEquals(sTipo, "2")) {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if (pBasics.isEquals(sTipo, "3")) { 
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					}
					
					return;
				}
		        
		    }
		}
		
		@Override
		public void ManuallyCreateComponents() {
			GetDataSourceFindById("articulos").addOnAfterPost(cArticulos_Card_OnAfterPost);
			GetDataSourceFindById("articulos").addOnBeforePost(cArticulos_Card_OnBeforePost);
		};
		
		/**
		 * The type may change only while the suplementos, modificadores and packs sources all have
		 * no rows. One row in any of them blocks the change.
		 */
		protected boolean CanChangeTipo() {
			return (!IsLineas("suplementos"))&&(!IsLineas("modificadores"))&&(!IsLineas("packs"));
		}
		
		/**
		 * The named data source must exist and have an open cursor, because the row count is read
		 * from it directly.
		 */
		protected boolean IsLineas(String dsDataSource) {
			// True for any count above zero, so a single line is enough.
			return (boolean) (GetDataSourceFindById(dsDataSource).GetCursor().getCursor().getCount()>0);
		}
		
		@Override
		public void ManuallyDestroyComponents() {
			// Removes the same handler references added in ManuallyCreateComponents, so repeated
			// create and destroy cycles do not stack handlers.
			GetDataSourceFindById("articulos").removeOnAfterPost(cArticulos_Card_OnAfterPost);
			GetDataSourceFindById("articulos").removeOnBeforePost(cArticulos_Card_OnBeforePost);
			// BeforeClose sets DeviceSCN to null, so this call only runs if the form is destroyed
			// without BeforeClose having run.
			if (DeviceSCN!=null) {
				DeviceSCN.CloseAsync();
			}
		};
		
		/**
		 * Puts the scanned text into the barcode editor.
		 */
		private void DeviceSCN_AsyncDataReceived(String sData) {
			// Any failure is swallowed, so a scan that arrives while the editor cannot be reached
			// is dropped without a message.
			try {
				((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference()).SetValue(sData);
			} catch (Exception e) {
				
			}
		}
		
		@Override
		public void BeforeClose() {
			//Cerrar el SCN
			if (DeviceSCN!=null) {
				// Shutdown order is stop async reading, close the port, then dispose it. Clearing
				// the reference afterwards stops ManuallyDestroyComponents from closing it again.
				DeviceSCN.CloseAsync();
				DeviceSCN.ClosePort();
				DeviceSCN.DisposePort();
				DeviceSCN = null;
			}
			
			// Empties the temporary tables this card filled. TTable is the only one checked for
			// null. The others are assumed set by CreateCustomTable.
			if (TTable!=null) {
				TTable.ClearData("TMP_TARIFAS1");
			}
			TTableModificadores.ClearData("TMP_MODIFICADORES1");
			TTablePacks.ClearData("TMP_PACKS1");
			TTablePad.ClearData("TMP_PAD1");
			TTablePropiedades.ClearData("TMP_PROPIEDADES1");
			TTableSuplementos.ClearData("TMP_SUPLEMENTOS1");
		}
		
		/**
		 * Must run before BeforeClose or ActualizaTipoPack, since both use the fields assigned
		 * here. Each helper catches its own errors, so one failing table does not stop the others
		 * from being created.
		 */
		protected void CreateCustomTable() {
			
			CreateCustomTableTarifas();
		    CreateCustomTablePropiedades();
		    CreateCustomTableSuplementos();
		    CreateCustomTableModificadores();
		    CreateCustomTablePacks();
		    CreateCustomTablePad();
			
		}
		
		/**
		 * Each helper drops and recreates its temporary table, so rows left by an earlier card are
		 * discarded. The final query then points the data source at the new empty table.
		 */
		protected void CreateCustomTableTarifas() {
			try {
			
		        TTable =  GetDataSourceFindById("tarifas");
		
		        TTable.setQuery("DROP TABLE [TMP_TARIFAS1]"); 
		        TTable.ExecuteSQL();
		        // No primary key, so several rows may share a Codigo. Importe keeps two decimals.
		        TTable.setQuery("CREATE TABLE [TMP_TARIFAS1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", [TipoTarifa] nvarchar(1)\n" + 
		        		", [Impuesto] nvarchar(20)\n" + 
		        		", [Importe] numeric(18,2));"); 
		        TTable.ExecuteSQL();
				TTable.setQuery("SELECT * FROM TMP_TARIFAS1"); 
		
			} catch (Exception e) {
				// Errors are shown to the user and not rethrown. TTable may then still point at a
				// query that did not complete.
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTablePropiedades() {
			try {
			
				TTablePropiedades =  GetDataSourceFindById("propiedades");
			
		        TTablePropiedades.setQuery("DROP TABLE [TMP_PROPIEDADES1]"); 
		        TTablePropiedades.ExecuteSQL();
		        // Keyed on Codigo, so a second row with the same code is rejected.
		        TTablePropiedades.setQuery("CREATE TABLE [TMP_PROPIEDADES1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", [Valor] nvarchar(20)\n" + 
		        		", [Valor_Nombre] nvarchar(80), PRIMARY KEY ([Codigo]));"); 
		        TTablePropiedades.ExecuteSQL();
		        TTablePropiedades.setQuery("SELECT * FROM TMP_PROPIEDADES1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTableSuplementos() {
			try {
			
				TTableSuplementos =  GetDataSourceFindById("suplementos");
			
		        TTableSuplementos.setQuery("DROP TABLE [TMP_SUPLEMENTOS1]"); 
		        TTableSuplementos.ExecuteSQL();
		        // Keyed on Codigo, so the same supplement cannot be listed twice.
		        TTableSuplementos.setQuery("CREATE TABLE [TMP_SUPLEMENTOS1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", PRIMARY KEY ([Codigo]));"); 
		        TTableSuplementos.ExecuteSQL();
		        TTableSuplementos.setQuery("SELECT * FROM TMP_SUPLEMENTOS1"); 
		
			} catch (Exception e) {
		        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTableModificadores() {
			try {
			
				TTableModificadores =  GetDataSourceFindById("modificadores");
			
		        TTableModificadores.setQuery("DROP TABLE [TMP_MODIFICADORES1]"); 
		        TTableModificadores.ExecuteSQL();
		        // Keyed on Codigo, so the same modifier cannot be listed twice.
		        TTableModificadores.setQuery("CREATE TABLE [TMP_MODIFICADORES1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", PRIMARY KEY ([Codigo]));"); 
		        TTableModificadores.ExecuteSQL();
		        TTableModificadores.setQuery("SELECT * FROM TMP_MODIFICADORES1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTablePacks() {
			try {
			
				TTablePacks =  GetDataSourceFindById("packs");
			
		        TTablePacks.setQuery("DROP TABLE [TMP_PACKS1]"); 
		        TTablePacks.ExecuteSQL();
		        // No primary key. Recargo keeps three decimals, one more than Importe in the rates
		        // table.
		        TTablePacks.setQuery("CREATE TABLE [TMP_PACKS1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", [Grupo] nvarchar(20)\n" + 
		        		", [NombreGrupo] nvarchar(80), [TipoRecargo] nvarchar(1), [Recargo] numeric(18,3), [AutoInsercion] nvarchar(1));"); 
		        TTablePacks.ExecuteSQL();
		        TTablePacks.setQuery("SELECT * FROM TMP_PACKS1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTablePad() {
			try {
			
				TTablePad =  GetDataSourceFindById("pad");
			
		        TTablePad.setQuery("DROP TABLE [TMP_PAD1]"); 
		        TTablePad.ExecuteSQL();
		        // Holds image and free text per Codigo, with no key.
		        TTablePad.setQuery("CREATE TABLE [TMP_PAD1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Imagen] image\n" + 
		        		", [Info] text);"); 
		        TTablePad.ExecuteSQL();
		        TTablePad.setQuery("SELECT * FROM TMP_PAD1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		/**
		 * Locks the pack type combo while the pack table has any row and unlocks it when the table
		 * is empty. Requires TTablePacks to be set by CreateCustomTablePacks.
		 */
		private void ActualizaTipoPack() {
			// The combo may be absent from the view, and then nothing is changed.
			if (GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()==null)
				return;
			
			if (TTablePacks.GetCursor().getCount()>0) {
				((gsAbstractEditComboBox)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
			} else
				((gsAbstractEditComboBox)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);

		}
	
	}

}
