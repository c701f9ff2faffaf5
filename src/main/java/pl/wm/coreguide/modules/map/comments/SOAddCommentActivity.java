/*
 * Screen for writing a new comment or editing an existing one on an item, plus a static helper
 * that posts a bare rating. Callers use a start overload with the item id, module and name, and
 * either an existing comment id or a fresh one one below UserDatabaseObjects.getLowestId().
 * onCreate restores the ids, and setupComments looks the comment up locally and then in
 * CustomMObjects to pick add or edit mode. sendComment posts through MClient. On a network error
 * it stores the comment with UserDatabaseObjects.addComment instead, and sendRate follows the same
 * path without any UI.
 */
package pl.wm.coreguide.modules.map.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.Arrays;
import java.util.Date;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;
import pl.wm.database.events_program;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

public class SOAddCommentActivity extends SOBaseActivity {

    /**
     * Intent extra keys. ITEM_ID and COMMENT also key the saved instance state.
     */
    public static final String ITEM_ID = "SOCommentsActivity.ITEM_ID";
    public static final String COMMENT = "SOCommentsActivity.COMMENT_ID";
    public static final String MODULE = "SOCommentsActivity.MODULE";
    public static final String NAME = "SOCommentsActivity.NAME";
    public static final String IS_EVENT = "SOCommentsActivity.IS_EVENT";

    /**
     * -1 means no item. onCreate finishes if it is still -1 after reading both saved state and the
     * intent.
     */
    private long itemId = -1;
    private String itemName;
    private String modules;

    private CustomRatingBar ratingBar;

    private TextView name;

    private EditText commentView;

    private Button addComment;

    private Toolbar toolbar;

    private RelativeLayout progressLayout;

    private boolean isEvent;

    /**
     * Long.MIN_VALUE means "not read yet", which tells onCreate to take the id from the intent.
     */
    private long idComment = Long.MIN_VALUE;



    /**
     * Add mode, with isEvent false.
     */
    public static void start(Context context, long itemId, String module, String name) {
        start(context, itemId, module, name, false);
    }

    public static void start(Context context, long itemID, long commentId, String module, String name) {
        start(context, itemID, commentId, module, name, false);
    }

