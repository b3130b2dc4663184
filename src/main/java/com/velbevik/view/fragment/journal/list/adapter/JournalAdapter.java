package com.velbevik.view.fragment.journal.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.journal.model.JournalItem;

import java.util.List;

/**
 * Rows of the current journal. Lists are submitted through differ; taps go to the listener.
 */
public class JournalAdapter extends RecyclerView.Adapter<JournalAdapter.EntryHolder> {

    private static final DiffUtil.ItemCallback<JournalItem> DIFF = new DiffUtil.ItemCallback<JournalItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull JournalItem oldItem, @NonNull JournalItem newItem) {
            return StringUtils2.nullToEmpty(oldItem.id).equals(StringUtils2.nullToEmpty(newItem.id))
                    && StringUtils2.nullToEmpty(oldItem.type).equals(StringUtils2.nullToEmpty(newItem.type));
        }

        @Override
        public boolean areContentsTheSame(@NonNull JournalItem oldItem, @NonNull JournalItem newItem) {
            return oldItem.equals(newItem);
        }
    };

    public final AsyncListDiffer<JournalItem> differ = new AsyncListDiffer<>(this, DIFF);
    private final JournalItemListener listener;

    public JournalAdapter(JournalItemListener listener) {
        this.listener = listener;
    }

    /** The item at position, or null outside the list. */
    public JournalItem getItem(int position) {
        List<JournalItem> items = differ.getCurrentList();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @NonNull
    @Override
    public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.journal_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
        holder.bind(getItem(position));
    }

    final class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView authorTV;
        private final TextView dateTV;
        private final TextView placeTV;
        private final TextView textTV;
        private final ImageView pictureIV;
        private final TextView videoIconTV;
        private final View optionsBtn;
        private JournalItem item;

        EntryHolder(View view) {
            super(view);
            authorTV = view.findViewById(R.id.authorTV);
            dateTV = view.findViewById(R.id.dateTV);
            placeTV = view.findViewById(R.id.placeTV);
            textTV = view.findViewById(R.id.textTV);
            pictureIV = view.findViewById(R.id.pictureIV);
            videoIconTV = view.findViewById(R.id.videoIconTV);
            optionsBtn = view.findViewById(R.id.optionsBtn);
            view.setOnClickListener(this);
            authorTV.setOnClickListener(this);
            pictureIV.setOnClickListener(this);
            optionsBtn.setOnClickListener(this);
        }

        void bind(JournalItem item) {
            this.item = item;
            if (item == null) return;
            boolean add = item.isAddRow();
            authorTV.setVisibility(add ? View.GONE : View.VISIBLE);
            dateTV.setVisibility(add ? View.GONE : View.VISIBLE);
            authorTV.setText(item.authorName);
            dateTV.setText(item.dateText);
            setText(placeTV, item.placeTitle);
            setText(textTV, add ? itemView.getContext().getString(R.string.Add_an_entry_to_your_journal) : item.text);
            boolean hasPicture = !add && (!StringUtils2.isEmpty(item.pictureUrl) || !StringUtils2.isEmpty(item.pictureFileName));
            pictureIV.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
            if (hasPicture) {
                ImageLoader.load(item.pictureFileName, item.pictureUrl, pictureIV,
                        FileStorage.getInstance(itemView.getContext()).rootPath);
            }
            videoIconTV.setVisibility(hasPicture && item.isVideo() ? View.VISIBLE : View.GONE);
            // Only the author of an entry gets its options.
            optionsBtn.setVisibility(!add && item.accountId == listener.getUserId() ? View.VISIBLE : View.GONE);
        }

        private void setText(TextView view, String text) {
            view.setText(text);
            view.setVisibility(StringUtils2.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            if (item == null || listener == null) return;
            if (item.isAddRow()) {
                listener.onAddEntry();
            } else if (view == optionsBtn) {
                listener.onJournalOptions(item.id);
            } else if (view == authorTV) {
                listener.onAccountSelected(item.accountId, item.idShare);
            } else if (view == pictureIV && item.isVideo()) {
                listener.onVideoClicked(item.videoUrl, item.pictureUrl, item.width, item.height, item.seconds, item.placeTitle);
            } else if (view == pictureIV) {
                listener.onPictureClicked(item.pictureUrl);
            } else {
                listener.onJournalSelected(item.id);
            }
        }
    }
}
