/*
 * Turns a grid-based report into output: an emailed PDF, a PDF or CSV file, a temporary PDF handed
 * to the activity's print launcher, or a plain-text receipt sent to the configured ticket printer.
 * doPrintCommand picks the path from the action kind. The file exports first ask the user for a
 * destination, then call themselves again with the chosen path. Direct printing reads rows from an
 * IntraListado's data source instead of the grid, pads each field to a fixed column width, adds up
 * totals in the listado's sum fields and hands a GenericPrintData to the generic printer. Results
 * are reported through OnFrameworkListener when one is supplied.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.os.Environment;
import android.text.format.DateFormat;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cGenericPrint;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.structs.GenericPrintData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class aListadoFramework {
	
	public static void doPrintCommand(pEnum.PrintAction kind, gsEditGrid grid, cSiodroidActivity activity,String mListadoTitle, String mListadoRango) {
		// With a null listado, a DirectPrint request builds nothing, because doDirectPrint needs a
		// listado that has a data source.
		doPrintCommand(kind, grid, activity, mListadoTitle, mListadoRango, null);
	}

	public static void doPrintCommand(pEnum.PrintAction kind, gsEditGrid grid, cSiodroidActivity activity,String mListadoTitle, String mListadoRango, IntraListado listado) {		
		doPrintCommand(kind, grid, activity, mListadoTitle, mListadoRango, listado, null);		
	}
	
	public static void doPrintCommand(pEnum.PrintAction kind, gsEditGrid grid, cSiodroidActivity activity, String mListadoTitle, String mListadoRango, IntraListado listado, OnFrameworkListener listener){		
		// Only DirectPrint uses the listado. The export kinds pass a null result, so the user is
		// always asked for a file. GooglePrint never calls the listener, and any other action kind
		// does nothing.
		switch (kind){
			case SendEmail:
				doSendEmail(grid, activity, mListadoTitle, mListadoRango, listener);
				break;
			case ExportPDF:
				doExportToPDF(grid, null, mListadoTitle, mListadoRango, listener);
				break;
			case ExportCSV:
				doExportToCsv(grid, null, listener);
				break;
			case GooglePrint:
				doGooglePrint(grid, activity, mListadoTitle, mListadoRango);
				break;
			case DirectPrint:
				doDirectPrint(grid, activity, mListadoTitle, mListadoRango, listado, listener);
				break;
		}
	}	
	
	/**
	 * Runs in two passes: when pBasics.isNotNullAndEmpty accepts result, the grid is written there
	 * and the listener gets true. Otherwise a file selector is opened. If the user cancels it, the
	 * listener is never called.
	 */
	public static void doExportToCsv(final gsEditGrid eGrid, String result, final OnFrameworkListener listener){
		if (eGrid != null) {
			if (pBasics.isNotNullAndEmpty(result)){
				eGrid.ExportToCsv(result);
				if (listener != null)
					listener.ListadoFinished(true);
			}
			else{
				//Preguntamos dónde guardar el fichero
				final cSiodroidActivity a = (cSiodroidActivity)cMain.context;
				// The callback calls this method again with a full file name, so the second pass
				// takes the export branch. cMain.context is cast and must be a cSiodroidActivity
				// at this point.
				a.LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener(){
		
					@Override
					public void FileSelected(int resultCode, String path,
							String fileName, String infoExtra) {
						if (resultCode == a.RESULT_OK){
							String sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();		
							// The path and the file name are joined with no separator added. For
							// example, path "/sdcard/Download/" and name "ventas" become
							// "/sdcard/Download/ventas.csv" once the extension is appended.
							String newFileName = path + fileName;
							if (!newFileName.endsWith(".csv"))
								newFileName += ".csv";
							doExportToCsv(eGrid, newFileName, listener);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Uses the same two-pass flow as the CSV export. Title and range are final so the selector
	 * callback can pass them into the second pass, and the PDF header also gets the company's
	 * trade name and address from cTicket.
	 */
	public static void doExportToPDF(final gsEditGrid eGrid, String result, final String title, final String range, final OnFrameworkListener listener){
		if (eGrid != null) {
			if (pBasics.isNotNullAndEmpty(result)){
				eGrid.ExportToPDF(result, true, title, range, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion());
				if (listener != null)
					listener.ListadoFinished(true);
			}
			else{
				//Preguntamos dónde guardar el fichero.
				final cSiodroidActivity a = (cSiodroidActivity)cMain.context;
				a.LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener(){
		
					@Override
					public void FileSelected(int resultCode, String path,
							String fileName, String infoExtra) {
						if (resultCode == a.RESULT_OK){
							String sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();		
							// The extension check is case-sensitive, so a name typed as "X.PDF"
							// becomes "X.PDF.pdf".
							String newFileName = path + fileName;
							if (!newFileName.endsWith(".pdf"))
								newFileName += ".pdf";
							doExportToPDF(eGrid, newFileName, title, range, listener);
						}
					}
				});
			}
		}
	}
	
	/**
	 * The PDF goes into a temp file in the app cache directory, built from FILE_PREFIX and a
	 * ".pdf" suffix. If the file cannot be created, the IOException is only printed and no print
	 * is launched.
	 */
	public static void doGooglePrint(final gsEditGrid grid, final cSiodroidActivity activity, String mListadoTitle, String mListadoRango){
		if (grid != null) {
			File cacheDir = activity.getCacheDir();
			try {
				File f = File.createTempFile(psCommon.currentPragma.FILE_PREFIX, ".pdf", cacheDir);
				grid.ExportToPDFGoogle(f.getAbsolutePath(), false, mListadoTitle, mListadoRango, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion());
				activity.LaunchGooglePrint(f, mListadoTitle);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The listener gets true only from the email handler's onSafe callback. Any exception during
	 * export, config lookup or the query reports false, and a null grid reports nothing.
	 */
	public static void doSendEmail(final gsEditGrid grid, final cSiodroidActivity activity, String mListadoTitle, String mListadoRango, final OnFrameworkListener listener){
		if (grid != null) {
			File cacheDir = activity.getCacheDir();
			try {
		        // A fourteen-digit timestamp running from year to seconds keeps attachments made
		        // in different seconds from overwriting each other.
		        String strDate = (String) DateFormat.format("yyyyMMddHHmmss", new java.util.Date());
		        String fName = psCommon.currentPragma.FILE_PREFIX + strDate + ".pdf";

		        String resultSD = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		        // The attachment is written to the root of external storage, not the cache
		        // directory, so the file must be readable outside the app.
		        final File f = new File(resultSD + "/" + fName);

				grid.ExportToPDF(f.getAbsolutePath(), false, mListadoTitle, mListadoRango, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion());
				
				String emailRecipients = gsConfigData.GetConfig("CLNT", "EMAIL_RECIPIENTS");
				
				gsGenericDataSource gds = new gsGenericDataSource(null);
				gds.setConnectionId("main");
				gds.setQuery("SELECT * from t0_Empresa");
				gds.ActivateDataConnection();
				pCursor mCursor = gds.GetCursor();
				if (mCursor.getCount() > 0){
					mCursor.moveToFirst();
				}
				gds.CloseDataConnection();
				gds.Destroy();
				
				// The recipients come from the CLNT/EMAIL_RECIPIENTS config entry. Subject and
				// body are localized resource strings.
				activity.SendEmailFileAttach(emailRecipients, cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), f, true, new cSiodroidActivity.OnSendEmailSafeHandler(){

					@Override
					public void onSafe() {
						if (listener != null){
							listener.ListadoFinished(true);
						}
					}				
				});
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null){
					listener.ListadoFinished(false);
				}
			}
		}
	}

	/**
	 * Builds the range caption, such as "(d1 - d2)", using pBasics date formatting. If either date
	 * is null, it returns the localized "Todas_las_Fechas" text in parentheses.
	 */
	public static String getParsedDates(Date mFecha1, Date mFecha2){
		if (mFecha1 != null && mFecha2 != null)
			return "(" + pBasics.getStringFromDate(mFecha1) + " - " + pBasics.getStringFromDate(mFecha2) + ")";
		else
			return "(" + cCommon.getLanguageString("Todas_las_Fechas") + ")";
	}

	/**
	 * Comparison variant that gives "(a - b) vs (c - d)". If any of the four dates is null, it
	 * falls back to the all-dates caption.
	 */
	public static String getParsedDates(Date mFecha1, Date mFecha2, Date mICFecha1, Date mICFecha2){
		if (mFecha1 != null && mFecha2 != null && mICFecha1 != null && mICFecha2 != null)
			return "(" + pBasics.getStringFromDate(mFecha1) + " - " + pBasics.getStringFromDate(mFecha2) + ") vs (" + pBasics.getStringFromDate(mICFecha1) + " - " + pBasics.getStringFromDate(mICFecha2) + ")";
		else
			return "(" + cCommon.getLanguageString("Todas_las_Fechas") + ")";
	}
	
	/**
	 * Localizes the caption and then pads or cuts it to the field width, using the same alignment
	 * as the data, so each header sits over its column. A null field gives "".
	 */
	private static String getHeaderFieldName(IntraListado.PrintField prtField){
		if (prtField != null){
			String result = cCommon.getLanguageString(prtField.mFieldCaption);
			if (!prtField.mRightAlign)
				return getFilledString(result, prtField.mFieldSize, false);
			else
				return getFilledString(result, prtField.mFieldSize, true);
		}
		else
		return "";
	}
	
	/**
	 * The footer caption is only localized here. doDirectPrint pads it together with the total
	 * value afterwards.
	 */
	private static String getFooterFieldName(IntraListado.PrintSumarizeField prtField){
		if (prtField != null){
			return cCommon.getLanguageString(prtField.mFieldCaption);
		}
		else
		return "";
	}
	
	/**
	 * Returns exactly size characters. For example, ("Total", 8, right) gives "   Total",
	 * ("Importe", 4, left) gives "Impo", and any value rejected by isNotNullAndEmpty becomes size
	 * blanks.
	 */
	private static String getFilledString(String value, int size, boolean rightAlign){
		if (!pBasics.isNotNullAndEmpty(value))
			value = "";
		if (value.length() > size)
			value = value.substring(0, size);
		while (value.length() < size){
			if (!rightAlign)
				value = value + " ";
			else
				value = " " + value;
		}
		return value;
	}
	
    public static void doDirectPrint(gsEditGrid grid, cSiodroidActivity act, String mListadoTitle, String mListadoRango, IntraListado listado, OnFrameworkListener listener){
    	// Without a listado and data source, control falls to the final listener(false). After a
    	// successful print the method returns early, so only a print IOException reaches that
    	// final call.
    	if (listado != null && listado.mDataSource != null){
    		//Construimos la GenericPrintData
    		GenericPrintData data = new GenericPrintData();
    		
    		//Definimos el ancho de columnas
    		int lineWidth;
    		
    		// Sets the line width from the printer's command-length setting. A missing device or
    		// an unmatched setting keeps 40. The checks are separate ifs, but the setting can
    		// match at most one of them.
    		gsDevicePRT print = dDevices.LoadDevicePRT();
	     	if(print != null){
	     		lineWidth = 40;
	     		if (pBasics.isEqualsIgnoreCase("57", print.Get_Command_Length())){
	     			lineWidth = 40;
	     		}
	     		if (pBasics.isEqualsIgnoreCase("60", print.Get_Command_Length())){
	     			lineWidth = 56;
	     		}
	     		if (pBasics.isEqualsIgnoreCase("80NOCOMPRESS", print.Get_Command_Length())){
	         		lineWidth = 40;
	     		}
	     		if (pBasics.isEqualsIgnoreCase("57NOCOMPRESS", print.Get_Command_Length())){
	     			lineWidth = 32;
	     		}
	     	}
	     	else
	     		lineWidth = 40;
    		
	     	// The separator line is lineWidth dashes, for example 32 dashes when the setting is
	     	// "57NOCOMPRESS".
	     	data.LINE = "";
	     	while (data.LINE.length() < lineWidth)
	     		data.LINE += "-";
    		
    		//Calculamos el tamaño máximo de cada línea
    		int mLinea1Occ = 0;
        	for (IntraListado.PrintField pField : listado.mPrintFields){
        		if (pField.mNumLine == 1 && pField.mFieldSize >= 0)
        			mLinea1Occ += (pField.mFieldSize + 1);        			
        	}
        	for (IntraListado.PrintField pField : listado.mPrintFields){
        		// A size of -1 stretches a field to fill the rest of the line. The resolved width
        		// is written back into the PrintField, so a later run keeps it and no longer
        		// treats the field as flexible. If several fields are -1, each one receives the
        		// whole remainder.
        		if (pField.mNumLine == 1 && pField.mFieldSize == -1)
        			pField.mFieldSize = lineWidth - mLinea1Occ;
        	}
        	
    		int mLinea2Occ = 0;
        	for (IntraListado.PrintField pField : listado.mPrintFields){
        		if (pField.mNumLine == 2 && pField.mFieldSize >= 0)
        			mLinea2Occ += (pField.mFieldSize + 1);        			
        	}
        	for (IntraListado.PrintField pField : listado.mPrintFields){
        		if (pField.mNumLine == 2 && pField.mFieldSize == -1)
        			pField.mFieldSize = lineWidth - mLinea2Occ;
        	}
    		
    		//Construimos el header
    		String mLinea1 = "";    		     		
        	// Captions are joined with single spaces and the trailing space is dropped, matching
        	// how row values are joined below.
        	for (IntraListado.PrintField pField : listado.mPrintFields){
        		if (pField.mNumLine == 1)
        			mLinea1 = mLinea1 + getHeaderFieldName(pField) + " ";    
        	}
        	data.HeaderLinea1 = mLinea1.length() > 0 ? mLinea1.substring(0, mLinea1.length()-1) : mLinea1;

    		String mLinea2 = "";    		     		
        	for (IntraListado.PrintField pField : listado.mPrintFields){
        		if (pField.mNumLine == 2)
        			mLinea2 = mLinea2 + getHeaderFieldName(pField) + " ";    
        	}
        	data.HeaderLinea2 = mLinea2.length() > 0 ? mLinea2.substring(0, mLinea2.length()-1) : mLinea2;        	
        	
        	//Borramos los valores sumarizados en caso de que hubieran lineas de hace relanzamiento posterior de listado
        	if (listado.mPrintSumarizeFields != null && listado.mPrintSumarizeFields.size() > 0)
        		for (IntraListado.PrintSumarizeField pSumField : listado.mPrintSumarizeFields){
        			pSumField.mSumarizedValue = 0f;
                	if (pSumField.mFieldSize == -1)
                		pSumField.mFieldSize = lineWidth;
        		}
        	
    		//Preparamos el cursor
    		int mIPos = listado.mDataSource.GetCursor().internalPosition;    		
			listado.mDataSource.GetCursor().moveToFirst();
			while (!listado.mDataSource.GetCursor().getCursor().isAfterLast()){
				String mLinea1Line = "";
				String mLinea2Line = "";
	        	for (IntraListado.PrintField pField : listado.mPrintFields){	        		
		    	    // Each field's domain is looked up by name through the data source's field
		    	    // collection. A field whose domain is not found is skipped, leaving its column
		    	    // out of that row while the header still shows it.
		    	    gsDataDomain field_domain = gsCommonDomains.GetDataDomainFindById(listado.mDataSource.FieldCollectionFindByName(pField.mFieldName).getFieldDomain());
					if (field_domain != null){
			    		// AsIs and calculated domains both use getDisplayValue with optional
			    		// translation, while lookup domains print the cursor's raw string for the
			    		// column.
			    		if (field_domain.getDomain_Kind() == pEnum.DataDomainKind.AsIs){
			    			String value = null;
							//Field.Kind.AsIs
					    	value = gsEditGrid.getDisplayValue(field_domain, pField.mFieldName, listado.mDataSource.GetCursor(), null);
							if (field_domain.getMustBeTranstated())
								value = cCommon.getLanguageString(value);
			        		value = getFilledString(value, pField.mFieldSize, pField.mRightAlign);		        		
			        		if (pField.mNumLine == 1)
			        			mLinea1Line = mLinea1Line + value + " ";
			        		else
			        			mLinea2Line = mLinea2Line + value + " ";
			    		}
			    		else
			    			if (field_domain.getDomain_Kind() == pEnum.DataDomainKind.LookupData){
								//Field.Kind.Lookup
								String value = listado.mDataSource.GetCursor().getString(pField.mFieldName);
			        			value = getFilledString(value, pField.mFieldSize, pField.mRightAlign);		        		
			        			if (pField.mNumLine == 1)
			        				mLinea1Line = mLinea1Line + value + " ";
			        			else
			        				mLinea2Line = mLinea2Line + value + " ";
				    		}
			    			else{
								//Field.Kind.Calculated
								String value = gsEditGrid.getDisplayValue(field_domain, pField.mFieldName, listado.mDataSource.GetCursor(), null);
								if (field_domain.getMustBeTranstated())
									value = cCommon.getLanguageString(value);
								value = getFilledString(value, pField.mFieldSize, pField.mRightAlign);
			        			if (pField.mNumLine == 1)
			        				mLinea1Line = mLinea1Line + value + " ";
			        			else
			        				mLinea2Line = mLinea2Line + value + " ";				    			
				    		}			    		
					}
	        	}
	        	
	        	// Drops the trailing separator space, mirroring the header trimming.
	        	if (mLinea1Line.length() > 0)
	        		mLinea1Line = mLinea1Line.substring(0, mLinea1Line.length() - 1);
	        	if (mLinea2Line.length() > 0)
	        		mLinea2Line = mLinea2Line.substring(0, mLinea2Line.length() - 1);
	        	
				GenericPrintData.ReceiptLegData rLeg = data.new ReceiptLegData();
				rLeg.TextoLinea1 = mLinea1Line;
				rLeg.TextoLinea2 = mLinea2Line;
				data.AddLeg(rLeg);
				
				//Sumarizamos
	    		if (listado.mPrintSumarizeFields != null && listado.mPrintSumarizeFields.size() > 0)
	            	for (IntraListado.PrintSumarizeField pSumField : listado.mPrintSumarizeFields){
	            		// A value is added only when the column exists and is not null, so a sum
	            		// field naming an absent column stays at 0.
	            		if (listado.mDataSource.GetCursor().getCursor().getColumnIndex(pSumField.mFieldName) >= 0 &&  !listado.mDataSource.GetCursor().isNull(pSumField.mFieldName))
	            			pSumField.mSumarizedValue = pSumField.mSumarizedValue + listado.mDataSource.GetCursor().getFloat(pSumField.mFieldName);	            			
	            	}
	    		
				listado.mDataSource.GetCursor().moveToNext();
			}
			
    		//Construimos los totales
			data.ISPRINTTOTALES = "No";			
    		// Each total formats the sum with its field's domain, right-aligns it in 12
    		// characters, prefixes the caption and a space, then pads to the field size. For
    		// example, "Total" and "125.50" give an 18-character string, which is then padded to
    		// 40.
    		if (listado.mPrintSumarizeFields != null && listado.mPrintSumarizeFields.size() > 0){
    			data.ISPRINTTOTALES = "Yes";
    			for (IntraListado.PrintSumarizeField pSumField : listado.mPrintSumarizeFields){
    				String value = gsEditGrid.getDisplayValue(gsCommonDomains.GetDataDomainFindById(listado.mDataSource.FieldCollectionFindByName(pSumField.mFieldName).getFieldDomain()), pSumField.mFieldName, pSumField.mSumarizedValue);
    				value = getFilledString(value, 12, true);
    				value = getFilledString(getFooterFieldName(pSumField) + " " + value, pSumField.mFieldSize, pSumField.mRightAlign);
    				//Agregamos a la lista que se imprimirá en los data
    				GenericPrintData.ReceiptPieData pieData = data.new ReceiptPieData();
    				pieData.TextoLinea = value;
    				data.AddPie(pieData);    				
    			}
    		}
    		//Restauramos el cursor a su posición interna anterior
    		listado.mDataSource.GetCursor().moveToPosition(mIPos);
			
			// Uses the current user's name from the user record, or the bare user code when no
			// record is found.
			ContentValues usuarios = cTicket.GetUsuarioByCodigo(cCore._CodigoUsuario);
			if (usuarios != null)
				data.Empleado = usuarios.getAsString("Nombre");
			else
				data.Empleado = cCore._CodigoUsuario;

    		data.titulo = mListadoTitle;
    		data.rango = mListadoRango;   
    		data.Fecha = pBasics.getStringFromDateDDMMYYYYCulture(new Date());
    		data.Hora = pBasics.getStringFromTimeHHMMCulture(new Date());
    		
    		// The two flags are always set to opposite "Yes"/"No" strings, so either one can be
    		// tested.
    		if (listado.mPrint2Lines){
    			data.ISPRINT2LINEAS = "Yes";
    			data.ISNOTPRINT2LINEAS = "No";
    		}
    		else{
    			data.ISPRINT2LINEAS = "No";
    			data.ISNOTPRINT2LINEAS = "Yes";
    		}
    		
        	//Mandamos a imprimir.
    		try {
				// A print IOException is printed, then reported as false through the listener call
				// after the if block.
				cGenericPrint.GenericPrint(data, true, cMain.CURRENT_IDIOMA);
				if (listener != null)
					listener.ListadoFinished(true);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}			
    	}
    	
		if (listener != null)
			listener.ListadoFinished(false);
    }

	/**
	 * Describes a direct-print layout: print fields in the order they are added, which is column
	 * order; sum fields; the two-line flag; and the data source to scan. The fields are
	 * package-private, so mPrint2Lines and mDataSource are set from within this package.
	 */
	public static class IntraListado {
		
		ArrayList<PrintField> mPrintFields = new ArrayList<IntraListado.PrintField>();
		ArrayList<PrintSumarizeField> mPrintSumarizeFields = new ArrayList<IntraListado.PrintSumarizeField>();		
		boolean mPrint2Lines;
		gsGenericDataSource mDataSource;
		
		public PrintField AddPrintField(String mFieldName, String mFieldCaption, int mFieldSize, boolean mRightAlign, int mNumLine){
    		PrintField t = new PrintField();
    		t.mFieldName = mFieldName;   
    		t.mFieldSize = mFieldSize;
    		t.mNumLine = mNumLine;
    		t.mFieldCaption = mFieldCaption;
    		t.mRightAlign = mRightAlign;
    		this.mPrintFields.add(t);
    		return t;
		}
		
		/**
		 * Each sum starts at zero and is reset again by every doDirectPrint run. A size of -1
		 * expands to the full line width.
		 */
		public PrintSumarizeField AddPrintSumarizeField(String mFieldName, String mFieldCaption, int mFieldSize, boolean mRightAlign, int mNumLine){
			PrintSumarizeField t = new PrintSumarizeField();
    		t.mFieldName = mFieldName;   
    		t.mFieldSize = mFieldSize;
    		t.mNumLine = mNumLine;
    		t.mFieldCaption = mFieldCaption;
    		t.mRightAlign = mRightAlign;
    		t.mSumarizedValue = 0f;
    		this.mPrintSumarizeFields.add(t);
			return t;
		}
		
		/**
		 * mFieldSize -1 means fill whatever width remains on the line. mNumLine chooses the
		 * receipt line (1 or 2), and mFieldName must match a data-source field for the value to
		 * print.
		 */
		public class PrintField {
    		int mFieldSize;
    		String mFieldName;
    		int mNumLine;
    		String mFieldCaption;
    		boolean mRightAlign = false;
    	}		
			
    	public class PrintSumarizeField {
    		int mFieldSize;
    		String mFieldName;
    		int mNumLine;
    		String mFieldCaption;
    		boolean mRightAlign = false;
    		float mSumarizedValue = 0f;
    	}
	}
	
	/**
	 * Receives true when output completed or the email was handed off, and false on failure.
	 */
	public interface OnFrameworkListener{
		public void ListadoFinished(boolean result);
	}
}
