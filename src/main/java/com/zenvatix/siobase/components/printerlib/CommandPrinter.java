/*
 * Builds the raw byte sequences a receipt printer receives. Each CommandPrinter holds a command
 * prefix (m_Command) and optional parameter bytes (m_Params), and GetRawData joins them into one
 * array. The inner subclasses fill those fields in their constructors, either from fixed byte
 * arrays or from the driver that cDriverGeneric.getDriver returns for PrinterModel. A few
 * subclasses set only the prefix and mark params as required, so their setter (SetFont, SetMargin,
 * SetLineNumber) must run before SizeInByte or GetRawData, or those throw. The subclasses are
 * non-static inner classes, so each is created through an enclosing CommandPrinter instance.
 */
package com.zenvatix.siobase.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pEnum.PrinterModelEnum;
import com.zenvatix.siobase.common.pPrinterCommon.BarCodeTextPositionType;
import com.zenvatix.siobase.common.pPrinterCommon.BarCodeType;
import com.zenvatix.siobase.common.pPrinterCommon.CustomPrinterFontType;
import com.zenvatix.siobase.common.pPrinterCommon.HAlignType;
import com.zenvatix.siobase.common.pPrinterCommon.PrintModeType;
import com.zenvatix.siobase.common.pPrinterCommon.UnderlineType;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;

import java.util.ArrayList;

public class CommandPrinter
{
	/**
	 * Leading bytes of the command; stays null until a subclass constructor calls setCommand, and
	 * SizeInByte and GetRawData read its length, so it must be set before either is called.
	 */
	private byte[] m_Command = null;
	/**
	 * Bytes appended after the command; null means the command has no parameters.
	 */
	private byte[] m_Params = null;
	/**
	 * When true, SizeInByte refuses to size the command while m_Params is still null, which makes
	 * a forgotten parameter setter fail loudly.
	 */
	private Boolean m_NeedParam = false;

	/**
	 * Selects the driver each subclass queries; the public setters of inner subclasses read it
	 * again after construction, so changing it between calls changes which driver encodes the
	 * bytes.
	 */
	public PrinterModelEnum PrinterModel = PrinterModelEnum.Normal;

	public CommandPrinter(PrinterModelEnum PrinterModel)
	{ 
		this.PrinterModel = PrinterModel;
	}
	
	//Controles

	public class CommandPrinterList extends ArrayList<CommandPrinter>
	{
		/**
		 * Appends in array order; null elements are added as they are, and a null array throws
		 * NullPointerException from the for-each loop.
		 */
		public void AddRange(CommandPrinter[] commandPrinters)
		{
			for (CommandPrinter commandUnit : commandPrinters)
			{
				this.add(commandUnit);
			}
		}
	}

	protected Boolean getNeedParam()
	{
		return this.m_NeedParam;
	}

	protected void setNeedParam(Boolean needParam)
	{
		this.m_NeedParam = needParam;
	}

	protected byte[] getCommand()
	{
		return this.m_Command;
	}

	protected void setCommand(byte[] command)
	{
		this.m_Command = command;
	}

	protected byte[] getParams()
	{
		return this.m_Params;
	}

	protected void setParams(byte[] params)
	{
		this.m_Params = params;
	}
 
	/**
	 * Total length is the command plus the params, with null params counting as zero; for example,
	 * a 2-byte command with 1 param byte gives 3.
	 */
	public int SizeInByte() throws Exception
	{
		if (m_NeedParam && (m_Params == null))
			throw new Exception("Missed params");
		else
			return this.m_Command.length + (this.m_Params == null ? 0 : m_Params.length);
	}

