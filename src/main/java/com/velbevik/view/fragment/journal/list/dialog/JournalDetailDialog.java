package com.velbevik.view.fragment.journal.list.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.VideoLauncher;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.viewer.PictureViewer;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.DistanceFormatter;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.fragment.journal.model.JournalItem;

import java.util.List;

/**
 * Full-screen view of one journal entry: author, date, place, picture (or video) and text.
 */
public class JournalDetailDialog extends BaseDialogFragment {

    private static final String TAG = JournalDetailDialog.class.toString();

    public static void show(String journalId, FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, TAG);
        JournalDetailDialog dialog = new JournalDetailDialog();
        dialog.setStyle(0, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putString("journal_id", journalId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_detail_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backBtn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.optionsBtn).setVisibility(View.GONE);
        final String journalId = getArguments() != null ? getArguments().getString("journal_id") : null;
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return findItem(journalId);
            }

            @Override
            public void onPostExecute(Object result) {
                if (!isClosing() && result != null) bind(view, (JournalItem) result);
            }
        });
    }

    private JournalItem findItem(String journalId) {
        Context context = getContext();
        if (context == null) return null;
        context = context.getApplicationContext();
        List<JournalItem> items = JournalEntryDao.loadJournals(DistanceFormatter.getDateFormat(context), false,
                DatabaseHelper.getInstance(context), context);
        if (items == null) return null;
        for (JournalItem item : items) {
            if (item.id != null && item.id.equals(journalId)) return item;
        }
        return null;
    }

    private void bind(View view, final JournalItem item) {
        ((TextView) view.findViewById(R.id.authorTV)).setText(item.authorName);
        ((TextView) view.findViewById(R.id.dateTV)).setText(item.dateText);
        ((TextView) view.findViewById(R.id.placeTV)).setText(item.placeTitle);
        ((TextView) view.findViewById(R.id.textTV)).setText(item.text);
        ImageView pictureIV = view.findViewById(R.id.pictureIV);
        boolean hasPicture = !StringUtils2.isEmpty(item.pictureUrl) || !StringUtils2.isEmpty(item.pictureFileName);
        pictureIV.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.videoIconTV).setVisibility(hasPicture && item.isVideo() ? View.VISIBLE : View.GONE);
        if (!hasPicture) return;
        ImageLoader.load(item.pictureFileName, item.pictureUrl, pictureIV, FileStorage.getInstance(getContext()).rootPath);
        pictureIV.setOnClickListener(v -> {
            if (item.isVideo()) {
                VideoLauncher.openVideo(item.videoUrl, item.pictureUrl, item.width, item.height, item.seconds,
                        item.placeTitle, getActivity());
            } else {
                PictureViewer.open(item.pictureUrl, (BaseMtripActivity) getActivity());
            }
        });
    }
}
