/*
 * Shows one place from the local data: its name, description, image, a link to the object that
 * owns it, and the program events held there. The place id travels in the fragment arguments.
 * onCreate loads the place and the title from that id, and onCreateView inflates the layout, binds
 * the views and fills them, so the place must be loaded before the view is built. Taps on agenda
 * rows and on the object link hand navigation to the hosting BaseActivity.
 */
package pl.wm.coreguide.modules.plan;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.modules.events.program.EventElementAdapter;
import pl.wm.database.events_program;
import pl.wm.database.objects_places;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.ui.views.DividerItemDecoration;

public class PlaceDetailFragment extends SODrawerBaseFragment implements EventElementAdapter.OnItemClicked {

    public static final String TAG = "PlaceDetailFragment";
    public static final String PLACE_ID = "PlaceDetailFragment.PLACE_ID";
    public static final String TITLE = "PlaceDetailFragment.TITLE";

    private long placeId;
    private objects_places place;

    private TextView placeName, placeDescription, objectLink;
    private LinearLayout descriptionLayout, agendaLayout;
    private ImageView placeImage;

    private RecyclerView placeAgenda;
    private EventElementAdapter eventElementAdapter;

    private String title;

    /**
     * Builds the fragment with the place id as its only argument; TITLE is not stored, since the
     * title comes from the loaded place.
     */
    public static PlaceDetailFragment newInstance(long objectId) {

        PlaceDetailFragment fragment = new PlaceDetailFragment();
        Bundle args = new Bundle(1);
        args.putLong(PLACE_ID, objectId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            placeId = getArguments().getLong(PLACE_ID);
        }
        // An id of zero or less skips the lookup and leaves place unset; this includes the default
        // 0 when the argument is absent.
        if (placeId > 0)
            place = CustomMObjects.getObject_places(placeId);

        title = place.getName();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_detail, container, false);
        // bind must run before setupViews, which reads the view fields that bind assigns.
        bind(v);
        setupViews();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The options menu is enabled so that this callback runs, and clearing it removes the
        // items already added, so this screen shows no menu entries.
        menu.clear();
    }

    public void bind(View v) {
        placeName = (TextView) v.findViewById(R.id.place_name);
        placeDescription = (TextView) v.findViewById(R.id.place_description);
        objectLink = (TextView) v.findViewById(R.id.object_link);
        placeImage = (ImageView) v.findViewById(R.id.place_image);
        placeAgenda = (RecyclerView) v.findViewById(R.id.place_agenda);
        descriptionLayout = (LinearLayout) v.findViewById(R.id.description_layout);
        agendaLayout = (LinearLayout) v.findViewById(R.id.agenda_layout);
    }

    public void setupViews() {

        placeName.setText(place.getName());
        placeDescription.setText(place.getDescription());
        placeDescription.setLineSpacing(0f, 1.2f);

        // An empty description (length 0) hides the whole description block instead of leaving a
        // blank text view.
        if (place.getDescription().length() < 1)
            descriptionLayout.setVisibility(View.GONE);

        // Without an image, the ImageView keeps whatever the layout gives it.
        if (place.hasImage())
            Glide.with(getContext()).load(place.getImageUrl()).into(placeImage);

        objectLink.setText(place.getObjects().getName());
        objectLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has left its activity, so a null
                // activity is ignored.
                Activity activity = getActivity();
                if (activity != null) {
                    ((BaseActivity) activity).onShowObject(place.getObject_id());
                }
            }
        });

        // The fragment is passed in as the OnItemClicked listener, so row taps come back to
        // onItemClicked with the row position.
        eventElementAdapter = new EventElementAdapter(this, getEventsProgramInPlace(), this, null, null, null);
        placeAgenda.setAdapter(eventElementAdapter);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                placeAgenda.getContext(), LinearLayoutManager.VERTICAL);
        placeAgenda.addItemDecoration(itemDecoration);
        placeAgenda.setLayoutManager(mLayoutManager);
        placeAgenda.setItemAnimator(new DefaultItemAnimator());
        placeAgenda.setVisibility(View.VISIBLE);

        // This queries the events a second time; an empty result hides the agenda section, even
        // though the list itself was made visible above.
        if (getEventsProgramInPlace().size() == 0)
            agendaLayout.setVisibility(View.GONE);
    }

    /**
     * Each call asks MObjects again for the events of placeId.
     */
    public List<events_program> getEventsProgramInPlace() {
        return MObjects.getEventProgramInPlace(placeId);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Favorite changes and time callbacks from the adapter are ignored on this screen.
     */
    @Override
    public void onFavoriteChange(int position, boolean isFavorite, EventElementAdapter.MyViewHolder holder) {

    }

    @Override
    public void setTime(int position, EventElementAdapter.MyViewHolder holder) {

    }

    @Override
    public void onItemClicked(int position) {
        Activity activity = getActivity();
        if (activity != null) {
            // position indexes a freshly fetched list, so it matches the tapped row only while the
            // query returns the same events in the same order as when the adapter was built.
            long eventId = getEventsProgramInPlace().get(position).getId();
            ((BaseActivity) activity).setupEventsProgramView(eventId);
        }
    }
}
