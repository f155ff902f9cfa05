/*
 * Shows MovieModel rows from a RealmResults list as poster cards, in a grid or list layout chosen
 * at construction. Each bind fills name, rating, favourite mark, watch progress and poster. It
 * also attaches click, focus and long-click listeners built fresh with the current position. The
 * card at selectedPosition gets the selected style and reports its position to listener, so
 * listener must be set before that card binds.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorvetia.pro.models.MovieModel;

import pro.dorvetia.player.R;

public final class VodAdapter extends RealmListAdapter {
    /**
     * -1 means no card is selected at start.
     */
    public int selectedPosition = -1;
    public Context context;
    public VodActionListener listener;
    /**
     * Chooses item_vod_grid over item_vod in onCreateViewHolder; both layouts must hold every id
     * VodViewHolder looks up.
     */
    public boolean useGrid;

    public VodAdapter(Context context, io.realm.RealmResults<MovieModel> items, boolean useGrid) {
        super(items);
        this.context = context;
        this.useGrid = useGrid;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (useGrid) {
            return new VodViewHolder(views.ViewInflater.inflate(parent, R.layout.item_vod_grid, parent, false));
        }
        return new VodViewHolder(views.ViewInflater.inflate(parent, R.layout.item_vod, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VodViewHolder vodViewHolder = (VodViewHolder) holder;
        // getItem comes from RealmListAdapter; its result is cast to MovieModel.
        MovieModel movieItem = (MovieModel) getItem(position);
        vodViewHolder.nameText.setText(movieItem.getName());
        // Any exception while reading or showing the rating falls back to the text "N/A".
        try {
            vodViewHolder.ratingText.setText(movieItem.getRating());
        } catch (Exception e) {
            vodViewHolder.ratingText.setText("N/A");
        }
        if (movieItem.isIs_favorite()) {
            vodViewHolder.favoriteImage.setVisibility(View.VISIBLE);
        } else {
            vodViewHolder.favoriteImage.setVisibility(View.GONE);
        }
        // A progress of 0 hides the bar; any other value becomes the bar's progress, so 40 fills
        // it to 40 of its max.
        if (movieItem.getPro() == 0) {
            vodViewHolder.progressBar.setVisibility(View.GONE);
        } else {
            vodViewHolder.progressBar.setProgress(movieItem.getPro());
            vodViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        images.ImageLoader.load(context, vodViewHolder.posterImage, movieItem.getStream_icon(), vodViewHolder.logoImage);
        // The click, focus and long-click listeners use kinds 4, 3 and 2 of their classes and
        // carry this position.
        vodViewHolder.itemView.setOnClickListener(new ModelClickListener(this, position, movieItem, 4));
        vodViewHolder.itemView.setOnFocusChangeListener(new ItemFocusListener(this, vodViewHolder, position, 3));
        vodViewHolder.itemView.setOnLongClickListener(new ModelLongClickListener(this, movieItem, position, 2));
        // Both branches set background, text colour and scale because holders are recycled;
        // selected cards are full size with black text, others 0.95 scale with white text.
        if (selectedPosition == position) {
            vodViewHolder.itemView.setBackgroundResource(R.drawable.item_vod_selected_bg);
            vodViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            vodViewHolder.nameText.setSelected(true);
            vodViewHolder.itemView.setScaleX(1.0f);
            vodViewHolder.itemView.setScaleY(1.0f);
            listener.onPositionSelected(position);
        } else {
            vodViewHolder.itemView.setBackgroundResource(R.drawable.item_group_bg);
            vodViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            vodViewHolder.itemView.setScaleX(0.95f);
            vodViewHolder.itemView.setScaleY(0.95f);
        }
    }

    /**
     * Callbacks for the screen that owns the list; in this adapter only onPositionSelected is
     * called, from the bind of the selected card.
     */
    public interface VodActionListener {
        void onPositionSelected(int position);
        void onItemClick(MovieModel movieItem, int position);
        void onItemFocused(MovieModel movieItem, int position);
        void onItemLongClick(MovieModel movieItem, int position);
    }

    public final class VodViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView posterImage;
        public RoundedImageView logoImage;
        public TextView nameText;
        public ImageView favoriteImage;
        public ProgressBar progressBar;
        public TextView ratingText;

        public VodViewHolder(View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.image_vod);
            logoImage = itemView.findViewById(R.id.image_logo);
            nameText = itemView.findViewById(R.id.txt_name);
            favoriteImage = itemView.findViewById(R.id.image_fav);
            progressBar = itemView.findViewById(R.id.seekBar);
            ratingText = itemView.findViewById(R.id.txt_rating);
        }
    }
}
