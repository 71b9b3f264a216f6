package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoryHighlightTest {

    final StalkerPortalTest portal = new StalkerPortalTest();

    @After
    public void stopPortal() {
        portal.stopPortal();
    }

    /**
     * The names the list shows, "?" for a row whose page is still loading (or, in the "All"
     * category of the live screens, for every row: its getItem gives no channel).
     */
    static String names(AdapterView<?> list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.append(item instanceof Channel ? ((Channel) item).channelName() : item instanceof VodChannel ? ((VodChannel) item).channelName() : "?").append(';');
        }
        return names.toString();
    }

    /**
     * Opens the screen, moves the category highlight down to the row with the remote and returns
     * what the list shows once the screen's wait is over.
     */
    static String listedAt(Class<? extends Activity> screen, int listId, int row) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity activity = controller.get();
        AdapterView<?> cats = activity.findViewById(R.id.cat_list), list = activity.findViewById(listId);
        StalkerPortalTest.await(() -> cats.getCount() > row && list.getCount() > 0);
        for (int i = 0; i < 10 && cats.getSelectedItemPosition() != row; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StalkerPortalTest.await(() -> !names(list).isEmpty() && !names(list).contains("?"));
        String shown = names(list);
        controller.pause().stop().destroy();
        return shown;
    }

    @Test
    public void highlightedCategoryListsOnlyItsItems() throws Exception {
        portal.startPortal(1);
        portal.signIn();
        assertEquals("World News;City News;", listedAt(XExoPlayerActivity.class, R.id.chan_list, 2));
        assertEquals("Fast Road;Steel Storm;Long Haul;", listedAt(MoviesNewGridActivity.class, R.id.vod_chan_list, 3));
    }
}
