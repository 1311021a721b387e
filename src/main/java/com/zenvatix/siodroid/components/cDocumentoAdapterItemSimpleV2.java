/*
 * Loads the article image for one document line and hands it to the item that will show it. Each
 * loader first asks pImageDir for a file path keyed by article code and size, and reads that file
 * if it exists. Otherwise it queries the Imagen blob of tm_Articulos for the code, decodes it, and
 * passes it with the path and size to pImage.SetFileFromBitmapAndResize. Results reach the item
 * through setBITMAP, which recycles the previous bitmap and notifies the registered listener.
 * Loads can run through a shared queue drained by one AsyncTask, through one low-priority thread
 * per request, or synchronously; the queue and its task reference are static and guarded by the
 * class lock.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the document line shown in a list row, together with its decoded image and the flags that
 * stop repeated loads.
 */
public class cDocumentoAdapterItemSimpleV2{
    protected sdDocumentoLinea documentoLinea;
    private OnBitmapChangedListener onBitmapChangedListener = null;
    /**
     * Set to the line's article code when the item is built.
     */
    public String LastArtic = "";

    /**
     * setBITMAP calls recycle on the previous value before replacing it, so the old bitmap cannot
     * be drawn after that.
     */
    private Bitmap BITMAP = null;
    /**
     * True after a load finished with no bitmap, for example when there is no file and no blob for
     * the code; the row view then stops asking for the image.
     */
    public boolean imageIsNull = false;
    /**
     * The row view sets this before starting a threaded load so that a second pre-draw does not
     * start another; nothing in this file clears it.
     */
    private boolean chargingImage = false;

    /**
     * Requires a non-null line, since its article code is read right away.
     */
    public cDocumentoAdapterItemSimpleV2(sdDocumentoLinea _documentoLinea){
        setDocumentoLinea(_documentoLinea);

        LastArtic = getDocumentoLinea().getCodigoArticulo();
    }

    public void setOnBitmapChangedListener(OnBitmapChangedListener _OnBitmapChangedListener){
        this.onBitmapChangedListener = _OnBitmapChangedListener;
    }

    /**
     * Recycles the old bitmap, stores the new one (null allowed) and then calls the listener,
     * which the row view uses to copy the bitmap into its ImageView.
     */
    public void setBITMAP(Bitmap b){
        if (BITMAP != null)
            BITMAP.recycle();
        BITMAP = null;
        BITMAP = b;

        if (onBitmapChangedListener != null)
            onBitmapChangedListener.onBitmapChanged(this);
    }

    public Bitmap getBITMAP(){
        return BITMAP;
    }

    public boolean isChargingImage() {
        return chargingImage;
    }

    public void setChargingImage(boolean chargingImage) {
        this.chargingImage = chargingImage;
    }

    public void setDocumentoLinea(sdDocumentoLinea _documentoLinea){
        documentoLinea = _documentoLinea;
    }

