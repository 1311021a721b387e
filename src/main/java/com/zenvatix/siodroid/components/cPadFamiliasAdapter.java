/*
 * Adapts the family list from cPersistFamilias into rows of an icon, a bold name and a code label,
 * with position 0 reserved as a favourites row that uses the code "*****" and a star icon. Every
 * getView call builds new views. For real families the icon is filled in later by ItemImageTask,
 * once the ImageView has a measured size. GenerateImageFromScratch then tries a cached image file
 * of that size from pImageDir, and otherwise reads the Imagen blob from tm_Familias and saves a
 * resized copy to that file.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;

import java.io.File;

public class cPadFamiliasAdapter extends BaseAdapter {
    private Context mContext;

    public cPadFamiliasAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        // The count includes row 0, since favourites take position 0 in place of list entry 0.
        return cPersistFamilias.getLength();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 always maps to "*****"; every other position is passed straight to getCodigo,
        // so adapter positions equal list indices.
        if (position == 0){
            return "*****";
        }else{
            return cPersistFamilias.getCodigo(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imagenproducto;
        TextView textoproducto;
        TextView labelproducto;
        LinearLayout layoutproducto;
        LinearLayout composicion;

        if (position == 0){

            textoproducto = new TextView(mContext);
            textoproducto.setText(cCommon.getLanguageString(R.string.Favoritos));
            textoproducto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textoproducto.setPadding(0, 0, 0, 2);
            textoproducto.setTextSize(15f);
            textoproducto.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textoproducto.setTextColor(0xFF000080);

            labelproducto = new TextView(mContext);
            labelproducto.setText(cCommon.getLanguageString(R.string.Codigo_) + " " + "*****");
            labelproducto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            labelproducto.setPadding(0, 0, 0, 0);
            labelproducto.setTextSize(11f);
            labelproducto.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            labelproducto.setTextColor(Color.DKGRAY);

            imagenproducto = new ImageView(mContext);
            imagenproducto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            try {
                imagenproducto.setImageDrawable(cCommon.getDrawable(R.drawable.star));
            } catch (Exception e) {
            }
            // Fixed 70x70 pixels, replacing the wrap-content parameters set above.
            imagenproducto.setLayoutParams(new LinearLayout.LayoutParams(70, 70));
            imagenproducto.setPadding(0, 0, 0, 0);

            layoutproducto = new LinearLayout(mContext);
            layoutproducto.setOrientation(LinearLayout.VERTICAL);
            layoutproducto.setPadding(10, 0, 0, 0);
            layoutproducto.addView(textoproducto);
            layoutproducto.addView(labelproducto);

            composicion = new LinearLayout(mContext);
            composicion.setPadding(0, 3, 0, 3);
            composicion.addView(imagenproducto);
            composicion.addView(layoutproducto);

        }else{
            textoproducto = new TextView(mContext);
            // The name and code come from getFamilias() at the same index used by getCodigo in
            // getItem.
            textoproducto.setText(cPersistFamilias.getFamilias().get(position).nombre);
            textoproducto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textoproducto.setPadding(0, 0, 0, 2);
            textoproducto.setTextSize(15f);
            textoproducto.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textoproducto.setTextColor(0xFF000080);

            labelproducto = new TextView(mContext);
            labelproducto.setText(cCommon.getLanguageString(R.string.Codigo_) + " " + cPersistFamilias.getFamilias().get(position).codigo);
            labelproducto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            labelproducto.setPadding(0, 0, 0, 0);
            labelproducto.setTextSize(11f);
            labelproducto.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            labelproducto.setTextColor(Color.DKGRAY);

            imagenproducto = new ImageView(mContext);
            imagenproducto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The image is not loaded here; the pre-draw listener builds it once the view has been
            // measured at the 70x70 size set next.
            ItemImageTask(imagenproducto, cPersistFamilias.getFamilias().get(position).codigo);
            imagenproducto.setLayoutParams(new LinearLayout.LayoutParams(70, 70));
            imagenproducto.setPadding(0, 0, 0, 0);

            layoutproducto = new LinearLayout(mContext);
            layoutproducto.setOrientation(LinearLayout.VERTICAL);
            layoutproducto.setPadding(10, 0, 0, 0);
            layoutproducto.addView(textoproducto);
            layoutproducto.addView(labelproducto);

            composicion = new LinearLayout(mContext);
            composicion.setPadding(0, 3, 0, 3);
            composicion.addView(imagenproducto);
            composicion.addView(layoutproducto);
        }



        return composicion;
    }

    /**
     * provincia is the family code used to find the image.
     */
    public void ItemImageTask(ImageView item, String provincia){
        final ImageView imagenproducto = item;
        final String producto = provincia;

        if (imagenproducto != null) {

            final ViewTreeObserver vto = imagenproducto.getViewTreeObserver();
            // The image is built once the view has been measured, so its size is known
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    // The favourites code gets the bundled star bitmap instead of a generated
                    // image.
                    if (pBasics.isEquals(producto,"*****")) {
                        BitmapDrawable bd = (BitmapDrawable) cCommon.getDrawable(R.drawable.star);
                        imagenproducto.setImageBitmap(bd.getBitmap());
                        return true;
                    }else {
                        // By pre-draw the view has been measured, so the width and height passed
                        // here are real pixel sizes that key the cached file.
                        GenerateImageFromScratch(imagenproducto.getWidth(),imagenproducto.getHeight(),imagenproducto,producto);

                        // Removing the listener makes generation run once; isAlive is checked
                        // because ViewTreeObserver throws IllegalStateException when used after it
                        // has died.
                        if(vto.isAlive()){
                            vto.removeOnPreDrawListener(this);
                        }

                        return true;
                    }
                }
            });
        }
    }

    private void GenerateImageFromScratch(int w, int h, ImageView imagenproducto, String producto) {
        Bitmap imagen=null;
        // The cache path depends on the image kind, the family code and the requested size, so
        // each size has its own file.
        String ImageFile = pImageDir.getImage(pImageDir.ImageKind.Familia,producto,w,h);

        // The cache is only read when a path was returned and that file exists on disk.
        if ((pBasics.isNotNullAndEmpty(ImageFile)) && (new File(ImageFile).exists())) {
            imagen = pImage.GetImageFromFile(ImageFile);
        }

        if (imagen != null){

        }else{

            gsGenericDataSource dbData = new gsGenericDataSource(null);
            dbData.setConnectionId("main");
            // Single quotes in the code are doubled so that it stays inside the SQL string
            // literal.
            dbData.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + (producto == null ? null : producto.replace("'", "''")) + "'");
            dbData.ActivateDataConnection();

            advCursor mCursor;
            mCursor = dbData.GetCursor().getCursor();

            // Only the first matching row is used.
            if (mCursor.getCount()>0) {
                mCursor.moveToFirst();

                if (mCursor.getBlob(mCursor.getColumnIndex("Imagen")) != null){
                    imagen = pImage.GetImagefromBytesNew(mCursor.getBlob(mCursor.getColumnIndex("Imagen")));
                }

            }
            // The cursor is closed before its connection, and the data source is released
            // afterwards.
            mCursor.close();
            dbData.CloseDataConnection();
            dbData.Destroy();

            // The resized bitmap is written to the cache path and replaces the database bitmap, so
            // later calls at the same size read the file instead of querying.
            if ( (pBasics.isNotNullAndEmpty(ImageFile)) && (imagen != null)) {
                imagen = pImage.SetFileFromBitmapAndResize(imagen,ImageFile,w,h);
            }

        }

        // When neither the file nor the database gives a bitmap, null is passed, which leaves the
        // view without an image.
        if (imagen != null) {
            if (imagenproducto != null) {
                imagenproducto.setImageBitmap(imagen);
            }
        }else{
            if (imagenproducto != null) {
                imagenproducto.setImageBitmap(imagen);
            }
        }

    }

}
