/*
 * Shows one event's name and its sorted program list, and collapses or expands that list by
 * stepping the adapter's visible item count with a Handler. The event is looked up in onCreate
 * from the id in the arguments, so the fragment must be built through newInstance before
 * onCreateView runs bind and then setupViews. A header click changes the arrow text and starts
 * ShowOrHidden, whose runnable re-posts itself through hidden or show until the count passes its
 * bound. The unwind flag blocks further header clicks until that run ends. Item clicks and
 * favorite changes come back from EventElementAdapter through the OnItemClicked callbacks.
 */
package pl.wm.coreguide.modules.events.program;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.events;
import pl.wm.database.events_program;
import pl.wm.mobilneapi.ui.views.DividerItemDecoration;

/**
 * Fragment pojedynczego wydarzenia.
 * wprovadz w argumentach ID wydarzenia.
 */
public class EventElementFragment extends Fragment implements EventElementAdapter.OnItemClicked {
    public static final String TAG = "EventElementFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String EVENTS_ID = "EventElementFragment.EVENTS_ID";
    public static final String FIRST_DAY = "EventElementFragment.FIRST_DAY";
    public static final String ONLY_FAVORITE = "EventElementFragment.ONLY_FAVORITE";
    private TextView arrow;
    private TextView event_subtitle;
    /**
     * Looked up in onCreate; setupViews reads its name and sorted program list with no null check,
     * so it must be non-null by then.
     */
    private events event;
    private EventElementAdapter eventElementAdapter;
    private LinearLayout event_element_name;
    private RecyclerView eventProgramList;
    private List<events_program> listEventProgram = new ArrayList<>();
    /**
     * animateTime is the delay in ms between animation steps; animateCount is the number of rows
     * the adapter is currently told to show, moved by one per step.
     */
    private int animateTime, animateCount;
    private int time;
    private Typeface typefaceStar;
    private RelativeLayout relativeLayout;
    private Typeface typefaceArrow;
    /**
     * True while a collapse or expand run is in progress; header clicks are ignored until hidden
     * or show clears it.
     */
    private boolean unwind = false;
    private boolean firstDay;
    private boolean onlyFavrite;

    View view;
    /**
     * Kept so onFavoriteChange can tell whether an earlier snackbar is still on screen.
     */
    Snackbar snackbar;

