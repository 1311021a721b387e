/*
 * Shows a web print dialog inside a WebView and feeds it the document named by the launching
 * intent. onCreate loads the dialog page. When that page finishes loading, PrintDialogWebClient
 * injects JavaScript that pulls the type, title, Base64 content and encoding from
 * PrintDialogJavaScriptInterface, and registers a message listener. A close message posted by the
 * page, or the Continuar action, ends the activity. Links to the barcode-scanner host are sent to
 * a scanner app, and onActivityResult loads the scanned URL back into the view.
 */
package com.zenvatix.siodroid;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class pGooglePrintDialog2 extends cSiodroidActivity {

	private static final String JS_INTERFACE = "AndroidPrintDialog";
	private static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
	private static final String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";
	private static final String ZXING_URL = "http://zxing.appspot.com";
	private static final int ZXING_SCAN_REQUEST = 65743;

	private Context context;
	private WebView dialogWebView;
	/**
	 * Volatile because onPageStarted writes it on the UI thread, while getContent reads it from a
	 * JavaScript-bridge call, which WebView runs on a different thread.
	 */
	private volatile String currentPageUrl;
	/**
	 * Launching intent whose MIME type, "title" extra and data URI become the document handed to
	 * the page.
	 */
	Intent cloudPrintIntent;

	RelativeLayout lv;
	LinearLayout mCabecera;

	public pGooglePrintDialog2() {
	}

	gsActionBar abar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.print_dialog);
		this.context = this;

		this.SetTitle(R.string.titulogprint);

		this.SetActionBar();

		dialogWebView = (WebView) findViewById(R.id.webview);

		// Captured before the page loads so that the bridge getters can read it when the injected
		// script calls them.
		cloudPrintIntent = this.getIntent();

		if (!pBasics.IsFullSize()) {
			lv = (RelativeLayout) findViewById(R.layout.venta);
		}else {
			lv = (RelativeLayout) findViewById(R.layout.venta);

		}
		lv.setBackgroundColor(0xFF000080);


		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		w.getDefaultDisplay();

		// Orientation is read from cMain.context's resources, not from this activity's own
		// resources.
		int rotation = cMain.context.getResources().getConfiguration().orientation;


		if (rotation == Configuration.ORIENTATION_PORTRAIT || rotation == Configuration.ORIENTATION_SQUARE) {
			lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
		}else {
			lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
		}

		mCabecera = (LinearLayout) findViewById(R.id.gprint_cabecera);
		this.MountCabecera(this,mCabecera);

		// JavaScript must be enabled and the bridge registered before loadUrl, or the script
		// injected in onPageFinished cannot reach window.AndroidPrintDialog.
		dialogWebView.getSettings().setJavaScriptEnabled(true);
		dialogWebView.setWebViewClient(new PrintDialogWebClient());
		dialogWebView.addJavascriptInterface(new PrintDialogJavaScriptInterface(), JS_INTERFACE);

		dialogWebView.loadUrl(PRINT_DIALOG_URL);

		this.SetGPRINTActions();

	} 


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful result for this scan request is used, and the scanned text is loaded
		// as a URL; a cancelled scan leaves the page as it was.
		if (requestCode == ZXING_SCAN_REQUEST && resultCode == RESULT_OK) {
			dialogWebView.loadUrl(intent.getStringExtra("SCAN_RESULT"));
		}
	}

	// Web client that sends ZXing links to the barcode scanner app and loads everything else in the view.
	private final class PrintDialogWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops WebView from loading the link itself. If no scanner app is
			// installed, ActivityNotFoundException falls back to loading the link in this view.
			if (url.startsWith(ZXING_URL)) {
				Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
				intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE");
				try {
					pGooglePrintDialog2.this.startActivityForResult(intentScan, ZXING_SCAN_REQUEST);
				} catch (ActivityNotFoundException error) {
					view.loadUrl(url);
				}
				return true;
			}
			// Returning false lets WebView load every other URL in place.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded so that getContent hands out the document only while the dialog page is the
			// one loaded.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Exact string match, so a URL with a query string or fragment skips the injection.
			if (PRINT_DIALOG_URL.equals(url)) {
				// The javascript: URL runs in the page and calls back into the four bridge
				// getters, building the print document from the intent's data.
				view.loadUrl(
						"javascript:printDialog.setPrintDocument(printDialog.createPrintDocument("
								+ "window." + JS_INTERFACE + ".getType(),"
								+ "window." + JS_INTERFACE + ".getTitle(),"
								+ "window." + JS_INTERFACE + ".getContent(),"
								+ "window." + JS_INTERFACE + ".getEncoding()"
								+ "))");

				// Forwards the data of every window message to onPostMessage, where only the close
				// message has an effect.
				view.loadUrl("javascript:window.addEventListener('message',function(evt){window."
						+ JS_INTERFACE + ".onPostMessage(evt.data)}, false)");
			}
		}
	}


	/**
	 * Wraps access to the intent so that it can be easily called from JavaScript.
	 */
	final class PrintDialogJavaScriptInterface {
		@JavascriptInterface
		public String getType() {
			return cloudPrintIntent.getType();
		}

		@JavascriptInterface
		public String getTitle() {
			return cloudPrintIntent.getExtras().getString("title");
		}


		@JavascriptInterface
		public String getContent() {
			// Returns an empty string for any page other than the dialog page, so the file bytes
			// reach only that page.
			if (!PRINT_DIALOG_URL.equals(currentPageUrl)) {
				return "";
			}
			try {  
				ContentResolver cR = getContentResolver();  
				// Reads the whole stream into memory in 4 KB chunks. read returns -1 at the end of
				// the stream, which ends the loop.
				InputStream is = cR.openInputStream(cloudPrintIntent.getData());  
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				byte[] b = new byte[4096];  
				for (int n; (n = is.read(b)) >= 0;) {
					baos.write(b, 0, n);
				}

				is.close();
				baos.flush();

				byte[] encodedByteArray = baos.toByteArray();

				// Base64.DEFAULT wraps the output with line breaks. The result matches the
				// "base64" that getEncoding reports.
				return Base64.encodeToString(encodedByteArray, Base64.DEFAULT);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A missing file or a read error is logged, and the page receives empty content.
			return "";  
		}


		@JavascriptInterface
		public void onPostMessage(final String message) {
			// This is a prefix match, so a message that carries data after the close name still
			// finishes the activity.
			if (message.startsWith(CLOSE_POST_MESSAGE_NAME)) {
				finish();
			}
		}


		@JavascriptInterface
		public String getEncoding() {
			return "base64";
		}
	}


	private static final String CONTENT_TRANSFER_ENCODING = "base64";


	/**
	 * Builds an anchored action bar inside layoutActionsPDA with the single Continuar action,
	 * which DoAction handles.
	 */
	public void SetGPRINTActions(){
		abar = new gsActionBar(context);

		abar.ActivityMenu = this.ActivityMenu;

		abar.setParentView(layoutActionsPDA);

		abar.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

		abar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

		abar.CreateVisualComponent();
		abar.Show();
	}


	@Override
	protected void DoAction(gsAction action){

		// The code is compared case-insensitively with the "Continuar" code given in
		// SetGPRINTActions.
		if (action.getCodigo().equalsIgnoreCase("Continuar")){
			finish();
		}

	}

}
