package com.dorvetia.pro.models;

/**
 * An episode of a series season.
 */
public class EpisodeModel {
    private String name;

    public EpisodeModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
