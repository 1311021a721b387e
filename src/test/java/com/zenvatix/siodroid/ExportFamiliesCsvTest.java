/*
 * Three Robolectric tests of the export screen, run on two families inserted before each test: F1
 * with a null picture and F2 with a picture. The first test exports the families to CSV. It checks
 * that the selector stays open until a file name is given, then parses the file by header name.
 * The second test records the loopers of the confirmation boxes and checks that each of their
 * threads ends once answered. The third test adds an article with no price columns and checks that
 * the Excel export reports success and writes a non-empty file.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

/**
 * Configuración, Exportación de datos, Familias: two families, the second with a picture, are
 * written to the CSV file the user names (one row each, the picture column left empty).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ExportFamiliesCsvTest {

    @Before
    public void setUp() {
        InstalledApp.setUp();
        // F1 has a null Imagen and F2 a non-null four-byte one, so the CSV check covers both
        // cases.
        family("F1", "Bebidas", null);
        family("F2", "Postres", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void familiesExportToCsvWithTheirRows() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Only the path is built here; the file is read once the export box appears.
        File csv = new File(dir, "familias.csv");
        pMenu menu = InstalledApp.start();
        Activity maintenance = InstalledApp.open(InstalledApp.menu(menu, "MAN"));
        Activity export = InstalledApp.open(InstalledApp.menu(maintenance, "EXP"));

        Thread user = InstalledApp.answerBoxes(); // "export the data?" yes
        export.findViewById(R.id.ll_export_familias).performClick();
        InstalledApp.stopAnswering(user);
        Dialog selector = InstalledApp.box();
        assertNotNull("the file selector", selector);
        ((EditText) selector.findViewById(R.id.edDirectorio)).setText(dir.getAbsolutePath());
        // Only the directory is set, so pressing Aceptar must leave the selector showing, as the
        // next assertion checks.
        InstalledApp.press(selector, cCommon.getLanguageString(R.string.Aceptar)); // no file name yet: stays
        assertTrue(selector.isShowing());
        ((EditText) selector.findViewById(R.id.edFile)).setText("familias.csv");
        InstalledApp.press(selector, cCommon.getLanguageString(R.string.Aceptar));

        InstalledApp.waitFor("the export ends", () -> {
            Dialog d = InstalledApp.box();
            // The selector is excluded so that, while it is still the latest box, it cannot end
            // the wait.
            return d != null && d != selector && d.findViewById(R.id.common_button_ok) != null;
        });
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        // One header line plus one line per family makes 3; the list itself is the failure
        // message.
        assertEquals(lines.toString(), 3, lines.size());
        // Quotes are stripped and the header is kept as a list, so columns are found by name and
        // their order does not matter.
        List<String> header = List.of(lines.get(0).replace("\"", "").split(";"));
        assertTrue(header.toString(), header.contains("Codigo") && header.contains("Nombre"));
        for (int row = 1; row <= 2; row++) {
            // The -1 limit keeps trailing empty cells: "F1;Bebidas;" gives 3 cells, not 2, so an
            // empty last column still matches the header size.
            String[] cells = lines.get(row).replace("\"", "").split(";", -1);
            assertEquals(lines.get(row), header.size(), cells.length);
            assertEquals(row == 1 ? "F1" : "F2", cells[header.indexOf("Codigo")]);
            assertEquals(row == 1 ? "Bebidas" : "Postres", cells[header.indexOf("Nombre")]);
            // Imagen is expected to be empty for F2 too, though its stored picture is not null.
            assertEquals("", cells[header.indexOf("Imagen")]);
        }
    }

    @Test
    public void theQuestionsThreadEndsOnceAnswered() throws Exception {
        pMenu menu = InstalledApp.start();
        Activity maintenance = InstalledApp.open(InstalledApp.menu(menu, "MAN"));
        Activity export = InstalledApp.open(InstalledApp.menu(maintenance, "EXP"));

        // After the click the test expects this set to be non-empty, holding the loopers of the
        // answered questions.
        Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers); // "export the data?" yes
        try {
            export.findViewById(R.id.ll_export_familias).performClick();
            assertFalse("the question was answered", loopers.isEmpty());
            for (Looper l : loopers) {
                // Each looper's thread gets up to 5 seconds to end before the test checks that it
                // is no longer alive.
                l.getThread().join(5000);
                assertFalse("the question's thread ends once answered", l.getThread().isAlive());
            }
        } finally {
            // Runs even when an assertion fails, so the answering thread does not outlive the
            // test.
            Till.stop(user, loopers);
        }
    }

    @Test
    public void anArticleWithoutPricesExportsToExcel() throws Exception {
        // The row sets code, name, family, type and state but no price column.
        Till.insert("tm_Articulos", "Codigo", "A1", "Nombre", "Cafe", "Familia", "F1", "Tipo", "1", "Estado", "A");
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File xls = new File(dir, "datos.xls");
        pMenu menu = InstalledApp.start();
        Activity maintenance = InstalledApp.open(InstalledApp.menu(menu, "MAN"));
        Activity export = InstalledApp.open(InstalledApp.menu(maintenance, "EXP"));

        Thread user = InstalledApp.answerBoxes(); // "export the data to Excel?" yes
        export.findViewById(R.id.ll_export_excel).performClick();
        InstalledApp.stopAnswering(user);
        Dialog selector = InstalledApp.box();
        ((EditText) selector.findViewById(R.id.edDirectorio)).setText(dir.getAbsolutePath());
        ((EditText) selector.findViewById(R.id.edFile)).setText("datos.xls");
        InstalledApp.press(selector, cCommon.getLanguageString(R.string.Aceptar));

        InstalledApp.waitFor("the export ends", () -> {
            Dialog d = InstalledApp.box();
            return d != null && d != selector && d.findViewById(R.id.common_button_ok) != null;
        });
        assertEquals(cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS), String.valueOf(((android.widget.TextView) InstalledApp.box().findViewById(R.id.common_question_body)).getText()));
        // Only the file's size is checked, not its sheets or cells.
        assertTrue(xls.length() > 0);
    }

    /**
     * Column and value alternate in the arguments to Till.insert; imagen may be null, as for F1.
     */
    private static void family(String codigo, String nombre, byte[] imagen) {
        Till.insert("tm_Familias", "Codigo", codigo, "Nombre", nombre, "Visible", "A", "Imagen", imagen);
    }
}
