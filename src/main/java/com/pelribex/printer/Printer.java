package com.pelribex.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.printer.command.Builder;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Printer <code>Printer</code> is prologue that communicates with printer.
 * <code>Printer</code> must {@link #connect(PrinterDevice) connect} to 
 * printer when this will used.
 * 
 */
public final class Printer {
	private static final String TAG = Printer.class.getName();
	
	private boolean mIsPageMode = false;
	
	// hash code
	private final int mHashCode;
	
	// device information
	private int mDeviceType;
	private String mDeviceName;
	private String mModelName;
	private String mSimpleName;
	private Object mDeviceContext;
	
	// service manager
	private ServiceManager mServiceManager;

	// context
	private Context mAppContext;
	
	// handler
	private Handler mAppHandler;

	//------------------------------------------------------------
	
	/**
	 * 构造函数
	 * @param context Context
	 * @param handler Handler
	 * @param looper Looper
	 */
	public Printer(Context context, Handler handler, Looper looper) {
		this.mAppContext = context;
		this.mAppHandler = handler;
		// The hash code is captured once and shared with ServiceManager. Every handler message
		// from this class carries it along with the device name, so an app that drives several
		// printers can tell which one reported.
		this.mHashCode = this.hashCode();
		this.mDeviceType = 0;
		this.mDeviceName = "Unknown";
		this.mModelName = "Unknown";
		this.mSimpleName = "Unknown";
		this.mDeviceContext = null;
		this.mServiceManager = new ServiceManager(this.mHashCode, this.mAppContext, this.mAppHandler, looper);
	}
	
	//-------------------------------------------------------------------
    // Connection methods
    
    /**
     * 连接蓝牙设备
     * @param device BluetoothDevice
     * @param secure 是否开启安全
     */
    private void connect(BluetoothDevice device, boolean secure) {
    	if (BuildConfig.DEBUG) {
    		Log.d(TAG, "++ connect(" + device.getName() + ":" + device.getAddress() + ", " + secure + ") ++");
    	}
		this.mDeviceType = 1;
		// For Bluetooth, the device name is the hardware address rather than the friendly name.
		this.mDeviceName = device.getAddress();
		this.mDeviceContext = device;
		this.mServiceManager.connect(device, secure);
    }
    
    /**
     * 连接蓝牙设备(不使用加密)
     * @param device BluetoothDevice
     */
    private void connect(BluetoothDevice device) {
    	// Connections made through PrinterDevice always use the non-secure Bluetooth path.
    	this.connect(device, false);
    }
    
    /**
     * 连接串口设备
     * @param device
     */
    private void connect(SerialPortDevice device) {
    	if (BuildConfig.DEBUG) {
    		Log.d(TAG, "++ connect(" + device + ") ++");
    	}
    	this.mDeviceType = 8;
    	this.mDeviceName = device.getDeviceName();
    	this.mDeviceContext = device;
    	this.mServiceManager.connect(device);
    }
    
    /**
     * 连接USB设备
     * @param device
     */
    private void connect(UsbDevice device) {
    	if (BuildConfig.DEBUG) {
    		Log.d(TAG, "++ connect(" + device + ") ++");
    	}
    	this.mDeviceType = 4;
    	this.mDeviceName = device.getDeviceName();
    	this.mDeviceContext = device;
    	this.mServiceManager.connect(device);
    }
    
    /**
     * Connect to printer.
     * 
     * @param device target printer
     */
    public void connect(PrinterDevice device) {
    	// Type, name and model are copied before dispatching. For a type other than 1, 4 or 8, no
    	// connection is attempted, but these fields stay set. The device context must match its
    	// type, or the cast throws ClassCastException.
    	this.mDeviceType = device.getDeviceType();
    	this.mDeviceName = device.getDeviceName();
    	this.mModelName = device.getModel();
    	this.mSimpleName = device.getModelSimpleName();
    	// The model name is passed to ServiceManager before any connect call, so it is already set
    	// when the connection starts.
    	this.mServiceManager.setPrinterModelName(this.mModelName);
    	switch (this.mDeviceType) {
    	case 1: // bluetooth
    		this.connect((BluetoothDevice)device.getDeviceContext());
    		break;
    	case 8: // serial port
    		this.connect((SerialPortDevice)device.getDeviceContext());
    		break;
    	case 4: // usb
    		this.connect((UsbDevice)device.getDeviceContext());
    		break;
    	}
    }
	
    /**
     * Disconnect from printer.
     */
	public void disconnect() {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ disconnect(" + this.mDeviceName + ") ++");
		}
		// Only the identification fields are reset. mServiceManager is kept, so connect can be
		// called again after disconnect.
		this.mServiceManager.disconnect();
		this.mDeviceType = 0;
		this.mDeviceName = "Unknown";
		this.mModelName = "Unknown";
		this.mSimpleName = "Unknown";
	}
	
	/**
	 * Disconnect from printer, and allocated objects release.<br/>
	 * MUST invoke this method when printer object is no longer used and application shutdown.
	 */
	public void shutDown() {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ shutDown(" + this.mDeviceName + ") ++");
		}
		this.mServiceManager.shutDown();
		// After shutDown, mServiceManager is null. Any further call on this object throws
		// NullPointerException, so the instance cannot be reused.
		this.mServiceManager = null;
		this.mDeviceContext = null;
		this.mDeviceType = 0;
		this.mDeviceName = "Unknown";
		this.mModelName = "Unknown";
		this.mSimpleName = "Unknown";
	}
	
	/**
	 * Initializes printer.
	 */
	public void initialize() {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ initialize(" + this.mDeviceName + ") ++");
		}
		this.mServiceManager.executeCmd(1, 0, null);
	}
	
	/**
	 * Request printer id.<br/>
	 * get printer ID using additional parameters.
	 * 
	 * @param AdditionalParams printer additional parameters
	 */
	public void getPrinterId(int AdditionalParams) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ requestPrinterId(" + this.mDeviceName + ") ++");
		}
		this.mServiceManager.executeCmd(6, AdditionalParams, null);
	}
	
	/**
	 * 获取打印机状态
	 */
	public void getStatus() {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ requestStatus(" + this.mDeviceName + ") ++");
		}
		this.mServiceManager.executeCmd(3, 0, null);
	}
	
	/**
	 * 获取打印机代码页
	 */
	public void getCodePage() {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ getCodePage(" + this.mDeviceName + ") ++");
		}
		this.mServiceManager.executeCmd(8, 0, null);
	}
	
	/**
	 * 自动请求状态
	 * @param isAuto
	 * @return 0
	 */
	public int setAutoStatusBack(boolean isAuto) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ requestAutoStatusBack(" + this.mDeviceName + "," + isAuto + ") ++");
		}
		// The boolean is sent as 1 or 0. The return value is always 0 whatever the printer does.
		this.mServiceManager.executeCmd(7, isAuto ? 1 : 0, null);
		return 0;
	}
	
	/**
	 * 设置单字节字体
	 * @param fontSize
	 * @return 0
	 */
	public int setSingleByteFont(int fontSize) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ setSingleByteFont(" + fontSize + ") ++");
		}
		mServiceManager.executeCmd(10, fontSize, null);
		return 0;
	}
	
	/**
	 * line feed
	 * @param n line
	 * @return execute status
	 */
	public int lineFeed(int n) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "++ lineFeed(" + this.mDeviceName + ", " + n + ", " + ") ++");
		}
		byte[] b = Builder.buildLineFeed(this.mSimpleName);
		// Returns 2 when the model's command table has no line feed, and nothing is sent.
		if (b == null) {
			return 2;
		}
		ByteBuffer buffer = ByteBuffer.allocate(n);
		for (int i=0; i<n; i++) {
			buffer.put(b);
		}
		this.mServiceManager.dataTransfer(buffer.array());
		return 0;
	}
	
	/**
	 * Cut paper. after line feed as much as value.<br/>
	 * value = 0 : no feed status partial cut.
	 * 
	 * @param value line feed value : (0～255) 0 = no feed status partial cut.
	 * @return execute status
	 */
	public int cutPaper(int value) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ cutPaper(" + this.mDeviceName + ", " + value + ", " + ") ++");
		}
		// Values outside 0 to 255 become 0, which the doc above describes as a partial cut with no
		// feed. The value is appended as one byte after the cut command.
		if (value < 0 || value > 255) {
			value = 0;
		}
		byte[] b = Builder.build(this.mSimpleName, "PARTIAL_CUT");
		if (b == null) {
			return 2;
		}
		
		ByteBuffer buffer = ByteBuffer.allocate(b.length + 1);
		buffer.put(b);
		buffer.put((byte)value);
		this.mServiceManager.dataTransfer(buffer.array());
		return 0;
	}
	
	/**
	 * Cut paper.
	 * 
	 * @return execute status
	 */
	public int cutPaper() {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ cutPaper(" + this.mDeviceName + ") ++");
		}
		byte[] b = Builder.build(this.mSimpleName, "PARTIAL_CUT_NO_FEED");
		if (b == null) {
			return 2;
		}
		
		ByteBuffer buffer = ByteBuffer.allocate(b.length);
		buffer.put(b);
		this.mServiceManager.dataTransfer(buffer.array());
		return 0;
	}
	
	/**
	 * Print text
	 * 
	 * @param text text to print
	 * @param align text align
	 * @param style text style
	 * @param fontSize font size
	 * @param printLocale print locale
	 * @return execute status
	 */
	public int printText(String text, int align, int style, int fontSize, Locale printLocale) {
		if (text == null || text.length() == 0) {
			return 3;
		}
		
		// reversed text
		if ((style & 0x40) == 0x40) {
			// Style bit 0x40 reverses the character order of the text before it is encoded.
			// StringBuffer.reverse keeps surrogate pairs together.
			StringBuffer bufStr = new StringBuffer(text);
			bufStr.reverse();
			text = bufStr.toString();
		}
						
		int size = 0;
		
		// 文本排列
		byte[] alignCmd = Builder.buildAlignment(this.mSimpleName, align);
		if (alignCmd != null) {
			size += alignCmd.length;
		}
		
		// 字体
		int param = style & 0x03;
		// Each style field is passed masked but not shifted. For example, underline reaches the
		// builder as 0x04 or 0x08, and bold as 0x10.
		byte[] fontCmd = Builder.buildCharFont(this.mSimpleName, param);
		if (fontCmd != null) {
			size += fontCmd.length;
		}
		
		// 下划线
		param = style & 0x0C;
		byte[] underlineCmd = Builder.buildTextUnderline(this.mSimpleName, param);
		if (underlineCmd != null) {
			size += underlineCmd.length;
		}
		
		// 文本加粗
		param = style & 0x10;
		byte[] boldCmd = Builder.buildTextEmphasized(this.mSimpleName, param);
		if (boldCmd != null) {
			size += boldCmd.length;
		}
		
		// Reverse On/Off
		param = style & 0x20;
		byte[] reverseCmd = Builder.buildTextReverseOnOff(this.mSimpleName, param);
		if (reverseCmd != null) {
			size += reverseCmd.length;
		}
		
		// 文本缩放
		byte[] sizeCmd = Builder.buildCharSize(this.mSimpleName, fontSize);
		if (sizeCmd != null) {
			size += sizeCmd.length;
		}
		
		// 判断要打印的语言
		byte[] textData = CodePageManager.getBytes(text, printLocale, this.mServiceManager.getCodePage());
		if (textData != null) {
			size += textData.length;
		}
		
		// Create buffer
		ByteBuffer buffer = ByteBuffer.allocate(size);
		// Each setting command is optional, because a null from the builder leaves it out. The
		// size was summed under the same null checks, so allocation and puts must stay paired. The
		// commands always come before the text.
		if (alignCmd != null) {
			buffer.put(alignCmd);
		}
		if (fontCmd != null) {
			buffer.put(fontCmd);
		}
		if (underlineCmd != null) {
			buffer.put(underlineCmd);
		}
		if (boldCmd != null) {
			buffer.put(boldCmd);
		}
		if (reverseCmd != null) {
			buffer.put(reverseCmd);
		}
		if (sizeCmd != null) {
			buffer.put(sizeCmd);
		}
		if (textData != null) {
			buffer.put(textData);
		}
		this.mServiceManager.dataTransfer(buffer.array());
		return 0;
	}
	
	/**
	 * Print text(default locale)
	 * 
	 * @param text text to print
	 * @param align text align
	 * @param style text style
	 * @param fontSize font size
	 * @return execute status
	 */
	public int printText(String text, int align, int style, int fontSize) {
		if (text == null || text.length() == 0) {
			return 3;
		}
		// This repeats the empty check so the default-locale path returns 3 without calling
		// Locale.getDefault.
		return printText(text, align, style, fontSize, Locale.getDefault());
	}
	
	/**
	 * Print 1D Bar code.
	 * 
	 * @param text bar code text
	 * @param symbology barcode symbology
	 * @param size bar code size
	 * @param height bar code height
	 * @param hri_pos (the position of HRI characters. |0x00:not print, 0x01:upper, 0x02:lower, 0x03:after above |
	 * @param hri_font (HRI font selection  0x00:Font A, 0x01:Font B ,0x02:Font C)
	 * @return execute status
	 */
	
	public int print1dBarCode(String text, int symbology, int size, int height, int hri_pos, int hri_font) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ print1dBarCode(" + text + ", " +symbology + ", " + size + ", " + height + ", " +  hri_pos + ", " + hri_font + ") ++");
		}
		if (text == null || text.length() == 0) {
			return 3;
		}
		
		byte[] textArray = text.getBytes();
		byte[] barCodeArray = BarCodeManager.make1DBarCode(this.mSimpleName, textArray, symbology, size, height, hri_pos, hri_font);
		
		ByteBuffer buffer;
		
		if (barCodeArray == null) {
			Bundle data = new Bundle();
			data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(128, -1, -1, null);
			msg.setData(data);
			this.mAppHandler.sendMessage(msg);
			return 3;
		} else {
			int size2 = 0;
			buffer = ByteBuffer.allocate(size2 + barCodeArray.length);
		}
		
		buffer.put(barCodeArray);
		this.mServiceManager.dataTransfer(buffer.array());
		return 0;
	}
	
	/**
	 * Print 2D Bar Code.（QR Code）
	 * 
	 * @param text bar code text
	 * @param align align
	 * @param model model
	 * @param size size
	 * @param level error correction level
	 * @param codePage code page
	 * @return execute status
	 */
	public int printQrCode(String text, int align, int model, int size, int level, int codePage) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printQrCode(" + text + ", " + align + ", " + model + ", " + size + ", " + level + ", " + codePage + ") ++");
		}
		if (text == null || text.length() == 0) {
			return 3;
		}
		
		if (BarCodeManager.QRCodeIsSupported(this.mSimpleName) == false) {
			Bundle data = new Bundle();
			data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			msg.setData(data);
			this.mAppHandler.sendMessage(msg);
			return 2;
		}
		
		// 文本排列
		int size2 = 0;
		byte[] alignCmd = Builder.buildAlignment(this.mSimpleName, align);
		size2 += alignCmd.length;
		
		byte[] textArray = text.getBytes();
		byte[] qrCodeArray = BarCodeManager.makeQRCode(this.mSimpleName, textArray, model, size, level, codePage);
		
		ByteBuffer buffer;
		
		if (qrCodeArray == null) {
			Bundle data = new Bundle();
			data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(128, -1, -1, null);
			msg.setData(data);
			this.mAppHandler.sendMessage(msg);
			return 3;
		} else {
			buffer = ByteBuffer.allocate(size2 + qrCodeArray.length);
		}
		
		buffer.put(alignCmd);
		buffer.put(qrCodeArray);
		this.mServiceManager.dataTransfer(buffer.array());
		
		// The overflow flag is checked after the data has already been sent. The handler is
		// notified, but the method still returns 0.
		if (BarCodeManager.isOverFlow()) {
			Bundle data = new Bundle();
			data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(128, -1, -1, null);
			msg.setData(data);
			this.mAppHandler.sendMessage(msg);
		}
		return 0;
	}
	
	/**
	 * Print 2D Bar Code. (QR Code)
	 * 
	 * @param text bar code text
	 * @param align align
	 * @param model model
	 * @param size size
	 * @param level error correction level
	 * @return execute status
	 */
	public int printQrCode(String text, int align, int model, int size, int level) {
		if (text == null || text.length() == 0) {
			return 3;
		}
		return printQrCode(text, align, model, size, level, 0);
	}
	
	/**
	 * Print 2D bar code (QR Code) with default options.
	 * 
	 * @param text text
	 * @param align align
	 * @param model model
	 * @param size size
	 * @return execute status
	 */
	public int printQrCode(String text, int align, int model, int size) {
		if (text == null || text.length() == 0) {
			return 3;
		}
		// Uses error correction level 0x30 and code page 0 as the defaults passed to makeQRCode.
		return printQrCode(text, align, model, size, 0x30, 0);
	}
	
	/**
	 * Print 2D Bar Code.(PDF417 Code)
	 * 
	 * @param text bar code text
	 * @param align align
	 * @param row_size row size
	 * @param column_size column size
	 * @return execute status
	 */
	public int printPdf417(String text, int align, int row_size, int column_size) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printPdf417(" + text + ", " + align + ", " + row_size + ", " + column_size + ") ++");
		}
		if (text == null || text.length() == 0) {
			return 3;
		}
		
		if (BarCodeManager.PDF417IsSupported(this.mSimpleName) == false) {
			Bundle data = new Bundle();
			data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			msg.setData(data);
			this.mAppHandler.sendMessage(msg);
			return 2;
		}
		
		byte[] textArray = text.getBytes();
		byte[] qrCodeArray = BarCodeManager.makePDF417(this.mSimpleName, textArray, row_size, column_size);
		
		if (qrCodeArray == null) {
			Bundle data = new Bundle();
			data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(128, -1, -1, null);
			msg.setData(data);
			this.mAppHandler.sendMessage(msg);
			return 3;
		}
		
		// 文本排列
		int size = 0;
		// Here the alignment command is optional. The QR path does not allow a null at this point.
		byte[] alignCmd = Builder.buildAlignment(this.mSimpleName, align);
		if (alignCmd != null) {
			size += alignCmd.length;
		}
		
		ByteBuffer buffer;
		buffer = ByteBuffer.allocate(size + qrCodeArray.length);
		if (alignCmd != null) {
			buffer.put(alignCmd);
		}
		buffer.put(qrCodeArray);
		this.mServiceManager.dataTransfer(buffer.array());
		
		return 0;
	}
	
	/**
	 * Raster Bit Image.
	 * 
	 * @param data data
	 * @param align align
	 * @param height height
	 * @param width width
	 * @return execute status
	 */
	private int printRasterBitImage(byte[] data, int align, int width, int height) {
		// This is the row width in bytes, as computed by BitmapManager for the given dot width.
		// The same value is used both in the raster header and as the row stride when slicing the
		// data.
		int PAPER_WIDTH = BitmapManager.bytesOfWidth(width);
		int LINE_HEIGHT = 1;
		// maximum number of rows sent in one raster command
		int MAX_HEIGHT = 1662;
		
		if (height > MAX_HEIGHT) {
			// Counts how many raster commands the image needs. For example, with height 4000,
			// (4000 - 1) / 1662 = 2 is added to 1, giving three slices of 1662, 1662 and 676 rows.
			// A height of exactly 3324 gives (3323 / 1662) + 1 = 2 slices, so an image that fills
			// the last slice exactly never gets an empty extra slice.
			LINE_HEIGHT += (height - 1) / MAX_HEIGHT;
		}

        byte[] alignCmd = Builder.buildAlignment(this.mSimpleName, align);
        
        byte[] cmd = Builder.build(this.mSimpleName, "RASTER_BIT_IMAGE_NORMAL");
        ByteBuffer buffer;
		if (cmd == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			bundle.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			msg.setData(bundle);
			this.mAppHandler.sendMessage(msg);
			return 2;
		}
        
		int nLineHeight = 0;
        int line = 0;
        
        // send the image in slices of at most MAX_HEIGHT rows
        while (LINE_HEIGHT > line) {
        	// Every slice except the last one is exactly MAX_HEIGHT rows. The last slice takes
        	// whatever rows remain, so nLineHeight is always between 1 and MAX_HEIGHT for a
        	// positive height.
        	int height_n = line + 1;
        	if (height > (height_n * MAX_HEIGHT)) {
        		nLineHeight = MAX_HEIGHT;
            } else {
            	nLineHeight = height - line * MAX_HEIGHT; 
            }
            
        	byte[] nPaperData = new byte[PAPER_WIDTH * nLineHeight];
    		// Slices are cut back to back from the packed image data. Slice n starts at n *
    		// MAX_HEIGHT rows of PAPER_WIDTH bytes each. This relies on data holding at least
    		// PAPER_WIDTH * height bytes laid out row by row.
    		System.arraycopy(data, (line * MAX_HEIGHT * PAPER_WIDTH), nPaperData, 0, nPaperData.length);
    		line++;
    		
            // The alignment command and the raster header are repeated in front of every slice.
            // Each slice therefore goes out as a complete command through its own dataTransfer
            // call.
            buffer = ByteBuffer.allocate(alignCmd.length + cmd.length + 4 + nPaperData.length);
            buffer.put(alignCmd);
            buffer.put(cmd);
            // The width in bytes and the height in rows are each written low byte first. For
            // example, 1662 rows is written as 126, 6, because 6 * 256 + 126 = 1662.
            buffer.put((byte) (PAPER_WIDTH % 256));
            buffer.put((byte) (PAPER_WIDTH / 256));
            buffer.put((byte) (nLineHeight % 256));
            buffer.put((byte) (nLineHeight / 256));
            buffer.put(nPaperData);
            
            this.mServiceManager.dataTransfer(buffer.array());
		}
		return 0;
	}
	
	/**
	 * Print bitmap.
	 * 
	 * @param bmp bitmap data
	 * @param align align
	 * @param width width (0: not resize, -1 : maximum printer width)
	 * @param tonemap tonemap
	 * @return execute status
	 */
	public int printBitmap(Bitmap bmp, int align, int width, int tonemap) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printBitmap(" + bmp + ", " + align + ", " + width + ", " + tonemap +") ++");
		}
		
		if (bmp == null) {
			return 3;
		}
		
		int maxWidth = this.mServiceManager.getMaxWidth();
		int printWidth = 0;
		// A width of -1 means the printer's maximum width. A width of 0, or any other negative
		// value, keeps the bitmap's width. For example, with maxWidth 576, a request for 800 dots
		// becomes 576.
		if (width == -1) {
			printWidth = maxWidth;
		} else if (width == 0 || width < 0) {
			printWidth = bmp.getWidth();
		} else {
			printWidth = width;
		}
		if (printWidth > maxWidth) {
			printWidth = maxWidth;
		}
		// The height is derived for the scaled width, so it matches the rows produced by
		// bitmapToPrinterData at printWidth.
		int printHeight = BitmapManager.getBitmapHeight(bmp, printWidth);
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "bitmap width: " + printWidth + ", bitmap height: " + printHeight);
		}
		byte[] bitmapData = BitmapManager.bitmapToPrinterData(this.mSimpleName, bmp, printWidth, tonemap, 0, false);
		return this.printRasterBitImage(bitmapData, align, printWidth, printHeight);
	}
	
	/**
	 * Print bitmap.
	 * 
	 * @param bmp bitmap data
	 * @param align align
	 * @param width width (0: not resize, -1 : maximum printer width)
	 * @param tonemap tone map
	 * @param isCompressed compressed
	 * @return execute status
	 */
	public int printBitmap(Bitmap bmp, int align, int width, int tonemap, boolean isCompressed) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printBitmap(" + bmp + ", " + align + ", " + width + ") ++");
		}
		if (bmp == null) {
			return 3;
		}
		if (!isCompressed) {
			return this.printBitmap(bmp, align, width, tonemap);
		} else {
			// This width rule is the same as in the uncompressed overload. Only this compressed
			// path catches RuntimeException from the conversion; it reports it and returns 4.
			int maxWidth = this.mServiceManager.getMaxWidth();
			int printWidth = 0;
			if (width == -1) {
				printWidth = maxWidth;
			} else if (width == 0 || width < 0) {
				printWidth = bmp.getWidth();
			} else {
				printWidth = width;
			}
			if (printWidth > maxWidth) {
				printWidth = maxWidth;
			}
			int printHeight = BitmapManager.getBitmapHeight(bmp, printWidth);
			if (BuildConfig.DEBUG) {
				Log.d(TAG, "bitmap width: " + printWidth + ", bitmap height: " + printHeight);
			}
			byte[] bitmapData;
			try {
				bitmapData = BitmapManager.bitmapToPrinterData(this.mSimpleName, bmp, printWidth, tonemap, 0, true);
			} catch (RuntimeException e) {
				e.printStackTrace();
				Bundle _data = new Bundle();
				_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
				_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
				Message _msg = this.mAppHandler.obtainMessage(129, -1, -1, null);
				_msg.setData(_data);
				this.mAppHandler.sendMessage(_msg);
				return 4;
			}
			return this.printRasterBitImage(bitmapData, align, printWidth, printHeight);
		}
	}
	
	/**
	 * Print bitmap file.
	 * 
	 * @param filePath file path
	 * @param align align
	 * @param width width (0 : not resize , -1:Same as the paper width)
	 * @param tonemap tone map
	 * @return execute status
	 */
	public int printBitmap(String filePath, int align, int width, int tonemap) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printBitmap(" + filePath + ", "+ align + ", " + width + ", " + tonemap +") ++");
		}
		if (filePath == null || filePath.length() == 0) {
			return 3;
		}
		
		BitmapFactory.Options psOptions = new BitmapFactory.Options();
		psOptions.inJustDecodeBounds = false;
		psOptions.inSampleSize = 1;
		// Decoding as RGB_565 at full size. BitmapFactory.decodeFile returns null for an
		// unreadable file, which the bitmap overload turns into a return value of 3.
		psOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		Bitmap bmp = BitmapFactory.decodeFile(filePath, psOptions);
		return this.printBitmap(bmp, align, width, tonemap);
	}
	
	/**
	 * Print bitmap file.
	 * 
	 * @param filePath file path
	 * @param align align
	 * @param width width (0 : not resize , -1:Same as the paper width)
	 * @param tonemap tone map
	 * @param isCompressed compressed
	 * @return execute status
	 */
	public int printBitmap(String filePath, int align, int width, int tonemap, boolean isCompressed) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printBitmap(" + filePath + ", "+ align + ", " + width + ", " + tonemap +") ++");
		}
		if (filePath == null || filePath.length() == 0) {
			return 3;
		}

		BitmapFactory.Options psOptions = new BitmapFactory.Options();
		psOptions.inJustDecodeBounds = false;
		psOptions.inSampleSize = 1;
		psOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// As above, a file that fails to decode becomes a null bitmap, and the called overload
		// returns 3.
		Bitmap bmp = BitmapFactory.decodeFile(filePath, psOptions);
		return this.printBitmap(bmp, align, width, tonemap, isCompressed);
	}
	
	/**
	 * Print bitmap data.
	 * 
	 * @param data bitmap data
	 * @param align align
	 * @param width width
	 * @param height height
	 * @return execute status
	 */
	public int printBitmap(byte[] data, int align, int width, int height) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printBitmap(" + data + ", " + align + ", " + width + ", " + height + ") ++");
		}
		
		// Null data returns 3. More than 196480 bytes is reported to the handler and returns 1.
		if (data == null) {
			return 3;
		} else if (data.length > 196480) {
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(130, -1, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 1;
		}
		
		// 文本排列
		byte[] alignCmd = Builder.buildAlignment(this.mSimpleName, align);
		
		byte[] cmd = Builder.build(this.mSimpleName, "RASTER_BIT_IMAGE_NORMAL");
		if (cmd == null) {
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 2;
		}
		
		// Unlike printRasterBitImage, the data is sent as one raster command and is not sliced.
		// height must fit the two header bytes, and data must already be packed at
		// bytesOfWidth(width) bytes per row.
		ByteBuffer buffer = ByteBuffer.allocate(alignCmd.length + cmd.length + 4 + data.length);
		int widthBytes = BitmapManager.bytesOfWidth(width);
		int xl = widthBytes % 256;
		int xh = widthBytes / 256;
		int yl = height % 256;
		int yh = height / 256;
		
		buffer.put(alignCmd);
		buffer.put(cmd);
		buffer.put((byte)xl);
		buffer.put((byte)xh);
		buffer.put((byte)yl);
		buffer.put((byte)yh);
		buffer.put(data);
		this.mServiceManager.dataTransfer(buffer.array());
		
		return 0;
	}
	
	// Logo function
	
	/**
	 * Define NV Image.<br/>
	 * register logo.
	 * 
	 * @param bitmap bitmap data
	 * @param width width
	 * @param tonemap tone map
	 * @param isCompressed compressed
	 * @param keyCode key code (01~99)
	 * @return execute status
	 */
	public int uploadNVImage(Bitmap bitmap, int width, int tonemap, boolean isCompressed, int keyCode) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ defineNvImage(" + bitmap + ", " + width + ", " + tonemap + ", " + keyCode + ") ++");
		}
		
		if (bitmap == null) {
			return 3;
		}
		
		// Both parts of the definition command must exist for this model. If either is missing,
		// the handler gets a notice with arg1 set to 19, and the method returns 2.
		byte[] defineNvImageCmd = Builder.build(this.mSimpleName, "NV_IMAGE_DEFINITION");
		byte[] codeCmd = Builder.build(this.mSimpleName, "NV_IMAGE_DEFINITION_FUNCTION");
		if (defineNvImageCmd == null || codeCmd == null) {
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(132, 19, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 2;
		}
		
		// A width of -1 means the 512-dot limit. A width of 0, or any other negative value, keeps
		// the bitmap's own width. Every result is then capped at 512 by the next check.
		if (width == -1) {
			width = 512;
		} else if (width == 0 || width < -1) {
			width = bitmap.getWidth();
		}
		
		if (width > 512) { // limit image width to 512
			width = 512;
		}

		byte[] bitmapData;
		try {
			bitmapData = BitmapManager.bitmapToPrinterData(this.mSimpleName, bitmap, width, tonemap, 0, isCompressed);
		} catch (RuntimeException r) {
			r.printStackTrace();
			Log.e(TAG, r.toString());
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(129, -1, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 1;
		}
		
		// The image data has to fit in the two-byte size field of the definition command, so
		// larger results are reported to the handler and rejected before anything is sent.
		if (bitmapData.length > 0xFFFF) {
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(130, -1, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 1;
		}
			
		int height = BitmapManager.getBitmapHeight(bitmap, width);
		
		// cmdLen is built up in the same order as the puts below. Adding, removing or resizing any
		// field means changing both places, or the buffer overflows or leaves zeros at the end.
		int cmdLen = defineNvImageCmd.length + 2; // definition command + data size
		cmdLen += codeCmd.length + 2; // function command + key code
		cmdLen += 1; // 0x01
		cmdLen += 4; // logo width + height
		cmdLen += 1; // compression format
		cmdLen += bitmapData.length;
		
		ByteBuffer buffer = ByteBuffer.allocate(cmdLen);
		
		buffer.put(defineNvImageCmd);
		// This two-byte size field counts everything in the command except 5 bytes of the total
		// length. It is written low byte first, like the other size fields here.
		int buf = cmdLen - 5;
		buffer.put((byte)(buf % 256)); // first byte of data length
		buffer.put((byte)(buf / 256)); // second byte of data length
		
		buffer.put(codeCmd);
		// The key code is sent as two ASCII digits. For example, 7 is sent as '0','7' (0x30, 0x37)
		// and 42 as '4','2'. Only values from 0 to 99 produce two decimal digits.
		buffer.put((byte)(keyCode / 10 + 0x30)); // first digit of key code
		buffer.put((byte)(keyCode % 10 + 0x30)); // second digit of key code
		
		buffer.put((byte)0x01); // fix data
		buffer.put((byte)(width % 256));  // logo width LSB
		buffer.put((byte)(width / 256));  // logo width MSB
		buffer.put((byte)(height % 256)); // logo height LSB
		buffer.put((byte)(height / 256)); // logo height MSB
		
		buffer.put((byte)0x31); // compression format
		buffer.put(bitmapData);
		
		this.mServiceManager.executeCmd(19, 0, buffer.array());
		
		return 0;
	}

	/**
	 * Define NV image.
	 * 
	 * @param bmpFilePath image file
	 * @param width width
	 * @param tonemap tone map
	 * @param isCompressed
	 * @param keyCode key code
	 * @return execute status
	 */
	public int uploadNVImage(String bmpFilePath, int width, int tonemap, boolean isCompressed, int keyCode) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ defineNvImage(" + bmpFilePath + ", " + width + ", " + tonemap + ", " + keyCode + ") ++");
		}
		
		BitmapFactory.Options psOptions = new BitmapFactory.Options();
		psOptions.inJustDecodeBounds = false;
		psOptions.inSampleSize = 1;
		psOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// A missing or undecodable file gives a null bitmap, and the call returns 3. No empty-path
		// check is made here, unlike printBitmap.
		Bitmap bmp = BitmapFactory.decodeFile(bmpFilePath, psOptions);
		return this.uploadNVImage(bmp, width, tonemap, isCompressed, keyCode);
	}
	
	/**
	 * Get defined key codes.
	 */
	public void getNVImageKeyCodes() {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ getDefinedNvImageKeyCodes() ++");
		}
		
		this.mServiceManager.executeCmd(18, 0, null);
	}
	
	/**Remove NV image.
	 * @param keyCode Key code. ( In the case of key code 1, value = 1.)
	 * @return execute status
	 */
	public int removeNVImage(int keyCode) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ removeNvImage(" + keyCode + ") ++");
		}
		
		byte[] removeNvImageCmd = Builder.build(this.mSimpleName, "NV_IMAGE_REMOVAL");
		if (removeNvImageCmd == null) {
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 2;
		}
		
		int cmdLen = removeNvImageCmd.length;
		cmdLen += 2; // key code
		byte[] keyCodeProcess = new byte[cmdLen];
		int bufIdx = 0;
		
		System.arraycopy(removeNvImageCmd, 0, keyCodeProcess, bufIdx, removeNvImageCmd.length);
		bufIdx += removeNvImageCmd.length;
		// Same two-ASCII-digit key code encoding as the definition and print commands, so keyCode
		// is expected to be in the range 0 to 99.
		keyCodeProcess[bufIdx++] = (byte)(keyCode / 10 + 0x30); // key code first digit
		keyCodeProcess[bufIdx++] = (byte)(keyCode % 10 + 0x30); // key code second digit
				
		this.mServiceManager.executeCmd(20, 0, keyCodeProcess);
		return 0;
	}
	
	
	/**
	 * Remove all NV image.
	 * 
	 * @return execute status
	 */
	public int removeAllNVImage() {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ removeAllNvImage() ++");
		}
		
		byte[] nvImageRemoveCmd = Builder.build(this.mSimpleName, "NV_IMAGE_ALL_REMOVAL");
		if (nvImageRemoveCmd == null) {
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 2;
		}
		
		// Uses the same command id as single-image removal. Only the payload differs, and here it
		// carries no key code.
		this.mServiceManager.executeCmd(20, 0, nvImageRemoveCmd);
		return 0;
	}
	
	/**
	 * Print NV image.
	 * 
	 * @param keyCode Key code (software)
	 * @return execute status
	 */
	public int printNVImage(int keyCode) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ printNvImage(" + keyCode + ") ++");
		}
		
		byte[] cmd = Builder.build(this.mSimpleName, "NV_IMAGE_PRINT");
		byte[] footer = Builder.build(this.mSimpleName, "NV_IMAGE_PRINT_FOOTER");
		if (cmd == null || footer == null) {
			Bundle _data = new Bundle();
			_data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			_data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message _msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			_msg.setData(_data);
			this.mAppHandler.sendMessage(_msg);
			return 2;
		}
		
		// Layout is the print command, then two key code digits, then the footer. Unlike
		// definition and removal, this is sent through dataTransfer, not executeCmd.
		ByteBuffer buffer = ByteBuffer.allocate(cmd.length + 2 + footer.length);
		buffer.put(cmd);
		buffer.put((byte)(keyCode / 10 + 0x30)); // first digit of key code
		buffer.put((byte)(keyCode % 10 + 0x30)); // second digit of key code
		buffer.put(footer);
		
		this.mServiceManager.dataTransfer(buffer.array());
		
		return 0;
	}
	
	/**
	 * Kick out the drawer.
	 * 
	 * @param channel Stub number. <br/>
	 * @return execute status
	 */
	public int kickOutDrawer(int channel) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "++ kickOutDrawer(" + channel + ") ++");
		}
		
		this.mServiceManager.executeCmd(32, channel, null);
		return 0;
	}

	/**
	 * execute direct I/O
	 * 
	 * @param dataArray COMMAND sequence
	 * @return execute status
	 */
	public int executeDirectIO(byte[] dataArray) {
		if (dataArray == null || dataArray.length == 0) {
			return 3;
		}
		
		if (BuildConfig.DEBUG)  {
			Log.i(TAG, "++ directIo(" + dataArray + ") ++");
		}
		
		// The bytes are passed through unchanged. Null or empty input returns 3, and nothing is
		// sent.
		this.mServiceManager.executeCmd(9, 0, dataArray);
	    return 0;
	}

	// common function
	
	/**
	 * Print printer self test page.
	 * 
	 * @return execute status
	 */
	public int printSelfTest() {
		byte[] cmd = Builder.build(this.mSimpleName, "SELF_TEST");
		// Returns 2 when the model has no self-test command. The handler is notified first.
		if (cmd == null) {
			Bundle data = new Bundle();
			data.putInt("PRINTER.DEVICE.HASHCODE", this.mHashCode);
			data.putString("PRINTER.DEVICE.NAME", this.mDeviceName);
			Message msg = this.mAppHandler.obtainMessage(132, -1, -1, null);
			msg.setData(data);
			this.mAppHandler.sendMessage(msg);
			return 2;
		}
		this.mServiceManager.dataTransfer(cmd);
		return 0;
	}
	
	/**
	 * Firmware update; not supported.
	 * 
	 * @param filePath file path
	 * @return always 2
	 */
	public int updateFirmware(String filePath) {
		// filePath is ignored, and nothing is sent.
		return 2;
	}
}
