/*
 * Represents one EPG entry parsed from JSON. Its title and description arrive as Base64-encoded
 * UTF-8 text, and its start and end arrive as "yyyy-MM-dd HH:mm:ss" wall-clock times in the
 * provider's zone. fromJSON decodes the text and converts both times to the current zone. It
 * returns null when the converted start does not fall on currentDate. The caller supplies the
 * zones, a Calendar and the formatters so they can be reused across many entries. The Calendar and
 * the static SimpleDateFormat are mutated on each call, and SimpleDateFormat is not thread-safe,
 * so calls sharing them must not run concurrently.
 */
package com.s9h.megatv.Models;

import android.os.Build;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class M3uShortEpg implements Serializable {
    private static final long serialVersionUID = -2385882616451670852L;
    private static final String TAG = "ChannelEpgListings";
    private String title;
    private String startTime;
    private String endTime;
    private String description;

    /**
     * Parses in the device's default zone. The conversion methods undo that zone before applying
     * the provider zone.
     */
    private static SimpleDateFormat m3uEpgDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * formatter2 renders only the converted start, for comparison with currentDate, while
     * formatter renders both the start and the end. A failure while decoding or reading a key is
     * printed, and the object is returned with the remaining fields null.
     */
    public static M3uShortEpg fromJSON(JSONObject jsonObject, ZoneId providerTimeZone, ZoneId currentTimeZone, Calendar calendar, DateTimeFormatter formatter, String currentDate, DateTimeFormatter formatter2){
        M3uShortEpg channelEpgListings = new M3uShortEpg();

        try {
            byte[] titleBytes = Base64.decode(jsonObject.getString("title"), Base64.DEFAULT);

            channelEpgListings.title = new String(titleBytes, StandardCharsets.UTF_8);
            // Double quotes become spaces, so He said "hi" becomes He said  hi with a trailing
            // space.
            channelEpgListings.title = channelEpgListings.title.replace("\"", " ");
            byte[] descriptionBytes = Base64.decode(jsonObject.getString("description"), Base64.DEFAULT);
            channelEpgListings.description = new String(descriptionBytes, StandardCharsets.UTF_8);

            channelEpgListings.startTime = updateStartDateTimeToCurrentTimeZone(jsonObject.getString("start"), providerTimeZone, currentTimeZone, calendar, formatter,currentDate, formatter2);

            // An empty start means the entry is dropped. That happens for an entry on another day,
            // for unparsable text, and for every entry on Android versions before 8.0 (API 26).
            if(channelEpgListings.startTime.isEmpty()){
                return null;
            }

            channelEpgListings.endTime = updateEndDateTimeToCurrentTimeZone(jsonObject.getString("end"), providerTimeZone, currentTimeZone, calendar, formatter);

        }catch (Exception e){
            e.printStackTrace();
        }

        return channelEpgListings;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns an empty string when the converted start is not on currentDate, when parsing fails,
     * or when running below API 26.
     */
    private static String updateStartDateTimeToCurrentTimeZone(String date, ZoneId providerTimeZone, ZoneId currentTimeZone, Calendar calendar, DateTimeFormatter formatter, String currentDate, DateTimeFormatter formatter2){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Date d = m3uEpgDateTimeFormat.parse(date);

                calendar.setTime(d);

                int month = calendar.get(Calendar.MONTH); //January is 0

                // Turning the instant back into local fields in the same default zone recovers the
                // original wall-clock time. atZone then reinterprets that time as provider time.
                // For example, 20:00:00 with a UTC provider and a current zone of UTC+2 becomes
                // 22:00.
                java.time.LocalDateTime dateTime = LocalDateTime.ofInstant(calendar.toInstant(), ZoneId.systemDefault());

                ZonedDateTime zoned1 = dateTime.atZone(providerTimeZone);

                ZonedDateTime zoned2 = zoned1.withZoneSameInstant(currentTimeZone);

                // A start of 23:00 in that same setup becomes 01:00 the next day, so formatter2 no
                // longer matches currentDate and the entry is dropped.
                if(!formatter2.format(zoned2).equals(currentDate)){
                    return "";
                }

                return formatter.format(zoned2);
            } else {
                return "";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Uses the same conversion as the start but without the date filter, so an entry that starts
     * today and ends after midnight keeps its end time.
     */
    private static String updateEndDateTimeToCurrentTimeZone(String date, ZoneId providerTimeZone, ZoneId currentTimeZone, Calendar calendar, DateTimeFormatter formatter){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Date d = m3uEpgDateTimeFormat.parse(date);

                calendar.setTime(d);

                int month = calendar.get(Calendar.MONTH); //January is 0

                java.time.LocalDateTime dateTime = LocalDateTime.ofInstant(calendar.toInstant(), ZoneId.systemDefault());

                ZonedDateTime zoned1 = dateTime.atZone(providerTimeZone);

                ZonedDateTime zoned2 = zoned1.withZoneSameInstant(currentTimeZone);

                return formatter.format(zoned2);
            } else {
                return "";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the year from fixed positions of the "yyyy-MM-dd HH:mm:ss" layout. Input shorter than
     * the needed positions throws inside the try, and the method returns an empty string.
     */
    private String getYearPlease(String date){
        try{
            return date.substring(0,4);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads characters 5 to 7, which hold the month in that layout. For example, "05" is taken
     * from a string whose sixth and seventh characters are 0 and 5.
     */
    private String getMonthPlease(String date)
    {
        try{
            return date.substring(5,7);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private String getDayPlease(String date){
        try{
            return date.substring(8,10);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads characters 11 to 13, which hold the hour.
     */
    private String getHourPlease(String date){
        try{
            return date.substring(11,13);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private String getMinPlease(String date){
        try{
            return date.substring(14,16);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads characters 17 to 19, which hold the seconds, so it needs the full 19-character layout.
     */
    private String getSecPlease(String date){
        try{
            return date.substring(17,19);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
