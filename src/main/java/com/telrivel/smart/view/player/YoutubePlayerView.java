/*
 * Plays one YouTube video in a WebView through the IFrame player API. initialize loads an HTML
 * page built from PAGE and registers a script bridge, and it sets the listener that receives
 * events. The page's script calls the Bridge methods from a background thread. Each method posts
 * its event to the main thread, where the listener runs and, for state changes, the cached STATE
 * is updated first. Calls such as stop only work once the page's player object exists, i.e. after
 * onReady has fired.
 */
package com.telrivel.smart.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * YouTube player in a WebView, driven through the IFrame player API. The page reports the
 * player's events back through a script bridge, and they reach the listener on the main thread.
 */
public class YoutubePlayerView extends WebView {

    /**
     * Values mirror the IFrame API's numeric player states; NONE covers the time before any state
     * event and any code toState does not map.
     */
    public enum STATE {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    /**
     * Every callback runs on the main thread.
     */
    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);

        void onPlaybackQualityChange(String quality);

        void onPlaybackRateChange(String rate);

        void onError(String error);

        void onApiChange(String api);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void logs(String log);
    }

    /**
     * Page template: its single %s is replaced by the video id. On ready the script reports the
     * duration once, then the current time every 1000 ms; all other events forward e.data, turned
     * into a string except for state changes.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>html,body{margin:0;height:100%;background:#000}</style></head><body>"
            + "<div id=\"player\"></div>"
            + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
            + "var player;"
            + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
            + "videoId:'%s',events:{"
            + "onReady:function(){bridge.onReady();bridge.onDuration(player.getDuration());"
            + "setInterval(function(){bridge.onCurrentSecond(player.getCurrentTime());},1000);},"
            + "onStateChange:function(e){bridge.onStateChange(e.data);},"
            + "onPlaybackQualityChange:function(e){bridge.onPlaybackQualityChange(''+e.data);},"
            + "onPlaybackRateChange:function(e){bridge.onPlaybackRateChange(''+e.data);},"
            + "onError:function(e){bridge.onError(''+e.data);},"
            + "onApiChange:function(){bridge.onApiChange('');}}});}"
            + "</script></body></html>";

    /**
     * Bound to the main looper so bridge events, which arrive off the main thread, reach the
     * listener on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YouTubeListener listener;
    /**
     * Written only inside posted runnables, so it is read and written on the main thread.
     */
    private STATE state = STATE.NONE;

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the player to the screen width at 16:9.
     */
    public void setAutoPlayerHeight(Context context) {
        // Integer maths truncates: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px.
        int height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view is added to a parent there are no layout params, so full-width ones are
        // created here.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        setLayoutParams(params);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize(String videoId, YouTubeListener youTubeListener, WebChromeClient webChromeClient) {
        // Set before the page loads so the first bridge events already find a listener.
        listener = youTubeListener;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The name must match the bridge object the script in PAGE calls.
        addJavascriptInterface(new Bridge(), "bridge");
        setWebChromeClient(webChromeClient);
        // The base URL makes the page run as that origin, which the embedded player relies on.
        loadDataWithBaseURL("https://www.youtube.com", PAGE.replace("%s", videoId), "text/html", "utf-8", null);
    }

    public STATE getPlayerState() {
        return state;
    }

    public void stop() {
        // Runs script in the page; before onReady the player variable is still undefined.
        loadUrl("javascript:player.stopVideo()");
    }

    /**
     * Example: the page sends 1 while playing, giving PLAYING; code 4 and anything else unknown
     * give NONE.
     */
    private static STATE toState(int code) {
        switch (code) {
            case -1:
                return STATE.UNSTARTED;
            case 0:
                return STATE.ENDED;
            case 1:
                return STATE.PLAYING;
            case 2:
                return STATE.PAUSED;
            case 3:
                return STATE.BUFFERING;
            case 5:
                return STATE.CUED;
            default:
                return STATE.NONE;
        }
    }

    /**
     * Called by the page's script on a background thread; each event is handed to the main thread.
     */
    private class Bridge {
        /**
         * Events arriving while no listener is set are dropped at once rather than queued.
         */
        private void post(Runnable runnable) {
            if (listener != null) {
                mainHandler.post(runnable);
            }
        }

        @JavascriptInterface
        public void onReady() {
            post(new Runnable() {
                public void run() {
                    listener.onReady();
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final int code) {
            post(new Runnable() {
                public void run() {
                    // The state is cached before the listener runs, so getPlayerState inside
                    // onStateChange already returns the new state.
                    state = toState(code);
                    listener.onStateChange(state);
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(final String quality) {
            post(new Runnable() {
                public void run() {
                    listener.onPlaybackQualityChange(quality);
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackRateChange(final String rate) {
            post(new Runnable() {
                public void run() {
                    listener.onPlaybackRateChange(rate);
                }
            });
        }

        @JavascriptInterface
        public void onError(final String error) {
            post(new Runnable() {
                public void run() {
                    listener.onError(error);
                }
            });
        }

        @JavascriptInterface
        public void onApiChange(final String api) {
            post(new Runnable() {
                public void run() {
                    listener.onApiChange(api);
                }
            });
        }

        @JavascriptInterface
        public void onCurrentSecond(final double second) {
            post(new Runnable() {
                public void run() {
                    listener.onCurrentSecond(second);
                }
            });
        }

        @JavascriptInterface
        public void onDuration(final double duration) {
            post(new Runnable() {
                public void run() {
                    listener.onDuration(duration);
                }
            });
        }
    }
}
