/*
 * Lists the comments of one object. The list stored in CustomMObjects shows at once, then a
 * request through MClient fetches fresh comments and copies them into the same list the adapter
 * holds. The object id comes from saved state or the intent. The screen closes if no id is found
 * or MObjects has no object for it. A progress overlay covers the list while the request runs and
 * is hidden when it succeeds or fails.
 */
package pl.wm.coreguide.modules.map.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.database.comments;
import pl.wm.database.objects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

public class SOCommentsActivity extends SOBaseActivity {

    /**
     * Key for both the intent extra and the saved state.
     */
    private static final String RESTAURANT = "SOCommentsActivity.RESTAURANT";

    private Toolbar toolbar;

    private RecyclerView recyclerView;

    private RelativeLayout progressLayout;
    /**
     * -1 means unknown. onCreate finishes if it is still -1 after both sources.
     */
    private long idRestaurant = -1;

    /**
     * Only the id travels in the intent. setupComments looks the object up again.
     */
    public static void start(Context context, objects restaurant) {
        Intent intent = new Intent(context, SOCommentsActivity.class);
        intent.putExtra(RESTAURANT, restaurant.getId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        bind();
        setupStatusBarColor();
        setupBackArrow();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_comments), false, true));
        }
        // Saved state first, then the intent as a fallback when nothing was restored.
        if (savedInstanceState != null) {
            idRestaurant = savedInstanceState.getLong(RESTAURANT, -1);
        }
        if (idRestaurant == -1) {
            idRestaurant = getIntent().getLongExtra(RESTAURANT, -1);
        }
        if (idRestaurant == -1) {
            finish();
        } else {
            setupComments();
        }
    }

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewComments);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SOAnalyticsHelper.sendScreenName(this, "Comments");
    }

    /**
     * Always asks for the "object" module. On success refreshComments hides the overlay. On error
     * the overlay is hidden here and the locally loaded list stays visible.
     */
    private void requestComments() {
        progressLayout.setVisibility(View.VISIBLE);
        MClient.get().getComments("object", idRestaurant, new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> restaurants) {
                refreshComments(restaurants);
            }

            @Override
            public void onMError(String error) {
                progressLayout.setVisibility(View.GONE);
                Toast toast = Toast.makeText(SOCommentsActivity.this, getString(R.string.comments_refresh_failed), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Clears and refills the list instance the adapter was built with instead of replacing it. The
     * adapter keeps that reference, so a new list would never be shown.
     */
    private void refreshComments(List<comments> comments) {
        progressLayout.setVisibility(View.GONE);
        commentsList.clear();
        commentsList.addAll(comments);
        adapter.notifyDataSetChanged();
    }

    public void setupStatusBarColor() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
    }

    private void setupBackArrow() {
        setSupportActionBar(toolbar);

        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    //adapter stuff
    private List<comments> commentsList;

    /**
     * Created in setupComments together with commentsList. Both stay null if the screen finishes
     * early, so refreshComments relies on setupComments having run.
     */
    CommentsAdapter adapter;

    private void setupComments() {
        // The object must exist in MObjects. Its name becomes the subtitle.
        objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant == null) {
            finish();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(
                        SOHelper.actionBarText(
                                SOCommentsActivity.this, restaurant.getName(), false, false));
            }
            // Stored comments fill the list right away, before the network request returns.
            commentsList = CustomMObjects.getAllCommentsList(idRestaurant, true);
            adapter = new CommentsAdapter(commentsList);
            // Tells RecyclerView that item changes don't change the size of the list view itself.
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(SOCommentsActivity.this));
            recyclerView.setAdapter(adapter);
            // Runs last, after the adapter is attached, so refreshComments can notify it.
            requestComments();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the id is saved, and onCreate reads it before falling back to the intent.
        outState.putLong(RESTAURANT, idRestaurant);
        super.onSaveInstanceState(outState);
    }
}
