/*
 * Keeps a position-to-fragment cache that pager calls fill and empty. instantiateItem records each
 * fragment the pager creates or restores, and destroyItem drops it. getItem reuses a cached
 * fragment that is still alive before building one from the element at that position. The element
 * list is held by reference, so the count and items follow the caller's list. removePages clears
 * only the cache, not the pages already shown.
 */
package pl.wm.coreguide.modules.lists;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.wm.database.lists;
import pl.wm.database.lists_elements;

/**
 * Pages one detail fragment per list element; the element's list decides which. Live fragments
 * are cached by position through weak references.
 */
public class ListElementsPagerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * Weak references let dropped fragments be collected; a cleared reference is treated like a
	 * missing entry.
	 */
	private SparseArray<WeakReference<Fragment>>fragments	= new SparseArray<>();
	private List<lists_elements>			list;

	public ListElementsPagerAdapter(final FragmentManager fm, final List<lists_elements> elements)
	{
		super(fm);
		list = elements;
	}

	@Override public Object instantiateItem(final ViewGroup container, final int position) {
		final Fragment f = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, new WeakReference<>(f));

		return f;
	}

	@Override public void destroyItem(final ViewGroup container, final int position, final Object object)
	{
		super.destroyItem(container, position, object);
		// Removing the entry makes a later visit to this position build or restore a fresh
		// fragment.
		fragments.remove(position);
	}

	@Override public Fragment getItem(final int position) { return getFragment(position); }

	public void removePages() { fragments.clear(); }

	public lists_elements getItemAt(final int position) { return list.get(position); }

	@Override public int getCount() { return list.size(); }

	private Fragment getFragment(final int position)
	{
		WeakReference<Fragment> ref		= fragments.get(position);
		// For example, at position 2 an entry whose fragment was collected yields null here, so a
		// new page is built from element 2.
		Fragment 				fragment	= ref != null ? ref.get() : null;

		if (fragment == null) {
			fragment = getElementFragment(getItemAt(position));
		}
		return fragment;
	}

	/**
	 * Percentage and people lists have their own pages. Voting, buttons or HTML text need the web
	 * variant; other elements get the plain page.
	 */
	protected Fragment getElementFragment(final lists_elements element) {
		final lists list = element.getLists();
		final long id = element.getId();
		// Order matters: a percentage list with HTML content still gets the percentage page,
		// because that check runs before the HTML test.
		if (list.isPercentType()) {
			return WMListElementPercentageFragment.newInstance(id);
		} else if (list.isPeopleType()) {
			return WMListElementFragmentPeople.newInstance(id);
		} else if (list.isVotingEnabled() || !element.getSortedButtons().isEmpty()
				|| element.getNotNullContent().contains("<") || element.getNotNullDescription().contains("<")) {
			return WMListElementWebMixedFragment.newInstance(id);
		}
		return WMListElementFragment.newInstance(id);
	}
}
