/*
 * Lists the badges of each priority quest for the signed-in user, shown in colour when earned and
 * greyed out when not. newInstance keeps only the ids of the earned badges, as a JSON list in the
 * arguments, and onCreate decodes them into idsList. setupViews walks the quests from MObjects,
 * adding a titled row for each quest that has badges and a separator between rows. addBadge draws
 * a badge as earned when its id is in idsList.
 */
package pl.wm.coreguide.modules.user.results;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.quests;
import pl.wm.database.quests_badges;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class UserBadgesSubfragment extends ContextFragment {
    public static final String TAG = "UserBadgesSubfragment";

    public static final String BADGES_IDS = TAG + ".BADGES_IDS";

    /**
     * MEMBER fields
     */
    private String json;
    /**
     * Ids of earned badges. They decide only how each badge is drawn; which badges appear comes
     * from the quests.
     */
    private List<Long> idsList;
    /**
     * VIEW VALUES and VIEW VALUES MANAGERS
     */

    /**
     * VIEWS
     */
    private LinearLayout badgesLayout;


    public static UserBadgesSubfragment newInstance(List<MQuestsSummary.Stats.Badge> badgesList) {
        UserBadgesSubfragment result = new UserBadgesSubfragment();

        Bundle args = new Bundle(1);
        args.putString(BADGES_IDS, getIdsJsonFromList(badgesList));

        result.setArguments(args);

        return result;
    }

    public UserBadgesSubfragment() {
        // Required empty public constructor
    }

    private static String getIdsJsonFromList(List<MQuestsSummary.Stats.Badge> badgesList) {
        String result;

        List<Long> idsList = new ArrayList<>();

        // Only the ids survive; every other Badge field is dropped before storing.
        for(MQuestsSummary.Stats.Badge single: badgesList) {
            idsList.add(single.id);
        }

        Gson gson = new Gson();

        // With this token Gson decodes each number as Long; in an untyped list Gson would produce
        // Double values instead.
        Type type = new TypeToken<List<Long>>() {}.getType();

        result = gson.toJson(idsList, type);

        return result;
    }

    private static List<Long> getIdsListFromJson(String json) {
        List<Long> result;

        // A missing argument gives an empty list, so every badge then renders as locked.
        if(json == null) {
            result = new ArrayList<>();
        }
        else {
            Gson gson = new Gson();

            Type type = new TypeToken<List<Long>>() {}.getType();

            result = gson.fromJson(json, type);
        }

        return result;
    }

    /**
     * METHODS
     */
    /**
     * LifecycleCallbacks
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            json = getArguments().getString(BADGES_IDS, null);
        }

        idsList = getIdsListFromJson(json);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.subfragment_user_badges, container, false);

        bind(view);

        setupViews();

        return view;
    }

    private void bind(View view) {
        badgesLayout = (LinearLayout) view.findViewById(R.id.layout_badges);
    }

    private void setupViews() {
        // Nothing is added unless a user is signed in; idsList is null only if the stored JSON
        // decodes to null.
        if ((UserPreferences.getInstance().hasUser())
                && (idsList != null)) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Quests appear in the order MObjects returns them, and each quest lists all of its
            // badges, earned or not.
            List<quests> questsList = MObjects.getAllPriorityQuests();

            // Separators go only between quests that render a row, so 3 such quests give 2
            // separators. A quest without badges gets no separator before it.
            boolean rowAdded = false;
            for(int i = 0; i < questsList.size(); i++) {
                // This check matches the one inside addQuestBadges, so a separator is never added
                // for a quest that then draws nothing.
                if(!questsList.get(i).getQuests_badgesList().isEmpty()) {
                    if(rowAdded) {
                        addSeparator(inflater);
                    }
                    rowAdded = true;
                }

                // Called for every quest; addQuestBadges itself skips quests without badges.
                addQuestBadges(questsList.get(i), inflater);
            }
        }
    }

    private void addQuestBadges(quests quest, LayoutInflater inflater) {
        if(!quest.getQuests_badgesList().isEmpty()) {
            // Inflated with badgesLayout as parent for its layout parameters but not attached,
            // then added by hand so the row lands after any separator already appended.
            LinearLayout questLayout = (LinearLayout) inflater.inflate(R.layout.row_user_badges, badgesLayout, false);

            badgesLayout.addView(questLayout);

            TextView nameTextView = (TextView) questLayout.findViewById(R.id.textview_badges_quest_name);

            nameTextView.setText(quest.getName());

            for(quests_badges badge: quest.getQuests_badgesList()) {
                // A badge counts as earned when its id is among the stored ids. Badge views go
                // into this row's inner layout_badges_row, not into badgesLayout.
                addBadge(badge, idsList.contains(badge.getId()), (LinearLayout) questLayout.findViewById(R.id.layout_badges_row));
            }
        }
    }

    private void addBadge(quests_badges badge, boolean unlocked, LinearLayout parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; the addView call at the end attaches it to the row.
        LinearLayout badgeLayout = (LinearLayout) inflater.inflate(R.layout.view_user_results_badge, null);

        ImageView image = (ImageView) badgeLayout.findViewById(R.id.image);
        TextView name = (TextView) badgeLayout.findViewById(R.id.name);

        ImageLoader.getInstance().displayImage(badge.getImageUrl(), image,
                SOImageConfiguration.instantDisplayImageOptions(R.color.transparent));

        if(!unlocked) {
            ColorMatrix matrix = new ColorMatrix();

            // Saturation 0 turns the image to greyscale; earned badges keep their colours because
            // no filter is set on them.
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

            image.setColorFilter(filter);
        }

        name.setText(badge.getName());

        parent.addView(badgeLayout);
    }

    /**
     * LIFECYCLE CALLBACK END
     */
    /**
     * Events
     */

    public void addSeparator(LayoutInflater inflater) {
        // attachToRoot true appends the separator straight to badgesLayout. It must therefore be
        // called before the next row is added, so that it lands between the two rows.
        inflater.inflate(R.layout.view_user_results_badges_separator, badgesLayout, true);
    }
}
