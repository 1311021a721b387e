/*
 * Writes a byte array to a file whose name is the caller's name plus a date-derived suffix. The
 * file goes under Android/data/<package>/ on external storage, or under the data directory when
 * external storage is not mounted.
 */
package com.zenvatix.siobase.common;

import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class pFileSaver {


	public static void writeFile(String filename, byte[] resource) throws IOException {

		Date date = new Date();
		String sfilename = pBasics.getIdentifierFromDate(date);

		filename += "-" + sfilename;

		String file = compoundFullPath(filename);
		writeFile(resource, file);
	}


	private static void writeFile(byte[] resource, String file) throws IOException {
		// The stream is closed in finally even if write throws, and the exception still propagates
		// to the caller.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(resource);
		} finally {
			fos.close();
		}
	}

	private static String compoundFullPath(String filename) {

		String result = "";

		String state = Environment.getExternalStorageState();

		if (state.compareTo(Environment.MEDIA_MOUNTED) == 0)
			result = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			result = Environment.getDataDirectory().getAbsolutePath();
		result += "/Android/data/" + pBasics.GetPackageName() + "/" + filename;

		return result;
	}

}
