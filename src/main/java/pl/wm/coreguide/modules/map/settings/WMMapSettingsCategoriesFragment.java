/*
 * Shows every category that has items as a checkable tree and lets the user pick which ones filter
 * the map. Selected ids arrive as a comma-joined string argument. onCreate parses them into
 * checkedIds, and they mark tree nodes while the tree is built. Ticking a node adds or removes its
 * id and cascades the same state down to all its descendants; the "all" checkbox cascades from the
 * root. The accept menu item posts the id list on the EventBus as a MapCategoriesEvent and closes
 * the screen.
 */
package pl.wm.coreguide.modules.map.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.data.StaticPreferences;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.eventbus.MapCategoriesEvent;
import pl.wm.database.objects_category;

public class WMMapSettingsCategoriesFragment extends SODrawerBaseFragment implements CategoriesTreeHolder.CheckOnClickListener, TreeNode.TreeNodeClickListener, View.OnClickListener
{
	public final static String TAG = "WMMapSettingsCategoriesFragment";
	public static final String TITLE = "WMMapSettingsCategoriesFragment.TITLE";
	public static final String SUBTITLE = "WMMapSettingsCategoriesFragment.SUBTITLE";
	public static final String IDS = "WMMapSettingsCategoriesFragment.IDS";
	/**
	 * Menu item id that onOptionsItemSelected matches to confirm the selection.
	 */
	private static final int MENU_ACCEPT = 243;
	protected AndroidTreeView tView;

	protected LinearLayout checkboxesLayout;
	protected CheckBox allCheckBox;
	protected TreeNode root;

	/**
	 * Ids of the ticked categories. The click handlers keep this list in step with the checkboxes,
	 * and it is posted on accept.
	 */
	private List<Long> checkedIds = new ArrayList<>();

	private String title, subtitle;

