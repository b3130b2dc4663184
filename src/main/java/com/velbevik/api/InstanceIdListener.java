package com.velbevik.api;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

/**
 * Stores the FCM token as the push address (pref UFT_WEROIGER) once the instance id is known.
 */
public final class InstanceIdListener implements OnCompleteListener<InstanceIdResult> {

    private final AppSettings settings;

    public InstanceIdListener(AppSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful() || task.getResult() == null) {
            ErrorLogger.log(task.getException(), false);
            return;
        }
        String token = task.getResult().getToken();
        if (!StringUtils2.isEmpty(token)) {
            settings.putString("UFT_WEROIGER", token);
        }
    }
}
