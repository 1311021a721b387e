package com.zenvatix.siodroid;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraVentaInferior;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCurrentTurno;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorNextTurno;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurnoData;
import com.zenvatix.siodroid.helpers.cEndSaleBox;

import java.io.IOException;

public class pVenta extends cSiodroidActivity {
    private cBotoneraVentaInferior cMI;
    private Context context;
	LinearLayout[] LL = new LinearLayout[2];
    private String CURRENT_TURNO = "";

	/**
	 * Prints a proforma directly when a printer is configured; otherwise the ticket is saved first
	 * and the proforma is produced from the save callback.
	 */
	private void doProformaFase2(final sdTicket TICKET) {
    	
    	if (dDevices.IsDeviceConfiguredPRT()){
    		try {
    			// An empty FORMATO falls back to format 1. A non-numeric value makes parseInt
    			// throw NumberFormatException, which the IOException catch does not handle.
    			String impresoraFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
    			if (dDevices.IsDeviceConfiguredPRT()){
    				if (cCommon.isNotNullAndEmpty(impresoraFormato)) {
						cTicket.getzTicket().PrintProforma(TICKET,Integer.parseInt(impresoraFormato),true);
					} else {
						cTicket.getzTicket().PrintProforma(TICKET,1,true);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
    		}
    		// This runs after the catch, so payments are set to "D" even when printing failed.
    		// This branch leaves the fiscal extras and header fields untouched.
    		for (sdTicketPago p:TICKET.GetPagosTicket())
    			p.setEstado("D");
    	}else{
    		cDBTicket.cCommSaveTicket tSaveT = new cDBTicket.cCommSaveTicket();
	        cDBTicket.cCommSaveTicketData tSaveTD = new cDBTicket.cCommSaveTicketData();
		
	        tSaveTD.TRAINING = cMain.TRAINING;
	        tSaveTD.TICKET = TICKET;
	        // The save neither prints nor unlocks; printing happens only in the local branch
	        // below.
	        tSaveTD.PRINT = false;
	        tSaveTD.UNLOCK = false;
	        
	        tSaveT.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
				@Override
				public void onCompleted(syTickets.syResult result, sdTicket data) {
					// On any result other than syOK nothing follows: no proforma is made and the
					// payments keep their state.
					if(result==syTickets.syResult.syOK) {
						cDBTicket.cCommProformaTicket tSaveT;
						// A connection kind other than these three cases does nothing, since the
						// switch has no default.
						switch (cCore.ConnectionKind) {
							case siodroid:
							case sioges:
								tSaveT = new cDBTicket.cCommProformaTicket();
								cDBTicket.cCommProformaTicketData tSaveTD = new cDBTicket.cCommProformaTicketData();

								tSaveTD.TRAINING = cMain.TRAINING;
								tSaveTD.CAJA=TICKET.GetCabecera().getCaja();
								tSaveTD.CODIGO=TICKET.GetCabecera().getNumticket();
					        
								tSaveT.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

									@Override
									public void onCompleted(syTickets.syResult result, sdTicket data) {
										// The result is not checked here, so the payments and
										// fiscal data are reset whatever the proforma request
										// returned.
										for (sdTicketPago p:TICKET.GetPagosTicket())
											p.setEstado("D");
										// This reset list is repeated in the local branch below;
										// keep the two in step.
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
					        
								tSaveT.execute(tSaveTD);
								break;
							case local:
								try {
									String impresoraFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
									if (dDevices.IsDeviceConfiguredPRT()) {
										if (cCommon.isNotNullAndEmpty(impresoraFormato)) {
											cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(impresoraFormato), true);
										} else {
											cTicket.getzTicket().PrintProforma(TICKET, 1, true);
										}
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								for (sdTicketPago p:TICKET.GetPagosTicket())
									p.setEstado("D");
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
						}

					}
				}
	          });
	        // Runs asynchronously, so this method returns before the save completes.
	        tSaveT.execute(tSaveTD);
        }
    }
    
    void Accion_FicheRepas() {
    	// Only shows a message when LastCobroCodigo is 0; any other value does nothing here.
    	if(cMain.LastCobroCodigo == 0){
    		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
    	}
    }
    
    
    private void Accion_AddMovimientoCaja() {
			Intent i = new Intent(this, pCaja.class);
			i.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
			i.putExtra("CAJA", cTicket.Get_Caja());
			i.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
    		// Request code 33 identifies this launch when the result comes back.
    		startActivityForResult(i,33);
    }

	private void Accion_CurrentTurno(){
		cSiomonitorCurrentTurno cTurno = new cSiomonitorCurrentTurno(this, new cSiomonitorCurrentTurno.iSiomonitorCurrentTurnoCallback() {
			@Override
			public void Finalized(boolean processed, final cTurnoData data) {
				if(processed){
					// CURRENT_TURNO is set on the callback's thread. Only the button update is
					// posted to the main looper, so the view is touched on the UI thread.
					CURRENT_TURNO = data.TurnCode;
					Handler refresh = new Handler(Looper.getMainLooper());
					refresh.post(new Runnable() {
							 public void run()
							 {
								 // The bottom bar or its buttons may not exist yet. Only keys
								 // coded "NextTurno" are relabelled.
								 if (cMI!=null&&cMI.getButtons()!=null) {
									 for (gsKeyboardPanelKey o : cMI.getButtons()) {
										 if (pBasics.isEquals("NextTurno", o.getCode())) {
											 o.setReadableText(data.TurnCode+ "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
											 o.RedrawButton();
										 }
									 }
								 }
							 }
					});
				}else{
					// "#error#" is stored both as the turn code and as the button label.
					CURRENT_TURNO = "#error#";
					Handler refresh = new Handler(Looper.getMainLooper());
					refresh.post(new Runnable() {
						public void run()
						{
							if (cMI!=null&&cMI.getButtons()!=null) {
								for (gsKeyboardPanelKey o : cMI.getButtons()) {
									if (pBasics.isEquals("NextTurno", o.getCode())) {
										o.setReadableText("#error#");
										o.RedrawButton();
									}
								}
							}
							gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
						}
					});
				}
			}});
		cTurno.perform();
	}

	private void Accion_NextTurno(){
		cSiomonitorNextTurno nTurno = new cSiomonitorNextTurno(this, new cSiomonitorNextTurno.iSiomonitorNextTurnoCallback() {
			@Override
			public void Finalized(boolean processed, final Object data) {
				if(processed) {
					// A successful result must carry a cTurnoData; any other type throws
					// ClassCastException.
					CURRENT_TURNO = ((cTurnoData) data).TurnCode;
					Handler refresh = new Handler(Looper.getMainLooper());{
						refresh.post(new Runnable() {
							public void run()
							{
								if (cMI!=null&&cMI.getButtons()!=null) {
									for (gsKeyboardPanelKey o : cMI.getButtons()) {
										if (pBasics.isEquals("NextTurno", o.getCode())) {
											o.setReadableText(((cTurnoData) data).TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
											o.RedrawButton();
										}
									}
								}
							}
						});
					}
				}else{
					CURRENT_TURNO = "#error#";
					// Only the String "105" gives the warning toast. Every other failure,
					// including non-String data, gives the error toast. Both paths show "#error#".
					if (data instanceof String&&pBasics.isEquals("105",(String)data)) {
						Handler refresh = new Handler(Looper.getMainLooper());
						refresh.post(new Runnable() {
							public void run() {
								if (cMI != null && cMI.getButtons() != null) {
									for (gsKeyboardPanelKey o : cMI.getButtons()) {
										if (pBasics.isEquals("NextTurno", o.getCode())) {
											o.setReadableText("#error#");
											o.RedrawButton();
										}
									}
								}
								gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
							}
						});
					}else{
						Handler refresh = new Handler(Looper.getMainLooper());
						refresh.post(new Runnable() {
							public void run() {
								if (cMI != null && cMI.getButtons() != null) {
									for (gsKeyboardPanelKey o : cMI.getButtons()) {
										if (pBasics.isEquals("NextTurno", o.getCode())) {
											o.setReadableText("#error#");
											o.RedrawButton();
										}
									}
								}
								gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
							}
						});
					}
				}
			}});
		nTurno.perform();
	}
	
	interface IGetTicketCompleted{
		void Completed(sdTicket ticket);
	}
    
	protected interface iLastTenderedCallback {
		abstract void processed();
	}

	protected void showLastTendered(final String mTicketCaja,
			final int mTicketNumber, double mInvoiceAmount,
			double mInvoicePropina, final double mInvoiceReturn, boolean mPending,
			String mMessage, final String mInvoiceNumber, final iLastTenderedCallback callback) {
		
		// "A" always shows the end-of-sale box, and "C" shows it only when the sale is not
		// pending. Any other value shows a toast instead.
		String Config = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
		boolean show = pBasics.isEquals("A", Config);
		if (pBasics.isEquals("C", Config)&&!mPending )
			show = true;

		if (show){

			final cEndSaleBox mBox = new cEndSaleBox(context);

			mBox.mTicketCaja = mTicketCaja;
			mBox.mTicketNumber = mTicketNumber;
			mBox.mInvoiceAmount = mInvoiceAmount;
			mBox.mInvoicePropina = mInvoicePropina;
			mBox.mInvoiceReturn = mInvoiceReturn;
			mBox.mInvoiceNumber = mInvoiceNumber;
			mBox.setOnDialogResult(new cEndSaleBox.OnDialogResult() {

				@Override
				public void onResult(Object value, cEndSaleBox.DialogResultEnum button) {

					// Only OK calls the callback; the other buttons run their action without it.
					switch (button){
						case OK:
							if (callback!=null)
								callback.processed();
							break;
						case CashDrawer:
							Accion_AbrirCajon();
							break;
						case Reprint:
							Accion_Reimprimir();
							break;
						case SendEmail:
							Accion_EmailLastTicket();
							break;
						case GermanPrint:
							Accion_ReimprimirGermany();
							break;
						case Gift:
							Accion_Regalo();
							break;
					}
				}

			});

			mBox.RunNoModal();
		}else{
			// Without the box the callback runs immediately after the toast.
			gsSioToast.ShowSaleLongToast(mMessage);
			if (callback!=null)
				callback.processed();
		}
	}

    
    @Override
    protected void MenuCreated() { 
    	
    }
    
    /**
     * Serves the two layouts in LL as pages; every slot must hold a non-null LinearLayout before
     * the pager asks for it.
     */
    private class sliderPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return LL.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The page is inserted at child index 0, not at its position; pages are matched by
			// identity in isViewFromObject.
			LinearLayout ll = LL[position];
			((ViewPager) container).addView(ll, 0);
			return ll;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored.
			return null;
		}

		@Override
		public void restoreState(Parcelable container, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View container) {
		}
    }
    
    public interface CreatePopupViewListener {
        void OnShow(gsActionBar oSelected);
    }

}
