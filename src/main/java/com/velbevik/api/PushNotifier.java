/*
 * Sends one push message to a list of topic names through the Firebase Cloud Messaging legacy send
 * endpoint. It builds a notification and a data payload from the voyage fields, then walks the
 * recipients in batches. For each batch it rewrites the message's topic condition and posts the
 * message asynchronously with the shared OkHttp client. Responses are only closed and failures
 * only logged, so the caller gets no result.
 */
package com.velbevik.api;

import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.f.http.HttpClient;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public final class PushNotifier {

    public static void sendPush(String voyageName,
                                String messageText,
                                String voyageId,
                                ArrayList<String> recipientIds,
                                String url,
                                Context context) {

        try {
            // recipientIds must not be null; an empty list sends nothing.
            if (recipientIds.isEmpty())
                return;

            JSONObject message = new JSONObject();
            JSONObject notification = new JSONObject();
            notification.put("body", messageText);
            notification.put("title", voyageName);
            notification.put("voyageID", voyageId);
            // url is sent as the thread id in both the notification and the data parts.
            notification.put("threadID", url);

            JSONObject data = new JSONObject();
            data.put("voyageID", voyageId);
            data.put("threadID", url);

            message.put("notification", notification);
            message.put("data", data);

            // One callback serves every batch. It logs failures and closes each response body so
            // the connection is released.
            Callback callback = new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    ErrorLogger.log(e, false);
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (body != null)
                        IOUtils.closeQuietly(body);
                }
            };
            int count = recipientIds.size();
            String json = "";
            RequestBody requestBody;
            ArrayList<String> treeTokenRecipients = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                treeTokenRecipients.add(recipientIds.get(i));
                // send the collected topics as one condition
                if ((i > 0 && i % 4 == 0) || i == count - 1) {
                    // Produces a condition of the form "'a' in topics || 'b' in topics".
                    StringBuilder fullTopicList = new StringBuilder(String.format(" '%s' in topics ", treeTokenRecipients.get(0)));
                    int count2 = treeTokenRecipients.size();
                    for (int j = 1; count2 > 1 && j < count2; j++) {
                        fullTopicList.append(String.format(" || '%s' in topics ", treeTokenRecipients.get(j)));
                    }
                    // The same message object is reused and only its condition changes. The JSON
                    // text is taken before the request is queued, so later batches do not change
                    // earlier requests.
                    message.put("condition", fullTopicList.toString());
                    json = message.toString();
                    // The server key is built from three resources for every batch. If it is
                    // empty, that batch only reports a failure through the callback with a null
                    // call.
                    String serverKey = TripUtils.getCombinedText(R.string.s_fi_sk, R.string.s_fi_em, R.string.s_fi_ss, context);
                    if (StringUtils2.isEmpty(serverKey)) {
                        callback.onFailure(null, new IOException(context.getString(R.string.The_connection_to_the_authentication_server_failed)));
                    } else {
                        requestBody = RequestBody.create(json, HttpClient.JSON_MEDIA_TYPE);

                        Request request = new Request.Builder()
                                .url("https://fcm.googleapis.com/fcm/send")
                                .post(requestBody)
                                .header("Authorization", "key=" + serverKey)
                                .build();
                        HttpClientHolder.getClient().newCall(request).enqueue(callback);
                    }
                    // The list is cleared so that the next batch starts with no topics.
                    treeTokenRecipients.clear();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
