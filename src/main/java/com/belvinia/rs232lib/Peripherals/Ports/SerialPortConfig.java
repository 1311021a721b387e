/*
 * Holds the port name and five line settings as enum fields, defaulting to 115200 baud, 8 data
 * bits, no parity, 1 stop bit and no flow control. Each enum maps its constants to an integer
 * code, which SerialPortEsc forwards to the native open, and to display text. fromString() turns
 * that text back into a constant, and getEntryNames() lists it in getEntries() order. isValid()
 * reports whether every field is set and the port is non-empty. Lookups return null when nothing
 * matches rather than throwing.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

public class SerialPortConfig
{
    /**
     * SerialPortEsc takes its device path from its own constructor argument, not from this field.
     */
    public String         port        = "COM 1";
    public BaudRate       baudRate    = BaudRate.BAUD_RATE_115200;
    public DataBits       dataBits    = DataBits.DATA_BITS_8;
    public Parity         parity      = Parity.PARITY_NONE;
    public StopBits       stopBits    = StopBits.STOP_BITS_1;
    public FlowControl    flowControl = FlowControl.FLOW_CONTROL_NONE;

    public SerialPortConfig()
    {}

    /**
     * Other fields keep their defaults; e.g. new SerialPortConfig(BaudRate.BAUD_RATE_9600) gives
     * 9600 baud, 8 data bits, no parity, 1 stop bit and no flow control.
     */
    public SerialPortConfig(BaudRate rate)
    {
        this.baudRate = rate;
    }

    public SerialPortConfig(BaudRate rate, FlowControl flowCtrl)
    {
        this.baudRate = rate;
        this.flowControl = flowCtrl;
    }

    /**
     * A null source leaves every field at its default instead of throwing; the String and enum
     * references are shared with the source.
     */
    public SerialPortConfig(SerialPortConfig config)
    {
        if(config == null)
        {
            return;
        }

        port        = config.port;
        baudRate    = config.baudRate;
        dataBits    = config.dataBits;
        parity      = config.parity;
        stopBits    = config.stopBits;
        flowControl = config.flowControl;
    }

    public boolean isValid()
    {
        boolean valid = true;

        // Order matters: port == null is tested before port.equals, so a null port gives false
        // rather than a NullPointerException. A port made only of spaces, such as " ", still
        // passes.
        if((port == null)
                || (baudRate == null)
                || (dataBits == null)
                || (parity == null)
                || (stopBits == null)
                || (flowControl == null)
                || (port.equals("")))
        {
            valid = false;
        }

        return valid;
    }

    // ====================================================================
    // enumerations
    // ====================================================================
    public static enum BaudRate
    {
        /**
         * The int is the real line speed and is passed on unchanged as the baud rate.
         */
        BAUD_RATE_9600(9600),
        BAUD_RATE_19200(19200),
        BAUD_RATE_38400(38400),
        BAUD_RATE_57600(57600),
        BAUD_RATE_115200(115200);

        /**
         * The -1 initializer is always overwritten by the constructor, so every constant carries
         * its listed number.
         */
        private int value = -1;

        private BaudRate(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }


        // Find baud rate enum from given value
        public static BaudRate fromValue(int value)
        {
            BaudRate type = null;

            BaudRate[] values = getEntries();

            for (BaudRate rate : values)
            {
                if (rate.getValue() == value)
                {
                    type = rate;
                    break;
                }
            }

            return type;
        }

        @Override
        public String toString()
        {
            return String.valueOf(getValue());
        }

        // Find baud rate enum from given String
        public static BaudRate fromString(String str)
        {
            BaudRate type = null;

            BaudRate[] values = getEntries();
            String[] names = getEntryNames();

            for (int i = 0; i < names.length; i++)
            {
                if (names[i].equals(str))
                {
                    type = values[i];
                    break;
                }
            }

            return type;
        }

        public static String[] getEntryNames()
        {
            BaudRate[] values = getEntries();

            String[] valuesStr = new String[values.length]; // There is only 5 Baud Rates

            for (int i = 0; i < values.length; i++)
            {
                valuesStr[i] = values[i].toString();
            }

            return valuesStr;
        }

        /**
         * Builds a new array on each call, so a caller that changes it cannot affect later
         * lookups; it must list every constant for fromValue and fromString to find it.
         */
        public static BaudRate[] getEntries()
        {
            return new BaudRate[]{
                    BaudRate.BAUD_RATE_9600,
                    BaudRate.BAUD_RATE_19200,
                    BaudRate.BAUD_RATE_38400,
                    BaudRate.BAUD_RATE_57600,
                    BaudRate.BAUD_RATE_115200
            };
        }
    }

    public static enum DataBits
    {
        /**
         * The value is the data-bit count itself.
         */
        DATA_BITS_7(7),
        DATA_BITS_8(8);

        private int value = -1;

        private DataBits(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        // Find data bit enum from given value
        public static DataBits fromValue(int value)
        {
            DataBits type = null;

            DataBits[] values = getEntries();

            for (DataBits rate : values)
            {
                if (rate.getValue() == value)
                {
                    type = rate;
                    break;
                }
            }

            return type;
        }

        @Override
        public String toString()
        {
            return String.valueOf(getValue());
        }

        // Find data bits enum from given String
        public static DataBits fromString(String str)
        {
            DataBits type = null;

            if (str.equals("7"))
            {
                type = DataBits.DATA_BITS_7;
            }
            else if (str.equals("8"))
            {
                type = DataBits.DATA_BITS_8;
            }

            return type;
        }

        public static DataBits[] getEntries()
        {
            return new DataBits[]{
                    DataBits.DATA_BITS_7,
                    DataBits.DATA_BITS_8
            };
        }

        /**
         * Hard-coded, so these strings must stay in step with toString() and fromString() if a
         * constant is added.
         */
        public static String[] getEntryNames()
        {
            return new String[]{
                    "7",
                    "8"
            };
        }
    }

    public static enum Parity
    {
        /**
         * Codes start at 1 and are what fromValue matches and SerialPortEsc forwards; fromValue(0)
         * gives null.
         */
        PARITY_NONE(1),
        PARITY_ODD(2),
        PARITY_EVEN(3);

        private int value = -1;

        private Parity(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        // Find parity enum value from given value
        public static Parity fromValue(int value)
        {
            Parity type = null;

            Parity[] values = getEntries();

            for (Parity rate : values)
            {
                if (rate.getValue() == value)
                {
                    type = rate;
                    break;
                }
            }

            return type;
        }

        @Override
        public String toString()
        {
            String str = null;

            if (this == Parity.PARITY_NONE)
            {
                str = "None";
            }
            else if (this == Parity.PARITY_ODD)
            {
                str = "Odd";
            }
            else if (this == Parity.PARITY_EVEN)
            {
                str = "Even";
            }

            return str;
        }

        // Find parity enum from given String
        public static Parity fromString(String str)
        {
            Parity type = null;

            if (str.equals(Parity.PARITY_NONE.toString()))
            {
                type = Parity.PARITY_NONE;
            }
            else if (str.equals(Parity.PARITY_ODD.toString()))
            {
                type = Parity.PARITY_ODD;
            }
            else if (str.equals(Parity.PARITY_EVEN.toString()))
            {
                type = Parity.PARITY_EVEN;
            }

            return type;
        }

        public static String[] getEntryNames()
        {
            Parity[] values = getEntries();

            String[] valuesStr = new String[values.length]; // There are only 3 parity settings

            for (int i = 0; i < values.length; i++)
            {
                valuesStr[i] = values[i].toString();
            }

            return valuesStr;
        }

        public static Parity[] getEntries()
        {
            return new Parity[]{
                    Parity.PARITY_NONE,
                    Parity.PARITY_ODD,
                    Parity.PARITY_EVEN
            };
        }
    }

    public static enum StopBits
    {
        STOP_BITS_1(1),
        STOP_BITS_2(2);

        private int value = -1;

        private StopBits(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        // Find stop bits enum from given value
        public static StopBits fromValue(int value)
        {
            StopBits type = null;

            StopBits[] values = getEntries();

            for (StopBits rate : values)
            {
                if (rate.getValue() == value)
                {
                    type = rate;
                    break;
                }
            }

            return type;
        }

        @Override
        public String toString()
        {
            return String.valueOf(getValue());
        }

        // Find stop bits enum from given String
        public static StopBits fromString(String str)
        {
            StopBits type = null;

            if (str.equals("1"))
            {
                type = StopBits.STOP_BITS_1;
            }
            else if (str.equals("2"))
            {
                type = StopBits.STOP_BITS_2;
            }

            return type;
        }

        public static StopBits[] getEntries()
        {
            return new StopBits[]{
                    StopBits.STOP_BITS_1,
                    StopBits.STOP_BITS_2
            };
        }

        public static String[] getEntryNames()
        {
            return new String[]
                    {
                    "1",
                    "2"
                    };
        }
    }

    public static enum FlowControl
    {
        /**
         * As with Parity, codes start at 1, and fromValue(0) gives null.
         */
        FLOW_CONTROL_NONE(1),
        FLOW_CONTROL_RTS_CTS(2);

        private int value = -1;

        private FlowControl(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        // Find flow control enum from given value
        public static FlowControl fromValue(int value)
        {
            FlowControl type = null;

            FlowControl[] values = getEntries();

            for (FlowControl rate : values)
            {
                if (rate.getValue() == value)
                {
                    type = rate;
                    break;
                }
            }

            return type;
        }

        @Override
        public String toString()
        {
            String str = null;

            if (this == FlowControl.FLOW_CONTROL_NONE)
            {
                str = "None";
            }
            else if (this == FlowControl.FLOW_CONTROL_RTS_CTS)
            {
                str = "RTS/CTS";
            }

            return str;
        }

        // Find flow control enum from given String
        public static FlowControl fromString(String str)
        {
            FlowControl type = null;

            if (str.equals(FlowControl.FLOW_CONTROL_NONE.toString()))
            {
                type = FlowControl.FLOW_CONTROL_NONE;
            }
            else if (str.equals(FlowControl.FLOW_CONTROL_RTS_CTS.toString()))
            {
                type = FlowControl.FLOW_CONTROL_RTS_CTS;
            }

            return type;
        }

        /**
         * Built from toString() in getEntries() order, giving "None" then "RTS/CTS".
         */
        public static String[] getEntryNames()
        {
            FlowControl[] values = getEntries();

            String[] valuesStr = new String[values.length]; // There is only 2 Flow control settings

            for (int i = 0; i < values.length; i++)
            {
                valuesStr[i] = values[i].toString();
            }

            return valuesStr;
        }

        public static FlowControl[] getEntries()
        {
            return new FlowControl[]{
                    FlowControl.FLOW_CONTROL_NONE,
                    FlowControl.FLOW_CONTROL_RTS_CTS
            };
        }
    }
}
