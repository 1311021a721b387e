/*
 * A LinearLayout that draws one family button: a background chosen by selection state, the family
 * name, and an optional icon. ConstructView takes the icon from the bitmap cached on the
 * cDocumentoFamiliasAdapterItemSimple item or from a prefixed image file. Otherwise it defers
 * loading through ItemImageTask, which waits for the first pre-draw so the view size is known. It
 * then either loads on the calling thread (sized file, then the tm_Familias Imagen blob) or queues
 * a task in a static list. A static dispatcher thread drains that list and starts one worker
 * thread per task, with at most 6 outstanding, counted by BoundedSemaphore. Workers post results
 * to a Handler, which caches the bitmap on the item, paints the ImageView only if its tag still
 * refers to that item, and frees a permit. Worker database queries are serialised on a shared
 * static lock.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.util.ArrayList;

public class cDocumentoFamiliasAdapterItem extends LinearLayout {

    private String codigo;
    private String nombre;
    private byte[] imagen;
    private boolean hasimage;
    private boolean hascolor;
    private int color;
    private boolean noImage = false;
    /**
     * Set by the adapter before ConstructView to choose the normal or selected background.
     */
    public boolean isSe;
    /**
     * Text color applied by ConstructView. CreateFamiliaDrawable changes it according to
     * background brightness, and setUnpressed resets it to black for families without a color.
     */
    int COLORTEXTO = Color.BLACK;
    protected Context mContext;
    private cDocumentoFamiliasAdapterItemSimple simple;
    /**
     * Caps outstanding image worker threads at 6. A permit is taken by the dispatcher before
     * starting a worker and released by the Handler after delivery.
     */
    private static BoundedSemaphore BSEF = new BoundedSemaphore(6);
    /**
     * Pending image loads shared by all item views. It is created lazily and locked by
     * AddItemImageTaskInfoNEW and the dispatcher.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    public static ItemImageThreadPool tPool;
    /**
     * Lock that lets only one worker at a time open the database connection and read the Imagen
     * blob.
     */
    private static Object THEOBJECT = new Object();

    public boolean isNoImage() {
        return noImage;
    }

    public void setNoImage(boolean noImage) {
        this.noImage = noImage;
    }

    public cDocumentoFamiliasAdapterItemSimple getSimple() {
        return simple;
    }

    public void setSimple(cDocumentoFamiliasAdapterItemSimple simple) {
        this.simple = simple;
    }

    public cDocumentoFamiliasAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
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

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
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
     * Applies the selected border drawable whatever hascolor is, and forces the text to black.
     */
    public void setPressed() {
        if (!getSimple().getHasColor()) {
            setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        } else {
            setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        }
        ((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(Color.BLACK);
    }

    /**
     * COLORTEXTO is reset only for families without a color, so a color-derived text color is kept
     * for colored families.
     */
    public void setUnpressed() {
        if (!getSimple().getHasColor()) {
            setBackgroundResource(R.drawable.gridview_closedborder_3);
            COLORTEXTO = Color.BLACK;
        } else {
            setBackgroundResource(R.drawable.gridview_closedborder_3);
        }
        ((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(COLORTEXTO);
    }

    private boolean CanShowImages() {
        return cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "ShowFamilyIconOnSalesScreen", "");
    }

    // Escapes single quotes so the value can be embedded in a SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote so the code can sit inside a quoted SQL literal, for example
        // D'OR becomes D''OR.
        return value == null ? null : value.replace("'", "''");
    }

    protected void ConstructView(boolean bFillContent) {

        if (!isSe)
            setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btndoc_familia", ""));
        else
            setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "btndoc_familia_selected", ""));

        ((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(COLORTEXTO);
        ((TextView) findViewById(R.id.familias_item_textmain)).setTypeface(psCommon.tf_Normal);

        // With false the name, gravity and image keep whatever the recycled view showed last.
        if (!bFillContent)
            return;

        ((TextView) findViewById(R.id.familias_item_textmain)).setText(getNombre());
        ((TextView) findViewById(R.id.familias_item_textmain)).setSingleLine(false);

        ImageView image = (ImageView) findViewById(R.id.familias_item_image);
        // A background load paints the view only while it still shows the family it was made for.
        image.setTag(getSimple());

        // The icon appears only for families that have an image, no color, and the setting
        // enabled. Every other case hides the image.
        if (getSimple().hasimage && !getSimple().hascolor && CanShowImages()) {
            image.setVisibility(View.VISIBLE);
            // On full-size screens the text is left-aligned beside the icon instead of centered.
            if (pBasics.IsFullSize())
                ((TextView) findViewById(R.id.familias_item_textmain)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            else
                ((TextView) findViewById(R.id.familias_item_textmain)).setGravity(Gravity.CENTER);

            try {
                // The code "*****" always gets the bundled star drawable and never triggers a
                // lookup.
                if (!pBasics.isEquals(getCodigo(), "*****")) {
                    // A bitmap already cached on the item is reused, so scrolling back does no
                    // disk or database work.
                    if (getSimple().getBITMAP() != null) {

                        image.setImageBitmap(getSimple().getBITMAP());

                    } else if (getSimple().getHasImage()) {
                        // Looks for an Articulo-kind file with the SALESFAM prefix. If it exists
                        // it is decoded and cached; a missing file or empty path defers to
                        // ItemImageTask.
                        String Path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, codigo, "SALESFAM");

                        if (pBasics.isNotNullAndEmpty(Path)) {
                            File f = new File(Path);
                            if (!f.exists()) {
                                ItemImageTask(image);
                            } else {
                                Bitmap bmp = pImage.GetImageFromFile(Path);
                                getSimple().setBITMAP(bmp);
                                image.setImageBitmap(getSimple().getBITMAP());
                            }
                        } else {
                            ItemImageTask(image);
                        }
                    }
                } else {
                    image.setImageDrawable(cCommon.getDrawable(R.drawable.star));
                }
            } catch (Exception e) {
            }
        } else {
            image.setVisibility(View.GONE);

            // sin imagen el texto se centra
            ((TextView) findViewById(R.id.familias_item_textmain)).setGravity(Gravity.CENTER);
        }

    }

    /**
     * Builds a one-layer rounded rectangle (radius 4, stroke width 0) filled with the given color.
     * The parameter shadows the Color class, hence the fully qualified calls. As a side effect it
     * picks the text color from the HSV value: navy 0xFF000080 has value 128/255 ≈ 0.50, below
     * 0.6, so the text turns white; yellow 0xFFFFFF00 has value 1, so it stays black.
     */
    public LayerDrawable CreateFamiliaDrawable(int Color) {
        // Capa de Fondo
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color);
        gd.setCornerRadius(4);
        gd.setStroke(0, 0xFF5E6B83);

        // Puliendo color

        float[] hsv = new float[3];
        android.graphics.Color.RGBToHSV(android.graphics.Color.red(Color), android.graphics.Color.green(Color), android.graphics.Color.blue(Color), hsv);

        if (hsv[2] < 0.6F)
            COLORTEXTO = android.graphics.Color.WHITE;
        else
            COLORTEXTO = android.graphics.Color.BLACK;

        Drawable[] layers1 = new Drawable[1];
        layers1[0] = gd;
        return new LayerDrawable(layers1);
    }

    /**
     * Defers loading to the first pre-draw, when the ImageView has its laid-out width and height;
     * before layout both would be 0. The listener removes itself, so each call loads at most once.
     */
    public void ItemImageTask(ImageView iView) {
        if (iView != null) {
            final ImageView iiw = iView;
            final android.view.ViewTreeObserver vto = iiw.getViewTreeObserver();
            vto.addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A captured observer may no longer be alive; in that case the listener is
                    // removed from the view's current observer instead.
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    } else {
                        ImageView ib = iiw;
                        if (ib != null)
                            ib.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // The star code only caches the star bitmap on the item and returns without
                    // any file or database lookup.
                    if (pBasics.isEquals(getCodigo(), "*****")) {
                        getSimple().setBITMAP(((BitmapDrawable) cCommon.getDrawable(R.drawable.star)).getBitmap());
                        return true;
                    }

                    // Skips the load if another path has already cached a bitmap for this item.
                    if (getSimple().getBITMAP() == null) {
                        // The threaded path queues a task for the dispatcher. The other path loads
                        // synchronously on the pre-draw thread, skipping families already marked
                        // imageIsNull.
                        if (cMain.UseThreadsForImages) {
                            ItemImageTaskInfo ItemImage_Info = new ItemImageTaskInfo();
                            ItemImage_Info.width = iiw.getWidth();
                            ItemImage_Info.height = iiw.getHeight();
                            ItemImage_Info.image = iiw;
                            ItemImage_Info._bitmap = null;
                            ItemImage_Info.codigo = getCodigo();
                            ItemImage_Info.simple = getSimple();
                            AddItemImageTaskInfoNEW(ItemImage_Info);
                        } else {
                            if (!getSimple().imageIsNull)
                                GenerateImageFromScratch(iiw.getWidth(), iiw.getHeight(), iiw);
                        }
                    }


                    return true;
                }
            });
        }
    }

    /**
     * Creates the shared queue on first use, appends under its lock, and starts a low-priority
     * dispatcher if none is running.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo ItemImage_Info) {
        if (itemsTaskInfo_NEW == null)
            itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();

        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(ItemImage_Info);
            if (tPool == null) {
                tPool = new ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }


    /**
     * Synchronous loader. It tries a file sized for the view, then the tm_Familias Imagen blob.
     * When a path is known it writes a resized file for next time, using the returned bitmap. A
     * family with no image is marked imageIsNull and gets a null bitmap, which clears the
     * ImageView and stops later attempts.
     */
    private void GenerateImageFromScratch(int witdh, int heigth, ImageView image) {
        String Path = pImageDir.getImage(pImageDir.ImageKind.Familia, getCodigo(), witdh, heigth);

        Bitmap newBM = null;

        if (pBasics.isNotNullAndEmpty(Path)) {
            File f = new File(Path);
            if (f.exists())
                newBM = pImage.GetImageFromFile(Path);
        }

        if (newBM == null) {
            gsGenericDataSource gsGDS = new gsGenericDataSource(null);
            gsGDS.setConnectionId("main");

            gsGDS.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + escapeSqlLiteral(getCodigo()) + "'");

            gsGDS.ActivateDataConnection();
            advCursor iCursor = gsGDS.GetCursor().getCursor();
            if (iCursor.getCount() > 0) {
                iCursor.moveToFirst();
                byte[] img = iCursor.getBlob(iCursor.getColumnIndex("Imagen"));
                newBM = img != null ? pImage.GetImagefromBytesNew(img) : null;
            }

            iCursor.close();
            gsGDS.CloseDataConnection();
            gsGDS.Destroy();

            if (pBasics.isNotNullAndEmpty(Path) && newBM != null)
                newBM = pImage.SetFileFromBitmapAndResize(newBM, Path, witdh, heigth);
        }

        if (newBM != null) {
            getSimple().setBITMAP(newBM);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        } else {
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(newBM);
            if (image != null)
                image.setImageBitmap(getSimple().getBITMAP());
        }

    }

    /**
     * Dispatcher thread. It takes queued tasks one at a time, blocks for a permit, and starts a
     * worker for each task. It ends as soon as the queue is empty.
     */
    public static class ItemImageThreadPool extends Thread {
        /**
         * The no-argument Handler binds to the looper of the thread that constructs the
         * dispatcher. From ItemImageTask that is the UI thread, so handleMessage can touch views.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // process incoming messages here
                ItemImageTaskInfo APE = (ItemImageTaskInfo) msg.obj;
                try {
                    if (msg.what == 0) {
                        if (APE != null) {
                            try {
                                if (APE.simple != null) {
                                    // The bitmap is cached on the item even when the view has
                                    // moved on, so the next ConstructView for that family uses it
                                    // directly.
                                    APE.simple.setBITMAP(APE._bitmap);
                                }

                                if (APE.image != null && APE.image.getTag() == APE.simple) {
                                    APE.image.setImageBitmap(APE._bitmap);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                } finally {
                    try {
                        // In finally so every delivered result returns the one permit taken before
                        // its worker started, even if painting throws.
                        BSEF.release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        public void run() {
            try {
                Looper.prepare();

                boolean Salir = false;
                while (!Salir) {
                    ItemImageTaskInfo APT = null;
                    // The head task is copied and then removed under the lock, so producers can
                    // keep adding while the worker runs unlocked.
                    synchronized (itemsTaskInfo_NEW) {
                        if (itemsTaskInfo_NEW.size() > 0) {
                            ItemImageTaskInfo APTR = itemsTaskInfo_NEW.get(0);
                            APT = new ItemImageTaskInfo();
                            APT.height = APTR.height;
                            APT.width = APTR.width;
                            APT._bitmap = APTR._bitmap;
                            APT.codigo = APTR.codigo;
                            APT.image = APTR.image;
                            APT.simple = APTR.simple;
                            itemsTaskInfo_NEW.remove(APTR);
                        }
                    }
                    if (APT != null) {
                        try {
                            // Blocks while 6 workers are outstanding. Permits come back only once
                            // the Handler processes their results.
                            BSEF.take();
                            ItemImageThreadPoolExecutor task = new ItemImageThreadPoolExecutor(APT);
                            task.setPriority(Thread.MIN_PRIORITY);

                            // setting listener to the task
                            task.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                                @Override
                                public void onFinished(ItemImageTaskInfo result) {
                                    Message completeMessage =
                                            mHandler.obtainMessage(0, result);
                                    completeMessage.obj = result;
                                    completeMessage.what = 0;
                                    mHandler.sendMessage(completeMessage);
                                }
                            });

                            task.start();
                        } catch (InterruptedException e) {
                        }
                    } else {
                        // An empty queue ends the loop.
                        Salir = true;
                    }
                }
            } finally {
                // Clearing tPool lets the next AddItemImageTaskInfoNEW start a fresh dispatcher.
                tPool = null;
            }
        }
    }

    /**
     * Worker thread that loads one family bitmap and reports it through its listener.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        // interface used for completion listener
        public static interface OnThreadListener {
            void onFinished(ItemImageTaskInfo result);
        }

        // instantiating our interface property
        private OnThreadListener onThreadListener = null;

        private ItemImageTaskInfo APTI;
        private ItemImageTaskInfo result = null;

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo aPTI) {
            super();
            APTI = aPTI;
        }

        // setter used by the task to set the listener
        public void setOnThreadListener(OnThreadListener listener) {
            onThreadListener = listener;
        }

        public void run() {
            Bitmap newBM = null;
            try {
                // Tries the Familia-kind SALESFAM file first; the database is read only when no
                // file bitmap is found.
                String Path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia, APTI.codigo, "SALESFAM");
                if (pBasics.isNotNullAndEmpty(Path)) {
                    File f = new File(Path);
                    if (f.exists())
                        newBM = pImage.GetImageFromFile(Path);
                }

                if (newBM == null) {
                    // All workers share THEOBJECT, so their database reads run one at a time.
                    synchronized (THEOBJECT) {
                        gsGenericDataSource gsGDS = new gsGenericDataSource(null);
                        gsGDS.setConnectionId("main");

                        gsGDS.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + escapeSqlLiteral(APTI.codigo) + "'");

                        try {
                            gsGDS.ActivateDataConnection();
                            advCursor iCursor = gsGDS.GetCursor().getCursor();

                            if (iCursor.getCount() > 0) {
                                iCursor.moveToFirst();
                                byte[] img = iCursor.getBlob(iCursor.getColumnIndex("Imagen"));
                                newBM = img != null ? pImage.GetImagefromBytesNew(img) : null;
                            }
                        } finally {
                            // The connection is closed and destroyed even if the query fails.
                            gsGDS.CloseDataConnection();
                            gsGDS.Destroy();
                        }
                    }

                    // When a path is known, the bitmap is resized to the view size recorded at
                    // pre-draw and saved as a file; the returned bitmap replaces the decoded one.
                    if (pBasics.isNotNullAndEmpty(Path))
                        newBM = pImage.SetFileFromBitmapAndResize(newBM, Path, APTI.width, APTI.height);
                }
            } finally {
                // The result is reported in finally, even when no bitmap was found or loading
                // threw, so the Handler always receives a message and releases its permit.
                ItemImageTaskInfo result = new ItemImageTaskInfo();
                result._bitmap = newBM;
                result.codigo = APTI.codigo;
                result.height = APTI.height;
                result.width = APTI.width;
                result.image = APTI.image;
                result.simple = APTI.simple;
                setProgress(result);
            }
        }

        private void setProgress(ItemImageTaskInfo result) {
            // notify the listener that the image has been loaded
            if (onThreadListener != null)
                onThreadListener.onFinished(result);
        }
    }

    /**
     * One image request. width and height are the ImageView size at pre-draw, _bitmap is filled by
     * the worker, and simple is both the cache owner and the tag the view must still carry.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public Bitmap _bitmap;
        public String codigo;
        public ImageView image;
        public cDocumentoFamiliasAdapterItemSimple simple;
    }

    /**
     * Counting semaphore built on monitor wait and notify. signals counts permits in use, from 0
     * to bound. take blocks while all permits are in use, and release blocks while none are in
     * use.
     */
    public static class BoundedSemaphore {
        private int signals = 0;
        private int bound = 0;

        public BoundedSemaphore(int upperBound) {
            this.bound = upperBound;
        }

        public synchronized void take() throws InterruptedException {
            while (this.signals == bound) wait();
            this.signals++;
            this.notify();
        }

        public synchronized void release() throws InterruptedException {
            while (this.signals == 0) wait();
            this.signals--;
            this.notify();
        }
    }
}
