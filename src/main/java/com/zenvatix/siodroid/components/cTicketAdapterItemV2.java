/*
 * Displays one ticket line as a row in a list. The row binds to a line, listens for changes on it,
 * and rebuilds its visuals when the adapter calls ConstructView. A rebuild does the following: it
 * hides deleted lines, chooses a background from the line type and the selection, and formats
 * quantities and amounts for the central text component. It also loads the product image lazily
 * through a pre-draw listener and appends discount, supplement and modifier sub-views. Child views
 * are looked up once and cached in a ViewHolder kept as the view tag. The line is frozen during a
 * rebuild and unfrozen without a message before every normal return that follows the freeze.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistOrden;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaModificador;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Holds the bound line, the owning adapter and the simple companion that supplies bitmaps. The
 * state_ flags remember what the row currently shows, so repeated rebuilds only change what
 * differs. The boxed Boolean flags start false in the constructor, so the first rebuild applies
 * every visual.
 */
public class cTicketAdapterItemV2 extends LinearLayout{	protected Context mContext;
	protected sdTicketLinea ticketLinea;
	protected boolean isEdicion;
	/**
	 * Set to true by the first rebuild that gets past the skip check; nothing in this class sets
	 * it back to false.
	 */
	public boolean isConstructed=false;
	/**
	 * Records the article code of the line whose image load was last started from this row.
	 */
	public String LastArtic="";
	/**
	 * Must be a cTicketAdapterV2, because every rebuild casts it to that type to read the selected
	 * element.
	 */
	public BaseAdapter Adapter=null;
	/**
	 * Provides the cached bitmap and the imageIsNull flag. It must be set before a rebuild of a
	 * non-"3" line when images are shown, because that path dereferences it.
	 */
	public cTicketAdapterItemSimpleV2 simple;
	protected Boolean state_deleted;
	protected Boolean state_istextolibre;
    protected Boolean state_ispack;
    protected Boolean state_textococina;
    protected Boolean state_imageremoved;
    /**
     * isChanged is set by the line listener and cleared at the start of each rebuild that runs.
     * imageCharged is reset to false on each non-"3" rebuild.
     */
    private boolean imageCharged=false,isChanged=false;
    /**
     * isSelected stores whether this line was the adapter's selected element at the last rebuild,
     * so a change in selection forces a rebuild. IsKiosk decides whether the delete button is
     * looked up and which text sizes are used. IsPackEdit reverses which line types show that
     * button.
     */
    public boolean isSelected=false,IsKiosk=false,IsPackEdit=false;

    private iChangeOrderCocina onChangeOrderCocina;
    private iDeleteLinea onDeleteLinea;
	
	/**
	 * Raised when the user taps the kitchen-order badge; the row passes itself so the listener can
	 * reach its line.
	 */
	interface iChangeOrderCocina {
		public void onChange(cTicketAdapterItemV2 element);
	}

    /**
     * Raised when the user taps the delete button, which only exists in kiosk mode.
     */
    interface iDeleteLinea {
        public void onDelete(cTicketAdapterItemV2 element);
    }
    /**
     * Free-form tag stored for callers; nothing in this class reads it.
     */
    private String TIPO="";
	public void setTIPO(String v){
		TIPO=v;
	}
	public String getTIPO(){
		return TIPO;
	}

    /**
     * Only marks the row as changed; it does not trigger a rebuild by itself.
     */
    private sdTicketLinea.OnTicketLineaListener OTLL= new sdTicketLinea.OnTicketLineaListener(){
		@Override
		public void onTicketLineaChanged(sdTicketLinea ticketlinea) {

			isChanged=true;
		}
	};
	
	/**
	 * Constructor used for inflation from XML. The state flags start false, so nothing is treated
	 * as already hidden or applied.
	 */
	public cTicketAdapterItemV2(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;

    	state_deleted=false;
    	state_istextolibre=false;
        state_ispack=false;
        state_textococina=false;
        state_imageremoved=false;
    }

	/**
	 * Removing before adding keeps the listener from being registered twice when the same line is
	 * bound again. A previously bound line keeps the listener unless RemoveTicketListener is
	 * called first.
	 */
	public void setTicketLinea(sdTicketLinea ticketlinea){
		ticketLinea=ticketlinea;
		ticketLinea.removeOnTicketLineaListener(OTLL);
		ticketLinea.addOnTicketLineaListener(OTLL);
	}

	public sdTicketLinea getTicketLinea(){
		return ticketLinea;
	}

