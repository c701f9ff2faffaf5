/*
 * Shows one newest-first list of news merged from three sources: list elements loaded for a list
 * id, a Facebook page feed fetched with the Graph API, and a Twitter timeline fetched after a
 * token exchange. Each source fills its own cached list, appends it to the shared newsInterfaces
 * list and calls setupViews, which sorts the list and then creates or refreshes the RecyclerView
 * adapter. The local items arrive synchronously during onCreateView, and the remote ones arrive
 * later in async callbacks. The filter dialog rebuilds newsInterfaces from the cached per-source
 * lists without downloading again.
 */
package pl.wm.coreguide.modules.news;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * T only types the shared list; items from the per-source lists are added through raw Collection
 * casts, so the list holds their element types behind the type parameter.
 */
public class NewsFragment<T extends NewsInterface> extends SODrawerBaseFragment implements AdapterView.OnItemClickListener, NewsAdapter.OnNewsClikced {
    public static final String TAG = "NewsFragment";
    private static final int MENU_ITEM = 401;
    /**
     * Basic credential for the token request: the key and secret are joined by a colon and Base64
     * encoded with NO_WRAP, so the header value has no line breaks.
     */
    public static final String AUTH = "Basic " + Base64.encodeToString(("TWITTER_CONSUMER_KEY" + ":" + "TWITTER_CONSUMER_SECRET").getBytes(),
            Base64.NO_WRAP);
    public static final String LIST_ID = "NewsFragment.LIST_ID";
    public static final String TITLE = "NewsFragment.TITLE";

    private RecyclerView newsRecycler;
    private NewsAdapter newsAdapter;
    private Typeface typeface;
    private List<FacebookResponseData> facebookResponsesData = new ArrayList<>();
    private List<Tweets> twitterResponses = new ArrayList<>();
    private List<PanelNews> panelNewsList = new ArrayList<>();
    private List<lists_elements> lists = new ArrayList<>();
    private String title;
    private List<T> newsInterfaces = new ArrayList<T>();
    /**
     * Index into getCategoryNames; 3 is the last entry, all sources, and it stays preselected
     * until the user picks another.
     */
    private int currentFilter = 3;
    private CustomTabServiceController customTabServiceController;

