/*
 * Splash activity that runs the app's start-up sequence and returns to its caller with
 * RESULT_FIRST_USER when the user may proceed, or RESULT_CANCELED when start-up fails, the licence
 * is declined or the setup wizard is left unfinished. The first onResume calls ExecuteSecuence,
 * which passes through a device-configuration step, the licence gate and an optional battery check
 * before starting the cConfigurar task. That task initialises the app in the background and shows
 * each step on the splash screen. When it succeeds, the setup wizard (pAssist) runs if it has not
 * been completed; otherwise ExecuteMain shows the what's-new screen and the VFD welcome before
 * finishing. Progress and resumption rely on the "languagedef" preferences ("CONFIGURED", "EULA",
 * "VERSION") and on request codes 1 and 2 in onActivityResult.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pExternalStorage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pSecondDisplay;
import com.zenvatix.siobase.common.pSecondDisplayDiscovery;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.forms.fEula;
import com.zenvatix.siodroid.forms.fWhatsNew;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public final class pSplash extends cSiodroidActivity {

    /**
     * The running initialisation task, created anew each time ExecuteSecuenceExtended gets past
     * its gates.
     */
    protected cConfigurar CSIN;

    private Button mEntrar;
    private ImageView mLogotipo;
    private ImageView mStatusImg;
    private TextView mStatus;
    private TextView mVersion;
    private ImageButton mImagen;

    /**
     * Accumulated status text, kept so that SetScreenView can put it back into mStatus when the
     * layout is set again.
     */
    private String TEXTO = "";
    private Boolean fTime = true;

    /**
     * Busy indicator shown in onPreExecute; it stays up while the setup wizard runs and is
     * destroyed once the task's result is handled.
     */
    inoutBusy IOB;

    /**
     * Set on the first onResume so that the start-up sequence runs only once per activity
     * instance, even though onResume fires again after dialogs and child activities.
     */
    boolean mIsLaunched = false;

    private StateHolder mStateHolder;

    /*CALLBACKS*/

    @Override
    public void onCreate(Bundle savedInstanceState) {

        TAG = "Splash";
        Log.d(TAG, "Splash State: onCreate()");
        super.onCreate(savedInstanceState);

        this.SetTitle(R.string.bienvenido_a_siodroid);

        // The help caption and the splash section of the help text back the help shown from this
        // screen.
        sHelpCaption = "AYUDA_INDICE";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Splash);

        // Establecemos layout para la pantalla
        SetScreenView();

        //Para que no nos salga el botón de Entrar hasta que esté todo iniciado
        mEntrar.setVisibility(Button.INVISIBLE);

        // Establecemos textview a vacío
        if (mStatus != null)
            mStatus.setText("");

        // SetScreenView must run before this and before the mEntrar and mStatus calls above,
        // because it inflates the layout and looks up those views.
        SetActionBar();

        cCommon.UpdateContext(this);
        // Establecemos el tamaño del monitor (auto)
        pBasics.setScreenInches(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        cCommon.UpdateContext(this);

        super.onResume();

        Log.d("OnBootReceiver", "onResume()");

        // Both factorypos kinds run in sticky immersive mode; this is reapplied on every resume
        // because the system can restore the bars while the activity is paused.
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
            case factorypos_market:
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
        }

        // The sequence starts from onResume, not onCreate, so the window is already visible when
        // the first dialogs or the busy indicator appear.
        if (!mIsLaunched) {
            mIsLaunched = true;
            Log.d("OnBootReceiver", "onResume(DENTRO)");
            ExecuteSecuence();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Comes back from the configuration screen: the device is marked configured so that
            // ExecuteSecuencePASS01 skips that screen next time, and the sequence resumes at the
            // licence gate.
            case 1:
                Log.d("OnBootReceiver", "onActivityResult()");
                SharedPreferences settings = getSharedPreferences("languagedef", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("CONFIGURED", true);
                editor.commit();
                ExecuteSecuenceExtended();
                break;
            case 2:
                // The wizard counts as finished only when the CLNT/ASISTENTEFINALIZADO setting is
                // "S"; otherwise the start is cancelled, and when it is finished the whole app
                // restarts so the new setup takes effect.
                if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"), "S")) {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                } else {
                    ((cMain) this.getApplicationContext()).RestartApp(this);
                }

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "Splash State: onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    /*  Dibujamos el skin según el tipo de pragma */
    private void SetScreenView() {

        // The factorypos kinds use their own splash layout; every layout must provide the ids
        // looked up below, because none of the lookups except mStatus is null-checked.
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
            case factorypos_market:
                setContentView(R.layout.splash_fpos);
                break;
            default:
                setContentView(R.layout.splash);
        }

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // USAR ESTOS PARAMETROS PARA INFLAR EL LAYOUT NECESARIO USANDO EL FICHERO SKIN
        int orientation = cMain.context.getResources().getConfiguration().orientation;
        RelativeLayout td = (RelativeLayout) findViewById(R.id.splash);
        td.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "splashbackgroundcolor", ""));

        if (cMain.currentPragma.ISLAUNCHER) {
            pBasics.hideLowerBar(this, td);
        }

        mVersion = (TextView) findViewById(R.id.splash_version);
        mVersion.setLayoutParams(cInterface.adjustSplashLiteralTopMargin(cMain.currentPragma.PRAGMAKIND, (RelativeLayout.LayoutParams) mVersion.getLayoutParams()));
        mVersion.setTypeface(psCommon.tf_Normal);
        mVersion.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "splashtextcolor", ""));

        // The status line is optional in a layout; it uses 18sp text when pBasics.isPlus8Inch() is
        // false and the layout's own size otherwise.
        mStatus = (TextView) findViewById(R.id.splash_avance);
        if (mStatus != null) {

            // Establecemos tipografía
            mStatus.setTypeface(psCommon.tf_Bold);
            // Establecemos el tamaño como el de release
            if (!pBasics.isPlus8Inch())
                mStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            mStatus.setText(TEXTO);

            mStatus.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "splashtextcolor", ""));
        }

        mStatusImg = (ImageView) findViewById(R.id.splash_avance_img);

        // Cargamos el logotipo respectivo
        mLogotipo = (ImageView) findViewById(R.id.splash_logotipo);

        Drawable drwLogotipo = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "logosiodroidsplash", "");
        if (drwLogotipo != null) {
            mLogotipo.setImageDrawable(drwLogotipo);
        } else {
            mLogotipo.setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "logosiodroidmenu", ""));
        }

        mEntrar = (Button) findViewById(R.id.splash_entrar);
        mEntrar.setTypeface(psCommon.tf_Bold);

        cMain cm = (cMain) this.getApplicationContext();

        String versionText = "";
        // Word order depends on the UI language: for example "Version 2.1" when
        // isVersionBeforeBuild is true for it, "2.1 Version" otherwise.
        if (cCommon.isVersionBeforeBuild(this.getResources().getConfiguration().locale.getLanguage())) {
            versionText = cCommon.getLanguageString(R.string.Version) + " " + cCommon.GetVersion();
        } else {
            versionText = cCommon.GetVersion() + " " + cCommon.getLanguageString(R.string.Version);
        }

        mVersion.setText(versionText);

        // A tap on Enter takes the same path as the automatic one from onPostExecute.
        mEntrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ExecuteMain();
            }
        });
    }

    /**
     * Final step before leaving the splash; it can run up to three times, because each gate calls
     * it again once its dialog closes.
     */
    protected void ExecuteMain() {
        // What's new once a build: fWhatsNew stores the build it was shown for ("VERSION" in "languagedef")
        if (getSharedPreferences("languagedef", 0).getInt("VERSION", 0) < cCommon.GetBuild()) {
            fWhatsNew whatsNew = new fWhatsNew();
            whatsNew.setOnWhatsNewCloseListener(new fWhatsNew.OnWhatsNewCloseListener() {
                @Override
                public void WhatsNewClose(Object sender) {
                    ExecuteMain();
                }
            });
            whatsNew.setContext(this);
            whatsNew.CreateLayout("main");
            return;
        }
        // When a VFD customer display is configured, the welcome text is shown on it first, and
        // the activity finishes only from the completion callback.
        gsDeviceVFD vfd = dDevices.LoadDeviceVFD();
        if (vfd != null) {
            try {
                vfd.Command_ShowWelcome("", pBasics.debrandString("SIODROID", cMain.currentPragma, cCommon.GetRegion()), cCommon.GetVersion(), this, new gsDeviceVFD.IWelcomeCompletedCallback() {
                    @Override
                    public void completed() {
                        ExecuteMainFinal();
                    }
                });
            } catch (Exception ex) {
                // If the display command throws, the welcome is skipped so that a faulty display
                // cannot block start-up.
                ExecuteMainFinal();
            }
        } else {
            ExecuteMainFinal();
        }
    }

    protected void ExecuteMainFinal() {
        // RESULT_FIRST_USER tells the caller that start-up completed and the main screen may open.
        setResult(RESULT_FIRST_USER, getIntent());
        finish();
    }

    /**
     * Builds an enabled custom toolbar action whose events go to OALIST, with the ticket line
     * carried in InfoExtra.
     */
    public gsAction CreateAction(String codigo, String caption, Drawable drawable, sdTicketLinea infoextra) {
        gsAction ga = new gsAction();
        ga.setCodigo(codigo);
        ga.setCaption(caption);
        ga.setIsEnabled(true);
        ga.setBitmapResource(drawable);
        ga.setAction(pEnum.ToolBarAction.Custom);
        ga.addOnActionListener(OALIST);
        ga.InfoExtra = infoextra;
        return ga;
    }

    public gsAction CreateAction(String codigo, String caption, Drawable drawable, sdTicketLinea infoextra, boolean enabled) {
        gsAction ga = new gsAction();
        ga.setCodigo(codigo);
        ga.setCaption(caption);
        ga.setIsEnabled(true);
        ga.setBitmapResource(drawable);
        ga.setAction(pEnum.ToolBarAction.Custom);
        ga.addOnActionListener(OALIST);
        // This overload ends with the caller's enabled flag, which replaces the true set a few
        // lines above.
        ga.setIsEnabled(enabled);
        ga.InfoExtra = infoextra;
        return ga;
    }

    /**
     * Returns true when the setup wizard has been launched, in which case the caller must wait for
     * onActivityResult with request code 2; returns false when the wizard was completed earlier.
     */
    protected boolean ExecuteAsistente() {
        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"), "S")) {
            // The wizard starts as ADMIN whether or not a licence is obtained from the serial; a
            // successful licence only adds an information message, and the wizard opens when that
            // message is dismissed.
            cLicenseManager.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {
                @Override
                public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
                    if (result == cLicenseManager.LicenseAdquiredResult.Successful) {
                        pMessage.ShowMessage(pSplash.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SIODROID_SERIAL_LICENSED), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                cMain.USUARIO = "ADMIN";
                                Intent i = new Intent(pSplash.this, pAssist.class);
                                startActivityForResult(i, 2);
                            }
                        });
                    } else {
                        cMain.USUARIO = "ADMIN";
                        Intent i = new Intent(pSplash.this, pAssist.class);
                        startActivityForResult(i, 2);
                    }
                }
            });
            return true;
        }

        return false;
    }

    // Iniciar la secuencia
    private void ExecuteSecuence() {

        // The stored preferences (SD card, image threads) before the sequence reads them
        cPreferences.loadPreferences();
        ExecuteSecuencePASS01();

    }

    /**
     * Devices that are not yet configured, are reported as Unknown by pCompliant and are not known
     * to pBasics go to the configuration screen; any other unconfigured device is marked
     * configured straight away.
     */
    private void ExecuteSecuencePASS01() {

        if (!cCommon.IsConfigured()) {
            Log.d("OnBootReceiver", "ExecuteSecuence()");
            if ((pCompliant.getDeviceIdentifier() == pCompliant.InternalDeviceEnum.Unknown) && !pBasics.isKnownDevice()) {
                StartConfigForResult();
            } else {
                // Does the same as onActivityResult request code 1, so both paths reach the
                // licence gate with CONFIGURED set.
                SharedPreferences settings = getSharedPreferences("languagedef", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("CONFIGURED", true);
                editor.commit();
                ExecuteSecuenceExtended();
            }
        } else {
            ExecuteSecuenceExtended();
        }
    }

    private void ExecuteSecuenceExtended() {

        // The licence agreement, in the language just chosen, until it is accepted ("EULA" in
        // "languagedef"); declining it ends the start.
        if (!getSharedPreferences("languagedef", 0).getBoolean("EULA", false)) {
            fEula eula = new fEula();
            eula.setOnEulaCloseListener(new fEula.OnEulaCloseListener() {
                @Override
                public void EulaClose(Object sender, boolean accepted) {
                    if (accepted) {
                        ExecuteSecuenceExtended();
                    } else {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                }
            });
            eula.setContext(this);
            eula.CreateLayout("main");
            return;
        }

        if ((cMain.currentPragma.ONLYINBATTERYPOWERED)) {
            if (!FillBatteryInfo().BatteryIsPresent) {
                pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.equiponovalido), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                return;
            }
        }

        // INICIALIZAMOS BBDD Y ALGUNAS CONFIGURACIONES (PREFERENCES)
        CSIN = new cConfigurar();
        // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread pool is
        // requested explicitly, so that other queued tasks cannot hold up start-up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            CSIN.executeOnExecutor(cConfigurar.THREAD_POOL_EXECUTOR, this);
        } else {
            CSIN.execute(this);
        }
    }

    private static class StateHolder {
        boolean mIsShowingDialog;
        boolean mIsLaunched = false;
    }

    /**
     * Clase encargada de inicializar la base de datos si fuera necesario.
     */
    public class cConfigurar extends AsyncTask<Context, String, Integer> {

        /**
         * Runs cSecuence.Initialize on the worker thread and forwards each step message to the UI
         * thread through publishProgress; the returned code is handled in onPostExecute (0
         * success, 1 failure with a message, anything else silent cancel).
         */
        private Integer RunThread() {
            return cSecuence.Initialize(new cSecuence.RequestCallback() {
                @Override
                public void onStep(String msg) {
                    // Con esto conseguimos mostrar el progreso al usuario
                    publishProgress(msg);
                }
            }, getResources());
        }

        @Override
        protected Integer doInBackground(Context... contextos) {
            // Aquí se ejecuta el hilo. Este método se ejecuta después de la carga inicial.
            return RunThread();
        }

        protected void onProgressUpdate(String... valores) {
            super.onProgressUpdate(valores);
            Log.d("cSincronizar", "onProgressUpdate(): " + valores[0]);

            // This local shadows the activity's TEXTO field, which is updated through
            // pSplash.this.TEXTO.
            String TEXTO = valores[0];

            switch (psCommon.currentPragma.PRAGMAKIND) {
                case factorypos_cashr_market:
                case factorypos_market:
                    // On the factorypos kinds the step text is not printed: the label shows
                    // INITIALIZING once, and only the image changes, when a message exactly
                    // matches one of three known step strings.
                    if ((mStatus != null) && (!pBasics.isNotNullAndEmpty(mStatus.getText().toString()))) {
                        mStatus.setText(psCommon.getMasterLanguageString("INITIALIZING"));
                        pSplash.this.TEXTO = (String) mStatus.getText();
                    }

                    if (mStatusImg != null) {

                        if (pBasics.isEquals(TEXTO, cCommon.getLanguageString(R.string.iniciando)))
                            mStatusImg.setImageResource(R.drawable.ic_seqrecurso_2);

                        if (pBasics.isEquals(TEXTO, cCommon.getLanguageString(R.string.bbddconfiguradas)))
                            mStatusImg.setImageResource(R.drawable.ic_seqrecurso_3);

                        if (pBasics.isEquals(TEXTO, cCommon.getLanguageString(R.string.procesofinalizado)))
                            mStatusImg.setImageResource(R.drawable.ic_seqrecurso_4);
                    }
                    break;
                default:
                    if (mStatus != null) {
                        // Each step is appended on a new line; because onCreate clears the label,
                        // the first step gives "\nIniciando", and a second one gives
                        // "\nIniciando\nBBDD".
                        mStatus.setText(mStatus.getText().toString() + "\n" + TEXTO);
                        pSplash.this.TEXTO = (String) mStatus.getText();
                    }
                    break;
            }
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the work starts: if data is set to live on the SD card
            // and no external storage is found, beta builds may switch to internal storage, while
            // other builds only show a modal notice and keep the setting.
            if (gsGenericCommon.gsGenericCommonValues.onSDCARD) {
                if (pExternalStorage.getExternalStoragePath() == null) {
                    if (cMain.currentPragma.ISBETA) {
                        // When the question is accepted, the SD card flag is cleared everywhere it
                        // is kept (default preferences, cPreferences, the last-boot record and
                        // gsGenericCommon), so the initialisation that follows uses internal
                        // storage.
                        if (pQuestion.Run(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.nosdcardquestion), pSplash.this)) {

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("ed_sdcard", false);
                            editor.commit();
                            cPreferences.SDCARD = false;
                            cPreferences.setLastBootSDCARD(false);
                            gsGenericCommon.gsGenericCommonValues.onSDCARD = false;
                        }
                    } else {
                        pMessage.ShowMessageModal(pSplash.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.nosdcard));
                    }
                }
            }

            // Whether a second display is attached is recorded before initialisation, so the
            // background work can read it.
            pSecondDisplay.IS_SECOND_DISPLAY_PRESENT = pSecondDisplayDiscovery.Companion.isSecondDisplayAttached();

            IOB = inoutBusy.show(pSplash.this, cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "SplashDarkProgress", ""));
        }


        @Override
        protected void onPostExecute(Integer result) {
            // On success the blue card reader is started in both switch branches, and the busy
            // indicator is removed only when no wizard needs to run.
            super.onPostExecute(result);

            // Finalizado del thread. Mostramos la información al usuario
            if (result == 0) {
                // Esperamos a toque
                switch (cMain.currentPragma.PRAGMAKIND) {
                    case kiosk_market:
                    case kiosk_beta:
                        cSecuence.InitializeBlueCardReader();
                        if (!ExecuteAsistente()) {
                            inoutBusy.destroy(IOB);
                            ExecuteMain();
                        } else {
                            // esperamos hasta que termine el asistente (onActivityResult)
                        }
                        break;
                    default:
                        cSecuence.InitializeBlueCardReader();
                        if (!ExecuteAsistente()) {
                            inoutBusy.destroy(IOB);
                            ExecuteMain();
                        } else {
                            // esperamos hasta que termine el asistente (onActivityResult)
                        }
                        break;
                }
            } else if (result == 1) {
                // Code 1 means initialisation failed: the user is told before the activity
                // finishes as cancelled.
                inoutBusy.destroy(IOB);
                pMessage.ShowMessageModal(pSplash.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.falloaliniciarelprograma));
                setResult(RESULT_CANCELED, getIntent());
                finish();
            } else {
                inoutBusy.destroy(IOB);
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        }
    }

    protected void ExitApplication() {
        finish();
    }

    /**
     * Puts the server version string into the version label, replacing the local version text.
     */
    protected void Ping() {
        syAdmin.RequestCallback rc = new syAdmin.RequestCallback() {
            @Override
            public void onResponseReceived(String codigo) {
                mVersion.setText(codigo);
            }

            @Override
            public void onError(Throwable exception) {
                mVersion.setText("error");
            }
        };
        mVersion.setText(syAdmin.getJsonServerVersion());
    }

    // EVENTOS

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so that start-up cannot be interrupted partway through the sequence.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Desactivamos el botón atrás
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
