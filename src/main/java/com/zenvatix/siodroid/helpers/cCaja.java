/*
 * Shows a page with a grid of td_CabecerasParte headers, filtered by the configured CAJA value and
 * a range of opening dates, and a preview panel for the selected row. Toolbar actions let the user
 * edit, close, print or email that row. CreateDataConnection reads CAJA and builds the first
 * query, and GetLastParte supplies the start of the date range there and in ViewInitialized.
 * ViewInitialized creates the preview and hooks OPC to the cursor, and OPC then enables or
 * disables the four actions on each move. ODAEL_MODULE handles the filter button and the four
 * actions against the row under the cursor, and ParteClosed refreshes the grid and offers to print
 * after a close.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum.DateRangeModeEnum;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.common.pEnum.gsGenericDataKindEnum;
import com.zenvatix.siobase.common.pEnum.pageLayout;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pQuestion.DialogResult;
import com.zenvatix.siobase.common.pQuestion.OnDialogResult;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.components.cPartePreview;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cDBUsuarios.UserPermissionsEnum;
import com.zenvatix.siodroid.pCaja;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class cCaja extends gsGenericData {

	/**
	 * Register code read from configuration in CreateDataConnection, with "01" when the value is
	 * empty. Every query in this class embeds it, so it must be set before GetLastParte or the
	 * filter run.
	 */
	String CAJA;
	/**
	 * Root returned by the inflater in InstantiatePage. Close clears it and sets it to null.
	 */
	private LinearLayout TMP;

	private String codigo_Usuario;

	public String getCodigo_Usuario() {
		return this.codigo_Usuario;
	}

	public void setCodigo_Usuario(String value) {
		this.codigo_Usuario = value;
	}

	/**
	 * The setter stores the caller's array reference, not a copy, so later changes to that array
	 * show through the getter.
	 */
	private byte[] foto_Usuario;

	public byte[] getFoto_Usuario() {
		return this.foto_Usuario;
	}

	public void setFoto_Usuario(byte[] value) {
		this.foto_Usuario = value;
	}

	private String nombre_Usuario;

	public String getNombre_Usuario() {
		return this.nombre_Usuario;
	}

	public void setNombre_Usuario(String value) {
		this.nombre_Usuario = value;
	}

	private boolean training_Usuario;

	public boolean getTraining_Usuario() {
		return this.training_Usuario;
	}

	public void setTraining_Usuario(boolean value) {
		this.training_Usuario = value;
	}

	/**
	 * Created in ViewInitialized and destroyed in ManuallyDestroyComponents. PreviewParte draws
	 * the selected row into it.
	 */
	cPartePreview CPARTEPREVIEW;

	/**
	 * Cache for GetLastParte, where null means not yet computed. Once set, later calls return the
	 * same date, so CreateDataConnection and ViewInitialized get the same range start.
	 */
	Date PAST = null;

	/**
	 * Runs on each cursor move. With Estado "A", Editar and Cerrar are off and Imprimir and Email
	 * are on. With any other Estado, Editar, Cerrar and Imprimir are on and Email is off. With no
	 * current row, all four are off. It then reloads the row's full record and previews it.
	 */
	public pCursor.OnCursorPositionChange OPC = new pCursor.OnCursorPositionChange() {

		@Override
		public void onPositionChange(pCursor Cursor) {

			// The count is checked first, so an empty result disables every action before position
			// is read.
			if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getCount()>0){

				// A position below zero while rows exist (cursor before the first row) also
				// disables all four actions and leaves the preview as it was.
				if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0){

					if (pBasics.isEquals(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Estado"),"A")){

						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(false);
						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(false);
						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(true);
						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(true);

					}else{

						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(true);
						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(true);
						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(true);
						cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(false);

					}

					// The grid row's Caja and Codigo columns are the key used to load the full
					// record for the preview.
					sdParte _PARTE = cParte.GetParteByCodigo(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Caja"),cCaja.this.GetDataSourceFindById("main").GetCursor().getInt("Codigo"));

					 // Any exception from the preview is caught and dropped, so the action states
					 // set above stay in effect.
					 try {
						cCaja.this.PreviewParte(_PARTE);
					} catch (Exception vException) {
						
					}

				}//if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0){
				else
				{
					cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(false);
					cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(false);
					cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(false);
					cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(false);

				}

			}//if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getCount()>0){

			else
			{
				cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsEnabled(false);
				cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsEnabled(false);
				cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir").setIsEnabled(false);
				cCaja.this.GetDataActionFindById("main").ActionCollectionFindByName("Email").setIsEnabled(false);

			}

		}

	};

	/**
	 * Handles Custom actions by their code through a chain of independent if blocks. Every path,
	 * including early exits and non-Custom actions, returns true.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction Action) {

			switch (Action.getAction()) {
				case Custom:

					if (pBasics.isEquals(Action.getCodigo(), "Bt_ButtonFiltro")) {

						// The date range editor's current value decides the filter. AllDates drops
						// both date bounds.
						pDateRange _RANGO = (pDateRange) cCaja.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

						// Users with this permission see every header for the register. Users
						// without it get an extra condition that keeps only rows with a null or
						// empty FechaCierre.
						if (cDBUsuarios.IsUserAllowed(UserPermissionsEnum.UP_VERARQUEOSCERRADOS)) {

							if (_RANGO.AllDates) {

								gsGenericDataSource _opdc = cCaja.this.GetDataSourceFindById("main");
								// Replacing the query and calling RefreshCursor reruns the grid's
								// data source with the new filter.
								_opdc.setQuery("SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' order by FechaApertura desc");
								_opdc.RefreshCursor();

							} else {

								gsGenericDataSource _opdc = cCaja.this.GetDataSourceFindById("main");
								// Both bounds are inclusive and are compared against the text
								// produced by pBasics.getFieldFromDate for each date.
								_opdc.setQuery("SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' " + "and FechaApertura >= '" + pBasics.getFieldFromDate(_RANGO.FromDate) + "' " + "and FechaApertura <= '" + pBasics.getFieldFromDate(_RANGO.ToDate) + "' order by FechaApertura desc");
								_opdc.RefreshCursor();

							}

						} else {

							if (_RANGO.AllDates) {

								gsGenericDataSource _opdc = cCaja.this.GetDataSourceFindById("main");
								_opdc.setQuery("SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' " + "and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc");
								_opdc.RefreshCursor();

							} else {

								gsGenericDataSource _opdc = cCaja.this.GetDataSourceFindById("main");
								_opdc.setQuery("SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' " + "and FechaApertura >= '" + pBasics.getFieldFromDate(_RANGO.FromDate) + "' " + "and FechaApertura <= '" + pBasics.getFieldFromDate(_RANGO.ToDate) + "' " + "and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc");
								_opdc.RefreshCursor();

							}

						}

					}

					// Cerrar checks the close permission first, then that a row is selected, then
					// that its record loads. Only then does it start cCajaCierre with request code
					// 31.
					if (pBasics.isEquals(Action.getCodigo(), "Cerrar")) {

						if (!cDBUsuarios.IsUserAllowed(UserPermissionsEnum.UP_CIERRE_CAJA)) {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));

							return true;

						}

						// A negative cursor position means no row is selected. This also covers an
						// empty grid.
						if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));

							return true;

						}

						sdParte _PARTE = cParte.GetParteByCodigo(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Caja"), cCaja.this.GetDataSourceFindById("main").GetCursor().getInt("Codigo"));

						if (_PARTE != null) {

							Intent intent = new Intent(ActivityForm, cCajaCierre.class);

							// The extras come from the loaded header rather than from the grid
							// columns.
							intent.putExtra("CAJA", _PARTE.GetCabecera().getCaja());
							intent.putExtra("CODIGO", _PARTE.GetCabecera().getNumParte());

							ActivityForm.startActivityForResult(intent, 31);

						} else {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));

							return true;

						}

					}

					// Editar needs no permission here. It opens pCaja on the Movimientos page for
					// the selected record with request code 33.
					if (pBasics.isEquals(Action.getCodigo(), "Editar")) {

						if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));

							return true;

						}

						sdParte _PARTE = cParte.GetParteByCodigo(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Caja"), cCaja.this.GetDataSourceFindById("main").GetCursor().getInt("Codigo"));

						if (_PARTE != null) {

							Intent intent = new Intent(ActivityForm, pCaja.class);

							intent.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
							intent.putExtra("CAJA", _PARTE.GetCabecera().getCaja());
							intent.putExtra("CODIGO", _PARTE.GetCabecera().getNumParte());

							ActivityForm.startActivityForResult(intent, 33);

						} else {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));

							return true;

						}

					}

					// Imprimir needs UP_VERARQUEO. Because that is checked just above, the third
					// argument passed to PrintParte below is always true here.
					if (pBasics.isEquals(Action.getCodigo(), "Imprimir")) {

						if (!cDBUsuarios.IsUserAllowed(UserPermissionsEnum.UP_VERARQUEO)) {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_permisos_para_imprimir_un_parte_de_caja_abierto_));

							return true;

						}

						if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));

							return true;

						}

						sdParte _PARTE = cParte.GetParteByCodigo(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Caja"), cCaja.this.GetDataSourceFindById("main").GetCursor().getInt("Codigo"));

						if (_PARTE != null) {

							try {
								cParte.PrintParte(_PARTE, 1, cDBUsuarios.IsUserAllowed(UserPermissionsEnum.UP_VERARQUEO));
							} catch (IOException e) {
								e.printStackTrace();
								// Print I/O errors are shown to the user as the exception text.
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), e.toString());
								return true;
							}

						} else {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));

							return true;

						}

					}

					// Email renders the selected record's preview items into a PDF on external
					// storage and hands the file to the activity's mail sender.
					if (pBasics.isEquals(Action.getCodigo(), "Email")) {

						if (cCaja.this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {

							pMessage.ShowMessage(context,
									cCommon.getLanguageString(R.string.Informacion_al_usuario),
									cCommon.getLanguageString(R.string.No_tiene_seleccionado_ningun_Parte_de_Caja_));

							return true;

						}

						sdParte _PARTE = cParte.GetParteByCodigo(cCaja.this.GetDataSourceFindById("main").GetCursor().getString("Caja"), cCaja.this.GetDataSourceFindById("main").GetCursor().getInt("Codigo"));

						if (_PARTE != null) {

							Log.d(cPartePreview.class.getSimpleName(), "RegenParte");
							ArrayList<TemplateManager.TemplateCreatedItem> _tcis;
							// A non-empty FORMATO value is parsed as the preview format. For
							// example, "2" passes 2, and an empty value passes 1. A non-numeric
							// value throws NumberFormatException, which is caught below and only
							// printed, so no mail is sent.
							String _Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

							try {

								if (cCommon.isNotNullAndEmpty(_Formato)) {
									_tcis = cParte.PreviewParte(_PARTE, Integer.parseInt(_Formato));
								} else {
									_tcis = cParte.PreviewParte(_PARTE, 1);
								}

								// A null item list ends the action silently, with no file and no
								// message.
								if (_tcis != null) {

									((cSiodroidActivity) ActivityForm).getCacheDir();
									// The file name is the configured prefix, then a 14-digit
									// timestamp of year through seconds, then ".pdf". Two sends
									// within the same second produce the same name.
									String sFileName = psCommon.currentPragma.FILE_PREFIX;
									String sTime = "";
									File outFile = null;
									Document document = null;
									BaseFont baseFont;
									Font ptTableFont;

									try {

										sTime = (String) DateFormat.format("yyyyMMddHHmmss", new java.util.Date());
										sFileName = sFileName + sTime + ".pdf";

										// The file goes in the external storage root. sFileName is
										// then replaced by the absolute path that the writer
										// opens.
										String root = Environment.getExternalStorageDirectory().getAbsolutePath();
										outFile = new File(root + "/" + sFileName);
										sFileName = outFile.getAbsolutePath();
										// A4 page with a margin of 10 points on each side.
										document = new Document(PageSize.A4, 10, 10, 10, 10);

										// Errors while building the PDF are reported to the user and no mail is sent
										try {

											PdfWriter.getInstance(document, new FileOutputStream(sFileName));
											document.open();

											// A single-column table whose default cells are
											// borderless, centered and padded by 3.
											PdfPTable ptTable = new PdfPTable(1);

											ptTable.getDefaultCell().setPadding(3);
											ptTable.getDefaultCell().setBorderWidth(0.0f);
											ptTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

											int[] _aOrientations = new int[1];
											// The font is loaded from the app's assets with
											// Identity-H encoding and embedded in the PDF. The
											// 11-point font is used for text items.
											baseFont = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", "Identity-H", true);
											ptTableFont = new Font(baseFont, 11, Font.NORMAL);
											Font ptTableFont20 = new Font(baseFont, 5, Font.NORMAL);

											try {
												// With one column, this width only matters relative
												// to itself. The column fills the table, which is
												// set below to 50 percent of the page width.
												_aOrientations[0] = 50;
											} catch (Exception ex) {
											}

											// This empty cell becomes the single header row via
											// setHeaderRows(1), so iText repeats it at the top of
											// each page.
											ptTable.addCell("");

											ptTable.setWidths(_aOrientations);
											ptTable.setWidthPercentage(50f);
											ptTable.setHeaderRows(1);

											ptTable.getDefaultCell().setBorderWidth(0.0f);
											ptTable.getDefaultCell().setPadding(3);
											ptTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

											// Each item adds up to three cells in this order: its
											// image, its text image, then its text. An item with
											// none of these adds nothing.
											for (TemplateManager.TemplateCreatedItem tci : _tcis) {

												if (tci._Image != null) {
													// write the image as a byte array
													ByteArrayOutputStream stream = new ByteArrayOutputStream();
													// Bitmaps are encoded as PNG bytes so iText can
													// build an Image from them.
													tci._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
													Image imagen = Image.getInstance(stream.toByteArray());
													ptTable.addCell(imagen);
												}

												if (tci._TextImage != null) {
													// write the image as a byte array
													ByteArrayOutputStream stream = new ByteArrayOutputStream();
													tci._TextImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
													Image imagen = Image.getInstance(stream.toByteArray());
													ptTable.addCell(imagen);
												}

												if (tci._AccessText != null) {
													ptTable.addCell(new Phrase(tci._AccessText.getText(), ptTableFont));
												}

											}

											document.add(ptTable);

										} catch (Exception al2) {
											al2.printStackTrace();
											pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), al2.toString());
											document.close();
											return true;
										}

										// The document is closed before sending so the file is
										// complete on disk when it is attached. Send failures are
										// only printed.
										try {
											document.close();
											((cSiodroidActivity) ActivityForm).SendEmailFileAttach("",cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), outFile);
										} catch (Exception ex) {
											ex.printStackTrace();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

								} //if (_tcis != null) {

							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else {

							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));

							return true;

						}

					}

					break;

			}

			return true;

		}

	};

	/**
	 * Sets the base-class table and key, inflates the page, picks grid mode, sets help texts and
	 * builds two layers. It also registers ODAEL_MODULE as the handler for this page's data
	 * actions.
	 */
	public cCaja(Object thePage, final Context context, final cSiodroidActivity vActivity) {

		super(null);

		//Basic vars
		DataTable = "tm_Familias";
		Claves.add("Codigo");

		// Assigned before InstantiatePage, which uses context to get the layout inflater.
		this.context = context;

		InstantiatePage((LinearLayout) thePage, R.string.Partes_de_Caja);

		//Grid by default
		gsGenericDataKind = gsGenericDataKindEnum.Grid;

		vActivity.setHelpCaption(R.string.Ayuda___DailyCashReports);
		vActivity.setHelpMessage(R.string.HELPDAILYCASHREPORTS);

		vActivity.setSHelpCaption("Ayuda___DailyCashReports");
		vActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DailyCash));

		// Screens the platform reports as 8 inches or larger get fixed layer sizes of 880 and 400.
		// Smaller screens pass -1 for both.
		boolean _is8 = pBasics.isPlus8Inch();

		//Normal layout
		if (_is8){
			AddLayer(true, 880, false);
			AddLayer(false, 400, false);
			PageLayout = pageLayout.Manual;
		}else{
			AddLayer(true, -1, false);
			AddLayer(false, -1, false);
			PageLayout = pageLayout.Manual;
		}

		ActivityMenu = vActivity.ActivityMenu;

		// ODAEL_MODULE and ParteClosed use this activity to start other screens, send mail and run
		// work on its thread.
		ActivityForm = vActivity;

		setOnDataActionAlternative(ODAEL_MODULE);

	}

	/**
	 * Inflates the assistpage layout into the given container. Its body becomes viewRoot, and the
	 * caption is set from the resource id in bold typeface and also as the card caption.
	 */
	public void InstantiatePage(LinearLayout who, int iName) {

		/// GET THE GUI COMPONENTS
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

		// With a non-null root, Android attaches the inflated views to it and returns that root.
		// TMP is therefore the caller's container, and Close empties it.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, who);

		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(iName));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		this.setCardCaption(cCommon.getLanguageString(iName));

	}

	/**
	 * Runs the base close first, then empties and drops the inflated root so a second call skips
	 * it.
	 */
	public void Close() {

		super.Close();

		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}

	}

	/**
	 * Paired with ManuallyDestroyComponents, which closes the same cParte connections.
	 */
	public void ManuallyCreateComponents() {
		cParte.CreateDatabaseConnections();
	}

	public void ManuallyDestroyComponents() {

		cParte.CloseDatabaseConnections();

		// Guarded because the preview exists only after ViewInitialized has run.
		if (CPARTEPREVIEW != null) {
			CPARTEPREVIEW.Destroy();
		}

	}

	/**
	 * Sets the range editor from the start of the day returned by GetLastParte to the end of today
	 * in Period mode. It then builds the preview in body 1, hooks OPC and applies the first action
	 * states.
	 */
	public void ViewInitialized() {

		super.ViewInitialized();

		pDateRange _RANGO = new pDateRange();

		Date GUI_dateFrom = GetLastParte();
		Date GUI_dateTo = new Date();

		// Example: if GetLastParte gives some day at 15:42, FromDate is that day at 00:00:00 and
		// ToDate is today at 23:59:59, using local time.
		_RANGO.FromDate = new Date(GUI_dateFrom.getYear(), GUI_dateFrom.getMonth(), GUI_dateFrom.getDate(), 0, 0, 0);
		_RANGO.ToDate = new Date(GUI_dateTo.getYear(), GUI_dateTo.getMonth(), GUI_dateTo.getDate(), 23, 59, 59);

		// The editor is found through the view that is currently active, not by the fixed id
		// "main".
		gsAbstractEditDateRange _ER = (gsAbstractEditDateRange) this.GetDataViewFindById(this.ActualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
		_ER.setFromDate(_RANGO.FromDate);
		_ER.setToDate(_RANGO.ToDate);
		_ER.setDateRangeMode(DateRangeModeEnum.Period);

		CPARTEPREVIEW = new cPartePreview(context);
		// Must happen before OPC is hooked and called below, because OPC's preview call draws into
		// this object.
		CPARTEPREVIEW.CreateVisualComponent(ThePage.getBody(1));

		GetDataSourceFindById("main").GetCursor().addOnCursorPositionChange(OPC);
		// The direct call sets the action states for the cursor as it stands, before moveToFirst
		// selects the first row.
		OPC.onPositionChange(GetDataSourceFindById("main").GetCursor());

		if (GetDataSourceFindById("main").GetCursor() != null) {
			GetDataSourceFindById("main").GetCursor().moveToFirst();
		}

	}

	/**
	 * Declares the six grid columns, the date range editor, the filter button and the grid. The
	 * last step wires the button to the action that CreateActions adds under the same name.
	 */
	public void CreateFields() {

		FieldAdd("main", "Caja", "DM_CODIGO_20",true,false,true);
		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC",false,false);
		FieldAdd("main", "FechaApertura", "DM_DATETIME",false,false);
		FieldAdd("main", "FechaCierre", "DM_DATETIME",false,false);
		// An unbound display column tied to UsuarioCierre and shown through the DM_NOMBREUSUARIOS
		// domain.
		FieldAdd("main", "Unbound_Usuario_Cierre", "DM_NOMBREUSUARIOS",false,false,true,"UsuarioCierre");
		FieldAdd("main", "Estado", "DM_ESTADO_PARTES",false,false);

		EditorAdd("main", EditorKindEnum.DateRange, "Ed_RangoFechas", null, 10, 70, 260, 66, "", null, "DM_NOMBRE_20", 0);
		EditorAdd("main", EditorKindEnum.Button, "Bt_ButtonFiltro", null, 320, 70, 70, 66, cCommon.getLanguageString(R.string.Filtrar), GetDataSourceFindById("main"), false, "", 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setbW(true);

		EditorAdd("main", EditorKindEnum.Grid, "Gr_Partes", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Partes), GetDataSourceFindById("main"), false, "", 0);

		// Editors created with the grid as their parent act as its columns, each bound to one
		// field declared above.
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 170, 30, 0, cCommon.getLanguageString(R.string.Caja), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", true, 0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 170, 60, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", true, 0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_FechaApertura", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 130, 0, cCommon.getLanguageString(R.string.Fecha_Apertura), GetDataSourceFindById("main").FieldCollectionFindByName("FechaApertura"), "DM_DATETIME", true, 0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Fechacierre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 130, 0, cCommon.getLanguageString(R.string.Fecha_Cierre), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCierre"), "DM_DATETIME", true, 0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Usuario", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 60, 0, cCommon.getLanguageString(R.string.Usr), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Usuario_Cierre"), "DM_NOMBRE_60", true, 0);
		EditorAdd("main", EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Partes"), 50, 210, 60, 0, cCommon.getLanguageString(R.string.ESTADO), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO_PARTES", true, 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));

	}
	
	public void CreateFilterBar() {
		
	}
	
	/**
	 * Builds the initial grid query from the register code, the date range and two flags. The
	 * permission flag adds the open-only condition when the user lacks it. The training flag picks
	 * the "training" connection instead of "main". Unlike the filter button, this first query
	 * always has both date bounds.
	 */
	public void CreateDataConnection() {
		
		// CAJA must be set before GetLastParte runs below, because its query embeds this value.
		CAJA = gsConfigData.GetConfig("CAJA","CAJA");
		if (pBasics.isNotNullAndEmpty(CAJA)==false){
			CAJA = "01";
		}
		
		pDateRange _RANGO = new pDateRange();

		Date GUI_dateFrom = GetLastParte();
		Date GUI_dateTo = new Date();

		_RANGO.FromDate = new Date(GUI_dateFrom.getYear(), GUI_dateFrom.getMonth(), GUI_dateFrom.getDate(), 0, 0, 0);
		_RANGO.ToDate = new Date(GUI_dateTo.getYear(), GUI_dateTo.getMonth(), GUI_dateTo.getDate(), 23, 59, 59);

		if (cDBUsuarios.IsUserAllowed(UserPermissionsEnum.UP_VERARQUEOSCERRADOS)) {

			if (cCore._TrainingUsuario == false) {

				QueryAdd("main", "SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' " + "and FechaApertura >= '" + pBasics.getFieldFromDate(_RANGO.FromDate) + "' " + "and FechaApertura <= '" + pBasics.getFieldFromDate(_RANGO.ToDate) + "' order by FechaApertura desc", "main");

			} else {

				QueryAdd("main", "SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' " + "and FechaApertura >= '" + pBasics.getFieldFromDate(_RANGO.FromDate) + "' " + "and FechaApertura <= '" + pBasics.getFieldFromDate(_RANGO.ToDate) + "' order by FechaApertura desc", "training");

			}

		} else {

			if (cCore._TrainingUsuario == false) {

				QueryAdd("main", "SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' " + "and FechaApertura >= '" + pBasics.getFieldFromDate(_RANGO.FromDate) + "' " + "and FechaApertura <= '" + pBasics.getFieldFromDate(_RANGO.ToDate) + "' " + "and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc", "main");

			} else {

				QueryAdd("main", "SELECT * FROM td_CabecerasParte where " + "Caja = '" + CAJA + "' " + "and FechaApertura >= '" + pBasics.getFieldFromDate(_RANGO.FromDate) + "' " + "and FechaApertura <= '" + pBasics.getFieldFromDate(_RANGO.ToDate) + "' " + "and (FechaCierre is null or FechaCierre = '') order by FechaApertura desc", "training");

			}

		}

	}

	/**
	 * Returns the cached PAST, or finds the latest FechaApertura for CAJA on the connection chosen
	 * by the training flag. The result is never later than 30 days before the call. Example: an
	 * opening 5 days ago is replaced by the 30-day cutoff, while one 90 days ago is kept. So the
	 * range reaches back to at least the most recent opening.
	 */
	private Date GetLastParte() {

		Long GUI_From = (new java.util.Date().getTime() - 2592000000L); //30 days ago
		Date GUI_dateFrom = new java.util.Date(GUI_From);

		Date tmpDate = null;

		if (PAST == null) {

			gsGenericDataSource _opdc = new gsGenericDataSource(null);

			if (cCore._TrainingUsuario == false) {
				_opdc.setConnectionId("main");
			} else {
				_opdc.setConnectionId("training");
			}

			_opdc.setQuery("SELECT max(FechaApertura) FROM td_CabecerasParte where " + "Caja = '" + CAJA + "'");

			_opdc.ActivateDataConnection(false);

			_opdc.GetCursor().moveToFirst();

			// With a row, an unparseable or null maximum becomes "now", which the clamp below then
			// turns into the cutoff. With no row, the cutoff is used directly.
			if (_opdc.GetCursor().getCursor().getPosition() >= 0) {
				tmpDate = pBasics.getDateFromField(_opdc.GetCursor().getString(0));
				if (tmpDate == null) tmpDate = new java.util.Date();
			} else {
				tmpDate = GUI_dateFrom;
			}

			// The temporary data source is closed and destroyed here, so only the date it produced
			// outlives this method.
			_opdc.CloseDataConnection();

			_opdc.Destroy();

			if (tmpDate.compareTo(GUI_dateFrom) > 0) {
				tmpDate = GUI_dateFrom;
			}

			// A new Date is stored so the cache shares no instance with the local values above.
			PAST = new Date(tmpDate.getTime());

		}

		return PAST;

	}

	/**
	 * A header with Estado "P" is shown only to users with UP_VERARQUEO, and others get an empty
	 * preview. Other states are always shown, and a null record clears the preview. Exceptions go
	 * to the caller, and OPC drops them.
	 */
	public void PreviewParte(sdParte _PARTE) throws Exception {

		 if (_PARTE != null) {

			Log.d(cCaja.class.getSimpleName(), "PreviewParte");

			if (pBasics.isEquals(_PARTE.GetCabecera().getEstado(), "P")) {

				if (cDBUsuarios.IsUserAllowed(UserPermissionsEnum.UP_VERARQUEO)) {

					CPARTEPREVIEW.ShowParte(_PARTE, null);

				}
				else {

					CPARTEPREVIEW.ShowParte(null, null);

				}

			}
			else {

				CPARTEPREVIEW.ShowParte(_PARTE, null);

			}

		} //if (_PARTE!=null){
		else {

			CPARTEPREVIEW.ShowParte(null, null);

		}

	}

	public void CreateToolBar() {

		// The four actions below must already exist from CreateActions. They are added in this
		// order.
		CreateDefaultToolBar("main", "main", "main", 0, "main");

		ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Editar"));
		ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Cerrar"));
		ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Imprimir"));
		ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Email"));

	}

	public void CreateFooterBar() {
		
	}

	/**
	 * Registers the filter action and the four toolbar actions at indexes 0 to 3. A configuration
	 * flag picks the white icon names or the "_black" variants.
	 */
	public void CreateActions() {

		ActionAdd("main", 0, "Bt_ButtonFiltro", "Bt_ButtonFiltro", ToolBarAction.Custom, "main");

		if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")) {

			ActionAdd("main", 0, "Editar", cCommon.getLanguageString(R.string.Editar), ToolBarAction.Custom, "main", "aa_edit");
			ActionAdd("main", 1, "Cerrar", cCommon.getLanguageString(R.string.Cerrar), ToolBarAction.Custom, "main", "aa_lock");
			ActionAdd("main", 2, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), ToolBarAction.Custom, "main", "aa_print");
			ActionAdd("main", 3, "Email", cCommon.getLanguageString(R.string.email), ToolBarAction.Custom, "main", "aa_email");

		} else {

			ActionAdd("main", 0, "Editar", cCommon.getLanguageString(R.string.Editar), ToolBarAction.Custom, "main", "aa_edit_black");
			ActionAdd("main", 1, "Cerrar", cCommon.getLanguageString(R.string.Cerrar), ToolBarAction.Custom, "main", "aa_lock_black");
			ActionAdd("main", 2, "Imprimir", cCommon.getLanguageString(R.string.Imprimir), ToolBarAction.Custom, "main", "aa_print_black");
			ActionAdd("main", 3, "Email", cCommon.getLanguageString(R.string.email), ToolBarAction.Custom, "main", "aa_email_black");

		}

		// Editar and Cerrar are marked for mandatory display.
		GetDataActionFindById("main").ActionCollectionFindByName("Editar").setIsMandatoryshow(true);
		GetDataActionFindById("main").ActionCollectionFindByName("Cerrar").setIsMandatoryshow(true);

	}

	/**
	 * Refreshes the grid, then asks without blocking whether to print the closed record. On OK, it
	 * reloads the record by the given register and code and prints it on the activity's UI thread.
	 */
	public void ParteClosed(final String _CAJA, final int _CODIGO) {

		GetDataSourceFindById("main").RefreshCursor();

		// Pregunta: Desea imprimir el parte de caja cerrado?
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_imprimir_el_parte_de_caja_cerrado_), context, new OnDialogResult() {
			@Override
			public void onResult(Object sender, DialogResult result) {

				if (result == DialogResult.OK) {

					ActivityForm.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							try {
								sdParte _PARTE = cParte.GetParteByCodigo(_CAJA, _CODIGO);
								// Unlike the Imprimir action, this passes the user's current
								// UP_VERARQUEO permission, which may be false. I/O errors here are
								// only printed.
								cParte.PrintParte(_PARTE, 1, cDBUsuarios.IsUserAllowed(UserPermissionsEnum.UP_VERARQUEO));
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

					});

				}

			}
		});

	}

}
