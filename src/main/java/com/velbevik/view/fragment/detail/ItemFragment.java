package com.velbevik.view.fragment.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * An item's title and data; closing it with OK starts the given intent, when there is one.
 */
public class ItemFragment extends BaseDialogFragment {

    public static void show(String title, String data, Intent intent, int idRes, FragmentManager fm) {
        if (fm == null) return;
        ItemFragment f = new ItemFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("data", data);
        args.putParcelable("intent", intent);
        args.putInt("res", idRes);
        f.setArguments(args);
        fm.beginTransaction().add(f, ItemFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle a = requireArguments();
        return new AlertDialog.Builder(requireActivity()).setTitle(a.getString("title")).setMessage(a.getString("data"))
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    Intent intent = a.getParcelable("intent");
                    if (intent != null) startActivity(intent);
                }).create();
    }
}
