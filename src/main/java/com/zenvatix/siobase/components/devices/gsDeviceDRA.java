/*
 * Drives a drawer-opening device. Cache_Commands picks the "OPEN" command from the device model,
 * and Command_OpenDrawer (also used as the test) encodes that command's converted value as
 * ISO-8859-1 and queues it through gsDeviceQManager as a job for this device. ClientThread can
 * instead write the same bytes straight to a TCP socket, at the host and port that processNetwork
 * parses from a "host:port" string.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Device de los cajones
 *
 */
public class gsDeviceDRA extends gsBaseDevice {

    /**
     * Host taken from processNetwork, or empty when parsing failed; ClientThread connects to it.
     */
    private String printerAddress;
    private int port;

    public gsDeviceDRA() {
        super();
    }

    public gsDeviceDRA(gsBaseDevice Base) {
        super(Base);
    }

    //Comandos del Device
    protected gsDeviceCommand COMMAND_OPEN;

    @Override
    public int Command_Test() {
        Command_OpenDrawer();
        return 0;
    }

    @Override
    protected void Cache_Commands() {

        // After the base cache is filled, the loop keeps the last command named exactly "OPEN"; if
        // none matches, COMMAND_OPEN keeps its previous value.
        super.Cache_Commands();

        for (gsDeviceCommand CurrentCommand : getDeviceModel().getDeviceCommands().getCommands()) {
            if (CurrentCommand.getCommand().equals("OPEN"))
                COMMAND_OPEN = CurrentCommand;
        }

    }

    /**
     * Ejecuta el comando de abrir el cajon
     */
    public void Command_OpenDrawer() {

        CustomPrinterEngine.PrinterDefinition MP_DEF = new CustomPrinterEngine.PrinterDefinition();
        MP_DEF.compoundStruct(getResolvedPort());

        // Network and Internal queue a job even without a usable OPEN command, with an empty byte
        // array as the payload; other connection kinds queue nothing when no command is cached.
        switch (getConnectionKind()) {

            case Network:

                try {
                    if (COMMAND_OPEN != null) {
                        if (pBasics.isNotNullAndEmpty(COMMAND_OPEN.getValueConverted())){
                            // ISO-8859-1 turns each char into one byte, so character codes 0–255
                            // reach the device unchanged.
                            gsDeviceQManager.addJob(COMMAND_OPEN.getValueConverted().getBytes("ISO8859-1"), MP_DEF, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                        }else{
                            gsDeviceQManager.addJob(new byte[0], MP_DEF, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                        }

                    }else{
                        gsDeviceQManager.addJob(new byte[0], MP_DEF, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                    }

                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support ISO-8859-1, so this catch only satisfies
                    // the checked exception.
                    e.printStackTrace();
                }
                break;

            case Internal:
                try {
                    if (COMMAND_OPEN != null) {
                        if (pBasics.isNotNullAndEmpty(COMMAND_OPEN.getValueConverted())){
                            gsDeviceQManager.addJob(COMMAND_OPEN.getValueConverted().getBytes("ISO8859-1"), MP_DEF, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                        }else{
                            gsDeviceQManager.addJob(new byte[0], MP_DEF, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                        }

                    }else{
                        gsDeviceQManager.addJob(new byte[0], MP_DEF, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            default:
                if (COMMAND_OPEN != null) {

                    try {
                        gsDeviceQManager.addJob(COMMAND_OPEN.getValueConverted().getBytes("ISO8859-1"), MP_DEF, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Bypasses the queue: it connects to printerAddress:port, writes the OPEN bytes and flushes.
     * It relies on processNetwork and Cache_Commands having set those fields first.
     */
    public class ClientThread implements Runnable {

        public ClientThread() {

        }

        @Override
        public void run() {

            Socket socket = null;

            try {

                InetAddress serverAddr = InetAddress.getByName(printerAddress);
                socket = new Socket(serverAddr, port);

                //send the message to the server
                COMMAND_OPEN.getValueConverted();
                socket.getOutputStream().write(COMMAND_OPEN.getValueConverted().getBytes("ISO8859-1"));
                socket.getOutputStream().flush();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closing sits outside the try, so a socket that was opened is closed even if writing
            // threw.
            if (socket != null){
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Accepts exactly two colon-separated parts. "drawerhost:9100" gives the address "drawerhost"
     * and port 9100, while "drawerhost", "a:b" or a string with more colons reset both fields to
     * "" and 0.
     */
    private void processNetwork(String nPort){
        String[] All = nPort.split(":");
        if (All.length == 2){
            try{
                printerAddress = All[0];
               port = Integer.parseInt(All[1]);
            }catch (Exception Exc){
                printerAddress = "";
                port = 0;
            }
        }else{
            printerAddress = "";
            port = 0;
        }
    }

}
