/*
 * Writes an .xls workbook whose one sheet, "suppliers", holds a header row (Codigo, Nombre) and a
 * data row (C1, Proveedor), then drives the app's Excel import through its screens. The test
 * clicks the import entry while a helper thread answers the confirmation box, fills the file
 * selector by hand, accepts it and confirms the regular import. It then polls until a box with an
 * OK button appears. Finally it checks the success text, that a supplier C1 exists, and that the
 * customer C1 inserted beforehand is unchanged.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Configuración, Importación de datos, Excel: the suppliers sheet of a workbook goes to the
 * suppliers, and the customer with the same code stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ExcelImportTest {

    @Before
    public void setUp() {
        // Paired with InstalledApp.tearDown in the method below, so each test starts from its own
        // setup.
        InstalledApp.setUp();
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void theSuppliersSheetGoesToTheSuppliers() throws Exception {
        // The customer shares the code C1 with the spreadsheet row, so the last assertion shows
        // whether the import wrote to the suppliers table alone.
        Till.insert("tm_Clientes", "Codigo", "C1", "Nombre", "Cliente");
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The workbook and stream are closed by try-with-resources before the import starts, so
        // the whole file is on disk when the app reads it.
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(dir, "datos.xls"))) {
            HSSFSheet sheet = book.createSheet("suppliers");
            // Row 0 carries the column names and row 1 the values, in the same cell order.
            HSSFRow header = sheet.createRow(0), row = sheet.createRow(1);
            header.createCell(0).setCellValue("Codigo");
            header.createCell(1).setCellValue("Nombre");
            row.createCell(0).setCellValue("C1");
            row.createCell(1).setCellValue("Proveedor");
            book.write(out);
        }
        pMenu menu = InstalledApp.start();
        Activity maintenance = InstalledApp.open(InstalledApp.menu(menu, "MAN"));
        Activity imports = InstalledApp.open(InstalledApp.menu(maintenance, "IMM"));

        // The answering thread runs only around the click that raises the confirmation box; after
        // stopAnswering the test fills in the selector itself.
        Thread user = InstalledApp.answerBoxes(); // "import the data from Excel?" yes
        imports.findViewById(R.id.ll_import_excel).performClick();
        InstalledApp.stopAnswering(user);
        // The latest box here is the file selector opened by the confirmed import.
        Dialog selector = InstalledApp.box();
        ((EditText) selector.findViewById(R.id.edDirectorio)).setText(dir.getAbsolutePath());
        ((EditText) selector.findViewById(R.id.edFile)).setText("datos.xls");
        InstalledApp.press(selector, cCommon.getLanguageString(R.string.Aceptar));
        ((AlertDialog) InstalledApp.box()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // regular import

        // The import has ended once the latest box has a common_button_ok view.
        InstalledApp.waitFor("the import ends", () -> {
            Dialog d = InstalledApp.box();
            return d != null && d.findViewById(R.id.common_button_ok) != null;
        });
        // The body must equal the localised success string, not just contain it.
        assertEquals(cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS), String.valueOf(((TextView) InstalledApp.box().findViewById(R.id.common_question_body)).getText()));
        assertEquals("the supplier", 1, Till.rows("main", "SELECT * FROM tm_Proveedores WHERE Codigo = 'C1' AND Nombre = 'Proveedor'"));
        assertEquals("the customer as it was", 1, Till.rows("main", "SELECT * FROM tm_Clientes WHERE Codigo = 'C1' AND Nombre = 'Cliente'"));
    }
}
