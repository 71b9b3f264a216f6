// Stand-in for the warkiz IndicatorSeekBar (not served): a SeekBar with a text indicator drawn above the
// thumb. The indicator shows the format given to setIndicatorTextFormat with ${PROGRESS} replaced by the
// progress. D-pad keys are left to the screen, which seeks itself.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class IndicatorSeekBar extends SeekBar {

    private final Indicator indicator;
    private OnSeekChangeListener listener;
    private String indicatorTextFormat = "${PROGRESS}";

    /**
     * Only SeekBar's own attributes in attrs apply here; the library's indicator and tick
     * attributes are not read, unlike the library, which reads them.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new Indicator(new TextView(context) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                IndicatorSeekBar.this.invalidate();
            }
        });
        View contentView = indicator.getContentView();
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setPadding(getPaddingLeft(), getPaddingTop() + contentView.getMeasuredHeight(), getPaddingRight(), getPaddingBottom());
        updateIndicatorText();
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIndicatorText();
                if (listener != null) {
                    listener.onSeeking(new SeekParams(fromUser, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /**
     * A fractional max is truncated (7.9 gives 7), unlike the library, which keeps float ranges.
     */
    public void setMax(float max) {
        setMax((int) max);
    }

    /**
     * Progress is rounded to a whole step (2.5 gives 3), where the library can keep a float
     * progress.
     */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        updateIndicatorText();
    }

    public void hideThumb(boolean hide) {
        getThumb().mutate().setAlpha(hide ? 0 : 255);
        invalidate();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    private void updateIndicatorText() {
        ((TextView) indicator.getContentView()).setText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress())));
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View contentView = indicator.getContentView();
        if (contentView.getVisibility() == VISIBLE) {
            contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int width = contentView.getMeasuredWidth();
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
            int track = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = getPaddingLeft() + (getMax() > 0 ? track * getProgress() / (float) getMax() : 0) - width / 2f;
            canvas.save();
            canvas.translate(Math.max(0, Math.min(x, getWidth() - width)), 0);
            contentView.draw(canvas);
            canvas.restore();
        }
    }

    public static class Indicator {

        private final View contentView;

        Indicator(View contentView) {
            this.contentView = contentView;
        }

        public View getContentView() {
            return contentView;
        }
    }
}
