/*
 * Drives the installed app from the main menu to Informes and then to the families list, presses
 * the print key, and picks GOOGLE from the popup it opens. The test then checks that the started
 * pGooglePrintWrapper intent carries a PDF file. When that screen is opened, it calls
 * PrintManager.print, which the PrintService shadow replaces. The shadow records the job name and
 * document adapter in static fields and hands back a job already in the started state. With those,
 * the test lays out the document itself and waits for the screen to finish. Each test runs between
 * InstalledApp's set-up and tear-down, with two families inserted first.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.view.MenuItem;
import android.view.View;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Informes, Lista de familias, print key, GOOGLE: the list is written as a PDF named with the
 * program's file prefix and handed to Android's print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi", shadows = ReportAndroidPrintTest.PrintService.class)
public class ReportAndroidPrintTest {

    @Before
    public void setUp() {
        InstalledApp.setUp();
        // Two families give the list rows to print.
        family("F1", "Bebidas");
        family("F2", "Postres");
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void familiesListGoesToAndroidPrint() throws Exception {
        pMenu menu = InstalledApp.start();
        Activity reports = InstalledApp.open(InstalledApp.menu(menu, "INF"));
        pInformesLauncher list = InstalledApp.open(InstalledApp.menu(reports, "FAM"));
        Screens.shot(list, "report-families");
        ((View) list.btImprimir).performClick();
        // The print key shows its ways out as a popup window, found through the application shadow
        // rather than the activity.
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the print key offers the ways out", actions);
        AdapterView<?> items = Till.find(actions.getContentView(), AdapterView.class::isInstance);
        // Stays -1 if no entry is titled GOOGLE; if several are, the last match wins.
        int google = -1;
        for (int i = 0; i < items.getCount(); i++)
            if ("GOOGLE".contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) google = i;
        assertTrue("GOOGLE offered", google >= 0);
        // Passes the child view, position and id together, as a tap on that row would.
        items.performItemClick(items.getChildAt(google), google, items.getItemIdAtPosition(google));
        // Runs the work the click posted to the main looper before the next started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent toPrint = shadowOf(list).getNextStartedActivity();
        assertNotNull("the PDF goes to Android's print", toPrint);
        assertEquals(pGooglePrintWrapper.class.getName(), toPrint.getComponent().getClassName());
        // The "data" extra is a PrintParseData whose filename points at the written PDF.
        File pdf = ((pGooglePrintWrapper.PrintParseData) toPrint.getSerializableExtra("data")).filename;
        assertTrue(pdf.getName(), pdf.getName().startsWith("siodroid_") && pdf.getName().endsWith(".pdf"));
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // Checks the file's first four bytes, not just its name, so an empty or non-PDF file
        // fails.
        assertEquals("%PDF", new String(bytes, 0, 4, "US-ASCII"));

        pGooglePrintWrapper printing = InstalledApp.open(toPrint);
        // The job name must start with the localised title of the families list.
        assertTrue(PrintService.jobName, PrintService.jobName.startsWith(cCommon.getLanguageString(R.string.Lista_de_Familias)));
        PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        // Calls onLayout directly with default attributes; the callback writes into a one-element
        // array because an anonymous class cannot assign a local variable.
        PrintService.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = info;
            }
        }, null);
        assertEquals("the print service is given a document", PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, laidOut[0].getContentType());
        InstalledApp.waitFor("the print screen closes once the job has started", printing::isFinishing);
    }

    /** Android's print service: takes the job and starts it. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Static so the test can read what the shadow instance recorded during print.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;
        static PrintJobInfo info;
        /**
         * The shadowed PrintManager itself, handed to the PrintJob that print returns.
         */
        @RealObject
        PrintManager manager;

        /**
         * Answers with the info that print last built, in the started state.
         */
        @Implementation
        protected PrintJobInfo getPrintJobInfo(PrintJobId id) {
            return info;
        }

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // Reflection reaches the PrintJobInfo constructor and setState, which are not public.
            info = ReflectionHelpers.callConstructor(PrintJobInfo.class);
            ReflectionHelpers.callInstanceMethod(info, "setState", ReflectionHelpers.ClassParameter.from(int.class, PrintJobInfo.STATE_STARTED));
            return ReflectionHelpers.callConstructor(PrintJob.class, ReflectionHelpers.ClassParameter.from(PrintJobInfo.class, info),
                    ReflectionHelpers.ClassParameter.from(PrintManager.class, manager));
        }
    }

    /**
     * Inserts one visible family row with the given code and name.
     */
    private static void family(String codigo, String nombre) {
        Till.insert("tm_Familias", "Codigo", codigo, "Nombre", nombre, "Visible", "A");
    }
}
