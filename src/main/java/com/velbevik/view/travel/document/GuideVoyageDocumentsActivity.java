package com.velbevik.view.travel.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.api.DocumentClient;
import com.velbevik.dao.services.AppSyncLauncher;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.offline.FileStorage;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.BaseMtripActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The documents of a voyage (id in the extra "facebook-session"): the voyage's documents and the
 * second set, as listed by the last sync. A tap opens a document (downloading it first, with a
 * new link when the stored one expired); the user adds documents with the picker and deletes one
 * with a long tap. The list is synced again after each change.
 */
public class GuideVoyageDocumentsActivity extends BaseMtripActivity {

    private static final int REQUEST_DOCUMENT = 812;

    private int voyageId;
    private final ArrayList<JSONObject> documents = new ArrayList<>();
    private RecyclerView list;

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.guide_voyage_documents_activity);
        voyageId = getIntent().getIntExtra("facebook-session", -1);
        list = findViewById(R.id.recyclerViewList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new DocumentAdapter());
        findViewById(R.id.addBtn).setOnClickListener(v -> NavigationHelper.openDocumentPicker(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDocuments();
    }

    @Override
    public void exit() {
        NavigationHelper.openVoyage(true, false, this);
    }

    private void loadDocuments() {
        final Context context = getApplicationContext();
        TaskRunner.execute(new BackgroundTask<ArrayList<JSONObject>>() {
            @Override
            public ArrayList<JSONObject> doInBackground() throws Exception {
                ArrayList<JSONObject> rows = new ArrayList<>();
                FileStorage storage = FileStorage.getInstance(context);
                for (boolean second : new boolean[]{false, true}) {
                    File file = new File(storage.getDocPath(voyageId, second));
                    JSONArray docs = file.exists() ? TripUtils.loadJsonFromFile(file, context) : null;
                    for (int i = 0; docs != null && i < docs.length(); i++) {
                        JSONObject doc = docs.optJSONObject(i);
                        if (doc != null) {
                            doc.put("path", storage.getDocDir() + "/" + (second ? "doc_2_" : "doc_") + doc.optInt("id"));
                            rows.add(doc);
                        }
                    }
                }
                return rows;
            }

            @Override
            public void onPostExecute(ArrayList<JSONObject> rows) {
                super.onPostExecute(rows);
                if (!isFinishing() && rows != null) {
                    documents.clear();
                    documents.addAll(rows);
                    list.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    private void openDocument(final JSONObject doc) {
        final Context context = getApplicationContext();
        TaskRunner.execute(new BackgroundTask<DocumentLoader.LoadedDocument>() {
            @Override
            public DocumentLoader.LoadedDocument doInBackground() throws Exception {
                String path = doc.optString("path");
                if (!new File(path).isFile()) {
                    DocumentClient.refreshDocumentLink(doc.optInt("id"), doc.optString("presigned_url"), path, context);
                }
                return DocumentLoader.load(doc.optString("name"), -1, path, context);
            }

            @Override
            public void onPostExecute(DocumentLoader.LoadedDocument document) {
                super.onPostExecute(document);
                if (isFinishing()) {
                    return;
                }
                if (document != null) {
                    document.open(GuideVoyageDocumentsActivity.this, -1, null);
                } else {
                    showErrorMessage(R.string.An_error_has_occured__please_try_later);
                }
            }
        });
    }

    private void deleteDocument(final JSONObject doc) {
        final Context context = getApplicationContext();
        TaskRunner.execute(new BackgroundTask<ApiResponse<String>>() {
            @Override
            public ApiResponse<String> doInBackground() throws Exception {
                ApiResponse<String> response = DocumentClient.deleteDocument(voyageId, doc.optInt("id"), context);
                if (ApiResponse.isSuccessful(response)) {
                    new File(doc.optString("path")).delete();
                }
                return response;
            }

            @Override
            public void onPostExecute(ApiResponse<String> response) {
                super.onPostExecute(response);
                onChanged(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOCUMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    /** Copies the picked document to the cache, then uploads it under its file name. */
    private void upload(final Uri uri) {
        final Context context = getApplicationContext();
        TaskRunner.execute(new BackgroundTask<ApiResponse<String>>() {
            @Override
            public ApiResponse<String> doInBackground() throws Exception {
                String name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "document";
                File file = new File(context.getCacheDir(), name);
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return null;
                }
                return DocumentClient.uploadDocument(voyageId, name, file, context);
            }

            @Override
            public void onPostExecute(ApiResponse<String> response) {
                super.onPostExecute(response);
                onChanged(response);
            }
        });
    }

    /** After an upload or delete: sync the voyage and its documents again, or tell the failure. */
    private void onChanged(ApiResponse<String> response) {
        if (isFinishing()) {
            return;
        }
        if (ApiResponse.isSuccessful(response)) {
            AppSyncLauncher.startFullSync(true, false, true, false, false, getApplicationContext());
        } else {
            showErrorMessage(R.string.An_error_has_occured__please_try_later);
        }
    }

    private final class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return documents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.travel_transport_row, parent, false)) {
            };
            holder.itemView.setOnClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    openDocument(documents.get(holder.getAdapterPosition()));
            });
            holder.itemView.setOnLongClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    deleteDocument(documents.get(holder.getAdapterPosition()));
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JSONObject doc = documents.get(position);
            ((TextView) holder.itemView.findViewById(R.id.titleTV)).setText(doc.optString("name", "#" + doc.optInt("id")));
        }
    }
}
