/*
 * Drives a customer-facing character display over several transports: serial writes through the
 * base device's SendText, a network second display, an integrated display for model VFD00024, and
 * device-internal displays reached through vfdDevice. Cache_Commands must run before the other
 * members are used. It captures the model's protocol commands and sets COLS and ROWS, which
 * GetCols and GetRows then refine for each connection kind. Each public screen method chooses an
 * edition from the device code. The sunmivfd edition hands whole screens to vfdDevice through open
 * and completion callbacks. The regular edition formats fixed-width text lines and routes them
 * through Command_Display, which dispatches on device code and then on connection kind. The
 * internalDevice field is shared by all these paths and is reassigned on each internal call.
 */
package com.zenvatix.siobase.components.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.compliant.api.vfdDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pIntegratedDisplay;
import com.zenvatix.siobase.common.pSecondDisplay;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * Builds on gsBaseDevice for port handling (OpenPort, ClosePort, DisposePort, SendText), the
 * connection kind, the port and the device model.
 */
public class gsDeviceVFD extends gsBaseDevice
{
	/**
	 * Signals the end of a welcome screen. For the regular edition it fires right after the
	 * synchronous display. For sunmivfd it fires after showWelcome completes, or as soon as the
	 * open attempt reports no connection.
	 */
	public interface IWelcomeCompletedCallback {
		void completed();
	};

	/**
	 * GetEdition picks the value from the device code: VFD00015 and VFD00016 give sunmivfd, and
	 * every other code gives regular.
	 */
	private enum SpecialEdition
	{
		regular,
		sunmivfd
	}

	/**
	 * Each command field stays null when the device model has no command of that name. getCompound
	 * and Command_SendClear_internal then leave out the CLEAR or POSITION step.
	 */
	protected gsDeviceCommand COMMAND_CLEAR;
	protected gsDeviceCommand COMMAND_RETURN;
	protected gsDeviceCommand COMMAND_POSITION;
	protected gsDeviceCommand COMMAND_CLEARRIGHT; 
	protected gsDeviceCommand COMMAND_ISRIGHT; 
	protected gsDeviceCommand COMMAND_DISPLAYPICTURE;
	protected gsDeviceCommand COMMAND_ENABLESLIDESHOW; 
	protected gsDeviceCommand COMMAND_DISABLESLIDESHOW; 
	protected gsDeviceCommand COMMAND_SPECIALWELCOME; 

	/**
	 * These defaults give a 20 x 2 display until Cache_Commands runs. For VFD00024 on an internal
	 * connection, GetCols and GetRows also overwrite them on every call.
	 */
	protected int COLS = 20;
	protected int ROWS = 2;

	// Especiales
	vfdDevice internalDevice;
		
	public gsDeviceVFD(){}
	public gsDeviceVFD(gsBaseDevice dev){super(dev);}
		
	/**
	 * Scans every command of the device model. If a name appears more than once, the last match
	 * wins, because each test assigns without checking for an earlier value.
	 */
	@Override
	protected void Cache_Commands()
	{
		// The base class caches its own commands first. The dimension logic below can then read
		// the connection kind and device model that the base class provides.
		super.Cache_Commands();
		
		for (gsDeviceCommand cmd : this.getDeviceModel().getDeviceCommands().getCommands())
		{
			if (cmd.getCommand().equals("CLEAR")) COMMAND_CLEAR = cmd;
			if (cmd.getCommand().equals("RETURN")) COMMAND_RETURN = cmd;
			if (cmd.getCommand().equals("POSITION")) COMMAND_POSITION = cmd; 
			if (cmd.getCommand().equals("CLEARRIGHT")) COMMAND_CLEARRIGHT = cmd; 
			if (cmd.getCommand().equals("ISRIGHT")) COMMAND_ISRIGHT = cmd; 
			if (cmd.getCommand().equals("DISPLAYPICTURE")) COMMAND_DISPLAYPICTURE = cmd;
			if (cmd.getCommand().equals("ENABLESLIDESHOW")) COMMAND_ENABLESLIDESHOW = cmd; 
			if (cmd.getCommand().equals("DISABLESLIDESHOW")) COMMAND_DISABLESLIDESHOW = cmd; 
			if (cmd.getCommand().equals("SPECIALWELCOME")) COMMAND_SPECIALWELCOME = cmd; 
			if (cmd.getCommand().equals("COLS"))
			{
				try
				{
					// A value of "40" gives 40 columns. A non-numeric or missing value makes
					// parseInt throw, and the catch restores 20.
					this.COLS = Integer.parseInt(cmd.getValue());
				}
				catch (Exception ignored)
				{
					this.COLS = 20;
				}
			}
			if (cmd.getCommand().equals("ROWS"))
			{
				try
				{
					this.ROWS = Integer.parseInt(cmd.getValue());
				}
				catch (Exception ignored)
				{
					this.ROWS = 2;
				}
			}
		}
		
		// Network displays and the integrated internal display take ROWS and COLS from the
		// "seconddisplay" preferences: rows 2 or 4, columns 20, 30 or 40. Other internal
		// displays ask vfdDevice, with the command values as fallback. Serial keeps the
		// command values or the 20 x 2 defaults.
		switch (this.getConnectionKind())
		{
		case Internal:
		{
			// VFD00024 is read from the same preferences as a network display, so it ignores the
			// COLS and ROWS commands parsed above.
			if (pBasics.isEquals("VFD00024", this.getDeviceModel().getDeviceCode()))
			{
				SharedPreferences prefs = psCommon.context.getSharedPreferences("seconddisplay",Context.MODE_PRIVATE);

				// Only "2" gives two rows. Any other stored value, for example "3", gives 4 rows.
				switch (prefs.getString("numrows","4"))
				{
					case "2":
						this.ROWS = 2;
						break;
					default:
						this.ROWS = 4;
				}

				// "20" and "40" are taken as they are. Anything else, including the default "30"
				// or a value such as "25", gives 30 columns.
				switch (prefs.getString("numcols","30"))
				{
					case "20":
						this.COLS = 20;
						break;
					case "40":
						this.COLS = 40;
						break;
					default:
						this.COLS = 30;
				}
			}
			else
			{
				// The values parsed from the commands are passed as fallbacks, so vfdDevice can
				// keep them when it has no size for this device identifier.
				this.COLS = vfdDevice.getCols(pCompliant.getDeviceIdentifier(), this.COLS);
				this.ROWS = vfdDevice.getRows(pCompliant.getDeviceIdentifier(), this.ROWS);
			}
		}
		break;
		case Network:
		{
			SharedPreferences prefs = psCommon.context.getSharedPreferences("seconddisplay",Context.MODE_PRIVATE);

			switch (prefs.getString("numrows","4"))
			{
				case "2":
					this.ROWS = 2;
					break;
				default:
					this.ROWS = 4;
			}

			switch (prefs.getString("numcols","30"))
			{
				case "20":
					this.COLS = 20;
					break;
				case "40":
					this.COLS = 40;
					break;
				default:
					this.COLS = 30;
			}

			break;
		}
		case Serial:
			break;
		}
	}
	
