/*
 * Feeds the home slider one WMMenusSliderFragment per menus entry; each gets the entry's id and
 * the shared listener. The list starts empty and is replaced by setData. Fragments seen through
 * instantiateItem and destroyItem are cached weakly by position, so getItem reuses a live one.
 */
package pl.wm.coreguide.modules.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.wm.database.menus;

/**
 * Pages the home slider: one WMMenusSliderFragment per menu entry, whose taps go to the listener.
 * Live fragments are cached by position through weak references.
 */
public class MenusPagerAdapter<T extends menus> extends FragmentStatePagerAdapter
{
	private SparseArray<WeakReference<Fragment>>fragments	= new SparseArray<>();
	/**
	 * Empty at first, so the pager shows no pages until setData.
	 */
	private List<T>							list		= new ArrayList<>();
	private final MenuClickListener			listener;

	public MenusPagerAdapter(final FragmentManager fm, final MenuClickListener listener)
	{
		super(fm);
		this.listener = listener;
	}

	/**
	 * Takes the caller's list by reference, not as a copy. The default getItemPosition keeps pages
	 * already built in place, so only the page count follows the new list.
	 */
	public void setData(final List<T> ts) {
		list = ts;
		notifyDataSetChanged();
	}

	@Override public Object instantiateItem(final ViewGroup container, final int position) {
		final Fragment f = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, new WeakReference<>(f));

		return f;
	}

	@Override public void destroyItem(final ViewGroup container, final int position, final Object object)
	{
		super.destroyItem(container, position, object);
		fragments.remove(position);
	}

	@Override public Fragment getItem(final int position) { return getFragment(position); }

	/**
	 * Only empties the cache, so the next getItem builds new fragments.
	 */
	public void removePages() { fragments.clear(); }

	public T getItemAt(final int position) { return list.get(position); }

	@Override public int getCount() { return list.size(); }

	private Fragment getFragment(final int position)
	{
		WeakReference<Fragment> ref		= fragments.get(position);
		Fragment 				fragment	= ref != null ? ref.get() : null;

		if (fragment == null) {
			// Every page gets the same listener, so taps from any slide reach the adapter's owner.
			fragment = WMMenusSliderFragment.newInstance(getItemAt(position).getId(), listener);
		}
		return fragment;
	}
}
