// Stand-in for the warkiz IndicatorSeekBar library's OnSeekChangeListener (not served):
// told of every progress change and of the start and end of a drag.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
