/*
 * Shows a banner of news pages in a WebView between left and right arrow buttons, placed into the
 * given LinearLayout, if any, when constructed. perform pings the news service and shows the
 * locally stored active news if the ping succeeds, then requests fresh news and redisplays the
 * list once it arrives; RefreshAbmobSystem redisplays from the local store alone. The news array
 * and current index are shared by the arrow buttons, the auto-cycle timer and those refreshes, and
 * every read or change goes through NEWS_SYNC_OBJECT. With two or more items the arrows show and a
 * timer advances every 30 seconds; with one, the arrows hide and no timer runs.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulGetAllNewsPing;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.sdNews;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBNews;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class cAdMob {

	private sdNews[] NEWS;

	/**
	 * -1 means no item is shown yet, so getNextNews then moves to index 0.
	 */
	private int CURRENT_NEWS_INDEX = -1;

	/**
	 * Lock for NEWS and CURRENT_NEWS_INDEX, which are reached from click handlers, timer-posted
	 * runnables and refresh callbacks.
	 */
	private Object NEWS_SYNC_OBJECT = new Object();

	RelativeLayout mInternalContainer;
	WebView mWebView;
	ImageButton mButtonLeft;
	ImageButton mButtonRight;
	/**
	 * Null when no auto-cycle is running; InitializeAutoCycle and CancelAutoCycle keep at most one
	 * timer alive.
	 */
	Timer mCycleTimer = null;

	LinearLayout mExternalContainer;

	Context mContext;

	public cAdMob(Context context, LinearLayout externalContainer) {
		this.mExternalContainer = externalContainer;
		this.mContext = context;
		this.createInternalLayout();
	}

	private void createInternalLayout() {

		this.mInternalContainer = new RelativeLayout(this.mContext);

		int pHeight = (int) cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "AdMobHeight", "");
		int pWidth = (int) cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "AdMobButtonWidth", "");

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pHeight);
		// The banner starts hidden until perform or RefreshAbmobSystem finds news to show.
		this.mInternalContainer.setVisibility(View.GONE);
		this.mInternalContainer.setLayoutParams(params);

		this.mButtonLeft = new ImageButton(this.mContext);
		this.mButtonLeft.setImageResource(R.drawable.ic_chevron_left);
		this.mButtonLeft.setBackgroundResource(R.drawable.button_botonera_drawable_transparent_2);

		RelativeLayout.LayoutParams btnparams = new RelativeLayout.LayoutParams(pWidth, pHeight);
		btnparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.mButtonLeft.setLayoutParams(btnparams);
		// The WebView is placed with RIGHT_OF and LEFT_OF rules that need the buttons' ids;
		// View.generateViewId exists only from API 17, so older devices use
		// pBasics.generateViewId.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){

			this.mButtonLeft.setId(pBasics.generateViewId());
		}
		else{

			this.mButtonLeft.setId(View.generateViewId());
		}

		this.mButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows load whatever URL the getters return, which is an empty string when
				// the list is empty.
				cAdMob.this.mWebView.loadUrl(cAdMob.this.getPreviousNews());
			}
		});

		this.mInternalContainer.addView(this.mButtonLeft);

		this.mButtonRight = new ImageButton(this.mContext);
		this.mButtonRight.setImageResource(R.drawable.ic_chevron_right);
		this.mButtonRight.setBackgroundResource(R.drawable.button_botonera_drawable_transparent_2);

		btnparams = new RelativeLayout.LayoutParams(pWidth, pHeight);
		btnparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.mButtonRight.setLayoutParams(btnparams);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){

			this.mButtonRight.setId(pBasics.generateViewId());
		}
		else{

			this.mButtonRight.setId(View.generateViewId());
		}

		this.mButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cAdMob.this.mWebView.loadUrl(cAdMob.this.getNextNews());
			}
		});

		this.mInternalContainer.addView(this.mButtonRight);


		this.mWebView = new WebView(this.mContext);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Stretching between the two buttons keeps the page clear of the arrows on both sides.
		webParams.addRule(RelativeLayout.RIGHT_OF, this.mButtonLeft.getId());
		webParams.addRule(RelativeLayout.LEFT_OF, this.mButtonRight.getId());

		this.mWebView.setLayoutParams(webParams);

		this.mWebView.setVisibility(View.GONE);

		// The cycle stops when the banner leaves the window of a closed screen, so its timer no
		// longer holds the WebView and the context.
		this.mWebView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				cAdMob.this.CancelAutoCycle();
			}
		});

		// Swallow move gestures so the banner content can't be scrolled
		this.mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});

		int pInitialScale = cInterface.getIntegerElement(psCommon.currentPragma.PRAGMAKIND, "AdMobZoomLevel", "");
		// -1 means no zoom level is configured, so the WebView keeps its default scale.
		if (pInitialScale != -1) this.mWebView.setInitialScale(pInitialScale);

		this.initializeWebView();

		this.mInternalContainer.addView(this.mWebView);

		if (this.mExternalContainer != null) {
			this.mExternalContainer.removeAllViews();
			this.mExternalContainer.addView(this.mInternalContainer);
		}

		// Arrows start hidden; perform and RefreshAbmobSystem show them only when there is more
		// than one item.
		this.hideNavigation();
	}

	private void hideNavigation() {
		// INVISIBLE rather than GONE keeps the buttons' space, so the WebView anchored to them
		// keeps its position and width.
		if (this.mButtonLeft != null) this.mButtonLeft.setVisibility(View.INVISIBLE);
		if (this.mButtonRight != null) this.mButtonRight.setVisibility(View.INVISIBLE);
	}

	private void showNavigation() {
		if (this.mButtonLeft != null) this.mButtonLeft.setVisibility(View.VISIBLE);
		if (this.mButtonRight != null) this.mButtonRight.setVisibility(View.VISIBLE);
	}

	private void initializeWebView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			this.mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else{

			this.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		this.mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		// With no cache, each load fetches the current page content.
		this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (pBasics.isCHDROID()){

			this.mWebView.setWebChromeClient(new WebChromeClient());
			this.mWebView.setWebViewClient(new WebViewClient());

			this.mWebView.clearHistory();
			this.mWebView.clearCache(true);

			this.mWebView.getSettings().setJavaScriptEnabled(true);
			this.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			this.mWebView.getSettings().setDomStorageEnabled(true);
		}
		else{

			this.mWebView.setWebChromeClient(new WebChromeClient());
			this.mWebView.setWebViewClient(new WebViewClient());

			this.mWebView.clearHistory();
			this.mWebView.clearCache(true);

			this.mWebView.getSettings().setJavaScriptEnabled(true);
			this.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			this.mWebView.getSettings().setDomStorageEnabled(true);
		}

		// Own news links stay in the banner; anything else opens in the external browser
		WebViewClient nWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("www.newsportal.example")) {

					cAdMob.this.mWebView.loadUrl(url);

					return true;

				};
				if (Uri.parse(url).getScheme() == null) url = "http://" + url;

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				cAdMob.this.mContext.startActivity(browserIntent);
				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				// The status code is read only on Lollipop and above, where
				// WebResourceResponse.getStatusCode exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					Toast.makeText(view.getContext(), "HTTP error " + errorResponse.getStatusCode(), Toast.LENGTH_LONG).show();
				}
			}
		};

		this.mWebView.setWebViewClient(nWebViewClient);

		// A transparent background lets the container show through while a page loads.
		this.mWebView.setBackgroundColor(0x00000000);
	}

	/**
	 * Resets the index so the next getNextNews or getFirstNews starts from the first item of the
	 * new array.
	 */
	protected void setNewsArray(sdNews[] myNewsArray) {
		synchronized (this.NEWS_SYNC_OBJECT) {
			this.NEWS = myNewsArray;

			this.CURRENT_NEWS_INDEX = -1;
		}
	}

	protected int getNewsArrayLength() {
		synchronized (this.NEWS_SYNC_OBJECT) {
			int myNewsLen = 0;

			if (this.NEWS != null) myNewsLen = this.NEWS.length;

			return myNewsLen;
		}
	}

	protected String getFirstNews() {
		synchronized (this.NEWS_SYNC_OBJECT) {
			int myNewsLen = 0;

			if (this.NEWS != null) myNewsLen = this.NEWS.length;

			// The index becomes 0 even for an empty list; a following getNextNews then wraps back
			// to 0 and returns an empty string.
			this.CURRENT_NEWS_INDEX = 0;

			if (this.NEWS != null && this.NEWS.length > 0) {

				return this.NEWS[this.CURRENT_NEWS_INDEX].url;
			}
			else{

				return "";
			}
		}
	}

	protected String getNextNews() {
		synchronized (this.NEWS_SYNC_OBJECT) {
			int myNewsLen = 0;

			if (this.NEWS != null) myNewsLen = this.NEWS.length;

			this.CURRENT_NEWS_INDEX++;
			// Wraps past the end: with three items, index 2 moves to 3 and resets to 0.
			if (this.CURRENT_NEWS_INDEX >= myNewsLen) this.CURRENT_NEWS_INDEX = 0;

			if (this.NEWS != null && this.NEWS.length > 0) {

				return this.NEWS[this.CURRENT_NEWS_INDEX].url;
			}
			else{

				return "";
			}
		}
	}

	protected String getPreviousNews() {
		synchronized (this.NEWS_SYNC_OBJECT) {
			int myNewsLen = 0;

			if (this.NEWS != null) myNewsLen = this.NEWS.length;

			this.CURRENT_NEWS_INDEX--;
			// Wraps before the start: with three items, index 0 becomes -1 and then 2; with none,
			// --myNewsLen gives -1 and the next line clamps it to 0.
			if (this.CURRENT_NEWS_INDEX < 0) this.CURRENT_NEWS_INDEX = --myNewsLen;
			if (this.CURRENT_NEWS_INDEX < 0) this.CURRENT_NEWS_INDEX = 0;

			if (this.NEWS != null && this.NEWS.length > 0) {

				return this.NEWS[this.CURRENT_NEWS_INDEX].url;
			}
			else{

				return "";
			}
		}
	}

	/**
	 * Any value other than "N" or "S", including an unset one, is stored as "S" and counts as
	 * enabled; a failure reading or writing the setting counts as disabled.
	 */
	public static boolean isAdMobEnabled() {
		boolean result = false;

		try{

			String pEnabledConfig = gsConfigData.GetConfig("CAJA", "NEWSENABLED");

			if (pBasics.isEquals(pEnabledConfig, "N")){

				result = false;
			}
			else if (pBasics.isEquals(pEnabledConfig, "S")){

				result = true;
			}
			else{

				cAdMob.EnableAdMob();
				result = true;
			}
		} catch (Exception e){

			result = false;
		}
		return result;
	}

	public static void EnableAdMob() {
		gsConfigData.SetConfig("CAJA", "NEWSENABLED", "S");
	}

	public static void DisableAdMob() {
		gsConfigData.SetConfig("CAJA", "NEWSENABLED", "N");
	}


	public void perform() {
		cRestfulGetAllNewsPing getnewsping = new cRestfulGetAllNewsPing();

		getnewsping.setRequestCallback(new cRestfulBase.RequestCallback() {

			@Override
			public void onStep(String step) {

			}

			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object operationresult) {
				// Whatever is already stored locally is shown first, before the fresh download
				// below.
				if (result == cRestfulBase.RequestResultStatus.Succesful) {
					cAdMob.this.mWebView.setVisibility(View.GONE);
					cAdMob.this.setNewsArray(cDBNews.GetActiveNews());

					if ((cAdMob.this.getNewsArrayLength() > 0) && (cAdMob.isAdMobEnabled())) {
						if (cAdMob.this.getNewsArrayLength() > 1) {
							cAdMob.this.showNavigation();
							cAdMob.this.InitializeAutoCycle();
						}
						else{
							cAdMob.this.hideNavigation();
							cAdMob.this.CancelAutoCycle();
						}

						cAdMob.this.mInternalContainer.setVisibility(View.VISIBLE);
						cAdMob.this.mWebView.setVisibility(View.VISIBLE);

						cAdMob.this.mWebView.loadUrl(cAdMob.this.getFirstNews());
					}
					else{
						cAdMob.this.hideNavigation();
						cAdMob.this.CancelAutoCycle();

						cAdMob.this.mInternalContainer.setVisibility(View.GONE);
						cAdMob.this.mWebView.setVisibility(View.GONE);
					}
				}
				else{
					cAdMob.this.hideNavigation();
					cAdMob.this.CancelAutoCycle();

					cAdMob.this.mInternalContainer.setVisibility(View.GONE);
					cAdMob.this.mWebView.setVisibility(View.GONE);
				}
				// Runs whatever the ping result; the time is taken before the request and stored
				// as the last sync date only if the download succeeds.
				final String lastdate = cDBNews.getLastSyncDate();
				final Date READED_SYNC = new Date();

				final String REGION = psCommon.getCurrentRegion();
				final String FLAVOUR = psCommon.currentPragma.getPragmaId();
				final String LANGUAGE = String.valueOf(psCommon.CURRENT_LANGUAGE);

				cDBNews.cCommGetNewsData nData = new cDBNews.cCommGetNewsData();
				nData.OPERATION = cDBNews.syOperation.getnews;
				nData.REGION = REGION;
				nData.FLAVOUR = FLAVOUR;
				nData.LANGUAGE = LANGUAGE;
				// Without a stored date, LASTDATE is left unset in the request data.
				if (pBasics.isNotNullAndEmpty(lastdate)) nData.LASTDATE = lastdate;

				cDBNews.OncCommCompleted OnNewsCommCompleted = new cDBNews.OncCommCompleted() {

					@Override
					public void onCompleted(cDBNews.syResult result, sdNews[] data) {
						// On any other result the banner keeps whatever the ping branch above
						// displayed.
						if (result == cDBNews.syResult.Ok) {
							cDBNews.setLastSyncDate(READED_SYNC);

							cAdMob.this.setNewsArray(cDBNews.GetActiveNews());
							if ((cAdMob.this.getNewsArrayLength() > 0) && (cAdMob.isAdMobEnabled())) {
								if (cAdMob.this.getNewsArrayLength() > 1) {
									cAdMob.this.showNavigation();
									cAdMob.this.InitializeAutoCycle();
								}
								else{
									cAdMob.this.hideNavigation();
									cAdMob.this.CancelAutoCycle();
								}

								cAdMob.this.mInternalContainer.setVisibility(View.VISIBLE);
								cAdMob.this.mWebView.setVisibility(View.VISIBLE);

								cAdMob.this.mWebView.loadUrl(cAdMob.this.getFirstNews());
							}
							else{
								cAdMob.this.hideNavigation();
								cAdMob.this.CancelAutoCycle();

								cAdMob.this.mInternalContainer.setVisibility(View.GONE);
								cAdMob.this.mWebView.setVisibility(View.GONE);
							}
						}
					}
				};

				cDBNews.cCommGetNews nNews = new cDBNews.cCommGetNews();
				nNews.SetOncCommCompleted(OnNewsCommCompleted);
				nNews.execute(nData);
			}
		});

		getnewsping.Run();
	}

	private void InitializeAutoCycle() {
		// Any running timer is cancelled first so at most one cycle advances the news.
		if (this.mCycleTimer != null) {

			this.mCycleTimer.cancel();
			this.mCycleTimer.purge();
			this.mCycleTimer = null;
		}
		this.mCycleTimer = new Timer();
		// Advance to the next news item every 30 seconds on the UI thread
		this.mCycleTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer runs on its own thread while the WebView must be driven from the main
				// thread, so each load is posted to the main looper.
				if (cAdMob.this.mWebView != null) {
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							if (cAdMob.this.mWebView != null) {

								cAdMob.this.mWebView.loadUrl(cAdMob.this.getNextNews());
							}
						}
					});
				}
			}
		}, 30 * 1000, 30 * 1000);
	}

	private void CancelAutoCycle() {
		if (this.mCycleTimer != null) {

			this.mCycleTimer.cancel();
			this.mCycleTimer.purge();
			this.mCycleTimer = null;
		}
	}

	/**
	 * Redisplays from the local news store without contacting the server, using the same show or
	 * hide rules as perform; the WebView is hidden first and the first item is loaded only when
	 * news exists and the banner is enabled.
	 */
	public void RefreshAbmobSystem() {
		this.mWebView.setVisibility(View.GONE);
		this.setNewsArray(cDBNews.GetActiveNews());

		if ((this.getNewsArrayLength() > 0) && (cAdMob.isAdMobEnabled())) {
			if (this.getNewsArrayLength() > 1) {
				this.showNavigation();
				this.InitializeAutoCycle();
			}
			else{
				this.hideNavigation();
				this.CancelAutoCycle();
			}

			this.mInternalContainer.setVisibility(View.VISIBLE);
			this.mWebView.setVisibility(View.VISIBLE);

			this.mWebView.loadUrl(this.getFirstNews());
		}
		else{
			this.hideNavigation();
			this.CancelAutoCycle();

			this.mInternalContainer.setVisibility(View.GONE);
			this.mWebView.setVisibility(View.GONE);
		}
	}
}
