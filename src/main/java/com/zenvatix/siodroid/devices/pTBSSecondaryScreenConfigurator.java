/*
 * Configures how a secondary customer display shows its screen: a background kind (none, single
 * image, image carousel from a folder, or web page), a header text, the number of rows and
 * columns, and the text alignment and size. When built, the screen loads the current setup and
 * shows one of four mode panels chosen by the index SD_MODEACTUAL. For model "VFD00024" the setup
 * is read from and written to pIntegratedDisplay as JSON; for any other model it goes through REST
 * requests to ADDRESS. Saving runs as a chain: a confirmation, the busy indicator, SD_CanSaveData,
 * SD_PrefetchFiles (Base64 of the chosen images), SD_SaveData (a cDisplaySetup filled from the
 * widgets and sent), and finally rows and columns stored in the "seconddisplay" preferences. The
 * busy indicator IOB is shared between these callbacks and every access to it is guarded by
 * IOBOBJECT.
 */
package com.zenvatix.siodroid.devices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pIntegratedDisplay;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.exporters.sioseconddisplay.restful.cRestfulBase;
import com.zenvatix.siodroid.exporters.sioseconddisplay.restful.cRestfulDisplayGetSetup;
import com.zenvatix.siodroid.exporters.sioseconddisplay.restful.cRestfulDisplaySetup;
import com.zenvatix.siodroid.exporters.sioseconddisplay.structs.cDisplaySetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.zenvatix.base64.Base64;

/**
 * Relies on inherited members it never declares: TAG, SetTitle, sHelpCaption/sHelpBody,
 * ActivityMenu, layoutActionsPDA, CreateAction, MountCabecera, SetActionBar and
 * LaunchFileSelectorDirectory. DoAction and MenuCreated are its overrides of the base activity.
 */
public class pTBSSecondaryScreenConfigurator extends cSiodroidActivity {

    // Enum con los modelos de los monitores
    private enum VfdModel {
        /**
         * Common is the only value, so every switch on mVfdModel has a single branch. The back
         * key, the "continuar" action and screen building therefore always reach the SD_ methods.
         */
        Common
    }

    // Vfd Model
    private VfdModel mVfdModel;

    // Context
    private Context context;

    // Action bar
    gsActionBar ABAR = null;

    // Vars Generales Secondary Screen
    private cDisplaySetup mDISPLAY_SETUP;
    // Modo actual para el SD (0-3)
    private int SD_MODE;
    /**
     * SD_MODEACTUAL is the index (0 to 3) of the mode panel currently shown: 0 None, 1
     * SingleImage, 2 Carousel, 3 Web, as mapped by GetMonitorMode(int). SD_MODE keeps the index
     * that was derived from the loaded setup. The arrow buttons wrap SD_MODEACTUAL within 0 to
     * SD_MAXMODE - 1.
     */
    private int SD_MODEACTUAL;
    // Max mode
    private int SD_MAXMODE = 4;
    // Vars para seconddisplaycommon
    private TextView tv_Current_Counter;
    /**
     * These labels are bound in SD_SetScreenView and rewritten by SD_SelectMode, so SD_SelectMode
     * must not run before the layout has been set and the labels have been looked up.
     */
    private TextView tv_Current_Caption;
    private TextView tv_Current_Text;
    private ImageView iv_Current_Mode;

    // Persistencia de last filename
    private String mLAST_SAVED_FILENAME;
    // Max slide files
    private static int MAX_SLIDE_FILES = 12;

    /**
     * The four background kinds. The helper methods at the end of the class derive everything else
     * from a value of this enum: the int index, the one-letter value sent as backgroundKind ("N",
     * "I", "C", "W"), the caption and text language keys, and the drawable name.
     */
    enum BackgroundModeEnum {
        None,
        SingleImage,
        Carousel,
        Web,
    }

    /**
     * SD_SaveData calls this with the success flag and the vfdKind and vfdKindCols strings of the
     * setup it sent. Callers store those strings as numrows and numcols only when saved is true.
     */
    interface ISaveDataListener {
        void DataSaved(boolean saved, String rows, String cols);
    }

    /**
     * Receives the Base64 strings of the background images in the order they were encoded. On
     * failure, and in modes without images, files is an empty array.
     */
    interface IPrefetchDataListener {
        void FilesFetched(boolean saved, String[] files);
    }

    // Modelo de Vfd
    private String MODEL;
    // Dirección del servidor wifi
    private String ADDRESS;

    // Inout busy
    inoutBusy IOB = null;

    // IOB Busy
    private static final Object IOBOBJECT = new Object();

    // Activity override
    @Override
    public void onCreate(Bundle savedInstanceState) {

        TAG = "pTBSSecondaryScreenConfigurator";

        Log.d(TAG, "Activity State: onCreate()");
        context = this;
        super.onCreate(savedInstanceState);

        context = this;
        cCommon.UpdateContext(this);

        // Establezco el título de la pantalla
        this.SetTitle(R.string.Configuracion_Visor);

        // Obtengo el modelo y la dirección
        MODEL = getIntent().getStringExtra("MODEL");
        // MODEL selects the transport in both SD_LoadData and SD_SaveData: "VFD00024" uses
        // pIntegratedDisplay, and any other value uses REST requests built with ADDRESS.
        ADDRESS = getIntent().getStringExtra("ADDRESS");
        // Control del modo
        mVfdModel = VfdModel.Common;

        // Establezco la ayuda
        sHelpCaption = "AYUDA_LOGIN";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Login);

        // Define la vista según el modo
        SetScreenView();

