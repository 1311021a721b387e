/*
 * Shows one kiosk product tile and loads its picture from a cache file or the database.
 * ConstructView styles the inflated children and shows a cached bitmap or cache file; otherwise
 * ItemImageTask waits for pre-draw so the view has a size. When cMain.UseThreadsForImages is set,
 * tasks go to a static queue that one pool thread drains, starting a loader per task under a
 * shared permit limit. Loaders read the file or the database blob and return results through a
 * Handler that sets the bitmap and frees the permit. Price, units and button presses go through
 * RequestInfoCallback and ButtonsCallback.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * ConstructView looks up each child (inner layout, buttons, price text, units image, name text,
 * product image) by id and uses it without a null check, so the layout must already contain them.
 */
public class cKioskProductosAdapterItem extends RelativeLayout {

    /**
     * Single consumer of the static queue: it takes the head task, waits for a permit, and starts
     * one loader thread per task, then exits once the queue is empty.
     */
    public static class ItemImageThreadPool extends Thread{

        /**
         * Bound to the looper of the thread that constructs the pool; AddItemImageTaskInfoNEW is
         * reached from a pre-draw listener, so on that path results are applied on the thread that
         * ran the listener.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                ItemImageTaskInfo msgobj = (ItemImageTaskInfo) msg.obj;

                try {
                    // Loaders only post what 0; the bitmap is stored on the simple item and shown
                    // in the view even when it is null.
                    if (msg.what == 0)
                        if (msgobj != null)
                        {
                            if (msgobj.simple != null)
                                msgobj.simple.setBITMAP(msgobj._bitmap);
                            if (msgobj.image != null)
                                msgobj.image.setImageBitmap(msgobj._bitmap);
                        }
                } catch (Exception e) {

                } finally {
                    // Each loader took one permit before starting, so the permit is returned here
                    // after the view update, and also when the update throws.
                    try {
                        BSEF.release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        public void run() {

            try {
                Looper.prepare();
                boolean success = true;

                while (success) {

                    ItemImageTaskInfo pti = null;
                    // The lock is held only while the head is removed, so new tasks can be
                    // appended while a loader is being started.
                    synchronized (itemsTaskInfo_NEW) {
                        if (itemsTaskInfo_NEW.size() > 0) {
                            pti = itemsTaskInfo_NEW.get(0);
                            // The head task is copied into a fresh object before it is removed,
                            // and the loader works on the copy.
                            ItemImageTaskInfo pti_new = new ItemImageTaskInfo();
                            pti_new.height = pti.height;
                            pti_new.width = pti.width;
                            pti_new._bitmap = pti._bitmap;
                            pti_new.codigo = pti.codigo;
                            pti_new.image = pti.image;
                            pti_new.simple = pti.simple;
                            itemsTaskInfo_NEW.remove(pti);
                            pti = pti_new;
                        }

                        // An empty queue ends the loop and the thread; the finally block then
                        // clears tPool.
                        if (pti == null) {
                            break;
                        }
                    }

                    try {
                        // At most a fixed number of loader threads run at once
                        BSEF.take();

                        // Loaders run at minimum priority, as the pool thread does.
                        ItemImageThreadPoolExecutor vte = new ItemImageThreadPoolExecutor(pti);
                        vte.setPriority(Thread.MIN_PRIORITY);
                        vte.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                            @Override
                            public void onFinished(ItemImageTaskInfo result) {

                                Message msg = new Message();
                                msg.obj = result;
                                msg.what = 0;
                                // Called on the loader thread; the message carries the result over
                                // to the handler's looper.
                                mHandler.sendMessage(msg);

                            }
                        });
                        vte.start();


                    } catch (InterruptedException e) {
                    }



                }
            } finally {
                // Clearing tPool lets AddItemImageTaskInfoNEW start a new pool thread when work
                // arrives after this one has ended.
                tPool = null;
            }
        }
    }

    /**
     * Loads the picture for one task on its own thread and reports it through OnThreadListener
     * from that same thread.
     */
    public static class ItemImageThreadPoolExecutor extends Thread{

        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo result);
        }

