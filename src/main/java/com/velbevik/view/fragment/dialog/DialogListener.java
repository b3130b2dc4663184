package com.velbevik.view.fragment.dialog;

/**
 * Receives the answers of the dialogs it shows, with the dialog id and the tag (payload text)
 * the dialog was shown with.
 */
public interface DialogListener {
    void onDialogPositiveClick(int idDialog, String tag, Object data);

    void onDialogNegativeClick(int idDialog, String tag, Object data);

    void onDialogCancel(int idDialog);
}
