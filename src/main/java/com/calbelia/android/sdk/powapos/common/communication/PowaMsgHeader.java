package com.calbelia.android.sdk.powapos.common.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents S^3 protocol header.
 *
 */
public class PowaMsgHeader {

    /**
     * Header length.
     */
    public static final int HEADER_LENGTH = 5;
    /**
     * S^3 maximal sequence number.
     */
    public static final int SEQUENCE_MAX = 256;
    /**
     * S^3 sequences for inward messages placed in map. Each device specified with {@link DeviceType} has own sequence.
     */
    static volatile Map<Byte, Integer> sequencesInward = null;
    /**
     * S^3 sequences for outward messages placed in map. Each device specified with {@link DeviceType} has own sequence.
     */
    static volatile Map<Byte, Integer> sequencesOutward = null;
    //S^3 header.
    byte[] header = new byte[HEADER_LENGTH];

    /**
     * Instantiates a new Powa msg header.
     */
    public PowaMsgHeader() {
        super();
    }

    /**
     * Instantiates a new Powa msg header.
     *
     * @param header the header
     */
    public PowaMsgHeader(byte[] header) {
        this();
        // Arrays shorter than five bytes are ignored and the header stays all zero. Only the first
        // five bytes are copied, so a full frame with its payload can be passed in.
        if (header.length >= 5) {
            for (int i = 0; i < HEADER_LENGTH; i++) {
                this.header[i] = header[i];
            }
        }
    }

    /**
     * Get {@link #sequencesInward}, if the field was not set yet - initialize it with 0 and get it.
     *
     * @return the sequences
     */
    public static Map<Byte, Integer> getSequencesInward() {
        // The map is created on first access and filled with 0 for every DeviceType, so later
        // lookups find a value for every enum constant.
        if (sequencesInward == null) {
            sequencesInward = new HashMap<Byte, Integer>();
            fillSequences(sequencesInward, 0);
        }
        return sequencesInward;
    }

    /**
     * Get {@link #sequencesOutward}, if the field was not set yet - initialize it with 0 and get it.
     *
     * @return the sequences
     */
    public static Map<Byte, Integer> getSequencesOutward() {
        // Same lazy setup as the inward map, filled with 0 for every DeviceType.
        if (sequencesOutward == null) {
            sequencesOutward = new HashMap<Byte, Integer>();
            fillSequences(sequencesOutward, 0);
        }
        return sequencesOutward;
    }

    /**
     * Gets sequence outward.
     *
     * @param deviceType the device type
     * @return the sequence outward
     */
    public static int getSequenceOutward(DeviceType deviceType) {
        // Every DeviceType key was filled by fillSequences, so the lookup always has an Integer to
        // unbox.
        return getSequencesOutward().get(deviceType.getValue());
    }

    /**
     * Gets sequence inward.
     *
     * @param deviceType the device type
     * @return the sequence inward
     */
    public static int getSequenceInward(DeviceType deviceType) {
        return getSequencesInward().get(deviceType.getValue());
    }

    /**
     * Sets sequence outward.
     *
     * @param deviceType the device type
     * @param sequence   the sequence
     */
    public static void setSequenceOutward(DeviceType deviceType, int sequence) {
        getSequencesOutward().put(deviceType.getValue(), sequence);
    }

    /**
     * Sets sequence inward.
     *
     * @param deviceType the device type
     * @param sequence   the sequence
     */
    public static void setSequenceInward(DeviceType deviceType, int sequence) {
        getSequencesInward().put(deviceType.getValue(), sequence);
    }

    /**
     * Increases outward sequence of device type placed in {@link #sequencesOutward}.
     *
     * @param deviceType the device type
     */
    public static void incSequenceOut(DeviceType deviceType) {
        // Wraps modulo SEQUENCE_MAX so the counter always fits one header byte, e.g. 255 + 1
        // becomes 0.
        setSequenceOutward(deviceType, ((getSequenceOutward(deviceType) + 1) % SEQUENCE_MAX));
    }

