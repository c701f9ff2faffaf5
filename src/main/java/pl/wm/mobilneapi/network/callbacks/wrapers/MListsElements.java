/*
 * Gson reads the list's id and type into list, and the elements from the "elements" key.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.wm.database.lists_elements;

/**
 * The active elements of one list.
 */
public class MListsElements extends MBase {

    public ListInfo list;
    @SerializedName("elements")
    public List<lists_elements> elementsList;

    /**
     * Only the list's id and type are read from the answer.
     */
    public static class ListInfo {
        public long id;
        public String type;
    }
}
