/*
 * Shows a JournalVideoFragment inside the album_dialog layout, copying the video-related extras of
 * the launch intent into the fragment's arguments; exit simply finishes the activity.
 */
package com.velbevik.view.fragment.journal;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.globaltravel.app.R;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.journal.album.video.JournalVideoFragment;

public class JournalVideoActivity extends BaseMtripActivity {


    @Override
    public final void exit() {
        finish();
    }

    @Override
    public final void initialize(Bundle bundle) {
        super.initialize(bundle);
        setContentView(R.layout.album_dialog);
        FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
        Fragment fragment = new JournalVideoFragment();
        Bundle bundle1 = new Bundle();
        Intent intent = getIntent();
        // Without an intent, the fragment gets an empty bundle. Missing integer extras become -1
        // and missing strings stay null, so the fragment has to handle both.
        if (intent != null) {
            bundle1.putString("KY_JEIDLOCAL1", intent.getStringExtra("KY_JEIDLOCAL1"));
            bundle1.putString("videoFileName", intent.getStringExtra("videoFileName"));
            bundle1.putString("pictureName", intent.getStringExtra("pictureName"));
            bundle1.putInt("journalIdShare", intent.getIntExtra("journalIdShare", -1));
            bundle1.putInt("entryIdShare", intent.getIntExtra("entryIdShare", -1));
            bundle1.putInt("user_id", intent.getIntExtra("user_id", -1));
        }
        fragment.setArguments(bundle1);
        // Added into fragment_container_album, which comes from the album_dialog layout set just
        // above.
        fragmentTransaction.add(R.id.fragment_container_album, fragment);
        fragmentTransaction.commit();
    }
}
