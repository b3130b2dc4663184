package com.velbevik.view.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

/** Two ToggleButtons working as a choice of one: checking one unchecks the other. */
public class TogglePair {

    private final ToggleButton first;
    private final ToggleButton second;

    public TogglePair(ToggleButton first, ToggleButton second) {
        this.first = first;
        this.second = second;
    }

    public void setFirstChecked(boolean checked) {
        first.setChecked(checked);
        second.setChecked(!checked);
    }

    /** The listener sees every touch; a finished tap on the button also checks it. */
    public void setFirstTouchListener(View.OnTouchListener listener) {
        first.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setFirstChecked(true);
                listener.onTouch(v, event);
                v.setPressed(false);
                return true;
            }
            return listener.onTouch(v, event);
        });
    }

    public void setSecondTouchListener(View.OnTouchListener listener) {
        second.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setFirstChecked(false);
                listener.onTouch(v, event);
                v.setPressed(false);
                return true;
            }
            return listener.onTouch(v, event);
        });
    }

    public void setFirstText(String text) {
        first.setText(text);
        first.setTextOn(text);
        first.setTextOff(text);
    }

    public void setSecondText(String text) {
        second.setText(text);
        second.setTextOn(text);
        second.setTextOff(text);
    }
}
