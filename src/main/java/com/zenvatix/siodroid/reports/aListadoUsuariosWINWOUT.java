/*
 * Builds a report screen that pairs each user's clock-in and clock-out rows from tm_Presence into
 * one line per shift, with the time worked. The constructor inflates the page, sets the help texts
 * and registers ODAEL_MODULE as the action listener. CreateDataConnection registers a "winwout"
 * source over tm_Presence and a "main" source that CreateCustomTable points at a freshly recreated
 * TMP_WIWO table. ViewInitialized and the filter button both rebuild the "winwout" query from the
 * date range and user editors, refresh it, and call FillCustomTable, which turns the ordered
 * events into TMP_WIWO rows shown by the grid. Command_Generic prints those same rows for the
 * chosen range.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

/**
 * Grid-kind report page; its grid reads TMP_WIWO through the "main" data source, while the raw
 * presence events stay in "winwout".
 */
public class aListadoUsuariosWINWOUT extends gsGenericData {

		/**
		 * Set by InstantiatePage and emptied and released in Close.
		 */
		private android.widget.LinearLayout TMP;

	    /**
	     * Holds the "main" data source once CreateCustomTable has run; FillCustomTable uses it
	     * without looking it up again, so it needs CreateCustomTable to have run first.
	     */
	    gsGenericDataSource TTable;

