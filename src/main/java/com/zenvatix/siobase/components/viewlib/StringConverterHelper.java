/*
 * Replaces characters in outgoing text using a table loaded once into a static CharMapper. Init
 * parses an XML stream into that table. Convert then applies each CharConvert in list order and
 * removes every euro sign; until Init has set the table, Convert returns its input unchanged.
 * Create builds a table of accented letters with empty replacements and serializes it to a private
 * app file through CharMapper.Save.
 */
package com.zenvatix.siobase.components.viewlib;

import android.content.Context;

import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Serializable because each CharMapper and CharConvert written by Save holds its enclosing helper.
public class StringConverterHelper implements Serializable {

	/**
	 * One rule: every occurrence of OrigChar is replaced by the InternationalChar sequence, which
	 * may be empty to delete the character.
	 */
	public class CharConvert implements Serializable{
		
		public CharConvert(){
		}
		
		public CharConvert(char orig,char[] inter){
			this.OrigChar = orig;
			this.InternationalChar = inter;
		}
		
		public char OrigChar;
		public char[] InternationalChar;
		
		
		public String ApplyReplace(String origText){
			String lRet = origText;
			lRet = lRet.replace(Character.toString(this.OrigChar), new String(this.InternationalChar));
			
			return lRet;
		}
		public String toString(){
			String lRet = "";
			
			lRet = "Convert: " + this.OrigChar + " = ";
			
			for (int i = 0; i < InternationalChar.length; i++) {
				lRet += Character.toString(InternationalChar[i]) + " ";
			}
			
			return lRet;
		}
	}
	
	public class CharMapper extends ArrayList<CharConvert> implements Serializable
	{
		public void add(char orig, char[] internationalChar){
			super.add(new CharConvert(orig,internationalChar));
		}
		
		public boolean add(CharConvert childConv){
			return super.add(childConv);
		}
		
		/**
		 * Rules run in list order, so a later rule also sees characters produced by an earlier
		 * one.
		 */
		public String ApplyReplace(String origText){
			for (CharConvert charConvert : this) {
				origText = charConvert.ApplyReplace(origText);
			}
			
			// Replacing with an empty string removes the euro sign whatever the table holds.
			origText = origText.replace(Character.toString('\u20ac'), new String(new char[] {}));
			
			return origText;
		}
		
		/**
		 * Expects a root whose children each hold an OrigChar number and an InternationalChar
		 * element with one numeric child per output character. Parse errors are only printed;
		 * document then stays null and getRootElement throws NullPointerException.
		 */
		public CharMapper getCharMapper(InputStream fileStream){
			CharMapper lRet = new CharMapper();
			
			//build the tree
			SAXBuilder builder = new SAXBuilder();		 
			// never fetch external entities
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = null;
			try {
				document = builder.build(fileStream);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Element rootNode = document.getRootElement();
					
			//start of tree methodes:
			//getChildren("name") return list
			//getChild("name") return element
			//
			//getAttributeValue("attribute")
			//getValue
			
			List<Element> arrayNodes = rootNode.getChildren();
			for (Element element : arrayNodes) {
				String charIndex = element.getChild("OrigChar").getValue();
				CharConvert newCharConvert = new CharConvert();
				// The adjustment, byte cast and mask keep the value's low eight bits: 241 becomes
				// -15 and then 241 again, 300 becomes 44, and -15 becomes 241.
				int intValue = Integer.valueOf(charIndex);
				//Resolve Java stupid Casting
				if(intValue >= 128)
					intValue = intValue - 256;
				
				int newByte =  (byte)intValue & 255;
				
				newCharConvert.OrigChar = (char)newByte;
				
				Element child = element.getChild("InternationalChar");
				// Holds at most ten output characters; an eleventh child throws
				// ArrayIndexOutOfBoundsException.
				char[] mySeq = new char[10];
				int i = 0;
				for (Element children : child.getChildren()) {
					int intValInter = Integer.valueOf(children.getValue());
					//Resolve Java stupid Casting
					if(intValInter >= 128)
						intValInter = intValInter - 256;

					int newByteInter =  (byte)intValInter & 255;
					mySeq[i++] = (char)newByteInter;
				}
				
				// Copies only the filled part, so the rule's length equals the number of child
				// elements.
				newCharConvert.InternationalChar = new char[i];
				for (int j = 0; j < i; j++) {
					newCharConvert.InternationalChar[j] = mySeq[j];
				}
				
				lRet.add(newCharConvert);
			}
			
			return lRet;
		}
		
	
		/**
		 * Serializes this mapper into a private app file, which needs cComponentsCommon.context.
		 * Each failure is only printed, and the later steps still run with whatever stream objects
		 * exist.
		 */
		public void Save(String fileName)
		{
			FileOutputStream fileOut = null;
			ObjectOutputStream out = null;
			
			try {
				fileOut = cComponentsCommon.context.openFileOutput(fileName,Context.MODE_PRIVATE);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			
			try {
				out = new ObjectOutputStream(fileOut);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			try {
				out.writeObject(this);
				out.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			try {
				fileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Runs after ArrayList has serialized its own elements. It adds the default fields, the
		 * count and each element again, so a reader must consume them in this order.
		 */
		private synchronized void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			
			out.writeInt(size());

			for(int i = 0 ; i < size() ; i++)
		    		out.writeObject(get(i));

		}
		

	}
	
	/**
	 * Shared by every instance and set only by the first Init call.
	 */
	private static CharMapper m_Mapper;
	
	/**
	 * Writes the table in Java serialization form under an .xml name, not in the XML layout that
	 * getCharMapper parses.
	 */
	public void Create(){
		CharMapper newMapper = new CharMapper();
		
		newMapper.add('ñ', new char[] {});

		newMapper.add('Ñ', new char[] {});

		newMapper.add('è', new char[] {});

		newMapper.add('é', new char[] {});

		newMapper.add('ì', new char[] {});

		newMapper.add('í', new char[] {});
		
		newMapper.add('ù', new char[] {});

		newMapper.add('ú', new char[] {});

		newMapper.add('à', new char[] {});

		newMapper.add('á', new char[] {});

		newMapper.add('ò', new char[] {});

		newMapper.add('ó', new char[] {});

		newMapper.add('È', new char[] {});

		newMapper.add('É', new char[] {});

		newMapper.add('Ì', new char[] {});

		newMapper.add('Í', new char[] {});
		
		newMapper.add('Ù', new char[] {});

		newMapper.add('Ú', new char[] {});

		newMapper.add('À', new char[] {});

		newMapper.add('Á', new char[] {});

		newMapper.add('Ò', new char[] {});

		newMapper.add('Ó', new char[] {});
		
		newMapper.add('°', new char[] {});
		
		newMapper.Save("AInternationalChars.xml");
	}
	
	/**
	 * Later calls leave the table untouched and ignore their stream.
	 */
	public static void Init(InputStream fileStream){
		if(m_Mapper == null)
			m_Mapper = (new StringConverterHelper()).new CharMapper().getCharMapper(fileStream);
	}

	public static  String Convert(String originText){
		if(m_Mapper != null)
			return m_Mapper.ApplyReplace(originText);
		else
			return originText;
		
	}
}
