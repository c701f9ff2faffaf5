/*
 * Defines the event names used for analytics and sends them. The one sender with a body always
 * writes the event to the debug log. When the activity is present and a boolean resource turns
 * analytics on, it also passes the event to the analytics object held by the application. The
 * constants are plain lowercase strings, grouped by screen or feature, and they are handed over
 * unchanged as event names.
 */
package pl.wm.coreguide.helper;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.mobilneapi.util.Log;

/**
 * Holds only static members. No instance state is kept, so any caller can invoke it at any time,
 * on any activity.
 */
public class SOAnalyticsHelper {
	// ekrany
	public static final String PAGE_OPEN = "page_open";
	/**
	 * sendEvent passes its string on unchanged as the recorded event name. Renaming a value here
	 * therefore changes what analytics receives, not only the constant's meaning in code.
	 */
	public static final String PUSH_OPEN = "push_open";
	public static final String SLIDER_ACTION_SELECT = "slider_action_select";
	public static final String MAINSCREEN_ACTION_SELECT = "mainscreen_action_select";
	public static final String DRAWER_ACTION_SELECT = "drawer_action_select";
	public static final String LIST_OBJECT_SELECT = "list_object_select";
	public static final String SETTINGS_OPEN = "settings_open";
	public static final String LISTELEMENT_LIST_OPEN = "listelement_list_open";
	public static final String LISTELEMENT_MAP_OPEN = "listelement_map_open";
	public static final String LISTELEMENT_NEWS_OPEN = "listelement_news_open";
	public static final String LISTELEMENT_CALENDAR_OPEN = "listelement_calendar_open";
	public static final String LISTELEMENT_OPEN = "listelement_open";
	
	// calendar
	public static final String EVENT_OPEN = "event_open";
	public static final String EVENT_LIST_OPEN = "event_list_open";
	public static final String EVENT_CALENDAR_USE = "event_calendar_use";
	public static final String EVENT_NAVIGATION_USE = "event_navigation_use";

	//interactions
	public static final String NAVIGATION_RUN = "navigation_run";
	public static final String PHONE_USE = "phone_use";
	public static final String EMAIL_USE = "email_use";
	public static final String WWW_USE = "www_use";
	public static final String SHARE_USE = "share_use";
	public static final String SHARE_EMAIL_USE = "share_email_use";
	
	
	// map		
	public static final String MAP_OBJECTS_OPEN = "map_objects_open";
	public static final String MAP_FILTER_OPEN	= "map_filter_open";
	public static final String MAP_FILTER_CATEGORY_OPEN = "map_filter_category_open";
	public static final String MAP_FILTER_COMMUNITY_OPEN = "map_filter_community_open";
	public static final String MAP_FILTER_DISTANCE_USE = "map_filter_distance_use";
	public static final String MAP_SEARCH_USE = "map_search_use";
	public static final String MAP_WEATHER_OPEN = "map_weather_open";
	public static final String WEATHER_COMMUNITY_OPEN = "weather_community_open";
	
	// trails
	public static final String TRAIL_LIST_OPEN = "trail_list_open";
	public static final String TRAIL_OPEN = "trail_open";
	public static final String TRAIL_OBJECT_OPEN = "trail_object_open";
	public static final String TRAIL_DESCRIPTION_OPEN = "trail_description_open";
	public static final String TRAIL_AUDIO_USE = "trail_audio_use";
	public static final String OBJECTS_LIST_OPEN = "objects_list_open";
	public static final String STREETVIEW_RUN = "streetview_run";
	public static final String OBJECT_AUDIO_USE = "object_audio_use";
	public static final String OBJECT_LIST_BYCATEGORYCOLLAPSED_USE = "object_list_bycategorycollapsed_use";
	public static final String OBJECT_LIST_BYCATEGORYEXPANDED_USE = "object_list_bycategoryexpanded_use";
	public static final String OBJECT_LIST_BYDISTANCE_USE = "object_list_bydistance_use";
	
	// quest
	public static final String QUEST_OPEN = "quest_open";
	public static final String QUEST_LIST_OPEN = "quest_list_open";
	public static final String QUEST_RESET = "quest_reset";
	public static final String QUEST_DESCRIPTION_OPEN = "quest_description_open";
	public static final String QUEST_GUIDE_OPEN = "quest_guide_open";
    
	@SuppressWarnings("unused")
	public static void sendEvent(final FragmentActivity activity, final String category, final String action, final String label) {
	}

	/**
	 * Logging comes first, so every call shows up in the debug log. This holds even when the
	 * activity is null or analytics is disabled.
	 */
	public static void sendEvent(final Activity activity, final String event) {
		Log.d(SOAnalyticsHelper.class.getSimpleName(), "Analytics: " + event);

		// Both the resources and the application are reached through the activity. Without this
		// early return, a null activity would throw NullPointerException on the next line.
		if (activity == null)
			return;

		// Events reach analytics only while the analytics_enabled boolean resource is true. The
		// cast needs the Application to be an SOApplication, or it throws ClassCastException. null
		// is passed as the second argument to logEvent.
		if (activity.getResources().getBoolean(R.bool.analytics_enabled)) {
			((SOApplication) activity.getApplication()).getAnalytics().logEvent(event, null);
		}
	}

	/**
	 * This method has an empty body, so calling it records nothing.
	 */
	@SuppressWarnings("unused")
	public static void sendScreenName(final FragmentActivity activity, String screenName) {
	}
}
