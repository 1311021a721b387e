/*
 * Exports the till's data as an audit bundle in the GDPdU index format. The bundle is one folder
 * holding an index.xml that describes each table, a copy of the bundled DTD that index.xml names,
 * and seven semicolon-separated CSV files. ExportInformation runs the steps in a fixed order and
 * stops at the first one that fails, returning its ExportResultCodes value. FillTablesInformation
 * builds the static table catalogue that GenerateXMLTable turns into XML, so each CSV writer must
 * emit columns in the order its catalogue entry declares. Every CSV row goes through AddCSVLine.
 * The static iFormat and uFormat formatters are shared state: each receipt generator recreates
 * them before its per-row helpers read them.
 */
package com.zenvatix.siodroid.exporters;

import android.content.ContentValues;
import android.util.Log;
import android.util.Xml;

import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.structs.ZData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * ExportInformation is the entry point that runs every generator below against a target folder and
 * a date range.
 */
public class cExporterGERMANY extends cExporterSkeleton {

    /**
     * Two-decimal ("0.00") formatter read by the receipt row helpers. It is reassigned by each
     * receipt generator before its rows are written, so a row helper called without such a
     * generator having run first would see a null or stale formatter.
     */
    static DecimalFormat iFormat;
    /**
     * Whole-number ("0") formatter, set alongside iFormat by the receipt generators.
     * GenerateCSVFileZ declares locals with the same two names that shadow these fields.
     */
    static DecimalFormat uFormat;
    /**
     * Table catalogue rebuilt from scratch by FillTablesInformation on every GenerateXMLString
     * call and then walked in insertion order to write one Table element per entry.
     */
    private static BundledFiles mBundledFiles;
    /**
     * Encoding used for every CSV record and for the copied DTD. String.getBytes replaces any
     * character that ISO-8859-1 cannot represent with its replacement byte, whereas index.xml is
     * written with the platform default charset.
     */
    private static String CHARSET = "ISO-8859-1";