    /**
     * Increases inward sequence of device type placed in {@link #sequencesInward}.
     *
     * @param deviceType the device type
     */
    public static void incSequenceIn(DeviceType deviceType) {
        setSequenceInward(deviceType, ((getSequenceInward(deviceType) + 1) % SEQUENCE_MAX));
    }

    /**
     * Decrease outward sequence of device type placed in {@link #sequencesOutward}.
     *
     * @param deviceType the device type
     */
    public static void decSequenceOut(DeviceType deviceType) {
        // Wraps the other way: 0 - 1 becomes SEQUENCE_MAX - 1, which is 255.
        int in = getSequenceOutward(deviceType) - 1;
        setSequenceOutward(deviceType, (in < 0) ? SEQUENCE_MAX - 1 : in);
    }

    /**
     * Decrease inward sequence of device type placed in {@link #sequencesInward}
     *
     * @param deviceType the device type
     */
    public static void decSequenceIn(DeviceType deviceType) {
        int in = getSequenceInward(deviceType) - 1;
        setSequenceInward(deviceType, (in < 0) ? SEQUENCE_MAX - 1 : in);
    }

    /**
     * Resets all inward and outward sequences to 0.
     */
    public static void resetAllSequences() {
        // Overwrites the entries in place instead of replacing the maps, so maps already handed
        // out by the getters stay current.
        fillSequences(getSequencesInward(), 0);
        fillSequences(getSequencesOutward(), 0);
    }

    /**
     * Fill map with all device types with given sequence.
     *
     * @param sequences map
     * @param number    to fill
     */
    private static void fillSequences(Map<Byte, Integer> sequences, int number) {
        for (DeviceType deviceType : DeviceType.values()) {
            sequences.put(deviceType.getValue(), number);
        }
    }

