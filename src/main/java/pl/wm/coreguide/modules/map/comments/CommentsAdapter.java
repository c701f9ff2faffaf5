/*
 * Shows a list of comment records in a RecyclerView, one row_comment row per entry. The adapter
 * holds the caller's list by reference, along with one image-options object built in the
 * constructor. onCreateViewHolder inflates a row and gives it the callback set at that moment.
 * onBindViewHolder then fills the row from the entry at that position. Each holder keeps the
 * comment it last showed, so editClick and deleteClick can pass it to the callback.
 */
package pl.wm.coreguide.modules.map.comments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.interfaces.ISOComments;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held by reference, so a caller that changes this list and then notifies the adapter sees the
     * change on the next bind. A null list counts as zero items.
     */
    private List<comments> restaurants;

    /**
     * Read only when a holder is created, so holders made before setCommentCallback keep the
     * earlier value, possibly null.
     */
    private ISOComments delegate;

    public CommentsAdapter(List<comments> restaurants) {
        this.restaurants = restaurants;
        // Built once with the user drawable and passed to every row on bind.
        this.imageOptions = SOImageConfiguration.displayImageOptions(R.drawable.user);
    }


    public void setCommentCallback(ISOComments delegate){
        this.delegate = delegate;
    }

    private DisplayImageOptions imageOptions;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
        return new ViewHolderRestaurant(v, delegate);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        comments restaurant = restaurants.get(position);
        // The cast holds because onCreateViewHolder creates only ViewHolderRestaurant, whatever
        // the view type.
        ViewHolderRestaurant vh = (ViewHolderRestaurant) holder;
        vh.setRestaurant(restaurant, imageOptions);
    }


    @Override
    public int getItemCount() {
        // A null list gives 0 instead of throwing, so the adapter can be attached before any data
        // exists.
        int count = 0;
        if (restaurants != null) {
            count += restaurants.size();
        }
        return count;
    }



    public static class ViewHolderRestaurant extends RecyclerView.ViewHolder {

        private ImageView userImage;

        private TextView userName;

        private CustomRatingBar ratingBar;

        private TextView dateText;

        private TextView commentText;

        /**
         * Set by setRestaurant. editClick and deleteClick pass this value on, so before any bind
         * they pass null.
         */
        private comments comment;

        private ISOComments delegate;

        public ViewHolderRestaurant(View v, ISOComments delegate) {
            super(v);
            bind(v);
            this.delegate = delegate;
        }


        private void bind(View view) {
            userImage = (ImageView) view.findViewById(R.id.user_pic);
            userName = (TextView) view.findViewById(R.id.user_name);
            ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
            dateText = (TextView) view.findViewById(R.id.date);
            commentText = (TextView) view.findViewById(R.id.comment);
        }


        public void setRestaurant(comments comment, DisplayImageOptions imageOptions) {

            this.comment = comment;

            userName.setText(comment.getAuthor());

            // A missing score is shown as 0.
            ratingBar.setScore(comment.getScore() != null ? comment.getScore() : 0);

            dateText.setText(comment.getEdited());

            // Null or empty text hides the view with GONE so it takes no space. The VISIBLE call
            // is needed because a recycled holder may have been hidden by an earlier row.
            if (comment.getText() != null && comment.getText().length() > 0) {
                commentText.setText(comment.getText());
                commentText.setVisibility(View.VISIBLE);
            } else {
                commentText.setVisibility(View.GONE);
            }
        }


        /**
         * Does nothing when no callback reached this holder.
         */
        public void editClick() {
            if (delegate != null){
                delegate.onCommentEditClicked(comment);
            }
        }

        public void deleteClick() {
            if (delegate != null){
                delegate.onCommentDeleteClicked(comment);
            }
        }


    }

}
