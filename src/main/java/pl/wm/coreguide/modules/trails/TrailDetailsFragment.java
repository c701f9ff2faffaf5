/*
 * Shows the details of one trail, looked up by the id passed in the arguments, in a layout whose
 * fields carry restaurant names. onCreate reads the id and adapter position, both -1 when absent;
 * onCreateView binds the views, hands the interaction interface to the drag scroll view and fills
 * the header, name, length, description and image from the trail. The scroll view gets whatever
 * interface is set at that moment, so setInterface has to come before the view is created.
 * isScrollViewAttach and the ripple click forward panel and touch state to that interface, and the
 * gallery row opens the gallery activity with the trail's image.
 */
package pl.wm.coreguide.modules.trails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.coreguide.view.dragtoplayout.AttachUtil;
import pl.wm.coreguide.view.dragtoplayout.DragScrollView;
import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;
import pl.wm.database.trails;

public class TrailDetailsFragment extends Fragment {

	// constants
	public final static String TAG = TrailDetailsFragment.class.getSimpleName();
	public final static String RESTAURANT = TAG + ".RESTAURANT";
	public final static String POSITION = TAG + ".POSITION";

	// data
	private long idRestaurant = -1;
	private int positonInAdapter = -1;
    /**
     * Set by setInterface and cleared in onDestroy; isScrollViewAttach and reippleClicked call it
     * without a null check, so it must be set while they can run.
     */
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;

	// views
	private DragScrollView dragScrollView;
	
	private TextView headerRestaurant;
	private ImageView imageRestaurant;
	private TextView distanceRestaurant;
	private TextView cityRestaurant;
	private TextView nameRestaurant;
	private View linearEmail;
	private TextView restaurantEmail;
	private View linearBrowser;
	private TextView restaurantBrowser;
	private View linearPhone;
	private TextView restaurantPhone;
	private View linearAddress;
	private TextView restaurantAddress;
	private MaterialRippleLayout commentsSection;
	private LinearLayout commentsView;
	private TextView averageScore;
	private CustomRatingBar ratingBar;
	private TextView scoreCount;
	private ImageView galleryImageRestaurant;
	private TextView descriptionRestaurant;
	
