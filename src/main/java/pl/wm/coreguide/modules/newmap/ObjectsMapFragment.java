/*
 * Shows a set of map objects either on a map or as a list, and the list has two modes: a flat
 * RecyclerView over objectsListByDistance, or a tree of categories holding their objects. onCreate
 * reads the arguments and fills the working set from one source: priority objects and trails,
 * objects under the given category ids, community objects, or all objects. onCreateView binds the
 * layouts, lets the subclass set up its own subviews, then builds the flat adapter and the
 * category tree from that set. A MapObjectsEvent from the EventBus replaces the set and the
 * settings, then rebuilds the tree. Tapping an object in either list opens ObjectsPagerFragment
 * over the list currently shown.
 */
package pl.wm.coreguide.modules.newmap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.OnToolbarMenuListener;
import pl.wm.coreguide.libraries.eventbus.MapObjectsEvent;
import pl.wm.coreguide.modules.map.SOMapFragment;
import pl.wm.coreguide.modules.map.list.ListCategoryTreeHolder;
import pl.wm.coreguide.modules.map.list.MarkerTreeHolder;
import pl.wm.coreguide.modules.map.settings.MapSettings;
import pl.wm.coreguide.modules.map.settings.WMMapSettingsFragment;
import pl.wm.coreguide.view.MapListItemDecorator;
import pl.wm.database.objects;
import pl.wm.database.objects_category;
import pl.wm.database.trails;
import pl.wm.mobilneapi.data.MObjects;

