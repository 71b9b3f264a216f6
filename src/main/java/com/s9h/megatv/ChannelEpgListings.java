/*
 * Describes one archive or guide entry whose title arrives Base64-encoded. fromJSON decodes the
 * title and copies the text fields. When the entry has an archive, it also adds the entry's day to
 * the static epgListingDates list, which is shared by all listings.
 */
package com.s9h.megatv;

import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public class ChannelEpgListings implements Serializable {
	private static final String TAG ="ChannelEpgListings";
	private static final long serialVersionUID = -2385882616451670852L;
	private String startTime;
	private String endTime;
	private long startTimeStamp;
	private long endTimeStamp;
	private String hasArchive;
	private String title;
	/**
	 * Holds distinct days in first-seen order, formatted "dd MMM yyyy"; nothing in this class
	 * clears it.
	 */
	public static Vector<String> epgListingDates = new Vector<String>();


	public long getStartTimeStamp() {
		return startTimeStamp;
	}

	public void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public long getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(long endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

	/**
	 * Steps run in order inside one try, so a bad title or missing key leaves every later field
	 * null. The two timestamps are never set here and stay 0 unless a setter is called.
	 */
	public static ChannelEpgListings fromJSON(JSONObject root) {
		ChannelEpgListings epgListings = new ChannelEpgListings();
		try {
			byte[] data = Base64.decode(root.getString("title"), Base64.DEFAULT);
			String text = new String(data, "UTF-8");
			epgListings.title = text;
			epgListings.hasArchive = root.getString("has_archive");
			epgListings.startTime = root.getString("start");
			epgListings.endTime = root.getString("end");
			// The text before the first space of start is parsed as yyyy-MM-dd and rewritten as
			// day, abbreviated month and year. A day is added only once, however many entries
			// share it.
			if(epgListings.hasArchive.equals("1")) {
				String fromDate = epgListings.startTime.split(" ")[0];
				Date initDate = new SimpleDateFormat("yyyy-MM-dd").parse(fromDate);
				String parsedDate = new SimpleDateFormat("dd MMM yyyy").format(initDate);
				if(!epgListingDates.contains(parsedDate)) {
					epgListingDates.add(parsedDate);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return epgListings;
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

	public String getHasArchive() {
		return hasArchive;
	}

	public void setHasArchive(String hasArchive) {
		this.hasArchive = hasArchive;
	}
}
