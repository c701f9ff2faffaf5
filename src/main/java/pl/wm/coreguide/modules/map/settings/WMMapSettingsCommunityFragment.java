/*
 * Lists communities so the user can pick one to filter the map by. The current choice arrives as a
 * long argument and is handed to GeoCommunityAdapter. Tapping a row posts that row's community id
 * as a MapCommunityEvent on the EventBus and closes the screen, so a single tap commits the choice
 * with no accept step.
 */
package pl.wm.coreguide.modules.map.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.StaticPreferences;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.libraries.eventbus.MapCommunityEvent;
import pl.wm.database.geo_community;

public class WMMapSettingsCommunityFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener
{
	public final static String TAG = "WMMapSettingsCommunityFragment";
	public static final String TITLE = "WMMapSettingsCommunityFragment.TITLE";
	public static final String SUBTITLE = "WMMapSettingsCommunityFragment.SUBTITLE";
	public static final String ID = "WMMapSettingsCommunityFragment.ID";
	private static final int MENU_ACCEPT = 243;

	protected ListView listView;

	private GeoCommunityAdapter adapter;

	private String title, subtitle;
	/**
	 * Stays Long.MIN_VALUE when there are no arguments or no id among them; onCreate uses the same
	 * fallback.
	 */
	private long selectedId = Long.MIN_VALUE;

	public static WMMapSettingsCommunityFragment newInstance(String title, String subtitle, long id)
	{
		WMMapSettingsCommunityFragment fragment = new WMMapSettingsCommunityFragment();

		Bundle arguments = new Bundle(3);

		arguments.putString(TITLE, title);
		arguments.putString(SUBTITLE, subtitle);
		arguments.putLong(ID, id);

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
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			title = bundle.getString(TITLE, null);
			subtitle = bundle.getString(SUBTITLE, null);
			selectedId = bundle.getLong(ID, Long.MIN_VALUE);
		}
		setHasOptionsMenu(true);
		SOAnalyticsHelper.sendEvent(getActivity(), "map_filter_community_open");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The menu is emptied and nothing is added here, so any toolbar items come only from the
		// superclass.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The id comes from the adapter item at the tapped position, not from the row id
		// parameter.
		MapCommunityEvent event = new MapCommunityEvent(((geo_community) adapter.getItem(position)).getId());
		EventBus.getDefault().post(event);
		getActivity().onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Iniciuj layout
		View root = inflater.inflate(R.layout.fragment_wm_map_settings_community, container, false);
		bind(root);
		StaticPreferences.init(getContext());
		setupViews();
		return root;
	}

	private void bind(View view)
	{
		listView = (ListView) view.findViewById(R.id.list);
	}

	private void setupViews()
	{
		// The divider takes its colour from listview_divider and its height from list_divider.
		ColorDrawable transparent = new ColorDrawable(getResources().getColor(R.color.listview_divider));

		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(transparent);
		listView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider));

		// The adapter receives selectedId, which is Long.MIN_VALUE when no id was given.
		adapter = new GeoCommunityAdapter(getActivity(), selectedId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
}
