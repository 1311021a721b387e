package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.io.UnsupportedEncodingException;

/**
 * <p><b>Titulo:</b> CommandPrintString</p>
 * <p><b>Descripcion:</b> Comando de impresion: texto</p>
 */
public class CommandPrintString extends CommandPrinter {
	/**
	 * Must not be null, because SetText unboxes it.
	 */
	private Boolean m_AppendNewLine = false;
	private int LANGUAGE = 0;

	/** Constructor */
	public CommandPrintString(pEnum.PrinterModelEnum printermodel) {
		super(printermodel);
	}

	/** Constructor */
	public CommandPrintString(pEnum.PrinterModelEnum printermodel, String theText, Boolean theAppendNewLine, int LANGUAGE) throws Exception {
		super(printermodel);
		super.setNeedParam(false);
		m_AppendNewLine = theAppendNewLine;
		// Both fields must be assigned before SetText, because SetText reads them through GetBytes
		// and the newline step.
		this.LANGUAGE = LANGUAGE;

		SetText(cDriverGeneric.getDriver(PrinterModel).adjustText(theText));
	}

	public CommandPrintString(pEnum.PrinterModelEnum printermodel, String theText, int LANGUAGE) throws Exception {
		this(printermodel, theText, false, LANGUAGE);
	}

	/**
	 * getNewLine
	 * 
	 * @return Boolean
	 */
	public Boolean getNewLine() {
		return m_AppendNewLine;
	}

	/**
	 * setNewLine
	 * 
	 * @param theVal
	 *            Boolean
	 */
	public void setNewLine(Boolean theVal) {
		m_AppendNewLine = theVal;
	}

	/**
	 * Obtiene un byte array para el String indicado, codificado según el idioma configurado
	 * (GBK, Shift_JIS, tis-620 o ISO8859-1).
	 * 
	 * @param text
	 * @param convertchinese
	 * @param printermodel
	 * @return
	 */
	public byte[] GetBytes(String text, Boolean convertchinese, pEnum.PrinterModelEnum printermodel) {
		byte[] zResult = null;

		if (convertchinese) {
			text = StringConverterHelper.Convert(text, printermodel);
		}

		// Impresión gráfica: codificación por defecto
		if (cDriverGeneric.getDriver(printermodel).isGraphicPrinting())
			zResult = text.getBytes();
		else if (printermodel == pEnum.PrinterModelEnum.Protech6610) {
			try {
				switch (pBasics.getLanguageKind(LANGUAGE)) {
					case Chinesse:
						zResult = text.getBytes("GBK");
						break;
					case Japanese:
						zResult = text.getBytes("Shift_JIS");
						break;
					case Thai:
						zResult = text.getBytes("tis-620");
						break;
					default:
						zResult = text.getBytes("ISO8859-1");
						break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

				// Conversión directa de char a byte
				char[] valchar = text.toCharArray();
				// The fallback narrows each char to its low 8 bits. For example, U+00E9 becomes
				// 0xE9, but U+4E2D becomes 0x2D.
				zResult = new byte[valchar.length];

				for (int I = 0; I < valchar.length; I++) {
					zResult[I] = (byte) valchar[I];
				}
			}
		} else {
			try {
				switch (pBasics.getLanguageKind(LANGUAGE)) {
					case Chinesse:
						zResult = text.getBytes("GBK");
						break;
					case Japanese:
						zResult = text.getBytes("Shift_JIS");
						break;
					case Thai:
						zResult = text.getBytes("tis-620");
						break;
					default:
						zResult = text.getBytes("ISO8859-1");
						break;
				}

			} catch (Exception e) {
				// Conversión directa de char a byte
				char[] valchar = text.toCharArray();
				zResult = new byte[valchar.length];

				for (int I = 0; I < valchar.length; I++) {
					zResult[I] = (byte) valchar[I];
				}
			}
		}

		return zResult;
	}

	/**
	 * Sets the text to be printed
	 * 
	 * @param theText
	 *            String
	 * @throws Exception
	 */
	public void SetText(String theText) throws Exception {
		// Casio always gets UTF-8, which bypasses StringConverterHelper and the LANGUAGE setting.
		if (PrinterModel == pEnum.PrinterModelEnum.Casio) {
			setCommand(theText.getBytes("UTF-8"));
		} else {
			setCommand(GetBytes(theText, true, PrinterModel));
		}

		if (m_AppendNewLine) {
			byte[] valexit;

			// Appending "New line" command
			CommandNewLine zCommandNewLine = new CommandNewLine(PrinterModel);

			// The result is the text bytes followed by the newline bytes. For example, 5 text
			// bytes plus a 2-byte newline give 7.
			valexit = new byte[SizeInByte() + zCommandNewLine.SizeInByte()];

			System.arraycopy(GetRawData(), 0, valexit, 0, SizeInByte());
			System.arraycopy(zCommandNewLine.GetRawData(), 0, valexit, SizeInByte(), zCommandNewLine.SizeInByte());

			setCommand(valexit);
		}
	}

	/**
	 * Sets the text to be printed
	 * 
	 * @param theText
	 *            String
	 * @param theNewLine
	 *            Boolean
	 * @throws Exception
	 */
	public void SetText(String theText, Boolean theNewLine) throws Exception {
		// The flag is set first because SetText reads it.
		m_AppendNewLine = theNewLine;
		SetText(theText);
	}
	
}
