/*
 * Shows a set of restaurant objects either as a flat RecyclerView list or as a category tree,
 * switching between the two within one layout. The set comes from object ids passed in the
 * arguments, or is all objects when no ids are given, and it is shared by the list adapter and the
 * tree builder. The tree is built recursively from category 0. It keeps only categories that
 * contain objects in the set and gives each one its direct restaurants before its subcategories.
 * Taps on list rows and tree leaves go to the parent fragment when it implements the list
 * delegate, and taps on tree categories turn their arrows.
 */
package pl.wm.coreguide.modules.map.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.view.MapListItemDecorator;
import pl.wm.database.objects;
import pl.wm.database.objects_category;
import pl.wm.mobilneapi.data.MObjects;

public class SORestaurantsFragment extends Fragment implements TreeNode.TreeNodeClickListener {

    public final static String TAG = "SORestaurantsFragment";
    public final static String HEADER = TAG + ".HEADER";
    public final static String IDS = TAG + ".IDS";

    private boolean withPromotionHeader = false;
    private List<objects> allRestaurants = new ArrayList<objects>();

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private ISORestaurants.ISORestaurantsListDelegate delegate;
    private SORestaurantsAdapter restaurantsAdapter;
    private boolean showCategories;

    protected LinearLayout categories;

    private TreeNode root;
    AndroidTreeView tView;
    private List<Long> objectsIds = new ArrayList<>();

    public static SORestaurantsFragment newInstance() {
        return newInstance(false);
    }

    public static SORestaurantsFragment newInstance(boolean withPromotionHeader) {
        SORestaurantsFragment restaurantsFragment = new SORestaurantsFragment();
        Bundle args = new Bundle(1);
        args.putBoolean(HEADER, withPromotionHeader);
        restaurantsFragment.setArguments(args);
        return restaurantsFragment;
    }

    /**
     * Joins the object ids with commas, so ids 5 and 9 give "5,9", because only the ids are stored
     * in the arguments. An empty list gives an empty string, which onCreate reads as no filter.
     */
    public static SORestaurantsFragment newInstance(boolean withPromotionHeader, List<objects> objectsList) {
        SORestaurantsFragment restaurantsFragment = new SORestaurantsFragment();
        String ids = "";
        for (objects object : objectsList) {
            ids += (ids.length() > 0 ? "," : "") + object.getId();
        }
        Bundle args = new Bundle(2);
        args.putBoolean(HEADER, withPromotionHeader);
        args.putString(IDS, ids);
        restaurantsFragment.setArguments(args);
        return restaurantsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters here: the arguments supply the ids that setupRestaurants loads. The
        // delegate must also be found before the adapter is created, because holders take the
        // adapter's delegate when they are made.
        if (getArguments() != null) {
            withPromotionHeader = getArguments().getBoolean(HEADER, false);
            getObjectIds(getArguments().getString(IDS, ""));
        }

        setupRestaurants();

        attachFragment(getParentFragment());
        restaurantsAdapter = new SORestaurantsAdapter(allRestaurants, withPromotionHeader);
        restaurantsAdapter.setRestaurantCallback(delegate);
    }

    /**
     * Parses the comma-joined ids back into longs; any part that is not a number throws
     * NumberFormatException.
     */
    private void getObjectIds(String ids) {
        objectsIds.clear();
        if (ids.length() > 0) {
            for (String id : ids.split(",")) {
                objectsIds.add(Long.parseLong(id));
            }
        }
    }

    public void refreshAdapter(List<objects> newList) {
        allRestaurants.clear();
        allRestaurants.addAll(newList);
        // The adapter is notified only while the flat list is in use; switching back through
        // showCategoriesAdapter sets the adapter again, which makes the RecyclerView read the new
        // data.
        if (!showCategories && restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
        // Once the views exist, the tree is rebuilt from scratch for the new set; before
        // onCreateView, categories is null and the tree is built in setupViews instead.
        if (categories != null) {
            categories.removeAllViews();
            generateCategories();
        }
    }

    /**
     * Expects the views to exist, because it touches both the RecyclerView and the categories
     * container.
     */
    public void showCategoriesAdapter(boolean show) {
        if (showCategories != show) {
            showCategories = show;
            recyclerView.setAdapter(restaurantsAdapter);
            recyclerView.setVisibility(showCategories ? View.GONE : View.VISIBLE);
            categories.setVisibility(showCategories ? View.VISIBLE : View.GONE);
        }
    }

    private void setupRestaurants() {
        // Loads only while the list is empty, so objects already pushed in through refreshAdapter
        // are not replaced.
        if (allRestaurants.size() <= 0) {
            allRestaurants.clear();
            allRestaurants.addAll(objectsIds.size() > 0 ? MObjects.getAllObjectsIn(objectsIds)
                    : MObjects.getAllObjects());
        }
    }

    /**
     * A parent that does not implement the delegate leaves the delegate unchanged, and a null
     * parent sets it to null; in both cases list row taps are ignored by the holders.
     */
    public void attachFragment(Fragment fragment) {
        try {
            delegate = (ISORestaurants.ISORestaurantsListDelegate) fragment;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sorestaurants, container, false);

        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewRestaurants);
        categories = (LinearLayout) view.findViewById(R.id.categories);
    }



