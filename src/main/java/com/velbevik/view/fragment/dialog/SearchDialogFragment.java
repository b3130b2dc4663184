package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;

/**
 * Picture source chooser: the camera (result under 84) or the image picker (result under 81),
 * answered to the fragment that showed it (else its activity).
 */
public class SearchDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm, boolean multiSelection, boolean unused) {
        if (fm == null) return;
        SearchDialogFragment f = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("multi", multiSelection);
        f.setArguments(args);
        fm.beginTransaction().add(f, SearchDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean multi = requireArguments().getBoolean("multi");
        Fragment parent = getParentFragment();
        final LifecycleOwner owner = parent != null ? parent : requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setItems(new CharSequence[]{getString(R.string.Camera), getString(R.string.Album)}, (d, which) -> {
                    if (which == 0) NavigationHelper.takePhoto(84, owner);
                    else NavigationHelper.openImagePicker(multi, owner);
                }).create();
    }
}
