/*
 * Shows a ticket's payment lines in a GridView and adds, marks as deleted and saves those lines.
 * CreateVisualComponent must run before ShowTicket, because ShowTicket sets the adapter on
 * gridPagos. ShowTicket then sets TICKET, which the Add methods and SaveTicket use. ShowTicket
 * builds the adapter and forwards its events to the optional OnLineasCobroListener. Deleting a
 * payment never removes it from the ticket; it only sets its estado to "D". SaveTicket passes the
 * ticket and the training flag to cDBTicket's save command.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.text.SimpleDateFormat;
import java.util.Date;

public class cTicketLineasCobro {

	//---------
	// Atributos públicos
	//---------
    public sdTicket TICKET;
    /**
     * Read only when ShowTicket builds the adapter, so changing it later affects nothing until
     * ShowTicket runs again.
     */
    public Boolean ReadOnly = true;


    //---------
	// Atributos privados
	//---------
    Context mContext;
    GridView gridPagos;
    RelativeLayout cabeceraTicket;
    cTicketLineasCobroAdapter ticketAdapter;

    private LinearLayout layoutCabecera;
    /**
     * Stays null until setOnLineasCobroListener is called; every use in this class checks for null
     * first.
     */
    OnLineasCobroListener onLineasCobroListener=null;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


		//---------
	// Constructores y otros metodos
	//---------
	public cTicketLineasCobro(Context C){
		mContext=C;
	}

	//---
	// Eventos
	//---
	public void setOnLineasCobroListener(OnLineasCobroListener onLineasCobroListener){
		this.onLineasCobroListener=onLineasCobroListener;
	}

	/**
	 * The grid fills the given container; ShowTicket dereferences gridPagos, so this call has to
	 * come first.
	 */
	public void CreateVisualComponent(ViewGroup base){
		gridPagos=new GridView(mContext);
		gridPagos.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		base.addView(gridPagos);
	}

	public void ShowTicket (sdTicket TICKET){
		this.TICKET=TICKET;
		// A new adapter is built on every call, so the grid always reflects the ticket and
		// ReadOnly value passed most recently.
		this.ticketAdapter=new cTicketLineasCobroAdapter(mContext, TICKET, ReadOnly);
		this.gridPagos.setAdapter(ticketAdapter);
		DataSetObserver ds = new DataSetObserver()
		{
			@Override
			public void onChanged() {
				super.onChanged();
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}
		};
		ticketAdapter.registerDataSetObserver(ds);
		this.ticketAdapter.setOnProductoTicketListener(new cTicketLineasCobroAdapter.OnLineaPagoListener() {
			@Override
			public void onTicketReaded(sdTicket sdticket) {

			}

			@Override
			public void onTicketChanged(sdTicket sdticket) {
				// Keeps this class's TICKET the same as the adapter's before the outside listener
				// hears of the change.
				cTicketLineasCobro.this.TICKET=sdticket;
				if (onLineasCobroListener!=null)
					onLineasCobroListener.onTicketChanged(cTicketLineasCobro.this.TICKET);
			}

			@Override
			public void onLineaPagoRemove(Object o) {
                // The adapter hands over the line as an Object, and it goes through the same
                // confirmation path as a direct DeleteLinea call.
                sdTicketPago producto=(sdTicketPago)o;
                DeleteLinea(producto);
			}

			@Override
			public void onDevoluivaRemote(){
				// After OK, both DEVOLUIVA info entries are removed from the ticket and the
				// adapter is told to redraw; Cancel leaves the ticket unchanged.
				pQuestion.RunNoModal (
						cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_)
						, cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva)
						, mContext
						, new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result == pQuestion.DialogResult.OK) {
									cTicketLineasCobro.this.TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
									cTicketLineasCobro.this.TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
									ticketAdapter.notifyDataSetChanged();
								}
							}
						});
			}
		});

		// A listener set after this call misses this notification, so register it before
		// ShowTicket.
		if(this.onLineasCobroListener!=null){
			this.onLineasCobroListener.onTicketReaded(this.TICKET);
		}
	}

	public cTicketLineasCobroAdapter GetAdapter(){
		return this.ticketAdapter;
	}

	/**
	 * With a listener, onBeforePagoDeleted can veto the delete before any dialog appears; without
	 * one, the dialog is shown directly. On OK the line stays in the ticket with estado "D", and
	 * onPagoDeleted is then called.
	 */
	public void DeleteLinea(final sdTicketPago TL){
		if(TL==null) return;

		if (this.onLineasCobroListener!=null) {
			if (this.onLineasCobroListener.onBeforePagoDeleted(TL)){
				pQuestion.RunNoModal(
						cCommon.getLanguageString(R.string.Informacion_al_usuario)
						, cCommon.getLanguageString(R.string.deseaeliminarlinea)
						, cMain.context
						, cCommon.getLanguageString("Aceptar")
						, cCommon.getLanguageString("Cancelar")
						, new pQuestion.OnDialogResult() {

							@Override
							public void onResult(Object sender, pQuestion.DialogResult result) {
								if (result==pQuestion.DialogResult.OK){
									TL.Freeze();
									TL.setEstado("D");
									TL.UnFreeze();
									if (onLineasCobroListener!=null)
										onLineasCobroListener.onPagoDeleted(TL);
								}
							}
						});
			}
		}else{
			pQuestion.RunNoModal(
					cCommon.getLanguageString(R.string.Informacion_al_usuario)
					, cCommon.getLanguageString(R.string.deseaeliminarlinea)
					, cMain.context
					, cCommon.getLanguageString("Aceptar")
					, cCommon.getLanguageString("Cancelar")
					, new pQuestion.OnDialogResult() {

						@Override
						public void onResult(Object sender, pQuestion.DialogResult result) {
							if (result==pQuestion.DialogResult.OK){
								TL.Freeze();
								TL.setEstado("D");
								TL.UnFreeze();
								if (onLineasCobroListener!=null)
									onLineasCobroListener.onPagoDeleted(TL);
							}
						}
					});

		}
	}
	/**
	 * Same state change as a confirmed DeleteLinea, but with no dialog and no listener callback.
	 */
	public void DeleteLineaSilence(final sdTicketPago TL){
		if(TL==null) return;
		TL.Freeze();
		TL.setEstado("D");
		TL.UnFreeze();
	}
	/**
	 * Needs TICKET to be set, since the new line is created through TICKET.AddLineaPago.
	 */
	public void AddProducto(String TIPO, Float Importe, String divisa) {
		sdTicketPago LP = TICKET.AddLineaPago();
		LP.Freeze();

		LP.setUsuarioCreacion(cMain.USUARIO);
		LP.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

		// The number is read after AddLineaPago has run.
		LP.setLinea(TICKET.GetPagosTicket().size());
		LP.setMedioPago(TIPO);
		LP.setMedioPago_Nombre(cPersistMedios.getNombre(TIPO));
		LP.setEstado("A");

		// A null or empty divisa falls back to the account currency from the CLNT/DIVISA config.
		if (!pBasics.isNotNullAndEmpty(divisa)) {
			//divisa a moneda de cuenta si no viene nada
			LP.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
		} else {
			LP.setDivisa(divisa);
		}

		// In the account currency, Importe, ImporteDivisa and TotalRecibido all hold the amount as
		// given.
		if (pBasics.isEquals(LP.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))) {
			LP.setImporte(Importe);
			LP.setImporteDivisa(Importe);
			LP.setTotalRecibido(Importe);
		} else {
			//Estamos pagando en divisa
			ContentValues Divisa = cDBDivisas.GetDivisa(LP.getDivisa());
			if (Divisa != null) {
				Float conversionrate = Divisa.getAsFloat("Conversion"); // de moneda positiva a respecto de la báse de cuenta
				//convertimos a moneda de cuenta y guardamos en el importe
				Float importereal = Importe / conversionrate;
				LP.setImporte(importereal);
				LP.setImporteDivisa(Importe);
				LP.setTotalRecibido(importereal);
			} else {
				// If no currency row is found, the amount is stored unconverted, exactly as in the
				// account-currency case.
				LP.setImporte(Importe);
				LP.setImporteDivisa(Importe);
				LP.setTotalRecibido(Importe);
			}
		}

		LP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

		LP.UnFreeze();

	}
	/**
	 * Adds a line with estado "G", always in the account currency and with ImporteDivisa 0, and
	 * returns it so the caller can work with the new line.
	 */
	public sdTicketPago AddProductoVale(String TIPO, Float Importe) {
		sdTicketPago LP = TICKET.AddLineaPago();
		LP.Freeze();

		LP.setUsuarioCreacion(cMain.USUARIO);
		LP.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

		LP.setLinea(TICKET.GetPagosTicket().size());
		LP.setMedioPago(TIPO);
		LP.setMedioPago_Nombre(cPersistMedios.getNombre(TIPO));
		LP.setEstado("G");

		LP.setImporte(Importe);
		LP.setImporteDivisa(0f);
		LP.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
		LP.setTotalRecibido(Importe);

		LP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

		LP.UnFreeze();

		return LP;
	}
	/**
	 * Like AddProductoVale, but the line is active (estado "A") and records the given vale code.
	 */
	public sdTicketPago AddProductoUsoVale(String TIPO, Float Importe, String vale) {
		sdTicketPago LP = TICKET.AddLineaPago();
		LP.Freeze();

		LP.setUsuarioCreacion(cMain.USUARIO);
		LP.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

		LP.setLinea(TICKET.GetPagosTicket().size());
		LP.setMedioPago(TIPO);
		LP.setMedioPago_Nombre(cPersistMedios.getNombre(TIPO));
		LP.setEstado("A");
		LP.setVale(vale);

		LP.setImporte(Importe);
		LP.setImporteDivisa(0f);
		LP.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
		LP.setTotalRecibido(Importe);

		LP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

		LP.UnFreeze();

		return LP;
	}
	public void ChangeOneRow(){
		gridPagos.getChildAt(0);
	}
	public void SaveTicket(){

		// With no ticket loaded nothing is saved; the training flag goes along with the ticket.
		if (TICKET!=null) {
			cDBTicket.cCommSaveTicket ST=new cDBTicket.cCommSaveTicket();
			cDBTicket.cCommSaveTicketData SD=new cDBTicket.cCommSaveTicketData();
			SD.TRAINING=cMain.TRAINING;
			SD.TICKET=TICKET;
			ST.execute(SD);
		}
	}

    //---------
	// Eventos
	//---------

	public interface OnLineasCobroListener {
		public void onPagoDeleted(sdTicketPago producto);
		public boolean onBeforePagoDeleted(sdTicketPago producto); //Si devuelve false no se elimina
        public void onTicketReaded(sdTicket TICKET);
		public void onTicketSaved();
		public void onTicketChanged(sdTicket TICKET);
	}

	/**
	 * After this, GetAdapter returns null until ShowTicket builds a new adapter.
	 */
	public void Destroy() {
		if (ticketAdapter!=null){
			ticketAdapter.Destroy();
			ticketAdapter=null;
		}
	}

}
