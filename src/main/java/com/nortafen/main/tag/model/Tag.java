package com.nortafen.main.tag.model;

/**
 * One tag of a tag list, as the server sends it: {"name": "..."}.
 */
public class Tag {
    private String name;

    public String getName() {
        return name;
    }
}
