/*
 * Builds and runs the sale screen's family and product grids. The constructor reads the grid size
 * from the CAJA config, sizes the family panel, and registers click handlers on the shared family
 * list adapter and on a family table adapter. CreateVisualComponent lays out families, products
 * and, except in full-size portrait, a kitchen-order view; the layout depends on whether the
 * screen is full size and whether it is forced portrait. Choosing a family stores its code in
 * FAMILIA, notifies the OnProductoListener and calls SetNombreFamilia. SetNombreFamilia creates or
 * moves the product table adapter, picks the page and, on small screens, relabels the family
 * toggle button. SetNombreFamilia expects CreateVisualComponent to have run first, because it uses
 * tableProductos and bt_familia.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;

/**
 * All state is kept per instance except cMain.ventaFamiliasAdapter, which is static and shared by
 * every instance.
 */
public class cVentaProductos extends cSiodroidComponent {

    /**
     * Receives family changes and product clicks. The family handlers check it for null, but the
     * product handlers registered in SetNombreFamilia call it directly, so it must be set before a
     * product cell can be clicked.
     */
    OnProductoListener onProductoListener = null;
    /**
     * Receives the selection from the cOrdenCocina views built in CreateVisualComponent. It is
     * checked for null each time it is used, so it can be set before or after the view is created.
     */
    private iOrdenCocinaCallback ordenCocinaCallback;
    /**
     * Starts true and is pushed into the product adapter when SetNombreFamilia creates it, so a
     * value set earlier is not lost.
     */
    private boolean imagesVisibility = true;

    Context mContext;
    RelativeLayout cabeceraTicket;
    /**
     * Full-size container for tableFamilias and tableProductos, which SetScreenNormal and
     * SetScreenReverse rebuild. It stays null on small screens, so the final step of
     * CreateVisualComponent adds the product grid only when it exists.
     */
    private RelativeLayout THEVIEWRL = null;
    /**
     * Panel whose layout params the family handlers and the toggle button change to expand or
     * collapse the family list. On small screens it holds tableFamilias and is added to the view.
     */
    private RelativeLayout LFAM = null;
    /**
     * True while the family list fills the panel. The family click handlers collapse the panel
     * only when this is true, so clicking a family while it is collapsed changes nothing in the
     * layout.
     */
    private boolean FamiliasExpanded = false;
    /**
     * Starts true, meaning families sit left of products. Each of SetScreenNormal and
     * SetScreenReverse acts only when the flag shows the other state, so repeated calls do
     * nothing.
     */
    public boolean isScreenNormal = true;
    private ViewGroup THEVIEW = null;

    /**
     * Created lazily by the first SetNombreFamilia call and reused through MoveToNewFamily
     * afterwards. CloseView sets it back to null, which makes the next SetNombreFamilia build a
     * new one.
     */
    private cVentaProductosTableAdapter productosTableAdapter = null;
    private cVentaFamiliasTableAdapter familiasTableAdapter = null;

    cOrdenCocina ordenCocina;

    LinearLayout tableFamilias;
    LinearLayout tableProductos;
    Button bt_familia;

    private LinearLayout layoutLista;

    /**
     * Code of the selected family, empty until one is chosen. The value "*****" is shown by
     * SetNombreFamilia with the Favoritos label and is replaced by the first family when there are
     * no favourites.
     */
    public String FAMILIA = "";

    /**
     * Label put back on bt_familia when the toggle collapses the list. SetNombreFamilia updates it
     * only for "*****" or when the family row is found, otherwise it keeps its previous value.
     */
    public String NOMBREFAMILIA = "1";

    /**
     * Defaults that the constructor overwrites with the CAJA GRIDPRODUCTSCOLUMNS and
     * GRIDPRODUCTSROWS settings or with the cSecuence defaults.
     */
    int TABLECOLUMNS = 4;
    int TABLEROWS = 4;

    /**
     * Pixel size of the family strip. It is the width of the side column in landscape full size
     * and the height of the top strip in forced portrait. CreateVisualComponent sets it to 0 to
     * hide the strip when there are too few families.
     */
    int WIDTHFAMILIA = 0;
    int HEIGHTFAMILIA = 0;

    Boolean FirstTime = false;

