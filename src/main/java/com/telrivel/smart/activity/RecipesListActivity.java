/*
 * Shows the goods of one category, given by the "id" intent extra, as a pull-to-refresh list. The
 * list first shows rows cached in the local database, sorted by F_SortCode. Then init starts a
 * refresh, and the server's answer is written back to the cache and replaces the list. The field
 * data is shared by the adapter setup, the refresh callback and the click listener, which reads it
 * at click time and opens GoodActivity for the tapped item's F_Id. Loading more is turned off.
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
import com.telrivel.smart.adapter.ItemClickSupport;
import com.telrivel.smart.adapter.RecipeAdapter;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recipes_list)
public class RecipesListActivity extends TempHeaderActivity implements PullToRefreshListener{


    @ViewInject(R.id.pullToRefreshRV)
    private PullToRefreshRecyclerView pullToRefreshRV;
    private RecipeAdapter adapter;
    private List<GoodEntity> data;

    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is missing; it is used both as the cache filter and in the
        // request URL.
        categoryId=getIntent().getStringExtra("id");
        try {
            init();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void init() throws DbException {
        tv_back.setText(R.string.title_recipes);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pullToRefreshRV.setLayoutManager(layoutManager);
        // Rows saved by earlier refreshes, so the list has content before the network answers.
        this.data=DbHelper.getDb().selector(GoodEntity.class).orderBy("F_SortCode").where("F_CategoryId","=",categoryId).findAll();
        // A null result is replaced by an empty list so the adapter and the click listener always
        // hold a list.
        if(this.data==null) {
            this.data = new ArrayList<GoodEntity>();
        }
        this.adapter=new RecipeAdapter(this,R.layout.view_item_recipe,this.data);
        pullToRefreshRV.setAdapter(adapter);
        pullToRefreshRV.setPullRefreshEnabled(true);
        pullToRefreshRV.setLoadingMoreEnabled(false);
        pullToRefreshRV.setPullToRefreshListener(this);
        ItemClickSupport.addTo(pullToRefreshRV).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Reads the field at click time, so after a refresh it indexes the server list set
                // in onSuccess. Positions are shifted by one: position 1 maps to data entry 0.
                GoodEntity entity=data.get(position-1);
                Intent intent=new Intent(RecipesListActivity.this,GoodActivity.class);
                intent.putExtra("id",entity.getF_Id());
                RecipesListActivity.this.startActivity(intent);
            }
        });

        // Starts the first refresh right after the cached rows are shown.
        pullToRefreshRV.onRefresh();
    }

    @Override
    public void onRefresh() {
        // The category id is appended as it is; a null id becomes the text "null" in the query.
        XUtil.Post("http://webapi.cookbook.example/api/Cook/GetGoodList?mac=&guid=&F_CategoryId="+categoryId, null, new SmartCallBack<JsonResponse<List<GoodEntity>>>() {
            @Override
            public void onSuccess(JsonResponse<List<GoodEntity>> result) {
                super.onSuccess(result);
                // Only code 0 updates the cache and the list; any other code leaves the cached
                // list on screen, and onFinished still ends the refresh.
                if(result.getCode()==0){
                    for (GoodEntity goodEntity:result.getResponse()) {
                        try {
                            // Each item is saved or updated one by one, so the next open shows it
                            // from the cache. A failed write is logged and the loop goes on.
                            // The answer carries no favourite, so the stored row's one is kept.
                            // Before the first save there is no table to read.
                            SqlInfo sql = new SqlInfo("SELECT favorite FROM good WHERE F_Id = ?");
                            sql.addBindArg(new KeyValue("F_Id", goodEntity.getF_Id()));
                            // stored stays null when the table or the row is missing, so a new
                            // item keeps whatever favorite value the server object already holds.
                            DbModel stored = DbHelper.getDb().getTable(GoodEntity.class).tableIsExists() ? DbHelper.getDb().findDbModelFirst(sql) : null;
                            if (stored != null) goodEntity.setFavorite(stored.getInt("favorite", 0));
                            DbHelper.getDb().saveOrUpdate(goodEntity);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // Replaces the list rather than merging, so items missing from the answer drop
                    // off the screen while their cached rows stay in the database.
                    RecipesListActivity.this.data=result.getResponse();
                    adapter.setDatas(RecipesListActivity.this.data);
                    adapter.notifyDataSetChanged();
                }
                Log.e("result",result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error, so the refresh indicator always stops.
                pullToRefreshRV.setRefreshComplete();
            }
        });

    }

    @Override
    public void onLoadMore() {

    }

}
