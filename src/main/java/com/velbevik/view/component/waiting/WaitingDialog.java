package com.velbevik.view.component.waiting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * The waiting (progress) dialog shown while background work runs. One at a time: showing it again
 * replaces the one shown.
 */
public class WaitingDialog extends BaseDialogFragment {

    private static final String TAG = WaitingDialog.class.getName();

    public static void show(FragmentManager fm, int idRequest) {
        if (fm == null) return;
        dismiss(fm);
        WaitingDialog f = new WaitingDialog();
        Bundle args = new Bundle();
        args.putInt("id", idRequest);
        f.setArguments(args);
        f.setCancelable(false);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    public static void dismiss(FragmentManager fm) {
        dismissExisting(fm, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }
}
