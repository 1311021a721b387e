/*
 * Keeps localized label texts as an ordered list of key/value items and loads a whole list for one
 * language from the app's assets. Loading reads a Java-serialized LocalizeLabelMapper from
 * Filepath/Language.xml and tags it with that language. Lookups scan the list linearly.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LocalizeLabelMapper extends ArrayList<LocalizeLabelItem>  {

    private String m_Language = null;

    public String getLanguage(){
        return m_Language;
    }

    public void add(String key,String value){
        super.add(new LocalizeLabelItem(key,value));
    }

    public boolean add(LocalizeLabelItem value){
        return super.add(value);
    }

    /**
     * Linear scan that returns the first match, so with duplicate keys the earliest added item
     * wins; returns -1 when the key is absent.
     */
    private int getIndex(String key){
        int i=0;
        for (i=0;i<this.size();i++){
            if (this.get(i).key.equals(key)) return i;
        }

        return -1;
    }

    /**
     * Returns null for an unknown key, which callers cannot tell apart from an item whose value is
     * null.
     */
    public String getValue(String key){
        int item = getIndex(key);

        if (item==-1) return null;
        else return this.get(item).value;
    }

    /**
     * Without a Filepath the asset name is just Language plus .xml: ("labels","es") opens
     * labels/es.xml, and (null,"es") opens es.xml. Returns null when the asset cannot be opened or
     * read.
     */
    public static LocalizeLabelMapper getLanguage(String Filepath,String Language){

        LocalizeLabelMapper ret = Load((Filepath != null ? Filepath + "/" : "") + Language + ".xml");
        if (ret != null) ret.m_Language = Language;

        return ret;
    }

    public void saveLanguage(String Filepath,String Language){
        this.m_Language = Language;
        Save(Filepath+"\\"+Language+".xml");
    }

    private static LocalizeLabelMapper Load(String filename) {
        LocalizeLabelMapper ret = null;

        InputStream fin = null;
        try {
            // An asset that cannot be opened ends the load at once with null, before any stream
            // needs closing.
            fin = cComponentsCommon.context.getAssets().open(filename);
        } catch (IOException e1) {
            e1.printStackTrace();
            return ret;
        }

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(fin);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Deserialization failures are only printed and leave ret null; the cast requires the
            // stream to hold a LocalizeLabelMapper.
            if (ois != null) ret = (LocalizeLabelMapper) ois.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void Save(String filename)
    {
    }
}
