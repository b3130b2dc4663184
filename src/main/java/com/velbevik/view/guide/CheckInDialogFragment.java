/*
 * Shows a dialog of guide items for Check-In and reports the chosen item's key to whoever opened
 * it. loadItems reads the list with GuideQueries.getGuideListItems, and bindResult receives the
 * resulting list of CheckInItem. If the list holds exactly one item, bindResult selects it and
 * closes the dialog; otherwise the list goes to the base class for display. showCheckInDialog
 * stores a view id in the arguments, and selectItem sends that id and the item key to the parent
 * fragment or the activity, whichever implements SelectionListener. ItemViewHolder draws each row
 * and, on click, runs the same select-then-dismiss path.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;

import com.globaltravel.app.R;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GuideQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.RecyclerDialogFragment;
import com.velbevik.view.RecyclerDialogFragment.RecyclerItem;
import com.velbevik.view.RecyclerDialogFragment.RecyclerItemHolder;
import com.velbevik.view.component.ImageCallback;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.IconImageView;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;

import java.util.ArrayList;

/**
 * Dialog listing the items to choose for Check-In. When only one item is
 * loaded it is selected right away.
 */
public class CheckInDialogFragment extends RecyclerDialogFragment {

    @Override
    public final RecyclerItemHolder createViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row view itself; attaching here
        // would make the later add fail.
        View v = inflater.inflate(R.layout.list_view_item_rounded_picture, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.recycler_view_dialog_center_card;
    }

    @Override
    public final int getSpanCount() {
        return 5;
    }

    @Override
    public final void bindResult(Loader groupList, Object result) {
        // The cast is unchecked. A null result is not rejected here and goes on to the base class.
        ArrayList<CheckInItem> result2 = (ArrayList<CheckInItem>) result;

        // Only a list of exactly one item skips the list and answers at once. A null list, an
        // empty list or a list of two or more items is passed to super, which displays it.
        if (result2 != null && result2.size() == 1) {
            selectItem(result2.get(0));
            dismiss();
        } else {
            super.bindResult(groupList, result2);
        }
    }

    public static void showCheckInDialog(FragmentManager fragmentManager) {
        // The class string is used as the tag both here and in show, so the lookup for an earlier
        // dialog uses the same tag the new dialog is shown under.
        dismissExisting(fragmentManager, CheckInDialogFragment.class.toString());

        CheckInDialogFragment newFragment = new CheckInDialogFragment();

        Bundle args = new Bundle();
        // The Check_In string resource id serves as the view id. selectItem reads it back and
        // passes it as viewId, so a listener shared by several dialogs can tell which one
        // answered.
        args.putInt("view_id", R.string.Check_In);
        newFragment.setArguments(args);

        newFragment.show(fragmentManager, CheckInDialogFragment.class.toString());
    }

    private void selectItem(CheckInItem checkIn) {
        Bundle args = getArguments();
        // Without arguments there is no view id to report, so the selection is dropped.
        if (args == null) {
            return;
        }
        // The parent fragment is checked before the activity. If neither implements
        // SelectionListener, nothing is reported, but callers still dismiss the dialog.
        if (getParentFragment() instanceof SelectionListener) {
            SelectionListener fragment = (SelectionListener) getParentFragment();
            fragment.onSelected(args.getInt("view_id"), checkIn.key);
        } else if (getActivity() instanceof SelectionListener) {
            SelectionListener fragment = (SelectionListener) getActivity();
            fragment.onSelected(args.getInt("view_id"), checkIn.key);
        }
    }

    @Override
    public final ArrayList<CheckInItem> loadItems() {
        try {
            // Any exception is logged and an empty list is returned. An empty list is not of size
            // one, so bindResult hands it to the base class instead of crashing.
            DatabaseHelper database = DatabaseHelper.getInstance(getContext());
            return GuideQueries.getGuideListItems(database);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return new ArrayList<>();
        }
    }

    /**
     * The item passes -1 to the RecyclerItem constructor. key identifies the item in equals and in
     * the selection callback, and status picks the progress indicator state in bind.
     */
    public static final class CheckInItem extends RecyclerItem {
        public int status;
        public String key;
        public String title;

