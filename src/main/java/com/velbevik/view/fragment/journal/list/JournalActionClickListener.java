/*
 * Routes taps on the journal list's floating action menu to a capture or entry action, with each
 * action reachable from both its row and its title view. Photo and video captures come back
 * through JournalListFragment.onActivityResult under request codes 84 and 8181. Notes and
 * check-ins open dialogs in the fragment's child fragment manager, and JournalListFragment
 * implements the listener interfaces of both dialogs.
 */
package com.velbevik.view.fragment.journal.list;

import android.content.Intent;
import android.view.View;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.services.location.FragmentFinder;
import com.velbevik.offline.ActivityLauncher;
import com.velbevik.tools.DebugLog;
import com.velbevik.view.component.FabMenuController;
import com.velbevik.view.fragment.journal.list.dialog.note.NoteDialogFragment;
import com.velbevik.view.guide.CheckInDialogFragment;

/**
 *
 * Handles the fab menu click events for the journal list.
 */
final class JournalActionClickListener implements FabMenuController.OnItemClickListener {

    /**
     * Host fragment: it launches the pickers, serves as the lifecycle owner and supplies the child
     * fragment manager for dialogs.
     */
    private final JournalListFragment fragment;

    public JournalActionClickListener(JournalListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View v) {
        // Each action has two ids, the row layout and its title text, so a tap on either one is
        // handled the same way.
        switch (v.getId()) {
            case R.id.fabFromAlbumLL:
            case R.id.fabFromAlbumTitleTV:
                NavigationHelper.openImagePicker(true, fragment);
                break;
            case R.id.fabTakePhotoLL:
            case R.id.fabTakePhotoTitleTV:
                // Request code 84 is the code JournalListFragment.onActivityResult treats as a
                // camera photo, reading the file from NetworkUtils.getPhotoUri.
                NavigationHelper.takePhoto(84, (androidx.lifecycle.LifecycleOwner) fragment);
                break;
            case R.id.fabTakeVideoLL:
            case R.id.fabTakeVideoTitleTV:
                // The video picker opens only while the fragment still has both an activity and a
                // fragment manager; otherwise the tap does nothing.
                if (ActivityLauncher.getActivity(fragment) != null && FragmentFinder.findFragmentManager(fragment) != null) {
                    Intent videoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    // With multiple selection allowed, the chosen videos come back as ClipData,
                    // which JournalListFragment.importSelectedMedia walks item by item.
                    videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    videoIntent.setType("video/*");
                    videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Pick videos
                    ActivityLauncher.startForResult(videoIntent, 8181, fragment);
                }
                break;
            case R.id.fabWriteNoteLL:
            case R.id.fabWriteNoteTitleTV:
                // The note dialog's callbacks reach JournalListFragment.editJournalEntry, which
                // passes them on to the parent fragment or activity.
                NoteDialogFragment.show((String) null, fragment.getChildFragmentManager());
                break;
            case R.id.fabCheckInTitleTV:
            case R.id.fabCheckInLL:
                DebugLog.trace();
                // Show dialog
                CheckInDialogFragment.showCheckInDialog(fragment.getChildFragmentManager());
                break;
        }

    }
}
