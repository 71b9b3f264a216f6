/*
 * Caches images as files in the app's private files directory, keyed by a name whose slashes
 * become underscores. storeBitmapFromUrl queues a download on one lazily created, shared
 * BitmapDownloaderThread, unless a file younger than three days exists. storeBitmap copies a
 * stream synchronously, bitmapFromFile decodes a cached file and closeBdt stops the downloader.
 */
package com.s9h.megatv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class BitmapStorage {

    /**
     * 3 days in milliseconds: 1000*60*60*24*3 = 259,200,000, which still fits in int arithmetic.
     */
    final static long ttl = 1000*60*60*24*3; // cache for 3 days

    static BitmapDownloaderThread bdt;
    public static void storeBitmapFromUrl(Context context, String filename, String url, final ImageView img){
        try{
            // Flattens the name into a single file in the files directory; for example
            // "logos/ch1.png" becomes "logos_ch1.png".
            String outputFile =  filename.replaceAll("/", "_");
            File file = new File(context.getFilesDir(),outputFile);
            // skip the download while the cached copy is still fresh
            long now = new Date().getTime();
            if (file.exists() && now - file.lastModified() < ttl) return;

            // With no URL nothing is queued, and a stale file is left in place.
            if (url == null || url.isEmpty()) return;

            // Created on first use and shared by all callers until closeBdt.
            if (bdt == null) bdt = new BitmapDownloaderThread();
            bdt.queueDownload(url, context.getFilesDir() + "/" + outputFile, img);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void storeBitmap(Context context, String filename, InputStream is){
        try {
            String outputFile =  filename.replaceAll("/", "_");

            File file = new File(context.getFilesDir(),outputFile);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte data[] = new byte[4000];
                int count;
                while ((count = is.read(data, 0, data.length)) > 0) {
                    fos.write(data, 0, count);
                }
            } catch (Exception e) {
                // A failed copy removes the partial file, then rethrows so the outer catch logs
                // it.
                file.delete();
                throw e;
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap bitmapFromFile(Context context, String filename){
        Bitmap bitmap = null;
        try{
            String outputFile =  filename.replaceAll("/", "_");

            File file = new File(context.getFilesDir(),outputFile);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // null when the file is missing or cannot be decoded.
        return bitmap;
    }

    public static void closeBdt(){
        if (bdt != null) {
            bdt.Close();
            // Clearing the field lets the next storeBitmapFromUrl start a new downloader.
            bdt = null;
        }
    }

}
