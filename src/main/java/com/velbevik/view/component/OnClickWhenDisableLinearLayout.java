package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose clicks first ask an EnabledStateProvider; the click listener runs only when
 * the provider answers true.
 */
public class OnClickWhenDisableLinearLayout extends LinearLayout {

    private OnClickWhenDisableButton.EnabledStateProvider provider;

    public OnClickWhenDisableLinearLayout(Context context) {
        super(context);
    }

    public OnClickWhenDisableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickWhenEnabledListener(OnClickWhenDisableButton.EnabledStateProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean performClick() {
        if (provider != null && !provider.isEnabled()) {
            return true;
        }
        return super.performClick();
    }
}
