/*
 * Loads bitmaps from URLs on one background worker and delivers them on the thread that created
 * the loader, keeping decoded images in a map of soft references keyed by URL string. loadImage
 * returns a still-live cached bitmap at once. Otherwise it queues the request, starts or restarts
 * the worker and returns null. The worker drains the queue, downloads uncached URLs, then caches
 * each result and posts it to its listener through a Handler, and it stops once the queue is
 * empty. The Queue list is the lock for the queue, the cache and the running flag.
 */
package com.zenvatix.siobase.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asynchronous image loader class
 *
 */
public class cImageThreadLoader {

    /**
     * Interface for implementing the callback to loadImage
     *
     */
    public interface ImageLoadedListener {
        public void imageLoaded(Bitmap imageBitmap);
    }

    private final HashMap<String, SoftReference<Bitmap>> Cache = new HashMap<String, SoftReference<Bitmap>>();
    private final ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();
    /**
     * Bound to the constructing thread, so that thread needs a Looper, and posted callbacks run on
     * it.
     */
    private final Handler handler = new Handler();
    private QueueRunner runner;
    /**
     * Replaced by a new Thread once a worker has finished, because a terminated Thread cannot be
     * started again.
     */
    private Thread thread;
    /** Guarded by Queue; true while a worker is still taking items. */
    private boolean running;
    private static final String TAG = "ImageThreadLoader";

    /**
     * Constructor. Creates a new queue runner and thread.
     *
     */
    public cImageThreadLoader() {
        runner = new QueueRunner();
        thread = new Thread(runner);
    }

    /**
     * Loads an image from the queue based on a URL string. Used the cached
     * image if available.
     *
     * @return a cached Bitmap or null
     * @throws java.net.MalformedURLException
     */
    public Bitmap loadImage(String url, ImageLoadedListener listener) throws MalformedURLException {
        synchronized (Queue) {

        // A key can map to a cleared soft reference, and that case falls through to queue a fresh
        // download.
        if (Cache.containsKey(url)) {
            SoftReference<Bitmap> ref = Cache.get(url);
            Bitmap cachedBmp = ref != null ? ref.get() : null;
            if (cachedBmp != null) {
                return cachedBmp;
            }
        }
        QueueItem item = new QueueItem();
        // An invalid URL throws here, before anything is queued or any thread is started.
        item.url = new URL(url);
        item.listener = listener;

        Queue.add(item);

        // The first call starts the thread made in the constructor. Later calls start a new one
        // only after the worker has set running to false, so at most one worker takes items at a
        // time.
        if (thread.getState() == Thread.State.NEW) {
            running = true;
            thread.start();
        }
        else if (!running) {
            running = true;
            thread = new Thread(runner);
            thread.start();
        }
        return null;
        }
    }

    /**
     * Downloads the image from the specified URL
     *
     */

    public static Bitmap readBitmapFromNetwork(URL url) {
        Bitmap bitmap = null;

        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URLConnection conn = url.openConnection();
            conn.connect();
            in = conn.getInputStream();
            buf = new BufferedInputStream(in);
            // decodeStream returns null for data it cannot decode, and that null is returned just
            // as for a failed connection.
            bitmap = BitmapFactory.decodeStream(buf);
        }
        catch (MalformedURLException ex) {
            Log.e(TAG, "Bad ad URL", ex);
        }
        catch (IOException ex) {
            Log.e(TAG, "Could not get remote ad image", ex);
        }
        finally {
            try {

                if (in != null) {
                    in.close();
                }
                if (buf != null) {
                    buf.close();
                }
            }
            catch (IOException e) {
                Log.w(TAG, "Error closing stream.");
            }
        }
        return bitmap;
    }

    /**
     * This private class is used to process the queue asynchronously
     *
     */
    private class QueueRunner implements Runnable {

        public void run() {

            synchronized (this) {

                while (true) {
                 final QueueItem item;
                 final boolean cached;
                 synchronized (Queue) {
                     if (Queue.size() == 0) {
                         // Clearing running under the same lock as loadImage's check ensures that
                         // a request added after this point starts a new worker.
                         running = false;
                         return;
                     }
                     item = Queue.remove(0);
                     cached = Cache.containsKey(item.url.toString()) && Cache.get(item.url.toString()) != null && Cache.get(item.url.toString()).get() != null;
                 }

                    // Check if the we have a cached image for the URL
                    if (cached) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (item.listener != null) {
                                    SoftReference<Bitmap> ref;
                                    synchronized (Queue) {
                                        ref = Cache.get(item.url.toString());
                                    }
                                    // The reference was live at dequeue time but may be cleared by
                                    // now, so the listener can receive null.
                                    if (ref != null) {
                                        item.listener.imageLoaded(ref.get());
                                    }
                                }
                            }
                        });
                    }
                    else {

                        final Bitmap bmp = readBitmapFromNetwork(item.url);
                        // A failed download is dropped: nothing is cached and the listener is not
                        // called.
                        if (bmp != null) {

                            //Add to cache
                            synchronized (Queue) {
                                Cache.put(item.url.toString(), new SoftReference<Bitmap>(bmp));
                            }

                            handler.post(new Runnable() {
                                public void run() {
                                    if (item.listener != null) {
                                        item.listener.imageLoaded(bmp);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private final class QueueItem {

        public URL url;
        public ImageLoadedListener listener;
    }
}
