package com.zenvatix.siodroid.fiscalization.signatures.peru.data;

/**
 * Reply of the Peru e-invoicing service to a boleta, factura or credit note (read with Gson).
 */
public class cPeruDataExchangeResponse {
    public boolean Exito;
    public String MensajeError;
    public String CodigoHash;
    public String CodigoQr;
}
