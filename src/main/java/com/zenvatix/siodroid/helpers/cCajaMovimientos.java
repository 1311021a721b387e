/*
 * Shows and edits the lines of one cash report (parte), selected by box code and parte number, as
 * a grid of active `td_LineasParte` rows, plus an inner card form for adding or changing a line.
 * Grid actions go through `ODAEL_MODULE`, which checks the user's permissions and opens a
 * `cCajaMovimientos_Ficha` card that shares the grid's data sources. The card's before-insert hook
 * numbers the new line, its before-post hook sends the movement to the server and waits for the
 * answer, and its after-post hook offers to print a receipt. Deleting a line first sends a delete
 * request to the server through `OBD`. The outer `COMM_LAST_STATUS` field is shared by these
 * server exchanges: each callback writes it and the waiting thread reads it after the wait.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.syncro.syCaja;
import com.zenvatix.siodroid.database.cDBCaja;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.io.IOException;
import java.util.Date;

/**
 * Grid page bound to `td_LineasParte`; `CajaParte` and `CodigoParte` must hold the parte before
 * fields and the query are built.
 */
public class cCajaMovimientos extends gsGenericData
{
	/**
	 * Holds what `InstantiatePage` gets back from `inflate`; `Close` empties and drops it.
	 */
	private LinearLayout TMP;
	
	/**
	 * Used as the default values of the key fields, as the query filter, and copied into every
	 * card this page opens.
	 */
	public String CajaParte;
	public int CodigoParte;
	
	// begin user management
    private String codigo_Usuario;
    private String nombre_Usuario;
    /**
     * Only stored here and handed on to cards; connection choice everywhere in this file reads
     * `cCore._TrainingUsuario` instead of this flag.
     */
    private boolean training_Usuario;
    private byte[] foto_Usuario;
    
	public String getCodigo_Usuario()
    {
        return codigo_Usuario;
    }

    public void setCodigo_Usuario(String codigo_Usuario)
    {
        this.codigo_Usuario = codigo_Usuario;
    }

    public String getNombre_Usuario()
    {
        return nombre_Usuario;
    }

    public void setNombre_Usuario(String nombre_Usuario)
    {
        this.nombre_Usuario = nombre_Usuario;
    }
    
    public boolean isTraining_Usuario()
    {
        return training_Usuario;
    }

    public void setTraining_Usuario(boolean training_Usuario)
    {
        this.training_Usuario = training_Usuario;
    }

    public byte[] getFoto_Usuario() {
        return foto_Usuario;
    }

    public void setFoto_Usuario(byte[] foto_Usuario) {
        this.foto_Usuario = foto_Usuario;
    }


    // end user management
	
