/*
 * Binds chat messages to the rows of a RecyclerView, showing each message's text, date, author
 * name and avatar (loaded with Glide). Rows written by the logged-in user are mirrored
 * horizontally so they sit on the opposite side of the screen. The owner passes in a list that it
 * keeps appending to, plus a click callback. The adapter stores that list by reference, so new
 * items show only after the owner calls notifyDataSetChanged. Tapping a row reports the message
 * author's numeric id through OnItemClicked.
 */
package pl.wm.coreguide.modules.friendlychat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class FriendlyChatAdapter extends RecyclerView.Adapter<FriendlyChatAdapter.MyViewHolder> {
    private List<FriendlyMessage> friendlyMessageList;
    private Context context;
    private OnItemClicked itemClicked;

    public interface OnItemClicked {
        void onHumanClicked(long humanId);
    }

    /**
     * The field initializers run after super(view) has set itemView, so each lookup searches the
     * inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message = (TextView) itemView.findViewById(R.id.comment);
        public LinearLayout userNameLayout = (LinearLayout) itemView.findViewById(R.id.user_name_layout);
        public TextView userName = (TextView) itemView.findViewById(R.id.user_name);
        public CircleImageView userPic = (CircleImageView) itemView.findViewById(R.id.user_pic);
        public TextView date = (TextView) itemView.findViewById(R.id.date);

        public MyViewHolder(View view) {
            super(view);
        }

        public void setElement(Context context, FriendlyMessage friendlyMessage) {
            message.setText(friendlyMessage.getText());
            date.setText(friendlyMessage.getDate());
            userName.setText(friendlyMessage.getName());
            Glide.with(context).load(friendlyMessage.getPhotoUrl()).into(userPic);
            rotateElements(friendlyMessage);
        }

        /**
         * Rotating the whole row 180° around the Y axis mirrors its layout. The avatar, message
         * and name block are rotated back so their own content reads normally. Both branches set
         * the rotations because holders are recycled: a row mirrored for the user's message would
         * otherwise stay mirrored when it is rebound to someone else's.
         */
        public void rotateElements(FriendlyMessage friendlyMessage) {
            long userId = UserPreferences.getInstance().getId();
            // Long.parseLong throws NumberFormatException if the author id string is not a decimal
            // number.
            long authorId = Long.parseLong(friendlyMessage.getAuthorId());
            if (authorId == userId) {
                this.itemView.setRotationY(180f);
                userPic.setRotationY(180f);
                message.setRotationY(180f);
                userNameLayout.setRotationY(180f);
            } else {
                this.itemView.setRotationY(0f);
                userPic.setRotationY(0f);
                message.setRotationY(0f);
                userNameLayout.setRotationY(0f);
            }
        }
    }

    public FriendlyChatAdapter(Context context, List<FriendlyMessage> friendlyMessageList, OnItemClicked onItemClicked) {
        this.itemClicked = onItemClicked;
        this.friendlyMessageList = friendlyMessageList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View elementView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_hydepark_comment, parent, false);

        return new MyViewHolder(elementView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The click listener captures the message bound at this position and is replaced each time
        // the holder is rebound.
        final FriendlyMessage friendlyMessage = friendlyMessageList.get(position);
        holder.setElement(context, friendlyMessage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author id must be numeric.
                itemClicked.onHumanClicked(Long.parseLong(friendlyMessage.getAuthorId()));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return friendlyMessageList != null ? friendlyMessageList.size() : 0;
    }
}
