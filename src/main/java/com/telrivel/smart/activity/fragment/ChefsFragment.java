/*
 * Lists chefs in a pull-to-refresh view. It first reads the local database sorted by F_SortCode,
 * then sends a POST to the chef API, started every time the list is set up. The inflated view is
 * cached in mView, so init runs once per fragment instance, and onDestroyView detaches the cached
 * view so a later onCreateView can return it. Fetched chefs are upserted into the database and
 * replace the adapter's list. Tapping a row opens ChefsDetailActivity with the chef's F_Id as the
 * "id" extra.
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
import com.telrivel.smart.activity.ChefsDetailActivity;
import com.telrivel.smart.adapter.ChefsAdapter;
import com.telrivel.smart.adapter.ItemClickSupport;
import com.telrivel.smart.model.ChefEntity;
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

@ContentView(R.layout.fragment_list)
public class ChefsFragment extends Fragment implements PullToRefreshListener {
    @ViewInject(R.id.pullToRefreshRV)
    private PullToRefreshRecyclerView pullToRefreshRV;
    private View mView;
    private ChefsAdapter adapter;
    private List<ChefEntity> data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and initialises. A DbException from init is logged, and the
        // view is returned with whatever setup finished before it.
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
        // Cached chefs come back ordered by F_SortCode. A null result, for example before anything
        // was stored, is replaced by an empty list below.
        data = DbHelper.getDb().selector(ChefEntity.class).orderBy("F_SortCode").findAll();
        if (data == null) {
            data = new ArrayList<ChefEntity>();
        }
        adapter = new ChefsAdapter(getActivity(), R.layout.view_item_chefs, data);
        pullToRefreshRV.setAdapter(adapter);
        pullToRefreshRV.setPullRefreshEnabled(true);
        pullToRefreshRV.setLoadingMoreEnabled(false);
        pullToRefreshRV.setPullToRefreshListener(this);
        // A refresh starts on every init, even when cached chefs were found, so the cached list
        // shows only until the server answers.
        pullToRefreshRV.onRefresh();
        ItemClickSupport.addTo(pullToRefreshRV).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                
                // The reported position is one ahead of the list index: position 1 opens the first
                // chef in the current data list.
                ChefEntity entity = data.get(position - 1);
                Intent intent = new Intent(getActivity(), ChefsDetailActivity.class);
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
        // The mac and guid parameters are sent empty, the language comes from AppUtils, and there
        // is no request body.
        XUtil.Post("http://api.recipes.example/api/Cook/GetChefiList" + "?mac=&guid=&language=" + AppUtils.getLanguage(getActivity()), null, new SmartCallBack<JsonResponse<List<ChefEntity>>>() {
            @Override
            public void onSuccess(JsonResponse<List<ChefEntity>> result) {
                super.onSuccess(result);
                // On a non-zero code, the cached list stays on screen and nothing is written; the
                // result is still logged.
                if (result.getCode() == 0) {
                    for (ChefEntity entity: result.getResponse()) {
                        try {
                            // Each chef is upserted separately, so a failed write is logged and
                            // the loop goes on with the next chef.
                            DbHelper.getDb().saveOrUpdate(entity);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // The response is shown in the order the server sends it, replacing the
                    // F_SortCode order of the cached list. Reassigning the field keeps the click
                    // handler indexing the shown list.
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
                // Completing the refresh here stops the indicator however the request ended.
                pullToRefreshRV.setRefreshComplete();
            }
        });
    }
}
