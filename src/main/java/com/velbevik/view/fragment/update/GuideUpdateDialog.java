package com.velbevik.view.fragment.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.tools.AppConfig;
import com.velbevik.view.BaseParseActivity;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Asks to update the guide content; on OK the current guide's package download starts and the
 * parent fragment, else the activity, is told through its Listener.
 */
public class GuideUpdateDialog extends BaseDialogFragment {

    public interface Listener {
        void onGuideUpdated();
    }

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, GuideUpdateDialog.class.toString());
        new GuideUpdateDialog().show(fragmentManager, GuideUpdateDialog.class.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Update)
                .setMessage(R.string.Updating_Content)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, (dialog, which) -> update())
                .create();
    }

    private void update() {
        if (!(getActivity() instanceof BaseParseActivity)) {
            return;
        }
        final Context context = requireContext().getApplicationContext();
        AppConfig.load(context);
        OfflineDownloader.launchDownload((BaseParseActivity) getActivity(), AppConfig.currentPackageUid, false,
                AppConfig.getMapIdRegion(context), false);
        if (getParentFragment() instanceof Listener) {
            ((Listener) getParentFragment()).onGuideUpdated();
        } else if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onGuideUpdated();
        }
    }
}
