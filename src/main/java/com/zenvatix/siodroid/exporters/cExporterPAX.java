/*
 * Connects the sale flow to a PAX card terminal through the PosLink library for sales, returns,
 * voids, post-authorizations, batch close and a status test. Each do* entry point stores the
 * ticket, currency and amount, shows the progress dialog and calls a send* method, which sets
 * dialog texts and hands off to a *_loop wrapper. The matching *_internal method runs the blocking
 * terminal call on a new worker thread kept in CURRENT_PROCESS. Results come back through
 * ResponseCallback, marshalled onto the main looper by SendResponseCallback, where ProcessResponse
 * turns them into transactionResult, receipt fields and an infoExtra JSON. Connection settings
 * live in the fields built by defineFields and are read again by GetCommSettings on every request.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pax.poslink.BatchRequest;
import com.pax.poslink.BatchResponse;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Terminal exporter whose state is shared between the worker threads that talk to the device and
 * the main-thread callbacks that read the outcome.
 */
public class cExporterPAX extends cExporterPaymentSkeleton {
	/**
	 * Label of the last request sent ("RETURN", "PREAUTH", "SALE", "VOID", "POSTAUTH" or "BATCH"),
	 * written on the worker thread and read later by ProcessResponse to fill infoExtra and
	 * onlyAuth.
	 */
	protected String OPERATION;
	protected boolean sendPayment_internal_reint;

	/**
	 * EMV data and operation label stored as JSON in infoExtra by ProcessResponse and parsed back
	 * by GetGratuity and sendVoid_internal, so field names are the stored JSON keys and renaming
	 * one breaks reading records saved earlier.
	 */
	public class paxInfoExtra {
		public String OPERATION;
		public String AID;
		public String TVR;
		public String TSI;
		public String IAD;
		public String ARC;
		public String ATC;
		public String ARQC;
		public String TC;
		public String CVM;
		public String APPLABEL;
	}

	/**
	 * Parses the stored infoExtra through JSONObject and then Gson into paxInfoExtra; the result
	 * is "0" whether the payment info is null, the JSON parses, or parsing throws (the exception
	 * is printed and swallowed).
	 */
	@Override
	public String GetGratuity(cTicket.PaymentStructCommon paymentInfoInitial) {
		if (paymentInfoInitial != null) {
			String info = paymentInfoInitial.infoExtra;
			Gson gson = new GsonBuilder().create();
			try {
				JSONObject __json = new JSONObject(info);
				String pp = __json.toString();
				paxInfoExtra _json = gson.fromJson(pp, paxInfoExtra.class);
				return "0";
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
		return "0";
	}

	/**
	 * Rounds instead of truncating because the product is binary floating point: 0.29 * 100 is
	 * 28.999999999999996, which Math.round turns into 29 where a cast would give 28.
	 */
	protected String getAmountString(double mAmount) {
		// The terminal takes the amount in cents, as it answers ApprovedAmount: 12.5 is sent as "1250".
		return Long.toString(Math.round(mAmount * 100));
	}

	/**
	 * Manual card entry and cancelling a running operation are switched off for this terminal, and
	 * the merchant and terminal IDs are copied from the "merchantId" and "terminalId" fields,
	 * which must already exist when this runs.
	 */
	public cExporterPAX(String tableID, String tableDescription) {
		super(tableID, tableDescription);
		mAllowManual = false;
		mAllowCancelTransaction = false;
		merchantID = getField("merchantId").value;
		terminalID = getField("terminalId").value;
	}


	@Override
	protected void beforeClosing() {
	}

	/**
	 * Detail text set by ProcessResponse: the library message, the terminal ResultTxt, an empty
	 * string, or "Undefined error" when no result came back.
	 */
	public String transactionResultExtendedText = "";

	/**
	 * Selects this exporter only for the configuration string "TEF00019", as compared by
	 * pBasics.isEquals.
	 */
	public static boolean isInstanciable(String pConfiguration) {
		if (pBasics.isEquals("TEF00019", pConfiguration))
			return true;
		else
			return false;
	}

	public static boolean isForSingleTerminal(String pConfiguration) {
		return true;
	}

	public static boolean isCloseInBatchAvailable(String pConfiguration) {
		return true;
	}

	public static boolean isConfigurable(String pConfiguration) {
		return true;
	}

	/**
	 * Returns true straight away; the outcome arrives later on the main thread, where the dialog
	 * is dismissed and a found or not-found message is shown depending on the reported status.
	 */
	@Override
	public boolean doTest(Context context, double mamount, int mcurrency) {
		showDialog();
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
		setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
		sendTestCommand(new ResponseCallback() {

			@Override
			public void onResult(int resultCode, boolean success, PaymentResponse response, ProcessTransResult oCode) {
				dismissDialog();
				if (success == true) {
					pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
							cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MensajeKind.Information);
				} else {
					pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
							cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MensajeKind.Error);
				}
			}
		});
		return true;
	}

	/**
	 * No separate refund path; a negative amount passed to doAutoPayment is sent to the terminal
	 * as a return by sendPayment_internal.
	 */
	@Override
	public boolean doRefund(Context context, double mAmount, int currency, String NewTransactionID,
							String OriginalTransactionID, sdTicketPago pTicketPago) {
		return false;
	}

