/*
 * Keeps one current stock document in DOCUMENTO and mirrors it in a header view and a list bound
 * to a cDocumentoAdapterV2. Any load or creation replaces the adapter through NewAdapter and
 * clears DOCUMENTO. The adapter's onDocumentoReaded callback then reaches DocumentoReaded, which
 * sets DOCUMENTO, refreshes the header and runs the work queued in PENDING. CreateVisualComponent
 * must run before a document is shown, or the list has no adapter attached and the header is
 * skipped. setBotonera wires the keypad to OKP so line keys act on the adapter's selected line.
 * Line and header edits are bracketed by Freeze and UnFreeze.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBDocumento;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaTarifa;
import com.zenvatix.siodroid.pMantenimientosSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Document view of pDocumento (stock documents PP, PC, AC, AV and IN): the document counterpart of
 * cTicketVista. It builds the header and the line list inside a parent view, creates, loads and
 * saves the document through cDBDocumento and cDocumentoAdapterV2, adds article lines, and opens the
 * client/supplier, discount, tariff and price dialogs.
 *
 * A document is created on demand: whatever needs one (adding a line, setting the analytic, a
 * price dialog) is queued while the new document is requested and runs once it is shown.
 */
public class cDocumentoVista {

	// Request codes; pDocumento passes 100 (clients) and 102 (suppliers) on through its default
	// branch of onActivityResult.
	private static final int REQUEST_CLIENTES = 100;
	/**
	 * Handled by this class's own onActivityResult: a chosen record sets the foot discount, and
	 * backing out asks whether to remove it.
	 */
	private static final int REQUEST_DESCUENTOS = 101;
	private static final int REQUEST_PROVEEDORES = 102;

	/**
	 * Context used for inflating the header, building the list and showing every dialog and
	 * message of this view.
	 */
	Context mContext;
	/**
	 * Document class code (PP, PC, AC, AV, IN). It is replaced by PreCreateNewDocumento,
	 * CreateNewDocumento and both ShowDocumento calls. It selects the analytic selector and is
	 * passed to FillLinea, GetImporteArticulo and generateArticulo.
	 */
	private String CLASE;

	private ListView gridDocumento;
	/**
	 * Null until a document is loaded or created, and again after CloseView; NewAdapter destroys
	 * the previous one before building the next.
	 */
	cDocumentoAdapterV2 documentoAdapter = null;

	/**
	 * Null while there is no document; only DocumentoReaded assigns a non-null value, so
	 * RunWithDocumento queues work until then.
	 */
	public sdDocumento DOCUMENTO;

	/**
	 * Defaults to true, which ignores header and line clicks; it is handed to the adapter when
	 * created, so a change only reaches the list with the next NewAdapter.
	 */
	public Boolean ReadOnly = true;
	/**
	 * Optional line editor; it receives the document when read and the line that was clicked,
	 * added or changed, and null after a delete.
	 */
	public dDocumentoProductoLinea PRODUCTOLINEA = null;
	/**
	 * Needed to launch the selectors for a result; while null, ShowViewAnaliticas and
	 * ShowViewDescuentos do nothing.
	 */
	public Activity PARENTACTIVITY = null;
	/**
	 * Keypad whose "line" page is opened on a line click; may be null, in which case clicks never
	 * switch pages.
	 */
	public cBotoneraDocumento cMV;

	private LinearLayout layoutCabecera;
	private View viewCabecera;

	// Work waiting for the document that is being created.
	private final ArrayList<Runnable> PENDING = new ArrayList<Runnable>();
	/**
	 * True between sending a create request and its answer, so repeated calls to
	 * CreateNewDocumento send only one request.
	 */
	private boolean CREATING = false;

	/**
	 * Fourteen-digit year-to-second format, used both to stamp new lines and to parse the header's
	 * creation date for display.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * User whose photo the header shows; the photo is reloaded only when the document's creation
	 * user differs from it.
	 */
	private String Last_Usuario_Codigo = "";

	/**
	 * onLineClicked returning true consumes the click; the return value of onCabeceraClicked is
	 * not used here.
	 */
	public interface OnDocumentoListener {
		void onLineAdded(sdDocumento documento);

		boolean onCabeceraClicked();

		boolean onLineClicked(sdDocumentoLinea Linea);

		void onDocumentoSaved();

		void onDocumentoReaded(sdDocumento documento);

		void onDocumentoChanged(sdDocumento documento);
	}

	/**
	 * Reports tariff code and name, and the analytic code, whenever this view changes or loads
	 * them.
	 */
	public interface OnValuesChanged {
		void onTarifaChanged(String tarifa, String tarifa_nombre);

		void onAnaliticaChanged(String analitica);
	}

	/**
	 * Called after a line has been marked discarded by DeleteLinea.
	 */
	public interface OnLineaDescartadaListener {
		void LineaDescartada(sdDocumentoLinea Linea);
	}

	private OnDocumentoListener onDocumentoListener = null;
	private OnValuesChanged onValuesChanged = null;
	private OnLineaDescartadaListener onLineaDescartada = null;

