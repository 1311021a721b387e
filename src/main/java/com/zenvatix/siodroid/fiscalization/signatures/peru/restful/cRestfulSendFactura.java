/*
 * Sends one cPeruDataExchange document to the "api/Factura2" service as a PUT request and reports
 * the outcome through mRequestCallback from cRestfulBase. SetParams turns mDATA into a JSON body
 * with Gson, SetHeaderProperties adds the active credential as the "credencial" header, and
 * BeforeRun clears the token. AfterRun decodes the reply into a cPeruDataExchangeResponse.
 * Succesful is reported, with the whole response object, only when Exito is true. Every other path
 * reports Error with the server message or null, or goes through generateErrorPassThrough.
 */
package com.zenvatix.siodroid.fiscalization.signatures.peru.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.fiscalization.signatures.peru.common.cPeruCredentials;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cPeruDataExchange;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cPeruDataExchangeResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendFactura extends cRestfulBase {
	cPeruDataExchange mDATA;


	public cRestfulSendFactura(cPeruDataExchange data) {
		mRequestKind = RequestKind.PUT;
		mSERVICE = "api/Factura2";
		mSUFIX = "";
		mDATA = data;
	}

	@Override
	protected JSONObject SetParams() {
		// Returned as null when the Gson text fails to parse again; the exception is only printed.
		JSONObject result = null;

		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();

		// Default Gson settings are used: field names become the JSON keys and null fields are
		// omitted. The text is then parsed again to meet the JSONObject return type.
		String json = gson.toJson(mDATA, cPeruDataExchange.class);
		try {
			result = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected HashMap<String, String> SetHeaderProperties() {
		HashMap<String, String> result= new HashMap<String, String>();

		// Read at each call, so the header always carries whichever credential is active when the
		// request is built.
		result.put("credencial", cPeruCredentials.getActiveCredential());

		return result;
	}

	@Override
	protected void BeforeRun() {
		// Clears any token before the run, leaving the credential header as the only
		// identification this class adds.
		this.setTOKEN(null);
	}

	@Override
	protected void AfterRun(cHttpResponse aResponse) {
		// When no response object arrives, the callback is still told Error with null.
		if (aResponse != null) {
			JSONObject response = null;
			try {
				if (aResponse.isValid()) {
					// Parsing with JSONObject first means a malformed body raises JSONException,
					// handled by the outer catch as Error with null.
					response = new JSONObject(aResponse.getResponse());

					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();
					cPeruDataExchangeResponse dataResult = gson.fromJson(response.toString(), cPeruDataExchangeResponse.class);

					if (dataResult != null) {
						if (dataResult.Exito) {
							if (this.mRequestCallback != null)
								this.mRequestCallback.onFinished(RequestResultStatus.Succesful, dataResult);
						} else {
							if (mRequestCallback !=null)
								this.mRequestCallback.onFinished(RequestResultStatus.Error, dataResult.MensajeError);
						}
					} else {
						if (this.mRequestCallback!= null) {
							this.mRequestCallback.onFinished(RequestResultStatus.Error, null);
						}
					}
				}
				else {
					// For 401 the body is decoded to pass MensajeError to the callback. Any
					// exception here, such as a null dataResult, falls back to
					// generateErrorPassThrough.
					if (aResponse.getCode() == 401) {
						try {
							response = new JSONObject(aResponse.getResponse());

							GsonBuilder gsonBuilder = new GsonBuilder();
							Gson gson = gsonBuilder.create();
							cPeruDataExchangeResponse dataResult = gson.fromJson(response.toString(), cPeruDataExchangeResponse.class);

							if (this.mRequestCallback != null) {
								this.mRequestCallback.onFinished(RequestResultStatus.Error, dataResult.MensajeError);
							}
						} catch (Exception e) {
							generateErrorPassThrough(aResponse);
						}
					}
					else {
						// Every other invalid response code is passed to generateErrorPassThrough.
						generateErrorPassThrough(aResponse);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				if (this.mRequestCallback != null) {
					this.mRequestCallback.onFinished(RequestResultStatus.Error, null);
				}
			}
		} else {
			if (this.mRequestCallback != null) {
				this.mRequestCallback.onFinished(RequestResultStatus.Error, null);
			}
		}
	}
}
