/*
 * Checks that this client and its server are compatible builds, and wraps a few plain GET
 * endpoints: version info, a free terminal lookup and the server license. Each request goes
 * through RestClient.doGet and cCommon.ClearJSONString before its body is used, and a null body is
 * passed up as null or counts as a failed check.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.ArrayList;

import org.json.JSONObject;

public class syVersion {

	/**
	 * Returns "IOERROR" on that marker, an empty sVersion for an empty body and the parsed
	 * sVersion on success; it returns null when no response came back or when parsing fails and
	 * item stays null.
	 */
	public static Object getVersion(){
		String url = cCommon.URL + "getversion";

		String jsonversion = RestClient.doGet(url);

		if(jsonversion!=null){
			if (pBasics.isEquals("IOERROR", jsonversion)) {
				return "IOERROR";
			}

			jsonversion = cCommon.ClearJSONString(jsonversion);

			Gson gson = new GsonBuilder().create();

			sVersion item=null;
			if (!pBasics.isNotNullAndEmpty(jsonversion)){
				return new sVersion();
			}
			else if ("IOERROR".equals(jsonversion)){
				return "IOERROR";
			}
			else{
				try{
					JSONObject jobj = new JSONObject(jsonversion);

					String usonjson = jobj.toString();
					item = gson.fromJson(usonjson, sVersion.class);
				} catch (Exception e){
					e.printStackTrace();
					pMessage.AddErrorLog("Sincronizacion.getversion/", e.getMessage(), e.getCause());
				}
			}

			return item;
		}
		else return null;
	}

	/**
	 * One compatible pairing; both bounds of each range are inclusive, since
	 * areVersionsMatched_inner compares with >= and <=.
	 */
	public static class MatchingVersion{

		public int SERVER_FROM_VERSION;
		public int SERVER_TO_VERSION;
		public int CLIENT_FROM_VERSION;
		public int CLIENT_TO_VERSION;

		public MatchingVersion(int serverFrom, int serverTo, int clientFrom, int clientTo){
			this.SERVER_FROM_VERSION = serverFrom;
			this.SERVER_TO_VERSION = serverTo;
			this.CLIENT_FROM_VERSION = clientFrom;
			this.CLIENT_TO_VERSION = clientTo;
		}
	}


	/**
	 * Used as an upper bound to leave a range open-ended.
	 */
	static int ALL_FUTURE_VERSIONS = 65535;

	// Server/client build ranges that are compatible with each other
	public static ArrayList<MatchingVersion> getMatchingVersionsSioges(){
		ArrayList<MatchingVersion> result = new ArrayList<MatchingVersion>();

		result.add(new MatchingVersion(1133, ALL_FUTURE_VERSIONS, 1749, ALL_FUTURE_VERSIONS));

		return result;
	}

	public static boolean areVersionsMatched(){
		switch (psCommon.currentPragma.PRAGMAKIND){
			case neo_cli_market:

				return true;
			default:
				return areVersionsMatched_inner();
		}
	}

	/**
	 * Passes only if the server reports its build as an integer, answers "OK" for the client's
	 * build, and the pair fits the rule for cCore.ConnectionKind; a null response or parse failure
	 * returns false early. With sioges, server 1200 and client 1800 fall in 1133..65535 and
	 * 1749..65535 and pass, while client 1700 fails; siodroid needs identical builds, and any
	 * other kind stays false.
	 */
	public static boolean areVersionsMatched_inner(){
		int clientBuild = pBasics.GetBuild();
		int serverBuild;
		boolean comparationPassed = false;


		String url = cCommon.URL + "jsonbuild";
		String result = RestClient.doGet(url);

		if (result == null)
			return false;

		result = cCommon.ClearJSONString(result);

		try{

			serverBuild = Integer.parseInt(result);
		}
		catch (Exception e){
			return false;
		}

		url = cCommon.URL + "matchversion/" + String.valueOf(clientBuild);
		result = RestClient.doGet(url);
		if (result == null)
			return false;

		result = cCommon.ClearJSONString(result);

		pMessage.AddErrorLog("areVersionsMatched_inner()", "CLIENT_VERSION: " + clientBuild + " and SERVER_VERSION: " + serverBuild);

		if (!pBasics.isEquals("OK", result))
			return false;
		else{

			switch (cCore.ConnectionKind){
				case siodroid:

					comparationPassed = (clientBuild == serverBuild);
					break;
				case sioges:
					for (MatchingVersion item : getMatchingVersionsSioges()){
						if ((serverBuild >= item.SERVER_FROM_VERSION) && (serverBuild <= item.SERVER_TO_VERSION) && (clientBuild >= item.CLIENT_FROM_VERSION) && (clientBuild <= item.CLIENT_TO_VERSION)){
							comparationPassed = true;
							// This break leaves only the for loop; the break after it leaves the
							// switch.
							break;
						}
					}
					break;
				default:
					break;
			}
		}

		return comparationPassed;
	}

	/**
	 * Builds the URL from the caller's root instead of cCommon.URL, and returns the cleaned body
	 * or null when no response arrives.
	 */
	public static String getFreeCaja(String URLRoot, String contrato, String serial){
		String url = URLRoot + "freeterminal/" + contrato + "/" + serial;

		String result = RestClient.doGet(url);

		if (result == null)
			return null;
		else{
			return cCommon.ClearJSONString(result);
		}
	}

	public static String getServerLicense(){

		String url = cCommon.URL + "serverlicense/";
		String serverLicense = RestClient.doGet(url);

		if (serverLicense == null)
			return null;
		else{
			return cCommon.ClearJSONString(serverLicense);
		}
	}
}
