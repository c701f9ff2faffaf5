/*
 * Static helpers shared across the app's screens. They convert strings and lists, measure dp,
 * screen and view positions, and format distances and day lists. Another group launches outside
 * apps through intents: browser, calendar, dialer, maps, Street View and email. Most launchers
 * first skip a null argument and ignore ActivityNotFoundException, so nothing happens when no app
 * can handle the intent. The rest build share URLs from a base string plus resource strings, and
 * style toolbar text with font, colour and size spans.
 */
package pl.wm.coreguide.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import pl.wm.coreguide.R;
import pl.wm.coreguide.view.CircularRevealView;

public class SOHelper {
	public static String convertImageUrl(String imageUrl, String pattern) {
		// Every "/n/" segment becomes "/pattern/". For example ".../n/a.jpg" with pattern "200"
		// gives ".../200/a.jpg". A URL without "/n/" comes back unchanged, and a null imageUrl
		// throws NullPointerException.
		return imageUrl.replace("/n/", "/" + pattern + "/");
	}

	public static void shake(View v, Context context) {
		// The animation is loaded from R.anim.shake again on each call, so callers need not keep
		// an instance.
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		v.startAnimation(shake);
	}

	public static void reveal(CircularRevealView crv, View v, int color) {
		// The reveal starts at the centre of v measured in crv's own coordinates (see
		// getLocationInView), so it lines up even when crv does not begin at the screen origin.
		Point p = getLocationInView(crv, v);
		crv.reveal(p.x, p.y, color, v.getHeight(), 440, null);
	}

	public static void hide(CircularRevealView crv, View v) {
		Point p = getLocationInView(crv, v);
		crv.hide(p.x, p.y, 0, 0, 330, null);
	}

	public static boolean isValidEmail(CharSequence target) {
		// The isEmpty check sends null and "" to false before the matcher runs, so the pattern
		// never sees null.
		return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static float dip2px(Context c, float dp) {
		// Scales by the display density. For example 16 dp at density 2.0 gives 32 px, and at
		// density 1.5 gives 24 px.
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				c.getResources().getDisplayMetrics());
		return px;
	}

	public static String stringFromTesource(Context context, int resource) {

		String string_from_resource = null;
		try {
			Resources resources = context.getResources();
			// The raw resource is read with a buffer sized by available(). The bytes are decoded
			// with the platform default charset. Any exception makes the method return null rather
			// than throw.
			InputStream is = resources.openRawResource(resource);
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			string_from_resource = new String(b);
		} catch (Exception e) {
			string_from_resource = null;
		}
		return string_from_resource;
	}

	public static boolean isStringEmpty(final String s) {
		return (s == null || s.isEmpty());
	}

	public static String nullStringIfEmpty(final String string) {
		// null stays null and "" becomes null. Any non-empty string is returned as is.
		return (string == null || !string.isEmpty()) ? string : null;
	}

	public static String emptyStringIfNull(final String s) {
		return (s == null) ? "" : s;
	}


	public static String[] arrayToCharSeqence(List<?> array) {
		String[] charSeq = new String[array.size()];
		for (int i = 0; i < array.size(); i++) {
			// Each element is converted with toString, so a null element throws
			// NullPointerException. An empty list gives an empty array.
			charSeq[i] = array.get(i).toString();
		}
		return charSeq;

	}

	/**
	 * Both views are located in screen coordinates, and the target's centre is returned relative
	 * to src's top-left. For example, src at (0,100) and a 40x20 target at (50,300) give (70,210).
	 */
	public static Point getLocationInView(View src, View target) {
		final int[] l0 = new int[2];
		src.getLocationOnScreen(l0);

		final int[] l1 = new int[2];
		target.getLocationOnScreen(l1);

		l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
		l1[1] = l1[1] - l0[1] + target.getHeight() / 2;

		return new Point(l1[0], l1[1]);
	}

