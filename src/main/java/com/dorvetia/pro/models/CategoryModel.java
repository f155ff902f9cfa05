package com.dorvetia.pro.models;

/**
 * A category of live channels, movies or series.
 */
public class CategoryModel {
    private String name;

    public CategoryModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
