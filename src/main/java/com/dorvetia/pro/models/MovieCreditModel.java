package com.dorvetia.pro.models;

/**
 * A credit (cast or crew member) of a movie; poster_path is relative to ImageUrls.imageBaseUrl.
 */
public class MovieCreditModel {
    private String title;
    private String poster_path;

    public MovieCreditModel(String title, String poster_path) {
        this.title = title;
        this.poster_path = poster_path;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster_path() {
        return poster_path;
    }
}
