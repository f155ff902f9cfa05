/*
 * Stand-in of the host app's standard player: a full-screen SurfaceView on which a media3
 * ExoPlayer plays the url extra, the channel's texts, and SRT subtitles when the channel has them.
 */
package com.dorvetia.pro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.dorvetia.pro.view.SubtitleView;

import pro.dorvetia.player.R;

public class LiveChannelActivity extends Activity {
    public ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_channel);
        int[] views = {R.id.txt_channel_name, R.id.txt_group, R.id.txt_current_program, R.id.txt_current_time,
                R.id.txt_next_program, R.id.txt_next_time};
        String[] extras = {"name", "group", "epg_now", "epg_now_time", "epg_next", "epg_next_time"};
        for (int i = 0; i < views.length; i++) {
            ((TextView) findViewById(views[i])).setText(getIntent().getStringExtra(extras[i]));
        }
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.player_view));
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url")));
        player.prepare();
        player.play();
        final SubtitleView subtitles = findViewById(R.id.txt_subtitle);
        subtitles.setTextColor(getSharedPreferences("PREF", MODE_PRIVATE).getInt("subtitle_color", 0xFFFFFFFF));
        subtitles.setPlayer(player);
        final String srt = getIntent().getStringExtra("subtitles");
        if (srt != null && srt.length() > 0) new Thread(() -> subtitles.setSubSource(srt)).start();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
