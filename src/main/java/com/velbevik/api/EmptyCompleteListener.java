/*
 * Reusable Firebase task listener that ignores results and only logs the exception of a failed
 * task.
 */
package com.velbevik.api;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbevik.tools.ErrorLogger;

public final class EmptyCompleteListener implements OnCompleteListener {

    /**
     * Shared instance with no state, so callers need no new listener.
     */
    public static final EmptyCompleteListener INSTANCE = new EmptyCompleteListener();

    @Override
    public final void onComplete(Task task) {
        // Checks task's success
        if (!task.isSuccessful()) {
            ErrorLogger.log(task.getException(), false);
        }
    }
}
