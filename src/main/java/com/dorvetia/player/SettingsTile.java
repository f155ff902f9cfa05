/*
 * Wraps another RecyclerView adapter and shows its items plus one extra speed test tile, placed at
 * position 0 when PlayerHook reports a non-TV device and after the last base item otherwise. The
 * mapping helpers firstTile, tileIndex and basePosition send each adapter call either to the tile
 * code or to the base adapter with a shifted position. An observer registered on the base adapter
 * turns every reported change into a full notifyDataSetChanged posted on the main looper, so the
 * wrapper's count follows the base list.
 */
package com.dorvetia.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps the settings adapter and adds a speed test tile, first on phones and last on TV devices.
 */
final class SettingsTile extends RecyclerView.Adapter implements Runnable {
    /**
     * Number of extra tiles. Each tile gets an index from 0 to TILES - 1, but only index 0 gets
     * TYPE_SPEED.
     */
    private static final int TILES = 1;
    /**
     * Tile ids count down from here: index 0 gets TILE_ID, index 1 would get TILE_ID - 1. It is
     * also the fallback id when the base adapter throws.
     */
    private static final long TILE_ID = Long.MAX_VALUE - 7L;
    /**
     * onCreateViewHolder sends this type to tileView, so the base adapter must not use the same
     * value.
     */
    private static final int TYPE_SPEED = 185339137;
    private static final String TAG = "YouBoxMedia3";

    /**
     * Bound to the main looper, so refresh can be called from any thread and the rebuild still
     * runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Observer observer = new Observer(this);
    private final Activity activity;
    private final RecyclerView.Adapter base;
    /**
     * True puts the tile at position 0, false puts it after all base items.
     */
    private final boolean first;

    SettingsTile(Activity activity, RecyclerView.Adapter base) {
        this.activity = activity;
        this.base = base;
        this.first = !PlayerHook.isTvDevice(activity);
        try {
            // If registration fails, the wrapper still works but no longer refreshes when the base
            // list changes.
            base.registerAdapterDataObserver(observer);
        } catch (Throwable t) {
            Log.e(TAG, "postavke: pracenje liste", t);
        }
    }

    /**
     * A base adapter that throws counts as empty, so only the tile is shown.
     */
    private int baseCount() {
        try {
            return base.getItemCount();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private int firstTile() {
        return first ? 0 : baseCount();
    }

    /**
     * Returns the index inside the tile block, or -1. On a phone, position 0 gives 0 and position
     * 3 gives -1. On TV with 5 base items, position 5 gives 0 and position 4 gives -1.
     */
    private int tileIndex(int position) {
        int first = firstTile();
        return position >= first && position < first + TILES ? position - first : -1;
    }

    /**
     * Meaningful only where tileIndex is -1. On a phone, position 3 maps to base position 2. On
     * TV, positions are unchanged because the tile comes after the base items.
     */
    private int basePosition(int position) {
        return first ? position - TILES : position;
    }

    @Override
    public int getItemCount() {
        return baseCount() + TILES;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Any exception, including one from the base adapter, reports the tile type.
            return tileIndex(position) == 0 ? TYPE_SPEED : base.getItemViewType(basePosition(position));
        } catch (Throwable ignored) {
            return TYPE_SPEED;
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            int tile = tileIndex(position);
            if (tile >= 0) return TILE_ID - tile;
            return base.getItemId(basePosition(position));
        } catch (Throwable ignored) {
            return TILE_ID;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == TYPE_SPEED) return new Holder(tileView(parent));
        return base.onCreateViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int tile = tileIndex(position);
        if (tile >= 0) bindTile(holder, tile);
        else base.onBindViewHolder(holder, basePosition(position));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        base.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Every recycled holder, tile holders included, is passed to the base adapter.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        base.onViewRecycled(holder);
    }

    private View tileView(ViewGroup parent) {
        // A value of 0 means the layout name did not resolve, so the fallback TextView is used.
        // attachToRoot is false because RecyclerView attaches the view itself.
        int layout = SpeedText.id(activity, "item_setting", "layout");
        if (layout != 0) {
            try {
                return LayoutInflater.from(activity).inflate(layout, parent, false);
            } catch (Throwable t) {
                Log.e(TAG, "postavke: plocica", t);
            }
        }
        // Text size is in sp, and padding is in raw pixels.
        TextView text = new TextView(activity);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(16);
        text.setPadding(24, 16, 24, 16);
        return text;
    }

    /**
     * Works with both the inflated layout and the fallback TextView. Views that are not found are
     * skipped, and an exception leaves the holder partly bound.
     */
    private void bindTile(RecyclerView.ViewHolder holder, int index) {
        try {
            View view = holder.itemView;
            TextView title;
            if (view instanceof TextView) {
                title = (TextView) view;
            } else {
                View label = find(view, "txt_setting");
                title = label instanceof TextView ? (TextView) label : null;
            }
            View icon = find(view, "image_setting");
            View next = find(view, "image_update");
            if (next != null) next.setVisibility(View.GONE);
            // The title comes from SpeedText.get, using a resource name and a default text.
            if (title != null) title.setText(SpeedText.get(activity, "dorvetia_speed_test", "Test brzine"));
            int drawable = SpeedText.id(activity, "exo_ic_speed", "drawable");
            if (icon instanceof ImageView && drawable != 0) {
                ((ImageView) icon).setImageResource(drawable);
            }
            view.setFocusable(true);
            view.setClickable(true);
            // A new listener is created on every bind.
            view.setOnClickListener(new PlayerHook.OpenSpeedTest(activity));
        } catch (Throwable t) {
            Log.e(TAG, "postavke: plocica", t);
        }
    }

    /**
     * Returns null when root is null or when the id name does not resolve in root's context.
     */
    private static View find(View root, String name) {
        if (root == null) return null;
        int id = SpeedText.id(root.getContext(), name, "id");
        return id == 0 ? null : root.findViewById(id);
    }

    void refresh() {
        // Each call posts its own run; posts are not merged.
        handler.post(this);
    }

    @Override
    public void run() {
        try {
            notifyDataSetChanged();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Every change kind triggers a full refresh instead of a forwarded range, because base
     * positions are offset by the tile on phones.
     */
    static final class Observer extends RecyclerView.AdapterDataObserver {
        private final SettingsTile owner;

        Observer(SettingsTile owner) {
            this.owner = owner;
        }

        @Override
        public void onChanged() {
            owner.refresh();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            owner.refresh();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            owner.refresh();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            owner.refresh();
        }
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
