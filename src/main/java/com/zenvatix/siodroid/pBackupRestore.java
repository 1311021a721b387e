/*
 * Shows a backup and restore menu with two targets, SD card and Dropbox, and each target opens its
 * own activity. The launching intent's "PERMISOS" integer is read once in onCreate into PERM_OP,
 * and PERM_OP.value() is handed to whichever target screen is opened. SetScreenView inflates the
 * whole layout on creation and again on every configuration change. Each run rebuilds the
 * background, button styling, image sizes, click listeners and action bar. The action bar offers
 * one action, and DoAction closes the screen when it is chosen.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pBackupRestore extends cSiodroidActivity
{
    /**
     * Holds this activity; it is assigned in onCreate before the layout code that passes it to
     * MountCabecera and gsActionBar.
     */
    private Context context;

    gsActionBar ABAR = null;
    LinearLayout btSDCARD = null;
    LinearLayout btDROPBOX = null;

    /**
     * Operations allowed on the target screens, built from the intent in onCreate and only
     * forwarded from this screen.
     */
    pEnum.BackupRestoreOperations PERM_OP;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        TAG = "pBackupRestoreDropbox";
        Log.d(TAG, "Activity State: onCreate()");

        context = this;

        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();

        // Defaults to 2 when the extra is absent; getByIndex maps the integer to an operation
        // value.
        int p = myIntent.getIntExtra("PERMISOS", 2);
        this.PERM_OP = pEnum.BackupRestoreOperations.getByIndex(p);

        // Help caption key and help body for this screen, the body taken from the Backup help
        // section.
        this.sHelpCaption = "BACKUP_CAPTION";
        this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);

        SetTitle(R.string.Copia_de_Seguridad);

        // Runs after context is set, because SetScreenView passes context to MountCabecera and to
        // the new gsActionBar.
        SetScreenView();

        SetActionBar();
    }

    /**
     * Muestra la vista adecuada según sea apaisada o vertical
     *
     * @param newConfig Nueva configuración
     */
    @Override
    public void onConfigurationChanged(@SuppressWarnings("NullableProblems") Configuration newConfig)
    {
        // Re-inflates through SetScreenView, so every view reference and listener is replaced with
        // new instances.
        super.onConfigurationChanged(newConfig);
        SetScreenView();
    }

    /**
     * Visualiza la pantalla con la nueva orientacion
     */
    private void SetScreenView()
    {
        // Inflating again discards the previous views; btSDCARD and btDROPBOX are reassigned below
        // to the new ones.
        setContentView(R.layout.backuprestore);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int orientation = getResources().getConfiguration().orientation;

        // Establecer un color de fondo y luego sustituirlo por el fondo según la orientación
        RelativeLayout r = (RelativeLayout) findViewById(R.layout.backuprestoredropbox);
        r.setBackgroundColor(0xFF000080);
        if (orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_SQUARE)
        {
            r.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
        }
        else
        {
            r.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
        }

        //Establecemos el layout de cabecera fijo
        LinearLayout l = (LinearLayout) findViewById(R.id.backup_cabecera);
        MountCabecera(context, l);

        this.btSDCARD = (LinearLayout) findViewById(R.id.ll_sdcard);
        this.btDROPBOX = (LinearLayout) findViewById(R.id.ll_dropbox);

        int ref = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white", "");
        this.btSDCARD.setBackgroundResource(ref);
        this.btDROPBOX.setBackgroundResource(ref);

        // setElevation exists only from API 21 (Lollipop); older devices keep flat buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.btSDCARD.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            this.btDROPBOX.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
        }

        // Image height caps by screen size: under 6 inches 72 dp, from 6 to 8 inches 110 dp, and 8
        // inches and above keep the layout's own size. DPtoPixels turns dp into pixels for the
        // current density.
        if (!pBasics.isPlus8Inch())
        {
            if (!pBasics.isPlus6Inch())
            {
                ((ImageView) findViewById(R.id.img_sdcard)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView) findViewById(R.id.img_dropbox)).setMaxHeight(pBasics.DPtoPixels(72));
            }
            else
            {
                ((ImageView) findViewById(R.id.img_sdcard)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView) findViewById(R.id.img_dropbox)).setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        this.btSDCARD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_SdCard();
            }
        });

        this.btDROPBOX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_DropBox();
            }
        });

        // Rebuilt with the rest of the screen, so a new gsActionBar is created on each orientation
        // change.
        SetLoginActions();
    }

    /**
     * Builds an anchored action bar inside layoutActionsPDA with the single Continuar action and
     * shows it; DoAction handles its selection.
     */
    public void SetLoginActions() {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        ABAR.CreateVisualComponent();
        ABAR.Show();
    }

    /**
     * Ejecuta la acción correspondiente al botón presionado
     */
    @Override
    protected void DoAction(gsAction Action)
    {
        // Matches the action code case-insensitively, and any other code is ignored. Finishing
        // returns to the screen that opened this one.
        if(Action.getCodigo().equalsIgnoreCase("continuar")) {
            finish();
        }
    }

    @Override
    protected void MenuCreated()
    {

    }

    /**
     * Abre la pantalla de copia de seguridad en tarjeta SD
     */
    protected void do_SdCard() {
        // Ejecutar actividad de copia a tarjeta SD
        Intent actividad = new Intent(this, pBackupRestoreSDCARD.class);
        // The target screen receives PERM_OP.value() under the same PERMISOS key that this screen
        // read in onCreate.
        actividad.putExtra("PERMISOS", this.PERM_OP.value());
        startActivity(actividad);
    }

    /**
     * Abre la pantalla de copia de seguridad en Dropbox
     */
    protected void do_DropBox() {
        // Ejecutar actividad de copia en Dropbox
        Intent actividad = new Intent(this, pBackupRestoreDropbox.class);
        // Same forwarding as do_SdCard, so both targets get identical permissions.
        actividad.putExtra("PERMISOS", this.PERM_OP.value());
        startActivity(actividad);
    }
}
