/*
 * Holds every value needed to print one sale or card-payment voucher as public mutable fields:
 * issuer details, card transaction and EMV data, paired flag strings, tips and totals, a logo
 * image, and free header and footer lines. The constructor resets the transaction and EMV strings
 * to empty text, while most other fields keep their declared defaults. Header and footer lines
 * live in two lists that stay null until the first AddCabecera or AddPie call. Readers should
 * therefore go through getCabecerasCount and getPiesCount, which report zero for a missing list.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class VoucherData {

    public String BetType = null;

    //TICKET
    public String NombreFiscal = null;
    public String NombreEmpresa = null;
    public String Direccion = null;
    public String Poblacion = null;
    public String Provincia = null;
    public String CPostal = null;
    public String Telefono = null;
    public String Fax = null;
    public String Email = null;
    public String NIF = null;

    //cabereceradata
    public String NumFactura = null;
    public String Fecha = null;
    public String Hora = null;
    public String carholderNumber;
    public String carholderType;
    public String transactionAmount;
    public String transactionGratuity;
    public String transactionTotalWithGratuity;
    public String authCode;
    public String RRN;
    public String AID;
    public String cardBrand;
    public String transactionType;
    public String transactionResult;

    /**
     * The constructor does not touch referenceNumber, carholderName, carholderExpires,
     * carholderSignature, transactionTime, traceNumber or carholderNumber, so these stay null
     * until set, unlike the neighbouring fields that start as empty strings.
     */
    public String referenceNumber;
    public String carholderName;
    public String carholderExpires;
    public byte[] carholderSignature;
    public String merchantID;
    public String transactionTime;
    public String terminalID;
    public String traceNumber;

    public String transactionStringDate;
    public String transactionStringTime;

    public String entryMethod;
    public String purchaseSequence;
    public String ownerLiteral;
    public String transactionSymbol;

    /**
     * Each IS/ISNOT pair is two independent String fields; nothing in this class keeps a pair
     * consistent, so code filling the voucher must set both.
     */
    public String ISSIGNATURENEEDED = null;
    public String ISNOTSIGNATURENEEDED = null;

    public String ISEMBEDDED = null;
    public String ISNOTEMBEDDED = null;

    public String cortar_papel = null;
    public String cargar_logotipo = null;

    public String label_cliente = null;
    public String nombre_cliente = null;
    public String nif_cliente = null;
    public String direccion_cliente = null;
    public String poblacion_cliente = null;
    public String cpostal_cliente = null;
    public String provincia_cliente = null;

    public String imprimir_cliente = null;


    public VoucherPieDataList Pies = null;
    public VoucherCabeceraDataList Cabs = null;

    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;

    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;

    public String codigobarras = null;

    /**
     * These boxed Float amounts start at 0.0f but, being objects, can still be assigned null by
     * callers.
     */
    public Float tips_ammount = 0.0f;
    public Float total_with_tips = 0.0f;
    public String tips_name = null;
    public String ISTIPENABLED = null;
    public String ISTIPNOTENABLED = null;
    public String ISTIPENTERED = null;
    public String ISTIPNOTENTERED = null;
    public String ISTIPNEEDED = null;
    public String ISNOTTIPNEEDED = null;

    //IMAGEN LOGOTIPO PARA IMPRIMIR O LO QUE SE QUIERA
    public byte[] Logotipo = null;

    public Float Total = 0.0f;
    public String Empleado = null;

    /**
     * Field initializers, including those of the EMV fields and ISEMV/ISNOEMV declared further
     * down, run before this body, so the assignments here that repeat those defaults leave the
     * same values; the net effect is that the listed transaction strings read as empty text
     * instead of null.
     */
    public VoucherData(){

        terminalID = "";
        merchantID = "";
        transactionStringDate = "";
        transactionStringTime = "";
        carholderType = "";
        transactionAmount = "";
        transactionGratuity = "";
        transactionTotalWithGratuity = "";
        authCode = "";
        RRN = "";
        AID = "";
        cardBrand = "";
        transactionType = "";
        transactionResult = "";
        entryMethod = "";
        purchaseSequence = "";
        ownerLiteral = "";
        transactionSymbol = "";

        ISSIGNATURENEEDED = null;
        ISNOTSIGNATURENEEDED = null;

        ISEMBEDDED = null;
        ISNOTEMBEDDED = null;
        EMV_APPLABEL = "";
        EMV_AID = "";
        EMV_ARC = "";
        EMV_ARQC = "";
        EMV_CVM = "";
        EMV_IAD = "";
        EMV_TSI = "";
        EMV_TVR = "";
        EMV_TC = "";
        EMV_ATC = "";

        ISEMV = "Yes";
        ISNOEMV = "No";

        ORDERID = null;
        PAYMENTID = null;


    }

    public int getPiesCount() {

        if(this.Pies == null) return 0;
        return this.Pies.size();
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing voucher, for example
     * voucher.new VoucherPieData("x"); AddPie(String) builds it through this.
     */
    public class VoucherPieData{

        //PIE DE TEXTO
        public String texto = null;

        public VoucherPieData (){}

        public VoucherPieData (String texto){
            this.texto = texto;
        }

    }

    public class VoucherPieDataList extends ArrayList<VoucherPieData> {}

    /**
     * Creates the footer list on first use, so after AddPie("A") on a fresh voucher getPiesCount()
     * returns 1; a null argument is still stored, since ArrayList accepts null.
     */
    public void AddPie(VoucherPieData data) {
        if(this.Pies == null) this.Pies = new VoucherPieDataList();
        this.Pies.add(data);
    }

    public void AddPie(String texto) {
        this.AddPie(new VoucherPieData(texto));
    }

    public int getCabecerasCount() {

        if(this.Cabs == null) return 0;
        return this.Cabs.size();
    }

    public class VoucherCabeceraData{

        //CABECERA DE TEXTO
        public String texto = null;

        public VoucherCabeceraData (){}

        public VoucherCabeceraData (String texto){
            this.texto = texto;
        }

    }

    public class VoucherCabeceraDataList extends ArrayList<VoucherCabeceraData> {}

    /**
     * Same lazy creation as AddPie, applied to the header list Cabs.
     */
    public void AddCabecera(VoucherCabeceraData data) {
        if(this.Cabs == null) this.Cabs = new VoucherCabeceraDataList();
        this.Cabs.add(data);
    }

    public void AddCabecera(String texto) {
        this.AddCabecera(new VoucherCabeceraData(texto));
    }

    public String ISEMV = "Yes";
    public String ISNOEMV = "No";

    //--EMV
    public String EMV_APPLABEL = "",EMV_AID = "",EMV_ARC = "",EMV_ARQC = "",
            EMV_CVM = "",EMV_IAD = "",EMV_TSI = "",EMV_TVR = "",EMV_TC = "",EMV_ATC = "";

    public String ORDERID = null;
    public String PAYMENTID = null;
}
