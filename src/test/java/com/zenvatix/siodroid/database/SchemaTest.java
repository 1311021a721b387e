/*
 * Checks the schema that cCreateStruct builds from scripts. Each test loads one or more scripts
 * with LoadDemo on the database opened in setUp, then inspects the result through
 * gsGenericDataSource queries on the named connections: main, training, dev, log, reg, glo,
 * licenses and language. assertColumns only proves that a column name exists in a SELECT * cursor.
 * The numeric checks go further: they insert rows and read them back to prove how the columns
 * compare. The After hook stops the progress looper thread that LoadDemo leaves running, so the
 * next test starts without it.
 */
package com.zenvatix.siodroid.database;

import static com.zenvatix.siodroid.Till.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siodroid.components.cProgressDialog;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/**
 * The asset scripts run through cCreateStruct's own script reader (LoadDemo opens a name that is
 * neither http:// nor file:// from the assets) and create the tables and columns the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

    private Application app;

    @Before
    public void setUp() {
        // Opens the database without running any script, leaving each test to load the scripts it
        // checks.
        app = SchemaDatabase.open();
    }

    @After
    public void endProgressLooper() throws InterruptedException {
        // as SchemaDatabase.create: LoadDemo's progress looper thread must end before the reset
        if (cProgressDialog.handler != null) {
            // quitSafely lets the messages already queued run before the loop ends; join then
            // waits up to 5 s for the thread to exit.
            cProgressDialog.handler.getLooper().quitSafely();
            cProgressDialog.th.join(5000);
        }
    }

    /**
     * Passes only if every named column appears in the cursor of SELECT * on the table; the
     * failure message names the connection, table and column.
     */
    private static void assertColumns(String connection, String table, String... columns) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.setQuery("SELECT * FROM " + table);
        ds.ActivateDataConnection(false);
        for (String c : columns) {
            // getColumnIndex returns -1 for a name that is not in the cursor, so an absent column,
            // or one spelled with different case, fails here.
            assertTrue(connection + " " + table + "." + c, ds.GetCursor().getCursor().getColumnIndex(c) >= 0);
        }
        ds.CloseDataConnection();
        ds.Destroy();
    }

    @Test
    public void freshInstallScriptCreatesTablesScreensRead() {
        assertTrue(cCreateStruct.LoadDemo("SCHEMA_0000.txt", 0));

        assertColumns("main", "tm_Articulos", "Codigo", "Nombre", "Familia", "Imagen", "PerteneceA", "IVA", "Orden");
        assertColumns("main", "td_CabecerasTicket", "Caja", "Codigo", "Estado", "FechaCobro", "Importe", "CodigoFiscal");
        assertColumns("main", "td_LineasTicket", "CodigoCaja", "CodigoTicket", "Linea", "Articulo", "Unidades", "ImporteTotal");
        assertColumns("main", "t0_Configuracion", "Clase", "Codigo", "Valor");
        assertColumns("main", "tm_TiposTicket", "Codigo", "Nombre", "ObligaImporte", "MinimoImporte", "ObligaCliente");
        // cursor column maps are case-sensitive: the spelling the readers use
        assertColumns("main", "tm_TarifasArticulos", "Codigo_Tarifa", "Codigo_Articulo", "Importe");
        assertColumns("main", "tm_Divisas", "Codigo", "CurrencyCode");
        assertColumns("main", "t0_Empresa", "NombreComercial", "NIF", "PieLibre");
        assertColumns("main", "td_InformesZ", "Codigo_Z", "DeFecha_Z", "AFecha_Z", "Estado_Z", "Email_Z", "Generated");
        assertColumns("main", "td_CobrosTicket", "CodigoCaja", "CodigoTicket", "Vale", "PAYMENT_ID", "PAYMENT_INFOEXTRA");
        assertColumns("dev", "t0_ParametrosCompliant", "COMPLIANT", "DISPOSITIVO", "VALOR");
        // training mode works on its own copy of the ticket tables
        assertColumns("training", "td_CabecerasParte", "Caja", "Codigo", "FechaApertura", "FechaCierre");
        assertColumns("licenses", "ts_Licenses", "License", "Class", "Date", "Status");
        assertColumns("glo", "CatalogoModelos", "Codigo", "Nombre", "Imagen", "Estado", "Orden");
        assertColumns("dev", "devices", "device_kind", "device_codigo", "device_name");
        // rows counts the rows a query returns on the given connection; exactly one Idiomas row
        // must have LanguageId 9.
        assertEquals(1, rows("language", "SELECT * FROM Idiomas where LanguageId = 9"));

        // next ticket numbers come from max(Codigo): the column must compare as a number
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        // Both codes go in as text literals; the column's numeric type turns them into numbers
        // when they are stored.
        ds.setQuery("INSERT INTO td_CabecerasTicket (Caja, Codigo) VALUES ('1', '9')");
        ds.ExecuteSQL();
        ds.setQuery("INSERT INTO td_CabecerasTicket (Caja, Codigo) VALUES ('1', '10')");
        ds.ExecuteSQL();
        ds.setQuery("SELECT max(Codigo) as Codigo FROM td_CabecerasTicket");
        ds.ActivateDataConnection(false);
        ds.GetCursor().moveToFirst();
        // As text, '9' sorts after '10' and max would return 9; only a numeric comparison gives
        // 10.
        assertEquals(10, ds.GetCursor().getCursor().getInt(0));
        ds.CloseDataConnection();
        ds.Destroy();
    }

    @Test
    public void regionsScriptRunsAgainOnEveryNewBuildWithoutDuplicates() {
        // PopulateRegions runs regions.txt whenever the build number grows
        assertTrue(cCreateStruct.LoadDemo("regions.txt", 0));
        // The second run must add no rows, so the active region with code 1 still counts once.
        assertTrue(cCreateStruct.LoadDemo("regions.txt", 0));
        assertEquals(1, rows("reg", "SELECT * FROM CatalogoRegiones where Estado = 'A' and Codigo = '1' order by Orden asc"));
        assertColumns("reg", "CatalogoRegiones", "Codigo", "Nombre", "Imagen", "Idioma");
        assertColumns("reg", "tm_Impuestos", "Region", "Codigo", "PorImpuesto");
    }

    @Test
    public void aScriptWithAFailingStatementLeavesNoneOfItsChanges() throws Exception {
        // an imported script whose second statement fails reports the failure and keeps nothing
        java.io.File script = java.io.File.createTempFile("half", ".txt");
        // One [MAIN] section holds two statements, each ended by GO; the table creation succeeds,
        // but the insert names a table that does not exist.
        java.nio.file.Files.write(script.toPath(),
                "[MAIN]\nCREATE TABLE t_HalfDone (a)\nGO\nINSERT INTO t_NoSuchTable VALUES (1)\nGO\n".getBytes("UTF-8"));
        assertFalse(cCreateStruct.LoadDemo("file://" + script.getPath(), 0));
        // No entry in sqlite_master means the CREATE TABLE that ran before the failure was undone
        // too.
        assertEquals(0, rows("main", "SELECT * FROM sqlite_master WHERE name = 't_HalfDone'"));
    }

    @Test
    public void everyVersionStepNamesAnAssetThatOpens() throws Exception {
        // a step whose script cannot be opened fails the whole database creation
        cCreateStruct.PopulateVersions();
        for (String script : cCreateStruct.ActStepsScripts) {
            if (script.isEmpty()) continue;
            // AssetManager.open throws IOException for a missing asset, which fails the test.
            InputStream is = app.getAssets().open(script);
            is.close();
        }
    }

    @Test
    public void freshInstallHoldsLogDatabaseRegionParametersAndNumericParteKeys() {
        assertTrue(cCreateStruct.LoadDemo("SCHEMA_0000.txt", 0));
        assertTrue(cCreateStruct.LoadDemo("regions.txt", 0));

        // the backup copies, and the restore expects, one file per connection
        assertTrue(app.getDatabasePath("tr_log.sqlite").exists());
        assertColumns("log", "t1_Log", "Date", "Class", "Action", "User", "Data");
        assertColumns("main", "td_LineasDocumentoImpuestos", "CodigoClase", "CodigoDocumento", "Linea", "Impuesto");
        assertColumns("training", "td_LineasDocumentoImpuestos", "CodigoClase", "CodigoDocumento", "Linea", "Impuesto");

        // every region of the catalogue answers the keys the screens ask; '*' rows stand for all
        gsGenericDataSource reg = new gsGenericDataSource(null);
        reg.setConnectionId("reg");
        reg.setQuery("SELECT Codigo FROM CatalogoRegiones");
        reg.ActivateDataConnection(false);
        android.database.Cursor c = reg.GetCursor().getCursor();
        int regions = 0;
        // regions grows on each move to the next row, so after the loop it holds the number of
        // catalogue rows.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext(), regions++) {
            String r = c.getString(0);
            assertTrue(r, gsRegionData.GetConfigBoolean(r, "REPRINT_TICKET"));
            assertTrue(r, gsRegionData.GetConfigBoolean(r, "TICKET_REGALO"));
            // Only region code 1 answers true for these two keys; every other region must answer
            // false.
            assertEquals(r, r.equals("1"), gsRegionData.GetConfigBoolean(r, "CLIENTES_LOPD"));
            assertEquals(r, r.equals("1"), gsRegionData.GetConfigBoolean(r, "DEVOLUIVA"));
            // Each region needs exactly one NIF parameter row in the glo connection.
            assertEquals(1, rows("glo", "SELECT * FROM t0_Parametros where REGION = '" + r + "' and CLAVE = 'NIF'"));
        }
        reg.CloseDataConnection();
        reg.Destroy();
        // The catalogue must list 23 regions.
        assertEquals(23, regions);

        // a part number written as a float and looked for as text still matches (numeric column;
        // td_LineasParte: CashMovementRoundTripTest)
        for (String table : new String[]{"td_MediosParte", "td_CobrosTicket"}) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.ActivateDataConnection(false);
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("CodigoCaja", "01");
            // Stored as the float 3.0; the delete below matches it with the text "3".
            v.put("CodigoParte", 3.0f);
            assertTrue(ds.Insert(table, v));
            // With a numeric column, the bound text "3" is compared as the number 3 and equals the
            // stored 3.0; with a text column the stored value would not equal "3", and the row
            // would stay.
            ds.Delete(table, "CodigoCaja = ? and CodigoParte = ?", new String[]{"01", "3"});
            ds.CloseDataConnection();
            ds.Destroy();
            // Zero rows left shows that the delete matched the inserted row.
            assertEquals(table, 0, rows("main", "SELECT * FROM " + table));
        }
    }
}
