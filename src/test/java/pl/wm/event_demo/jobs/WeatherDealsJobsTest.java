/*
 * Exercises the weather and deals screens against the test server under Robolectric: a place's
 * forecast grouped by day with day and night icons, the local weather cache used when the server
 * refuses, the communities map whose markers open their own forecasts, and the coupon flow from
 * issue to acceptance, realization and the per-deal limit. Each test opens a screen through run
 * with a fragment tag, then reads adapters, map markers and the latest dialog or toast directly.
 * openDeal lays out the deals list at a fixed size so that a row's view holder exists before it is
 * clicked. signUp registers a new user, named with System.nanoTime(), and fails the test on any
 * registration error.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.weather.Day;
import pl.wm.coreguide.modules.weather.WMWeatherFragment;
import pl.wm.coreguide.modules.weather.WeatherMapFragment;
import pl.wm.coupons.DealDetailsFragment;
import pl.wm.coupons.DealsListFragment;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.localdatabase.weather_day;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

/** Weather, deals and coupons. */
public class WeatherDealsJobsTest extends AppTest {

    @Test
    public void weatherOfAPlaceIsGroupedByDayWithDayAndNightIconsAndCached() throws Exception {
        EventDemoActivity activity = start();
        // The place is passed as "latitude,longitude", and the same coordinates are used below to
        // read the cached rows.
        Fragment fragment = run(activity, "showWeather", "52.2297,21.0122", WMWeatherFragment.TAG);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() > 0);