public abstract class ObjectsMapFragment extends SODrawerBaseFragment
	implements
	ObjectsListAdapter.ObjectClickedListener,
	TreeNode.TreeNodeClickListener,
	OnToolbarMenuListener
{

	/**
	 * Argument keys read in onCreate.
	 */
	public static final String			OBJECT_ID		= "ObjectsMapFragment.PLACE_ID";
	public static final String			CATEGORY_IDS	= "ObjectsMapFragment.CATEGORY_IDS";
	public static final String			COMMUNITY_ID	= "ObjectsMapFragment.COMMUNITY_ID";
	public static final String			PRIORITY		= "ObjectsMapFragment.PRIORITY";
	public static final String			TITLE			= "ObjectsMapFragment.TITLE";
	public static final String			SUBTITLE		= "ObjectsMapFragment.SUBTITLE";
	public static final String			SHOW_LIST		= "ObjectsMapFragment.SHOW_LIST";
	public static final String			TAG				= "ObjectsMapFragment";

	/**
	 * Item ids added through SOToolbarMenuHelper.addMenu and matched in onOptionsItemSelected.
	 */
	private static final int			MENU_ITEM_TOGGLE			= 480;
	private static final int			MENU_ITEM_FILTER			= 481;
	private static final int			MENU_ITEM_LIST_BY_DISTANCE	= 482;
	private static final int			MENU_ITEM_LIST_EXPANDED		= 483;
	private static final int			MENU_ITEM_LIST_COLLAPSED	= 484;
	private static final int			MENU_ITEM_TOGGLE_MAP_TYPE	= 485;

	/**
	 * objectsListByDistance is the working set: the flat adapter holds this same list instance,
	 * and the tree filters against it, so it is refilled in place and never reassigned.
	 * objectsListByCategory is filled in tree order while generateCategories walks the tree.
	 */
	protected List<objects>	objectsListByDistance	= new ArrayList<>();
	protected List<objects>	objectsListByCategory	= new ArrayList<>();
	protected List<trails>	trailsList				= new ArrayList<>();

	/**
	 * Long.MIN_VALUE means the argument was not given.
	 */
	protected long			objectId				= Long.MIN_VALUE;
	protected long			communityId				= Long.MIN_VALUE;

	private long[]						categoryIds;

	protected String					title;
	protected String					subtitle;
	protected String					mapTitle;
	protected String					listTitle;

	/**
	 * initialShowList keeps the SHOW_LIST argument, while showsList follows the current map/list
	 * toggle; showsCategories is true while the category tree, not the flat list, is visible.
	 */
	protected boolean					initialShowList			= false;
	protected boolean					showsList				= false;
	protected boolean					showsCategories			= false;
	protected boolean					priorityOnly			= false;

	private MapSettings mapSettings;

	private ObjectsListAdapter			objectsAdapter;
	private RecyclerView.LayoutManager	layoutManager;

	private TreeNode					root;
	private AndroidTreeView				treeView;

	private LinearLayout				categories;
	private RecyclerView				recyclerView;

	private RelativeLayout				mapLayout;
	private RelativeLayout				listLayout;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration lets onEvent receive MapObjectsEvent; it is undone in onDestroy.
		EventBus.getDefault().register(this);

		if (getArguments() != null)
		{
			this.title			= this.getArguments().getString(TITLE, null);
			this.subtitle		= this.getArguments().getString(SUBTITLE, null);
			this.objectId		= this.getArguments().getLong(OBJECT_ID, Long.MIN_VALUE);
			this.categoryIds	= this.getArguments().getLongArray(CATEGORY_IDS);
			this.communityId	= getArguments().getLong(COMMUNITY_ID, Long.MIN_VALUE);
			this.priorityOnly	= this.getArguments().getBoolean(PRIORITY, false);
			this.showsList		= this.getArguments().getBoolean(SHOW_LIST, false);
		}

		this.initialShowList	= this.showsList;
		this.mapTitle			= this.getString(R.string.toolbar_map);
		this.listTitle			= this.getString(R.string.toolbar_list);
		// Settings start from the category and community ids in the arguments; they are handed to
		// the settings screen in onMenuItemFilter and replaced by each MapObjectsEvent.
		this.mapSettings		= new MapSettings("", Integer.MIN_VALUE, categoryIds, new ArrayList<>(), communityId, false);
		this.setHasOptionsMenu(true);

		// Sources are tried in order: priority, then category ids, then community, then all.
		// Trails are only filled in the priority branch. A community id counts only when it is
		// neither 0 nor Long.MIN_VALUE; e.g. no PRIORITY, no CATEGORY_IDS and COMMUNITY_ID 7 load
		// the objects of community 7.
		if (priorityOnly && !mapSettings.isChanged())
		{
			this.objectsListByDistance.addAll(MObjects.getAllPriorityObjects());
			this.trailsList.addAll(MObjects.getAllValidPriorityTrails(false));
		}
		else if (this.categoryIds != null && this.categoryIds.length > 0)
		{
			// Each category id adds the objects found under it, in the order the ids were given.
			for (final long id : this.categoryIds) { this.objectsListByDistance.addAll(MObjects.getAllObjectsFromSubcategories(id, true)); }
		}
		else if (communityId != 0 && communityId != Long.MIN_VALUE) { this.objectsListByDistance.addAll(MObjects.getCommunityObjects(communityId)); }
		else { this.objectsListByDistance.addAll(MObjects.getAllObjects()); }
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View superView = inflater.inflate(R.layout.fragment_new_objects_map, container, false);

		// bind must run first, since initSubviews and setupViews use the bound views.
		bind(superView);
		initSubviews(superView);

		setupViews();

		return superView;
	}

	protected void bind(final View superView)
	{
		this.recyclerView	= (RecyclerView) superView.findViewById(R.id.recyclerViewRestaurants);
		this.categories		= (LinearLayout) superView.findViewById(R.id.categories);
		this.listLayout		= (RelativeLayout) superView.findViewById(R.id.list_layout);
		this.mapLayout		= (RelativeLayout) superView.findViewById(R.id.map_layout);
	}
	private void setupViews()
	{
		this.layoutManager	= new LinearLayoutManager(this.getActivity());
		// The adapter gets the working list itself, which lets onEvent refill that list and only
		// call notifyDataSetChanged.
		this.objectsAdapter	= new ObjectsListAdapter(this.objectsListByDistance, this);

		this.recyclerView.setHasFixedSize(true);
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.recyclerView.addItemDecoration(new MapListItemDecorator(this.getActivity()));
		this.recyclerView.setAdapter(this.objectsAdapter);

		this.generateCategories();

		// The first visible layout follows SHOW_LIST; both paths also refresh the menu and the
		// title.
		if (this.showsList) this.showList();
		else				this.showMap();
	}

	protected abstract void initSubviews(final View superView);

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		// The menu is rebuilt on each invalidateOptionsMenu from refreshMenu. In list mode only
		// the toggle, with a map icon, is shown; in map mode the toggle gets a list icon and a map
		// type item is added.
		menu.clear();
		if (showsList) SOToolbarMenuHelper.addMenu(menu, this.getActivity(), MENU_ITEM_TOGGLE, R.string.toolbar_action_list, SOFont.Icon.sod_map_icon);
		else
		{
			SOToolbarMenuHelper.addMenu(menu, this.getActivity(), MENU_ITEM_TOGGLE, R.string.toolbar_action_list, SOFont.Icon.sod_list_expanded);
			SOToolbarMenuHelper.addMenu(menu, this.getActivity(), SOMapFragment.MENU_ITEM_MAP_CHANGE, R.string.toolbar_action_map_type, SOFont.Icon.sod_map_sattelite);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_ITEM_TOGGLE:	this.onMenuItemToggle(); break;
			case MENU_ITEM_FILTER:	this.onMenuItemFilter(); break;
			case MENU_ITEM_LIST_BY_DISTANCE:this.onMenuItemListByDistance();break;
			case MENU_ITEM_LIST_EXPANDED:this.onMenuItemListExpanded();break;
			case MENU_ITEM_LIST_COLLAPSED:this.onMenuItemListCollapsed();break;
			// Ids not handled here go to the base class, and its answer is returned; handled ids
			// return true.
			default:return super.onOptionsItemSelected(item);
		}

		return true;
	}

	protected void onMenuItemToggle()
	{
		if (showsList) showMap();
		else           showList();
	}
	/**
	 * The list modes only swap visibility between the flat list and the tree; the showsCategories
	 * guard skips the swap when the wanted view is already shown.
	 */
	protected void onMenuItemListByDistance()
	{
		if (showsCategories)
		{
			this.recyclerView.setVisibility(View.VISIBLE);
			this.categories.setVisibility(View.GONE);
			this.showsCategories = false;
		}
	}
	protected void onMenuItemListCollapsed()
	{
		// The expansion state is applied before the tree is made visible.
		this.setCategoriesExpanded(false);

		if (!showsCategories)
		{
			this.categories.setVisibility(View.VISIBLE);
			this.recyclerView.setVisibility(View.GONE);
			this.showsCategories = true;
		}
	}
	protected void onMenuItemListExpanded()
	{
		this.setCategoriesExpanded(true);

		if (!showsCategories)
		{
			this.categories.setVisibility(View.VISIBLE);
			this.recyclerView.setVisibility(View.GONE);
			this.showsCategories = true;
		}
	}

	protected abstract void onMenuItemToggleMapType(final MenuItem item);

	protected void onMenuItemFilter()
	{
		// Toolbar menu callbacks stop while the settings view is up; onBackOnScreen or onStart
		// register them again. The cast requires the host context to be a BaseActivity.
		DrawerManager.getInstance().unregisterToolbarMenuListener(this);
		((BaseActivity) this.getContext()).setupMapSettingsView(WMMapSettingsFragment.newInstance(getString(R.string.toolbar_map_settings),
		null, mapSettings));
	}

	/**
	 * Runs after each map/list switch so the toolbar icons and the title from getTitle match
	 * showsList.
	 */
	protected void refreshMenu()
	{
		if (this.getActivity() != null) this.getActivity().invalidateOptionsMenu();
		this.setToolbarTitle(this.getTitle(), this.getSubtitle());
	}

	protected void showList()
	{
		this.listLayout.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the hidden layout in the layout pass, unlike GONE.
		this.mapLayout.setVisibility(View.INVISIBLE);
		this.showsList = true;
		this.refreshMenu();
	}

	protected void showMap()
	{
		this.mapLayout.setVisibility(View.VISIBLE);
		this.listLayout.setVisibility(View.INVISIBLE);
		this.showsList = false;
		this.refreshMenu();
	}

	private void generateCategories()
	{
		// A new root is built on each call and the tree-ordered list is emptied so it matches the
		// new tree; onEvent removes the old tree view before calling this.
		this.root = TreeNode.root();
		this.objectsListByCategory.clear();

		// The walk starts at parent id 0 with depth 0.
		this.getCategories(0, 0, root);

		treeView = new AndroidTreeView(this.getActivity(), root);
		categories.addView(treeView.getView());
		root.setClickListener(this);
	}
	private void getCategories(final long parent_id, final int level, final TreeNode root)
	{
		// Depth-first walk: each subcategory with at least one object in the working set becomes a
		// node whose children are its own objects first, then its subcategories, found by
		// recursion with level one deeper. A category without such objects is skipped along with
		// its whole subtree.
		final List<objects_category> categories = CustomMObjects.getSubcategories(parent_id, false);
		for (final objects_category Category : categories)
		{
			if (this.hasObjects(Category.getId()))
			{
				final ListCategoryTreeHolder.TreeItem	parent = new ListCategoryTreeHolder.TreeItem(Category, level);
				final TreeNode							child	= new TreeNode(parent).setViewHolder(new ListCategoryTreeHolder(this.getContext()));
				this.getObjects(Category, level + 1, child);
				this.getCategories(Category.getId(), level + 1, child);
				child.setClickListener(this);
				root.addChild(child);
			}
		}
	}

	/**
	 * Does nothing before the tree exists; expandAll is skipped when every node already reports
	 * expanded.
	 */
	public void setCategoriesExpanded(final boolean expanded)
	{
		if (root != null)
		{
			if (expanded)
			{
				if (!this.isFullyExpanded()) treeView.expandAll();
			}
			else treeView.collapseAll();
		}
	}
	private boolean isFullyExpanded()
	{
		// Every node below the root, leaves included, must report expanded; a root with no
		// children counts as fully expanded.
		if (root == null) return false;
		for (final TreeNode node : root.getChildren()) if (!this.isExpanded(node)) return false;
		return true;
	}
	private boolean isExpanded(final TreeNode node)
	{
		if (!node.isExpanded()) return false;
		for (final TreeNode subNode : node.getChildren()) if (!this.isExpanded(subNode)) return false;
		return true;
	}

	private boolean hasObjects(final long category_id)
	{
		// retainAll trims the looked-up list in place to the objects also in the working set,
		// matched by equals, so the lookup must return a mutable list.
		final List<objects> places = MObjects.getAllObjectsFromSubcategories(category_id, true);
		places.retainAll(this.objectsListByDistance);
		return places.size() > 0;
	}
	private void getObjects(final objects_category category, final int level, final TreeNode root)
	{
		final List<objects> places = this.getAllFilteredObjects(category.getId());
		for (final objects Place : places)
		{
			// Objects are collected in the order they appear in the tree, so a pager opened from
			// the tree pages in that order.
			this.objectsListByCategory.add(Place);

			final MarkerTreeHolder.TreeItem	parent	= new MarkerTreeHolder.TreeItem(Place, level);
			final TreeNode					child	= new TreeNode(parent).setViewHolder(new MarkerTreeHolder(this.getContext()));
			child.setClickListener(this);
			root.addChild(child);
		}
	}
	private List<objects> getAllFilteredObjects(final long category_id)
	{
		// Same in-place intersection as hasObjects, applied to the objects returned for this
		// category.
		final List<objects> places = MObjects.getAllObjectsByCategory(category_id);
		places.retainAll(this.objectsListByDistance);
		return places;
	}

	@SuppressWarnings("unused")
	public void onEvent(final MapObjectsEvent event)
	{
		this.mapSettings = event.getMapSettings();
		// Refilled in place so the flat adapter, which holds this list, sees the new data.
		this.objectsListByDistance.clear();
		this.objectsListByDistance.addAll(event.getObjectsList());
		this.trailsList.clear();
		this.objectsAdapter.notifyDataSetChanged();
		// The old tree view must be removed first, since generateCategories adds a new one to the
		// same container.
		this.categories.removeAllViews();
		this.generateCategories();
	}

	@Override
	public void onBackOnScreen()
	{
		super.onBackOnScreen();
		// Registered on start and on return to the screen, unregistered on stop and before leaving
		// for another screen.
		DrawerManager.getInstance().registerToolbarMenuListener(this);
	}
	@Override
	public void onStart()
	{
		super.onStart();
		DrawerManager.getInstance().registerToolbarMenuListener(this);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		DrawerManager.getInstance().unregisterToolbarMenuListener(this);
	}

	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onMenuClicked(final DrawerManager.ToolbarMode mode) { return onBackPressed(); }

	@Override
	public String getTitle() { return (showsList ? listTitle : mapTitle);}
	@Override
	public String getSubtitle() { return subtitle; }

	@Override
	public void onObjectClicked(final objects clicked)
	{
		final Activity activity = this.getActivity();

		if (activity != null)
		{
			// Callbacks are released before the pager is attached. The pager gets the tree-ordered
			// list while the tree shows, otherwise the flat working set.
			DrawerManager.getInstance().unregisterToolbarMenuListener(this);
			((BaseActivity) activity).attachFragment(ObjectsPagerFragment.newInstance(clicked.getId(), (showsCategories ? objectsListByCategory : objectsListByDistance)), ObjectsPagerFragment.TAG, true);
		}
	}

	@Override
	public void onClick(final TreeNode node, final Object value)
	{
		// A node with children is treated as a category: only its holder's arrow is turned, to
		// match the expansion state the tree view toggles. A node without children is treated as
		// an object, and its value is cast to the marker item.
		if (node.getChildren().size() > 0)
		{
			final ListCategoryTreeHolder holder = (ListCategoryTreeHolder) node.getViewHolder();
			holder.rotate(!node.isExpanded());
		}
		else
		{
			final MarkerTreeHolder.TreeItem marker = (MarkerTreeHolder.TreeItem) value;
			this.onObjectClicked(marker.object);
		}
	}
}
