/*
 * Answer envelope that adds a list of polls to MBase's fields.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

import pl.wm.mobilneapi.network.models.Poll;

public class MPolls extends MBase {

    public List<Poll> polls;
}
