/*
 * Prints text, bitmaps and blank feed lines on the built-in Casio line printer, opening a fresh
 * LinePrinter for each call and closing it afterwards. Text goes from bytes to a String and then
 * through NormalizeCasioCommands, which walks it line by line, carries the alignment and size
 * markers seen so far, and pads right- or center-aligned lines with leading spaces. The number of
 * spaces comes from LengthCasioString, which subtracts the length of embedded command sequences to
 * get a printable width. CasioStringInserta then places the spaces after any leading command
 * sequences.
 */
package com.zenvatix.compliant.vx200;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pBasics;

import jp.co.casio.vx.framework.device.LinePrinter;
import jp.co.casio.vx.framework.device.lineprintertools.LinePrinterDeviceBase;
import jp.co.casio.vx.framework.device.lineprintertools.PrinterDeviceBuiltin;

public class printerDevice {

    enum casioSize {
        csNormal,
        csBig
    }

    enum casioAlign {
        caLeft,
        caCenter,
        caRight
    }

    public void print(byte[] value){
        // The text is normalized before the device is configured, and the printer is opened and
        // closed within this call, so no printer state carries over between prints.
        String tobeprinted = NormalizeCasioCommands(new String(value));
        LinePrinterDeviceBase _mPrinterDevice = new PrinterDeviceBuiltin();
        _mPrinterDevice.setCharacterSet(7);
        _mPrinterDevice.setPageMode(0);
        _mPrinterDevice.setMulticharMode(0);
        LinePrinter lineprinter = new LinePrinter();
        lineprinter.open(_mPrinterDevice); // open
        lineprinter.printNormal(tobeprinted);
        // Close
        lineprinter.close();
    }

    public void sendImage(Bitmap value)
    {
        LinePrinterDeviceBase linePrinterDevice = new PrinterDeviceBuiltin();
        linePrinterDevice.setMulticharMode(0);
        LinePrinter lineprinter = new LinePrinter();
        lineprinter.open(linePrinterDevice);
        // Unlike the array overload, this method calls no printNormal after setting the bitmap.
        lineprinter.setBitmap(3, value);
        lineprinter.close();
    }

    public void sendImage(Bitmap[] value)
    {
        LinePrinterDeviceBase linePrinterDevice = new PrinterDeviceBuiltin();
        linePrinterDevice.setMulticharMode(0);
        LinePrinter lineprinter = new LinePrinter();
        lineprinter.open(linePrinterDevice);
        lineprinter.setBitmap(value);
        lineprinter.printNormal(new String(new byte[]{}));
        lineprinter.close();
    }

    private String NormalizeCasioCommands(String value)
    {
        String result = "";
        casioAlign cAlign = casioAlign.caLeft;
        casioSize cSize = casioSize.csNormal;
        //New line
        byte[] separador = new byte[]{(byte)0x0d,(byte)0x0a};
        // Input that fails the isNotNullAndEmpty check is returned unchanged.
        if(pBasics.isNotNullAndEmpty(value))
        {
            // Each pass cuts off one line together with its CR LF pair, so pos is the index just
            // past the pair. The alignment and size found are passed back in on the next pass, so
            // a marker stays in force for later lines until another one replaces it.
            while(value.indexOf(new String(separador))>-1)
            {
                int pos = value.indexOf(new String(separador)) + 2;
                String Linea = value.substring(0, pos);
                value = value.substring(pos);
                cAlign = getTextAlign(Linea, cAlign);
                cSize =  getTextSize(Linea,cSize);
                result = result + AlignCasioCommand(Linea,cAlign,cSize);
            }
            // Text after the last CR LF is appended untouched, with no alignment applied; input
            // that contains no CR LF comes back exactly as it was.
            value = result + value;
        }
        return value;
    }

    private casioAlign getTextAlign(String value, casioAlign Align)
    {
        casioAlign result = Align;
        //Alineacion izquierda
        byte[] AlignLeft = new byte[]{};
        //Alineacion centrada
        byte[] AlignCenter = new byte[]{};
        //Alineacion dercha
        byte[] AlignRight = new byte[]{};
        //Alineacion izquierda
        byte[] AlignHead = new byte[]{};

        // Later checks override earlier ones, so when a line holds several markers, the last test
        // that matches decides the result.
        if(pBasics.isNotNullAndEmpty(value))
        {
            if(value.indexOf(new String(AlignLeft))>-1) result = casioAlign.caLeft;
            if(value.indexOf(new String(AlignCenter))>-1) result = casioAlign.caCenter;
            if(value.indexOf(new String(AlignRight))>-1) result = casioAlign.caRight;
            if(value.indexOf(new String(AlignHead))>-1) result = casioAlign.caLeft;
        }
        return result;
    }

