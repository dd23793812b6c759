/*
 * Shows one chef's picture, name, description and experience from the local database, together
 * with that chef's cached recipes, with the chef taken from the hosting activity's "id" extra. The
 * header is filled once, when the view is first inflated. The recipe list gets a new query and
 * adapter on each onCreateView call and is refilled in place whenever the fragment becomes
 * visible. No network request is made here.
 */
package com.telrivel.smart.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivel.smart.R;
import com.telrivel.smart.adapter.RecipeAdapter;
import com.telrivel.smart.model.ChefEntity;
import com.telrivel.smart.model.GoodEntity;
import com.telrivel.smart.utils.DbHelper;
import com.telrivel.smart.utils.xUtilsImageUtils;
import com.telrivel.smart.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class ChefsDetailFragment extends Fragment {

    private RecipeAdapter adapter;
    private RecyclerView lv_recipes;
    private List<GoodEntity> data;
    private ImageView chefiimgUrl;
    private TextView tv_chefiname;
    private TextView tv_chefidescribe;
    private TextView tv_chefiexperience;
    FullyLinearLayoutManager mLayoutManager;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new layout manager is made on every call, even though the view itself is inflated only
        // once.
        mLayoutManager = new FullyLinearLayoutManager(getContext());
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_chefs_detail, container, false);
            chefiimgUrl = mView.findViewById(R.id.chefiimgUrl);
            tv_chefiname = mView.findViewById(R.id.tv_chefiname);
            tv_chefidescribe = mView.findViewById(R.id.tv_chefidescribe);
            tv_chefiexperience = mView.findViewById(R.id.tv_chefiexperience);
            initView();
        }

        // Unlike the chef header, the recipes are re-read on every call, filtered by F_ChefiId
        // equal to the activity's "id" extra. A failed or empty query leaves an empty list.
        try {
            data = DbHelper.getDb().selector(GoodEntity.class).where("F_ChefiId", "=", getActivity().getIntent().getStringExtra("id")).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (data == null) {
            data = new ArrayList<GoodEntity>();
        }
        // A fresh adapter wraps the current data list, and setUserVisibleHint later mutates that
        // same list.
        adapter = new RecipeAdapter(getActivity(), R.layout.view_item_recipe, data);
        lv_recipes = mView.findViewById(R.id.lv_recipes);
        lv_recipes.setLayoutManager(mLayoutManager);
        lv_recipes.setAdapter(adapter);
        // The recipe list is hidden, but setUserVisibleHint still keeps its contents current.
        lv_recipes.setVisibility(View.GONE);

        return mView;
    }

    private void initView() {
        try {
            ChefEntity entity = DbHelper.getDb().selector(ChefEntity.class).where("F_Id", "=", getActivity().getIntent().getStringExtra("id")).findFirst();
            // Relative image paths are resolved against the API host
            xUtilsImageUtils.display(chefiimgUrl, entity.getF_ChefiImgUrl().startsWith("http") ? entity.getF_ChefiImgUrl() : "http://api.recipes.example" + entity.getF_ChefiImgUrl());
            tv_chefiname.setText(entity.getF_FullName());
            tv_chefidescribe.setText(entity.getF_ChefiDescribe());
            tv_chefiexperience.setText(entity.getF_ChefiExperience());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter check skips calls that arrive before onCreateView has built the list. With
        // the non-short-circuit &, both operands are always evaluated.
        if (isVisibleToUser & adapter != null) {
            try {
                // The list is refilled in place because the adapter holds this same instance, so
                // notifyDataSetChanged is enough. If the query throws, or finds no recipe table yet,
                // the list is left empty.
                data.clear();
                List<GoodEntity> found = DbHelper.getDb().selector(GoodEntity.class).where("F_ChefiId", "=", getActivity().getIntent().getStringExtra("id")).findAll();
                if (found != null) {
                    data.addAll(found);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }
}
