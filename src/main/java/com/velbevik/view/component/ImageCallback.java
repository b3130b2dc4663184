package com.velbevik.view.component;

/** Told by an IconImageView whether its image arrived. */
public interface ImageCallback {
    void onSuccess();

    /** Returns true when the error was handled and the default icon should not be drawn. */
    boolean onError();
}
