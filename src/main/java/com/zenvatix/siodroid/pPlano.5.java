package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketAdapterV2;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that opens sale (pVenta) and menu (pPad) tickets, runs quick charging and prints
 * proformas, with guards against double taps.
 */
public class pPlano extends cSiodroidActivity {
	public String ZONA = "";
	/**
	 * Lock for IOB: the busy dialog is shown from a posted runnable and destroyed from the
	 * free-place callback, so both go through this lock.
	 */
	private static final Object IOBOBJECT = new Object();
	inoutBusy								IOB = null;
	private Context								context;

	/**
	 * Re-entry flags: while set, CreateTicket and RecoverTicket return at once, so repeated taps
	 * don't launch a second screen.
	 */
	protected boolean						IS_CREATING = false;
	protected boolean						IS_RECOVERING = false;
	/**
	 * Crear un ticket nuevo asignando mesa
	 * @param ZONA
	 * @param PUESTO
	 * @param CAJA
	 * @param AUTOCREATE
	 */
	protected void CreateTicket(final String ZONA, final String PUESTO, final String CAJA, final boolean AUTOCREATE)
	{
		if(IS_CREATING)
			return;

		// Stays set until 1500 ms after the sale screen starts, or until the place is reported
		// busy or a place is required.
		IS_CREATING = true;

		if(pBasics.isNotNullAndEmpty(PUESTO))
		{
			//Comprobar que el puesto está libre antes de abrir la venta
			cDBTicket.cCommGetPuestoIsFreeData puestoData = new cDBTicket.cCommGetPuestoIsFreeData();
			// The place check runs against the training or real data set, according to the user's
			// training mode.
			puestoData.TRAINING = cCore._TrainingUsuario;
			puestoData.ZONA = ZONA;
			puestoData.PUESTO = PUESTO;

			cDBTicket.cCommGetPuestoIsFree isFreePuesto = new cDBTicket.cCommGetPuestoIsFree();
			isFreePuesto.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
				@Override
				public void onGetPuestoIsFreeReceived(Boolean isFree) {
					if(isFree)
					{
						Intent i = new Intent(pPlano.this, pVenta.class);
						i.putExtra("CAJA", CAJA);
						// -1 is passed as CODIGO instead of an existing ticket code, unlike
						// RecoverTicket.
						i.putExtra("CODIGO", new Integer(-1));
						i.putExtra("ZONA", ZONA);
						i.putExtra("PUESTO", PUESTO);
						i.putExtra("AUTOCREATE", AUTOCREATE);
						// Request code 10 is shared with RecoverTicket; the menu screens use 12.
						startActivityForResult(i, 10);
						// Keeps IS_CREATING set for 1.5 s after launching, so taps in that window
						// are dropped.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								IS_CREATING = false;
							}
						}, 1500);
					}
					else
					{
						pMessage.ShowMessage(psCommon.context,psCommon.getMasterLanguageString("Información al usuario"),psCommon.getMasterLanguageString("TERM_LOCK"));
						// Cleared at once so the user can pick another place.
						IS_CREATING = false;
					}

