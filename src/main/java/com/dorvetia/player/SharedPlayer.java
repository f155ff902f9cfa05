/*
 * Keeps one process-wide ExoPlayer and metadata about the item it plays, all in static fields with
 * no synchronization. get builds the player lazily on the application context and returns the same
 * instance afterwards. attach and detach move video output between SurfaceViews and track which
 * one holds it. release tears everything down and clears the metadata, so the next get builds a
 * new player. setCurrent records the item's details, and playing checks an id against them.
 */
package com.dorvetia.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

final class SharedPlayer {
    private static final String TAG = "YouBoxMedia3";

    /**
     * Null until get succeeds, and null again after release.
     */
    private static ExoPlayer player;
    /**
     * The view now receiving video; it lets attach skip repeats and detach ignore other views.
     */
    private static SurfaceView surface;

    /**
     * These are never null, because setCurrent and release replace null with "".
     */
    private static String currentId = "";
    private static String currentName = "";
    private static String currentUrl = "";
    private static String currentIcon = "";
    private static String currentGroup = "";

    private SharedPlayer() {}

    static ExoPlayer get(Context context) {
        if (player != null) return player;
        // The application context keeps the shared player from holding an Activity.
        Context app = context == null ? null : context.getApplicationContext();
        if (app != null) context = app;
        // With no context and no player, get returns null, so callers must check.
        if (context == null) return null;
        try {
            // Uses an 8 s connect timeout and a 15 s read timeout, and follows redirects between
            // http and https.
            DefaultHttpDataSource.Factory source = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(context, "DorveTiaPro"))
                    .setConnectTimeoutMs(8000)
                    .setReadTimeoutMs(15000)
                    .setAllowCrossProtocolRedirects(true);
            // Buffers at least 6000 ms and at most 18000 ms. Playback starts after 600 ms and
            // resumes after 1200 ms following a rebuffer. Time limits win over size, and no back
            // buffer is kept.
            DefaultLoadControl control = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(6000, 18000, 600, 1200)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .setBackBuffer(0, false)
                    .build();
            DefaultMediaSourceFactory media = new DefaultMediaSourceFactory(context)
                    .setDataSourceFactory(source)
                    .setLoadErrorHandlingPolicy(new Media3PlayerActivity.RetryPolicy());
            // Decoder fallback lets another decoder be tried when the preferred one fails to
            // initialise.
            DefaultRenderersFactory renderers = new DefaultRenderersFactory(context)
                    .setEnableDecoderFallback(true)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            ExoPlayer created = new ExoPlayer.Builder(context, renderers)
                    .setLoadControl(control)
                    .setMediaSourceFactory(media)
                    .build();
            try {
                // True makes the player manage audio focus itself.
                created.setAudioAttributes(AudioAttributes.DEFAULT, true);
            } catch (Throwable ignored) {
            }
            created.setHandleAudioBecomingNoisy(true);
            try {
                // Network wake mode holds wake and Wi-Fi locks during playback. Any failure here
                // is ignored.
                created.setWakeMode(C.WAKE_MODE_NETWORK);
            } catch (Throwable ignored) {
            }
            // Assigned only after setup completes, so a failure leaves player null and the next
            // call tries again.
            player = created;
            Log.i(TAG, "dijeljeni player spreman");
        } catch (Throwable t) {
            Log.e(TAG, "dijeljeni player", t);
        }
        return player;
    }

    static void attach(SurfaceView tile) {
        if (player == null || tile == null || surface == tile) return;
        try {
            // Clearing first detaches the previous surface before the new view is set.
            player.clearVideoSurface();
            player.setVideoSurfaceView(tile);
            surface = tile;
        } catch (Throwable t) {
            Log.e(TAG, "surface", t);
        }
    }

    static void detach(SurfaceView tile) {
        // && binds tighter than ||, so this returns when there is no player or when a non-null
        // tile is not the current one. A null tile clears whatever surface is attached.
        if (player == null || tile != null && surface != tile) return;
        try {
            player.clearVideoSurface();
        } catch (Throwable ignored) {
        }
        surface = null;
    }

    static void release() {
        try {
            // Release errors are ignored, and the state below is reset regardless.
            if (player != null) player.release();
        } catch (Throwable ignored) {
        }
        player = null;
        surface = null;
        currentId = "";
        currentName = "";
        currentUrl = "";
        currentIcon = "";
        currentGroup = "";
    }

    static void setCurrent(String id, String name, String url, String icon, String group) {
        currentId = id == null ? "" : id;
        currentName = name == null ? "" : name;
        currentUrl = url == null ? "" : url;
        currentIcon = icon == null ? "" : icon;
        currentGroup = group == null ? "" : group;
    }

    static String id() {
        return currentId;
    }

    static String name() {
        return currentName;
    }

    static String url() {
        return currentUrl;
    }

    static String icon() {
        return currentIcon;
    }

    static String group() {
        return currentGroup;
    }

    /**
     * An empty id never matches even though currentId defaults to "". A match also needs at least
     * one media item set on the player.
     */
    static boolean playing(String id) {
        return player != null
                && id != null && id.length() > 0
                && id.equals(currentId)
                && player.getMediaItemCount() > 0;
    }
}
