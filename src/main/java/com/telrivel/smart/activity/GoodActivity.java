/*
 * Shows one product record from the local database as a detail page, with its title, image,
 * ingredient and method list, the first process step's temperature and duration, and up to two
 * embedded video players. onCreate loads the record by the intent's "id" extra and init builds the
 * whole page from it once. queryTempDataCallBack copies workState and tempType from a device
 * object; those two values pick the button label, the temperature unit and whether a click starts
 * or stops cooking. Start and stop send commands through msgHelper, and on success open
 * TemconfigActivity and finish this page. The WebChromeClient handles full-screen video, and each
 * player's listener stops the other players when it starts playing.
 */
package com.telrivel.smart.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.alibaba.fastjson.JSON;
import com.telrivel.smart.R;
import com.telrivel.smart.adapter.GoodDetailAdapter;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.model.GoodEntity;
import com.telrivel.smart.model.ItemLineEntity;
import com.telrivel.smart.model.ListPartEntity;
import com.telrivel.smart.model.ProcessEntity;
import com.telrivel.smart.utils.DbHelper;
import com.telrivel.smart.utils.TempUtil;
import com.telrivel.smart.utils.xUtilsImageUtils;
import com.telrivel.smart.view.player.YoutubePlayerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>
 * des：产品详情页
 */
@ContentView(R.layout.activity_good)
public class GoodActivity extends TempHeaderActivity {

    /**
     * 标题
     */
    @ViewInject(R.id.tvTitle)
    TextView tvTitle;
    /**
     * 图标
     */
    @ViewInject(R.id.iv_url)
    ImageView iv_url;

    /**
     * 温度
     */
    @ViewInject(R.id.tvTemperature)
    TextView tvTemperature;
    /**
     * 时间
     */
    @ViewInject(R.id.tvTime)
    TextView tvTime;
    /**
     * 喜欢
     */
    @ViewInject(R.id.btn_favorite)
    ImageButton btn_favorite;
    /**
     * 列表
     */
    @ViewInject(R.id.lv_details)
    ListView lv_details;

    /**
     * 执行
     */
    @ViewInject(R.id.btn_cooking)
    Button btn_cooking;

    /**
     * Record loaded in onCreate; init and every click handler read it without a null check, so it
     * must be set before init runs.
     */
    private GoodEntity good;
    /**
     * Steps parsed from the record's process JSON; only the first step is used, for temperature
     * and duration, so the list must not be empty.
     */
    private List<ProcessEntity> process;
    /**
     * Flattened rows for the detail list: a type-0 row for each section title, followed by type-1
     * rows for that section's lines.
     */
    private List<ItemLineEntity> itemLineEntities = new ArrayList<ItemLineEntity>();

    /**
     * Messages are sent with a constant's ordinal and decoded with values()[what], so reordering
     * these constants changes which case runs.
     */
    private enum handler_key {
        GETTEMP_SUCCESS,
        PROGRESS_SHOW,
        PROGRESS_DISMISS,
        GETFAVORIT,
    }

    /**
     * Created while the activity is built, so it runs on the main thread's looper; success
     * callbacks post PROGRESS_DISMISS here rather than dismissing directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An out-of-range what throws ArrayIndexOutOfBoundsException; GETTEMP_SUCCESS and
            // GETFAVORIT fall through the switch and do nothing.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case PROGRESS_SHOW:
                    p.setMessage("start cooking...");
                    p.show();
                    break;
                case PROGRESS_DISMISS:
                    p.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userId is filled only for a logged-in account; otherwise it keeps the inherited value
        // and is still passed to the start and stop commands.
        if (AC.accountMgr().isLogin()) {
            userId = MainApplication.mUser.getUserId();
        }

        try {
            // If the query throws, the exception is only printed and good stays null before init
            // runs.
            good = DbHelper.getDb().selector(GoodEntity.class).where("F_Id", "=", getIntent().getStringExtra("id")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        init();

    }

    /**
     * Every player created in init, kept so that a player that starts playing can stop the others.
     */
    private List<YoutubePlayerView> playerViewList;

