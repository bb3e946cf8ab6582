package com.elvator.inputmethod;

/**
 * One row of the shortcut and common-phrases menus: the spoken and drawn text, and the id that
 * ListMenuView hands to its item callback.
 */
public class MenuItem2 {
    private String text;
    private final int id;

    public MenuItem2(String text, int id) {
        this.text = text;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
