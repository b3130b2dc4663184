/*
 * Routes permission results and the follow-up steps of the permission dialogs. onPermissionsResult
 * checks first whether a refused permission still has a rationale to show. If it does not, the
 * method shows a dialog that leads to settings; otherwise it dispatches on the request code: it
 * continues the granted action, shows a PermissionDialogs explanation, or reports to a
 * LocationCallback owner. handleRequestCode turns a dialog id into a new request or a settings
 * screen under the request code carried in the title, so the next result comes back under that
 * code. setPermissionFlag and resetPermissionFlags write and clear the flags that
 * PermissionDialogs reads.
 */
package com.velbevik.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.services.location.FragmentFinder;
import com.velbevik.offline.ActionHandler;
import com.velbevik.offline.ActivityLauncher;
import com.velbevik.f.location.LocationRequestManager.LocationCallback;
import com.velbevik.f.permission.PermissionUtils;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.GrantUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;

public final class PermissionResultHandler {

	/**
	 * Clears the opt-out flags for codes 772, 780 and 793, the first-time flag for 772, and the
	 * UTA entry.
	 */
	public static void resetPermissionFlags(Context context) {
		AppSettings.getInstance(context).removePrefs("K_DA_AG0_772", "K_IS_TSH1_772", "UTA", "K_DA_AG0_780", "K_DA_AG0_793");
	}

