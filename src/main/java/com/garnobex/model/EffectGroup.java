package com.garnobex.model;

import java.util.ArrayList;

/**
 * An option group of the effect form: its position, field id, option ids and the selected one.
 */
public class EffectGroup {
    private int index;
    private String id, selected;
    private ArrayList<String> options = new ArrayList<>();

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }
}
