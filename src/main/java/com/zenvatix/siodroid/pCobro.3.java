package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.components.cBotoneraCobro;
import com.zenvatix.siodroid.components.cDivisasAdapter;
import com.zenvatix.siodroid.components.cMediosPago;
import com.zenvatix.siodroid.components.cTicketLineasCobro;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cTiposServicio;
import com.zenvatix.siodroid.components.cTiposTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Payment screen for one ticket. On screens of 8 inches or more, the payment lines, the button
 * panel and the ticket preview are laid out together. Otherwise they are spread over a three-page
 * slider. Leaving without collecting sets result code 2 with COBRADO=false.
 */
public class pCobro extends cSiodroidActivity {

	protected Intent callingIntent;

	private Context context;

	RelativeLayout MAINLAYOUT = null;
	LinearLayout SUB8LAYOUT = null;

	private TextView lit_importePendiente;
	private TextView val_importeTicket;
	private TextView val_importeCobrado;
	private TextView val_importePendiente;

	private cTicketVista CTICKET;

	private Button BUTTON_TIPOTICKET;
	private Button BUTTON_TIPOSERVICIO;
	private cTiposTicket CTIPOSTICKET;
	private cTiposServicio CTIPOSSERVICIO;

	private cBotoneraCobro CBOTONERACOBRO;
	private cTicketLineasCobro CLINEASCOBRO;
	private cMediosPago CMEDIOSPAGO;

	private cTicketPreview CTICKETPREVIEW;

	private Button but_dividirTicket;
	private TextView val_dividirTicket;

	private Spinner spinDivisa;

	private sdTicket TICKET;
	private boolean RECOBRO;

	cExporterPaymentSkeleton mEXPY = null;

	gsDeviceDRA DeviceDRA;
	gsDeviceVFD DeviceVFD;

	LinearLayout rootView;
	CirclePageIndicator indicator;
	ViewPager vPager;
	sliderPagerAdapter vPageAdapter;
	/**
	 * Slider pages: 0 is also kept as SUB8LAYOUT, 1 holds the payment lines and 2 holds the ticket
	 * preview. getCount follows this array's length.
	 */
	LinearLayout[] LL = new LinearLayout[3];


	cCobroRapido CR;

	/**
	 * True while a void runs through cCobroRapido.
	 */
	private boolean IS_COBRANDO = false;

	/**
	 * Each page is a view created up front in LL, so the page object and its view are the same
	 * instance. isViewFromObject can therefore compare by identity.
	 */
	private class sliderPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return LL.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			LinearLayout nView = LL[position];
			((ViewPager) collection).addView(nView,0);
			return nView;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((LinearLayout)arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((LinearLayout)arg1);
		}

