package com.zenvatix.siodroid;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTiposServicio;
import com.zenvatix.siodroid.components.cTiposTicket;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class pCobro extends cSiodroidActivity {

	//region ReadyToFinalizeListener
	public enum ReadyToFinalizeListenerEnum {
		OK,
		AskForCustomer,
		Abort
	}

	public interface IReadyToFinalizeListener {
		void CurrentStatus(ReadyToFinalizeListenerEnum what);
	}

	//endregion


    boolean currencyDerecha;
    float currencyConversion;
    int currencyDecimals;
    String currencySymbol;
    String currencyFormat;

	private Context context;

	private boolean RECOBRO;

	// AJustes de los distintos text boxes
    private DecimalFormat dFormat;
    private DecimalFormat uFormat;
    private DecimalFormat nFormat;
    private DecimalFormat notCurrecyFormat;
    private DecimalFormat value_0dec;
    private DecimalFormat value_1dec;
    private DecimalFormat value_2dec;
    private DecimalFormat value_3dec;

	private sdTicket TICKET;

	private int focusedPage = 0;

	/**
	 * The three pages of the pager. getCount follows this length, and page index 2 is the preview
	 * page.
	 */
	LinearLayout[] LL = new LinearLayout[3];
	private class sliderPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return LL.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Each page is a prebuilt layout. The layout itself serves as the page key, which is
			// why isViewFromObject compares by identity.
			LinearLayout view = LL[position];
			((ViewPager) collection).addView(view, 0);
			return view;
		}

	    // Destroy a page
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}

	    // Check whether the page view belongs to the given object
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==((LinearLayout)object);
		}

		@Override
		public void finishUpdate(View view) {
		}

	    // No state to restore
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	    // No state to save
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}
	};

	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener  {
		@Override
		public void onPageSelected(int position) {
			focusedPage = position;

			// The third page shows the ticket preview. Switching to any other page clears it by
			// passing null.
			if (position == 2)
				try {
					CTICKETPREVIEW.ShowTicket(TICKET, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			else
				try {
					CTICKETPREVIEW.ShowTicket(null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	};

	String CURRENTDIVISA = "";

	protected void UseDivisa(String divisa) {
		// Stores the argument as passed, before the fallback to the configured currency below.
		CURRENTDIVISA = divisa;

		if (!pBasics.isNotNullAndEmpty(divisa))
			divisa = gsConfigData.GetConfig("CLNT", "DIVISA");

		String DIVISAEUROS = gsConfigData.GetConfig("CLNT", "DIVISA");

		// With no currency given or configured, the device locale's currency sets the decimals and
		// symbol, with the symbol after the number and a conversion of 1.
		if (!pBasics.isNotNullAndEmpty(divisa)) {
			// Default as phone:
			int decimales = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
			switch (decimales) {
				case 0:
					currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 1:
					currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 2:
					currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 3:
					currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				default:
					currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
			}
			currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
			currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
			currencyDerecha = true;
			currencyConversion = 1;
		}
		else {
			// Coge los mil y un simbolos de divisa
			gsGenericDataSource tmp = new gsGenericDataSource(null);
			tmp.setConnectionId("main");
			// Single quotes in the code are doubled so a code containing an apostrophe stays
			// inside the SQL string literal.
			tmp.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + divisa.replace("'", "''") + "'");
			tmp.ActivateDataConnection(false);
			if (tmp.GetCursor().getCursor().getCount() > 0)
			{
				tmp.GetCursor().moveToFirst();
				// "S" in Derecha puts the symbol after the number; any other value puts it before.
				// The symbol is quoted so DecimalFormat prints it literally. For example,
				// Decimales 2 with Derecha "S" gives "#,###,##0.00'sym'".
				if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Derecha")), "S")) {
					int decimales = tmp.GetCursor().getCursor().getInt(tmp.GetCursor().getCursor().getColumnIndex("Decimales"));
					// Decimal counts outside 0 to 3 fall back to two decimals.
					switch (decimales) {
						case 0:
							currencyFormat = "#,###,##0'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						case 1:
							currencyFormat = "#,###,##0.0'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						case 2:
							currencyFormat = "#,###,##0.00'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						case 3:
							currencyFormat = "#,###,##0.000'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
						default:
							currencyFormat = "#,###,##0.00'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
							break;
					}
					currencyDerecha = true;
				} else {
					int decimales = tmp.GetCursor().getCursor().getInt(tmp.GetCursor().getCursor().getColumnIndex("Decimales"));
					switch (decimales) {
						case 0:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0";
							break;
						case 1:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.0";
							break;
						case 2:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
							break;
						case 3:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.000";
							break;
						default:
							currencyFormat = "'" + tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
							break;
					}
					currencyDerecha = false;
				}
				currencySymbol = tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Simbolo"));
				currencyConversion = tmp.GetCursor().getCursor().getFloat(tmp.GetCursor().getCursor().getColumnIndex("Conversion"));
			}
			else
			{
				// Default as phone:
				int decimales = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
				switch (decimales) {
					case 0:
						currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					case 1:
						currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					case 2:
						currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					case 3:
						currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
					default:
						currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
						break;
				}
				currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
				currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
				currencyDerecha = true;
				currencyConversion = 1;
			}
			tmp.CloseDataConnection();
			tmp.Destroy();
		}

		// The configured base currency always converts at 1, whatever the table row says.
		if (pBasics.isEquals(divisa, DIVISAEUROS))
			currencyConversion = 1;

		InitializeConverters(
				currencyFormat,
				currencyDecimals,
				currencySymbol,
				currencyDerecha);
	}
	private void InitializeConverters(String currencyFormat, int currencyDecimals, String currencySymbol, boolean currencyDerecha){
		// Lo primero asegurarse de que están todos inicializados!!
		dFormat = new DecimalFormat("000000", psCommon.siodroidDecimalFormatSymbols);
		uFormat = new DecimalFormat("0.000", psCommon.siodroidDecimalFormatSymbols);
		notCurrecyFormat = new DecimalFormat("#,##0.00", psCommon.siodroidDecimalFormatSymbols);
		value_0dec = new DecimalFormat("#,##0", psCommon.siodroidDecimalFormatSymbols);
		value_1dec = new DecimalFormat("#,##0.0", psCommon.siodroidDecimalFormatSymbols);
		value_2dec = new DecimalFormat("#,##0.00", psCommon.siodroidDecimalFormatSymbols);
		value_3dec = new DecimalFormat("#,##0.000", psCommon.siodroidDecimalFormatSymbols);
		nFormat = new DecimalFormat(currencyFormat, psCommon.siodroidDecimalFormatSymbols);

		this.currencyDecimals = currencyDecimals;
		this.currencyFormat = currencyFormat;
		this.currencySymbol = currencySymbol;
		this.currencyDerecha = currencyDerecha;
	}

	private cTiposTicket CTIPOSTICKET;
	private cTiposServicio CTIPOSSERVICIO;

	private Button BUTTON_TIPOTICKET;
	private cTicketPreview CTICKETPREVIEW;
	private Button BUTTON_TIPOSERVICIO;

	private void AutoCalculateTipoServicio()
	{
		// Repeat charges keep the ticket's existing settings.
		if (RECOBRO)
			return;

		if (TICKET == null)
			return;

		// Only runs when point-of-sale service types exist. That count check is also what makes
		// the [0] lookup further down valid.
		if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos) > 0) {
			// Primero - Ver si ya lo trae del tpv
			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getTipoServicio()))
			{
				// Order of preference: the ticket's own service type, then the configured default,
				// then the first type in the table. The flag is false only when the value came
				// from the ticket itself.
				SeleccionaTipoServicioVisual(TICKET.GetCabecera().getTipoServicio());
				ServicioTicketChanged(TICKET.GetCabecera().getTipoServicio(), false);
			}
			else {
				// Segundo - Ver el tipo de servicio por defecto
				String servicioPorDefecto = gsConfigData.GetConfig("CAJA", "TIPOSERVICIOPORDEFECTO");
				if (pBasics.isNotNullAndEmpty(servicioPorDefecto)) {
					SeleccionaTipoServicioVisual(servicioPorDefecto);
					ServicioTicketChanged(servicioPorDefecto, true);
				} else {

					// y por último si no hay nada.... El primero que coja la tabla :D
					String nombreEnPantalla = cPersistTiposServicio.GetTiposServicio(cPersistTiposServicio.AmbitoEnum.pos)[0];
					SeleccionaTipoServicioVisual(nombreEnPantalla);
					ServicioTicketChanged(nombreEnPantalla, true);
				}
			}
		}
	}

	/**
	 * The starting customer and amount are compared against the ticket on the first call to decide
	 * whether to recalculate.
	 */
	private String LAST_CUSTOMER = "jerlkhj23poflh";
	private double LAST_AMOUNT = 0d;

	private void AutoCalculateTipoTicket() {
		if (RECOBRO)
			return;

		if (TICKET == null)
			return;

		// Recalculates only when the customer or the amount has changed since the last run. Both
		// amounts go through floatValue(), so they are compared at float precision.
		if (!pBasics.isEquals(LAST_CUSTOMER, TICKET.GetCabecera().getCliente()) ||
				LAST_AMOUNT != TICKET.GetCabecera().getImporte().floatValue()) {
			LAST_CUSTOMER = TICKET.GetCabecera().getCliente();
			LAST_AMOUNT = TICKET.GetCabecera().getImporte().floatValue();

			if (CTIPOSTICKET != null)
				CTIPOSTICKET.SetTicket(TICKET);

			// A default type for this ticket takes priority over the type already stored on it.
			String primerTipoTicketPorDefecto = cPersistTiposTicket.getDefaultTipo(TICKET);
			if (pBasics.isNotNullAndEmpty(primerTipoTicketPorDefecto)) {
				SeleccionaTipoTicketVisual(primerTipoTicketPorDefecto);
				TipoTicketChanged(primerTipoTicketPorDefecto);
			} else {

				String nombrePantalla = TICKET.GetCabecera().getTipoTicket();

				ArrayList<cPersistTiposTicket.cTipoTicket> tiposTicketValidados = cPersistTiposTicket.getTiposTicket(TICKET);
				boolean encontrado = false;

				if (tiposTicketValidados != null)
					for (cPersistTiposTicket.cTipoTicket tp: tiposTicketValidados)
						if (pBasics.isEquals(tp.codigo, nombrePantalla)) {
							encontrado = true;
							break;
						}

				// The ticket's own type is kept only if it is among the validated types. Its
				// fiscal series is then forced to match that type.
				if (encontrado) {
					String serieTipoTicket = cPersistTiposTicket.getSerie(nombrePantalla);
					if (!pBasics.isEquals(serieTipoTicket, TICKET.GetCabecera().getSerieFiscal()))
						// Meter serie correcta!
						TICKET.GetCabecera().setSerieFiscal(serieTipoTicket);

					SeleccionaTipoTicketVisual(nombrePantalla);
					TipoTicketChanged(nombrePantalla);
				}
				else if (tiposTicketValidados != null && tiposTicketValidados.size() > 0) {
					TICKET.GetCabecera().Freeze();
					TICKET.GetCabecera().setTipoTicket(tiposTicketValidados.get(0).codigo);
					TICKET.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(tiposTicketValidados.get(0).codigo));
					TICKET.GetCabecera().UnFreeze();

					SeleccionaTipoTicketVisual(tiposTicketValidados.get(0).codigo);
					TipoTicketChanged(tiposTicketValidados.get(0).codigo);
				}

			}
		}
	}

	private void SeleccionaTipoTicketVisual(String codigo) {
		// The selector and the button may not exist yet, so each one is updated only if present.
		if (CTIPOSTICKET != null)
			CTIPOSTICKET.SetSurrentSelection(codigo);

		if (BUTTON_TIPOTICKET != null)
			BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(codigo));
	}

	private void SeleccionaTipoServicioVisual(String codigo) {
		if (CTIPOSSERVICIO != null)
			CTIPOSSERVICIO.SetSurrentSelection(codigo);

		if (BUTTON_TIPOSERVICIO != null)
			BUTTON_TIPOSERVICIO.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(codigo));
	}

	protected void doOption(String command) { }

	@Override
	protected void MenuCreated() { }

	@Override
	protected void SendTicketJson() {
		if (TICKET != null) {
			pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString("Enviar_Zs_Emailticket"),context);

			question.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
					if (dialogResult == pQuestion.DialogResult.OK) {
						// Serialising, writing the file and sending the email run on a worker
						// thread so the UI stays responsive during file I/O.
						Thread thread = new Thread() {
							@Override
							public void run() {
								// The ticket number becomes the file name, e.g. ticket 57 gives
								// "receipt_57.json" in the root of external storage.
								String filename = "receipt_" + String.valueOf(Double.valueOf(TICKET.GetCabecera().getNumticket().intValue()).intValue()) + ".json";
								String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
								File file = new File(path, filename);
								// Any earlier file with the same name is removed first, so the
								// append-mode writer below starts from an empty file and sends
								// only this ticket.
								file.delete();
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}

								// The creating user's photo is removed before serialising so its
								// bytes stay out of the JSON. It is put back right after because
								// the same ticket object is still in use on screen.
								byte[] fotoConserve = TICKET.GetCabecera().getUsuarioCreacion_Foto();
								TICKET.GetCabecera().setUsuarioCreacion_Foto(null);
								Gson gson = new GsonBuilder().setPrettyPrinting().create();
								String receiptString = gson.toJson(TICKET,sdTicket.class);
								TICKET.GetCabecera().setUsuarioCreacion_Foto(fotoConserve);

								FileWriter fw = null;
								try {
									fw = new FileWriter(new File(path, filename), true);
									fw.write(receiptString);
									fw.flush();
									fw.close();
								} catch (IOException e) {
									Log.e("Exception", "File write failed: " + e.toString());
								}

								ArrayList<File> listFiles = new ArrayList<File>();
								listFiles.add(new File(path, filename));
								((cSiodroidActivity) psCommon.context).SendEmailFileAttach("product@vendor.example", "JSON DE TICKET N\u00daMERO: " + String.valueOf(Double.valueOf(TICKET.GetCabecera().getNumticket().intValue()).intValue()), 
										"Se incluye el archivo JSON DE TICKET N\u00daMERO: " + String.valueOf(Double.valueOf(TICKET.GetCabecera().getNumticket().intValue()).intValue()), listFiles, true, new cSiodroidActivity.OnSendEmailSafeHandler() {
									@Override
									public void onSafe() {
										// The send callback can run off the UI thread, and the
										// toast must be shown from the main looper.
										Handler uiHandler = new Handler(Looper.getMainLooper());

										uiHandler.post(new Runnable() {
											@Override
											public void run() {
												gsSioToast.ShowInformationToast("JSON DE TICKET ENVIADO");
											}
										});
									}
								});
							}
						};
						thread.start();
					}
				}
			});
			question.Run();
		}
	}
}
