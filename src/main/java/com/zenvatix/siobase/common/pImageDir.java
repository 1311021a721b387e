/*
 * Maps image and export names onto a cache folder tree and deletes cached images. getDirectory
 * picks the root once and memoises it in static fields: the path from pExternalStorage, otherwise
 * a cachefiles folder beside the app's files directory when the /data volume exceeds 1 GiB,
 * otherwise an empty string. Each public method checks the root with pBasics.isNotNullAndEmpty
 * before touching the disk. Under the root, images live in imagecache/<subfolder>/ as ART or FAM
 * plus the id and .jpg, where the subfolder is either a WxH size or a caller prefix, and exports
 * go to exports/. The path getters create missing folders as a side effect.
 */
package com.zenvatix.siobase.common;

import android.os.StatFs;

import java.io.File;

public class pImageDir {

	public enum ImageKind
	{
		Articulo,
		Familia
	}

	/**
	 * Removes the whole imagecache tree, sizes and prefixes alike. Any exception is swallowed, so
	 * the call never fails.
	 */
	public static void DeleteAllImages() {
        String sDir = getDirectory();
        if (pBasics.isNotNullAndEmpty(sDir)) {
            try {
                File dirFile = new File(sDir + "imagecache/");
                DeleteRecursive(dirFile);
            }catch (Exception ex){

            }
        }
	}

    /**
     * Children are deleted first because File.delete removes a directory only when it is empty.
     * Failed deletes are ignored.
     */
    private static void DeleteRecursive(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                DeleteRecursive(child);
            }
        }

        f.delete();

    }

    /**
     * Deletes the file for this kind and id from every immediate subfolder of imagecache, which
     * clears all sizes and prefixes. The name is built exactly as getImage builds it.
     */
    public static void DeleteImageFiles(ImageKind k, String id){

        String sDir = getDirectory();

        if (pBasics.isNotNullAndEmpty(sDir)) {
            String filename = "";
            switch (k) {
                case Articulo:
                    filename = "ART";
                    break;
                case Familia:
                    filename = "FAM";
                    break;
                default:
                    filename = "";
                    break;
            }
            filename += id + ".jpg";

            String baseFolder = sDir + "imagecache/";
            File bF = new File(baseFolder);
            if (bF.exists() && bF.isDirectory()){
                for (File child : bF.listFiles()) {
                    if (child.isDirectory()) {
                        File f = new File(child.getAbsolutePath() + "/" + filename);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

	
	public static void DeleteImageFilesWithPrefix(ImageKind k, String prefix) {

        String sDir = getDirectory();

        if (pBasics.isNotNullAndEmpty(sDir)) {

            // The switch has only a default branch, so k has no effect. Only entries directly
            // inside the prefix folder are deleted, and the folder itself remains.
            switch (k) {
                default:

                    String dirPath = sDir + "imagecache/" + prefix + "/";
                    File dir = new File(dirPath);
                    if (dir.exists() && dir.isDirectory()){
                        for (File files : dir.listFiles())
                            files.delete();
                    }

                    break;
            }
        }

		
	}
	
	/**
	 * Returns the cache path for this image at width by height and creates the folder; the file
	 * itself need not exist. Example: Articulo, id 12, 80x60 gives root +
	 * imagecache/80x60/ART12.jpg. Returns an empty string when there is no root.
	 */
	public static String getImage(ImageKind k, String id, int width, int height) {

		String sDir = getDirectory();

        String fileName = "";

        if (pBasics.isNotNullAndEmpty(sDir)) {

            String imagedir = sDir + "imagecache/" + String.valueOf(width) + "x" + String.valueOf(height) + "/";
            File fh = new File(imagedir);
            if (!fh.exists() || !fh.isDirectory()) {

                fh.mkdirs();

            }

            switch (k) {
                case Articulo:
                    fileName = imagedir + "ART";
                    break;
                case Familia:
                    fileName = imagedir + "FAM";
                    break;
                default:
                    fileName = imagedir;
                    break;
            }

            fileName += id + ".jpg";
        }

		return fileName;
	}

    /**
     * Works like getImage, except that the subfolder is the caller's prefix instead of a size.
     */
    public static String getImageWithPrefix(ImageKind k, String id, String prefix) {

        String sDir = getDirectory();

        String fileName = "";

        if (pBasics.isNotNullAndEmpty(sDir)) {

            String imagedir = sDir + "imagecache/" + prefix + "/";
            File fh = new File(imagedir);
            if (!fh.exists() || !fh.isDirectory()) {

                fh.mkdirs();

            }

            switch (k) {
                case Articulo:
                    fileName = imagedir + "ART";
                    break;
                case Familia:
                    fileName = imagedir + "FAM";
                    break;
                default:
                    fileName = imagedir;
                    break;
            }

            fileName += id + ".jpg";
        }

        return fileName;
    }
	
	/**
	 * Returns a path under exports/, creating the folder on demand, or an empty string when there
	 * is no root.
	 */
	public static String getFile(String filename) {

		String sDir = getDirectory();

        String fileName = "";

        if (pBasics.isNotNullAndEmpty(sDir)) {
            String finalDir = sDir + "exports/";
            File fh = new File(finalDir);
            if (!fh.exists() || !fh.isDirectory()) {

                fh.mkdirs();

            }
            fileName = finalDir + filename;
        }
        return fileName;
	}
	
	public static boolean isCacheAccesible() {

        String sDir = getDirectory();

        if (pBasics.isNotNullAndEmpty(sDir))
            return true;
        else
            return false;
	}

	/**
	 * The result is memoised, so a later mount or unmount of storage is not reconsidered for the
	 * life of the class.
	 */
	private static boolean directoryProcessed = false;
	private static String directoryCached = null;
	private static String getDirectory(){
		if (directoryProcessed)
			return directoryCached;
		String sSDCardPath = pExternalStorage.getExternalStoragePath();
		if (sSDCardPath == null) {
            // This fallback runs only when no external path is known. The /data volume's total
            // size, block count times block size, must exceed 1 GiB (1073741824 bytes) for the
            // internal cachefiles folder to be used.
            StatFs fsPath = new StatFs("/data");
            long blockSize = fsPath.getBlockSize();
            long totalSize = fsPath.getBlockCount() * blockSize;

            if (totalSize > 1024L * 1024L * 1024L) {
                // psCommon.context must be set before the first call. The root ends with a slash
                // because callers append imagecache/ directly.
                sSDCardPath = psCommon.context.getFilesDir().getParent();
                File fh = new File(sSDCardPath);
                fh = new File(fh, "cachefiles");
                if (!fh.exists())
                    fh.mkdirs();
                sSDCardPath += "/cachefiles/";
            }else{
                sSDCardPath = "";
            }
		}
		directoryProcessed = true;
		directoryCached = sSDCardPath;
		return sSDCardPath;
	}
}
