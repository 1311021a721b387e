package com.zenvatix.siodroid;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cVentaSelectorZona;
import java.util.ArrayList;

/**
 * Sales screen that recovers the open ticket of a post (puesto) or creates a new one for it, and
 * can launch product creation for an unknown code.
 */
public class pVenta extends cSiodroidActivity
{

    /*
     * DECLARATIONS
     */
    private static final Object IOBOBJECT = new Object();
    inoutBusy IOB = null;
    private sdTicket TICKET;
    /**
     * Kept as a field, not a local, because the zone selector assigns it inside its handler and
     * the query callbacks read it later; a local captured by them would have to be effectively
     * final.
     */
    private String RecoverOrCreateTicket_ZONA;

    //AUTOCREACION DE UN PRODUCTO
    public boolean IS_CREANDO_NOW = false;
    private Context context;

    /*
     * WIDGETS
     */
    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;

    private String PUESTO;
    private String ZONA;
    private String CAJA;


    //Recarga las familias de la botonera de venta (solo en neo_cli_market)
    private void ForceRefreshBotonera(){
        if (psCommon.currentPragma.PRAGMAKIND==pPragma.pragmaKindEnum.neo_cli_market){
            cPersistFamilias.Initialize();

            // Throws ClassCastException if the application object is not a cMain.
            cMain applCtx = (cMain) context.getApplicationContext();
            applCtx.ventaFamiliasAdapter.RefreshElements();
            applCtx.ventaFamiliasAdapter.notifyDataSetInvalidated();

            CPRODUCTOS.RefreshCurrentSelectionFamiProd();
        }
    }