	/**
	 * Writes two lines. The prefix pcompound reaches the display only on the serial paths that
	 * build a byte or text stream. The VFD00024 check runs before the connection kind is looked
	 * at, so that model goes to the integrated display whatever its connection kind. Each internal
	 * branch creates a vfdDevice, writes to it, and then clears the shared field.
	 */
	private void Command_Display(String pcompound,String line1,String line2)
	{

		if (pBasics.isEquals("VFD00024", this.getDeviceModel().getDeviceCode()))
		{
			pIntegratedDisplay.SendRequest(this.getPort(), line1, line2);
			return;
		}

		switch (this.getConnectionKind())
		{
		case Internal:
		{
			switch(pCompliant.getDeviceIdentifier())
			{
				case Calsato_Econano:
				case INGENICO_AXIUM_D7:
					internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
					// open(null) takes no callback and returns whether it succeeded. On failure no
					// text is sent, but close and the reset of the field still run.
					if (internalDevice.open(null))
					{
						// The INGENICO_AXIUM_D7 gets no clear before the text; the Calsato_Econano
						// does.
						if (pCompliant.getDeviceIdentifier() != pCompliant.InternalDeviceEnum.INGENICO_AXIUM_D7)
							internalDevice.sendClear();

						// Padding and then cutting leaves each line exactly GetCols() characters
						// wide. With 20 columns, a 26-character line keeps only its first 20.
						line1 = pBasics.padRight(line1, this.GetCols());
						line1 = line1.substring(0, this.GetCols());
						line2 = pBasics.padRight(line2, this.GetCols());
						line2 = line2.substring(0, this.GetCols());

						internalDevice.sendCommand(line1, line2);
					}
					internalDevice.close();
					internalDevice = null;
					break;
				case Casio_VX7000:
				case Casio_VX200:
					internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());

					if (internalDevice.open(null))
					{
						internalDevice.sendClear();

						try
						{
							line1 = pBasics.padRight(line1, this.GetCols());
							line1 = line1.substring(0, this.GetCols());
							line2 = pBasics.padRight(line2, this.GetCols());
							line2 = line2.substring(0, this.GetCols());

							// These two identifiers receive bytes encoded in
							// getTranslationPage()'s charset instead of Java strings, so the
							// region's language decides the byte values sent.
							internalDevice.sendCommand(line1.getBytes(getTranslationPage()),
									line2.getBytes(getTranslationPage()));
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}
					internalDevice.close();
					internalDevice = null;
					break;
				case SunmiT1Mini:
				{
					internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());

					if (internalDevice.open(null))
					{
						internalDevice.sendClear();

						try
						{
							// On this device, VFD00020 gets encoded text lines and VFD00021 gets a
							// graphic command with the strings. Any other device code gets only
							// the clear.
							if (pBasics.isEquals("VFD00020", this.getDeviceModel().getDeviceCode()))
							{
								line1 = pBasics.padRight(line1, this.GetCols());
								line1 = line1.substring(0, this.GetCols());
								line2 = pBasics.padRight(line2, this.GetCols());
								line2 = line2.substring(0, this.GetCols());

								internalDevice.sendCommand(line1.getBytes(getTranslationPage()),
										line2.getBytes(getTranslationPage()));
							}
							if (pBasics.isEquals("VFD00021", this.getDeviceModel().getDeviceCode()))
							{
								line1 = pBasics.padRight(line1, this.GetCols());
								line1 = line1.substring(0, this.GetCols());
								line2 = pBasics.padRight(line2, this.GetCols());
								line2 = line2.substring(0, this.GetCols());

								internalDevice.sendGraphicCommand(line1, line2);
							}
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}
					internalDevice.close();
					internalDevice = null;
				}
				break;
				default:
				{
					// VFD00019 uses the graphic call. All other internal devices in this default
					// case write row by row, placing the cursor at column 1 of each row.
					if (pBasics.isEquals("VFD00019", this.getDeviceModel().getDeviceCode()))
					{
						internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
						{
							internalDevice.sendClear();

							line1 = pBasics.padRight(line1, this.GetCols());
							line1 = line1.substring(0, this.GetCols());
							line2 = pBasics.padRight(line2, this.GetCols());
							line2 = line2.substring(0, this.GetCols());

							internalDevice.sendGraphicCommand(line1, line2);
						}
						internalDevice = null;
					}
					else
					{
						internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
						if (internalDevice.open(null))
						{
							internalDevice.sendClear();
							// When line2 is null, the cursor is not placed before line1, and no
							// second row is written below.
							if (line2 != null)
								internalDevice.sendSetPosition(1, 1);

							try
							{
								line1 = pBasics.padRight(line1, this.GetCols());
								line1 = line1.substring(0, this.GetCols());
								internalDevice.sendCommand(line1.getBytes(getTranslationPage()));
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}

							if (line2 != null)
							{
								internalDevice.sendSetPosition(1, 2);

								try
								{
									line2 = pBasics.padRight(line2, this.GetCols());
									line2 = line2.substring(0, this.GetCols());
									internalDevice.sendCommand(line2.getBytes(getTranslationPage()));
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
						}
						internalDevice.close();
						internalDevice = null;						
					}

				}
			}
		}
		break;
		case Network:
			pSecondDisplay.SendRequest(this.getPort(), line1, line2);
			break;
		default:
		{
			// On this hardware the text goes through SendTextVfdAlternative after a separate
			// clear, so pcompound is not sent.
			if (pBasics.isDYNAMICA910inch())
			{
				this.Command_SendClear();
				this.SendTextVfdAlternative(line1, line2);
			}
			else if (pBasics.isEquals("VFD00014", this.getDeviceModel().getDeviceCode()))
			{	
				// VFD00014 receives the binary stream from getCompoundCitaq, with empty strings
				// for rows 3 and 4.
				this.SendText(getCompoundCitaq(pcompound, line1, line2,"",""));				
				// Each serial screen ends by closing and disposing the port, so every call to
				// Command_Display is one complete exchange.
				this.ClosePort();
				this.DisposePort();
			}
			else
			{
				this.SendText(getCompound(pcompound, line1, line2));
				this.ClosePort();
				this.DisposePort();
			}
		}
		}
	}

	private void Command_Display(String pcompound,String line1,String line2,String line3,String line4)
	{
		if (pBasics.isEquals("VFD00024", this.getDeviceModel().getDeviceCode()))
		{
			pIntegratedDisplay.SendRequest(this.getPort(), line1, line2,line3,line4);
			return;
		}

		switch (this.getConnectionKind())
		{
			case Internal:
			{
				switch(pCompliant.getDeviceIdentifier())
				{
					case Calsato_Econano:
					case INGENICO_AXIUM_D7:
						internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
						if (internalDevice.open(null))
						{
							if (pCompliant.getDeviceIdentifier() != pCompliant.InternalDeviceEnum.INGENICO_AXIUM_D7)
								internalDevice.sendClear();

							line1 = pBasics.padRight(line1, this.GetCols());
							line1 = line1.substring(0, this.GetCols());
							line2 = pBasics.padRight(line2, this.GetCols());
							line2 = line2.substring(0, this.GetCols());
							line3 = pBasics.padRight(line3, this.GetCols());
							line3 = line3.substring(0, this.GetCols());
							line4 = pBasics.padRight(line4, this.GetCols());
							line4 = line4.substring(0, this.GetCols());

							internalDevice.sendCommand(line1, line2,line3,line4);
						}
						internalDevice.close();
						internalDevice = null;
						break;

					// Rows are placed with sendSetPosition(1, row), and each null row is skipped.
					// Because the clear runs first, a skipped row shows blank.
					default:
						internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
						if (internalDevice.open(null))
						{
							internalDevice.sendClear();
							if (line2 != null)
								internalDevice.sendSetPosition(1, 1);

							try
							{
								line1 = pBasics.padRight(line1, this.GetCols());
								line1 = line1.substring(0, this.GetCols());
								internalDevice.sendCommand(line1.getBytes(getTranslationPage()));
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}

							if (line2 != null)
							{
								internalDevice.sendSetPosition(1, 2);

								try
								{
									line2 = pBasics.padRight(line2, this.GetCols());
									line2 = line2.substring(0, this.GetCols());
									internalDevice.sendCommand(line2.getBytes(getTranslationPage()));
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}

							if (line3 != null)
							{
								internalDevice.sendSetPosition(1, 3);

								try
								{
									line3 = pBasics.padRight(line3, this.GetCols());
									line3 = line3.substring(0, this.GetCols());
									internalDevice.sendCommand(line3.getBytes(getTranslationPage()));
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}

							if (line4 != null)
							{
								internalDevice.sendSetPosition(1, 4);

								try
								{
									line4 = pBasics.padRight(line4, this.GetCols());
									line4 = line4.substring(0, this.GetCols());
									internalDevice.sendCommand(line4.getBytes(getTranslationPage()));
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
						}
						internalDevice.close();
						internalDevice = null;
				}
			}
			break;
			case Network:
				pSecondDisplay.SendRequest(this.getPort(), line1, line2,line3,line4);
				break;
			default:
			{
				if (pBasics.isDYNAMICA910inch())
				{
					this.Command_SendClear();
					this.SendTextVfdAlternative(line1, line2);
				}
				else if (pBasics.isEquals("VFD00014", this.getDeviceModel().getDeviceCode()))
				{
					this.SendText(getCompoundCitaq(pcompound, line1, line2,line3,line4));
					this.ClosePort();
					this.DisposePort();
				}
				else
				{
					this.SendText(getCompound(pcompound, line1, line2));
					this.ClosePort();
					this.DisposePort();
				}
			}
		}
	}

	/**
	 * Builds one string for a serial write in this order: pcompound, the CLEAR command, then for
	 * each row an optional POSITION command plus two raw bytes for column and row, followed by the
	 * padded line. For example, with CLEAR "C", POSITION "P" and 20 columns, the result is the
	 * prefix, "C", "P", the chars 1,1, line1 (20 chars), "P", the chars 1,2, and line2 (20 chars).
	 */
	private String getCompound(String pcompound,String line1,String line2)
	{
		String result = "";
		
		result = result + pcompound;
		
		if (COMMAND_CLEAR!=null)
			result = result + COMMAND_CLEAR.getValueConverted();
		
		if (COMMAND_POSITION!=null)
		{
			// Vamos a posicionar el cursor y poner nuestros valores...
			byte[] posline1 = new byte[2];
			
			// Byte.valueOf("1", 10) gives the raw value 1, not the ASCII digit. Decoding these
			// small bytes in any of the three charsets from getTranslationPage yields chars with
			// the same values.
			posline1[0] = Byte.valueOf(String.valueOf(1), 10);
			posline1[1] = Byte.valueOf(String.valueOf(1), 10);
			
			// Primero posicionamos en 1,1 para pintar la primera linea
			try
			{
				result = result + COMMAND_POSITION.getValueConverted() + new String(posline1,getTranslationPage());
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
				
		// vfdString runs before padding, so the width is counted on the transformed text.
		line1 = pBasics.vfdString(line1);
		line1 = pBasics.padRight(line1,this.GetCols());
		line1 = line1.substring(0,this.GetCols());
		
		result = result + line1;
		
		if (COMMAND_POSITION!=null)
		{
			// Segundo posicionamos en 1,2 para pintar la segunda linea
			byte[] posline2 = new byte[2];
			
			posline2[0] = Byte.valueOf(String.valueOf(1), 10);
			posline2[1] = Byte.valueOf(String.valueOf(2), 10);
			
			try
			{
				result = result + COMMAND_POSITION.getValueConverted() + new String(posline2,getTranslationPage());
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
				
		line2 = pBasics.vfdString(line2);
		line2 = pBasics.padRight(line2,this.GetCols());
		line2 = line2.substring(0,this.GetCols());
		
		result = result + line2;
		
		return result;
	}
	
	/**
	 * Builds the VFD00014 byte stream. It starts with the prefix in the platform default charset
	 * and the region code page from GetCitaqCodePage. Then it writes four row blocks of the same
	 * shape: a header of fixed bytes, one byte 1, the padded row encoded with
	 * getTranslationPage(), and a closing byte 13. The blocks differ only in the second byte of
	 * their third pair (0, 68, 136, 204, a step of 68 per row) and in row 4's second triple.
	 */
	private byte []  getCompoundCitaq(String pcompound, String line1, String line2,String line3,String line4)
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		
		    // The catch covers OutputStream.write's declared IOException. An
		    // UnsupportedEncodingException from getBytes is a subclass of it, so in that case the
		    // bytes written before the failure are returned.
		    try
			{
			    outputStream.write( pcompound.getBytes() );			    
			    outputStream.write(GetCitaqCodePage());
			    
				byte [] array = new byte[2];
				array[0] = (byte) 31;
				array[1] = (byte) 67;			
				outputStream.write(array);
				
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 0;
				outputStream.write(array);
												
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 0;				
				outputStream.write(array);
				
				array = new byte[3];
				array[0] = (byte) 255;
				array[1] = (byte) 255;
				array[2] = (byte) 255;
				outputStream.write(array);
				
				array = new byte[3];
				array[0] = (byte) 0;
				array[1] = (byte) 0;
				array[2] = (byte) 0;				
				outputStream.write(array);
				
				array = new byte[1];
				array[0] = (byte)1;			
				outputStream.write(array);
				
				line1 = pBasics.vfdStringIntl(line1);
				line1 = pBasics.padRight(line1,this.GetCols());
				line1 = line1.substring(0,this.GetCols());				
			    outputStream.write( line1.getBytes(getTranslationPage()) );
			    
			    // The one-element array that held the 1 is reused: setting it to 13 and writing it
			    // again ends the row with byte 13.
			    array[0] = 13;
				outputStream.write(array);
			    
			    array = new byte[2];
				array[0] = (byte) 31;
				array[1] = (byte) 67;			
				outputStream.write(array);
				
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 0;
				outputStream.write(array);
												
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 68;
				outputStream.write(array);
				
				array = new byte[3];
				array[0] = (byte) 255;
				array[1] = (byte) 255;
				array[2] = (byte) 255;
				outputStream.write(array);
				
				array = new byte[3];
				array[0] = (byte) 0;
				array[1] = (byte) 0;
				array[2] = (byte) 0;				
				outputStream.write(array);
				
				array = new byte[1];
				array[0] = (byte) 1;			
				outputStream.write(array);
				
				line2 = pBasics.vfdStringIntl(line2);
				line2 = pBasics.padRight(line2,this.GetCols());
				line2 = line2.substring(0,this.GetCols());				
			    outputStream.write( line2.getBytes(getTranslationPage()) );
			    
			    array[0] = 13;
				outputStream.write(array);
				
			    array = new byte[2];
				array[0] = (byte) 31;
				array[1] = (byte) 67;			
				outputStream.write(array);
				
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 0;
				outputStream.write(array);
												
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 136;
				outputStream.write(array);
				
				array = new byte[3];
				array[0] = (byte) 255;
				array[1] = (byte) 255;
				array[2] = (byte) 255;
				outputStream.write(array);
				
				array = new byte[3];
				array[0] = (byte) 0;
				array[1] = (byte) 0;
				array[2] = (byte) 0;				
				outputStream.write(array);
				
				array = new byte[1];
				array[0] = (byte) 1;			
				outputStream.write(array);
				
				line3 = pBasics.vfdStringIntl(line3);
				line3 = pBasics.padRight(line3,this.GetCols());
				line3 = line3.substring(0,this.GetCols());				
			    outputStream.write( line3.getBytes(getTranslationPage()) );
			    
			    array[0] = 13;
				outputStream.write(array);	
				
			    array = new byte[2];
				array[0] = (byte) 31;
				array[1] = (byte) 67;			
				outputStream.write(array);
				
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 0;
				outputStream.write(array);
												
				array = new byte[2];
				array[0] = (byte) 0;
				array[1] = (byte) 204;
				outputStream.write(array);
				
				// A non-empty line4 selects a different second triple for row 4. An empty or null
				// line4 gets the same triples as rows 1 to 3.
				if (pBasics.isNotNullAndEmpty(line4)) {
					array = new byte[3];
					array[0] = (byte) 255;
					array[1] = (byte) 255;
					array[2] = (byte) 255;
					outputStream.write(array);

					array = new byte[3];
					array[0] = (byte) 0;
					array[1] = (byte) 0;
					array[2] = (byte) 255;
					outputStream.write(array);
				}
				else
				{
					array = new byte[3];
					array[0] = (byte) 255;
					array[1] = (byte) 255;
					array[2] = (byte) 255;
					outputStream.write(array);

					array = new byte[3];
					array[0] = (byte) 0;
					array[1] = (byte) 0;
					array[2] = (byte) 0;
					outputStream.write(array);
				}
				
				array = new byte[1];
				array[0] = (byte) 1;			
				outputStream.write(array);
					
					// Row 4 is formatted and written even when the test above failed.
					line4 = pBasics.vfdStringIntl(line4);
					line4 = pBasics.padRight(line4,this.GetCols());
					line4 = line4.substring(0,this.GetCols());
				outputStream.write( line4.getBytes(getTranslationPage()) );
				
				array[0] = 13;
				outputStream.write(array);	
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		return outputStream.toByteArray( );
	}

	/**
	 * Returns the three bytes 27, 116, n, with n chosen by region number. For example, region 22
	 * gives n = 2 and region 15 gives n = 5. Regions not listed, including -1 for no region, give
	 * n = 0. Literals such as 02 and 05 are octal in Java, but below 8 they equal their decimal
	 * values.
	 */
	private byte[] GetCitaqCodePage()
	{
		switch (this.GetRegionFromProvider())
		{
		case 3:
		case 2:
		case 1:
			return new byte [] { (byte) 27, (byte) 116, (byte) 16};
		case 4:
		case 5:
			return new byte [] { (byte) 27, (byte) 116, (byte) 00};
		case 12:
			return new byte [] { (byte) 27, (byte) 116, (byte) 16};
		case 7:
			return new byte [] { (byte) 27, (byte) 116, (byte) 00};
		case 22:
			return new byte [] { (byte) 27, (byte) 116, (byte) 02};
		case 15:
			return new byte [] { (byte) 27, (byte) 116, (byte) 05};
		case 23:
			return new byte [] { (byte) 27, (byte) 116, (byte) 16};
		case 17:
			return new byte [] { (byte) 27, (byte) 116, (byte) 02};
		case 19:
			return new byte [] { (byte) 27, (byte) 116, (byte) 16};
		}	
		return new byte [] { (byte) 27, (byte) 116, (byte) 00};
	}
		
	/**
	 * Only region 21 gets a sequence (27, 116, 6). Every other region gets an empty array, so
	 * writing it adds nothing.
	 */
	private byte[] GetCHDCodePage()
	{
		switch (this.GetRegionFromProvider())
		{
		case 21:
			return new byte [] { (byte) 27, (byte) 116, (byte) 06};
		}	
		return new byte [] {};
	}

		
	/**
	 * Returns -1 when no region is stored. A stored value that is not an integer makes parseInt
	 * throw NumberFormatException, and that exception reaches callers such as getTranslationPage.
	 */
	private int GetRegionFromProvider()
	{
		if (pBasics.isNotNullAndEmpty(psCommon.CURRENT_REGION)==false)
			return -1;
		else
			return Integer.parseInt(psCommon.CURRENT_REGION);
	}

	/**
	 * Follows the same device-code and connection-kind dispatch as Command_Display. On serial
	 * connections it sends the CLEAR command only if the model defines one; otherwise it does
	 * nothing.
	 */
	private void Command_SendClear_internal()
	{
		if (pBasics.isEquals("VFD00024", this.getDeviceModel().getDeviceCode()))
		{
			pIntegratedDisplay.SendClear(this.getPort());
			return;
		}

		switch (this.getConnectionKind())
		{
		case Internal:
		{
			if (pBasics.isEquals("VFD00019", this.getDeviceModel().getDeviceCode()))
			{
				// VFD00019 is cleared through the graphic interface, as it is displayed through it
				// in Command_Display.
				internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
				internalDevice.sendGraphicClear();
			}
			else
			{
				internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
				if (internalDevice.open(null))
					internalDevice.sendClear();
				internalDevice.close();
				internalDevice = null;
			}
		}
		break;
		case Network:
			pSecondDisplay.SendClear(this.getPort());
			break;
		default:
		{
		if (COMMAND_CLEAR!=null)
			this.SendText(COMMAND_CLEAR.getValueConverted());
		}
		}		
	}

	
	/**
	 * Internal connections place the cursor through vfdDevice. All other kinds, Network included,
	 * send the POSITION command followed by two raw bytes. Column 1 and row 2 give the bytes 1 and
	 * 2. Byte.valueOf throws NumberFormatException for any value above 127.
	 */
	private void Command_Position(int col,int row)
	{
		switch (this.getConnectionKind())
		{
		case Internal:
		{
			internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier());
			if (internalDevice.open(null))
				internalDevice.sendSetPosition(col, row);
			internalDevice.close();
			internalDevice = null;
			break;
		}	
		default:
		if (COMMAND_POSITION!=null)
		{
			byte[] opcode = new byte[2];
			
			opcode[0] = Byte.valueOf(String.valueOf(col), 10);
			opcode[1] = Byte.valueOf(String.valueOf(row), 10);
			try
			{
				this.SendText(COMMAND_POSITION.getValueConverted() + new String(opcode,getTranslationPage()));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		}
	}
	
	/**
	 * For VFD00024 on an internal connection, the preferences are reread on each call and COLS is
	 * updated as a side effect, so a changed setting applies without another Cache_Commands. Other
	 * internal devices ask vfdDevice, with COLS as fallback. Network and serial return the cached
	 * COLS.
	 */
	private int GetCols()
	{
		switch (this.getConnectionKind())
		{
			case Internal:
			{
				if (pBasics.isEquals("VFD00024", this.getDeviceModel().getDeviceCode()))
				{
					SharedPreferences prefs = psCommon.context.getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);

					switch (prefs.getString("numcols", "30")) {
						case "20":
							this.COLS = 20;
							break;
						case "40":
							this.COLS = 40;
							break;
						default:
							this.COLS = 30;
					}

					return this.COLS;
				}
				else
				{
					return vfdDevice.getCols(pCompliant.getDeviceIdentifier(), this.COLS);
				}
			}
			default:
				return this.COLS;
			}
	}
	
	/**
	 * Uses the same rules as GetCols: VFD00024 rereads "numrows" and stores it in ROWS, where only
	 * "2" gives 2 and anything else gives 4.
	 */
	private int GetRows()
	{
		switch (this.getConnectionKind())
		{
			case Internal:
			{
				if (pBasics.isEquals("VFD00024", this.getDeviceModel().getDeviceCode()))
				{
					SharedPreferences prefs = psCommon.context.getSharedPreferences("seconddisplay", Context.MODE_PRIVATE);

					switch (prefs.getString("numrows", "4"))
					{
						case "2":
							this.ROWS = 2;
							break;
						default:
							this.ROWS = 4;
					}

					return this.ROWS;
				}
				else
				{
					return vfdDevice.getRows(pCompliant.getDeviceIdentifier(), this.ROWS);
				}
			}
			default:
				return this.ROWS;
		}
	}

	/**
	 * True only when an ISRIGHT command exists and its raw value (getValue, not the converted one)
	 * equals "01".
	 */
	private boolean isRightPanel()
	{
		if (this.COMMAND_ISRIGHT==null)
		{
			return false;
		}
		else if (pBasics.isEquals(this.COMMAND_ISRIGHT.getValue(),"01"))
		{
			return true;
		}
		
		return false;

	}
	
	/**
	 * Sends the right-panel clear as a single write and then releases the port. getBytes() with no
	 * argument uses the platform default charset.
	 */
	public void clearRightPanel()
	{
		if (isRightPanel()==false) return;
		
		this.SendText(this.COMMAND_CLEARRIGHT.getValueConverted().getBytes());
		this.ClosePort();
		this.DisposePort();		
		
		return;				
	}

	/**
	 * The get variants return the same bytes instead of sending them, so callers can add them to a
	 * prefix. The empty array returned for a device without a right panel adds nothing when
	 * appended.
	 */
	public byte[] getClearRightPanel()
	{
		if (isRightPanel()==false) return new byte[0];
		
		return this.COMMAND_CLEARRIGHT.getValueConverted().getBytes();				
	}


	public void enableSlideShow()
	{
		if (isRightPanel()==false) return;
		
		this.SendText(this.COMMAND_ENABLESLIDESHOW.getValueConverted().getBytes());
		this.ClosePort();
		this.DisposePort();
		
		return;				
	}

	public byte[] getEnableSlideShow()
	{
		if (isRightPanel()==false) return new byte[0];
		
		return this.COMMAND_ENABLESLIDESHOW.getValueConverted().getBytes();
	}
	
	public void disableSlideShow()
	{
		if (isRightPanel()==false) return;
		
		this.SendText(this.COMMAND_DISABLESLIDESHOW.getValueConverted().getBytes());
		this.ClosePort();
		this.DisposePort();		
		
		return;		
	}

	public byte[] getDisableSlideShow()
	{
		if (isRightPanel()==false) return new byte[0];
		
		return this.COMMAND_DISABLESLIDESHOW.getValueConverted().getBytes();
	}
	
	/**
	 * The message is the DISPLAYPICTURE command, then one length byte, then the file name. For
	 * article "A12", the name is "A12.jpg", the length byte is 7, and the last seven bytes are the
	 * name's characters.
	 */
	public void displayRightPicture(String ArticleCode)
	{
		if (isRightPanel()==false) return;

		ArticleCode = ArticleCode + ".jpg";
		
		byte [] name = new byte[1];
		name[0] = (byte) ArticleCode.length();

		// The total length is the sum of the three parts, and the arraycopy calls below place them
		// back to back at offsets 0, the command length, and the command length plus 1.
		int len = this.COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + name.length + ArticleCode.getBytes().length;
		byte []  result = new byte [len];
		System.arraycopy(COMMAND_DISPLAYPICTURE.getValueConverted().getBytes(), 0, result, 0, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length);
		System.arraycopy(name, 0, result, this.COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length, name.length);
		System.arraycopy(ArticleCode.getBytes(), 0, result, this.COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + name.length, ArticleCode.getBytes().length);

		this.SendText(result);
		this.ClosePort();
		this.DisposePort();
		
		return;		
	}

	/**
	 * Builds the same bytes as displayRightPicture without sending them. The regular sale line
	 * uses this to put the picture request in front of the text.
	 */
	public byte[] getDisplayRightPicture(String ArticleCode)
	{
		if (isRightPanel()==false) return new byte[0];

		ArticleCode = ArticleCode + ".jpg";
		
		byte [] name = new byte[1];
		name[0] = (byte) ArticleCode.length();

		byte []  result = new byte [this.COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length + name.length+ArticleCode.getBytes().length];
		System.arraycopy(COMMAND_DISPLAYPICTURE.getValueConverted().getBytes(), 0, result, 0, COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length);
		System.arraycopy(name, 0, result, this.COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length, name.length);
		System.arraycopy(ArticleCode.getBytes(), 0, result,this.COMMAND_DISPLAYPICTURE.getValueConverted().getBytes().length+name.length,ArticleCode.getBytes().length);

		return result;
		
	}
	
	// Funciones internas para textos y similares
	protected String getTranslationPage()
	{
        // Selects the charset for all text bytes: GBK for a Chinese region, Shift_JIS for a
        // Japanese one, and ISO-8859-1 otherwise. The choice follows psCommon.CURRENT_REGION at
        // call time. The method is protected, so a subclass can override it.
        switch (pBasics.getLanguageKindFromRegion(GetRegionFromProvider()))
        {
	        case Chinesse:
	        	return "GBK";
	        case Japanese:
	        	return "Shift_JIS";
			default:
				return "ISO-8859-1";
        }		
		
	}	

	/**
	 * GetEdition is evaluated on every public screen call, so it follows the device model current
	 * at that moment.
	 */
	private SpecialEdition GetEdition()
	{
		if (pBasics.isEquals("VFD00015", this.getDeviceModel().getDeviceCode())) 
			return SpecialEdition.sunmivfd;
		if (pBasics.isEquals("VFD00016", this.getDeviceModel().getDeviceCode())) 
			return SpecialEdition.sunmivfd;
				
		return SpecialEdition.regular;		
	}

	/**
	 * Only VFD00025 skips the clear before the regular welcome. Every other code gets the clear.
	 */
	private boolean IsClearNotRecomended() {
		if (pBasics.isEquals("VFD00025", this.getDeviceModel().getDeviceCode()))
			return true;

		return false;
	}

	/**
	 * True only when a SPECIALWELCOME command exists and its raw value matches "YES" according to
	 * pBasics.isEquals.
	 */
	public boolean hasSpecialWelcome()
	{
		if (this.COMMAND_SPECIALWELCOME==null)
		{
			return false;
		}
		else if (pBasics.isEquals(this.COMMAND_SPECIALWELCOME.getValue(),"YES"))
		{
			return true;
		}
		
		return false;
	}
	
	// Funciones Publicas de Acceso
	@Override
	public int Command_Test()
	{
		// Both paths return 0. For sunmivfd the work is started asynchronously, so the return
		// value does not report whether the test reached the display.
		switch (GetEdition())
		{
		case sunmivfd:
			return Command_Test_sunmit1();
		case regular:
		default:
			return Command_Test_regular();
		}
	}

	private int Command_Test_sunmit1()
	{
		this.internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier(), this.getDeviceModel().getDeviceCode(),psCommon.context);

		// The callback shows the test whether or not connected is true. The device is closed only
		// when vfdDevice.isCloseable says this identifier may be closed.
		this.internalDevice.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean connected) {
				internalDevice.showTest(pCompliant.getDeviceIdentifier());

				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier()))
                {
                    internalDevice.close();
                }
			}
		});

		return 0;
	}

	private int Command_Test_regular()
	{
		// The ruler line matches the display width. For example, 40 columns and 4 rows give a
		// 40-digit ruler plus two labelled rows. Any width other than 30 or 40 gets the 20-digit
		// ruler.
		switch (GetCols())
		{
		case 30:
			// Only exactly 2 rows uses the two-line form. Any other row count uses the four-line
			// overload.
			if (GetRows() == 2)
				Command_Display("", "Test VFD", "123456789012345678901234567890");
			else
				Command_Display("","Test VFD","123456789012345678901234567890","Line 3 ... abcdefghi","Line 4 ... abcdefghi");

			break;
		case 40:
			if (GetRows() == 2)
				Command_Display("","Test VFD","1234567890123456789012345678901234567890");
			else
				Command_Display("","Test VFD","1234567890123456789012345678901234567890","Line 3 ... abcdefghi","Line 4 ... abcdefghi");
			break;
		default:
			if (GetRows() == 2)
				Command_Display("","Test VFD","12345678901234567890");
			else
				Command_Display("","Test VFD","12345678901234567890","Line 3 ... abcdefghi","Line 4 ... abcdefghi");
		}
		return 0;
	}

	public void Command_ShowWelcome(String pcompound, String line1, String line2, Context thecontext, final IWelcomeCompletedCallback callback)
	{
		// The sunmivfd path wraps the caller's callback so that a null callback is tolerated. The
		// regular path runs synchronously and then fires the callback. The default branch is not
		// reachable with the two current enum values.
		switch (GetEdition())
		{
		case sunmivfd:
			this.Command_ShowWelcome_sunmit1(pcompound, line1, line2, thecontext, new IWelcomeCompletedCallback() {
				@Override
				public void completed() {
					if (callback!=null)
						callback.completed();
				}
			});
			break;
		case regular:
			Command_ShowWelcome_regular(pcompound, line1, line2);
			if (callback != null) {
				callback.completed();
			}
			break;
		default:
			break;
		}
	}

	private void Command_ShowWelcome_sunmit1(final String pcompound, String line1, String line2, final Context thecontext, final IWelcomeCompletedCallback callback)
	{
		// The whole open-and-show sequence is posted to the main looper, so this method returns
		// before the display changes. pcompound, line1 and line2 are not used on this path;
		// vfdDevice.showWelcome produces the screen.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable myRunnable = new Runnable() {
			@Override
			public void run()
			{
				internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier(), getDeviceModel().getDeviceCode(),thecontext);

				internalDevice.open(new vfdDevice.IOpenedCallback() {
					@Override
					public void completed(boolean connected) {
						// When the open fails, the callback still fires, so a caller waiting for
						// completion is always released.
						if (connected)
						{
							internalDevice.showWelcome(pCompliant.getDeviceIdentifier(), new vfdDevice.ICommandCompletedCallback() {
								@Override
								public void Completed() {
									if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier()))
									{
										internalDevice.close();
									}

									if (callback != null) {
										callback.completed();
									}
								}
							});
						}
						else {
							if (callback != null) {
								callback.completed();
							}
						}
					}
				});
			}
		};

		mainHandler.post(myRunnable);
	}

