/*
 * Renders each template item of a preview as one list row. It is driven by cPreview, which sets TC
 * and refreshes. A row holds either the item's image, its text image stretched across the width,
 * or a black TextView in the cMain.tf_pasounico typeface. The TextView copies the item's text and
 * gravity, and its size is scaled by the list's inner width over 383. Rows are built anew on each
 * call, and convertView is ignored.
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

import java.util.ArrayList;

public class cPreviewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * A null list gives zero rows and a null item; cPreview replaces this field directly.
     */
    public ArrayList<TemplateManager.TemplateCreatedItem> TC = null;

    public cPreviewAdapter(Context c, ArrayList<TemplateManager.TemplateCreatedItem> ttc) {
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

    // builds a row for each template item: an image, a rendered text image or a scaled text line
    public View getView(int position, View convertView, ViewGroup parent) {
        // _Image takes precedence, then _TextImage. _AccessText is used only when both are null,
        // and it must then be present.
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


            // Adjusted bounds plus FIT_XY stretch the text image to the row width, keeping rows as
            // wide as the list.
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
            tview.setTypeface(cMain.tf_pasounico);
            tview.setText(TC.get(position)._AccessText.getText());
            tview.setGravity(TC.get(position)._AccessText.getGravity());
            // text size is scaled from a 383-unit wide template to the list's inner width
            float tsize =TC.get(position)._AccessText.getTextSize();
            // For example, a 20 px template size in a list of 799 px with 16 px side padding gives
            // w = 767 and a factor of about 2.0, so the text is drawn at about 40 px. A parent not
            // yet measured has width 0 and yields size 0.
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
