/*
 * Holds the map filter the user chose: search text, distance, community and the selected category
 * ids. When no checked ids are given, the constructor derives them from the category ids plus all
 * their subcategories. A filter on a parent then also covers its descendants.
 */
package pl.wm.coreguide.modules.map.settings;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.objects_category;

public class MapSettings
{
	private boolean changed;

	private String searchText;
	private Integer distanceProgress;
	private Long communityId;

	private long[] categoryIds;
	private List<Long> checkedIds = new ArrayList<>();

	public MapSettings(String searchText, Integer distanceProgress, long[] categoryIds, List<Long> checkedIds, Long communityId, boolean changed)
	{
		this.searchText = searchText;
		this.distanceProgress = distanceProgress;
		this.categoryIds = categoryIds;
		// The elements are copied into this object's own list, so later changes to the caller's
		// list don't show here. A null list throws at this line.
		this.checkedIds.addAll(checkedIds);
		this.communityId = communityId;
		this.changed = changed;

		if(checkedIds.size() == 0)
		{
			addSubcategories();
		}
	}

	private void addSubcategories()
	{
		if (categoryIds != null && categoryIds.length > 0)
		{
			for (long categoryId : categoryIds)
			{
				// Long.MIN_VALUE and 0 are never added as ids. With no category ids at all, the
				// subcategories of parent 0 are used instead.
				if (categoryId != Long.MIN_VALUE && categoryId != 0)
				{
					checkedIds.add(categoryId);
				}
			}
		}
		List<objects_category> subcategories = new ArrayList<>();
		if (categoryIds == null || categoryIds.length == 0)
		{
			subcategories.addAll(CustomMObjects.getAllSubcategories(0, false));
		}
		else
		{
			for (long categoryId : categoryIds)
			{
				subcategories.addAll(CustomMObjects.getAllSubcategories(categoryId, false));
			}
		}

		for (objects_category category : subcategories)
		{
			checkedIds.add(category.getId());
		}
	}

	public String getSearchText()
	{
		return searchText;
	}

	public Integer getDistanceProgress()
	{
		return distanceProgress;
	}

	public String getIdsString()
	{
		// Comma-joined form: ids 3 and 5 give "3,5", and getIdsFromString turns it back into a
		// list.
		return TextUtils.join(",", checkedIds);
	}

	public long[] getCategoryIds()
	{
		return categoryIds;
	}

	public Long getCommunityId()
	{
		return communityId;
	}

	public static List<Long> getIdsFromString(String ids)
	{
		List<Long> checkedIds = new ArrayList<>();
		// An empty string yields an empty list. Any part that is not a number makes Long.parseLong
		// throw NumberFormatException.
		if(ids.length() != 0)
		{
			String[] idsTab = ids.split(",");
			for (String id : idsTab)
			{
				checkedIds.add(Long.parseLong(id));
			}
		}
		return checkedIds;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public List<Long> getCheckedIds()
	{
		return checkedIds;
	}
}
