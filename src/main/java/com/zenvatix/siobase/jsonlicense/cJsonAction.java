/*
 * Runs license-server requests off the UI thread and classifies license strings locally. A caller
 * fills a cInfo with an operation and its fields, registers an OnTaskCompleted listener and
 * executes the task. doInBackground builds an operation-specific JSON body, Base64-encodes it into
 * the URL path of a GET, and returns the raw reply. onPostExecute then decodes the reply's "data"
 * field into cStructs.Data and maps its respondCode to a ResultCode for the listener. The
 * information field carries the request from the background step to the UI step. Static helpers
 * read fixed positions of a trimmed 19-character license to derive its kind, persistence and
 * brand, and check the brand against the running build kind.
 */
package com.zenvatix.siobase.jsonlicense;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.compliant.api.motherboardDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pPragma.pragmaKindEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zenvatix.siobase.common.psCommon.currentPragma;

/**
 * The parameter type is cInfo and the progress type is unused. The result is the raw server reply
 * String, null, or a LicenseKind value for the LicenseKind operation.
 */
public class cJsonAction extends AsyncTask<cJsonAction.cInfo, Object, Object> {

	/**
	 * Created only when theContext was set before execute, and cancelled first thing in
	 * onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * Assigned from the first execute argument in doInBackground and read again on the UI thread
	 * in onPostExecute. It stays null when execute was given a null cInfo.
	 */
	protected cInfo information;

	/**
	 * Must be assigned before execute for the progress dialog to appear. Left null, the task runs
	 * without any UI.
	 */
	public Context theContext;
	/**
	 * When null, every outcome computed in onPostExecute is dropped.
	 */
	public OnTaskCompleted onTaskCompleted = null;
	
	public void setOnTaskCompleted(OnTaskCompleted olstn){
		this.onTaskCompleted = olstn;
	}
	
	@Override
	protected void onPreExecute(){
		if(theContext!=null){
			// The last argument makes the dialog indeterminate. Title and message come from
			// master-language string lookups.
			dialog = ProgressDialog.show(theContext, cCommon.getMasterLanguageString("Conectando"), cCommon.getMasterLanguageString("SIODROIDMASTERSERVER"), true);
		}
	}
	
