/*
 * Renders one grid tile (name text, optional image, price tag and a selection look) as a
 * RelativeLayout whose child views come from its layout. ConstructView rebuilds the tile only when
 * forced or when mustberemade is set, and it reads the data that setSimple and the other setters
 * stored beforehand. Bitmaps are cached on the gsEditGridViewItemSimple object. When none is
 * cached, ItemImageTask waits for the next draw pass to learn the ImageView's size, then loads the
 * image on a low-priority thread or on the main thread. Coloured drawables and their matching text
 * colour are also cached on that simple object, through the shared COLORTEXTO field.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.util.ArrayList;

public class gsEditGridViewItem extends RelativeLayout {

    /**
     * Chooses between the two rebuild paths in ConstructView (articulo against everything else)
     * and picks which image folder kind is searched when loading.
     */
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.custom;
    /**
     * Only read on the non-article path, where true hides the name text so the tile shows the
     * image alone.
     */
    public boolean isFullImage = false;
    /**
     * When true, the non-article name is passed through cComponentsCommon.getMasterLanguageString
     * before display; article names are always shown as given.
     */
    public boolean mustbetranslated = false;
    /**
     * Dirty flag for ConstructView: a call without Force does nothing unless this is true, and
     * ConstructView clears it after applying the background and price tag.
     */
    public boolean mustberemade = false;
    private gsEditGridViewItemSimple simple;
    public boolean isKiosk = false;
    public boolean isFancy = false;
    /**
     * Only used on kiosk tiles to pick a text size band; lower values give larger text.
     */
    public float correctTextLevel = 0;
    /**
     * Null or exactly zero hides the price tag; any other value shows it. setSimple overwrites it
     * from the simple object.
     */
    public Float price = null;

    /**
     * Marks the tile for a rebuild only when the selection really changes, so repeatedly setting
     * the same value does not force a redraw.
     */
    public void setIsSelected(boolean isSelected) {
        if (this.isSelected != isSelected)
            mustberemade = true;
        this.isSelected = isSelected;
    }

    private boolean isSelected;


    private String codigo;
    private String nombre;
    private boolean hasimage;
    private boolean hascolor;
    private int color;
    private boolean imagesVisibility = true;
    protected Context mContext;

    public void setIsFancy(boolean fancy) {
        this.isFancy = fancy;
    }
    //region GET&SET
    public gsEditGridViewItemSimple getSimple() {
        return simple;
    }

    /**
     * Copies colour, colour flag and price from the simple object at this moment, so later changes
     * to those fields on the simple object are not seen until setSimple is called again; hasimage
     * is not copied.
     */
    public void setSimple(gsEditGridViewItemSimple simple) {
        this.simple = simple;
        this.hascolor = simple.hascolor;
        this.color = simple.color;

        this.price = simple.price;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public boolean getHasImage() {
        return hasimage;
    }

    public void setHasImage(boolean hasimage) {
        this.hasimage = hasimage;
    }

    public boolean getHasColor() {
        return hascolor;
    }

    public void setHasColor(boolean hascolor) {
        this.hascolor = hascolor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Text colour output shared by the drawable builders: each builder writes it, and the article
     * path of ConstructView applies it to the name text afterwards.
     */
    int COLORTEXTO = Color.BLACK;
    //endregion

    //region CTL
    public gsEditGridViewItem(Context context, AttributeSet attrs) {
        // Constructor used for XML inflation. ConstructView casts and uses the
        // gridview_item_textmain and gridview_item_image children without null checks, so the
        // inflated layout must contain both.
        super(context, attrs);
        this.mContext = context;
    }

    public void ConstructView(boolean Force) {

        // Force bypasses the dirty flag, for example on first bind. Otherwise the tile is rebuilt
        // only after setIsSelected changed the selection or a caller set mustberemade.
        if (Force || mustberemade) {

            int iftrue = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white", "");

            int iselected = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_selected", "");

            // Plain tiles show selection through the background resource. Fancy tiles keep their
            // colour drawable and show a separate overlay image instead.
            if (!isFancy) {
                if (!isSelected)

                    setBackgroundResource(iftrue);
                else
                    setBackgroundResource(iselected);

            } else {
                // Uses the cached colour drawable from the simple object when one exists, so
                // this.color only matters the first time the drawable is built.
                setBackgroundDrawable(CreateColorDrawable(this.color, false));
                if (isSelected) {
                    showSelectedWidget();

                } else {
                    hideSelectedWidget();
                }
            }

            // Example: a price of 2.5 shows the tag formatted with psCommon.nFormat, while a price
            // of null or 0.0 hides it.
            if (price != null) {
                if (price != 0)
                    showPriceTag();
                else
                    hidePriceTag();
            } else
                hidePriceTag();

            // Cleared here, before the content is rebuilt, so the next call without Force is a
            // no-op until the selection changes again.
            mustberemade = false;

            //region IFNOTARTICLE

            if (this.itemKind != pEnum.enumItemKind.articulo) {

                // Full-image tiles hide the name text; the image section below still runs and
                // shows or hides the image.
                if (isFullImage) {
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setVisibility(GONE);

                    if (psCommon.tf_Bold != null) {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
                    }

                } else {

                    if (psCommon.tf_Bold != null) {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
                    }

                    //region FOR BUTTON
                    if (!this.mustbetranslated)
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setText(getNombre());
                    else
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(getNombre()));
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setSingleLine(true);
                    //endregion
                }

                //region IMAGE
                if (getSimple() != null) {
                    // With image data, the image is made visible and the text is shrunk to wrap
                    // its content at the bottom, 2 px below its neighbour, leaving the rest of the
                    // tile to the image.
                    if (getSimple().getImagen() != null) {
                        ImageView im;

                        im = ((ImageView) this.findViewById(R.id.gridview_item_image));

                        if (im != null && !pBasics.isPlus8Inch()) {
                            // fix the aspect ratio to the real dimensions.
                            im.setAdjustViewBounds(true);
                        }

                        if (((ImageView) this.findViewById(R.id.gridview_item_image)).getVisibility() != View.VISIBLE)
                            ((ImageView) this.findViewById(R.id.gridview_item_image)).setVisibility(View.VISIBLE);

                        // The layout params are replaced only when the height differs, so repeated
                        // rebuilds do not request a new layout each time.
                        if (((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != LayoutParams.WRAP_CONTENT) {

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            params.topMargin = 2;
                            params.addRule(
                                    RelativeLayout.ALIGN_PARENT_BOTTOM);

                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLayoutParams(params);

                        }


                        // Cached-bitmap rule: no bitmap means load one; a recycled bitmap cannot
                        // be drawn, so it is dropped and reloaded; otherwise the cached one is
                        // shown directly.
                        if (getSimple().getBITMAP() == null) {
                            ItemImageTask(im);
                        } else if (getSimple().getBITMAP().isRecycled()) {
                            getSimple().setBITMAP(null);

                            ItemImageTask(im);
                        } else {
                            im.setImageBitmap(getSimple().getBITMAP());
                        }
                    } else {

                        ((ImageView) this.findViewById(R.id.gridview_item_image)).setImageDrawable(null);

                        // With no image data, the image view is cleared and hidden, and the text
                        // takes MATCH_PARENT height so the name fills the whole tile.
                        if (((ImageView) this.findViewById(R.id.gridview_item_image)).getVisibility() != View.GONE)
                            ((ImageView) this.findViewById(R.id.gridview_item_image)).setVisibility(View.GONE);

                        if (((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != LayoutParams.MATCH_PARENT) {

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            params.topMargin = 2;
                            params.addRule(
                                    RelativeLayout.ALIGN_PARENT_BOTTOM);

                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLayoutParams(params);

                        }
                    }
                } else {

                    ((ImageView) this.findViewById(R.id.gridview_item_image)).setImageDrawable(null);

                    // Same handling as above when no simple object was set at all.
                    if (((ImageView) this.findViewById(R.id.gridview_item_image)).getVisibility() != View.GONE)
                        ((ImageView) this.findViewById(R.id.gridview_item_image)).setVisibility(View.GONE);

                    if (((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != LayoutParams.MATCH_PARENT) {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        params.topMargin = 2;
                        params.addRule(
                                RelativeLayout.ALIGN_PARENT_BOTTOM);

                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLayoutParams(params);

                    }
                }
                //endregion

                //region setHorizontallyScrolling
                ((TextView) this.findViewById(R.id.gridview_item_textmain)).setHorizontallyScrolling(false);

                //endregion

            }
            //endregion
            else {


                //region FOR SPOT ARTICLES
                if (!isFancy) {
                    // Article tiles dereference getSimple() throughout this branch without a null
                    // check, so setSimple must have been called before ConstructView for articulo
                    // items. Selection overrides any colour with the selected resource and black
                    // text.
                    if (isSelected) {
                        setBackgroundResource(iselected);

                        COLORTEXTO = Color.BLACK;
                    } else if (!(itemKind == pEnum.enumItemKind.articulo && !getSimple().getHasColor())) {
                        // Inside this branch itemKind is always articulo, so this case is reached
                        // only when the article has a colour. The builder also sets COLORTEXTO to
                        // suit that colour.
                        setBackgroundDrawable(CreateProductDrawableArticulo(getSimple().getColor()));
                    } else {
                        setBackgroundResource(iftrue);
                        COLORTEXTO = Color.BLACK;
                    }
                } else {

                    // Fancy articles use the same colour rule but signal selection with the
                    // overlay, so the colour stays visible while selected.
                    if (!(itemKind == pEnum.enumItemKind.articulo && !getSimple().getHasColor())) {
                        setBackgroundDrawable(CreateProductDrawableArticulo(getSimple().getColor()));
                    } else {
                        setBackgroundResource(iftrue);
                        COLORTEXTO = Color.BLACK;
                    }

                    if (isSelected) {
                        showSelectedWidget();

                    } else {
                        hideSelectedWidget();
                    }

                }


                ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextColor(COLORTEXTO);

                ((TextView) this.findViewById(R.id.gridview_item_textmain)).setText(getNombre());

                ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);

                // The image is shown only for articles that have image bytes and no colour;
                // coloured articles are text-only.
                if (
                        getSimple().getImagen() != null &&
                                !getSimple().getHasColor()) {

                    ((ImageView) this.findViewById(R.id.gridview_item_image)).setVisibility(View.VISIBLE);


                    // The existing params object is edited in place, which is only possible when
                    // it is the RelativeLayout type.
                    if ((((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams()) instanceof RelativeLayout.LayoutParams) {

                        RelativeLayout.LayoutParams layparams = (RelativeLayout.LayoutParams) ((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams();
                        layparams.height = LayoutParams.WRAP_CONTENT;

                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLayoutParams(layparams);
                    }

                    // A text size of 0 on the simple object means none was set, so the image
                    // layout falls back to 15 sp, two lines.
                    if (getSimple().getTextSize() != 0) {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, getSimple().getTextSize());
                    } else {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLines(2);
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setMaxLines(2);


                    ImageView im;

                    im = ((ImageView) this.findViewById(R.id.gridview_item_image));
                    // Any exception while starting or applying the image load is swallowed,
                    // leaving the image view as it was.
                    try {
                        if (getSimple().getBITMAP() == null)
                            ItemImageTask(im);
                        else {

                            if (getSimple().getBITMAP().isRecycled()) {
                                getSimple().setBITMAP(null);
                                ItemImageTask(im);
                            } else {


                                ((ImageView) this.findViewById(R.id.gridview_item_image)).setImageBitmap(getSimple().getBITMAP());
                            }


                        }
                    } catch (Exception ex) {
                    }

                } else {
                    ((ImageView) this.findViewById(R.id.gridview_item_image)).setVisibility(View.GONE);

                    // Text-only article: the text fills the tile height.
                    if ((((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams()) instanceof RelativeLayout.LayoutParams) {

                        RelativeLayout.LayoutParams layparams =
                                (RelativeLayout.LayoutParams)
                                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).getLayoutParams();
                        layparams.height = LayoutParams.MATCH_PARENT;

                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLayoutParams(layparams);
                    }

                    // Without an image there is room for larger text: the default is 19 sp over
                    // five lines.
                    if (getSimple().getTextSize() != 0) {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, getSimple().getTextSize());
                    } else {
                        ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    }
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setLines(5);
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setMaxLines(5);
                }
                //endregion

            }

            // Kiosk sizing runs last, so it overrides the text sizes set above, and only on
            // mini-kiosk devices.
            if (isKiosk) {


                if (pBasics.isPlusMiniKiosk()) {

                    // Bands by correctTextLevel: below 2 gives 30 sp, below 3 gives 24 sp, below 4
                    // gives 18 sp, and anything else gives 14 sp. For example, 2.5 yields 24 sp.
                    if ((TextView) findViewById(R.id.gridview_item_textmain) != null) {
                        if (correctTextLevel < 2)
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        else if (correctTextLevel < 3)
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        else if (correctTextLevel < 4)
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        else
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    } else {
                        if (correctTextLevel < 2)
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        else if (correctTextLevel < 3)
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        else if (correctTextLevel < 4)
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        else
                            ((TextView) this.findViewById(R.id.gridview_item_textmain)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    }

                }

                // Non-article kiosk tiles are capped at three lines; articles keep the line counts
                // set on their path.
                if (itemKind != pEnum.enumItemKind.articulo)
                    ((TextView) this.findViewById(R.id.gridview_item_textmain)).setMaxLines(3);


            }


        }

    }


    /**
     * Toggles the overlay that marks selection on fancy tiles; plain tiles show selection through
     * their background instead.
     */
    private void showSelectedWidget() {
        ((ImageView) findViewById(R.id.gridview_item_selected)).setVisibility(View.VISIBLE);
    }

    private void hideSelectedWidget() {
        ((ImageView) findViewById(R.id.gridview_item_selected)).setVisibility(View.GONE);
    }

    /**
     * Only called from ConstructView when price is non-null and non-zero. Does nothing when the
     * inflated layout has no price view.
     */
    private void showPriceTag() {
        TextView t = (TextView) this.findViewById(R.id.gridview_item_price);
        if (t != null) {
            t.setVisibility(View.VISIBLE);
            t.setBackground(getResources().getDrawable(
                    cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablepricesinpack", "")));
            t.setText(psCommon.nFormat.format(price));
        }
    }

    /**
     * Safe to call on layouts without a price view.
     */
    private void hidePriceTag() {
        TextView t = (TextView) this.findViewById(R.id.gridview_item_price);
        if (t != null)
            t.setVisibility(View.GONE);
    }


    //region ESPACIO

    public LayerDrawable CreateProductDrawable(int color) {

        // Builds a single rounded rectangle with a 5 px radius and a 2 px grey border. As a side
        // effect it sets COLORTEXTO from the colour's brightness.
        Drawable[] layers = new Drawable[1];
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(color);

        shape.setCornerRadius(5);

        shape.setStroke(2, 0xFF5E6B83);

        float[] hsv = new float[3];
        // The HSV value is the largest RGB channel divided by 255. For example, 0xFF204060 gives
        // 0x60/255 ≈ 0.38 and white text, while 0xFFFFCC00 gives 1.0 and black text.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

        // Dark backgrounds get white text
        if (hsv[2] < 0.6f) {
            COLORTEXTO = Color.WHITE;
        } else {
            COLORTEXTO = Color.BLACK;
        }


        layers[0] = shape;
        return new LayerDrawable(layers);
    }

    public StateListDrawable CreateProductDrawableArticulo(int color) {

        // Once a drawable is cached on the simple object, the color argument is ignored and the
        // cached text colour is restored. CreateColorDrawable shares the same cache fields, so
        // whichever builder runs first decides the drawable for that simple object.
        if (getSimple() != null && getSimple().COLORDRAWABLE != null) {
            COLORTEXTO = getSimple().COLORTEXTO;
            return getSimple().COLORDRAWABLE;
        }

        Drawable[] layers = new Drawable[1];
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(color);

        // The corner radius is 6 dp converted to pixels; the border is 1 px light grey.
        shape.setCornerRadius(pUnits.dpToPx(6));

        shape.setStroke(1, 0xFFE0E0E0);

        // Text colour is picked from the spot colour, so it matches this background and is cached
        // with it.
        COLORTEXTO = pColors.GetTextColorForSpot(color);


        layers[0] = shape;
        LayerDrawable lyd = new LayerDrawable(layers);
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so the pressed entry must be added before it.
        StateListDrawable stateListDrawable = new StateListDrawable();
        
        stateListDrawable.addState(
                new int[]{ android.R.attr.state_pressed },
                CreatePressDrawable(color));

        stateListDrawable.addState(new int[] {}, lyd);



        // Stores both values so later rebuilds of any tile that shares this simple object skip
        // drawable creation.
        if (getSimple() != null) {
            getSimple().COLORTEXTO = COLORTEXTO;
            getSimple().COLORDRAWABLE = stateListDrawable;
        }

        return stateListDrawable;
    }

    /**
     * Defers loading until the next pre-draw pass, when the ImageView has its laid-out width and
     * height; those become the target size of the image. A null view does nothing.
     */
    public void ItemImageTask(final ImageView iView) {
        if (iView == null)
            return;
        {
            Log.d("ItemImageTask", "PRE ARMED");
            ViewTreeObserver vto = iView.getViewTreeObserver();

            // One-shot listener: it unregisters itself on its first call, so each ItemImageTask
            // call triggers at most one load. If the captured observer is no longer alive, it
            // removes itself from the view's current observer instead.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    // Remove listener.
                    if (vto.isAlive())
                        vto.removeOnPreDrawListener(this);
                    else if (iView != null)
                        iView.getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                    Log.d("ItemImageTask", "PRE CALLED");

                    // If the image exist don't get into.
                    if (getSimple().getBITMAP() == null) {


                        // cComponentsCommon.UseThreadsForImages chooses between one background
                        // thread per image and decoding on the main thread. The main-thread path
                        // is skipped when imageIsNull records that an earlier load produced
                        // nothing.
                        if (cComponentsCommon.UseThreadsForImages) {
                            // Snapshot of everything the worker needs, so it does not touch this
                            // view's fields; _bitmap starts null and is filled by the worker's
                            // result.
                            ItemImageTaskInfo currentItemImageTaskGenerator = new ItemImageTaskInfo();
                            currentItemImageTaskGenerator.width = iView.getWidth();
                            currentItemImageTaskGenerator.height = iView.getHeight();
                            currentItemImageTaskGenerator.image = iView;
                            currentItemImageTaskGenerator._bitmap = null;
                            currentItemImageTaskGenerator.codigo = getCodigo();
                            currentItemImageTaskGenerator.itemKind = itemKind;
                            currentItemImageTaskGenerator.simple = getSimple();
                            AddItemImageTaskInfoNEW(currentItemImageTaskGenerator);
                        } else if (!getSimple().imageIsNull) {
                            // Posting defers the decode until after the current draw. A failure
                            // marks imageIsNull and clears the image, so later draw passes do not
                            // retry it.
                            iView.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        GenerateImageFromScratch(iView.getWidth(), iView.getHeight(), iView);
                                    } catch (Exception e) {
                                        getSimple().imageIsNull = true;
                                        iView.setImageBitmap(null);

                                    }
                                }
                            });
                        }
                    }
                    // Returning true lets the current draw proceed; the image appears when the
                    // load finishes.
                    return true;
                }
            });
        }
    }
    //region ItemImageTask

    //region ItemImageThreadPool
    public static class ItemImageTaskInfo {
        /**
         * One load request going into a worker and its result coming back. width and height are
         * the ImageView's size in pixels at pre-draw time, and image and simple receive the loaded
         * bitmap.
         */
        public int width = 0;
        public int height = 0;
        public ImageView image;
        public String codigo;
        public pEnum.enumItemKind itemKind = pEnum.enumItemKind.custom;
        public gsEditGridViewItemSimple simple;
        public Bitmap _bitmap;
        public byte[] TTT;
    }

    /**
     * Loads a single image off the main thread and hands the result to mHandler, which writes it
     * to the simple cache and the ImageView. AddItemImageTaskInfoNEW starts one per request.
     */
    public static class ItemImageThreadPool extends Thread {
        private ItemImageTaskInfo APTI;

        public ItemImageThreadPool(ItemImageTaskInfo APTI) {
            this.APTI = APTI;
        }

        /**
         * Set by setProgress just before message 0 is sent, and read by the handler when that
         * message arrives.
         */
        private ItemImageTaskInfo result = null;
        /**
         * The no-argument Handler binds to the looper of the thread that constructs this object.
         * Instances are created from onPreDraw on the main thread, so handleMessage runs there and
         * may touch views.
         */
        final private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 0) {
                        if (result != null && result != null) {


                            if (result.simple != null) {
                                result.simple.setBITMAP(result._bitmap);
                            }

                            if (result.image != null) {
                                result.image.setImageBitmap(result._bitmap);

                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        @Override
        public void run() {
            Bitmap _bitmap = null;
            String fn = null;

            // Lookup order: first the file path that pImageDir.getImage gives for this kind, code
            // and size, loaded only if the file exists; kinds other than articulo and familia skip
            // the file step. For example, an articulo of 200×150 asks for an Articulo path at 200
            // and 150.
            switch (APTI.itemKind) {
                case articulo:

                    fn = pImageDir.getImage(pImageDir.ImageKind.Articulo, APTI.codigo, APTI.width, APTI.height);

                    if (pBasics.isNotNullAndEmpty(fn) && new File(fn).exists())
                        _bitmap = pImage.GetImageFromFile(fn);
                    break;
                case familia:
                    fn = pImageDir.getImage(pImageDir.ImageKind.Familia, APTI.codigo, APTI.width, APTI.height);
                    if (pBasics.isNotNullAndEmpty(fn) && new File(fn).exists())
                        _bitmap = pImage.GetImageFromFile(fn);
                    break;
                default:
                    break;
            }

            // Fallback: decode the image bytes held by the simple object. When a path was
            // produced, the decoded bitmap is passed to SetFileFromBitmapAndResize with the target
            // size, and its return value is kept.
            if (_bitmap == null && APTI.simple != null && APTI.simple.getImagen() != null) {
                _bitmap = pImage.GetImagefromBytesNew(APTI.simple.getImagen());

                if (pBasics.isNotNullAndEmpty(fn))
                    _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, fn, APTI.width, APTI.height);
            }


            // The result is a new object; the handler reads only simple, image and _bitmap from
            // it, so itemKind is left at its default.
            ItemImageTaskInfo result = new ItemImageTaskInfo();
            result._bitmap = _bitmap;
            result.codigo = APTI.codigo;
            result.height = APTI.height;
            result.width = APTI.width;
            result.image = APTI.image;
            result.simple = APTI.simple;
            setProgress(result);

        }

        private void setProgress(ItemImageTaskInfo result) {
            this.result = result;
            mHandler.sendEmptyMessage(0);

        }

    }
    //endregion

    public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>, ItemImageTaskInfo, Void> {
        /**
         * Single AsyncTask that drains the static itemsTaskInfo list. It is started by
         * AddItemImageTaskInfo only when IITP is null, and onPostExecute resets IITP so the next
         * add starts a new one.
         */
        @Override
        protected Void doInBackground(ArrayList<ItemImageTaskInfo>... params) {
            // Always works on the head of the list. Items appended while the loop runs land in the
            // same list and are processed by this same run, and the loop ends once the list is
            // empty.
            while (params[0].size() > 0) {
                Bitmap _bitmap = null;
                String fn = null;
                ItemImageTaskInfo result = null;

                switch (params[0].get(0).itemKind) {
                    case articulo:

                        fn = pImageDir.getImage(pImageDir.ImageKind.Articulo, params[0].get(0).codigo, params[0].get(0).width, params[0].get(0).height);

                        if (pBasics.isNotNullAndEmpty(fn) && new File(fn).exists())
                            _bitmap = pImage.GetImageFromFile(fn);

                        break;
                    case familia:

                        fn = pImageDir.getImage(pImageDir.ImageKind.Familia, params[0].get(0).codigo, params[0].get(0).width, params[0].get(0).height);

                        if (pBasics.isNotNullAndEmpty(fn) && new File(fn).exists())
                            _bitmap = pImage.GetImageFromFile(fn);

                        break;
                    default:
                        break;
                }

                if (_bitmap == null && params[0].get(0).simple != null && params[0].get(0).simple.getImagen() != null) {
                    _bitmap = pImage.GetImagefromBytesNew(params[0].get(0).simple.getImagen());

                    if (pBasics.isNotNullAndEmpty(fn))
                        _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, fn, params[0].get(0).width, params[0].get(0).height);
                }


                result = new ItemImageTaskInfo();
                result._bitmap = _bitmap;
                result.codigo = params[0].get(0).codigo;
                result.height = params[0].get(0).height;
                result.width = params[0].get(0).width;
                result.image = params[0].get(0).image;
                result.simple = params[0].get(0).simple;
                // publishProgress hands the result to onProgressUpdate on the main thread, where
                // the bitmap is applied.
                this.publishProgress(result);

                // The head is removed only after its result is published, so it stays in the list
                // while it is being loaded.
                RemoveItemImageTaskInfo(params[0].get(0));
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(ItemImageTaskInfo... values) {
            super.onProgressUpdate(values);
            if (values != null) {
                if (values[0].simple != null) {
                    values[0].simple.setBITMAP(values[0]._bitmap);

                }

                if (values[0].image != null) {
                    values[0].image.setImageBitmap(values[0]._bitmap);
                }
            }
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Allows AddItemImageTaskInfo to start a fresh pool for requests added after this one
            // finished.
            IITP = null;
        }
    }

    /**
     * Non-null while a pool task is running; AddItemImageTaskInfo uses it to avoid starting a
     * second pool.
     */
    public static ItemImageTaskPool IITP;

    /**
     * Same file-then-bytes lookup as the workers, run on the calling thread with this tile's code
     * and kind. The outcome is recorded on the simple object, which must be set.
     */
    private void GenerateImageFromScratch(int width, int height, ImageView image) {

        Log.d("GenerateImageFromScratch", "CALLED");
        Bitmap _bitmap = null;
        String fn = null;

        switch (itemKind) {
            case articulo:

                fn = pImageDir.getImage(pImageDir.ImageKind.Articulo, getCodigo(), width, height);

                if (pBasics.isNotNullAndEmpty(fn) && new File(fn).exists())
                    _bitmap = pImage.GetImageFromFile(fn);

                break;
            case familia:


                fn = pImageDir.getImage(pImageDir.ImageKind.Familia, getCodigo(), width, height);

                if (pBasics.isNotNullAndEmpty(fn) && new File(fn).exists())
                    _bitmap = pImage.GetImageFromFile(fn);

                break;
            default:
                break;
        }
        if (_bitmap == null && getSimple() != null && getSimple().getImagen() != null) {
            _bitmap = pImage.GetImagefromBytesNew(getSimple().getImagen());

            if (pBasics.isNotNullAndEmpty(fn))
                _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, fn, width, height);
        }

        // A loaded bitmap clears imageIsNull; a null result sets it, which stops ItemImageTask's
        // main-thread path from retrying. In both cases the cache and view receive the same value,
        // so a null clears the shown image.
        if (_bitmap != null) {

            getSimple().imageIsNull = false;
            getSimple().setBITMAP(_bitmap);
            if (image != null) {
                image.setImageBitmap(getSimple().getBITMAP());
            }

        } else {

            getSimple().imageIsNull = true;
            getSimple().setBITMAP(_bitmap);
            if (image != null) {
                image.setImageBitmap(getSimple().getBITMAP());
            }

        }

    }



//--------------------------------------------------------------

    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo;

    /**
     * Lazily creates the shared list, appends the request and starts a pool only when none is
     * running; otherwise the running pool picks the request up.
     */
    public static void AddItemImageTaskInfo(ItemImageTaskInfo info) {

        if (itemsTaskInfo == null)
            itemsTaskInfo = new ArrayList<>();
        itemsTaskInfo.add(info);

        if (IITP == null) {
            IITP = new ItemImageTaskPool();
            IITP.execute(itemsTaskInfo);
        }
    }

    /**
     * Starts a dedicated thread at the lowest priority, so image decoding yields to other threads.
     * There is no queue or limit: each call makes a new thread.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo info) {

        ItemImageThreadPool aCTI = new ItemImageThreadPool(info);

        aCTI.setPriority(aCTI.MIN_PRIORITY);

        aCTI.start();


    }

    /**
     * Removal uses identity, since ItemImageTaskInfo does not override equals. A null list is
     * ignored.
     */
    public static void RemoveItemImageTaskInfo(ItemImageTaskInfo info) {
        if (itemsTaskInfo != null)
            itemsTaskInfo.remove(info);
    }
    //endregion

    public StateListDrawable CreateColorDrawable(int color, boolean selectedExtra) {

        // Shares the cache with CreateProductDrawableArticulo. A cached drawable is returned even
        // when selectedExtra is true, so the darker fill only appears when nothing is cached yet.
        if (getSimple() != null && getSimple().COLORDRAWABLE != null) {
            COLORTEXTO = getSimple().COLORTEXTO;
            return getSimple().COLORDRAWABLE;
        }

        Drawable[] layers = new Drawable[1];
        GradientDrawable shape = new GradientDrawable();

        // selectedExtra darkens the fill one step, while the border stays at one step darker in
        // both cases.
        if (!selectedExtra)
            shape.setColor(color);
        else
            shape.setColor(pBasics.GetDarkerColor(color));

        shape.setCornerRadius(pUnits.dpToPx(6));

        shape.setStroke(1, pBasics.GetDarkerColor(color));

        // Text colour follows the base colour even when the fill is darkened.
        COLORTEXTO = pColors.GetTextColorForSpot(color);


        layers[0] = shape;
        LayerDrawable lyd = new LayerDrawable(layers);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                new int[]{android.R.attr.state_pressed},
                CreatePressDrawable(color));

        stateListDrawable.addState(new int[]{}, lyd);


        // Only the normal variant is cached, so a selected-extra drawable never replaces the
        // shared normal one.
        if (!selectedExtra)
            if (getSimple() != null) {
                getSimple().COLORTEXTO = COLORTEXTO;
                getSimple().COLORDRAWABLE = stateListDrawable;
            }

        return stateListDrawable;

    }

    public LayerDrawable CreatePressDrawable(int color) {

        // Pressed-state look: the fill is one step darker and the border two steps darker than the
        // base colour, with the same 6 dp radius so the shape does not change on press.
        Drawable[] layers = new Drawable[1];
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(pBasics.GetDarkerColor(color));

        shape.setCornerRadius(pUnits.dpToPx(6));

        shape.setStroke(1, pBasics.GetDarkerColor(pBasics.GetDarkerColor(color)));

        layers[0] = shape;
        return new LayerDrawable(layers);
    }
//endregion

}