    private void init() {
        tvTitle.setText(good.getF_FullName());
        xUtilsImageUtils.display(iv_url, good.getF_ImgUrl());

        // 加载列表数据
        process = JSON.parseArray(good.getF_Process(), ProcessEntity.class);
        // Ingredients are added before methods, so the list shows them in that order. For example,
        // [{title:"A",contant:["x","y"]}] adds (0,"A"), (1,"x"), (1,"y").
        List<ListPartEntity> parts = JSON.parseArray(good.getF_Ingredients(), ListPartEntity.class);
        for (ListPartEntity part : parts) {
            itemLineEntities.add(new ItemLineEntity(0, part.getTitle()));
            for (String content : part.getContant()) {
                itemLineEntities.add(new ItemLineEntity(1, content));
            }
        }
        parts = JSON.parseArray(good.getF_Methods(), ListPartEntity.class);
        for (ListPartEntity part : parts) {
            itemLineEntities.add(new ItemLineEntity(0, part.getTitle()));
            for (String content : part.getContant()) {
                itemLineEntities.add(new ItemLineEntity(1, content));
            }
        }

        // The height is measured right after the adapter is set, because
        // setListViewHeightBasedOnChildren does nothing while the adapter is null.
        lv_details.setAdapter(new GoodDetailAdapter(this, itemLineEntities, R.layout.view_item_good));
        setListViewHeightBasedOnChildren(lv_details);

        if (good.getFavorite() == 1) {
            btn_favorite.setImageResource(R.drawable.icon_favorites_on);
        }

        //加载视频链接
        String enCode = good.getF_EnCode().contains("[") ? good.getF_EnCode() : "[\"" + good.getF_EnCode() + "\"]";
        // A code containing "[" is parsed as a JSON array; any other code is wrapped as a
        // one-element array first, so abc becomes ["abc"].
        List<String> urlList = JSON.parseArray(enCode, String.class);
        if (urlList.size() > 0) {
            // One URL gets a single wrap-content player in the first container. Two URLs get two
            // equal-weight players, one per container. More than two add no player, and so does an
            // empty array.
            if (urlList.size() == 1) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_youtube_player, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                YoutubePlayerView youtubePlayerView = view.findViewById(R.id.youtubePlayerView);
                youtubePlayerView.setAutoPlayerHeight(this);
                youtubePlayerView.initialize(urlList.get(0), new YoutubePlayerCallBack(youtubePlayerView), mWebChromeClient);
                if (playerViewList == null) {
                    playerViewList = new ArrayList<>();
                }
                ((LinearLayout) findViewById(R.id.ll_player_container1)).addView(view);
                playerViewList.add(youtubePlayerView);

            } else if (urlList.size() == 2) {
                // Both players use MATCH_PARENT with weight 1, so they split the space evenly;
                // only this branch fills the second container.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_youtube_player, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                YoutubePlayerView youtubePlayerView = view.findViewById(R.id.youtubePlayerView);
                youtubePlayerView.setAutoPlayerHeight(this);
                youtubePlayerView.initialize(urlList.get(0), new YoutubePlayerCallBack(youtubePlayerView), mWebChromeClient);
                if (playerViewList == null) {
                    playerViewList = new ArrayList<>();
                }
                ((LinearLayout) findViewById(R.id.ll_player_container1)).addView(view);
                playerViewList.add(youtubePlayerView);

                View view2 = LayoutInflater.from(this).inflate(R.layout.layout_youtube_player, null);
                view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                YoutubePlayerView youtubePlayerView2 = view2.findViewById(R.id.youtubePlayerView);
                youtubePlayerView2.setAutoPlayerHeight(this);
                youtubePlayerView2.initialize(urlList.get(1), new YoutubePlayerCallBack(youtubePlayerView2), mWebChromeClient);
                ((LinearLayout) findViewById(R.id.ll_player_container2)).addView(view2);
                playerViewList.add(youtubePlayerView2);
            }

        }