    /**
     * Wprowadz ID wydarzenia.
     *
     * @param eventsId ID wydarzenia
     * @return fragment
     */
    public static EventElementFragment newInstance(long eventsId, boolean firstDay, boolean onlyFavorite) {
        EventElementFragment result = new EventElementFragment();
        // onCreate reads each key back; getBoolean yields false for a missing key.
        Bundle args = new Bundle(3);
        args.putLong(EVENTS_ID, eventsId);
        args.putBoolean(FIRST_DAY, firstDay);
        args.putBoolean(ONLY_FAVORITE, onlyFavorite);
        result.setArguments(args);
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_event_element, container, false);
        bind(view);
        setupViews();
        return view;
    }

    public void bind(View view){
        arrow = (TextView) view.findViewById(R.id.arrow_in_event);
        event_subtitle = (TextView) view.findViewById(R.id.event_subtitle);
        event_element_name = (LinearLayout) view.findViewById(R.id.event_element_name);
        eventProgramList = (RecyclerView) view.findViewById(R.id.event_element);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        // Fonts are loaded from assets each time the view is created, so the fragment must be
        // attached to an activity at this point.
        typefaceArrow = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontelloevent.ttf");
        typefaceStar = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontellostar.ttf");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            event = CustomMObjects.getEvent(getArguments().getLong(EVENTS_ID));
            firstDay = getArguments().getBoolean(FIRST_DAY);
            onlyFavrite = getArguments().getBoolean(ONLY_FAVORITE);
        }
    }

    /**
     * Metoda ustawia wszystkie widoki zwiazane z wydarzeniem
     */
    public void setupViews() {
        event_subtitle.setText(event.getName());
        arrow.setTypeface(typefaceArrow);
        arrow.setText("D");
        listEventProgram.clear();
        listEventProgram.addAll(event.getSortedList());
        // Rows start fully shown: the count equals the list size.
        animateCount = listEventProgram.size();
        time = 250;
        // Spreads 250 ms over all rows with integer division: 5 rows give 50 ms per step and 300
        // rows give 0. An empty list uses 1 ms so there is no division by zero.
        if (animateCount == 0) {
            animateTime = 1;
        } else {
            animateTime = time / animateCount;
        }
        event_element_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!unwind) {
                    // The arrow text is the only record of the list state. "R" is set when a
                    // shrinking run starts and "D" when a growing run starts, so the first click,
                    // seeing "D", shrinks the list.
                    eventElementClicked(arrow.getText().toString().equals("R"));
                }
            }
        });
        // The adapter gets this same list instance, so the clear and addAll above reach it, and
        // positions in onItemClicked match its rows.
        eventElementAdapter = new EventElementAdapter(listEventProgram, EventElementFragment.this, typefaceStar);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(eventProgramList.getContext(),
                LinearLayout.VERTICAL);
        eventProgramList.addItemDecoration(dividerItemDecoration);
        eventProgramList.setLayoutManager(mLayoutManager);
        eventProgramList.setItemAnimator(new DefaultItemAnimator());
        eventProgramList.setAdapter(eventElementAdapter);
        eventProgramList.setVisibility(View.VISIBLE);
        arrow.setText("D");
    }

    /**
     * Metoda obsluguje klik rozwiniecia lub zwiniecia listy
     *
     * @param isUp Czy lista jest zwinieta
     */
    public void eventElementClicked(boolean isUp) {
        eventProgramList.setVisibility(View.VISIBLE);
        // Set before the first step is posted, so a second header click cannot start an
        // overlapping run.
        unwind = true;
        if (isUp) {
            arrow.setText("D");
            ShowOrHidden(animateTime, false);
        } else {
            arrow.setText("R");
            ShowOrHidden(animateTime, true);
        }
    }

    /**
     * Metoda odpowiada za animacje rozwiniecia listy
     *
     * @param time   co ile czasu
     * @param isShow czy pokazac czy schowac
     */
    private void ShowOrHidden(final long time, final boolean isShow) {
        // The Handler is created on the calling thread, here the UI thread, so each adapter update
        // runs there.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Each step first applies the current count and then moves it: with isShow true
                // the count goes down through hidden, otherwise up through show.
                eventElementAdapter.setItemCount(animateCount);
                if (isShow)
                    hidden(handler, this, time);
                else
                    show(handler, this, time);
            }
        };
        // The first step runs without delay; later steps wait time ms each.
        handler.post(runnable);
    }

    /**
     * Trace with 3 rows: the steps apply 3, 2, 1 and 0, then the count is -1 and the run ends,
     * leaving no rows shown and animateCount at -1.
     */
    private void hidden(Handler handler, Runnable runable, long time) {
        animateCount--;
        if (animateCount >= 0) {
            handler.postDelayed(runable, time);
        } else
            unwind = false;
    }

    /**
     * Trace from -1 with 3 rows: the steps apply -1, 0, 1, 2 and 3. Once the count is 3, which
     * exceeds size - 1, no further step is posted and unwind is cleared.
     */
    private void show(Handler handler, Runnable runable, long time) {
        if (animateCount <= listEventProgram.size() - 1) {
            handler.postDelayed(runable, time);
            animateCount++;
        } else unwind = false;
    }

    public void refresh() {
        // Re-binds every row from the shared list; eventElementAdapter exists only after
        // setupViews has run.
        eventElementAdapter.notifyDataSetChanged();
    }

    /**
     * Metoda obsluguje klik program wydarzenia i otwiera nowe okno z informacjami na temat
     * danego punktu programu
     *
     * @param position pozycja itemu do ktorego kliknieto
     */
    @Override
    public void onItemClicked(int position) {
        Activity activity = getActivity();
        // getActivity is null once detached, so late clicks are dropped; the host activity must be
        // a BaseActivity.
        if (activity != null) {
            // position indexes listEventProgram, the list shared with the adapter.
            long eventProgramId = listEventProgram.get(position).getId();
            ((BaseActivity) activity).setupEventsProgramView(eventProgramId, EventElementFragment.this);
        }
    }

    @Override
    public void onFavoriteChange(final int position, final boolean isFav,
                                 final EventElementAdapter.MyViewHolder holder) {
        eventElementAdapter.getEvents_program(position);
        String stext = getString(R.string.event_add_fav);
        String snackBack = getString(R.string.event_back_fav);

        // Only one snackbar at a time: while one is still visible, a further favorite change shows
        // no new message.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar.make(view, stext, Snackbar.LENGTH_LONG).setAction(snackBack, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The undo action hands the holder's current favorite state back to
                    // changeFavorite, using the position and holder captured when the snackbar was
                    // made.
                    eventElementAdapter.changeFavorite(position, eventElementAdapter.isFavorite(holder), holder);
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void setTime(int position, EventElementAdapter.MyViewHolder holder) {
    }
}
