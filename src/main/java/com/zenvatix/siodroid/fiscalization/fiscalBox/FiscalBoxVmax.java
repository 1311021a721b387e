/*
 * Builds the serial command sequences for a Vmax fiscal device and parses the bytes it sends back.
 * Each cmd method creates a Vmax helper and asks it for frame bytes. It wraps each frame in a
 * Command with a name and timeout, and returns the list in the order the caller must send it.
 * Replies arrive through processDataReceived and are handled only while the semaphore is PAUSE.
 * Single-byte ACK, NAK or ENQ replies go to manageRespond; anything else is gathered byte by byte
 * by manageCommand into currentBytes, and manageLRC stores the gathered frame on the current
 * command and moves the semaphore to PROCESSED or CANCEL. Tax rates and the dictionary from ticket
 * tax ids to device tax indexes are shared fields that default to four rates for country code PA.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;

import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Vmax;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FiscalBoxVmax extends FiscalBox {

    private static final String TAG = "FiscalBoxVmax";
    /**
     * Base timeout for every command; openDocument adds 250 to it and the final subtotal doubles
     * it.
     */
    private final int timeout = 500;

    /**
     * country is assigned before getTaxes because getTaxesByDefault reads it, so a null country
     * throws here; for any code other than "PA" taxes stays null, while the dictionary always
     * becomes the identity map "0".."3".
     */
    public FiscalBoxVmax(Context ctx, String country){
        this.mContext = ctx;       
        type = FiscalBox.Type.VMAX;
        protocol = FiscalBox.Protocol.SERIALPORT;
        this.country = country;
        taxes = getTaxes();
        dictionaryTaxes = getDictionaryTaxesByDefault();
        isWaitingForCommand = false;
        isWaitingForLRC = false;
        currentBytes = new ArrayList<>();
    }

    /**
     * Lazily fills the field from the defaults; it can still return null when the country has no
     * default table.
     */
    private HashMap<String,Float> getTaxes() {
        if( taxes == null){
            taxes = getTaxesByDefault();
        }
        return taxes;
    }

    /**
     * Merges entries into the existing map rather than replacing it, so keys absent from the
     * argument keep their earlier rates.
     */
    private void setTaxes(HashMap<String,Float> taxes) {
        if( this.taxes == null){
            this.taxes = new HashMap<String,Float>();
        }

        for (Map.Entry<String, Float> entry : taxes.entrySet()) {
            this.taxes.put(entry.getKey(),entry.getValue());
        }
    }
    @Override
    public HashMap<String, Float> getTaxesByDefault() {
        // Keys are device tax indexes and values are percentages; the field is overwritten as a
        // side effect as well as returned.
        if ( country.equals("PA")) {
            taxes = new HashMap<String,Float>();
            taxes.put("0", 0.0f); //Articulos con exento
            taxes.put("1", 7.0f);
            taxes.put("2", 10.0f);
            taxes.put("3", 15.0f);
            return taxes;
        }
        return null;
    }

    /**
     * Same merge rule as setTaxes: incoming keys overwrite, others survive.
     */
    private void setDictionaryTaxes(HashMap<String,String> dictionaryTaxes){
        if(this.dictionaryTaxes == null){
            this.dictionaryTaxes = new HashMap<String,String>();
        }

        for (Map.Entry<String, String> entry : dictionaryTaxes.entrySet()){
            this.dictionaryTaxes.put(entry.getKey(),entry.getValue());
        }
    }

    private HashMap<String,String> getDictionaryTaxes() {
        if( dictionaryTaxes == null){
            dictionaryTaxes = getDictionaryTaxesByDefault();
        }
        return dictionaryTaxes;
    }

    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault() {
        // Always replaces the field, so calling this discards any mapping loaded through
        // initTaxes.
        dictionaryTaxes = new HashMap<String, String>();
        dictionaryTaxes.put("0", "0"); // El índice del texto es el identificador de Siod que exporta.
        dictionaryTaxes.put("1", "1"); // El valor numérico, es el índice que existe en la caja
        dictionaryTaxes.put("2", "2"); // En el caso de Vmax, empiezan desde 0
        dictionaryTaxes.put("3", "3");
        return dictionaryTaxes;
    }

    @Override
    public boolean initTaxes(HashMap<String, Float> taxes, HashMap<String, String> dictionaryTaxes) {
        // Accepts exactly four rates and an equally sized dictionary, e.g. three rates returns
        // false and leaves both fields untouched; a null argument throws.
        if (taxes.size() == 4 && taxes.size() == dictionaryTaxes.size()){
            setTaxes(taxes);
            setDictionaryTaxes(dictionaryTaxes);
            return true;
        }
        return false;
    }

    @Override
    public boolean requirePayments() {
        return true;
    }

    @Override
    public boolean requirePrint() {
        return false;
    }

    @Override
    public boolean requireTaxes() {
        return true;
    }

    public Map<Integer, String> getPaymentMethods(){
        Vmax vmax = new Vmax();
        return vmax.getPaymentMethods();
    }

    /**
     * Returns null when the id is not a key of the device's payment method map.
     */
    private String convertPaymentMethods(int paymentMethodSiod){
        Vmax vmax = new Vmax();
        Map<Integer, String> paymentMehtodsFiscalAvaliable = vmax.getPaymentMethods();
        return paymentMehtodsFiscalAvaliable.get(paymentMethodSiod);
    }

    // *************************************************************************************************
    // COMMANDS OPERATIONS
    // *************************************************************************************************
    @Override
    public ArrayList<Command> cmdStatus(){

        // Single-frame command; cancel, zReport, xReport, fiscalInfo and getDateTime follow the
        // same one-element pattern.
        Vmax vmax = new Vmax();
        byte[] commandBytes = vmax.getCmdStatus();
        Command statusCommand = new Command(Type.VMAX, "status", timeout, commandBytes);

        ArrayList<Command> cmdList = new ArrayList<Command>();
        cmdList.add(statusCommand);

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdCancel(){

        Vmax vmax = new Vmax();
        byte[] commandBytes = vmax.getCmdCancel();
        Command cancelCommand = new Command(Type.VMAX, "cancel", timeout, commandBytes);

        ArrayList<Command> cmdList = new ArrayList<Command>();
        cmdList.add(cancelCommand);

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdZReport(){

        Vmax vmax = new Vmax();
        byte[] commandBytes = vmax.getCmdZReport();
        Command zReport = new Command(Type.VMAX, "zReport", timeout, commandBytes);

        ArrayList<Command> cmdList = new ArrayList<Command>();
        cmdList.add(zReport);

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdZReportDate(Calendar initDate){

        Vmax vmax = new Vmax();
        // The same formatted day is passed as start and end, so the request covers only the day of
        // initDate; the request, next-report and end-read frames must be sent in this order.
        byte[] commandBytes = vmax.getCmdZReportDate(0, getDateFormat(initDate), getDateFormat(initDate));
        byte[] commandBytes2 = vmax.getCmdNextReport();
        byte[] commandBytes3 = vmax.getCmdEndReadReport();

        ArrayList<Command> cmdList = new ArrayList<Command>();
        cmdList.add(new Command(Type.VMAX, "zReportDate", timeout, commandBytes));

        cmdList.add(new Command(Type.VMAX, "nextReport", timeout, commandBytes2));
        cmdList.add(new Command(Type.VMAX, "endReport", timeout, commandBytes3));

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdReportClose(int reportStatusLeftCount){

        Vmax vmax = new Vmax();
        // One Command instance is shared by every repetition in the list.
        byte[] commandNextReport = vmax.getCmdNextReport();
        Command command1 = new Command(Type.VMAX, "nextReport", timeout, commandNextReport);
        byte[] commandEndReport = vmax.getCmdEndReport();

        ArrayList<Command> cmdList = new ArrayList<Command>();
        // Count 2 yields nextReport, nextReport, closeReport; zero or a negative count yields only
        // closeReport.
        for(int i=0; i<reportStatusLeftCount; i++){
            cmdList.add(command1);
        }
        cmdList.add(new Command(Type.VMAX, "closeReport", timeout, commandEndReport));

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdXReport(){

        Vmax vmax = new Vmax();
        byte[] commandBytes = vmax.getCmdXReport();
        ArrayList<Command> cmdList = new ArrayList<Command>();
        cmdList.add(new Command(Type.VMAX, "xReport", timeout, commandBytes));

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdFiscalInfo(){

        Vmax vmax = new Vmax();
        byte[] commandBytes = vmax.getCmdFiscalInfo();
        ArrayList<Command> cmdList = new ArrayList<>();
        cmdList.add(new Command(Type.VMAX, "fiscalInfo", timeout, commandBytes));

        return  cmdList;
    }

    @Override
    public ArrayList<Command> cmdDateTime(Calendar dateTime){

        // Vmax no permite poner una fecha pasada, por lo que si intentamos ponerla
        // enviaremos null.
        if( !dateTime.getTime().after(new Date()) ){
            // Returns null rather than an empty list, and a time equal to the current instant is
            // also rejected, so callers must check for null.
            return null;
        }

        String date = getDateFormat(dateTime);
        String time = getTimeFormat(dateTime);

        Vmax vmax = new Vmax();
        byte[] commandBytes = vmax.getCmdSetDateTime(date, time);

        ArrayList<Command> cmdList = new ArrayList<>();
        cmdList.add(new Command(Type.VMAX, "setDateTime", timeout, commandBytes));

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdGetDateTime(){

        Vmax vmax = new Vmax();
        byte[] commandBytes = vmax.getCmdGetDateTime();
        ArrayList<Command> cmdList = new ArrayList<>();
        cmdList.add(new Command(Type.VMAX, "getDateTime", timeout, commandBytes));

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdHeader(ArrayList<String> headerList){

        Vmax vmax = new Vmax();
        ArrayList<Command> cmdList = new ArrayList<>();
        // Rows are numbered from 1 in list order, e.g. three lines go to rows 1, 2 and 3, each
        // with 40 passed as the width; an empty list gives no commands.
        int rowNumber = 1;
        for (String headerLine : headerList) {
            byte[] commandBytes = vmax.getCmdSetHeader(rowNumber, headerLine, 40);
            rowNumber++;
            cmdList.add(new Command(Type.VMAX, "setHeader", timeout, commandBytes));
        }

        return cmdList;
    }

    @Override
    public ArrayList<Command> cmdFooter(ArrayList<String> footerList){

        Vmax vmax = new Vmax();
        ArrayList<Command> cmdList = new ArrayList<>();
        // Footer rows use the same 1-based numbering and width as the header.
        int rowNumber = 1;
        for (String footerLine : footerList) {
            byte[] commandBytes = vmax.getCmdSetFooter(rowNumber, footerLine, 40);
            rowNumber++;
            cmdList.add(new Command(Type.VMAX, "setFooter", timeout, commandBytes));
        }

        return cmdList;
    }

    private String getDateFormat(Calendar date){
        // Produces ddMMyyyy with zero padding; Calendar months start at 0, so January becomes
        // "01".
        return String.format("%02d", date.get(Calendar.DAY_OF_MONTH)) +
                String.format("%02d", (date.get(Calendar.MONTH) + 1)) +
                String.format("%04d", date.get(Calendar.YEAR));
    }

    private String getTimeFormat(Calendar time){
        // Produces HHmmss on the 24-hour clock, e.g. 9:05:03 becomes "090503".
        return String.format("%02d", time.get(Calendar.HOUR_OF_DAY)) +
                String.format("%02d", time.get(Calendar.MINUTE)) +
                String.format("%02d", time.get(Calendar.SECOND));
    }

    @Override
    public void processDataReceived(Command commandResponse) {

        // Data is processed only while a command is waiting for its reply; anything arriving in
        // another state is dropped.
        if( semaphore() != SemaphoreStatus.PAUSE ){
            return;
        }

        if( (commandResponse == null) || (commandResponse.getRespond() == null) || (commandResponse.getRespond().length <= 0) ){
            return;
        }

        byte data = commandResponse.getRespond()[0];

        // Las respuestas de un solo byte ACK, NAK o ENQ se tratan aparte del resto de información
        if( (commandResponse.getRespond().length == 1) && (data == Vmax.ACK || data == Vmax.NAK || data == Vmax.ENQ) ){
            manageRespond(commandResponse);
        }
        else {
            manageCommand(commandResponse);
        }
    }

    private void manageRespond(Command commandResponse){

        byte data = commandResponse.getRespond()[0];

        // An ACK that arrives while a frame is open closes that frame; otherwise it simply
        // confirms the command and releases the semaphore.
        if( data == Vmax.ACK ){
            logD("ACK(" + data + ")");
            if( isWaitingForCommand ){
                manageLRC();
            }
            else if( semaphore() == SemaphoreStatus.PAUSE ){
                semaphore(SemaphoreStatus.RESUME);
            }
        }
        else if( data == Vmax.NAK ){
            logD("NAK(" + data + ")");
            // NAK cancels the current command only while a ticket is being generated; outside that
            // it is just logged.
            if( isGeneratingTicket ) {
                currentCommand().setStatus(Command.Status.CANCEL);
                if( semaphore() == SemaphoreStatus.PAUSE ){
                    semaphore(SemaphoreStatus.CANCEL);
                }
            }
        }
        else if( data == Vmax.ENQ ){
            logD("ENQ(" + data + ")");
        }
    }

    private void manageCommand(Command commandResponse){

        // The reply becomes the current command so manageLRC later stores the assembled frame on
        // it; currentBytes and both flags persist across calls, so one frame may span several
        // replies.
        currentCommand(commandResponse);
        for(int i=0; i < commandResponse.getRespond().length; i++){

            // Si el estado esta en PAUSE quiere decir que es un estado valido para procesar la información
            if( semaphore() != SemaphoreStatus.PAUSE ){
                return;
            }

            byte data = commandResponse.getRespond()[i];

            // STX opens a frame only when none is open; a later STX falls through to the last
            // branch and is stored as data.
            if( !isWaitingForCommand && (data == Vmax.STX) ){
                isWaitingForCommand = true;
                currentBytes.add(data);
                logD("STX(" + data + ")|");
            }
            else if( data == Vmax.ETX ){
                // The byte after ETX is stored by the last branch, and the next ACK then closes
                // the frame.
                isWaitingForLRC = true;
                currentBytes.add(data);
                logD("ETX(" + data + ")");
            }
            else if( (data == Vmax.ACK) && (isWaitingForLRC)){
                logD("ACK(" + data + ")\n");
                manageLRC();
            }
            else if( data == Vmax.FS ){
                // FS is stored like any other byte; it has its own branch only for logging.
                logD("FS(" + data + ")|");
                currentBytes.add(data);
            }
            else {
                currentBytes.add(data);
                logD("BYTE(" + data + ")|");
            }
        }
    }

    private void manageLRC(){

        // The stored response is the whole buffer, including STX, ETX and the byte after it, e.g.
        // STX, two data bytes, ETX, one byte gives a five-byte array.
        if( currentBytes.size() > 0 ){
            logD("manageLRC");
            byte[] data = getValidCommand(currentBytes);
            currentCommand().setRespond(data);

            isWaitingForCommand = false;
            isWaitingForLRC = false;
            currentBytes.clear();

            // Si responde con ACK se establece la respuesta como PROCESSED
            if( semaphore() == SemaphoreStatus.PAUSE ){
                semaphore(SemaphoreStatus.PROCESSED);
            }
        }
        else{
            // An empty buffer means an ACK closed a frame that never started, so the command is
            // cancelled.
            logD("WRONG LRC\n");
            currentCommand().setStatus(Command.Status.CANCEL);
            currentBytes.clear();
            if( semaphore() == SemaphoreStatus.PAUSE ){
                semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * Unboxes the collected Byte list into a byte array of the same length and order.
     */
    private byte[] getValidCommand(ArrayList<Byte> bytes){

        int length = bytes.size();
        byte[] data = new byte[length];
        for(int i=0; i<length; i++){
            data[i] = bytes.get(i);
        }

        return data;
    }

    @Override
    public Hashtable getAddicionalDataStructure(){
        // Default customer data; Dv, Sucursal and Logo hold numeric strings because cmdTicket
        // parses them with Integer.parseInt.
        Hashtable additionalData = new Hashtable();

        additionalData.put("Nombre", "");
        additionalData.put("Direccion", "");
        additionalData.put("Poblacion", "");
        additionalData.put("CPostal", "");
        additionalData.put("Provincia", "");
        additionalData.put("NIF", "");
        additionalData.put("Dv", "0");
        additionalData.put("Sucursal", "1");
        additionalData.put("NumeroTicket", "0");
        additionalData.put("NumeroSerie", "0");
        additionalData.put("Logo", "0");

        return additionalData;
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable infocliente){

        // The current date, not a ticket date, is sent as the document date.
        Calendar date = Calendar.getInstance();
        Hashtable additionalData;

        // A supplied table must contain the NIF, Dv, Sucursal, NumeroSerie and Logo keys with
        // numeric Dv, Sucursal and Logo values, or parsing below throws.
        if( infocliente == null ){
            additionalData = getAddicionalDataStructure();
        }
        else{
            additionalData = infocliente;
        }

        // OPEN DOCUMENT ************************************************************
        Vmax vmax = new Vmax();

        ArrayList<Command> cmdList = new ArrayList<>();
        int documentTypeId = 0;
        String customerName = (String)additionalData.get("NIF");
        String customerFiscalNumber = (String)additionalData.get("Dv");
        String branchId = (String)additionalData.get("Sucursal");
        String ticketFiscalNumber = ticket.GetCabecera().getNumfiscal().toString();
        String ticketNumber = (String)additionalData.get("NumeroSerie");
        String customerBranchId = (String)additionalData.get("Logo");

        // Branch, till, fiscal number, ticket number and customer branch must all be integer
        // strings; any other text throws NumberFormatException and no list is returned.
        int iSucursalId = Integer.parseInt(branchId);
        int iCajaId = Integer.parseInt(ticket.GetCabecera().getCaja());
        String sNombre = ticket.GetCabecera().getCliente_Nombre();
        int iFiscalNumber = Integer.parseInt(customerFiscalNumber);
        int iTicketNumber = Integer.parseInt(ticketFiscalNumber);
        int iCustomerBranchId = Integer.parseInt(customerBranchId);

        byte[] commandBytes = vmax.getCmdOpenDocument(documentTypeId, iSucursalId, iCajaId, sNombre, customerName, iFiscalNumber, iTicketNumber, getDateFormat(date), ticketNumber, iCustomerBranchId);
        Command openDocument = new Command(Type.VMAX, "openDocument", timeout+250, commandBytes);
        cmdList.add(openDocument);

        // LINEAS DE DOCUMENTO (ARTICULOS) *******************************************
        for (sdTicketLinea linea : ticket.GetLineasTicket()){

            // Only lines whose status is "A" become items.
            if( !linea.getEstado().equals("A") ){
                continue;
            }

            // Only the first tax on a line is used; a line with no tax looks up the key "".
            String lineaImpuesto = "";
            if( linea.getImpuestos() != null && linea.getImpuestos().size() > 0){
                lineaImpuesto = linea.getImpuestos().get(0).getImpuesto();
            }

            String sTaxIndex = "0";
            int tasa = 0;
            try {
                // A tax id missing from the dictionary gives null, parseInt throws, and the catch
                // falls back to index "0" with tasa left at 0; e.g. tax id "2" maps to "2" and
                // tasa 2.
                sTaxIndex = dictionaryTaxes.get(lineaImpuesto); // Ojo, esto contiene un texto
                tasa = Integer.parseInt(sTaxIndex);
            }
            catch(Exception ex){
                sTaxIndex = "0";
            }

            Float precio;
            // With tax excluded ("N") the base price is sent; otherwise tax is stripped from the
            // gross price using the device index's rate, e.g. 10.70 at index "1" (7%) gives 10.70
            // / 1.07 = 10.00.
            if( ticket.GetCabecera().getImpuestoIncluido().equals("N") ){
                precio = linea.ImporteArticuloBase;
            }
            else {
                HashMap<String,Float> taxes = getTaxes();
                Float percent = linea.getImporteArticulo() / ((taxes.get(sTaxIndex) + 100.0f) / 100.0f);
                precio = percent;
            }

            // Item type 0 sends a sale line at the net unit price and device tax index.
            byte[] commandBytes2 = vmax.getCmdAddItem(0, linea.getNombreArticulo(), linea.getCodigoArticulo(), linea.getUnidades(), precio, tasa, null, 0, 0);
            Command item = new Command(Type.VMAX, "item", 500, commandBytes2);
            cmdList.add(item);

            // The discount is nominal total minus actual total, sent as a type 2 line of quantity
            // 1 at the same tax index, e.g. 2 units at 5.00 with a line total of 9.00 sends 1.00.
            if( linea.getPorcentajeDescuento().floatValue() != 0 ){
                float porcentaje = linea.getUnidades() * linea.getImporteArticulo();
                Float importeDescuento = porcentaje - linea.getImporteTotal();
                byte[] commandBytes3 = vmax.getCmdAddItem(2, "Descuento sobre item", linea.getCodigoArticulo(), 1.0f, importeDescuento, tasa, null, 0, 0);
                Command item2 = new Command(Type.VMAX, "itemDiscount", 500, commandBytes3);
                cmdList.add(item2);
            }
        }

        ArrayList<sdTicketDto> dtos = ticket.GetDtosTicket();
        // Global discounts need a partial subtotal first, then one percentage discount per entry;
        // with no entries neither is sent.
        if(dtos.size() > 0){
            byte[] commandBytes4 = vmax.getCmdSubtotal(0);
            Command subtotalPartial = new Command(Type.VMAX, "subtotalPartial", 500, commandBytes4);
            cmdList.add(subtotalPartial);

            // Descuentos globales
            for (sdTicketDto dto : dtos){
                byte[] commandBytes5 = vmax.getCmdAddDiscount(0, dto.getDescuento_Nombre(), dto.getDescuento_Percent());
                Command discount = new Command(Type.VMAX, "discount", 500, commandBytes5);
                cmdList.add(discount);
            }
        }

        // The total subtotal is always sent after every item and discount and before any payment,
        // with twice the base timeout.
        byte[] commandBody6 = vmax.getCmdSubtotal(1);
        Command subtotal = new Command(Type.VMAX, "subtotalTotal", timeout*2, commandBody6);
        cmdList.add(subtotal);

        // TICKET PAGOS **********************************************************************
        for (sdTicketPago pago : ticket.GetPagosTicket()){
            // Only active payments are sent; the payment method id must be numeric and is
            // translated through getPaymentConvert before building the frame.
            if( pago.getEstado().equals("A") ){
                Integer fiscalPaymentMethodId = Integer.parseInt(pago.getMedioPago());

                byte[] commandBytes7 = vmax.getCmdPayment(1, getPaymentConvert().get(fiscalPaymentMethodId), pago.getMedioPago_Nombre(), pago.getImporte());
                Command payment = new Command(Type.VMAX, "payment", 500, commandBytes7);
                cmdList.add(payment);
            }
        }

        // Closing is last, so the final order is open, items each followed by its discount,
        // optional global discounts, total subtotal, payments, close.
        byte[] commandBytes8 = vmax.getCmdCloseDocument();
        Command closeDocument = new Command(Type.VMAX, "closeDocument", 500, commandBytes8);
        cmdList.add(closeDocument);

        return  cmdList;
    }

    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> ticket){

        // An empty line list still yields the open and close commands with nothing printed between
        // them.
        Vmax vmax = new Vmax();
        ArrayList<Command> cmdList = new ArrayList<>();

        // OPEN DOCUMENT NO FISCAL ************************************************************
        byte[] commandBody1 = vmax.getCmdOpenDocumentNoFiscal();
        Command openDocumentNoFiscalCmd = new Command(Type.VMAX, "openDocumentNoFiscal", 500, commandBody1);
        cmdList.add(openDocumentNoFiscalCmd);

        // LINE TO PRINT ********************************************************************
        for(String line : ticket ){
            // Each string becomes its own print command, in list order.
            byte[] commandBody2 = vmax.getCmdPrintLineNoFiscal(line);
            Command printLineNoFiscalCmd = new Command(Type.VMAX, "printLineNoFiscal", 500, commandBody2);
            cmdList.add(printLineNoFiscalCmd);
        }

        // CLOSE DOCUMENT NO FISCAL ************************************************************
        byte[] commandBody3 = vmax.getCmdCloseDocumentNoFiscal();
        Command closeDocumentNoFiscalCmd = new Command(Type.VMAX, "closeDocumentNoFiscalCmd", 500, commandBody3);
        cmdList.add(closeDocumentNoFiscalCmd);

        return cmdList;
    }
}