        /**
         * Instantiates the item.
         * @param key key of the item
         * @param title title of the item
         * @param status status of the item
         */
        public CheckInItem(String key, String title, int status) {
            super(-1);
            this.key = key;
            this.title = title;
            this.status = status;
        }

        /**
         * Two items are equal when their keys match after StringUtils2.normalize, ignoring case.
         * For example, keys that differ only in letter case compare equal.
         */
        @Override
        public final boolean equals(Object object) {
            if (!(object instanceof CheckInItem)) {
                return false;
            }
            CheckInItem article = (CheckInItem) object;

            String contentText = StringUtils2.normalize(key);
            String objectText = StringUtils2.normalize(article.key);

            return contentText.equalsIgnoreCase(objectText);
        }
    }

    public interface SelectionListener {
        void onSelected(int viewId, String key);
    }

    public final class ItemViewHolder extends RecyclerItemHolder implements View.OnClickListener {
        private final CircularDownloadProgressView progressView;
        private final TextView titleView;
        private final IconImageView imageView;
        private CheckInItem item;

        @Override
        public final void bind(Object data) {
            CheckInItem itemData = (CheckInItem) data;
            // item is set before the null check, so binding null clears the previous item and a
            // later click on this row does nothing.
            item = itemData;

            if (itemData == null) {
                return;
            }

            titleView.setText(itemData.title);
            String key = itemData.key;
            final Context context = getContext();

            // An empty key leaves the path as "", and that empty path is still passed to buildUrl
            // and ImageLoader.load.
            String path = "";
            if (!StringUtils2.isEmpty(key)) {
                path = FileStorage.getInstance(context).getGraphicFileName(key);
            }
            String url = GuideCatalog.buildUrl(path, "graphics", context);
            String rootPath = FileStorage.getInstance(context).getGraphicsDirectory();
            ImageLoader.load(path, url, imageView, rootPath);

            // Status 2 or 4 shows a running indicator, and status 10 hides it. Any other value,
            // for example 0, resets the indicator and leaves it visible.
            switch (itemData.status) {
                case 2:
                case 4:
                    progressView.showProgress();
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    progressView.setVisibility(View.GONE);
                    break;
                default:
                    progressView.reset();
                    progressView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public ItemViewHolder(View vi) {
            super(vi);

            // The whole row, not only the title or image, reacts to clicks.
            vi.setOnClickListener(this);

            progressView = (CircularDownloadProgressView) vi.findViewById(R.id.circularDownloadProgressview);
            // The indicator starts reset and hidden so that a row created but not yet bound shows
            // no progress.
            progressView.reset();
            progressView.setVisibility(View.GONE);

            titleView = (TextView) vi.findViewById(R.id.itemBtn1);

            imageView = (IconImageView) vi.findViewById(R.id.travelImg);
            imageView.setNoImageIcon("~");
            imageView.setImageCallBack(new ImageCallback() {

                @Override
                public final void onSuccess() {
                }

                @Override
                public final boolean onError() {
                    // Both paths return false. When the holder is unavailable, the fallback image
                    // is skipped so that no resources are read.
                    if (isUnavailable()) {
                        return false;
                    }

                    imageView.setVisibility(View.VISIBLE);
                    Bitmap image = NetworkUtils.getBitmap(getResources(), R.drawable.default_destination_bkg);
                    imageView.setImageBitmap(image);
                    return false;
                }
            });
        }

        @Override
        public final void onClick(View view) {
            // Each guard drops the click: the holder is unavailable or has no RecyclerView, its
            // adapter position is negative (not yet laid out or removed), the RecyclerView has no
            // adapter, or no item is bound.
            if (isUnavailable() || recyclerView == null) {
                return;
            }
            if (getAdapterPosition() < 0) {
                return;
            }

            if (recyclerView.getAdapter() == null) {
                return;
            }

            if (item == null) {
                return;
            }

            selectItem(item);

            dismiss();
        }
    }
}
