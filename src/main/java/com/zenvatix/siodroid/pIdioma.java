/*
 * Lets the user choose the app language and stores the choice. SetScreenView builds the screen and
 * a cIdiomasNewComponent preselected with GetIdioma. GetIdioma reads the "IDIOMA" entry of the
 * "languagedef" preferences; if none exists, it takes the device language and marks this as the
 * first run. On a first run, a selection also switches the base context's resource locale from the
 * numeric id. Every selection then goes through SetIdioma and finishes the activity with result 1.
 * The Back key is consumed, so the screen closes only through a choice.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.components.cIdiomasNewComponent;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.Locale;

public class pIdioma extends cSiodroidActivity {
	
	public static final String TAG = "Menu";
	
	private Context context;
	
	/**
	 * Set by GetIdioma when no language is stored yet; only then does Selected change the resource
	 * locale.
	 */
	boolean PRIMERAVEZ = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		
		cCommon.UpdateContext(this);
		
		context = this;
		
		this.SetTitle(R.string.Seleccion_del_IDIOMA);
		

		// Help title key and body shown for this screen.
		sHelpCaption = "AYUDA_LANGUAGES";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);
		
		SetScreenView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
		// Rebuilds the whole screen on rotation, so the layout and the landscape image width
		// follow the new orientation.
		this.SetScreenView();
	}
	

	
	public void SetIdioma(int id){
		
		// The id is also put into the intent that is returned through setResult.
		this.getIntent().putExtra("Idioma", id);
		
		SharedPreferences settings = this.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("IDIOMA", id);
		// commit writes synchronously, so the choice is stored before the activity finishes.
		// CURRENT_LANGUAGE and the help system are updated after the write.
		editor.commit();
		psCommon.CURRENT_LANGUAGE = id;
		
		cSecuence.InitializeHelpSystem();
	}
	
	
	public int GetIdioma(){
		int ididoma = 0;
		SharedPreferences settings = this.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
		// The device language is only the fallback for a missing key. For example, with no key the
		// method returns the device language and sets PRIMERAVEZ; with 5 stored it returns 5.
		if (!settings.contains("IDIOMA")) {
			PRIMERAVEZ = true;
			ididoma = cCommon.GetIdiomaFromDevice();
		}
		ididoma = settings.getInt("IDIOMA", ididoma);

		return ididoma;
	}
	
	private int _IDIOMA = 0;
	
	private Locale getLocale(String language, String country){
		return null;
	}
	
	private void SetScreenView(){

		
		setContentView(R.layout.idioma);
		RelativeLayout lv = (RelativeLayout) findViewById(R.layout.idioma);
		lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
		
		if (!IsDisplayPortrait()){
			// In landscape, the welcome image is half the screen height minus 20 pixels wide; for
			// example, a height of 800 gives 380.
			int iWidth = (int)(pBasics.getScreenHeight(this) / 2.0f - 20);
			ImageView iv = (ImageView)findViewById(R.id.idioma_bienvenida);
			iv.getLayoutParams().width =iWidth;	
		}
		
		// Each image is set only if its view exists in the inflated layout.
		if (findViewById(R.id.idioma_bienvenida) != null) ((ImageView)findViewById(R.id.idioma_bienvenida)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "welcome", ""));
		if (findViewById(R.id.idioma_seleccione) != null) ((ImageView)findViewById(R.id.idioma_seleccione)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "seleccione", ""));
		if (findViewById(R.id.idioma_seleccione1) != null) ((ImageView)findViewById(R.id.idioma_seleccione1)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "seleccione1", ""));
		
		LinearLayout mCabecera = (LinearLayout) findViewById(R.id.idioma_cabecera);
		MountCabecera(context, mCabecera);

		
		cIdiomasNewComponent comp = new cIdiomasNewComponent(context);
		comp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		comp.CreateVisualComponent(lv);
		// Run preselects the current language before the selection listener is attached.
		comp.Run(this.GetIdioma());
		comp.setOnComponentListener(new cIdiomasNewComponent.OnComponentListener() {
			
			@Override
			public void Selected(int item) {
				
				// Only the first run rewrites the resource locale here; later runs only persist
				// the id.
				if (PRIMERAVEZ) {
					_IDIOMA = item;
					cMain.CURRENT_IDIOMA = _IDIOMA;

					Resources res = getBaseContext().getResources();
					AssetManager am = res.getAssets();
					DisplayMetrics dm = res.getDisplayMetrics();

					android.content.res.Configuration conf = new android.content.res.Configuration(res.getConfiguration());

					// Maps the component's numeric item to a Locale. For example, 13 gives pt-BR
					// and 0 gives es; any id without a case falls back to en.
					switch (_IDIOMA) {
					case 22:
						conf.locale = new Locale("da");
						break;
					case 13:
						conf.locale = new Locale("pt", "BR");
						break;
					case 6:
						conf.locale = new Locale("de");
						break;
					case 4:
						conf.locale = new Locale("en","GB");
						break;
					case 12:
						conf.locale = new Locale("en","US");
						break;
					case 20:
						conf.locale = new Locale("en","AU");
						break;
					case 0:
						conf.locale = new Locale("es");
						break;
					case 19:
						conf.locale = new Locale("es","PE");
						break;
					case 3:
						conf.locale = new Locale("eu");
						break;
					case 5:
						conf.locale = new Locale("fr");
						break;
					case 2:
						conf.locale = new Locale("gl");
						break;
					case 9:
						conf.locale = new Locale("zh","CN");
						break;
					case 23:
						conf.locale = new Locale("in");
						break;
					case 15:
						conf.locale = new Locale("iw");
						break;
					case 18:
						conf.locale = new Locale("ja");
						break;
					case 1:
						conf.locale = new Locale("ca");
						break;
					case 10:
						conf.locale = new Locale("nl");
						break;
					case 14:
						conf.locale = new Locale("no");
						break;
					case 17:
						conf.locale = new Locale(pBasics.ARABIAN_LANGUAGE,pBasics.ARABIAN_COUNTRY);
						break;
					case 25:
						conf.locale = new Locale("th","US");
						break;
					case 7:
						conf.locale = new Locale("it");
						break;
					case 24:
						conf.locale = new Locale("zh","TW");
						break;
					case 16:
						conf.locale = new Locale("tr");
						break;
					case 11:
						conf.locale = new Locale("ru");
						break;
					case 8:
						conf.locale = new Locale("pt");
						break;
					default:
						conf.locale = new Locale("en");
						break;
					}
					// Applies the copied configuration to the base context's resources, so text
					// loaded afterwards uses the new locale.
					res.updateConfiguration(conf, dm);
				}
				
				SetIdioma(item);
				
				// Returns result 1 with the intent that now carries the "Idioma" extra.
				setResult(1, getIntent());
				finish();
			}
		});
	}
	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes Back, so the user cannot leave without picking a language.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
