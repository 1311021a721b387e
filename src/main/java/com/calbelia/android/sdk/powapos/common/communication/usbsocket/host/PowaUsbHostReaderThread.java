/*
 * Runs a background loop that reads bulk-IN transfers from a claimed USB interface and forwards
 * each complete packet to an Android Handler. Each pass queues one asynchronous UsbRequest sized
 * to the endpoint's max packet size, waits for it, copies the bytes into a fixed 512-byte array
 * and feeds them to a packet checker, whose popped packets are posted with what=2. The loop ends
 * when close() has set its flag before the next read, or when a read yields zero or fewer bytes.
 * In both cases the interface is released, the connection closed and the owning socket marked
 * disconnected.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbPacketChecker;

import java.nio.ByteBuffer;

public class PowaUsbHostReaderThread extends Thread {

    /**
     * Size of commandResponse, the array that each completed read is copied into before it is
     * handed to the packet checker.
     */
    private static final int MAX_READ = 512;

    UsbDeviceConnection usbConn;
    UsbInterface usbIf;
    UsbEndpoint epBulkIN;
    private String TAG = PowaUsbHostReaderThread.class.getSimpleName();
    Handler clientHandler;
    boolean running;
    boolean closeCommand;
    UsbPacketChecker respFormer;
    State currentState;
    PowaDriverConn.ConnectionEvents powaUsbInterface;
    PowaUsbHostSocket parent;
    UsbRequest request;
    ByteBuffer readBuffer;
    byte[] commandResponse = new byte[MAX_READ];



    public PowaUsbHostReaderThread(UsbDeviceConnection usbConn,UsbInterface usbIf, final UsbEndpoint epBulkIN, Handler usbReaderHandler, PowaDriverConn.ConnectionEvents powaUsbInterface,
                                   PowaUsbHostSocket powaUsbHostSocket) {


        // Fields are assigned only when the connection, interface, endpoint and handler are all
        // non-null; otherwise every field except commandResponse and TAG stays null.
        if( usbConn!=null && usbIf !=null && epBulkIN !=null && usbReaderHandler != null){
            this.clientHandler = usbReaderHandler;
            this.epBulkIN = epBulkIN;
            this.usbIf = usbIf;
            this.usbConn=usbConn;
            respFormer =  new UsbPacketChecker();
            currentState = State.WAITING_RESPONSE;
            this.powaUsbInterface = powaUsbInterface;
            this.parent=powaUsbHostSocket;
            request = new UsbRequest();
            // The buffer capacity is the endpoint's max packet size, so each queued read asks for
            // at most one packet's worth of bytes.
            readBuffer = ByteBuffer.allocate(epBulkIN.getMaxPacketSize());
        }


    }



    @Override
    public void run() {
        super.run();
        running = true;
        while (running) {
            if (currentState == State.WAITING_RESPONSE) {
                // closeCommand is checked only between reads, so after close() the thread leaves
                // once the current blocking read completes.
                if (closeCommand) {
                    running = false;
                } else {
                    int readRequests = readCommandResponse();
                    // A zero-byte read counts as a failure here, the same as the -1 returned on an
                    // exception.
                    if (readRequests <= 0) {
                        currentState = State.ERROR;
                    }
                }
            } else if (currentState == State.ERROR) {
                PowaLog.getInstance().logError(TAG,"Leaving Reading Thread because an exception was thrown");
                // The ERROR branch returns directly, so the release with 4 after the loop runs
                // only on a requested close.
                releaseUsbResources(5);
                return;
            }
        }
        releaseUsbResources(4);
    }


    private int readCommandResponse() {
        int usbReadValue = queueRead();
            if (usbReadValue > 0) {
                try {
                    // An exception from insert is logged only; whatever packets the checker
                    // already holds are still drained below.
                    respFormer.insert(commandResponse, usbReadValue);
                } catch (Exception e) {
                    PowaLog.getInstance().logError(TAG, e.getMessage());
                    e.printStackTrace();
                }
                // One read can complete several packets, or none if the bytes are only a partial
                // packet.
                while (!respFormer.isEmpty()) {
                    byte[] response = respFormer.pop();
                    //Write to client handler
                    sendMesgToClientHandler(response, 2);
                }
            }
            return usbReadValue;
    }


    private void sendMesgToClientHandler(byte[] data, int msgId) {
        // With null data nothing is posted; instead the parent socket is marked disconnected.
        if(data!=null){
            Message msgToHandler = clientHandler.obtainMessage();
            msgToHandler.what = msgId;
            msgToHandler.obj = data;
            msgToHandler.sendToTarget();
        }else{
            parent.setConnected(false);
        }
    }

    private void releaseUsbResources(int messageId){

        // The interface is released before the connection is closed, and the fields are nulled
        // afterward.
        if (usbConn.releaseInterface(usbIf)){
            PowaLog.getInstance().log(TAG,"usbInterface released in reader object");
        }else {
            PowaLog.getInstance().log(TAG,"usbInterface did not release properly in reader object");
        }
        usbConn.close();
        sendMesgToClientHandler(null, messageId);
        clientHandler = null;
        epBulkIN =  null;
        usbConn = null;
        respFormer = null;
    }

    private void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            PowaLog.getInstance().logError(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    //----------Asycnhronous-------
    public int queueRead (){
        try {

            //Get result of the read request directly from the usbDeviceConnection queue

            request.initialize(usbConn, epBulkIN);
            // queue a bulk request
            request.queue(readBuffer, readBuffer.capacity());
            // requestWait blocks until any request on this connection completes, including the
            // sender's write requests, so completions for other endpoints are skipped until the
            // bulk-IN one arrives.
            UsbRequest r = usbConn.requestWait();
            while (!epBulkIN.equals(r.getEndpoint())){
                PowaLog.getInstance().logError(TAG,"URB is not our read URB");
                r = usbConn.requestWait();
            }
            //Now we have an efficient read request returned
            int usbReadValue = readBuffer.position();
            System.arraycopy(readBuffer.array(),0,commandResponse,0,usbReadValue);
            //We finally clear our bytebuffer
            readBuffer.clear();
            request.close();
            return usbReadValue;
        }catch (Exception ex){
            request.close();
            PowaLog.getInstance().logError(TAG,ex.getMessage());
            ex.printStackTrace();
            return -1;
        }
    }

    public void close() {
        // Only sets a flag; it does not interrupt a read already waiting.
        closeCommand = true;
    }

    //States for USB communication
    public enum State{
        WAITING_RESPONSE,ERROR;

    }

}
