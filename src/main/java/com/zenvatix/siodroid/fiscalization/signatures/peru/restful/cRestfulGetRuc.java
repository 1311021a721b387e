/*
 * Sets up a GET to api/Ruc/{ruc} that sends the configured credential header and no bearer token.
 * On the main thread it parses a valid body with Gson into cRucInformation and reports Succesful,
 * Error or the error text to the callback.
 */
package com.zenvatix.siodroid.fiscalization.signatures.peru.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.fiscalization.signatures.peru.common.cPeruCredentials;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cRucInformation;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Looks a RUC number up as a GET to api/Ruc/{number}. Success hands a cRucInformation whose
 * result holds the taxpayer; a reply without result is an Error.
 */
public class cRestfulGetRuc extends cRestfulBase {

	public cRestfulGetRuc(String ruc) {
		mRequestKind = RequestKind.GET;
		mSERVICE = "api/Ruc";
		// The number is appended as given, e.g. "123" gives ".../api/Ruc/123"; nothing encodes it.
		mSUFIX = "/" + ruc;
	}

	@Override
	protected JSONObject SetParams() {
		// No body; a GET sends none in any case.
		return null;
	}

	@Override
	protected HashMap<String, String> SetHeaderProperties() {
		HashMap<String, String> result = new HashMap<String, String>();
		// Read on every request, so a changed setting applies to the next lookup.
		result.put("credencial", cPeruCredentials.getActiveCredential());
		return result;
	}

	@Override
	protected void BeforeRun() {
		// Clears any token set before Run, so the request never carries an Authorization header.
		this.setTOKEN(null);
	}

	@Override
	protected void AfterRun(cHttpResponse aResponse) {
		try {
			if (aResponse != null && aResponse.isValid()) {
				Gson gson = new GsonBuilder().create();
				// An empty body makes Gson return null, which the check below treats as Error.
				cRucInformation information = gson.fromJson(aResponse.getResponse(), cRucInformation.class);
				if (information != null && information.result != null) {
					if (mRequestCallback != null)
						mRequestCallback.onFinished(RequestResultStatus.Succesful, information);
				} else {
					if (mRequestCallback != null)
						mRequestCallback.onFinished(RequestResultStatus.Error, null);
				}
			} else if (aResponse != null) {
				// A status that is not valid passes the server's body text, or "HTTP <code>", to
				// the callback.
				generateErrorPassThrough(aResponse);
			} else {
				if (mRequestCallback != null)
					mRequestCallback.onFinished(RequestResultStatus.Error, null);
			}
		} catch (Exception e) {
			// Malformed JSON throws from fromJson and ends up here, reported as Error with the
			// exception.
			Log.e(TAG, e.toString());
			if (mRequestCallback != null)
				mRequestCallback.onFinished(RequestResultStatus.Error, e);
		}
	}
}
