/*
 * Lists locally stored recipes marked as favorite in a pull-to-refresh list. Tapping one opens
 * GoodActivity with its id. init queries the xUtils database once and builds the adapter.
 * onRefresh runs the same query again and gives the new list to the adapter. Load-more is turned
 * off, so onLoadMore is never used.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;
import com.telrivel.smart.R;
import com.telrivel.smart.adapter.ItemClickSupport;
import com.telrivel.smart.adapter.RecipeAdapter;
import com.telrivel.smart.model.GoodEntity;
import com.telrivel.smart.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recipes_list)
public class FavoriteActivity extends TempHeaderActivity implements PullToRefreshListener {
    private RecipeAdapter adapter;
    private List<GoodEntity> data;
    @ViewInject(R.id.pullToRefreshRV)
    private PullToRefreshRecyclerView pullToRefreshRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the query throws, the error is only printed, and the rest of init is skipped, adapter
        // setup included.
        try {
            init();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    private void init() throws DbException{
        tv_back.setText(R.string.title_favorites);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pullToRefreshRV.setLayoutManager(layoutManager);
        // Selects rows whose favorite column equals "1". A null result becomes an empty list so
        // the adapter and the click handler always get a list.
        data = DbHelper.getDb().selector(GoodEntity.class).where("favorite","=","1").findAll();
        if(data==null)
            data = new ArrayList<>();
        adapter = new RecipeAdapter(this,R.layout.view_item_recipe,data);
        pullToRefreshRV.setAdapter(adapter);
        pullToRefreshRV.setPullRefreshEnabled(true);
        pullToRefreshRV.setLoadingMoreEnabled(false);
        pullToRefreshRV.setPullToRefreshListener(this);
        ItemClickSupport.addTo(pullToRefreshRV).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The position is shifted by one before indexing, so position 1 maps to
                // data.get(0). The handler reads the data field, so it sees each list assigned by
                // onRefresh.
                GoodEntity tmp = data.get(position-1);
                Intent intent = new Intent(FavoriteActivity.this,GoodActivity.class);
                intent.putExtra("id",tmp.getF_Id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        try {
            // If this throws, data keeps its previous list and the adapter is refreshed with that
            // list.
            data = DbHelper.getDb().selector(GoodEntity.class).where("favorite","=","1").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(data==null)
            data = new ArrayList<>();
        adapter.setDatas(data);
        adapter.notifyDataSetChanged();
        // The refresh indicator is ended even when the query failed.
        pullToRefreshRV.setRefreshComplete();
    }

    @Override
    public void onLoadMore() {

    }
}
