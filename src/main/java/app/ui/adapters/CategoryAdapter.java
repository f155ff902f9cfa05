package app.ui.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.CategoryModel;

import java.util.List;

import pro.dorvetia.player.R;

/**
 * Category column of the live and movie screens; the selected category is highlighted, and a click goes through MultiClickListener's category branch.
 */
public final class CategoryAdapter extends RecyclerView.Adapter {
    public List<CategoryModel> categories;
    public kotlin.jvm.functions.Function3<CategoryModel, Integer, Boolean, kotlin.Unit> listener;

    public int selectedPosition;

    public CategoryAdapter(List<CategoryModel> categories, kotlin.jvm.functions.Function3<CategoryModel, Integer, Boolean, kotlin.Unit> listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(views.ViewInflater.inflate(parent, R.layout.item_category, parent, false)) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(categories.get(position).getName());
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.live_teim_focus_bg : R.color.item_channel_bg);
        holder.itemView.setOnClickListener(new MultiClickListener(this, position, (Object) categories.get(position), 4));
    }
}
