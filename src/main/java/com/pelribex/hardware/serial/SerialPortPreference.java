/*
 * Keeps per-device serial settings (baud rate, data bits, parity, stop bits, flow control) in one
 * Android SharedPreferences store, under keys made of the device name plus a fixed suffix. Each
 * value is stored as one of the display strings in the public lists. load() reads each string,
 * writes the default back when it is missing, and turns it into a list index and an enum. Each
 * setter updates its field pair and writes the string at once, while save() writes all five from
 * the index fields. The device name prefixes every key, so set it before load() or save(); a null
 * name yields keys such as "null:BAUD_RATE".
 */
package com.pelribex.hardware.serial;

import android.content.Context;
import android.content.SharedPreferences;

public class SerialPortPreference {
	/**
	 * One store holds the settings for every device, so clear() wipes all of them together.
	 */
	private static final String SHARED_NAME               = "PELRIBEX.SERIAL";
	/**
	 * Suffixes are appended to the device name, so device "ttyS1" reads its baud rate from
	 * "ttyS1:BAUD_RATE".
	 */
	private static final String SHARED_KEY_NAME_BAUD_RATE = ":BAUD_RATE";
	private static final String SHARED_KEY_NAME_DATA_BITS = ":DATA_BITS";
	private static final String SHARED_KEY_NAME_STOP_BITS = ":STOP_BITS";
	private static final String SHARED_KEY_NAME_PARITY_BITS = ":PARITY_BITS";
	private static final String SHARED_KEY_NAME_FLOW_CTRL = ":FLOW_CTRL";
	
	/**
	 * The stored values are these exact strings, and each one's position is the index kept in
	 * mBaudrateIdx; load() defaults to index 2, "9600".
	 */
	public static final String[] BAUD_RATE_LIST = {
		"2400",
		"4800",
		"9600",
		"14400",
		"28800",
		"38400",
		"56000",
		"57600",
		"115200",
		"230400",
		"460800",
	};
	/**
	 * Order matches the enum switches: index 0 is FiveBits through index 3, EightBits, which is
	 * the load default.
	 */
	public static final String[] DATA_BIT_LIST = {
		"5 bit",
		"6 bit",
		"7 bit",
		"8 bit",
	};
	public static final String[] PARITY_BIT_LIST = {
		"None",
		"Odd",
		"Even",
		"Mark",
		"Space",
	};
	/**
	 * Not in ascending order: index 1 is two stop bits and index 2 is 1.5, matching the switches
	 * in load() and the setters.
	 */
	public static final String[] STOP_BIT_LIST = {
		"1 bit",
		"2 bit",
		"1.5 bit",
	};
	public static final String[] FLOW_CTRL_LIST = {
		"None",
		"Software",
		"Hardware",
	};

	private Context            mContext;
	private SharedPreferences  mPreference;
	private String             mDeviceName;
	private String             mWinName;

	private int                mBaudrate;
	private SerialPortByteSize     mDataBits;
	/**
	 * The public index fields are read by save() as positions in the lists, so they must stay
	 * within each list's range. Assigning one directly changes what save() writes but not the enum
	 * the getters return, until load() runs again.
	 */
	public  int                mDataBitIdx;
	private SerialPortParity       mParity;
	public  int                mParityBitIdx;
	private SerialPortStopBits     mStopBits;
	public  int                mStopBitIdx;
	private SerialPortFlowControl  mFlowControl;
	public  int                mFlowCtrlIdx;
	/**
	 * Kept only in memory; no key exists for it, so it is null until setTimeout() is called and is
	 * lost between instances.
	 */
	private SerialPortTimeout      mTimeout;

	public  int                mBaudrateIdx;

	public SerialPortPreference(Context context)
	{
		mContext     = context;
		mDeviceName  = null;
		mWinName     = null;
		// Mode 0 is MODE_PRIVATE, the app-private store.
		mPreference  = mContext.getSharedPreferences(SHARED_NAME, 0);
	}
	
	public SerialPortPreference(Context context, String deviceName, String winName)
	{
		mContext     = context;
		mDeviceName  = deviceName;
		mWinName     = winName;
		mPreference  = mContext.getSharedPreferences(SHARED_NAME, 0);
	}
	
