package com.velbevik.offline;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velbevik.NavigationHelper;
import com.velbevik.api.DocumentClient;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.model.TripAction;
import com.velbevik.task.BackgroundTask;

import java.io.File;

/**
 * Opens the guide's documents: a subject's item list (guide rows, favourites, accommodation), the
 * voyage documents screen, and a downloaded voyage document in a PDF viewer.
 */
public final class PdfOpener {

    /** Subject id of the favourites (as SubjectItem names them). */
    public static final int FAVORITES = 900001;

    private PdfOpener() {
    }

    public static void open(final int subjectId, final Activity activity) {
        open(subjectId, activity, false, TripAction.GUIDE);
    }

    public static void open(final int subjectId, final Activity activity, final boolean closeCurrent, final TripAction action) {
        if (activity != null && !activity.isFinishing()) {
            NavigationHelper.openBrowserList(subjectId, -1, action, closeCurrent, activity);
        }
    }

    public static void openFavorites(final Activity activity) {
        open(FAVORITES, activity);
    }

    /** Opens the documents screen of the main voyage. */
    public static final class ListTask extends BackgroundTask<Integer> {
        private final FragmentActivity activity;

        public ListTask(final FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public Integer doInBackground() {
            return VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(activity.getApplicationContext()));
        }

        @Override
        public void onPostExecute(final Integer voyageId) {
            if (!activity.isFinishing() && voyageId != null && voyageId > 0) {
                NavigationHelper.openVoyageDocuments(voyageId, activity);
            }
        }
    }

    /**
     * Opens a voyage document (file doc_&lt;id&gt; of the documents folder), fetching it first
     * through its presigned link when it is not on the device.
     */
    public static final class OpenTask extends BackgroundTask<String> {
        private final Fragment fragment;
        private final int documentId;

        public OpenTask(final Fragment fragment, final int size, final int documentId, final int offset) {
            this.fragment = fragment;
            this.documentId = documentId;
        }

        @Override
        public String doInBackground() {
            final android.content.Context context = fragment.requireContext().getApplicationContext();
            final String path = FileStorage.getInstance(context).getDocDir() + "/doc_" + documentId;
            if (!new File(path).exists()) {
                DocumentClient.refreshDocumentLink(documentId, null, path, context);
            }
            return new File(path).exists() ? path : null;
        }

        @Override
        public void onPostExecute(final String path) {
            final Activity activity = fragment.getActivity();
            if (path != null && activity != null && !activity.isFinishing()) {
                NavigationHelper.openPdf(path, activity);
            }
        }
    }
}
