package com.selderel.y3distribution_ng.entities.settings;

public class SelectionButtonItem {
    private final String id;
    private final String title;

    // The second argument is not kept: nothing reads it.
    public SelectionButtonItem(String id, String subtitle, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
