/*
 * Builds a horizontally scrollable strip of kitchen-order buttons, a grey default button followed
 * by one button per order from cPersistOrden.getOrders(), and tracks which one is selected.
 * CreateVisualComponent must run before any selection call, since it fills DEFAULT_BUTTON and
 * ORDER_BUTTONS, which Sync_CURRENT_ORDER walks. Clicks and setActiveOrder write CURRENT_ORDER,
 * where an empty value stands for the default button. Sync_CURRENT_ORDER then hides every button's
 * icon, shows it on the matching one and passes the code to the registered callback. Button
 * backgrounds are state-list drawables whose corner rounding makes the row look like one segmented
 * control.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistOrden;

public class cOrdenCocina extends LinearLayout {
    public cOrdenCocina(Context context) {
        super(context);
    }

    private ViewGroup rootView;
    /**
     * Chooses short order names over long ones; it only takes effect if set before
     * CreateVisualComponent, because button texts are fixed when the buttons are built.
     */
    private boolean miniView = false;

    public void setMiniView(boolean value) {
        this.miniView = value;
    }

    public boolean getMiniView() {
        return this.miniView;
    }

    private int COMPONENT_HEIGHT = 100;

    /**
     * ORDER_BUTTONS[i] holds the button of the i-th order in the iteration order of
     * cPersistOrden.getOrders().
     */
    private LinearLayout[] ORDER_BUTTONS;
    private LinearLayout DEFAULT_BUTTON;

    /**
     * Attaches this strip to v and builds all buttons. Unless the CLNT/ORDENESPRODUCCIONSINO
     * setting equals "S", the strip is made GONE, but its buttons are still built, so selection
     * keeps working.
     */
    protected void CreateVisualComponent(ViewGroup v) {
        rootView = v;

        COMPONENT_HEIGHT = pBasics.dpToPx(getContext(), 80);

        COMPONENT_HEIGHT = LayoutParams.WRAP_CONTENT;

        if(!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "ORDENESPRODUCCIONSINO"))) {
            this.setVisibility(GONE);
        }

        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, COMPONENT_HEIGHT));
        rootView.addView(this);

        // A HorizontalScrollView takes a single child, so the buttons go into the inner horizontal
        // row h.
        HorizontalScrollView hsv = new HorizontalScrollView(this.getContext());
        hsv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(hsv);

        LinearLayout h = new LinearLayout(this.getContext());

        h.setOrientation(LinearLayout.HORIZONTAL);
        h.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hsv.addView(h);

        int ORDER_COUNTER = cPersistOrden.getOrders().size();
        ORDER_BUTTONS = new LinearLayout[cPersistOrden.getOrders().size()];

        // With no orders the default button is both first and last, so all four of its corners are
        // rounded; otherwise only its left corners are.
        if (ORDER_COUNTER == 0) {
            DEFAULT_BUTTON = CreateButtonInternal(null, true, true);
        } else {
            DEFAULT_BUTTON = CreateButtonInternal(null, true, false);
        }

        h.addView(DEFAULT_BUTTON);

        int i = 0;
        for (cPersistOrden.cOrden orden : cPersistOrden.getOrders()) {
            // Only the final order gets last=true and rounded right corners. For example, with 3
            // orders, indices 0 and 1 are square on the right and index 2 closes the row.
            if (i<ORDER_COUNTER-1) {
                ORDER_BUTTONS[i] = CreateButtonInternal(orden, false, false);
            } else {
                ORDER_BUTTONS[i] = CreateButtonInternal(orden, false, true);
            }

            h.addView(ORDER_BUTTONS[i]);
            i += 1;
        }

        // Applies the current selection, which starts empty and so highlights the default button,
        // and notifies the callback if one is already set.
        this.Sync_CURRENT_ORDER();
    }

    protected LinearLayout CreateButtonInternal(cPersistOrden.cOrden orden, boolean first, boolean last) {
        // Button height in dp, 38, or 42 on devices that pBasics reports as 8 inches or larger;
        // the icon is a square 8 dp smaller.
        int h = 38;

        if(pBasics.isPlus8Inch()) {
            h += 4;
        }

        ImageView imagenproducto;
        LinearLayout temp = null;
        LinearLayout.LayoutParams params;


        temp = new LinearLayout(getContext());
        temp.setOrientation(LinearLayout.HORIZONTAL);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, pBasics.dpToPx(getContext(), h));
        // Margins and vertical padding are raw pixels, while horizontal padding and height are
        // converted from dp.
        params.setMargins(1, 4, 1, 8);

        temp.setPadding(pBasics.dpToPx(getContext(), 8), 3, pBasics.dpToPx(getContext(), 8), 3);
        temp.setGravity(Gravity.CENTER_VERTICAL);

        temp.setLayoutParams(params);

        //Imagen

        imagenproducto = new ImageView(getContext());
        params = new LinearLayout.LayoutParams(pBasics.dpToPx(getContext(), h-8), pBasics.dpToPx(getContext(), h-8));
        imagenproducto.setLayoutParams(params);

        // Every button carries the same icon; selection is shown by toggling its visibility, not
        // by changing the image.
        imagenproducto.setImageResource(R.drawable.kb_finalizar);

        temp.addView(imagenproducto);

        //Texto

        TextView textoproducto = new TextView(getContext());
        textoproducto.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if( orden != null ) {
            if(!getMiniView()) {
                textoproducto.setText(orden.nombre);
            }else{
                textoproducto.setText(orden.nombrecorto);
            }
            textoproducto.setTextColor(Color.WHITE);
        } else {
            if(!getMiniView()) {
                textoproducto.setText(cCommon.getLanguageString("ORD_DEF_LONG"));
            }else {
                textoproducto.setText(cCommon.getLanguageString("ORD_DEF_SHORT"));
            }
            textoproducto.setTextColor(Color.WHITE);
        }

        temp.addView(textoproducto);

        // The tag holds the order, or null for the default button; regularClick and
        // Sync_CURRENT_ORDER read its codigo from here.
        temp.setTag(orden);

        if ( orden != null ) {
            temp.setOnClickListener(regularClick);
            temp.setBackground(CreateProductDrawable(orden.color, first, last));
        } else {
            temp.setOnClickListener(defaultClick);
            // The default button is always a fixed opaque grey.
            temp.setBackground(CreateProductDrawable(0xFF9E9E9E, first, last));
        }

        return temp;
    }

    /**
     * The pressed state is added first because StateListDrawable uses the first matching entry,
     * and the empty state set matches every state.
     */
    public StateListDrawable CreateProductDrawable(int colorcito, boolean first, boolean last) {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_pressed}, CreateProductDrawable(colorcito, first, last, true));
        drawable.addState(new int[]{}, CreateProductDrawable(colorcito, first, last, false));

        return drawable;
    }

    public LayerDrawable CreateProductDrawable(int colorcito, boolean first, boolean last, boolean pressed) {

        Drawable[] layers = new Drawable[1];
        GradientDrawable shape = new GradientDrawable();

        if ( !pressed ) {
            shape.setColor(colorcito);
        }else{
            shape.setColor(pBasics.GetDarkerColor(colorcito));
        }

        // A corner radius of 8 dp, converted to pixels.
        float r = pUnits.dpToPx(8);

        //Primero
        if(first) {
            //Ultimo
            if (last) {
                // setCornerRadii takes x,y pairs in the order top-left, top-right, bottom-right,
                // bottom-left; here all four corners are rounded.
                shape.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
                //Primero - NO ultimo
            } else {
                // The first button rounds only its left corners.
                shape.setCornerRadii(new float[]{r, r, 0, 0, 0, 0, r, r});
            }
        }else{
            //NO Primero - Ultimo
            if (last) {
                // The last button rounds only its right corners.
                shape.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
                //NO ULTIMO y NO PRIMERO
            } else {
                shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            }
        }

        if ( !pressed ) {
            // The stroke width is 0; the pressed state uses a colour darkened twice.
            shape.setStroke(0, pBasics.GetDarkerColor(colorcito));
        }else{
            shape.setStroke(0, pBasics.GetDarkerColor(pBasics.GetDarkerColor(colorcito)));
        }

        int colorTexto = pColors.GetTextColorForSpot(colorcito);

        layers[0] = shape;

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        return  layerDrawable;
    }

    View.OnClickListener defaultClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty code means the default button is selected.
            CURRENT_ORDER = "";
            Sync_CURRENT_ORDER();
        }
    };

    View.OnClickListener regularClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( v != null ) {
                // Only order buttons use this listener, so the tag is always a cOrden here.
                CURRENT_ORDER = ((cPersistOrden.cOrden) v.getTag()).codigo;
                Sync_CURRENT_ORDER();
            }
        }
    };

    private String CURRENT_ORDER = "";

    /**
     * A code that matches no button leaves every icon hidden, yet it is still stored and still
     * sent to the callback.
     */
    public void setActiveOrder(String OrderCod) {
        CURRENT_ORDER = OrderCod;
        Sync_CURRENT_ORDER();
    }

    public String getActiveOrder() {
        return CURRENT_ORDER;
    }

    /**
     * True when CURRENT_ORDER selects the default button, using the same test as
     * Sync_CURRENT_ORDER.
     */
    public boolean getActiveOrderDefault() {
        return !pBasics.isNotNullAndEmpty(CURRENT_ORDER);
    }

    /**
     * onSelect receives the selected order code, empty for the default button, on every sync,
     * including syncs started by setActiveOrder.
     */
    public interface iOrdenCocinaCallback {
        void onSelect(String codOrden);
    }

    private iOrdenCocinaCallback ordenCocinaCallback;

    public void setOrdenCocinaCallback(iOrdenCocinaCallback callback) {
        this.ordenCocinaCallback = callback;
    }

    //Sincroniza el aspecto visual de todos los botones con la selección
    //Sólo el botón seleccionado muestra su icono. Cuando no hay ninguno seleccionado,
    //lo muestra el botón por defecto.
    protected void Sync_CURRENT_ORDER() {
        // Clearing every button first ensures that only the newly selected button ends up showing
        // its icon.
        this.SetOffButton(this.DEFAULT_BUTTON);


        for(LinearLayout lyBoton : this.ORDER_BUTTONS) {
            this.SetOffButton(lyBoton);
        }

        //Activamos el último botón seleccionado
        if(!pBasics.isNotNullAndEmpty(this.CURRENT_ORDER)) {
            this.SetOnButton(this.DEFAULT_BUTTON);
        } else {
            for(LinearLayout lyBoton : this.ORDER_BUTTONS) {
                cPersistOrden.cOrden orden = (cPersistOrden.cOrden) lyBoton.getTag();
                // Buttons are matched by codigo, so two orders sharing a code would both be
                // highlighted.
                if(pBasics.isEquals(this.CURRENT_ORDER, orden.codigo)) {
                    this.SetOnButton(lyBoton);
                }
            }
        }

        if(this.ordenCocinaCallback != null) {
            this.ordenCocinaCallback.onSelect(CURRENT_ORDER);
        }
    }

    protected void SetOffButton(LinearLayout ly) {
        // A null button is ignored.
        if(ly == null) return;

        for(int i=0;i<ly.getChildCount();i++) {
            // Only ImageView children are toggled, so the text label stays visible.
            if(ly.getChildAt(i) instanceof ImageView) {
                ly.getChildAt(i).setVisibility(GONE);
            }
        }
    }

    protected void SetOnButton(LinearLayout ly) {
        if(ly == null) return;

        for(int i=0;i<ly.getChildCount();i++) {
            if(ly.getChildAt(i) instanceof ImageView) {
                ly.getChildAt(i).setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Shrinks a button's compound drawables so that each fits within proportion of the button's
     * height (left and right) or width (top and bottom), keeping aspect ratio and centring within
     * the old bounds.
     */
    public static void scaleButtonDrawables(Button button, double proportion){
        Drawable[] drawables = button.getCompoundDrawables();
        for(int i=0; i<drawables.length; i++) {
            if(drawables[i] == null)
                continue;

            // get size and bounds of the image before it is drawn
            int imgWidth = drawables[i].getIntrinsicWidth();
            int imgHeight = drawables[i].getIntrinsicHeight();
            if (imgHeight <= 0 || imgWidth <= 0)
                continue;

            // calculate correct proportions
            float scaledSize;
            float imgSize;
            // getCompoundDrawables returns drawables in the order left, top, right, bottom, so
            // indices 0 and 2 are the side drawables.
            if(i == 0 || i == 2){ // left or right
                scaledSize = (float)(button.getHeight() * proportion);
                imgSize = imgHeight;
            } else { //top or bottom
                scaledSize = (float)(button.getWidth() * proportion);
                imgSize = imgWidth;
            }

            // For example, with a button height of 100, proportion 0.5 and an 80x80 left drawable,
            // scaledSize is 50 and ratio is 0.625, giving 50x50 bounds shifted 15 pixels right and
            // down.
            float ratio = scaledSize/imgSize;
            // Drawables are only ever shrunk; anything that already fits is left as it is.
            if(ratio >= 1)
                continue;
            Rect bounds= drawables[i].copyBounds();
            int newWidth = (int) (imgWidth * ratio);
            int newHeight = (int) (imgHeight * ratio);
            bounds.left = bounds.left + (int)((imgWidth - newWidth)*0.5);
            bounds.top = bounds.top + (int)((imgHeight - newHeight)*0.5);
            bounds.right = bounds.left + newWidth;
            bounds.bottom = bounds.top + newHeight;
            drawables[i].setBounds(bounds);
        }
    }

}
