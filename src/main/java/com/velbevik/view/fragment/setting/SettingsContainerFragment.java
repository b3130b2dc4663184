/*
 * Full-screen dialog hosting a GeneralSettingsFragment as a child and acting as its
 * settings-change listener. Alert results are forwarded to the host BaseMtripActivity, except that
 * a confirmed Log_out_from_account calls its logout. Settings changes retitle the dialog and pass
 * upward, first to a listening parent fragment, else to a listening activity; when opened from
 * MoreMenuDialogFragment's child manager that parent is the menu, which then marks itself for
 * propagation on dismiss.
 */
package com.velbevik.view.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.globaltravel.app.R;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

public class SettingsContainerFragment extends BaseDialogFragment implements GeneralSettingsFragment.SettingsChangeListener {

    private TextView titleText;

    /**
     * Shown in the same way as MoreMenuDialogFragment.show, but with an empty argument bundle.
     */
    public static void show(final FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, SettingsContainerFragment.class.toString());

        final SettingsContainerFragment fragment = new SettingsContainerFragment();
        fragment.setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, SettingsContainerFragment.class.toString());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_container_settings_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new SettingsContainerDismissListener(this));

        //general settings
        final FragmentManager childFragmentManager = getChildFragmentManager();
        // Looks up the child by tag first so a fragment the manager already holds is not added a
        // second time; commit here is not forced to run immediately.
        GeneralSettingsFragment generalSettingsFragment = (GeneralSettingsFragment) childFragmentManager.findFragmentByTag(GeneralSettingsFragment.class.toString());
        if (generalSettingsFragment == null) {
            final FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            generalSettingsFragment = new GeneralSettingsFragment();
            fragmentTransaction.add(R.id.fragment_container_general_settings, generalSettingsFragment, GeneralSettingsFragment.class.toString());
            fragmentTransaction.commit();
        }
        titleText = view.findViewById(R.id.titleDescriptionTV);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        titleText = null;
    }

    /**
     * Requires a BaseMtripActivity host; only the logout action id is handled locally.
     */
    @Override
    public final void onDialogPositiveClick(int dialogActionId, String tag, Object userData) {
        if (dialogActionId == R.string.Log_out_from_account) {
            ((BaseMtripActivity) getActivity()).logout();
        } else {
            ((BaseMtripActivity) getActivity()).onDialogPositiveClick(dialogActionId, tag, userData);
        }
    }

    @Override
    public final void onDialogNegativeClick(int idFrom, String idTo, Object userData) {
        ((BaseMtripActivity) getActivity()).onDialogNegativeClick(idFrom, idTo, userData);
    }

    /**
     * Unlike MoreMenuDialogFragment, cancellations are forwarded to the activity too.
     */
    @Override
    public final void onDialogCancel(int requestCode) {
        ((BaseMtripActivity) getActivity()).onDialogCancel(requestCode);
    }

    @Override
    public final void onSettingsChanged() {
        // The title view may already be nulled by onDestroy, hence the check.
        if (titleText != null) {
            titleText.setText(R.string.Settings);
        }
        if (getParentFragment() instanceof GeneralSettingsFragment.SettingsChangeListener) {
            ((GeneralSettingsFragment.SettingsChangeListener) getParentFragment()).onSettingsChanged();
        } else if (getActivity() instanceof GeneralSettingsFragment.SettingsChangeListener) {
            ((GeneralSettingsFragment.SettingsChangeListener) getActivity()).onSettingsChanged();
        }

    }
}
