/*
 * Runs a kiosk sales screen that switches between a grid of families and a grid of the chosen
 * family's products, both inside one body layout, and rebuilds a header banner for each mode. The
 * constructor reads the product grid size from config and wires both family adapters; each family
 * pick sets FAMILIA, tells the listener, reloads the product grid through SetNombreFamilia and
 * switches to product mode. Tapping a product opens a popup with its stored image, text and price,
 * whose plus and minus buttons forward to OnProductoListener. OTL keeps the popup's unit badge in
 * step with the ticket passed to setTicket. CreateVisualComponent must run before any mode switch
 * or product load, because it creates the views they use.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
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
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.customize.api.cInterface;

public class cKioskProductos extends cSiodroidComponent {

    /**
     * Which grid is on screen; ChangeSelection reads CurrentAction to show one layout and hide the
     * other.
     */
    private enum Actions {
        Familiy,
        Product
    }

    /**
     * Code of the selected family, passed to the product adapter and to the banner image and text
     * lookups. The code "*****" is checked against cPersistFamilias.FavoritesHasContent in
     * ExecuteFamiliaSeleccion and RefreshFavoritos.
     */
    public String FAMILIA = "";
    public String NOMBREFAMILIA = "1";

    /**
     * Starting values only; the constructor overwrites both with the stored config or the
     * cSecuence defaults.
     */
    int TABLECOLUMNS = 4;
    int TABLEROWS = 4;

    Button bt_familia;
    RelativeLayout cabeceraTicket;

    private cKioskProductosTableAdapter productosTableAdapter = null;
    private cKioskFamiliasTableAdapter familiasTableAdapter = null;

    /**
     * Kept here so a product adapter created later in SetNombreFamilia starts with the same
     * setting.
     */
    private boolean imagesVisibility = true;

    /**
     * Ticket whose lines give the unit counts in the popup; it is set only through setTicket.
     */
    private sdTicket mTicket;
    private String mTarifa;

    /**
     * Ticket listener for the popup's unit badge. onTicketChanged posts its work to the main
     * looper before touching views, while onLineaAdded updates on the calling thread. Both hand
     * the ticket to the product adapter and refresh the badge.
     */
    protected sdTicket.OnTicketListener OTL = new sdTicket.OnTicketListener() {
        @Override
        public void onTicketChanged(sdTicket oTicket) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (productosTableAdapter != null) productosTableAdapter.setTicket(mTicket);
                    setVisualUnidades(mTicket);
                }
            });
        }

        @Override
        public void onLineaAdded(sdTicketLinea oLinea) {
            if (productosTableAdapter != null) productosTableAdapter.setTicket(mTicket);
            setVisualUnidades(mTicket);
        }

        @Override
        public void onCobroAdded(sdTicketPago oCobro) {

        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra oInfoExtra) {

        }

    };

    /**
     * Acts only when the value changes. Setting the adapter to its current page again redraws the
     * grid with or without images.
     */
    public void setImagesVisibility(boolean v) {
        if (imagesVisibility != v) {
            imagesVisibility = v;
            if (productosTableAdapter != null) {
                productosTableAdapter.setImagesVisibility(imagesVisibility);
                productosTableAdapter.setPage(productosTableAdapter.PAGINA_ACTUAL);
            }
        }
    }

    int WIDTHFAMILIA = 0;
    int HEIGHTFAMILIA = 0;

    private boolean getFastClick() {
        return cMain.fastClick;
    }

    Boolean FirstTime = false;
    Context mContext;
    private int mLanguage;

    /**
     * Callbacks to the host. The product grid and popup call onArticuloPlus, onArticuloMinus and
     * onCreateArticulo without a null check, so a listener must be set before products can be
     * tapped.
     */
    public interface OnProductoListener {
        public void onArticuloSelect(String articulo, cPersistArticulos.cArticulo oArticulo);


        public void onArticuloLongSelect(cVentaProductosAdapterItem oItem, cPersistArticulos.cArticulo oArticulo);

        public void onFamiliaSelect(String familia);

        public void onArticuloMinus(String articulo, cPersistArticulos.cArticulo oArticulo);

        public void onArticuloPlus(String articulo, cPersistArticulos.cArticulo oArticulo);

        public void onCreateArticulo(String familia);
    }

    OnProductoListener onProductoListener = null;

    LayoutInflater infalInflater;

    /**
     * Reads and normalizes the grid size first, then hooks both family sources so that a pick from
     * either one leads to the same product-mode switch.
     */
    public cKioskProductos(Context context, int language) {
        mContext = context;
        mLanguage = language;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Obtenemos las columnas y las filas guardadas en la configuración
        String sRows = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS");
        // A missing or empty config value is replaced by the cSecuence default and written back,
        // so later reads find the same value.
        if (!pBasics.isNotNullAndEmpty(sRows)) {
            sRows = String.valueOf(cSecuence.getDefaultRows());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", sRows);
        }
        // A stored value that is not a number falls back to the default without rewriting the
        // config. For example, "abc" gives cSecuence.getDefaultRows().
        try {
            TABLEROWS = Integer.parseInt(sRows);
        } catch (Exception e) {
            TABLEROWS = cSecuence.getDefaultRows();
        }

        String sCols = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
        if (!pBasics.isNotNullAndEmpty(sCols)) {
            sCols = String.valueOf(cSecuence.getDefaultCols());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", sCols);
        }
        try {
            TABLECOLUMNS = Integer.parseInt(sCols);
        } catch (Exception e) {
            TABLECOLUMNS = cSecuence.getDefaultCols();
        }

        //Creamos el adaptador de las familias
        cMain mainContext = ((cMain) mContext.getApplicationContext());
        // The family list adapter lives on the application object and is created only once. Its
        // selection is reset, and its listener is replaced here, so clicks go to the most recently
        // built cKioskProductos.
        if (mainContext.ventaFamiliasAdapter == null)
            mainContext.ventaFamiliasAdapter = new cVentaFamiliasAdapter(mContext);
        mainContext.ventaFamiliasAdapter.ResetFamiliaSelected();
        mainContext.ventaFamiliasAdapter.setOnElementSelected(new cVentaFamiliasAdapter.OnElementSelected() {
            @Override
            public void onClick(Object oFamilia, Object oIndice) {
                // This callback passes only the code, so the family object is found by searching
                // the list. FAMILIAOBJ is null if no family has that code.
                FAMILIA = (String) oIndice;
                FAMILIAOBJ = findFamilia(FAMILIA);
                new Handler().post(new Runnable() {

                    public void run() {
                        cMain applicationContext = (cMain) mContext.getApplicationContext();
                    }

                });
                if (onProductoListener != null) {
                    onProductoListener.onFamiliaSelect(FAMILIA);
                }
                // The product grid is reloaded for the new FAMILIA before switching modes, so the
                // product view is already filled when shown and the banner reads the updated
                // family.
                SetNombreFamilia(false);
                CurrentAction = Actions.Product;
                ChangeSelection();
            }

            @Override
            public void onLongClick(Object oFamilia, Object oIndice) {
            }
        });

        //Creamos el adaptador de las familias
        familiasTableAdapter = new cKioskFamiliasTableAdapter(mContext, mLanguage);
        // This adapter hands over the family object directly, so no lookup is needed.
        familiasTableAdapter.setOnElementSelected(new cKioskFamiliasTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object objeto, Object oFamilia, cPersistFamilias.cFamilia oFamiliaObj) {
                FAMILIA = (String) oFamilia;
                // FAMILIAOBJ is assigned on each family pick. ShowFamilySelectedBanner reads
                // FAMILIAOBJ.nombre, so it needs this to be non-null.
                FAMILIAOBJ = oFamiliaObj;
                new Handler().post(new Runnable() {

                    public void run() {
                        cMain applicationContext = (cMain) mContext.getApplicationContext();
                    }

                });
                if (onProductoListener != null) {
                    onProductoListener.onFamiliaSelect(FAMILIA);
                }
                SetNombreFamilia(false);
                CurrentAction = Actions.Product;
                ChangeSelection();
            }

            @Override
            public void onLongClick(Object objeto, Object oFamilia, cPersistFamilias.cFamilia oFamiliaObj) {
            }
        });
    }


    cPersistFamilias.cFamilia FAMILIAOBJ;

    /**
     * Linear scan of the loaded families, comparing codes with pBasics.isEquals. Returns the first
     * match, or null when nothing matches.
     */
    private cPersistFamilias.cFamilia findFamilia(String codigo) {
        for (int i = 0; i < cPersistFamilias.getLength(); i++) {
            cPersistFamilias.cFamilia f = cPersistFamilias.getFamilias().get(i);
            if (pBasics.isEquals(codigo, f.codigo)) return f;
        }
        return null;
    }

    private LinearLayout layoutLista;

    private Actions CurrentAction = Actions.Familiy;
    private LinearLayout VIEW_HEADER;
    private LinearLayout VIEW_BODY;
    private LinearLayout VIEW_FAMILIAS;
    private LinearLayout VIEW_PRODUCTOS;
    private ViewGroup THEVIEW;


    /**
     * theView must contain kiosk_layout_header and kiosk_layout_body. Two full-size layouts are
     * appended to the body, one per mode, and the screen always starts in family mode.
     * VIEW_PRODUCTOS must exist before SetNombreFamilia creates the product adapter, because
     * setDimensions is given that view.
     */
    public void CreateVisualComponent(ViewGroup theView, Activity activity) {
        THEVIEW = theView;
        CurrentAction = Actions.Familiy;
        VIEW_HEADER = (LinearLayout) THEVIEW.findViewById(R.id.kiosk_layout_header);
        VIEW_BODY = (LinearLayout) THEVIEW.findViewById(R.id.kiosk_layout_body);

        VIEW_FAMILIAS = new LinearLayout(mContext);
        VIEW_FAMILIAS.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        VIEW_PRODUCTOS = new LinearLayout(mContext);
        VIEW_PRODUCTOS.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        int columns;
        int rows;

        // Family grid shape: 5 columns by 2 rows (10 per page) in forced landscape, otherwise 3 by
        // 3 (9 per page).
        if (pBasics.isForcedLandscape()) {
            columns = 5;
            rows = 2;
        } else {
            columns = 3;
            rows = 3;
        }

        familiasTableAdapter.setDimensions(columns, rows, VIEW_FAMILIAS);
        familiasTableAdapter.setPage(1);
        familiasTableAdapter.ResetFamiliaSelected();

        // Both layouts start hidden; ChangeSelection then shows the one that matches
        // CurrentAction.
        VIEW_FAMILIAS.setVisibility(View.GONE);
        VIEW_PRODUCTOS.setVisibility(View.GONE);

        VIEW_BODY.addView(VIEW_FAMILIAS);
        VIEW_BODY.addView(VIEW_PRODUCTOS);

        // Shows the family grid and its banner, then preloads the product grid for the current
        // FAMILIA at page 1.
        ChangeSelection();

        SetNombreFamilia(false);
    }

    /**
     * Dereferences both layouts, so it may only run after CreateVisualComponent. The header is
     * rebuilt on every switch.
     */
    public void ChangeSelection() {
        switch (CurrentAction) {
            case Familiy:
                VIEW_PRODUCTOS.setVisibility(View.GONE);
                VIEW_FAMILIAS.setVisibility(View.VISIBLE);
                ShowFamilySelectorBanner();
                break;
            case Product:
                VIEW_FAMILIAS.setVisibility(View.GONE);
                VIEW_PRODUCTOS.setVisibility(View.VISIBLE);
                ShowFamilySelectedBanner();
                break;
        }
    }

    /**
     * Clears the header and inflates the family-prompt banner each time, so no views from the
     * previous banner remain.
     */
    public void ShowFamilySelectorBanner() {
        if (VIEW_HEADER == null) return;
        VIEW_HEADER.removeAllViews();
        infalInflater.inflate(R.layout.familias_banner_kiosko, VIEW_HEADER, true);

        //Texto cabecera
        ((TextView) VIEW_HEADER.findViewById(R.id.familias_banner_text_main)).setText(cCommon.getLanguageString("SELECT_ONE_FAMILIY"));
        ((TextView) VIEW_HEADER.findViewById(R.id.familias_banner_text_secondary)).setText(cCommon.getLanguageString("SELECT_ONE_FAMILIY_EXTENDED"));

        // Text is enlarged to 40 sp and 20 sp in landscape, and in forced portrait unless the
        // device is a mini kiosk; a mini kiosk keeps the sizes set in the layout.
        if (pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk()) {
                ((TextView) VIEW_HEADER.findViewById(R.id.familias_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ((TextView) VIEW_HEADER.findViewById(R.id.familias_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        } else {
            ((TextView) VIEW_HEADER.findViewById(R.id.familias_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            ((TextView) VIEW_HEADER.findViewById(R.id.familias_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    /**
     * Builds the banner for the selected family from FAMILIA (image and long text) and FAMILIAOBJ
     * (name). Its button returns to family mode.
     */
    public void ShowFamilySelectedBanner() {
        if (VIEW_HEADER == null) return;
        VIEW_HEADER.removeAllViews();
        infalInflater.inflate(R.layout.familia_banner_kiosko, VIEW_HEADER, true);

        //Imagen familia
        ((ImageView) VIEW_HEADER.findViewById(R.id.familia_banner_image)).setImageBitmap(cPersistFamilias.getFamiliaPadImage(FAMILIA));

        //Textos familia
        ((TextView) VIEW_HEADER.findViewById(R.id.familia_banner_text_main)).setText(FAMILIAOBJ.nombre);
        // Literal backslash-n pairs in the stored text become real line breaks. Any exception from
        // the lookup leaves the secondary text empty.
        try {
            ((TextView) VIEW_HEADER.findViewById(R.id.familia_banner_text_secondary)).setText(cPersistFamilias.getFamiliaPadText(FAMILIA, mLanguage).replace("\\n", "\n"));
        } catch (Exception ex) {
            ((TextView) VIEW_HEADER.findViewById(R.id.familia_banner_text_secondary)).setText("");
        }

        //Botón volver a familias
        ((Button) VIEW_HEADER.findViewById(R.id.familia_banner_button_select_other)).setOnClickListener(new View.OnClickListener() {
            // Only switches the visible grid. FAMILIA and the product adapter keep the last family
            // until a new one is picked.
            @Override
            public void onClick(View view) {
                CurrentAction = Actions.Familiy;
                ChangeSelection();
            }
        });

        // Button padding differs by orientation: 20 by 10 dp with 18 sp text in portrait on
        // non-mini kiosks, and 20 by 0 dp with 17 sp text otherwise.
        if (pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk()) {
                ((TextView) VIEW_HEADER.findViewById(R.id.familia_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ((TextView) VIEW_HEADER.findViewById(R.id.familia_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                ((Button) VIEW_HEADER.findViewById(R.id.familia_banner_button_select_other)).setPadding(pBasics.DPtoPixels(20), pBasics.DPtoPixels(10), pBasics.DPtoPixels(20), pBasics.DPtoPixels(10));
                ((Button) VIEW_HEADER.findViewById(R.id.familia_banner_button_select_other)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        } else {
            ((TextView) VIEW_HEADER.findViewById(R.id.familia_banner_text_main)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            ((TextView) VIEW_HEADER.findViewById(R.id.familia_banner_text_secondary)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((Button) VIEW_HEADER.findViewById(R.id.familia_banner_button_select_other)).setPadding(pBasics.DPtoPixels(20), pBasics.DPtoPixels(0), pBasics.DPtoPixels(20), pBasics.DPtoPixels(0));
            ((Button) VIEW_HEADER.findViewById(R.id.familia_banner_button_select_other)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
    }

    /**
     * Only stores the value. The banner and popup texts fetched later in this class use it.
     */
    public void setLanguage(int mLanguage) {
        this.mLanguage = mLanguage;
    }

    protected void ExecuteFamiliaSeleccion() {
        SetNombreFamilia(false);
    }

    /**
     * Chooses FAMILIA and reloads the product grid at page 1 without changing the visible mode.
     * "*****" with no favorites content becomes the first family's code, if any family exists.
     * Outside kiosk mode, exactly two families force the code at index 1. In kiosk mode, zero or
     * one family forces index 0; for example, a single family "A" with theCode "B" gives "A". If
     * getCodigo throws, theCode is used.
     */
    public void ExecuteFamiliaSeleccion(String theCode) {

        if ((pBasics.isEquals("*****", theCode)) && (cPersistFamilias.FavoritesHasContent() == false)) {
            if (cPersistFamilias.getLength() > 0)
                theCode = cPersistFamilias.getFamilias().get(0).codigo;
        }

        if (cMain.currentPragma.ISKIOSK == false) {
            if (cPersistFamilias.getLength() <= 2) {
                if (cPersistFamilias.getLength() == 2)
                    try {
                        FAMILIA = cPersistFamilias.getCodigo(1);
                    } catch (Exception ex) {
                        FAMILIA = theCode;
                    }
                else
                    FAMILIA = theCode;
            } else FAMILIA = theCode;

            SetNombreFamilia(false);
        } else {
            if (cPersistFamilias.getLength() <= 1) {
                try {
                    FAMILIA = cPersistFamilias.getCodigo(0);
                } catch (Exception ex) {
                    FAMILIA = theCode;
                }
            } else FAMILIA = theCode;

            SetNombreFamilia(false);
        }
    }

    /**
     * Reloads families from storage and refreshes both family adapters before reloading products.
     * If the favorites pseudo-family is selected but now empty, it moves to the first family. On
     * devices of 8 inches or more, the family table's selection is cleared first.
     */
    public void RefreshFavoritos() {

        cPersistFamilias.Initialize();
        familiasTableAdapter.RefreshContent();
        ((cMain) mContext.getApplicationContext()).ventaFamiliasAdapter.RefreshElements();
        ((cMain) mContext.getApplicationContext()).ventaFamiliasAdapter.notifyDataSetInvalidated();

        SetNombreFamilia(false);

        if (!pBasics.isPlus8Inch()) {
            if (pBasics.isEquals(FAMILIA, "*****")) {
                if ((cPersistFamilias.FavoritesHasContent() == false) && (cPersistFamilias.getLength() > 0)) {
                    ExecuteFamiliaSeleccion(cPersistFamilias.getFamilias().get(0).codigo);
                }
            }
        } else {
            if (pBasics.isEquals(FAMILIA, "*****")) {
                if ((cPersistFamilias.FavoritesHasContent() == false) && (cPersistFamilias.getLength() > 0)) {
                    familiasTableAdapter.ResetFamiliaSelected();
                    ExecuteFamiliaSeleccion(cPersistFamilias.getFamilias().get(0).codigo);
                }
            }
        }
    }

    /**
     * Keeps the product grid on its current page. SetNombreFamilia falls back to page 1 when that
     * page no longer exists.
     */
    public void RefreshCurrentSelectionNoMove() {
        SetNombreFamilia(false, productosTableAdapter != null ? productosTableAdapter.getCurrentPage() : 1);
    }

    public void RefreshCurrentSelection(boolean refrescarTeclasFix) {
        SetNombreFamilia(refrescarTeclasFix);
    }

    protected void SetNombreFamilia(boolean refrescarTeclasFix) {
        SetNombreFamilia(refrescarTeclasFix, 1);
    }

    /**
     * Creates the product adapter on first use with the stored tarifa, ticket and image setting;
     * later calls reuse it through MoveToNewFamily. The grid is 5 by 2 in forced landscape,
     * otherwise 4 by 4.
     */
    protected void SetNombreFamilia(boolean refrescarTeclasFix, int numPage) {

        if (productosTableAdapter == null) {
            productosTableAdapter = new cKioskProductosTableAdapter(mContext, FAMILIA, false, refrescarTeclasFix);
            productosTableAdapter.setTarifa(mTarifa);
            productosTableAdapter.setTicket(mTicket);
            productosTableAdapter.setImagesVisibility(imagesVisibility);

            int columns;
            int rows;

            if (pBasics.isForcedLandscape()) {
                columns = 5;
                rows = 2;
            } else {
                columns = 4;
                rows = 4;
            }

            productosTableAdapter.setDimensions(columns, rows, VIEW_PRODUCTOS);

        } else productosTableAdapter.MoveToNewFamily(FAMILIA, false, refrescarTeclasFix);

        // The element listener is set again on every call, replacing the previous one. A tap opens
        // the product popup; plus, minus and create go straight to onProductoListener.
        productosTableAdapter.setOnElementSelected(new cKioskProductosTableAdapter.OnElementSelected() {
            @Override
            public void onClick(Object objeto, Object item, cPersistArticulos.cArticulo oArticulo) {
                pMessage.logDiffTime("SetNombreFamilia", "onClick event", false);
                RunProductPopup((String) item, oArticulo.nombre, oArticulo);
            }

            @Override
            public void onLongClick(Object objeto, Object item, cPersistArticulos.cArticulo oArticulo) {

            }

            @Override
            public void onCreateClick(Object objeto) {
                onProductoListener.onCreateArticulo(FAMILIA);
            }

            @Override
            public void onPlus(Object objeto, Object item, cPersistArticulos.cArticulo oArticulo) {
                onProductoListener.onArticuloPlus((String) item, oArticulo);
            }

            @Override
            public void onMinus(Object objeto, Object item, cPersistArticulos.cArticulo oArticulo) {
                onProductoListener.onArticuloMinus((String) item, oArticulo);
            }
        });

        // With refrescarTeclasFix the grid jumps to the last page. Otherwise numPage is used if it
        // exists; for example, numPage 3 with only 2 pages gives page 1.
        if (!refrescarTeclasFix) {
            if (numPage <= productosTableAdapter.getNumPages()) {
                productosTableAdapter.setPage(numPage);
            } else {
                productosTableAdapter.setPage(1);
            }
        } else {
            productosTableAdapter.setPage(productosTableAdapter.getNumPages());
        }
    }

    /**
     * Unregisters OTL and closes both adapters, setting them to null. After this,
     * CreateVisualComponent and RefreshFavoritos must not be called, because both dereference
     * familiasTableAdapter.
     */
    public void CloseView() {
        if (mTicket != null) mTicket.removeOnTicketListener(OTL);
        if (familiasTableAdapter != null) {
            familiasTableAdapter.Close();
            familiasTableAdapter = null;
        }

        if (productosTableAdapter != null) {
            productosTableAdapter.Close();
            productosTableAdapter = null;
        }
    }

    /**
     * Views of the popup that is open, if any, kept so ticket callbacks can update its badge. The
     * dismiss listener sets the views back to null, which makes setVisualUnidades stop.
     */
    private ImageView popupUnits = null;
    private String popupProduct = null;
    private Button popupPlus = null;
    private Button popupMinus = null;

    /**
     * Builds and shows a modal popup for one product, with its image, name, long text, price and
     * plus/minus buttons. The buttons only notify the listener; the badge changes when the ticket
     * reports the change through OTL.
     */
    public void RunProductPopup(final String product, String nombre, final cPersistArticulos.cArticulo ARTICULO) {
        popupProduct = product;

        AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(mContext, R.style.DialogForPopup);

        LayoutInflater li = pBasics.GetLayoutInflater(mContext);
        View view = li.inflate(R.layout.kiosk_product_info, null);

        dialogBuilder.setView(view);

        ((ImageView) view.findViewById(R.id.kiosk_pi_image)).setImageBitmap(GetHRImageFromProduct(product));

        ((TextView) view.findViewById(R.id.kiosk_pi_productname)).setText(nombre);
        try {
            ((TextView) view.findViewById(R.id.kiosk_pi_text_extended)).setText(cPersistFamilias.getProductoPadText(product, mLanguage).replace("\\n", "\n"));
        } catch (Exception ex) {
            ((TextView) view.findViewById(R.id.kiosk_pi_text_extended)).setText("");
        }
        popupPlus = (Button) view.findViewById(R.id.kiosk_pi_plus);
        popupMinus = (Button) view.findViewById(R.id.kiosk_pi_minus);
        final TextView articulo_precio = (TextView) view.findViewById(R.id.kiosk_pi_price);
        articulo_precio.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_product_price_text", ""));

        popupUnits = (ImageView) view.findViewById(R.id.kiosk_pi_unidades);

        popupPlus.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_plus", ""));
        popupMinus.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_minus", ""));

        popupPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProductoListener.onArticuloPlus(product, ARTICULO);
            }
        });
        popupMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProductoListener.onArticuloMinus(product, ARTICULO);
            }
        });

        // The price is filled only when the product adapter exists and knows a price for this
        // product. Without an adapter, the layout's default text stays.
        if (productosTableAdapter != null) {
            Float price = productosTableAdapter.getProductPrice(product);
            if (price != null) {
                articulo_precio.setText(psCommon.nFormat.format(price));
            } else articulo_precio.setText("");
        }

        // Clearing the references on dismiss keeps later ticket events from writing to views of a
        // closed popup.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupMinus = null;
                popupPlus = null;
                popupUnits = null;
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // With cancelable false, the back key and outside taps do not close the popup, so the
        // cancel button is the way out.
        dialogBuilder.setCancelable(false);

        // Looper.prepare throws when the thread already has a looper, as the main thread does, so
        // the exception is ignored. On a thread without one, a looper is prepared.
        try {
            Looper.prepare();
        } catch (Exception ex) {

        }

        // Sets the first badge and the minus button's enabled state from the ticket before the
        // popup appears.
        setVisualUnidades(mTicket);

        final AlertDialog alertDialog = dialogBuilder.create();

        ((LinearLayout) view.findViewById(R.id.kiosk_pi_button_cancel)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_sales_cancel", ""));
        ((LinearLayout) view.findViewById(R.id.kiosk_pi_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Portrait non-mini kiosks get fixed sizes: 45 by 38 dp buttons, a 280 dp square image and
        // a 38 dp badge.
        if (pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk()) {
                popupPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                popupMinus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                articulo_precio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                RelativeLayout.LayoutParams relLayoutParamsPopupPlus = (RelativeLayout.LayoutParams) popupPlus.getLayoutParams();
                relLayoutParamsPopupPlus.width = pBasics.DPtoPixels(45);
                relLayoutParamsPopupPlus.height = pBasics.DPtoPixels(38);
                popupPlus.setLayoutParams(relLayoutParamsPopupPlus);

                RelativeLayout.LayoutParams relLayoutParamsPopupMinus = (RelativeLayout.LayoutParams) popupMinus.getLayoutParams();
                relLayoutParamsPopupMinus.width = pBasics.DPtoPixels(45);
                relLayoutParamsPopupMinus.height = pBasics.DPtoPixels(38);
                popupMinus.setLayoutParams(relLayoutParamsPopupMinus);

                RelativeLayout.LayoutParams relLayoutParamsPopupPrice = (RelativeLayout.LayoutParams) articulo_precio.getLayoutParams();
                relLayoutParamsPopupPrice.height = pBasics.DPtoPixels(38);
                articulo_precio.setLayoutParams(relLayoutParamsPopupPrice);

                RelativeLayout.LayoutParams relLayoutParamsPopupImagen = (RelativeLayout.LayoutParams) ((ImageView) view.findViewById(R.id.kiosk_pi_image)).getLayoutParams();
                relLayoutParamsPopupImagen.width = pBasics.DPtoPixels(280);
                relLayoutParamsPopupImagen.height = pBasics.DPtoPixels(280);
                ((ImageView) view.findViewById(R.id.kiosk_pi_image)).setLayoutParams(relLayoutParamsPopupImagen);

                LinearLayout.LayoutParams relLayoutParamsPopupImagenUnidades = (LinearLayout.LayoutParams) popupUnits.getLayoutParams();
                relLayoutParamsPopupImagenUnidades.width = pBasics.DPtoPixels(38);
                relLayoutParamsPopupImagenUnidades.height = pBasics.DPtoPixels(38);
                popupUnits.setLayoutParams(relLayoutParamsPopupImagenUnidades);

                LinearLayout.LayoutParams relLayoutParamsPopupCancelImagen = (LinearLayout.LayoutParams) ((ImageView) view.findViewById(R.id.kiosk_pi_button_cancel_image)).getLayoutParams();
                relLayoutParamsPopupCancelImagen.width = pBasics.DPtoPixels(35);
                relLayoutParamsPopupCancelImagen.height = pBasics.DPtoPixels(35);
                ((ImageView) view.findViewById(R.id.kiosk_pi_button_cancel_image)).setLayoutParams(relLayoutParamsPopupCancelImagen);

                ((TextView) view.findViewById(R.id.kiosk_pi_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }

        // The width is changed only after show(). On a 1080 px wide screen, 1080 / 8 * 6 gives 810
        // px, three quarters of the screen.
        alertDialog.show();

        // Ajustar el ancho
        if (pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk()) {
                final int screenWidth = pBasics.getScreenWidth();

                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(alertDialog.getWindow().getAttributes());
                wlp.width = (int) ((screenWidth / 8.0) * 6.0);
                alertDialog.getWindow().setAttributes(wlp);
            }
        }
    }

    /**
     * Returns at once unless a popup is open. Any non-zero total shows a round red badge with the
     * units at zero decimals and enables minus. A zero total hides the badge and disables minus.
     * Exceptions are swallowed so a ticket event cannot break the caller.
     */
    private void setVisualUnidades(sdTicket oTicket) {
        if (popupUnits == null || popupMinus == null) return;

        double units = 0;
        units = getProductUnits(oTicket, popupProduct);

        try {
            if (popupUnits != null) {
                if (units != 0) {
                    String sUnits = psCommon.value_0dec.format(units);
                    popupUnits.setVisibility(View.VISIBLE);
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .bold()
                            .endConfig()
                            .buildRound(sUnits, 0xffc62828);

                    popupUnits.setImageDrawable(drawable);

                    popupMinus.setEnabled(true);
                } else {
                    popupUnits.setVisibility(View.GONE);
                    popupMinus.setEnabled(false);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Adds up the units of every line with this product code, skipping lines whose state is "D".
     * For example, lines of 1, 2 and a "D" line of 1 give 3. The loop holds the ticket's
     * lineasLockObject so the lines are read under that lock. A null ticket or null line list
     * gives 0.
     */
    private double getProductUnits(sdTicket oTicket, String codigo) {
        if (oTicket == null) return 0;
        double result = 0;
        if (oTicket.GetLineasTicket() != null) {
            synchronized (oTicket.lineasLockObject) {
                for (sdTicketLinea oLinea : oTicket.GetLineasTicket()) {
                    if (pBasics.isEquals(codigo, oLinea.getCodigoArticulo()) && !pBasics.isEquals("D", oLinea.getEstado())) {
                        float units = oLinea.getUnidades();
                        result = result + units;
                    }
                }
            }
        }

        return result;
    }

    public void SetTicket(sdTicket oTicket) {
    }

    /**
     * Stored so a product adapter created later gets the same tarifa. An existing adapter is
     * updated at once.
     */
    public void setTarifa(String tarifa) {
        mTarifa = tarifa;
        if (productosTableAdapter != null) {
            productosTableAdapter.setTarifa(mTarifa);
        }
    }

    /**
     * Removing OTL before adding it keeps the listener from being registered twice when the same
     * ticket is set again. oTicket must not be null, because it is dereferenced.
     */
    public void setTicket(sdTicket oTicket) {
        mTicket = oTicket;
        if (productosTableAdapter != null) {
            productosTableAdapter.setTicket(mTicket);
        }
        mTicket.removeOnTicketListener(OTL);
        mTicket.addOnTicketListener(OTL);
    }

    public void setOnProductoListener(OnProductoListener l) {
        onProductoListener = l;
    }


    /**
     * Looks up the product's image by code on the "main" connection. Returns null when there is no
     * row or the blob is null. The finally block closes and destroys the data source even when a
     * query error propagates.
     */
    protected Bitmap GetHRImageFromProduct(String Producto) {
        Bitmap resultBitmap = null;
        gsGenericDataSource dataSource = new gsGenericDataSource(null);
        dataSource.setConnectionId("main");
        // Comillas duplicadas para que el código quede como literal SQL
        dataSource.setQuery("SELECT Imagen from tm_ArticulosPad where " + "Codigo" + " = '" + String.valueOf(Producto).replace("'", "''") + "'");
        try {
            dataSource.ActivateDataConnection();
            advCursor cursor = dataSource.GetCursor().getCursor();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null)
                    resultBitmap = pImage.GetImagefromBytesNew(cursor.getBlob(cursor.getColumnIndex("Imagen")));
            }
        } finally {
            dataSource.CloseDataConnection();
            dataSource.Destroy();
        }
        return resultBitmap;

    }

    /**
     * Only unregisters the ticket listener; CloseView also closes the adapters.
     */
    public void Destroy() {
        if (mTicket != null) mTicket.removeOnTicketListener(OTL);
    }
}
