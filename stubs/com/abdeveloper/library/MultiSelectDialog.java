// Stand-in for Android-Multi-Select-Dialog's com.abdeveloper.library.MultiSelectDialog (not served by
// any registry here). Written from its caller, aParametrosFiscalizationPERU: a dialog fragment with a
// list of check boxes; OK hands the ticked ids and names to the listener when their number is within
// the limits, Cancel calls onCancel.
package com.abdeveloper.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Builds an AlertDialog of check boxes from the model list, ticking each item whose id is in the
 * preselected list. The OK handler is set once the dialog shows, so a tick count outside the min
 * and max limits only shows a toast and leaves the dialog open. Otherwise the listener gets the
 * ids, the names and the names joined with ", ". The Cancel button and cancelling the dialog both
 * call onCancel.
 */
public class MultiSelectDialog extends DialogFragment {

	public interface SubmitCallbackListener {
		void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString);

		void onCancel();
	}

	private String mTitle = "";
	private int mTitleSize = 20;
	private String mPositiveText = "OK";
	private String mNegativeText = "Cancel";
	private int mMinSelectionLimit = 1;
	private int mMaxSelectionLimit = Integer.MAX_VALUE;
	private ArrayList<Integer> mPreSelectedIds = new ArrayList<Integer>();
	private ArrayList<MultiSelectModel> mList = new ArrayList<MultiSelectModel>();
	private SubmitCallbackListener mListener;

	public MultiSelectDialog title(String title) {
		mTitle = title;
		return this;
	}

	/** Title text size in sp. */
	public MultiSelectDialog titleSize(int size) {
		mTitleSize = size;
		return this;
	}

	public MultiSelectDialog positiveText(String text) {
		mPositiveText = text;
		return this;
	}

	public MultiSelectDialog negativeText(String text) {
		mNegativeText = text;
		return this;
	}

	public MultiSelectDialog setMinSelectionLimit(int limit) {
		mMinSelectionLimit = limit;
		return this;
	}

	public MultiSelectDialog setMaxSelectionLimit(int limit) {
		mMaxSelectionLimit = limit;
		return this;
	}

	/** The ids ticked when the dialog opens. */
	public MultiSelectDialog preSelectIDsList(ArrayList<Integer> ids) {
		mPreSelectedIds = ids;
		return this;
	}

	public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> list) {
		mList = list;
		return this;
	}

	public MultiSelectDialog onSubmit(SubmitCallbackListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] names = new String[mList.size()];
		final boolean[] checked = new boolean[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			names[i] = mList.get(i).getName();
			checked[i] = mPreSelectedIds != null && mPreSelectedIds.contains(mList.get(i).getId());
		}
		TextView title = new TextView(getActivity());
		title.setText(mTitle);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
		// This is 16 dp in pixels, for example 32 px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		title.setPadding(pad, pad, pad, pad / 2);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setCustomTitle(title)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface d, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(mPositiveText, null)
				.setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (mListener != null) mListener.onCancel();
					}
				})
				.create();
		// OK is checked against the limits before the dialog closes.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<Integer> ids = new ArrayList<Integer>();
						ArrayList<String> selectedNames = new ArrayList<String>();
						for (int i = 0; i < checked.length; i++) {
							if (!checked[i]) continue;
							ids.add(mList.get(i).getId());
							selectedNames.add(names[i]);
						}
						if (ids.size() < mMinSelectionLimit || ids.size() > mMaxSelectionLimit) {
							Toast.makeText(getActivity(), "Select between " + mMinSelectionLimit + " and " + mMaxSelectionLimit,
									Toast.LENGTH_LONG).show();
							return;
						}
						StringBuilder data = new StringBuilder();
						for (String name : selectedNames) {
							if (data.length() > 0) data.append(", ");
							data.append(name);
						}
						if (mListener != null) mListener.onSelected(ids, selectedNames, data.toString());
						dismiss();
					}
				});
			}
		});
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null) mListener.onCancel();
	}
}
