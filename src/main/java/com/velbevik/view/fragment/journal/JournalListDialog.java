package com.velbevik.view.fragment.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Full-screen list of the user's journals (a JournalMainFragment child) to switch to another one.
 * A chosen title goes to the parent fragment, else the activity, and the dialog closes.
 */
public class JournalListDialog extends BaseDialogFragment implements JournalMainFragment.OnTitleChangedListener {

    private static final String TAG = JournalListDialog.class.toString();

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        JournalListDialog dialog = new JournalListDialog();
        dialog.setStyle(0, R.style.Theme_Mtrip_Dialog_FullScreen);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag(JournalMainFragment.class.toString()) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_journal_container, new JournalMainFragment(), JournalMainFragment.class.toString());
            transaction.commit();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        if (getParentFragment() instanceof JournalMainFragment.OnTitleChangedListener) {
            ((JournalMainFragment.OnTitleChangedListener) getParentFragment()).onTitleChanged(title);
        } else if (getActivity() instanceof JournalMainFragment.OnTitleChangedListener) {
            ((JournalMainFragment.OnTitleChangedListener) getActivity()).onTitleChanged(title);
        }
        dismiss();
    }

    @Override
    public void onJournalsChanged() {
        if (getParentFragment() instanceof JournalMainFragment.OnTitleChangedListener) {
            ((JournalMainFragment.OnTitleChangedListener) getParentFragment()).onJournalsChanged();
        } else if (getActivity() instanceof JournalMainFragment.OnTitleChangedListener) {
            ((JournalMainFragment.OnTitleChangedListener) getActivity()).onJournalsChanged();
        }
    }
}
