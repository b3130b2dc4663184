package com.velbevik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.velbevik.tools.ErrorLogger;

/**
 * Plays a journal video from its URL in the device's video player.
 */
public final class VideoLauncher {

    private VideoLauncher() {
    }

    /**
     * The thumbnail, size and length describe the video for the player screen; the system player
     * gets the URL and the place title.
     */
    public static void openVideo(String videoUrl, String thumbnailUrl, int width, int height, int seconds,
                                 String placeTitle, Activity activity) {
        if (activity == null || videoUrl == null || videoUrl.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        if (placeTitle != null) intent.putExtra(Intent.EXTRA_TITLE, placeTitle);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e, false);
        }
    }
}