    private casioSize getTextSize(String value, casioSize Size)
    {
        casioSize result = Size;
        byte[] SizeNormal = new byte[]{};
        byte[] SizeNormalCentrada = new byte[]{};
        byte[] SizeCabecera = new byte[]{};
        byte[] SizeCabeceraBig = new byte[]{};
        if(pBasics.isNotNullAndEmpty(value))
        {
            if(value.indexOf(new String(SizeNormal))>-1) result = casioSize.csBig;
            if(value.indexOf(new String(SizeNormalCentrada))>-1) result = casioSize.csNormal;
            if(value.indexOf(new String(SizeCabecera))>-1) result = casioSize.csNormal;
            if(value.indexOf(new String(SizeCabeceraBig))>-1) result = casioSize.csBig;
        }
        return result;
    }

    private String AlignCasioCommand(String value, casioAlign Align, casioSize Size)
    {
        String result = "";
        // Left alignment returns the line unchanged.
        switch(Align)
        {
            case caLeft:
                //No se necesita haer nada alineacion izquierda por defecto

                break;
            case caRight:
                String espacios = "";
                int longmax = 0;
                switch(Size)
                {
                    case csNormal:
                        // Right alignment pads up to 47 columns for normal text or 21 for big
                        // text: a normal line of 40 printable characters gets 7 spaces, and a line
                        // of 47 or more is left as it is.
                        longmax = 47;
                        break;
                    case csBig:
                        longmax = 21;
                        break;
                }

                int longitud = LengthCasioString(value);

                if(longitud < longmax)
                {
                    for(int i=0; i<longmax-longitud; i++) {espacios += " ";}
                    result = CasioStringInserta(value, espacios);
                    value = result;
                }
                break;
            case caCenter:
                String espacios2 = "";
                int longmax2 = 0;
                switch(Size)
                {
                    case csNormal:
                        // Centering uses 48 or 22 columns and inserts half the shortfall, rounded
                        // down: 40 printable characters get (48-40)/2 = 4 spaces, and 41 get 3.
                        longmax2 = 48;
                        break;
                    case csBig:
                        longmax2 = 22;
                        break;
                }

                int longitud2 = LengthCasioString(value);
                if(longitud2 < longmax2)
                {
                    for(int i=0; i<(longmax2-longitud2)/2; i++) {espacios2 += " ";}
                    result = CasioStringInserta(value, espacios2);
                    value = result;
                }
                break;
        }

        return value;
    }

    private String CasioStringInserta(String value, String texto)
    {
        // Each pass requires a command sequence to start exactly at iPos, then moves iPos past it
        // by 2, 3 or 1 more bytes depending on which form follows; the padding is spliced in at
        // the final iPos, which puts it after the leading commands and not inside one.
        if(pBasics.isNotNullAndEmpty(value))
        {
            int iPos = 0;
            while (value.indexOf(new String(new byte[]{}), iPos) == iPos)
            {
                iPos = value.indexOf(new String(new byte[]{}), iPos) + 2;
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 2; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 2; continue;}

                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 3; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 3; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 3; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 3; continue;}

                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 2; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 2; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos += 2; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {iPos ++; continue;}
                iPos += 2;
            }

            value = value.substring(0, iPos) + texto + value.substring(iPos);
        }
        return value;
    }

    private int LengthCasioString(String value)
    {
        // tamano first adds up the bytes taken by embedded command sequences found anywhere in the
        // string, and is then turned into the printable length by subtracting that total from
        // value.length().
        int tamano = 0;
        if(pBasics.isNotNullAndEmpty(value))
        {
            int iPos = 0;
            while (value.indexOf(new String(new byte[]{}), iPos) > -1)
            {
                iPos = value.indexOf(new String(new byte[]{}), iPos) + 2;
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano += 4; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano += 4; continue;}

                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano +=5   ; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano +=5   ; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano +=5   ; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano +=5   ; continue;}

                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano += 4   ; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano += 4   ; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano += 4   ; continue;}
                if (value.indexOf(new String(new byte[]{}), iPos) == iPos) {tamano += 3   ; continue;}
                tamano += 4;
            }

            // When the string contains the marker checked here, two more bytes are counted as
            // non-printing.
            if(value.indexOf(new String(new byte[]{}))>-1) tamano += 2;
            tamano = value.length() - tamano;

        }
        return tamano;
    }

    public void doFeed()
    {
        LinePrinterDeviceBase _mPrinterDevice = new PrinterDeviceBuiltin();
        _mPrinterDevice.setCharacterSet(7);
        _mPrinterDevice.setPageMode(0);
        _mPrinterDevice.setMulticharMode(0);

        LinePrinter lineprinter = new LinePrinter();
        lineprinter.open(_mPrinterDevice); // open
        // Feeding is done by seven printNormal calls that carry no text, so changing the number of
        // calls changes how far the paper moves.
        lineprinter.printNormal("");
        lineprinter.printNormal("");
        lineprinter.printNormal("");
        lineprinter.printNormal("");
        lineprinter.printNormal("");
        lineprinter.printNormal("");
        lineprinter.printNormal("");
        // Close
        lineprinter.close();
    }

}
