/*
 * Monitor device: Cache_Commands keeps the model's "PROTOCOL" command, and the test passes the
 * shared context and this device's port to psCommon.SiomonitorTestCallback.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

/**
 * Device de los monitores
 *
 */
public class gsDeviceMON extends gsBaseDevice {

    public gsDeviceMON(){
        super();
    }

    public gsDeviceMON(gsBaseDevice Base){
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
        doTest();
        // Reports 0 whatever the callback does.
        return 0;
    }

    @Override
    protected void Cache_Commands() {

        super.Cache_Commands();

        // The last command named exactly "PROTOCOL" is kept; with none, COMMAND_PROTOCOL is
        // unchanged.
        for (gsDeviceCommand CurrentCommand : getDeviceModel().getDeviceCommands().getCommands()){
            if (CurrentCommand.getCommand().equals("PROTOCOL"))
                COMMAND_PROTOCOL = CurrentCommand;
        }
    }

    private void doTest(){
        psCommon.SiomonitorTestCallback(cComponentsCommon.context,getPort());
    }
}
