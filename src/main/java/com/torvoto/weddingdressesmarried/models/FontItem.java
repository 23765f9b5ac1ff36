package com.torvoto.weddingdressesmarried.models;

/**
 * One entry of the font list: the font's asset name without the .ttf extension.
 */
public class FontItem {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
