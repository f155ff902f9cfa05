/*
 * Stand-in of the host app's live TV screen: a category column and a channel list (stand-in data
 * from assets/live.json), the guidelines LiveUi moves, and the live badge. A channel click opens
 * the host's standard player, LiveChannelActivity.
 */
package com.dorvetia.pro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.CategoryModel;
import com.dorvetia.pro.view.LiveVerticalGridView;
import com.dorvetia.ui.LiveUi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ui.adapters.CategoryAdapter;
import pro.dorvetia.player.R;

public class LiveActivity extends Activity {
    private JSONArray channels = new JSONArray();

    /** The stand-in's categories, less the one named hidden. */
    public static List<JSONObject> categories(Activity a, String hidden) {
        List<JSONObject> out = new ArrayList<>();
        try (InputStream in = a.getAssets().open("live.json")) {
            JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("categories");
            for (int i = 0; i < all.length(); i++) {
                if (!all.getJSONObject(i).getString("name").equals(hidden)) out.add(all.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        final List<JSONObject> data = categories(this, getSharedPreferences("PREF", MODE_PRIVATE).getString("hidden_category", ""));
        List<CategoryModel> models = new ArrayList<>();
        for (JSONObject c : data) models.add(new CategoryModel(c.optString("name")));
        final LiveVerticalGridView categoryList = findViewById(R.id.recycler_category);
        final LiveVerticalGridView channelList = findViewById(R.id.recycler_channel);
        channelList.setAdapter(new Channels());
        categoryList.setAdapter(new CategoryAdapter(models, (category, position, click) -> {
            channels = data.get(position).optJSONArray("channels");
            ((TextView) findViewById(R.id.txt_category)).setText(category.getName());
            channelList.getAdapter().notifyDataSetChanged();
            channelList.postDelayed(channelList::requestFocus, 50);
            findViewById(R.id.ly_live_badge).setVisibility(View.VISIBLE);
            RecyclerView.ViewHolder row = categoryList.findViewHolderForAdapterPosition(position);
            if (click && row != null) LiveUi.onItemClick(row.itemView);
            return kotlin.Unit.INSTANCE;
        }));
    }

    /** The picked category's channels; a click opens the standard player. */
    private final class Channels extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(views.ViewInflater.inflate(parent, R.layout.item_category, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final JSONObject channel = channels.optJSONObject(position);
            ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(channel.optString("name"));
            holder.itemView.setOnClickListener(v -> {
                Intent open = new Intent(LiveActivity.this, LiveChannelActivity.class);
                for (String key : new String[] {"name", "url", "logo", "subtitles", "epg_now", "epg_now_time", "epg_next", "epg_next_time"}) {
                    open.putExtra(key, channel.optString(key));
                }
                open.putExtra("group", ((TextView) findViewById(R.id.txt_category)).getText().toString());
                startActivity(open);
            });
        }

        @Override
        public int getItemCount() {
            return channels.length();
        }
    }
}