    public sdDocumentoLinea getDocumentoLinea(){
        return documentoLinea;
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The task draining itemsTaskInfo; null means no task is running, so the next add starts one.
     */
    public static ItemImageTaskPool IITP;
    /**
     * Pending requests shared by every item; the list is created on the first add and read by the
     * task from its background thread.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo;
    /**
     * Example: adding A while IITP is null starts a task; adding B while A loads only appends B,
     * and the running task reaches B after removing A.
     */
    public static synchronized void AddItemImageTaskInfo(ItemImageTaskInfo i) {
        if (itemsTaskInfo == null)
            itemsTaskInfo = new ArrayList<ItemImageTaskInfo>();
        itemsTaskInfo.add(i);

        // A task starts only when none is running. The task sets IITP back to null, under the same
        // lock, when it finds the list empty, so the next add after the list drains starts a new task.
        if (IITP == null) {
            IITP = new ItemImageTaskPool();
            IITP.execute(itemsTaskInfo);
        }
    }

    /**
     * Starts a separate minimum-priority thread for this one request without touching the shared
     * list or IITP; the local variable shadows the static field.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo i){
        ItemImageThreadPool IITP = new ItemImageThreadPool(i);
        IITP.setPriority(Thread.MIN_PRIORITY);
        IITP.start();
    }

    /**
     * The task calls this after each published result, so the list head moves on to the next
     * request.
     */
    public static synchronized void RemoveItemImageTaskInfo(ItemImageTaskInfo i) {
        if (itemsTaskInfo != null)
            itemsTaskInfo.remove(i);
    }

    // Devuelve la cabeza de la lista; si esta vacia, libera la tarea y devuelve null
    private static synchronized ItemImageTaskInfo peekPendingItem(ArrayList<ItemImageTaskInfo> items) {
        // Checks for an empty list and clears IITP under the same class lock that
        // AddItemImageTaskInfo uses, so an add cannot land in a list the task has already left
        // without also starting a new task.
        if (items.size() > 0)
            return items.get(0);
        IITP = null;
        return null;
    }

    /**
     * One-shot thread for a single request; the bitmap goes back to the item through mHandler.
     */
    public static class ItemImageThreadPool extends Thread {
        private ItemImageTaskInfo APTI;
        private ItemImageTaskInfo result = null;

        public ItemImageThreadPool(ItemImageTaskInfo _APTI){
            APTI = _APTI;
        }

        @Override
        public void run() {
            Bitmap MyBMP = null;

            // A null or empty path skips both the file read and the later write back, which leaves
            // the database as the only source.
            String cadena_imagen = pImageDir.getImage(pImageDir.ImageKind.Articulo, APTI.codigo, APTI.width, APTI.height);
            if ((pBasics.isNotNullAndEmpty(cadena_imagen)) && (new File(cadena_imagen).exists()))
                MyBMP = pImage.GetImageFromFile(cadena_imagen);
            // Lee la imagen
            if (MyBMP == null) {

                // Database fallback used when there is no cached file or it could not be decoded;
                // the finally block closes and destroys the connection even if the query throws.
                gsGenericDataSource GetImageDT = new gsGenericDataSource(null);
                GetImageDT.setConnectionId("main");
                String tablename = "tm_Articulos";
                String mainfieldname = "Codigo";
                String fieldname = "Imagen";
                // The code is quoted through escapeSql, so an article code such as AB'C becomes
                // AB''C inside the literal.
                GetImageDT.setQuery("SELECT " + fieldname + " from " + tablename + " where " + mainfieldname + " = '" + escapeSql(APTI.codigo) + "'");
                try {
                    GetImageDT.ActivateDataConnection();
                    // Coge el cursor
                    advCursor blobReaderCursor = GetImageDT.GetCursor().getCursor();
                    // Obtiene el campo blob
                    if (blobReaderCursor.getCount() > 0) {
                        // Only the first matching row is used; with no rows MyBMP stays null.
                        blobReaderCursor.moveToFirst();
                        byte[] imageBytes = null;
                        if (blobReaderCursor.getBlob(blobReaderCursor.getColumnIndex(fieldname)) != null)
                            imageBytes = blobReaderCursor.getBlob(blobReaderCursor.getColumnIndex(fieldname));
                        // Sets the image
                        if (imageBytes != null)
                            MyBMP = pImage.GetImagefromBytesNew(imageBytes);

                    }
                } finally {
                    //Cierra la conexion
                    GetImageDT.CloseDataConnection();
                    GetImageDT.Destroy();
                }

                // Runs even when MyBMP is still null, and its return value replaces MyBMP, so the
                // final bitmap comes from pImage rather than straight from the blob.
                if (pBasics.isNotNullAndEmpty(cadena_imagen))
                    MyBMP = pImage.SetFileFromBitmapAndResize(MyBMP, cadena_imagen, APTI.width, APTI.height);

            }

            // Builds a fresh result that copies the request fields, so the request object itself
            // is not changed.
            ItemImageTaskInfo info = new ItemImageTaskInfo();
            info._bitmap = MyBMP;
            info.codigo = APTI.codigo;
            info.height = APTI.height;
            info.width = APTI.width;
            info.image = APTI.image;
            info.simple = APTI.simple;

            setProgress(info);
        }

        /**
         * Stores the result in a field before signalling; the handler reads that field when
         * message 0 arrives.
         */
        private void setProgress(ItemImageTaskInfo _result){
            result = _result;
            mHandler.sendEmptyMessage(0);
        }

        /**
         * Created together with the thread object, so it binds to the looper of the thread that
         * constructed it and handles results there.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Sets imageIsNull from the delivered bitmap, so a code without an image is
                    // not requested again; any exception from setBITMAP or its listener is
                    // swallowed.
                    if ((msg.what == 0) && (result != null)){
                        if (result.simple != null){
                            result.simple.setBITMAP(result._bitmap);
                            if (result._bitmap == null)
                                result.simple.imageIsNull = true;
                            else
                                result.simple.imageIsNull = false;
                        }
                    }
                } catch (Exception Ex) {
                }
            }
        };
    }

    /**
     * A single background task that drains the shared list one request at a time and publishes
     * each result to the UI thread.
     */
    public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>,ItemImageTaskInfo,Void> {
        public ItemImageTaskPool() {
        }

        @Override
        protected Void doInBackground(ArrayList<ItemImageTaskInfo> ... _items) {

            ItemImageTaskInfo head;
            // The head is peeked and removed only after publishing, so it stays in the list while
            // it loads; the loop ends when peekPendingItem finds the list empty and clears IITP.
            while ((head = peekPendingItem(_items[0])) != null) {
                ItemImageTaskInfo Info = null;
                Bitmap MyBMP = null;

                // Same file-then-database lookup as ItemImageThreadPool.run, using the size stored
                // on the request.
                String cadena_imagen = pImageDir.getImage(pImageDir.ImageKind.Articulo, head.codigo, head.width, head.height);
                if ((pBasics.isNotNullAndEmpty(cadena_imagen)) && (new File(cadena_imagen).exists()))
                    MyBMP = pImage.GetImageFromFile(cadena_imagen);

                // Lee la imagen
                if (MyBMP == null) {
                    gsGenericDataSource GetImageDT = new gsGenericDataSource(null);
                    GetImageDT.setConnectionId("main");
                    String tablename = "tm_Articulos";
                    String mainfieldname = "Codigo";
                    String fieldname = "Imagen";
                    GetImageDT.setQuery("SELECT " + fieldname + " from " + tablename + " where " + mainfieldname + " = '" + escapeSql(head.codigo) + "'");
                    try {
                        GetImageDT.ActivateDataConnection();

                        // Coge el cursor
                        advCursor blobReaderCursor = GetImageDT.GetCursor().getCursor();
                        // Obtiene el campo blob
                        if (blobReaderCursor.getCount() > 0) {
                            blobReaderCursor.moveToFirst();
                            byte[] imageBytes = null;
                            if(blobReaderCursor.getBlob(blobReaderCursor.getColumnIndex(fieldname)) != null)
                                imageBytes = blobReaderCursor.getBlob(blobReaderCursor.getColumnIndex(fieldname));
                            // Sets the image
                            if (imageBytes != null)
                                MyBMP = pImage.GetImagefromBytesNew(imageBytes);

                        }
                    } finally {
                        //Cierra la conexion
                        GetImageDT.CloseDataConnection();
                        GetImageDT.Destroy();
                    }

                    if (pBasics.isNotNullAndEmpty(cadena_imagen))
                        MyBMP = pImage.SetFileFromBitmapAndResize(MyBMP, cadena_imagen, head.width, head.height);
                }


                Info = new ItemImageTaskInfo();
                Info._bitmap = MyBMP;
                Info.codigo = head.codigo;
                Info.height = head.height;
                Info.width = head.width;
                Info.image = head.image;
                Info.simple = head.simple;
                publishProgress(Info);

                // Removes the first occurrence of the request; ItemImageTaskInfo keeps Object
                // equality, so only this exact object matches.
                cDocumentoAdapterItemSimpleV2.RemoveItemImageTaskInfo(head);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(ItemImageTaskInfo... Info) {
            super.onProgressUpdate(Info);
            // Runs on the UI thread; like the handler path, it sets imageIsNull from the result
            // and ignores exceptions.
            if (Info != null && Info[0].simple != null) {
                try {
                    Info[0].simple.setBITMAP(Info[0]._bitmap);
                    if (Info[0]._bitmap == null)
                        Info[0].simple.imageIsNull = true;
                    else
                        Info[0].simple.imageIsNull = false;
                } catch (Exception Ex) {
                }
            }

        }

        @Override
        protected void onPostExecute(Void param) {
            // Cleared only if it still refers to this task, so a newer task stays registered.
            synchronized (cDocumentoAdapterItemSimpleV2.class) {
                if (cDocumentoAdapterItemSimpleV2.IITP == this)
                    cDocumentoAdapterItemSimpleV2.IITP = null;
            }
        }
    }

    /**
     * Request and result record: codigo selects the article, width and height give the target
     * size, simple receives the bitmap, and _bitmap carries it back.
     */
    public static class ItemImageTaskInfo {
        public String codigo;
        public ImageView image;
        /**
         * Zero until the row view fills them from the measured ImageView on pre-draw.
         */
        public int width = 0;
        public int height = 0;
        public Bitmap _bitmap;
        public cDocumentoAdapterItemSimpleV2 simple;
    }

    /**
     * Synchronous load on the calling thread at the given size, using the same file-then-database
     * path; it blocks until the query and decoding finish.
     */
    public void GenerateImageFromScratch(int w,int h){
        Bitmap MyBMP = null;

        String cadena_imagen = pImageDir.getImage(pImageDir.ImageKind.Articulo, documentoLinea.getCodigoArticulo(), w, h);
        if ((pBasics.isNotNullAndEmpty(cadena_imagen)) && (new File(cadena_imagen).exists()))
            MyBMP = pImage.GetImageFromFile(cadena_imagen);

        // Lee la imagen
        if (MyBMP == null) {
            gsGenericDataSource GetImageDT = new gsGenericDataSource(null);
            GetImageDT.setConnectionId("main");
            String tablename = "tm_Articulos";
            String mainfieldname = "Codigo";
            String fieldname = "Imagen";
            GetImageDT.setQuery("SELECT " + fieldname + " from " + tablename + " where " + mainfieldname + " = '" + escapeSql(documentoLinea.getCodigoArticulo()) + "'");
            try {
                GetImageDT.ActivateDataConnection();

                // Coge el cursor
                advCursor blobReaderCursor = GetImageDT.GetCursor().getCursor();
                // Obtiene el campo blob
                if (blobReaderCursor.getCount() > 0) {
                    blobReaderCursor.moveToFirst();
                    byte[] imageBytes = null;
                    if(blobReaderCursor.getBlob(blobReaderCursor.getColumnIndex(fieldname)) != null)
                        imageBytes = blobReaderCursor.getBlob(blobReaderCursor.getColumnIndex(fieldname));
                    // Sets the image
                    if (imageBytes != null)
                        MyBMP = pImage.GetImagefromBytesNew(imageBytes);

                }
            } finally {
                //Cierra la conexion
                GetImageDT.CloseDataConnection();
                GetImageDT.Destroy();
            }

            if (pBasics.isNotNullAndEmpty(cadena_imagen))
                MyBMP = pImage.SetFileFromBitmapAndResize(MyBMP, cadena_imagen, w, h);
        }

        // The bitmap is set first, so the listener runs before imageIsNull is updated.
        setBITMAP(MyBMP);

        // imageIsNull follows the result of this load.
        imageIsNull = (MyBMP == null);
    }

    /**
     * Called from setBITMAP after each replacement, including when the new bitmap is null.
     */
    public interface OnBitmapChangedListener{
        void onBitmapChanged(cDocumentoAdapterItemSimpleV2 sender);
    }
}
