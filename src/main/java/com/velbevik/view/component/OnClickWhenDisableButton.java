package com.velbevik.view.component;

/** Holds the provider asked by the click-when-disabled views before they pass a click on. */
public final class OnClickWhenDisableButton {

    private OnClickWhenDisableButton() {
    }

    public interface EnabledStateProvider {
        /** Asked on each click: false consumes the click instead of passing it to the listener. */
        boolean isEnabled();
    }
}
