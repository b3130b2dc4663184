package com.velbevik.view.guide.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.location.LocationService;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.guide.GuideActivityFragment;

/**
 * Location notifications for the guide's areas: when the guide has active geofenced subjects,
 * geofence tracking starts, or the location settings are offered first (dialog 703 for request
 * 799) when the device location is off.
 */
public class NewAreaNotificationTask extends AsyncTask<Void, Void, Boolean> {

    private final GuideActivityFragment fragment;
    private final Context context;

    public NewAreaNotificationTask(GuideActivityFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.requireContext().getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try (Cursor c = DatabaseHelper.getInstance(context).rawQuery(
                "SELECT count(*) FROM zsubject WHERE zageofenceactive = ? AND zisactive = ?", new String[]{"1", "1"})) {
            return c != null && c.moveToFirst() && c.getInt(0) > 0;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean hasGeofences) {
        if (!hasGeofences || fragment.isInactive()) {
            return;
        }
        if (LocationUtils.isLocationEnabled(context)) {
            LocationService.startGeofenceTracking(context);
        } else {
            AlertDialogFragment.show(703, context.getString(R.string.Action_Required),
                    context.getString(R.string.Later), context.getString(R.string.Settings),
                    context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
                    "799", fragment.getChildFragmentManager());
        }
    }
}
