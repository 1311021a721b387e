package com.zenvatix.siobase.common;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.apache.http.util.ByteArrayBuffer;

public class pDownloader
{
	/**
	 * Reads the whole body into memory, then writes it to the file in one go. Returns the path
	 * written, or an empty string when an IOException occurs. With no postfile, the file name is
	 * the URL text after its last slash.
	 */
	public static String DownloadFromUrl(String imageURL, String postfile) // this is the downloader method
	{
		FileOutputStream FOS = null;
		String finalfilename = "";

		try
		{
			URL url = new URL(imageURL);

			File file;

			// If postfile is given it is used as the target path,
			// otherwise the target path is built from the URL file name
			if (pBasics.isNotNullAndEmpty(postfile))
			{
				finalfilename = postfile;
				file = new File(postfile);
			}
			else
			{
				// First check Media State
				String state = Environment.getExternalStorageState(); // check if media is mounted
				boolean mExternalStorageAvailable = false;
				boolean mExternalStorageWriteable = false;
				String storagePathOpt1 = "";
				String storagePathOpt2 = "";

				if (Environment.MEDIA_MOUNTED.equals(state))
				{
					// We can read and write the media
					mExternalStorageAvailable = mExternalStorageWriteable = true;
				}
				else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
				{
					// We can only read the media
					mExternalStorageAvailable = true;
					mExternalStorageWriteable = false;
				}
				else
				{
					// Something else is wrong. It may be one of many other states, but all we need to
					//  know is we can neither read nor write
					mExternalStorageAvailable = mExternalStorageWriteable = false;
				}

				if ((mExternalStorageAvailable == true) && (mExternalStorageWriteable == true))
				{
					if (Build.VERSION.SDK_INT >= 0)
						storagePathOpt1 = psCommon.context.getExternalFilesDir(null).getAbsolutePath() + "/";
					else
						// Old Way
						storagePathOpt1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/factory.com/files/";

					finalfilename = storagePathOpt1 + GetFileNameOnly(imageURL);
					file = new File(finalfilename);
				}
				else
				{
					storagePathOpt2 = psCommon.context.getCacheDir().getAbsolutePath();

					finalfilename = storagePathOpt2 + GetFileNameOnly(imageURL);
					file = new File(finalfilename);
				}
			}

			long startTime = System.currentTimeMillis();
			Log.d("ImageManager", "download begining");
			Log.d("ImageManager", "download url:" + url);
			Log.d("ImageManager", "downloaded file name:" + finalfilename);
			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */

			InputStream is = ucon.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1)
			{
				baf.append((byte) current);
			}

			/*
			 * Write the bytes read to the file.
			 */
			FOS = new FileOutputStream(file.getPath());
			FOS.write(baf.toByteArray());
			FOS.close();
			Log.d("ImageManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");

		}
		catch (IOException e)
		{
			Log.d("ImageManager", "Error: " + e);
			finalfilename = "";
		}

