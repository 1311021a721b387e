/*
 * Shows one family tile on the kiosk sales screen and loads its picture without holding up
 * drawing. ConstructView styles the tile and fills in its text and image, reusing the bitmap
 * cached on the shared cKioskFamiliasAdapterItemSimple when there is one. Otherwise ItemImageTask
 * waits for the first pre-draw pass to learn the view's size, then either queues an
 * ItemImageTaskInfo for background loading or decodes at once through GenerateImageFromScratch. A
 * single static ItemImageThreadPool drains the queue and starts one ItemImageThreadPoolExecutor
 * per task, with BoundedSemaphore keeping at most six loads in flight. Each loader tries a cached
 * file first, then the Imagen blob in tm_FamiliasPad, and posts the result to a Handler that
 * stores it on the model and the ImageView.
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
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class cKioskFamiliasAdapterItem extends LinearLayout {

    public boolean isSe;

    /**
     * Drains itemsTaskInfo_NEW on one thread; tPool points to it while it runs, so
     * AddItemImageTaskInfoNEW starts a new one only when none is active.
     */
    public static class ItemImageThreadPool extends Thread {

        /**
         * The no-argument Handler binds to the looper of the thread that builds the pool, which is
         * the thread calling AddItemImageTaskInfoNEW; when that call comes from onPreDraw this is
         * the UI thread, so the view updates below run there.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ItemImageTaskInfo info_temp = null;
                try {
                    if (msg.obj == null) {
                        return;
                    }

                    info_temp = (ItemImageTaskInfo) msg.obj;

                    if (msg.what == 0) {
                        if (info_temp != null) {
                            if (info_temp.simple != null)
                                info_temp.simple.setBITMAP(info_temp._bitmap);
                            if (info_temp.image != null)
                                info_temp.image.setImageBitmap(info_temp._bitmap);
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    // Runs for every message, including one with a null obj or one whose update
                    // threw, so each permit taken in run is given back once.
                    try {
                        BSEF.release();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        public ItemImageThreadPool() {
        }

        @Override
        public void run() {
            try {

                // ### Setup initial looper ###
                Looper.prepare();

                // The loop ends the first time the queue is found empty, and the finally then
                // clears tPool so a later task starts a fresh thread.
                boolean loop_ = true;

                while (loop_) {

                    ItemImageTaskInfo tempInfo = null;
                    // The head task is copied into a new info object and removed under the list
                    // lock, the same lock AddItemImageTaskInfoNEW holds while adding.
                    synchronized (itemsTaskInfo_NEW) {
                        if (itemsTaskInfo_NEW.size() > 0) {
                            tempInfo = itemsTaskInfo_NEW.get(0);
                            ItemImageTaskInfo itii = new ItemImageTaskInfo();
                            itii.height = tempInfo.height;
                            itii.width = tempInfo.width;
                            itii._bitmap = tempInfo._bitmap;
                            itii.codigo = tempInfo.codigo;
                            itii.image = tempInfo.image;
                            itii.simple = tempInfo.simple;
                            tempInfo = itii;
                            itemsTaskInfo_NEW.remove(itemsTaskInfo_NEW.get(0));
                        }

                        if (tempInfo == null) {
                            loop_ = false;
                            continue;
                        }
                    }


                    try {
                        // Blocks while six loads are outstanding; the matching release happens in
                        // mHandler only after the result has been delivered, not when the loader
                        // thread ends.
                        BSEF.take();
                        ItemImageThreadPoolExecutor ithil = new ItemImageThreadPoolExecutor(tempInfo);
                        ithil.setPriority(Thread.MIN_PRIORITY);
                        ithil.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                            @Override
                            public void onFinished(ItemImageTaskInfo _info) {
                                Message msg = new Message();
                                msg.obj = _info;
                                msg.what = 0;
                                // Hands the result to mHandler so the bitmap is applied on the
                                // handler's thread rather than on the loader thread.
                                mHandler.sendMessage(msg);
                            }
                        });
                        ithil.start();
                    } catch (InterruptedException e) {
                        // Nothing
                    }
                }
            } finally {
                tPool = null;
            }
        }
    }

    /**
     * Shared by all tiles: caps the number of loader threads between take and release at six.
     */
    private static BoundedSemaphore BSEF = new BoundedSemaphore(6);

    /**
     * Pending load requests, created lazily; the list object itself also serves as the lock for
     * queue access.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;

    /**
     * Loads one family bitmap and reports it once through the listener; the normal path and the
     * failure path each call setProgress a single time.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo _taskInfo) {
            taskInfo = _taskInfo;
        }

        private ItemImageTaskInfo taskInfo = null;
        private OnThreadListener onThreadListener = null;
        private ItemImageTaskInfo result = null;

        public void setOnThreadListener(OnThreadListener onThreadListener) {
            this.onThreadListener = onThreadListener;
        }

        public interface OnThreadListener {
            public void onFinished(ItemImageTaskInfo _info);
        }

        @Override
        public void run() {

            Bitmap theBitmap = null;
            String familiafilename = null;

            try {
                // Name of the cached file for this family with the KIOSKFAM prefix; the file may
                // not exist yet, in which case the database is used.
                familiafilename = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia, taskInfo.codigo, "KIOSKFAM");

                if (pBasics.isNotNullAndEmpty(familiafilename)) {
                    if (new File(familiafilename).exists())
                        theBitmap = pImage.GetImageFromFile(familiafilename);
                }

                if (theBitmap == null) {
                    // THEOBJECT serializes the database reads, so up to six loaders run in
                    // parallel but only one queries at a time.
                    synchronized (THEOBJECT) {
                        gsGenericDataSource DS = new gsGenericDataSource(null);

                        DS.setConnectionId("main");
                        // Single quotes are doubled before the code is put in the literal, so a
                        // code O'X becomes 'O''X'.
                        DS.setQuery("SELECT Imagen from tm_FamiliasPad where Codigo = '" + String.valueOf(taskInfo.codigo).replace("'", "''") + "'");
                        try {
                            DS.ActivateDataConnection();

                            advCursor cursor = DS.GetCursor().getCursor();

                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                byte[] ByteImage = null;
                                // A null blob leaves theBitmap null, and that null is still
                                // reported.
                                if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null) {
                                    ByteImage = cursor.getBlob(cursor.getColumnIndex("Imagen"));
                                    theBitmap = pImage.GetImagefromBytesNew(ByteImage);
                                }


                            }

                        } finally {
                            // The data source is closed and destroyed even when the query or
                            // decoding throws.
                            DS.CloseDataConnection();
                            DS.Destroy();
                        }

                    }

                    // Writes a resized copy, using the size measured in ItemImageTask, to the
                    // cache file so the next load is served by the file branch.
                    if (pBasics.isNotNullAndEmpty(familiafilename)) {
                        theBitmap = pImage.SetFileFromBitmapAndResizeNoTransparent(theBitmap, familiafilename, taskInfo.width, taskInfo.height, false);
                    }
                }
            } catch (Throwable e) {
                ItemImageTaskInfo iiti = new ItemImageTaskInfo();
                iiti._bitmap = theBitmap;
                iiti.codigo = taskInfo.codigo;
                iiti.height = taskInfo.height;
                iiti.width = taskInfo.width;
                iiti.image = taskInfo.image;
                iiti.simple = taskInfo.simple;

                setProgress(iiti);
                return;
            }
            // A fresh info object carries the result together with the original view and model
            // references.
            ItemImageTaskInfo iiti = new ItemImageTaskInfo();
            iiti._bitmap = theBitmap;
            iiti.codigo = taskInfo.codigo;
            iiti.height = taskInfo.height;
            iiti.width = taskInfo.width;
            iiti.image = taskInfo.image;
            iiti.simple = taskInfo.simple;

            setProgress(iiti);
        }

        private void setProgress(ItemImageTaskInfo _bitmap) {
            // update view
            if (this.onThreadListener != null) {
                this.onThreadListener.onFinished(_bitmap);
            }
        }
    }


    private boolean noImage = false;

    public boolean isNoImage() {
        return noImage;
    }

    public void setNoImage(boolean noImage) {
        this.noImage = noImage;
    }

    private cKioskFamiliasAdapterItemSimple simple;

    public cKioskFamiliasAdapterItemSimple getSimple() {
        return simple;
    }

    public void setSimple(cKioskFamiliasAdapterItemSimple si) {
        simple = si;
    }


    private String codigo;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    private String nombre;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    private byte[] imagen;

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    private boolean hasimage;

    public boolean getHasImage() {
        return hasimage;
    }

    public void setHasImage(boolean hs) {
        hasimage = hs;
    }

    private boolean hascolor;

    public boolean getHasColor() {
        return hascolor;
    }

    public void setHasColor(boolean hs) {
        hascolor = hs;
    }

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    protected Context mContext;

    public cKioskFamiliasAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private boolean biState = false;

    public boolean isBiState() {
        return biState;
    }

    public void setIsBiState(boolean state) {
        biState = state;
    }

    private boolean CanShowImages() {
        return cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,
                "ShowFamilyIconOnSalesScreen", "");
    }


    /**
     * Non-null while a pool thread is draining the queue; that thread sets it back to null when it
     * exits.
     */
    public static ItemImageThreadPool tPool;
    /**
     * Lock shared by all loader threads around their database access.
     */
    private static Object THEOBJECT = new Object();


    /**
     * Needs the inflated children familias_item_innerlayout, familias_item_textmain and
     * familias_item_image; with fill false only the background and text style are applied.
     */
    protected void ConstructView(boolean fill) {
        String familiafilename = null;

        Drawable drawableElementAsResource = getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                "drawablefamiliakiosk_normal", ""));
        setBackgroundDrawable(drawableElementAsResource);

        RelativeLayout innerLayout = (RelativeLayout) findViewById(R.id.familias_item_innerlayout);
        innerLayout.setBackgroundColor(Color.TRANSPARENT);

        TextView textMain = (TextView) findViewById(R.id.familias_item_textmain);

        // Text is set to 20sp in landscape and in forced portrait, except on the mini kiosk, where
        // the layout's own size is kept.
        if (pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk())
                textMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            textMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        textMain.setTextColor(-805306368);
        textMain.setTypeface(psCommon.tf_Normal);
        if (!fill) {
            return;
        }

        textMain.setText(getNombre());
        textMain.setSingleLine(false);


        ImageView image = (ImageView) findViewById(R.id.familias_item_image);

        try {
            // The placeholder code "*****" gets the star drawable instead of a loaded picture.
            if (!pBasics.isEquals(getCodigo(), "*****")) {
                // A bitmap already cached on the shared model is reused, so a tile built again for
                // the same family does not reload it.
                if (getSimple().getBITMAP() != null) {
                    image.setImageBitmap(getSimple().getBITMAP());
                } else if (getSimple().getHasImage()) {
                    // This file lookup uses the Articulo kind with the KIOSKFAM prefix; when no
                    // name or no file is found, loading is deferred to ItemImageTask.
                    familiafilename = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, codigo, "KIOSKFAM");

                    if (pBasics.isNotNullAndEmpty(familiafilename)) {
                        if (new File(familiafilename).exists()) {
                            getSimple().setBITMAP(pImage.GetImageFromFile(familiafilename));
                            image.setImageBitmap(getSimple().getBITMAP());
                        } else
                            ItemImageTask(image);
                    } else
                        ItemImageTask(image);
                }
            } else {
                image.setImageDrawable(cCommon.getDrawable(R.drawable.star));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Besides building the rounded background, sets COLORTEXTO from the HSV brightness: 0xFF808080
     * has value 128/255 ≈ 0.50, below 0.6, so text turns white, while 0xFFFFCC00 has value 1.0, so
     * text turns black.
     */
    public LayerDrawable CreateFamiliaDrawable(int color) {
        GradientDrawable drawable = null;
        drawable = new GradientDrawable();

        drawable.setColor(color);
        drawable.setCornerRadius(4);
        drawable.setStroke(0, 0xFF5E6B83);

        float[] hsb = new float[3];
        android.graphics.Color.RGBToHSV(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color), hsb);
        if (hsb[2] < 0.6f) {
            COLORTEXTO = 0xFFFFFFFF;
        } else {
            COLORTEXTO = 0xFF000000;
        }

        LayerDrawable backDrawable = new LayerDrawable(new Drawable[]{drawable});

        return backDrawable;
    }

    /**
     * Defers loading until the view has been laid out, because its width and height, used to size
     * the cached file, are only known then.
     */
    public void ItemImageTask(final ImageView iView) {
        if (iView != null) {
            final ViewTreeObserver vto = iView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    // The listener removes itself so the work runs on the first pre-draw only; if
                    // the captured observer is no longer alive, the view's current observer is
                    // used.
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    } else {
                        if (iView != null)
                            iView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    if (pBasics.isEquals(getCodigo(), "*****")) {
                        // Returning true lets the frame draw normally; the star bitmap is stored
                        // on the model only.
                        getSimple().setBITMAP(((BitmapDrawable) cCommon.getDrawable(R.drawable.star)).getBitmap());
                        return true;
                    }

                    if (getSimple().getBITMAP() == null) {

                        if (cMain.UseThreadsForImages) {

                            ItemImageTaskInfo itii = new ItemImageTaskInfo();
                            // Sizes measured here, after layout, travel with the task and decide
                            // the size of the cached file.
                            itii.height = iView.getHeight();
                            itii.width = iView.getWidth();
                            itii.image = iView;
                            itii.codigo = getCodigo();
                            itii.simple = getSimple();
                            itii._bitmap = null;

                            AddItemImageTaskInfoNEW(itii);
                        } else {
                            // imageIsNull is set by an earlier synchronous lookup that found
                            // nothing, which skips repeating the database query on every pass.
                            if (!getSimple().imageIsNull) {
                                GenerateImageFromScratch(iView.getWidth(), iView.getHeight(), iView);
                            }
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Static so tiles from any adapter share one queue and one draining thread.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo itii) {
        // The list is created before the lock is taken, since the lock is the list itself.
        if (itemsTaskInfo_NEW == null)
            itemsTaskInfo_NEW = new ArrayList<>();

        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(itii);

            if (tPool == null) {
                tPool = new ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }

    /**
     * Runs on the calling thread, which is the UI thread when reached from onPreDraw; the cache
     * file name depends on width and height, so each size gets its own file.
     */
    private void GenerateImageFromScratch(int width, int height, ImageView imageView) {
        Bitmap image = null;
        String filenameTemp = pImageDir.getImage(pImageDir.ImageKind.Familia, getCodigo(), width, height);
        if (pBasics.isNotNullAndEmpty(filenameTemp)) {
            if (new File(filenameTemp).exists())
                image = pImage.GetImageFromFile(filenameTemp);
        }

        if (image == null) {
            gsGenericDataSource DS = new gsGenericDataSource(null);

            DS.setConnectionId("main");
            DS.setQuery("SELECT Imagen from tm_FamiliasPad where Codigo = '" + String.valueOf(getCodigo()).replace("'", "''") + "'");
            DS.ActivateDataConnection();

            advCursor cursor = DS.GetCursor().getCursor();

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] ByteImage = null;
                if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null) {
                    ByteImage = cursor.getBlob(cursor.getColumnIndex("Imagen"));
                    image = pImage.GetImagefromBytesNew(ByteImage);
                }


            }
            cursor.close();

            DS.CloseDataConnection();

            DS.Destroy();

            if (pBasics.isNotNullAndEmpty(filenameTemp)) {
                if (image != null)
                    image = pImage.SetFileFromBitmapAndResizeNoTransparent(image, filenameTemp, width, height, false);
            }
        }
        if (image != null) {
            getSimple().setBITMAP(image);
            if (imageView != null)
                imageView.setImageBitmap(getSimple().getBITMAP());
        } else {
            // Marks the family as having no picture so later pre-draw passes skip this query; the
            // image view is set to the null bitmap.
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(image);
            if (imageView != null)
                imageView.setImageBitmap(getSimple().getBITMAP());
        }
    }

    /**
     * Text color chosen by CreateFamiliaDrawable; white until that method runs.
     */
    int COLORTEXTO = 0xFFFFFFFF;

    /**
     * Counting semaphore built on the object monitor: signals counts permits in use. With bound 6,
     * six takes succeed and a seventh waits until a release; a release at zero waits for a take
     * instead of failing.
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

    /**
     * Carries one load request and its result between the UI thread, the pool thread and a loader;
     * width and height stay 0 unless set from the measured view.
     */
    public static class ItemImageTaskInfo {
        public ImageView image;
        public cKioskFamiliasAdapterItemSimple simple;
        public String codigo;
        public int width = 0;
        public int height = 0;
        public Bitmap _bitmap;
    }

}
