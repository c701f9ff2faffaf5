/*
 * Fills a leaderboard RecyclerView from a list of standings and shows the signed-in user's row in
 * bold. setData copies the rows to show and, when the user ranks below them, appends the user's
 * own row, preceded by a null gap row if any ranks are skipped. userIndex and userStanding tie
 * that appended row back to its real rank, so getNameFor numbers it correctly. onBindViewHolder
 * draws a null row as a "..." placeholder with no score or avatar.
 */
package pl.wm.coreguide.modules.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;
import pl.wm.mobilneapi.ui.helpers.FontFactory;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class HighScoreAdapter extends RecyclerView.Adapter<HighScoreAdapter.ViewHolder> {

    protected final Activity activity;
    protected final LayoutInflater mInflater;

    protected Typeface boldTypeface;
    protected Typeface regularTypeface;

    protected List<MQuestsSummary.Standing> elementsList = new ArrayList<>();
    /**
     * userIndex is the user's position in elementsList, and userStanding is the 1-based rank in
     * the full list given to setData.
     */
    protected int userIndex = -1;
    protected int userStanding = -1;


    public HighScoreAdapter(Activity activity) {
        this.activity = activity;

        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boldTypeface = FontFactory.getInstance().getFont(activity.getString(R.string.font_app_bold), activity);
        regularTypeface = FontFactory.getInstance().getFont(activity.getString(R.string.font_app_regular), activity);
    }

    public void setData(List<MQuestsSummary.Standing> standings) {
        // Shows every row. standings must not be null here, because its size is read before the
        // null check in the other overload.
        setData(standings, standings.size());
    }

    /**
     * layoutSize must not exceed the list size. Example: 20 standings, layoutSize 5, user at index
     * 9 give rows 0–4, a null gap, then row 9, with userStanding 10 and userIndex 6. With the user
     * at index 5, no gap is added. If the user is not found, userStanding becomes 0 and userIndex
     * -1, so no row is bold.
     */
    public void setData(List<MQuestsSummary.Standing> standings, int layoutSize) {
        elementsList.clear();
        userStanding = -1;
        if (standings != null && standings.size() > 0) {
            int index = getUserIndex(standings);
            userStanding = index + 1;
            for (int i = 0; i < layoutSize; i++) {
                elementsList.add(standings.get(i));
            }
            // The user's own row is appended after the shown ones, with a gap marker when rows are skipped
            if (index >= layoutSize) {
                if (index > layoutSize) {
                    elementsList.add(null);
                }
                elementsList.add(standings.get(index));
            }
        }
        // Recomputed on the trimmed list, because an appended user row sits at a different
        // position than in standings.
        userIndex = getUserIndex(elementsList);
        notifyDataSetChanged();
    }

    public int getUserIndex(List<MQuestsSummary.Standing> standings) {
        final long userId = UserPreferences.getInstance().getId();
        // When the stored id is -1, no row can match and -1 is returned. Null gap rows are skipped
        // while searching.
        if (userId != -1l) {
            for (int i = 0; i < standings.size(); i++) {
                MQuestsSummary.Standing element = standings.get(i);
                if (element != null && element.id == userId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public List<MQuestsSummary.Standing> getData() {
        return elementsList;
    }

    protected String getNameFor(MQuestsSummary.Standing element, int position) {
        // In the setData example, position 6 prints as "10. name"; every other row prints its
        // position plus one.
        return String.format("%s. %s", userIndex == position ? userStanding : position + 1, element.name);
    }

    protected String getScoreFor(MQuestsSummary.Standing element) {
        return String.format("%spkt", element.score);
    }

    @Override
    public HighScoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_quest_high_score, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MQuestsSummary.Standing element = elementsList.get(position);
        if (element != null) {
            setupViews(holder, element, position);
        } else {
            setupViews(holder, position);
        }
    }

    protected void setupViews(ViewHolder holder, MQuestsSummary.Standing element, int position) {
        ImageLoader.getInstance()
            .displayImage(
                SOHelper.convertImageUrl(MHelper.getUserImageUrl(element.id), "z1"),
                holder.avatarImageView,
                SOImageConfiguration.displayImageOptions(R.color.placeholder)
            );

        holder.nameTextView.setText(getNameFor(element, position));
        holder.scoreTextView.setText(getScoreFor(element));
        holder.nameTextView.setTypeface(position == userIndex ? boldTypeface : regularTypeface);
        holder.scoreTextView.setTypeface(position == userIndex ? boldTypeface : regularTypeface);
    }

    protected void setupViews(ViewHolder holder, int position) {
        // Gap row. Cancelling the image task and clearing the drawable stop a reused holder from
        // showing, or later receiving, another row's avatar.
        holder.nameTextView.setText("...");
        holder.nameTextView.setTypeface(regularTypeface);
        holder.scoreTextView.setText("");
        ImageLoader.getInstance().cancelDisplayTask(holder.avatarImageView);
        holder.avatarImageView.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return elementsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImageView;
        public TextView nameTextView;
        public TextView scoreTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            avatarImageView = (ImageView) itemView.findViewById(R.id.imageview_avatar);
            nameTextView = (TextView) itemView.findViewById(R.id.textview_user_name);
            scoreTextView = (TextView) itemView.findViewById(R.id.textview_user_score);
        }
    }
}
