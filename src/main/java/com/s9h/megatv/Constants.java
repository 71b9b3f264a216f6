package com.s9h.megatv;

import android.view.KeyEvent;

/**
 * App-wide settings and session values shared by every screen. The vendor endpoints are set
 * from the vendor_base_url string resource in AppFile.onCreate.
 */
public class Constants {

    // Mode tags for checkStalkerOrM3U.
    public static final String STALKER = "stalker";
    public static final String M3U = "m3u";
    public static String checkStalkerOrM3U = STALKER;

    // Session of the connected server.
    public static String connectedServerName = "";
    public static String ServerName = "";
    public static String ServerUserName = "";
    public static String ServerPassword = "";
    public static String baseM3uLink = "";
    public static String timeZoneIs = "";
    // 0 = ok, 1 = account expired, 2 = account not active; set by the Stalker login.
    public static int stalkerProtocolStatus = 0;
    // Parental PIN; HomeActivity loads the saved one from Preferences/portalpass.
    public static String parentPasswordIs = "0000";
    public static String softwareVersion = "";
    public static boolean checkServerAdded = false;
    public static boolean isFavoriteCategorySelected = false;
    public static int selectedAudioTrackIs = 0;
    public static int selectedSubtitleTrackIs = 0;
    public static final int historyLimit = 10;
    public static final String UserAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";

    // Catch-up: set by StalkerProtocol.getTimeShiftChannelLink and EpgListingsActivity.
    public static String timeShiftChannelInfo = "";
    public static String timeShiftHost = "";
    public static String timeShiftUsername = "";
    public static String timeShiftpassword = "";

    // Xtream player API paths, appended to ServerName.
    public static final String playerApiURL = "/player_api.php";
    public static final String seriesCatDataURL = "/player_api.php";
    public static final String vodInfoURL = "/player_api.php";
    public static final String loginOrgURL = "/player_api.php";

    // Vendor endpoints, set at start from R.string.vendor_base_url.
    public static String updateUrl = "";
    public static String fastCodeRequestUrl = "";
    public static String updateUserPortalUrl = "";
    public static String TMDB_BASE_URL = "";
    public static final String TMDB_KEY = "";

    // Database files under the app's files dir.
    public static final String databaseFile = "megatv_favourites.db";
    public static final String databaseFile2 = "megatv_player_favourites.db";
    public static final String databaseFile5 = "megatv_player_history.db";
    public static final String newPlayerDatabaseFile = "megatv_new_player.db";

    // Remote control keys.
    public static final int favoriteCode = KeyEvent.KEYCODE_PROG_GREEN;
    public static final int infoCode = KeyEvent.KEYCODE_INFO;
    public static final int epgCode = KeyEvent.KEYCODE_GUIDE;
    public static final int chUpCode = KeyEvent.KEYCODE_CHANNEL_UP;
    public static final int chDownCode = KeyEvent.KEYCODE_CHANNEL_DOWN;
    public static final int playCode = KeyEvent.KEYCODE_MEDIA_PLAY;
    public static final int pauseCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
    public static final int stopCode = KeyEvent.KEYCODE_MEDIA_STOP;
    public static final int nextProgram = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static final int prevProgram = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    public static final int fastForward = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static final int fastRewind = KeyEvent.KEYCODE_MEDIA_REWIND;
    public static final int redCode = KeyEvent.KEYCODE_PROG_RED;
    public static final int yellowCode = KeyEvent.KEYCODE_PROG_YELLOW;
    public static final int blueCode = KeyEvent.KEYCODE_PROG_BLUE;
    public static final int blueKeyCode = KeyEvent.KEYCODE_PROG_BLUE;
    public static final int blueKeyCode2 = KeyEvent.KEYCODE_F4;
    public static final int OKButtonKey = KeyEvent.KEYCODE_ENTER;
    public static final int OKBtnKey = KeyEvent.KEYCODE_NUMPAD_ENTER;
}
