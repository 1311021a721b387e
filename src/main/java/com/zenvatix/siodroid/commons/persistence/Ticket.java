/*
 * Holds ticket header data in the inner class TicketCabecera, whose Set methods store a value and
 * then notify one optional listener through TicketCabeceraCallback. Each setter writes its field
 * first and only then calls TicketCabeceraChanged, so a listener that reads the header from
 * onChanged already sees the new value. The listener is a public field that callers assign, and
 * while it is null changes are stored without any notification. TicketCabecera is a non-static
 * inner class, so it can only be created through an enclosing Ticket instance.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.Date;

public class Ticket {
    /**
     * onChanged receives nothing about which field changed, so a listener must re-read whatever it
     * needs.
     */
    public interface TicketCabeceraCallback {
        void onChanged();
    }

    /*
     *
     * TICKET INFO
     *
     * */
    public class TicketCabecera{
        private String serie;
        private Float numticket;
        private Date fechaTicket;
        private Float numfiscal;
        private String usuarioCreacion;
        private String usuarioCreacion_Nombre;
        private byte[] usuarioCreacion_Foto;
        private String usuarioCobro;
        private String usuarioCobro_Nombre;
        /**
         * Both dates start null until their setters are called, so readers must handle a missing
         * creation or payment date.
         */
        private Date fechaCreacion=null;
        private Date fechaCobro=null;
        private Float importe;
        private Float baseImponible;
        private Float impuestos;
        private String cliente;
        private String cliente_Nombre;
        private String caja;
        /**
         * zona and puesto start as empty strings rather than null, so their getters return ""
         * until set.
         */
        private String zona="";
        private String puesto="";
        private String tarifa;
        private String tarifa_Nombre;
        private Float importe_Bruto;
        private Float importe_Descuentos;
        private String tipo;
        private String estado;
        private Float codigoAbono;
        private String cajaAbono;
        private String puesto_Nombre;
        private Float numImpresiones=new Float(0);
        /**
         * comensales and comensales_originales both default to 1; the public comensales_originales
         * can be written directly and that write never goes through TicketCabeceraChanged.
         */
        private int comensales=1;
        public int comensales_originales=1;
        private String owner="";
        private String cajaFiscal="";

        /**
         * Holds at most one listener: assigning replaces the previous one, and assigning null
         * turns notifications off.
         */
        public TicketCabeceraCallback onTicketCabeceraCallback = null;
        public String GetSerie() { return serie;}
        /**
         * Pattern shared by every setter here: SetSerie("A") stores "A" and then fires onChanged
         * once, and it fires again even if the same value is set twice.
         */
        public void SetSerie(String Value) {
            serie=Value;
            TicketCabeceraChanged();
        }

        public Float GetNumTicket() { return numticket;}
        public void SetNumTicket(Float Value) {
            numticket=Value;
            TicketCabeceraChanged();
        }

        public Date GetFechaTicket() { return fechaTicket;}
        public void SetFechaTicket(Date Value) {
            fechaTicket=Value;
            TicketCabeceraChanged();
        }

        public Float GetNumFiscal() { return numfiscal;}
        public void SetNumFiscal(Float Value) {
            numfiscal=Value;
            TicketCabeceraChanged();
        }

        public String GetUsuarioCreacion() { return usuarioCreacion;}
        public void SetUsuarioCreacion(String Value) {
            usuarioCreacion=Value;
            TicketCabeceraChanged();
        }

        public String GetUsuarioCobro() { return usuarioCobro;}
        public void SetUsuarioCobro(String Value) {
            usuarioCobro=Value;
            TicketCabeceraChanged();
        }

        public Float GetImporte() { return importe;}
        public void SetImporte(Float Value) {
            importe=Value;
            TicketCabeceraChanged();
        }

        public Float GetBaseImponible() { return baseImponible;}
        public void SetBaseImponible(Float Value) {
            baseImponible=Value;
            TicketCabeceraChanged();
        }

        public Float GetImpuestos() { return impuestos;}
        public void SetImpuestos(Float Value) {
            impuestos=Value;
            TicketCabeceraChanged();
        }

        public String GetCliente() { return cliente;}
        public void SetCliente(String Value) {
            cliente=Value;
            TicketCabeceraChanged();
        }

        public Date GetFechaCreacion() { return fechaCreacion;}
        public void SetFechaCreacion(Date Value) {
            fechaCreacion=Value;
            TicketCabeceraChanged();
        }

        public Date GetFechaCobro() { return fechaCobro;}
        public void SetFechaCobro(Date Value) {
            fechaCobro=Value;
            TicketCabeceraChanged();
        }

        public String GetCaja() { return caja;}
        public void SetCaja(String Value) {
            caja=Value;
            TicketCabeceraChanged();
        }

        public String GetZona() { return zona;}
        public void SetZona(String Value) {
            zona=Value;
            TicketCabeceraChanged();
        }

        public String GetPuesto() { return puesto;}
        public void SetPuesto(String Value) {
            puesto=Value;
            TicketCabeceraChanged();
        }

        public String GetTarifa() { return tarifa;}
        public void SetTarifa(String Value) {
            tarifa=Value;
            TicketCabeceraChanged();
        }

        public String GetTipo() { return tipo;}
        public void SetTipo(String Value) {
            tipo=Value;
            TicketCabeceraChanged();
        }

        public String GetEstado() { return estado;}
        public void SetEstado(String Value) {
            estado=Value;
            TicketCabeceraChanged();
        }


        /**
         * The display names are stored separately from the user codes, so setting a code does not
         * update its name, and each Set call notifies on its own.
         */
        public String GetUsuarioCreacionNombre() { return usuarioCreacion_Nombre;}
        public void SetUsuarioCreacionNombre(String Value) {
            usuarioCreacion_Nombre=Value;
            TicketCabeceraChanged();
        }

        public String GetUsuarioCobroNombre() { return usuarioCobro_Nombre;}
        public void SetUsuarioCobroNombre(String Value) {
            usuarioCobro_Nombre=Value;
            TicketCabeceraChanged();
        }

        /**
         * The null check runs on every call, so a listener can be attached or removed between
         * setter calls; an exception thrown by the listener leaves the setter after the field has
         * already changed.
         */
        private void TicketCabeceraChanged()
        {
            if (onTicketCabeceraCallback!=null) onTicketCabeceraCallback.onChanged();
        }
    }

}
