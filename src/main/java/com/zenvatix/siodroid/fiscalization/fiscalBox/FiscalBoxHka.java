package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;
import android.util.Pair;

import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Hka;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FiscalBoxHka extends FiscalBox {


    private static final String TAG = "FiscalBoxHka";
    private final int timeout = 500;


    /**
     * Main constructor for hka fiscal box
     * @param mContext      Context
     * @param country       Country who uses this fiscal box
     */
    public FiscalBoxHka (Context mContext, String country) {
        this.mContext = mContext;
        // This box always uses the HKA type over the serial port. Taxes and the dictionary are
        // loaded from the country defaults before any command is built.
        this.type = Type.HKA;
        this.protocol = Protocol.SERIALPORT;
        this.country = country;
        this.taxes = getTaxes();
        dictionaryTaxes =getDictionaryTaxesByDefault();
        isWaitingForCommand = false;
        isWaitingForLRC = false;
        // This holds the bytes of the frame currently being received, from STX up to and including
        // ETX.
        currentBytes = new ArrayList<>();
    }

    /**
     * Get saved list of taxes of this fiscal box
     * If empty, initialize it and get default list of taxes of this country for this fiscal box
     * @return HashMap<String, Float>
     */
    private HashMap<String, Float> getTaxes(){
        if (taxes == null){
            taxes = getTaxesByDefault();
        }
        return taxes;
    }

    /**
     * Add a new list of taxes to the main structure
     * @param taxes
     */
    private void setTaxes(HashMap<String, Float> taxes){
        if (this.taxes == null){
            this.taxes = new HashMap<>();
        }
        // Merges into the current map: keys already present are overwritten and other keys are
        // kept.
        Iterator it = taxes.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry) it.next();
            this.taxes.put((String)pair.getKey(),(Float)pair.getValue());
        }
    }

    /**
     * Get default list of taxes of this country for this fiscal box
     * @return HashMap<String, Float>
     */
    @Override
    public HashMap<String, Float> getTaxesByDefault(){
        // This also replaces the taxes field as a side effect. Countries other than PA and DO get
        // null.
        if (country.equals("PA")){ // {"0":0, "1":7, "2":10, "3":15}
            taxes = new HashMap<>();
            taxes.put("0", 0f);
            taxes.put("1", 7f);
            taxes.put("2", 10f);
            taxes.put("3", 15f);
            return taxes;
        }
        else if (country.equals("DO")){ //{"0":0, "1":18, "2":11, "3":13, "4":16, "5":8}
            taxes = new HashMap<>();
            taxes.put("0", 0f);
            taxes.put("1", 18f);
            taxes.put("2", 11f);
            taxes.put("3", 13f);
            taxes.put("4", 16f);
            taxes.put("5", 8f);
            return taxes;
        }
        return null;
    }

    /**
     * Set a map which key is the name of the tax and the value is the corresponding code value of the tax for this fiscal box
     * This dictionary is necessary to convert tax value of the ERP to the corresponding tax value
     * @param dictionaryTaxes
     */
    private void setDictionaryTaxes(HashMap<String, String> dictionaryTaxes){
        if (this.dictionaryTaxes == null){
            this.dictionaryTaxes = new HashMap<>();
        }
        Iterator it = dictionaryTaxes.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry) it.next();
            this.dictionaryTaxes.put((String)pair.getKey(),(String)pair.getValue());
        }
    }

    /**
     * Get the map which key is the name of the tax and the value is the corresponding code value of the tax for this fiscal box
     * If it is empty get the default dictionary tax for this fiscal box, and the current country
     * @return
     */
    private HashMap<String, String> getDictionaryTaxes (){
        if (dictionaryTaxes == null){
            dictionaryTaxes = getDictionaryTaxesByDefault();
        }
        return dictionaryTaxes;
    }

    /**
     * Get the default dictionary tax for this fiscal box, and the current country
     * @return
     */
    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault(){
        // This replaces the field for PA and DO. For any other country the current field is
        // returned unchanged, which may be null.
        if (country.equals("PA"))
        {
            dictionaryTaxes = new HashMap<>();
            dictionaryTaxes.put("0", "0");
            dictionaryTaxes.put("1", "1");
            dictionaryTaxes.put("2", "2");
            dictionaryTaxes.put("3", "3");
        }
        else if (country.equals("DO"))
        {
            dictionaryTaxes = new HashMap<>();
            dictionaryTaxes.put("0", "0");
            dictionaryTaxes.put("1", "1");
            dictionaryTaxes.put("2", "2");
            dictionaryTaxes.put("3", "3");
            dictionaryTaxes.put("4", "4");
            dictionaryTaxes.put("5", "5");
        }
        return dictionaryTaxes;
    }

    /**
     * Method to  initialize taxes and the dictionary map
     * @param taxes
     * @param dictionary
     * @return
     */
    @Override
    public boolean initTaxes (HashMap<String, Float> taxes, HashMap<String, String> dictionary){
        // Maps are applied only when there are exactly four taxes and the dictionary has the same
        // size. They are merged into the current maps, and the result tells whether they were.
        if (taxes.size() == 4 && taxes.size() == dictionary.size()){
            setTaxes(taxes);
            setDictionaryTaxes(dictionary);
            return true;
        }
        return false;
    }

    /**
     * When the z list is generated, this method create an array of command to print a z ticket
     * @return      Array of Commands
     */

    @Override
    public ArrayList<Command> cmdZReport(){
        Hka fiscalCommands = new Hka();
        byte[] command = fiscalCommands.getCmdZReport(false);

        // Every command built here is a single HKA command with the shared timeout.
        Command cmd = new Command(Type.HKA, "zReport", timeout, command); //timeout = 500

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmd);

        return commands;
    }

    /**
     * When the x list is generated, this method create an array of command to print the x ticket
     * @return      Array of Commands
     */

    @Override
    public ArrayList<Command> cmdXReport(){
        Hka fiscalCommands = new Hka();
        byte[] command = fiscalCommands.getCmdXReport(false);

        Command cmd = new Command(Type.HKA, "xReport", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmd);

        return commands;
    }

    /**
     * When the user decides to obtain the schedule of all z tickets generated, this method creates an array of command to print it
     * @return      Array of Commands
     */
    @Override
    public ArrayList<Command> cmdPrintSchedule(){
        Hka fiscalCommands = new Hka();
        byte[] command = fiscalCommands.getCmdPrintSchedule();

        Command cmd = new Command(Type.HKA, "printSchedule", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmd);

        return commands;
    }

    /**
     * This method creates an array of command to cancel an unclosed ticket
     * @return      Array of Commands
     */
    @Override
    public ArrayList<Command> cmdCancel(){
        Hka fiscalCommands = new Hka();
        byte[] command = fiscalCommands.getCmdCancel();

        Command cmd = new Command(Type.HKA, "cancel", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmd);

        return commands;
    }

    /**
     * This method creates an array of command to query the status of the fiscal box
     * @return      Array of Commands
     */
    @Override
    public ArrayList<Command> cmdStatus(){
        Hka fiscalCommands = new Hka();
        byte[] command = fiscalCommands.getCmdStatus();

        Command cmd = new Command(Type.HKA, "status", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmd);

        return commands;
    }

    /**
     * This method creates an array of command to set the header of the ticket for the fiscal box
     * @return      Array of Commands
     */
    @Override
    public ArrayList<Command> cmdHeader (ArrayList<String> lines){
        // The header uses slots 1 to 8. More than 8 lines gives null, and an empty list gives an
        // empty command list.
        int maxLinesHeader = 8;
        if (lines.size() > maxLinesHeader){
            return null;
        }

        Hka fiscalCommands = new Hka();
        ArrayList<Command> headerCommands = new ArrayList<>();
        int index = 1;
        for(String line : lines){
            byte[] command = fiscalCommands.getCmdSetHeaderFooter(index, line);
            headerCommands.add(new Command(Type.HKA, "line", timeout, command));
            index++;
        }
        return headerCommands;
    }

    /**
     * This method creates an array of command to set the footer of the ticket for the fiscal box
     * @return      Array of Commands
     */
    @Override
    public ArrayList<Command> cmdFooter (ArrayList<String> lines){

        int maxLinesHeader = 8;
        int maxLinesCabAndFoot = 98;
        if (lines.size() > maxLinesCabAndFoot - (maxLinesHeader + 83) + 1)
            return null;

        Hka fiscalCommands = new Hka();
        ArrayList<Command> footerCommands = new ArrayList<>();
        // The footer's first line goes to slot 91 (8 + 83), and each following line takes the next
        // slot.
        int index = maxLinesHeader + 83; //91
        for(String line : lines){
            byte[] command = fiscalCommands.getCmdSetHeaderFooter(index, line);
            footerCommands.add(new Command(Type.HKA, "line", timeout, command));
            index++;
        }
        return footerCommands;
    }

    /**
     * This method creates an array of command to set the date and the time for the fiscal box
     * @param dateTime It is the date and time passed to the fiscal box
     * @return      Array of Commands
     */
    @Override
    public ArrayList<Command> cmdDateTime(Calendar dateTime){

        // A date later than now is rejected with null.
        if (dateTime.after(Calendar.getInstance()))
            return null;
        ArrayList<Command> commands = new ArrayList<>();

        Hka fiscalCommands = new Hka();

        int day = dateTime.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added. For example, March gives 2 + 1 = 3.
        int month = dateTime.get(Calendar.MONTH)+1;
        // The box takes a two-digit year, for example 2024 - 2000 = 24.
        int year = dateTime.get(Calendar.YEAR)-2000;
        int hour = dateTime.get(Calendar.HOUR_OF_DAY);
        int min = dateTime.get(Calendar.MINUTE);
        int sec = dateTime.get(Calendar.SECOND);

        byte[] setDate = fiscalCommands.getCmdSetDate(day, month, year);
        byte[] setTime = fiscalCommands.getCmdSetTime(hour, min, sec);

        // Date and time go as two separate commands, date first.
        commands.add(new Command(Type.HKA, "setDate", timeout, setDate));
        commands.add(new Command(Type.HKA, "setTime", timeout, setTime));
        return commands;
    }

    /**
     * Manage the data received from the fiscal box depending of the status of the current command executing
     * @param command       Current command executing
     */
    @Override
    public void processDataReceived(Command command){


        // Data is handled only while the semaphore is PAUSE and the response is non-empty. A lone
        // ACK or NAK byte goes to manageRespond, and anything else is treated as frame bytes for
        // manageCommand.
        if(semaphore == SemaphoreStatus.PAUSE && command != null && command.getRespond() != null && command.getRespond().length > 0){
            // Comprobar si es una respuesta ACK/NAK o un comando
            byte firstByte = command.getRespond()[0];

            // Si no tiene longitud 1 o el primer byte no es ACK ni NAK, se considera comando
            if(!(command.getRespond().length == 1 && (firstByte == Hka.ACK || firstByte == Hka.NAK)))
                manageCommand(command);
            else
                manageRespond(command);
        }
    }

    /**
     * Manage respond in ACK or NAK when isWaitingForCommand or isGeneratingTicket is true
     * @param command       Command currently executing
     */
    private void manageRespond(Command command) {
        byte r = command.getRespond()[0];

        if(r == Hka.ACK){
            logD("ACK("+r+")");
            // An ACK arriving while a frame is open is passed to manageLRC as the LRC byte for the
            // buffered bytes.
            if(isWaitingForCommand) {
                manageLRC(r);
            }else{
                currentCommand().setStatus(Command.Status.OK);
                command.getResult().add(new Pair("status", "ok"));

                if(semaphore() == SemaphoreStatus.PAUSE)
                    semaphore(SemaphoreStatus.RESUME);
            }
        }
        else if(r == Hka.NAK){
            logD("NAK("+r+")");
            // A NAK cancels the command only while a ticket is being generated; otherwise it is
            // only logged.
            if(isGeneratingTicket) {
                currentCommand().setStatus(Command.Status.CANCEL);

                if (semaphore() == SemaphoreStatus.PAUSE)
                    semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * Get the command received and put in bytes in a ArrayList
     * If a stx is received the isWaitingForCommand boolean becomes true
     * If a etx is received the isWaitingforLRC boolean becomes true
     * Finally this method calls manageLRC method
     * @param command       Command received and executed
     */
    private void manageCommand(Command command){
        currentCommand(command);
        //get the response byte by byte
        for(int i = 0; i < command.getRespond().length && semaphore() == SemaphoreStatus.PAUSE; i++){
            byte b = command.getRespond()[i];


            // The byte after ETX is always the LRC, whatever its value. STX opens a frame only
            // when none is open, so a second STX inside a frame is buffered as data. Bytes
            // arriving before any STX also fall to the last branch and are buffered.
            if (isWaitingForLRC){
                logD("LRC("+b+")|");
                manageLRC(b);
            }
            else if(!isWaitingForCommand && b == Hka.STX) {
                isWaitingForCommand = true;
                currentBytes.add(b);
                logD("STX("+b+")|");
            }
            else if(b == Hka.ETX) {
                isWaitingForLRC = true;
                currentBytes.add(b);
                logD("ETX("+b+")|");
            }else{
                currentBytes.add(b);
                logD("BYTE("+b+")|");
            }
        }
    }

    /**
     * This method validates the bytes stored in a ArrayList to know if it contains a valid command
     * Also, if the LRC received is valid, the command becomes valid too
     * Otherwise the command is invalid
     * @param lrc   Longitudinal Redundancy Character
     */
    private void manageLRC(byte lrc) {
        // With nothing buffered there is nothing to check, so the command is cancelled.
        if (currentBytes.size() > 0) {
            Hka fiscalCommands = new Hka();
            boolean isValid = fiscalCommands.isValidLRC(currentBytes, lrc);
            if (isValid) {
                logD("CORRECT LRC(" + lrc + ")\n");
                // On a valid LRC, the command's response is replaced by the buffered frame, STX
                // and ETX included and the LRC byte excluded. The flags are then reset so the next
                // STX opens a new frame.
                byte[] cmd = getValidCommand(currentBytes);
                currentCommand().setRespond(cmd);
                currentBytes.clear();

                isWaitingForCommand = false;
                isWaitingForLRC = false;

                if (semaphore() == SemaphoreStatus.PAUSE)
                {
                    semaphore(SemaphoreStatus.PROCESSED);
                }
            }
            else
            {
                logD("WRONG LRC(" + lrc + ")\n");
                currentCommand().setStatus(Command.Status.CANCEL);
                currentBytes.clear();

                isWaitingForCommand = false;
                isWaitingForLRC = false;

                if(semaphore() == SemaphoreStatus.PAUSE)
                {
                    semaphore(SemaphoreStatus.CANCEL);
                }
            }
        }
        else
        {
            logD("WRONG LRC(" + lrc + ")\n");
            currentCommand().setStatus(Command.Status.CANCEL);
            currentBytes.clear();

            if(semaphore() == SemaphoreStatus.PAUSE)
            {
                semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * This method converts the command bytes to a byte array and returns it
     * @param command   ArrayList<Byte> with a fiscal box command
     */
    private byte[] getValidCommand(ArrayList<Byte> command) {
        // Each Byte is unboxed into the array in order, so the array has the same length as the
        // list.
        byte[] bytes = new byte[command.size()];

        for(int i = 0; i < bytes.length; i++){
            bytes[i] = command.get(i);
        }

        return bytes;
    }

    /**
     * Return the additional data structure in Hashtable format.
     * @return hashtable obtained
     */
    public Hashtable getAdditionalDataDataStructure(){
        // The keys are returned with empty values for the caller to fill.
        Hashtable structure = new Hashtable();
        structure.put("Nombre","");
        structure.put("Direccion", "");
        structure.put("Poblacion", "");
        structure.put("CPostal", "");
        structure.put("Provincia", "");
        return structure;

    }

    /**
     * Create a command structure from ticket and his lines, payments and discounts.
     * First it opens a ticket,
     * then it inserts the active lines and their discounts,
     * after that it inserts the ticket discounts.
     * Subsequently it adds the active payments
     * and finally closes the document
     *
     * @param ticket sdTicket to print
     * @param aDatos additional data
     * @return command structure made
     */
    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable aDatos){

        ArrayList<Command> ticketCommands = new ArrayList<>();
        Hka fiscalCommands = new Hka();
        byte[] path;

        int type = 0; //document type
        path = fiscalCommands.getCmdOpenDocument(type); //open ticket
        ticketCommands.add(new Command(Type.HKA, "openDocument", timeout, path));

        for (sdTicketLinea line : ticket.GetLineasTicket()) { //for the number of lines

            String codTaxArt = "";
            //getting the taxes (only works with 1 tax)
            if (line.getImpuestos() != null && line.getImpuestos().size() > 0)
                codTaxArt = line.getImpuestos().get(0).getImpuesto();

            int taxDictionary = 0;
            String nameTax = "0"; //if the tax of the line is not found, we assign the tax 0

            if (line.getEstado().equals("A")) { //if the line is not cancelled
                try {
                    // A code missing from the dictionary gives null, and parseInt then throws. The
                    // catch falls back to tax "0" with taxDictionary left at 0.
                    nameTax = dictionaryTaxes.get(codTaxArt); //obtaining the name of the tax
                    taxDictionary = Integer.parseInt(nameTax); //obtaining the tax corresponding to the code of the ERP
                } catch (Exception ex) {
                    nameTax = "0";
                }

                Float price = line.ImporteArticuloBase;

                if(ticket.GetCabecera().getImpuestoIncluido().equals("N"))
                    price= line.ImporteArticuloBase;//If the prices of the ticket aren't included, we use ImporteArticuloBase price
                else {//If the ticket's prices are included, we use the full price of the line without the tax percentage
                    // Tax-included prices are reduced to their base. For example, 10.70 at 7%
                    // gives 10.70 / 1.07 = 10.00.
                    HashMap<String, Float> taxes= getTaxes();
                    Float taxPercentage= taxes.get(nameTax);
                    price= line.getImporteArticulo()/((taxPercentage+100)/100);
                }

                path = fiscalCommands.getCmdAddItem(taxDictionary, price, line.getUnidades(), line.getNombreArticulo(), line.getCodigoArticulo()); //add a ticket line
                // Items get a longer timeout than other commands (timeout + 250 = 750).
                ticketCommands.add(new Command(Type.HKA, "item", timeout + 250, path));

                // A line discount is sent right after its item, with flag '-'.
                if (line.getPorcentajeDescuento() != 0) { //if there are a discount it is deducted from the ticket
                    char flag = '-';
                    path = fiscalCommands.getCmdDiscount(flag, line.getPorcentajeDescuento());
                    ticketCommands.add(new Command(Type.HKA, "itemDiscount", timeout, path)); //discount line
                }
            }
        }

        List<sdTicketDto> lDtos = ticket.GetDtosTicket(); //visual discounts
        int n = lDtos.size();
        // Ticket-level discounts are applied to a subtotal, so the subtotal command (flag 3) must
        // come before the '*' discount commands.
        if (n > 0) { //if the number is greater than 0 we take the subtotal of the ticket
            int flag = 3; //flag passed to the method getCmdSubtotal
            path = fiscalCommands.getCmdSubtotal(flag);
            ticketCommands.add(new Command(Type.HKA, "subtotal", timeout, path)); //subtotal command

            for (sdTicketDto dto: lDtos) { //and we deducted the percentage of the subtotal
                char flag2 = '*';
                Float percent = dto.getDescuento_Percent(); //percentage
                path = fiscalCommands.getCmdDiscount(flag2, percent);
                ticketCommands.add(new Command(Type.HKA, "discount", timeout, path));
            }

        }
        List<sdTicketPago> lPayments= ticket.GetPagosTicket(); //payments
        n = 0;
        for (sdTicketPago payment : lPayments) {
            if (payment.getEstado().equals("A"))
                n++;
        }
        // n tells the box whether payment is single (1) or mixed (2). It counts only active
        // payments.
        if (n > 1 ) { //if it is mixed payment
            n = 2;
        }

        for (sdTicketPago payment : lPayments) {
            if (payment.getEstado().equals("A")) { //if the payment is not cancelled
                Integer type_idkey = Integer.parseInt(payment.getMedioPago()); //type of payment
                // paymentConvert maps the ERP payment method id to the box's payment code.
                int type_hka = paymentConvert.get(type_idkey);
                String desc= payment.getMedioPago_Nombre(); //Name of the payment

                Float value= payment.getImporte();
                path = fiscalCommands.getCmdTotal(n, type_hka, desc, value); //write the command in to a bytes array
                // Payments use a fixed timeout of 1500 instead of the shared timeout.
                ticketCommands.add(new Command(Type.HKA, "payment", 1500, path)); //the command becomes a fiscal command
            }
        }


        // The document is closed only after all items, discounts and payments, in that order.
        path = fiscalCommands.getCmdCloseDocument(); //Close the ticket
        ticketCommands.add(new Command(Type.HKA, "closeDocument", timeout, path));

        return ticketCommands;
    }

    @Override
    public boolean requirePayments () {
        return true;
    }
    @Override
    public boolean requirePrint () {
        return false;
    }
    @Override
    public boolean requireTaxes () {
        return true;
    }

    /**
     * Create a command to print a non-fiscal document passing an ArrayList of texts through parameter “lines”
     * @param lines ArrayList of texts
     * @return ArrayList of Commands
     */
    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> lines){
        Hka fiscalCommands = new Hka();
        ArrayList<Command> fiscalCommands2 = new ArrayList<>();
        byte[] path;
        boolean flag; //the flag is true only for the last line
        char reserved = '0';
        // len is the index of the last line. An empty list gives null.
        int len = lines.size()-1;
        if (len < 0)
            return null;
        for (int i = 0; i < len; i++) {
            flag = false;
            path = fiscalCommands.getCmdDocumentNoFiscal(flag, reserved, lines.get(i));
            fiscalCommands2.add(new Command(Type.HKA, "documentNoFiscal", timeout, path));
        }

        // Only the last line is sent with flag true.
        flag = true;
        path = fiscalCommands.getCmdDocumentNoFiscal(flag, reserved, lines.get(len));
        fiscalCommands2.add(new Command(Type.HKA, "documentNoFiscal", timeout, path));

        return fiscalCommands2;
    }

    /**
     * Possibility to print a z report with a selected date
     * @param date date to print
     * @return command structure made
     */

    @Override
    public ArrayList<Command> cmdZReportDate(Calendar date) {
        Hka fiscalCommands = new Hka();
        byte[] path;
        boolean includeTax = true;
        int flagZ = 2;
        char flagSerial = 'A';
        String initialDate;
        String endingDate;



        //creating string to set a begin and an end date
        initialDate= getDateFormat(date);
        // The same date is used as both bounds, so the history covers that single day.
        endingDate= getDateFormat(date);



        path = fiscalCommands.getCmdZReportHistory(includeTax, flagZ, flagSerial, initialDate, endingDate);
        ArrayList<Command> commands = new ArrayList<>();
        commands.add( new Command(Type.HKA, "zReportDate", timeout, path));

        return commands;
    }

    /**
     * This builds ddMMyy with zero padding. For example, 5 March 2024 gives "050324".
     */
    private String getDateFormat (Calendar dateTime){
        return String.format("%02d", dateTime.get(Calendar.DAY_OF_MONTH))
                + String.format("%02d", dateTime.get(Calendar.MONTH) + 1)
                + String.format("%02d", dateTime.get(Calendar.YEAR) - 2000);
    }
}
