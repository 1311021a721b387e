/*
 * Runs manual stress tests of the ticket layer from one screen. Each button reads a count from the
 * number field and starts one run. The save run first creates 20 simulated tickets one after
 * another and fills each with fixed data. It then saves tickets in batches of 20, starting the
 * next batch only when every result of the current one has arrived. The list run starts
 * list-request threads in batches of 4 under the same rule, and the preview run renders one
 * generated ticket every five seconds. The save and list runs both write the shared COMPLETED_OK,
 * COMPLETED_ERROR and GRANULARITY fields.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.compliant.printdrivers.cDriverCITAQV1;
import com.zenvatix.compliant.printdrivers.cDriverGraphicCITAQV1;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cListaTicketsAdapter;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class pStressTest extends cSiodroidActivity
{
    /**
     * Holds the activity itself, assigned in onCreate, and is used to build the action bar and the
     * preview component.
     */
    private Context context;
    gsActionBar ABAR = null;

    /**
     * Batch size of the current run. It is reassigned at the start of every batch step: 20 for
     * saves and 4 for list requests.
     */
    int GRANULARITY = 20;
    /**
     * Number of template tickets created before a save run. A save uses index i minus the batch
     * start, which stays below GRANULARITY, so the array is large enough while GRANULARITY is no
     * larger than SAMPLES.
     */
    int SAMPLES = 20;
    /**
     * Set to the requested count when the template tickets for a save run are ready.
     */
    int ROLLING_TEST;

    /**
     * Receives each created template ticket at its sequence index. It is replaced by a new array
     * on every getSimulatedTicket call and is what the final callback hands on.
     */
    private sdTicket [] INTERNAL_TICKETS=null;

    /**
     * Result counters of the current save or list run. Their sum is compared with the batch
     * boundary and with the requested total to decide what happens next.
     */
    int COMPLETED_OK, COMPLETED_ERROR;
    /**
     * Number of previews shown so far. It is reset when a preview run starts and incremented on
     * the UI thread after each counter update.
     */
    int P_COMPLETED = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // TAG and context are assigned before super.onCreate, so both are already set while the
        // base class runs its own onCreate.
        TAG = pStressTest.class.getName ();
        context = this;
        super.onCreate(savedInstanceState);

        // SetScreenView inflates the layout and wires its buttons, then SetActions builds the
        // action bar.
        SetTitle( R.string.logindeusuario);
        SetScreenView();
        SetActionBar();
        this.SetActions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the activity and consumes the event. Every other key goes to the base class.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finishActivity ();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig)
    {
        // setContentView in SetScreenView replaces the whole view tree, so the button listeners
        // are attached again. Any counter text shown before the change is lost.
        super.onConfigurationChanged(_newConfig);
        SetScreenView();
    }

    private void SetScreenView ()
    {
        setContentView(R.layout.stresstest);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The orientation picks the background drawable below.
        int orientation = getResources().getConfiguration().orientation;

        LinearLayout ll = (LinearLayout) findViewById(R.layout.stresstest);

        // A solid colour is set first, and then the drawable chosen by orientation is set as the
        // background.
        ll.setBackgroundColor(0xFF000080);
        // Portrait and square orientations get the drawable named background_main_landscape; any
        // other orientation gets background_main.
        if (orientation == Configuration.ORIENTATION_PORTRAIT
                || orientation == Configuration.ORIENTATION_SQUARE
                )
            ll.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
        else
            ll.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));

        // Save run. Empty or non-numeric text makes Integer.valueOf throw, and the empty catch
        // then means nothing starts and nothing is shown.
        Button ticket = (Button) findViewById(R.id.stressGo);
        ticket.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditText num = (EditText) findViewById(R.id.stressNumTickets);
                try
                {
                    // The catch also swallows any exception thrown synchronously while doStuff
                    // starts the run.
                    int numtickets = Integer.valueOf(num.getText().toString());
                    doStuff(numtickets);
                }
                catch (Exception e)
                {

                }
            }
        });

        // List run, with the same parsing and silent failure as the save button.
        Button ticketList = (Button) findViewById(R.id.stressGo2);
        ticketList.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditText num = (EditText) findViewById(R.id.stressNumTickets);
                try
                {
                    int numtickets = Integer.valueOf(num.getText().toString());
                    doStuffTicketList(numtickets);
                }
                catch (Exception e)
                {

                }
            }
        });

        // Preview run, with the same parsing and silent failure.
        Button preview = (Button) findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditText num = (EditText) findViewById(R.id.stressNumTickets);
                try
                {
                    int numtickets = Integer.valueOf(num.getText().toString());
                    doStuffPreview(numtickets);
                }
                catch (Exception e)
                {

                }
            }
        });

        // Sends the X report to the cloud. This needs no count, so the number field is not read.
        Button cloud = (Button) findViewById(R.id.cloudGo);
        cloud.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                cZReport.SendXReportToCloud();
            }
        });

    }

    /**
     * Returns a new Date one second after the argument by adding to a Calendar, for example
     * 10:00:59 becomes 10:01:00. The argument itself is not changed.
     */
    private static Date OneSecondMore(Date date)
    {
        Calendar now = Calendar.getInstance();
        now.setTime (date);
        now.add(Calendar.SECOND, 1);
        return now.getTime();
    }

    /**
     * Builds an anchored action bar with the single Continuar action and attaches it to
     * layoutActionsPDA.
     */
    public void SetActions ()
    {
        this.ABAR = new gsActionBar(this.context);
        this.ABAR.ActivityMenu = this.ActivityMenu;
        this.ABAR.setParentView(this.layoutActionsPDA);
        this.ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
        this.ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        // The action is added before the visual component is built and shown.
        this.ABAR.CreateVisualComponent();
        this.ABAR.Show ();
    }

    // ----------------------------------------------------------------------
    // INICIO / FIN
    // ----------------------------------------------------------------------
    public void finishActivity ()
    {
        finish();
    }

    /**
     * Overrides the base hook with no action.
     */
    @Override
    protected void MenuCreated()
    {
    }

    // -------------------------------------------------------
    // STRESSTEST
    // -------------------------------------------------------

    protected void doStuff (final int numtickets)
    {
        // Templates are created first, and saving starts only from the success callback. If any
        // creation fails, an error message is shown and nothing is saved.
        SAMPLES = 20;

        getSimulatedTicket("", "", SAMPLES, new ITicketCreated() {
            @Override
            public void onFinish(sdTicket[] tickets) {
                // The counters are reset here, after the templates exist, so batch 0 starts
                // counting from zero.
                ROLLING_TEST = numtickets;
                COMPLETED_OK = 0;
                COMPLETED_ERROR = 0;
                doStuffInside (tickets,numtickets, 0);
            }

            @Override
            public void onError() {
                gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Error, "Process failed.", "", gsGenericCommon.gsGenericCommonValues.context);
            }
        });
    }

    /**
     * Starts saves for indexes from paso*20 up to, but not including, the smaller of (paso+1)*20
     * and numtickets. For 45 tickets, batch 0 covers 0..19, batch 1 covers 20..39 and batch 2
     * covers 40..44. Each batch reuses the same template positions from 0 upward, so batch 2 saves
     * templates 0..4 again.
     */
    protected void doStuffInside (final sdTicket [] tickets, final int numtickets, final int paso)
    {
        GRANULARITY = 20;
        int startpos = paso * GRANULARITY;
        // This clamp stops the last batch at numtickets. With numtickets 0 the loop does not run,
        // so no result and no completion message ever come.
        int endpos = (paso + 1) * GRANULARITY > numtickets ? numtickets : (paso + 1) * GRANULARITY;

        for (int i=startpos; i<endpos; i++)
        {
            final int P_LAUNCHED = i;
            // A new save command and data object are made for every ticket, so each command is
            // executed once.
            final cDBTicket.cCommSaveTicket dbInstance = new cDBTicket.cCommSaveTicket();

            final cDBTicket.cCommSaveTicketData savedata = new cDBTicket.cCommSaveTicketData();
            // The saves run without printing, outside training mode, and with UNLOCK set.
            savedata.PRINT= false;
            savedata.TRAINING=false;
            savedata.UNLOCK=true;
            int random = new Random().nextInt(SAMPLES);
            // i minus startpos runs from 0 to GRANULARITY minus 1, inside the 20-entry template
            // array.
            savedata.TICKET = tickets [i-startpos];

            dbInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()
            {
                @Override
                public void onCompleted(syTickets.syResult sync, sdTicket ticket)
                {
                    // syOK counts as success, and any other result counts as failure.
                    switch (sync)
                    {
                        case syOK:
                            COMPLETED_OK++;
                            // The success count is copied into a final local, so the posted update
                            // shows the value at this moment. The failure branch reads the field
                            // when the runnable runs.
                            final int P_COMPLETED_OK = COMPLETED_OK;
                            // Posting to the container view runs the text update on the thread
                            // that owns the views.
                            findViewById(R.id.stressLayoutContainer).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ((TextView) findViewById(R.id.stressCompleted)).setText("Processes completed: " + P_COMPLETED_OK);
                                }
                            });
                            break;
                        default:
                            COMPLETED_ERROR++;
                            findViewById(R.id.stressLayoutContainer).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ((TextView) findViewById(R.id.stressError)).setText("Processes failed: " + COMPLETED_ERROR);
                                }
                            });
                            break;
                    }

                    // The next batch starts only when all results up to the end of this batch are
                    // in and tickets remain. For 45 tickets, batch 1 starts at 20 results and
                    // batch 2 at 40. For exactly 20 tickets, 20 < 20 fails, so no further batch
                    // starts.
                    if (COMPLETED_OK + COMPLETED_ERROR == (1 + paso) * GRANULARITY)
                        if ((1 + paso) * GRANULARITY < numtickets)
                            doStuffInside (tickets,numtickets, paso + 1);


                    // The completion message appears once the results reach the requested total,
                    // for example at 45 results when 45 tickets were asked for.
                    if (COMPLETED_OK + COMPLETED_ERROR == numtickets)
                            gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Information, "Process completed.", "", gsGenericCommon.gsGenericCommonValues.context);
                }
            });

            dbInstance.execute (savedata);

            // The launched label shows the index across all batches plus one, so the last save of
            // batch 1 in a 45-ticket run shows 40. It is posted as soon as the command is started,
            // whatever its result.
            findViewById(R.id.stressLayoutContainer).post(new Runnable()
            {
                @Override
                public void run()
                {
                    ((TextView) findViewById(R.id.stressLaunched)).setText("Processes launched so far: " + (1 + P_LAUNCHED));
                }
            });
        }
    }

    /**
     * Creates numtickets tickets one at a time and passes the filled INTERNAL_TICKETS array to the
     * caller. If any creation fails, the caller gets onError instead.
     */
    protected void getSimulatedTicket (final String Zona, final String Puesto, final int numtickets, final ITicketCreated callback)
    {
        INTERNAL_TICKETS = new sdTicket [numtickets];
        getSimulatedTicketInternal (Zona, Puesto, 0, numtickets, new ITicketCreated() {
            @Override
            public void onFinish(sdTicket[] tickets) {
                // The chain finishes with onFinish(null), so the field array is handed on rather
                // than the argument.
                if (callback != null)
                    callback.onFinish(INTERNAL_TICKETS);
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError();
            }
        });
    }

    /**
     * Creates one ticket per call. The next call is issued only from the listener of the previous
     * creation, so tickets are made strictly in order 0, 1, 2 and so on. For numtickets 20, the
     * success at index 19 ends the chain. A non-OK result stops the chain, and the tickets created
     * before it remain in the array.
     */
    protected void getSimulatedTicketInternal (final String Zona, final String Puesto, final int numticket, final int numtickets, final ITicketCreated callback)
    {
        // The till code is read from config key CAJA in section CAJA. Training mode follows
        // cMain.TRAINING, and the tariff is fixed at 1.
        String CodigoCaja = gsConfigData.GetConfig("CAJA", "CAJA");
        cDBTicket.cCommCreateTicket dbOpenTicket = new cDBTicket.cCommCreateTicket();
        cDBTicket.cCommCreateTicketData opendata = new cDBTicket.cCommCreateTicketData();
        opendata.TRAINING = cMain.TRAINING;
        opendata.ZONA = Zona;
        opendata.PUESTO = Puesto;
        opendata.TARIFA = "1";
        opendata.CAJA = CodigoCaja;

        dbOpenTicket.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener()
        {
            @Override
            public void onNewTicketCreated(syTickets.syResult _result, sdTicket newTicket)
            {
                // Only an OK result fills and stores the ticket and continues the chain.
                if (_result == syTickets.syResult.syOK)
                {
                    fillTicketData (newTicket);
                    INTERNAL_TICKETS [numticket] = newTicket;

                    if (numticket < numtickets-1)
                        getSimulatedTicketInternal (Zona, Puesto, numticket+1, numtickets, callback);
                    else
                        if (callback != null)
                            callback.onFinish(null);
                }
                else
                    if (callback != null)
                        callback.onError();
            }
        });

        dbOpenTicket.execute(opendata);
    }

    /**
     * Callback for a creation chain. Each chain calls exactly one of these methods once, either on
     * success at the last index or on the first failure.
     */
    protected interface ITicketCreated
    {
        /**
         * The argument may be null when the chain itself finishes; the outer wrapper passes the
         * filled array.
         */
        void onFinish (sdTicket [] tickets);
        void onError ();
    }

    /**
     * Fills a created ticket in place. It sets fixed header values with all four dates taken from
     * the current time, adds two sale lines with one tax entry each, and adds one 10 percent
     * discount record.
     */
    protected void fillTicketData (sdTicket TICKET)
    {
        TICKET.GetCabecera().setCliente("1");
        TICKET.GetCabecera().setCliente_Nombre("Nombre Cliente");
        TICKET.GetCabecera().setEstado("P");
        TICKET.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date ()));
        TICKET.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
        TICKET.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
        TICKET.GetCabecera().setFechaModificacion(cCommon.getFieldFromDate(new Date()));
        TICKET.GetCabecera().setTarifa("1");
        TICKET.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
        TICKET.GetCabecera().setUsuarioCreacion("1");
        TICKET.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
        TICKET.GetCabecera().setUsuarioCobro("1");
        TICKET.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
        TICKET.GetCabecera().setOwner("");
        TICKET.GetCabecera().setPuesto_Nombre("PT0001");

        // The two lines are identical except for their article code and name: 12 units priced at
        // 112.3, with 10 percent discount, 16 percent VAT and no surcharge.
        sdTicketLinea linea = TICKET.AddLineaTicket();
        linea.setTipo("1");
        linea.setCodigoArticulo("25");
        linea.setCodigoImpuesto("1");
        linea.setEstado("A");
        linea.setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        linea.setUnidades(12.0f);
        linea.setImporteArticulo(112.3f);
        linea.setNombreArticulo("Item #1");
        linea.setPorcentajeDescuento(10.0f);
        linea.setPorcentajeIva(16.0f);
        linea.setPorcentajeRecargo(0.0f);
        linea.setTarifa("1");
        linea.setUsuarioCreacion("Usuario");
        // Each line's tax entry has VAT percentage 0, tax code 1 and type N, separate from the
        // line's own 16 percent.
        sdTicketLineaImpuesto impuesto = linea.AddImpuestoLinea();
        impuesto.setPorcentajeIVA(0.0f);
        impuesto.setImpuesto("1");
        impuesto.setTipoImpuesto("N");

        linea = TICKET.AddLineaTicket();
        linea.setTipo("1");
        linea.setCodigoArticulo("26");
        linea.setCodigoImpuesto("1");
        linea.setEstado("A");
        linea.setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        linea.setUnidades(12.0f);
        linea.setImporteArticulo(112.3f);
        linea.setNombreArticulo("Item #2");
        linea.setPorcentajeDescuento(10.0f);
        linea.setPorcentajeIva(16.0f);
        linea.setPorcentajeRecargo(0.0f);
        linea.setTarifa("1");
        linea.setUsuarioCreacion("Usuario");
        impuesto = linea.AddImpuestoLinea();
        impuesto.setPorcentajeIVA(0.0f);
        impuesto.setImpuesto("1");
        impuesto.setTipoImpuesto("N");

        // Ticket-level discount record: code 1, type 1, amount 10, percentage 10, named with the
        // localized discount prefix.
        sdTicketDto dto = TICKET.AddLineaDto();
        dto.setDescuento("1");
        dto.setTipo("1");
        dto.setDescuento_Importe(10.0f);
        dto.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) + " 10%");
        dto.setDescuento_Percent(10.0f);
    }

    // -------------------------------------------------------
    // STRESSTEST. TICKET LISTAS
    // -------------------------------------------------------
    protected void doStuffTicketList (final int numTickets)
    {
        // Resets the counters shared with the save run, then launches batch 0.
        COMPLETED_OK = 0;
        COMPLETED_ERROR = 0;
        doStuffTicketListInside(numTickets, 0);
    }

    /**
     * Starts one list-request thread for each index from paso*4 up to the clamped end. The results
     * drive later batches exactly as in the save run.
     */
    protected void doStuffTicketListInside (final int numTickets, final int paso)
    {
        GRANULARITY = 4;
        int startpos = paso * GRANULARITY;
        int endpos = (paso + 1) * GRANULARITY > numTickets ? numTickets : (paso + 1) * GRANULARITY;

        for (int i=startpos; i<endpos; i++)
        {
            final int P_LAUNCHED = i;
            // A new thread is made for every request, because a Java Thread can be started only
            // once.
            final cListaTicketsAdapter.cCommThread dbInstance = new cListaTicketsAdapter.cCommThread();

            dbInstance.setOnCommThreadListener(new cListaTicketsAdapter.OnCommThreadListener()
            {
                @Override
                public void onRequestCompleted(Boolean ok, sdTicketCabecera[] TICKETS)
                {
                    if (ok)
                    {
                        COMPLETED_OK++;
                        final int P_COMPLETED_OK = COMPLETED_OK;
                        findViewById(R.id.stressLayoutContainer).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((TextView) findViewById(R.id.stressCompleted)).setText("Processes completed: " + P_COMPLETED_OK);
                            }
                        });
                    }
                    else
                    {
                        COMPLETED_ERROR++;
                        findViewById(R.id.stressLayoutContainer).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((TextView) findViewById(R.id.stressError)).setText("Processes failed: " + COMPLETED_ERROR);
                            }
                        });
                    }

                    // This uses the same batch rule as the save test, with batches of 4. For 10
                    // requests, batch 1 starts after 4 results, batch 2 after 8, and the message
                    // appears after 10. The counters are reset in doStuffTicketList before the
                    // first batch.
                    if (COMPLETED_OK + COMPLETED_ERROR == (1 + paso) * GRANULARITY)
                        if ((1 + paso) * GRANULARITY < numTickets)
                            doStuffTicketListInside (numTickets, paso + 1);


                    if (COMPLETED_OK + COMPLETED_ERROR == numTickets)
                            gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Information, "Process completed.", "",
                                    gsGenericCommon.gsGenericCommonValues.context);
                }
            });

            // Each request runs at normal thread priority.
            dbInstance.setPriority(Thread.NORM_PRIORITY);
            dbInstance.start ();

            // The launched label uses the index across all batches plus one.
            findViewById(R.id.stressLayoutContainer).post(new Runnable()
            {
                @Override
                public void run()
                {
                    ((TextView) findViewById(R.id.stressLaunched)).setText("Processes launched so far: " + (1 + P_LAUNCHED));
                }
            });
        }
    }

    // -------------------------------------------------------
    // STRESSTEST. TICKET PREVIEW
    // -------------------------------------------------------
    protected void doStuffPreview (final int numTickets)
    {
        // Each preview run builds a new preview component inside the tpreview container and resets
        // the preview counter.
        CTICKETPREVIEW = new cTicketPreview (context);
        CTICKETPREVIEW.CreateVisualComponent ((ViewGroup) findViewById(R.id.tpreview));

        P_COMPLETED = 0;
        doStuffPreview (numTickets, 0);
    }

    /**
     * Renders preview number NUMACTUAL at once and then schedules the next step 5000 ms later on
     * the main looper. Steps run from 0 through NUMTICKETS inclusive, so a count of 3 gives four
     * previews: 0, 1, 2 and 3. The first render runs in the click handler, and later ones run from
     * the main looper.
     */
    protected void doStuffPreview (final int NUMTICKETS, final int NUMACTUAL)
    {
        doStuffPreviewInternal (NUMACTUAL);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // The check runs only after the current step has rendered, so the last step still
                // renders before the chain stops.
                if (NUMACTUAL < NUMTICKETS)
                {
                    int next = NUMACTUAL + 1;
                    doStuffPreview (NUMTICKETS, next);
                }
            }
        }, 5000);
    }

    // ---------------------------
    // SET TICKET
    // ---------------------------
    protected cTicketPreview CTICKETPREVIEW;

    /**
     * A new ticket formatter is created and initialized for every preview step.
     */
    protected cTicket.zTicket TicketDemo;
    /**
     * An in-memory ticket rebuilt from scratch for every preview. It is never saved.
     */
    sdTicket TicketActual;

    /**
     * Builds a fresh ticket with fixed data and sets its header amount to the given step number.
     * It then clears cached logo and printer bitmaps, shows the ticket in the preview component
     * and posts the counter update.
     */
    protected void doStuffPreviewInternal (int importe)
    {
        // Printer initialization is marked as not done before each new formatter is created.
        cTicket.setPRINTERINITIALIZED (false);
        TicketDemo = new cTicket().new zTicket();
        TicketDemo.InitializeMini("main");

        // ----------------------------------------
        // Creamos el ticket en temporal
        // ----------------------------------------
        String CodCaja = "01";
        String SerCaja = "01";
        TicketActual = new sdTicket();
        TicketActual.GetCabecera().setCaja(CodCaja);
        TicketActual.GetCabecera().setCliente("1");
        TicketActual.GetCabecera().setCliente_Nombre("Nombre Cliente");
        TicketActual.GetCabecera().setEstado("A");
        TicketActual.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date()));
        TicketActual.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
        TicketActual.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
        TicketActual.GetCabecera().setCajaFiscal(SerCaja);
        // Every preview uses the same ticket number, 12000, and fiscal number, 12001.
        int t = 12000;
        int f = 12001;
        TicketActual.GetCabecera().setNumticket(t);
        TicketActual.GetCabecera().setNumfiscal(f);
        TicketActual.GetCabecera().setTarifa("1");
        TicketActual.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
        TicketActual.GetCabecera().setUsuarioCreacion("1");
        TicketActual.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
        TicketActual.GetCabecera().setUsuarioCobro("1");
        TicketActual.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
        TicketActual.GetCabecera().setPuesto("01");
        TicketActual.GetCabecera().setPuesto_Nombre("PT0001");
        TicketActual.GetCabecera().setZona("1");

        sdTicketLinea linea = TicketActual.AddLineaTicket();
        linea.setCodigoArticulo("1000");
        linea.setCodigoImpuesto("1");
        linea.setEstado("A");
        linea.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        linea.setImporteArticulo(112.3f);
        linea.setNombreArticulo("Item #1");
        linea.setPorcentajeDescuento(10.0f);
        linea.setPorcentajeIva(16.0f);
        linea.setPorcentajeRecargo(0.0f);
        linea.setTarifa("1");
        linea.setUnidades(12.0f);
        linea.setUsuarioCreacion("Usuario");
        // Each preview line gets one tax entry with VAT percentage 0.
        linea.AddImpuestoLinea().setPorcentajeIVA(0.0f);

        linea = TicketActual.AddLineaTicket();
        linea.setCodigoArticulo("1001");
        linea.setCodigoImpuesto("1");
        linea.setEstado("A");
        linea.setFechaCreacion(cCommon.getStringFromDate(new Date()));
        linea.setImporteArticulo(112.3f);
        linea.setNombreArticulo("Item #2");
        linea.setPorcentajeDescuento(10.0f);
        linea.setPorcentajeIva(16.0f);
        linea.setPorcentajeRecargo(0.0f);
        linea.setTarifa("1");
        linea.setUnidades(12.0f);
        linea.setUsuarioCreacion("Usuario");
        linea.AddImpuestoLinea().setPorcentajeIVA(0.0f);

        sdTicketDto dto = TicketActual.AddLineaDto();
        dto.setDescuento("1");
        dto.setTipo("1");
        dto.setDescuento_Importe(10.0f);
        dto.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) + " 10%");
        dto.setDescuento_Percent(10.0f);

        // The amount is the step number as a float, so step 3 shows 3.0.
        TicketActual.GetCabecera().setImporte ((float) importe);

        // Force the logo and printer bitmaps to be regenerated
        TemplateManager.isLogoLoaded = false;
        cDriverCITAQV1.mBitmap = null;
        cDriverGraphicCITAQV1.mBitmap = null;

        // A failure in ShowTicket is printed and skipped. The counter update below still runs, and
        // the timer chain continues.
        try
        {
            CTICKETPREVIEW.ShowTicket(TicketActual, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The label shows P_COMPLETED plus one, and the field is then incremented inside the same
        // runnable. Both happen on the UI thread, so the first preview shows 1.
        findViewById(R.id.stressLayoutContainer).post(new Runnable()
        {
            @Override
            public void run()
            {
                ((TextView) findViewById(R.id.stressLaunched)).setText("Processes launched so far: " + (1 + P_COMPLETED));
                P_COMPLETED ++;
            }
        });
    }

    /**
     * Regenerates a preview through the shared zTicket using the format number from config key
     * FORMATO in section CLNT. Format 1 is used when that check on the value fails. A non-numeric
     * format makes parseInt throw, and any exception is silently ignored, so nothing is shown.
     */
    public void doStuffPreviewInternalOnlyRegen (sdTicket ticket)
    {
        Log.d("cTicketPreview", "RegenTicket called for TICKET " + ticket.GetCabecera().getNumticket());

        String formato = gsConfigData.GetConfig("CLNT", "FORMATO");

        try
        {
            if (cCommon.isNotNullAndEmpty(formato))
            {
                cTicket.getzTicket().PreviewTicket(ticket, Integer.parseInt(formato), false, 0);
            }
            else
            {
                cTicket.getzTicket().PreviewTicket(ticket, 1, false, 0);
            }
        }
        catch (Exception ex)
        {
        }
    }
}
