/*
 * Brings the app's databases from the schema step recorded in _DBVERSION up to
 * DesiredDatabaseVersion by running an ordered chain of script files, and also loads demo data and
 * region data written in the same script format. ConvertDatabase builds the step table with
 * PopulateVersions, reads the stored version with GetActDatabaseVersion and passes a range of
 * steps to ActualizaVersion, which calls ExecuteScript once per step while feeding
 * cProgressDialog. ExecuteScript reads a script from an asset, a local path or a download, splits
 * it into GO-terminated blocks and sends each block to ExecuteScriptCommand. ExecuteScriptCommand
 * keeps one open transaction per connection in the shared VACT and lastconnection fields. After a
 * step succeeds, ExecuteScript applies any version-specific data adjustments and writes that
 * step's version into _DBVERSION. All state is static and shared across these calls.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDownloader;
import com.zenvatix.siobase.common.pExternalStorage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cPreferences;
import com.zenvatix.siodroid.components.cProgressDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class cCreateStruct {

	/**
	 * Version label of each upgrade step. Index 0 holds "", so a database whose version reads as
	 * "" maps to index 0 and receives every step. ActVersion, ActStepsScripts and ActStepsSize are
	 * parallel lists: entry i of each describes the same step, so all three must gain entries
	 * together.
	 */
	public static List<String> ActVersion;
	/**
	 * Script run for each step. An empty name means the step runs no statements and only records
	 * its version in _DBVERSION (see the empty-url branch of ExecuteScript).
	 */
	public static List<String> ActStepsScripts;
	/**
	 * Expected size of each step's script, passed to ExecuteScript as filesize. It reaches the
	 * downloader only when the script path is an http URL; asset scripts take their length from
	 * the stream instead.
	 */
	public static List<Integer> ActStepsSize;
	
	/**
	 * Must equal an entry of ActVersion, because ConvertDatabase upgrades up to and including the
	 * step with this label. It currently matches the last entry, so adding a step means appending
	 * it in PopulateVersions and moving this value to its label.
	 */
	public static String DesiredDatabaseVersion="3.8.2249";
	
	/**
	 * Formats progress percentages with one decimal place, e.g. 33.333 prints as "33.3".
	 * ConvertDatabase assigns it and ExecuteScript reads it, so ConvertDatabase must have run
	 * before any script is executed.
	 */
	public static DecimalFormat PERCENT_FORMAT;
	
	/**
	 * Returns true when the database is already at DesiredDatabaseVersion or was brought up to it,
	 * and false when GetActDatabaseVersion yields null because the connection could not be opened.
	 * If an upgrade fails, a message is shown and the process is killed, so false is never
	 * returned for that case.
	 */
	public static Boolean ConvertDatabase(){
		int ActIndex;
		
		PERCENT_FORMAT =new DecimalFormat("##0.0",psCommon.siodroidDecimalFormatSymbols);
		
		// The lists are rebuilt on every call, so the index lookups below always use a fresh
		// table.
		PopulateVersions();

		String ActVer=GetActDatabaseVersion();
		// null means the main connection did not open. An empty string is a valid result and maps
		// to the sentinel at index 0.
		if (ActVer==null) return false;
		
		// Example: stored "3.8.2235" and desired "3.8.2249" are adjacent entries, so
		// ActualizaVersion(ActIndex+1, DesiredIndex) runs exactly one step, SCHEMA_0238.txt.
		ActIndex=ActVersion.indexOf(ActVer);
		int DesiredIndex=ActVersion.indexOf(DesiredDatabaseVersion);
		if (ActIndex!=DesiredIndex){
			// Steps run from the one after the stored version through the desired one, inclusive.
			// The stored version's own step has already run.
			Boolean OkAct=ActualizaVersion(ActIndex+1,DesiredIndex);
			if (OkAct){
				// ActIndex 0 means the database had no recorded version, so the message reports a
				// creation rather than an update.
				if (ActIndex==0){
					pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddcreadacorrectamente));	
				} else {
					pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddactualizadacorrectamente));					
				}
			} else {
				if (ActIndex==0){
					// When a first creation fails, the default devices are still created before
					// the error message appears.
					cDefaultDevices.createDefaultDevices();
					pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddfallocrear));
				} else {
					pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddfalloactualizar));						
				}
				// The message callback is removed and the process ends right after the modal, so
				// nothing after this line runs on failure.
				pMessage.removeOnMessageCallback();
	        	android.os.Process.killProcess(android.os.Process.myPid());
			}
			// This point is reached only on success, since failure kills the process. A freshly
			// created database receives its default devices here.
			if (ActIndex==0) {
				cDefaultDevices.createDefaultDevices();
			}
			// Region data is checked in both branches, whether or not an upgrade ran.
			// PopulateRegions decides from the build number whether anything is loaded.
			PopulateRegions();
			
			return OkAct;
		} else {
			PopulateRegions();	
			return true;
		}
	}
	
	/**
	 * Holds one date column for doTrainingDateAdjustments: the column name, the value read from
	 * the current row, and the converted value to write back.
	 */
	private static class DateAjustField{
		String field;
		String dateString;
		String dateStringNew;
	}

	
	
	/**
	 * Ensures tm_TiposTicket has at least one row. If the table is empty, it inserts ticket type
	 * "1" with the localized normal-ticket name and constant values for the other columns. A table
	 * that already has rows is left as it is.
	 */
	private static void PopulateTipoVenta(){
		gsGenericDataSource GDS=new gsGenericDataSource(null);
		GDS.setConnectionId("main");
		GDS.setQuery("SELECT * FROM tm_TiposTicket");
		GDS.ActivateDataConnection(false);
		// GetCursor() is used without a null check, so the main connection and the table must
		// exist when this runs.
		if (GDS.GetCursor().getCursor().getCount()<=0){
			ContentValues cv=new ContentValues();
			cv.put("Codigo", "1");
			cv.put("Nombre", cCommon.getLanguageString(R.string.TIPO_TICKET_NORMAL));
			cv.put("Serie", "");
			cv.put("TextoTicket", "");
			cv.put("ObligaCliente", "-");
			cv.put("PermiteCliente", "B");
			cv.put("AfectaImporte", "N");
			cv.put("ObligaImporte", 0f);
			cv.put("AfectaMinimo", "N");
			cv.put("MinimoImporte", 0f);
			GDS.Insert("tm_TiposTicket", cv);
		}
		GDS.RefreshCursor();
		GDS.CloseDataConnection();
		GDS.Destroy();
	}
	
	/**
	 * Runs regions.txt from the assets once per app build. The build that last loaded it is stored
	 * under VERSION in the private "regionsdef" preferences. The default of 0 makes the first run
	 * load it; later runs load it again only when cCommon.GetBuild() is higher.
	 */
	private static void PopulateRegions(){
		
		String ASSETS = "regionsdef";
		
		SharedPreferences prefs_ = cMain.context.getSharedPreferences(ASSETS, Context.MODE_PRIVATE);

        int oldBuild= prefs_.getInt("VERSION", 0);
        if (cCommon.GetBuild()> oldBuild){
        	
	        // version is null, so ExecuteScript leaves _DBVERSION untouched for this script. The
	        // region statements choose their connection from the marker lines in the file.
	        ExecuteScript("regions.txt",null,0,false);
	        //actualizamos
    		SharedPreferences.Editor editor = prefs_.edit();
    		editor.putInt("VERSION",cCommon.GetBuild());
    		// commit() writes synchronously, so the new build number is stored before the method
    		// returns.
    		editor.commit();
        }
	}
	
	
	/**
	 * Fills the step table in upgrade order. The sequence is defined by list position, not by the
	 * label text: labels do not increase numerically (2.2.117 is followed by 0.9.30), so new steps
	 * must be appended at the end. Script numbers equal the index minus one, e.g. SCHEMA_0000.txt
	 * sits at index 1.
	 */
	public static void PopulateVersions(){
		ActVersion=new ArrayList<String>();
		ActStepsScripts=new ArrayList<String>();
		ActStepsSize=new ArrayList<Integer>();
		
		// Sentinel step 0 matches the "" that GetActDatabaseVersion returns for a database with no
		// recorded version. ConvertDatabase never executes it, because execution starts at
		// ActIndex+1.
		ActVersion.add("");
		ActStepsScripts.add("");
		ActStepsSize.add(0);
		
		ActVersion.add("2.2.104");
		ActStepsScripts.add("SCHEMA_0000.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.2.105");
		ActStepsScripts.add("SCHEMA_0001.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.2.106");
		ActStepsScripts.add("SCHEMA_0002.txt");
		ActStepsSize.add(39704090);
		
		ActVersion.add("2.2.107");
		ActStepsScripts.add("SCHEMA_0003.txt");
		ActStepsSize.add(1900272);

		ActVersion.add("2.2.108");
		ActStepsScripts.add("SCHEMA_0004.txt");
		ActStepsSize.add(28544);
		
		ActVersion.add("2.2.109");
		// Steps with an empty script name only record their version. Their size value is passed
		// along but not used, because the empty-url branch never reads a file.
		ActStepsScripts.add("");
		ActStepsSize.add(101996);
		
		ActVersion.add("2.2.110");
		ActStepsScripts.add("");
		ActStepsSize.add(101458);
		
		ActVersion.add("2.2.111");
		ActStepsScripts.add("");
		ActStepsSize.add(101730);
		
		ActVersion.add("2.2.112");
		ActStepsScripts.add("");
		ActStepsSize.add(102012);
		
		ActVersion.add("2.2.113");
		ActStepsScripts.add("");
		ActStepsSize.add(102000);
		
		ActVersion.add("2.2.114");
		ActStepsScripts.add("");
		ActStepsSize.add(102008);

		ActVersion.add("2.2.115");
		ActStepsScripts.add("");
		ActStepsSize.add(109248);
		
		ActVersion.add("2.2.116");
		ActStepsScripts.add("");
		ActStepsSize.add(102294);
		
		ActVersion.add("2.2.117");
		ActStepsScripts.add("SCHEMA_0013.txt");
		ActStepsSize.add(0);
	
		ActVersion.add("0.9.30");
		ActStepsScripts.add("SCHEMA_0014.txt");
		ActStepsSize.add(0);

		ActVersion.add("0.9.31");
		ActStepsScripts.add("SCHEMA_0015.txt");
		ActStepsSize.add(0);

		ActVersion.add("0.9.35");
		ActStepsScripts.add("SCHEMA_0016.txt");
		ActStepsSize.add(156029);

		ActVersion.add("0.9.37");
		ActStepsScripts.add("SCHEMA_0017.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("0.9.38");
		ActStepsScripts.add("SCHEMA_0018.txt");
		ActStepsSize.add(1164);

		ActVersion.add("0.9.47");
		ActStepsScripts.add("SCHEMA_0019.txt");
		ActStepsSize.add(126);

		ActVersion.add("1.0.48");
		ActStepsScripts.add("SCHEMA_0020.txt");
		ActStepsSize.add(167);

		ActVersion.add("1.0.60");
		ActStepsScripts.add("SCHEMA_0021.txt");
		ActStepsSize.add(9399);

		ActVersion.add("1.0.61");
		ActStepsScripts.add("SCHEMA_0022.txt");
		ActStepsSize.add(304);

		ActVersion.add("1.0.74");
		ActStepsScripts.add("SCHEMA_0023.txt");
		ActStepsSize.add(0);

		ActVersion.add("1.0.90");
		ActStepsScripts.add("SCHEMA_0024.txt");
		ActStepsSize.add(13620);
		
		ActVersion.add("1.0.93");
		ActStepsScripts.add("SCHEMA_0025.txt");
		ActStepsSize.add(588);

		ActVersion.add("1.0.94");
		ActStepsScripts.add("SCHEMA_0026.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.0.114");
		ActStepsScripts.add("SCHEMA_0027.txt");
		ActStepsSize.add(4155099);

		ActVersion.add("1.0.120");
		ActStepsScripts.add("");
		ActStepsSize.add(37376);

		ActVersion.add("1.0.121");
		ActStepsScripts.add("");
		ActStepsSize.add(54194);

		ActVersion.add("1.0.122");
		ActStepsScripts.add("");
		ActStepsSize.add(54195);
		
		ActVersion.add("1.0.128");
		ActStepsScripts.add("");
		ActStepsSize.add(54060);
		
		ActVersion.add("1.1.163");
		ActStepsScripts.add("SCHEMA_0032.txt");
		ActStepsSize.add(461);
		
		ActVersion.add("1.1.164");
		ActStepsScripts.add("SCHEMA_0033.txt");
		ActStepsSize.add(1037);
		
		ActVersion.add("1.1.174");
		ActStepsScripts.add("SCHEMA_0034.txt");
		ActStepsSize.add(1037);
		
		ActVersion.add("1.1.178");
		ActStepsScripts.add("SCHEMA_0035.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.181");
		ActStepsScripts.add("SCHEMA_0036.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.182");
		ActStepsScripts.add("SCHEMA_0037.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.183");
		ActStepsScripts.add("SCHEMA_0038.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.184");
		ActStepsScripts.add("SCHEMA_0039.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.185");
		ActStepsScripts.add("");
		ActStepsSize.add(50292);
		
		ActVersion.add("1.1.186");
		ActStepsScripts.add("");
		ActStepsSize.add(43432);
		
		ActVersion.add("1.1.187");
		ActStepsScripts.add("");
		ActStepsSize.add(55337);
		
		ActVersion.add("1.1.192");
		ActStepsScripts.add("SCHEMA_0043.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.201");
		ActStepsScripts.add("SCHEMA_0044.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.207");
		ActStepsScripts.add("SCHEMA_0045.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.211");
		ActStepsScripts.add("SCHEMA_0046.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.229");
		ActStepsScripts.add("SCHEMA_0047.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.246");
		ActStepsScripts.add("SCHEMA_0048.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.247");
		ActStepsScripts.add("SCHEMA_0049.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.248");
		ActStepsScripts.add("SCHEMA_0050.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.249");
		ActStepsScripts.add("SCHEMA_0051.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.1.271");
		ActStepsScripts.add("SCHEMA_0052.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.2.282");
		ActStepsScripts.add("SCHEMA_0053.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.2.288");
		ActStepsScripts.add("SCHEMA_0054.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.3.295");
		ActStepsScripts.add("SCHEMA_0055.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("1.4.330");
		ActStepsScripts.add("SCHEMA_0056.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.0.350");
		ActStepsScripts.add("SCHEMA_0057.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.0.390");
		ActStepsScripts.add("SCHEMA_0058.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.1.435");
		ActStepsScripts.add("SCHEMA_0059.txt");
		ActStepsSize.add(0);
		
		// Another step with no script and size 0; ExecuteScript only writes "2.1.448" to
		// _DBVERSION for it.
		ActVersion.add("2.1.448");
		ActStepsScripts.add("");
		ActStepsSize.add(0);
		
		ActVersion.add("2.1.449");
		ActStepsScripts.add("SCHEMA_0061.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.2.464");
		ActStepsScripts.add("SCHEMA_0062.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.2.475");
		ActStepsScripts.add("SCHEMA_0063.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.2.479");
		ActStepsScripts.add("SCHEMA_0064.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.2.482");
		ActStepsScripts.add("SCHEMA_0065.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.2.483");
		ActStepsScripts.add("SCHEMA_0066.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.3.503");
		ActStepsScripts.add("SCHEMA_0067.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.3.513");
		ActStepsScripts.add("SCHEMA_0068.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.3.522");
		ActStepsScripts.add("SCHEMA_0069.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.3.523");
		ActStepsScripts.add("SCHEMA_0070.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.3.539");
		ActStepsScripts.add("SCHEMA_0071.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.4.567");
		ActStepsScripts.add("SCHEMA_0072.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.4.576");
		ActStepsScripts.add("SCHEMA_0073.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.4.583");
		ActStepsScripts.add("SCHEMA_0074.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.4.600");
		ActStepsScripts.add("SCHEMA_0075.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.5.602");
		ActStepsScripts.add("SCHEMA_0076.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.5.635");
		ActStepsScripts.add("SCHEMA_0077.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.5.660");
		ActStepsScripts.add("SCHEMA_0078.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.5.667");
		ActStepsScripts.add("SCHEMA_0079.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.684");
		ActStepsScripts.add("SCHEMA_0080.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.686");
		ActStepsScripts.add("SCHEMA_0081.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.702");
		ActStepsScripts.add("SCHEMA_0082.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.711");
		ActStepsScripts.add("SCHEMA_0083.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.712");
		ActStepsScripts.add("SCHEMA_0084.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.713");
		ActStepsScripts.add("SCHEMA_0085.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.715");
		ActStepsScripts.add("SCHEMA_0086.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.722");
		ActStepsScripts.add("SCHEMA_0087.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.724");
		ActStepsScripts.add("SCHEMA_0088.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("2.5.725");
		ActStepsScripts.add("SCHEMA_0089.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.740");
		ActStepsScripts.add("SCHEMA_0090.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.749");
		ActStepsScripts.add("SCHEMA_0091.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.750");
		ActStepsScripts.add("SCHEMA_0092.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.751");
		ActStepsScripts.add("SCHEMA_0093.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.763");
		ActStepsScripts.add("SCHEMA_0094.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.764");
		ActStepsScripts.add("SCHEMA_0095.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.5.776");
		ActStepsScripts.add("SCHEMA_0096.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.6.811");
		ActStepsScripts.add("SCHEMA_0097.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.6.812");
		ActStepsScripts.add("SCHEMA_0098.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.6.813");
		ActStepsScripts.add("SCHEMA_0099.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.6.830");
		ActStepsScripts.add("SCHEMA_0100.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("2.6.831");
		ActStepsScripts.add("SCHEMA_0101.txt");
		ActStepsSize.add(0);

		ActVersion.add("2.6.840");
		ActStepsScripts.add("SCHEMA_0102.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1003");
		ActStepsScripts.add("SCHEMA_0103.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1011");
		ActStepsScripts.add("SCHEMA_0104.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1059");
		ActStepsScripts.add("SCHEMA_0105.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1060");
		ActStepsScripts.add("SCHEMA_0106.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1081");
		ActStepsScripts.add("SCHEMA_0107.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1087");
		ActStepsScripts.add("SCHEMA_0108.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1088");
		ActStepsScripts.add("SCHEMA_0109.txt");
		ActStepsSize.add(0);		
		
		ActVersion.add("3.0.1089");
		ActStepsScripts.add("SCHEMA_0110.txt");
		ActStepsSize.add(0);		
		
		ActVersion.add("3.0.1090");
		ActStepsScripts.add("SCHEMA_0111.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1099");
		ActStepsScripts.add("SCHEMA_0112.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1100");
		ActStepsScripts.add("SCHEMA_0113.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1101");
		ActStepsScripts.add("SCHEMA_0114.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1102");
		ActStepsScripts.add("SCHEMA_0115.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1105");
		ActStepsScripts.add("SCHEMA_0116.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1106");
		ActStepsScripts.add("SCHEMA_0117.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1116");
		ActStepsScripts.add("SCHEMA_0118.txt");
		ActStepsSize.add(0);

		ActVersion.add("3.0.1125");
		ActStepsScripts.add("SCHEMA_0119.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1126");
		ActStepsScripts.add("SCHEMA_0120.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1129");
		ActStepsScripts.add("SCHEMA_0121.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1137");
		ActStepsScripts.add("SCHEMA_0122.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1153");
		ActStepsScripts.add("SCHEMA_0123.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1160");
		ActStepsScripts.add("SCHEMA_0124.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1163");
		ActStepsScripts.add("SCHEMA_0125.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1192");
		ActStepsScripts.add("SCHEMA_0126.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1206");
		ActStepsScripts.add("SCHEMA_0127.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1207");
		ActStepsScripts.add("SCHEMA_0128.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1212");
		ActStepsScripts.add("SCHEMA_0129.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1308");
		ActStepsScripts.add("SCHEMA_0130.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1340");
		ActStepsScripts.add("SCHEMA_0131.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1343");
		ActStepsScripts.add("SCHEMA_0132.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1383");
		ActStepsScripts.add("SCHEMA_0133.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1384");
		ActStepsScripts.add("SCHEMA_0134.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1391");
		ActStepsScripts.add("SCHEMA_0135.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1395");
		ActStepsScripts.add("SCHEMA_0136.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.0.1400");
		ActStepsScripts.add("SCHEMA_0137.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1416");
		ActStepsScripts.add("SCHEMA_0138.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1432");
		ActStepsScripts.add("SCHEMA_0139.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1465");
		ActStepsScripts.add("SCHEMA_0140.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1466");
		ActStepsScripts.add("SCHEMA_0141.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1478");
		ActStepsScripts.add("SCHEMA_0142.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1479");
		ActStepsScripts.add("SCHEMA_0143.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.0.1480");
		ActStepsScripts.add("SCHEMA_0144.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1482");
		ActStepsScripts.add("SCHEMA_0145.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1483");
		ActStepsScripts.add("SCHEMA_0146.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1484");
		ActStepsScripts.add("SCHEMA_0147.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.0.1485");
		ActStepsScripts.add("SCHEMA_0148.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1504");
		ActStepsScripts.add("SCHEMA_0149.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.3.1539");
		ActStepsScripts.add("SCHEMA_0150.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.3.1549");
		ActStepsScripts.add("SCHEMA_0151.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1559");
		ActStepsScripts.add("SCHEMA_0152.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1560");
		ActStepsScripts.add("SCHEMA_0153.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1564");
		ActStepsScripts.add("SCHEMA_0154.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.3.1572");
		ActStepsScripts.add("SCHEMA_0155.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1598");
		ActStepsScripts.add("SCHEMA_0156.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1601");
		ActStepsScripts.add("SCHEMA_0157.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1602");
		ActStepsScripts.add("SCHEMA_0158.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1626");
		ActStepsScripts.add("SCHEMA_0159.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1627");
		ActStepsScripts.add("SCHEMA_0160.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1628");
		ActStepsScripts.add("SCHEMA_0161.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1634");
		ActStepsScripts.add("SCHEMA_0162.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1637");
		ActStepsScripts.add("SCHEMA_0163.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1638");
		ActStepsScripts.add("SCHEMA_0164.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1642");
		ActStepsScripts.add("SCHEMA_0165.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.3.1651");
		ActStepsScripts.add("SCHEMA_0166.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.3.1664");
		ActStepsScripts.add("SCHEMA_0167.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1701");
		ActStepsScripts.add("SCHEMA_0168.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1703");
		ActStepsScripts.add("SCHEMA_0169.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1704");
		ActStepsScripts.add("SCHEMA_0170.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1705");
		ActStepsScripts.add("SCHEMA_0171.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1725");
		ActStepsScripts.add("SCHEMA_0172.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1726");
		ActStepsScripts.add("SCHEMA_0173.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1727");
		ActStepsScripts.add("SCHEMA_0174.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1743");
		ActStepsScripts.add("SCHEMA_0175.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1744");
		ActStepsScripts.add("SCHEMA_0176.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1745");
		ActStepsScripts.add("SCHEMA_0177.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1753");
		ActStepsScripts.add("SCHEMA_0178.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1773");
		ActStepsScripts.add("SCHEMA_0179.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1774");
		ActStepsScripts.add("SCHEMA_0180.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1781");
		ActStepsScripts.add("SCHEMA_0181.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1782");
		ActStepsScripts.add("SCHEMA_0182.txt");
		ActStepsSize.add(0);

		ActVersion.add("3.5.1804");
		ActStepsScripts.add("SCHEMA_0183.txt");
		ActStepsSize.add(0);

		ActVersion.add("3.5.1811");
		ActStepsScripts.add("SCHEMA_0184.txt");
		ActStepsSize.add(0);

		ActVersion.add("3.5.1813");
		ActStepsScripts.add("SCHEMA_0185.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1818");
		ActStepsScripts.add("SCHEMA_0186.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1819");
		ActStepsScripts.add("SCHEMA_0187.txt");
		ActStepsSize.add(0);
				
		ActVersion.add("3.5.1822");
		ActStepsScripts.add("SCHEMA_0188.txt");
		ActStepsSize.add(0);
				
		ActVersion.add("3.5.1823");
		ActStepsScripts.add("SCHEMA_0189.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.5.1855");
		ActStepsScripts.add("SCHEMA_0190.txt");
		ActStepsSize.add(0);	

		ActVersion.add("3.5.1856");
		ActStepsScripts.add("SCHEMA_0191.txt");
		ActStepsSize.add(0);

		ActVersion.add("3.5.1862");
		ActStepsScripts.add("SCHEMA_0192.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.5.1863");
		ActStepsScripts.add("SCHEMA_0193.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1903");
		ActStepsScripts.add("SCHEMA_0194.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.6.1923");
		ActStepsScripts.add("SCHEMA_0195.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.6.1930");
		ActStepsScripts.add("SCHEMA_0196.txt");
		ActStepsSize.add(0);	
		
		ActVersion.add("3.6.1931");
		ActStepsScripts.add("SCHEMA_0197.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1940");
		ActStepsScripts.add("SCHEMA_0198.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1941");
		ActStepsScripts.add("SCHEMA_0199.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1947");
		ActStepsScripts.add("SCHEMA_0200.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1948");
		ActStepsScripts.add("SCHEMA_0201.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1949");
		ActStepsScripts.add("SCHEMA_0202.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1954");
		ActStepsScripts.add("SCHEMA_0203.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1975");
		ActStepsScripts.add("SCHEMA_0204.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1985");
		ActStepsScripts.add("SCHEMA_0205.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1991");
		ActStepsScripts.add("SCHEMA_0206.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.6.1992");
		ActStepsScripts.add("SCHEMA_0207.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2000");
		ActStepsScripts.add("SCHEMA_0208.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2004");
		ActStepsScripts.add("SCHEMA_0209.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2011");
		ActStepsScripts.add("SCHEMA_0210.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2012");
		ActStepsScripts.add("SCHEMA_0211.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2013");
		ActStepsScripts.add("SCHEMA_0212.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2044");
		ActStepsScripts.add("SCHEMA_0213.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2045");
		ActStepsScripts.add("SCHEMA_0214.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2050");
		ActStepsScripts.add("SCHEMA_0215.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2051");
		ActStepsScripts.add("SCHEMA_0216.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2071");
		ActStepsScripts.add("SCHEMA_0217.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2078");
		ActStepsScripts.add("SCHEMA_0218.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.7.2080");
		ActStepsScripts.add("SCHEMA_0219.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2101");
		ActStepsScripts.add("SCHEMA_0220.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2103");
		ActStepsScripts.add("SCHEMA_0221.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2111");
		ActStepsScripts.add("SCHEMA_0222.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2116");
		ActStepsScripts.add("SCHEMA_0223.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2119");
		ActStepsScripts.add("SCHEMA_0224.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2124");
		ActStepsScripts.add("SCHEMA_0225.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2128");
		ActStepsScripts.add("SCHEMA_0226.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2129");
		ActStepsScripts.add("SCHEMA_0227.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2154");
		ActStepsScripts.add("SCHEMA_0228.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2156");
		ActStepsScripts.add("SCHEMA_0229.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2160");
		ActStepsScripts.add("SCHEMA_0230.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2181");
		ActStepsScripts.add("SCHEMA_0231.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2200");
		ActStepsScripts.add("SCHEMA_0232.txt");
		ActStepsSize.add(0);

		ActVersion.add("3.8.2214");
		ActStepsScripts.add("SCHEMA_0233.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2215");
		ActStepsScripts.add("SCHEMA_0234.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2232");
		ActStepsScripts.add("SCHEMA_0235.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2234");
		ActStepsScripts.add("SCHEMA_0236.txt");
		ActStepsSize.add(0);
		
		ActVersion.add("3.8.2235");
		ActStepsScripts.add("SCHEMA_0237.txt");
		ActStepsSize.add(0);
		
		// Last step; DesiredDatabaseVersion points here.
		ActVersion.add("3.8.2249");
		ActStepsScripts.add("SCHEMA_0238.txt");
		ActStepsSize.add(0);
	}	
	
	/**
	 * Reads the stored version through the main connection with errors silenced. It returns the
	 * Version of the first row, or "" when the table has no rows or when the query gives no cursor
	 * although the connection is open. It returns null only when the connection itself did not
	 * open.
	 */
	public static String GetActDatabaseVersion(){

		
		gsGenericDataSource GDS=new gsGenericDataSource(null);
		GDS.setConnectionId("main");
		GDS.setSilenced(true);
		GDS.setQuery("SELECT * FROM _DBVERSION");
		GDS.ActivateDataConnection();
		pCursor cursor = GDS.GetCursor();
		// A null cursor on an open connection is handled like an empty table, so a database
		// without a usable _DBVERSION also maps to step 0.
		if (cursor!=null){
			if (cursor.getCount()>0){
				// Only the first row is read. ExecuteScript keeps a single row by deleting before
				// it inserts.
				cursor.moveToFirst();
				String vers=cursor.getString("Version");
				GDS.CloseDataConnection();
				GDS.Destroy();
				return vers;
				
			} else {
				GDS.CloseDataConnection();
				GDS.Destroy();
				return "";
			}
		}
		else{
			// The connection state is what separates "no version yet" ("") from "database
			// unreachable" (null) when no cursor came back.
			if (GDS.ConnectionStuff.IsConnectionOpened){
				GDS.CloseDataConnection();
				GDS.Destroy();
				return "";
			} else {
				GDS.CloseDataConnection();
				GDS.Destroy();
				return null;
			}
		}
	}
	
	
	/**
	 * Runs steps indexfrom through indexto, inclusive, each through ExecuteScript with that
	 * index's script, version and size. After the first failing step, later scripts are skipped
	 * but the loop still advances the progress counters. Returns true only if every executed step
	 * succeeded, and clears the first-time flag in either case.
	 */
	private static Boolean ActualizaVersion(int indexfrom, int indexto){
		Boolean ok=true;

		try {
			// Dialog errors are swallowed so that a missing UI cannot stop the upgrade. The same
			// applies to every progress update below.
			cProgressDialog.CreateProgressDialog(cCommon.getLanguageString(R.string.Actualizando___), false);
		} catch (Exception e) { }
		
		for (int i=indexfrom;i<=indexto;i++){
			try{
				// Codes 10 to 13 carry the outer step progress: total steps, current step, an "(i
				// of n)" text and a status label. Example: indexfrom 5 and indexto 7 give a total
				// of 3, and at i=6 the current value is 2 with a text showing 2 of 3.
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, indexto-indexfrom+1));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, i-indexfrom+1));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "(" + (i-indexfrom+1) +" " + cCommon.getLanguageString(R.string.de)+ " " + (indexto-indexfrom+1) +")"));
				cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Procesando___)));
			} catch (Exception e) { }
			
			// Once ok is false no further script runs. _DBVERSION therefore stays at the last
			// successful step, and the next ConvertDatabase resumes from there.
			if(ok){
				Boolean ScriptExecuted=ExecuteScript(ActStepsScripts.get(i),ActVersion.get(i),ActStepsSize.get(i),false);
				if (!ScriptExecuted){
					ok=false;
				} 			
			}
		}
		
		try {
			
			cProgressDialog.DestroyProgressDialog();
		} catch (Exception e) { }
		// This runs even after a failed upgrade.
		cPreferences.setIsFirstTime(false);
		return ok;
	}

	/**
	 * Opens or downloads the demo script at url and runs it in demo mode. The 10 to 13 progress
	 * codes show a single "1 of 1" step, since there is no outer step list. Size is forwarded as
	 * the expected download size. Returns false if the script could not be read or any block
	 * failed.
	 */
	public static Boolean LoadDemo(String url, Integer Size){
		Boolean ok=true;
		Boolean ScriptExecuted=false;
		
		try {
			cProgressDialog.CreateProgressDialog(cCommon.getLanguageString(R.string.CargandoDemo), true);
		} catch (Exception e) { }
		
		try{
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, 1L));
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, 1L));
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "(1 " + cCommon.getLanguageString(R.string.de)+ " 1)"));
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Descargando)));
		} catch (Exception e) { }
		
		// version is null, so loading the demo never writes _DBVERSION.
		ScriptExecuted=ExecuteScript(url,null,Size,true);
		if (!ScriptExecuted){
			ok=false;
		} 			
		
		try {
			
			cProgressDialog.DestroyProgressDialog();
		} catch (Exception e) { }
		
		return ok;
	}
	
	
	private static Boolean ExecuteScript(String url, String version, Integer filesize, boolean demo){
		String linea="";
		Boolean ok=true;
		InputStream is;
		Boolean UsingFileStream=false;
		String filefull=url;
		long filelength;
	
		if (pBasics.isNotNullAndEmpty(url)) {
			// The host is rewritten before any lookup, so both the stored-file check and the
			// download use the rewritten URL.
			url=url.replace("http://files.vendor.example:8088/resources/", "http://resources.vendor.example/");
			if (url.contains("http://")){
				// The file name after the last slash is the key for a previously stored copy. If
				// one is found, url becomes that local path and no download happens.
				int idx=url.lastIndexOf("/");
				if (idx>-1){
					String fileface = url.substring(idx+1);
					try {
						String fileaux=pExternalStorage.getStoredFile(fileface);
						if (fileaux!=null)
							url=fileaux;
					} catch (Exception e1) { }
				}
				// If url is still an http URL, no local copy was found. The downloaded temporary
				// file is the only source marked UsingFileStream, so it is the only one deleted
				// after processing.
				if (url.contains("http://")){
					String fileaux=pDownloader.LargeDownloadFromUrl(url, "", cProgressDialog.handler, filesize);
					// A null result means the download failed, and the step fails before any
					// statement runs.
					if (fileaux==null) return false;
					filefull=fileaux;
					
					try {
						File file = new File(fileaux);
						filelength=file.length();
					
						is=new FileInputStream(fileaux);
						UsingFileStream=true;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				} else {
					// A stored copy found above is opened in place and, with UsingFileStream
					// false, kept after the run.
					try {
						File file = new File(url);
						filelength=file.length();
						is=new FileInputStream(url);
						UsingFileStream=false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
			} else if (url.contains("file://")){
				try {
					// The prefix is stripped so the rest can be opened as a plain file system
					// path.
					url = url.replace("file://","");
					File file = new File(url);
					filelength=file.length();
					is=new FileInputStream(url);
					UsingFileStream=false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				// Anything else is treated as an asset name. available() serves as the total
				// length for the progress percentage.
				try {
					is = cMain.context.getAssets().open(url);
					filelength=is.available();
					UsingFileStream=false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			
			
			// Collects the lines read since the last GO. var holds the current connection id
			// (default "main"). Because it is declared outside the read loop, it carries over from
			// one block to the next until another marker line changes it.
			List<String> bloquecomandos=new ArrayList<String>();
			String var="main";
	        try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				
				// prgCount counts the characters of the lines read, not including line
				// terminators, so the percentage trails the byte length slightly. For example, 500
				// characters read from a 1000-byte file shows "( 50.0% )".
				long prgCount=0;
				if (cProgressDialog.handler!=null) {
					if(!demo){
						// Codes 20 to 23 carry the inner per-file progress: total length,
						// position, percentage text and label. The filelength==0 check keeps a
						// zero-length file from printing a NaN percentage, since 0*100.0f/0 is
						// NaN.
						cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(20, filelength));
						cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(21, 0L));
						if (filelength==0)
							cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( 0.0% )"));
						else 
							cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( " + PERCENT_FORMAT.format(prgCount*100.0f/filelength) + "% )"));
						cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(23, cCommon.getLanguageString(R.string.Procesando___)));
					} else {
						// In demo mode there is no outer step list, so the file progress uses the
						// outer codes 10 to 13 instead.
						cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, filelength));
						cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, 0L));
						if (filelength==0) 
							cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( 0.0% )"));
						else 
							cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( " + PERCENT_FORMAT.format(prgCount*100.0f/filelength) + "% )"));
						cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Procesando___)));
					}
				}

				// statements are collected until a GO line and then run on the selected connection
				while ((linea = br.readLine()) != null) {
					// The GO line itself is kept in the block; when the block is walked, that GO
					// entry is what triggers execution.
					bloquecomandos.add(linea);
					// Only a line that is exactly GO after trimming ends a block. Lines after the
					// last GO in the file are never executed.
					if (linea.trim().equals("GO")) {

						Iterator<String> iter=bloquecomandos.iterator();
						String blq="";
						while (iter.hasNext()){
							String command=iter.next();
							// Marker lines are matched with contains, so any line holding one of
							// these tags only switches the connection and is left out of the SQL.
							// The tags map to the connection ids "main", "language", "catalog",
							// "training", "licenses", "glo", "dev", "reg" and "log".
							if (command.contains("[MAIN]")){
								var="main";
							} else if (command.contains("[LANGUAGE]")){
								var="language";
							} else if (command.contains("[CATALOG]")){
								var="catalog";
							} else if (command.contains("[TRAINING]")){
								var="training";
							} else if (command.contains("[LICENSES]")){
								var="licenses";
							} else if (command.contains("[GLOBAL]")){
								var="glo";
							} else if (command.contains("[DEVICES]")){
								var="dev";
							} else if (command.contains("[REGIONS]")){
								var="reg";
							} else if (command.contains("[LOG]")){
								var="log";
							} else if (command.trim().equals("GO")) {
								// Demo scripts store line breaks as the two characters backslash
								// and n. They become real newlines here, before execution.
								if(demo && pBasics.isNotNullAndEmpty(blq)){
									blq = blq.replace("\\n", "\n");
								}
								// Blocks of the 1.2.288 step run with IgnoreChars, so their
								// failures never mark the step as failed.
								if (pBasics.isEquals("1.2.288", version)){
									if (!ExecuteScriptCommand(var, blq, true)){
										ok=false;
									}
								} else if (!ExecuteScriptCommand(var, blq, false)){
									ok=false;
								}
								// A block can contain several GO entries; each one runs the text
								// gathered since the previous one.
								blq="";
							} else {
								// Lines are joined with a single space, so one SQL statement can
								// span several script lines.
								blq=blq + command + " ";
							}
							
						}
						bloquecomandos.clear();
						
					} 
				
					// Progress is counted after the block runs, so the bar reaches a GO line only
					// once its statements have finished.
					prgCount=prgCount+linea.length();
					if (cProgressDialog.handler!=null) {
						if(!demo){
							cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(21, prgCount));
							if (filelength==0) 
								cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( 0.0% )"));
							else 
								cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( " + PERCENT_FORMAT.format(prgCount*100.0f/filelength) + "% )"));
						} else {
							cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, prgCount));
							if (filelength==0) 
								cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( 0.0% )"));
							else 
								cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( " + PERCENT_FORMAT.format(prgCount*100.0f/filelength) + "% )"));									
						}
					}
				}				
			} catch (Exception e) {
				// Any read or execution exception stops reading the rest of the script and fails
				// the step. The cleanup and bookkeeping below still run.
				ok=false;
			}

			// Only the downloaded temporary file is closed and removed here.
			if(UsingFileStream){
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				new File(filefull).delete();
			}
		
			//parcheo de datos
			
			if (pBasics.isEquals(version,"3.0.1395")){
				// After its script, step 3.0.1395 deletes all stored images. Like the other
				// versions checked below, it forces ok to true, so script failures never fail that
				// step.
				pImageDir.DeleteAllImages();
				ok=true;
			}
			
			if (pBasics.isEquals(version,"3.0.1308")){
				ok=true;
			}
			
			if (pBasics.isEquals(version,"2.2.475")){
				ok=true;
			}
			
			if (pBasics.isEquals(version,"3.0.1003")){
				// Steps 3.0.1003 and 3.0.1207 rewrite model images and training dates after their
				// scripts, also with ok forced to true.
				doModelAdjustments();
				ok=true;
			}
			
			if (pBasics.isEquals(version,"3.0.1207")){
				doTrainingDateAdjustments();
				ok=true;
			}

			// Version bookkeeping runs only for a successful step. DELETE followed by INSERT
			// leaves exactly one row in _DBVERSION, which GetActDatabaseVersion reads. The version
			// is concatenated into the SQL, so it must not contain a quote; none of the labels in
			// PopulateVersions do.
			if (ok && (version!=null)){
				// The display name of language 9 is reset to a constant literal at every recorded
				// step, and the result of that update is not checked.
				ExecuteScriptCommand("language", "UPDATE Idiomas set Name = '中文' where LanguageId = 9", false);
				if (!ExecuteScriptCommand("main", "DELETE FROM _DBVERSION", false)){
					ok=false;
				}
				if (!ExecuteScriptCommand("main", "INSERT INTO _DBVERSION (Version) values ('" + version + "')", false)){
					ok=false;
				}
			}
			// On failure, only the transaction that is still open is rolled back. Blocks on other
			// connections were already committed when ExecuteScriptCommand switched away from
			// them. Setting VACT to null means the following EndTransaction only clears
			// lastconnection.
			if (!ok && VACT!=null){
				VACT.RollbackTransaction();
				VACT.CloseDataConnection();
				VACT.Destroy();
				VACT=null;
			}
			// Commits the last open transaction of a successful script, so the _DBVERSION write
			// above is committed along with it.
			EndTransaction();	
		} else if (version!=null) {
			// With an empty url nothing is read and the version is only recorded. No
			// EndTransaction follows here, so the main transaction stays open in VACT until the
			// next connection switch or the next script's EndTransaction commits it.
			ExecuteScriptCommand("language", "UPDATE Idiomas set Name = '中文' where LanguageId = 9", false);
			if (!ExecuteScriptCommand("main", "DELETE FROM _DBVERSION", false)){
				ok=false;
			}
			if (!ExecuteScriptCommand("main", "INSERT INTO _DBVERSION (Version) values ('" + version + "')", false)){
				ok=false;
			}
		}
		
		// Clears the inner progress so the next step starts from an empty bar.
		if (cProgressDialog.handler != null) {
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(20, 0L));
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(21, 0L));
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, ""));
			cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(23, ""));
		}
		
		//una vez terminado, rellenamos las estructuras necesarias
	    if (ok){
			// After step 1.1.163, the PieLibre column of t0_Empresa is filled from PIE1, PIE2 and
			// PIE3 joined by newlines. This uses its own data source, outside the VACT
			// transaction.
			if(pBasics.isEquals(version,"1.1.163")){
				gsGenericDataSource GDS=new gsGenericDataSource(null);
	    		GDS.setConnectionId("main");
	    		GDS.setQuery("SELECT * FROM t0_Empresa");
	    		GDS.ActivateDataConnection(false);
	    		if (GDS.GetCursor().getCursor().getCount()>0){
	    			GDS.GetCursor().moveToFirst();
	    			// An empty table skips the loop, and the outer count check already guards that
	    			// case.
	    			while (!GDS.GetCursor().getCursor().isAfterLast()){
	    				ContentValues cv=new ContentValues();
	    				cv.put("PieLibre",GDS.GetCursor().getString("PIE1") +"\n"+GDS.GetCursor().getString("PIE2") +"\n"+GDS.GetCursor().getString("PIE3"));
	    				GDS.Modify("t0_Empresa", cv, "", null);
	    				GDS.GetCursor().getCursor().moveToNext();
	    			}
	    		}
	    		GDS.RefreshCursor();
	    		GDS.CloseDataConnection();
	    		GDS.Destroy();
			}
			// After step 3.0.1088, a ticket type with Codigo "1" and the localized normal-ticket
			// name is inserted if tm_TiposTicket is empty. Only these two columns are given
			// values.
			if(pBasics.isEquals(version,"3.0.1088")){
				gsGenericDataSource GDS=new gsGenericDataSource(null);
				GDS.setConnectionId("main");
				GDS.setQuery("SELECT * FROM tm_TiposTicket");
				GDS.ActivateDataConnection(false);
				if (GDS.GetCursor().getCursor().getCount()==0){
					ContentValues cv=new ContentValues();
					cv.put("Codigo", "1");
					cv.put("Nombre", cCommon.getLanguageString(R.string.TIPO_TICKET_NORMAL));
					GDS.Insert("tm_TiposTicket", cv);
				}
				GDS.RefreshCursor();
				GDS.CloseDataConnection();
				GDS.Destroy();
			}	    		
	    }
	
		return ok;
	}
	
	/**
	 * Reads str as milliseconds since the epoch and reformats it with pBasics.getFieldFromDate. A
	 * null, empty or non-numeric value comes back unchanged, which is how
	 * doTrainingDateAdjustments detects values that need no change. Example: "abc" fails
	 * Long.valueOf and returns "abc".
	 */
	private static String getFieldDateFromLongDate(String str){
		String strNew=str;
		try {
			if (pBasics.isNotNullAndEmpty(str)){
				try {
					Date dt=new Date();
					dt.setTime(Long.valueOf(str));
					strNew=pBasics.getFieldFromDate(dt);
				} catch (Exception e) { }
			}
		} catch (Exception e) { }
		return strNew;
	}
	
	/**
	 * Walks every row of table on the training connection and converts each listed column with
	 * getFieldDateFromLongDate. If any value changes, all listed columns of that row are updated.
	 * The row is located by matching the old values of those columns, with null compared through
	 * "is null", so rows with identical old values are updated together.
	 */
	private static void doTrainingDateAdjustments(String table, String[] fields) {
		List<DateAjustField> ajustFields=new ArrayList<DateAjustField>();
		for(String field:fields){
			DateAjustField daf=new DateAjustField();
			daf.field=field;
			ajustFields.add(daf);
		}
		
		gsGenericDataSource GDS=new gsGenericDataSource(null);
		GDS.setConnectionId("training");
		GDS.setQuery("SELECT * FROM " + table);
		GDS.ActivateDataConnection(false);
		// An empty table ends the loop at once, since isAfterLast is true for a cursor with no
		// rows.
		GDS.GetCursor().moveToFirst();
		while (!GDS.GetCursor().getCursor().isAfterLast()){
			Boolean apply=false;
			for(DateAjustField field:ajustFields){
				field.dateString=GDS.GetCursor().getString(field.field);
				field.dateStringNew=getFieldDateFromLongDate(field.dateString);
				// apply becomes true if any one column changes. Columns already in the new form
				// keep their value but are still written.
				if (!pBasics.isEquals(field.dateString, field.dateStringNew)){
					apply=true;
				}
			}
			if (apply){
				ContentValues cv=new ContentValues();
				String where="";
				for(DateAjustField field:ajustFields){
					cv.put(field.field, field.dateStringNew);
					// Each condition ends in " and ", and the five characters of the last one are
					// cut off afterwards. For example, FechaApertura "v1" with a null FechaCierre
					// gives "FechaApertura = 'v1' and FechaCierre is null".
					if(field.dateString==null) {
						where += field.field + " is null and ";
					} else {
						where += field.field + " = '" + field.dateString+ "' and ";
					}
				}
				where=where.substring(0,where.length()-5);
				// The update runs through a second data source, separate from GDS, whose cursor is
				// still being walked.
				gsGenericDataSource GDS2=new gsGenericDataSource(null);
				GDS2.setConnectionId("training");
				GDS2.Modify(table, cv, where, new String[]{});
				GDS2.CloseDataConnection();
				GDS2.Destroy();
			}
			GDS.GetCursor().moveToNext();
		}
	
		GDS.CloseDataConnection();
		GDS.Destroy();
	}
	
	/**
	 * Converts the date columns of the training tables listed here. It is called once, after step
	 * 3.0.1207.
	 */
	private static void doTrainingDateAdjustments() {
		doTrainingDateAdjustments("td_StocksMovimientos",new String[] {"Fecha"});
		doTrainingDateAdjustments("td_PartesCaja", new String[] {"FechaApertura","FechaCierre"});
		doTrainingDateAdjustments("td_LineasParte", new String[] {"FechaCreacion"});
		doTrainingDateAdjustments("td_CobrosTicket", new String[] {"FechaCreacion"});
		doTrainingDateAdjustments("td_CabecerasTicket", new String[] {"FechaCreacion","FechaCobro","FechaModificacion"});
		doTrainingDateAdjustments("td_CabecerasParte", new String[] {"FechaApertura","FechaCierre"});
		doTrainingDateAdjustments("td_CabecerasDocumento", new String[] {"FechaCreacion"});
	}
	
	/**
	 * Loads a drawable resource, which must be a BitmapDrawable for the cast to succeed, and
	 * returns it encoded as JPEG at quality 100.
	 */
	private static byte[] getBytesFromDrawable(int id){
		Bitmap btm = ((BitmapDrawable)cMain.context.getResources().getDrawable(id)).getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    btm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	    return stream.toByteArray();
	}
	
	/**
	 * On the "glo" connection, replaces the Imagen column of CatalogoModelos rows with Codigo 1 to
	 * 5 by the bundled images mod_1 to mod_5. It runs after step 3.0.1003 with errors silenced.
	 */
	private static void doModelAdjustments() {
		gsGenericDataSource GDS=new gsGenericDataSource(null);
		GDS.setConnectionId("glo");
		GDS.setSilenced(true);
		GDS.setQuery("SELECT * FROM CatalogoModelos");
		GDS.ActivateDataConnection();
	
		//hay que forzar modificar los modelos de catalogomodelos
		ContentValues cv=new ContentValues();
		cv.put("Imagen", getBytesFromDrawable(R.drawable.mod_1));
		GDS.Modify("CatalogoModelos", cv, "Codigo = ?", new String[] {"1"});
		cv=new ContentValues();
		cv.put("Imagen", getBytesFromDrawable(R.drawable.mod_2));
		GDS.Modify("CatalogoModelos", cv, "Codigo = ?", new String[] {"2"});
		cv=new ContentValues();
		cv.put("Imagen", getBytesFromDrawable(R.drawable.mod_3));
		GDS.Modify("CatalogoModelos", cv, "Codigo = ?", new String[] {"3"});
		cv=new ContentValues();
		cv.put("Imagen", getBytesFromDrawable(R.drawable.mod_4));
		GDS.Modify("CatalogoModelos", cv, "Codigo = ?", new String[] {"4"});
		cv=new ContentValues();
		cv.put("Imagen", getBytesFromDrawable(R.drawable.mod_5));
		GDS.Modify("CatalogoModelos", cv, "Codigo = ?", new String[] {"5"});
		
		GDS.CloseDataConnection();
		GDS.Destroy();
	}
	
	/**
	 * Data source of the transaction currently open for script commands, or null when none is
	 * open. lastconnection names its connection; "" means no transaction is open, so the next
	 * ExecuteScriptCommand always opens one.
	 */
	private static gsGenericDataSource VACT=null;
	private static String lastconnection="";
	/**
	 * Opens a new transaction on connection and overwrites VACT. ExecuteScriptCommand calls
	 * EndTransaction first, so the previous transaction is committed before its data source is
	 * replaced.
	 */
	private static void BeginTransaction(String connection){
		VACT=new gsGenericDataSource(null);
		VACT.setConnectionId(connection);
		VACT.ActivateDataConnection();
		VACT.StartTransaction();
		lastconnection=connection;

	}
	
	/**
	 * Commits and releases VACT if one is open, and is harmless to call when none is. Resetting
	 * lastconnection forces the next command to open a fresh transaction.
	 */
	private static void EndTransaction(){
		if (VACT!=null){
			VACT.CommitTransaction();
			VACT.CloseDataConnection();
			VACT.Destroy();
			VACT=null;
		}
		lastconnection="";
	}

	
	/**
	 * Runs one SQL block in the transaction for connection. When the connection changes, the
	 * previous connection's transaction is committed first. Consecutive blocks on the same
	 * connection share one transaction until a switch or EndTransaction. Returns the execution
	 * result, except that blocks on "catalog" and calls with IgnoreChars always report true.
	 */
	private static Boolean ExecuteScriptCommand(String connection, String value, boolean IgnoreChars){
		if (!connection.equals(lastconnection)){
			EndTransaction();
			BeginTransaction(connection);
		}
		
		// Hex literals are rewritten before execution.
		value=NORMALIZE(value);
		
		VACT.setQuery(value);
		boolean resultboolean = VACT.ExecuteSQL();
		if (pBasics.isEquals(connection, "catalog")){
			resultboolean=true;
		}

		if (IgnoreChars){
			resultboolean=true;
		}
		
		return resultboolean;
	}
	
	
	
	// turns ",0xHEX" literals into SQLite blob literals ",x'HEX'"
	private static String NORMALIZE(String value){
		// Rewrites each ",0x" hex value into a quoted blob literal that ends at the next comma or
		// closing parenthesis. Example: "VALUES (1,0xABCD,2)" gives f1 "VALUES (1," and f2
		// "ABCD,2)"; the comma at 4 comes before ")" at 6, so the result is "VALUES
		// (1,x'ABCD',2)". The search restarts from the beginning and ends because ",x'" no longer
		// matches.
		int pos=value.indexOf(",0x"); 
		while (pos!=-1){
			String f1=value.substring(0, pos+1); 
			String f2=value.substring(pos+3);
			int pos2=f2.indexOf(","); 
			int pos3=f2.indexOf(")");
			String f3="";
			String f21="";
			// With neither a comma nor a parenthesis after the hex digits, the rest of the string
			// becomes the value and f3 stays empty.
			if ((pos2!=-1) || (pos3!=-1)){
				if ((pos2!=-1) && ((pos3>pos2) || (pos3==-1))){
					f21=f2.substring(0, pos2);
					f3=f2.substring(pos2);
				} else {
					f21=f2.substring(0, pos3);
					f3=f2.substring(pos3);
				}
				f2=f21;
			}
			value=f1 + "x'" +f2+ "'"  + f3;
			pos=value.indexOf(",0x");
		}
		return value;
	}

	
    /**
     * Converts a hex string to bytes, two characters per byte with the high nibble first, e.g.
     * "0AFF" gives {0x0A, (byte)0xFF}. The length must be even, because an odd length makes
     * charAt(i+1) throw on the last pair.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
	
	
}
