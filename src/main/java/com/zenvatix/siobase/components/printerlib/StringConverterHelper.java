/*
 * Rewrites text character by character before it is sent to a given printer model. A static
 * CharMapper, built by Init from an XML stream, holds CharConvert entries, and each one replaces
 * one character with a sequence of characters. Convert applies that table together with
 * model-specific euro and yen substitutions taken from the model's driver, and returns the text
 * unchanged until Init has run. Create and Save write a mapper to app-private storage using Java
 * object serialization.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

// Serializable because each CharMapper and CharConvert written by Save holds its enclosing helper.
public class StringConverterHelper implements Serializable {

    /**
     * Builds a fixed table of accented letters and a degree sign, each with no replacement
     * characters, and serializes it through Save under this file name.
     */
    public void Create() {
        CharMapper Mapper = new CharMapper();

        Mapper.add('ñ', new char[]{});
        Mapper.add('Ñ', new char[]{});
        Mapper.add('è', new char[]{});
        Mapper.add('é', new char[]{});
        Mapper.add('ì', new char[]{});
        Mapper.add('í', new char[]{});
        Mapper.add('ù', new char[]{});
        Mapper.add('ú', new char[]{});
        Mapper.add('à', new char[]{});
        Mapper.add('á', new char[]{});
        Mapper.add('ò', new char[]{});
        Mapper.add('ó', new char[]{});
        Mapper.add('È', new char[]{});
        Mapper.add('É', new char[]{});
        Mapper.add('Ì', new char[]{});
        Mapper.add('Í', new char[]{});
        Mapper.add('Ù', new char[]{});
        Mapper.add('Ú', new char[]{});
        Mapper.add('À', new char[]{});
        Mapper.add('Á', new char[]{});
        Mapper.add('Ò', new char[]{});
        Mapper.add('Ó', new char[]{});
        Mapper.add('°', new char[]{});



        Mapper.Save("AInternationalChars.xml");
    }

    /**
     * Null until Init succeeds; Init replaces it wholesale, with no locking.
     */
    private static CharMapper m_Mapper = null;
    public class CharMapper extends ArrayList<CharConvert> implements Serializable{

        public void add(char origChar, char[] internationalChar) {
            super.add(new CharConvert(origChar, internationalChar));
        }

        public boolean add(CharConvert value) {
            return super.add(value);
        }

        /**
         * Kaser: the table runs first, then the euro sign (U+20AC) becomes the driver's euro bytes
         * decoded as ISO-8859-1, and the graphic check is skipped. Other models are returned
         * unchanged when their driver prints graphically. Otherwise the euro sign, and for models
         * other than Protech6610 and P2C also the yen sign (U+00A5, via Shift_JIS), is replaced
         * first and the table afterwards. A missing charset only skips that substitution.
         */
        public String ApplyReplace(String text, pEnum.PrinterModelEnum pme) {

            if (pme == pEnum.PrinterModelEnum.Kaser) {
                String ret = text;
                for (CharConvert c : this) {
                    ret = c.ApplyReplace(ret);
                }

                try {

                    ret = ret.replace(Character.toString((char) 8364), new String( cDriverGeneric.getDriver(pEnum.PrinterModelEnum.Kaser).euroCharacter(), "ISO8859-1"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return ret;
            }

            if (cDriverGeneric.getDriver(pme).isGraphicPrinting())
                return text;

            String ret = text;

            if (pme == pEnum.PrinterModelEnum.Protech6610) {
                try {
                    ret = ret.replace(Character.toString((char) 8364), new String(cDriverGeneric.getDriver(pme).euroCharacter(), "ISO8859-1"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (pme == pEnum.PrinterModelEnum.P2C) {
                try {
                    ret = ret.replace(Character.toString((char) 8364), new String(cDriverGeneric.getDriver(pme).euroCharacter(), "ISO8859-1"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ret = ret.replace(Character.toString((char) 8364), new String(cDriverGeneric.getDriver(pme).euroCharacter(), "ISO8859-1"));
                    ret = ret.replace(Character.toString((char) 165), new String(cDriverGeneric.getDriver(pme).yenCharacter(), "Shift_JIS"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            for (CharConvert c : this) {
                ret = c.ApplyReplace(ret);
            }

            return ret;
        }


        /**
         * Expects a root whose children each have an OrigChar element holding a decimal code and
         * an InternationalChar element whose children hold decimal codes. For example, OrigChar
         * 241 with children 110 and 126 maps that character to a two-character string.
         */
        public CharMapper getCharMapper(InputStream source) {

            CharMapper Mapper = new CharMapper();
            SAXBuilder builder = new SAXBuilder();
            Document document = null;

            try {
                document = builder.build(source);

            } catch (JDOMException e) {
                // handle JDOMException
                e.printStackTrace();
            } catch (IOException e) {
                // handle IOException
                e.printStackTrace();
            }

            // A parse error is only printed and leaves document null, so this call then throws
            // NullPointerException to the caller.
            Element arrayRoot = document.getRootElement();

            for (Element item : arrayRoot.getChildren()) {
                String OrigCharStr = item.getChild("OrigChar").getValue();

                CharConvert Converter = new CharConvert();
                // A non-decimal value makes Integer.valueOf throw NumberFormatException, and a
                // missing OrigChar or InternationalChar element throws NullPointerException;
                // either one aborts the whole load.
                Converter.OrigChar = (char) Integer.valueOf(OrigCharStr).intValue();


                Element InterCharStr = item.getChild("InternationalChar");

                // At most ten codes fit in one entry, and an eleventh throws
                // ArrayIndexOutOfBoundsException; the array is then trimmed to the count actually
                // read.
                char[] temp = new char[10];
                int TempMax = 0;

                for (Element child : InterCharStr.getChildren()) {
                    temp[TempMax++] = (char) Integer.valueOf(child.getValue()).intValue();
                }

                Converter.InternationalChar = new char[TempMax];
                for (int i = 0; i < TempMax; i++)
                    Converter.InternationalChar[i] = temp[i];

                Mapper.add(Converter);
            }

            return Mapper;
        }

        /**
         * Writes this mapper with Java serialization into an app-private file of that name,
         * replacing any earlier content. The flush before closing pushes the buffered object bytes
         * into the file.
         */
        public void Save(String filename)
        {
            String FILENAME = filename;
            ObjectOutputStream oos = null;
            FileOutputStream fout = null;
            try {
                fout = cComponentsCommon.context.openFileOutput(FILENAME,cComponentsCommon.context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                oos = new ObjectOutputStream(fout);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                oos.writeObject(this);
                oos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         * Serialization hook: after the default fields it writes the item count and then each
         * CharConvert in list order, holding the mapper's monitor while it writes.
         */
        private synchronized void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // writing the number of lines to be saved
            out.writeInt(this.size());

            // we write all the items in the list
            for (int i = 0; i < this.size(); i ++)
                out.writeObject(this.get(i));
        }

    }

    public class CharConvert  implements Serializable {

        public char OrigChar;
        public char[] InternationalChar;


        public CharConvert() {

        }

        public CharConvert(char Origin, char[] Intern) {
            this.OrigChar = Origin;
            this.InternationalChar = Intern;
        }

        /**
         * Replaces every occurrence, not just the first; an empty InternationalChar removes the
         * character.
         */
        public String ApplyReplace(String text) {
            return text.replace(Character.toString(OrigChar), new String(InternationalChar));
        }

        /**
         * Variant that passes the replacement through the Kaser driver's string mapping before
         * substituting it.
         */
        public String ApplyReplaceKaser(String text) {
            return text.replace(Character.toString(OrigChar), cDriverGeneric.getDriver(pEnum.PrinterModelEnum.Kaser).getMappedStringConverted(new String(InternationalChar)));
        }

        @Override
        public String toString() {
            // Produces text such as "Convert: x = a b ", with each replacement character followed
            // by a space.
            String ret = "Convert: " + OrigChar + " = ";

            for (int i = 0; i < InternationalChar.length; i++) {
                ret += Character.toString(InternationalChar[i]) + " ";
            }

            return ret;
        }

    }


    /**
     * An outer helper instance is created only because CharMapper is an inner class. An exception
     * during parsing leaves the previous mapper in place, since the assignment never happens.
     */
    public static void Init(InputStream source) {
        m_Mapper = new StringConverterHelper().new CharMapper().getCharMapper(source);
    }

    /**
     * Without Init the text passes through unchanged.
     */
    public static String Convert(String text, pEnum.PrinterModelEnum pme) {
        return m_Mapper != null ? m_Mapper.ApplyReplace(text, pme) : text;
    }


}