	/// <summary>
	///Returns raw printer data must be send in printer port
	/// </summary>
	public byte[] GetRawData() throws Exception
	{ 
		// Sizing first means a missing required parameter throws here before anything is copied;
		// for example, command {0x1B, 0x25} with params {1} produces the 3-byte array {0x1B, 0x25,
		// 1}.
		byte[] b = new byte[SizeInByte()];
		
		//copiamos la orden
		System.arraycopy(this.m_Command, 0, b, 0, this.m_Command.length);
		
		//en caso de tener parametros, construimos tambien la orden
		if(this.m_Params != null)
			System.arraycopy(this.m_Params, 0, b, this.m_Command.length, this.m_Params.length);
		
		return b;
	}

	//Ordenes
	class CommandSetCustomChar extends CommandPrinter
	{
	    /**
	     * Fixed two-byte prefix; the single parameter is 1 when customFont is true and 0
	     * otherwise.
	     */
	    private byte[] m_CommandSetCustomChar ={ 0x1B, 0x25 };

		public CommandSetCustomChar(PrinterModelEnum PrinterModel,Boolean customFont)
		{
			super(PrinterModel);
			{
				// Params are set right away, so the required-parameter check never fails for this
				// command.
				setNeedParam(true);
				setCommand(m_CommandSetCustomChar);
				setParams(new byte[] { (byte)(customFont ? 1 : 0) });
			}
		}
	}

	class CommandDefineCustomChar extends CommandPrinter
	{
	    private byte[] m_CommandDefineCustomChar ={ 0x1B, 0x26, 0x3 };

		public CommandDefineCustomChar(PrinterModelEnum PrinterModel,byte charFrom, byte charTo, byte[] charPixels)
		{
			super(PrinterModel);
			{
				setNeedParam(true);
				setCommand(m_CommandDefineCustomChar);
				// Params layout is [charFrom, charTo, pixel bytes...]; for example, 24 pixel bytes
				// give 26 param bytes and 29 bytes in total with the 3-byte prefix. A null
				// charPixels throws NullPointerException.
				setParams(new byte[charPixels.length + 2]);
				getParams()[0] = charFrom;
				getParams()[1] = charTo;
				System.arraycopy(charPixels, 0, this.getParams(), 2, charPixels.length);
			}
		}
	}

	/**
	 * Draws a bitmap charHSize pixels wide and 8 high, with a black horizontal line at row 4, and
	 * stores the converted raster as params. Only the params are set here. Android rejects a width
	 * of zero or less when creating the bitmap.
	 */
	class CommandDrawLine extends CommandPrintSmallImage
	{
		public CommandDrawLine(PrinterModelEnum PrinterModel, int charHSize)
		{
			super(PrinterModel);
			{
				Bitmap imagen = Bitmap.createBitmap(charHSize, 8, Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(imagen);
				Paint pen = new Paint();
				pen.setColor(Color.WHITE);
				// The whole bitmap is filled white first, so every pixel outside the line has a
				// defined colour before conversion.
				cv.drawRect(0, 0, charHSize, 8, pen);

				pen.setColor(Color.BLACK);
				cv.drawLine(0, 4, charHSize, 4, pen);

				setParams(ImageRasterHelper.ConvertShortBitmap(imagen, true, false));
			}
		}
	}

	class CommandOpenDrawer extends CommandPrinter
	{
        public CommandOpenDrawer(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				// All bytes come from the driver; params stay null and none are required.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandOpenCashDrawer());
			}
		}
	}

