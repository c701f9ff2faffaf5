/*
 * Displays the hydepark comment rows in a RecyclerView. The adapter reads each row's comment from
 * a list it keeps by reference, so the caller can change that list and then call
 * notifyDataSetChanged. Every holder gets the current ISOComments callback when it is created,
 * mirrors rows written by the logged-in user, and passes the bound comment to that callback when
 * its row is tapped.
 */
package pl.wm.coreguide.modules.hydepark;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.interfaces.ISOComments;
import pl.wm.database.comments;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class HydeparkCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the owner makes to this list show after a notify
     * call; a null list makes getItemCount return 0.
     */
    private List<comments> restaurants;
    private DisplayImageOptions imageOptions;
    private ISOComments delegate;
    Activity activity;

    public HydeparkCommentsAdapter(List<comments> commentsList, Activity activity) {
        this.restaurants = commentsList;
        this.activity = activity;
        // One set of image options is built here and shared by every bind, with the placeholder
        // colour used while user pictures load.
        this.imageOptions = SOImageConfiguration.displayImageOptions(R.color.placeholder);
    }

    /**
     * Holders take the delegate when they are created, so this must be called before the list
     * first lays out rows; holders made earlier keep the callback they were given.
     */
    public void setCommentCallback(ISOComments callback) {
        this.delegate = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_hydepark_comment, parent, false);
        return new ViewHolderRestaurant(v, delegate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast below holds because onCreateViewHolder only ever returns ViewHolderRestaurant.
        comments restaurant = restaurants.get(position);
        ViewHolderRestaurant vh = (ViewHolderRestaurant) holder;
        vh.setRestaurant(restaurant, imageOptions);

    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (restaurants != null) {
            count += restaurants.size();
        }
        return count;
    }

    public static class ViewHolderRestaurant extends RecyclerView.ViewHolder {
        private ImageView userImage;
        private TextView userName;
        private TextView dateText;
        private TextView commentText;
        /**
         * The comment bound most recently, so a tap always reports whatever this recycled holder
         * shows now.
         */
        private comments comment;
        private ISOComments delegate;
        private RelativeLayout layout;
        private LinearLayout userNameLayout;

        public ViewHolderRestaurant(View v, ISOComments delegate) {
            super(v);
            bind(v);
            this.delegate = delegate;
        }

        private void bind(View view) {
            userNameLayout = (LinearLayout) view.findViewById(R.id.user_name_layout);
            layout = (RelativeLayout) view.findViewById(R.id.hydepark_comment);
            userImage = (ImageView) view.findViewById(R.id.user_pic);
            userName = (TextView) view.findViewById(R.id.user_name);
            dateText = (TextView) view.findViewById(R.id.date);
            commentText = (TextView) view.findViewById(R.id.comment);

            // The tap target is the same hydepark_comment view kept in layout, so tapping anywhere
            // on the row reports the bound comment.
            view.findViewById(R.id.hydepark_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentClick();
                }
            });

        }

        public void setRestaurant(comments comment, DisplayImageOptions imageOptions) {
            this.comment = comment;
            // For the logged-in user's own comments the row and these child views are turned 180
            // degrees around the vertical axis. The else branch resets them to 0 because holders
            // are recycled and would otherwise keep the previous row's rotation.
            if (comment.getAppuser_id().equals(UserPreferences.getInstance().getId())) {
                layout.setRotationY(180);
                userNameLayout.setRotationY(180);
                commentText.setRotationY(180);
                userImage.setRotationY(180);
            } else {
                layout.setRotationY(0);
                userNameLayout.setRotationY(0);
                commentText.setRotationY(0);
                userImage.setRotationY(0);
            }

            ImageLoader.getInstance().displayImage(comment.getUserImage(), userImage, imageOptions);
            userName.setText(comment.getAuthor());
            dateText.setText(comment.getEdited());

            // A null or empty text hides the text view with GONE, so it takes no space instead of
            // leaving a blank gap.
            if (comment.getText() != null && comment.getText().length() > 0) {
                commentText.setText(comment.getText());
                commentText.setVisibility(View.VISIBLE);
            } else {
                commentText.setVisibility(View.GONE);
            }
        }

        protected void commentClick() {
            // With no callback set, taps are ignored.
            if (delegate != null) {
                delegate.onCommentClicked(comment);
            }

        }
    }

}
