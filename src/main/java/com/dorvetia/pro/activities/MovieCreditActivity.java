package com.dorvetia.pro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.MovieCreditModel;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapters.MovieCreditAdapter;
import callbacks.ActivityHolder;
import data.ImageUrls;
import images.ImageLoader;
import pro.dorvetia.player.R;

/**
 * A movie's credits: a row of credit cards, and the chosen credit's name and picture. The first
 * credit is chosen when the screen opens.
 */
public class MovieCreditActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NAMES = "credit_names";
    public static final String EXTRA_PICTURES = "credit_pictures";

    private TextView creditName;
    private ImageView creditPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_credit);
        creditName = findViewById(R.id.txt_credit_name);
        creditPicture = findViewById(R.id.image_credit);
        ((TextView) findViewById(R.id.txt_movie_name)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        String[] names = getIntent().getStringArrayExtra(EXTRA_NAMES);
        String[] pictures = getIntent().getStringArrayExtra(EXTRA_PICTURES);
        List<MovieCreditModel> credits = new ArrayList<>();
        for (int i = 0; names != null && i < names.length; i++) {
            credits.add(new MovieCreditModel(names[i], pictures != null && i < pictures.length ? pictures[i] : null));
        }
        MovieCreditAdapter adapter = new MovieCreditAdapter(this, credits);
        adapter.callback = new ActivityHolder(this);
        adapter.selectedPosition = credits.isEmpty() ? -1 : 0;
        RecyclerView list = findViewById(R.id.recycler_credit);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /** Shows the chosen credit's name and picture. */
    public void showCredit(MovieCreditModel credit) {
        creditName.setText(credit.getTitle());
        ImageLoader.load(this, creditPicture, ImageUrls.imageBaseUrl + credit.getPoster_path(), null);
    }
}