    /**
     * Stores the list id and title as arguments, which onCreate reads back; a fragment built
     * without arguments keeps an empty lists and a null title.
     */
    public static NewsFragment newInstance(long listId, String titl) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, titl);
        args.putLong(LIST_ID, listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        panelNewsList.clear();
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            lists = CustomMObjects.getListElements(getArguments().getLong(LIST_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v  = inflater.inflate(R.layout.fragment_wm_list,container,false);
        // bind must come first: downloadNews calls setupViews synchronously through transformList,
        // and setupViews needs newsRecycler and typeface.
        bind(v);
        downloadNews();

        return v;
    }

    /**
     * Clears the shared list, adds the local items at once and starts the two network requests;
     * each completed request appends its items and sorts again, so the displayed order depends on
     * dates, not on arrival order.
     */
    public void downloadNews(){
        newsInterfaces.clear();
        transformList(lists);
        downloadFromFacebook();
        downloadTweets();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM, R.string.toolbar_action_map_settings, SOFont.Icon.sod_filter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM) {
            chooseDialog();
        }
        // Returns true for every item, not only MENU_ITEM, so any selection is reported as
        // handled.
        return true;
    }

    public void chooseDialog(){
        if (getActivity() != null) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.filtr)
                    .items(getCategoryNames())
                    .itemsCallbackSingleChoice(currentFilter, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            currentFilter = which;
                            refreshViews(currentFilter);
                            return true;
                        }
                    })
                    .positiveText(R.string.dialog_filter_confirm)
                    .show();
        }
    }

    /**
     * Order matters: positions 0 to 3 are the refreshViews cases for Facebook, Twitter, the local
     * list items and all sources.
     */
    public String[] getCategoryNames(){
        String[] media = new String[]{
                getString(R.string.facebook),
                getString(R.string.twitter),
                getString(R.string.app_name),
                getString(R.string.all)
        };
        return media;
    }

    /**
     * Rebuilds the shared list from the cached per-source lists, e.g. id 1 leaves only the tweets,
     * and an id outside 0 to 3 leaves it empty. refreshNews then sorts it and notifies
     * newsAdapter, which setupViews must already have created.
     */
    public void refreshViews(int id){
        newsInterfaces.clear();
        switch (id){
            case 0: newsInterfaces.addAll((Collection<? extends T>) (Collection) facebookResponsesData); break;
            case 1: newsInterfaces.addAll((Collection<? extends T>) (Collection) twitterResponses); break;
            case 2: newsInterfaces.addAll((Collection<? extends T>) (Collection) panelNewsList); break;
            case 3:
                newsInterfaces.addAll((Collection<? extends T>) (Collection) panelNewsList);
                newsInterfaces.addAll((Collection<? extends T>) (Collection) twitterResponses);
                newsInterfaces.addAll((Collection<? extends T>) (Collection) facebookResponsesData);
                break;
        }
        refreshNews(newsInterfaces);
    }

    public void downloadFromFacebook() {
        // App access token in the form "appId|appSecret"
        AccessToken accessToken = new AccessToken("FACEBOOK_APP_ID|FACEBOOK_APP_SECRET", "FACEBOOK_APP_ID", UserPreferences.getInstance().getId().toString(), null, null, null, null, null);

        // When parsing yields null, facebookResponsesData keeps its previous value, initially an
        // empty list, and that list is still appended and shown.
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/examplepage/feed", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.i("TEST logi", "" + response.getRawResponse());
                FacebookResponse fbr = getFacebookResponseFromJson(response.getRawResponse());
                if (fbr != null) {
                    facebookResponsesData = fbr.data;
                }
                newsInterfaces.addAll((Collection<? extends T>) (Collection) facebookResponsesData);
                setupViews(newsInterfaces);
            }
        });
        Bundle parameters = new Bundle();
        // Requests only these fields for each feed entry.
        parameters.putString("fields", "created_time,message,id,permalink_url,name");
        request.setParameters(parameters);
        // Returns at once; onCompleted runs later, after the fragment's synchronous setup.
        request.executeAsync();
    }

    /**
     * Two steps: the Basic credential buys a bearer token, which getTokenCallback then uses to fetch
     * the timeline.
     */
    public void downloadTweets(){
        TwitterDownloader tweeterDownloader = new TwitterDownloader(AUTH, true);
        tweeterDownloader.getToken(getTokenCallback());
    }

    /**
     * Maps each list element to a PanelNews, with the name as title, the non-null content as text,
     * and the creation date, replacing panelNewsList. An empty input adds nothing but still calls
     * setupViews, so the adapter is created anyway.
     */
    public void transformList(List<lists_elements> lists){
        panelNewsList.clear();
        PanelNews panelNews;
        for(lists_elements element: lists){
            panelNews = new PanelNews();
            panelNews.title = element.getName();
            panelNews.text = element.getNotNullContent();
            panelNews.date = element.getCreated();
            panelNewsList.add(panelNews);
        }
        newsInterfaces.addAll((Collection<? extends T>) (Collection) panelNewsList);
        setupViews(newsInterfaces);
    }

    public Callback<Token> getTokenCallback(){
        Callback<Token> tweetCallback = new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response; in that case no
                // timeline request is made.
                if (response.body() == null) {
                    return;
                }
                // The second request authenticates with the returned access token as a Bearer
                // credential.
                String auth = "Bearer " + response.body().access_token;
                TwitterDownloader tweeterDownloader = new TwitterDownloader(auth, false);
                tweeterDownloader.getTweets(getTweetsCallback());
            }

            // Failures are ignored, so the list simply lacks tweets.
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
            }
        };
        return tweetCallback;
    }

    public Callback<List<Tweets>> getTweetsCallback(){
        Callback<List<Tweets>> tweetCallback = new Callback<List<Tweets>>() {
            @Override
            public void onResponse(Call<List<Tweets>> call, Response<List<Tweets>> response) {
                if (response.body() == null) {
                    return;
                }
                // Cached so refreshViews can show the tweets again without a new request.
                twitterResponses = response.body();
                newsInterfaces.addAll((Collection<? extends T>) (Collection) twitterResponses);
                setupViews(newsInterfaces);
            }

            @Override
            public void onFailure(Call<List<Tweets>> call, Throwable t) {
            }
        };
        return tweetCallback;
    }

    @Override
    public void  onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Deserializes the Graph API JSON with Gson; a null input returns null without parsing.
     */
    private static FacebookResponse getFacebookResponseFromJson(String newsJsonStr) {
        FacebookResponse fbr = null;
        if (newsJsonStr == null) {
            return null;
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<FacebookResponse>() {
            }.getType();

            fbr = gson.fromJson(newsJsonStr, type);
        }

        return fbr;
    }

    // Newest news first
    public final Comparator<T> COMPARATOR = new Comparator<T>() {
        @Override
        public int compare(T lhs, T rhs) {
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    private void bind(View v) {
        newsRecycler = (RecyclerView) v.findViewById(R.id.recycler_news);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontellosocial.ttf");
    }

    /**
     * Sorts the given list in place, then builds a new adapter when none exists or the
     * RecyclerView shows a different one, e.g. a freshly inflated view; otherwise it only
     * refreshes.
     */
    private void setupViews(List<T> facebookResponsesData) {
        Collections.sort(facebookResponsesData, COMPARATOR);
        if(newsAdapter == null || newsRecycler.getAdapter() != newsAdapter) {
            newsAdapter = new NewsAdapter(facebookResponsesData, typeface, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            newsRecycler.setLayoutManager(mLayoutManager);
            newsRecycler.setItemAnimator(new DefaultItemAnimator());
            newsRecycler.setAdapter(newsAdapter);
        } else {
            refreshNews(facebookResponsesData);
        }
    }

    /**
     * Sorts before notifying, so the redraw follows newest-first order.
     */
    public void refreshNews(List<T> facebookResponsesData){
        Collections.sort(facebookResponsesData, COMPARATOR);
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewsClick(String link) {
        // A fresh controller each click; the previous one is unbound first.
        if (customTabServiceController != null) {
            customTabServiceController.unbindCustomTabService();
        }
        // The controller binds for the clicked link before the tab launches; onDestroy unbinds the
        // last one.
        customTabServiceController = new CustomTabServiceController(getContext(), link);
        customTabServiceController.bindCustomTabService();
        CustomTabsIntent customTabsIntent = buildCustomTabsIntent();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(link));
    }

    private CustomTabsIntent buildCustomTabsIntent() {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        // The toolbar color comes from resources; the tab enters sliding in from the right and
        // exits sliding the other way.
        intentBuilder.setToolbarColor(getResources().getColor(R.color.toolbar_color));
        intentBuilder.setStartAnimations(getContext(), R.anim.slide_in_right, R.anim.slide_out_left);
        intentBuilder.setExitAnimations(getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return intentBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a click creates a controller, so there is nothing to unbind if no news item was
        // opened.
        if (customTabServiceController != null) {
            customTabServiceController.unbindCustomTabService();
        }
    }
}
