/*
 * Shows the cloud parameter screen, after first sending the user through the welcome pages if they
 * have not yet been shown. onCreate styles the status bar and calls continueCreationSequence,
 * which either starts pWelcomeActivity for a result or inflates the view. Once the view is
 * inflated, a header shows the logged-in user and selected company and store. An editor tree
 * (container, tab, buttons grid) is built and turned into views, and a list of parameter buttons
 * is filled from stored configuration and handed to the grid. Save writes the buttons back to
 * configuration and switches the boot receiver and realtime-sales alarms on or off; discard closes
 * without writing.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.cloud.components.cProfileInfo;
import com.zenvatix.siodroid.cloud.system.cCloudCommons;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class pSiocloudParametersActivity extends cSiodroidActivity {

    private final Context mContext = this;
    private static final String TAG = "pSiocloudParametersActivity";
    private static final Boolean isDebugging = true;
    /**
     * Writes to the debug log only while isDebugging is set; it is a constant true here, so every
     * call logs under TAG.
     */
    private void log(String s){
        if (isDebugging)Log.d(TAG,s);
    }

    private static final int REQUEST_READ_CONTACTS = 0;

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mCenter;
    private View mCenterPostLogin;
    private View mBottom;


    /**
     * Only styles the window here; the layout is inflated later by initializeView, which may wait
     * until the welcome pages return.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatusBar();
        setStatusBarColor(R.color.colorLoginMail);
        continueCreationSequence();
    }

    /**
     * When the welcome flag is unset the activity starts the welcome pages and stays without
     * content. onActivityResult sets the flag and calls this method again, so the second pass
     * reaches initializeView.
     */
    protected void continueCreationSequence(){
        if (!cCloudCommon.IsWelcomeShowed()){
            Intent intent = new Intent(this, pWelcomeActivity.class);
            this.startActivityForResult(intent, CommonVariables.ACTIVITY_WELCOME);
        }else{
            initializeView();
        }
    }

    /**
     * setContentView must come first because every findViewById below and in adjustHeaderInfo and
     * MountMenuComponent depends on the inflated layout.
     */
    protected void initializeView(){
        setContentView(R.layout.cloud_activity_parameters);
        findViewById(R.id.layoutLogin).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorLoginMail",""));

        switch (psCommon.currentPragma.PRAGMAKIND){
            case factorypos_cashr_market:
            case factorypos_market:
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
                lp.width = (int) psCommon.context.getResources().getDimension(R.dimen.LOGO_FACTORYPOSCLOUD_HEADER_WIDTH);
                findViewById(R.id.imageLogotipo).setLayoutParams(lp);
                break;
        }

        ((ImageView)findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"logo_siocloud_test",""));

        adjustHeaderInfo();

        findViewById(R.id.button_save).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"btn_siodroid_pill_accent",""));
        // Save asks for confirmation first; only an OK answer stores the values and closes the
        // screen, and any other answer leaves the screen open with its edits.
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pQuestion.RunNoModal(
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.QUESTION_SAVE_CHANGES),
                        pSiocloudParametersActivity.this,
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK){
                                    // SetConfig runs before finish so the configuration and the
                                    // alarm state are updated while this activity still exists.
                                    SetConfig();
                                    pSiocloudParametersActivity.this.finish();
                                }
                            }
                        });
            }
        });

        findViewById(R.id.button_discard).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"btn_siodroid_pill_accent",""));
        // Discard closes without calling SetConfig, so changes held in ParametroButtons1 are
        // dropped; storage keeps what LoadConfig wrote when the screen opened.
        findViewById(R.id.button_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pQuestion.RunNoModal(
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.QUESTION_DISCARD_CHANGES),
                        pSiocloudParametersActivity.this,
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK){
                                    pSiocloudParametersActivity.this.finish();
                                }
                            }
                        });
            }
        });

        // Built last, after the buttons, because it fills layout_body of the inflated layout.
        MountMenuComponent((LinearLayout)findViewById(R.id.layout_body));
    }

    /**
     * Fills the user header from the cloud session state and keeps the company and store line to a
     * single end-aligned line.
     */
    protected void adjustHeaderInfo(){
        TextView textview_UserName = ((TextView)findViewById(R.id.textview_UserName));
        TextView textview_UserEmail = ((TextView)findViewById(R.id.textview_UserEmail));
        TextView textview_CompanyStoreSelected = ((TextView)findViewById(R.id.textview_CompanyStoreSelected));
        RoundedImageView image_user = ((RoundedImageView)findViewById(R.id.image_user));

        if (pBasics.IsFullSize()){
            textview_CompanyStoreSelected.setMaxLines(1);
            textview_CompanyStoreSelected.setMinLines(1);
            textview_CompanyStoreSelected.setLines(1);
            textview_CompanyStoreSelected.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }else{
            textview_CompanyStoreSelected.setMaxLines(1);
            textview_CompanyStoreSelected.setMinLines(1);
            textview_CompanyStoreSelected.setLines(1);
            textview_CompanyStoreSelected.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }

        // When logged in, the user block is made visible and cProfileInfo fills the name, email
        // and image views. When not logged in, it is set INVISIBLE, which keeps its space in the
        // layout.
        if (cCloudCommon.IsLogged()){
            if (cCloudCommon.IsCompanyAndStoreSelected()){
                if (pBasics.IsFullSize()){
                    // The bold span runs from 0 to the length of the company name, so for company
                    // "Alpha" and store "Main" the text "Alpha · Main" is bold on characters 0 to
                    // 5. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from turning
                    // bold.
                    SpannableString mystring= new SpannableString(cCloudCommon.GetSelectedCompanyName() + " · " + cCloudCommon.GetSelectedStoreName());
                    mystring.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0,cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textview_CompanyStoreSelected.setText(mystring);

                }else{
                    SpannableString mystring= new SpannableString(cCloudCommon.GetSelectedCompanyName() + " · " + cCloudCommon.GetSelectedStoreName());
                    mystring.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0,cCloudCommon.GetSelectedCompanyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textview_CompanyStoreSelected.setText(mystring);

                }
            }else{
                // Cleared so that no company or store text is shown when none is selected.
                textview_CompanyStoreSelected.setText("");
            }

            findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
            cProfileInfo.GenerateUserHeader(textview_UserName,textview_UserEmail,image_user,textview_CompanyStoreSelected);

        }else{
            textview_CompanyStoreSelected.setText("");
            findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An OK result from the welcome pages marks them as shown and resumes creation. Any other
     * result for that request, such as leaving with back, closes this activity, so the parameters
     * are never reached without finishing the welcome pages. Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonVariables.ACTIVITY_WELCOME && resultCode == RESULT_OK){
            cCloudCommon.SetIsWelcomeShowed(true);
            continueCreationSequence();
        }else if (requestCode == CommonVariables.ACTIVITY_WELCOME){
            finish();
        }
    }

    /**
     * View.INVISIBLE has the value 4, the same bit as SYSTEM_UI_FLAG_FULLSCREEN, and that bit is
     * what hides the status bar here.
     */
    public void HideStatusBar()
    {
        View v = this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.INVISIBLE);
    }

    /**
     * Takes a color resource id and resolves it. Below API 21 nothing happens;
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
     */
    public void setStatusBarColor(int color_id){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int color = ContextCompat.getColor(this, color_id);

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Editores is cleared so a second mount does not stack duplicate editors. The root CONTAINER
     * must be in the list before MountMenuOptions, because that method looks it up by name.
     * LinkParameters runs after the components are created because it reads each grid editor's
     * component reference and skips editors that have none.
     */
    private void MountMenuComponent(LinearLayout targetLayout){

        Editores.clear();

        gsEditor editor = new gsEditor();
        editor.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        editor.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        editor.setEditorKind(pEnum.EditorKindEnum.TabComponent);
        editor.setEditorLabel("");
        editor.setEditorName("CONTAINER");
        editor.setEditorParent(null);
        editor.setTabCaptionScroll(false);
        editor.setTabCaptionMaxLines(2);
        Editores.add(editor);

        MountMenuOptions();

        gsComponentCreator.CreateComponentsFromEditorCollection(Editores,null,this,targetLayout);

        MountParameters();

        LinkParameters();
    }

    /**
     * A flat list in which the hierarchy exists only through parent references; names must stay
     * unique because GetEditorByName returns the first match.
     */
    ArrayList<gsEditor> Editores = new ArrayList<>();
    private void MountMenuOptions(){

        // TAB1 is added before GRID1 is built, so the lookup of "TAB1" for the grid's parent finds
        // it.
        Editores.add(MountTabPage("TAB1",cCommon.getLanguageString(R.string.CLOUD_CONFIG_TAB1),GetEditorByName("CONTAINER")));

        Editores.add(MountTabPageGrid("GRID1",GetEditorByName("TAB1")));

    }

    private gsEditor MountTabPage(String TabPageName, String TabPageTitle,gsEditor parent){
        gsEditor page = new gsEditor();
        page.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        page.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        page.setEditorKind(pEnum.EditorKindEnum.TabPage);
        page.setEditorLabel(TabPageTitle);
        page.setEditorName(TabPageName);
        page.setEditorParent(parent);
        page.setTabPageIsScrollable(false);
        return page;
    }

    /**
     * Builds a 3 by 3 selection grid of parameter cells with 2 columns in the low setting and
     * fixed 100 by 100 cells. The single false value drives three settings: cells neither shrink
     * nor grow, and labels are not translated.
     */
    private gsEditor MountTabPageGrid(String EditorName, gsEditor parent){

        gsEditor editorGridVentas = new gsEditor();
        editorGridVentas.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        editorGridVentas.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        editorGridVentas.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
        editorGridVentas.setEditorLabel("");
        editorGridVentas.setEditorName(EditorName);
        editorGridVentas.setEditorParent(parent);

        editorGridVentas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editorGridVentas.setGridViewKind(pEnum.GridViewKind.Parametros);

        Boolean mustbetranslated = false;
        editorGridVentas.setGridCellsCanDecreaseSize(mustbetranslated);
        editorGridVentas.setGridCellsCanIncreaseSize(mustbetranslated);

        int Columnas = 3;
        editorGridVentas.setGridCols(Columnas);
        editorGridVentas.setGridColsLow(2);

        int Filas = 3;
        editorGridVentas.setGridRows(Filas);

        double DefaultColWidth = 100;
        double DefaultRowHeight = 100;
        editorGridVentas.setGridItemsWidth(DefaultColWidth);
        editorGridVentas.setGridItemsHeight(DefaultRowHeight);

        editorGridVentas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Selection);

        editorGridVentas.setFieldOrder(null);

        editorGridVentas.setMustBeTranslated(mustbetranslated);

        return editorGridVentas;
    }

    /**
     * Linear scan that returns the first editor with the name, or null when none matches; a
     * misspelled name therefore gives a null parent.
     */
    private gsEditor GetEditorByName(String EditorName){
        for (gsEditor editor : Editores){
            if (pBasics.isEquals(editor.getEditorName(),EditorName))
                return editor;
        }
        return  null;
    }

    /**
     * This same list object is given to GRID1 in LinkParameters and is read again by SetConfig, so
     * values set through the grid reach storage only on save.
     */
    protected ArrayList<pCommonClases.ParametroButton> ParametroButtons1 = new ArrayList<>();
    /**
     * Cleared so that remounting does not duplicate entries. The one parameter here, code "01", is
     * stored under EXPORT_X_SIOCLOUD with default "N", which is the key SetConfig tests
     * afterwards; LoadConfig then sets its current and original values.
     */
    private void MountParameters(){
        ParametroButtons1.clear();
        pCommonClases.ParametroButton bt = new pCommonClases.ParametroButton();
        bt.setCodigo("01");
        bt.setCurrentValue("");
        bt.setLabelNo(cCommon.getLanguageString(R.string.NO_ENVIO_X));
        bt.setLabelYes(cCommon.getLanguageString(R.string.SI_ENVIO_X));
        bt.setLabelText(cCommon.getLanguageString(R.string.INFO_ENVIO_X));
        bt.setClave("EXPORT_X_SIOCLOUD");
        bt.setValueDefault("N");
        ParametroButtons1.add(bt);

        LoadConfig();
    }

    /**
     * Only ButtonsGrid editors that already have a view are linked, and only the one named GRID1
     * receives a list.
     */
    private void LinkParameters(){
        for (gsEditor editor : Editores) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                gsAbstractEditGridView gridView = (gsAbstractEditGridView) editor.getComponentReference();
                if (gridView != null) {
                    switch (editor.getEditorName()) {
                        case "GRID1":
                            gridView.setParametros(ParametroButtons1);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every button's current value is written under its class and key. EXPORT_X_SIOCLOUD is then
     * read back under "CLNT": "S" enables the boot receiver and the realtime-sales alarms, and any
     * other value, including a missing one, disables both.
     */
    protected void SetConfig() {
        for (pCommonClases.ParametroButton bt:ParametroButtons1){
            gsConfigData.SetConfig(bt.getClase(),bt.getClave(),bt.getCurrentValue());
        }

        if (pBasics.isEquals("S",gsConfigData.GetConfig("CLNT", "EXPORT_X_SIOCLOUD"))){
            cCloudCommons.EnableBootreceiver();
            cCloudCommons.ActivateAlarmsForRealtimeSales();
        }else{
            cCloudCommons.DisableBootreceiver();
            cCloudCommons.DeactivateAlarmsForRealtimeSales();
        }
    }

    /**
     * Switch buttons compare the stored value, or the default when none is stored, with the
     * yes-value. Any mismatch becomes the no-value, and the result is written back, so storage
     * ends up holding exactly the yes-value or the no-value. ComboBox and Edit buttons copy the
     * stored-or-default value into current and original without writing it back. Buttons of any
     * other kind are left unchanged.
     */
    protected void LoadConfig() {
        for (pCommonClases.ParametroButton bt:ParametroButtons1){
            if (bt.getKind() == pCommonClases.ParametroButtonKind.Switch) {
                if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(bt.getClase(), bt.getClave(), bt.getValueDefault()), bt.getValueYes())) {
                    bt.setCurrentValue(bt.getValueYes());
                    bt.setOriginalValue(bt.getValueYes());
                    gsConfigData.SetConfig(bt.getClase(), bt.getClave(), bt.getCurrentValue());
                } else {
                    bt.setCurrentValue(bt.getValueNo());
                    bt.setOriginalValue(bt.getValueNo());
                    gsConfigData.SetConfig(bt.getClase(), bt.getClave(), bt.getCurrentValue());
                }
            }
            if (bt.getKind() == pCommonClases.ParametroButtonKind.ComboBox) {
                bt.setCurrentValue(gsConfigData.GetConfigWithDefault(bt.getClase(), bt.getClave(), bt.getValueDefault()));
                bt.setOriginalValue(gsConfigData.GetConfigWithDefault(bt.getClase(), bt.getClave(), bt.getValueDefault()));
            }
            if (bt.getKind() == pCommonClases.ParametroButtonKind.Edit) {
                bt.setCurrentValue(gsConfigData.GetConfigWithDefault(bt.getClase(), bt.getClave(), bt.getValueDefault()));
                bt.setOriginalValue(gsConfigData.GetConfigWithDefault(bt.getClase(), bt.getClave(), bt.getValueDefault()));
            }
        }
    }

}
