/*
 * Renders one document line as a list row: quantity times unit price, article name and total, a
 * discount badge, and a background that marks the adapter's selected line. ConstructViewInternal
 * does the work. It returns early unless a full rebuild is asked for, the line is marked modified,
 * or its selection state changed. It freezes the line while drawing and unfreezes it without a
 * message at each exit after the freeze, and deleted lines collapse to a hidden one-pixel row. The
 * image comes from the shared simple item: if none is loaded yet, the row waits for the next
 * pre-draw, when the ImageView has a size, and starts a threaded load whose result arrives through
 * the bitmap listener.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Requires Adapter to be a cDocumentoAdapterV2, and simple to be set whenever images are shown,
 * since rendering casts and dereferences both directly.
 */
public class cDocumentoAdapterItemV2 extends LinearLayout
{
    protected Context mContext;

    protected sdDocumentoLinea documentoLinea;
	/**
	 * The item that holds the bitmap for this row's line; the row reads and fills its image
	 * through it.
	 */
	public cDocumentoAdapterItemSimpleV2 simple;
	public boolean isConstructed = false;
	public String LastArtic = "";
    public BaseAdapter Adapter = null;
    private boolean imageCharged = false;

    /**
     * Set by the line listener when the line changes and cleared at render time; whether to redraw
     * is decided from IsModified instead.
     */
    private boolean isChanged = false;
    /**
     * Selection state at the last render, compared with the adapter's current selection to decide
     * whether to redraw.
     */
    public boolean isSelected = false;

    /**
     * Registered on the line so that changes are flagged on this row.
     */
    private sdDocumentoLinea.OnDocumentoLineaListener OTLL = new sdDocumentoLinea.OnDocumentoLineaListener() {
        @Override
        public void onDocumentoLineaChanged(sdDocumentoLinea sender) {
            Log.d("onticketlineachanged", "calling construct view1");
            isChanged = true;
        }
    };

    cDocumentoAdapterItemV2 selfRef = this;

    public cDocumentoAdapterItemV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Removes the listener before adding it, so calling this again for the same line does not
     * register OTLL twice; the line must not be null.
     */
    public void setDocumentoLinea(sdDocumentoLinea _documentoLinea){
        documentoLinea = _documentoLinea;

        documentoLinea.removeOnDocumentoLineaListener(OTLL);
        documentoLinea.addOnDocumentoLineaListener(OTLL);
    }

    public sdDocumentoLinea getDocumentoLinea() {
        return documentoLinea;
    }

    public void ClearSelfRef(){
        selfRef = null;
    }

    /**
     * Clears the product picture without touching simple's bitmap.
     */
    public void ClearImage(){
        ImageView pictureProduct = (ImageView) findViewById(R.id.vistaticket_item_imagenproducto);
        pictureProduct.setImageBitmap(null);
    }

    /**
     * Call this when the row drops its line, so the line no longer holds OTLL.
     */
    public void RemoveTicketListener(){
        if (documentoLinea != null)
            documentoLinea.removeOnDocumentoLineaListener(OTLL);
    }

    /**
     * Funciones para indicar la edicion desde la lista
     */
    protected boolean isEdicion = false;
    public void setIsEdicion(boolean _isEdicion){
        isEdicion = _isEdicion;
    }
    public boolean getIsEdicion(){
        return isEdicion;
    }

    /**
     * Funciones para evitar que se redibuje cuando es el mismo estado
     */
    protected Boolean state_deleted = false;
    protected Boolean state_istextolibre = false;
    protected Boolean state_ispack = false;
    protected Boolean state_textococina = false;
    /**
     * Set once the picture has been hidden because images are off, so this happens at most once
     * per row.
     */
    protected Boolean state_imageremoved = false;

    /**
     * Clase para estructuras
     */
	static class ViewHolder {
        ImageView pictureProduct;
        ImageView pictureEstado;
        TextView text;
        TextView timestamp;
        LinearLayout variableView;
        View centralText;
    }

    /**
     * Funcion para cargar las vistas del item de la lista
     */
    protected ViewHolder GetHolder() {
        // Caches child view lookups in the view tag on first use; text and timestamp are not
        // filled here.
        ViewHolder holder = (ViewHolder) getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.pictureProduct = (ImageView) findViewById(R.id.vistaticket_item_imagenproducto);
            holder.variableView = (LinearLayout) findViewById(R.id.vistaticket_layout_variableticket);
            holder.centralText = findViewById(R.id.vistaticket_item_textos);

            holder.pictureEstado = (ImageView) findViewById(R.id.vistaticket_item_estado);

            setTag(holder);
        }

