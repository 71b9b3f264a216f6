/*
 * Downloads image files to local paths on two worker threads that share one FIFO queue. Callers
 * add work through queueDownload. Each worker takes the oldest item, streams the URL into the
 * destination file and, when an ImageView was given, decodes the file and sets it on the UI thread
 * of HomeActivity's instance. Queue access is synchronized on this object, and Close stops both
 * workers and waits for them.
 */
package com.s9h.megatv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class BitmapDownloaderThread implements Runnable {

    static String TAG = "BitmapDownloaderThread";
    Thread thread1, thread2;
    /**
     * Checked at the top of each worker loop. Close clears it to end both threads.
     */
    Boolean isRunning=true;

    ArrayList<QueueItem> queue = new ArrayList<QueueItem>();

    class QueueItem{
        public String source;
        public String destination;
        public ImageView img;

        public QueueItem(String source, String destination, ImageView img){
        this.source = source;
        this.destination = destination;
        this.img = img;
    }
    }

    public BitmapDownloaderThread(){

        // Both workers start in the constructor, so the same run method executes twice in parallel
        // against the shared queue.
        thread1 = new Thread(this);
        thread1.start();
        thread2 = new Thread(this);
        thread2.start();
    }

    public void Close(){
        isRunning=false;
        try {
            // join waits for a worker to finish a download in progress, or for an idle one to wake
            // from its one-second sleep.
            thread1.join();
            thread2.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void queueDownload(String source, String destination, ImageView img){
        queue.add(new QueueItem(source,destination, img));
    }

    /**
     * Takes and removes the oldest item in one synchronized step, so the two workers never take
     * the same item. Returns null when the queue is empty.
     */
    synchronized QueueItem dequeueDownload(){
        if (queue.isEmpty()) return null;
        QueueItem qi = queue.get(0);
        queue.remove(0);
        return qi;
    }

    @Override
    public void run() {
        while(isRunning) {
            QueueItem qi = dequeueDownload();
            // An empty queue makes the worker check again after one second. An interrupt during
            // that sleep ends the worker.
            if (qi == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                continue;
            }

            try {
                int count;
                Log.d(TAG, "Downloading " + qi.source + " to " + qi.destination);

                URL url = new URL(qi.source);
                URLConnection conn = url.openConnection();

                InputStream is = conn.getInputStream();

                File file = new File(qi.destination);
                boolean complete = false;
                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        byte data[] = new byte[4000];
                        // Copies in chunks of up to 4000 bytes. read returns -1 at end of stream,
                        // which ends the loop.
                        while ((count = is.read(data, 0, data.length)) > 0) {
                            fos.write(data, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                    complete = true;
                } finally {
                    // complete is set only after the output is fully written and closed. Any
                    // failure before that deletes the partial file instead of leaving a truncated
                    // image behind.
                    if (!complete) file.delete();
                    is.close();
                }

                if (qi.img != null){
                    // Both decoding and setting the bitmap run on the UI thread, after the
                    // download has finished.
                    HomeActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                qi.img.setImageBitmap(bitmap);
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Thread.sleep(2);
                }

            } catch (Exception e) {
                // A failed item is logged and dropped, not re-queued.
                e.printStackTrace();
            }
        }
    }
}