        private OnThreadListener onThreadListener = null;
        private ItemImageTaskInfo result = null;

        private ItemImageTaskInfo APTI;

        public void setOnThreadListener(OnThreadListener listener) {
            onThreadListener = listener;
        }

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo aPTI) {
            APTI = aPTI;
        }

        public void run()  {


            Bitmap _bitmap = null;

            try {

                _bitmap = null;

                // The KIOSK-prefixed cache file for the product code is tried first; a missing
                // path or missing file falls through to the database.
                String filePath = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, APTI.codigo, "KIOSK");
                if (pBasics.isNotNullAndEmpty(filePath)) {
                    File imgFile = new File(filePath);
                    if (imgFile.exists()) {
                        _bitmap = pImage.GetImageFromFile(filePath);
                    }
                }

                if (_bitmap == null) {
                    // Locking THEOBJECT lets only one loader query the database at a time, while
                    // file reads still run in parallel.
                    synchronized (THEOBJECT) {
                        gsGenericDataSource q = new gsGenericDataSource(null);
                        q.setConnectionId("main");
                        // Reads the stored image blob by product code, with any quote in the code
                        // doubled by sqlQuote.
                        q.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + sqlQuote(APTI.codigo) + "'");
                        try {
                            q.ActivateDataConnection();
                            advCursor cur = q.GetCursor().getCursor();
                            // No row, or a null blob, leaves the bitmap null.
                            if (cur.getCount() > 0) {
                                cur.moveToFirst();
                                if (cur.getBlob(cur.getColumnIndex("Imagen")) != null) {
                                    _bitmap = pImage.GetImagefromBytesNew(cur.getBlob(cur.getColumnIndex("Imagen")));
                                }
                            }
                        } finally {
                            q.CloseDataConnection();
                            q.Destroy();
                        }
                    }
                    // The database image is resized to the view size measured at pre-draw and
                    // written to the cache file, so the next load of this code takes the file
                    // path.
                    if (pBasics.isNotNullAndEmpty(filePath))
                        _bitmap = pImage.SetFileFromBitmapAndResizeNoTransparent(_bitmap, filePath, APTI.width, APTI.height, false);
                }
            }
            catch (Exception e) {
            }
            finally {
                // This runs even when loading threw, so the pool's permit is always released. A
                // failed load is reported with the bitmap it had, and does not leave the thread.
                ItemImageTaskInfo result = new ItemImageTaskInfo();
                result._bitmap = _bitmap;
                result.codigo = APTI.codigo;
                result.height = APTI.height;
                result.width = APTI.width;
                result.image = APTI.image;
                result.simple = APTI.simple;

                setProgress(result);
            }

        }

        /**
         * With no listener set, nothing is reported.
         */
        private void setProgress(ItemImageTaskInfo re) {
            if (onThreadListener != null) {
                onThreadListener.onFinished(re);
            }
        }

    };

    /**
     * Counting semaphore capped at bound permits: take blocks while all are held, and release
     * blocks while none are. With the bound of six used here, six loaders can hold permits and a
     * seventh take waits until the handler releases one.
     */
    public static class BoundedSemaphore {
        private int  signals = 0;
        private int  bound   = 0;
        public BoundedSemaphore(int upperBound) {
            this.bound = upperBound;
        }
        public synchronized void take() throws InterruptedException {
            while(this.signals == this.bound) this.wait();
            this.signals++;
            // notify wakes one waiter, which rechecks its loop condition before going on.
            this.notify();
        }
        public synchronized void release() throws InterruptedException {
            while(this.signals == 0) this.wait();
            this.signals--;
            this.notify();
        }
    }

    /**
     * Carries one request to a loader and its result back: the target views, the product code, and
     * the view size in pixels measured at pre-draw.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public Bitmap _bitmap = null;
        public String codigo = null;
        public ImageView image = null;
        public cKioskProductosAdapterItemSimple simple = null;
    }

    // Escapes single quotes for use inside an SQL string literal
    private static String sqlQuote(String value) {
        // For example, A'B becomes A''B; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    protected Context mContext;

    private byte[] imagen;
    private String nombre;
    private String codigo;
    private cKioskProductosAdapterItemSimple simple;

    /**
     * Null means no price is known, and setPrice then hides the price text.
     */
    private Float price = null;
    public cKioskProductosAdapterItemSimple getSimple() {
        return this.simple;
    }
    public void setSimple(cKioskProductosAdapterItemSimple simple) {
        this.simple = simple;
    }
    public String getCodigo() {
        return this.codigo;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public String getNombre() {
        return this.nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    public byte[] getImagen() {
        return this.imagen;
    }
    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    /**
     * The price is stored even before ConstructView has found the text view; it only shows once
     * TextPrice exists, formatted with psCommon.nFormat.
     */
    public void setPrice(Float price) {
        this.price = price;
        if (this.TextPrice != null)
        {
            if (this.price != null) {
                this.TextPrice.setVisibility(VISIBLE);
                this.TextPrice.setText(psCommon.nFormat.format(price));
            } else {
                this.TextPrice.setVisibility(GONE);
                this.TextPrice.setText("");
            }
        }
    }

    /**
     * Zero hides the unit badge and disables the minus button; any other value, negative included,
     * is shown.
     */
    private double units = 0d;
    public void setUnits(double units) {
        this.units = units;
        this.setVisualUnidades();
    }

    public RequestInfoCallback onRequestInfoCallback = null;
    public void setOnRequestInfoCallback(RequestInfoCallback cb) {
        this.onRequestInfoCallback = cb;
    }

    public interface RequestInfoCallback {
        Float requestPrice(cKioskProductosAdapterItem item);
        double requestUnits(cKioskProductosAdapterItem item);
    }

    /**
     * Price is refreshed first, then units; each step does nothing without a callback.
     */
    public void RequestRefreshInfo() {
        RequestRefreshPrice();
        RequestRefreshUnits();
    }

    public void RequestRefreshPrice() {
        if (this.onRequestInfoCallback != null)
        {
            this.setPrice(onRequestInfoCallback.requestPrice(this));
        }
    }

    public void RequestRefreshUnits() {
        if (this.onRequestInfoCallback != null)
        {
            this.setUnits(onRequestInfoCallback.requestUnits(this));
        }
    }


    public ButtonsCallback onButtonsCallback = null;
    public void setOnButtonsCallback(ButtonsCallback cb) {
        this.onButtonsCallback = cb;
    }
    public interface ButtonsCallback {
        void onPlusPress(cKioskProductosAdapterItem itemView);
        void onMinusPress(cKioskProductosAdapterItem itemView);
    }


    public cKioskProductosAdapterItem(Context context) {
        super(context);
        mContext = context;
    }

    public cKioskProductosAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private TextView TextPrice = null;
    private ImageView ImageUnits = null;
    private Button bPlus = null;
    private Button bMinus = null;
    /**
     * Shared by every tile, its six permits cap how many loader threads run at once across the
     * whole list.
     */
    private static BoundedSemaphore BSEF = new BoundedSemaphore(6);
    /**
     * Static work queue filled by AddItemImageTaskInfoNEW and drained by tPool; it stays null
     * until the first task is added.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * The running pool thread, or null when none is running.
     */
    public static ItemImageThreadPool tPool;
    /**
     * Lock that serialises the database queries made by loader threads.
     */
    private static Object THEOBJECT = new Object();
    int COLORTEXTO = Color.BLACK;

    /**
     * With loadvisual false, only the styling and the button listeners are applied; true also
     * fills in the name, picture, price and units.
     */
    public void ConstructView(boolean loadvisual) {

        setBackgroundResource( cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablefamiliakiosk_normal", ""));

        RelativeLayout im = (RelativeLayout)findViewById(R.id.productos_item_innerlayout);

        im.setBackgroundColor(Color.TRANSPARENT);

        bPlus = (Button)this.findViewById(R.id.productos_item_button_plus);
        bMinus = (Button)this.findViewById(R.id.productos_item_button_minus);

        TextPrice = (TextView)this.findViewById(R.id.productos_item_textprice);
        TextPrice.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_product_price_text", ""));

        ImageUnits = (ImageView)this.findViewById(R.id.productos_item_unidades);
        setVisualUnidades();

        bPlus.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_plus", ""));

        bMinus.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_minus", ""));

        bPlus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View View) {
                if (onButtonsCallback != null)
                    onButtonsCallback.onPlusPress(cKioskProductosAdapterItem.this);;
            }
        });

        bMinus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View View) {
                if (onButtonsCallback != null)
                    onButtonsCallback.onMinusPress(cKioskProductosAdapterItem.this);;
            }
        });

        final TextView im2 = (TextView)this.findViewById(R.id.productos_item_textmain);

        im2.setTextColor(0xd0000000);
        im2.setTypeface(psCommon.tf_Normal);
        // Portrait kiosks other than the plus-mini layout get larger text, 38 dp high buttons and
        // price, and a square 38 dp unit badge; landscape only enlarges the name.
        if (pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk()) {
                im2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                bPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                bMinus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                TextPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

                RelativeLayout.LayoutParams layoutgrid = (RelativeLayout.LayoutParams) bPlus.getLayoutParams();
                layoutgrid.height = pBasics.DPtoPixels(38);
                bPlus.setLayoutParams(layoutgrid);
                layoutgrid = (RelativeLayout.LayoutParams) bMinus.getLayoutParams();
                layoutgrid.height = pBasics.DPtoPixels(38);
                bMinus.setLayoutParams(layoutgrid);
                layoutgrid = (RelativeLayout.LayoutParams) TextPrice.getLayoutParams();
                layoutgrid.height = pBasics.DPtoPixels(38);
                TextPrice.setLayoutParams(layoutgrid);
                layoutgrid = (RelativeLayout.LayoutParams) ImageUnits.getLayoutParams();
                layoutgrid.width = pBasics.DPtoPixels(38);
                layoutgrid.height = pBasics.DPtoPixels(38);
                ImageUnits.setLayoutParams(layoutgrid);
            }
        } else {
            im2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        }


        if (loadvisual) {

            im2.setText(this.getNombre());

            ImageView image = (ImageView)this.findViewById(R.id.productos_item_image);

            try {

                // Order: a bitmap already cached on the simple item, then the KIOSK cache file,
                // then a deferred load; items without an image get none. A null simple item throws
                // here, and the picture is skipped.
                if (getSimple().getBITMAP() != null) {
                    image.setImageBitmap(getSimple().getBITMAP());
                } else {
                    if (getSimple().getHasImage()) {
                        String picFileName = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, this.codigo, "KIOSK");
                        if (pBasics.isNotNullAndEmpty(picFileName)) {
                            File imgFile = new File(picFileName);
                            if (imgFile.exists()) {
                                // The decoded bitmap is kept on the simple item, so a later bind
                                // of the same item reuses it.
                                this.getSimple().setBITMAP(pImage.GetImageFromFile(picFileName));
                                image.setImageBitmap(getSimple().getBITMAP());
                            } else {
                                ItemImageTask(image);
                            }
                        } else {
                            ItemImageTask(image);
                        }
                    }
                }

            } catch (Exception ex) {

            }

            // Runs even when the picture failed, so price and units are still shown.
            RequestRefreshInfo();
        }
    }

    /**
     * Draws the unit count, formatted with value_0dec, as a round text badge, and enables the
     * minus button only while units are nonzero. Before ConstructView, ImageUnits is null and
     * nothing happens.
     */
    private void setVisualUnidades() {

        if (ImageUnits != null) {

            if (this.units != 0d) {

                String units_txtrep = psCommon.value_0dec.format(units);
                ImageUnits.setVisibility(VISIBLE);
                TextDrawable TD_ColorRound = TextDrawable.builder()
                        .beginConfig()
                        .bold()
                        .endConfig()
                        .buildRound(units_txtrep, 0xffc62828);
                ImageUnits.setImageDrawable(TD_ColorRound);
                bMinus.setEnabled(true);

            } else {
                ImageUnits.setVisibility(GONE);
                bMinus.setEnabled(false);
            }

        }
    }

    /**
     * Defers loading to the first pre-draw, when the view has its measured width and height, which
     * the loaders use as the target size.
     */
    public void ItemImageTask(final ImageView image) {

        if (image != null)
        {
            final ViewTreeObserver vto = image.getViewTreeObserver();
            try
            {
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        try {

                            // The listener removes itself so it runs once; if the captured
                            // observer is no longer alive, the view's current observer is used.
                            if (vto.isAlive()) {
                                vto.removeOnPreDrawListener(this);
                            } else if (image != null) {
                                image.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            // Skipped when a bitmap has arrived in the meantime.
                            if (getSimple().getBITMAP() == null) {

                                if (cMain.UseThreadsForImages) {
                                    Log.d("ItemImageTask", "UseThreadsForImages is TRUE");
                                    ItemImageTaskInfo pti = new ItemImageTaskInfo();
                                    pti.width = image.getWidth();
                                    pti.height = image.getHeight();
                                    pti.image = image;
                                    pti._bitmap = null;
                                    pti.codigo = getCodigo();
                                    pti.simple = getSimple();
                                    AddItemImageTaskInfoNEW(pti);
                                } else {
                                    Log.d("ItemImageTask", "UseThreadsForImages is FALSE");
                                    // A previous search that found no image sets imageIsNull,
                                    // which stops repeat searches on this path; the queued path
                                    // does not check it.
                                    if (!getSimple().imageIsNull) {
                                        image.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The posted Runnable runs on the view's thread
                                                    // after the current pass and reads the size again at
                                                    // that point.
                                                    GenerateImageFromScratch(image.getWidth(), image.getHeight(), image);
                                                } catch (Exception ex) {

                                                }
                                            }
                                        });
                                    }

                                }

                            }
                        } catch (Exception ex) {
                            ;
                        }

                        // Returning true lets the current draw go ahead.
                        return true;
                    }
                });
            } catch (IllegalStateException ex) {

            }
        }

    }

    /**
     * Unlike the loader threads, this path builds the cache file name from the size and takes no
     * lock. A file hit is decoded; otherwise the database blob is resized and written to that
     * file. When nothing is found, imageIsNull is set and the view gets a null bitmap.
     */
    private void GenerateImageFromScratch(int width, int height, ImageView image) {

        Bitmap cBMP = null;

        String picFileName = pImageDir.getImage(pImageDir.ImageKind.Articulo, this.getCodigo(), width, height);
        if (pBasics.isNotNullAndEmpty(picFileName)) {
            File imgFile = new File(picFileName);
            if (imgFile.exists()) {
                cBMP = pImage.GetImageFromFile(picFileName);
            }
        }


        if (cBMP == null) {
            gsGenericDataSource q = new gsGenericDataSource(null);
            q.setConnectionId("main");
            q.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + sqlQuote(this.getCodigo()) + "'");
            try {
                q.ActivateDataConnection();
                advCursor cur = q.GetCursor().getCursor();
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    if (cur.getBlob(cur.getColumnIndex("Imagen")) != null) {
                        cBMP = pImage.GetImagefromBytesNew(cur.getBlob(cur.getColumnIndex("Imagen")));
                    }
                }
            }
            finally {
                q.CloseDataConnection();
                q.Destroy();
            }
            if (pBasics.isNotNullAndEmpty(picFileName))
                cBMP = pImage.SetFileFromBitmapAndResizeNoTransparent(cBMP, picFileName, width, height, false);
        }

        if (cBMP != null) {
            getSimple().setBITMAP(cBMP);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        } else {
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(cBMP);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        }
    }

    /**
     * Appends a task and, while holding the queue's lock, starts a new minimum-priority pool
     * thread when tPool is null.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo pti)
    {
        if (itemsTaskInfo_NEW == null)
            itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();

        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(pti);
            if (tPool == null) {
                tPool = new ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }

}
