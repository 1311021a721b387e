package com.zenvatix.siodroid.queue.system;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.structs.cRestError;
import com.zenvatix.siocloud.commons.structs.cZDataWithNotification;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.fiscalization.signatures.cSignatureSkeleton;
import com.zenvatix.siodroid.queue.structs.cAbonoObject;
import com.zenvatix.siodroid.queue.structs.cTicketObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only manager. The items themselves live in cInternalQueuePersistence. This class holds
 * the channels, a single fetch thread and one worker thread per started job. While a channel is
 * Busy, no other item of its kinds is started.
 */
public class cInternalQueueManager {

    // Enumeramos los posibles tipos de item manejables por la cola.
    // Esto tiene dos finalidades:
    //  1.-     Decidir a cual de los flujos de procesado por canal mandar el item
    //  2.-     Realizar toda la parte especifica para cada uno de los tipos de item (p.e.: construir mensajes, llamar llamadas a webservice, etc)
    public enum ItemKind {
        DocumentPeruFiscalization,
        AbonoPeruFiscalization,
        Unknown;
    }

    // Enumeramos los posibles estados (o situaciones) de cada uno de los items de la cola
    public enum ItemStatus {
        Pending,
        Running,
        Finished,
        Retriying,
        Error,
        Unknown;
    }

    // Enumeramos los posibles estados de cada uno de los canales de procesado
    public enum ChannelStatus {
        Waiting,
        Busy;
    }

    public static class cQueueElement {

        // El código es el que identifica de forma unívoca al item
        public Integer mCode;

        // El tipo del item o la clase del item
        public ItemKind mItemKind;

        // El estado actual del item
        public ItemStatus mItemStatus;

        // Información adicional del item ... si el item requiere información para ser manejado
        public String mItemData;

        // Describe el item
        public String mDescription;

        // El origen del item
        public String mOriginID;

        // El nodo/destino del item
        public String mDestinationNode;

        // Prioridad del item
        public Integer mPriority;

        // La fecha de creación del item dentro de la cola
        public Date mCreationDate;

        // La fecha prevista de siguiente procesado para el mensaje dentro de la cola
        public Date mNextExecutionDate;

        // La fecha de finalización del item dentro de la cola
        public Date mFinalizationDate;

        // El número de reintentos efectuados
        public Integer mNumRetries;

        // Flag que especifica si este ítem es exclusivo del canal
        public boolean mOnlyOne = false;

        // Información de último error tenido
        public String mLastError;
    }

    /**
     * Milliseconds: 60 * 1000 = 60000, one minute. This wait applies when no element is fetchable
     * but pending elements still exist.
     */
    public static int DELAY_BETWEEN_FETCHING_LONG = 60 * 1000;
    /**
     * Milliseconds: 1 * 1000 = 1000, one second. This wait applies after any element was fetched,
     * including one skipped because its channel was busy.
     */
    public static int DELAY_BETWEEN_FETCHING_SHORT = 1 * 1000;

    // Cada una de las lineas de procesado independiente (por flujo, por conjunto de tipos o por llamada al webservice)
    public static class cChannel {

        // El identificador del canal ... para poder ser accedido de forma textual
        public String mChannelId;

        // El estado del canal
        public ChannelStatus mChannelStatus;

        /**
         * A new channel starts Waiting, so the first item routed to it can start at once.
         */
        public cChannel(String mChannelId)
        {
            this.mChannelId = mChannelId;
            this.mChannelStatus = ChannelStatus.Waiting;
        }
    }

    // Una colección de canales dentro de la cola interna
    private static ArrayList<cChannel> mChannels = new ArrayList<cChannel>();

    // Objeto de parada para los métodos sincronizados que acceden a la variable "Channels"
    protected static Object SYNC_CHANNEL_ACCESS_OBJECT = new Object();

    // Thread encargado de gestionar las llamadas a la cola persistente y actualizar los canales de salida
    private static Thread QueueThread = null;

    // Interfaz a dar de alta en los Jobs generados para informar sobre su fin
    interface iInnerJobFinished
    {
        /**
         * Invoked by InnerJob after it has set the item's status and released its channel.
         */
        abstract void Finished();
    }

