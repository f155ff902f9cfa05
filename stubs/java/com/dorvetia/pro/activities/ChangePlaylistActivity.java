/*
 * Stand-in of the host app's playlists screen: the device's MAC and key, the licence and QR views
 * the modules fill, the playlists (assets/playlists.json and the ones added) in the host's l2.e0
 * adapter, the add button and the add form o2.i. Opening a playlist stores it as the current one
 * and goes back to the launcher.
 */
package com.dorvetia.pro.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.account.PlaylistPin;
import com.dorvetia.licence.LicenceScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import l2.e0;
import pro.dorvetia.player.R;

public class ChangePlaylistActivity extends AppCompatActivity {
    private e0 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_playlist);
        SharedPreferences prefs = getSharedPreferences("PREF", MODE_PRIVATE);
        String mac = prefs.getString("mac_address", "");
        String key = prefs.getString("device_key", "");
        ((TextView) findViewById(R.id.str_mac_address)).setText(getString(R.string.playlist_mac, mac));
        ((TextView) findViewById(R.id.str_device_key)).setText(getString(R.string.playlist_key, key));
        ((TextView) findViewById(R.id.txt_mac_address)).setText(mac);
        ((TextView) findViewById(R.id.txt_device_key)).setText(key);
        adapter = new e0(playlists(), (playlist, position, click) -> {
            if (playlist == null) {
                openAddForm();
            } else if (PlaylistPin.gate(this, playlist, 2, adapter.f)) {
                e0.Playlist p = (e0.Playlist) playlist;
                prefs.edit().putString("playlist_name", p.getName()).putString("playlist_url", p.getUrl()).apply();
                finish();
            }
            return Unit.INSTANCE;
        });
        RecyclerView list = findViewById(R.id.recycler_playlist);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(v -> openAddForm());
        LicenceScreen.attach(findViewById(R.id.ly_playlists_root));
    }

    private List<e0.Playlist> playlists() {
        List<e0.Playlist> out = new ArrayList<>();
        try (InputStream in = getAssets().open("playlists.json")) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray added = new JSONArray(getSharedPreferences("PREF", MODE_PRIVATE).getString("playlists_added", "[]"));
            for (JSONArray a : new JSONArray[] {all, added}) {
                for (int i = 0; i < a.length(); i++) {
                    JSONObject p = a.getJSONObject(i);
                    out.add(new e0.Playlist(p.getString("name"), p.getString("url"), p.optString("is_protected", "0")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public void openAddForm() {
        getSupportFragmentManager().beginTransaction().replace(R.id.ly_fragment, new o2.i()).commitAllowingStateLoss();
    }

    /** Saves a playlist from the add form and lists it. */
    public void add(String name, String url) {
        SharedPreferences prefs = getSharedPreferences("PREF", MODE_PRIVATE);
        try {
            JSONArray added = new JSONArray(prefs.getString("playlists_added", "[]"));
            added.put(new JSONObject().put("name", name).put("url", url).put("is_protected", "0"));
            prefs.edit().putString("playlists_added", added.toString()).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        adapter.items.clear();
        adapter.items.addAll(playlists());
        adapter.notifyDataSetChanged();
    }
}