	/**
	 * Returns true when the result is consumed here, and false when the caller should keep
	 * handling it.
	 */
	public static boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults, LifecycleOwner lifecycleOwner) {
		// A code with any of the upper 16 bits set is not handled here: 81 passes, while 65617
		// (0x10051) returns false.
		if (StringUtils2.isEmpty(permissions) || (requestCode & 0xFFFF0000) != 0) {
			return false;
		}

		boolean allPermissionsGranted = GrantUtils.allGranted(grantResults);
		boolean showDialog;
		Context context;
		// When a refusal has no rationale to show, the user gets a dialog that leads to settings
		// instead of a new request. Only permissions[0] decides which dialog.
		if (!allPermissionsGranted && !ActivityLauncher.shouldShowRationale(permissions[0], lifecycleOwner)) {
			showDialog = false;
			String permission = permissions[0];
			context = ActivityLauncher.getContext(lifecycleOwner);
			FragmentManager fm;
			// showDialog stays true for a recognised permission even when isDialogShown suppresses
			// the dialog, so the result is still consumed. An unrecognised permission falls
			// through to the switch.
			if (context != null && (fm = FragmentFinder.findFragmentManager(lifecycleOwner)) != null) {
				showDialog = true;
				if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (!ActionHandler.isDialogShown(requestCode)) {
						// handleRequestCode maps 446337, 44633, 446334, 446335 and 446336 to
						// opening app settings, and the String.valueOf(requestCode) tag carries
						// the original code back.
						AlertDialogFragment.show(446337,
								context.getString(R.string.Authorization_denied),
								context.getString(R.string.Cancel),
								context.getString(R.string.Settings),
								String.format("%s\n\n%s",
										context.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
										context.getString(R.string.Access_to_your_photo_library_is_used_to_save_pictures_taken_in_the_app_on_your_device_and_to_be_able_to_add_pictures_to_the_app__)),
								String.valueOf(requestCode), fm);
					}
				} else if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
					if (!ActionHandler.isDialogShown(requestCode)) {
						AlertDialogFragment.show(44633,
								context.getString(R.string.Authorization_denied),
								context.getString(R.string.Cancel),
								context.getString(R.string.Settings),
								String.format("%s\n\n%s",
										context.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
										context.getString(R.string.Access_to_the_camera_will_be_used_so_that_you_can_take_pictures_and_for_the_augmented_reality_feature)),
								String.valueOf(requestCode), fm);
					}
				} else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
					PermissionDialogs.showLocationSettingsDialog(requestCode, fm, context);
				} else if (permission.equalsIgnoreCase("android.permission.ACCESS_BACKGROUND_LOCATION")) {
					if (!ActionHandler.isDialogShown(requestCode)) {
						AlertDialogFragment.show(446334,
								context.getString(R.string.Authorization_denied),
								context.getString(R.string.Cancel),
								context.getString(R.string.Settings),
								String.format("%s\n\n%s",
										context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
										context.getString(R.string.Your_location_will_be_used_to_display_your_position_on_the_map__provide_offline_directions_and_find_places_around_you__)),
								String.valueOf(requestCode), fm);
					}
				} else if (permission.equalsIgnoreCase(Manifest.permission.READ_CALENDAR)) {
					if (!ActionHandler.isDialogShown(requestCode)) {
						AlertDialogFragment.show(446335,
								context.getString(R.string.Action_Required),
								context.getString(R.string.Cancel),
								context.getString(R.string.Settings),
								String.format("%s\n\n%s",
										context.getString(R.string.Please_activate__Calendar__for_STRING_in_your_device_permissions__, context.getString(R.string.app_icone_name)),
										context.getString(R.string.The_app_has_not_been_granted_access_to_your_calendar___Please_select_the__Settings__button_to_grant_access___)),
								String.valueOf(requestCode), fm);
					}
				} else if (permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
					if (!ActionHandler.isDialogShown(requestCode)) {
						AlertDialogFragment.show(446336,
								context.getString(R.string.Authorization_denied),
								context.getString(R.string.Cancel),
								context.getString(R.string.Settings),
								String.format("%s\n\n%s",
										context.getString(R.string.Please_turn_on__Contacts__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
										context.getString(R.string.Access_to_your_contacts_will_be_used_to_share_your_travel_details_on_your_calendar)),
								String.valueOf(requestCode), fm);
					}
				} else {
					showDialog = false;
				}
			}

			if (showDialog) {
                return true;
            }
		}

		// Reached when everything was granted, when a rationale can still be shown for
		// permissions[0], or when no context or FragmentManager was found.
		switch (requestCode) {
			// A grant opens the image picker and a refusal shows the storage explanation; either
			// way the result is consumed.
			case 81:
				if (allPermissionsGranted) {
                    NavigationHelper.openImagePicker(false, lifecycleOwner);
                } else {
                    PermissionDialogs.showStorageDialog(requestCode, FragmentFinder.findFragmentManager(lifecycleOwner),
                        ActivityLauncher.getContext(lifecycleOwner));
                }

				return true;
			case 84:
				if (allPermissionsGranted) {
                    NavigationHelper.takePhoto(requestCode, lifecycleOwner);
                } else {
                    PermissionDialogs.showCameraDialog(requestCode,
                        FragmentFinder.findFragmentManager(lifecycleOwner), ActivityLauncher.getContext(lifecycleOwner));
                }

				return true;
			case 781:
				// Consumed only when the request was not fully granted and a rationale can still be
				// shown for fine location. Otherwise the caller keeps the result.
				if (!allPermissionsGranted && ActivityLauncher.shouldShowRationale(Manifest.permission.ACCESS_FINE_LOCATION, lifecycleOwner)) {
					PermissionDialogs.showLocationDialog(requestCode, true, FragmentFinder.findFragmentManager(lifecycleOwner),
						ActivityLauncher.getContext(lifecycleOwner));
                    return true;
                }

                return false;
			case 773:
			case 774:
			case 783:
			case 785:
				// A grant is reported to a LocationCallback owner but returned unconsumed. A
				// refusal is consumed only when fine location still has a rationale to show.
				if (!allPermissionsGranted) {
					if (ActivityLauncher.shouldShowRationale(Manifest.permission.ACCESS_FINE_LOCATION, lifecycleOwner)) {
						PermissionDialogs.showLocationDialog(requestCode, true, FragmentFinder.findFragmentManager(lifecycleOwner),
							ActivityLauncher.getContext(lifecycleOwner));
						return true;
					}
					return false;
				}

                notifyCallback(requestCode, lifecycleOwner, true);
				return false;
			// Works like code 81 but opens the document picker when granted.
			case 812:
				if (allPermissionsGranted) {
					NavigationHelper.openDocumentPicker(lifecycleOwner);
				} else {
					PermissionDialogs.showStorageDialog(requestCode, FragmentFinder.findFragmentManager(lifecycleOwner),
						ActivityLauncher.getContext(lifecycleOwner));
				}

				return true;
			// The forced background dialog appears only for a refusal that still has a rationale
			// to show; any other outcome goes back to the caller.
			case 793:
				if (!allPermissionsGranted && ActivityLauncher.shouldShowRationale("android.permission.ACCESS_BACKGROUND_LOCATION", lifecycleOwner)) {
					PermissionDialogs.showLocationBackgroundDialog(requestCode, true, FragmentFinder.findFragmentManager(lifecycleOwner),
						ActivityLauncher.getContext(lifecycleOwner));
                    return true;
                }

                return false;
			// A grant is reported and left unconsumed. A refusal shows the calendar dialog, whose
			// id 790 maps in handleRequestCode to a new READ_CALENDAR request.
			case 794:
				if (allPermissionsGranted) {
					notifyCallback(requestCode, lifecycleOwner, true);
					return false;
				}
				PermissionDialogs.showCalendarDialog(requestCode, FragmentFinder.findFragmentManager(lifecycleOwner),
					ActivityLauncher.getContext(lifecycleOwner));
				return true;
			// Any other code reports the overall result to a LocationCallback owner and is left to
			// the caller.
			default:
				notifyCallback(requestCode, lifecycleOwner, allPermissionsGranted);
				return false;
		}
	}

	private static void notifyCallback(final int requestCode, LifecycleOwner callback, boolean allPermissionsGranted) {
		if (callback instanceof LocationCallback) {
			if (allPermissionsGranted) {
				((LocationCallback) callback).onLocationPermissionGranted(requestCode);
			} else {
				((LocationCallback) callback).onLocationPermissionRefused(requestCode);
			}
		}
	}

	/**
	 * Records don't-ask-again for dialog ids 793 and 12445 under K_DA_AG0_ plus the title
	 * converted by StringUtils2.orDefault, with -1 as the fallback. When the title holds the
	 * request code the dialog was shown for, this key is the one the location dialogs read, so
	 * later unforced calls for that code are skipped.
	 */
	public static boolean setPermissionFlag(int requestCode, String title, LifecycleOwner lifecycleOwner) {
		if (requestCode == 793 || requestCode == 12445) {
			AppSettings appSettings = AppSettings.getInstance(ActivityLauncher.getContext(lifecycleOwner));
			appSettings.putBoolean("K_DA_AG0_" + StringUtils2.orDefault(title, -1), true);
			return true;
		}
		return false;
	}

	/**
	 * Maps a dialog id to the step behind its positive button and reads the original request code
	 * from title, with -1 as the fallback. It returns true for every listed id, even when the step
	 * is skipped on an older platform.
	 */
	public static boolean handleRequestCode(int requestCode, final String title, LifecycleOwner lifecycleOwner) {
		switch (requestCode) {
			case 44633:
			case 796:
			case 446334:
			case 446335:
			case 446336:
			case 446337:
				PermissionUtils.openAppSettingsForResult(StringUtils2.orDefault(title, -1), lifecycleOwner);
				return true;
			case 703:
				final int requestCode1 = StringUtils2.orDefault(title, -1);
				// Opens the system location-source settings under code 703 and carries the
				// original request code in the request_parent_code extra.
				final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).putExtra("request_parent_code", requestCode1);
				ActivityLauncher.startForResult(intent, 703, lifecycleOwner);
				return true;
			case 12445:
				requestFineLocation(StringUtils2.orDefault(title, -1), lifecycleOwner);
				return true;
			case 789:
				ActivityLauncher.requestPermissions(new String[] {Manifest.permission.CAMERA}, StringUtils2.orDefault(title, -1), lifecycleOwner);
				return true;
			case 792:
				ActivityLauncher.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, StringUtils2.orDefault(title, -1), lifecycleOwner);
				return true;
			case 790:
				ActivityLauncher.requestPermissions(new String[] {Manifest.permission.READ_CALENDAR}, StringUtils2.orDefault(title, -1), lifecycleOwner);
				return true;
			case 791:
				ActivityLauncher.requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, StringUtils2.orDefault(title, -1), lifecycleOwner);
				return true;
			case 793:
				if (PermissionUtils.isQOrLater()) {
					// If there is no rationale to show, or is_first_bkg_l_rq is still set (it
					// defaults to true), the request uses code 793, so its result reaches case
					// 793. Otherwise the request uses the original code.
					if (!ActivityLauncher.shouldShowRationale("android.permission.ACCESS_BACKGROUND_LOCATION", lifecycleOwner)
							|| AppSettings.getInstance(ActivityLauncher.getContext(lifecycleOwner)).getBoolean("is_first_bkg_l_rq", true)) {
						requestBackgroundLocation(793, lifecycleOwner);
					} else {
						requestBackgroundLocation(StringUtils2.orDefault(title, -1), lifecycleOwner);
					}
				}
				return true;
			case 795:
				// ACCESS_MEDIA_LOCATION exists only from API 29, so older devices skip the
				// request, yet the id still counts as handled.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
					ActivityLauncher.requestPermissions(new String[] {"android.permission.ACCESS_MEDIA_LOCATION"}, StringUtils2.orDefault(title, -1), lifecycleOwner);
				}
				return true;
			default:
				return false;
		}
	}

	public static void requestBackgroundLocation(int requestCode, LifecycleOwner lifecycleOwner) {
		ActivityLauncher.requestPermissions(new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION"}, requestCode, lifecycleOwner);
	}

	/**
	 * Called for dialog id 12445 with the original request code, so the result is handled by that
	 * code's case.
	 */
	public static void requestFineLocation(int requestCode, LifecycleOwner lifecycleOwner) {
		ActivityLauncher.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode, lifecycleOwner);
	}
}
