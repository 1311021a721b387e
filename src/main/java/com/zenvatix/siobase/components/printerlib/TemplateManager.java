/*
 * Turns XML print templates into one printer-ready byte stream. Templates are parsed once with
 * JDOM and cached under a language and name key. GenerateRawData walks the cached document's
 * Command elements recursively and reads values from a data object by reflection through
 * AttributeHashtable. It builds one CommandPrinter per command, joins their raw bytes, and hands
 * them to the driver chosen by PrinterModel, using a paper width taken from the device. Init must
 * run before LoadTemplate, and a template must be loaded before it is generated; PrinterModel is
 * refreshed at the start of each generation and read by every parse method.
 */
package com.zenvatix.siobase.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pCompliant.InternalDeviceEnum;
import com.zenvatix.siobase.common.pEnum.DeviceConnectionKindEnum;
import com.zenvatix.siobase.common.pEnum.PrinterModelEnum;
import com.zenvatix.siobase.common.pEnum.PrinterWidth;
import com.zenvatix.siobase.common.pEnum.enumLanguageKind;
import com.zenvatix.siobase.common.pPrinterCommon.BarCodeTextPositionType;
import com.zenvatix.siobase.common.pPrinterCommon.BarCodeType;
import com.zenvatix.siobase.common.pPrinterCommon.CustomPrinterFontType;
import com.zenvatix.siobase.common.pPrinterCommon.HAlignType;
import com.zenvatix.siobase.common.pPrinterCommon.PrintModeType;
import com.zenvatix.siobase.common.pPrinterCommon.UnderlineType;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandAlignPaperToCut;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandBeep;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandColor;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandCutPaper;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandDefineCustomChar;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandDefineDefaultInterline;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandDefineImage;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandDefineInterline;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandDefineXYUnit;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandDrawLine;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandInverted;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandNewLine;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandOpenDrawer;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintAndFeed;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintAndUnitFeed;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintBarcode;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintImageDefined;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintLabel;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintLogotipoCabecera;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintLogotipoPie;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrintQrCode;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandPrinterList;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandReset;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandResetImageDefined;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetCharSize;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetCustomChar;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetFont;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetHAlign;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetLeftMargin;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetPosition;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetTable;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetTabs;
import com.zenvatix.siobase.components.printerlib.CommandPrinter.CommandSetUnderline;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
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
     * Protocol used to build each command and to look up the driver. GenerateRawData overwrites it
     * from DevicePRT, or with Normal, so a value set by hand lasts only until the next generation.
     */
    public PrinterModelEnum PrinterModel = PrinterModelEnum.Normal;
    /**
     * Set only by Init; LoadTemplate checks it before parsing.
     */
    private Boolean m_Init = false;
    /**
     * Parsed templates, filled by LoadTemplate and read by GenerateCommandList.
     */
    private TemplateCacheManager m_Cache = new TemplateCacheManager();
    /**
     * Passed down to the printlabel, printmoney and printdecimal builders. It is private and never
     * assigned after this initializer, so those builders always receive null from this class.
     */
    private LocalizeLabelMapper m_LabelMapper = null;
    /**
     * Target printer. When null, generation uses the Normal protocol, graphic width 450 and 80 mm
     * paper.
     */
    public gsDevicePRT DevicePRT = null;
    /**
     * Language code used for translation, padding and right-to-left handling. The value -1 means
     * use cComponentsCommon.getLanguage(), and translate without passing a language.
     */
    public int PrintLanguage = -1;
    static public boolean isLogoLoaded = false;

    /**
     * Prepares StringConverterHelper from the given stream and marks the manager ready. Call it
     * before any LoadTemplate.
     */
    public void Init(InputStream inputStream) {
        StringConverterHelper.Init(inputStream);
        m_Init = true;
    }

    public void LoadTemplate(InputStream inputStream, String language, String name) {
        // Without Init, the exception is thrown and caught at once, so only a stack trace is
        // printed and the template is still loaded.
        if (!m_Init) {
            try {
                throw new Exception("Please call Init before to start load templates");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Stores the parsed document under language + "_" + name. Loading the same pair again
        // replaces the earlier template.
        m_Cache.LoadTemplate(inputStream, language, name);
    }

    /**
     * Produces the final bytes for one template and data object: refresh the protocol, build the
     * command list, concatenate every command's raw bytes, then let the driver process them for
     * the device's graphic width and paper width.
     */
    public byte[] GenerateRawData(String language, String name, Object obj) {

        // The protocol is re-read on every call, so every command built below and the driver
        // lookup at the end use the device's current protocol.
        if (DevicePRT != null) {
            PrinterModel = DevicePRT.getProtocol();
        } else {
            PrinterModel = PrinterModelEnum.Normal;
        }

        CommandPrinterList items = GenerateCommandList(language, name, obj);
        // First pass: sum the command sizes so the output array can be allocated exactly once.
        // Null entries come from suppressed switches and from commands that failed to build; both
        // passes skip them. A command whose SizeInByte throws adds nothing to the total.
        int dataLen = 0;
        for (CommandPrinter item : items) {
            if (item == null) continue;
            try {
                dataLen += item.SizeInByte();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        byte[] allData = new byte[dataLen];
        int offset = 0;

        // Second pass: copy each command's bytes at a running offset. For example, sizes 3 and 5
        // give an 8-byte array with the second command starting at offset 3.
        for (CommandPrinter item : items) {
            if (item == null) continue;
            try {

                System.arraycopy(item.GetRawData(), 0, allData, offset, item.SizeInByte());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The offset update sits in its own try, so a failed copy still advances the offset by
            // the command's size and later commands keep the positions counted in the first pass.
            try {
                offset += item.SizeInByte();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if(this.DevicePRT==null){
            return cDriverGeneric.getDriver(this.PrinterModel).getProcessedData(allData,450,PrinterWidth.mm80);
        }
        // Maps the device's command-length string, ignoring case, to a paper width. "57", "casio"
        // and "57nocompress" give 57 mm; "dotmatrix" gives dot matrix; "60", "80nocompress" and
        // any other value give 80 mm.
        PrinterWidth w = PrinterWidth.mm80;

        if (this.DevicePRT.Get_Command_Length().equalsIgnoreCase("60")) {

            w= PrinterWidth.mm80;
        }else if (this.DevicePRT.Get_Command_Length().equalsIgnoreCase("57")) {

            w= PrinterWidth.mm57;
        }else if (this.DevicePRT.Get_Command_Length().equalsIgnoreCase("dotmatrix")) {

            w= PrinterWidth.dotMatrix;
        }else if (this.DevicePRT.Get_Command_Length().equalsIgnoreCase("casio")) {

            w= PrinterWidth.mm57;
        }else if (this.DevicePRT.Get_Command_Length().equalsIgnoreCase("80nocompress")) {

            w= PrinterWidth.mm80;
        }else if (this.DevicePRT.Get_Command_Length().equalsIgnoreCase("57nocompress")) {

            w= PrinterWidth.mm57;
        }else{
            w = PrinterWidth.mm80;
        }

        // On an internal printer of a CHDROID device, the graphic width is written back to
        // DevicePRT as 370 before it is read below. The change stays on the device object after
        // this call.
        if (this.DevicePRT.getDeviceModel().getDeviceModelConnectionKind() == DeviceConnectionKindEnum.Internal) {
            if(pCompliant.getDeviceIdentifier()== InternalDeviceEnum.CHDROID){
                this.DevicePRT.setGraphicWidth(370);
            }
        }

        return cDriverGeneric.getDriver(this.PrinterModel).getProcessedData(allData,this.DevicePRT.getGraphicWidth(),w);
    }

    /**
     * The language and name pair must have been loaded first. Otherwise getTemplate returns null
     * and the call on doc throws NullPointerException.
     */
    private CommandPrinterList GenerateCommandList(String language, String name, Object obj) {
        Document doc = m_Cache.getTemplate(language, name);
        CommandPrinterList result = new CommandPrinter(this.PrinterModel).new CommandPrinterList();
        AttributeHashtable htmlAttr = new AttributeHashtable(doc.getRootElement().getAttributes());
        String strLanguage = (String) htmlAttr.get("language");
        String strPath = (String) htmlAttr.get("path");
        // The root element is a container: only its children are parsed as commands, against the
        // caller's data object.
        CommandPrinter[] itemcommands = ParseChild(doc.getRootElement(), obj, m_LabelMapper);
        result.AddRange(itemcommands);
        return result;
    }

    /**
     * Parses every child of element as a Command against the same data object and flattens their
     * arrays in document order. It is used for the template root and once per item of a loop.
     */
    private CommandPrinter[] ParseChild(Element element, Object obj, LocalizeLabelMapper mapper) {
        CommandPrinterList result = new CommandPrinter(this.PrinterModel).new CommandPrinterList();
        @SuppressWarnings("rawtypes")
        List children = element.getChildren();
        Iterator child = children.iterator();
        while (child.hasNext()) {
            CommandPrinter[] itemscommands = ParseCommand((Element) child.next(), obj, mapper);
            result.AddRange(itemscommands);
        }
        return result.toArray(new CommandPrinter[result.size()]);
    }

    /**
     * Repeats a block once per list element. The "on" attribute names a public field of obj
     * holding a List, and the loop's children are parsed once per item with that item as the data
     * object, so mappings inside the loop resolve from the item. For example, a three-item list
     * emits the children's commands three times, in list order.
     */
    private CommandPrinter[] ParseCommandLoop(Element element, Object obj, LocalizeLabelMapper mapper) {
        AttributeHashtable htmlAttr = new AttributeHashtable(element.getAttributes());
        // Deja apuntado el miembro de donde sacar el valor
        String field = (String) htmlAttr.get("on");
        // sacar el valor del miembro
        Field fld = null;
        try {
            // getField only finds public fields. A missing field is reported and leaves fld null,
            // so lst stays null and the loop yields an empty array.
            fld = obj.getClass().getField(field);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }

        @SuppressWarnings("rawtypes")
        List lst = null;
        try {
            if (fld != null) lst = (List) fld.get(obj);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        CommandPrinterList result = new CommandPrinter(this.PrinterModel).new CommandPrinterList();
        // A null field value also produces no commands. The field value is cast to List without a
        // check.
        if (lst != null) {
            // Comprobar con todos los items
            for (Object item : lst) {
                CommandPrinter[] itemcommands = ParseChild(element, item, mapper);
                result.AddRange(itemcommands);
            }
        }

        return result.toArray(new CommandPrinter[result.size()]);
    }

    /**
     * Conditionally includes its children. The value comes from the mapping path, or else from the
     * literal "string" attribute. A null value or "no" in any case suppresses the block. Any other
     * value, including "false" or "0", parses the children against the same obj.
     */
    private CommandPrinter[] ParseCommandSwitch(Element element, Object obj, LocalizeLabelMapper mapper) {
        AttributeHashtable htmlAttr = new AttributeHashtable(element.getAttributes());
        String strPrint = (String) htmlAttr.get("print");

        Object objValor = htmlAttr.getMapValue(obj);
        String strValor = objValor == null ? null : objValor.toString();

        if ((strValor == null) || (strValor.toLowerCase().equals("no"))) {
            // The single null entry is skipped by GenerateRawData, so a suppressed block adds no
            // bytes.
            return new CommandPrinter[]{null};
        }
        CommandPrinterList result = new CommandPrinter(this.PrinterModel).new CommandPrinterList();
        @SuppressWarnings("rawtypes")
        List children = element.getChildren();
        Iterator child = children.iterator();
        while (child.hasNext()) {
            CommandPrinter[] itemscommands = ParseCommand((Element) child.next(), obj, mapper);
            result.AddRange(itemscommands);
        }
        return result.toArray(new CommandPrinter[result.size()]);
    }

    /**
     * Dispatches on the lower-cased name attribute. "switch" and "loop" return their flattened
     * results directly. Every other name goes to one builder, and the result is a one-element
     * array that may hold null.
     */
    private CommandPrinter[] ParseCommand(Element element, Object obj, LocalizeLabelMapper mapper) {
        // A non-Command element is only reported; its attributes are still parsed as if it were a
        // command.
        if (!element.getName().equalsIgnoreCase("Command")) {
            try {
                throw new Exception("Invalid node type. Command element is expected");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AttributeHashtable htmlAttr = new AttributeHashtable(element.getAttributes());
        // A Command without a name attribute throws NullPointerException here, before any
        // dispatch.
        String strCommand = ((String) htmlAttr.get("name")).toLowerCase();
        CommandPrinter command = null;
        if (strCommand.equals("switch")) {
            return ParseCommandSwitch(element, obj, mapper);
        }
        if (strCommand.equals("loop")) {
            return ParseCommandLoop(element, obj, mapper);
        }

        // These are independent ifs rather than else-ifs. Each name matches at most one of them,
        // so at most one builder runs.
        if (strCommand.equalsIgnoreCase("printlogotipocabecera")) {
            command = ParseCommandPrintLogotipoCabecera(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("printlogotipopie")) {
            command = ParseCommandPrintLogotipoPie(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("linefeed")) {
            command = ParseCommandPrintAndFeed(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("unitfeed")) {
            command = ParseCommandPrintAndUnitFeed(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("setfont")) {
            command = ParseCommandSetFont(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("setleftmargin")) {
            command = ParseCommandSetLeftMargin(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("sethalign")) {
            command = ParseCommandSetHAlign(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("setcharsize")) {
            command = ParseCommandSetCharSize(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("printstring")) {
            command = ParseCommandPrintString(htmlAttr, obj);
        }

        if (strCommand.equalsIgnoreCase("printbarcode")) {
            command = ParseCommandPrintBarcode(htmlAttr, obj);
        }

        if (strCommand.equalsIgnoreCase("printsmallimage")) {
            command = ParseCommandPrintSmallImage(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("defineimage")) {
            command = ParseCommandDefineImage(htmlAttr, obj);
        }

        if (strCommand.equalsIgnoreCase("printimagedefined")) {
            command = ParseCommandPrintImageDefined(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("resetimagedefined")) {
            command = ParseCommandResetImageDefined(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("printlabel")) {
            command = ParseCommandPrintLabel(htmlAttr, mapper);
        }

        if (strCommand.equalsIgnoreCase("printmoney")) {
            command = ParseCommandPrintMoney(htmlAttr, obj, mapper);
        }

        if (strCommand.equalsIgnoreCase("printdecimal")) {
            command = ParseCommandPrintDecimal(htmlAttr, obj, mapper);
        }

        if (strCommand.equalsIgnoreCase("cutpaper")) {
            command = ParseCommandCutPaper(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("settable")) {
            command = ParseCommandSetTable(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("settabs")) {
            command = ParseCommandSetTabs(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("newline")) {
            command = ParseCommandNewLine(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("drawline")) {
            command = ParseCommandDrawLine(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("setunderline")) {
            command = ParseCommandSetUnderline(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("setposition")) {
            command = ParseCommandSetPosition(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("definexyunit")) {
            command = ParseCommandDefineXYUnit(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("defineinterline")) {
            command = ParseCommandDefineInterline(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("definedefaultinterline")) {
            command = ParseCommandDefineDefaultInterline(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("definecustomchar")) {
            command = ParseCommandDefineCustomChar(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("setcustomchar")) {
            command = ParseCommandSetCustomChar(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("papertocut")) {
            command = ParseCommandAlignPaperToCut(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("reset")) {
            command = ParseCommandReset(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("opendrawer")) {
            command = ParseCommandOpenDrawer(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("color")) {
            command = ParseCommandColor(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("inverted")) {
            command = ParseCommandInverted(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("beep")) {
            command = ParseCommandBeep(htmlAttr);
        }

        if (strCommand.equalsIgnoreCase("qrcode")) {
            command = ParseCommandQrCode(htmlAttr, obj);
        }


        // Unknown names, and builders that returned null after catching their own failure, are
        // reported the same way and leave a null entry in the result.
        if (command == null) {
            try {
                throw new Exception("Command unkown");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new CommandPrinter[]{command};
    }

    /**
     * The logo and feed builders below take the protocol only; the logo commands ignore every
     * attribute.
     */
    private CommandPrintLogotipoCabecera ParseCommandPrintLogotipoCabecera(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandPrintLogotipoCabecera(this.PrinterModel);
    }

    private CommandPrintLogotipoPie ParseCommandPrintLogotipoPie(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandPrintLogotipoPie(this.PrinterModel);
    }

    private CommandPrintAndFeed ParseCommandPrintAndFeed(AttributeHashtable attr) {
        // A missing "line" attribute gives 0 lines.
        int nbLine = attr.getIntValue("line");
        CommandPrintAndFeed result = new CommandPrinter(this.PrinterModel).new CommandPrintAndFeed(this.PrinterModel);
        result.SetLineNumber(nbLine);
        return result;
    }

    private CommandPrintAndUnitFeed ParseCommandPrintAndUnitFeed(AttributeHashtable attr) {
        // "unit" is parsed as a signed byte, with 0 when missing. Values outside -128..127 make
        // Byte.parseByte throw NumberFormatException, which is not caught here.
        byte unitNumber = attr.getByteValue("unit");
        return new CommandPrinter(this.PrinterModel).new CommandPrintAndUnitFeed(this.PrinterModel, unitNumber);
    }

    private CommandSetFont ParseCommandSetFont(AttributeHashtable attr) {
        CommandSetFont result = new CommandPrinter(this.PrinterModel).new CommandSetFont(this.PrinterModel);
        // "font" decodes "large" or "small" and defaults to FontLarge. DevicePRT is passed as is
        // and may be null.
        result.SetFont(attr.getFont("font"), this.DevicePRT);
        return result;
    }

    private CommandSetLeftMargin ParseCommandSetLeftMargin(AttributeHashtable attr) {
        // A missing "margin" gives 0.
        int margin = attr.getIntValue("margin");
        CommandSetLeftMargin result = new CommandPrinter(this.PrinterModel).new CommandSetLeftMargin(this.PrinterModel);
        result.SetMargin(margin);
        return result;
    }

    private CommandSetHAlign ParseCommandSetHAlign(AttributeHashtable attr) {
        // Defaults to Left when the attribute is missing. An unknown value is reported and decodes
        // to null.
        HAlignType align = attr.getHAlign("align");
        return new CommandPrinter(this.PrinterModel).new CommandSetHAlign(this.PrinterModel, align);
    }

    private CommandColor ParseCommandColor(AttributeHashtable attr) {
        // Only "red", in any case, selects color 1. Every other value selects 0.
        String valueStr = (String) attr.get("value");
        if (pBasics.isEqualsIgnoreCase("red", valueStr))
            return new CommandPrinter(this.PrinterModel).new CommandColor(this.PrinterModel, 1);
        else
            return new CommandPrinter(this.PrinterModel).new CommandColor(this.PrinterModel, 0);
    }

    private CommandInverted ParseCommandInverted(AttributeHashtable attr) {
        // Only "true", in any case, selects inverted mode 1. Every other value, including "yes",
        // selects 0.
        String valueStr = (String) attr.get("value");
        if (pBasics.isEqualsIgnoreCase("true", valueStr))
            return new CommandPrinter(this.PrinterModel).new CommandInverted(this.PrinterModel, 1);
        else
            return new CommandPrinter(this.PrinterModel).new CommandInverted(this.PrinterModel, 0);
    }

    private CommandBeep ParseCommandBeep(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandBeep(this.PrinterModel);
    }

    private CommandPrintQrCode ParseCommandQrCode(AttributeHashtable attr, Object obj) {
        // The barcode type defaults to CODE39. The mapped or literal value is turned into printer
        // bytes by CommandPrintString.GetBytes, so a null value throws NullPointerException at
        // toString.
        BarCodeType bcType = attr.getBarcodeType("barcode");
        Object barCodeValue = attr.getMapValue(obj);
        byte[] data = new CommandPrintString(this.PrinterModel).GetBytes(barCodeValue.toString(), false, this.PrinterModel);
        byte barcodeHeight = attr.getByteValue("height", (byte) -94);
        return new CommandPrinter(this.PrinterModel).new CommandPrintQrCode(this.PrinterModel, bcType, data);
    }

    private CommandSetCharSize ParseCommandSetCharSize(AttributeHashtable attr) {
        // Both scales default to 0 when missing. If the constructor throws, null is returned and
        // ParseCommand reports an unknown command.
        byte scaleX = attr.getByteValue("x");
        byte scaleY = attr.getByteValue("y");
        CommandSetCharSize result = null;
        try {
            result = new CommandPrinter(this.PrinterModel).new CommandSetCharSize(this.PrinterModel, scaleX, scaleY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fits strValue to byteFixedLen print positions; 0 returns the value unchanged. For non-Asian
     * languages each char counts as one position: longer text is cut to byteFixedLen chars, and
     * shorter text is padded by pBasics on the left or the right.
     */
    private String getFilledString(String strValue, byte byteFixedLen, Boolean boolFillOnLeft, int language) {

        if (byteFixedLen == 0)
            return strValue;

        if (pBasics.getLanguageKind(language) == enumLanguageKind.NotAsian) {

            if (strValue.length() >= byteFixedLen) {
                strValue = strValue.substring(0, byteFixedLen);
            } else {
                // Ponemos el padding a la izquierda o la derecha
                if (boolFillOnLeft) {
                    strValue = pBasics.padLeft(strValue, byteFixedLen);
                } else {
                    strValue = pBasics.padRight(strValue, byteFixedLen);
                }
            }
        } else {

            // Characters above 0xFF take two print positions
            int countsizechar = 0;
            int charIndex = 0;

            // Counts positions until the limit is reached. With limit 6 and the text "AB" followed
            // by two wide chars and "X", the counts run 1, 2, 4, 6; the loop stops at index 4 and
            // keeps the first four chars.
            for (; charIndex < strValue.length() && countsizechar < byteFixedLen; charIndex++) {
                if (strValue.charAt(charIndex) > 255) {
                    countsizechar += 2;
                } else {
                    countsizechar += 1;
                }
            }

            // The loop ran out of chars before reaching the limit, so the text is padded instead
            // of cut.
            if (countsizechar >= byteFixedLen) {

                strValue = strValue.substring(0, charIndex);
            } else {

                if (boolFillOnLeft) {
                    // Padding counts positions, not chars. For example, "AB" plus one wide char
                    // counts 4, so a limit of 6 adds 2 spaces.
                    int pad = byteFixedLen - countsizechar;
                    for (int i = 0; i < pad; i++) {
                        strValue = " " + strValue;
                    }
                } else {
                    int pad = byteFixedLen - countsizechar;
                    for (int i = 0; i < pad; i++) {
                        strValue = strValue + " ";
                    }
                }
            }

        }

        return strValue;

    }

    /**
     * Builds a text command. The value comes from the mapping path or the literal "string"
     * attribute, and a null value prints as an empty string. Translation runs before padding, so
     * fixedlen applies to the translated text. Right-to-left reversal runs last, on the padded
     * result.
     */
    private CommandPrintString ParseCommandPrintString(AttributeHashtable attr, Object obj) {

        CommandPrintString result = null;
        Object objValue = attr.getMapValue(obj);
        Boolean boolLineFeed = attr.getBoolValue("linefeed");
        Boolean boolTranslate = attr.getBoolValue("translate");
        String strFormat = (String) attr.get("format");
        String strValue;
        byte byteFixedLen = attr.getByteValue("fixedlen");
        Boolean boolFillOnLeft = attr.getBoolValue("fillonleft");
        if (strFormat != null && objValue != null) {
            if (objValue.getClass().getName().equalsIgnoreCase("Date")) {
                strValue = String.valueOf(objValue);

            } else {
                strValue = String.valueOf(objValue);
            }
        } else if (objValue != null) {
            strValue = objValue.toString();
        } else {
            strValue = "";
        }

        if (boolTranslate) {
            // When PrintLanguage is -1, the master-language lookup is called without a language.
            if (this.PrintLanguage == -1)
                strValue = cComponentsCommon.getMasterLanguageString(strValue);
            else
                strValue = cComponentsCommon.getMasterLanguageString(strValue, this.PrintLanguage);
        }

        // Resolves the language the same way as the money, decimal and table builders do.
        int language = this.PrintLanguage != -1 ? this.PrintLanguage : cComponentsCommon.getLanguage();
        strValue = getFilledString(strValue, byteFixedLen, boolFillOnLeft, language);

        // In a right-to-left language, a string is reversed only if it holds a char above 255; see
        // getInvertedString.
        if (pBasics.IsLanguageRTL(language)) {
            strValue = getInvertedString(strValue);
        }

        // A failing constructor leaves result null, which ParseCommand reports as an unknown
        // command.
        try {
            result = new CommandPrintString(this.PrinterModel, strValue, boolLineFeed, language);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses the whole string char by char when it holds any char above 255. Strings made only
     * of chars up to 255, such as digits and Latin letters, are returned unchanged.
     */
    private String getInvertedString(String strValue) {
        String result = strValue;
        if (getIsStringSuitableForInverted(strValue)) {
            return new StringBuilder(strValue).reverse().toString();
        }
        return result;
    }

    /**
     * Scans every char without stopping early. The result is true as soon as any char is above
     * 255, and false for an empty string.
     */
    private boolean getIsStringSuitableForInverted(String strValue) {

        char[] letters = strValue.toCharArray();

        boolean isArabic = false;
        for (char currentChar : letters) {
            if (currentChar > 255)
                isArabic = true;
        }

        return isArabic;
    }

    /**
     * Returns -1 when pBasics.isNotNullAndEmpty rejects psCommon.CURRENT_REGION. Otherwise the
     * region is parsed as an int, and a non-numeric value throws NumberFormatException to the
     * caller.
     */
    private static int GetRegionFromProvider() {
        if (!pBasics.isNotNullAndEmpty(psCommon.CURRENT_REGION))
            return -1;
        return Integer.parseInt(psCommon.CURRENT_REGION);
    }

    /**
     * Formats a money amount. The mapped value is parsed as a float, and any failure, including a
     * null value, gives 0. CommandPrintMoney.getFormatString builds the text with the mapper and
     * the showcurrency flag. The text is then padded like printstring but never reversed.
     */
    private CommandPrintString ParseCommandPrintMoney(AttributeHashtable attr, Object obj, LocalizeLabelMapper mapper) {

        CommandPrintString result = null;
        byte byteFixedLen = attr.getByteValue("fixedlen");
        Boolean boolFillOnLeft = attr.getBoolValue("fillonleft");
        Boolean boolLineFeed = attr.getBoolValue("linefeed");
        Boolean boolShowCurrency = attr.getBoolValue("showcurrency");
        Float floatValue;
        try {
            floatValue = Float.parseFloat(attr.getMapValue(obj).toString());
        } catch (Exception ex) {
            floatValue = 0f;
        }
        // In region 21 a positive fixedlen is reduced by one before padding, so fixedlen 10 pads
        // to 9 positions. A fixedlen of 0 stays 0, so no padding is applied.
        if (GetRegionFromProvider() == 21 && byteFixedLen > 0) {
            byteFixedLen--;
        }

        int language = this.PrintLanguage != -1 ? this.PrintLanguage : cComponentsCommon.getLanguage();
        String strFormat = new CommandPrinter(this.PrinterModel).new CommandPrintMoney(this.PrinterModel).getFormatString(mapper, floatValue, boolShowCurrency);
        strFormat = getFilledString(strFormat, byteFixedLen, boolFillOnLeft, language);

        try {
            result = new CommandPrintString(this.PrinterModel, strFormat, boolLineFeed, language);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Formats a plain number with a chosen number of decimals. Parsing failures give 0, as in
     * printmoney. showcurrency is read but does not affect the output.
     */
    private CommandPrintString ParseCommandPrintDecimal(AttributeHashtable attr, Object obj, LocalizeLabelMapper mapper) {

        CommandPrintString result = null;
        byte byteFixedLen = attr.getByteValue("fixedlen");
        Boolean boolFillOnLeft = attr.getBoolValue("fillonleft");
        Boolean boolLineFeed = attr.getBoolValue("linefeed");
        Boolean boolShowCurrency = attr.getBoolValue("showcurrency");
        byte intDec = attr.getByteValue("numdec");
        Boolean nonDecimal = attr.getBoolValue("nondec");

        Float floatValue;
        try {
            floatValue = Float.parseFloat(attr.getMapValue(obj).toString());
        } catch (Exception ex) {
            floatValue = 0f;
        }

        // Three decimals is the starting value. "nondec" set to yes or true overrides numdec with
        // zero decimals. numdec 1, 2 or 3 picks that many decimals, and any other numdec,
        // including a missing one (0), keeps three.
        String strFormat = psCommon.value_3dec.format(floatValue);
        if (nonDecimal) {
            strFormat = psCommon.value_0dec.format(floatValue);
        } else if (intDec == 1) {
            strFormat = psCommon.value_1dec.format(floatValue);
        } else if (intDec == 2) {
            strFormat = psCommon.value_2dec.format(floatValue);
        } else if (intDec == 3) {
            strFormat = psCommon.value_3dec.format(floatValue);
        }

        int language = this.PrintLanguage != -1 ? this.PrintLanguage : cComponentsCommon.getLanguage();
        strFormat = getFilledString(strFormat, byteFixedLen, boolFillOnLeft, language);

        try {
            result = new CommandPrintString(this.PrinterModel, strFormat, boolLineFeed, language);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The height defaults to the byte -94, the text position to Null and the font to FontLarge. A
     * null mapped value throws NullPointerException at toString.
     */
    private CommandPrintBarcode ParseCommandPrintBarcode(AttributeHashtable attr, Object obj) {
        BarCodeType bcType = attr.getBarcodeType("barcode");
        Object barCodeValue = attr.getMapValue(obj);
        byte[] data = new CommandPrintString(this.PrinterModel).GetBytes(barCodeValue.toString(), false, this.PrinterModel);
        byte barcodeHeight = attr.getByteValue("height", (byte) -94);
        return new CommandPrinter(this.PrinterModel).new CommandPrintBarcode(this.PrinterModel, attr.getFont("font"), attr.getBarcodeTextPos("textposition"), barcodeHeight, bcType, data);
    }

    private CommandPrintSmallImage ParseCommandPrintSmallImage(AttributeHashtable attr) {
        // "filename" is a file path decoded by BitmapFactory. "doubledensity" set to yes or true
        // is passed to the raster conversion.
        Bitmap bm = attr.getBitmap("filename");
        Boolean bDensity = attr.getBoolValue("doubledensity");

        byte[] data = ImageRasterHelper.ConvertShortBitmap(bm, true, bDensity);

        return new CommandPrintSmallImage(this.PrinterModel, data);
    }

    /**
     * Scales the whole source bitmap into a newWidth by newHeight ARGB_4444 bitmap. The target is
     * first cleared to fully transparent, so areas the source does not cover stay transparent.
     */
    private Bitmap ResizeBitmap(Bitmap original, int newWidth, int newHeight) {
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(result);
        c.drawARGB(0, 0, 0, 0);
        Rect rectSrc = new Rect();
        rectSrc.top = 0;
        rectSrc.left = 0;
        rectSrc.right = original.getWidth();
        rectSrc.bottom = original.getHeight();
        Rect rectDest = new Rect();
        rectDest.top = 0;
        rectDest.left = 0;
        rectDest.right = newWidth;
        rectDest.bottom = newHeight;
        c.drawBitmap(original, rectSrc, rectDest, null);
        return result;
    }

    private CommandDefineImage ParseCommandDefineImage(AttributeHashtable attr, Object obj) {
		
		 /*1º Si el driver opera con bitmap no hago nada más.
		  * 2º Si el driver tiene implementado el mecanismo de conversión opero si no 
		  *3º Si el driver necesita dobles bytes creo la imagen con dobles bytes sin problemas
		  *4º El resto lanzo el conversor del templatemanager (el clásico)*/

        byte[] data = (byte[]) attr.getMapValue(obj);

        Bitmap bm = ConvertColorImageToBW(data);

        // Drivers that take bitmaps receive the decoded Bitmap as is, even when decoding produced
        // null.
        if (cDriverGeneric.getDriver(this.PrinterModel).imageAsBitmap())
            return new CommandPrinter(this.PrinterModel).new CommandDefineImage(this.PrinterModel, bm);
        else {

            // For the other drivers, missing or undecodable image data yields a define command
            // with null data.
            if (bm == null)
                return new CommandPrinter(this.PrinterModel).new CommandDefineImage(this.PrinterModel, (byte[]) null);
            else {

                // A driver with its own conversion gets the bitmap, the flag true and its own
                // double-size setting.
                if (cDriverGeneric.getDriver(this.PrinterModel).ownBitmapProcess()) {
                    data = cDriverGeneric.getDriver(this.PrinterModel).doBitmapProcess(bm, true, cDriverGeneric.getDriver(this.PrinterModel).doubleBytesSize());
                    return new CommandPrinter(this.PrinterModel).new CommandDefineImage(this.PrinterModel, data);

                } else {
                    if (!cDriverGeneric.getDriver(this.PrinterModel).doubleBytesSize()) {
                        // The Image1C70 models are always rastered with double size, even though
                        // their driver reports single-size bytes.
                        if (this.PrinterModel == PrinterModelEnum.Image1C70 || this.PrinterModel == PrinterModelEnum.Image1C70_Graphic) {
                            data = ImageRasterHelper.ConvertBitmap(bm, true, true);
                        } else {
                            data = ImageRasterHelper.ConvertBitmap(bm, true, cDriverGeneric.getDriver(this.PrinterModel).doubleBytesSize());
                        }
                        return new CommandPrinter(this.PrinterModel).new CommandDefineImage(this.PrinterModel, data);

                    } else {
                        // Drivers that need double-size bytes use decodeBitmap instead of
                        // ConvertBitmap.
                        data = ImageRasterHelper.decodeBitmap(bm);
                        return new CommandPrinter(this.PrinterModel).new CommandDefineImage(this.PrinterModel, data);
                    }
                }
            }
        }
    }

    /**
     * Decodes encoded image bytes into a Bitmap with BitmapFactory, without changing any colors.
     * It returns null for null input or for data that cannot be decoded. The stream is closed in
     * either case.
     */
    public Bitmap ConvertColorImageToBW(byte[] data) {

        Bitmap bmpColor = null;

        if (data != null) {

            ByteArrayInputStream imageArray = new ByteArrayInputStream(data);

            bmpColor = BitmapFactory.decodeStream(imageArray);

            try {
                imageArray.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bmpColor;

        }
        return bmpColor;
    }

    /**
     * Decodes the image and fits it, aspect ratio kept, into a white 576 by 168 canvas at density
     * 72. Smaller images are scaled up. It returns null for null or undecodable input.
     */
    public Bitmap ConvertColorImageToBWCASIO(byte[] data) {


        Bitmap bmpColor = null;

        if (data != null) {

            ByteArrayInputStream imageArray = new ByteArrayInputStream(data);

            bmpColor = BitmapFactory.decodeStream(imageArray);

            try {
                imageArray.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bmpColor == null) return null;

            // Lienzo de 576x168 donde se centra la imagen escalada
            Bitmap bmCasio = Bitmap.createBitmap(576, 168, Bitmap.Config.ARGB_8888);

            bmCasio.setDensity(72);

            int position_y = 0;
            int position_x = 0;

            int bmPrevHeight = bmpColor.getHeight();
            int bmPrevWidth = bmpColor.getWidth();


            double scaleHeight;
            double scaleWidth;

            // Each ratio is source size over canvas size. The larger ratio is used as the divisor
            // so that both dimensions fit in the canvas.
            scaleHeight = (double) bmPrevHeight / 168;
            scaleWidth = (double) bmPrevWidth / 576;

            Rect bmDest;

            // For example, 300 by 300 gives ratios 1.79 for height and 0.52 for width. The image
            // becomes 168 by 168 and x = 288 - 84 = 204.
            if (scaleWidth < scaleHeight) {// como la altura es mayor, la usamos como medida a escalar
                int height = (int) (bmPrevHeight / scaleHeight);
                int width = (int) (bmPrevWidth / scaleHeight);
                position_x = 288 - (width / 2);// 288 es la mitad del ancho del lienzo
                position_y = 0;

                bmDest = new Rect(position_x, position_y, position_x + width, position_y + height);
            } else {

                // Equal ratios also land here. For example, 1152 by 168 gives ratio 2, so the
                // image becomes 576 by 84 and y = 84 - 42 = 42; 84 is half the canvas height.
                int height = (int) (bmPrevHeight / scaleWidth);
                int width = (int) (bmPrevWidth / scaleWidth);
                position_x = 0;
                position_y = 84 - (height / 2);

                bmDest = new Rect(position_x, position_y, position_x + width, position_y + height);
            }


            Canvas mCanvas = new Canvas(bmCasio);
            // The canvas starts white, so the margins around the scaled image print as blank
            // paper.
            mCanvas.drawColor(Color.WHITE);
            mCanvas.drawBitmap(bmpColor, null, bmDest, null);

            return bmCasio;

        }
        return bmpColor;
    }

    private CommandPrintImageDefined ParseCommandPrintImageDefined(AttributeHashtable attr) {
        // Defaults to Normal when the attribute is missing.
        PrintModeType printmode = attr.getPrintMode("printmode");
        return new CommandPrinter(this.PrinterModel).new CommandPrintImageDefined(this.PrinterModel, printmode);
    }

    private CommandPrintLabel ParseCommandPrintLabel(AttributeHashtable attr, LocalizeLabelMapper mapper) {
        // The label text is looked up through the mapper by "labelkey". A failing constructor
        // returns null, which ParseCommand reports.
        String labelKey = (String) attr.get("labelkey");
        Boolean lineFeed = attr.getBoolValue("linefeed");
        CommandPrintLabel result = null;
        try {
            result = new CommandPrinter(this.PrinterModel).new CommandPrintLabel(this.PrinterModel, mapper, labelKey, lineFeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private CommandCutPaper ParseCommandCutPaper(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandCutPaper(this.PrinterModel);
    }

    private CommandSetTable ParseCommandSetTable(AttributeHashtable attr) {
        // The table command takes the language resolved as in printstring; the other builders
        // nearby take no attributes.
        int language = this.PrintLanguage != -1 ? this.PrintLanguage : cComponentsCommon.getLanguage();
        return new CommandPrinter(this.PrinterModel).new CommandSetTable(this.PrinterModel, language);
    }

    private CommandNewLine ParseCommandNewLine(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandNewLine(this.PrinterModel);
    }

    private CommandResetImageDefined ParseCommandResetImageDefined(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandResetImageDefined(this.PrinterModel);
    }

    private CommandReset ParseCommandReset(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandReset(this.PrinterModel);
    }

    private CommandOpenDrawer ParseCommandOpenDrawer(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandOpenDrawer(this.PrinterModel);
    }

    /**
     * "tabs" is a comma-separated list of signed byte values; for example, "8,16,24" gives {8, 16,
     * 24}. The parts are not trimmed, so "8, 16" throws NumberFormatException, as do values above
     * 127.
     */
    private CommandSetTabs ParseCommandSetTabs(AttributeHashtable attr) {
        String strTabs = (String) attr.get("tabs");
        // A missing attribute is reported here and returns null, which ParseCommand then reports a
        // second time as unknown.
        if (strTabs == null) {
            try {
                throw new Exception("tabs attribute must be defined");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        String[] strSplit = strTabs.split(",");
        byte[] tabs = new byte[strSplit.length];
        for (int n = 0; n < strSplit.length; n++) {
            tabs[n] = Byte.parseByte(strSplit[n]);
        }
        return new CommandPrinter(this.PrinterModel).new CommandSetTabs(this.PrinterModel, tabs);
    }

    private CommandDrawLine ParseCommandDrawLine(AttributeHashtable attr) {
        // Width, position and the XY, interline and underline values below default to 0, or Null
        // for underline, when missing.
        int width = attr.getIntValue("width");
        return new CommandPrinter(this.PrinterModel).new CommandDrawLine(this.PrinterModel, width);
    }

    private CommandSetPosition ParseCommandSetPosition(AttributeHashtable attr) {
        int pos = attr.getIntValue("x");
        return new CommandPrinter(this.PrinterModel).new CommandSetPosition(this.PrinterModel, pos);
    }

    private CommandDefineXYUnit ParseCommandDefineXYUnit(AttributeHashtable attr) {
        byte px = attr.getByteValue("x");
        byte py = attr.getByteValue("y");
        return new CommandPrinter(this.PrinterModel).new CommandDefineXYUnit(this.PrinterModel, px, py);
    }

    private CommandDefineInterline ParseCommandDefineInterline(AttributeHashtable attr) {
        byte py = attr.getByteValue("y");
        return new CommandPrinter(this.PrinterModel).new CommandDefineInterline(this.PrinterModel, py);
    }

    private CommandAlignPaperToCut ParseCommandAlignPaperToCut(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandAlignPaperToCut(this.PrinterModel);
    }

    private CommandDefineDefaultInterline ParseCommandDefineDefaultInterline(AttributeHashtable attr) {
        return new CommandPrinter(this.PrinterModel).new CommandDefineDefaultInterline(this.PrinterModel);
    }

    private CommandSetUnderline ParseCommandSetUnderline(AttributeHashtable attr) {
        UnderlineType uType = attr.getUnderlineType("value");
        return new CommandPrinter(this.PrinterModel).new CommandSetUnderline(this.PrinterModel, uType);
    }

    /**
     * Builds custom character glyphs for the codes from "startcode" to "endcode". "filenames" is a
     * comma-separated list of image paths; each path is trimmed, decoded and rastered without
     * double sizing. A missing "filenames" attribute throws NullPointerException at split.
     */
    private CommandDefineCustomChar ParseCommandDefineCustomChar(AttributeHashtable attr) {
        byte startAscii = attr.getByteValue("startcode");
        byte endAscii = attr.getByteValue("endcode");
        String strFileNames = (String) attr.get("filenames");
        String[] fileNames = strFileNames.split(",");
        Bitmap[] bmps = new Bitmap[fileNames.length];
        byte[] bytes = null;
        ArrayList<byte[]> buff = new ArrayList<byte[]>();
        int offset = 0;
        Boolean doubleSized = false;
        for (int n = 0; n < bmps.length; n++) {
            bmps[n] = BitmapFactory.decodeFile(fileNames[n].trim());
            bytes = ImageRasterHelper.ConvertShortBitmap(bmps[n], doubleSized, doubleSized);
            buff.add(bytes);

            // The extra 1 reserves the width byte stored before each glyph's raster data.
            offset += bytes.length + 1;
        }
        // Each character: one width byte followed by its raster data
        byte[] bitmaps = new byte[offset];
        int pos = 0;
        for (int n = 0; n < bmps.length; n++) {
            byte[] imgData = buff.get(n);
            // The width is cast to a byte, so widths above 127 wrap to negative values. For
            // example, glyphs 12 and 10 wide with 36 and 30 raster bytes give a 68-byte buffer
            // with width bytes at positions 0 and 37.
            bitmaps[pos++] = (byte) bmps[n].getWidth();
            System.arraycopy(imgData, 0, bitmaps, pos, imgData.length);
            pos += imgData.length;
        }
        return new CommandPrinter(this.PrinterModel).new CommandDefineCustomChar(this.PrinterModel, startAscii, endAscii, bitmaps);
    }

    private CommandSetCustomChar ParseCommandSetCustomChar(AttributeHashtable attr) {
        // yes or true turns custom characters on; anything else, including a missing attribute,
        // turns them off.
        Boolean value = attr.getBoolValue("value");
        return new CommandPrinter(this.PrinterModel).new CommandSetCustomChar(this.PrinterModel, value);
    }

    /**
     * Raw Hashtable of parsed JDOM documents keyed by language + "_" + name. Add and getTemplate
     * build the key the same way.
     */
    class TemplateCacheManager extends Hashtable {

        public void Add(Document doc, String language, String name) {
            this.put(language + "_" + name, doc);
        }

        public void LoadTemplate(InputStream inputStream, String language, String name) {

            SAXBuilder builder = new SAXBuilder();
            // External entities are resolved to empty content
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // If building fails, doc stays null and is still stored under the key; the following
            // getRootElement call then throws NullPointerException.
            Document doc = null;
            try {
                doc = builder.build(inputStream);
            } catch (JDOMException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("LoadTemplate", e.getMessage());
                e.printStackTrace();
            }
            Add(doc, language, name);
            doc.getRootElement();
        }

        public Document getTemplate(String language, String name) {
            // Returns null for a pair that was never loaded.
            return (Document) this.get(language + "_" + name);
        }
    }

    /**
     * Attribute map for one element. Names are lower-cased and values kept as strings, and the
     * typed getters supply defaults for missing attributes. The enum getters decode values through
     * lookup tables that are built fresh for each instance.
     */
    class AttributeHashtable extends Hashtable {
        private Hashtable m_DecodeHAlign = null;
        private Hashtable m_DecodeBarcodeTextPos = null;
        private Hashtable m_DecodeBarcodeType = null;
        private Hashtable m_DecodePrintMode = null;
        private Hashtable m_DecodeUnderlineType = null;
        private Hashtable m_DecodeFont = null;

        /**
         * The null checks below are always true in a constructor, so every instance builds all six
         * decode tables.
         */
        public AttributeHashtable(List<Attribute> attributes) {
            super(attributes.size());
            // Hashtables para decodificar las enumeraciones
            if (m_DecodeHAlign == null) {
                m_DecodeHAlign = new Hashtable();
                m_DecodeHAlign.put("left", HAlignType.Left);
                m_DecodeHAlign.put("center", HAlignType.Center);
                m_DecodeHAlign.put("right", HAlignType.Right);
            }
            if (m_DecodeBarcodeTextPos == null) {
                m_DecodeBarcodeTextPos = new Hashtable();
                m_DecodeBarcodeTextPos.put("null", BarCodeTextPositionType.Null);
                m_DecodeBarcodeTextPos.put("down", BarCodeTextPositionType.Down);
                m_DecodeBarcodeTextPos.put("upper", BarCodeTextPositionType.Upper);
                m_DecodeBarcodeTextPos.put("upper down", BarCodeTextPositionType.UpperAndDown);
            }
            if (m_DecodeBarcodeType == null) {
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
            if (m_DecodePrintMode == null) {
                m_DecodePrintMode = new Hashtable();
                m_DecodePrintMode.put("normal", PrintModeType.Normal);
                m_DecodePrintMode.put("doubledouble", PrintModeType.DoubleDouble);
                m_DecodePrintMode.put("doubleheight", PrintModeType.DoubleHeight);
                m_DecodePrintMode.put("doublewidth", PrintModeType.DoubleWidth);
            }
            if (m_DecodeUnderlineType == null) {
                m_DecodeUnderlineType = new Hashtable();
                m_DecodeUnderlineType.put("null", UnderlineType.Null);
                m_DecodeUnderlineType.put("single", UnderlineType.Single);
                m_DecodeUnderlineType.put("double", UnderlineType.Double);
            }
            if (m_DecodeFont == null) {
                m_DecodeFont = new Hashtable();
                m_DecodeFont.put("large", CustomPrinterFontType.FontLarge);
                m_DecodeFont.put("small", CustomPrinterFontType.FontSmall);
            }
            @SuppressWarnings("rawtypes")
            Iterator attrAtributes = attributes.iterator();
            Attribute attr = null;
            while (attrAtributes.hasNext()) {
                attr = (Attribute) attrAtributes.next();
                // Names are lower-cased, so "Align" and "align" on one element share a key and the
                // later one wins.
                this.put(attr.getName().toLowerCase(), attr.getValue());
            }
        }

        /**
         * Lower-cases the value before lookup, so "Center" and "CENTER" both decode. An unknown
         * value is reported and returns null, which the typed getters below pass on.
         */
        private Object getDecode(Hashtable table, String strValue, String strKind) {
            Object value = table.get(strValue.toLowerCase());
            if (value == null) {
                try {
                    throw new Exception("Unkown code for " + strKind);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return value;
        }

        public Bitmap getBitmap(String index) {
            // The attribute value is a file path; a missing attribute passes null to
            // BitmapFactory.decodeFile.
            return BitmapFactory.decodeFile((String) this.get(index));
        }

        /**
         * Parses a signed byte in -128..127 and returns defaultValue when the attribute is
         * missing. Values out of range or not numeric throw NumberFormatException to the caller.
         */
        public byte getByteValue(String index, byte defaultValue) {
            String str = (String) this.get(index);
            return str != null ? Byte.parseByte(str) : defaultValue;
        }

        public byte getByteValue(String index) {
            return getByteValue(index, (byte) 0);
        }

        /**
         * Returns 0 when the attribute is missing; non-numeric text throws NumberFormatException.
         */
        public int getIntValue(String index) {
            String str = (String) this.get(index);
            int result = 0;
            if (str != null) {
                result = Integer.parseInt(str);
            }
            return result;
        }

        /**
         * Resolves the value a command prints. A "mapping" attribute is a dot path of public
         * fields walked from obj; for example, "Customer.Name" reads Customer on obj and then Name
         * on that value. Without "mapping", the literal "string" attribute is returned, or null.
         * When "mapping" is present, "string" is ignored.
         */
        public Object getMapValue(Object obj) {
            String strFieldMapping = (String) this.get("mapping");
            Object objValue = null;
            objValue = (String) this.get("string");

            if (strFieldMapping != null) {
                String objects[] = strFieldMapping.split("\\.");
                objValue = null;
                for (int n = 0; n < objects.length; n++) {
                    Field fld = null;

                    try {
                        // Each step after the first reads from the previous step's value, so a
                        // null value part way along throws NullPointerException at getClass.
                        fld = (n == 0 ? obj : objValue).getClass().getField(objects[n]);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }

                    try {
                        // A missing field leaves fld null, and the NullPointerException it raises
                        // here is not among the caught exceptions.
                        objValue = fld.get(n == 0 ? obj : objValue);
                    } catch (IllegalArgumentException e) {
                        Log.e("TemplateManager", "Field = " + obj);
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {

                        e.printStackTrace();
                    }
                }
            } else if (objValue == null) {
                objValue = null;
            }
            return objValue;

        }

        /**
         * Returns true only for "yes" or "true" in any case. Anything else, including a missing
         * attribute, gives false, so the result is never null.
         */
        public Boolean getBoolValue(String index) {
            Boolean result = false;
            String str = (String) this.get(index);
            if (str != null) {
                if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true")) {
                    result = true;
                }
            }
            return result;
        }

        public HAlignType getHAlign(String index) {
            // Each enum getter below returns its default when the attribute is missing; here the
            // default is Left.
            HAlignType result = HAlignType.Left;
            String str = (String) this.get(index);
            if (str != null) {
                result = (HAlignType) getDecode(m_DecodeHAlign, str, "horizontal align.");
            }
            return result;
        }

        public BarCodeTextPositionType getBarcodeTextPos(String index) {
            // Text positions use spaced keys, so "upper down" selects UpperAndDown.
            BarCodeTextPositionType result = BarCodeTextPositionType.Null;
            String str = (String) this.get(index);
            if (str != null) {
                result = (BarCodeTextPositionType) getDecode(m_DecodeBarcodeTextPos, str, "barcode text position.");
            }
            return result;
        }

        public BarCodeType getBarcodeType(String index) {
            // Defaults to CODE39. UPC types are written with a space, as in "upc a".
            BarCodeType result = BarCodeType.CODE39;
            String str = (String) this.get(index);
            if (str != null) {
                result = (BarCodeType) getDecode(m_DecodeBarcodeType, str, "barcode type.");
            }
            return result;
        }

        public PrintModeType getPrintMode(String index) {
            // Defaults to Normal. The double modes are written as one word, for example
            // "doubleheight".
            PrintModeType result = PrintModeType.Normal;
            String str = (String) this.get(index);
            if (str != null) {
                result = (PrintModeType) getDecode(m_DecodePrintMode, str, "print mode type.");
            }
            return result;
        }

        public UnderlineType getUnderlineType(String index) {
            // Defaults to Null. "single" and "double" select the two underline styles.
            UnderlineType result = UnderlineType.Null;
            String str = (String) this.get(index);
            if (str != null) {
                result = (UnderlineType) getDecode(m_DecodeUnderlineType, str, "underline type.");
            }
            return result;
        }

        public CustomPrinterFontType getFont(String index) {
            // Defaults to FontLarge; only "large" and "small" decode to a font.
            CustomPrinterFontType result = CustomPrinterFontType.FontLarge;
            String str = (String) this.get(index);
            if (str != null) {
                result = (CustomPrinterFontType) getDecode(m_DecodeFont, str, "font.");
            }
            return result;
        }
    }
}
