/*
 * Routes document load, discard, save and next-number requests straight to cDocumento for every
 * ConnectionKind, including local, so no HTTP is involved. Each method first unboxes connectionId,
 * which throws NullPointerException when it is null. It then sets that id on cDocumento before the
 * action runs. deleteDocumento reuses getDocumento to load the document it discards.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;

public class syDocumentos {

        public enum syResult {syOK, syERROR, sySERVERERROR, syIOERROR};

        /**
         * Returns whatever cDocumento.GetDocumentoByCodigo gives for the code and part; it returns
         * null only for a ConnectionKind outside the three listed.
         */
        public static Object getDocumento(Boolean connectionId, String CodigoDocumento, Integer CodigoParte) {
                connectionId.booleanValue();

                switch (cCore.ConnectionKind) {
                        case sioges:
                        case siodroid:
                        case local:
                                cDocumento.setConnectionId(connectionId);
                                return  cDocumento.GetDocumentoByCodigo(CodigoDocumento, CodigoParte);
                }

        return null;
    }

        /**
         * Loads the document through getDocumento, casts it to sdDocumento, and passes it to
         * AccionDescartar with true. The result of getDocumento must be an sdDocumento or null, or
         * the cast throws ClassCastException. syOK is returned on both paths, whatever the discard
         * does.
         */
        public static Object deleteDocumento(Boolean connectionId, String Codigo, Integer numDocs) {
            connectionId.booleanValue();
            switch (cCore.ConnectionKind) {
                case sioges:
                case siodroid:
                case local:

                    cDocumento.setConnectionId(connectionId);
                    cDocumento.AccionDescartar( Codigo, (sdDocumento) getDocumento( connectionId, Codigo, numDocs ), true );
                    return syResult.syOK;
                
            }
            return syResult.syOK;
        }

        /**
         * Saves data under Codigo through AccionGuardar and reports syOK; it returns null only for
         * an unlisted ConnectionKind.
         */
        public static syResult saveDocumento(Boolean connectionId, String Codigo, sdDocumento data) {
            connectionId.booleanValue();
            
            switch (cCore.ConnectionKind) {
                case sioges:
                case siodroid:
                case local:
                    cDocumento.setConnectionId(connectionId);
                    cDocumento.AccionGuardar(Codigo, data);
                    return syResult.syOK;
                
            }
            return null;
        }

        /**
         * Returns the next document number from cDocumento as text via String.valueOf; it returns
         * null for an unlisted ConnectionKind.
         */
        public static String nextDocumento(Boolean connectionId, String Codigo){
            connectionId.booleanValue();
            switch (cCore.ConnectionKind) {
                case sioges:
                case siodroid:
                case local:
                    cDocumento.setConnectionId(connectionId);
                    return String.valueOf(cDocumento.NextDocumento(Codigo));
            }
            return null;
        }

}
