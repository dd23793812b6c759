/*
 * Support screen with three tappable texts. Privacy and terms both open LinkActivity and choose
 * the page with the "content" extra "pp" or "tos". Shop opens ShopActivity with a fixed store
 * address.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telrivel.smart.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_support)
public class SupportActivity extends XBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(value = R.id.tv_privacy, type = View.OnClickListener.class)
    private void onPPClick(View v) {
        Intent intent = new Intent(SupportActivity.this, LinkActivity.class);
        // LinkActivity receives only this key. "pp" here and "tos" in onTosClick are the sole
        // difference between the two handlers.
        intent.putExtra("content", "pp");
        startActivity(intent);
   
    }

    @Event(value = R.id.tv_terms, type = View.OnClickListener.class)
    private void onTosClick(View v) {
        Intent intent = new Intent(SupportActivity.this, LinkActivity.class);
        intent.putExtra("content", "tos");
        startActivity(intent);

    }

    @Event(value = R.id.tv_shop, type = View.OnClickListener.class)
    private void onShopClick(View v) {
        Intent shopIntent = new Intent(SupportActivity.this, ShopActivity.class);
        // The key must match the "LINK" extra that ShopActivity.onCreate reads, or that activity
        // receives null as its link.
        shopIntent.putExtra("LINK", "http://www.poolstore.example/chi/estore/");
        startActivity(shopIntent);
    }

}
