package com.zenvatix.siobase.components.fileexplorer;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenvatix.siobase.components.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileExplorer {

    /**
     * Name of the temporary copy that a cut writes into the destination folder before it is
     * renamed.
     */
    private final String tmpFile = "__temp_file_cut.tmp";
    private int numFiles;
    private int numFolders;

    public FileExplorer(){

    }

    public String getDate(Long timeMillis){
        Calendar fecha = Calendar.getInstance();
        fecha.setTimeInMillis(timeMillis);
        // Calendar.MONTH is zero-based, hence the +1. Day and month are not zero-padded.
        return (fecha.get(Calendar.DAY_OF_MONTH)) + "/" + (fecha.get(Calendar.MONTH)+1)  + "/" + fecha.get(Calendar.YEAR);
    }

    public String getDateFull(Long timeMillis){
        Calendar fecha = Calendar.getInstance();
        fecha.setTimeInMillis(timeMillis);
        return (fecha.get(Calendar.DAY_OF_MONTH)) + "/" + (fecha.get(Calendar.MONTH)+1)  + "/" + fecha.get(Calendar.YEAR) +
                " " + fecha.get(Calendar.HOUR_OF_DAY) + ":" + fecha.get(Calendar.MINUTE) + ":" + fecha.get(Calendar.SECOND);
    }

    public boolean isImage(File file){
        return file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") ||
                file.getName().endsWith(".gif") || file.getName().endsWith(".bmp"));
    }

    public int getIcon(File file){
        if (file.isDirectory())
            return R.drawable.folder_icon;
        else if (file.getName().endsWith(".csv") || file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx"))
            return R.drawable.document_excel;
        else if (file.getName().endsWith(".pdf"))
            return R.drawable.document_pdf;
        else if (file.getName().endsWith(".xml"))
            return R.drawable.document_xml;
        else if (file.getName().endsWith(".txt") || file.getName().endsWith(".dat"))
            return R.drawable.document_icon;
        else if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx") || file.getName().endsWith(".odt"))
            return R.drawable.document_word;
        else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx") || file.getName().endsWith(".pps"))
            return R.drawable.document_powerpoint;
        else if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") ||
                file.getName().endsWith(".gif") || file.getName().endsWith(".bmp"))
            return R.drawable.file_picture;
        else if (file.getName().endsWith(".mp3") || file.getName().endsWith(".ogg") || file.getName().endsWith(".wma") ||
                file.getName().endsWith(".wav") || file.getName().endsWith(".aiff"))
            return R.drawable.file_audio;
        else if (file.getName().endsWith(".avi") || file.getName().endsWith(".mpeg") || file.getName().endsWith(".wmv") ||
                file.getName().endsWith(".ogm") || file.getName().endsWith(".mov") || file.getName().endsWith(".3gp"))
            return R.drawable.file_video;
        else if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar") || file.getName().endsWith(".7z"))
            return R.drawable.file_zip;
        else
            return R.drawable.document_blank;
    }

    public String getPermissions(File file){
        return  (file.canRead() ? "r" : "-") +
                (file.canWrite() ? "w" : "-") +
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && file.canExecute()) ? "x" : "-");
    }

    /**
     * Thresholds are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³. For example, 1536
     * gives "1.50 KB". String.format uses the default locale, so the decimal separator may be a
     * comma.
     */
    public String getSize(long tam){
        if(tam < 1024)
            return tam + " B";
        else if(tam < 1048576)
            return String.format("%.2f", (double)tam / 1024) + " KB";
        else if(tam < 1073741824)
            return String.format("%.2f", (double)tam / 1048576) + " MB";
        else
            return String.format("%.2f", (double)tam / 1073741824) + " GB";
    }

    public int getnumFiles() {
        return this.numFiles;
    }

    public int getnumFolders() {
        return this.numFolders;
    }

    /**
     * The counters are reset before every walk, so getnumFiles and getnumFolders describe only the
     * last call.
     */
    public String getSize(File file){
        long tam;
        numFiles = 0;
        numFolders = 0;

        tam = getSizeRecursive(file, 0);

        if(tam < 1024)
            return tam + " B";
        else if(tam < 1048576)
            return String.format("%.2f", (double)tam / 1024) + " KB";
        else if(tam < 1073741824)
            return String.format("%.2f", (double)tam / 1048576) + " MB";
        else
            return String.format("%.2f", (double)tam / 1073741824) + " GB";
    }

    /**
     * Get the actual size of a file or a list of files inside a directory
     * @param file File or directory to measure
     * @param tam Size accumulated so far
     * @return The accumulated size
     */
    private long getSizeRecursive(File file, long tam){
        if (file.isDirectory()) { //Is a directory
            numFolders++;
            // listFiles returns null when the directory cannot be listed. The walk then stops at
            // that folder, but the folder is still counted.
            if (file.listFiles() == null)
                return tam;
            File[] files = file.listFiles();

            for (File f : files)
                tam = getSizeRecursive(f, tam);
        } else { //Is a file
            tam = tam + file.length();
            numFiles++;
        }
        return tam;
    }

    /**
     * Removes a concrete file (if it is a directory, it will remove all the files and directories under the one selected)
     * @param str Path to the file or directory to remove
     * @return If it was successfully deleted
     */
    public boolean deleteFile(String str){
        File f = new File(str);
        // Deletion starts only after the write check passes.
        return availableToWriteRecursive(f) && DeleteRecursive(f);
    }

    /**
     * Creates a new folder
     * @param path Path where we will create the new folder
     * @param name Name of the new folder
     * @return If it was correctly created
     */
    public boolean newFolder(String path, String name){
        File file = new File(path, name);
        // Requires external storage to be mounted, whatever folder path names. An existing folder
        // returns false.
        return (availableToWrite() && !file.exists() && file.mkdirs());
    }

    private boolean availableToReadRecursive(File file){
        if (file.isDirectory()) {
            if (file.listFiles() == null)
                return false;
            File[] files = file.listFiles();

            for (File f : files)
                if (!availableToReadRecursive(f))
                    return false;
        }
        return file.canRead();
    }

    private boolean availableToWrite(){
        String state = Environment.getExternalStorageState();

        return state.equals(Environment.MEDIA_MOUNTED);
    }

    private boolean availableToWriteRecursive(File file){
        if (file.isDirectory()) {
            if (file.listFiles() == null)
                return false;
            File[] files = file.listFiles();

            for (File f : files)
                if (!availableToWriteRecursive(f))
                    return false;
        }
        return file.canWrite();
    }


    /**
     * Will paste a file or a directory on a new path (can be on the same path to duplicate file)
     * @param file Path to the file or directory to paste
     * @param str Path where we will paste the file or directory
     * @param copia Copy mode
     * @param corta Cut mode
     * @return If it was correctly pasted
     */
    public boolean pasteFile(File file, String str, boolean copia, boolean corta){
        boolean paste;
        // Exactly one of copia and corta must be true; both or neither returns false.
        if (file == null || (copia && corta) || (!copia && !corta))
            return false;

        if (!availableToReadRecursive(file))
            return false;

        if (copia && !corta)
            paste = copyFile(file, str, copia, corta);
        else if (corta && !copia)
            paste = cutFile(file, str, copia, corta);
        else
            paste = false;

        return paste;
    }

    /**
     * Will rename a file or a directory (name should be "file.extension" or "directory")
     * @param file Path to the file or directory to rename
     * @param str Path to the folder
     * @param name New name for the file or directory
     * @return If it was correctly renamed
     */
    public boolean renameFile(File file, String str, String name){
        File newFile = new File(str, name);
        // renameTo reports failure by returning false instead of throwing.
        return file.renameTo(newFile);
    }

    private boolean copyFile(File file, String str, boolean copia, boolean corta){
        String nombre = "";
        String extension = "";
        File fichero;
        int num;
        String route;

        fichero = new File(str, file.getName());
        // Pasting a copy into the source's own folder would overwrite it, so a free "_copyN" name
        // is searched for instead.
        if (fichero.getAbsolutePath().equals(file.getPath()) && copia && !corta){
            if (file.isFile()){
                // Splits at the last dot, so "a.tar.gz" becomes "a.tar_copy1.gz". Names without a
                // dot get no extension.
                num = file.getName().lastIndexOf(".");
                if (num == -1)
                    nombre = file.getName();
                else{
                    nombre = file.getName().substring(0, num);
                    extension = file.getName().substring(num);
                }
            }else{
                nombre = file.getName();
                extension = "";
            }
            num = 0;
            // Counts up from 1 until a name is free: "report.pdf" becomes "report_copy1.pdf", or
            // "report_copy2.pdf" if that exists.
            do{
                num++;
                // Avoids a double slash when pasting into the root folder.
                route = (str.equals("/") ? str : str + "/") + nombre + "_copy" + num + extension;
                fichero = new File(route);
            }while(fichero.exists());
        }else if (corta)
            fichero = new File(str, tmpFile);

        try {
            copyDirectory(file, fichero);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void copyDirectory(File src, File dst) throws IOException{
        if (src.isDirectory()) {
            if (dst.getAbsoluteFile().getParent().startsWith(src.getAbsolutePath() + File.separator))
                throw new IOException("Destination is inside a subfolder of the source folder");
            String[] files = src.list();
            // mkdir creates only the last level, so dst's parent must already exist.
            if (!dst.exists())
                dst.mkdir();

            for (int i = 0; i < files.length; i++) {
                File oldFile = new File(src, files[i]);
                File newFile = new File(dst, files[i]);
                copyDirectory(oldFile, newFile);
            }
        } else {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[1024];

                    int len;
                    while ((len = in.read(buf)) > 0)
                        out.write(buf, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    private boolean cutFile(File file, String str, boolean copia, boolean corta){


        // Proceeds only when the source's parent path differs from str, so cutting into the same
        // folder returns false. The parent is the absolute path minus the name and its separator:
        // "/sdcard/a/b.txt" with name "b.txt" gives 15 - 5 - 1 = 9 characters, "/sdcard/a".
        if (!file.getAbsolutePath().substring(0, file.getPath().length() - file.getName().length() - 1).equals(str)){
            //Checks if the original file and its contents can be written
            if (!availableToWriteRecursive(file))
                return false;

            File fileTmp = new File(str);
            // Refuses when the destination path is the source path or lies under it, so a folder
            // is never moved into itself or one of its subfolders.
            if (!(str + File.separator).startsWith(file.getAbsolutePath() + File.separator)){
                // With corta set, copyFile writes to tmpFile inside str. The source is deleted
                // only after that copy succeeds, and the temporary copy then takes the original
                // name.
                if (copyFile(file, str, copia, corta)){
                    //The temporal file in str location (cut and paste will use always the 'copy' behavior)
                    fileTmp = new File(str, tmpFile);
                    if (deleteFile(file.getAbsolutePath())){
                        return renameFile(fileTmp, str, file.getName());
                    }
                }
            }
        }
        return false;
    }

    private boolean DeleteRecursive(File file) {
        if (file.isDirectory()) {
            if (file.listFiles() == null)
                return false;
            File[] files = file.listFiles();
            for (File f : files)
                DeleteRecursive(f);
        }
        return file.delete();
    }

    /**
     * Compress a file or a directory into a .zip file
     * @param file Path to the directory or file to compress
     * @param output Path of the new compressed file
     * @param contexto Context of the activity (not used)
     * @return If it was correctly done
     */
    public boolean compressFile(File file, String output, Context contexto){
        final int BUFFER = 2048;
        ArrayList<File> filesList;
        FileOutputStream dest = null;
        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        filesList = new ArrayList<>();
        filesList = getDirectoryFiles(file, filesList);

        try {
            dest = new FileOutputStream(output);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte[] data = new byte[BUFFER];

            for(int i = 0; i < filesList.size(); i++) {
                if (filesList.get(i).isDirectory())
                    continue;
                Log.d("Compress", "Adding: " + filesList.get(i).getAbsolutePath());
                FileInputStream fi = new FileInputStream(filesList.get(i).getAbsolutePath());
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry name keeps only the last path segment, so every entry sits at the top
                // of the archive. A repeated name makes putNextEntry throw, and the method returns
                // false.
                ZipEntry entry = new ZipEntry(filesList.get(i).getAbsolutePath().substring(filesList.get(i).getAbsolutePath().lastIndexOf("/")+1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(origin);
            closeQuietly(out);
            closeQuietly(dest);
        }
    }

    private ArrayList<File> getDirectoryFiles(File file, ArrayList<File> filesList){
        if (file.isDirectory()) {
            if (file.listFiles() == null)
                return filesList;
            filesList.add(file);
            File[] files = file.listFiles();

            for (File f : files)
                filesList = getDirectoryFiles(f, filesList);
        } else //Is a file
            filesList.add(file);
        return filesList;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compress a directory into a .zip file
     *
     * 'contentDirectory' should exist
     *
     * @param contentDirectory Path to the directory to compress
     * @param zipFile Path to file that will be used for compressed
     * @throws IOException If reading or writing fails
     */
    public static final void zipDirectory(File contentDirectory, File zipFile) throws IOException{
        // Entry names are relative to contentDirectory, so the directory itself does not appear in
        // the archive.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zip(contentDirectory, contentDirectory, zos);
        } finally {
            zos.close();
        }
    }

    private static final void zip(File directory, File base, ZipOutputStream zos) throws IOException {
        // listFiles returns null when directory is not a readable directory, and files.length
        // would then throw NullPointerException.
        File[] files = directory.listFiles();
        byte[] buffer = new byte[8192];
        int read = 0;

        for (int i = 0, n = files.length; i < n; i++) {
            // Only files become entries, so empty subdirectories are not stored in the archive.
            if (files[i].isDirectory())
                zip(files[i], base, zos);
            else {
                FileInputStream in = new FileInputStream(files[i]);
                try {
                    // The +1 drops the separator after base: base "/data/x" and file "/data/x/a/b.txt"
                    // give the entry "a/b.txt".
                    ZipEntry entry = new ZipEntry(files[i].getPath().substring(base.getPath().length() + 1));
                    zos.putNextEntry(entry);

                    while (-1 != (read = in.read(buffer)))
                        zos.write(buffer, 0, read);
                } finally {
                    in.close();
                }
            }
        }
    }

}
