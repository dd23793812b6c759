/*
 * Shows one of two text views, picked by the "content" extra: "pp" reveals mPPContent and "tos"
 * reveals mTOSContent, while any other value leaves both as the layout sets them.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrivel.smart.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_link)
public class LinkActivity extends XBaseActivity {


    @ViewInject(R.id.tos_content)
    private TextView mTOSContent;
    @ViewInject(R.id.pp_content)
    private TextView mPPContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The caller must supply this extra, since equals is called on it directly.
        String content = intent.getStringExtra("content");
        if (content.equals("pp")) {
            mPPContent.setVisibility(View.VISIBLE);
        } else if (content.equals("tos")) {
            mTOSContent.setVisibility(View.VISIBLE);
        }

    }
}
