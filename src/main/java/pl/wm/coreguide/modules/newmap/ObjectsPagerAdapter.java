/*
 * Builds one page fragment per object in a list, choosing a web-view page or a plain page from the
 * object's showDescInWebview. instantiateItem keeps a weak reference to each fragment by position,
 * so getItem returns a still-live fragment for that position instead of creating one; destroyItem
 * and removePages drop those references.
 */
package pl.wm.coreguide.modules.newmap;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.wm.database.objects;

public class ObjectsPagerAdapter<T extends objects> extends FragmentStatePagerAdapter
{
	/**
	 * Weak references let fragments be collected once the pager lets them go, leaving an empty
	 * reference in the cache.
	 */
	private SparseArray<WeakReference<Fragment>>fragments	= new SparseArray<>();
	private List<T>							list;

	public ObjectsPagerAdapter(final FragmentManager fm, final List<T> ts)
	{
		super(fm);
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

	public void removePages() { fragments.clear(); }

	public T getItemAt(final int position) { return list.get(position); }

	@Override public int getCount() { return list.size(); }

	private Fragment getFragment(final int position)
	{
		// A missing entry or a collected fragment both lead to a new page built from the object at
		// that position.
		WeakReference<Fragment> ref		= fragments.get(position);
		Fragment 				fragment	= ref != null ? ref.get() : null;

		if (fragment == null) {
			final T element = getItemAt(position);
			fragment = getObjectFragment(element);
		}
		return fragment;
	}

	protected Fragment getObjectFragment(final objects object) {
		return (object.showDescInWebview() ? ObjectWebFragment.newInstance(object.getId()) : ObjectFragment.newInstance(object.getId()));
	}
}
