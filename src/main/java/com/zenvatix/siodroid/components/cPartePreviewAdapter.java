/*
 * Turns a list of preview template items into list rows, one row per item. cPartePreview owns the
 * list: it replaces TC directly and then calls notifyDataSetChanged or notifyDataSetInvalidated.
 * Each row is a new white LinearLayout holding one of three things: an image, a text image
 * stretched to full width, or a TextView whose size is scaled to the list's inner width. Rows are
 * never recycled, and convertView is ignored.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

import java.util.ArrayList;

public class cPartePreviewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * A null list shows as an empty list. The items are released by the owner through
     * ClearTemplateItems, not here.
     */
    public ArrayList<TemplateManager.TemplateCreatedItem> TC = null;

    public ArrayList<View> Vistas = new ArrayList<>();

    public cPartePreviewAdapter(Context c, ArrayList<TemplateManager.TemplateCreatedItem> ttc) {
        mContext = c;
        TC = ttc;
    }

    @Override
    public int getCount() {
        if (TC == null)
            return 0;
        return TC.size();
    }

    @Override
    public Object getItem(int position) {
        if (TC != null)
            return TC.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * listener of this adapter: Used for event propagation to Views
     * */
    public interface OnLineaPagoListener {
        void onTicketChanged(sdTicket ticket);
        void onTicketReaded(sdTicket ticket);
        void onLineaPagoRemove(Object Info);
    }
    /**
     * Holds only one listener; the setter replaces any earlier one.
     */
    OnLineaPagoListener onLineaPagoListener = null;

    public void setOnProductoTicketListener(OnLineaPagoListener onLineaPagoListener)
    {
        this.onLineaPagoListener = onLineaPagoListener;
    }

    // builds a row for each template item: an image, a rendered text image or a scaled text line
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Order matters: _Image wins over _TextImage, and only when both are null is _AccessText
        // read. In that case _AccessText must not be null.
        if (TC.get(position)._Image != null) {
            ImageView imgview = new ImageView(mContext);
            imgview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imgview.setImageBitmap(TC.get(position)._Image);

            LinearLayout ly = new LinearLayout(mContext);
            ly.setPadding(0,0,0,0);
            ly.addView(imgview);
            ly.setBackgroundColor(Color.WHITE);
            return ly;
        } else if (TC.get(position)._TextImage != null) {
            ImageView imgview = new ImageView(mContext);
            imgview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            imgview.setImageBitmap(TC.get(position)._TextImage);


            // With FIT_XY and adjusted bounds, the text image is stretched to the row's full
            // width.
            imgview.setAdjustViewBounds(true);
            imgview.setScaleType(ImageView.ScaleType.FIT_XY);

            LinearLayout ly = new LinearLayout(mContext);
            ly.setPadding(0,0,0,0);
            ly.setBackgroundColor(Color.WHITE);

            ly.addView(imgview);
            return ly;
        } else {
            TextView tview = new TextView(mContext);
            tview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Every text row uses the fixed cMain.tf_pasounico typeface and black text, whatever
            // the template's own styling.
            tview.setTypeface(cMain.tf_pasounico);
            tview.setText(TC.get(position)._AccessText.getText());
            tview.setGravity(TC.get(position)._AccessText.getGravity());
            // text size is scaled from a 383-unit wide template to the list's inner width
            float tsize =TC.get(position)._AccessText.getTextSize();
            // For example, a list 415 px wide with 16 px padding on each side gives w = 383 and
            // factor 1, so sizes stay unchanged. At an inner width of 766 a 20 px size becomes 40
            // px. Before the parent is laid out its width is 0, so the size becomes 0.
            int w = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            float y = (float)w/383;
            tsize = tsize * y;
            tview.setTextSize(TypedValue.COMPLEX_UNIT_PX,tsize);

            tview.setTextColor(Color.BLACK);

            LinearLayout ly = new LinearLayout(mContext);
            ly.setPadding(0,0,0,0);
            ly.addView(tview);
            ly.setBackgroundColor(Color.WHITE);
            return ly;
        }
    }
}
