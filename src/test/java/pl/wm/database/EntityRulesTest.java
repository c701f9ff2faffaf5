/*
 * Checks the rules that live in the database entity classes, using a fresh greenDAO session. Menu
 * rows report their kind from their type, and hasParent from their parent. Trails decode their
 * encoded paths into polylines. Events sort their programme by start and format its times. The
 * date converters round-trip and pass null. After each insert the session is cleared, so the
 * checks run on rows loaded back from the database, not on cached objects.
 */
package pl.wm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.wm.mobilneapi.dao.DateConverter;
import pl.wm.mobilneapi.dao.DateTimeConverter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityRulesTest {

    private DaoSession session;

    @Before
    public void openDatabase() {
        // A null database name gives SQLiteOpenHelper an in-memory database, so every test starts
        // from empty tables.
        session = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null, null)
                .getWritableDatabase()).newSession();
    }

    @Test
    public void menuRowKindDecidesDrawerItem() {
        menus header = new menus(1L);
        header.setType("header");
        menus element = new menus(2L);
        element.setType("element");
        element.setParent(1L);
        menus separator = new menus(3L);
        separator.setType("separator");
        separator.setParent(0L);
        session.getMenusDao().insertInTx(header, element, separator);
        // clear() drops the cached entities, so loadAll builds new objects from the stored rows.
        session.clear();

        List<menus> rows = session.getMenusDao().loadAll();
        // The header has no parent set and the separator has parent 0; both must report no parent.
        assertTrue(rows.get(0).isHeader() && !rows.get(0).isElement() && !rows.get(0).hasParent());
        assertTrue(rows.get(1).isElement() && !rows.get(1).isSeparator() && rows.get(1).hasParent());
        assertTrue(rows.get(2).isSeparator() && !rows.get(2).isHeader() && !rows.get(2).hasParent());
        // The header's menusList holds the one row whose parent is 1.
        assertEquals(1, rows.get(0).getMenusList().size());
    }

    @Test
    public void trailPathIsDecodedFromEncodedPolylines() {
        trails trail = new trails(1L);
        // Two encoded paths joined by ';'; the assertions below expect three points from the first
        // and one from the second.
        trail.setCoordinates_encoded("_p~iF~ps|U_ulLnnqC_mqNvxq`@;_p~iF~ps|U");
        session.getTrailsDao().insert(trail);
        session.clear();

        List<PolylineOptions> paths = session.getTrailsDao().load(1L).getPolylineOptionsList();
        assertEquals(2, paths.size());
        List<LatLng> points = paths.get(0).getPoints();
        assertEquals(3, points.size());
        // Decoded coordinates are doubles, so they are compared within 1e-6.
        assertEquals(38.5, points.get(0).latitude, 1e-6);
        assertEquals(-120.2, points.get(0).longitude, 1e-6);
        assertEquals(43.252, points.get(2).latitude, 1e-6);
        assertEquals(-126.453, points.get(2).longitude, 1e-6);
        assertEquals(1, paths.get(1).getPoints().size());
    }

    @Test
    public void programmeIsSortedByStartAndTimesKeepTheirPositions() {
        events event = new events(1L);
        event.setDate_from(day(2017, 5, 12, 0));
        session.getEventsDao().insert(event);
        session.getEvents_programDao().insertInTx(
                program(10L, day(2017, 5, 12, 14), day(2017, 5, 12, 15)),
                program(11L, day(2017, 5, 12, 9), day(2017, 5, 12, 10)),
                program(12L, null, null));
        session.clear();

        events loaded = session.getEventsDao().load(1L);
        assertEquals(day(2017, 5, 12, 0), loaded.getDate_from());
        // The expected order is 11 (09:00), then 10 (14:00), then 12, which has no start and comes
        // last.
        List<events_program> sorted = loaded.getSortedList();
        assertEquals(11L, (long) sorted.get(0).getId());
        assertEquals(10L, (long) sorted.get(1).getId());
        assertEquals(12L, (long) sorted.get(2).getId());

        // getTimeFromTo(false) is checked in pieces: characters 0–4 hold the start, 7–12 hold a
        // space and the end, and 15–24 hold the date. Characters 5–6 and 13–14 are not checked.
        String time = sorted.get(0).getTimeFromTo(false);
        assertEquals("09:00", time.substring(0, 5));
        assertEquals(" 10:00", time.substring(7, 13));
        assertEquals("12.05.2017", time.substring(15, 25));
        // The form with no argument is only "start - end", with no date.
        assertEquals("09:00 - 10:00", sorted.get(0).getTimeFromTo());
    }

    @Test
    public void convertersRoundTripAndPassNull() {
        Date moment = new GregorianCalendar(2017, Calendar.MAY, 12, 9, 30, 15).getTime();
        DateTimeConverter dateTime = new DateTimeConverter();
        // DateTimeConverter writes "yyyy-MM-dd HH:mm:ss", and parsing that text gives back the
        // same Date, seconds included.
        assertEquals("2017-05-12 09:30:15", dateTime.convertToDatabaseValue(moment));
        assertEquals(moment, dateTime.convertToEntityProperty("2017-05-12 09:30:15"));
        DateConverter date = new DateConverter();
        assertEquals("2017-05-12", date.convertToDatabaseValue(moment));
        // DateConverter keeps only the day, so reading "2017-05-12" gives midnight of that day.
        assertEquals(day(2017, 5, 12, 0), date.convertToEntityProperty("2017-05-12"));
        assertNull(dateTime.convertToDatabaseValue(null));
        assertNull(date.convertToEntityProperty(null));
    }

    private static events_program program(long id, Date from, Date to) {
        events_program program = new events_program(id);
        program.setEvent_id(1L);
        program.setTime_from(from);
        program.setTime_to(to);
        return program;
    }

    private static Date day(int year, int month, int day, int hour) {
        // month is 1-based here and shifted to Calendar's 0-based month; minutes, seconds and
        // milliseconds are 0.
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
    }
}
