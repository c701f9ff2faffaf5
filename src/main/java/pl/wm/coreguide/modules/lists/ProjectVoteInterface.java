package pl.wm.coreguide.modules.lists;

import pl.wm.database.lists_elements;

/**
 * The vote button of a list row was tapped.
 */
public interface ProjectVoteInterface {

    void onVoteClicked(lists_elements element);
}
