/*
 * Sends a data string to a device, prefixed by the converted value of the model's SEND command,
 * over whichever connection kind the device uses. Cache_Commands picks the SEND command out of the
 * device model, and Command_SendData then writes prefix plus data. For a network connection it
 * parses the configured "host:port" into the printerAddress and port fields and hands the bytes to
 * a background ClientThread that opens a socket. For USB and any other kind but Internal it writes
 * through the base class port and then closes and disposes of it.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.net.InetAddress;
import java.net.Socket;

public class gsDeviceVMA extends gsBaseDevice {

    // Comandos
    protected gsDeviceCommand COMMAND_SEND;

    public gsDeviceVMA(){
        super();
    }

    public gsDeviceVMA(gsBaseDevice iniVal){
        super(iniVal);
    }

    @Override
    public int Command_Test() {

        // The result is 0 whatever happens in the send; nothing from it is checked.
        Command_SendData("");
        // TODO: COMO RESPONDEMOS SI TODO VA BIEN ??????
        return 0;

    }

    @Override
    protected void Cache_Commands(){

        super.Cache_Commands();

        // If the model lists several SEND entries the last one wins; with none, COMMAND_SEND stays
        // null and the USB and default branches send nothing.
        for(gsDeviceCommand item : getDeviceModel().getDeviceCommands().getCommands()){
            if (item.getCommand().equals("SEND")){
                COMMAND_SEND = item;
            }
        }
    }

    public void Command_SendData(String data) {

        // Nothing is sent unless pBasics.isNotNullAndEmpty accepts data.
        if (pBasics.isNotNullAndEmpty(data)) {
            switch (getConnectionKind()) {
                // Internal connections send nothing.
                case Internal:
                    break;
                case Network:
                    // Must run before the thread starts: ClientThread reads printerAddress and
                    // port from this object, and Thread.start makes these writes visible to it.
                    processNetwork(getPort());
                    // The socket work runs off the calling thread, so this method returns before
                    // the send finishes and socket errors are only printed, never returned.
                    Thread thread = new Thread(new ClientThread(data.getBytes()));
                    thread.start();
                    break;
                case USB:
                    if (COMMAND_SEND != null) {
                        SendText(pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(), data.getBytes()));
                        // The port is not kept open between sends.
                        ClosePort();
                        DisposePort();
                    }
                    break;
                default:
                    if (COMMAND_SEND != null) {
                        SendText(pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(), data.getBytes()));
                        ClosePort();
                        DisposePort();
                    }
                    break;
            }
        }
    }


    private int port;
    private String printerAddress;

    // Separa "host:puerto"; si no es válido deja la dirección vacía y el puerto a 0
    private void processNetwork(String adress) {

        String[] address = adress.split(":");
        if (address.length == 2){
            try{
                this.printerAddress = address[0];
                this.port           = Integer.parseInt(address[1]);
            }catch (Exception ex){
                this.printerAddress = "";
                this.port = 0 ;
            }
        }else{
            this.printerAddress = "";
            this.port = 0 ;
        }

    }

    /**
     * Runnable that connects to the parsed address and port, writes the SEND prefix followed by
     * its data in one write, flushes and closes the socket.
     */
    public class ClientThread implements Runnable {

        private byte[] data ;

        public ClientThread(byte[] data) {
            this.data=data;
        }

        @Override
        public void run() {

            Socket socket = null;
            try {

                InetAddress serverAddr = InetAddress.getByName(printerAddress);
                socket = new Socket(serverAddr, port);
                byte[] datoEnviar = pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(),data);
                socket.getOutputStream().write(datoEnviar, 0, datoEnviar.length);
                socket.getOutputStream().flush();

            } catch (Exception ex) {
                ex.printStackTrace() ;
            }
            // Closing sits outside the try so the socket is released even when writing fails; a
            // failed lookup or connect leaves socket null.
            if (socket != null)
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

}