    /**
     * Declares the seven tables and their columns in the same order the CSV generators write them.
     * Adding, removing or moving a column here also requires the same change in the matching
     * header and row AddCSVLine calls, or index.xml would describe the wrong field. Alphanumeric
     * columns record their length in MAXLENGTH, numeric ones pass 0, and each AddField returns the
     * table so that the calls chain.
     */
    private static void FillTablesInformation() {
        // **********************************
        // ******* INCICES DE TABLAS ********
        // **********************************
        mBundledFiles = new BundledFiles();
        // ********* TABLA DE LOGS DE PROGRAMACION ***********
        mBundledFiles.AddTable("Logs.csv", "Program logs", "List of all modifications done on Setup Mode.")
                .AddField("Datum", "Event date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Event time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Benutzer", "User that creates the event", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Aktion", "Program modification done", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 1024);

        // ********* TABLA DE USUARIOS ***********
        mBundledFiles.AddTable("Users.csv", "Users List", "List of all users in the system.")
                .AddField("Code", "User code", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Name", "User name", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 60)
                .AddField("Zugriffstyp", "User type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50);

        // ********* TABLA DE CABECERAS DE TICKET ***********
        mBundledFiles.AddTable("ReceiptHeaders.csv", "Receipt Totals", "List of all issued receipts with the total amounts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Benutzer", "User that finalizes the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Wert", "Amount of the receipt with taxes included", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuerpflichtig", "Amount of the receipt without taxes", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuern", "Taxes of the receipt", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Rabatt", "Amount of discounts", BundledFiles.BundledTable.ColumnKind.Numeric, 0);

        // ********* TABLA DE LINEAS DE TICKET ***********
        mBundledFiles.AddTable("ReceiptLines.csv", "Receipt Lines", "List of all lines of the issued receipts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Linie", "Receipt line", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Artikel", "Name of the article of the line", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Einheiten", "Units sold", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Betrag", "Unit price", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("LinieBetrag", "Total amount of the line", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuern", "Tax applied to the line", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("RabattProzent", "Discount percentage applied to the line", BundledFiles.BundledTable.ColumnKind.Numeric, 0);

        // ********* TABLA DE IMPUESTOS DE TICKET ***********
        mBundledFiles.AddTable("ReceiptTaxes.csv", "Receipt Taxes", "List of all taxes of the issued receipts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Steuern", "Applied tax", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Steuerpflichtig", "Taxable Amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Betrag", "Tax amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0);

        // ********* TABLA DE COBROS DE TICKET ***********
        mBundledFiles.AddTable("ReceiptPayments.csv", "Receipt payment media", "List of all payment media of the issued receipts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Zahlungsmittel", "Payment media", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Wert", "Amount paid", BundledFiles.BundledTable.ColumnKind.Numeric, 0);

        // ********* TABLA DE INFORMES Z ***********
        mBundledFiles.AddTable("ZReports.csv", "Closed Z Reports", "List of all closed Z reports.")
                .AddField("ZNummer", "Z report number", BundledFiles.BundledTable.ColumnKind.Numeric, 0, 0)
                .AddField("Terminal", "Terminal number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("VonDatum", "Z report Initial Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("VonZeit", "Z report Initial Time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("BisDatum", "Z report End Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("BisZeit", "Z report End Time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("VonRechnung", "Initial Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("BisRechnung", "End Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Konzept", "Information concept", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Zahlungsmittel", "Payment media used", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Zahler", "Payment media counter", BundledFiles.BundledTable.ColumnKind.Numeric, 0, 0)
                .AddField("Betrag", "Payment media amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("SteuerTyp", "Applied Tax", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Steuerpflichtig", "Taxable amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuer", "Tax amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0);

    }

    // **************************** VISUALIZACION EN ANDROID
    @Override
    public String getConfigurationCaption() {
        // No configuration caption is provided by this exporter.
        return null;
    }

    // ************************************************************************************
    // ************************************************************************************
    // ************************************************************************************
    // PROYECTADO PARA ALEMANIA
    // ************************************************************************************
    // ************************************************************************************
    // ************************************************************************************

    @Override
    protected String getFieldHeader() {
        return "GERMANY_";
    }

    @Override
    protected void defineFields() {
    }

    /**
     * Writes index.xml into iRoot and replaces any previous copy because append is false. The
     * serialized text is post-processed before it is written; see the RecordDelimiter note in
     * GenerateXMLTable. The method returns false only when opening, writing or closing the file
     * throws an IOException.
     */
    public boolean GenerateXMLFile(String iRoot) {
        File t = new File(iRoot, "index.xml");
        FileOutputStream f;

        try {
            f = new FileOutputStream(t, false);

            StringWriter w = GenerateXMLString();
            if (w != null) {
                String txt = w.toString();
                if (pBasics.isNotNullAndEmpty(txt))
                    txt = txt.replace("&amp;", "&");

                // getBytes without a charset uses the platform default, which on Android is UTF-8,
                // matching the encoding declared by startDocument in GenerateXMLString.
                f.write(txt.getBytes());
            }
            f.close();
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    /**
     * Writes a child element of the form <attributeName>value</attributeName> rather than an XML
     * attribute; every property of the index is expressed this way. A null serializer makes the
     * call do nothing. An IOException from the serializer is printed and swallowed, so the calling
     * method carries on with the next element.
     */
    public void GenerateAtribute(XmlSerializer serializer, String namespace, String attributeName, String value) {
        if (serializer != null) {
            try {
                serializer.startTag("", attributeName);
                serializer.text(value);
                serializer.endTag("", attributeName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the whole index document in memory: a DataSet root with its Version, the DataSupplier
     * block, then one Media element holding one Table element per catalogue entry.
     * FillTablesInformation runs first because GenerateXMLTable reads mBundledFiles, which stays
     * null until that call.
     */
    public StringWriter GenerateXMLString() {
        FillTablesInformation();

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter w = new StringWriter();
        try {
            serializer.setOutput(w);
            // Asks the serializer to put elements on separate indented lines. This is an xmlpull
            // feature name and is set before any content is written.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("UTF-8", false);
            // docdecl writes "<!DOCTYPE" followed directly by this text and ">", so the leading
            // space is what separates the keyword from DataSet. The SYSTEM identifier is a bare
            // file name that resolves next to index.xml, which is where GenerateDTDFile places its
            // copy.
            serializer.docdecl(" DataSet SYSTEM \"gdpdu-01-08-2002.dtd\"");
            serializer.startTag("", "DataSet");
            GenerateAtribute(serializer, "", "Version", "1.0");

            // ********** GENERAR DATOS PROVEEDOR
            GenerateXMLDataSupplier(serializer);

            // ***********************************************************************************
            // ********************************************************************* GENERAR MEDIA
            // ***********************************************************************************
            serializer.startTag("", "Media");
            // The single Media element carries a fixed name, and every table of the export is
            // listed inside it.
            GenerateAtribute(serializer, "", "Name", "CD Nummer 1");

            // Tables are written in the order FillTablesInformation added them.
            for (BundledFiles.BundledTable iter : mBundledFiles.BundledTables) {
                // **************************************
                // ************** GENERAR TABLAS ********
                // **************************************
                GenerateXMLTable(serializer, iter);
            }

            // ************************************************
            // ********************************* FIN DE MEDIA
            // ************************************************
            serializer.endTag("", "Media");

            // ************************************************
            // ******************************** FIN DE DATASET
            // ************************************************
            serializer.endTag("", "DataSet");
            // endDocument closes any tags still open and flushes everything into the StringWriter.
            serializer.endDocument();

        } catch (IOException e) {
            // On a serializer failure the writer is returned holding whatever had been serialized
            // so far, and GenerateXMLFile writes that text as it is.
            return w;
        }
        return w;
    }

    /**
     * Writes the DataSupplier block. Name combines a fixed label with pBasics.GetVersion(), while
     * Location and Comment are written as empty elements. IOExceptions from the serializer
     * propagate to the catch in GenerateXMLString.
     */
    private void GenerateXMLDataSupplier(XmlSerializer xml) throws IOException {
        xml.startTag("", "DataSupplier");
        GenerateAtribute(xml, "", "Name", "SIODROID " + pBasics.GetVersion());
        GenerateAtribute(xml, "", "Location", "");
        GenerateAtribute(xml, "", "Comment", "");
        xml.endTag("", "DataSupplier");
    }

    /**
     * Describes one CSV file: its URL (the file name placed next to index.xml), display name,
     * description and number symbols, then a VariableLength block with the delimiters and one
     * VariableColumn per catalogue column. The order of the VariableColumn elements is the field
     * order a reader assumes in the CSV, so it must match the AddCSVLine calls of the
     * corresponding generator.
     */
    private void GenerateXMLTable(XmlSerializer serializer, BundledFiles.BundledTable iTable) throws IOException {
        // **********************************
        // *****Generar Cabecera de tabla
        // **********************************
        serializer.startTag("", "Table");

        GenerateAtribute(serializer, "", "URL", iTable.URL);
        GenerateAtribute(serializer, "", "Name", iTable.NAME);
        GenerateAtribute(serializer, "", "Description", iTable.DESCRIPTION);
        // Every table gets the BundledTable defaults, "," and ".". The CSV numbers are formatted
        // with psCommon.siodroidDecimalFormatSymbols, so those symbols must produce the same
        // separators for the declared format to describe the values correctly.
        GenerateAtribute(serializer, "", "DecimalSymbol", iTable.DECIMALSYMBOL);
        GenerateAtribute(serializer, "", "DigitGroupingSymbol", iTable.DIGITGROUPINGSYMBOL);

        serializer.startTag("", "Range");
        GenerateAtribute(serializer, "", "From", "2");
        serializer.endTag("", "Range");

        serializer.startTag("", "VariableLength");
        // The ";" here matches the separator AddCSVLine places between values, which is also why
        // AddCSVLine deletes semicolons from each value.
        GenerateAtribute(serializer, "", "ColumnDelimiter", ";");
        // This is written through serializer.text, so it only survives as a CR LF reference
        // because of the "&amp;" replacement in GenerateXMLFile. It must match the "\r\n" that
        // AddCSVLine appends.
        GenerateAtribute(serializer, "", "RecordDelimiter", "&#13;&#10;");

        // **************************************
        // *****Generar Campos de tabla
        // **************************************
        for (BundledFiles.BundledTable.BundledTableColumn iColumn : iTable.COLUMNS) {
            serializer.startTag("", "VariableColumn");
            GenerateAtribute(serializer, "", "Name", iColumn.NAME);
            GenerateAtribute(serializer, "", "Description", iColumn.DESCRIPTION);

            // Alphanumeric columns get an empty AlphaNumeric element. Numeric columns get a
            // Numeric element with an Accuracy child only when ACCURACY is non-zero. For example,
            // Wert keeps the constructor default of 2 and is declared with Accuracy 2, while
            // ZNummer and Zahler were added with 0 decimals, so their Numeric element stays empty.
            switch (iColumn.KIND) {
                case Alphanumeric:
                    serializer.startTag("", "AlphaNumeric");
                    serializer.endTag("", "AlphaNumeric");
                    break;
                case Numeric:
                    serializer.startTag("", "Numeric");
                    if (iColumn.ACCURACY != 0) {
                        GenerateAtribute(serializer, "", "Accuracy", String.valueOf(iColumn.ACCURACY));
                    }
                    serializer.endTag("", "Numeric");
                    break;
                // ColumnKind has only the two values handled above; any other kind would fall
                // through here and its VariableColumn would get no type element.
                default:
                    break;
            }

            serializer.endTag("", "VariableColumn");

        }

        // **********************************
        // *****Cerrar Cabecera de tabla
        // **********************************
        serializer.endTag("", "VariableLength");

        // **********************************
        // *****Cerrar Cuerpo de tabla
        // **********************************
        serializer.endTag("", "Table");
    }

    /**
     * Copies the DTD shipped in the app assets into iRoot under the file name that the DOCTYPE in
     * index.xml refers to. The assets are reached through cCore.context, which must already be
     * set. The method returns false if the asset can't be opened, the target can't be created or
     * closed, or TransferDTD reports a failure.
     */
    private boolean GenerateDTDFile(String iRoot) {
        InputStream in;

        try {
            in = cCore.context.getAssets().open("gdpdu-01-08-2002.dtd");
        } catch (IOException e) {
            return false;
        }

        File t = new File(iRoot, "gdpdu-01-08-2002.dtd");
        FileOutputStream s;

        try {
            s = new FileOutputStream(t, false);

            // The output file is closed even when the copy failed, and the copy's result becomes
            // the method's result.
            boolean iRet = TransferDTD(in, s);

            s.close();

            // At this point the DTD has already been written, so a failure to close the asset
            // stream is only printed and does not change the result.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return iRet;
        } catch (IOException e) {
            return false;
        }

    }

    /**
     * Reads the asset as UTF-8 text line by line and writes each line back in CHARSET followed by
     * CR LF. The copy therefore always uses CR LF line breaks whatever the asset used, and ends
     * with one even if the asset's last line had none. Neither stream is closed here;
     * GenerateDTDFile opens and closes both.
     */
    private boolean TransferDTD(InputStream iIn, FileOutputStream iOut) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(iIn, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                iOut.write((line + "\r\n").getBytes(CHARSET));

            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one CSV record: every semicolon is deleted from each value, the values are joined
     * with ";", the record ends with CR LF, and the bytes are encoded in CHARSET. For example,
     * ("N", "a;b", "3,50") becomes "N;ab;3,50\r\n". It returns false for a null stream or a failed
     * write. Generators that track errors mark their whole file as failed but keep writing the
     * remaining rows.
     */
    public boolean AddCSVLine(FileOutputStream iOut, String... textos) {
        // ****************************************
        // ********** ITERAR SOBRE TEXTOS
        // ****************************************
        if (iOut != null)
            try {
                String txt = "";
                for (String iText : textos)
                    txt += iText.replace(";", "") + ";";

                // Drops the separator appended after the last value before adding the record
                // delimiter. Every call in this class passes at least two values, so txt is never
                // empty here.
                txt = txt.substring(0, txt.length() - 1) + "\r\n";
                iOut.write(txt.getBytes(CHARSET));

                return true;
            } catch (UnsupportedEncodingException e) {
                // When the charset is not available, a diagnostic text encoded in the default
                // charset is written into the CSV in place of the record, and the call still
                // reports failure.
                try {
                    iOut.write(("Character conversion failure using " + CHARSET).getBytes());
                } catch (Exception ex) {
                    return false;
                }

                return false;
            } catch (IOException e) {
                return false;
            }

        return false;
    }

    // *************************************************************************
    // ******** TABLA : CABECERAS DE TICKET
    // *************************************************************************
    protected boolean GenerateCSVFileReceiptsHeadersInternal(FileOutputStream iOut, pCursor dr, String tp) {
        String compDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));
        String compTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));
        double disc = dr.getDouble("Descuento");
        if (disc < 0.02 && disc > -0.02)
            disc = 0;
        disc = disc * -1;

        return AddCSVLine(iOut, tp, dr.getString("CajaFiscal"), dr.getString("CodigoFiscal"), compDate, compTime,
                dr.getString("UsuarioCobro"), iFormat.format(dr.getDouble("Importe")),
                iFormat.format(dr.getDouble("BaseImponible")), iFormat.format(dr.getDouble("Impuestos")),
                iFormat.format(disc));
    }

    /**
     * Creates ReceiptHeaders.csv, writes the column-name row, then runs the same query against two
     * databases in turn: first "main", then "training". Only headers with Estado 'A' are exported,
     * in FechaCobro order within each database. Typ comes from the sign of Importe: zero or
     * positive gives Normal and negative gives Gutschrift, with a Training variant of each for the
     * second database. A row that fails makes the result false while the loop continues, and any
     * exception returns false at once.
     */
    protected boolean GenerateCSVFileReceiptsHeaders(String iRoot, pDateRange iRange) {
        File t = new File(iRoot, "ReceiptHeaders.csv");
        FileOutputStream f;

        // Resets the shared formatters before any row helper reads them; both use the symbols from
        // psCommon.
        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {
            boolean iError;

            f = new FileOutputStream(t, false);
            // The result of the column-name row seeds iError, so a failed header alone makes the
            // method return false even if every data row succeeds.
            iError = !AddCSVLine(f, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Benutzer", "Wert", "Steuerpflichtig",
                    "Steuern", "Rabatt");

            String sqlFac = "";

            // With AllDates set, the range is ignored. Otherwise both bounds are inclusive and
            // FechaCobro is compared with the strings produced by pBasics.getFieldFromDate.
            if (iRange.AllDates)
                sqlFac = "SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro asc";
            else
                sqlFac = "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" +
                        pBasics.getFieldFromDate(iRange.FromDate) + "' and Fechacobro <= '" +
                        pBasics.getFieldFromDate(iRange.ToDate) + "' order by FechaCobro asc";


            // ********* CREAR GENERICOS MAIN
            gsGenericDataSource g = new gsGenericDataSource(null);
            // Each gsGenericDataSource is bound to one named connection, which is how one SQL text
            // is run once per database.
            g.setConnectionId("main");
            g.setQuery(sqlFac);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsHeadersInternal(f, g.GetCursor(), "Normal"))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsHeadersInternal(f, g.GetCursor(), "Gutschrift"))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            // The main source is closed and destroyed before g is reassigned to the training
            // connection.
            g.CloseDataConnection();
            g.Destroy();

            // ********* CREAR GENERICOS TRAINING
            g = new gsGenericDataSource(null);
            g.setConnectionId("training");
            g.setQuery(sqlFac);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsHeadersInternal(f, g.GetCursor(), "Training"))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsHeadersInternal(f, g.GetCursor(), "Gutschrift Training"))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            f.close();

            // Returns true only if the column-name row and every data row from both databases were
            // written.
            return !iError;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    // *************************************************************************
    // ******** TABLA : LINEAS DE TICKET
    // *************************************************************************
    protected boolean GenerateCSVFileReceiptsLinesInternal(FileOutputStream iOut, pCursor dr, String tp, String TaxName, String ArtName) {
        String compDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));
        String compTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));
        double disc = dr.getDouble("PorcentajeDescuento") * -1;

        // The receipt line is CodigoLinea: the tax row's own "Linea" (LI.*) shadows the line's.
        return AddCSVLine(iOut, tp, dr.getString("CajaFiscal"), dr.getString("CodigoFiscal"), compDate, compTime,
                dr.getString("CodigoLinea"), ArtName, iFormat.format(dr.getDouble("Unidades")),
                iFormat.format(dr.getDouble("ImporteUnitario")), iFormat.format(dr.getDouble("ImporteTotal")), TaxName,
                iFormat.format(disc));
    }

    /**
     * Joins each active ticket line to its active header and to a single tax row, and writes one
     * CSV row per result. The main query also joins the article and tax master tables so that the
     * names come straight from SQL. The training query leaves those joins out, so names are looked
     * up per row through cTicket instead. Typ follows the sign of the header's Importe, as in the
     * headers file.
     */
    protected boolean GenerateCSVFileReceiptsLines(String iRoot, pDateRange iRange) {
        File t = new File(iRoot, "ReceiptLines.csv");
        FileOutputStream f;

        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {
            boolean iError;

            f = new FileOutputStream(t, false);
            iError = !AddCSVLine(f, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Linie", "Artikel", "Einheiten",
                    "Betrag", "LinieBetrag", "Steuern", "RabattProzent");

            String sqlFac = "";
            String sqlAbo = "";
            if (iRange.AllDates) {
                sqlFac = "SELECT LT.*, CT.*, LI.*, AR.Nombre as \"ArtNombre\", IM.Nombre as \"TaxNombre\" FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket ";
                // The derived table LI groups td_LineasTicketImpuestos by ticket line with
                // max(Impuesto), so a line carrying several tax rows still yields one CSV row. The
                // inner join drops any line that has no tax row at all.
                sqlFac += "inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea ";
                // These are inner joins, so a main line whose article or tax code has no master
                // row is left out of the export.
                sqlFac += "join tm_Articulos AR on AR.Codigo = LT.Articulo ";
                sqlFac += "join tm_Impuestos IM on IM.Codigo = LI.Impuesto ";
                sqlFac += "where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc";

                // The training query selects no name aliases, so it needs no master-table joins.
                sqlAbo = "SELECT LT.*, CT.*, LI.* FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket ";
                sqlAbo += "inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea ";
                sqlAbo += "where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc";
            } else {
                sqlFac = "SELECT LT.*, CT.*, LI.*, AR.Nombre as \"ArtNombre\", IM.Nombre as \"TaxNombre\" FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket ";
                // In the ranged variant the date bounds sit in the ON clause of the header join
                // instead of WHERE; for an inner join the rows returned are the same.
                sqlFac += "and CT.FechaCobro >= '" + pBasics.getFieldFromDate(iRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(iRange.ToDate) + "' ";
                sqlFac += "inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea ";
                sqlFac += "join tm_Articulos AR on AR.Codigo = LT.Articulo ";
                sqlFac += "join tm_Impuestos IM on IM.Codigo = LI.Impuesto ";
                sqlFac += "where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc";

                sqlAbo = "SELECT LT.*, CT.*, LI.* FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket ";
                sqlAbo += "and CT.FechaCobro >= '" + pBasics.getFieldFromDate(iRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(iRange.ToDate) + "' ";
                sqlAbo += "inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea ";
                sqlAbo += "where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc";
            }

            // ********* CREAR GENERICOS MAIN
            gsGenericDataSource g = new gsGenericDataSource(null);
            g.setConnectionId("main");
            g.setQuery(sqlFac);
            g.setIsReadOnly(true);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                String TaxName, ArtName;
                // ArtNombre and TaxNombre are the aliases that only sqlFac selects.
                TaxName = g.GetCursor().getString("TaxNombre");
                ArtName = g.GetCursor().getString("ArtNombre");
                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsLinesInternal(f, g.GetCursor(), "Normal", TaxName, ArtName))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsLinesInternal(f, g.GetCursor(), "Gutschrift", TaxName, ArtName))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            // ********* CREAR GENERICOS TRAINING
            g = new gsGenericDataSource(null);
            g.setConnectionId("training");
            g.setQuery(sqlAbo);
            g.setIsReadOnly(true);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {

                String TaxName, ArtName;
                // The training cursor has no name columns, so the tax and article codes from the
                // row are resolved through cTicket.
                TaxName = cTicket.GetNombreImpuesto(g.GetCursor().getString("Impuesto"));
                ArtName = cTicket.GetNombreArticulo(g.GetCursor().getString("Articulo"));

                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsLinesInternal(f, g.GetCursor(), "Training", TaxName, ArtName))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsLinesInternal(f, g.GetCursor(), "Gutschrift Training", TaxName, ArtName))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            f.close();

            return !iError;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    // *************************************************************************
    // ******** TABLA : IMPUESTOS DE TICKET
    // *************************************************************************
    protected boolean GenerateCSVFileReceiptsTaxesInternal(FileOutputStream iOut, pCursor dr, String tp) {
        String compDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));
        String compTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));

        return AddCSVLine(iOut, tp, dr.getString("CajaFiscal"), dr.getString("CodigoFiscal"), compDate, compTime,
                cTicket.GetNombreImpuesto(dr.getString("Impuesto")), iFormat.format(dr.getDouble("BaseCalculo")),
                iFormat.format(dr.getDouble("ImporteCuota")));
    }

    /**
     * Exports every tax row of every active header, main database first and then training, with
     * the same Typ rules as the headers file. Only the header's Estado filters the rows; the tax
     * rows themselves carry no status condition here.
     */
    protected boolean GenerateCSVFileReceiptsTaxes(String iRoot, pDateRange iRange) {
        File t = new File(iRoot, "ReceiptTaxes.csv");
        FileOutputStream f;

        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {
            boolean iError;

            f = new FileOutputStream(t, false);
            iError = !AddCSVLine(f, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Steuern", "Steuerpflichtig", "Betrag");

            String sqlFac = "";
            if (iRange.AllDates) {
                // This is a comma join with the link in WHERE, equivalent to an inner join, so a
                // header without tax rows contributes nothing.
                sqlFac = "SELECT IT.*, CT.* FROM td_ImpuestosTicket IT, td_CabecerasTicket CT where CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket  order by CT.FechaCobro asc";
            } else {
                sqlFac = "SELECT IT.*, CT.* FROM td_ImpuestosTicket IT, td_CabecerasTicket CT where CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket ";
                sqlFac += "and CT.FechaCobro >= '" + pBasics.getFieldFromDate(iRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(iRange.ToDate) + "'  order by CT.FechaCobro asc";
            }

            // ********* CREAR GENERICOS MAIN
            gsGenericDataSource g = new gsGenericDataSource(null);
            g.setConnectionId("main");
            g.setQuery(sqlFac);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsTaxesInternal(f, g.GetCursor(), "Normal"))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsTaxesInternal(f, g.GetCursor(), "Gutschrift"))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            // ********* CREAR GENERICOS TRAINING
            g = new gsGenericDataSource(null);
            g.setConnectionId("training");
            g.setQuery(sqlFac);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsTaxesInternal(f, g.GetCursor(), "Training"))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsTaxesInternal(f, g.GetCursor(), "Gutschrift Training"))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            f.close();

            return !iError;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // *************************************************************************
    // ******** TABLA : COBROS DE TICKET
    // *************************************************************************
    protected boolean GenerateCSVFileReceiptsCobrosInternal(FileOutputStream iOut, pCursor dr, String tp) {
        String compDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));
        String compTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(dr.getString("FechaCobro")));

        return AddCSVLine(iOut, tp, dr.getString("CajaFiscal"), dr.getString("CodigoFiscal"), compDate, compTime,
                cTicket.GetNombreMedioPagoByCodigo(dr.getString("MedioPago")),
                iFormat.format(dr.getDouble("ImporteDelPago")));
    }

    /**
     * Exports the payments of receipts where both the payment and its header have Estado 'A', main
     * database first and then training.
     */
    protected boolean GenerateCSVFileReceiptsCobros(String iRoot, pDateRange iRange) {
        File t = new File(iRoot, "ReceiptPayments.csv");
        FileOutputStream f;

        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {
            boolean iError;

            f = new FileOutputStream(t, false);
            iError = !AddCSVLine(f, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Zahlungsmittel", "Wert");

            String sqlFac = "";
            if (iRange.AllDates) {
                // The payment's own amount is aliased to ImporteDelPago so that the Importe column
                // left in the row is the header total, which decides Normal or Gutschrift. For
                // example, a 20.00 payment on a receipt whose Importe is -20.00 is typed
                // Gutschrift.
                sqlFac = "SELECT CT.CajaFiscal, CT.CodigoFiscal, IT.MedioPago, IT.Importe as \"ImporteDelPago\", CT.FechaCobro, CT.Importe FROM td_CobrosTicket IT, td_CabecerasTicket CT where IT.Estado = 'A' and CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket  order by CT.FechaCobro asc";
            } else {
                sqlFac = "SELECT CT.CajaFiscal, CT.CodigoFiscal, IT.MedioPago, IT.Importe as \"ImporteDelPago\", CT.FechaCobro, CT.Importe FROM td_CobrosTicket IT, td_CabecerasTicket CT where IT.Estado = 'A' and CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket ";
                sqlFac += "and CT.FechaCobro >= '" + pBasics.getFieldFromDate(iRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(iRange.ToDate) + "'  order by CT.FechaCobro asc";
            }

            // ********* CREAR GENERICOS MAIN
            gsGenericDataSource g = new gsGenericDataSource(null);
            g.setConnectionId("main");
            g.setQuery(sqlFac);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsCobrosInternal(f, g.GetCursor(), "Normal"))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsCobrosInternal(f, g.GetCursor(), "Gutschrift"))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            // ********* CREAR GENERICOS TRAINING
            g = new gsGenericDataSource(null);
            g.setConnectionId("training");
            g.setQuery(sqlFac);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                if (g.GetCursor().getDouble("Importe") >= 0) {
                    if (!GenerateCSVFileReceiptsCobrosInternal(f, g.GetCursor(), "Training"))
                        iError = true;
                } else {
                    if (!GenerateCSVFileReceiptsCobrosInternal(f, g.GetCursor(), "Gutschrift Training"))
                        iError = true;
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            f.close();

            return !iError;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // *************************************************************************
    // ******** TABLA : PROGRAMMING LOGS
    // *************************************************************************
    protected boolean GenerateCSVFileLogs(String iRoot, pDateRange iRange) {
        File t = new File(iRoot, "Logs.csv");
        FileOutputStream f;

        try {
            f = new FileOutputStream(t, false);
            AddCSVLine(f, "Datum", "Zeit", "Benutzer", "Aktion");

            String sqlLog = "";
            if (iRange.AllDates) {
                sqlLog = "SELECT * FROM ts_ProgrammingLog order by Date";
            } else {
                // Both range bounds are inclusive and are compared as the strings produced by
                // getFieldFromDate.
                sqlLog = "SELECT * FROM ts_ProgrammingLog where Date >= '" + pBasics.getFieldFromDate(iRange.FromDate) + "' and Date <= '" + pBasics.getFieldFromDate(iRange.ToDate) + "' ";
                sqlLog += "order by Date";
            }

            // ********* CREAR GENERICOS MAIN
            gsGenericDataSource g = new gsGenericDataSource(null);
            g.setConnectionId("main");
            g.setQuery(sqlLog);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                AddCSVLine(f, pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(g.GetCursor().getString("Date"))),
                        pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(g.GetCursor().getString("Date"))),
                        g.GetCursor().getString("User"), g.GetCursor().getString("Action"));

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            f.close();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // *************************************************************************
    // ******** TABLA : USERS
    // *************************************************************************
    protected boolean GenerateCSVFileUsers(String iRoot) {
        File t = new File(iRoot, "Users.csv");
        FileOutputStream f;
        String accessType;

        try {
            f = new FileOutputStream(t, false);
            AddCSVLine(f, "Code", "Name", "Zugriffstyp");

            String sqlLog = "SELECT * FROM ts_Usuarios";

            // ********* CREAR GENERICOS MAIN
            gsGenericDataSource g = new gsGenericDataSource(null);
            g.setConnectionId("main");
            g.setQuery(sqlLog);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                accessType = pBasics.isEquals("T", g.GetCursor().getString("TipoAcceso")) ? "Training User" : "Regular User";

                AddCSVLine(f, g.GetCursor().getString("Codigo"), g.GetCursor().getString("Nombre"), accessType);

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            f.close();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // *************************************************************************
    // ******** TABLA : Z Report Information
    // *************************************************************************
    protected boolean GenerateCSVFileZ(String iRoot, pDateRange iRange) {
        File t = new File(iRoot, "ZReports.csv");
        FileOutputStream f;

        // These locals shadow the static fields with the patterns swapped: in this method iFormat
        // ("0") formats counters and uFormat ("0.00") formats amounts.
        DecimalFormat uFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        DecimalFormat iFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        try {
            f = new FileOutputStream(t, false);
            AddCSVLine(f, "ZNummer", "Terminal", "VonDatum", "VonZeit", "BisDatum", "BisZeit", "VonRechnung", "BisRechnung",
                    "Konzept", "Zahlungsmittel", "Zahler", "Betrag", "SteuerTyp", "Steuerpflichtig", "Steuer");

            String sqlLog = "";
            if (iRange.AllDates) {
                sqlLog = "SELECT * FROM td_InformesZ order by Codigo_Z asc";
            } else {
                // A report is included only when its whole period lies inside the range: DeFecha_Z
                // must be at or after FromDate and AFecha_Z at or before ToDate.
                sqlLog = "SELECT * FROM td_InformesZ where DeFecha_Z >= '" + pBasics.getFieldFromDate(iRange.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(iRange.ToDate) + "' ";
                sqlLog += "order by Codigo_Z asc";
            }

            // ********* CREAR GENERICOS MAIN
            gsGenericDataSource g = new gsGenericDataSource(null);
            g.setConnectionId("main");
            g.setQuery(sqlLog);

            g.ActivateDataConnection(true);
            g.GetCursor().moveToFirst();
            while (!g.GetCursor().getCursor().isAfterLast()) {
                int Codigo_Z = g.GetCursor().getInt("Codigo_Z");
                String DataJSON = g.GetCursor().getString("Generated");
                ZData d = null;
                boolean saveDocument = false;

                // An empty Generated column skips parsing and leads to a rebuild below. Malformed
                // JSON makes Gson throw, and the outer catch then returns false for the whole
                // file.
                if (pBasics.isNotNullAndEmpty(DataJSON)) {
                    d = new GsonBuilder().create().fromJson(DataJSON, ZData.class);
                }

                if (d == null) {
                    saveDocument = true;
                    // The report is regenerated by its number, and saveDocument records that the
                    // result must be cached back into the table.
                    d = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, new pDateRange(), Codigo_Z, false);
                }

                //Chequear a veces hay dates null
                if (d != null) {
                    boolean renewZ = false;

                    // A single range with an empty defechafield or afechafield triggers one
                    // rebuild of the whole report; the rebuilt data is not checked a second time.
                    if (d.Rangos != null) {
                        for (ZData.ZRangosData range : d.Rangos) {
                            if (!pBasics.isNotNullAndEmpty(range.defechafield))
                                renewZ = true;
                            if (!pBasics.isNotNullAndEmpty(range.afechafield))
                                renewZ = true;
                        }

                        if (renewZ) {
                            Log.v("GenerateCSVFileZ", "Recreating ... " + Codigo_Z);

                            d = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, new pDateRange(), Codigo_Z, false);
                            saveDocument = true;
                        }
                    }
                }

                // When neither the cache nor a rebuild produced data, one row with only the Z
                // number keeps the report visible in the file, and the other 14 columns are left
                // empty.
                if (d == null) {
                    AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                } else {
                    // The exported data is serialized back into Generated for the row whose
                    // Codigo_Z matches, so the next export reads the cache instead of rebuilding.
                    // A separate source g2 is used because g's cursor is still being walked.
                    if (saveDocument) {
                        Log.v("GenerateCSVFileZ", "Saving ... " + Codigo_Z);

                        gsGenericDataSource g2 = new gsGenericDataSource(null);
                        g2.setConnectionId("main");

                        DataJSON = new GsonBuilder().create().toJson(d, ZData.class);
                        ContentValues args = new ContentValues();
                        args.put("Generated", DataJSON);
                        g2.Modify("td_InformesZ", args, "Codigo_Z = ?", new String[]{String.valueOf(g.GetCursor().getInt("Codigo_Z"))});

                        g2.CloseDataConnection();
                        g2.Destroy();
                    }

                    // Writes one row per range with the terminal, start and end date and time, and
                    // first and last receipt numbers; the concept columns stay empty.
                    if (d.Rangos != null)
                        for (ZData.ZRangosData range : d.Rangos) {
                            String defecha = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(range.defechafield));
                            String afecha = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(range.afechafield));
                            String detime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(range.defechafield));
                            String atime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(range.afechafield));
                            AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), range.caja, defecha, detime, afecha, atime, range.denumero, range.anumero,
                                    "", "", "", "", "", "", "");
                        }

                    // Income, payment and sales entries are merged by concept and payment medium,
                    // so each medium appears once per concept. Income and payment entries add 1 to
                    // the counter each, while sales entries add their units. Every amount passes
                    // through floatValue before it is added.
                    ArrayList<zvalue> zvalues = new ArrayList<zvalue>();
                    if (d.Ingresos != null)
                        for (ZData.ZIngresosData ingreso : d.Ingresos)
                            AddZValue(zvalues, zvaluekind.Ingresos, ingreso.mediopago, 1, ingreso.total.floatValue());
                    if (d.Pagos != null)
                        for (ZData.ZPagosData pago : d.Pagos)
                            AddZValue(zvalues, zvaluekind.Pagos, pago.mediopago, 1, pago.total.floatValue());
                    if (d.Medios != null)
                        for (ZData.ZEntData medio : d.Medios)
                            AddZValue(zvalues, zvaluekind.Ventas, medio.medio_pago, medio.unidades.floatValue(), medio.importe.floatValue());

                    // ***********************************************************************************
                    // ************************* Sacar los valores de los medios de pago
                    // ***********************************************************************************
                    for (zvalue ident : zvalues) {
                        if (ident.Concepto == zvaluekind.Ingresos)
                            AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Einnahmen", ident.FormaPago, iFormat.format(ident.Contador), uFormat.format(ident.Importe), "", "", "");
                    }

                    // ***********************************************************************************
                    // ************************* Sacar los valores de los medios de pago
                    // ***********************************************************************************
                    for (zvalue ident : zvalues) {
                        if (ident.Concepto == zvaluekind.Pagos)
                            AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Zahlungen", ident.FormaPago, iFormat.format(ident.Contador), uFormat.format(ident.Importe), "", "", "");
                    }

                    // ***********************************************************************************
                    // ************************* Sacar los valores de los medios de pago
                    // ***********************************************************************************
                    for (zvalue ident : zvalues) {
                        if (ident.Concepto == zvaluekind.Ventas)
                            AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Vertrieb", ident.FormaPago, iFormat.format(ident.Contador), uFormat.format(ident.Importe), "", "", "");
                    }

                    // ***********************************************************************************
                    // ************************* Sacar los descuentos
                    // ***********************************************************************************
                    if (d.Descuentos != null) {
                        double Contador = 0;
                        double Importe = 0;
                        for (ZData.ZDtoData dto : d.Descuentos) {
                            Contador += dto.unidades_descuento;
                            Importe += dto.importe_descuento;
                        }

                        AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Rabatte", "", iFormat.format(Contador), uFormat.format(Importe), "", "", "");
                    }

                    // ***********************************************************************************
                    // ************************* Sacar los tickets descartados
                    // ***********************************************************************************
                    double Contador = 0;
                    double Importe = 0;
                    // Each discarded receipt adds 1 to the count and its total to the amount, and
                    // the result is a single row. For example, two discarded receipts of 3.00 and
                    // 4.50 give a count of 2 and an amount of 7.50.
                    if (d.TDescartados != null) {
                        for (ZData.ZTicketDescartadoData dto : d.TDescartados) {
                            Contador += 1;
                            Importe += dto.total;
                        }

                        AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Abgebrochene bon", "", iFormat.format(Contador), uFormat.format(Importe), "", "", "");
                    }

                    // ***********************************************************************************
                    // ************************* Generar Impuestos del Reporte
                    // ***********************************************************************************
                    if (d.Imps != null)
                        for (ZData.ZImpData dto : d.Imps)
                            AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "", "", "", "", dto.nombre_impuesto, uFormat.format(dto.base_imponible), uFormat.format(dto.cuota_impuesto));

                    // Every report that has data ends with a TOTAL row carrying d.total in the
                    // Betrag column.
                    AddCSVLine(f, g.GetCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "TOTAL", "", "", uFormat.format(d.total), "", "", "");
                }

                g.GetCursor().moveToNext();
            }
            g.CloseDataConnection();
            g.Destroy();

