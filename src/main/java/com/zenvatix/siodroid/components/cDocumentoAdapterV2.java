/*
 * Shows the lines of one sdDocumento in a list view, built as one cDocumentoAdapterItemSimpleV2
 * wrapper per line whose estado is not "D". The document arrives in one of two ways:
 * go(sdDocumento) installs it at once, while go(clase, codigo) starts a cComm AsyncTask that
 * fetches it through syDocumentos and hands it over in onPostExecute. Two listeners keep the list
 * current: OTLISTENER on the document and OTLLISTENER on each wrapped line, and both make sure
 * notifyDataSetChanged runs on the main thread. getView reuses or inflates cDocumentoAdapterItemV2
 * rows and binds each to items[position]. Clicks record the selected line and its index, and an
 * OnLineSelected listener can veto them.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoCabecera;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;

import java.util.ArrayList;

public class cDocumentoAdapterV2 extends BaseAdapter {

    /**
     * Key of the document last requested, set by both go overloads before any loading starts.
     */
    String _CLASE;
    Integer _CODIGO;
    private sdDocumento DOCUMENTO = null;
    public Boolean IsEdicion = false;
    public Boolean ReadOnly = true;
    public ArrayList<View> Vistas = new ArrayList<View>();

    /**
     * The line of the last clicked row. Its index in items is kept in selectedElementNumber, which
     * is 0 when no match is found.
     */
    private sdDocumentoLinea selectedElement = null;
    private int selectedElementNumber = 0;

    public sdDocumentoLinea getSelectedElement() {
        return selectedElement;
    }

    /**
     * Notifies the list so rows can redraw their selected state; setSelectedElementNumber below
     * does not notify.
     */
    public void setSelectedElement(sdDocumentoLinea selectedElement) {
        this.selectedElement = selectedElement;
        notifyDataSetChanged();
    }

    public int getSelectedElementNumber() {
        return selectedElementNumber;
    }

    public void setSelectedElementNumber(int selectedElementNumber) {
        this.selectedElementNumber = selectedElementNumber;
    }

    /**
     * The inflater is fetched once here and reused by every getView call.
     */
    public cDocumentoAdapterV2(Context context, Boolean readOnly) {
        this.mContext = context;
        ReadOnly = readOnly;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Receives the loaded document, or null when the fetch failed or its result could not be used.
     */
    public interface OncCommCompleted {
        void onCompleted(sdDocumento doc);
    }

    /**
     * Loads asynchronously: an AsyncTask instance runs only once, so each call builds a fresh
     * cComm. TRAINING is read from cMain at call time, and the result is applied later on the main
     * thread. No completion callback is set on this path, so oncCommCompleted stays null.
     */
    public void go(String clase, Integer codigo) {

        this._CLASE = clase;
        this._CODIGO = codigo;

        cComm comm = new cComm();
        cCommData commdata = new cCommData();
        commdata.CLASE = this._CLASE;
        commdata.CODIGO = this._CODIGO;
        commdata.TRAINING = cMain.TRAINING;
        comm.execute(commdata);

    }

    /**
     * Synchronous path: subscribes OTLISTENER to d and builds the list right away on the calling
     * thread, which therefore should be the UI thread.
     */
    public void go(final sdDocumento d)
    {
        this._CLASE = d.GetCabecera().getClase();
        this._CODIGO = d.GetCabecera().getNumDocumento();
        this.DOCUMENTO = d;
        this.DOCUMENTO.addOnDocumentoListener(OTLISTENER);
        DataCompleted();
    }

    /**
     * Empties the list and reports the current DOCUMENTO, which every caller in this class has
     * already set to null.
     */
    public void DataNotCompleted() {
        items.clear();
        notifyDataSetChanged();

        if (onProductoDocumentoListener != null)
            onProductoDocumentoListener.onDocumentoReaded(DOCUMENTO);

    }

    /**
     * Rebuilds items from every line of DOCUMENTO except those with estado "D". For example, lines
     * A, B("D"), C give items [A, C]. DOCUMENTO must be non-null, and each kept line gets
     * OTLLISTENER through AddNewItem.
     */
    public void DataCompleted() {
        items.clear();
        for (sdDocumentoLinea dl : DOCUMENTO.GetLineasDocumento()) {
            if (!(pBasics.isEquals(dl.getEstado(),"D"))) {
                AddNewItem(dl);
            }
        }
        notifyDataSetChanged();

        if (onProductoDocumentoListener != null)
            onProductoDocumentoListener.onDocumentoReaded(DOCUMENTO);

    }

    /**
     * Bridges document events to onProductoDocumentoListener and keeps items in step with newly
     * added lines.
     */
    sdDocumento.OnDocumentoListener OTLISTENER = new sdDocumento.OnDocumentoListener() {
        @Override
        public void onDocumentoChanged(sdDocumento _d) {
            if (onProductoDocumentoListener != null)
                onProductoDocumentoListener.onDocumentoChanged(DOCUMENTO);
        }

        @Override
        public void onLineaAdded(final sdDocumentoLinea _dl) {

            try {

                // Adding to items and notifying must happen on the UI thread. A call from a
                // background thread is therefore posted to the main looper instead of being run
                // inline.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    AddNewLineListener(_dl);
                    notifyDataSetChanged();
                    if (DOCUMENTO.GetActiveLine(0)!=null) DOCUMENTO.GetActiveLine(0).IsModified = false;
                } else {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable() {
                        public void run() {
                            AddNewLineListener(_dl);
                            notifyDataSetChanged();
                            if (DOCUMENTO.GetActiveLine(0)!=null) DOCUMENTO.GetActiveLine(0).IsModified = false;
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("OTLISTENER", "Fallo onLineaAdded");
            }

            // Runs right away, so when the add was posted, the outer listener can hear of it
            // before items has the new line.
            if (onProductoDocumentoListener != null)
                onProductoDocumentoListener.onDocumentoLineAdded(DOCUMENTO);

        }
    };

    public void AddNewLineListener(sdDocumentoLinea _ol) {
        if (!(pBasics.isEquals(_ol.getEstado(),"D"))) {
            AddNewItem(_ol);
        }

    }

    /**
     * When a line turns "D", items is rebuilt from scratch so the deleted line drops out. Any
     * other line change only needs a redraw. The rebuild runs on the calling thread, and only the
     * notify is marshalled to the main thread.
     */
    sdDocumentoLinea.OnDocumentoLineaListener OTLLISTENER = new sdDocumentoLinea.OnDocumentoLineaListener() {
        @Override
        public void onDocumentoLineaChanged(sdDocumentoLinea dl) {

            try {

                if (pBasics.isEquals(dl.getEstado(),"D")) {
                    items.clear();
                    for (sdDocumentoLinea mdl : DOCUMENTO.GetLineasDocumento()) {
                        if (!(pBasics.isEquals(mdl.getEstado(),"D"))) {
                            AddNewItem(mdl);
                        }
                    }
                }

                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    notifyDataSetChanged();
                } else {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable() {
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("OTLLISTENER", "Fallo onTicketLineaChanged");
            }

        }
    };

    /**
     * Carries the fetch parameters into the background task.
     */
    public class cCommData {
        public String CLASE;
        public Integer CODIGO;
        public Boolean TRAINING;
    }
    /**
     * doInBackground does the fetch off the main thread and stores the raw result in RESULT_TMP.
     * onPostExecute reads it on the main thread and handles three cases: null, a String error
     * code, or a document.
     */
    public class cComm extends AsyncTask<cCommData, String, Boolean> {

        private cCommData DATA;
        private OncCommCompleted oncCommCompleted = null;
        private Object RESULT_TMP;

        @Override
        protected Boolean doInBackground(cCommData... datas) {
            DATA = datas[0];
            return RunThread();
        }

        /**
         * Always returns true. The outcome travels in RESULT_TMP, not in the Boolean passed to
         * onPostExecute.
         */
        private Boolean RunThread() {
            // The result is either a document or a String error code
            RESULT_TMP = syDocumentos.getDocumento(DATA.TRAINING, DATA.CLASE, DATA.CODIGO);
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void SetOncCommCompleted(OncCommCompleted _oncCommCompleted) {
            this.oncCommCompleted = _oncCommCompleted;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // A null result is reported as an IO error. DOCUMENTO is cleared and the list emptied
            // only after the user dismisses the message.
            if (RESULT_TMP == null) {
                // pMessage holds a single global callback, so each branch installs its own just
                // before showing the message and removes it once it has run.
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        DOCUMENTO = null;
                        DataNotCompleted();
                        if (cComm.this.oncCommCompleted != null)
                            cComm.this.oncCommCompleted.onCompleted(null);
                        pMessage.removeOnMessageCallback();
                    }
                });
                pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));
                return;
            }

            // An error code clears DOCUMENTO right away. Each of the four known codes shows its
            // own translated message, then empties the list when dismissed. Any other string shows
            // nothing and calls no callback.
            if (RESULT_TMP instanceof String) {

                DOCUMENTO = null;

                if (pBasics.isEquals((String)RESULT_TMP,"USRBLOCK")) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (cComm.this.oncCommCompleted != null)
                                cComm.this.oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("USR_LOCK"));
                }

                if (pBasics.isEquals((String)RESULT_TMP,"TERMBLOCK")) {

                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (cComm.this.oncCommCompleted != null)
                                cComm.this.oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("TERM_LOCK"));

                }

                if (pBasics.isEquals((String)RESULT_TMP,"NOTEXIST")) {

                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (cComm.this.oncCommCompleted != null)
                                cComm.this.oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("NOT_EXISTS"));

                }

                if (pBasics.isEquals((String)RESULT_TMP,"IOERROR")) {

                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (cComm.this.oncCommCompleted != null)
                                cComm.this.oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));

                }

                return;

            }

            // Success path: the old document is unsubscribed before the swap so it no longer
            // drives this adapter, then the new one is subscribed and the list rebuilt. Any
            // exception, a failed cast included, reports null to oncCommCompleted.
            try {
                sdDocumento result = (sdDocumento)RESULT_TMP;
                if (result != null) {
                    result.UnFreeze();

                    if (DOCUMENTO != null) DOCUMENTO.removeOnDocumentoListener(OTLISTENER);
                    DOCUMENTO = result;
                    DOCUMENTO.addOnDocumentoListener(OTLISTENER);

                    DataCompleted();

                    if (oncCommCompleted != null) oncCommCompleted.onCompleted(DOCUMENTO);
                }
            } catch (Exception e) {
                if (oncCommCompleted != null) oncCommCompleted.onCompleted(null);
            }

        }

        @Override
        protected void onProgressUpdate(String... prog) {
            super.onProgressUpdate(prog);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * One wrapper per non-deleted line, in document order. getView indexes it by position, so it
     * has to line up with the document's active lines.
     */
    protected ArrayList<cDocumentoAdapterItemSimpleV2> items = new ArrayList<>();

    /**
     * The OnLineSelected listener may return false to cancel. Otherwise the clicked line becomes
     * selected, and its index is looked up first by wrapper identity and then by matching the line
     * reference. The exception handler covers a row whose simple is null.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onLineSelected != null)
                if (!onLineSelected.onClick((cDocumentoAdapterItemV2)view))
                    return;
            setSelectedElement(((cDocumentoAdapterItemV2) view).getDocumentoLinea());

            try {
                setSelectedElementNumber(items.indexOf(((cDocumentoAdapterItemV2) view).simple));

                // Example: if the clicked row's line is held by items[2], the loop sets 2 and
                // returns. With no match it falls through, and the index is reset to 0 even if
                // indexOf found one.
                for (cDocumentoAdapterItemSimpleV2 ally : items) {
                    if (ally.getDocumentoLinea() == ((cDocumentoAdapterItemV2) view).simple.getDocumentoLinea()) {
                        setSelectedElementNumber(items.indexOf(ally));
                        return;
                    }
                }
            } catch (Exception ex) {
                setSelectedElementNumber(0);
            }

            setSelectedElementNumber(0);

        }
    };

    /**
     * Same selection logic as OCL. The long click is always consumed, because true is returned
     * even when the listener vetoes it.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            if (onLineSelected != null)
                if (!onLineSelected.onLongClick((cDocumentoAdapterItemV2) view))
                    return true;
            setSelectedElement(((cDocumentoAdapterItemV2) view).getDocumentoLinea());

            try {
                setSelectedElementNumber(items.indexOf(((cDocumentoAdapterItemV2) view).simple));

                for (cDocumentoAdapterItemSimpleV2 ally : items) {
                    if (ally.getDocumentoLinea() == ((cDocumentoAdapterItemV2) view).simple.getDocumentoLinea()) {
                        setSelectedElementNumber(items.indexOf(ally));
                        return true;
                    }
                }
            } catch (Exception ex) {
                setSelectedElementNumber(0);
            }

            setSelectedElementNumber(0);

            return true;
        }
    };

    /**
     * Subscribes the line so later changes to it, such as becoming "D", reach OTLLISTENER.
     */
    protected void AddNewItem(sdDocumentoLinea _ol) {
        cDocumentoAdapterItemSimpleV2 newticket = new cDocumentoAdapterItemSimpleV2(_ol);
        items.add(newticket);
        _ol.addOnDocumentoLineaListener(OTLLISTENER);

    }

    /**
     * The count comes from the document's active lines, not from items.size(), and is 0 while no
     * document is loaded.
     */
    @Override
    public int getCount() {
        if (DOCUMENTO == null) return 0;
        return DOCUMENTO.GetActiveLinesCount();
    }

    @Override
    public Object getItem(int i) {
        if (DOCUMENTO != null)
            return DOCUMENTO.GetActiveLine(i);
        else
            return null;
    }

    /**
     * The id is just the position, so it does not follow a line when items are rebuilt.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public sdDocumentoCabecera getDocumentoCabecera() {
        if (DOCUMENTO == null) return null;
        return DOCUMENTO.GetCabecera();
    }

    public sdDocumento getDocumento() {
        return this.DOCUMENTO;
    }

    /**
     * Single-slot listener: setting a new one replaces the previous one, and null disables it.
     */
    OnProductoDocumentoListener onProductoDocumentoListener = null;

    public void setOnProductoDocumentoListener(OnProductoDocumentoListener listener) {
        this.onProductoDocumentoListener = listener;
    }

    OnLineSelected onLineSelected = null;

    public void setOnLineSelected(OnLineSelected listener) {
        this.onLineSelected = listener;
    }

    public interface OnProductoDocumentoListener {
        void onDocumentoChanged(sdDocumento dv);

        void onDocumentoLineAdded(sdDocumento dv);

        void onDocumentoReaded(sdDocumento dv);

    }

    public interface OnLineSelected {
        public boolean onClick(cDocumentoAdapterItemV2 adapteritem);
        public boolean onLongClick(cDocumentoAdapterItemV2 adapteritem);
    }

    LayoutInflater infalInflater;
    private Context mContext;

    /**
     * A recycled row is kept only when its line has the same estado as the active line at this
     * position. Otherwise it is detached (image, line listener, self reference) and a fresh row is
     * inflated. Either way the row gets click handlers and is then bound to items[position].
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        cDocumentoAdapterItemV2 returnedView = (cDocumentoAdapterItemV2) convertView;

        Boolean mustBeCreated = true;

        if (returnedView == null) {
            if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D"))
                returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            else
                returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            returnedView.Adapter = this;
        } else {

            try {
                // A recycled row without a line throws here, and the exception leaves
                // mustBeCreated true, which forces a fresh inflate.
                if (pBasics.isEquals(returnedView.getDocumentoLinea().getEstado(), DOCUMENTO.GetActiveLine(position).getEstado())) {
                    mustBeCreated = false;
                }
            } catch (Exception ex) {

            }

            if (!mustBeCreated) {
                //os mantenemos
                returnedView.Adapter = this;
            } else {
                //hay que borrarlos y crear nuevos


                returnedView.ClearImage();
                returnedView.RemoveTicketListener();
                returnedView.ClearSelfRef();
                returnedView.Adapter = null;

                if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D"))
                    returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                else
                    returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                returnedView.Adapter = this;

            }
        }

        returnedView.setClickable(true);
        returnedView.setOnClickListener(OCL);
        returnedView.setOnLongClickListener(OLCL);

        try {

            // Binding is redone only when the row holds a different wrapper than items[position].
            // In that case its old line listener is dropped and the active line is attached.
            mustBeCreated = false;

            if (!items.get(position).equals(returnedView.simple)) {
                mustBeCreated = true;
                returnedView.RemoveTicketListener();
                returnedView.setDocumentoLinea(DOCUMENTO.GetActiveLine(position));
            }

            returnedView.simple = items.get(position);
            returnedView.LastArtic = items.get(position).LastArtic;
            Boolean oldModified = DOCUMENTO.GetActiveLine(0).IsModified;

            // Row 0 is always fully reconstructed, even when its wrapper did not change.
            returnedView.ConstructView(position == 0 ? true : mustBeCreated);

            if(position==0)
                DOCUMENTO.GetActiveLine(0).IsModified=oldModified;
            else
                DOCUMENTO.GetActiveLine(0).IsModified=false;


        } catch (Exception ex) {
            // Any failure while binding, such as a position past the end of items, is only
            // printed. The row is returned in whatever state it reached.
            ex.printStackTrace();
        }
        return returnedView;
    }

    /**
     * Unsubscribes from the document and drops the list. items is then null, so the adapter must
     * not be given a document again after Destroy.
     */
    public void Destroy() {
        if (DOCUMENTO != null) {
            DOCUMENTO.removeOnDocumentoListener(OTLISTENER);
            items.clear();
            items = null;
            DOCUMENTO = null;
        }
        // Runs even when no document was loaded, so the list view always drops its current rows.
        notifyDataSetInvalidated();
    }

    /**
     * Alternative binding routine with the same flow as getView, plus debug logging of each reuse
     * decision.
     */
    public View getView_OLD(final int position, View convertView, ViewGroup parent) {

        // Check if an existing Vistadocumento_item_v3 view is being reused, otherwise inflate the view
        cDocumentoAdapterItemV2 returnedView = (cDocumentoAdapterItemV2) convertView;

        Boolean mustBeCreated = true;

        if (returnedView == null) {
            Log.d("getView", "position = " + position + " and convertView is null");
            if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D"))
                returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            else
                returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            returnedView.Adapter = this;

        } else {

            // The estado to compare is taken from GetLineasDocumento(), the full line list, while
            // the rows are built from GetActiveLine.
            Boolean equals = pBasics.isEquals(returnedView.getDocumentoLinea().getEstado(), DOCUMENTO.GetLineasDocumento().get(position).getEstado());

            // A recycled row is reused when its estado matches, except at position 0 while that
            // line is flagged IsModified. For example, position 0 with IsModified true always
            // inflates a new row.
            if ((position != 0 || !DOCUMENTO.GetLineasDocumento().get(position).IsModified) && equals) {
                Log.d("getView", "position = " + position + " and convertView is not null and all is equals");
                returnedView.Adapter = this;
            } else {
                Log.d("getView", "position = " + position + " and convertView is not null and none is equals");

                returnedView.ClearImage();
                returnedView.RemoveTicketListener();
                returnedView.ClearSelfRef();
                returnedView.Adapter = null;

                if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D"))
                    returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                else
                    returnedView = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                returnedView.Adapter = this;

            }
        }

        returnedView.setClickable(true);
        returnedView.setOnClickListener(OCL);
        returnedView.setOnLongClickListener(OLCL);

        try {

            mustBeCreated = false;

            if (!items.get(position).equals(returnedView.simple)) {
                mustBeCreated = true;
                Log.d("cTicketAdapterV2", " mustbecreated = true on position " + position);
                returnedView.RemoveTicketListener();
                returnedView.setDocumentoLinea(DOCUMENTO.GetActiveLine(position));
            }

            // The wrapper and LastArtic are copied onto the row whether or not it was rebound.
            returnedView.simple = items.get(position);
            returnedView.LastArtic = items.get(position).LastArtic;
            // Unlike getView, row 0 is rebuilt only when its wrapper changed, and IsModified is
            // never saved or reset.
            returnedView.ConstructView(mustBeCreated);
        } catch (Exception ex) {

        }
        // Binding errors are swallowed silently, and the row is returned as far as it got.
        return returnedView;

    }

}
