/*
 * Stand-in of the host app's movies screen: a category column, the header LiveUi fades, a movie
 * grid in VodAdapter over realm results of the picked category (assets/movies.json) and a sort
 * spinner. A movie click opens its credits; a long click toggles its favourite star.
 */
package com.dorvetia.pro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvetia.pro.models.CategoryModel;
import com.dorvetia.pro.models.MovieModel;
import com.dorvetia.pro.view.CustomSpinner;
import com.dorvetia.pro.view.LiveVerticalGridView;
import com.dorvetia.ui.LiveUi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import app.ui.adapters.CategoryAdapter;
import app.ui.adapters.SortAdapter;
import app.ui.adapters.VodAdapter;
import data.ImageUrls;
import io.realm.RealmResults;
import kotlin.Unit;
import pro.dorvetia.player.R;

public class MovieActivity extends Activity implements VodAdapter.VodActionListener {
    private final Map<MovieModel, JSONArray> credits = new IdentityHashMap<>();
    private final List<List<MovieModel>> categories = new ArrayList<>();
    private List<MovieModel> shown = new ArrayList<>();
    private RecyclerView grid;
    private int sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        List<CategoryModel> names = new ArrayList<>();
        try (InputStream in = getAssets().open("movies.json")) {
            JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            ImageUrls.imageBaseUrl = all.getString("image_base");
            JSONArray cats = all.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                names.add(new CategoryModel(cats.getJSONObject(i).getString("name")));
                List<MovieModel> movies = new ArrayList<>();
                JSONArray ms = cats.getJSONObject(i).getJSONArray("movies");
                for (int j = 0; j < ms.length(); j++) {
                    JSONObject m = ms.getJSONObject(j);
                    MovieModel model = new MovieModel(m.getString("name"), m.has("rating") ? m.getString("rating") : null,
                            m.getString("poster"), m.getBoolean("favorite"), m.getInt("progress"));
                    credits.put(model, m.getJSONArray("credits"));
                    movies.add(model);
                }
                categories.add(movies);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        grid = findViewById(R.id.recycler_vod);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        final LiveVerticalGridView categoryList = findViewById(R.id.recycler_category);
        categoryList.setAdapter(new CategoryAdapter(names, (category, position, click) -> {
            ((TextView) findViewById(R.id.txt_category)).setText(category.getName());
            shown = categories.get(position);
            show();
            RecyclerView.ViewHolder row = categoryList.findViewHolderForAdapterPosition(position);
            if (click && row != null) LiveUi.onItemClick(row.itemView);
            return Unit.INSTANCE;
        }));
        CustomSpinner spinner = findViewById(R.id.spinner_sort);
        spinner.setAdapter(new SortAdapter(this, Arrays.asList(getResources().getStringArray(R.array.movie_sorts))));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sort = position;
                show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The picked category's movies in the chosen order. */
    private void show() {
        List<MovieModel> sorted = new ArrayList<>(shown);
        if (sort == 1) {
            sorted.sort(Comparator.comparing(MovieModel::getName));
        } else if (sort == 2) {
            sorted.sort(Comparator.comparingDouble(m -> -rating(m)));
        }
        VodAdapter adapter = new VodAdapter(this, new RealmResults<>(sorted), true);
        adapter.listener = this;
        grid.setAdapter(adapter);
    }

    private static double rating(MovieModel m) {
        try {
            return Double.parseDouble(m.getRating());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public void onPositionSelected(int position) {
        grid.scrollToPosition(position);
    }

    @Override
    public void onItemClick(MovieModel movie, int position) {
        JSONArray list = credits.get(movie);
        String[] names = new String[list.length()];
        String[] pictures = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            names[i] = list.optJSONArray(i).optString(0);
            pictures[i] = list.optJSONArray(i).optString(1);
        }
        startActivity(new Intent(this, MovieCreditActivity.class)
                .putExtra(MovieCreditActivity.EXTRA_TITLE, movie.getName())
                .putExtra(MovieCreditActivity.EXTRA_NAMES, names)
                .putExtra(MovieCreditActivity.EXTRA_PICTURES, pictures));
    }

    @Override
    public void onItemFocused(MovieModel movie, int position) {
        ((TextView) findViewById(R.id.txt_movie_title)).setText(movie.getName());
    }

    @Override
    public void onItemLongClick(MovieModel movie, int position) {
        movie.setIs_favorite(!movie.isIs_favorite());
        grid.getAdapter().notifyItemChanged(position);
    }
}
