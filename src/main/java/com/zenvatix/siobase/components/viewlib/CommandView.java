/*
 * Models printer output as byte sequences. Each command object holds a command prefix and optional
 * parameter bytes, and GetRawData concatenates them after SizeInByte has checked that required
 * parameters are present. Nested subclasses fill these two arrays in their constructors or
 * setters, and some pack the whole sequence into the command array alone. CommandPrinterList
 * collects commands in order. Every nested class is an inner class needing an enclosing
 * CommandView instance, while the nested enums map option names onto the single bytes written
 * after a prefix.
 */
package com.zenvatix.siobase.components.viewlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;

import java.util.ArrayList;

public class CommandView {
    private byte[] m_Command = null;
    /**
     * Null means no parameters; counted as zero length unless m_NeedParam demands them.
     */
    private byte[] m_Params = null;
    /**
     * When true, SizeInByte and GetRawData refuse to run until parameters are set.
     */
    private Boolean m_NeedParam = false;

    protected Boolean getNeedParam() {
        return m_NeedParam;
    }

    protected void setNeedParam(Boolean value) {
        m_NeedParam = value;
    }

    protected byte[] getCommand() {
        return m_Command;
    }

    protected void setCommand(byte[] command) {
        this.m_Command = command;
    }

    protected byte[] getParams() {
        return m_Params;
    }

    protected void setParams(byte[] params) {
        this.m_Params = params;
    }

    /**
     * Example: a two-byte command with one parameter byte gives 3; a null command array makes the
     * length read throw NullPointerException.
     */
    public int SizeInByte() throws Exception {
        if (m_NeedParam && m_Params == null)
            throw new Exception("Missed params");
        return m_Command.length + (m_Params == null ? 0 : m_Params.length);
    }

    public byte[] GetRawData() throws Exception {
        // SizeInByte runs first, so a missing required parameter throws before any copying
        // happens.
        byte[] ret = new byte[SizeInByte()];
        System.arraycopy(m_Command, 0, ret, 0, m_Command.length);
        if (m_Params != null)
            System.arraycopy(m_Params, 0, ret, m_Command.length, m_Params.length);
        return ret;
    }

    class CommandSetCustomChar extends CommandView {
        private byte[] m_CommandSetCustomChar = new byte[]{0x1B, 0x25};

        public CommandSetCustomChar(Boolean Enabled) {
            this.setNeedParam(true);
            this.setCommand(m_CommandSetCustomChar);
            // A single flag byte: 0x01 when enabled, 0x00 otherwise, so the raw output is 1B 25 01
            // or 1B 25 00.
            this.setParams(new byte[]{(byte) (Enabled ? 0x01 : 0x00)});
        }
    }

    class CommandDefineCustomChar extends CommandView {
        private byte[] m_CommandDefineCustomChar = new byte[]{};

        public CommandDefineCustomChar(byte special_code_width, byte special_code_hight, byte[] char_def) {
            this.setNeedParam(true);
            this.setCommand(m_CommandDefineCustomChar);
            // Parameter layout is width, height, then the definition bytes; a three-byte
            // definition gives five parameter bytes.
            this.setParams(new byte[2 + char_def.length]);
            this.getParams()[0] = special_code_width;
            this.getParams()[1] = special_code_hight;
            System.arraycopy(char_def, 0, this.getParams(), 2, char_def.length);
        }
    }


    /**
     * Ordered list of commands; AddRange appends array elements in array order after the existing
     * entries.
     */
    public class CommandPrinterList extends ArrayList<CommandView> {
        public void AddRange(CommandView[] Value) {
            java.util.Collections.addAll(this, Value);
        }

    }

