package com.velbevik.view.fragment.dialog;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * A dialog that holds child fragments: activity and permission results reach the children.
 */
public class ChildFragmentHost extends BaseDialogFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment f : getChildFragmentManager().getFragments()) f.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment f : getChildFragmentManager().getFragments()) f.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