            f.close();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Concepts for the merged Z values. Ingresos comes from the income list, Pagos from the
     * payment list and Ventas from the sales-per-medium list, and each is printed under its own
     * label.
     */
    enum zvaluekind {Ingresos, Pagos, Ventas}

    /**
     * Searches the list linearly for an entry with the same concept and payment medium, as
     * compared by pBasics.isEquals. A match gets the counter and amount added to it; otherwise a
     * new entry is appended. For example, Ingresos Cash 1/10.00 followed by Ingresos Cash 1/5.00
     * leaves one entry with Contador 2 and Importe 15.00, while Pagos Cash stays a separate entry.
     * A null list is ignored.
     */
    private void AddZValue(ArrayList<zvalue> iList, zvaluekind iConcepto, String iFormaPago, double iContador, double iImporte) {
        if (iList == null) return;

        //buscar el elemento en la lista
        for (zvalue it : iList) {
            if (it.Concepto == iConcepto && pBasics.isEquals(it.FormaPago, iFormaPago)) {
                it.Contador += iContador;
                it.Importe += iImporte;
                return;
            }
        }

        //no lo encontramos
        zvalue nv = new zvalue();
        nv.Concepto = iConcepto;
        nv.FormaPago = iFormaPago;
        nv.Contador = iContador;
        nv.Importe = iImporte;
        iList.add(nv);
    }