		return finalfilename;
	}

	/**
	 * arg1 carries the message code and the text goes in obj.
	 */
	static Message setMessage(int what, String newobj)
	{
		Message msg = new Message();
		msg.arg1 = what;
		msg.obj = newobj;

		return msg;
	}

	/**
	 * arg2 is an int, so values above Integer.MAX_VALUE are cut off by the cast.
	 */
	static Message setMessage(int what, long newarg2)
	{
		Message msg = new Message();
		msg.arg1 = what;
		msg.arg2 = (int) newarg2;
		return msg;
	}

	/**
	 * Returns the path written, or null after three failed attempts. The handler receives arg1
	 * code 20 with the total size in arg2, 21 with the bytes read so far, 22 with the percent text
	 * and 23 with the status text.
	 */
	public static String LargeDownloadFromUrl(String imageURL, String postfile, Handler handler, Integer estimatedlength)
	{
		// One decimal place: 512 of 2048 bytes gives "( 25.0% )".
		DecimalFormat df = new DecimalFormat("##0.0", psCommon.siodroidDecimalFormatSymbols);

		// The whole download is attempted up to three times
		for (int attempt = 0; attempt <= 2; attempt++)
		{
			try
			{
				URL url = new URL(imageURL);

				File file;

				// If postfile is given it is used as the target path,
				// otherwise the target path is built from the URL file name
				if (pBasics.isNotNullAndEmpty(postfile))
					file = new File(postfile);
				else
				{
					String filepath = pExternalStorage.getExternalStoragePath();

					if (filepath == null)
						filepath = pExternalStorage.getInternalStoragePath();

					filepath = filepath + GetFileNameOnly(imageURL);
					// Stored back so that later attempts write to the same target and the success
					// return gives the path actually used.
					postfile = filepath;
					file = new File(filepath);
				}

				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();
				ucon.setConnectTimeout(20000); //set the connection timeout to 20 secs
				// A read that stalls for 8 s raises SocketTimeoutException, which the read loop
				// below handles.
				ucon.setReadTimeout(8000);

				boolean conected = false;
				int retries = 0;

				// Up to three connect tries. Timeouts retry at once; any other error waits 5 s
				// first.
				while ((!conected) && (retries < 3))
				{
					try
					{
						ucon.connect();
						conected = true;
					}
					catch (SocketTimeoutException e)
					{
						retries++;
					}
					catch (Exception e)
					{
						retries++;
						Thread.sleep(5000);
					}
				}
				if (conected)
				{
					int lenghtOfFile = ucon.getContentLength();
					long total = lenghtOfFile;
					// A missing content length shows up as -1, and estimatedlength then stands in
					// for the total. A total of 0 is checked below so the percent text never
					// divides by zero.
					if (total == -1)
					{
						total = estimatedlength;
					}
					handler.sendMessage(setMessage(20, total));
					handler.sendMessage(setMessage(21, 0));
					if (total == 0)
					{
						handler.sendMessage(setMessage(22, "( 0.0% )"));
					}
					else
					{
						handler.sendMessage(setMessage(22, "( " + df.format((0 * 100.0f) / total) + "% )"));
					}
					handler.sendMessage(setMessage(23, psCommon.getMasterLanguageString("Descargando")));
					Log.d("downloadData", "lenghtOfFile = " + lenghtOfFile);

					InputStream is = ucon.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);

					byte data[] = new byte[1024];
					int count;

					boolean finished = false;
					retries = 0;

					long progress = 0;
					int lastprogress = 0;

					while (!finished && (retries < 3))
					{
						try
						{
							// After an error, reading resumes from the same stream. retries is
							// reset after every chunk, so the loop gives up only after three
							// failures in a row with no data between them.
							while ((count = is.read(data)) != -1)
							{
								progress = progress + count;
								retries = 0;

								int newprogress = (int) progress * 100 / lenghtOfFile;

								// Remember the last progress value that is a multiple of 10%
								if ((newprogress % 10 == 0) && (lastprogress != newprogress))
									lastprogress = newprogress;

								fos.write(data, 0, count);
								// Handler failures are swallowed so that a progress update cannot
								// stop the download.
								try
								{
									handler.sendMessage(setMessage(21, progress));
									if (total == 0)
									{
										handler.sendMessage(setMessage(22, "( 0.0% )"));
									}
									else
									{
										handler.sendMessage(setMessage(22, "( " + df.format((progress * 100.0f) / total) + "% )"));
									}
								}
								catch (Exception e)
								{
								}
							}
							finished = true;
							retries = 0;
						}
						catch (SocketTimeoutException e)
						{
							Log.e("downloadData", e.getMessage());
							retries++;
						}
						catch (Exception e)
						{
							Log.e("downloadData", e.getMessage());
							Thread.sleep(5000);
							retries++;
						}
					}
					// A failed read leaves a partial file on disk. The next attempt opens it again
					// with FileOutputStream, which truncates it.
					is.close();
					fos.close();
					if (finished == true)
					{
						Log.d("downloadData", "downloading finished");
						return postfile;
					}
					else
						Log.e("downloadData", "error reading FILE");
				}
				else
					Log.e("downloadData", "timeout in opening FILE");
			}
			catch (Exception e)
			{
				Log.e("downloadData", "exception in downloadData: " + e.getMessage());
				e.printStackTrace();
			}

			try
			{
				// One-second pause before the next full attempt.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String GetFileNameOnly(String filename)
	{
		filename = filename.substring(filename.lastIndexOf("/") + 1);
		return filename;
	}
}
