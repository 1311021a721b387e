package com.zenvatix.siodroid.components;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills the ticket header views from a cTicketAdapterV2 and clears them for an empty ticket. It
 * caches looked-up views, the last parsed date and the last user so repeated refreshes only redo
 * what changed.
 */
public class cTicketVista {
    cTicketAdapterV2 ticketAdapter = null;
    private LinearLayout layoutCabecera;
    private ListView gridTicket;
    public sdTicket TICKET;

    SimpleDateFormat sdf;
    Date fCreacion;
    String fCreacionString, fCreacionLocale;

    public interface iShowCabeceraCallback { public void showCabecera(sdTicket ticket); }
    private iShowCabeceraCallback onShowCabeceraCallback = null;

    private TextView tv_cabeceracodigo, tv_cabecerafecha, tv_cabeceraimporte,
            tv_cabecerabruto,tv_cabeceradescuento,tv_cabeceratextodescuento,
            tv_cabeceracliente,tv_cabeceratarifa,tv_cabeceraservicio,tv_cabecerapuesto,tv_cabecerazona;
    private LinearLayout tv_cabeceralcliente,tv_cabeceraltarifa,tv_cabeceralservicio,tv_cabeceralpuesto,tv_cabeceralzona;


    public void ShowCabecera_Regular() {
        // The callback fires before the layout check, so it receives TICKET even when there is no
        // header layout to fill.
        if (onShowCabeceraCallback != null) onShowCabeceraCallback.showCabecera(TICKET);
        if (this.layoutCabecera==null)return;
        // Any exception ends the refresh silently and leaves every field after the failing one as
        // it was. With no adapter, as after ShowEmptyTicket, it stops at the first read of the
        // ticket header.
        try {
            // Each view is looked up once and then cached. The caches belong to the layoutCabecera
            // they were found in and would point at old views if that layout were replaced.
            if (tv_cabeceracodigo==null)tv_cabeceracodigo= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCaja())) {
                // Text is set only when it differs from what is already shown, sparing redundant
                // view updates. The fields below follow the same compare-then-set pattern.
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja()+ "/" +cMain.dFormat.format( this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue())))
                    tv_cabeceracodigo.setText(cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja() + "/" + cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue()));
            }else {
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),""))
                    tv_cabeceracodigo.setText("");
            }
            // The date is parsed again only when the raw creation string differs from the last one
            // seen. fCreacionString is updated before parsing, so a string that fails to parse
            // leaves the date blank and is not retried until the ticket's string changes.
            if (!pBasics.isEquals(this.fCreacionString,this.ticketAdapter.getTicketCabecera().getFechaCreacion())){
                try {
                    this.fCreacionString = this.ticketAdapter.getTicketCabecera().getFechaCreacion();
                    this.fCreacion = sdf.parse(this.fCreacionString);
                    this.fCreacionLocale = this.fCreacion.toLocaleString();
                }catch (Exception ex){
                    this.fCreacionLocale = "";
                }
            }
            if (tv_cabecerafecha==null)tv_cabecerafecha= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha);
            tv_cabecerafecha.setText(this.fCreacionLocale);

            if (tv_cabeceraimporte==null)tv_cabeceraimporte= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe);
            // The amount shown is the ticket total plus the tip. For example, an importe of 20.00
            // with a tip of 1.50 shows 21.50 in nFormat.
            double dPropina=cTicket.GetPropina(this.ticketAdapter.getTicket().GetCabecera());
            tv_cabeceraimporte.setText(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte().doubleValue() + dPropina));

            // Gross and discount amounts appear only when the ticket has at least one discount.
            // Only the first discount's name is shown, and these texts are set without the
            // equality check.
            if (this.ticketAdapter.getTicket().GetDtosTicket().size()>0) {
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                tv_cabecerabruto.setText(cMain.context.getResources().getString(R.string.Bruto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                tv_cabeceradescuento.setText(cMain.context.getResources().getString(R.string.Dto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                tv_cabeceratextodescuento.setText(((sdTicketDto) this.ticketAdapter.getTicket().GetDtosTicket().get(0)).getDescuento_Nombre());
            }else{
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                if (!pBasics.isEquals(tv_cabecerabruto.getText().toString(),""))tv_cabecerabruto.setText("");
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                if (!pBasics.isEquals(tv_cabeceradescuento.getText().toString(),""))tv_cabeceradescuento.setText("");
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                if (!pBasics.isEquals(tv_cabeceratextodescuento.getText().toString(),""))tv_cabeceratextodescuento.setText("");
            }
            String us=this.ticketAdapter.getTicketCabecera().getUsuarioCreacion();
            this.ticketAdapter.getTicketCabecera().getUsuarioCreacion_Nombre();

            if (!pBasics.isEquals(Last_Usuario_Codigo ,us)) {

                ImageView iv_cabeceraimagenvendedor=(ImageView)this.layoutCabecera.findViewById(R.id.cabecera_fotousuario);
                // The code is recorded before the photo is loaded, so a failed load is not retried
                // for the same user. The photo is reloaded only when the creating user changes,
                // and any failure clears it.
                this.Last_Usuario_Codigo=us;
                try{
                    byte[] imagenUsuario = cDBUsuarios.getImagenUsuario(this.ticketAdapter.getTicketCabecera().getUsuarioCreacion());
                    iv_cabeceraimagenvendedor.setImageBitmap(pImage.GetImagefromBytesNew(imagenUsuario));
                }catch (Exception ex){
                    iv_cabeceraimagenvendedor.setImageBitmap(null);
                }

            }
            if (tv_cabeceracliente==null)tv_cabeceracliente= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_cliente);
            if (tv_cabeceralcliente==null)tv_cabeceralcliente= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_cliente);
            // An empty or missing client name clears the text and hides the row with INVISIBLE, so
            // the row keeps its space in the header. Tarifa, servicio and puesto follow the same
            // rule.
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCliente_Nombre())) {
                if (!pBasics.isEquals(tv_cabeceracliente.getText().toString(),this.ticketAdapter.getTicketCabecera().getCliente_Nombre()))
                    tv_cabeceracliente.setText(this.ticketAdapter.getTicketCabecera().getCliente_Nombre());
                if (tv_cabeceralcliente.getVisibility()!=Button.VISIBLE)
                    tv_cabeceralcliente.setVisibility(Button.VISIBLE);
            }else {
                if (!pBasics.isEquals(tv_cabeceracliente.getText().toString(),""))
                    tv_cabeceracliente.setText("");
                if (tv_cabeceralcliente.getVisibility()!=Button.INVISIBLE)
                    tv_cabeceralcliente.setVisibility(Button.INVISIBLE);
            }
            if (tv_cabeceratarifa==null)tv_cabeceratarifa= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_tarifa);
            if (tv_cabeceraltarifa==null)tv_cabeceraltarifa= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_tarifa);
            if (tv_cabeceraservicio==null)tv_cabeceraservicio= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_servicio);
            if (tv_cabeceralservicio==null)tv_cabeceralservicio= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_servicio);
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getTarifa_Nombre())) {
                if (!pBasics.isEquals(tv_cabeceratarifa.getText().toString(),this.ticketAdapter.getTicketCabecera().getTarifa_Nombre()))
                    tv_cabeceratarifa.setText(this.ticketAdapter.getTicketCabecera().getTarifa_Nombre());
                if (tv_cabeceraltarifa.getVisibility()!=Button.VISIBLE)
                    tv_cabeceraltarifa.setVisibility(Button.VISIBLE);
            }else {
                if (!pBasics.isEquals(tv_cabeceratarifa.getText().toString(),""))
                    tv_cabeceratarifa.setText("");
                if (tv_cabeceraltarifa.getVisibility()!=Button.INVISIBLE)
                    tv_cabeceraltarifa.setVisibility(Button.INVISIBLE);
            }
            // The servicio row depends on the name resolved from the ticket's service type, not on
            // a name stored in the header.
            String nombreTipoServicio= cPersistTiposServicio.GetTipoServicioNombreInternal(this.ticketAdapter.getTicketCabecera().getTipoServicio());
            if (pBasics.isNotNullAndEmpty(nombreTipoServicio)) {
                if (!pBasics.isEquals(tv_cabeceraservicio.getText().toString(),nombreTipoServicio))
                    tv_cabeceraservicio.setText(nombreTipoServicio);
                if (tv_cabeceralservicio.getVisibility()!=Button.VISIBLE)
                    tv_cabeceralservicio.setVisibility(Button.VISIBLE);
                // This runs after the tarifa row's visibility has been settled above, so the
                // tarifa border matches whether the servicio row is shown. A hidden tarifa row
                // keeps whatever background it already had.
                if (tv_cabeceraltarifa.getVisibility()==Button.VISIBLE)
                    tv_cabeceraltarifa.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa_withservicio);
            }else {
                if (!pBasics.isEquals(tv_cabeceraservicio.getText().toString(),""))
                    tv_cabeceraservicio.setText("");
                if (tv_cabeceralservicio.getVisibility()!=Button.INVISIBLE)
                    tv_cabeceralservicio.setVisibility(Button.INVISIBLE);
                if (tv_cabeceraltarifa.getVisibility()==Button.VISIBLE)
                    tv_cabeceraltarifa.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa);

            }
            if (tv_cabecerapuesto==null)tv_cabecerapuesto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_puesto);
            if (tv_cabeceralpuesto==null)tv_cabeceralpuesto= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_puesto);
            if (tv_cabecerazona==null)tv_cabecerazona= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_zona);
            if (tv_cabeceralzona==null)tv_cabeceralzona= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_zona);
            // Zona is shown only together with a puesto, and it is hidden whenever the puesto name
            // is empty.
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre())) {
                if (!pBasics.isEquals(tv_cabecerapuesto.getText().toString(),this.ticketAdapter.getTicketCabecera().getPuesto_Nombre()))
                    tv_cabecerapuesto.setText(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre());
                String zona = cTicket.GetNombreZona(this.ticketAdapter.getTicketCabecera().getZona());
                if (!pBasics.isEquals(tv_cabecerapuesto.getText().toString(),this.ticketAdapter.getTicketCabecera().getPuesto_Nombre()))tv_cabecerapuesto.setText(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre());
                if (!pBasics.isEquals(tv_cabecerazona.getText().toString(),zona))tv_cabecerazona.setText(zona);

                if (tv_cabeceralpuesto.getVisibility()!=Button.VISIBLE)tv_cabeceralpuesto.setVisibility(Button.VISIBLE);
                if (tv_cabeceralzona.getVisibility()!=Button.VISIBLE)tv_cabeceralzona.setVisibility(Button.VISIBLE);
            }else {
                if (!pBasics.isEquals(tv_cabecerapuesto.getText().toString(),"")){
                    tv_cabecerapuesto.setText("");
                    tv_cabecerazona.setText("");
                }
                if (tv_cabeceralpuesto.getVisibility()!=Button.INVISIBLE)tv_cabeceralpuesto.setVisibility(Button.INVISIBLE);
                if (tv_cabeceralzona.getVisibility()!=Button.INVISIBLE)tv_cabeceralzona.setVisibility(Button.INVISIBLE);

            }
        }catch (Exception ex){
        }
    }
    /**
     * This kiosk variant fills only the code, date, amount and discount fields, the same way as
     * ShowCabecera_Regular. It never touches the user photo, client, tarifa, servicio, puesto or
     * zona.
     */
    public void ShowCabecera_Kiosk() {
        if (onShowCabeceraCallback != null) onShowCabeceraCallback.showCabecera(TICKET);
        if (this.layoutCabecera==null)return;
        try {
            if (tv_cabeceracodigo==null)tv_cabeceracodigo= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCaja())) {
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja()+ "/" +cMain.dFormat.format( this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue())))
                    tv_cabeceracodigo.setText(cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja() + "/" + cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue()));
            }else {
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),""))
                    tv_cabeceracodigo.setText("");
            }
            if (!pBasics.isEquals(this.fCreacionString,this.ticketAdapter.getTicketCabecera().getFechaCreacion())){
                try {
                    this.fCreacionString = this.ticketAdapter.getTicketCabecera().getFechaCreacion();
                    this.fCreacion = sdf.parse(this.fCreacionString);
                    this.fCreacionLocale = this.fCreacion.toLocaleString();
                }catch (Exception ex){
                    this.fCreacionLocale = "";
                }
            }
            if (tv_cabecerafecha==null)tv_cabecerafecha= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha);
            tv_cabecerafecha.setText(this.fCreacionLocale);

            if (tv_cabeceraimporte==null)tv_cabeceraimporte= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe);
            double dPropina=cTicket.GetPropina(this.ticketAdapter.getTicket().GetCabecera());
            tv_cabeceraimporte.setText(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte().doubleValue() + dPropina));

            if (this.ticketAdapter.getTicket().GetDtosTicket().size()>0) {
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                tv_cabecerabruto.setText(cMain.context.getResources().getString(R.string.Bruto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                tv_cabeceradescuento.setText(cMain.context.getResources().getString(R.string.Dto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                tv_cabeceratextodescuento.setText(((sdTicketDto) this.ticketAdapter.getTicket().GetDtosTicket().get(0)).getDescuento_Nombre());
            }else{
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                if (!pBasics.isEquals(tv_cabecerabruto.getText().toString(),""))tv_cabecerabruto.setText("");
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                if (!pBasics.isEquals(tv_cabeceradescuento.getText().toString(),""))tv_cabeceradescuento.setText("");
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                if (!pBasics.isEquals(tv_cabeceratextodescuento.getText().toString(),""))tv_cabeceratextodescuento.setText("");
            }
        }catch (Exception ex){
        }
    }
    /**
     * Resets the view to no ticket by destroying and dropping the adapter, detaching the list and
     * blanking the header. Last_Usuario_Codigo, the cached date and the photo are left as they
     * are, so a later ticket by the same user does not reload the photo.
     */
    public void ShowEmptyTicket() {
        if (this.ticketAdapter != null){
            this.ticketAdapter.Destroy();
            this.ticketAdapter=null;
        }
        if (this.gridTicket!=null)this.gridTicket.setAdapter(null);
        if (this.layoutCabecera!=null) {
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_puesto)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_zona)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_cliente)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_tarifa)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_servicio)).setText("");

            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_puesto)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_zona)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_cliente)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_tarifa)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_servicio)).setVisibility(Button.INVISIBLE);

        }
    }

    /**
     * Holds the creating user whose photo is currently shown. ShowCabecera_Regular compares
     * against it to skip reloading the photo.
     */
    private String Last_Usuario_Codigo;

    /**
     * Passes TICKET and the value of cMain.TRAINING at call time to cCommSaveTicket.execute.
     * Nothing is saved when TICKET is null.
     */
    public void SaveTicket(){
        if (this.TICKET!=null){
            cDBTicket.cCommSaveTicket ccst = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
            data.TRAINING = cMain.TRAINING;
            data.TICKET = this.TICKET;
            ccst.execute(data);
        }
    }
}
