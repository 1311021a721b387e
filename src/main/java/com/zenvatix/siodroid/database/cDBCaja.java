/*
 * Runs cash-register operations through syCaja on background threads: fetching a client balance,
 * and deleting or storing a movement line. Each public class holds a listener. On execute it
 * starts a new Thread with a private Runnable that captures that listener and the request data,
 * calls syCaja, and reports back. The balance runnable parses the returned text into a Float and
 * posts the callback to the main looper. The delete and set runnables call their listener directly
 * from the worker thread.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siodroid.commons.syncro.syCaja;

public class cDBCaja {
    /**
     * Request shared by delete and set: TRAINING, CAJA, PARTE and LINEA go straight to syCaja, and
     * only the set operation sends MOVIMIENTO.
     */
    public static class cCommMovimientoData {
        public boolean TRAINING=false;
        public String  CAJA;
        public Integer PARTE;
        public Integer LINEA;
        public ContentValues MOVIMIENTO;
    }

    private static class cCommGetSaldoCliente_Inner implements Runnable {

        private String OPResult;
        private cCommGetSaldoClienteData DATA;

        private OncCommCompletedSaldo oncCommCompleted=null;

        public cCommGetSaldoCliente_Inner(cCommGetSaldoClienteData Data, OncCommCompletedSaldo l) {
            super();
            DATA=Data;
            oncCommCompleted=l;
        }

        private void RunThread() {
            // Blocking call on the worker thread; its raw text reply is turned into a status and
            // value by onPostExecute.
            OPResult= syCaja.GetSaldoCliente(DATA.TRAINING, DATA.ANALITICA);
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            this.RunThread();
        }

        /**
         * A null reply, or one exactly equal to "\"ERROR\"\n", is an error. Otherwise quotes and
         * newlines are stripped and commas become dots, so "\"1234,50\"\n" becomes "1234.50" and
         * parses to 1234.5. Unparsable text is an error with value 0.
         */
        protected void onPostExecute(String result)
        {
            syCaja.syResult fRESULTADO = syCaja.syResult.syOK;
            Float fVALOR = 0.0f;

            if(result == null) {
                fRESULTADO = syCaja.syResult.syERROR;
            } else {
                if(result.equals("\"ERROR\"\n")) {
                    fRESULTADO = syCaja.syResult.syERROR;
                } else  {
                    String sResult=result.replaceAll("\"", "");
                    sResult=sResult.replaceAll("\n","");
                    sResult=sResult.replaceAll(",", ".");
                    try{
                        fVALOR =Float.parseFloat(sResult);
                        fRESULTADO = syCaja.syResult.syOK;
                    }catch(Exception e){
                        fRESULTADO = syCaja.syResult.syERROR;
                    }
                }
            }

            // Copied into final locals because the anonymous Runnable below can only capture final
            // or effectively final variables.
            final syCaja.syResult fRESULTADO1 = fRESULTADO;
            Float f = fVALOR;

            // Deliver the result on the UI thread
            Handler handler = new Handler( Looper.getMainLooper() );
            handler.post( new Runnable(){
                public void run(){
                    if (oncCommCompleted!=null) oncCommCompleted.onCompleted(fRESULTADO1, f);
                }
            });
        }

    };

    public static class cCommGetSaldoCliente {
        private OncCommCompletedSaldo oncCommCompleted=null;

        public void SetOncCommCompleted(OncCommCompletedSaldo l){
            this.oncCommCompleted=l;
        }

        public void execute(cCommGetSaldoClienteData data) {
            // The listener is read here and handed to the Runnable, so SetOncCommCompleted must be
            // called before execute; a later change does not reach a thread already started.
            Thread t = new Thread(new cCommGetSaldoCliente_Inner(data, oncCommCompleted));
            t.start();
        }

    }

    public static class cCommGetSaldoClienteData {
        public boolean TRAINING=false;
        public String  ANALITICA;
    }

    private static class cCommDeleteMovimiento_Inner implements Runnable {

        private syCaja.syResult OPResult;
        private cCommMovimientoData DATA;

        private OncCommCompleted oncCommCompleted=null;

        public cCommDeleteMovimiento_Inner(cCommMovimientoData Data, OncCommCompleted l) {
            super();
            DATA=Data;
            oncCommCompleted=l;
        }

        private void RunThread() {
            OPResult= syCaja.DeleteMovimiento(DATA.TRAINING, DATA.CAJA, DATA.PARTE, DATA.LINEA);
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            this.RunThread();
        }

        protected void onPostExecute(syCaja.syResult result)
        {
            // Runs on the worker thread, unlike the balance callback, so the listener must switch
            // to the UI thread itself before touching views.
            if (oncCommCompleted!=null) oncCommCompleted.onCompleted(result);
        }

    };

    public static class cCommDeleteMovimiento {
        private OncCommCompleted oncCommCompleted=null;

        public void SetOncCommCompleted(OncCommCompleted l){
            this.oncCommCompleted=l;
        }

        public void execute(cCommMovimientoData data) {
            Thread t = new Thread(new cCommDeleteMovimiento_Inner(data, oncCommCompleted));
            t.start();
        }

    }

    private static class cCommSetMovimiento_Inner implements Runnable {

        private syCaja.syResult OPResult;
        private cCommMovimientoData DATA;

        private OncCommCompleted oncCommCompleted=null;

        public cCommSetMovimiento_Inner(cCommMovimientoData Data, OncCommCompleted l) {
            super();
            DATA=Data;
            oncCommCompleted=l;
        }

        private void RunThread() {
            OPResult= syCaja.SetMovimiento(DATA.TRAINING, DATA.CAJA, DATA.PARTE, DATA.LINEA, DATA.MOVIMIENTO);
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            this.RunThread();
        }

        protected void onPostExecute(syCaja.syResult result)
        {
            if (oncCommCompleted!=null) oncCommCompleted.onCompleted(result);
        }

    };

    public static class cCommSetMovimiento {
        private OncCommCompleted oncCommCompleted=null;

        public void SetOncCommCompleted(OncCommCompleted l){
            this.oncCommCompleted=l;
        }

        public void execute(cCommMovimientoData data) {
            Thread t = new Thread(new cCommSetMovimiento_Inner(data, oncCommCompleted));
            t.start();
        }

    }

    public interface OncCommCompleted{
        void onCompleted(syCaja.syResult result);
    }

    public interface OncCommCompletedSaldo{
        void onCompleted(syCaja.syResult result, Float saldo);
    }


}
