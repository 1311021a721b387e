/*
 * Runs a settings page for fees: a switch, three combo boxes and three text editors, all stored as
 * CLNT config keys, plus a fee table edited through a grid. CreateFields builds the temporary
 * TMP_FEES table and copies tm_Fees into it. ViewInitialized wires the enable rules and buttons
 * and loads the config values. While the page is open, edits touch only the editors and TMP_FEES.
 * CanClose validates the current choice and compares it with the values kept in the *_ANTERIOR
 * fields; when something differs it asks, and SaveSelection then writes the config keys and copies
 * TMP_FEES back to tm_Fees. Import and export run as AsyncTasks that move TMP_FEES rows between a
 * spreadsheet file and the grid's data source.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsGenericImportExport;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.util.ArrayList;

/**
 * A grid-kind gsGenericData page whose data source "main" ends up reading TMP_FEES. The settings
 * editors are created without a bound field, so their values are moved to and from the CLNT config
 * by hand in LoadSelection and SaveSelection.
 */
public class aFees extends gsGenericData {
	/**
	 * Holds what inflate returned in InstantiatePage. A non-null root is passed there, so
	 * LayoutInflater attaches the layout to that root and returns the root itself, which makes
	 * this the parent layout given to the constructor. Close empties it and drops the reference.
	 */
	private LinearLayout TMP;
	protected gsAbstractEditGridView eGV;
    /**
     * Each *_ANTERIOR field but FEES_ANTERIOR holds the raw value GetConfig returned, before the
     * defaults LoadSelection applies for display. CanClose compares these against the editors to
     * decide whether to ask about saving.
     */
    protected String ACTIVADO_ANTERIOR = "";
    protected String KIND_ANTERIOR = "";
    protected String CODIGOPAGO_ANTERIOR = "";
    protected String CODIGOPAGOFEE_ANTERIOR = "";
    protected String PORCENTAJE_ANTERIOR = "";
    protected String IMPORTE_ANTERIOR = "";
    protected String MINIMPORTE_ANTERIOR = "";
    /**
     * The TMP_FEES rows as loaded from tm_Fees, which CanClose compares against FeesSnapshot.
     */
    protected String FEES_ANTERIOR = "";
    /**
     * Set by CreateCustomTable to the "main" data source once TMP_FEES exists, and null until
     * then. FeesToTable, FeesSnapshot, TableToFees and the kind "T" check in CanClose all read
     * through it, so they depend on CreateFields having run.
     */
    gsGenericDataSource TTable;
	
