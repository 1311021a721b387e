/*
 * Drives a fiscal box over TCP with a framed byte protocol. Each command builder returns one
 * Command that wraps a frame from the Belgium helper, using a sequence number from the base class
 * and a fixed counter. Replies enter through processDataReceived. A lone ACK or NAK is only
 * logged. Other bytes feed a small state machine (currentBytes, isWaitingForCommand,
 * isWaitingForLRC) that collects an STX…ETX frame and checks the trailing LRC before setting the
 * semaphore to PROCESSED or CANCEL. cmdTicket turns a ticket into fixed-width records, hashes them
 * with SHA-1 and builds a hash command with per-rate totals whose tax letters come from the taxes
 * and dictionaryTaxes maps.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.structs.TicketData;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FiscalBoxBelgium extends FiscalBox {
    private static final String TAG = "FiscalBoxBelgium";

    /**
     * Passed as the timeout of every command built here except the ticket hash command, which uses
     * 500.
     */
    private final int timeout = 1000;

    /**
     * Starts with an empty receive buffer and both frame flags cleared, so the first reply byte is
     * read as lying outside any frame; it also writes the fiscal serial number into the static
     * psCommon field.
     */
    public FiscalBoxBelgium(Context context, String model) {
        this.mContext = context;
        this.model = model;
        this.type = Type.BELGIUM;
        this.protocol = Protocol.TCP;
        this.currentBytes = new ArrayList<>();
        this.isWaitingForCommand = false;
        this.isWaitingForLRC = false;
        this.numTicket = 1;
        psCommon.mBelgiumFiscalSerialNumber = "ASPS003";
    }

    /**
     * Loads the four default rates the first time they are read, so toTaxCode has a map to search
     * even when initTaxes was never called.
     */
    private HashMap<String, Float> getTaxes() {
        if (taxes == null)
            taxes = getTaxesByDefault();

        return taxes;
    }

    /**
     * Merges the given rates into the current map rather than replacing it: keys already present
     * are overwritten and any others stay. If no map exists yet, the result holds only the given
     * entries, without the defaults.
     */
    private void setTaxes(HashMap<String, Float> taxesFedefined) {
        if (taxes == null)
            taxes = new HashMap<>();

        for (Map.Entry<String, Float> tax : taxesFedefined.entrySet()) {
            taxes.put(tax.getKey(), tax.getValue());
        }
    }

    /**
     * Replaces the field as well as returning it, so calling it discards rates set through
     * initTaxes. Keys '1' to '4' become letters A to D in toTaxCode, matching the letters
     * getGrandDiscount picks by rate.
     */
    @Override
    public HashMap<String, Float> getTaxesByDefault() {
        taxes = new HashMap<>();
        taxes.put("1", 21.0f);//TAX_1
        taxes.put("2", 12.0f);//TAX_2
        taxes.put("3", 06.0f);//TAX_3
        taxes.put("4", 00.0f);//TAX_4

        return taxes;
    }

    /**
     * Same merge rule as setTaxes; this map sends raw tax ids found in ticket data to keys of the
     * rate map.
     */
    private void setDictionaryTaxes(HashMap<String, String> dictionaryTaxesDefined) {
        if (dictionaryTaxes == null)
            dictionaryTaxes = new HashMap<>();

        for (Map.Entry<String, String> dictionatyTax : dictionaryTaxesDefined.entrySet()) {
            dictionaryTaxes.put(dictionatyTax.getKey(), dictionatyTax.getValue());
        }
    }

    /**
     * Falls back to the default dictionary on first use, in the same way getTaxes does.
     */
    private HashMap<String, String> getDictionaryTaxes() {
        if (dictionaryTaxes == null)
            dictionaryTaxes = getDictionaryTaxesByDefault();

        return dictionaryTaxes;
    }

    /**
     * Identity mapping by default: raw tax id '1' resolves to rate key '1', and so on up to '4'.
     */
    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault() {
        dictionaryTaxes = new HashMap<>();
        dictionaryTaxes.put("1", "1");//TAX_1
        dictionaryTaxes.put("2", "2");//TAX_2
        dictionaryTaxes.put("3", "3");//TAX_3
        dictionaryTaxes.put("4", "4");//TAX_4

        return dictionaryTaxes;
    }

    /**
     * Accepts only exactly four rates plus a dictionary of the same size; otherwise nothing
     * changes and false is returned. Contents are not checked, so a dictionary value that names no
     * rate key later makes toTaxCode return null and cmdTicket abort.
     */
    @Override
    public boolean initTaxes(HashMap<String, Float> taxesDefined, HashMap<String, String> dictionaryTaxesDefined) {
        if(taxesDefined.size() == 4 && taxesDefined.size() == dictionaryTaxesDefined.size()){
            setTaxes(taxesDefined);
            setDictionaryTaxes(dictionaryTaxesDefined);
            return true;
        }

        return false;
    }

    /*** FROM FISCAL BOX ***/

    @Override
    public void processDataReceived(Command command) {
        // Replies are handled only while the semaphore is PAUSE; bytes arriving in any other state
        // are dropped without logging.
        if (semaphore() == SemaphoreStatus.PAUSE)
            if (command != null) {
                if (command.getRespond() != null) {
                    if (command.getRespond().length >= 1) {
                        // A reply of exactly one ACK or NAK byte is a bare acknowledgement, unless
                        // it is the LRC awaited after ETX. Any longer reply, even one that starts
                        // with ACK, goes through the frame parser.
                        if (command.getRespond().length == 1 && !isWaitingForLRC && (command.getRespond()[0] == Belgium.ACK || command.getRespond()[0] == Belgium.NAK)) {
                            manageRespond(command);
                        } else {
                            manageCommand(command);
                        }
                    } else
                        Log.v("BelgiumBox", "processDataReceived -> getRespond length is 0");
                } else
                    Log.v("BelgiumBox", "processDataReceived -> getRespond is null");
            } else
                Log.v("BelgiumBox", "processDataReceived -> command is null");
    }

    /**
     * Only logs. An acknowledgement does not touch the semaphore or the frame state.
     */
    private void manageRespond(Command command) {
        byte respond = command.getRespond()[0];
        if (respond == Belgium.ACK) {
            logD("manageRespond: ACK(" + respond + ")");
        } else if (respond == Belgium.NAK) {
            Log.e(TAG, "manageRespond: NAK(" + respond + ")");
        }
    }

    /**
     * Frame state lives in fields, so a frame split over several reads is reassembled: each call
     * resumes with the flags and buffer left by the previous one. The loop stops as soon as
     * manageLRC moves the semaphore out of PAUSE, so any bytes after the LRC in the same read are
     * not examined.
     */
    private void manageCommand(Command command) {
        // Records the incoming command so manageLRC can write the completed frame back into it.
        currentCommand(command);
        int position = 0;
        byte sign;
        while (position < command.getRespond().length && semaphore() == SemaphoreStatus.PAUSE) {
            sign = command.getRespond()[position];
            // The byte after ETX is always the LRC. ACK bytes outside a frame are not added to it.
            if (isWaitingForLRC) {
                manageLRC(sign);
            } else if (!isWaitingForCommand && sign == Belgium.ACK) {
                logD("manageRespond: ACK(" + sign + ")");
            } else if (!isWaitingForCommand && sign == Belgium.STX) {
                currentBytes.add(sign);
                isWaitingForCommand = true;
                logD("manageRespond: STX(" + sign + ")");
            } else if (sign == Belgium.ETX) {
                currentBytes.add(sign);
                isWaitingForLRC = true;
                logD("manageRespond: ETX(" + sign + ")");
            } else {
                currentBytes.add(sign);
            }
            position++;
        }
    }

    /**
     * Checks the buffered bytes, STX through ETX, against the received LRC through
     * Belgium.isValidLRC. Both outcomes reset the buffer and flags so the next frame starts clean.
     */
    private void manageLRC(byte lrc) {
        Belgium belgium = new Belgium();
        byte[] command = getValidCommand(currentBytes);
        if (belgium.isValidLRC(command, lrc)) {
            logD("manageRespond: LRC(" + lrc + ")");
            // On success the command's reply becomes the whole frame with the LRC appended; for
            // example, 10 buffered bytes give an 11-byte reply.
            byte[] finalCommand = new byte[command.length + 1];
            System.arraycopy(command, 0, finalCommand, 0, command.length);
            finalCommand[finalCommand.length - 1] = lrc;
            currentCommand().setRespond(finalCommand);
            isWaitingForLRC = false;
            isWaitingForCommand = false;
            currentBytes.clear();
            // Only a command still in PAUSE is moved on, so a state set elsewhere in the meantime
            // is not overwritten.
            if (semaphore() == SemaphoreStatus.PAUSE)
                semaphore(SemaphoreStatus.PROCESSED);
        } else {
            Log.e(TAG, "WRONG LRC(" + lrc + ")");
            isWaitingForLRC = false;
            isWaitingForCommand = false;
            currentBytes.clear();
            if (semaphore() == SemaphoreStatus.PAUSE)
                semaphore(SemaphoreStatus.CANCEL);
        }
    }

    /**
     * Unboxes the buffer into a byte array of the same length and order; an empty buffer gives an
     * empty array.
     */
    private byte[] getValidCommand(ArrayList<Byte> arrayList) {
        byte[] command = new byte[arrayList.size()];
        for (int i = 0; i < command.length; i++) {
            command[i] = arrayList.get(i);
        }

        return command;
    }

    /**
     * Every command builder follows the same steps. It takes the next sequence number for its
     * command name from the base class and uses the fixed counter from getCounterNumber. Belgium
     * then builds the frame, which is returned as a one-element list under that same name.
     */
    @Override
    public ArrayList<Command> cmdStatus() {
        Belgium belgium = new Belgium();

        int sequenceNumber = getSequenceNumber("status");
        int counterNumber = getCounterNumber();
        byte[] command = belgium.getCmdStatus(sequenceNumber, counterNumber);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(new Command(Type.BELGIUM, "status", timeout, command));

        return commands;
    }

    @Override
    public ArrayList<Command> cmdIdentification() {
        Belgium belgium = new Belgium();

        int sequenceNumber = getSequenceNumber("identification");
        int counterNumber = getCounterNumber();
        byte[] command = belgium.getCmdFdm(sequenceNumber, counterNumber);
        Command cmdFdm = new Command(Type.BELGIUM, "identification", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdFdm);

        return commands;
    }

    /**
     * The pin is handed to Belgium.setCmdPin unchanged; its encoding is left to that helper.
     */
    @Override
    public ArrayList<Command> cmdSendPin(int pin) {
        Belgium belgium = new Belgium();

        int sequenceNumber = getSequenceNumber("sendPin");
        int counterNumber = getCounterNumber();
        byte[] command = belgium.setCmdPin(sequenceNumber, counterNumber, pin);
        Command cmdSendPin = new Command(Type.BELGIUM, "sendPin", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdSendPin);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdStatistics() {
        Belgium belgium = new Belgium();

        int secuenceNumber = getSequenceNumber("statistics");
        int counterNumber = getCounterNumber();
        byte[] command = belgium.getCmdStatistics(secuenceNumber, counterNumber);
        Command cmdStatistics = new Command(Type.BELGIUM, "statistics", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdStatistics);

        return commands;
    }

    /**
     * date and numberElements are passed straight through to the transaction data frame.
     */
    @Override
    public ArrayList<Command> cmdTransaction(Calendar date, int numberElements) {
        Belgium belgium = new Belgium();

        int secuenceNumber = getSequenceNumber("transaction");
        int counterNumber = getCounterNumber();
        byte[] command = belgium.getCmdTransactionData(secuenceNumber, counterNumber, date, numberElements);
        Command cmdTransactionData = new Command(Type.BELGIUM, "transaction", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdTransactionData);

        return commands;
    }

    /**
     * Same pattern as cmdTransaction, framed by getCmdErrorMessage.
     */
    @Override
    public ArrayList<Command> cmdErrorMessage(Calendar date, int numberElements) {
        Belgium belgium = new Belgium();

        int secuenceNumber = getSequenceNumber("errorMessage");
        int counterNumber = getCounterNumber();

        byte[] command = belgium.getCmdErrorMessage(secuenceNumber, counterNumber, date, numberElements);
        Command cmdErrorMessage = new Command(Type.BELGIUM, "errorMessage", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdErrorMessage);

        return commands;
    }

    @Override
    public ArrayList<Command> cmdDumpPort3(int numberOfBytes) {
        Belgium belgium = new Belgium();

        int secuenceNumber = getSequenceNumber("dumpPort3");
        int counterNumber = getCounterNumber();
        byte[] command = belgium.getCmdDumpPort3(secuenceNumber, counterNumber, numberOfBytes);
        Command cmdDumpPort3 = new Command(Type.BELGIUM, "dumpPort3", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdDumpPort3);

        return commands;
    }

    /**
     * orderNumber, text and numberElements go to the frame unchanged; no padding or cleaning is
     * done here.
     */
    @Override
    public ArrayList<Command> cmdSendToPort4(String orderNumber, String text, int numberElements) {
        Belgium belgium = new Belgium();

        int sequenceNumber = getSequenceNumber("sendToPort4");
        int counterNumber = getCounterNumber();
        byte[] command = belgium.getCmdSendToPort4(sequenceNumber, counterNumber, orderNumber, text, numberElements);
        Command cmdSendPort4 = new Command(Type.BELGIUM, "sendToPort4", timeout, command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdSendPort4);

        return commands;
    }

    /**
     * Uses the first eight characters of the payment timestamp as the date field; a shorter string
     * makes substring throw.
     */
    private String getDate(String fechaCobro) {
        return fechaCobro.substring(0, 8);
    }

    /**
     * Uses characters 8 to 13 as the time field, so the timestamp needs at least 14 characters.
     */
    private String getTime(String fechaCobro) {
        return fechaCobro.substring(8, 14);
    }

    /**
     * Accepts only the six two-letter codes below; null or any other value makes cmdTicket return
     * null before anything is built.
     */
    private boolean isValidEventCode(String eventCodeTag) {
        if (eventCodeTag != null)
            switch (eventCodeTag) {
                case "NS":
                case "NR":
                case "PS":
                case "PR":
                case "TS":
                case "TR":
                    return true;
                default:
                    return false;
            }

        return false;
    }

    /**
     * Builds one discount entry per ticket tax line with a non-zero discount base, but only when
     * the ticket has a ticket-level discount. The letter comes from the exact rate of the tax
     * record: 21 gives A, 12 B, 6 C and 0 D, while any other rate or an unknown code leaves a
     * space. Every entry carries the name of the first ticket discount.
     */
    protected ArrayList<TicketData.ReceiptDtoData> getGrandDiscount(sdTicket ticket) {
        ArrayList<TicketData.ReceiptDtoData> result = new ArrayList<>();

        // Holds the ticket's tax lock while its tax and discount lists are read.
        synchronized (ticket.impuestosTicketLockObject) {
            if (ticket.GetDtosTicket().size() > 0) {
                String impuesto;
                for (sdTicketImpuesto sti : ticket.GetImpuestosTicket()) {
                    if (sti.getDescuentoBase() != 0) {
                        TicketData.ReceiptDtoData rD = new TicketData().new ReceiptDtoData();
                        ContentValues pImp = null;
                        impuesto = sti.getCodigo_Impuesto();
                        if (pBasics.isNotNullAndEmpty(impuesto))
                            pImp = cTicket.GetImpuestoByCodigo(impuesto);
                        rD.Letra_Impuesto = " ";
                        if (pImp != null) {
                            if (pImp.getAsFloat("PorImpuesto") == 21f)
                                rD.Letra_Impuesto = "A";
                            if (pImp.getAsFloat("PorImpuesto") == 12f)
                                rD.Letra_Impuesto = "B";
                            if (pImp.getAsFloat("PorImpuesto") == 6f)
                                rD.Letra_Impuesto = "C";
                            if (pImp.getAsFloat("PorImpuesto") == 0f)
                                rD.Letra_Impuesto = "D";
                        } else
                            rD.Letra_Impuesto = " ";
                        // Stored negated; cmdTicket writes the absolute value, so the sign does
                        // not reach the record.
                        rD.Descuento = -sti.getDescuentoTotal();
                        rD.Label_Descuento = ticket.GetDtosTicket().get(0).getDescuento_Nombre();
                        result.add(rD);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the event code is invalid, when a line, supplement or tax line has a tax
     * id toTaxCode cannot resolve, or when Belgium.getCmdHash returns null. Each register record
     * has 4 characters of units, 20 of description, 8 of amount and 1 tax letter (33 while the
     * amount fits). The records are concatenated into body, and its SHA-1 becomes the hash field.
     */
    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable additionalData) {
        Belgium belgium = new Belgium();

        ArrayList<sdTicketLinea> products = ticket.GetLineasTicket();
        String body = "";
        Hashtable supplementsVat = new Hashtable();
        float totalItemsAmount = 0f;
        Float taxPercentage = 0f;

        String fechaCobro = ticket.GetCabecera().getFechaCobro();
        String data = getDate(fechaCobro);
        String time = getTime(fechaCobro);
        // Padded with spaces on the left to fixed widths; longer values are not cut.
        String ssn = paddingLeft((String) additionalData.get("socialSecurityNumber"), 11);
        String prodNumber = paddingLeft((String) additionalData.get("productionNumber"), 14);
        String cFiscal = paddingLeft(ticket.GetCabecera().getNumfiscal().toString(), 6);
        String eventCode = (String) additionalData.get("eventCode");

        if (!isValidEventCode(eventCode))
            return null;

        sdTicketLinea tl;
        String productTaxId;
        String productDescription;
        String elementtoRegister;
        // Lines of type '3' are skipped entirely, together with their supplements.
        for (Object aProducts : products) {
            tl = (sdTicketLinea) aProducts;
            if (!pBasics.isEquals("3", tl.getTipo())) {
                if (tl.getImpuestos() != null && tl.getImpuestos().size() > 0) {
                    productTaxId = tl.getImpuestos().get(0).getImpuesto();
                    taxPercentage = tl.getImpuestos().get(0).getPorcentajeIVA();
                } else {
                    productTaxId = "";
                    taxPercentage = 0f;
                }
                // raw tax id, reused by supplements that carry no taxes of their own
                String taxId = productTaxId;

                // A line without taxes is registered under letter D.
                if (!pBasics.isNotNullAndEmpty(productTaxId))
                    productTaxId = "D";
                else
                    productTaxId = toTaxCode(productTaxId);

                if (productTaxId == null)
                    return null;

                float productAmount = 0F;
                try {
                    productAmount = tl.getImporteArticulo();
                    // Amounts of lines in state 'D' stay out of the per-rate sums and the item
                    // total, but their record is still written below, twice.
                    if (!pBasics.isEquals("D", tl.getEstado())) {
                        if (supplementsVat.containsKey(taxPercentage)) {
                            float accumulatedAmount = (float) supplementsVat.get(taxPercentage);
                            supplementsVat.put(taxPercentage, productAmount + accumulatedAmount);
                        } else {
                            supplementsVat.put(taxPercentage, productAmount);
                        }
                        totalItemsAmount += productAmount;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
                productDescription = (pBasics.isNotNullAndEmpty(tl.getNombre())) ? tl.getNombre() : tl.getNombreArticulo();
                // For example, 2 units of 'Coke 0,33L' at 2.5 under rate key '1' give '0002', then
                // 'COKE033L' padded to 20, then '00000250' and 'A'.
                elementtoRegister = getUnit(tl.getUnidades(), 4) + getDescription(productDescription) + getAmount(productAmount, 6, 2) + productTaxId;
                // State 'A' adds one record and state 'D' adds the same record twice; any other
                // state adds nothing to body.
                if (tl.getEstado().equals("A"))
                    body += elementtoRegister;
                if (tl.getEstado().equals("D"))
                    body += elementtoRegister + elementtoRegister;

                // Collects the discount records of this line and its supplements, merged per raw
                // tax id so that discounts on the same tax add into one record.
                ArrayList<DtosImp> ldtsi = new ArrayList<>();
                if (tl.getPorcentajeDescuento() != 0) {
                    String timp = null;
                    if (tl.GetImpuestos().size() > 0)
                        timp = tl.GetImpuestos().get(0).getImpuesto();

                    TicketData.ReceiptLegData lDto = null;
                    if (timp != null) {
                        for (DtosImp dsi : ldtsi) {
                            if (pBasics.isEquals(timp, dsi.COD_IMP))
                                lDto = dsi.LEG_IMP;
                        }
                    }

                    if (lDto == null) {
                        lDto = new TicketData().new ReceiptLegData();
                        lDto.Codigo_Articulo = "";
                        productDescription = cCore.getMasterLanguageString("Descuento", cCore.LanguageIdPrinter) + ": (%) " + cCore.percentFormat.format(tl.getPorcentajeDescuento()) + "%";
                        lDto.Nombre_Articulo = productDescription;
                        lDto.Precio_Unitario = 0f;
                        lDto.Precio_Total = 0f;
                        // This is the negative discount. For 2 units at 5.0 with a total of 9.0 it
                        // is 9 - 2*5 = -1, written later as 1.00.
                        lDto.Precio_Bruto = tl.getImporteTotal() - tl.getUnidades() * tl.getImporteArticulo();
                        lDto.Letra_Impuesto = productTaxId;
                        lDto.Porcentaje_Descuento = "       ";
                        lDto.imprime_descuento = "No";
                        lDto.Is_Descuento = "Yes";
                        lDto.Is_Not_Descuento = "No";
                        // Texto_Bruto is left empty when the total equals units times price
                        // exactly; otherwise it holds the formatted difference.
                        if (tl.getImporteTotal().equals(tl.getUnidades() * tl.getImporteArticulo()))
                            lDto.Texto_Bruto = "";
                        else
                            lDto.Texto_Bruto = cCore.nFormat.format(lDto.Precio_Bruto);
                        // Only a leg with a raw tax id is kept in ldtsi and later written; a leg
                        // without one is built but not registered.
                        if (timp != null) {
                            DtosImp dsi = new DtosImp();
                            dsi.COD_IMP = timp;
                            dsi.LEG_IMP = lDto;
                            ldtsi.add(dsi);
                        }
                    } else {
                        // Merging adds this line's difference to the existing leg and reformats
                        // its text from the new sum.
                        lDto.Precio_Bruto += tl.getImporteTotal() - tl.getUnidades() * tl.getImporteArticulo();
                        if (tl.getImporteTotal().equals(tl.getUnidades() * tl.getImporteArticulo()))
                            lDto.Texto_Bruto = "";
                        else
                            lDto.Texto_Bruto = cCore.nFormat.format(lDto.Precio_Bruto);
                    }
                }

                // Supplements are registered right after their parent with the same record layout.
                // Unlike parent lines, their amounts are summed whatever their state.
                if (tl.getSuplementos() != null && tl.getSuplementos().size() > 0)
                    for (sdTicketLinea tlS : tl.getSuplementos()) {
                        String tSuplementId;
                        Float tSuplementPercentage;
                        if (tlS.getImpuestos() != null && tlS.getImpuestos().size() > 0) {
                            // taxId is overwritten here, so a later supplement without taxes takes
                            // the id of the previous taxed supplement rather than the parent's.
                            taxId = tlS.getImpuestos().get(0).getImpuesto();
                            tSuplementPercentage = tlS.getImpuestos().get(0).getPorcentajeIVA();
                        } else {
                            tSuplementPercentage = 0f;
                        }

                        if (!pBasics.isNotNullAndEmpty(taxId))
                            tSuplementId = "D";
                        else
                            tSuplementId = toTaxCode(taxId);

                        if (tSuplementId == null)
                            return null;

                        float supplementAmount = 0F;
                        try {
                            supplementAmount = tlS.getImporteArticulo();
                            if (supplementsVat.containsKey(tSuplementPercentage)) {
                                float accumulatedAmount = (float) supplementsVat.get(tSuplementPercentage);
                                supplementsVat.put(tSuplementPercentage, supplementAmount + accumulatedAmount);
                            } else {
                                supplementsVat.put(tSuplementPercentage, supplementAmount);
                            }
                            totalItemsAmount += supplementAmount;
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                        elementtoRegister = getUnit(tlS.getUnidades(), 4) + getDescription(tlS.getNombreArticulo()) + getAmount(supplementAmount, 6, 2) + tSuplementId;
                        if (tlS.getEstado().equals("A"))
                            body += elementtoRegister;
                        if (tlS.getEstado().equals("D"))
                            body += elementtoRegister + elementtoRegister;

                        if (tlS.getPorcentajeDescuento() != 0) {
                            String timp = null;
                            if (tlS.GetImpuestos().size() > 0)
                                timp = tlS.GetImpuestos().get(0).getImpuesto();

                            TicketData.ReceiptLegData lDto = null;
                            if (timp != null) {
                                for (DtosImp dsi : ldtsi) {
                                    if (pBasics.isEquals(timp, dsi.COD_IMP))
                                        lDto = dsi.LEG_IMP;
                                }
                            }

                            if (lDto == null) {
                                lDto = new TicketData().new ReceiptLegData();
                                lDto.Codigo_Articulo = "";
                                productDescription = cCore.getMasterLanguageString("Descuento", cCore.LanguageIdPrinter) + ": (%) " + cCore.percentFormat.format(tlS.getPorcentajeDescuento()) + "%";
                                lDto.Nombre_Articulo = productDescription;
                                lDto.Precio_Unitario = 0f;
                                lDto.Precio_Total = 0f;
                                lDto.Precio_Bruto = tlS.getImporteTotal() - tlS.getUnidades() * tlS.getImporteArticulo();
                                // A supplement leg gets its letter from toTaxCode of its own tax
                                // id, which gives null when that id is missing or unknown.
                                lDto.Letra_Impuesto = toTaxCode(timp);
                                lDto.Porcentaje_Descuento = "       ";
                                lDto.imprime_descuento = "No";
                                lDto.Is_Descuento = "Yes";
                                lDto.Is_Not_Descuento = "No";
                                if (tlS.getImporteTotal().equals(tlS.getUnidades() * tlS.getImporteArticulo()))
                                    lDto.Texto_Bruto = "";
                                else
                                    lDto.Texto_Bruto = cCore.nFormat.format(lDto.Precio_Bruto);

                                if (timp != null) {
                                    DtosImp dsi = new DtosImp();
                                    dsi.COD_IMP = timp;
                                    dsi.LEG_IMP = lDto;
                                    ldtsi.add(dsi);
                                }
                            } else {
                                lDto.Precio_Bruto += tlS.getImporteTotal() - tlS.getUnidades() * tlS.getImporteArticulo();
                                if (tlS.getImporteTotal().equals(tlS.getUnidades() * tlS.getImporteArticulo()))
                                    lDto.Texto_Bruto = "";
                                else
                                    lDto.Texto_Bruto = cCore.nFormat.format(lDto.Precio_Bruto);
                            }
                        }
                    }

                // Discount records follow the line and its supplements, once each, and only when
                // the parent is not in state 'D'. Each uses one unit and the absolute discount
                // amount.
                if (!pBasics.isEquals("D", tl.getEstado())) {
                    for (DtosImp dsi : ldtsi) {
                        elementtoRegister = getUnit(1f, 4) + getDescription(dsi.LEG_IMP.Nombre_Articulo) + getAmount(Math.abs(dsi.LEG_IMP.Precio_Bruto), 6, 2) + dsi.LEG_IMP.Letra_Impuesto;
                        body += elementtoRegister;
                    }

                }

            }
        }

        // Ticket-level discounts come after all line records, one record per tax line that carries
        // a discount.
        ArrayList<TicketData.ReceiptDtoData> alDto = getGrandDiscount(ticket);
        for (TicketData.ReceiptDtoData aAlDto : alDto) {
            elementtoRegister = getUnit(1f, 4) + getDescription(aAlDto.Label_Descuento) + getAmount(Math.abs(aAlDto.Descuento), 6, 2) + aAlDto.Letra_Impuesto;
            body += elementtoRegister;
        }

        // The sums built so far are discarded. The map is refilled with taxable bases from the
        // ticket's tax lines, keyed by percentage, and only these feed the totals below.
        supplementsVat.clear();
        String id;
        for (sdTicketImpuesto it : ticket.GetImpuestosTicket()) {
            float baseImponible = 0f;
            id = it.getCodigo_Impuesto();
            taxPercentage = it.getPorcentaje();
            if (!pBasics.isNotNullAndEmpty(id))
                id = "D";
            else
                id = toTaxCode(id);

            if (id == null)
                return null;

            // Only tax lines of kind 'N' add to the sums: all of them for ticket tax type '1', and
            // the first for type '3'. Other combinations leave the map untouched, so their totals
            // come out as zero.
            if (pBasics.isEquals(it.getTipo(), "N")) {
                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) {
                    if (supplementsVat.containsKey(taxPercentage)) {
                        baseImponible = (float) supplementsVat.get(taxPercentage);
                        supplementsVat.put(taxPercentage, it.getBase_Imponible() + baseImponible);
                    } else {
                        supplementsVat.put(taxPercentage, it.getBase_Imponible());
                    }
                }
                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) ;
                // tax type 3 only takes the first tax line into account
                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) {
                    if (supplementsVat.containsKey(taxPercentage)) {
                        baseImponible = (float) supplementsVat.get(taxPercentage);
                        supplementsVat.put(taxPercentage, it.getBase_Imponible() + baseImponible);
                        break;
                    } else {
                        supplementsVat.put(taxPercentage, it.getBase_Imponible());
                        break;
                    }
                }
            }

            if (pBasics.isEquals(it.getTipo(), "I") || pBasics.isEquals(it.getTipo(), "F")) {
                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) ;
                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) ;
                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) ;
            }
        }

        // Totals are looked up by the configured rate values. A base stored under a percentage
        // that is not one of the four rates is therefore not reported, and a missing rate gives 0.
        // For example, rate 21.0 with base 100.0 gives imp1 '2100' and tot1 '10000' padded to 11.
        String totAmo = convertToString(ticket.GetCabecera().getImporte(), 9, 2);
        String imp1 = convertToString(taxes.get("1"), 2, 2);
        String tot1 = convertToString((Float) supplementsVat.get(taxes.get("1")), 9, 2);
        String imp2 = convertToString(taxes.get("2"), 2, 2);
        String tot2 = convertToString((Float) supplementsVat.get(taxes.get("2")), 9, 2);
        String imp3 = convertToString(taxes.get("3"), 2, 2);
        String tot3 = convertToString((Float) supplementsVat.get(taxes.get("3")), 9, 2);
        String imp4 = convertToString(taxes.get("4"), 2, 2);
        String tot4 = convertToString((Float) supplementsVat.get(taxes.get("4")), 9, 2);
        // The hash covers body exactly as built, so any change to field widths, record order or
        // the doubled records for state 'D' changes it.
        String barti = Belgium.getSHA1(body);

        int secuenceNumber = getSequenceNumber("hash");
        int counterNumber = getCounterNumber();

        byte[] command = belgium.getCmdHash(secuenceNumber, counterNumber, data, time, ssn, prodNumber, cFiscal,
                eventCode, totAmo, imp1, tot1, imp2, tot2, imp3, tot3, imp4, tot4, barti);

        if (command == null)
            return null;

        // The hash is also stored in the command's result under 'plu_hash', and the frame is
        // attached with setValue rather than through the constructor.
        Command cmdTicket = new Command(Type.BELGIUM, "hash", 500);
        cmdTicket.getResult().add(new Pair("plu_hash", barti));
        cmdTicket.setValue(command);

        ArrayList<Command> commands = new ArrayList<>();
        commands.add(cmdTicket);

        return commands;
    }

    /**
     * Formats with DecimalFormat, rounding half-even to the given decimals, then strips both ','
     * and '.'. The result is the digits with implied decimals, whatever separator the locale uses.
     * With enteros 9 and decimals 2 the pattern is '########0.00', so 12.5 becomes '12.50', then
     * '1250', padded with spaces to 11. Null counts as 0 and gives '000'. Wider values keep all
     * their digits.
     */
    private String convertToString(Float value, int enteros, int decimals) {
        int size = enteros + decimals;
        String format;
        if (enteros > 1) {
            format = new String(new char[enteros - 1]).replace('\0', '#') + "0";
        } else {
            format = new String(new char[enteros]).replace('\0', '0');
        }

        if (decimals > 0) {
            format = format + ".";

            for (int i = 0; i < decimals; i++) {
                format = format + "0";
            }
        }

        DecimalFormat exactFormat = new DecimalFormat(format);
        String data = exactFormat.format(value == null ? new Float(0) : value);
        data = data.replace(",", "");
        data = data.replace(".", "");
        return paddingLeft(data, size);
    }

    /**
     * Takes the absolute value and keeps the last length characters, zero-filled. With length 4,
     * whole numbers give their digits (2 gives '0002'). Fractional ones lose the point from
     * Float.toString (1.5 gives '15', then '0015'), so the decimals have no fixed position. Longer
     * values lose leading digits, e.g. 12345 gives '2345'.
     */
    private String getUnit(Float number, int length) {
        number = Math.abs(number);
        Long longNumber = number.longValue();
        Float decimalNumber = number - longNumber;
        String data;
        if (decimalNumber > 0) {
            data = number.toString();
            data = data.replace(".", "");
            data = paddingLeft(data, length);
        } else {
            data = "" + longNumber;
            data = paddingLeft(data, length);
        }
        return data.substring(data.length() - length, data.length()).replace(' ', '0');
    }

    /**
     * Same digits as convertToString but zero-filled instead of space-filled: 2.5 with 6 and 2
     * gives '00000250'.
     */
    private String getAmount(Float amount, int left, int right) {
        String value = convertToString(amount, left, right);
        return paddingLeft(value, left + right).replace(' ', '0');
    }

    /**
     * Resolves a raw tax id through the dictionary to a rate key, then turns that key into a
     * letter by adding it to '@': key '1' gives 'A' and '4' gives 'D'. Returns null when the id is
     * null, when it is absent from the dictionary, or when its rate key is missing from the rate
     * map. A rate key that is not a number makes parseInt throw.
     */
    private String toTaxCode(String tax) {
        String result = "";

        for (Map.Entry<String, String> dictionaryEntry : getDictionaryTaxes().entrySet()) {
            String id = dictionaryEntry.getKey();

            if (id.equals(tax)) {
                String toTaxCode = dictionaryEntry.getValue();
                for (Map.Entry<String, Float> taxEntry : getTaxes().entrySet()) {
                    String to = taxEntry.getKey();

                    if (to.equals(toTaxCode)) {
                        int tcId = Integer.parseInt(to);
                        result = "" + (char) ('@' + tcId);
                        break;
                    }
                }

                break;
            }
        }

        if (!pBasics.isNotNullAndEmpty(result))
            return null;

        return result;
    }

    /**
     * After uppercasing, drops every character matched by \W and every underscore, then pads or
     * cuts to exactly 20. Spaces and punctuation vanish, so 'Coke 0,33L' becomes 'COKE033L'
     * followed by 12 spaces. '@' and '€' are turned into letters first, so they are not simply
     * removed.
     */
    private String getDescription(String description) {
        description = description.replace("@", "A");
        description = description.replace("€", "E");
        description = description.toUpperCase();
        description = description.replaceAll("[\\W]|_", "");
        description = paddingRight(removeAccents(description), 20);
        return description.substring(0, 20);
    }

    /**
     * Decomposes to NFD and drops the combining marks, so a letter with a diacritic keeps only its
     * base letter; null stays null.
     */
    private String removeAccents(String text) {
        return text == null ? null
                : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Builds the same yyyyMMdd shape from a Calendar, adding 1 because Calendar months start at 0.
     */
    private String getDate(Calendar arg) {
        String month = String.format("%02d", (arg.get(Calendar.MONTH) + 1));
        String day = String.format("%02d", (arg.get(Calendar.DAY_OF_MONTH)));
        String year = String.format("%04d", arg.get(Calendar.YEAR));
        return year + month + day;
    }

    /**
     * 24-hour HHmmss, each part zero-padded to two digits.
     */
    private String getTime(Calendar arg) {
        String hours = String.format("%02d", (arg.get(Calendar.HOUR_OF_DAY)));
        String minutes = String.format("%02d", (arg.get(Calendar.MINUTE)));
        String seconds = String.format("%02d", (arg.get(Calendar.SECOND)));
        return hours + minutes + seconds;
    }

    /**
     * Both padding helpers fill with spaces to at least i characters; longer strings are returned
     * whole.
     */
    private String paddingRight(String td, int i) {
        return String.format("%-" + i + "s", td);
    }

    private String paddingLeft(String td, int i) {
        return String.format("%" + i + "s", td);
    }

    /**
     * Lists the keys cmdTicket reads from additionalData, each with an empty default; an empty
     * eventCode is rejected by isValidEventCode.
     */
    @Override
    public Hashtable getAddicionalDataStructure() {
        Hashtable structure = new Hashtable();
        structure.put("eventCode", "");
        structure.put("productionNumber", "");
        structure.put("socialSecurityNumber", "");

        return structure;
    }

    /**
     * Every frame built here uses the counter 1.
     */
    private int getCounterNumber() {
        return 1;
    }

    @Override
    public boolean requirePayments() {
        return false;
    }

    @Override
    public boolean requirePrint() {
        return true;
    }

    @Override
    public boolean requireTaxes() {
        return true;
    }

    /**
     * Pairs a raw tax id with its discount record, so that discounts of one line and its
     * supplements that share a tax id merge into a single record.
     */
    class DtosImp {
        String COD_IMP;
        TicketData.ReceiptLegData LEG_IMP;
    }
}
