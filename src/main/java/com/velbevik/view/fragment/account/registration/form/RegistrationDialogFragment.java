package com.velbevik.view.fragment.account.registration.form;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * The registration form of the menu, shown once the user is signed in to Firebase.
 */
public class RegistrationDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm) {
        new RegistrationDialogFragment().show(fm, "RegistrationDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Registration)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