    /**
     * Añade un elemento a procesar por la Cola Interna
     * @param item
     */
    public static void addElement(cQueueElement item, boolean executeAsync)
    {
        if (executeAsync)
        {
            AddElementRunnable mAddElementRunnable = new AddElementRunnable(item);
            Thread th = new Thread(mAddElementRunnable);
            th.start();
        }
        else
            AddElement(item);
    }

    protected static class AddElementRunnable implements Runnable {
        cQueueElement mElement;

        public AddElementRunnable (cQueueElement Element)
        {
            mElement = Element;
        }

        @Override
        public void run() {
            AddElement(mElement);
        }
    }
    protected static void AddElement(cQueueElement item)
    {
        // Tan sólo llama al método de persistencia en el mánager persistence
        AddPersistQueueElement(item);
    }

    /**
     * The status is always forced to Pending, whatever the caller set, so every added item can be
     * picked by the next fetch. A null mNumRetries becomes 0 because the retry checks unbox it
     * when comparing with 15.
     */
    private static void AddPersistQueueElement(cQueueElement item)
    {
        // Modificación del estado del item antes de llamar a persistencia
        item.mItemStatus = ItemStatus.Pending;

        // Modificamos el numRetries si no estaba definido a cero
        if (item.mNumRetries == null)
            item.mNumRetries = 0;

        cInternalQueuePersistence.AddElement(item);
    }

    private static boolean ArePedingElements()
    {
        // Tan sólo llama al método de persistencia en el mánager persistence
        return cInternalQueuePersistence.ArePendingElements();
    }

    private static cQueueElement GetNextQueueElement()
    {
        // Tan sólo llama al método de persistencia en el mánager persistence
        return cInternalQueuePersistence.GetNextPendingElement();
    }

    private static void SetQueueElementStatus(cQueueElement item, ItemStatus newStatus, String LastError)
    {
        // Tan sólo llama al método de persistencia en el mánager persistence
        cInternalQueuePersistence.SetQueueElementStatus(item, newStatus, LastError);
    }

