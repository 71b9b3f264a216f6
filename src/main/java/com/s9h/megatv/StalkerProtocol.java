/*
 * Wraps Stalker portal calls as static methods that share one request path. request performs the
 * GET and records lastError, value extracts "js", and list and parse walk the pages and turn each
 * item into a model through a Parser. All state is static and shared by every caller: the loader
 * address and its scheme, authority and mount path from setAjaxLoader, the parent password, and
 * lastError, which each request overwrites. StalkerClient calls getBearer first, then getProfiles
 * and possibly doAuth, and the later requests pass the token this gives.
 */
package com.s9h.megatv;

import android.content.Context;

import com.s9h.megatv.Models.SeriesEpisodeDetailsFile;
import com.s9h.megatv.Models.SeriesEpisodeFile;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stalker portal requests: HTTP GET on the portal's loader (load.php or portal.php, found by
 * WebViewActivity) with the box MAC in a cookie and the handshake token as Bearer. Answers come
 * wrapped as {"js": ...}. getLastError() tells how the last request of any thread ended: 0 ok,
 * 403 token refused, anything else another failure.
 */
public class StalkerProtocol {

    /**
     * Written at the end of each request and also by getProfiles and doAuth; -1 covers failures
     * that have no HTTP code, such as a timeout, an unreadable body or a refused sign-in.
     */
    static int lastError;
    /**
     * Set by setAjaxLoader; value puts it in front of every loader query.
     */
    static String ajaxLoader = "";
    static String portalScheme = "http";
    /**
     * dnsName and mountName are handed to the channel, movie and series parsers, which build logo
     * links from them.
     */
    static String dnsName = "";
    static String mountName = "";
    /**
     * Filled from the get_profile and get_settings_profile answers, and kept unchanged when an
     * answer has no parent_password.
     */
    static String parentPassword = "";

    /**
     * A parser may throw or return null; parse drops the item in either case.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    public static int getLastError() {
        return lastError;
    }

    public static String getAjaxLoader() {
        return ajaxLoader;
    }

    /**
     * Keeps the loader address and the parts the models build logo links from, e.g.
     * "http://h:8080/stalker_portal/server/load.php" gives "h:8080" and "/stalker_portal".
     */
    static void setAjaxLoader(URL loader) {
        ajaxLoader = loader.toString();
        portalScheme = loader.getProtocol();
        dnsName = loader.getAuthority();
        // Strips the last path segment together with a "/server" directly above it; for example,
        // "/c/portal.php" gives "/c".
        mountName = loader.getPath().replaceAll("(/server)?/[^/]*$", "");
    }

    public static String getPortalScheme() {
        return portalScheme;
    }

    public static String getParentPassword() {
        return parentPassword;
    }

    public static void setParentPassword(String password) {
        parentPassword = password;
    }