    private void CreateProducto(String codigo_producto){
        // Raised before the activity starts, so it is already true when the result for request
        // code 103 comes back.
        IS_CREANDO_NOW = true;

        Intent intent = new Intent(this, pMantenimientosSelector.class);
        Bundle bundle = new Bundle();

        // The page value is passed boxed as an Integer, so the receiver must read it with the
        // matching type.
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Articulos.value()));
        intent.putExtra("DATAEXTRA", codigo_producto);
        intent.putExtra("ALLOWRESIZE", true);
        intent.putExtra("AUTOCREATE", true);

        // 103 is the request code that identifies this creation when the result is delivered.
        startActivityForResult(intent, 103);
    }

    /*
     * MANAGEMENT
     */
    protected void RecoverOrCreateTicket(final String PCODE)
    {
        // Without a ticket view nothing can be shown, so only the busy indicator is removed.
        if(CTICKET==null){
            synchronized(IOBOBJECT){
                if(IOB!=null) inoutBusy.destroy(IOB);
                IOB=null;
            }

            return;
        }

        CTICKET.ShowEmptyTicket();
        // Listeners are detached before the reference is dropped so the old ticket no longer
        // notifies this screen.
        if(TICKET!=null)TICKET.clearAllListeners();
        CTICKET.TICKET=null;
        TICKET=null;
        // A null code leaves the empty ticket on screen and starts no query.
        if(PCODE==null) return;

        final String CODIGO = PCODE;

        // The split is on the first '*': "12*B" gives post "12" and zone "B"; any further '*'
        // stays in the zone part. These locals shadow the PUESTO and ZONA fields.
        if (CODIGO.contains("*"))
        {
            final String PUESTO = CODIGO.substring(0,CODIGO.indexOf("*"));
            final String ZONA = CODIGO.substring(CODIGO.indexOf("*")+1);

            if (!cTicket.isZonaExists(ZONA)){
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente));
                // Unknown zone or post gives a pre-created ticket with null zone and post, where
                // the query paths use empty strings.
                CTICKET.PreCreateNewTicket(null,null,CAJA);
                return;
            }

            if (!cTicket.IsPuestoExists(ZONA,PUESTO)){
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
                CTICKET.PreCreateNewTicket(null,null,CAJA);
                return;
            }

            cDBTicket.cCommGetPuestoIsFreeData params = new cDBTicket.cCommGetPuestoIsFreeData();
            cDBTicket.cCommGetPuestoIsFree thread  = new cDBTicket.cCommGetPuestoIsFree();

            params.TRAINING=cMain.TRAINING;
            params.ZONA=ZONA;
            params.PUESTO=PUESTO;



            thread.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                @Override
                public void onGetPuestoIsFreeReceived(Boolean result) {

                    synchronized(IOBOBJECT){
                        // In this branch the busy indicator is removed as soon as the free/busy
                        // answer arrives, before the ticket lookup runs.
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    // false means the post is occupied, so its stored ticket is fetched and shown;
                    // true means it is free and the user is asked.
                    if (result== false){
                        //El puesto está ocupado: se recupera su ticket
                        cDBTicket.cCommGetTicketByPuestoData params = new cDBTicket.cCommGetTicketByPuestoData();
                        cDBTicket.cCommGetTicketByPuesto thread  = new cDBTicket.cCommGetTicketByPuesto();

                        params.TRAINING=cMain.TRAINING;
                        params.ZONA=ZONA;
                        params.PUESTO=PUESTO;

                        thread.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult pResult, sdTicket pTicket) {

                                synchronized(IOBOBJECT){
                                    inoutBusy.destroy(IOB);
                                    IOB=null;
                                }

                                if (pResult == syTickets.syResult.syOK) {
                                    if (pTicket != null) {
                                        CTICKET.ShowTicket(pTicket.GetCabecera().getCaja(), pTicket.GetCabecera().getNumticket());
                                    } else {
                                        CTICKET.PreCreateNewTicket("", "", CAJA);
                                    }
                                } else {
                                    CTICKET.PreCreateNewTicket("", "", CAJA);
                                }

                            }
                        });

                        thread.execute(params);

                        // An empty ticket is shown while the lookup runs; onCompleted replaces it
                        // with the found ticket or keeps an empty one.
                        CTICKET.PreCreateNewTicket("", "", CAJA);
                    } else {
                        pQuestion.RunNoModal(
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__),
                                context,
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object argument, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK){
                                            CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
                                            // Pre-creation sets the view up for the zone and post;
                                            // creation follows only after the user accepts.
                                            CTICKET.CreateNewTicket(ZONA,PUESTO,CAJA);
                                        } else {
                                            CTICKET.PreCreateNewTicket("", "", CAJA);
                                        }
                                    }
                                }
                        );
                    }
                }
            });

            thread.execute(params);


            synchronized(IOBOBJECT){
                // The null check keeps a single indicator even if one is already up; the callbacks
                // above destroy it.
                if(IOB==null)  IOB  = inoutBusy.show(this,true);
            }


            return;
        }


        // Reset for the plain post code case; it is filled once the zone is known.
        RecoverOrCreateTicket_ZONA="";

        if (!cTicket.IsPuestoExists(CODIGO)){
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
            CTICKET.PreCreateNewTicket(null,null,CAJA);
            return;
        }

        // A post code may exist in several zones; exactly one match is used directly, any other
        // count, zero included, goes to the zone selector.
        ArrayList<ContentValues> vals = cTicket.GetZonasByCodigoPuesto(CODIGO);
        if (vals.size()==1){

            RecoverOrCreateTicket_ZONA = vals.get(0).getAsString("Codigo");

            cDBTicket.cCommGetPuestoIsFreeData params = new cDBTicket.cCommGetPuestoIsFreeData();
            cDBTicket.cCommGetPuestoIsFree thread  = new cDBTicket.cCommGetPuestoIsFree();

            params.TRAINING=cMain.TRAINING;
            params.ZONA=RecoverOrCreateTicket_ZONA;
            params.PUESTO=CODIGO;

            thread.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                @Override
                public void onGetPuestoIsFreeReceived(Boolean result) {

                    if (result==false){
                        //El puesto está ocupado: se recupera su ticket
                        cDBTicket.cCommGetTicketByPuestoData params = new cDBTicket.cCommGetTicketByPuestoData();
                        cDBTicket.cCommGetTicketByPuesto thread  = new cDBTicket.cCommGetTicketByPuesto();

                        params.TRAINING=cMain.TRAINING;
                        params.ZONA=RecoverOrCreateTicket_ZONA;
                        params.PUESTO=CODIGO;

                        thread.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult pResult, sdTicket pTicket) {

                                // Here the indicator stays up through both queries and is removed
                                // only when the ticket lookup completes.
                                synchronized(IOBOBJECT){
                                    inoutBusy.destroy(IOB);
                                    IOB=null;
                                }

                                if (pResult == syTickets.syResult.syOK) {
                                    if (pTicket != null) {
                                        CTICKET.ShowTicket(pTicket.GetCabecera().getCaja(), pTicket.GetCabecera().getNumticket());
                                    } else {
                                        CTICKET.PreCreateNewTicket("", "", CAJA);
                                    }
                                } else {
                                    CTICKET.PreCreateNewTicket("", "", CAJA);
                                }

                            }
                        });

                        CTICKET.PreCreateNewTicket("", "", CAJA);

                        thread.execute(params);

                    } else {
                        // Free post: the indicator is removed before the question is shown so it
                        // does not cover the dialog.
                        synchronized(IOBOBJECT){
                            inoutBusy.destroy(IOB);
                            IOB=null;
                        }


                        pQuestion.RunNoModal(
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__),
                                context,
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object argument, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK){
                                            CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                            CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                        } else {
                                            CTICKET.PreCreateNewTicket("", "", CAJA);
                                        }
                                    }
                                }
                        );
                    }
                }
            });

            thread.execute(params);


            synchronized(IOBOBJECT){
                if(IOB==null)  IOB  = inoutBusy.show(pVenta.this,true);
            }

            return;
        }

        // si hay mas de una zona mostraremos un cuadro para elegir *********************************
        cVentaSelectorZona zonas = new cVentaSelectorZona(context, context);

        zonas.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
        zonas.setCardKind(pEnum.CardKind.Unbound);
        zonas.setCardParent(context);
        zonas.Zonas = vals;

        zonas.setOnSetValueButtonClickZonasHandler(new cVentaSelectorZona.OnSetValueButtonClickZonasHandler(){
            @Override
            public Boolean ValueButtonClick(Object sender,int tag, String value)
            {
                Boolean result = true;
                // Tag 0 means a zone was picked and its code arrives in value; any other tag
                // leaves an empty ticket. The handler returns true in both cases.
                if (tag==0)
                {
                    // Written before the queries start so the nested callbacks use the chosen
                    // zone.
                    RecoverOrCreateTicket_ZONA=value;


                    cDBTicket.cCommGetPuestoIsFreeData params = new cDBTicket.cCommGetPuestoIsFreeData();
                    cDBTicket.cCommGetPuestoIsFree thread  = new cDBTicket.cCommGetPuestoIsFree();

                    params.TRAINING=cMain.TRAINING;
                    params.ZONA=RecoverOrCreateTicket_ZONA;
                    params.PUESTO=CODIGO;

                    thread.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
                        @Override
                        public void onGetPuestoIsFreeReceived(Boolean result) {

                            if (result==false){
                                //El puesto está ocupado: se recupera su ticket
                                cDBTicket.cCommGetTicketByPuestoData params = new cDBTicket.cCommGetTicketByPuestoData();
                                cDBTicket.cCommGetTicketByPuesto thread  = new cDBTicket.cCommGetTicketByPuesto();

                                params.TRAINING=cMain.TRAINING;
                                params.ZONA=RecoverOrCreateTicket_ZONA;
                                params.PUESTO=CODIGO;

                                thread.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult pResult, sdTicket pTicket) {

                                        synchronized(IOBOBJECT){
                                            inoutBusy.destroy(IOB);
                                            IOB=null;
                                        }

                                        if (pResult == syTickets.syResult.syOK){
                                            if (pTicket!=null){
                                                CTICKET.ShowTicket(pTicket.GetCabecera().getCaja(), pTicket.GetCabecera().getNumticket());
                                            } else {
                                                CTICKET.PreCreateNewTicket("","",CAJA);
                                            }
                                        } else {
                                            CTICKET.PreCreateNewTicket("","",CAJA);
                                        }


                                    }
                                });

                                CTICKET.PreCreateNewTicket("","",CAJA);

                                thread.execute(params);

                            } else {
                                synchronized(IOBOBJECT){
                                    inoutBusy.destroy(IOB);
                                    IOB=null;
                                }


                                pQuestion.RunNoModal(
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__),
                                        context,
                                        new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object argument, pQuestion.DialogResult result) {
                                                if (result == pQuestion.DialogResult.OK){
                                                    CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                                    CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, CODIGO, CAJA);
                                                } else {
                                                    CTICKET.PreCreateNewTicket("", "", CAJA);
                                                }
                                            }
                                        }
                                );

                            }


                        }
                    });

                    thread.execute(params);


                    synchronized(IOBOBJECT){
                        if(IOB==null)  IOB  = inoutBusy.show(pVenta.this,true);
                    }

                } else
                {
                    CTICKET.PreCreateNewTicket("","",CAJA);

                    return true;
                }
                return result;
            }
        });

        // The selector is non-blocking; the empty ticket below stays on screen until a zone is
        // chosen.
        zonas.CreateLayout("main");
        //************************************************************************************************

        CTICKET.PreCreateNewTicket("","",CAJA);

    }

}
