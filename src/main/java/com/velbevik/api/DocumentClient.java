/*
 * Wraps the trip document calls: multipart upload, delete, and download through a presigned link.
 * Each method builds its URL from the configured host or a fixed API host, adds credentials
 * through the inherited AuthHeaders helpers, and passes the request to HttpClient. Caught errors
 * are logged and give null. Some local checks return an ApiResponse with a negative code instead
 * of making any request.
 */
package com.velbevik.api;

import android.content.Context;

import com.velbevik.config.ApiConfig;
import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.f.http.HeadersCallbackList;
import com.velbevik.f.http.HttpClient;
import com.velbevik.f.http.NameValueHeader;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class DocumentClient extends AuthHeaders {

    public static ApiResponse<String> uploadDocument(int tripId, String displayName, File file, Context context) {
        try {
            String schema = "https";
            String host = ApiConfig.host;
            String url = String.format(ApiConfig2.LOCALE, "%s://%s/%d/documents", schema, host, tripId);
            HeadersCallbackList multipart = new HeadersCallbackList();

            // The type is guessed from the file extension alone and comes back empty for an
            // unknown extension. In that case no request is sent: the result carries code -490 and
            // the file name as its body.
            String mimeType = java.net.URLConnection.guessContentTypeFromName(file.getName());
            if (StringUtils2.isEmpty(mimeType)) {
                ApiResponse<String> apiResponse = new ApiResponse<>(-490);
                apiResponse.body = file.getName();
                return apiResponse;
            }
            // The file goes in the "document" field under its own file name and the guessed type.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("document", file.getName(), RequestBody.create(file, MediaType.get(mimeType)));
            multipart.addHeader(filePart);
            String fileName = displayName;
            // The display name is sent as a separate plain "name" field with no file name or media
            // type.
            MultipartBody.Part nameHeader = MultipartBody.Part.createFormData("name", null, RequestBody.create(fileName, null));
            multipart.addHeader(nameHeader);
            NameValueHeader header = new NameValueHeader("Authorization", authorizationHeader(context));
            return HttpClient.fetchString(url, false, multipart, header, context);
        } catch (Throwable th) {
            ErrorLogger.log(th, true);
            return null;
        }
    }

    public static ApiResponse<String> deleteDocument(int tripId, int id, Context context) {
        // Both ids must be positive; otherwise nothing is sent and null is returned.
        if (id > 0 && tripId > 0) {
            try {
                String url = "https://" + ApiConfig.host + "/" + tripId + "/documents/" + id;
                JSONObject headers = new JSONObject();
                headers.put("Authorization", authorizationHeader(context));
                return HttpClient.sendRequest(url, "", headers, "DELETE", context);
            } catch (Throwable th) {
                ErrorLogger.log(th, false);
            }
        }
        return null;
    }

    // Keeps the given link unless it is empty or expired (403); then asks for a new presigned link.
    public static ApiResponse<String> refreshDocumentLink(int id, String url, String filepath, Context context) {
        try {
            // Because && binds tighter than ||, this reads as (link given and its download did not
            // answer 403) or id not positive. The download runs first, so a working link is
            // already saved to filepath when its URL is returned. With an empty link and id 5, it
            // goes on to ask for a presigned link.
            if (!StringUtils2.isEmpty(url) && HttpClient.downloadToFile(url, "", null, "GET", filepath, context).statusCode != 403 || id <= 0) {
                ApiResponse<String> orig = new ApiResponse<>();
                orig.body = url;
                return orig;
            }
            ApiResponse<String> presigedUrlRes = DocumentClient.fetchPresignedUrl(id, context);
            // The new link is downloaded to the same filepath, but the result of that download is
            // not checked. The presigned response, with the link as its body, is returned.
            if (ApiResponse.isSuccessful(presigedUrlRes)) {
                HttpClient.downloadToFile(presigedUrlRes.body, "", null, "GET", filepath, context);
                return presigedUrlRes;
            }
        } catch (IOException ex) {
            ErrorLogger.log(ex, false);
        }
        return null;
    }

    public static ApiResponse<String> fetchPresignedUrl(int id, Context context) {
        try {
            // A non-positive id returns -450 without any request.
            if (id <= 0) {
                return new ApiResponse<>(-450);
            }
            // Uses the fixed API host rather than ApiConfig.host. For id 9 the path is
            // /v1/documents/9/presigned_url.
            String url = String.format(ApiConfig2.LOCALE, "https://api.guidebook.example/v1/documents/%d/presigned_url", id);
            JSONObject headers = new JSONObject();
            // The bare encoded credentials are sent without the "Basic " prefix that upload and
            // delete use.
            headers.put("Authorization", encodedCredentials(context));
            headers.put("Content-Type", "application/json");
            return HttpClient.sendRequest(url, "", headers, "GET", context);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }
}
