/*
 * Builds the dialogs that explain a refused runtime permission, plus two notices. Each dialog gets
 * a dialog id that PermissionResultHandler.handleRequestCode maps to a next step, and it carries
 * the caller's request code for that step to reuse. The two location dialogs read a first-time
 * flag and a don't-ask-again flag from AppSettings, keyed by request code; PermissionResultHandler
 * sets and clears those flags. Every dialog method does nothing when the context or
 * FragmentManager is null, or when a dialog is already shown for the request code.
 */
package com.velbevik.permissions;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.offline.ActionHandler;
import com.velbevik.offline.ActivityLauncher;
import com.velbevik.f.permission.PermissionUtils;
import com.velbevik.tools.AppSettings;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;

public final class PermissionDialogs {

    /**
     * Uses dialog id 12445, which handleRequestCode maps to a new ACCESS_FINE_LOCATION request
     * under the carried request code. forceShow ignores the stored flags and the exclusion of code
     * 303.
     */
    public static void showLocationDialog(int requestCode, boolean forceShow, FragmentManager fm, Context context) {
        if (context == null || fm == null || ActionHandler.isDialogShown(requestCode)) {
            return;
        }

        // The keys are suffixed with the request code, so each code keeps its own history; for
        // code 781 they are K_IS_TSH1_781 and K_DA_AG0_781.
        final String firstTimeKey = "K_IS_TSH1_" + requestCode;
        final String dialogShownKey = "K_DA_AG0_" + requestCode;
        final AppSettings appSettings = AppSettings.getInstance(context);
        boolean isFirstTIme = appSettings.getBoolean(firstTimeKey, true);
        boolean dontShowAgain = appSettings.getBoolean(dialogShownKey, false);

        // Example: for code 781 with the opt-out flag set and forceShow false, the test gives
        // (false || false || false), so nothing is shown. Code 303 is shown only when forced.
        if ((isFirstTIme || forceShow || !dontShowAgain) && (requestCode != 303 || forceShow)) {
            // The flag is cleared before the dialog is shown, so later calls offer don't-ask-again
            // and the opt-out flag can take effect.
            appSettings.putBoolean(firstTimeKey, false);
            // No don't-ask-again label is passed on the first showing or on a forced one.
            AlertDialogFragment.show(12445,
                    context.getString(R.string.Authorization_denied),
                    context.getString(R.string.Cancel),
                    isFirstTIme || forceShow ? null : context.getString(R.string.Don_t_ask_again),
                    context.getString(R.string.OK),
                    String.format("%s\n\n%s",
                            context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
                            context.getString(R.string.Your_location_will_be_used_to_display_your_position_on_the_map__provide_offline_directions_and_find_places_around_you__)),
                    requestCode, fm);
        }
    }

    /**
     * Uses the same flag logic as showLocationDialog, with deny in place of forceShow. It shows
     * dialog id 793, which handleRequestCode maps to a background location request, and it always
     * passes the don't-ask-again label.
     */
    public static void showLocationBackgroundDialog(int requestCode, boolean deny, FragmentManager fm, Context context) {
        if (context == null || fm == null || ActionHandler.isDialogShown(requestCode)) {
            return;
        }

        final String firstTimeKey = "K_IS_TSH1_" + requestCode;
        final String dialogShownKey = "K_DA_AG0_" + requestCode;
        final AppSettings appSettings = AppSettings.getInstance(context);
        boolean isFirstTIme = appSettings.getBoolean(firstTimeKey, true);
        boolean dontShowAgain = appSettings.getBoolean(dialogShownKey, false);

        if ((isFirstTIme || deny || !dontShowAgain) && (requestCode != 303 || deny)) {
            appSettings.putBoolean(firstTimeKey, false);

            AlertDialogFragment.show(793,
                    context.getString(R.string.Authorization_denied),
                    context.getString(R.string.Cancel),
                    context.getString(R.string.Don_t_ask_again),
                    context.getString(R.string.OK),
                    context.getString(R.string.To_activate_location_based_push_notifications__please_go_to_your_location_permissions_for_STRING_and_select__STRING___,
                            context.getString(R.string.app_icone_name),
                            PermissionUtils.getBackgroundPermissionLabel(context)),
                    requestCode, fm);
        }
    }

