/*
 * Builds a WebView that fills the screen and loads the embed page for the id in the launching
 * intent, with autoplay on. The activity's pause, resume and destroy are passed on to the WebView
 * so that playback follows the activity's lifecycle.
 */
package pl.wm.mobilneapi.libraries.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the YouTube video whose id is in the extra "video_id", in a WebView on the video's embed
 * page.
 */
public class YouTubePlayerActivity extends Activity {

    public static final String VIDEO_ID = "video_id";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, pages opened from the player load inside this WebView instead
        // of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getVideoUrl(getIntent().getStringExtra(VIDEO_ID)));
    }

    private static String getVideoUrl(String videoId) {
        return "https://www.youtube.com/embed/" + videoId + "?autoplay=1";
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity goes, so its page and media are released.
        webView.destroy();
        super.onDestroy();
    }
}
