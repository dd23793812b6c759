package com.telrivel.smart.model;

import java.util.List;

/**
 * A chef as GetAnChefi returns it, with the chef's recipes.
 */
public class ChefExEntity extends ChefEntity {
    private List<GoodEntity> goodList;

    public List<GoodEntity> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<GoodEntity> goodList) {
        this.goodList = goodList;
    }
}
