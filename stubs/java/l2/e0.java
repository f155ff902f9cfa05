/*
 * Stand-in of the host app's playlist adapter, known only by this name: one row per playlist and
 * a last 'Add playlist' row; a row click calls the listener field f with (playlist or null,
 * position, true).
 */
package l2;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import pro.dorvetia.player.R;

public class e0 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A playlist: name, URL and whether it is PIN protected ("1"). */
    public static final class Playlist {
        private final String name;
        private final String url;
        private String is_protected;

        public Playlist(String name, String url, String is_protected) {
            this.name = name;
            this.url = url;
            this.is_protected = is_protected;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getIs_protected() {
            return is_protected;
        }

        public void setIs_protected(String is_protected) {
            this.is_protected = is_protected;
        }
    }

    public final List<Playlist> items;
    public Function3<Object, Integer, Boolean, Unit> f;

    public e0(List<Playlist> items, Function3<Object, Integer, Boolean, Unit> f) {
        this.items = items;
        this.f = f;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(views.ViewInflater.inflate(parent, R.layout.item_category, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Playlist p = position < items.size() ? items.get(position) : null;
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(
                p == null ? holder.itemView.getContext().getString(R.string.playlist_add) : p.getName());
        holder.itemView.setOnClickListener(v -> f.invoke(p, holder.getAdapterPosition(), true));
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }
}
