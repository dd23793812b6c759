package com.telrivel.smart.model;

/**
 * One row of the recipe detail list: type 0 is a section title, type 1 a line of text.
 */
public class ItemLineEntity {
    private int type;
    private String content;

    public ItemLineEntity(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
