package com.dorvetia.pro.models;

/**
 * A past programme of a channel that can be watched again.
 */
public class CatchUpEpg {
    private String name;

    public CatchUpEpg(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
