/*
 * Shows one building's SVG plan in a web view and reports room taps to its target fragment, which
 * the cast in onRoomClicked requires to be an ObjectsPlanFragment. The place id comes from the
 * arguments. bind posts loadMap for an id above 0. For an id below 1, onResume instead picks the
 * place of the first program item, in start-date order, that has not ended yet; it reports that
 * place and posts loadMap. loadMap exposes a JSInterface as "Android", so the plan's selectPlace
 * calls come back through onRoomClicked.
 */
package pl.wm.coreguide.modules.plan;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.events;
import pl.wm.database.events_program;
import pl.wm.database.objects_places;

/**
 * Wyświetla plan sali obiektów. Umieszczona w {@link ObjectsPlanFragment}.
 */
public class MapWebViewFragment extends Fragment implements RoomClick {

    public static final String TAG = "MapWebViewFragment";

    public static final String TITLE = TAG + ".TITLE";

    public static final String PLACE_ID = TAG + ".PLACE_ID";

    private String title;

    private long placeId;

    private WebView webView;

    public View view;

    /**
     * Utworz nowy Fragment, w celu wyświetlenia planu sali jako WebView.
     *
     * @param title Tytuł.
     * @return Obiekt klasy MapWebViewFragment.
     */
    public static MapWebViewFragment newInstance(String title, long placeId) {

        MapWebViewFragment result = new MapWebViewFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putLong(PLACE_ID, placeId);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view = inflater.inflate(R.layout.fragment_webview_map, container, false);
        bind(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            // Without the PLACE_ID key, getLong returns 0, which the checks in bind and onResume
            // treat as no place.
            placeId = getArguments().getLong(PLACE_ID);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        List<events> eventsList = CustomMObjects.getAllEventsByStartDate();
        Date date = new Date();
        if(placeId < 1) {
            // wybiera salę pierwszego trwającego lub nadchodzącego punktu programu
            loop:
            for (events event : eventsList) {
                List<events_program> events_programList = event.getSortedList();
                for (events_program program: events_programList) {
                    // An item counts when it has a place and its end time is now or later. The
                    // labelled break stops both loops at the first match; if nothing matches, no
                    // map is loaded.
                    if (program.getObjects_places() != null && !program.getTime_to().before(date)) {
                        // This local shadows the field without changing it, so a later onResume
                        // still sees the original placeId and searches again.
                        final long placeId = program.getPlace_id();
                        // Called at once, so the detail panel changes before the posted map load
                        // runs.
                        onRoomClicked(placeId);
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMap(placeId);
                            }
                        });
                        break loop;
                    }
                }
            }
        }

    }

    private void bind(View v) {

        webView = (WebView) v.findViewById(R.id.map);
        // A placeId below 1 means no place. loadMap is posted so it runs after view creation has returned.
        if (placeId > 0) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadMap(placeId);
                }
            });
        }
    }

    /**
     * The JavaScript setting and the bridge are applied on every call, before loading. The plan is
     * loaded as SVG with no base URL, and the place's object must be present to give it.
     */
    public void loadMap(long placeId) {

        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JSInterface(getContext(), view, this), "Android");
        objects_places place = CustomMObjects.getObject_places(placeId);
        String plan = place.getObjects().getPlan();
        webView.loadDataWithBaseURL(null, plan, "image/svg+xml", "UTF-8", null);

        // From API 19, window.onload is set so that selectPlace runs once the SVG has loaded; for
        // example, place 12 gives selectPlace(12). Older versions run the call at once through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript("window.onload = function(){selectPlace(" + placeId + ");}", null);
        } else {
            webView.loadUrl("javascript:selectPlace(" + placeId + ");");
        }

        // Console output from the plan's scripts is written to Logcat at debug level under the tag
        // MyApplication.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("MyApplication", consoleMessage.toString());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("MyApplication", message + " -- From line " +
                        lineNumber + " of " + sourceID);
            }
        });
    }

    @Override
    public void onRoomClicked(long id) {

        // Forwards only when a target is set; ObjectsPlanFragment sets itself as the target in
        // attachSubviews.
        if(getTargetFragment() != null) {
            ((ObjectsPlanFragment)getTargetFragment()).onRoomClicked(id);
        }
    }
}
