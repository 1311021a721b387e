/*
 * Loads the SDK configuration from an XML file in the app's assets, then builds the peripheral
 * drivers from it. createSDK opens the asset and runs a namespace-aware SAX parse, whose handler
 * writes element text into the inherited options table. It closes the stream, and only then calls
 * setupSDK, which reads those options. A failure in either phase surfaces as a PowaException
 * carrying TAG and a fixed message.
 */
package com.calbelia.android.sdk.powapos;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaException;

import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PowaPOSAssetsConfig extends PowaPOSConfig
{
	String path = "powapossdk/config.xml";

	public PowaPOSAssetsConfig(Context context, PowaPOS powaPOS, String path)
	{
		super(context, powaPOS);
		// The path given here replaces the default, so this constructor always reads the asset
		// passed in.
		this.path = path;
	}

	public void createSDK()
	{
		InputStream is = null;
		try
		{
			is = context.getAssets().open(path);
		
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill in localName, which endElement matches against
			// the option keys.
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        
	        ContentHandler xmlContentHandler = new ContentHandler();
	        
	        xr.setContentHandler(xmlContentHandler);
	        
	        xr.parse(new InputSource(is));
		}
        catch(Exception ext){
        	// Any failure to open or parse the asset, including a missing file, becomes this
        	// exception; the finally block still closes the stream.
        	throw new PowaException(TAG, "Loading error.");
        }
        finally {
        	if (is != null) {
        		try {
        			is.close();
        		} catch (Exception ignored) {
        		}
        	}
        }
		
		// Reached only after parsing succeeded, so setupSDK sees the parsed options.
		try {
            setupSDK();
        } catch (Exception ex) { 
        	throw new PowaException(TAG, "SDK initialization error.");
        }
	}
	
	public String getOption(String key){
		return options.get(key);
	}
	
	private class ContentHandler extends DefaultHandler {
		
		
		/**
		 * Text of the element currently open; characters may arrive in several calls, so it is
		 * appended to here and cleared at each element start.
		 */
		String tempVal; 
		
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// reset
			tempVal = "";
		}
		
		public void characters(char[] ch, int start, int length)
		{
			tempVal += new String(ch, start, length);
		}

		/**
		 * Stores the text only under an existing options key equal to the element's local name,
		 * ignoring case. Other elements are dropped, and a repeated element overwrites the earlier
		 * value. Example: an element named PRINTER whose text is a class name sets the printer
		 * key.
		 */
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			Enumeration keys = options.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				if (localName.equalsIgnoreCase(key))
				{
					options.put(key, tempVal);
					break;
				}
			}
		}

	}

}
