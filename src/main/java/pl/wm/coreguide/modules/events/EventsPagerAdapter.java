/*
 * Feeds a ViewPager one fragment per events entry, choosing a web or a plain detail fragment from
 * the description. instantiateItem records each fragment the base class returns, and destroyItem
 * drops it. getItem therefore reuses a live fragment for a position before it builds a new one.
 */
package pl.wm.coreguide.modules.events;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.wm.database.events;

/**
 * Pages one fragment per event. Live fragments are cached by position through weak references.
 */
public class EventsPagerAdapter<T extends events> extends FragmentStatePagerAdapter
{
	/**
	 * Keyed by pager position; weak references let a fragment be collected once the pager releases
	 * it.
	 */
	private SparseArray<WeakReference<Fragment>>fragments	= new SparseArray<>();
	private List<T>							list;

	public EventsPagerAdapter(final FragmentManager fm, final List<T> ts)
	{
		super(fm);
		// Kept by reference; getCount reads its size on each call.
		list = ts;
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
		// A cleared reference counts as no fragment.
		Fragment 				fragment	= ref != null ? ref.get() : null;

		if (fragment == null) {
			fragment = getEventFragment(getItemAt(position));
		}
		return fragment;
	}

	/**
	 * Example: a description "<p>Talk</p>" gives WMEventSingleWebMixedFragment, and "Talk" gives
	 * WMEventSingleFragment; only the event id goes to the fragment.
	 */
	protected Fragment getEventFragment(final events event) {
		// A description with HTML markup gets the web page variant.
		return event.getNotNullDescription().contains("<") ? WMEventSingleWebMixedFragment.newInstance(event.getId())
				: WMEventSingleFragment.newInstance(event.getId());
	}
}