	@SuppressWarnings("deprecation")
	public aFees(Object vParent, Context vContext,cSiodroidActivity vActivity) {
		super(null);

  		// context must be set before InstantiatePage, which gets the LayoutInflater service from
  		// it.
  		this.context = vContext;
		Claves.add("Codigo");
		this.InstantiatePage((LinearLayout) vParent,R.string.Fees);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		vActivity.setHelpCaption(R.string.Ayuda___FeesDTI);
		vActivity.setHelpMessage(R.string.HELPFEESDTI);
		vActivity.setSHelpCaption("Ayuda___FeesDTI");
		vActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Fees));
		// When pBasics.isPlus8Inch is true, both layers are 640 wide; otherwise they match the
		// parent. In both branches the two AddLayer calls differ only in their last flag, and
		// PageLayout is Manual.
		if(pBasics.isPlus8Inch()) {
			AddLayer(false, 640,true);
			AddLayer(false, 640, false);
			this.PageLayout = pEnum.pageLayout.Manual;
		} else {
			AddLayer(false, FrameLayout.LayoutParams.MATCH_PARENT,true);
			AddLayer(false, FrameLayout.LayoutParams.MATCH_PARENT,false);
			this.PageLayout = pEnum.pageLayout.Manual;
		}
		
	    // The page takes the menu and form from the hosting activity. Data actions are then routed
	    // to ODAEL_MODULE.
	    super.ActivityMenu = vActivity.ActivityMenu;
    	super.ActivityForm = vActivity;
    	setOnDataActionAlternative(this.ODAEL_MODULE);
	}
	
	public void InstantiatePage(LinearLayout vParent,int pTitle)
	{
        // viewRoot is taken from inside the inflated layout. The caption text view and the card
        // caption both get the same language string for pTitle.
        TMP = (LinearLayout) ((LayoutInflater)  this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, vParent);
        this.viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        TextView TVcaption;

        TVcaption = (TextView) TMP.findViewById(R.id.assistpagecaptiontext);
        TVcaption.setText(cCommon.getLanguageString(pTitle));
        TVcaption.setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(pTitle));
	}

    @Override
    public void Close() {
        // The base class closes first. Then every child of TMP, which is the parent layout, is
        // removed and the reference is set to null, so a second Close skips this block.
        super.Close();

        if(TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }
	
	/**
	 * Attaches the change handlers to the switch and the kind combo and the click handlers to the
	 * five buttons, all looked up by editor name in the "main" view created in CreateFields.
	 * LoadSelection is called last, so the stored settings reach the editors only once every
	 * handler is in place.
	 */
	@SuppressWarnings("deprecation")
	public void ViewInitialized() {

        ((gsEditSwitch)((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Fees_Activado").getComponentReference()).getComponent())
                .setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
                    // Switch handler. "S" enables the three combo boxes and then applies the
                    // per-kind rules, using the kind combo's current value. Any other value
                    // disables all three combos, the three text editors, the grid and the five
                    // buttons. A kind other than "P", "I" or "T" leaves the text editors, grid and
                    // buttons as they were.
                    @Override
                    public void onChangeValue(Object o, Object theValue) {
                        if (pBasics.isEquals("S", (String) theValue)) {
                            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Fees_Tipo").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPagoFee").getComponentReference()).setEnabled(true);
                            // The kind is read from the combo here because this event carries only
                            // the switch value.
                            String K = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Tipo").GetCurrentValue();
                            // Kind "P": Edt_Porcentaje and Edt_MinImporte are enabled, Edt_Importe
                            // is disabled, and the grid and its five buttons are disabled.
                            if (pBasics.isEquals("P", K)) {
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference()).setEnabled(false);
                            }
                            // Kind "I": Edt_Importe is the only text editor enabled; the grid and
                            // buttons are disabled.
                            if (pBasics.isEquals("I", K)) {
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference()).setEnabled(false);
                            }
                            // Kind "T": all three text editors are disabled, and the grid with
                            // Add, Edit, Delete, Import and Export is enabled.
                            if (pBasics.isEquals("T", K)) {
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference()).setEnabled(true);
                            }
                        } else {
                            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Fees_Tipo").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPagoFee").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference()).setEnabled(false);
                        }
                    }
                });

        ((gsEditComboBox)((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Fees_Tipo").getComponentReference()).getComponent())
                .setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
                    // Kind handler. It applies the same per-kind rules to the new value alone,
                    // without checking the switch. Example: choosing "T" disables Edt_Importe,
                    // Edt_MinImporte and Edt_Porcentaje and enables the grid and its five buttons.
                    @Override
                    public void onChangeValue(Object o, Object theValue) {
                        String K = (String) theValue;

                        if (pBasics.isEquals("P", K)) {
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference()).setEnabled(false);
                        }
                        // For "I" the grid ends disabled, the same net state the switch handler
                        // gives; Edt_Importe is the only text editor left editable.
                        if (pBasics.isEquals("I", K)) {
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference()).setEnabled(false);
                        }
                        if (pBasics.isEquals("T", K)) {
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference()).setEnabled(true);
                        }
                    }
                });

        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Add").getComponentReference())
                .setOnControlClickListener(new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
                    // Opens an Insert card that receives this page's data sources, so the card
                    // works on the same TMP_FEES source the grid shows. tm_Fees is not touched
                    // until SaveSelection.
                    @Override
                    public void onClick(Object o, gsEditor gsEditor) {
                        aFees_Card theCard = new aFees_Card(getWindowParent(), context);

                        theCard.setCardCaption(cCommon.getLanguageString("Insertar_Fee"));
                        theCard.setCardKind(pEnum.CardKind.Insert);
                        theCard.setDataSources(getDataSources());
                        theCard.setCardParent(getWindowParent());
                        // Caption, kind, data sources and parent are all set before CreateLayout,
                        // which builds the card from them.
                        theCard.CreateLayout("main");
                    }
                });

        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Edit").getComponentReference())
                .setOnControlClickListener(new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
                    // A cursor position below zero means no grid row is selected, so an alert
                    // appears instead of the card. Otherwise an Edit card opens with the shared
                    // cursor still on the selected row.
                    @Override
                    public void onClick(Object o, gsEditor gsEditor) {
                        //Mostramos el Card
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            //No hay nada seleccionado para modificar
                            gsAbstractMessage theMessage = new gsAbstractMessage(context);
                            theMessage.setKind(pEnum.MensajeKind.Alert);
                            theMessage.setMessage(cCommon.getLanguageString("NO_SELECTED_FEE"));
                            theMessage.setExtendedInfo("");
                            theMessage.Run();
                        } else {
                            aFees_Card theCard = new aFees_Card(getWindowParent(), context);

                            theCard.setCardCaption(cCommon.getLanguageString("Insertar_Fee"));
                            theCard.setCardKind(pEnum.CardKind.Edit);
                            theCard.setDataSources(getDataSources());
                            theCard.setCardParent(getWindowParent());
                            theCard.CreateLayout("main");
                        }
                    }
                });
        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Delete").getComponentReference())
                .setOnControlClickListener(new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
                    @Override
                    public void onClick(Object o, gsEditor gsEditor) {
                        // As with Bt_Edit, a position below zero means nothing is selected, and
                        // the NO_SELECTED_FEE alert is shown.
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                            //No hay nada seleccionado
                            gsAbstractMessage theMessage = new gsAbstractMessage(context);
                            theMessage.setKind(pEnum.MensajeKind.Alert);
                            theMessage.setMessage(cCommon.getLanguageString("NO_SELECTED_FEE"));
                            theMessage.setExtendedInfo("");
                            theMessage.Run();
                        }
                    }
                });

        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Export").getComponentReference())
                .setOnControlClickListener(new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
                    @Override
                    public void onClick(Object o, gsEditor gsEditor) {

                        pQuestion p = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                , cCommon.getLanguageString(R.string.DESEAEXPORTARDATOSEXCEL)
                                , context);

                        // The file selector opens only when the question's Run returns true. The
                        // chosen folder and file go to the four-argument ActivityBackExecute,
                        // which exports.
                        if (p.Run()) {

                            ((cSiodroidActivity)context).LaunchFileSelectorDirectory("fees_export", pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
                                @Override
                                public void FileSelected(int resultCode, String path, String selectedFile, String infoExtra) {
                                    ActivityBackExecute(resultCode, path, selectedFile, infoExtra);
                                }
                            });
                        }
                    }
                });

        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Import").getComponentReference())
                .setOnControlClickListener(new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
                    @Override
                    public void onClick(Object o, gsEditor gsEditor) {
                        pQuestion p = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                , cCommon.getLanguageString(R.string.DESEAIMPORTARDATOSEXCEL)
                                , context);

                        // Import replaces the whole fee table. The five-argument
                        // ActivityBackExecute is given ImportModeEnum.FullClear, so TMP_FEES is
                        // emptied before the sheet's rows are inserted.
                        if (p.Run()) {

                            ((cSiodroidActivity)context).LaunchFileSelectorDirectory("fees_export", pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener() {
                                @Override
                                public void FileSelected(int resultCode, String path, String selectedFile, String infoExtra) {
                                    ActivityBackExecute(resultCode, path, selectedFile, infoExtra, ImportModeEnum.FullClear);
                                }
                            });
                        }
                    }
                });

        LoadSelection();
    }
    /**
     * Export path, run only when the selector returned RESULT_OK, so a cancelled selection does
     * nothing. cCallExport reads every row of the "main" source and writes it to the chosen file.
     * Its listener shows the success or failure message once the task ends.
     */
    private void ActivityBackExecute(int resultcode, String path, String selectedfile, String infoExtra) {
        if (resultcode == Activity.RESULT_OK) {
            cCallExport ECS = new cCallExport();
            ECS.theContext = aFees.this.getContext();

            ECS.setOnTaskCompleted(new OnTaskCompleted() {
            @Override
            public void TaskCompleted(Boolean theResult) {
                if (theResult) {
                    pMessage.ShowMessage(aFees.this.context
                            , cCommon.getLanguageString(R.string.Informacion_al_usuario)
                            , cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS));
                } else {
                    pMessage.ShowMessage(aFees.this.context
                            , cCommon.getLanguageString(R.string.Informacion_al_usuario)
                            , cCommon.getLanguageString(R.string.EXPORTACIONFAILURE));
                }

            }
            });

            cCallExportInfo CI = new cCallExportInfo();
            CI.Path = path;
            CI.File = selectedfile;
            CI.Source = GetDataSourceFindById("main");

            // execute runs onPreExecute (the progress dialog) on this thread, builds the sheet on
            // a worker thread, and returns to the UI thread in onPostExecute, which closes the
            // dialog and calls the listener.
            ECS.execute(CI);
        }
    }
    /**
     * Import path, with the same RESULT_OK guard; the import mode is passed through to the task.
     * On success the grid content is refreshed before the message, because the task has changed
     * TMP_FEES beneath it.
     */
    private void ActivityBackExecute(int resultcode, String path, String selectedfile, String infoExtra,ImportModeEnum importMode) {
        if (resultcode == Activity.RESULT_OK) {
            cCallImport ICS = new cCallImport();
            ICS.theContext = aFees.this.getContext();
            ICS.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean theResult) {
                    if(theResult) {
                        ((gsAbstractEditGrid)aFees.this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees").getComponentReference()).RefreshContent();
                        pMessage.ShowMessage(aFees.this.context
                                , cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                , cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS));
                    } else
                        pMessage.ShowMessage(aFees.this.context
                                , cCommon.getLanguageString(R.string.Informacion_al_usuario)
                                , cCommon.getLanguageString(R.string.IMPORTACIONFAILURE));
                }
            });

            cCallImportInfo CI = new cCallImportInfo();
            CI.Path = path;
            CI.File = selectedfile;
            CI.ImportMode = importMode;
            CI.Source = GetDataSourceFindById("main");
            ICS.execute(CI);
        }
    }
    /**
     * The page has no filter bar, tool bar, footer bar or actions; these four overrides leave them
     * empty.
     */
    @Override
    public void CreateFilterBar() {
    }
    @Override
    public void CreateToolBar() {
    }
    @Override
    public void CreateFooterBar() {
    }
    @Override
    public void CreateActions() {
    }
    
    /**
     * Declares the four TMP_FEES fields on "main" and then every editor. The settings editors take
     * only a domain and no field, while the grid columns are bound to the four fields. The last
     * argument is 0 for the settings editors and 1 for the grid, its columns and the buttons.
     */
    @Override
    public void CreateFields() {

    	boolean writable = true;
    	
    	// Code is the only field added with the fifth argument true and no default value. Amount,
    	// FlatFee and Percentage each default to 0.0.
    	this.FieldAdd( "main", "Code", "DM_CODIGO_20", writable,true);
    	this.FieldAdd( "main", "Amount", "DM_MONEY", writable,false,0.0d);
    	this.FieldAdd( "main", "FlatFee", "DM_MONEY", writable,false,0.0d);
    	this.FieldAdd( "main", "Percentage", "DM_PERCENT_2DEC", writable,false,0.0d);

        this.EditorAdd( "main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, cCommon.getLanguageString("INFOFEES") + "\n", null, true, "", 0);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Switch, "Edt_Fees_Activado", null, 50, 91, 250, 65, cCommon.getLanguageString("fees_activated"), null, "DM_ACTIVO", 0);
        this.EditorAdd( "main", pEnum.EditorKindEnum.ComboBox, "Edt_CodigoPago", null, 50, 100, 200, 65, cCommon.getLanguageString("fees_forma_pago"), null, "DM_MEDIOSPAGO_NOPROPINASNOFEES", 0);
        this.EditorAdd( "main", pEnum.EditorKindEnum.ComboBox, "Edt_Fees_Tipo", null, 51, 100, 200, 65, cCommon.getLanguageString("fees_kind"), null, "DM_FEESKIND", 0);
        this.EditorAdd( "main", pEnum.EditorKindEnum.ComboBox, "Edt_CodigoPagoFee", null, 52, 100, 200, 65, cCommon.getLanguageString("fees_forma_pago_nueva"), null, "DM_MEDIOSPAGO_FEES", 0);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Edt_Porcentaje", null, 50, 110, 200, 65, cCommon.getLanguageString("fees_porcentaje"), null, "DM_PERCENT_2DEC", 0);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Edt_MinImporte", null, 51, 110, 200, 65, cCommon.getLanguageString("fees_minimporte"), null, "DM_MONEY", 0);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Edt_Importe", null, 50, 100, 200, 65, cCommon.getLanguageString("fees_importe"), null, "DM_MONEY", 0);

        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");

        // Gr_Fees shows the "main" source, which CreateCustomTable points at TMP_FEES. The four
        // Ed_F_* editors after it take the grid as parent and are its columns, each bound to one
        // field.
        this.EditorAdd( "main", pEnum.EditorKindEnum.Grid, "Gr_Fees", null, 490, 230, -1, 300, cCommon.getLanguageString("FEES_TABLE"), this.GetDataSourceFindById("main"), false, "",1);

        this.EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_F_Code", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees"), 50, 170, 70, 0, cCommon.getLanguageString("Fee_Table_Code"), GetDataSourceFindById("main").FieldCollectionFindByName("Code"), "DM_CODIGO_20", true,1);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_F_Amount", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees"), 50, 210, 95, 0, cCommon.getLanguageString("Fee_Table_Amount"), GetDataSourceFindById("main").FieldCollectionFindByName("Amount"), "DM_MONEY", true,1);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_F_FlatFee", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees"), 50, 210, 100, 0, cCommon.getLanguageString("Fee_Table_FlatFee"), GetDataSourceFindById("main").FieldCollectionFindByName("FlatFee"), "DM_MONEY", true,1);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Edit, "Ed_F_Percentage", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Fees"), 50, 210, 90, 0, cCommon.getLanguageString("Fee_Table_Percent"), GetDataSourceFindById("main").FieldCollectionFindByName("Percentage"), "DM_PERCENT_3DEC", true,1);

        this.EditorAdd( "main", pEnum.EditorKindEnum.Button, "Bt_Add", null, 490, 540, 90, cCommon.getLanguageString("fees_add"), null, "DM_NOMBRE_60", 1);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Button, "Bt_Edit", null, 585, 540, 90, cCommon.getLanguageString("fees_edit"), null, "DM_NOMBRE_60", 1);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Button, "Bt_Delete", null, 680, 540, 90, cCommon.getLanguageString("fees_delete"), null, "DM_NOMBRE_60", 1);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Button, "Bt_Import", null, 775, 550, 90, cCommon.getLanguageString("fees_import"), null, "DM_NOMBRE_60", 1);
        this.EditorAdd( "main", pEnum.EditorKindEnum.Button, "Bt_Export", null, 870, 550, 90, cCommon.getLanguageString("fees_export"), null, "DM_NOMBRE_60", 1);

        // Order matters here. TMP_FEES must exist before FeesToTable copies tm_Fees into it, and
        // the snapshot must be taken after the copy so that an untouched table compares equal in
        // CanClose.
        CreateCustomTable();
        FeesToTable();
        this.FEES_ANTERIOR = FeesSnapshot();

    }

    @Override
    public void CreateDataConnection() {
    	// The query starts empty. CreateCustomTable later gives this same "main" source the query
    	// SELECT * FROM TMP_FEES.
    	this.QueryAdd("main", "", "internal");
    	this.GetDataSourceFindById("main").ActivateDataConnection(false);    	
    }

    /**
     * Each key is read from the CLNT config and stored raw in its *_ANTERIOR field, and only then
     * given a display default. Example: with neither FEES_ACTIVATED nor FEES_KIND stored, the
     * switch shows "N" and the combo shows "I", while ACTIVADO_ANTERIOR and KIND_ANTERIOR keep
     * exactly what GetConfig returned. CanClose relies on the raw ACTIVADO_ANTERIOR to decide
     * whether to save without asking.
     */
    private void LoadSelection() {
    	
    	String AUX;

        AUX = gsConfigData.GetConfig("CLNT", "FEES_ACTIVATED");
        this.ACTIVADO_ANTERIOR = AUX;
        // Any value other than "S", null included, is shown as "N".
        AUX = pBasics.isEquals(AUX,"S") ? AUX : "N";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Activado").SetCurrentValue(AUX);

        AUX = gsConfigData.GetConfig("CLNT", "FEES_KIND");
        this.KIND_ANTERIOR = AUX;
        // Only "P" and "T" are kept as read; every other value, null included, is shown as "I".
        AUX = (pBasics.isEquals(AUX, "P") || pBasics.isEquals(AUX, "T")) ? AUX : "I";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Tipo").SetCurrentValue(AUX);

        // The two payment codes and the percentage get no display default and go to their editors
        // exactly as read.
        AUX = gsConfigData.GetConfig("CLNT", "FEES_CODIGOPAGO");
        this.CODIGOPAGO_ANTERIOR = AUX;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").SetCurrentValue(AUX);

        AUX = gsConfigData.GetConfig("CLNT", "FEES_CODIGOPAGO_FEE");
        this.CODIGOPAGOFEE_ANTERIOR = AUX;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPagoFee").SetCurrentValue(AUX);

        AUX = gsConfigData.GetConfig("CLNT", "FEES_PORCENTAJE");
        this.PORCENTAJE_ANTERIOR = AUX;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").SetCurrentValue(AUX);

        AUX = gsConfigData.GetConfig("CLNT", "FEES_IMPORTE");
        this.IMPORTE_ANTERIOR = AUX;
        // A null or empty amount is shown as "0"; FEES_MINIMPORTE below gets the same treatment.
        AUX = pBasics.isNotNullAndEmpty(AUX) ? AUX : "0";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Importe").SetCurrentValue(AUX);

        AUX = gsConfigData.GetConfig("CLNT", "FEES_MINIMPORTE");
        this.MINIMPORTE_ANTERIOR = AUX;
        AUX = pBasics.isNotNullAndEmpty(AUX) ? AUX : "0";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinImporte").SetCurrentValue(AUX);
    }
    /**
     * Writes the editors back to the CLNT config, then replaces tm_Fees with TMP_FEES and refills
     * cPersistMedios. With the switch at "S", both payment codes and the kind are stored, and the
     * text editor keys follow the kind: "P" writes FEES_PORCENTAJE and FEES_MINIMPORTE and deletes
     * FEES_IMPORTE; "I" writes FEES_IMPORTE and deletes the other two; "T" writes or deletes none
     * of them. With the switch off, FEES_KIND is reset to "I" and FEES_CODIGOPAGO and the three
     * text editor keys are deleted.
     */
    private Boolean SaveSelection()
    {
    	
    	String AUX;
    	
		AUX = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Activado").GetCurrentValue();
		// FEES_ACTIVATED is written on both paths, with whatever value the switch returns.
		gsConfigData.SetConfig("CLNT", "FEES_ACTIVATED", AUX);
    	if (pBasics.isEquals(AUX,"S"))
    	{
    		AUX = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").GetCurrentValue();
    		gsConfigData.SetConfig("CLNT", "FEES_CODIGOPAGO", AUX);
            AUX = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPagoFee").GetCurrentValue();
            gsConfigData.SetConfig("CLNT", "FEES_CODIGOPAGO_FEE", AUX);
    		AUX = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Fees_Tipo").GetCurrentValue();
    		gsConfigData.SetConfig("CLNT", "FEES_KIND", AUX);
            if (pBasics.isEquals(AUX,"P"))
            {
            	gsConfigData.DelConfig("CLNT", "FEES_IMPORTE");
            	AUX = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").GetCurrentValue();
            	gsConfigData.SetConfig("CLNT", "FEES_PORCENTAJE", AUX);
            	AUX = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinImporte").GetCurrentValue();
            	gsConfigData.SetConfig("CLNT", "FEES_MINIMPORTE", AUX);
            }
            if (pBasics.isEquals(AUX, "I"))
            {
            	gsConfigData.DelConfig("CLNT", "FEES_PORCENTAJE");
            	gsConfigData.DelConfig("CLNT", "FEES_MINIMPORTE");
            	AUX = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Importe").GetCurrentValue();
            	gsConfigData.SetConfig("CLNT", "FEES_IMPORTE", AUX);
            }
    	}
    	else
    	{
    		gsConfigData.SetConfig("CLNT", "FEES_KIND", "I");
    		gsConfigData.DelConfig("CLNT", "FEES_CODIGOPAGO");
    		gsConfigData.DelConfig("CLNT", "FEES_PORCENTAJE");
    		gsConfigData.DelConfig("CLNT", "FEES_IMPORTE");
    		gsConfigData.DelConfig("CLNT", "FEES_MINIMPORTE");
    	}

        // The fee table is copied back on both paths, even with the switch off, so grid edits are
        // kept either way.
        TableToFees();

        //Recargamos las formas de pago
        cPersistMedios.Fill();

    	return true;
    }

    /**
     * Runs the checks before any save, so a setting that fails them is not written. With the
     * switch at "S", cTicket.IsFeeMedioPresent must return true, and then the editors that the
     * kind needs must be filled. After that, an empty ACTIVADO_ANTERIOR saves with no question.
     * Otherwise the seven editor values and the table snapshot are compared with what was loaded,
     * and the user is asked only if any of them differ.
     */
    @Override
    public Boolean CanClose() {
    	
    	String ACTIVADO_NUEVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Fees_Activado").GetCurrentValue();
        String KIND_NUEVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Fees_Tipo").GetCurrentValue();
    	String CODIGOPAGO_NUEVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").GetCurrentValue();
        String CODIGOPAGOFEE_NUEVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPagoFee").GetCurrentValue();
        String PORCENTAJE_NUEVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").GetCurrentValue();
        String IMPORTE_NUEVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Importe").GetCurrentValue();
        String MINIMPORTE_NUEVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinImporte").GetCurrentValue();

		// The checks apply only while the switch reads "S"; any other value goes straight to the
		// change test, so switching fees off never fails a check.
		if (pBasics.isEquals("S", ACTIVADO_NUEVO)) {
            if (!cTicket.IsFeeMedioPresent()) {
                gsAbstractMessage theMessage = new gsAbstractMessage(this.context);
                theMessage.setKind(pEnum.MensajeKind.Alert);
                theMessage.setMessage(cCommon.getLanguageString("Forma_pago_tipo_fee_no_creada"));
                theMessage.setExtendedInfo("");
                theMessage.Run();
                return false;
            }

			// Kind "P" needs Edt_CodigoPago, Edt_Porcentaje and Edt_MinImporte; a null or empty
			// value fails isNotNullAndEmpty. Example: Edt_Porcentaje "5" with Edt_MinImporte empty
			// is refused with the fill-all-fields alert, and the method returns false.
			if (pBasics.isEquals("P", KIND_NUEVO) && (!pBasics.isNotNullAndEmpty(CODIGOPAGO_NUEVO) || !pBasics.isNotNullAndEmpty(PORCENTAJE_NUEVO) || !pBasics.isNotNullAndEmpty(MINIMPORTE_NUEVO))) {
				gsAbstractMessage theMessage = new gsAbstractMessage(this.context);
				theMessage.setKind(pEnum.MensajeKind.Alert);
				theMessage.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
				theMessage.setExtendedInfo("");
				theMessage.Run();
				return false;
			}
			// Kind "I" needs Edt_CodigoPago and Edt_Importe. Edt_CodigoPagoFee is not checked for
			// any kind.
			if (pBasics.isEquals("I", KIND_NUEVO) && (!pBasics.isNotNullAndEmpty(CODIGOPAGO_NUEVO) || !pBasics.isNotNullAndEmpty(IMPORTE_NUEVO))) {
				gsAbstractMessage theMessage = new gsAbstractMessage(this.context);
				theMessage.setKind(pEnum.MensajeKind.Alert);
				theMessage.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
				theMessage.setExtendedInfo("");
				theMessage.Run();
				return false;
			}
            // Kind "T" needs at least one TMP_FEES row, counted on TTable's cursor; the three text
            // editors are not checked.
            if (pBasics.isEquals("T", KIND_NUEVO) && (TTable.GetCursor().getCount()<=0)) {
                gsAbstractMessage theMessage = new gsAbstractMessage(this.context);
                theMessage.setKind(pEnum.MensajeKind.Alert);
                theMessage.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
                theMessage.setExtendedInfo("");
                theMessage.Run();
                return false;
            }
        }
    	// A null or empty FEES_ACTIVATED, as read in LoadSelection, makes the page save at once
    	// without the question.
    	if (!pBasics.isNotNullAndEmpty(this.ACTIVADO_ANTERIOR)) {
    		if (SaveSelection())
    			return true;
    		else
    			return false;
    	}
    	else if (pBasics.isEquals(this.ACTIVADO_ANTERIOR,ACTIVADO_NUEVO) 
    			&& 
    			pBasics.isEquals(KIND_NUEVO, this.KIND_ANTERIOR) 
    			&& 
    			pBasics.isEquals(this.CODIGOPAGO_ANTERIOR, CODIGOPAGO_NUEVO) 
    			&& 
    			pBasics.isEquals(this.PORCENTAJE_ANTERIOR, PORCENTAJE_NUEVO)
    			&&
    			pBasics.isEquals(IMPORTE_NUEVO,this.IMPORTE_ANTERIOR)
    			&&
    			pBasics.isEquals(MINIMPORTE_NUEVO,this.MINIMPORTE_ANTERIOR)
                &&
                pBasics.isEquals(this.CODIGOPAGOFEE_ANTERIOR,CODIGOPAGOFEE_NUEVO)
                &&
                pBasics.isEquals(this.FEES_ANTERIOR,FeesSnapshot())
                )
    		  return true;
    	else
    	{

          // The seven editor values or the fee table differ from what was loaded. Yes saves; No
          // closes and keeps the stored values.
          gsAbstractMessage theMessage = new gsAbstractMessage(this.context);

          theMessage.setKind(pEnum.MensajeKind.Question);
          theMessage.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
          theMessage.setExtendedInfo("");

          // Run returning true stands for Yes, and SaveSelection's result then becomes the result
          // of CanClose.
          if (theMessage.Run()){

                if (SaveSelection())
                	return true;
                else
                	return false;
		    }
		    else
                return  true;

        }
    }

    /**
     * Carries the arguments for cCallExport from the UI thread to the worker: the data source to
     * read, plus the folder and file name, which are joined with no separator added.
     */
    public class cCallExportInfo{
        gsGenericDataSource Source;
        String Path;
        String File;
    }
    /**
     * Callback that both tasks invoke from onPostExecute, on the UI thread, with the worker's
     * Boolean result.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Boolean theResult);
    }
    /**
     * Carries the arguments for cCallImport; ImportMode decides whether TMP_FEES is cleared first.
     */
    public class cCallImportInfo{
        gsGenericDataSource Source;
        String Path;
        String File;
        ImportModeEnum ImportMode;
    }
    /**
     * FullClear empties TMP_FEES before inserting. Any other mode, such as Regular, adds the sheet
     * rows to the ones already there. Bt_Import always passes FullClear.
     */
    public enum ImportModeEnum{
        FullClear
        ,Regular
    }
    /**
     * Reads a spreadsheet on a worker thread and inserts its first sheet into TMP_FEES through
     * INFO.Source. The progress dialog is created in onPreExecute and cancelled in onPostExecute,
     * both on the UI thread, so theContext must be set before execute.
     */
    public class cCallImport extends AsyncTask<cCallImportInfo, String, Boolean> {
        private ProgressDialog dialog;
        public Context theContext;
        cCallImportInfo INFO;

        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            // The last argument makes the progress dialog indeterminate.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.IMPORTANDODATOS), true);
        }

        @Override
        protected void onProgressUpdate(String... theStatus) {
            // Replaces the dialog text with the first status string passed to publishProgress.
            dialog.setMessage(theStatus[0]);
        }

        @Override
        protected Boolean doInBackground(cCallImportInfo... params){
            // Only the first argument is used. It is kept in INFO so the helper methods can reach
            // the source, path and mode.
            INFO = params[0];
            return processExcelFile();
        }

        private Boolean processExcelFile() {

            // Path and File are concatenated as given. Only the first sheet is processed; a null
            // or empty result returns true without touching TMP_FEES.
            gsGenericImportExport.XLSContent L[] = gsGenericImportExport.ImportXLS(this.INFO.Path + this.INFO.File);

                if (L != null && L.length > 0)
                    return processExcelFileContent(L[0],this.INFO.ImportMode);
                else
                    return true;
        }
        /**
         * A null sheet likewise returns true with no change.
         */
        private boolean processExcelFileContent(gsGenericImportExport.XLSContent theContent,ImportModeEnum importMode) {
            if (theContent != null)
                return processExcelFileContentFees(theContent,importMode);
            return true;
        }
        /**
         * Clears TMP_FEES when the mode is FullClear, then makes one insert per sheet row. isOk
         * becomes false if the clear or any insert throws, but the loop carries on, so the rows
         * that do insert stay. Example: of three rows, a second one with a non-numeric Amount
         * leaves two new rows and a false result.
         */
        private boolean processExcelFileContentFees(gsGenericImportExport.XLSContent theContent,ImportModeEnum importMode) {
            boolean isOk = true;
            if(theContent!=null) {
                if (importMode == ImportModeEnum.FullClear) {isOk=clearTable("TMP_FEES");}
                for (ContentValues v: theContent.cv) {
                    String[] columns = {
                            "Code"
                            , "Amount"
                            , "FlatFee"
                            , "Percentage"
                    };

                    // After filtering, all four columns are present in v, stored as null where the
                    // sheet lacks them. So containsKey below is always true, and a missing cell
                    // reaches Double.valueOf as null and throws. The three conversions share one
                    // try, so a failure on Amount also skips FlatFee and Percentage.
                    v = getFilteredContentValues(columns, v);
                    ContentValues cv = new ContentValues();
                    cv.put("Code", v.getAsString("Code"));
                    // Amounts are parsed from their text form with Double.valueOf, e.g. "12.5"
                    // gives 12.5. An empty or non-numeric cell is left out, so the NOT NULL
                    // insert below fails and marks the import as failed.
                    try {
                        if (v.containsKey("Amount")) cv.put("Amount", Double.valueOf(v.getAsString("Amount")));
                        if (v.containsKey("FlatFee")) cv.put("FlatFee", Double.valueOf(v.getAsString("FlatFee")));
                        if (v.containsKey("Percentage")) cv.put("Percentage", Double.valueOf(v.getAsString("Percentage")));
                    } catch (Exception e) {
                    }
                    if (!addRecord("TMP_FEES", cv)) isOk = false;
                }
            }

            // RefreshCursor is posted to the main Looper instead of running here on the worker
            // thread, because the same source feeds the grid on the UI thread. The post is queued
            // before doInBackground returns, so it runs ahead of onPostExecute.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    INFO.Source.RefreshCursor();
                }
            });

            return isOk;
        }
        /**
         * Wraps ClearData so that a thrown exception becomes false instead of ending the task.
         */
        private boolean clearTable(String theTable){
            boolean isOk = true;
            try {
                INFO.Source.ClearData(theTable);
            }
            catch (Exception e)
            {isOk=false;}
            return isOk;
        }
        /**
         * Wraps Insert the same way: a row that throws returns false, and the caller keeps going.
         */
        private boolean addRecord(String theTable,ContentValues theContent){
            boolean isOk = true;
            try{
                INFO.Source.Insert(theTable,theContent);
            }
            catch (Exception e)
            {isOk = false;}
            return isOk;
        }
        /**
         * Copies only the listed keys, and the instanceof chain keeps each value's own type. A key
         * that is absent from source, or null in it, is put as an explicit null; keys not listed
         * are dropped. Example: a row with only Code "7" and Amount "12.5" yields Code "7", Amount
         * "12.5", FlatFee null and Percentage null.
         */
        private ContentValues getFilteredContentValues(String[] fields, ContentValues source) {
            ContentValues RV = new ContentValues();

            for (String field : fields) {
                Object p = source.get(field);
                if (p == null) {
                    RV.putNull(field);
                } else {
                    if (p instanceof String) {
                        RV.put(field, (String) p);
                    }
                    if (p instanceof Byte) {
                        RV.put(field, (Byte) p);
                    }
                    if (p instanceof Short) {
                        RV.put(field, (Short) p);
                    }
                    if (p instanceof Integer) {
                        RV.put(field, (Integer) p);
                    }
                    if (p instanceof Long) {
                        RV.put(field, (Long) p);
                    }
                    if (p instanceof Float) {
                        RV.put(field, (Float) p);
                    }
                    if (p instanceof Boolean) {
                        RV.put(field, (Boolean) p);
                    }
                    if (p instanceof Double) {
                        RV.put(field, (Double) p);
                    }
                    if (p instanceof byte[]) {
                        RV.put(field, (byte[]) p);
                    }
                }
            }
            return RV;
        }
        /**
         * Returns the key unchanged, or with "T" appended when includeT is true; "Amount" becomes
         * "AmountT".
         */
        private String getKey(String theKey,boolean includeT){
            if (includeT==false)
                return theKey;
            else
                return theKey + "T";
        }
        /**
         * Reads CAJA from the CAJA config group, falling back to "01" when it is null or empty.
         */
        private String getCaja() {
            String RV;
            RV = gsConfigData.GetConfig("CAJA", "CAJA");
            RV = pBasics.isNotNullAndEmpty(RV) ? RV : "01";
            return RV;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread. The dialog is closed first; then the listener, if one was
            // set, receives the result.
            dialog.cancel();

            if (onTaskCompleted != null){
                onTaskCompleted.TaskCompleted(result);
            }
        }

    }
    /**
     * Writes the source's rows to a spreadsheet with a single sheet on a worker thread. The
     * dialog, theContext and the listener work as they do in cCallImport.
     */
    public class cCallExport extends AsyncTask<cCallExportInfo, String, Boolean> {
        private ProgressDialog dialog;
        public Context theContext;
        cCallExportInfo INFO;

        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.EXPORTANDODATOS), true);
        }

        @Override
        protected void onProgressUpdate(String... theStatus) {
            dialog.setMessage(theStatus[0]);
        }

        @Override
        protected Boolean doInBackground(cCallExportInfo... params){
            INFO = params[0];
            return processExcelGeneration();
        }

        private Boolean processExcelGeneration() {

            // One XLSContent per sheet, and only the fee sheet is exported. The task's result is
            // whatever ExportXLS returns.
            gsGenericImportExport.XLSContent C[] = new gsGenericImportExport.XLSContent[1]
                    ;

            C[0] = this.getFees();

            return (gsGenericImportExport.ExportXLS(C, this.INFO.Path + this.INFO.File));
        }

        /**
         * Walks the source cursor from the first row until it is past the last. Each row, limited
         * to the four column names, becomes one ContentValues through
         * pBasics.getRecordWithoutImagesHexColor. The sheet gets those names as its columns and
         * the name "Fees".
         */
        private gsGenericImportExport.XLSContent getFees(){
            ArrayList<ContentValues> ACV = new ArrayList<>();

            gsGenericDataSource DS = this.INFO.Source;
            DS.GetCursor().moveToFirst();

            String[] collist = {
                    "Code"
                    , "Amount"
                    , "FlatFee"
                    , "Percentage"
            };

            while(!DS.GetCursor().getCursor().isAfterLast()){
                ACV.add(pBasics.getRecordWithoutImagesHexColor(collist,DS.GetCursor().getCursor()));

                DS.GetCursor().moveToNext();
            }

            gsGenericImportExport.XLSContent RV = new gsGenericImportExport.XLSContent();
            RV.cv = ACV;
            RV.columns = collist;
            RV.sheetname = "Fees";

            return RV;
        }
        /**
         * Each entry in fields is a digit, one separator character, then a column name: the digit
         * picks the ContentValues in source, and the name picks the key. Example: "1:Code" copies
         * Code from source[1], and "0:*" copies every key of source[0] with putAll. A missing or
         * null value becomes an explicit null. A first character that is not a digit, or an index
         * past the array, throws.
         */
        private ContentValues joinContentValues(String[] fields, ContentValues[] source){
            ContentValues RV = new ContentValues();

            for(String q: fields){

                int thetable = Integer.parseInt(q.substring(0,1));
                String fieldname = q.substring(2);
                if(pBasics.isEquals("*",fieldname)){
                    RV.putAll(source[thetable]);
                }
                else {
                    Object p = source[thetable].get(fieldname);
                    if (p == null) {
                        RV.putNull(fieldname);
                    } else {
                        if (p instanceof String) {
                            RV.put(fieldname, (String) p);
                        }
                        if (p instanceof Byte) {
                            RV.put(fieldname, (Byte) p);
                        }
                        if (p instanceof Short) {
                            RV.put(fieldname, (Short) p);
                        }
                        if (p instanceof Integer) {
                            RV.put(fieldname, (Integer) p);
                        }
                        if (p instanceof Long) {
                            RV.put(fieldname, (Long) p);
                        }
                        if (p instanceof Float) {
                            RV.put(fieldname, (Float) p);
                        }
                        if (p instanceof Boolean) {
                            RV.put(fieldname, (Boolean) p);
                        }
                        if (p instanceof Double) {
                            RV.put(fieldname, (Double) p);
                        }
                        if (p instanceof byte[]) {
                            RV.put(fieldname, (byte[]) p);
                        }
                    }
                }
            }

            return RV;
        }
        /**
         * Same as the cCallImport version: "T" is appended only when includeT is true.
         */
        private String getKey(String theKey,boolean includeT){
            if (includeT==false)
                return theKey;
            else
                return theKey + "T";
        }
        /**
         * Same fallback as in cCallImport: "01" when the CAJA setting is null or empty.
         */
        private String getCaja() {
            String RV;
            RV = gsConfigData.GetConfig("CAJA", "CAJA");
            RV = pBasics.isNotNullAndEmpty(RV) ? RV : "01";
            return RV;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            dialog.cancel();

            if (onTaskCompleted != null){
                onTaskCompleted.TaskCompleted(result);
            }
        }

    }

    /**
     * Rebuilds TMP_FEES on each opening, so rows from an earlier visit do not remain, and then
     * points the "main" source at it. Every column is NOT NULL and Code is the primary key, so the
     * database rejects two rows with the same code and any row that lacks an amount. An exception
     * is shown as an error message.
     */
    protected void CreateCustomTable() {
        try {
            TTable = this.GetDataSourceFindById("main");
            TTable.setQuery("DROP TABLE [TMP_FEES]");
            TTable.ExecuteSQL();

            String S = "CREATE TABLE [TMP_FEES] (" + "\n";
            S = S + "  [Code] nvarchar(50) NOT NULL";
            S = S + "\n, [Amount] numeric(18,4) NOT NULL";
            S = S + "\n, [FlatFee] numeric(18,4) NOT NULL";
            S = S + "\n, [Percentage] numeric(18,4) NOT NULL";
            S = S + "\n" + ", PRIMARY KEY ([Code])";
            S = S + "\n" + ");";
            this.TTable.setQuery(S);
            this.TTable.ExecuteSQL();
            this.TTable.setQuery("SELECT * FROM TMP_FEES");
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Copies tm_Fees, ordered by Code, into TMP_FEES through a short-lived data source on the
     * "main" connection, which is closed and destroyed after the copy; the grid then edits only
     * the copy. RefreshCursor lets TTable's cursor see the new rows. An exception is shown as an
     * error message.
     */
    protected void FeesToTable()
    {
        gsGenericDataSource DS=null;
        ContentValues values;

        try
        {
            DS = new gsGenericDataSource(null);
            DS.setConnectionId("main");
            DS.setQuery("select * from tm_Fees order by Code");
            DS.ActivateDataConnection(false);
            DS.GetCursor().moveToFirst();
            while(!DS.GetCursor().getCursor().isAfterLast())
            {
                values = new ContentValues();

                values.put("Code"   , DS.GetCursor().getString("Code"));
                values.put("Amount"   , DS.GetCursor().getDouble("Amount"));
                values.put("FlatFee"   , DS.GetCursor().getString("FlatFee"));
                values.put("Percentage"   , DS.GetCursor().getString("Percentage"));

                TTable.Insert("TMP_FEES", values);

                DS.GetCursor().moveToNext();
            }

            TTable.RefreshCursor();
            DS.CloseDataConnection();
            DS.Destroy();
            DS=null;

        }
        catch (Exception E)
        {
            cCommon.ShowAbstractMessage(this.context,pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }
    /**
     * The TMP_FEES rows as one string, so CanClose can tell whether the fee table was edited.
     */
    protected String FeesSnapshot()
    {
        String S = "";
        // The current position is saved and restored at the end, so taking a snapshot does not
        // move the grid's selection; a position of -1, with nothing selected, is restored as -1.
        int currPos = TTable.GetCursor().getCursor().getPosition();
        // Refreshed first, so rows added or changed through the card or an import are included.
        TTable.RefreshCursor();
        TTable.GetCursor().moveToFirst();
        while(!TTable.GetCursor().getCursor().isAfterLast())
        {
            // Adds one line per row in the form Code;Amount;FlatFee;Percentage plus a newline.
            // Example: code "2" with 10, 0 and 5 gives a line like "2;10;0;5", with each number in
            // the text form getString returns. An empty table gives an empty string.
            S = S + TTable.GetCursor().getString("Code") + ";" + TTable.GetCursor().getString("Amount") + ";" + TTable.GetCursor().getString("FlatFee") + ";" + TTable.GetCursor().getString("Percentage") + "\n";
            TTable.GetCursor().moveToNext();
        }
        TTable.GetCursor().moveToPosition(currPos);
        return S;
    }
    /**
     * Replaces the contents of tm_Fees with the rows of TMP_FEES. Returns false after rolling back
     * the copy and showing the error if anything throws.
     */
    protected boolean TableToFees()
    {
        gsGenericDataSource DS=null;
        ContentValues values;

        try
        {
            DS = new gsGenericDataSource(null);
            DS.setConnectionId("main");

            // Deletes every row of tm_Fees through this source before it is opened on the table;
            // the empty where clause and empty argument array select all rows.
            DS.Delete("tm_Fees","",new String[]{});
            DS.ActivateDataConnection(false);
            DS.CloseDataConnection();

            DS.setQuery("select * from tm_Fees");
            DS.ActivateDataConnection(false);
            // The row copy runs inside one transaction, so an exception on any insert rolls back
            // every row written in it.
            DS.StartTransaction();

            TTable.RefreshCursor();
            TTable.GetCursor().moveToFirst();
            while(!TTable.GetCursor().getCursor().isAfterLast())
            {
                values = new ContentValues();

                values.put("Code"   , TTable.GetCursor().getString("Code"));
                // The three amounts are read with getDouble and stored as numbers.
                values.put("Amount"   , TTable.GetCursor().getDouble("Amount"));
                values.put("FlatFee"   , TTable.GetCursor().getDouble("FlatFee"));
                values.put("Percentage"   , TTable.GetCursor().getDouble("Percentage"));
                DS.Insert("tm_Fees",values);
                // Each copied row is logged, with its values, under the Programming entry kind.
                pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Added Fee range " + TTable.GetCursor().getString("Code"),pLogger.ConvertContentValues(values));

                TTable.GetCursor().moveToNext();
            }

            DS.CommitTransaction();
            DS.CloseDataConnection();
            DS.Destroy();
            DS=null;

            return true;
        } catch (Exception E) {
            if (DS != null) {
                DS.RollbackTransaction();
                DS.CloseDataConnection();
                DS.Destroy();
            }
            cCommon.ShowAbstractMessage(this.context,pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            return false;
        }
    }
    
	/**
	 * Registered in the constructor. The switch has only a default case, so every action falls
	 * through and the listener returns false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE  = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction theAction) {
			
		    switch(theAction.getAction())    {
		        default:
		            break;
		    }
			return false;
		}
	};

    /**
     * Card for adding or editing one TMP_FEES row, keyed on Code and sized 620 by 580. Its
     * CreateDataConnection is empty, so it works on the data sources the page passes in through
     * setDataSources, and its changes reach the grid's source directly.
     */
    class aFees_Card extends gsGenericData {

        public String WhereCondition;

        public aFees_Card(Object vParent, Context vContext){
            super(null);

            this.DataTable = "TMP_FEES";
            this.Claves.add("Code");

            this.context = vContext;

            this.setWindowParent(vParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(580);
            this.setCardWidth(620);

        }

        public void CreateFilterBar() {

        }
        public void CreateToolBar() {

        }
        public void CreateFooterBar() {

        }
        public void CreateActions() {
        }

        public void CreateFields() {

            // Each editor is bound to one field of the shared "main" source. The domains match the
            // grid columns: DM_CODIGO_20 for Code, DM_MONEY for the two amounts and
            // DM_PERCENT_3DEC for the percentage.
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",  null, 20, 80,100, cCommon.getLanguageString("Fee_Table_Code"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Code"), "DM_CODIGO_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",  null, 20, 140,130, cCommon.getLanguageString("Fee_Table_Amount"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Amount"), "DM_MONEY", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",  null, 20, 200,130, cCommon.getLanguageString("Fee_Table_FlatFee"), this.GetDataSourceFindById("main").FieldCollectionFindByName("FlatFee"), "DM_MONEY", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",  null, 20, 260,130, cCommon.getLanguageString("Fee_Table_Percent"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Percentage"), "DM_PERCENT_3DEC", 0);
        }

        @Override
        protected void ViewInitialized() {
            super.ViewInitialized();
        }

        /**
         * Runs before the card is used and sets the default for Code by walking the whole shared
         * cursor, for Insert and Edit cards alike.
         */
        @Override
        protected void ManuallyCreateComponents() {
            super.ManuallyCreateComponents();

            //Siguiente código libre: el mayor código numérico más uno
            int currPos = GetDataSourceFindById("main").GetCursor().getCursor().getPosition();

            // libre starts at 0, so an empty table, or one with only non-numeric or negative
            // codes, gives a default of "1". Example: codes "3", "10" and "A1" count as 3, 10 and
            // 0; libre ends at 10, and the default is "11".
            int libre=0;

            if(GetDataSourceFindById("main").GetCursor().getCount()>0) {
                GetDataSourceFindById("main").GetCursor().moveToFirst();
                while(!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()){

                    int numCode = 0;
                    try{
                        // Integer.valueOf accepts whole numbers only. Codes such as "2.5", "A1" or
                        // one beyond int range throw, are ignored and count as 0.
                        numCode = Integer.valueOf(GetDataSourceFindById("main").GetCursor().getString("Code"));
                    }
                    catch (Exception E)
                    {}

                    if(numCode>=libre) libre = numCode;

                    GetDataSourceFindById("main").GetCursor().moveToNext();
                }
            }

            // Restoring the saved position keeps an Edit card on the row selected in the grid.
            GetDataSourceFindById("main").GetCursor().moveToPosition(currPos);

            // Only the field's default value is changed here, through setFieldDefaultValue; the
            // row under the cursor is left as it is.
            GetDataSourceFindById("main").FieldCollectionFindByName("Code").setFieldDefaultValue(String.valueOf(libre+1));
        }

        @Override
        protected void ManuallyDestroyComponents() {
            super.ManuallyDestroyComponents();
        }

        public void CreateDataConnection() {
        }
    }

}
