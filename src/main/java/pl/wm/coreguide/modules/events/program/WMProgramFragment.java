/*
 * Builds a program screen by adding one child fragment per event into a container, or a single
 * favourites fragment into a separate container when the favourites flag is set. onCreate reads
 * the title, subtitle and flag from the arguments. onCreateView inflates the layout and runs
 * setupViews only if the chosen container has no child fragment yet, so children the child
 * fragment manager has restored are not added again. Each addition is committed and executed
 * immediately, so the children appear in the order of the event list.
 */
package pl.wm.coreguide.modules.events.program;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.database.events;
import pl.wm.database.events_program;

public class WMProgramFragment extends SODrawerBaseFragment implements EventProgramInterface {

    public static final String TAG = "WMProgramFragment";

    public static final String SUBTITLE = "WMProgramFragment.SUBTITLE";
    public static final String TITLE = "WMProgramFragment.TITLE";
    public static final String KEY_FAVOURITES = "WMProgramFragment.FAVOURITES";

    protected ListView list;
    protected TextView placeholder;
    private String title;
    private String subtitle;
    private boolean onlyFavourites;
    private String toolbarTitle;
    private List<events> eventsList;

    public static WMProgramFragment newInstance(String title, String subtitle, boolean onlyFavourites) {
        WMProgramFragment wmProgramFragment = new WMProgramFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putBoolean(KEY_FAVOURITES, onlyFavourites);
        wmProgramFragment.setArguments(bundle);
        return wmProgramFragment;
    }

    /**
     * Reflects the argument read in onCreate; it is false until then.
     */
    public boolean isOnlyFavourites() {
        return onlyFavourites;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onlyFavourites = getArguments().getBoolean(KEY_FAVOURITES, false);
            title = getArguments().getString(TITLE, null);
            // Kept separately from title; getTitle returns this copy.
            toolbarTitle = title;
            subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wm_program, container, false);
        // The event fragments are added through the child fragment manager during view creation,
        // unless the child fragment manager already holds them.
        int containerId = onlyFavourites ? R.id.fragment_event_program_favorite : R.id.fragment_event_program;
        if (getChildFragmentManager().findFragmentById(containerId) == null) {
            setupViews();
        }
        return rootView;
    }

    private void setupViews() {
        // Both branches start from the list returned by CustomMObjects.getAllEventsByStartDate().
        eventsList = CustomMObjects.getAllEventsByStartDate();
        if (onlyFavourites) {
            // The favourites fragment receives the whole list and does its own filtering.
            EventElementFavoriteFragment eventElementFavoriteFragment = EventElementFavoriteFragment.newInstance(eventsList);
            addFragment(eventElementFavoriteFragment);
        } else {
            for (events event : eventsList) {
                // Events are matched by id, so only the event sharing the first element's id is
                // flagged. The loop body runs only on a non-empty list, so get(0) is always valid
                // here.
                boolean firstEvent = eventsList.get(0).getId().equals(event.getId());
                // onlyFavourites is always false in this branch.
                EventElementFragment eventElementFragment = EventElementFragment.newInstance(event.getId(), firstEvent, onlyFavourites);
                addFragment(eventElementFragment);
            }
        }
    }

    private void addFragment(Fragment eventElementFragment) {
        FragmentManager childFragmentManager = getChildFragmentManager();

        if (onlyFavourites) {
            childFragmentManager.beginTransaction()
                    .add(R.id.fragment_event_program_favorite, eventElementFragment).commit();
        } else {
            childFragmentManager.beginTransaction()
                    .add(R.id.fragment_event_program, eventElementFragment).commit();
        }
        // Runs the commit right away instead of deferring it, so each child is attached before the
        // next one is added and the on-screen order matches the loop order.
        childFragmentManager.executePendingTransactions();
    }

    @Override
    public boolean onBackPressed() {
        // Always false; this fragment has no back-press handling of its own.
        return false;
    }

    @Override
    public String getTitle() {
        return toolbarTitle;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void onFavClicked(View viewClicked, events_program element) {
    }
}
