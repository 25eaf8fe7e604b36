package com.valrinix.nvxrb.ui.view.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A close button that shows the seconds left of a 5 s countdown, then tells its listener once.
 * The countdown stops when the button leaves the window.
 */
public class CountDownCloseButton extends AppCompatTextView {

    public interface OnCountDownListener {
        void onCountDownFinished();
    }

    private static final int SECONDS = 5;

    private OnCountDownListener listener;
    private int secondsLeft;

    /**
     * Runs once a second. Starting from 5, the text goes 4, 3, 2, 1, 0, and at 0, five seconds
     * after the start, it calls the listener if one is set instead of posting another tick.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            setText(String.valueOf(secondsLeft));
            if (secondsLeft > 0) {
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onCountDownFinished();
            }
        }
    };

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        // Drops any tick still pending, so a restart begins again at 5 instead of running two
        // countdowns at once.
        removeCallbacks(tick);
        secondsLeft = SECONDS;
        setText(String.valueOf(secondsLeft));
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached button stops counting and does not call the listener.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
