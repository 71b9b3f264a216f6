/*
 * Declares an Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.s9h.megatv;

import android.app.Activity;

public class VlcMoviesPlayerActivity extends Activity {
}
