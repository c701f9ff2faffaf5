/*
 * Hosts a vertical RecyclerView of all valid trails, backed by SOTrailsAdapter. onCreate reads the
 * header flag, takes the parent fragment as the click delegate and builds the adapter with its
 * callback already set. onCreateView then only has to bind the RecyclerView and attach the
 * adapter.
 */
package pl.wm.coreguide.modules.trails.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.view.MapListItemDecorator;
import pl.wm.database.trails;
import pl.wm.mobilneapi.data.MObjects;

public class SOTrailsFragment extends Fragment {
    public static final String TAG = "SOTrailsFragment";
    public static final String HEADER = "SOTrailsFragment.HEADER";

    private ISOTrails.ISOTrailsListDelegate delegate;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    private SOTrailsAdapter trailsAdapter;

    private boolean withPromotionHeader = false;

    private List<trails> allTrails = new ArrayList<trails>();

    public static SOTrailsFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag is kept in the arguments, so it survives fragment recreation; the default factory
     * passes false.
     */
    public static SOTrailsFragment newInstance(boolean withPromotionHeader) {
        SOTrailsFragment restaurantsFragment = new SOTrailsFragment();

        Bundle args = new Bundle(1);
        args.putBoolean(HEADER, withPromotionHeader);

        restaurantsFragment.setArguments(args);

        return restaurantsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            withPromotionHeader = getArguments().getBoolean(HEADER, false);
        }

        setupRestaurants();

        // Must run before the adapter gets its callback. A missing parent fragment leaves the
        // delegate null, so taps do nothing.
        attachFragment(getParentFragment());

        // The adapter is made once per fragment, not once per view, so it is reused when the view
        // is recreated.
        trailsAdapter = new SOTrailsAdapter(MObjects.getAllValidTrails(false), withPromotionHeader);
        trailsAdapter.setTrailCallback(delegate);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupRestaurants() {
        allTrails.addAll(MObjects.getAllValidTrails(false));
    }

    public void attachFragment(Fragment fragment) {
        try {
            delegate = (ISOTrails.ISOTrailsListDelegate) fragment;
        } catch (ClassCastException ex) {
            // parent is not a delegate; trail clicks are then ignored
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sorestaurants, container, false);

        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewRestaurants);
    }

    private void setupViews() {
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new MapListItemDecorator(getActivity()));

        recyclerView.setAdapter(trailsAdapter);
    }
}
