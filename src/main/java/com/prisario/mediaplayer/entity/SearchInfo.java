package com.prisario.mediaplayer.entity;

import android.text.TextUtils;

/**
 * One entry of the search history: a keyword and when it was last searched.
 */
public class SearchInfo {

    private int id;
    private String name;
    private long date;

    public SearchInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The searched keyword.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Entries are the same when their keywords match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SearchInfo && TextUtils.equals(name, ((SearchInfo) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