    /**
     * A new comment gets an id one less than UserDatabaseObjects.getLowestId(). For example, a
     * lowest id of 5 gives 4, so the id is below every id that call reports.
     */
    public static void start(Context context, long itemId, String module, String name, boolean isEvent) {
        Log.d("comment add", itemId + "");
        Intent intent = new Intent(context, SOAddCommentActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(COMMENT, UserDatabaseObjects.getLowestId() - 1);
        intent.putExtra(MODULE, module);
        intent.putExtra(NAME, name);
        intent.putExtra(IS_EVENT, isEvent);
        context.startActivity(intent);
    }

    /**
     * Edit mode. The given comment id is looked up later by setupComments.
     */
    public static void start(Context context, long itemID, long commentId, String module, String name, boolean isEvent) {
        Log.d("comment edit", itemID + " " + commentId);
        Intent intent = new Intent(context, SOAddCommentActivity.class);
        intent.putExtra(ITEM_ID, itemID);
        intent.putExtra(COMMENT, commentId);
        intent.putExtra(MODULE, module);
        intent.putExtra(NAME, name);
        intent.putExtra(IS_EVENT, isEvent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        bind();
        setupStatusBarColor();
        setupBackArrow();

        // Saved state takes precedence, so ids restored here skip the intent reads below.
        if (savedInstanceState != null) {
            itemId = savedInstanceState.getLong(ITEM_ID, -1);
            idComment = savedInstanceState.getLong(COMMENT, -1);
        }

        if (itemId == -1) {
            itemId = getIntent().getLongExtra(ITEM_ID, -1);
        }

        // The fallback id is computed only when neither source supplied one. An intent without
        // COMMENT gets a fresh id below the lowest.
        if (idComment == Long.MIN_VALUE){
            idComment = getIntent().getLongExtra(COMMENT, UserDatabaseObjects.getLowestId() - 1);
        }

        itemName = getIntent().getStringExtra(NAME);
        modules = getIntent().getStringExtra(MODULE);
        isEvent  = getIntent().getBooleanExtra(IS_EVENT, false);

        // The comment field is hidden for events, but sendComment still reads and sends whatever
        // text it holds.
        if (isEvent){
            commentView.setVisibility(View.GONE);
        }

        // Checked after all sources. Without an item there is nothing to comment on, so the screen
        // closes.
        if (itemId == -1) {
            finish();
        } else {
            Log.d("comment after", itemId + " " + idComment);
            setupComments();
        }
    }


    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        name = (TextView) findViewById(R.id.user_name);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        commentView = (EditText) findViewById(R.id.comment);
        addComment = (Button) findViewById(R.id.button_add_comment);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // This button is the only trigger for sendComment on this screen.
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    /**
     * The progress overlay stays visible until the activity finishes or a login is required. The rating is cut to a whole
     * number and clamped to 1..5: 0 becomes 1, 3.8 becomes 3 and 7 becomes 5.
     */
    public void sendComment() {
        progressLayout.setVisibility(View.VISIBLE);

        // The record carries idComment, so one request serves both add and edit. Both date fields
        // get the current time.
        final comments apiComment = new comments(
                idComment,
                (long) getResources().getInteger(R.integer.m_app_id),
                modules,
                itemId,
                UserPreferences.getInstance().getId(),
                new Date(),
                new Date(),
                UserPreferences.getInstance().getName(),
                itemName,
                commentView.getText().toString().trim(),
                Math.min(5, Math.max(1, (int) ratingBar.getScore())),
                0);

        // The API takes a list wrapper, so the single comment goes in a one-element list.
        MComments mComments = new MComments();
        mComments.commentsList = Arrays.asList(apiComment);

        MClient.get().postComments(modules, itemId, mComments, new MCommentsCallback<MComments>() {
            @Override
            protected void onMSuccess(MComments response) {
                super.onMSuccess(response);
                finish();
            }

            // On failure the comment is saved locally under the same id. setupComments finds it
            // first when the screen is opened again with that id.
            @Override
            public void onMError(String e) {
                super.onMError(e);
                UserDatabaseObjects.addComment(new local_comments(apiComment));
                finish();
            }

            // On an invalid token the user is sent to login. This activity stays open with its
            // input so the comment can be sent again afterwards.
            @Override
            protected void onInvalidToken() {
                progressLayout.setVisibility(View.GONE);
                SOLoginActivity.start(SOAddCommentActivity.this, null);
                Toast toast = Toast.makeText(SOAddCommentActivity.this, "Log in required", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    /**
     * Only the toolbar background is colored here.
     */
    public void setupStatusBarColor() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
    }

    /**
     * The toolbar must become the support action bar before setupComments runs, because that
     * method sets the title and subtitle. The X icon acts as back.
     */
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

    /**
     * The local store is checked before CustomMObjects, so a comment saved after a failed post
     * wins over the other copy. No match means add mode. A match switches the labels to edit and
     * fills in its text and score.
     */
    private void setupComments() {
        local_comments local = UserDatabaseObjects.getComment(idComment);
        Log.d("comments local", (local == null) + "");
        Log.d("comments db", (CustomMObjects.getComment(idComment) == null) + "");
        comments comment = null;
        if (local != null) {
            comment = new comments(local);
        } else {
            comment = CustomMObjects.getComment(idComment);
        }
        if (comment == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_comment_add), false, true));
            }
            addComment.setText(getString(R.string.button_add_comment));
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_comment_edit), false, true));
            }
            addComment.setText(getString(R.string.button_edit_comment));
            commentView.setText(comment.getText());
            // A missing score is shown as 0.
            ratingBar.setScore(comment.getScore() != null ? comment.getScore() : 0);
        }
        // The author name always comes from UserPreferences, not from the stored comment.
        name.setText(UserPreferences.getInstance().getName());
        getSupportActionBar().setSubtitle(SOHelper.actionBarText(this, itemName, false, false));
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before pausing so it doesn't stay up over the next screen.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two ids are saved. Name, module and isEvent are read again from the intent,
        // which Android keeps across recreation.
        outState.putLong(ITEM_ID, itemId);
        outState.putLong(COMMENT, idComment);
        super.onSaveInstanceState(outState);
    }

    /**
     * Result of sendRate. It is true after a successful post, and false after an error once the
     * rating has been stored locally.
     */
    public interface SendComments {
        void sendComments(boolean ok);
    }


    /**
     * Posts a rating with empty text for a program entry without opening this screen. The app id
     * comes from the MConnection configuration instead of the resource. The score is clamped as in
     * sendComment, so 4.9 becomes 4 and 0.5 becomes 1.
     */
    public static void sendRate(String modules, long idComment, events_program element, float ratingScore, final SendComments sendComments) {
        long app_id = MConnection.get().getConfiguration().getAppId();

        final comments apiComment = new comments(
                idComment,
                app_id,
                modules,
                element.getId(),
                UserPreferences.getInstance().getId(),
                new Date(),
                new Date(),
                UserPreferences.getInstance().getName(),
                element.getName(),
                "",
                Math.min(5, Math.max(1, (int) ratingScore)),
                0);

        MComments mComments = new MComments();
        mComments.commentsList = Arrays.asList(apiComment);

        MClient.get().postComments(modules, element.getId(), mComments, new MCommentsCallback<MComments>() {
            @Override
            protected void onMSuccess(MComments response) {
                super.onMSuccess(response);
                sendComments.sendComments(true);
            }

            @Override
            public void onMError(String e) {
                super.onMError(e);
                UserDatabaseObjects.addComment(new local_comments(apiComment));
                sendComments.sendComments(false);
            }

            // Left empty, so an invalid token produces no sendComments call at all.
            @Override
            protected void onInvalidToken() {
            }
        });
    }


}
