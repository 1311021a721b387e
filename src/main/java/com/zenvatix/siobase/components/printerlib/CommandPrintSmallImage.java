/*
 * Builds an ESC * printer command (0x1B 0x2A) whose parameters are the raw image bytes.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.siobase.common.pEnum;

class CommandPrintSmallImage extends CommandPrinter {
	private byte[]	m_CommandPrintImage;

	public CommandPrintSmallImage(pEnum.PrinterModelEnum printermodel, byte[] data) {
		super(printermodel);
		super.setNeedParam(true);
		m_CommandPrintImage = new byte[] { 0x1b, 0x2a };
        setCommand(m_CommandPrintImage);

        // Data becomes the command parameters, and SetImage can replace it later.
        SetImage(data);
	}

    public CommandPrintSmallImage(pEnum.PrinterModelEnum printermodel){
        this(printermodel,null);
    }

	public void SetImage(byte[] data) {
        setParams(data);
	}
}
