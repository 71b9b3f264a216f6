/*
 * Robolectric tests of the Stalker portal sign-in and link calls, run against a StubServer that
 * serves a rewritten copy of stubs/server/data.txt. startPortal must run first: it serves the copy
 * and clears the static sign-in state in Constants and StalkerThread, which every test shares. A
 * test then signs in through the screens with addPortal (portal dialog, WebViewActivity loader,
 * result fed back to SettingsActivity) or directly with signIn. Afterwards it calls
 * StalkerProtocol's static methods with the mac, host and token that StalkerThread holds. await,
 * findLoader, startPortal and signIn are reused by the other test classes.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.s9h.megatv.Databases.ServerDatabase;
import com.s9h.megatv.Databases.ServerPlayerDatabase;
import com.s9h.megatv.Models.SeriesEpisodeDetailsFile;
import com.s9h.megatv.Models.SeriesEpisodeFile;
import com.s9h.megatv.Models.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StalkerPortalTest {

    StubServer server;
    Application app;
    String portal;
    String mac;

    /**
     * The stand-in portal where this device's MAC holds the data file's account n (1 plain, 2 asks
     * for login, 3 expired), with pages of 2 items.
     */
    void startPortal(int account) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The first MAC the app reports, which it will also send to the portal, so the account
        // below must carry it.
        mac = NetworkUtility.getMacAddresses(app)[0];
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("portal", ".txt");
        // For account 2 the data's 00:1A:79:00:00:02 becomes this MAC, and every page_size of 14
        // becomes 2; the copy goes to a temp file so data.txt itself stays unchanged.
        Files.write(file, data.replace("00:1A:79:00:00:0" + account, mac).replace("page_size | 14", "page_size | 2").getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, file.toString());
        portal = "http://127.0.0.1:" + server.port(); // the portal dialog takes an address with a dot
        Constants.stalkerProtocolStatus = 0;
        // Both are static, so a status or server left by an earlier test would otherwise carry
        // into this one.
        StalkerThread.setStalkerServerToNull();
    }

    @After
    public void stopPortal() {
        server.stop();
    }

    /**
     * Runs the main looper, delayed posts included, while the app's threads talk to the portal.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each sleeping 50 ms of real time for the background threads and then
        // advancing the looper's clock by 500 ms so delayed posts run; on timeout it returns
        // quietly and the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    static int findLoader(Intent intent) throws InterruptedException {
        // Runs the loader screen until it finishes itself and returns the code it set; signIn
        // expects -1, which is Activity.RESULT_OK.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        await(web::isFinishing);
        return shadowOf(web).getResultCode();
    }

    /**
     * Adds the portal in the portal screen, as the user does, and returns the screen once its
     * timer has the sign-in's outcome.
     */
    SettingsActivity addPortal(String user, String pass) throws Exception {
        // The database singletons live in static instance fields; clearing them lets
        // createInstance below build new databases for this test's application.
        for (Class<?> db : new Class<?>[]{ServerDatabase.class, ServerPlayerDatabase.class}) {
            Field instance = db.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ServerDatabase.createInstance(app);
        ServerPlayerDatabase.createInstance(app);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((GridView) screen.findViewById(R.id.server_list)).performItemClick(null, 0, 0);
        // Position 0 of the server list opens the add-portal dialog, which is then the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.portal_name)).setText("Test portal");
        ((EditText) dialog.findViewById(R.id.portal_host)).setText(portal + "/stalker_portal/c/");
        // With a null user the credential box stays as the dialog set it.
        if (user != null) {
            ((CheckBox) dialog.findViewById(R.id.use_credential)).setChecked(true);
            ((EditText) dialog.findViewById(R.id.portal_user)).setText(user);
            ((EditText) dialog.findViewById(R.id.portal_password)).setText(pass);
        }
        dialog.findViewById(R.id.button_connect).performClick();
        // Connect starts the loader for a result; the test runs that activity itself and hands its
        // code back with receiveResult, as the system would.
        Intent web = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        shadowOf(screen).receiveResult(web, findLoader(web), null);
        // Waits for either outcome of the sign-in: the success toast, or an alert such as the
        // expired-account one.
        await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Successfully")
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return screen;
    }

    String expiryShown(SettingsActivity screen) {
        // Position 1 is the portal just added, position 0 being the entry that opens the dialog.
        GridView list = screen.findViewById(R.id.server_list);
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.server_expiry)).getText().toString();
    }

    @Test
    public void addedPortalSignsInAndShowsExpiry() throws Exception {
        startPortal(1);
        SettingsActivity screen = addPortal(null, null);
        assertEquals("Server is loaded Successfully...", ShadowToast.getTextOfLatestToast());
        assertNotNull(StalkerThread.getAuth());
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(0, Constants.stalkerProtocolStatus);
        assertEquals("0000", StalkerProtocol.getParentPassword());
        assertEquals("Expiry Date: 31/12/2099 Thursday", expiryShown(screen));
        assertEquals(portal + "/stalker_portal/c/", Constants.connectedServerName);

        // Back on the loader screen cancels the connection
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("portalUrl", portal + "/stalker_portal/c/")).setup().get();
        // Back on a freshly built loader sets result code 1122, not the -1 that a finished load
        // gives.
        web.onBackPressed();
        assertEquals(1122, shadowOf(web).getResultCode());
    }

    @Test
    public void portalAskingForLoginSignsInWithTheCredentials() throws Exception {
        startPortal(2);
        // Account 2 only signs in with user and password, so they go through the credential
        // fields.
        addPortal("john", "secret");
        assertEquals("Server is loaded Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals("1234", StalkerProtocol.getParentPassword());

        // without them the portal's answer 2 is no sign-in
        String auth = StalkerProtocol.getBearer(mac, portal);
        assertEquals(2, StalkerProtocol.getProfiles(mac, portal, auth, app));
        // A wrong password makes doAuth return false and leaves a non-zero static last error.
        assertEquals(false, StalkerProtocol.doAuth(mac, portal, auth, "john", "wrong"));
        assertNotEquals(0, StalkerProtocol.getLastError());
    }

    @Test
    public void expiredAccountShowsItsMessage() throws Exception {
        startPortal(3);
        SettingsActivity screen = addPortal(null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Account Expired", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The expired account sets the shared status to 1 and still lists the portal with its past
        // expiry date.
        assertEquals(1, Constants.stalkerProtocolStatus);
        assertNotEquals(0, StalkerProtocol.getLastError());
        assertEquals("Expiry Date: 31/01/2020 Friday", expiryShown(screen));
    }

    /**
     * Signs in as the portal screen does, without the screen: loader from the portal page, then
     * the sign-in job.
     */
    void signIn() throws Exception {
        Server server = new Server(1, portal + "/stalker_portal/c/", "Test portal", mac);
        StalkerThread.setServer(server);
        // The loader must finish with -1 before the sign-in job runs.
        assertEquals(-1, findLoader(new Intent().putExtra("portalUrl", server.getHost())));
        StalkerClient client = new StalkerClient(app, value -> { });
        // The job runs on its own thread; join waits for it, so StalkerThread holds the token
        // afterwards.
        client.start();
        client.thread.join();
    }

    @Test
    public void pageOfGenreChannelsAndLinkAlsoAfterRefusedToken() throws Exception {
        startPortal(1);
        signIn();
        Vector<Category> genres = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
        assertEquals("All", genres.get(0).getTitle());
        assertEquals("Sports", genres.get(2).getTitle());

        // second page of "All", 2 a page: channels 3 and 4
        Category all = genres.get(0);
        Vector<Channel> page = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), all, 1, 2);
        // getChannelsOfCat writes the totals onto the category passed in: 6 channels at 2 a page,
        // so three pages.
        assertEquals(6, all.getTotalItems());
        assertEquals(2, all.getMaxPageItems());
        assertEquals("Sport One", page.get(0).channelName());
        assertEquals("Sport Two", page.get(1).channelName());
        assertEquals(2, page.size());
        // Logos come as the portal address plus misc/logos/320/ and the channel's file name.
        assertEquals(portal + "/stalker_portal/misc/logos/320/21.png", page.get(0).logoUrl());

        String cmd = page.get(0).streamUrl().substring(page.get(0).streamUrl().indexOf(' ') + 1);
        assertEquals(portal + "/live/demo/demo/21.ts", StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd));

        // a refused token: 403, then a new handshake and profile as the screens' retry loops do
        StalkerThread.setAuth("REFUSED");
        assertEquals("", StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd));
        assertEquals(403, StalkerProtocol.getLastError());
        StalkerThread.setAuth(StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost()));
        // Account 1 answers 0 to the profile call, after which the same command yields its link
        // again.
        assertEquals(0, StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), app));
        assertEquals(portal + "/live/demo/demo/21.ts", StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd));
        assertEquals(0, StalkerProtocol.getLastError());
    }

    @Test
    public void movieAndSeriesEpisodeLinks() throws Exception {
        startPortal(1);
        signIn();
        String m = StalkerThread.getMac(), h = StalkerThread.getHost(), a = StalkerThread.getAuth();
        VodCategory.clear(); // as the movie screens do when they open
        VodChannel.clear();
        VodCategory action = StalkerProtocol.getVodCategory(m, h, a).get(1);
        // Page 0 with one item a page gives the category's first movie.
        VodChannel movie = StalkerProtocol.getMoviesOfCat(m, h, a, action, 0, 1).get(0);
        assertEquals("Fast Road", movie.channelName());
        assertEquals(portal + "/movie/demo/demo/101.mp4", StalkerProtocol.createVodTmpUrl(m, h, a, movie.streamUrl(), "", ""));
        // A media id the portal does not know gives an empty link.
        assertEquals("", StalkerProtocol.createVodTmpUrl(m, h, a, "/media/999.mpg", "", ""));

        SeriesCateogory drama = StalkerProtocol.getTvSeriesCategory(m, h, a).get(1);
        Vector<SeriesChannel> series = StalkerProtocol.getSeriesOfCat(m, h, a, drama, 0, 1);
        // As with channels, the series call fills in the category's total: 2 series, one a page
        // here.
        assertEquals(2, drama.getTotalItems());

        // seasons with a cmd: the episode number goes with it
        SeriesFile season = StalkerProtocol.getSeriesFiles(m, h, a, drama, series.get(0), 1, "0", "0").get(1);
        assertEquals("Season 2", season.getName());
        // A season with its own cmd takes the chosen episode, here the season's second entry, as
        // the second argument.
        assertEquals(portal + "/series/demo/demo/201202.mp4", StalkerProtocol.createSeriesTmpUrl(m, h, a, season.cmd, season.series.get(1), ""));

        // seasons without: episodes, then the episode's file
        SeriesFile nested = StalkerProtocol.getSeriesFiles(m, h, a, drama, series.get(1), 1, "0", "0").get(0);
        // An empty cmd marks a season whose episodes and their files are fetched by id, as below.
        assertEquals("", nested.cmd);
        SeriesEpisodeFile episode = StalkerProtocol.getSeriesEpisodeFiles(m, h, a, drama, series.get(1), 1, nested.getId(), "0").get(1);
        SeriesEpisodeDetailsFile file = StalkerProtocol.getSeriesEpisodeDetailsFiles(m, h, a, drama, series.get(1), 1, nested.getId(), episode.getId()).get(0);
        assertEquals("custom", file.getProtocol());
        assertEquals(portal + "/series/demo/demo/202102.mkv",
                StalkerProtocol.createSeriesTmpUrl(m, h, a, "/media/" + file.getId() + ".mpg", episode.getSeriesNumber(), ""));
    }
}
