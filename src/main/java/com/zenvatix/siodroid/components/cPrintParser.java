/*
 * Prints tickets, X and Z reports, vouchers and fiscal header/footer text, choosing between
 * template printing and a fiscal box from the configured printer and region. For a fiscal printer,
 * each entry point builds a Fiscal for the ISO region and the device's fiscal printer/provider
 * codes, gets a command list from its fiscal box, and queues an empty CustomPrinterEngine job
 * whose onReadyToSend runs a Transmission over the device streams, usually on the main thread. The
 * Belgian entry points send their commands over a TCP client instead, using the CAJA keys
 * FSC_TAX_IP and FSC_TAX_PORT and a 1500 ms connect wait. Failures end in message boxes: the
 * ticket, X, Z and close paths offer a retry that calls the same entry point again, while the
 * no-fiscal-document path only alerts. Tax and payment mappings for the fiscal box are read from
 * the indexed CAJA keys 00 to 99 on each call.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLoggerSimple;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.forms.inoutMessageBox;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.communications.cClientTCP;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Nearly all members are static; NoFiscalDocumentParser is the one instance field, so a caller
 * needs an instance only to hand that callback to a device queue.
 */
public class cPrintParser {
	
	/**
	 * Queue callback for jobs whose buffer goes to a fiscal printer as a non-fiscal document; the
	 * device comes from the queued item, so it must be a gsDevicePRT or the casts below throw
	 * ClassCastException.
	 */
	public gsDeviceQManager.QueueItemCallback NoFiscalDocumentParser = new gsDeviceQManager.QueueItemCallback() {
		@Override
		public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
			// The Fiscal is built fresh for every item from the item's own device, so each item is
			// sent with the fiscal printer/provider codes of the device it was queued on.
			final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), ((gsDevicePRT) item.mDevice).GetFiscal_PRT(), ((gsDevicePRT) item.mDevice).GetFiscal_PRV());

			ArrayList<String> list = new ArrayList<String>();

			// The buffer is opened as a Java serialization stream; a buffer without a valid stream
			// header makes the constructor throw, ois stays null and the read loop is skipped
			// entirely.
			ByteArrayInputStream bis = new ByteArrayInputStream(item.mBufferToPrint);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bis);
			} catch (IOException e) {
				// Buffer without a serialized stream header: nothing to read
			}
			if (ois != null) {
				try {
					// Reads String objects until a null object or the end of the stream; reaching
					// the end raises EOFException, which is the normal exit here, and the finally
					// block closes the stream on every path out of the loop.
					while (true) {
						String row = (String) ois.readObject();
						if (row == null)
							break;
						list.add(row);
					}
				} catch (EOFException ex) {
					//This exception is to test End of File
					System.out.println("End of file reached.");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						ois.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}

			// The command list is built from the raw bytes in item.mBufferToPrint, and the same
			// list object is used by both thread branches below.
			final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdPrintDocumentNoFiscal(item.mBufferToPrint);
			// Transmission is created and run on the main thread: when the callback already runs
			// there it starts at once, otherwise the same setup is posted to a main-looper Handler
			// and runs later.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
					@Override
					public void onOpenDevice(Transmission transmission) {
						// The streams handed to the constructor are read before the port is
						// opened; creating and opening the port here and then passing its streams
						// to the transmission makes later commands use the opened port.
						item.mDevice.CreatePort();
						item.mDevice.OpenPort();
						transmission.setInputStream(item.mDevice.getInputStream());
						transmission.setOutputStream(item.mDevice.getOutputStream());
					}

					@Override
					public boolean onWaitForCTS(Transmission tr) {
						// Clear-to-send handling is left to the device; the transmission waits on
						// whatever this returns.
						return item.mDevice.waitForCTS();
					}

					@Override
					public void onFinish(Transmission tr, Transmission.Status status) {
						// The port is closed on every finish before the status is checked, so the
						// alert below appears with the port already released; there is no retry
						// for this kind of document.
						item.mDevice.ClosePort();
						if (status != Transmission.Status.OK) {
							NoFiscalDocument_ErrorManagement();
						}
						Log.d("cPrintParser", "item.mDevice closed()");
					}

					@Override
					public void onCommandProcessed(Transmission transmission, Command result) {
					}
				});
				tr.commandToProcess(printTicketCmd);
				tr.run();
			} else {
				// A Handler bound to the main looper moves the whole transmission onto the UI
				// thread, which the message boxes shown on failure also need.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
							@Override
							public void onOpenDevice(Transmission transmission) {
								item.mDevice.CreatePort();
								item.mDevice.OpenPort();
								transmission.setInputStream(item.mDevice.getInputStream());
								transmission.setOutputStream(item.mDevice.getOutputStream());
							}

							@Override
							public boolean onWaitForCTS(Transmission tr) {
								return item.mDevice.waitForCTS();
							}

							@Override
							public void onFinish(Transmission tr, Transmission.Status status) {
								item.mDevice.ClosePort();
								if (status != Transmission.Status.OK) {
									NoFiscalDocument_ErrorManagement();
								}
								Log.d("cPrintParser", "item.mDevice closed()");
							}

							@Override
							public void onCommandProcessed(Transmission transmission, Command result) {
							}
						});
						tr.commandToProcess(printTicketCmd);
						tr.run();
					}
				});
			}
		}

		@Override
		public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
			// Returns true only when both item and device exist and the device reports IsFiscal; a
			// null item or a null device gives false instead of an exception.
			if (item == null)
				return(false);
			if (item.mDevice == null)
				return(false);
			if (((gsDevicePRT) item.mDevice).IsFiscal())
				return(true);
			else
				return(false);
		}

		// Run errors reported by the queue are dropped; failures only surface through a non-OK
		// status in onFinish.
		@Override
		public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {}
	};

	//region PRINTTICKET

	public static void PrintTicket(final cTicket.zTicket ZT, final sdTicket ticket, final int TipoTicket, final Boolean CutPaper) throws IOException {
		// Shortest overload: defaults GatewayPayment to false and then, through the next
		// overloads, IsReimpresion to false and the language to cCore.LanguageIdPrinter.
		cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, false);
	}

	public static void PrintTicket(final cTicket.zTicket ZT, final sdTicket ticket, final int TipoTicket, final Boolean CutPaper, final boolean GatewayPayment) throws IOException {
		cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, false);
	}

	public static void PrintTicket(final cTicket.zTicket ZT, final sdTicket ticket, final int TipoTicket, final Boolean CutPaper, final boolean GatewayPayment, final boolean IsReimpresion) throws IOException {
		cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion, cCore.LanguageIdPrinter);
	}

	/**
	 * Full ticket print. A non-fiscal device prints through the zTicket and bumps the print
	 * counter immediately; a fiscal device gets a command list (ticket, credit note or reprint)
	 * that is sent asynchronously through a queued job, with the database updates done only after
	 * an OK finish.
	 */
	public static void PrintTicket(final cTicket.zTicket ZT, final sdTicket ticket, final int TipoTicket, final Boolean CutPaper, final boolean GatewayPayment, final boolean IsReimpresion, final int languageId) throws IOException {
		// When neither a ticket printer nor a general printer is configured, the method returns
		// without printing and without any message.
		final gsDevicePRT DevicePRT = dDevices.LoadDeviceTIKorPRT();
		if (DevicePRT != null) {
			final boolean is_fiscal = DevicePRT.IsFiscal();

			if (!is_fiscal) {
				// Non-fiscal path: the zTicket does the printing and the counter update follows at
				// once, with no check of the print result.
				ZT.PrintTicket(ticket, TipoTicket, CutPaper, GatewayPayment, languageId, IsReimpresion);

				// Increments the stored print count of the ticket identified by register (CAJA)
				// and ticket number (CODIGO), in training or live data according to
				// cMain.TRAINING.
				cDBTicket.cCommTicketIncrementaImpresiones cmd_print = new cDBTicket.cCommTicketIncrementaImpresiones();
				cDBTicket.cCommTicketIncrementaImpresionesData data_print = new cDBTicket.cCommTicketIncrementaImpresionesData();
				data_print.TRAINING = cMain.TRAINING;
				data_print.CAJA = ticket.GetCabecera().getCaja();
				data_print.CODIGO = ticket.GetCabecera().getNumticket();
				cmd_print.execute(data_print);
			} else {
				final ArrayList<Command> printTicketCmd;
				// Filled by onCommandProcessed while the fiscal box answers, then saved with the
				// ticket only after an OK finish of a first print; a reprint never writes it.
				final List<sdTicketInfoExtra> TIE = new ArrayList<sdTicketInfoExtra>();

				final Fiscal fiscal = new Fiscal(cMain.applicationContext, cPrintParser.getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
				// Payment conversion and tax table are set on the fiscal box before any command
				// list is built from the ticket below.
				fiscal.getFiscalBox().setPaymentConvert(getPaymentMethods());
				HashMap<String, Float> taxesDefault = fiscal.getFiscalBox().getTaxesByDefault();
				fiscal.getFiscalBox().initTaxes(taxesDefault, getTaxes());

				Hashtable<String, String> params = new Hashtable<String, String>();
				// A ticket without a customer code gets blank customer fields; in both branches
				// Dv, Sucursal, NumeroTicket, NumeroSerie and Logo carry the same fixed values.
				if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
					params.put("Nombre", "");
					params.put("Direccion", "");
					params.put("Poblacion", "");
					params.put("CPostal", "");
					params.put("Provincia", "");
					params.put("NIF", "");
					params.put("Dv", "0");
					params.put("Sucursal", "1");
					params.put("NumeroTicket", "0");
					params.put("NumeroSerie", "0");
					params.put("Logo", "0");
				} else {
					// Customer fields are copied from the customer record by code; a column
					// missing from the record is read back as null by ContentValues and stored
					// under that key.
					ContentValues values = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
					params.put("Nombre", values.getAsString("Nombre"));
					params.put("Direccion", values.getAsString("Direccion"));
					params.put("Poblacion", values.getAsString("Poblacion"));
					params.put("CPostal", values.getAsString("CPostal"));
					params.put("Provincia", values.getAsString("Provincia"));
					params.put("NIF", values.getAsString("NIF"));
					params.put("Dv", "0");
					params.put("Sucursal", "1");
					params.put("NumeroTicket", "0");
					params.put("NumeroSerie", "0");
					params.put("Logo", "0");
				}

				// The kitchen order number goes into the footer unless config
				// CLNT/NUMCOCINAPRTICKET is exactly "N"; in that case the footer key is present
				// but empty.
				if (!pBasics.isEquals("N", gsConfigData.GetConfig("CLNT", "NUMCOCINAPRTICKET"))) {
                    String parsed_text = "";

                    try {
						// If formatting the kitchen code throws, the fixed text "0000000" stands
						// in so the footer can still be built.
						parsed_text = cCore.dFormat.format(ticket.GetCabecera().getCodigoCocina());
					} catch (Exception e) {
						parsed_text = "0000000";
					}

                    String OrdenCocinaLabel = cComponentsCommon.getMasterLanguageString("Orden_Cocina") + ": ";

                    // Full kind keeps the whole formatted code; any other kind keeps only its last
                    // two characters, e.g. "0000123" becomes "23" and the fallback "0000000"
                    // becomes "00", each after the "Orden_Cocina" label and ": ".
                    if (cCocina.GetKitchenCodeKind() == cCocina.KitchenCodeKindEnum.Full) {
                        parsed_text = OrdenCocinaLabel + parsed_text;
                    }
                    else {
                        parsed_text = OrdenCocinaLabel + parsed_text.substring(parsed_text.length() - 2);
                    }

                    params.put("footer", parsed_text);
				}
				else {
                    params.put("footer", "");
                }

				if (IsReimpresion) {
					// A reprint asks the fiscal box for its reprint commands; the customer and
					// footer parameters built above are not passed in this case.
					printTicketCmd = fiscal.getFiscalBox().cmdGetReprint();
				}
				else {
					// If type "A" or negative amount, print a credit note
					if (pBasics.isEquals("A", ticket.GetCabecera().getTipo()) || ticket.GetCabecera().getImporte() < 0){
						// Add sequentialCounter and SerialNumber data for credit note
						if (ticket.GetInfoExtraTicket("BEM_SEQUENTIAL") != null) {
							// BEM_SEQUENTIAL and BEM_SERIALN are the same info-extra classes that
							// onCommandProcessed records on the first print, so a credit note
							// reuses the counter and serial number captured then, or "0" when the
							// ticket has none.
							params.put("sequentialCounter", ticket.GetInfoExtraTicket("BEM_SEQUENTIAL").getValor());
						} else {
							params.put("sequentialCounter", "0");
						}
						if (ticket.GetInfoExtraTicket("BEM_SERIALN") != null) {
							params.put("SerialNumber", ticket.GetInfoExtraTicket("BEM_SERIALN").getValor());
						} else {
							params.put("SerialNumber", "0");
						}
						// The credit note is built from a duplicate of the ticket made with
						// DuplicarTicket(ticket, true, true, true) and stamped with the current
						// time from Calendar.getInstance().
						sdTicket ticket1 = cTicket.getzTicket().DuplicarTicket(ticket, true, true, true);
						printTicketCmd = fiscal.getFiscalBox().cmdCreditNote(ticket1, params, Calendar.getInstance());
					} else {
						printTicketCmd = fiscal.getFiscalBox().cmdTicket(ticket, params);
					}
				}
				// The engine is opened on the device's resolved port and speed with no data and a
				// null template; its only job is to queue an item so that onReadyToSend runs and
				// the Transmission sends the fiscal commands.
				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(null);
				customPrinterEngine.Print(null, new gsDeviceQManager.QueueItemCallback() {
					@Override
					public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
								@Override
								public void onOpenDevice(Transmission transmission) {
									item.mDevice.CreatePort();
									item.mDevice.OpenPort();
									transmission.setInputStream(item.mDevice.getInputStream());
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}

								@Override
								public boolean onWaitForCTS(Transmission tr) {
									return item.mDevice.waitForCTS();
								}

								@Override
								public void onFinish(Transmission tr, Transmission.Status status) {
									item.mDevice.ClosePort();
									if (status != Transmission.Status.OK) {
										// Any non-OK status opens the retry dialog, which calls
										// PrintTicket again with the same ticket and flags.
										PrintTicket_ErrorManagement(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
									} else {
										// On OK, a first print saves the collected sequential and
										// serial values as ticket info extras, and every OK print,
										// first or reprint, increments the print counter.
										if (!IsReimpresion) {
											cDBTicket.cCommSaveTicketExtra cmd_ietext = new cDBTicket.cCommSaveTicketExtra();
											cDBTicket.cCommSaveTicketExtraData data_ietext = new cDBTicket.cCommSaveTicketExtraData();
											data_ietext.TRAINING = cMain.TRAINING;
											data_ietext.CAJA = ticket.GetCabecera().getCaja();
											data_ietext.CODIGO = ticket.GetCabecera().getNumticket();
											data_ietext.INFOEXTRA = TIE;
											cmd_ietext.execute(data_ietext);
										}

										cDBTicket.cCommTicketIncrementaImpresiones cmd_print = new cDBTicket.cCommTicketIncrementaImpresiones();
										cDBTicket.cCommTicketIncrementaImpresionesData data_print = new cDBTicket.cCommTicketIncrementaImpresionesData();
										data_print.TRAINING = cMain.TRAINING;
										data_print.CAJA = ticket.GetCabecera().getCaja();
										data_print.CODIGO = ticket.GetCabecera().getNumticket();
										cmd_print.execute(data_print);
									}
									Log.d("cPrintParser", "item.mDevice closed()");
								}

								@Override
								public void onCommandProcessed(Transmission transmission, Command result) {
									if (!IsReimpresion) {
										// Only the two query commands are inspected: each result
										// pair whose name is "sequential counter" or "serial
										// number" becomes one entry in TIE; duplicates in a result
										// are all appended.
										if (pBasics.isEquals("getSequentialCounter", result.getDescription())) {
											for (int i = 0; i < result.getResult().size(); i++) {
												if (pBasics.isEquals("sequential counter", result.getResult().get(i).first)) {
													sdTicketInfoExtra tie = new sdTicketInfoExtra();
													tie.setClase("BEM_SEQUENTIAL");
													tie.setValor(result.getResult().get(i).second);
													TIE.add(tie);
												}
											}
										}
										if (pBasics.isEquals("getSerialNumber", result.getDescription())) {
											for (int i = 0; i < result.getResult().size(); i++) {
												if (pBasics.isEquals("serial number", result.getResult().get(i).first)) {
													sdTicketInfoExtra tie = new sdTicketInfoExtra();
													tie.setClase("BEM_SERIALN");
													tie.setValor(result.getResult().get(i).second);
													TIE.add(tie);
												}
											}
										}
									}
								}
							});
							tr.commandToProcess(printTicketCmd);
							tr.run();
						} else {
							// The posted variant performs the same steps as the branch above once
							// the main thread runs the Runnable; the only difference is that its
							// onFinish writes no debug log.
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
										@Override
										public void onOpenDevice(Transmission transmission) {
											item.mDevice.CreatePort();
											item.mDevice.OpenPort();
											transmission.setInputStream(item.mDevice.getInputStream());
											transmission.setOutputStream(item.mDevice.getOutputStream());
										}

										@Override
										public boolean onWaitForCTS(Transmission tr) {
											return item.mDevice.waitForCTS();
										}

										@Override
										public void onFinish(Transmission tr, Transmission.Status status) {
											item.mDevice.ClosePort();
											if (status != Transmission.Status.OK) {
												PrintTicket_ErrorManagement(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
											} else {
												if (!IsReimpresion) {
													cDBTicket.cCommSaveTicketExtra cmd_ietext = new cDBTicket.cCommSaveTicketExtra();
													cDBTicket.cCommSaveTicketExtraData data_ietext = new cDBTicket.cCommSaveTicketExtraData();
													data_ietext.TRAINING = cMain.TRAINING;
													data_ietext.CAJA = ticket.GetCabecera().getCaja();
													data_ietext.CODIGO = ticket.GetCabecera().getNumticket();
													data_ietext.INFOEXTRA = TIE;
													cmd_ietext.execute(data_ietext);
												}

												cDBTicket.cCommTicketIncrementaImpresiones cmd_print = new cDBTicket.cCommTicketIncrementaImpresiones();
												cDBTicket.cCommTicketIncrementaImpresionesData data_print = new cDBTicket.cCommTicketIncrementaImpresionesData();
												data_print.TRAINING = cMain.TRAINING;
												data_print.CAJA = ticket.GetCabecera().getCaja();
												data_print.CODIGO = ticket.GetCabecera().getNumticket();
												cmd_print.execute(data_print);

											}
										}

										@Override
										public void onCommandProcessed(Transmission transmission, Command result) {
											if (!IsReimpresion) {
												if (pBasics.isEquals("getSequentialCounter", result.getDescription())) {
													for (int i = 0; i < result.getResult().size(); i++) {
														if (pBasics.isEquals("sequential counter", result.getResult().get(i).first)) {
															sdTicketInfoExtra tie = new sdTicketInfoExtra();
															tie.setClase("BEM_SEQUENTIAL");
															tie.setValor(result.getResult().get(i).second);
															TIE.add(tie);
														}
													}
												}
												if (pBasics.isEquals("getSerialNumber", result.getDescription())) {
													for (int i = 0; i < result.getResult().size(); i++) {
														if (pBasics.isEquals("serial number", result.getResult().get(i).first)) {
															sdTicketInfoExtra tie = new sdTicketInfoExtra();
															tie.setClase("BEM_SERIALN");
															tie.setValor(result.getResult().get(i).second);
															TIE.add(tie);
														}
													}
												}
											}
										}
									});
									tr.commandToProcess(printTicketCmd);
									tr.run();
								}
							});
						}
					}

					@Override
					public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
						// Always true for fiscal jobs queued here, unlike the instance callback,
						// which answers from the device's IsFiscal.
						return true;
					}

					@Override
					public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {}
				});
			}
		}
	}

	/**
	 * Asks the user whether to retry after a fiscal ticket print fails; a yes reruns the
	 * six-argument PrintTicket, which uses cCore.LanguageIdPrinter rather than any languageId
	 * given to the seven-argument overload.
	 */
	private static void PrintTicket_ErrorManagement(final cTicket.zTicket ZT, final sdTicket ticket, final int TipoTicket, final Boolean CutPaper, final boolean GatewayPayment, final boolean IsReimpresion) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// A Question box offers yes and no; the texts are looked up through
			// getMasterLanguageString and the box is shown with psCommon.context.
			inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
					cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
			inouttmpmsg.setKind(pEnum.MensajeKind.Question);
			inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
				@Override
				public void onResult(Object sender, Boolean resultado) {
					// The dialog result may arrive on another thread, so the retry is posted to
					// the main thread when needed, and nothing happens when the answer is no.
					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (resultado)
							try {
								cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
							} catch (IOException e) {
								e.printStackTrace();
							}
					} else {
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (resultado)
									try {
										cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						});
					}
				}
			});
			// RunNoModal returns at once; the retry, if any, happens later inside onResult.
			inouttmpmsg.RunNoModal();
		} else {
			// Called off the main thread, the whole dialog is built and shown inside a Runnable
			// posted to the main looper.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
							cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
					inouttmpmsg.setKind(pEnum.MensajeKind.Question);
					inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
						@Override
						public void onResult(Object sender, Boolean resultado) {
							if (Looper.myLooper() == Looper.getMainLooper()) {
								if (resultado)
									try {
										cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
									} catch (IOException e) {
										e.printStackTrace();
									}
							} else {
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (resultado)
											try {
												cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
											} catch (IOException e) {
												e.printStackTrace();
											}
									}
								});
							}
						}
					});
					inouttmpmsg.RunNoModal();
				}
			});
		}
	}

	//endregion

	//region PRINTX-Z
	
	public static void PrintX(final ZData Data){

		// X report. Unlike PrintTicket and PrintZ this loads only the general printer
		// (LoadDevicePRT), so a device configured as ticket printer only is not used here and
		// nothing is printed.
		final gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		if (DevicePRT != null)
		{
			if (DevicePRT.IsFiscal()) {
				final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
				// On a fiscal device the X report comes from the device itself; Data is not sent
				// and is used only if the retry dialog runs PrintX again.
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdXReport();
				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(null);
				customPrinterEngine.Print(null, new gsDeviceQManager.QueueItemCallback() {
					@Override
					public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {

								@Override
								public void onOpenDevice(Transmission transmission) {
									item.mDevice.CreatePort();
									item.mDevice.OpenPort();
									transmission.setInputStream(item.mDevice.getInputStream());
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}

								@Override
								public boolean onWaitForCTS(Transmission tr) {
									return item.mDevice.waitForCTS();
								}

								@Override
								public void onFinish(Transmission tr, Transmission.Status status) {
									item.mDevice.ClosePort();
									if (status != Transmission.Status.OK) {
										// Failure opens the X retry dialog, which calls
										// PrintX(Data) again with the same data.
										PrintX_ErrorManagement(Data);
									}
									Log.d("cPrintParser", "item.mDevice closed()");
								}

								@Override
								public void onCommandProcessed(Transmission transmission, Command result) {
								}
							});
							tr.commandToProcess(printTicketCmd);
							tr.run();
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
							Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
								@Override
								public void onOpenDevice(Transmission transmission) {
									item.mDevice.CreatePort();
									item.mDevice.OpenPort();
									transmission.setInputStream(item.mDevice.getInputStream());
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}

								@Override
								public void onFinish(Transmission tr, Transmission.Status status) {
									item.mDevice.ClosePort();
									// Same failure handling as the direct branch; only the debug
									// log line is left out here.
									if (status != Transmission.Status.OK)
										PrintX_ErrorManagement(Data);
								}

									@Override
									public boolean onWaitForCTS(Transmission tr) {
										return item.mDevice.waitForCTS();
									}

									@Override
									public void onCommandProcessed(Transmission transmission, Command result) {}
								});
							tr.commandToProcess(printTicketCmd);
							tr.run();
						}
					});
						}
					}

					@Override
					public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
						return true;
					}

					@Override
					public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {}
				});

			}
			else {
			// Non-fiscal path: two template managers, one for the general X receipt and one for
			// the per-employee receipt, each initialised with the device's command-character asset
			// before its template is loaded.
			try
			{
				// Recuperamos las plantillas de la cajera
				TemplateManager receiptTmplLoader = new TemplateManager();
				receiptTmplLoader.PrintLanguage = cCore.LanguageIdPrinter;
				
				// Recuperamos las plantillas de la cajera
				TemplateManager receiptTmplLoaderVen = new TemplateManager();
				receiptTmplLoaderVen.PrintLanguage = cCore.LanguageIdPrinter;
				
				String Command_Characters = DevicePRT.Get_Command_Characters();				
				receiptTmplLoader.Init(cCore.context.getAssets().open(Command_Characters));
				receiptTmplLoader.DevicePRT = DevicePRT;
				
				// Template file names are resolved per device and region prefix by constructPath;
				// both templates are registered under the language "ES" and the name
				// "PruebaReceipt", which Print later looks up.
				receiptTmplLoader.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "X.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");				
				receiptTmplLoaderVen.Init(cCore.context.getAssets().open(Command_Characters));
				receiptTmplLoaderVen.DevicePRT = DevicePRT;
				
				receiptTmplLoaderVen.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");
				
				// Each flag is written as a Yes/No pair where one is always the opposite of the
				// other, so a template can test either the positive or the negative form.
				Data.ISTRAINING = cCore._TrainingUsuario ? "Yes" : "No";
				Data.ISNOTTRAINING = cCore._TrainingUsuario ? "No" : "Yes";
				
				Data.MUSTPRINTLOGOTIPOCABECERA = DevicePRT.getPrintCabecera() ? "Yes" : "No";
				Data.MUSTNOTPRINTLOGOTIPOCABECERA = DevicePRT.getPrintCabecera() ? "No" : "Yes";

				Data.MUSTPRINTLOGOTIPOPIE = DevicePRT.getPrintPie() ? "Yes" : "No";
				Data.MUSTNOTPRINTLOGOTIPOPIE = DevicePRT.getPrintPie() ? "No" : "Yes";
	
				// Datos a imprimir
				// Imprimimos receipt general
				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(Data);
				customPrinterEngine.Print(receiptTmplLoader, "ES", "PruebaReceipt", null);

				// Blocks the calling thread for five seconds between the general and the employee
				// receipt; called on the main thread, the UI freezes for that time.
				Thread.sleep(5000, 0);
				
				// Imprimmos receipt por vendedor
				customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(Data);
				customPrinterEngine.Print(receiptTmplLoaderVen, "ES", "PruebaReceipt", null);
				
				// The port is closed and disposed after both receipts, and also in the catch
				// block, so a failure part-way still releases it.
				DevicePRT.ClosePort();
				DevicePRT.DisposePort();
			}
			catch (Exception ex)
			{
				Log.e("cPrintParser", "PrintX " + ex.toString());
				// A template or print failure shows the no-retry alert; unlike the fiscal path,
				// the X data is not offered for another attempt.
				NoFiscalDocument_ErrorManagement();
				DevicePRT.ClosePort();
				DevicePRT.DisposePort();
			}
		}
	}
	}

	/**
	 * Retry dialog for the X report; a yes calls PrintX(Data) on the main thread, also when the
	 * original call was PrintXOnlyEmployee.
	 */
	private static void PrintX_ErrorManagement(final ZData Data) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
					cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
			inouttmpmsg.setKind(pEnum.MensajeKind.Question);
			inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
				@Override
				public void onResult(Object sender, Boolean resultado) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (resultado)
							PrintX(Data);
					}
					else {
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (resultado)
									PrintX(Data);
							}
						});
					}
				}
			});
			inouttmpmsg.RunNoModal();
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
							cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
					inouttmpmsg.setKind(pEnum.MensajeKind.Question);
					inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
						@Override
						public void onResult(Object sender, Boolean resultado) {
							if (Looper.myLooper() == Looper.getMainLooper()) {
								if (resultado)
									PrintX(Data);
							} else {
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (resultado)
											PrintX(Data);
									}
								});
							}
						}
					});
					inouttmpmsg.RunNoModal();
				}
			});
		}
	}

	/**
	 * X report for one employee. The fiscal path sends the same device X report as PrintX; only
	 * the non-fiscal path narrows the data to the employee VenCodigo and prints only the employee
	 * template.
	 */
	public static void PrintXOnlyEmployee(final ZData Data, String VenCodigo){

		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		if (DevicePRT != null)
		{
			if (DevicePRT.IsFiscal()) {
				final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdXReport();

				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(null);
				customPrinterEngine.Print(null, new gsDeviceQManager.QueueItemCallback() {
					@Override
					public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {

								@Override
								public void onFinish(Transmission tr, Transmission.Status status) {
									item.mDevice.ClosePort();
									if (status != Transmission.Status.OK) {
										// A failed fiscal send offers the PrintX retry, so a yes
										// reprints the full device X report rather than an
										// employee-only one.
										PrintX_ErrorManagement(Data);
									}
									Log.d("cPrintParser", "item.mDevice closed()");
								}

								@Override
								public boolean onWaitForCTS(Transmission tr) {
									return item.mDevice.waitForCTS();
								}

								@Override
								public void onOpenDevice(Transmission transmission) {
									item.mDevice.CreatePort();
									item.mDevice.OpenPort();
									transmission.setInputStream(item.mDevice.getInputStream());
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}

								@Override
								public void onCommandProcessed(Transmission transmission, Command result) {
								}
							});
							tr.commandToProcess(printTicketCmd);
							tr.run();
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
										@Override
										public void onFinish(Transmission tr, Transmission.Status status) {
											item.mDevice.ClosePort();
											if (status != Transmission.Status.OK)
												PrintX_ErrorManagement(Data);
										}

										@Override
										public boolean onWaitForCTS(Transmission tr) {
											return item.mDevice.waitForCTS();
										}

										@Override
										public void onOpenDevice(Transmission transmission) {
											item.mDevice.CreatePort();
											item.mDevice.OpenPort();
											transmission.setInputStream(item.mDevice.getInputStream());
											transmission.setOutputStream(item.mDevice.getOutputStream());
										}

										@Override
										public void onCommandProcessed(Transmission transmission, Command result) {}
									});
									tr.commandToProcess(printTicketCmd);
									tr.run();
								}
							});
						}
					}

					@Override
					public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
						return true;
					}

					@Override
					public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {
					}
				});

			}
				else {
				try {
					// Si viene asignado el parámetro del vendedor
					// sólo se imprime este
					if (Data != null) {
						// Drops every vendor whose code differs from VenCodigo, one per pass:
						// after each remove the for-each loop breaks, since continuing after a
						// remove would break the iterator, and the do-while restarts until a pass
						// removes nothing. E.g. vendors A, B, C with VenCodigo B: pass 1 removes
						// A, pass 2 removes C, pass 3 finds only B and stops. The caller's Data is
						// changed in place.
						boolean modified = false;
						do {
							modified = false;
							for (ZData.ZVenData ven : Data.Vendedores) {
								if (!pBasics.isEquals(ven.codigovendedor, VenCodigo)) {
									Data.Vendedores.remove(ven);
									modified = true;
									break;
								}
							}
						}
						while (modified);
					}
					// Imprimmos receipt por vendedor
					TemplateManager receiptTmplLoaderVen = new TemplateManager();
					receiptTmplLoaderVen.PrintLanguage = cCore.LanguageIdPrinter;
			
					String Command_Characters = DevicePRT.Get_Command_Characters();				
					receiptTmplLoaderVen.Init(cCore.context.getAssets().open(Command_Characters));
					receiptTmplLoaderVen.DevicePRT = DevicePRT;
				
					// Only the per-employee template is loaded here, so just the filtered vendor
					// section is printed.
					receiptTmplLoaderVen.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");			
				
					Data.ISTRAINING = cCore._TrainingUsuario ? "Yes" : "No";
					Data.ISNOTTRAINING = cCore._TrainingUsuario ? "No" : "Yes";
				
					Data.MUSTPRINTLOGOTIPOCABECERA = DevicePRT.getPrintCabecera() ? "Yes" : "No";
					Data.MUSTNOTPRINTLOGOTIPOCABECERA = DevicePRT.getPrintCabecera() ? "No" : "Yes";

					Data.MUSTPRINTLOGOTIPOPIE = DevicePRT.getPrintPie() ? "Yes" : "No";
					Data.MUSTNOTPRINTLOGOTIPOPIE = DevicePRT.getPrintPie() ? "No" : "Yes";
	
					// Datos a imprimir
					CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
					customPrinterEngine.setDataToPrint(Data);
					customPrinterEngine.Print(receiptTmplLoaderVen, "ES", "PruebaReceipt", null);

					// The port is closed and disposed both after a successful print and in the
					// catch block below.
					DevicePRT.ClosePort();
					DevicePRT.DisposePort();
				} catch (Exception ex) {
					Log.e("cPrintParser", "PrintXOnlyEmployee " + ex.toString());
					NoFiscalDocument_ErrorManagement();
					DevicePRT.ClosePort();
					DevicePRT.DisposePort();
				}
			}
		}
	}

	/**
	 * Z report for a date. A fiscal device prints the device's Z report for fecha; otherwise the
	 * ZCLOSED and ZCLOSEDemployee templates are filled from Data and printed one after the other.
	 */
	public static void PrintZ(ZData Data , Calendar fecha){

		final gsDevicePRT DevicePRT = dDevices.LoadDeviceTIKorPRT();
		if (DevicePRT != null)
		{
			if (DevicePRT.IsFiscal()) {
				final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
				// The date is passed to the fiscal box as given; failure later offers PrintZ again
				// with the same Data and fecha.
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdZReportDate(fecha);
				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(null);
				customPrinterEngine.Print(null, new gsDeviceQManager.QueueItemCallback() {
					@Override
					public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {

								@Override
								public void onOpenDevice(Transmission transmission) {
									item.mDevice.CreatePort();
									item.mDevice.OpenPort();
									transmission.setInputStream(item.mDevice.getInputStream());
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}

								@Override
								public void onFinish(Transmission tr, Transmission.Status status) {
									item.mDevice.ClosePort();
									if (status != Transmission.Status.OK) {
										PrintZ_ErrorManagement(Data, fecha);
									}
									Log.d("cPrintParser", "item.mDevice closed()");
								}

								@Override
								public boolean onWaitForCTS(Transmission tr) {
									return item.mDevice.waitForCTS();
								}

								@Override
								public void onCommandProcessed(Transmission transmission, Command result) {}
							});
							tr.commandToProcess(printTicketCmd);
							tr.run();
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {

										@Override
										public void onFinish(Transmission tr, Transmission.Status status) {
											item.mDevice.ClosePort();
											if (status != Transmission.Status.OK)
												PrintZ_ErrorManagement(Data, fecha);
										}

										@Override
										public boolean onWaitForCTS(Transmission tr) {
											return item.mDevice.waitForCTS();
										}

										@Override
										public void onOpenDevice(Transmission transmission) {
											item.mDevice.CreatePort();
											item.mDevice.OpenPort();
											transmission.setInputStream(item.mDevice.getInputStream());
											transmission.setOutputStream(item.mDevice.getOutputStream());
										}

										@Override
										public void onCommandProcessed(Transmission transmission, Command result) {}
									});
									tr.commandToProcess(printTicketCmd);
									tr.run();
								}
							});
						}
					}

					@Override
					public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
						return true;
					}

					@Override
					public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {
					}
				});
			}
			else
				{
				// Same template flow as the non-fiscal X report, but with the closing templates
				// and a shorter pause between the two receipts.
				try {
					// Recuperamos las plantillas de la empresa
					TemplateManager receiptTmplLoader = new TemplateManager();
					receiptTmplLoader.PrintLanguage = cCore.LanguageIdPrinter;

					// Recuperamos las plantillas de la empresa
					TemplateManager receiptTmplLoaderVen = new TemplateManager();
					receiptTmplLoaderVen.PrintLanguage = cCore.LanguageIdPrinter;

					String Command_Characters = DevicePRT.Get_Command_Characters();
					receiptTmplLoader.Init(cCore.context.getAssets().open(Command_Characters));
					receiptTmplLoader.DevicePRT = DevicePRT;

					receiptTmplLoader.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "ZCLOSED.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");
					receiptTmplLoaderVen.Init(cCore.context.getAssets().open(Command_Characters));
					receiptTmplLoaderVen.DevicePRT = DevicePRT;

					receiptTmplLoaderVen.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "ZCLOSEDemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

					Data.ISTRAINING = cCore._TrainingUsuario ? "Yes" : "No";
					Data.ISNOTTRAINING = cCore._TrainingUsuario ? "No" : "Yes";

					Data.MUSTPRINTLOGOTIPOCABECERA = DevicePRT.getPrintCabecera() ? "Yes" : "No";
					Data.MUSTNOTPRINTLOGOTIPOCABECERA = DevicePRT.getPrintCabecera() ? "No" : "Yes";

					Data.MUSTPRINTLOGOTIPOPIE = DevicePRT.getPrintPie() ? "Yes" : "No";
					Data.MUSTNOTPRINTLOGOTIPOPIE = DevicePRT.getPrintPie() ? "No" : "Yes";

					// Datos a imprimir
					// Imprimimos receipt general
					CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
					customPrinterEngine.setDataToPrint(Data);
					customPrinterEngine.Print(receiptTmplLoader, "ES", "PruebaReceipt", null);

					// Holds the calling thread two seconds between the general and the employee
					// closing receipts.
					Thread.sleep(2000, 0);

					// Imprimmos receipt por vendedor
					customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
					customPrinterEngine.setDataToPrint(Data);
					customPrinterEngine.Print(receiptTmplLoaderVen, "ES", "PruebaReceipt", null);

				} catch (Exception ex) {
					Log.e("cPrintParser", "PrintZ " + ex.toString());
					// Any exception in template loading or printing ends in the no-retry alert and
					// a log entry.
					NoFiscalDocument_ErrorManagement();
				}
			}
		}
	}

	/**
	 * Retry dialog for the dated Z report; a yes reruns PrintZ with the original data and date on
	 * the main thread.
	 */
	private static void PrintZ_ErrorManagement(final ZData Data, final Calendar fecha) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
					cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
			inouttmpmsg.setKind(pEnum.MensajeKind.Question);
			inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
				@Override
				public void onResult(Object sender, Boolean resultado) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (resultado)
							PrintZ(Data, fecha);
					} else {
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (resultado)
									PrintZ(Data, fecha);
							}
						});
					}
				}
			});
			inouttmpmsg.RunNoModal();
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
							cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
					inouttmpmsg.setKind(pEnum.MensajeKind.Question);
					inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
						@Override
						public void onResult(Object sender, Boolean resultado) {
							if (Looper.myLooper() == Looper.getMainLooper()) {
								if (resultado)
									PrintZ(Data, fecha);
							} else {
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (resultado)
											PrintZ(Data, fecha);
									}
								});
							}
						}
					});
					inouttmpmsg.RunNoModal();
				}
			});
		}
	}

	/**
	 * Issues the device Z report (closing) on a fiscal printer. Returns true as soon as the job is
	 * queued, not when the printer confirms it; false when no printer is configured or it is not
	 * fiscal, in which case nothing is sent.
	 */
	public static boolean CloseZ() {
		final gsDevicePRT DevicePRT = dDevices.LoadDeviceTIKorPRT();
		if (DevicePRT != null) {
			if (DevicePRT.IsFiscal()) {
				final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdZReport();
				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(null);
				customPrinterEngine.Print(null, new gsDeviceQManager.QueueItemCallback() {
					@Override
					public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {

								@Override
								public void onOpenDevice(Transmission transmission) {
									item.mDevice.CreatePort();
									item.mDevice.OpenPort();
									transmission.setInputStream(item.mDevice.getInputStream());
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}

								@Override
								public boolean onWaitForCTS(Transmission tr) {
									return item.mDevice.waitForCTS();
								}

								@Override
								public void onFinish(Transmission tr, Transmission.Status status) {
									item.mDevice.ClosePort();
									if (status != Transmission.Status.OK) {
										// A failed close offers a retry that calls CloseZ again;
										// the boolean it returns then is ignored.
										CloseZ_ErrorManagement();
									}
									Log.d("cPrintParser", "item.mDevice closed()");
								}

								@Override
								public void onCommandProcessed(Transmission transmission, Command result) {}
							});
							tr.commandToProcess(printTicketCmd);
							tr.run();
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
								Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
									@Override
									public void onFinish(Transmission tr, Transmission.Status status) {
										item.mDevice.ClosePort();
										if (status != Transmission.Status.OK)
											CloseZ_ErrorManagement();
									}

									@Override
									public boolean onWaitForCTS(Transmission tr) {
										return item.mDevice.waitForCTS();
									}

									@Override
									public void onOpenDevice(Transmission transmission) {
										item.mDevice.CreatePort();
										item.mDevice.OpenPort();
										transmission.setInputStream(item.mDevice.getInputStream());
										transmission.setOutputStream(item.mDevice.getOutputStream());
									}

									@Override
									public void onCommandProcessed(Transmission transmission, Command result) {}
								});
								tr.commandToProcess(printTicketCmd);
								tr.run();
								}
							});
						}
					}

					@Override
					public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
						return true;
					}

					@Override
					public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {
					}
				});
				return (true);
			} else {
				return (false);
			}
		}
		else
			return (false);
	}

	/**
	 * Retry dialog for CloseZ; each yes queues a new close job, and each new failure opens this
	 * dialog again.
	 */
	private static void CloseZ_ErrorManagement() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
					cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
			inouttmpmsg.setKind(pEnum.MensajeKind.Question);
			inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
				@Override
				public void onResult(Object sender, Boolean resultado) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						if (resultado)
							CloseZ();
					} else {
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
							if (resultado)
								CloseZ();
							}
						});
					}

				}
			});
			inouttmpmsg.RunNoModal();
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
						inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
						cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
						inouttmpmsg.setKind(pEnum.MensajeKind.Question);
						inouttmpmsg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
						@Override
						public void onResult(Object sender, Boolean resultado) {
							if (Looper.myLooper() == Looper.getMainLooper()) {
								if (resultado)
									CloseZ();
							} else {
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (resultado)
											CloseZ();
									}
								});
							}
						}
					});
					inouttmpmsg.RunNoModal();
				}
			});
		}
	}
	
	//endregion

	private static void NoFiscalDocument_ErrorManagement() {
		// Alert-only message for failures that cannot be retried: the no button is hidden by
		// giving it the text "*HIDE*" and no result callback is set, so closing it does nothing
		// further.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
					cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE_NORETRY"), psCommon.context);
			inouttmpmsg.setTextNo("*HIDE*");
			inouttmpmsg.setKind(pEnum.MensajeKind.Alert);
			inouttmpmsg.RunNoModal();
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					inoutMessageBox inouttmpmsg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"),
							cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE_NORETRY"), psCommon.context);
					inouttmpmsg.setKind(pEnum.MensajeKind.Alert);
					inouttmpmsg.setTextNo("*HIDE*");
					inouttmpmsg.RunNoModal();
				}
			});
		}
	}

    /**
     * Callback that receives only a Transmission status; the status-only checks and the Belgian
     * log and PIN senders report through it.
     */
    public interface OnFiscalizeStatus {
        void onStatus(Transmission.Status status);
    }

    /**
     * Same as the two-argument form with force_status false, so outside Belgium this reports OK
     * without contacting any device.
     */
    public static void IsFiscalDeviceOnline(final  OnFiscalizeStatus listener) {
        IsFiscalDeviceOnline(false, listener);
    }

	/**
	 * Checks the fiscal device. In region BE with the Belgium engine it sends a status command
	 * over TCP; BE with another engine reports OK. Elsewhere only force_status together with the
	 * BematechPanama engine queries the printer; every other case reports OK at once.
	 */
	public static void IsFiscalDeviceOnline(boolean force_status, final OnFiscalizeStatus listener) {
		if (pBasics.isEquals(getIsoRegion(), "BE")) {
			if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
				Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), "FDM", "BELGIUM");
				String ip;
				int port;
				try {
					// A missing or non-numeric port makes parseInt throw; this is reported as
					// TIMEOUT and nothing is sent.
					ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
					port = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
				} catch (Exception e) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
					return;
				}
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdStatus();
				cClientTCP.Connect connect = new cClientTCP.Connect(null, ip, port);
				try {
					// Waits at most 1500 ms for the connect result; a timeout or any other
					// exception lands in the catch below, which also reports TIMEOUT.
					final cClientTCP client = connect.execute().get(1500, TimeUnit.MILLISECONDS);
					if (client == null) {
						if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
						return;
					} else if (!client.isConnected()) {
						if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
						return;
					} else {
						Transmission tr = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
							@Override
							public void onFinish(Transmission tr, Transmission.Status status) {
								// The TCP client is closed before the listener runs, so a listener
								// that starts another check opens a new connection.
								if (client != null) client.close();
								if (listener != null) listener.onStatus(status);
							}

							@Override
							public boolean onWaitForCTS(Transmission tr) {
								// A TCP link has no CTS line, so the transmission is told it may
								// send immediately.
								return (true);
							}

							@Override
							public void onOpenDevice(Transmission transmission) {}

							@Override
							public void onCommandProcessed(Transmission transmission, Command result) {}
						});
						tr.commandToProcess(printTicketCmd);
						tr.run();
					}
				} catch (Exception ex) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
					Log.e("cPrintParser", "Timeout" + ex.toString());
				}
			} else {
				if (listener != null) listener.onStatus(Transmission.Status.OK);
			}
		} else {
			if (force_status) {
				if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.BematechPanama) {
					// Only the status from GetFiscalPrinterStatus is passed on; its info list,
					// always null there, is dropped.
					GetFiscalPrinterStatus(new OnFiscalInformation() {
						@Override
						public void onStatus(Transmission.Status status, ArrayList<sdTicketInfoExtra> INFOE) {
								if (listener != null) listener.onStatus(status);
						}
					});
				}
				else {
					if (listener != null) listener.onStatus(Transmission.Status.OK);
				}
			}
			else {
				if (listener != null) listener.onStatus(Transmission.Status.OK);
			}
		}
	}

	/**
	 * Callback with a status and an optional list of device info entries; the list is null on
	 * every path except a Belgian identification that reached onFinish.
	 */
	public interface OnFiscalInformation {
		void onStatus(Transmission.Status status, ArrayList<sdTicketInfoExtra> INFOE);
	}

	/**
	 * Reads identification data from the Belgian fiscal device over TCP. Each recognised result
	 * pair becomes an info extra in INFOE, which the listener receives with the final status;
	 * outside BE or with another engine the listener gets OK and a null list at once.
	 */
	public static void GetFiscalDeviceInformation(final OnFiscalInformation listener) {
		if (pBasics.isEquals(getIsoRegion(), "BE")) {
			if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
				Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), "FDM", "BELGIUM");
				String ip;
				int port;
				try {
					ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
					port = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
				} catch (Exception e) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT, null); // simulate error.
					return;
				}
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdIdentification();
				cClientTCP.Connect connect = new cClientTCP.Connect(null, ip, port);
				try {
					final cClientTCP client = connect.execute().get(1500, TimeUnit.MILLISECONDS);
					if (client == null) {
						if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT, null); // simulate error.
						return;
					} else if (!client.isConnected()) {
						if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT, null); // simulate error.
						return;
					} else {
						// Collects the identification values across all commands; the listener
						// gets this same list after the client is closed.
						final ArrayList<sdTicketInfoExtra> INFOE = new ArrayList<sdTicketInfoExtra>();

						Transmission tr = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
							@Override
							public void onOpenDevice(Transmission transmission) {}

							@Override
							public boolean onWaitForCTS(Transmission tr) {
								return (true);
							}

							@Override
							public void onFinish(Transmission tr, Transmission.Status status) {
								if (client != null) client.close();
								if (listener != null) listener.onStatus(status, INFOE);
							}

							@Override
							public void onCommandProcessed(Transmission transmission, Command result) {
								// Commands that return no result, or a null result list, add
								// nothing.
								if (result == null)
									return;
								if (result.getResult() == null)
									return;
								// Five result names are copied into INFOE under identical class
								// names; pairs with any other name are ignored, and a name
								// repeated in the results is appended again rather than replaced.
								for (Pair<String, String> s : result.getResult()) {
									if (pBasics.isEquals(s.first, "FDMProductionNumber")) {
										String production_number = s.second;
										sdTicketInfoExtra tie = new sdTicketInfoExtra();
										tie.setClase("FDMProductionNumber");
										tie.setValor(production_number);
										INFOE.add(tie);
									}
									if (pBasics.isEquals(s.first, "FDMFirmware")) {
										String production_number = s.second;
										sdTicketInfoExtra tie = new sdTicketInfoExtra();
										tie.setClase("FDMFirmware");
										tie.setValor(production_number);
										INFOE.add(tie);
									}
									if (pBasics.isEquals(s.first, "FDMProtocolVersion")) {
										String production_number = s.second;
										sdTicketInfoExtra tie = new sdTicketInfoExtra();
										tie.setClase("FDMProtocolVersion");
										tie.setValor(production_number);
										INFOE.add(tie);
									}
									if (pBasics.isEquals(s.first, "VSCIdentification")) {
										String production_number = s.second;
										sdTicketInfoExtra tie = new sdTicketInfoExtra();
										tie.setClase("VSCIdentification");
										tie.setValor(production_number);
										INFOE.add(tie);
									}
									if (pBasics.isEquals(s.first, "VSCVersion")) {
										String production_number = s.second;
										sdTicketInfoExtra tie = new sdTicketInfoExtra();
										tie.setClase("VSCVersion");
										tie.setValor(production_number);
										INFOE.add(tie);
									}

								}
							}
						});
						tr.commandToProcess(printTicketCmd);
						tr.run();
					}
				} catch (Exception ex) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT, null); // simulate error.
					Log.e("cPrintParser", "Timeout" + ex.toString());
				}
			} else {
				if (listener != null) listener.onStatus(Transmission.Status.OK, null);
			}
		} else {
			if (listener != null) listener.onStatus(Transmission.Status.OK, null);
		}
	}

	/**
	 * Queries a serial fiscal printer's status and reports it through the listener, always with a
	 * null info list. A missing printer or a non-fiscal one reports OK immediately without
	 * contacting anything.
	 */
	public static void GetFiscalPrinterStatus(final OnFiscalInformation listener) {
		gsDevicePRT DevicePRT = dDevices.LoadDeviceTIKorPRT();

		if (DevicePRT!=null)
		{
			if (DevicePRT.IsFiscal()) {
				final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdStatus();
				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(null);
				customPrinterEngine.Print(null, new gsDeviceQManager.QueueItemCallback() {
					@Override
					public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {

								@Override
								public void onOpenDevice(Transmission transmission) {
									item.mDevice.CreatePort();
									item.mDevice.OpenPort();
									transmission.setInputStream(item.mDevice.getInputStream());
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}

								@Override
								public boolean onWaitForCTS(Transmission tr) {
									return item.mDevice.waitForCTS();
								}

								@Override
								public void onFinish(Transmission tr, Transmission.Status status) {
									item.mDevice.ClosePort();
									// The status is always delivered on the main thread: directly
									// when onFinish already runs there, otherwise posted to the
									// main looper.
									if (listener != null) {
										if (Looper.myLooper() == Looper.getMainLooper()) {
											listener.onStatus(status, null);
										} else {
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													listener.onStatus(status, null);
												}
											});
										}
									}
									Log.d("cPrintParser", "item.mDevice closed()");
								}

								@Override
								public void onCommandProcessed(Transmission transmission, Command result) {}
							});
							tr.commandToProcess(printTicketCmd);
							tr.run();
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
								Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
									@Override
									public void onFinish(Transmission tr, Transmission.Status status) {
										item.mDevice.ClosePort();
										if (listener != null) {
											if (Looper.myLooper() == Looper.getMainLooper()) {
												listener.onStatus(status, null);
											} else {
												Handler mainHandler = new Handler(Looper.getMainLooper());
												mainHandler.post(new Runnable() {
													@Override
													public void run() {
														listener.onStatus(status, null);
													}
												});
											}
										}
									}

									@Override
									public boolean onWaitForCTS(Transmission tr) {
										return item.mDevice.waitForCTS();
									}

									@Override
									public void onOpenDevice(Transmission transmission) {
										item.mDevice.CreatePort();
										item.mDevice.OpenPort();
										transmission.setInputStream(item.mDevice.getInputStream());
										transmission.setOutputStream(item.mDevice.getOutputStream());
									}

									@Override
									public void onCommandProcessed(Transmission transmission, Command result) {}
								});
								tr.commandToProcess(printTicketCmd);
								tr.run();
								}
							});
						}
					}

					@Override
					public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
						return true;
					}

					@Override
					public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {
					}
				});
			}
			else
			{
				// A configured but non-fiscal printer counts as OK, the same as having no printer
				// at all.
				if (listener != null) listener.onStatus(Transmission.Status.OK, null);
			}
		}
		else {
			if (listener != null) listener.onStatus(Transmission.Status.OK, null);
		}
	}

	/**
	 * Uploads the local log to the Belgian fiscal device over TCP; outside BE it reports OK
	 * without sending anything.
	 */
	public static void SendFiscalDeviceLog(int codigo, final OnFiscalizeStatus listener) {
		if (pBasics.isEquals(getIsoRegion(), "BE")) {
			Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), "FDM", "BELGIUM");
			String ip;
			int port;
			try {
				ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
				port = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
			} catch (Exception e) {
				if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
				return;
			}

			String date_name = pBasics.getStrDateFromDate(new Date());
			// The file name is "LG", then the date string from pBasics.getStrDateFromDate with its
			// first two characters dropped, then ".txt"; a date string shorter than two characters
			// would make substring throw outside the try blocks.
			String filename = "LG" + date_name.substring(2) + ".txt";
			cClientTCP.Connect connect = new cClientTCP.Connect(null, ip, port);

			try {

				final cClientTCP client = connect.execute().get(1500, TimeUnit.MILLISECONDS);
				if (client == null) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
					return;
				}
				else if (!client.isConnected()) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
					return;
				}
				else {
					Transmission tr = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
						@Override
						public void onFinish(Transmission tr, Transmission.Status status) {
							if (client != null) client.close();
							if (listener != null) listener.onStatus(status);
						}

						@Override
						public boolean onWaitForCTS(Transmission tr) {
							return (true);
						}

						@Override
						public void onOpenDevice(Transmission transmission) {}

						@Override
						public void onCommandProcessed(Transmission transmission, Command result) {}
					});

					//Put a group of 128bytes lines of logs
					for (String line : pLoggerSimple.GetLogContentIn128BytesBlocks()) {
						String hex_line = Belgium.asciiToHex(line);
						int size_line = hex_line.length();

						ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdSendToPort4(filename, hex_line, size_line);
						tr.commandToProcess(printTicketCmd);
					}

					tr.run();
				}
			} catch (Exception ex) {
				if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
				Log.e("cPrintParser", "Timeout" + ex.toString());
			}
		}
		else {
			if (listener != null) listener.onStatus(Transmission.Status.OK);
		}
	}

	/**
	 * Sends codigo as a PIN command to the Belgian fiscal device over TCP, with the same config,
	 * connect and TIMEOUT rules as the status check; outside BE it reports OK.
	 */
	public static void SendFiscalDevicePin(int codigo, final OnFiscalizeStatus listener) {
		if (pBasics.isEquals(getIsoRegion(), "BE")) {
			Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), "FDM", "BELGIUM");
			String ip;
			int port;
			try {
				ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
				port = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
			} catch (Exception e) {
				if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
				return;
			}
			final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdSendPin(codigo);
			cClientTCP.Connect connect = new cClientTCP.Connect(null, ip, port);
			try {
				final cClientTCP client = connect.execute().get(1500, TimeUnit.MILLISECONDS);
				if (client == null) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
					return;
				}
				else if (!client.isConnected()) {
					if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
					return;
				}
				else {
					Transmission tr = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
						@Override
						public void onFinish(Transmission tr, Transmission.Status status) {
							if (client != null) client.close();
							if (listener != null) listener.onStatus(status);
						}

						@Override
						public boolean onWaitForCTS(Transmission tr) {
							return (true);
						}

						@Override
						public void onOpenDevice(Transmission transmission) {}

						@Override
						public void onCommandProcessed(Transmission transmission, Command result) {}
					});
					tr.commandToProcess(printTicketCmd);
					tr.run();
				}
			} catch (Exception ex) {
				if (listener != null) listener.onStatus(Transmission.Status.TIMEOUT); // simulate error.
				Log.e("cPrintParser", "Timeout" + ex.toString());
			}
		}
		else {
			if (listener != null) listener.onStatus(Transmission.Status.OK);
		}
	}

    /**
     * Completion callback for FiscalizeTicket; it receives ERROR when no command list could be
     * built and TIMEOUT for config or connection failures.
     */
    public interface OnFiscalizeListener {
        void onFinished(Transmission.Status status);
    }

    /**
     * Ticket kinds for FiscalizeTicket; each maps to an eventCode: NS or TS for sales and NR or TR
     * for refunds depending on training mode, and PS or PR for the proforma kinds in any mode.
     */
    public enum FiscalKindEnum {
        NormalSale,
        NormalRefund,
        ProformaSale,
        ProformaRefund
    }

    /**
     * Fiscalize ticket data and send data to connected device
     *
     * @param ticket_origen Original ticket data to be fiscalized
     * @param ticketKind    Fiscal kind (see FiscalKindEnum) to be sent to the device
     * @param listener      returns the correct or incorrect response from the device through
     *                      a Transmission.Status type.
     */
    public static void FiscalizeTicket(sdTicket ticket_origen, FiscalKindEnum ticketKind, final OnFiscalizeListener listener) throws IOException {
        // Only the BE region names a fiscal printer and provider; any other region builds the
        // Fiscal with two empty strings.
        String region_A = "";
        String region_B = "";

        if (pBasics.isEquals(getIsoRegion(), "BE")) {
            region_A = "FDM";
            region_B = "BELGIUM";
        }

        Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), region_A, region_B);

        // Payments and taxes are set only when the fiscal box reports that it needs them, unlike
        // PrintTicket, which always sets both.
        if (fiscal.getFiscalBox().requirePayments()) {
            fiscal.getFiscalBox().setPaymentConvert(getPaymentMethods());
        }
        if (fiscal.getFiscalBox().requireTaxes()) {
            HashMap<String, Float> taxesDefault = fiscal.getFiscalBox().getTaxesByDefault();
            fiscal.getFiscalBox().initTaxes(taxesDefault, getTaxes());
        }

        Hashtable<String, String> params = new Hashtable<String, String>();
        // Both branches add the same productionNumber, socialSecurityNumber and eventCode entries;
        // they differ only in whether the customer fields are blank or copied from the customer
        // record.
        if (!pBasics.isNotNullAndEmpty(ticket_origen.GetCabecera().getCliente())) {
            params.put("Nombre", "");
            params.put("Direccion", "");
            params.put("Poblacion", "");
            params.put("CPostal", "");
            params.put("Provincia", "");
            params.put("NIF", "");
            params.put("Dv", "0");
            params.put("Sucursal", "1");
            params.put("NumeroTicket", "0");
            params.put("NumeroSerie", "0");
            params.put("Logo", "0");

            cCore.context.getSharedPreferences("licensedef", 0).getString("LICENSE", "").substring(10).replace("-", "");
            // The production number comes from CompoundBelgiumSerialNumber and the social security
            // number from the user who took the payment on this ticket.
            params.put("productionNumber", cTicket.CompoundBelgiumSerialNumber());
            params.put("socialSecurityNumber", cTicket.getSSOCUsuario(ticket_origen.GetCabecera().getUsuarioCobro()));
            switch (ticketKind) {
                case NormalSale:
                    if (!cCore._TrainingUsuario)
                        params.put("eventCode", "NS");
                    else
                        params.put("eventCode", "TS");
                    break;
                case NormalRefund:
                    if (!cCore._TrainingUsuario)
                        params.put("eventCode", "NR");
                    else
                        params.put("eventCode", "TR");
                    break;
                case ProformaSale:
                    params.put("eventCode", "PS");
                    break;
                case ProformaRefund:
                    params.put("eventCode", "PR");
                    break;
            }
        } else {
            ContentValues values = cTicket.GetClienteByCodigo(ticket_origen.GetCabecera().getCliente());
            params.put("Nombre", values.getAsString("Nombre"));
            params.put("Direccion", values.getAsString("Direccion"));
            params.put("Poblacion", values.getAsString("Poblacion"));
            params.put("CPostal", values.getAsString("CPostal"));
            params.put("Provincia", values.getAsString("Provincia"));
            params.put("NIF", values.getAsString("NIF"));
            params.put("Dv", "0");
            params.put("Sucursal", "1");
            params.put("NumeroTicket", "0");
            params.put("NumeroSerie", "0");
            params.put("Logo", "0");

            cCore.context.getSharedPreferences("licensedef", 0).getString("LICENSE", "").substring(10).replace("-", "");
            params.put("productionNumber", cTicket.CompoundBelgiumSerialNumber());
            params.put("socialSecurityNumber", cTicket.getSSOCUsuario(ticket_origen.GetCabecera().getUsuarioCobro()));
            switch (ticketKind) {
                case NormalSale:
                    if (!cCore._TrainingUsuario)
                        params.put("eventCode", "NS");
                    else
                        params.put("eventCode", "TS");
                    break;
                case NormalRefund:
                    if (!cCore._TrainingUsuario)
                        params.put("eventCode", "NR");
                    else
                        params.put("eventCode", "TR");
                    break;
                case ProformaSale:
                    params.put("eventCode", "PS");
                    break;
                case ProformaRefund:
                    params.put("eventCode", "PR");
                    break;
            }
        }

        // Proforma kinds reserve the next proforma number for the ticket's fiscal register and
        // store it as the ticket's fiscal number before the commands are built; every failure path
        // below rolls that number back, so a failed send does not consume it.
        if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund) {
            ticket_origen.GetCabecera().setNumfiscal(cTicket.getzTicket().NextProforma(ticket_origen.GetCabecera().getCajaFiscal()));
        }

        final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdTicket(ticket_origen, params);

        // A null command list means the fiscal box could not build the ticket; the listener gets
        // ERROR, not TIMEOUT, and nothing is sent.
        if (printTicketCmd == null) {
            if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                cTicket.getzTicket().RollbackProformaNumber(ticket_origen.GetCabecera().getCajaFiscal(), ticket_origen.GetCabecera().getNumfiscal());

            if (listener != null)
                listener.onFinished(Transmission.Status.ERROR); // simulate error.
            return;
        }

        String ip;
        int port;
        try {
            ip = gsConfigData.GetConfig("CAJA", "FSC_TAX_IP");
            port = Integer.parseInt(gsConfigData.GetConfig("CAJA", "FSC_TAX_PORT"));
        } catch (Exception e) {
            if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                cTicket.getzTicket().RollbackProformaNumber(ticket_origen.GetCabecera().getCajaFiscal(), ticket_origen.GetCabecera().getNumfiscal());

            if (listener != null)
                listener.onFinished(Transmission.Status.TIMEOUT); // simulate error.
            return;
        }
        cClientTCP.Connect connect = new cClientTCP.Connect(null, ip, port);
        try {
            // Same 1500 ms connect limit as the other Belgian calls; a null or disconnected client
            // rolls back any proforma number and reports TIMEOUT.
            final cClientTCP client = connect.execute().get(1500, TimeUnit.MILLISECONDS);
            if (client == null) {
                if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                    cTicket.getzTicket().RollbackProformaNumber(ticket_origen.GetCabecera().getCajaFiscal(), ticket_origen.GetCabecera().getNumfiscal());

                if (listener != null) listener.onFinished(Transmission.Status.TIMEOUT); // simulate error.
                return;
            } else if (!client.isConnected()) {
                if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                    cTicket.getzTicket().RollbackProformaNumber(ticket_origen.GetCabecera().getCajaFiscal(), ticket_origen.GetCabecera().getNumfiscal());

                if (listener != null) listener.onFinished(Transmission.Status.TIMEOUT); // simulate error.
                return;
            } else {
                Log.v("cPrintParser", "Just before calling Transmission to FiscalBox");
                // A final alias of the ticket so the anonymous listener can write the device's
                // answers into it.
                final sdTicket ticket = ticket_origen;
                Transmission tr = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
                    @Override
                    public void onOpenDevice(Transmission transmission) {}

                    @Override
                    public boolean onWaitForCTS(Transmission transmission) {
                        return (true);
                    }

                    @Override
                    public void onFinish(Transmission transmission, Transmission.Status status) {
                        // Only a status other than OK and WARNING rolls back the proforma number,
                        // so a WARNING keeps the number and is treated as accepted.
                        if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                            if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                                cTicket.getzTicket().RollbackProformaNumber(ticket_origen.GetCabecera().getCajaFiscal(), ticket_origen.GetCabecera().getNumfiscal());
                        }
                        if (client != null) client.close();
                        if (listener != null) listener.onFinished(status);
                    }

                    @Override
                    public void onCommandProcessed(Transmission transmission, Command result) {
                        // Each recognised result pair replaces the ticket's info extra of the
                        // matching class, deleting the old entry before adding the new one, so
                        // fiscalizing the same ticket again leaves one entry per class. The values
                        // are set only on the ticket object; nothing here saves them.
                        for (Pair<String, String> s : result.getResult()) {
                            // Mapping of result names to info-extra classes: ticketSignature to
                            // FB_SIGNATURE, plu_hash to PLU_HASH, productionNumber to
                            // BFB_PRODUCTIONNUMBER, VSCIdentification to BFB_VCSIDENTIFICATION,
                            // date to BFB_DATE, time to BFB_TIME, and the two counters to
                            // BFB_VCSTICKETCOUNTER and BFB_VCSTICKETCOUNTERTOTAL.
                            if (pBasics.isEquals(s.first, "ticketSignature")) {
                                String signature = s.second;
                                ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("FB_SIGNATURE");
                                tie.setValor(signature);
                            }
                            if (pBasics.isEquals(s.first, "plu_hash")) {
                                String signature = s.second;
                                ticket.DeleteInfoExtraTicket("PLU_HASH");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("PLU_HASH");
                                tie.setValor(signature);
                            }
                            if (pBasics.isEquals(s.first, "productionNumber")) {
                                String production_number = s.second;
                                ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("BFB_PRODUCTIONNUMBER");
                                tie.setValor(production_number);
                            }
                            if (pBasics.isEquals(s.first, "VSCIdentification")) {
                                String VSCI = s.second;
                                ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("BFB_VCSIDENTIFICATION");
                                tie.setValor(VSCI);
                            }
                            if (pBasics.isEquals(s.first, "date")) {
                                String dt = s.second;
                                ticket.DeleteInfoExtraTicket("BFB_DATE");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("BFB_DATE");
                                tie.setValor(dt);
                            }
                            if (pBasics.isEquals(s.first, "time")) {
                                String tm = s.second;
                                ticket.DeleteInfoExtraTicket("BFB_TIME");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("BFB_TIME");
                                tie.setValor(tm);
                            }
                            if (pBasics.isEquals(s.first, "VSCTicketCounter")) {
                                String tc = s.second;
                                ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("BFB_VCSTICKETCOUNTER");
                                tie.setValor(tc);
                            }
                            if (pBasics.isEquals(s.first, "VSCTicketCounterTotal")) {
                                String tct = s.second;
                                ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                sdTicketInfoExtra tie = ticket.AddLineaInfoExtra();
                                tie.setClase("BFB_VCSTICKETCOUNTERTOTAL");
                                tie.setValor(tct);
                            }
                        }
                    }
                });
                tr.commandToProcess(printTicketCmd);

                tr.run();
            }
        } catch (Exception ex) {
            // Any exception during connect or transmission is reported as TIMEOUT after rolling
            // back a reserved proforma number.
            if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                cTicket.getzTicket().RollbackProformaNumber(ticket_origen.GetCabecera().getCajaFiscal(), ticket_origen.GetCabecera().getNumfiscal());

            if (listener != null) listener.onFinished(Transmission.Status.TIMEOUT); // simulate error.
            Log.e("cPrintParser", "Timeout" + ex.toString());
        }
    }

	//region PRINT VALE & CC

	public static void PrintVale(final cTicket.zTicket ZT, final sdTicket ticket, final sdTicketPago pago) throws IOException {
		// Vale printing goes straight to the zTicket, with no fiscal branch and no device check
		// here.
		ZT.PrintVale(ticket, pago);
	}

	public static void PrintVoucher(final cTicket.zTicket ZT, final sdTicket ticket, final cTicket.PaymentStructCommon common,
									final boolean isRefund, final cTicket.voucherKindEnum voucherKind, final boolean IsReimpresion,
									final boolean createTicketindb, final boolean isFromTicket) throws IOException {
		// Voucher printing is delegated as-is to the zTicket; the second overload differs only by
		// passing quantityPinPad on.
		ZT.PrintVoucher(ticket, common, isRefund, voucherKind, IsReimpresion, createTicketindb, isFromTicket);
	}

	public static void PrintVoucher(final cTicket.zTicket ZT, final sdTicket ticket, final cTicket.PaymentStructCommon common,
									final boolean isRefund, final cTicket.voucherKindEnum voucherKind, final boolean IsReimpresion,
									final boolean createTicketindb, final boolean isFromTicket, final double quantityPinPad) throws IOException {
		ZT.PrintVoucher(ticket, common, isRefund, voucherKind, IsReimpresion, createTicketindb, isFromTicket, quantityPinPad);
	}

	//endregion

    private static byte[] ConvertToByteArray(final ArrayList<byte[]> data) {
		// Joins the byte arrays in list order, e.g. {1,2} and {3} give {1,2,3}. A null list
		// returns null, and an empty list also returns null because ret is only assigned inside
		// the loop.
		if (data == null)
			return (null);
		byte[] ret = null;
		for (byte[] crrt : data) {
			ret = ConcatArray(ret, crrt);
		}
		return (ret);
	}

	/**
	 * Null inputs count as empty, so two nulls give a zero-length array rather than null. For
	 * first {1,2} and second {3}: sizeTotal is 3, first fills indexes 0 and 1, i becomes 2, and 3
	 * lands at index 2.
	 */
	private static byte[] ConcatArray(byte[] first, byte[] second) {
		int sizeTotal = 0;
		if (first != null)
			sizeTotal += first.length;
		if (second != null)
			sizeTotal += second.length;
		byte[] ret = new byte[sizeTotal];
		int i = 0;
		if (first != null) {
			for(int m=0; m < first.length; m++)
				ret[m] = first[m];
			i = first.length;
		}
		if (second != null) {
			for(int m=0; m < second.length; m++)
				ret[i + m] = second[m];
		}
		return(ret);
	}

    /**
     * Any region code other than the two mapped ones yields "", which makes every BE check in this
     * class false.
     */
    private static String getIsoRegion() {
		String region = gsConfigData.GetConfig("CLNT", "REGION");
		if (pBasics.isEquals(region, "19"))
			return("PA"); //Panama
		else if (pBasics.isEquals(region, "18"))
			return("BE"); //Belgium
		else
			return("");
	}

	/**
	 * Reads CAJA keys FSC_TAX_00 through FSC_TAX_99 and maps each non-empty value to its index as
	 * text without padding: FSC_TAX_03 holding "21" gives "21" mapped to "3". When two keys hold
	 * the same value, the higher index wins because it is put later.
	 */
	private static HashMap<String, String> getTaxes() {
		int index;
		String regionKeyA = "";
		String regionValue;
		DecimalFormat formatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
		HashMap<String, String> taxes = new HashMap<String, String>();
		for (index = 0; index <= 99; index++) {
			regionKeyA = "FSC_TAX_" + formatter.format(index);
			regionValue = gsConfigData.GetConfig("CAJA", regionKeyA);
			if (pBasics.isNotNullAndEmpty(regionValue)) {
				taxes.put(regionValue, String.valueOf(index));
			}
		}
		return(taxes);
	}

	/**
	 * Reads CAJA keys FSC_PAY_00 through FSC_PAY_99, each expected as "left,right", into an
	 * integer map: "5,2" gives 5 mapped to 2. Values without a comma are skipped; a side that does
	 * not parse becomes 0, so "x,2" maps 0 to 2 and "5,2,7" maps 5 to 0. A repeated left value
	 * keeps the later index's mapping.
	 */
	private static HashMap<Integer, Integer> getPaymentMethods() {
		int index;
		String regionKeyA = "";
		String regionValue;
		DecimalFormat formatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
		HashMap<Integer, Integer> methods = new HashMap<Integer, Integer>();
		for (index = 0; index <= 99; index++) {
			regionKeyA = "FSC_PAY_" + formatter.format(index);
			regionValue = gsConfigData.GetConfig("CAJA", regionKeyA);
			if (pBasics.isNotNullAndEmpty(regionValue) && isValidValue(regionValue)) {
				methods.put(getLeftValue(regionValue), getRightValue(regionValue));
			}
		}
		return(methods);
	}

	/**
	 * A value counts as valid only when it is non-empty and contains at least one comma; the
	 * position of the comma is not checked.
	 */
	private static boolean isValidValue(String region) {
		if (!pBasics.isNotNullAndEmpty(region))
			return (false);
		if (region.contains(","))
			return(true);
		else
			return(false);
	}

	private static Integer getLeftValue(String region) {
		try {
			// Text before the first comma; a value with no comma makes indexOf return -1 and
			// substring throw, which also ends in 0.
			String resp = region.substring(0, region.indexOf(","));
			return(Integer.parseInt(resp));
		}
		catch (Exception e) {
			return(0);
		}
	}

	private static Integer getRightValue(String region) {
		try {
			// Text after the first comma, so "5,2,7" yields "2,7", which fails to parse and
			// returns 0.
			String resp = region.substring(region.indexOf(",") + 1);
			return(Integer.parseInt(resp));
		}
		catch (Exception e) {
			return(0);
		}
	}

	/**
	 * Parses the whole string as an integer, returning 0 for null or non-numeric text instead of
	 * throwing.
	 */
	private static Integer getIntValue(String region) {
		try {
			return(Integer.parseInt(region));
		}
		catch (Exception e) {
			return(0);
		}
	}

	/**
	 * Sends the configured header and footer text to a fiscal printer, one after the other. Each
	 * text is split on newlines and padded with empty lines to at least three; longer texts keep
	 * all their lines. Nothing is sent when no printer is configured or it is not fiscal.
	 */
	public static void sendHeaderFooter() {
		String text_line = gsConfigData.GetConfig("CAJA", "FSC_TAX_HEADER");
		ArrayList<String> header_lines = new ArrayList<String>();
		if (text_line != null) {
			// Splits on "\n" and keeps the remainder as the last line: "A\nB" gives A and B,
			// padded to A, B and an empty line; "A\n" gives A and an empty line, then padding adds
			// a third; a null config gives three empty lines.
			while (text_line.indexOf("\n") >= 0) {
				String line = text_line.substring(0, text_line.indexOf("\n"));
				header_lines.add(line);
				text_line = text_line.substring(text_line.indexOf("\n") + 1);
			}
			header_lines.add(text_line);
		}

		while (header_lines.size() < 3) {
			header_lines.add("");
		}

		text_line = gsConfigData.GetConfig("CAJA", "FSC_TAX_FOOTER");
		final ArrayList<String> footer_lines = new ArrayList<String>();
		if (text_line != null) {
			while (text_line.indexOf("\n") >= 0) {
				String line = text_line.substring(0, text_line.indexOf("\n"));
				footer_lines.add(line);
				text_line = text_line.substring(text_line.indexOf("\n") + 1);
			}
			footer_lines.add(text_line);
		}

		while (footer_lines.size() < 3) {
			footer_lines.add("");
		}

		final gsDevicePRT DevicePRT = dDevices.LoadDeviceTIKorPRT();
		if (DevicePRT != null) {
			if (DevicePRT.IsFiscal()) {
				// The header commands are built after payments and taxes are set up on the same
				// fiscal box that later builds the footer.
				final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
				fiscal.getFiscalBox().setPaymentConvert(getPaymentMethods());
				HashMap<String, Float> taxesDefault = fiscal.getFiscalBox().getTaxesByDefault();
				fiscal.getFiscalBox().initTaxes(taxesDefault, getTaxes());
				final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdHeader(header_lines);
				CustomPrinterEngine customPrinterEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				customPrinterEngine.setDataToPrint(null);
				customPrinterEngine.Print(null, new gsDeviceQManager.QueueItemCallback() {
					@Override
					public void onReadyToSend(final gsDeviceQManager.QueueItem item) {
						// Unlike the other fiscal jobs here, this transmission runs on whatever
						// thread calls onReadyToSend, with no main-thread dispatch.
						Transmission tr = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
							@Override
							public boolean onWaitForCTS(Transmission tr) {
								return item.mDevice.waitForCTS();
							}

							@Override
							public void onOpenDevice(Transmission transmission) {
								item.mDevice.CreatePort();
								item.mDevice.OpenPort();
								transmission.setInputStream(item.mDevice.getInputStream());
								transmission.setOutputStream(item.mDevice.getOutputStream());
							}

							@Override
							public void onFinish(Transmission tr, Transmission.Status status) {
								item.mDevice.ClosePort();
								// The footer job is queued from the header's onFinish, so the two
								// never share the port; it is queued whatever the header's status,
								// and a null footer command list skips it.
								final ArrayList<Command> printTicketCmd2 = fiscal.getFiscalBox().cmdFooter(footer_lines);
								if (printTicketCmd2 != null) {
									CustomPrinterEngine customPrinterEngine2 = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
									customPrinterEngine2.setDataToPrint(null);
									customPrinterEngine2.Print(null, new gsDeviceQManager.QueueItemCallback() {
										@Override
										public void onReadyToSend(final gsDeviceQManager.QueueItem item2) {
											Transmission tr = new Transmission(fiscal, item2.mDevice.getInputStream(), item2.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
												@Override
												public void onOpenDevice(Transmission transmission) {
													item2.mDevice.CreatePort();
													item2.mDevice.OpenPort();
													transmission.setInputStream(item2.mDevice.getInputStream());
													transmission.setOutputStream(item2.mDevice.getOutputStream());
												}

												@Override
												public boolean onWaitForCTS(Transmission tr) {
													return item2.mDevice.waitForCTS();
												}

												@Override
												public void onFinish(Transmission tr, Transmission.Status status) {
													item2.mDevice.ClosePort();
												}

												@Override
												public void onCommandProcessed(Transmission transmission, Command result) {
													// After each command the device may report a new
													// output stream; when it does, the transmission
													// switches to it before the next command.
													if (item2.mDevice.refreshOutputStream()) {
														transmission.setOutputStream(item2.mDevice.getOutputStream());
													}
												}
											});
											tr.commandToProcess(printTicketCmd2);
											tr.run();
										}

										@Override
										public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
											return true;
										}

										@Override
										public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {}
									});
								}
							}

							@Override
							public void onCommandProcessed(Transmission transmission, Command result) {
								// Same stream refresh for the header transmission, checked after
								// every processed command.
								if (item.mDevice.refreshOutputStream()) {
									transmission.setOutputStream(item.mDevice.getOutputStream());
								}
							}
						});
						tr.commandToProcess(printTicketCmd);
						tr.run();
					}

					@Override
					public boolean onGetManualSend(gsDeviceQManager.QueueItem item) {
						return true;
					}

					@Override
					public void onRunError(gsDeviceQManager.QueueItem item, Exception e) {}
				});
			}
		}
	}

    /**
     * A null printer counts as non-fiscal, so this never throws on a missing device.
     */
    public static boolean IsImpresoraFiscal(gsDevicePRT prt) {
        if ((prt != null) && (prt.IsFiscal()))
            return(true);
        else
            return(false);
    }

}
