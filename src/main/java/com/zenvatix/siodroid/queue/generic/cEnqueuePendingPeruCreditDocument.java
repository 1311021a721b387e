/*
 * Queues fiscalization of a credit note (abono) that refers back to an earlier ticket. It builds a
 * queue element with kind AbonoPeruFiscalization and priority 50, and a description holding the
 * credit ticket's fiscal code and payment date. The element carries a JSON payload naming both
 * tickets and is first scheduled five minutes from now. It is then handed to
 * cInternalQueueManager.addElement, and a toast optionally confirms it.
 */
package com.zenvatix.siodroid.queue.generic;

import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.queue.structs.cAbonoObject;
import com.zenvatix.siodroid.queue.system.cInternalQueueManager;
import com.zenvatix.siodroid.queue.system.cInternalQueuePersistence;

import java.util.Date;

public class cEnqueuePendingPeruCreditDocument {

    public static void add(sdTicket ticket, sdTicket ticketAbonado, boolean showMessage) {
        cInternalQueueManager.cQueueElement aElement = new cInternalQueueManager.cQueueElement();
        aElement.mItemKind = cInternalQueueManager.ItemKind.AbonoPeruFiscalization;
        aElement.mPriority = 50;

        // The fiscal code is built from the credit ticket's series, local, fiscal till and fiscal
        // number. It is reused both in the description and in the optional toast.
        String sCodigo = cTicket.getzTicket().ComponeCodigoFactura(ticket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getIdLocal(), ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal().doubleValue());
        String sFecha = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
        aElement.mDescription = String.format(psCommon.getMasterLanguageString("ABONOFISCALIZATION_QUEUE_ITEM"), sCodigo, sFecha);

        // The payload records the training-user flag and the till and ticket number of the credit
        // ticket and of the ticket it credits, so both can be located when the task runs.
        cAbonoObject aObject = new cAbonoObject();
        aObject.Training = cCore._TrainingUsuario;
        aObject.Caja = ticket.GetCabecera().getCaja();
        aObject.Numticket = ticket.GetCabecera().getNumticket();
        aObject.CajaAbonado = ticketAbonado.GetCabecera().getCaja();
        aObject.NumticketAbonado = ticketAbonado.GetCabecera().getNumticket();

        // Gson serializes the payload against cAbonoObject.class, so the stored JSON matches that
        // type's fields.
        aElement.mItemData = new GsonBuilder().create().toJson(aObject, cAbonoObject.class);
        // The first attempt is scheduled five minutes after enqueue time rather than immediately.
        Date nextExecution = new Date();
        nextExecution = cInternalQueuePersistence.AddMinutes(nextExecution, 5);
        aElement.mNextExecutionDate = nextExecution;

        cInternalQueueManager.addElement(aElement, true);

        if (showMessage) {
            gsSioToast.ShowInformationLongToast(String.format(
                    psCommon.getMasterLanguageString("ABONO_SENT_TO_QUEUE"),
                    sCodigo));
        }
    }
}
