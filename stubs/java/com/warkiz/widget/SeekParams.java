// Stand-in for the warkiz IndicatorSeekBar library's SeekParams (not served): one progress change.
package com.warkiz.widget;

public class SeekParams {

    public boolean fromUser;
    public int progress;

    SeekParams(boolean fromUser, int progress) {
        this.fromUser = fromUser;
        this.progress = progress;
    }
}