	public static int containerHeight(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		((context).getWindowManager()).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int screenHeight(final Context context) {
		// Reads the display metrics from the context's resources, so any Context works here, not
		// only an Activity.
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void setTextOrHide(final String string, final TextView textView) {
		// A null string hides the view, but a non-null one never sets it back to VISIBLE. A view
		// hidden by an earlier call therefore stays GONE.
		if (null == string) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(string);
		}
	}

	public static void setTextOrHide(final SpannableString string, final TextView textView) {
		if (null == string) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(string);
		}
	}

	public static String distanceReadable(final double distance) {
		// Zero yields an empty string. Up to 1000 prints whole metres, e.g. 850 → "850 m" and 1000
		// → "1000 m". Below 10000 prints one decimal in km, e.g. 2345 → "2.3 km". Anything larger
		// prints whole km, e.g. 12500 → "13 km". Locale.US keeps the dot as the decimal separator.
		if(distance == 0)
			return "";
		if (distance <= 1000) {
			return String.format(Locale.US, "%.0f m", distance);
		} else if (distance < 10000) {
			return String.format(Locale.US, "%.1f km", (distance / 1000));
		} else {
			return String.format(Locale.US, "%.0f km", (distance / 1000));
		}
	}

	public static String changeDigitsDayToWord(String times) {
		String[] daysWord = new String[]{"Pn", "Wt", "Śr", "Czw", "Pt", "Sob", "Nie"};
		// Digits 1 to 7 are replaced by Polish day abbreviations, Monday first. None of the
		// abbreviations contains a digit, so later passes cannot change earlier replacements. For
		// example "1,3" becomes "Pn, Śr" once the comma step runs.
		for (int i = 0; i < daysWord.length; i++) {
			String digit = Integer.toString(i + 1);
			times = times.replace(digit, daysWord[i]);
		}
		times = times.replace(",", ", ");
		return times;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener l) {
		// Below API 16 only the older removeGlobalOnLayoutListener exists. @TargetApi keeps lint
		// quiet about the newer call made on other versions.
		if (Build.VERSION.SDK_INT < 16) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(l);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
		}
	}

	public static void setFragmentArgs(final Fragment fragment, final String name, long id) {
		// Writes only into an arguments bundle that is already there. If the fragment or its
		// bundle is null, the id is silently not stored.
		if (null != fragment) {
			Bundle bundle = fragment.getArguments();
			if (null != bundle) {
				bundle.putLong(name, id);
			}
		}
	}

	public static int getBackStackCount(FragmentActivity activity) {
		return activity.getSupportFragmentManager().getBackStackEntryCount();
	}

	public static boolean isUrlValid(final String url) {
		// A null url is rejected before the matcher runs, giving false.
		return url != null && android.util.Patterns.WEB_URL.matcher(url).matches();
	}

	public static void openURL(Context context, String url) {
    	/* Navigate to URL */
		if(url != null) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openCalendar(Context context, long beginTime, long endTime, String title, String place, Spanned descr) {
		// ACTION_EDIT with the event item type asks a calendar app to prefill a new event.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
		// Every event created here is marked all-day, whatever times are passed in.
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
		// Location and description are added only when present, so the calendar app keeps its own
		// empty fields for null values.
		if (place != null) {
			intent.putExtra(CalendarContract.Events.EVENT_LOCATION, place);
		}
		if (descr != null) {
			intent.putExtra(CalendarContract.Events.DESCRIPTION, descr);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void openDial(Context context, String phone) {
		if(phone != null) {
			// ACTION_DIAL only fills in the number in the dialer. The call is not placed, so no
			// call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openNavigation(Context context, LatLng position) {
		if (position != null) {
			// Create a Uri from an intent string. Use the result to create an Intent.
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + position.latitude + "," + position.longitude);

// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// NEW_TASK allows this to start from a non-Activity context, such as the application
			// context.
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

// Attempt to start an activity that can handle the Intent
			try {
				context.startActivity(mapIntent);
			} catch (ActivityNotFoundException e) {
			}
		}
		}

		public static void openNavigation(Context context, String destination) {
			if (destination != null) {
				// Create a Uri from an intent string. Use the result to create an Intent.
				Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + destination);

// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
// Make the Intent explicit by setting the Google Maps package
				mapIntent.setPackage("com.google.android.apps.maps");

// Attempt to start an activity that can handle the Intent
				try {
					context.startActivity(mapIntent);
				} catch (ActivityNotFoundException e) {
				}
			}
		}

	public static void openStreetViewNavigation(Context context, LatLng position) {
		if (position != null) {
			// cbll carries the latitude and longitude for the Street View panorama to open.
			Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + position.latitude + "," + position.longitude);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");

			try {
				context.startActivity(mapIntent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openEmail(Context context, String email) {
		if(email != null) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			// The single address is wrapped in an array as the recipient list. The chooser is
			// given an empty title.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { email });
			context.startActivity(Intent.createChooser(emailIntent, ""));
		}
	}

	public static void openEmailShare(Context context, String subject, Spanned content, Uri imageUri, String title) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/image");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

		// The image is attached only when a URI is given. Otherwise only subject and text are
		// shared.
		if(imageUri != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
		}

		context.startActivity(Intent.createChooser(emailIntent, title));
	}

	public static String getTrailUrl(final Context context, long id) {
		// "t" and "o" are the path segments that tell trail URLs and object URLs apart in
		// getItemUrl.
		return getItemUrl(context, "t", id);
	}

	public static String getObjectUrl(final Context context, long id) {
		return getItemUrl(context, "o", id);
	}

	public static String getAppUrl(final Context context) {
		// The substring drops the base string's final "/", so whatever path_prefix starts with
		// follows the host directly.
		String url = "http://guide.example/".substring(0, "http://guide.example/".length() - 1);
		url += context.getString(R.string.path_prefix);
		return url;
	}

	private static String getItemUrl(final Context context, final String type, long id) {
		String url = "http://guide.example/".substring(0, "http://guide.example/".length() - 1);
		// Result is the base without its trailing slash, then path_prefix, type, "/" and id. For
		// example type "o" and id 42 end in path_prefix + "o/42".
		url += context.getString(R.string.path_prefix) + type + "/" + id;
		return url;
	}

	public static SpannableString actionBarText(final Context context, final String string) {
		return actionBarText(context, string, false);
	}

	public static SpannableString actionBarText(final Context context, final String string, final boolean transparent) {
		final SpannableString s = new SpannableString(string);
		// The font span is exclusive and the colour span inclusive. Text inserted at the edges
		// later picks up the colour but not the font.
		s.setSpan(new TypefaceSpan(context, context.getString(R.string.font_app_toolbar)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		final int fontColorID = (transparent) ? R.color.toolbar_text_special : R.color.toolbar_text_default;
		s.setSpan(new ForegroundColorSpan(context.getResources().getColor(fontColorID)), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return s;
	}

	public static SpannableString actionBarText(final Context context, final String string, final boolean transparent, final boolean isTitle) {
		// Returns a styled string for titles always, and for subtitles only when
		// show_toolbar_subtitle is true. Otherwise it returns null.
		if(context.getResources().getBoolean(R.bool.show_toolbar_subtitle) || isTitle) {
			final SpannableString s = new SpannableString(string);
			s.setSpan(new TypefaceSpan(context, context.getString((isTitle ? R.string.font_app_toolbar_title : R.string.font_app_toolbar_subtitle))), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			final int fontColorID = (transparent) ? R.color.toolbar_text_special : R.color.toolbar_text_default;
			// Subtitles are always shrunk to 85%, while titles shrink only when
			// show_toolbar_title_smaller is true.
			if(!isTitle || context.getResources().getBoolean(R.bool.show_toolbar_title_smaller))
				s.setSpan(new RelativeSizeSpan(0.85f), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			s.setSpan(new ForegroundColorSpan(context.getResources().getColor(fontColorID)), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			return s;
		} else {
			return null;
		}
	}
}
