package com.dorvetia.pro.models;

/**
 * A season of a series.
 */
public class Season {
    private String name;

    public Season(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
