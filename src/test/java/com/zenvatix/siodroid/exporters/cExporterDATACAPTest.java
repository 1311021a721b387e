package com.zenvatix.siodroid.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(cExporterDATACAPTest.Runner.class)
public class cExporterDATACAPTest {

    /**
     * android-all carries its own org.apache.http.conn.ssl.SSLSocketFactory, which breaks
     * httpclient 4.5's DefaultHttpClient inside the sandbox; this runner takes the whole
     * org.apache.http package from the class path instead. Robolectric reuses a sandbox whose
     * configuration is equal, and equality ignores packages not acquired, so one class (this
     * runner, never loaded in a sandbox) is named too to keep this sandbox apart.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
            return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http")
                    .doNotAcquireClass(Runner.class.getName())
                    .build();
        }
    }

    /**
     * A DataCap sale whose host cannot be reached ends as a connection error, never as approved.
     */
    @Test
    public void saleWithUnreachableHostIsNotApproved() throws Exception {
        psCommon.currentPragma = new pPragma();
        SchemaDatabase.create();
        cExporterPaymentSkeleton pos = cExporterPaymentSkeleton.instantiatePayment("TEF00016", "");
        assertTrue(pos instanceof cExporterDATACAP);
        ((cExporterDATACAP) pos).HOST_ADRESS = "https://localhost:1/ProcessEMVTransaction/";

        assertEquals(cExporterPaymentSkeleton.PaymentResult.ConnectionError, saleOfTen(pos));
    }

    /**
     * A LARO sale on a device without the LARO payment app ends as a payment error, never hangs.
     */
    @Test
    public void laroSaleWithoutThePaymentAppIsAnError() throws Exception {
        psCommon.currentPragma = new pPragma();
        SchemaDatabase.create();
        cExporterPaymentSkeleton pos = cExporterPaymentSkeleton.instantiatePayment("TEF00023", "");
        assertTrue(pos instanceof cExporterLARO);

        assertEquals(cExporterPaymentSkeleton.PaymentResult.PaymentError, saleOfTen(pos));
    }

    /** Runs a card sale of 10.00 as the charge screen does; the result, or null if none came within 10 s. */
    private static cExporterPaymentSkeleton.PaymentResult saleOfTen(cExporterPaymentSkeleton pos) throws Exception {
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
        return result[0];
    }
}
