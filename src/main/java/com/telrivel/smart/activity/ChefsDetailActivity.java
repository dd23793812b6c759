/*
 * Shows one chef, chosen by the "id" intent extra. The chef's full name is read from the local
 * database and shown in the header. Below it is a two-page pager: details at index 0 and the
 * chef's recipes at index 1. The pager is linked to a radio group in both directions. Swiping
 * checks the matching button, and checking a button moves the pager.
 */
package com.telrivel.smart.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrivel.smart.R;
import com.telrivel.smart.activity.fragment.ChefsDetailFragment;
import com.telrivel.smart.activity.fragment.ChefsRecipesFragment;
import com.telrivel.smart.model.ChefEntity;
import com.telrivel.smart.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chefs_detail)
public class ChefsDetailActivity extends TempHeaderActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.rg_sort)
	RadioGroup rg_sort;

	@ViewInject(R.id.viewPager)
	ViewPager viewPager;

	@ViewInject(R.id.tv_chefiname_top)
	TextView tv_chefiname_top;

	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initController();
		tv_back.setText(R.string.title_chefs);
	}

	private void initController() {
		// The id comes from whichever screen started this activity and is matched against the F_Id
		// column.
		String id = getIntent().getStringExtra("id");
		try {
			// findFirst returns the first chef row whose F_Id equals the extra. If a DbException
			// is thrown, it is printed, the name is left unset, and the pager is still built.
			ChefEntity c = DbHelper.getDb().selector(ChefEntity.class)
					.where("F_Id", "=", id).findFirst();
			tv_chefiname_top.setText(c.getF_FullName());
		} catch (DbException e) {
			e.printStackTrace();
		}
		rg_sort.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(this);

		fragments = new ArrayList<Fragment>();
		fragments.add(new ChefsDetailFragment());
		// The list order sets the page indices used by both switch statements below: 0 is details
		// and 1 is recipes.
		fragments.add(new ChefsRecipesFragment());

		viewPager.setAdapter(new FragmentPagerAdapter(
				this.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Swiping to page 0 checks rb_chefs, and swiping to page 1 checks rb_recipes. Other
		// positions leave the buttons alone.
		switch (position) {
		case 0:
			rg_sort.check(R.id.rb_chefs);
			break;
		case 1:
			rg_sort.check(R.id.rb_recipes);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// A checked button moves the pager to its page; the same pairing as onPageSelected keeps
		// the two listeners in step.
		switch (checkedId) {
		case R.id.rb_chefs:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb_recipes:
			viewPager.setCurrentItem(1);
			break;
		}
	}
}
