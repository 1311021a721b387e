/*
 * Builds a two-panel screen for maintaining pack types stored in t0_Packs and the values of each
 * pack stored in t0_PacksValores. CreateDataConnection opens a "main" query over packs and a
 * "valores" query over values. A subscriptor maps the pack's Codigo onto Codigo_Pack, so the
 * values side is bound to the chosen pack. CreateFields lays out two switchable views: "main" uses
 * button grids and "grid" shows values in a data grid, and the ChangeView actions from
 * CreateActions move between them. ODAEL_MODULE intercepts Edit and Insert and opens aPacks_Card
 * or aPacksValores_Card on the same data sources, while two before-delete hooks refuse deletions
 * that the checks reject.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTranslations;

import java.util.ArrayList;

public class aPacks extends gsGenericData
{
	/**
	 * Holds what LayoutInflater.inflate returned in InstantiatePage. Because a non-null root is
	 * passed, that is the root LinearLayout itself with the page attached to it, so Close clears
	 * the whole container through this reference.
	 */
	private LinearLayout TMP;

	/**
	 * Vetoes deleting a pack. It returns false after showing an alert when the valores cursor
	 * holds any row or when cQuestions.CanDeletePack refuses the Codigo from the primary key; it
	 * returns true only when both checks pass, in that order.
	 */
	gsGenericDataSource.OnBeforeDelete aPacks_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete()
	{
		@Override
		public Boolean onBeforeDelete(pCursor DataSet, ContentValues pk)
		{
			Boolean retval = false;

			// Counts the rows now in the values cursor, which the subscriptor binds to the
			// selected pack through Codigo_Pack. A count of 1 or more stops the delete here,
			// before the database check is even asked.
			int values = GetDataSourceFindById("valores").GetCursor().getCursor().getCount();
			if (values > 0)
			{
				gsAbstractMessage message = new gsAbstractMessage(context);
				message.setKind(pEnum.MensajeKind.Alert);
				message.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_un_tipo_de_pack_que_tiene_valores__Elimine_primero_los_valores_));
				message.setExtendedInfo("");
				message.Run();
				return retval;
			}

			// The holder starts with a null value, and info.value is the text shown in the alert
			// when CanDeletePack refuses. The refusal reason is therefore expected to come back
			// through this holder.
			cQuestions.Holder<String> info = new cQuestions.Holder<>(null);
			if (!cQuestions.CanDeletePack(pk.getAsString("Codigo"), null, info))
			{
				gsAbstractMessage message = new gsAbstractMessage(context);
				message.setKind(pEnum.MensajeKind.Alert);
				message.setMessage(info.value);
				message.setExtendedInfo("");
				message.Run();
				return retval;
			}

			return true;
		}
	};

	/**
	 * Vetoes deleting a pack value. The primary key carries both Codigo_Pack and Codigo, which are
	 * the two keys aPacksValores_Card registers, and both go to cQuestions.CanDeletePackValores.
	 * On refusal the holder's text is shown as an alert and false is returned; otherwise the
	 * result is true.
	 */
	gsGenericDataSource.OnBeforeDelete aPacksValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete()
	{
		@Override
		public Boolean onBeforeDelete(pCursor DataSet, ContentValues pk)
		{
			Boolean retval = true;
			cQuestions.Holder<String> info = new cQuestions.Holder<>(null);
			if (!cQuestions.CanDeletePackValores(pk.getAsString("Codigo_Pack"), pk.getAsString("Codigo"), null, info))
			{
				gsAbstractMessage message = new gsAbstractMessage(context);
				message.setKind(pEnum.MensajeKind.Alert);
				message.setMessage(info.value);
				message.setExtendedInfo("");
				message.Run();
				return false;
			}

			return retval;
		}
	};


	/**
	 * Card for one row of t0_PacksValores. Besides the bound fields, it manages the value's name
	 * translations under class code PAKV. The number of configured languages decides what is
	 * offered: a second name editor for exactly two languages, or a translations dialog for more
	 * than two. The collected translations are written after each post.
	 */
	public class aPacksValores_Card extends gsGenericData
    {
		/**
		 * Translations for this value, kept from the moment the card opens until the row is
		 * posted. They are loaded in ViewInitialized for Edit, may be replaced by the translations
		 * dialog, and are saved by OAP. The field stays null until ViewInitialized runs.
		 */
		ArrayList<ContentValues> TRANSLATION_VALUES = null;

		public aPacksValores_Card(Object windowParent, Context context)
        {
            super(null);
			DataTable = "t0_PacksValores";
			OperationID = "valores";

			// Codigo and Codigo_Pack together form the row key, the same pair
			// aPacksValores_OnBeforeDelete reads from the primary key values.
			Claves.add("Codigo");
			Claves.add("Codigo_Pack");

			this.context=context;
			setWindowParent(windowParent);

            this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;

			setHelpCaption("");
			setHelpMessage("");

			setCardHeight(420);
			setCardWidth(520);

			OperationID = "valores";
        }

        /**
         * Fills the language flag images and, on Edit, the stored translation texts once the view
         * exists. The editors it looks up are created in CreateFields under the same
         * language-count conditions. For example, with two languages both Ed_Image_Second and
         * Ed_Nombre2 exist; with one language only the first flag is set.
         */
        @Override
        protected void ViewInitialized()
        {
            super.ViewInitialized();

            pEnum.CardKind cardKind=this.getCardKind();
            
            //Si el objeto tiene traducciones
            pEnum.CardKind CARDKIND = pEnum.CardKind.Insert;
            int nlan = cTranslations.GetCount();
            //Id imagesn
            if (nlan >= 1)
            {
            	// The first flag shows the default language next to the bound Nombre editor.
            	GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            if (nlan == 2)
            {
            	// The second flag shows the language at position 0, the same position whose code
            	// is used to load and save the Ed_Nombre2 text.
            	GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                
                //Si estamos editando, rellenar el campo
                if (this.getCardKind() == pEnum.CardKind.Edit)
                {
                    int langCode = cTranslations.GetLanguageCodeAtPos(0);
                    // Ed_Nombre2 has no bound field, so on Edit its text is loaded here by hand
                    // from the stored translation for this row's Codigo in the language at
                    // position 0.
                    String texto = cTranslations.GetTranslationForClassCode("PAKV", GetDataSourceFindById("valores").GetCursor().getString("Codigo"), langCode);

                    GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre2").SetCurrentValue(texto);
                }
            }

            // Insert and other card kinds start with an empty list, so OAP and the dialog always
            // have a non-null list to work with.
            if (this.getCardKind() == pEnum.CardKind.Edit)
            { TRANSLATION_VALUES = cTranslations.GetAllTranslations("PAKV", GetDataSourceFindById("valores").GetCursor().getString("Codigo")); }
            else
            { TRANSLATION_VALUES = new ArrayList<ContentValues>(); }
        }

        /**
         * Runs after the values data source posts a row. It first saves TRANSLATION_VALUES under
         * the Codigo taken from OldValues. Then, with exactly two languages, it stores the unbound
         * Ed_Nombre2 text as the translation for language position 0, so that write comes after
         * the list save.
         */
        protected gsGenericDataSource.OnAfterPost OAP = new gsGenericDataSource.OnAfterPost()
        {
            @Override
            public void onAfterPost(pCursor cursor, ContentValues OldValues, ContentValues NewValues)
            {
                //Guardar los campos multidioma (principal y secundario)
                cTranslations.SaveAllTranslations("PAKV", OldValues.getAsString("Codigo"), TRANSLATION_VALUES);

                //Guardar el campo del texto secundario
                int nlan = cTranslations.GetCount();
                if (nlan == 2)
                {
                    //Recuperar el codigo de idioma
                    int langCode = cTranslations.GetLanguageCodeAtPos(0);
                    //Recuperar el texto secundario
                    String texto = (String)GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre2").GetCurrentValue();
                    //Guardar la translation
                    cTranslations.SetTranslationForClassCode("PAKV", OldValues.getAsString("Codigo"), langCode, texto);
                }
            }
        };

        /**
         * Attaches OAP to the values data source. ODAEL_MODULE hands this card the screen's own
         * data sources, so ManuallyDestroyComponents must detach OAP again; otherwise later posts
         * on that shared source would keep running this card's translation saving.
         */
        @Override
        protected void ManuallyCreateComponents()
        {
            super.ManuallyCreateComponents();

            GetDataSourceFindById("valores").addOnAfterPost(OAP);
        }

        @Override
        protected void ManuallyDestroyComponents()
        {
            super.ManuallyDestroyComponents();

            GetDataSourceFindById("valores").removeOnAfterPost(OAP);
        }
        
        /**
         * Builds the value card. Code and name are bound fields, and the flag images are read-only
         * and unbound. The language count then chooses between the second-language editors and the
         * multi-language button. The pack combo, order and the unit and policy editors inside
         * Ed_PanelAvanazado follow.
         */
        @Override
        public void CreateFields()
        {
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

            EditorAdd("valores", pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 101, 65, 55, "", null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
            
            // On screens that are not full size, the name editor gets width -1 instead of 350; the
            // same switch applies to Ed_Nombre2 below.
            if(pBasics.IsFullSize())
            	EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 101, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            else
            	EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 101, -1, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            
            //=== IDOMAS MULTIPLES ============================
            int nlan = cTranslations.GetCount();
            if (nlan == 2)
            {
                // Created only with exactly two languages, which is also the only case in which
                // ViewInitialized and OAP touch Ed_Image_Second and Ed_Nombre2.
                EditorAdd("valores", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 105, 65, 55, "", null, "DM_NOMBRE_60", 0);
                GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);                
                
                if(pBasics.IsFullSize())
                	EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else
                	EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 20, 105, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                
            }

            //Si tiene mas de dos codigos, debe saltar un cuadro multiidioma
            if (nlan > 2)
            {
                // With three or more languages no second editor is added. Instead Ed_Nombre is
                // marked multi-language and given a language button that opens the aMultiidioma
                // dialog.
                GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                /* Se añade el listener */
                GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener()
                {
                    @Override
                    public void onClick(Object sender, gsEditor editor)
					{
						// The dialog receives the class code, the code and native name currently
						// typed in the card, and the card's current TRANSLATION_VALUES list
						// reference.
						final aMultiidioma translations = new aMultiidioma(getWindowParent(), context);
						translations.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
						translations.setCardKind(pEnum.CardKind.Unbound);
						translations.setCardParent(getWindowParent());


						translations.CLASE = "PAKV";
						translations.CODIGO = (String)GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
						translations.TEXTONATIVO = (String)GetDataViewFindById("valores").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
						translations.TRANSLATION_VALUES = TRANSLATION_VALUES;
						
						translations.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener()
						{
							@Override
							public void Listener(boolean Canceled)
							{
								// The close flag picks which list becomes the card's
								// TRANSLATION_VALUES: the dialog's RESULT_TRANSLATION_VALUES when
								// Canceled is true, and its TRANSLATION_VALUES otherwise. OAP
								// later saves whichever list was adopted.
								if (Canceled)
								{
									//Guardar las translations del cambiar idiomas
									TRANSLATION_VALUES = translations.RESULT_TRANSLATION_VALUES;
								}
								else
								{
									//Adoptar las translations temporales
									TRANSLATION_VALUES = translations.TRANSLATION_VALUES;
								}
							}
						});

						// Every input of the dialog and its close listener are assigned before the
						// layout is created.
						translations.CreateLayout("main");
                    }
                });
            }

            // Pack combo bound to Codigo_Pack through the DM_PACKS domain, so the pack a value
            // belongs to is chosen on this card.
            EditorAdd("valores", pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad", null, 20, 200, 225, 65, cCommon.getLanguageString(R.string.Pack), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo_Pack"), "DM_PACKS", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Orden", null, 21, 200, 125, 65, cCommon.getLanguageString(R.string.Orden), GetDataSourceFindById("valores").FieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);

            // Panel with height -2 that groups the unit limits and the calculation policy; the
            // five editors after it pass it as their parent.
            EditorAdd("valores", pEnum.EditorKindEnum.Panel, "Ed_PanelAvanazado", null, 20, 110, 500, -2, "", null, "DM_NOMBRE_60", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidMinimas", GetDataViewFindById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"), 1, 1, 150, 65, cCommon.getLanguageString(R.string.PACK_MINIMO), GetDataSourceFindById("valores").FieldCollectionFindByName("UnidMinimas"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidMaximas", GetDataViewFindById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"), 2, 1, 150, 65, cCommon.getLanguageString(R.string.PACK_MAXIMO), GetDataSourceFindById("valores").FieldCollectionFindByName("UnidMaximas"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidSalto", GetDataViewFindById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"), 1, 2, 150, 65, cCommon.getLanguageString(R.string.PACK_SALTO), GetDataSourceFindById("valores").FieldCollectionFindByName("UnidSalto"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_UnidIncluidas", GetDataViewFindById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"), 2, 2, 150, 65, cCommon.getLanguageString(R.string.PACK_INCLUIDO), GetDataSourceFindById("valores").FieldCollectionFindByName("UnidIncluidas"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.ComboBox, "Ed_PoliticaCalculo", GetDataViewFindById("valores").EditorCollectionFindByName("Ed_PanelAvanazado"), 1, 3, 300, 65, cCommon.getLanguageString(R.string.PACK_CALCULO), GetDataSourceFindById("valores").FieldCollectionFindByName("PoliticaCalculo"), "DM_POLITICAPACKS", 0);

            GetDataViewFindById("valores").EditorCollectionFindByName("Ed_PanelAvanazado").setLabelClass("RowOddPadding");
        }
        
        /**
         * The card adds no queries, filters, footers, actions or toolbars of its own and works
         * only on the data sources handed to it through setDataSources.
         */
        @Override
        public void CreateDataConnection()
        {
        }

        @Override
        public void CreateFilterBar()
        {
        }

        @Override
        public void CreateFooterBar()
        {
        }
        
        @Override
        public void CreateActions()
        {
        }

        @Override
        public void CreateToolBar()
        {
        }
    }
    
    /**
     * Card for a pack type in t0_Packs, with only code and name editors on the main data source.
     * It works on the data sources that ODAEL_MODULE passes in.
     */
    public class aPacks_Card extends gsGenericData
    {
        public aPacks_Card(Object windowParent, Context context)
        {
            super(null);
            DataTable = "t0_Packs";

            Claves.add("Codigo");

            this.context=context;
            setWindowParent(windowParent);

            this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(350);
            setCardWidth(620);
        }

        @Override
        public void CreateFields()
        {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        }
        
        @Override
        public void CreateDataConnection()
        {
        }

        @Override
        public void CreateFilterBar()
        {
        }

        @Override
        public void CreateFooterBar()
        {
        }
        
        @Override
        public void CreateActions()
        {
        }

        @Override
        public void CreateToolBar()
        {
        }
    }

	/**
	 * Builds the page inside windowParent, which must be a LinearLayout or the cast in
	 * InstantiatePage fails. Help texts and the menu come from FormParent. Two layers are added,
	 * one 250 wide and one -1. Editors and toolbars later pick a layer by index: 0 for packs and 1
	 * for values.
	 */
	public aPacks(Object windowParent, Context context, cSiodroidActivity FormParent)
    {
        super(null);
		Claves.add("Codigo");
		this.context=context;

        InstantiatePage((LinearLayout) windowParent, R.string.Packs);

		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;

		FormParent.setHelpCaption(R.string.Ayuda___Gestion_de_Tipos_de_Pack);
		FormParent.setHelpMessage(R.string.HELPPACKS);

		FormParent.setSHelpCaption("Ayuda___Gestion_de_Tipos_de_Pack");
		FormParent.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Packs));

		//TITULOS DE LAS CAPAS
		AddLayer(true, 250, false);
        AddLayer(true, -1, false);

    	PageLayout = pEnum.pageLayout.Manual;	
    	
    	// ODAEL_MODULE is an instance field, so its initializer has already run once super(null)
    	// returned, and the listener passed here is not null.
    	setOnDataActionAlternative(ODAEL_MODULE);
		ActivityMenu = FormParent.ActivityMenu;
		ActivityForm = FormParent;
    }
    
    /**
     * Inflates the assist page layout into root and points viewRoot at its body, so this screen's
     * editors are placed inside assistpagebody. The caption is set both on the page header and as
     * the card caption.
     */
    public void InstantiatePage(LinearLayout root, int Caption)
	{        
		LayoutInflater ly = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        TMP=(LinearLayout)ly.inflate(R.layout.assistpage,root);
        this.viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
             
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(Caption));
	}
    
    /**
     * After the base close, clears every child view from the container held in TMP and drops the
     * reference. The null check makes a second Close skip this step.
     */
    @Override
	public void Close()
	{
		super.Close();
		
		if(TMP!=null)
		{
	    	TMP.removeAllViews();
	    	TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}

	/**
	 * Declares the fields of both data sources and the editors of both views. The lookups here
	 * refer to data sources opened by CreateDataConnection and to the ButtonGrid and
	 * ButtonGridView actions added in CreateActions.
	 */
	@Override
	public void CreateFields()
    {
		// Codigo is the pack key, with NEXT_PACK passed to setFieldDomainNext; values use
		// NEXT_PACKS_VALOR the same way.
		FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PACK"); 
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        // Pack list for the main view: a single-column button grid over main in layer 0. It shows
        // Nombre and is keyed by Codigo, sorts as text, allows one selection, keeps a fixed cell
        // size and does not allow editing values.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Packs), GetDataSourceFindById("main"), true, "", 0);

        gsEditor Grv_Propiedades = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
		Grv_Propiedades.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		Grv_Propiedades.setGridItemsType("Imageless");
		Grv_Propiedades.setGridCellsCanDecreaseSize(false);
		Grv_Propiedades.setGridCellsCanIncreaseSize(false);
		Grv_Propiedades.setGridCols(1);
		Grv_Propiedades.setGridColsLow(2);
		Grv_Propiedades.setGridRows(10);
		Grv_Propiedades.setGridItemsWidth(100.0);
		Grv_Propiedades.setGridItemsHeight(40.0);
		Grv_Propiedades.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		Grv_Propiedades.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		Grv_Propiedades.setFieldImage(null);
		Grv_Propiedades.setFieldOrder(null);
		Grv_Propiedades.setFieldSelected(null);
		Grv_Propiedades.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		Grv_Propiedades.setGridCanChangeValues(false);

		//VALORES
		FieldAdd("valores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PACKS_VALOR"); 
		FieldAdd("valores", "Codigo_Pack", "DM_PACKS", true, false);
		FieldAdd("valores", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("valores", "Orden", "DM_NUMERIC_0DEC", true, false);
		// The four unit limits default to 1 and PoliticaCalculo to H, so a new value starts with
		// these unless the user changes them.
		FieldAdd("valores", "UnidMinimas", "DM_NUMERIC_0DEC", true, false, 1);
		FieldAdd("valores", "UnidMaximas", "DM_NUMERIC_0DEC", true, false, 1);
		FieldAdd("valores", "UnidSalto", "DM_NUMERIC_0DEC", true, false, 1);
		FieldAdd("valores", "UnidIncluidas", "DM_NUMERIC_0DEC", true, false, 1);
		FieldAdd("valores", "PoliticaCalculo", "DM_POLITICAPACKS", true, false, "H");
        
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 1);
        
        // Values shown as a button grid in layer 1 over the valores source, so it lists the values
        // bound to the current pack.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), true, "", 1);

        gsEditor Grv_Valores = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Valores");
        Grv_Valores.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        Grv_Valores.setGridItemsType("Articulo");
        Grv_Valores.setGridCellsCanDecreaseSize(true);
        Grv_Valores.setGridCellsCanIncreaseSize(true);
        Grv_Valores.setGridCols(6);
        Grv_Valores.setGridColsLow(3);
        Grv_Valores.setGridRows(4); 
        Grv_Valores.setGridRows(5);
        Grv_Valores.setGridItemsWidth(75.0);
        Grv_Valores.setGridItemsHeight(75.0);
        Grv_Valores.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        Grv_Valores.setFieldCodigo(GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"));
        Grv_Valores.setFieldImage(null);
        Grv_Valores.setFieldOrder(null);
        Grv_Valores.setFieldSelected(null);
        Grv_Valores.setFieldTexto(GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"));
        Grv_Valores.setGridCanChangeValues(false);
        
        //ACCION PARA VISTA REJILLA VALORES
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
        
        /** VISTA REJILLA **/
        EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Packs), GetDataSourceFindById("main"), true, "", 0);

        // The grid view repeats the pack list with the same settings, except that it uses
        // SelectionONEPLUS instead of SelectionONE.
        gsEditor Grv_PropiedadesG = GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Propiedades");
		Grv_PropiedadesG.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		Grv_PropiedadesG.setGridItemsType("Imageless");
		Grv_PropiedadesG.setGridCellsCanDecreaseSize(false);
		Grv_PropiedadesG.setGridCellsCanIncreaseSize(false);
		Grv_PropiedadesG.setGridCols(1);
		Grv_PropiedadesG.setGridColsLow(2);
		Grv_PropiedadesG.setGridRows(10);
		Grv_PropiedadesG.setGridItemsWidth(100.0);
		Grv_PropiedadesG.setGridItemsHeight(40.0);
		Grv_PropiedadesG.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		Grv_PropiedadesG.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		Grv_PropiedadesG.setFieldImage(null);
		Grv_PropiedadesG.setFieldOrder(null);
		Grv_PropiedadesG.setFieldSelected(null);
		Grv_PropiedadesG.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
		Grv_PropiedadesG.setGridCanChangeValues(false);
        
        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 1);

        // In the grid view, values appear as a data grid whose columns are the two editors that
        // follow, both taking Gr_Valores as their parent.
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), true, "", 1);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);
        
        // Bt_ButtonGridView runs the ButtonGridView action, a ChangeView back to the main view,
        // just as Bt_ButtonGrid runs ButtonGrid to reach the grid view.
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
    }

	/**
	 * Opens packs ordered by Nombre and values ordered by Orden, passing main as the third
	 * argument to both. It then links them: the subscriptor takes main as its source and maps
	 * Codigo to Codigo_Pack on valores, which binds the values to the current pack.
	 */
	@Override
	public void CreateDataConnection()
    {
		QueryAdd("main", "SELECT * FROM t0_Packs order by Nombre", "main");
		QueryAdd("valores", "SELECT * FROM t0_PacksValores order by Orden", "main", true);

		gsSubscriptor Subscriptorv = new gsSubscriptor();
		Subscriptorv.setSubscriptorName("name");
		Subscriptorv.setSubscriptorDestination(GetDataSourceFindById("valores"));
		gsSubscriptorSource Sourcev = Subscriptorv.AddSource("propiedad", GetDataSourceFindById("main"));
		Sourcev.AddFieldMap("Codigo", "Codigo_Pack");
		Sourcev.AttachBinding();

        // Attached only after both queries exist: main gets the pack veto and valores gets the
        // value veto.
        GetDataSourceFindById("main").addOnBeforeDelete(aPacks_OnBeforeDelete);
        GetDataSourceFindById("valores").addOnBeforeDelete(aPacksValores_OnBeforeDelete);
    }

    @Override
	public void CreateFilterBar()
    {
    }

    @Override
	public void CreateFooterBar()
    {
    }
    
    /**
     * Creates the default actions per view and source: the mainpropiedades and gridpropiedades
     * sets act on main, and mainvalores and gridvalores act on valores. Two ChangeView actions,
     * ButtonGrid and ButtonGridView, switch to grid and back to main, and each Insert action is
     * recaptioned Pack or Valor.
     */
    @Override
    public void CreateActions()
    {
    	//Crear las acciones por defecto
    	CreateDefaultActions("mainpropiedades","main");
    	CreateDefaultActions("mainvalores","valores");
    	
    	CreateDefaultActions("gridpropiedades","main");
    	CreateDefaultActions("gridvalores","valores");
    	
    	ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
    	ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");
    	
    	GetDataActionFindById("mainpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Pack));
    	GetDataActionFindById("gridpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Pack));
    	
		GetDataActionFindById("mainvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
		GetDataActionFindById("gridvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
    }

    @Override
    public void CreateToolBar()
    {
    	// One default toolbar per action set, using the same ids as CreateActions. It is placed on
    	// layer 0 for packs and layer 1 for values, in the view named by the last argument.
    	CreateDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0, "main");
    	CreateDefaultToolBar("mainvalores", "valores", "mainvalores", 1, "main");
    	
    	CreateDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0, "grid");
    	CreateDefaultToolBar("gridvalores", "valores", "gridvalores", 1, "grid");
    }
    
    /**
     * Replaces the default Edit and Insert handling. For data source main it opens aPacks_Card,
     * and for valores it opens aPacksValores_Card, giving the card this screen's data sources, a
     * caption, the card kind and this window as parent. It returns true after opening a card and
     * false for any other action or data source id.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() 
	{
	@Override
		public Boolean OnDataActionExecute(final gsAction Action) 
		{
			switch(Action.getAction())
			{
			case Edit:
				
				if (pBasics.isEquals(Action.getDataSourceId(),"main"))
				{
					aPacks_Card Props = new aPacks_Card(getWindowParent(), context);
					Props.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Tipo_de_Pack_existente));
					Props.setCardKind(pEnum.CardKind.Edit);
					Props.setCardParent(getWindowParent());
					Props.setDataSources(getDataSources());
					Props.CreateLayout(Action.getDataSourceId());
					return true;
				}
				if (pBasics.isEquals(Action.getDataSourceId(),"valores"))
				{
					aPacksValores_Card Props = new aPacksValores_Card(getWindowParent(), context);
					Props.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
					// The card kind matters in aPacksValores_Card: Edit loads the stored
					// translations and the second-language text, while Insert starts with an empty
					// list.
					Props.setCardKind(pEnum.CardKind.Edit);
					Props.setCardParent(getWindowParent());
					Props.setDataSources(getDataSources());
					Props.CreateLayout(Action.getDataSourceId());
					return true;
				}
				break;
			case Insert:
				
				if (pBasics.isEquals(Action.getDataSourceId(),"main"))
				{
					aPacks_Card Props = new aPacks_Card(getWindowParent(), context);
					Props.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Tipo_de_Pack));
					Props.setCardKind(pEnum.CardKind.Insert);
					Props.setCardParent(getWindowParent());
					Props.setDataSources(getDataSources());
					Props.CreateLayout(Action.getDataSourceId());
					return true;
				}
				if (pBasics.isEquals(Action.getDataSourceId(),"valores"))
				{
					aPacksValores_Card Props = new aPacksValores_Card(getWindowParent(), context);
					Props.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
					Props.setCardKind(pEnum.CardKind.Insert);
					Props.setCardParent(getWindowParent());
					Props.setDataSources(getDataSources());
					Props.CreateLayout(Action.getDataSourceId());
					return true;
				}
				break;
			}
			
			
			return false;
		}
	};
}
