/*
 * Binds a list of ItemOption entries into RecyclerView rows that show an icon, a label and a check
 * mark for selected entries. Row clicks are reported by position to an optional
 * OnFilterSelectedListener. The adapter never changes an item's selected flag itself.
 */
package app.video.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.core.model.ItemOption;

import com.garlabex.videomaker.effects.R;

import androidx.annotation.NonNull;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    public Context context;
    public List<ItemOption> items;

    public FilterAdapter(Context context, List<ItemOption> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public FilterAdapter.FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new FilterViewHolder(inflater.inflate(R.layout.adapter_list_filter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.FilterViewHolder holder, int position) {
        ItemOption item = items.get(position);
        // Boxing the index selects Glide's Integer overload, which loads the value as an Android
        // resource id.
        Glide.with(context).load(Integer.valueOf(item.getIndex())).into(holder.iconView);
        holder.nameView.setText(item.getLabel());
        // Both branches set visibility because holders are recycled; without this, a holder last
        // bound to a selected item would keep its check mark.
        if (item.getSelected()) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public ImageView checkView;
        public TextView nameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgIconFilter);
            checkView = itemView.findViewById(R.id.imgCheckFilter);
            nameView = itemView.findViewById(R.id.tvNameFilter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while the holder is not tied to an
            // adapter position, such as during removal, so the click is dropped.
            if (position < 0) {
                return;
            }
            if (listener != null) {
                listener.onFilterSelected(position);
            }
        }
    }

    /**
     * Stays null until setListener is called, and clicks are ignored until then; setListener
     * returns the adapter for chaining.
     */
    public OnFilterSelectedListener listener = null;

    public FilterAdapter setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }
}