	public cCajaMovimientos (Object ParentLayout, Context Context, cSiodroidActivity ParentActivity)
    { 
        // Instance field initializers run right after `super(null)`, so `ODAEL_MODULE` and `OBD`
        // already exist when the constructor body uses them.
        super(null);
        
        DataTable = "td_LineasParte"; 
        
        // These three columns together identify one line: box code, parte number and line number
        // within the parte.
        Claves.add("CodigoCaja");
        Claves.add("CodigoParte");
        Claves.add("Linea");
        
        this.context = Context;
        // Must run before anything that uses `viewRoot`, because this call is where `viewRoot` is
        // set.
        InstantiatePage((LinearLayout)ParentLayout, R.string.Movimientos_Parte_de_Caja);
        
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        
        ParentActivity.setHelpCaption(R.string.Ayuda___DailyCashMovements);
		ParentActivity.setHelpMessage(R.string.HELPDAILYCASHMOVEMENTS);
		ParentActivity.setSHelpCaption("Ayuda___DailyCashMovements");
		ParentActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DailyCashMovement));
		ActivityMenu = ParentActivity.ActivityMenu;
		ActivityForm = ParentActivity;
		
		// All grid actions (insert, edit, delete) are routed first to `ODAEL_MODULE`, whose return
		// value decides per action what happens next.
		setOnDataActionAlternative(ODAEL_MODULE);
        
        AddLayer(true, -1, false);
        
        PageLayout = pEnum.pageLayout.Manual;
    }
	
	public void InstantiatePage(LinearLayout parent, int caption)
    {
    	LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When a parent is passed, `inflate` attaches the page to it and returns the parent
        // itself, so `TMP` is the given layout and `Close` later empties that layout.
        TMP = (LinearLayout)li.inflate(R.layout.assistpage, parent);
        
        // The page body inside the inflated layout becomes the root for the components this page
        // creates.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
    }
	
	public void Close()
	{
		super.Close();
		// The null check and the reset to null let `Close` run more than once without touching a
		// released layout.
		if (TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}
	
	@Override
	public void CreateFields()
	{
		// create fields
		FieldAdd("main", "CodigoCaja", "DM_CODIGO_20", true, false, CajaParte);
		// Key defaults come from the page's parte, so new rows inherit the current box and parte.
		FieldAdd("main", "CodigoParte", "DM_NUMERIC_0DEC", true, false, CodigoParte);
		// `-1` is only a placeholder; the card's `OBI` replaces it with the next line number
		// before insert.
		FieldAdd("main", "Linea", "DM_NUMERIC_0DEC", true, false, -1);
		// Creation date defaults to the moment the fields are created; the card's `OBP` overwrites
		// it with the time of each post.
		FieldAdd("main", "FechaCreacion", "DM_DATETIME", true, false, pBasics.getFieldFromDate(new Date()));
		FieldAdd("main", "UsuarioCreacion", "DM_CODIGO_20", true, false, getCodigo_Usuario());
		// Unbound lookup field that shows the user name resolved from `UsuarioCreacion`;
		// `Unbound_Nombre_Cliente` does the same from `Analitica`.
		FieldAdd("main", "Unbound_Usuario_Creacion", "DM_NOMBREUSUARIOS", false, false, true, "UsuarioCreacion");
		// Default type `"P"` is the value the card treats as having no customer, so new lines
		// start with the customer fields disabled.
		FieldAdd("main", "Tipo", "DM_TIPO_LINEA_PARTE", true, false, "P");
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "ImporteTotal", "DM_MONEY", true, false, 0f);
		FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
		FieldAdd("main", "Analitica", "DM_CODIGO_20", false, false);
		FieldAdd("main", "MedioPago", "DM_MEDIOSPAGO_NOPROPINAS_NOVALES", false, false);
		FieldAdd("main", "Unbound_Nombre_Cliente", "DM_NOMBRECLIENTES", false, false, true, "Analitica");
		
		// create aditors for the layers
		// editors for LAYER main support the columns of the grid
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Lineas", null, 
				10, 95, -1, -1,
				cCommon.getLanguageString(R.string.Lineas_del_Parte), GetDataSourceFindById("main"), false, "", 0);
		// Each Edit below has `Gr_Lineas` as its parent, so each becomes one grid column bound to
		// the named field; the Usuario and Cliente columns show the unbound name fields, not the
		// codes.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 170, 40, 0,
			cCommon.getLanguageString(R.string.Caja), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoCaja"), "DM_CODIGO_20", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 170, 70, 0,
			cCommon.getLanguageString(R.string.Parte), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoParte"), "DM_NUMERIC_0DEC", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FechaCreacion", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 210, 120, 0,
			cCommon.getLanguageString(R.string.Fecha), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 210, 60, 0,
			cCommon.getLanguageString(R.string.Usuario), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Usuario_Creacion"), "DM_NOMBRE_60", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 210, 60, 0,
			cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_LINEA_PARTE", true, 0);		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cliente", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 210, 120, 0,
			cCommon.getLanguageString(R.string.Cliente), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Cliente"), "DM_NOMBRE_60", true, 0);		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 210, 200, 0,
			cCommon.getLanguageString(R.string.Descripcion), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
			50, 210, 100, 0,
			cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("main").FieldCollectionFindByName("ImporteTotal"), "DM_MONEY", true, 0);		
	}

	@Override
	public void CreateFilterBar() {
		
	}
	
	@Override
	public void CreateFooterBar() {
	
	}
	
	@Override
	public void CreateDataConnection()
	{
		// Same query on both branches; only the connection id differs, so training users read and
		// write a separate database.
		if (!cCore._TrainingUsuario)
		{
			// Open the connection - main connection
			QueryAdd("main", "SELECT * FROM td_LineasParte where CodigoCaja = '" + CajaParte + "' and CodigoParte = " + CodigoParte + " and Estado = 'A' order by FechaCreacion asc", "main");
		}
		else
		{
			// Open the connection - training connection
			QueryAdd("main", "SELECT * FROM td_LineasParte where CodigoCaja = '" + CajaParte + "' and CodigoParte = " + CodigoParte + " and Estado = 'A' order by FechaCreacion asc", "training");
		}
	}

	@Override
	public void CreateActions() {
		CreateDefaultActions ("main", "main");
	}

	@Override
	public void CreateToolBar() {
		CreateDefaultToolBar("main","main", "main", 0, "main");
	}

	
	protected void ImprimirRecibo()
    {
		// A cursor position of -1 means no row is current; without this guard `getRecord` would
		// read from an unpositioned cursor.
		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0)
		{
			// Get the current row
			final ContentValues ROW = pBasics.getRecord(GetDataSourceFindById("main").GetCursor().getCursor());
			
			// A receipt is offered only for collection lines (`"I"`) that carry a customer in
			// `Analitica`; other rows do nothing.
			if (pBasics.isEquals(ROW.getAsString("Tipo"),"I") && pBasics.isNotNullAndEmpty(ROW.getAsString("Analitica")))
	        {
	            // The question dialog answers through the callback, so printing happens later and
	            // only when the user chooses OK.
	            final pQuestion MQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_imprimir_un_recibo_del_cobro_), context);
	            MQ.setOnDialogResult(new pQuestion.OnDialogResult() {

	                public void onResult(Object Sender, pQuestion.DialogResult MResult) {
	                    if (MResult == pQuestion.DialogResult.OK)
	                    {
	                    	try
                            {
                                // A print failure is logged and shown to the user.
                                cParte.PrintRecibo(ROW);
                            } catch (IOException e) {
                                e.printStackTrace();
                                cCore.ShowMessage(pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace(), cCore.context);
                            }
	                    }
	                }
	            });
	            MQ.Run();
	        }
		}
    }
	
	@Override
    public void ViewInitialized() {
        // Initializing the `fastmov` view opens the new-line card at once, set up the same way as
        // the `Insert` action.
        if (ActualView == GetDataViewFindById("fastmov")){
            cCajaMovimientos_Ficha FORM = new cCajaMovimientos_Ficha(getWindowParent(), context);
            FORM.setCardCaption(cCommon.getLanguageString(R.string.Nueva_Linea_del_Parte_de_Caja));
            FORM.setCardKind(pEnum.CardKind.Insert);
            FORM.setCardParent(getWindowParent());
            // Sharing the data sources makes the card's editors and hooks act on this grid's
            // `main` rows.
            FORM.setDataSources(getDataSources());

            FORM.setCodigo_Usuario(getCodigo_Usuario());
            FORM.setNombre_Usuario(getNombre_Usuario());
            FORM.setFoto_Usuario(getFoto_Usuario());
            FORM.setTraining_Usuario(isTraining_Usuario());

            FORM.CajaParte = CajaParte;
            FORM.CodigoParte = CodigoParte;

            FORM.CreateLayout("main");
        }
    }
	
	@Override
	public void ManuallyCreateComponents()
	{
		// Adds the same `OBD` instance that `ManuallyDestroyComponents` removes; the two calls
		// must stay paired.
		GetDataSourceFindById("main").addOnBeforeDelete(OBD);
	}
	
	@Override
	public void ManuallyDestroyComponents()
	{
		GetDataSourceFindById("main").removeOnBeforeDelete(OBD);
	}
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction DataAction)
        {
            // Insert and Edit are handled entirely here and return true; Delete returns false only
            // when the user is allowed; any other action returns false.
            switch (DataAction.getAction())
            {
                case Insert:
                    // Without `UP_NUEVOMOVIMIENTO` only a message is shown and no card opens.
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_NUEVOMOVIMIENTO))
                    {
                        cCajaMovimientos_Ficha FORM = new cCajaMovimientos_Ficha(getWindowParent(), context);
                        FORM.setCardCaption(cCommon.getLanguageString(R.string.Nueva_Linea_del_Parte_de_Caja));
                        FORM.setCardKind(pEnum.CardKind.Insert);
                        FORM.setCardParent(getWindowParent());
                        // The card works on the shared data sources, so the row it inserts is the
                        // grid's new row.
                        FORM.setDataSources(getDataSources());

                        FORM.setCodigo_Usuario(getCodigo_Usuario());
                        FORM.setNombre_Usuario(getNombre_Usuario());
                        FORM.setFoto_Usuario(getFoto_Usuario());
                        FORM.setTraining_Usuario(isTraining_Usuario());

                        FORM.CajaParte = CajaParte;
                        FORM.CodigoParte = CodigoParte;

                        FORM.CreateLayout("main");
                    }
                    else
                    {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_crear_nuevos_movimientos_));
                    }

                    return true;

                case Edit:
                    // Editing checks `UP_EDITARMOVIMIENTO`, the same permission the Delete branch
                    // checks.
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_EDITARMOVIMIENTO))
                    {
                        cCajaMovimientos_Ficha FORM = new cCajaMovimientos_Ficha(getWindowParent(), context);
                        FORM.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Linea_del_Parte_de_Caja));
                        FORM.setCardKind(pEnum.CardKind.Edit);
                        FORM.setCardParent(getWindowParent());
                        FORM.setDataSources(getDataSources());

                        FORM.setCodigo_Usuario(getCodigo_Usuario());
                        FORM.setNombre_Usuario(getNombre_Usuario());
                        FORM.setFoto_Usuario(getFoto_Usuario());
                        FORM.setTraining_Usuario(isTraining_Usuario());
                        FORM.CajaParte = CajaParte;
                        FORM.CodigoParte = CodigoParte;

                        FORM.CreateLayout("main");
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_modificar_movimientos_));
                    }
                    return true;
                case Delete:
                    // With permission it returns false so the delete continues to the data source,
                    // where `OBD` runs; without it the message is shown and true is returned.
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_EDITARMOVIMIENTO))
                        return false;
                    else
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_eliminar_movimientos_));
                    return true;

                // Other actions are not intercepted.
                default:
                    return false;
            }
        }
    };

    boolean COMM_COMPLETED = false;
    /**
     * Written by the server callbacks of `OBD` here and of the card's `OBP` (the card is an inner
     * class, so it shares this field) and read after the wait.
     */
    boolean  COMM_LAST_STATUS = false;
    
	gsGenericDataSource.OnBeforeDelete OBD = new gsGenericDataSource.OnBeforeDelete()
    {
        @Override
        public Boolean onBeforeDelete(pCursor Sender, ContentValues CurrentRow)
        {
        	// A fresh lock per delete, so the callback wakes only this waiting call.
        	final Object lock = new Object();
			
    		// The server request identifies the line by the same three key columns plus the
    		// training flag.
    		final cDBCaja.cCommMovimientoData MSSID = new cDBCaja.cCommMovimientoData();
    		MSSID.TRAINING	 = cCore._TrainingUsuario;
    		MSSID.CAJA		 = CurrentRow.getAsString("CodigoCaja");
    		MSSID.PARTE		 = CurrentRow.getAsInteger("CodigoParte");
    		MSSID.LINEA		 = CurrentRow.getAsInteger("Linea");

    		final cDBCaja.cCommDeleteMovimiento MOVI = new cDBCaja.cCommDeleteMovimiento();
    		MOVI.SetOncCommCompleted(new cDBCaja.OncCommCompleted() {
				@Override
				public void onCompleted(syCaja.syResult result) {

					// Only `syOK` counts as success; every other result marks the delete as
					// failed.
					switch(result)
						{
						case syOK:
							COMM_LAST_STATUS = true;
							break;
						default:
							COMM_LAST_STATUS = false;
							break;
						}
					
					// Wakes the thread waiting below, which then reads `COMM_LAST_STATUS`.
					synchronized (lock) {
		    			lock.notifyAll();
					}			
				}
				
			});
			// Reset before sending, so if no answer arrives within the wait the status stays false
			// and the delete is refused.
			COMM_LAST_STATUS = false;
			MOVI.execute(MSSID);

          	// wait for the server answer, at most 10 seconds
          	synchronized(lock)
			{
				try {
					lock.wait (10000);
				}
				catch (Exception E)
				{
					// nothing
				}
			}
          	
          	// The user always gets a toast, an error or a confirmation, matching the returned
          	// status.
          	if (!COMM_LAST_STATUS)
			{
				gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.error_envio_movimiento_server));
			}
			else
			{
				gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.envio_correcto_movimiento_server));
			}
          	
			// The before-delete answer is the server result: true after `syOK`, false on any other
			// result or on timeout.
			return COMM_LAST_STATUS;
        }
    };

	/**
	 * Card for inserting or editing one line; being a non-static inner class, it reaches the outer
	 * `COMM_LAST_STATUS` and `ImprimirRecibo`.
	 */
	public class cCajaMovimientos_Ficha extends gsGenericData
	{
		/**
		 * Assigned by whoever opens the card; `OBI` uses them to find the last line number of the
		 * parte.
		 */
		public String CajaParte;
		public int CodigoParte;

        // begin user management
        private String codigo_Usuario;
        private String nombre_Usuario;
        private boolean training_Usuario;
        private byte[] foto_Usuario;

        public String getCodigo_Usuario()
        {
            return codigo_Usuario;
        }

        public void setCodigo_Usuario(String codigo_Usuario)
        {
            this.codigo_Usuario = codigo_Usuario;
        }

        public String getNombre_Usuario()
        {
            return nombre_Usuario;
        }

        public void setNombre_Usuario(String nombre_Usuario)
        {
            this.nombre_Usuario = nombre_Usuario;
        }

        public boolean isTraining_Usuario()
        {
            return training_Usuario;
        }

        public void setTraining_Usuario(boolean training_Usuario)
        {
            this.training_Usuario = training_Usuario;
        }

        public byte[] getFoto_Usuario() {
            return foto_Usuario;
        }

        public void setFoto_Usuario(byte[] foto_Usuario) {
            this.foto_Usuario = foto_Usuario;
        }

        // end user management
		
		public cCajaMovimientos_Ficha (Object ParentLayout, Context Context)
        { 
            super(null);
            
            DataTable = "td_LineasParte"; 
            
            Claves.add("CodigoCaja");
            Claves.add("CodigoParte");
            Claves.add("Linea");
            
            this.context = Context;
            // The card is placed in the window of the page that created it.
            setWindowParent(ParentLayout);
            
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            
            setHelpCaption("");
			setHelpMessage("");
			
    		// Fixed card size, as height and width passed to the framework.
    		setCardHeight(360);
            setCardWidth(620);
        }
		
		@Override
		public void CreateFields()
		{
			// editors
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 
				20, 70, 160, 65,
				cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_LINEA_PARTE", 0);
			// segun usuario en training o no obtenemos el combo
			if (!cCore._TrainingUsuario)
			{
				// parte reales
				EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 
					20, 140, 300, 65,
					cCommon.getLanguageString(R.string.Descripcion), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRESPARTES", 0);
			}
			else
			{
				// parte de training
				EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 
					20, 140, 300, 65,
					cCommon.getLanguageString(R.string.Descripcion), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRESPARTES_TRAINING", 0);
			}
			
			// Customer choice is stored in `Analitica`; the domain lists active customers only.
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Cliente", null, 
					20, 150, 300, 65,
					cCommon.getLanguageString(R.string.Cliente), GetDataSourceFindById("main").FieldCollectionFindByName("Analitica"), "DM_NOMBRECLIENTES_ACTIVOS", 0);
			// Debt editor has no bound field, so its value is only shown and never written to the
			// row.
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cliente_Deuda", null, 
					340, 150, 130, 65,
					cCommon.getLanguageString(R.string.Deuda), null, "DM_MONEY", true, 0);
					
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Medio", null, 
					20, 260, 160, 65,
					cCommon.getLanguageString(R.string.Medio_de_Pago), GetDataSourceFindById("main").FieldCollectionFindByName("MedioPago"), "DM_MEDIOSPAGO_NOPROPINAS_NOVALES", 0);
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", null, 
				20, 320, 160, 65,
				cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("main").FieldCollectionFindByName("ImporteTotal"), "DM_MONEY", 0);		
			
			// Makes the description editable.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setIsEditable(true);
			// Type changes enable or disable the customer fields; customer changes refresh the
			// debt shown.
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(OCVCL);
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").addOnCurrentValueChangedListener(OCVCL1);
		}
		
		gsEditor.OnCurrentValueChangedListener OCVCL = new gsEditor.OnCurrentValueChangedListener() {

			@Override
			public void OnCurrentValueChanged(Object Sender,
					Object CurrentValue) {				

				// Reads the editor's current value, so it reflects the user's choice before the
				// row is posted.
				String Valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
				
				// A payment (`"P"`) has no customer: both customer fields are disabled and
				// cleared, so no stale `Analitica` is posted.
				if (pBasics.isEquals(Valor, "P"))
				{
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(false);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").SetCurrentValue(null);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(false);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
				}

				// A collection (`"I"`) re-enables both fields without changing their values; any
				// other type leaves them as they are.
				if (pBasics.isEquals(Valor, "I"))
				{
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(true);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(true);
				}
			}
			
		};
		
		gsEditor.OnCurrentValueChangedListener OCVCL1 = new gsEditor.OnCurrentValueChangedListener() {

			@Override
			public void OnCurrentValueChanged(Object Sender,
					Object CurrentValue) {				

				// Empty or null value means no customer is chosen, which leads to the else branch
				// clearing the debt.
				String Valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").GetCurrentValue();
				
				if (pBasics.isNotNullAndEmpty(Valor))
				{
					// llamamos a la funcion de actualizar deuda
					cDBCaja.cCommGetSaldoClienteData SSC = new cDBCaja.cCommGetSaldoClienteData();
					// Asks the server for the customer balance on the training or real side,
					// according to the current user.
					SSC.TRAINING = cCore._TrainingUsuario;
					SSC.ANALITICA = Valor;
				
					final cDBCaja.cCommGetSaldoCliente SSIF = new cDBCaja.cCommGetSaldoCliente();
					// Answer arrives in this callback and is not waited for, so the debt field
					// updates after the user's selection.
					SSIF.SetOncCommCompleted(new cDBCaja.OncCommCompletedSaldo() {

						@Override
						public void onCompleted(syCaja.syResult SiOResult, Float SaldoCobrosPagos) {
							
							if (SiOResult==syCaja.syResult.syOK)
		                    {
								// `String.valueOf` of the Float gives e.g. `"25.5"` for a balance
								// of 25.5.
								GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(String.valueOf(SaldoCobrosPagos));
		                    }
		                    else
		                    {
		                    	// On failure the old debt is cleared so a previous customer's
		                    	// balance is not left showing.
		                    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
		                    	gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.ERROR_OBTENER_SALDO));
		                    }
							
						}
						
						
					});
					SSIF.execute(SSC);
				}
				else
				{
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
				}
				
			}
		};
		
		@Override
		public void CreateFilterBar() {}
		
		@Override
		public void CreateFooterBar() {}
		
		/**
		 * No query of its own; the card edits rows of the data sources handed to it by the grid
		 * page.
		 */
		@Override
		public void CreateDataConnection() { }
		
		@Override
		public void CreateActions() { }
		
		@Override
		public void CreateToolBar() {}
		
		@Override
        public void ViewInitialized()
		{
			// Applies the same enable/clear rules as `OCVCL` to the values the card opens with.
			String Valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
			
			if (pBasics.isEquals(Valor, "P"))
			{
				((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(false);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").SetCurrentValue(null);
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(false);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
			}

			if (pBasics.isEquals(Valor, "I"))
			{
				((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(true);
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(true);
			}
			
			String Value = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").GetCurrentValue();
			
			if (pBasics.isNotNullAndEmpty(Value))
            {
            	// The initial debt is computed locally by `Comp_Any_ToTable`, while later customer
            	// changes ask the server through `OCVCL1`.
            	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(Comp_Any_ToTable(Value));
            }
            else
            {
            	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
            }
            
		}
		
		@Override
		public void ManuallyCreateComponents()
		{
			// The three hooks are added here and removed in `ManuallyDestroyComponents`; the pairs
			// must match or the shared data source keeps calling a closed card.
			GetDataSourceFindById("main").addOnBeforeInsert(OBI);	
			GetDataSourceFindById("main").addOnBeforePost(OBP);	
			GetDataSourceFindById("main").addOnAfterPost(OAP);
		}
		
		gsGenericDataSource.OnBeforeInsert OBI = new gsGenericDataSource.OnBeforeInsert()
		{
			@Override
			public Boolean onBeforeInsert(pCursor Sender, ContentValues CurrentRow)
			{
				// obtenemos el ultimo numero de linea del partes
				int NumeroLinea = 0;
				// Temporary data source for one lookup, closed and destroyed before returning.
				gsGenericDataSource LINEAS = new gsGenericDataSource(null);

				if (!cCore._TrainingUsuario)
				{
					LINEAS.setConnectionId("main");
				}
				else
				{
					LINEAS.setConnectionId("training");
				}
				
				LINEAS.setQuery("SELECT max(Linea) \"Linea\" FROM td_LineasParte where CodigoCaja = '" + CajaParte + "' and CodigoParte = " + CodigoParte);
				LINEAS.ActivateDataConnection(false);
				LINEAS.GetCursor();
				// If no row comes back, `NumeroLinea` stays 0.
				if (LINEAS.GetCursor().getCount()>0)
				{
					LINEAS.GetCursor().moveToFirst();
					NumeroLinea = LINEAS.GetCursor().getInt("Linea") + 1;
				}
				
				// Replaces the `-1` placeholder set as the field default.
				CurrentRow.put("Linea", NumeroLinea);
				
				LINEAS.CloseDataConnection();
				LINEAS.Destroy();
				
				// Always allows the insert.
				return true;
			}
		};
		
		gsGenericDataSource.OnBeforePost OBP = new gsGenericDataSource.OnBeforePost()
        {
            @Override
            public Boolean onBeforePost(pCursor Sender, ContentValues CurrentRow, ContentValues PreviousRow)
            {
            	// Creation date is restamped on every post, edits included, so it records the last
            	// save.
            	if (CurrentRow!=null)
				{
					CurrentRow.put("FechaCreacion", pBasics.getFieldFromDate(new Date()));
				}
				
				final Object lock = new Object();
				
				// Amount is read from the editor text, not from the row, so it is validated as the
				// user typed it.
				String Importe = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").GetCurrentValue();
				
				if (pBasics.isNotNullAndEmpty(Importe))
				{
					try
					{
						// Zero is rejected with the "no value" message, the same as an empty
						// amount.
						if (Float.parseFloat(Importe)!=0)
						{
							// Previous values are copied first and current values over them, so
							// current ones win on shared keys while keys only in the previous row
							// are kept.
							final ContentValues MOVIMIENTO = new ContentValues();
							if (PreviousRow!=null)
							{
								MOVIMIENTO.putAll(PreviousRow);
							}
							if (CurrentRow!=null)
							{
								MOVIMIENTO.putAll(CurrentRow);
							}
							
				    		final cDBCaja.cCommMovimientoData MSSID = new cDBCaja.cCommMovimientoData();
				    		MSSID.TRAINING	 = cCore._TrainingUsuario;
				    		// Line number here is the one `OBI` placed in the row when inserting.
				    		MSSID.CAJA		 = CurrentRow.getAsString("CodigoCaja");
				    		MSSID.PARTE		 = CurrentRow.getAsInteger("CodigoParte");
				    		MSSID.LINEA		 = CurrentRow.getAsInteger("Linea");
				    		MSSID.MOVIMIENTO = MOVIMIENTO;
				    		
				    		final cDBCaja.cCommSetMovimiento MOVI = new cDBCaja.cCommSetMovimiento();
				    		MOVI.SetOncCommCompleted(new cDBCaja.OncCommCompleted() {
								@Override
								public void onCompleted(syCaja.syResult result) {

									switch(result)
										{
										case syOK:
											COMM_LAST_STATUS = true;
											break;
										default:
											COMM_LAST_STATUS = false;
											break;
										}
									
									synchronized (lock) {
						    			lock.notifyAll();
									}			
								}
								
							});
							// Reset before sending, so a timeout without a callback leaves false
							// and the post is refused.
							COMM_LAST_STATUS = false;
							MOVI.execute(MSSID);

				          	// wait for the server answer, at most 10 seconds
				          	synchronized(lock)
							{
								// An exception thrown by the wait lands in the outer catch below.
								lock.wait (10000);
							}
				          	
				          	// Toasts are shown only for the `siodroid` and `sioges` connection
				          	// kinds; other kinds still return the status silently.
				          	switch(cCore.ConnectionKind)
    						{
    							case siodroid:
    							case sioges:
    								if (!COMM_LAST_STATUS)
    								{
    									gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.error_envio_movimiento_server));
    								}
    								else
    								{
    									gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.envio_correcto_movimiento_server));
    								}
    								
    								break;
    							default:
    								break;
    						}
				          	
							// Post proceeds only if the server answered `syOK` in time.
							return COMM_LAST_STATUS;
							
						}
						else
						{
							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_introducido_ningun_valor_));
							return false;
						}
					}
					catch (Exception E)
					{
						// Reached by a non-numeric amount such as `"abc"` (`parseFloat` throws)
						// and by any other exception in the block; the post is refused.
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
						return false;
					}
				}
				else
				{
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_ha_introducido_ningun_valor_));
					return false;
				}
            }
        };

        gsGenericDataSource.OnAfterPost OAP = new gsGenericDataSource.OnAfterPost()
		{
			@Override
			public void onAfterPost(pCursor Sender, ContentValues CurrentRow, ContentValues PreviousRow)
			{
            	// Runs once the row is saved, so the receipt is printed from the saved values.
            	ImprimirRecibo(CurrentRow);
			}
		};

		protected void ImprimirRecibo(ContentValues ROW)
        {   	
        	// Collection lines (`"I"`) offer a collection receipt; every other type falls to the
        	// payment receipt below.
        	if (pBasics.isEquals(ROW.getAsString("Tipo"),"I"))
            {
                final pQuestion MQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_imprimir_un_recibo_del_cobro_), context);
                MQ.setOnDialogResult(new pQuestion.OnDialogResult() {

                    public void onResult(Object Sender, pQuestion.DialogResult MResult)
                    {
                        if (MResult == pQuestion.DialogResult.OK)
                        {
                        	try
                            {
                                // A print failure is only written to the stack trace; the user
                                // gets no message.
                                cParte.PrintRecibo(ROW);
                            } 
                        	catch (IOException e) 
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                MQ.Run();
            }
            else
            {
            	// Any type other than `"I"`, not only `"P"`, reaches this branch.
            	final pQuestion MQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Desea_imprimir_un_recibo_del_pago), context);
            	MQ.setOnDialogResult(new pQuestion.OnDialogResult() {

                    public void onResult(Object Sender, pQuestion.DialogResult MResult)
                    {
                        if (MResult == pQuestion.DialogResult.OK)
                        {
                        	try
                            {
                                cParte.PrintReciboPago(ROW);
                            } 
                        	catch (IOException e) 
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                MQ.Run();
            }
        }
		
		@Override
		public void ManuallyDestroyComponents()
		{
			GetDataSourceFindById("main").removeOnBeforeInsert(OBI);	
			GetDataSourceFindById("main").removeOnBeforePost(OBP);
			GetDataSourceFindById("main").removeOnAfterPost(OAP);
		}
		
		// Balance of the customer: payments of kind "A" minus the cash movements booked to it
		protected String Comp_Any_ToTable(String Value)
        {
            // Running balance; payments add to it and parte lines subtract from it, and its final
            // value is returned as text.
            Float Saldo = 0f;
            
            try {
            	// Both queries use the training or real connection according to the current user.
            	String Connection = "";
	                if (!cCore._TrainingUsuario)
					{
						Connection = "main";
					}
					else
					{
						Connection = "training";
					}
            	
            // One row per payment method, with the summed amount of active collections on active
            // tickets of this customer.
            final String SQL_SELECT = "select CA.Cliente \"CLIENTE\", CO.MedioPago \"MEDIOPAGO\", sum(CO.Importe) \"IMPORTE\" from td_CobrosTicket CO, td_CabecerasTicket CA where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and CO.Estado = 'A' and CA.Cliente = '" + pBasics.Normalize(Value) + "' group by CA.Cliente, CO.MedioPago";
            gsGenericDataSource DS = new gsGenericDataSource(null);
            DS.setConnectionId(Connection);
            DS.setQuery(SQL_SELECT);
            DS.ActivateDataConnection(false);
            DS.GetCursor();
            DS.GetCursor().moveToFirst();
            while (!DS.GetCursor().getCursor().isAfterLast())
            {
                // Only methods whose record has `Tipo` `"A"` add to the balance; methods with no
                // record found are skipped.
                ContentValues ROW = cTicket.GetMedioPagoByCodigo(DS.GetCursor().getString("MEDIOPAGO"));
                
                if (ROW!=null)
                {
                    if (pBasics.isEquals(ROW.getAsString("Tipo"),"A"))
                    {
                        Saldo = Saldo + DS.GetCursor().getFloat("IMPORTE");
                    }
                }
                DS.GetCursor().moveToNext();
            }
                
            DS.CloseDataConnection();
            DS.Destroy();
                
            // Every parte line in state 'A' with this customer is subtracted, whatever its Tipo.
            final String SQL_SELECT2 = "select Analitica \"ANALITICA\", sum(ImporteTotal) \"IMPORTE\" from td_LineasParte where Analitica = '" + pBasics.Normalize(Value) + "' and Estado = 'A' group by Analitica";
            // Second lookup sums the customer's active parte lines in one group.
            gsGenericDataSource DS1 = new gsGenericDataSource(null);
            DS1.setConnectionId(Connection);
            DS1.setQuery(SQL_SELECT2);
            DS1.ActivateDataConnection(false);
            DS1.GetCursor().moveToFirst();
            while (!DS1.GetCursor().getCursor().isAfterLast())
            {
            	// Skips a group whose customer code comes back empty.
            	if (pBasics.isNotNullAndEmpty(DS1.GetCursor().getString("ANALITICA")))
                {
                    Saldo = Saldo - DS1.GetCursor().getFloat("IMPORTE");
                }
                
            	DS1.GetCursor().moveToNext();
            }
                
            DS1.CloseDataConnection();
            DS1.Destroy();
            
		}
		catch (Exception E) {
				// On error the message is shown and the balance computed so far is still returned.
				cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);
		}
		
		// E.g. `"A"`-type payments of 150 and parte lines of 40 give `"110.0"`; with no rows at
		// all the result is `"0.0"`.
		return String.valueOf(Saldo);
		
		}

	}
}