	/**
	 * The id selects the trail in CustomMObjects; -1 is what onCreate falls back to for either key
	 * when it is missing.
	 */
	public static TrailDetailsFragment newInstance(long idRestaurant, int position) {
		TrailDetailsFragment detailsFragment = new TrailDetailsFragment();
		Bundle args = new Bundle(2);
		args.putLong(RESTAURANT, idRestaurant);
		args.putInt(POSITION, position);
		detailsFragment.setArguments(args);
		return detailsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			idRestaurant = getArguments().getLong(RESTAURANT, -1);
			positonInAdapter = getArguments().getInt(POSITION, -1);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		iTrailInteractionInterfaceMP = null;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_trail_details, container, false);
		bind(v);
		initViews();
		// setupViews returns at once when no trail matches the id, leaving the layout as inflated.
		setupViews(CustomMObjects.getTrail(idRestaurant));
		return v;
	}

	private void bind(View v) {
		dragScrollView       = (DragScrollView) v.findViewById(R.id.scroll_view);
		headerRestaurant     = (TextView) v.findViewById(R.id.restaurantHeader);
		imageRestaurant      = (ImageView) v.findViewById(R.id.restaurantImage);
		distanceRestaurant   = (TextView) v.findViewById(R.id.restaurantDistance);
		cityRestaurant       = (TextView) v.findViewById(R.id.restaurantCity);
		nameRestaurant       = (TextView) v.findViewById(R.id.restaurantName);
		linearEmail          = v.findViewById(R.id.linearEmail);
		restaurantEmail      = (TextView) v.findViewById(R.id.restaurantEmail);
		linearBrowser        = v.findViewById(R.id.linearBrowser);
		restaurantBrowser    = (TextView) v.findViewById(R.id.restaurantBrowser);
		linearPhone          = v.findViewById(R.id.linearPhone);
		restaurantPhone      = (TextView) v.findViewById(R.id.restaurantPhone);
		linearAddress        = v.findViewById(R.id.linearAddress);
		restaurantAddress    = (TextView) v.findViewById(R.id.restaurantAddress);
		commentsSection      = (MaterialRippleLayout) v.findViewById(R.id.commentsSection);
		commentsView         = (LinearLayout) v.findViewById(R.id.comments);
		averageScore         = (TextView) v.findViewById(R.id.averageScore);
		ratingBar            = (CustomRatingBar) v.findViewById(R.id.ratingBar);
		scoreCount           = (TextView) v.findViewById(R.id.scoreCount);
		galleryImageRestaurant       = (ImageView) v.findViewById(R.id.restaurantImageGallery);
		descriptionRestaurant = (TextView) v.findViewById(R.id.restaurantDescription);
		
		
		// listeners
		
			v.findViewById(R.id.linearGallery).setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					galleryClicked();
				}
	
			});
		
		
		// The ripple click is forwarded to the host through the interaction interface.
		v.findViewById(R.id.ripple).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reippleClicked();
			}

		});
		
	}
	
	public void setInterface(IInteractionInterfaceMP iTrailInteractionInterfaceMP) {
		this.iTrailInteractionInterfaceMP = iTrailInteractionInterfaceMP;	
	}

	/**
	 * Called by the host: when the drag panel is expanded the scroll view is reset to the top,
	 * then the AttachUtil result for the scroll view is passed to onTouchModeChange; nothing
	 * happens while the fragment is detached.
	 */
	public void isScrollViewAttach() {

		if(isAdded()) {
			
			if(iTrailInteractionInterfaceMP.panelState() == DragTopLayout.PanelState.EXPANDED){
				dragScrollView.scrollTo(0, 0);
			}
			
			iTrailInteractionInterfaceMP.onTouchModeChange( AttachUtil.isScrollViewAttach(dragScrollView) );
		}
	}
	
	private void initViews() {
		// Passes the field's current value, so a later setInterface call does not reach the scroll
		// view.
		dragScrollView.setInterface(iTrailInteractionInterfaceMP);

	}


	private void setupViews(final trails trail) {
		if (trail == null) return;

		// Address and distance rows are hidden for trails, and the city field shows the trail
		// length instead.
		restaurantAddress.setVisibility(View.GONE);

		distanceRestaurant.setVisibility(View.GONE);

		cityRestaurant.setText(trail.getLength());

		// A trail without a type gets an empty header instead of a null dereference.
		headerRestaurant.setText(trail.getTrails_type() == null ? "" : trail.getTrails_type().getName());

		nameRestaurant.setText(trail.getName());

		// HTML markup is turned into plain text and trimmed, so a description made only of tags or
		// whitespace counts as empty and its view is hidden.
		String description = Html.fromHtml(trail.getDescription()).toString().trim();

		if (description.length() > 0) {
			descriptionRestaurant.setText(description);
		} else {
			descriptionRestaurant.setVisibility(View.GONE);
		}

		String image = trail.getImage();
		((View) galleryImageRestaurant.getParent()).setVisibility(View.GONE);
		// The gallery thumbnail's parent row is hidden, while the main image loads asynchronously
		// through ImageLoader with options built from the placeholder colour.
		ImageLoader.getInstance().displayImage(image, imageRestaurant, SOImageConfiguration.displayImageOptions(R.color.placeholder));
	}
	
	public void galleryClicked(){
		
		// The trail is looked up again instead of being kept from setupViews; nothing opens when
		// it is missing or the fragment is detached.
		trails element = CustomMObjects.getTrail(idRestaurant);
		
		if(element!=null && getActivity()!=null){
	        SOGalleryActivity.start(getActivity(), element.getName(), element.getImageUrl(600));
		}
		
	}
	
	public void reippleClicked(){
		iTrailInteractionInterfaceMP.onClickView();
	}

}
