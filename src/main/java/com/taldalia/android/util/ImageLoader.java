/*
 * Loads bitmaps from URLs into ImageViews, looking first in an in-memory map, then in a file under
 * external storage, and otherwise downloading. Downloads run one at a time: queue keeps a FIFO of
 * pending requests, and loadNext starts a worker thread for the head while _busy is false. The
 * worker posts threadCallback, so onLoad runs on the Handler's thread. There it stores the result
 * according to the request's cache flags, sets it on the view and starts the next request.
 * _currentGroup and _currentBitmap carry the in-flight request and its result between these steps.
 */
package com.taldalia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ImageLoader {
    private static ImageLoader _instance;
    /**
     * Keyed by the full URL string. It is filled by load on an external-storage hit and by onLoad
     * when cacheMemory is set; clearCache replaces it with an empty map.
     */
    private HashMap<String, Bitmap> _urlToBitmap;
    /**
     * Holds at most one pending request per ImageView, because queue drops an older one for the
     * same view.
     */
    private Queue<Group> _queue;
    private Group _currentGroup;
    /**
     * Set by loadNext when it starts a thread and cleared only in onLoad, which keeps downloads to
     * one at a time.
     */
    private boolean _busy;
    /**
     * Written by the worker thread in doLoad and read by onLoad after the post.
     */
    private Bitmap _currentBitmap;
    /**
     * Shown when a download gives no bitmap; while null, the view keeps the null bitmap that load
     * set.
     */
    private Bitmap _missing;
    private static final String TAG = "ImageLoader";
    private static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MP/Storage/Images";

    /**
     * Handler() binds to the Looper of the constructing thread, the one that first calls
     * getInstance; that thread needs a Looper, and onLoad runs there.
     */
    final Handler threadHandler = new Handler();
    final Runnable threadCallback = new Runnable() {
        @Override
        public void run() {
           onLoad();
        }
    };
    
    public static ImageLoader getInstance() {
        if (ImageLoader._instance == null) {
            ImageLoader._instance = new ImageLoader();
        }
        return ImageLoader._instance;
    }

    private ImageLoader() {
        this._urlToBitmap = new HashMap<String, Bitmap>();
        this._queue = new LinkedList<ImageLoader.Group>();
        this._busy = false;
    }

    public void load(final ImageView image, final String url) {
        this.load(image, url, false, false);
    }

    /**
     * An external-storage hit is put into the memory map whatever cacheMemory says. On a miss, the
     * view is cleared before queueing so a reused view does not show its previous image while
     * waiting.
     */
    public void load(final ImageView image, final String url, boolean cacheMemory, boolean cacheSD) {
        if (this._urlToBitmap.get(url) != null) {
            image.setImageBitmap(this._urlToBitmap.get(url));
        } else {
        	Bitmap cacheBitmapFile = getCacheBitmap(url);
        	if (cacheBitmapFile == null)
        	{
	            image.setImageBitmap(null);
	            queue(image, url, cacheMemory, cacheSD);
        	}
        	else
        	{
        		this._urlToBitmap.put(url, cacheBitmapFile);
	            image.setImageBitmap(cacheBitmapFile);
        	}
        }
    }

    /**
     * Récupère le fichier dans le média externe
     */
    public Bitmap getCacheBitmap(String url)
    {
    	// Returns null when the file is absent, cannot be decoded, or the URL is malformed, which
    	// makes load fall back to a download.
    	Bitmap b = null;
    	try
		{
    		URL uri = new URL(url);
    		String uriPath = uri.getPath();
    		String finalPath = STORAGE_DIRECTORY + uriPath.substring(0, uriPath.lastIndexOf("/"));
    		// The file name less its extension, if it has one.
    		String finalName = uriPath.substring(uriPath.lastIndexOf("/")+1).replaceFirst("\\.[^.]*$", "") + ".file";
			File externalImageFile = new File(finalPath, finalName);
			if (externalImageFile.exists())
			{
				b = BitmapFactory.decodeFile(finalPath+"/"+finalName);
			}
		}
		catch (MalformedURLException e) 
		{
			Log.e(TAG, "MalformedURLException " + e.getMessage());
		}
    	return b;
    }
    
    /**
     * Enregistre un fichier en le stockant dans la mémoire externe
     */
    public void cacheImageFile(String url, Bitmap currentBitmap)
    {
		try 
		{
			URL uri = new URL(url);
			String uriPath = uri.getPath();
			// Same mapping as getCacheBitmap, so a saved file is found by later lookups of that
			// URL.
			String finalPath = STORAGE_DIRECTORY + uriPath.substring(0, uriPath.lastIndexOf("/"));
			String finalName = uriPath.substring(uriPath.lastIndexOf("/")+1).replaceFirst("\\.[^.]*$", "") + ".file";
    	
	    	// If the storage root is not writable this only logs; the FileOutputStream below then
	    	// fails and its FileNotFoundException is logged.
	    	createDirectoryIfNeeded(finalPath);  // Create directory if needed
	    	File file = new File(finalPath, finalName);
	    	
		    try 
		    {
		    	FileOutputStream out = new FileOutputStream(file);
		    	// Saved as JPEG at quality 100 whatever the source format was, so any alpha
		    	// channel is lost.
		    	currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    	closeStream(out);
		    } 
		    catch (FileNotFoundException e) 
		    {
		    	Log.e(TAG, "FileNotFoundException " + e.getMessage());
		    }
		} 
		catch (MalformedURLException e) 
		{
			Log.e(TAG, "MalformedURLException " + e.getMessage());
		}
    }
    
    private void createDirectoryIfNeeded(String directoryName)
    {
        File myNewFile;
        File root = Environment.getExternalStorageDirectory();      

        if(!root.canWrite()) 
        {
            Log.e(this.getClass().getName(), "ERROR : SDCARD IS NOT WRITEABLE");
        }

        myNewFile = new File(directoryName);       
        if(!myNewFile.isDirectory())
        {
            myNewFile.mkdirs();
        }
    }
    
    /**
     * Only pending requests are replaced. A download already running for this view is not stopped,
     * so its bitmap is set first and the newer one replaces it later.
     */
    public void queue(final ImageView image, final String url, boolean cacheMemory, boolean cacheSD) {
        final Iterator<Group> iterator = this._queue.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().image == image) {
                iterator.remove();
                break;
            }
        }
        this._queue.add(new Group(image, url, cacheMemory, cacheSD));
        this.loadNext();
    }

    /**
     * Clearing _currentGroup makes onLoad skip delivering the running download. _busy stays true,
     * so new requests wait until that thread's onLoad.
     */
    public void clearQueue() {
        this._queue = new LinkedList<ImageLoader.Group>();
        this._currentBitmap = null;
        this._currentGroup = null;
    }

    public void clearCache() {
        this._urlToBitmap = new HashMap<String, Bitmap>();
    }

    public void setMissingBitmap(Bitmap bitmap) {
        this._missing = bitmap;
    }

    private void loadNext() {
        final Iterator<Group> iterator = this._queue.iterator();
        // Does nothing while a download runs; onLoad calls back here when it finishes.
        if (!this._busy && iterator.hasNext()) {
            this._busy = true;
            this._currentGroup = iterator.next();
            iterator.remove();
            // The URL is read here, since clearQueue may forget the current request before the
            // thread runs.
            final String url = this._currentGroup.url;
            final Thread thread = new Thread() {
            	@Override
                public void run() {
            		doLoad(url);
            		threadHandler.post(threadCallback);
                }
            };
            thread.start();
        }
    }

    private void doLoad(final String url) {
        this._currentBitmap = null;
        InputStream in = null;
        OutputStream out = null;
        // Buffer size used by both buffered streams, 1 MiB each.
        int IO_BUFFER_SIZE = 1024*1024;
        try {
        	
        	System.out.println("Connection -> " + url);
            in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            // The whole response is held in memory before decoding.
            copy(in, out);
            out.flush();
            final byte[] data = dataStream.toByteArray();
            // decodeByteArray returns null for data it cannot decode, and onLoad then shows
            // _missing.
            this._currentBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (IOException e) 
        {
        	Log.e(TAG, "IOException " + e.getMessage());
        }
        catch (OutOfMemoryError e2)
        {
        	// Drops queue and cache on the Handler's thread, before onLoad runs there; the cached
        	// bitmaps are not recycled, since views may still show them. The current request then
        	// gets no bitmap, since _currentGroup is cleared.
        	threadHandler.post(new Runnable() {
        		@Override
        		public void run() {
        			clearQueue();
        			clearCache();
        		}
        	});
        	Log.e(TAG, "OutOfMemoryError " + e2.getMessage());
        }
        finally {
            // closeStream skips nulls, so this works even when opening the stream failed.
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Runs on the Handler's thread, so views are touched only there.
     */
    private void onLoad() {
        if (this._currentGroup != null) {
            if (this._currentBitmap != null) {
                if (this._currentGroup.cacheMemory) {
                    this._urlToBitmap.put(this._currentGroup.url, this._currentBitmap);
                }
                if (this._currentGroup.cacheSD) {
                    cacheImageFile(this._currentGroup.url, this._currentBitmap);
                }
                this._currentGroup.image.setImageBitmap(this._currentBitmap);
            }
            else if (this._missing != null) {
                this._currentGroup.image.setImageBitmap(this._missing);
            }
        }
        // The reset and loadNext run even when _currentGroup is null, so the queue keeps moving
        // after clearQueue.
        this._busy = false;
        this._currentBitmap = null;
        this._currentGroup = null;
        this.loadNext();
    }

    private class Group {
        public ImageView image;
        public boolean cacheMemory;
        public boolean cacheSD;
        public String url;

        public Group(final ImageView image, final String url, boolean cacheMemory, boolean cacheSD) {
            this.image = image;
            this.url = url;
            this.cacheMemory = cacheMemory;
            this.cacheSD = cacheSD;
        }
    }

    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        // Reads in 4096-byte chunks until read returns -1.
        final byte[] b = new byte[4096];
        while (true) {
            final int read = in.read(b);
            if (read == -1) {
                break;
            }
            out.write(b, 0, read);
        }
    }

    private static void closeStream(final Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (IOException e) 
            {
            	Log.e(TAG, "IOException " + e.getMessage());
            }
        }
    }
}
