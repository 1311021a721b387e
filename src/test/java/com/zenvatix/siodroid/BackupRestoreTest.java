/*
 * Both tests start on a fresh till with families F1 Bebidas and F2 Postres and use the app's
 * external files folder as the card. The first follows the maintenance menu to the SD card backup
 * screen and backs up to the card. It renames F1, calls the restore handler, picks the only backup
 * listed and waits for the restart flag of the test application. It then checks that F1's old name
 * is back and that there are still two families. A thread answers the message boxes from the
 * backup until the restore is done. The second test drives the file explorer to paste a folder
 * into its own subfolder and checks that nothing was copied.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Set;

/**
 * Maintenance -> Utilidades -> "Copia de Seguridad" -> SD card: a backup to a folder of the card,
 * a family renamed afterwards, then a restore of that backup brings the old name back. The demo
 * build leaves the restore tile off; the restore is what that tile starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartTest.App.class, qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BackupRestoreTest {

    /**
     * The app's external files folder, used as the card by both tests.
     */
    private File card;

    @Before
    public void setUp() {
        Till.fresh("1");
        Till.insert("tm_Familias", "Codigo", "F1", "Nombre", "Bebidas", "Visible", "A");
        Till.insert("tm_Familias", "Codigo", "F2", "Nombre", "Postres", "Visible", "A");
        card = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Reset before each test so the wait for a restart only sees one caused by this run.
        StartTest.App.restarted = false;
    }

    @Test
    public void backupThenRestoreBringsBackAFamilyChangedInBetween() throws Exception {
        pMantenimientos menu = Robolectric.buildActivity(pMantenimientos.class).setup().get();
        Till.tab(menu, cCommon.getLanguageString(R.string.Utilidades));
        Till.tap(menu, "BCK");
        // Each screen is built from the intent the one before it started: maintenance, the
        // launcher, the backup chooser, then the SD card screen.
        pMantenimientosLauncher launcher = Robolectric.buildActivity(pMantenimientosLauncher.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        Intent toChooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(pBackupRestore.class.getName(), toChooser.getComponent().getClassName());
        pBackupRestore chooser = Robolectric.buildActivity(pBackupRestore.class, toChooser).setup().get();
        chooser.findViewById(R.id.ll_sdcard).performClick();
        pBackupRestoreSDCARD sd = Robolectric.buildActivity(pBackupRestoreSDCARD.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        Screens.shot(sd, "backup-sdcard");

        // The loopers are collected before the answering thread starts, and the same pair is
        // handed to Till.stop at the end.
        Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers);
        sd.findViewById(R.id.ll_backup).performClick(); // "do you want a backup?" then the folder
        chooseFolder(sd, card.getAbsolutePath());
        // Nine files in the backup folder count as complete; backupFiles gives 0 until there is
        // exactly one backup01 folder.
        Till.waitAcceptingMessages("a complete backup folder", () -> backupFiles() == 9);

        rename("F1", "Refrescos"); // the change a restore must undo
        // One row named Refrescos confirms the change is stored before the restore.
        assertEquals(1, Till.rows("main", "SELECT * FROM tm_Familias where Nombre = 'Refrescos'"));

        // This tree builds the demo flavour (ONLYDEMO) on a till without licence: the restore tile
        // stays off. The restore is what that tile runs in a licensed, non-demo build.
        assertFalse(sd.findViewById(R.id.ll_restore).isEnabled());
        sd.onOptionRestoreClick();
        chooseFolder(sd, card.getAbsolutePath());
        Till.waitAcceptingMessages("the list of backups", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView backups = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only the backup made above is in the card folder, so the list holds one entry.
        assertEquals(1, backups.getCount());
        backups.performItemClick(backups.getChildAt(0), 0, 0);
        Till.waitAcceptingMessages("the app restarts after the restore", () -> StartTest.App.restarted);
        Till.stop(user, loopers);

        // F1 named Bebidas again and two rows in all: the restore brought back the old name
        // without losing or doubling a family.
        assertEquals(1, Till.rows("main", "SELECT * FROM tm_Familias where Codigo = 'F1' and Nombre = 'Bebidas'"));
        assertEquals(2, Till.rows("main", "SELECT * FROM tm_Familias"));
    }

    /**
     * The folder box's Browse opens the file explorer on the card: a folder copied into one of its
     * own subfolders is refused instead of copying its new copies again and again.
     */
    @Test
    public void explorerRefusesToCopyAFolderIntoItsOwnSubfolder() throws Exception {
        // Builds card/a/b/t.txt, so pasting a inside a/b would put a folder into its own
        // subfolder.
        File a = new File(card, "a");
        assertTrue(new File(a, "b").mkdirs());
        java.nio.file.Files.write(new File(a, "b/t.txt").toPath(), "x".getBytes());
        Intent browse = new Intent(RuntimeEnvironment.getApplication(), com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity.class)
                .putExtra("CurrentPath", card.getAbsolutePath()).putExtra("SelectFolderToSave", true).putExtra("InfoExtra", "");
        Activity explorer = Robolectric.buildActivity(com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity.class, browse).setup().get();
        ListView files = explorer.findViewById(com.zenvatix.siobase.components.R.id.listView_files);
        // The adapter's items are File objects, so a's row is found by equals against its File.
        int at = 0;
        while (!a.equals(files.getAdapter().getItem(at))) at++;
        final int position = at;
        // Supplies the AdapterContextMenuInfo a long press on a's row would carry, so the copy
        // option acts on a.
        explorer.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(com.zenvatix.siobase.components.R.id.option_copy) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        files.performItemClick(null, position, 0); // into a
        // b is a's only entry, so it sits at position 0.
        files.performItemClick(null, 0, 0); // into a/b
        // The paste asks for confirmation, which the positive button gives.
        explorer.findViewById(com.zenvatix.siobase.components.R.id.paste_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No a/b/a means the copy was refused, and t.txt still in place means b was left
        // untouched.
        assertFalse(new File(a, "b/a").exists());
        assertTrue(new File(a, "b/t.txt").isFile());
    }

    /** The folder box: the card's folder typed in, Aceptar. */
    private static void chooseFolder(Activity a, String folder) throws Exception {
        // Waits for a showing dialog that holds the folder field, which tells the folder box apart
        // from other boxes.
        Till.waitAcceptingMessages("the folder box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edDirectorio) != null);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edDirectorio)).setText(folder);
        // The box's buttons live in a grid footer; each cell view is built from the adapter to
        // find the one whose text is the localized Aceptar.
        android.widget.GridView footer = (android.widget.GridView) box.findViewById(R.id.lsiopopup_piegrid);
        View ok = null;
        for (int i = 0; i < footer.getAdapter().getCount() && ok == null; i++) {
            View b = footer.getAdapter().getView(i, null, footer); // the footer's buttons, as the grid shows them
            ok = Till.find(b, v -> v instanceof TextView && cCommon.getLanguageString(R.string.Aceptar).equalsIgnoreCase(String.valueOf(((TextView) v).getText())));
        }
        assertNotNull(ok);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int backupFiles() {
        // Backup folders start with "backup01"; none or more than one gives 0, so the caller's
        // wait goes on.
        File[] dirs = card.listFiles(f -> f.getName().startsWith("backup01"));
        if (dirs == null || dirs.length != 1) return 0;
        String[] files = dirs[0].list();
        return files == null ? 0 : files.length;
    }

    private static void rename(String codigo, String nombre) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("UPDATE tm_Familias set Nombre = '" + nombre + "' where Codigo = '" + codigo + "'");
        ds.ExecuteSQL();
        ds.Destroy();
    }
}
