/*
 * Reads a value from the device and parses it into text and a number. Command_ReadValue sends the
 * READVALUE command, or a given command string, through ReceiveText and keeps the reply in
 * readedValue. The getters then cut a substring using PARSERFROM and PARSERLENGTH, remove dots and
 * commas, and divide by PARSERDEC. Each getter call updates the lastValue caches. So a read must
 * come before the getters, and every getter call parses the stored reply again.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDeviceSCA extends gsBaseDevice {

    /**
     * These cache the result of the last GetReadedValueString call. They are reset to "" and 0
     * when parsing fails.
     */
    private Float lastValueDecimal;
    private String lastValueString;
    protected String readedValue;

    protected Float getLastValueDecimal() {
        return lastValueDecimal;
    }

    protected String getLastValueString() {
        return lastValueString;
    }

    protected gsDeviceCommand COMMAND_PARSERDEC;
    protected gsDeviceCommand COMMAND_PARSERFROM;
    protected gsDeviceCommand COMMAND_PARSERLENGTH;
    protected gsDeviceCommand COMMAND_READVALUE;

    public String getReadedValue() {
        return readedValue;
    }

    /**
     * For example, reply 00012.50 with PARSERFROM 0, PARSERLENGTH 8 and PARSERDEC 100 gives
     * 0001250, which becomes 1250 / 100 = 12.5.
     */
    public Float getReadedValueDecimal(){
        return GetReadedValueDecimal();
    }

    public String getReadedValueString(){
        return GetReadedValueString();
    }

    public gsDeviceSCA() {
    }

    public gsDeviceSCA(gsBaseDevice copyFrom) {
        super(copyFrom);
    }

    @Override
    public int Command_Test() {

        Command_ReadValue();
        Float value = this.getReadedValueDecimal();

        pMessage.ShowMessage(cComponentsCommon.context,"Info","El valor leído es: " + value.toString());

        return 1;
    }

    @Override
    protected void Cache_Commands() {
        super.Cache_Commands();

        for (gsDeviceCommand cmm : this.getDeviceModel().getDeviceCommands().getCommands()) {
            if (cmm.getCommand().equals("READVALUE")) {
                COMMAND_READVALUE = cmm;
            }

            if (cmm.getCommand().equals("PARSERFROM")) {
                COMMAND_PARSERFROM = cmm;
            }

            if (cmm.getCommand().equals("PARSERLENGTH")) {
                COMMAND_PARSERLENGTH = cmm;
            }

            if (cmm.getCommand().equals("PARSERDEC")) {
                COMMAND_PARSERDEC = cmm;
            }
        }
    }

    public int Command_ReadValue() {
        // Without a READVALUE command this returns 0 and leaves readedValue unchanged. A nonzero
        // ReceiveText code is passed back and sets readedValue to "".
        if (COMMAND_READVALUE != null) {
            Holder<String> receiveBuffer = new Holder<>(null);
            int iRet = ReceiveText(COMMAND_READVALUE.getValueConverted(),receiveBuffer);

            if (iRet == 0){
                readedValue = receiveBuffer.value;
            }
            else {
                readedValue = "";
            }

            return iRet;
        }

        return 0;
    }

    public int Command_ReadValue(String valueConverted) {

        if (valueConverted != null) {
            Holder<String> receiveBuffer = new Holder<>(null);
            int iRet = ReceiveText(valueConverted,receiveBuffer);

            if (iRet == 0){
                readedValue = receiveBuffer.value;
            }
            else {
                readedValue = "";
            }

            return iRet;
        }

        return 0;
    }

    private String GetReadedValueString() {
        try
        {
            // Java's substring takes an end index as its second argument, so PARSERLENGTH is used
            // here as an end position.
            lastValueString = readedValue.substring(Integer.valueOf(COMMAND_PARSERFROM.getValue()),Integer.valueOf(COMMAND_PARSERLENGTH.getValue()));
            // Removing both separators means 12.50 and 12,50 both become 1250. PARSERDEC then
            // supplies the decimal scaling.
            lastValueString = lastValueString.replace(".","");
            lastValueString = lastValueString.replace(",","");
            lastValueDecimal = Float.valueOf(lastValueString)/Float.valueOf(COMMAND_PARSERDEC.getValue());
            return lastValueString;
        }
        catch (Exception e)
        {
            // Any failure, such as a missing command, null reply, bad index or non-numeric text,
            // resets both caches and returns "".
            lastValueString = "";
            lastValueDecimal = 0f;
            return "";
        }
    }

    private Float GetReadedValueDecimal() {
        // After a failed parse the empty string makes Float.valueOf throw, so the result is 0,
        // just as when PARSERDEC is absent.
        if (COMMAND_PARSERDEC != null) {
            try
            {
                return Float.valueOf(getReadedValueString())/Float.valueOf(COMMAND_PARSERDEC.getValue());
            }
            catch (Exception e)
            {
                return 0f;
            }
        }
        return 0f;
    }
}