        return holder;
	}

    /**
     * Passing true as all forces a full redraw even when the line is unchanged.
     */
    protected void ConstructView(boolean all){
        ConstructViewInternal(all);
    }

    /**
     * Procedimiento de renderizacion de la linea de ticket
     */
	protected void ConstructViewInternal(boolean all){
        if (getDocumentoLinea() == null)
            return;

        // Compares by reference, so the row counts as selected only when the adapter returns this
        // exact line object.
        boolean is_selected = ((cDocumentoAdapterV2) Adapter).getSelectedElement() == getDocumentoLinea();

        // Example: a scroll re-bind with all false, IsModified false and isSelected equal to
        // is_selected returns here without freezing the line.
        if ((!all) && (!getDocumentoLinea().IsModified) && (isSelected == is_selected))
            return;

        isChanged = false;
		isConstructed = true;

		// Each exit below clears IsModified and calls UnFreezeNoMessage to match this freeze.
		getDocumentoLinea().Freeze();

        // Any value other than "N", including a missing setting, shows images; the listed devices
        // force "N".
        String SHOWTICKETIMAGES =  gsConfigData.GetConfig("CAJA", "SHOWTICKETIMAGES");

        // Comprueba si la version es simplificada
        switch (pCompliant.getDeviceIdentifier()){
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case CalsaTo_EcoPlus_8Core:
                SHOWTICKETIMAGES = "N";
                break;
        }

        boolean SHOW_IMAGES = !(pBasics.isEquals(SHOWTICKETIMAGES, "N"));

		// Marca como borrado si toca
        if (getDocumentoLinea().getEstado().equals("D")){
            // Actualiza los estados
            if (!state_deleted) {
                setVisibility(View.GONE);
                getDocumentoLinea().IsModified = false;

                // A deleted line gets visibility GONE and a list layout height of 1; state_deleted
                // makes this run once until the line comes back.
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) getLayoutParams();
                params.height = 1;
                setLayoutParams(params);
                getDocumentoLinea().IsModified = false;
                getDocumentoLinea().UnFreezeNoMessage();
                state_deleted = true;
            } else {
                getDocumentoLinea().IsModified = false;
                getDocumentoLinea().UnFreezeNoMessage();
            }

            return;
        } else {
            // A line that leaves state "D" has its visibility and WRAP_CONTENT height restored
            // once.
            if (state_deleted){
                setVisibility(View.VISIBLE);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) getLayoutParams();
                params.height = LayoutParams.WRAP_CONTENT;
                setLayoutParams(params);
                state_deleted = false;
            }
        }

        if ((!SHOW_IMAGES) && (!state_imageremoved)){
            ImageView pictureProduct = GetHolder().pictureProduct;
            pictureProduct.setVisibility(View.GONE);
            state_imageremoved = true;
        }

        // Stored so that the next call can tell whether the selection changed.
        if ( ((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea())
            isSelected = true;
        else
            isSelected = false;

		// Pone el fondo adecuado
        if ( ((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea()){
            setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"my_closedborderlineaticket_v2_popup","")));
		}else{
            setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"my_closedborderlineaticket_v2","")));
            if (state_ispack){
                setBackgroundResource(R.drawable.button_lineaticket_drawable);
                state_ispack = false;
            }
		}

		// Mostrar Informacion linea ticket
        String Text1 = cMain.uFormat.format(getDocumentoLinea().getUnidades().doubleValue()) + " Ud. x ";
        // Example: 2 units at 3.5 each give text like "2 Ud. x 3.50", with the digits produced by
        // uFormat and nFormat.
        Text1 = Text1 + cMain.nFormat.format(getDocumentoLinea().getImporteArticulo().doubleValue());

        // Always false here, so setLine never receives free-text mode from this method.
        Boolean state_textolibre = false;

        String Text2 = getDocumentoLinea().getNombreArticulo();
        String Text3 = cMain.nFormat.format(getDocumentoLinea().getImporteTotal().doubleValue());

        ((cDocumentoAdapterItemV2View) GetHolder().centralText).setLine(Text1, Text2, Text3, state_textolibre);

        imageCharged = false;

        if (SHOW_IMAGES){
            // A load is requested only when there is no bitmap and no earlier load has ended
            // empty; otherwise the stored bitmap, possibly null, is shown directly.
            if (( simple.getBITMAP() == null) && (!simple.imageIsNull)) {
                // Oculta la imagen
                GetHolder().pictureProduct.setImageBitmap(null);
                // Actualiza la imagen desde BBDD de forma diferida
                simple.setOnBitmapChangedListener(new cDocumentoAdapterItemSimpleV2.OnBitmapChangedListener() {
                    @Override
                    public void onBitmapChanged(cDocumentoAdapterItemSimpleV2 sender) {
                        // Runs each time simple.setBITMAP is called; the threaded loader calls it
                        // from its handler on the UI thread.
                        GetHolder().pictureProduct.setImageBitmap(sender.getBITMAP());
                    }
                });

                // Info.codigo is read from simple's line, not from this row's line, so both must
                // refer to the same article for the right image to load.
                LastArtic = getDocumentoLinea().getCodigoArticulo();
                cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo Info = new cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo();
                Info.simple = simple;
                Info.codigo = (Info.simple).getDocumentoLinea().getCodigoArticulo();
                Info.image = GetHolder().pictureProduct;
                // Only schedules the load; nothing is read until the ImageView's next pre-draw.
                ItemImageTask(Info);
            } else {
                GetHolder().pictureProduct.setImageBitmap(simple.getBITMAP());

            }
        }

        LinearLayout Extras = GetHolder().variableView;
		// Muestra
        LinearLayout lDescuentos = null;

        // Returns null when the line has no discount, in which case the old extras are removed and
        // nothing is added.
        lDescuentos = ShowDescuentosInvitaciones(getDocumentoLinea());
        // Borra todo lo que se ha metido antes
        // Y lo vuelve a poner

        Extras.removeAllViews();

        if (lDescuentos != null)
            Extras.addView(lDescuentos);

        // Actualiza los estados
        getDocumentoLinea().IsModified = false;
        getDocumentoLinea().UnFreezeNoMessage();

	}

    /**
     * Muestra los descuentos en una linea de ticket
     */
    private LinearLayout ShowDescuentosInvitaciones(sdDocumentoLinea linea){
        // Builds a right-aligned badge only when the discount percentage is non-zero; for example,
        // 10 gives "10% " followed by the localized discount word. Otherwise it returns null.
        LinearLayout InvitacionesDescuentosLayout = null;
        boolean descuento = false;

        // Crea el componente de Dtos
        if (linea.getPorcentajeDescuento().floatValue() != 0.0F){
            // Descuento
            descuento = true;
        }

        if ((descuento)){
            InvitacionesDescuentosLayout= new LinearLayout(mContext);
            InvitacionesDescuentosLayout.setOrientation(LinearLayout.VERTICAL);
            InvitacionesDescuentosLayout.setPadding(0, 3, 0, 3);
            InvitacionesDescuentosLayout.setGravity(Gravity.RIGHT);

            TextView tInvitacionesDescuentos = new TextView(mContext);

            tInvitacionesDescuentos.setText(cMain.iFormat.format(linea.getPorcentajeDescuento()) + "% " +  cCommon.getLanguageString(R.string.Descuento));

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            tInvitacionesDescuentos.setLayoutParams(lParams);
            tInvitacionesDescuentos.setBackgroundResource(R.drawable.my_closedborderlineaticketdiscount);
            tInvitacionesDescuentos.setPadding(6,3,6,3);
            // Larger badge text on full-size screens.
            if (pBasics.IsFullSize()) {
                tInvitacionesDescuentos.setTextSize(13);
            } else {
                tInvitacionesDescuentos.setTextSize(11);
            }

            tInvitacionesDescuentos.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tInvitacionesDescuentos.setTextColor(Color.WHITE);

            InvitacionesDescuentosLayout.addView(tInvitacionesDescuentos);
        }

        return InvitacionesDescuentosLayout;
    }

    /**
     * Defers the load to the next pre-draw because the target size is read from the ImageView,
     * whose width and height are zero before layout.
     */
    public void ItemImageTask(final cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo IITI) {
        if (IITI != null){
            final ViewTreeObserver vto = IITI.image.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so it runs at most once; if the captured
                    // observer is no longer alive, removal goes through the image's current
                    // observer.
                    if (vto.isAlive())
                        vto.removeOnPreDrawListener(this);
                    else
                        if (IITI.image != null)
                            IITI.image.getViewTreeObserver().removeOnPreDrawListener(this);


                    // Skips the load when a bitmap arrived between scheduling and drawing.
                    if (IITI.simple.getBITMAP() == null){

                        // The flag is turned on here before it is tested.
                        if (cMain.UseThreadsForImages == false){
                            cMain.UseThreadsForImages = true;
                        }

                        if (cMain.UseThreadsForImages){

                            // A load already in flight for this item is not started again; because
                            // the listener is already removed, this row relies on that load's
                            // listener call.
                            if (IITI.simple.isChargingImage())
                                return true;
                            IITI.simple.setChargingImage(true);

                            // The measured size becomes the target size for the cached file name
                            // and the resize.
                            IITI.width = IITI.image.getWidth();
                            IITI.height = IITI.image.getHeight();
                            IITI.image = IITI.image;
                            IITI._bitmap = null;

                            Log.d("addOnPreDrawListener", "Cargando imagen ........");

                            // The thread is constructed here, in a pre-draw callback on the UI
                            // thread, so its handler delivers the result there.
                            cDocumentoAdapterItemSimpleV2.AddItemImageTaskInfoNEW(IITI);
                        } else {
                            if (! simple.imageIsNull)
                                IITI.simple.GenerateImageFromScratch(IITI.image.getWidth(), IITI.image.getHeight());
                        }

                        if (vto.isAlive())
                            vto.removeOnPreDrawListener(this);
                    }

                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }
    }
}
