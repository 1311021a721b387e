package com.zenvatix.siodroid.commons.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The Kotlin ticket model, joined from its pieces: payment lines are kept numbered 0..n-1 in order.
 */
public class skTicketTest {

    @Test
    public void deletingAPaymentRenumbersTheRestInOrder() {
        skTicket ticket = new skTicket();
        skTicketPago first = ticket.AddLineaPago();
        first.setLinea(0);
        skTicketPago second = ticket.AddLineaPago();
        second.setLinea(1);
        skTicketPago third = ticket.AddLineaPago();
        third.setLinea(2);

        ticket.DeletePagoTicket(1);

        assertEquals(2, ticket.GetPagosTicket().size());
        assertSame(first, ticket.GetPagoTicket(0));
        assertSame(third, ticket.GetPagoTicket(1));
    }
}
