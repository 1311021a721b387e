/*
 * Builds byte-level command sequences for a serial-port fiscal printer and collects that printer's
 * replies. Ticket and credit-note methods turn a sdTicket's active lines, discounts and payments
 * into an ordered list of Command objects, each encoded by a fresh Bematech encoder. Report,
 * status, configuration and query methods return short lists, usually led by a status command.
 * Replies come back through processDataReceived, which accumulates bytes in the inherited
 * currentBytes buffer while the inherited semaphore is PAUSE. Once three or more bytes have
 * arrived, the reply is attached to the current command and the semaphore is moved on. The
 * tax-rate map and tax-code dictionary set here are read later when item prices and printer tax
 * indexes are computed.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Bematech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FiscalBoxBematech extends FiscalBox {

    /**
     * Log tag for this class's own Log.d calls; manageCommand and processDataReceived also log
     * with the literal class name.
     */
    private final static String TAG="FiscalBoxBematech";
    /**
     * Default timeout handed to each Command; status and report commands use timeout*2-1000, which
     * is 2*2000-1000 = 3000, and cmdHeader uses a fixed 5000.
     */
    private final  int timeout =2000;

    /**
     * The order matters: country must be set before getTaxes, because getTaxes falls through to
     * getTaxesByDefault, which reads country. With "PA" the taxes get the five default rates, and
     * with any other country they stay null until initTaxes is called.
     */
    public FiscalBoxBematech(Context context, String pais){
        mContext = context;
        type =FiscalBox.Type.BEMATECH;
        protocol = FiscalBox.Protocol.SERIALPORT;
        country = pais;
        taxes = getTaxes();
        dictionaryTaxes = getDictionaryTaxesByDefault();
        isWaitingForCommand = false;
        isWaitingForLRC = false;
        currentBytes = new ArrayList<Byte>();
    }

    /**
     * Lazily fills the rate map from the country defaults on first use, so later calls return the
     * same map. For a non-PA country without initTaxes it keeps returning null.
     */
    private HashMap<String, Float> getTaxes() {
        if ( this.taxes == null) {
            this.taxes = getTaxesByDefault();
        }
        return this.taxes;
    }
    /**
     * A null or non-empty current map is replaced by a new one, so afterwards it holds exactly the
     * given entries. An existing empty map is filled in place. Entries are copied one by one, so
     * later changes to the caller's map do not reach this object.
     */
    private void setTaxes(HashMap<String, Float> taxes){
        if ( this.taxes == null || !this.taxes.isEmpty()) {
            this.taxes = new HashMap<String, Float>();
        }
        // Copiamos los valores a la variable
        for (Map.Entry<String, Float> entry : taxes.entrySet()) {
            this.taxes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Accepts only a set of exactly five rates, matching the five default slots "0" to "4". Any
     * other size returns false and leaves both the rates and the dictionary unchanged.
     */
    @Override
    public boolean initTaxes(HashMap<String, Float> taxes, HashMap<String, String> dictionaryTaxes) {
        if (taxes.size() == 5){
            setTaxes(taxes);
            setDictionaryTaxes(dictionaryTaxes);
            return true;
        }
        return false;
    }

    /**
     * Same replace-then-copy rule as setTaxes. The dictionary maps a ticket line's tax code to the
     * printer's tax index as a string, which cmdTicket and cmdCreditNote parse and also use as a
     * key into the rate map.
     */
    private void setDictionaryTaxes(HashMap<String, String> dictionaryTaxes){
        if ( this.dictionaryTaxes == null || !this.dictionaryTaxes.isEmpty()) {
            this.dictionaryTaxes = new HashMap<String, String>();
        }
        // Copiamos los valores a la variable
        for (Map.Entry<String, String> entry : dictionaryTaxes.entrySet()) {
            this.dictionaryTaxes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Keys are printer tax indexes and values are percentages. For "PA" the result is also stored
     * in this.taxes as a side effect, and every other country gets null.
     */
    @Override
    public HashMap<String, Float> getTaxesByDefault(){
        if (this.country.equals("PA")){ // Modo Panamá
            this.taxes = new HashMap<>();
            this.taxes.put("0", 0.0f);
            this.taxes.put("1", 7.0f);
            this.taxes.put("2", 10.0f);
            this.taxes.put("3", 15.0f);
            this.taxes.put("4", 5.0f);
            return this.taxes;
        }
        return null;
    }

    /**
     * Template of the keys cmdTicket reads, all set to empty strings. cmdCreditNote also reads
     * "SerialNumber" and "sequentialCounter", which this template lacks, so those come back null
     * unless the caller supplies them.
     */
    public Hashtable getAdditionalDataStructure(){
        Hashtable htAdditional = new Hashtable<>();
        htAdditional.put("Nombre", "");
        htAdditional.put("Direccion", "");
        htAdditional.put("NIF", "");
        htAdditional.put("footer", "");
        return htAdditional;
    }

    @Override
    public void processDataReceived(Command commandSent){
        if (commandSent.getDescription().equals("itemCancel")){
            Log.d("FiscalBoxBematech","itemCancel");
        }
        // Only acts while the semaphore is PAUSE, meaning a reply is awaited. The reply must be
        // non-empty, at least 3 bytes long and start with ACK or NAK; anything else is ignored
        // here.
        if (semaphore() == SemaphoreStatus.PAUSE && commandSent != null && commandSent.getRespond() != null && commandSent.getRespond().length > 0){
            byte data = commandSent.getRespond()[0];
            if (commandSent.getRespond().length >= 3 && (data == Bematech.ACK || data == Bematech.NAK)) {
                manageCommand(commandSent);
            }
        }
    }

    /**
     * Makes commandSent the current command, then appends its reply bytes to the shared
     * currentBytes buffer.
     */
    private void manageCommand(Command commandSent){

        byte data;
        if (commandSent.getDescription().equals("itemCancel")){
            Log.d("FiscalBoxBematech","itemCancel");
        }
        currentCommand(commandSent);
        // The loop stops early if another thread moves the semaphore off PAUSE, so a partly copied
        // reply can remain in the buffer.
        for (int i = 0; i < commandSent.getRespond().length; i++ ){
            if (semaphore() != SemaphoreStatus.PAUSE){
                break;
            }
            data = commandSent.getRespond()[i];
            // ACK or NAK counts only as the first byte; the same value later in the reply is
            // logged as an ordinary result byte.
            if (data == Bematech.ACK && i==0){
                logD("ACK("+data+")\n");
            }else if (data == Bematech.NAK && i==0) {
                logD("NAK("+data+")\n");
            } else { // Resultado del comando
                logD("BYTE("+data+")|");
            }
            currentBytes.add(data);
        }
        // A reply of three or more bytes is complete. It is copied out, set on the current
        // command, and the buffer is cleared so the next command starts empty. The semaphore is
        // then moved to PROCESSED.
        if (currentBytes.size() >= 3 && semaphore() == SemaphoreStatus.PAUSE) {
            byte [] commandValid = getValidCommand(currentBytes);
            Log.d(TAG, currentCommand().getDescription()+": "+commandValid.toString());
            currentCommand().setRespond(commandValid);
            isWaitingForCommand = false;
            currentBytes.clear(); // Liberamos el buffer de bytes
            // Checked again because the semaphore can change between the outer test and this
            // point; only a PAUSE state is advanced.
            if (semaphore() == SemaphoreStatus.PAUSE){
                semaphore(SemaphoreStatus.PROCESSED);
            }
        } else if(isGeneratingTicket){
            currentCommand().setStatus(Command.Status.CANCEL);
            if (semaphore() == SemaphoreStatus.PAUSE){
                semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * Unboxes the buffer into a new byte array in the same order. The array is a separate copy, so
     * clearing the list afterwards does not affect it.
     */
    private byte[] getValidCommand(ArrayList<Byte> bytes) {
        int queueSize = bytes.size();
        byte[] inputQueue = new byte[queueSize];
        for (int i = 0; i < inputQueue.length; i++) {
            inputQueue[i] = bytes.get(i);
        }
        return inputQueue;
    }

    /**
     * Ignores both arguments and builds a fixed sample sequence: open, one item of 10.0 x 1,
     * subtotal, two payments of 5.0 and 20.0, then close.
     */
    public ArrayList<Command> cmdTicketTest(sdTicket tk, Hashtable htAdditional){
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes;

        bytes = bematech.getCmdOpenDocument("Pedro", "1234", "Casa");
        commands.add(new Command(FiscalBox.Type.BEMATECH, "openDocument", timeout, bytes));
        bytes = bematech.getCmdAddItem(0,new Float(10.0), new Float(1.0), new Float(0.0) ,new Float(0.0) ,"", "12345","Papas Fritas");
        commands.add(new Command(FiscalBox.Type.BEMATECH, "item", timeout, bytes));
        bytes = bematech.getCmdSubtotal("D", new Float(0.0));
        commands.add(new Command(FiscalBox.Type.BEMATECH, "subtotal", timeout, bytes));
        bytes = bematech.getCmdPayment(1,1,"Efectivo",new Float(5.0));
        commands.add(new Command(FiscalBox.Type.BEMATECH, "payment", timeout, bytes));
        bytes = bematech.getCmdPayment(2,1,"Tarjeta",new Float(20.0));
        commands.add(new Command(FiscalBox.Type.BEMATECH, "payment", timeout, bytes));
        bytes = bematech.getCmdCloseDocument("");
        commands.add(new Command(FiscalBox.Type.BEMATECH, "close", timeout, bytes));

        return commands;
    }

    /**
     * Returns the ticket-level discount to pass to the subtotal command. It first sums every line
     * not in state "D" and not of type "3", plus each such line's supplements. Tax-inclusive
     * totals are used when the header's tax-included flag is "S", and base totals otherwise.
     */
    protected Float getDiscountAmount(sdTicket tk) {
        Float importe=0.0f;

        try{
            double sum = 0.0;
            // The line list and the discount list are each read under their own lock object on the
            // ticket, so the sum and the discount are not taken under one lock.
            synchronized (tk.lineasLockObject){
                ArrayList<sdTicketLinea> L = tk.GetLineasTicket();
                if (L != null) {
                    for (sdTicketLinea itemL : tk.GetLineasTicket()) {
                        if (!pBasics.isNotNullAndEquals(itemL.getEstado(), "D") && !pBasics.isNotNullAndEquals(itemL.getTipo(), "3")) {

                            if (pBasics.isEquals(tk.GetCabecera().getImpuestoIncluido(),"S")) sum += itemL.getImporteTotal();
                            else sum += itemL.ImporteTotalBase;

                            for (sdTicketLinea itemS : itemL.GetSuplementos()) {
                                if (pBasics.isEquals(tk.GetCabecera().getImpuestoIncluido(),"S")) sum += itemS.getImporteTotal();
                                else sum += itemS.ImporteTotalBase;
                            }
                        }
                    }
                }
            }
            // Calculamos los descuentos
            synchronized (tk.descuentosLockObject){
                // Without any ticket discounts the result stays 0.
                if (tk.GetDtosTicket() != null && tk.GetDtosTicket().size() > 0){

                    // With tax-included prices, the header's stored discount amount is used as is.
                    if (pBasics.isEquals(tk.GetCabecera().getImpuestoIncluido(),"S")) {
                        importe = tk.GetCabecera().getImporte_Descuentos().floatValue();
                    } else {
                        // Calculamos el total sobre el que se aplica el dto.
                        Float total= tk.GetCabecera().getImporte();
                        Float imp_impuestos=0.0f;
                        for ( sdTicketImpuesto it: tk.GetImpuestosTicket() )
                        {
                            // For type "N", mode "1" adds only the tax, while mode "3" adds the
                            // tax plus its surcharge. Types "I" and "F" add only the tax under
                            // either mode.
                            if (pBasics.isEquals(it.getTipo(), "N"))
                            {
                                if (pBasics.isEquals(tk.GetCabecera().getTipoImpuesto(), "1"))
                                    imp_impuestos += + it.getCuota();
                                if (pBasics.isEquals(tk.GetCabecera().getTipoImpuesto(), "3")) // Si es suma de impuestos y recargos sumamos todo
                                    imp_impuestos = imp_impuestos + it.getCuota() + it.getRecargo();
                            }
                            if (pBasics.isEquals(it.getTipo(), "I") || pBasics.isEquals(it.getTipo(), "F") )
                            {
                                if ((pBasics.isEquals(tk.GetCabecera().getTipoImpuesto(), "1")) ||
                                        (pBasics.isEquals(tk.GetCabecera().getTipoImpuesto(), "3")))
                                    imp_impuestos += + it.getCuota();
                            }
                        }

                        total-=imp_impuestos;

                        importe = (float) (sum - total);
                    }
                }
            }
        } catch (Exception e){
            pMessage.AddErrorLog("dtoPanamá", e.getMessage(), e.getCause());
            importe = 0.0f;
        }
        return importe;
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket tk, Hashtable htAdditional) {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes;
        // A null map is replaced by the empty template, so the open command gets empty name, tax
        // ID and address rather than nulls.
        if (htAdditional == null){
            htAdditional = getAdditionalDataStructure();
        }
        String nombre = (String) htAdditional.get("Nombre"), nif = (String) htAdditional.get("NIF"),
                direccion = (String) htAdditional.get("Direccion"), footer = (String) htAdditional.get("footer");
        bytes = bematech.getCmdStatus();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "status", timeout, bytes));
        bytes = bematech.getCmdOpenDocument(nombre, nif, direccion);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "openDocument", timeout, bytes));
        for (sdTicketLinea item: tk.GetLineasTicket()){
            if (item.getEstado().equals("A")){

                String taxCode = "";
                // Only the line's first tax is used to choose the printer tax slot.
                if (item.getImpuestos()!=null && item.getImpuestos().size() > 0){
                    taxCode = item.getImpuestos().get(0).getImpuesto();
                }

                String tax = "0";
                int tipo_impuesto=0;
                // A missing dictionary entry makes parseInt throw, and so does a non-numeric one.
                // The catch falls back to slot "0", keeping tax usable as a rate-map key.
                try{
                    tax = dictionaryTaxes.get(taxCode);
                    tipo_impuesto = Integer.parseInt(tax);
                }catch (Exception ex){
                    tipo_impuesto = 0;
                    tax = "0";
                }
                Float importe_descuento = new Float(0.0);
                Float importe_recargo = new Float(0.0);
                Float importe_unitario;
                // Only the exact flag "N" keeps the stored base price; any other value is treated
                // as tax-inclusive.
                if (tk.GetCabecera().getImpuestoIncluido().equals("N")) importe_unitario = item.ImporteArticuloBase;
                else {
                    // Precio base : Precio Unitario / ( 1 + Porcentaje de Impuesto )
                    HashMap<String, Float> taxes = getTaxes();
                    // Converts a tax-inclusive price to a base price. For example, 10.70 at rate 7
                    // gives 10.70 / 1.07 = 10.00.
                    importe_unitario = item.getImporteArticulo() / ((taxes.get(tax)+100)/100);
                }
                // The line discount is an amount over the whole line. For example, 2 units of
                // 10.00 at 10% give 2.00.
                if (item.getPorcentajeDescuento() > 0) importe_descuento = importe_unitario*item.getUnidades()*item.getPorcentajeDescuento()/100;

                String unidadCodigo = item.getUnidadCodigo();
                // Lines whose units times unit price is zero are not sent, so free or
                // zero-quantity lines never reach the printer.
                if (item.getUnidades() * importe_unitario != 0){
                    bytes = bematech.getCmdAddItem(tipo_impuesto, importe_unitario, item.getUnidades(), importe_descuento, importe_recargo, unidadCodigo,item.getCodigoArticulo(), item.getNombreArticulo());
                    commands.add(new Command(FiscalBox.Type.BEMATECH, "item", timeout, bytes));
                }
            }
        }

        Float importe_total_descuentos = 0.0f;
        if (tk.GetDtosTicket() != null && tk.GetDtosTicket().size() > 0){
            importe_total_descuentos = tk.GetCabecera().getImporte_Descuentos();
        }

        Float importe = getDiscountAmount(tk);

        // The ticket discount is sent as a single subtotal adjustment computed by
        // getDiscountAmount.
        bytes = bematech.getCmdSubtotal("d",importe);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "subtotal", timeout, bytes));

        for (sdTicketPago item: tk.GetPagosTicket()){
            if (item.getEstado().equals("A")){
                // The ticket's payment-method code must be numeric. It is translated through
                // getPaymentConvert into the printer's payment index, and the payment is sent with
                // an empty description.
                Integer medioPago = Integer.parseInt(item.getMedioPago());
                bytes = bematech.getCmdPayment(getPaymentConvert().get(medioPago).intValue(), 1,"", item.getImporte());
                commands.add(new Command(FiscalBox.Type.BEMATECH, "payment", timeout, bytes));
            }
        }
        bytes = bematech.getCmdCloseDocument(footer);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "close", timeout, bytes));
        bytes = bematech.getSequentialCounterCmd();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "getSequentialCounter", timeout, bytes));
        bytes = bematech.getSerialNumberCmd();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "getSerialNumber", timeout, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdCreditNote(sdTicket tk, Hashtable htAdditional, Calendar cal) {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes;
        if (htAdditional == null){
            htAdditional = getAdditionalDataStructure();
        }
        String nombre = (String) htAdditional.get("Nombre"),
                serialNumber = (String) htAdditional.get("SerialNumber"),
                nif = (String) htAdditional.get("NIF"),
                sequentialCounter = (String) htAdditional.get("sequentialCounter"),
                footer = (String) htAdditional.get("footer");

        String date = getDateFormat(cal);
        String time = getTimeFormat(cal);
        bytes = bematech.getCmdStatus();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "status", timeout, bytes));
        bytes = bematech.getCmdOpenNote(nombre, serialNumber, nif, date, time, sequentialCounter);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "openNote", timeout, bytes));
        // Same per-line rules as cmdTicket: first tax only, fallback to slot "0", base-price
        // conversion, percentage discount, and lines worth zero skipped.
        for (sdTicketLinea item: tk.GetLineasTicket()){
            if (item.getEstado().equals("A")){

                String taxCode = "";
                if (item.getImpuestos()!=null && item.getImpuestos().size() > 0){
                    taxCode = item.getImpuestos().get(0).getImpuesto();
                }

                String tax = "0";
                int tipo_impuesto=0;
                try{
                    tax = dictionaryTaxes.get(taxCode);
                    tipo_impuesto = Integer.parseInt(tax);
                }catch (Exception ex){
                    tipo_impuesto = 0;
                    tax = "0";
                }
                Float importe_descuento = new Float(0.0);
                Float importe_recargo = new Float(0.0);
                Float importe_unitario;
                if (tk.GetCabecera().getImpuestoIncluido().equals("N")) importe_unitario = item.ImporteArticuloBase;
                else {
                    // Precio base : Precio Unitario / ( 1 + Porcentaje de Impuesto )
                    HashMap<String, Float> taxes = getTaxes();
                    importe_unitario = item.getImporteArticulo() / ((taxes.get(tax)+100)/100);
                }
                if (item.getPorcentajeDescuento() > 0) importe_descuento = importe_unitario*item.getUnidades()*item.getPorcentajeDescuento()/100;

                String unidadCodigo = item.getUnidadCodigo();
                if (item.getUnidades() * importe_unitario != 0){
                    bytes = bematech.getCmdAddItem(tipo_impuesto, importe_unitario, item.getUnidades(), importe_descuento, importe_recargo, unidadCodigo,item.getCodigoArticulo(), item.getNombreArticulo());
                    commands.add(new Command(FiscalBox.Type.BEMATECH, "item", timeout, bytes));
                }
            }
        }

        Float importe_total_descuentos = 0.0f;
        if (tk.GetDtosTicket() != null && tk.GetDtosTicket().size() > 0){
            importe_total_descuentos = tk.GetCabecera().getImporte_Descuentos();
        }

        Float importe = getDiscountAmount(tk);

        bytes = bematech.getCmdSubtotal("d",importe);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "subtotal", timeout, bytes));

        bytes = bematech.getCmdCloseDocument(footer);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "close", timeout, bytes));

        return commands;
    }

    @Override
    public ArrayList<Command> cmdStatus() {
        Bematech bematech = new Bematech();
        byte[] bytes = bematech.getCmdStatus();
        Command command = new Command(FiscalBox.Type.BEMATECH, "status", timeout*2-1000, bytes);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    @Override
    public ArrayList<Command> cmdZReport(){
        Bematech bematech = new Bematech();
        byte[] bytes = bematech.getCmdStatus();
        ArrayList<Command> commands = new ArrayList<>();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "status", timeout*2-1000, bytes));
        bytes = bematech.getCmdZReport();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "ZReport", timeout*2-1000, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdZReportDate(Calendar calendar){
        Bematech bematech = new Bematech();
        String date = getDateFormat(calendar);
        String time = getTimeFormat(calendar);
        byte[] bytes = bematech.getCmdStatus();
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "status", timeout*2-1000, bytes));
        bytes = bematech.getCmdZReportDate(date, time);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "zReportDate", timeout*2-1000, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdXReport(){
        Bematech bematech = new Bematech();
        byte[] bytes = bematech.getCmdStatus();
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "status", timeout*2-1000, bytes));
        bytes = bematech.getCmdXReport();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "XReport", timeout*2-1000, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdCancel(){
        Bematech bematech = new Bematech();
        byte[] bytes = bematech.getCmdCancel();
        Command command = new Command(FiscalBox.Type.BEMATECH, "cancel", timeout, bytes);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    @Override
    public ArrayList<Command> cmdSetTaxes(ArrayList<Float> taxes) {
        Bematech bematech = new Bematech();
        byte[] bytes = bematech.setTaxesCmd(taxes);
        Command command = new Command(Type.BEMATECH, "setTaxes", timeout, bytes);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(command);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(byte[] document){
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes;
        bytes = bematech.getCmdStatus();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "status", timeout, bytes));
        bytes = bematech.getCmdOpenDocumentNoFiscal(new byte[]{27, 'W',0x01});

            commands.add(new Command(FiscalBox.Type.BEMATECH, "openDocumentNoFiscal", timeout, bytes));
        int nBytesPrinted = 0;
        int nBytesLeft = document.length;
        int bytesBufferSize = 620;
        int cont = 0;
        byte[] docPart;
        // Se envía el documento en bloques de bytesBufferSize bytes
        do{
            docPart = Arrays.copyOfRange(document, nBytesPrinted, nBytesLeft > bytesBufferSize ? (nBytesPrinted + bytesBufferSize) : document.length);
            bytes = bematech.getCmdOpenDocumentNoFiscal(docPart);
            commands.add(new Command(FiscalBox.Type.BEMATECH, "openDocumentNoFiscal", timeout, bytes));
            nBytesPrinted += bytesBufferSize;
            nBytesLeft -= bytesBufferSize;
            cont++;

        }while(nBytesPrinted < document.length);
        bytes = bematech.getCmdCloseDocumentNoFiscal();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "closeDocumentNoFiscalCmd", timeout, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdHeader(ArrayList<String> header) {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes;
        String headerToSend = "";
        // Each header line is followed by a newline, including the last one, and all lines are
        // sent in a single command.
        for(String strLine : header){
            headerToSend += strLine + "\n";
        }
        bytes = bematech.getCmdSetHeader(headerToSend);
        // Uses a fixed 5000 instead of the class timeout.
        commands.add(new Command(Type.BEMATECH, "setHeader", 5000, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetTaxes() {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes;
        bytes = bematech.getTaxesCmd();
        commands.add(new Command(Type.BEMATECH, "getTaxes", timeout, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetPayments() {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes;
        bytes = bematech.getPaymentsCmd();
        commands.add(new Command(Type.BEMATECH, "getPayments", timeout, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdDateTime(Calendar calendar, boolean printZReport){
        Bematech bematech = new Bematech();
        String date = getDateFormat(calendar);
        String time = getTimeFormat(calendar);
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes = bematech.getCmdSetDateTime(date, time, printZReport);
        commands.add(new Command(FiscalBox.Type.BEMATECH, "setDatetime", timeout, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetSerialNumber() {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes = bematech.getSerialNumberCmd();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "getSerialNumber", timeout, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetSequentialCounter() {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes = bematech.getSequentialCounterCmd();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "getSequentialCounter", timeout, bytes));
        return commands;
    }

    @Override
    public ArrayList<Command> cmdGetReprint() {
        Bematech bematech = new Bematech();
        ArrayList<Command> commands = new ArrayList<>();
        byte[] bytes = bematech.getReprintCmd();
        commands.add(new Command(FiscalBox.Type.BEMATECH, "getReprintCmd", timeout, bytes));
        return commands;
    }

    /**
     * Builds ddMMyy. Calendar months start at 0, so 1 is added; the day 5 of the third month gives
     * "0503" followed by the last two digits of the four-digit year.
     */
    private String getDateFormat(Calendar calendar){

        String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
        String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        String year = String.format("%04d", calendar.get(Calendar.YEAR)).substring(2);

        return day+month+year;
    }

    /**
     * Builds HHmmss on the 24-hour clock. For example, 9:07:03 gives "090703".
     */
    private String getTimeFormat(Calendar calendar){
        String hours = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = String.format("%02d", calendar.get(Calendar.MINUTE));
        String seconds = String.format("%02d", calendar.get(Calendar.SECOND));

        return hours+minutes+seconds;
    }

    @Override
    public boolean requirePayments() {
        return true;
    }
    @Override
    public  boolean requireTaxes() {
        return true;
    }

}
