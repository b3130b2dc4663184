package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;

/**
 * Parameter dialog (message resource idRes); OK tells the showing fragment's Listener the
 * parameter and echo values it was opened with.
 */
public class ParamFragment extends BaseDialogFragment {

    public interface Listener {
        void onParametersValidated(int sourceRequest, int unit, boolean isLodging);
    }

    public static void show(int idRes, int idParam, int idEcho, boolean isInit, int idTripProfile, FragmentManager fm) {
        if (fm == null) return;
        ParamFragment f = new ParamFragment();
        Bundle args = new Bundle();
        args.putInt("res", idRes);
        args.putInt("param", idParam);
        args.putInt("echo", idEcho);
        args.putInt("profile", idTripProfile);
        f.setArguments(args);
        fm.beginTransaction().add(f, ParamFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle a = requireArguments();
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        if (a.getInt("res") > 0) b.setMessage(a.getInt("res"));
        return b.setPositiveButton(R.string.OK, (d, w) -> {
            if (getParentFragment() instanceof Listener)
                ((Listener) getParentFragment()).onParametersValidated(a.getInt("param"), a.getInt("echo"), false);
        }).setNegativeButton(R.string.Cancel, null).create();
    }
}
