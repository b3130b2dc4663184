/*
 * Full-screen dialog for the current journal's settings. On view creation it loads the current
 * GroupSync in a background task, creating one if none exists, then fills the name field, public
 * link, privacy radio group and auto-sync switch from it. Edits go straight to storage: the name
 * through a TextWatcher calling GroupSync.updateName, privacy through setPrivacy, and auto-sync
 * through AppSettings. Deletion passes through a confirmation dialog, onDialogPositiveClick and
 * JournalDeleteHelper.
 */
package com.velbevik.view.fragment.journal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.database.VoyageQueries;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

public class JournalSettingsDialog extends BaseDialogFragment implements JournalMainFragment.OnTitleChangedListener {

    /**
     * The class name string is used both to dismiss an earlier instance through dismissExisting
     * and to show this one.
     */
    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, JournalSettingsDialog.class.toString());
        JournalSettingsDialog journalSettingsDialog = new JournalSettingsDialog();
        journalSettingsDialog.setStyle(0, R.style.Theme_Mtrip_Dialog_FullScreen);
        journalSettingsDialog.setArguments(new Bundle());
        journalSettingsDialog.show(fragmentManager, JournalSettingsDialog.class.toString());
    }

    /**
     * Implemented by the parent fragment or activity; JournalDeletedListener calls
     * onSettingsChanged after the current journal is deleted.
     */
    public interface JournalSettingsListener {
        void onSettingsChanged();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.journal_settings_activity, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.backBtn).setOnClickListener(new JournalBackClickListener(this));
        view.findViewById(R.id.deleteBtn).setOnClickListener(new JournalDeleteClickListener(this));
        View journalsListBtn =  view.findViewById(R.id.journalsListBtn);
        getContext();
        DebugLog.trace();
        journalsListBtn.setOnClickListener(new JournalListClickListener(this));
        TaskRunner.execute(new BackgroundTask() {

        	@Override
        	public final void onPostExecute(Object object) {
        		GroupSync groupSync = (GroupSync) object;
        		super.onPostExecute(groupSync);
        		// getView() is dereferenced below, so nothing is touched once the dialog is
        		// closing.
        		if (!JournalSettingsDialog.this.isClosing()) {
        			Object obj2 = getView();
        			EditTextMtrip yourTripNameET = (EditTextMtrip) ((View)obj2).findViewById(R.id.yourTripNameET);
        			if (groupSync != null) {
        				yourTripNameET.setValue(groupSync.name);
        			}
        			// Local watcher that saves every finished edit of the name field as the
        			// current group's name; only afterTextChanged does any work.
        			class JournalNameWatcher implements TextWatcher {

                        @Override
                        public final void afterTextChanged(Editable editable) {
                            GroupSync.updateName(editable.toString(), DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext()));
                        }

						@Override
						public final void beforeTextChanged(CharSequence s, int start,
						                                    int count, int after) {
						}

						@Override
						public final void onTextChanged(CharSequence s, int start, int before,
						                                int count) {
						}
        			}
        			// The watcher is added only after the stored name is set, which keeps that
        			// initial fill out of its callbacks.
        			yourTripNameET.addTextWatcher(new JournalNameWatcher());
        			// A positive remoteId shows the journal path built by TripUtils; otherwise the
        			// whole link row is hidden.
        			if (groupSync != null && groupSync.remoteId > 0) {
                        ((TextView)((View)obj2).findViewById(R.id.journalLinkTV)).setText(TripUtils.getJournalPath(groupSync.remoteId, DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext())));
        			}
        			else {
        				((View)obj2).findViewById(R.id.linkJournalLL).setVisibility(8);
        			}
                    RadioGroup radioGroup = (RadioGroup) ((View)obj2).findViewById(R.id.tripJournalPrivacyRG);
                    // The same remoteId test controls four views together: the auto-sync row, its
                    // separator, the privacy group and the instruction text are all shown or all
                    // hidden.
                    if (groupSync != null && groupSync.remoteId > 0) {
                        ((View)obj2).findViewById(R.id.autoSyncJournalLL).setVisibility(0);
                        ((View)obj2).findViewById(R.id.autoSyncJournalSeparator).setVisibility(0);
                        ((View)obj2).findViewById(R.id.tripJournalPrivacyRG).setVisibility(0);
                        ((View)obj2).findViewById(R.id.instructVisitesJTTV).setVisibility(0);
                        // Posted so the check runs later on the UI thread; PrivacyRadioUpdater
                        // attaches the privacy listener only after selecting the stored value.
                        radioGroup.post(new PrivacyRadioUpdater(JournalSettingsDialog.this, groupSync, radioGroup));
                        // Shared journals skip this block, so their switch is neither preset from
                        // AppSettings nor wired to AutoSyncCheckListener.
                        if (!groupSync.shared) {
                            SwitchButton autoCB = (SwitchButton) ((View)obj2).findViewById(R.id.autoSyncJournalSB);
                            autoCB.setChecked(AppSettings.isAutoSync(JournalSettingsDialog.this.getContext()));
                            autoCB.setOnCheckedChangeListener(new AutoSyncCheckListener(JournalSettingsDialog.this));
                        }
                    } else {
                        ((View)obj2).findViewById(R.id.autoSyncJournalLL).setVisibility(8);
                        ((View)obj2).findViewById(R.id.tripJournalPrivacyRG).setVisibility(8);
                        ((View)obj2).findViewById(R.id.instructVisitesJTTV).setVisibility(8);
                        ((View)obj2).findViewById(R.id.autoSyncJournalSeparator).setVisibility(8);
                    }
        		}
        	}

        	@Override
        	public final Object doInBackground() throws Exception {
        		// With no current group, getOrCreate(true, ...) supplies one. Either way, shared
        		// is then overwritten from VoyageQueries.hasSharedJournal on every load.
        		GroupSync groupSync = GroupSync.findCurrent(DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext()));
        		if (groupSync == null) {
        			groupSync = GroupSync.getOrCreate(true, DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext()));
        		}
        		groupSync.shared = VoyageQueries.hasSharedJournal(DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext()));
        		return groupSync;
        	}
        });
    }

    /**
     * Saves privacy in a background task; JournalPrivacyChangeListener calls it with 2 for private
     * or 0 for public. Any exception from updatePrivacy is logged and becomes FALSE, and the
     * result only reaches super.onPostExecute, so the screen shows no failure.
     */
    final void setPrivacy(final int privacy) {
        TaskRunner.execute(new BackgroundTask() {
           @Override
        	public final Object doInBackground() throws Exception {
            return savePrivacy();
           }

           @Override
           public final void onPostExecute(Object obj) {
            super.onPostExecute((Boolean)obj);
           }

           private Boolean savePrivacy() {
              try {
                  return GroupSync.updatePrivacy(privacy, DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext()));
                 } catch (Exception exception) {
                    ErrorLogger.log(exception, false);
                    return Boolean.FALSE;
                   }
        	}
        });
    }

    /**
     * The id check matches the resource id that JournalDeleteClickListener passes to
     * showDialogNoExtra; every other id falls through to the base class.
     */
    @Override
    public final void onDialogPositiveClick(int i, String s, Object obj) {
        if (i == R.string.Are_you_sure_you_want_to_delete_this_journal) {
            TaskRunner.execute(new BackgroundTask(){

            	@Override
            	public final void onPostExecute(Object object) {
            		String string = (String)object;
                    super.onPostExecute(string);
                    // A null or empty key, or a closing dialog, means nothing is deleted and no
                    // listener fires.
                    if (!JournalSettingsDialog.this.isClosing() && !StringUtils2.isEmpty(string)) {
                        JournalDeletedListener deletedListener = new JournalDeletedListener(JournalSettingsDialog.this);
                        JournalDeleteHelper.delete(string, deletedListener, DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext()));
                       }
            	}

            	@Override
            	public final Object doInBackground() throws Exception {
            		return GroupSync.getCurrentKey(DatabaseHelper.getInstance(JournalSettingsDialog.this.getContext()));
            	}
            });
            
            return;
           }
        super.onDialogPositiveClick(i, s, obj);
    }

    /**
     * Required by OnTitleChangedListener; journal list changes need no action here.
     */
    @Override
    public final void onJournalsChanged() {
    }

    @Override
    public final void onTitleChanged(String string) {
        // Relays the title to the parent fragment first, else to the activity. The dialog is
        // dismissed in every case, even when neither listens.
        if (this.getParentFragment() instanceof JournalMainFragment.OnTitleChangedListener) {
            ((JournalMainFragment.OnTitleChangedListener)this.getParentFragment()).onTitleChanged(string);
        } else if (this.getActivity() instanceof JournalMainFragment.OnTitleChangedListener) {
            ((JournalMainFragment.OnTitleChangedListener)this.getActivity()).onTitleChanged(string);
        }
        this.dismiss();
    }
}
