package com.zenvatix.siobase.common;

/**
 * Shared enumerations of the siobase framework. Never instantiated.
 * Where callers use ordinal() (as an array index, or compared with fixed numbers) the order of
 * the constants is part of the contract: the ...Lit arrays are indexed by the ordinal of the
 * matching enum, ToolBarAction.Custom must stay at ordinal 10 and DeviceConnectionKindEnum
 * follows the connection numbers the device screens use (0 serial ... 8 internal).
 */
public class pEnum {

    private pEnum() {}

    //region Generic data layer

    public enum DataDomainKind {
        AsIs, LookupStatic, LookupData
    }

    public enum DataDomainInfoKind {
        String, Memo, Password, Image, Autoinc, Date, DateTime,
        Numeric_0_Dec, Numeric_1_Dec, Numeric_2_Dec, Numeric_3_Dec, Numeric_4_Dec, Numeric_6_Dec, Numeric_Custom,
        Money_0_Dec, Money_1_Dec, Money_2_Dec, Money_3_Dec,
        Percent_0_Dec, Percent_1_Dec, Percent_2_Dec, Percent_3_Dec, Percent_4_Dec
    }

    public enum DataDomainAlign {
        Left, Center, Right
    }

    public enum gsDataDomainLookUpKindEnum {
        List, BBDD
    }

    public enum gsDataDomainLookUpValueStatEnum {
        None, True, False
    }

    public enum FieldKindEnum {
    }

    public enum gsUnboundKindEnum {
        Domain
    }

    public enum RecordStatEnum {
        rsNone
    }

    public enum StringBase {
        Base16
    }

    //endregion

    //region Forms, grids and editors

    public enum EditorKindEnum {
        Edit, Memo, Label, Button, ComboBox, ComboDate, DateRange, Switch, Image, Lookup,
        Grid, ButtonsGrid, Panel, PanelLinear, TabComponent, TabPage, Posicionator, Chart, Web
    }

    public enum CardKind {
        None, Insert, Edit, Unbound, Device, DeviceParams
    }

    public enum pageLayout {
        Single, Single_Not_Scroll, Single_Actions, Single_Not_Scroll_Actions, Double, Double_Actions,
        Simple, Manual, onepageL1, onepageL1Scrollable, onepageL00_SimpleForm, twopageL21, threepageL31,
        caption, toolbarFirst, sideBySide
    }

    public enum gsGenericDataKindEnum {
        OneRecord, Grid
    }

    public enum ButtonsGridModeEnum {
        Normal, Edit, EditOne, Selection, SelectionONE, SelectionONEPLUS
    }

    public enum gsGridOrderModeEnum {
        Order, Text
    }

    public enum GridViewKind {
        Default, Buttons, ListWithImage, Parametros, Permission_BBDD, Devices, Colors
    }

    public enum ColumnOperationKindEnum {
        None, Sum, Count
    }

    /**
     * Data actions. The first ten follow the navigator order and Custom (the action of every
     * button added by a page) must stay at ordinal 10: pages compare getAction().ordinal() with 10.
     */
    public enum ToolBarAction {
        First, Prior, Next, Last, Insert, Delete, Edit, Ok, Cancel, ChangeView,
        Custom,
        Calculate, CheckDetail, UnCheckDetail, Browse, Find, Load, LoadDetail, Unload, Context, User, Add
    }

    public enum ChartType {
        LineOneAxis, LineTwoAxis, Bar, BarInverted, Pie
    }

    public enum imageSize {
        Normal, BW, Big
    }

    public enum DateRangeModeEnum {
        All, Day, Month, Year, Period
    }

    public enum enumItemKind {
        custom, articulo, familia
    }

    public enum ColorDominant {
        blue, green, orange, red
    }

    public enum ImagePickerKind {
        Premade, Camera, Color
    }

    public enum PrintAction {
        Preview, DirectPrint, PrintTicket, PrintTicketEmail, SendEmail, GooglePrint, ExportPDF, ExportCSV, TXT
    }

    //endregion

    //region Messages and dialogs

    public enum MensajeKind {
        Information, Question, Alert, Error, Custom
    }

    public enum sioDialogKind {
        None, Help, WhatsNew, Question, Plano, MsgInfo, MsgAlert, MsgError, DataEntry
    }

    public enum sioFileSelectorKind {
        SelectDirectory, SelectFileToRead, SelectFileToWrite
    }

    //endregion

    //region Languages

    public enum enumLanguageKind {
        NotAsian, Chinesse, Japanese, Thai
    }

    //endregion

    //region Backup

    /**
     * Sent as the int extra "PERMISOS": demo licences open the backup screens with 0 (backup only),
     * the others with 2 (backup and restore).
     */
    public enum BackupRestoreOperations {
        Backup(0), Restore(1), BackupAndRestore(2);

        private final int _val;

        BackupRestoreOperations(int value) { _val = value; }

        public int value() { return _val; }

        public static BackupRestoreOperations getByIndex(int index) {
            for (BackupRestoreOperations op : values()) {
                if (op._val == index) return op;
            }
            return null;
        }
    }

    //endregion

    //region Devices

