/*
 * Lists the recipes of one chef, identified by the hosting activity's "id" extra, in a
 * pull-to-refresh view. Cached recipes whose F_ChefiId matches are shown first, and a POST for
 * that chef then runs each time the list is set up. The returned recipe list is upserted into the
 * database, with each recipe keeping the favourite already stored for it, and then replaces the
 * adapter's list. As in the other list fragments, the inflated view is cached in mView and
 * detached in onDestroyView. Tapping a recipe opens GoodActivity with its F_Id as the "id" extra.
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
import com.telrivel.smart.activity.GoodActivity;
import com.telrivel.smart.adapter.ItemClickSupport;
import com.telrivel.smart.adapter.RecipeAdapter;
import com.telrivel.smart.model.ChefExEntity;
import com.telrivel.smart.model.GoodEntity;
import com.telrivel.smart.model.JsonResponse;
import com.telrivel.smart.model.SmartCallBack;
import com.telrivel.smart.utils.DbHelper;
import com.telrivel.smart.utils.XUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;

public class ChefsRecipesFragment extends Fragment implements PullToRefreshListener {
    @ViewInject(R.id.pullToRefreshRV)
    private PullToRefreshRecyclerView pullToRefreshRV;
    private View mView;
    private RecipeAdapter adapter;
    private List<GoodEntity> data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            // Only the first call inflates this fragment's own layout and runs init. A DbException
            // from init is logged.
            mView = inflater.inflate(R.layout.fragment_chefs_recipes, container, false);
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
        // findAll can return null, for example before any recipe was stored, so an empty list is
        // used instead.
        data = DbHelper.getDb().selector(GoodEntity.class).where("F_ChefiId", "=", getActivity().getIntent().getStringExtra("id")).findAll();
        if (data == null) {
            data = new ArrayList<GoodEntity>();
        }
        adapter = new RecipeAdapter(getActivity(), R.layout.view_item_recipe, data);
        pullToRefreshRV.setAdapter(adapter);
        pullToRefreshRV.setPullRefreshEnabled(true);
        pullToRefreshRV.setLoadingMoreEnabled(false);
        pullToRefreshRV.setPullToRefreshListener(this);
        // The network refresh runs on every init, whether or not cached recipes were found.
        pullToRefreshRV.onRefresh();
        ItemClickSupport.addTo(pullToRefreshRV).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The reported position is one ahead of the list index, so position 2 opens the
                // recipe at index 1.
                GoodEntity entity = data.get(position - 1);
                Intent intent = new Intent(getActivity(), GoodActivity.class);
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
        // The chef id is appended to the query string as is, and unlike the category and chef
        // requests no language parameter is sent.
        XUtil.Post("http://api.recipes.example/api/Cook/GetAnChefi" + "?mac=&guid=&" + "F_Id=" + getActivity().getIntent().getStringExtra("id"), null, new SmartCallBack<JsonResponse<ChefExEntity>>() {
            @Override
            public void onSuccess(JsonResponse<ChefExEntity> result) {
                super.onSuccess(result);
                // A non-zero code leaves the cache and the shown list unchanged, and only the log
                // line below runs.
                if (result.getCode() == 0) {
                    for (GoodEntity entity: result.getResponse().getGoodList()) {
                        try {
                            // A failed save is logged, and the remaining recipes are still cached.
                            // The answer carries no favourite, so the stored row's one is kept.
                            // Before the first save there is no table to read.
                            SqlInfo sql = new SqlInfo("SELECT favorite FROM good WHERE F_Id = ?");
                            // The bound value fills the single ? placeholder, so the lookup
                            // matches exactly this recipe's F_Id.
                            sql.addBindArg(new KeyValue("F_Id", entity.getF_Id()));
                            DbModel stored = DbHelper.getDb().getTable(GoodEntity.class).tableIsExists() ? DbHelper.getDb().findDbModelFirst(sql) : null;
                            // getInt returns 0 when the column is null. When no row matches,
                            // stored is null and the entity is saved with the favourite value it
                            // already holds.
                            if (stored != null) entity.setFavorite(stored.getInt("favorite", 0));
                            DbHelper.getDb().saveOrUpdate(entity);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the recipes in this answer are shown afterwards. Cached rows for the
                    // chef that the answer omits stay in the database but leave the list, and the
                    // click handler reads the reassigned field.
                    data = result.getResponse().getGoodList();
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
                // Completing the refresh here stops the indicator after success and failure alike.
                pullToRefreshRV.setRefreshComplete();
            }
        });
    }
}
