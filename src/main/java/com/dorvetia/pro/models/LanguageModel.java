package com.dorvetia.pro.models;

/**
 * A language the app's texts can be shown in.
 */
public class LanguageModel {
    private String name;

    public LanguageModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
