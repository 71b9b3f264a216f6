package com.s9h.megatv;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for the "added" dates of movies and series, and the app signature hash.
 */
public class Utils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Portal date such as "2020-02-03 12:30:00" to "3/2/2020"; text that is no such date comes
     * back unchanged.
     */
    public String getPublishDate(String added) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(added);
            return new SimpleDateFormat("d/M/yyyy", Locale.US).format(date);
        } catch (Exception e) {
            return added;
        }
    }

    /**
     * Whole days from d1 to d2, both d/M/yyyy; -1 when either is no such date.
     */
    public long getDaysBetweenDates(String d1, String d2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return (format.parse(d2).getTime() - format.parse(d1).getTime()) / DAY_MS;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * SHA-256 of the app's signing certificate in hex, or "" when it can't be read.
     */
    public static String getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
