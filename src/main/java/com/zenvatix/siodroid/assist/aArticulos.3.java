package com.zenvatix.siodroid.assist;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Data window for families and articles, each with a main view and a grid view, plus toolbar
 * actions to duplicate an article and manage its differentiations.
 */
public class aArticulos extends gsGenericData {
	
	/**
	 * Receives the result when the card opened by ViewInitialized closes, in both the create and
	 * the modify flow. It may be left null.
	 */
	public IArticuloCreated ArticuloCreatedListener;
	
	/**
	 * When true, ViewInitialized opens an Insert card for a new article as soon as the view is
	 * ready.
	 */
	public boolean AUTOCREATEARTICULO;
	/**
	 * When true, ViewInitialized opens an Edit card on the article whose Codigo equals
	 * AUTOCREATECODFAMILIA.
	 */
	public boolean AUTOMODIFYARTICULO;
	/**
	 * Passed to the Insert card on creation. The modify flow also matches this value against
	 * tm_Articulos.Codigo.
	 */
	public String AUTOCREATECODFAMILIA;
	
	@Override
	public void CreateActions(){
        CreateDefaultActions("mainfamilias","main");
        CreateDefaultActions("mainarticulos","articulos");
        CreateDefaultActions("gridfamilias","main");
        CreateDefaultActions("gridarticulos","articulos");
        
        ActionAdd("main",0,"ButtonGrid","ButtonGrid",pEnum.ToolBarAction.ChangeView,"grid");
        ActionAdd("grid",0,"ButtonGridView","ButtonGridView",pEnum.ToolBarAction.ChangeView,"main");
        
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"CommonActionBarWhiteIcons",""))
        {
			ActionAdd("main",3,"OrdenaF",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1");
			ActionAdd("mainarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar");
			ActionAdd("gridarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar");
        }
        else
        {
			ActionAdd("main",3,"OrdenaF",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1_black");
			ActionAdd("mainarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar_black");
			ActionAdd("gridarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar_black");	
        }
        
        // The Differentiations action is always added and then disabled unless the CLNT setting
        // DIFERENCIACIONESSINO is exactly "S". Any other value disables it.
        String Diferenciaciones = gsConfigData.GetConfig("CLNT","DIFERENCIACIONESSINO");

        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"CommonActionBarWhiteIcons",""))
        {
        	ActionAdd("mainarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones");
        	ActionAdd("gridarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones");
        	ActionAdd("mainarticulos",5,"OrdenaA",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1");
        }
        else
        {
        	ActionAdd("mainarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones_black");
        	ActionAdd("gridarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones_black");
        	ActionAdd("mainarticulos",5,"OrdenaA",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1_black");
        }
        
        if (!pBasics.isEquals(Diferenciaciones, "S")){
        	GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        	GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }
        
	    // These Insert actions come from CreateDefaultActions above, so the captions can only be
	    // changed after those calls.
	    GetDataActionFindById("mainfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
	   	GetDataActionFindById("gridfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
	   	GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
	   	GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));	   	
	}
	
	@Override
	public void CreateFilterBar() {
	}
	
	@Override
	public void CreateToolBar() {
        // The toolbar items are disabled separately from the actions in CreateActions, so the same
        // setting is read again here.
        String Diferenciaciones = gsConfigData.GetConfig("CLNT","DIFERENCIACIONESSINO");
		
		CreateDefaultToolBar("mainfamilias", "main", "mainfamilias", 0,"main");
        CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 1,"main");
        CreateDefaultToolBar("gridfamilias", "main", "gridfamilias", 0,"grid");
        CreateDefaultToolBar("gridarticulos", "articulos", "gridarticulos", 1,"grid");      
        // OrdenaF was registered under "main", not "mainfamilias", so it is looked up there.
        ToolBarActionAdd("mainfamilias", GetDataActionFindById("main").ActionCollectionFindByName("OrdenaF"));      
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("OrdenaA"));    
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones"));
        
        if (!pBasics.isEquals(Diferenciaciones, "S")){
        	GetDataToolBarFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        	GetDataToolBarFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }

	}
	
	@Override
	public void CreateFooterBar() {
	}

	/**
	 * Both flags are checked independently. If both are true, an Insert card and an Edit card are
	 * opened one after the other.
	 */
	@Override
	public void ViewInitialized() {
		
		//Crear articulo automaticamente si se pide
		if(AUTOCREATEARTICULO){
			final aArticulos_Card eDlg= new aArticulos_Card(getWindowParent(),context);
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
			eDlg.AUTOCREATECODFAMILIA = AUTOCREATECODFAMILIA;
			eDlg.setCardKind(pEnum.CardKind.Insert);
			eDlg.setCardParent(getWindowParent());
			eDlg.setDataSources(getDataSources());
			eDlg.setOnWindowCloseListener(new OnWindowCloseListener() {
				@Override
				public void Listener(boolean result) {
					//Devuelvo si ha ido bien o mal
					if (ArticuloCreatedListener!=null) ArticuloCreatedListener.Completed(result);
				}
			});			
			eDlg.CreateLayout("articulos");	
		}
		
		//Editar el articulo indicado si se pide
		if(AUTOMODIFYARTICULO){
			
			//Filtrar datasource por el codArticulo
			String Query = "SELECT * FROM tm_Articulos where Codigo = '"+ pBasics.Normalize(AUTOCREATECODFAMILIA) +"'";
			// The articles query is replaced and the cursor is moved to the first match, so the
			// Edit card opens on that row.
			GetDataSourceFindById("articulos").setQuery(Query);
			GetDataSourceFindById("articulos").RefreshCursor();
			GetDataSourceFindById("articulos").GetCursor().moveToFirst();
			
			
			final aArticulos_Card eDlg= new aArticulos_Card(getWindowParent(),context);
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
			eDlg.setCardKind(pEnum.CardKind.Edit);
			eDlg.setCardParent(getWindowParent());
			eDlg.setDataSources(getDataSources());
			eDlg.setOnWindowCloseListener(new OnWindowCloseListener() {
				@Override
				public void Listener(boolean result) {
					//Devuelvo si ha ido bien o mal
					if (ArticuloCreatedListener!=null) ArticuloCreatedListener.Completed(result);
				}
			});			
			eDlg.CreateLayout("articulos");
		}
	}
	
	/**
	 * A cursor position below 0 means no article is selected, so only an alert is shown.
	 */
	protected void ExecDiferenciaciones(){
		//Si no hay ningun articulo posicionado...
		if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition()<0)
		{
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_),"");
		}
		else
		{
			final aArticulosDiferenciaciones eDlg = new aArticulosDiferenciaciones(getWindowParent(),context);
			
			// Master is set from the selected row before the layout is built.
			eDlg.Master = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.Gestionar_Diferenciaciones));
			eDlg.setCardKind(pEnum.CardKind.Unbound);
			eDlg.setCardParent(getWindowParent());
			eDlg.CreateLayout("main");
		}			
	}
	
	/**
	 * Duplicar Producto
	 */
	protected void ExecDuplicar(){
		//Si no hay ningun articulo posicionado...
		if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition()<0)
		{
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_),"");
		}
		else
		{
			final aArticulos_NuevoCodigo eDlg= new aArticulos_NuevoCodigo(getWindowParent(),context);
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.DUPLICATE_PRODUCT));
			eDlg.setCardKind(pEnum.CardKind.Unbound);
			eDlg.setCardParent(getWindowParent());
			//asigno el manejador del boton registrar del cuadro de dialogo
			eDlg.setOnNuevoCodigoButtonClickHandler(cIF_C_NuevoCodigoButtonClick);
			eDlg.CreateLayout("main");
		}			
	}
	
	//Manejador del boton del cuadro de dialogo de nuevo codigo
	protected OnNuevoCodigoButtonClickHandler cIF_C_NuevoCodigoButtonClick;
	
	gsGenericDataSource.OnAfterInsert aArticulos_OnAfterInsert;

	/**
	 * Proceso de duplicar
	 * @param codOrigen
	 */
	public void DuplicarArticulo(String codOrigen,String nuevoCodigo,String PorDefecto,boolean Stock,boolean Packs, boolean Suplementos, boolean Modificadores){
		
		//Duplico el articulo
		gsGenericDataSource dsOrigen = new gsGenericDataSource(null);
		dsOrigen.setConnectionId("main");
		String Query = "SELECT * FROM tm_Articulos where Codigo = '"+pBasics.Normalize(codOrigen)+"'";
		dsOrigen.setQuery(Query);
		dsOrigen.ActivateDataConnection(false);
		
		gsGenericDataSource dsDestinoPad = new gsGenericDataSource(null);
		dsDestinoPad.setConnectionId("main");

		dsDestinoPad.ActivateDataConnection(false);
		
		//Primero el articulo
        dsOrigen.GetCursor().moveToFirst();
        pCursor cOrigen = dsOrigen.GetCursor();
		 ContentValues cv = new ContentValues();
     	 cv.put("Codigo",nuevoCodigo);
     	 cv.put("Nombre", PorDefecto);
     	 cv.put("Familia", cOrigen.getString("Familia"));
     	 // ContentValues keeps one value per key, so the later put of the origin's Imagen replaces
     	 // this null.
     	 cv.putNull("Imagen");
     	 // The barcode is not copied. The new article starts with an empty one.
     	 cv.put("CodBarras","");
     	 cv.put("Tipo", cOrigen.getString("Tipo"));
     	 cv.put("PrecioLibre", cOrigen.getString("PrecioLibre"));
     	 cv.put("Estado", cOrigen.getString("Estado"));
     	 if (cOrigen.isNull("PerteneceA")) cv.putNull("PerteneceA");
     	 else cv.put("PerteneceA", cOrigen.getString("PerteneceA"));
     	 
		 gsGenericDataSource dsOrden = new gsGenericDataSource(null);
		 dsOrden.setConnectionId("main");
		 // Puts the copy after every existing article. For example, a max Orden of 41 gives 42. If
		 // the value cannot be read, or no row comes back, Orden is 0.
		 Query = "SELECT max(Orden) FROM tm_Articulos";
		 dsOrden.setQuery(Query);
		 dsOrden.ActivateDataConnection(false);
		 if (dsOrden.GetCursor().getCount()>0){
			 dsOrden.GetCursor().moveToFirst();
			 try {
				 cv.put("Orden", dsOrden.GetCursor().getInt(0)+ 1);	
			 }
			 catch (Exception e)
			 {
			     cv.put("Orden", 0);
			 }
			 
		 }
		 else
		 {
			 cv.put("Orden", 0);
		 }
		 dsOrden.CloseDataConnection();
		 dsOrden.Destroy();
		 
		 
		 // The favourite mark is cleared and the units-sold counter starts at 0.
		 cv.put("Favorito","");
     	 cv.put("UVendidas", 0);
     	 cv.put("IVA", cOrigen.getString("IVA"));
     	 cv.put("IVA2", cOrigen.getString("IVA2"));
	     cv.putNull("HasChildren");
     	 cv.put("Balanza", cOrigen.getString("Balanza"));
     	 if (cOrigen.isNull("UnidadValor")) cv.put("UnidadValor", 0f);
     	 else cv.put("UnidadValor", cOrigen.getFloat("UnidadValor"));
     	 cv.put("UnidadCodigo", cOrigen.getString("UnidadCodigo"));
		 
 	     // The stock limits and the three stock flags are copied only when Stock is true.
 	     // Otherwise StMax and StMin are null and the flags are not set in the insert.
 	     if (Stock){
 	     	 if (!cOrigen.isNull("StMax")) cv.put("StMax", cOrigen.getFloat("StMax")); 
 	    	 else cv.putNull("StMax");
 	    	 if (!cOrigen.isNull("StMin")) cv.put("StMin", cOrigen.getFloat("StMin")); 
 	    	 else cv.putNull("StMin");
 	    	 cv.put("ControlaStock", cOrigen.getString("ControlaStock"));
 	    	 cv.put("Devolucion", cOrigen.getString("Devolucion"));
 	    	 cv.put("VenderSinStock", cOrigen.getString("VenderSinStock"));
 	     }
 	     else
 	     {
 	    	 cv.putNull("StMax");
 	    	 cv.putNull("StMin");
 	     }
     	 
     	 if (cOrigen.isNull("Color")) cv.putNull("Color");
     	 else cv.put("Color", cOrigen.getInt("Color"));
     	 cv.put("Imagen", cOrigen.getBlob("Imagen"));
     	 cv.put("Visible", cOrigen.getString("Visible"));
     	 cv.put("GrupoProd", cOrigen.getString("GrupoProd"));
     	 cv.put("OrderCocina", cOrigen.getString("OrderCocina"));
     	 cv.put("TipoPack", cOrigen.getString("TipoPack"));
     	
     	 dsDestinoPad.Insert("tm_Articulos", cv);

         // The hook receives the articles view cursor before it is refreshed, together with the
         // values just inserted.
         aArticulos_OnAfterInsert.onAfterInsert(GetDataSourceFindById("articulos").GetCursor(),cv);

 		 // The refresh makes the new article appear in the view.
 		 GetDataSourceFindById("articulos").RefreshCursor();

		 
		//Ahora los modificadores
        if (Modificadores){
        	cv.put("FuerzaModificadores", cOrigen.getString("FuerzaModificadores"));
        	
    		// Each child table uses its own source and destination data sources. Both are closed
    		// and destroyed once the loop ends.
    		gsGenericDataSource dsOrigenMod = new gsGenericDataSource(null);
    		dsOrigenMod.setConnectionId("main");
    		String QueryMod = "SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
    		dsOrigenMod.setQuery(QueryMod);
    		dsOrigenMod.ActivateDataConnection(false);
    		
    		gsGenericDataSource dsDestinoMod = new gsGenericDataSource(null);
    		dsDestinoMod.setConnectionId("main");
    		dsDestinoMod.ActivateDataConnection(false);
    		
    		dsOrigenMod.GetCursor().moveToFirst();
    		ContentValues cvMod;
    		// Rows are walked from moveToFirst until isAfterLast. If the origin has no rows, the
    		// body never runs and nothing is inserted.
    		while (!dsOrigenMod.GetCursor().getCursor().isAfterLast()) {
    	          cvMod = new ContentValues();
    	          // Only the article key changes. The modifier code is kept, so the copy links to
    	          // the same modifiers.
    	          cvMod.put("Codigo_Articulo",nuevoCodigo);
    	          cvMod.put("Codigo_Modificador", dsOrigenMod.GetCursor().getString("Codigo_Modificador"));
    	          dsDestinoMod.Insert("tm_ArticulosModificadores", cvMod);
    	          dsOrigenMod.GetCursor().getCursor().moveToNext();   	
    	        } 
        	
    		dsOrigenMod.CloseDataConnection();
    		dsOrigenMod.Destroy();
    		
    		dsDestinoMod.CloseDataConnection();
    		dsDestinoMod.Destroy();   		
        }
        
		 //Luego los suplementos
        if (Suplementos){
        	cv.put("GrupoProd",cOrigen.getString("GrupoProd"));
        	cv.put("FuerzaSuplementos", cOrigen.getString("FuerzaSuplementos"));
        	
    		gsGenericDataSource dsOrigenSup = new gsGenericDataSource(null);
    		dsOrigenSup.setConnectionId("main");
    		String QuerySup = "SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
    		dsOrigenSup.setQuery(QuerySup);
    		dsOrigenSup.ActivateDataConnection(false);
    		
    		gsGenericDataSource dsDestinoSup = new gsGenericDataSource(null);
    		dsDestinoSup.setConnectionId("main");
    		dsDestinoSup.ActivateDataConnection(false);
    		
    		dsOrigenSup.GetCursor().moveToFirst();
    		ContentValues cvSup;
    		while (!dsOrigenSup.GetCursor().getCursor().isAfterLast()) {
    	          cvSup = new ContentValues();
    	          // Only the article key changes. The supplement code is kept, so the copy links
    	          // to the same supplements.
    	          cvSup.put("Codigo_Articulo",nuevoCodigo);
    	          cvSup.put("Codigo_Suplemento", dsOrigenSup.GetCursor().getString("Codigo_Suplemento"));
    	          dsDestinoSup.Insert("tm_ArticulosSuplementos", cvSup);
    	          dsOrigenSup.GetCursor().getCursor().moveToNext();   	
    	        } 
        	
    		dsOrigenSup.CloseDataConnection();
    		dsOrigenSup.Destroy();
    		
    		dsDestinoSup.CloseDataConnection();
    		dsDestinoSup.Destroy();   		
        }
        
        //Las propiedades
		gsGenericDataSource dsOrigenProp = new gsGenericDataSource(null);
		dsOrigenProp.setConnectionId("main");
		String QueryProp = "SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
		dsOrigenProp.setQuery(QueryProp);
		dsOrigenProp.ActivateDataConnection(false);
		
		gsGenericDataSource dsDestinoProp = new gsGenericDataSource(null);
		dsDestinoProp.setConnectionId("main");
		dsDestinoProp.ActivateDataConnection(false);
		
		dsOrigenProp.GetCursor().moveToFirst();
		ContentValues cvProp;
		while (!dsOrigenProp.GetCursor().getCursor().isAfterLast()) {
	          cvProp = new ContentValues();
	          cvProp.put("Codigo_Articulo",nuevoCodigo);
	          cvProp.put("Codigo_Propiedad", dsOrigenProp.GetCursor().getString("Codigo_Propiedad"));
	          cvProp.put("Valor_Propiedad", dsOrigenProp.GetCursor().getString("Valor_Propiedad"));
	          dsDestinoProp.Insert("tm_ArticulosPropiedades", cvProp);
	          dsOrigenProp.GetCursor().getCursor().moveToNext();   	
	        } 
    	
		dsOrigenProp.CloseDataConnection();
		dsOrigenProp.Destroy();
		
		dsDestinoProp.CloseDataConnection();
		dsDestinoProp.Destroy();   		
		
		//Los packs
		if (Packs){
			
			gsGenericDataSource dsOrigenPack = new gsGenericDataSource(null);
			dsOrigenPack.setConnectionId("main");
			String QueryPack = "SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
			dsOrigenPack.setQuery(QueryPack);
			dsOrigenPack.ActivateDataConnection(false);
			
			gsGenericDataSource dsDestinoPack = new gsGenericDataSource(null);
			dsDestinoPack.setConnectionId("main");
			dsDestinoPack.ActivateDataConnection(false);
			
			dsOrigenPack.GetCursor().moveToFirst();
			ContentValues cvPack;
			while (!dsOrigenPack.GetCursor().getCursor().isAfterLast()) {
		          cvPack = new ContentValues();
		          cvPack.put("Codigo_Articulo",nuevoCodigo);
		          // Both the pack code and its group are kept for each copied row.
		          cvPack.put("Codigo_Pack", dsOrigenPack.GetCursor().getString("Codigo_Pack"));
		          cvPack.put("Grupo", dsOrigenPack.GetCursor().getString("Grupo"));
	          	  dsDestinoPack.Insert("tm_ArticulosPacks", cvPack);
		          dsOrigenPack.GetCursor().getCursor().moveToNext();   	
		        } 
	    	
			dsOrigenPack.CloseDataConnection();
			dsOrigenPack.Destroy();
			
			dsDestinoPack.CloseDataConnection();
			dsDestinoPack.Destroy();   		
		}

		//Y tambien el PAD
		gsGenericDataSource dsOrigenIcono = new gsGenericDataSource(null);
		dsOrigenIcono.setConnectionId("main");
		String QueryIcono = "SELECT * FROM tm_ArticulosPad where Codigo = '"+pBasics.Normalize(codOrigen)+"'";
		dsOrigenIcono.setQuery(QueryIcono);
		dsOrigenIcono.ActivateDataConnection(false);
		
		gsGenericDataSource dsDestinoIcono = new gsGenericDataSource(null);
		dsDestinoIcono.setConnectionId("main");
		dsDestinoIcono.ActivateDataConnection(false);
		
		dsOrigenIcono.GetCursor().moveToFirst();
		ContentValues cvIco;
		while (!dsOrigenIcono.GetCursor().getCursor().isAfterLast()) {
	          cvIco = new ContentValues();
	          cvIco.put("Codigo",nuevoCodigo);
	          cvIco.put("Imagen", dsOrigenIcono.GetCursor().getBlob("Imagen"));
	          cvIco.put("Info", dsOrigenIcono.GetCursor().getString("Info"));
          	  dsDestinoIcono.Insert("tm_ArticulosPad", cvIco);
	          dsOrigenIcono.GetCursor().getCursor().moveToNext();   	
	        } 
    	
		dsOrigenIcono.CloseDataConnection();
		dsOrigenIcono.Destroy();
		
		dsDestinoIcono.CloseDataConnection();
		dsDestinoIcono.Destroy();   		
	}
}
