/*
 * Reader device: Cache_Commands keeps the model's "PROTOCOL" command, and the test shows the last
 * read value in a localized message dialog.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

/**
 * Device de los lectores
 *
 */
public class gsDeviceEDR extends gsBaseDevice {

    public gsDeviceEDR() {
        super();
    }

    public gsDeviceEDR(gsBaseDevice Base) {
        super(Base);
    }

    //Variable para almacenar el valor leído
    protected String readedValue;

    //Comandos del Device
    protected gsDeviceCommand COMMAND_PROTOCOL;

    public String getReadedValue() {
        return readedValue;
    }

    @Override
    public int Command_Test() {
        // A null value is shown as an empty string, and the test then reports 1.
        pMessage.ShowMessage(
                cComponentsCommon.context,
                cComponentsCommon.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.getMasterLanguageString("El valor leído es: ") + (readedValue != null ? readedValue : ""));
        return (1);
    }

    @Override
    protected void Cache_Commands() {

        super.Cache_Commands();

        // The last command named exactly "PROTOCOL" wins; with no match, the field keeps its
        // previous value.
        for (gsDeviceCommand CurrentCommand : getDeviceModel().getDeviceCommands().getCommands()) {
            if (CurrentCommand.getCommand().equals("PROTOCOL"))
                COMMAND_PROTOCOL = CurrentCommand;
        }
    }
}
