/*
 * Completes an image download started by JournalSync and records in the journal entry whether the
 * file arrived. dir must end with a separator, because the target path is dir + fileName.
 */
package com.velbevik.dao.services.sync;

import android.content.Context;

import com.velbevik.api.Downloader;
import com.velbevik.api.MediaApi;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.f.http.ApiResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class MediaDownloadCallback implements Callback {
    final String dir;
    final int journalId;
    final String fileName;
    final int entryId;
    final Context context;
    final SqlDatabase db;

    MediaDownloadCallback(int journalId, int entryId, Context context, String dir, String fileName, SqlDatabase db) {
        this.journalId = journalId;
        this.entryId = entryId;
        this.context = context;
        this.dir = dir;
        this.fileName = fileName;
        this.db = db;
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // On 403, request a fresh URL and retry the download once
        if (response.code() == 403) {
            ApiResponse reponse2 = MediaApi.getDownloadUrl(journalId, entryId, context);
            
            // Only a response with a redirect yields a new URL, taken from its body; without one
            // the entry is left unmarked. The retry's own result, 403 included, is recorded as it
            // comes, so there is no further retry.
            if (ApiResponse.hasRedirect(reponse2)) {
                Callback download2 = new Callback() {
                    @Override
                    public final void onResponse(Call call, Response response) throws IOException {
                        JournalEntryDao.markImageSynced(MediaDownloadCallback.this.fileName, response.isSuccessful(), db);
                    }

                    @Override
                    public final void onFailure(Call call, IOException e) {}
                };
                Downloader.download((String) reponse2.body, dir + fileName, context, download2);
            }
            
            return;
        }
        
        // Any other status marks the entry synced on success and unsynced otherwise.
        JournalEntryDao.markImageSynced(fileName, response.isSuccessful(), db);
    }

    @Override
    public final void onFailure(Call call, IOException e) {}
}
