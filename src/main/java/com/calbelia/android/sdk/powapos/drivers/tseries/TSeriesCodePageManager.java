/*
 * Turns one char into a two-byte printer code and the code page it belongs to. Chars from 12288 to
 * 65519 are encoded as EUC-JP and tagged CP_KANJI. Other chars above 127 are looked up in the
 * tables from TSeriesCodePagesValues. Anything else, or anything not found, falls back to CP_USA
 * with the char's own value. getBytesQR does the same lookup for one given page but keeps a single
 * byte.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class TSeriesCodePageManager {
	public class GetBytesReturn {
		/**
		 * Holds the high byte at index 0 and the low byte at index 1.
		 */
		public byte[] bytes = new byte[2];
		public PowaPOSEnums.PowaCodePage encode = null;
	}
	
	private TSeriesCodePagesValues codePagesValues;
	private Context context;

	public TSeriesCodePageManager(Context context) {
		super();
		this.context = context;
		codePagesValues = new TSeriesCodePagesValues(context);
	}

	public GetBytesReturn getBytes(char input) {
		GetBytesReturn gbr = new GetBytesReturn();
		if (input > 127) {
			if ( 12288 <= input && input <= 65519 ) {
				try {
				    // If encoding throws, the catch ignores it and the char goes on to the table
				    // lookup.
				    ByteBuffer bb = Charset.forName("euc-jp").newEncoder().encode(CharBuffer.wrap(new char[] {input}));
				    byte[] enc = new byte[bb.remaining()];
				    bb.get(enc);
				    byte h = 0;
				    byte l = enc[0];
				    if(enc.length > 1)
				    {
				    	h = enc[0];
					    l = enc[1];
				    }
				    
				    // Removing 0x80 from each byte, for example 0xA4A2 minus 0x8080 gives 0x2422,
				    // sent as 0x24 and 0x22. A one-byte result leaves the high byte 0.
				    int ret = ((h & 0xff) << 8 | (l & 0xff)) - 0x8080;
				    gbr.bytes[0] = (byte) ((ret & 0xFF00) >> 8);
					gbr.bytes[1] = (byte) (ret & 0xFF);
					gbr.encode = PowaPOSEnums.PowaCodePage.CP_KANJI;
					return gbr;
				} 
				catch (Exception ex) {
				}

			}
			// The first table in the map's iteration order that holds the char wins.
			for (PowaPOSEnums.PowaCodePage enc : codePagesValues.getEncodes().keySet()) {
				char[][] value = codePagesValues.getEncodes().get(enc);
	
				for (int i = 0; i < value.length; i++) {
					if (Character.compare(value[i][0], input) == 0) {
						gbr.bytes[0] = (byte) ((value[i][1] & 0xFF00) >> 8);
						gbr.bytes[1] = (byte) (value[i][1] & 0xFF);
						gbr.encode = enc;
						return gbr;
					}
				}
			}
		}
		// Char 'A' yields CP_USA with bytes 0x00 and 0x41.
		gbr.encode = PowaPOSEnums.PowaCodePage.CP_USA;
		gbr.bytes[0] = (byte) ((input & 0xFF00) >> 8);
		gbr.bytes[1] = (byte) (input & 0xFF);
		return gbr;
	}
	
	public byte getBytesQR(char input, PowaPOSEnums.PowaCodePage codepage) {
		GetBytesReturn gbr = new GetBytesReturn();
		if (input > 127) {
			
			// Only the requested page is searched, unlike getBytes.
			char[][] value = codePagesValues.getEncodes().get(codepage);

			for (int i = 0; i < value.length; i++) {
				if (Character.compare(value[i][0], input) == 0) {
					gbr.bytes[0] = (byte)value[i][1];
					gbr.encode = codepage;
					return gbr.bytes[0];
				}
			}
			
		}
		gbr.encode = PowaPOSEnums.PowaCodePage.CP_USA;
		// The cast keeps only the low 8 bits of the char.
		gbr.bytes[0] = (byte)input;
		return gbr.bytes[0];
	}
}
