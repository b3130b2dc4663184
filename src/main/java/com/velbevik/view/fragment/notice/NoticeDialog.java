package com.velbevik.view.fragment.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Tells the user that the tapped content is restricted to the voyage's travelers.
 */
public class NoticeDialog extends BaseDialogFragment {

    public static void show(FragmentManager fm) {
        new NoticeDialog().show(fm, "NoticeDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.This_feature_is_only_available_to_travelers)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