    /**
     * Drops the reference this row holds to itself in selfRef.
     */
    public void ClearSelfRef(){
        selfRef=null;
    }
    /**
     * Lines of type "3" keep their picture, because that picture is the fixed triangle resource
     * and not a loaded bitmap.
     */
    public void ClearImage(){
        if(getTicketLinea()!=null)
            if("3".equals(getTicketLinea().getTipo())) return;
        ImageView pic = (ImageView) findViewById(R.id.vistaticket_item_imagenproducto);
        pic.setImageBitmap(null);

    }
    /**
     * Detaches the change listener from the current line; it does nothing when no line is bound.
     */
    public void RemoveTicketListener(){
        if(ticketLinea!=null){
            ticketLinea.removeOnTicketLineaListener(OTLL);
        }
    }
	public void setIsEdicion(boolean value){
		isEdicion = value;
	}

	public boolean getIsEdicion(){
		return isEdicion;
	}

	public void setOnChangeOrderCocina(iChangeOrderCocina p){
		onChangeOrderCocina=p;
	}

    public void setOnDeleteLinea(iDeleteLinea p){
        onDeleteLinea=p;
    }

	/**
	 * Caches child view lookups for the row. deleteline is filled only in kiosk mode and stays
	 * null otherwise.
	 */
	static class ViewHolder {
		ImageView pictureProduct;
		TextView text;
		TextView timestamp;
		LinearLayout variableView;
		View centralText;
		ImageView pictureEstado;
		LinearLayout outorder;
		TextView inorder;
        ImageView deleteline;
	}

    cTicketAdapterItemV2 selfRef=this;

    /**
     * Returns the holder stored as the view tag and does the lookups only on the first call.
     * IsKiosk must be set before that first call, otherwise deleteline stays null for the life of
     * this row because the holder is never rebuilt.
     */
    protected ViewHolder GetHolder(){

        ViewHolder holder = (ViewHolder)getTag();

        if (holder != null)  return holder;

        holder = new ViewHolder();
        holder.pictureProduct = (ImageView) findViewById(R.id.vistaticket_item_imagenproducto);
        holder.variableView = (LinearLayout) findViewById(R.id.vistaticket_layout_variableticket);
        holder.centralText = findViewById(R.id.vistaticket_item_textos);
        holder.pictureEstado = (ImageView ) findViewById(R.id.vistaticket_item_estado);
        holder.outorder = (LinearLayout) findViewById(R.id.vistaticket_layout_order);
        holder.inorder = (TextView) findViewById(R.id.vistaticket_item_ordercocina);
        if(IsKiosk) holder.deleteline=(ImageView)findViewById(R.id.vistaticket_deletebutton);

        setTag(holder);

        return holder;
    }

    /**
     * Entry point called from outside; forced set to true rebuilds even when nothing seems to have
     * changed.
     */
    protected void ConstructView(boolean forced) {
        ConstructViewInternal(forced);
    }

