package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import java.util.LinkedList;

/**
 * Queue of commands waiting to be sent.
 */
public class UsbCommandQueue {

    /**
     * A FIFO with no synchronization. Callers that share it across threads must lock around it.
     */
    private LinkedList<byte[]> commandQueue = null;

    /**
     * Default constructor.
     */
    public UsbCommandQueue() {
        commandQueue = new LinkedList<byte[]>();
    }

    /**
     * Remove a byte[] from the head of the commandQueue.
     *
     * @return first element from the queue
     */
    public byte[] getNext() {
        // Returns null when the queue is empty instead of throwing.
        return commandQueue.poll();
    }

    /**
     * Add a byte[] into the end of the commandQueue.
     *
     * @param command the packet byte[] to be queued
     */
    public void addLast(byte[] command) {
        // A null command is accepted, and getNext would then return null for it just as for an
        // empty queue.
        commandQueue.addLast(command);
    }

    /**
     * Determines if commandQueue is empty.
     *
     * @return whether the commandQueue is empty
     */
    public boolean isEmpty() {
        return commandQueue.isEmpty();
    }

    /**
     * Gets size of commandQueue.
     *
     * @return size int
     */
    public int size() {
        return commandQueue.size();
    }

}
