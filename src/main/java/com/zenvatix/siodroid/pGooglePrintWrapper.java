/*
 * Hands a file to the Android print framework and reports the outcome as the activity result.
 * onCreate reads a serialized PrintParseData extra and calls LaunchAndroidPrint. That method
 * starts a print job whose adapter copies the file's bytes unchanged into the framework's
 * destination. A timer then polls the job every second. It finishes the activity with result 1
 * once the job has started or completed, or with -1 if the job was cancelled or failed. onDestroy
 * stops the timer.
 */
package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class pGooglePrintWrapper extends Activity {

	Timer timer;

	
	/**
	 * Payload of the "data" extra; it is Serializable so it can travel inside the intent.
	 */
	public static class PrintParseData implements Serializable{
		public File filename;
		public String title;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PrintParseData parseData = (PrintParseData)getIntent().getSerializableExtra("data");
		LaunchAndroidPrint(parseData.filename,parseData.title);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The content view is set on each resume, after onCreate has already started the print
		// job.
		this.setContentView(R.layout.isprinting);
	}

	@Override
	public void onDestroy() {
		// Stops the polling task so that it no longer queries the job once the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		super.onDestroy();
	}


	public void LaunchAndroidPrint(final File filename,String title){
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);


		// The job name is the title plus " Document"; for example, "Ticket" gives "Ticket
		// Document".
		final PrintJob printJob = printManager.print(title + " Document",
				new PrintDocumentAdapter() {


			@Override
			public void onWrite(PageRange[] pages,
					ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal,
					WriteResultCallback callback) 
			{
				InputStream  input = null;
				OutputStream output = null;

				try {

					input  = new FileInputStream(filename);
					output = new FileOutputStream(destination.getFileDescriptor());

					byte[] buf = new byte[1024];
					int bytesRead;

					// Copies the file as-is and ignores the requested page ranges; the callback
					// always reports ALL_PAGES.
					while ((bytesRead = input.read(buf)) > 0) {
						output.write(buf, 0, bytesRead);
					}

					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });

				} catch (FileNotFoundException ee){
					// Write errors are reported to the print framework
					callback.onWriteFailed(ee.getMessage());
				} catch (Exception e) {
					// Write errors are reported to the print framework
					callback.onWriteFailed(e.getMessage());
				} finally {
					// Both streams are closed even after a failure. A close error is only logged,
					// because the callback has already been answered.
					try {
						if (input != null) input.close();
						if (output != null) output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLayout(PrintAttributes oldAttributes,
					PrintAttributes newAttributes,
					CancellationSignal cancellationSignal,
					LayoutResultCallback callback,
					Bundle metadata) {
				// Honours cancellation. Otherwise it reports a document with a fixed name and
				// unknown page count. Passing true marks the layout as changed, so the framework
				// goes on to call onWrite.
				if (cancellationSignal.isCanceled() ) {
					callback.onLayoutCancelled();
				}else{
					PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder("Name of file");
					builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
					callback.onLayoutFinished(builder.build(), true);
				}
			}
		}, 
		new PrintAttributes.Builder()
		.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
		.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
		.build()
				);

		// The first check runs after 1000 ms and then every 1000 ms.
		timer=new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				
				if (printJob.isCancelled()) {
					setResult(-1, new Intent());
					finish();
					timer.cancel();
					timer.purge();
				}

				if (printJob.isCompleted()) {
					setResult(1, new Intent());
					finish();
					timer.cancel();
					timer.purge();
				}

				// A started job already counts as success, so the activity closes as soon as
				// printing begins rather than waiting for it to complete.
				if (printJob.isStarted()) {
					setResult(1, new Intent());
					finish();
					timer.cancel();
					timer.purge();
				}

				
				if (printJob.isFailed()) {
					setResult(-1, new Intent());
					finish();
					timer.cancel();
					timer.purge();
				}
			}
		},1000,1000);

	}



}
