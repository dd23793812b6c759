package com.telrivel.smart.model;

import java.util.List;

/**
 * One part of a recipe's ingredients or methods: a title and its lines, parsed from
 * {"title":...,"contant":[...]}.
 */
public class ListPartEntity {
    private String title;
    private List<String> contant;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getContant() {
        return contant;
    }

    public void setContant(List<String> contant) {
        this.contant = contant;
    }
}
