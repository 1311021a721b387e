package com.zenvatix.siobase.components;

import android.content.ContentValues;
import android.os.Environment;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CSV using ';' as separator, '"' as quote and '\n' as line end. Each row is a ContentValues keyed
 * by 0-based column index as a string: "0", "1", and so on.
 */
public class cIOExcel {
	
	private static final String TAG = "IEcsv";
	private static final boolean D = true;
	
	/**
	 * Import of CSV file.
	 * To parse the fields it use (';') as separator
	 * @param importfile file with the data to import
	 * @return set of data that contains the information of the CSV
	 * */	
	public static ArrayList<ContentValues> Import(String importfile)throws IOException {	
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		CSVReader reader = null;
		
		try 
		{					
			// Any failure is only logged, and the rows read so far are returned. An empty list can
			// mean a missing or unreadable file.
			reader = new CSVReader(new FileReader(importfile), ';','"','\n');
			String[] nextLine;
						
			int count_rows = 1;
			while ((nextLine = reader.readNext()) != null) {
				
			    // null -> end of file
				ContentValues _row = new ContentValues();
				for(int i=0;i<nextLine.length;i++)
				{
					// Keys are 0-based, while the log shows 1-based column numbers.
					_row.put(String.valueOf(i), nextLine[i]);
					if (D) Log.d(TAG,"Row " + count_rows +  " - Column " + (i+1) + " of " + nextLine.length + " - Value: " + nextLine[i]);
				}
				result.add(_row);
				count_rows++;
			}		
		}
		catch (Exception exfr) {
			 Log.e(TAG + ".Import", "Error to read the file " );			 
		}    	
		finally {
			if (reader != null) try { reader.close(); } catch (IOException e) { }
		}
    	return result;
	}
	
	
	/**
	 * Export to CSV file.
	 * It delimits the fields by the Semicolon (';')
	 * @param data data to translate in CSV
	 * @param exportfile file to export the data
	 * @return true if the file was written
	 * */	
	public static boolean Export(ArrayList<ContentValues> data, String exportfile)
	{					
		List<String[]> dataforcsv = new ArrayList<String[]>();
		
		Iterator<ContentValues> iterator = data.iterator();
						
		StringWriter out = new StringWriter();
		
		while(iterator.hasNext())
		{
			ContentValues val = iterator.next();
			// Reads keys "0" to size-1. A row with any other key yields a null cell, since
			// getAsString returns null for a missing key.
			String[] temp = new String[val.size()];
			for(int i=0;i<val.size();i++) temp[i] = val.getAsString(String.valueOf(i));
			dataforcsv.add(temp);
		}
				
		
		// Checked after building rows but before writing. Only MEDIA_MOUNTED passes; read-only
		// media fails.
		if(!availableToWrite()) 
		{
			Log.d(TAG + ".Export", "Error unavailable the access to memory");
			return false;			
		}
		
		try {
			CSVWriter writer = new CSVWriter(out, ';','"','\n');
		    writer.writeAll(dataforcsv);
		    
		}
		catch(Exception ex) {
			Log.e(TAG + ".Export", "Error to build the file");
			return false;
		}
		//Save the file.
		OutputStreamWriter archivo = null;
		try
		{
			File sdCard = Environment.getExternalStorageDirectory();
			// exportfile is relative to the external storage root, and an existing file is
			// overwritten.
			File file = new File (sdCard.getAbsolutePath(),exportfile);
			// Written in the platform default charset.
			archivo = new OutputStreamWriter(new FileOutputStream(file));			
			archivo.write(out.toString());
			archivo.close();
			return true;
		}
		catch(Exception ex)
		{
			Log.e(TAG + ".Export", "Error to write the file \"" +  exportfile + "\"");
			return false;
		}
		finally {
			if (archivo != null) try { archivo.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * Check the status of the external memory
	 * @return true if the external memory is mounted and writable
	 * */
	public static boolean availableToWrite(){		
	
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(state)){
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} 
		else  if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} 
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
}
