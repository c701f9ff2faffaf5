/*
 * Renders one row of the category filter tree for the AndroidTreeView library. Each node's
 * TreeItem carries a category, its depth and a callback, and createNodeView builds the row from
 * them. Before the row view is built the checkbox state lives in a plain field, and afterwards it
 * lives in the CheckBox, so setChecked can be called on nodes before the tree is drawn. Text
 * colour, font size and icon height all change with depth. A checkbox click is forwarded to the
 * item's listener.
 */
package pl.wm.coreguide.modules.map.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.database.objects_category;

public class CategoriesTreeHolder extends TreeNode.BaseNodeViewHolder<CategoriesTreeHolder.TreeItem>
{
	/**
	 * Grey channel range for row text, spread linearly from level 0 up to MAX_LEVEL.
	 */
	private static final int MIN_COLOR = 64;
	private static final int MAX_COLOR = 144;
	/**
	 * Pixel sizes read from dimension resources per instance, because reading them needs a
	 * Context.
	 */
	private final int MAX_FONT_SIZE;
	private final int MAX_ICON_SIZE;
	private static final int MAX_LEVEL = 2;

	public static class TreeItem
	{
		public objects_category category;
		public int level;
		public CheckOnClickListener listener;

		public TreeItem(objects_category category, int level, CheckOnClickListener listener)
		{
			this.category = category;
			this.level = level;
			this.listener = listener;
		}
	}

	public interface CheckOnClickListener
	{
		void onClick(TreeNode node, TreeItem item);
	}

	private CheckBox checkBox;
	private boolean checked;
	private TextView name;
	private ImageView arrowIcon;
	private ImageView icon;
	private TreeItem treeItem;

	public CategoriesTreeHolder(Context context)
	{
		super(context);
		MAX_FONT_SIZE = (int) context.getResources().getDimension(R.dimen.category_row_max_font_size);
		MAX_ICON_SIZE = (int) context.getResources().getDimension(R.dimen.category_row_max_icon_size);
	}

	@Override
	public View createNodeView(final TreeNode node, final TreeItem value)
	{
		treeItem = value;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Top-level rows use their own layout; every deeper level shares the other one.
		View view = inflater.inflate(value.level == 0 ? R.layout.row_category_main : R.layout.row_category, null, false);

		checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		// Applies any state that setChecked stored before this view existed.
		checkBox.setChecked(checked);
		checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				value.listener.onClick(node, value);
			}
		});
		name = (TextView) view.findViewById(R.id.name);
		name.setText(value.category.getName());
		name.setTextColor(getColor(value.level));
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(value.level));
		arrowIcon = (ImageView) view.findViewById(R.id.arrowIcon);
		// Only rows with children get the dropdown arrow image; leaf rows keep whatever image the
		// layout sets.
		if(node.getChildren().size() > 0)
		{
			arrowIcon.setImageResource(R.drawable.dropdown_arrow_rotated);
		}
		rotate(node.isExpanded());
		icon = (ImageView) view.findViewById(R.id.icon);
		icon.setImageResource(getDrawable(context, value.category));
		ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
		layoutParams.height = getIconSize(value.level);
		// The height shrinks with depth, but the width stays at the maximum for every level.
		layoutParams.width = MAX_ICON_SIZE;
		icon.setLayoutParams(layoutParams);

		return view;
	}

	public static int getDrawable(Context context, objects_category category)
	{
		return MarkerHelper.Objects.getDrawable(context, "cat", category, false);
	}

	public void rotate(boolean expanded)
	{
		if (arrowIcon != null)
		{
			arrowIcon.setRotation(expanded ? 180 : 0);
		}
	}

	public boolean isChecked()
	{
		// Reports the stored flag until the row view exists.
		return checkBox != null ? checkBox.isChecked() : checked;
	}

	public void setChecked(boolean checked)
	{
		if(checkBox != null)
		{
			checkBox.setChecked(checked);
		}
		else
		{
			this.checked = checked;
		}
	}

	private int getColor(int level)
	{
		// Example: level 1 gives 64 + 80 * 0.5 = 104, so rgb(104,104,104). Level 0 is darkest at
		// 64, and level 2 reaches 144.
		int color = (int) (MIN_COLOR + ((MAX_COLOR - MIN_COLOR) * (level / (float) MAX_LEVEL)));
		return Color.rgb(color, color, color);
	}

	private int getSize(int level)
	{
		// Drops one pixel of font size per level, so level 2 gets MAX_FONT_SIZE - 2.
		return MAX_FONT_SIZE - level;
	}

	private int getIconSize(int level)
	{
		return MAX_ICON_SIZE - level * 3;
	}
}