		@Override public void finishUpdate(View arg0) {}
		@Override public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		/**
		 * Returning null means the pager keeps no state of its own across recreation.
		 */
		@Override public Parcelable saveState() {return null;}
		@Override public void startUpdate(View arg0) {}

	}

	/**
	 * Showing the ticket only on page 2 and clearing the preview on every other page keeps the
	 * preview from rendering while it is off screen.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			focusedPage = position;

			// La página 2 es la de previsualización del ticket
			if (position == 2)
			{
				try {
					CTICKETPREVIEW.ShowTicket(TICKET, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				try {
					CTICKETPREVIEW.ShowTicket(null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the whole screen. The XML layout is chosen by IsFullSize, while the component set is
	 * chosen separately by isPlus8Inch.
	 */
	private void SetScreenView()
    {
		try {
			if (!pBasics.IsFullSize()){
				setContentView(R.layout.cobrosimple);
			}else{
				setContentView(R.layout.cobro);
			}
		} catch (Exception ex){

			// If the layout cannot be inflated, the user is told the resolution is not supported.
			// The activity then finishes with result code 2 and COBRADO=false, and the return
			// skips all setup below.
			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
			this.callingIntent = new Intent();
			this.callingIntent.putExtra("COBRADO", false);

			this.setResult(2, callingIntent);
			this.finish();

			return;

		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();

		int currentOrient = cMain.context.getResources().getConfiguration().orientation;

		View ll_totalticket = (View)this.findViewById(R.id.ll_totalticket);
		if (ll_totalticket!=null)
		{
			// setBackground exists only from API 16 (JELLY_BEAN). Older devices use
			// setBackgroundDrawable instead.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				ll_totalticket.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			} else {
				ll_totalticket.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			}
		}

		View ll_totalentregado = (View)this.findViewById(R.id.ll_totalentregado);
		if (ll_totalentregado!=null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				ll_totalentregado.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			} else {
				ll_totalentregado.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1","")));
			}
		}

		View cobro_lymedios = (View)this.findViewById(R.id.cobro_lymedios);
		if (cobro_lymedios!=null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				cobro_lymedios.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2","")));
			} else {
				cobro_lymedios.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2","")));
			}
		}

		// The same layout for now
		if (!pBasics.IsFullSize()){
			MAINLAYOUT = (RelativeLayout)this.findViewById(R.layout.cobro);
		}
		else{
			MAINLAYOUT = (RelativeLayout)this.findViewById(R.layout.cobro);
		}

		LinearLayout cabecera = (LinearLayout)findViewById(R.id.cobro_cabecera);

		MountCabecera(context, cabecera);

		CMEDIOSPAGO = new cMediosPago(context);
		CMEDIOSPAGO.setDivisa(cDBDivisas.GetDefaultDivisa());
		CMEDIOSPAGO.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lymedios), this);
		CMEDIOSPAGO.setOnMediosPagoListener(new cMediosPago.OnMediosPagoListener() {

			@Override
			public void onMedioPagoSelect(String MEDIO) {
				AddLineaPago(MEDIO);
			}

			@Override
			public void onOtherActionSelect(String ACTION) {
				AddOtherAction(ACTION);
			}

			@Override
			public void onDivisaSelect() {
				DivisaAction();
			}

		});
		// Service-type widgets are created only when at least one service type exists for the pos
		// scope. The count is also passed to cTiposTicket.
		if (pBasics.isPlus8Inch()) {

			int cuentaTiposServicio = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);
			CTIPOSTICKET = new cTiposTicket(context, (cuentaTiposServicio!=0));
			CTIPOSTICKET.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lytipos), this);
			CTIPOSTICKET.SetTicket((sdTicket)TICKET);
			CTIPOSTICKET.setOnTiposTicketListener(new cTiposTicket.OnTiposTicketListener() {

				@Override
				public void onTipoTicketSelect(String codigo) {
					TipoTicketChanged(codigo);
				}

			});
			if (cuentaTiposServicio > 0) {
				CTIPOSSERVICIO = new cTiposServicio(context, (cuentaTiposServicio!=0));
				CTIPOSSERVICIO.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lytipos), this);
				CTIPOSSERVICIO.SetTicket((sdTicket)TICKET);
				CTIPOSSERVICIO.setOnTiposTicketListener(new cTiposServicio.OnTiposTicketListener() {
					@Override
					public void onTipoTicketSelect(String codigo) {
						ServicioTicketChanged(codigo, true);
					}
				});
			}

		} else {
			int cuentaTiposServicio = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);

			BUTTON_TIPOTICKET = (Button)findViewById(R.id.cobro_button_tipoticket);
			BUTTON_TIPOSERVICIO = (Button)findViewById(R.id.cobro_button_tiposervicio);

			// With no service types, the ticket-type button takes weight 2 to fill the row and the
			// service button is hidden. Otherwise the two buttons are spaced by a 2 dp and a 3 dp
			// margin.
			if (cuentaTiposServicio == 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) BUTTON_TIPOTICKET.getLayoutParams();
				lp.weight = 2F;
				BUTTON_TIPOTICKET.setLayoutParams(lp);
				BUTTON_TIPOSERVICIO.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) BUTTON_TIPOTICKET.getLayoutParams();
				lp.rightMargin = pBasics.DPtoPixels(2);
				lp.setMarginEnd(pBasics.DPtoPixels(2));
				BUTTON_TIPOTICKET.setLayoutParams(lp);
				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) BUTTON_TIPOSERVICIO.getLayoutParams();
				lp2.leftMargin = pBasics.DPtoPixels(3);
				lp2.setMarginStart(pBasics.DPtoPixels(3));
				BUTTON_TIPOSERVICIO.setLayoutParams(lp2);
			}

			if (Build.VERSION.SDK_INT >= 16) {
				BUTTON_TIPOTICKET.setBackground(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
				BUTTON_TIPOSERVICIO.setBackground(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
			}
			else
			{
				BUTTON_TIPOTICKET.setBackgroundDrawable(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
				BUTTON_TIPOSERVICIO.setBackgroundDrawable(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket","")));
			}

			if (BUTTON_TIPOTICKET != null) {

				if (TICKET != null)
					BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(TICKET.GetCabecera().getTipoTicket()));

				BUTTON_TIPOTICKET.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
 						new AlertDialog.Builder(context,R.style.DialogForPopup)
								.setSingleChoiceItems(cPersistTiposTicket.getAllAvaible(TICKET), cPersistTiposTicket.getPositionForCodigo(TICKET.GetCabecera().getTipoTicket()), null)
								.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();
										// The new code is read from the list's checked position
										// against the same list that was offered. The UI update is
										// then posted to the main looper so it runs after this
										// click handler returns.
										int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
										final String NEW_CODIGO = ((cPersistTiposTicket.cTipoTicket)cPersistTiposTicket.getTiposTicket(TICKET).get(selectedPosition)).codigo;
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(NEW_CODIGO));
												TipoTicketChanged(NEW_CODIGO);
											}
										});

									}
								})
								.show();
					}
				});
			}

			if (BUTTON_TIPOSERVICIO != null) {

				if (TICKET != null)
					BUTTON_TIPOSERVICIO.setText(cPersistTiposTicket.getNombre(TICKET.GetCabecera().getTipoTicket()));

				BUTTON_TIPOSERVICIO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context,R.style.DialogForPopup)
								.setSingleChoiceItems(cPersistTiposServicio.GetTiposServicioNombres(cPersistTiposServicio.AmbitoEnum.pos), cPersistTiposServicio.GetPositionForCodigo(TICKET.GetCabecera().getTipoServicio()), null)
								.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();
										int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
										final String NEW_CODIGO = ((cPersistTiposServicio.cTipoServicio)cPersistTiposServicio.GetTiposServicioStruct(cPersistTiposServicio.AmbitoEnum.pos).get(selectedPosition)).codigo;
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												BUTTON_TIPOSERVICIO.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(NEW_CODIGO));
												ServicioTicketChanged(NEW_CODIGO, true);
											}
										});

									}
								})
								.show();
					}
				});

			}

		}

		pBasics.IsFullSize();

		if (pBasics.isPlus8Inch()){
			CLINEASCOBRO = new cTicketLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_lineascobro));

			CLINEASCOBRO.ShowTicket(TICKET);
			CLINEASCOBRO.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {

						@Override
                        public void onTicketSaved() {
                        }

                        @Override
                        public void onTicketReaded(sdTicket elemento) {
                        }

                        @Override
                        public void onTicketChanged(sdTicket elemento) {
                        }

                        @Override
						public void onPagoDeleted(sdTicketPago elemento) {
							// Si hemos eliminado un pago, ajustar o quitar las fees relacionadas
							if (cTicket.IsFeesEnabled()) {

								// When the deleted line is itself a fee, the code looks among
								// active payment lines (state "A" or "T") that accept a fee for
								// the one that produced it. That line is shrunk by the fee amount
								// rather than the fee being re-created.
								if (isFee(elemento.getMedioPago()) && TICKET != null) {
									// La línea eliminada es una fee: descontarla de la línea
									// de medio de pago que la generó
									synchronized (TICKET.GetPagosTicket()) {
										for (sdTicketPago pagotick: TICKET.GetPagosTicket()) {
											if ((pBasics.isEquals(pagotick.getEstado(), "A")
													|| pBasics.isEquals(pagotick.getEstado(), "T"))
													&& cTicket.MustApplyFee(pagotick.getMedioPago(), pagotick.getTotalRecibido())) {
												// Línea 'grande' de un medio de pago que acepta fee,
												// comprobar si su fee coincide con la línea eliminada
												float importe_fee = elemento.getTotalRecibido();
												float neto_base = pagotick.getTotalRecibido() - importe_fee;

												// A line counts as the source only when the fee
												// recomputed on its net base equals the deleted
												// amount exactly. For example, a 103 line with a
												// deleted fee of 3 gives a base of 100. If the fee
												// on 100 is 3, the line's total, importe and
												// importeDivisa each drop by 3, to 100.
												if (cTicket.GetFeeCalculatedAmount(pagotick.getMedioPago(), neto_base) == importe_fee) {
													pagotick.setTotalRecibido(pagotick.getTotalRecibido() - importe_fee);
													pagotick.setImporte(pagotick.getImporte() - importe_fee);
													pagotick.setImporteDivisa(pagotick.getImporteDivisa() - importe_fee);
													ShowInfoTicket();

													// Returning on the first match means at most one
													// payment line is adjusted for each deleted fee, and
													// the final refresh below is skipped in that case.
													return;
												}
											}
										}
									}
								}

								// When the deleted line is a payment that accepts a fee, the code
								// finds the active fee line whose amount matches the fee
								// recomputed on the deleted total minus that fee line. For
								// example, with 103 deleted and a fee line of 3, it checks whether
								// the fee on 100 equals 3, and if so that fee line is removed
								// without asking.
								if (cTicket.MustApplyFee(elemento.getMedioPago(), elemento.getTotalRecibido())
										&& TICKET != null) {
									// La línea eliminada aceptaba fee: borrar la fee que le corresponde
									synchronized (TICKET.GetPagosTicket()) {
										for (sdTicketPago pagotick: TICKET.GetPagosTicket()) {
											if ((pBasics.isEquals(pagotick.getEstado(), "A")
													|| pBasics.isEquals(pagotick.getEstado(), "T"))
													&& isFee(pagotick.getMedioPago())) {
												float neto_base = elemento.getTotalRecibido() - pagotick.getTotalRecibido();

												if (cTicket.GetFeeCalculatedAmount(elemento.getMedioPago(), neto_base)
														== pagotick.getTotalRecibido().floatValue()) {
													// Coincide, borrar fee y salir
													CLINEASCOBRO.DeleteLineaSilence(pagotick);
													ShowInfoTicket();
													// Only the first matching fee line is removed, and
													// the method returns without reaching the refresh at
													// the end.
													return;
												}
											}
										}
									}
								}
							}

							ShowInfoTicket();
						}

						@Override
						public boolean onBeforePagoDeleted(
								final sdTicketPago elemento) {
							// Returning false stops the lines component from deleting the line
							// itself.
							boolean RET = true;

							// A line with a PAYMENT_ID cannot be deleted directly. After
							// confirmation it is voided through cCobroRapido instead, and RET
							// stays false whether or not the user confirms.
							if (pBasics.isNotNullAndEmpty(elemento.getPAYMENT_ID())) {
								// Se intenta eliminar una línea de pago que ha sido cobrada con tpv virtual
								// Convertir al proceso de eliminar el pago
								pQuestion pq = new pQuestion(
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), context);

								if (pq.Run()) {
									// Continuar con la anulación de la linea marcada
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											CR = new cCobroRapido();
											CR.mEXPY = mEXPY;
											CR.CTICKETPREVIEW = CTICKETPREVIEW;
											CR.DeviceDRA = DeviceDRA;
											CR.DeviceVFD = DeviceVFD;
											CR.RECOBRO = RECOBRO;
											CR.TICKET = TICKET;
											CR.context = context;
											CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
												@Override
												public void onResult(Object object, boolean Success) {

													IS_COBRANDO = false;

													// After a successful void, the payments are removed
													// and the screen closes with result code 2 and
													// COBRADO=false. The preview and lines components
													// are destroyed first.
													if (Success) {
														removePagos(TICKET);

														callingIntent = new Intent();
														callingIntent.putExtra("COBRADO", false);

														if (CTICKETPREVIEW != null)
															CTICKETPREVIEW.Destroy();
														CTICKETPREVIEW = null;

														if (CLINEASCOBRO != null)
															CLINEASCOBRO.Destroy();
														CLINEASCOBRO = null;

														setResult(2, callingIntent);

														finish();
													}

												}
											});
											CR.setOnRecalcularCambioActionHandler(new cCobroRapido.RecalcularCambioActionHandler() {
												@Override
												public void OnRecalcular(Object result) {
													ShowInfoTicket();
													CLINEASCOBRO.ShowTicket(TICKET);

												}
											});

											// IS_COBRANDO is set before doVoid starts. It is
											// cleared in both the completion callback and
											// onResult, so either path ends the in-progress state.
											IS_COBRANDO = true;
											CR.doVoid(true, elemento, new cCobroRapido.iVoidcompletedCallback() {
												@Override
												public void completed(boolean success) {
													IS_COBRANDO = false;

												}
											});
										}
									});
								}
								RET = false;
							} else {
								// Without UP_DELETE_FEE, a fee line cannot be removed. The user is
								// told why and the deletion is cancelled.
								if (isFee(elemento.getMedioPago())
										&& !cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETE_FEE)) {
									// Es una fee, intentan eliminarla y no tiene permisos
									RET = false;

									pMessage.ShowMessage(
											context,
											cCommon.getLanguageString(R.string.Informacion_al_usuario),
											cCommon.getLanguageString("DELETE_FEE_NO_PERMISSION"));
								}
							}

							return RET;
						}

					});

			//cbotoneracobro
			CBOTONERACOBRO = new cBotoneraCobro(context, "PAYMENT");
			CBOTONERACOBRO.setOnKeyboardPanelListener(OKPL);
			LinearLayout cobro_botonera = (LinearLayout)this.findViewById(R.id.cobro_botonera);
			cobro_botonera.setPadding(3, 3, 3, 3);

			final RelativeLayout cobro_panels = (RelativeLayout)this.findViewById(R.id.cobro_panels);
			final ViewTreeObserver vto = cobro_panels.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					int h = cobro_panels.getHeight();

					// A height of 0 means the panel has not been laid out yet. The listener stays
					// registered and retries on the next pre-draw pass.
					if (h == 0) {
					} else {

						// A ViewTreeObserver obtained earlier can stop being alive, and removing a
						// listener from a dead observer throws. In that case the view's current
						// observer is used instead.
						if (vto.isAlive()) {
							vto.removeOnPreDrawListener(this);
						} else {
							RelativeLayout a = (RelativeLayout) findViewById(R.id.cobro_panels);
							if (a != null) {
								cobro_panels.getViewTreeObserver()
										.removeOnPreDrawListener(this);
							}
						}
						RelativeLayout.LayoutParams lp;

						lp = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.cobro_lylineas))
								.getLayoutParams();
						// The lines area takes the panel height divided by 2.2, so a 660 px panel
						// gives a 300 px lines area.
						lp.height = (int) (h / 2.2f);
						((LinearLayout) findViewById(R.id.cobro_lylineas))
								.setLayoutParams(lp);
					}

					// Returning true lets every frame draw, including the pass that resizes the
					// lines area.
					return true;

				}
			});

			CTICKETPREVIEW = new cTicketPreview(context);
			CTICKETPREVIEW.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_preview));
			CTICKETPREVIEW.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {

				@Override
				public void changed() {
				}
			});
		}

		else{
			rootView = (LinearLayout)this.findViewById(R.id.cobro_slider);

			LL[0] = new LinearLayout(context);
			LL[0].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LL[0].setOrientation(LinearLayout.VERTICAL);
			LL [0].setPadding (10, 5, 10, 5);
			SUB8LAYOUT = LL[0];

			//cbotoneracobro
			CBOTONERACOBRO = new cBotoneraCobro(context, "PAYMENT");
			CBOTONERACOBRO.setOnKeyboardPanelListener(OKPL);

			LL[1] = new LinearLayout(context);
			LL[1].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL[1].setPadding (5, 5, 5, 5);
			CLINEASCOBRO = new cTicketLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent(LL[1]);

			CLINEASCOBRO.ShowTicket(TICKET);
			CLINEASCOBRO.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {
				@Override
				public void onTicketSaved() {
				}

				@Override
				public void onTicketReaded(sdTicket elemento) {
				}

				@Override
				public void onTicketChanged(sdTicket elemento) {
				}

				@Override
				public void onPagoDeleted(sdTicketPago elemento)
				{
					ShowInfoTicket();
				}

				// In the slider layout, a line with a PAYMENT_ID is deleted only if the user
				// confirms. No void is run, and fees are not adjusted here or in onPagoDeleted
				// above.
				@Override
				public boolean onBeforePagoDeleted(sdTicketPago elemento) {
					boolean RET = true;

					if (pBasics.isNotNullAndEmpty(elemento.getPAYMENT_ID())) {
						// Se intenta eliminar una línea de pago que ha sido cobrada con tpv virtual
						pQuestion pq = new pQuestion(
								cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), context);

						if (!pq.Run()) {
							RET = false;
						}
					}

					return RET;
				}

			});

			LL[2] = new LinearLayout(context);
			LL[2].setLayoutParams(
					new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL [2].setPadding (10, 5, 10, 5);
			CTICKETPREVIEW = new cTicketPreview(context);
			CTICKETPREVIEW.CreateVisualComponent(LL[2]);
			CTICKETPREVIEW.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {

				@Override
				public void changed() {
				}
			});

			indicator = new CirclePageIndicator(context);
			indicator.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			indicator.setPadding(0, 0, 0, 8);
			indicator.setBackgroundColor(0);
			indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor",""));

			// The listener is set on the indicator, not on the pager, because the indicator relays
			// page changes from the pager once it is bound to it.
			indicator.setOnPageChangeListener(new MyPageChangeListener());
			vPageAdapter = new sliderPagerAdapter();
			vPager = new ViewPager(context);
			RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			vPager.setLayoutParams(pagerParams);
			rootView.addView(indicator);
			rootView.addView(vPager);
			vPager.setAdapter(vPageAdapter);
			indicator.setViewPager(vPager);
		}

		// textviews
		val_importeTicket = (TextView)this.findViewById(R.id.cobro_ed_totalticket);
		val_importeCobrado = (TextView)this.findViewById(R.id.cobro_ed_totalentregado);
		val_importePendiente = (TextView)this.findViewById(R.id.cobro_ed_totalpendiente);
		lit_importePendiente  = (TextView)this.findViewById(R.id.cobro_lb_totalpendiente);
		val_importeTicket.setText("");
		val_importeCobrado.setText("");
		val_importePendiente.setText("");
		lit_importePendiente.setText("");


		// PRINT SECTION

		final Button BT_PRINTYN = (Button)this.findViewById(R.id.cobro_bt_imprimirsino);

		// The print toggle is offered only when printing is neither always-on by region config nor
		// forced. Each click flips CAJA/IMPRACTIVA between "S" and "N" and recolours the button
		// red or green.
		if (!gsRegionData.GetConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced())
		{

			if (BT_PRINTYN != null)
			{
				// Si se trata de una tablet usamos el estilo
				if (pBasics.IsFullSize()){
					IniButtonStyle(BT_PRINTYN);
				}

				BT_PRINTYN.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")))
						{
							gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
							} else {
								BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
							}
							BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));

						} else {
							gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
							} else {
								BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
							}
							BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Activa));

						}
					}
				});

				// On start, only an explicit "N" keeps printing off. Any other stored value,
				// including none, is rewritten as "S".
				if (pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")))
				{
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
					} else {
						BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred","")));
					}
					BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));

				} else {
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
					} else {
						BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen","")));
					}
					BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Activa));

				}
			}
		}else {
			// When printing is forced, IMPRACTIVA is always set to "S", and on full-size screens
			// the button is shown but disabled.
			gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");

			if (pBasics.IsFullSize()){
				IniButtonStyle(BT_PRINTYN);
				BT_PRINTYN.setEnabled(false);
			}

		}

		//boton dividir ticket
		this.but_dividirTicket = (Button)this.findViewById(R.id.cobro_bt_dividirticket);

		if (but_dividirTicket != null) {
			but_dividirTicket.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard","")));
		}

		// Si se trata de una tablet usamos el estilo
		if (pBasics.IsFullSize()){
			IniButtonStyle(but_dividirTicket);
		}

		if (this.but_dividirTicket != null)
		{
			// Licensing: en la versión core el botón solo se habilita con la advanced-upgrade
			if (cLicenseManager.isLicenseCore()) {
				if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)) {
					but_dividirTicket.setEnabled(false);
				}
			}

			this.but_dividirTicket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DividirTicket();
				}
			});

		}

		val_dividirTicket = (TextView)this.findViewById(R.id.cobro_ed_dividirticket);
		if (val_dividirTicket != null)
		{
			val_dividirTicket.setTypeface(psCommon.tf_Bold);
			val_dividirTicket.setTextColor(0xFF0D47A1);
			val_dividirTicket.setText("");
		}


		CTICKET = new cTicketVista(context);
		CTICKET.ReadOnly = false;
		CTICKET.TICKET = TICKET;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From HONEYCOMB the currency spinner opens as a dialog. Older versions fall back to
			// the plain constructor.
			spinDivisa = new Spinner(context, null, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
		} else {

			spinDivisa = new Spinner(context);

		}

		spinDivisa.setAdapter(new cDivisasAdapter(context));
		spinDivisa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView< ? > parent, View view,
					int position, long id) {
				// Picking a currency updates the payment methods' currency and the ticket's
				// currency before the totals are redrawn.
				String CODIGO = (String)parent.getItemAtPosition(position);
				ContentValues divi = cDBDivisas.GetDivisa(CODIGO);
				CMEDIOSPAGO.setDivisa(divi);
				UseDivisa(CODIGO);
				ShowInfoTicket();
			}

			@Override
			public void onNothingSelected(AdapterView< ? > parent) {
			}

		});

		// The spinner is invisible and 0×0. It is attached to the payment-methods layout only so
		// it belongs to the window, and it is never seen in place.
		spinDivisa.setVisibility(View.INVISIBLE);
		spinDivisa.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		LinearLayout handleLL = (LinearLayout)this.findViewById(R.id.cobro_lymedios);
		handleLL.addView(spinDivisa);

		// Runs last, once every component and text view above has been created.
		SetCobroActions();
	}

}