    /**
     * Rebuilds the row from its line. It returns early when no line is bound, or when the call is
     * not forced, the line is not modified and the selection is unchanged. It then handles the
     * deleted state and branches on the line type: type "3" uses the component text view, and all
     * others use the normal text view with an image. After that it updates the kitchen-text icon,
     * the order badge and the delete button, and finally refills the sub-views.
     */
    protected void ConstructViewInternal(boolean forced){

        if (getTicketLinea()==null) return;
        // Selection is compared by reference with the adapter's selected element, not by value.
        boolean SelectedElement=((cTicketAdapterV2)Adapter).getSelectedElement()==getTicketLinea();

        // Skip rule, worked example: isSelected is true from the last rebuild, but the adapter now
        // selects another line. SelectedElement is then false and differs from isSelected, so the
        // rebuild runs even though IsModified is false.
        if(!forced)
            if(!getTicketLinea().IsModified)
                if(isSelected==SelectedElement)
                    return;

        isChanged=false;
        isConstructed=true;
        // Every path below that returns calls UnFreezeNoMessage, so any new exit added after this
        // point must also unfreeze the line.
        getTicketLinea().Freeze();

        // A value of "N" turns row images off. The device switch below forces "N" for the listed
        // device identifiers, whatever the configuration says.
        String s_shoimg=gsConfigData.GetConfig("CAJA", "SHOWTICKETIMAGES");

        switch (pCompliant.getDeviceIdentifier()){
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case CalsaTo_EcoPlus_8Core:
                s_shoimg="N";
            break;
        }

        boolean showimage=true;
        if(pBasics.isEquals(s_shoimg, "N")) showimage=false;

        // A line in state "D" is collapsed only once: GONE plus a height of 1. state_deleted keeps
        // later rebuilds from repeating the layout change, but IsModified is still cleared and the
        // line unfrozen on both paths. The cast requires the row to sit inside an AbsListView.
        if (getTicketLinea().getEstado().equals("D")) {

            if (!state_deleted) {
                setVisibility(View.GONE);

                getTicketLinea().IsModified = false;

                AbsListView.LayoutParams par = (AbsListView.LayoutParams) getLayoutParams();
                par.height = 1;
                setLayoutParams(par);

                getTicketLinea().IsModified = false;
                getTicketLinea().UnFreezeNoMessage();
                state_deleted = true;
            } else {
                getTicketLinea().IsModified = false;
                getTicketLinea().UnFreezeNoMessage();
            }

            return;

        } else {
            // A line that is no longer deleted gets its visibility and wrap-content height back,
            // and only once, because of state_deleted.
            if (state_deleted) {
                setVisibility(View.VISIBLE);

                AbsListView.LayoutParams par = (AbsListView.LayoutParams) getLayoutParams();
                par.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(par);

                state_deleted = false;
            }
        }

        // Hides the product image once when images are off. The type "3" branch makes it visible
        // again and clears state_imageremoved.
        if((!showimage) && (!getTicketLinea().getTipo().equals("3"))){
            if(!state_imageremoved){
                ViewHolder holder = GetHolder();
                holder.pictureProduct.setVisibility(View.GONE);

                state_imageremoved=true;
            }
        }

        // Updated here so the next skip check compares against the selection that was just drawn.
        if(((cTicketAdapterV2) Adapter).getSelectedElement()==getTicketLinea())
            isSelected=true;
        else
            isSelected=false;

        // Type "3" lines use the component drawables, popup when selected, and always show the
        // triangle picture.
        if(getTicketLinea().getTipo().equals("3")){

            if(((cTicketAdapterV2) Adapter).getSelectedElement()==getTicketLinea())
                this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_componente_popup", "")));
            else
                this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_componente", "")));

            ViewHolder holder = GetHolder();
            holder.pictureProduct.setVisibility(View.VISIBLE);
            state_imageremoved=false;
            holder.pictureProduct.setImageResource(R.drawable.triangle);

            String Explain = "";
            String Explain2 = null;
            String ExplainPrefix = "";
            String strUnitxu_=null;

            // A missing unit code is written back into the line as "U", so later reads see it too.
            if (getTicketLinea().getUnidadCodigo() == null)
                getTicketLinea().setUnidadCodigo("U");

            // Unit "P" always splits the quantity into its integer part and the absolute fraction.
            // For -0.5, the long cast gives 0 and loses the sign, so "-" is added explicitly:
            // strUnitxu_ is "-" plus format(0), and Explain2 is format(0.5). In the default case a
            // whole value such as 3.0 is formatted whole and Explain2 stays null, while 2.25
            // splits into format(2) and format(0.25).
            switch (getTicketLinea().getUnidadCodigo()) {
                case "P":

                    strUnitxu_=(getTicketLinea().getUnidades().doubleValue() < 0 && getTicketLinea().getUnidades().doubleValue() > -1 ? "-" : "") + cMain.undFormat.format((long) getTicketLinea().getUnidades().doubleValue());
                    Explain2=cMain.uodFormat.format(Math.abs(getTicketLinea().getUnidades().doubleValue() - (long) getTicketLinea().getUnidades().doubleValue()));
                    ExplainPrefix = " " + psCommon.getMasterLanguageString("_UNITP_") + " ";
                    break;

                default:

                    if ((getTicketLinea().getUnidades().doubleValue() - (long) getTicketLinea().getUnidades().doubleValue()) == 0) {

                        strUnitxu_= cMain.undFormat.format(getTicketLinea().getUnidades().doubleValue());

                    } else {

                        strUnitxu_= (getTicketLinea().getUnidades().doubleValue() < 0 && getTicketLinea().getUnidades().doubleValue() > -1 ? "-" : "") + cMain.undFormat.format((long) getTicketLinea().getUnidades().doubleValue());

                        double part2=(getTicketLinea().getUnidades().doubleValue() - (long) getTicketLinea().getUnidades().doubleValue());
                        Explain2=cMain.uodFormat.format(Math.abs(part2));
                    }
                    ExplainPrefix = " " + psCommon.getMasterLanguageString("_UNITX_") + " ";
                    break;
            }

            // The explanation starts with the unit label. A non-empty line name replaces the
            // article name and marks the line as a main line.
            Explain = ExplainPrefix + getTicketLinea().getNombreArticulo();

            Boolean IsMainLinea=false;
            if(pBasics.isNotNullAndEmpty(getTicketLinea().getNombre())) {
                Explain = ExplainPrefix + getTicketLinea().getNombre();
                IsMainLinea=true;
            }

            // In this branch the amount stays empty when it is zero. neo_cli_market formats
            // without the currency symbol. A header value of "S" shows the tax-included total;
            // otherwise the base total is shown.
            String ExplainImporte = "";
            switch (psCommon.currentPragma.PRAGMAKIND) {
                case neo_cli_market:
                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(), "S")) {
                        if (getTicketLinea().getImporteTotal().doubleValue() != 0)
                            ExplainImporte = cMain.nFormatNoSymbol.format(getTicketLinea().getImporteTotal().doubleValue());
                    } else {
                        if (getTicketLinea().ImporteTotalBase.doubleValue() != 0)
                            ExplainImporte = cMain.nFormatNoSymbol.format(getTicketLinea().ImporteTotalBase.doubleValue());
                    }

                    break;
                default:
                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(), "S")) {
                        if (getTicketLinea().getImporteTotal().doubleValue() != 0)
                            ExplainImporte = cMain.nFormat.format(getTicketLinea().getImporteTotal().doubleValue());
                    } else {
                        if (getTicketLinea().ImporteTotalBase.doubleValue() != 0)
                            ExplainImporte = cMain.nFormat.format(getTicketLinea().ImporteTotalBase.doubleValue());
                    }

                    break;
            }

            // This branch expects centralText to be a cTicketAdapterItemV2ViewComponent, so the
            // inflated layout must match the line type. The kiosk and pack flags are copied before
            // setLine so the component can use them.
            cTicketAdapterItemV2ViewComponent cttiv2vc = (cTicketAdapterItemV2ViewComponent)holder.centralText;
            cttiv2vc.IsKiosk=IsKiosk;
            cttiv2vc.IsPackEdit=IsPackEdit;
            cttiv2vc.setLine(strUnitxu_, Explain2, Explain, ExplainImporte, IsMainLinea);

        }else{

            // A selected line uses the popup drawable. Otherwise type "2" lines that are not
            // deleted get the complete or incomplete pack background.
            if(((cTicketAdapterV2) Adapter).getSelectedElement()==getTicketLinea())
                this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", "")));
            else {

                this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2", "")));

                if(getTicketLinea().getTipo().equals("2") && !getTicketLinea().getEstado().equals("D")){
                    if(getTicketLinea().getIsPackComplete())
                        this.setBackgroundResource(R.drawable.my_closedborderlineaticket_v2_packcompleto);
                    else
                        this.setBackgroundResource(R.drawable.my_closedborderlineaticket_v2_packincompleto);
                    this.state_ispack=true;
                }else{
                    // When a line stops being a pack, state_ispack restores the default line
                    // drawable once instead of leaving the pack colour in place.
                    if(this.state_ispack){
                        this.setBackgroundResource(R.drawable.button_lineaticket_drawable);
                        this.state_ispack=false;
                    }
                }

            }

            // Without a ticket reference there is no header to read the tax mode from. The row is
            // left with only its background, and the line is unfrozen before returning.
            if(getTicketLinea().TicketRef==null) {
                getTicketLinea().IsModified=false;
                getTicketLinea().UnFreezeNoMessage();
                return;
            }

            // Called with the line before any of the article or total amounts below are read.
            getTicketLinea().TicketRef.getArticuloSinIva(getTicketLinea());

            String Explain = "";
            String Explain2 = null;
            String ExplainPrefix = "";

            if (getTicketLinea().getUnidadCodigo() == null)
                getTicketLinea().setUnidadCodigo("U");

            String strUnitxu_=null;
            // Same quantity split as in the type "3" branch; see the worked examples there.
            switch (getTicketLinea().getUnidadCodigo()) {
                case "P":
                    strUnitxu_=(getTicketLinea().getUnidades().doubleValue() < 0 && getTicketLinea().getUnidades().doubleValue() > -1 ? "-" : "") + cMain.undFormat.format((long) getTicketLinea().getUnidades().doubleValue());
                    Explain2=cMain.uodFormat.format(Math.abs(getTicketLinea().getUnidades().doubleValue() - (long) getTicketLinea().getUnidades().doubleValue()));
                    ExplainPrefix = " " + psCommon.getMasterLanguageString("_UNITP_") + " ";
                    break;

                default:
                    if ((getTicketLinea().getUnidades().doubleValue() - (long) getTicketLinea().getUnidades().doubleValue()) == 0) {
                        strUnitxu_= cMain.undFormat.format(getTicketLinea().getUnidades().doubleValue());

                    } else {
                        strUnitxu_= (getTicketLinea().getUnidades().doubleValue() < 0 && getTicketLinea().getUnidades().doubleValue() > -1 ? "-" : "") + cMain.undFormat.format((long) getTicketLinea().getUnidades().doubleValue());

                        double part2=(getTicketLinea().getUnidades().doubleValue() - (long) getTicketLinea().getUnidades().doubleValue());
                        Explain2=cMain.uodFormat.format(Math.abs(part2));
                    }
                    ExplainPrefix = " " + psCommon.getMasterLanguageString("_UNITX_") + " ";
                    break;
            }

            // The unit price is prefixed with the unit label. Unlike the type "3" branch, zero
            // amounts are still formatted and shown.
            String ExplainImporteUnidad="";
            switch (psCommon.currentPragma.PRAGMAKIND) {
                case neo_cli_market:
                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S"))
                        ExplainImporteUnidad=ExplainPrefix  + cMain.nFormatNoSymbol.format(getTicketLinea().getImporteArticulo().doubleValue());
                    else
                        ExplainImporteUnidad=ExplainPrefix  + cMain.nFormatNoSymbol.format(getTicketLinea().ImporteArticuloBase.doubleValue());

                    break;
                default:
                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S"))
                        ExplainImporteUnidad=ExplainPrefix  + cMain.nFormat.format(getTicketLinea().getImporteArticulo().doubleValue());
                    else
                        ExplainImporteUnidad=ExplainPrefix + cMain.nFormat.format(getTicketLinea().ImporteArticuloBase.doubleValue());
                    break;
            }


            Boolean IsSpecialLinea=false;
            Boolean IsMainLinea=false;
            // Here the name carries no unit prefix; a non-empty line name wins over the article
            // name and marks the line as a main line.
            if(pBasics.isNotNullAndEmpty(getTicketLinea().getNombre())) {
                Explain = getTicketLinea().getNombre();
                IsMainLinea=true;
            }else
                Explain = getTicketLinea().getNombreArticulo();

            String ExplainImporte="";

            // Line total: tax-included when the header says "S", base otherwise; neo_cli_market
            // drops the currency symbol.
            switch (psCommon.currentPragma.PRAGMAKIND) {
                case neo_cli_market:

                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S"))
                        ExplainImporte=cMain.nFormatNoSymbol.format(getTicketLinea().getImporteTotal().doubleValue());
                    else
                        ExplainImporte=cMain.nFormatNoSymbol.format(getTicketLinea().ImporteTotalBase.doubleValue());
                    break;
                default:

                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(), "S"))
                        ExplainImporte = cMain.nFormat.format(getTicketLinea().getImporteTotal().doubleValue());
                    else
                        ExplainImporte = cMain.nFormat.format(getTicketLinea().ImporteTotalBase.doubleValue());

                    break;
            }

            // The non-"3" layout must provide a cTicketAdapterItemV2ViewNormal as centralText.
            cTicketAdapterItemV2ViewNormal cttiv2v = (cTicketAdapterItemV2ViewNormal)GetHolder().centralText;
            cttiv2v.IsKiosk=IsKiosk;
            cttiv2v.IsPackEdit=IsPackEdit;
            cttiv2v.setLine(strUnitxu_,Explain2,ExplainImporteUnidad,Explain,ExplainImporte,IsMainLinea);
            imageCharged=false;

            // When simple has no bitmap and no known-null image, the row clears its picture so a
            // reused row shows no stale image. It then hooks a listener for the loaded bitmap and
            // starts a load. Otherwise the cached bitmap is applied directly.
            if (showimage) {
                if (simple.getBITMAP() == null && !simple.imageIsNull){
                    ViewHolder holder = GetHolder();
                    holder.pictureProduct.setImageBitmap(null);

                    // When simple reports a new bitmap, the listener pushes it into this row's
                    // image view.
                    simple.setOnBitmapChangedListener(new cTicketAdapterItemSimpleV2.OnBitmapChangedListener() {
                        @Override
                        public void onBitmapChanged(cTicketAdapterItemSimpleV2 doble) {
                           GetHolder().pictureProduct.setImageBitmap(doble.getBITMAP());
                        }
                    });

                    LastArtic=getTicketLinea().getCodigoArticulo();
                    // Packs the companion, the article code and the target image view into the
                    // request consumed by ItemImageTask.
                    cTicketAdapterItemSimpleV2.ItemImageTaskInfo IITI=new cTicketAdapterItemSimpleV2.ItemImageTaskInfo();
                    IITI.simple=simple;
                    IITI.codigo=simple.getTicketLinea().getCodigoArticulo();
                    IITI.image=GetHolder().pictureProduct;
                    ItemImageTask(IITI);
                } else {
                    ViewHolder holder = GetHolder();
                    holder.pictureProduct.setImageBitmap(simple.getBITMAP());

                }
            }
        }

        /*Funcionalidad que muestra en la view de una linea que tiene un texto para cocina tendrá una imagen por encima. Para saber cual es el texto hay que ir al
         detalle de la linea.*/
        ViewHolder holder = GetHolder();
        // The kitchen-text icon is set or cleared only when state_textococina flips, so unchanged
        // rows do not reload the drawable.
        if(pBasics.isNotNullAndEmpty(getTicketLinea().getTextoCocina()))
        {
            if(!state_textococina)
            {
                Resources resources = mContext.getResources();
                Drawable backgroundTextolibre = resources.getDrawable(R.drawable.ticketestado_cocina);
                holder.pictureEstado.setImageDrawable(backgroundTextolibre);
                state_textococina=true;
            }
        }else{
            if(state_textococina){
                holder.pictureEstado.setImageDrawable(null);
                state_textococina=false;
            }
        }

        // With production orders set to "S" and outside kiosk mode, the order badge is shown,
        // wired to onChangeOrderCocina and filled by ConstructOrder. In every other case it is
        // hidden. The click listener is reassigned on every rebuild.
        if(pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "ORDENESPRODUCCIONSINO"))) {
            if (!IsKiosk) {
                holder.outorder.setVisibility(View.VISIBLE);
                holder.outorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onChangeOrderCocina != null) {
                            onChangeOrderCocina.onChange(cTicketAdapterItemV2.this);
                        }
                    }
                });

                ConstructOrder(holder.inorder);
            } else {
                holder.outorder.setVisibility(View.GONE);
            }
        }else{
            holder.outorder.setVisibility(View.GONE);
        }

        // Delete button rules in kiosk mode: during pack editing only type "3" lines show it, and
        // otherwise only non-"3" lines do. For example, a type "2" line shows it outside pack
        // editing and hides it during pack editing. Outside kiosk mode the button is never
        // touched. The null checks cover a layout without the button.
        if(IsPackEdit){
            if(IsKiosk){
                if(getTicketLinea().getTipo().equals("3")){
                    if(holder.deleteline!=null){
                        holder.deleteline.setVisibility(View.VISIBLE);
                        holder.deleteline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(onDeleteLinea!=null){
                                    onDeleteLinea.onDelete(cTicketAdapterItemV2.this);
                                }
                            }
                        });
                    }
                }else{
                    if(holder.deleteline!=null)
                        holder.deleteline.setVisibility(View.GONE);
                }
            }
        }else {
            if(IsKiosk){
                if(!getTicketLinea().getTipo().equals("3")){
                    if(holder.deleteline!=null) {
                        holder.deleteline.setVisibility(View.VISIBLE);
                        holder.deleteline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onDeleteLinea != null) {
                                    onDeleteLinea.onDelete(cTicketAdapterItemV2.this);
                                }
                            }
                        });
                    }
                }else{
                    if(holder.deleteline!=null)
                        holder.deleteline.setVisibility(View.GONE);
                }
            }
        }

        // The sub-views are rebuilt from scratch on each rebuild; clearing first keeps rows from
        // piling up duplicates.
        LinearLayout variableView = holder.variableView;
        variableView.removeAllViews();

        // A left padding of 45 px is used when production orders are enabled, and 0 otherwise.
        if(pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "ORDENESPRODUCCIONSINO")))
            variableView.setPadding(45, 0, 0, 0);
        else
            variableView.setPadding(0, 0, 0, 0);

        // Order of the sub-views: discount or invitation, then supplements, then modifiers. Each
        // helper returns null when there is nothing to show, and null is skipped.
        LinearLayout LDI = this.ShowDescuentosInvitaciones(getTicketLinea());
        if(LDI!=null) variableView.addView(LDI);

        LinearLayout LS = this.ShowSuplementos(getTicketLinea());
        if(LS!=null) variableView.addView(LS);

        LinearLayout LM = this.ShowModificadores(getTicketLinea());
        if(LM!=null) variableView.addView(LM);

        // Clearing IsModified lets the next non-forced call with the same selection skip the
        // rebuild.
        getTicketLinea().IsModified=false;
        getTicketLinea().UnFreezeNoMessage();

        return;
    }

	/**
	 * Looks up the line's kitchen order. A negative position means it was not found, and the badge
	 * text and background are cleared. Otherwise the badge shows the order's short name on a
	 * rounded fill in the order's colour.
	 */
	private void ConstructOrder(TextView ord){
        int pos_=-1;
        if((pos_= cPersistOrden.getPosition(getTicketLinea().getOrderCocina())) >= 0){
            cPersistOrden.cOrden ord_ = cPersistOrden.getOrderByPosition(pos_);
            ord.setText(ord_.nombrecorto);
            LayerDrawable test=CreateOrderDrawable(ord_.color,false);
            ord.setBackground(test);
        } else {
            ord.setText("");
            ord.setBackground(null);
        }
    }

    /**
     * Builds a one-layer rounded badge with a 6 dp corner radius and a 1 px stroke. Unselected, it
     * uses the colour as fill and a darker stroke. Selected, the fill is darker and the stroke is
     * darkened twice, so the border stays one step darker than the fill.
     */
    public LayerDrawable CreateOrderDrawable(int color, boolean isselected){
        Drawable d[] = new Drawable[1];

        GradientDrawable filledround = new GradientDrawable();
        if(!isselected){
            filledround.setColor(color);
        }else{
            filledround.setColor(pBasics.GetDarkerColor(color));
        }
        filledround.setCornerRadius(pUnits.dpToPx(6));

        if(!isselected)
            filledround.setStroke(1, pBasics.GetDarkerColor(color));
        else
            filledround.setStroke(1, pBasics.GetDarkerColor(pBasics.GetDarkerColor(color)));
        int forecolor=pColors.GetTextColorForSpot(color);
        d[0] = filledround;

        return new LayerDrawable(d);
    }

    /**
     * An invitation ("S") takes precedence and shows only its label, even if a discount is also
     * set. Otherwise a non-zero percentage shows a label such as the formatted percent, then "% "
     * and the discount word. The method returns null when neither applies.
     */
    private LinearLayout ShowDescuentosInvitaciones(sdTicketLinea linea){

        //Descuentos e Invitaciones
        boolean boolEsInvitado = pBasics.isEquals(linea.getInvitacion(), "S");
        if (boolEsInvitado)
        {
            LinearLayout innerLayoutInv = new LinearLayout(mContext);

            innerLayoutInv.setOrientation(LinearLayout.VERTICAL);
            innerLayoutInv.setPadding(0, 3, 0, 3);
            innerLayoutInv.setGravity(Gravity.RIGHT);

            TextView labeltiquetInv = new TextView(mContext);

            labeltiquetInv.setText(cCommon.getLanguageString(R.string.Invitaciones));
            labeltiquetInv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            labeltiquetInv.setBackgroundResource(R.drawable.my_closedborderlineaticketinvitacion);
            labeltiquetInv.setPadding(6, 3, 6, 3);


            // Text is 13 sp on full-size screens and 11 sp otherwise; the same rule is used for
            // the discount label below.
            if(pBasics.IsFullSize()){
                labeltiquetInv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }else{
                labeltiquetInv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }

            labeltiquetInv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            labeltiquetInv.setTextColor(0xFFFFFFFF);

            innerLayoutInv.addView(labeltiquetInv);

            return innerLayoutInv;

        }else if (linea.getPorcentajeDescuento().floatValue() != 0) {
            LinearLayout innerLayout = new LinearLayout(mContext);

            innerLayout.setOrientation(LinearLayout.VERTICAL);
            innerLayout.setPadding(0, 3, 0, 3);
            innerLayout.setGravity(Gravity.RIGHT);

            TextView labeltiquet = new TextView(mContext);

            labeltiquet.setText(cMain.iFormat.format(linea.getPorcentajeDescuento()) + "% " + cCommon.getLanguageString(R.string.Descuento));
            labeltiquet.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            labeltiquet.setBackgroundResource(R.drawable.my_closedborderlineaticketdiscount);
            labeltiquet.setPadding(6, 3, 6, 3);

            if(pBasics.IsFullSize()){
                labeltiquet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }else{
                labeltiquet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }

            labeltiquet.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            labeltiquet.setTextColor(0xFFFFFFFF);
            innerLayout.addView(labeltiquet);

            return innerLayout;
        }

        return null;
    }

    /**
     * Adds one dark red label per modifier, indented by 80 px. The method returns null for an
     * empty list.
     */
    private LinearLayout ShowModificadores(sdTicketLinea linea){

        if (linea.getModificadores().size() > 0) {
            LinearLayout innerLayout1 = new LinearLayout(mContext);

            innerLayout1.setOrientation(LinearLayout.VERTICAL);
            innerLayout1.setPadding(0, 3, 0, 3);

            for (sdTicketLineaModificador modificador : linea.getModificadores()) {
                TextView labeltiquet = new TextView(mContext);
                labeltiquet.setText(modificador.getNombreModificadorValor());
                labeltiquet.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                labeltiquet.setPadding(80, 0, 0, 2);

                // In kiosk mode the size is the dpToPx result: 20 during pack editing or 22
                // otherwise on forced-portrait mini kiosks, and 9 everywhere else. Outside kiosk
                // mode the usual 13 or 11 sp rule applies.
                if(this.IsKiosk){
                    if (this.IsPackEdit) {
                        if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
                            labeltiquet.setTextSize(pBasics.dpToPx(mContext, 20));
                        else
                            labeltiquet.setTextSize(pBasics.dpToPx(mContext, 9));
                    }else {
                        if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
                            labeltiquet.setTextSize(pBasics.dpToPx(mContext, 22));
                        else
                            labeltiquet.setTextSize(pBasics.dpToPx(mContext, 9));

                    }
                }else{
                    if (pBasics.IsFullSize()) {
                        labeltiquet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    } else {
                        labeltiquet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                }

                labeltiquet.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                labeltiquet.setTextColor(0xFF800000);

                innerLayout1.addView(labeltiquet);
            }

            return innerLayout1;
        }

        return null;
    }

    /**
     * Each supplement becomes its own RelativeLayout row. The amount is right-aligned in a
     * fixed-width column and the name is placed to its left. The tax mode comes from this row's
     * line header, not from the supplement. The method returns null when there are no supplements.
     */
    private LinearLayout ShowSuplementos(sdTicketLinea linea){
        String formatted;

        if (linea.getSuplementos().size() > 0) {
            LinearLayout innerlayout = new LinearLayout(mContext);

            innerlayout.setOrientation(LinearLayout.VERTICAL);
            innerlayout.setPadding(0, 3, 0, 3);

            for (sdTicketLinea s : linea.getSuplementos()) {
                RelativeLayout RLS = new RelativeLayout(mContext);

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                RLS.setLayoutParams(lparams);

                RLS.setPadding(0, 0, 0, 0);

                //El importe del suplemento
                TextView labelsup2 = new TextView(mContext);
                // Supplement amounts always use nFormat, including under neo_cli_market.
                if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(),"S"))
                    formatted=cMain.nFormat.format(s.getImporteTotal().doubleValue());
                else
                    formatted=cMain.nFormat.format(s.ImporteTotalBase.doubleValue());

                labelsup2.setText(formatted);
                labelsup2.setGravity(Gravity.RIGHT);
                labelsup2.setPadding(0,0,10,0);

                if(this.IsKiosk) {
                    if (this.IsPackEdit) {
                        if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
                            labelsup2.setTextSize(pBasics.dpToPx(mContext, 20));
                        else
                            labelsup2.setTextSize(pBasics.dpToPx(mContext, 9));
                    }else {
                        if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
                            labelsup2.setTextSize(pBasics.dpToPx(mContext, 22));
                        else
                            labelsup2.setTextSize(pBasics.dpToPx(mContext, 9));
                    }
                }else {
                    if (pBasics.IsFullSize()) {
                        labelsup2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    } else {
                        labelsup2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                }

                labelsup2.setTypeface(psCommon.tf_Normal);
                labelsup2.setTextColor(0xFF008000);
                // The ids 3300 and 3301 repeat in every supplement row. Each row is a separate
                // RelativeLayout, so LEFT_OF resolves inside that row only.
                labelsup2.setId(3300);

                // The width is measured after the text size and typeface are set, so the column
                // fits a value of the size of 9999.99 in this label's paint, with 20 px added.
                float textWidth = labelsup2.getPaint().measureText(cMain.nFormat.format(9999.99));

                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)(textWidth+20),LayoutParams.WRAP_CONTENT);

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                labelsup2.setLayoutParams(params);

                RLS.addView(labelsup2);

                //El texto del suplemento ancho el resto
                TextView labelsup1 = new TextView(mContext);

                RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.LEFT_OF,3300);

                labelsup1.setLayoutParams(params2);

                labelsup1.setText(s.getNombreArticulo());
                labelsup1.setGravity(Gravity.RIGHT);
                labelsup1.setPadding(0,0,5,0);

                if(this.IsKiosk){
                    if (this.IsPackEdit) {
                        if ( pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
                            labelsup1.setTextSize(pBasics.dpToPx(mContext, 20));
                        else
                            labelsup1.setTextSize(pBasics.dpToPx(mContext, 9));
                    }else {
                        if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
                            labelsup1.setTextSize(pBasics.dpToPx(mContext, 22));
                        else
                            labelsup1.setTextSize(pBasics.dpToPx(mContext, 9));
                    }
                }else{
                    if (pBasics.IsFullSize()) {
                        labelsup1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    } else {
                        labelsup1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                }

                labelsup1.setTypeface(psCommon.tf_Normal);

                labelsup1.setTextColor(0xFF008000);

                labelsup1.setId(3301);

                RLS.addView(labelsup1);

                innerlayout.addView(RLS);
            }

            return innerlayout;
        }

        return null;
    }

    /**
     * Defers the image request to the next pre-draw, when the image view has a measured size. The
     * listener first removes itself, from the original observer if it is alive, otherwise from the
     * view's current observer. It then queues a load only when the bitmap is still missing. It
     * always returns true, so drawing continues.
     */
    public void ItemImageTask(final cTicketAdapterItemSimpleV2.ItemImageTaskInfo IITI){
        if(IITI!=null){
            final ViewTreeObserver vto = IITI.image.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    }else{
                        if(IITI.image!=null)
                            IITI.image.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    if(IITI.simple.getBITMAP()==null){

                        if(!cMain.UseThreadsForImages)
                            cMain.UseThreadsForImages=true;

                        if(cMain.UseThreadsForImages){
                            // A load already in progress for this companion is not queued a second
                            // time; the flag is set before queuing.
                            if(IITI.simple.isChargingImage()){
                                return true;
                            }else{
                                IITI.simple.setChargingImage(true);
                            }

                            // Width and height are read here because layout has run by pre-draw
                            // time, so the queued request can size the bitmap to the view.
                            IITI.width=IITI.image.getWidth();
                            IITI.height=IITI.image.getHeight();
                            IITI.image=IITI.image;
                            IITI._bitmap=null;
                            cTicketAdapterItemSimpleV2.AddItemImageTaskInfoNEW(IITI);
                        }else{

                            if(!simple.imageIsNull){
                                IITI.simple.GenerateImageFromScratch (IITI.image.getWidth(),IITI.image.getHeight());
                            }
                        }
                        // Removes the listener again after queuing, guarded by isAlive so a dead
                        // observer is not touched.
                        if (vto.isAlive()) {
                            vto.removeOnPreDrawListener(this);
                        }
                    }
                    return true;
                }
            });
        }
    }
}
