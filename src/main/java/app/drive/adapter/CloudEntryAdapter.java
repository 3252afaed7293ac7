package app.drive.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.backup.CloudStorage;

import java.util.List;

/**
 * Lists the backups of a CloudStorage: name and age of each; a tap hands the entry to the
 * RestoreListener with the row's progress bar.
 */
public class CloudEntryAdapter extends RecyclerView.Adapter<CloudEntryAdapter.EntryViewHolder> {

    public interface RestoreListener {
        void onRestore(ProgressBar progressBar, Object item);
    }

    private final CloudStorage storage;
    private final List<Object> entries;
    private final RestoreListener listener;

    public CloudEntryAdapter(CloudStorage storage, List<Object> entries, RestoreListener listener) {
        this.storage = storage;
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloud_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final EntryViewHolder holder, int position) {
        final Object item = entries.get(position);
        holder.name.setText(storage.getItemName(item));
        holder.date.setText(storage.getModifiedDate(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRestore(holder.progressBar, item);
            }
        });
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView date;
        public final ProgressBar progressBar;

        public EntryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cloud_entry_name);
            date = itemView.findViewById(R.id.cloud_entry_date);
            progressBar = itemView.findViewById(R.id.cloud_entry_progress);
        }
    }
}
