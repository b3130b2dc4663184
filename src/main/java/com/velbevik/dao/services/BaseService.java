package com.velbevik.dao.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's started (not bound) services.
 */
public abstract class BaseService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
