package com.calbelia.android.sdk.powapos.common.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes bytes as packets with a header byte. A header of 0..127 is followed by that many plus
 * one literal bytes. A header of -1..-127 is followed by one byte that repeats one minus the
 * header times.
 */
public class PackBits {

    /**
     * The maximum length of one pack bit packet.
     */
    private static final int MAX_PACKET_LENGTH = 128;

    /**
     * Inner class for wrapping an output stream of a fixed size.
     *
     */
    class MyByteArrayOutputStream extends OutputStream {
        /**
         * the internal stream counter which counts the written data.
         */
        private int count = 0;

        /**
         * internal byte buffer for storing the memory.
         */
        private final byte[] bytes;

        /**
         * Constructor.
         *
         * @param size
         *            the memory size in bytes.
         */
        public MyByteArrayOutputStream(final int size) {
            bytes = new byte[size];
        }

        /**
         *
         * {@inheritDoc}
         *
         */
        @Override
        public void write(final int b) throws IOException {
            if (count < bytes.length) {
                bytes[count] = (byte) b;
                count++;
            } else {
                throw new IOException("Write exceeded expected length ("
                        + count + ", " + bytes.length + ")");
            }
        }

        /**
         * The result starts with offset zero bytes, leaving room for a prefix, followed by the
         * written data.
         */
        public byte[] toByteArray(int offset) {

            if(count < bytes.length || offset != 0) {
                byte[] compressed = new byte[count + offset];
                System.arraycopy(bytes,0, compressed, offset, count);
                return compressed;
            } else {
                return bytes;
            }
        }

        /**
         * @return the number of written bytes.
         */
        public int getBytesWritten() {
            return count;
        }
    }

    /**
     * Compresses the data with the PackBits (Mac OS
     * Run-Length-Encoding) technique.
     *
     * @return compressed byte array
     */
    public byte[] compress(byte[] data, int offset) throws IOException {
        // Output capacity is twice the input length, and writing past it throws IOException from
        // write.
        MyByteArrayOutputStream buffer = new MyByteArrayOutputStream(data.length * 2);

        int dataOffset = 0;

        while (dataOffset < data.length) {
            // pos is where the next pair of equal bytes starts. If it equals dataOffset, a run of
            // at least two starts here. Example: {5,5,5} becomes {0xFE, 5}.
            int pos = findNextDuplicate(data, dataOffset);
            // checking for a run of matching data
            if (pos == dataOffset) {

                // on a regular basis a packet can have a length up to 128
                final int length = Math.min(findRunLength(data, pos), MAX_PACKET_LENGTH);

                // create a new packet for holding the run
                buffer.write(-(length - 1));
                buffer.write(data[dataOffset]);
                dataOffset += length;
            } else {
                // else deal with unique data bytes

                // the length of the unique data
                int length = pos - dataOffset;

                // checking around if there is some small amount unique data
                // in front of runs
                if (pos > 0) {
                    // A run shorter than three that follows the literal bytes is folded into the
                    // literal packet. Example: {1,2,2,3} becomes one packet {3,1,2,2,3}.
                    final int runLength = findRunLength(data, pos);
                    if (runLength < 3) {
                        pos = findNextDuplicate(data, dataOffset
                                + length + runLength);
                        if (pos != (dataOffset + length + runLength)) {
                            length = pos - dataOffset;
                        }
                    }
                }

                // special handling if there is still a length to be computed
                if (pos < 0) {
                    // No pair remains, so everything left is literal. Example: {1,2,3} becomes
                    // {2,1,2,3}.
                    length = data.length - dataOffset;
                }

                // limit length to maximum packet length
                length = Math.min(length, MAX_PACKET_LENGTH);

                // create new packet for holding unique data
                buffer.write(length - 1);
                for (int i = 0; i < length; i++) {
                    buffer.write(data[dataOffset++]);
                }
            }
        }
        return buffer.toByteArray(offset);
    }

    /**
     * @param data
     * @param pos
     * @return the position of the next duplicate sequence.
     */
    private int findNextDuplicate(final byte[] data, final int pos) {
        // Returns the index of the first of the next two equal adjacent bytes at or after pos, or
        // -1 when there is none. Example: {1,2,2} from 0 returns 1.
        if (pos >= data.length) { return -1; }
        byte value = data[pos];
        int i = pos + 1;

        // try to find the next sequence of 2 matching data
        // bytes. Furthermore guard for index out bounds.
        while (i < data.length && data[i] != value) {
            value = data[i];
            i += 1;
        }

        // now return position of matching data or minus 1
        // if the index exceeds the data length.
        return (i < data.length) ? i - 1 : -1;
    }

    /**
     * Finds the run length of duplicate sequences.
     *
     * @param data
     *            the source data.
     * @param offset
     *            the start position.
     * @return the length.
     */
    private int findRunLength(byte[] data, int offset) {
        // Always at least 1, since it counts data[offset] itself.
        final byte value = data[offset];
        int i = offset + 1;

        while (i < data.length && data[i] == value) {
            i += 1;
        }
        return i - offset;
    }
}
