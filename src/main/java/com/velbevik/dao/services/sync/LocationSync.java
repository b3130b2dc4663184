/*
 * Queues a location sync task on the sync service, has the service drain its queue with the shared
 * intent, and reports the outcome through that intent.
 */
package com.velbevik.dao.services.sync;

import android.content.Intent;

import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.AppSyncIntentService;
import com.velbevik.dao.services.LocationTask;

public final class LocationSync {
    private static final Intent syncIntent = new Intent("ba8.com.globaltravel.app");
   
    public static void syncLocations(String cityNames, final AppSyncIntentService service) {
        service.enqueueTask(new AppSyncIntentService.Task2("") {
            @Override
            public final void run() {
                succeeded = true;
                service.getApplicationContext();

                new LocationTask() {
                    @Override
                    public final boolean isActive() {
                        return service.isActive();
                    }

                    @Override
                    public final void onProgress(double[] location2, String location, DownloadState state) {
                        service.onProgress(location2, location, null);
                    }
                };
            }
        });

        // The drain result picks the code that is sent: -1 gives 122, any other nonzero value
        // gives 121, and 0 gives 125, always with 15. Nothing is sent once the service is no
        // longer active.
        int syncStatus = service.drainQueue(syncIntent, true);
        
        if (!service.isActive()) return;
        
        if (syncStatus == -1) {
            service.broadcastIntent(syncIntent, 122, 15);
        } else if (syncStatus != 0) {
            service.broadcastIntent(syncIntent, 121, 15);
        } else {
            service.broadcastIntent(syncIntent, 125, 15);
        }
    }
}