    /**
     * Device kinds; DeviceKindLit holds the code stored in the device tables for each one.
     */
    public enum DeviceKindEnum {
        PRT, SCA, MON, VFD, SCN, DRA, VMA, TEF, PRX, NNO, WAN, EDR
    }

    public static final String[] DeviceKindLit = {
        "PRT", "SCA", "MON", "VFD", "SCN", "DRA", "VMA", "TEF", "PRX", "NNO", "WAN", "EDR"
    };

    /**
     * Connection kinds in the order of the numbers the device models store and the device screens
     * switch on: 0 serial, 1 parallel, 2 USB, 3 network, 4 Windows, 5 printer, 6 keyboard,
     * 7 Bluetooth, 8 internal.
     */
    public enum DeviceConnectionKindEnum {
        Serial, Parallel, USB, Network, Windows, Printer, Keyboard, Bluetooth, Internal
    }

    public enum PrinterModelEnum {
        Normal, Normal_Graphic, Protech6610, Casio, Kaser, P2C, Image1C70, Image1C70_Graphic, AEVI,
        Citaq, Citaq_Graphic, CITAQV1, CITAQV1_Graphic, T1_Graphic, AltGraph, AltGraph_Graphic,
        CHDROID, CHDROID_Graphic, Velopos, Aclas, Flytech, RAW, GOOGLE
    }

    public enum PrinterWidth {
        mm80, mm57, dotMatrix
    }

    //endregion

    //region Serial ports

    /**
     * Baud rates; SerialPortSpeedLit holds the number shown for each one.
     */
    public enum SerialPortSpeedEnum {
        bps_110, bps_300, bps_600, bps_1200, bps_2400, bps_4800, bps_9600, bps_14400, bps_19200,
        bps_38400, bps_57600, bps_115200;

        public static SerialPortSpeedEnum getByLit(String lit) {
            for (SerialPortSpeedEnum e : values()) {
                if (SerialPortSpeedLit[e.ordinal()].equals(lit)) return e;
            }
            return null;
        }
    }

    public static final String[] SerialPortSpeedLit = {
        "110", "300", "600", "1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200"
    };

    /**
     * value() is the number stored in t0_Dispositivos.device_bits.
     */
    public enum SerialPortBitsEnum {
        b_7(0), b_8(1);

        private final int _val;

        SerialPortBitsEnum(int value) { _val = value; }

        public int value() { return _val; }

        public static SerialPortBitsEnum getByLit(String lit) {
            for (SerialPortBitsEnum e : values()) {
                if (SerialPortBitsLit[e.ordinal()].equals(lit)) return e;
            }
            return null;
        }
    }

    public static final String[] SerialPortBitsLit = {
        "7", "8"
    };

    /**
     * value() is the number stored in t0_Dispositivos.device_parity. The literals are translated
     * when shown.
     */
    public enum SerialPortParityEnum {
        prt_None(0), prt_Even(1), prt_Odd(2), prt_Mark(3);

        private final int _val;

        SerialPortParityEnum(int value) { _val = value; }

        public int value() { return _val; }

        public static SerialPortParityEnum getByLit(String lit) {
            for (SerialPortParityEnum e : values()) {
                if (SerialPortParityLit[e.ordinal()].equals(lit)) return e;
            }
            return null;
        }
    }

    public static final String[] SerialPortParityLit = {
        "Ninguna", "Par", "Impar", "Marca"
    };

    /**
     * value() is the number stored in t0_Dispositivos.device_stopbits. sb_1dot5 is only known to
     * the drivers that name it and has no literal of its own (sb_15 is the 1.5 offered in lists).
     */
    public enum SerialPortStopBitsEnum {
        sb_0(0), sb_1(1), sb_15(2), sb_2(3), sb_1dot5(4);

        private final int _val;

        SerialPortStopBitsEnum(int value) { _val = value; }

        public int value() { return _val; }

        public static SerialPortStopBitsEnum getByLit(String lit) {
            for (SerialPortStopBitsEnum e : values()) {
                if (e.ordinal() < SerialPortStopBitsLit.length && SerialPortStopBitsLit[e.ordinal()].equals(lit)) return e;
            }
            return null;
        }
    }

    public static final String[] SerialPortStopBitsLit = {
        "0", "1", "1.5", "2"
    };

    /**
     * Flow control; value() is the number stored in t0_Dispositivos.device_protocol. The literals
     * are translated when shown.
     */
    public enum SerialPortProtocolEnum {
        None(0), XonXoff(1), Hardware(2);

        private final int _val;

        SerialPortProtocolEnum(int value) { _val = value; }

        public int value() { return _val; }

        public static SerialPortProtocolEnum getByLit(String lit) {
            for (SerialPortProtocolEnum e : values()) {
                if (SerialPortProtocolLit[e.ordinal()].equals(lit)) return e;
            }
            return null;
        }
    }

    public static final String[] SerialPortProtocolLit = {
        "Ninguno", "XonXoff", "Hardware"
    };

    //endregion

    //region Payments

    public enum preAuthEnum {
        Never, Always, OnlyTables
    }

    public enum printVoucherEnum {
        Never, Embedded, Standalone
    }

    //endregion
}
