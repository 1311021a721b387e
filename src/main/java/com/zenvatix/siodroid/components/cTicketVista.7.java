package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.pLoginNew;

/**
 * Holds the ticket shown on screen: it saves, locks and unlocks it through cDBTicket tasks, and
 * builds the long-press action popup for its lines.
 */
public class cTicketVista {

    public Context POPUPCONTEXT;

    Context mContext;

    cTicketAdapterV2 ticketAdapter = null;
    gsActionBar ABAR;

    public sdTicket TICKET;

    /**
     * Save without unlocking. When TICKET is null nothing is sent and the listener is never
     * called, unlike SaveTicketAndUnLock.
     */
    public void SaveTicket(final ISaveTicketListener listener){
        if (TICKET != null) {
            final cDBTicket.cCommSaveTicket cts = new cDBTicket.cCommSaveTicket();
            final cDBTicket.cCommSaveTicketData ctsd = new cDBTicket.cCommSaveTicketData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;

            // The listener gets OnComplete on success and also when the user declines to retry
            // after a failure, so it cannot tell a saved ticket from an abandoned save.
            cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                    if (result == syTickets.syResult.syOK) {
                        // Posted to the main looper so the listener and any dialog run on the UI
                        // thread, whatever thread delivers onCompleted.
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.OnComplete();
                                    }
                                }
                            });
                    }else{
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    // Failure asks the user whether to retry. Each failed retry
                                    // opens a new dialog, so retries go on as long as the user
                                    // keeps answering OK.
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.fallo_guardando_reintentar),
                                            mContext,
                                            new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                                    if (result == pQuestion.DialogResult.OK){
                                                        // Posted rather than called directly, so the retry
                                                        // starts only after this dialog callback has
                                                        // returned. The retry reads TICKET again, so a
                                                        // ticket replaced meanwhile is the one saved.
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        SaveTicket(listener);
                                                                    }
                                                                });
                                                    }else{
                                                        // Declining still completes, so callers waiting on
                                                        // the listener always get OnComplete once the user
                                                        // answers.
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (listener != null){
                                                                            listener.OnComplete();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                }
                            });
                    }
                }
            });
            cts.execute(ctsd);
        }
    }
    /**
     * Unlocks the ticket identified by CAJA and CODIGO without saving it. Retry and completion
     * work as in SaveTicket.
     */
    public void UnlockTicket(final boolean TRAINING, final String CAJA, final Integer CODIGO, final ISaveTicketListener listener){
        final cDBTicket.cCommUnlockTicket cts = new cDBTicket.cCommUnlockTicket();
        final cDBTicket.cCommUnlockTicketData ctsd = new cDBTicket.cCommUnlockTicketData();
        // Taken from cMain.TRAINING at call time.
        ctsd.TRAINING = cMain.TRAINING;
        ctsd.CAJA = CAJA;
        ctsd.CODIGO = CODIGO;

        cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                if (result == syTickets.syResult.syOK) {
                    new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null){
                                    listener.OnComplete();
                                }
                            }
                        });
                }else{
                    new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.fallo_guardando_reintentar),
                                        mContext,
                                        new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                                if (result == pQuestion.DialogResult.OK){
                                                    new Handler(Looper.getMainLooper())
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Retries with the same arguments it was first
                                                                    // called with.
                                                                    UnlockTicket(TRAINING, CAJA, CODIGO, listener);
                                                                }
                                                            });
                                                }else{
                                                    new Handler(Looper.getMainLooper())
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (listener != null){
                                                                        listener.OnComplete();
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }
                        });
                }
            }
        });
        cts.execute(ctsd);
    }
    /**
     * Save and unlock in one request. This is the only save that completes at once when TICKET is
     * null, calling the listener synchronously on the caller's thread.
     */
    public void SaveTicketAndUnLock(final ISaveTicketListener listener){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock(ISaveTicketListener) called");

            final cDBTicket.cCommSaveTicket cts = new cDBTicket.cCommSaveTicket();
            final cDBTicket.cCommSaveTicketData ctsd = new cDBTicket.cCommSaveTicketData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            // UNLOCK asks the save task to release the ticket as well.
            ctsd.UNLOCK = true;

            cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                    if (result == syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.OnComplete();
                                    }
                                }
                            });
                    }else{
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.fallo_guardando_reintentar),
                                            mContext,
                                            new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                                    if (result == pQuestion.DialogResult.OK){
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The retry goes through this method again, so it
                                                                        // keeps the UNLOCK flag.
                                                                        SaveTicketAndUnLock(listener);
                                                                    }
                                                                });
                                                    }else{
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (listener != null){
                                                                            listener.OnComplete();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                }
                            });
                    }
                }
            });
            cts.execute(ctsd);
        }else{
            if (listener != null){
                listener.OnComplete();
            }
        }
    }

    /**
     * Fire-and-forget: no completion listener is set, so failures are not reported here and no
     * retry is offered.
     */
    public void SaveTicketAndLock(){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndLock() called");

            cDBTicket.cCommSaveTicketAndLock cts = new cDBTicket.cCommSaveTicketAndLock();
            cDBTicket.cCommSaveTicketAndLockData ctsd = new cDBTicket.cCommSaveTicketAndLockData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            cts.execute(ctsd);
        }
    }
    /**
     * Same as the listener overload below but with no completion callback. The log tag text is
     * shared with the other unlock methods.
     */
    public void SaveTicketAndUnLockNoKitchen(){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock() called");

            cDBTicket.cCommSaveTicketNoKitchen cts = new cDBTicket.cCommSaveTicketNoKitchen();
            cDBTicket.cCommSaveTicketNoKitchenData ctsd = new cDBTicket.cCommSaveTicketNoKitchenData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            ctsd.UNLOCK = true;
            cts.execute(ctsd);
        }
    }
    /**
     * Unlike the other listener-taking saves, this one calls OnComplete whatever the result and
     * offers no retry dialog. A null TICKET produces no callback at all.
     */
    public void SaveTicketAndUnLockNoKitchen(final ISaveTicketListener listener){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock(ISaveTicketListener) called");

            cDBTicket.cCommSaveTicketNoKitchen cts = new cDBTicket.cCommSaveTicketNoKitchen();
            cDBTicket.cCommSaveTicketNoKitchenData ctsd = new cDBTicket.cCommSaveTicketNoKitchenData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            ctsd.UNLOCK = true;
            cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.OnComplete();
                                    }
                                }
                            });
                }
            });
            cts.execute(ctsd);
        }
    }
    /**
     * Fire-and-forget lock save without kitchen output. No result is reported.
     */
    public void SaveTicketAndLockNoKitchen(){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndLock() called");

            cDBTicket.cCommSaveTicketAndLockNoKitchen cts = new cDBTicket.cCommSaveTicketAndLockNoKitchen();
            cDBTicket.cCommSaveTicketAndLockNoKitchenData ctsd = new cDBTicket.cCommSaveTicketAndLockNoKitchenData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            cts.execute(ctsd);
        }
    }

    /**
     * Invalidates the adapter before destroying it, then clears the reference so a second call
     * does nothing.
     */
    public void Destroy(){
        if (ticketAdapter != null) {
            ticketAdapter.notifyDataSetInvalidated();
            ticketAdapter.Destroy();
            ticketAdapter = null;
        }
    }

    /**
     * Builds the floating action bar for a long-pressed ticket line. Actions that do not apply are
     * mostly kept but disabled, so they still show in the bar.
     */
    public void ShowLongClickPopup(cTicketAdapterItemV2 item){
        // POPUPCONTEXT, when set, is used for the popup instead of mContext.
        if (POPUPCONTEXT == null){
            this.ABAR = new gsActionBar(mContext);
        }else {
            this.ABAR = new gsActionBar(POPUPCONTEXT);
        }

        this.ABAR.setParentView(item);

        if (item.getTicketLinea() != null) {
            // Lines of type "3" get the component popup background. The same type also excludes
            // the invitation actions below.
            if (pBasics.isEquals("3", item.getTicketLinea().getTipo())) {
                this.ABAR.SelectedBackground = cCommon.getDrawable(
                        cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                                "my_closedborderlineaticket_v2_componente_popup", ""));
            }else{
                this.ABAR.SelectedBackground = cCommon.getDrawable(
                        cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                                "my_closedborderlineaticket_v2_popup", ""));
            }
        }else{
            this.ABAR.SelectedBackground = cCommon.getDrawable(
                    cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                            "my_closedborderlineaticket_v2_popup", ""));
        }
        this.ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        //Suplementos
        if (cTicket.getzTicket().ArticuloHasSuplementos(item.getTicketLinea().getCodigoArticulo())) {
            this.ABAR.AddAction(CreateAction("Suplementos",
                    cCommon.getLanguageString(R.string.Suplementos),
                    cCommon.getDrawable(R.drawable.act_suplementos),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("Suplementos",
                    cCommon.getLanguageString(R.string.Suplementos),
                    cCommon.getDrawable(R.drawable.act_suplementos),
                    item.getTicketLinea(),
                    false));
        }

        //Modificadores
        if (cTicket.getzTicket().ArticuloHasModificadores(item.getTicketLinea().getCodigoArticulo())) {
            this.ABAR.AddAction(CreateAction("Modificadores",
                    cCommon.getLanguageString(R.string.Modificadores),
                    cCommon.getDrawable(R.drawable.act_modificadores),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("Modificadores",
                    cCommon.getLanguageString(R.string.Modificadores),
                    cCommon.getDrawable(R.drawable.act_modificadores),
                    item.getTicketLinea(),
                    false));
        }

        //Ver packs
        if (pBasics.isEquals(item.getTicketLinea().getTipo(),"2")){
            this.ABAR.AddAction(CreateAction("Packs",
                    cCommon.getLanguageString(R.string.Packs),
                    cCommon.getDrawable(R.drawable.act_packs),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("Packs",
                    cCommon.getLanguageString(R.string.Packs),
                    cCommon.getDrawable(R.drawable.act_packs),
                    item.getTicketLinea(),
                    false));
        }

        //Invitaciones
        if(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(item.getTicketLinea().getTipo(), "3")){
            if (!pBasics.isEquals(item.getTicketLinea().getInvitacion(), "S")){
                this.ABAR.AddAction(CreateAction("Invitar", cCommon.getLanguageString(R.string.Aplicar_Invitacion),
                        cCommon.getDrawable(R.drawable.act_invitacion),
                        item.getTicketLinea()));
            }else{
                this.ABAR.AddAction(CreateAction("NoInvitar", cCommon.getLanguageString(R.string.Eliminar_Invitacion),
                        cCommon.getDrawable(R.drawable.act_invitacion),
                        item.getTicketLinea()));
            }

        }
        //Cambiar nombres
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE)) {
            this.ABAR.AddAction(CreateAction("CambiarNombre",
                    cCommon.getLanguageString(R.string.Cambiar_Nombre),
                    cCommon.getDrawable(R.drawable.act_name),
                    item.getTicketLinea()));

            if (pBasics.isNotNullAndEmpty(item.getTicketLinea().getNombre())){
                this.ABAR.AddAction(CreateAction("EliminarNombre",
                        cCommon.getLanguageString(R.string.Eliminar_Nombre),
                        cCommon.getDrawable(R.drawable.act_name),
                        item.getTicketLinea()));
            }
        }
        //Texto Cocina
        this.ABAR.AddAction(CreateAction("TextoCocina",
                cCommon.getLanguageString(R.string.Texto_Cocina),
                cCommon.getDrawable(R.drawable.act_cocina),
                item.getTicketLinea()));
        //Cambiar precios
        if(CanChangePrice(item.getTicketLinea().getCodigoArticulo(), false, cPersistArticulos.generateArticulo(item.getTicketLinea().getCodigoArticulo()))){
            this.ABAR.AddAction(CreateAction("CambiarPrecio",
                    cCommon.getLanguageString(R.string.Modificar_precio_en_ticket),
                    cCommon.getDrawable(R.drawable.act_precio),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("CambiarPrecio",
                    cCommon.getLanguageString(R.string.Modificar_precio_en_ticket),
                    cCommon.getDrawable(R.drawable.act_precio),
                    item.getTicketLinea(),
                    false));
        }


        // A registered listener takes over display: CreateVisualComponent and Show are then not
        // called, so the listener must show the bar itself.
        if (this.onCreatePopupViewListener != null){
            onCreatePopupViewListener.OnShow(ABAR);
        }else{
            this.ABAR.CreateVisualComponent();
            this.ABAR.Show();
        }

    }
    /**
     * Shared handler for every popup action. CreateAction passes the value this field holds at
     * that moment, so assigning it after the popup is built does not reach actions already
     * created.
     */
    gsAction.OnActionListener OALIST;

    /**
     * Builds an enabled custom action. InfoExtra carries the ticket line so the shared handler
     * knows which line the action targets, and the code string tells it which action was chosen.
     */
    public gsAction CreateAction(String codigo, String caption, Drawable imagen, sdTicketLinea linetag){
        gsAction res = new gsAction();
        res.setCodigo(codigo);
        res.setCaption(caption);
        res.setIsEnabled(true);
        res.setBitmapResource(imagen);
        res.setAction(pEnum.ToolBarAction.Custom);
        res.addOnActionListener(OALIST);
        res.InfoExtra = linetag;

        return res;
    }
    /**
     * Same as the overload above, but ISENABLED decides the final state: it overrides the earlier
     * setIsEnabled(true).
     */
    public gsAction CreateAction(String codigo, String caption, Drawable imagen, sdTicketLinea linetag, boolean ISENABLED){
        gsAction res = new gsAction();
        res.setCodigo(codigo);
        res.setCaption(caption);
        res.setIsEnabled(true);
        res.setBitmapResource(imagen);
        res.setAction(pEnum.ToolBarAction.Custom);
        res.addOnActionListener(OALIST);
        res.setIsEnabled(ISENABLED);
        res.InfoExtra = linetag;

        return res;
    }
    /**
     * When null, ShowLongClickPopup shows the bar itself.
     */
    CreatePopupViewListener onCreatePopupViewListener;

    public void setOnCreatePopupViewListener(CreatePopupViewListener onCreatePopupViewListener) {
        this.onCreatePopupViewListener = onCreatePopupViewListener;
    }

    /**
     * mContext must be an Activity or the cast fails. The result comes back to that Activity's
     * onActivityResult with request code 50. INSIDEPLANO is passed as true to the login screen.
     */
    public void DoLogin(){
        Intent intent = new Intent(mContext, pLoginNew.class);
        intent.putExtra("INSIDEPLANO", true);
        ((Activity)mContext).startActivityForResult(intent, 50);
    }

    /**
     * Lets the host place and show the action bar itself instead of the default floating display.
     */
    public interface CreatePopupViewListener{
        void OnShow(gsActionBar actionBar);
    }

    /**
     * Called on the main thread by the listener-taking save and unlock methods, and synchronously
     * on the caller's thread when SaveTicketAndUnLock finds no ticket.
     */
    public interface ISaveTicketListener{
        void OnComplete();
    }
}
