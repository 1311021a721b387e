/*
 * A fragment that shows one numbered welcome page: a background color, a message and an image
 * chosen by the page number in its arguments. create stores the number in a Bundle, onCreate reads
 * it back, and onCreateView picks one of four page setups. Page 0 uses the welcomep image and the
 * _P message. Pages 1 to 3 use WELCOME_MESSAGE_0 to _2 and welcome0 to welcome2, with colors keyed
 * colorWelcome1 to colorWelcome3. Any other number leaves the inflated layout as the XML defines
 * it.
 */
package com.zenvatix.siodroid.cloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pWelcomePageActivity extends Fragment {
	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";
	/**
	 * Display tag
	 */
	private static final String TAG = "pWelcomeActivity";
	/**
	 * A dummy authentication store containing a known user name and password.
	 */
	private static final String[] DUMMY_CREDENTIALS = new String[]{
			"user@mail.example", "PASSWORD_PLACEHOLDER"
	};
	/**
	 * The page number this fragment shows.
	 */
	private int mPageNumber;

	// UI references.
	private AutoCompleteTextView mEmailView;
	private EditText mPasswordView;
	private View mProgressView;
	private View mLoginFormView;

	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static pWelcomePageActivity create(int pageNumber) {
		// The page goes into the arguments bundle so that it survives when the system recreates
		// the fragment through the empty constructor.
		pWelcomePageActivity fragment = new pWelcomePageActivity();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The system needs this public no-argument constructor to recreate the fragment, so callers
	 * should use create to supply a page.
	 */
	public pWelcomePageActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This line needs arguments set through create, because getArguments returns null when
		// none were set.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToParent is false because the fragment framework adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_activitypage_welcome, container, false);
		switch (mPageNumber) {
			case 0:
				rootView.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "colorWelcome0", ""));
				((TextView) rootView.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_P));
				((ImageView) rootView.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcomep);
				break;
			case 1:
				// Each page's message and image sit one index below its page number, because page
				// 0 uses the separate _P and welcomep entries.
				rootView.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "colorWelcome1", ""));
				((TextView) rootView.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_0));
				((ImageView) rootView.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcome0);
				break;
			case 2:
				rootView.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "colorWelcome2", ""));
				((TextView) rootView.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_1));
				((ImageView) rootView.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcome1);
				break;
			case 3:
				rootView.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "colorWelcome3", ""));
				((TextView) rootView.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_2));
				((ImageView) rootView.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcome2);
				break;
			// Page numbers outside 0 to 3 keep the layout's default color, text and image.
			default:
				break;
		}
		return rootView;
	}

	/**
	 * Getter method for the current page number displayed by the
	 * welcome page
	 *
	 * @return the page number
	 */
	public int getPageNumber() {
		return mPageNumber;
	}
}
