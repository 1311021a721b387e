/*
 * Caches a device model's BEGINCHAR and ENDCHAR commands in public fields for other code to read;
 * the device has no test of its own and reports success.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDeviceWAN extends gsBaseDevice {

    // Comandos
    public gsDeviceCommand COMMAND_BEGINCHAR;
    public gsDeviceCommand COMMAND_ENDCHAR;

    public gsDeviceWAN(){
        super();
    }

    public gsDeviceWAN(gsBaseDevice iniVal){
        super(iniVal);
    }

    @Override
    protected void Cache_Commands(){

        super.Cache_Commands();

        // Either field stays null when the model lacks that command; with duplicates the last
        // match wins.
        for(gsDeviceCommand item : getDeviceModel().getDeviceCommands().getCommands()){
            // Comandos
            if (item.getCommand().equals("BEGINCHAR")){
                COMMAND_BEGINCHAR = item;
            }
            if (item.getCommand().equals("ENDCHAR")){
                COMMAND_ENDCHAR = item;
            }
        }

    }

    @Override
    public int Command_Test(){
        return 0; // Sin comando de prueba específico. Devolvemos siempre OK
    }

}
