/*
 * Shows recipe categories in a pull-to-refresh list. The list is first filled from the local
 * database, sorted by F_SortCode, and then refreshed from a web API. Each category the server
 * returns is saved to the database and replaces the adapter's rows. Tapping a row opens
 * RecipesListActivity with that category's F_Id as the "id" extra. The data field is shared by the
 * click handler and the refresh callback, so a click indexes whatever list the latest refresh
 * installed.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;
import com.telrivel.smart.R;
import com.telrivel.smart.adapter.CategoryAdapter;
import com.telrivel.smart.adapter.ItemClickSupport;
import com.telrivel.smart.model.CategoryEntity;
import com.telrivel.smart.model.JsonResponse;
import com.telrivel.smart.model.SmartCallBack;
import com.telrivel.smart.utils.AppUtils;
import com.telrivel.smart.utils.DbHelper;
import com.telrivel.smart.utils.XUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_category)
public class CategoryActivity extends TempHeaderActivity implements
		PullToRefreshListener {
	@ViewInject(R.id.pullToRefreshRV)
	private PullToRefreshRecyclerView pullToRefreshRV;

	private List<CategoryEntity> data;

	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			init();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void init() throws DbException {
		tv_back.setText(R.string.title_recipes);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		pullToRefreshRV.setLayoutManager(linearLayoutManager);
		// Cached rows from earlier refreshes are shown at once, before any network reply arrives.
		data = DbHelper.getDb().selector(CategoryEntity.class)
				.orderBy("F_SortCode").findAll();
		// An empty table can give null here, so an empty list is used instead, which gives the
		// adapter a list to hold.
		if (data == null) {
			data = new ArrayList<CategoryEntity>();
		}
		adapter = new CategoryAdapter(this, R.layout.view_item_category, data);
		pullToRefreshRV.setAdapter(adapter);
		pullToRefreshRV.setPullRefreshEnabled(true);
		// Only pulling down is enabled, so onLoadMore below is never needed.
		pullToRefreshRV.setLoadingMoreEnabled(false);
		// The listener is set before the refresh below is started, so that first refresh reaches
		// this activity.
		pullToRefreshRV.setPullToRefreshListener(this);
		pullToRefreshRV.onRefresh();

		ItemClickSupport.addTo(pullToRefreshRV).setOnItemClickListener(
				new ItemClickSupport.OnItemClickListener() {

					@Override
					public void onItemClicked(RecyclerView recyclerView,
							int position, View v) {
						// position is offset by one for the pull-to-refresh header
						CategoryEntity c = data.get(position - 1);
						Intent intent = new Intent(CategoryActivity.this,
								RecipesListActivity.class);
						intent.putExtra("id", c.getF_Id());
						startActivity(intent);
					}
				});
	}

	@Override
	public void onRefresh() {
		String language = AppUtils.getLanguage(this);
		String url = "http://webapi.example/api/Cook/" + "GetCategoryList?mac=" + "&guid=" + "&language="
				+ language;
		XUtil.Post(url, null,
				new SmartCallBack<JsonResponse<List<CategoryEntity>>>() {

					@Override
					public void onSuccess(
							JsonResponse<List<CategoryEntity>> result) {
						super.onSuccess(result);
						// Only code 0 changes anything; any other code leaves the cached list on
						// screen.
						if (result.getCode() == 0) {
							for (CategoryEntity c : result.getResponse()) {
								try {
									// Rows are upserted one at a time; a failed save is printed
									// and the loop goes on with the next row.
									DbHelper.getDb().saveOrUpdate(c);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							// The field is reassigned as well as the adapter's list, so the click
							// handler indexes the same rows that are displayed.
							data = result.getResponse();
							adapter.setDatas(data);
							adapter.notifyDataSetChanged();
						}
						Log.e("result", result.toString());

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
					}

					@Override
					public void onFinished() {
						super.onFinished();
						// onFinished is called after either success or error, so the refresh
						// spinner is always stopped.
						pullToRefreshRV.setRefreshComplete();
					}
				});
	}

	@Override
	public void onLoadMore() {
	}
}
