/*
 * Reads the stored user's name and id in the background, then fills UserProfileFragment's name
 * label and loads or clears its avatar.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;

import com.velbevik.database.UserInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.component.ImageLoader;

final class ProfileAvatarTask extends BackgroundTask<String[]> {

    final UserProfileFragment fragment;

    ProfileAvatarTask(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final String[] doInBackground() throws Exception {
        final Context context = fragment.getContext();
        final UserInfo info = AppSettings.getInstance(context).getUserInfo(context);
        // Returns name then id as text; an id of 0 or below becomes an empty string, e.g. id 42
        // gives "42" and id 0 gives "".
        return new String[]{info.name, info.id > 0 ? "" + info.id : ""};
    }

    @Override
    public final void onPostExecute(final String[] result) {
        // Nothing is touched once the fragment is inactive, since its views may already be nulled.
        if (fragment.isInactive() || result == null) {
            return;
        }
        if (fragment.avatarView != null) {
            // No positive id clears the avatar; otherwise the image key is the id with spaces
            // removed plus "_cover_img", e.g. "42_cover_img".
            if (StringUtils2.isEmpty(result[1])) {
                fragment.avatarView.setImageBitmap(null);
            } else {
                //avatar image
                final Context context = fragment.avatarView.getContext();
                ImageLoader.load(
                        result[1].trim().replaceAll(" ", "") + "_cover_img",
                        fragment.settings.getUserInfo(context).getImagePath(context),
                        fragment.avatarView, FileStorage.getInstance(context).imageCache);
            }
        }
        if (fragment.nameText != null) {
            fragment.nameText.setText(result[0]);
        }
    }
}