    // ***************************************************************************************
    // ************************* ATENDER PETICIONES DE EXPORTACIÓN DE INFORMACIÓN
    // ***************************************************************************************
    public ExportResultCodes ExportInformation(String iRoot, pDateRange iRange) {
        // ********** LA HORA DE COMIENZO ES ... AHORA
        Log.v("ExportInformation", "Begin XML ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        // GenerateXMLFile reads no database, so a failure here means index.xml could not be
        // written to iRoot.
        if (!GenerateXMLFile(iRoot))
            return ExportResultCodes.XMLFAIL;

        Log.v("ExportInformation", "Begin DTD ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateDTDFile(iRoot))
            return ExportResultCodes.DTDFAIL;

        Log.v("ExportInformation", "Begin USERS ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileUsers(iRoot))
            return ExportResultCodes.USERERROR;

        Log.v("ExportInformation", "Begin RECEIPT HEADER ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsHeaders(iRoot, iRange))
            return ExportResultCodes.RECIPTHEADERSERROR;

        Log.v("ExportInformation", "Begin RECEIPT LINES ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsLines(iRoot, iRange))
            return ExportResultCodes.RECEIPTLINESERROR;

        Log.v("ExportInformation", "Begin RECEIPT TAXES ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsTaxes(iRoot, iRange))
            return ExportResultCodes.RECEIPTTAXESERROR;

        Log.v("ExportInformation", "Begin RECEIPT PAYMENTS ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileReceiptsCobros(iRoot, iRange))
            return ExportResultCodes.RECEIPTPAYMENTSERROR;

        Log.v("ExportInformation", "Begin LOGS ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileLogs(iRoot, iRange))
            return ExportResultCodes.LOGERROR;

        Log.v("ExportInformation", "Begin Z ... " + pBasics.getStringFromTimeHHMMSS(new Date()));
        if (!GenerateCSVFileZ(iRoot, iRange))
            return ExportResultCodes.ZERROR;

        // ********** LA HORA DE FIN DE COMIENZO ES ... AHORA
        Log.v("ExportInformation", "END ... " + pBasics.getStringFromTimeHHMMSS(new Date()));

        return ExportResultCodes.OK;
    }

    /**
     * Accumulator for one concept and payment medium: Contador holds the entry count or the summed
     * units, and Importe holds the summed amount. It is an inner class, so each instance belongs
     * to an exporter instance.
     */
    class zvalue {
        zvaluekind Concepto;
        String FormaPago;
        double Contador = 0;
        double Importe = 0;
    }

    /**
     * Catalogue of the files that index.xml describes. AddTable appends tables in call order and
     * returns the new table so that fields can be chained onto it.
     */
    public static class BundledFiles {
        public ArrayList<BundledTable> BundledTables;

        public BundledFiles() {
            BundledTables = new ArrayList<BundledTable>();
        }

        public BundledTable AddTable(String iUrl, String iName, String iDescription) {
            BundledTable n = new BundledTable();
            n.URL = iUrl;
            n.NAME = iName;
            n.DESCRIPTION = iDescription;
            BundledTables.add(n);

            return n;
        }

        /**
         * URL is the CSV file name written next to index.xml. DECIMALSYMBOL and
         * DIGITGROUPINGSYMBOL default to "," and "." and are written as they stand for every
         * table.
         */
        public static class BundledTable {
            public String URL, NAME, DESCRIPTION;
            public String DECIMALSYMBOL = ",";
            public String DIGITGROUPINGSYMBOL = ".";

            public ArrayList<BundledTableColumn> COLUMNS;

            public BundledTable() {
                COLUMNS = new ArrayList<BundledTableColumn>();
            }

            /**
             * Leaves ACCURACY at the constructor default of 2, so a Numeric column added through
             * this overload is declared with two decimals. The table itself is returned so that
             * calls chain.
             */
            public BundledTable AddField(String iName, String iDescription, ColumnKind iKind, int iMaxLength) {
                BundledTableColumn n = new BundledTableColumn();
                n.DESCRIPTION = iDescription;
                n.NAME = iName;
                n.KIND = iKind;
                n.MAXLENGTH = iMaxLength;
                COLUMNS.add(n);

                return this;
            }

            /**
             * Sets the decimal count explicitly. A value of 0 makes GenerateXMLTable omit the
             * Accuracy element, which is how ZNummer and Zahler are declared.
             */
            public BundledTable AddField(String iName, String iDescription, ColumnKind iKind, int iMaxLength, int iDecimals) {
                BundledTableColumn n = new BundledTableColumn();
                n.DESCRIPTION = iDescription;
                n.NAME = iName;
                n.KIND = iKind;
                n.MAXLENGTH = iMaxLength;
                n.ACCURACY = iDecimals;
                COLUMNS.add(n);

                return this;
            }

            /**
             * MAXLENGTH is kept from AddField, while GenerateXMLTable writes the name,
             * description, kind and, for numeric columns, the accuracy.
             */
            public static class BundledTableColumn {
                public String NAME, DESCRIPTION;
                public ColumnKind KIND;
                public int MAXLENGTH, ACCURACY;

                public BundledTableColumn() {
                    // Every column starts with an accuracy of 2, but only Numeric columns have it
                    // written to the index.
                    ACCURACY = 2;
                }
            }

            public enum ColumnKind {Alphanumeric, Numeric}
        }
    }

    /**
     * Holds OK plus one failure value per step of ExportInformation, and each step maps its
     * failure to exactly one of these codes.
     */
    public enum ExportResultCodes {OK, XMLFAIL, DTDFAIL, RECIPTHEADERSERROR, RECEIPTLINESERROR, RECEIPTTAXESERROR, RECEIPTPAYMENTSERROR, LOGERROR, USERERROR, ZERROR}

}
