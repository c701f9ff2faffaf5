/*
 * Shows the name, building name and optional photo of one place, looked up by the id in the
 * arguments, and adds a camera toolbar action. Tapping the ripple area opens PlaceDetailFragment
 * for the same id through the host BaseActivity. The camera action starts a photo upload for the
 * building that owns the place. The views are filled in onCreateView, so the id must already be
 * read in onCreate and must resolve to a place that has its building.
 */
package pl.wm.coreguide.modules.plan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.modules.map.SOSendPhotoActivity;
import pl.wm.database.objects_places;

/**
 * Wyświetla opis sali. Umieszczony w {@link ObjectsPlanFragment}.
 */
public class ObjectsPlanDetailsFragment extends Fragment {

    public static final String TAG = "ObjectsPlanDetailsFragment";

    /**
     * Item id that onOptionsItemSelected checks for the upload action.
     */
    public static final int MENU_ITEM_UPLOAD = 289;

    public static final String ID = TAG + ".ID";

    /**
     * Stays -1 until onCreate reads the argument, and also when the ID key is missing.
     */
    protected long idPlace = -1;

    private TextView placeName;

    private TextView placeObjectName;

    private ImageView placeImage;

    private MaterialRippleLayout ripple;

    public static ObjectsPlanDetailsFragment newInstance(long id) {

        ObjectsPlanDetailsFragment detailsFragment = new ObjectsPlanDetailsFragment();
        Bundle args = new Bundle(1);
        args.putLong(ID, id);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the upload item is not added.
        setHasOptionsMenu(true);
        if(getArguments() != null) {
            idPlace = getArguments().getLong(ID, -1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_objects_plan_detail, container, false);
        bind(superView);
        // The place is fetched by id and passed straight in; setupViews uses it and its building
        // without null checks.
        setupViews(CustomMObjects.getObject_places(idPlace));


        return superView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_UPLOAD, R.string.toolbar_upload_media, SOFont.Icon.sod_camera);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens photo upload for the object (building) of this place. The super result is still returned.
        if (item.getItemId() == MENU_ITEM_UPLOAD) {
            SOSendPhotoActivity.start(getActivity(), CustomMObjects.getObject_places(idPlace).getObject_id());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void bind(View view) {
        placeImage = (ImageView) view.findViewById(R.id.place_image);
        placeName = (TextView) view.findViewById(R.id.place_name);
        placeObjectName = (TextView) view.findViewById(R.id.place_object);
        ripple = (MaterialRippleLayout) view.findViewById(R.id.ripple);
    }

    protected void setupViews(objects_places places) {

        placeName.setText(places.getName());
        placeObjectName.setText(places.getObjects().getName());

        // Without an image, the image view keeps what the layout gives it.
        if (places.hasImage()) {
            Glide.with(getContext()).load(places.getImageUrl()).into(placeImage);
        }

        ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // A tap after detach is ignored. Otherwise the detail screen is attached through
                // the host with the tag "PlaceDetailFragment" and the flag true.
                if (activity != null) {
                PlaceDetailFragment fragment = PlaceDetailFragment.newInstance(idPlace);
                ((BaseActivity)activity).attachFragment(fragment, "PlaceDetailFragment", true);
            }
            }
        });
    }
}