	/**
	 * Picks the JSON builder from information.operation, so information must already be set. The
	 * UTF-8 bytes are Base64-encoded and the result is returned; null is returned only if UTF-8 is
	 * unsupported, and callers then skip the request. Example: "{}" encodes to "e30=" plus the
	 * trailing newline that Base64.DEFAULT adds.
	 */
	private String generateRawData(String... mydata){
		
		try {
			
			byte[] data;
			String base64 = "";
			String base64final = "";
			String jsonData = "";
		
			switch (information.operation) {
				case PrefetchLicense:
					jsonData = getJsonDataPrefetch(mydata);
					break;
				case FetchLicense:
					jsonData = getJsonDataFetch(mydata);
					break;
				case PrefetchUpdate:
					jsonData = getJsonDataActPrefetch(mydata);
					break;
				case FetchUpdate:
					jsonData = getJsonDataActFetch(mydata);
					break;
				case GetBoardLicense:
					jsonData = getJsonDataGetBoardLicense(mydata);
					break;
				case SetBoardLicense:
					jsonData = getJsonDataSetBoardLicense(mydata);
					break;
			}
			
			data = jsonData.getBytes("UTF-8");
			
			if(data!=null) {
				base64 = Base64.encodeToString(data, Base64.DEFAULT);
			}
			
			// Base64.DEFAULT breaks lines every 76 characters and ends with a newline. Removing
			// them keeps the payload in one URL path segment.
			base64final = base64.replace("\n","");
			
			return base64final;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Positional input: mydata[0..2] are login code, license and hardware key, in the same order
	 * doInBackground passes them. A shorter array throws ArrayIndexOutOfBoundsException.
	 */
	private String getJsonDataPrefetch(String... mydata) {
		// create request json
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginCode", mydata[0]);
            obj.put("license", mydata[1]);
            obj.put("hardwareKey", mydata[2]);
			// "serial" is added only on motherboard-based devices, read from the device identifier
			// rather than from cInfo.
			if(pBasics.isMotherboardBased()){
				obj.put("serial", motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));
			}
		} catch (JSONException e) {
			// The returned string still holds whichever keys were put before the failure.
			e.printStackTrace();
		}

		return obj.toString();
	}
	/**
	 * Same as the prefetch body plus activationCode at index 3, so four elements are required.
	 */
	private String getJsonDataFetch(String... mydata){
		// create request json
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginCode", mydata[0]);
			obj.put("license", mydata[1]);
			obj.put("hardwareKey", mydata[2]);
			obj.put("activationCode", mydata[3]);
			if(pBasics.isMotherboardBased()){
				obj.put("serial", motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	/**
	 * oldLicense sits at index 2 here, which pushes hardwareKey to index 3, unlike the plain
	 * prefetch body.
	 */
	private String getJsonDataActPrefetch(String... mydata){
		// create request json
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginCode", mydata[0]);
			obj.put("license", mydata[1]);
			obj.put("oldLicense", mydata[2]);
			obj.put("hardwareKey", mydata[3]);
			if(pBasics.isMotherboardBased()){
				obj.put("serial", motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	/**
	 * Five elements: the update-prefetch layout plus activationCode at index 4.
	 */
	private String getJsonDataActFetch(String... mydata){
		// create request json
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginCode", mydata[0]);
			obj.put("license", mydata[1]);
			obj.put("oldLicense", mydata[2]);
			obj.put("hardwareKey", mydata[3]);
			obj.put("activationCode", mydata[4]);
			if(pBasics.isMotherboardBased()){
				obj.put("serial", motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	/**
	 * Board requests take serial from the caller's motherboardSerial at index 3 and never query
	 * the device.
	 */
	private String getJsonDataGetBoardLicense(String... mydata) {
		// create request json
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginCode", mydata[0]);
			obj.put("manufacturer", mydata[1]);
			obj.put("machine", mydata[2]);
			obj.put("serial", mydata[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}
	/**
	 * Same as the board-get body plus license at index 4.
	 */
	private String getJsonDataSetBoardLicense(String... mydata) {
		// create request json
		JSONObject obj = new JSONObject();
		try {
			obj.put("loginCode", mydata[0]);
			obj.put("manufacturer", mydata[1]);
			obj.put("machine", mydata[2]);
			obj.put("serial", mydata[3]);
			obj.put("license", mydata[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}
	
	/**
	 * Only infoIn[0] is used. Each network branch encodes its fields in the order its JSON builder
	 * expects and appends them to SRV1 plus an operation route. The raw reply string, or null, is
	 * returned. UninstallLicense has no case, so it returns null and onPostExecute reports Error.
	 */
	@Override
	protected Object doInBackground(cInfo... infoIn) {
		
		String result = null;
		
		information = infoIn[0];
		
		// A null request skips all work. onPostExecute then reports Error with a null cInfo.
		if(information==null) return null;
		
		switch (information.operation) {
			case PrefetchLicense:
				String rawDataPrefetch = generateRawData(information.loginCode, information.license, information.hKey);
				// When encoding fails, result stays null and the switch breaks. The other branches
				// return null directly, which reaches onPostExecute the same way.
				if(rawDataPrefetch!=null){
					result = RestClient.doGet(cServers.SRV1 + "license/prefetchLicense/"+rawDataPrefetch);
				}
				break;
			case FetchLicense:
				String rawDataFetch = generateRawData(information.loginCode, information.license, information.hKey, information.activation);
				if(rawDataFetch!=null){
					result = RestClient.doGet(cServers.SRV1 + "license/fetchLicense/"+rawDataFetch);
				}
				else return null;
				break;
			case PrefetchUpdate:
				String rawDataPrefetchUpdate = generateRawData(information.loginCode, information.license, information.oldLicense, information.hKey);
				if(rawDataPrefetchUpdate!=null){
					result = RestClient.doGet(cServers.SRV1 + "license/prefetchLicenseAct/"+rawDataPrefetchUpdate);
				}
				else return null;
				break;
			case FetchUpdate:
				String rawDataFetchUpdate = generateRawData(information.loginCode, information.license, information.oldLicense, information.hKey, information.activation);
				if(rawDataFetchUpdate!=null){
					result = RestClient.doGet(cServers.SRV1 + "license/fetchLicenseAct/"+rawDataFetchUpdate);
				}
				else return null;
				break;
			case GetBoardLicense:
				String rawDataGetBoardLicense = generateRawData(information.loginCode, information.manufacturer, information.machine, information.motherboardSerial);
				if (rawDataGetBoardLicense != null) {
					result = RestClient.doGet(cServers.SRV1 + "manufacturer/getBoardLicense/" + rawDataGetBoardLicense);
				} else return null;
				break;
			case SetBoardLicense:
				String rawDataSetBoardLicense = generateRawData(information.loginCode, information.manufacturer, information.machine, information.motherboardSerial, information.license);
				if (rawDataSetBoardLicense != null) {
					result = RestClient.doGet(cServers.SRV1 + "manufacturer/setBoardLicense/" + rawDataSetBoardLicense);
				} else return null;
				break;
			case LicenseKind:
				// No network call is made. The enum is returned as-is, and onPostExecute hands it
				// straight to the listener.
				return getLicenseKind(information.license);
		}
		
		
		return result;
	}

	/**
	 * Runs on the UI thread. Each path below calls the listener at most once and stops there.
	 */
	@Override
	protected void onPostExecute(Object result) {
		
		if(dialog != null){
			dialog.cancel();
		}
		
		if(this.information==null){
			if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
			return;
		}
		
		switch (this.information.operation) {
			case LicenseKind:
			{
				// result here is the LicenseKind from doInBackground, not a server reply.
				if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.Successful, result);
				break;
			}
			default:
			{
				// Every other operation yields a String or null, so this cast holds.
				String resultjson = (String)result;

				// A reply rejected by isNotNullAndEmpty means no request was made or nothing came
				// back, and no cStructs.Data is passed.
				if(!pBasics.isNotNullAndEmpty(resultjson)){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
					break;
				}
				else if(pBasics.isEquals("IOERROR", resultjson)) {
					if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.Timeout, null);
					break;
				}
				// The reply must be a JSON object whose "data" value is a String holding Base64 of
				// UTF-8 JSON. A missing key, a non-String value, bad Base64 or bad JSON is
				// swallowed and leaves myData null.
				cStructs.Data myData = null;
				try {
					byte[] data = Base64.decode((String)new JSONObject(resultjson).get("data"), 0);
					String insc = new String(data, "UTF-8");
					
				    String json_toreplace = insc;
				    
				    Gson gson = new GsonBuilder().create();
				    
				    // Re-parsing through JSONObject rejects anything that is not a JSON object
				    // before Gson sees it.
				    String jsonString = new JSONObject(json_toreplace).toString();
				    
				    myData = gson.fromJson(jsonString, cStructs.Data.class); 
				    
				} catch (Exception ex) {
				    
				}
				
				// Decoding failures fall back to Error with no payload.
				if(myData == null){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "200")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.Successful, myData);
					break;
				}
					
				else if(pBasics.isEquals(myData.respondCode, "500")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.Error, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "503")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLogin, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "504")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLicense, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "505")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLimitActivations, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "506")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationReady, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "507")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNotAllowed, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "508")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoUpgradeable, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "509")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivation, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "510")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorAlreadyLicensed, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "511")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseBlocked, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "512")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseUpdated, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "513")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseBlocked, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "514")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorDifferentHardwareKey, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "515")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLoginCode, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "516")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoHardwareKey, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "517")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationCode, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "518")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationCodeValid, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "519")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLimitActivations, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "520")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorMissOldLicense, myData);
					break;
				}
				else if(pBasics.isEquals(myData.respondCode, "521")){
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.ErrorOldLicenseAlreadyUpgraded, myData);
					break;
				}
				else{
					if(onTaskCompleted != null) onTaskCompleted.TaskCompleted(information, ResultCode.InvalidUsrPwd, myData);
					break;
				}
			}
		}
	}

    /**
     * An empty license falls back to currentPragma.ISCORE. Otherwise the trimmed license must be
     * exactly 19 characters, and the three characters at indexes 6–8 must parse to 515. Example:
     * characters "515" there give true, "512" gives false, and non-digits throw
     * NumberFormatException, which is caught and gives false.
     */
    public static boolean isLicenseCore(String license) {


        if (!pBasics.isNotNullAndEmpty(license)) {
            if (currentPragma.ISCORE) return true;
            else return false;
        }

        String tmpLicense = license.trim();

        // The fixed length keeps the substring indexes in range.
        if (tmpLicense.length() != 19) return false;

        String searchCod = tmpLicense.substring(6, 9);

        int theValueInt = -1;

        try {
            theValueInt = Integer.valueOf(searchCod);

            if (theValueInt == 515) return true;
            else return false;

        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Reads the single character at index 5. Digits 2 to 6 map to the five named values. Any other
     * digit, a non-digit, an empty license or a wrong length gives Unkknown.
     */
    public static LicensePersistence getLicensePersistence(String license) {

		if(!pBasics.isNotNullAndEmpty(license)) return LicensePersistence.Unkknown;

		String tmpLicense = license.trim();

		if(tmpLicense.length()!=19) return  LicensePersistence.Unkknown;

		String searchCod = tmpLicense.substring(5, 6);

		int theValueInt = -1;

		try {
			theValueInt = Integer.valueOf(searchCod);

			if(theValueInt == 2) return LicensePersistence.SAAS;
			else if(theValueInt == 3) return LicensePersistence.FINAL;
			else if(theValueInt == 4) return LicensePersistence.DEMO;
			else if(theValueInt == 5) return LicensePersistence.INICIAL;
			else if(theValueInt == 6) return LicensePersistence.EXPIRATION;
			else return LicensePersistence.Unkknown;

		} catch (Exception ex){}

		return LicensePersistence.Unkknown;
	}

	/**
	 * Reads the same three-character code at indexes 6–8 as isLicenseCore and picks one of two
	 * tables by currentPragma.ISKIOSK. Numeric codes missing from the table give Other. Empty,
	 * wrong-length or non-numeric input gives Unkknown. Example: 602 gives the server constant on
	 * a non-kiosk build but Other on a kiosk build.
	 */
	public static LicenseKind getLicenseKind(String license) {

		if(!pBasics.isNotNullAndEmpty(license)) return LicenseKind.Unkknown;

		String tmpLicense = license.trim();

		if(tmpLicense.length()!=19) return  LicenseKind.Unkknown;

		String searchCod = tmpLicense.substring(6, 9);

		int theValueInt = -1;

        // For code 515 the answer also depends on the CAJA/CORESERVER config value: "A" yields the
        // server constant, anything else the pro constant.
        if(!currentPragma.ISKIOSK) {
            try {
                theValueInt = Integer.valueOf(searchCod);

                if (theValueInt == 511 || theValueInt == 605) return LicenseKind.SiodroidPro;
                else if (theValueInt == 512) return LicenseKind.SiodroidOne;
                else if (theValueInt == 602 || theValueInt == 603 || theValueInt == 606 || theValueInt == 607 || theValueInt == 608)
                    return LicenseKind.SiodroidServer;
                else if (theValueInt == 702) return LicenseKind.SiodroidCli;
                else if (theValueInt == 515)
                    if (pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "CORESERVER")))
                        return LicenseKind.SiodroidServer;
                    else return LicenseKind.SiodroidPro;
                else return LicenseKind.Other;

            } catch (Exception ex) {
            }
        }
        else {
            try {
                theValueInt = Integer.valueOf(searchCod);

                if (theValueInt == 514) return LicenseKind.SiodroidPro;
                else if (theValueInt == 604 ) return LicenseKind.SiodroidServer;
                else return LicenseKind.Other;

            } catch (Exception ex){}
        }

		return LicenseKind.Unkknown;
	}

	/**
	 * Uses the same layout and the same kiosk split as getLicenseKind. The non-kiosk table gives
	 * 603 and 605–608 their own constants, where getLicenseKind folds them into broader ones; for
	 * example, 605 is pro there but its own constant here. Keep both tables in step when adding
	 * codes.
	 */
	public static LicenseKindExtended getLicenseKindExtended(String license) {

		if(!pBasics.isNotNullAndEmpty(license)) return LicenseKindExtended.Unkknown;

		String tmpLicense = license.trim();

		if(tmpLicense.length()!=19) return  LicenseKindExtended.Unkknown;

		String searchCod = tmpLicense.substring(6, 9);

		int theValueInt = -1;

		if(!currentPragma.ISKIOSK) {


			try {
				theValueInt = Integer.valueOf(searchCod);

				if (theValueInt == 511) return LicenseKindExtended.SiodroidPro;
				else if (theValueInt == 512) return LicenseKindExtended.SiodroidOne;
				else if (theValueInt == 602) return LicenseKindExtended.SiodroidServer;
				else if (theValueInt == 702) return LicenseKindExtended.SiodroidCli;
				else if (theValueInt == 603) return LicenseKindExtended.SiodroidProToServer;
				else if (theValueInt == 605) return LicenseKindExtended.SiodroidOneToPro;
				else if (theValueInt == 606) return LicenseKindExtended.SiodroidOneToServer;
				else if (theValueInt == 607) return LicenseKindExtended.SiodroidServer3;
				else if (theValueInt == 608) return LicenseKindExtended.SiodroidServer6;
				else if (theValueInt == 515)
					if (pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "CORESERVER")))
						return LicenseKindExtended.SiodroidServer;
					else return LicenseKindExtended.SiodroidPro;
				else return LicenseKindExtended.Other;

			} catch (Exception ex) {
			}
		}
		else {
			try {
				theValueInt = Integer.valueOf(searchCod);

				if (theValueInt == 514) return LicenseKindExtended.SiodroidPro;
				else if (theValueInt == 604 ) return LicenseKindExtended.SiodroidServer;
				else return LicenseKindExtended.Other;

			} catch (Exception ex){}
		}

		return LicenseKindExtended.Unkknown;
	}

	/**
	 * Returns null for empty or wrong-length input.
	 */
	public static String getLicenseBrand(String license) {

		if(!pBasics.isNotNullAndEmpty(license)) return null;

		String tmpLicense = license.trim();

		if(tmpLicense.length()!=19) return  null;

		//Formato: TIPO 4 letras:
		String searchCod = tmpLicense.substring(0, tmpLicense.length()-15);

		return searchCod;
	}

	/**
	 * Two brand codes are rejected outright. Each later block then ties one brand code to a group
	 * of build kinds: that brand is accepted only on those builds, and those builds accept only
	 * that brand. A brand outside every group passes only on builds outside every group. Example:
	 * an unlisted brand on a build in the first group returns false.
	 */
	public static boolean isBrandSuitable(String brand){

        // Rejected regardless of the running build kind.
        if (pBasics.isEquals("CROV", brand)) return false;

        if (pBasics.isEquals("NPOS", brand)) return false;

		if (pBasics.isEquals("MYNT", brand)){
			return currentPragma.PRAGMAKIND == pragmaKindEnum.posx_market;
		} else if (currentPragma.PRAGMAKIND == pragmaKindEnum.posx_market) {
			if(pBasics.isEquals("MYNT", brand)==false) return false;
		}

		if (pBasics.isEquals("HOLA", brand)){
			return	currentPragma.PRAGMAKIND == pragmaKindEnum.hello_cashr_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.hello_cli_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.hello_market;
		} else if (currentPragma.PRAGMAKIND == pragmaKindEnum.hello_cashr_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.hello_cli_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.hello_market) {
			if(pBasics.isEquals("HOLA", brand)==false) return false;
		}

		if (pBasics.isEquals("RYAL", brand)){
			return	currentPragma.PRAGMAKIND == pragmaKindEnum.royal_cli_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.royal_market;
		} else if (currentPragma.PRAGMAKIND == pragmaKindEnum.royal_cli_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.royal_market) {
			if(pBasics.isEquals("RYAL", brand)==false) return false;
		}

		if (pBasics.isEquals("SAMP", brand)){
			return	currentPragma.PRAGMAKIND == pragmaKindEnum.sampos_cashr_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.sampos_cli_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.sampos_market;
		} else if (currentPragma.PRAGMAKIND == pragmaKindEnum.sampos_cashr_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.sampos_cli_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.sampos_market) {
			if(pBasics.isEquals("SAMP", brand)==false) return false;
		}

		if (pBasics.isEquals("EPOS", brand)){
			return	currentPragma.PRAGMAKIND == pragmaKindEnum.strongpos_cashr_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.strongpos_cli_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.strongpos_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.olepos_cashr_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.olepos_cli_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.olepos_market;
		} else if (currentPragma.PRAGMAKIND == pragmaKindEnum.strongpos_cashr_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.strongpos_cli_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.strongpos_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.olepos_cashr_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.olepos_cli_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.olepos_market) {
			if(pBasics.isEquals("EPOS", brand)==false) return false;
		}

		if (pBasics.isEquals("FPOS", brand)){
			return	currentPragma.PRAGMAKIND == pragmaKindEnum.factorypos_market ||
					currentPragma.PRAGMAKIND == pragmaKindEnum.factorypos_cashr_market;
		} else if (currentPragma.PRAGMAKIND == pragmaKindEnum.factorypos_market ||
				currentPragma.PRAGMAKIND == pragmaKindEnum.factorypos_cashr_market) {
			if(pBasics.isEquals("FPOS", brand)==false) return false;
		}

		// Reached only when no group claimed either the brand or the build kind.
		return true;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing task, for example
	 * task.new cInfo().
	 */
	public class cInfo {
		/**
		 * Selects the branch in generateRawData, doInBackground and onPostExecute alike.
		 */
		public LicenseOperation operation;
		public String loginCode;
		/**
		 * Sent as the hardwareKey JSON field.
		 */
		public String hKey;
		public String license;
		public String manufacturer;
		public String machine;
		/**
		 * Sent as "serial" only by the two board operations.
		 */
		public String motherboardSerial;
		public String oldLicense;
		/**
		 * Sent as activationCode by FetchLicense and FetchUpdate only.
		 */
		public String activation;
	}

    /**
     * Returns null instead of throwing, for example for a null key or when substring fails on a
     * missing closing tag.
     */
    public static ParseActivationKey getActivation(String activationKey) {
	    try {
            return new ParseActivationKey(activationKey);
        } catch (Exception ex) {}
        return null;
	}

	public static class ParseActivationKey {
        public String status;
        public String license;
        public String hardwareKey;
        public String since;
        public String until;
        public String generated;

        /**
         * For each of the six tag names, the value is the text between the first "<name>" and the
         * first "</name>". Example: "<status>OK</status>" gives openIndex 0 + 8 = 8, closeIndex
         * 10, and status "OK". A missing closing tag makes closeIndex -1, so substring throws.
         */
        public ParseActivationKey(String key) {

            // Each tag is searched from the start of the key, so the list order does not affect
            // the result.
            ArrayList<String> keys = new ArrayList<String>(){{
                add("status");
                add("license");
                add("hardwareKey");
                add("since");
                add("until");
                add("generated");
            }};

            int theKeySize = keys.size();
            for (int i = 0; i < theKeySize; i++) {
                String openStr = "<" + keys.get(i) + ">";
                String closeStr = "</" + keys.get(i) + ">";
                int openIndex = key.indexOf(openStr) + openStr.length();
                int closeIndex = key.indexOf(closeStr);
                if (pBasics.isEquals(keys.get(i), "status"))
                    status = key.substring(openIndex, closeIndex);
                if (pBasics.isEquals(keys.get(i), "license"))
                    license = key.substring(openIndex, closeIndex);
                if (pBasics.isEquals(keys.get(i), "hardwareKey"))
                    hardwareKey = key.substring(openIndex, closeIndex);
                if (pBasics.isEquals(keys.get(i), "since"))
                    since = key.substring(openIndex, closeIndex);
                if (pBasics.isEquals(keys.get(i), "until"))
                    until = key.substring(openIndex, closeIndex);
                if (pBasics.isEquals(keys.get(i), "generated"))
                    generated = key.substring(openIndex, closeIndex);
            }
        }
    }
	
	/**
	 * Called on the UI thread from onPostExecute. obj is null, a cStructs.Data, or a LicenseKind,
	 * depending on the path taken.
	 */
	public interface OnTaskCompleted {
		void TaskCompleted(cInfo information, ResultCode resultCode, Object obj);
	}
	
	/**
	 * Produced in onPostExecute from the reply state and the server's respondCode.
	 */
	public enum ResultCode {
		Successful,
		InvalidUsrPwd,
		Timeout,
		Error,
		ErrorLimitActivations,
		ErrorNoLogin,
		ErrorNoLicense,
		ErrorNoActivationReady,
		ErrorNotAllowed,
		ErrorNoUpgradeable,
		ErrorNoActivation,
		ErrorAlreadyLicensed,
		ErrorLicenseBlocked,
		ErrorLicenseUpdated,
		ErrorDemoNotReady,
		ErrorDifferentHardwareKey,
		ErrorNoLoginCode,
		ErrorNoHardwareKey,
		ErrorNoActivationCode,
		ErrorNoActivationCodeValid,
		ErrorMissOldLicense,
		ErrorOldLicenseAlreadyUpgraded
	}
	
	/**
	 * LicenseKind is resolved locally without a request. UninstallLicense has no request branch.
	 */
	public enum LicenseOperation {
    	LicenseKind,
		PrefetchLicense,
		FetchLicense,
		UninstallLicense,
		PrefetchUpdate,
		FetchUpdate,
		GetBoardLicense,
		SetBoardLicense
    }

	/**
	 * Chosen by the digit at index 5 of the license in getLicensePersistence.
	 */
	public enum LicensePersistence {
		SAAS,
		FINAL,
		DEMO,
		INICIAL,
		EXPIRATION,
		Unkknown
	}

	/**
	 * Other means a numeric code missing from the table. Unkknown means empty, wrong-length or
	 * non-numeric input.
	 */
	public enum LicenseKindExtended {
		SiodroidCli,
		SiodroidPro,
		SiodroidOne,
		SiodroidServer,
		SiodroidKioskPro,
		SiodroidKioskServer,
		SiodroidMenu,
		Other,
		Unkknown,
		SiodroidOneToPro,
		SiodroidProToServer,
		SiodroidOneToServer,
		SiodroidServer3,
		SiodroidServer6
	}

	/**
	 * Carries the same Other and Unkknown meanings as LicenseKindExtended, with fewer constants.
	 */
	public enum LicenseKind {
		SiodroidCli,
		SiodroidPro,
		SiodroidOne,
		SiodroidServer,
		SiodroidKioskPro,
		SiodroidKioskServer,
		SiodroidMenu,
		Other,
		Unkknown
	}
}
