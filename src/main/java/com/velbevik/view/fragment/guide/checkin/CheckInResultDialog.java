package com.velbevik.view.fragment.guide.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Confirms a check-in made from the journal once the guide of the place is ready.
 */
public class CheckInResultDialog extends BaseDialogFragment {

    private static final String TAG = CheckInResultDialog.class.toString();

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        new CheckInResultDialog().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Check_In)
                .setMessage(R.string.You_checked_in)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
