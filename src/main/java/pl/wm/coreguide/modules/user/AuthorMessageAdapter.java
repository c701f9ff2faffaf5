package pl.wm.coreguide.modules.user;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.friendlychat.BodyConversation;
import pl.wm.coreguide.modules.friendlychat.LastText;

/**
 * The user's conversations: the other user's avatar and name and the last text, in bold while
 * that user's messages are unread (their id is in the bold list). A tap reports the row and the
 * unread ids left once it is read.
 */
public class AuthorMessageAdapter extends RecyclerView.Adapter<AuthorMessageAdapter.ViewHolder> {

    public interface OnAvatarClick {
        void onAvatarClick(int position, List<String> idList);
    }

    private List<BodyConversation> conversations;
    private final OnAvatarClick onAvatarClick;
    private List<String> boldIds;

    public AuthorMessageAdapter(List<BodyConversation> conversations, OnAvatarClick onAvatarClick, List<String> boldIds) {
        this.conversations = conversations;
        this.onAvatarClick = onAvatarClick;
        this.boldIds = boldIds;
    }

    public void setData(List<BodyConversation> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    public void setBoldData(List<String> boldIds) {
        this.boldIds = boldIds;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_author_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BodyConversation conversation = conversations.get(position);
        LastText lastText = conversation.getLastText();
        if (conversation.getUser() != null) {
            holder.name.setText(conversation.getUser().name);
            Glide.with(holder.itemView.getContext()).load(conversation.getUser().avatar).into(holder.avatar);
        }
        holder.text.setText(lastText != null ? lastText.getText() : null);
        boolean unread = lastText != null && boldIds.contains(lastText.getId());
        holder.text.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView avatar;
        private final TextView name;
        private final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.user_pic);
            name = (TextView) itemView.findViewById(R.id.user_name);
            text = (TextView) itemView.findViewById(R.id.last_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The conversation opened is read: its author leaves the unread ids.
            List<String> unread = new ArrayList<>(boldIds);
            LastText lastText = conversations.get(position).getLastText();
            if (lastText != null) {
                unread.remove(lastText.getId());
            }
            onAvatarClick.onAvatarClick(position, unread);
        }
    }
}
