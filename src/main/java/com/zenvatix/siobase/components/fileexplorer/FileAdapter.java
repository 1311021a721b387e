/*
 * Fills each row of a file list from a list of File objects, showing icon, name, size for regular
 * files, permissions and last-modified date, formatted through FileExplorer. A row view handed
 * back by the list is reused, and one is inflated only when none is given.
 */
package com.zenvatix.siobase.components.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<File> {

	private LayoutInflater myView;
	private ArrayList<File> listFiles;

	public FileAdapter(Context context, int Resource,
			ArrayList<File> mylistFiles) {
		super(context, Resource, mylistFiles);
		myView = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.listFiles = mylistFiles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Reads the same list passed to super, so positions line up with the adapter's count.
		File singleFile = listFiles.get(position);

		// A new FileExplorer is built for every row drawn and is used only to format icon, size,
		// permissions and date.
		FileExplorer myExplorer = new FileExplorer();

		if (v == null) {

			v = myView.inflate(R.layout.file_explorer_row, null);
		}

		// A null entry leaves a recycled row showing whatever it held before.
		if (singleFile != null) {

			/*
			 * Load Icon
			 */
			ImageView imgCategory = (ImageView) v
					.findViewById(R.id.icon_file);
			imgCategory.setImageResource(myExplorer.getIcon(singleFile));

			/*
			 * Load Name
			 */
			TextView file_name = (TextView) v
					.findViewById(R.id.name_file);
			if (file_name != null) {
				file_name.setText(singleFile.getName());
			}

			/*
			 * Load Size
			 */
			TextView size = (TextView) v.findViewById(R.id.size);
			if (size != null) {
				if (singleFile.isFile()) {
					size.setText(myExplorer.getSize(singleFile.length()));
				} else {
					// Directories get an empty size so a reused row does not keep an earlier
					// file's size.
					size.setText("");
				}
			}

			/*
			 * Load permission
			 */
			TextView permission = (TextView) v
					.findViewById(R.id.permission);
			if (permission != null) {
				permission.setText(myExplorer.getPermissions(singleFile));
				// On screens of eight inches or more the permission column is shown and the row
				// weight sum is 7; otherwise it is hidden and the sum drops to 6 so the other
				// columns share the width.
				if (pBasics.isPlus8Inch()) {
					permission.setVisibility(View.VISIBLE);
					LinearLayout desc_file = (LinearLayout) v
							.findViewById(R.id.desc_file);
					desc_file.setWeightSum(7);
				} else {
					permission.setVisibility(View.GONE);
					LinearLayout desc_file = (LinearLayout) v
							.findViewById(R.id.desc_file);
					desc_file.setWeightSum(6);
				}

			}

			/*
			 * Load Last Modified
			 */
			TextView modified = (TextView) v.findViewById(R.id.modified);
			if (modified != null) {
				modified.setText(myExplorer.getDate(singleFile.lastModified()));
			}
		}

		return v;
	}

}
