/*
 * Builds an image-print command from a fixed two-byte prefix followed by caller-supplied image
 * bytes.
 */
package com.zenvatix.siobase.components.viewlib;

class CommandPrintSmallImage extends CommandView {
    private byte[] m_CommandPrintImage = new byte[]{0x1B, 0x2A};

    public CommandPrintSmallImage(byte[] Image) {
        this.setNeedParam(true);
        this.setCommand(m_CommandPrintImage);
        this.SetImage(Image);
    }

    public CommandPrintSmallImage() {
        // Image stays null here, so SizeInByte throws "Missed params" until SetImage supplies
        // bytes.
        this(null);
    }

    public void SetImage(byte[] Image) {
        this.setParams(Image);
    }
}
