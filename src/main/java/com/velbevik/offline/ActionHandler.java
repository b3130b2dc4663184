package com.velbevik.offline;

import com.velbevik.view.BaseParseActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Screen actions by id, and which permission dialogs (by request code) are showing, so a second
 * request does not stack the same dialog.
 */
public final class ActionHandler {

    private static final Set<Integer> shownDialogs = new HashSet<>();

    private ActionHandler() {
    }

    /** Ends the pending action (and its waiting dialog) under that id. */
    public static void handle(final int actionId, final BaseParseActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.hideProgress(actionId);
        }
    }

    public static synchronized boolean isDialogShown(final int requestCode) {
        return shownDialogs.contains(requestCode);
    }

    /** Records a dialog as shown or gone; {@code requestCode} is the dialog tag (a request code as text). */
    public static synchronized void setDialogShown(final String requestCode, final boolean shown) {
        try {
            final int code = Integer.parseInt(requestCode);
            if (shown) {
                shownDialogs.add(code);
            } else {
                shownDialogs.remove(code);
            }
        } catch (NumberFormatException | NullPointerException ignored) {
            // tags that are not request codes are not tracked
        }
    }
}