	public static WMMapSettingsCategoriesFragment newInstance(String title, String subtitle, List<Long> ids)
	{
		WMMapSettingsCategoriesFragment fragment = new WMMapSettingsCategoriesFragment();

		Bundle arguments = new Bundle(3);

		// Ids travel as one string: [4, 9] becomes "4,9", and getCheckedIds parses it back.
		String idsString = TextUtils.join(",", ids);
		arguments.putString(TITLE, title);
		arguments.putString(SUBTITLE, subtitle);
		arguments.putString(IDS, idsString);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getSubtitle()
	{
		return subtitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			title = bundle.getString(TITLE, null);
			subtitle = bundle.getString(SUBTITLE, null);
			String ids = bundle.getString(IDS, "");
			getCheckedIds(ids);
		}

		SOAnalyticsHelper.sendEvent(getActivity(), "map_filter_category_open");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		SOToolbarMenuHelper.addMenu(menu, MENU_ACCEPT, getString(R.string.toolbar_action_category_confirm));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		if(item.getItemId() == MENU_ACCEPT)
		{
			MapCategoriesEvent event = new MapCategoriesEvent(checkedIds);
			EventBus.getDefault().post(event);
			getActivity().onBackPressed();
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void getCheckedIds(String idsString)
	{
		// An empty string means nothing is selected. A non-numeric part makes Long.parseLong
		// throw.
		if (idsString.length() > 0)
		{
			String[] ids = idsString.split(",");
			for (String id : ids)
			{
				checkedIds.add(Long.parseLong(id));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Iniciuj layout
		View root = inflater.inflate(R.layout.fragment_wm_map_settings_categories, container, false);
		bind(root);
		StaticPreferences.init(getContext());
		setupViews();
		return root;
	}

	private void bind(View view)
	{
		allCheckBox = (CheckBox) view.findViewById(R.id.checkbox_all);
		checkboxesLayout = (LinearLayout) view.findViewById(R.id.checkboxes);
		allCheckBox.setOnClickListener(this);
	}

	private void setupViews()
	{
		// The "all" box starts ticked when at least one id is selected, not only when every id is.
		allCheckBox.setChecked(checkedIds.size() > 0);
		generateCategories();
	}

	private void generateCategories()
	{
		root = TreeNode.root();
		// Parent id 0 fetches the top-level categories. The tree is fully built before the
		// AndroidTreeView is created over it.
		getSubcategory(0, 0, root);
		tView = new AndroidTreeView(this.getActivity(), root);
		checkboxesLayout.addView(tView.getView());
		root.setClickListener(this);
	}

	private void getSubcategory(long parentId, int level, TreeNode categoryNode)
	{
		for (objects_category category : CustomMObjects.getSubcategories(parentId, false))
		{
			// A category without items is left out together with its whole subtree, because the
			// recursion runs only inside this branch.
			if (category.hasItems(true))
			{
				final CategoriesTreeHolder.TreeItem nodeItem = new CategoriesTreeHolder.TreeItem(category, level, this);
				TreeNode objectNode = new TreeNode(nodeItem).setViewHolder(new CategoriesTreeHolder(getContext()));
				getSubcategory(category.getId(), level + 1, objectNode);
				objectNode.setClickListener(this);

				// The holder has no view yet, so setChecked only stores the flag, and
				// createNodeView applies it later.
				if (checkedIds.contains(category.getId()))
				{
					((CategoriesTreeHolder) objectNode.getViewHolder()).setChecked(true);
				}

				categoryNode.addChild(objectNode);
			}
		}
	}

	@Override
	public void onClick(TreeNode node, CategoriesTreeHolder.TreeItem value)
	{
		// Android toggles the CheckBox before its click listener runs, so isChecked returns the
		// new state. The contains guards keep the list free of a duplicate add or a pointless
		// removal.
		boolean checked = ((CategoriesTreeHolder) node.getViewHolder()).isChecked();
		long categoryId = value.category.getId();
		boolean containsId = checkedIds.contains(categoryId);
		if (checked && !containsId)
		{
			checkedIds.add(categoryId);
			if (node.getChildren().size() > 0)
			{
				clickUndersection(node, true);
			}
		}
		else if (!checked && containsId)
		{
			// Boxed to Long so the id is removed by equality rather than treated as an index.
			checkedIds.remove((Long) categoryId);
			if(node.getChildren().size() > 0)
			{
				clickUndersection(node, false);
			}
		}
	}

	private void clickUndersection(TreeNode node, boolean active)
	{
		// Applies one state to every descendant of node: each child's checkbox is set, and its id
		// is added to or removed from checkedIds.
		for(TreeNode child : node.getChildren())
		{
			((CategoriesTreeHolder) child.getViewHolder()).setChecked(active);
			CategoriesTreeHolder.TreeItem value = (CategoriesTreeHolder.TreeItem) child.getValue();
			long childId = value.category.getId();
			boolean containsChildId = checkedIds.contains(childId);
			// Recursion goes on below every child, also one whose id is already in the wanted state,
			// since a descendant may have been set apart from it.
			if(active && !containsChildId)
			{
				checkedIds.add(childId);
				if(child.getChildren().size() > 0)
				{
					clickUndersection(child, active);
				}
			}
			else if(!active && containsChildId)
			{
				checkedIds.remove((Long) childId);
				if(child.getChildren().size() > 0)
				{
					clickUndersection(child, active);
				}
			}
			else if(child.getChildren().size() > 0)
			{
				clickUndersection(child, active);
			}
		}
	}

	@Override
	public void onClick(TreeNode node, Object value)
	{
		// Only expandable rows turn their arrow, and they turn it to the opposite of the current
		// expanded state.
		if (node.getChildren().size() > 0)
		{
			((CategoriesTreeHolder) node.getViewHolder()).rotate(!node.isExpanded());
		}
	}

	@Override
	public void onClick(View v)
	{
		// Cascading from the root ticks or clears every category in the tree, including the
		// top-level ones.
		boolean checked = ((CheckBox) v).isChecked();
		clickUndersection(root, checked);
	}
}
