/*
 * Intercepts every link and never lets the WebView load it itself. A link is checked as YouTube
 * first, then as a stream, and goes to the listener when one is set. Everything else, including
 * those links when no listener is set, goes to an ACTION_VIEW intent.
 */
package pl.wm.mobilneapi.ui.controllers.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps generated pages in place: YouTube links and stream links go to the listener, any other
 * link opens outside the WebView.
 */
public class MyWebViewClient extends WebViewClient {

    public interface OnMediaClickListener {
        void onClickedYoutubeUrl(String videoId);

        void onClickedStreamUrl(String url);
    }

    /**
     * youtube.com/watch?v=ID, youtube.com/embed/ID, youtube.com/v/ID and youtu.be/ID.
     */
    private static final Pattern YOUTUBE = Pattern.compile(
            "^https?://(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([\\w-]+)");

    private OnMediaClickListener onMediaClickListener;

    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        this.onMediaClickListener = onMediaClickListener;
    }

    /**
     * The video id of a YouTube link, or null for any other URL.
     */
    public static String getYoutubeId(String url) {
        Matcher matcher = YOUTUBE.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static boolean isStreamUrl(String url) {
        String lower = url.toLowerCase();
        // A URL counts as a stream by its rtsp: or rtmp: scheme, or when .m3u8 appears anywhere in
        // it, including the query.
        return lower.startsWith("rtsp:") || lower.startsWith("rtmp:") || lower.contains(".m3u8");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String videoId = getYoutubeId(url);
        if (videoId != null && onMediaClickListener != null) {
            onMediaClickListener.onClickedYoutubeUrl(videoId);
        } else if (isStreamUrl(url) && onMediaClickListener != null) {
            onMediaClickListener.onClickedStreamUrl(url);
        } else {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Returning true tells the WebView not to load the URL itself.
        return true;
    }
}
