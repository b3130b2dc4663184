package com.velbevik.api;

import android.content.Context;

import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.f.http.HttpClient;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONObject;

/**
 * Journal calls of the trip service: journals (groups) and their entries, the voyage's journal,
 * journal settings. Bodies are JSON; null after a failure.
 */
public final class MediaApi extends AuthHeaders {

    static final String BASE = "https://api.tripservice.example/v1";

    /** Deletes the journal (deleted here) on the server: 200, or 404 once it is gone. */
    public static ApiResponse<String> getMediaStatus(int groupId, Context context) {
        return send(String.format(ApiConfig2.LOCALE, "%s/journals/%d", BASE, groupId), "", "DELETE", context);
    }

    /** Creates the journal (groupId 0) or changes it; the body is the journal with its server id. */
    public static ApiResponse<String> sendJournal(int groupId, JSONObject journal, Context context) {
        return groupId <= 0 ? send(BASE + "/journals", journal.toString(), "POST", context)
                : send(String.format(ApiConfig2.LOCALE, "%s/journals/%d", BASE, groupId), journal.toString(), "PUT", context);
    }

    /** Adds the entry (entryId 0), changes it, or deletes it (null entry); the body is the entry with its server id. */
    public static ApiResponse<String> sendEntry(int groupId, int entryId, JSONObject entry, Context context) {
        String url = String.format(ApiConfig2.LOCALE, "%s/journals/%d/entries", BASE, groupId);
        if (entryId <= 0) {
            return send(url, entry.toString(), "POST", context);
        }
        url += "/" + entryId;
        return entry == null ? send(url, "", "DELETE", context) : send(url, entry.toString(), "PUT", context);
    }

    public static ApiResponse<String> fetchMediaById(int groupId, Context context) {
        return get(String.format(ApiConfig2.LOCALE, "%s/journals/%d", BASE, groupId), context);
    }

    /** The journal of a voyage. */
    public static ApiResponse<String> fetchMedia(int voyageId, Context context) {
        return get(String.format(ApiConfig2.LOCALE, "%s/voyages/%d/journal", BASE, voyageId), context);
    }

    /** A journal by server id, with the local id it has on this device. */
    public static ApiResponse<String> fetchJournal(int groupId, int localId, Context context) {
        return get(String.format(ApiConfig2.LOCALE, "%s/journals/%d?local_id=%d", BASE, groupId, localId), context);
    }

    /** A journal by the local id it was created with on this device. */
    public static ApiResponse<String> fetchGroupTrip(int localId, Context context) {
        return get(String.format(ApiConfig2.LOCALE, "%s/journals/local/%d", BASE, localId), context);
    }

    public static ApiResponse<String> fetchSettings(Context context) {
        return get(String.format(ApiConfig2.LOCALE, "%s/travelers/%d/journal_settings", BASE, AppSettings.getUserId(context)), context);
    }

    /** A fresh download URL for an entry's media; the body is the URL. */
    public static ApiResponse<String> getDownloadUrl(int journalId, int entryId, Context context) {
        return get(String.format(ApiConfig2.LOCALE, "%s/journals/%d/entries/%d/download_url", BASE, journalId, entryId), context);
    }

    static ApiResponse<String> get(String url, Context context) {
        return send(url, "", "GET", context);
    }

    private static ApiResponse<String> send(String url, String body, String method, Context context) {
        try {
            return HttpClient.sendRequest(url, body, jsonHeaders(context), method, context);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }
}