    private void setupViews() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MapListItemDecorator(getActivity()));
        recyclerView.setAdapter(restaurantsAdapter);

        generateCategories();
    }

    private void generateCategories() {
            // Each call starts a new root and tree view and adds its view to the categories
            // container, so callers clear the container first, as refreshAdapter does.
            root = TreeNode.root();
            getCategories(0, 0, root);
            tView = new AndroidTreeView(getActivity(), root);
            categories.addView(tView.getView());
            root.setClickListener(this);
    }

    public boolean showsCategories() {
        return showCategories;
    }

    private boolean hasObjects(long categoryId) {
        // Intersects the category's objects, including those of its subcategories, with the
        // current set; retainAll matches them by the objects' equals.
        List<objects> objectsList = MObjects.getAllObjectsFromSubcategories(categoryId, true);
        objectsList.retainAll(allRestaurants);
        return objectsList.size() > 0;
    }

    private void getCategories(long id, int level, TreeNode node) {
        // Works depth-first: a kept category gets its restaurants at level+1 and then its
        // subcategories, also at level+1, so its restaurants come before its subcategories. For
        // example, a top-level category is level 0, and both its restaurants and its direct
        // subcategories are level 1.
        for (objects_category category : CustomMObjects.getSubcategories(id, false)) {
            if (hasObjects(category.getId())) {
                ListCategoryTreeHolder.TreeItem nodeItem = new ListCategoryTreeHolder.TreeItem(category, level);
                TreeNode child = new TreeNode(nodeItem).setViewHolder(new ListCategoryTreeHolder(getContext()));
                getObjects(category, level + 1, child);
                getCategories(category.getId(), level + 1, child);
                child.setClickListener(this);
                node.addChild(child);
            }
        }
    }

    private List<objects> getAllFilteredObjects(long categoryId) {
        List<objects> result = MObjects.getAllObjectsByCategory(categoryId);
        // Keeps only this category's objects that are in the current set.
        result.retainAll(allRestaurants);
        return result;
    }

    private void getObjects(objects_category category, int level, TreeNode node) {
        for (objects single : getAllFilteredObjects(category.getId())) {
            MarkerTreeHolder.TreeItem nodeItem = new MarkerTreeHolder.TreeItem(single, level);
            TreeNode child = new TreeNode(nodeItem).setViewHolder(new MarkerTreeHolder(getContext()));
            child.setClickListener(this);
            node.addChild(child);
        }
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        // Nodes with children are treated as categories and only turn their arrow, passing the
        // opposite of the current expanded state. Leaves are taken to be restaurant rows, so their
        // value is cast to the marker item and sent to the delegate.
        if (node.getChildren().size() > 0) {
            ((ListCategoryTreeHolder) node.getViewHolder()).rotate(!node.isExpanded());
        } else {
            delegate.onRestaurantClicked(((MarkerTreeHolder.TreeItem) value).object);
        }
    }

    public void setCategoriesExpanded(boolean expand) {
        if (root != null) {
            // Expanding is skipped when every node is already expanded, while collapsing always
            // runs.
            if (expand && !isFullyExpanded()) {
                tView.expandAll();
            }
            else if (!expand) {
                tView.collapseAll();
            }
        }
    }

    /**
     * With no tree yet this reports false, and a tree with no categories counts as fully expanded.
     */
    private boolean isFullyExpanded() {
        if (root != null) {
            for (TreeNode child : root.getChildren()) {
                if (!isExpanded(child)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A node counts as expanded only if it and every node below it report expanded.
     */
    private boolean isExpanded(TreeNode node) {
        if (node.isExpanded()) {
            for (TreeNode child : node.getChildren()) {
                if (!isExpanded(child)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
