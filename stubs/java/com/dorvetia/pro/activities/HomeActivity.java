/*
 * Stand-in of the host app's launcher screen: the views the modules look for on a home screen
 * and a button for each host screen.
 */
package com.dorvetia.pro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvetia.pro.activities.mobile.LiveMobileActivity;

import pro.dorvetia.player.R;

public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        open(R.id.btn_live, LiveActivity.class);
        open(R.id.btn_live_mobile, LiveMobileActivity.class);
        open(R.id.btn_playlists, ChangePlaylistActivity.class);
        open(R.id.btn_settings, SettingActivity.class);
        open(R.id.btn_movies, MovieActivity.class);
    }

    private void open(int button, Class<? extends Activity> screen) {
        findViewById(button).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
