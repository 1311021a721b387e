/*
 * Builds a page that shows one row per client license slot and lets the user release a slot that
 * is in use. The constructor inflates the page frame through InstantiatePage, sets help texts and
 * switches the page layout to Manual. CreateFields reads the current license kind to fix
 * MAX_LICENSES and adds per-slot editors whose names end in the slot index. ViewInitialized and
 * LoadInformation look those editors up by the same names to number them, fill their state and
 * wire the release buttons, so CreateFields must run before them. A confirmed release erases that
 * slot's licenses and reruns LoadInformation to redraw every row and the QR image.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.lang.reflect.Method;

public class aLicenciasCLI extends gsGenericData {

    // *********
    // Variables
    // *********
    int MAX_LICENSES = 0;

    // **********
    // Components
    // **********
    gsDeviceSCN DeviceSCN;

    // *******
    // Windows
    // *******
    private LinearLayout TMP;

    // ************
    // Constructors
    // ************
    @SuppressWarnings("deprecation")
	public aLicenciasCLI(Object source, Context iContext, cSiodroidActivity form) {
        // The base gets no source; the page's root view is set later, by InstantiatePage.
        super(null);

        // Must be set before InstantiatePage, which uses it to get the layout inflater.
        context= iContext;

        // ======
        // Claves
        // ======
        Claves.add("Codigo");

        // source is cast to LinearLayout, so a caller passing any other view type gets a
        // ClassCastException here.
        InstantiatePage((LinearLayout) source, R.string.LICENCIASCLI);

        // Grid kind, even though the page is made only of labels, a panel per slot and buttons.
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // ====
        // Help
        // ====
        form.setHelpCaption(R.string.Ayuda___Licencias_Cli);
        // Help is set twice, as resource ids here and as a string key and help section below.
        form.setHelpMessage(R.string.HELPLICENCIASCLI);
        form.setSHelpCaption("Ayuda___Licencias_Cli");
        // The string-based help text comes from the help wrapper's LicensesCli section.
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.LicensesCli));

        // =========
        // Add layer
        // =========
        AddLayer(false, -1, true);

        // ==============
        // Change to Manual
        // ==============
        pEnum.pageLayout FT = PageLayout;
        // Switches to the Manual layout only after AddLayer has run with the earlier layout kind.
        PageLayout = pEnum.pageLayout.Manual;

        // ===========================
        // Copy activity's Menu object
        // ===========================
        ActivityMenu = form.ActivityMenu;

        // ===========================
        // Link Activity to detail class Variable
        // ===========================
        ActivityForm = form;
    }

    // ==========================================
    // INSTANTIATE PAGE
    // ==========================================
    public void InstantiatePage(LinearLayout source, int id) {
        // ========================
        // Insert in the base frame
        // ========================
        LinearLayout TP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, source);
        // Because inflate was given source as root, it attached the page to source and returned
        // source itself, so TT is the caller's container rather than the page's own root.
        LinearLayout TT = TP;
        // The body container inside the inflated frame becomes this page's view root.
        viewRoot = (RelativeLayout) TT.findViewById(R.id.assistpagebody);

        // ================
        // Informar caption
        // ================
        ((TextView) TT.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(id));
        ((TextView) TT.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // ===============
        // Assign to class
        // ===============
        TMP = TT;

        // The card caption uses the same language string as the header text.
        this.setCardCaption(cCommon.getLanguageString(id));
    }

    // ==========================
    // Destroyer of subcomponents
    // ==========================
    @Override
    public void Close(){
    	
    	// The base class closes first; only then are this page's views released.
    	super.Close();
    	
    	// ================
    	// Destroy elements
    	// ================
        if (TMP != null)
        {
        	// TMP is the container passed in as source, so this clears everything in it, not only
        	// this page.
        	TMP.removeAllViews();
        	TMP.removeAllViewsInLayout();
        	
        	// Nulling it makes a second Close skip this block.
        	TMP= null;
        }
    }    
    
    /**
     * No data source is needed; every value shown is written into the editors directly.
     */
    @Override
    public void CreateDataConnection() {
        // Por defecto
    }

    @Override
    public void CreateFields() {

        // MAX_LICENSES stays 0 for any license kind other than these two, so no slot rows are
        // built and every later per-slot loop does nothing.
        if (cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense()) == cLicenseManager.LicenseKindExtended.SiodroidServer3){MAX_LICENSES=3;}
        // Example: the second kind gives MAX_LICENSES 6, so slots 0 to 5 are built.
        if (cLicenseManager.getLicenseKindExtended(cLicenseManager.getLicense()) == cLicenseManager.LicenseKindExtended.SiodroidServer6){MAX_LICENSES=6;}

        // Header label spans the page above the QR image.
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Cabecera", null, 19, 60, -1, -2, cCommon.getLanguageString(R.string.HEADER_LICENCIASCLI), null, "DM_NOMBRE_20", 0);GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cabecera").setLabelClass("CENTER_CENTER_2BIG");
        // Read-only image whose drawable is chosen at the end of LoadInformation.
        EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_QrCode", null, 19, 61, -1, 150, null, null, "DM_NOMBRE_20", 0);GetDataViewFindById("main").EditorCollectionFindByName("Ed_QrCode").setEditorReadOnly(true);

        // Large screens give each slot a single line of number, state, key and button, at position
        // 70 + x; slot 2 lands at 72.
        if (pBasics.isPlus8Inch()) {
            for (Integer x=0;x<MAX_LICENSES;x++) {
                EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + x, null, 19, 70 + x, -1, -2, null, null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 19, 70 + x, 80, 80, null, null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Estado_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 20, 70 + x, 150, 80, cCommon.getLanguageString(R.string.Estado), null, "DM_NOMBRE_20", 0);
                // The key label is styled bold and vertically centered so it lines up with the
                // number circle.
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_HardwareId_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 20, 70 + x, 360, 80, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, "DM_NOMBRE_20", true, 0);GetDataViewFindById("main").EditorCollectionFindByName("Ed_HardwareId_" + x).setLabelClass("VCENTER_BOLD");
                EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Liberar_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 20, 70 + x, 180, 65, cCommon.getLanguageString(R.string.Desconectar), null, "DM_NOMBRE_20", 0);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + x).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");
                // Slots start at 0 but are shown from 1, so even x (shown as 1, 3, 5) gets RowOdd.
                if ((x % 2) == 0) {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x).setLabelClass("RowOdd");
                } else {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x).setLabelClass("RowEven");
                }
            }
        }
        else {
            // Smaller screens split each slot over two lines starting at 70 + 5x; slot 1 uses 75
            // and 76, leaving gaps between slots.
            for (Integer x = 0; x < MAX_LICENSES; x++) {
                EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + x, null, 19, 70 + (x * 5), -1, -2, null, null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 19, 70 + (x * 5), 65, 65, null, null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_HardwareId_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 20, 70 + (x * 5), -1, 65, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, "DM_NOMBRE_20", true, 0);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_HardwareId_" + x).setLabelClass("VCENTER_BOLD");
                // Second number cell, present only in this two-line layout and not filled by this
                // class.
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 19, 71 + (x * 5), 65, 65, null, null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Estado_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 20, 71 + (x * 5), 110, 65, cCommon.getLanguageString(R.string.Estado), null, "DM_NOMBRE_20", 0);
                // Width -1 lets the release button take the rest of the second line.
                EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Liberar_" + x, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x), 20, 71 + (x * 5), -1, 65, cCommon.getLanguageString(R.string.Desconectar), null, "DM_NOMBRE_20", 0);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + x).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");
                if ((x % 2) == 0) {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x).setLabelClass("RowOdd");
                } else {
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + x).setLabelClass("RowEven");
                }
            }
        }

    }

    /**
     * No filter bar, footer, toolbar or actions are built for this page.
     */
    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateActions() {

    }

    /**
     * The page can always be closed; nothing is pending.
     */
    @Override
    public Boolean CanClose() {
        return true;
    }

    @Override
    public void BeforeClose() {

    }

    @Override
    protected void ViewInitialized() {

        // Writes the visible numbers 1 to MAX_LICENSES; each editor's component must be a label or
        // the cast fails.
        for (Integer x=0;x<MAX_LICENSES;x++) {
            gsAbstractEditLabel editor_label = (gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + x).getComponentReference();
            editor_label.SetValue(String.valueOf(x+1));
        }

        // Fills states only after numbering, so every row is complete once shown.
        LoadInformation();

        // ====================
        // Do not show software keyboard
        // ====================
        hideKeyboard(ActivityForm);

    }

    /**
     * Fills each slot's state, key and button visibility from the license manager, reattaches the
     * release handlers, then picks the QR image; it runs on first view and again after each
     * release.
     */
    private void LoadInformation() {
        for (Integer x=0;x<MAX_LICENSES;x++) {
            // Slots are 1-based in the license manager: x = 0 reads slot 1.
            String CLI = cLicenseManager.getLicenseCliByNumber(x + 1);
            gsAbstractEditLabel editor_label = (gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + x).getComponentReference();
            gsAbstractEditLabel editor_hwid = (gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_HardwareId_" + x).getComponentReference();
            gsAbstractEditButton editor_button = (gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Liberar_" + x).getComponentReference();

            // In-use branch: the stored key is shown under an HWID heading, the state tag turns
            // orange and the release button appears.
            if (pBasics.isNotNullAndEmpty(CLI)) {
                editor_hwid.SetValue("HWID:\n" + CLI);
                editor_label.SetValue(cCommon.getLanguageString(R.string.LIC_EN_USO));
                editor_button.setVisible(true);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + x).setLabelClass("TAG_ORANGE");
                // Both branches set the same margins, so only the tag color and text change
                // between states.
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + x).setLabelTopMargin(48);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + x).setLabelBottomMargin(38);
                editor_label.UpdateLayoutClass();
            } else {
                // Free branch: the key is cleared and the button hidden, so a free slot offers no
                // release.
                editor_hwid.SetValue("");
                editor_label.SetValue(cCommon.getLanguageString(R.string.LIC_NOT_EN_USO));
                editor_button.setVisible(false);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + x).setLabelClass("TAG_GREEN");
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + x).setLabelTopMargin(48);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado_" + x).setLabelBottomMargin(38);
                editor_label.UpdateLayoutClass();
            }

            //ESTO ES DE LIBERAR
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Liberar_" + x).setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                @Override
                public void onClick(Object control, gsEditor editor) {
                    // The slot comes from the editor name: Ed_Liberar_4 gives 4, plus 1 gives slot
                    // 5, matching x + 1 above, so this relies on CreateFields' naming.
                    int _number = Integer.parseInt(editor.getEditorName().replace("Ed_Liberar_", "")) + 1;

                    pQuestion p = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.DELETE_CLI), context);
                    // Nothing is erased unless the question's Run returns true.
                    if (p.Run()) {
                        // Erases every client license stored for that slot number, then informs
                        // the user.
                        cLicenseManager.eraseAllCliLicensesByNumber(_number);
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CLI_DELETED));
                        // Reloading redraws all rows, not just the released one, and resets the QR
                        // image.
                        LoadInformation();
                    }
                }
            });
        }

        // ======
        // QRCODE
        // ======
        Drawable D;
        switch (cMain.currentPragma.PRAGMAKIND) {
            case pulsa_cashr_market:
            case pulsa_cli_market:
            case pulsa_market:
                D = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "siodroid_cli_pulsa", "");
                break;
            default:
                D = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "siodroid_cli", "");
                break;
        }
        // The chosen drawable goes into the read-only QR image editor.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_QrCode").SetCurrentValue(D);

    }

    /**
     * Hides the soft keyboard for the given activity using a window token from its focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flags 0 requests hiding with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the soft keyboard from opening when the given text view gains focus.
     */
    protected void DisableTextEdit(TextView iTextView) {

        // From API 21 the setter is public and called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iTextView.setShowSoftInputOnFocus(false);
        } else {
            // Before API 21 the setter is reached by reflection; any failure is ignored, leaving
            // the view's keyboard behavior as it was.
            Method method = null;
            try {
                method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(iTextView, false);
            } catch (Exception e) {
                // ignore
            }
        }
    }

}
