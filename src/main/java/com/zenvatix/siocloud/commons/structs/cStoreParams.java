/*
 * Holds store-wide settings as one public String field per setting. Every value stays a string
 * whatever it encodes, so callers parse and compare text themselves, and any field never assigned
 * is null. Names are kept as written, upper case and underscores included, so code that reads
 * fields by name would see any rename.
 */
package com.zenvatix.siocloud.commons.structs;

public class cStoreParams {
    public String AUTOPARK;
    public String BLOQUEO;
    public String CODBARRCODIGO;
    public String CODBARRIMPORTE;
    public String TARIFAPORDEFECTO;
    public String ZONAPORDEFECTO;
    public String PRECIO0;
    public String USUARIOSINO;
    public String Z_DELETESALES;
    public String RESETKITCHENCODE;
    public String STOCKENVENTA;
    public String FORZARMESASINO;
    public String CONSOLIDARSINO;
    public String COMENSALESSINO;
    public String PROPINASPROFORMA;
    public String COMENSALESPRCOCINA;
    public String TIPOCOBRORAPIDO;
    public String COCINASINMESA;
    public String QRCODE_VALES;
    public String NUMCOCINAPRTICKET;
    public String EMAIL_RECIPIENTS;
    public String KITCHEN_ONLY_TENDERED;
    public String COCINA_INVERTED;
    public String ARTICULOCOMENSALES;
    public String USE_INFORMEZ;
    public String USE_INFORMEZCAJA;
    public String USE_INFORMEZTICKETS;
    public String USE_INFORMEZHORA;
    public String USE_INFORMEZAUTO;
    public String USE_INFORMEZTRAINING;
    public String INFORMEZ_SENDEMAIL;
    public String USE_MARCAJES;
    public String HORA;
    public String TICKETLANG;
}
