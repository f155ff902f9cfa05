package com.dorvetia.pro.models;

/**
 * A movie of the VOD list.
 */
public class MovieModel {
    private String name;
    private String rating;
    private String stream_icon;
    private boolean is_favorite;
    private int pro;

    public MovieModel(String name, String rating, String stream_icon, boolean is_favorite, int pro) {
        this.name = name;
        this.rating = rating;
        this.stream_icon = stream_icon;
        this.is_favorite = is_favorite;
        this.pro = pro;
    }

    public String getName() {
        return name;
    }

    /** Throws while the movie has no rating, as an unset required property does. */
    public String getRating() {
        if (rating == null) throw new IllegalStateException("rating has not been set");
        return rating;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    /** Watched share in percent, 0 when never started. */
    public int getPro() {
        return pro;
    }
}
