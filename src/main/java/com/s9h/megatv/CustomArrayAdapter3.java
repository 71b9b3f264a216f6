package com.s9h.megatv;

import android.content.Context;

import java.util.Vector;

/**
 * The VOD category list of MoviesNewGridActivity; rows as in CustomArrayAdapter1.
 */
public class CustomArrayAdapter3 extends CustomArrayAdapter1 {

    public CustomArrayAdapter3(Context context, Vector<VodCategory> values) {
        super(context, values);
    }

}