    /**
     * String.valueOf sends a null as the text "null". For example, "a b&c" is encoded as
     * "a+b%26c".
     */
    private static String enc(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /**
     * The answer's JSON root, or null when the request failed (lastError then says why).
     */
    private static JSONObject request(String url, String mac, String auth) {
        // Stays -1 when an exception ends the request before an outcome is set, such as a connect
        // failure, a timeout or a body that is not JSON.
        int error = -1;
        JSONObject root = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("User-Agent", Constants.UserAgent);
            conn.setRequestProperty("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // The cookie carries the MAC, a fixed language and the device's time zone id, for
            // example timezone=Europe%2FBerlin.
            conn.setRequestProperty("Cookie", "mac=" + enc(mac) + "; stb_lang=en; timezone=" + enc(TimeZone.getDefault().getID()));
            // The handshake passes a null auth, so it goes out without an Authorization header.
            if (auth != null)
                conn.setRequestProperty("Authorization", "Bearer " + auth);
            int code = conn.getResponseCode();
            String body = "";
            // Only a 200 body is read; any other code leaves body as "", so the checks below
            // decide by the code alone.
            if (code == 200) {
                Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8");
                try {
                    // The "\A" delimiter makes next() return the whole stream as one token; an
                    // empty body throws here and ends as error -1.
                    body = scanner.useDelimiter("\\A").next();
                } finally {
                    scanner.close();
                }
            }
            // A 200 body that starts with "Authorization failed" counts as a refused token, like
            // 401 and 403, and all three are reported as 403.
            if (code == 401 || code == 403 || body.startsWith("Authorization failed")) {
                error = 403;
            } else if (code != 200) {
                error = code;
            } else {
                // A 200 body that is not a JSON object throws here, which leaves error at -1 and
                // root null.
                root = new JSONObject(body);
                error = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception.
            if (conn != null)
                conn.disconnect();
        }
        lastError = error;
        return root;
    }

    /**
     * The "js" value of a loader request, or null.
     */
    private static Object value(String mac, String auth, String query) {
        // For example, the query "type=stb&action=handshake&token=" becomes the loader address
        // followed by "?type=stb&action=handshake&token=&JsHttpRequest=1-xml".
        JSONObject root = request(ajaxLoader + "?" + query + "&JsHttpRequest=1-xml", mac, auth);
        return root == null ? null : root.opt("js");
    }

    private static JSONObject js(String mac, String auth, String query) {
        Object js = value(mac, auth, query);
        // A failed request, or a "js" that is not an object, yields an empty object, so callers'
        // opt lookups return defaults instead of meeting null.
        return js instanceof JSONObject ? (JSONObject) js : new JSONObject();
    }

    /**
     * Items of the 0-based pages [start, end): "js" itself when it is a list, else its "data";
     * a paged answer gives cat its total and page size.
     */
    private static <T> Vector<T> list(String mac, String auth, String query, Category cat, int start, int end, Parser<T> parser) {
        Vector<T> items = new Vector<T>();
        // The portal counts pages from 1, so start 0 and end 2 request p=1 and then p=2.
        for (int page = start; page < end; page++) {
            Object js = value(mac, auth, query + "&p=" + (page + 1));
            if (js instanceof JSONObject) {
                if (cat != null) {
                    cat.setTotalItems(((JSONObject) js).optInt("total_items"));
                    // When max_page_items is absent, the category keeps its current page size.
                    cat.setMaxPageItems(((JSONObject) js).optInt("max_page_items", cat.getMaxPageItems()));
                }
                js = ((JSONObject) js).opt("data");
            }
            items.addAll(parse(js, parser));
            // Checked after parsing: a failed page adds nothing, since parse of null is empty, the
            // loop stops, and items from earlier pages are kept.
            if (lastError != 0)
                break;
        }
        return items;
    }

    private static <T> Vector<T> parse(Object json, Parser<T> parser) {
        Vector<T> items = new Vector<T>();
        // Anything that is not an array, null included, is treated as an empty list.
        JSONArray arr = json instanceof JSONArray ? (JSONArray) json : new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            try {
                T item = parser.parse(arr.getJSONObject(i));
                if (item != null)
                    items.add(item);
            } catch (Exception e) {
                // A bad item is logged and skipped, and the rest of the array is still parsed.
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * The link of a create_link answer without its player prefix ("ffmpeg http://..." gives
     * "http://..."); "" when there is none.
     */
    private static String link(JSONObject js) {
        String cmd = js.optString("cmd");
        return cmd.substring(cmd.indexOf(' ') + 1);
    }

    private static Vector<String> titles(Vector<? extends Category> cats) {
        Vector<String> titles = new Vector<String>();
        for (Category cat : cats)
            titles.add(cat.getTitle());
        return titles;
    }

    public static String getBearer(String mac, String host) {
        // A missing or empty token, which is also what a failed request gives, becomes null, and
        // StalkerClient then goes no further.
        String token = js(mac, null, "type=stb&action=handshake&token=").optString("token");
        return token.isEmpty() ? null : token;
    }

    /**
     * 0 signed in, 2 the portal asks for login and password, other values a failure. Sets
     * Constants.stalkerProtocolStatus (1 expired, 2 not active) and keeps the parent password and
     * the expiry date shown in the portal list.
     */
    public static int getProfiles(String mac, String host, String auth, Context context) {
        // Reset on every call, so a status set for an earlier sign-in does not carry over.
        Constants.stalkerProtocolStatus = 0;
        JSONObject js = js(mac, auth, "type=stb&action=get_profile&hd=1&stb_type=MAG250&sn=" + generateSerial(enc(mac)));
        // A transport or token failure returns its code (for example 403) with the status left at
        // 0.
        if (lastError != 0)
            return lastError;
        int status = js.optInt("status");
        // lastError is set to -1 so that getLastError does not read as a success while login is
        // still needed.
        if (status == 2) {
            lastError = -1;
            return 2;
        }
        String expiry = js.optString("expire_billing_date");
        Date end = null;
        try {
            // A date starting with "0000" is treated as no end date: end stays null and
            // "Unlimited" is stored.
            if (!expiry.isEmpty() && !expiry.startsWith("0000"))
                end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(expiry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The date is parsed in the device's default time zone before it is compared with now.
        boolean expired = end != null && end.before(new Date());
        // A non-zero status on an account that has not expired is reported as not active; an
        // expired account falls through, so its date is still saved.
        if (status != 0 && !expired) {
            Constants.stalkerProtocolStatus = 2;
            return status;
        }
        // Saved per host, before the expiry check, so an expired account still shows its date in
        // the portal list.
        context.getSharedPreferences("ServerPreferences", Context.MODE_PRIVATE).edit()
                .putString(host, end == null ? "Unlimited" : new SimpleDateFormat("dd/MM/yyyy EEEE", Locale.ENGLISH).format(end)).apply();
        if (expired) {
            Constants.stalkerProtocolStatus = 1;
            lastError = -1;
            return 1;
        }
        // Reached only when the status is 0 and the account has not expired.
        parentPassword = js.optString("parent_password", parentPassword);
        return 0;
    }

    public static boolean doAuth(String mac, String host, String auth, String user, String pass) {
        // Only a JSON true counts as signed in; a string "true" or any other value does not.
        boolean ok = Boolean.TRUE.equals(value(mac, auth, "type=stb&action=do_auth&login=" + enc(user) + "&password=" + enc(pass)));
        // A refusal on a request that otherwise succeeded is marked -1, so the failure still shows
        // in getLastError.
        if (!ok && lastError == 0)
            lastError = -1;
        return ok;
    }

    public static Vector<Category> getGenres(String mac, String host, String auth) {
        // Start 0 and end 1 fetch the single page p=1.
        return list(mac, auth, "type=itv&action=get_genres", null, 0, 1, Category::fromJSON);
    }

    public static Vector<String> getGenresString(String mac, String host, String auth) {
        return titles(getGenres(mac, host, auth));
    }

    public static Vector<Channel> getChannelsOfCat(String mac, String host, String auth, final Category cat, int start, int end) {
        return list(mac, auth, "type=itv&action=get_ordered_list&sortby=number&genre=" + enc(cat.getId()), cat, start, end,
                json -> Channel.fromJSON(json, dnsName, mountName, cat.getTitle()));
    }

    public static Vector<Channel> getRadioOfCat(String mac, String host, String auth, Category cat, int start, int end) {
        // The category is not part of the query; it only receives the paging totals.
        return list(mac, auth, "type=radio&action=get_ordered_list", cat, start, end, Channel::fromRadioJSON);
    }

    public static Vector<Channel> getAllFavChannels(String mac, String host, String auth) {
        // Each favourite channel gets the category title "FAV".
        return list(mac, auth, "type=itv&action=get_all_fav_channels&fav=1", null, 0, 1,
                json -> Channel.fromJSON(json, dnsName, mountName, "FAV"));
    }

    public static void sendFavChannels(String mac, String host, String auth, String numbers) {
        // The answer is ignored, although lastError is still updated.
        value(mac, auth, "type=itv&action=set_fav&fav_ch=" + enc(numbers));
    }

    public static String createTmpUrl(String mac, String host, String auth, String cmd) {
        // The cmd returned by the portal is passed through link, which removes the player prefix.
        return link(js(mac, auth, "type=itv&action=create_link&cmd=" + enc(cmd)));
    }

    public static ChannelEPG getShortEpg(String mac, String host, String auth, String chId) {
        try {
            // The bare "js" value is wrapped back under "js" before parsing; a JSON error gives
            // null.
            return ChannelEPG.fromJSON(new JSONObject().put("js", value(mac, auth, "type=itv&action=get_short_epg&ch_id=" + enc(chId))));
        } catch (Exception e) {
            return null;
        }
    }

    private static void log(String mac, String auth, String action, String param, Object contentId, int type) {
        // real_action is not encoded, and every caller in this class passes a fixed word.
        value(mac, auth, "type=stb&action=log&real_action=" + action + "&param=" + enc(param) + "&content_id=" + enc(contentId) + "&tmp_type=" + type);
    }

    public static void setTvPlayLog(String mac, String host, String auth, int chId, int linkId) {
        // The link id is sent as param and the channel id as content_id; tmp_type 1 marks TV, and
        // VOD logs use 2.
        log(mac, auth, "play", "" + linkId, chId, 1);
    }

    public static void setTvStopLog(String mac, String host, String auth) {
        log(mac, auth, "stop", "", 0, 1);
    }

    public static void setVodPlayLog(String mac, String host, String auth, String vodId, String streamUrl) {
        log(mac, auth, "play", streamUrl, vodId, 2);
    }

    public static Vector<VodCategory> getVodCategory(String mac, String host, String auth) {
        return list(mac, auth, "type=vod&action=get_categories", null, 0, 1, VodCategory::fromJSON);
    }

    public static Vector<String> getVodCategoryString(String mac, String host, String auth) {
        return titles(getVodCategory(mac, host, auth));
    }

    /**
     * A search or pick (a filter) also gives the movies loaded before, which fromJSON leaves out.
     */
    private static Vector<VodChannel> movies(String mac, String auth, VodCategory cat, int start, int end, String filter) {
        return list(mac, auth, "type=vod&action=get_ordered_list&sortby=added&category=" + enc(cat.getId()) + filter, cat, start, end,
                json -> {
                    VodChannel movie = VodChannel.fromJSON(json, dnsName);
                    // Only during a search or pick is a null from fromJSON replaced by a lookup by
                    // name; without a filter the null stays and parse drops it. A missing name
                    // makes getString throw, and the item is skipped.
                    return movie != null || filter.isEmpty() ? movie : VodChannel.lookupChannel(json.getString("name"));
                });
    }

    public static Vector<VodChannel> getMoviesOfCat(String mac, String host, String auth, VodCategory cat, int start, int end) {
        return movies(mac, auth, cat, start, end, "");
    }

    /**
     * page is the screen's first (0 or 1) or later portal page; the query may come with "%20"
     * for its spaces.
     */
    public static Vector<VodChannel> searchVod(String mac, String host, String auth, VodCategory cat, int page, String query) {
        // For example, page 0 or 1 fetches the range [0,1), which is p=1, and page 3 fetches
        // [2,3), which is p=3.
        return movies(mac, auth, cat, Math.max(page - 1, 0), Math.max(page, 1), "&search=" + enc(query.replace("%20", " ")));
    }

    public static Vector<VodChannel> pickVod(String mac, String host, String auth, VodCategory cat, int page, String abc) {
        return movies(mac, auth, cat, Math.max(page - 1, 0), Math.max(page, 1), "&abc=" + enc(abc));
    }

    public static String createVodTmpUrl(String mac, String host, String auth, String cmd, String series, String forcedStorage) {
        return link(js(mac, auth, "type=vod&action=create_link&cmd=" + enc(cmd) + "&series=" + enc(series) + "&forced_storage=" + enc(forcedStorage)));
    }

    public static String createSeriesTmpUrl(String mac, String host, String auth, String cmd, String episode, String forcedStorage) {
        // Episodes go through the VOD create_link, with the episode number sent as series.
        return createVodTmpUrl(mac, host, auth, cmd, episode, forcedStorage);
    }

    /**
     * Seasons, episodes or files of a movie or series (ids "0" for the level above), on the
     * 1-based portal page.
     */
    private static <T> Vector<T> files(String mac, String auth, String type, Object movieId, int page, String seasonId, String episodeId, Parser<T> parser) {
        // Fetches exactly one page; for example, page 1 gives the range [0,1), which is p=1.
        return list(mac, auth, "type=" + type + "&action=get_ordered_list&movie_id=" + enc(movieId) + "&season_id=" + enc(seasonId)
                + "&episode_id=" + enc(episodeId), null, page - 1, page, parser);
    }

    public static Vector<VodFile> getVodFiles(String mac, String host, String auth, VodCategory cat, VodChannel ch, final VodFile parent, int page,
                                              String seasonId, String episodeId, String fileId) {
        return files(mac, auth, "vod", ch.channelId(), page, seasonId, episodeId, json -> VodFile.fromJSON("", json, parent));
    }

    /**
     * The id of the first file, "" when there is none.
     */
    public static String getPlayerVodFiles(String mac, String host, String auth, String catId, int chId, int page, String seasonId, String episodeId) {
        Vector<String> ids = files(mac, auth, "vod", chId, page, seasonId, episodeId, json -> json.getString("id"));
        // Only the first file's id is kept.
        return ids.isEmpty() ? "" : ids.get(0);
    }

    public static Vector<SeriesCateogory> getTvSeriesCategory(String mac, String host, String auth) {
        return list(mac, auth, "type=series&action=get_categories", null, 0, 1, SeriesCateogory::fromJSON);
    }

    public static Vector<String> getTvSeriesCategoryString(String mac, String host, String auth) {
        return titles(getTvSeriesCategory(mac, host, auth));
    }

    /**
     * Run after signing in: loads the series categories, so the portal's series section is known.
     */
    public static void testTvSeriesCategory(String mac, String host, String auth) {
        // The list is discarded; what remains is the lastError from the request.
        getTvSeriesCategory(mac, host, auth);
    }

    private static Vector<SeriesChannel> series(String mac, String auth, final SeriesCateogory cat, int start, int end, String filter) {
        return list(mac, auth, "type=series&action=get_ordered_list&sortby=added&category=" + enc(cat.getId()) + filter, cat, start, end,
                json -> SeriesChannel.fromJSON(json, dnsName, cat.getTitle()));
    }

    public static Vector<SeriesChannel> getSeriesOfCat(String mac, String host, String auth, SeriesCateogory cat, int start, int end) {
        return series(mac, auth, cat, start, end, "");
    }

    public static Vector<SeriesChannel> searchTvSeries(String mac, String host, String auth, SeriesCateogory cat, int page, String query) {
        return series(mac, auth, cat, Math.max(page - 1, 0), Math.max(page, 1), "&search=" + enc(query.replace("%20", " ")));
    }

    public static Vector<SeriesFile> getSeriesFiles(String mac, String host, String auth, SeriesCateogory cat, SeriesChannel ch, int page, String seasonId, String episodeId) {
        // The series id is sent as movie_id.
        return files(mac, auth, "series", ch.series_id, page, seasonId, episodeId, SeriesFile::new);
    }

    public static Vector<SeriesEpisodeFile> getSeriesEpisodeFiles(String mac, String host, String auth, SeriesCateogory cat, SeriesChannel ch, int page, String seasonId, String episodeId) {
        return files(mac, auth, "series", ch.series_id, page, seasonId, episodeId, SeriesEpisodeFile::new);
    }

    public static Vector<SeriesEpisodeDetailsFile> getSeriesEpisodeDetailsFiles(String mac, String host, String auth, SeriesCateogory cat, SeriesChannel ch, int page, String seasonId, String episodeId) {
        return files(mac, auth, "series", ch.series_id, page, seasonId, episodeId, SeriesEpisodeDetailsFile::new);
    }

    /**
     * Sets Constants.timeShiftChannelInfo to the channel's archive link, "ffmpeg http://h/timeshift/user/pass/...";
     * on the player server it is built from its address and sign-in, as its live links are.
     */
    public static void getTimeShiftChannelLink(String mac, String host, String auth, String chId) {
        // In M3U mode the prefix is built from the stored sign-in without any request. Otherwise
        // the archive cmd is kept with its player prefix, and it is "" when the request fails.
        Constants.timeShiftChannelInfo = Constants.checkStalkerOrM3U.equals(Constants.M3U) ? "ffmpeg " + Constants.baseM3uLink + "/timeshift/" + Constants.ServerUserName + "/" + Constants.ServerPassword + "/"
                : js(mac, auth, "type=tv_archive&action=create_link&ch_id=" + enc(chId)).optString("cmd");
    }

    /**
     * The channel's programme listing from the timeshift server (Constants.timeShiftHost).
     */
    public static Vector<ChannelEpgListings> getSimpleDataTable(String mac, String host, String auth, String chId, String user, String pass) {
        // The host is joined directly with "player_api.php", so Constants.timeShiftHost has to end
        // with "/".
        JSONObject root = request(Constants.timeShiftHost + "player_api.php?username=" + enc(user) + "&password=" + enc(pass)
                + "&action=get_simple_data_table&stream_id=" + enc(chId), mac, auth);
        // A failed request, or an epg_listings value that is not an array, gives an empty list.
        return parse(root == null ? null : root.opt("epg_listings"), ChannelEpgListings::fromJSON);
    }

    public static String sendParentPassInfo(String mac, String host, String auth, String oldPass, String newPass, String repeatPass) {
        // Returns the text "true" only for a JSON true; any other answer or a failed request gives
        // "error".
        return Boolean.TRUE.equals(value(mac, auth, "type=stb&action=set_parent_password&parent_password=" + enc(oldPass) + "&pass=" + enc(newPass)
                + "&repeat_pass=" + enc(repeatPass))) ? "true" : "error";
    }

    public static void getSettingsInfo(String mac, String host, String auth) {
        // The current password is kept when the answer lacks parent_password or the request fails.
        parentPassword = js(mac, auth, "type=stb&action=get_settings_profile").optString("parent_password", parentPassword);
    }

    /**
     * The box serial sent to the portal: the first 13 hex digits of the MD5 of the URL-encoded MAC.
     */
    public static String generateSerial(String mac) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(mac.getBytes("UTF-8"));
            // %032X pads the digest to 32 hex digits, so leading zero bytes still count, and the
            // first 13 are kept; any error gives "".
            return String.format("%032X", new BigInteger(1, digest)).substring(0, 13);
        } catch (Exception e) {
            return "";
        }
    }

    private static int quality(int width) {
        // For example, width 1920 gives 2, 1919 gives 1, and 0 or a negative width gives 0.
        return width >= 3840 ? 3 : width >= 1920 ? 2 : width >= 1280 ? 1 : 0;
    }

    public static String getChannelQuality(int width) {
        // Indexed by quality(width), so 1920 gives "FHD" here and "fullhd" in getVodQuality.
        return new String[]{"SD", "HD", "FHD", "4K"}[quality(width)];
    }

    public static String getVodQuality(int width) {
        return new String[]{"white", "hd", "fullhd", "4k"}[quality(width)];
    }
}