    /**
     * Dialog id 789 maps in handleRequestCode to a new CAMERA request. No opt-out flag is kept, so
     * the dialog can return after every refusal.
     */
    public static void showCameraDialog(int requestCode, FragmentManager fm, Context context) {
        if (context != null && fm != null && !ActionHandler.isDialogShown(requestCode)) {
            AlertDialogFragment.show(789,
                    context.getString(R.string.Authorization_denied),
                    context.getString(R.string.Cancel),
                    context.getString(R.string.OK),
                    context.getString(R.string.Access_to_the_camera_will_be_used_so_that_you_can_take_pictures_and_for_the_augmented_reality_feature),
                    String.valueOf(requestCode), fm);
        }
    }

    /**
     * Dialog id 446334 maps in handleRequestCode to opening the app's settings screen rather than
     * asking again.
     */
    public static void showLocationSettingsDialog(int requestCode, FragmentManager fm, Context context) {
        if (context != null && fm != null && !ActionHandler.isDialogShown(requestCode)) {
            AlertDialogFragment.show(446334,
                    context.getString(R.string.Authorization_denied),
                    context.getString(R.string.Cancel),
                    context.getString(R.string.Don_t_ask_again),
                    context.getString(R.string.Settings),
                    String.format("%s\n\n%s",
                            context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
                            context.getString(R.string.Your_location_will_be_used_to_display_your_position_on_the_map__provide_offline_directions_and_find_places_around_you__)),
                    requestCode, fm);
        }
    }

    /**
     * Dialog id 790 maps in handleRequestCode to a new READ_CALENDAR request.
     */
    public static void showCalendarDialog(int requestCode, FragmentManager fm, Context context) {
        if (context != null && fm != null && !ActionHandler.isDialogShown(requestCode)) {
            AlertDialogFragment.show(790,
                    context.getString(R.string.Authorization_denied),
                    context.getString(R.string.Cancel),
                    context.getString(R.string.OK),
                    context.getString(R.string.Access_to_your_calendar_will_be_used_to_add_events_to_your_itinerary__),
                    String.valueOf(requestCode), fm);
        }
    }

    /**
     * Dialog id 792 maps to a new WRITE_EXTERNAL_STORAGE request; onPermissionsResult uses this
     * dialog for codes 81 and 812.
     */
    public static void showStorageDialog(int requestCode, FragmentManager fm, Context context) {
        if (context != null && fm != null && !ActionHandler.isDialogShown(requestCode)) {
            AlertDialogFragment.show(792,
                    context.getString(R.string.Authorization_denied),
                    context.getString(R.string.Cancel),
                    context.getString(R.string.OK),
                    context.getString(R.string.Access_to_your_photo_library_is_used_to_save_pictures_taken_in_the_app_on_your_device_and_to_be_able_to_add_pictures_to_the_app__),
                    String.valueOf(requestCode), fm);
        }
    }

    /**
     * activity must not be null, because its getString is called directly.
     */
    public static void showDestinationPendingNotice(FragmentActivity activity) {
        NavigationHelper.showCancelDialog(activity.getString(R.string.It_appears_that_you_have_not_arrived_at_your_destination_yet___This_feature_will_be_enabled_once_you_reach_your_destination__), activity);
    }

    /**
     * The owner's type decides which FragmentManager hosts the dialog. An owner that has no
     * context, or is neither a Fragment nor a FragmentActivity, gets no dialog.
     */
    public static void showBackgroundLocationNotice(boolean showNote, LifecycleOwner lifecycleOwner) {
        final Context context = ActivityLauncher.getContext(lifecycleOwner);

        if (context == null) {
            return;
        }

        final FragmentManager fm;

        if (lifecycleOwner instanceof Fragment) {
            fm = ((Fragment) lifecycleOwner).getChildFragmentManager();
        } else if (lifecycleOwner instanceof FragmentActivity) {
            fm = ((FragmentActivity) lifecycleOwner).getSupportFragmentManager();
        } else {
            fm = null;
        }

        if (fm == null) {
            return;
        }

        final String message = context.getString(R.string._STRING__collects_location_data_in_the_background_to_display_the_real_time_risk_alerts_and_personalized_assistance_notification_features__even_when_the_app_is_closed_and_not_in_use__, context.getString(R.string.app_icone_name));
        final String note = context.getString(R.string.You_may_change_this_option_later_on_by_going_to__Settings___);

        // The positive label is OK when device location is enabled and Next otherwise. The
        // Settings note follows a blank line only when showNote is true.
        NavigationHelper.showDialogFlipped(9,
                context.getString(R.string.Your_Location_in_Background),
                showNote ? String.format("%s\n\n%s", message, note) : message,
                context.getString(R.string.Later),
                context.getString(LocationUtils.isLocationEnabled(context) ? R.string.OK : R.string.Next), fm);
    }
}
