/*
 * Models one TV or radio channel and keeps two static registries, one keyed by name and one by
 * number, which every factory method fills. fromJSON builds a TV channel from a portal JSON
 * object: it resolves the category, lock state and logo URLs, then adds the channel to its
 * category. fromRadioJSON does a smaller version of this for radio, and fromData builds a channel
 * from plain values. Lookups go through lookupChannel and lookupChannelByNumber until clear()
 * empties both maps. Logo and poster bitmaps are read lazily from the BitmapStorage file cache,
 * with a fetch requested when no file is found.
 */
package com.s9h.megatv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel implements Serializable {
	private static final long serialVersionUID = -2385882616451670852L;
	
	public int id;
	public int channelLinkId;
	public String name;
	public String description;
	public String logoUrl;
	public String posterUrl;
	public String streamUrl;
	public String category;
	public String categoryNum;
	public ChannelEPG epg;
	public String number;
	public String archive;
	protected String streamUrl2;
	protected String streamUrl3;
	public String chCurrentProgram;
	public int chCurrentProgramProgress;
	public String chCurrentProgramDuration;
	/**
	 * Set by fromJSON from "censored" or "lock", and by either JSON factory when the category
	 * title is "for adults".
	 */
	protected boolean censored;
	protected String iconUrl;
	public boolean useTmpLink;
	
	/**
	 * Decoded images filled on demand by logoBitmapp and posterBitmapp; they stay null until a
	 * cached file has been read.
	 */
	Bitmap logoBitmap;
	Bitmap posterBitmap;
	/**
	 * What the server reports as playing; fromJSON stores an empty string in place of a "No
	 * channel info" placeholder.
	 */
	String curPlaying = "";

	public Channel() {

		super();
	}
	
	public String getChCurrentProgram() {
		return chCurrentProgram;
	}

	public void setChCurrentProgram(String chCurrentProgram) {
		this.chCurrentProgram = chCurrentProgram;
	}
	public int getChCurrentProgramProgress() {
		return chCurrentProgramProgress;
	}

	public void setChCurrentProgramProgress(int chCurrentProgramProgress) {
		this.chCurrentProgramProgress = chCurrentProgramProgress;
	}

	public String getChCurrentProgramDuration() {
		return chCurrentProgramDuration;
	}

	public void setChCurrentProgramDuration(String chCurrentProgramDuration) {
		this.chCurrentProgramDuration = chCurrentProgramDuration;
	}
	
	

	public int getChannelLinkId() {
		return channelLinkId;
	}

	public void setChannelLinkId(int channelLinkId) {
		this.channelLinkId = channelLinkId;
	}

	public String getArchive() {
		return archive;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	/**
	 * Shared by all channels. A later channel with the same name or number replaces the earlier
	 * entry, so lookups return the last one registered.
	 */
	public static Map<String, Channel> channelMap = new HashMap<String, Channel>();
	public static Map<String, Channel> numberMap = new HashMap<String, Channel>();

	public String channelName() {
		return name;
	}

	public String channelDescription() {
		return description;
	}

	public int channelId() {
		return id;
	}

	public String logoUrl() {
		return logoUrl;
	}
	public String posterUrl() {
		return posterUrl;
	}

	public String channelCategory() {
		return category;
	}

	public String categoryNumber() {
		return categoryNum;
	}

	public String streamUrl() {
		return streamUrl;
	}
	public String streamUrl2() {
		return streamUrl2;
	}
	public String streamUrl3() {
		return streamUrl3;
	}
	public String iconUrl() {
		return iconUrl;
	}
	public boolean useTmpLink() {
		return useTmpLink;
	}
	/**
	 * Registers the new channel in both maps but, unlike fromJSON, leaves ChannelManager's EPG
	 * number list untouched.
	 */
	public static Channel fromData(int id,
								   String streamUrl,
								   String category,
								   String categoryNum,
								   String name,
								   String number) {
		Channel chan = new Channel();
		chan.id = id;
		chan.streamUrl = streamUrl;
		chan.category = category;
		chan.categoryNum = categoryNum;
		chan.name = name;
		chan.number = number;
		channelMap.put(chan.name, chan);
		try {
			numberMap.put(chan.number, chan);
		} catch(Exception e) {
		}
		return chan;
	}
	public boolean isCensored() {
		return censored;
	}
	
	/**
	 * Id of the channel most recently parsed by fromJSON; a channel without an id gets this value
	 * plus one.
	 */
	static int prevChId;
	public static Channel fromJSON(JSONObject obj, String dnsName, String mountName, String curCateg) {
		Channel chan = new Channel();
		try {
			// org.json reports a JSON null as the text "null", so both cases fall back to the
			// previous id plus one; after id 41, the next id-less channel gets 42.
			if(obj.getString("id") != null && !obj.getString("id").equals("null")) {
				chan.id = Integer.parseInt(obj.getString("id"));
			} else {
				chan.id = prevChId+1;
			}
			prevChId = chan.id;
			// The number is recorded for EPG use before any other field is read, so it is kept
			// even if parsing stops further down.
			ChannelManager.tvEpgChannels.add(obj.getString("number"));
			chan.chCurrentProgram = "";
			chan.chCurrentProgramProgress = 0;
			chan.chCurrentProgramDuration = "";
			chan.streamUrl = obj.getString("cmd");
			chan.categoryNum = obj.getString("tv_genre_id");
			if(obj.has("name"))
			chan.name = obj.getString("name");
	                            // Here the key is required: if it is absent, getString throws and
	                            // the rest of the channel is skipped, including map and category
	                            // registration.
	                            int useTmpLink = Integer.parseInt(obj.getString("use_http_tmp_link"));
	                            if(useTmpLink == 1) {
	                                chan.useTmpLink = true;
	                            } else {
	                                chan.useTmpLink = false;
	                            }
	                            if(chan.streamUrl.contains("http://localhost")) {
	                                chan.useTmpLink = true;
	                            }
	                            if(obj.getString("censored").equals("1")) {
	                                chan.censored = true;
	                            } else {
									chan.censored = false;
								}
	                            // A lock value of "1" can only add the lock; it never clears a
	                            // censored flag set just above.
	                            if(!chan.censored && obj.has("lock")) {
									if (obj.getString("lock").equals("1")) {
										chan.censored = true;
									} else {
										chan.censored = false;
									}
								}
				Category category = null;
				    Log.d(TAG, "fromJSON: called "+curCateg);
				// In the ALL view every channel takes the title of the "*" category. Otherwise its
				// tv_genre_id selects the category, and "All" is used when none matches.
				if(curCateg.equalsIgnoreCase("ALL")) {
					category = Category.lookupCategoryByNumber("*");
					if(category != null) {
						chan.category = category.getTitle();
					}
				} else {
					category = Category.lookupCategoryByNumber(chan.categoryNum);
					if(category != null) {
						chan.category = category.getTitle();
					} else {
						chan.category = "All";
					}
				}
			if(chan.category.equalsIgnoreCase("for adults")) {
				chan.censored = true;
			}
			String logoPath = obj.getString("logo");
			if(logoPath != null && !logoPath.isEmpty()) {
				if(logoPath.startsWith("http://") || logoPath.startsWith("https://")) {
					chan.logoUrl = logoPath;
                    chan.posterUrl = logoPath;
				} else {
					chan.logoUrl = StalkerProtocol.getPortalScheme()+"://" + dnsName +mountName
					+ "/misc/logos/320/" + logoPath;

                    chan.posterUrl = StalkerProtocol.getPortalScheme()+"://" + dnsName +mountName
                            + "/misc/logos/240/" + logoPath;
				}
			} else {
				chan.logoUrl = "";
                chan.posterUrl = "";
			}
			chan.number = obj.getString("number");
			chan.archive = obj.getString("archive");
			// Only the first cmds entry supplies the link id; a missing or malformed entry leaves
			// channelLinkId at 0.
			if(obj.has("cmds")) {
				try {
					JSONArray cmds = obj.getJSONArray("cmds");
					JSONObject idObject = cmds.getJSONObject(0);
					chan.channelLinkId = idObject.getInt("id");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			chan.curPlaying = obj.getString("cur_playing");
			if(chan.curPlaying.contains("No channel info")) {
				chan.curPlaying = "";
			}
			try {
				channelMap.put(chan.name, chan);
			} catch(Exception e) {
			}
			try {
				numberMap.put(chan.number, chan);
			} catch(Exception e) {
			}
			// Channels parsed for the favourites listing are not added to their category, so
			// category lists hold only channels from their own listings.
			if(!curCateg.equalsIgnoreCase("FAV")) {
				if (category != null) {
					category.addChannel(chan);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return chan;
	}
	
	public String channelNumber()  {
		return number;
	}
	
	public static Channel lookupChannel(String n) {
		return channelMap.get(n);
	}
	
	public static Channel lookupChannelByNumber(String n) {
		return numberMap.get(n);
	}
	
	/**
	 * Empties both registries so that lookups after a reload do not return channels from the
	 * previous load.
	 */
	public static void clear() {
		
		channelMap.clear();
		numberMap.clear();
		
	}

	@Override
	public String toString() {
		return ("" + id +  " " + name);
	}
	
	/**
	 * Two channels are equal when their names match, whatever their id or number.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Channel))
			return false;
		
		Channel ch = (Channel) o;
		
		return ch.channelName().equals(channelName());
	}

	static final String TAG = "Channel";
	
	/**
	 * Reads fewer fields than fromJSON: there is no logo, archive, link id or lock flag, and no
	 * entry in the EPG number list. A missing use_http_tmp_link counts as false.
	 */
	public static Channel fromRadioJSON(JSONObject obj) {
		Channel chan = new Channel();
		try {
			chan.id = Integer.parseInt(obj.getString("id"));
			chan.streamUrl = obj.getString("cmd");
			chan.name = obj.getString("name");
			if(obj.has("use_http_tmp_link")) {
				int useTmpLink = Integer.parseInt(obj.getString("use_http_tmp_link"));
				if(useTmpLink == 1) {
					chan.useTmpLink = true;
				} else {
					chan.useTmpLink = false;
				}
			} else {
				chan.useTmpLink = false;
			}
			if(chan.streamUrl.contains("http://localhost")) {
				chan.useTmpLink = true;
			}
			Category category = Category.lookupCategoryByNumber(chan.categoryNum);
			if(category != null) {
				chan.category = category.getTitle();
			} else {
				chan.category = "All";
			}
			if(chan.category.equalsIgnoreCase("for adults")) {
				chan.censored = true;
			}
			chan.number = obj.getString("number");
			try {
				channelMap.put(chan.name, chan);
			} catch(Exception e) {
			}
			try {
				numberMap.put(chan.number, chan);
			} catch(Exception e) {
			}
			if (category != null )
				category.addChannel(chan);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return chan;
	}
	/**
	 * Loads from the file cache keyed by channel name on the first call, or on later calls while
	 * nothing is cached. If no file exists, it passes the URL and view to storeBitmapFromUrl and
	 * returns null, because the field is not set on that path.
	 */
	public Bitmap logoBitmapp(Context context, ImageView imageView) {
		if (logoBitmap == null) {
			logoBitmap = BitmapStorage.bitmapFromFile(context, channelName());
		}
		if (logoBitmap != null) {
			imageView.setImageBitmap(logoBitmap);
		} else {
			BitmapStorage.storeBitmapFromUrl(context, channelName(), logoUrl, imageView);
		}

		return logoBitmap;
	}

	/**
	 * Works like logoBitmapp, but the "poster_" prefix keeps the poster's cache file separate from
	 * the logo's file, which is keyed by the bare name.
	 */
	public Bitmap posterBitmapp(Context context, ImageView imageView) {
		if (posterBitmap == null) {
			posterBitmap = BitmapStorage.bitmapFromFile(context, "poster_"+channelName());
		}
		if (posterBitmap != null) {
			imageView.setImageBitmap(posterBitmap);
		} else {
			BitmapStorage.storeBitmapFromUrl(context, "poster_"+channelName(), posterUrl, imageView);
		}

		return posterBitmap;
	}

	public String getCurPlaying() {
		return curPlaying;
	}

	public String number() {
			return number;
		}

}
