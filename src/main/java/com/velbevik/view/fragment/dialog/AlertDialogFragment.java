package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.velbevik.offline.ActionHandler;
import com.velbevik.permissions.PermissionResultHandler;

/**
 * Message dialog with up to three buttons. The answer goes back, with the dialog id and the tag
 * (payload text) it was shown with, to the DialogListener that showed it: the parent fragment,
 * else the activity. The neutral button ("Don't ask again") stores the permission flag for the tag.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private static final String TAG = AlertDialogFragment.class.getName();

    /** Title, negative, neutral and positive buttons, message; the request code as payload. */
    public static void show(int idDialog, String title, String negative, String neutral, String positive, String message, int requestCode, FragmentManager fm) {
        show(idDialog, title, negative, neutral, positive, message, String.valueOf(requestCode), null, fm);
    }

    /** Title, negative and positive buttons, message and payload tag. */
    public static void show(int idDialog, String title, String negative, String positive, String message, String tag, FragmentManager fm) {
        show(idDialog, title, negative, null, positive, message, tag, null, fm);
    }

    /**
     * Confirmation without title: positive and negative buttons, message, optional image file
     * shown as icon. niceTitle is not used by this dialog.
     */
    public static void show(int idDialog, String positive, String negative, String message, String imageFile, boolean niceTitle, FragmentManager fm) {
        show(idDialog, null, negative, null, positive, message, null, imageFile, fm);
    }

    /** A message with one button. */
    public static void show(int idDialog, String ok, String message, FragmentManager fm) {
        show(idDialog, null, null, null, ok, message, null, null, fm);
    }

    private static void show(int idDialog, String title, String negative, String neutral, String positive, String message, String tag, String imageFile, FragmentManager fm) {
        if (fm == null) return;
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", idDialog);
        args.putString("title", title);
        args.putString("negative", negative);
        args.putString("neutral", neutral);
        args.putString("positive", positive);
        args.putString("message", message);
        args.putString("tag", tag);
        args.putString("image", imageFile);
        f.setArguments(args);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    private DialogListener host() {
        if (getParentFragment() instanceof DialogListener) return (DialogListener) getParentFragment();
        if (getActivity() instanceof DialogListener) return (DialogListener) getActivity();
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle a = requireArguments();
        final int id = a.getInt("id");
        final String tag = a.getString("tag");
        ActionHandler.setDialogShown(tag, true);
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        if (a.getString("title") != null) b.setTitle(a.getString("title"));
        b.setMessage(a.getString("message"));
        String image = a.getString("image");
        if (image != null) {
            Drawable d = Drawable.createFromPath(image);
            if (d != null) b.setIcon(d);
        }
        if (a.getString("positive") != null) b.setPositiveButton(a.getString("positive"), (dialog, which) -> {
            DialogListener l = host();
            if (l != null) l.onDialogPositiveClick(id, tag, null);
        });
        if (a.getString("negative") != null) b.setNegativeButton(a.getString("negative"), (dialog, which) -> {
            DialogListener l = host();
            if (l != null) l.onDialogNegativeClick(id, tag, null);
        });
        if (a.getString("neutral") != null) b.setNeutralButton(a.getString("neutral"), (dialog, which) -> {
            LifecycleOwner owner = getParentFragment() != null ? getParentFragment() : getActivity();
            PermissionResultHandler.setPermissionFlag(id, tag, owner);
        });
        return b.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ActionHandler.setDialogShown(requireArguments().getString("tag"), false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        DialogListener l = host();
        if (l != null) l.onDialogCancel(requireArguments().getInt("id"));
    }
}
