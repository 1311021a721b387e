/*
 * Shows an already built list of template items in a ListView inside a paper-bordered frame. It
 * does not generate items or watch any object; the caller hands over a new list through
 * ShowPreview each time. CreateVisualComponent must run first, because ShowPreview and Destroy use
 * listTicket. Destroy unbinds the list and releases its current items through cTicket's
 * ClearTemplateItems.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cTicket;

import java.util.ArrayList;

public class cPreview  {

    Context mContext;
    ListView listTicket;
    cPreviewAdapter previewAdapter;

    public cPreview(Context c) {
        mContext = c;
    }

    public void CreateVisualComponent(ViewGroup parentView) {
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(slp);
        mainLayout.setPadding(10,10,10,10); // Borde de la lista
        mainLayout.setBackgroundResource(R.drawable.gridview_closedborder_paper);

        listTicket = new ListView(mContext);
        listTicket.setBackgroundColor(Color.WHITE);
        listTicket.setDivider(new ColorDrawable(Color.WHITE));

        LinearLayout.LayoutParams listparams ;
        // On full-size screens the list is fixed at 600 dp converted to pixels, and otherwise it
        // fills the parent. This width drives text scaling in cPreviewAdapter: at density 2 it
        // gives 1200 px, minus 32 px padding leaves 1168, a factor of about 3.05.
        if(pBasics.IsFullSize()){
            listparams = new LinearLayout.LayoutParams(pBasics.dpToPx(mContext,600),  LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            listparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
        }
        listTicket.setLayoutParams(listparams);
        listTicket.setPadding(16, 0, 16, 0);

        mainLayout.addView(listTicket);

        parentView.addView(mainLayout);
    }

    public void ShowPreview(ArrayList<TemplateManager.TemplateCreatedItem> pTC) throws Exception {
        // The first non-null list creates and binds the adapter, and later lists only swap TC and
        // refresh. The registered observer has empty callbacks.
        if (pTC != null) {
            if (previewAdapter == null) {
                previewAdapter = new cPreviewAdapter(mContext, pTC);
                listTicket.setAdapter(previewAdapter);

                DataSetObserver observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                    }

                    @Override
                    public void onInvalidated() {
                    }
                };
                previewAdapter.registerDataSetObserver(observer);
            }else {
                previewAdapter.TC = pTC;
                previewAdapter.notifyDataSetChanged();
            }
        } else {
            // A null list drops the adapter and empties the view, so the next non-null call builds
            // a new adapter.
            if (previewAdapter != null)
                previewAdapter.notifyDataSetInvalidated();
            previewAdapter = null;
            listTicket.setAdapter(null);
        }

    }

    /**
     * Only the items held by the adapter at this moment are released.
     */
    public void Destroy() {
        if (listTicket != null)
            listTicket.setAdapter(null);
        if (previewAdapter != null) {
            if (previewAdapter.TC != null) {
                cTicket.getzTicket().ClearTemplateItems(previewAdapter.TC);
            }
        }
    }
}
