/*
 * Turns text into a raw printer command. The characters are optionally translated and truncated to
 * one byte each, and a line break can be appended. Every byte goes into the command array and the
 * parameters are left unset. SetText must run before SizeInByte or GetRawData, because the
 * no-argument constructor leaves the command null. The newline flag is read only when SetText
 * runs.
 */
package com.zenvatix.siobase.components.viewlib;

public class CommandPrintString extends CommandView {
    private Boolean m_AppendNewLine = false;
    /**
     * Initialised before any constructor body runs, so the SetText call inside the constructor can
     * already read its raw bytes.
     */
    private CommandNewLine m_NewLine = new CommandNewLine();

    public CommandPrintString() {

    }

    public CommandPrintString(String Text, Boolean NewLine) throws Exception {
        this.setNeedParam(false);
        this.m_AppendNewLine = NewLine;
        this.SetText(Text);
    }

    public CommandPrintString(String Text) throws Exception {
        this(Text, false);
    }

    public Boolean getNewLine() {
        return this.m_AppendNewLine;
    }

    public void setNewLine(Boolean value) {
        this.m_AppendNewLine = value;
    }

    /**
     * Casting each char keeps only its low eight bits: 'A' (0x41) becomes 0x41, while a char above
     * 0xFF loses its high byte.
     */
    public byte[] GetBytes(String Text, Boolean ApplyTranslate) {
        char[] charRep;
        if (ApplyTranslate)
            charRep = StringConverterHelper.Convert(Text).toCharArray();
        else
            charRep = Text.toCharArray();
        byte[] ret = new byte[charRep.length];
        for (int i = 0; i < charRep.length; i++) {
            ret[i] = (byte) charRep[i];
        }
        return ret;
    }

    /**
     * Example: "AB" with the newline flag set gives 41 42 0D 0A, size 4; the size is read before
     * the command is replaced.
     */
    public void SetText(String Text) throws Exception {
        this.setCommand(GetBytes(Text, true));
        if (m_AppendNewLine) {
            byte[] ret = new byte[this.SizeInByte() + m_NewLine.SizeInByte()];
            System.arraycopy(this.GetRawData(), 0, ret, 0, this.SizeInByte());
            System.arraycopy(this.m_NewLine.GetRawData(), 0, ret, this.SizeInByte(), m_NewLine.SizeInByte());
            this.setCommand(ret);
        }
    }

    public void SetText(String Text, Boolean AppendNewLine) throws Exception {
        m_AppendNewLine = AppendNewLine;
        SetText(Text);
    }
}