					// The busy dialog is closed whether or not the place was free.
					synchronized(IOBOBJECT){ inoutBusy.destroy(IOB); IOB = null;}
				}
			});

			((LinearLayout)findViewById(R.id.plano_surface)).post(new Runnable() {
				@Override
				public void run() {
					// Posted to the surface view so it runs on the UI thread; the null check stops
					// a second dialog.
					synchronized(IOBOBJECT){ if(IOB==null) IOB = inoutBusy.show(context,true);}
				}
			});

			// The check is asynchronous; the sale screen opens only from its callback.
			isFreePuesto.execute(new cDBTicket.cCommGetPuestoIsFreeData[]{puestoData});
		}
		else
		{
			// With FORZARMESASINO set to "S", a sale cannot start without a place.
			if(pBasics.isEquals(gsConfigData.GetConfig("CLNT","FORZARMESASINO"),"S"))
			{
				gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.seleccioneunpuestovacioenelplano));
				IS_CREATING = false;
			}
			else
			{
				Intent i = new Intent(pPlano.this, pVenta.class);
				i.putExtra("CAJA", CAJA);
				i.putExtra("CODIGO", new Integer(-1));
				i.putExtra("ZONA", ZONA);
				i.putExtra("PUESTO", PUESTO);
				i.putExtra("AUTOCREATE", AUTOCREATE);
				startActivityForResult(i, 10);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						IS_CREATING = false;
					}
				}, 1500);
			}
		}

	}

	/**
	 * Crear un ticket nuevo de menu (PAD)
	 * @param CAJA
	 */
	protected void CreateTicketMENU( String ZONA, String PUESTO, final String CAJA)
	{
		Intent i = new Intent(pPlano.this, pPad.class);
		i.putExtra("CAJA", CAJA);
		i.putExtra("CODIGO", new Integer(-1));
		i.putExtra("ZONA", ZONA);
		i.putExtra("PUESTO", PUESTO);
		startActivityForResult(i, 12);
	}

	/**
	 * Abrir ticket
	 * @param caja
	 * @param codigo
	 * @param item
	 */
	protected void RecoverTicket(final String caja,final Integer codigo, final sdTicketCabecera item)
	{
		if(IS_RECOVERING)
			return;

		IS_RECOVERING = true;

		Intent i = new Intent(pPlano.this, pVenta.class);
		i.putExtra("CAJA", caja);
		i.putExtra("CODIGO", codigo);

		startActivityForResult(i, 10);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				IS_RECOVERING = false;
			}
		}, 1500);
	}

	/**
	 * Cobro rápido
	 * @param caja
	 * @param codigo
	 * @param item
	 */
	protected void CobroRapidoTicket(final String caja,final Integer codigo, final sdTicketCabecera item)
	{
		//Chequear el permiso
		if(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRORAPIDO))
		{
			// Only the value "N" blocks charging here; any other value lets it through.
			if(!pBasics.isEquals("N",gsConfigData.GetConfig("CAJA","TENDERENABLED")))
			{
				cTicketAdapterV2		adapter = new cTicketAdapterV2(getBaseContext(),true);
				adapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
					@Override
					public void onTicketChanged(sdTicket ticket) {

					}

					@Override
					public void onTicketReaded(sdTicket ticket) {
						if(ticket!=null)
						{
							ShowFastCobro(ticket);
						}
					}
				});
				// The ticket is read asynchronously; the quick charge opens only if a ticket comes
				// back.
				adapter.go(item.getCaja(), item.getNumticket());
			}
			else
				gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.terminalnopuedecobrar));
		}
		else gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
	}

	/**
	 * Abrir ticket de menu (PAD)
	 * @param caja
	 * @param codigo
	 * @param item
	 */
	protected void RecoverTicketMENU(final String caja,final Integer codigo, final sdTicketCabecera item)
	{
		Intent i = new Intent(pPlano.this, pPad.class);
		i.putExtra("CAJA", caja);
		i.putExtra("CODIGO", codigo);
		startActivityForResult(i, 12);
	}

	/**
	 * Proforma step 1: nothing happens unless the printer status is Ok. Under the Belgian engine
	 * the ticket is fiscalized before printing.
	 */
	private void doProformaFase1(final sdTicket TICKET) {
		gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status status) {
				if(status == gsDevicePRTStatus.Status.Ok)
				{
					//Si es bélgica debo hacer el envío fiscal antes de imprimir la proforma
					if(cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium)
					{
						try
						{
							cPrintParser.FiscalKindEnum fiscalKind;

							// The amount's sign picks the kind: 0 or more is a sale, below 0 a
							// refund.
							if(TICKET.GetCabecera().getImporte().floatValue()>=0)
								fiscalKind = cPrintParser.FiscalKindEnum.ProformaSale;
							else
								fiscalKind = cPrintParser.FiscalKindEnum.ProformaRefund;

							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							// Charge fields are filled before the fiscal send, using the ticket
							// number as the fiscal number, the current date and the current user.
							TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA","CAJA"));
							TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
							TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
							TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
							TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

							cPrintParser.FiscalizeTicket(TICKET, fiscalKind, new cPrintParser.OnFiscalizeListener() {
								@Override
								public void onFinished(final Transmission.Status status) {
									//Coger el resultado fiscal
									if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {

										// The fiscal callback may come on another thread; the
										// dialog, the header changes and step 2 must run on the
										// main looper.
										if (Looper.myLooper() == Looper.getMainLooper()) {
											// already on the UI thread
											pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
											// On failure the charge fields are emptied again and
											// step 2 is skipped; only OK and WARNING go on to
											// print.
											TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");
										} else {
											// post to the UI thread
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
													TICKET.GetCabecera().setCajaFiscal("");
													TICKET.GetCabecera().setNumfiscal(null);
													TICKET.GetCabecera().setFechaCobro("");
													TICKET.GetCabecera().setUsuarioCobro("");
													TICKET.GetCabecera().setUsuarioCobro_Nombre("");
												}
											});
										}
									} else {

										if (Looper.myLooper() == Looper.getMainLooper()) {
											// already on the UI thread
											if (status == Transmission.Status.WARNING)
												gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

											doProformaFase2(TICKET);
										} else {
											// post to the UI thread
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (status == Transmission.Status.WARNING)
														gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

													doProformaFase2(TICKET);
												}
											});
										}
									}
								}
							});
						}
						catch (IOException e)
						{

						}
					}
					else
					{
						doProformaFase2(TICKET);
					}
				}
			}
		},context);
	}

	/**
	 * Proforma step 2: prints locally when a printer is configured, otherwise proceeds by
	 * connection kind.
	 */
	private void doProformaFase2(final sdTicket TICKET)
	{
		cDBTicket.cCommProformaTicketData		data;

		//Con impresora configurada se imprime la proforma localmente
		if(dDevices.IsDeviceConfiguredPRT())
		{
			try
			{
				String formato = gsConfigData.GetConfig("CLNT", "FORMATO");

				if (dDevices.IsDeviceConfiguredPRT())
				{
					// A set FORMATO must parse as an integer; when empty, format 1 is used.
					if (cCommon.isNotNullAndEmpty(formato))
						cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(formato), true);
					else
						cTicket.getzTicket().PrintProforma(TICKET, 1, true);
				}
			}catch (IOException e1) {
				e1.printStackTrace();
			}


			// Payments are marked "D" even when printing threw, since the catch only logs.
			for(sdTicketPago pago : TICKET.GetPagosTicket())
				pago.setEstado("D");
		}
		else
		{
			switch (cCore.ConnectionKind)
			{
				case local:
					try
					{
						String formato = gsConfigData.GetConfig("CLNT", "FORMATO");

						if (dDevices.IsDeviceConfiguredPRT())
						{
							if (cCommon.isNotNullAndEmpty(formato))
								cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(formato), true);
							else
								cTicket.getzTicket().PrintProforma(TICKET, 1, true);
						}
					}catch (IOException e1) {
						e1.printStackTrace();
					}

					for(sdTicketPago pago : TICKET.GetPagosTicket())
						pago.setEstado("D");

					// Signature, hash and BFB_ entries are removed and the charge fields emptied,
					// returning the ticket to its uncharged state.
					TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
					TICKET.DeleteInfoExtraTicket("PLU_HASH");

					TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
					TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
					TICKET.DeleteInfoExtraTicket("BFB_DATE");
					TICKET.DeleteInfoExtraTicket("BFB_TIME");
					TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
					TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

					TICKET.GetCabecera().setCajaFiscal("");
					TICKET.GetCabecera().setNumfiscal(null);
					TICKET.GetCabecera().setFechaCobro("");
					TICKET.GetCabecera().setUsuarioCobro("");
					TICKET.GetCabecera().setUsuarioCobro_Nombre("");
					break;
				case siodroid:
				case sioges:
					// Remote kinds ask the server to make the proforma for this register and
					// ticket number.
					data = new cDBTicket.cCommProformaTicketData();
					data.TRAINING = cMain.TRAINING;
					data.CAJA = TICKET.GetCabecera().getCaja();
					data.CODIGO = TICKET.GetCabecera().getNumticket();

					cDBTicket.cCommProformaTicket proimpl = new cDBTicket.cCommProformaTicket();

					proimpl.SetOncCommCompleted(new cDBTicket.OncCommCompleted()
					{
						@Override
						public void onCompleted(syTickets.syResult result, sdTicket nticket)
						{
							// The reset runs on every completion; result and nticket are not
							// checked.
							for(sdTicketPago pago : TICKET.GetPagosTicket())
								pago.setEstado("D");

							TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
							TICKET.DeleteInfoExtraTicket("PLU_HASH");

							TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
							TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
							TICKET.DeleteInfoExtraTicket("BFB_DATE");
							TICKET.DeleteInfoExtraTicket("BFB_TIME");
							TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
							TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

							TICKET.GetCabecera().setCajaFiscal("");
							TICKET.GetCabecera().setNumfiscal(null);
							TICKET.GetCabecera().setFechaCobro("");
							TICKET.GetCabecera().setUsuarioCobro("");
							TICKET.GetCabecera().setUsuarioCobro_Nombre("");
						}
					});

					proimpl.execute(new cDBTicket.cCommProformaTicketData[]{data});
					break;
			}
		}
	}
}
