/*
 * Full-screen dialog that hosts a JournalCardFragment inside fragment_journal_container, inflated
 * from the journal_dialog layout. show builds and displays a new instance with an empty argument
 * bundle, and onViewCreated places the card fragment through the child fragment manager.
 */
package com.velbevik.view.fragment.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

public class JournalDialogFragment extends BaseDialogFragment { 
   
    /**
     * The class name string is the fragment tag, used both to dismiss an earlier dialog under that
     * tag and to show the new one.
     */
    public static JournalDialogFragment show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, JournalDialogFragment.class.toString());
        JournalDialogFragment fragment = new JournalDialogFragment();
        fragment.setStyle(0, R.style.Theme_Mtrip_Dialog_FullScreen);
        fragment.setArguments(new Bundle());
        fragment.show(fragmentManager, JournalDialogFragment.class.toString());
        return fragment;
    }

    @Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		    return layoutInflater.inflate(R.layout.journal_dialog, viewGroup, false);
		   }
	
	@Override
	public void onViewCreated(View view, Bundle bundle) {
		        super.onViewCreated(view, bundle);
		    	FragmentManager fragmentManager = getChildFragmentManager();
		    	// A card already registered under its tag, for example after recreation, is reused
		    	// rather than built again. Only a newly created card receives this dialog's
		    	// arguments.
		    	JournalCardFragment cardJournal = (JournalCardFragment) fragmentManager.findFragmentByTag(JournalCardFragment.class.toString());
		    	if (cardJournal == null) {
		    	cardJournal = new JournalCardFragment();
		    	cardJournal.setArguments(getArguments());
		    	}
		    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    	fragmentTransaction.replace(R.id.fragment_journal_container, cardJournal, JournalCardFragment.class.toString());
		    	fragmentTransaction.commit();
		   }
}
