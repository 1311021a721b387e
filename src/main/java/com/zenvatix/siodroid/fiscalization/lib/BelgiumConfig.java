/*
 * Converts the module's network settings between separate field values and the fixed 35-byte
 * packet. The field constructor keeps values as given, the byte constructor decodes a packet, and
 * getConfig encodes the fields back using the same offsets. getConfig always writes the
 * configuration kind byte and leaves the three reserved bytes at zero. The MAC is read as
 * colon-separated uppercase hex and written from ':' or '-' separated hex, so a decoded MAC
 * encodes back to the same six bytes.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Network settings of the Belgian fiscal data module, as the 35-byte packet exchanged by UDP
 * broadcast on broadcastPort (cBroadcastUDP): search replies carry it, and a configuration send
 * writes it back. Layout: kind (1), MAC (6), version (4 ASCII), module IP (4), module port (2),
 * subnet mask (4), default gateway (4), destination IP (4), destination port (2), mode (1),
 * 3 reserved. Ports are big-endian.
 */
public class BelgiumConfig {
    /**
     * Static and not final, so every instance shares one value and a change applies to the whole
     * process.
     */
    public static int broadcastPort = 8888;

    /**
     * 1 + 6 + 4 + 4 + 2 + 4 + 4 + 4 + 2 + 1 + 3 = 35 bytes.
     */
    public static final int CONFIG_SIZE = 35;
    public static final byte KIND_SEARCH = '?';
    public static final byte KIND_CONFIG = 'C';

    private String mac;
    private String version;
    private String destinationIp;
    private int destinationPort;
    private String moduleIp;
    private int modulePort;
    private String defaultGateway;
    private int mode;
    private String subnetMask;

    public BelgiumConfig(String mac, String version, String destinationIp, int destinationPort, String moduleIp,
                         int modulePort, String defaultGateway, int mode, String subnetMask) {
        this.mac = mac;
        this.version = version;
        this.destinationIp = destinationIp;
        this.destinationPort = destinationPort;
        this.moduleIp = moduleIp;
        this.modulePort = modulePort;
        this.defaultGateway = defaultGateway;
        this.mode = mode;
        this.subnetMask = subnetMask;
    }

    /**
     * Reads a packet laid out as getConfig writes it.
     */
    public BelgiumConfig(byte[] config) {
        // Reads offsets 1 to 31 only, so the packet must hold at least 32 bytes; the kind byte and
        // the reserved tail are not checked.
        StringBuilder macText = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            if (i > 1) macText.append(':');
            // Masking with 0xFF keeps the byte unsigned, so 0xAB prints as "AB" rather than a
            // sign-extended value.
            macText.append(String.format(Locale.ENGLISH, "%02X", config[i] & 0xFF));
        }
        this.mac = macText.toString();
        // Trimming undoes the padding that getConfig adds, e.g. "12  " becomes "12".
        this.version = new String(config, 7, 4, StandardCharsets.ISO_8859_1).trim();
        this.moduleIp = getIp(config, 11);
        this.modulePort = getPort(config, 15);
        this.subnetMask = getIp(config, 17);
        this.defaultGateway = getIp(config, 21);
        this.destinationIp = getIp(config, 25);
        this.destinationPort = getPort(config, 29);
        this.mode = config[31] & 0xFF;
    }

    public byte[] getConfig() {
        byte[] config = new byte[CONFIG_SIZE];
        config[0] = KIND_CONFIG;
        // A null MAC becomes "", which splits into one empty part; that part fails to parse, so
        // all six bytes stay 0. Parts after the sixth are ignored.
        String[] macParts = (mac == null ? "" : mac).split("[:-]");
        for (int i = 0; i < 6 && i < macParts.length; i++) {
            try {
                // Hex digits in either case parse; the byte cast keeps only the low 8 bits, so
                // "1FF" is stored as 0xFF.
                config[1 + i] = (byte) Integer.parseInt(macParts[i].trim(), 16);
            } catch (NumberFormatException ignored) {
            }
        }
        // "%-4s" pads to at least four characters, e.g. "12" becomes "12  ", and only the first
        // four bytes are copied, so a longer version is cut.
        byte[] versionBytes = String.format(Locale.ENGLISH, "%-4s", version == null ? "" : version).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(versionBytes, 0, config, 7, 4);
        setIp(config, 11, moduleIp);
        setPort(config, 15, modulePort);
        setIp(config, 17, subnetMask);
        setIp(config, 21, defaultGateway);
        setIp(config, 25, destinationIp);
        setPort(config, 29, destinationPort);
        // Only the low 8 bits of mode are kept.
        config[31] = (byte) mode;
        return config;
    }

    private static String getIp(byte[] data, int offset) {
        return (data[offset] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "." + (data[offset + 2] & 0xFF) + "." + (data[offset + 3] & 0xFF);
    }

    private static int getPort(byte[] data, int offset) {
        // High byte first: 0x22 0xB8 gives 8888.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /**
     * Dotted address into four bytes; parts that are missing or not numbers stay 0.
     */
    private static void setIp(byte[] data, int offset, String ip) {
        String[] parts = (ip == null ? "" : ip).trim().split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            try {
                // The cast wraps values above 255, e.g. "300" is stored as 44.
                data[offset + i] = (byte) Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static void setPort(byte[] data, int offset, int port) {
        // 8888 is written as 0x22 then 0xB8; bits above 16 are dropped.
        data[offset] = (byte) ((port >> 8) & 0xFF);
        data[offset + 1] = (byte) (port & 0xFF);
    }

    public String getMac() { return mac; }

    public String getVersion() { return version; }

    public String getDestinationIp() { return destinationIp; }

    public int getDestinationPort() { return destinationPort; }

    public String getModuleIp() { return moduleIp; }

    public int getModulePort() { return modulePort; }

    public String getDefaultGateway() { return defaultGateway; }

    public String getSubnetMask() { return subnetMask; }
}
