/*
 * Turns each row of a families cursor into one bitmap that shows the row's picture above its name,
 * for a carousel. The cursor is set from outside through THECURSOR, and getCount reports zero
 * while it is null. getView moves the cursor to the position and builds a small off-screen layout
 * from the "Imagen" and "Nombre" columns. It then measures and lays out that layout, snapshots it
 * through the drawing cache, and hands a copy of the snapshot to an ImageView. getItemCodigo reads
 * the "Codigo" column at a position for callers that need the family code.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;

public class cPadFamiliasAdapterImages extends BaseAdapter {
    private int mGalleryItemBackground;
    private Context mContext;
    public Cursor THECURSOR;

    public cPadFamiliasAdapterImages(Context c) {
        mContext = c;

        // Only the first attribute of the familias_carousel styleable is read, with 0 as the
        // default when it is missing, and the TypedArray is recycled once the value is read.
        TypedArray attributes = mContext.obtainStyledAttributes(R.styleable.familias_carousel);
        mGalleryItemBackground = attributes.getResourceId(0, 0);
        attributes.recycle();
    }

    public int getCount() {
        // A null cursor counts as an empty list, so the gallery never asks getView for a row
        // before a cursor is assigned.
        if (THECURSOR==null)
            return 0;

        return THECURSOR.getCount();
    }

    public String getItemCodigo(int position) {
        // This moves the shared cursor, the same one getView moves, so it needs a non-null
        // THECURSOR and a position within the cursor's row count.
        THECURSOR.moveToPosition(position);
        return THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
    }

    public Object getItem(int position) {
        // The position itself stands in for the item, so callers that need the row's data use
        // getItemCodigo.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    //Create a new ImageView for each item referenced by the Adapter.
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            THECURSOR.moveToPosition(position);

            TextView label = new TextView(mContext);
            label.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
            label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            label.setPadding(0, 0, 0, 2);
            label.setTextSize(15);
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            label.setSingleLine(false);
            label.setTextColor(Color.BLACK);
            label.setTypeface(cMain.tf_ni);

            ImageView image = new ImageView(mContext);
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setImageDrawable(pImage.GetImagefromBytes(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")), cCore.context));
            // These layout params replace the WRAP_CONTENT ones above, fixing the picture at 100
            // by 100 pixels.
            image.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            image.setPadding(0, 0, 0, 0);

            LinearLayout texto = new LinearLayout(mContext);
            texto.setOrientation(LinearLayout.VERTICAL);
            texto.setPadding(0, 0, 0, 0);
            texto.addView(label);

            LinearLayout dibujo = new LinearLayout(mContext);
            dibujo.setBackgroundResource(R.drawable.my_closedbordergallery_selected);
            dibujo.setOrientation(LinearLayout.VERTICAL);
            dibujo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dibujo.addView(image);
            dibujo.addView(texto);

            // UNSPECIFIED specs let the layout take its natural size: the 100 by 100 picture over
            // the label's height. The layout call at 0,0 then gives it that size, so the drawing
            // cache has a width and height to draw into.
            dibujo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            dibujo.layout(0, 0, dibujo.getMeasuredWidth(), dibujo.getMeasuredHeight());
            dibujo.setDrawingCacheEnabled(true);
            Bitmap cachedBitmap = dibujo.getDrawingCache();
            // A copy is kept because the cached bitmap is recycled below, and only the copy stays
            // usable in the returned view.
            Bitmap copyBitmap = Bitmap.createBitmap(cachedBitmap);

            // A recycled view is reused and given the bitmap drawn for this row.
            ImageView imageView = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(mContext);
            imageView.setBackgroundColor(0); // or set other color
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(copyBitmap);
            // The view id carries the row position.
            imageView.setId(position);

            cachedBitmap.recycle();

            return imageView;
        } catch (Exception ex) {
            // On any failure the recycled view is returned unchanged, which is null when none was
            // passed in.
            return convertView;
        }
    }
}
