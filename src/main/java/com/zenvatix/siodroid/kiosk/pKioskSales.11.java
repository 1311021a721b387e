package com.zenvatix.siodroid.kiosk;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;
import com.zenvatix.siodroid.commons.persistence.cPersistMediosPago;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cEndSaleBox;
import com.zenvatix.siodroid.pCaja;

import java.io.IOException;
import java.util.ArrayList;

public class pKioskSales extends cSiodroidActivity {

    //region Properties

    private sdTicket TICKET;

    private Integer CODIGO;

    private String CAJA;

    // Miscellaneous
    private Context context;

    private int mLanguage;

    //endregion Properties

    LinearLayout[] LL = new LinearLayout[2];

    /**
     * The pages are the two prebuilt layouts in LL, which must be filled before the pager is used.
     * A view can have only one parent, so destroyItem detaches a page before it is added again.
     */
    private class sliderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return LL.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            LinearLayout myView = LL[position];

            ((ViewPager) container).addView(myView, 0);

            return myView;
        }

        @Override
        public void startUpdate(View container) { }
        @Override
        public void destroyItem(View container, int position, Object object) { ((ViewPager) container).removeView((LinearLayout) object); }
        @Override
        public void finishUpdate(View container) { }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public Parcelable saveState() { return null; }

        @Override
        public void restoreState(Parcelable savedState, ClassLoader classLoader) { }

    }

    interface IGetTicketCompleted {

        void Completed(final sdTicket TICKET);

    }

    /**
     * With a printer configured, the proforma is printed and the ticket is parked without being
     * saved. Otherwise the ticket is saved first without printing. The follow-up then depends on
     * cCore.ConnectionKind, and any other kind does nothing after the save.
     */
    private void doProformaFase2(final sdTicket TICKET) {

        if (dDevices.IsDeviceConfiguredPRT()) {

            try {

                String Formato = "";
                Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                // The else pairs with the inner FORMATO check, not with the device check. When
                // cCommon.isNotNullAndEmpty(Formato) is false, format 1 is used. Otherwise the
                // configured value is parsed as an integer format.
                if (dDevices.IsDeviceConfiguredPRT()) if (cCommon.isNotNullAndEmpty(Formato)) cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(Formato), true);
                else cTicket.getzTicket().PrintProforma(TICKET, 1, true);

            } catch (IOException e) {
                e.printStackTrace();
            }

            for (sdTicketPago p : TICKET.GetPagosTicket()) {
                // Every payment line is set to state "D" before parking. This applies in each
                // branch that parks the ticket.
                p.setEstado("D");
            }

            Action_Park();
        }
        else {

            cDBTicket.cCommSaveTicket saveTicket = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData saveTicketData = new cDBTicket.cCommSaveTicketData();

            saveTicketData.TRAINING = cMain.TRAINING;
            saveTicketData.TICKET = TICKET;
            saveTicketData.PRINT = false;  // Print is done here

            saveTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(final syTickets.syResult result, final sdTicket SavedTicket) {

                    // Any result other than syOK ends here: nothing is printed, no fiscal data is
                    // stripped and the ticket is not parked.
                    if (result == syTickets.syResult.syOK) {

                        switch (cCore.ConnectionKind) {

                            case local:

                                try {

                                    String Formato = "";
                                    Formato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                    if (dDevices.IsDeviceConfiguredPRT()) if (cCommon.isNotNullAndEmpty(Formato)) cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(Formato), true);
                                    else cTicket.getzTicket().PrintProforma(TICKET, 1, true);


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                for (sdTicketPago p : TICKET.GetPagosTicket()) {
                                    p.setEstado("D");
                                }

                                // -- The ticket has been created; we have to instruct the player to get rid of the signature, as it should not print this inforamtion

                                TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");

                                // Each key is removed on its own. The list must match the local
                                // branch below so both paths park the same data.
                                TICKET.DeleteInfoExtraTicket("PLU_HASH");

                                TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");

                                TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");

                                TICKET.DeleteInfoExtraTicket("BFB_DATE");

                                TICKET.DeleteInfoExtraTicket("BFB_TIME");

                                TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");

                                TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

                                // The fiscal header fields are cleared along with the extra info:
                                // numfiscal becomes null and the others become empty strings. This
                                // happens before Action_Park, so the parked ticket carries
                                // neither.
                                TICKET.GetCabecera().setCajaFiscal("");
                                TICKET.GetCabecera().setNumfiscal(null);
                                TICKET.GetCabecera().setFechaCobro("");
                                TICKET.GetCabecera().setUsuarioCobro("");
                                TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                Action_Park();

                                break;

                            case siodroid:
                            case sioges:

                                cDBTicket.cCommProformaTicket proformaTicket = new cDBTicket.cCommProformaTicket();
                                cDBTicket.cCommProformaTicketData proformaTicketData = new cDBTicket.cCommProformaTicketData();

                                proformaTicketData.TRAINING = cMain.TRAINING;
                                // Caja and number come from the pre-save TICKET header, not from
                                // SavedTicket.
                                proformaTicketData.CAJA = TICKET.GetCabecera().getCaja();
                                proformaTicketData.CODIGO = TICKET.GetCabecera().getNumticket();

                                proformaTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(final syTickets.syResult result, final sdTicket Ticket) {

                                        // This callback ignores its result and its Ticket
                                        // argument. It always updates and parks the TICKET that
                                        // was captured before the save.
                                        for (sdTicketPago p : TICKET.GetPagosTicket()) {
                                            p.setEstado("D");
                                        }

                                        // -- The ticket has been created; we have to instruct the player to get rid of the signature, as it should not print this inforamtion

                                        TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");

                                        TICKET.DeleteInfoExtraTicket("PLU_HASH");

                                        TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");

                                        TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");

                                        TICKET.DeleteInfoExtraTicket("BFB_DATE");

                                        TICKET.DeleteInfoExtraTicket("BFB_TIME");

                                        TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");

                                        TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");

                                        // The same header reset as the local branch, so both
                                        // connection kinds park the ticket in the same shape.
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                        Action_Park();
                                    }
                                });

                                proformaTicket.execute(proformaTicketData);

                                break;

                            default:
                                break;
                        }
                    }
                }
            });

            saveTicket.execute(saveTicketData);

        }
    }

    /**
     * This only acts when there is no previous charge (LastCobroCodigo is 0). In that case it
     * tells the user; otherwise it does nothing.
     */
    void Accion_FicheRepas() {

        if (cMain.LastCobroCodigo == 0) {

            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));

        }
    }

    private void Accion_AddMovimientoCaja() {

        Intent i = new Intent(pKioskSales.this, pCaja.class);
        i.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
        i.putExtra("CAJA", cTicket.Get_Caja());
        // Passes the open cash session for the current training mode. The result comes back
        // through onActivityResult with request code 33.
        i.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
        pKioskSales.this.startActivityForResult(i, 33);

    }

    /**
     * Signals that the end-of-sale display has been acknowledged.
     */
    protected interface iLastTenderedCallback { void processed(); }

    protected void showLastTendered(String mInvoiceCaja, int mInvoiceCodigo, double mInvoiceAmount,
                                    double mInovicePropina, double mInvoiceReturn, boolean forceShow, String toastMessage, String printerReport,
                                    final iLastTenderedCallback callback) {
        // The end-of-sale box shows when the setting is "A", or when it is "C" and forceShow is
        // false. Any other value shows only the toast.
        String EndSaleBox = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");

        // Show the end-of-sale box, otherwise only a toast
        if (pBasics.isEquals("A", EndSaleBox) || (pBasics.isEquals("C", EndSaleBox) && !forceShow)) {

            cEndSaleBox endSaleBox = new cEndSaleBox(context);
            endSaleBox.mTicketCaja = mInvoiceCaja;
            endSaleBox.mTicketNumber = mInvoiceCodigo;
            endSaleBox.mInvoiceAmount = mInvoiceAmount;
            endSaleBox.mInvoicePropina = mInovicePropina;
            endSaleBox.mInvoiceReturn = mInvoiceReturn;
            endSaleBox.mInvoiceNumber = printerReport;
            endSaleBox.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object source,
                                     cEndSaleBox.DialogResultEnum drenum) {
                    // Only OK runs the callback. Any other result closes the box without calling
                    // it.
                    switch (drenum) {
                        case OK:
                            if(callback != null)callback.processed();
                            break;
                        default:
                            break;
                    }
                }
            });
            endSaleBox.RunNoModal();

        } else {

            gsSioToast.ShowSaleLongToast(toastMessage);

            // In the toast path the callback runs at once, without waiting for the toast. A null
            // callback is skipped in both paths.
            if(callback != null)callback.processed();
        }

    }

    public interface CreatePopupViewListener {
        void OnShow(gsActionBar modalActionBar);
    }

    //region Productos

    public void RunProductPopup(String PRODUCT_ONLY) {

        final AlertDialog.Builder pDialog;

        pDialog = new AlertDialog.Builder(context, R.style.DialogForPopup);

        View miView = pBasics.GetLayoutInflater(this.context).inflate(R.layout.kiosk_view_ticket, null);

        cTicketVista myTicketVista = new cTicketVista(context);

        myTicketVista.mLanguage = mLanguage;

        myTicketVista.CabeceraReadOnly = true;
        myTicketVista.IsKiosk = true;
        myTicketVista.PARENTACTIVITY = this;
        myTicketVista.ReadOnly = false;

        if (pBasics.isNotNullAndEmpty(PRODUCT_ONLY)) {
            myTicketVista.PRODUCT_ONLY = PRODUCT_ONLY;
        }
        else {
            myTicketVista.PRODUCT_ONLY = PRODUCT_ONLY;
        }

        myTicketVista.CreateVisualComponent((ViewGroup) miView.findViewById(R.id.kiosk_vt_layout_body));

        myTicketVista.ShowTicket(TICKET);

        pDialog.setView(miView);

        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back or an outside touch does not close the popup. Only the cancel
        // button closes it.
        pDialog.setCancelable(false);

        try {
            // On a thread that already has a Looper, such as the UI thread, prepare() throws. The
            // exception is swallowed, so the dialog is built either way.
            Looper.prepare();
        } catch (Exception e) {
        }

        final AlertDialog alertDialog = pDialog.create();

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_cancel)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_sales_cancel", ""));

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_cancel)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (pBasics.isNotNullAndEmpty(PRODUCT_ONLY)) {
            ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_pay)).setVisibility(View.INVISIBLE);
        }

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_pay)).setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_sales_pay", ""));

        ((LinearLayout) miView.findViewById(R.id.kiosk_vt_button_pay)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertDialog.dismiss();

                // The next step is posted to the main looper, so it runs after this click handler
                // returns and the dismiss has been issued.
                Handler mHandler = new Handler(Looper.getMainLooper());

                //This will call run() on the UI thread:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is set by AdjustPopupPayments. "*pagobarra*" starts the bar
                        // proforma. Any other tag, including "", goes to the fast charge screen.
                        if (pBasics.isEquals("*pagobarra*", (String)v.getTag())){
                            Accion_Proforma();
                        } else {
                            ShowFastCobro(true);
                        }
                    }
                });
            }
        });

        ((TextView) miView.findViewById(R.id.kiosk_vt_button_pay_text)).setText(pBasics.capitalizeFirstLetter(cCommon.getLanguageString(R.string.PAGAR_AHORA)));

        // Forced portrait on a non-mini kiosk uses 35dp icons and 18sp text. Landscape uses 40dp
        // and 20sp. Mini kiosk in portrait keeps the layout's own sizes.
        if (pBasics.isForcedPortrait()) {

            if (pBasics.isPlusMiniKiosk()) {

            } else {
                ((ImageView) miView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35)));
                ((ImageView) miView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35)));

                ((TextView) miView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                ((TextView) miView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

        } else {
            ((ImageView) miView.findViewById(R.id.kiosk_vt_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 40), pBasics.dpToPx(this, 40)));
            ((ImageView) miView.findViewById(R.id.kiosk_vt_button_pay_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 40), pBasics.dpToPx(this, 40)));

            ((TextView) miView.findViewById(R.id.kiosk_vt_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) miView.findViewById(R.id.kiosk_vt_button_pay_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        AdjustPopupPayments(miView, alertDialog);

        alertDialog.show();

        if (pBasics.isForcedPortrait()) {
            if (pBasics.isPlusMiniKiosk()) {
                double dbHeight = pBasics.getScreenHeight();

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                // For example, a 1920 px screen gives a 1280 px dialog, with y = 0 keeping it at
                // its default position. This is set after show(), once the dialog window exists.
                wmlp.height = (int) (dbHeight * 2 / 3);
                wmlp.y = 0;

                alertDialog.getWindow().setAttributes(wmlp);
            }
            else {
                double dbHeight = pBasics.getScreenHeight();

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                // Here the dialog is the screen height minus 200 raw pixels, not dp. For example,
                // 1920 becomes 1720.
                wmlp.height = (int) (dbHeight - (200));

                alertDialog.getWindow().setAttributes(wmlp);
            }
        }

    }

    //endregion Productos

    //region Pagar

    private boolean IsPagoEnBarraActivated() {
        // This is false when no kiosk parameters are defined. It is true only when cobroenbarra is
        // "S".
        boolean resultado = false;

        cPersistKiosk.cKioskExtraParams kPE = cPersistKiosk.getDefinedParams();

        if (kPE != null) {
            resultado = pBasics.isEquals("S", kPE.cobroenbarra);
        }

        return resultado;
    }
    private void AdjustPopupPayments(View pView, AlertDialog pAlertDialog) {

        String[] mediosPago = cPersistKiosk.GetMediosPago();

        // Counts the payment options, with bar payment as one extra. For example, 2 configured
        // methods plus bar payment gives 3, which shows the button row. Bar payment alone gives 1,
        // and so does a single method alone; each gets the single pay button.
        int barraMedio = mediosPago.length;
        boolean barraActiva = IsPagoEnBarraActivated();
        if (barraActiva) barraMedio++;

        // With one option or none, the single pay button carries it in its tag. With no options at
        // all, the tag is "". The payments row is hidden.
        if (barraMedio <= 1) {
            if (barraActiva)
                pView.findViewById(R.id.kiosk_vt_button_pay).setTag("*pagobarra*");
            else if (mediosPago.length > 0)
                pView.findViewById(R.id.kiosk_vt_button_pay).setTag(mediosPago[0]);
            else pView.findViewById(R.id.kiosk_vt_button_pay).setTag("");
            pView.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.GONE);
        } else {
            pView.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.VISIBLE);
            // With several options the single pay button and its spacer are removed. The
            // per-method buttons built below replace them.
            pView.findViewById(R.id.kiosk_vt_button_pay).setVisibility(View.GONE);
            pView.findViewById(R.id.kiosk_vt_space_pay).setVisibility(View.GONE);
            ((LinearLayout) pView.findViewById(R.id.kiosk_vt_layout_actions)).setWeightSum(6);

            AdjustMediosButtons(mediosPago, barraActiva, (LinearLayout) pView.findViewById(R.id.kiosk_vt_layout_payments), pAlertDialog);
        }
    }

    private void AdjustMediosButtons(String[] mediosPago, boolean pBarraActiva, LinearLayout pLayoutPagos, final AlertDialog alertDialog) {
        // Cleared first, so calling this again rebuilds the buttons instead of adding more.
        pLayoutPagos.removeAllViews();

        int numeroMedios = mediosPago.length;
        if (pBarraActiva) numeroMedios++;

        if (pBasics.isForcedPortrait()) {
            pLayoutPagos.setPadding(pBasics.dpToPx(this, 20), 0, pBasics.dpToPx(this, 20), 0);
        } else {
            pLayoutPagos.setPadding(pBasics.dpToPx(this, 20), 0, pBasics.dpToPx(this, 20), 0);
        }
        // The weight sum equals the button count, and each button has weight 1. For example, 3
        // options give each a third of the width.
        pLayoutPagos.setWeightSum(numeroMedios);


        // Bar payment first, then the configured payment methods

        ArrayList<String> mediosOrdenados = new ArrayList<String>();

        // Bar payment, when active, always comes first, ahead of the configured methods in their
        // given order.
        if (pBarraActiva) mediosOrdenados.add("*pagobarra*");
        for (String medio : mediosPago) {
            mediosOrdenados.add(medio);
        }

        for (String medio : mediosOrdenados) {
            LinearLayout pLayoutPago0 = new LinearLayout(this);
            pLayoutPago0.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            pLayoutPago0.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives each option an equal share. The inner button keeps a
            // fixed width and is centred in that share.
            pLayoutPago0.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            LinearLayout pLayoutPago = new LinearLayout(this);
            pLayoutPago.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "kiosk_button_payments", ""));
            pLayoutPago.setOrientation(android.widget.LinearLayout.VERTICAL);
            // The click handler reads this tag to choose between the proforma and the fast charge.
            pLayoutPago.setTag(medio);
            pLayoutPago.setGravity(Gravity.CENTER);

            if (pBasics.isPlusMiniKiosk()) {
                LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 200), LinearLayout.LayoutParams.WRAP_CONTENT);
                pLayoutPago.setLayoutParams(layoutImagen);
            }
            else {
                LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 150), LinearLayout.LayoutParams.WRAP_CONTENT);
                pLayoutPago.setLayoutParams(layoutImagen);

            }

            ImageView pImagen = new ImageView(this);
            if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedPortrait()) {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 75), pBasics.dpToPx(this, 75));
                    pImagen.setLayoutParams(layoutImagen);
                } else {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 75), pBasics.dpToPx(this, 75));
                    pImagen.setLayoutParams(layoutImagen);
                }
            } else {
                if (pBasics.isForcedPortrait()) {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50));
                    pImagen.setLayoutParams(layoutImagen);
                } else {
                    LinearLayout.LayoutParams layoutImagen = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 50), pBasics.dpToPx(this, 50));
                    pImagen.setLayoutParams(layoutImagen);
                }
            }
            pImagen.setAdjustViewBounds(true);

            if (pBasics.isEquals("*pagobarra*", medio)) {
                pImagen.setImageDrawable(psCommon.getMasterDrawable("posicon"));
            } else {
                byte[] icono = cTicket.GetImagenMedioPagoByCodigo(medio);
                // When a method has no icon, the image stays empty and only the name is shown.
                if (icono != null) {
                    pImagen.setImageDrawable(pImage.GetImagefromBytes(icono, this));
                }
            }


            TextView pNombre = new TextView(this);
            pNombre.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // A fixed two lines keeps buttons the same height whether a name wraps or not.
            pNombre.setLines(2);
            pNombre.setMaxLines(2);
            pNombre.setGravity(Gravity.CENTER);
            pNombre.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            if (pBasics.isPlusMiniKiosk()) {
                pNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                pNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            pNombre.setPadding(0, pBasics.dpToPx(this, 10), 0, 0);

            if (pBasics.isEquals("*pagobarra*", medio)) {
                pNombre.setText(cComponentsCommon.getMasterLanguageString("pago_barra_medio"));
            }
            else {
                pNombre.setText(cPersistMediosPago.GetMedioNombre(medio, mLanguage));
            }


            pLayoutPago.addView(pImagen);
            pLayoutPago.addView(pNombre);

            pLayoutPago.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Close the Alert Dialog
                    alertDialog.dismiss();

                    Handler mHandler = new Handler(Looper.getMainLooper());

                    //This will call run() on the UI thread:
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pBasics.isEquals("*pagobarra*", (String)v.getTag())){
                                Accion_Proforma();
                            } else {
                                ShowFastCobro(true);
                            }
                        }
                    });
                }
            });

            pLayoutPago0.addView(pLayoutPago);

            pLayoutPagos.addView(pLayoutPago0);
        }
    }
    //endregion Pagar

}
