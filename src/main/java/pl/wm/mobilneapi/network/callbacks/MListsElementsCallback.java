/*
 * Subclasses supply the list type used for sorting and get the stored elements back in
 * onListReceived. Errors are ignored unless onMError is overridden.
 */
package pl.wm.mobilneapi.network.callbacks;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.lists;
import pl.wm.database.lists_elements;
import pl.wm.database.lists_elementsDao;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.callbacks.wrapers.MListsElements;

/**
 * The received elements replace the list's elements in the content database before
 * onListReceived; sorted by the list's type first if sortResults().
 */
public abstract class MListsElementsCallback<T extends MListsElements> extends MBaseCallback<T> {

    protected abstract String getListType();

    protected abstract void onListReceived(boolean isSorted, List<lists_elements> list);

    protected boolean sortResults() {
        return true;
    }

    @Override
    protected void onMSuccess(T body) {
        // A null list still empties the list's rows, because the delete below runs anyway.
        List<lists_elements> elements = body.elementsList != null ? body.elementsList : new ArrayList<lists_elements>();
        lists_elementsDao dao = MObjects.getDaoSession().getLists_elementsDao();
        // This delete leaves already loaded entities in the session's cache. clear() below drops
        // them, so later loads read the new rows.
        dao.queryBuilder().where(lists_elementsDao.Properties.List_id.eq(body.list.id))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.insertOrReplaceInTx(elements);
        MObjects.getDaoSession().clear();
        boolean sort = sortResults();
        onListReceived(sort, sort ? lists.getTypeSorted(elements, getListType()) : elements);
    }

    @Override
    public void onMError(String message) {
    }
}
