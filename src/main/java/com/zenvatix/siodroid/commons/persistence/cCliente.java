/*
 * Computes a client's running balance from two sums, taken from the training or main database
 * depending on the flag. It reads per-payment-method totals of active tickets, looks up each
 * method in tm_MediosPago, and subtracts the client's active parte lines.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cCliente {

    /**
     * Balance is the sum of collections on active tickets of this client paid with a medio whose
     * Tipo is "A", minus the total ImporteTotal of its active parte lines. Any exception returns 0,
     * which looks the same as a real zero balance.
     */
    public static Float GetSaldoCliente(boolean training, String Codigo_Cliente) {

        try {

            Float saldo = 0f;

            // Ticket and parte queries follow this id, but the tm_MediosPago lookups always use
            // "main".
            String dc="main";
            if (training) dc="training";

            // Quotes doubled so the code stays inside the SQL literal
            String clienteSql = String.valueOf(Codigo_Cliente).replace("'", "''");

            // MEDIOS DE PAGO
            gsGenericDataSource msc = new gsGenericDataSource(null);

            msc.setConnectionId("main");

            msc.setQuery("SELECT * FROM tm_MediosPago");

            // msc is only opened here; its query is replaced for each payment method inside the
            // loop below.
            msc.ActivateDataConnection(false);

            // VENTAS - COBROS X MEDIO
            String query =
                    "select CA.Cliente \"CLIENTE\", CO.MedioPago \"MEDIOPAGO\", sum(CO.Importe) \"IMPORTE\" from td_CobrosTicket CO, td_CabecerasTicket CA where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and CO.Estado = 'A' and CA.Cliente = '" +
                            clienteSql +"'" +
                            " group by CA.Cliente, CO.MedioPago";

            gsGenericDataSource mscl = new gsGenericDataSource(null);

            mscl.setConnectionId(dc);

            mscl.setQuery(query);

            mscl.ActivateDataConnection(false);

            if (mscl.GetCursor().getCount() > 0) {

                mscl.GetCursor().moveToFirst();

                // Rows come grouped by client and MedioPago, so each payment method is visited
                // once. For example, "A"-type totals of 30 and 20 give a saldo of 50 before
                // partes.
                while (!mscl.GetCursor().getCursor().isAfterLast()) {

                    String medioPago = mscl.GetCursor().getString("MEDIOPAGO");
                    // The medio code is quote-doubled like the client code; a medio missing from
                    // tm_MediosPago adds nothing.
                    msc.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + String.valueOf(medioPago).replace("'", "''") + "'");
                    msc.RefreshCursor();

                    if (msc.GetCursor().getCount() > 0) {

                        msc.GetCursor().moveToFirst();

                        // movement
                        if (pBasics.isEquals(msc.GetCursor().getString("Tipo"), "A")) {
                            saldo += mscl.GetCursor().getFloat("IMPORTE");
                        }

                    }

                    mscl.GetCursor().moveToNext();

                }

            }

            mscl.CloseDataConnection();
            mscl.Destroy();

            msc.CloseDataConnection();
            msc.Destroy();

            // get partes
            query = "select sum(ImporteTotal) \"IMPORTE\" from td_LineasParte where Analitica = '" + clienteSql + "' and Estado = 'A'";
            mscl = new gsGenericDataSource(null);
            mscl.setConnectionId(dc);
            mscl.setQuery(query);
            mscl.ActivateDataConnection(false);

            if (mscl.GetCursor().getCount() > 0) {
                mscl.GetCursor().moveToFirst();
                while (!mscl.GetCursor().getCursor().isAfterLast()) {
                    saldo -= mscl.GetCursor().getFloat("IMPORTE");
                    mscl.GetCursor().moveToNext();
                }
            }

            mscl.CloseDataConnection();
            mscl.Destroy();

            // --> Result...
            return saldo;
        } catch (Exception ex) {

            return 0f;

        }

    }

}
