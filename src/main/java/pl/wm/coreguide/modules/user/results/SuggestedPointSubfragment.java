/*
 * Shows one quest point as a tappable card and opens the map of its quest when tapped. Only the
 * point id crosses the fragment arguments. onCreate loads the point through MObjects, and
 * onCreateView binds the views and fills them from it. Taps do nothing until a point was found,
 * and the host activity must be a BaseActivity.
 */
package pl.wm.coreguide.modules.user.results;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.quests_points;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SuggestedPointSubfragment extends ContextFragment {
    public static final String TAG = "SuggestedPointSubfragment";

    public static final String QUEST_POINT_ID = TAG + ".QUEST_POINT_ID";

    /**
     * MEMBER fields
     */
    private long questPointId;
    private quests_points suggestedPoint;
    /**
     * VIEW VALUES and VIEW VALUES MANAGERS
     */

    /**
     * VIEWS
     */
    private MaterialRippleLayout suggestedLayout;
    private ImageView pointImageView;
    private TextView pointNameTextView;
    private TextView questNameTextView;
    private TextView distanceTextView;

    public static SuggestedPointSubfragment newInstance(long questPointId) {
        SuggestedPointSubfragment result = new SuggestedPointSubfragment();

        Bundle args = new Bundle(1);
        // Only the id is stored, so the point is loaded again from MObjects each time the fragment
        // is created rather than carried in the Bundle.
        args.putLong(QUEST_POINT_ID, questPointId);

        result.setArguments(args);

        return result;
    }

    /**
     * Android recreates fragments through this no-argument constructor and then restores their
     * arguments, which is why data goes through newInstance and setArguments.
     */
    public SuggestedPointSubfragment() {
        // Required empty public constructor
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
            // Long.MIN_VALUE is the fallback when the key is absent; with no arguments at all, the
            // field keeps its default of 0.
            questPointId = getArguments().getLong(QUEST_POINT_ID, Long.MIN_VALUE);
        }

        // The point is read once here, so the card shows its name and distance as they were when
        // the fragment was created.
        suggestedPoint = MObjects.getQuestPoint(questPointId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.subfragment_user_suggested_point, container, false);

        bind(view);

        setupViews();

        return view;
    }

    private void bind(View view) {
        suggestedLayout = (MaterialRippleLayout) view.findViewById(R.id.layout_suggested);
        pointImageView = (ImageView) view.findViewById(R.id.imageview_photo);
        pointNameTextView = (TextView) view.findViewById(R.id.textview_quest_point_name);
        questNameTextView = (TextView) view.findViewById(R.id.textview_quest_name);
        distanceTextView = (TextView) view.findViewById(R.id.textview_distance);


        suggestedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSuggestedPointClicked();

            }
        });
    }

    private void setupViews() {
        // The views keep their layout defaults when no user is signed in or no point was loaded
        // for the id.
        if ((UserPreferences.getInstance().hasUser())
                && (suggestedPoint != null)) {
            ImageLoader.getInstance().displayImage(suggestedPoint.getImageUrl(), pointImageView,
                    SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));

            pointNameTextView.setText(suggestedPoint.getName());
            // The quest name is looked up separately by the point's quest_id.
            questNameTextView.setText(MObjects.getQuest(suggestedPoint.getQuest_id()).getName());
            // SOHelper.distanceReadable turns the raw distance into display text.
            distanceTextView.setText(SOHelper.distanceReadable(suggestedPoint.getDistance()));
        }
    }

    /**
     * LIFECYCLE CALLBACK END
     */

    /**
     * Events
     */
    private void onSuggestedPointClicked() {
        // Does nothing until a point is loaded. After that, it asks the host BaseActivity to open
        // the map for the point's quest id, not for the point itself.
        if(suggestedPoint != null) {
            Activity activity = getActivity();

            if(activity != null) {
                ((BaseActivity) activity).setupQuestMapView(suggestedPoint.getQuest_id());
            }
        }
    }
}
