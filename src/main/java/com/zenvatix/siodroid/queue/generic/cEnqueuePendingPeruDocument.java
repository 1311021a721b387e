/*
 * Queues fiscalization of a single ticket. It builds a queue element with kind
 * DocumentPeruFiscalization and priority 50, and a description holding the ticket's fiscal code
 * and payment date. The JSON payload holds the training flag plus the ticket's till and number,
 * and the first run is set five minutes from now. The element is passed to
 * cInternalQueueManager.addElement, and a toast with the fiscal code is shown when showMessage is
 * true.
 */
package com.zenvatix.siodroid.queue.generic;

import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.queue.structs.cTicketObject;
import com.zenvatix.siodroid.queue.system.cInternalQueueManager;
import com.zenvatix.siodroid.queue.system.cInternalQueuePersistence;

import java.util.Date;

public class cEnqueuePendingPeruDocument {

    public static void add(sdTicket ticket, boolean showMessage) {
        cInternalQueueManager.cQueueElement aElement = new cInternalQueueManager.cQueueElement();
        aElement.mItemKind = cInternalQueueManager.ItemKind.DocumentPeruFiscalization;
        aElement.mPriority = 50;

        // The fiscal code comes from series, local, fiscal till and fiscal number, and appears in
        // both the queue description and the toast.
        String sCodigo = cTicket.getzTicket().ComponeCodigoFactura(ticket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getIdLocal(), ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal().doubleValue());
        String sFecha = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
        aElement.mDescription = String.format(psCommon.getMasterLanguageString("FISCALIZATION_QUEUE_ITEM"), sCodigo, sFecha);

        // Only the till and ticket number are stored, together with the training flag, as the keys
        // for finding the ticket again when the task runs.
        cTicketObject aObject = new cTicketObject();
        aObject.Training = cCore._TrainingUsuario;
        aObject.Caja = ticket.GetCabecera().getCaja();
        aObject.Numticket = ticket.GetCabecera().getNumticket();

        aElement.mItemData = new GsonBuilder().create().toJson(aObject, cTicketObject.class);
        // The first execution is five minutes after enqueue time.
        Date nextExecution = new Date();
        nextExecution = cInternalQueuePersistence.AddMinutes(nextExecution, 5);
        aElement.mNextExecutionDate = nextExecution;

        cInternalQueueManager.addElement(aElement, true);

        if (showMessage) {
            gsSioToast.ShowInformationLongToast(String.format(
                    psCommon.getMasterLanguageString("TICKET_SENT_TO_QUEUE"),
                    sCodigo));
        }
    }
}