    /**
     * Initialize header with length, deviceType, messageType and sequence.
     *
     * @param length      of message
     * @param deviceType  to initialize
     * @param messageType to initialize
     * @param sequence    to initialize
     */
    public void init(long length, DeviceType deviceType, MessageType messageType, int sequence) {
        // Each setter writes its own byte of the header, so the order of these calls does not
        // matter.
        setLength(length);
        setDeviceType(deviceType);
        setMessageType(messageType);
        setSequence(sequence);
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public DeviceType getDeviceType() {
        // Returns null when byte 2 matches no DeviceType.
        return DeviceType.getValueOf(header[2]);
    }

    /**
     * Sets device type.
     *
     * @param deviceType the device type
     */
    public void setDeviceType(DeviceType deviceType) {
        header[2] = deviceType.getValue();
    }

    /**
     * Gets length.
     *
     * @return the length of message
     */
    public int getLength() {
        // Length is little-endian. For example, 300 (0x012C) is stored as header[0] = 0x2C and
        // header[1] = 0x01.
        int length = 0;
        length += header[0] & 0xFF;
        length += ((header[1] & 0xFF) << 8);
        return length;
    }

    /**
     * Sets length.
     *
     * @param length of message
     */
    public void setLength(long length) {
        // Only the low 16 bits are kept. For example, a length of 70000 (0x11170) is stored as
        // 0x1170, which is 4464.
        header[0] = (byte) (length & 0xFF);
        header[1] = (byte) ((length >> 8) & 0xFF);
    }

    /**
     * Gets message type.
     *
     * @return the message type
     */
    public MessageType getMessageType() {
        return MessageType.getValueOf(header[3]);
    }

    /**
     * Sets message type.
     *
     * @param messageType the message type
     */
    public void setMessageType(MessageType messageType) {
        header[3] = messageType.getValue();
    }

    /**
     * Resets sequence.
     */
    public void resetSequence() {
        // Clears the sequence byte of this header and also the shared inward and outward counters
        // for its device type.
        header[4] = 0;
        setSequenceInward(getDeviceType(), 0);
        setSequenceOutward(getDeviceType(), 0);
    }

    /**
     * Gets sequence.
     *
     * @return the sequence
     */
    public int getSequence() {
        return header[4] & 0xFF;
    }

    /**
     * Sets sequence.
     *
     * @param sequence the sequence
     */
    public void setSequence(int sequence) {
        // Only the low 8 bits are stored, so 256 becomes 0.
        header[4] = (byte) sequence;
    }

    /**
     * Copy header content to given array.
     *
     * @param dataWithHeader the data with header
     * @return byte [ ]
     */
    public byte[] copyHeaderTo(byte[] dataWithHeader) {
        // An array shorter than HEADER_LENGTH is returned unchanged. Bytes after the first five
        // are never touched.
        if (dataWithHeader.length >= HEADER_LENGTH) {
            for (int i = 0; i < HEADER_LENGTH; i++) {
                dataWithHeader[i] = header[i];
            }
        }
        return dataWithHeader;
    }

    /**
     * The enum Message type.
     */
    public enum MessageType {

        /**
         * The Data.
         */
        DATA((byte) 0x00),
        /**
         * The Acknowledgement.
         */
        ACKNOWLEDGEMENT((byte) 0x01),
        /**
         * The Event.
         */
        EVENT((byte) 0x02);

        private byte value;

        private MessageType(byte messageType) {
            this.value = messageType;
        }

        /**
         * Determines MessageType for given byte.
         *
         * @param value byte to inspect
         * @return founded MessageType
         */
        public static MessageType getValueOf(byte value) {
            for (MessageType messageType : MessageType.values()) {
                if (messageType.getValue() == value) {
                    return messageType;
                }
            }
            // Callers get null for a byte that matches no message type.
            return null;
        }

        /**
         * Gets value.
         *
         * @return value of MessageType
         */
        public byte getValue() {
            return value;
        }
    }

    /**
     * The enum Device type.
     */
    public enum DeviceType {

        /**
         * The Mcu.
         */
        MCU((byte) 0),
        /**
         * The Printer.
         */
        PRINTER((byte) 1),
        /**
         * The Cash drawer.
         */
        CASH_DRAWER((byte) 2),
        /**
         * The Rotation sensor.
         */
        ROTATION_SENSOR((byte) 3),
        /**
         * The Usbcom internal.
         */
        USBCOM_INTERNAL((byte) 4),
        /**
         * The Usbcom 1.
         */
        USBCOM_1((byte) 6),
        /**
         * The Usbcom 2.
         */
        USBCOM_2((byte) 5),
        /**
         * The Ftdi internal.
         */
        FTDI_INTERNAL((byte) 7),
        /**
         * The Ftdi 1.
         */
        FTDI_1((byte) 9),
        /**
         * The Ftdi 2.
         */
        FTDI_2((byte) 8),
        /**
         * The Hid internal.
         */
        HID_INTERNAL((byte) 10),
        /**
         * The Hid 1.
         */
        HID_1((byte) 11),
        /**
         * The Hid 2.
         */
        HID_2((byte) 12),
        /**
         * The Scanner mcu.
         */
        SCANNER_MCU((byte) 0x30),
        /**
         * The Scanner ssi.
         */
        SCANNER_SSI((byte) 0x31),
        /**
         * The Scanner barcode.
         */
        SCANNER_BARCODE((byte) 0x32);
        /**
         * Values do not follow declaration order (USBCOM_1 is 6, USBCOM_2 is 5), so lookups must
         * go by value, never by ordinal.
         */
        private byte value;

        private DeviceType(byte deviceType) {
            this.value = deviceType;
        }

        /**
         * Determines DeviceType for given byte.
         *
         * @param value byte to inspect
         * @return founded DeviceType
         */
        public static DeviceType getValueOf(byte value) {
            for (DeviceType deviceType : DeviceType.values()) {
                if (Byte.compare(deviceType.getValue(), value) == 0) {
                    return deviceType;
                }
            }
            // Callers get null for a byte that matches no device type.
            return null;
        }

        /**
         * Gets value.
         *
         * @return DeviceType value
         */
        public byte getValue() {
            return value;
        }
    }
}
