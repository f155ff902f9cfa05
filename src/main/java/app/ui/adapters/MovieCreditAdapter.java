/*
 * Shows MovieCreditModel entries as poster cards and tracks one selected card. Binding loads the
 * poster from ImageUrls.imageBaseUrl plus the item's poster path, attaches a MultiClickListener of
 * kind 0 and a CreditFocusListener, and styles the card as selected or not. The selected card also
 * makes the MovieCreditActivity held by callback show that credit, so callback must wrap an
 * activity before that row binds.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorvetia.pro.activities.MovieCreditActivity;
import com.dorvetia.pro.models.MovieCreditModel;

import java.util.List;

import data.ImageUrls;
import pro.dorvetia.player.R;

public final class MovieCreditAdapter extends RecyclerView.Adapter {
    public List<MovieCreditModel> items;
    public Context context;
    /**
     * -1 means no card is selected, so every card starts in the unselected style.
     */
    public int selectedPosition = -1;
    /**
     * Cast to callbacks.ActivityHolder wherever it is used, here and in MultiClickListener kind 0;
     * any other implementation throws ClassCastException there.
     */
    public CreditCallback callback;

    public MovieCreditAdapter(Context context, List<MovieCreditModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditViewHolder(views.ViewInflater.inflate(parent, R.layout.item_vod_credit, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CreditViewHolder creditViewHolder = (CreditViewHolder) holder;
        MovieCreditModel creditItem = items.get(position);
        creditViewHolder.nameText.setText(creditItem.getTitle());
        creditViewHolder.progressBar.setVisibility(View.GONE);
        images.ImageLoader.load(context, creditViewHolder.posterImage, ImageUrls.imageBaseUrl + creditItem.getPoster_path(), creditViewHolder.logoImage);
        creditViewHolder.itemView.setOnClickListener(new MultiClickListener(this, position, creditItem, 0));
        creditViewHolder.itemView.setOnFocusChangeListener(new CreditFocusListener(this, creditViewHolder, creditItem, position));
        // Both branches set background, text colour and scale because a recycled holder keeps what
        // its last bind left; a card that was selected goes back to 0.95 scale and white text once
        // it binds at another position.
        if (selectedPosition == position) {
            creditViewHolder.itemView.setBackgroundResource(R.drawable.item_vod_selected_bg);
            creditViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            creditViewHolder.nameText.setSelected(true);
            creditViewHolder.itemView.setScaleX(1.0f);
            creditViewHolder.itemView.setScaleY(1.0f);
            // Every bind of the selected card calls showCredit with this item, including the
            // rebind that notifyItemChanged triggers after a click.
            MovieCreditActivity activity = ((callbacks.ActivityHolder) callback).activity;
            activity.showCredit(creditItem);
        } else {
            creditViewHolder.itemView.setBackgroundResource(R.drawable.item_group_bg);
            creditViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            creditViewHolder.itemView.setScaleX(0.95f);
            creditViewHolder.itemView.setScaleY(0.95f);
        }
    }

    public interface CreditCallback {
    }

    public final class CreditViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView posterImage;
        public RoundedImageView logoImage;
        public TextView nameText;
        public ProgressBar progressBar;

        public CreditViewHolder(View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.image_vod);
            logoImage = itemView.findViewById(R.id.image_logo);
            nameText = itemView.findViewById(R.id.txt_name);
            progressBar = itemView.findViewById(R.id.seekBar);
        }
    }
}
