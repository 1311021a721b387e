/*
 * Shows a rendered preview of an sdParte as a list of template items inside a paper-bordered
 * frame. CreateVisualComponent must run before ShowParte, because ShowParte and Destroy use
 * listTicket. ShowParte builds the items through RegenParte and gives them to a
 * cPartePreviewAdapter, which is created on the first call and reused after that. While a part is
 * shown, OTLISTENER rebuilds the items on each part change, and old item lists go through
 * cTicket's ClearTemplateItems before being replaced. FreezeView stops live updates; Destroy
 * releases list, items and listener.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;

import java.util.ArrayList;

public class cPartePreview {
    Context mContext;
    ListView listTicket;
    cPartePreviewAdapter parteAdapter;
    public sdParte PARTE;
    protected ContentValues REF;
    public Boolean ReadOnly = true;

    public cPartePreview(Context ctx) {
        mContext = ctx;

    }

    /**
     * The 16-pixel left and right padding on the list is part of what cPartePreviewAdapter
     * subtracts from the list width when it scales text.
     */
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

        LinearLayout.LayoutParams listparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
        listTicket.setLayoutParams(listparams);
        listTicket.setPadding(16, 0, 16, 0);

        mainLayout.addView(listTicket);

        parentView.addView(mainLayout);
    }

    public void ShowParte(sdParte PArt, ContentValues ref) throws Exception {
        // Detaches from the previously shown part first, so only the current part can trigger
        // rebuilds.
        if (PARTE != null)
            PARTE.removeOnParteListener(OTLISTENER);
        PARTE = PArt;
        REF = ref;
        if (PARTE != null) {
            Log.d("cPartePreview", "ShowParte");

            // Removing before the add below keeps the listener from being registered twice when
            // the same part is shown again.
            PARTE.removeOnParteListener(OTLISTENER);

            // On the first show the adapter is created and bound. The registered observer has
            // empty callbacks.
            if (parteAdapter == null) {
                parteAdapter = new cPartePreviewAdapter(mContext, RegenParte(ref));
                listTicket.setAdapter(parteAdapter);

                DataSetObserver observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                    }

                    @Override
                    public void onInvalidated() {
                    }
                };
                parteAdapter.registerDataSetObserver(observer);
            } else {
                // The old items are released before the reference is replaced; a null TC skips
                // that step.
                if (parteAdapter.TC != null) {
                    cTicket.getzTicket().ClearTemplateItems(parteAdapter.TC);
                    parteAdapter.TC = new ArrayList<>();
                }
                parteAdapter.TC = RegenParte(ref);
                parteAdapter.notifyDataSetChanged();
            }

            PARTE.addOnParteListener(OTLISTENER);
        } else {
            // Showing null drops the adapter and empties the list, so the next non-null part
            // builds a new adapter.
            if (parteAdapter != null)
                parteAdapter.notifyDataSetInvalidated();
            parteAdapter = null;
            listTicket.setAdapter(null);
        }

    }

    /**
     * Only stops live updates; the list keeps showing the last built items until ShowParte is
     * called again.
     */
    public void FreezeView() {
        if (PARTE != null)
            PARTE.removeOnParteListener(OTLISTENER);
    }

    sdParte.OnParteListener OTLISTENER = new sdParte.OnParteListener() {
        @Override
        public void onParteChanged(sdParte parte) {
            // If RegenParte throws after the old items were cleared, TC stays the fresh empty list
            // and the preview goes blank. With no adapter, the NullPointerException from
            // parteAdapter.TC is caught and printed here too.
            try {
                try {
                    if (parteAdapter.TC != null) {
                        cTicket.getzTicket().ClearTemplateItems(parteAdapter.TC);
                        parteAdapter.TC = new ArrayList<>();
                    }
                    parteAdapter.TC = RegenParte(REF);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (parteAdapter != null) {
                parteAdapter.notifyDataSetInvalidated();
            }

        }

        @Override
        public void onCobroAdded(sdPartePago CobroAdded) {

        }
    };

    /**
     * The format number comes from config CLNT/FORMATO and defaults to 1 when empty. For example,
     * "3" calls PreviewParte(PARTE, 3), while a non-numeric value throws NumberFormatException to
     * the caller. Both branches make the same call, so ref does not change the result.
     */
    private ArrayList<TemplateManager.TemplateCreatedItem> RegenParte(ContentValues ref) throws Exception {
        Log.d("cPartePreview", "RegenParte");
        String mi = gsConfigData.GetConfig("CLNT","FORMATO");
        if(ref == null) {
            if (cCommon.isNotNullAndEmpty(mi)) {
                return cParte.PreviewParte(PARTE, Integer.parseInt(mi));
            } else {
                return cParte.PreviewParte(PARTE,1);
            }
        } else{
            if (cCommon.isNotNullAndEmpty(mi)) {
                return cParte.PreviewParte(PARTE, Integer.parseInt(mi));
            } else {
                return cParte.PreviewParte(PARTE,1);
            }
        }
    }


    /**
     * Returns null before the first ShowParte and after showing a null part.
     */
    public cPartePreviewAdapter GetAdapter() {
        return parteAdapter;
    }


    /**
     * The list is unbound first, so it stops drawing items before they are cleared.
     */
    public void Destroy() {
        if (listTicket != null)
            listTicket.setAdapter(null);
        if (parteAdapter != null) {
            if (parteAdapter.TC != null) {
                cTicket.getzTicket().ClearTemplateItems(parteAdapter.TC);
            }
        }
        if (PARTE != null)
            PARTE.removeOnParteListener(OTLISTENER);
    }
}
