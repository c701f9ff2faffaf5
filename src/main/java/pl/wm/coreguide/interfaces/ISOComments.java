package pl.wm.coreguide.interfaces;

import pl.wm.database.comments;

/**
 * Taps on a comment row and on its edit and delete buttons.
 */
public interface ISOComments {

    void onCommentClicked(comments comment);

    void onCommentEditClicked(comments comment);

    void onCommentDeleteClicked(comments comment);
}
