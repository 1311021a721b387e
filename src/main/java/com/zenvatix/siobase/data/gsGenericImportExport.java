/*
 * Converts between lists of ContentValues rows and files on disk. It handles semicolon-separated
 * CSV through opencsv and binary .xls workbooks through Apache POI HSSF. In both formats the first
 * row holds column names, and each later row becomes one ContentValues keyed by those names. CSV
 * export takes its columns from the first record, while XLS export takes them from an explicit
 * column list per sheet, bundled in XLSContent. Both export paths build the whole output in
 * memory, call availableToWrite, and write only when external storage is mounted read-write; read
 * and write failures are logged and reported as false or an empty result.
 */
package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.os.Environment;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.zenvatix.siobase.common.pBasics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class gsGenericImportExport {

	// Debugging
	private static final String TAG = "gsGenericImportExport";
	private static final boolean D = false;

	/**
	 * One sheet's data: its name, its column names in column order, and one ContentValues per data
	 * row. ImportXLS fills it from a sheet, and ExportXLS writes it back, using columns to pick
	 * and order the keys of each row.
	 */
	public static class XLSContent {
		public String sheetname;
		public String[] columns;
		public ArrayList<ContentValues> cv;
	}

	/*
	*Classe para importar desde un fichero CSV
	* */
	public static ArrayList<ContentValues> Import(String fileName) throws IOException {
		ArrayList<ContentValues> retVal = new ArrayList<>();
		CSVReader reader = null;
		String[] columnnames = null;
		String[] nextLine;
		Boolean firstline = true;

		try {
			// Fields are split on ';' and quoted with '"'. The first line read becomes the header
			// and every later line one record, so a file holding only a header returns an empty
			// list.
			reader = new CSVReader(new FileReader(fileName),';','"','\n');
			while ((nextLine = reader.readNext())!=null) {
				if (firstline){
					columnnames = nextLine;
					firstline = false;
				}else {
					ContentValues registro = new ContentValues();
					for (Integer indx = 0; indx < nextLine.length; indx++) {
						// A data line with more fields than the header throws
						// ArrayIndexOutOfBoundsException here; the catch below logs it, and the
						// records already collected are still returned. A line with fewer fields
						// leaves the trailing keys absent, and a repeated header name keeps the
						// value of its last column.
						registro.put(columnnames[indx], nextLine[indx]);
					}
					retVal.add(registro);
				}
			}
		} catch (Exception e) {
			// A missing or unreadable file also ends up here, so callers get an empty list rather
			// than an exception.
			Log.e("gsGenericImportExport.Import", "Error to read the file ");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("gsGenericImportExport.Import", "Error to close the file ");
				}
			}
		}
		return retVal;
	}

	/*
	*Classe para exportar a un fichero CSV
	* */
	public static boolean Export(ArrayList<ContentValues> records,String fileName){
		List<String[]> traspaso = new ArrayList<String[]>();
		String[] line;
		Iterator<ContentValues> it = records.iterator();
		ContentValues c;
		Boolean firstrecord = true;
		StringWriter writer = new StringWriter();
		Set<Map.Entry<String, Object>> s = null;
		int i;

		while(it.hasNext()){
			c=it.next();
			// The header comes from the first record's keys in the iteration order of its
			// valueSet. s keeps that key set so every later row is written in the same column
			// order.
			if (firstrecord){
				s=c.valueSet();
				Iterator it2=s.iterator();
				i=0;
				line = new String[c.size()];
				while(it2.hasNext()){
					line[i++] = ((Map.Entry<String, Object>)it2.next()).getKey().toString();
				}
				traspaso.add(line);
				firstrecord=false;
			}

			line = new String[s.size()];

			// look the data by content
			Iterator it2=s.iterator();
			i=0;
			while(it2.hasNext()){
				// Keys missing from a later record give null, written as an empty field, and keys
				// found only in later records are dropped. Example: a first record with keys a and
				// b and a second with a and c give columns a and b, with b empty on the second
				// data row.
				line[i++] = c.getAsString(((Map.Entry<String, Object>)it2.next()).getKey().toString());
			}
			traspaso.add(line);

		}

		// Storage is checked only after all rows are built. An empty records list still reaches
		// this point and produces an empty file.
		if (!availableToWrite()) {
			return false;
		}

		try {
			// The whole CSV is rendered into the in-memory StringWriter first, so the file is not
			// touched if formatting fails.
			CSVWriter myCsv = new CSVWriter(writer,';','"','\n');
			myCsv.writeAll(traspaso);
		} catch (Exception ex){
			Log.e("gsGenericImportExport.Export", "Error to build the file");
			return false;
		}

		try {
			File file = new File(fileName);
			// FileOutputStream truncates an existing file, and this OutputStreamWriter encodes
			// with the platform default charset.
			OutputStreamWriter fileout = new OutputStreamWriter(new FileOutputStream(file));
			try {
				fileout.write(writer.toString());
			} finally {
				fileout.close();
			}
		} catch (Exception ex) {
			Log.e("gsGenericImportExport.Export", "Error to write the file \""+fileName+"\"");
			return false;
		}

		return true;
	}

	/*
	* Check el estado media y activacion
	* */
	public static boolean availableToWrite() {
		// Only MEDIA_MOUNTED yields true. MEDIA_MOUNTED_READ_ONLY marks storage readable but not
		// writable, and every other state leaves both flags false.
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		boolean retVal;

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We available to write and read
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We only available to read
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}

		retVal = mExternalStorageAvailable && mExternalStorageWriteable;

		return retVal;
	}

	/*
	* Exportacion a fichero XLS
	* */
	public static boolean ExportXLS(XLSContent[] records,String filename) {
		HSSFWorkbook workbook = new HSSFWorkbook();

		// Sheets are added in array order, each created and filled through ExportXLSInner and
		// ProcessXLSContent before storage is checked.
		for (XLSContent cont:records){
			ExportXLSInner(cont.sheetname,cont.columns,cont.cv,workbook);
		}

		if (!availableToWrite()) {
			return false;
		}

		try {
			// The .xls bytes go straight from the workbook to the file, replacing any existing
			// content.
			FileOutputStream out = new FileOutputStream(filename);
			try {
				workbook.write(out);
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			Log.e("gsGenericImportExport.ExportXLS", "Error to write the file \"" + filename + "\"");
			return false;
		}

		return true;
	}

	/**
	 * Creates the named sheet on the shared workbook and fills it. The result is always true, and
	 * ExportXLS ignores it.
	 */
	private static boolean ExportXLSInner(String sheet, String[] Columns,ArrayList<ContentValues> records,HSSFWorkbook workbook){
		HSSFSheet worksheet;

		worksheet = workbook.createSheet(sheet);

		ProcessXLSContent(Columns,records, worksheet);

		return true;
	}

	/**
	 * Writes the header into row 0 and the records from row 1 on, one cell per entry of Columns,
	 * so column order comes from Columns and not from the records. Example: Columns {Nombre,
	 * CodBarras} with two records give rows 0 to 2, with column 1 styled as text. An empty records
	 * list never enters the loop, so that sheet gets no header row either.
	 */
	private static void ProcessXLSContent(String[] Columns, ArrayList<ContentValues> records, HSSFSheet worksheet) {
		Iterator<ContentValues> it = records.iterator();
		ContentValues c;
		Boolean firstrecord = true;
		StringWriter writer = new StringWriter();
		int i;
		int row = 0;

		// for each row
		while(it.hasNext()){
			HSSFRow worksheetrow = worksheet.createRow(row);
			c=it.next();

			// write the column names
			if (firstrecord){
				i=0;
				for (String col:Columns){
					HSSFCell column = worksheetrow.createCell(i++);
					// A column named CodBarras (case-insensitive) gets a default column style with
					// the "@" text format. Each such column creates its own style object.
					if (pBasics.isEqualsIgnoreCase("CodBarras",col)){
						DataFormat poiFormat = worksheet.getWorkbook().createDataFormat();
						CellStyle cs = worksheet.getWorkbook().createCellStyle();
						cs.setDataFormat(poiFormat.getFormat("@"));
						worksheet.setDefaultColumnStyle(i-1,cs);
					}

					column.setCellValue(col);
				}
				// The header used the row created for the first record, so a new row is created
				// here and the first record lands in row 1.
				row++;
				worksheetrow = worksheet.createRow(row);
				firstrecord=false;
			}

			// write the rows
			i=0;
			for (String col:Columns){
				HSSFCell column;
				if (pBasics.isEqualsIgnoreCase("CodBarras",col)){
					// CodBarras data cells are created as STRING cells, in line with the
					// text-formatted column.
					column = worksheetrow.createCell(i++, CellType.STRING);
					column.setCellType(CellType.STRING);
				} else {
					column = worksheetrow.createCell(i++);
				}

				// Record keys not named in Columns are ignored. A column missing from the record
				// still gets a cell, holding an empty string.
				if (c.containsKey(col)) {
					column.setCellValue(c.getAsString(col));
				} else {
					column.setCellValue("");
				}
			}
			row++;
		}
	}

	/*
	* Importacion desde fichero XLS
	* */
	public static XLSContent[] ImportXLS(String filename) {

		HSSFWorkbook workbook;

		try {
			// Reads the whole workbook into memory. Any failure opening or parsing it returns an
			// empty array, the same result as a workbook with no sheets.
			FileInputStream in = new FileInputStream(filename);
			workbook = new HSSFWorkbook(in);
			in.close();
		} catch (Exception ex) {
			Log.e("gsGenericImportExport.ImportXLS", "Error reading the file \"" + filename + "\"");
			return new XLSContent[] {} ;
		}


		int numberOfSheets = workbook.getNumberOfSheets();

		XLSContent retval;
		ArrayList<XLSContent> desglose = new ArrayList<gsGenericImportExport.XLSContent>();
		// Sheets come back in workbook order. ProcessXLSSheet returns null only for a null sheet,
		// so each sheet normally gives one entry, even an empty one.
		for (Sheet sh:workbook)
		{
			retval = ProcessXLSSheet(sh);  // return some struct
			if (retval!=null)
				desglose.add(retval);
		}

		return desglose.toArray(new XLSContent[desglose.size()]);
	}

	public static XLSContent ProcessXLSSheet(Sheet sh){
		if (sh==null)
			return null;

		XLSContent retval = new XLSContent();
		ContentValues rec;

		FormulaEvaluator evaluator = sh.getWorkbook().getCreationHelper().createFormulaEvaluator();
		retval.sheetname=sh.getSheetName();

		retval.cv = new ArrayList<ContentValues>();

		// -- internal loop ---
		boolean firstrow=true;
		DataFormatter formatter = new DataFormatter();  // para capturar todas las celdas sin importar si son string o numericas

		// The first physically present row, whatever its index, is the header. columns is sized by
		// that row's getLastCellNum, so each header cell lands at its own column index and gaps
		// stay null. A sheet with no rows leaves columns null and cv empty.
		for (Row row : sh) {
			if (firstrow) {
				retval.columns = new String[row.getLastCellNum()];
				for (Cell cell : row) {
					// evaluateInCell replaces a formula in the cell with its computed value, so
					// the loaded workbook changes in memory and the reads below see plain values.
					// A numeric header is stored through String.valueOf, so 5 becomes "5.0".
					Cell cellValue = evaluator.evaluateInCell(cell);
					// Read columns -- inicializar las columnas -- se usaran para el acceso a los datos
					if (cellValue.getCellTypeEnum() == CellType.NUMERIC)
						retval.columns[cell.getColumnIndex()] = String.valueOf(cell.getNumericCellValue());
					else
						retval.columns[cell.getColumnIndex()] = cell.getStringCellValue();
				}
				firstrow=false;
				continue;
			}
			rec = new ContentValues();
			// read data
			for (Cell cell : row) {
				// Cells past the header width, or under a null or empty header name, are skipped.
				// A data row with no usable cells therefore still yields an empty record.
				if (cell.getColumnIndex() < retval.columns.length && pBasics.isNotNullAndEmpty(retval.columns[cell.getColumnIndex()])){
					// Columns whose header equals one of these names read numbers through
					// DataFormatter, which renders the number as displayed. For example 7 becomes
					// "7" rather than the "7.0" the general branch gives.
					if (pBasics.isEquals("Codigo",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("CodigoArticulo",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("OrderCocina",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("GrupoProd",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("TipoPack",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("Tipo",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("Familia",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("IVA",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("IVA2",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("IdFiscal",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("TipoImpuesto",retval.columns[cell.getColumnIndex()]) ||
                            pBasics.isEquals("Telefono",retval.columns[cell.getColumnIndex()]) ||
                            pBasics.isEquals("CPostal",retval.columns[cell.getColumnIndex()]) ||
							pBasics.isEquals("CodBarras",retval.columns[cell.getColumnIndex()])) {
	                        Cell cellValue = evaluator.evaluateInCell(cell);
	                        // leer columnas que suelen salir mal codificadas por ir con numeros pero que realmente son STRINGS
							if (cellValue.getCellTypeEnum() == CellType.NUMERIC)
								rec.put(retval.columns[cell.getColumnIndex()], formatter.formatCellValue(cell));
							else
								rec.put(retval.columns[cell.getColumnIndex()], cell.getStringCellValue());
						}
					else {
                        Cell cellValue = evaluator.evaluateInCell(cell);
						// Other columns keep their raw types. Numbers go through
						// String.valueOf(double), so 7 becomes "7.0" and 12345678 becomes
						// "1.2345678E7"; booleans become "true" or "false"; all other cells go
						// through getStringCellValue.
						if (cellValue.getCellTypeEnum() == CellType.NUMERIC)
							rec.put(retval.columns[cell.getColumnIndex()], String.valueOf(cell.getNumericCellValue()));
						else if (cellValue.getCellTypeEnum() == CellType.BOOLEAN)
							rec.put(retval.columns[cell.getColumnIndex()], String.valueOf(cell.getBooleanCellValue()));
						else
							rec.put(retval.columns[cell.getColumnIndex()], cell.getStringCellValue());
					}
				}
			}
			retval.cv.add(rec);
		}

		return retval;
	}

}
