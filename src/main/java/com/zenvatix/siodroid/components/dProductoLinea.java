/*
 * Drives a product-line panel that shows the selected ticket line as two lines of text (quantity
 * with unit and price, then the article name) and wires its plus, minus, cancel and actions
 * buttons. Initialize binds the button handlers and draws the first state; setLinea then stores a
 * line, redraws it and tells the OnProductoLineaListener. Button presses go to the iLineOptions
 * callbacks with the current line. The private deletion routine confirms with the user, then marks
 * lines as "D" while holding the ticket's line lock.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class dProductoLinea extends cSiodroidComponent{
    private View mView;
    private Context mContext;
    /**
     * Currently shown line; null means nothing is selected, which blanks the text and hides plus
     * and minus.
     */
    private sdTicketLinea linea = null;
    /**
     * Needed by the deletion routine, which locks on ticket.lineasLockObject and walks its lines,
     * so it must be set before a deletion is confirmed.
     */
    private sdTicket ticket = null;
    OnProductoLineaListener onProductoLineaListener = null;
    private iLineOptions lineOptions = null;

    public sdTicket getTicket(){
        return this.ticket;
    }

    public void setTicket(sdTicket _ticket){
        this.ticket = _ticket;
    }

    public sdTicketLinea getLinea(){
        return linea;
    }
    /**
     * The panel is redrawn before the listener is told, so the listener sees it already updated;
     * passing null clears the panel and still notifies with null.
     */
    public void setLinea(sdTicketLinea _linea){
        linea=_linea;
        ShowLinea();
        if (onProductoLineaListener!=null)
            onProductoLineaListener.onSelectLinea(_linea);
    }

    public void setOnProductoLineaListener(OnProductoLineaListener _onProductoLineaListener){
        onProductoLineaListener=_onProductoLineaListener;
    }

    public dProductoLinea(Context context, View view) {
        super();
        mContext = context;
        mView = view;
    }

    public void Hide(){
        mView.setVisibility(View.GONE);
    }

    public void Show(){
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up each child view in mView. The text is fixed at two lines because ShowLinea writes
     * quantity and price on the first line and the article name on the second.
     */
    public void Initialize(){
        // Texto producto
        TextView _textoproducto = (TextView)mView.findViewById(R.id.pad_linea_textoproducto);
        _textoproducto.setMaxLines(2);
        _textoproducto.setLines(2);
        _textoproducto.setText("");
        // Plus
        ((Button)mView.findViewById(R.id.pad_linea_button_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Plus();
            }
        });
        // Minus
        ((Button)mView.findViewById(R.id.pad_linea_button_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Minus();
            }
        });
        // Cancel
        ((Button)mView.findViewById(R.id.pad_linea_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Cancel();
            }
        });
        // Acciones
        Button btnAcciones = ((Button)mView.findViewById(R.id.pad_linea_button_acciones));
        // The actions button starts hidden, and nothing in this class makes it visible again.
        btnAcciones.setVisibility(View.GONE);
        btnAcciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action_Actions();
            }
        });
        // Inicializar
        ShowLinea();
    }

    public void ShowLinea(){
        String _text = "";
        if (this.linea!=null){
            String _cantidad;
            String _cantidadDecimal;
            String _unidad;

            // A missing unit code is written back onto the line itself as "U", so later reads of
            // the line see it too; it then takes the default branch.
            if (this.linea.getUnidadCodigo() == null)
                this.linea.setUnidadCodigo("U");

            switch (this.linea.getUnidadCodigo()){
                case "P":
                    // The cast truncates toward zero, so for -0.5 the integer part is 0 and the
                    // decimal part is -0.5. Formatting 0 would lose the sign, so "-" is prepended,
                    // and the decimal is formatted from its absolute value. For -2.5 the integer
                    // part -2 keeps its own sign. In this branch a decimal part is always shown,
                    // even for whole amounts.
                    long _parteEntera = (long)this.linea.getUnidades().doubleValue();
                    double _parteDecimal = this.linea.getUnidades().doubleValue() - _parteEntera;

                    _cantidad = (_parteDecimal < 0 && _parteEntera == 0 ? "-" : "") + cMain.undFormat.format(_parteEntera);
                    _cantidadDecimal = cMain.uodFormat.format(Math.abs(_parteDecimal));
                    _unidad = " " + psCommon.getMasterLanguageString("_UNITP_") + " ";
                    break;
                default: // CODIGO POR DEFECTO SI FALLA EL SISTEMA --> SE IMPRIME COMO SI FUERA UNIDADES
                    _parteEntera = (long)this.linea.getUnidades().doubleValue();
                    _parteDecimal = this.linea.getUnidades().doubleValue() - _parteEntera;
                    // Whole amounts such as 3.0 have a zero decimal part, so the full value is
                    // formatted and no decimal separator is added.
                    if (_parteDecimal == 0){
                        _cantidad = cMain.undFormat.format(this.linea.getUnidades().doubleValue());
                        _cantidadDecimal = null;
                    }
                    else{
                        _cantidad = (_parteDecimal < 0 && _parteEntera == 0 ? "-" : "") + cMain.undFormat.format(_parteEntera);
                        _cantidadDecimal = cMain.uodFormat.format(Math.abs(_parteDecimal));
                    }

                    _unidad = " " + psCommon.getMasterLanguageString("_UNITX_") + " ";
                    break;
            }

            // ARmar la cantidad con cantidad decima si la hubiera
            if (_cantidadDecimal!=null) {
                // Joins the integer and decimal parts with the app's configured decimal separator
                // rather than the device locale's.
                _cantidad += psCommon.siodroidDecimalFormatSymbols.getDecimalSeparator();
                _cantidad += _cantidadDecimal;
            }


            // _unidad already carries spaces on both sides, so the quantity and the unit label are
            // separated by two spaces.
            _cantidad += " " + _unidad;

            // The price shown depends on the ticket header's tax-included flag: "S" shows
            // getImporteArticulo, anything else shows the ImporteArticuloBase field. TicketRef and
            // its header must not be null.
            if (pBasics.isEquals(this.linea.TicketRef.GetCabecera().getImpuestoIncluido(), "S"))
                _text = _cantidad + cMain.nFormat.format(this.linea.getImporteArticulo().doubleValue());
            else
                _text = _cantidad + cMain.nFormat.format(this.linea.ImporteArticuloBase.doubleValue());

            _text += "\n";
            _text += this.linea.getNombreArticulo();
        }


        ((TextView)mView.findViewById(R.id.pad_linea_textoproducto)).setText(_text);

        // Hide/show plus/minus
        if (this.linea!=null){
            // Only lines of type "1" get visible plus and minus buttons. Other types, and no line
            // at all, use INVISIBLE, which keeps the buttons' layout space, unlike GONE.
            if (pBasics.isEquals(this.linea.getTipo(), "1")){
                ((Button) mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.VISIBLE);
                ((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.VISIBLE);
            }
            else{
                ((Button) mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
                ((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
            }
        }
        else{
            ((Button) mView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
            ((Button)mView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
        }

    }

    // Listener
    public interface OnProductoLineaListener {
        /**
         * Called by setLinea with the new line, which may be null.
         */
        void onSelectLinea(sdTicketLinea linea);
        /**
         * Called when the actions button is pressed.
         */
        void onShowTicket();
    }

    // iLineOptions
    public interface iLineOptions {
        /**
         * Called by the plus button with the current line.
         */
        void onLinePlus(sdTicketLinea linea);
        void onLineMinus(sdTicketLinea linea);
        void onLineVoid(sdTicketLinea linea);
    }
    public void setLineOptions(iLineOptions _options){
        lineOptions = _options;
    }

    /**
     * Plus and minus forward the current line even when it is null; only cancel checks for a line
     * first.
     */
    private void Action_Plus(){
        if (lineOptions!=null){
            lineOptions.onLinePlus(linea);
        }
    }

    private void Action_Minus(){
        if (lineOptions!=null)
            lineOptions.onLineMinus(linea);
    }

    /**
     * Needs both a line and an options handler; otherwise the press does nothing.
     */
    private void Action_Cancel(){
        if (linea!=null){
            if (lineOptions!=null){
                lineOptions.onLineVoid(linea);
            }
        }
    }

    /**
     * Runs only if the user has the delete-lines permission, or has the delete-if-not-ordered
     * permission and the line has zero kitchen units; otherwise it returns without any message.
     * The question is non-modal, so the changes happen later in the callback and only on OK.
     */
    private void DeleteLinea(final sdTicketLinea TL){
        if (TL==null)
            return;

        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS) ||
                (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && (TL.getUnidadesCocina().floatValue() == 0.0F))) {

            // confirm
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.deseaeliminarlinea),
                    cMain.context,
                    cCommon.getLanguageString("Aceptar"),
                    cCommon.getLanguageString("Cancelar"),
                    new pQuestion.OnDialogResult() {

                        @Override
                        public void onResult(Object o, pQuestion.DialogResult result) {
                            if (result== pQuestion.DialogResult.OK){
                                // Eliminar la linea del ticket
                                synchronized (ticket.lineasLockObject) {
                                    // Lines whose owner number equals TL's line number are its
                                    // child lines and are marked deleted along with it; each
                                    // change is wrapped in Freeze and UnFreeze.
                                    for (sdTicketLinea line : ticket.GetLineasTicket()) {
                                        if (line.getPerteneceA() == TL.getLinea()) {
                                            line.Freeze();
                                            line.setEstado("D");
                                            line.UnFreeze();
                                        }
                                    }
                                }
                                TL.Freeze();
                                TL.setEstado("D");
                                // Units are zeroed as well as the state set to "D".
                                TL.setUnidades(0f);
                                TL.UnFreeze();
                                // A type "3" line belongs to a type "2" parent; after removing it,
                                // the parent's pack-complete flag is recomputed from the remaining
                                // lines.
                                if (pBasics.isEquals(TL.getTipo(), "3")) {
                                    // Actualizar el producto relacionado (para mostrar que ya está completo)
                                    synchronized (ticket.lineasLockObject) {
                                        for (sdTicketLinea line : ticket.GetLineasTicket()) {
                                            if ((line.getLinea()==TL.getPerteneceA()) && (pBasics.isEquals(line.getTipo(), "2"))) {
                                                line.Freeze();
                                                if (cPersistPacks.IsPackComplete(ticket, line))
                                                    line.setIsPackComplete(true);
                                                else
                                                    line.setIsPackComplete(false);
                                                line.UnFreeze();
                                            }
                                        }
                                    }
                                }

                                // Clears the panel and notifies the listener with null.
                                setLinea(null);
                            }
                        }
                    });

        }


    }

    private void Action_Actions(){
        if (onProductoLineaListener!=null){
            onProductoLineaListener.onShowTicket();
        }
    }
}