        // Define las acciones para la vista principal
        SetActionBar();
    }

    /**
     * The back key is consumed (returns true) and sent to the discard confirmation, so the
     * activity only closes if the user accepts. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Si llega el código de atrás
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Discrimino en dependencia del modo
            switch (mVfdModel) {
                case Common:
                    SD_ExitDiscarding();
                    break;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilding the view also runs SD_FillData, so a rotation reloads the setup from the device
     * and resets the widgets with recalc true. Any unsaved edits are replaced by the stored
     * values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Cambia la orientación y vuelvo a montar las vistas
        SetScreenView();
    }

    /**
     * SD_SetScreenView sets the content view first, then SetSecondaryScreenActions builds a new
     * gsActionBar. Both steps run again on every configuration change.
     */
    private void SetScreenView() {
        // Discrimino en dependencia del modo
        switch (mVfdModel) {
            case Common:
                SD_SetScreenView();
                break;

        }

        // Establecer las acciones de la pantalla
        SetSecondaryScreenActions();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Creates a new anchored action bar holding one action, parents it to the inherited
     * layoutActionsPDA and shows it. DoAction recognises that action by matching its code against
     * "continuar", ignoring case.
     */
    public void SetSecondaryScreenActions() {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = this.ActivityMenu;

        ABAR.setParentView(layoutActionsPDA);

        // Para que se vean los botones
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);


        ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        // Crea los componentes fisicos necesarios (botones en la action bar)
        ABAR.CreateVisualComponent();
        ABAR.Show();
    }

    /**
     * The "continuar" action leads to SD_ExitDiscarding, which closes the screen without sending
     * anything, after a confirmation. Codes other than "continuar" are ignored.
     */
    @Override
    protected void DoAction(gsAction a) {

        if (a.getCodigo().equalsIgnoreCase("continuar")) {
            // Discrimino en dependencia del modo
            switch (mVfdModel) {
                case Common:
                    SD_ExitDiscarding();
                    break;
            }
        }

    }

    /**
     * Sets result code 1 when ok is true and 0 otherwise, each with an empty Intent. The activity
     * only finishes when changepass is true; otherwise the result is set and the screen stays
     * open.
     */
    public void finishActivity(boolean ok, boolean changepass)
    {
        Intent loginIntent = new Intent();
        if (ok)
        {
            setResult(1, loginIntent);
        }
        else
        {
            setResult(0, loginIntent);
        }
        if (changepass)
            finish();
    }

    // ---------------------------------
    // Secondary Screen view
    // ---------------------------------

    int orientation;
    /**
     * The root layout and the orientation are captured again on each SD_SetScreenView call,
     * because that call replaces the whole content view.
     */
    RelativeLayout lv;

    protected void SD_SetScreenView() {
        // Establezco el layout
        setContentView(R.layout.seconddisplay);

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        orientation = getResources().getConfiguration().orientation;

        // Obtengo el RelativeLayout
        lv = (RelativeLayout) findViewById(R.id.vfdsunmit1);

        // Seteo el fondo principal
        lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforlogin", ""));

        // Crea los botones y demás elementos graficos necesarios
        LinearLayout ll_cabecera = (LinearLayout) findViewById(R.id.vfd_cabecera);
        // MountCabecera is inherited and fills the header container of the new layout.
        MountCabecera(context, ll_cabecera);

        // Establezco los valores por defecto para los botones
        Button btnAceptar = (Button) findViewById(R.id.vfd_button_aceptar);
        btnAceptar.setBackgroundResource(R.drawable.btn_siodroid_green);
        // Asigno la funcionalidad del botón
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Salgo guardando
                SD_ExitSaving();
            }
        });

        Button btnCancelar = (Button) findViewById(R.id.vfd_button_cancelar);
        btnCancelar.setBackgroundResource(R.drawable.btn_siodroid_red);
        // Asigno la funcionalidad del botón
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Salgo sin guardar
                SD_ExitDiscarding();
            }
        });

        // Test sends the same setup as accept, but leaves the screen open after success.
        Button btnTest = (Button) findViewById(R.id.vfd_button_test);
        btnTest.setBackgroundResource(R.drawable.btn_siodroid_blue);
        // Asigno la funcionalidad del botón
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo de self check
                SD_SelfCheck();
            }
        });

        // Botón previous
        ImageView ivPrevious = (ImageView) findViewById(R.id.vfd_previous);
        // Previous and next only change which panel is shown; nothing is sent until accept or test
        // is used.
        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cambio el modo y dibujo
                SD_SelectPreviousMode();
            }
        });

        // Botón next
        ImageView ivNext = (ImageView) findViewById(R.id.vfd_next);
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cambio el modo y dibujo
                SD_SelectNextMode();
            }
        });

        // Labels
        tv_Current_Counter = (TextView) findViewById(R.id.vfd_current_counter);
        tv_Current_Caption = (TextView) findViewById(R.id.vfd_current_caption);
        tv_Current_Text = (TextView) findViewById(R.id.vfd_current_text);
        iv_Current_Mode = (ImageView) findViewById(R.id.vfd_current_mode);

        // Vacío el texto actual inicialmente
        tv_Current_Counter.setText("");
        tv_Current_Caption.setText("");
        // The labels start empty because on the REST path the setup arrives asynchronously;
        // SD_SelectMode fills them once the setup is known.
        tv_Current_Text.setText("");

        // Cargo la información
        SD_FillData();

    }

    /**
     * Sends the current settings without leaving the screen. The chain is: confirmation, busy
     * indicator, validation, image prefetch, then save. This is the same chain as SD_ExitSaving
     * except that the success message closes nothing and no log entries are written.
     */
    private void SD_SelfCheck() {
        // Pregunto si desea continuar para enviar los cambios
        pQuestion pq = new pQuestion(
                cCommon.getLanguageString(R.string.Informacion),
                cCommon.getLanguageString(R.string.Desea_enviar_los_cambios_al_dispositivo_vfd_para_selfcheck_),
                context);
        pq.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult res) {
                // Según el resultado
                if (res == pQuestion.DialogResult.OK) {
                    // IOB is created only if none exists. Because IOBOBJECT is static, this
                    // check-then-create cannot interleave with the destroy blocks in the
                    // callbacks, including those of another instance of this activity.
                    synchronized (IOBOBJECT) {
                        if (IOB == null)
                            IOB = inoutBusy.show(pTBSSecondaryScreenConfigurator.this, true);
                    }
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            // Si puedo salvar datos
                            if (SD_CanSaveData()) {
                                // Prefetcheo los archivos
                                SD_PrefetchFiles(new IPrefetchDataListener() {
                                    @Override
                                    public void FilesFetched(final boolean saved, final String[] files) {
                                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Si encontró correctamente los archivos
                                                if (saved) {
                                                    SD_SaveData(files, new ISaveDataListener() {
                                                        @Override
                                                        public void DataSaved(boolean saved, String rows, String cols) {
                                                            // The busy indicator is removed on both outcomes,
                                                            // before any message appears.
                                                            synchronized (IOBOBJECT) {
                                                                inoutBusy.destroy(IOB);
                                                                IOB = null;
                                                            }
                                                            if (saved) {
                                                                // The row and column choices are stored only after a
                                                                // successful send. The values are the setup's
                                                                // vfdKind ("4" or "2") and vfdKindCols ("30", "20"
                                                                // or "40").
                                                                SetSPRows(rows);
                                                                SetSPCols(cols);

                                                                // Message de ok
                                                                pMessage.ShowMessage(
                                                                        pTBSSecondaryScreenConfigurator.this,
                                                                        cCommon.getLanguageString(R.string.Informacion),
                                                                        cCommon.getLanguageString(R.string.ENVIO_VFD_OK),
                                                                        pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                                                                            @Override
                                                                            public void MessageCallback() {
                                                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                            } else {
                                                                // Message de error
                                                                pMessage.ShowMessage(
                                                                        pTBSSecondaryScreenConfigurator.this,
                                                                        cCommon.getLanguageString(R.string.Informacion),
                                                                        cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD),
                                                                        pEnum.MensajeKind.Error);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Prefetch failed (an unreadable image or an empty
                                                    // folder): nothing is sent, and the error message
                                                    // follows once the busy indicator is cleared.
                                                    synchronized (IOBOBJECT) {
                                                        inoutBusy.destroy(IOB);
                                                        IOB = null;
                                                    }
                                                    // Message de error
                                                    pMessage.ShowMessage(
                                                            pTBSSecondaryScreenConfigurator.this,
                                                            cCommon.getLanguageString(R.string.Informacion),
                                                            cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD),
                                                            pEnum.MensajeKind.Error);
                                                }
                                            }
                                        });

                                    }
                                });

                            } else {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                                // No puedo salvar datos ya que hay que rellenar datos necesariamente
                                pMessage.ShowMessage(
                                        pTBSSecondaryScreenConfigurator.this,
                                        cCommon.getLanguageString(R.string.Informacion),
                                        cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD),
                                        pEnum.MensajeKind.Alert);
                            }
                        }
                    });
                }
            }
        });
        // From here on, the whole flow is driven only by the onResult callback; a result other
        // than OK does nothing.
        pq.RunNoModal();
    }

    /**
     * Same validation, prefetch and save chain as SD_SelfCheck, but it writes log entries and
     * closes the screen once the success message is dismissed. On any failure the screen stays
     * open, so the user can correct the input and retry.
     */
    private void SD_ExitSaving() {
        // Pregunto si desea continuar
        pQuestion pq = new pQuestion(
                cCommon.getLanguageString(R.string.Informacion),
                cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_y_cerrar_la_pantalla_),
                context);
        pq.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult res) {
                // Según el resultado
                if (res == pQuestion.DialogResult.OK) {
                    synchronized (IOBOBJECT) {
                        if (IOB == null)
                            IOB = inoutBusy.show(pTBSSecondaryScreenConfigurator.this, true);
                    }
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            // Si puedo salvar datos
                            if (SD_CanSaveData()) {
                                // Prefetcheo los archivos
                                SaveLogInformation("Before calling SD_PrefetchFiles");
                                SD_PrefetchFiles(new IPrefetchDataListener() {
                                    @Override
                                    public void FilesFetched(boolean saved, final String[] files) {
                                        // Here the saved flag is checked before posting, so only
                                        // the success path is deferred to the main looper.
                                        if (saved) {
                                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SaveLogInformation("Files transferred OK");
                                                    SD_SaveData(files, new ISaveDataListener() {
                                                        @Override
                                                        public void DataSaved(boolean saved, String rows, String cols) {
                                                            synchronized (IOBOBJECT) {
                                                                inoutBusy.destroy(IOB);
                                                                IOB = null;
                                                            }
                                                            if (saved) {
                                                                // Seteamos las filas y columnas
                                                                SetSPRows(rows);
                                                                SetSPCols(cols);

                                                                // Message de ok
                                                                pMessage.ShowMessage(
                                                                        pTBSSecondaryScreenConfigurator.this,
                                                                        cCommon.getLanguageString(R.string.Informacion),
                                                                        cCommon.getLanguageString(R.string.ENVIO_VFD_OK),
                                                                        pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                                                                            @Override
                                                                            public void MessageCallback() {
                                                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // Salgo de la pantalla
                                                                                        pTBSSecondaryScreenConfigurator.this.finish();

                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                            } else {
                                                                // Message de error
                                                                pMessage.ShowMessage(
                                                                        pTBSSecondaryScreenConfigurator.this,
                                                                        cCommon.getLanguageString(R.string.Informacion),
                                                                        cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD),
                                                                        pEnum.MensajeKind.Error);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            SaveLogInformation("Files transferred OK");
                                            synchronized (IOBOBJECT) {
                                                inoutBusy.destroy(IOB);
                                                IOB = null;
                                            }
                                            // Message de error
                                            pMessage.ShowMessage(
                                                    pTBSSecondaryScreenConfigurator.this,
                                                    cCommon.getLanguageString(R.string.Informacion),
                                                    cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD),
                                                    pEnum.MensajeKind.Error);
                                        }
                                    }
                                });

                            } else {
                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }
                                // No puedo salvar datos ya que hay que rellenar datos necesariamente
                                pMessage.ShowMessage(
                                        pTBSSecondaryScreenConfigurator.this,
                                        cCommon.getLanguageString(R.string.Informacion),
                                        cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD),
                                        pEnum.MensajeKind.Alert);
                            }

                        }
                    });
                }
            }
        });
        pq.RunNoModal();
    }

    /**
     * Stores the row count under "numrows" in the private "seconddisplay" preferences. apply
     * writes to disk asynchronously, but later reads in this process already see the new value.
     */
    private void SetSPRows(String rows) {
        // Obtengo Preferences
        SharedPreferences sp = context.getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
        // Obtengo editor
        SharedPreferences.Editor spe = sp.edit();

        // Asigno el valor de numrows
        spe.putString("numrows", rows);
        // Aplico
        spe.apply();
    }

    /**
     * Stores the column count under "numcols" in the same "seconddisplay" preferences file as
     * SetSPRows.
     */
    private void SetSPCols(String cols) {
        // Obtengo Preferences
        SharedPreferences sp = context.getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
        // Obtengo editor
        SharedPreferences.Editor spe = sp.edit();

        // Asigno el valor de numcols
        spe.putString("numcols", cols);
        // Aplico
        spe.apply();
    }

    /**
     * Asks for confirmation and, on OK, posts finish to the main looper. Nothing is sent and no
     * preference is written, so every edit made on the screen is dropped.
     */
    private void SD_ExitDiscarding() {
        // Pregunto si desea continuar
        pQuestion pq = new pQuestion(
                cCommon.getLanguageString(R.string.Informacion),
                cCommon.getLanguageString(R.string.Desea_salir_sin_guardar_los_cambios_),
                context);
        pq.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult res) {
                // Según el resultado
                if (res == pQuestion.DialogResult.OK) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            // Salgo de la pantalla
                            pTBSSecondaryScreenConfigurator.this.finish();

                        }
                    });
                }
            }
        });
        pq.RunNoModal();
    }

    /**
     * The single entry point used when the view is (re)built; all loading is done by SD_LoadData.
     */
    private void SD_FillData() {

        // Método principal de carga de datos
        SD_LoadData();
    }

    /**
     * Both branches end in SD_SelectMode(..., true), which copies mDISPLAY_SETUP into the widgets.
     * The integrated display is read synchronously, and a null result falls back to defaults. The
     * REST request finishes asynchronously, and a failure shows an error before the same defaults
     * are applied. mLAST_SAVED_FILENAME comes from the "filename" preference, or "" if none.
     */
    private void SD_LoadData() {
        synchronized (IOBOBJECT) {
            if (IOB == null)
                IOB = inoutBusy.show(this, true);
        }
        // The integrated display ("VFD00024") is read in-process and needs no ADDRESS.
        if (pBasics.isEquals("VFD00024", MODEL)) {
            // Obtengo datos de visualización del monitor
            SharedPreferences sp = context.getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
            mLAST_SAVED_FILENAME = sp.getString("filename", "");

            // Obtengo la información
            JSONObject jo = pIntegratedDisplay.GetSetup();
            // On this path the busy indicator is shown and removed within the same synchronous
            // call, before the result is examined.
            synchronized (IOBOBJECT) {
                inoutBusy.destroy(IOB);
                IOB = null;
            }
            if (jo != null) {
                // Datos obtenidos
                Gson gson = new Gson();
                // Gson maps the JSON object onto the cDisplaySetup fields by name, through its
                // string form.
                mDISPLAY_SETUP = gson.fromJson(jo.toString(), cDisplaySetup.class);

                // Asigno el modo correcto
                SD_MODE = GetMonitorModeFromEnum(GetModeForValue(mDISPLAY_SETUP.backgroundKind));
                SD_MODEACTUAL = SD_MODE;
                // Seteo el modo según la variable mode
                SD_SelectMode(SD_MODEACTUAL, true);
            } else {
                // Datos por defecto
                mDISPLAY_SETUP = new cDisplaySetup();
                // Defaults: no images, kind "N", 15000 ms lapse, empty URL and header, 4 rows, 30
                // columns, right alignment, medium size. These match the fallback cases of the
                // radio switches in SD_SelectMode.
                mDISPLAY_SETUP.backgroundImages = new String[0];
                mDISPLAY_SETUP.backgroundKind = "N";
                mDISPLAY_SETUP.backgroundTimeLapse = 15000;
                mDISPLAY_SETUP.backgroundWebUrl = "";
                mDISPLAY_SETUP.textMain = "";
                mDISPLAY_SETUP.vfdKind = "4";
                mDISPLAY_SETUP.vfdKindCols = "30";
                mDISPLAY_SETUP.vfdKindAlign = "R";
                mDISPLAY_SETUP.vfdKindSize = "M";
                // Asigno el modo correcto
                SD_MODE = GetMonitorModeFromEnum(GetModeForValue(mDISPLAY_SETUP.backgroundKind));
                SD_MODEACTUAL = SD_MODE;

                // Seteo el modo según la variable mode
                SD_SelectMode(SD_MODEACTUAL, true);
            }
        } else {
            // Buscar info de monitor via restful
            cRestfulDisplayGetSetup gds = new cRestfulDisplayGetSetup(ADDRESS);
            gds.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {
                }

                @Override
                public void onFinished(cRestfulBase.RequestResultStatus result, Object data) {
                    // The busy indicator is cleared first, whatever the result, before the
                    // preferences are read.
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }
                    // Obtengo datos de visualización del monitor
                    SharedPreferences sp = context.getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
                    mLAST_SAVED_FILENAME = sp.getString("filename", "");

                    // Datos obtenidos
                    if (result == cRestfulBase.RequestResultStatus.Succesful) {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the request's data object is the parsed setup, cast
                                // directly to cDisplaySetup.
                                mDISPLAY_SETUP = (cDisplaySetup) data;
                                // Asigno el modo correcto
                                SD_MODE = GetMonitorModeFromEnum(GetModeForValue(mDISPLAY_SETUP.backgroundKind));
                                SD_MODEACTUAL = SD_MODE;
                                // Seteo el modo según la variable mode
                                SD_SelectMode(SD_MODEACTUAL, true);
                            }
                        });
                    } else {
                        // Defaults are applied only after the user dismisses the error; until then
                        // the labels stay empty, as SD_SetScreenView left them.
                        pMessage.ShowMessage(
                                pTBSSecondaryScreenConfigurator.this,
                                cCommon.getLanguageString(R.string.Informacion),
                                cCommon.getLanguageString(R.string.ERROR_READ_SD_PARAMETERS),
                                pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        // Datos por defecto
                                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDISPLAY_SETUP = new cDisplaySetup();
                                                mDISPLAY_SETUP.backgroundImages = new String[0];
                                                mDISPLAY_SETUP.backgroundKind = "N";
                                                mDISPLAY_SETUP.backgroundTimeLapse = 15000;
                                                mDISPLAY_SETUP.backgroundWebUrl = "";
                                                mDISPLAY_SETUP.textMain = "";
                                                mDISPLAY_SETUP.vfdKind = "4";
                                                mDISPLAY_SETUP.vfdKindCols = "30";
                                                mDISPLAY_SETUP.vfdKindAlign = "R";
                                                mDISPLAY_SETUP.vfdKindSize = "M";
                                                // Asigno el modo correcto
                                                SD_MODE = GetMonitorModeFromEnum(GetModeForValue(mDISPLAY_SETUP.backgroundKind));
                                                SD_MODEACTUAL = SD_MODE;
                                                // Seteo el modo según la variable mode
                                                SD_SelectMode(SD_MODEACTUAL, true);
                                            }
                                        });
                                    }
                                });
                    }
                }
            });
            // Run starts the request; the result comes back only through the callback above.
            gds.Run();
        }
    }

    /**
     * Maps the panel index to a background kind: 0 None, 1 SingleImage, 2 Carousel, 3 Web. Any
     * other value, for example 5 or -1, gives None.
     */
    private BackgroundModeEnum GetBackgroundModeFromValue(int mode) {
        if (mode == 0)
            return BackgroundModeEnum.None;
        if (mode == 1)
            return BackgroundModeEnum.SingleImage;
        if (mode == 2)
            return BackgroundModeEnum.Carousel;
        if (mode == 3)
            return BackgroundModeEnum.Web;
        return BackgroundModeEnum.None;
    }

    /**
     * None always passes. SingleImage and Carousel need a non-empty vfd_filename, and Web needs a
     * non-empty vfd_edit_web_address. Those views exist only while the matching panel is inflated,
     * which SD_SelectMode ensures for the current index.
     */
    private boolean SD_CanSaveData() {

        // Discrimino según el modo actual
        switch (GetBackgroundModeFromValue(SD_MODEACTUAL)) {
            case None:
                return true;
            case SingleImage:
            case Carousel:

                // Si el filename no tiene nada rellenado, debo avisar que no puedo grabar
                if (!pBasics.isNotNullAndEmpty(((TextView) findViewById(R.id.vfd_filename)).getText().toString()))
                    return false;
                break;
            case Web:

                // Si la dirección web no tiene nada rellenado, debo avisar que no puedo grabar
                if (!pBasics.isNotNullAndEmpty(((TextView) findViewById(R.id.vfd_edit_web_address)).getText().toString()))
                    return false;
                break;
        }

        // Puedo salvar datos
        return true;
    }

    /**
     * Reads the whole file into memory with loadFile and returns it encoded by the imported Base64
     * encoder. Read errors propagate as IOException.
     */
    private String encodeFileToBase64Binary(String fileName)
            throws IOException {

        File file = new File(fileName);
        byte[] bytes = loadFile(file);
        String encodedString = Base64.encode(bytes);

        return encodedString;
    }

    /**
     * Allocates an array of the file's length, then reads until the array is full or read returns
     * -1. For example, a 10-byte file read as 6 bytes and then 4 ends with offset 10. A file that
     * yields fewer bytes than its length throws IOException, and the stream is closed in finally
     * on every path.
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {

        long length = file.length();
        byte[] bytes = new byte[(int) length];

        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // A short read means end of stream came before file.length() bytes.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        return bytes;
        } finally {
            is.close();
        }
    }

    /**
     * Produces the Base64 images for the current mode. None and Web report success with an empty
     * array at once. SingleImage encodes the one file and calls back synchronously, reporting
     * failure if encoding throws. Carousel encodes the bmp, jpg and png files in the chosen folder
     * and reports through posted runnables.
     */
    private void SD_PrefetchFiles(final IPrefetchDataListener listener) {

        // Discrimino según el modo actual
        switch (GetBackgroundModeFromValue(SD_MODEACTUAL)) {
            case None:
            case Web:
                if (listener != null)
                    listener.FilesFetched(true, new String[0]);
                break;
            case SingleImage:
                // Files
                String filename0 = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();
                // Codifico la imagen de fondo
                try {
                    String base64 = encodeFileToBase64Binary(filename0);
                    if (listener != null)
                        listener.FilesFetched(true, new String[]{base64});
                } catch (Exception ex) {
                    if (listener != null)
                        listener.FilesFetched(false, new String[0]);
                }
                break;
            case Carousel:

                // Files
                String filename = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();

                // Cojo los files
                File dfile = new File(filename);
                List<String> files = new ArrayList<>();
                // A path that does not exist or is not a directory leaves the list empty, which
                // leads to the same "no images" alert as an empty folder.
                if (dfile.exists() && dfile.isDirectory()) {
                    File[] flist = dfile.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // The extension check ignores case. For example, "A.JPG" and "b.png"
                            // pass, but "c.jpeg" does not.
                            if (pBasics.isNotNullAndEmpty(filename)) {
                                // Acepto los bmp
                                if (filename.toLowerCase().endsWith(".bmp"))
                                    return true;
                                // Acepto jpgs
                                if (filename.toLowerCase().endsWith(".jpg"))
                                    return true;
                                // Acepto pngs
                                if (filename.toLowerCase().endsWith(".png"))
                                    return true;
                            }
                            return false;
                        }
                    });
                    // A null result from listFiles is treated as no files. At most MAX_SLIDE_FILES
                    // paths are kept, in listing order: a folder with 20 images sends the first 12
                    // returned by listFiles, whose order is not specified.
                    for (File cfile : (flist != null ? flist : new File[0])) {
                        if (files.size() < MAX_SLIDE_FILES)
                            files.add(cfile.getAbsolutePath());
                    }
                }

                if (files.size() > 0) {

                    final ArrayList<String> AL = new ArrayList<>();

                    for (String filename2 : files) {
                        try {
                            String base64 = encodeFileToBase64Binary(filename2);
                            AL.add(base64);
                        } catch (Exception ex) {
                            // Aviso
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.FilesFetched(false, new String[0]);
                                }
                            });
                            // The first file that fails to encode ends the loop; the listener
                            // receives exactly one false and no partial list.
                            return;
                        }
                    }

                    // Aviso
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.FilesFetched(true, AL.toArray(new String[AL.size()]));
                        }
                    });

                } else {

                    // El directorio está vacío
                    pMessage.ShowMessage(
                            pTBSSecondaryScreenConfigurator.this,
                            cCommon.getLanguageString(R.string.Informacion),
                            cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES),
                            pEnum.MensajeKind.Alert, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    // Aviso
                                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null)
                                                listener.FilesFetched(false, new String[0]);
                                        }
                                    });
                                }
                            });
                }
                break;
        }

    }

    /**
     * Compresses the bitmap with the given format and quality, then encodes it with Android's
     * Base64 DEFAULT flags, which insert line breaks. This is a different encoder from the one
     * encodeFileToBase64Binary uses.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return android.util.Base64.encodeToString(byteArrayOS.toByteArray(),
                android.util.Base64.DEFAULT);
    }

    /**
     * Copies the widget state into setup, which SD_SaveData passes in freshly built with its
     * images already set. A radio group with no matching checked id leaves that field as setup
     * already had it. The mode-specific switch at the end sets the time lapse and web URL.
     */
    private void SD_FillParams(cDisplaySetup setup) {
        // Obtengo el backgroundkind
        setup.backgroundKind = GetValueForMode(GetMonitorMode());

        // Obtengo el textmain
        setup.textMain = ((EditText) findViewById(R.id.vfd_edit_header_ticket)).getText().toString();

        // vfdKind
        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_numrows)).getCheckedRadioButtonId()) {
            case R.id.vfd_numrows_4:
                setup.vfdKind = "4";
                break;
            case R.id.vfd_numrows_2:
                setup.vfdKind = "2";
                break;
            default:
                break;
        }

        // vfdKindCols
        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_numcols)).getCheckedRadioButtonId()) {
            case R.id.vfd_numcols_30:
                setup.vfdKindCols = "30";
                break;
            case R.id.vfd_numcols_20:
                setup.vfdKindCols = "20";
                break;
            case R.id.vfd_numcols_40:
                setup.vfdKindCols = "40";
                break;
            default:
                break;
        }

        // vfdkindalign
        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_align)).getCheckedRadioButtonId()) {
            case R.id.vfd_align_right:
                setup.vfdKindAlign = "R";
                break;
            case R.id.vfd_align_center:
                setup.vfdKindAlign = "C";
                break;
            case R.id.vfd_align_left:
                setup.vfdKindAlign = "L";
                break;
            default:
                break;
        }

        // vfdkindsize
        switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_size)).getCheckedRadioButtonId()) {
            case R.id.vfd_size_medium:
                setup.vfdKindSize = "M";
                break;
            case R.id.vfd_size_big:
                setup.vfdKindSize = "B";
                break;
            case R.id.vfd_size_small:
                setup.vfdKindSize = "S";
                break;
            default:
                break;
        }

        // Backgroundlogo
        setup.backgroundLogo = encodeToBase64(((BitmapDrawable) cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "logosiodroid_about", "")).getBitmap(), Bitmap.CompressFormat.PNG, 100);

        // Discrimino según el tipo de fondo seleccionado
        switch (GetMonitorMode()) {
            case None:
                setup.backgroundTimeLapse = 15000;
                setup.backgroundWebUrl = "";
                setup.backgroundImages = new String[0];
                break;
            case SingleImage:
                setup.backgroundWebUrl = "";
                setup.backgroundTimeLapse = 15000;
                break;
            case Carousel:
                // If no timer radio is checked, backgroundTimeLapse keeps whatever value the new
                // setup had.
                switch (((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getCheckedRadioButtonId()) {
                    case R.id.vfd_timer_15seconds:
                        setup.backgroundTimeLapse = 15000;
                        break;
                    case R.id.vfd_timer_30seconds:
                        setup.backgroundTimeLapse = 30000;
                        break;
                    case R.id.vfd_timer_45seconds:
                        setup.backgroundTimeLapse = 45000;
                        break;
                    default:
                        break;
                }
                setup.backgroundWebUrl = "";
                break;
            case Web:
                setup.backgroundTimeLapse = 15000;
                setup.backgroundWebUrl = ((TextView) findViewById(R.id.vfd_edit_web_address)).getText().toString();
                break;
        }
    }


    /**
     * In the image modes, the chosen path is written to the "filename" preference and to
     * mLAST_SAVED_FILENAME before the send, so it is kept even if the send then fails. The setup
     * is built from files plus SD_FillParams and sent in-process or over REST. The callback
     * receives the setup's vfdKind and vfdKindCols in both outcomes.
     */
    private void SD_SaveData(final String[] files, final ISaveDataListener callback) {
        // Discrimino según el modo actual
        switch (GetMonitorMode()) {
            case None:
            case Web:
                break;
            case SingleImage:
            case Carousel:
                // Files
                String filename = ((TextView) findViewById(R.id.vfd_filename)).getText().toString();

                // Seteo el last saved filename
                SharedPreferences sp = context.getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.putString("filename", filename);
                spe.apply();
                mLAST_SAVED_FILENAME = filename;
                break;
        }

        // Creo el setup
        final cDisplaySetup setup = new cDisplaySetup();
        // Asigno las imagenes
        setup.backgroundImages = files;
        // Coloco todo en dependencia del modo actual
        SD_FillParams(setup);

        // Display integrado: guardo via json
        if (pBasics.isEquals("VFD00024", MODEL)) {
            // Serializo el setup
            Gson gson = new Gson();
            // Gson serialises the setup to a string, which is parsed into a JSONObject because
            // that is what SaveSetup takes.
            String sSetup = gson.toJson(setup, cDisplaySetup.class);
            // Actualizo la información
            try {
                // Any exception here, whether from JSON parsing or from SaveSetup, is reported as
                // saved false and ends the method.
                pIntegratedDisplay.SaveSetup(new JSONObject(sSetup));
            } catch (Exception ex) {
                if (callback != null)
                    callback.DataSaved(false, setup.vfdKind, setup.vfdKindCols);
                return;
            }
            if (callback != null)
                callback.DataSaved(true, setup.vfdKind, setup.vfdKindCols);
        } else {
            // Actualizo el setup
            cRestfulDisplaySetup sds = new cRestfulDisplaySetup(ADDRESS, setup);
            // The outcome comes only from onFinished: Succesful maps to true and any other status
            // to false.
            sds.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {
                }

                @Override
                public void onFinished(cRestfulBase.RequestResultStatus result, Object data) {
                    if (result == cRestfulBase.RequestResultStatus.Succesful) {
                        if (callback != null)
                            callback.DataSaved(true, setup.vfdKind, setup.vfdKindCols);
                    } else {
                        if (callback != null)
                            callback.DataSaved(false, setup.vfdKind, setup.vfdKindCols);
                    }
                }
            });
            sds.Run();
        }
    }

    /**
     * Wraps past the last mode, for example 3 becomes 4, which is >= 4, so it becomes 0. recalc
     * false keeps the header and radio edits, while the mode panel is rebuilt.
     */
    private void SD_SelectNextMode() {

        // Actualizo el modo
        SD_MODEACTUAL++;
        // Si es mayor que el máximo, debo coger el primero
        if (SD_MODEACTUAL >= SD_MAXMODE)
            SD_MODEACTUAL = 0;

        // Seteo el modo visual
        SD_SelectMode(SD_MODEACTUAL, false);
    }

    /**
     * Wraps below zero, for example 0 becomes -1, so it becomes SD_MAXMODE - 1, which is 3.
     */
    private void SD_SelectPreviousMode() {

        // Actualizo el modo
        SD_MODEACTUAL--;
        // Si es menor que 0, debo coger el último
        if (SD_MODEACTUAL < 0)
            SD_MODEACTUAL = SD_MAXMODE - 1;

        // Seteo el modo visual
        SD_SelectMode(SD_MODEACTUAL, false);

    }

    /**
     * Builds the language key from the raw index; for example, 2 gives "SD_CAPTION_MODE_2". For
     * indices 0 to 3 these keys equal those of GetCaptionForMode(enum), and SD_GetTextForMode
     * follows the same pattern.
     */
    private String SD_GetCaptionForMode(int mode) {
        return "SD_CAPTION_MODE_" + String.valueOf(mode);
    }

    private String SD_GetTextForMode(int mode) {
        return "SD_TEXT_MODE_" + String.valueOf(mode);
    }

    /**
     * Shows mode index mode. The counter shows index + 1 out of SD_MAXMODE, for example 2 gives "3
     * / 4". The caption and text come from language keys, and the image is resolved by drawable
     * name. With recalc true, the header and radio groups are reset from mDISPLAY_SETUP. The
     * parameter panel is then replaced with the layout of the mode.
     */
    private void SD_SelectMode(int mode, boolean recalc) {

        SD_MODEACTUAL = mode;

        // Actualizo el contador, texto e imagen
        tv_Current_Counter.setText(String.valueOf(SD_MODEACTUAL + 1) + " / " + String.valueOf(SD_MAXMODE));
        tv_Current_Caption.setText(cCommon.getLanguageString(SD_GetCaptionForMode(SD_MODEACTUAL)));
        tv_Current_Text.setText(cCommon.getLanguageString(SD_GetTextForMode(SD_MODEACTUAL)));
        // The drawable is looked up by the name returned by GetImageForMode, inside the package of
        // cMain.context.
        iv_Current_Mode.setImageResource(context.getResources().getIdentifier(GetImageForMode(GetMonitorMode()), "drawable", cMain.context.getPackageName()));

        // Debo mostar la captión y entrada para el header
        findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.VISIBLE);
        findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.VISIBLE);

        // Seteo los valores por defecto
        if (recalc) {

            // Edit Header
            ((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText(mDISPLAY_SETUP.textMain);

            // Numrows
            switch (mDISPLAY_SETUP.vfdKind) {
                // default is placed before "4", so any other value falls through to it; for
                // example "3" selects four rows. The other three switches use the same pattern
                // with "30", "R" and "M".
                default:
                case "4":
                    ((RadioButton) findViewById(R.id.vfd_numrows_4)).setChecked(true);
                    break;
                case "2":
                    ((RadioButton) findViewById(R.id.vfd_numrows_2)).setChecked(true);
                    break;
            }

            // Numcols
            switch (mDISPLAY_SETUP.vfdKindCols) {
                default:
                case "30":
                    ((RadioButton) findViewById(R.id.vfd_numcols_30)).setChecked(true);
                    break;
                case "20":
                    ((RadioButton) findViewById(R.id.vfd_numcols_20)).setChecked(true);
                    break;
                case "40":
                    ((RadioButton) findViewById(R.id.vfd_numcols_40)).setChecked(true);
                    break;
            }

            // Align
            switch (mDISPLAY_SETUP.vfdKindAlign) {
                default:
                case "R":
                    ((RadioButton) findViewById(R.id.vfd_align_right)).setChecked(true);
                    break;
                case "C":
                    ((RadioButton) findViewById(R.id.vfd_align_center)).setChecked(true);
                    break;
                case "L":
                    ((RadioButton) findViewById(R.id.vfd_align_left)).setChecked(true);
                    break;
            }

            // Size
            switch (mDISPLAY_SETUP.vfdKindSize) {
                default:
                case "M":
                    ((RadioButton) findViewById(R.id.vfd_size_medium)).setChecked(true);
                    break;
                case "B":
                    ((RadioButton) findViewById(R.id.vfd_size_big)).setChecked(true);
                    break;
                case "S":
                    ((RadioButton) findViewById(R.id.vfd_size_small)).setChecked(true);
                    break;
            }
        }

        // Obtengo la caja destino
        LinearLayout ParametersLayer = (LinearLayout) findViewById(R.id.vfd_parameters_layer);
        // If the layout has no parameter container, the counter and labels are still updated but
        // no panel is built.
        if (ParametersLayer != null) {

            // Borro lo que hubiera
            ParametersLayer.removeAllViews();

            // Discrimino en dependencia del modo actual
            switch (GetBackgroundModeFromValue(SD_MODEACTUAL)) {
                // Layout files do not follow the index order: None uses seconddisplay_mode2,
                // SingleImage mode3, Carousel mode1 and Web mode4.
                case None:
                    ParametersLayer.addView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.seconddisplay_mode2, null, false));
                    break;
                case SingleImage:
                    ParametersLayer.addView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.seconddisplay_mode3, null, false));
                    // Text del filename
                    final TextView filenameField0 = (TextView) findViewById(R.id.vfd_filename);
                    Button btn_browse_logo = (Button) findViewById(R.id.vfd_button_browse_image_file);
                    btn_browse_logo.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {
                            // If a path is already entered, the selector opens there. A result of
                            // -1 (Activity.RESULT_OK) is treated as a choice, and path and
                            // filename are joined directly into the field.
                            if (pBasics.isNotNullAndEmpty(filenameField0.getText().toString())) {
                                LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, filenameField0.getText().toString(), new cSiodroidActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int result, String path, String filename, String aTag) {
                                        if (result == -1) {
                                            filenameField0.setText(path + filename);
                                        }
                                    }
                                });
                            } else {
                                LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int result, String path, String filename, String aTag) {
                                        if (result == -1) {
                                            filenameField0.setText(path + filename);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Obtengo el control
                    TextView tv_filename0 = (TextView) findViewById(R.id.vfd_filename);
                    // Coloco el nombre
                    tv_filename0.setText(mLAST_SAVED_FILENAME);
                    break;
                case Carousel:
                    ParametersLayer.addView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.seconddisplay_mode1, null, false));
                    // Text del filename
                    final TextView filenameField = (TextView) findViewById(R.id.vfd_filename);
                    Button btn_browse_image = (Button) findViewById(R.id.vfd_button_browse_image_file);
                    btn_browse_image.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {
                            if (pBasics.isNotNullAndEmpty(filenameField.getText().toString())) {
                                LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, filenameField.getText().toString(), new cSiodroidActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int result, String path, String filename, String aTag) {
                                        if (result == -1) {
                                            // For the carousel only the directory path is kept;
                                            // SD_PrefetchFiles lists the images inside it.
                                            filenameField.setText(path);
                                        }
                                    }
                                });
                            } else {
                                LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, new cSiodroidActivity.FileSelectorListener() {
                                    @Override
                                    public void FileSelected(int result, String path, String filename, String aTag) {
                                        if (result == -1) {
                                            filenameField.setText(path);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Obtengo el textview de la caption
                    TextView tv_caption_filename = (TextView) findViewById(R.id.vfd_caption_filename);
                    // Establezco la caption
                    tv_caption_filename.setText(R.string.SLIDESHOW_A_MOSTRAR);

                    // Establezco el radiobutton seleccionado según el timer
                    switch (mDISPLAY_SETUP.backgroundTimeLapse) {
                        default:
                        case 15000:
                            ((RadioButton) findViewById(R.id.vfd_timer_15seconds)).setChecked(true);
                            break;
                        case 30000:
                            ((RadioButton) findViewById(R.id.vfd_timer_30seconds)).setChecked(true);
                            break;
                        case 45000:
                            ((RadioButton) findViewById(R.id.vfd_timer_45seconds)).setChecked(true);
                            break;
                    }

                    // Obtengo el control
                    TextView tv_filename = (TextView) findViewById(R.id.vfd_filename);
                    // Coloco el nombre
                    tv_filename.setText(mLAST_SAVED_FILENAME);
                    break;
                case Web:
                    ParametersLayer.addView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.seconddisplay_mode4, null, false));

                    // Obtengo el control
                    TextView tv_web_url = (TextView) findViewById(R.id.vfd_edit_web_address);
                    // Coloco la dirección
                    tv_web_url.setText(mDISPLAY_SETUP.backgroundWebUrl);
                    break;
            }
        }
    }

    /**
     * Writes a System-kind entry under the "VFDDEVICE" tag.
     */
    private void SaveLogInformation(String logtext) {
        pLogger.AddSimpleEntry(pLogger.EntryKind.System, "VFDDEVICE", logtext);
    }

    // region Custom logic functions
    public BackgroundModeEnum GetMonitorMode() {
        // The current background kind, derived from SD_MODEACTUAL.
        return GetMonitorMode(SD_MODEACTUAL);
    }

    /**
     * Uses the same index mapping as GetBackgroundModeFromValue, and out-of-range values also give
     * None.
     */
    public BackgroundModeEnum GetMonitorMode(int value) {
        if (value == 0)
            return BackgroundModeEnum.None;
        if (value == 1)
            return BackgroundModeEnum.SingleImage;
        if (value == 2)
            return BackgroundModeEnum.Carousel;
        if (value == 3)
            return BackgroundModeEnum.Web;
        return BackgroundModeEnum.None;
    }

    /**
     * The inverse of GetMonitorMode(int); a round trip such as Carousel to 2 and back gives
     * Carousel.
     */
    public int GetMonitorModeFromEnum(BackgroundModeEnum value) {
        switch (value) {
            case None:
                return 0;
            case SingleImage:
                return 1;
            case Carousel:
                return 2;
            case Web:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Gives the caption key of the current mode. For an out-of-range index, for example 7, this
     * yields "SD_CAPTION_MODE_0", while SD_GetCaptionForMode(7) yields "SD_CAPTION_MODE_7".
     */
    public String GetCaptionForMode() {
        return this.GetCaptionForMode(GetMonitorMode());
    }

    public String GetCaptionForMode(BackgroundModeEnum mode) {
        switch (mode) {
            case None:
                return "SD_CAPTION_MODE_0";
            case SingleImage:
                return "SD_CAPTION_MODE_1";
            case Carousel:
                return "SD_CAPTION_MODE_2";
            case Web:
                return "SD_CAPTION_MODE_3";
            default:
                return "";
        }
    }

    public String GetTextForMode() {
        return this.GetTextForMode(GetMonitorMode());
    }

    public String GetTextForMode(BackgroundModeEnum mode) {
        switch (mode) {
            case None:
                return "SD_TEXT_MODE_0";
            case SingleImage:
                return "SD_TEXT_MODE_1";
            case Carousel:
                return "SD_TEXT_MODE_2";
            case Web:
                return "SD_TEXT_MODE_3";
            default:
                return "";
        }
    }

    /**
     * Gives the one-letter backgroundKind value; GetModeForValue reverses it, so Web becomes "W"
     * and "W" becomes Web.
     */
    public String GetValueForMode(BackgroundModeEnum mode) {
        switch (mode) {
            case None:
                return "N";
            case SingleImage:
                return "I";
            case Carousel:
                return "C";
            case Web:
                return "W";
            default:
                return "";
        }
    }

    public String GetImageForMode() {
        return this.GetImageForMode(GetMonitorMode());
    }

    /**
     * Gives the drawable names that SD_SelectMode resolves with getIdentifier to show the mode
     * picture.
     */
    public String GetImageForMode(BackgroundModeEnum mode) {
        switch (mode) {
            case None:
                return "sd_vfd_none";
            case SingleImage:
                return "sd_vfd_singleimage";
            case Carousel:
                return "sd_vfd_carousel";
            case Web:
                return "sd_vfd_web";
            default:
                return "";
        }
    }

    /**
     * Matches with pBasics.isEquals against "N", "I", "C" and "W" in turn; any other value, for
     * example "X", gives None.
     */
    public BackgroundModeEnum GetModeForValue(String value) {
        if (pBasics.isEquals("N", value))
            return BackgroundModeEnum.None;
        if (pBasics.isEquals("I", value))
            return BackgroundModeEnum.SingleImage;
        if (pBasics.isEquals("C", value))
            return BackgroundModeEnum.Carousel;
        if (pBasics.isEquals("W", value))
            return BackgroundModeEnum.Web;
        return BackgroundModeEnum.None;
    }

    // endregion


    @Override
    protected void MenuCreated() {

    }
}
