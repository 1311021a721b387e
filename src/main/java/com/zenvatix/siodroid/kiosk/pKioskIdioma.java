/*
 * Lets a kiosk customer choose a language. The choice is stored and applied as the app locale, and
 * the customer is sent to the service-type screen or straight to the sales screen. SetScreenView
 * builds the screen and is called again on configuration changes. While the activity is resumed, a
 * timer cycles the "order here" and "payments" captions through the available languages with a
 * fade-out and fade-in. A back press, or eight quick taps on the banner image, switches back to
 * the system language and asks for the exit password before the activity finishes with result code
 * 1.
 */
package com.zenvatix.siodroid.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.cIdiomasKioskComponent;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.helpers.cVentaSecureExit;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class pKioskIdioma extends cSiodroidActivity {

	public static final String TAG = "Menu";

	private cIdiomasKioskComponent INC;
	private Context context;

	// ===============
	// Rotación
	// ===============
	Timer rotationTimer = null;
	/**
	 * Period between caption changes; rotationTimerDelay below is the wait before the first
	 * change, so with both at 6000 the first switch comes 6 s after onResume and then every 6 s.
	 */
	long rotationTimerElapsed = 6000;
	long rotationTimerDelay = 6000;
	/**
	 * Length of each half of the fade, so one caption change takes about 600 ms, well inside the 6
	 * s period.
	 */
	long fadeinoutDurantion = 300;
	/**
	 * Language index currently shown in the rotating captions. Starting at -1 lets the first
	 * getNextLanguage call pick the starting language.
	 */
	int LAST_LANGUAGE_ROTATION = -1;

	boolean PRIMERAVEZ = false;
	private int _IDIOMA=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		cCommon.UpdateContext(this);

		this.context=this;

		SetTitle(R.string.Seleccion_del_IDIOMA);

		sHelpCaption="AYUDA_LANGUAGES";
		sHelpBody=cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

		SetScreenView();

		// INC only exists after SetScreenView, so this call must come after it.
		LAST_LANGUAGE_ROTATION=INC.getNextLanguage(LAST_LANGUAGE_ROTATION);

		TextView OH = (TextView) findViewById(R.id.kiosk_text_orderhere);
		OH.setText(cCommon.getLanguageString(R.string.PIDA_AQUI,LAST_LANGUAGE_ROTATION));

		TextView PA = (TextView) findViewById(R.id.kiosk_text_paymentsaccepted);
		PA.setText(cCommon.getLanguageString(R.string.SOLO_TARJETA,LAST_LANGUAGE_ROTATION));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Inflates the layout again for the new configuration, which replaces INC and reattaches
		// every listener.
		SetScreenView();
	}

	public void onResume() {

		// A cancelled Timer cannot be reused, so each resume creates a new one to pair with the
		// cancel in onPause.
		rotationTimer = new Timer();
		rotationTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Runs on the timer thread, so the views are touched only from the Runnable posted
				// to the main looper below.
				LAST_LANGUAGE_ROTATION=INC.getNextLanguage(LAST_LANGUAGE_ROTATION);

				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable () {
					@Override
					public void run() {
						// Looked up on every tick rather than cached, so the view still resolves
						// after SetScreenView inflates the layout again.
						final TextView OH = (TextView) findViewById(R.id.kiosk_text_orderhere);
						AlphaAnimation lFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
						lFadeOutAnimation.setDuration(fadeinoutDurantion);
						lFadeOutAnimation.setStartOffset(0);
						// Keeps the caption invisible after the fade-out until the listener has
						// set the new text and started the fade-in.
						lFadeOutAnimation.setFillAfter(true);
						lFadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationEnd(Animation arg0) {
								Handler h = new Handler(Looper.getMainLooper());
								h.post(new Runnable () {
									@Override
									public void run() {
										// Reads LAST_LANGUAGE_ROTATION when the fade-out ends, so
										// it shows whichever language the timer last picked.
										OH.setText(cCommon.getLanguageString(R.string.PIDA_AQUI,LAST_LANGUAGE_ROTATION));

										AlphaAnimation lFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
										lFadeInAnimation.setDuration(fadeinoutDurantion);
										lFadeInAnimation.setStartOffset(0);
										lFadeInAnimation.setFillAfter(true);
										OH.startAnimation(lFadeInAnimation);
									}
								});
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationStart(Animation arg0) {
							}
						});
						OH.startAnimation(lFadeOutAnimation);

						// Same fade-out, swap and fade-in sequence as above, applied to the
						// payments caption with its own animation instance.
						final TextView PA = (TextView) findViewById(R.id.kiosk_text_paymentsaccepted);
						AlphaAnimation lFadeOutAnimation2 = new AlphaAnimation(1.0f, 0.0f);
						lFadeOutAnimation2.setDuration(fadeinoutDurantion);
						lFadeOutAnimation2.setStartOffset(0);
						lFadeOutAnimation2.setFillAfter(true);
						lFadeOutAnimation2.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationEnd(Animation arg0) {
								Handler h = new Handler(Looper.getMainLooper());
								h.post(new Runnable () {
									@Override
									public void run() {
										PA.setText(cCommon.getLanguageString(R.string.SOLO_TARJETA,LAST_LANGUAGE_ROTATION));

										AlphaAnimation lFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
										lFadeInAnimation.setDuration(fadeinoutDurantion);
										lFadeInAnimation.setStartOffset(0);
										lFadeInAnimation.setFillAfter(true);
										PA.startAnimation(lFadeInAnimation);
									}
								});
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationStart(Animation arg0) {
							}
						});
						PA.startAnimation(lFadeOutAnimation2);
					}
				});

			}

		}, rotationTimerDelay, rotationTimerElapsed);

		super.onResume();
	}


	@Override
	public void onPause() {

		// Stops the caption rotation while the screen is not visible; the null check covers a
		// pause with no running timer.
		if (rotationTimer!=null) {
			rotationTimer.cancel();
			rotationTimer.purge();
			rotationTimer = null;
		}

		super.onPause();
	}

	public void SetIdioma(int IDIOMA)
    {
        // Stores the choice in the launching intent as well, under the "Idioma" extra.
        getIntent().putExtra("Idioma", IDIOMA);

		SharedPreferences prefs = getSharedPreferences("languagedef", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("IDIOMAKIOSK", IDIOMA);
		// commit writes synchronously, so the stored language is on disk before the next screen
		// starts.
		edit.commit();

		psCommon.CURRENT_LANGUAGE=IDIOMA;
		// Rebuilds the help texts after the language change.
		cSecuence.InitializeHelpSystem();
    }

	public int GetIdioma()
    {
		SharedPreferences prefs = getSharedPreferences("languagedef", MODE_PRIVATE);
		// The 0 is never used when the key exists, because getInt then returns the stored value.
		// With no stored value, the device language is the fallback.
		int idiomaKiosk =(prefs.contains("IDIOMAKIOSK")?0:cCommon.GetIdiomaFromDevice());
		return prefs.getInt("IDIOMAKIOSK", idiomaKiosk);
    }

	public int GetSystemIdioma()
    {
		SharedPreferences prefs = getSharedPreferences("languagedef", MODE_PRIVATE);
		// Same pattern as GetIdioma but for the "IDIOMA" key, the language the rest of the app
		// runs in.
		int idioma=(prefs.contains("IDIOMA")?0:cCommon.GetIdiomaFromDevice());
		return prefs.getInt("IDIOMA", idioma);
    }

	// ================================
	// Bloqueo de salida de la aplicación
	// Pulsar 8 veces sobre el logo
	// para pedir la clave de salida
	// ================================
	private int exitClicks = 0;
	Timer exitTimer=null;

	/**
	 * Each banner tap calls this, so the counter is cleared only when 1500 ms pass without another
	 * tap. For example, eight taps each under 1.5 s apart reach askForExit, while a longer pause
	 * starts the count again from zero.
	 */
	private void restartExitTimer()
	{
		if (exitTimer!=null) {
			exitTimer.cancel();
			exitTimer.purge();
			exitTimer=null;
		}
		exitTimer = new Timer();
		exitTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				exitClicks =0;
			}

		}, 1500);
	}

    private void SetScreenView()
	{
		// Replaces the whole view tree, so every lookup and listener below must be redone on each
		// call, including after rotation.
		setContentView(R.layout.kiosk_idioma);

		RelativeLayout RL = (RelativeLayout) findViewById(R.id.kiosk_idioma_main_layout);
		int bc= cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"splashbackgroundcolor","");
		RL.setBackgroundColor(bc);

		TextView banner = (TextView) findViewById(R.id.kiosk_text_banner);
		banner.setShadowLayer(20,-2,2,Color.BLACK);
		banner.setText(cTicket.GetEmpresaNombreComercial());

		this.INC = new cIdiomasKioskComponent(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.INC.setLayoutParams(params);

		// The component gets a different dimension value depending on whether the kiosk is forced
		// into portrait.
		if (pBasics.isForcedPortrait()) {
			INC.setDimensions(7);
		} else {
			INC.setDimensions(8);
		}

		this.INC.CreateVisualComponent((LinearLayout) findViewById(R.id.kiosk_layout_languages));

		INC.setOnComponentListener(new cIdiomasKioskComponent.OnComponentListener() {
			@Override
			public void Selected(int idioma) {
				// Keeps the selection in a field so the intent built below can read it.
				_IDIOMA=idioma;
				cMain.CURRENT_IDIOMA=idioma;
				// Switches the resource locale before the next activity starts, so that screen
				// loads strings in the chosen language.
				ForceLocale(cMain.CURRENT_IDIOMA);

				SetIdioma(idioma);


				// With more than one service type for the kiosk, the customer picks one first
				// (request 1001). Otherwise the sales screen opens directly (request 1002) with
				// the configured till, code -1 and empty zone and seat.
				if (cPersistTiposServicio.HasMultiTiposServicio(cPersistTiposServicio.AmbitoEnum.kiosk)) {
					Intent i = new Intent(pKioskIdioma.this, pKioskKind.class);
					i.putExtra("LANGUAGE", _IDIOMA);
					startActivityForResult(i, 1001);
				} else {
					Intent i = new Intent(pKioskIdioma.this, pKioskSales.class);
					i.putExtra("CAJA", gsConfigData.GetConfig("CAJA", "CAJA"));
					i.putExtra("CODIGO", new Integer(-1));
					i.putExtra("ZONA", "");
					i.putExtra("PUESTO", "");
					i.putExtra("LANGUAGE", idioma);


					// Aplicar tarifa por defecto del ambito kiosk
					String DefaultTariff = cPersistTiposServicio.GetDefaultTariff(cPersistTiposServicio.AmbitoEnum.kiosk);
					// The tariff extra is added only when a default tariff is configured for the
					// kiosk.
					if (pBasics.isNotNullAndEmpty(DefaultTariff)) {
						i.putExtra("TARIFA", DefaultTariff);
					}
					startActivityForResult(i, 1002);

				}
			}
		});

		AdjustSizes();

		// Custom banner and background images replace the layout defaults only when they are
		// defined. Card elevation is set only on API 21 and above, where setElevation exists.
		cPersistKiosk.cKioskImages images = cPersistKiosk.getDefinedImages();
		if (images!=null) {
			if (images.banner!=null) {
				((ImageView) findViewById(R.id.kiosk_image_banner)).setImageDrawable(pImage.GetImagefromBytes(images.banner, this));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					((CardView) findViewById(R.id.kiosk_card_banner)).setElevation(15);
				}
			}
			if (images.background!=null) {
				((ImageView) findViewById(R.id.kiosk_image_background)).setImageDrawable(pImage.GetImagefromBytes(images.background, this));
			}
		}

		ImageView IB = (ImageView) findViewById(R.id.kiosk_image_banner);
		IB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts taps toward the hidden exit; restartExitTimer clears the count after a
				// pause.
				exitClicks++;
				if (exitClicks>=8) {
					askForExit();
				}
				restartExitTimer();
			}
		});
	}

	private void AdjustSizes()
	{

		// A forced-portrait mini kiosk keeps the sizes from the layout file. Every other case gets
		// the larger text sizes and a 60 dp top and 80 dp bottom padding on the payments block.
		if (pBasics.isForcedPortrait()){
			if (!pBasics.isPlusMiniKiosk()){
				TextView TV=(TextView) findViewById(R.id.kiosk_text_banner);
				TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				TV=(TextView) findViewById(R.id.kiosk_text_orderhere);
				TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
				TV=(TextView) findViewById(R.id.kiosk_text_paymentsaccepted);
				TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
				LinearLayout LL= (LinearLayout) findViewById(R.id.kiosk_layout_payments);
				LL.setPadding(0, pBasics.dpToPx(this,60), 0, pBasics.dpToPx(this,80));
			}
		} else {
			TextView TV=(TextView) findViewById(R.id.kiosk_text_banner);
			TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			TV=(TextView) findViewById(R.id.kiosk_text_orderhere);
			TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
			TV=(TextView) findViewById(R.id.kiosk_text_paymentsaccepted);
			TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
			LinearLayout LL= (LinearLayout) findViewById(R.id.kiosk_layout_payments);
			LL.setPadding(0, pBasics.dpToPx(this,60), 0, pBasics.dpToPx(this,80));
		}


		// With the dark theme, the captions turn white and the white variant of the "select
		// language" image is used, so they stay readable on a dark background.
		if (cPersistKiosk.IsDarkTheme()) {
			TextView OH = (TextView) findViewById(R.id.kiosk_text_orderhere);
			OH.setTextColor(Color.WHITE);

			TextView PA = (TextView) findViewById(R.id.kiosk_text_paymentsaccepted);
			PA.setTextColor(Color.WHITE);

			ImageView IV = (ImageView) findViewById(R.id.kiosk_seleccione_idioma);
			IV.setImageResource(R.drawable.seleccione1white);

		}
	}

	protected void ForceLocale(int localeindex) {
		Resources res = getBaseContext().getResources();
		AssetManager assets = res.getAssets();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Works on a copy of the current configuration, which is then applied to the base
		// context's resources by updateConfiguration.
		Configuration conf = new Configuration(res.getConfiguration());

		// Maps the app's language index to a Locale. Any index not listed, including 21 and
		// negative values, falls to plain English.
		switch (localeindex) {
			case 0:
				conf.locale = new Locale("es");
				break;
			case 1:
				conf.locale = new Locale("ca");
				break;
			case 2:
				conf.locale = new Locale("gl");
				break;
			case 3:
				conf.locale = new Locale("eu");
				break;
			case 4:
				conf.locale = new Locale("en", "GB");
				break;
			case 5:
				conf.locale = new Locale("fr");
				break;
			case 6:
				conf.locale = new Locale("de");
				break;
			case 7:
				conf.locale = new Locale("it");
				break;
			case 8:
				conf.locale = new Locale("pt");
				break;
			case 9:
				conf.locale = new Locale("zh","CN");
				break;
			case 10:
				conf.locale = new Locale("nl");
				break;
			case 11:
				conf.locale = new Locale("ru");
				break;
			case 12:
				conf.locale = new Locale("en","US");
				break;
			case 13:
				conf.locale = new Locale("pt","BR");
				break;
			case 14:
				conf.locale = new Locale("no");
				break;
			case 15:
				conf.locale = new Locale("iw");
				break;
			case 16:
				conf.locale = new Locale("tr");
				break;
			case 17:
				conf.locale = new Locale(pBasics.ARABIAN_LANGUAGE,pBasics.ARABIAN_COUNTRY);
				break;
			case 18:
				conf.locale = new Locale("ja");
				break;
			case 19:
				conf.locale = new Locale("es","PE");
				break;
			case 20:
				conf.locale = new Locale("en","AU");
				break;
			case 22:
				conf.locale = new Locale("da");
				break;
			case 23:
				conf.locale = new Locale("in");
				break;
			case 24:
				conf.locale = new Locale("zh","TW");
				break;
			case 25:
				conf.locale = new Locale("th","US");
				break;
			default:
				conf.locale = new Locale("en");
				break;
		}
		res.updateConfiguration(conf, dm);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves this screen directly; it goes through the password prompt like the
		// banner taps.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askForExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void askForExit()
	{
		// Restores the system language before building the prompt, so the password card appears in
		// the operator's language rather than the customer's.
		psCommon.CURRENT_LANGUAGE=GetSystemIdioma();
		cMain.CURRENT_IDIOMA=GetSystemIdioma();
		ForceLocale(GetSystemIdioma());
		final cVentaSecureExit cAMS=new cVentaSecureExit(this.context,this.context,true);
		cAMS.NombreActual="";
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(this.context);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> selectedOptionsList) {
				// Exits only when button index 0 is pressed and the entered value equals the
				// configured exit password, or the built-in default when none is configured. Any
				// other press, or a wrong value, leaves the kiosk open.
				if((index==0) && (pBasics.isEquals(cAMS.GetCurrentValue(),gsConfigData.GetConfigWithDefault("CAJA","KIOSK_EXIT_PASSWORD","887887")))){
					psCommon.CURRENT_LANGUAGE=GetSystemIdioma();
					cMain.CURRENT_IDIOMA=GetSystemIdioma();
					ForceLocale(GetSystemIdioma());

					Intent resultIntent = new Intent();
					resultIntent.putExtra("CAJA","");
					// Reports result code 1 with an empty till extra to the caller, then closes
					// this screen.
					setResult(1, resultIntent);
					finish();
				}

				// Returns true in every case.
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}
}