	private void Command_ShowWelcome_regular(String pcompound, String line1, String line2)
	{
		// For a right-panel device, the panel clear is put in front of the prefix.
		if (this.isRightPanel())
		{
			try
			{
				// ISO-8859-1 decoding maps each byte to one char of the same value, so the command
				// bytes can be carried inside a String prefix.
				pcompound = pcompound + new String(getClearRightPanel(), "ISO8859-1");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}	

		// Command_SendInitialize runs before the optional clear. Any exception from either is
		// swallowed, so Command_Display is still attempted.
		try
		{
			Command_SendInitialize();

			if (IsClearNotRecomended()==false)
			{
				Command_SendClear();
			}
		}
		catch (Exception e)
		{

		}

		Command_Display(pcompound,line1,line2);
	}

	public void Command_SendClear()
	{
		Command_SendClear_internal();
	}
	
	/**
	 * Only the sunmivfd edition shows a total-only line. For the regular edition this method does
	 * nothing.
	 */
	public void Command_ShowSaleLine(final Float TicketTotal, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol)
	{
		switch (GetEdition())
		{
		case sunmivfd:
			Command_ShowSaleLine_sunmit1(TicketTotal, uFormat, nFormatNoSymbol);
			break;
		case regular:
		default:
			break;
		}
	}

	private void Command_ShowSaleLine_sunmit1(final Float TicketTotal, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol)
	{
		internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier(), this.getDeviceModel().getDeviceCode(),psCommon.context);

		// As with the test, showSaleLine runs whether or not connected is true, and the device is
		// closed only when isCloseable allows it.
		internalDevice.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean connected) {
				internalDevice.showSaleLine(TicketTotal, uFormat, nFormatNoSymbol);

				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier()))
				{
					internalDevice.close();
				}
			}
		});
	}

	public void Command_ShowSaleLine(final double ticketnum, final Float unidades, final String articulo, final Float precio, final Float total, final String codarticulo, final Float TicketTotal, final boolean FIRSTENTRY, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol)
	{
		// FIRSTENTRY is passed only to the regular path. The sunmivfd path has no first-entry
		// handling here.
		switch (GetEdition())
		{
			case sunmivfd:
				Command_ShowSaleLine_sunmit1(ticketnum, unidades, articulo, precio, total, codarticulo, TicketTotal, uFormat, nFormatNoSymbol);
				break;
			case regular:
			default:
				Command_ShowSaleLine_regular(ticketnum,unidades,articulo,precio,total,codarticulo,TicketTotal,FIRSTENTRY,uFormat,nFormatNoSymbol);
				break;
		}
	}

	private void Command_ShowSaleLine_sunmit1(final double ticketnum, final Float unidades, final String articulo, final Float precio, final Float total, final String codarticulo, final Float TicketTotal, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol)
	{
		internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier(), this.getDeviceModel().getDeviceCode(),psCommon.context);

		internalDevice.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean connected) {
				internalDevice.showSaleLine(ticketnum,unidades,articulo,precio,total,codarticulo,TicketTotal,uFormat,nFormatNoSymbol);

				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier()))
				{
					internalDevice.close();
				}
			}
		});
	}

	/**
	 * Builds one of two layouts. With 2 rows and 20 columns, the first line is "units x price" cut
	 * to 20 characters. The second is the article padded or cut to 12 characters, followed by the
	 * line total right-aligned in 8. For example, "Cafe" plus "3,00" gives "Cafe" + 8 spaces + 4
	 * spaces + "3,00". With 4 rows, the article gets its own line, followed by a SUBTOTAL line and
	 * a TOTAL line.
	 */
	private void Command_ShowSaleLine_regular(final double ticketnum, final Float unidades, final String articulo, final Float precio, final Float total, final String codarticulo, final Float TicketTotal, final boolean FIRSTENTRY, final DecimalFormat uFormat, final DecimalFormat nFormatNoSymbol)
	{
		// For serial connections on these Calsato models, the lines are built and sent on the
		// calling thread and the method returns. Every other case posts the same work to the main
		// looper.
		if (this.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Serial)
		{
			switch (pCompliant.getDeviceIdentifier()) {
				case CalsaTo_EcoPlus_8Core:
				case Calsato_Dynamic_A9_15inch:
				case Calsato_Dynamic_A9_10inch:
				case Calsato_EcoPlus:
				case Calsato_EcoPlus_A9:
				{
					// The prefix holds optional right-panel commands in order: the panel clear on
					// the first entry only, then the slideshow disable, then the article picture.
					// On a device without a right panel, all three contribute nothing.
					String temp = "";
					if (isRightPanel())
					{
						try
						{
							if (FIRSTENTRY)
								temp = temp + new String(getClearRightPanel(), "ISO8859-1");
							temp = temp + new String(getDisableSlideShow(), "ISO8859-1");
							temp = temp + new String(getDisplayRightPicture(codarticulo), "ISO8859-1");
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}

					// Any row count other than 4, for example 2 or 3, uses the two-line layout.
					if (this.GetRows()!=4)
					{
						// The port is opened before the clear so that both the clear and the
						// display go through the same open port. The trailing ClosePort and
						// DisposePort run even though the serial Command_Display paths have
						// already released the port.
						this.OpenPort();
						Command_SendClear();

                        String detail = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);

						if (detail.length()>this.GetCols())
						{
							detail = detail.substring(0, this.GetCols());
						}
												
						// The article gets GetCols() - 8 characters, leaving exactly 8 for the
						// right-aligned total, so the line fills the full width.
						String myline2 = pBasics.padRight(articulo,this.GetCols()-8);
						myline2 = myline2.substring(0,this.GetCols()-8) + pBasics.padLeft(nFormatNoSymbol.format(total), 8);

						Command_Display(temp,detail,myline2);
						this.ClosePort();
						this.DisposePort();
					}
					else
					{
						this.OpenPort();
						Command_SendClear();

						String myline1 = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);

						if (myline1.length()>this.GetCols())
						{
							myline1 = myline1.substring(0, this.GetCols());
						}

						String myline2 = pBasics.padRight(articulo,this.GetCols());
						myline2 = myline2.substring(0,this.GetCols());

						// With 20 columns, the label gets 11 characters, then a space, then the
						// amount right-aligned in 8, which makes 20 in total.
						String myline3 = pBasics.padRight(psCommon.getMasterLanguageString("SUBTOTAL:"),this.GetCols()-9);
						myline3 = myline3.substring(0,this.GetCols()-9) + " " + pBasics.padLeft(nFormatNoSymbol.format(total),8);

						String myline4 = "";

						// Any exception while building the TOTAL line, for example when formatting
						// a null TicketTotal, leaves row 4 empty instead of dropping the whole
						// screen.
						try
						{
							myline4 = pBasics.padRight(psCommon.getMasterLanguageString("TOTAL:"), this.GetCols() - 9);
							myline4 = myline4.substring(0, this.GetCols() - 9) + " " + pBasics.padLeft(nFormatNoSymbol.format(TicketTotal), 8);
						}
						catch (Exception e)
						{
							myline4 = "";
						}

						Command_Display(temp,myline1,myline2,myline3,myline4);

						this.ClosePort();
						this.DisposePort();
					}
					return;
				}
			}
		}

		// Every case not handled above runs the same layout on the main looper. The method then
		// returns before the display is written; the final parameters are captured by the
		// Runnable.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable myRunnable = new Runnable() {
			@Override
			public void run()
			{
				String temp = "";
				if (isRightPanel())
				{
					try
					{
						if (FIRSTENTRY)
							temp = temp + new String(getClearRightPanel(), "ISO8859-1");
						temp = temp + new String(getDisableSlideShow(), "ISO8859-1");
						temp = temp + new String(getDisplayRightPicture(codarticulo), "ISO8859-1");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}

				if (GetRows()!=4)
				{
					OpenPort();
					Command_SendClear();
					String detail = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);

					if (detail.length()>GetCols())
					{
						detail = detail.substring(0, GetCols());
					}

					String myline2 = pBasics.padRight(articulo,GetCols()-8);
					myline2 = myline2.substring(0,GetCols()-8) + pBasics.padLeft(nFormatNoSymbol.format(total), 8);

					Command_Display(temp,detail,myline2);
					ClosePort();
					DisposePort();

				}
				else
				{
					OpenPort();
					Command_SendClear();

					String myline1 = uFormat.format(unidades) + " x " + nFormatNoSymbol.format(precio);

					if (myline1.length()>GetCols())
					{
						myline1 = myline1.substring(0, GetCols());
					}

					String myline2 = pBasics.padRight(articulo,GetCols());
					myline2 = myline2.substring(0,GetCols());

					String myline3 = pBasics.padRight(psCommon.getMasterLanguageString("SUBTOTAL:"),GetCols()-9);
					myline3 = myline3.substring(0,GetCols()-9) + " " + pBasics.padLeft(nFormatNoSymbol.format(total),8);

					String myline4 = "";

					try
					{
						myline4 = pBasics.padRight(psCommon.getMasterLanguageString("TOTAL:"), GetCols() - 9);
						myline4 = myline4.substring(0, GetCols() - 9) + " " + pBasics.padLeft(nFormatNoSymbol.format(TicketTotal), 8);
					}
					catch (Exception e)
					{
						myline4 = "";
					}

					Command_Display(temp,myline1,myline2,myline3,myline4);

					ClosePort();
					DisposePort();
				}
			}
		};

		mainHandler.post(myRunnable);
	}

	/**
	 * The sunmivfd path hands the amounts to vfdDevice.showPayment. The regular path formats them
	 * into text rows.
	 */
	public void Command_ShowPayment(final double ticketnum, final Float total, final Float pagado, final Float pendiente, final DecimalFormat nFormatNoSymbol)
	{
		switch (GetEdition())
		{
			case sunmivfd:
				Command_ShowPayment_sunmit1(ticketnum, total, pagado, pendiente, nFormatNoSymbol);
				break;
			case regular:
			default:
				Command_ShowPayment_regular(ticketnum,total,pagado,pendiente,nFormatNoSymbol);
				break;
		}
	}

	public void Command_ShowPayment_sunmit1(final double ticketnum, final Float total, final Float pagado, final Float pendiente, final DecimalFormat nFormatNoSymbol)
	{
		internalDevice = new vfdDevice(pCompliant.getDeviceIdentifier(), this.getDeviceModel().getDeviceCode(),psCommon.context);

		// showPayment runs whether or not connected is true. The device is closed only when
		// isCloseable allows it.
		internalDevice.open(new vfdDevice.IOpenedCallback() {
			@Override
			public void completed(boolean connected) {
				internalDevice.showPayment(ticketnum,total,pagado,pendiente,nFormatNoSymbol);

				if (vfdDevice.isCloseable(pCompliant.getDeviceIdentifier()))
                {
                    internalDevice.close();
                }
			}
		});
	}

	/**
	 * Two rows or fewer give right-aligned "label: amount" lines. More rows give four lines, each
	 * label on the left with its amount right-aligned on the line below. Either way, the second
	 * label is "Cambio" when total - pagado <= 0, otherwise "Pendiente", and pendiente is the
	 * amount shown. For example, total 10 and pagado 12 give -2, so "Cambio" is shown.
	 */
	public void Command_ShowPayment_regular(double ticketnum, Float total, Float pagado, Float pendiente, DecimalFormat nFormatNoSymbol)
	{
		if (this.GetRows() <= 2) {
			// padLeft right-aligns the text to the display width. If label and amount together are
			// longer than the width, the cut keeps the start of the text.
			String myline1 = pBasics.padLeft(psCommon.getMasterLanguageString("Total") + ": " + nFormatNoSymbol.format(total), this.GetCols());

			if (myline1.length() > this.GetCols())
			{
				myline1 = myline1.substring(0, this.GetCols());
			}

			String myline2;

			if (total - pagado <= 0)
			{
				myline2 = pBasics.padLeft(psCommon.getMasterLanguageString("Cambio") + ": " + nFormatNoSymbol.format(pendiente), this.GetCols());
				if (myline2.length() > this.GetCols())
				{
					myline2 = myline2.substring(0, this.GetCols());
				}
			}
			else
			{
				myline2 = pBasics.padLeft(psCommon.getMasterLanguageString("Pendiente") + ": " + nFormatNoSymbol.format(pendiente), this.GetCols());
				if (myline2.length() > this.GetCols())
				{
					myline2 = myline2.substring(0, this.GetCols());
				}
			}

			// The clear is sent here as a separate step. The serial path through getCompound may
			// add its own CLEAR command as well.
			Command_SendClear();
			Command_Display("", myline1, myline2);
		}
		else
		{
			String myline1 = pBasics.padRight(psCommon.getMasterLanguageString("Total") + ":", this.GetCols());
			if (myline1.length() > this.GetCols())
				myline1 = myline1.substring(0, this.GetCols());

			String myline2 = pBasics.padLeft(nFormatNoSymbol.format(total), this.GetCols());
			if (myline2.length() > this.GetCols())
				myline2 = myline2.substring(0, this.GetCols());

			String myline3;
			if (total - pagado <= 0)
			{
				myline3 = pBasics.padRight(psCommon.getMasterLanguageString("Cambio") + ":", this.GetCols());
				if (myline3.length() > this.GetCols())
					myline3 = myline3.substring(0, this.GetCols());
			}
			else
			{
				myline3 = pBasics.padRight(psCommon.getMasterLanguageString("Pendiente") + ":", this.GetCols());
				if (myline3.length() > this.GetCols())
					myline3 = myline3.substring(0, this.GetCols());
			}

			// In the four-row layout, the last line carries the amount for the label chosen above
			// it, right-aligned and cut to the display width.
			String myline4 = pBasics.padLeft(nFormatNoSymbol.format(pendiente),this.GetCols());

			if (myline4.length() > this.GetCols())
				myline4 = myline4.substring(0, this.GetCols());

			Command_SendClear();
			Command_Display("",myline1,myline2,myline3,myline4);
		}
	}
}
