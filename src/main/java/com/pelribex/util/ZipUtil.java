/*
 * Writes source as the single entry of a new zip file at target, named by the source file's name,
 * copying it in 4 KB chunks. Both streams are closed in the finally block, and any IOException
 * goes to the caller.
 */
package com.pelribex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	public static void zipFile(File source, File target) throws IOException {
		FileInputStream in = null;
		ZipOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new ZipOutputStream(new FileOutputStream(target));
			ZipEntry e = new ZipEntry(source.getName());
			out.putNextEntry(e);
			byte[] data = new byte[4096];
			while (true) {
				int count = in.read(data);

				if (count == -1) break;

				out.write(data, 0, count);
			}

			out.flush();
			out.closeEntry();
			out.finish();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

}
