/*
 * Shows subclass-supplied HTML content, wrapped with the app's style by MWebHelper, in a WebView
 * that the subclass also supplies, and turns media link clicks reported by MyWebViewClient into
 * actions. The page is built once in onCreate and loaded in onViewCreated after the WebView is set
 * up, and refresh rebuilds and reloads it. Subclasses must be able to return content() by onCreate
 * and webView() by onViewCreated.
 */
package pl.wm.mobilneapi.ui.controllers.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import pl.wm.database.apps;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.libraries.youtube.YouTubePlayerActivity;
import pl.wm.mobilneapi.ui.controllers.fragments.BackFragment;
import pl.wm.mobilneapi.ui.helpers.MWebHelper;

public abstract class AbstractWebFragment extends BackFragment implements MyWebViewClient.OnMediaClickListener{
    protected MyWebViewClient myWebViewClient;

    private String fullHtml;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is created and this fragment is registered as its listener before any view
        // exists, so setupWebView can attach a ready client.
        myWebViewClient = new MyWebViewClient();
        myWebViewClient.setOnMediaClickListener(this);
        // content() and getStyle() are called here, before the view exists, so subclass data must
        // already be available at creation.
        fullHtml = new MWebHelper.Builder(getActivity())
                .addContent(content())
                .addStyle(getStyle())
                .build()
                .getHtml();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWebView();
        webView().loadDataWithBaseURL(null, fullHtml, "text/html", "UTF-8", null);
    }

    private void setupWebView() {
        webView().getSettings().setSupportMultipleWindows(false);
        webView().getSettings().setJavaScriptEnabled(true);
        webView().setWebViewClient(myWebViewClient);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    protected abstract WebView webView();

    protected abstract String content();

    @Override
    public void onClickedYoutubeUrl(String url_id) {
        Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
        intent.putExtra("video_id", url_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

    }

    @Override
    public void onClickedStreamUrl(String url) {
    }

    protected String getStyle() {
        apps app = MObjects.getApp();
        return app.getStyle();
    }

    public void refresh() {
        // getActivity() is null when the fragment is detached, and the builder needs it, so a
        // refresh then does nothing.
        if (getActivity() != null) {
            fullHtml = new MWebHelper.Builder(getActivity())
                    .addContent(content())
                    .addStyle(getStyle())
                    .build()
                    .getHtml();
            webView().loadDataWithBaseURL(null, fullHtml, "text/html", "UTF-8", null);
        }
    }
}
