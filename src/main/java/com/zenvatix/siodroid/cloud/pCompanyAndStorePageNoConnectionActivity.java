/*
 * A fragment page with two buttons, retry and abort, for use when no connection is available. Each
 * tap posts the matching OnActionCallback method to the main looper, so the host gets the call on
 * the main thread after the click handler has returned. The page number comes from the arguments
 * bundle that create fills in and onCreate reads.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pCompanyAndStorePageNoConnectionActivity extends Fragment {
	private static final String TAG = pCompanyAndStorePageNoConnectionActivity.class.getSimpleName();

	/**
	 * When the fragment is detached, getContext returns null, so this falls back to the shared
	 * psCommon.context and the Handler below still gets a usable looper.
	 */
	private Context getSafeContext() {
		return (getContext() != null) ? getContext() : psCommon.context;
	}

	public void setOnActionCallback(OnActionCallback _callback) {
		this.onActionCallback = _callback;
	}
	public void removeOnActionCallback() {
		this.onActionCallback = null;
	}
	public interface OnActionCallback {
		public void RetryOperation();
		public void AbortOperation();
	}
	/**
	 * Stays null until setOnActionCallback is called. The posted runnables read this field only
	 * when they run, so a removeOnActionCallback call made after a tap but before the post runs
	 * drops that call.
	 */
	public OnActionCallback onActionCallback = null;

	/**
	 * Builds a Handler on the context's main looper and posts the call instead of making it
	 * directly. The callback therefore runs on the main thread, later than the click that
	 * triggered it.
	 */
	public void CallRetryOperationCallback(Context context){
		Handler mainHandler = new Handler(context.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				if (onActionCallback != null)
					onActionCallback.RetryOperation();
			}
		};
		mainHandler.post(myRunnable);
	}

	public void CallAbortOperationCallback(Context context){
		Handler mainHandler = new Handler(context.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				if (onActionCallback != null)
					onActionCallback.AbortOperation();
			}
		};
		mainHandler.post(myRunnable);
	}

	public static final String ARG_PAGE = "page";

	private int mPageNumber;

	/**
	 * The page number travels in the arguments bundle rather than a field, so it survives the
	 * framework recreating the fragment. onCreate reads it back under ARG_PAGE.
	 */
	public static pCompanyAndStorePageNoConnectionActivity create(int pageNumber) {
		pCompanyAndStorePageNoConnectionActivity fragment = new pCompanyAndStorePageNoConnectionActivity();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this public no-argument constructor and then
	 * restores the saved arguments.
	 */
	public pCompanyAndStorePageNoConnectionActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs arguments to be set, which create does. If the key is absent, getInt yields
		// 0.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_activity_company_page_noconnection, container, false);

		Button cmdTryReconnect = (Button) rootView.findViewById(R.id.buttonTryReconnect);
		cmdTryReconnect.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"btn_siodroid_pill_accent",""));
		cmdTryReconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallRetryOperationCallback(getSafeContext());
			}
		});

		final Button cmdAbortReconection = (Button) rootView.findViewById(R.id.buttonAbortReconnection);
		cmdAbortReconection.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"btn_siodroid_pill_accent",""));
		cmdAbortReconection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallAbortOperationCallback(getSafeContext());
			}
		});

		return rootView;
	}

	private void log(String str) {
		Log.d(TAG, str);
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	private void gotoCreateCompany(){
	}

}
