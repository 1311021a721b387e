package com.zenvatix.siodroid;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

@SuppressWarnings("deprecation")
public class pPreferences extends PreferenceActivity {

	@Override                     
	public void onCreate(Bundle savedState) {
		if (pBasics.forceFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		String ss = "";
		// Given the locale's language code, isVersionBeforeBuild picks the word order: the
		// localized Version word goes before the version string when true and after it otherwise.
		if (cCommon.isVersionBeforeBuild(getResources().getConfiguration().locale.getLanguage()))
			ss = cCommon.getLanguageString(R.string.Version) + " " + cCommon.GetVersion();
		else{
			ss = cCommon.GetVersion() + " " + cCommon.getLanguageString(R.string.Version);
		}

		// The title carries the version text only when pBasics.isPlus8Inch() is true.
		if (pBasics.isPlus8Inch())
			this.setTitle(ss + " - " + cCommon.getLanguageString(R.string.configuracion));
		else
			this.setTitle(cCommon.getLanguageString(R.string.configuracion));
		
		super.onCreate(savedState); 
		
		// Kiosk beta and kiosk market builds load preferences_kiosk, and every other kind loads
		// preferences. This must come before SetScreenView, which calls methods on most found
		// entries without null checks.
		switch (psCommon.currentPragma.PRAGMAKIND) {
			case kiosk_beta:
			case kiosk_market:
				addPreferencesFromResource(R.xml.preferences_kiosk);
				break;
			default:
				addPreferencesFromResource(R.xml.preferences);
				break;
			}

		SetScreenView();
		SetActionBar();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SetScreenView();
	}
	
	@SuppressWarnings({ "deprecation" })
	private void SetScreenView(){

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int currentScreenLayout = cMain.context.getResources().getConfiguration().orientation;

		// One decimal with grouping in the system locale, so 10.1 shows as "10.1" or "10,1", and
		// 1234.5 as "1,234.5" in English.
		DecimalFormat oDF = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(Resources.getSystem().getConfiguration().locale));

		PreferenceScreen root = getPreferenceScreen();

		{
			Preference srv = getPreferenceManager().findPreference("ed_autostartapp");
			srv.setTitle(cCore.getMasterLanguageString("AUTOSTARTSIODROIDAPP"));
			srv.setSummary(cCore.getMasterLanguageString("AUTOSTARTSIODROIDAPPEXPL"));
		}
		{
			Preference srv = getPreferenceManager().findPreference("ed_startdaydream");
			srv.setTitle(cCore.getMasterLanguageString("AUTOFIREDAYDREAMAPP"));
			srv.setSummary(cCore.getMasterLanguageString("AUTOFIREDAYDREAMEXPL"));
		}
		{
			Preference srv = getPreferenceManager().findPreference("ed_daydreamtimeout");
			srv.setTitle(cCore.getMasterLanguageString("DAYDREAMTIMEROUT"));
			srv.setSummary(cCore.getMasterLanguageString("DAYDREAMTIMEROUTEXPL"));
		}

		Preference catAux = getPreferenceManager().findPreference("cat_images");
		if (catAux!=null) root.removePreference(catAux);

		// SwitchPreference exists only from API 14, so sw_dimmension is cast to the type the XML
		// declares for that level. Its off summary shows the measured screen size between the auto
		// and inches labels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			((SwitchPreference)getPreferenceScreen().findPreference("sw_dimmension")).setSummaryOff(cCommon.getLanguageString(R.string.pulgadasauto) + " " + oDF.format(pBasics.getScreenInches(this)) + " " + cCommon.getLanguageString(R.string.pulgadas));
		else
			((CheckBoxPreference)getPreferenceScreen().findPreference("sw_dimmension")).setSummaryOff(cCommon.getLanguageString(R.string.pulgadasauto) + " " + oDF.format(pBasics.getScreenInches(this)) + " " + cCommon.getLanguageString(R.string.pulgadas));

		((EditTextPreference)getPreferenceScreen().findPreference("ed_dimmension")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Returning true lets the edited value be saved, and returning false would keep the
			// old one.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return numberCheck(newValue);}});

		((EditTextPreference)getPreferenceScreen().findPreference("ed_dimmension")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		((EditTextPreference)getPreferenceScreen().findPreference("ed_daydreamtimeout")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		{
			Preference catSVR = getPreferenceManager().findPreference("cat_server");
			if (catSVR!=null) catSVR.setTitle(cCommon.getLanguageString(R.string.SIODROIDSERVER));
		}

	}
	
	@Override
	public void onContentChanged(){
		boolean sw_secret = false; 
		sw_secret = PreferenceManager.getDefaultSharedPreferences(cMain.context).getBoolean("sw_dimmension", sw_secret);

		super.onContentChanged();
	}
	private boolean numberCheck(Object newValue)   { 
		if (!newValue.toString().equals("") && newValue.toString().matches("\\d*")) {
		}
		
		return true;
	} 

	@Override
	public void onPause(){
		super.onPause();

		// Each pause reloads the stored values through cPreferences, so edits made here are read
		// back once the screen stops being in front.
		cPreferences.loadPreferences();

        pBasics.getScreenInches(this);
	}
	   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// The result is set before super handles the key, so code 1 is already in place when
	    	// back finishes the activity.
	    	setResult(1);
	    }
	    return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false; }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.test_test:
        	StartTest();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }   
	
	private void StartTest(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);			
		// A missing ed_servidor value arrives as null and is passed unchanged to testPreferences.
		String server = prefs.getString("ed_servidor", null);
		// Preferences are saved and the server version queried only when testPreferences accepts
		// the server; otherwise a failure dialog is shown.
		if (cPreferences.testPreferences(server)){
			cPreferences.savePreferences();

			String ret = syAdmin.getJsonServerVersion();

			ShowToast(this,cCommon.getLanguageString(R.string.jsonok) +  " " + ret);
		}else{
			pMessage.ShowMessage(this,cCommon.getLanguageString(R.string.Fallo), cCommon.getLanguageString(R.string.jsonko));
		}

	}

	public void ShowToast(Context context,String what){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
      
        View layout = inflater.inflate(R.layout.toaster,(ViewGroup) findViewById(R.id.toast_layout_root));
        ((ImageView)layout.findViewById(R.id.toaster_image)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "icon", ""));
        ((TextView)layout.findViewById(R.id.toaster_text)).setText(what);

        Toast toast = new Toast(context);
        // The toast is centred vertically with no offset, shown for the long duration, and uses
        // the inflated layout instead of the default toast view.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
	}

	public void SetActionBar(){
		// The header is applied only when cSiodroidActivity.IsHoneycomb() holds and an action bar
		// exists.
		if (!cSiodroidActivity.IsHoneycomb()) {return;}
		ActionBar bar = this.getActionBar();
		if (bar!=null) {
			// Any exception in this block is caught and ignored, so the bar keeps its default
			// look; one example is the miniheader drawable not being a BitmapDrawable.
			try {
				BitmapDrawable bdrawable = (BitmapDrawable) cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"miniheader","");
				// Repeating on X tiles the miniheader bitmap across the full bar width instead of
				// stretching it.
				bdrawable.setTileModeX(Shader.TileMode.REPEAT);
				bar.setBackgroundDrawable(bdrawable);
				bar.setDisplayUseLogoEnabled(true);

			} catch (Exception ex) {
				
			} 
		}
	}

}
