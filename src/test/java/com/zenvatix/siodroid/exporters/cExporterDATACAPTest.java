package com.zenvatix.siodroid.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class cExporterDATACAPTest {

    /**
     * A DataCap sale whose host cannot be reached ends as a connection error, never as approved.
     */
    @Test
    public void saleWithUnreachableHostIsNotApproved() throws Exception {
        psCommon.currentPragma = new pPragma();
        cExporterPaymentSkeleton pos = cExporterPaymentSkeleton.instantiatePayment("TEF00016", "");
        assertTrue(pos instanceof cExporterDATACAP);
        ((cExporterDATACAP) pos).HOST_ADRESS = "https://localhost:1/ProcessEMVTransaction/";

        final cExporterPaymentSkeleton.PaymentResult[] result = new cExporterPaymentSkeleton.PaymentResult[1];
        pos.setSilenced(true);
        pos.startPaymentProcedure(RuntimeEnvironment.getApplication());
        pos.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
            @Override
            public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult r, String reference, int code, cTicket.PaymentStructCommon paid, sdTicketPago submit) {
                result[0] = r;
            }
        });
        pos.doAutoPayment(RuntimeEnvironment.getApplication(), 10.0, null, -1, false, "0001", null);

        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(cExporterPaymentSkeleton.PaymentResult.ConnectionError, result[0]);
    }
}
