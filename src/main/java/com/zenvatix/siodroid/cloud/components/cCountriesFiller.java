/*
 * Fills a spinner with countries read from the countries_en.json asset and reports the chosen
 * country's key to a callback. Bind drives the whole sequence. It reads and parses the asset into
 * mCountryList and wraps that list in an adapter. It then preselects the entry whose id matches
 * the initial value, or else the first entry, and finally installs the selection listener. The
 * asset is a flat JSON object: each key becomes an id and its string value becomes the display
 * name.
 */
package com.zenvatix.siodroid.cloud.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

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

public class cCountriesFiller {

	/**
	 * This list backs the adapter created in Bind, and FillCountrySpinner refills it in place.
	 */
	ArrayList<Country> mCountryList = new ArrayList<Country>();
	private Context mContext;
	private Spinner mSpinnerCountry;
	private String mInitialValue;
	private iSpinnerCallback mCallback;

	public cCountriesFiller(Context ctx, Spinner spinner, String initialValue, iSpinnerCallback callback) {
		mSpinnerCountry = spinner;
		mContext = ctx;
		mInitialValue = initialValue;
		mCallback = callback;
	}

	protected void FillCountrySpinner() {
		InputStream is = null;
		try {
			is = cMain.context.getAssets().open("countries_en.json");
		} catch (IOException e) {
		}
		// Lines are joined without separators, which leaves the JSON intact because line breaks
		// there only serve as whitespace.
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
			// The stream is closed only after the whole text has been read.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			JSONObject coordsObject = new JSONObject(allRead);
			// The list is cleared first so that calling Bind again does not duplicate entries.
			mCountryList.clear();
			Country item;
			Iterator<String> coordKeys = coordsObject.keys();
			while (coordKeys.hasNext()) {
				String coordKey = coordKeys.next();
				// For example, {"AA":"Name A"} yields a Country with id AA and name Name A.
				item = new Country(coordKey, coordsObject.getString(coordKey));
				mCountryList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void Bind() {
		FillCountrySpinner();
		// The adapter shows each row through toString, which returns the name.
		ArrayAdapter<Country> finalAdapter = new ArrayAdapter<Country>(cMain.context, android.R.layout.simple_spinner_dropdown_item, mCountryList);
		mSpinnerCountry.setAdapter(finalAdapter);
		if (pBasics.isNotNullAndEmpty(mInitialValue)) {
			// getPosition locates the entry through Country.equals, and passing the list's own
			// instance makes that lookup match.
			Country cND = getCountryById(mInitialValue);
			if (cND != null)
				mSpinnerCountry.setSelection(finalAdapter.getPosition(cND));
			else{
				// An initial value that matches no id falls back to the first country.
				mSpinnerCountry.setSelection(0);
			}
		} else{
			mSpinnerCountry.setSelection(0);
		}
		mSpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
									   long id) {
				// The item is read from the adapter, and the callback receives its id key rather
				// than its display name.
				Country c = (Country) parent.getSelectedItem();
				if (mCallback != null) {
					mCallback.onValueSelected(c.getId());
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private Country getCountryById(String id) {
		for (Country cN : mCountryList) {
			// This is a linear scan, and the first country whose id matches wins.
			if (pBasics.isEquals(cN.getId(), id)) {
				return cN;
			}
		}
		return null;
	}

	public class Country {

		private String id;
		private String name;

		public Country(String code, String value) {
			id = code;
			name = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		/**
		 * Two countries are equal when their names match with equals and their ids match with ==.
		 */
		public boolean equals(Object o) {
			if (o instanceof Country) {
				Country c = (Country) o;
				if (c.getName().equals(name) && c.getId() == id)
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
