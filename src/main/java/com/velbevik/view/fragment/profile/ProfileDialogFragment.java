package com.velbevik.view.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.fragment.setting.UserProfileFragment;

/**
 * The user's profile (name and avatar, or login) from the menu.
 */
public class ProfileDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm) {
        new ProfileDialogFragment().show(fm, "ProfileDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container_profile) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_profile, new UserProfileFragment())
                    .commit();
        }
    }
}
