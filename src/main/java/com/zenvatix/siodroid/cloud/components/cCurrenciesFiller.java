/*
 * Fills a spinner with currencies parsed from the currencies_full.json asset and reports the
 * chosen currency code to a callback. Bind loads the list and attaches an adapter. It then
 * preselects the entry whose code matches the initial value, or else the first entry, and installs
 * the selection listener. The asset is an object of objects, and Gson maps each child onto
 * Currency by field name. FillCurrencySpinner is public and also returns the list, so callers can
 * load currencies without binding a spinner.
 */
package com.zenvatix.siodroid.cloud.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class cCurrenciesFiller {

	/**
	 * This list backs both the adapter and the value FillCurrencySpinner returns, and it is
	 * refilled in place.
	 */
	ArrayList<Currency> mCurrencyList = new ArrayList<Currency>();
	private Context mContext;
	private Spinner mSpinnerCurrency;
	private String mInitialValue;
	private iSpinnerCallback mCallback;

	public cCurrenciesFiller(Context ctx, Spinner spinner, String initialValue, iSpinnerCallback callback) {
		mSpinnerCurrency = spinner;
		mContext = ctx;
		mInitialValue = initialValue;
		mCallback = callback;
	}

	public ArrayList<Currency> FillCurrencySpinner() {
		InputStream is = null;
		try {
			is = cMain.context.getAssets().open("currencies_full.json");
		} catch (IOException e) {
		}
		// Lines are concatenated without separators, which keeps the JSON valid because line
		// breaks there are only whitespace.
		String line, allRead = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				allRead += line;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			JSONObject coordsObject = new JSONObject(allRead);
			Gson mGson =
					new GsonBuilder()
							.create();
			// The list is cleared so that repeated loads do not append duplicates.
			mCurrencyList.clear();
			Currency item;
			Iterator<String> coordKeys = coordsObject.keys();
			while (coordKeys.hasNext()) {
				String coordKey = coordKeys.next();
				// getString yields the child object's JSON text, which is parsed again so Gson can
				// map it.
				JSONObject childItem = new JSONObject(coordsObject.getString(coordKey));
				// For example, the child {"code":"AAA","name":"Name"} gives code AAA and name
				// Name. Gson ignores any other members, and a missing member leaves its field
				// null.
				item = mGson.fromJson(childItem.toString(), Currency.class);
				mCurrencyList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The method returns the field itself rather than a copy, so the caller shares it with any
		// bound adapter.
		return mCurrencyList;
	}

	public void Bind() {
		FillCurrencySpinner();

		ArrayAdapter<Currency> finalAdapter = new ArrayAdapter<Currency>(cMain.context, android.R.layout.simple_spinner_dropdown_item, mCurrencyList);
		mSpinnerCurrency.setAdapter(finalAdapter);
		if (pBasics.isNotNullAndEmpty(mInitialValue)) {
			// The lookup is by code, and getPosition then matches the same instance through
			// Currency.equals.
			Currency cND = getCurrencyByCode(mInitialValue);
			if (cND != null)
				mSpinnerCurrency.setSelection(finalAdapter.getPosition(cND));
			else{
				// A code that matches no currency falls back to the first entry.
				mSpinnerCurrency.setSelection(0);
			}
		} else{
			mSpinnerCurrency.setSelection(0);
		}
		mSpinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
									   long id) {
				// The callback receives the selected currency's code, not the name shown in the
				// row.
				Currency c = (Currency) parent.getSelectedItem();
				if (mCallback != null) {
					mCallback.onValueSelected(c.getCode());
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private Currency getCurrencyByCode(String code) {
		for (Currency cN : mCurrencyList) {
			// This is a linear scan, and the first currency whose code matches wins.
			if (pBasics.isEquals(cN.getCode(), code)) {
				return cN;
			}
		}
		return null;
	}

	public class Currency {

		private String code;
		private String name;

		public Currency(String code, String value) {
			this.code = code;
			name = value;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String id) {
			this.code = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Spinner rows display the currency name.
		 */
		public String toString() {
			return name;
		}

		public boolean equals(Object o) {
			if (o instanceof Currency) {
				Currency c = (Currency) o;
				// Two currencies are equal when their names match with equals and their codes
				// match with ==.
				if (c.getName().equals(name) && c.getCode() == code)
					return true;
				else
					return false;
			} else
				return false;
		}
	}

	public interface iSpinnerCallback {
		void onValueSelected(String value);

	}

}
