/*
 * Supplies a grid with one sale-menu entry, kept in three parallel arrays that FillMenu sizes to
 * one slot and fills at index 0 with a code, a localized label and an icon. getCount, getItem and
 * getView read those arrays by position, and getView puts only the icon into a freshly inflated
 * item layout.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cMenuVentaAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Parallel arrays where index i of each describes the same menu item.
     */
    private String[] lCodigos;
    private String[] lTextos;
    private Drawable[] lImages;

    public cMenuVentaAdapter(Context c) {
        mContext = c;

        this.FillMenu();
    }

    private void FillMenu() {
        // The array length alone decides getCount, so adding an entry means enlarging all three
        // arrays and calling AddMenuItem with the next index; an index past the length throws
        // ArrayIndexOutOfBoundsException.
        lCodigos = new String[1];
        lTextos = new String[1];
        lImages = new Drawable[1];

        this.AddMenuItem(0,"Cobro", cCommon.getLanguageString(R.string.Cobrar),mContext.getResources().getDrawable(R.drawable.bt_cobrar));
    }

    private void AddMenuItem(int Index, String ID, String TEXT, Drawable Image){
        this.lCodigos[Index] = ID;
        this.lTextos[Index] = TEXT;
        this.lImages[Index] = Image;
    }

    @Override
    public int getCount() {
        return lCodigos.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's code string, for example "Cobro" at position 0, rather than its
        // label.
        return lCodigos[position];
    }

    /**
     * True on API level 11 and above.
     */
    public static Boolean IsHoneycomb() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        // A new view is inflated on every call; convertView is not reused.
        gridView =  inflater.inflate(R.layout.actionsmini_item, parent, false);;

        if (IsHoneycomb()) {
            GridView grillita;
            grillita = (GridView) parent;
            int w = grillita.getWidth()/grillita.getNumColumns();
        } else {
            // Before Honeycomb each cell gets a fixed height of 120 pixels and the full width of
            // its column.
            gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 120));
        }

        ImageView imageView = (ImageView) gridView.findViewById(R.id.actionsmini_item_image);

        try {
            // The icon is looked up by the same position index as the code.
            imageView.setImageDrawable(lImages[position]);
        } catch (Exception ex) {

        }

        return gridView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
