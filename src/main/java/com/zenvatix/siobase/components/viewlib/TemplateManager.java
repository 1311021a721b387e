/*
 * Turns an XML print template and a data object into a list of formatted text rows and images.
 * Init seeds the row list, LoadTemplate takes a parsed template from a static cache shared by all
 * instances, and GenerateRawData walks the template's Command elements. Each command edits the
 * last row, writes text at a column cursor, or starts a new row. Values come from template
 * attributes or from public fields of the data object read by reflection, and loop and switch
 * commands recurse into their children. Gravity, text size and size tag carry over from each row
 * to the next.
 */
package com.zenvatix.siobase.components.viewlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.viewlib.CommandView.BarCodeTextPositionType;
import com.zenvatix.siobase.components.viewlib.CommandView.BarCodeType;
import com.zenvatix.siobase.components.viewlib.CommandView.CustomPrinterFontType;
import com.zenvatix.siobase.components.viewlib.CommandView.HAlignType;
import com.zenvatix.siobase.components.viewlib.CommandView.PrintModeType;
import com.zenvatix.siobase.components.viewlib.CommandView.UnderlineType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TemplateManager {
	
    /**
     * Shared by every TemplateManager, with one entry per distinct filename, language and template
     * type; getTemplateCache searches it and only ClearTemplateCache empties it.
     */
    public static ArrayList<TemplateCache> templateCache = new ArrayList<TemplateCache>();
	
    /**
     * Text sizes given to rows: setfont large uses sizeNormal, while setfont small and the row
     * created by Init use sizeCompress.
     */
    public float sizeNormal=12F;
    public float sizeCompress=7.9F;

	/**
	 * Set by Init; when it is still false, LoadTemplate only prints a stack trace and goes on
	 * loading.
	 */
	private Boolean m_Init = false;
	/**
	 * Output rows, where the last element is the row being written, so commands edit
	 * AItems.get(AItems.size() - 1). Only Init resets it, so repeated GenerateRawData calls append
	 * to the same list.
	 */
	private ArrayList<TemplateCreatedItem> AItems;
	/**
	 * Replaced by LoadTemplate with the manager held in the static cache entry, so instances that
	 * load the same key share one parsed document.
	 */
	private TemplateCacheManager m_Cache = new TemplateCacheManager();
	private LocalizeLabelMapper m_LabelMapper = null;

	public Context mContext;	
	
	/**
	 * Passed to CommandSetFont.SetFont when a setfont command is parsed.
	 */
	public gsDevicePRT DevicePRT = null;
	/**
	 * Language used for translation and for counting column widths; -1 means fall back to
	 * cComponentsCommon.getLanguage().
	 */
	public int PrintLanguage = -1;

	/**
	 * Two-character size tag, the first digit from the setcharsize x factor and the second from y,
	 * copied onto each row that gets text. "11" is the starting value, and setfont restores it.
	 */
	private String LAST_TAG = "11";

	/**
	 * One output row: its text and formatting in _AccessText, plus an optional decoded image
	 * stored by defineimage.
	 */
	public class TemplateCreatedItem
	{
		public AccessText _AccessText = new AccessText();
		public Bitmap _Image;
		public Bitmap _TextImage;
		public Boolean _IsNewPage = false;
	}
	
	/**
	 * Text of one row with its text size, an Android Gravity alignment value and the size tag.
	 */
	public class AccessText
	{
		private String text;
        private float textSize;
        private int gravity;
        private String tag;
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public float getTextSize() {
			return textSize;
		}
		public void setTextSize(float textSize) {
			this.textSize = textSize;
		}
		public int getGravity() {
			return gravity;
		}
		public void setGravity(int gravity) {
			this.gravity = gravity;
		}
		public String getTag() {
			return tag;
		}
		public void setTag(String tag) {
			this.tag = tag;
		}
	}
	
	
	/**
	 * Loads the string converters and starts the row list with one empty row, left aligned at the
	 * compressed size. It must run before GenerateRawData, because the row edits read the last
	 * element of AItems and need at least one row.
	 */
	public void Init(InputStream FilenameStringConverters)
	{
		StringConverterHelper.Init(FilenameStringConverters);
    	
    	m_Init = true;
    	
    	AItems = new ArrayList<TemplateCreatedItem>();
    	AItems.add(new TemplateCreatedItem());
    	AItems.get(AItems.size() - 1)._AccessText.setGravity(Gravity.LEFT);
    	AItems.get(AItems.size() - 1)._AccessText.setTextSize(sizeCompress);
	}
	
	/**
	 * Points this instance at the cached template for this filename, language and type; when the
	 * combination was loaded before, the stream is not read.
	 */
	public void LoadTemplate(InputStream TemplateStream, String aLanguage, String aType, String filenamestring)
	{
		if (!m_Init)
			try {
				throw new Exception("Please call Init before to start load templates");
			} catch (Exception e) {
				e.printStackTrace();
			}

		m_Cache = getTemplateCache(TemplateStream, aLanguage, aType, filenamestring);
	}

	/**
	 * Runs the template against aObject and returns the row list itself, not a copy. The rows come
	 * from the side effects of command parsing and follow any rows left by earlier calls since
	 * Init.
	 */
	public ArrayList<TemplateCreatedItem> GenerateRawData(String aType, String aLanguage, Object aObject)
	{
		GenerateCommandList(aType, aLanguage, aObject);

		return AItems;
	}

	private CommandView.CommandPrinterList GenerateCommandList(String aType, String aLanguage, Object aObject)
	{
		CommandView.CommandPrinterList aResult;
		
		Document aDocument = m_Cache.getTemplate(aType, aLanguage);
		
		aResult = (new CommandView()).new CommandPrinterList();
		
		AttributeHashtable aRootattributes = new AttributeHashtable(aDocument.getRootElement().getAttributes());
		String aTemplateLang = (String)aRootattributes.get("language");
		String aTemplatePath = (String)aRootattributes.get("path");

		// Only the root's direct children are parsed here; deeper Command elements are reached
		// through loop and switch.
		aResult.AddRange(ParseChild(aDocument.getRootElement(), aObject, m_LabelMapper));
		
		return aResult;
	}
	
	/**
	 * Parses every child of aNode as a Command against aObject in document order, so row content
	 * follows template order. The output is produced through ParseCommand's changes to AItems and
	 * xCol.
	 */
	private CommandView[] ParseChild(Element aNode, Object aObject, LocalizeLabelMapper aLabelMapper)
	{
		CommandView.CommandPrinterList aResult = (new CommandView()).new CommandPrinterList();
		
		List<Element> aChildren = aNode.getChildren();
		
		for(Element aNodechild : aChildren)
			ParseCommand(aNodechild, aObject, aLabelMapper);
		
		return aResult.toArray(new CommandView[aResult.size()]);
	}
	
	/**
	 * Repeats the element's children once per list item: the "on" attribute names a public field
	 * of aObject holding a java.util.List, and each item becomes the data object for its pass, so
	 * mappings inside the loop resolve against the item. For example, a list of three elements
	 * runs the children three times, and a null list produces nothing.
	 */
	private CommandView[] ParseCommandLoop(Element anElement, Object aObject, LocalizeLabelMapper aLabelMapper)
	{
		AttributeHashtable atts = new AttributeHashtable(
				anElement.getAttributes());
		
		// Retrieves the loop field name
		String anONValue = (String)atts.get("on");
		
		Field f = null;
		try {
			f = aObject.getClass().getField(anONValue);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		List<Object> aList = null;
		
		try {
			aList = (List<Object>)f.get(aObject);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		CommandView.CommandPrinterList aResult = (new CommandView()).new CommandPrinterList();
		
		// Loop over the Items
		if (aList != null)
		{
			for(Object item : aList) 
			{
				aResult.AddRange(ParseChild(anElement, item, aLabelMapper));
			}
		}
		
		return aResult.toArray(new CommandView[aResult.size()]);
	}
	
	/**
	 * Parses the children against the same object only when the mapped value, from "mapping" or
	 * the literal "string" attribute, is present and is not "no" in any case. A missing value
	 * counts as "no", and the mapped value must be a String.
	 */
	private CommandView[] ParseCommandSwitch(Element anElement, Object aObject, LocalizeLabelMapper aLabelMapper)
	{
		AttributeHashtable atts = new AttributeHashtable(
				anElement.getAttributes());
		
		String anONValue = (String)atts.get("print");
		
		String aValue = (String)atts.getMapValue(aObject);
		
		Boolean aResult = false;
		if (aValue != null)
			aResult = !aValue.toLowerCase().equals("no");

		if (aResult)
		{
			CommandView.CommandPrinterList aList =  (new CommandView()).new CommandPrinterList();
	
			List<Element> aChildren = anElement.getChildren();
			
			for(Element aNodechild : aChildren)
				ParseCommand(aNodechild, aObject, aLabelMapper);
			
			return aList.toArray(new CommandView[aList.size()]);
		}
		else
			return new CommandView[] { null};
	}
	
	/**
	 * Dispatches one Command element on its lowercased "name" attribute. A wrong element name is
	 * only reported through a stack trace, and the element is still processed. The names are all
	 * distinct, so at most one handler runs, and an unrecognised name does nothing.
	 */
	private void ParseCommand(Element anElement, Object aObject, LocalizeLabelMapper aLabelMapper)
	{
		if (!anElement.getName().equalsIgnoreCase("Command"))
			try {
				throw new Exception("Invalid node type. Command element is expected");
			} catch (Exception e) {
				e.printStackTrace();
			}

		AttributeHashtable atts = new AttributeHashtable(
				anElement.getAttributes());
		String aName = ((String)atts.get("name")).toLowerCase();

		if (aName.equals("switch"))
			ParseCommandSwitch(anElement, aObject, aLabelMapper);
		
		if (aName.equals("loop"))
			ParseCommandLoop(anElement, aObject, aLabelMapper);

		if (aName.equalsIgnoreCase("printlogotipocabecera"))  // printlogotipocabecera
			ParseCommandPrintLogotipoCabecera(atts);
		
		if (aName.equalsIgnoreCase("printlogotipopie"))  // printlogotipopie
			ParseCommandPrintLogotipoPie(atts);
		
		if (aName.equalsIgnoreCase("linefeed"))  // linefeed
			ParseCommandPrintAndFeed(atts);
		
		if (aName.equalsIgnoreCase("unitfeed"))  // unitfeed
			ParseCommandPrintAndUnitFeed(atts);
		
		if (aName.equalsIgnoreCase("setfont"))  // setfont
			ParseCommandSetFont(atts);
		
		if (aName.equalsIgnoreCase("setleftmargin"))  // setleftmargin
			ParseCommandSetLeftMargin(atts);
		
		if (aName.equalsIgnoreCase("sethalign"))  // sethalign
			ParseCommandSetHAlign(atts);
		
		if (aName.equalsIgnoreCase("setcharsize"))  // setcharsize
			ParseCommandSetCharSize(atts);
		
		if (aName.equalsIgnoreCase("printstring"))  // printstring
			ParseCommandPrintString(atts, aObject);
		
		if (aName.equalsIgnoreCase("printbarcode"))  // printbarcode
			ParseCommandPrintBarcode(atts, aObject);
		
		if (aName.equalsIgnoreCase("printsmallimage"))  // printsmallimage
			ParseCommandPrintSmallImage(atts);
		
		if (aName.equalsIgnoreCase("defineimage"))  // defineimage
			ParseCommandDefineImage(atts, aObject);
		
		if (aName.equalsIgnoreCase("printimagedefined"))  // printimagedefined
			ParseCommandPrintImageDefined(atts);
		
		if (aName.equalsIgnoreCase("resetimagedefined"))  // resetimagedefined
			ParseCommandResetImageDefined(atts);
		
		if (aName.equalsIgnoreCase("printlabel"))  // printlabel
			ParseCommandPrintLabel(atts, aLabelMapper);
		
		if (aName.equalsIgnoreCase("printmoney"))  // printmoney
			ParseCommandPrintMoney(atts, aObject, aLabelMapper);
		
		if (aName.equalsIgnoreCase("printdecimal"))  // printdecimal
			ParseCommandPrintDecimal(atts, aObject, aLabelMapper);
		
		if (aName.equalsIgnoreCase("cutpaper"))  // cutpaper
			ParseCommandCutPaper(atts);
		
		if (aName.equalsIgnoreCase("settable"))  // settable
			ParseCommandSetTable(atts);
		
		if (aName.equalsIgnoreCase("settabs"))  // settabs
			ParseCommandSetTabs(atts);
		
		if (aName.equalsIgnoreCase("newline"))  // newline
			ParseCommandNewLine(atts);
		
		if (aName.equalsIgnoreCase("drawline"))  // drawline
			ParseCommandDrawLine(atts);
		
		if (aName.equalsIgnoreCase("setunderline"))  // setunderline
			ParseCommandSetUnderline(atts);
		
		if (aName.equalsIgnoreCase("setposition"))  // setposition
			ParseCommandSetPosition(atts);
		
		if (aName.equalsIgnoreCase("definexyunit"))  // definexyunit
			ParseCommandDefineXYUnit(atts);
		
		if (aName.equalsIgnoreCase("defineinterline"))  // defineinterline
			ParseCommandDefineInterline(atts);
		
		if (aName.equalsIgnoreCase("definedefaultinterline"))  // definedefaultinterline
			ParseCommandDefineDefualtInterline(atts);
		
		if (aName.equalsIgnoreCase("definecustomchar"))  // definecustomchar
			ParseCommandDefineCustomChar(atts);
		
		if (aName.equalsIgnoreCase("setcustomchar"))  // setcustomchar
			ParseCommandSetCustomChar(atts);
		
		if (aName.equalsIgnoreCase("papertocut"))  // papertocut
			ParseCommandAlignPaperToCut(atts);
		
		if (aName.equalsIgnoreCase("reset"))  // reset
			ParseCommandReset(atts);
		
		if (aName.equalsIgnoreCase("opendrawer"))  // opendrawer
			ParseCommandOpenDrawer(atts);
	}

	private void ParseCommandPrintLogotipoCabecera(AttributeHashtable atts) {
	}
	
	private void ParseCommandPrintLogotipoPie(AttributeHashtable atts) {
	}
	
	/**
	 * Writes "line" empty new lines. The first one ends the current row, so line=1 just ends it
	 * and line=2 also adds one blank row. A missing or zero count does nothing.
	 */
	private void ParseCommandPrintAndFeed(AttributeHashtable atts) {
		int aLine = atts.getIntValue("line");
		for(int i=0;i < aLine;i++)
			ConstructString("", true);
	}
	
	// Writes the text at column xCol of the current line, keeping any text beyond it
	private void ConstructString(String aText, Boolean aNewLine)
	{
		String aTextLine = AItems.get(AItems.size() - 1)._AccessText.getText();
		if (aTextLine == null)
			aTextLine = "";
		// substring(0, xCol) below needs padRight to return at least xCol characters.
		aTextLine = pBasics.padRight(aTextLine, xCol);
		String aResult = aTextLine.substring(0, xCol) + aText;
		// The text overwrites rather than inserts. Trace: line "ABCDEFGHIJ", xCol 2 and text "xy"
		// give "ABxy", then the old tail from index 4, "EFGHIJ", is appended, giving "ABxyEFGHIJ".
		if (aTextLine.length() > aResult.length())
			aResult += aTextLine.substring(aResult.length());
		AItems.get(AItems.size() - 1)._AccessText.setText(aResult);
		// Stamps the current size tag, so a row keeps whatever tag was in force at its last write.
		AItems.get(AItems.size() - 1)._AccessText.setTag(LAST_TAG);
		
		// Moves the cursor past the written text, so consecutive writes on one row sit side by
		// side.
		xCol += aText.length();
		
		if (aNewLine)
		{
			// The new row inherits gravity and text size from the row before it and takes the
			// current tag; the cursor then returns to column 0.
			AItems.add(new TemplateCreatedItem());
			if (AItems.size() <= 1)
			{
				AItems.get(AItems.size() - 1)._AccessText.setGravity(Gravity.LEFT);
				AItems.get(AItems.size() - 1)._AccessText.setTextSize(sizeCompress);
				AItems.get(AItems.size() - 1)._AccessText.setTag(LAST_TAG);
			}
			else
			{
				AItems.get(AItems.size() - 1)._AccessText.setGravity(AItems.get(AItems.size() - 2)._AccessText.getGravity());
				AItems.get(AItems.size() - 1)._AccessText.setTextSize(AItems.get(AItems.size() - 2)._AccessText.getTextSize());
				AItems.get(AItems.size() - 1)._AccessText.setTag(LAST_TAG);
			}
			xCol = 0;
		}
	}
	
	private void ParseCommandPrintAndUnitFeed(AttributeHashtable atts) {
	}
	
	/**
	 * Sends the font to the device command and mirrors it on the current row: small maps to
	 * sizeCompress, and large, which is also the default when the attribute is missing, maps to
	 * sizeNormal. It resets the size tag to "11", so a setfont cancels an earlier setcharsize.
	 */
	private CommandView.CommandSetFont ParseCommandSetFont(AttributeHashtable atts) {

		CommandView.CommandSetFont aCommand = (new CommandView()).new CommandSetFont();
	    aCommand.SetFont(atts.getFont("font"), DevicePRT);
		
		switch(atts.getFont("font"))
		{
		case FontSmall:
			AItems.get(AItems.size() - 1)._AccessText.setTextSize(sizeCompress);
			break;
		case FontLarge:
			AItems.get(AItems.size() - 1)._AccessText.setTextSize(sizeNormal);
			break;
		}
		
		LAST_TAG = "11";
		AItems.get(AItems.size() - 1)._AccessText.setTag(LAST_TAG);
		
		return aCommand;
	}
	
	private CommandView.CommandSetLeftMargin ParseCommandSetLeftMargin(AttributeHashtable atts) {
		// A missing margin reads as 0.
		int aMargin = atts.getIntValue("margin");

		CommandView.CommandSetLeftMargin aCommand = (new CommandView()).new CommandSetLeftMargin();
	    aCommand.SetMargin(aMargin);
		
		return aCommand;
	}
	
	/**
	 * Sets the alignment of the current row only; rows started later inherit it. A missing
	 * attribute means left.
	 */
	private void ParseCommandSetHAlign(AttributeHashtable atts) {
		
		HAlignType aAlign = atts.getHAlign("align");
		
	    switch(aAlign)
	    {
	    case Center:
			AItems.get(AItems.size() - 1)._AccessText.setGravity(Gravity.CENTER_HORIZONTAL);
	    	break;
	    case Left:
			AItems.get(AItems.size() - 1)._AccessText.setGravity(Gravity.LEFT);
	    	break;
	    case Right:
			AItems.get(AItems.size() - 1)._AccessText.setGravity(Gravity.RIGHT);
	    	break;
	    }		
	}
	
	/**
	 * Builds the size tag from the x and y factors: 1 gives "1", and any other value gives "2",
	 * including a missing attribute, which reads as 0. For example, x=2 and y=1 give "21", and
	 * later rows keep that tag until setcharsize or setfont runs again.
	 */
	private void ParseCommandSetCharSize(AttributeHashtable atts) {
		byte aX = atts.getByteValue("x");
		byte aY = atts.getByteValue("y");
	    
	    String aResult="";
	    if (aX == 1)
	      aResult += "1";
	    else
	      aResult += "2";
	    
	    if (aY == 1)
	      aResult += "1";
	    else
	      aResult += "2";
	    
	    LAST_TAG = aResult;
	    AItems.get(AItems.size() - 1)._AccessText.setTag(LAST_TAG);
	}
	
	/**
	 * Fits text to aFixedlen columns by truncating it or padding it with spaces; 0 leaves it
	 * unchanged. How columns are counted depends on the language kind of pLanguage.
	 */
	private String getFilledString(String aText, byte aFixedlen, Boolean aFillOnLeft, int pLanguage)
	{
		String aResult = aText;
		if (aFixedlen == 0)
			return aResult;
		
		if (pBasics.getLanguageKind(pLanguage) != pEnum.enumLanguageKind.NotAsian)
		{
			// Characters above U+00FF take two columns
			int cont=0;
			int i=0;
			// The loop stops once the count reaches aFixedlen, and i is the number of characters
			// taken. With fixedlen 5 and text of two wide characters followed by "ab", the counts
			// go 2, 4, 5, so i is 3 and three characters are kept. A wide character crossing the
			// limit is kept too: with fixedlen 4 and "a" plus two wide characters, the count goes
			// 1, 3, 5, and the result is five columns wide.
			for(; (i < aText.length()) && (cont < aFixedlen); i++)
			{
				if (aText.charAt(i) > 255)
					cont += 2;
				else
					cont += 1;
			}
			
			if (cont >= aFixedlen)
			{
				aResult = aText.substring(0, i);
				return aResult;
			}
			
			// The padding is aFixedlen - cont spaces, measured in columns rather than characters.
			// For example, fixedlen 6 with one wide character and "a", which is 3 columns, adds 3
			// spaces.
			if (aFillOnLeft)
				for(int j=0;j < aFixedlen - cont;j++)
					aResult = " " + aResult;
			else
				for(int j=0;j < aFixedlen - cont;j++)
					aResult += " ";
			
			return aResult;
		}
		else
		{
			// Every character counts as one column here. For example, "Total" with fixedlen 3
			// becomes "Tot", and with fixedlen 8 it is padded to 8 on the side chosen by
			// fillonleft.
			if (aText.length() >= aFixedlen)
				aResult = aText.substring(0, aFixedlen);
			else
				if (aFillOnLeft)
					aResult = pBasics.padLeft(aText,aFixedlen);
				else
					aResult = pBasics.padRight(aText,aFixedlen);
				
			return aResult;
		}
	}
	
	/**
	 * Same fitting as the non-Asian branch of getFilledString, counting every character as one
	 * column whatever the language.
	 */
	private String getFilledString_OLD(String aText, byte aFixedlen, Boolean aFillOnLeft)
	{
		String aResult = aText;
		if (aFixedlen == 0)
			return aResult;
		
		
		if (aText.length() >= aFixedlen)
			aResult = aText.substring(0, aFixedlen);
		else
			if (aFillOnLeft)
				aResult = pBasics.padLeft(aText,aFixedlen);
			else
				aResult = pBasics.padRight(aText,aFixedlen);
			
		return aResult;
	}
	
	/**
	 * Prints a value from the data object or the literal "string" attribute. The value is
	 * optionally translated through the master language strings, fitted to fixedlen, then written
	 * at the cursor, and the row ends when linefeed is yes or true. A missing value prints as
	 * empty text, and the fixed width measures the translated text.
	 */
	private void ParseCommandPrintString(AttributeHashtable atts, Object aObject) {
		Object aStringval = atts.getMapValue(aObject);
		
		Boolean aLineFeed = atts.getBoolValue("linefeed");
		
		Boolean aTranslate = atts.getBoolValue("translate");
		
		String aFormat = (String)atts.get("format");
		
		byte aFixedlen = atts.getByteValue("fixedlen");
		
		Boolean aFillOnLeft = atts.getBoolValue("fillonleft");
		
		String aStringResult = "";
		
		if ((aFormat != null) && (aStringval != null))
		{
			if (aStringval.getClass().getName().equalsIgnoreCase("Date"))
			{
				aStringResult = String.valueOf(aStringval);
			}
			else 
				aStringResult = String.valueOf(aStringval);
		}
		else if (aStringval != null) 
			aStringResult = aStringval.toString();
		
		int pLanguage = PrintLanguage;
		// If the component language is also -1, translation uses the overload without a language.
		if (pLanguage == -1) pLanguage = cComponentsCommon.getLanguage();
		
		if (aTranslate)
		{
			if (pLanguage == -1)
				aStringResult = cComponentsCommon.getMasterLanguageString(aStringResult);
			else
				aStringResult = cComponentsCommon.getMasterLanguageString(aStringResult, pLanguage);
		}
		
		aStringResult = getFilledString(aStringResult, aFixedlen, aFillOnLeft, pLanguage);
			
		ConstructString(aStringResult, aLineFeed);
	}

	/**
	 * Parses the mapped value as a float, and any failure, including a missing value, gives 0. It
	 * then formats the number through CommandPrintMoney with the label mapper and the showcurrency
	 * flag, and fits and writes it the way printstring does.
	 */
	private void ParseCommandPrintMoney(AttributeHashtable atts, Object aObject, LocalizeLabelMapper aLabelMapper) {
		byte aFixedlen = atts.getByteValue("fixedlen");
		
		Boolean aFillOnLeft = atts.getBoolValue("fillonleft");
		
		Boolean aLineFeed = atts.getBoolValue("linefeed");
		
		Boolean aShowCurrency = atts.getBoolValue("showcurrency");
		
		Float aMoneyValue;
		try
		{
			aMoneyValue = Float.parseFloat(atts.getMapValue(aObject).toString());
		}
		catch(Exception e)
		{
			aMoneyValue = 0F;
		}
		
		String aFormadtedMoney = (new CommandView()).new CommandPrintMoney().getFormatString(aLabelMapper, aMoneyValue, aShowCurrency);

		int pLanguage = PrintLanguage;
		if (pLanguage == -1) pLanguage = cComponentsCommon.getLanguage();
		aFormadtedMoney = getFilledString(aFormadtedMoney, aFixedlen, aFillOnLeft, pLanguage);
			
		ConstructString(aFormadtedMoney, aLineFeed);
	}
	
	/**
	 * Formats the mapped number with a fixed count of decimals. nondec yes gives no decimals and
	 * overrides numdec; numdec 1, 2 or 3 picks that count, and any other value, including a
	 * missing attribute, keeps the three-decimal default. For example, numdec=2 formats through
	 * value_2dec. Unparsable or missing values print as 0.
	 */
	private void ParseCommandPrintDecimal(AttributeHashtable atts, Object aObject, LocalizeLabelMapper aLabelMapper) {
		byte aFixedlen = atts.getByteValue("fixedlen");
		
		Boolean aFillOnLeft = atts.getBoolValue("fillonleft");
		
		Boolean aLineFeed = atts.getBoolValue("linefeed");
		
		Boolean aShowCurrency = atts.getBoolValue("showcurrency");

		byte aNumdec = atts.getByteValue("numdec");
		
		Boolean aNoDecimal = atts.getBoolValue("nondec");
		
		Float aMoneyValue;
		try
		{
			aMoneyValue = Float.parseFloat(atts.getMapValue(aObject).toString());
		}
		catch(Exception e)
		{
			aMoneyValue = 0F;
		}
		
		String aFormadtedMoney = psCommon.value_3dec.format(aMoneyValue);

		if (aNoDecimal)
		{
			aFormadtedMoney = psCommon.value_0dec.format(aMoneyValue);
		}
		else
		{
			switch(aNumdec)
			{
			case 1:
				aFormadtedMoney = psCommon.value_1dec.format(aMoneyValue);
				break;
			case 2:
				aFormadtedMoney = psCommon.value_2dec.format(aMoneyValue);
				break;
			case 3:
				aFormadtedMoney = psCommon.value_3dec.format(aMoneyValue);
				break;
			}
		}

		
		int pLanguage = PrintLanguage;
		if (pLanguage == -1) pLanguage = cComponentsCommon.getLanguage();
		aFormadtedMoney = getFilledString(aFormadtedMoney, aFixedlen, aFillOnLeft, pLanguage);
			
		ConstructString(aFormadtedMoney, aLineFeed);
	}
	
	private void ParseCommandPrintBarcode(AttributeHashtable atts, Object aObject) {
		BarCodeType aBarCodetype = atts.getBarcodeType("barcode");
		Object aStringval = atts.getMapValue(aObject);
		
		String aVal = aStringval.toString();
		byte[] aValarray = (new CommandPrintString()).GetBytes(aVal, false);
		byte aHeight = atts.getByteValue("height", (byte)0xa2);
	}
	
	/**
	 * Loads the image from the file path in "filename" and rasterises it with ImageRasterHelper,
	 * honouring the doubledensity flag.
	 */
	private CommandPrintSmallImage ParseCommandPrintSmallImage(AttributeHashtable atts) {
		Bitmap aImage = atts.getBitmap("filename");
		Boolean aDoubleDensity = atts.getBoolValue("doubledensity");

		byte[] aImageData = ImageRasterHelper.ConvertShortBitmap(aImage,true, aDoubleDensity);
		
		return new CommandPrintSmallImage(aImageData);
	}
	
    /**
     * Stretches the whole source over a width by height ARGB_4444 bitmap cleared to transparent,
     * without keeping the aspect ratio.
     */
    private Bitmap ResizeBitmap(Bitmap aBitmap, int width, int height)
    {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new android.graphics.Canvas(b);
        canvas.drawARGB(0, 0, 0, 0);

        Rect src = new Rect();
        src.top = 0;
        src.left = 0;
        src.right = aBitmap.getWidth();
        src.bottom = aBitmap.getHeight();

        Rect dest = new Rect();
        dest.top = 0;
        dest.left = 0;
        dest.right = width;
        dest.bottom = height;


        canvas.drawBitmap(aBitmap, src, dest, null);
    	
    	return b;
    }

	/**
	 * Stores an image decoded from the mapped value on the current row, then starts a new row, so
	 * text that follows never shares the image's row. The mapped value must be a byte array; if it
	 * is null or cannot be decoded, the row gets a null image. The new row inherits gravity and
	 * size but gets no tag, and the cursor returns to column 0.
	 */
	private void ParseCommandDefineImage(AttributeHashtable atts, Object aObject){
		byte[] aPhotoBytes = (byte[])atts.getMapValue(aObject);

		Bitmap aPhotoMap=null;
		aPhotoMap = ConvertColorImageToBW(aPhotoBytes);
		if (aPhotoMap != null)
			AItems.get(AItems.size() - 1)._Image = aPhotoMap;
		else
			AItems.get(AItems.size() - 1)._Image = null;

		AItems.add(new TemplateCreatedItem());
		if (AItems.size() <= 1)
		{
			AItems.get(AItems.size() - 1)._AccessText.setGravity(Gravity.LEFT);
			AItems.get(AItems.size() - 1)._AccessText.setTextSize(sizeCompress);
		}
		else
		{
			AItems.get(AItems.size() - 1)._AccessText.setGravity(AItems.get(AItems.size() - 2)._AccessText.getGravity());
			AItems.get(AItems.size() - 1)._AccessText.setTextSize(AItems.get(AItems.size() - 2)._AccessText.getTextSize());
		}

		xCol = 0;

		return;
	}
	
	/**
	 * Decodes the bytes into a Bitmap unchanged. Null input, undecodable data or running out of
	 * memory while decoding all give null.
	 */
	public Bitmap ConvertColorImageToBW(byte[] aPhotoBytes)
	{
		Bitmap result = null;

		if (aPhotoBytes != null)
		{
			try
			{
				result = BitmapFactory.decodeStream(new ByteArrayInputStream(aPhotoBytes));
			}
			catch (OutOfMemoryError e)
			{
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * A missing printmode means Normal.
	 */
	private CommandView.CommandPrintImageDefined ParseCommandPrintImageDefined(AttributeHashtable atts) {
		PrintModeType aMode = atts.getPrintMode("printmode");
		
		return (new CommandView()).new CommandPrintImageDefined(aMode);
	}

	private void ParseCommandResetImageDefined(AttributeHashtable atts) {
	}

	/**
	 * Writes the labelkey attribute text exactly as given at the cursor, ending the row on
	 * linefeed; the label mapper is not consulted here.
	 */
	private void ParseCommandPrintLabel(AttributeHashtable atts, LocalizeLabelMapper aLabelMapper) {
		
		String aLabelKey = (String)atts.get("labelkey");
		Boolean aLineFeed = atts.getBoolValue("linefeed");
		
		ConstructString(aLabelKey, aLineFeed);
	}

	private void ParseCommandCutPaper(AttributeHashtable atts) {
	}
	
	private void ParseCommandSetTable(AttributeHashtable atts) {
	}

	/**
	 * Ends the current row even when it is empty, so two newlines in a row leave a blank row.
	 */
	private void ParseCommandNewLine(AttributeHashtable atts) {
		ConstructString("", true);
	}
	
	/**
	 * Parses a comma-separated list of tab stops, so "8,16,24" becomes {8, 16, 24}. Each entry
	 * must be a plain signed byte from -128 to 127 with no spaces around the commas, or
	 * Byte.parseByte throws.
	 */
	private CommandView.CommandSetTabs ParseCommandSetTabs(AttributeHashtable atts) {
		String aTabs = (String)atts.get("tabs");
		
		if (aTabs == null)
			try {
				throw new Exception("tabs attribute must be defined");
			} catch (Exception e) {
				e.printStackTrace();
			}

		String agReaders[] = aTabs.split(",");
		byte[] aMatriz = null;
		aMatriz = new byte[agReaders.length];
		for(int i=0; i < agReaders.length; i++)
			aMatriz[i] = Byte.parseByte(agReaders[i]);

		return (new CommandView()).new CommandSetTabs(aMatriz);
	}
	
	private CommandView.CommandDrawLine ParseCommandDrawLine(AttributeHashtable atts) {
		int aWidth = atts.getIntValue("width");
		return (new CommandView()).new CommandDrawLine(aWidth);
	}
	
	/**
	 * Column on the current row where the next text starts. setposition sets it, each write
	 * advances it, and it resets to 0 whenever a new row starts.
	 */
	private int xCol = 0;
	/**
	 * Moves the cursor to column x, or 0 when x is missing. Moving left of existing text makes the
	 * next write overwrite those characters.
	 */
	private void ParseCommandSetPosition(AttributeHashtable atts) {
		xCol = atts.getIntValue("x");
		return;
	}
	
	private CommandView.CommandDefineXYUnit ParseCommandDefineXYUnit(AttributeHashtable atts) {
		byte x = atts.getByteValue("x");
		byte y = atts.getByteValue("y");
		return (new CommandView()).new CommandDefineXYUnit(x, y);
	}
	
	private CommandView.CommandDefineInterline ParseCommandDefineInterline(AttributeHashtable atts) {
		byte y = atts.getByteValue("y");
		return (new CommandView()).new CommandDefineInterline(y);
	}
	
	private CommandView.CommandDefineDefualtInterline ParseCommandDefineDefualtInterline(AttributeHashtable atts) {
		return (new CommandView()).new CommandDefineDefualtInterline();
	}
	
	private void ParseCommandDefineCustomChar(AttributeHashtable atts) {
	}
	
	private void ParseCommandSetCustomChar(AttributeHashtable atts) {
	}

	private CommandView.CommandSetUnderline ParseCommandSetUnderline(AttributeHashtable atts) {
		CommandView.UnderlineType aType = atts.getUnderlineType("value");
		return (new CommandView()).new CommandSetUnderline(aType);
	}
	
	private void ParseCommandAlignPaperToCut(AttributeHashtable atts) {
	}
	
	private void ParseCommandReset(AttributeHashtable atts) {
	}

	private void ParseCommandOpenDrawer(AttributeHashtable atts) {
	}
	
	/**
	 * Attributes of one element, keyed by lowercased name with their string values, plus tables
	 * that decode enum-like attribute values into CommandView types. Names that differ only in
	 * case collapse, and the last one wins. Each instance builds its own decode tables.
	 */
	class AttributeHashtable extends Hashtable
	{
		private Hashtable m_DecodeHAlign = null;
		private Hashtable m_DecodeBarcodeTextPos = null;
		private Hashtable m_DecodeBarcodeType = null;
		private Hashtable m_DecodePrintMode = null;
		private Hashtable m_DecodeUnderlineType = null;
		private Hashtable m_DecodeFont = null;


		public AttributeHashtable(List<Attribute> anAttributes) {
			super(anAttributes.size());

			if (m_DecodeHAlign == null)
			{
				m_DecodeHAlign = new Hashtable();
				m_DecodeHAlign.put("left", HAlignType.Left);
				m_DecodeHAlign.put("center", HAlignType.Center);
				m_DecodeHAlign.put("right", HAlignType.Right);
			}
			if (m_DecodeBarcodeTextPos == null)
			{
				m_DecodeBarcodeTextPos = new Hashtable();
				m_DecodeBarcodeTextPos.put("null", BarCodeTextPositionType.Null);
				m_DecodeBarcodeTextPos.put("down", BarCodeTextPositionType.Down);
				m_DecodeBarcodeTextPos.put("upper", BarCodeTextPositionType.Upper);
				// Keys containing a space, such as "upper down", must be written in the template
				// with exactly that single space; only the case is ignored.
				m_DecodeBarcodeTextPos.put("upper down", BarCodeTextPositionType.UpperAndDown);
			}
			if (m_DecodeBarcodeType == null)
			{
				m_DecodeBarcodeType = new Hashtable();
				m_DecodeBarcodeType.put("codabar", BarCodeType.CODABAR);
				m_DecodeBarcodeType.put("code128", BarCodeType.CODE128);
				m_DecodeBarcodeType.put("code32", BarCodeType.CODE32);
				m_DecodeBarcodeType.put("code39", BarCodeType.CODE39);
				m_DecodeBarcodeType.put("code93", BarCodeType.CODE93);
				m_DecodeBarcodeType.put("ean13", BarCodeType.EAN13);
				m_DecodeBarcodeType.put("ean8", BarCodeType.EAN8);
				m_DecodeBarcodeType.put("itf", BarCodeType.ITF);
				m_DecodeBarcodeType.put("upc a", BarCodeType.UPC_A);
				m_DecodeBarcodeType.put("upc e", BarCodeType.UPC_E);
			}
			if (m_DecodePrintMode == null)
			{
				m_DecodePrintMode = new Hashtable();
				m_DecodePrintMode.put("normal", CommandView.PrintModeType.Normal);
				m_DecodePrintMode.put("doubledouble", CommandView.PrintModeType.DoubleDouble);
				m_DecodePrintMode.put("doubleheight", CommandView.PrintModeType.DoubleHeight);
				m_DecodePrintMode.put("doublewidth", CommandView.PrintModeType.DoubleWidth);
			}
			if (m_DecodeUnderlineType == null)
			{
				m_DecodeUnderlineType = new Hashtable();
				m_DecodeUnderlineType.put("null", CommandView.UnderlineType.Null);
				m_DecodeUnderlineType.put("single", CommandView.UnderlineType.Single);
				m_DecodeUnderlineType.put("double", CommandView.UnderlineType.Double);
			}
			if (m_DecodeFont == null)
			{
				m_DecodeFont = new Hashtable();
				m_DecodeFont.put("large", CustomPrinterFontType.FontLarge);
				m_DecodeFont.put("small", CustomPrinterFontType.FontSmall);
			}
			
			for(Attribute aAttribute : anAttributes)
	        {
	        	put(aAttribute.getName().toLowerCase(), aAttribute.getValue());
	        }
		}
			
		/**
		 * Looks up the lowercased value, so "CENTER" and "center" both match. An unknown value
		 * prints a stack trace and returns null, not the getter's default.
		 */
		private Object getDecode(Hashtable aTable, String aValue, String aProcessName)
		{
			Object aResult = aTable.get(aValue.toLowerCase());
			if (aResult == null)
			{
				try {
					throw new Exception("Unkown code for " + aProcessName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return aResult;
		}
	
		/**
		 * Decodes the file at the path given by the attribute; BitmapFactory returns null when it
		 * cannot decode the file.
		 */
		public Bitmap getBitmap(String aLabel)
		{
			return BitmapFactory.decodeFile((String)get(aLabel));
		}
		
		/**
		 * An absent attribute gives the default. A present value must be a plain integer from -128
		 * to 127, or Byte.parseByte throws NumberFormatException.
		 */
		public byte getByteValue(String aLabel, byte aDefaultValue)
		{
			String aValue = (String)get(aLabel);
			
			if (aValue != null)
				return Byte.parseByte(aValue);
			else
				return aDefaultValue;
		}
		
		public byte getByteValue(String aLabel)
		{
			return getByteValue(aLabel, (byte)0);
		}
		
		/**
		 * A missing attribute gives 0, and non-numeric text throws NumberFormatException.
		 */
		public int getIntValue(String aLabel)
		{
			String aValue = (String)get(aLabel);
			if (aValue == null)
				return 0;
			else
				return Integer.parseInt(aValue);
		}
		
		/**
		 * Without "mapping", the result is the literal "string" attribute, or null. With
		 * "mapping", the result is read by reflection from public fields of aObject named by the
		 * dot-separated segments, and "string" is ignored. Lookup errors only print stack traces.
		 */
		public Object getMapValue(Object aObject)
		{
			String aMapping = (String)get("mapping");
			Object aResult;
			
			aResult = (String)get("string");
			
			if (aMapping != null)
			{
				String agReaders[] = aMapping.split("\\.");
				aResult = null;
				for(int i=0; i < agReaders.length; i++)
				{
					Field f = null;
					try {
						f = aObject.getClass().getField(agReaders[i]);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					
					try {
						aResult = f.get(aObject);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			else
			{
				if (aResult == null)
					aResult = null;
			}
			return aResult;
		}

		/**
		 * Only "yes" or "true", in any case, give true; a missing attribute or any other text
		 * gives false.
		 */
		public Boolean getBoolValue(String aLabel)
		{
			Boolean result = false; 
			
			String aValue = (String)get(aLabel);
			
			if ((aValue != null) && (aValue.equalsIgnoreCase("yes") || aValue.equalsIgnoreCase("true")))
				result = true;
			
			return result;
		}
		
		/**
		 * Each getter below returns its default when the attribute is missing, and otherwise the
		 * decoded value, or null for unknown text.
		 */
		public HAlignType getHAlign(String aLabel)
		{
			HAlignType aDefault = HAlignType.Left;
			String aTmpValue = (String)get(aLabel);
			
			if (aTmpValue != null)
				return (HAlignType)getDecode(m_DecodeHAlign, aTmpValue, "horizontal align.");
			else
				return aDefault;
		}
		
		public BarCodeTextPositionType getBarcodeTextPos(String aLabel)
		{
			BarCodeTextPositionType aDefault = BarCodeTextPositionType.Null;
			String aTmpValue = (String)get(aLabel);
			
			if (aTmpValue != null)
				return (BarCodeTextPositionType)getDecode(m_DecodeBarcodeTextPos, aTmpValue, "barcode text position.");
			else
				return aDefault;
		}
		
		public BarCodeType getBarcodeType(String aLabel)
		{
			// A missing barcode attribute means CODE39.
			BarCodeType aDefault = BarCodeType.CODE39;
			String aTmpValue = (String)get(aLabel);
			
			if (aTmpValue != null)
				return (BarCodeType)getDecode(m_DecodeBarcodeType, aTmpValue, "barcode type.");
			else
				return aDefault;
		}
		
		public PrintModeType getPrintMode(String aLabel)
		{
			PrintModeType aDefault = PrintModeType.Normal;
			String aTmpValue = (String)get(aLabel);
			
			if (aTmpValue != null)
				return (PrintModeType)getDecode(m_DecodePrintMode, aTmpValue, "print mode type.");
			else
				return aDefault;
		}
		
		public UnderlineType getUnderlineType(String aLabel)
		{
			UnderlineType aDefault = UnderlineType.Null;
			String aTmpValue = (String)get(aLabel);
			
			if (aTmpValue != null)
				return (UnderlineType)getDecode(m_DecodeUnderlineType, aTmpValue, "underline type.");
			else
				return aDefault;
		}
		
		public CustomPrinterFontType getFont(String aLabel)
		{
			// A missing font attribute means FontLarge, which setfont maps to sizeNormal.
			CustomPrinterFontType aDefault = CustomPrinterFontType.FontLarge;
			String aTmpValue = (String)get(aLabel);
			
			if (aTmpValue != null)
				return (CustomPrinterFontType)getDecode(m_DecodeFont, aTmpValue, "font.");
			else
				return aDefault;
		}
	}

	/**
	 * Parsed documents keyed by the two names joined with an underscore, so Add(doc, "A", "B")
	 * stores the document under "A_B".
	 */
	class TemplateCacheManager extends Hashtable
	{
		public TemplateCacheManager()
		{
			super();
		}
		
		public void Add(Document aDocument, String anItem, String aType)
		{
			put(anItem + "_" + aType, aDocument);
		}
		
		public void LoadTemplate(InputStream aStream, String anItem, String aType)
		{
			Document aResult = null;
			SAXBuilder builder = new SAXBuilder();
			// External entities resolve to nothing
			builder.setEntityResolver(new EntityResolver() {
				// The public and system IDs are ignored, so no entity is fetched from the location
				// it names.
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// A parse or read error prints a stack trace and leaves the document null.
			try {
				aResult = builder.build(aStream);
			} catch (JDOMException e) {
				aResult = null;
				e.printStackTrace();
			} catch (IOException e) {
				aResult = null;
				e.printStackTrace();
			}
			Add(aResult, anItem, aType);
			
			aResult.getRootElement();
		}
		
		public Document getTemplate(String anItem, String aType)
		{
			// Builds the key the same way Add does, with the first argument before the underscore.
			return (Document)get(anItem + "_" + aType);
		}
	}
	
	/**
	 * Static cache entry: the three values that identify a template, plus the manager holding its
	 * parsed document.
	 */
	public class TemplateCache
	{
		String filenamestring;
		String languageKey;
		String templateKey;
		
		private TemplateCacheManager m_Cache = new TemplateCacheManager();
	}
	
	/**
	 * Returns the cached manager for this filename, template type and language, and reads and
	 * parses the stream only when the combination has not been seen. The search is linear, and
	 * because the loop does not break, the last match wins.
	 */
	public static TemplateCacheManager getTemplateCache(InputStream aStream, String anItem, String aType, String filenamestring)
	{
		TemplateCacheManager result = null;
		
		for(TemplateCache a : templateCache)
			if (pBasics.isEquals(a.filenamestring,filenamestring) && (pBasics.isEquals(a.templateKey,aType)) && (pBasics.isEquals(a.languageKey,anItem)))
				result = a.m_Cache;
		
		if (result != null)
			return result;
		
		// TemplateCache is an inner class and needs an enclosing instance; a throwaway
		// TemplateManager supplies it, and nothing else of that instance is used.
		TemplateCache aTemplate = (new TemplateManager()).new TemplateCache();
		aTemplate.filenamestring = filenamestring;
		aTemplate.languageKey = anItem;
		aTemplate.templateKey = aType;
		aTemplate.m_Cache.LoadTemplate(aStream, anItem, aType);
		templateCache.add(aTemplate);
		
		return aTemplate.m_Cache;
	}
	
	/**
	 * Replaces the list rather than clearing it, so managers already held in an instance's m_Cache
	 * stay usable, and later loads parse their streams again.
	 */
	public static void ClearTemplateCache()
	{
		templateCache = new ArrayList<TemplateCache>();
	}
}
