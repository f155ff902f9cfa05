/*
 * Stand-in of the host app's settings screen: a grid of the host's setting items in
 * SettingsAdapter, and the pickers its items open (language, player, hidden category, subtitle
 * colour), each storing its choice in prefs PREF.
 */
package com.dorvetia.pro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.player.PlayerEngine;
import com.dorvetia.pro.models.LanguageModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ui.adapters.HideCategoryAdapter;
import app.ui.adapters.LanguageAdapter;
import app.ui.adapters.SettingsAdapter;
import app.ui.adapters.SubtitleColorAdapter;
import data.SettingItem;
import kotlin.Unit;
import pro.dorvetia.player.R;

public class SettingActivity extends Activity {
    /** The languages the app's texts have. */
    static final String[] LANGUAGES = {"en", "hr", "bs", "sr", "sl", "de", "tr", "fr", "ar", "pt", "uk", "el",
            "da", "hi", "it", "es", "bg"};

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        prefs = getSharedPreferences("PREF", MODE_PRIVATE);
        List<SettingItem> items = Arrays.asList(
                new SettingItem(R.drawable.ic_logo, getString(R.string.setting_add_playlist)),
                new SettingItem(R.drawable.ic_logo, getString(R.string.setting_language)),
                new SettingItem(R.drawable.ic_logo, getString(R.string.setting_player)),
                new SettingItem(R.drawable.ic_logo, getString(R.string.setting_hide)),
                new SettingItem(R.drawable.ic_logo, getString(R.string.setting_subtitle)));
        RecyclerView grid = findViewById(R.id.recycler_setting);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new SettingsAdapter(items, 0, (item, index, click) -> {
            if ((Boolean) click) open((Integer) index);
            return Unit.INSTANCE;
        }));
    }

    private void open(int index) {
        switch (index) {
            case 0:
                startActivity(new Intent(this, ChangePlaylistActivity.class));
                break;
            case 1: {
                List<LanguageModel> names = new ArrayList<>();
                for (String code : LANGUAGES) names.add(new LanguageModel(new Locale(code).getDisplayLanguage(new Locale(code))));
                int chosen = Math.max(0, Arrays.asList(LANGUAGES).indexOf(com.dorvetia.common.L10n.lang(this)));
                Dialog d = list();
                show(d, new LanguageAdapter(names, chosen, (position, click) -> {
                    prefs.edit().putString("language_code", LANGUAGES[(Integer) position]).apply();
                    d.dismiss();
                    return Unit.INSTANCE;
                }));
                break;
            }
            case 2: {
                String[] players = getResources().getStringArray(R.array.setting_players);
                new AlertDialog.Builder(this).setTitle(R.string.setting_player)
                        .setSingleChoiceItems(players,
                                PlayerEngine.dialogCheckedIndex(this, prefs.getInt("external_player", 0)),
                                (dialog, which) -> {
                                    PlayerEngine.onExternalPlayerPicked(this, which);
                                    dialog.dismiss();
                                })
                        .show();
                break;
            }
            case 3: {
                List<String> names = new ArrayList<>();
                for (JSONObject c : LiveActivity.categories(this, "")) names.add(c.optString("name"));
                names.add(0, getString(R.string.setting_hide_none));
                String hidden = prefs.getString("hidden_category", "");
                Dialog d = list();
                show(d, new HideCategoryAdapter(names, Math.max(0, names.indexOf(hidden)), (position, click) -> {
                    prefs.edit().putString("hidden_category", (Integer) position == 0 ? "" : names.get((Integer) position)).apply();
                    return Unit.INSTANCE;
                }));
                break;
            }
            case 4: {
                String[] colors = getResources().getStringArray(R.array.subtitle_colors);
                int current = prefs.getInt("subtitle_color", Color.WHITE);
                int chosen = 0;
                for (int i = 0; i < colors.length; i++) if (Color.parseColor(colors[i]) == current) chosen = i;
                Dialog d = list();
                show(d, new SubtitleColorAdapter(colors, chosen, (position, click) -> {
                    prefs.edit().putInt("subtitle_color", Color.parseColor(colors[position])).apply();
                    return Unit.INSTANCE;
                }));
                break;
            }
        }
    }

    private Dialog list() {
        Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_list);
        return d;
    }

    private void show(Dialog d, RecyclerView.Adapter adapter) {
        RecyclerView list = d.findViewById(R.id.recycler_list);
        list.setLayoutManager(adapter instanceof SubtitleColorAdapter
                ? new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) : new LinearLayoutManager(this));
        list.setAdapter(adapter);
        d.show();
    }
}
