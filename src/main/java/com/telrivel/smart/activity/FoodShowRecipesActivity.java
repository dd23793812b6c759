/*
 * Shows the activity_food_show_recipes layout through @ContentView and adds nothing beyond the
 * base onCreate.
 */
package com.telrivel.smart.activity;

import android.os.Bundle;

import com.telrivel.smart.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_food_show_recipes)
public class FoodShowRecipesActivity extends XBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
