/*
 * Loads current events from the content database when the fragment is created, and binds them to a
 * RecyclerView once its view exists. Subclasses supply the adapter, the RecyclerView and an
 * optional decoration. New data arrives through onEventsUpdated, which refills the shared list and
 * notifies the adapter.
 */
package pl.wm.mobilneapi.ui.controllers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import pl.wm.database.events;
import pl.wm.database.eventsDao;
import pl.wm.mobilneapi.dao.DateConverter;
import pl.wm.mobilneapi.data.MObjects;

/**
 * A list of events in a RecyclerView. itemsList is the one list the adapter shows; setItems
 * replaces its contents.
 */
public abstract class AbstractEventsFragment extends BackFragment {

    protected List<events> itemsList = new ArrayList<>();

    private RecyclerView.Adapter adapter;

    /**
     * Active, not deleted events that have not ended, ordered by start date (as the event pager
     * pages them).
     */
    protected List<events> setupEvents() {
        QueryBuilder<events> qb = MObjects.getDaoSession().getEventsDao().queryBuilder();
        // Date_to is compared with the current time after DateConverter turns it into its database
        // form. Events with no end date, or with a null Deleted flag, always pass these two
        // conditions.
        qb.where(eventsDao.Properties.Active.eq(1),
                qb.or(eventsDao.Properties.Deleted.isNull(), eventsDao.Properties.Deleted.eq(0)),
                qb.or(eventsDao.Properties.Date_to.isNull(),
                        eventsDao.Properties.Date_to.ge(new DateConverter().convertToDatabaseValue(new Date()))));
        return qb.orderAsc(eventsDao.Properties.Date_from).list();
    }

    protected void onEventsUpdated(List<events> events) {
        setItems(events);
    }

    /**
     * Clears and refills the same list instead of assigning a new one, so an adapter holding this
     * reference sees the change. Before onViewCreated the adapter is null, and only the list
     * changes.
     */
    protected void setItems(List<events> items) {
        itemsList.clear();
        itemsList.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected abstract RecyclerView.Adapter setupAdapter();

    protected abstract RecyclerView recyclerView();

    @Nullable
    protected abstract RecyclerView.ItemDecoration setupItemDecorator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the view exists, so the adapter created in onViewCreated starts with
        // the list already filled.
        itemsList.addAll(setupEvents());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = recyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = setupAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration decoration = setupItemDecorator();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        // The super call comes last because BackFragment.onViewCreated calls onBackOnScreen, which
        // may use the adapter set above.
        super.onViewCreated(view, savedInstanceState);
    }
}
