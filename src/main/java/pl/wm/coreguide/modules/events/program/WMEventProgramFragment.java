/*
 * Shows one event program element in detail, looked up by the id passed in the newInstance
 * arguments. onCreate reads the id, onCreateView inflates the layout, bind caches the views and
 * setupViews fills them: time, name, favourite toggle, description, place and plan links, and a
 * people list that opens a list element on tap. For an element that has not started yet, a Timer
 * fires every second and posts to the fragment's handler. setTime then rewrites the time label
 * with a countdown until the start passes and stops the timer; onDestroy also stops it.
 */
package pl.wm.coreguide.modules.events.program;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.plan.ObjectsPlanFragment;
import pl.wm.database.events_program;
import pl.wm.database.events_program_lists_elements;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;

/**
 * Element przewodnika - element planu (program)
 */
public class WMEventProgramFragment extends SODrawerBaseFragment
        implements AdapterView.OnItemClickListener {
    public static final String TAG = "WMEventProgramFragment";
    /**
     * Argument key for the program element id, read back in onCreate.
     */
    public static final String PROGRAM_ID = TAG + ".PROGRAM_ID";

    private ListView list;
    private TextView description;
    private TextView hours;
    private TextView name;
    private TextView favourite, placePlan;
    private LinearLayout peopleLayout, placeLayout, placePlanLayout;

    protected events_program element;
    private TextView place;

    protected long startTime;

    /**
     * Millisecond units that setTime uses to split the remaining time into days, hours, minutes
     * and seconds.
     */
    private static final long SECOND = 1000;
    private static final long MINUTE = SECOND * 60;
    private static final long HOUR = MINUTE * 60;
    private static final long DAY = HOUR * 24;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created together with the fragment, so it posts to the looper of the thread that created it;
     * timer ticks use it to get back to that thread before touching views.
     */
    final Handler handler = new Handler();
    private TextView star;
    private Snackbar snackbar;

    /**
     * The id travels in the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static WMEventProgramFragment newInstance(long id) {
        final WMEventProgramFragment result = new WMEventProgramFragment();
        final Bundle b = new Bundle(1);
        b.putLong(PROGRAM_ID, id);
        result.setArguments(b);
        return result;
    }

    /**
     * A fresh task is built for every startTimer call, because a TimerTask cannot be scheduled
     * again once its Timer has been cancelled.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                // The Timer runs on its own background thread, so each tick is handed to the
                // handler before setTime updates the views.
                handler.post(new Runnable() {
                    public void run() {
                        if (hours != null) { // jeśli jeszcze nie zniszczony - puszczaj
                            setTime();
                        }

                    }
                });
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(this);
        if (null != getArguments()) { // id elementu
            // A missing argument also yields Long.MIN_VALUE, the same value as the field's
            // default.
            this.idItem = getArguments().getLong(PROGRAM_ID, Long.MIN_VALUE);
        }
    }

    /**
     * setupViews looks the element up by this id; it stays Long.MIN_VALUE unless an argument
     * supplied one.
     */
    private long idItem = Long.MIN_VALUE;
    /**
     * Shared between the people adapter and onItemClick, so a clicked position indexes the same
     * elements the list shows.
     */
    protected List<lists_elements> peopleList = new ArrayList<>();

    /**
     * Must run before setupViews, which dereferences every field set here.
     */
    protected void bind(View v) {
        hours = (TextView) v.findViewById(R.id.hours);
        favourite = (TextView) v.findViewById(R.id.favourite);
        description = (TextView) v.findViewById(R.id.description);
        name = (TextView) v.findViewById(R.id.name);
        place = (TextView) v.findViewById(R.id.place);
        placePlan = (TextView) v.findViewById(R.id.place_plan);
        peopleLayout = (LinearLayout) v.findViewById(R.id.people_layout);
        placeLayout = (LinearLayout) v.findViewById(R.id.place_layout);
        placePlanLayout = (LinearLayout) v.findViewById(R.id.place_plan_layout);
        list = (ListView) v.findViewById(R.id.list);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_program, container, false);
        bind(view);
        setupViews();
        return view;
    }

    protected void setupViews() {
        // If the lookup returns null, every view keeps its layout default and no timer starts.
        element = CustomMObjects.getEventProgram(idItem);
        if (element != null) {
            startTime = element.getTime_from().getTime();
            if (System.currentTimeMillis() < startTime) { // jeśli jeszcze się nie zaczął - odpal timer
                startTimer();
            }
            hours.setText(formTime(element.getTimeFromTo(false)));
            name.setText(element.getName());

            // The label is F when the store marks the element as a favourite and E otherwise; the
            // click handler below reads this label back as the current state.
            favourite.setText(UserDatabaseObjects.isFavourite("events_program", element.getId()) ? "F" : "E");
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextView textView = (TextView) v;
                    // With F shown the call passes false, otherwise true; the label is then
                    // re-read from the store rather than flipped locally, so it always matches
                    // what the store holds.
                    final boolean toAdd = textView.getText().toString().equals("F");
                    UserDatabaseObjects.setFavourite(!toAdd, "events_program", element.getId());
                    ((TextView) v).setText(UserDatabaseObjects.isFavourite("events_program", element.getId()) ? "F" : "E");
                    showSnackbar(v);
                    // A target fragment, when one is set, must be an EventElementFragment or this
                    // cast throws.
                    if (getTargetFragment() != null) {
                        (((EventElementFragment) getTargetFragment())).refresh();
                    }
                }
            });

            // When the description is null, its visibility is left as the layout sets it.
            if (element.getDescription() != null) {
                String desc = Html.fromHtml(element.getDescription()).toString().trim();
                if (desc.length() > 0) {
                    desc = Html.fromHtml(element.getDescription()).toString().trim();
                    description.setText(desc);
                    description.setLineSpacing(0, 1.2f);
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }
            }

            List<events_program_lists_elements> allPeople = element.getEvents_program_lists_elementsList();


            if (element.getObjects() != null) {
                place.setText(element.getObjects().getName());
                placeLayout.setVisibility(View.VISIBLE);
                // The plan row is made visible here as well, but the objects_places check below
                // runs afterwards and hides it again when there is no place.
                placePlanLayout.setVisibility(View.VISIBLE);
                placeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            long id = element.getObject_id();
                            DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.ARROW);
                            ((BaseActivity) activity).onShowObject(id);
                        }
                    }
                });
            } else {
                placeLayout.setVisibility(View.GONE);
            }
            if (element.getObjects_places() != null) {
                placePlan.setText(element.getObjects_places().getName());
                placePlanLayout.setVisibility(View.VISIBLE);
                placePlanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            long id = element.getPlace_id();
                            String title = getString(R.string.object_map);
                            // The random suffix gives each attached plan fragment its own tag, so
                            // repeated taps do not reuse an existing tag.
                            String fragTag = "ObjectsPlanFragment" + new Random().nextFloat();
                            ((BaseActivity) activity).attachFragment(ObjectsPlanFragment.newInstance(title, id), fragTag, true);
                            System.out.println(fragTag);
                        }
                    }
                });
            } else {
                placePlanLayout.setVisibility(View.GONE);
            }
            // Visibility depends on the link records, while the adapter is filled from
            // getLists_elements; clearing first prevents duplicates when setupViews runs again for
            // a recreated view.
            if (allPeople.size() > 0) {

                peopleLayout.setVisibility(View.VISIBLE);
                list.setPadding(0, 0, 0, 0);
                peopleList.clear();
                peopleList.addAll(element.getLists_elements());
                PeopleAdapter adapter = new PeopleAdapter(getContext(), true);
                adapter.setData(peopleList);
                list.setAdapter(adapter);
                list.setOnItemClickListener(this);

            } else {
                peopleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits the remaining milliseconds from the largest unit down, e.g. 90,061,000 ms is over a
     * DAY, giving 1 day, then 3,661,000 gives 1 hour, 61,000 gives 1 minute and 1,000 gives 1
     * second, so the label reads "1 dni 1:01:01".
     */
    private void setTime() {
        long now = System.currentTimeMillis();
        long timeDiff = startTime - now;
        String time;
        if (timeDiff > DAY) {
            long days = timeDiff / DAY;
            timeDiff -= days * DAY;
            long hours = timeDiff / HOUR;
            timeDiff -= hours * HOUR;
            long mins = timeDiff / MINUTE;
            timeDiff -= mins * MINUTE;
            long secs = timeDiff / SECOND;
            time = days + " dni " + hours + ":" + getTwoDigits(mins) + ":" + getTwoDigits(secs);
        } else if (timeDiff > HOUR) {
            long hours = timeDiff / HOUR;
            timeDiff -= hours * HOUR;
            long mins = timeDiff / MINUTE;
            timeDiff -= mins * MINUTE;
            long secs = timeDiff / SECOND;
            time = hours + ":" + getTwoDigits(mins) + ":" + getTwoDigits(secs);
        } else if (timeDiff > MINUTE) {
            long mins = timeDiff / MINUTE;
            timeDiff -= mins * MINUTE;
            long secs = timeDiff / SECOND;
            time = mins + ":" + getTwoDigits(secs);
        } else if (timeDiff > SECOND) {
            long secs = timeDiff / SECOND;
            time = Math.max(secs, 0) + "s";
        } else {
            // rozpoczął się - napis jak wcześniej, zatrzymaj timer
            hours.setText(formTime(element.getTimeFromTo(false)));
            stopTimer();
            return;
        }
        // The countdown goes on a second line under the formatted time.
        hours.setText(formTime(element.getTimeFromTo(false)) + "\nstart za " + time);
    }

    public void showSnackbar(View v) {
        final TextView textView = (TextView) v;
        final String message = getString(R.string.event_add_fav);
        // A new snackbar is shown only when none is currently visible, so rapid taps do not stack
        // messages.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Needs a string of at least 25 characters: the substrings at 0 to 12 and at 15 to 24 are
     * swapped around a " | " separator, and shorter input throws StringIndexOutOfBoundsException.
     */
    private String formTime(String time) {
        String h = time.substring(0, 13);
        String d = time.substring(15, 25);
        return d + " | " + h;
    }

    private String getTwoDigits(long time) {
        // Pads single digits, e.g. 5 becomes "05" and 12 stays "12".
        return time < 10 ? "0" + time : "" + time;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity != null) {
            // The position maps directly into peopleList because the adapter was given that list.
            lists_elements elements = peopleList.get(position);
            ((BaseActivity) activity).setupListElementView(elements.getLists().getId(), elements.getId(), -1);
            Log.d("clicked", "" + peopleList.get(position).getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no further ticks post setTime after the fragment is destroyed.
        stopTimer();
    }

    public void startTimer() {
        //cancel any previous Timer, then set a new one
        stopTimer();
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        //schedule the timer: runs immediately, then every second
        timer.schedule(timerTask, 0, SECOND);
    }

    /**
     * Does nothing when no timer is running; setTime also calls it once the countdown reaches the
     * start.
     */
    private void stopTimer() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public String getTitle() {
        // Requires setupViews to have found the element; with a null element this throws.
        return element.getEvents().getName();
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
