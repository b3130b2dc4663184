/*
 * Popup whose view embeds a MoreMenuDialogFragment in its fragment_container_setting container,
 * reusing one already registered under the class-name tag. A newly created panel receives this
 * popup's own arguments, so its show_best_app_new lookups use whatever the popup was given or fall
 * back to their defaults.
 */
package com.velbevik.view.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Popup to contain settings.
 */
public class SettingDialogFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_st_setting_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new SettingDialogDismissListener(this));

        final FragmentManager childFragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // show panel due more button
        Fragment morePanelFragment = childFragmentManager.findFragmentByTag(MoreMenuDialogFragment.class.toString());
        if (morePanelFragment == null) {
            morePanelFragment = new MoreMenuDialogFragment();
            // Arguments are passed only to a new panel; a found panel keeps the ones it already
            // had.
            morePanelFragment.setArguments(getArguments());
        }
        // A panel that is already added is not added again; it is shown instead.
        if (!morePanelFragment.isAdded()) {
            // Added with a container id, so the dialog fragment is laid out inside this popup
            // rather than opening its own window.
            fragmentTransaction.add(R.id.fragment_container_setting, morePanelFragment, MoreMenuDialogFragment.class.toString());
        } else {
            fragmentTransaction.show(morePanelFragment);
        }

        fragmentTransaction.commit();
        // Runs the transaction at once, so the panel is attached before onViewCreated returns
        // instead of on a later loop.
        childFragmentManager.executePendingTransactions();
    }
}
