/*
 * Builds a mail draft to the support contact and opens it from the activity given to the
 * constructor. The subject is the localized Guide label plus the current guide, and the body is
 * blank lines followed by NavigationHelper.buildDeviceInfo. doInBackground builds the intent and
 * onPostExecute starts it.
 */
package com.velbevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.globaltravel.app.R;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.ErrorLogger;

public final class MailIntentTask extends BackgroundTask {

    final Activity activity;

    public MailIntentTask(final Activity a) {
        this.activity = a;
    }

    @Override
    public Object doInBackground() throws Exception {
        return buildIntent();
    }

    @Override
    public void onPostExecute(Object result) {
        Intent intent = (Intent) result;
        super.onPostExecute(intent);
        try {
            // A null intent means building failed and was already logged. A finishing activity
            // starts nothing, and a start failure, such as no mail app, is only logged.
            if (intent != null && activity != null && !activity.isFinishing())
                activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    private Intent buildIntent() {
        try {
            Context context = activity.getApplicationContext();
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@agency.example", null));
            String guideName = context.getString(R.string.Guide);
            AppConfig.load(context);
            intent.putExtra(Intent.EXTRA_SUBJECT, guideName + " " + AppConfig.currentGuide);
            // The blank lines come first, so the device report sits below an empty area at the top
            // of the body.
            String bigMsg = "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";
            bigMsg += "  \n\n\n\n";
            bigMsg += NavigationHelper.buildDeviceInfo(context);
            intent.putExtra(Intent.EXTRA_TEXT, bigMsg);
            return intent;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }
}
