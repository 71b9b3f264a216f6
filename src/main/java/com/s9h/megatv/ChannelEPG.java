/*
 * Holds one channel's programme guide, parsed from portal JSON into a list of Program records.
 * fromJSON reads a plain "js" array, while fromJSON2 reads a paged "js" object and keeps its
 * paging counters. Both pass each item through addProgramFromJSON, which turns 24-hour display
 * times into 12-hour text using formatters kept on the instance.
 */
package com.s9h.megatv;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEPG implements Serializable {
	private static final String TAG = "ChannelEPG";

	/**
	 * Inner (non-static) class, so each Program is created through an enclosing ChannelEPG.
	 */
	public class Program implements Serializable {
		public String name;
		public String descr;
		public String id;
		public String real_id;
		public String category;
		public int ch_id;
		public int start_ts;
		public int stop_ts;
		public String time;
		public String t_time_24;
		public String t_time;
		public String time_to;
		public String t_time_to_24;
		public String t_time_to;
		public int duration;
		public String cmd;
		public int mark_archive;
		public int open_archive;

		protected Program() {

			super();
		}
	}
	
	/**
	 * Paging values copied from the server by fromJSON2; fromJSON leaves them at 0.
	 */
	public  int currentPage;
	public  int selectedItem;
	public  int totalItems;
	public  int maxPageItems;
	public  Vector<Program> programs;
	public  Date date;
	public int epgPageInc;

	// Constructor
	public ChannelEPG() {
		programs = new Vector<Program>();
		date = new Date();
		// Each EPG has its own formatters, shared by every time conversion on this instance; the
		// server's t_time is 24-hour text, so "12:00" is noon.
		code12Hours = new SimpleDateFormat("HH:mm");
		code12Hours1 = new SimpleDateFormat("hh:mm aa");
	}
	
	public Vector<Program> getPrograms() {
		return programs;
	}

	public Date getCreated() {
		return date;
	}
	
	/**
	 * Numeric fields are parsed from strings, so a missing key or non-numeric text throws before
	 * the program is added, and a half-parsed program is never stored.
	 */
	protected void addProgramFromJSON(JSONObject obj) throws JSONException {		
		Program p = new Program();
		p.name = obj.getString("name");
		p.descr = obj.getString("descr");
		p.id = obj.getString("id");
		p.ch_id = Integer.parseInt(obj.getString("ch_id"));		
		p.time = obj.getString("time");
		p.time_to = obj.getString("time_to");
		p.duration = Integer.parseInt(obj.getString("duration"));
		p.real_id = obj.getString("real_id");
		p.category = obj.getString("category");

		p.start_ts = Integer.parseInt(obj.getString("start_timestamp"));
		p.stop_ts = Integer.parseInt(obj.getString("stop_timestamp"));
		// The *_24 fields keep the server text unchanged, while t_time and t_time_to are converted
		// unless they already carry an AM/PM marker. For example, "18:30" becomes "06:30 PM" in an
		// English locale.
		p.t_time_24 = obj.getString("t_time");
		p.t_time_to_24 = obj.getString("t_time_to");
		p.t_time = obj.getString("t_time");
		p.t_time_to = obj.getString("t_time_to");
		if(!p.t_time.contains("PM") && !p.t_time.contains("pm") && !p.t_time.contains("AM") && !p.t_time.contains("am")) {
            p.t_time = convertTo12HourFormat(p.t_time);
        }
		if(!p.t_time_to.contains("PM") && !p.t_time_to.contains("pm") && !p.t_time_to.contains("AM") && !p.t_time_to.contains("am")) {
            p.t_time_to = convertTo12HourFormat(p.t_time_to);
        }
        if(obj.has("cmd"))
		p.cmd = obj.getString("cmd");
		if(obj.has("open"))
		p.open_archive = obj.getInt("open");
		if(obj.has("mark_archive"))
		p.mark_archive = obj.getInt("mark_archive");
		// An archived program without its own cmd gets a media path built from its id; id "123"
		// gives "auto /media/123.mpg".
		if(p.mark_archive == 1) {
			if(p.cmd == null) {
				p.cmd = "auto /media/"+p.id+".mpg";
			}
		}
		programs.add(p);
	}
	
	/**
	 * Items that fail to parse are skipped without logging, so the guide keeps only the good
	 * programs.
	 */
	public static ChannelEPG fromJSON(JSONObject root) throws JSONException {
		ChannelEPG epg = new ChannelEPG();
		
		JSONArray progObjs = root.getJSONArray("js");
		for (int i = 0; i < progObjs.length(); ++i) {
			try {
				JSONObject obj = progObjs.getJSONObject(i);
				epg.addProgramFromJSON(obj);
			} catch (Exception e) {
			}
		}
		return epg;
	}

	public static ChannelEPG fromJSON2(JSONObject root) throws JSONException {
		ChannelEPG epg = new ChannelEPG();
		JSONObject obj2 = root.getJSONObject("js");
		epg.currentPage = obj2.getInt("cur_page");
		epg.selectedItem = obj2.getInt("selected_item");
		epg.totalItems = obj2.getInt("total_items");
		epg.maxPageItems = obj2.getInt("max_page_items");
		JSONArray progObjs = obj2.getJSONArray("data");
		for (int i = 0; i < progObjs.length(); ++i) {
			try {
				JSONObject obj = progObjs.getJSONObject(i);
				epg.addProgramFromJSON(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The page counter starts at the page the server reports, for example 3 when cur_page is
		// 3.
		epg.epgPageInc = epg.currentPage;
		return epg;
	}
	/**
	 * Starts as null, so a conversion that fails before any success on this instance returns null.
	 */
	String results;
	SimpleDateFormat code12Hours;
	Date dateCode12 = null;
	SimpleDateFormat code12Hours1;
	String formatTwelve;

	// Returns the last successful conversion if parsing fails
	private String convertTo12HourFormat(String dateTime) {

		try {
			Date parsedDate = code12Hours.parse(dateTime);
			results = code12Hours1.format(parsedDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;

	}


}
