/*
 * Hosts a single cash report page, either the cCaja page or the cCajaMovimientos page, chosen by
 * the intent's "LAUNCH" value. onCreate inflates the layout, finds the main and footer containers
 * and builds a footer with help and close buttons. It then copies the current user from cMain and
 * creates the page helper inside mainLayout. Closing by footer button or Back key asks the helper,
 * through DestroyOption, whether it may close, and the screen finishes with RESULT_CANCELED only
 * if it agrees. onActivityResult forwards results from screens opened with request codes 31 and 33
 * to the cCaja helper.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.helpers.cCaja;
import com.zenvatix.siodroid.helpers.cCajaMovimientos;

public class pCaja extends cSiodroidActivity {
    /**
     * At most one helper is live: cCAJ only for the Caja page and cCMO only for Movimientos. Each
     * is null before creation and after a successful close, and the null checks below rely on
     * that.
     */
    private cCaja cCAJ;
    private cCajaMovimientos cCMO;

    // Datos del parte de caja recibidos en el intent
    public int CodigoParte;
    public String CajaParte;

    /**
     * mainLayout receives the page helper's views and footerLayout receives the buttons from
     * CreateFooter; both are looked up in SetScreenView.
     */
    protected LinearLayout mainLayout;
    protected LinearLayout footerLayout;
    protected Context context;

    /**
     * Declared as Object because CreateFooter makes a Button on screens of 8 inches or more and an
     * ImageButton otherwise; any cast must follow the same size check.
     */
    public Object btCerrar;
    public Object btAyuda;

    private String codigo_Usuario;
    private String nombre_Usuario;
    private boolean training_Usuario;
    /**
     * The setter keeps the array passed in, not a copy.
     */
    private byte[] foto_Usuario;

    public String getCodigo_Usuario() {
        return codigo_Usuario;
    }

    public void setCodigo_Usuario(String value) {
        codigo_Usuario = value;
    }

    public String getNombre_Usuario() {
        return nombre_Usuario;
    }

    public void setNombre_Usuario(String value) {
        nombre_Usuario = value;
    }

    public boolean getTraining_Usuario() {
        return this.training_Usuario;
    }

    public void setTraining_Usuario(boolean value) {
        this.training_Usuario = value;
    }

    public byte[] getFoto_Usuario() {
        return foto_Usuario;
    }

    public void setFoto_Usuario(byte[] foto) {
        this.foto_Usuario = foto;
    }

    /**
     * Stays None until onCreate reads LAUNCH, so the SetScreenView call made earlier in onCreate
     * skips the refresh; later calls from onConfigurationChanged refresh the active page.
     */
    private cCommon.CajaPagesEnum AssistPage = cCommon.CajaPagesEnum.None;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "pCaja";
        Log.d(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        context = this;

        SetTitle(R.string.Partes_de_Caja);

        // Inflated only once here. SetScreenView looks the views up again but does not re-inflate,
        // so a configuration change keeps the existing page helper and its views.
        setContentView(R.layout.assist);

        // Must run before CreateFooter and CreateOption because it assigns footerLayout and
        // mainLayout, which both of them use.
        SetScreenView();

        // ... botonera inferior
        CreateFooter();

        SetActionBar();

        Intent myIntent = getIntent();
        // A missing LAUNCH extra maps index 0 through getByIndex, a missing CODIGO gives 0 and a
        // missing CAJA gives null.
        AssistPage = cCommon.CajaPagesEnum.getByIndex(myIntent.getIntExtra("LAUNCH", 0));
        CajaParte = myIntent.getStringExtra("CAJA");
        CodigoParte = myIntent.getIntExtra("CODIGO", 0);
        // User data is copied before CreateOption because the helper receives it there.
        setCodigo_Usuario(cMain.USUARIO);
        setNombre_Usuario(cMain.USUARIO_NOMBRE);
        setFoto_Usuario(cMain.USUARIO_FOTO);
        setTraining_Usuario(cMain.TRAINING);

        CreateOption(AssistPage);
    }

    /**
     * Función que recibe los datos que han modificado otros layouts
     *
     * @param requestCode Número de vuelta
     * @param resultCode  Código de resultado
     * @param data        Datos del intent que se recibe
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A result code of 1 with data tells cCaja that a report was closed, passing its CAJA
            // and its CODIGO (0 if absent). Ignored when no cCaja helper exists, for example on
            // the Movimientos page.
            case 31:
                if (resultCode == 1 && cCAJ != null) {
                    if (data != null) {
                        String Caja = data.getStringExtra("CAJA");
                        int codigo = data.getIntExtra("CODIGO", 0);
                        cCAJ.ParteClosed(Caja, codigo);
                    }
                }
                break;

            // Refreshes the cCaja views whatever the result code, passing null to
            // onPositionChange.
            case 33:
                if (cCAJ != null) {
                    //Refrescar todas
                    cCAJ.OPC.onPositionChange(null);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SetScreenView();
    }

    private void SetScreenView() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

        // Establecer el color de fondo del layout
        RelativeLayout r = (RelativeLayout) findViewById(R.layout.assist);
        r.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));

        //Establecemos el layout de cabecera fijo
        LinearLayout l = (LinearLayout) findViewById(R.id.assist_cabecera);
        MountCabecera(context, l);

        mainLayout = (LinearLayout) findViewById(R.id.assist_mainlayout);
        footerLayout = (LinearLayout) findViewById(R.id.assist_footer);


        // Skipped while no page is known.
        if (AssistPage != cCommon.CajaPagesEnum.None) {
            ExecuteSequenceRefresh(AssistPage);
        }
    }

    /**
     * Se crea el pie de la pantalla con los botones de ayuda y de menú
     */
    public void CreateFooter() {
        // Container for both buttons, filling the footer; screens of 8 inches or more get 4 px of
        // top and bottom padding for the text labels.
        RelativeLayout myLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        myLayout.setLayoutParams(l1);

        if (pBasics.isPlus8Inch()) {
            myLayout.setPadding(8, 4, 8, 4);
        } else {
            myLayout.setPadding(8, 0, 8, 0);
        }
        footerLayout.addView(myLayout);

        //Botón de ayuda
        if (pBasics.isPlus8Inch()) {
            btAyuda = new Button(context);
            ((Button) btAyuda).setOnClickListener(ClickAyuda);
            ((Button) btAyuda).setBackgroundColor(Color.TRANSPARENT);
            ((Button) btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.help, 0, 0);
            RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((Button) btAyuda).setId(100);

            if (pBasics.isPlus8Inch()) {
                ((Button) btAyuda).setTextColor(Color.WHITE);
                ((Button) btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
                ((Button) btAyuda).setTextSize(12);
            }

            ((Button) btAyuda).setLayoutParams(l2);
            myLayout.addView((Button) btAyuda);

            btCerrar = new Button(context);
            ((Button) btCerrar).setOnClickListener(ClickCerrar);
            ((Button) btCerrar).setBackgroundColor(Color.TRANSPARENT);
            ((Button) btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.back, 0, 0);
            RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l3.addRule(RelativeLayout.ALIGN_PARENT_END);
            ((Button) btCerrar).setId(101);

            if (pBasics.isPlus8Inch()) {
                ((Button) btCerrar).setTextColor(Color.WHITE);
                ((Button) btCerrar).setText(cCommon.getLanguageString(R.string.Menu));
                ((Button) btCerrar).setTextSize(12);
            }

            ((Button) btCerrar).setLayoutParams(l3);
            myLayout.addView((Button) btCerrar);
        } else {
            btAyuda = new ImageButton(context);
            ((ImageButton) btAyuda).setOnClickListener(ClickAyuda);
            RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ImageButton) btAyuda).setId(100);

            ((ImageButton) btAyuda).setImageResource(R.drawable.help);
            ((ImageButton) btAyuda).setLayoutParams(l2);
            ((ImageButton) btAyuda).setBackgroundColor(Color.TRANSPARENT);
            myLayout.addView((ImageButton) btAyuda);

            btCerrar = new ImageButton(context);
            ((ImageButton) btCerrar).setOnClickListener(ClickCerrar);
            RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l3.addRule(RelativeLayout.ALIGN_PARENT_END);
            ((ImageButton) btCerrar).setId(101);

            ((ImageButton) btCerrar).setImageResource(R.drawable.back);
            ((ImageButton) btCerrar).setLayoutParams(l3);
            ((ImageButton) btCerrar).setBackgroundColor(Color.TRANSPARENT);
            myLayout.addView((ImageButton) btCerrar);
        }
    }

    /**
     * Closes only if DestroyOption allows it, passing the launching intent back as the result
     * data.
     */
    public View.OnClickListener ClickCerrar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DestroyOption(AssistPage)) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        }
    };

    public View.OnClickListener ClickAyuda = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowHelp();
        }
    };

    /**
     * Captura el evento de presionar el botón BACK para cerrar la pantalla
     *
     * @param keyCode Tecla presionada
     * @param event   Evento
     * @return Indica si se ha ejeutado el evento
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so when the page refuses to close the screen simply stays
        // open instead of getting the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DestroyOption(AssistPage)) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Crea el layout correspondiente a la página de caja indicada
     */
    public void CreateOption(cCommon.CajaPagesEnum currentPage) {
        // Each helper gets mainLayout, this activity in both activity parameters, the action area
        // and the user, then builds its layout; Movimientos also gets CodigoParte and CajaParte.
        // For None or any other value nothing is created and mainLayout stays empty.
        switch (currentPage) {
            case Caja:
                cCAJ = new cCaja(mainLayout, this, this);
                cCAJ.layoutActionsPDA = layoutActionsPDA;
                cCAJ.setCodigo_Usuario(getCodigo_Usuario());
                cCAJ.setNombre_Usuario(getNombre_Usuario());
                cCAJ.setTraining_Usuario(getTraining_Usuario());
                cCAJ.setFoto_Usuario(getFoto_Usuario());
                cCAJ.CreateLayout("main");
                break;

            case Movimientos:
                cCMO = new cCajaMovimientos(mainLayout, this, this);
                cCMO.layoutActionsPDA = layoutActionsPDA;
                cCMO.setCodigo_Usuario(getCodigo_Usuario());
                cCMO.setNombre_Usuario(getNombre_Usuario());
                cCMO.setTraining_Usuario(getTraining_Usuario());
                cCMO.setFoto_Usuario(getFoto_Usuario());
                cCMO.CodigoParte = CodigoParte;
                cCMO.CajaParte = CajaParte;
                cCMO.CreateLayout("main");
                break;
        }
    }

    /**
     * Elimina el layout del asistente y reobeter el control al layout original
     */
    public boolean DestroyOption(cCommon.CajaPagesEnum currentPage) {
        // Returns false only when the active helper's CanClose refuses. With no helper, or for a
        // page without one, it returns true so the screen can finish. A successful close nulls the
        // helper, so later refreshes and forwarded results skip it.
        switch (currentPage) {

            case Caja:
                if (cCAJ != null) {
                    if (cCAJ.CanClose()) {
                        cCAJ.Close();
                        cCAJ = null;
                        return true;
                    } else {
                        return false;
                    }
                }
                break;

            case Movimientos:
                if (cCMO != null) {
                    if (cCMO.CanClose()) {
                        cCMO.Close();
                        cCMO = null;
                        return true;
                    } else {
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Refresca los datos mostrados en la pantalla activa
     */
    public void ExecuteSequenceRefresh(cCommon.CajaPagesEnum currentPage) {
        // Does nothing when the page's helper has not been created or was already closed.
        switch (currentPage) {

            case Caja:
                if (cCAJ != null) {
                    cCAJ.RefreshView();
                }
                break;

            case Movimientos:
                if (cCMO != null) {
                    cCMO.RefreshView();
                }
                break;
        }
    }

    @Override
    protected void MenuCreated()
    {

    }

}
