/*
 * Shows the cooking-guide layout, injected by the ContentView annotation, with its header title
 * set from a string resource.
 */
package com.telrivel.smart.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.telrivel.smart.R;
import com.telrivel.smart.model.CategoryEntity;

import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Uses XBaseActivity, not TempHeaderActivity. onCreate runs the base class setup, then init
 * sets the title.
 */
@ContentView(R.layout.activity_cookingguide)
public class CookingguideActivity extends XBaseActivity {
	@ViewInject(R.id.lv_guide)
	private ListView lv_guide;
	private List<CategoryEntity> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A DbException from init is printed, and creation goes on with the layout already in
			// place.
			init();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void init() throws DbException {
		tv_back.setText(R.string.title_cookguide);
	}
}
