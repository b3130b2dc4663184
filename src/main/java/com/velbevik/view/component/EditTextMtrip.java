package com.velbevik.view.component;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with the two helpers the screens use: set a value with the cursor after it, and add a
 * text watcher.
 */
public class EditTextMtrip extends EditText {

    public EditTextMtrip(Context context) {
        super(context);
    }

    public EditTextMtrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextMtrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows value (null as empty) and places the cursor at its end. */
    public void setValue(String value) {
        setText(value == null ? "" : value);
        setSelection(length());
    }

    public void addTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
