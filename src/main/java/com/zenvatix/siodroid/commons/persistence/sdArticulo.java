/*
 * Plain data holder for one article record, with public fields and no behaviour.
 */
package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los articulos del local.
public class sdArticulo {
    public String Codigo;

    public String Nombre;

    public String Familia;

    /**
     * Image bytes stay null until assigned.
     */
    public byte[] Imagen = null;

    public String NombreCocina;

    public String PrecioLibre;

    public String GrupoProd;

    public String Color;

    public String Favorito;

    public String Orden;

    public String OrderCocina;

    public String CodBarras;

    /**
     * Every field except Imagen is a String, including numeric-looking ones such as StMin, StMax,
     * IVA and UVendidas, so any numeric use needs parsing.
     */
    public String StMin;

    public String StMax;

    public String IVA;

    public String IVA2;

    public String IdFiscal;

    public String Balanza;

    public String Tipo;

    public String VendingCode;

    public String Estado;

    public String ControlaStock;

    public String VenderSinStock;

    public String TipoPack;

    public String FuerzaModificadores;

    public String FuerzaSuplementos;

    public String PerteneceA;

    public String UVendidas;

    public String AgeVerification;

    public String Visible;

    public String Devolucion;

    public String HasChildren;

    public String UnidadCodigo;

    public String UnidadValor;

    public String UnidadDefecto;
    
}
