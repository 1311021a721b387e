/*
 * Hosts one document page, picked by the "LAUNCH" int extra, and gives it a footer with help,
 * print and close buttons. onCreate inflates the layout, binds the header and layouts, builds the
 * footer, then creates the page through CreateOption. AssistPage tells every later switch which of
 * the five page fields is live. Printing works as a chain: the print button opens a floating
 * gsActionBar, each action carries the page enum, DoPopupAction maps the action code to a
 * PrintAction, and ShowPrint forwards it to the page's Command_Generic. The close button and the
 * back key both run DestroyOption, then finish with RESULT_CANCELED.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum.PrintAction;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.cCommon.DocumentosPagesEnum;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.documents.aDocumentosSeleccion;
import com.zenvatix.siodroid.documents.aListadoMinimos;
import com.zenvatix.siodroid.documents.aListadoMovimientosStocks;
import com.zenvatix.siodroid.documents.aListadoMovimientosStocksDetalle;
import com.zenvatix.siodroid.documents.aListadoStocks;

public class pDocumentosLauncher extends cSiodroidActivity {

    /**
     * Set to the activity itself in onCreate and used as the Context for the footer buttons and
     * the print popup.
     */
    protected Context context;

    /**
     * Replaced by a new floating bar each time ShowActionPopup runs; DoPopupAction hides it after
     * handling an action.
     */
    gsActionBar ABAR;

    protected LinearLayout mainLayout;
    protected LinearLayout footerLayout;

    /**
     * Page objects, one per page kind. CreateOption fills only the one for AssistPage and
     * DestroyOption nulls it again, so the others stay null and every dispatching switch checks
     * for null first.
     */
    private aDocumentosSeleccion aDO_SEL;
    private aListadoMinimos aDO_LMI;
    private aListadoStocks aDO_STK;
    private aListadoMovimientosStocks aDO_MST;
    private aListadoMovimientosStocksDetalle aDO_MSD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "Assist";
        Log.d(TAG, "Activity State: onCreate()");

        super.onCreate(savedInstanceState);

        context = this;

        this.SetTitle(R.string.configassist);
        // The content view must be set before SetScreenView, which looks up the header, main and
        // footer layouts in it.
        this.setContentView(R.layout.documentoslauncher);

        // Order matters: SetScreenView assigns footerLayout, which CreateFooter uses at once, and
        // mainLayout, which CreateOption hands to the page. AssistPage is still None here, so this
        // first call refreshes nothing.
        SetScreenView();
        CreateFooter();
        SetActionBar();

        // A missing "LAUNCH" extra reads as index 0. The enum returned decides which page
        // CreateOption builds, and a value with no case in CreateOption builds no page.
        AssistPage = cCommon.DocumentosPagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH",0));
        this.CreateOption(AssistPage);

    }

    protected void MenuCreated() {
        //Limitar el menu
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the layouts are looked up again and the live page is refreshed; the
        // footer is not rebuilt.
        SetScreenView();
    }

    private void SetScreenView(){
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;
        RelativeLayout fondo = (RelativeLayout) findViewById(R.layout.documentoslauncher);
        fondo.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));

        //pintar la cabezera...
        LinearLayout cabecera = (LinearLayout) findViewById(R.id.documento_cabecera);
        this.MountCabecera(this.context, cabecera);

        this.mainLayout = (LinearLayout) findViewById(R.id.documento_mainlayout);
        this.footerLayout = (LinearLayout) findViewById(R.id.documento_footer);

        // Skipped while no page is chosen, as during the first call from onCreate; after a
        // configuration change it refreshes the page already built.
        if(AssistPage != cCommon.DocumentosPagesEnum.None) ExecuteSequenceRefresh(AssistPage);

    }

    /**
     * Fills the footer with a RelativeLayout holding three buttons: help at the left (id 100),
     * print placed right of it (id 101) and close pinned to the right edge (id 102). Screens where
     * isPlus8Inch is true get text Buttons with the icon above a white label; others get
     * ImageButtons with a DPtoPixels(65) height and DPtoPixels(5) side margins. The fields are
     * typed Object because they hold either kind, so any code that uses them must cast to the
     * class this branch created.
     */
    public void CreateFooter(){

        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "assistfooterdrawable", ""));

        RelativeLayout footerLayoutInner = new RelativeLayout(context);
        RelativeLayout.LayoutParams prmsFLI = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        footerLayoutInner.setLayoutParams(prmsFLI);
        // setPadding takes raw pixels, so these paddings do not go through DPtoPixels the way the
        // sizes in the other branch do.
        if (pBasics.isPlus8Inch()) footerLayoutInner.setPadding(8, 4, 8, 4);
        else footerLayoutInner.setPadding(8, 0, 8, 0);
        footerLayout.addView(footerLayoutInner);

        if (pBasics.isPlus8Inch()) {
            //Ayuda
            btAyuda = new Button(context);
            ((Button) btAyuda).setOnClickListener(ClickAyuda);
            ((Button) btAyuda).setBackgroundColor(Color.TRANSPARENT);
            ((Button) btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help", ""), 0, 0);
            RelativeLayout.LayoutParams prmsBT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((Button) btAyuda).setId(100);
            if (pBasics.isPlus8Inch()) {
                ((Button) btAyuda).setTextColor(Color.WHITE);
                ((Button) btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
                ((Button) btAyuda).setTextSize(12.0F);
            }
            ((Button) btAyuda).setMaxLines(1);
            ((Button) btAyuda).setLines(1);
            ((Button) btAyuda).setLayoutParams(prmsBT);
            footerLayoutInner.addView((Button) btAyuda);

            //Imprimir
            btImprimir = new Button(context);
            ((Button) btImprimir).setOnClickListener(ClickPrint);
            ((Button) btImprimir).setBackgroundColor(Color.TRANSPARENT);
            ((Button) btImprimir).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_imprimir", ""), 0, 0);
            RelativeLayout.LayoutParams prmsBT2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            prmsBT2.addRule(RelativeLayout.RIGHT_OF, 100);
            ((Button) btImprimir).setId(101);
            if (pBasics.isPlus8Inch()) {
                ((Button) btImprimir).setTextColor(Color.WHITE);
                ((Button) btImprimir).setText(cCommon.getLanguageString(R.string.Imprimir));
                ((Button) btImprimir).setTextSize(12.0F);
            }
            ((Button) btImprimir).setMaxLines(1);
            ((Button) btImprimir).setLines(1);
            ((Button) btImprimir).setLayoutParams(prmsBT2);
            footerLayoutInner.addView((Button) btImprimir);

            //Cerrar
            btCerrar = new Button(context);
            ((Button) btCerrar).setOnClickListener(ClickCerrar);
            ((Button) btCerrar).setBackgroundColor(Color.TRANSPARENT);
            ((Button) btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back", ""), 0, 0);
            RelativeLayout.LayoutParams prmsBT3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // ALIGN_PARENT_RIGHT puts close at the far edge whatever the widths of the other two
            // buttons.
            prmsBT3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((Button) btCerrar).setId(102);
            if (pBasics.isPlus8Inch()) {
                ((Button) btCerrar).setTextColor(Color.WHITE);
                ((Button) btCerrar).setText(cCommon.getLanguageString(R.string.Menu));
                ((Button) btCerrar).setTextSize(12.0F);
            }
            ((Button) btCerrar).setMaxLines(1);
            ((Button) btCerrar).setLines(1);
            ((Button) btCerrar).setLayoutParams(prmsBT3);
            footerLayoutInner.addView((Button) btCerrar);
        }
        else {
            //Ayuda
            btAyuda = new ImageButton(context);
            ((ImageButton) btAyuda).setOnClickListener(ClickAyuda);
            // Height is fixed by DPtoPixels(65); with wrap_content width and setAdjustViewBounds
            // the image keeps its aspect ratio inside that height.
            RelativeLayout.LayoutParams prmsIM3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
            prmsIM3.setMarginStart(pBasics.DPtoPixels(5));
            prmsIM3.setMarginEnd(pBasics.DPtoPixels(5));
            ((ImageButton) btAyuda).setId(100);
            ((ImageButton) btAyuda).setAdjustViewBounds(true);
            ((ImageButton) btAyuda).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help", ""));
            ((ImageButton) btAyuda).setLayoutParams(prmsIM3);
            ((ImageButton) btAyuda).setBackgroundColor(Color.TRANSPARENT);
            footerLayoutInner.addView((ImageButton) btAyuda);

            //Imprimir
            btImprimir = new ImageButton(context);
            ((ImageButton) btImprimir).setOnClickListener(ClickPrint);
            RelativeLayout.LayoutParams prmsIM4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
            prmsIM4.setMarginStart(pBasics.DPtoPixels(5));
            prmsIM4.setMarginEnd(pBasics.DPtoPixels(5));
            // Same id link as in the large-screen branch: help must keep id 100 for print to sit
            // beside it.
            prmsIM4.addRule(RelativeLayout.RIGHT_OF, 100);
            ((ImageButton) btImprimir).setId(101);
            ((ImageButton) btImprimir).setAdjustViewBounds(true);
            ((ImageButton) btImprimir).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_imprimir", ""));
            ((ImageButton) btImprimir).setLayoutParams(prmsIM4);
            ((ImageButton) btImprimir).setBackgroundColor(Color.TRANSPARENT);
            footerLayoutInner.addView((ImageButton) btImprimir);

            //Cerrar
            btCerrar = new ImageButton(context);
            ((ImageButton) btCerrar).setOnClickListener(ClickCerrar);
            RelativeLayout.LayoutParams prmsIM5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
            prmsIM5.setMarginStart(pBasics.DPtoPixels(5));
            prmsIM5.setMarginEnd(pBasics.DPtoPixels(5));
            prmsIM5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((ImageButton) btCerrar).setId(102);
            ((ImageButton) btCerrar).setAdjustViewBounds(true);
            ((ImageButton) btCerrar).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back", ""));
            ((ImageButton) btCerrar).setLayoutParams(prmsIM5);
            ((ImageButton) btCerrar).setBackgroundColor(Color.TRANSPARENT);
            footerLayoutInner.addView((ImageButton) btCerrar);
        }

    }

    /**
     * Each holds a Button or an ImageButton depending on which CreateFooter branch ran;
     * ShowActionPopup anchors the popup to btImprimir.
     */
    public Object btAyuda;
    public Object btImprimir;
    public Object btCerrar;

    /**
     * Lets the current page close itself through DestroyOption before finish is called.
     */
    public View.OnClickListener ClickCerrar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DestroyOption(AssistPage);
            // RESULT_CANCELED is sent back with the launching intent.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    };
    public View.OnClickListener ClickAyuda = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowHelp();
        }
    };
    /**
     * Only opens the export popup; the chosen export runs later from DoPopupAction.
     */
    public View.OnClickListener ClickPrint = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowPrint(AssistPage);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            // The back key repeats the close button's steps and returns true, so the framework's
            // default back handling does not also run.
            case KeyEvent.KEYCODE_BACK:
                DestroyOption(AssistPage);
                setResult(RESULT_CANCELED, getIntent());
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts as None and is set only in onCreate. Every switch below picks its page object from
     * it, and None matches no case, so those switches do nothing.
     */
    private DocumentosPagesEnum AssistPage = cCommon.DocumentosPagesEnum.None;

    /**
     * Builds the page for dpe in mainLayout. The four document-list kinds share
     * aDocumentosSeleccion through ShowListOption, told apart by a two-letter kind code; the other
     * four each get their own class. Every page receives layoutActionsPDA before
     * CreateLayout("main") runs. Calling it again for the same kind replaces the field without
     * closing the earlier object.
     */
    public void CreateOption(DocumentosPagesEnum dpe) {

        switch (dpe){
            case ListadoStocks:
                aDO_STK = new aListadoStocks(mainLayout, this, this);
                aDO_STK.layoutActionsPDA = layoutActionsPDA;
                aDO_STK.CreateLayout("main");
                break;
            case StockBajoMinimos:
                aDO_LMI = new aListadoMinimos(mainLayout, this, this);
                aDO_LMI.layoutActionsPDA = layoutActionsPDA;
                aDO_LMI.CreateLayout("main");
                break;
            case PropuestasPedido:
                ShowListOption("PP");
                break;
            case PedidosCompra:
                ShowListOption("PC");
                break;
            case AlbaranesCompra:
                ShowListOption("AC");
                break;
            case Inventarios:
                ShowListOption("IN");
                break;
            case MovimientosStocks:
                aDO_MST = new aListadoMovimientosStocks(mainLayout, this, this);
                aDO_MST.layoutActionsPDA = layoutActionsPDA;
                aDO_MST.CreateLayout("main");
                break;
            case MovimientosStocksDetalle:
                aDO_MSD = new aListadoMovimientosStocksDetalle(mainLayout, this, this);
                aDO_MSD.layoutActionsPDA = layoutActionsPDA;
                aDO_MSD.CreateLayout("main");
                break;
        }
    }
    /**
     * Replaces aDO_SEL with a new selection page for kind, e.g. "PC" when CreateOption got
     * PedidosCompra; the previous aDO_SEL is not closed here.
     */
    public void ShowListOption(String kind) {
        aDO_SEL = new aDocumentosSeleccion(mainLayout, this, this, kind);
        aDO_SEL.layoutActionsPDA = layoutActionsPDA;
        aDO_SEL.CreateLayout("main");
    }
    /**
     * Closes the page for dpe only if it exists and its CanClose returns true, then clears the
     * field so later dispatches skip it. If CanClose is false the object is kept untouched; the
     * early return and the combined condition have the same effect, as nothing follows the switch.
     * A null page or None does nothing.
     */
    public void DestroyOption(DocumentosPagesEnum dpe) {
        switch (dpe){
            case PropuestasPedido:
            case AlbaranesCompra:
            case Inventarios:
            case PedidosCompra:
                if ( (aDO_SEL!=null) && (aDO_SEL.CanClose()) ){
                    aDO_SEL.Close();
                    aDO_SEL=null;
                }
                break;
            case ListadoStocks:
                if (aDO_STK!=null) {
                    if(aDO_STK.CanClose()){
                        aDO_STK.Close();
                        aDO_STK=null;
                    }else{
                        return;
                    }
                }
                break;
            case StockBajoMinimos:
                if (aDO_LMI!=null) {
                    if(aDO_LMI.CanClose()){
                        aDO_LMI.Close();
                        aDO_LMI=null;
                    }else{
                        return;
                    }
                }
                break;
            case MovimientosStocks:
                if (aDO_MST!=null) {
                    if(aDO_MST.CanClose()){
                        aDO_MST.Close();
                        aDO_MST=null;
                    }else{
                        return;
                    }
                }
                break;
            case MovimientosStocksDetalle:
                if (aDO_MSD!=null) {
                    if(aDO_MSD.CanClose()){
                        aDO_MSD.Close();
                        aDO_MSD=null;
                    }else{
                        return;
                    }
                }
                break;
        }

    }

    /**
     * Asks the live page for dpe to redraw via RefreshView; nothing happens when that page was
     * never built or was already destroyed.
     */
    public void ExecuteSequenceRefresh(DocumentosPagesEnum dpe) {

        switch (dpe){
            case PropuestasPedido:
            case PedidosCompra:
            case AlbaranesCompra:
            case Inventarios:
                if (this.aDO_SEL!=null) {
                    aDO_SEL.RefreshView();
                }
                break;
            case ListadoStocks:
                if (this.aDO_STK!=null) {
                    aDO_STK.RefreshView();
                }
                break;
            case StockBajoMinimos:
                if (this.aDO_LMI!=null) {
                    aDO_LMI.RefreshView();
                }
                break;
            case MovimientosStocks:
                if (this.aDO_MST!=null) {
                    aDO_MST.RefreshView();
                }
                break;
            case MovimientosStocksDetalle:
                if (this.aDO_MSD!=null) {
                    aDO_MSD.RefreshView();
                }
                break;
        }

    }

    /**
     * This single-argument form only shows the export popup; the two-argument form below does the
     * work once an action is picked.
     */
    public void ShowPrint(DocumentosPagesEnum dpe) {
        ShowActionPopup(dpe);
    }
    /**
     * Forwards action to the live page's Command_Generic; the four list kinds all go to aDO_SEL.
     * If the page is null the request is dropped.
     */
    public void ShowPrint(DocumentosPagesEnum dpe, PrintAction action){

        switch (dpe){
            case PropuestasPedido:
            case PedidosCompra:
            case AlbaranesCompra:
            case Inventarios:
                if (aDO_SEL!=null) aDO_SEL.Command_Generic(action);
                break;
            case StockBajoMinimos:
                if (aDO_LMI!=null) aDO_LMI.Command_Generic(action);
                break;
            case ListadoStocks:
                if (aDO_STK!=null) aDO_STK.Command_Generic(action);
                break;
            case MovimientosStocks:
                if (aDO_MST!=null) aDO_MST.Command_Generic(action);
                break;
            case MovimientosStocksDetalle:
                if (aDO_MSD!=null) aDO_MSD.Command_Generic(action);
                break;
        }

    }

    /**
     * These flags choose which popup actions ShowActionPopup adds. The defaults give CSV, PDF,
     * EMAIL and GOOGLE. print_showacrobat governs both PDF and EMAIL, while print_showemail adds
     * the separate EMAILPRINTER action.
     */
    public boolean print_showexcel=true;
    public boolean print_showacrobat=true;
    public boolean print_showgoogleprint=true;
    public boolean print_showprinter=false;
    public boolean print_showtxt=false;
    public boolean print_showemail=false;

    /**
     * Builds a new floating action bar anchored to the print button, adds one action per enabled
     * flag with dpe attached to each, then creates and shows it.
     */
    public void ShowActionPopup(DocumentosPagesEnum dpe) {
        ABAR = new gsActionBar(context);
        ABAR.setParentView((View) btImprimir);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        // Google print is dropped below KitKat and when isCHDROID is true; because the field is
        // cleared, it stays off for every later popup in this activity.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) print_showgoogleprint=false;
        if (pBasics.isCHDROID()) print_showgoogleprint=false;

        // Each code here must have a matching branch in DoPopupAction, or choosing it does nothing
        // and the bar stays open.
        if (print_showexcel) ABAR.AddAction(CreateAction("CSV", "CSV", cCommon.getDrawable(R.drawable.act_excel), dpe));
        if (print_showacrobat) ABAR.AddAction(CreateAction("PDF", "PDF", cCommon.getDrawable(R.drawable.act_acrobat), dpe));
        if (print_showacrobat) ABAR.AddAction(CreateAction("EMAIL", "EMAIL", cCommon.getDrawable(R.drawable.act_email), dpe));
        if (print_showgoogleprint) ABAR.AddAction(CreateAction("GOOGLE", "GOOGLE", cCommon.getDrawable(R.drawable.act_gcloud), dpe));
        if (print_showprinter) ABAR.AddAction(CreateAction("PRINTER", "PRINTER", cCommon.getDrawable(R.drawable.act_prt), dpe));
        if (print_showtxt) ABAR.AddAction(CreateAction("TXT", "TXT", cCommon.getDrawable(R.drawable.act_txt), dpe));
        // Shares the "EMAIL" caption with the action above but uses code EMAILPRINTER, which
        // DoPopupAction maps to PrintTicketEmail instead of SendEmail.
        if (print_showemail) ABAR.AddAction(CreateAction("EMAILPRINTER", "EMAIL", cCommon.getDrawable(R.drawable.act_email), dpe));

        ABAR.CreateVisualComponent();
        ABAR.Show();


    }

    /**
     * Wraps code, caption and icon in an enabled Custom gsAction. data goes into InfoExtra, which
     * DoPopupAction casts back to DocumentosPagesEnum, so callers here must pass that enum. Every
     * action shares the OALIST listener.
     */
    public gsAction CreateAction(String code, String caption, Drawable img, Object data){
        gsAction result = new gsAction();
        result.setCodigo(code);
        result.setCaption(caption);
        result.setIsEnabled(true);
        result.setBitmapResource(img);
        result.setAction(ToolBarAction.Custom);
        result.addOnActionListener(OALIST);
        result.InfoExtra=data;
        return result;
    }

    /**
     * Shared by all popup actions: a triggered action goes to DoPopupAction, and enabled-state
     * changes are ignored.
     */
    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
        @Override
        public void onDoAction(gsAction action, String fragment, String tag) {
            DoPopupAction(action);
        }
        @Override
        public void onChangeEnabled(gsAction a) { }
    };

    /**
     * Matches the action code against each export code in turn. A match runs ShowPrint with the
     * corresponding PrintAction for the page stored in InfoExtra and hides the bar; for example,
     * code "PDF" gives ShowPrint(dpe, ExportPDF). A code with no branch leaves the popup open.
     */
    protected void DoPopupAction(gsAction action) {
        if (pBasics.isEquals(action.getCodigo(), "CSV")) {
            // The cast holds because CreateAction received the page enum as its data.
            DocumentosPagesEnum dpe = (DocumentosPagesEnum) action.InfoExtra;
            ShowPrint(dpe, PrintAction.ExportCSV);
            ABAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "PDF")) {
            DocumentosPagesEnum dpe = (DocumentosPagesEnum) action.InfoExtra;
            ShowPrint(dpe, PrintAction.ExportPDF);
            ABAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {
            DocumentosPagesEnum dpe = (DocumentosPagesEnum) action.InfoExtra;
            ShowPrint(dpe, PrintAction.SendEmail);
            ABAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "GOOGLE")) {
            DocumentosPagesEnum dpe = (DocumentosPagesEnum) action.InfoExtra;
            ShowPrint(dpe, PrintAction.GooglePrint);
            ABAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "PRINTER")) {
            DocumentosPagesEnum dpe = (DocumentosPagesEnum) action.InfoExtra;
            ShowPrint(dpe, PrintAction.PrintTicket);
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "EMAILPRINTER")) {
            DocumentosPagesEnum dpe = (DocumentosPagesEnum) action.InfoExtra;
            ShowPrint(dpe, PrintAction.PrintTicketEmail);
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "TXT")) {
            DocumentosPagesEnum dpe = (DocumentosPagesEnum) action.InfoExtra;
            ShowPrint(dpe, PrintAction.TXT);
            ABAR.Hide();
        }

    }

}