    /**
     * Idempotent: channels are added only while the list is empty, so repeated calls keep the
     * existing channels and their statuses. These ids must match the strings returned by
     * GetChannelIdForElementKind, or GetChannelById returns null and items of that kind are never
     * started.
     */
    public static void InitializeChannels()
    {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT)
        {
            // SE REGISTRA TANTO EL CANAL PARA FISCALIZACIÓN PERUANA COMO EL COMÚN
            if (mChannels == null)
                mChannels = new ArrayList<cChannel>();
            if (mChannels.size() == 0) {
                mChannels.add(new cChannel("peru_fiscalization"));
                mChannels.add(new cChannel("siodroid_common"));
            }
        }
    }

    public static String GetChannelIdForElementKind(final ItemKind kind)
    {
        // Unknown and any other kind fall through to siodroid_common, so they still get a job,
        // whose default branch marks them Retriying or Error.
        switch (kind)
        {
            case DocumentPeruFiscalization:
            case AbonoPeruFiscalization:
                return "peru_fiscalization";
            default:
                return "siodroid_common";
        }
    }

    public static cChannel GetChannelForElementKind(final ItemKind kind)
    {
        String channelId = "";
        channelId = GetChannelIdForElementKind(kind);
        return GetChannelById(channelId);
    }

    /**
     * Returns null when no channel has this id, including while the list is still empty.
     */
    private static cChannel GetChannelById(final String ChannelId)
    {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT)
        {
            for (final cChannel channel : mChannels)
            {
                if (pBasics.isEquals(channel.mChannelId, ChannelId))
                    return channel;
            }
        }
        return null;
    }

    private static void SetChannelStatus(final String ChannelId, final ChannelStatus newStatus)
    {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (final cChannel channel : mChannels) {
                if (pBasics.isEquals(channel.mChannelId, ChannelId))
                    channel.mChannelStatus = newStatus;
            }
        }
    }

    /**
     * An id with no channel reports Busy, so a missing channel never looks free.
     */
    private static ChannelStatus GetChannelStatus(final String ChannelId)
    {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (final cChannel channel : mChannels) {
                if (pBasics.isEquals(channel.mChannelId, ChannelId))
                    return channel.mChannelStatus;
            }
        }
        return ChannelStatus.Busy;
    }

    /**
     * Only one fetch thread runs at a time, and a live one is kept. The loop ends by itself once
     * nothing is pending, so items added later are fetched only after this method is called again
     * and a fresh thread replaces the finished one.
     */
    public static void InitializeInternalQueue()
    {
        if (QueueThread != null)
        {
            if (QueueThread.isAlive())
                return;
            else
                QueueThread.interrupt();
        }
        QueueThread = new Thread(new InternalQueueIteractor());
        QueueThread.setPriority(Thread.MIN_PRIORITY);
        QueueThread.start();
    }

    protected static class InternalQueueIteractor implements Runnable {

        @Override
        public void run() {

            boolean sureStopped = false;
            try {
                // The loop ends on interrupt, or when no element was fetched and none is pending.
                while ((!Thread.interrupted()) && (!sureStopped)) {
                    cInternalQueueManager.cQueueElement elm = cInternalQueueManager.GetNextQueueElement();
                    if (elm != null) {
                        // Hay elementos a procesar
                        WriteToLog("Next Element Readed");

                        // Lo último a hacer es pillar el canal ... si un elemento está pending y el canal correspondiente está en Waiting, entonces hay que procesarlo
                        cChannel ch = cInternalQueueManager.GetChannelForElementKind(elm.mItemKind);
                        // A null channel means no registered channel matches the kind's id, for
                        // example before InitializeChannels. The item stays as it is and is
                        // fetched again after the short delay.
                        if (ch != null)
                        {
                            WriteToLog("Channel is not NULL");
                            // The status is read straight from the channel object. If it is Busy,
                            // the item is left untouched and is checked again after
                            // DELAY_BETWEEN_FETCHING_SHORT.
                            if (ch.mChannelStatus == ChannelStatus.Waiting)
                            {
                                // Busy is set before the job thread starts, so the next fetch one
                                // second later cannot start a second job on this channel. The
                                // job's completion paths set it back to Waiting. The item is
                                // marked Running before the job thread exists.
                                WriteToLog("Channel is FREE");
                                // El canal está libre
                                // Primero actualizamos el canal a Busy
                                cInternalQueueManager.SetChannelStatus(ch.mChannelId, ChannelStatus.Busy);
                                // Segundo actualizamos el estado del itemQueue a Running
                                cInternalQueueManager.SetQueueElementStatus(elm, ItemStatus.Running, "");
                                // Por ultimo lanzamos el Thread que procesará el item (y que al finalizar dejará el canal a Waiting)
                                cInternalQueueManager.StartJobForElement(elm, new iInnerJobFinished() {
                                    @Override
                                    public void Finished() {
                                    }
                                });
                            }
                            else
                                WriteToLog("Channel is BUSY");
                        }
                        else
                            WriteToLog("Channel is NULL");

                        // Como he encontrado elementos a procesar en la cola, esperamos un intervalo corto para el siguiente fetching
                        Thread.sleep(DELAY_BETWEEN_FETCHING_SHORT);
                    }
                    else {
                        // No hay elementos a procesar
                        WriteToLog("No new elements");

                        // No hay elementos pendientes de procesado ... se verifica si existen elementos no procesados por error
                        if (cInternalQueueManager.ArePedingElements())
                            Thread.sleep(DELAY_BETWEEN_FETCHING_LONG);
                        else
                            sureStopped = true;
                    }
                }

            } catch (InterruptedException e) {
                // Exit
            }
        }
    }

    /**
     * Each job runs on its own minimum-priority thread, so the fetch loop keeps serving the other
     * channel meanwhile.
     */
    private static void StartJobForElement(final cQueueElement element, iInnerJobFinished callback)
    {
        Thread thread = new Thread(new InnerJob(element, callback));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    // Tareas internas a ejecutar sobre el elemento de cola a procesar ... no se procesan directamente en un hilo principal para dejarlo libre para otros canales
    protected static class InnerJob implements Runnable
    {
        cQueueElement mElement;
        iInnerJobFinished mCallback;
        public InnerJob(cQueueElement element, iInnerJobFinished callback)
        {
            mElement = element;
            mCallback = callback;
        }
        @Override
        public void run()
        {
            try {
                if (mElement != null) {
                    // Start the registered job
                    switch (mElement.mItemKind)
                    {
                        case DocumentPeruFiscalization:
                        {
                            WriteToLog("DocumentPeruFiscalization");
                            // Item de tipo DocumentPeruFiscalization
                            // Necesitaremos construir el mensaje acorde
                            //
                                // 1º Extraer los datos de control + del ticket a partir elemento del queue
                                final Gson grr = new GsonBuilder().create();
                                // Malformed or empty mItemData fails here or at the next field
                                // access. That exception ends in the catch block below, which
                                // marks the item Retriying or Error and frees the channel.
                                final cTicketObject TICKETREFERENCE = grr.fromJson(mElement.mItemData, cTicketObject.class);

                            // Training selects which ticket store is searched, and the ticket is
                            // looked up by Caja and Numticket.
                            sdTicket TICKETGUARDAR = cTicket.getzTicket(Boolean.valueOf(TICKETREFERENCE.Training)).GetTicketByCodigo(TICKETREFERENCE.Caja, TICKETREFERENCE.Numticket);
                                if (TICKETGUARDAR != null)
                                {
                                    String sTicket = cTicket.getzTicket().ComponeCodigoFactura(TICKETGUARDAR.GetCabecera().getSerieFiscal(), TICKETGUARDAR.GetCabecera().getIdLocal(), TICKETGUARDAR.GetCabecera().getCajaFiscal(), TICKETGUARDAR.GetCabecera().getNumfiscal().doubleValue());
                                    String sFecha = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(TICKETGUARDAR.GetCabecera().getFechaCobro()));

                                    cInternalQueuePersistence.UpdateNotification(String.format(psCommon.getMasterLanguageString("FISCALIZATION_QUEUE_ITEM_PROCESSING"), sTicket, sFecha));

                                    processPeruReceipt(TICKETREFERENCE.Training, TICKETGUARDAR);
                                }
                                else
                                    throw new Exception("Ticket not found");
                        }
                        break;
                        case AbonoPeruFiscalization:
                        {
                            WriteToLog("AbonoPeruFiscalization");
                            boolean isOK;


                            // Item de tipo AbonoPeruFiscalization
                            // Necesitaremos construir el mensaje acorde
                            //
                                // 1º Extraer los datos de control + del ticket a partir elemento del queue
                                final Gson grr = new GsonBuilder().create();
                                final cAbonoObject TICKETREFERENCE = grr.fromJson(mElement.mItemData, cAbonoObject.class);

                            sdTicket TICKETGUARDAR = cTicket.getzTicket(Boolean.valueOf(TICKETREFERENCE.Training)).GetTicketByCodigo(TICKETREFERENCE.Caja, TICKETREFERENCE.Numticket);
                                sdTicket TICKETABONO = cTicket.getzTicket(Boolean.valueOf(TICKETREFERENCE.Training)).GetTicketByCodigo(TICKETREFERENCE.CajaAbonado, TICKETREFERENCE.NumticketAbonado);
                                // Both tickets must be found, the one from Caja/Numticket and the
                                // one from CajaAbonado/NumticketAbonado. If either is missing,
                                // fiscalization is not attempted.
                                isOK = (TICKETGUARDAR != null);
                                isOK &= (TICKETABONO != null);
                                if (isOK)
                                {
                                    String sTicket = cTicket.getzTicket().ComponeCodigoFactura(TICKETGUARDAR.GetCabecera().getSerieFiscal(), TICKETGUARDAR.GetCabecera().getIdLocal(), TICKETGUARDAR.GetCabecera().getCajaFiscal(), TICKETGUARDAR.GetCabecera().getNumfiscal().doubleValue());
                                    String sFecha = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(TICKETGUARDAR.GetCabecera().getFechaCobro()));

                                    cInternalQueuePersistence.UpdateNotification(String.format(psCommon.getMasterLanguageString("ABONOFISCALIZATION_QUEUE_ITEM_PROCESSING"), sTicket, sFecha));

                                    String sTicketAbono = "TICKET ABONO ... SF: " + TICKETGUARDAR.GetCabecera().getSerieFiscal() + " IL: " + TICKETGUARDAR.GetCabecera().getIdLocal() + " CF: " + TICKETGUARDAR.GetCabecera().getCajaFiscal() + " NF: " + TICKETGUARDAR.GetCabecera().getNumfiscal() + " - " + TICKETGUARDAR.GetCabecera().getCaja() + "/" + TICKETGUARDAR.GetCabecera().getNumticket();
                                    String sTicketAbonado = "TICKET ABONADO ... SF: " + TICKETABONO.GetCabecera().getSerieFiscal() + " IL: " + TICKETABONO.GetCabecera().getIdLocal() + " CF: " + TICKETABONO.GetCabecera().getCajaFiscal() + " NF: " + TICKETABONO.GetCabecera().getNumfiscal() + " - " + TICKETABONO.GetCabecera().getCaja() + "/" + TICKETABONO.GetCabecera().getNumticket();

                                    WriteToLog(sTicketAbono);
                                    WriteToLog(sTicketAbonado);

                                    processPeruAbono(TICKETREFERENCE.Training, TICKETGUARDAR, TICKETABONO);
                                }
                                else
                                    throw new Exception("Ticket not found");
                        }
                        break;
                        default:
                        {
                            WriteToLog("Unknown");
                            // Mark the queue item
                            if (mElement.mNumRetries < 15)
                                cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Retriying, "Unknown task kind");
                            else
                                cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Error, "Unknown task kind");
                            // Desbloqueamos el canal
                            cInternalQueueManager.SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            if (mCallback != null)
                                mCallback.Finished();
                        }

                    }


                }
                else
                {
                    WriteToLog("mElement is null");
                    // Marcamos el canal
                    cInternalQueueManager.SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                    if (mCallback != null)
                        mCallback.Finished();
                }
            }
            catch (Exception e)
            {
                // The stack trace is rendered into a string so it can be logged and stored as the
                // item's last error.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                WriteToLog("Exception: " + e.getMessage() + "\n" + exceptionAsString);
                // Mark the queue item
                if (mElement.mNumRetries < 15)
                    cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Retriying, e.getMessage() + "\n" + exceptionAsString);
                else
                    cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Error, e.getMessage() + "\n" + exceptionAsString);
                // Desbloqueamos el canal
                cInternalQueueManager.SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                if (mCallback != null)
                    mCallback.Finished();
            }
        }

        /**
         * mItemData is parsed a second time, now as cZDataWithNotification. If that yields null,
         * the toJson line throws inside run's call stack and lands in run's catch block.
         */
        protected void processPeruReceipt(final boolean training, final sdTicket TICKETGUARDAR) {
            final Gson grr = new GsonBuilder().create();
            final cZDataWithNotification ZREPORT = grr.fromJson(mElement.mItemData, cZDataWithNotification.class);
            final String sZReport = grr.toJson(ZREPORT.ZReport);

            final cSignatureSkeleton signatureImpl = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
            // In the callback, error results mark the item Retriying or Error and free the
            // channel. FiscalizedOK saves the ticket's extra info before marking the item
            // Finished.
            signatureImpl.fiscalizeTicket(TICKETGUARDAR, true, new cSignatureSkeleton.iFiscalizeCallback() {
                @Override
                public void processed(cSignatureSkeleton.FiscalizeResult result, String errorMessage) {
                    switch (result)
                    {
                        case ServerNotFound:
                        case FiscalizationError:
                        case ReceiptIsNull:
                        {
                            // Mark the queue item
                            if (mElement.mNumRetries < 15)
                                cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Retriying, errorMessage);
                            else
                                cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Error, errorMessage);
                            // Desbloqueamos el canal
                            cInternalQueueManager.SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                        case FiscalizedOK:
                        {
                            // Mark the queue item
                            cTicket.getzTicket(Boolean.valueOf(training)).SaveTicketInfoExtra(TICKETGUARDAR);
                            // Finished is set only after SaveTicketInfoExtra has returned.
                            cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Finished, "");
                            // Desbloqueamos el canal
                            cInternalQueueManager.SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                    }

                    // The callback is notified after the item status and channel have been
                    // updated.
                    if (mCallback != null)
                        mCallback.Finished();
                }
            });
        }

        /**
         * Same flow as processPeruReceipt. TICKETABONO is the ticket from Caja/Numticket and is
         * the one saved on success. TICKETABONADO comes from CajaAbonado/NumticketAbonado.
         */
        protected void processPeruAbono(final boolean training, final sdTicket TICKETABONO, final sdTicket TICKETABONADO) {
            final Gson grr = new GsonBuilder().create();
            final cZDataWithNotification ZREPORT = grr.fromJson(mElement.mItemData, cZDataWithNotification.class);
            final String sZReport = grr.toJson(ZREPORT.ZReport);

            final cSignatureSkeleton signatureImpl = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
            signatureImpl.fiscalizeAbono(TICKETABONO, TICKETABONADO, true, new cSignatureSkeleton.iFiscalizeCallback() {
                @Override
                public void processed(cSignatureSkeleton.FiscalizeResult result, String errorMessage) {
                    switch (result)
                    {
                        case ServerNotFound:
                        case FiscalizationError:
                        case ReceiptIsNull:
                        {
                            // Mark the queue item
                            if (mElement.mNumRetries < 15)
                                cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Retriying, errorMessage);
                            else
                                cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Error, errorMessage);
                            // Desbloqueamos el canal
                            cInternalQueueManager.SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                        case FiscalizedOK:
                        {
                            // Mark the queue item
                            cTicket.getzTicket(Boolean.valueOf(training)).SaveTicketInfoExtra(TICKETABONO);
                            cInternalQueueManager.SetQueueElementStatus(mElement, ItemStatus.Finished, "");
                            // Desbloqueamos el canal
                            cInternalQueueManager.SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        }
                    }

                    if (mCallback != null)
                        mCallback.Finished();
                }
            });
        }
    }

    /**
     * Turns a failure object into displayable text. A String is returned unchanged. Null and
     * unhandled types fall through to the generic localized message.
     */
    public static String GetErrorFromResultObject(Object result)
    {
        if (result instanceof String)
            return (String)result;
        if (result instanceof cHttpResponse)
        {
            cHttpResponse rs = (cHttpResponse)result;
            try {
                // Expects a body shaped {"data":{"message","error","code"}}. message is used as a
                // language key, so error 4 with code 12 gives "<translated text> (e:4 c:12)". A
                // body without "data" or not in JSON form returns the raw response.
                JSONObject jObject = new JSONObject(rs.getResponse());
                JSONObject jObject2 = jObject.getJSONObject("data");
                Gson grr = new GsonBuilder().create();
                cRestError err = grr.fromJson(jObject2.toString(), cRestError.class);
                return psCommon.getMasterLanguageString(err.message) + " (e:" + err.error + " c:" + err.code + ")";
            } catch (JSONException e) {
                e.printStackTrace();
                return rs.getResponse();
            }
        }
        if (result instanceof Exception)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            Exception e = (Exception)result;
            e.printStackTrace(ps);
            ps.flush();
            // Gives the exception message followed by its full stack trace.
            return e.getMessage() + "\n" + new String(baos.toByteArray());
        }
        return psCommon.getMasterLanguageString("UNDEFINED_COMM_ERROR");
    }

    public static void UpdateNotification()
    {
        cInternalQueuePersistence.UpdateNotification();
    }

    /**
     * Writes only when currentPragma.ISBETA is set, under the tag "cQueueManager".
     */
    private static void WriteToLog(String txt)
    {
        if (psCommon.currentPragma.ISBETA)
            Log.d("cQueueManager", txt);
    }
}
