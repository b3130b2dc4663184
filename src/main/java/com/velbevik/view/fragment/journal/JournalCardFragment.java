package com.velbevik.view.fragment.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.journal.list.JournalListFragment2;

/**
 * Card of the current journal: its name above the list of its entries.
 */
public class JournalCardFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        JournalListFragment2 list = (JournalListFragment2) fragmentManager.findFragmentByTag(JournalListFragment2.class.toString());
        if (list == null) {
            list = JournalListFragment2.newInstance();
            list.setArguments(getArguments());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_journal_list_container, list, JournalListFragment2.class.toString());
            transaction.commitNow();
        }
        final JournalListFragment2 listFragment = list;
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return GroupSync.findCurrent(DatabaseHelper.getInstance(getContext()));
            }

            @Override
            public void onPostExecute(Object result) {
                if (isInactive()) return;
                GroupSync group = (GroupSync) result;
                ((TextView) view.findViewById(R.id.titleTV)).setText(group != null ? group.name : "");
                listFragment.onRefresh();
            }
        });
    }
}
