/*
 * Connects an Android app to a card reader through the RBA_API library and turns the reader's
 * replies into SwiperCallbacks events. The constructor initializes the SDK, registers this object
 * for log lines and device messages, then connects over Bluetooth on a worker thread and checks
 * one configuration entry before reporting onDeviceConnected. startSwiper sends a card read (23)
 * request, and the outcome arrives later in PinPadMessageCallBack. Swipes become CardSwipeData at
 * once; inserted chips run the EMV messages 33.00, 33.02 and 33.03, then
 * onRequestOnlineProcessing, then sendOnlineProcessingResult sending 33.04, and finally 33.05
 * yielding the result. Amount, capture mode and type, dip count, EMV blob, expiry and gateway
 * approval are fields shared across these separate calls, so setAmount must come before a chip
 * read succeeds.
 */
package com.lanritec.sdk.swiper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanritec.sdk.swiper.enums.CaptureMode;
import com.lanritec.sdk.swiper.enums.CaptureType;
import com.lanritec.sdk.swiper.enums.CurrencyCode;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.swiper.enums.TransactionType;
import com.lanritec.sdk.utils.iM3Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Set;

import rba_sdk.BatteryEventHandlerInterface;
import rba_sdk.Comm_Settings;
import rba_sdk.Comm_Timeout;
import rba_sdk.ConnectedHandlerInterface;
import rba_sdk.DisconnectedHandlerInterface;
import rba_sdk.ERROR_ID;
import rba_sdk.EventHandlerInterface;
import rba_sdk.LogTraceInterface;
import rba_sdk.MESSAGE_ID;
import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/**
 * Registered with RBA_API as the log and message callback in registerHandlers; of the handler
 * methods, only PinPadMessageCallBack and Log have bodies, the connect, disconnect and battery
 * ones being empty.
 */
public class SwiperController implements ISwiperController, EventHandlerInterface, BatteryEventHandlerInterface, DisconnectedHandlerInterface, ConnectedHandlerInterface, LogTraceInterface {
	private static final String TAG = SwiperController.class.getSimpleName();

	public static final String VENDOR_ID_PROD = "A180CBECE1";
	public static final String VENDOR_ID_DEBUG = "A180CBECE1";
	public static final String DEVICE_MODEL = "iCMP";

	/**
	 * Holds the most recently started worker; tryConnect, startSwiper and stopSwiper each
	 * overwrite it, and no earlier thread is joined or interrupted.
	 */
	private Thread mThread;
	/**
	 * When true, a swiped chip card is accepted without the USE_ICC prompt; cleared after the next
	 * accepted swipe.
	 */
	private boolean mForcedFallback = false;

	/**
	 * Sent to the reader as minor units by the amount (13) and payment type (04) messages; nothing
	 * checks it for null before formatting.
	 */
	private BigDecimal mTransactionAmount;
	private CurrencyCode mCurrencyCode;

	/**
	 * Saved by startSwiper so the M23 callback, its declined retry and the 33.05 result logic
	 * reuse the same mode and type.
	 */
	private CaptureMode mCaptureMode;
	private CaptureType mCaptureType;
	/**
	 * Reset on each startSwiper and set from the 33.05 decision tag.
	 */
	private boolean mStatusApproved;

	private SwiperCallbacks mCallbacks;
	/**
	 * Card-data tags collected in 33.02, later extended with the 33.03 tags and handed to the
	 * caller as the TLV.
	 */
	private String mEmvBlob;
	/**
	 * Set by sendOnlineProcessingResult; at 33.05 a card that does not approve yields
	 * REVERSAL_REQUIRED if this is true, DECLINED otherwise, and every final result clears it.
	 */
	private boolean mGatewayApproved;
	/**
	 * Both expiry parts come from tag 5F24 in the 33.02 reply and are copied into the
	 * CardSwipeData built at 33.03.
	 */
	private String mExpiryYear;
	private String mExpiryMonth;

	/**
	 * Number of failed chip reads; at 3 or more a swiped chip card is accepted and marked as
	 * fallback. Reset to 0 by stopSwiper, releaseSwiper and each accepted swipe, and forced to 3
	 * by the CNSUP error in 33.05.
	 */
	private int mDipCount;

	/**
	 * Callbacks may fire before the constructor's caller has finished with the object:
	 * onNoDeviceFound on a failed Initialize, and later connect results from the worker thread.
	 */
	public SwiperController(Context context, SwiperCallbacks callback) {
		mCallbacks = callback;
		mDipCount = 0;
		if (RBA_API.Initialize() != ERROR_ID.RESULT_SUCCESS) {
			Log.i(TAG, "Failed to Initialize RBA SDK!");
			mCallbacks.onNoDeviceFound();
		} else {
			registerHandlers();
			logConnectedDevices();
		}
		// tryConnect runs in both branches, so the constructor returns before any connection
		// exists; success is reported later through onDeviceConnected or onError.
		tryConnect();
	}

