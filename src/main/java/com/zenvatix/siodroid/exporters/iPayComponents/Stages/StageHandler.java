/*
 * Drives a card transaction with an mPOS device through numbered stages, each reading responses
 * through mMPOSCommunication, checking their STATUS and keeping the next read's timeout in
 * mStageTimeOut. FirstStage sends the request and stores the host address, port and fingerprint
 * that the stage 4/5 methods use to relay DATA packets between the mPOS and the host. Each stage
 * turns a thrown exception into a false result, so errors raised by the two InCaseOf helpers end
 * that stage without propagating. Stages rely on the timeout and host fields that earlier stages
 * set.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Stages;

import android.util.Log;

import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.IPAYHostCommunication;
import com.zenvatix.siodroid.exporters.iPayComponents.IPAYUpdateHostComm;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSCommunication;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;
import com.zenvatix.siodroid.exporters.iPayComponents.NotiffyStuff;

public class StageHandler extends NotiffyStuff{
	
	/**
	 * Must be assigned before any stage runs; if it is null, the stage's catch block turns the
	 * failure into false.
	 */
	protected MPOSCommunication mMPOSCommunication = null;
	/**
	 * Holds the latest response; each read in any stage overwrites it.
	 */
	protected MPOSResponse mResponse = null;
	
	// Timeout value in which we have to receive the response from the mPOS.
	private int mStageTimeOut = 1000 * 30;
	
	// The status from the response from the mPOS.
	private int mStatus = -1;
	
	// The IP and the Port number where the host is
	private String mHostAddress = null;
	/**
	 * A value of -1 means no port has been read yet, and FourthAndFifthStageUpdate refuses to
	 * start in that case.
	 */
	private int mHostPortNumber = -1;
	
	private String mMethod;
	
	/**
	 * Replaced by the FINGERPRINT bytes of the first response and passed to both host
	 * communication classes.
	 */
	private byte[] mFingerprint = new byte[4];
	
	public StageHandler() {
	}
	
	/**
	 * The response must pass CheckResponseAndGetTimeOut before the host fields are taken from it,
	 * so a rejected status leaves them unset and returns false.
	 */
	public boolean FirstStage(MPOSRequest useRequest) {
        boolean bRetVal = false;
        try {
			// A failed send throws through InCaseOfError, so no read is attempted.
			if(!mMPOSCommunication.SendMPOS(useRequest.ToBytes())) {
				InCaseOfError("Can not send data.", 11);
			}
			
			mResponse = mMPOSCommunication.ReadMPOS(mStageTimeOut);
			Log.e("Stage 1 MPOS:", mResponse.toString());
			// For example, TIMEOUT 20 in the response makes the next stage wait 20000 ms.
			mStageTimeOut = CheckResponseAndGetTimeOut(mResponse);
			mHostAddress = new String(mResponse.getResponse("IP"));
			mHostPortNumber = ByteArray.byteArrayToInt(mResponse.getResponse("PORT"));
			mMethod = new String(mResponse.getResponse("METHOD"));
			mFingerprint = mResponse.getResponse("FINGERPRINT");
	        bRetVal = true;
		} catch (Exception e) {
		} 
        
        return bRetVal;
	}
	
	/**
	 * Reads until status 0 returns true; statuses 8 and 6 only log and read again. Any other
	 * status goes to InCaseOfTranError, which ends the stage unless TranslateStatus maps it to 5,
	 * and then the loop keeps reading.
	 */
	public boolean SecondStage() {
        boolean bRetVal = false;
        try {
        	while(true) {
        		mResponse = mMPOSCommunication.ReadMPOS(mStageTimeOut);
        		Log.e("Stage 2 MPOS:", mResponse.toString());
        		mStatus = GetRespStatus(mResponse);
				// The timeout is taken straight from TIMEOUT here, not through
				// CheckResponseAndGetTimeOut, so a status 8 reply with TIMEOUT 10 makes the next
				// read wait 10000 ms.
				mStageTimeOut = ByteArray.byteArrayToInt(mResponse.getResponse("TIMEOUT")) * 1000;
				if(mStatus == 8) {
					Log.e("MPOSStatus", "Transaction(Stage 2): Fallback to magstripe");
					continue;
				} else if(mStatus == 6) {
					Log.e("MPOSStatus", "Transaction(Stage 2): PayPass Card Err");
					continue;
				} else if(mStatus == 0) {
					bRetVal = true;
					break;
				} else {
					InCaseOfTranError("Transaction(Stage 2): Bad Status", mStatus);
				}
        	}
		} catch (Exception e) {
		}
		
		return bRetVal;
	}
	
	/**
	 * Same loop as SecondStage: status 9 reads again, while status 11 and status 0 both end with
	 * true.
	 */
	public boolean ThirdStage() {
        boolean bRetVal = false;
		try {
			while (true) {
				mResponse = mMPOSCommunication.ReadMPOS(mStageTimeOut);
				Log.e("Stage 3 MPOS:", mResponse.toString());
				mStatus = GetRespStatus(mResponse);
				mStageTimeOut = ByteArray.byteArrayToInt(mResponse.getResponse("TIMEOUT")) * 1000;
				if (mStatus == 9) {
					Log.e("Stage 3:", "Invalid pin");
					continue;
				} else if (mStatus == 11) {
					bRetVal = true;
					Log.e("Stage 3:", "Pin check online");
					break;
				} else if (mStatus == 0) {
					bRetVal = true;
					break;
				} else {
					InCaseOfTranError("Stage 3: Transaction(Stage 3): Bad Status ", mStatus);
				}
			}
		} catch (Exception e) {
		}

		return bRetVal;
	}
	
	/**
	 * Each response whose STAGE is not 5 must carry DATA, which is sent to the host. The host's
	 * reply is wrapped by MPOSRequest.HostData with the same stage, SID and method and sent back
	 * to the mPOS. A STAGE 5 response ends the loop with true.
	 */
	public boolean FourthAndFifthStage() {
        boolean bRetVal = false;
		try {
			while (true) {
				mResponse = mMPOSCommunication.ReadMPOS(mStageTimeOut);
				Log.e("Stage 4/5 MPOS:", mResponse.toString());
				mStageTimeOut = CheckResponseAndGetTimeOut(mResponse);
				// STAGE is checked only after the status has been accepted, so a bad status ends
				// the stage before anything is relayed.
				if(ByteArray.byteArrayToInt(mResponse.getResponse("STAGE")) != 5) {
					byte[] 		sbStage  = mResponse.getResponse("STAGE");
					byte[] 	sbSID    = mResponse.getResponse("SID");
					byte[] 		sbData   = mResponse.getResponse("DATA");
					byte[] 		sbMethod = mResponse.getResponse("METHOD");
					if(sbData != null && sbData.length > 0) {
						
						@SuppressWarnings("unchecked")
						IPAYHostCommunication ascEsp = new IPAYHostCommunication(mHostAddress, mHostPortNumber, sbData, mFingerprint);
						ascEsp.execute();
						
						byte[] bRespFromHost = ascEsp.get();
						// A null host reply raises error 13 and ends the stage with false.
						if(bRespFromHost != null) {
							MPOSRequest mposReq = MPOSRequest.HostData(sbStage, sbSID, bRespFromHost, sbMethod);
							Log.e("Stage 4: ", mposReq.toString());
							if (!mMPOSCommunication.SendMPOS(mposReq.ToBytes())) {
								InCaseOfError("Stage 4: Can not send data.", 11);
							}	
						} else {
	                        InCaseOfError("Stage 4: No data from HOST", 13);							
						}
					} else {
						InCaseOfError("Stage 4:  Nothing to send to HOST", 11);
					}
				} else {
					bRetVal = true;
					break;
				}	
			}
		} catch (Exception e) {
		}
		
		return bRetVal;
	}
	
	/**
	 * Works like FourthAndFifthStage, but one IPAYUpdateHostComm stays open for the whole loop and
	 * stage 4 statuses are filtered. It returns false without contacting the host if FirstStage
	 * has not set the address and port.
	 */
	public boolean FourthAndFifthStageUpdate() {
        boolean bRetVal = false;

        // Chek if host address and port number are properly set.
        if(mHostAddress == null || mHostAddress.equalsIgnoreCase("")) {
			Log.e("Stage 4/5 Update: ", "Invalid Host Address.");
        	return bRetVal;
        }
        
        if(mHostPortNumber < 0) {
			Log.e("Stage 4/5 Update: ", "Invalid Host Port.");
        	return bRetVal;
        }

        // Starting up the host communication; the data packets from the mPOS
        // are then passed through it to the host.
		IPAYUpdateHostComm ascEspUpdate = new IPAYUpdateHostComm(mHostAddress, mHostPortNumber, mFingerprint);
		ascEspUpdate.startComm();
		
		try {
			while (true) {
				mResponse = mMPOSCommunication.ReadMPOS(mStageTimeOut);
				Log.e("Stage 4/5 MPOS:", mResponse.toString());
				mStageTimeOut = CheckResponseAndGetTimeOut(mResponse);
				int stage = ByteArray.byteArrayToInt(mResponse.getResponse("STAGE"));
				// STATUS is read again here because CheckResponseAndGetTimeOut returns only the
				// timeout.
				int status = ByteArray.byteArrayToInt(mResponse.getResponse("STATUS"));
				if(stage != 5) {
					// In stage 4 only statuses 0, 100, 31 and 32 let the update go on.
					if(stage == 4 && status != 0 && status != 100
							&& status != 31 && status != 32)
						break;
					
					byte[] 		sbStage  = mResponse.getResponse("STAGE");
					byte[] 	sbSID    = mResponse.getResponse("SID");
					byte[] 		sbData   = mResponse.getResponse("DATA");
					byte[] 		sbMethod = mResponse.getResponse("METHOD");
					if(sbData != null && sbData.length > 0) {
						
						// Status 31 marks the packet for fingerprint signing; the host reply is
						// not forwarded and the loop reads the next mPOS response.
						boolean bFingerprintSign = false;
						if(status == 31 )
							bFingerprintSign = true;
						byte[] bRespFromHost = ascEspUpdate.sendDataPacketAndReceive(sbData, bFingerprintSign);
						
						if(bFingerprintSign)
							continue;
						if(bRespFromHost != null) {
							MPOSRequest mposReq = MPOSRequest.HostData(sbStage, sbSID, bRespFromHost, sbMethod);
							Log.e("Stage 4/5 Update: ", mposReq.toString());
							if (!mMPOSCommunication.SendMPOS(mposReq.ToBytes())) {
								InCaseOfError("Stage 4/5 Update: Can not send data.", 11);
							}	
						} else {
	                        InCaseOfError("Stage 4/5 Update: No data from HOST", 13);							
						}
					} else {
						InCaseOfError("Stage 4/5 Update: Nothing to send to HOST", 11);
					}
				} else {
					bRetVal = true;
					break;
				}	
			}
		} catch (Exception e) {
			// The exception is caught here, so the cancel below still shuts down the host
			// communication.
			e.printStackTrace();
		}
		
		// Shutting down the host communication.
		ascEspUpdate.cancel();
		
		return bRetVal;
	}
	
	/**
	 * Validates one final response; its timeout is not stored because no further read follows.
	 */
	public boolean FifthStage() {
        boolean bRetVal = false;
		try {
			mResponse = mMPOSCommunication.ReadMPOS(mStageTimeOut);
			Log.e("Stage 5 MPOS:", mResponse.toString());
			CheckResponseAndGetTimeOut(mResponse);
			bRetVal = true;
		} catch (Exception e) {
		}

		return bRetVal;
	}
	
	/**
	 * Every branch reads TIMEOUT; the branches only decide whether InCaseOfTranError is called.
	 * For example, PURCHASE with status 26 falls through to the error branch, while GET_STATUS
	 * with status 36 passes. The result is in milliseconds, so TIMEOUT 30 returns 30000.
	 */
	private int CheckResponseAndGetTimeOut(MPOSResponse mposResponse) throws Exception {
		int nRetVal = -1;
		int status = GetRespStatus(mposResponse);
		String method = new String(mposResponse.getResponse("METHOD"));
		if (method.equalsIgnoreCase("GET_STATUS") && 
			status == 36) {
			nRetVal = ByteArray.byteArrayToInt(mposResponse.getResponse("TIMEOUT"));
		} else if (status == 34 || status == 0) {
			nRetVal = ByteArray.byteArrayToInt(mposResponse.getResponse("TIMEOUT"));
		} else if (method.equalsIgnoreCase("UPDATE") && (status == 31 || status == 32)) {
			nRetVal = ByteArray.byteArrayToInt(mposResponse.getResponse("TIMEOUT"));
		} else if ((method.equalsIgnoreCase("REVERSAL") || method.equalsIgnoreCase("COMPLETE_TX") 
        		|| method.equalsIgnoreCase("GET_STATUS")) && status == 100) {
			nRetVal = ByteArray.byteArrayToInt(mposResponse.getResponse("TIMEOUT"));
		} else if (!method.equalsIgnoreCase("REVERSAL") && !method.equalsIgnoreCase("REFUND") 
        		&& !method.equalsIgnoreCase("PURCHASE") && status == 26) {
			nRetVal = ByteArray.byteArrayToInt(mposResponse.getResponse("TIMEOUT"));
		} else {
			InCaseOfTranError("Check response: Bad status! ", status);
			nRetVal = ByteArray.byteArrayToInt(mposResponse.getResponse("TIMEOUT"));
		}
		
		return nRetVal * 1000;
	}
	
	private int GetRespStatus(MPOSResponse mposResp) throws Exception {
		// InCaseOfError always throws, so getResponse is never called on a null response.
		if(mposResp == null) {
			InCaseOfError("Bad response!", 11);
		}
		return ByteArray.byteArrayToInt(mposResp.getResponse("STATUS"));
	}
	
	/**
	 * Callers depend on this throw to leave the stage's try block.
	 */
	private void InCaseOfError(String errMsg, int sysStatus) throws Exception {
		Log.e("Error", errMsg);
		throw new Exception(errMsg);
	}
	
	private void InCaseOfTranError(String errMsg, int status) throws Exception {
		Log.e("Error", errMsg);
		// When TranslateStatus gives 5 this returns normally, so the caller carries on, for
		// example by reading TIMEOUT in CheckResponseAndGetTimeOut.
		if(NotiffyStuff.TranslateStatus(status) != 5) {
			throw new Exception(errMsg);
		}
	}
}
