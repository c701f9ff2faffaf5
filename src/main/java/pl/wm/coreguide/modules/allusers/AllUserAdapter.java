/*
 * Binds a list of users to recycler rows that show the name and avatar, and passes taps on a row
 * or on its send-message button to a listener supplied by the host. It also gives the fast
 * scroller the first letter of each name for its bubble. The list is kept as given, not copied, so
 * rows appear in whatever order the caller passed.
 */
package pl.wm.coreguide.modules.allusers;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class AllUserAdapter extends RecyclerView.Adapter<AllUserAdapter.MyViewHolder> implements BubbleTextGetter {

    public interface OnItemClicked {
        void onUserClick(User user);
        void sendMessageClick(long id, String name);
    }

    private List<User> users;
    private Context context;
    private OnItemClicked onItemClicked;

    public AllUserAdapter(List<User> users, Context context, OnItemClicked onItemClicked) {
        this.users = users;
        this.context = context;
        this.onItemClicked = onItemClicked;
    }

    @Override
    public AllUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user_in_alluser, parent, false);

        return new AllUserAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllUserAdapter.MyViewHolder holder, int position) {
        // user is final so the listeners below can capture it; they are set again on every bind
        // because a holder is reused for other positions.
        final User user = users.get(position);
        holder.setElement(user, context);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked.onUserClick(user);
            }
        });
        holder.sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked.sendMessageClick(user.id, user.name);
            }
        });
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Needs a name with at least one character, otherwise charAt(0) throws; for example "anna"
        // gives "a" with its case kept.
        return Character.toString(users.get(pos).name.charAt(0));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView userImage;
        private TextView userName;
        private TextView sendMessage;

        public MyViewHolder(View view) {
            super(view);
            userImage = (ImageView) view.findViewById(R.id.user_pic);
            userName = (TextView) view.findViewById(R.id.user_name);
            sendMessage = (TextView) view.findViewById(R.id.send_message);
        }

        public void setElement(User user, Context context) {
            userName.setText(user.name);

            Uri.parse(user.avatar);

            Glide.with(context).load(user.avatar).into(userImage);
            // The send-message button is hidden on the signed-in user's own row, matched by id;
            // both branches set the visibility because a recycled holder keeps the state it had
            // for its previous user.
            long myId = UserPreferences.getInstance().getId();
            if (myId == user.id){
                sendMessage.setVisibility(View.GONE);
            }else{
                sendMessage.setVisibility(View.VISIBLE);
            }
        }
    }
}