	class CommandReset extends CommandPrinter
	{
        public CommandReset(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandReset());
			}
		}
	}

	class CommandResetImageDefined extends CommandPrinter
	{
	    private byte[] m_CommandEmpty = new byte[] { };

        public CommandResetImageDefined(PrinterModelEnum PrinterModel)
		{ 
			super(PrinterModel);
			{
				// Without driver image support, the command is empty and params are null, so
				// GetRawData returns a zero-length array and callers can still send it.
				if (cDriverGeneric.getDriver(PrinterModel).implementsImage())
					setCommand(cDriverGeneric.getDriver(PrinterModel).commandResetImageDefined());
				else
				{
					setCommand(m_CommandEmpty);
					setParams(null);
				}
			}
		}
	}

	class CommandPrintImageDefined extends CommandPrinter
	{
	    private byte[] m_CommandEmpty = new byte[] { };

        public CommandPrintImageDefined(PrinterModelEnum PrinterModel,PrintModeType printImageType)
		{
			super(PrinterModel);
			{
				// The mode byte(s) for printImageType come from the same driver and go in as
				// params.
				if (cDriverGeneric.getDriver(PrinterModel).implementsImage())
				{
					setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintImageDefined());
					setParams(cDriverGeneric.getDriver(PrinterModel).commandPrintImageDefined_Mode(printImageType));
				}
				else
				{
					setCommand(m_CommandEmpty);
					setParams(null);
				}
			}
		}
	}

	class CommandDefineImage extends CommandPrinter
	{
	    private byte[] m_CommandDefineImageEmpty = new byte[] { };

        public CommandDefineImage(PrinterModelEnum PrinterModel,Bitmap Bitmap)
		{
			super(PrinterModel);
			{
				// Both constructors follow the same rule: an empty command is produced when the
				// driver lacks image support or the image is null; otherwise the driver supplies
				// the prefix and encodes the image as params.
				if (cDriverGeneric.getDriver(PrinterModel).implementsImage())
				{
					if (Bitmap != null)
					{
						setCommand(cDriverGeneric.getDriver(PrinterModel).commandDefineImage());
						setParams(cDriverGeneric.getDriver(PrinterModel).commandDefineImage_Image(Bitmap));
					}
					else
					{
						setCommand(m_CommandDefineImageEmpty);
						setParams(null);
					}
				}
				else
				{
					setCommand(m_CommandDefineImageEmpty);
					setParams(null);
				}
			}
		}
		public CommandDefineImage(PrinterModelEnum PrinterModel,byte[] ByteImage)
		{
			super(PrinterModel);
			{
				if (cDriverGeneric.getDriver(PrinterModel).implementsImage())
				{
					if (ByteImage != null)
					{
						setCommand(cDriverGeneric.getDriver(PrinterModel).commandDefineImage());
						setParams(cDriverGeneric.getDriver(PrinterModel).commandDefineImage_Image(ByteImage));
					}
					else
					{
						setCommand(m_CommandDefineImageEmpty);
						setParams(null);
					}
				}
				else
				{
					setCommand(m_CommandDefineImageEmpty);
					setParams(null);
				}
			}
		}
	}

	class CommandAlignPaperToCut extends CommandPrinter
	{
        public CommandAlignPaperToCut(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandAlignPaperToCut());
			}
		}
	}

	class CommandCutPaper extends CommandPrinter
	{
        public CommandCutPaper(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandCutPaper());
			}
		}
	}

	class CommandSetTable extends CommandPrinter
	{
        public CommandSetTable(PrinterModelEnum PrinterModel,int dot)
		{
			super(PrinterModel);
			{
				// The dot value is passed straight to the driver, which produces the whole byte
				// sequence; this class adds no params.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetTable(dot));
			}
		}
	}

	class CommandPrintBarcode extends CommandPrinter
	{ 
	    private byte[] m_CommandBarCodeSetFont = { 0x1D, 0x66 };
	    private byte[] m_CommandBarCodeSetTextPosition ={ 0x1D, 0x48 };
	    /**
	     * Five fixed bytes; the caller's height byte is appended as the sixth when the sequence is
	     * assembled.
	     */
	    private byte[] m_CommandBarCodeSetHeight = { 0x1D, 0x77, 0x2, 0x1D, 0x68 };
		private byte[] m_CommandBarCodePrint = { 0x1D, 0x6B};

        public CommandPrintBarcode(PrinterModelEnum PrinterModel,CustomPrinterFontType font, BarCodeTextPositionType barCodeTextPosition, byte height, BarCodeType barCodeType, byte[] command)
		{
			super(PrinterModel);
			{ 
				SetAndPrintBarCode(PrinterModel,font, barCodeTextPosition, height,barCodeType, command); 
			}
		}
        /**
         * Uses the fixed height byte 0xA2 (162 unsigned) when no height is given.
         */
        public CommandPrintBarcode(PrinterModelEnum PrinterModel,CustomPrinterFontType font,BarCodeTextPositionType barCodeTextPosition, BarCodeType barCodeType, byte[] command)
        {
            super(PrinterModel);
            {
                SetAndPrintBarCode(PrinterModel,font, barCodeTextPosition, (byte) 0xA2, barCodeType, command);
            }
        }


        //Private helpers
        private void SetAndPrintBarCode(PrinterModelEnum PrinterModel,CustomPrinterFontType font,BarCodeTextPositionType barCodeTextPosition, byte height, BarCodeType barCodeType, byte[] command)
		{
			// The listed models map font, text position and symbology to integers and let the
			// driver build the whole sequence; their four piece arrays are nulled so the assembly
			// block below is skipped. Every other model builds the pieces here from the fixed
			// prefixes, and command must then be non-null.
			int carfont = 0;
			int textpos = 0;
			int codeType = 0;

			byte[] commandFont = new byte[0];
			byte[] commandTextPosition = new byte[0];
			byte[] commandN2 = new byte[0];
			byte[] commandN3 = new byte[0];
			
			switch (PrinterModel)
			{
				case AEVI:
				case GOOGLE:
				case Kaser:
				case CHDROID:
				case Normal_Graphic:
				case AltGraph_Graphic:
				case CHDROID_Graphic:
				case Citaq_Graphic:
				case CITAQV1_Graphic:
				case T1_Graphic:
					// FontSmall maps to 1; FontLarge and any other value keep 0.
					switch (font)
					{
						case FontSmall:
							carfont = 1;
							break;
						case FontLarge:
							break;
						default:
							break;
					}
					
					// The text position maps as Null 0, Upper 1, Down 2 and UpperAndDown 3.
					switch (barCodeTextPosition)
					{
						case Null:
							break;
						case Upper:
							textpos = 1;
							break;
						case Down:
							textpos = 2;
							break;
						case UpperAndDown:
							textpos = 3;
							break;
						default:
							break;
					}
					// Symbology codes run 1 to 8, with CODE32 as 20; UPC_A and any unlisted type
					// keep 0.
					switch (barCodeType)
					{
						case UPC_E:
							codeType = 1;
							break;
						case EAN13:
							codeType = 2;
							break;
						case EAN8:
							codeType = 3;
							break;
						case CODE39:
							codeType = 4;
							break;
						case ITF:
							codeType = 5;
							break;
						case CODABAR:
							codeType = 6;
							break;
						case CODE93:
							codeType = 7;
							break;
						case CODE128:
							codeType = 8;
							break;
						case CODE32:
							codeType = 20;
							break;
						case UPC_A:
							break;
						default:
							break;
					}

					setCommand(cDriverGeneric.getDriver(PrinterModel).commandCodeBar(carfont, textpos, height, codeType, command));
					// Nulling all four pieces is what makes the assembly guard below false for
					// driver-built models.
					commandFont = null;
					commandTextPosition = null;
					commandN2 = null;
					commandN3 = null;
					break;
				default:
					//Set char font
					switch (font)
					{
						case FontSmall:
							carfont = 1;
							break;
						case FontLarge:
							break;
						default:
							break;
					}
					//Text position
					switch (barCodeTextPosition)
					{
						case Null:
							break;
						case Upper:
							textpos = 1;
							break;
						case Down:
							textpos = 2;
							break;
						case UpperAndDown:
							textpos = 3;
							break;
						default:
							break;
					}
					//Build the command
					commandFont = new byte[3];
					commandFont[0] = m_CommandBarCodeSetFont[0];
					commandFont[1] = m_CommandBarCodeSetFont[1];
					commandFont[2] = (byte) carfont;

					commandTextPosition = new byte[3];
					commandTextPosition[0] = m_CommandBarCodeSetTextPosition[0];
					commandTextPosition[1] = m_CommandBarCodeSetTextPosition[1];
					commandTextPosition[2] = (byte) textpos;

					commandN2 = new byte[6];
					commandN2[0] = m_CommandBarCodeSetHeight[0];
					commandN2[1] = m_CommandBarCodeSetHeight[1];
					commandN2[2] = m_CommandBarCodeSetHeight[2];
					commandN2[3] = m_CommandBarCodeSetHeight[3];
					commandN2[4] = m_CommandBarCodeSetHeight[4];
					commandN2[5] = height;

					commandN3 = new byte[2];
					commandN3[0] = m_CommandBarCodePrint[0];
					commandN3[1] = m_CommandBarCodePrint[1];
					break;
			}

			//Solo para impresoras no graficas: se construye la orden completa
			if ((commandFont != null) && (commandTextPosition != null) && (commandN2 != null) && (commandN3 != null))
			{
				//Finally, we calculate the length of the bytes to send the barcode
				int len = 0;
				len += commandFont.length;
				len += commandTextPosition.length;
				len += commandN2.length;
				len += commandN3.length;
				// The extra 2 covers the symbology byte and the trailing zero; for example, 13
				// data bytes give 3 + 3 + 6 + 2 + 13 + 2 = 29.
				len += command.length + 2;

				//Set content
				setCommand(new byte[len]);

				//send sets
				len = 0;
				// len serves as the write offset from here on and advances after each piece, so
				// the pieces land back to back in the order the length was summed.
				System.arraycopy(commandFont, 0, this.getCommand(), len, commandFont.length);
				len += commandFont.length;

				System.arraycopy(commandTextPosition, 0, this.getCommand(), len, commandTextPosition.length);
				len += commandTextPosition.length;
				
				System.arraycopy(commandN2, 0, this.getCommand(), len, commandN2.length);
				len += commandN2.length;

				System.arraycopy(commandN3, 0, this.getCommand(), len, commandN3.length);
				len += commandN3.length;

				//get barcode code
				switch (barCodeType)
				{
					case UPC_E:
						codeType = 1;
						break;
					case EAN13:
						codeType = 2;
						break;
					case EAN8:
						codeType = 3;
						break;
					case CODE39:
						codeType = 4;
						break;
					case ITF:
						codeType = 5;
						break;
					case CODABAR:
						codeType = 6;
						break;
					case CODE93:
						codeType = 7;
						break;
					case CODE128:
						codeType = 8;
						break;
					case CODE32:
						codeType = 20;
						break;
					case UPC_A:
					default:
						codeType = 0;
						break;
				}

				//enviar modo codigo de barras
				this.getCommand()[len++] = (byte) (codeType & 0xff);
				
				//enviar valor numerico
				System.arraycopy(command, 0, this.getCommand(), len, command.length);
				len += command.length;
				
				//null
				this.getCommand()[len++] = (byte) 0;
			}
		}

	}

	class CommandPrintQrCode extends CommandPrinter
	{
		public CommandPrintQrCode(PrinterModelEnum PrinterModel,BarCodeType barCodeType, byte[] command)
		{
			super(PrinterModel);
			{
				SetAndPrintBarCode(PrinterModel,barCodeType, command);
			}
		}
		
		

		/**
		 * Non-empty data is encoded wholly by the driver; null or empty data yields an empty
		 * command, so nothing is sent.
		 */
		private void SetAndPrintBarCode(PrinterModelEnum PrinterModel,BarCodeType barCodeType, byte[] command)
		{
			if ((command != null) && (command.length > 0))
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandQrCode(command));
			else
				setCommand(new byte[0]);
		}

	}

	class CommandSetTabs extends CommandPrinter
	{
        public CommandSetTabs(PrinterModelEnum PrinterModel,byte[] tabs)
		{
			super(PrinterModel);
			{
				SetTabs(tabs);
			}
		}



		/**
		 * Command and tab values both come from the driver, so calling this again replaces the
		 * whole sequence.
		 */
		public void SetTabs(byte[] tabs)
		{
			setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetTabs());
			setParams(cDriverGeneric.getDriver(PrinterModel).commandSetTabs_Values(tabs));
		}
	}

	class CommandSetCharSize extends CommandPrinter
	{
	    private byte[] m_CommandSetCharSize = { 29, 33 };

        public CommandSetCharSize(PrinterModelEnum PrinterModel,byte hSize, byte vSize) throws Exception 
		{
			super(PrinterModel);
			{
				SetSize(hSize, vSize);
			}
		}
		


		/**
		 * Each size must be in 1..8; for example, (2, 1) passes, while (0, 1) or (9, 1) throws
		 * before any driver call, and the constructor then passes the exception on, so no object
		 * is made.
		 */
		public void SetSize(byte hSize, byte vSize) throws Exception 
		{
			if ((hSize < 1) || (hSize > 8) || (vSize < 1) || (vSize > 8))
				throw new Exception("Invalid char size");
			else
			{ 
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetCharSize());
				setParams(cDriverGeneric.getDriver(PrinterModel).commandSetCharSize_Value(hSize, vSize));
			} 
		}
	}

	class CommandPrintAndUnitFeed extends CommandPrinter
	{
	    /**
	     * Fixed prefix; the Units byte is the only parameter.
	     */
	    private byte[] m_CommandPrintAndUnitFeed ={ 0x1b, 0x4a };
		
        public CommandPrintAndUnitFeed(PrinterModelEnum PrinterModel,byte Units)
		{
			super(PrinterModel);
			{
				SetFeed(Units);
			}
		}
		
		public void SetFeed(byte Units)
		{
			setCommand(m_CommandPrintAndUnitFeed);
			setParams(new byte[] { Units }); 
		}
	}

	class CommandDefineInterline extends CommandPrinter
	{

	    private byte[] m_CommandDefineInterline = { 0x1b, 0x33 };
		
        public CommandDefineInterline(PrinterModelEnum PrinterModel,byte Interline)
		{
			super(PrinterModel);
			{
				SetInterline(Interline);
			}
		}
        
        /**
         * Chains to the main constructor with an interline byte of 64.
         */
        public CommandDefineInterline(PrinterModelEnum PrinterModel)
        {
            this(PrinterModel, (byte) 64);
        }

        public void SetInterline(byte Interline)
		{
			setCommand(m_CommandDefineInterline);
			setParams(new byte[]{ Interline });
		}
	}

	class CommandDefineDefaultInterline extends CommandPrinter
	{
	    /**
	     * Fixed prefix with no params.
	     */
	    private byte[] m_CommandDefineDefualtInterline ={ 0x1b, 0x32 };

        public CommandDefineDefaultInterline(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				setCommand(m_CommandDefineDefualtInterline);
			}
		}
	}

	class CommandDefineXYUnit extends CommandPrinter
	{
	    private byte[] m_CommandDefineXYUnit = { 0x1d, 0x50 };
		
        public CommandDefineXYUnit(PrinterModelEnum PrinterModel,byte X, byte Y)
		{
			super(PrinterModel);
			{
				SetUnit(X,Y);
			}
		}

        /**
         * Chains with X and Y both 0.
         */
        public CommandDefineXYUnit(PrinterModelEnum PrinterModel)
		{
			this(PrinterModel,(byte)0,(byte)0);
		}
		
		public void SetUnit(byte X, byte Y)
		{
			setCommand(m_CommandDefineXYUnit);
			setParams(new byte[]{ X, Y });

		}
	}

	class CommandSetPosition extends CommandPrinter
	{
        public CommandSetPosition(PrinterModelEnum PrinterModel,int Position)
		{
			super(PrinterModel);
			{
				SetPosition(Position);
			}
		}
		

		/**
		 * The driver encodes the int position into the param bytes, so their width depends on the
		 * model.
		 */
		public void SetPosition(int Position)
		{
			setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetPosition());
			setParams(cDriverGeneric.getDriver(PrinterModel).commandSetPosition_Value(Position));
		}
	}

	class CommandSetHAlign extends CommandPrinter
	{
	    private byte[] m_CommandSetHAlign = { 0x1B, 0x61};
	    private byte[] m_CommandSetHAlignCasio = { 0x1B, 0x7C};
		
        public CommandSetHAlign(PrinterModelEnum PrinterModel,HAlignType HAlign)
		{
			super(PrinterModel);
			{ 
				SetAlign(HAlign);
			}
		}
		
		/**
		 * The driver returns the whole sequence for the alignment; no params are set.
		 */
		public void SetAlign(HAlignType HAlign)
		{
			setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetHAlign(HAlign)); 
		}
	}

	class CommandSetUnderline extends CommandPrinter
	{
        public CommandSetUnderline(PrinterModelEnum PrinterModel,UnderlineType Underline)
		{
			super(PrinterModel);
			{
				SetUnderline(Underline);
			}
		}
		
		/**
		 * The whole sequence comes from the driver; no params are set.
		 */
		public void SetUnderline(UnderlineType Underline)
		{ 
			setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetUnderline(Underline)); 
		}
	}

	class CommandPrintLogotipoPie extends CommandPrinter
	{
        public CommandPrintLogotipoPie(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				// The driver supplies the whole sequence; there are no params.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintLogotipoPie());
			}
		} 
	}

	class CommandPrintLogotipoCabecera extends CommandPrinter
	{
        public CommandPrintLogotipoCabecera(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				// Built the same way as the footer logo, from the driver's header-logo bytes.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintLogotipoCabecera());
			}
		} 

	}

	class CommandNewLine extends CommandPrinter
	{
        public CommandNewLine(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				// The driver supplies the line-break bytes.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandNewLine());
			}
		} 

	} 


	public class CommandPrintDecimal extends CommandPrintString
	{
		public CommandPrintDecimal(PrinterModelEnum PrinterModel,LocalizeLabelMapper mapperLabelToValue, Float AmountInCurrency,Boolean newLine) throws Exception
		{
			super(PrinterModel);
			{  
				// The text is fixed once at construction by formatting the amount with the shared
				// psCommon.uFormat formatter.
				String text = getFormatString(mapperLabelToValue,AmountInCurrency); 
				setNewLine(newLine);
				SetText(text);
			}
		} 

		public String getFormatString(LocalizeLabelMapper mapperLabelToValue, Float AmountInCurrency)
		{
			return psCommon.uFormat.format(AmountInCurrency);
		}  
	}

	public class CommandPrintMoney extends CommandPrintString
	{ 
		public CommandPrintMoney(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel); 
		} 

		public CommandPrintMoney(PrinterModelEnum PrinterModel,LocalizeLabelMapper mapperLabelToValue, Float AmountInCurrency,Boolean applyCurrencySymbol,Boolean newLine) throws Exception 
		{
			super(PrinterModel);
			{  
				String text = getFormatString(mapperLabelToValue,AmountInCurrency,applyCurrencySymbol); 
				setNewLine(newLine);
				SetText(text);
			}
		} 

		public String getFormatString(LocalizeLabelMapper mapperLabelToValue, Float AmountInCurrency,Boolean applyCurrencySymbol)
		{   
			// Chooses between the shared currency formatter and the one without a symbol; a null
			// applyCurrencySymbol throws NullPointerException on unboxing.
			if (applyCurrencySymbol)
				return psCommon.nFormat.format(AmountInCurrency);
			else
				return psCommon.notCurrecyFormat.format(AmountInCurrency);
		}
    } 

	public class CommandPrintLabel extends CommandPrintString
	{ 

		 public CommandPrintLabel(PrinterModelEnum PrinterModel,LocalizeLabelMapper mapperLabelToValue, String Label,Boolean newLine) throws Exception
		 {
				super(PrinterModel);
				{  
					setNewLine(newLine);

					// Any failure in the lookup, including a null mapper, prints the text "Label
					// not found" instead of aborting construction.
					try
					{ 
						SetText(mapperLabelToValue.getValue(Label));
					}
					catch(Exception ex)
					{
						SetText("Label not found");
					}

				}
		 }
	}

	class CommandSetFont extends CommandPrinter
	{ 
        /**
         * Only the prefix is set and params are marked required, so SetFont must run before
         * GetRawData, or GetRawData throws "Missed params".
         */
        public CommandSetFont(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetFont());
				setNeedParam(true);
			}
		}

		/**
		 * The params are the driver's encoding of font for the current PrinterModel.
		 */
		public void SetFont(CustomPrinterFontType font, gsDevicePRT devicePRT)
		{
			switch (PrinterModel)
			{
				case Normal:
				{
					if (devicePRT == null)
						setParams(cDriverGeneric.getDriver(PrinterModel).commandSetFont_Font(font));
					else
						setParams(cDriverGeneric.getDriver(PrinterModel).commandSetFont_Font(font));
				}
					break;
				default:
				{
					setParams(cDriverGeneric.getDriver(PrinterModel).commandSetFont_Font(font));
				}
					break;
			}
		}
	}


	class CommandSetLeftMargin extends CommandPrinter
	{
        public CommandSetLeftMargin(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{
				// As with the font command, SetMargin must supply the params before the bytes can
				// be read.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetLeftMargin());
				setNeedParam(true);
			}
		}

		public void SetMargin(int leftMargin)
		{
			setParams(cDriverGeneric.getDriver(PrinterModel).commandSetLeftMargin_Value(leftMargin));
		} 
	}


	/// <summary>
	/// BEEP
	/// </summary> 
	public class CommandBeep extends CommandPrinter
	{
        public CommandBeep(PrinterModelEnum PrinterModel)
		{ 
			super(PrinterModel);
			{
				// The driver supplies the whole sequence; the required-parameter flag is cleared
				// explicitly.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandBeep());
				setNeedParam(false);
			}
		} 
	}

	/// <summary>
	/// Inverted printing command class, 0 turns inversion off
	/// </summary> 
	public class CommandInverted extends CommandPrinter
	{ 
        public CommandInverted(PrinterModelEnum PrinterModel,int inverted)
		{
			super(PrinterModel);
			{  
				// Only 0 selects non-inverted; any other value, negative ones included, selects
				// inverted.
				if (inverted == 0)
					setCommand(cDriverGeneric.getDriver(PrinterModel).commandNoInverted());
				else
					setCommand(cDriverGeneric.getDriver(PrinterModel).commandInverted());

				setNeedParam(false);
			}
		} 
	}

    /// <summary>
    /// Print color command class, 0 = black, otherwise red
    /// </summary> 
    public class CommandColor extends CommandPrinter
    {
        public CommandColor(PrinterModelEnum PrinterModel, int color)
        {
            super(PrinterModel);
            {
                // Only 0 selects black; any other value selects red.
                if (color == 0)
                    setCommand(cDriverGeneric.getDriver(PrinterModel).commandColorBlack());
                else
                    setCommand(cDriverGeneric.getDriver(PrinterModel).commandColorRed());

                setNeedParam(false);
            }
        }
    }

    /// <summary>
    /// Print and feed n lines command class
    /// </summary>
    public class CommandPrintAndFeed extends CommandPrinter
	{ 

        public CommandPrintAndFeed(PrinterModelEnum PrinterModel)
		{
			super(PrinterModel);
			{   
				// Params are required, so SetLineNumber must be called before GetRawData.
				setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintAndFeed());
				setNeedParam(true);
			}
		}
		 

		public void SetLineNumber(int lineNumber)
		{
			// The driver encodes the line count into the param bytes.
			setParams(cDriverGeneric.getDriver(PrinterModel).commandPrintAndFeed_LineNumber(lineNumber)); 
		} 
	} 

}