	@Override
	public boolean doManualPayment(Context context, double mAmount, int mcurrencycode, sdTicketPago pTicketPago) {
		return false;
	}

	@Override
	protected Boolean isPaymentEnabled(Context context) {
		return true;
	}

	/**
	 * error_code carries the ordinal of the library result code for transactions, the raw reported
	 * status for the test, or -1 when no ProcessTransResult exists; success is decided by the
	 * sender and is not the final approval for payments.
	 */
	public interface ResponseCallback {
		void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse,
					  ProcessTransResult error_msg);
	}

	/**
	 * Maps the "printVoucher" field: "S" gives Standalone, "N" Never, "C" Embedded, and any other
	 * value, empty included, gives Never.
	 */
	@Override
	public pEnum.printVoucherEnum mustPrintVoucher() {
		if (pBasics.isEquals("S", getField("printVoucher").value))
			return pEnum.printVoucherEnum.Standalone;
		else if (pBasics.isEquals("N", getField("printVoucher").value))
			return pEnum.printVoucherEnum.Never;
		else if (pBasics.isEquals("C", getField("printVoucher").value))
			return pEnum.printVoucherEnum.Embedded;
		else
			return pEnum.printVoucherEnum.Never;
	}

	/**
	 * Returning Never here means sendPayment_internal takes its SALE branch for positive amounts
	 * unless a subclass overrides this.
	 */
	@Override
	public pEnum.preAuthEnum onlyPreAuth() {
		return pEnum.preAuthEnum.Never;
	}

	/**
	 * Signature on screen is requested only when the "signOnScreen" field equals "S".
	 */
	@Override
	public boolean mustSignOnScreen() {
		return pBasics.isEquals("S", getField("signOnScreen").value);
	}

	@Override
	public boolean mustEmailVoucher() {
		return false;
	}

	@Override
	protected void onDismissDialog() {
		// Close Terminal on Dismiss
		deviceDisconnect();
	}

	@Override
	protected void requestScreenSignature() {
	}


	protected void deviceDisconnect() {
	}

	/**
	 * These return fixed resource keys and image names, except getConfigurationCaption() without
	 * arguments, which returns the translated caption.
	 */
	@Override
	public String getOptionMenuText(String pConfiguration) {
		return "PAX_CONFIG";
	}

	@Override
	public String getOptionMenuImage(String pConfiguration) {
		return "a_menu_datacap";
	}

	@Override
	public String getConfigurationCaption(String pConfiguration) {
		return "ConfiguracionParametrosPAX";
	}

	@Override
	public String getConfigurationHelpCaption(String pConfiguration) {
		return "Ayuda___CONFIGURACIONPAX";
	}

	@Override
	public String getConfigurationCaption() {
		return cCore.getMasterLanguageString("ConfiguracionParametrosPAX");
	}

	@Override
	public String getConfigurationHelpContent(String pConfiguration) {
		return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
	}

	@Override
	protected String getFieldHeader() {
		return "PAX_";
	}

	/**
	 * Field order and the numeric layout arguments are passed unchanged to addField; each field's
	 * last string before the flag is its initial value, such as "COM1" for the port and "9600" for
	 * the baud rate.
	 */
	@Override
	protected void defineFields() {

		addField("commType", pEnum.EditorKindEnum.ComboBox, 3, 180, cCore.getMasterLanguageString("EXP_PAX_CommType"), "DM_PAXTIPOCOMM", false, "COMM_TYPE", variableClassEnum.Terminal, "", true);
		addField("commPort", pEnum.EditorKindEnum.Edit, 3, 150, cCore.getMasterLanguageString("EXP_PAX_SerialPort"), "DM_NOMBRE_60", false, "COMM_PORT", variableClassEnum.Terminal, "COM1", true);
		addField("commBauds", pEnum.EditorKindEnum.ComboBox, 3, 180, cCore.getMasterLanguageString("EXP_PAX_BaudRate"), "DM_PAXBAUDS", false, "COMM_BAUDS", variableClassEnum.Terminal, "9600", true);
		addField("commTimeout", pEnum.EditorKindEnum.Edit, 4, 150, cCore.getMasterLanguageString("EXP_PAX_Timeout"), "DM_NOMBRE_60", false, "COMM_TIMEOUT", variableClassEnum.Terminal, "", true);
		addField("commDestIp", pEnum.EditorKindEnum.Edit, 4, 150, cCore.getMasterLanguageString("EXP_PAX_DestIp"), "DM_NOMBRE_60", false, "COMM_DESTIP", variableClassEnum.Terminal, "", true);
		addField("commDestPort", pEnum.EditorKindEnum.Edit, 4, 150, cCore.getMasterLanguageString("EXP_PAX_DestPort"), "DM_NOMBRE_60", false, "COMM_DESTPORT", variableClassEnum.Terminal, "", true);
		addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 5, 220, cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", variableClassEnum.Terminal, "S", true);
		addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 6, 220, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", variableClassEnum.Terminal, "", true);
		addField("merchantId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.getMasterLanguageString("EXP_TRX_MerchantID"), "DM_NOMBRE_60", false, "MERCHANTID", variableClassEnum.Terminal, "", true);
		addField("terminalId", pEnum.EditorKindEnum.Edit, 6, 200, cCore.getMasterLanguageString("EXP_TRX_TerminalID"), "DM_NOMBRE_60", false, "TERMINALID", variableClassEnum.Terminal, "", true);
		addField("footer", pEnum.EditorKindEnum.Edit, 7, 350, cCore.getMasterLanguageString("EXP_TRX_FreeFooter"), "DM_MEMO", false, "DEFAULTFOOTER", variableClassEnum.Terminal, "", true);
		addField("testButton", pEnum.EditorKindEnum.Button, 9, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", variableClassEnum.Terminal, "", true);

		// Runs after every addField call so the stored values are loaded into fields that already
		// exist.
		loadParameters();

		// An empty currency is replaced and saved at once, so the next load already finds a value
		// and this block does not run again.
		if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
			getField("defaultCurrency").value = "840";  // default USA
			saveParameters();
		}
		boolean bbeta = psCommon.currentPragma.ISBETA;
	}

	/**
	 * Handles only the "commType" key and returns true for it so the caller knows the change was
	 * consumed; the value is cast to String, so a non-String throws ClassCastException and a null
	 * value throws NullPointerException in the switch.
	 */
	@Override
	public boolean doFieldValueChanged(String key, Object value) {
		if (pBasics.isEquals("commType", key)) {
			switch ((String) value) {
				// Serial connection: port and baud rate become editable and required, while
				// timeout, IP and network port are disabled and optional.
				case "UART":
					getField("commPort").isEnabled = true;
					getField("commBauds").isEnabled = true;
					getField("commTimeout").isEnabled = false;
					getField("commDestIp").isEnabled = false;
					getField("commDestPort").isEnabled = false;
					getField("commPort").mandatory = true;
					getField("commBauds").mandatory = true;
					getField("commTimeout").mandatory = false;
					getField("commDestIp").mandatory = false;
					getField("commDestPort").mandatory = false;
					break;
				default:
					// Any other connection type
					getField("commPort").isEnabled = false;
					getField("commBauds").isEnabled = false;
					getField("commTimeout").isEnabled = true;
					getField("commDestIp").isEnabled = true;
					getField("commDestPort").isEnabled = true;
					getField("commPort").mandatory = false;
					getField("commBauds").mandatory = false;
					getField("commTimeout").mandatory = true;
					getField("commDestIp").mandatory = true;
					getField("commDestPort").mandatory = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Convenience form that creates its own PosLink, so the setup it performs is lost once the
	 * call returns.
	 */
	protected void Commset_Init() {
		PosLink posLink = new PosLink();
		Commset_Init(posLink);
	}

	/**
	 * Applies the connection settings and sends an "INIT" manage request synchronously, so it
	 * blocks the calling thread; every *_internal method calls it on its worker thread before its
	 * own request, giving two terminal round trips per operation.
	 */
	protected void Commset_Init(PosLink posLink) {

		posLink.SetCommSetting(GetCommSettings());

		ManageRequest manageRequest = new ManageRequest();
		manageRequest.TransType = manageRequest.ParseTransType("INIT");
		posLink.ManageRequest = manageRequest;
		ProcessTransResult ret = posLink.ProcessTrans();
		// The INIT result is only printed; a failed INIT does not stop the request that follows.
		System.out.println(ret.Code + ":" + ret.Msg);
		ManageResponse manageResponse = posLink.ManageResponse;
	}

	/**
	 * All six connection values are copied whatever commType is, so settings disabled for the
	 * chosen type are still passed in, as empty strings or their defaults.
	 */
	protected CommSetting GetCommSettings() {
		CommSetting __commSettings = new CommSetting();
		__commSettings.setType(getField("commType").value);
		__commSettings.setTimeOut(getField("commTimeout").value);
		__commSettings.setSerialPort(getField("commPort").value);
		__commSettings.setDestIP(getField("commDestIp").value);
		__commSettings.setDestPort(getField("commDestPort").value);
		__commSettings.setBaudRate(getField("commBauds").value);
		return __commSettings;
	}

	/**
	 * With a null callback nothing happens; with main set, a call already on the main looper runs
	 * synchronously and any other is posted to a main-thread Handler and runs later; with main
	 * clear it runs on the current thread.
	 */
	protected void SendResponseCallback(final ResponseCallback callback, boolean main, final int error_code, final boolean success, final PaymentResponse __PaymentResponse, final ProcessTransResult oCode) {
		if (callback != null) {
			if (main) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					callback.onResult(error_code, success, __PaymentResponse, oCode);
				} else {
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(error_code, success, __PaymentResponse, oCode);
						}
					});
				}
			} else {
				callback.onResult(error_code, success, __PaymentResponse, oCode);
			}
		}
	}

	/**
	 * Most recently started worker thread; each *_internal method replaces it with its new thread
	 * without waiting for the previous one.
	 */
	protected Thread CURRENT_PROCESS = null;

	/**
	 * Wraps the caller's callback so its onResult runs on the main thread, where doTest touches
	 * the dialog and shows messages.
	 */
	private void sendTestCommand(ResponseCallback callback) {
		sendTestCommand_internal(false, new ResponseCallback() {
			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				SendResponseCallback(callback, true, error_code, success, __PaymentResponse, oCode);
			}
		});
	}

	/**
	 * Sends a test command to the PAX device in order to get the terminal status<p>
	 * This thread performs no UI operations
	 *
	 * @param callback Callback to receive response status and result description
	 */
	protected void sendTestCommand_internal(final boolean inTable, final ResponseCallback callback) {
		// The status query runs on its own thread because Commset_Init and GetReportedStatus block
		// while the terminal answers.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PosLink posLink = new PosLink();
				Commset_Init(posLink);
				int status = posLink.GetReportedStatus();
				String comment;

				// Statuses 0 to 4 count as a reachable terminal, each with its own message key;
				// for example status 3 picks PAX_READY_ONLY and reports success true with
				// error_code 3.
				if (status == 0) {
					comment = cCore.getMasterLanguageString("PAX_READY_CARD");
					SendResponseCallback(callback, true, status, true, null, null);
					return;
				} else if (status == 1) {
					comment = cCore.getMasterLanguageString("PAX_READY_PIN");

					SendResponseCallback(callback, true, status, true, null, null);
					return;
				} else if (status == 2) {
					comment = cCore.getMasterLanguageString("PAX_READY_SIGNATURE");
					SendResponseCallback(callback, true, status, true, null, null);
					return;
				} else if (status == 3) {
					comment = cCore.getMasterLanguageString("PAX_READY_ONLY");
					SendResponseCallback(callback, true, status, true, null, null);
					return;
				} else if (status == 4) {
					comment = cCore.getMasterLanguageString("PAX_READY_INPUT");
					SendResponseCallback(callback, true, status, true, null, null);
					return;
				} else if (status == -1) {
					comment = cCore.getMasterLanguageString("PAX_READY_NOSTATUS");
					SendResponseCallback(callback, true, status, false, null, null);
					return;
				}
				// Any other status, for example 7, builds the text "PAX_RETURN_CODE 7" from the
				// translated prefix and reports failure with error_code 7.
				comment = cCore.getMasterLanguageString("PAX_RETURN_CODE") + " " + status;
				SendResponseCallback(callback, true, status, false, null, null);
			}
		}).start();
	}


	/**
	 * Dialog texts are set here on the caller's thread because the worker started by
	 * sendPayment_internal performs no UI work.
	 */
	protected void sendPayment(double amount, Double tip, String reference, boolean inTable, ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		sendPayment_loop(amount, tip, reference, inTable, callback);
	}

	/**
	 * Makes a few calls once; a missing ProcessTransResult is turned into error -1 before the
	 * result is passed on toward the main thread.
	 */
	protected void sendPayment_loop(double amount, Double tip, String reference, boolean inTable, ResponseCallback callback) {
		sendPayment_internal(amount, tip, reference, inTable, new ResponseCallback() {

			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				Log.v("sendPayment_loop", "onResult received");


				int nError = error_code;

				if (oCode == null) nError = -1;

				SendResponseCallback(callback, true, nError, success, __PaymentResponse, oCode);
			}
		});
	}

	/**
	 * Sends a payment or return command to the PAX device<p>
	 * This thread performs no UI operations
	 *
	 * @param callback Callback to receive response status and result description
	 */
	protected void sendPayment_internal(final double Amount, final Double tip, final String ref, final boolean inTable, final ResponseCallback callback) {

		// The thread is stored in CURRENT_PROCESS and started at the end, so this method returns
		// before the terminal answers.
		CURRENT_PROCESS = new Thread(new Runnable() {
			@Override
			public void run() {
				PosLink posLink = new PosLink();
				Commset_Init(posLink);


				//Esto puede ser devolucion o un cobro
				PaymentRequest req = new PaymentRequest();
				// Every request from this method uses TenderType 1; only TransType and the amount
				// depend on the sign of Amount.
				req.TenderType = 1;

				//En devoluciones regresa un valor negativo
				if (Amount < 0) {
					req.TransType = 3;
					req.Amount = getAmountString(-Amount);

					OPERATION = "RETURN";
				} else {
					// All three positive-amount paths send TransType 2; they differ only in
					// OPERATION, which ProcessResponse later uses to set onlyAuth and stores in
					// infoExtra.
					if (ticketpago != null) {
						//Si queremos Preauth
						if (onlyPreAuth() == pEnum.preAuthEnum.Always || (onlyPreAuth() == pEnum.preAuthEnum.OnlyTables && inTable == true)) {
							req.TransType = 2;
							OPERATION = "PREAUTH";
						}
						//Si solo queremos cobrar
						else {
							req.TransType = 2;
							OPERATION = "SALE";
						}
					}
					//En caso de que no tengamos ticket simplemente es una venta
					else {
						req.TransType = 2;
						OPERATION = "SALE";
					}

					req.Amount = getAmountString(Amount);
				}

				String newref = null;

				// Hyphens are stripped and only the last eight characters are sent:
				// "AB-12345-6789" becomes "AB123456789", then "23456789"; a null reference or one
				// of eight characters or fewer is sent as is.
				newref = ref;
				if (newref != null) {
					newref = newref.replace("-", "");
				}

				if ((newref == null) || (newref.length() <= 8)) req.ECRRefNum = newref;
				else req.ECRRefNum = newref.substring(newref.length() - 8);
				// Set the PaymentRequest property
				posLink.PaymentRequest = req;

				// Process the transaction
				ProcessTransResult ret = posLink.ProcessTrans();
				PaymentResponse response = posLink.PaymentResponse;

				// The callback receives the ordinal of the library result code, or -1 when
				// ProcessTrans returned null.
				int error_code = (ret != null) ? ret.Code.ordinal() : -1;

				// success is passed as true in every case; approval is decided afterwards by
				// ProcessResponse from the result code and ResultCode.
				SendResponseCallback(callback, true, error_code, true, response, ret);

			}
		});

		CURRENT_PROCESS.start();

	}


	/**
	 * Dialog texts are set before the worker thread starts, because sendVoid_internal performs no
	 * UI work.
	 */
	private void sendVoid(double amount, String reference, cTicket.PaymentStructCommon paymentInfoPre, ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		sendVoid_loop(amount, reference, paymentInfoPre, callback);
	}

	private void sendVoid_loop(double amount, String reference, cTicket.PaymentStructCommon paymentInfoPre, ResponseCallback callback) {

		sendVoid_internal(amount, reference, paymentInfoPre, new ResponseCallback() {

			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				Log.v("sendVoid_loop", "onResult received");
				int nError = error_code;

				if (oCode == null) nError = -1;

				SendResponseCallback(callback, true, nError, success, __PaymentResponse, oCode);
			}
		});
	}

	/**
	 * Sends a void command to the PAX device<p>
	 * This thread performs no UI operations
	 *
	 * @param callback Callback to receive response status and result description
	 */
	private void sendVoid_internal(final double amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

		// InfoPayment must not be null: its infoExtra and authCode are read on the worker thread
		// outside any catch, so a null would end the thread before the callback runs.
		CURRENT_PROCESS = new Thread(new Runnable() {
			@Override
			public void run() {
				PosLink posLink = new PosLink();
				Commset_Init(posLink);
				PaymentRequest req = new PaymentRequest();
				req.TenderType = 1;

				String INFOEXTRAPREV = InfoPayment.infoExtra;
				Gson gson = new GsonBuilder().create();
				// Malformed or missing infoExtra JSON is printed and ignored; the void request is
				// still built and sent.
				try {
					JSONObject __json = new JSONObject(INFOEXTRAPREV);
					String pp = __json.toString();
					paxInfoExtra _json = gson.fromJson(pp, paxInfoExtra.class);

					String ope = _json.OPERATION;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				req.TransType = 15;
				String newref = null;

				newref = ref;
				if (newref != null) {
					newref = newref.replace("-", "");
				}

				// The original reference is sent unchanged with its hyphens, the register
				// reference is fixed at "1", and the stored authorization code identifies the sale
				// to void.
				req.OrigRefNum = ref;
				req.ECRRefNum = "1";
				req.AuthCode = InfoPayment.authCode;

				// Set the PaymentRequest property
				posLink.PaymentRequest = req;

				// Process the transaction
				ProcessTransResult ret = posLink.ProcessTrans();
				PaymentResponse response = posLink.PaymentResponse;

				// Set after ProcessTrans returns but before the callback, so ProcessResponse,
				// which runs afterwards on the main thread, sees "VOID".
				OPERATION = "VOID";

				int error_code = (ret != null) ? ret.Code.ordinal() : -1;
				SendResponseCallback(callback, true, error_code, true, response, ret);
			}
		});


		CURRENT_PROCESS.start();
	}


	/**
	 * A currency of -1 means use the configured default; the call returns true before the terminal
	 * answers, and the result is reported from the callback on the main thread.
	 */
	@Override
	public boolean doVoid(Context context, double mAmount, int currency, String reference, cTicket.PaymentStructCommon __PaymentStructCommon, sdTicketPago pTicketPago) {
		this.ticketpago = pTicketPago;

		mCurrency = currency;
		if (currency == -1) mCurrency = this.getDefaultCurrency();
		this.mAmount = mAmount;

		showDialog();
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
		setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

		sendVoid(mAmount, reference, __PaymentStructCommon, new ResponseCallback() {

			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				dismissDialog();
				// The four-argument ProcessResponse treats the void as not in a table.
				ProcessResponse(error_code, success, __PaymentResponse, oCode);
				PrefetchExporterPaymentCallBackResult(transactionResult, "", error_code, true);
			}
		});
		return true;
	}

	@Override
	public boolean doCancelCurrentOperation(Context context) {
		return false;
	}

	@Override
	public boolean doCheck(Context context, double mAmount, int currency) {
		return false;
	}

	/**
	 * The tip argument receives the previous amount when called from doPostAuth, boxed from double
	 * to Double.
	 */
	private void sendAdjust(double amount, Double tip, String reference, cTicket.PaymentStructCommon paymentInfoPre, ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		sendAdjust_loop(amount, tip, reference, paymentInfoPre, callback);
	}

	private void sendAdjust_loop(double amount, Double tip, String reference, cTicket.PaymentStructCommon paymentInfoPre, ResponseCallback callback) {

		sendAdjust_internal(amount, tip, reference, paymentInfoPre, new ResponseCallback() {

			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				Log.v("sendAdjust_loop", "onResult received");
				int nError = error_code;

				if (oCode == null) nError = -1;

				SendResponseCallback(callback, true, nError, success, __PaymentResponse, oCode);
			}
		});
	}

	/**
	 * Sends a post-authorization command to the PAX device<p>
	 * This thread performs no UI operations
	 *
	 * @param callback Callback to receive response status and result description
	 */
	protected void sendAdjust_internal(final double Amount, final Double tip, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

		// Post-authorization against an earlier authorization: TransType 10 with the new amount in
		// cents, the original reference unchanged and the stored authCode, so InfoPayment must not
		// be null.
		CURRENT_PROCESS = new Thread(new Runnable() {
			@Override
			public void run() {
				PosLink posLink = new PosLink();

				//Configuración inicial del dispositivo
				Commset_Init(posLink);

				//Declaración de la solicitud
				PaymentRequest req = new PaymentRequest();

				//Tipo de tarjeta
				req.TenderType = 1;

				//Tipo de operación
				req.TransType = 10;
				req.Amount = getAmountString(Amount);

				String newref = null;

				newref = ref;
				if (newref != null) {
					newref = newref.replace("-", "");
				}
				//Llave que se otorgó al momento de autorizar
				req.OrigRefNum = ref;

				//Autorización anterior
				req.AuthCode = InfoPayment.authCode;

				// OPERATION is set to "POSTAUTH" before the request, so ProcessResponse later
				// clears onlyAuth.
				req.ECRRefNum = "1";
				OPERATION = "POSTAUTH";

				// Petición del proceso de la información
				posLink.PaymentRequest = req;

				//Lanzar petición del procesamiento de información
				ProcessTransResult ret = posLink.ProcessTrans();

				PaymentResponse response = posLink.PaymentResponse;

				int error_code = (ret != null) ? ret.Code.ordinal() : -1;
				SendResponseCallback(callback, true, error_code, true, response, ret);
			}
		});


		CURRENT_PROCESS.start();

	}

	@Override
	protected void doInternalManualPayment(String lastdigits, String exp, String cvv, String zip) {
	}

	/**
	 * A negative mAmount is sent as a return by sendPayment_internal; inTable is passed on for the
	 * pre-authorization choice and for ProcessResponse.
	 */
	@Override
	public boolean doAutoPayment(Context context, double mAmount, Double tipAmount, int currency, boolean inTable, String reference, sdTicketPago pTicketPago) {

		this.ticketpago = pTicketPago;

		mCurrency = currency;
		if (currency == -1) mCurrency = this.getDefaultCurrency();
		this.mAmount = mAmount;

		showDialog();
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
		setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);

		sendPayment(mAmount, tipAmount, reference, inTable, new ResponseCallback() {

			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				dismissDialog();
				ProcessResponse(error_code, success, __PaymentResponse, oCode, inTable);
				// Which overload of PrefetchExporterPaymentCallBackResult is used depends on
				// whether the library returned a result at all.
				if (oCode != null) {
					PrefetchExporterPaymentCallBackResult(transactionResult, "", error_code);
				} else {
					PrefetchExporterPaymentCallBackResult(transactionResult, "", error_code, true);
				}
			}
		});
		return true;
	}


	/**
	 * prevAmount is passed through to sendAdjust as its tip; with showdialog false the dialog is
	 * neither shown here nor dismissed in the callback.
	 */
	@Override
	public boolean doPostAuth(Context context, double mAmount, double prevAmount, int currency, String reference,
							  cTicket.PaymentStructCommon oReferenceInfo, sdTicketPago pTicketPago, boolean showdialog) {
		this.ticketpago = pTicketPago;
		mCurrency = currency;
		if (currency == -1) mCurrency = this.getDefaultCurrency();
		this.mAmount = mAmount;

		if (showdialog) {
			showDialog();
			setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
			setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
		}

		sendAdjust(mAmount, prevAmount, reference, oReferenceInfo, new ResponseCallback() {
			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				if (showdialog) {
					dismissDialog();
				}
				ProcessResponse(error_code, success, __PaymentResponse, oCode);
				PrefetchExporterPaymentCallBackResult(transactionResult, "", error_code, true);
			}
		});
		return true;
	}

	/**
	 * Dialog texts are set before the worker thread starts, because sendBatchAdjust_internal
	 * performs no UI work.
	 */
	private void sendBatchAdjust(ResponseCallback callback) {
		setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);
		sendBatchAdjust_loop(callback);
	}

	private void sendBatchAdjust_loop(ResponseCallback callback) {
		sendBatchAdjust_internal(new ResponseCallback() {

			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				Log.v("sendAdjust_loop", "onResult received");
				int nError = error_code;

				if (oCode == null) nError = -1;

				SendResponseCallback(callback, true, nError, success, __PaymentResponse, oCode);
			}
		});
	}

	/**
	 * Sends a batch command to the PAX device<p>
	 * This thread performs no UI operations
	 *
	 * @param callback Callback to receive response status and result description
	 */
	protected void sendBatchAdjust_internal(final ResponseCallback callback) {

		// Batch close sends a BatchRequest with TransType 1 instead of a PaymentRequest; success
		// is true only when a BatchResponse exists and its ResultCode is "000000".
		CURRENT_PROCESS = new Thread(new Runnable() {
			@Override
			public void run() {
				PosLink posLink = new PosLink();

				//Configuración inicial del dispositivo
				Commset_Init(posLink);

				//Declaración de la solicitud
				BatchRequest bathRequest = new BatchRequest();
				bathRequest.TransType = 1;

				OPERATION = "BATCH";

				// Petición del proceso de la información
				posLink.BatchRequest = bathRequest;

				//Lanzar petición del procesamiento de información
				ProcessTransResult ret = posLink.ProcessTrans();

				BatchResponse response = posLink.BatchResponse;
				int error_code = (ret != null) ? ret.Code.ordinal() : -1;
				// No PaymentResponse is passed, so ProcessResponse sees a null response and fills
				// no receipt fields.
				SendResponseCallback(callback, true, error_code, response != null && "000000".equals(response.ResultCode), null, ret);
			}
		});


		CURRENT_PROCESS.start();

	}

	/**
	 * Returns true before the batch finishes; with an OK library result but a ResultCode other
	 * than "000000", ProcessResponse reports Success and the callback then changes it to
	 * PaymentError.
	 */
	@Override
	public boolean doBatchPostAuth(Context context, boolean showdialog) {

		if (showdialog) {
			showDialog();
			setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
			setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
		}

		sendBatchAdjust(new ResponseCallback() {
			@Override
			public void onResult(int error_code, boolean success, PaymentResponse __PaymentResponse, ProcessTransResult oCode) {
				if (showdialog) {
					dismissDialog();
				}
				// The batch outcome sets transactionResult, and a batch the terminal did not
				// approve is reported as an error.
				ProcessResponse(error_code, success, null, oCode);
				if (!success && transactionResult == PaymentResult.Success) {
					transactionResult = PaymentResult.PaymentError;
					transactionResultText = "PR_ERROR";
				}
				PrefetchExporterPaymentCallBackResult(transactionResult, "", error_code, true);
			}
		});
		return true;
	}

	/**
	 * Treats the transaction as not in a table.
	 */
	protected void ProcessResponse(int error_code, boolean success, PaymentResponse response, ProcessTransResult oCode) {
		ProcessResponse(error_code, success, response, oCode, false);
	}

	/**
	 * Checks run in order: no library result gives PaymentError with "Undefined error"; a code
	 * other than OK gives PaymentError with the library message; a response with ResultCode
	 * "000000" is approved, "000100" denied and any other code an error; an OK result with no
	 * response is taken as approved, as for a batch.
	 */
	protected void ProcessResponse(int error_code, boolean success, PaymentResponse response, ProcessTransResult oCode, boolean inTable) {
		if (oCode == null) {
			transactionResult = PaymentResult.PaymentError;
			transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
			transactionResultExtendedText = "Undefined error";
		} else if (oCode.Code != ProcessTransResult.ProcessTransResultCode.OK) {
			transactionResult = PaymentResult.PaymentError;
			transactionResultText = "PR_ERROR";
			transactionResultExtendedText = oCode.Msg;
		} else if (response != null) {
			if ("000000".equals(response.ResultCode)) {
				transactionResult = PaymentResult.Success;
				if (OPERATION != "VOID") {
					transactionResultText = "PR_APPROVED";
				} else {
					transactionResultText = "PR_APPROVED";
				}
				transactionResultExtendedText = response.ResultTxt;
			} else if ("000100".equals(response.ResultCode)) {
				transactionResult = PaymentResult.Denied;
				transactionResultText = "PR_DENIED";
				transactionResultExtendedText = response.ResultTxt;
			} else {
				transactionResult = PaymentResult.PaymentError;
				transactionResultText = "PR_ERROR";
				transactionResultExtendedText = response.ResultTxt;
			}
		} else {
			transactionResult = PaymentResult.Success;
			transactionResultText = "PR_APPROVED";
			transactionResultExtendedText = "";
		}

		// Receipt and card fields are filled only when the terminal returned a PaymentResponse,
		// including denied and failed ones.
		if (response != null) {
			merchantID = getField("merchantId").value;
			terminalID = getField("terminalId").value;
			transactionStringDate = pBasics.getStrDateFromDate(new Date());
			transactionStringTime = pBasics.getStringFromTime(new Date());
			// Only the account number returned in BogusAccountNum is shown after the fixed mask.
			carholderNumber = "**** **** **** " + response.BogusAccountNum;
			String transactionAmountCella = response.ApprovedAmount;
			// Amount comes in cents: pad and insert the decimal point
			while (transactionAmountCella.length() < 3) transactionAmountCella = "0" + transactionAmountCella;
			if (transactionAmountCella.length() >= 3)
				transactionAmountCella = transactionAmountCella.substring(0, transactionAmountCella.length() - 2) +
						"." + transactionAmountCella.substring(transactionAmountCella.length() - 2);
			transactionAmount = transactionAmountCella;
			// Values taken from ExtData by tag name come back as empty strings when the tag is
			// missing or unreadable.
			carholderExpires = findKeyInResponse("ExpDate", response.ExtData);
			authCode = response.AuthCode;
			carholderName = findKeyInResponse("PLNameOnCard", response.ExtData);
			referenceNumber = response.RefNum;
			traceNumber = response.RefNum;
			cardBrand = response.CardType;
			purchaseSequence = "";
			transactionType = "****";
			paxInfoExtra _json = new paxInfoExtra();
			_json.APPLABEL = findKeyInResponse("APPLAB", response.ExtData); //APPLAB
			_json.AID = findKeyInResponse("AID", response.ExtData); //AID
			_json.ARC = findKeyInResponse("ARC", response.ExtData); //ARC
			_json.ARQC = findKeyInResponse("ARQC", response.ExtData); //ARQC
			_json.CVM = findKeyInResponse("CVM", response.ExtData); //CVM
			_json.IAD = findKeyInResponse("IAD", response.ExtData); //IAD
			_json.TSI = findKeyInResponse("TSI", response.ExtData); //TSI
			_json.TVR = findKeyInResponse("TVR", response.ExtData); //TVR
			_json.ATC = findKeyInResponse("ATC", response.ExtData); //ATC
			_json.TC = findKeyInResponse("TC", response.ExtData); //TC
			_json.OPERATION = OPERATION;
			// Codes "0" to "5" map to an entry method name; any other value, empty included,
			// leaves entryMethod as it was before.
			String entryMethodCella = findKeyInResponse("PLEntryMode", response.ExtData); //PLEntryMode
			if ("0".equals(entryMethodCella)) {
				entryMethod = "Manual";
			} else if ("1".equals(entryMethodCella)) {
				entryMethod = "Swipe";
			} else if ("2".equals(entryMethodCella)) {
				entryMethod = "EMV CONTACTLESS";
			} else if ("3".equals(entryMethodCella)) {
				entryMethod = "Scanner";
			} else if ("4".equals(entryMethodCella)) {
				entryMethod = "EMV CONTACT";
			} else if ("5".equals(entryMethodCella)) {
				entryMethod = "Chip Fall Back Swipe";
			}
			Gson gson = new GsonBuilder().create();
			// This JSON is the infoExtra that GetGratuity and sendVoid_internal later parse back
			// into paxInfoExtra.
			infoExtra = gson.toJson(_json, paxInfoExtra.class);
			transactionSymbol = "$";
		}
		// onlyAuth ends up true only when OPERATION contains "PREAUTH"; "SALE", "POSTAUTH",
		// "RETURN", "VOID", "BATCH" and a null OPERATION all leave it false.
		if (OPERATION != null) {
			onlyAuth = false;

			if (OPERATION.toUpperCase().contains("PREAUTH")) {
				onlyAuth = true;
			}
			if (OPERATION.toUpperCase().contains("SALE")) {
				onlyAuth = false;
			}
			if (OPERATION.toUpperCase().contains("POSTAUTH")) {
				onlyAuth = false;
			}
			if (OPERATION.toUpperCase().contains("RETURN")) {
				onlyAuth = false;
			}
		} else {
			onlyAuth = false;
		}
	}

	/**
	 * ExtData is a run of sibling XML elements, so it is wrapped in one root to form a document;
	 * only direct children are searched and the first match's first text node is returned, for
	 * example key "CVM" in "<APPLAB>DEBIT</APPLAB><CVM>5</CVM>" gives "5".
	 */
	protected String findKeyInResponse(String keyName, String response) {

		// A null response becomes the text "null" inside the root, which has no elements, so the
		// lookup returns an empty string.
		String xml = "<root>" + response + "</root>";
		ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
		DocumentBuilderFactory dbf;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			/*get the root element*/
			Element docEle = dom.getDocumentElement();
			NodeList nodes = docEle.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals(keyName)) {
					// An element with no content has no first child, so this throws; the exception
					// is caught and the method returns an empty string, as it does for any parse
					// error.
					return node.getFirstChild().getNodeValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Requires psCommon.context to be set, because the value lives in the "PAX" preferences file
	 * under "pax_sequenceno".
	 */
	protected String getSequenceNo() {
		// "0010010010" is returned until a number has been saved.
		SharedPreferences preferenceus = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
		return preferenceus.getString("pax_sequenceno", "0010010010");
	}

	protected void setSequenceNo(String seq_no) {
		//Save the sequence number
		SharedPreferences preferences = psCommon.context.getSharedPreferences("PAX", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pax_sequenceno", seq_no);
		// commit writes to storage before returning, so a getSequenceNo call made right after
		// reads the new value.
		editor.commit();
	}


}