        // The server's 12 entries: 3 days of 4 (02:00, 08:00, 14:00, 20:00), kept in the local database.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(4, ((Day) list.getAdapter().getItem(0)).getWeatherList().size());
        // All 12 server entries are saved under the place's coordinates, not just one per day.
        assertEquals(12, UserDatabaseObjects.getWeatherDays(new LatLng(52.2297, 21.0122)).size());
        // Builds the first day's card directly from the adapter, without laying out the ListView.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.meteocons_26, iconOf(card, 0)); // 02:00, Symbol1-night
        assertEquals(R.drawable.meteocons_27, iconOf(card, 1)); // 08:00, Symbol2-day
        assertEquals("clear sky", ((Day) list.getAdapter().getItem(0)).getWeatherList().get(0).getConditions());
    }

    @Test
    public void weatherIsShownFromTheCacheWhenTheServerFails() throws Exception {
        EventDemoActivity activity = start();
        // The server has no forecast this far from every community; two days of it are cached.
        Calendar day = Calendar.getInstance();
        // Both cached rows are set at 12:00, today and tomorrow, so they fall on two different
        // days.
        day.set(Calendar.HOUR_OF_DAY, 12);
        Date today = day.getTime();
        day.add(Calendar.DAY_OF_YEAR, 1);
        UserDatabaseObjects.getDaoSession().getWeather_dayDao().insertInTx(
                new weather_day(null, "5", "1 m/s", "fog", "Symbol15-day", 10.0, 10.0, today),
                new weather_day(null, "6", "1 m/s", "fog", "Symbol15-day", 10.0, 10.0, day.getTime()));
        // 10.0,10.0 matches the cached rows; when the server refuses, the list is built from those
        // two rows, one day each.
        Fragment fragment = run(activity, "showWeather", "10.0,10.0", WMWeatherFragment.TAG);
        Thread.sleep(300); // the server's refusal arrives
        idle();
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void weatherMapHasAMarkerPerCommunityThatOpensItsForecast() throws Exception {
        EventDemoActivity activity = start();
        assertTrue(run(activity, "showWeatherCommunitiesMap", "", WeatherMapFragment.TAG) instanceof WeatherMapFragment);
        // showWeather with an empty place opens the communities map, not a forecast.
        Fragment fragment = run(activity, "showWeather", "", WeatherMapFragment.TAG);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("BaseMapHelper.MAP"))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        idle();
        // One marker per community, two in all.
        assertEquals(2, map[0].getMarkers().size());

        map[0].clickMarker(map[0].getMarkers().get(1)); // Riverside (by name)
        idle();
        WMWeatherFragment weather = (WMWeatherFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WMWeatherFragment.TAG);
        // The forecast screen is titled with the tapped marker's community.
        assertEquals("Riverside", weather.getTitle());
        final ListView list = (ListView) weather.getView().findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3);
        // Riverside's own forecast, not Downtown's.
        assertEquals("fog", ((Day) list.getAdapter().getItem(0)).getWeatherList().get(0).getConditions());
    }

    @Test
    public void dealCouponIsIssuedRealizedAndThenReportedUsed() throws Exception {
        EventDemoActivity activity = start();
        // Coupons need a signed-in user, so a new one is registered after the activity starts.
        signUp();
        Fragment fragment = run(activity, "showDeals", "", DealsListFragment.TAG);
        final RecyclerView deals = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        await(() -> deals.getAdapter().getItemCount() > 0);
        // The test server offers exactly three deals.
        assertEquals(3, deals.getAdapter().getItemCount());

        DealDetailsFragment details = openDeal(activity, deals, 0); // "Coffee for half the price", single use
        final View get = details.getView().findViewById(R.id.button_coupon);
        get.performClick();
        // The coupon dialog is a MaterialDialog with a custom view; waiting for that view avoids
        // matching an earlier dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        MaterialDialog coupon = (MaterialDialog) ShadowDialog.getLatestDialog();
        String number = ((TextView) coupon.getCustomView().findViewById(R.id.couponCode)).getText().toString();
        // The number must be "001-" followed by five digits, such as "001-00042".
        assertTrue(number, number.matches("001-\\d{5}"));

        // Accepting the coupon must bring up the "accepted" alert.
        coupon.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> isAlert(activity.getString(pl.wm.coupon.R.string.dialog_coupon_accepted_title)));

        // A second tap on the same single-use deal reports the coupon as realized.
        get.performClick();
        await(() -> isAlert(activity.getString(pl.wm.coupon.R.string.dialog_coupon_realized_title)));
    }

    @Test
    public void couponsBeyondTheDealsLimitAreRefused() throws Exception {
        EventDemoActivity activity = start();
        Fragment fragment = run(activity, "showDeals", "", DealsListFragment.TAG);
        final RecyclerView deals = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        await(() -> deals.getAdapter().getItemCount() > 0);
        // Deal 2 is opened before any user signs up; its button is tapped later, once for each of
        // two new users.
        DealDetailsFragment details = openDeal(activity, deals, 2); // limited to one coupon
        View get = details.getView().findViewById(R.id.button_coupon);

        // The first user gets the only coupon, whose dialog is dismissed without accepting it.
        signUp();
        get.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        ShadowDialog.getLatestDialog().dismiss();

        // A second new user asks for a coupon of the same deal and must be refused with a toast.
        signUp();
        get.performClick();
        await(() -> "All coupons of this deal are gone".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The drawable shown in a cell of the day's first row of entries. */
    private static int iconOf(View card, int cell) {
        // Takes the first row inside layout_rows, and the cell-th child of that row.
        ViewGroup row = (ViewGroup) ((ViewGroup) card.findViewById(R.id.layout_rows)).getChildAt(0);
        ImageView icon = (ImageView) row.getChildAt(cell).findViewById(R.id.icon);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static DealDetailsFragment openDeal(EventDemoActivity activity, RecyclerView deals, int position) {
        // Exact 480x4000 measure specs make the RecyclerView bind its rows; without a layout,
        // findViewHolderForAdapterPosition would have no holder to return.
        deals.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        deals.layout(0, 0, 480, 4000);
        deals.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.show_hide_view).performClick();
        idle();
        return (DealDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag(DealDetailsFragment.TAG);
    }

    private static boolean isAlert(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matches only a MaterialDialog that is showing and whose title text equals the given
        // title.
        return dialog instanceof MaterialDialog && dialog.isShowing()
                && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString());
    }

    /** A new user registers and is signed in. */
    private static void signUp() throws Exception {
        final MAuth[] auth = new MAuth[1];
        // System.nanoTime() makes each user name and email new, so every call registers a separate
        // user.
        String name = "deals" + System.nanoTime();
        MClient.get().registerInWMobi(name, name + "@example.org", "secret", new MAuthCallback<MAuth>() {
            @Override
            protected void onMSuccess(MAuth body) {
                super.onMSuccess(body);
                auth[0] = body;
            }

            @Override
            public void onMError(String message) {
                // Any registration error fails the test at once with the server's message.
                throw new AssertionError(message);
            }
        });
        await(() -> auth[0] != null);
    }
}