		// on create
		public aListadoUsuariosWINWOUT(Object layout,Context context, cSiodroidActivity activity){
			super(null);

			// Must be set before InstantiatePage, which calls context.getSystemService to get the
			// inflater.
			this.context = context;

            Claves.add("Codigo");

			InstantiatePage((LinearLayout)layout, R.string.Entradas_Salidas_por_Usuario);

	        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

	        activity.setHelpCaption(R.string.Ayuda___Informe_WinWout);
	        activity.setHelpMessage(R.string.HELPWINWOUTEMPLEADOS);
	        activity.setSHelpCaption("Ayuda___Informe_WinWout");
	        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados));

	        if(pBasics.isPlus8Inch()){
	        	AddLayer(false, android.view.ViewGroup.LayoutParams.MATCH_PARENT, false);
		        PageLayout = pEnum.pageLayout.Manual;
	        }else{
	        	AddLayer(false, android.view.ViewGroup.LayoutParams.MATCH_PARENT, false);
		        PageLayout = pEnum.pageLayout.Manual;
	        }

			// Set the activity to which this Data belongs
			ActivityMenu = activity.ActivityMenu;
			// ActivityForm is cast to pInformesLauncher on the next line, so the activity passed
			// in must be one, or a ClassCastException follows.
			ActivityForm = activity;

			((pInformesLauncher)ActivityForm).print_showticketprinter = true;

	        // Instance field initializers run after super(null) returns and before the rest of
	        // this body, so ODAEL_MODULE is already built when it is registered here.
	        setOnDataActionAlternative(ODAEL_MODULE);
		}
        //////////////////////////////////////////////////////////
        // Form Decleration

		public void InstantiatePage(LinearLayout layout, int textcaption){
	    	LayoutInflater itmLayoutInflaterAttached = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// With a non-null root, LayoutInflater.inflate attaches the page to that root and
	    	// returns the root, so TMP is the layout passed in, not a new view.
	    	TMP = (LinearLayout)itmLayoutInflaterAttached.inflate(R.layout.assistpage,layout);
	    	viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
			((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(textcaption));
			((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
            // The card caption gets the same localized text as the caption view.
            setCardCaption(cCommon.getLanguageString(textcaption));
	    }

		@Override
		public void Close(){
			super.Close();
			// TMP is the host layout, so clearing it removes the inflated page; setting it to null
			// makes a second Close a no-op for this part.
			if (TMP != null){
				TMP.removeAllViews();
				TMP.removeAllViewsInLayout();
				TMP = null;
			}
		}

        /**
         * Left empty: this report builds no filter, footer or tool bar of its own; its filter
         * controls are the editors created in CreateFields.
         */
        @Override
        public void CreateFilterBar(){
        }

        @Override
        public void CreateFooterBar(){
        }

        @Override
        public void CreateToolBar(){
        }

        //////////////////////////////////////////////////////////
        // Data Decleration

        @Override
        public void CreateDataConnection(){

            Date dtNow = new Date();

			// The deprecated Date constructor takes the year minus 1900 and a zero-based month,
			// exactly what getYear and getMonth return, so this is midnight on the first of the
			// current month.
			Date dtDatIni = new Date(dtNow.getYear(), dtNow.getMonth(), 1, 0, 0, 0);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dtDatIni);
			// The calendar is on the first of the month only to ask for its length, for example 28
			// for February in a non-leap year, which gives the 28th at 23:59:59.
			Date dtDatFin = new Date(dtNow.getYear(), dtNow.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

            if (! cCore._TrainingUsuario) {
                // The user code is an empty literal, so this first query matches only rows with an
                // empty Codigo_Usuario; the real user filter is applied in ViewInitialized and by
                // the filter button.
                QueryAdd("winwout", "select * from tm_Presence where Codigo_Usuario = '' and Fecha_Evento >= '" + pBasics.getFieldFromDate(dtDatIni) + "' and Fecha_Evento <= '" + pBasics.getFieldFromDate(dtDatFin) + "' order by Fecha_Evento asc", "main");
            }else{
                QueryAdd("winwout", "select * from tm_Presence where Codigo_Usuario = '' and Fecha_Evento >= '" + pBasics.getFieldFromDate(dtDatIni) + "' and Fecha_Evento <= '" + pBasics.getFieldFromDate(dtDatFin) + "' order by Fecha_Evento asc", "training");
            }

            // Registered with an empty query; CreateCustomTable gives it its SQL, and it must
            // exist before that method looks it up.
            QueryAdd("main", "", "internal");

            CreateCustomTable();

            GetDataSourceFindById("main").ActivateDataConnection(false);

        }

        @Override
        public void CreateFields(){

            // These fields match the TMP_WIWO columns made in CreateCustomTable; the date and
            // duration columns are stored as text there.
            FieldAdd("main", "USUARIO","DM_CODIGO_20",false,false);
            FieldAdd("main", "FEC_IN","DM_DATETIME",false,false);
            FieldAdd("main", "FEC_OUT","DM_DATETIME",false,false);
            FieldAdd("main", "HOURS","DM_NOMBRE_60",false,false);
            // References USUARIO; FillCustomTable writes the resolved user name into a real column
            // of the same name.
            FieldAdd("main", "Unbound_Nombre_Usuario",
                    "DM_NOMBREUSUARIOS", false,true,true,"USUARIO");

            // Editors
            EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,
                    20, 10+15+46, 260, 66, "", null,
                    "DM_NOMBRE_20", 0);

	        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Cb_Usuario", null,
			        20, 10+15+46, 200, 66,cCommon.getLanguageString("Usuario"), null,
			        "DM_USUARIOS", 0);

            // The button is bound to "main"; its click action is attached at the end of this
            // method.
            EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro", null,
                    330, 10+15+46, 70, 66,cCommon.getLanguageString("Filtrar"),
                    GetDataSourceFindById("main"),false,"",0);

            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

            // Grid over "main"; the four Edit editors after it are its columns, each bound to one
            // field of that source.
            EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos",
                    null, 10, 135, -1, -1, cCommon.getLanguageString("EntradasSalidasEmpleados"),
                    GetDataSourceFindById("main"),true,"", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario",
                    GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170,200,cCommon.getLanguageString("Usuario"),
                    GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Usuario"),"DM_NOMBRE_60", 0);


            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FecIn",
                    GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,110,cCommon.getLanguageString("__WIn"),GetDataSourceFindById("main").FieldCollectionFindByName("FEC_IN"),"DM_DATETIME", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FecOut",
                    GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,110,cCommon.getLanguageString("__WOut"),GetDataSourceFindById("main").FieldCollectionFindByName("FEC_OUT"),"DM_DATETIME", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Duracion",
                    GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,110,cCommon.getLanguageString("__WDuration"),GetDataSourceFindById("main").FieldCollectionFindByName("HOURS"),"DM_NOMBRE_60", 0);

            // Attaches the action registered in CreateActions under the button's name;
            // ODAEL_MODULE recognizes it by that same code.
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

        }

	     // Process the print command
		public void Command_Generic(pEnum.PrintAction action){
	    	
	    	gsEditGrid grid = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
			
			// Describes the print layout over "main": one line per record, with the same four
			// values the grid shows.
			aListadoFramework.IntraListado inforep = new aListadoFramework.IntraListado();

		    inforep.mDataSource = GetDataSourceFindById("main"); 
			
		    inforep.mPrint2Lines = false;
		    
	    	inforep.AddPrintField("Unbound_Nombre_Usuario","Usuario",12,false,1);
	    	inforep.AddPrintField("FEC_IN","__WIn",15,true,1);
	    	inforep.AddPrintField("FEC_OUT","__WOut",15,true,1);
	    	inforep.AddPrintField("HOURS","__WDuration",-1,true,1);

            pDateRange dr = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

            // With AllDates set, null bounds are passed so the printed header carries no date
            // range.
            if (dr.AllDates)
        	    aListadoFramework.doPrintCommand(action,grid,(cSiodroidActivity)ActivityForm,
                    cCommon.getLanguageString(R.string.Entradas_Salidas_por_Usuario),aListadoFramework.getParsedDates(null,null),inforep);
            else
        	    aListadoFramework.doPrintCommand(action,grid,(cSiodroidActivity)ActivityForm,
                    cCommon.getLanguageString(R.string.Entradas_Salidas_por_Usuario),aListadoFramework.getParsedDates(dr.FromDate,dr.ToDate),inforep);

		}

		//////////////////////////////////////////////////////////
        // Actions Decleration

        @Override
        public void CreateActions(){

            // Filter Actions
            ActionAdd("main",0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro",
                    pEnum.ToolBarAction.Custom, "main");
        }

        // Define all method actions here
        public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
            @Override
            public Boolean OnDataActionExecute(gsAction PA) {

                // Only the Custom action with the filter button's code does anything; every
                // action, handled or not, returns true.
                switch (PA.getAction()){

                    case Custom:
                        if(pBasics.isEquals(PA.getCodigo(),"Bt_ButtonTicketsFiltro")){

	                        pDateRange _DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
	                        String _user = (String)GetDataViewFindById("main").EditorCollectionFindByName("Cb_Usuario").GetCurrentValue();

	                        // AllDates drops both date conditions and keeps only the user match.
	                        if (_DR.AllDates) {
								gsGenericDataSource dsw = GetDataSourceFindById("winwout");
								dsw.setQuery("select * from tm_Presence where Codigo_Usuario = '" +
										escapeSqlLiteral(_user) +
										"' order by Fecha_Evento asc");
                                 dsw.RefreshCursor();
	                        }else{
								gsGenericDataSource dsw = GetDataSourceFindById("winwout");
								dsw.setQuery("select * from tm_Presence where Codigo_Usuario = '" +
										escapeSqlLiteral(_user) +
										"' and Fecha_Evento >= '" +
										pBasics.getFieldFromDate(_DR.FromDate) +
										"' and Fecha_Evento <= '" +
										pBasics.getFieldFromDate(_DR.ToDate) +
										"' order by Fecha_Evento asc");
                                dsw.RefreshCursor();
	                        }

                            // Rebuilds TMP_WIWO from the refreshed cursor so the grid shows the
                            // new result.
                            FillCustomTable();

                        }

                        break;
                    default:
                        break;
                }

                return true;

            }
        };

		/**
		 * Runs the same query building as the filter button so the grid is filled on first display
		 * with the editors' current values.
		 */
		@Override
		public void ViewInitialized(){

	        pDateRange _DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			String _user = (String)GetDataViewFindById("main").EditorCollectionFindByName("Cb_Usuario").GetCurrentValue();

			if (_DR.AllDates) {
				gsGenericDataSource dsw = GetDataSourceFindById("winwout");
				dsw.setQuery("select * from tm_Presence where Codigo_Usuario = '" +
						escapeSqlLiteral(_user) +
						"' order by Fecha_Evento asc");
				dsw.RefreshCursor();
			}else{
				gsGenericDataSource dsw = GetDataSourceFindById("winwout");
				dsw.setQuery("select * from tm_Presence where Codigo_Usuario = '" +
						escapeSqlLiteral(_user) +
						"' and Fecha_Evento >= '" +
						pBasics.getFieldFromDate(_DR.FromDate) +
						"' and Fecha_Evento <= '" +
						pBasics.getFieldFromDate(_DR.ToDate) +
						"' order by Fecha_Evento asc");
				dsw.RefreshCursor();
			}

            FillCustomTable();

        }

        // Doubles single quotes so the value can be used inside a quoted SQL literal
        private static String escapeSqlLiteral(String value){
            return value == null ? null : value.replace("'", "''");
        }

        // Create the custom table in case needed
        protected void CreateCustomTable(){
			try {

				// From here on the "main" source is used to run the table DDL and finally to read
				// the table.
				TTable = GetDataSourceFindById("main");

				String _query = "";

				// Drop the Table
				_query = "DROP TABLE [TMP_WIWO]";

				TTable.setQuery(_query);
				TTable.ExecuteSQL();

				// Create the table
				_query = "CREATE TABLE [TMP_WIWO] (\n";

				_query += "  [USUARIO] nvarchar(20)\n";
				_query += ", [FEC_IN] nvarchar(40)\n";
				_query += ", [FEC_OUT] nvarchar(40)\n";
				_query += ", [HOURS] nvarchar(40)\n";

				_query += ", [Unbound_Nombre_Usuario] nvarchar(100)\n";

				_query += ")" + ";";

				TTable.setQuery(_query);
				TTable.ExecuteSQL();

				// Leaves "main" selecting from the new table, which is what the grid and the print
				// command read.
				TTable.setQuery("SELECT * FROM TMP_WIWO");

			} catch (Exception ex) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
			}
		}
		
		// Fill the table
		protected void FillCustomTable(){

			try {

				String _duracion = "";

				// Empties the table first, so each filter run replaces the rows instead of adding
				// to them.
				TTable.ClearData("TMP_WIWO");

				ContentValues cv = null;

				Date dtEntrada = null;

				// Events arrive ordered by Fecha_Evento; each "I" opens a row and any other type
				// closes the open row. For example I 08:00, O 12:00, I 13:00, I 14:00, O 18:00
				// gives rows 08–12, 13 with no exit, and 14–18.
				GetDataSourceFindById("winwout").GetCursor().moveToFirst();
				while (!GetDataSourceFindById("winwout").GetCursor().getCursor().isAfterLast()) {

					if (pBasics.isEquals("I",GetDataSourceFindById("winwout").GetCursor().getString("Tipo_Evento"))){

						// A pending row is only ever opened by an "I" event here, since rows
						// opened by other events are inserted at once. A second "I" therefore
						// stores the earlier entry without an exit before starting a new row.
						if ((dtEntrada != null) && (cv != null)){
							TTable.Insert("TMP_WIWO", cv);
							dtEntrada = null;

							cv = null;
						}

					}

					if (cv == null){

						// A non-"I" event with no open row also lands here, producing a row with
						// an exit time but an empty FEC_IN and HOURS.
						cv = new ContentValues();
						cv.put("USUARIO",GetDataSourceFindById("winwout").GetCursor().getString("Codigo_Usuario"));
						cv.put("Unbound_Nombre_Usuario",cTicket.getNombreUsuario(GetDataSourceFindById("winwout").GetCursor().getString("Codigo_Usuario")));
						cv.put("FEC_IN","");
						cv.put("FEC_OUT", "");
						cv.put("HOURS","");

					}

					if (pBasics.isEquals("I",GetDataSourceFindById("winwout").GetCursor().getString("Tipo_Evento"))){
						cv.put("FEC_IN",GetDataSourceFindById("winwout").GetCursor().getString("Fecha_Evento"));
						dtEntrada = pBasics.getDateFromField(GetDataSourceFindById("winwout").GetCursor().getString("Fecha_Evento"));
					} else {
						cv.put("FEC_OUT",GetDataSourceFindById("winwout").GetCursor().getString("Fecha_Evento"));
						String _dtHoraIn = cv.getAsString("FEC_IN");
						String _dtHoraOut = cv.getAsString("FEC_OUT");

						// The duration is computed only when both times are present; for 08:00 to
						// 12:00 the difference passed is 14,400,000 ms.
						if (pBasics.isNotNullAndEmpty(_dtHoraIn) && pBasics.isNotNullAndEmpty(_dtHoraOut)){
							Date _dti = pBasics.getDateFromField(_dtHoraIn);
							Date _dto = pBasics.getDateFromField(_dtHoraOut);
							_duracion = cZReport.getDurationBreakdown(_dto.getTime() - _dti.getTime());
							cv.put("HOURS",_duracion);
						}

						TTable.Insert("TMP_WIWO", cv);
						cv = null;
						dtEntrada = null;
					}

					GetDataSourceFindById("winwout").GetCursor().moveToNext();
				}

				// Stores a last entry that had no exit event before the cursor ended.
				if (cv != null){
					TTable.Insert("TMP_WIWO", cv);
				}


				// Re-querying makes the grid's cursor see the rows just inserted.
				TTable.setQuery("SELECT * FROM TMP_WIWO");
				TTable.RefreshCursor();

			} catch (Exception ex) {
				cCommon.ShowAbstractMessage(context,  pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
			}
			
			
		}

        @Override
        public void ManuallyCreateComponents(){

            // The default range is the whole current month, from the first day at 00:00:00 to the
            // last day at 23:59:59.
            pDateRange dr = new pDateRange();

            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);

            Calendar c = Calendar.getInstance();
            c.set(year, month, 1, 0, 0, 0);
            dr.FromDate = c.getTime();

            Calendar c2 = Calendar.getInstance();
            // c2 still holds the current date when getActualMaximum is called, so it returns the
            // length of the current month.
            c2.set(year, month, c2.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            dr.ToDate = c2.getTime();

            // The values go straight onto the date range component, which the queries later read
            // through GetCurrentValue.
            gsAbstractEditDateRange rr = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
            rr.setFromDate(dr.FromDate);
            rr.setToDate(dr.ToDate);
            rr.setDateRangeMode(pEnum.DateRangeModeEnum.Month);

        }

        @Override
        public void ManuallyDestroyComponents(){

        }
	}
