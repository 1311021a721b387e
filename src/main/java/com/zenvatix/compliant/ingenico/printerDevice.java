/*
 * Prints byte data through the print manager held in psCommon, with no system print dialog. On the
 * main thread it runs printDocumentAdapter directly: it lays the page out with the manager's
 * attributes, writes the PDF into the file given by generatePayload.GetFileName, and passes that
 * file to the manager.
 */
package com.zenvatix.compliant.ingenico;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.LayoutResult;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.WriteResult;

import com.alnolix.tetra.libprinter.IngenicoPrintManager;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;

public class printerDevice {

    /**
     * May be null, and print then does nothing.
     */
    private IngenicoPrintManager getPrinter(){
        return psCommon.mIngenicoPrintManager;
    }

    public void print(pCompliant.InternalDeviceEnum ide,final int sizeininches, final byte[] datos){

        // The work is posted to the main looper, so print returns before anything is printed.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            public void run() {

                if (getPrinter()!=null){

                    // A size of 2 selects 57 mm and any other value selects 80 mm; for example, 3
                    // gives 80 mm.
                    pEnum.PrinterWidth mPWidth = sizeininches != 2 ? pEnum.PrinterWidth.mm80 : pEnum.PrinterWidth.mm57;

                    printDocumentAdapter printAdapter = new printDocumentAdapter(psCommon.context,  datos, mPWidth);
                    PrintAttributes printAttributes = getPrinter().getPrinterAttributes();
                    if (printAttributes != null) {
                        CancellationSignal cancellationSignal = new CancellationSignal();
                        // onLayout is called by hand with no old attributes or metadata. Its
                        // callback result is not read here, and onWrite uses the sizes it
                        // computed.
                        printAdapter.onLayout(null, printAttributes, cancellationSignal, new LayoutResult(), null);

                        File file = generatePayload.GetFileName();
                        PageRange[] pageRangesArray = {new PageRange(0, 0)};
                        // MODE_WRITE_ONLY without a create flag needs an existing file, so nothing
                        // is written or printed when the file is absent.
                        if (file.exists()) {

                            try{
                                printAdapter.onWrite(pageRangesArray, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY), cancellationSignal, new WriteResult());

                                // onWrite has already run to completion on this thread, so the
                                // file holds the new PDF when it is handed over.
                                getPrinter().print(file);
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }

                    }

                }
            }
        });



    }
}