	/**
	 * Every callback raised from here runs on the new worker thread, not on the caller's thread.
	 */
	private void tryConnect() {
		mThread = new Thread(new Runnable() {
			public void run() {
				Comm_Settings comm_settings = new Comm_Settings();
				iM3Logger.d(TAG, "Connecting Over Bluetooth");
				comm_settings.Interface_id = 3; // Bluetooth

				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// A null adapter, meaning no Bluetooth on the device, gives no bonded devices, so
				// no name is picked.
				Set<BluetoothDevice> pairedDevices = adapter == null ? null : adapter
						.getBondedDevices();
				String deviceAddress = "";
				if (pairedDevices != null && pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// The first bonded device whose name has this prefix wins; the variable
						// receives the device name, not its hardware address, and that name is
						// what BT_Name gets.
						if (device.getName() != null && device.getName().startsWith("iCM122")) {
							deviceAddress = device.getName();
							break;
						}
					}
				}
				comm_settings.BT_Name = deviceAddress;

				iM3Logger.d(TAG, "Connecting...");

				iM3Logger.d(TAG, "Set Comm Time Outs");
				// Connect, receive and send timeouts all get the value 5000; a failure to apply
				// them is only logged and the connect attempt goes ahead.
				Comm_Timeout COMM_TIMEOUTS = new Comm_Timeout();
				COMM_TIMEOUTS.connectTimeOut = Integer.parseInt("5000");
				COMM_TIMEOUTS.receiveTimeOut = Integer.parseInt("5000");
				COMM_TIMEOUTS.sendTimeOut = Integer.parseInt("5000");

				if (RBA_API.SetCommTimeouts(COMM_TIMEOUTS) != ERROR_ID.RESULT_SUCCESS)
					iM3Logger.w(TAG, "SetCommTimeOuts :: Error");
				else
					iM3Logger.d(TAG, "SetCommTimeOuts :: No Error");

                // Connect blocks this worker thread; failure reports onNoDeviceFound, success
                // hands over to enableExtraGroupConfig, which decides between onDeviceConnected
                // and onError.
                ERROR_ID error = RBA_API.Connect(comm_settings);
                
                if (error != ERROR_ID.RESULT_SUCCESS)
                    mCallbacks.onNoDeviceFound();
                else {
                    enableExtraGroupConfig();
                }
			}
		});