    class CommandDrawLine extends CommandPrintSmallImage {
        /**
         * The implicit super() call runs CommandPrintSmallImage(null), which sets the 1B 2A prefix
         * and requires parameters; the converted bitmap fills them below.
         */
        public CommandDrawLine(int Lenght) {
            // A width of zero or less makes Bitmap.createBitmap throw IllegalArgumentException
            // before any command is built.
            Bitmap LineBitmap = Bitmap.createBitmap(Lenght, 8, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(LineBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // The filled rectangle already blackens the whole eight-pixel-high strip, so the line
            // drawn next lies inside it.
            canvas.drawRect(0, 0, Lenght, 8, paint);
            canvas.drawLine(0, 4, Lenght, 4, paint);
            this.setParams(ImageRasterHelper.ConvertShortBitmap(LineBitmap, true, false));
        }
    }

    class CommandOpenDrawer extends CommandView {
        private byte[] m_CommandOpenDrawer = new byte[]{};

        public CommandOpenDrawer() {
            this.setCommand(m_CommandOpenDrawer);
        }
    }

    class CommandReset extends CommandView {
        private byte[] m_CommandReset = new byte[]{0x1B, 0x40};

        public CommandReset() {
            this.setCommand(m_CommandReset);
        }
    }

    class CommandResetImageDefined extends CommandView {
        private byte[] m_CommandResetImageDefined = new byte[]{0x1D, 0x71};

        public CommandResetImageDefined() {
            this.setCommand(m_CommandResetImageDefined);
        }
    }

    public enum PrintModeType {Normal, DoubleWidth, DoubleHeight, DoubleDouble}

    class CommandPrintImageDefined extends CommandView {
        private byte[] m_CommandPrintImageDefined = new byte[]{0x1D, 0x2F};

        public CommandPrintImageDefined(PrintModeType PrintMode) {
            int Current_Mode = 0;
            // Mapping: Normal 0, DoubleWidth 1, DoubleHeight 2, DoubleDouble 3, so DoubleDouble
            // yields raw bytes 1D 2F 03. A null mode throws NullPointerException at the switch.
            switch (PrintMode) {
                case Normal: {
                    Current_Mode = 0;
                }
                break;
                case DoubleHeight: {
                    Current_Mode = 2;
                }
                break;
                case DoubleWidth: {
                    Current_Mode = 1;
                }
                break;
                case DoubleDouble: {
                    Current_Mode = 3;
                }
                break;

            }
            this.setCommand(m_CommandPrintImageDefined);
            this.setParams(new byte[]{(byte) Current_Mode});
        }
    }

    class CommandDefineImage extends CommandView {
        private byte[] m_CommandDefineImage = new byte[]{0x1D, 0x2A};
        private byte[] m_CommandDefineImageEmpty = new byte[]{};

        public CommandDefineImage(byte[] ImageRasterData) {
            // A null image produces an empty command with no parameters, so SizeInByte returns 0
            // and GetRawData an empty array.
            if (ImageRasterData != null) {
                this.setCommand(m_CommandDefineImage);
                this.setParams(ImageRasterData);
            } else {
                this.setCommand(m_CommandDefineImageEmpty);
                this.setParams(null);
            }
        }
    }

    class CommandAlignPaperToCut extends CommandView {
        private byte[] m_CommandAlignPaperToCut = new byte[]{0x1D, (byte) 0xF8};

        public CommandAlignPaperToCut() {
            this.setCommand(m_CommandAlignPaperToCut);
        }
    }

    class CommandCutPaper extends CommandView {
        private byte[] m_CommandCutPaper = new byte[]{0x1B, 0x69};

        public CommandCutPaper() {
            this.setCommand(m_CommandCutPaper);
        }
    }

    class CommandSetTable extends CommandView {
        private byte[] m_CommandSetTable = new byte[]{};

        public CommandSetTable() {
            this.setCommand(m_CommandSetTable);
        }
    }

    public enum BarCodeTextPositionType {Null, Upper, Down, UpperAndDown}
    ;

    public enum BarCodeType {UPC_A, UPC_E, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128, CODE32}
    ;

    class CommandPrintBarcode extends CommandView {
        private byte[] m_CommandBarCodeSetFont = new byte[]{0x1D, 0x66};
        private byte[] m_CommandBarCodeSetTextPosition = new byte[]{0x1D, 0x48};
        private byte[] m_CommandBarCodeSetHeight = new byte[]{0x1D, 0x68};
        private byte[] m_CommandBarCodePrint = new byte[]{0x1D, 0x6B};

        public CommandPrintBarcode(CustomPrinterFontType FontType, BarCodeTextPositionType TextPosition, BarCodeType BarCode, byte[] Data) {
            // Uses 0xA2 (162) as the default bar height byte.
            this.SetAndPrintBarCode(FontType, TextPosition, (byte) 0xA2, BarCode, Data);
        }

        public CommandPrintBarcode(CustomPrinterFontType FontType, BarCodeTextPositionType TextPosition, byte Height, BarCodeType BarCode, byte[] Data) {
            this.SetAndPrintBarCode(FontType, TextPosition, Height, BarCode, Data);
        }

        /**
         * Packs the whole sequence into the command array and leaves params null: three 3-byte
         * settings (font, text position, height), the 2-byte print prefix, one barcode-type byte,
         * the data, and a terminating 0x00.
         */
        private void SetAndPrintBarCode(CustomPrinterFontType FontType, BarCodeTextPositionType TextPosition, byte Height, BarCodeType BarCode, byte[] Data) {
            //set font
            int Current_FontType = 0;
            // FontLarge maps to 0 and FontSmall to 1; a null font throws NullPointerException
            // here.
            switch (FontType) {
                case FontLarge: {
                    Current_FontType = 0;
                }
                break;
                case FontSmall: {
                    Current_FontType = 1;
                }
                break;
            }
            //set text position
            int Current_TextPosition = 0;
            // Position bytes: Null 0, Upper 1, Down 2, UpperAndDown 3.
            switch (TextPosition) {
                case Null: {
                    Current_TextPosition = 0;
                }
                break;
                case Upper: {
                    Current_TextPosition = 1;
                }
                break;
                case Down: {
                    Current_TextPosition = 2;
                }
                break;
                case UpperAndDown: {
                    Current_TextPosition = 3;
                }
                break;
            }

            byte[] CommandBarCodeSetFont = new byte[]{m_CommandBarCodeSetFont[0], m_CommandBarCodeSetFont[1], (byte) Current_FontType};
            byte[] CommandBarCodeSetTextPosition = new byte[]{m_CommandBarCodeSetTextPosition[0], m_CommandBarCodeSetTextPosition[1], (byte) Current_TextPosition};
            byte[] CommandBarCodeSetHeight = new byte[]{m_CommandBarCodeSetHeight[0], m_CommandBarCodeSetHeight[1], Height};

            // The extra 2 covers the barcode-type byte and the trailing 0x00. For 5 data bytes the
            // length is 3+3+3+2+5+2 = 18, and a null Data throws NullPointerException here.
            this.setCommand(new byte[CommandBarCodeSetFont.length + CommandBarCodeSetTextPosition.length + CommandBarCodeSetHeight.length + m_CommandBarCodePrint.length + Data.length + 2]);
            //Command
            int Index = 0;
            System.arraycopy(CommandBarCodeSetFont, 0, this.getCommand(), Index, CommandBarCodeSetFont.length);
            Index += CommandBarCodeSetFont.length;
            System.arraycopy(CommandBarCodeSetTextPosition, 0, this.getCommand(), Index, CommandBarCodeSetTextPosition.length);
            Index += CommandBarCodeSetTextPosition.length;
            System.arraycopy(CommandBarCodeSetHeight, 0, this.getCommand(), Index, CommandBarCodeSetHeight.length);
            Index += CommandBarCodeSetHeight.length;
            System.arraycopy(m_CommandBarCodePrint, 0, this.getCommand(), Index, m_CommandBarCodePrint.length);
            Index += m_CommandBarCodePrint.length;

            //set BarCode
            int Current_BarCode = 0;
            // Type bytes follow declaration order 0 to 8 for UPC_A through CODE128, while CODE32
            // is computed as 12 + 8 = 20.
            switch (BarCode) {
                case UPC_A: {
                    Current_BarCode = 0;
                }
                break;
                case UPC_E: {
                    Current_BarCode = 1;
                }
                break;
                case EAN13: {
                    Current_BarCode = 2;
                }
                break;
                case EAN8: {
                    Current_BarCode = 3;
                }
                break;
                case CODE39: {
                    Current_BarCode = 4;
                }
                break;
                case ITF: {
                    Current_BarCode = 5;
                }
                break;
                case CODABAR: {
                    Current_BarCode = 6;
                }
                break;
                case CODE93: {
                    Current_BarCode = 7;
                }
                break;
                case CODE128: {
                    Current_BarCode = 8;
                }
                break;
                case CODE32: {
                    Current_BarCode = 12 + 8;
                }
                break;
            }
            this.getCommand()[Index++] = (byte) Current_BarCode;
            System.arraycopy(Data, 0, this.getCommand(), Index, Data.length);
            Index += Data.length;
            // Index now equals the last slot of the array, so the terminator fills it exactly.
            this.getCommand()[Index] = 0x00;
        }
    }

    class CommandSetTabs extends CommandView {
        private byte[] m_CommandSetTabs = new byte[]{0x1B, 0x44};

        public CommandSetTabs(byte[] Tabs) {
            this.SetTabs(Tabs);
        }

        public void SetTabs(byte[] Tabs) {
            this.setCommand(m_CommandSetTabs);
            // One extra slot holds a 0 terminator: tabs {8, 16} give raw bytes 1B 44 08 10 00.
            this.setParams(new byte[Tabs.length + 1]);
            System.arraycopy(Tabs, 0, this.getParams(), 0, Tabs.length);
            this.getParams()[this.getParams().length - 1] = 0;
        }
    }

    class CommandSetCharSize extends CommandView {
        private byte[] m_CommandSetCharSize = new byte[]{0x1D, 0x21};

        public CommandSetCharSize(byte Width, byte Hight) throws Exception {
            SetSize(Width, Hight);
        }

        public void SetSize(byte Width, byte Hight) throws Exception {
            // Both values must lie in 1..8; since byte is signed, negative values fail the same
            // check, e.g. 0 or 9 throws "Invalid char size".
            if ((Width < 1) || (Width > 8) || (Hight < 1) || (Hight > 8))
                throw new Exception("Invalid char size");
            this.setCommand(m_CommandSetCharSize);
            this.setParams(new byte[]{});
        }
    }

    class CommandPrintAndUnitFeed extends CommandView {
        private byte[] m_CommandPrintAndUnitFeed = new byte[]{0x1B, 0x4A};

        public CommandPrintAndUnitFeed(byte Unit) {
            SetFeed(Unit);
        }

        public void SetFeed(byte Unit) {
            this.setCommand(m_CommandPrintAndUnitFeed);
            // Raw output is 1B 4A followed by the single unit byte.
            this.setParams(new byte[]{Unit});
        }
    }

    class CommandDefineInterline extends CommandView {
        private byte[] m_CommandDefineInterline = new byte[]{0x1B, 0x33};

        public CommandDefineInterline() {
            // Default spacing is 0x40 (64 units), giving raw bytes 1B 33 40.
            this((byte) 0x40);
        }

        public CommandDefineInterline(byte InterlineInUnit) {
            SetInterline(InterlineInUnit);
        }

        public void SetInterline(byte InterlineInUnit) {
            this.setCommand(m_CommandDefineInterline);
            this.setParams(new byte[]{InterlineInUnit});
        }
    }

    class CommandDefineDefualtInterline extends CommandView {
        private byte[] m_CommandDefineDefualtInterline = new byte[]{0x1B, 0x32};

        public CommandDefineDefualtInterline() {
            this.setCommand(m_CommandDefineDefualtInterline);
        }
    }

    class CommandDefineXYUnit extends CommandView {
        private byte[] m_CommandDefineXYUnit = new byte[]{0x1D, 0x50};

        public CommandDefineXYUnit() {
            // Defaults to zero for both units, giving raw bytes 1D 50 00 00.
            this((byte) 0, (byte) 0);
        }

        public CommandDefineXYUnit(byte x, byte y) {
            SetUnit(x, y);
        }

        public void SetUnit(byte x, byte y) {
            this.setCommand(m_CommandDefineXYUnit);
            this.setParams(new byte[]{x, y});
        }
    }

    class CommandSetPosition extends CommandView {
        private byte[] m_CommandSetPosition = new byte[]{0x1B, 0x24};

        public CommandSetPosition(int X) {
            this.SetPosition(X);
        }

        public void SetPosition(int X) {
            this.setCommand(m_CommandSetPosition);
            this.setParams(new byte[]{});
        }
    }

    public enum HAlignType {Left, Center, Right}
    ;

    class CommandSetHAlign extends CommandView {
        private byte[] m_CommandSetHAlign = new byte[]{0x1B, 0x61};

        public CommandSetHAlign(HAlignType Align) {
            this.SetAlign(Align);
        }

        public void SetAlign(HAlignType Align) {
            int Current_Align;
            // Left 0, Center 1, Right 2, with the mode byte placed inside the command array rather
            // than in params. The default branch is unreachable for the three values, and a null
            // Align throws NullPointerException at the switch.
            switch (Align) {
                case Left: {
                    Current_Align = 0;
                }
                break;
                case Right: {
                    Current_Align = 2;
                }
                break;
                case Center: {
                    Current_Align = 1;
                }
                break;
                default:
                    Current_Align = 0;
                    break;
            }
            this.setCommand(new byte[]{m_CommandSetHAlign[0], m_CommandSetHAlign[1], (byte) Current_Align});
        }
    }

    public enum UnderlineType {Null, Single, Double}
    ;

    class CommandSetUnderline extends CommandView {
        private byte[] m_CommandSetUnderline = new byte[]{0x1B, 0x2D};

        public CommandSetUnderline(UnderlineType Type) {
            this.SetUnderline(Type);
        }

        public void SetUnderline(UnderlineType Type) {
            int Current_Type;
            // Single gives 1, Double 2, and Null falls to the default 0; the three bytes go
            // entirely into the command array.
            switch (Type) {
                case Single: {
                    Current_Type = 1;
                }
                break;
                case Double: {
                    Current_Type = 2;
                }
                break;
                default:
                    Current_Type = 0;
                    break;
            }
            this.setCommand(new byte[]{m_CommandSetUnderline[0], m_CommandSetUnderline[1], (byte) Current_Type});
        }
    }

    class CommandNewLine extends CommandView {
        /**
         * Carriage return and line feed; CommandPrintString appends these two bytes when its
         * newline flag is set.
         */
        private byte[] m_CommandNewLine = new byte[]{0x0D, 0x0A};

        public CommandNewLine() {
            this.setCommand(m_CommandNewLine);
        }
    }

    public class CommandPrintMoney extends CommandPrintString {
        public CommandPrintMoney() {

        }

        /**
         * setNewLine must come before SetText, because SetText reads the flag when called; in the
         * other order the line break would be left off.
         */
        public CommandPrintMoney(LocalizeLabelMapper labelMapper, Float Value, Boolean isNullDecimal, Boolean appendNewLine) throws Exception {
            String tString = getFormatString(labelMapper, Value, isNullDecimal);
            setNewLine(appendNewLine);
            SetText(tString);
        }

        public String getFormatString(LocalizeLabelMapper labelMapper, Float Value, Boolean isNullDecimal) {
            // True selects psCommon.nFormat and false psCommon.notCurrecyFormat; a null flag
            // throws NullPointerException on unboxing.
            if (isNullDecimal) {
                return psCommon.nFormat.format(Value);
            } else {
                return psCommon.notCurrecyFormat.format(Value);
            }
        }

    }

    public class CommandPrintDecimal extends CommandPrintString {
        /**
         * Formats with psCommon.uFormat, then sets the newline flag before SetText for the same
         * ordering reason as CommandPrintMoney.
         */
        public CommandPrintDecimal(LocalizeLabelMapper labelMapper, Float Value, Boolean appendNewLine) throws Exception {
            String tString = getFormatString(labelMapper, Value);
            setNewLine(appendNewLine);
            SetText(tString);
        }

        public String getFormatString(LocalizeLabelMapper labelMapper, Float Value) {
            return psCommon.uFormat.format(Value);
        }

    }

    public class CommandPrintLabel extends CommandPrintString {
        public CommandPrintLabel(LocalizeLabelMapper labelMapper, String label, Boolean appendNewLine) throws Exception {
            setNewLine(appendNewLine);
            // Any exception from the lookup or from encoding the found text falls back to printing
            // "Label not found", with the newline flag still applied.
            try {
                SetText(labelMapper.getValue(label));
            } catch (Exception ex) {
                SetText("Label not found");
            }
        }

    }

    class CommandSetFont extends CommandView {
        private byte[] m_CommandSetFont = new byte[]{0x1B, 0x4D};

        /**
         * Parameters are required, so SetFont must be called before SizeInByte or GetRawData,
         * which otherwise throw "Missed params".
         */
        public CommandSetFont() {
            this.setCommand(m_CommandSetFont);
            this.setNeedParam(true);
        }

        public void SetFont(CustomPrinterFontType Font, gsDevicePRT Device) {

            // Without a device the fixed prefix is kept with parameter 0 for FontLarge or 1 for
            // FontSmall. With a device, the prefix is replaced by the device's pitch bytes and the
            // parameters come from its large or small font bytes.
            if (Device == null) {
                int Current_Font;
                switch (Font) {
                    case FontLarge: {
                        Current_Font = 0;
                    }
                    break;
                    case FontSmall: {
                        Current_Font = 1;
                    }
                    break;
                    default:
                        Current_Font = 0;
                        break;
                }
                this.setParams(new byte[]{(byte) Current_Font});
            } else {
                this.setCommand(Device.Get_Command_Pitch());
                if (Font == CustomPrinterFontType.FontLarge)
                    this.setParams(Device.Get_Command_Large());
                else
                    this.setParams(Device.Get_Command_Small());
            }
        }
    }

    enum CustomPrinterFontType {FontLarge, FontSmall}
    ;

    class CommandSetLeftMargin extends CommandView {
        private byte[] m_CommandSetLeftMargin = new byte[]{0x1D, 0x4C};

        public CommandSetLeftMargin() {
            this.setCommand(m_CommandSetLeftMargin);
            // Parameters are required, so SetMargin must run before the size or raw data is read.
            this.setNeedParam(true);
        }

        public void SetMargin(int Margin) {
            this.setParams(new byte[]{});
        }
    }

    public class CommandPrintAndFeed extends CommandView {
        private byte[] m_CommandPrintAndFeed = new byte[]{0x1B, 0x64};

        public CommandPrintAndFeed() {
            this.setCommand(m_CommandPrintAndFeed);
            // Parameters are required, so SetLineNumber must run before the size or raw data is
            // read.
            this.setNeedParam(true);
        }

        public void SetLineNumber(int LineNumber) {
            // The cast keeps only the low eight bits: 300 (0x12C) becomes 0x2C, i.e. 44 lines.
            this.setParams(new byte[]{(byte) LineNumber});
        }
    }
}
