package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;

/**
 * Reassembles a byte stream that arrives in arbitrary chunks into whole length-prefixed messages
 * and queues each complete one for pop().
 */
public class UsbPacketChecker
{
    // Message buffer
    byte[] receivingBuffer;

    // Response tail
    int tail;

    // Command queue
    UsbCommandQueue respQueue;

    // length of the incoming response
    int length;

    // Max length in bytes
    final static int MAX = 255;

    // Buffering state
    BUFFERING_STATE bufferingState;

    // Buffering state enum.
    enum BUFFERING_STATE {
        BUFFERING_LENGTH,
        BUFFERING_MESSAGE
    }

    private final static String TAG = UsbPacketChecker.class.getSimpleName();

    /**
     * The buffer holds exactly MAX bytes, so any accepted message (length 1 to 255) fits without
     * growing it.
     */
    public UsbPacketChecker()
    {
        // Initialize working properties
        receivingBuffer = new byte[MAX];
        respQueue = new UsbCommandQueue();

        // Clean properties
        clean();
    }

    /**
     * i is the number of valid bytes in result. A chunk may hold part of a message, exactly one,
     * or one message plus the start of the next.
     */
    public void insert(byte[] result, int i)
    {
        // Until both length bytes are known nothing else can be buffered, so a chunk that
        // completes no header stops here.
        if(bufferingState == BUFFERING_STATE.BUFFERING_LENGTH)
            if(!setLength(result, i))
                return;

        // Get final length
        length = getLength();

        // A bad header throws away only the partial message. The rest of this chunk is dropped
        // with it, and the next chunk is read as a new header.
        if(length > MAX || length == 0)
        {
            PowaLog.getInstance().logError(TAG, "Coming message had an invalid length value of: " + length);

            // Drop the packet and wait for the next one
            clean();
            return;
        }

        // Copy in buffer what is available
        if (length > tail + i)
        {
            // The copy starts at offset 0 of result and covers the two length bytes setLength
            // already placed, so the length counts the header too. For 05 00 AA BB CC, length is 5
            // and the queued message keeps all 5 bytes.
            System.arraycopy(result, 0, receivingBuffer, tail, i);

            // Increase tail to the next available space
            tail += i;
        }
        else if (length == tail + i)
        {
            // The chunk ends exactly on the message boundary.
            System.arraycopy(result, 0, receivingBuffer, tail, i);

            // Deploy message
            byte[] message = new byte[length];
            System.arraycopy(receivingBuffer, 0, message, 0, message.length);

            // Add message into queue for processing
            respQueue.addLast(message);

            // Clean the props for potential next packet
            clean();
        }
        else
        {
            // Buffer length to write.
            int bufferLength = length - tail;

            // Only the bytes that finish this message are copied. The rest belongs to the next
            // message.
            System.arraycopy(result, 0, receivingBuffer, tail, bufferLength);

            // Deploy message
            byte[] message = new byte[length];
            System.arraycopy(receivingBuffer, 0, message, 0, message.length);

            // Add message into queue for processing
            respQueue.addLast(message);

            // Clean the props for potential next packet
            clean();

            // Determine remaining data
            int remLength = i - bufferLength;
            byte[] remData = new byte[remLength];

            // The leftover bytes are fed back through insert, so one chunk holding n messages
            // nests n calls deep.
            System.arraycopy(result, bufferLength, remData, 0, remData.length);

            // Call recursively with the data belonging to the next packet
            insert(remData, remLength);
        }
    }

    /**
     * Reads the header as little-endian with the low byte first: 0x0A, 0x01 gives 266, which fails
     * the MAX check.
     */
    private int getLength()
    {
        // & 0xff stops sign extension: byte 0xC8 reads as 200, not -56.
        return length = ((receivingBuffer[1] & 0xff) << 8 | (receivingBuffer[0] & 0xff));
    }

    /**
     * Returns true only when a valid header is now known and the message bytes can be copied.
     */
    private boolean setLength (byte[] result, int i)
    {
        // The length is taken from the two header bytes once they are in the buffer.
        if( i >= 2)
        {
            // Add length in buffer
            receivingBuffer[tail] = result[0];
            // tail is not advanced, so insert writes these same two bytes over this spot again.
            receivingBuffer[tail+1] = result[1];

            // Get message length.
            length = getLength();

            // Change the buffering state.
            bufferingState = BUFFERING_STATE.BUFFERING_MESSAGE;

            // A zero length would never finish a message, and anything above MAX would overrun
            // receivingBuffer.
            if(length > MAX || length == 0)
            {
                // Log error!!!
                PowaLog.getInstance().logError(TAG, "Coming message had an invalid length value of: " + length);

                // Drop the packet and wait for the next one
                clean();

                return false;
            }

            return true;
        }
        else
        {
            // Add overflow to the receiving buffer
            receivingBuffer[tail++] = result[0];

            // Change buffering state if length has been received.
            if(tail > 1)
                bufferingState = BUFFERING_STATE.BUFFERING_MESSAGE;

            // A one-byte chunk is stored but never passed on to the message copy. insert returns
            // before copying it again.
            return false;
        }
    }

    // Returns true if no packages are waiting in the queue
    public boolean isEmpty()
    {
        return respQueue.isEmpty();
    }

    // Returns one full message in the queue if available
    public byte[] pop()
    {
        return respQueue.getNext();
    }

    // Clean the props for potential next packet
    private void clean()
    {
        // Reset tail and length
        tail = 0;
        // Zeroing bytes 0 and 1 makes getLength read 0 until a new header is stored.
        length = 0;

        // Reset the length bytes
        receivingBuffer[0] = receivingBuffer[1] = 0;

        // Reset buffering state
        bufferingState = BUFFERING_STATE.BUFFERING_LENGTH;
    }
}
