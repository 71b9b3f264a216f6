/*
 * Drives HomeActivity under Robolectric and records what it renders. launchHome starts a
 * StubServer on a free port and saves the weather URL for that port in the weather preferences. It
 * then builds the activity and pumps the main looper until the weather location has text. Finally
 * it walks the decor view with printTexts and draws the same view into a bitmap that is saved as a
 * PNG.
 */
package com.s9h.megatv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Runs the program in its host: starts the stand-in server from stubs/, launches HomeActivity in
 * Robolectric, prints the texts the screen shows and writes a PNG of it (-Dhome.png, default
 * megatv-home.png in the temp dir). Not part of the test run: mvn -B test -Dtest=HomeLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeLauncher {

    @Test
    public void launchHome() throws Exception {
        // Port 0 lets the StubServer bind any free port; server.port() then gives the chosen port,
        // which the weather URL on the next line embeds.
        StubServer server = StubServer.start(0, "stubs/server/data.txt");
        // commit() writes synchronously, so the weather URL is stored before HomeActivity is built
        // on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("weatherPreferences", Context.MODE_PRIVATE).edit()
                .putString("weatherurl", "http://localhost:" + server.port() + "/weather").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView location = home.findViewById(R.id.weather_location);
        // Polls at most 100 times, 50 ms apart (about 5 seconds), and stops as soon as the weather
        // location has text. If it never gets text, the screen is still printed and captured.
        for (int i = 0; i < 100 && location.getText().length() == 0; i++) {
            Thread.sleep(50);
            // Robolectric's main looper is paused, so results posted from background work reach
            // the views only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // At mdpi one dp is one pixel, so with the w1280dp-h720dp qualifiers the decor view, and
        // therefore the bitmap, is 1280 by 720 pixels.
        View screen = home.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("home.png", System.getProperty("java.io.tmpdir") + "/megatv-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        server.stop();
    }

    /**
     * Depth-first walk in child order. A TextView is printed only when isShown holds for it and
     * its ancestors and its text is non-empty. A ViewGroup recurses into each child, so nested
     * texts print in layout order.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
