/*
 * Static relay points that let one part of the app ask for a photo, a gallery picture or a barcode
 * scan, and let another part hand back the resulting bitmap, barcode string or file-explorer
 * selection. Each channel keeps a single static listener set through its setter, so the latest
 * registration replaces the earlier one. Calling a dispatcher before its listener is set does
 * nothing.
 */
package com.zenvatix.siobase.common;

import android.graphics.Bitmap;

public class pPipes {

    /** FUNCIONES ONACTIVITY BACK CON FOTOS */
    private static OnActivityBack onActivityBack;

    public interface OnActivityBack {
        void TakePhoto(pEnum.imageSize size);
        void GetGalleryPicture(pEnum.imageSize size);
    }

    public static void setOnActivityBack(OnActivityBack value) {
        onActivityBack = value;
    }	

    public static void TakePhoto(pEnum.imageSize size) {
        if (onActivityBack==null)
            return;

        // Any Exception thrown by the listener is discarded, so the caller gets no sign that the
        // request failed.
        try {
            onActivityBack.TakePhoto(size);
        } catch (Exception ignored) {}
    }

    public static void GetGalleryPicture(pEnum.imageSize size) {
        if (onActivityBack==null) return;

        try {
            onActivityBack.GetGalleryPicture(size);
        } catch (Exception ignored) {}
    }	





    private static OnPictureTaken onPictureTaken;

    public interface OnPictureTaken {
        void PictureTaken(Bitmap pView);
    }

    /**
     * Hands the captured bitmap to the last registered listener; with none registered, the bitmap
     * is dropped.
     */
    public static void SetPicture(Bitmap value)  {
        if (onPictureTaken==null) return;

        try {
            onPictureTaken.PictureTaken(value);
        } catch (Exception ignored) {}

    }

    public static void setOnPictureTaken(OnPictureTaken value) {
        // Passing null unregisters, after which SetPicture returns immediately.
        onPictureTaken = value;
    }	







    private static OnFileExplorerActivityBack onFileExplorerActivityBack;

    public interface OnFileExplorerActivityBack {
        void ActivityBack(int Selected,String CurrentDir, String FileName,String FullPath);
    }

    public static void setOnFileExplorerActivityBack(
            OnFileExplorerActivityBack value) {
        onFileExplorerActivityBack = value;
    }

    public static void FileExplorerActivityBack(int Selected,String CurrentDir, String FileName,String FullPath)  {
        if (onFileExplorerActivityBack==null) return;
        // This dispatcher has no try/catch, so an exception from the listener reaches the caller.
        onFileExplorerActivityBack.ActivityBack(Selected, CurrentDir, FileName,FullPath);
    }






    /** FUNCIONES ONACTIVITY BACK CON STRINGS DE CODIGOS DE BARRAS */
    private static OnActivityBarcodeBack onActivityBarcodeBack;

    public interface OnActivityBarcodeBack {
        void TakeBarcode();
    }

    public static void setOnActivityBarcodeBack(OnActivityBarcodeBack value) {
        onActivityBarcodeBack = value;
    }

    public static void TakeBarcode() {
        if (onActivityBarcodeBack==null) return;

        try {
            onActivityBarcodeBack.TakeBarcode();
        } catch (Exception ignored) {}
    }





    /**
     * SetBarcode passes its string to this listener unchanged, null included.
     */
    private static OnBarcodeReaded onBarcodeTaken;

    public interface OnBarcodeReaded {
        void BarcodeReaded(String Barcode);
    }

    public static void SetBarcode(String barcode)  {
        if (onBarcodeTaken==null) return;

        try {
            onBarcodeTaken.BarcodeReaded(barcode);
        } catch (Exception ignored) {}

    }

    public static void setOnBarcodeReaded(OnBarcodeReaded value) {
        onBarcodeTaken = value;
    }	

}