    /**
     * Order matters in this constructor: pixel sizes first, then grid dimensions, then adapter
     * handlers, which read those fields when clicked.
     */
    public cVentaProductos(Context mContext) {
        super();

        this.mContext = mContext;

        // applyDimension with DIP multiplies by the display density and the cast truncates. For
        // example, 111 dp at density 1.5 gives 166.5, stored as 166 px; 151 dp at density 2.0
        // gives 302 px.
        if (pBasics.isVX200()) {
            this.WIDTHFAMILIA = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 111.0f, this.mContext
                            .getResources().getDisplayMetrics());
        } else {
            this.WIDTHFAMILIA = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 151.0f, this.mContext
                            .getResources().getDisplayMetrics());
        }

        // Placed after the device branch so the 180 dp kiosk portrait size wins over both earlier
        // values.
        if (psCommon.currentPragma.ISKIOSK && pBasics.isForcedPortrait()) {
            this.WIDTHFAMILIA = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 180.0f, this.mContext
                            .getResources().getDisplayMetrics());
        }

        // Height used by the shared family adapter's handler to restore the collapsed strip on
        // full-size screens.
        this.HEIGHTFAMILIA = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 151.0f, this.mContext
                        .getResources().getDisplayMetrics());

        // A missing or empty setting is replaced by the cSecuence default and written back, so
        // later reads and other screens find a value.
        String GRIDPRODUCTSROWS = gsConfigData.GetConfig("CAJA",
                "GRIDPRODUCTSROWS");
        if (!pBasics.isNotNullAndEmpty(GRIDPRODUCTSROWS)) {
            GRIDPRODUCTSROWS = String.valueOf(cSecuence.getDefaultRows());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", GRIDPRODUCTSROWS);
        }

        // A stored value that is not an integer, such as "abc", makes this instance use the
        // default without rewriting the setting.
        try {
            this.TABLEROWS = Integer.parseInt(GRIDPRODUCTSROWS);
        } catch (Exception e) {
            this.TABLEROWS = cSecuence.getDefaultRows();
        }

        // Same read, default and write-back sequence as for rows, applied to the column count.
        String GRIDPRODUCTSCOLUMNS = gsConfigData.GetConfig("CAJA",
                "GRIDPRODUCTSCOLUMNS");
        if (!pBasics.isNotNullAndEmpty(GRIDPRODUCTSCOLUMNS)) {
            GRIDPRODUCTSCOLUMNS = String.valueOf(cSecuence.getDefaultCols());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS",
                    GRIDPRODUCTSCOLUMNS);
        }

        try {
            this.TABLECOLUMNS = Integer.parseInt(GRIDPRODUCTSCOLUMNS);

        } catch (Exception e) {
            this.TABLECOLUMNS = cSecuence.getDefaultCols();
        }

        /**
         * Create adapter for VentaFamilias
         */
        cMain global = (cMain) mContext.getApplicationContext();
        // The adapter lives in a static field, so it is built once and reused by later instances.
        // Each new instance resets its selection and registers its own click listener on it.
        if (cMain.ventaFamiliasAdapter == null)
            cMain.ventaFamiliasAdapter = new cVentaFamiliasAdapter(mContext);
        cMain.ventaFamiliasAdapter.ResetFamiliaSelected();

        cMain.ventaFamiliasAdapter.setOnElementSelected(new cVentaFamiliasAdapter.OnElementSelected() {

            @Override
            public void onLongClick(Object sender, Object object) {
            }

            // The clicked object is the family code and is cast to String; a different type would
            // throw ClassCastException here.
            @Override
            public void onClick(Object sender, Object object) {

                // miramos la familia pulsada
                FAMILIA = (String) object;

                // On full size, collapsing returns the panel to a fill-width strip HEIGHTFAMILIA
                // tall. On small screens the panel drops to height 0, which hides the family tray.
                if (pBasics.IsFullSize()) {
                    if (FamiliasExpanded) {
                        LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                HEIGHTFAMILIA);

                        parmsFamilia.setMargins(0, 0, 0, 5);

                        LFAM.setLayoutParams(parmsFamilia);

                        FamiliasExpanded = false;

                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            public void run() {
                                cMain global = (cMain) mContext
                                        .getApplicationContext();
                            }
                        });
                    }
                } else {
                    // esto es para que se cierre la bandeja de las familias al pulsar sobre una
                    if (FamiliasExpanded) {
                        LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, 0);
                        parmsFamilia.setMargins(0, 0, 0, 5);

                        LFAM.setLayoutParams(parmsFamilia);

                        FamiliasExpanded = false;

                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            public void run() {
                                cMain global = (cMain) mContext
                                        .getApplicationContext();

                            }
                        });
                    }

                }

                // The listener is told about the new family before the product grid reloads.
                // SetNombreFamilia(false) then shows page 1 of that family.
                if (onProductoListener != null) {
                    onProductoListener.onFamiliaSelect(FAMILIA);
                }

                SetNombreFamilia(false);
            }
        });

        // This adapter fills tableFamilias in every layout built by CreateVisualComponent. Its
        // handler mirrors the shared adapter's handler, with one difference: the full-size
        // collapse keeps a WIDTHFAMILIA-wide, full-height side column.
        this.familiasTableAdapter = new cVentaFamiliasTableAdapter(this.mContext);
        this.familiasTableAdapter.setOnElementSelected(new cVentaFamiliasTableAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object sender, Object object, cPersistFamilias.cFamilia familia) {
            }

            @Override
            public void onClick(Object sender, Object object, cPersistFamilias.cFamilia familia) {
                // miramos la familia pulsada
                FAMILIA = (String) object;

                // WIDTHFAMILIA is the width here, matching the landscape side column that
                // CreateVisualComponent builds.
                if (pBasics.IsFullSize()) {
                    if (FamiliasExpanded) {
                        LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(WIDTHFAMILIA,
                                LinearLayout.LayoutParams.FILL_PARENT);

                        parmsFamilia.setMargins(0, 0, 0, 5);

                        LFAM.setLayoutParams(parmsFamilia);

                        FamiliasExpanded = false;

                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            public void run() {
                                cMain global = (cMain) mContext
                                        .getApplicationContext();
                            }
                        });
                    }
                } else {
                    // esto es para que se cierre la bandeja de las familias al pulsar sobre una
                    if (FamiliasExpanded) {
                        LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, 0);
                        parmsFamilia.setMargins(0, 0, 0, 5);

                        LFAM.setLayoutParams(parmsFamilia);

                        FamiliasExpanded = false;

                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            public void run() {
                                cMain global = (cMain) mContext
                                        .getApplicationContext();

                            }
                        });
                    }

                }

                // Same order as the other handler: notify the listener first, then reload products
                // on page 1.
                if (onProductoListener != null) {
                    onProductoListener.onFamiliaSelect(FAMILIA);
                }

                SetNombreFamilia(false);
            }

        });
    }

    /**
     * Set current images visibility at table view.
     *
     * @param visibility new visibility state of images
     */
    public void setImagesVisibility(boolean visibility) {
        // Acts only on a real change. Setting the current page again redraws the cells with the
        // new image setting; if the adapter does not exist yet, the value waits in the field.
        if (this.imagesVisibility != visibility) {
            this.imagesVisibility = visibility;

            if (this.productosTableAdapter != null) {
                this.productosTableAdapter.setImagesVisibility(this.imagesVisibility);
                this.productosTableAdapter.setPage(this.productosTableAdapter.PAGINA_ACTUAL);
            }
        }
    }

    private boolean getFastClick() {
        return cMain.fastClick;
    }

    public void setOnProductoListener(OnProductoListener productoListener) {
        this.onProductoListener = productoListener;
    }

    public void setOrdenCocinaCallback(iOrdenCocinaCallback callback) {
        this.ordenCocinaCallback = callback;
    }

    /**
     * Builds one of three layouts: full-size forced portrait with a top family strip, full-size
     * landscape with a kitchen-order view and a left family column, or small screen with a mini
     * kitchen-order view, a toggle button and a collapsible family panel. The product grid is
     * added last in all three.
     */
    public void CreateVisualComponent(final ViewGroup theView, Activity activity) {
        THEVIEW = theView;

        if (pBasics.IsFullSize()) {

            if (pBasics.isForcedPortrait()) {

                THEVIEWRL = new RelativeLayout(mContext);
                THEVIEWRL.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));


                // The strip is hidden by setting its size to 0 when there is nothing to choose.
                // Without favourites one family is the threshold; with favourites it is two. For
                // example, two families plus favourites give WIDTHFAMILIA 0.
                if (!cMain.currentPragma.ISKIOSK) {

                    if (!cPersistFamilias.FavoritesHasContent()) {
                        //NO HAY FAVORITOS
                        if (cPersistFamilias.getLength() <= 1)
                            this.WIDTHFAMILIA = 0;
                    } else {
                        //EXISTEN FAVORITOS
                        if (cPersistFamilias.getLength() <= 2)
                            this.WIDTHFAMILIA = 0;
                    }
                }

                // In kiosk mode the threshold is one family, whether or not favourites exist.
                if (cMain.currentPragma.ISKIOSK) {
                    if (cPersistFamilias.getLength() <= 1)
                        this.WIDTHFAMILIA = 0;
                }

                LFAM = new RelativeLayout(mContext);

                // In portrait WIDTHFAMILIA is used as the strip's height, not its width.
                LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, this.WIDTHFAMILIA);
                parmsFamilia.setMargins(0, 0, 0, 5);
                LFAM.setLayoutParams(parmsFamilia);

                tableFamilias = new LinearLayout(mContext);

                RelativeLayout.LayoutParams parmslay = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, this.WIDTHFAMILIA);

                parmslay.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                tableFamilias.setLayoutParams(parmslay);

                // Le añadimos un ID
                tableFamilias.setId(9998);

                // tableFamilias goes into THEVIEWRL first, so the BELOW rule added later for
                // tableProductos can find id 9998 among its siblings.
                THEVIEWRL.addView(tableFamilias);

                // Eight columns by one row give a single horizontal band of family cells across
                // the top.
                this.familiasTableAdapter.setDimensions(8, 1, tableFamilias);
                this.familiasTableAdapter.setPage(1);
                this.familiasTableAdapter.ResetFamiliaSelected();

                theView.addView(THEVIEWRL);

            } else {

                // The kitchen-order view is added to theView before THEVIEWRL. Its selection is
                // forwarded to ordenCocinaCallback, and getActiveOrder reads it when a product is
                // clicked.
                ordenCocina = new cOrdenCocina(mContext);
                ordenCocina.setOrdenCocinaCallback(new cOrdenCocina.iOrdenCocinaCallback() {

                    @Override
                    public void onSelect(String codigo) {
                        if (ordenCocinaCallback != null) {
                            ordenCocinaCallback.onSelect(codigo);
                        }
                    }
                });
                ordenCocina.CreateVisualComponent(theView);


                THEVIEWRL = new RelativeLayout(mContext);
                THEVIEWRL.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));

                if (!cMain.currentPragma.ISKIOSK) {
                    if (!cPersistFamilias.FavoritesHasContent()) {
                        //NO HAY FAVORITOS
                        if (cPersistFamilias.getLength() <= 1)
                            this.WIDTHFAMILIA = 0;
                    } else {
                        //EXISTEN FAVORITOS
                        if (cPersistFamilias.getLength() <= 2)
                            this.WIDTHFAMILIA = 0;
                    }
                }

                if (cMain.currentPragma.ISKIOSK) {
                    if (cPersistFamilias.getLength() <= 1)
                        this.WIDTHFAMILIA = 0;
                }

                LFAM = new RelativeLayout(mContext);

                // In landscape WIDTHFAMILIA is the width and the column fills the full height, so
                // the family column sits beside the products.
                LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                        this.WIDTHFAMILIA, LinearLayout.LayoutParams.FILL_PARENT);
                parmsFamilia.setMargins(0, 0, 0, 5);
                LFAM.setLayoutParams(parmsFamilia);

                tableFamilias = new LinearLayout(mContext);

                RelativeLayout.LayoutParams parmslay = new RelativeLayout.LayoutParams(
                        this.WIDTHFAMILIA, RelativeLayout.LayoutParams.FILL_PARENT);

                parmslay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                tableFamilias.setLayoutParams(parmslay);

                // Le añadimos un ID
                tableFamilias.setId(9998);

                THEVIEWRL.addView(tableFamilias);

                // One column by nine rows make a vertical family list down the left side.
                this.familiasTableAdapter.setDimensions(1, 9, tableFamilias);
                this.familiasTableAdapter.setPage(1);
                this.familiasTableAdapter.ResetFamiliaSelected();

                theView.addView(THEVIEWRL);

            }

        } else {


            // setMiniView(true) gives the compact kitchen-order view used on small screens; its
            // selection is forwarded the same way as on full size.
            ordenCocina = new cOrdenCocina(mContext);
            ordenCocina.setMiniView(true);
            ordenCocina.setOrdenCocinaCallback(new cOrdenCocina.iOrdenCocinaCallback() {

                @Override
                public void onSelect(String codigo) {
                    if (ordenCocinaCallback != null) {
                        ordenCocinaCallback.onSelect(codigo);
                    }

                }
            });
            ordenCocina.CreateVisualComponent(theView);

            // Creación del botón de familias
            // --------------------------------------------------------------------------------
            bt_familia = new Button(mContext);

            bt_familia.setBackgroundResource(cInterface
                    .getDrawableElementAsResource(
                            cMain.currentPragma.PRAGMAKIND,
                            "drawablefamiliaventabutton", ""));

            bt_familia.setTextSize(18);
            bt_familia.setTextColor(Color.WHITE);
            bt_familia.setTypeface(cMain.tf_Bold);
            bt_familia.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_othrecurso_6, 0);

            LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            parmsFamilia.setMargins(0, 0, 0, 5);
            bt_familia.setLayoutParams(parmsFamilia);
            theView.addView(bt_familia);

            // INVISIBLE keeps the button's space in the layout. A refresh later applies the
            // same threshold.
            if (cPersistFamilias.getLength() <= 1) {
                bt_familia.setVisibility(View.INVISIBLE);
            } else {
                bt_familia.setVisibility(View.VISIBLE);
            }

            // Toggles the family panel. Expanding shows the Lista_de_Familias label and lets LFAM
            // fill the space; collapsing restores NOMBREFAMILIA as the label and sets LFAM's
            // height to 0.
            bt_familia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!FamiliasExpanded) {
                        SpannableStringBuilder str = new SpannableStringBuilder(
                                cCommon.getLanguageString(R.string.Lista_de_Familias));
                        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                                cCommon.getLanguageString(R.string.Lista_de_Familias).length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        bt_familia.setText(str);

                        LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT);

                        parmsFamilia.setMargins(0, 0, 0, 0);

                        LFAM.setLayoutParams(parmsFamilia);

                        FamiliasExpanded = true;



                    } else {
                        SpannableStringBuilder str = new SpannableStringBuilder(
                                cVentaProductos.this.NOMBREFAMILIA);
                        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                                cVentaProductos.this.NOMBREFAMILIA.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        bt_familia.setText(str);

                        LinearLayout.LayoutParams parmsFamilia = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, 0);

                        parmsFamilia.setMargins(0, 0, 0, 0);

                        LFAM.setLayoutParams(parmsFamilia);

                        FamiliasExpanded = false;

                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            public void run() {
                                cMain global = (cMain) mContext
                                        .getApplicationContext();

                            }
                        });
                    }
                }
            });

            // Creación del botón de familias terminado
            // ---------------------------------------------------------------------

            // Layout de familias: expandido si no hay favoritos y hay más de una familia
            // -----------------------------------------------------------------------------------------------------------------------
            if (cPersistFamilias.FavoritesHasContent() || cPersistFamilias.getLengthWithoutFavorites() <= 1) {
                // For example, with no favourites and three families the panel starts expanded;
                // with favourites present, or with one family besides favourites, it starts at
                // height 0.
                Log.d("FAMILIAS", "Se muestra contraido");

                // Me creo el Layout familias
                LFAM = new RelativeLayout(mContext);

                LinearLayout.LayoutParams parmsLFAM = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 0);
                parmsLFAM.setMargins(0, 0, 0, 0);

                LFAM.setLayoutParams(parmsLFAM);


                FamiliasExpanded = false;


            } else {
                Log.d("FAMILIAS", "Se muestra expandido");

                // Me creo el Layout familias

                LFAM = new RelativeLayout(mContext);

                LinearLayout.LayoutParams parmsLFAM = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                parmsLFAM.setMargins(0, 0, 0, 0);

                LFAM.setLayoutParams(parmsLFAM);

                FamiliasExpanded = true;


            }

            // Familias expandido
            // ------------------------------------------------------------
            tableFamilias = new LinearLayout(mContext);

            // The family grid fills LFAM; its bottom margin of 10 px keeps it off the panel edge.
            RelativeLayout.LayoutParams parmslay = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

            parmslay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            parmslay.setMargins(0, 0, 0, 10);

            parmslay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            parmslay.addRule(RelativeLayout.LEFT_OF, 19900);

            tableFamilias.setLayoutParams(parmslay);

            // Le añadimos un ID
            tableFamilias.setId(9998);


            // On small screens the family grid uses the same column and row counts as the product
            // grid.
            this.familiasTableAdapter.setDimensions(this.TABLECOLUMNS,
                    this.TABLEROWS, tableFamilias);
            this.familiasTableAdapter.setPage(1);
            // Resetting the selection after setPage(1) means no family cell is shown as chosen
            // when the layout is first built.
            this.familiasTableAdapter.ResetFamiliaSelected();


            // LFAM is added to theView after bt_familia, so the panel follows the button in
            // theView.
            LFAM.addView(tableFamilias);

            theView.addView(LFAM);

        }

        // On small screens the product grid goes straight into theView below the other parts. On
        // full size it goes into THEVIEWRL and is placed relative to id 9998.
        if (!pBasics.IsFullSize()) {

            tableProductos = new LinearLayout(mContext);
            // With splitting disabled, a touch sequence stays with the child that received the
            // first finger, so a second finger cannot press another product cell at the same time.
            tableProductos.setMotionEventSplittingEnabled(false);
            LinearLayout.LayoutParams parmsProductos = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);

            parmsProductos.setMargins(0, 0, 0, 10);

            tableProductos.setLayoutParams(parmsProductos);

            tableProductos.setBackgroundResource(cInterface
                    .getDrawableElementAsResource(
                            cMain.currentPragma.PRAGMAKIND,
                            "my_closedborderselectorarticulos", ""));

            if (theView != null)
                theView.addView(tableProductos);

            cMain global = (cMain) mContext.getApplicationContext();

        } else {

            tableProductos = new LinearLayout(mContext);
            tableProductos.setMotionEventSplittingEnabled(false);
            RelativeLayout.LayoutParams parmsProductos = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);

            parmsProductos.setMargins(10, 0, 10, 0);

            // Portrait puts products below the top family strip; landscape puts them to the right
            // of the family column.
            if (pBasics.isForcedPortrait()) {
                parmsProductos.addRule(RelativeLayout.BELOW,
                        tableFamilias.getId());
            } else {
                parmsProductos.addRule(RelativeLayout.RIGHT_OF,
                        tableFamilias.getId());
            }

            tableProductos.setLayoutParams(parmsProductos);

            // Id 9999 identifies the product grid inside THEVIEWRL.
            tableProductos.setId(9999);

            tableProductos.setBackgroundResource(cInterface
                    .getDrawableElementAsResource(
                            cMain.currentPragma.PRAGMAKIND,
                            "my_closedborderselectorarticulos", ""));

            if (THEVIEWRL != null)
                THEVIEWRL.addView(tableProductos);
        }

        // Loads the first product page for the current FAMILIA, which is empty unless a family was
        // set earlier, and sets the button label on small screens.
        SetNombreFamilia(false);

    }

    /**
     * Full size only. It rebuilds THEVIEWRL with a WIDTHFAMILIA-wide family column on the left and
     * the products to its right.
     */
    public void SetScreenNormal() {
        if (pBasics.IsFullSize()) {
            if (!this.isScreenNormal) {
                // Both children must be removed first, because Android throws
                // IllegalStateException when adding a view that already has a parent.
                this.THEVIEWRL.removeAllViews();

                // Familias
                RelativeLayout.LayoutParams parmslay = new RelativeLayout
                        .LayoutParams(WIDTHFAMILIA, RelativeLayout.LayoutParams.FILL_PARENT);
                parmslay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tableFamilias.setLayoutParams(parmslay);
                this.THEVIEWRL.addView(tableFamilias);

                // Productos
                RelativeLayout.LayoutParams parmsProductos = new RelativeLayout
                        .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                parmsProductos.setMargins(10, 0, 10, 0);
                parmsProductos.addRule(RelativeLayout.RIGHT_OF,
                        tableFamilias.getId());
                tableProductos.setLayoutParams(parmsProductos);
                this.THEVIEWRL.addView(tableProductos);

                this.isScreenNormal = true;
            }
        }
    }

    /**
     * Full size only. This is the mirror of SetScreenNormal: families align to the right edge, and
     * products fill the space from the left edge up to the family column.
     */
    public void SetScreenReverse() {
        if (pBasics.IsFullSize()) {
            if (this.isScreenNormal) {
                this.THEVIEWRL.removeAllViews();

                // Familias
                RelativeLayout.LayoutParams parmslay = new RelativeLayout
                        .LayoutParams(WIDTHFAMILIA, RelativeLayout.LayoutParams.FILL_PARENT);
                parmslay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tableFamilias.setLayoutParams(parmslay);
                this.THEVIEWRL.addView(tableFamilias);

                // Productos
                RelativeLayout.LayoutParams parmsProductos = new RelativeLayout
                        .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                parmsProductos.setMargins(10, 0, 10, 0);
                parmsProductos.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // ALIGN_PARENT_LEFT together with LEFT_OF stretches the products between the
                // parent's left edge and the families.
                parmsProductos.addRule(RelativeLayout.LEFT_OF, tableFamilias.getId());
                tableProductos.setLayoutParams(parmsProductos);
                this.THEVIEWRL.addView(tableProductos);

                this.isScreenNormal = false;
            }
        }
    }

    public void SpinSpan() {
        this.FirstTime = true;
    }

    public void Destroy() {
    }

    protected void ExecuteFamiliaSeleccion() {
        SetNombreFamilia(false);

    }

    public void ExecuteFamiliaSeleccion(String pragma) {

        if (pBasics.isEquals("*****", pragma)) {
            if (!cPersistFamilias.FavoritesHasContent() && cPersistFamilias.getLength() > 0)
                pragma = cPersistFamilias.getFamilias().get(0).codigo;
        }

        if (!cMain.currentPragma.ISKIOSK) {
            this.FAMILIA = pragma;
            SetNombreFamilia(false);
        } else {
            // In kiosk mode with one family or fewer, the only family's code wins over the
            // requested one. If getCodigo(0) throws, for instance when the list is empty, the
            // requested code is kept.
            if (cPersistFamilias.getLength() <= 1) {
                try {
                    this.FAMILIA = cPersistFamilias.getCodigo(0);
                } catch (Exception e) {
                    this.FAMILIA = pragma;
                }
            } else {
                this.FAMILIA = pragma;
            }

            SetNombreFamilia(false);
        }
    }

    /**
     * Reloads cPersistFamilias, refreshes both family adapters and the product grid, and then
     * leaves "*****" for the first family when no favourites remain.
     */
    public void RefreshFavoritos() {
        cPersistFamilias.Initialize();

        cMain global;
        global = (cMain) mContext.getApplicationContext();

        this.familiasTableAdapter.RefreshContent();

        cMain.ventaFamiliasAdapter.RefreshElements();
        // notifyDataSetInvalidated makes views bound to the shared adapter redraw from the
        // refreshed elements.
        cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();

        SetNombreFamilia(false);

        if (pBasics.isPlus8Inch()) {

            // On screens over eight inches the table selection is cleared first, so the previous
            // family cell does not stay highlighted after the switch.
            if (pBasics.isEquals(this.FAMILIA, "*****")) {
                if (!cPersistFamilias.FavoritesHasContent() && cPersistFamilias.getLength() > 0) {
                    this.familiasTableAdapter.ResetFamiliaSelected();
                    ExecuteFamiliaSeleccion(cPersistFamilias.getFamilias().get(0).codigo);
                }
            }

        } else {

            if (pBasics.isEquals(this.FAMILIA, "*****")) {
                if (!cPersistFamilias.FavoritesHasContent() && cPersistFamilias.getLength() > 0)
                    ExecuteFamiliaSeleccion(cPersistFamilias.getFamilias().get(0).codigo);
            }


        }
    }

    public void SetTicket(sdTicket ticket) {
    }

    /**
     * Refreshes families and then products without leaving the current page. The toggle button's
     * visibility is recomputed because the family count may have changed.
     */
    public void RefreshCurrentSelectionFamiProd() {

        // Familia
        this.familiasTableAdapter.RefreshContent();

        RefreshCurrentSelectionNoMove();

        // Here the button is hidden at one family or fewer, as at creation.
        if (!pBasics.IsFullSize() && bt_familia != null) {
            if (cPersistFamilias.getLength() <= 1) {
                bt_familia.setVisibility(View.INVISIBLE);
            } else {
                bt_familia.setVisibility(View.VISIBLE);
            }
        }

    }

    public void RefreshCurrentSelectionNoMove() {
        // Keeps the current page when the adapter exists, or uses page 1 otherwise. If the page no
        // longer exists, for example page 3 when only 2 remain, SetNombreFamilia falls back to
        // page 1.
        SetNombreFamilia(false, this.productosTableAdapter != null ? this.productosTableAdapter.getCurrentPage()
                : 1);
    }

    /**
     * Unlike RefreshCurrentSelection, this reloads cPersistFamilias from storage before reloading
     * the products.
     */
    public void InvalidateCurrentSelection(boolean goToLast) {
        cPersistFamilias.Initialize();
        SetNombreFamilia(goToLast);
    }

    public void RefreshCurrentSelection(boolean goToLast) {
        SetNombreFamilia(goToLast);
    }

    protected void SetNombreFamilia(boolean goToLast) {
        this.SetNombreFamilia(goToLast, 1);
    }

    /**
     * esInstalacionTratamientos is true only when TIPOINSTALACION is "1" and the user has
     * UP_CREATE_PRODUCT_SALES; it is passed to the adapter with the family code.
     */
    protected void SetNombreFamilia(boolean goToLast, int pagina) {
        Boolean esInstalacionTratamientos = false;

        if (pBasics.isEquals("1", gsConfigData.GetConfig("CAJA",
                "TIPOINSTALACION")))
            esInstalacionTratamientos = true;

        if (!cDBUsuarios
                .IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CREATE_PRODUCT_SALES)) {
            esInstalacionTratamientos = false;
        }

        if (this.productosTableAdapter == null) {
            // The first call builds the adapter bound to tableProductos with the configured grid
            // size. Later calls keep that binding and only change the family.
            this.productosTableAdapter = new cVentaProductosTableAdapter(
                    mContext, FAMILIA, esInstalacionTratamientos, goToLast);

            this.productosTableAdapter.setImagesVisibility(this.imagesVisibility);
            this.productosTableAdapter.setDimensions(this.TABLECOLUMNS,
                    this.TABLEROWS, tableProductos);
        } else {
            this.productosTableAdapter.MoveToNewFamily(FAMILIA,
                    esInstalacionTratamientos, goToLast);
        }
        // A listener is registered again on every call. It forwards long clicks, create requests
        // and clicks to onProductoListener without a null check.
        this.productosTableAdapter.setOnElementSelected(new cVentaProductosTableAdapter.OnElementSelected

                () {

            @Override
            public void onLongClick(Object sender, Object object, cPersistArticulos.cArticulo articulo) {
                onProductoListener
                        .onArticuloLongSelect(
                                (cVentaProductosAdapterItem) sender,
                                articulo);
            }

            @Override
            public void onCreateClick(Object sender) {
                onProductoListener.onCreateArticulo(FAMILIA);
            }

            @Override
            public void onClick(Object sender, Object object, cPersistArticulos.cArticulo articulo) {

                pMessage.logDiffTime("SetNombreFamilia",
                        "onClick event", false);
                // The active kitchen order is passed along; it is "" when no cOrdenCocina exists,
                // as in full-size portrait.
                onProductoListener.onArticuloSelect(
                        (String) object,
                        articulo,
                        cVentaProductos.this.getActiveOrder());

            }
        });

        // Without goToLast the requested page is used if it exists, otherwise page 1; with
        // goToLast the last page is shown.
        if (!goToLast) {
            if (pagina <= this.productosTableAdapter.getNumPages())
                this.productosTableAdapter.setPage(pagina);
            else
                this.productosTableAdapter.setPage(1);
        } else {
            this.productosTableAdapter.setPage(this.productosTableAdapter
                    .getNumPages());
        }

        // Labels are set only on small screens, because bt_familia exists only there.
        if (!pBasics.IsFullSize()) {

            if (FamiliasExpanded) {
                SpannableStringBuilder str = new SpannableStringBuilder(cCommon.getLanguageString(R.string.Lista_de_Familias));
                str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, cCommon.getLanguageString(R.string.Lista_de_Familias)
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                bt_familia.setText(str);
            } else if (pBasics.isEquals(FAMILIA, "*****")) {
                SpannableStringBuilder str = new SpannableStringBuilder(cCommon.getLanguageString(R.string.Favoritos));
                str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, cCommon.getLanguageString(R.string.Favoritos)
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                bt_familia.setText(str);

                NOMBREFAMILIA = cCommon.getLanguageString(R.string.Favoritos);

            } else {
                // Looks up the Nombre of FAMILIA in tm_Familias on the "main" connection. A code
                // such as A'1 becomes 'A''1' in the query.
                gsGenericDataSource ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                // Se escapan las comillas simples del código de familia
                ds.setQuery("SELECT * from tm_Familias where Codigo = '"
                        + (FAMILIA == null ? null : FAMILIA.replace("'", "''")) + "'");
                ds.ActivateDataConnection();
                Cursor c = ds.GetCursor().getCursor();
                // When no row matches, the button text and NOMBREFAMILIA keep their previous
                // values.
                if (c.getCount() > 0) {
                    c.moveToFirst();

                    SpannableStringBuilder str = new SpannableStringBuilder(c.getString(c.getColumnIndex("Nombre")));
                    str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, c.getString(c.getColumnIndex("Nombre"))
                            .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    bt_familia.setText(str);

                    NOMBREFAMILIA = c.getString(c.getColumnIndex("Nombre"));
                }

                // The cursor and connection are closed and destroyed on every call, so no database
                // handle outlives this method.
                c.close();
                ds.CloseDataConnection();
                ds.Destroy();
                ds = null;

            }

        }

    }

    /**
     * Releases both adapters. familiasTableAdapter is only created in the constructor, so methods
     * that use it, such as RefreshFavoritos, must not run after this.
     */
    public void CloseView() {
        if (this.familiasTableAdapter != null) {
            this.familiasTableAdapter.Close();
            this.familiasTableAdapter = null;
        }

        if (this.productosTableAdapter != null) {
            this.productosTableAdapter.Close();
            this.productosTableAdapter = null;
        }
    }

    /**
     * Returns the kitchen-order view's active order, or "" when none was built.
     */
    public String getActiveOrder() {
        if (this.ordenCocina != null)
            return this.ordenCocina.getActiveOrder();
        else
            return "";
    }

    /**
     * onFamiliaSelect gets the family code from either family adapter. onArticuloSelect gets the
     * String the product adapter passes as its object, the article and the active kitchen order.
     */
    public interface OnProductoListener {

        public void onFamiliaSelect(String familia);

        public void onArticuloSelect(String familia, cPersistArticulos.cArticulo articulo, String ordenCocina);

        public void onArticuloLongSelect(cVentaProductosAdapterItem item, cPersistArticulos.cArticulo articulo);

        public void onCreateArticulo(String familia);
    }

    /**
     * Receives the order code chosen in the cOrdenCocina view.
     */
    public interface iOrdenCocinaCallback {
        void onSelect(String ordenName);
    }


}
