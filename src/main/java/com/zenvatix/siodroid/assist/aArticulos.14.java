package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import java.util.ArrayList;

/**
 * Screens for article data; aFamilias_Card is its card for a family record, with a name tab and a
 * "Pad" tab backed by separate tables.
 */
public class aArticulos extends gsGenericData {	
	
	/**
	 * Card for one row of tm_Familias, keyed by Codigo. The Pad tab edits the matching
	 * tm_FamiliasPad row through the temporary TMP_PADF table.
	 */
	public class aFamilias_Card extends gsGenericData {
		
		public aFamilias_Card(Object windowParent,Context context) {
			super(null);
			
			DataTable = "tm_Familias";
			
			Claves.add("Codigo");
			
			this.context = context;
			setWindowParent(windowParent);									
			
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			
			setHelpCaption("");
			setHelpMessage("");
			
			setCardScrolling(false);
			setCardHeight(350);
			setCardWidth(620);
			
			OperationID = "main";
		}									
		
		gsGenericDataSource TTablePadF;
		
		ArrayList<ContentValues> TRANSLATION_VALUES = null;
		ArrayList<ContentValues> TRANSLATION_VALUES_PAD = null;
		
		@Override
		public void CreateDataConnection() {
		}
			
		@Override
		public void CreateToolBar() {			
		}
		
		@Override
		public void CreateFilterBar() {
		}
		
		@Override
		public void CreateFooterBar() {
		}
	    
	    @Override
	    public void CreateFields() {
	    	
	    	// Must run before PadFToTable, which inserts through TTablePadF and needs TMP_PADF to
	    	// exist.
	    	CreateCustomTable();
	    	
	    	PadFToTable();
	    	
	    	EditorAdd("main",pEnum.EditorKindEnum.TabComponent,"Ed_TabComponent",null,20,80,-1,-1, "",null, null,0);
	    	
	    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
	    	
	    	// Only Edit and Insert cards get a tab colour; other card kinds keep the default.
	    	if (this.getCardKind() == pEnum.CardKind.Edit)
		    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
	    	if (this.getCardKind() == pEnum.CardKind.Insert)
		    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
	    		    	
	    	EditorAdd("main",pEnum.EditorKindEnum.TabPage,"Ed_Tab1",GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20,80,300,300,cCommon.getLanguageString(R.string.Datos_Basicos),null, null,0);
	    			
	    			EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,80,100,65,cCommon.getLanguageString(R.string.Codigo),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
			    	
			    	EditorAdd("main",pEnum.EditorKindEnum.Switch,"Ed_Visible",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),220,80,130,65,cCommon.getLanguageString(R.string.Visible),GetDataSourceFindById("main").FieldCollectionFindByName("Visible"),"DM_FAMILIAVISIBLE",0);
				    				    					
					EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Imagen",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),420,120,155,150,cCommon.getLanguageString(R.string.Imagen),GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"),"DM_IMAGEN",0);
					
			    	EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Image_First",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,140,65,55,"",null,"DM_NOMBRE_60",0);
			    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
			    	if (pBasics.IsFullSize())
				    	EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,140,350,65,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
			    	else
			    		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,140,-1,65,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
			    	
			    	// With exactly two languages the second name is typed inline here. With more
			    	// than two, the translation dialog is used instead (see below).
			    	if (cTranslations.GetCount() == 2){
			    		// Ed_Nombre_Second has no bound field. Its text is written only by the
			    		// after-post handler.
			    		EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Image_Second",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,141,65,55,"",null,"DM_NOMBRE_60",0);
			    		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);
				    	if (pBasics.IsFullSize())
					    	EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre_Second",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,141,350,65,cCommon.getLanguageString(R.string.Nombre),null,"DM_NOMBRE_60",0);
				    	else
				    		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre_Second",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,141,-1,65,cCommon.getLanguageString(R.string.Nombre),null,"DM_NOMBRE_60",0);
			    	}
			    	
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));		
										
					if (cTranslations.GetCount() > 2){
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {							
							@Override
							public void onClick(Object sender, gsEditor clickedEditor) {
								
								final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);
								cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
								cI_I.setCardKind(pEnum.CardKind.Unbound);
								cI_I.setCardParent(getWindowParent());
								cI_I.CLASE = "FAMI";
								// "FAMI" and the family code together identify the translations.
								// The same pair is used when they are loaded and saved.
								cI_I.CODIGO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
								cI_I.TEXTONATIVO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue(); 
								cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES;
								cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
									@Override
									public void Listener(boolean result) {
										// On cancel the list is taken back from the dialog's
										// TRANSLATION_VALUES, which this card set to its own list
										// before opening it.
										if (result)
											TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
										else
											TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
									}
								});
								
								cI_I.CreateLayout("main");																
							}
						});
					}			
			    	
			    EditorAdd("main",pEnum.EditorKindEnum.TabPage,"Ed_Tab2",GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20,80,300,300,cCommon.getLanguageString(R.string.Pad),null, null,0);
					
					EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Imagen_Pad",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),20,10,300,300,cCommon.getLanguageString(R.string.Imagen),GetDataSourceFindById("padf").FieldCollectionFindByName("Imagen"),"DM_IMAGEN",0);
					
			    	EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Language_Pad",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),20,170,65,55,"",null,"DM_NOMBRE_60",0);
			    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Language_Pad").setEditorReadOnly(true);										
					
					EditorAdd("main",pEnum.EditorKindEnum.Memo,"Ed_Info_Pad",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),21,170,-1,-2,cCommon.getLanguageString(R.string.Informacion),GetDataSourceFindById("padf").FieldCollectionFindByName("Info"),"DM_MEMO",false,0);
					
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);
					
					// The pad text uses the dialog from two languages upward, while the name uses
					// it only from three.
					if (cTranslations.GetCount() > 1){
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {							
							@Override
							public void onClick(Object sender, gsEditor clickedEditor) {
								
								final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);
								cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
								cI_I.setCardKind(pEnum.CardKind.Unbound);
								cI_I.setCardParent(getWindowParent());
								cI_I.ISPAD = true; 
								cI_I.CLASE = "FAMI";
								cI_I.CODIGO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
								cI_I.TEXTONATIVO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue();
								cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES_PAD;
								cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
									@Override
									public void Listener(boolean result) {
										if (result)
											TRANSLATION_VALUES_PAD = cI_I.RESULT_TRANSLATION_VALUES;
										else
											TRANSLATION_VALUES_PAD = cI_I.TRANSLATION_VALUES;
									}
								});
								
								cI_I.CreateLayout("main");
							}
						});
					}
	    					    
	    }

		protected gsGenericDataSource.OnAfterPost cFamilias_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() { 
			@Override
			public void onAfterPost(pCursor cursor,ContentValues Values,ContentValues keyValues) {
					
					// Runs after each post of the main row. All values are keyed by the posted
					// Codigo.
					pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, Values.getAsString("Codigo"));					
					
					cTranslations.SaveAllTranslations("FAMI", Values.getAsString("Codigo"), TRANSLATION_VALUES);
					cTranslations.SaveAllTranslationsPad("FAMI", Values.getAsString("Codigo"), TRANSLATION_VALUES_PAD);
					
					String CODIGO = Values.getAsString("Codigo");				
					// The pad row is written only when the code is non-empty.
					if(pBasics.isNotNullAndEmpty(CODIGO))
						TableToPadF(CODIGO);
					
					// This guard must match the one in CreateFields. Ed_Nombre_Second exists only
					// when there are exactly two languages. Position 0 is the language whose flag
					// is shown beside that field.
					if (cTranslations.GetCount() == 2){
						int languageCode = cTranslations.GetLanguageCodeAtPos(0);
						String text = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();						
						cTranslations.SetTranslationForClassCode("FAMI", Values.getAsString("Codigo"), languageCode, text);
					}
			} 
		};
		
		@Override
		public void ManuallyCreateComponents() {
			
			// The same field instance is passed to removeOnAfterPost in ManuallyDestroyComponents,
			// so that removal matches this registration.
			GetDataSourceFindById("main").addOnAfterPost(cFamilias_Card_OnAfterPost);		
			
		}
		
		@Override
		public void ManuallyDestroyComponents() {

			GetDataSourceFindById("main").removeOnAfterPost(cFamilias_Card_OnAfterPost);
			
		}
		
		@Override
		public void CreateActions() {
		}

		@Override
		public void ViewInitialized() {
			super.ViewInitialized();
			
			int count = cTranslations.GetCount();
						
			// Ed_Image_First is always created, but its flag is set only when at least one
			// language exists.
			if (count>=1)
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			if (count==2){
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
				
				// Only an Edit card has a current row to read Codigo from. An Insert card leaves
				// the second name empty.
				if (getCardKind() == pEnum.CardKind.Edit){
					int languageCode = cTranslations.GetLanguageCodeAtPos(0);
					String translation = cTranslations.GetTranslationForClassCode("FAMI", GetDataSourceFindById("main").GetCursor().getString("Codigo"), languageCode);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(translation);
				}
			}
			
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			
			// Other card kinds start with empty lists, so the dialogs and the post handler never
			// receive null.
			if (getCardKind() == pEnum.CardKind.Edit){
				TRANSLATION_VALUES = cTranslations.GetAllTranslations("FAMI", GetDataSourceFindById("main").GetCursor().getString("Codigo"));
				TRANSLATION_VALUES_PAD = cTranslations.GetAllTranslationsPad("FAMI", GetDataSourceFindById("main").GetCursor().getString("Codigo"));
			}
			else{
				TRANSLATION_VALUES = new ArrayList<ContentValues>();
				TRANSLATION_VALUES_PAD = new ArrayList<ContentValues>();
			}
			
			InitTabs();
		}
		
		protected void InitTabs(){
			// The SIODROIDONE license kind disables the Pad tab. Every other kind enables it.
			if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE)
				((gsAbstractEditTabComponent)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
			else
				((gsAbstractEditTabComponent)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
		}
		
		protected void CreateCustomTable(){		
			
			CreateCustomTablePadF();
			
		}		
		
		// Recreates the temporary table behind the "padf" data source
		protected void CreateCustomTablePadF(){
			
			try{
									
				// TTablePadF is the "padf" data source itself, so inserts through it are seen
				// after RefreshCursor.
				TTablePadF = GetDataSourceFindById("padf");
				
				TTablePadF.setQuery("DROP TABLE [TMP_PADF]");
				TTablePadF.ExecuteSQL();
				
				TTablePadF.setQuery("CREATE TABLE [TMP_PADF] (" + '\n' +					
								"  [Codigo] nvarchar(50)" + '\n' +
								", [Imagen] image" + '\n' +
								", [Info] text" + ");"
					);
				TTablePadF.ExecuteSQL();			
				
				// This query is left as the padf source's query, so its cursor reads the rows
				// copied in later.
				TTablePadF.setQuery("SELECT * FROM TMP_PADF");					
				
				
			}catch (Exception e){
				cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
			}
			
		}	
		
		protected void PadFToTable(){
			
			try{
			
				String Codigo = null;
				
				// A position of -1 means the main cursor has no current row, as on an Insert card.
				if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>-1){						
					Codigo = GetDataSourceFindById("main").GetCursor().getString("Codigo");				
				}						
				
				gsGenericDataSource TSQLSource = new gsGenericDataSource(null); 
				TSQLSource.setConnectionId("main");
				
				// Quotes are doubled so the code is safe inside the SQL literal
				TSQLSource.setQuery("select * from tm_FamiliasPad where Codigo = '" + (Codigo != null ? Codigo.replace("'", "''") : null) + "'"); 
				TSQLSource.ActivateDataConnection(false);
				
				pCursor TCursor =TSQLSource.GetCursor();
				
				// Copies every tm_FamiliasPad row for the code into TMP_PADF, one insert per
				// source row.
				TCursor.moveToFirst();
				while(!TCursor.getCursor().isAfterLast()){
					
					ContentValues values = new ContentValues();
					values.put("Codigo", TCursor.getString("Codigo"));
					values.put("Imagen", TCursor.getBlob("Imagen"));
					values.put("Info", TCursor.getString("Info"));

					TTablePadF.Insert("TMP_PADF", values);
						
					TCursor.moveToNext();
					
				}	
				
				// Re-reads TMP_PADF so padf sees the rows just inserted.
				GetDataSourceFindById("padf").RefreshCursor();
				
				// With no stored pad row, padf starts an insert so the Pad editors have a row to
				// write into. Otherwise the editors show the first row.
				if(TTablePadF.GetCursor().getCount() <=0) GetDataSourceFindById("padf").Action_Insert();
				else GetDataSourceFindById("padf").GetCursor().moveToFirst();
				
				TSQLSource.CloseDataConnection();
				TSQLSource.Destroy();
				
			}catch (Exception e){
				cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
			}
			
		}
		
		/**
		 * Replaces the stored pad row for the code with the current Pad editor values. This leaves
		 * one row per code. Returns false after showing the error if any step throws.
		 */
		protected boolean TableToPadF(String codigo){
			
			try{
						
				gsGenericDataSource TSQLSource = new gsGenericDataSource(null); 
				TSQLSource.setConnectionId("main");
				
				TSQLSource.setQuery("select * from tm_FamiliasPad where Codigo = '" + pBasics.Normalize(codigo) + "'"); 
				TSQLSource.ActivateDataConnection(false);
				
				// Deletes before inserting, so posting the card again does not add a duplicate
				// row.
				TSQLSource.Delete("tm_FamiliasPad", "Codigo=?", new String[]{pBasics.Normalize(codigo)});
				
				ContentValues values = new ContentValues();
				values.put("Codigo", codigo);
				// Values come from the editors, not from TMP_PADF.
				values.put("Imagen", (byte[])GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
				values.put("Info", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());
				
				TSQLSource.Insert("tm_FamiliasPad", values);
				
				TSQLSource.CloseDataConnection();
				TSQLSource.Destroy();
							
				return true;
			}catch (Exception e){
				cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
				return false;
			}
			
		}
		
	}
	
	
	public interface OnNuevoCodigoButtonClickHandler {
	    Boolean NuevoCodigo(Object sender, int pos, String code);
	}
}
