/*
 * Writes command bytes to a USB device's bulk-OUT endpoint over a connection shared with the
 * reader. Commands go into a queue guarded by its own monitor, and sendOneCommand takes the next
 * entry and writes it with a blocking bulk transfer. Callers choose where that happens: on the
 * calling thread (sendDirect), on one short-lived drain thread (sendWithThread), or on a thread
 * that polls the queue for a while before draining (sendEconomic). isSending is read and set under
 * the queue lock, so at most one background drain thread runs at a time. A failed transfer
 * releases the interface, closes the connection and marks the owning socket disconnected.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbCommandQueue;

import java.nio.ByteBuffer;

public class PowaUsbHostSender {

	private String TAG =PowaUsbHostSocket.class.getSimpleName();
	UsbEndpoint epBulkOUT;
	UsbDeviceConnection usbConn;
    UsbInterface usbIf;
	Handler clientHandler;
	boolean closeCommand=false;
	boolean isSending=false;
	UsbCommandQueue commandList;
	byte[] commandToSend;
    PowaUsbHostSocket parent;

    public PowaUsbHostSender(UsbDeviceConnection usbConn,UsbInterface usbIf, UsbEndpoint epBulkOUT, Handler usbSenderHandler, PowaUsbHostSocket powaUsbHostSocket) {
        this.usbConn = usbConn;
        this.usbIf = usbIf;
        this.epBulkOUT = epBulkOUT;
        this.clientHandler = usbSenderHandler;
        this.parent=powaUsbHostSocket;
        commandList = new UsbCommandQueue();
    }

    /**
     * Returns 0 once this endpoint's request completes and -1 if any step throws; no byte count is
     * reported.
     */
    public int queueWrite(byte[] commandToSend) {
        UsbRequest request = new UsbRequest();
        int length;
        try {
            //ASynchronous algorithm
            final byte[] buffer = new byte[commandToSend.length+1];
            final ByteBuffer byteBuffer = ByteBuffer.allocate(buffer.length);
            byteBuffer.put(commandToSend);
            final int writeLength = commandToSend.length;
            request.initialize(usbConn, epBulkOUT);
            request.queue(byteBuffer, writeLength);
            PowaLog.getInstance().logInternal(TAG,"Enqueueing usb write request");

            // requestWait returns any completed request on the shared connection, so completions
            // for other endpoints are skipped until the bulk-OUT one arrives.
            UsbRequest r = usbConn.requestWait();
            while (!epBulkOUT.equals(r.getEndpoint())) {
                Log.e(TAG,"is not our usb write request");
                r = usbConn.requestWait();
            }
            PowaLog.getInstance().logInternal(TAG,"our usb write request is here");
            //We finally clear our bytebuffer
            byteBuffer.clear();
            request.close();
            length = 0;
        }catch (Exception ex){
            request.close();
            ex.printStackTrace();
            length = -1;
        }
        return length;
    }

    /**
     * The messageID argument is passed on, but sendToClientHandler only clears the parent's
     * connected flag.
     */
    private void releaseUsbResources(int messageID) {
        PowaLog.getInstance().log(TAG,"Closing Sender Thread");
        if (usbConn.releaseInterface(usbIf)){
            PowaLog.getInstance().log(TAG,"usbInterface released in sender object");
        }else {
            PowaLog.getInstance().log(TAG,"usbInterface did not release properly in sender object");
        }
        usbConn.close();
        sendToClientHandler(messageID);
        usbConn = null;
        usbIf =  null;
        clientHandler = null;
    }



    /**
     * The caller must hold the commandList lock. bulkTransfer blocks for up to 1000 ms; a negative
     * result is failure, while zero bytes written still counts as success.
     */
    private boolean sendOneCommand() {
        commandToSend = commandList.getNext();
        int result = usbConn.bulkTransfer(epBulkOUT, commandToSend, commandToSend.length, 1000);
        return result>=0;
    }

    //Sends a command via USB on the current Thread.
    public void sendDirect(byte[] command) {
        if (closeCommand == true) {
            PowaLog.getInstance().log(TAG,"Sender object closed");
        } else {
            synchronized (commandList) {
                commandList.addLast(command);

                if (!sendOneCommand()) {
                    PowaLog.getInstance().logError(TAG,"Leaving Writing Thread because an exception was thrown");
                    releaseUsbResources(1);
                }
            }
        }
    }

    //Sends a command via USB on a new Thread.
    public void sendWithThread(byte[] command) {
        if (closeCommand != true) {
            synchronized (commandList) {
				// The array is copied so the caller can reuse or change its own array after the
				// call returns.
				byte[] cmdCopy = new byte[command.length];
				System.arraycopy(command, 0, cmdCopy, 0, cmdCopy.length);
                commandList.addLast(cmdCopy);
                if (!isSending) {
                    isSending = true;

                    new Thread(new Runnable() {
                        @Override
			            public void run() {
                            PowaLog.getInstance().logInternal(TAG, "Starting Sender temporary thread");
                            // The drain thread holds the lock for the whole drain, so callers
                            // adding commands block until the queue is empty and isSending is
                            // cleared.
                            synchronized (commandList) {
                                while (!commandList.isEmpty()) {
                                    if (!sendOneCommand()) {
                                        PowaLog.getInstance().logError(TAG,"Leaving Writing Thread because an exception was thrown");
                                        releaseUsbResources(1);
                                        return;
                                    }
                                }
                                PowaLog.getInstance().logInternal(TAG, "Leaving Sender thread");
                                isSending = false;
                            }
                        }
                    }).start();
                }
            }
        }
    }

    //Sends a command via USB on a new Thread.
    public void sendEconomic(byte[] command) {
        synchronized (commandList) {
            commandList.addLast(command);
            if (!isSending) {
                isSending = true;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PowaLog.getInstance().logInternal(TAG, "Starting Sender temporary thread");

                        final int MAX_TIME_OUT_MS = 5000;
                        final int TIME_OUT_INTERNAL_MS = 1;

                          // Counts down once per successful 1 ms sleep, so the polling window
                          // lasts at least 5000 ms. An interrupted sleep does not decrement the
                          // count, which lengthens the window.
                          int count = MAX_TIME_OUT_MS;

                          while (count > 0) {
                            // The lock is taken for only one send per tick, so other threads can
                            // append between ticks; for example, three commands added quickly are
                            // sent on three consecutive ticks.
                            synchronized (commandList) {
                              if (!commandList.isEmpty()) {
                                if (!sendOneCommand()) {
                                  PowaLog.getInstance().logError(TAG,"Leaving Writing Thread because an exception was thrown");
                                  releaseUsbResources(1);
                                  return;
                                }
                              }
                            }

                            try {
                              Thread.sleep(TIME_OUT_INTERNAL_MS);
                              count--;
                            } catch (InterruptedException e) {
                              e.printStackTrace();
                            }
                          }

                          // A final drain sends anything added during the last tick before
                          // isSending is cleared, so the next caller starts a new thread.
                          synchronized (commandList) {
                            while (!commandList.isEmpty()) {
                              if (!sendOneCommand()) {
                                PowaLog.getInstance().logError(TAG,"Leaving Writing Thread because an exception was thrown");
                                releaseUsbResources(1);
                                return;
                              }
                            }
                            PowaLog.getInstance().logInternal(TAG, "Leaving Sender temporary thread");
                            isSending = false;
                          }
                      }
                }).start();
            }
        }
    }


	/**
	 * The messageID parameter is not used; the only effect is marking the parent socket
	 * disconnected.
	 */
	private void sendToClientHandler(int messageID) { parent.isConnected= false; }

	public void close() {
        // Stops later sendDirect and sendWithThread calls; commands already queued or being sent
        // are not affected.
        closeCommand = true;
	}
}
