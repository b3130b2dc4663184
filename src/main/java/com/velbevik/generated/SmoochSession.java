/*
 * Manages the live-support chat user for a trip. loginAndSetUserData logs in only when the current
 * chat user has a different id; updateUserMetadata then writes the name, sign-up time and trip
 * fields, either right away or from SmoochLoginCallback after a successful login.
 * setLanguageMetadata changes only the language, and logout ends the session through
 * LogoutCallback. All state lives in the SDK's current user.
 */
package com.velbevik.generated;

import android.content.Context;

import com.velbevik.config.ApiConfig;
import com.velbevik.database.UserInfo;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

import io.smooch.core.LoginResult;
import io.smooch.core.Smooch;
import io.smooch.core.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Live-support (Smooch) session helpers: login, user metadata and logout.
 */
public final class SmoochSession {

    /**
     * Sets the user's name and trip metadata, logging into Smooch first unless
     * the current Smooch user already has the given login id.
     */
    public static void loginAndSetUserData(int tripId,
                                           Date[] dates,
                                           String tripName,
                                           String language,
                                           String loginId,
                                           String bookingReference,
                                           String jwtToken,
                                           Context context) {
        User currentUser = User.getCurrentUser();
        // The id check ignores case, so ids that differ only in letter case skip a new login;
        // loginId must be non-null.
        if (currentUser == null || !loginId.equalsIgnoreCase(currentUser.getUserId())) {
            // The metadata is set by the callback once the SDK reports the login result, not here.
            Smooch.login(loginId, jwtToken,
                    new SmoochLoginCallback(tripId, dates, tripName, language, bookingReference, context));
        } else {
            updateUserMetadata(tripId, dates, tripName, language, bookingReference, context);
        }
    }

    /** Sets the current Smooch user's first/last name, sign-up date and trip metadata. */
    static void updateUserMetadata(int tripId,
                                   Date[] dates,
                                   String tripName,
                                   String language,
                                   String bookingReference,
                                   Context context) {
        User user = User.getCurrentUser();
        // With no current user nothing is sent, so a call before any login has no effect.
        if (user == null) return;
        UserInfo userInfo = AppSettings.getInstance(context).getUserInfo(context);
        user.setFirstName(userInfo.getFirstName(context));
        user.setLastName(userInfo.getLastName(context));
        // The sign-up time is reset to now on every call.
        user.setSignedUpAt(new Date());

        Map<String, Object> metadata = new HashMap<>();
        // A non-null dates array needs at least two entries, start at index 0 and end at 1; with
        // null the date keys are left out.
        if (dates != null) {
            SimpleDateFormat format = DateFormats.dateFormat();
            metadata.put("Start date", format.format(dates[0]));
            metadata.put("End date", format.format(dates[1]));
        }
        metadata.put("Trip", String.format("%s/en/manage/voyages/%s", ApiConfig.baseUrl, tripId));
        metadata.put("Trip name", tripName);
        metadata.put("Language", language);
        metadata.put("Booking reference", bookingReference);
        user.addMetadata(metadata);
    }

    /**
     * Logs out of Smooch when a user is logged in; any failure is logged and
     * swallowed.
     */
    public static void logout() {
        try {
            // Logout is attempted when the last login succeeded or a current user with a non-blank
            // id exists.
            if (Smooch.getLastLoginResult() == LoginResult.SUCCESS
                    || (User.getCurrentUser() != null
                    && !StringUtils2.isBlank(User.getCurrentUser().getUserId()))) {
                Smooch.logout(LogoutCallback.INSTANCE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /** Update just the language metadata for the current Smooch user. */
    public static void setLanguageMetadata(String language) {
        User user = User.getCurrentUser();
        if (user != null) {
            // Only the Language key is passed in this map.
            Map<String, Object> metadata = new HashMap<>();
            metadata.put("Language", language);
            user.addMetadata(metadata);
        }
    }
}
