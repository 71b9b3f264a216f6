/*
 * Robolectric tests that drive SettingActivity's settings pages as a user does. Each test gets a
 * fresh activity, opens a page by clicking its menu entry, idles the main looper and reads the
 * view of the fragment in settings_frame_container. The tests check four things: the network page
 * is shown first, and each two-choice page writes its checked choice to shared preferences. Clear
 * cache must empty the cache folder and manage categories must start HideCatActivity. The update
 * page must offer a version from a local StubServer and hand the downloaded APK to an installer.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private SettingActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Idling runs the posted fragment transaction; without it findFragmentById would still return
     * the previous page.
     */
    private View open(int menuId) {
        activity.findViewById(menuId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container).getView();
    }

    @Test
    public void networkPageFirstThenEachChoicePageStoresItsValue() {
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container).getView();
        assertTrue(((TextView) page.findViewById(R.id.setting_message)).getText().toString().contains("MAC: "));

        int[] buttons = {R.id.vod_options_tv, R.id.stbmodel_tv, R.id.stbhw_tv};
        // Each row gives the preferences file, the key and, at index 2, the value the first choice
        // stores; vod_options_tv should leave vodstyle at liststyle.
        String[][] stored = {{"vodPreferences", "vodstyle", "liststyle", "gridstyle"},
                {"Preferences", "stbmodelis", "mag250", "mag254"}, {"StbHwPreferences", "stbhwis", "hw17", "hw26"}};
        for (int i = 0; i < buttons.length; i++) {
            // The choice page replaces the list, so the list is reopened on each pass.
            open(R.id.allsettings_tv).findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            page = activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container).getView();
            CheckBox first = page.findViewById(R.id.choice1_checkbox);
            CheckBox second = page.findViewById(R.id.choice2_checkbox);
            // Second then first, so the stored value comes from the last click and the checks show
            // that checking one choice clears the other.
            second.performClick();
            first.performClick();
            assertTrue(first.isChecked());
            assertFalse(second.isChecked());
            assertEquals(stored[i][2], activity.getSharedPreferences(stored[i][0], Context.MODE_PRIVATE).getString(stored[i][1], ""));
        }
    }

    @Test
    public void clearCacheEmptiesTheCacheAndManageCategoriesOpensTheManager() throws Exception {
        // A nested file, so the count of zero below means the img folder went too.
        File cached = new File(activity.getCacheDir(), "img/logo.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        open(R.id.clearcache_tv).findViewById(R.id.setting_action_button).performClick();
        assertEquals(0, activity.getCacheDir().listFiles().length);

        open(R.id.manage_cat_tv).findViewById(R.id.setting_action_button).performClick();
        assertEquals(HideCatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatePageOffersANewerVersionAndDownloadsIt() throws Exception {
        StubServer server = StubServer.start(0, "stubs/server/data.txt");
        try {
            Constants.updateUrl = "http://127.0.0.1:" + server.port() + "/vendor/update?version=";
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            open(R.id.update_tv).findViewById(R.id.setting_action_button).performClick();
            // The offer comes only after the server answers, so the test polls instead of idling
            // once.
            StalkerPortalTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            // peek leaves the intent in place for the get on the next line.
            StalkerPortalTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
            // kept in the app's own folder, where no other app can replace it before it installs
            assertTrue(new File(activity.getFilesDir(), "app.apk").exists());
        } finally {
            server.stop();
        }
    }
}