		mThread.start();
	}

	/**
	 * Logs the name of each bonded device; bonded is not the same as connected, whatever the log
	 * text says, and a missing adapter logs nothing.
	 */
	private void logConnectedDevices() {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter == null)
			return;
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		String deviceName;
		for(BluetoothDevice device : pairedDevices) {
			deviceName = device.getName();
			iM3Logger.d(TAG, "Connected Device :: " + deviceName);
		}
	}

	/**
	 * Called only after a successful Initialize; trace-level library logging is routed to Log, and
	 * device messages to PinPadMessageCallBack.
	 */
	private void registerHandlers() {
		RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
		RBA_API.SetLogCallBack(SwiperController.this);
		RBA_API.SetMessageCallBack(SwiperController.this);
	}

	/**
	 * Reads configuration group 13, index 14 with message 61, where a response status of "2"
	 * counts as a successful read. If the value read is "0" it writes "1" with message 60.
	 * onDeviceConnected fires when the value read is not "0" or the write succeeds; a failed read,
	 * another status or a failed write each report COMMUNICATION_ERROR instead.
	 */
	private void enableExtraGroupConfig() {
		iM3Logger.d(TAG, "enableExtraGroupConfig");
		RBA_API.SetParam(PARAMETER_ID.P61_REQ_GROUP_NUM, "13");
		RBA_API.SetParam(PARAMETER_ID.P61_REQ_INDEX_NUM, "14");
		if (RBA_API.ProcessMessage(MESSAGE_ID.M61_CONFIGURATION_READ) == ERROR_ID.RESULT_SUCCESS) {
			if (RBA_API.GetParam(PARAMETER_ID.P61_RES_STATUS).equals("2")) {
				iM3Logger.d(TAG, "ExtraGroup Read successful");

				if (RBA_API.GetParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER)
						.equals("0")) {
					iM3Logger.d(TAG, "ExtraGroup not enabled. Enabling...");

					RBA_API.SetParam(PARAMETER_ID.P60_REQ_GROUP_NUM, "13");
					RBA_API.SetParam(PARAMETER_ID.P60_REQ_INDEX_NUM, "14");
					RBA_API.SetParam(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, "1");
					if (RBA_API.ProcessMessage(MESSAGE_ID.M60_CONFIGURATION_WRITE) != ERROR_ID.RESULT_SUCCESS) {
						iM3Logger.d(TAG, "ExtraGroup enabling failed");
						mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
					} else {
						iM3Logger.d(TAG, "ExtraGroup enabling successful");
						mCallbacks.onDeviceConnected();
					}
				} else {
					mCallbacks.onDeviceConnected();
				}
			} else {
				mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
			}
		} else {
			mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
		}
	}

	/**
	 * Success of ProcessMessage below only means the request reached the device; which card
	 * arrived, or why the read failed, comes later as an M23_CARD_READ callback.
	 */
	@Override
	public void startSwiper(CaptureMode captureMode, CaptureType captureType) {
		mCaptureMode = captureMode;
		mCaptureType = captureType;
		mStatusApproved = false;
		mThread = new Thread(new Runnable() {
			public void run() {
				// Form name and options are fixed; the enabled devices are M for SWIPE, C for TAP
				// and MS for SWIPE_OR_INSERT, each with its prompt text, and other modes set
				// neither parameter.
				RBA_API.SetParam(PARAMETER_ID.P23_REQ_FORM_NAME, "CCOD.K3Z");
				RBA_API.SetParam(PARAMETER_ID.P23_REQ_OPTIONS, "1");
				switch (mCaptureMode) {
				case SWIPE:
					RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "M");
					RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Swipe Card");
					break;
				case TAP:
					RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "C");
					RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Tap Card");
					break;
				case SWIPE_OR_INSERT:
					RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "MS");
					RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Swipe or Insert Card");
					break;
				default:
					break;
				}

				ERROR_ID rvError = RBA_API.ProcessMessage(MESSAGE_ID.M23_CARD_READ);

				if (rvError == ERROR_ID.RESULT_SUCCESS) {
					iM3Logger.d(TAG, "Successfully Sent Ad Hoc Card Read Request (23) Message");

					mCallbacks.onReadyForCard();
				}
				else if(rvError == ERROR_ID.RESULT_ERROR_NOT_CONNECTED){
					iM3Logger.d(TAG, "Could not connect to iCMP device. Attempting to connect...");
					tryConnect();
				}
				else {
					iM3Logger.w(TAG, "Failed to Send Ad Hoc Card Read Request (23) Message with Error = " + rvError);
					// Any other send failure is reported as BUSY.
					mCallbacks.onError(SwiperError.BUSY);
				}
			}
		});

		mThread.start();
	}

	@Override
	public void checkForSwiper() {
		// Reports the library's current connection state on the caller's thread; nothing is
		// reconnected here.
		boolean isReady = RBA_API.GetConnectionStatus() == RBA_API.ConnectionStatus.CONNECTED;
		mCallbacks.onDeviceHere(isReady);
	}

	@Override
	public void setAmount(BigDecimal amount, BigDecimal cashbackAmount, CurrencyCode currencyCode, TransactionType transactionType) {
		mTransactionAmount = amount;
		mCurrencyCode = currencyCode;
	}

	@Override
	public void setForcedFallback(boolean enabled) {
		this.mForcedFallback = enabled;
	}

	@Override
	public boolean isEmvSwiper() {
		return false;
	}

	@Override
	public boolean isContactlessSupported() {
		return false;
	}

	/**
	 * Application selection, final confirmation, PIN result and ID verification are not
	 * implemented for this reader; each reports NOT_SUPPORTED through onError on the caller's
	 * thread.
	 */
	@Override
	public void sendApplicationSelection(int index) {
		mCallbacks.onError(SwiperError.NOT_SUPPORTED);
	}

	@Override
	public void sendFinalConfirmationResult(boolean userAccepted) {
		mCallbacks.onError(SwiperError.NOT_SUPPORTED);
	}

	@Override
	public void sendPinEntryResult(String keySerialNumber, String encryptedPinBlock) {
		mCallbacks.onError(SwiperError.NOT_SUPPORTED);
	}

	@Override
	public void sendVerifyIdResult(boolean verified) {
		mCallbacks.onError(SwiperError.NOT_SUPPORTED);
	}

	@Override
	public void sendOnlineProcessingResult(String tlv, String issuerScript1, String issuerScript2, String signature, boolean gatewayApproved) {
		// Kept so a later refusal by the card in 33.05 can become REVERSAL_REQUIRED.
		this.mGatewayApproved = gatewayApproved;

		if (!TextUtils.isEmpty(tlv)) {
			// A tlv given with its tag 8A and one-byte length has both stripped: "8A023030"
			// becomes "023030", then "3030"; a bare value is left as it is.
			if (tlv.startsWith("8A")) {
				tlv = tlv.substring(2);
				if (tlv.length() > 2) {
					tlv = tlv.substring(2);
				}
			}
			byte[] byteArray;
			// Only a four-character value is parsed as hex, giving two bytes ("3030" gives 0x30
			// 0x30); any other length is sent as the string's own characters in the platform
			// default charset.
			if (tlv.length() == 4) {
				byteArray = hexStringToBytes(tlv);
			} else {
				byteArray = tlv.getBytes();
			}
			RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x008A,
					byteArray);
		}
		else {
			// A null or empty tlv still adds tag 8A, with zero-length data.
			RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x008A,
					"".getBytes());
		}

		// Signature (tag 91) and issuer scripts (tags 71 and 72) arrive as hex strings; each null
		// one is left out of the message.
		if (signature != null)
			RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x0091, hexStringToBytes(signature));
		if (issuerScript1 != null)
			RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x0071, hexStringToBytes(issuerScript1));
		if (issuerScript2 != null)
			RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x0072, hexStringToBytes(issuerScript2));

		// Status and packet parameters are set after the tags; a send failure is only logged, and
		// the caller gets no callback.
		RBA_API.SetParam(PARAMETER_ID.P33_04_RES_STATUS, "00");
		RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE, "0");

		ERROR_ID rvError = RBA_API.ProcessMessage(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
		
		if (rvError != ERROR_ID.RESULT_SUCCESS)
			iM3Logger.w(TAG, "Failed to Send EMV Authorization Response (33.04) Message with Error = " + rvError);
		else
			iM3Logger.d(TAG, "Successfully Sent EMV Authorization Response (33.04) Message");
	}
	
	/**
	 * Turns each pair of hex digits into one byte, high digit first: "9F" gives (9 << 4) + 15 =
	 * 159, stored as the byte -97. Odd-length input returns null, and "" returns an empty array.
	 */
	private byte[] hexStringToBytes(String hex) {
	    int len = hex.length();
	    
	    if(len%2 != 0)
	    	return null;
	    
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
	                             + Character.digit(hex.charAt(i+1), 16));
	    }
	    return data;
	}
	

	@Override
	public void stopSwiper() {
		iM3Logger.d(TAG, "Swiper stopped.");
		mDipCount = 0;
		mThread = new Thread(new Runnable() {
			public void run() {
				RBA_API.SetParam(PARAMETER_ID.P00_REQ_REASON_CODE, "0000");
				ERROR_ID rvError = RBA_API.ProcessMessage(MESSAGE_ID.M00_OFFLINE);

				if (rvError != ERROR_ID.RESULT_SUCCESS)
					iM3Logger.d(TAG, "Failed to Send Close (00) Message with Error " + rvError);
				else
					iM3Logger.d(TAG, "Successfully Sent Close (00) Message");
			}
		});

		mThread.start();
	}

	@Override
	public void releaseSwiper() {
		mDipCount = 0;
		ERROR_ID rvError = RBA_API.Disconnect();

		switch(rvError) {
            case RESULT_SUCCESS:
                iM3Logger.d(TAG, "Successfully Disconnected");
                break;
            case RESULT_ERROR_NOT_CONNECTED:
                iM3Logger.d(TAG, "Not Connected");
                tryConnect();
                break;
            default:
                iM3Logger.d(TAG, "Error During Disconnect");
		}
	}

	@Override
	public void ConnectedCallBack() {
	}

	@Override
	public void DisconnectedCallBack() {
	}

	@Override
	public void PinPadMessageCallBack(MESSAGE_ID messageID) {
		// Reused in each case for the status and sometimes for a second parameter read after it.
		String exitType = null;

		switch (messageID) {
		case M00_OFFLINE: {
			iM3Logger.d(TAG, "******************** M00_OFFLINE Callback ********************");

			String status = null;

			status = RBA_API.GetParam(PARAMETER_ID.P00_RES_REASON_CODE);
			iM3Logger.d(TAG, "Close (00) :: Reason Code = " + status);
			
			// An empty reason code ends handling silently; codes 0, 2000, 4000 and 9000 are
			// logged, and any other code is not logged at all.
			if(TextUtils.isEmpty(status)) {
				return;
			}

			else {
				switch (Integer.parseInt(status)) {
				case 0:
					iM3Logger.d(TAG, "Close (00) :: Successful");
					break;
				case 2000:
					iM3Logger.d(TAG, "Close (00) :: Request Not Valid");
					break;
				case 4000:
					iM3Logger.d(TAG, "Close (00) :: Missing Parameter File");
					break;
				case 9000:
					iM3Logger.d(TAG, "Close (00) :: MSR Encryption Failure");
					break;
				}

				return;
			}
		}

		case M21_NUMERIC_INPUT: {
			iM3Logger.d(TAG, "******************** M21_NUMERIC_INPUT Callback ********************");

			exitType = RBA_API.GetParam(PARAMETER_ID.P21_RES_EXIT_TYPE);
			iM3Logger.d(TAG, "Numeric Input Request (21) :: Exit Type = " + exitType);

			// Numeric input replies are only logged; no branch raises a callback.
			switch (Integer.parseInt(exitType)) {
			case 0: { // Successful
				iM3Logger.d(TAG, "Numeric Input Request (21) :: Successful");

				exitType = RBA_API.GetParam(PARAMETER_ID.P21_RES_INPUT_DATA);
				break;
			}
			case 1:
				iM3Logger.d(TAG, "Numeric Input Request (21) :: Cancelled");
				break;
			case 2:
				iM3Logger.d(TAG, "Numeric Input Request (21) :: Button Pressed");
				break;
			case 4:
				iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Form");
				break;
			case 5:
				iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Forms");
				break;
			case 6:
				iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Prompt");
				break;
			case 9:
				iM3Logger
						.d(TAG, "Numeric Input Request (21) :: Declined/Rejected");
				break;
			}

			return;
		}

		case M23_CARD_READ: {
			iM3Logger.d(TAG, "******************** M23_CARD_READ Callback ********************");

			exitType = RBA_API.GetParam(PARAMETER_ID.P23_RES_EXIT_TYPE);
			iM3Logger.d(TAG, "Card Read Request (23) :: Exit Type = " + exitType);
			
			// Read before the exit type switch because both the success and bad-read branches
			// depend on where the card was read.
			String cardSource = RBA_API.GetParam(PARAMETER_ID.P23_RES_CARD_SOURCE);
			
			switch (Integer.parseInt(exitType)) {
			case 0: { // Successful

				// CONTACT
				if(cardSource.equals("S")) {
					// Chip path: starts an EMV transaction (33.00) with empty tag and step lists,
					// sets transaction type "03" by message 14 for unlinked returns, then sends
					// the amount (13). onCardDetected fires only once all of these succeed; any
					// failed step reports COMMUNICATION_ERROR.
					RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_STATUS, "00");
					RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR, "0");
					RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE, "0");
					RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST, null);
					RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST, null);
					RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_RESEND_TIMER, "2000");
					RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMV_TAG, null);

					if (RBA_API.ProcessMessage(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION) != ERROR_ID.RESULT_SUCCESS) {
						mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
					}
					else {
						if(mCaptureType == CaptureType.RETURN_UNLINKED) {
							RBA_API.SetParam(PARAMETER_ID.P14_REQ_TXN_TYPE, "03");
							if (RBA_API.ProcessMessage(MESSAGE_ID.M14_SET_TXN_TYPE) != ERROR_ID.RESULT_SUCCESS) {
								mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
								return;
							}
						}
						// Amounts are rounded half-up to two decimals and the point removed:
						// 12.345 gives "12.35" and is sent as "1235", while 0.004 gives "0.00" and
						// is sent as "000".
						RBA_API.SetParam(PARAMETER_ID.P13_REQ_AMOUNT, mTransactionAmount.setScale(2, RoundingMode.HALF_UP).toString().replace(".", ""));

						ERROR_ID et = RBA_API.ProcessMessage(MESSAGE_ID.M13_AMOUNT);
						if (et != ERROR_ID.RESULT_SUCCESS) {
							iM3Logger.d(TAG, "Failed to Send Amount (13) Message with Error = " + et);
                            mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
						} else {
							mCallbacks.onCardDetected();
						}
					}

				}

				// SWIPE
				else if(cardSource.equals("M")) {
					// Swipe path; any card source other than S or M leaves a successful read with
					// no callback.
					String trk1 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK1);
					String trk2 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK2);
					String trk3 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK3);

					CardSwipeData data = new CardSwipeData();
					if (!TextUtils.isEmpty(trk1)) {
						try {
							// The cardholder name is the text between the first and last caret of
							// track 1; with fewer than two carets the substring throws, which the
							// catch absorbs.
							data.setCardholderName(trk1.substring(trk1.indexOf("^") + 1, trk1.lastIndexOf("^")));
						} catch (Exception e) {
							// Track 1 without a name field: leave the cardholder name unset
						}
					}

					// Track 2 must contain '=' followed by at least seven characters: the four
					// after it are read as YYMM and the next three as the service code, otherwise
					// split or substring throws here.
					String[] trk2Parts = trk2.split("=");
					String pan = trk2Parts[0];
					String expiry = trk2Parts[1].substring(0, 4); // YYMM
					String serviceCode = trk2Parts[1].substring(4, 7);

					// Service codes starting with 2 or 6 mark chip cards
					data.setIsIcc(serviceCode.startsWith("2") || serviceCode.startsWith("6"));
					// A swiped chip card is refused with USE_ICC unless the mode is SWIPE, three
					// chip reads have failed or forced fallback is set; with mDipCount 2 in
					// SWIPE_OR_INSERT the swipe is refused, at 3 it is accepted.
					if (data.isIcc() && mCaptureMode != CaptureMode.SWIPE && mDipCount < 3 && !mForcedFallback) {
						mCallbacks.onError(SwiperError.USE_ICC);
						return;
					}
					// The fallback flag depends only on the dip count, so a swipe let through by
					// SWIPE mode or forced fallback with fewer than 3 dips is not flagged; both
					// counters reset once a swipe is accepted.
					data.setIsFallback(mDipCount >= 3);
					mDipCount = 0;
					mForcedFallback = false;

					// Track 3 is read as colon-separated fields and needs at least four: field 0
					// serves as the KSN, from which the device serial number is derived, and field
					// 3 becomes track 2.
					String ksn = trk3.split(":")[0];
					String[] trk3Parts = trk3.split(":");
					data.setKsn(ksn);
					data.setEncTracks2(ksn);
					data.setDeviceSerialNumber(IngenicoUtils.extractDeviceSerialNumber(ksn));
					data.setTrack2(trk3Parts[3]);
					// YYMM is split into month from characters 2-3 and year from characters 0-1.
					data.setExpirationMonth(expiry.substring(2, 4));
					data.setExpirationYear(expiry.substring(0, 2));
					// The masked PAN is the track 2 text before '=' without its first character.
					data.setMaskedPan(pan.substring(1));
					mCallbacks.onSwipeDetected(data);
				}
				break;
			}
			case 1:
				iM3Logger.d(TAG, "Card Read Request (23) :: Bad Read");
				// A failed chip read counts toward falling back to swipe
				if(cardSource.equals("S")) {
					// Counts 1 and 2 give NOT_ICC and count 3 or more gives SWIPE_CARD; swipe read
					// failures report BAD_READ and leave the counter as it is.
					mDipCount++;
					if(mDipCount < 3) {
						mCallbacks.onError(SwiperError.NOT_ICC);
					}
					else {
						mCallbacks.onError(SwiperError.SWIPE_CARD);
					}
				} else {
					mCallbacks.onError(SwiperError.BAD_READ);
				}
				break;
			case 2: {
				iM3Logger.d(TAG, "Card Read Request (23) :: MSR Cancelled");
				// A cancelled read ends the transaction with CANCEL and forgets any gateway
				// approval.
				mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
				mGatewayApproved = false;
				break;
			}
			case 3:
				iM3Logger.d(TAG, "Card Read Request (23) :: Button Pressed");
				break;
			case 6:
				iM3Logger.d(TAG, "Card Read Request (23) :: Invalid Prompt");
				break;
			case 7: {
				iM3Logger.d(TAG, "Card Read Request (23) :: Encryption Failed");
				// An encryption failure ends the transaction with DEVICE_ERROR.
				mCallbacks.onReturnEmvTransactionResult(TransactionResult.DEVICE_ERROR, null);
				mGatewayApproved = false;
				break;
			}

			case 9: { // Declined
				// The retry runs on a new thread, so this callback returns at once; the dip count
				// and fallback flag carry over to the next read.
				iM3Logger.d(TAG, "Card Read Request (23) :: Declined");
				// Attempt to re-read again
				startSwiper(mCaptureMode, mCaptureType);
				mGatewayApproved = false;
				break;
			}
			}

			return;
		}

		case M31_PIN_ENTRY: {
			iM3Logger.d(TAG, "******************** M31_PIN_ENTRY Callback ********************");

			exitType = RBA_API.GetParam(PARAMETER_ID.P31_RES_STATUS);
			iM3Logger.d(TAG, "PIN Entry (31) :: Status = " + exitType);

			// Status 1 ends the transaction with CANCEL, 2 reports INVALID_PIN, 3 and 6
			// INVALID_INPUT, 9 COMMUNICATION_ERROR; 0 and 4 are only logged.
			switch (Integer.parseInt(exitType)) {
			case 0: { // Successful
				iM3Logger.d(TAG, "PIN Entry (31) :: Successful");
				break;
			}
			case 1:{
					iM3Logger.d(TAG, "PIN Entry (31) :: Cancelled");
					mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
					mGatewayApproved = false;
				}
					break;
			case 2:
				iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Length");
				mCallbacks.onError(SwiperError.INVALID_PIN);
				break;
			case 3:
				iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Index");
				mCallbacks.onError(SwiperError.INVALID_INPUT);
				break;
			case 4:
				iM3Logger.d(TAG, "PIN Entry (31) :: PIN Key Pressed");
				break;
			case 6:
				iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Prompt");
				mCallbacks.onError(SwiperError.INVALID_INPUT);
				break;
			case 9: {
				iM3Logger.d(TAG, "PIN Entry (31) :: Request Declined");
				mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
				break;
			}
			}

			return;
		}

	case M33_00_EMV_TRANSACTION_INITIATION: {
		iM3Logger.d(TAG, "****************** M33_00_EMV_TRANSACTION_INITIATION Callback ******************");
		exitType = RBA_API
				.GetParam(PARAMETER_ID.P33_00_RES_STATUS);
		iM3Logger.d(TAG, "EMV Transaction Initiation (33.00) :: Status = "
				+ exitType);

		// Any nonzero initiation status reports COMMUNICATION_ERROR; success only logs, since the
		// next step comes as another message.
		switch (Integer.parseInt(exitType)) {
		case 0:
			iM3Logger.d(TAG,
					"EMV Transaction Initiation (33.00) :: Successful");
			break;
		default:
			iM3Logger.d(TAG,
					"EMV Transaction Initiation (33.00) :: ERROR");

			mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
			break;
		}
	}
	return;

	case M33_01_EMV_STATUS: {
		iM3Logger.d(TAG,
				"******************** M33_01_EMV_STATUS Callback ********************");
		exitType = RBA_API
				.GetParam(PARAMETER_ID.P33_01_RES_STATUS);
		iM3Logger.d(TAG, "EMV Status Request (33.01) :: Status = "
				+ exitType);
		switch (Integer.parseInt(exitType)) {
		case 0: { // Successful
			iM3Logger.d(TAG,
					"EMV Status Request (33.01) :: Successful");

			// When the current EMV step is "I", a Set EMV Data (33.09) request with command type R
			// and an empty tag is sent; other steps only log, and a send failure is logged without
			// a callback.
			exitType = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F28_CURRENT_EMV_STEP);
			iM3Logger.d(TAG, "****************************** Step = " + exitType);

			if (exitType.equals("I")){
					RBA_API
							.SetParam(
									PARAMETER_ID.P33_09_REQ_STATUS,
									"00");
					RBA_API
							.SetParam(
									PARAMETER_ID.P33_09_REQ_EMVH_CURRENT_PACKET_NBR,
									"0");
					RBA_API
							.SetParam(
									PARAMETER_ID.P33_09_REQ_EMVH_PACKET_TYPE,
									"0");
					RBA_API
							.SetParam(
									PARAMETER_ID.P33_09_REQ_COMMAND_TYPE,
									"R");

					RBA_API.SetParam(
							PARAMETER_ID.P33_09_REQ_EMV_TAG, "");

					ERROR_ID rvError = RBA_API.ProcessMessage(MESSAGE_ID.M33_09_EMV_SET_DATA);

					if (rvError != ERROR_ID.RESULT_SUCCESS){
						iM3Logger.d(TAG,
								"Failed to Send Set EMV Data (33.09) Message with Error = "
										+ rvError);
					}
					else{
						iM3Logger.d(TAG,
								"Successfully Sent Set EMV Data (33.09) Message");
					}
			} break;
		}

		default:
			iM3Logger.d(TAG,
					"EMV Status Request (33.01) :: ERROR");
			break;
		}
	}
	return;

	case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE: {
		iM3Logger.d(TAG,
				"*********** M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE Callback **********");
		// The loop reads P33_02_RES_EMV_TAG repeatedly and relies on each read returning the next
		// tag and an empty string after the last; tags that do not split into three
		// colon-separated parts are skipped.
		exitType = RBA_API.GetParam(PARAMETER_ID.P33_02_RES_STATUS);
		iM3Logger.d(TAG,
				"EMV Track 2 Data (33.02) :: Status = " + exitType);
		String tagData;
		switch (Integer.parseInt(exitType)) {
		case 0:
			iM3Logger.d(TAG,
					"EMV Track 2 Data (33.02) :: Successful");

			StringBuilder emvBlob = new StringBuilder();
			String[] tagSections;
			int tlvLength;
			do {
				tagData = RBA_API
						.GetParam(PARAMETER_ID.P33_02_RES_EMV_TAG);
				tlvLength = Integer.valueOf(tagData.length());
		
				if (tlvLength <= 0)
					break;

				tagSections = tagData.split(":");
				if (tagSections.length != 3)
					continue;
				
				// The tag name is the first section without its leading character.
				String tlv = tagSections[0].substring(1);				
				
				String sTag15;
	
				if (tlv.equals("5A") || tlv.equals("5F20")
						|| tlv.equals("5F28") || tlv.equals("5F24")
						|| tlv.equals("5F2D") || tlv.equals("5F30")
						|| tlv.equals("9F07") || tlv.equals("9F0E")
						|| tlv.equals("9F0D") || tlv.equals("9F0F") ) {
				
						sTag15 = IngenicoUtils.formattedTagForData(tagData);
						emvBlob.append(sTag15);
				}
				// Tag 5F24 holds YYMMDD after a leading character in the value section, so
				// characters 1-2 are the year and 3-4 the month.
				if(tlv.equals("5F24")) {
					mExpiryMonth = tagSections[2].substring(3, 5);
					mExpiryYear = tagSections[2].substring(1, 3);
				}

			} while (true);
			// Replaces any blob from an earlier card, so 33.03 extends only this transaction's
			// card tags.
			mEmvBlob = emvBlob.toString();

			break;
		default:
			iM3Logger.d(TAG,
					"EMV Track 2 Data (33.02) :: ERROR");
			break;
		}

		// Runs whatever the 33.02 status was: sets payment type B with the amount via message 04,
		// then sends the amount again via 13; results are logged and never reported to the caller.
		RBA_API.SetParam(
				PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE,
				"0");
		RBA_API
				.SetParam(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, "B");
		RBA_API.SetParam(PARAMETER_ID.P04_REQ_AMOUNT, mTransactionAmount.setScale(2, RoundingMode.HALF_UP).toString().replace(".", ""));

		ERROR_ID rvError = RBA_API.ProcessMessage(MESSAGE_ID.M04_SET_PAYMENT_TYPE);

		if (rvError != ERROR_ID.RESULT_SUCCESS)
			iM3Logger.d(TAG,
					"Failed to Send Set Payment Type (04) Message with Error = " + rvError);
        else {
			iM3Logger.d(TAG,
					"Successfully Sent Set Payment Type (04) Message");

			exitType = RBA_API
                    .GetParam(PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE);
			iM3Logger.d(TAG,
					"Set Payment Type (04) :: Force Payment Type = "
							+ exitType);

			switch (Integer.parseInt(exitType)) {
			case 0: {
                exitType = RBA_API
                        .GetParam(PARAMETER_ID.P04_RES_PAYMENT_TYPE);
                String amount = RBA_API
                        .GetParam(PARAMETER_ID.P04_RES_AMOUNT);
                iM3Logger.d(TAG,
                        "Set Payment Type (04) :: Payment Type"
                                        + exitType);
                iM3Logger.d(TAG,
                        "Set Payment Type (04) :: Amount = " + amount);
                break;
            }
			case 1:
				iM3Logger.d(TAG,
						"Set Payment Type (04) :: Failed");
				break;
			case 2:
				iM3Logger.d(TAG,
						"Set Payment Type (04) :: Changed Customer Selection");
				break;
			default:
				iM3Logger.d(TAG,
						"Set Payment Type (04) :: ERROR");
				break;
			}
        }
		
	      RBA_API.SetParam(PARAMETER_ID.P13_REQ_AMOUNT, mTransactionAmount.setScale(2, RoundingMode.HALF_UP).toString().replace(".", ""));
	      rvError = RBA_API.ProcessMessage(MESSAGE_ID.M13_AMOUNT);
	      if (rvError != ERROR_ID.RESULT_SUCCESS)
			  iM3Logger.d(TAG,
	              "Failed to Send Amount (13) Message with Error = " + rvError);
		
	}
	return;

	case M33_03_EMV_AUTHORIZATION_REQUEST: {
		iM3Logger.d(TAG,
				"******************** M33_03_EMV_AUTHORIZATION_REQUEST Callback ********************");
		
		exitType = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_STATUS);
		iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: Status = " + exitType);
		
		// A nonzero status is only logged, so the caller then gets no onRequestOnlineProcessing.
		switch (Integer.parseInt(exitType)) {
		case 0:														
         // Collects the formatted tags appended to the TLV blob
         StringBuilder tagList = new StringBuilder();
         // Collects the tag values for the card data
         HashMap<String,String> emvListMap = new HashMap<String,String>();

		 String tagData;
		 String tag;
		 String[] tagSections;
		 int tlvLength;
			
			iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: Successful");
			
			// Every tag goes into emvListMap for the card fields below. Only tags whose prefix is
			// not 'D', whose name does not start with FF or 57, and which are not card tags already
			// collected in 33.02 are added to the TLV list.
			do {
				tagData = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_EMV_TAG);

				tlvLength = Integer.valueOf(tagData.length());

				if (tlvLength <= 0)
					break;

                // Every tag, including those skipped from the TLV list below, goes into the map
                // read by the card fields after the loop.
                emvListMap.putAll(IngenicoUtils.hashmapForTagData(tagData));
				
				// Add tags to TLV list.
				tagSections = tagData.split(":");
				if (tagSections.length != 3 || tagSections[0].charAt(0) == 'D'
						|| tagSections[0].substring(1).startsWith("FF")
						|| tagSections[0].substring(1).startsWith("57")) {
					continue;
				}

                tag = tagSections[0].substring(1);
                if (tag.equals("5A") || tag.equals("5F20") || tag.equals("5F24")
                        || tag.equals("5F28") || tag.equals("5F2D")
                        || tag.equals("5F30") || tag.equals("9F07")) {
                	continue;
                }

                tagList.append(IngenicoUtils.formattedTagForData(tagData));
			} while (true);
			
            iM3Logger.d(TAG, "AC2 tag looping stopped");
            // Appends to the 33.02 blob, so the TLV sent to the caller has card data first, then
            // the remaining 33.03 tags.
            mEmvBlob = mEmvBlob + tagList.toString();

            CardSwipeData data = new CardSwipeData();

            // Expiry comes from the 33.02 tag 5F24, not from this message.
            data.setExpirationMonth(mExpiryMonth);
            data.setExpirationYear(mExpiryYear);

            // The PAN is the FF1F value before '=' without its first character, masked by the
            // helper.
            if (!TextUtils.isEmpty(emvListMap.get("FF1F"))) {
                String trk1 = emvListMap.get("FF1F");
                String pan = trk1.split("=")[0];
                data.setMaskedPan(IngenicoUtils.maskedPan(pan.substring(1)));
            }

            if (!TextUtils.isEmpty(emvListMap.get("5F20"))) {
                String name = emvListMap.get("5F20");
                // Only the part of the name before '=' is kept.
                String cardholderName = name.split("=")[0];
                data.setCardholderName(cardholderName);
            }

            if (!TextUtils.isEmpty(emvListMap.get("5F34"))) {
                data.setCardSequenceNumber(emvListMap.get("5F34"));
            }

            // FF21 is split like swipe track 3: field 0 is the KSN and field 3 the track 2 data.
            // Only when FF21 is present is the card marked inserted and the TLV attached.
            if (!TextUtils.isEmpty(emvListMap.get("FF21"))) {
                String trk3 = emvListMap.get("FF21");
                String[] items = trk3.split(":");
                String ksn = items[0];
                String trk2 = items[3];
                data.setTrack2(trk2);
                data.setKsn(ksn);
                data.setDeviceSerialNumber(IngenicoUtils.extractDeviceSerialNumber(ksn));
                data.setIsCardInserted(true);
                data.setTlv(mEmvBlob);
            }

            // The caller answers through sendOnlineProcessingResult, which sends 33.04 and leads
            // to the 33.05 callback.
            mCallbacks.onRequestOnlineProcessing(data);

            break;
		default:
			iM3Logger
					.d(TAG, "EMV Authorization Request (33.03) :: ERROR");
			break;
		}
			
		return;
	}
	case M33_04_EMV_AUTHORIZATION_RESPONSE:
		iM3Logger.d(TAG, "************* M33_04_EMV_AUTHORIZATION_RESPONSE Callback ********************");
		// The 33.04 reply status is logged only; the outcome comes with 33.05.
		String r1 = RBA_API.GetParam(PARAMETER_ID.P33_04_RES_STATUS);
		iM3Logger.d(TAG, "status :: " + r1);
		return;
	case M33_05_EMV_AUTHORIZATION_CONFIRMATION: {
		iM3Logger.d(TAG, "***************** M33_05_EMV_AUTHORIZATION_CONFIRMATION Callback *****************");
		exitType = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_STATUS);
		iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: Status = " + exitType);

		// A nonzero confirmation status ends handling with no callback to the caller.
		if (Integer.parseInt(exitType) != 0) {
			iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: ERROR");
			return;
		}
		iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: Successful");

		StringBuilder tagList = new StringBuilder();
		HashMap<String,String> emvListMap = new HashMap<String,String>();
		String tagData;

		// Every tag is kept both as formatted text, sent back as reversal data, and in the map
		// used for the decision.
		do {
			tagData = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_EMV_TAG);
			if (Integer.valueOf(tagData.length()) <= 0)
				break;

			tagList.append(IngenicoUtils.formattedTagForData(tagData));
			emvListMap.putAll(IngenicoUtils.hashmapForTagData(tagData));
		} while (true);

		// Decision A, in either case, gives APPROVED; E looks up the error code in D1010. CNSUP
		// forces the dip count to 3 so the next chip swipe is accepted as fallback and reports
		// SWIPE_CARD, while CABLK, CAN and CRPRE map to results and other codes return silently.
		// With no code, BAD_READ is reported. Any other decision returns silently for unlinked
		// returns, otherwise gives REVERSAL_REQUIRED with the tags if the gateway had approved,
		// else DECLINED.
		if (!TextUtils.isEmpty(emvListMap.get("D1003"))) {
			String decision = emvListMap.get("D1003").split(":")[0];
			mStatusApproved = decision.equalsIgnoreCase("A");
			if (mStatusApproved) {
				mCallbacks.onReturnEmvTransactionResult(TransactionResult.APPROVED, null);
				mGatewayApproved = false;
			} else if (decision.equals("E")) {
				String errorCode = emvListMap.get("D1010");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("CNSUP")) {
						mDipCount = 3;
						mCallbacks.onError(SwiperError.SWIPE_CARD);
					} else if (errorCode.equals("CABLK")) {
						mCallbacks.onReturnEmvTransactionResult(TransactionResult.APPLICATION_BLOCKED, null);
					} else if (errorCode.equals("CAN")) {
						mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
					} else if (errorCode.equals("CRPRE")) {
						mCallbacks.onReturnEmvTransactionResult(TransactionResult.ICC_CARD_REMOVED, null);
					} else if (errorCode.equals("CAN")) {
						mCallbacks.onReturnEmvTransactionResult(TransactionResult.CARD_NOT_SUPPORTED, null);
					}
					// Returning here skips stopSwiper, unlike the approved, declined and no-code
					// paths; without D1003 nothing is reported either.
					return;
				}
				mCallbacks.onError(SwiperError.BAD_READ);
				mGatewayApproved = false;
			} else {
				if (mCaptureType == CaptureType.RETURN_UNLINKED) {
					return;
				}
				if (mGatewayApproved) {
					mCallbacks.onReturnEmvTransactionResult(TransactionResult.REVERSAL_REQUIRED, tagList.toString());
					mGatewayApproved = false;
				} else {
					mCallbacks.onReturnEmvTransactionResult(TransactionResult.DECLINED, null);
					mGatewayApproved = false;
				}
			}
			stopSwiper();
		}
		return;
	}
	case M33_06_EMV_TERMINATE:
		// Termination is only logged; it raises no callback.
		iM3Logger.d(TAG, "******************** M33_06_EMV_TERMINATE Callback ********************");
		return;
	case M33_07_EMV_TERMINAL_CAPABILITIES:

		String tagData;
		int tlvLength;
		String tag;
		iM3Logger.d(TAG, "******************** M33_07_EMV_TERMINAL_CAPABILITIES_REQ Callback ********************");
		String resultStatus = RBA_API.GetParam(PARAMETER_ID.P33_07_REQ_STATUS);
		iM3Logger.d(TAG, "EMV Terminal Capabilities (33.07) :: Status = " + resultStatus);

		// On success every capability tag is logged with its description; nothing is sent back,
		// and the break falls through to the final log line.
		switch(Integer.parseInt(resultStatus)){
			case 0:
				iM3Logger.d(TAG, "EMV Terminal Capabilities (33.07) :: Successful");

			do {
				tagData = RBA_API.GetParam(PARAMETER_ID.P33_07_REQ_EMV_TAG);
				tlvLength = Integer.valueOf(tagData.length());

				if (tlvLength <= 0)
					break;

				tag = tagData.split(":")[0];
				String tagDescription = IngenicoUtils.findTAG(tag);
				iM3Logger.d(TAG, "EMV (33.07) Description = "+ tagDescription + " :: TAG = " + tag);
			} while (true);
			break;
			default:
				break;
		}
		break;
	default:
		break;
	}
	// Reached by unhandled IDs and by M33_07, which breaks instead of returning.
	iM3Logger.d(TAG, "RBA Message Not in Handler " + messageID);
	}

	@Override
	public void BatteryCallBack(int level, BATTERY_STATE batteryState,
			BATTERY_LEVEL_STATE levelState) {
	}

	@Override
	public void Log(String message) {
		String sLogBuff = message.replace("\n", " ");
		Log.i(TAG, sLogBuff);
	}
}
