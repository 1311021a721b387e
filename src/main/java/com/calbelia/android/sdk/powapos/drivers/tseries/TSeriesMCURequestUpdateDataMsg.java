/*
 * Streams firmware or boot code to the MCU in 200-byte chunks, each prefixed by five zero bytes
 * for the header and the command byte 0xF3. sendData splits the payload. On each reply, onReceive
 * sends the next chunk; after the last one it resets and passes the final reply to dataReceived.
 * After every reply, progress goes to either the firmware or the bootloader callback, chosen by
 * isUpdatingBoot.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.ArrayList;

class TSeriesMCURequestUpdateDataMsg extends PowaReqMsg
{
    /**
     * Set by the caller before sending, to route progress to the bootloader callback instead of
     * the firmware one.
     */
    public boolean isUpdatingBoot = false;

    public TSeriesMCURequestUpdateDataMsg(PowaDriverConn driverConn, Receiver receiver, byte[] updateData)
    {
        super(driverConn, receiver);
        this.data = updateData;

        this.hasSequence = true;
        this.timeout = 60000;
    }

    /**
     * Percentage of chunks sent so far, and 0 before chunks exist; with 3 chunks and currentChunk
     * 1 it returns 33.33, which onReceive truncates to 33.
     */
    public float getUpdatePercent()
    {
        return (dataChunks != null && dataChunks.size() > 0)
                ? (((float)currentChunk / (float)dataChunks.size())* 100f)
                : 0f;
    }

    @Override
    public void dataReceived(byte[] receivedData)
    {
        try
        {
            new PowaMsgHeader(receivedData);
            byte[] receivedDataFinal = getOnlyData(receivedData);
            notify(receivedDataFinal, getDataConverted(receivedDataFinal, "."));
        }
        catch (Exception e){ e.printStackTrace(); }
    }


    @Override
    protected void sendData(byte[] data)
    {
        isSending = true;
        this.currentChunk = 0;
        // totalChunk is set to the chunk size, 200, and that value is used as the slice length
        // below.
        final int startOffset = 200;
        this.totalChunk = startOffset;
        int chunkBufferSize = this.totalChunk;
        int bufferSize = data.length;

        //divide buffer into chunks
        dataChunks = new ArrayList<byte[]>();

        // An empty payload still sends one five-byte chunk of zeros, without the 0xF3 command
        // byte.
        if(bufferSize == 0)
        {
            byte[] chunk = new byte[5];
            dataChunks.add(chunk);

            //send chunk
            sendChunk();
            return;
        }

        //create chunks of data
        for(int i=0;i<bufferSize - chunkBufferSize + 1; i += chunkBufferSize)
        {
            // Only full slices are made here: 450 bytes gives i = 0 and 200 (the loop runs while i
            // < 251), and the remainder 450 % 200 = 50 then forms a third chunk from 400 to 450;
            // 400 bytes gives two chunks and no remainder.
            byte[] chunk = copyOfRange(data, i, i + chunkBufferSize);
            dataChunks.add(chunk);
        }

        //create last remaining chunk
        int lastChunkSize = bufferSize % chunkBufferSize;
        if(lastChunkSize != 0)
        {
            byte[] chunk = copyOfRange(data, bufferSize - lastChunkSize, bufferSize);
            dataChunks.add(chunk);
        }

        //send chunk
        sendChunk();
    }


    /**
     * Builds one chunk as five leading zero bytes, the command byte 0xF3, then data from start up
     * to end; a 200-byte slice becomes 206 bytes.
     */
    @Override
    protected byte[] copyOfRange(byte[] data, int start, int end)
    {
        //header (and interface type) + command id + data payload
        byte[] chunk = new byte[5+1+(end - start)];
        int counter = 5;
        chunk[counter] = (byte)0xF3;

        for(int i=start;i<end;i++)
        {
            counter++;
            chunk[counter] = data[i];
        }


        return chunk;
    }

    /**
     * Each reply advances the incoming sequence count and triggers the next chunk. Progress is
     * reported even after the last reply, and an exception resets the message, skipping the
     * progress report if it is thrown first.
     */
    @Override
    public void onReceive(byte[] receivedData)
    {

        //stop time out
        try
        {
            stopTimeout();
            PowaMsgHeader.incSequenceIn(header.getDeviceType());

            //handle reply and output data
            if (!isLast)
                sendChunk(); //send next packet/chunk
            else
            {
                reset(); //reset before calling dataReceived
                dataReceived(receivedData);
            }

            if (!isUpdatingBoot)
                PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateProgress((int)getUpdatePercent());
            else
                PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateProgress((int)getUpdatePercent());

        }
        catch (Exception e)
        {
           reset();
        }
    }


    /**
     * Overridden as a no-op, so no timer is started for each chunk, while stopTimeout is still
     * called on every reply.
     */
    @Override
    protected void startTimeout()
    {
        //do nothing
    }
}
