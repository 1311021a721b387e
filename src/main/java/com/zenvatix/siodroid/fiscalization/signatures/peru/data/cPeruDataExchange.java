/*
 * Plain data holder for one electronic document. Gson maps each public field name directly to a
 * JSON key, so renaming a field changes the wire format. The nested types hold the two parties,
 * the line items, the additional data entries, the discrepancies and the related documents. The
 * parties and the four lists start out non-null, so a writer can fill them without creating them
 * first. Every other field starts as null or 0 until it is set.
 */
package com.zenvatix.siodroid.fiscalization.signatures.peru.data;

import java.util.ArrayList;

/**
 * Electronic document sent to the Peru e-invoicing service (boleta "03", factura "01", credit
 * note "07"), written by cSignaturesPeru.processReceipt and serialised with Gson.
 */
public class cPeruDataExchange {

    public String IdDocumento;
    public String TipoDocumento;
    public String FechaEmision;
    public String HoraEmision;
    public String Moneda;
    public String TipoOperacion;

    /**
     * Both parties are created here, so their fields can be assigned directly, e.g.
     * Emisor.NroDocumento.
     */
    public cContribuyente Emisor = new cContribuyente();
    public cContribuyente Receptor = new cContribuyente();

    /**
     * Amounts are doubles and are passed through as set; nothing here rounds them or checks that
     * they add up.
     */
    public double Gravadas;
    public double Exoneradas;
    public double Inafectas;
    public double Gratuitas;
    public double TotalIgv;
    public double CalculoIgv;
    public double TotalIsc;
    public double CalculoIsc;
    public double TotalOtrosTributos;
    public double DescuentoGlobal;
    public double TotalVenta;
    public String MontoEnLetras;

    public String PlacaVehiculo;
    public double MontoPercepcion;
    public double MontoDetraccion;
    public double CalculoDetraccion;
    public String TipoDocAnticipio;
    public String MonedaAnticipo;
    public double MontoAnticipo;
    /**
     * Typed as Object, so any value Gson can serialise may go here; it is null unless set.
     */
    public Object DatosGuiaTransportista;
    /**
     * A plain array, null unless set, unlike the lists below, which start empty.
     */
    public String[] OtrosDocumentosRelacionados;
    public String CodigoSucursal;

    /**
     * Gson writes an empty list as [], so a document with no entries still carries these keys.
     */
    public ArrayList<cItem> Items = new ArrayList<cItem>();
    /**
     * The JSON key is the field name exactly as written here.
     */
    public ArrayList<cDatosAdicionales> DatoAdicionales = new ArrayList<cDatosAdicionales>();
    public ArrayList<cDiscrepancias> Discrepancias = new ArrayList<cDiscrepancias>();
    public ArrayList<cRelacionado> Relacionados = new ArrayList<cRelacionado>();

    public static class cContribuyente {
        public String NroDocumento;
        public String TipoDocumento;
        public String NombreLegal;
        public String NombreComercial;
        public String Direccion;
        public String Urbanizacion;
        public String Distrito;
        public String Provincia;
        public String Departamento;
        public String Ubigeo;
        public String Email;
    }

    /**
     * Has no constructor, so every field starts as null or 0 (Id 0) until the writer sets it.
     */
    public static class cItem {
        public int Id;
        public double Cantidad;
        public String UnidadMedida;
        public String CodigoItem;
        public String Descripcion;
        public double PrecioUnitario;
        public double PrecioReferencial;
        public String TipoPrecio;
        public String CodigoSunat;
        public String TipoImpuesto;
        public double Impuesto;
        public double ImpuestoSelectivo;
        public double OtroImpuesto;
        public double Descuento;
        public String PlacaVehiculo;
        public double TotalVenta;
        public double Suma;
        public double ValorUnitario;
        public double ValorVenta;
    }

    /**
     * The only constructor takes both values, so each entry is created complete.
     */
    public static class cDatosAdicionales {
        public String Codigo;
        public String Contenido;

        public cDatosAdicionales(String codigo, String contenido) {
            Codigo = codigo;
            Contenido = contenido;
        }
    }

    /**
     * Built in one call with its reference, type and description.
     */
    public static class cDiscrepancias {
        public String NroReferencia;
        public String Tipo;
        public String Descripcion;

        public cDiscrepancias(String nroReferencia, String tipo, String descripcion) {
            NroReferencia = nroReferencia;
            Tipo = tipo;
            Descripcion = descripcion;
        }
    }

    /**
     * Pairs a document number with its document type.
     */
    public static class cRelacionado {
        public String NroDocumento;
        public String TipoDocumento;

        public cRelacionado(String nroDocumento, String tipoDocumento) {
            NroDocumento = nroDocumento;
            TipoDocumento = tipoDocumento;
        }
    }
}
