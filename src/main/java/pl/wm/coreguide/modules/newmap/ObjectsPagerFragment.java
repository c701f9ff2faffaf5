/*
 * Pages through a list of objects, one page each, starting at a chosen object. newInstance stores
 * the chosen id and the ids of the list in the arguments; onCreate looks each id up again, or
 * takes all objects when no ids were given. setupViews hands that list to the adapter and jumps to
 * the chosen object. Each selected page sets the toolbar title to the object's name and sends an
 * analytics event, and the map item opens MapFragment for the object on the current page.
 */
package pl.wm.coreguide.modules.newmap;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.database.objects;
import pl.wm.mobilneapi.data.MObjects;

public class ObjectsPagerFragment extends SODrawerBaseFragment
{
	public static final String	OBJECT			= "ObjectsPagerFragment.OBJECT";
	public static final String      OBJECTS_IDS     = "ObjectsPagerFragment.OBJECTS_IDS";
	public static final String      TAG             = "ObjectsPagerFragment";
	private static final int MENU_MAP           = 455;
	private             objects        object;

	protected  ObjectsPagerAdapter  objectsAdapter;
	private long[]                objectsIds;
	private long                  objectId = Long.MIN_VALUE;

	protected List<objects> objectsList = new ArrayList<>();

	protected ViewPager viewPager;
	/**
	 * Only ids go into the bundle, in list order, so onCreate rebuilds the same order; e.g.
	 * objects with ids 5 and 9 give the array {5, 9}.
	 */
	public static ObjectsPagerFragment newInstance(final long object_id, final List<objects> places)
	{
		final ObjectsPagerFragment	result		= new ObjectsPagerFragment();
		final long[]				placesIds	= new long[places.size()];

		for (int i = 0; i < placesIds.length; i++) placesIds[i] = places.get(i).getId();

		final Bundle bundle = new Bundle(2);
		bundle.putLong(OBJECT, object_id);
		bundle.putLongArray(OBJECTS_IDS, placesIds);
		result.setArguments(bundle);
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (this.getArguments() != null)
		{
			this.objectId = this.getArguments().getLong(OBJECT, Long.MIN_VALUE);
			this.objectsIds	= this.getArguments().getLongArray(OBJECTS_IDS);
		}
		// The chosen object is only used to find the starting page in setupViews.
		this.object = MObjects.getObject(objectId);
		// A missing or empty id array falls back to all objects.
		if (objectsIds != null && objectsIds.length > 0) for (final long id : objectsIds) objectsList.add(MObjects.getObject(id));
		else                                           objectsList.addAll(MObjects.getAllObjects());
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		menu.clear();
		SOToolbarMenuHelper.addMenu(menu, this.getContext(), MENU_MAP, R.string.toolbar_action_community_map, SOFont.Icon.sod_map_icon);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == MENU_MAP) {
			SOAnalyticsHelper.sendEvent(getActivity(), "listelement_map_open");
			this.onMenuMapClicked();
		}
		else return super.onOptionsItemSelected(item);

		return true;
	}

	protected void onMenuMapClicked() {
		// Both the name and the id come from the object on the current page; the cast requires the
		// host to be a BaseActivity.
		final objects 		element  = objectsAdapter.getItemAt(viewPager.getCurrentItem());
		((BaseActivity) this.getActivity()).attachFragment(MapFragment.newInstance(element.getName(), null, objectsAdapter.getItemAt(viewPager.getCurrentItem()).getId()), "MapFragment", true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_wm_pager, container, false);

		bind(view);
		setupViews();

		return view;
	}

	private void bind(final View view) { viewPager = (ViewPager) view.findViewById(R.id.viewpager); }

	private void setupViews() {
		// The adapter field is set here, so getTitle and the map item depend on onCreateView
		// having run.
		viewPager.setAdapter(objectsAdapter = getObjectsAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(final int position) { ObjectsPagerFragment.this.onPageSelected(position); }

			@Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }

			@Override public void onPageScrollStateChanged(int state) { }
		});

		if (object != null)  {
			// indexOf matches by equals between the separately looked-up object and the list
			// entries.
			final int index = objectsList.indexOf(object);
			viewPager.setCurrentItem(index);
			// the pager fires no selection callback for the initial page
			if (index == 0) this.onPageSelected(0);
		}
	}

	/**
	 * Subclasses can override this to supply another adapter over objectsList.
	 */
	protected ObjectsPagerAdapter getObjectsAdapter() { return new ObjectsPagerAdapter<>(this.getChildFragmentManager(), objectsList); }

	protected void onPageSelected(final int position) {
		SOAnalyticsHelper.sendEvent(getActivity(), "listelement_open");
		// position indexes objectsList, the same list the adapter pages through.
		this.setToolbarTitle(objectsList.get(position).getName(), null);
		if (this.getActivity() != null) this.getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onDestroyView()
	{
		// The pager's views and the adapter's fragment cache are cleared, and the adapter is
		// reattached, before the base class tears down the view.
		viewPager.removeAllViews();
		objectsAdapter.removePages();
		viewPager.setAdapter(null);
		viewPager.setAdapter(objectsAdapter);
		super.onDestroyView();
	}

	@Override
	public String getTitle() { return getCurrentItemName(); }

	@Override
	public String getSubtitle() { return null; }

	/**
	 * Reads the object on the current page, so it needs both the pager and the adapter in place.
	 */
	private String getCurrentItemName() { return objectsAdapter.getItemAt(viewPager.getCurrentItem()).getName(); }
}