	public cDocumentoVista(Context context, String clase) {
		this.mContext = context;
		this.CLASE = clase;
	}

	public void setOnDocumentoListener(OnDocumentoListener listener) {
		this.onDocumentoListener = listener;
	}

	public void SetOnValuesChanged(OnValuesChanged listener) {
		this.onValuesChanged = listener;
	}

	public void setOnLineaDescartadaListener(OnLineaDescartadaListener listener) {
		this.onLineaDescartada = listener;
	}

	/**
	 * Line keys of the keypad ("line" page): Plus, Minus, Delete and Precio act on the selected line.
	 */
	gsKeyboardPanel.OnKeyboardPanelListener OKP = new gsKeyboardPanel.OnKeyboardPanelListener() {
		// Only Custom keys act, and only while the adapter has a selected line; other keys and an
		// empty selection return at once.
		@Override
		public void onKeyPress(String BtnId, gsKeyboardPanelKey button) {
			if (button == null || button.getButtonKind() != gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom)
				return;
			if (documentoAdapter == null || documentoAdapter.getSelectedElement() == null)
				return;

			final sdDocumentoLinea linea = documentoAdapter.getSelectedElement();

			// The unit keys change the selected line by one unit each press, e.g. 3 becomes 4 with
			// Plus or 2 with Minus, and refresh the line editor.
			if (pBasics.isEquals(button.getCode(), "Plus")) {
				linea.setUnidades(linea.getUnidades() + 1);
				if (PRODUCTOLINEA != null) PRODUCTOLINEA.setLinea(linea);
			}

			if (pBasics.isEquals(button.getCode(), "Minus")) {
				linea.setUnidades(linea.getUnidades() - 1);
				if (PRODUCTOLINEA != null) PRODUCTOLINEA.setLinea(linea);
			}

			if (pBasics.isEquals(button.getCode(), "Delete")) {
				DeleteLinea(linea);
			}

			if (pBasics.isEquals(button.getCode(), "Precio")) {
				// userAction is true, so a refusal shows its message; the article record is built
				// from the line's code for the current class.
				if (!CanChangePrice(linea.getCodigoArticulo(), true, cPersistDocArticulos.generateArticulo(linea.getCodigoArticulo(), CLASE)))
					return;

				final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
				// The dialog starts from the line's own price; EnTarifa false leaves the tariff
				// untouched, so only this line changes.
				cAMS.PrecioActual = linea.getImporteArticulo();
				cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
				cAMS.EnTarifa = false;
				cAMS.setCardKind(pEnum.CardKind.Unbound);
				cAMS.setCardParent(mContext);
				cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object sender, int ActionID, ArrayList<String> Result) {
						// Only action 0 applies a value; any other action returns true without
						// touching the line.
						if (ActionID == 0) {
							try {
								// Parsing uses a dot decimal separator: "12.5" gives 12.5, while
								// "12,5" throws and shows the invalid-value message.
								Float precio = Float.parseFloat(cAMS.GetCurrentValue());
								// Same rule as FillLinea: on a tariff without tax included the typed
								// price is taken as net.
								linea.Freeze();
								try {
									// Any failure in the conversion, such as a missing article
									// row, still unfreezes the line in the finally block and then
									// shows the invalid-value message.
									if (cCacheTarifa.GetTarifaIVAINCLUIDO(DOCUMENTO.GetCabecera().getTarifa()))
										linea.setImporteArticulo(precio);
									else
										linea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(linea.getCodigoArticulo(),
												DOCUMENTO.GetCabecera().getTarifa(), precio, "1", linea.getUnidades(),
												cTicket.GetArticuloByCodigo(linea.getCodigoArticulo()).getAsFloat("UnidadValor")));
								} finally {
									linea.UnFreeze();
								}
							} catch (Exception ex) {
								pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
								return false;
							}
						}
						return true;
					}
				});
				cAMS.CreateLayout("main");
			}
		}

		@Override
		public void onPageSelected(String group, String page) {
			// Leaving the line page drops the selection.
			if (!pBasics.isEquals("line", page) && documentoAdapter != null) {
				documentoAdapter.setSelectedElement(null);
				documentoAdapter.setSelectedElementNumber(0);
			}
		}
	};

	public void setBotonera(cBotoneraDocumento cMV) {
		this.cMV = cMV;
		// The line keys only work once this listener is set on the keypad.
		this.cMV.setOnKeyboardPanelListener2(OKP);
	}

	/**
	 * Header (the ticket header layout, with the client row showing the document's client or
	 * supplier) followed by the line list.
	 */
	public void CreateVisualComponent(ViewGroup Parent) {
		// The header goes in first and the list second, so the list sits below the header in
		// Parent.
		Parent.setBackgroundColor(Color.WHITE);

		layoutCabecera = new LinearLayout(mContext);
		layoutCabecera.setPadding(0, 0, 0, 0);
		// The layout is inflated into layoutCabecera; viewCabecera is the inner part whose
		// background remarkCabecera and unRemarkCabecera swap.
		viewCabecera = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vistaticket_cabecera, layoutCabecera).findViewById(R.id.vistaticket_cabecera1);
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
		Parent.addView(layoutCabecera);

		// The whole header is the touch target; in read-only mode clicks are ignored.
		layoutCabecera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ReadOnly)
					ShowPopupCabecera();
			}
		});

		((TextView) viewCabecera.findViewById(R.id.cabecera_importe)).setTypeface(psCommon.tf_Bold);
		((TextView) viewCabecera.findViewById(R.id.cabecera_bruto)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_importe_descuento)).setTypeface(psCommon.tf_Bold);
		((TextView) viewCabecera.findViewById(R.id.cabecera_texto_descuento)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_codigo)).setTypeface(psCommon.tf_Bold);
		((TextView) viewCabecera.findViewById(R.id.cabecera_fecha)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_cliente)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_tarifa)).setTypeface(psCommon.tf_Normal);

		// The list starts without an adapter; NewAdapter attaches one when a document is shown,
		// provided this method ran first.
		gridDocumento = new ListView(mContext);
		gridDocumento.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		gridDocumento.setDivider(cCommon.getDrawable(R.drawable.my_closedborderseparadorlineaticket_v2));
		gridDocumento.setDividerHeight(3);
		gridDocumento.setPadding(10, 0, 10, 0);
		gridDocumento.setBackgroundColor(0);
		Parent.addView(gridDocumento);

		// Header fields start blank and the client and tariff rows hidden until a document is
		// read.
		ShowEmptyDocumento();
	}

	/**
	 * Detaches the adapter but keeps DOCUMENTO, so header data stays as it was.
	 */
	public void CloseView() {
		if (documentoAdapter != null) {
			documentoAdapter.notifyDataSetInvalidated();
			documentoAdapter.Destroy();
			documentoAdapter = null;
		}
	}

	public void Destroy() {
		CloseView();
		// Dropping queued work keeps it from running against a document created after destruction.
		PENDING.clear();
		DOCUMENTO = null;
	}

	/**
	 * No document yet: it is created with the first line (or analytic, or price). The current
	 * tariff is reported so the caller prices generated lines with it.
	 */
	public void PreCreateNewDocumento(String clase) {
		// Forgets any current document without creating one; the next RunWithDocumento call
		// triggers the request.
		CLASE = clase;
		CloseView();
		if (gridDocumento != null)
			gridDocumento.setAdapter(null);
		DOCUMENTO = null;
		ShowEmptyDocumento();
		// cMain.TARIFAACTUAL is reported because no document header exists yet to take the tariff
		// from.
		if (onValuesChanged != null)
			onValuesChanged.onTarifaChanged(cMain.TARIFAACTUAL, TarifaNombre(cMain.TARIFAACTUAL));
	}

	/**
	 * Requests a new number and header in the background. The new document is shown (and reported
	 * through onDocumentoReaded); a failure reports null.
	 */
	public void CreateNewDocumento(String clase) {
		CLASE = clase;
		// A second call while a request is pending returns here; its queued action already sits in
		// PENDING and runs with the same new document.
		if (CREATING) return;
		CREATING = true;

		cDBDocumento.cCommCreateDocumento task = new cDBDocumento.cCommCreateDocumento();
		cDBDocumento.cCommCreateDocumentoData data = new cDBDocumento.cCommCreateDocumentoData();
		data.TRAINING = cMain.TRAINING;
		data.CLASE = clase;
		task.setOnNewDocumentoListener(new cDBDocumento.cCommCreateDocumento.OnNewDocumentoListener() {
			@Override
			public void onNewDocumentoCreated(syDocumentos.syResult result, sdDocumento documento) {
				CREATING = false;
				if (result == syDocumentos.syResult.syOK && documento != null) {
					// When the server leaves the tariff name empty, it is looked up locally; an
					// unknown code gives "".
					if (!pBasics.isNotNullAndEmpty(documento.GetCabecera().getTarifa_Nombre()))
						documento.GetCabecera().setTarifa_Nombre(TarifaNombre(documento.GetCabecera().getTarifa()));
					// Showing it replaces the adapter; PENDING is drained later in
					// DocumentoReaded, not here.
					ShowDocumento(documento);
				} else {
					// On failure queued work is discarded, so it never runs against a later
					// document.
					PENDING.clear();
					if (onDocumentoListener != null)
						onDocumentoListener.onDocumentoReaded(null);
				}
			}
		});
		task.execute(data);
	}

	/**
	 * Runs the action on the current document, creating one first when there is none.
	 */
	private void RunWithDocumento(Runnable action) {
		// Actions run in the order queued: two adds of the same article before the document exists
		// cause one request, and the second add merges into the line the first created.
		if (DOCUMENTO != null) {
			action.run();
		} else {
			PENDING.add(action);
			CreateNewDocumento(CLASE);
		}
	}

	/**
	 * Loads the stored document in the background.
	 */
	public void ShowDocumento(String clase, Integer codigo) {
		CLASE = clase;
		// Loading a stored document clears DOCUMENTO until the adapter reports it read.
		NewAdapter().go(clase, codigo);
	}

	public void ShowDocumento(sdDocumento documento) {
		CLASE = documento.GetCabecera().getClase();
		NewAdapter().go(documento);
	}

	/**
	 * Every load or creation goes through here, so at most one adapter and its listeners are
	 * alive.
	 */
	private cDocumentoAdapterV2 NewAdapter() {
		if (documentoAdapter != null) {
			documentoAdapter.Destroy();
			documentoAdapter = null;
		}
		// Cleared so nothing acts on the old document while the new one is loading.
		DOCUMENTO = null;

		documentoAdapter = new cDocumentoAdapterV2(mContext, ReadOnly);
		if (gridDocumento != null)
			gridDocumento.setAdapter(documentoAdapter);

		documentoAdapter.setOnProductoDocumentoListener(new cDocumentoAdapterV2.OnProductoDocumentoListener() {
			@Override
			public void onDocumentoChanged(sdDocumento dv) {
				// The header totals follow every document change, then the listener hears of it.
				ShowCabecera();
				if (onDocumentoListener != null)
					onDocumentoListener.onDocumentoChanged(dv);
			}

			@Override
			public void onDocumentoLineAdded(sdDocumento dv) {
				if (onDocumentoListener != null)
					onDocumentoListener.onLineAdded(dv);
			}

			@Override
			public void onDocumentoReaded(sdDocumento dv) {
				DocumentoReaded(dv);
			}
		});

		documentoAdapter.setOnLineSelected(new cDocumentoAdapterV2.OnLineSelected() {
			@Override
			public boolean onClick(cDocumentoAdapterItemV2 item) {
				// Read-only documents never select lines or open the line page.
				if (ReadOnly) return false;
				// A listener that used the keypad input on the line keeps the selection as it was.
				if (onDocumentoListener != null)
					if (onDocumentoListener.onLineClicked(item.getDocumentoLinea()))
						return false;

				if (PRODUCTOLINEA != null)
					PRODUCTOLINEA.setLinea(item.getDocumentoLinea());

				// With no keypad, or when isTextEntered reports input on it, the line page is not
				// opened and the click is not treated as handled.
				if (cMV == null || cMV.isTextEntered())
					return false;

				cMV.setPage("line");
				// Key states are refreshed on each opening, so a change of user rights shows the
				// next time a line is clicked.
				DoAdjustKeyboard();
				return true;
			}

			@Override
			public boolean onLongClick(cDocumentoAdapterItemV2 item) {
				// Long clicks are never handled.
				return false;
			}
		});

		return documentoAdapter;
	}

	private void DocumentoReaded(sdDocumento dv) {
		DOCUMENTO = dv;

		if (DOCUMENTO == null) {
			PENDING.clear();
			// A failed read drops queued work and blanks the header.
			ShowEmptyDocumento();
		} else {
			if (PRODUCTOLINEA != null) {
				// The editor gets the new document and starts with no line selected.
				PRODUCTOLINEA.setDocumento(DOCUMENTO);
				PRODUCTOLINEA.setLinea(null);
			}
			ShowCabecera();
			if (onValuesChanged != null)
				onValuesChanged.onTarifaChanged(DOCUMENTO.GetCabecera().getTarifa(), DOCUMENTO.GetCabecera().getTarifa_Nombre());
		}

		if (onDocumentoListener != null)
			onDocumentoListener.onDocumentoReaded(DOCUMENTO);

		// Work queued while the document was being created.
		if (DOCUMENTO != null) {
			// The queue is copied and emptied before running, so an action that adds to PENDING or
			// triggers another read cannot disturb this loop.
			ArrayList<Runnable> todo = new ArrayList<Runnable>(PENDING);
			PENDING.clear();
			for (Runnable r : todo)
				r.run();
		}
	}

	/**
	 * Saves the document in the background; the listener hears of it after onDocumentoSaved. With
	 * no document nothing is saved and the listener is not called.
	 */
	public void SaveDocumento(final cDBDocumento.OncCommCompleted listener) {
		// Neither the listener nor onDocumentoSaved is called when there is no document.
		if (DOCUMENTO == null) return;

		cDBDocumento.cCommSaveDocumento task = new cDBDocumento.cCommSaveDocumento();
		cDBDocumento.cCommSaveDocumentoData data = new cDBDocumento.cCommSaveDocumentoData();
		data.TRAINING = cMain.TRAINING;
		// The class is taken from the document header, not from CLASE.
		data.CLASE = DOCUMENTO.GetCabecera().getClase();
		data.DOCUMENTO = DOCUMENTO;
		task.SetOncCommCompleted(new cDBDocumento.OncCommCompleted() {
			@Override
			public void onCompleted(syDocumentos.syResult result, sdDocumento documento) {
				// onDocumentoSaved is called for every result, failures included, before the
				// caller's listener.
				if (onDocumentoListener != null)
					onDocumentoListener.onDocumentoSaved();
				if (listener != null)
					listener.onCompleted(result, documento);
			}
		});
		task.execute(data);
	}

	/**
	 * Same as the full overload with no discount change.
	 */
	public void AddProductoGeneric(String producto, Float unidades, String nombre, String tarifa, Float price, cPersistDocArticulos.cArticulo ARTICULO) {
		AddProductoGeneric(producto, unidades, nombre, tarifa, price, ARTICULO, null);
	}

	/**
	 * Adds the article to the document. An active line of the same article takes the units (and
	 * the price, when one is given); otherwise a new line is priced from the tariff (tarifa, or the
	 * header's when null) unless a price is given. A discount percentage, when given, is set on the
	 * line.
	 */
	public void AddProductoGeneric(final String producto, final Float unidades, final String nombre, final String tarifa,
								   final Float price, final cPersistDocArticulos.cArticulo ARTICULO, final Float descuento) {
		RunWithDocumento(new Runnable() {
			@Override
			public void run() {
				AddProductoGenericInternal(producto, unidades, nombre, tarifa, price, ARTICULO, descuento);
			}
		});
	}

	private void AddProductoGenericInternal(String producto, Float unidades, String nombre, String tarifa,
											Float price, cPersistDocArticulos.cArticulo ARTICULO, Float descuento) {
		// A null tarifa means the document header's tariff, used both for pricing and stored on a
		// new line.
		String TT = tarifa != null ? tarifa : DOCUMENTO.GetCabecera().getTarifa();

		sdDocumentoLinea linea = DOCUMENTO.GetLineaDocumentoByArticulo(producto);

		if (linea != null) {
			// Existing line: units add up, e.g. 2 plus 3 gives 5; FillLinea runs only when a price
			// is given and keeps the line's current name.
			linea.Freeze();
			linea.setUnidades(linea.getUnidades() + unidades);
			if (price != null)
				cDBDocumento.FillLinea(linea, TT, linea.getNombreArticulo(), ARTICULO, price, DOCUMENTO.GetCabecera(), CLASE);
			if (descuento != null)
				linea.setPorcentajeDescuento(descuento);
			linea.UnFreeze();
		} else {
			// New line: stamped with the current user and time, then priced, taxed and discounted
			// while frozen.
			linea = new sdDocumentoLinea();
			linea.Freeze();
			linea.setUsuarioCreacion(cMain.USUARIO);
			linea.setFechaCreacion(sdf.format(new Date()));
			linea.setTarifa(TT);
			linea.setCodigoArticulo(producto);
			linea.setUnidades(unidades);
			cDBDocumento.FillLinea(linea, TT, nombre, ARTICULO, price, DOCUMENTO.GetCabecera(), CLASE);
			cCacheImpuestos.fillTicketArticuloImpuestos(producto, TT, linea, ARTICULO);
			if (descuento != null)
				linea.setPorcentajeDescuento(descuento);

			DOCUMENTO.AddDocumentoLineaNoNotifyCreation(linea);
			linea.setLinea(DOCUMENTO.GetLineasDocumento().size());
			DOCUMENTO.notifyDocumentoLineaAdded(linea);
			// Unfreezing tells the document (totals) and the list about the filled line.
			linea.UnFreeze();

			// Scrolls to the last row, where the new line is expected.
			if (gridDocumento != null && documentoAdapter != null)
				gridDocumento.setSelection(documentoAdapter.getCount() - 1);
		}

		if (PRODUCTOLINEA != null)
			PRODUCTOLINEA.setLinea(linea);
	}

	public void DeleteLinea(final sdDocumentoLinea linea) {
		if (linea == null) return;

		// Users without the delete right get a message and no question.
		if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)) {
			pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.usuarionoautorizado));
			return;
		}

		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
				cCommon.getLanguageString(R.string.deseaeliminarlinea), mContext,
				new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult result) {
						if (result != pQuestion.DialogResult.OK)
							return;

						// The line stays in the document, marked discarded.
						linea.Freeze();
						// Estado "D" marks the line discarded instead of removing it, so line
						// numbers of the others stay as they were.
						linea.setEstado("D");
						linea.UnFreeze();

						if (onLineaDescartada != null)
							onLineaDescartada.LineaDescartada(linea);

						if (PRODUCTOLINEA != null)
							PRODUCTOLINEA.setLinea(null);
						if (documentoAdapter != null) {
							// Selection is cleared and the keypad returns to page "*", so line
							// keys no longer point at the discarded line.
							documentoAdapter.setSelectedElement(null);
							documentoAdapter.setSelectedElementNumber(0);
						}
						if (cMV != null)
							cMV.setPage("*");
					}
				});
	}

	/**
	 * Plus and Minus need the right to modify lines, Delete the right to delete them.
	 */
	protected void DoAdjustKeyboard() {
		// Called before opening the line page, so the keys reflect the current user's rights.
		boolean modificar = cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS);
		cMV.setKeyState("line", "Plus", modificar);
		cMV.setKeyState("line", "Minus", modificar);
		cMV.setKeyState("line", "Delete", cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS));
	}

	//////////////////////////////////////////////////
	/// CABECERA
	//////////////////////////////////////////////////

	public void ShowCabecera() {
		// Both the header view and a document are required; otherwise the header keeps whatever it
		// showed.
		if (layoutCabecera == null || DOCUMENTO == null) return;
		// Any exception ends the refresh at that point; fields set before it keep their new text.
		try {
			((TextView) layoutCabecera.findViewById(R.id.cabecera_codigo)).setText(
					cMain.context.getResources().getString(R.string.Documento) + ": " + DOCUMENTO.GetCabecera().getClase()
							+ "/" + cMain.dFormat.format(DOCUMENTO.GetCabecera().getNumDocumento().doubleValue()));

			String fecha = "";
			try {
				// An unparseable or missing creation date leaves the date field empty.
				fecha = sdf.parse(DOCUMENTO.GetCabecera().getFechaCreacion()).toLocaleString();
			} catch (Exception ex) {
			}
			((TextView) layoutCabecera.findViewById(R.id.cabecera_fecha)).setText(fecha);

			((TextView) layoutCabecera.findViewById(R.id.cabecera_importe)).setText(cMain.nFormat.format(DOCUMENTO.GetCabecera().getImporte().doubleValue()));

			// Gross and discount appear only when the document has a foot discount.
			if (DOCUMENTO.GetDtosDocumento().size() > 0) {
				((TextView) layoutCabecera.findViewById(R.id.cabecera_bruto)).setText(cMain.context.getResources().getString(R.string.Bruto) + ": " + cMain.nFormat.format(DOCUMENTO.GetCabecera().getImporte_Bruto().doubleValue()));
				((TextView) layoutCabecera.findViewById(R.id.cabecera_importe_descuento)).setText(cMain.context.getResources().getString(R.string.Dto) + ": " + cMain.nFormat.format(DOCUMENTO.GetCabecera().getImporte_Descuentos().doubleValue()));
				((TextView) layoutCabecera.findViewById(R.id.cabecera_texto_descuento)).setText(DOCUMENTO.GetDtosDocumento().get(0).getDescuento_Nombre());
			} else {
				((TextView) layoutCabecera.findViewById(R.id.cabecera_bruto)).setText("");
				((TextView) layoutCabecera.findViewById(R.id.cabecera_importe_descuento)).setText("");
				((TextView) layoutCabecera.findViewById(R.id.cabecera_texto_descuento)).setText("");
			}

			String us = DOCUMENTO.GetCabecera().getUsuarioCreacion();
			// Comparing with the last user avoids reloading the photo on every refresh; a failed
			// load shows no photo.
			if (!pBasics.isEquals(Last_Usuario_Codigo, us)) {
				ImageView foto = (ImageView) layoutCabecera.findViewById(R.id.cabecera_fotousuario);
				Last_Usuario_Codigo = us;
				try {
					foto.setImageBitmap(pImage.GetImagefromBytesNew(cDBUsuarios.getImagenUsuario(us)));
				} catch (Exception ex) {
					foto.setImageBitmap(null);
				}
			}

			// The client row shows the analytic name, whether client or supplier; service, place
			// and zone rows stay hidden for documents.
			ShowCabeceraFila(R.id.cabecera_cliente, R.id.ly_cliente, DOCUMENTO.GetCabecera().getAnalitica_Nombre());
			ShowCabeceraFila(R.id.cabecera_tarifa, R.id.ly_tarifa, DOCUMENTO.GetCabecera().getTarifa_Nombre());
			ShowCabeceraFila(R.id.cabecera_servicio, R.id.ly_servicio, null);
			ShowCabeceraFila(R.id.cabecera_puesto, R.id.ly_puesto, null);
			ShowCabeceraFila(R.id.cabecera_zona, R.id.ly_zona, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * INVISIBLE hides the row but keeps its space, so the header height does not change with empty
	 * fields.
	 */
	private void ShowCabeceraFila(int textId, int rowId, String texto) {
		((TextView) layoutCabecera.findViewById(textId)).setText(texto == null ? "" : texto);
		((LinearLayout) layoutCabecera.findViewById(rowId)).setVisibility(pBasics.isNotNullAndEmpty(texto) ? Button.VISIBLE : Button.INVISIBLE);
	}

	/**
	 * Without the header view nothing is cleared.
	 */
	public void ShowEmptyDocumento() {
		if (layoutCabecera == null) return;
		((TextView) layoutCabecera.findViewById(R.id.cabecera_codigo)).setText("");
		((TextView) layoutCabecera.findViewById(R.id.cabecera_fecha)).setText("");
		((TextView) layoutCabecera.findViewById(R.id.cabecera_importe)).setText("");
		((TextView) layoutCabecera.findViewById(R.id.cabecera_bruto)).setText("");
		((TextView) layoutCabecera.findViewById(R.id.cabecera_importe_descuento)).setText("");
		((TextView) layoutCabecera.findViewById(R.id.cabecera_texto_descuento)).setText("");
		ShowCabeceraFila(R.id.cabecera_cliente, R.id.ly_cliente, null);
		ShowCabeceraFila(R.id.cabecera_tarifa, R.id.ly_tarifa, null);
		ShowCabeceraFila(R.id.cabecera_servicio, R.id.ly_servicio, null);
		ShowCabeceraFila(R.id.cabecera_puesto, R.id.ly_puesto, null);
		ShowCabeceraFila(R.id.cabecera_zona, R.id.ly_zona, null);
	}

	/**
	 * Assumes CreateVisualComponent has run; unRemarkCabecera checks for the view, this method
	 * does not.
	 */
	public void remarkCabecera() {
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket_popup", ""));
	}

	public void unRemarkCabecera() {
		if (viewCabecera != null)
			viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
	}

	public void ShowPopupCabecera() {
		// With no listener the header is neither highlighted nor does anything happen.
		if (onDocumentoListener != null) {
			remarkCabecera();
			onDocumentoListener.onCabeceraClicked();
		}
	}

	//////////////////////////////////////////////////
	/// ANALITICA, DESCUENTOS, TARIFAS
	//////////////////////////////////////////////////

	/**
	 * Suppliers for PC and AC, clients for AV; PP and IN have none.
	 */
	public void ShowViewAnaliticas() {
		// For PP, IN or any other class the intent is built but never started.
		if (PARENTACTIVITY == null) return;

		Intent intent = new Intent(mContext, pMantenimientosSelector.class);
		intent.putExtra("ALLOWRESIZE", true);

		if (pBasics.isEquals("PC", CLASE) || pBasics.isEquals("AC", CLASE)) {
			intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Proveedores.value()));
			intent.putExtra("FORZEDTITLE", cCommon.getLanguageString(R.string.Proveedores));
			PARENTACTIVITY.startActivityForResult(intent, REQUEST_PROVEEDORES);
		}

		if (pBasics.isEquals("AV", CLASE)) {
			intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
			intent.putExtra("FORZEDTITLE", cCommon.getLanguageString(R.string.Clientes));
			PARENTACTIVITY.startActivityForResult(intent, REQUEST_CLIENTES);
		}
	}

	/**
	 * Sets the client or supplier record as the document's analytic, with its tariff and foot
	 * discount when it has them.
	 */
	public void setAnalitica(final ContentValues CV) {
		// A null record is ignored; otherwise a document is created first if needed.
		if (CV == null) return;
		RunWithDocumento(new Runnable() {
			@Override
			public void run() {
				// Code and name change inside one freeze, so listeners see both together.
				DOCUMENTO.GetCabecera().Freeze();
				DOCUMENTO.GetCabecera().setAnalitica(CV.getAsString("Codigo"));
				DOCUMENTO.GetCabecera().setAnalitica_Nombre(CV.getAsString("Nombre"));
				DOCUMENTO.GetCabecera().UnFreeze();

				// Only non-empty tariff and discount codes of the record are applied; empty ones
				// leave the document's values.
				if (pBasics.isNotNullAndEmpty(CV.getAsString("Tarifa")))
					CambiarTarifa(CV.getAsString("Tarifa"));

				if (pBasics.isNotNullAndEmpty(CV.getAsString("Descuento")))
					cDocumento.Cambiar_Descuento_Pie(DOCUMENTO, CV.getAsString("Descuento"));

				if (onValuesChanged != null)
					onValuesChanged.onAnaliticaChanged(DOCUMENTO.GetCabecera().getAnalitica());
			}
		});
	}

	/**
	 * Applies the tariff to the document, then reports the header's resulting code and name.
	 */
	private void CambiarTarifa(String tarifa) {
		cDocumento.Cambiar_Tarifa_Documento(DOCUMENTO, tarifa);
		if (onValuesChanged != null)
			onValuesChanged.onTarifaChanged(DOCUMENTO.GetCabecera().getTarifa(), DOCUMENTO.GetCabecera().getTarifa_Nombre());
	}

	/**
	 * Unlike the analytic and tariff, a discount never creates a document; with none nothing
	 * opens.
	 */
	public void ShowViewDescuentos() {
		if (DOCUMENTO == null) return;

		if (PARENTACTIVITY != null) {
			Intent intent = new Intent(mContext, pMantenimientosSelector.class);
			intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Descuentos.value()));
			PARENTACTIVITY.startActivityForResult(intent, REQUEST_DESCUENTOS);
		}
	}

	public void ShowViewTarifas() {
		// The right to change price level is checked before the dialog opens.
		if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CHANGEPRICELEVEL)) {
			pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.El_usuario_no_puede_cambiar_la_tarifa));
			return;
		}

		final cVentaTarifa cAMS = new cVentaTarifa(mContext, mContext);
		// Without a document the dialog opens with no current tariff.
		if (DOCUMENTO != null)
			cAMS.TarifaActual = DOCUMENTO.GetCabecera().getTarifa();
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new cVentaTarifa.OnSetValueButtonClickTarifasHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, String s) {
				if (index == 0) {
					// The chosen code is read at click time; if no document exists one is created
					// and the tariff applied once it is shown.
					final String TT = cAMS.GetCurrentValue();
					RunWithDocumento(new Runnable() {
						@Override
						public void run() {
							CambiarTarifa(TT);
						}
					});
				}
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

		switch (requestCode) {
			case REQUEST_CLIENTES:
			case REQUEST_PROVEEDORES: {
				// Backing out of the selector keeps the analytic as it was.
				if (resultCode == 1 && returnedIntent != null) {
					cCommon.UpdateContext(mContext);
					setAnalitica((ContentValues) returnedIntent.getParcelableExtra("CurrentRecord"));
				}
			}
			break;

			case REQUEST_DESCUENTOS: {
				// Without a document the discount result is ignored.
				if (DOCUMENTO == null) return;

				if (resultCode == 1 && returnedIntent != null) {
					cCommon.UpdateContext(mContext);

					ContentValues record = (ContentValues) returnedIntent.getParcelableExtra("CurrentRecord");

					// An amount discount must not exceed a positive document total.
					if (pBasics.isEquals("2", record.getAsString("Tipo"))) {
						float importe = DOCUMENTO.GetCabecera().getImporte();
						if (importe <= 0 || importe - record.getAsFloat("Importe") < 0) {
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							return;
						}
					}

					cDocumento.Cambiar_Descuento_Pie(DOCUMENTO, record.getAsString("Codigo"));
				} else {
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),
							cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__), mContext,
							new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult result) {
									// The question is non-modal, so the document is checked again
									// when it is answered.
									if (result == pQuestion.DialogResult.OK && DOCUMENTO != null)
										cDocumento.Eliminar_Descuento_Pie(DOCUMENTO);
								}
							});
				}
			}
			break;

			default:
				break;
		}
	}

	//////////////////////////////////////////////////
	/// PRECIOS
	//////////////////////////////////////////////////

	public void ShowViewChangePriceAuto(final String producto, final Float unidades, final String nombre, final String tarifa, final Float price, final cPersistDocArticulos.cArticulo ARTICULO) {
		// Both price dialogs wait for a document and differ only in enTarifa; the price argument
		// is not passed on.
		RunWithDocumento(new Runnable() {
			@Override
			public void run() {
				ShowViewChangePriceInternal(producto, unidades, nombre, tarifa, ARTICULO, false);
			}
		});
	}

	public void ShowViewChangePriceTarifaAuto(final String producto, final Float unidades, final String nombre, final String tarifa, final Float price, final cPersistDocArticulos.cArticulo ARTICULO) {
		RunWithDocumento(new Runnable() {
			@Override
			public void run() {
				ShowViewChangePriceInternal(producto, unidades, nombre, tarifa, ARTICULO, true);
			}
		});
	}

	/**
	 * Asks for a price, prefilled with the article's document price, and adds the article with it.
	 * The tariff variant also stores the price in the document's tariff.
	 */
	private void ShowViewChangePriceInternal(final String producto, final Float unidades, final String nombre, final String tarifa,
											 final cPersistDocArticulos.cArticulo ARTICULO, final boolean enTarifa) {
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		// Prefilled with the article's price for the document header's tariff and class.
		cAMS.PrecioActual = cDocumento.GetImporteArticulo(DOCUMENTO.GetCabecera().getTarifa(), producto, CLASE);
		cAMS.EnTarifa = enTarifa;
		cAMS.setCardCaption(cCommon.getLanguageString(enTarifa ? R.string.Cambiar_Tarifa : R.string.Cambiar_Precio));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, ArrayList<String> values) {
				if (index == 0) {
					try {
						Float PRECIOR = Float.parseFloat(cAMS.GetCurrentValue());

						// The typed price goes through AddProductoGeneric, so an existing line of
						// the article also takes the new price and the added units.
						AddProductoGeneric(producto, unidades, nombre, tarifa, PRECIOR, ARTICULO);

						// The tariff variant also stores the price under the header's tariff, not
						// the tarifa argument.
						if (enTarifa)
							cDocumento.SetImporteArticulo(DOCUMENTO.GetCabecera().getTarifa(), producto, PRECIOR);
					} catch (Exception e) {
						pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
						return false;
					}
				}
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	/**
	 * "N" never allows a price change, "S" always, "U" only for users with the price-change right.
	 * Messages are shown only for user actions.
	 */
	public boolean CanChangePrice(String originalcode, boolean userAction, cPersistDocArticulos.cArticulo ARTICULO) {
		// A missing code or article refuses silently, even for user actions.
		if (originalcode == null || ARTICULO == null)
			return false;

		if (pBasics.isEquals(ARTICULO.canchangeprice, "N")) {
			if (userAction)
				pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
						cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
			return false;
		} else if (pBasics.isEquals(ARTICULO.canchangeprice, "S")) {
			return true;
		} else if (pBasics.isEquals(ARTICULO.canchangeprice, "U")) {
			// "U" with the price-change right allows it; without it the message shows only for
			// user actions.
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARPRECIOS))
				return true;
			if (userAction)
				pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
						cCommon.getLanguageString(R.string.UsuarioNoPuedeCambiarPrecio));
		}

		// Any value other than "N", "S" or "U" refuses, without a message.
		return false;
	}

	/**
	 * Name of a tariff code from the local table; "" when the code has no row.
	 */
	private static String TarifaNombre(String tarifa) {
		ContentValues row = cTicket.GetTarifaByCodigo(tarifa);
		return row == null ? "" : row.getAsString("Nombre");
	}
}