	/**
	 * Linear search over the list; an unmatched value returns 0 ("2400"), not the load default of
	 * 9600. For example, "19200" gives 0.
	 */
	private int getBaudrateIdx(String value)
	{
		int ret = 0;
		for( int i=0 ; i<BAUD_RATE_LIST.length ; i++ ) {
			if( value.equals(BAUD_RATE_LIST[i]) ) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	private int getDataBitIdx(String value)
	{
		int ret = 0;
		for( int i=0 ; i<DATA_BIT_LIST.length ; i++ ) {
			if( value.equals(DATA_BIT_LIST[i]) ) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	private int getParityBitIdx(String value)
	{
		int ret = 0;
		for( int i=0 ; i<PARITY_BIT_LIST.length ; i++ ) {
			if( value.equals(PARITY_BIT_LIST[i]) ) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	private int getStopBitIdx(String value)
	{
		int ret = 0;
		for( int i=0 ; i<STOP_BIT_LIST.length ; i++ ) {
			if( value.equals(STOP_BIT_LIST[i]) ) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	private int getFlowCtrlIdx(String value)
	{
		int ret = 0;
		for( int i=0 ; i<FLOW_CTRL_LIST.length ; i++ ) {
			if( value.equals(FLOW_CTRL_LIST[i]) ) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Removes every key in the shared store, for all devices, but leaves the in-memory fields as
	 * they are.
	 */
	public void clear()
	{
		SharedPreferences.Editor editor = mPreference.edit();
		editor.clear();
		editor.apply();
	}
	
	public void load()
	{
		String value;
		SharedPreferences.Editor editor;
		
		{	// Bauderate
			mBaudrateIdx = 2;
			
			// An empty result stands for a missing key. The default is written back so the next
			// load finds it; apply() updates the in-memory store at once and writes to disk in the
			// background.
			value = mPreference.getString(mDeviceName+SHARED_KEY_NAME_BAUD_RATE, "");
			if( value.length() == 0 ) {
				value = BAUD_RATE_LIST[mBaudrateIdx];
				editor = mPreference.edit();
				editor.putString(mDeviceName+SHARED_KEY_NAME_BAUD_RATE, value);
				editor.apply();
			} else {
				mBaudrateIdx = getBaudrateIdx(value);
			}
			// The rate is parsed from the stored string, not from the list. So a stored "19200"
			// gives mBaudrate 19200 but mBaudrateIdx 0, and a non-numeric string throws
			// NumberFormatException.
			mBaudrate = Integer.parseInt(value);
		}
		
		{	// Databits
			mDataBitIdx = 3;
			
			value = mPreference.getString(mDeviceName+SHARED_KEY_NAME_DATA_BITS, "");
			if( value.length() == 0 ) {
				value = DATA_BIT_LIST[mDataBitIdx];
				editor = mPreference.edit();
				editor.putString(mDeviceName+SHARED_KEY_NAME_DATA_BITS, value);
				editor.apply();
			} else {
				mDataBitIdx = getDataBitIdx(value);
			}
			
			// An unrecognised stored string has already become index 0 through the lookup, so it
			// maps to FiveBits rather than EightBits; the default branch is reached only for
			// indices the lookup never returns.
			switch( mDataBitIdx ) {
			case 0:    mDataBits = SerialPortByteSize.FiveBits;    break;
			case 1:    mDataBits = SerialPortByteSize.SixBits;    break;
			case 2:    mDataBits = SerialPortByteSize.SevenBits;    break;
			case 3:
			default:    mDataBits = SerialPortByteSize.EightBits;    break;
			}
		}
		
		{	// Parity
			mParityBitIdx = 0;
			
			value = mPreference.getString(mDeviceName+SHARED_KEY_NAME_PARITY_BITS, "");
			if( value.length() == 0 ) {
				value = PARITY_BIT_LIST[mParityBitIdx];
				editor = mPreference.edit();
				editor.putString(mDeviceName+SHARED_KEY_NAME_PARITY_BITS, value);
				editor.apply();
			} else {
				mParityBitIdx = getParityBitIdx(value);
			}
			
			// As with data bits, an unknown stored string becomes index 0 and so None.
			switch( mParityBitIdx ) {
			case 0:    mParity = SerialPortParity.None;    break;
			case 1:    mParity = SerialPortParity.Odd;    break;
			case 2:    mParity = SerialPortParity.Even;    break;
			case 3:    mParity = SerialPortParity.Mark;    break;
			case 4:    mParity = SerialPortParity.Space;    break;
			default:   mParity = SerialPortParity.None;    break;
			}
		}
		
		{	// Stopbits
			mStopBitIdx = 0;
			
			value = mPreference.getString(mDeviceName+SHARED_KEY_NAME_STOP_BITS, "");
			if( value.length() == 0 ) {
				value = STOP_BIT_LIST[mStopBitIdx];
				editor = mPreference.edit();
				editor.putString(mDeviceName+SHARED_KEY_NAME_STOP_BITS, value);
				editor.apply();
			} else {
				mStopBitIdx = getStopBitIdx(value);
			}
			// Index 2, the third list entry "1.5 bit", maps to OnePointFive; unknown strings
			// become index 0, One.
			switch( mStopBitIdx ) {
			case 0:    mStopBits = SerialPortStopBits.One;    break;
			case 1:    mStopBits = SerialPortStopBits.Two;    break;
			case 2:    mStopBits = SerialPortStopBits.OnePointFive;    break;
			default:   mStopBits = SerialPortStopBits.One;    break;
			}
		}
		
		{	// Flow Control
			mFlowCtrlIdx = 0;
			
			value = mPreference.getString(mDeviceName+SHARED_KEY_NAME_FLOW_CTRL, "");
			if( value.length() == 0 ) {
				value = FLOW_CTRL_LIST[mFlowCtrlIdx];
				editor = mPreference.edit();
				editor.putString(mDeviceName+SHARED_KEY_NAME_FLOW_CTRL, value);
				editor.apply();
			} else {
				mFlowCtrlIdx = getFlowCtrlIdx(value);
			}
			
			switch( mFlowCtrlIdx ) {
			case 0:    mFlowControl = SerialPortFlowControl.None;    break;
			case 1:    mFlowControl = SerialPortFlowControl.Software;    break;
			case 2:    mFlowControl = SerialPortFlowControl.Hardware;    break;
			default:   mFlowControl = SerialPortFlowControl.None;    break;
			}
		}	
	}
	
	/**
	 * Writes all five settings in one editor with a single apply(). The baud rate comes from
	 * mBaudrateIdx, not mBaudrate: after setBaudRate(19200) has stored "19200", a later save()
	 * stores "2400", since that rate's index is 0.
	 */
	public void save()
	{
		SharedPreferences.Editor editor = mPreference.edit();
		String value;
		
		value = BAUD_RATE_LIST[mBaudrateIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_BAUD_RATE, value);
		
		value = DATA_BIT_LIST[mDataBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_DATA_BITS, value);
		
		value = STOP_BIT_LIST[mStopBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_STOP_BITS, value);
		
		value = PARITY_BIT_LIST[mParityBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_PARITY_BITS, value);
		
		value = FLOW_CTRL_LIST[mFlowCtrlIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_FLOW_CTRL, value);
		
		editor.apply();
	}
	
	/**
	 * Only changes the key prefix; fields still hold the previous device's values until load() is
	 * called.
	 */
	public void setDevice(String device)
	{
		mDeviceName = device;
	}
	
	public int getBaudrate()
	{
		return mBaudrate;
	}
	
	/**
	 * Stores the number as given even when it is not in BAUD_RATE_LIST, in which case the index
	 * falls to 0.
	 */
	public void setBaudRate(int value)
	{
		mBaudrate = value;
		mBaudrateIdx = getBaudrateIdx(String.valueOf(mBaudrate));
		SharedPreferences.Editor editor = mPreference.edit();
		String value2 = String.valueOf(mBaudrate);
		editor.putString(mDeviceName+SHARED_KEY_NAME_BAUD_RATE, value2);
		editor.apply();
	}
	
	public SerialPortByteSize getDataBit()
	{
		return mDataBits;
	}
	
	/**
	 * Normalises the input through the list, so an unmatched string such as "9 bit" becomes index
	 * 0 and "5 bit" is stored.
	 */
	public void setDataBit(String value)
	{
		mDataBitIdx = getDataBitIdx(value);
		switch( mDataBitIdx ) {
		case 0:    mDataBits = SerialPortByteSize.FiveBits;    break;
		case 1:    mDataBits = SerialPortByteSize.SixBits;    break;
		case 2:    mDataBits = SerialPortByteSize.SevenBits;    break;
		case 3:
		default:   mDataBits = SerialPortByteSize.EightBits;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		value = DATA_BIT_LIST[mDataBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_DATA_BITS, value);
		editor.apply();
	}
	
	/**
	 * Stores the enum as given and derives the index from it; the default branch stores "8 bit"
	 * for any other constant.
	 */
	public void setDataBit(SerialPortByteSize value)
	{
		mDataBits = value;
		switch( mDataBits ) {
		case FiveBits:   mDataBitIdx = 0;    break;
		case SixBits:   mDataBitIdx = 1;    break;
		case SevenBits:   mDataBitIdx = 2;    break;
		case EightBits:   mDataBitIdx = 3;    break;
		default:   mDataBitIdx = 3;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		String value2 = DATA_BIT_LIST[mDataBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_DATA_BITS, value2);
		editor.apply();
	}
	
	public SerialPortStopBits getStopBit()
	{
		return mStopBits;
	}

	/**
	 * As with data bits, an unmatched string becomes index 0, stored as "1 bit" with One.
	 */
	public void setStopBit(String value)
	{
		mStopBitIdx = getStopBitIdx(value);
		switch( mStopBitIdx ) {
		case 0:    mStopBits = SerialPortStopBits.One;    break;
		case 1:    mStopBits = SerialPortStopBits.Two;    break;
		case 2:    mStopBits = SerialPortStopBits.OnePointFive;    break;
		default:   mStopBits = SerialPortStopBits.One;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		value = STOP_BIT_LIST[mStopBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_STOP_BITS, value);
		editor.apply();
	}
	
	/**
	 * The index follows the list order, so OnePointFive stores "1.5 bit" at index 2.
	 */
	public void setStopBit(SerialPortStopBits value)
	{
		mStopBits = value;
		switch( mStopBits ) {
		case One:   mStopBitIdx = 0;    break;
		case Two:   mStopBitIdx = 1;    break;
		case OnePointFive:   mStopBitIdx = 2;    break;
		default:   mStopBitIdx = 0;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		String value2 = STOP_BIT_LIST[mStopBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_STOP_BITS, value2);
		editor.apply();
	}

	public SerialPortParity getParityBit()
	{
		return mParity;
	}
	
	/**
	 * An unmatched string becomes index 0, stored as "None".
	 */
	public void setParityBit(String value)
	{
		mParityBitIdx = getParityBitIdx(value);
		switch( mParityBitIdx ) {
		case 0:    mParity = SerialPortParity.None;    break;
		case 1:    mParity = SerialPortParity.Odd;    break;
		case 2:    mParity = SerialPortParity.Even;    break;
		case 3:    mParity = SerialPortParity.Mark;    break;
		case 4:    mParity = SerialPortParity.Space;    break;
		default:   mParity = SerialPortParity.None;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		value = PARITY_BIT_LIST[mParityBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_PARITY_BITS, value);
		editor.apply();
	}
	
	/**
	 * Maps each enum constant to its PARITY_BIT_LIST position before writing that string.
	 */
	public void setParityBit(SerialPortParity value)
	{
		mParity = value;
		switch( mParity ) {
		case None:   mParityBitIdx = 0;    break;
		case Odd:   mParityBitIdx = 1;    break;
		case Even:   mParityBitIdx = 2;    break;
		case Mark:   mParityBitIdx = 3;    break;
		case Space:   mParityBitIdx = 4;    break;
		default:   mParityBitIdx = 0;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		String value2 = PARITY_BIT_LIST[mParityBitIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_PARITY_BITS, value2);
		editor.apply();
	}
	
	public SerialPortFlowControl getFlowControl()
	{
		return mFlowControl;
	}
	
	/**
	 * An unmatched string becomes index 0, stored as "None".
	 */
	public void setFlowControl(String value)
	{
		mFlowCtrlIdx = getFlowCtrlIdx(value);
		switch( mFlowCtrlIdx ) {
		case 0:    mFlowControl = SerialPortFlowControl.None;    break;
		case 1:    mFlowControl = SerialPortFlowControl.Software;    break;
		case 2:    mFlowControl = SerialPortFlowControl.Hardware;    break;
		default:   mFlowControl = SerialPortFlowControl.None;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		value = FLOW_CTRL_LIST[mFlowCtrlIdx];
		
		editor.putString(mDeviceName+SHARED_KEY_NAME_FLOW_CTRL, value);
		editor.apply();
	}
	
	/**
	 * Maps each enum constant to its FLOW_CTRL_LIST position before writing that string.
	 */
	public void setFlowControl(SerialPortFlowControl value)
	{
		mFlowControl = value;
		switch( mFlowControl ) {
		case None:   mFlowCtrlIdx = 0;    break;
		case Software:   mFlowCtrlIdx = 1;    break;
		case Hardware:   mFlowCtrlIdx = 2;    break;
		default:   mFlowCtrlIdx = 0;    break;
		}
		SharedPreferences.Editor editor;
		editor = mPreference.edit();
		String value2 = FLOW_CTRL_LIST[mFlowCtrlIdx];
		editor.putString(mDeviceName+SHARED_KEY_NAME_FLOW_CTRL, value2);
		editor.apply();
	}
	
	/**
	 * Returns null unless setTimeout() has been called on this instance, since load() never sets
	 * it.
	 */
	public SerialPortTimeout getTimeout()
	{
		return mTimeout;
	}
	
	public void setTimeout(SerialPortTimeout value)
	{
		mTimeout = value;
	}
}
