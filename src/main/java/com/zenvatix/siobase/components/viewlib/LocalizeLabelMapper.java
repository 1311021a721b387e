/*
 * Keeps a list of key and text pairs for one language, read as a Java-serialized object from an
 * app asset named after the language with an .xml suffix. getValue searches the list by key. The
 * language name is recorded only after a successful load or on a save.
 */
package com.zenvatix.siobase.components.viewlib;

import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LocalizeLabelMapper extends ArrayList<LocalizeLabelItem>
													
{
	private String m_Language = null;
	
	public String getLanguage() {
	        return m_Language;
	}
	
	public void add(String key,String value){
		super.add(new LocalizeLabelItem(key,value));
	}
	
	public boolean add(LocalizeLabelItem item){
		return super.add(item);
	}
	
	/**
	 * Linear search that returns the first match, so a later duplicate key is never found; returns
	 * -1 when the key is absent.
	 */
	private int getIndex(String anyKey){
		int lRet = -1;
		
		for (int i = 0; i < size(); i++) {
			if(get(i).key.equals(anyKey)){
				lRet = i;
				break;
			}
		}
		
		return lRet;
	}
	
	public String getValue(String anyKey){
		String lRet = null;
		int index = getIndex(anyKey);
		if(index != -1)
			lRet = get(index).value;
		
		return lRet;
	}
	
	/**
	 * Builds folder/language.xml, or just language.xml when the folder is null, and returns null
	 * if the asset cannot be opened or read.
	 */
	public static LocalizeLabelMapper getLanguage(String language_folder,String language)
	{
		//try to recover the map
		LocalizeLabelMapper fAux = Load((language_folder != null ? language_folder+"/" : "") + language + ".xml");
		if (fAux != null) fAux.m_Language = language;
		
		return fAux;
	}
	
	public void saveLanguage(String languageFolder,String language)
	{
		m_Language = language;
				
		Save(languageFolder+"\\"+m_Language+".xml");
	}
	
	public void Save(String fileName)
	{
	}
	
	/**
	 * Needs cComponentsCommon.context to be set. Failures to open, wrap or read are printed and
	 * yield null; the asset stream is closed whenever it was opened.
	 */
	private static LocalizeLabelMapper Load(String mapName)
	{
		LocalizeLabelMapper lRet = null;
		
		InputStream fileIn = null;
		ObjectInputStream in = null;
		
		//try to recover the map
		try {
			fileIn = cComponentsCommon.context.getAssets().open(mapName);
		} catch (IOException e1) {
			e1.printStackTrace();
			return lRet;
		}
		
		try {
			in = new ObjectInputStream(fileIn);
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try
		{
			if (in != null) lRet = (LocalizeLabelMapper) in.readObject();
		}
		catch (OptionalDataException e) { e.printStackTrace(); }
		catch (ClassNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		
		try {
			fileIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return lRet;
	}

}
