package com.velbevik.view.fragment.journal.album.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.globaltravel.app.R;
import com.velbevik.config.ApiConfig2;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.BaseFragment;

import java.io.File;
import java.util.Locale;

/**
 * Plays one journal video: the local file when it is on the device, else the uploaded copy. The
 * entry's picture is shown until playback starts.
 */
public class JournalVideoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String videoFileName = args.getString("videoFileName");
        String pictureName = args.getString("pictureName");
        int userId = args.getInt("user_id", -1);
        FileStorage storage = FileStorage.getInstance(getContext());

        final ImageView pictureIV = view.findViewById(R.id.pictureIV);
        if (!StringUtils2.isEmpty(pictureName) && new File(storage.getFilePath(pictureName)).exists()) {
            pictureIV.setImageURI(Uri.fromFile(new File(storage.getFilePath(pictureName))));
        }
        view.findViewById(R.id.backBtn).setOnClickListener(v -> ((BaseMtripActivity) getActivity()).exit());

        if (StringUtils2.isEmpty(videoFileName)) return;
        File local = new File(storage.getFilePath(videoFileName));
        Uri uri;
        if (local.exists()) {
            uri = Uri.fromFile(local);
        } else {
            // Uploaded videos live under user_pictures/<user>/journal/videos/, keys lower-cased.
            uri = Uri.parse(String.format(ApiConfig2.LOCALE, "https://%s/user_pictures/%d/journal/videos/%s",
                    "cdn.photos.example", userId, videoFileName.toLowerCase(Locale.ROOT)));
        }
        final VideoView videoView = view.findViewById(R.id.videoView);
        videoView.setOnPreparedListener(mp -> pictureIV.setVisibility(View.GONE));
        videoView.setVideoURI(uri);
        videoView.start();
    }
}
