package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.velbevik.offline.FileStorage;
import com.velbevik.view.component.ImageLoader;

/**
 * A message that must be answered (not cancelable), with an optional image kept as imageFile
 * and downloaded from imageUrl when missing. Answers go back like AlertDialogFragment's.
 */
public class MessageDialog extends BaseDialogFragment {

    public static void show(int idDialog, String cancel, String ok, String message, String imageFile, String imageUrl, boolean niceTitle, FragmentManager fm) {
        if (fm == null) return;
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putInt("id", idDialog);
        args.putString("negative", cancel);
        args.putString("positive", ok);
        args.putString("message", message);
        args.putString("image", imageFile);
        args.putString("url", imageUrl);
        f.setArguments(args);
        f.setCancelable(false);
        fm.beginTransaction().add(f, MessageDialog.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle a = requireArguments();
        final int id = a.getInt("id");
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        b.setMessage(a.getString("message"));
        if (a.getString("image") != null) {
            ImageView iv = new ImageView(requireActivity());
            iv.setAdjustViewBounds(true);
            ImageLoader.load(a.getString("image"), a.getString("url"), iv, FileStorage.getInstance(requireContext()).rootPath);
            b.setView(iv);
        }
        if (a.getString("positive") != null) b.setPositiveButton(a.getString("positive"), (d, w) -> onDialogPositiveClick(id, null, null));
        if (a.getString("negative") != null) b.setNegativeButton(a.getString("negative"), (d, w) -> onDialogNegativeClick(id, null, null));
        return b.create();
    }
}
