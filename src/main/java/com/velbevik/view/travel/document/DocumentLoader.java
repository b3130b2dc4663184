package com.velbevik.view.travel.document;

import android.content.Context;

import com.velbevik.NavigationHelper;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMtripActivity;

import java.io.File;

/**
 * Finds a stored document (a menu document or a voyage document) and opens it: PDFs in the PDF
 * viewer, other files in the web view.
 */
public final class DocumentLoader {

    private DocumentLoader() {
    }

    /** A document file found on the device. */
    public static final class LoadedDocument {
        public final String title;
        public final File file;

        LoadedDocument(String title, File file) {
            this.title = title;
            this.file = file;
        }

        /**
         * Opens the file; the menu item, when given, names the page if the document has no title.
         */
        public void open(BaseMtripActivity activity, int requestCode, ItemEvent item) {
            String path = file.getAbsolutePath();
            if (path.toLowerCase().endsWith(".pdf") && NavigationHelper.openPdf(path, activity)) {
                return;
            }
            String name = !StringUtils2.isEmpty(title) || item == null ? title : item.title;
            NavigationHelper.showWebDialog(name, "file://" + path, false, activity.getSupportFragmentManager());
        }
    }

    /**
     * The document at path, or null when there is no such file. Runs off the main thread. The
     * viewer is chosen by the file name, whatever the menu item's type.
     */
    public static LoadedDocument load(String title, int type, String path, Context context) {
        File file = new File(path);
        return file.isFile() ? new LoadedDocument(title, file) : null;
    }
}