        // Shows Celsius first; the cached device state below may switch it to Fahrenheit.
        tvTemperature.setText(process.get(0).getTem() + getString(R.string.oc));
        // The cached device state, if present, sets workState, tempType, the button text and the
        // temperature in the user's unit.
        if (ConstantCache.acObject != null) {
            queryTempDataCallBack(ConstantCache.acObject);
        }
        // Duration is in seconds and is shown as hours:minutes with seconds dropped; 5400 gives
        // "01:30" and 59 gives "00:00".
        tvTime.setText(String.format("%02d:%02d", (process.get(0).getDuration() / 3600), ((process.get(0).getDuration() / 60) % 60)));

    }

    /**
     * Gives the list a fixed height that fits every row at once. Each row is inflated through the
     * adapter, and its height comes from the wrapped text of tv_part_one.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int pxdvalue = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int totalHeight = 0;
        // Each row layout must contain tv_part_one, or findViewById returns null and the next line
        // throws.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            TextView tvPartOne = listItem.findViewById(R.id.tv_part_one);
            // 计算子项View 的高度
            float fmaxlineheight = getMaxLineHeight(tvPartOne, tvPartOne.getText().toString());
            // Row height is the text height times screen density, plus the TextView's top and
            // bottom compound padding.
            pxdvalue = (int) (fmaxlineheight * dm.density + tvPartOne.getCompoundPaddingTop() + tvPartOne.getCompoundPaddingBottom());
            totalHeight += pxdvalue;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With n rows there are n − 1 dividers between them; for example, 3 rows with 2px dividers
        // add 4px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 获取文本按屏幕宽度换行后所需的高度
     */
    private float getMaxLineHeight(TextView ltv, String str) {
        // Usable width is the display width minus the horizontal padding of the parent, which must
        // be a LinearLayout or the cast throws.
        float md = getWindowManager().getDefaultDisplay().getWidth();
        md -= ((LinearLayout) ltv.getParent()).getPaddingLeft();
        md -= ((LinearLayout) ltv.getParent()).getPaddingRight();
        // Lines are estimated by dividing the measured text width by the usable width and rounding
        // up: 900px of text in 400px gives 3 lines, and empty text gives 0 lines and a height of
        // 0.
        int lineCount = (int) Math.ceil(ltv.getPaint().measureText(str) / md);
        // One line's height is descent minus ascent, since ascent is negative in the font metrics.
        return (ltv.getPaint().getFontMetrics().descent - ltv.getPaint().getFontMetrics().ascent) * lineCount;
    }

    /**
     * Follows the same workState < 3 threshold that queryTempDataCallBack uses for the button
     * label, so the click matches the label shown.
     */
    @Event(value = R.id.btn_cooking, type = View.OnClickListener.class)
    private void onCookingClick(View view) {
        if (workState < 3) {
            startCooking();
        } else {
            stopCooking();
        }
    }

    /**
     * On success the page opens TemconfigActivity with page "set" and finishes; on failure it
     * stays open and only shows a toast.
     */
    public void stopCooking() {
        p.setMessage("stop cooking...");
        p.show();
        msgHelper.stopCooking(userId, new VoidCallback() {
            @Override
            public void error(ACException e) {
                // Error code 3807 is shown as "device offline"; every other error gets a generic
                // retry message.
                if (e.getErrorCode() == 3807) {
                    Toast.makeText(GoodActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GoodActivity.this, "stop cooking failed, please try again", Toast.LENGTH_SHORT).show();
                }
                p.dismiss();
            }

            @Override
            public void success() {
                // The dialog is dismissed by posting to handler before this activity finishes.
                handler.sendEmptyMessage(handler_key.PROGRESS_DISMISS.ordinal());
                Intent intent = new Intent(GoodActivity.this, TemconfigActivity.class);
                intent.putExtra("page", "set");
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Sends the first step's temperature and time to the device, and on success opens
     * TemconfigActivity with the values that were sent.
     */
    public void startCooking() {
        p.setMessage("start cooking...");
        p.show();
        // In Celsius mode the whole part and the digits after the point are sent separately: 37.5
        // becomes "37.5", which gives 37 and 5, and 180 becomes "180.0", which gives 180 and 0. In
        // Fahrenheit mode the converted value is sent with 0 as the fraction. Hours and minutes
        // come from the duration in seconds.
        msgHelper.startCooking(userId, tempType == 0 ? (int) process.get(0).getTem() :
                        TempUtil.convertFromCelsiusToFahrenheit(process.get(0).getTem()), tempType == 0 ? Integer.parseInt((process.get(0).getTem() + 0.0 + "").split("\\.")[1]) : 0,
                process.get(0).getDuration() / 3600, process.get(0).getDuration() / 60 % 60,
                tempType, new VoidCallback() {
                    @Override
                    public void error(ACException e) {
                        if (e.getErrorCode() == 3807) {
                            Toast.makeText(GoodActivity.this, "device offline", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GoodActivity.this, "start cooking failed, please try again", Toast.LENGTH_SHORT).show();
                        }
                        p.dismiss();
                    }

                    @Override
                    public void success() {
                        handler.sendEmptyMessage(handler_key.PROGRESS_DISMISS.ordinal());
                        Intent intent = new Intent(GoodActivity.this, TemconfigActivity.class);
                        // page is passed as the int 2 here but as the string "set" in stopCooking,
                        // so TemconfigActivity receives different extra types from the two paths.
                        intent.putExtra("page", 2);
                        intent.putExtra("temp", tempType == 0 ? process.get(0).getTem() : TempUtil.convertFromCelsiusToFahrenheit(process.get(0).getTem()));
                        // time is the whole duration in minutes, not the hours/minutes split that
                        // was sent to the device.
                        intent.putExtra("time", process.get(0).getDuration() / 60);
                        startActivity(intent);
                        finish();
                    }
                });
    }


    /**
     * Also called from init with ConstantCache.acObject. A workState of 3 or more shows the stop
     * label, and tempType 0 selects Celsius.
     */
    @Override
    public void queryTempDataCallBack(ACObject obj) {
        workState = obj.getLong("workState");
        tempType = obj.getLong("tempType");
        if (workState < 3) {
            btn_cooking.setText(getText(R.string.btnStart));
        } else {
            btn_cooking.setText(getText(R.string.btnStop));
        }
        if (tempType == 0) {
            tvTemperature.setText(process.get(0).getTem() + getString(R.string.oc));
        } else {
            tvTemperature.setText(TempUtil.convertFromCelsiusToFahrenheit(process.get(0).getTem()) + getString(R.string.of));
        }
    }

    /**
     * Toggles the flag between 0 and 1, saves it, and then redraws the icon from the in-memory
     * value.
     */
    @Event(value = R.id.btn_favorite, type = View.OnClickListener.class)
    private void onFavoriteClick(View view) {
        good.setFavorite(good.getFavorite() == 1 ? 0 : 1);
        try {
            // If the update fails, the exception is only printed, but the in-memory flag and the
            // icon still change.
            DbHelper.getDb().update(good);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (good.getFavorite() == 1) {
            btn_favorite.setImageResource(R.drawable.icon_favorites_on);
        } else {
            btn_favorite.setImageResource(R.drawable.icon_favorites);
        }
    }

    /**
     * Opens ShopActivity with the record's video URL as the LINK extra; onFaceBook does the same
     * with the Facebook URL.
     */
    @Event(value = R.id.iv_video, type = View.OnClickListener.class)
    private void onVideo(View view) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("LINK", good.getF_VideoUrl());
        startActivity(intent);
    }

    @Event(value = R.id.btn_facebook, type = View.OnClickListener.class)
    private void onFaceBook(View view) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("LINK", good.getF_FaceBookUrl());
        startActivity(intent);
    }


    /**
     * 视频播放
     */
    private View mCustomView;
    /**
     * Saved when full screen starts and restored when it ends, so the page returns to its earlier
     * system UI flags and orientation.
     */
    private int mOriginalSystemUiVisibility;
    private int mOriginalOrientation;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * 进去全屏的时候的View
     */
    private View mVideoFullScreenBack;
    /**
     * 播放的进度View
     */

    private View mVideoProgressView;
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public View getVideoLoadingProgressView() {

            // Inflated on first request and reused afterwards.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(GoodActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_layout_loading, null);
            }
            return mVideoProgressView;
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // Hides the current full-screen view and returns without showing the new one.
                onHideCustomView();
                return;
            }
            mCustomView = view;
            // Saved before the immersive flags and landscape request below overwrite them.
            mOriginalSystemUiVisibility = getWindow().getDecorView()
                    .getSystemUiVisibility();
            mOriginalOrientation = getRequestedOrientation();
            Log.i("Alex", "原来的屏幕方向是" + mOriginalOrientation);
            mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(mCustomView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            //设置返回
            if (mVideoFullScreenBack != null) {
                mVideoFullScreenBack.setVisibility(View.VISIBLE);
            }
            // 设置全屏
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Removes the full-screen view and restores the saved UI flags and orientation, then
        // notifies the callback once and clears it so it cannot be notified twice.
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(mCustomView);
            mCustomView = null;
            //设置返回
            if (mVideoFullScreenBack != null) {
                mVideoFullScreenBack.setVisibility(View.GONE);
            }
            getWindow().getDecorView()
                    .setSystemUiVisibility(mOriginalSystemUiVisibility);
            setRequestedOrientation(mOriginalOrientation);
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
        }
    };

    /**
     * One instance per player, holding that player so it can be skipped when the others are
     * stopped.
     */
    private class YoutubePlayerCallBack implements YoutubePlayerView.YouTubeListener {

        private YoutubePlayerView mYoutubeView;

        YoutubePlayerCallBack(YoutubePlayerView view) {
            mYoutubeView = view;
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStateChange(YoutubePlayerView.STATE state) {
            // 开始播放时停止其他正在播放或暂停的播放器
            if (state == YoutubePlayerView.STATE.PLAYING) {
                // Only other players that are playing or paused get stop(), so at most one player
                // keeps a position at a time; the ones left are unaffected.
                if (mYoutubeView != null && playerViewList != null) {
                    for (YoutubePlayerView youtubePlayerView : playerViewList) {
                        if (youtubePlayerView != null) {
                            if (youtubePlayerView != mYoutubeView) {
                                if (youtubePlayerView.getPlayerState() == YoutubePlayerView.STATE.PLAYING || youtubePlayerView.getPlayerState() == YoutubePlayerView.STATE.PAUSED) {
                                    youtubePlayerView.stop();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPlaybackQualityChange(String s) {

        }

        @Override
        public void onPlaybackRateChange(String s) {

        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onApiChange(String s) {

        }

        @Override
        public void onCurrentSecond(double v) {

        }

        @Override
        public void onDuration(double v) {

        }

        @Override
        public void logs(String s) {

        }
    }

}
