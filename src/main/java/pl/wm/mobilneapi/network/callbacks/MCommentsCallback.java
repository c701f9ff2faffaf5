/*
 * onMSuccess stores every received comment, then filters and sorts a copy for
 * onSortedListReceived. Errors and results are dropped unless a subclass overrides the two empty
 * hooks.
 */
package pl.wm.mobilneapi.network.callbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.wm.database.comments;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

/**
 * Received comments are stored in the content database (deleted ones too, so that they vanish
 * from it) and handed on without the deleted ones, oldest first.
 */
public class MCommentsCallback<T extends MComments> extends MBaseCallback<T> {

    @Override
    protected void onMSuccess(T body) {
        // A null list counts as empty, so onSortedListReceived still runs, with an empty list.
        List<comments> received = body.commentsList != null ? body.commentsList : new ArrayList<comments>();
        MObjects.getDaoSession().getCommentsDao().insertOrReplaceInTx(received);
        List<comments> sorted = new ArrayList<>();
        for (comments comment : received) {
            if (comment.getDeleted() == null || comment.getDeleted() == 0) {
                sorted.add(comment);
            }
        }
        Collections.sort(sorted, new Comparator<comments>() {
            @Override
            public int compare(comments a, comments b) {
                long x = a.getAdded() == null ? 0 : a.getAdded().getTime();
                long y = b.getAdded() == null ? 0 : b.getAdded().getTime();
                // The times are compared rather than subtracted, so large differences cannot
                // overflow an int. A missing date sorts first. Collections.sort is stable, so
                // equal times keep the server's order.
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        onSortedListReceived(sorted);
    }

    @Override
    public void onMError(String message) {
    }

    protected void onSortedListReceived(List<comments> sorted) {
    }
}
