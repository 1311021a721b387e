/*
 * Builds an assistant page for changing the password of the ADMIN user. The constructor inflates
 * the page layout into the given container and sets the title and help texts. CreateFields adds an
 * info label, three password editors and a button to the "main" data view. The button's handler
 * checks the inputs, reads the ADMIN row from ts_Usuarios, compares the current password unless
 * cMain.USUARIO_FORCEDADMIN is set, and then writes the new one. ViewInitialized disables the
 * current-password editor in that forced case, and Close empties the inflated views.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.cTicketPreview;

import java.util.ArrayList;

public class aCambiarPasswordAdmin extends gsGenericData {
    /**
     * Holds the container returned by InflatePage's inflate call, kept so that Close can empty it
     * and drop the reference.
     */
    private LinearLayout TMP;
    protected ArrayList<pButtonSimple> buttons = new ArrayList<>();
    //VBles de la previsualización del ticket
    protected int FormatoActual;
    protected cTicket.zTicket TicketDemo;
    protected cTicketPreview CTICKETPREVIEW;

    public aCambiarPasswordAdmin(Object buffer, Context context, cSiodroidActivity actividad) {
        super(null);

        // The page's own table is t0_Empresa, but the password change does not use it: it opens
        // its own data source on ts_Usuarios.
        this.DataTable = "t0_Empresa";

        this.context = context;
        // Must run after context is assigned, because InstantiatePage reads this.context to get
        // the layout inflater.
        this.InstantiatePage((LinearLayout) buffer, R.string.Cambiar_Contrasenya_usuario_Admin);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        actividad.setHelpCaption(R.string.Ayuda___Cambiar_Contrasenya_usuario_Admin);
        actividad.setHelpMessage(R.string.HELPCAMBIARPASSWORDUSUARIOADMIN);
        actividad.setSHelpCaption("Ayuda___Cambiar_Contrasenya_usuario_Admin");
        actividad.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AdminPassword));

        AddLayer(false, -1, true);

        pEnum.pageLayout PLHlds = PageLayout;
            PageLayout = pEnum.pageLayout.Manual;
            this.ActivityMenu = actividad.ActivityMenu;
            this.ActivityForm = actividad;
    }

    public void InstantiatePage(LinearLayout buffer, int titlecaption) {

        // The inflater comes from the context passed to the constructor. A null context here would
        // fail before any view exists.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because inflate is given a non-null root, the assistpage layout is attached to buffer
        // and buffer itself is returned. TMP is therefore the caller's container, and Close later
        // clears everything in it.
        TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, buffer);
        // viewRoot is inherited from the base class and is set to the body area of the inflated
        // page.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(titlecaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The card caption reuses the same translated title as the caption text view.
        setCardCaption(cCommon.getLanguageString(titlecaption));

    }

    @Override
    public void CreateActions() { }

    @Override
    public void CreateFields() {
        //Información al usuario
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOCAMBIARPASSWORDUSUARIOADMIN), null, true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_1", null, 50, 91, -1, 30, "", null, true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PWDACT", null, 50, 195, 350, 66, cCommon.getLanguageString(R.string.Contrasenya_actual_), null, "DM_PASSWORD_100", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PWDNUEVO0", null, 50, 196, 350, 66, cCommon.getLanguageString(R.string.Nueva_contrasenya_), null, "DM_PASSWORD_100", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PWDNUEVO1", null, 50, 197, 350, 66, cCommon.getLanguageString(R.string.Repita_la_nueva_contrasenya_), null, "DM_PASSWORD_100", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Button", null, 50, 198, 150, 66, cCommon.getLanguageString(R.string.Cambiar), null, false, "", 0);

        // The whole password change runs in this click handler on Bt_Button. Nothing is saved
        // until the button is pressed.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_Button").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                //Cambiar contraseña del usuario admin
                String pswdAnte = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDACT").GetCurrentValue();
                String pswdNuevo0 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO0").GetCurrentValue();
                String pswdNuevo1 = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO1").GetCurrentValue();
                // Checks run in order and only the first failure is shown. For example, with the
                // forced-admin flag set, an empty current password, and new entries "abc" and
                // "abd", the first test is skipped and the mismatch message appears.
                if (!cMain.USUARIO_FORCEDADMIN && !pBasics.isNotNullAndEmpty(pswdAnte))
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_introducir_la_contrasenya_actual_));
                else if (!pBasics.isNotNullAndEmpty(pswdNuevo0))
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_introducir_dos_veces_la_nueva_contrasenya_));
                else if (!pBasics.isNotNullAndEmpty(pswdNuevo1))
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_introducir_dos_veces_la_nueva_contrasenya_));
                else if (!pBasics.isEquals(pswdNuevo0, pswdNuevo1))
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.La_nueva_contrasenya_no_coincide_));
                else {
                    // A fresh data source is created on each click and released again further
                    // down.
                    gsGenericDataSource gdc = new gsGenericDataSource(null);
                    gdc.setConnectionId("main");
                    gdc.setQuery("SELECT * FROM ts_Usuarios where Codigo = 'ADMIN'");
                    gdc.ActivateDataConnection(false);
                    // The cursor is positioned before getCount is checked. The Password column is
                    // only read when at least one ADMIN row came back.
                    gdc.GetCursor().moveToFirst();
                    if (gdc.GetCursor().getCount() > 0) {
                        // In forced-admin mode the stored password is not compared. Otherwise the
                        // typed current password must equal the stored value exactly.
                        if (cMain.USUARIO_FORCEDADMIN || pBasics.isEquals(gdc.GetCursor().getString("Password"), pswdAnte)) {
                            ContentValues datos = new ContentValues();
                            datos.put("Password", pswdNuevo0);
                            // The update is bound to Codigo=? with "ADMIN" as its argument, so it
                            // touches the same rows the query selected.
                            gdc.Modify("ts_Usuarios", datos, "Codigo=?", new String[]{"ADMIN"});
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.La_contrasenya_se_ha_cambiado_correctamente_));
                            // After a successful change, all three editors are cleared so the
                            // typed passwords do not stay on screen.
                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDACT").SetCurrentValue("");
                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO0").SetCurrentValue("");
                            GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDNUEVO1").SetCurrentValue("");
                        } else
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.La_contrasenya_actual_no_es_correcta_));
                    } else {
                        // Shown when the query returns no ADMIN row. In that case nothing is
                        // written.
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_localizado_el_usuario_ADMIN));
                    }
                    // The connection is closed and destroyed whether or not the ADMIN row was
                    // found, so each click leaves no open data source behind.
                    gdc.CloseDataConnection();
                    gdc.Destroy();
                }
            }
        });
    }

    @Override
    public void CreateDataConnection() { }

    @Override
    public void CreateFooterBar() { }

    @Override
    public void CreateFilterBar() { }

    @Override
    public void CreateToolBar() { }

    @Override
    public void ViewInitialized() {
        super.ViewInitialized();
        // Matches the handler's forced-admin branch: the current password is neither required nor
        // checked, so its editor is disabled. This cast chain assumes Ed_PWDACT wraps a
        // gsEditText.
        if (cMain.USUARIO_FORCEDADMIN) {
            ((gsEditText) (((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PWDACT").getComponentReference()).getComponent())).setEnabled(false);
        }
    }

    @Override
    public void Close() {
        // The base class closes first. Then the inflated views are removed and TMP is set to null,
        // so a second Close skips the clearing.
        super.Close();
        if (this.TMP != null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }
    }

}
