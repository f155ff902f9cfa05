package com.dorvetia.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import com.dorvetia.ui.LiveUi;

/**
 * Media3 live player: plays the "url" extra on the shared player over the whole screen, with the
 * channel's name, group, logo and EPG, the LIVE badge, a buffering text and, on a playback error,
 * Retry and Close.
 */
public final class Media3PlayerActivity extends Activity {

    private static final String TAG = "YouBoxMedia3";

    private SurfaceView surface;
    private TextView status;
    private View errorBox;
    private ExoPlayer player;
    private boolean hostClosed;

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            showState();
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Log.e(TAG, "reprodukcija", error);
            showState();
        }
    };

    /** The URL for a log line: no user and password, neither before the host nor in the path. */
    public static String safe(String url) {
        if (url == null) return "";
        return url.replaceFirst("://[^/@]*@", "://")
                .replaceFirst("/(live|movie|series|timeshift)/[^/]+/[^/]+/", "/$1/***/***/")
                .replaceAll("([?&](username|password)=)[^&]*", "$1***");
    }

    /** Retries a failed load a few times, a little later each time; then playback fails. */
    static final class RetryPolicy implements LoadErrorHandlingPolicy {
        static final int MAX_RETRIES = 3;
        static final long DELAY_MS = 500L;

        @Override
        public FallbackSelection getFallbackSelectionFor(FallbackOptions options, LoadErrorInfo info) {
            return null;
        }

        @Override
        public long getRetryDelayMsFor(LoadErrorInfo info) {
            return info.errorCount <= MAX_RETRIES ? DELAY_MS * info.errorCount : C.TIME_UNSET;
        }

        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            return MAX_RETRIES;
        }
    }

    private TextView text(String value, float sp, int color) {
        TextView t = new TextView(this);
        t.setText(value);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        return t;
    }

    private String extra(String key) {
        String v = getIntent().getStringExtra(key);
        return v == null ? "" : v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(this);
        root.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setBackgroundColor(0xB3101010);
        info.setPadding(24, 16, 24, 16);
        LinearLayout head = new LinearLayout(this);
        head.setGravity(Gravity.CENTER_VERTICAL);
        if (PlayerHook.sChannelLogo != null) {
            ImageView logo = new ImageView(this);
            logo.setImageBitmap(PlayerHook.sChannelLogo);
            head.addView(logo, new LinearLayout.LayoutParams(96, 96));
        }
        String channel = extra("channel").length() > 0 ? extra("channel") : extra("title");
        head.addView(text(channel, 20, Color.WHITE));
        TextView live = text(PlayerText.t(this, PlayerText.LIVE), 12, Color.WHITE);
        live.setBackgroundColor(0xFFE53935);
        live.setPadding(12, 2, 12, 2);
        head.addView(live);
        info.addView(head);
        info.addView(text(extra("group"), 14, 0xFFB0BEC5));
        info.addView(text((extra("epg_now_time") + "  " + extra("epg_now")).trim(), 14, Color.WHITE));
        info.addView(text((extra("epg_next_time") + "  " + extra("epg_next")).trim(), 14, 0xFFB0BEC5));
        FrameLayout.LayoutParams infoLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(info, infoLp);

        status = text(PlayerText.t(this, PlayerText.BUFFERING), 18, Color.WHITE);
        root.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout error = new LinearLayout(this);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        error.addView(text(PlayerText.t(this, PlayerText.ERROR), 18, 0xFFFF8A80));
        Button retry = new Button(this);
        retry.setText(PlayerText.t(this, PlayerText.RETRY));
        retry.setOnClickListener(v -> retry());
        error.addView(retry);
        Button close = new Button(this);
        close.setText(PlayerText.t(this, PlayerText.CLOSE));
        close.setOnClickListener(v -> finish());
        error.addView(close);
        errorBox = error;
        root.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        player = SharedPlayer.get(this);
        if (player == null) {
            finish();
            return;
        }
        player.addListener(listener);
        String url = extra("url");
        // The same channel keeps playing; another one replaces it.
        if (!SharedPlayer.playing(url)) {
            player.setMediaItem(MediaItem.fromUri(url));
            player.prepare();
            SharedPlayer.setCurrent(url, channel, url, "", extra("group"));
            Log.i(TAG, "media3 pokrece " + safe(url));
        }
        player.play();
        showState();
    }

    private void showState() {
        boolean failed = player.getPlayerError() != null;
        errorBox.setVisibility(failed ? View.VISIBLE : View.GONE);
        status.setVisibility(!failed && player.getPlaybackState() == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        if (failed) errorBox.requestFocus();
    }

    private void retry() {
        player.prepare();
        player.play();
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPlayer.attach(surface);
        // Once this screen shows, the screen that played the channel before goes.
        if (!hostClosed) {
            hostClosed = true;
            PlayerHook.closeHost();
        }
    }

    @Override
    protected void onPause() {
        SharedPlayer.detach(surface);
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        SharedPlayer.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.removeListener(listener);
        if (isFinishing()) {
            SharedPlayer.release();
            PlayerHook.notifyClosed();
            LiveUi.playerClosed();
        }
        super.onDestroy();
    }
}
