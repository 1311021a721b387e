package com.zenvatix.compliant.ingenico;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import com.zenvatix.siobase.common.pEnum;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Renders mData through generatePayload into a PDF for the Android print framework. onLayout
 * measures the content first, and onWrite then draws it on pages of that measured height.
 */
public class printDocumentAdapter extends PrintDocumentAdapter {


    private int pageHeight;
    private int pageWidth;

    private PdfDocument myPdfDocument = null;
    private int totalPages = 0;
    Context context;

    private int leftMargin = 0;
    private int topMargin = 0;

    private List<String> order = Arrays.asList(new String[]{"producto 1", "producto 2", "producto 3"});

    byte[] mData;
    pEnum.PrinterWidth mPWidth;

    // 1 mil = 1/1000th of an inch.
    private int mmToPostscriptPoints(int mils) {
        // Rounds half up for non-negative input. 1000 mils gives 72 points, and 10 mils gives 0.72
        // + 0.5, which truncates to 1.
        return (int) (((double) mils) / 1000.0 * 72.0 + 0.5);
    }



    public printDocumentAdapter(Context context){

        // Save current activity reference.
        this.context = context;
        this.pageHeight =  0;
        this.pageWidth =  0;
        myPdfDocument = null;
        totalPages = 0;

    }

    public printDocumentAdapter(Context context,byte[] data,pEnum.PrinterWidth iPWidth){

        this(context);

        mData = data;
        mPWidth = iPWidth;
    }

    private PdfDocument.PageInfo pageInfo = null;

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        // A new document is created on every layout pass, even a cancelled one. onWrite draws into
        // it, or into a new one when an earlier write has already closed it.
        if (myPdfDocument != null) myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Respond to cancellation request.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        if (newAttributes.getMediaSize() != null) {


            try {
                // Printable height is the media height minus the top and bottom minimum margins,
                // each converted separately. For example, 11000 mils with 250 mil margins gives
                // 792 - 18 - 18 = 756 points.
                pageHeight = mmToPostscriptPoints(newAttributes.getMediaSize().getHeightMils()) - mmToPostscriptPoints(newAttributes.getMinMargins().getTopMils()) - mmToPostscriptPoints(newAttributes.getMinMargins().getBottomMils());
                pageWidth = mmToPostscriptPoints(newAttributes.getMediaSize().getWidthMils()) - mmToPostscriptPoints(newAttributes.getMinMargins().getLeftMils()) - mmToPostscriptPoints(newAttributes.getMinMargins().getRightMils());
            }
            catch (Exception ex){
                Log.e(this.getClass().toString(), ex.toString());
            }

            leftMargin = mmToPostscriptPoints(newAttributes.getMinMargins().getLeftMils());
            topMargin = mmToPostscriptPoints(newAttributes.getMinMargins().getTopMils());

            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 0).create();


            // Initialize a new instance of this class.
            Canvas pageContentCanvas = new Canvas();

            //Execute all instructions to draw commands to measure the content height

            pageHeight = 9999;

            // This is a measuring pass on a detached canvas with a 9999 point height cap. The
            // measured height, not the media height, becomes the real page height.
            generatePayload payload = new generatePayload(pageWidth, pageHeight, mPWidth);
            payload.setCommandToProcess(mData);

            drawPageResult result = drawPage(pageContentCanvas, 0, payload);

            // Adds 15 points of bottom slack, so content measured at 400 points gives a 415 point
            // page.
            pageHeight = result.height + 15;

            if (pageHeight > 9999) pageHeight = 9999;

            // Layout always reports one page, but onWrite keeps adding pages until the payload
            // reports it has finished.
            this.totalPages = 1;
        }
        // Respond to cancellation request.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }


        // Return print information to print framework.
        if (this.totalPages > 0) {

            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(this.totalPages);

            PrintDocumentInfo info = builder.build();

            callback.onLayoutFinished(info, true);

        } else {
            // Reached only when the attributes carry no media size.
            callback.onLayoutFailed("Page count calculation failed.");
        }
    }


    /**
     * Called when one or more pages of a print document are requested
     * by the system.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {


        if (myPdfDocument == null) myPdfDocument = new PdfDocument();

        PdfDocument.Page myPage = null;
        Canvas pageContentCanvas = null;

        // A fresh payload is needed because the measuring pass in onLayout has already consumed
        // the commands of the previous one.
        generatePayload payload = new generatePayload(pageWidth, pageHeight, mPWidth);
        payload.setCommandToProcess(mData);


        boolean finished = false;
        int pageCount = 0;

        while(!finished) {

            // Every page uses the same measured size, and only the page number changes.
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageCount).create();
            myPage = myPdfDocument.startPage(pageInfo);

            // Respond to cancellation request.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                // A started page has to be finished before the document can be closed.
                myPdfDocument.finishPage(myPage);
                myPdfDocument.close();
                myPdfDocument = null;
                return;
            }

            pageContentCanvas = myPage.getCanvas();


            //Execute all instructions to draw commands
            drawPageResult result = drawPage(pageContentCanvas, pageCount, payload);

            finished = result.finished;
            pageCount++;


            // Finish page content.
            myPdfDocument.finishPage(myPage);
        }


        // Write results to print framework.
        try {

            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {

            // The document is closed and cleared even when the write fails, so any later write
            // starts a new one.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Write results to print framework.
        callback.onWriteFinished(pageRanges);
    }


    /**
     * Carries the payload's finished flag and drawn height out of drawPage.
     */
    public static class drawPageResult{
        public boolean finished;
        public int height;
    }
    private drawPageResult drawPage(Canvas contentCanvas, int pageNumber, generatePayload payload){

        //Execute all instructions to draw commands

        generatePayload.generatePayloadResult result = payload.resumenCommandProcess(contentCanvas, pageNumber);

        drawPageResult output = new drawPageResult();
        output.finished = result.finished;
        output.height = result.height;

        return output;
    }

}
