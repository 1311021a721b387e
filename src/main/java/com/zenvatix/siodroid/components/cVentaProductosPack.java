/*
 * Shows the groups of a pack article and the products of the selected group as a sales picker, and
 * reports picks to an OnProductoListener. The constructor settles the product grid's rows and
 * columns from CAJA config or from kiosk presets. CreateVisualComponent then builds the
 * kitchen-order control, a group grid (always visible on full size, otherwise folded under a
 * toggle button) and the product area, and binds a cVentaFamiliasPackAdapter to ARTICULO. Picking
 * a group sets GRUPO, and SetGrupo replaces the cVentaProductosTableAdapter for it; a product
 * click passes its code and the active kitchen order to the listener. FirstGrupo and NextGrupo
 * step through groups by pack rules from cPersistPacks checked against TICKET and TICKETLINEA. Two
 * optional callbacks let the host mark completed groups with an asterisk and refresh product units
 * when a group loads.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;
import java.util.List;

public class cVentaProductosPack extends cSiodroidComponent{

    /**
     * Code of the pack article. CreateVisualComponent reads it when it builds the group adapter,
     * and SetGrupo and SetNombreFamiliaInButton read it later, so it must be set before
     * CreateVisualComponent.
     */
    public String ARTICULO = "";
    /**
     * Code of the selected group. It is updated on every group pick and used both to build the
     * product adapter and to look up the button label.
     */
    public String GRUPO = "";
    /**
     * Group name shown on the collapsed toggle button. SetNombreFamiliaInButton replaces it with
     * the name from t0_PacksValores, and the button shows it again when the panel closes.
     */
    public String NOMBREGRUPO = "1";
    /**
     * Tariff code handed to each new product adapter in SetGrupo.
     */
    public String TARIFA = "";
    public int mLanguage = -1;
    private cVentaProductosTableAdapter productosTableAdapter = null;
    cVentaFamiliasPackAdapter FADAP;
    GridView gridFamilias;
    LinearLayout gridProductos;
    RelativeLayout cabeceraTicket;

    Context mContext;
    private LinearLayout layoutLista;
    /**
     * True while the group panel LFAM is opened to full height in the non-full-size layout. The
     * button toggles it, and picking a group resets it.
     */
    private boolean FamiliasExpanded = false;
    private boolean imagesVisibility = true;
    /**
     * Product grid size in columns and rows. The constructor fixes both values, and each product
     * adapter receives them through setDimensions.
     */
    int TABLECOLUMNS = 4;
    int TABLEROWS = 4;
    /**
     * Ticket and line the pack belongs to. isSeleccionable reads both, so FirstGrupo and NextGrupo
     * need them set first.
     */
    public sdTicket TICKET;
    public sdTicketLinea TICKETLINEA;
    OnProductoListener onProductoListener = null;
    Button bt_familia;
    cOrdenCocina ordenCocina;
    Boolean FirstTime = false;
    /**
     * Holder of the group grid in the non-full-size layout. A height of 0 hides it and
     * MATCH_PARENT shows it.
     */
    private RelativeLayout LFAM;

    public boolean IsKiosk;
    /**
     * Reads the grid size from CAJA config and writes the default back when a key is missing or
     * empty. Example: GRIDPRODUCTSROWS "6" gives 5 rows and "1" stays 1. An unparsable value falls
     * back to cSecuence.getDefaultRows() and then gets the same reduction.
     */
    public cVentaProductosPack(Context c, boolean IsKiosck) {
        mContext=c;
        IsKiosk = IsKiosck;

        String rows = null;

        rows = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS");
        if (!pBasics.isNotNullAndEmpty(rows)) {
            rows = Integer.toString(cSecuence.getDefaultRows());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", rows);
        } else
            rows = rows.trim();

        try {
            TABLEROWS = Integer.valueOf(rows);
        } catch (Exception e) {
            TABLEROWS = cSecuence.getDefaultRows();
        }
        // One row fewer than configured; a value of 1 or less is left as it is.
        if (TABLEROWS > 1) TABLEROWS = TABLEROWS - 1;

        rows = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
        if (!pBasics.isNotNullAndEmpty(rows)) {
            rows = Integer.toString(cSecuence.getDefaultCols());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", rows);
        } else
            rows = rows.trim();


        try {
            TABLECOLUMNS = Integer.valueOf(rows);
        } catch (Exception e) {
            TABLECOLUMNS = cSecuence.getDefaultCols();
        }

        // Kiosk presets override the config, as columns x rows. A mini kiosk gets 5x3 in landscape
        // or 3x5 in portrait; any other kiosk gets 4x2 in landscape or 3x4 in portrait.
        if (IsKiosk) {
            if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    TABLECOLUMNS = 5;
                    TABLEROWS = 3;
                } else {
                    TABLECOLUMNS = 3;
                    TABLEROWS = 5;
                }
            } else {
                if (pBasics.isForcedLandscape()) {
                    TABLECOLUMNS = 4;
                    TABLEROWS = 2;
                } else {
                    TABLECOLUMNS = 3;
                    TABLEROWS = 4;
                }
            }
        }

    }

    /**
     * The value is kept for every later product adapter and is pushed to the current one if a
     * group is already loaded.
     */
    public void setImagesVisibility(boolean imagesVisibility_) {
        imagesVisibility = imagesVisibility_;

        if(productosTableAdapter!=null){
            productosTableAdapter.setImagesVisibility(imagesVisibility);
        }
    }


    /**
     * Has no effect until CreateVisualComponent has created ordenCocina.
     */
    public void SetCurrentOrdenCocina(String OrdenCocinaCode) {

        if (ordenCocina != null) {
            ordenCocina.setActiveOrder(OrdenCocinaCode);
        }
    }

    /**
     * Callbacks to the host. One receives the picked group code; the other receives the picked
     * product code with the active kitchen order code.
     */
    public interface OnProductoListener {

        void onFamiliaSelect(String Codigo);

        void onArticuloSelect(String Codigo,String OrdenCocina);

    }

    public void setOnProductoListener(OnProductoListener ofs) {

        onProductoListener = ofs;

    }

    /**
     * Adds the views to c in order: the kitchen-order control, the group selector, then the
     * product area, so they stack that way. Full size shows a 5-column group grid. Otherwise a
     * toggle button opens and closes LFAM, which holds a 2- or 4-column grid depending on
     * orientation. Parameter a is not read.
     */
    public void CreateVisualComponent(ViewGroup c, Activity a)
    {
        if (pBasics.IsFullSize()) {

            ordenCocina = new cOrdenCocina(mContext);
            ordenCocina.CreateVisualComponent(c);

            // In kiosk mode the kitchen-order control is built but hidden; product clicks still
            // read its active order.
            if (IsKiosk){
                ordenCocina.setVisibility(View.GONE);
            }

            gridFamilias=new GridView(mContext);
            LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            Params1.setMargins(0, 0, 0, 5);
            gridFamilias.setLayoutParams(Params1);

            gridFamilias.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawablecabecerafamilias", ""));

            if(IsDisplayPortrait())
                gridFamilias.setNumColumns(5);
            else
                gridFamilias.setNumColumns(5);

            gridFamilias.setHorizontalSpacing(3);
            gridFamilias.setVerticalSpacing(3);

            c.addView(gridFamilias);

        }else{

            ordenCocina = new cOrdenCocina(mContext);
            ordenCocina.setMiniView(true);
            ordenCocina.CreateVisualComponent(c);

            if (IsKiosk){
                ordenCocina.setVisibility(View.GONE);
            }

            bt_familia = new Button(mContext);
            bt_familia.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawablefamiliaventabutton", ""));
            bt_familia.setTextSize(18);
            bt_familia.setTextColor(Color.WHITE);
            bt_familia.setTypeface(bt_familia.getTypeface(), Typeface.BOLD);
            bt_familia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_othrecurso_6, 0);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 5);
            bt_familia.setLayoutParams(params);
            c.addView(bt_familia);

            bt_familia.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View vg) {

                    // Opening: the button shows a fixed bold heading and LFAM takes the full
                    // height.
                    if (!FamiliasExpanded) {

                        SpannableStringBuilder Text = new SpannableStringBuilder(cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion));
                        Text.setSpan(new StyleSpan(Typeface.BOLD), 0, cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


                        bt_familia.setText(Text);
                        bt_familia.setTextSize(14);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, 0, 0);
                        LFAM.setLayoutParams(params);

                        FamiliasExpanded = true;

                    } else {

                        // Closing: the button shows the current group name again, prefixed with *
                        // when the host callback reports the group as completed, and LFAM shrinks
                        // to zero height.
                        SpannableStringBuilder Text = new SpannableStringBuilder(NOMBREGRUPO);
                        Text.setSpan(new StyleSpan(Typeface.BOLD), 0, NOMBREGRUPO.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        String ShowValue = Text.toString();

                        if (fireRequestForUpgradeCompletedFamilia(GRUPO))
                            ShowValue = "*" + ShowValue;

                        bt_familia.setTextSize(18);
                        bt_familia.setText(ShowValue);


                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0);
                        params1.setMargins(0, 0, 0, 0);
                        LFAM.setLayoutParams(params1);

                        FamiliasExpanded = false;

                        // Posted so the scroll runs after the height change above has been
                        // handled. The position comes from FADAP, the grid's own adapter.
                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain apl__ = (cMain) mContext.getApplicationContext();
                                gridFamilias.smoothScrollToPosition(getFamiliaPos(GRUPO));

                            }
                        });

                    }

                }

            });


            // LFAM starts at height 0, so the group list stays closed until the button is pressed.
            LFAM = new RelativeLayout(mContext);
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            Params.setMargins(0, 0, 0, 5);
            LFAM.setLayoutParams(Params);


            gridFamilias=new GridView(mContext);
            RelativeLayout.LayoutParams Params2 = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            Params2.setMargins(0, 0, 0, 0);

            Params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            Params2.addRule(RelativeLayout.LEFT_OF, 19900);
            gridFamilias.setLayoutParams(Params2);


            gridFamilias.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawablecontainerfamilias", ""));

            if(IsDisplayPortrait())
                gridFamilias.setNumColumns(2);
            else
                gridFamilias.setNumColumns(4);

            gridFamilias.setHorizontalSpacing(3);
            gridFamilias.setVerticalSpacing(3);

            LFAM.addView(gridFamilias);


            c.addView(LFAM);
        }






        gridProductos=new LinearLayout(mContext);
        LinearLayout.LayoutParams Params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridProductos.setLayoutParams(Params2);

        gridProductos.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"my_closedborderselectorarticulospacks", ""));

        if(c!=null)
            c.addView(gridProductos);


        // ARTICULO and mLanguage are read here only once, so later changes to them do not reach
        // this adapter.
        FADAP=new cVentaFamiliasPackAdapter(mContext, ARTICULO, mLanguage);
        gridFamilias.setAdapter(FADAP);

        // DEFINIR QUAN EN CLIQUEM

        FADAP.setOnElementSelected(new cVentaFamiliasPackAdapter.OnElementSelected() {
            @Override
            public void onClick(Object Element, Object Codigo) {
                // A pick stores the group first. It then closes the panel in the mini layout,
                // notifies the listener and finally loads the group's products.
                GRUPO=(String)Codigo;

                if (!pBasics.IsFullSize()) {
                    if (FamiliasExpanded) {

                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0);
                        params1.setMargins(0, 0, 0, 5);
                        LFAM.setLayoutParams(params1);

                        FamiliasExpanded = false;

                        // After the collapse, scrolls the grid to the picked group; the position
                        // is looked up through cMain.ventaFamiliasAdapter.
                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain apl__ = (cMain) mContext.getApplicationContext();
                                gridFamilias.smoothScrollToPosition(cMain.ventaFamiliasAdapter.getItemPos(GRUPO));

                            }
                        });

                    }
                }

                if (onProductoListener != null)
                    onProductoListener.onFamiliaSelect(GRUPO);

                SetGrupo();
            }

            @Override
            public void onLongClick(Object Element, Object Codigo) {

            }
        });


    }


    /**
     * Linear search of FADAP for the group code. It returns 0 when the code is not found, so the
     * scroll falls back to the first group.
     */
    private int getFamiliaPos(String Codigo) {
        for (int i = 0; i < FADAP.getCount(); i++) {
            if (pBasics.isEquals((String) FADAP.getItem(i), Codigo)) return i;
        }
        return 0;
    }

    public void SpinSpan(){ FirstTime = true; }
    protected void ExecuteGrupoSeleccion() {
        SetGrupo();
    }
    /**
     * Selects a group by code without notifying onProductoListener and without changing FADAP's
     * highlighted group.
     */
    public void ExecuteGrupoSeleccion(String pGRUPO) {
        this.GRUPO = pGRUPO;
        SetGrupo();
    }

    /**
     * Selects by adapter position, marks that group as FADAP's selection and refreshes the grid so
     * the highlight moves. Any exception thrown along the way is caught and ignored.
     */
    public void ExecuteGrupoSeleccion(int pos) {
        try{
            Object Codigo = FADAP.getItem(pos);
            FADAP.FamiliaSeleccionada = (String) Codigo;
            ExecuteGrupoSeleccion((String) Codigo);
            FADAP.notifyDataSetChanged();
        }catch (Exception e){

        }
    }

    /**
     * Closes and drops the current product adapter, then builds a new one on gridProductos for
     * ARTICULO, GRUPO, TARIFA and mLanguage.
     */
    protected void SetGrupo() {

        if (productosTableAdapter != null) {
            productosTableAdapter.Close();
            productosTableAdapter = null;
        }

        if (productosTableAdapter == null) {
            productosTableAdapter = new cVentaProductosTableAdapter(mContext, ARTICULO, GRUPO, TARIFA, mLanguage);
            // The host hook runs once the new adapter exists and before its layout is set up.
            fireRequestForUpgradeProductUnits();

            productosTableAdapter.setImagesVisibility(imagesVisibility);
            productosTableAdapter.setDimensions(TABLECOLUMNS, TABLEROWS, gridProductos);
        }

        productosTableAdapter.setOnElementSelected(new cVentaProductosTableAdapter.OnElementSelected() {

            @Override
            public void onCreateClick(Object Articulo) {

            }

            @Override
            public void onClick(Object Articulo, Object Codigo,cPersistArticulos.cArticulo articulo) {

                // Product picks go to onProductoListener with the kitchen order that is active at
                // click time, so both the listener and ordenCocina must exist by then.
                onProductoListener.onArticuloSelect((String) Codigo,ordenCocina.getActiveOrder());

            }

            @Override
            public void onLongClick(Object Articulo, Object Codigo,cPersistArticulos.cArticulo articulo) {

            }
        });

        // Every group load restarts at page 1.
        productosTableAdapter.setPage(1);

        // Only the mini layout has the toggle button that needs relabelling.
        if (!pBasics.IsFullSize()) {
            SetNombreFamiliaInButton();
        }
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Makes two lookups: the TipoPack of ARTICULO from tm_Articulos, then the row for that pack
     * type and GRUPO in t0_PacksValores. When found, the button shows its Nombre, prefixed with *
     * if the completed callback returns true, and NOMBREGRUPO keeps the plain name. If either
     * lookup finds no row, the label stays unchanged.
     */
    protected void SetNombreFamiliaInButton() {

        //Buscar descripcion del nuevo grupo para ponerlo en el boton

        gsGenericDataSource SourcePack = new gsGenericDataSource(null);
        SourcePack.setConnectionId("main");
        String Pack = "SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(ARTICULO) + "'";
        SourcePack.setQuery(Pack);
        SourcePack.ActivateDataConnection(false);
        Cursor c;
        if (SourcePack.GetCursor().getCount() > 0) {

            SourcePack.GetCursor().moveToFirst();

            String codigopack = SourcePack.GetCursor().getString("TipoPack");
            gsGenericDataSource Config = new gsGenericDataSource(null);
            Config.setConnectionId("main");
            String STARTUP = "SELECT * FROM t0_PacksValores where Codigo_Pack = '" + escapeSql(codigopack) + "' and Codigo = '" + escapeSql(GRUPO) + "'";
            Config.setQuery(STARTUP);
            Config.ActivateDataConnection();

            c = Config.GetCursor().getCursor();

            if (c.getCount() > 0) {
                c.moveToFirst();

                SpannableStringBuilder Text = new SpannableStringBuilder(c.getString(c.getColumnIndex("Nombre")));
                Text.setSpan(new StyleSpan(Typeface.BOLD), 0, c.getString(c.getColumnIndex("Nombre")).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                String ShowValue = Text.toString();

                if (fireRequestForUpgradeCompletedFamilia(GRUPO))
                    ShowValue = "*" + ShowValue;

                bt_familia.setText(ShowValue);
                NOMBREGRUPO = c.getString(c.getColumnIndex("Nombre"));
            }
            // The inner cursor and source are closed before the outer source, and the outer one is
            // closed whether or not it matched.
            c.close();
            Config.CloseDataConnection();
            Config.Destroy();
        }
        SourcePack.CloseDataConnection();
        SourcePack.Destroy();
    }

    public void setFamiliaCompleted() {
        setFamiliaCompleted(GRUPO);
    }

    /**
     * Marks the group completed in the grid. In the mini layout, if it is the current group, the
     * button label is refreshed so the * marker can follow.
     */
    public void setFamiliaCompleted(String Grupo) {
        FADAP.setFamiliaCompleted(Grupo);

        if (!pBasics.IsFullSize() && pBasics.isEquals(Grupo, GRUPO)) {
            SetNombreFamiliaInButton();
        }
    }

    public void setFamiliaIncompleted(String Grupo) {
        FADAP.setFamiliaIncompleted(Grupo);

        if (!pBasics.IsFullSize() && pBasics.isEquals(Grupo, GRUPO)) {
            SetNombreFamiliaInButton();
        }
    }

    /**
     * Drops only the grid references; CloseView is what releases the product adapter.
     */
    public void Destroy() {

        gridProductos = null;
        gridFamilias = null;

    }
    public void CloseView(){
        if(productosTableAdapter!=null){
            productosTableAdapter.Close();
            productosTableAdapter = null;
        }
    }

    private boolean isSeleccionable(String Codigo){
        boolean result;
        cPersistPacks.PackGroupDefinition def = cPersistPacks.fillPackGroupDefinition(TICKETLINEA.getTipoPack(), Codigo);
        if (def.UnidSalto == 0){
            result = false;
        }else{
            result = true;
            switch (psCommon.currentPragma.PRAGMAKIND){
                case neo_cli_market:
                    if (cPersistPacks.GetPackGroupUnidMinimas(TICKETLINEA, Codigo) == 0){
                        result = true;
                    }else{
                        result = !cPersistPacks.IsPackGroupComplete(TICKET, TICKETLINEA, Codigo);
                    }
                    break;
                default:
                    result = !cPersistPacks.IsPackGroupComplete(TICKET, TICKETLINEA, Codigo);
            }
        }
        return result;
    }
    /**
     * Selects the first selectable group. If none is selectable, it falls back to position 0 when
     * the adapter has any groups.
     */
    public void FirstGrupo(){
        for (int i=0; i < FADAP.getCount(); i++){
            if (isSeleccionable((String)FADAP.getItem(i))){
                ExecuteGrupoSeleccion(i);
                return;
            }
        }

        if (FADAP.getCount() > 0){
            ExecuteGrupoSeleccion(0);
        }
    }
    /**
     * Moves on from FADAP's selected group unless that group's UnidSalto exceeds UnidMaximas, in
     * which case the selection stays. It searches forward, then wraps to the start; if nothing is
     * selectable, it takes the next position when one exists. Example: with 4 groups and current
     * 2, it checks 3, then 0 and 1; with none selectable it picks 3, but from 3 it stays.
     */
    public void NextGrupo(){
        int Origen = FADAP.getSelectedPosition();

        cPersistPacks.PackGroupDefinition Def = cPersistPacks.fillPackGroupDefinition(TICKETLINEA.getTipoPack(), (String) FADAP.getItem(Origen));
        if (Def.UnidSalto > Def.UnidMaximas){
            return;
        }

        for (int i = Origen + 1; i < FADAP.getCount(); i++){
            if (isSeleccionable((String)FADAP.getItem(i))){
                ExecuteGrupoSeleccion(i);
                return;
            }
        }
        for (int i = 0; i < Origen; i++){
            if (isSeleccionable((String)FADAP.getItem(i))){
                ExecuteGrupoSeleccion(i);
                return;
            }
        }

        if (Origen + 1 < FADAP.getCount()){
            ExecuteGrupoSeleccion(Origen + 1);
        }
    }

    /**
     * Returns the group codes in FADAP's order.
     */
    public ArrayList<String> GetAllGrupos(){
        ArrayList<String> Lista = new ArrayList<>();
        List<cVentaFamiliasAdapterItemSimple> Familias = FADAP.getItems();
        for (cVentaFamiliasAdapterItemSimple Familia: Familias) {
            Lista.add(Familia.getCodigo());
        }
        return Lista;
    }

    /**
     * Returns null until a group has been loaded, and again after CloseView.
     */
    public ArrayList<cVentaProductosAdapterItemSimple> GetAllProductsInCurrentGroup(){
        if (productosTableAdapter != null){
            return productosTableAdapter.getItems();
        }
        return null;
    }

    public void SetTicket(sdTicket ticket){
    }
    //region Events
    protected IRequestForUpgradeCompletedFamilia mRequestForUpgradeCompletedFamilia;
    public interface IRequestForUpgradeCompletedFamilia{
        boolean Request(String Group);
    }
    public void setRequestForUpgradeCompletedFamilia(IRequestForUpgradeCompletedFamilia request){
        mRequestForUpgradeCompletedFamilia = request;
    }
    /**
     * With no registered handler, no group is reported completed, so no * marker is added.
     */
    protected boolean fireRequestForUpgradeCompletedFamilia(String Group){
        if (mRequestForUpgradeCompletedFamilia != null){
            return mRequestForUpgradeCompletedFamilia.Request(Group);
        }
        return false;
    }
    protected IRequestForUpgradeProductUnits mRequestForUpgradeProductUnits;
    public interface IRequestForUpgradeProductUnits{
        void Request();
    }
    public void setRequestForUpgradeProductUnits(IRequestForUpgradeProductUnits request){
        mRequestForUpgradeProductUnits = request;
    }
    protected void fireRequestForUpgradeProductUnits(){
        if (mRequestForUpgradeProductUnits != null){
            mRequestForUpgradeProductUnits.Request();
        }
    }
    //endregion
}
