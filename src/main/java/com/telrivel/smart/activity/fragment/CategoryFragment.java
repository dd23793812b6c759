/*
 * Shows recipe categories in a pull-to-refresh list, filled first from the local database and then
 * from a POST to the category API. The inflated view is kept in mView, so init runs once per
 * fragment instance, later onCreateView calls return that same view, and onDestroyView detaches it
 * from its old parent. A successful refresh writes each fetched category to the database and hands
 * the new list to the adapter, keeping the data field and the adapter on one list. Tapping a row
 * opens RecipesListActivity with that category's F_Id as the "id" extra.
 */
package com.telrivel.smart.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;
import com.telrivel.smart.R;
import com.telrivel.smart.activity.RecipesListActivity;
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
import org.xutils.view.annotation.ViewInject;

public class CategoryFragment extends Fragment implements PullToRefreshListener {
    @ViewInject(R.id.pullToRefreshRV)
    private PullToRefreshRecyclerView pullToRefreshRV;
    private View mView;
    private CategoryAdapter adapter;
    private List<CategoryEntity> data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and initialises. A DbException from init is logged, and the
        // view is returned with whatever setup finished before the failure.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_list, container, false);
            pullToRefreshRV = mView.findViewById(R.id.pullToRefreshRV);
            try {
                init();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the cached view so it can be re-attached later
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    private void init() throws DbException {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        pullToRefreshRV.setLayoutManager(manager);
        // findAll can return null, for example before any category has been stored. An empty list
        // is used in that case so the adapter and the click handler never index null.
        data = DbHelper.getDb().selector(CategoryEntity.class).findAll();
        if (data == null) {
            data = new ArrayList<CategoryEntity>();
        }
        adapter = new CategoryAdapter(getActivity(), R.layout.view_item_category, data);
        pullToRefreshRV.setAdapter(adapter);
        pullToRefreshRV.setPullRefreshEnabled(true);
        pullToRefreshRV.setLoadingMoreEnabled(false);
        pullToRefreshRV.setPullToRefreshListener(this);
        // The network is queried automatically only when the cache is empty. When cached rows
        // exist, they are shown and the user must pull to refresh.
        if (data.size() == 0) {
            pullToRefreshRV.onRefresh();
        }
        ItemClickSupport.addTo(pullToRefreshRV).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The reported position is one ahead of the list index, so position 3 opens the
                // entry at index 2 of the current data list.
                CategoryEntity entity = data.get(position - 1);
                Intent intent = new Intent(getActivity(), RecipesListActivity.class);
                intent.putExtra("id", entity.getF_Id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadMore() {
        //暂无更多功能
    }

    @Override
    public void onRefresh() {
        // The mac and guid parameters are sent empty, the language comes from AppUtils, and the
        // request carries no body.
        XUtil.Post("http://api.recipes.example/api/Cook/GetCategoryList" + "?mac=&guid=&language=" + AppUtils.getLanguage(getActivity()), null, new SmartCallBack<JsonResponse<List<CategoryEntity>>>() {
            @Override
            public void onSuccess(JsonResponse<List<CategoryEntity>> result) {
                super.onSuccess(result);
                // A non-zero code leaves the database, the list and the adapter as they were, but
                // the result is still logged below.
                if (result.getCode() == 0) {
                    for (CategoryEntity entity: result.getResponse()) {
                        try {
                            // Each category is upserted on its own, so one failed write is logged
                            // and the rest are still stored.
                            DbHelper.getDb().saveOrUpdate(entity);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // The field is reassigned, not refilled, so the click handler, which reads
                    // data, indexes the same list the adapter now shows.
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
                // Ending the refresh here, rather than in onSuccess, stops the indicator whether
                // the request succeeded or failed.
                pullToRefreshRV.setRefreshComplete();
            }
        });
    }
}
